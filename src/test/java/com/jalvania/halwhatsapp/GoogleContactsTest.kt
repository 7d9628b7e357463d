/*
 * J11: from the results, link Google (the sign-in stand-in), compare with the account's contacts,
 * save only the new numbers named per the options through a quota wait, reload, disconnect; then
 * the People API client's paging, 429 retry and error paths.
 */
package com.jalvania.halwhatsapp

import androidx.compose.ui.test.hasSetTextAction
import androidx.compose.ui.test.performTextReplacement
import com.jalvania.halwhatsapp.google.GoogleContactToCreate
import com.jalvania.halwhatsapp.google.GooglePeopleApi
import com.jalvania.halwhatsapp.stubs.StubServers
import kotlinx.coroutines.runBlocking
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertThrows
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.shadows.ShadowToast

/**
 * The same value is the default access token that ShadowIdentity hands out when
 * stub.google.accessToken is unset. StubServers keeps one contact book per token, so seed writes
 * into the book the app reads after linking.
 */
private const val TOKEN = "stub-access-token"

/**
 * Seeds the contact book by calling the client directly. The progress callback is ignored, and
 * runBlocking makes the seeded contacts exist before the next UI step.
 */
private fun seed(vararg contacts: Pair<String, String>) = runBlocking {
    GooglePeopleApi().createContacts(TOKEN, contacts.map { GoogleContactToCreate(it.first, it.second) }) { _, _, _ -> }
}

@RunWith(RobolectricTestRunner::class)
class GoogleContactsTest : AppTest() {
    /**
     * System properties outlive a test in the JVM, and the server reads both of these on every
     * batch request. If they stayed set, later tests' saves would keep running into 429 answers.
     */
    @After
    fun resetQuota() {
        System.clearProperty("stub.people.writesPerMinute")
        System.clearProperty("stub.people.quotaWindowSeconds")
    }

    @Test
    fun linkCompareSaveNewNumbersThroughAQuotaWaitAndDisconnect() {
        // The expected saved names 042 to 046 continue the numbering after the seeded name عميل
        // 041.
        seed("عميل 041" to "+967 770 000 001", "زبون 3" to "+15550000000")
        continueFree()
        extractAllSources(RuntimeEnvironment.getApplication().filesDir)
        click("متابعة بكل الدول")
        click("تسمية متسلسلة")
        app.onNode(hasSetTextAction() and androidx.compose.ui.test.hasText("اسم البداية")).performTextReplacement("عميل")
        click("إنشاء ملف CSV")
        click("مقارنة وحفظ في Google")
        click("ربط حساب Google")
        waitFor("user@example.com")
        // The count on the button is read only after linking, once the account's contacts have
        // been loaded for the comparison.
        assertTrue(exists("حفظ 5 جهة جديدة في Google"))

        // One write request a 3-second window, and one just spent: the app's save waits for quota.
        System.setProperty("stub.people.writesPerMinute", "1")
        System.setProperty("stub.people.quotaWindowSeconds", "3")
        // This opens the save confirmation; the write happens only when حفظ is clicked two steps
        // later.
        click("حفظ 5 جهة جديدة في Google")
        // Seeding between opening and confirming spends the single write allowed in the 3-second
        // window. The app's first batch is therefore refused with 429 and has to wait.
        seed("آخر" to "+9715000000")
        click("حفظ")
        // Only the start of the message is matched, because the text goes on past these words.
        waitFor("استئناف الحفظ تلقائياً خلال", substring = true)
        waitFor("تم الحفظ بنجاح")
        val names = runBlocking { GooglePeopleApi().loadContacts(TOKEN, null) }.displayNames
        // The filter drops the seeded عميل 041 and any other names. The exact list shows five
        // contacts in order, and none saved twice by the retry, because a refused batch is not
        // stored.
        assertEquals(listOf("عميل 042", "عميل 043", "عميل 044", "عميل 045", "عميل 046"), names.filter { it.startsWith("عميل 04") && it != "عميل 041" })

        click("إعادة قراءة حساب Google")
        // After the reload the five saved numbers are found in the account, so nothing new is left
        // to save.
        waitFor("لا توجد أرقام جديدة للحفظ")
        click("فصل حساب Google")
        waitFor("ربط حساب Google")
        assertEquals("تم فصل الحساب. عند الربط من جديد اختر حساب Google المطلوب.", ShadowToast.getTextOfLatestToast())
    }
}

@RunWith(RobolectricTestRunner::class)
class GooglePeopleApiTest {
    /**
     * JUnit builds a new instance for each test, so each test calls start(). Every call resets the
     * server's contact books and write history.
     */
    init {
        StubServers.start()
    }

    @After
    fun resetQuota() {
        System.clearProperty("stub.people.writesPerMinute")
        System.clearProperty("stub.people.quotaWindowSeconds")
    }

    /**
     * The number is +1555 followed by the index zero-padded to 7 digits; for example, index 2499
     * gives +15550002499, as checked below.
     */
    private fun contacts(count: Int) = (0 until count).map { GoogleContactToCreate("c$it", "+1555%07d".format(it)) }

    @Test
    fun readsEveryPage() = runBlocking {
        val api = GooglePeopleApi()
        // The server refuses more than 200 contacts per request. A created count of 2500 shows
        // that the client split the list into batches, all within the default quota of 600 writes
        // a minute.
        assertEquals(2500, api.createContacts(TOKEN, contacts(2500)) { _, _, _ -> }.createdCount)
        // The server lists at most 1000 contacts per page, so a count of 2500 shows that the
        // client followed nextPageToken across pages.
        val snapshot = api.loadContacts(TOKEN, "me@example.com")
        assertEquals(2500, snapshot.contactCount)
        assertEquals(2500, snapshot.normalizedPhoneNumbers.size)
        assertTrue("+15550002499" in snapshot.normalizedPhoneNumbers)
        assertEquals("me@example.com", snapshot.accountEmail)
    }

    @Test
    fun waitsOutA429AndRetriesTheSameBatch() = runBlocking {
        System.setProperty("stub.people.writesPerMinute", "1")
        System.setProperty("stub.people.quotaWindowSeconds", "2")
        val progress = mutableListOf<Triple<Int, Boolean, Int>>()
        // With 201 contacts the first batch of 200 spends the one write allowed per 2 seconds, and
        // the last contact gets a 429. Going by the assertions, the triple is the created count, a
        // waiting flag and the seconds left.
        val created = GooglePeopleApi().createContacts(TOKEN, contacts(201)) { c, w, s -> progress += Triple(c, w, s) }.createdCount
        assertEquals(201, created)
        assertEquals(Triple(200, false, 0), progress.first())
        // The server's Retry-After is the seconds until the oldest write leaves the window,
        // rounded up and at least 1. The waiting report is therefore above 0.
        assertTrue(progress.any { it.first == 200 && it.second && it.third > 0 })
        assertEquals(Triple(201, false, 0), progress.last())
        // 201 rather than 202 shows that the refused batch was stored only once.
        assertEquals(201, GooglePeopleApi().loadContacts(TOKEN, null).contactCount)
    }

    @Test
    fun otherFailuresThrowTheServersMessage() {
        // The server answers an empty token with 401 and error.message. The client turns that
        // message into an IllegalStateException.
        val error = assertThrows(IllegalStateException::class.java) { runBlocking { GooglePeopleApi().loadContacts("", null) } }
        assertEquals("Request had invalid authentication credentials.", error.message)
    }
}
