/*
 * Provides button content leading to activation code entry. Each lambda lays out, inside the
 * button's RowScope, a key icon tinted HeroBotPrimaryDark, an 8 dp spacer, then a bold label in
 * HeroBotNavy. The two values are identical except for their label text, so any change to the
 * icon, spacing or colors must be made in both to keep the buttons matching.
 */
package com.jalvania.halwhatsapp.ui.screens

import androidx.compose.foundation.layout.RowScope
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.size
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.outlined.Key
import androidx.compose.material3.Icon
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import com.jalvania.halwhatsapp.ui.theme.HeroBotNavy
import com.jalvania.halwhatsapp.ui.theme.HeroBotPrimaryDark

// Content of the outlined buttons that lead to activation code entry.
internal val haveActivationCodeButtonContent: @Composable RowScope.() -> Unit = {
    Icon(imageVector = Icons.Outlined.Key, contentDescription = null, tint = HeroBotPrimaryDark)
    Spacer(modifier = Modifier.size(8.dp))
    Text("لدي كود تفعيل", color = HeroBotNavy, fontWeight = FontWeight.Bold)
}

/**
 * Same layout as haveActivationCodeButtonContent with slightly different label wording. The icon's
 * null contentDescription leaves the label as the only text accessibility services read.
 */
internal val haveTheActivationCodeButtonContent: @Composable RowScope.() -> Unit = {
    Icon(imageVector = Icons.Outlined.Key, contentDescription = null, tint = HeroBotPrimaryDark)
    Spacer(modifier = Modifier.size(8.dp))
    Text("لدي كود التفعيل", color = HeroBotNavy, fontWeight = FontWeight.Bold)
}
