/*
 * Groups international numbers by the country libphonenumber finds for them, with Arabic country
 * names, calling codes and the Arab League flag that the country filter sorts by. Numbers with no
 * country share one unknown group.
 */
package com.jalvania.halwhatsapp.processing

import com.google.i18n.phonenumbers.PhoneNumberUtil
import java.util.Locale

data class CountryNumberGroup(
    val key: String,
    val displayName: String,
    val callingCodeLabel: String,
    val count: Int,
    val isArabCountry: Boolean,
    val isUnknown: Boolean,
    val numbers: List<String>,
) {
    /** A blank query matches every group; otherwise the name or the calling code must contain it. */
    fun matchesQuery(lowerQuery: String): Boolean {
        if (lowerQuery.isBlank()) return true
        return displayName.lowercase().contains(lowerQuery) || callingCodeLabel.contains(lowerQuery)
    }
}

object CountryGrouper {
    const val UNKNOWN_KEY = "unknown"

    /** The Arab League's 22 members. */
    private val arabRegions = setOf(
        "DZ", "BH", "KM", "DJ", "EG", "IQ", "JO", "KW", "LB", "LY", "MR",
        "MA", "OM", "PS", "QA", "SA", "SO", "SD", "SY", "TN", "AE", "YE",
    )

    /** The groups of [numbers], largest first. */
    fun group(numbers: List<String>): List<CountryNumberGroup> {
        val util = PhoneNumberUtil.getInstance()
        val byRegion = LinkedHashMap<String, MutableList<String>>()
        val callingCodes = HashMap<String, Int>()
        for (number in numbers) {
            val parsed = runCatching { util.parse(number, null) }.getOrNull()
            // A number outside the country's known ranges still belongs to its calling code's main region.
            val region = parsed?.let { util.getRegionCodeForNumber(it) ?: util.getRegionCodeForCountryCode(it.countryCode) }
                ?.takeIf { it != "ZZ" && it != PhoneNumberUtil.REGION_CODE_FOR_NON_GEO_ENTITY } ?: UNKNOWN_KEY
            if (parsed != null && region != UNKNOWN_KEY) callingCodes[region] = parsed.countryCode
            byRegion.getOrPut(region) { mutableListOf() }.add(number)
        }
        val arabic = Locale("ar")
        return byRegion.map { (region, members) ->
            val unknown = region == UNKNOWN_KEY
            CountryNumberGroup(
                key = region,
                displayName = if (unknown) "غير معروفة" else Locale("", region).getDisplayCountry(arabic),
                callingCodeLabel = callingCodes[region]?.let { "+$it" } ?: "",
                count = members.size,
                isArabCountry = region in arabRegions,
                isUnknown = unknown,
                numbers = members,
            )
        }.sortedByDescending { it.count }
    }
}
