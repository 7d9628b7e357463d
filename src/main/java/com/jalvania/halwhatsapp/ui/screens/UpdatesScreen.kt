/*
 * The update check: a spinner while the backend is asked, "up to date" when the latest version code
 * is not above this build's, otherwise the new version's name and a button that opens its update
 * page. A failed check says why; check again asks once more. Its pieces come from
 * UpdatesScreenContent.
 */
package com.jalvania.halwhatsapp.ui.screens

import androidx.compose.foundation.BorderStroke
import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.outlined.CloudOff
import androidx.compose.material.icons.outlined.SystemUpdate
import androidx.compose.material.icons.rounded.ArrowBack
import androidx.compose.material3.OutlinedButton
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp
import com.jalvania.halwhatsapp.mobile.MobileAppVersion
import com.jalvania.halwhatsapp.ui.components.HeroBotTopHeader
import com.jalvania.halwhatsapp.ui.components.PlatformPageTitle
import com.jalvania.halwhatsapp.ui.components.PlatformSectionTitle
import com.jalvania.halwhatsapp.ui.components.PrimaryPlatformButton
import com.jalvania.halwhatsapp.ui.components.SoftDashboardCard
import com.jalvania.halwhatsapp.ui.theme.HeroBotBackground
import com.jalvania.halwhatsapp.ui.theme.HeroBotBorder

/** This build's version code, as NotificationApi reports it. */
const val APP_VERSION_CODE = 1

/**
 * The caller runs the check and reports it through checking, latestVersion and failureMessage.
 * This screen only picks which state to show and forwards taps.
 */
@Composable
fun UpdatesScreen(
    checking: Boolean,
    latestVersion: MobileAppVersion?,
    failureMessage: String?,
    onCheckAgain: () -> Unit,
    onOpenUpdate: (MobileAppVersion) -> Unit,
    onBack: () -> Unit,
) {
    Column(Modifier.fillMaxSize().background(HeroBotBackground)) {
        HeroBotTopHeader(Icons.Rounded.ArrowBack, "العودة", onBack)
        PlatformPageTitle("التحديثات", "الإصدار الحالي 1.0.0")
        Column(Modifier.padding(horizontal = 18.dp, vertical = 4.dp), verticalArrangement = Arrangement.spacedBy(14.dp)) {
            SoftDashboardCard {
                // The branches are tested in order, so checking hides any earlier failure or
                // version while a new check runs. A failureMessage wins over any latestVersion
                // that is still set.
                when {
                    checking -> UpdatesScreenContent.checkingIndicator()
                    failureMessage != null -> PlatformSectionTitle(Icons.Outlined.CloudOff, "تعذر التحقق من التحديثات", failureMessage)
                    // A missing version and an equal version code both count as up to date. With
                    // APP_VERSION_CODE 1, a latest code of 1 shows this section, while a code of 2
                    // falls through to the update branch.
                    latestVersion == null || latestVersion.code <= APP_VERSION_CODE -> UpdatesScreenContent.upToDateSection()
                    else -> {
                        // latestVersion is non-null here because the branch above already took the
                        // null case.
                        PlatformSectionTitle(Icons.Outlined.SystemUpdate, "يتوفر إصدار جديد", "الإصدار ${latestVersion.name}")
                        Spacer(Modifier.height(16.dp))
                        // The exact MobileAppVersion that was shown is handed to onOpenUpdate.
                        PrimaryPlatformButton("تحديث التطبيق", Icons.Outlined.SystemUpdate, { onOpenUpdate(latestVersion) })
                    }
                }
            }
            // While checking is true the button is disabled, so onCheckAgain cannot fire during a
            // check that is already running.
            OutlinedButton(
                onClick = onCheckAgain,
                enabled = !checking,
                modifier = Modifier.fillMaxWidth().height(53.dp),
                shape = RoundedCornerShape(14.dp),
                border = BorderStroke(1.dp, HeroBotBorder),
                content = UpdatesScreenContent.checkAgainButtonContent,
            )
        }
    }
}

/** Where the backend's answer is needed and did not come: why, and a way to ask again. */
@Composable
fun BackendUnavailableScreen(title: String, loading: Boolean, message: String?, onRetry: () -> Unit, onBack: () -> Unit) {
    // While loading, only the spinner is shown and the retry button is absent, so onRetry can only
    // be tapped once loading is false.
    Column(Modifier.fillMaxSize().background(HeroBotBackground)) {
        HeroBotTopHeader(Icons.Rounded.ArrowBack, "العودة", onBack)
        PlatformPageTitle(title, "تعذر الاتصال بخادم حل واتساب")
        Column(Modifier.padding(horizontal = 18.dp, vertical = 4.dp)) {
            SoftDashboardCard {
                if (loading) {
                    PremiumLoadingState("جاري الاتصال بالخادم...", "يرجى الانتظار")
                } else {
                    // message may be null, and it is passed unchanged as the subtitle.
                    PlatformSectionTitle(Icons.Outlined.CloudOff, "الخادم غير متاح حالياً", message)
                    Spacer(Modifier.height(16.dp))
                    PrimaryPlatformButton("إعادة المحاولة", Icons.Outlined.SystemUpdate, onRetry)
                }
            }
        }
    }
}
