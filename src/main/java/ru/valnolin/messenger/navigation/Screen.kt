/*
 * Route strings for navigation. Chat and ContactInfo take two path arguments, which createRoute
 * fills with URL-encoded values so a name or title containing "/" or spaces stays one path
 * segment.
 */
package ru.valnolin.messenger.navigation

import android.net.Uri

/** Navigation routes; ChatList and Chats are the same "chats" destination. */
sealed class Screen(val route: String) {
    data object Login : Screen("login")
    data object Register : Screen("register")
    data object ChatList : Screen("chats")
    data object Chats : Screen("chats")
    data object Contacts : Screen("contacts")
    data object Search : Screen("search")
    data object Profile : Screen("profile")
    data object Settings : Screen("settings")
    data object NewChat : Screen("new_chat")
    data object CreateGroup : Screen("create_group")
    data object Calls : Screen("calls")

    data object Chat : Screen("chat/{topicName}/{topicTitle}") {
        /**
         * Must equal the {topicName} placeholder in the route, or the argument is not found.
         */
        const val ARG_CHAT_ID = "topicName"
        /**
         * For example, createRoute("grp1", "A/B") gives "chat/grp1/A%2FB"; with no title, the
         * topic name is shown as the title.
         */
        fun createRoute(topicName: String, topicTitle: String = topicName) =
            "chat/${Uri.encode(topicName)}/${Uri.encode(topicTitle)}"
    }

    data object ContactInfo : Screen("contact_info/{topicName}/{topicTitle}") {
        fun createRoute(topicName: String, topicTitle: String) =
            "contact_info/${Uri.encode(topicName)}/${Uri.encode(topicTitle)}"
    }
}
