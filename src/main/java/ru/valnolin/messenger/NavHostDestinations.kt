package ru.valnolin.messenger

import androidx.compose.animation.AnimatedContentScope
import androidx.compose.runtime.Composable
import androidx.navigation.NavBackStackEntry
import androidx.navigation.NavController
import androidx.navigation.NavGraph.Companion.findStartDestination
import ru.valnolin.messenger.navigation.Screen
import ru.valnolin.messenger.ui.screens.chat.ChatScreen
import ru.valnolin.messenger.ui.screens.chatlist.ChatListScreen
import ru.valnolin.messenger.ui.screens.contactinfo.ContactInfoScreen
import ru.valnolin.messenger.ui.screens.group.CreateGroupScreen
import ru.valnolin.messenger.ui.screens.profile.ProfileScreen
import ru.valnolin.messenger.ui.screens.profile.SettingsScreen

/** A destination's content, as composable() takes it. */
typealias Destination = @Composable AnimatedContentScope.(NavBackStackEntry) -> Unit

/** Opens a bottom-bar tab once: the tabs sit above the chats start, each keeping its own stack. */
fun NavController.navigateToTab(route: String) = navigate(route) {
    // saveState keeps the stack of the tab being left, and restoreState brings back the stack of
    // the tab being opened.
    popUpTo(graph.findStartDestination().id) { saveState = true }
    // Tapping the current tab again does not push a second copy of it.
    launchSingleTop = true
    restoreState = true
}

/** Back to the chats tab. */
fun NavController.navTabBack() = popBackStack(graph.findStartDestination().id, false)

/** Opens the chat of a topic. */
fun openChatAction(nav: NavController): (String, String) -> Unit = { topic, title -> nav.navigate(Screen.Chat.createRoute(topic, title)) }

fun openCreateGroupAction(nav: NavController): () -> Unit = { nav.navigate(Screen.CreateGroup.route) }

/**
 * Without arguments the topic is "", and the title falls back to the topic.
 */
private fun NavBackStackEntry.topic() = arguments?.getString("topicName").orEmpty()
private fun NavBackStackEntry.title() = arguments?.getString("topicTitle") ?: topic()

fun chatsContent(onLogoutRequired: () -> Unit, nav: NavController): Destination = {
    ChatListScreen(openChatAction(nav), { nav.navigate(Screen.NewChat.route) }, onLogoutRequired)
}

/**
 * Info and Calls are pushed above the chat, so back from them returns to it.
 */
fun chatContent(nav: NavController): Destination = { entry ->
    val (topic, title) = entry.topic() to entry.title()
    ChatScreen(topic, title, onBack = { nav.popBackStack() },
        onOpenInfo = { nav.navigate(Screen.ContactInfo.createRoute(topic, title)) },
        onOpenCalls = { nav.navigate(Screen.Calls.route) })
}

/** Leaving the chat returns to the chat list. */
fun contactInfoContent(nav: NavController): Destination = { entry ->
    ContactInfoScreen(entry.topic(), entry.title(), { nav.popBackStack() }, { nav.navTabBack() })
}

/** The new group opens in place of Create group and New chat, above the chat list. */
fun createGroupContent(nav: NavController): Destination = {
    CreateGroupScreen({ topic, title -> nav.navigate(Screen.Chat.createRoute(topic, title)) { popUpTo(Screen.Chats.route) } },
        { nav.popBackStack() })
}

fun settingsContent(onLogoutRequired: () -> Unit, nav: NavController): Destination = {
    SettingsScreen({ nav.navTabBack() }, onLogoutRequired)
}

/**
 * Settings opens as a tab, so its stack is saved and restored like the others.
 */
fun profileContent(nav: NavController): Destination = {
    ProfileScreen({ nav.navTabBack() }, { nav.navigateToTab(Screen.Settings.route) })
}
