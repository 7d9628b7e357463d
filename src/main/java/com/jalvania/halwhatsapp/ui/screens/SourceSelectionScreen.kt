/*
 * Lists the sources an extraction found (individual chats, groups, communities, labels) with their
 * number counts and check boxes. A search field filters them by name, and continue hands the
 * distinct numbers of the chosen sources to the next step. The caller owns the selection.
 */
package com.jalvania.halwhatsapp.ui.screens

import androidx.compose.foundation.background
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.foundation.lazy.items
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.outlined.Checklist
import androidx.compose.material.icons.rounded.ArrowBack
import androidx.compose.material3.Checkbox
import androidx.compose.material3.CheckboxDefaults
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.OutlinedTextField
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.runtime.Composable
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import com.jalvania.halwhatsapp.processing.ContactSource
import com.jalvania.halwhatsapp.ui.components.HeroBotTopHeader
import com.jalvania.halwhatsapp.ui.components.PlatformPageTitle
import com.jalvania.halwhatsapp.ui.components.PrimaryPlatformButton
import com.jalvania.halwhatsapp.ui.components.SoftDashboardCard
import com.jalvania.halwhatsapp.ui.components.StatusPill
import com.jalvania.halwhatsapp.ui.theme.HeroBotBackground
import com.jalvania.halwhatsapp.ui.theme.HeroBotNavy
import com.jalvania.halwhatsapp.ui.theme.HeroBotTealDark
import com.jalvania.halwhatsapp.ui.theme.HeroBotTextSecondary

/**
 * Apart from the search text, the screen keeps no state of its own. The caller passes selectedKeys
 * in and gets each change back through onSelectionChange as a whole new set, so the check boxes
 * only move once the caller feeds that set back. onContinue receives the distinct numbers of the
 * selected sources.
 */
@Composable
fun SourceSelectionScreen(
    sources: List<ContactSource>,
    selectedKeys: Set<String>,
    onSelectionChange: (Set<String>) -> Unit,
    onContinue: (List<String>) -> Unit,
    onBack: () -> Unit,
) {
    // The query is held with remember, so it survives recomposition but starts empty again once
    // the screen leaves the composition.
    var query by remember { mutableStateOf("") }
    // A blank query lists every source. Otherwise the trimmed query must appear anywhere in the
    // name, ignoring case: "  fam " matches "Family". The filter only changes what is listed, so
    // selected sources hidden by a search still count.
    val visible = sources.filter { query.isBlank() || it.name.contains(query.trim(), ignoreCase = true) }
    // The numbers come from all sources, not just the visible ones, and duplicates are removed.
    // With A = [1, 2] and B = [2, 3] both selected, the result is [1, 2, 3] and the count is 3,
    // not 4. Selected keys that match no source add nothing.
    val chosenNumbers = sources.filter { it.key in selectedKeys }.flatMap { it.numbers }.distinct()

    Column(Modifier.fillMaxSize().background(HeroBotBackground)) {
        HeroBotTopHeader(Icons.Rounded.ArrowBack, "العودة", onBack)
        PlatformPageTitle("اختيار المصادر", "حدد المحادثات والمجموعات والتصنيفات التي تريد أرقامها")
        Column(Modifier.padding(horizontal = 18.dp), verticalArrangement = Arrangement.spacedBy(10.dp)) {
            OutlinedTextField(
                value = query,
                onValueChange = { query = it },
                modifier = Modifier.fillMaxWidth(),
                placeholder = { Text("ابحث باسم المصدر") },
                leadingIcon = sourceSearchLeadingIcon,
                singleLine = true,
                shape = RoundedCornerShape(16.dp),
            )
            Row(Modifier.fillMaxWidth(), horizontalArrangement = Arrangement.SpaceBetween, verticalAlignment = Alignment.CenterVertically) {
                // Select all takes every source's key, including those the current search hides.
                TextButton(onClick = { onSelectionChange(sources.map { it.key }.toSet()) }, content = selectAllSourcesButtonContent)
                // The count is of distinct numbers, not of selected sources.
                Text("${chosenNumbers.size} رقم", color = HeroBotTealDark, fontWeight = FontWeight.Bold)
                TextButton(onClick = { onSelectionChange(emptySet()) }, content = deselectAllSourcesButtonContent)
            }
        }
        // weight(1f) gives the list all the height left between the controls and the continue
        // button, which keeps that button at the bottom of the screen.
        LazyColumn(
            Modifier.weight(1f).fillMaxWidth(),
            contentPadding = PaddingValues(horizontal = 18.dp, vertical = 8.dp),
            verticalArrangement = Arrangement.spacedBy(9.dp),
        ) {
            // The notice is shown whenever the filter leaves nothing, including when sources
            // itself is empty.
            if (visible.isEmpty()) {
                item { Text("لا توجد مصادر مطابقة.", color = HeroBotTextSecondary, modifier = Modifier.padding(12.dp)) }
            }
            // Items are keyed by source.key, so keys must be unique across sources for LazyColumn
            // to accept them.
            items(visible, key = { it.key }) { source ->
                val selected = source.key in selectedKeys
                // The toggle adds or removes this one key against the selectedKeys of the current
                // composition and sends the resulting set to the caller.
                val toggle = { onSelectionChange(if (selected) selectedKeys - source.key else selectedKeys + source.key) }
                // The card's click and the check box both call the same toggle, so tapping either
                // one flips the same selection.
                SoftDashboardCard(Modifier.clickable(onClick = toggle), PaddingValues(horizontal = 14.dp, vertical = 10.dp), highlighted = false) {
                    Row(verticalAlignment = Alignment.CenterVertically, horizontalArrangement = Arrangement.spacedBy(10.dp)) {
                        Checkbox(selected, { toggle() }, colors = CheckboxDefaults.colors(checkedColor = HeroBotTealDark))
                        Column(Modifier.weight(1f)) {
                            Text(source.name, color = HeroBotNavy, fontWeight = FontWeight.Bold)
                            Text(source.kind.label, color = HeroBotTextSecondary, style = MaterialTheme.typography.bodySmall)
                        }
                        StatusPill("${source.numbers.size}")
                    }
                }
            }
        }
        // The button is enabled by selected keys, not by numbers. A selected source with no
        // numbers still enables it, and onContinue then gets an empty list.
        PrimaryPlatformButton(
            text = if (selectedKeys.isEmpty()) "اختر مصدراً واحداً على الأقل" else "متابعة",
            icon = Icons.Outlined.Checklist,
            onClick = { onContinue(chosenNumbers) },
            enabled = selectedKeys.isNotEmpty(),
            modifier = Modifier.padding(18.dp),
        )
    }
}
