/*
 * Renders a full-screen, scrollable error page that shows a caller-supplied message under fixed
 * Arabic headings. The only action is onBack, which both the top header and the card's primary
 * button invoke, so the caller decides what leaving or retrying means.
 */
package com.jalvania.halwhatsapp.ui.screens

import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.verticalScroll
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.outlined.ErrorOutline
import androidx.compose.material.icons.outlined.Refresh
import androidx.compose.material.icons.rounded.ArrowBack
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import com.jalvania.halwhatsapp.ui.components.HeroBotTopHeader
import com.jalvania.halwhatsapp.ui.components.PlatformIconBox
import com.jalvania.halwhatsapp.ui.components.PlatformPageTitle
import com.jalvania.halwhatsapp.ui.components.PrimaryPlatformButton
import com.jalvania.halwhatsapp.ui.components.SoftDashboardCard
import com.jalvania.halwhatsapp.ui.theme.ErrorPale
import com.jalvania.halwhatsapp.ui.theme.ErrorSoft
import com.jalvania.halwhatsapp.ui.theme.HeroBotBackground
import com.jalvania.halwhatsapp.ui.theme.HeroBotNavy
import com.jalvania.halwhatsapp.ui.theme.HeroBotTextSecondary

@Composable
fun ErrorScreen(message: String, onBack: () -> Unit) {
    // Background comes before verticalScroll, so it fills the viewport. rememberScrollState keeps
    // the scroll offset across recompositions, which lets the card be reached on short screens.
    Column(Modifier.fillMaxSize().background(HeroBotBackground).verticalScroll(rememberScrollState())) {
        HeroBotTopHeader(Icons.Rounded.ArrowBack, "العودة", onBack)
        PlatformPageTitle("تعذر إكمال العملية", "تحقق من البيانات وحاول مرة أخرى")
        // spacedBy also inserts 14dp between the card and the trailing spacer, so the card ends up
        // with 14 + 24 = 38dp of room below it.
        Column(Modifier.padding(horizontal = 18.dp, vertical = 4.dp), verticalArrangement = Arrangement.spacedBy(14.dp)) {
            SoftDashboardCard {
                Column(Modifier.fillMaxWidth(), horizontalAlignment = Alignment.CenterHorizontally) {
                    PlatformIconBox(Icons.Outlined.ErrorOutline, size = 68.dp, background = ErrorSoft, iconTint = ErrorPale)
                    Spacer(Modifier.height(17.dp))
                    Text("لم نتمكن من إكمال العملية", color = HeroBotNavy, fontWeight = FontWeight.Bold, style = MaterialTheme.typography.headlineSmall)
                    Spacer(Modifier.height(8.dp))
                    // The message is shown verbatim. An empty string still keeps both surrounding
                    // spacers, leaving an 8dp plus 20dp gap around a blank line.
                    Text(message, color = HeroBotTextSecondary, style = MaterialTheme.typography.bodyMedium)
                    Spacer(Modifier.height(20.dp))
                    // There is no separate retry callback: this button passes the same onBack as
                    // the header, so pressing it behaves exactly like the back arrow.
                    PrimaryPlatformButton("المحاولة مجدداً", Icons.Outlined.Refresh, onBack)
                }
            }
            // Keeps bottom room after scrolling to the end.
            Spacer(Modifier.height(24.dp))
        }
    }
}
