/*
 * Drives the chat list, new chat, group creation, contact info, profile and settings screens with
 * the Compose test rule, backed by real repositories on a stub server. Users register when the
 * test instance is built, and each test swaps screens by flipping a mutable state inside
 * setContent, recording navigation callbacks in locals that the assertions read.
 */
package ru.valnolin.messenger.ui.screens

import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.setValue
import androidx.compose.ui.test.hasSetTextAction
import androidx.compose.ui.test.junit4.createComposeRule
import androidx.compose.ui.test.onAllNodesWithText
import androidx.compose.ui.test.onNodeWithContentDescription
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.performClick
import androidx.compose.ui.test.performScrollTo
import androidx.compose.ui.test.performTextInput
import androidx.compose.ui.test.performTextReplacement
import kotlinx.coroutines.runBlocking
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import ru.valnolin.messenger.R
import ru.valnolin.messenger.data.User
import ru.valnolin.messenger.ui.screens.chatlist.ChatListScreen
import ru.valnolin.messenger.ui.screens.contactinfo.ContactInfoScreen
import ru.valnolin.messenger.ui.screens.group.CreateGroupScreen
import ru.valnolin.messenger.ui.screens.newchat.NewChatScreen
import ru.valnolin.messenger.ui.screens.profile.ProfileScreen
import ru.valnolin.messenger.ui.screens.profile.SettingsScreen
import ru.valnolin.messenger.viewmodel.*
import stub.tinode.TinodeStubServer

/** Chat list, new chat, create group, contact info, profile and settings against the stand-in server. */
@RunWith(RobolectricTestRunner::class)
class OtherScreensTest {
    @get:Rule val rule = createComposeRule()
    private val ctx = RuntimeEnvironment.getApplication()
    private val server = TinodeStubServer()
    private val host = server.start()

    /**
     * Registers synchronously and throws on failure, so no test starts with a user lacking a uid.
     */
    private fun user(login: String) = User(login).also { u -> runBlocking { u.register(host).getOrThrow() } }
    private val bob = user("bob")
    private val alice = user("alice")

    @After fun stop() = server.shutdown()

    // The idle lets coroutines resumed on the main looper run.
    private fun waitUntil(condition: () -> Boolean) = rule.waitUntil(10_000) { rule.waitForIdle(); condition() }
    private fun waitFor(text: String) = waitUntil { rule.onAllNodesWithText(text, substring = true).fetchSemanticsNodes().isNotEmpty() }

    @Test fun chatListUnreadThenNewChatSearchOpensChat() {
        // bob sends before the screens exist, so alice's list must load them when first shown.
        runBlocking { bob.chats.openTopic(alice.uid); bob.chats.sendText(alice.uid, "привет"); bob.chats.sendText(alice.uid, "как дела?") }
        val vm = ChatListViewModel(alice.chats)
        var newChat by mutableStateOf(false)
        // Holds the topic and title passed to the open-chat callback.
        var opened: Pair<String, String>? = null
        rule.setContent {
            if (newChat) NewChatScreen({ t, n -> opened = t to n }, {}, {}, {}, NewChatViewModel(alice.chats))
            else ChatListScreen({ t, n -> opened = t to n }, { newChat = true }, {}, vm)
        }
        waitFor("как дела?")
        rule.onNodeWithText("BOB").assertExists()
        // The unread badge for bob's two messages.
        rule.onNodeWithText("2").assertExists()
        waitUntil { vm.totalUnread.value == 2 }
        rule.onNodeWithText("BOB").performClick()
        assertEquals(bob.uid to "BOB", opened)
        opened = null

        // The list's button flips newChat, swapping in NewChatScreen within the same content.
        rule.onNodeWithContentDescription(ctx.getString(R.string.chat_new)).performClick()
        // The screen's text field receives the search query.
        rule.onNode(hasSetTextAction()).performTextInput("bo")
        waitFor("BOB")
        rule.onNodeWithText("BOB").performClick()
        assertEquals(bob.uid to "BOB", opened)
    }

    @Test fun createGroupThenInfoShowsMembersAndLeaves() {
        // While null, the create form shows; the create callback's topic switches to the group's
        // info screen.
        var topic by mutableStateOf<String?>(null)
        var left = false
        rule.setContent {
            topic?.let { ContactInfoScreen(it, "Команда", {}, { left = true }, ContactInfoViewModel(alice.chats)) }
                ?: CreateGroupScreen({ t, _ -> topic = t }, {}, CreateGroupViewModel(alice.chats))
        }
        rule.onNodeWithText("Название группы").performTextInput("Команда")
        rule.onNodeWithText("Поиск по имени или логину").performTextInput("bob")
        waitFor("BOB")
        rule.onNodeWithText("BOB").performClick()
        rule.onNodeWithText("Создать").performClick()
        waitUntil { topic != null }
        // Group topics begin with grp.
        assertTrue(topic!!.startsWith("grp"))

        // The member count covers alice and bob.
        waitFor("Участники: 2")
        rule.onNodeWithText("BOB").assertExists()
        // The leave button is scrolled into view before the click.
        rule.onNodeWithText("Покинуть группу").performScrollTo().performClick()
        waitUntil { left }
        // Refreshes from the server so the check does not rest on a cached list.
        runBlocking { alice.chats.refreshChats() }
        assertTrue(alice.chats.chats.value.none { it.topic == topic })
    }

    @Test fun profileNameReachesServerAndSettingsLogsOut() {
        var settings by mutableStateOf(false)
        var loggedOut = false
        rule.setContent {
            if (settings) SettingsScreen({}, { loggedOut = true }, SettingsViewModel(alice.session))
            else ProfileScreen({}, { settings = true }, ProfileViewModel(alice.chats))
        }
        // The profile shows the login once loaded.
        waitFor("alice")
        // Replaces the name field's text rather than appending to it.
        rule.onNode(hasSetTextAction()).performTextReplacement("Алиса Новая")
        rule.onNodeWithText("Сохранить").performClick()
        // Polls bob's search until the server returns the new name.
        waitUntil { runBlocking { bob.chats.searchUsers("alice") }.any { it.name == "Алиса Новая" } }

        rule.onNodeWithContentDescription("Настройки").performClick()
        waitFor("Аккаунт: alice")
        rule.onNodeWithText(ctx.getString(R.string.profile_logout)).performClick()
        // The logout callback has already run when the click returns, so no wait is needed.
        assertTrue(loggedOut)
    }
}
