/*
 * Draws the app's icon and its horizontal wordmark from drawable resources, with Arabic content
 * descriptions for accessibility. HeroBotLogo either shows the bare icon or wraps it in a white,
 * shadowed rounded tile. HeroBotBrandLogo shows the wordmark in a fixed box.
 */
package com.jalvania.halwhatsapp.ui.components

import androidx.compose.foundation.Image
import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.shadow
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.layout.ContentScale
import androidx.compose.ui.res.painterResource
import androidx.compose.ui.unit.Dp
import androidx.compose.ui.unit.dp

import com.jalvania.halwhatsapp.R

@Composable
internal fun HeroBotLogo(
    modifier: Modifier = Modifier,
    size: Dp = 72.dp,
    framed: Boolean = true,
) {
    // Without the frame, the caller's modifier goes straight onto the image, and the early return
    // skips the tile entirely.
    if (!framed) {
        Image(
            painter = painterResource(id = R.drawable.halwhatsapp_icon),
            contentDescription = "شعار حل واتساب",
            modifier = modifier.size(size),
            contentScale = ContentScale.Fit,
        )
        return
    }

    // The corner radius scales with the size, so a 72dp tile gets a radius of about 20.16dp.
    val shape = RoundedCornerShape(size * 0.28f)
    // The shadow and the white background share the shape. The 8% padding (5.76dp at 72dp) then
    // insets the icon from the tile edge.
    Box(
        modifier = modifier
            .size(size)
            .shadow(5.dp, shape)
            .background(Color.White, shape)
            .padding(size * 0.08f),
        contentAlignment = Alignment.Center,
    ) {
        // The padded box constrains this size, so at 72dp the icon fits in about 60.48dp. Fit
        // keeps its aspect ratio.
        Image(
            painter = painterResource(id = R.drawable.halwhatsapp_icon),
            contentDescription = "شعار حل واتساب",
            modifier = Modifier.size(size),
            contentScale = ContentScale.Fit,
        )
    }
}

@Composable
internal fun HeroBotBrandLogo(
    modifier: Modifier = Modifier,
    width: Dp = 122.dp,
    height: Dp = 34.dp,
) {
    // The caller's modifier comes before the fixed width and height. Fit scales the wordmark,
    // without cropping, to fit that box.
    Image(
        painter = painterResource(id = R.drawable.halwhatsapp_logo_horizontal),
        contentDescription = "حل واتساب",
        modifier = modifier
            .width(width)
            .height(height),
        contentScale = ContentScale.Fit,
    )
}
