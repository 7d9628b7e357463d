/*
 * Renders the settings screen where the user picks how contacts are named: either the phone number
 * itself, or a prefix followed by a padded counter. The screen keeps no editing state of its own.
 * Every edit builds a copy of the incoming ContactNamingOptions and passes it to onOptionsChange,
 * so the caller must feed the new options back in before the fields and preview change.
 * featureEnabled chooses between a locked card, which only offers onUpgrade, and the editor.
 * isExportFlow only swaps texts and the primary button label. The preview rows come from up to
 * three sorted sample numbers passed through options.nameFor.
 */
package com.jalvania.halwhatsapp.ui.screens

import androidx.compose.foundation.BorderStroke
import androidx.compose.foundation.background
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.foundation.text.KeyboardOptions
import androidx.compose.foundation.verticalScroll
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.outlined.Key
import androidx.compose.material.icons.outlined.Save
import androidx.compose.material.icons.outlined.Tag
import androidx.compose.material.icons.outlined.TextFields
import androidx.compose.material.icons.rounded.ArrowBack
import androidx.compose.material3.Icon
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.OutlinedButton
import androidx.compose.material3.OutlinedTextField
import androidx.compose.material3.RadioButton
import androidx.compose.material3.RadioButtonDefaults
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.input.KeyboardType
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.unit.dp

import com.jalvania.halwhatsapp.processing.ContactNamingMode
import com.jalvania.halwhatsapp.processing.ContactNamingOptions
import com.jalvania.halwhatsapp.ui.components.HeroBotTopHeader
import com.jalvania.halwhatsapp.ui.components.PlatformPageTitle
import com.jalvania.halwhatsapp.ui.components.PlatformSectionTitle
import com.jalvania.halwhatsapp.ui.components.PrimaryPlatformButton
import com.jalvania.halwhatsapp.ui.components.SoftDashboardCard
import com.jalvania.halwhatsapp.ui.components.StatusPill
import com.jalvania.halwhatsapp.ui.theme.HeroBotBackground
import com.jalvania.halwhatsapp.ui.theme.HeroBotBorder
import com.jalvania.halwhatsapp.ui.theme.HeroBotNavy
import com.jalvania.halwhatsapp.ui.theme.HeroBotTealDark
import com.jalvania.halwhatsapp.ui.theme.HeroBotTealPale
import com.jalvania.halwhatsapp.ui.theme.HeroBotTextSecondary

import java.text.NumberFormat
import java.util.Locale

/**
 * exportCount may be null, which hides the count pill in the preview. All callbacks are passed
 * through unchanged to the child composables.
 */
@Composable
fun ContactNamingScreen(
 featureEnabled: Boolean,
 options: ContactNamingOptions,
 sampleNumbers: List<String>,
 exportCount: Int?,
 isExportFlow: Boolean,
 onOptionsChange: (ContactNamingOptions) -> Unit,
 onPrimaryAction: () -> Unit,
 onUpgrade: () -> Unit,
 onBack: () -> Unit,
) {
 // The whole page scrolls as one column, header included, so the editor fields stay reachable on
 // short screens.
 Column(
  modifier = Modifier
   .fillMaxSize()
   .background(HeroBotBackground)
   .verticalScroll(rememberScrollState()),
 ) {
  HeroBotTopHeader(
   navigationIcon = Icons.Rounded.ArrowBack,
   navigationDescription = "الرجوع",
   onNavigationClick = onBack,
  )

  PlatformPageTitle(
   title = "إعدادات التسمية",
   subtitle = if (isExportFlow) {
    "اختر أسماء جهات الاتصال قبل إنشاء الملف"
   } else {
    "حدد طريقة التسمية الافتراضية للعمليات القادمة"
   },
  )

  Column(
   modifier = Modifier.padding(horizontal = 18.dp, vertical = 4.dp),
   verticalArrangement = Arrangement.spacedBy(14.dp),
  ) {
   // When the feature is disabled the editor is never composed, so onOptionsChange and
   // onPrimaryAction cannot fire from this screen.
   if (!featureEnabled) {
    LockedNamingCard(onUpgrade = onUpgrade)
   } else {
    NamingEditor(
     options = options,
     sampleNumbers = sampleNumbers,
     exportCount = exportCount,
     isExportFlow = isExportFlow,
     onOptionsChange = onOptionsChange,
     onPrimaryAction = onPrimaryAction,
    )
   }

   // This button calls the same onBack as the header arrow; only its label depends on
   // isExportFlow.
   OutlinedButton(
    onClick = onBack,
    modifier = Modifier
     .fillMaxWidth()
     .height(53.dp),
    shape = RoundedCornerShape(14.dp),
    border = BorderStroke(1.dp, HeroBotBorder),
   ) {
    Icon(Icons.Rounded.ArrowBack, contentDescription = null, tint = HeroBotTealDark)
    Spacer(Modifier.size(8.dp))
    Text(
     if (isExportFlow) "العودة لفلترة الدول" else "العودة للرئيسية",
     color = HeroBotNavy,
     fontWeight = FontWeight.Bold,
    )
   }
   Spacer(Modifier.height(24.dp))
  }
 }
}

@Composable
private fun LockedNamingCard(onUpgrade: () -> Unit) {
 SoftDashboardCard {
  PlatformSectionTitle(
   icon = Icons.Outlined.TextFields,
   title = "التسمية المتقدمة",
   subtitle = "هذه الميزة غير متاحة في خطتك الحالية.",
  )

  Spacer(Modifier.height(18.dp))
  // The locked card shows a fixed sample where the name equals the number, and it does not depend
  // on the options passed in.
  NamingPreviewRow(name = "+967770000000", phone = "+967770000000")
  Spacer(Modifier.height(20.dp))

  PrimaryPlatformButton(
   text = "عرض الخطط",
   icon = Icons.Outlined.Key,
   onClick = onUpgrade,
  )
 }
}

@Composable
private fun NamingEditor(
 options: ContactNamingOptions,
 sampleNumbers: List<String>,
 exportCount: Int?,
 isExportFlow: Boolean,
 onOptionsChange: (ContactNamingOptions) -> Unit,
 onPrimaryAction: () -> Unit,
) {
 // Recomputed on every recomposition from sampleNumbers, so the preview follows whatever list the
 // caller currently supplies.
 val previewNumbers = previewNumbers(sampleNumbers)

 SoftDashboardCard {
  PlatformSectionTitle(
   icon = Icons.Outlined.TextFields,
   title = "طريقة التسمية",
   subtitle = "يمكن استخدام الرقم كاسم أو إنشاء أسماء متسلسلة ببادئة مخصصة.",
  )

  Spacer(Modifier.height(16.dp))

  // Each mode change copies the options with only mode replaced. Prefix, startNumber and padding
  // are kept, so switching back restores the earlier sequence settings.
  NamingModeRow(
   title = "استخدام الرقم كاسم",
   description = "مثال: +967770000000",
   selected = options.mode == ContactNamingMode.PHONE_NUMBER,
   onClick = { onOptionsChange(options.copy(mode = ContactNamingMode.PHONE_NUMBER)) },
  )

  Spacer(Modifier.height(10.dp))

  NamingModeRow(
   title = "تسمية متسلسلة",
   description = "مثال: عميل 001، عميل 002",
   selected = options.mode == ContactNamingMode.CUSTOM_SEQUENCE,
   onClick = { onOptionsChange(options.copy(mode = ContactNamingMode.CUSTOM_SEQUENCE)) },
  )

  // The sequence fields exist only in CUSTOM_SEQUENCE mode; in phone-number mode their values stay
  // in options untouched.
  if (options.mode == ContactNamingMode.CUSTOM_SEQUENCE) {
   Spacer(Modifier.height(18.dp))

   OutlinedTextField(
    value = options.prefix,
    onValueChange = { onOptionsChange(options.copy(prefix = it.take(40))) },
    modifier = Modifier.fillMaxWidth(),
    label = { Text("اسم البداية") },
    placeholder = { Text("مثال: عميل") },
    leadingIcon = { Icon(Icons.Outlined.TextFields, contentDescription = null) },
    singleLine = true,
    shape = RoundedCornerShape(14.dp),
   )

   Spacer(Modifier.height(10.dp))

   Row(
    modifier = Modifier.fillMaxWidth(),
    horizontalArrangement = Arrangement.spacedBy(10.dp),
    verticalAlignment = Alignment.Top,
   ) {
    // The field always shows startNumber.toString(). Non-digits are dropped and the text is capped
    // at 9 digits, so the value always fits in an Int (999,999,999 is below Int.MAX_VALUE). For
    // example, "12a5" becomes 125. Clearing the field gives 0, and leading zeros disappear on
    // redisplay.
    OutlinedTextField(
     value = options.startNumber.toString(),
     onValueChange = {
      val value = it.filter(Char::isDigit).take(9)
      onOptionsChange(options.copy(startNumber = value.toIntOrNull() ?: 0))
     },
     modifier = Modifier.weight(1f),
     label = { Text("يبدأ من") },
     leadingIcon = { Icon(Icons.Outlined.Tag, contentDescription = null) },
     singleLine = true,
     keyboardOptions = KeyboardOptions(keyboardType = KeyboardType.Number),
     shape = RoundedCornerShape(14.dp),
    )

    // Only the first character of the filtered text counts, and it is clamped to 1..8. So "0" and
    // an empty field give 1, and "9" gives 8. If the user types next to an existing digit, the new
    // padding is whichever digit ends up first.
    OutlinedTextField(
     value = options.padding.toString(),
     onValueChange = {
      val value = it.filter(Char::isDigit).take(1)
      onOptionsChange(options.copy(padding = value.toIntOrNull()?.coerceIn(1, 8) ?: 1))
     },
     modifier = Modifier.weight(1f),
     label = { Text("خانات الرقم") },
     singleLine = true,
     keyboardOptions = KeyboardOptions(keyboardType = KeyboardType.Number),
     shape = RoundedCornerShape(14.dp),
    )
   }
  }
 }

 SoftDashboardCard(highlighted = false) {
  Row(
   modifier = Modifier.fillMaxWidth(),
   horizontalArrangement = Arrangement.SpaceBetween,
   verticalAlignment = Alignment.CenterVertically,
  ) {
   Text(
    "معاينة الأسماء",
    color = HeroBotNavy,
    fontWeight = FontWeight.Bold,
    style = MaterialTheme.typography.titleMedium,
   )

   // The pill formats the count with US grouping, so 12345 shows as "12,345".
   if (exportCount != null) {
    StatusPill(
     text = "${formatNumber(exportCount)} جهة",
     background = HeroBotTealPale,
     foreground = HeroBotTealDark,
    )
   }
  }

  Spacer(Modifier.height(14.dp))

  // The index passed to nameFor is the position in the preview list (0 to 2), not a position in
  // the export. lastIndex is used to skip the spacer after the final row.
  previewNumbers.forEachIndexed { index, number ->
   NamingPreviewRow(name = options.nameFor(number, index), phone = number)

   if (index != previewNumbers.lastIndex) {
    Spacer(Modifier.height(8.dp))
   }
  }
 }

 // Phone-number mode is always enabled. Sequence mode needs a prefix with some non-space
 // character, so a prefix of only spaces disables the button.
 PrimaryPlatformButton(
  text = if (isExportFlow) "إنشاء ملف CSV" else "حفظ إعدادات التسمية",
  icon = Icons.Outlined.Save,
  onClick = onPrimaryAction,
  enabled = options.mode == ContactNamingMode.PHONE_NUMBER || options.prefix.trim().isNotBlank(),
 )

 // The footer text follows the selected mode only and is shown whether or not this is the export
 // flow.
 Text(
  text = if (options.mode == ContactNamingMode.CUSTOM_SEQUENCE) {
   "في Google Contacts يبحث حل واتساب عن أكبر تسلسل موجود بنفس البادئة ويكمل من الرقم التالي تلقائياً. في ملفات التصدير يبدأ من الرقم المحدد أعلاه."
  } else {
   "سيُحفظ الرقم الدولي نفسه في عمود الاسم وعمود الهاتف."
  },
  color = HeroBotTextSecondary,
  style = MaterialTheme.typography.bodySmall,
  modifier = Modifier.fillMaxWidth(),
  textAlign = TextAlign.Center,
 )
}

/**
 * The row and its radio button share the same onClick. The highlight comes only from the selected
 * parameter, so nothing changes visually until the caller passes new options.
 */
@Composable
private fun NamingModeRow(
 title: String,
 description: String,
 selected: Boolean,
 onClick: () -> Unit,
) {
 Row(
  modifier = Modifier
   .fillMaxWidth()
   .background(
    if (selected) HeroBotTealPale else HeroBotBackground,
    RoundedCornerShape(15.dp),
   )
   .clickable(onClick = onClick)
   .padding(horizontal = 12.dp, vertical = 11.dp),
  horizontalArrangement = Arrangement.spacedBy(10.dp),
  verticalAlignment = Alignment.CenterVertically,
 ) {
  RadioButton(
   selected = selected,
   onClick = onClick,
   colors = RadioButtonDefaults.colors(selectedColor = HeroBotTealDark),
  )

  Column(Modifier.weight(1f)) {
   Text(title, fontWeight = FontWeight.Bold, color = HeroBotNavy)
   Spacer(Modifier.height(2.dp))
   Text(
    description,
    color = HeroBotTextSecondary,
    style = MaterialTheme.typography.bodySmall,
   )
  }
 }
}

/**
 * The name takes the remaining width through weight(1f), while the phone text sizes to its
 * content. Both are limited to one line.
 */
@Composable
private fun NamingPreviewRow(
 name: String,
 phone: String,
) {
 Row(
  modifier = Modifier
   .fillMaxWidth()
   .background(HeroBotBackground, RoundedCornerShape(13.dp))
   .padding(horizontal = 13.dp, vertical = 11.dp),
  horizontalArrangement = Arrangement.SpaceBetween,
  verticalAlignment = Alignment.CenterVertically,
 ) {
  Text(
   text = name,
   color = HeroBotNavy,
   fontWeight = FontWeight.Bold,
   maxLines = 1,
   modifier = Modifier.weight(1f),
  )

  Spacer(Modifier.size(10.dp))

  Text(
   text = phone,
   color = HeroBotTextSecondary,
   maxLines = 1,
   style = MaterialTheme.typography.bodySmall,
  )
 }
}

// Up to three sorted sample numbers, or fixed examples when none are given.
private fun previewNumbers(numbers: List<String>): List<String> {
 // Sorting is plain string order, so numbers with a shorter country code can sort first. For
 // example, ["+9665", "+2010", "+44", "+9677"] gives "+2010", "+44", "+9665". The fixed examples
 // are used, in the order listed, only when the input list is empty.
 return numbers.asSequence().sorted().take(3).toList().ifEmpty {
  listOf("+967770000000", "+966501234567", "+201001234567")
 }
}

/**
 * Formats with the US locale whatever the device locale is, so 1234567 always becomes "1,234,567"
 * with Latin digits and comma grouping.
 */
private fun formatNumber(value: Int): String {
 return NumberFormat.getIntegerInstance(Locale.US).format(value)
}
