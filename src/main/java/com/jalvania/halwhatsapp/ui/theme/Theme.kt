/*
 * HeroBotTheme: a light Material 3 theme from the HeroBot palette, with every text style set in
 * the app's Arabic font family.
 */
package com.jalvania.halwhatsapp.ui.theme

import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Typography
import androidx.compose.material3.lightColorScheme
import androidx.compose.runtime.Composable
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.text.TextStyle
import androidx.compose.ui.text.font.Font
import androidx.compose.ui.text.font.FontFamily
import androidx.compose.ui.text.font.FontWeight
import com.jalvania.halwhatsapp.R

/**
 * Four weights are registered. Compose's font matching resolves a style asking for any other
 * weight to the closest of these.
 */
private val PingArabic = FontFamily(
    Font(R.font.ping_ar_lt_light, FontWeight.Light),
    Font(R.font.ping_ar_lt_regular, FontWeight.Normal),
    Font(R.font.ping_ar_lt_medium, FontWeight.Medium),
    Font(R.font.ping_ar_lt_bold, FontWeight.Bold),
)

/**
 * Only these roles are set. Every other color role keeps lightColorScheme's default.
 */
private val HeroBotColors = lightColorScheme(
    primary = HeroBotTealDark,
    onPrimary = Color.White,
    primaryContainer = HeroBotTealPale,
    onPrimaryContainer = HeroBotNavy,
    secondary = HeroBotPrimary,
    onSecondary = Color.White,
    background = HeroBotBackground,
    onBackground = HeroBotNavy,
    surface = Color.White,
    onSurface = HeroBotNavy,
    onSurfaceVariant = HeroBotTextSecondary,
    outline = HeroBotBorder,
    error = ErrorSoft,
)

/** Material's default styles with only the font family replaced. */
private fun Typography.withFamily(family: FontFamily): Typography {
    // Each style is copied with only its fontFamily changed, so size, weight and spacing stay
    // Material's.
    fun TextStyle.f() = copy(fontFamily = family)
    // The arguments are positional, so they must follow Typography's parameter order: display,
    // headline, title, body, then label. Any other order would assign styles to the wrong slots.
    return copy(
        displayLarge.f(), displayMedium.f(), displaySmall.f(),
        headlineLarge.f(), headlineMedium.f(), headlineSmall.f(),
        titleLarge.f(), titleMedium.f(), titleSmall.f(),
        bodyLarge.f(), bodyMedium.f(), bodySmall.f(),
        labelLarge.f(), labelMedium.f(), labelSmall.f(),
    )
}

/**
 * Content placed inside receives HeroBotColors and the Arabic typography through MaterialTheme's
 * composition locals.
 */
@Composable
fun HeroBotTheme(content: @Composable () -> Unit) {
    MaterialTheme(
        colorScheme = HeroBotColors,
        typography = Typography().withFamily(PingArabic),
        content = content,
    )
}
