/*
 * What the Google Contacts screen works with: the account's contacts as read, the split of the
 * operation's numbers into those the account already holds and the new ones, and a contact to
 * create.
 */
package com.jalvania.halwhatsapp.google

data class GoogleContactsSnapshot(
    val accountEmail: String?,
    val contactCount: Int,
    val normalizedPhoneNumbers: Set<String>,
    val displayNames: List<String>,
)

data class GoogleContactsComparison(
    val newNumbers: List<String>,
    val existingCount: Int,
) {
    val newCount: Int
        get() = newNumbers.size

    val totalCount: Int
        get() = newCount + existingCount
}

data class GoogleContactToCreate(
    val displayName: String,
    val phoneNumber: String,
)

object GoogleContactsComparator {
    /** "+" and the digits, the form both sides are compared in. */
    fun normalize(number: String): String = "+" + number.filter(Char::isDigit)

    /** Splits the distinct source numbers into existing and new ones, new ones in source order. */
    fun compare(sourceNumbers: List<String>, existingNumbers: Set<String>): GoogleContactsComparison {
        val distinct = sourceNumbers.map(::normalize).filter { it.length > 1 }.distinct()
        val (existing, new) = distinct.partition { it in existingNumbers }
        return GoogleContactsComparison(newNumbers = new, existingCount = existing.size)
    }
}
