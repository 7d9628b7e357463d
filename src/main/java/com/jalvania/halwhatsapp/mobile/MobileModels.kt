/*
 * What the app's backend tells the device at start: its plan, its free trial, the plan catalogue,
 * the tutorials, its licence and the latest app version; and what a trial check grants.
 */
package com.jalvania.halwhatsapp.mobile

import com.jalvania.halwhatsapp.license.LicenseSummary

data class MobilePlanInfo(
    val key: String,
    val name: String,
    val price: String?,
    val oldPrice: String?,
    val currency: String?,
    val badge: String?,
    val features: List<String>,
    val isVisible: Boolean,
    val isPaid: Boolean,
    val isUnlimited: Boolean,
    val checkoutUrl: String? = null,
)

data class MobileTrialInfo(
    val available: Boolean,
    val used: Int,
    val limit: Int,
    val remaining: Int,
    val exhausted: Boolean,
) {
    companion object {
        /** Before the backend answers, or when it cannot be reached. */
        val NotAvailable = MobileTrialInfo(available = false, used = 0, limit = 0, remaining = 0, exhausted = false)
    }
}

data class MobileTutorial(
    val title: String,
    val description: String?,
    val category: String?,
    val videoUrl: String? = null,
)

data class MobileAppVersion(val code: Int, val name: String, val updateUrl: String?)

data class MobileBootstrap(
    val plan: MobilePlanInfo,
    val trial: MobileTrialInfo,
    val plans: List<MobilePlanInfo>,
    val tutorials: List<MobileTutorial> = emptyList(),
    val license: LicenseSummary? = null,
    val latestVersion: MobileAppVersion? = null,
)

data class TrialAuthorization(val grantedNumbers: Set<String>, val trial: MobileTrialInfo)
