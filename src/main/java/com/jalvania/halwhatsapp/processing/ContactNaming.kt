/*
 * How exported and saved contacts are named: the phone number itself, or a prefix followed by a
 * zero-padded counter ("عميل 001"). The options are kept in SharedPreferences as the default for
 * later operations, and a Google save moves the stored counter past the contacts it created.
 */
package com.jalvania.halwhatsapp.processing

import android.content.Context

enum class ContactNamingMode { PHONE_NUMBER, CUSTOM_SEQUENCE }

data class ContactNamingOptions(
    val mode: ContactNamingMode = ContactNamingMode.PHONE_NUMBER,
    val prefix: String = "",
    val startNumber: Int = 1,
    val padding: Int = 3,
) {
    val normalizedPrefix: String
        get() = prefix.trim()

    val normalizedStartNumber: Int
        get() = startNumber.coerceAtLeast(1)

    /** The name of the contact at [index] of the list being written; a blank prefix leaves the counter alone. */
    fun nameFor(phone: String, index: Int): String {
        if (mode == ContactNamingMode.PHONE_NUMBER) return phone
        val counter = (normalizedStartNumber.toLong() + index).toString().padStart(padding, '0')
        return "$normalizedPrefix $counter".trim()
    }

    /**
     * One past the largest counter that an existing name carries after this prefix ("عميل 041" gives
     * 42), so a new sequence does not repeat names already in the account; 1 when none does.
     */
    fun recommendedStart(displayNames: Collection<String>): Int {
        val prefix = normalizedPrefix
        if (prefix.isEmpty()) return 1
        val pattern = Regex("^" + Regex.escape(prefix) + "\\s*(\\d{1,9})$")
        val largest = displayNames.mapNotNull { pattern.find(it.trim())?.groupValues?.get(1)?.toIntOrNull() }.maxOrNull()
        return if (largest == null) 1 else largest + 1
    }
}

class ContactNamingPreferenceStore(context: Context) {
    private val preferences = context.getSharedPreferences("contact_naming", Context.MODE_PRIVATE)

    fun load(): ContactNamingOptions {
        val defaults = ContactNamingOptions()
        return ContactNamingOptions(
            mode = runCatching { ContactNamingMode.valueOf(preferences.getString("mode", null)!!) }.getOrDefault(defaults.mode),
            prefix = preferences.getString("prefix", defaults.prefix) ?: defaults.prefix,
            startNumber = preferences.getInt("start_number", defaults.startNumber),
            padding = preferences.getInt("padding", defaults.padding),
        )
    }

    fun save(options: ContactNamingOptions) {
        preferences.edit()
            .putString("mode", options.mode.name)
            .putString("prefix", options.prefix)
            .putInt("start_number", options.startNumber)
            .putInt("padding", options.padding)
            .apply()
    }

    /** Stores [options] with the counter moved past the [createdCount] contacts just created. */
    fun recordGoogleCreated(options: ContactNamingOptions, createdCount: Int) {
        save(options.copy(startNumber = options.normalizedStartNumber + createdCount))
    }
}
