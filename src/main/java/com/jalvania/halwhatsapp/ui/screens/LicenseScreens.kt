/*
 * Supplies fixed Arabic labels and icon-plus-label contents for the activation-code screens. The
 * RowScope extensions can only be called inside a Row-scoped content lambda, such as a Material3
 * Button's content, so each lays out its icon, spacer and text side by side.
 */
package com.jalvania.halwhatsapp.ui.screens

import androidx.compose.foundation.layout.RowScope
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.size
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.outlined.ContentPaste
import androidx.compose.material.icons.outlined.Key
import androidx.compose.material3.Icon
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp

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
