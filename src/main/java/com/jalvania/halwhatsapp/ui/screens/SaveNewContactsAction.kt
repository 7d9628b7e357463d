/*
 * Applies one save-progress update. It adds the numbers already created to the session set and
 * records the created count with the naming preferences. It then republishes the Saving state.
 */
package com.jalvania.halwhatsapp.ui.screens

import com.jalvania.halwhatsapp.google.GoogleContactsSnapshot
import com.jalvania.halwhatsapp.google.GoogleSaveProgress
import com.jalvania.halwhatsapp.processing.ContactNamingOptions
import com.jalvania.halwhatsapp.processing.ContactNamingPreferenceStore

private class SaveNewContactsAction(
    private val numbersToSave: List<String>,
    private val progress: GoogleSaveProgress,
    private val namingPreferenceStore: ContactNamingPreferenceStore,
    private val effectiveNamingOptions: ContactNamingOptions,
    private val snapshot: GoogleContactsSnapshot,
    private val limitedComparison: com.jalvania.halwhatsapp.google.GoogleContactsComparison,
    private val sessionSavedNumbers: androidx.compose.runtime.MutableState<Set<String>>,
    private val uiState: androidx.compose.runtime.MutableState<GoogleContactsUiState>
) {
    operator fun invoke() {
        // take assumes created counts from the front of numbersToSave: with five numbers and
        // created = 3, the first three join the set. The set drops repeats, and reassigning value
        // lets observers see the change.
        sessionSavedNumbers.value += numbersToSave.take(progress.created)
        namingPreferenceStore.recordGoogleCreated(effectiveNamingOptions, progress.created)
        // The state is replaced whole, carrying the quota wait fields straight from progress.
        uiState.value = GoogleContactsUiState.Saving(
            snapshot = snapshot,
            comparison = limitedComparison,
            created = progress.created,
            total = progress.total,
            waitingForQuota = progress.waitingForQuota,
            retryAfterSeconds = progress.retryAfterSeconds
        )
    }
}
