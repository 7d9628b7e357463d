/*
 * Holds fixed composable lambdas for a confirmation dialog's title, text and button slots. As
 * top-level values, each is created once and the same instance is reused on every recomposition.
 */
package com.jalvania.halwhatsapp.ui.screens

import androidx.compose.foundation.layout.RowScope
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.text.font.FontWeight

// Content of the dialog that asks before replacing the current extraction.
internal val newOperationDialogTitle: @Composable () -> Unit = {
    Text("بدء عملية جديدة؟")
}

/**
 * The dialog's body text, with no receiver so it fits a plain composable slot.
 */
internal val newOperationDialogText: @Composable () -> Unit = {
    Text("سيتم استبدال عملية الاستخراج الحالية ونتائجها المحفوظة.")
}

/**
 * The RowScope receiver matches a Material 3 button's content slot, so this can be passed directly
 * as button content.
 */
internal val newOperationCancelButtonContent: @Composable RowScope.() -> Unit = {
    Text("إلغاء")
}

/**
 * Bold weight sets the confirming label apart from the cancel label, which keeps the default
 * weight.
 */
internal val newOperationConfirmButtonContent: @Composable RowScope.() -> Unit = {
    Text(
        text = "بدء عملية جديدة",
        fontWeight = FontWeight.Bold,
    )
}
