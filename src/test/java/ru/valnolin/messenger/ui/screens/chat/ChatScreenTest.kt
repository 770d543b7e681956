/*
 * Runs the chat screen with real repositories, each user with its own in-memory database, on a
 * stub server, inside a ComponentActivity so activity results and permission requests can be
 * dispatched by hand. open sets the content through a StateRestorationTester, so tests can emulate
 * a recreated activity, and puts the mini player bar under the chat as the app lays them out.
 * Tests cover history, sending, receipts and deletion, a gallery image and its zoom viewer, the
 * camera path through a permission and a file provider, and an audio message driving the global
 * mini player.
 */
package ru.valnolin.messenger.ui.screens.chat

import android.Manifest.permission.CAMERA
import android.app.Activity
import android.app.Application
import android.content.Intent
import android.content.pm.PackageManager
import android.net.Uri
import android.provider.MediaStore
import androidx.activity.ComponentActivity
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.ui.Modifier
import androidx.compose.ui.semantics.SemanticsProperties
import androidx.compose.ui.test.SemanticsMatcher
import androidx.compose.ui.test.junit4.StateRestorationTester
import androidx.compose.ui.test.assert
import androidx.compose.ui.test.doubleClick
import androidx.compose.ui.test.hasSetTextAction
import androidx.compose.ui.test.junit4.createAndroidComposeRule
import androidx.compose.ui.test.longClick
import androidx.compose.ui.test.onAllNodesWithContentDescription
import androidx.compose.ui.test.onAllNodesWithText
import androidx.compose.ui.test.onNodeWithContentDescription
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.performClick
import androidx.compose.ui.test.performTextInput
import androidx.compose.ui.test.performTouchInput
import androidx.compose.ui.test.pinch
import androidx.lifecycle.SavedStateHandle
import androidx.room.Room
import androidx.test.core.app.ApplicationProvider
import java.awt.image.BufferedImage
import java.io.File
import javax.imageio.ImageIO
import kotlinx.coroutines.flow.first
import kotlinx.coroutines.runBlocking
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowMediaPlayer
import ru.valnolin.messenger.MiniPlayerBar
import ru.valnolin.messenger.MiniPlayerManager
import ru.valnolin.messenger.R
import ru.valnolin.messenger.data.ChatRepository
import ru.valnolin.messenger.data.SessionRepository
import ru.valnolin.messenger.data.TinodeClient
import ru.valnolin.messenger.data.local.AppDatabase
import ru.valnolin.messenger.service.NetworkMonitor
import ru.valnolin.messenger.ui.theme.ValnolinTheme
import ru.valnolin.messenger.viewmodel.ChatViewModel
import stub.tinode.TinodeStubServer

@RunWith(RobolectricTestRunner::class)
class ChatScreenTest {
    /**
     * An activity rule, so tests can read started activities, request codes and the result
     * registry from rule.activity.
     */
    @get:Rule val rule = createAndroidComposeRule<ComponentActivity>()
    /**
     * Content is set through this tester so emulateSavedInstanceStateRestore can rebuild it.
     */
    private val restore = StateRestorationTester(rule)
    private val app: Application = ApplicationProvider.getApplicationContext()
    private val server = TinodeStubServer()
    private val host = server.start()

    /**
     * A local bundle, separate from the data package's User: session, chat repository and the
     * database the view model also takes.
     */
    private class User(val session: SessionRepository, val repo: ChatRepository, val db: AppDatabase) {
        // Throws until the session has a uid.
        val uid get() = session.myUid.value!!
    }

    private fun user(login: String) = runBlocking {
        val client = TinodeClient(app)
        val session = SessionRepository(app, client, NetworkMonitor(app))
        val db = Room.inMemoryDatabaseBuilder(app, AppDatabase::class.java).build()
        // Empty email and phone, password secret1, display name equal to the login.
        session.registerWithFullProfile(login, "secret1", login, "", "", host).getOrThrow()
        User(session, ChatRepository(client, db, session), db)
    }

    /** [me]'s chat with [peer] on screen, with the mini player bar under it as the app shows it. */
    private fun open(me: User, peer: User) {
        // The saved state names the peer's uid as topic and a fixed title.
        val vm = ChatViewModel(app, me.repo, me.db, SavedStateHandle(mapOf("topicName" to peer.uid, "topicTitle" to "Боб")))
        restore.setContent {
            ValnolinTheme {
                Column {
                    // weight(1f) gives the chat all the space the bar below leaves.
                    Box(Modifier.weight(1f)) { ChatScreen(vm.topic, vm.title, {}, {}, {}, vm) }
                    // isVisible is read during composition, so the bar appears and leaves as
                    // MiniPlayerManager changes.
                    if (MiniPlayerManager.isVisible) MiniPlayerBar(MiniPlayerManager::openScreen, MiniPlayerManager::close)
                }
            }
        }
    }

    /**
     * With gone true, waits until no node shows the text; capped at 15 s.
     */
    private fun waitFor(text: String, gone: Boolean = false) = rule.waitUntil(15_000) {
        rule.onAllNodesWithText(text).fetchSemanticsNodes().isEmpty() == gone
    }

    /**
     * Opens the attach menu, then picks the source by its label.
     */
    private fun attach(source: String) {
        rule.onNodeWithContentDescription("Прикрепить").performClick()
        rule.onNodeWithText(source).performClick()
    }

    /** Uploaded, sent, and loaded back through the auth-header image loader. */
    private fun waitForImage() =
        rule.waitUntil(15_000) { rule.onAllNodesWithContentDescription("Изображение").fetchSemanticsNodes().isNotEmpty() }

    @After fun tearDown() {
        // MiniPlayerManager is shared across tests, so it is closed before the next test composes.
        MiniPlayerManager.close()
        server.shutdown()
    }

    @Test fun historySendReceiveReadAndDelete() {
        val alice = user("alice")
        val bob = user("bob")
        // Sent before alice opens the chat, so it reaches her as history.
        runBlocking { bob.repo.sendText(alice.uid, "Привет из истории") }
        open(alice, bob)
        waitFor("Привет из истории")
        // The date separator for today's messages.
        rule.onNodeWithText("Сегодня").assertExists()
        // Alice's screen read Bob's message: Bob's copy gets the read mark.
        rule.waitUntil(15_000) { runBlocking { bob.repo.messages(alice.uid).first() }.any { it.isRead } }

        rule.onNode(hasSetTextAction()).performTextInput("Мой ответ")
        rule.onNodeWithContentDescription(app.getString(R.string.chat_send)).performClick()
        waitFor("Мой ответ")
        // Opened again with the own reply last: nothing is left unread.
        val again = ChatViewModel(app, alice.repo, alice.db, SavedStateHandle(mapOf("topicName" to bob.uid)))
        // Waits for three items in its message list and a non-empty chat list; the idle wait lets
        // main-looper work run between checks.
        rule.waitUntil(15_000) { rule.waitForIdle(); again.messages.value.size == 3 && alice.repo.chats.value.isNotEmpty() }
        // With alice's own reply last, the unread count is zero.
        assertEquals(0, alice.repo.chats.value.single().unread)
        runBlocking { bob.repo.sendText(alice.uid, "Живое сообщение") }
        waitFor("Живое сообщение")

        // A long press on the own reply opens the menu with the delete entry.
        rule.onNodeWithText("Мой ответ").performTouchInput { longClick() }
        rule.onNodeWithText(app.getString(R.string.chat_delete)).performClick()
        waitFor("Мой ответ", gone = true)
    }

    @Test fun pickedImageIsSentAndZooms() {
        val alice = user("alice")
        open(alice, user("bob"))
        attach("Галерея")
        // The gallery picker was started for a result; its request code routes the result
        // dispatched below.
        val pick = shadowOf(rule.activity).nextStartedActivityForResult
        // A real 8x8 PNG in the cache, readable through a file Uri.
        val png = File(app.cacheDir, "pic.png").also { ImageIO.write(BufferedImage(8, 8, BufferedImage.TYPE_INT_RGB), "png", it) }
        rule.activity.activityResultRegistry.dispatchResult(pick.requestCode, Activity.RESULT_OK, Intent().setData(Uri.fromFile(png)))
        waitForImage()

        // Tapping the image opens the viewer, whose state description reports the zoom.
        rule.onNodeWithContentDescription("Изображение").performClick()
        val viewer = rule.onNodeWithContentDescription("Просмотр изображения")
        fun zoom(z: String) = viewer.assert(SemanticsMatcher.expectValue(SemanticsProperties.StateDescription, z))
        zoom("1.0x")
        // A double tap goes to 3.0x, and a second one returns to 1.0x.
        viewer.performTouchInput { doubleClick() }
        zoom("3.0x")
        viewer.performTouchInput { doubleClick() }
        zoom("1.0x")
        // Two fingers start near the centre and spread to the left and right edges, ending at
        // 5.0x.
        viewer.performTouchInput { pinch(center - percentOffset(.05f, 0f), centerLeft, center + percentOffset(.05f, 0f), centerRight) }
        zoom("5.0x")
        rule.onNodeWithContentDescription("Закрыть").performClick()
        // Closing removes the viewer.
        viewer.assertDoesNotExist()
        // The image message keeps the long-press delete menu.
        rule.onNodeWithContentDescription("Изображение").performTouchInput { longClick() }
        rule.onNodeWithText(app.getString(R.string.chat_delete)).assertExists()
    }

    @Test fun cameraAsksPermissionThenSendsPhoto() {
        open(user("alice"), user("bob"))
        attach("Камера")
        val asked = shadowOf(rule.activity).lastRequestedPermission
        // CAMERA is the only permission requested.
        assertEquals(listOf(CAMERA), asked.requestedPermissions.toList())
        restore.emulateSavedInstanceStateRestore() // the activity may be recreated behind the dialog and the camera
        // Grants the permission in the shadow, then delivers the result the dialog would.
        shadowOf(app).grantPermissions(CAMERA)
        rule.activity.onRequestPermissionsResult(asked.requestCode, arrayOf(CAMERA), intArrayOf(PackageManager.PERMISSION_GRANTED))
        // After the grant, the capture intent is launched for a result.
        val camera = shadowOf(rule.activity).nextStartedActivityForResult
        assertEquals(MediaStore.ACTION_IMAGE_CAPTURE, camera.intent.action)
        val out = camera.intent.getParcelableExtra(MediaStore.EXTRA_OUTPUT, Uri::class.java)!!
        // The output Uri comes from the app's file provider.
        assertEquals("ru.valnolin.messenger.fileprovider", out.authority)
        // A second recreation while the camera is open; the pending capture must survive it.
        restore.emulateSavedInstanceStateRestore()
        // The camera writes its photo where the intent points; the app reads it back through the provider.
        ImageIO.write(BufferedImage(8, 8, BufferedImage.TYPE_INT_RGB), "jpg", File(app.cacheDir, "images/" + out.lastPathSegment))
        // RESULT_OK with no data: the app reads the photo from the output Uri.
        rule.activity.activityResultRegistry.dispatchResult(camera.requestCode, Activity.RESULT_OK, null)
        waitForImage()
    }

    @Test fun audioShowsMiniPlayerThatOpensChatAndCloses() {
        val alice = user("alice")
        val bob = user("bob")
        runBlocking { // an audio attachment: the Drafty AU entity with an uploaded file (the app only plays them)
            // Uploads 64 bytes as audio/mpeg; the returned reference goes into the entity data.
            val ref = bob.repo.tinodeClient.httpClient.upload(ByteArray(64), "audio/mpeg") {}
            val data = mapOf("mime" to "audio/mpeg", "ref" to ref, "name" to "song.mp3")
            // A one-character text whose format span, at 0 with length 1, points at entity 0, the
            // AU entity.
            bob.repo.tinodeClient.publish(alice.uid, mapOf("txt" to " ", "fmt" to listOf(mapOf("at" to 0, "len" to 1, "key" to 0)),
                "ent" to listOf(mapOf("tp" to "AU", "data" to data))))
        }
        ShadowMediaPlayer.setMediaInfoProvider { ShadowMediaPlayer.MediaInfo(1000, -1) } // still loading
        // EMULATE makes calls in a state the player does not allow behave as the platform player
        // would.
        ShadowMediaPlayer.setCreateListener { _, player -> player.invalidStateBehavior = ShadowMediaPlayer.InvalidStateBehavior.EMULATE }
        var opened: String? = null
        // The global open-chat callback records the topic.
        MiniPlayerManager.onOpenChat = { topic, _ -> opened = topic }
        open(alice, bob)
        waitFor("song.mp3")
        rule.onNodeWithContentDescription("Воспроизвести").performClick()
        // The two play controls, found by content description, are pressed in turn.
        rule.onNodeWithContentDescription("Играть").performClick()
        // Index 1 is the second node with the file name, the bar composed after the chat; clicking
        // it must open bob's chat.
        rule.onAllNodesWithText("song.mp3")[1].performClick()
        assertEquals(bob.uid, opened)
        rule.onNodeWithContentDescription("Закрыть").performClick()
        assertFalse(MiniPlayerManager.isVisible)
        // Closing leaves only the message's own file name.
        assertEquals(1, rule.onAllNodesWithText("song.mp3").fetchSemanticsNodes().size)
    }
}
