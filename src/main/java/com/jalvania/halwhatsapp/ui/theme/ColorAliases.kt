/*
 * Some screens import the palette under lower-case names: these are the same values under that
 * name (kept in their own file so the JVM getters of the two names do not clash), plus two shades
 * that only those screens use.
 */
package com.jalvania.halwhatsapp.ui.theme

import androidx.compose.ui.graphics.Color

val heroBotNavy = HeroBotNavy
val heroBotBackground = HeroBotBackground
val heroBotBorder = HeroBotBorder
val heroBotPrimaryDark = HeroBotPrimaryDark
val heroBotPrimarySoft = HeroBotPrimarySoft
val heroBotTealDark = HeroBotTealDark
val heroBotTealPale = HeroBotTealPale
val heroBotTextSecondary = HeroBotTextSecondary
val success = Success
val successPale = SuccessPale
val errorSoft = ErrorSoft

val heroBotPrimaryMist = Color(0xFFF0FBF9)
val errorPale = Color(0xFFFDECEC)
