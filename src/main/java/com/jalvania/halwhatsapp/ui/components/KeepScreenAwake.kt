/*
 * Keeps the screen on while active, then restores the view's earlier setting.
 */
package com.jalvania.halwhatsapp.ui.components

import androidx.compose.runtime.Composable
import androidx.compose.runtime.DisposableEffect
import androidx.compose.ui.platform.LocalView

@Composable
fun KeepScreenAwake(active: Boolean) {
    val view = LocalView.current

    // Any change to view or active disposes first, which restores the earlier value before it is
    // read again.
    DisposableEffect(view, active) {
        val previous = view.keepScreenOn
        if (active) {
            view.keepScreenOn = true
        }

        onDispose {
            view.keepScreenOn = previous
        }
    }
}
