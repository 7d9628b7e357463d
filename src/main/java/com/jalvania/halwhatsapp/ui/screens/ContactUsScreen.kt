/*
 * Builds a contact screen with three cards that each open an outside app: a WhatsApp chat with a
 * ready message, the website in a browser, and an email draft with subject and body filled in.
 * ContactUsScreen owns only the layout and the back callback. Every button builds an Intent from
 * the constants at the top and hands it to openIntent. openIntent starts the activity and turns
 * any launch failure into a short toast, so a device without a matching app shows a message and
 * keeps running.
 */
package com.jalvania.halwhatsapp.ui.screens

import android.content.Context
import android.content.Intent
import android.net.Uri
import android.widget.Toast
import androidx.compose.foundation.BorderStroke
import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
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
import androidx.compose.material.icons.outlined.Chat
import androidx.compose.material.icons.outlined.Email
import androidx.compose.material.icons.outlined.Language
import androidx.compose.material.icons.rounded.ArrowBack
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.OutlinedButton
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.unit.dp
import com.jalvania.halwhatsapp.ui.components.HeroBotTopHeader
import com.jalvania.halwhatsapp.ui.components.PlatformPageTitle
import com.jalvania.halwhatsapp.ui.components.PlatformSectionTitle
import com.jalvania.halwhatsapp.ui.components.PrimaryPlatformButton
import com.jalvania.halwhatsapp.ui.components.SoftDashboardCard
import com.jalvania.halwhatsapp.ui.theme.HeroBotAccent
import com.jalvania.halwhatsapp.ui.theme.HeroBotBackground
import com.jalvania.halwhatsapp.ui.theme.HeroBotBorder
import com.jalvania.halwhatsapp.ui.theme.HeroBotTextSecondary

/**
 * Digits only, with no plus sign or spaces, because this value goes straight into the path of the
 * wa.me link.
 */
private const val SUPPORT_WHATSAPP_NUMBER = "15550100123"
/**
 * Kept apart from the link number so the shown text can change format without breaking the chat
 * link.
 */
private const val SUPPORT_WHATSAPP_DISPLAY = "15550100123"
private const val COMPANY_WEBSITE = "https://contact.example/"
private const val SUPPORT_EMAIL = "support@contact.example"
/**
 * Used as the prefilled text in both the WhatsApp chat and the email body, so editing it changes
 * both.
 */
private const val SUPPORT_MESSAGE = "اتواصل معكم بخصوص تطبيق حل واتساب لحفظ جهات الاتصال"

/**
 * Stateless screen: it holds no remembered values besides the scroll state, and leaving the screen
 * is left to onBack.
 */
@Composable
fun ContactUsScreen(onBack: () -> Unit) {
    // Captured here because openIntent needs a Context, and a composable local can't be read
    // inside the click lambdas.
    val context = LocalContext.current

    // The outer column does not scroll, so the header stays pinned while the content below it
    // scrolls.
    Column(
        modifier = Modifier
            .fillMaxSize()
            .background(HeroBotBackground),
        horizontalAlignment = Alignment.Start,
        verticalArrangement = Arrangement.Top,
    ) {
        HeroBotTopHeader(
            navigationIcon = Icons.Rounded.ArrowBack,
            navigationDescription = "العودة",
            onNavigationClick = onBack,
        )

        // Only this inner column scrolls; navigationBarsPadding keeps the last card clear of the
        // system navigation bar.
        Column(
            modifier = Modifier
                .fillMaxSize()
                .verticalScroll(rememberScrollState())
                .navigationBarsPadding(),
            horizontalAlignment = Alignment.Start,
            verticalArrangement = Arrangement.Top,
        ) {
            PlatformPageTitle("اتصل بنا", "يسعدنا مساعدتك بخصوص تطبيق حل واتساب")

            // Padding and 14.dp gaps apply to the cards alone, not to the page title above them.
            Column(
                modifier = Modifier.padding(horizontal = 18.dp, vertical = 4.dp),
                verticalArrangement = Arrangement.spacedBy(14.dp),
                horizontalAlignment = Alignment.Start,
            ) {
                // Each card follows the same order: section title, description, then an action
                // that calls openIntent with its own error text.
                SoftDashboardCard {
                    PlatformSectionTitle(Icons.Outlined.Chat, "واتساب", SUPPORT_WHATSAPP_DISPLAY)
                    Spacer(Modifier.height(16.dp))
                    Text(
                        text = "سيتم فتح المحادثة مع رسالة جاهزة، ويمكنك تعديلها قبل الإرسال.",
                        color = HeroBotTextSecondary,
                        style = MaterialTheme.typography.bodyMedium,
                    )
                    Spacer(Modifier.height(18.dp))
                    PrimaryPlatformButton(
                        text = "تواصل عبر واتساب",
                        icon = Icons.Outlined.Chat,
                        onClick = {
                            val encodedMessage = Uri.encode(SUPPORT_MESSAGE)
                            openIntent(
                                context = context,
                                intent = Intent(
                                    Intent.ACTION_VIEW,
                                    Uri.parse("https://wa.me/$SUPPORT_WHATSAPP_NUMBER?text=$encodedMessage"),
                                ),
                                errorMessage = "تعذر فتح واتساب على هذا الجهاز.",
                            )
                        },
                    )
                }

                // The shown host text is a literal of its own and is not derived from
                // COMPANY_WEBSITE, so both must be changed together.
                SoftDashboardCard {
                    PlatformSectionTitle(Icons.Outlined.Language, "الموقع الإلكتروني", "contact.example")
                    Spacer(Modifier.height(16.dp))
                    Text(
                        text = "يمكنك زيارة الموقع الرسمي لشركة الواحة الرقمية من المتصفح.",
                        color = HeroBotTextSecondary,
                        style = MaterialTheme.typography.bodyMedium,
                    )
                    Spacer(Modifier.height(18.dp))
                    // A plain ACTION_VIEW on an https URI lets the system choose any browser or
                    // app that handles the link.
                    OutlinedButton(
                        onClick = {
                            openIntent(
                                context = context,
                                intent = Intent(Intent.ACTION_VIEW, Uri.parse(COMPANY_WEBSITE)),
                                errorMessage = "تعذر فتح الموقع على هذا الجهاز.",
                            )
                        },
                        modifier = Modifier
                            .fillMaxWidth()
                            .height(53.dp),
                        shape = RoundedCornerShape(14.dp),
                        border = BorderStroke(1.dp, HeroBotBorder),
                    ) {
                        Text("زيارة الموقع", color = HeroBotAccent)
                    }
                }

                // ACTION_SENDTO with a mailto URI limits the chooser to apps that handle mailto
                // links, so apps that merely share text are left out.
                SoftDashboardCard {
                    PlatformSectionTitle(Icons.Outlined.Email, "البريد الإلكتروني", SUPPORT_EMAIL)
                    Spacer(Modifier.height(16.dp))
                    Text(
                        text = "سيتم فتح تطبيق البريد مع العنوان والرسالة جاهزين.",
                        color = HeroBotTextSecondary,
                        style = MaterialTheme.typography.bodyMedium,
                    )
                    Spacer(Modifier.height(18.dp))
                    // Subject and body are each encoded on their own. A raw "&" or "=" in either
                    // would otherwise split or corrupt the query string.
                    OutlinedButton(
                        onClick = {
                            val emailUri = Uri.parse(
                                "mailto:$SUPPORT_EMAIL?subject=${Uri.encode("تطبيق حل واتساب لحفظ جهات الاتصال")}&body=${Uri.encode(SUPPORT_MESSAGE)}",
                            )
                            openIntent(
                                context = context,
                                intent = Intent(Intent.ACTION_SENDTO, emailUri),
                                errorMessage = "لم يتم العثور على تطبيق بريد مناسب.",
                            )
                        },
                        modifier = Modifier
                            .fillMaxWidth()
                            .height(53.dp),
                        shape = RoundedCornerShape(14.dp),
                        border = BorderStroke(1.dp, HeroBotBorder),
                    ) {
                        Text("فتح البريد", color = HeroBotAccent)
                    }
                }

                // Extra space after the last card so it isn't flush with the end of the scroll
                // area.
                Spacer(Modifier.height(22.dp))
            }
        }
    }
}

/** Starts the intent, showing [errorMessage] as a toast if it cannot be launched. */
private fun openIntent(
    context: Context,
    intent: Intent,
    errorMessage: String,
) {
    // runCatching catches every Throwable from startActivity, not only a missing handler, so any
    // launch failure ends in the same toast.
    runCatching { context.startActivity(intent) }
        .onFailure {
            // The toast uses the same Context as the launch, and it is the only feedback the user
            // gets when no app opens.
            Toast.makeText(context, errorMessage, Toast.LENGTH_SHORT).show()
        }
}
