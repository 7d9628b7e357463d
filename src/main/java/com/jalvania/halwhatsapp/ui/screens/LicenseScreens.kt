/*
 * Supplies fixed Arabic labels and icon-plus-label contents for the activation-code screens. The
 * RowScope extensions can only be called inside a Row-scoped content lambda, such as a Material3
 * Button's content, so each lays out its icon, spacer and text side by side. ActivationScreen
 * puts them together.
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
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.size
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.outlined.ContentPaste
import androidx.compose.material.icons.outlined.Key
import androidx.compose.material.icons.rounded.ArrowBack
import androidx.compose.material3.Icon
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.OutlinedButton
import androidx.compose.material3.OutlinedTextField
import androidx.compose.material3.ProvideTextStyle
import androidx.compose.material3.TextButton
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp

import com.jalvania.halwhatsapp.ui.components.HeroBotTopHeader
import com.jalvania.halwhatsapp.ui.components.PlatformPageTitle
import com.jalvania.halwhatsapp.ui.components.PrimaryPlatformButton
import com.jalvania.halwhatsapp.ui.components.SoftDashboardCard
import com.jalvania.halwhatsapp.ui.theme.ErrorSoft
import com.jalvania.halwhatsapp.ui.theme.HeroBotBackground
import com.jalvania.halwhatsapp.ui.theme.HeroBotNavy
import com.jalvania.halwhatsapp.ui.theme.HeroBotTealDark

@Composable
fun codeActivationTitle() = Text("كود التفعيل")
@Composable
fun enterActivationCode() = Text("أدخل كود التفعيل")
@Composable
fun RowScope.pasteCode() {
    // A null content description keeps the icon out of accessibility announcements, since the text
    // beside it already names the action.
    Icon(Icons.Outlined.ContentPaste, null)
    Spacer(Modifier.size(7.dp))
    Text("لصق الكود", fontWeight = FontWeight.Bold)
}
@Composable
fun RowScope.openFreePackage() {
    // Text only, coloured with the theme navy instead of the inherited content colour.
    Text("المتابعة بالباقة المجانية", color = HeroBotNavy, fontWeight = FontWeight.Bold)
}
@Composable
fun RowScope.enterOtherCode() {
    Icon(Icons.Outlined.Key, null, tint = HeroBotTealDark)
    Spacer(Modifier.size(8.dp))
    Text("إدخال كود تفعيل آخر", color = HeroBotNavy, fontWeight = FontWeight.Bold)
}

@Composable
fun RowScope.useFreePackage() {
    Text("استخدام الباقة المجانية", color = HeroBotNavy, fontWeight = FontWeight.Bold)
}

/**
 * The activation-code screen: a code field with paste, activate (refused while blank) and the way
 * on with the free package. After a refusal it shows the server's message and offers another code
 * or the free package.
 */
@Composable
fun ActivationScreen(
    code: String,
    activating: Boolean,
    refusal: String?,
    onCodeChange: (String) -> Unit,
    onPaste: () -> Unit,
    onActivate: () -> Unit,
    onOtherCode: () -> Unit,
    onUseFree: () -> Unit,
    onBack: () -> Unit,
) {
    Column(Modifier.fillMaxSize().background(HeroBotBackground)) {
        HeroBotTopHeader(Icons.Rounded.ArrowBack, "العودة", onBack)
        PlatformPageTitle("تفعيل الاشتراك", "أدخل الكود الذي حصلت عليه بعد الشراء")
        Column(Modifier.padding(horizontal = 18.dp, vertical = 4.dp), verticalArrangement = Arrangement.spacedBy(14.dp)) {
            SoftDashboardCard {
                ProvideTextStyle(MaterialTheme.typography.titleMedium.copy(color = HeroBotNavy, fontWeight = FontWeight.Bold)) {
                    codeActivationTitle()
                }
                Spacer(Modifier.height(14.dp))
                if (refusal == null) {
                    OutlinedTextField(
                        value = code,
                        onValueChange = onCodeChange,
                        modifier = Modifier.fillMaxWidth(),
                        label = { enterActivationCode() },
                        singleLine = true,
                        enabled = !activating,
                        shape = RoundedCornerShape(14.dp),
                    )
                    Spacer(Modifier.height(8.dp))
                    TextButton(onClick = onPaste, enabled = !activating) { pasteCode() }
                    Spacer(Modifier.height(8.dp))
                    PrimaryPlatformButton(if (activating) "جاري التفعيل..." else "تفعيل", Icons.Outlined.Key, onActivate, enabled = code.isNotBlank() && !activating)
                } else {
                    Text(refusal, color = ErrorSoft, fontWeight = FontWeight.Bold)
                    Spacer(Modifier.height(14.dp))
                    OutlinedButton(onClick = onOtherCode, modifier = Modifier.fillMaxWidth().height(52.dp)) { enterOtherCode() }
                }
            }
            OutlinedButton(onClick = onUseFree, modifier = Modifier.fillMaxWidth().height(52.dp)) {
                if (refusal == null) openFreePackage() else useFreePackage()
            }
        }
    }
}
