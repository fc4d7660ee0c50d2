/*
 * Keeps the app's screen state for signing in, choosing a home, and managing a home's members and
 * invitations, all exposed as one StateFlow of UiState. Each action updates _state at once, then
 * calls the API in viewModelScope and merges the result or passes the failure to handleError.
 * Sign-in state, the current home id and preferences live in the shared session and outlive the
 * view model, which reads them on start and writes them as calls succeed. Startup runs refreshAll
 * if a session exists. Login leads to loadHome or the homes list. Member actions end with
 * reloadMembers.
 */
package za.co.galbetro.pantry.ui

import android.app.Application
import android.os.Build
import android.util.Patterns
import androidx.lifecycle.AndroidViewModel
import androidx.lifecycle.viewModelScope
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.asStateFlow
import kotlinx.coroutines.flow.update
import kotlinx.coroutines.launch
import za.co.galbetro.pantry.PantryApp
import za.co.galbetro.pantry.data.model.HomeDto
import za.co.galbetro.pantry.data.model.InviteRequest
import za.co.galbetro.pantry.data.model.LoginRequest
import za.co.galbetro.pantry.data.model.MyInvitationDto
import za.co.galbetro.pantry.data.model.RoleRequest
import za.co.galbetro.pantry.widget.WidgetUpdater
import za.co.galbetro.pantry.work.ReminderWorker
import za.co.galbetro.pantry.work.UpdateChecker

/**
 * Reads and writes the session object from PantryApp, so its values persist between launches while
 * this state lives only as long as the view model.
 */
class AppViewModel(application: Application) : AndroidViewModel(application) {

    /**
     * Assumes the Application is PantryApp, and the cast throws if it is not.
     */
    private val app = application as PantryApp
    private val session = app.session
    private val client = app.apiClient

    /**
     * Seeded from the session so the login form shows the saved server and email before any
     * network call.
     */
    private val _state = MutableStateFlow(
        UiState(
            serverUrl = session.serverUrl,
            rememberedEmail = session.rememberedEmail,
            userName = session.userName,
        ),
    )
    val state: StateFlow<UiState> = _state.asStateFlow()

    /**
     * Runs once per view model, so a saved token is checked against the server on every start.
     */
    init {
        if (session.isSignedIn) {
            refreshAll()
        } else {
            _state.update { it.copy(screen = Screen.Login) }
        }

        // Quietly see if a newer build has been published.
        checkForUpdate()
    }

    fun checkForUpdate() {
        viewModelScope.launch {
            // A null result means nothing newer was found, and the coroutine stops without
            // touching state.
            val info = UpdateChecker.newer(app) ?: return@launch
            // Respect a "ask me later" snooze.
            if (!UpdateChecker.isSnoozed(app, info.versionCode ?: 0)) {
                _state.update { it.copy(update = info) }
            }
        }
    }

    /** Dismiss the prompt for a while. */
    fun updateLater() {
        // A snooze is stored only when the update has a versionCode, but the prompt is cleared
        // either way.
        val info = _state.value.update
        if (info != null) {
            info.versionCode?.let { UpdateChecker.snooze(app, it) }
        }
        _state.update { it.copy(update = null) }
    }

    /** Invites addressed to this person. */
    fun loadMyInvites() {
        viewModelScope.launch {
            // A failed fetch is dropped silently and the previous list stays, while null data
            // becomes an empty list.
            runCatching { client.api.myInvitations().data ?: emptyList() }
                .onSuccess { list ->
                    _state.update { current -> current.copy(myInvites = list) }
                }
        }
    }

    /** Accept an invitation and go straight to the home it grants. */
    fun acceptInvite(invite: MyInvitationDto) {
        // loading stays set on success because refreshAll sets it again and the screen load clears
        // it.
        _state.update { it.copy(loading = true, error = null) }
        viewModelScope.launch {
            runCatching { client.api.acceptInvitation(invite.id) }
                .onSuccess {
                    // The server's reply is preferred, falling back to the invite's own home id.
                    session.currentHomeId = it.homeId ?: invite.homeId
                    // Removes only the handled invite by id, so the list updates without another
                    // fetch.
                    _state.update { current ->
                        current.copy(
                            notice = it.message,
                            myInvites = current.myInvites.filter { inv -> inv.id != invite.id },
                        )
                    }
                    // Reloads the account so the new home appears in homes before it is opened.
                    refreshAll()
                }
                .onFailure { handleError(it) }
        }
    }

    /** Turn an invitation down and drop it from the list. */
    fun declineInvite(invite: MyInvitationDto) {
        viewModelScope.launch {
            // Unlike accepting, declining shows no loading state and does not reload anything.
            runCatching { client.api.declineInvitation(invite.id) }
                .onSuccess {
                    _state.update { current ->
                        current.copy(
                            notice = it.message,
                            myInvites = current.myInvites.filter { inv -> inv.id != invite.id },
                        )
                    }
                }
                .onFailure { handleError(it) }
        }
    }

    // ---- Login --------------------------------------------------------------

    /**
     * @param code an authenticator code, for accounts that ask for one.
     */
    fun login(server: String, email: String, password: String,
              code: String? = null, remember: Boolean = true) {
        // Checked before anything is saved, so a blank form leaves the session untouched.
        if (email.isBlank() || password.isBlank()) {
            _state.update { it.copy(error = "Enter your email and password.") }
            return
        }
        // The email is stored trimmed and lowercased, and unticking remember wipes any stored
        // email.
        session.rememberedEmail = if (remember) email.trim().lowercase() else null
        session.serverUrl = server
        // serverUrl is read back from the session rather than the argument, so the state shows
        // whatever the session kept.
        _state.update { it.copy(loading = true, error = null, serverUrl = session.serverUrl) }
        viewModelScope.launch {
            runCatching {
                // A blank or whitespace-only code is sent as null rather than an empty string.
                client.api.login(
                    LoginRequest(
                        email.trim().lowercase(),
                        password,
                        deviceName(),
                        code?.trim()?.takeIf { it.isNotEmpty() },
                    ),
                )
            }.onSuccess { resp ->
                session.token = resp.token
                session.userName = resp.user?.name
                val homes = resp.homes ?: emptyList()
                // Falls back to the first listed home, and stays null when the account has no
                // homes.
                session.currentHomeId = resp.currentHomeId ?: homes.firstOrNull()?.id
                _state.update {
                    it.copy(
                        loading = false,
                        userName = resp.user?.name,
                        homes = homes,
                        userEmail = resp.user?.email,
                    )
                }
                // A successful sign-in hides the code field again.
                _state.update { it.copy(needCode = false) }
                // Drop any writes queued under a previous login.
                app.offlineQueue.clear()
                if (session.remindersOn) ReminderWorker.schedule(app)
                // Pick up any invitations waiting for this person.
                loadMyInvites()
                // Only ask for a home when the account doesn't have exactly one
                // and the server named none.
                if (homes.size == 1 || resp.currentHomeId != null) {
                    // For example, with two homes and no server choice, the session already holds
                    // the first home's id, but the list is shown and selectHome overwrites it.
                    loadHome()
                } else {
                    showHomes()
                }
            }.onFailure { e ->
                val msg = client.describe(e)
                // Either the server asked for a code, or one was supplied and
                // was not accepted, so ask for it.
                val askCode = msg.contains("authenticator", ignoreCase = true) ||
                    (code != null && msg.contains("code", ignoreCase = true))
                // needCode only ever switches on here, so a later unrelated error keeps the code
                // field visible. For example, a supplied code answered with "invalid code" sets
                // it.
                _state.update {
                    it.copy(loading = false, error = msg, needCode = it.needCode || askCode)
                }
            }
        }
    }

    /** Validate the saved token and restore the session. */
    fun refreshAll() {
        _state.update { it.copy(loading = true, error = null) }
        viewModelScope.launch {
            // Also serves as the token check, because an unauthorised reply reaches handleError
            // and signs the user out.
            runCatching { client.api.me() }
                .onSuccess { resp ->
                    val homes = resp.homes ?: emptyList()
                    // Keep a remembered home only if it still exists on this account.
                    if (session.currentHomeId == null ||
                        homes.none { it.id == session.currentHomeId }
                    ) {
                        // For example, with a remembered home of 7, homes [3, 5] and no server
                        // choice, the session switches to 3.
                        session.currentHomeId = resp.currentHomeId ?: homes.firstOrNull()?.id
                    }
                    _state.update {
                        it.copy(
                            userName = resp.user?.name,
                            homes = homes,
                            userEmail = resp.user?.email,
                        )
                    }
                    // Pick up any invitations waiting for this person.
                    loadMyInvites()
                    // A null id here means the account has no homes at all.
                    if (session.currentHomeId != null) loadHome() else showHomes()
                }
                .onFailure { handleError(it) }
        }
    }

    /**
     * Also clears loading, which login or refreshAll may have left set.
     */
    fun showHomes() =
        _state.update { it.copy(screen = Screen.Homes, loading = false) }

    /**
     * The choice is saved before loading, so it is restored on the next start.
     */
    fun selectHome(home: HomeDto) {
        session.currentHomeId = home.id
        loadHome()
    }

    /** Fetch the current home and its people in one step. */
    fun loadHome() {
        _state.update { it.copy(loading = true, error = null) }
        viewModelScope.launch {
            runCatching {
                // The two calls run one after the other, and if either fails, no part of the
                // result reaches the state.
                val h = client.api.currentHome()
                val m = client.api.members()
                h to m
            }.onSuccess { (h, m) ->
                // Top up the widget now that we have fresh data.
                WidgetUpdater.refreshSoon(app)
                _state.update {
                    it.copy(
                        loading = false,
                        screen = Screen.Home,
                        home = h,
                        members = m.data ?: emptyList(),
                        invitations = m.invitations ?: emptyList(),
                        canManage = m.canManage == true,
                        myId = m.me,
                    )
                }
            }.onFailure { e ->
                // handleError signs out on an expired session. For anything
                // else, hand them the home list so there is a way forward
                // rather than a dead end.
                if (client.isUnauthorised(e)) {
                    handleError(e)
                } else {
                    // Forgets the home so the next refreshAll picks one again instead of retrying
                    // the failing one.
                    session.currentHomeId = null
                    _state.update { it.copy(loading = false, error = client.describe(e), screen = Screen.Homes) }
                }
            }
        }
    }

    fun logout() {
        viewModelScope.launch {
            // The server's reply or failure is ignored, so local sign-out goes ahead even offline.
            runCatching { client.api.logout() }
            session.clearSession()
            app.offlineQueue.clear()
            ReminderWorker.cancel(app)
            // The state is replaced rather than copied, dropping every account field and keeping
            // only the server and remembered email.
            _state.value = UiState(
                serverUrl = session.serverUrl,
                rememberedEmail = session.rememberedEmail,
            )
            // Passes 0L where loadHome uses the default, so the widget is refreshed after the
            // session is cleared.
            WidgetUpdater.refreshSoon(app, 0L)
        }
    }

    /**
     * The preference is stored first, and the worker is then scheduled or cancelled to match it.
     */
    fun setReminders(on: Boolean) {
        session.remindersOn = on
        if (on) ReminderWorker.schedule(app) else ReminderWorker.cancel(app)
    }

    fun clearError() = _state.update { it.copy(error = null) }
    fun clearNotice() = _state.update { it.copy(notice = null) }

    /** Called from the widget tap to jump to a screen. */
    fun openFromWidget(nav: String) = _state.update { it.copy(pendingNav = nav) }
    /**
     * pendingNav acts as a one-shot signal, and the UI clears it after navigating so the jump is
     * not repeated.
     */
    fun navHandled() = _state.update { it.copy(pendingNav = null) }

    // ---- People -------------------------------------------------------------

    /** Invite someone to the current home and report the result. */
    fun invite(email: String, role: String, onDone: () -> Unit = {}) {
        // Only the email is checked, against Android's address pattern after trimming, while role
        // is sent as given.
        if (!Patterns.EMAIL_ADDRESS.matcher(email.trim()).matches()) {
            _state.update { it.copy(error = "Enter a valid email address.") }
            return
        }
        viewModelScope.launch {
            runCatching {
                client.api.invite(InviteRequest(email.trim().lowercase(), role))
            }.onSuccess {
                _state.update { st -> st.copy(notice = it.message ?: "Invitation sent.") }
                // Runs only on success, before the member list is reloaded.
                onDone()
                // Suspends in the same coroutine, so the notice shows before the fresh list
                // arrives.
                reloadMembers()
            }.onFailure { handleError(it) }
        }
    }

    /** Cancel a pending invitation. */
    fun cancelInvite(id: Long) {
        viewModelScope.launch {
            // Like changeRole and removeMember, this prefers the server's message and falls back
            // to fixed text when it sends none.
            runCatching { client.api.cancelInvite(id) }
                .onSuccess {
                    _state.update { st -> st.copy(notice = it.message ?: "Invitation cancelled.") }
                    reloadMembers()
                }
                .onFailure { handleError(it) }
        }
    }

    fun changeRole(id: Long, role: String) {
        viewModelScope.launch {
            runCatching { client.api.updateMember(id, RoleRequest(role)) }
                .onSuccess {
                    _state.update { st -> st.copy(notice = it.message ?: "Role changed.") }
                    reloadMembers()
                }
                .onFailure { handleError(it) }
        }
    }

    fun removeMember(id: Long) {
        viewModelScope.launch {
            runCatching { client.api.removeMember(id) }
                .onSuccess {
                    _state.update { st -> st.copy(notice = it.message ?: "Removed.") }
                    reloadMembers()
                }
                .onFailure { handleError(it) }
        }
    }

    /**
     * Runs in the caller's coroutine and leaves loading and error alone, so a failed reload keeps
     * the old list without any message.
     */
    private suspend fun reloadMembers() {
        runCatching { client.api.members() }.onSuccess {
            _state.update { st ->
                st.copy(
                    members = it.data ?: emptyList(),
                    invitations = it.invitations ?: emptyList(),
                    canManage = it.canManage == true,
                    myId = it.me,
                )
            }
        }
    }

    // ---- Errors -------------------------------------------------------------

    private fun handleError(e: Throwable) {
        // An expired session is handled in one place: the session is cleared and a fresh state
        // keeps only the server, the remembered email and an explanation.
        if (client.isUnauthorised(e)) {
            session.clearSession()
            _state.value = UiState(
                serverUrl = session.serverUrl,
                rememberedEmail = session.rememberedEmail,
                error = "Your session has ended. Please sign in again.",
            )
            return
        }
        // Other errors keep the current screen and data and only show the described message.
        _state.update { it.copy(loading = false, error = client.describe(e)) }
    }

    /**
     * An empty manufacturer and model join to " ", which trims to empty and falls back to the
     * generic name.
     */
    private fun deviceName(): String =
        listOf(Build.MANUFACTURER, Build.MODEL).joinToString(" ").trim()
            .ifBlank { "Android device" }
}
