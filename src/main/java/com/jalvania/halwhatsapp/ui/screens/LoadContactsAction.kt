/*
 * Binds a token and optional email to one peopleApi.loadContacts call; invoke suspends, so it must
 * run inside a coroutine. fetchContactsSnapshot is the call form the screen uses.
 */
package com.jalvania.halwhatsapp.ui.screens

import com.jalvania.halwhatsapp.google.GoogleContactsSnapshot
import com.jalvania.halwhatsapp.google.GooglePeopleApi

private class LoadContactsAction(
    private val peopleApi: GooglePeopleApi,
    private val token: String,
    private val email: String?
) {
    suspend operator fun invoke(): GoogleContactsSnapshot = peopleApi.loadContacts(token, email)
}

/** The one-shot form GoogleContactsScreen calls: reads the account's contacts once. */
internal suspend fun fetchContactsSnapshot(peopleApi: GooglePeopleApi, token: String, email: String?): GoogleContactsSnapshot =
    LoadContactsAction(peopleApi, token, email)()
