/*
 * Holds reusable composable content lambdas for the home screen's buttons and text slots. Each one
 * draws a fixed Text label, and some put an outlined icon and a spacer before it. The lambdas with
 * a RowScope receiver can only be called where a RowScope is in scope, such as a button's content
 * slot. The plain ones fit any composable slot. Because they are fields of one object, callers
 * pass the same lambda instance on every recomposition.
 */
package com.jalvania.halwhatsapp.ui.screens

import androidx.compose.foundation.layout.RowScope
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.size
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.outlined.ContentPaste
import androidx.compose.material.icons.outlined.DeleteOutline
import androidx.compose.material.icons.outlined.PlayCircle
import androidx.compose.material3.Icon
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp

import com.jalvania.halwhatsapp.ui.components.YouTubeMark
import com.jalvania.halwhatsapp.ui.theme.HeroBotTextSecondary
import com.jalvania.halwhatsapp.ui.theme.ErrorSoft

@Suppress("FunctionName")
internal object HomeScreenContent {
    /**
     * Bold weight marks this as the primary action. startNewOperationSecondaryText renders the
     * same string without bold, in the secondary color.
     */
    val startNewOperationButton: @Composable (RowScope.() -> Unit) = @Composable {
        Text(
            text = "\u0628\u062f\u0621 \u0639\u0645\u0644\u064a\u0629 \u062c\u062f\u064a\u062f\u0629",
            fontWeight = FontWeight.Bold
        )
    }

    val cancelButton: @Composable (RowScope.() -> Unit) = @Composable {
        Text(text = "\u0625\u0644\u063a\u0627\u0621")
    }

    val startNewOperationPrompt: @Composable (() -> Unit) = @Composable {
        Text(text = "\u0628\u062f\u0621 \u0639\u0645\u0644\u064a\u0629 \u062c\u062f\u064a\u062f\u0629\u061f")
    }

    val replaceOperationNotice: @Composable (() -> Unit) = @Composable {
        Text(text = "\u0633\u064a\u062a\u0645 \u0627\u0633\u062a\u0628\u062f\u0627\u0644 \u0639\u0645\u0644\u064a\u0629 \u0627\u0644\u0627\u0633\u062a\u062e\u0631\u0627\u062c \u0627\u0644\u062d\u0627\u0644\u064a\u0629 \u0648\u0646\u062a\u0627\u0626\u062c\u0647\u0627 \u0627\u0644\u0645\u062d\u0641\u0648\u0638\u0629.")
    }

    val startNewOperationSecondaryText: @Composable (RowScope.() -> Unit) = @Composable {
        Text(
            text = "\u0628\u062f\u0621 \u0639\u0645\u0644\u064a\u0629 \u062c\u062f\u064a\u062f\u0629",
            color = HeroBotTextSecondary
        )
    }

    /**
     * The icon's contentDescription is null because the Text beside it already supplies the label.
     * The icon and text are both white so they match, and the wider 10.dp spacer sets the
     * YouTubeMark apart from the label.
     */
    val watchExplanationButton: @Composable (RowScope.() -> Unit) = @Composable {
        Icon(imageVector = Icons.Outlined.PlayCircle, contentDescription = null, tint = Color.White)
        Spacer(Modifier.size(8.dp))
        Text(
            text = "\u0645\u0634\u0627\u0647\u062f\u0629 \u0627\u0644\u0634\u0631\u062d",
            color = Color.White,
            fontWeight = FontWeight.Bold
        )
        Spacer(Modifier.size(10.dp))
        YouTubeMark(Modifier, true)
    }

    val enterKeyText: @Composable (() -> Unit) = @Composable {
        Text(text = "\u0623\u062f\u062e\u0644 \u0627\u0644\u0645\u0641\u062a\u0627\u062d")
    }

    val pasteKeyButton: @Composable (RowScope.() -> Unit) = @Composable {
        Icon(imageVector = Icons.Outlined.ContentPaste, contentDescription = null)
        // The gap between icon and label is set in each lambda (8, 7 and 6 dp across these
        // buttons), so changing one button's spacing does not affect the others.
        Spacer(Modifier.size(7.dp))
        Text(
            text = "\u0644\u0635\u0642 \u0627\u0644\u0645\u0641\u062a\u0627\u062d",
            fontWeight = FontWeight.Medium
        )
    }

    val clearButton: @Composable (RowScope.() -> Unit) = @Composable {
        // ErrorSoft tints both the icon and the label so the whole clear action shares one color.
        Icon(imageVector = Icons.Outlined.DeleteOutline, contentDescription = null, tint = ErrorSoft)
        Spacer(Modifier.size(6.dp))
        Text(text = "\u0645\u0633\u062d", color = ErrorSoft, fontWeight = FontWeight.Medium)
    }
}
