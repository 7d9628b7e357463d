/*
 * Links a Google account with the contacts scope, reads its contacts, compares them with the
 * caller's source numbers, and creates only the numbers that are new. Control runs from
 * startAuthorization through the authorization client, and through the intent launcher when
 * consent is needed, into handleAuthorizationResult. From there loadContacts fetches a snapshot on
 * the IO dispatcher and moves the screen to Ready with a comparison. The confirm dialog then calls
 * saveNewContacts, which filters numbers by plan, names them, streams progress while creating
 * them, and ends in Saved. All steps share uiState, accessToken, connectedEmail and
 * sessionSavedNumbers, held in remember, and disconnectGoogle resets them.
 */
package com.jalvania.halwhatsapp.ui.screens

import android.accounts.Account
import android.app.Activity
import android.content.Context
import android.widget.Toast
import androidx.activity.compose.rememberLauncherForActivityResult
import androidx.activity.result.IntentSenderRequest
import androidx.activity.result.contract.ActivityResultContracts
import androidx.compose.foundation.BorderStroke
import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.navigationBarsPadding
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.foundation.verticalScroll
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.outlined.CheckCircle
import androidx.compose.material.icons.outlined.CloudSync
import androidx.compose.material.icons.outlined.Link
import androidx.compose.material.icons.outlined.LinkOff
import androidx.compose.material.icons.outlined.Lock
import androidx.compose.material.icons.outlined.ManageAccounts
import androidx.compose.material.icons.outlined.PersonAdd
import androidx.compose.material.icons.rounded.ArrowBack
import androidx.compose.material3.AlertDialog
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.OutlinedButton
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.runtime.Composable
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberCoroutineScope
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.unit.dp
import com.google.android.gms.auth.api.identity.AuthorizationRequest
import com.google.android.gms.auth.api.identity.AuthorizationResult
import com.google.android.gms.auth.api.identity.Identity
import com.google.android.gms.common.api.Scope
import com.jalvania.halwhatsapp.google.GoogleContactToCreate
import com.jalvania.halwhatsapp.google.GoogleContactsComparator
import com.jalvania.halwhatsapp.google.GoogleContactsComparison
import com.jalvania.halwhatsapp.google.GoogleContactsSnapshot
import com.jalvania.halwhatsapp.google.GooglePeopleApi
import com.jalvania.halwhatsapp.processing.ContactNamingMode
import com.jalvania.halwhatsapp.processing.ContactNamingOptions
import com.jalvania.halwhatsapp.processing.ContactNamingPreferenceStore
import com.jalvania.halwhatsapp.ui.components.HeroBotTopHeader
import com.jalvania.halwhatsapp.ui.components.KeepScreenAwake
import com.jalvania.halwhatsapp.ui.components.PlatformPageTitle
import com.jalvania.halwhatsapp.ui.components.PlatformSectionTitle
import com.jalvania.halwhatsapp.ui.components.PrimaryPlatformButton
import com.jalvania.halwhatsapp.ui.components.SoftDashboardCard
import com.jalvania.halwhatsapp.ui.components.SoftProgressBar
import com.jalvania.halwhatsapp.ui.components.StatusPill
import com.jalvania.halwhatsapp.ui.theme.HeroBotBackground
import com.jalvania.halwhatsapp.ui.theme.HeroBotBorder
import com.jalvania.halwhatsapp.ui.theme.HeroBotNavy
import com.jalvania.halwhatsapp.ui.theme.HeroBotTealDark
import com.jalvania.halwhatsapp.ui.theme.HeroBotTextSecondary
import com.jalvania.halwhatsapp.ui.theme.Success
import com.jalvania.halwhatsapp.ui.theme.SuccessPale
import java.text.NumberFormat
import java.util.Locale
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.cancelChildren
import kotlinx.coroutines.ensureActive
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext

/**
 * featureEnabled gates the whole flow, and isPaid decides whether numbers are filtered at save
 * time. freeSaveAllowance and freeAuthorizedNumbers only shape the preview counts in the card and
 * dialog. onRequestAuthorizedNumbers supplies the set actually used when a free plan saves.
 */
@Composable
fun GoogleContactsScreen(
    featureEnabled: Boolean,
    isPaid: Boolean,
    freeSaveAllowance: Int?,
    sourceNumbers: List<String>,
    namingOptions: ContactNamingOptions,
    freeAuthorizedNumbers: Set<String>,
    onRequestAuthorizedNumbers: suspend () -> Set<String>?,
    onUpgrade: () -> Unit,
    onBack: () -> Unit
) {
    val context = LocalContext.current
    val scope = rememberCoroutineScope()
    // Held in remember so each recomposition keeps the same API instance and does not build a new
    // one.
    val api = remember { GooglePeopleApi() }
    val namingPreferenceStore = remember { ContactNamingPreferenceStore(context.applicationContext) }
    // Built from the application context so the client is not tied to the hosting activity.
    val client = remember { Identity.getAuthorizationClient(context.applicationContext) }
    // This single scope is the only one requested, so the same token serves both the read in
    // loadContacts and the writes in saveNewContacts.
    val requestedScope = remember { Scope("https://www.googleapis.com/auth/contacts") }
    // Built once and reused for every authorize call, including the re-authorization paths taken
    // by refreshContacts and saveNewContacts when no token is held.
    val authorizationRequest = remember {
        AuthorizationRequest.builder()
            .setRequestedScopes(listOf(requestedScope))
            .setPrompt(AuthorizationRequest.Prompt.SELECT_ACCOUNT)
            .build()
    }

    // Drives both the rendered cards and the guards in the actions. The connect button, the
    // dialog's comparison and the save snapshot are all read from whichever state is current.
    var uiState by remember { mutableStateOf<GoogleContactsUiState>(GoogleContactsUiState.NotConnected) }
    // Null or blank means the next reload or save must authorize again. It lives only in remember,
    // so it is lost when this composable leaves composition.
    var accessToken by remember { mutableStateOf<String?>(null) }
    var linkedAccount by remember { mutableStateOf<Account?>(null) }
    var showSaveConfirm by remember { mutableStateOf(false) }
    var connectedEmail by remember { mutableStateOf<String?>(null) }
    // Numbers created during this session. loadContacts adds them to the fetched numbers, so a
    // reload after saving counts them as existing whether or not the fetched snapshot already
    // lists them.
    var sessionSavedNumbers by remember { mutableStateOf<Set<String>>(emptySet()) }

    // Keeps the screen on only while a fetch or a save is running, and re-evaluates on every state
    // change.
    KeepScreenAwake(uiState is GoogleContactsUiState.Loading || uiState is GoogleContactsUiState.Saving)

    // Sets Loading first, so the connect button is replaced at once. It then fetches off the main
    // thread and settles on Ready or Failure. With no source numbers the comparison is null and
    // Ready shows only the account card. For sources [A,B,C], Google numbers {A} and session-saved
    // {B}, the existing set passed to the comparator is {A,B}.
    fun loadContacts(token: String, email: String?) {
        uiState = GoogleContactsUiState.Loading
        scope.launch {
            runCatching {
                // runCatching wraps withContext, so an exception thrown on the IO dispatcher comes
                // back here as onFailure, and the state is then assigned in the composition's
                // scope.
                withContext(Dispatchers.IO) { fetchContactsSnapshot(api, token, email) }
            }.onSuccess { snapshot ->
                val comparison = sourceNumbers
                    .takeIf { it.isNotEmpty() }
                    ?.let { GoogleContactsComparator.compare(it, snapshot.normalizedPhoneNumbers + sessionSavedNumbers) }
                // Stores the snapshot along with the comparison because later saves take their
                // snapshot from this state, not from a new fetch.
                uiState = GoogleContactsUiState.Ready(snapshot, comparison)
            }.onFailure { error ->
                // A load cancelled by disconnecting ends here without a Failure.
                ensureActive()
                uiState = GoogleContactsUiState.Failure(
                    error.message ?: "تعذر قراءة جهات اتصال Google."
                )
            }
        }
    }

    // A null or blank token fails without storing anything. A missing sign-in account still loads
    // contacts, with a null email and a null linked account.
    fun handleAuthorizationResult(result: AuthorizationResult) {
        val token = result.accessToken
        if (!token.isNullOrBlank()) {
            // Only the account and email are taken from this conversion. The token comes straight
            // from the result.
            val account = result.toGoogleSignInAccount()
            accessToken = token
            linkedAccount = account?.account
            connectedEmail = account?.email
            loadContacts(token, account?.email)
        } else {
            uiState = GoogleContactsUiState.Failure("لم يتم الحصول على صلاحية Google Contacts.")
        }
    }

    // Registered during composition so that startAuthorization can launch the consent screen
    // later. Both a non-OK result code and missing data lead to the cancelled-link failure.
    val authorizationLauncher = rememberLauncherForActivityResult(
        ActivityResultContracts.StartIntentSenderForResult()
    ) { activityResult ->
        if (activityResult.resultCode == Activity.RESULT_OK && activityResult.data != null) {
            runCatching {
                // The data was checked for null in the condition above. A parsing exception
                // becomes a Failure carrying its message.
                client.getAuthorizationResultFromIntent(activityResult.data!!)
            }.onSuccess(::handleAuthorizationResult)
                .onFailure { error ->
                    uiState = GoogleContactsUiState.Failure(
                        error.message ?: "تعذر إكمال ربط حساب Google."
                    )
                }
        } else {
            uiState = GoogleContactsUiState.Failure("تم إلغاء ربط حساب Google.")
        }
    }

    // Without the feature it opens the upgrade path and never contacts Google. Otherwise it sets
    // Loading before the asynchronous call. If the grant needs user action, the returned pending
    // intent is launched; if access is already granted, the result is handled directly.
    fun startAuthorization() {
        if (!featureEnabled) {
            onUpgrade()
            return
        }
        uiState = GoogleContactsUiState.Loading
        client.authorize(authorizationRequest)
            .addOnSuccessListener { result ->
                if (result.hasResolution()) {
                    val pendingIntent = result.pendingIntent
                    if (pendingIntent != null) {
                        authorizationLauncher.launch(
                            IntentSenderRequest.Builder(pendingIntent.intentSender).build()
                        )
                    } else {
                        // A result that asks for resolution but carries no pending intent cannot
                        // proceed, so it ends in Failure.
                        uiState = GoogleContactsUiState.Failure("تعذر فتح شاشة ربط Google.")
                    }
                } else {
                    handleAuthorizationResult(result)
                }
            }
            .addOnFailureListener { error ->
                uiState = GoogleContactsUiState.Failure(
                    error.message ?: "تعذر الاتصال بخدمة Google."
                )
            }
    }

    // Reuses the held token and email when present. Otherwise it runs the full authorization,
    // which loads contacts on success.
    fun refreshContacts() {
        val token = accessToken
        if (token.isNullOrBlank()) startAuthorization() else loadContacts(token, connectedEmail)
    }

    // Needs a token, at least one new number, and a Ready or Saved state to supply the snapshot.
    // It returns quietly if the last two are missing. With no token it starts authorization
    // instead and does not save.
    fun saveNewContacts(comparison: GoogleContactsComparison) {
        val token = accessToken
        if (token.isNullOrBlank()) {
            startAuthorization()
            return
        }
        if (comparison.newNumbers.isEmpty()) return
        val currentReady = uiState as? GoogleContactsUiState.Ready
        val snapshot = currentReady?.snapshot ?: (uiState as? GoogleContactsUiState.Saved)?.snapshot
        ?: return
        scope.launch {
            // Paid plans save every new number. Free plans fetch the authorized set again and keep
            // only new numbers found in it. For new [A,B,C] and fresh {B,D}, the result is [B].
            val authorizedNumbers = if (isPaid) {
                comparison.newNumbers
            } else {
                // Free plans only save the numbers authorized for this run.
                val freshFreeAuthorized = runCatching { onRequestAuthorizedNumbers() }.getOrNull()
                ensureActive()
                // A null result, or an exception swallowed by runCatching, ends in Failure and
                // saves nothing.
                if (freshFreeAuthorized == null) {
                    uiState = GoogleContactsUiState.Failure(
                        "تعذر التحقق من إمكانية الحفظ. حاول مرة أخرى بعد لحظات."
                    )
                    return@launch
                }
                // An empty authorized set goes straight to the upgrade path, without the toast
                // shown below.
                if (freshFreeAuthorized.isEmpty()) {
                    onUpgrade()
                    return@launch
                }
                comparison.newNumbers.filter(freshFreeAuthorized::contains)
            }
            // Reached when none of the new numbers is in a non-empty authorized set. A paid list
            // cannot be empty here, because empty newNumbers returned earlier.
            if (authorizedNumbers.isEmpty()) {
                Toast.makeText(
                    context,
                    "تم استخدام الحصة المجانية المسموح بها لهذه العملية. يمكنك الترقية لحفظ أرقام إضافية.",
                    Toast.LENGTH_LONG
                ).show()
                onUpgrade()
                return@launch
            }
            // For custom sequences the start continues from the stored preference only when the
            // mode and the normalized prefix both match; otherwise the options' own start is used.
            // Either value is then raised to at least recommendedStart for the account's current
            // display names. A stored start of 40 with a recommended start of 45 gives 45.
            val optionsForRun = if (namingOptions.mode == ContactNamingMode.CUSTOM_SEQUENCE) {
                val stored = namingPreferenceStore.load()
                val sequenceStart = if (
                    stored.mode == ContactNamingMode.CUSTOM_SEQUENCE &&
                    stored.normalizedPrefix == namingOptions.normalizedPrefix
                ) {
                    stored.normalizedStartNumber
                } else {
                    namingOptions.normalizedStartNumber
                }.coerceAtLeast(namingOptions.recommendedStart(snapshot.displayNames))
                namingOptions.copy(startNumber = sequenceStart)
            } else {
                namingOptions
            }
            // The index is the position within the authorized list, starting at 0, so names follow
            // that list's order rather than the original new-number order.
            val contactsToCreate = authorizedNumbers.mapIndexed { index, phone ->
                GoogleContactToCreate(
                    displayName = optionsForRun.nameFor(phone, index),
                    phoneNumber = phone
                )
            }
            // Narrows newNumbers to the list actually being created, so Saving and Saved report
            // what this run attempts.
            val effectiveComparison = comparison.copy(newNumbers = authorizedNumbers)
            // Shows 0 of total right away, before the first network call returns.
            uiState = GoogleContactsUiState.Saving(
                snapshot = snapshot,
                comparison = effectiveComparison,
                created = 0,
                total = contactsToCreate.size
            )
            runCatching {
                withContext(Dispatchers.IO) {
                    // Each progress callback replaces uiState with a new Saving that carries the
                    // created count, the quota-wait flag and the retry delay. The snapshot and
                    // totals stay fixed for the run.
                    api.createContacts(token, contactsToCreate) { created, waiting, retrySeconds ->
                        // After a disconnect this stops the run before the next batch.
                        ensureActive()
                        uiState = GoogleContactsUiState.Saving(
                            snapshot = snapshot,
                            comparison = effectiveComparison,
                            created = created,
                            total = contactsToCreate.size,
                            waitingForQuota = waiting,
                            retryAfterSeconds = retrySeconds
                        )
                    }
                }
            }.onSuccess { saveResult ->
                sessionSavedNumbers = sessionSavedNumbers + authorizedNumbers.take(saveResult.createdCount)
                // Records the options used and how many were created, for the preference store
                // that load() reads on the next custom-sequence save. The first createdCount
                // authorized numbers are also added to the session set just above.
                namingPreferenceStore.recordGoogleCreated(optionsForRun, saveResult.createdCount)
                // Keeps the snapshot taken before saving, so the account card's counts stay the
                // same until the user reloads.
                uiState = GoogleContactsUiState.Saved(
                    snapshot = snapshot,
                    comparison = effectiveComparison,
                    created = saveResult.createdCount
                )
            }.onFailure { error ->
                ensureActive()
                uiState = GoogleContactsUiState.Failure(
                    error.message ?: "تعذر حفظ جهات الاتصال في Google."
                )
            }
        }
    }

    // The comparison is read only from Ready. In any other state it is null, and confirming just
    // closes the dialog.
    if (showSaveConfirm) {
        val comparison = (uiState as? GoogleContactsUiState.Ready)?.comparison
        AlertDialog(
            onDismissRequest = { showSaveConfirm = false },
            confirmButton = {
                TextButton(
                    onClick = {
                        showSaveConfirm = false
                        if (comparison != null) saveNewContacts(comparison)
                    }
                ) { Text("حفظ") }
            },
            dismissButton = {
                TextButton(onClick = { showSaveConfirm = false }) { Text("إلغاء") }
            },
            title = { Text("حفظ جهات الاتصال في Google") },
            text = {
                val newCount = comparison?.newCount ?: 0
                val freeSaveLimitApplied = !isPaid && freeSaveAllowance != null
                val freeAuthorizedNew = if (!isPaid && freeAuthorizedNumbers.isNotEmpty() && comparison != null) {
                    // Counts how many new numbers fall in the free authorized set. It is null for
                    // paid plans, for an empty set, or when there is no comparison.
                    comparison.newNumbers.count(freeAuthorizedNumbers::contains)
                } else {
                    null
                }
                val previewCount = if (!isPaid && freeSaveAllowance != null) {
                    // The authorized count wins when there is one; otherwise new numbers are
                    // capped by the allowance. For 10 new, allowance 3 and an empty authorized
                    // set, the preview is 3, so the limited wording is shown.
                    freeAuthorizedNew ?: minOf(newCount, freeSaveAllowance)
                } else {
                    newCount
                }
                Text(
                    if (freeSaveLimitApplied && previewCount < newCount) {
                        "يمكنك حفظ ${formatGoogleNumber(previewCount)} جهة جديدة في هذه العملية. لن تتم إضافة الأرقام الموجودة مسبقاً."
                    } else {
                        "سيتم إضافة ${formatGoogleNumber(newCount)} جهة جديدة إلى حساب Google. لن تتم إضافة الأرقام الموجودة مسبقاً."
                    }
                )
            }
        )
    }

    // Fixed header above a scrolling body that is padded for the navigation bar.
    Column(
        modifier = Modifier
            .fillMaxSize()
            .background(HeroBotBackground),
        verticalArrangement = Arrangement.Top,
        horizontalAlignment = Alignment.Start
    ) {
        HeroBotTopHeader(navigationIcon = Icons.Rounded.ArrowBack, navigationDescription = "العودة", onNavigationClick = onBack)
        Column(
            modifier = Modifier
                .fillMaxSize()
                .verticalScroll(rememberScrollState())
                .navigationBarsPadding(),
            verticalArrangement = Arrangement.Top,
            horizontalAlignment = Alignment.Start
        ) {
            PlatformPageTitle(
                title = "Google Contacts",
                subtitle = "استبعاد المحفوظ مسبقاً وحفظ الأرقام الجديدة مباشرة"
            )

            Column(
                modifier = Modifier.padding(horizontal = 18.dp, vertical = 4.dp),
                verticalArrangement = Arrangement.spacedBy(14.dp),
                horizontalAlignment = Alignment.Start
            ) {
                // When the feature is off, the only content is the upgrade card. Neither the
                // connect nor the disconnect controls are shown.
                if (!featureEnabled) {
                    SoftDashboardCard {
                        PlatformSectionTitle(
                            icon = Icons.Outlined.Lock,
                            title = "الميزة غير متاحة في خطتك الحالية",
                            subtitle = "يمكنك مراجعة الخطط المتاحة لتفعيل Google Contacts"
                        )
                        Spacer(Modifier.height(18.dp))
                        PrimaryPlatformButton(
                            text = "ترقية الخطة",
                            icon = Icons.Outlined.ManageAccounts,
                            onClick = onUpgrade
                        )
                    }
                } else {
                    SoftDashboardCard {
                        PlatformSectionTitle(
                            icon = Icons.Outlined.CloudSync,
                            title = "ربط حساب Google",
                            subtitle = "المقارنة تتم داخل هاتفك، ولا يتم إرسال جهات اتصالك إلى خادم حل واتساب"
                        )
                        Spacer(Modifier.height(16.dp))
                        Text(
                            text = "يستخدم حل واتساب صلاحية Google Contacts المعتمدة لقراءة جهات الاتصال والمقارنة، ثم يضيف فقط الأرقام الجديدة عند طلبك.",
                            color = HeroBotTextSecondary,
                            style = MaterialTheme.typography.bodyMedium
                        )
                        Spacer(Modifier.height(18.dp))
                        // Connecting is offered only in NotConnected or Failure. In every other
                        // state the reload button calls refreshContacts. It is disabled while
                        // saving, so no load replaces a running save.
                        if (uiState is GoogleContactsUiState.NotConnected || uiState is GoogleContactsUiState.Failure) {
                            PrimaryPlatformButton(
                                text = "ربط حساب Google",
                                icon = Icons.Outlined.Link,
                                onClick = ::startAuthorization
                            )
                        } else {
                            OutlinedButton(
                                onClick = { refreshContacts() },
                                modifier = Modifier
                                    .fillMaxWidth()
                                    .height(53.dp),
                                enabled = uiState !is GoogleContactsUiState.Saving,
                                shape = RoundedCornerShape(14.dp),
                                border = BorderStroke(1.dp, HeroBotBorder)
                            ) { Text("إعادة القراءة") }
                        }
                    }

                    // Renders one card per state. NotConnected adds nothing below the link card.
                    when (val state = uiState) {
                        GoogleContactsUiState.NotConnected -> Unit
                        GoogleContactsUiState.Loading -> {
                            SoftDashboardCard(highlighted = false) {
                                PremiumLoadingState(
                                    title = "يتم قراءة جهات الاتصال محلياً",
                                    subtitle = "لن تغلق الشاشة خلال العملية، ويتم استبعاد الأرقام المحفوظة مسبقاً",
                                    modifier = Modifier.padding(vertical = 20.dp)
                                )
                            }
                        }
                        is GoogleContactsUiState.Failure -> {
                            SoftDashboardCard(highlighted = false) {
                                PlatformSectionTitle(
                                    icon = Icons.Outlined.LinkOff,
                                    title = "تعذر إكمال العملية",
                                    subtitle = state.message
                                )
                            }
                        }
                        is GoogleContactsUiState.Ready -> {
                            GoogleAccountCard(state.snapshot)
                            state.comparison?.let { comparison ->
                                val downstreamAllowance = if (isPaid) null else freeSaveAllowance
                                val authorizedForComparison = if (isPaid) emptySet() else freeAuthorizedNumbers
                                GoogleComparisonCard(
                                    comparison = comparison,
                                    freeSaveAllowance = downstreamAllowance,
                                    freeAuthorizedNumbers = authorizedForComparison,
                                    onSave = { showSaveConfirm = true },
                                    onUpgrade = onUpgrade
                                )
                            }
                        }
                        is GoogleContactsUiState.Saving -> {
                            GoogleAccountCard(state.snapshot)
                            SoftDashboardCard {
                                PlatformSectionTitle(
                                    icon = Icons.Outlined.PersonAdd,
                                    title = "جاري الحفظ في Google",
                                    subtitle = if (state.waitingForQuota) {
                                        "تم الوصول مؤقتاً إلى حد Google. سيكمل حل واتساب الحفظ تلقائياً."
                                    } else {
                                        "يتم إرسال دفعات الحفظ تدريجياً لتجنب حدود Google المؤقتة"
                                    }
                                )
                                Spacer(Modifier.height(18.dp))
                                // A total of zero would divide by zero, so progress is pinned at 0
                                // in that case.
                                val progress = if (state.total == 0) 0f else state.created.toFloat() / state.total
                                SoftProgressBar(progress = progress)
                                Spacer(Modifier.height(10.dp))
                                Text(
                                    text = "${formatGoogleNumber(state.created)} / ${formatGoogleNumber(state.total)}",
                                    modifier = Modifier.fillMaxWidth(),
                                    color = HeroBotNavy,
                                    fontWeight = FontWeight.Bold,
                                    textAlign = TextAlign.Center
                                )
                                // The countdown appears only while waiting on quota with a
                                // positive delay.
                                if (state.waitingForQuota && state.retryAfterSeconds > 0) {
                                    Spacer(Modifier.height(8.dp))
                                    Text(
                                        "استئناف الحفظ تلقائياً خلال ${state.retryAfterSeconds} ثانية",
                                        modifier = Modifier.fillMaxWidth(),
                                        color = HeroBotTextSecondary,
                                        textAlign = TextAlign.Center,
                                        style = MaterialTheme.typography.bodySmall
                                    )
                                }
                            }
                        }
                        is GoogleContactsUiState.Saved -> {
                            GoogleAccountCard(state.snapshot)
                            SoftDashboardCard {
                                PlatformSectionTitle(
                                    icon = Icons.Outlined.CheckCircle,
                                    title = "تم الحفظ بنجاح",
                                    subtitle = "تمت إضافة الأرقام الجديدة إلى Google Contacts"
                                )
                                Spacer(Modifier.height(18.dp))
                                GoogleMetric("تمت إضافتها", formatGoogleNumber(state.created), highlighted = true)
                                Spacer(Modifier.height(10.dp))
                                // Reads the count from the narrowed comparison stored in Saved.
                                GoogleMetric("كانت موجودة مسبقاً", formatGoogleNumber(state.comparison.existingCount))
                                Spacer(Modifier.height(16.dp))
                                OutlinedButton(
                                    onClick = { refreshContacts() },
                                    modifier = Modifier
                                        .fillMaxWidth()
                                        .height(53.dp),
                                    shape = RoundedCornerShape(14.dp),
                                    border = BorderStroke(1.dp, HeroBotBorder)
                                ) { Text("إعادة قراءة حساب Google") }
                            }
                        }
                    }


                    // Disconnect stays available in every state except NotConnected, including
                    // while a load or save is running, which it cancels.
                    if (uiState !is GoogleContactsUiState.NotConnected) {
                        SoftDashboardCard(highlighted = false) {
                            OutlinedButton(
                                onClick = {
                                    scope.coroutineContext.cancelChildren()
                                    disconnectGoogle(
                                        context = context,
                                        onAccessTokenChanged = { accessToken = it },
                                        onLinkedAccountChanged = { linkedAccount = it },
                                        onConnectedEmailChanged = { connectedEmail = it },
                                        onSavedNumbersChanged = { sessionSavedNumbers = it },
                                        onStateChanged = { uiState = it }
                                    )
                                },
                                modifier = Modifier
                                    .fillMaxWidth()
                                    .height(53.dp),
                                shape = RoundedCornerShape(14.dp),
                                border = BorderStroke(1.dp, HeroBotBorder)
                            ) { Text("فصل حساب Google") }
                        }
                    }
                }
                Spacer(Modifier.height(22.dp))
            }
        }
    }
}

/**
 * Resets this screen's token, account, email, session numbers and state through the callbacks,
 * setting the state to NotConnected last. It makes no call to the authorization client, and the
 * toast asks the user to choose the account again when relinking.
 */
private fun disconnectGoogle(
    context: Context,
    onAccessTokenChanged: (String?) -> Unit,
    onLinkedAccountChanged: (Account?) -> Unit,
    onConnectedEmailChanged: (String?) -> Unit,
    onSavedNumbersChanged: (Set<String>) -> Unit,
    onStateChanged: (GoogleContactsUiState) -> Unit
) {
    onAccessTokenChanged(null)
    onLinkedAccountChanged(null)
    onConnectedEmailChanged(null)
    onSavedNumbersChanged(emptySet())
    onStateChanged(GoogleContactsUiState.NotConnected)
    Toast.makeText(
        context,
        "تم فصل الحساب. عند الربط من جديد اختر حساب Google المطلوب.",
        Toast.LENGTH_LONG
    ).show()
}


/**
 * Shows the snapshot's email, or fallback text when it is null, together with the contact count
 * and the number of normalized phone numbers available for comparison.
 */
@Composable
private fun GoogleAccountCard(snapshot: GoogleContactsSnapshot) {
    SoftDashboardCard {
        PlatformSectionTitle(
            icon = Icons.Outlined.CheckCircle,
            title = "Google متصل",
            subtitle = snapshot.accountEmail ?: "تم منح حل واتساب صلاحية Google Contacts"
        )
        Spacer(Modifier.height(18.dp))
        GoogleMetric("جهات الاتصال المقروءة", formatGoogleNumber(snapshot.contactCount))
        Spacer(Modifier.height(10.dp))
        GoogleMetric("أرقام الهاتف للمقارنة", formatGoogleNumber(snapshot.normalizedPhoneNumbers.size))
        Spacer(Modifier.height(12.dp))
        StatusPill("جاهز للمقارنة", background = SuccessPale, foreground = Success)
    }
}

/**
 * Computes the preview the same way as the confirm dialog. With allowance 5, authorized {A} and
 * new [A,B,C], the authorized count is 1, so the button offers to save 1. An empty authorized set
 * gives min(3,5) = 3. An authorized count of 0 swaps the save button for the plans button.
 */
@Composable
private fun GoogleComparisonCard(
    comparison: GoogleContactsComparison,
    freeSaveAllowance: Int?,
    freeAuthorizedNumbers: Set<String>,
    onSave: () -> Unit,
    onUpgrade: () -> Unit
) {
    SoftDashboardCard {
        val freeAuthorizedNew = if (freeSaveAllowance == null || freeAuthorizedNumbers.isEmpty()) {
            null
        } else {
            comparison.newNumbers.count(freeAuthorizedNumbers::contains)
        }
        // The authorized count takes priority, then the allowance cap, then the full new count for
        // paid plans.
        val previewSaveCount = when {
            freeAuthorizedNew != null -> freeAuthorizedNew
            freeSaveAllowance != null -> minOf(comparison.newCount, freeSaveAllowance)
            else -> comparison.newCount
        }
        PlatformSectionTitle(
            icon = Icons.Outlined.CloudSync,
            title = "نتيجة المقارنة",
            subtitle = "تم استبعاد الأرقام الموجودة مسبقاً في Google"
        )
        Spacer(Modifier.height(18.dp))
        GoogleMetric("إجمالي النتائج", formatGoogleNumber(comparison.totalCount), highlighted = true)
        Spacer(Modifier.height(10.dp))
        GoogleMetric("موجودة مسبقاً", formatGoogleNumber(comparison.existingCount))
        Spacer(Modifier.height(10.dp))
        GoogleMetric("أرقام جديدة", formatGoogleNumber(comparison.newCount))
        // The "available now" metric appears only when an allowance applies, which never happens
        // on paid plans because they pass null.
        if (freeSaveAllowance != null) {
            Spacer(Modifier.height(10.dp))
            GoogleMetric("المتاح للحفظ الآن", formatGoogleNumber(previewSaveCount))
        }
        Spacer(Modifier.height(18.dp))
        // No new numbers shows a status pill and no button, so onSave cannot open the dialog with
        // an empty list.
        if (comparison.newCount <= 0) {
            StatusPill("لا توجد أرقام جديدة للحفظ", background = SuccessPale, foreground = Success)
        } else if (freeAuthorizedNew == 0) {
            PrimaryPlatformButton(
                text = "عرض الخطط",
                icon = Icons.Outlined.ManageAccounts,
                onClick = onUpgrade
            )
        } else {
            PrimaryPlatformButton(
                text = "حفظ ${formatGoogleNumber(previewSaveCount)} جهة جديدة في Google",
                icon = Icons.Outlined.PersonAdd,
                onClick = onSave
            )
        }
    }
}

/**
 * The label takes the remaining width through weight, which keeps the value pinned to the row's
 * end. Highlighted values use a larger style and the teal colour.
 */
@Composable
private fun GoogleMetric(label: String, value: String, highlighted: Boolean = false) {
    Row(modifier = Modifier.fillMaxWidth(), horizontalArrangement = Arrangement.SpaceBetween, verticalAlignment = Alignment.CenterVertically) {
        Text(label, modifier = Modifier.weight(1f), color = HeroBotTextSecondary, style = MaterialTheme.typography.bodyMedium)
        Spacer(Modifier.size(12.dp))
        Text(
            text = value,
            color = if (highlighted) HeroBotTealDark else HeroBotNavy,
            fontWeight = FontWeight.Bold,
            style = if (highlighted) MaterialTheme.typography.titleLarge else MaterialTheme.typography.titleMedium
        )
    }
}

/**
 * Locale.US gives the same grouping and ASCII digits on every device, so 12345 always shows as
 * "12,345".
 */
private fun formatGoogleNumber(value: Int): String {
    return NumberFormat.getIntegerInstance(Locale.US).format(value)
}
