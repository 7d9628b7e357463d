/*
 * Renders a fixed, scrollable page about splitting large VCF contact files. It hands the screen's
 * only two actions back to the caller through callbacks. ContactSplitterScreen places a back
 * header above a scrolling column of cards. The SplitLimitCard and UsageStep helpers give
 * the repeated size cards and the numbered steps a shared layout. The screen keeps no state except
 * its scroll position, so what it shows depends only on the two lambdas and the theme colors it
 * reads.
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
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.foundation.verticalScroll
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.outlined.CloudUpload
import androidx.compose.material.icons.outlined.OpenInNew
import androidx.compose.material.icons.outlined.PeopleAlt
import androidx.compose.material.icons.rounded.ArrowBack
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Surface
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.vector.ImageVector
import androidx.compose.ui.text.SpanStyle
import androidx.compose.ui.text.buildAnnotatedString
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.text.withStyle
import androidx.compose.ui.unit.dp

import com.jalvania.halwhatsapp.ui.components.HeroBotTopHeader
import com.jalvania.halwhatsapp.ui.components.PlatformIconBox
import com.jalvania.halwhatsapp.ui.components.PlatformPageTitle
import com.jalvania.halwhatsapp.ui.components.PrimaryPlatformButton
import com.jalvania.halwhatsapp.ui.components.SoftDashboardCard
import com.jalvania.halwhatsapp.ui.theme.HeroBotBackground
import com.jalvania.halwhatsapp.ui.theme.HeroBotBorder
import com.jalvania.halwhatsapp.ui.theme.HeroBotNavy
import com.jalvania.halwhatsapp.ui.theme.HeroBotPrimaryDark
import com.jalvania.halwhatsapp.ui.theme.HeroBotPrimaryMist
import com.jalvania.halwhatsapp.ui.theme.HeroBotPrimarySoft
import com.jalvania.halwhatsapp.ui.theme.HeroBotTextSecondary

/**
 * onBack goes to the header's start button and onOpenWebsite to the primary button, and neither is
 * called anywhere else. Navigation and opening the external tool are therefore left entirely to
 * the caller.
 */
@Composable
fun ContactSplitterScreen(
    onOpenWebsite: () -> Unit,
    onBack: () -> Unit
) {
    // The outer column fills the screen with the theme background. The header is its first child
    // and sits outside the scrolling column, so it stays in place while the content scrolls.
    Column(Modifier.fillMaxSize().background(HeroBotBackground)) {
        HeroBotTopHeader(
            navigationIcon = Icons.Rounded.ArrowBack,
            navigationDescription = "العودة",
            onNavigationClick = onBack
        )
        // fillMaxSize here takes the height left below the header. rememberScrollState keeps the
        // scroll offset across recompositions. navigationBarsPadding comes after verticalScroll,
        // so it pads the scrolled content itself and lets the last items scroll clear of the
        // system navigation bar.
        Column(
            modifier = Modifier
                .fillMaxSize()
                .verticalScroll(rememberScrollState())
                .navigationBarsPadding()
        ) {
            PlatformPageTitle(
                "تقسيم جهات الاتصال",
                "قسّم ملفات جهات الاتصال الكبيرة إلى ملفات أصغر وأسهل في الاستيراد"
            )
            // The 18.dp horizontal padding sets the side margins of every card. spacedBy(14.dp)
            // puts equal gaps between the cards, so no spacers are needed between them.
            Column(
                modifier = Modifier.padding(horizontal = 18.dp, vertical = 4.dp),
                verticalArrangement = Arrangement.spacedBy(14.dp)
            ) {
                // This card uses SoftDashboardCard's default for highlighted, unlike the usage
                // card below, which passes highlighted = false explicitly.
                SoftDashboardCard(
                    content = {
                        Text(
                            "متى تستخدم هذه الأداة؟",
                            color = HeroBotNavy,
                            fontWeight = FontWeight.Bold,
                            style = MaterialTheme.typography.titleLarge
                        )
                        Spacer(Modifier.height(8.dp))
                        Text(
                            "عندما يحتوي ملف VCF على عدد كبير من جهات الاتصال، استخدم ً الأداة لتقسيمه إلى عدة ملفات. تظل جهات الاتصال كما هي، وينشئ البرنامج ملف أو أكثر تحتوي على العدد الذي تحدده.",
                            color = HeroBotTextSecondary,
                            style = MaterialTheme.typography.bodyMedium
                        )
                    }
                )
                // Each SplitLimitCard pairs a suggested contacts-per-file size with its use case
                // and an icon. The figures are display text only and are not passed to any
                // splitting logic here.
                SplitLimitCard(
                    "3,000 جهة اتصال",
                    "الخيار الأنسب للاستيراد اليدوي إلى جهات اتصال جوجل؛ عند وجود أكثر من 3,000 جهة اتصال قسّمها إلى عدة ملفات قبل الاستيراد.",
                    Icons.Outlined.CloudUpload
                )
                SplitLimitCard(
                    "25,000 جهة اتصال",
                    "مفيد لتنظيم الملفات الكبيرة وتوزيعها بحسب السعة القصوى لجهات الاتصال في كل حساب جوجل.",
                    Icons.Outlined.PeopleAlt
                )
                // Steps are built from UsageStep with the number given as a string, so their order
                // comes from the call order and is not computed.
                SoftDashboardCard(
                    highlighted = false,
                    content = {
                        Text(
                            "طريقة الاستخدام",
                            color = HeroBotNavy,
                            fontWeight = FontWeight.Bold,
                            style = MaterialTheme.typography.titleLarge
                        )
                        Spacer(Modifier.height(8.dp))
                        UsageStep("1", "اختر ملف VCF الكبير.")
                        UsageStep("2", "حدّد عدد جهات الاتصال في كل ملف مثل 3000 أو 25000.")
                        UsageStep("3", "راقب التقدم أثناء مرور الصفوف وبناء الملفات.")
                        UsageStep("4", "عند الانتهاء، اختر مجلد حفظ ، ثم افتح الأداة لاستيراد الدفعات إلى جهات اتصال جوجل.")
                    }
                )
                // The Surface draws the tinted rounded background and the 1.dp border around the
                // annotated note text.
                Surface(
                    modifier = Modifier.fillMaxWidth(),
                    shape = RoundedCornerShape(16.dp),
                    color = HeroBotPrimaryMist,
                    border = BorderStroke(1.dp, HeroBotPrimarySoft)
                ) {
                    Text(
                        buildAnnotatedString {
                            // Only the leading label gets the bold primary span. Text appended
                            // after the withStyle block falls back to the Text's own color,
                            // HeroBotTextSecondary.
                            withStyle(SpanStyle(color = HeroBotPrimaryDark, fontWeight = FontWeight.ExtraBold)) {
                                append("ملاحظة: ")
                            }
                            append("لا تقتصر الأداة على استيراد جهات اتصال جوجل. يمكنك استخدام الملفات بعد تقسيمها في برامج أخرى أو مستخدمين آخرين حسب نوع دعمهم لملفات VCF ومحدودية سعة المنصة؛ تأكد من مراجعة الدليل والمواصفات الفنية قبل الاعتماد عليها في أي استخدام آخر.")
                        },
                        modifier = Modifier.padding(12.dp),
                        color = HeroBotTextSecondary,
                        style = MaterialTheme.typography.bodyMedium
                    )
                }
                // Besides back, this is the only way to leave the screen. The button only invokes
                // onOpenWebsite, so launching the browser is up to the caller.
                PrimaryPlatformButton(
                    "فتح أداة تقسيم جهات الاتصال",
                    Icons.Outlined.OpenInNew,
                    onOpenWebsite
                )
                // This centered caption is plain text and is not linked to what onOpenWebsite
                // actually does.
                Text(
                    "سيتم فتح vcf.contacts-tool.example في المتصفح الخارجي.",
                    modifier = Modifier.fillMaxWidth(),
                    color = HeroBotTextSecondary,
                    textAlign = TextAlign.Center,
                    style = MaterialTheme.typography.bodySmall
                )
                // The bottom spacer adds room after the caption, on top of the navigation bar
                // padding.
                Spacer(Modifier.height(24.dp))
            }
        }
    }
}

/**
 * A white rounded card with the icon on the start side and a title-and-description column beside
 * it, used for each split-size option.
 */
@Composable
private fun SplitLimitCard(title: String, description: String, icon: ImageVector) {
    Surface(
        modifier = Modifier.fillMaxWidth(),
        shape = RoundedCornerShape(18.dp),
        color = Color.White,
        border = BorderStroke(1.dp, HeroBotBorder)
    ) {
        Row(
            modifier = Modifier.padding(16.dp),
            verticalAlignment = Alignment.Top,
            horizontalArrangement = Arrangement.spacedBy(12.dp)
        ) {
            PlatformIconBox(icon)
            // weight(1f) gives the text column all the width left after the icon and the 12.dp
            // gap. Long descriptions therefore wrap instead of pushing the icon out of the card.
            Column(Modifier.weight(1f)) {
                Text(title, color = HeroBotNavy, fontWeight = FontWeight.Bold, style = MaterialTheme.typography.titleMedium)
                Spacer(Modifier.height(4.dp))
                Text(description, color = HeroBotTextSecondary, style = MaterialTheme.typography.bodyMedium)
            }
        }
    }
}

/**
 * One numbered line: a small tinted badge holding the number, followed by the step text.
 */
@Composable
internal fun UsageStep(number: String, text: String) {
    Row(
        modifier = Modifier.fillMaxWidth().padding(vertical = 5.dp),
        verticalAlignment = Alignment.Top,
        horizontalArrangement = Arrangement.spacedBy(10.dp)
    ) {
        // The badge has no fixed width, so it grows with the number text plus its 9.dp horizontal
        // padding.
        Surface(shape = RoundedCornerShape(9.dp), color = HeroBotPrimarySoft) {
            Text(
                number,
                modifier = Modifier.padding(horizontal = 9.dp, vertical = 4.dp),
                color = HeroBotPrimaryDark,
                fontWeight = FontWeight.Bold,
                textAlign = TextAlign.Center
            )
        }
        // weight(1f) lets the step text wrap within the remaining width. With Alignment.Top, the
        // badge stays level with the first line of wrapped text.
        Text(
            text,
            modifier = Modifier.weight(1f),
            color = HeroBotTextSecondary,
            style = MaterialTheme.typography.bodyMedium
        )
    }
}
