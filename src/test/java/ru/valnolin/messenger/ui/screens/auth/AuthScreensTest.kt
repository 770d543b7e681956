/*
 * Exercises the login and registration screens through an AuthViewModel and SessionRepository
 * connected to a stub server that the @Before method starts. Helpers find fields by their label
 * text, scroll them into view, clear and type, and wait while letting the main looper run. Tests
 * cover wrong and right passwords, a full registration reached from the login screen, form checks
 * that send nothing, an unreachable server, and the loading state shown while a request hangs.
 */
package ru.valnolin.messenger.ui.screens.auth

import android.content.Context
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.ui.semantics.ProgressBarRangeInfo
import androidx.compose.ui.test.hasClickAction
import androidx.compose.ui.test.hasProgressBarRangeInfo
import androidx.compose.ui.test.hasSetTextAction
import androidx.compose.ui.test.hasText
import androidx.compose.ui.test.junit4.StateRestorationTester
import androidx.compose.ui.test.junit4.createComposeRule
import androidx.compose.ui.test.onNodeWithContentDescription
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.performClick
import androidx.compose.ui.test.performScrollTo
import androidx.compose.ui.test.performTextClearance
import androidx.compose.ui.test.performTextInput
import androidx.test.core.app.ApplicationProvider
import java.net.ServerSocket
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.runBlocking
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Before
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import ru.valnolin.messenger.R
import ru.valnolin.messenger.data.AuthState
import ru.valnolin.messenger.data.SessionRepository
import ru.valnolin.messenger.data.TinodeClient
import ru.valnolin.messenger.service.NetworkMonitor
import ru.valnolin.messenger.viewmodel.AuthUiState
import ru.valnolin.messenger.viewmodel.AuthViewModel
import stub.tinode.TinodeStubServer

@RunWith(RobolectricTestRunner::class)
class AuthScreensTest {
    @get:Rule val rule = createComposeRule()
    private val server = TinodeStubServer()
    private lateinit var host: String
    private val context: Context = ApplicationProvider.getApplicationContext()
    private val session by lazy { SessionRepository(context, TinodeClient(context), NetworkMonitor(context)) }
    private val vm by lazy { AuthViewModel(session).also { it.host = host } }

    @Before fun start() { host = server.start() }
    @After fun stop() = server.shutdown()

    private fun str(id: Int) = context.getString(id)
    /**
     * Matches the editable node whose text includes the label, clears it, then types, so retyping
     * a field replaces its value.
     */
    private fun type(label: Int, value: String) = rule.onNode(hasSetTextAction() and hasText(str(label)))
        .performScrollTo().run { performTextClearance(); performTextInput(value) }
    private fun click(text: Int) = rule.onNode(hasClickAction() and hasText(str(text))).performScrollTo().performClick()
    /** Waits, letting the main looper run (coroutines resume there). */
    private fun until(condition: () -> Boolean) = rule.waitUntil(10_000) { rule.waitForIdle(); condition() }
    /**
     * Substring match, so a text can be found inside a longer message.
     */
    private fun waitText(text: String) = until { rule.onAllNodes(hasText(text, substring = true)).fetchSemanticsNodes().isNotEmpty() }

    /** A user "alice" made by another client, then logged out. */
    private fun registerAlice() = runBlocking(Dispatchers.IO) {
        val other = SessionRepository(context, TinodeClient(context), NetworkMonitor(context))
        other.registerWithFullProfile("alice", "secret1", "Алиса", "alice@ex.ru", "+79001234567", host).getOrThrow()
        other.logout()
    }

    @Test fun loginWithWrongThenGoodPassword() {
        registerAlice()
        var successes = 0
        rule.setContent { LoginScreen({ successes++ }, {}, vm) }
        type(R.string.login_username, "alice")
        type(R.string.login_password, "wrong")
        click(R.string.login_button)
        // The server's failure text is shown on screen.
        waitText("authentication failed")
        assertEquals(AuthState.Unauthenticated, session.authState.value)
        type(R.string.login_password, "secret1")
        click(R.string.login_button)
        // The success callback fires once, after the correct password.
        until { successes == 1 }
        assertEquals(AuthState.Authenticated, session.authState.value)
    }

    /** Registration opened from the login screen uses the server typed there. */
    @Test fun registerFullProfileShowsMatchThenLogsIn() {
        var successes = 0
        val vm = AuthViewModel(session).also { it.host = "" } // a fresh start: no server chosen yet
        rule.setContent {
            val register = remember { mutableStateOf(false) }
            if (register.value) RegisterScreen({ successes++ }, {}, vm) else LoginScreen({}, { register.value = true }, vm)
        }
        // The host typed on the login screen goes into the shared vm, which the register screen
        // then uses.
        type(R.string.login_host, host)
        // Switches to RegisterScreen with the same vm instance.
        click(R.string.login_no_account)
        type(R.string.register_username, "bob_1")
        type(R.string.register_name_optional, "Боб")
        type(R.string.register_email, "bob@ex.ru")
        // A phone with spaces, brackets and a dash, which registration accepts.
        type(R.string.register_phone, "+7 (900) 765-43-21")
        type(R.string.register_password, "secret1")
        type(R.string.register_password_confirm, "secret1")
        // The availability check against the typed host reports bob_1 free.
        waitText(str(R.string.register_username_available))
        rule.onNodeWithText("Пароли совпадают").assertExists()
        // Toggling visibility reveals the typed password text.
        rule.onNodeWithContentDescription("Показать пароль").performClick()
        rule.onNodeWithText("secret1").assertExists() // the confirmation is shown in clear
        click(R.string.register_button)
        until { successes == 1 }
        assertEquals(AuthState.Authenticated, session.authState.value)
    }

    @Test fun formChecksSendNothing() {
        registerAlice()
        val restore = StateRestorationTester(rule)
        restore.setContent { RegisterScreen({}, {}, vm) }
        // Submitting the empty form shows the four errors listed below at once.
        click(R.string.register_button)
        listOf("Логин слишком короткий", "Неверный адрес почты", "Неверный номер телефона",
            "Пароль слишком короткий").forEach { rule.onNodeWithText(it).assertExists() }
        // alice is taken by registerAlice, the email lacks a domain and the passwords differ,
        // while the phone is valid.
        type(R.string.register_username, "alice")
        type(R.string.register_email, "bad@")
        type(R.string.register_phone, "+79001112233")
        type(R.string.register_password, "secret1")
        type(R.string.register_password_confirm, "secret2")
        restore.emulateSavedInstanceStateRestore() // the form outlives a recreated activity
        // The taken-login notice appears after restoration, so the typed login survived and its
        // check ran.
        waitText(str(R.string.register_username_taken))
        click(R.string.register_button)
        listOf("Логин занят", "Неверный адрес почты", "Пароли не совпадают")
            .forEach { rule.onNodeWithText(it).assertExists() }
        // The vm never left Idle and no session formed: the form checks stopped the request.
        assertEquals(AuthUiState.Idle, vm.uiState.value)
        assertEquals(AuthState.Unauthenticated, session.authState.value)
        // An unreachable server tells nothing: no login shows as free.
        vm.host = "127.0.0.1:" + ServerSocket(0).use { it.localPort }
        // A failed check yields null, neither free nor taken.
        assertNull(runBlocking { vm.isAvailable("basic", "dave") })
    }

    /**
     * The socket stays open for the whole test: it listens but never answers, so the registration
     * request hangs and Loading lasts.
     */
    @Test fun spinnerWhileLoading(): Unit = ServerSocket(0).use { silent ->
        rule.setContent { RegisterScreen({}, {}, vm) }
        // Points the vm at the silent socket before any field is typed.
        vm.host = "127.0.0.1:${silent.localPort}"
        type(R.string.register_username, "carol")
        type(R.string.register_email, "carol@ex.ru")
        type(R.string.register_phone, "+79005554433")
        type(R.string.register_password, "secret1")
        type(R.string.register_password_confirm, "secret1")
        val button = rule.onNode(hasClickAction() and hasText(str(R.string.register_button))).performScrollTo()
        rule.mainClock.autoAdvance = false // the spinner's animation would otherwise run the clock on
        button.performClick()
        // One frame lets the click's state change compose without running the spinner animation
        // forward.
        rule.mainClock.advanceTimeByFrame()
        assertEquals(AuthUiState.Loading, vm.uiState.value)
        // Searches the unmerged tree for an indeterminate progress indicator.
        rule.onNode(hasProgressBarRangeInfo(ProgressBarRangeInfo.Indeterminate), true).assertExists()
        // use returns its block's last value; Unit makes it match the declared type, since
        // assertExists returns an interaction.
        Unit
    }
}
