/*
 * Defines three reusable Compose content blocks for an update check: a confirmation section with a
 * success pill, a centred spinner with a status line, and an icon-plus-label body for a button.
 * Each is a stored lambda, not a function, so callers pass or invoke the same instance. The blocks
 * share no state and need no call order. Colours come from theme tokens, and the Arabic text is
 * fixed in place.
 */
package com.jalvania.halwhatsapp.ui.screens

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.size
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.outlined.CheckCircle
import androidx.compose.material.icons.outlined.Refresh
import androidx.compose.material3.CircularProgressIndicator
import androidx.compose.material3.Icon
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.foundation.layout.RowScope
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp

import com.jalvania.halwhatsapp.ui.components.PlatformSectionTitle
import com.jalvania.halwhatsapp.ui.components.StatusPill
import com.jalvania.halwhatsapp.ui.theme.HeroBotNavy
import com.jalvania.halwhatsapp.ui.theme.HeroBotTealDark
import com.jalvania.halwhatsapp.ui.theme.HeroBotTealPale
import com.jalvania.halwhatsapp.ui.theme.Success
import com.jalvania.halwhatsapp.ui.theme.SuccessPale

/**
 * Keeping the lambdas as vals on an object means each one is created once and shared by every
 * caller, so recomposition always gets the same lambda instance.
 */
object UpdatesScreenContent {

    // قسم الحالة عند عدم وجود تحديث (أيقونة CheckCircle + StatusPill "محدّث ✓").
    val upToDateSection: @Composable () -> Unit = {
        PlatformSectionTitle(
            icon = Icons.Outlined.CheckCircle,
            title = "أنت تستخدم أحدث إصدار",
            subtitle = "لا يوجد تحديث جديد متاح حالياً",
        )
        Spacer(Modifier.height(14.dp))
        StatusPill(
            text = "محدّث ✓",
            background = SuccessPale,
            foreground = Success,
        )
    }

    // شاشة الـ loading الأولي (CircularProgressIndicator + نص "جاري التحقق...").
    val checkingIndicator: @Composable () -> Unit = {
        Column(
            modifier = Modifier.fillMaxWidth(),
            verticalArrangement = Arrangement.Top,
            horizontalAlignment = Alignment.CenterHorizontally,
        ) {
            // With no progress value given, the indicator is indeterminate and spins until
            // removed; the pale track colour draws the full ring behind the 3 dp teal stroke at 30
            // dp size.
            CircularProgressIndicator(
                modifier = Modifier.size(30.dp),
                color = HeroBotTealDark,
                strokeWidth = 3.dp,
                trackColor = HeroBotTealPale,
            )
            // This 14 dp gap matches the spacing in upToDateSection, so the checking and
            // up-to-date states keep the same vertical rhythm.
            Spacer(Modifier.height(14.dp))
            // The Column's CenterHorizontally alignment centres this text, not a textAlign
            // setting.
            Text(
                text = "جاري التحقق من وجود تحديث...",
                color = HeroBotNavy,
                fontWeight = FontWeight.Bold,
            )
        }
    }

    // محتوى زر "التحقق مرة أخرى" (أيقونة Refresh + نص "التحقق مرة أخرى").
    // @Composable RowScope.() لأنها تُمرَّر كمحتوى لـ OutlinedButton.
    val checkAgainButtonContent: @Composable RowScope.() -> Unit = {
        Icon(
            imageVector = Icons.Outlined.Refresh,
            contentDescription = null,
            tint = HeroBotTealDark,
        )
        Spacer(Modifier.size(8.dp))
        Text(
            text = "التحقق مرة أخرى",
            color = HeroBotNavy,
            fontWeight = FontWeight.Bold,
        )
    }
}
