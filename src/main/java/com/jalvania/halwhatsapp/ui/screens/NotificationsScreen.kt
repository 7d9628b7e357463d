/*
 * Supplies Arabic labels for notification actions, and both need a RowScope receiver, so they are
 * called from a Row or a Button's content. NotificationsScreen shows the feed with them.
 */
package com.jalvania.halwhatsapp.ui.screens

import androidx.compose.foundation.background
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.RowScope
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.foundation.lazy.items
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.size
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.outlined.CloudOff
import androidx.compose.material.icons.outlined.DoneAll
import androidx.compose.material.icons.outlined.Refresh
import androidx.compose.material.icons.rounded.ArrowBack
import androidx.compose.material3.Icon
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.TextButton
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import com.jalvania.halwhatsapp.notifications.HeroNotification
import com.jalvania.halwhatsapp.ui.components.HeroBotTopHeader
import com.jalvania.halwhatsapp.ui.components.PlatformPageTitle
import com.jalvania.halwhatsapp.ui.components.PlatformSectionTitle
import com.jalvania.halwhatsapp.ui.components.PrimaryPlatformButton
import com.jalvania.halwhatsapp.ui.components.SoftDashboardCard
import com.jalvania.halwhatsapp.ui.components.StatusPill
import com.jalvania.halwhatsapp.ui.theme.HeroBotBackground
import com.jalvania.halwhatsapp.ui.theme.HeroBotNavy
import com.jalvania.halwhatsapp.ui.theme.HeroBotTextSecondary

@Composable
fun RowScope.openNotificationSettings() = Text("فتح إعدادات الإشعارات")
@Composable
fun RowScope.selectAllRead() {
    // Unlike the other rows, the icon and text here keep the inherited content colour.
    Icon(Icons.Outlined.DoneAll, null)
    Spacer(Modifier.size(6.dp))
    Text("تحديد الكل كمقروء")
}

/**
 * The notification feed, newest first with unread items marked. Mark-all-read and the system
 * notification settings sit above the list; tapping an item opens what its action names.
 */
@Composable
fun NotificationsScreen(
    notifications: List<HeroNotification>,
    loading: Boolean,
    failureMessage: String?,
    onRetry: () -> Unit,
    onMarkAllRead: () -> Unit,
    onOpenSettings: () -> Unit,
    onOpenNotification: (HeroNotification) -> Unit,
    onBack: () -> Unit,
) {
    Column(Modifier.fillMaxSize().background(HeroBotBackground)) {
        HeroBotTopHeader(Icons.Rounded.ArrowBack, "العودة", onBack)
        PlatformPageTitle("الإشعارات", "آخر الأخبار والتنبيهات من حل واتساب")
        Row(Modifier.fillMaxWidth().padding(horizontal = 10.dp), horizontalArrangement = Arrangement.SpaceBetween) {
            TextButton(onClick = onMarkAllRead, enabled = notifications.any { !it.isRead }) { selectAllRead() }
            TextButton(onClick = onOpenSettings) { openNotificationSettings() }
        }
        LazyColumn(
            Modifier.weight(1f).fillMaxWidth(),
            contentPadding = PaddingValues(horizontal = 18.dp, vertical = 8.dp),
            verticalArrangement = Arrangement.spacedBy(10.dp),
        ) {
            when {
                loading && notifications.isEmpty() -> item { PremiumLoadingState("جاري تحميل الإشعارات...", "يرجى الانتظار") }
                failureMessage != null && notifications.isEmpty() -> item {
                    SoftDashboardCard {
                        PlatformSectionTitle(Icons.Outlined.CloudOff, "تعذر تحميل الإشعارات", failureMessage)
                        Spacer(Modifier.height(14.dp))
                        PrimaryPlatformButton("إعادة المحاولة", Icons.Outlined.Refresh, onRetry)
                    }
                }
                notifications.isEmpty() -> item {
                    Text("لا توجد إشعارات حالياً", color = HeroBotTextSecondary, modifier = Modifier.padding(12.dp))
                }
            }
            items(notifications, key = { it.id }) { notification ->
                SoftDashboardCard(Modifier.clickable { onOpenNotification(notification) }, highlighted = !notification.isRead) {
                    Row(verticalAlignment = Alignment.CenterVertically, horizontalArrangement = Arrangement.spacedBy(8.dp)) {
                        Text(notification.title, Modifier.weight(1f), color = HeroBotNavy, fontWeight = FontWeight.Bold)
                        if (!notification.isRead) StatusPill("جديد")
                    }
                    if (notification.body.isNotBlank()) {
                        Spacer(Modifier.height(6.dp))
                        Text(notification.body, color = HeroBotTextSecondary, style = MaterialTheme.typography.bodyMedium)
                    }
                }
            }
        }
    }
}
