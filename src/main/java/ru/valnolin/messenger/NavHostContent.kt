/*
 * Builds the app's navigation graph as a callable composable: invoking it with scaffold padding
 * hosts a NavHost that starts at the chats route. Each route maps to a screen, mostly through
 * content factories that receive the nav controller. The chats and settings factories also receive
 * the logout callback. The same controller drives back navigation and chat opening across the
 * screens.
 */
package ru.valnolin.messenger

import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.padding
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.navigation.NavHostController
import androidx.navigation.NavType
import androidx.navigation.compose.NavHost
import androidx.navigation.compose.composable
import androidx.navigation.navArgument
import ru.valnolin.messenger.navigation.Screen
import ru.valnolin.messenger.ui.screens.newchat.ContactsScreen
import ru.valnolin.messenger.ui.screens.newchat.NewChatScreen
import ru.valnolin.messenger.ui.screens.newchat.SearchScreen

class NavHostContent(
    private val navController: NavHostController,
    private val onLogoutRequired: () -> Unit
) {
    @Composable
    operator fun invoke(padding: PaddingValues) {

        // The scaffold padding is applied to the whole host, so every destination is laid out
        // inside it.
        NavHost(
        navController = navController,
        startDestination = Screen.Chats.route,
        modifier = Modifier.padding(padding)
    ) {
        composable(Screen.Chats.route, content = chatsContent(onLogoutRequired, navController))
        // Chat and contact info declare the same two string arguments, topicName and topicTitle,
        // which are read from the route.
        composable(
            route = Screen.Chat.route,
            arguments = listOf(
                navArgument("topicName") { type = NavType.StringType },
                navArgument("topicTitle") { type = NavType.StringType },
            ),
            content = chatContent(navController)
        )
        composable(
            route = Screen.ContactInfo.route,
            arguments = listOf(
                navArgument("topicName") { type = NavType.StringType },
                navArgument("topicTitle") { type = NavType.StringType },
            ),
            content = contactInfoContent(navController)
        )
        composable(Screen.CreateGroup.route, content = createGroupContent(navController))
        composable(Screen.NewChat.route) {
            NewChatScreen(
                onNavigateToChat = openChatAction(navController),
                onOpenCreateGroup = openCreateGroupAction(navController),
                onFindByUsername = { },
                onBack = { navController.popBackStack() }
            )
        }
        composable(Screen.Calls.route) { ComingSoonScreen("Звонки") }
        composable(Screen.Settings.route, content = settingsContent(onLogoutRequired, navController))
        composable(Screen.Profile.route, content = profileContent(navController))
        // Contacts and search reuse the chat-opening action built from the same controller as the
        // new-chat screen.
        composable(Screen.Contacts.route) { ContactsScreen(openChatAction(navController)) }
        composable(Screen.Search.route) { SearchScreen(openChatAction(navController)) }
    }
    }
}
