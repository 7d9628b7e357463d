/*
 * A small video mark: a red rounded tile with a white play triangle. onRed gives the white tile
 * with a red triangle, for use on the red watch buttons.
 */
package com.jalvania.halwhatsapp.ui.components

import androidx.compose.foundation.Canvas
import androidx.compose.foundation.layout.size
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.geometry.CornerRadius
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.Path
import androidx.compose.ui.unit.dp
import com.jalvania.halwhatsapp.ui.theme.HeroBotVideoRed

@Composable
fun YouTubeMark(modifier: Modifier = Modifier, onRed: Boolean = false) {
    val tile = if (onRed) Color.White else HeroBotVideoRed
    val play = if (onRed) HeroBotVideoRed else Color.White
    Canvas(modifier.size(width = 24.dp, height = 17.dp)) {
        drawRoundRect(tile, cornerRadius = CornerRadius(size.height * 0.28f))
        val path = Path().apply {
            moveTo(size.width * 0.40f, size.height * 0.28f)
            lineTo(size.width * 0.66f, size.height * 0.50f)
            lineTo(size.width * 0.40f, size.height * 0.72f)
            close()
        }
        drawPath(path, play)
    }
}
