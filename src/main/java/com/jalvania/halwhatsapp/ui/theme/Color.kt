/*
 * The HeroBot palette: navy text on white and pale teal surfaces, teal actions, and red only for
 * errors and video marks.
 */
package com.jalvania.halwhatsapp.ui.theme

import androidx.compose.ui.graphics.Color

val HeroBotNavy = Color(0xFF122B4A)
val HeroBotPrimary = Color(0xFF14B8A6)
val HeroBotPrimaryDark = Color(0xFF0E7C70)
val HeroBotPrimarySoft = Color(0xFFD5F5F0)
val HeroBotPrimaryMist = Color(0xFFF0FBF9)
val HeroBotTealDark = Color(0xFF0F766E)
val HeroBotTealPale = Color(0xFFE6F7F5)
val HeroBotTextSecondary = Color(0xFF5B6B7F)
val HeroBotBorder = Color(0xFFDDE7EC)
val HeroBotBackground = Color(0xFFF4FAF9)
val HeroBotAccent = Color(0xFF0B6E99)
val HeroBotVideoRed = Color(0xFFE02424)
val HeroBotVideoRedSoft = Color(0xFFFDECEC)
val Success = Color(0xFF15803D)
val SuccessPale = Color(0xFFDCFCE7)
val ErrorSoft = Color(0xFFC62828)
val ErrorPale = Color(0xFFFDECEC)
