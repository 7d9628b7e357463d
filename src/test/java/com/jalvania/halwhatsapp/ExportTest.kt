/*
 * J8, J9, J10: the country filter, naming in the export flow and from the home menu, the results
 * and their export (save and share), the free trial's limit on it, and a new operation; then the
 * grouping and writer rules.
 */
package com.jalvania.halwhatsapp

import android.content.Intent
import android.net.Uri
import androidx.compose.ui.test.hasSetTextAction
import androidx.compose.ui.test.performTextReplacement
import com.jalvania.halwhatsapp.processing.ContactExporter
import com.jalvania.halwhatsapp.processing.ContactNamingMode
import com.jalvania.halwhatsapp.processing.ContactNamingPreferenceStore
import com.jalvania.halwhatsapp.processing.CountryGrouper
import com.jalvania.halwhatsapp.processing.ExportContact
import java.io.File
import java.util.zip.ZipFile
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment

@RunWith(RobolectricTestRunner::class)
class ExportTest : AppTest() {
    private val dir get() = RuntimeEnvironment.getApplication().filesDir

    /**
     * Saves through the app's create-document request and returns the text written. The suggested
     * title must start with "halwhatsapp-". Polling the file length waits for the asynchronous
     * write to finish.
     */
    private fun save(button: String, name: String): String {
        click(button)
        val out = File(dir, name)
        val request = answerPicker(Uri.fromFile(out))
        assertTrue(request.getStringExtra(Intent.EXTRA_TITLE)!!.startsWith("halwhatsapp-"))
        app.waitUntil(10_000) { out.length() > 0 }
        return if (name.endsWith(".xlsx")) {
            // An xlsx file is a zip archive, and the first sheet's XML holds the cell text.
            val sheet = ZipFile(out).use { zip -> zip.getInputStream(zip.getEntry("xl/worksheets/sheet1.xml")).readBytes().toString(Charsets.UTF_8) }
            // The sheet stores characters as hex references. Turning each one back into its
            // character, for example "&#x41;" into "A", lets callers search for the Arabic names.
            Regex("&#x([0-9a-f]+);").replace(sheet) { it.groupValues[1].toInt(16).toChar().toString() }
        } else {
            out.readText()
        }
    }

    @Test
    fun filterNameAndExportTheChosenCountries() {
        continueFree()
        extractAllSources(dir)
        waitFor("فلترة الدول")
        // The sample database gives six distinct numbers: +967, +966, +20, +44 (reached through
        // the LID), +1 and +999000111 with no country. That makes six groups, with unknown counted
        // as one.
        assertTrue(exists("تم اكتشاف 6 دولة أو مجموعة."))
        assertTrue(exists("6 رقم"))
        assertTrue(exists("الدول العربية"))
        val search = app.onNode(hasSetTextAction())
        search.performTextReplacement("+20")
        // A search for "+20" keeps only Egypt visible.
        assertTrue(exists("مصر"))
        assertFalse(exists("اليمن"))
        search.performTextReplacement("")
        // After the selection is cleared, clicking Yemen, Saudi Arabia and Egypt picks exactly one
        // number each, so the continue button reads 3.
        click("مسح التحديد")
        listOf("اليمن", "المملكة العربية السعودية", "مصر").forEach { click(it) }
        click("متابعة بـ 3 رقم")

        waitFor("اختر أسماء جهات الاتصال قبل إنشاء الملف")
        click("تسمية متسلسلة")
        // Only the prefix field carries this label, so the match picks it out from the other text
        // inputs.
        app.onNode(hasSetTextAction() and androidx.compose.ui.test.hasText("اسم البداية")).performTextReplacement("عميل")
        click("إنشاء ملف CSV")

        waitFor("نتيجة الاستخراج")
        // The result screen shows the totals 6 found and 3 chosen. Nothing is deducted yet: 50 of
        // 50 remain.
        assertTrue(exists("6"))
        assertTrue(exists("3"))
        assertTrue(exists("المتبقي 50 من 50 جهة اتصال مجانية."))
        val csv = save("حفظ ملف CSV", "out.csv")
        // The CSV has a BOM, a header and CRLF line ends. Names are the prefix plus a three-digit
        // index, in the order +967, +966, +20.
        assertEquals("\uFEFFName,Phone\r\nعميل 001,+967770000001\r\nعميل 002,+966500000002\r\nعميل 003,+201000000003\r\n", csv)
        // The first save deducts the 3 contacts, which leaves 47.
        waitFor("المتبقي 47 من 50 جهة اتصال مجانية.")
        assertTrue(save("حفظ ملف Excel", "out.xlsx").contains("<t>عميل 003</t><"))
        assertTrue(save("حفظ ملف VCF", "out.vcf").contains("FN:عميل 002\r\nTEL;TYPE=CELL:+966500000002\r\n"))
        // Exporting the same operation again costs nothing.
        assertTrue(exists("المتبقي 47 من 50 جهة اتصال مجانية."))

        // Drains the activities recorded so far, such as the save pickers, so that single() below
        // sees only the share chooser.
        startedIntents()
        click("مشاركة VCF")
        app.waitUntil(10_000) { shadowOfActivity().peekNextStartedActivity() != null }
        val chooser = startedIntents().single()
        // The chooser wraps the real ACTION_SEND intent in EXTRA_INTENT.
        val send = chooser.getParcelableExtra(Intent.EXTRA_INTENT, Intent::class.java)!!
        assertEquals(Intent.ACTION_SEND, send.action)
        val shared = send.getParcelableExtra(Intent.EXTRA_STREAM, Uri::class.java)!!
        // Only the directory part is compared, because the file name at the end changes.
        assertEquals("content://com.jalvania.halwhatsapp.fileprovider/exports/", shared.toString().substringBeforeLast('/') + "/")
        assertTrue(send.flags and Intent.FLAG_GRANT_READ_URI_PERMISSION != 0)
        // Reading through the content resolver shows that the shared URI is served and holds the
        // vCard.
        assertTrue(app.activity.contentResolver.openInputStream(shared)!!.reader().readText().contains("FN:عميل 001"))

        click("تغيير الدول المحددة")
        // Going back to the country filter keeps the earlier choice of three numbers.
        waitFor("متابعة بـ 3 رقم")
    }

    @Test
    fun namingSettingsFromTheMenuAreSavedAsTheDefault() {
        continueFree()
        openMenu("إعدادات التسمية")
        click("تسمية متسلسلة")
        app.onNode(hasSetTextAction() and androidx.compose.ui.test.hasText("اسم البداية")).performTextReplacement("زبون")
        // The preview shows the new prefix with the first index, 001.
        waitFor("زبون 001")
        click("حفظ إعدادات التسمية")
        waitFor("استخراج الأرقام")
        // Loading again from the store shows the choice was saved, not only held on screen.
        val saved = ContactNamingPreferenceStore(app.activity).load()
        assertEquals(ContactNamingMode.CUSTOM_SEQUENCE, saved.mode)
        assertEquals("زبون", saved.prefix)
    }

    private fun shadowOfActivity() = org.robolectric.Shadows.shadowOf(app.activity)
}

/** A plan without country filter or naming, and a trial of two numbers. */
@RunWith(RobolectricTestRunner::class)
class FreeTrialExportTest : AppTest("src/test/resources/backend-newer.json") {
    @Test
    fun theTrialLimitsAFreeExportAndANewOperationReplacesOrClearsIt() {
        continueFree()
        val dir = RuntimeEnvironment.getApplication().filesDir
        extractAllSources(dir)
        waitFor("نتيجة الاستخراج")
        click("حفظ ملف CSV")
        val out = File(dir, "trial.csv")
        answerPicker(Uri.fromFile(out))
        app.waitUntil(10_000) { out.length() > 0 }
        // Three lines are the header plus the two numbers the trial allows. The other selected
        // numbers are left out.
        assertEquals(3, out.readLines().size)
        waitFor("لديك 2 جهة اتصال مخصصة لهذه العملية ويمكنك إعادة حفظها أو تصديرها دون خصم جديد.")
        // This plan has no country filter and no Google compare, so neither control is offered.
        assertFalse(exists("تغيير الدول المحددة"))
        assertFalse(exists("مقارنة وحفظ في Google"))

        // Home keeps the results; starting again asks before replacing them.
        clickIcon("العودة للرئيسية")
        // Leaving the results keeps them, and home offers to return to them.
        click("العودة إلى النتائج الحالية")
        waitFor("نتيجة الاستخراج")
        clickIcon("العودة للرئيسية")
        clickTag("start")
        // Starting a new extraction while results exist asks for confirmation first.
        clickTag("confirm")
        click("تحديد الكل")
        click("متابعة")
        // The trial's two numbers went to the earlier operation, so the new one shows the upgrade
        // text.
        waitFor("قم بترقية خطتك لمواصلة حفظ وتصدير جهات الاتصال بدون حد الاستخدام.")
        // Nothing is left to authorize for the new operation: the plans open instead of a file.
        click("حفظ ملف CSV")
        waitFor("الخطط المتاحة")
        clickIcon("العودة")

        // A new operation drops the kept results, so home no longer offers to return to them.
        click("عملية جديدة")
        click("متابعة")
        waitFor("استخراج الأرقام")
        assertFalse(exists("العودة إلى النتائج الحالية"))
    }
}

class ExportRulesTest {
    @Test
    fun groupsByCountryWithAnUnknownGroupLargestFirst() {
        // The five numbers fall into EG twice and US, unknown and YE once each.
        val groups = CountryGrouper.group(listOf("+201000000003", "+12025550105", "+999000111", "+201000000004", "+967770000001"))
        // Groups other than EG all count 1, so their order is not fixed. Comparing sorted keys
        // checks only that the set is right.
        assertEquals(listOf("EG", "US", "unknown", "YE").sorted(), groups.map { it.key }.sorted())
        assertEquals("EG", groups.first().key)
        // Largest first puts EG, with 2 numbers, at the head.
        assertEquals(2, groups.first().count)
        val byKey = groups.associateBy { it.key }
        assertEquals("+20", byKey.getValue("EG").callingCodeLabel)
        assertEquals("مصر", byKey.getValue("EG").displayName)
        assertTrue(byKey.getValue("YE").isArabCountry)
        assertFalse(byKey.getValue("US").isArabCountry)
        assertTrue(byKey.getValue("unknown").isUnknown)
        assertTrue(byKey.getValue("EG").matchesQuery("+20"))
        // An empty query matches every group. A search by an Arabic country name does not match
        // another country.
        assertTrue(byKey.getValue("EG").matchesQuery(""))
        assertFalse(byKey.getValue("US").matchesQuery("مصر"))
    }

    @Test
    fun csvQuotesFieldsAndVcardUsesCrlf() {
        val contacts = listOf(ExportContact("Ali, \"Jr\"", "+1"), ExportContact("a;b", "+2"))
        // A field with a comma or quote is wrapped in quotes and its quotes are doubled. A
        // semicolon needs no quoting in CSV.
        assertEquals("\uFEFFName,Phone\r\n\"Ali, \"\"Jr\"\"\",+1\r\na;b,+2\r\n", ContactExporter.csv(contacts))
        val vcf = ContactExporter.vcf(contacts)
        // vCard escapes the comma with a backslash but leaves quotes as they are.
        assertTrue(vcf.startsWith("BEGIN:VCARD\r\nVERSION:3.0\r\nFN:Ali\\, \"Jr\"\r\nTEL;TYPE=CELL:+1\r\nEND:VCARD\r\n"))
        // A semicolon in a vCard name is escaped as well.
        assertTrue(vcf.contains("FN:a\\;b\r\n"))
        // Removing every CRLF must leave no bare LF, so every line end is CRLF.
        assertFalse(vcf.replace("\r\n", "").contains("\n"))
    }
}
