/*
 * J5, J6, J7, J18: pick a backup through the document picker, open it with its key, choose the
 * sources; then the decryption and database reading rules.
 */
package com.jalvania.halwhatsapp

import androidx.compose.ui.test.assertIsNotEnabled
import androidx.compose.ui.test.hasTestTag
import androidx.compose.ui.test.performTextInput
import androidx.compose.ui.test.performTextReplacement
import com.jalvania.halwhatsapp.data.BackupType
import com.jalvania.halwhatsapp.processing.BackupDecryptor
import com.jalvania.halwhatsapp.processing.ContactSource
import com.jalvania.halwhatsapp.processing.ExtractionException
import com.jalvania.halwhatsapp.processing.MessageStoreReader
import com.jalvania.halwhatsapp.processing.SourceKind
import java.io.File
import java.io.PipedInputStream
import java.io.PipedOutputStream
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertThrows
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf

@RunWith(RobolectricTestRunner::class)
class ExtractionTest : AppTest() {
    private val dir get() = RuntimeEnvironment.getApplication().filesDir

    /**
     * Each call builds a new sample database and encrypts it with the crypt15 key.
     */
    private fun crypt15(name: String = "msgstore.db.crypt15") =
        Backups.file(dir, name, Backups.encrypt(Backups.database(dir), BackupType.CRYPT15, Backups.CRYPT15_KEY))

    private fun typeKey(key: String) = app.onNode(hasTestTag("key")).performTextReplacement(key)

    @Test
    fun theRightKeyListsTheSourcesAndContinueCarriesTheChosenNumbers() {
        continueFree()
        val backup = crypt15()
        pickBackup(backup)
        waitFor("msgstore.db.crypt15")
        assertTrue(exists("crypt15"))
        // The size is shown rounded up to whole KB: 1025 bytes gives (1025 + 1023) / 1024 = 2 KB.
        assertTrue(exists("${(backup.length() + 1023) / 1024} KB"))
        // The key is typed in uppercase as four 16-character groups with spaces between them.
        // Extraction must still start, so case and spaces in the key are accepted.
        typeKey(Backups.CRYPT15_KEY.uppercase().chunked(16).joinToString(" "))
        clickTag("start")
        waitFor("اختيار المصادر")
        listOf("المحادثات الفردية", "عائلة", "العمل", "مجتمع الحي", "عملاء").forEach { assertTrue(it, exists(it)) }

        // Typing part of a name narrows the source list to the names that contain it.
        app.onNode(androidx.compose.ui.test.hasSetTextAction()).performTextInput("عائ")
        assertTrue(exists("عائلة"))
        assertFalse(exists("العمل"))
        app.onNode(androidx.compose.ui.test.hasSetTextAction()).performTextReplacement("")
        click("تحديد الكل")
        // Selecting every source counts distinct numbers, and the sample holds 6.
        waitFor("6 رقم")
        click("إلغاء التحديد")
        waitFor("0 رقم")
        // With nothing selected, the continue control changes its label to ask for at least one
        // source and is disabled.
        button("اختر مصدراً واحداً على الأقل").assertIsNotEnabled()
        click("عملاء")
        waitFor("2 رقم")
        click("متابعة")
        waitFor("فلترة الدول")
        // The label source holds +966 and +20, which gives two countries.
        assertTrue(exists("تم اكتشاف 2 دولة أو مجموعة."))
    }

    @Test
    fun anUnsupportedFileIsRefused() {
        continueFree()
        pickBackup(Backups.file(dir, "notes.txt", byteArrayOf(1, 2, 3)))
        waitFor("هذا الملف غير مدعوم. اختر ملفاً بامتداد crypt14 أو crypt15.")
        typeKey(Backups.CRYPT15_KEY)
        // A refused file keeps start disabled even with a well-formed key.
        app.onNode(hasTestTag("start")).assertIsNotEnabled()
    }

    @Test
    fun aWrongKeyEndsOnTheErrorScreenAndBackKeepsFileAndKey() {
        continueFree()
        pickBackup(crypt15())
        // 64 hex characters pass the key-format check, so the failure shows up only at decryption
        // as a key mismatch.
        val wrongKey = "ab".repeat(32)
        typeKey(wrongKey)
        clickTag("start")
        waitFor("المفتاح غير مطابق لهذه النسخة الاحتياطية.")
        click("المحاولة مجدداً")
        waitFor("msgstore.db.crypt15")
        // Going back keeps both the picked file and the typed key.
        assertTrue(exists(wrongKey))
    }

    @Test
    fun processingKeepsTheScreenOnAndCancelReturnsHome() {
        continueFree()
        val backup = crypt15()
        // uriOf registers the file's stream first. The pipe registered next replaces it for the
        // same URI.
        val uri = PickedFiles.uriOf(backup)
        // A stream that gives nothing until closed keeps the extraction in its first stage.
        val feed = PipedOutputStream()
        // Reads on this pipe block until feed is written or closed, so the extraction waits in its
        // first stage.
        shadowOf(app.activity.contentResolver).registerInputStream(uri, PipedInputStream(feed))
        click("اختيار الملف")
        answerPicker(uri)
        typeKey(Backups.CRYPT15_KEY)
        clickTag("start")
        waitFor("جاري استخراج الأرقام")
        // The flag may sit on any view in the window, so the tree is searched from the decor view
        // down.
        assertTrue(hasKeepScreenOn(app.activity.window.decorView))
        click("إلغاء العملية")
        waitFor("msgstore.db.crypt15")
        // Closing the feed ends the blocked read left by the cancelled run.
        feed.close()
        assertFalse(hasKeepScreenOn(app.activity.window.decorView))
    }

    private fun hasKeepScreenOn(view: android.view.View): Boolean =
        view.keepScreenOn || (view is android.view.ViewGroup && (0 until view.childCount).any { hasKeepScreenOn(view.getChildAt(it)) })
}

@RunWith(RobolectricTestRunner::class)
class BackupRulesTest {
    private val dir = RuntimeEnvironment.getApplication().cacheDir

    /**
     * Sources are indexed by name. If two share a name, associateBy keeps the last one.
     */
    private fun sources(database: ByteArray): Map<String, ContactSource> {
        val file = File(dir, "read.db").apply { writeBytes(database) }
        return MessageStoreReader.read(file).sources.associateBy { it.name }
    }

    @Test
    fun bothFormatsOpenWithOrWithoutTheMd5TrailerAndFeatureByte() {
        val database = Backups.database(dir)
        for (type in listOf(BackupType.CRYPT15, BackupType.CRYPT14)) {
            val key = if (type == BackupType.CRYPT15) Backups.CRYPT15_KEY else Backups.CRYPT14_KEY
            for (withMd5 in listOf(true, false)) {
                // The feature byte follows withMd5, so each format is tried with both on and with
                // both off: four decryptions in all.
                val backup = Backups.encrypt(database, type, key, withMd5, withFeatureByte = withMd5)
                assertTrue(BackupDecryptor.decrypt(backup, type, key).contentEquals(database))
            }
        }
    }

    @Test
    fun aWrongKeyABadKeyTextAndANonBackupAreRefused() {
        val backup = Backups.encrypt(Backups.database(dir), BackupType.CRYPT15, Backups.CRYPT15_KEY)
        fun message(type: BackupType, bytes: ByteArray, key: String) =
            assertThrows(ExtractionException::class.java) { BackupDecryptor.decrypt(bytes, type, key) }.message
        // The crypt14 key is valid hex but not this file's key, so the error is a key mismatch.
        assertEquals("المفتاح غير مطابق لهذه النسخة الاحتياطية.", message(BackupType.CRYPT15, backup, Backups.CRYPT14_KEY))
        val badText = "المفتاح يجب أن يتكون من 64 رمزاً ست عشرياً (0-9 و a-f)."
        // Both keys fail the format check: one has 63 characters, the other has 64 with a non-hex
        // "g".
        assertEquals(badText, message(BackupType.CRYPT15, backup, Backups.CRYPT15_KEY.dropLast(1)))
        assertEquals(badText, message(BackupType.CRYPT15, backup, Backups.CRYPT15_KEY.dropLast(1) + "g"))
        val notBackup = "الملف المختار ليس نسخة احتياطية صالحة من واتساب."
        // A crypt15 file read as crypt14 has no IV where crypt14 keeps it.
        assertEquals(notBackup, message(BackupType.CRYPT14, backup, Backups.CRYPT15_KEY))
        // One hundred counting bytes do not form a backup header.
        assertEquals(notBackup, message(BackupType.CRYPT15, ByteArray(100) { it.toByte() }, Backups.CRYPT15_KEY))
    }

    @Test
    fun sourcesResolveLidsAndCountDistinctNumbers() {
        val sources = sources(Backups.database(dir))
        // Chat 3 points to the LID 98765, which jid_map turns into +447700900004.
        assertEquals(listOf("+967770000001", "+966500000002", "+447700900004"), sources.getValue("المحادثات الفردية").numbers)
        assertEquals(listOf("+967770000001", "+966500000002", "+447700900004"), sources.getValue("عائلة").numbers)
        // +999000111 is kept even though no country matches it.
        assertEquals(listOf("+201000000003", "+12025550105", "+999000111"), sources.getValue("العمل").numbers)
        // In the sample, this chat's row has group_type 3, and its members come from
        // parent_group_participants.
        assertEquals(SourceKind.COMMUNITY, sources.getValue("مجتمع الحي").kind)
        assertEquals(listOf("+967770000001", "+201000000003", "+12025550105"), sources.getValue("مجتمع الحي").numbers)
        // The label covers jid rows 2 and 3.
        assertEquals(listOf("+966500000002", "+201000000003"), sources.getValue("عملاء").numbers)
    }

    @Test
    fun missingTablesGiveNoSourcesOfTheirKind() {
        val sources = sources(Backups.database(dir, setOf("jid", "chat")))
        // The tables for labels are missing, so that label is not listed, but the groups from the
        // chat table still are.
        assertEquals(setOf("المحادثات الفردية", "عائلة", "العمل", "مجتمع الحي"), sources.keys)
        // Without jid_map, the LID chat gives no number, which leaves only two individual numbers.
        assertEquals(listOf("+967770000001", "+966500000002"), sources.getValue("المحادثات الفردية").numbers)
        // Without the participant tables the groups are listed but hold no numbers.
        assertTrue(sources.getValue("عائلة").numbers.isEmpty())
    }
}
