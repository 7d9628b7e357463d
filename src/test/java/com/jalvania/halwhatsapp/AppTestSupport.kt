/*
 * Test helpers: a base class that starts the replacement servers and MainActivity the way Android
 * would, with small steps a user takes (wait for a text, click, hand back a picked document); a
 * content provider serving picked files; and a maker of WhatsApp-style encrypted backups over a
 * small message database.
 */
package com.jalvania.halwhatsapp

import android.app.Activity
import android.content.ContentProvider
import android.content.ContentValues
import android.content.Intent
import android.database.Cursor
import android.database.MatrixCursor
import android.database.sqlite.SQLiteDatabase
import android.net.Uri
import android.os.ParcelFileDescriptor
import android.provider.OpenableColumns
import androidx.compose.ui.test.SemanticsNodeInteraction
import androidx.compose.ui.test.hasText
import androidx.compose.ui.test.junit4.createAndroidComposeRule
import androidx.compose.ui.test.performClick
import androidx.compose.ui.test.performScrollTo
import androidx.compose.ui.test.performTextReplacement
import com.jalvania.halwhatsapp.data.BackupType
import com.jalvania.halwhatsapp.stubs.StubServers
import java.io.ByteArrayOutputStream
import java.io.File
import java.security.MessageDigest
import java.util.zip.Deflater
import javax.crypto.Cipher
import javax.crypto.Mac
import javax.crypto.spec.GCMParameterSpec
import javax.crypto.spec.SecretKeySpec
import org.junit.Rule
import org.robolectric.Robolectric
import org.robolectric.Shadows.shadowOf

abstract class AppTest(dataFile: String = "stubs/backend-data.json", backendDown: Boolean = false) {
    init {
        StubServers.start(dataFile, backendDown)
    }

    @get:Rule
    val app = createAndroidComposeRule<MainActivity>()

    fun node(text: String, substring: Boolean = false): SemanticsNodeInteraction =
        app.onNode(hasText(text, substring), useUnmergedTree = true)

    /** The clickable control labelled [text] (merged, so it carries the enabled state). */
    fun button(text: String): SemanticsNodeInteraction =
        app.onNode(hasText(text) and androidx.compose.ui.test.hasClickAction())

    fun exists(text: String, substring: Boolean = false) =
        app.onAllNodes(hasText(text, substring), useUnmergedTree = true).fetchSemanticsNodes().isNotEmpty()

    fun waitFor(text: String, substring: Boolean = false) {
        app.waitUntil(20_000) { exists(text, substring) }
    }

    fun click(text: String, substring: Boolean = false) {
        waitFor(text, substring)
        // A control labelled so wins over a plain text that says the same.
        val controls = app.onAllNodes(hasText(text, substring) and androidx.compose.ui.test.hasClickAction())
        val target = if (controls.fetchSemanticsNodes().isNotEmpty()) controls.onFirst()
        else app.onAllNodes(hasText(text, substring), useUnmergedTree = true).onFirst()
        runCatching { target.performScrollTo() }
        target.performClick()
        app.waitForIdle()
    }

    private fun androidx.compose.ui.test.SemanticsNodeInteractionCollection.onFirst() = get(0)

    fun continueFree() = click("المتابعة بالخطة المجانية")

    /** Clicks the header's icon button with this description ("القائمة", "العودة", "الإشعارات"). */
    fun clickIcon(description: String) {
        app.onAllNodes(androidx.compose.ui.test.hasContentDescription(description))[0].performClick()
        app.waitForIdle()
    }

    fun clickTag(tag: String) {
        app.onNode(androidx.compose.ui.test.hasTestTag(tag)).performClick()
        app.waitForIdle()
    }

    fun openMenu(item: String) {
        clickIcon("القائمة")
        click(item)
    }

    /** The activities the app started since the last call, as Android records them. */
    fun startedIntents(): List<Intent> = generateSequence { shadowOf(app.activity).nextStartedActivity }.toList().reversed()

    /** Hands [data] back as the result of the activity the app launched for a result last. */
    fun answerPicker(data: Uri?): Intent {
        app.waitUntil(20_000) { shadowOf(app.activity).peekNextStartedActivityForResult() != null }
        val request = shadowOf(app.activity).nextStartedActivityForResult
        shadowOf(app.activity).receiveResult(request.intent, if (data == null) Activity.RESULT_CANCELED else Activity.RESULT_OK, Intent().setData(data))
        app.waitForIdle()
        return request.intent
    }

    /** Picks a backup file through the document picker, served by [PickedFiles]. */
    fun pickBackup(file: File) {
        click("اختيار الملف")
        answerPicker(PickedFiles.uriOf(file))
    }

    /** Picks the sample crypt15 backup, opens it and chooses every source. */
    fun extractAllSources(dir: File) {
        pickBackup(Backups.file(dir, "msgstore.db.crypt15", Backups.encrypt(Backups.database(dir), BackupType.CRYPT15, Backups.CRYPT15_KEY)))
        app.onNode(androidx.compose.ui.test.hasTestTag("key")).performTextReplacement(Backups.CRYPT15_KEY)
        clickTag("start")
        click("تحديد الكل")
        click("متابعة")
    }

    fun deviceCode() = com.jalvania.halwhatsapp.license.DeviceIdentityProvider().getDeviceProfile().deviceCode
}

/** The document provider behind picked files: their name, size and content. */
class PickedFiles : ContentProvider() {
    override fun onCreate() = true

    override fun query(uri: Uri, projection: Array<out String>?, selection: String?, args: Array<out String>?, sort: String?): Cursor {
        val file = File(uri.path!!)
        return MatrixCursor(arrayOf(OpenableColumns.DISPLAY_NAME, OpenableColumns.SIZE)).apply { addRow(arrayOf(file.name, file.length())) }
    }

    override fun openFile(uri: Uri, mode: String): ParcelFileDescriptor =
        ParcelFileDescriptor.open(File(uri.path!!), ParcelFileDescriptor.MODE_READ_ONLY)

    override fun getType(uri: Uri): String? = null
    override fun insert(uri: Uri, values: ContentValues?): Uri? = null
    override fun delete(uri: Uri, selection: String?, args: Array<out String>?) = 0
    override fun update(uri: Uri, values: ContentValues?, selection: String?, args: Array<out String>?) = 0

    companion object {
        const val AUTHORITY = "test.picked"

        fun uriOf(file: File): Uri {
            Robolectric.setupContentProvider(PickedFiles::class.java, AUTHORITY)
            val uri = Uri.parse("content://$AUTHORITY${file.absolutePath}")
            // Robolectric's resolver reads content streams only from what is registered for them.
            shadowOf(org.robolectric.RuntimeEnvironment.getApplication().contentResolver).registerInputStreamSupplier(uri) { file.inputStream() }
            return uri
        }
    }
}

/** Makes message databases and encrypts them the way WhatsApp backups are laid out. */
object Backups {
    const val CRYPT15_KEY = "0f1e2d3c4b5a69788796a5b4c3d2e1f00112233445566778899aabbccddeeff0"
    const val CRYPT14_KEY = "A1B2C3D4E5F60718293A4B5C6D7E8F90A1B2C3D4E5F60718293A4B5C6D7E8F90"

    /** Everything the sample database holds, by table. */
    val allTables = setOf("jid", "chat", "jid_map", "group_participant_user", "parent_group_participants", "labels", "labeled_jid")

    /**
     * Chats with +967770000001, +966500000002 and a LID (98765 → +447700900004); groups "عائلة"
     * (+967, +966, the LID) and "العمل" (+20, +1, +999000111 with no country); the community
     * "مجتمع الحي" (+967, +20, +1); the label "عملاء" (+966, +20).
     */
    fun database(dir: File, tables: Set<String> = allTables): ByteArray {
        val file = File(dir, "msgstore-${System.nanoTime()}.db")
        SQLiteDatabase.openOrCreateDatabase(file, null).use { db ->
            fun table(name: String, columns: String, vararg rows: String) {
                if (name !in tables) return
                db.execSQL("CREATE TABLE $name ($columns)")
                rows.forEach { db.execSQL("INSERT INTO $name VALUES ($it)") }
            }
            table("jid", "_id INTEGER PRIMARY KEY, user TEXT, server TEXT",
                "1, '967770000001', 's.whatsapp.net'", "2, '966500000002', 's.whatsapp.net'", "3, '201000000003', 's.whatsapp.net'",
                "4, '120363000000000001', 'g.us'", "5, '120363000000000002', 'g.us'", "6, '120363000000000003', 'g.us'",
                "7, '98765', 'lid'", "8, '447700900004', 's.whatsapp.net'", "9, '12025550105', 's.whatsapp.net'",
                "10, '999000111', 's.whatsapp.net'")
            table("jid_map", "lid_row_id INTEGER, jid_row_id INTEGER", "7, 8")
            table("chat", "_id INTEGER PRIMARY KEY, jid_row_id INTEGER, subject TEXT, group_type INTEGER",
                "1, 1, NULL, 0", "2, 2, NULL, 0", "3, 7, NULL, 0", "4, 4, 'عائلة', 0", "5, 5, 'العمل', 0", "6, 6, 'مجتمع الحي', 3")
            table("group_participant_user", "group_jid_row_id INTEGER, user_jid_row_id INTEGER", "4, 1", "4, 2", "4, 7", "5, 3", "5, 9", "5, 10")
            table("parent_group_participants", "parent_group_jid_row_id INTEGER, user_jid_row_id INTEGER", "6, 1", "6, 3", "6, 9")
            table("labels", "_id INTEGER PRIMARY KEY, label_name TEXT", "1, 'عملاء'")
            table("labeled_jid", "label_id INTEGER, jid_row_id INTEGER", "1, 2", "1, 3")
        }
        return file.readBytes().also { file.delete() }
    }

    /** A crypt14 / crypt15 file holding [database], encrypted with [keyHex]; msgstore files carry the 0x01 feature byte. */
    fun encrypt(database: ByteArray, type: BackupType, keyHex: String, withMd5: Boolean = true, withFeatureByte: Boolean = true): ByteArray {
        val key = ByteArray(32) { keyHex.substring(it * 2, it * 2 + 2).toInt(16).toByte() }
        val aesKey = if (type == BackupType.CRYPT15) {
            fun hmac(k: ByteArray, d: ByteArray) = Mac.getInstance("HmacSHA256").run { init(SecretKeySpec(k, "HmacSHA256")); doFinal(d) }
            hmac(hmac(ByteArray(32), key), "backup encryption".toByteArray() + byteArrayOf(1))
        } else key
        val iv = ByteArray(16) { (it * 7 + 3).toByte() }
        val compressed = ByteArrayOutputStream().also { out ->
            val deflater = Deflater().apply { setInput(database); finish() }
            val buffer = ByteArray(8192)
            while (!deflater.finished()) out.write(buffer, 0, deflater.deflate(buffer))
        }.toByteArray()
        val sealed = Cipher.getInstance("AES/GCM/NoPadding").run {
            init(Cipher.ENCRYPT_MODE, SecretKeySpec(aesKey, "AES"), GCMParameterSpec(128, iv))
            doFinal(compressed)
        }
        // Header: crypt15 keeps the IV in field 3 → field 1, crypt14 in field 2 → field 5.
        val keyData = byteArrayOf(if (type == BackupType.CRYPT15) 0x0A else 0x2A, 16) + iv
        val header = byteArrayOf(0x08, 0x01, if (type == BackupType.CRYPT15) 0x1A else 0x12, keyData.size.toByte()) + keyData
        val body = byteArrayOf(header.size.toByte()) + (if (withFeatureByte) byteArrayOf(0x01) else byteArrayOf()) + header + sealed
        return if (withMd5) body + MessageDigest.getInstance("MD5").digest(body) else body
    }

    fun file(dir: File, name: String, content: ByteArray): File = File(dir, name).apply { writeBytes(content) }
}
