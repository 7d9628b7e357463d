/*
 * Builds the contents of the cancel-operation control: a close icon tinted teal-dark, an 8 dp gap,
 * then a bold navy label, placed in a row because the function extends RowScope.
 */
package com.jalvania.halwhatsapp.ui.screens

import androidx.compose.foundation.layout.RowScope
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.size
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.outlined.Close
import androidx.compose.material3.Icon
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp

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
