/*
 * Supplies prebuilt content for the source selection controls: two labels with a RowScope receiver
 * that fill button content slots, and a search icon for a field's leading slot. Both labels use
 * MaterialTheme's labelMedium style and differ only in color, HeroBotPrimaryDark for selecting and
 * HeroBotTextSecondary for clearing. Being top-level values, they are built once and reused across
 * recompositions.
 */
package com.jalvania.halwhatsapp.ui.screens

import androidx.compose.foundation.layout.RowScope
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.outlined.Search
import androidx.compose.material3.Icon
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import com.jalvania.halwhatsapp.ui.theme.HeroBotPrimaryDark
import com.jalvania.halwhatsapp.ui.theme.HeroBotTextSecondary

// Label of the button that selects every source.
internal val selectAllSourcesButtonContent: @Composable RowScope.() -> Unit = {
    Text(
        text = "تحديد الكل",
        style = MaterialTheme.typography.labelMedium,
        color = HeroBotPrimaryDark,
    )
}

// Label of the button that clears the source selection.
internal val deselectAllSourcesButtonContent: @Composable RowScope.() -> Unit = {
    Text(
        text = "إلغاء التحديد",
        style = MaterialTheme.typography.labelMedium,
        color = HeroBotTextSecondary,
    )
}

/**
 * The null contentDescription makes accessibility services treat this icon as decoration. It has
 * no RowScope receiver because a leading icon slot takes a plain composable.
 */
internal val sourceSearchLeadingIcon: @Composable () -> Unit = {
    Icon(imageVector = Icons.Outlined.Search, contentDescription = null)
}
