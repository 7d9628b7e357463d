/*
 * J2, J3, J4: Firebase's part is played here — a new token is registered with the backend, a
 * message is posted on the app's channel and its tap opens MainActivity with the extras, which
 * land on the right screen once, a feed push tapped while the app is open lists what the backend
 * added since the start; the feed, its badge, mark-all-read, settings and opening an item;
 * then the routing and feed-state rules.
 */
package com.jalvania.halwhatsapp

import android.app.NotificationManager
import android.content.Intent
import android.provider.Settings
import androidx.compose.ui.test.junit4.createEmptyComposeRule
import androidx.test.core.app.ActivityScenario
import com.google.firebase.messaging.RemoteMessage
import com.jalvania.halwhatsapp.notifications.HalWhatsAppMessagingService
import com.jalvania.halwhatsapp.notifications.HeroNotification
import com.jalvania.halwhatsapp.notifications.NotificationAction
import com.jalvania.halwhatsapp.notifications.NotificationConfig
import com.jalvania.halwhatsapp.notifications.NotificationReadStore
import com.jalvania.halwhatsapp.stubs.StubServers
import java.net.URL
import javax.net.ssl.HttpsURLConnection
import org.json.JSONObject
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf

@RunWith(RobolectricTestRunner::class)
class NotificationsTest : AppTest() {
    @Test
    fun feedBadgeMarkAllReadSettingsAndOpeningAnItem() {
        continueFree()
        // The badge shows 2, matching the two items marked جديد below.
        waitFor("2")
        clickIcon("الإشعارات")
        waitFor("عرض الخطة السنوية")
        val titles = listOf("عرض الخطة السنوية", "تحديث الأسعار", "مرحباً بك في حل واتساب")
        val tops = titles.map { node(it).fetchSemanticsNode().boundsInRoot.top }
        // Sorted tops mean that the titles appear top to bottom in the order listed.
        assertEquals(tops.sorted(), tops)
        // true searches the unmerged tree, so each جديد label is counted separately.
        assertEquals(2, app.onAllNodes(androidx.compose.ui.test.hasText("جديد"), true).fetchSemanticsNodes().size)

        click("فتح إعدادات الإشعارات")
        // single() requires that this click is the only activity started so far.
        val settings = startedIntents().single()
        assertEquals(Settings.ACTION_APP_NOTIFICATION_SETTINGS, settings.action)
        assertEquals("com.jalvania.halwhatsapp", settings.getStringExtra(Settings.EXTRA_APP_PACKAGE))

        // Opening an item follows its action to the plans screen and counts it as read, leaving
        // one جديد after going back.
        click("عرض الخطة السنوية")
        waitFor("الخطط المتاحة")
        clickIcon("العودة")
        waitFor("مرحباً بك في حل واتساب")
        assertEquals(1, app.onAllNodes(androidx.compose.ui.test.hasText("جديد"), true).fetchSemanticsNodes().size)
        click("تحديد الكل كمقروء")
        assertFalse(exists("جديد"))
        clickIcon("العودة")
        waitFor("استخراج الأرقام")
        // After mark-all-read the badge on home is gone.
        assertFalse(exists("1"))
    }
}

@RunWith(RobolectricTestRunner::class)
class PushTest {
    init {
        StubServers.start()
    }

    @get:Rule
    val compose = createEmptyComposeRule()

    private val context get() = RuntimeEnvironment.getApplication()

    @Test
    fun aNewTokenIsRegisteredWithTheBackend() {
        // setupService builds the service through Robolectric's lifecycle. The token is sent to
        // the backend in the background, so the test polls for it.
        Robolectric.setupService(HalWhatsAppMessagingService::class.java).onNewToken("token-123")
        // The server stores tokens under the device code the app sends, so the test reads state
        // with the same code.
        val code = com.jalvania.halwhatsapp.license.DeviceIdentityProvider().getDeviceProfile().deviceCode
        val deadline = System.currentTimeMillis() + 10_000
        var tokens = ""
        // Polls every 100 ms for up to 10 seconds. An unknown device code gives an empty token
        // list rather than an error, so early polls simply see nothing.
        while (System.currentTimeMillis() < deadline && "token-123" !in tokens) {
            Thread.sleep(100)
            val connection = URL("https://api.notify-backend.example/stub/state?device_code=$code").openConnection() as HttpsURLConnection
            tokens = JSONObject(connection.inputStream.reader().readText()).getJSONArray("tokens").toString()
        }
        assertTrue(tokens, "token-123" in tokens)
    }

    @Test
    fun aMessageIsPostedAndItsTapOpensItsScreenOnce() {
        // The action arrives as Subscription. The tap extras below carry it lowercased.
        val message = RemoteMessage.Builder("sender@fcm.googleapis.com")
            .addData("title", "عرض جديد").addData("body", "خصم على الخطط")
            .addData("notification_id", "n42").addData("action", "Subscription")
            .build()
        Robolectric.setupService(HalWhatsAppMessagingService::class.java).onMessageReceived(message)

        val system = context.getSystemService(NotificationManager::class.java)!!
        assertEquals(NotificationConfig.CHANNEL_NAME, system.getNotificationChannel(NotificationConfig.CHANNEL_ID).name)
        val manager = shadowOf(system)
        // single() requires that exactly one notification was posted.
        val posted = manager.allNotifications.single()
        assertEquals(NotificationConfig.CHANNEL_ID, posted.channelId)
        // android.title is the key of Notification.EXTRA_TITLE.
        assertEquals("عرض جديد", posted.extras.getString("android.title"))
        assertEquals(R.drawable.ic_notification, posted.smallIcon.resId)
        // savedIntent is the intent the notification's PendingIntent would deliver on a tap.
        val tap = shadowOf(posted.contentIntent).savedIntent
        assertEquals("n42", tap.getStringExtra(NotificationConfig.EXTRA_NOTIFICATION_ID))
        assertEquals("subscription", tap.getStringExtra(NotificationConfig.EXTRA_ACTION))

        // plan_chosen is the flag that continuing free sets, so the launch goes past the
        // first-start plan choice.
        context.getSharedPreferences("halwhatsapp_app", 0).edit().putBoolean("plan_chosen", true).commit()
        ActivityScenario.launch<MainActivity>(tap).use { scenario ->
            compose.waitUntil(20_000) { compose.onAllNodes(androidx.compose.ui.test.hasText("الخطط المتاحة"), true).fetchSemanticsNodes().isNotEmpty() }
            // Going back from the plans screen should land on home.
            scenario.onActivity { it.onBackPressedDispatcher.onBackPressed() }
            compose.waitUntil(20_000) { compose.onAllNodes(androidx.compose.ui.test.hasText("استخراج الأرقام"), true).fetchSemanticsNodes().isNotEmpty() }
            // The handled request was cleared, so it does not open the plans again.
            compose.waitForIdle()
            assertTrue(compose.onAllNodes(androidx.compose.ui.test.hasText("الخطط المتاحة"), true).fetchSemanticsNodes().isEmpty())

            // A feed push for an item the backend added after the start, tapped while the app is open.
            val data = JSONObject(java.io.File("stubs/backend-data.json").readText())
            // The data is copied with one more item, n43, whose action opens the feed.
            data.getJSONArray("notifications").put(JSONObject().put("id", "n43").put("title", "ميزة جديدة").put("body", "")
                .put("action", "notifications").put("sent_at", "2026-12-16T10:00:00Z"))
            val dataFile = java.io.File("target/backend-added.json").apply { writeText(data.toString()) }
            // start() with a file only reloads the server's data and clears its per-device state.
            // The server itself keeps running.
            StubServers.start(dataFile.path)
            val feedPush = RemoteMessage.Builder("sender@fcm.googleapis.com").addData("title", "ميزة جديدة")
                .addData("notification_id", "n43").addData("action", "notifications").build()
            Robolectric.setupService(HalWhatsAppMessagingService::class.java).onMessageReceived(feedPush)
            // Two notifications are posted now, so the feed push is picked by its title.
            val feedTap = shadowOf(manager.allNotifications.first { it.extras.getString("android.title") == "ميزة جديدة" }.contentIntent).savedIntent
            // Delivers the tap to the running activity as onNewIntent, as a tap does while the app
            // is open.
            scenario.onActivity { androidx.test.platform.app.InstrumentationRegistry.getInstrumentation().callActivityOnNewIntent(it, feedTap) }
            compose.waitUntil(20_000) { compose.onAllNodes(androidx.compose.ui.test.hasText("مرحباً بك في حل واتساب"), true).fetchSemanticsNodes().isNotEmpty() }
            // The feed screen shows n43, so it loaded the data the backend holds now.
            compose.waitUntil(20_000) { compose.onAllNodes(androidx.compose.ui.test.hasText("ميزة جديدة"), true).fetchSemanticsNodes().isNotEmpty() }
        }
    }

    @Test
    fun thePlainActionKeyAlsoOpensItsScreen() {
        context.getSharedPreferences("halwhatsapp_app", 0).edit().putBoolean("plan_chosen", true).commit()
        // Uses the plain action key rather than NotificationConfig.EXTRA_ACTION. tutorials opens
        // the screen showing الحفظ والتصدير.
        ActivityScenario.launch<MainActivity>(Intent(context, MainActivity::class.java).putExtra("action", "tutorials")).use {
            compose.waitUntil(20_000) { compose.onAllNodes(androidx.compose.ui.test.hasText("الحفظ والتصدير"), true).fetchSemanticsNodes().isNotEmpty() }
        }
    }
}

class NotificationRulesTest {
    @Test
    fun actionsTheAppCannotOpenFallBackToTheFeed() {
        // Surrounding spaces are trimmed and the case is lowered.
        assertEquals("url", NotificationAction.normalize("  URL "))
        assertEquals("contact_us", NotificationAction.normalize("contact_us"))
        // An action outside the known set becomes notifications.
        assertEquals("notifications", NotificationAction.normalize("open_shop"))
        assertEquals("notifications", NotificationAction.normalize(null))
    }
}

@RunWith(RobolectricTestRunner::class)
class FeedStateTest {
    @Test
    fun theFeedIsNewestFirstAndKeepsWhatThisDeviceRead() {
        // The id doubles as the title. The arguments after it are an empty body, the action, null,
        // the time and the read flag.
        fun item(id: String, at: Long, read: Boolean = false) = HeroNotification(id, id, "", "notifications", null, at, read)
        val store = NotificationReadStore(RuntimeEnvironment.getApplication())
        // Marking b read beforehand stores it on this device, although the item itself arrives
        // unread.
        store.markRead(listOf("b"))
        val feed = store.apply(listOf(item("a", 1), item("b", 3), item("c", 2, read = true)))
        // Sorted newest first: b at 3, c at 2, a at 1.
        assertEquals(listOf("b", "c", "a"), feed.map { it.id })
        // b is read from the store, c from the item itself, and a stays unread.
        assertEquals(listOf(true, true, false), feed.map { it.isRead })
    }
}
