/*
 * Supplies Arabic labels for notification actions, and both need a RowScope receiver, so they are
 * called from a Row or a Button's content.
 */
package com.jalvania.halwhatsapp.ui.screens

import androidx.compose.foundation.layout.RowScope
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.size
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.outlined.DoneAll
import androidx.compose.material3.Icon
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp

@Composable
fun RowScope.openNotificationSettings() = Text("فتح إعدادات الإشعارات")
@Composable
fun RowScope.selectAllRead() {
    // Unlike the other rows, the icon and text here keep the inherited content colour.
    Icon(Icons.Outlined.DoneAll, null)
    Spacer(Modifier.size(6.dp))
    Text("تحديد الكل كمقروء")
}
