/*
 * Shows a screen of tutorials, either grouped by category or as an empty-state card with a refresh
 * button when there are none. TutorialsScreen holds no state of its own. The caller supplies the
 * list and the refreshing flag, and every tap goes back out through onBack, onRefresh or
 * onOpenTutorial. TutorialCard draws each item as one clickable card with the title, an optional
 * description and a watch row.
 */
package com.jalvania.halwhatsapp.ui.screens

import androidx.compose.foundation.background
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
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
import androidx.compose.material.icons.outlined.PlayCircle
import androidx.compose.material.icons.outlined.Refresh
import androidx.compose.material.icons.rounded.ArrowBack
import androidx.compose.material3.Icon
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.OutlinedButton
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp

import com.jalvania.halwhatsapp.mobile.MobileTutorial
import com.jalvania.halwhatsapp.ui.components.HeroBotTopHeader
import com.jalvania.halwhatsapp.ui.components.PlatformPageTitle
import com.jalvania.halwhatsapp.ui.components.SoftDashboardCard
import com.jalvania.halwhatsapp.ui.components.YouTubeMark
import com.jalvania.halwhatsapp.ui.theme.HeroBotBackground
import com.jalvania.halwhatsapp.ui.theme.HeroBotNavy
import com.jalvania.halwhatsapp.ui.theme.HeroBotTextSecondary
import com.jalvania.halwhatsapp.ui.theme.HeroBotVideoRed
import com.jalvania.halwhatsapp.ui.theme.HeroBotVideoRedSoft

/**
 * Recomposes whenever tutorials or refreshing change. While refreshing is true, both refresh
 * buttons are disabled, so onRefresh cannot fire again from this screen until the caller sets the
 * flag back to false.
 */
@Composable
fun TutorialsScreen(
    tutorials: List<MobileTutorial>,
    refreshing: Boolean,
    onRefresh: () -> Unit,
    onOpenTutorial: (MobileTutorial) -> Unit,
    onBack: () -> Unit
) {
    Column(modifier = Modifier.fillMaxSize().background(HeroBotBackground)) {
        // The header sits outside the scrolling column, so it stays fixed while the content below
        // it scrolls.
        HeroBotTopHeader(Icons.Rounded.ArrowBack, "العودة", onBack)

        // navigationBarsPadding comes after verticalScroll, so the inset is added inside the
        // scrolled content. This lets the last items scroll clear of the navigation bar instead of
        // being clipped by a fixed margin.
        Column(
            modifier = Modifier.fillMaxSize().verticalScroll(rememberScrollState()).navigationBarsPadding()
        ) {
            PlatformPageTitle("الشروحات", "شروحات مختصرة تساعدك على استخدام حل واتساب بسهولة")
            Column(
                modifier = Modifier.padding(horizontal = 18.dp, vertical = 4.dp),
                verticalArrangement = Arrangement.spacedBy(12.dp)
            ) {
                // An empty list shows only this card, with no category headings and no
                // bottom-of-list refresh button.
                if (tutorials.isEmpty()) {
                    SoftDashboardCard {
                        Column(modifier = Modifier.fillMaxWidth(), horizontalAlignment = Alignment.CenterHorizontally) {
                            Icon(Icons.Outlined.PlayCircle, contentDescription = null, tint = HeroBotVideoRed, modifier = Modifier.size(42.dp))
                            Spacer(Modifier.height(12.dp))
                            Text("لا توجد شروحات منشورة حالياً", color = HeroBotNavy, fontWeight = FontWeight.Bold, style = MaterialTheme.typography.titleMedium)
                            Spacer(Modifier.height(6.dp))
                            Text("ستظهر هنا الفيديوهات فور إضافتها من حل واتساب.", color = HeroBotTextSecondary, style = MaterialTheme.typography.bodyMedium)
                            Spacer(Modifier.height(16.dp))
                            // The same refreshing flag both disables the button and swaps its
                            // label to the in-progress text.
                            OutlinedButton(onClick = onRefresh, enabled = !refreshing) {
                                Icon(Icons.Outlined.Refresh, contentDescription = null)
                                Spacer(Modifier.size(7.dp))
                                Text(if (refreshing) "جاري التحديث..." else "تحديث")
                            }
                        }
                    }
                } else {
                    // groupBy keeps categories in order of first appearance and keeps each group's
                    // items in their original order. For example, categories [A, B, A] render as A
                    // with items 1 and 3, then B with item 2. orEmpty maps a null category to "",
                    // so null and empty categories share one group.
                    tutorials.groupBy { it.category.orEmpty() }.forEach { (category, items) ->
                        if (category.isNotBlank()) {
                            // A heading is drawn only for a non-blank category. The "" group, and
                            // any whitespace-only key (which forms its own group), shows its cards
                            // with no heading.
                            Text(category, color = HeroBotNavy, fontWeight = FontWeight.Bold, style = MaterialTheme.typography.titleMedium, modifier = Modifier.padding(top = 4.dp, bottom = 2.dp))
                        }
                        // Each lambda captures its own tutorial, so onOpenTutorial receives the
                        // exact item that was tapped.
                        items.forEach { tutorial -> TutorialCard(tutorial = tutorial, onClick = { onOpenTutorial(tutorial) }) }
                    }
                    // When the list is not empty, the refresh button moves below all groups and
                    // spans the full width.
                    OutlinedButton(onClick = onRefresh, enabled = !refreshing, modifier = Modifier.fillMaxWidth()) {
                        Icon(Icons.Outlined.Refresh, contentDescription = null)
                        Spacer(Modifier.size(7.dp))
                        Text(if (refreshing) "جاري التحديث..." else "تحديث الشروحات")
                    }
                }
                // Trailing space after the last element in both branches, so the bottom content
                // does not end flush against the inset.
                Spacer(Modifier.height(22.dp))
            }
        }
    }
}

/**
 * The whole card is one click target that delegates to onClick. None of its inner elements handle
 * taps themselves.
 */
@Composable
private fun TutorialCard(tutorial: MobileTutorial, onClick: () -> Unit) {
    SoftDashboardCard(modifier = Modifier.clickable(onClick = onClick)) {
        Column(verticalArrangement = Arrangement.spacedBy(12.dp), modifier = Modifier.fillMaxWidth()) {
            Row(horizontalArrangement = Arrangement.spacedBy(12.dp), verticalAlignment = Alignment.CenterVertically, modifier = Modifier.fillMaxWidth()) {
                Box(
                    modifier = Modifier
                        .size(48.dp)
                        .background(HeroBotVideoRedSoft, RoundedCornerShape(14.dp)),
                    contentAlignment = Alignment.Center
                ) { YouTubeMark() }
                // weight(1f) gives the title the row width left after the 48dp badge and spacing,
                // so long titles wrap instead of pushing the badge aside.
                Column(modifier = Modifier.weight(1f)) {
                    Text(tutorial.title, color = HeroBotNavy, fontWeight = FontWeight.Bold, style = MaterialTheme.typography.titleMedium)
                }
            }
            // The isNullOrBlank contract lets description be passed to Text below as a non-null
            // String. A null or whitespace-only description leaves no gap.
            if (!tutorial.description.isNullOrBlank()) {
                Text(tutorial.description, color = HeroBotTextSecondary, style = MaterialTheme.typography.bodyMedium)
            }
            // The watch row has no click handler of its own, so tapping it is handled by the
            // card's clickable.
            Row(
                modifier = Modifier.fillMaxWidth().background(HeroBotVideoRedSoft, RoundedCornerShape(12.dp)).padding(horizontal = 14.dp, vertical = 11.dp),
                horizontalArrangement = Arrangement.Center,
                verticalAlignment = Alignment.CenterVertically
            ) {
                YouTubeMark()
                Spacer(Modifier.size(9.dp))
                Text("مشاهدة الشرح", color = HeroBotVideoRed, fontWeight = FontWeight.Bold, style = MaterialTheme.typography.labelLarge)
            }
        }
    }
}
