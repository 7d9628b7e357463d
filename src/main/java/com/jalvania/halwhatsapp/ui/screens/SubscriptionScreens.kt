/*
 * Renders the plan-choice and subscription screens with Jetpack Compose, taking all data as
 * parameters and sending every action back through callbacks, so no state is kept here beyond
 * scroll position. SubscriptionScreen reads the current plan, trial counters and plan list from
 * MobileBootstrap, plus an optional LicenseSummary for the expiry date. It draws one
 * CurrentPlanCard and then one PricingCard per purchasable plan. The private helpers at the bottom
 * turn feature keys into labels, format prices and format expiry instants. Unknown feature keys
 * are dropped, and dates that cannot be parsed fall back to the raw text.
 */
package com.jalvania.halwhatsapp.ui.screens

import androidx.compose.foundation.BorderStroke
import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.navigationBarsPadding
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.foundation.verticalScroll
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.outlined.CheckCircle
import androidx.compose.material.icons.outlined.ManageAccounts
import androidx.compose.material.icons.outlined.WorkspacePremium
import androidx.compose.material.icons.rounded.ArrowBack
import androidx.compose.material3.Icon
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.OutlinedButton
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.text.style.TextDecoration
import androidx.compose.ui.unit.dp
import com.jalvania.halwhatsapp.license.LicenseSummary
import com.jalvania.halwhatsapp.mobile.MobileBootstrap
import com.jalvania.halwhatsapp.mobile.MobilePlanInfo
import com.jalvania.halwhatsapp.ui.components.HeroBotTopHeader
import com.jalvania.halwhatsapp.ui.components.PlatformIconBox
import com.jalvania.halwhatsapp.ui.components.PlatformPageHeader
import com.jalvania.halwhatsapp.ui.components.PlatformPageTitle
import com.jalvania.halwhatsapp.ui.components.PrimaryPlatformButton
import com.jalvania.halwhatsapp.ui.components.SoftDashboardCard
import com.jalvania.halwhatsapp.ui.components.StatusPill
import com.jalvania.halwhatsapp.ui.theme.HeroBotBackground
import com.jalvania.halwhatsapp.ui.theme.HeroBotBorder
import com.jalvania.halwhatsapp.ui.theme.HeroBotNavy
import com.jalvania.halwhatsapp.ui.theme.HeroBotPrimaryDark
import com.jalvania.halwhatsapp.ui.theme.HeroBotPrimarySoft
import com.jalvania.halwhatsapp.ui.theme.HeroBotTextSecondary
import com.jalvania.halwhatsapp.ui.theme.Success
import com.jalvania.halwhatsapp.ui.theme.SuccessPale
import java.time.Instant
import java.time.ZoneId
import java.time.format.DateTimeFormatter

/**
 * Stateless entry screen offering two paths: continue on the free plan or enter an activation
 * code. message and errorCode are optional, and only message is shown.
 */
@Composable
fun PlanChoiceScreen(
    versionName: String,
    message: String? = null,
    errorCode: String? = null,
    onStartFree: () -> Unit,
    onActivateSubscription: () -> Unit,
) {
    // navigationBarsPadding comes after verticalScroll, so it pads the scrolled content rather
    // than the viewport, letting the version line scroll clear of the system navigation bar.
    Column(
        Modifier
            .fillMaxSize()
            .background(HeroBotBackground)
            .verticalScroll(rememberScrollState())
            .navigationBarsPadding(),
    ) {
        PlatformPageHeader("حل واتساب", "استخراج أرقام واتساب وحفظها تلقائياً")
        Column(
            Modifier.padding(horizontal = 18.dp),
            verticalArrangement = Arrangement.spacedBy(14.dp),
        ) {
            Text(
                "متابعة الاستخدام",
                color = HeroBotNavy,
                fontWeight = FontWeight.Bold,
                style = MaterialTheme.typography.headlineSmall,
            )
            // isNullOrBlank skips null, empty and whitespace-only messages, so an empty card never
            // appears.
            if (!message.isNullOrBlank()) {
                SoftDashboardCard {
                    Text(message, color = HeroBotNavy, fontWeight = FontWeight.Bold)
                }
            }
            SoftDashboardCard {
                Text(
                    "يمكنك متابعة استخدام حل واتساب بالخطة المجانية أو إدخال كود تفعيل لديك.",
                    color = HeroBotTextSecondary,
                    style = MaterialTheme.typography.bodyMedium,
                )
                Spacer(Modifier.height(18.dp))
                // onStartFree is called directly on tap, with no confirmation step on this screen.
                PrimaryPlatformButton("المتابعة بالخطة المجانية", Icons.Rounded.ArrowBack, onStartFree)
                Spacer(Modifier.height(10.dp))
                OutlinedButton(
                    onClick = onActivateSubscription,
                    modifier = Modifier.fillMaxWidth().height(53.dp),
                    shape = RoundedCornerShape(14.dp),
                    border = BorderStroke(1.dp, HeroBotBorder),
                ) { Text("إدخال كود تفعيل", fontWeight = FontWeight.Bold) }
            }
            Text(
                "الإصدار $versionName",
                color = HeroBotTextSecondary,
                style = MaterialTheme.typography.bodySmall,
                textAlign = TextAlign.Center,
                modifier = Modifier.fillMaxWidth().padding(vertical = 18.dp),
            )
        }
    }
}

@Composable
fun SubscriptionScreen(
    bootstrap: MobileBootstrap,
    summary: LicenseSummary?,
    onSelectPlan: (MobilePlanInfo) -> Unit,
    onActivate: () -> Unit,
    onBack: () -> Unit,
) {
    val plan = bootstrap.plan
    // The top header sits outside the scrolling column, so the back action stays fixed while the
    // plan list scrolls beneath it.
    Column(Modifier.fillMaxSize().background(HeroBotBackground)) {
        HeroBotTopHeader(Icons.Rounded.ArrowBack, "العودة", onBack)
        Column(Modifier.fillMaxSize().verticalScroll(rememberScrollState()).navigationBarsPadding()) {
            PlatformPageTitle("اختر خطتك", "اختر الخطة المناسبة لك واستفد من جميع أدوات حل واتساب")
            Column(Modifier.padding(horizontal = 18.dp, vertical = 4.dp), verticalArrangement = Arrangement.spacedBy(14.dp)) {
                CurrentPlanCard(bootstrap, summary)
                // Only the heading depends on plan.isPaid; the pricing cards below are still
                // listed for users who already pay.
                if (!plan.isPaid) Text(
                    "الخطط المتاحة",
                    color = HeroBotNavy,
                    fontWeight = FontWeight.Bold,
                    style = MaterialTheme.typography.titleLarge,
                    modifier = Modifier.padding(top = 4.dp),
                )

                // Hidden plans and the plan whose key equals "free" (any case) are skipped. A plan
                // is featured when its key contains "annual" anywhere, so "annual" and
                // "ANNUAL_PLUS" are featured but "lifetime" is not. Each card's buy lambda
                // captures its own item.
                bootstrap.plans.filter { it.isVisible && !it.key.equals("free", true) }.forEach { item ->
                    val featured = item.key.contains("annual", true)
                    PricingCard(item, featured, { onSelectPlan(item) }, onActivate)
                }
                Spacer(Modifier.height(24.dp))
            }
        }
    }
}

@Composable
private fun CurrentPlanCard(bootstrap: MobileBootstrap, summary: LicenseSummary?) {
    val plan = bootstrap.plan
    SoftDashboardCard {
        Row(Modifier.fillMaxWidth(), horizontalArrangement = Arrangement.spacedBy(12.dp), verticalAlignment = Alignment.CenterVertically) {
            // The premium icon follows isPaid only, while the subtitle below also treats
            // isUnlimited as unlimited use.
            PlatformIconBox(if (plan.isPaid) Icons.Outlined.WorkspacePremium else Icons.Outlined.ManageAccounts)
            Column(Modifier.weight(1f)) {
                Text(plan.name, color = HeroBotNavy, fontWeight = FontWeight.Bold, style = MaterialTheme.typography.titleLarge)
                Text(
                    if (plan.isPaid || plan.isUnlimited) "استخدام غير محدود" else "المزايا المتاحة ضمن خطتك",
                    color = HeroBotTextSecondary,
                    style = MaterialTheme.typography.bodySmall,
                )
            }
            StatusPill("خطتك الحالية", background = SuccessPale, foreground = Success)
        }
        Spacer(Modifier.height(18.dp))
        // Trial counters are shown only for plans that are neither paid nor unlimited. With
        // trial.available true, used 3 and limit 10, the row reads "3 من 10" and a remaining row
        // follows. When trial.available is false, fixed text replaces the counts and the remaining
        // row is omitted.
        if (!plan.isPaid && !plan.isUnlimited) {
            val trial = bootstrap.trial
            SubscriptionMetric(
                "الرصيد المجاني",
                if (trial.available) "${trial.used} من ${trial.limit}" else "يتم تحديثه عند الاتصال",
            )
            if (trial.available) SubscriptionMetric("المتبقي", "${trial.remaining} جهة اتصال")
        } else {
            SubscriptionMetric("حد الاستخدام", "غير محدود")
            // The expiry row appears only when both summary and its expiresAt are non-null.
            summary?.expiresAt?.let { SubscriptionMetric("تاريخ الانتهاء", formatExpiry(it)) }
        }
        // Unknown keys map to null and are dropped. distinct merges "groups" and "communities",
        // which share one label, so a plan listing both shows a single row.
        val enabled = plan.features.mapNotNull(::featureLabel).distinct()
        if (enabled.isNotEmpty()) {
            Spacer(Modifier.height(12.dp))
            enabled.forEach { PlanFeature(it) }
        }
    }
}

@Composable
private fun PricingCard(item: MobilePlanInfo, isFeatured: Boolean, onBuy: () -> Unit, onActivate: () -> Unit) {
    // selected mirrors isFeatured, so the annual-style plans get the highlighted card style.
    SoftDashboardCard(selected = isFeatured) {
        Row(Modifier.fillMaxWidth(), horizontalArrangement = Arrangement.spacedBy(10.dp), verticalAlignment = Alignment.CenterVertically) {
            Column(Modifier.weight(1f)) {
                Text(item.name, color = HeroBotNavy, fontWeight = FontWeight.Bold, style = MaterialTheme.typography.titleLarge)
                Text(
                    when {
                        item.key.equals("lifetime", true) -> "دفعة واحدة"
                        item.key.equals("annual", true) -> "لمدة سنة كاملة"
                        else -> ""
                    },
                    color = HeroBotTextSecondary,
                    style = MaterialTheme.typography.bodySmall,
                )
                if (isFeatured) {
                    Spacer(Modifier.height(5.dp))
                    StatusPill("الأفضل قيمة", background = SuccessPale, foreground = Success)
                }
                // The server-supplied badge is shown in addition to the featured pill, so a
                // featured plan with a badge shows two pills.
                if (!item.badge.isNullOrBlank()) {
                    Spacer(Modifier.height(5.dp))
                    StatusPill(item.badge, background = HeroBotPrimarySoft, foreground = HeroBotPrimaryDark)
                }
            }
            Column(horizontalAlignment = Alignment.End) {
                // The old price is struck through and shown only when it is non-blank, and it
                // shares the plan's currency.
                if (!item.oldPrice.isNullOrBlank()) {
                    Text(
                        money(item.oldPrice, item.currency),
                        color = HeroBotTextSecondary,
                        textDecoration = TextDecoration.LineThrough,
                        style = MaterialTheme.typography.bodyMedium,
                    )
                }
                // A null or blank price is rendered as a dash by money, so the card never shows an
                // empty price slot.
                Text(money(item.price, item.currency), color = HeroBotPrimaryDark, fontWeight = FontWeight.Bold, style = MaterialTheme.typography.headlineSmall)
            }
        }
        Spacer(Modifier.height(16.dp))
        val features = item.features.mapNotNull(::featureLabel).distinct()
        features.forEach { PlanFeature(it) }
        // The fallback note appears only when no feature key was recognised. The unlimited row is
        // added after this check, so an unlimited plan with no known features shows both the note
        // and that row.
        if (features.isEmpty()) Text(
            "تُعرض تفاصيل المزايا وفق إعدادات الخطة الحالية.",
            color = HeroBotTextSecondary,
            style = MaterialTheme.typography.bodyMedium,
        )
        if (item.isUnlimited) PlanFeature("استخدام غير محدود")
        Spacer(Modifier.height(18.dp))
        // onBuy is the per-plan lambda, whereas onActivate is the same callback for every card and
        // carries no plan.
        PrimaryPlatformButton("شراء الخطة", Icons.Outlined.WorkspacePremium, onBuy)
        Spacer(Modifier.height(10.dp))
        OutlinedButton(
            onClick = onActivate,
            modifier = Modifier.fillMaxWidth().height(50.dp),
            shape = RoundedCornerShape(14.dp),
            border = BorderStroke(1.dp, HeroBotBorder),
        ) { Text("إدخال كود تفعيل", fontWeight = FontWeight.Bold) }
    }
}

@Composable
private fun PlanFeature(label: String) {
    Row(
        Modifier.fillMaxWidth().padding(vertical = 4.dp),
        horizontalArrangement = Arrangement.spacedBy(9.dp),
        verticalAlignment = Alignment.CenterVertically,
    ) {
        Icon(Icons.Outlined.CheckCircle, null, Modifier.size(19.dp), tint = Success)
        Text(label, color = HeroBotNavy, style = MaterialTheme.typography.bodyMedium)
    }
}

/**
 * Label and value each take half of the row's width, less the 10dp spacer. Top alignment keeps the
 * two texts level when one of them wraps onto more lines.
 */
@Composable
private fun SubscriptionMetric(label: String, value: String) {
    Row(
        Modifier.fillMaxWidth().padding(vertical = 7.dp),
        horizontalArrangement = Arrangement.SpaceBetween,
        verticalAlignment = Alignment.Top,
    ) {
        Text(label, color = HeroBotTextSecondary, modifier = Modifier.weight(1f))
        Spacer(Modifier.size(10.dp))
        Text(value, color = HeroBotNavy, fontWeight = FontWeight.Bold, textAlign = TextAlign.End, modifier = Modifier.weight(1f))
    }
}

/**
 * Matching is exact and case-sensitive; any other key returns null, which callers drop with
 * mapNotNull.
 */
private fun featureLabel(key: String): String? = when (key) {
    "google_contacts" -> "الحفظ التلقائي لجهات اتصال جوجل"
    "labels" -> "التصنيفات"
    "export_csv" -> "تصدير CSV"
    "export_excel" -> "تصدير Excel"
    "export_vcf" -> "تصدير VCF"
    "extraction_all" -> "الاستخراج الشامل"
    "individual_chats" -> "استخراج المحادثات"
    "groups", "communities" -> "المجموعات والمجتمعات"
    "advanced_naming" -> "التسمية المتقدمة"
    "country_filter" -> "فلترة الدول"
    "tutorials" -> "مكتبة الشروحات"
    else -> null
}

/**
 * A USD currency, in any case, is written as a leading dollar sign, so ("9.99", "usd") gives
 * "$9.99". Other currencies follow the number, so ("50", "EUR") gives "50 EUR". A null currency
 * leaves trailing space that trim removes, so (null, null) gives just the dash.
 */
private fun money(price: String?, currency: String?): String {
    val number = price?.takeIf { it.isNotBlank() } ?: "—"
    return when {
        currency.equals("USD", true) -> "$$number"
        else -> "$number ${currency.orEmpty()}".trim()
    }
}

/**
 * Instant.parse accepts only an ISO-8601 instant in UTC form, and the result is shown in the
 * device's time zone, so the displayed day can differ from the UTC day. Any parse failure returns
 * the input string unchanged.
 */
private fun formatExpiry(value: String): String = runCatching {
    DateTimeFormatter.ofPattern("yyyy/MM/dd").withZone(ZoneId.systemDefault()).format(Instant.parse(value))
}.getOrElse { value }
