/*
 * J12, J13, J14, J17 against the replacement backend: plans and buying, the activation code (the
 * licence stand-in refuses), tutorials, the update check; then the trial grant rules.
 */
package com.jalvania.halwhatsapp

import androidx.compose.ui.test.assertIsEnabled
import androidx.compose.ui.test.assertIsNotEnabled
import androidx.compose.ui.test.hasSetTextAction
import androidx.compose.ui.test.performTextInput
import com.jalvania.halwhatsapp.mobile.MobileApi
import com.jalvania.halwhatsapp.stubs.StubServers
import kotlinx.coroutines.runBlocking
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

/**
 * Each test builds a new AppTest, so StubServers start with the default data file before
 * MainActivity launches under the compose rule.
 */
@RunWith(RobolectricTestRunner::class)
class BackendTest : AppTest() {
    @Test
    fun plansListTheCatalogueAndBuyingOpensCheckout() {
        continueFree()
        openMenu("الخطط والاشتراك")
        waitFor("الخطط المتاحة")
        // The prices are checked as the screen prints them. "0 من 50" shows the free plan's usage
        // as 0 of 50 contacts.
        listOf("الخطة المجانية", "0 من 50", "50 جهة اتصال", "الخطة الشهرية", "الخطة السنوية", "مدى الحياة", "$29.99", "$59.88", "وفر 50%")
            .forEach { assertTrue(it, exists(it)) }
        // A plan in the data that the screen must leave out of the list.
        assertFalse(exists("خطة داخلية"))
        click("شراء الخطة")
        // single() fails if buying started zero activities or more than one, so the checkout link
        // must be the only thing opened.
        assertEquals("https://store.notify-backend.example/checkout/monthly", startedIntents().single().data.toString())
    }

    @Test
    fun activationCodeIsRefusedWithTheServersMessage() {
        // There is no continueFree here, so the activation entry is clicked on the first screen
        // itself.
        click("إدخال كود تفعيل")
        waitFor("كود التفعيل")
        // The activate button stays disabled until the code field has text, then becomes enabled.
        button("تفعيل").assertIsNotEnabled()
        app.onNode(hasSetTextAction()).performTextInput("HW-1234-5678")
        button("تفعيل").assertIsEnabled()
        click("تفعيل")
        // The refusal text comes from the server's reply, as the test name says.
        waitFor("كود التفعيل غير صالح أو منتهي الصلاحية.")
        click("إدخال كود تفعيل آخر")
        waitFor("أدخل كود التفعيل")
        // Going on with the free package from here ends on the home screen, which shows "استخراج
        // الأرقام".
        click("المتابعة بالباقة المجانية")
        waitFor("استخراج الأرقام")
    }

    @Test
    fun tutorialsListByCategoryRefreshAndOpenTheirVideo() {
        continueFree()
        openMenu("الشروحات")
        waitFor("الحفظ والتصدير")
        assertTrue(exists("البداية"))
        click("تحديث الشروحات")
        // After the refresh the same control must still be on screen.
        waitFor("تحديث الشروحات")
        click("الحفظ في Google Contacts")
        assertEquals("https://video.notify-backend.example/watch/google", startedIntents().single().data.toString())
        clickIcon("العودة")
        // The "watch" tag opens a second video, separate from the tutorial list.
        clickTag("watch")
        assertEquals("https://video.notify-backend.example/watch/key", startedIntents().single().data.toString())
    }

    @Test
    fun updateCheckSaysUpToDate() {
        continueFree()
        openMenu("التحقق من التحديثات")
        waitFor("أنت تستخدم أحدث إصدار")
        click("التحقق مرة أخرى")
        waitFor("محدّث ✓")
    }
}

/** A data file naming a newer version and a plan without country filter, naming or Google. */
@RunWith(RobolectricTestRunner::class)
class UpdateAvailableTest : AppTest("src/test/resources/backend-newer.json") {
    @Test
    fun updateCheckOffersTheNewVersion() {
        continueFree()
        openMenu("التحقق من التحديثات")
        // The newer data file names version 1.1.0, so the check offers an update instead of "up to
        // date".
        waitFor("الإصدار 1.1.0")
        click("تحديث التطبيق")
        assertEquals("https://store.notify-backend.example/app", startedIntents().single().data.toString())
    }
}

@RunWith(RobolectricTestRunner::class)
class BackendDownTest : AppTest(backendDown = true) {
    @Test
    fun plansAndTheFeedSayTheServerIsUnavailable() {
        continueFree()
        openMenu("الخطط والاشتراك")
        waitFor("الخادم غير متاح حالياً")
        // Both the plans error and the "server stopped" text must show together.
        assertTrue(exists("الخادم متوقف"))
        click("إعادة المحاولة")
        // With the backend down, retrying ends on the same error.
        waitFor("الخادم غير متاح حالياً")
        clickIcon("العودة")
        clickIcon("الإشعارات")
        waitFor("تعذر تحميل الإشعارات")
        click("إعادة المحاولة")
        waitFor("تعذر تحميل الإشعارات")
    }
}

/**
 * No UI here. The servers start in init, which runs before the api property below is set, so
 * MobileApi is built only once they are up.
 */
@RunWith(RobolectricTestRunner::class)
class TrialRulesTest {
    init {
        StubServers.start()
    }

    private val api = MobileApi()
    /**
     * Numbers are zero-padded to four digits, so numbers(0, 3) gives +966500000000, +966500000001
     * and +966500000002.
     */
    private fun numbers(from: Int, count: Int) = (from until from + count).map { "+96650000%04d".format(it) }

    @Test
    fun grantsStopAtTheLimitAndRepeatWithinAnOperation() = runBlocking {
        val first = api.authorizeTrial("op-a", numbers(0, 30)).getOrThrow()
        assertEquals(30, first.grantedNumbers.size)
        // The limit is 50: 30 granted leaves 20.
        assertEquals(20, first.trial.remaining)

        // The 30 already granted come back at no cost; 20 of the 30 new fit the limit.
        val second = api.authorizeTrial("op-a", numbers(0, 60)).getOrThrow()
        assertEquals(numbers(0, 50).toSet(), second.grantedNumbers)
        assertEquals(50, second.trial.used)
        // 30 old plus 20 new makes used 50, so the trial counts as exhausted. Numbers 50 to 59 are
        // refused.
        assertTrue(second.trial.exhausted)

        // Once the trial is exhausted, a new operation gets none of its five new numbers.
        assertTrue(api.authorizeTrial("op-b", numbers(60, 5)).getOrThrow().grantedNumbers.isEmpty())
        // Numbers already granted to op-a come back again even after exhaustion.
        assertEquals(numbers(0, 10).toSet(), api.authorizeTrial("op-a", numbers(0, 10)).getOrThrow().grantedNumbers)
    }
}
