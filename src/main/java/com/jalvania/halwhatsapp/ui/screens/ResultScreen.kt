/*
 * Renders the screen shown after an extraction finishes. It shows a summary card with counts and
 * selection labels, a trial-credit card for users who are neither paid nor unlimited, and one card
 * per enabled export format, each wired to save and share callbacks from the caller. The screen
 * holds no data of its own: every count, label and action arrives as a parameter. Which cards
 * appear depends on the features set, on whether the optional callbacks are null, and on the paid
 * and unlimited flags. The only local state is whether the new-operation confirmation dialog is
 * open. Small private composables give the repeated cards, rows and buttons a shared look, and
 * every count passes through one formatter.
 */
package com.jalvania.halwhatsapp.ui.screens

import androidx.compose.foundation.background
import androidx.compose.foundation.BorderStroke
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.navigationBarsPadding
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.foundation.verticalScroll
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.outlined.CheckCircle
import androidx.compose.material.icons.outlined.CloudSync
import androidx.compose.material.icons.outlined.ContactPage
import androidx.compose.material.icons.outlined.FileDownload
import androidx.compose.material.icons.outlined.FilterAlt
import androidx.compose.material.icons.outlined.ManageAccounts
import androidx.compose.material.icons.outlined.Refresh
import androidx.compose.material.icons.outlined.Share
import androidx.compose.material.icons.outlined.TextFields
import androidx.compose.material.icons.rounded.ArrowBack
import androidx.compose.material3.AlertDialog
import androidx.compose.material3.Icon
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.OutlinedButton
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.runtime.Composable
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.vector.ImageVector
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp

import com.jalvania.halwhatsapp.mobile.MobileTrialInfo
import com.jalvania.halwhatsapp.ui.components.HeroBotTopHeader
import com.jalvania.halwhatsapp.ui.components.PlatformPageTitle
import com.jalvania.halwhatsapp.ui.components.PlatformSectionTitle
import com.jalvania.halwhatsapp.ui.components.PrimaryPlatformButton
import com.jalvania.halwhatsapp.ui.components.SoftDashboardCard
import com.jalvania.halwhatsapp.ui.components.StatusPill
import com.jalvania.halwhatsapp.ui.theme.HeroBotBackground
import com.jalvania.halwhatsapp.ui.theme.HeroBotBorder
import com.jalvania.halwhatsapp.ui.theme.HeroBotNavy
import com.jalvania.halwhatsapp.ui.theme.HeroBotPrimaryDark
import com.jalvania.halwhatsapp.ui.theme.HeroBotPrimarySoft
import com.jalvania.halwhatsapp.ui.theme.HeroBotTextSecondary

import java.text.NumberFormat
import java.util.Locale

/**
 * Stateless apart from the dialog flag. The caller owns the counts and must supply feature keys
 * such as "export_csv" in features for the matching cards to appear. Passing null for
 * onGoogleContacts, onChangeCountries or onChangeNaming hides the controls that would call them
 * rather than disabling them.
 */
@Composable
fun ResultScreen(
    totalCount: Int,
    exportedCount: Int,
    isPaid: Boolean,
    isUnlimited: Boolean,
    trial: MobileTrialInfo,
    features: Set<String>,
    reusableGrantCount: Int,
    countrySelectionLabel: String?,
    countryFilterApplied: Boolean,
    namingLabel: String?,
    sourceSelectionLabel: String?,
    onSaveCsv: () -> Unit,
    onSaveXlsx: () -> Unit,
    onSaveVcf: () -> Unit,
    onShareCsv: () -> Unit,
    onShareXlsx: () -> Unit,
    onShareVcf: () -> Unit,
    onGoogleContacts: (() -> Unit)?,
    onUpgrade: () -> Unit,
    onChangeCountries: (() -> Unit)?,
    onChangeNaming: (() -> Unit)?,
    onBackHome: () -> Unit,
    onNewOperation: () -> Unit
) {
    // Held with remember, so the flag survives recomposition but starts false again whenever
    // ResultScreen leaves and re-enters composition.
    var showNewOperationDialog by remember { mutableStateOf(false) }
    // True only when neither isPaid nor isUnlimited is set and the trial info is both available
    // and exhausted. For example, false, false, available=true, exhausted=true gives true, while
    // isPaid=true gives false whatever the trial says.
    val trialExhausted = !isPaid && !isUnlimited && trial.available && trial.exhausted

    // The dialog is emitted ahead of the page, but AlertDialog draws in its own window over the
    // screen, so its position in the composition does not shift the layout below.
    if (showNewOperationDialog) {
        // Tapping outside or pressing back only closes the dialog. onNewOperation is never called
        // on dismissal.
        AlertDialog(
            onDismissRequest = { showNewOperationDialog = false },
            title = { Text("تحذير") },
            text = {
                Text(
                    "عند الانتقال لعملية جديدة سيتم الاستغناء عند الأرقام المستخرجة " +
                        "لذا تأكد من حفظ الأرقام قبل بدأ عملية جديدة",
                    color = HeroBotTextSecondary
                )
            },
            confirmButton = {
                TextButton(onClick = {
                    showNewOperationDialog = false
                    onNewOperation()
                }) {
                    // The confirm click clears the flag before calling onNewOperation, so the
                    // dialog does not stay open if the caller resets state or navigates while
                    // handling it.
                    Text("متابعة")
                }
            },
            dismissButton = {
                TextButton(onClick = { showNewOperationDialog = false }) {
                    // Cancel only closes the dialog and leaves the current results in place.
                    Text("إلغاء")
                }
            }
        )
    }

    // The outer column keeps the header fixed, and only the inner column scrolls.
    Column(
        modifier = Modifier
            .fillMaxSize()
            .background(HeroBotBackground),
        verticalArrangement = Arrangement.Top,
        horizontalAlignment = Alignment.Start
    ) {
        // Back goes straight to onBackHome without the new-operation warning, and the header stays
        // visible because it sits outside the scrolling column.
        HeroBotTopHeader(
            navigationIcon = Icons.Rounded.ArrowBack,
            navigationDescription = "العودة للرئيسية",
            onNavigationClick = onBackHome
        )
        // navigationBarsPadding is applied after verticalScroll, so the scrolled content ends
        // above the system navigation bar instead of under it.
        Column(
            modifier = Modifier
                .fillMaxSize()
                .verticalScroll(rememberScrollState())
                .navigationBarsPadding(),
            verticalArrangement = Arrangement.Top,
            horizontalAlignment = Alignment.Start
        ) {
            PlatformPageTitle(
                title = "نتيجة الاستخراج",
                subtitle = "النتائج جاهزة للحفظ أو التصدير"
            )

            // spacedBy puts the 14dp gap only between cards that are actually emitted, so omitted
            // conditional cards leave no empty slots.
            Column(
                modifier = Modifier.padding(horizontal = 18.dp, vertical = 4.dp),
                verticalArrangement = Arrangement.spacedBy(14.dp),
                horizontalAlignment = Alignment.Start
            ) {
                // Summary card: the total is always shown, and the optional rows below appear only
                // when their data is present.
                SoftDashboardCard {
                    PlatformSectionTitle(
                        icon = Icons.Outlined.CheckCircle,
                        title = "اكتمل الاستخراج",
                        subtitle = "تم تجهيز النتائج بنجاح"
                    )
                    Spacer(Modifier.height(20.dp))
                    ResultMetric(
                        label = "إجمالي جهات الاتصال",
                        value = formatNumber(totalCount),
                        highlighted = true
                    )
                    // The selected-results row appears only when it would add information. With
                    // 1,250 total and 1,250 exported only the total row shows; with 1,250 and 300
                    // both rows show.
                    if (exportedCount != totalCount) {
                        Spacer(Modifier.height(10.dp))
                        ResultMetric(
                            label = "النتائج المحددة",
                            value = formatNumber(exportedCount)
                        )
                    }
                    // isNullOrBlank hides the row and its spacer together for null, empty or
                    // whitespace-only labels, so no stray gap remains. The next two blocks follow
                    // the same rule.
                    if (!sourceSelectionLabel.isNullOrBlank()) {
                        Spacer(Modifier.height(12.dp))
                        ResultTagRow(
                            label = "مصدر الاستخراج",
                            value = sourceSelectionLabel
                        )
                    }
                    if (!countrySelectionLabel.isNullOrBlank()) {
                        Spacer(Modifier.height(12.dp))
                        ResultTagRow(
                            label = "الدول المحددة",
                            value = countrySelectionLabel
                        )
                    }
                    if (!namingLabel.isNullOrBlank()) {
                        Spacer(Modifier.height(12.dp))
                        ResultTagRow(
                            label = "طريقة التسمية",
                            value = namingLabel
                        )
                    }
                }

                // Paid or unlimited users never see the trial card, whatever the trial info says.
                if (!isPaid && !isUnlimited) {
                    // alert switches the card to its warning style only once the trial is
                    // exhausted.
                    SoftDashboardCard(alert = trialExhausted) {
                        Text(
                            text = if (trialExhausted) {
                                "اكتملت تجربتك المجانية"
                            } else {
                                "رصيد التجربة المجانية"
                            },
                            color = HeroBotNavy,
                            fontWeight = FontWeight.Bold,
                            style = MaterialTheme.typography.titleMedium
                        )
                        Spacer(Modifier.height(8.dp))
                        // The message is picked in order. If trial info is not available yet, the
                        // user is told the balance is checked on the first save or export. If it
                        // is available and exhausted with reusableGrantCount 40, the text says 40
                        // contacts are already assigned to this operation and can be saved or
                        // exported again without a new deduction. If exhausted with no reusable
                        // grants, the text prompts an upgrade. Otherwise it shows remaining of
                        // limit, for example 150 of 500.
                        Text(
                            text = if (trial.available) {
                                when {
                                    // This branch must come before the plain exhausted branch, or
                                    // users who still hold reusable grants would only see the
                                    // upgrade prompt.
                                    trialExhausted && reusableGrantCount > 0 -> {
                                        "لديك ${formatNumber(reusableGrantCount)} جهة اتصال مخصصة لهذه العملية ويمكنك إعادة حفظها أو تصديرها دون خصم جديد."
                                    }
                                    trialExhausted -> {
                                        "قم بترقية خطتك لمواصلة حفظ وتصدير جهات الاتصال بدون حد الاستخدام."
                                    }
                                    else -> {
                                        "المتبقي ${formatNumber(trial.remaining)} من ${formatNumber(trial.limit)} جهة اتصال مجانية."
                                    }
                                }
                            } else {
                                "سيتم التحقق من رصيدك عند أول عملية حفظ أو تصدير."
                            },
                            color = HeroBotTextSecondary,
                            style = MaterialTheme.typography.bodyMedium
                        )
                        // The plans button appears only when the trial is exhausted and no
                        // reusable grants remain. While grants exist, the user can still
                        // re-export, so no upgrade action is offered.
                        if (trialExhausted && reusableGrantCount == 0) {
                            Spacer(Modifier.height(16.dp))
                            PrimaryPlatformButton(
                                text = "عرض الخطط",
                                icon = Icons.Outlined.ManageAccounts,
                                onClick = onUpgrade
                            )
                        }
                    }
                }

                // Both the feature key and a non-null callback are required. Either one missing
                // hides the whole card, so onGoogleContacts is never called unless the card is
                // shown.
                if ("google_contacts" in features && onGoogleContacts != null) {
                    SoftDashboardCard {
                        PlatformSectionTitle(
                            icon = Icons.Outlined.CloudSync,
                            title = "Google Contacts",
                            subtitle = "قارن النتائج واستبعد المحفوظ مسبقاً ثم احفظ الأرقام الجديدة"
                        )
                        Spacer(Modifier.height(18.dp))
                        PrimaryPlatformButton(
                            text = "مقارنة وحفظ في Google",
                            icon = Icons.Outlined.CloudSync,
                            onClick = onGoogleContacts
                        )
                    }
                }

                // Export cards always appear in the order Excel, CSV, VCF, whatever order the
                // features set holds. Each one depends only on its own key, so any combination,
                // including none, is valid.
                if ("export_excel" in features) {
                    ExportCard(
                        title = "Excel (.xlsx)",
                        description = "مناسب للحفظ والمراجعة في Excel",
                        icon = Icons.Outlined.FileDownload,
                        onSave = onSaveXlsx,
                        onShare = onShareXlsx,
                        saveText = "حفظ ملف Excel",
                        shareText = "مشاركة Excel"
                    )
                }

                if ("export_csv" in features) {
                    ExportCard(
                        title = "CSV",
                        description = "مناسب للرفع إلى الأنظمة والخدمات الأخرى",
                        icon = Icons.Outlined.FileDownload,
                        onSave = onSaveCsv,
                        onShare = onShareCsv,
                        saveText = "حفظ ملف CSV",
                        shareText = "مشاركة CSV"
                    )
                }

                if ("export_vcf" in features) {
                    ExportCard(
                        title = "VCF",
                        description = "جاهز للاستيراد في تطبيقات جهات الاتصال",
                        icon = Icons.Outlined.ContactPage,
                        onSave = onSaveVcf,
                        onShare = onShareVcf,
                        saveText = "حفظ ملف VCF",
                        shareText = "مشاركة VCF"
                    )
                }

                // The card is skipped entirely when both callbacks are null, so no empty card is
                // drawn.
                if (onChangeCountries != null || onChangeNaming != null) {
                    SoftDashboardCard {
                        if (onChangeCountries != null) {
                            OutlinedActionButton(
                                text = "تغيير الدول المحددة",
                                icon = Icons.Outlined.FilterAlt,
                                onClick = onChangeCountries
                            )
                        }
                        // The 10dp gap is added only when both buttons are present. A single
                        // button sits alone in the card with no trailing space.
                        if (onChangeCountries != null && onChangeNaming != null) {
                            Spacer(Modifier.height(10.dp))
                        }
                        if (onChangeNaming != null) {
                            OutlinedActionButton(
                                text = "تغيير طريقة التسمية",
                                icon = Icons.Outlined.TextFields,
                                onClick = onChangeNaming
                            )
                        }
                    }
                }

                // This button only opens the confirmation dialog. onNewOperation runs solely from
                // the dialog's confirm button.
                OutlinedActionButton(
                    text = "عملية جديدة",
                    icon = Icons.Outlined.Refresh,
                    onClick = { showNewOperationDialog = true }
                )

                // Trailing space keeps the last button off the bottom edge when the page is
                // scrolled to its end.
                Spacer(Modifier.height(24.dp))
            }
        }
    }
}

/**
 * Save is the filled primary action and share is the outlined secondary one. The format icon is
 * reused for both the title and the save button, while share always uses the share icon.
 */
@Composable
private fun ExportCard(
    title: String,
    description: String,
    icon: ImageVector,
    onSave: () -> Unit,
    onShare: () -> Unit,
    saveText: String,
    shareText: String
) {
    SoftDashboardCard {
        PlatformSectionTitle(icon = icon, title = title, subtitle = description)
        Spacer(Modifier.height(18.dp))
        PrimaryPlatformButton(text = saveText, icon = icon, onClick = onSave)
        Spacer(Modifier.height(10.dp))
        OutlinedActionButton(text = shareText, icon = Icons.Outlined.Share, onClick = onShare)
    }
}

/**
 * SpaceBetween pushes the label to the start edge and the pill to the end edge. The 10dp spacer
 * keeps a minimum gap when both are long.
 */
@Composable
private fun ResultTagRow(label: String, value: String) {
    Row(
        modifier = Modifier.fillMaxWidth(),
        horizontalArrangement = Arrangement.SpaceBetween,
        verticalAlignment = Alignment.CenterVertically
    ) {
        Text(
            text = label,
            color = HeroBotNavy,
            fontWeight = FontWeight.Bold,
            style = MaterialTheme.typography.bodyMedium
        )
        Spacer(Modifier.size(10.dp))
        StatusPill(
            text = value,
            background = HeroBotPrimarySoft,
            foreground = HeroBotPrimaryDark
        )
    }
}

/**
 * Full width at a fixed 53dp height, so stacked secondary actions line up evenly.
 */
@Composable
private fun OutlinedActionButton(
    text: String,
    icon: ImageVector,
    onClick: () -> Unit
) {
    OutlinedButton(
        onClick = onClick,
        modifier = Modifier
            .fillMaxWidth()
            .height(53.dp),
        shape = RoundedCornerShape(14.dp),
        border = BorderStroke(1.dp, HeroBotBorder)
    ) {
        // The icon is decorative, with a null content description, because the text beside it
        // already names the action for accessibility services.
        Icon(
            imageVector = icon,
                contentDescription = null,
                tint = HeroBotPrimaryDark
            )
        Spacer(Modifier.size(8.dp))
        Text(text = text, color = HeroBotNavy, fontWeight = FontWeight.Bold)
    }
}

/**
 * highlighted changes both the row background and the value size, 28sp instead of 20sp. The
 * summary card uses it for the total, so the total stands out from the selected count.
 */
@Composable
private fun ResultMetric(label: String, value: String, highlighted: Boolean = false) {
    Row(
        modifier = Modifier
            .fillMaxWidth()
            .background(
                if (highlighted) HeroBotPrimarySoft else HeroBotBackground,
                RoundedCornerShape(16.dp)
            )
            .padding(horizontal = 16.dp, vertical = 15.dp),
        horizontalArrangement = Arrangement.SpaceBetween,
        verticalAlignment = Alignment.CenterVertically
    ) {
        // weight(1f) gives the label all width left after the value, so a long label wraps while
        // the number keeps its natural width and stays on one line.
        Text(
            text = label,
            modifier = Modifier.weight(1f),
            color = HeroBotNavy,
            fontWeight = FontWeight.Bold
        )
        Spacer(Modifier.size(12.dp))
        Text(
            text = value,
            color = HeroBotPrimaryDark,
            fontSize = if (highlighted) 28.sp else 20.sp,
            fontWeight = FontWeight.Bold
        )
    }
}

/**
 * Locale.US fixes grouping separators and Western digits whatever the device locale. For example,
 * 1234567 becomes "1,234,567" and 950 stays "950", so the counts look the same on every phone.
 */
private fun formatNumber(value: Int): String {
    return NumberFormat.getIntegerInstance(Locale.US).format(value)
}
