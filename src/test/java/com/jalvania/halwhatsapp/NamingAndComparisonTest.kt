/*
 * The naming options' rules and the Google comparison that the export and Google Contacts jobs
 * rest on.
 */
package com.jalvania.halwhatsapp

import com.jalvania.halwhatsapp.google.GoogleContactsComparator
import com.jalvania.halwhatsapp.processing.ContactNamingMode
import com.jalvania.halwhatsapp.processing.ContactNamingOptions
import org.junit.Assert.assertEquals
import org.junit.Test

class NamingAndComparisonTest {
    /**
     * The spaces around the prefix do not appear in the names below; a single space separates the
     * prefix from the number, which is zero-padded to 3 digits.
     */
    private val sequence = ContactNamingOptions(ContactNamingMode.CUSTOM_SEQUENCE, prefix = " عميل ", startNumber = 7, padding = 3)

    @Test
    fun namesFollowTheMode() {
        // Default options name a contact by its own number.
        assertEquals("+967770000001", ContactNamingOptions().nameFor("+967770000001", 5))
        // Index 0 with start 7 gives 7, padded to 007.
        assertEquals("عميل 007", sequence.nameFor("+967770000001", 0))
        // 1000 + 6 = 1006; a padding of 3 never cuts a longer number.
        assertEquals("عميل 1006", sequence.copy(startNumber = 1000).nameFor("x", 6))
        // A start below 1 counts from 1; a blank prefix leaves the counter alone.
        assertEquals("عميل 01", sequence.copy(startNumber = 0, padding = 2).nameFor("x", 0))
        assertEquals("003", sequence.copy(prefix = "  ", startNumber = 3).nameFor("x", 0))
    }

    @Test
    fun recommendedStartContinuesAfterTheLargestNameWithThePrefix() {
        val names = listOf("عميل 041", "عميل 9", "عميلة 500", "زبون 900", "عميل ألف")
        // Only عميل followed by digits counts. عميلة, زبون and the word ألف are skipped, so the
        // largest is 41 and the start is 42.
        assertEquals(42, sequence.recommendedStart(names))
        assertEquals(1, sequence.recommendedStart(listOf("زبون 3")))
        // A blank prefix matches nothing, so the start stays 1.
        assertEquals(1, sequence.copy(prefix = " ").recommendedStart(listOf("12")))
    }

    @Test
    fun comparisonCountsDistinctNumbersAndKeepsNewOnesInOrder() {
        val comparison = GoogleContactsComparator.compare(
            listOf("+20 100 0000003", "+966500000002", "+201000000003", "+12025550105", "+967770000001"),
            setOf("+966500000002", "+967770000001"),
        )
        // "+20 100 0000003" and "+201000000003" compare as one number. It is kept once, in
        // first-seen order.
        assertEquals(listOf("+201000000003", "+12025550105"), comparison.newNumbers)
        assertEquals(2, comparison.existingCount)
        // Four distinct numbers: the 2 new ones plus the 2 already in Google.
        assertEquals(4, comparison.totalCount)
    }
}
