/*
 * Writes the operation's contacts, named by the naming options, as CSV (name and phone columns,
 * UTF-8), Excel .xlsx (one sheet, the same two columns) or vCard 3.0 (FN and TEL per contact).
 */
package com.jalvania.halwhatsapp.processing

import java.io.OutputStream
import org.dhatim.fastexcel.Workbook

enum class ExportFormat(val extension: String, val mimeType: String) {
    CSV("csv", "text/csv"),
    XLSX("xlsx", "application/vnd.openxmlformats-officedocument.spreadsheetml.sheet"),
    VCF("vcf", "text/x-vcard"),
}

data class ExportContact(val name: String, val phone: String)

object ContactExporter {
    /** The contacts of [numbers] in list order, named by [options]. */
    fun contacts(numbers: List<String>, options: ContactNamingOptions): List<ExportContact> =
        numbers.mapIndexed { index, number -> ExportContact(options.nameFor(number, index), number) }

    fun write(format: ExportFormat, contacts: List<ExportContact>, out: OutputStream) {
        when (format) {
            ExportFormat.CSV -> out.write(csv(contacts).toByteArray(Charsets.UTF_8))
            ExportFormat.VCF -> out.write(vcf(contacts).toByteArray(Charsets.UTF_8))
            ExportFormat.XLSX -> {
                val workbook = Workbook(out, "HalWhatsApp", "1.0")
                val sheet = workbook.newWorksheet("Contacts")
                sheet.value(0, 0, "Name")
                sheet.value(0, 1, "Phone")
                // Inline strings keep each row whole in the sheet, with no shared-strings table to grow.
                contacts.forEachIndexed { index, contact ->
                    sheet.inlineString(index + 1, 0, contact.name)
                    sheet.inlineString(index + 1, 1, contact.phone)
                }
                workbook.finish()
            }
        }
        out.flush()
    }

    /** A byte-order mark first, so spreadsheet programs read the Arabic names as UTF-8. */
    fun csv(contacts: List<ExportContact>): String = buildString {
        append('\uFEFF').append("Name,Phone\r\n")
        contacts.forEach { append(csvField(it.name)).append(',').append(csvField(it.phone)).append("\r\n") }
    }

    fun vcf(contacts: List<ExportContact>): String = buildString {
        contacts.forEach {
            append("BEGIN:VCARD\r\nVERSION:3.0\r\n")
            append("FN:").append(vcardText(it.name)).append("\r\n")
            append("TEL;TYPE=CELL:").append(it.phone).append("\r\n")
            append("END:VCARD\r\n")
        }
    }

    private fun csvField(value: String): String =
        if (value.any { it == ',' || it == '"' || it == '\n' || it == '\r' }) "\"" + value.replace("\"", "\"\"") + "\"" else value

    private fun vcardText(value: String): String =
        value.replace("\\", "\\\\").replace(",", "\\,").replace(";", "\\;").replace("\n", "\\n")
}
