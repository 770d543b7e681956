/*
 * End-to-end tests that start MainActivity under Robolectric against a TinodeStubServer started
 * for each test instance. Helpers wait for text, click by text and type into fields found by their
 * label. aliceWithMessage prepares server state through the data layer before the app starts. The
 * tests cover login, the tabs, opening a chat, logout stopping playback, a saved session skipping
 * login, and push handling in the messaging service.
 */
package ru.valnolin.messenger

import android.app.NotificationManager
import android.content.Context
import android.graphics.Bitmap
import android.graphics.Canvas
import androidx.compose.ui.test.hasClickAction
import androidx.compose.ui.test.hasSetTextAction
import androidx.compose.ui.test.hasText
import androidx.compose.ui.test.junit4.createEmptyComposeRule
import androidx.compose.ui.test.performClick
import androidx.compose.ui.test.performTextClearance
import androidx.compose.ui.test.performTextInput
import androidx.test.core.app.ActivityScenario
import com.google.firebase.messaging.RemoteMessage
import java.io.File
import org.junit.After
import org.junit.Rule
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.GraphicsMode
import org.robolectric.shadows.ShadowMediaPlayer
import ru.valnolin.messenger.data.User
import ru.valnolin.messenger.data.test
import ru.valnolin.messenger.service.ValnolinFirebaseMessagingService
import stub.tinode.TinodeStubServer

/** The app as Android starts it: ValnolinApp and MainActivity from the manifest, Hilt's graph, the stand-in server. */
@RunWith(RobolectricTestRunner::class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
class StartTest {
    /**
     * An empty rule, because ActivityScenario launches the activity itself.
     */
    @get:Rule val rule = createEmptyComposeRule()
    private val server = TinodeStubServer()
    /**
     * start returns the host that both registration and the login form use.
     */
    private val host = server.start()
    private val app: Context = RuntimeEnvironment.getApplication()

    /**
     * Runs after each test.
     */
    @After fun stop() = server.shutdown()

    private fun str(id: Int) = app.getString(id)
    /**
     * Waits up to 20 seconds for any node whose text contains the given string.
     */
    private fun until(text: String) = rule.waitUntil(20_000) {
        rule.onAllNodes(hasText(text, substring = true)).fetchSemanticsNodes().isNotEmpty()
    }
    /**
     * Clicks the first clickable node with exactly this text; the index throws if there is none.
     */
    private fun click(text: String) = rule.onAllNodes(hasClickAction() and hasText(text))[0].performClick()
    /**
     * Finds the editable field by its label text, then clears it before typing.
     */
    private fun type(label: Int, value: String) =
        rule.onNode(hasSetTextAction() and hasText(str(label))).run { performTextClearance(); performTextInput(value) }

    /** bob writes to alice, whose app (the application's own preferences) keeps the session if [saved]. */
    private fun aliceWithMessage(saved: Boolean) = test {
        // Only the saved variant gets the application context.
        val alice = if (saved) User("alice", app) else User("alice")
        val bob = User("bob")
        alice.register(host).getOrThrow()
        bob.register(host).getOrThrow()
        // Sends to alice's uid, which is the p2p topic between the two users.
        bob.chats.sendText(alice.uid, "Привет от Боба")
        // Both clients disconnect, so the app's own client is the only one connected afterwards.
        alice.client.disconnect()
        bob.client.disconnect()
    }

    @Test fun loginTabsChatAndLogout() {
        aliceWithMessage(saved = false)
        ActivityScenario.launch(MainActivity::class.java).use {
            // No session was saved, so the login screen comes first.
            until(str(R.string.login_button))
            type(R.string.login_username, "alice")
            type(R.string.login_password, "pw")
            type(R.string.login_host, host)
            click(str(R.string.login_button))
            until("Привет от Боба") // the main screen, chats loaded at once
            click(str(R.string.nav_contacts))
            // Waits for bob's row in the Contacts tab.
            until("BOB")
            click(str(R.string.nav_chats))
            click("BOB")
            until(str(R.string.chat_message_hint))
            // Gives every media source a 1000 ms duration so the shadow player can prepare.
            ShadowMediaPlayer.setMediaInfoProvider { ShadowMediaPlayer.MediaInfo(1000, 0) }
            // Starts the mini player directly, with empty headers.
            MiniPlayerManager.play(app, "http://$host/a.mp3", "a.mp3", "t", "t", emptyMap())
            click(str(R.string.nav_settings))
            click(str(R.string.profile_logout))
            until(str(R.string.login_button))
            assertFalse(MiniPlayerManager.isVisible) // playback ends with the session
        }
    }

    @Test fun savedSessionOpensMainScreen() {
        aliceWithMessage(saved = true)
        ActivityScenario.launch(MainActivity::class.java).use {
            // No login steps run: the saved session leads straight to the chats list.
            until("Привет от Боба")
            it.onActivity { a ->
                val view = a.window.decorView
                // The bitmap matches the decor view's size.
                val shot = Bitmap.createBitmap(view.width, view.height, Bitmap.Config.ARGB_8888)
                view.draw(Canvas(shot))
                // Writes a full-quality PNG to target/start.png, creating the folder if needed.
                File("target/start.png").apply { parentFile?.mkdirs() }.outputStream().use { png -> shot.compress(Bitmap.CompressFormat.PNG, 100, png) }
            }
        }
    }

    @Test fun pushTokenAndNotification() {
        // Builds and creates the service without launching any activity.
        val service = Robolectric.buildService(ValnolinFirebaseMessagingService::class.java).create().get()
        service.onNewToken("push-1")
        // The new token is passed on to the session's client.
        assertEquals("push-1", service.sessionRepository.tinodeClient.pushToken)
        // The data payload uses the keys topic, sender and content.
        service.onMessageReceived(RemoteMessage(mapOf("topic" to "usr1", "sender" to "Боб", "content" to "Привет")))
        // single() fails unless exactly one notification was posted.
        val extras = shadowOf(app.getSystemService(NotificationManager::class.java)).allNotifications.single().extras
        // The notification title comes from sender and the text from content.
        assertEquals(listOf("Боб", "Привет"), listOf(extras.getString("android.title"), extras.getString("android.text")))
    }
}
