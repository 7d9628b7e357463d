/*
 * A Compose screen lets the user pick which country groups of phone numbers to keep before
 * continuing. The caller owns the selection: the screen receives the selected keys and reports
 * each change as a whole new set through onSelectionChange. The only state kept here is the search
 * text. The query narrows the groups, which are split into Arab, other and unknown sections;
 * countrySection adds each section to one lazy list of CountrySelectionRow cards. The header pill
 * and the continue button both show the sum of the number counts of the selected groups, formatted
 * by formatNumber.
 */
package com.jalvania.halwhatsapp.ui.screens

import androidx.compose.foundation.BorderStroke
import androidx.compose.foundation.background
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.foundation.lazy.LazyListScope
import androidx.compose.foundation.lazy.items
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.outlined.FilterAlt
import androidx.compose.material.icons.outlined.Public
import androidx.compose.material.icons.outlined.Search
import androidx.compose.material.icons.rounded.ArrowBack
import androidx.compose.material3.Checkbox
import androidx.compose.material3.CheckboxDefaults
import androidx.compose.material3.Icon
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.OutlinedButton
import androidx.compose.material3.OutlinedTextField
import androidx.compose.material3.OutlinedTextFieldDefaults
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.runtime.Composable
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp

import com.jalvania.halwhatsapp.processing.CountryNumberGroup
import com.jalvania.halwhatsapp.ui.components.HeroBotTopHeader
import com.jalvania.halwhatsapp.ui.components.PlatformPageTitle
import com.jalvania.halwhatsapp.ui.components.PrimaryPlatformButton
import com.jalvania.halwhatsapp.ui.components.SoftDashboardCard
import com.jalvania.halwhatsapp.ui.components.StatusPill
import com.jalvania.halwhatsapp.ui.theme.HeroBotBackground
import com.jalvania.halwhatsapp.ui.theme.HeroBotBorder
import com.jalvania.halwhatsapp.ui.theme.HeroBotNavy
import com.jalvania.halwhatsapp.ui.theme.HeroBotPrimary
import com.jalvania.halwhatsapp.ui.theme.HeroBotTealDark
import com.jalvania.halwhatsapp.ui.theme.HeroBotTealPale
import com.jalvania.halwhatsapp.ui.theme.HeroBotTextSecondary

import java.text.NumberFormat
import java.util.Locale

/**
 * Renders the fixed header, search and bulk-selection area on top, a scrolling list in the middle
 * and the action buttons at the bottom. The derived lists are remembered, so they are recomputed
 * only when their inputs change and not on every recomposition.
 */
@Composable
fun CountryFilterScreen(
    groups: List<CountryNumberGroup>,
    selectedKeys: Set<String>,
    onSelectionChange: (Set<String>) -> Unit,
    onContinue: () -> Unit,
    onBack: () -> Unit
) {
    var query by remember { mutableStateOf("") }
    // The query is normalised before use, so "  Egy " becomes "egy". Because the trimmed value is
    // the remember key, typing a trailing space does not refilter the groups.
    val lowerQuery = query.trim().lowercase(Locale.getDefault())
    val filteredGroups = remember(groups, lowerQuery) {
        groups.filter { it.matchesQuery(lowerQuery) }
    }
    // The three partitions are disjoint and together cover every filtered group. An unknown group
    // goes only to the unknown section, even if its isArabCountry flag is set, so no group is
    // listed twice.
    val arabGroups = remember(filteredGroups) {
        filteredGroups.filter { it.isArabCountry && !it.isUnknown }
    }
    val otherGroups = remember(filteredGroups) {
        filteredGroups.filter { !it.isArabCountry && !it.isUnknown }
    }
    val unknownGroups = remember(filteredGroups) {
        filteredGroups.filter { it.isUnknown }
    }
    // Counts the unfiltered groups, not phone numbers, so searching never changes this figure.
    val sourceCount = groups.size
    // Sums the counts over all groups, not just the filtered ones, so selections hidden by the
    // search still count. For example, with A(120) and B(30) both selected the result is 150. Keys
    // that match no group add nothing.
    val selectedCount = remember(groups, selectedKeys) {
        groups.filter { it.key in selectedKeys }.sumOf { it.count }
    }
    // True when every group's key is selected; keys that match no group don't count. With zero
    // groups it stays false, so an empty screen never reads as all selected.
    val allSelected = sourceCount > 0 && groups.all { it.key in selectedKeys }

    Column(
        modifier = Modifier
            .fillMaxSize()
            .background(HeroBotBackground)
            .padding(bottom = 4.dp)
    ) {
        HeroBotTopHeader(
            navigationIcon = Icons.Rounded.ArrowBack,
            navigationDescription = "العودة",
            onNavigationClick = onBack
        )
        PlatformPageTitle(
            title = "فلترة الدول",
            subtitle = "اختر دولة واحدة أو عدة دول للتصدير"
        )

        Column(
            modifier = Modifier
                .fillMaxWidth()
                .padding(horizontal = 18.dp),
            verticalArrangement = Arrangement.spacedBy(12.dp)
        ) {
            SoftDashboardCard(highlighted = false) {
                Row(
                    modifier = Modifier.fillMaxWidth(),
                    horizontalArrangement = Arrangement.SpaceBetween,
                    verticalAlignment = Alignment.CenterVertically
                ) {
                    Column(modifier = Modifier.weight(1f)) {
                        Text(
                            text = "نتائج الدول",
                            color = HeroBotNavy,
                            style = MaterialTheme.typography.titleMedium,
                            fontWeight = FontWeight.Bold
                        )
                        Spacer(modifier = Modifier.height(3.dp))
                        // Shows the number of detected groups.
                        Text(
                            text = "تم اكتشاف ${formatNumber(sourceCount)} دولة أو مجموعة.",
                            color = HeroBotTextSecondary,
                            style = MaterialTheme.typography.bodySmall
                        )
                    }
                    // Shows the total count of phone numbers in the selected groups.
                    StatusPill(
                        text = "${formatNumber(selectedCount)} رقم",
                        background = HeroBotTealPale,
                        foreground = HeroBotTealDark
                    )
                }
            }

            // Each keystroke updates query, and on the next recomposition the normalised query and
            // the filtered sections follow.
            OutlinedTextField(
                value = query,
                onValueChange = { query = it },
                modifier = Modifier.fillMaxWidth(),
                placeholder = { Text("ابحث باسم الدولة أو رمز الاتصال") },
                leadingIcon = { Icon(imageVector = Icons.Outlined.Search, contentDescription = null) },
                singleLine = true,
                shape = RoundedCornerShape(16.dp),
                colors = OutlinedTextFieldDefaults.colors(
                    focusedBorderColor = HeroBotPrimary,
                    unfocusedBorderColor = HeroBotBorder,
                    focusedContainerColor = HeroBotBackground,
                    unfocusedContainerColor = HeroBotBackground
                )
            )

            Row(
                modifier = Modifier.fillMaxWidth(),
                horizontalArrangement = Arrangement.SpaceBetween,
                verticalAlignment = Alignment.CenterVertically
            ) {
                // Selects every group in the source list, including groups the current search
                // hides.
                TextButton(
                    onClick = { onSelectionChange(groups.map { it.key }.toSet()) }
                ) { Text("تحديد الكل") }
                // Disabled while nothing is selected, since clearing would then report an
                // unchanged empty set.
                TextButton(
                    onClick = { onSelectionChange(emptySet()) },
                    enabled = selectedKeys.isNotEmpty()
                ) { Text("مسح التحديد") }
            }
        }

        // weight(1f) gives the list all the height left between the fixed top area and the bottom
        // buttons, so only the list scrolls.
        LazyColumn(
            modifier = Modifier
                .weight(1f)
                .fillMaxWidth()
                .padding(horizontal = 18.dp),
            verticalArrangement = Arrangement.spacedBy(9.dp)
        ) {
            // Shown when the search matches nothing, or when there are no groups at all. In both
            // cases every countrySection call below returns without adding items.
            if (filteredGroups.isEmpty()) {
                item {
                    Text(
                        text = "لا توجد دول مطابقة للبحث",
                        modifier = Modifier.padding(vertical = 12.dp),
                        color = HeroBotTextSecondary,
                        style = MaterialTheme.typography.bodyMedium
                    )
                }
            }
            // The sections always appear in this order: Arab countries, then the rest, then groups
            // with no country.
            countrySection("الدول العربية", arabGroups, selectedKeys, onSelectionChange)
            countrySection("بقية الدول", otherGroups, selectedKeys, onSelectionChange)
            countrySection("غير محددة الدولة", unknownGroups, selectedKeys, onSelectionChange)
            item { Spacer(modifier = Modifier.height(8.dp)) }
        }

        Column(
            modifier = Modifier
                .fillMaxWidth()
                .padding(horizontal = 18.dp, vertical = 10.dp),
            verticalArrangement = Arrangement.spacedBy(9.dp)
        ) {
            // The label depends on the selection. Nothing selected shows a prompt and the button
            // is disabled. A full selection shows the all-countries label. Otherwise the label
            // carries the summed count, for example 120 for a single group of 120 numbers.
            PrimaryPlatformButton(
                text = when {
                    selectedKeys.isEmpty() -> "اختر دولة واحدة على الأقل"
                    allSelected -> "متابعة بكل الدول"
                    else -> "متابعة بـ ${formatNumber(selectedCount)} رقم"
                },
                icon = Icons.Outlined.FilterAlt,
                onClick = onContinue,
                enabled = selectedKeys.isNotEmpty()
            )
            OutlinedButton(
                onClick = onBack,
                modifier = Modifier
                    .fillMaxWidth()
                    .height(52.dp),
                shape = RoundedCornerShape(14.dp),
                border = BorderStroke(1.dp, HeroBotBorder)
            ) { Text("العودة") }
        }
    }
}

/**
 * Adds one header item and one item per group to the list, or nothing when the group list is
 * empty, so no header ever stands alone. Lazy item keys must be unique across the whole list.
 * Header keys are set apart by their title prefix, and group keys must differ across all three
 * sections.
 */
private fun LazyListScope.countrySection(
    title: String,
    groups: List<CountryNumberGroup>,
    selectedKeys: Set<String>,
    onSelectionChange: (Set<String>) -> Unit
) {
    if (groups.isEmpty()) return
    // Keyed by title so the header keeps its identity when the sections above it grow or shrink
    // during a search.
    item(key = "section_$title") {
        Text(
            text = title,
            modifier = Modifier
                .fillMaxWidth()
                .padding(start = 4.dp, top = 8.dp, end = 4.dp, bottom = 2.dp),
            color = HeroBotTealDark,
            style = MaterialTheme.typography.titleSmall,
            fontWeight = FontWeight.Bold
        )
    }
    items(groups, key = { it.key }) { group ->
        val selected = group.key in selectedKeys
        CountrySelectionRow(
            group = group,
            selected = selected,
            onToggle = {
                val updated = selectedKeys.toMutableSet()
                if (!updated.add(group.key)) updated.remove(group.key)
                onSelectionChange(updated)
            }
        )
    }
}

/**
 * Both the whole card and the checkbox call the same onToggle. The checkbox ignores the value it
 * is given, so both paths flip the selection in the same way.
 */
@Composable
private fun CountrySelectionRow(
    group: CountryNumberGroup,
    selected: Boolean,
    onToggle: () -> Unit
) {
    SoftDashboardCard(
        modifier = Modifier.clickable(onClick = onToggle),
        contentPadding = PaddingValues(horizontal = 14.dp, vertical = 11.dp),
        highlighted = false
    ) {
        Row(
            modifier = Modifier.fillMaxWidth(),
            verticalAlignment = Alignment.CenterVertically,
            horizontalArrangement = Arrangement.spacedBy(10.dp)
        ) {
            Checkbox(
                checked = selected,
                onCheckedChange = { onToggle() },
                colors = CheckboxDefaults.colors(checkedColor = HeroBotTealDark, uncheckedColor = HeroBotTextSecondary, checkmarkColor = Color.White)
            )
            Icon(
                imageVector = Icons.Outlined.Public,
                contentDescription = null,
                tint = if (selected) HeroBotTealDark else HeroBotTextSecondary,
                modifier = Modifier.size(24.dp)
            )
            Column(modifier = Modifier.weight(1f)) {
                Text(
                    text = group.displayName,
                    color = HeroBotNavy,
                    style = MaterialTheme.typography.bodyLarge,
                    fontWeight = FontWeight.Bold
                )
                // The calling-code line and its spacer are left out when the label is blank, so
                // such cards show only the name.
                if (group.callingCodeLabel.isNotBlank()) {
                    Spacer(modifier = Modifier.height(2.dp))
                    Text(
                        text = group.callingCodeLabel,
                        color = HeroBotTextSecondary,
                        style = MaterialTheme.typography.bodySmall
                    )
                }
            }
            // The pill and the globe icon switch to the teal colours while the row is selected,
            // matching the checkbox.
            StatusPill(
                text = formatNumber(group.count),
                background = if (selected) HeroBotTealPale else HeroBotBackground,
                foreground = if (selected) HeroBotTealDark else HeroBotTextSecondary
            )
        }
    }
}

/**
 * Uses US grouping whatever the device locale, so 12345 becomes "12,345" with Western digits even
 * inside the Arabic text.
 */
private fun formatNumber(value: Int): String = NumberFormat.getIntegerInstance(Locale.US).format(value)
