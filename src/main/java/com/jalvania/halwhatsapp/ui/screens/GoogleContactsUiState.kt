/*
 * The states of the Google Contacts screen, from not linked through reading and saving to saved,
 * and the centred loading block it shows while reading.
 */
package com.jalvania.halwhatsapp.ui.screens

import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.size
import androidx.compose.material3.CircularProgressIndicator
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.unit.dp
import com.jalvania.halwhatsapp.google.GoogleContactsComparison
import com.jalvania.halwhatsapp.google.GoogleContactsSnapshot
import com.jalvania.halwhatsapp.ui.theme.HeroBotNavy
import com.jalvania.halwhatsapp.ui.theme.HeroBotTealDark
import com.jalvania.halwhatsapp.ui.theme.HeroBotTealPale
import com.jalvania.halwhatsapp.ui.theme.HeroBotTextSecondary

sealed class GoogleContactsUiState {
    data object NotConnected : GoogleContactsUiState()
    data object Loading : GoogleContactsUiState()
    data class Ready(val snapshot: GoogleContactsSnapshot, val comparison: GoogleContactsComparison?) : GoogleContactsUiState()
    data class Failure(val message: String) : GoogleContactsUiState()
    data class Saving(
        val snapshot: GoogleContactsSnapshot,
        val comparison: GoogleContactsComparison,
        val created: Int,
        val total: Int,
        val waitingForQuota: Boolean = false,
        val retryAfterSeconds: Int = 0,
    ) : GoogleContactsUiState()
    data class Saved(val snapshot: GoogleContactsSnapshot, val comparison: GoogleContactsComparison, val created: Int) :
        GoogleContactsUiState()
}

@Composable
fun PremiumLoadingState(title: String, subtitle: String, modifier: Modifier = Modifier) {
    Column(modifier.fillMaxWidth(), horizontalAlignment = Alignment.CenterHorizontally) {
        CircularProgressIndicator(Modifier.size(32.dp), color = HeroBotTealDark, strokeWidth = 3.dp, trackColor = HeroBotTealPale)
        Spacer(Modifier.height(14.dp))
        Text(title, color = HeroBotNavy, fontWeight = FontWeight.Bold, textAlign = TextAlign.Center)
        Spacer(Modifier.height(6.dp))
        Text(subtitle, color = HeroBotTextSecondary, style = MaterialTheme.typography.bodySmall, textAlign = TextAlign.Center)
    }
}
