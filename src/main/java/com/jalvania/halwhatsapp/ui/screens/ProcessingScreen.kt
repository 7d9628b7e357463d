/*
 * Builds the contents of the cancel-operation control: a close icon tinted teal-dark, an 8 dp gap,
 * then a bold navy label, placed in a row because the function extends RowScope. ProcessingScreen
 * shows the extraction's progress with that control.
 */
package com.jalvania.halwhatsapp.ui.screens

import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.RowScope
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.size
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.outlined.Close
import androidx.compose.material3.Icon
import androidx.compose.material3.OutlinedButton
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp

import com.jalvania.halwhatsapp.ui.components.KeepScreenAwake
import com.jalvania.halwhatsapp.ui.components.PlatformPageTitle
import com.jalvania.halwhatsapp.ui.components.SoftDashboardCard
import com.jalvania.halwhatsapp.ui.theme.HeroBotBackground
import com.jalvania.halwhatsapp.ui.theme.HeroBotNavy
import com.jalvania.halwhatsapp.ui.theme.HeroBotTealDark

@Composable
fun RowScope.cancelOperation() {
    // The null description hides the icon from accessibility services, and the label beside it
    // carries the meaning.
    Icon(Icons.Outlined.Close, null, tint = HeroBotTealDark)
    Spacer(Modifier.size(8.dp))
    Text("إلغاء العملية", color = HeroBotNavy, fontWeight = FontWeight.Bold)
}

/**
 * Shown while the backup is read, decrypted and parsed: the current stage over a spinner, with the
 * screen kept on and a button that cancels the work.
 */
@Composable
fun ProcessingScreen(stage: String, onCancel: () -> Unit) {
    KeepScreenAwake(true)
    Column(Modifier.fillMaxSize().background(HeroBotBackground)) {
        PlatformPageTitle("جاري استخراج الأرقام", "تتم المعالجة داخل هاتفك دون رفع أي ملف")
        Column(Modifier.padding(horizontal = 18.dp), verticalArrangement = Arrangement.spacedBy(14.dp)) {
            SoftDashboardCard {
                PremiumLoadingState(stage, "لا تغلق التطبيق حتى تنتهي العملية", Modifier.padding(vertical = 20.dp))
            }
            OutlinedButton(onClick = onCancel, modifier = Modifier.fillMaxWidth().height(53.dp), content = { cancelOperation() })
        }
    }
}
