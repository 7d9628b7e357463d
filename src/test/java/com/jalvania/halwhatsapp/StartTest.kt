/*
 * J1, J15, J16: the first start shows the plan choice and "continue free" leads home; contact us
 * opens WhatsApp, the website and mail (a toast when no app takes them); the splitter page opens
 * its site.
 */
package com.jalvania.halwhatsapp

import android.content.Intent
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowToast

@RunWith(RobolectricTestRunner::class)
class StartTest : AppTest() {
    @Test
    fun firstStartShowsPlanChoiceThenHome() {
        waitFor("متابعة الاستخدام")
        assertTrue(exists("الإصدار 1.0.0"))
        continueFree()
        waitFor("استخراج الأرقام")
        // Continuing free stores plan_chosen in the halwhatsapp_app preferences.
        assertTrue(RuntimeEnvironment.getApplication().getSharedPreferences("halwhatsapp_app", 0).getBoolean("plan_chosen", false))
    }

    @Test
    fun contactUsOpensWhatsAppWebsiteAndMail() {
        continueFree()
        openMenu("اتصل بنا")
        click("تواصل عبر واتساب")
        click("زيارة الموقع")
        click("فتح البريد")
        // The intents come in click order: WhatsApp, website, mail.
        val intents = startedIntents()
        assertEquals(listOf(Intent.ACTION_VIEW, Intent.ACTION_VIEW, Intent.ACTION_SENDTO), intents.map { it.action })
        // Only the wa.me number and the start of the prefilled text are fixed; the text itself is
        // not checked.
        assertTrue(intents[0].data.toString().startsWith("https://wa.me/15550100123?text="))
        assertEquals("https://contact.example/", intents[1].data.toString())
        assertTrue(intents[2].data.toString().startsWith("mailto:support@contact.example?subject="))

        // With checkActivities(true), startActivity throws ActivityNotFoundException when no
        // activity resolves the intent, so the app shows its fallback toast.
        shadowOf(RuntimeEnvironment.getApplication()).checkActivities(true)
        click("فتح البريد")
        assertEquals("لم يتم العثور على تطبيق بريد مناسب.", ShadowToast.getTextOfLatestToast())
    }

    @Test
    fun splitterPageOpensItsSite() {
        continueFree()
        openMenu("تقسيم جهات الاتصال")
        click("فتح أداة تقسيم جهات الاتصال")
        // The splitter button starts one VIEW intent for the site.
        assertEquals("https://vcf.contacts-tool.example", startedIntents().single().data.toString())
        clickIcon("العودة")
        // Back returns to home.
        waitFor("استخراج الأرقام")
    }
}
