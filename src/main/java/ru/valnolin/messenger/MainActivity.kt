package ru.valnolin.messenger

import android.os.Bundle
import androidx.activity.ComponentActivity
import androidx.activity.compose.setContent
import androidx.compose.animation.slideInHorizontally
import androidx.compose.animation.slideInVertically
import androidx.compose.animation.slideOutHorizontally
import androidx.compose.animation.slideOutVertically
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.padding
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.automirrored.filled.Chat
import androidx.compose.material.icons.filled.Contacts
import androidx.compose.material.icons.filled.Person
import androidx.compose.material.icons.filled.Search
import androidx.compose.material.icons.filled.Settings
import androidx.compose.material3.Badge
import androidx.compose.material3.BadgedBox
import androidx.compose.material3.Icon
import androidx.compose.material3.NavigationBar
import androidx.compose.material3.NavigationBarItem
import androidx.compose.material3.Scaffold
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.collectAsState
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.ui.Modifier
import androidx.compose.ui.res.stringResource
import androidx.core.splashscreen.SplashScreen.Companion.installSplashScreen
import androidx.hilt.navigation.compose.hiltViewModel
import androidx.lifecycle.lifecycleScope
import androidx.navigation.NavType
import androidx.navigation.compose.NavHost
import androidx.navigation.compose.composable
import androidx.navigation.compose.currentBackStackEntryAsState
import androidx.navigation.compose.rememberNavController
import androidx.navigation.navArgument
import dagger.hilt.android.AndroidEntryPoint
import javax.inject.Inject
import kotlin.jvm.internal.Ref
import kotlinx.coroutines.launch
import ru.valnolin.messenger.data.AuthState
import ru.valnolin.messenger.data.ChatRepository
import ru.valnolin.messenger.data.SessionRepository
import ru.valnolin.messenger.navigation.Screen
import ru.valnolin.messenger.ui.screens.auth.LoginScreen
import ru.valnolin.messenger.ui.screens.auth.RegisterScreen
import ru.valnolin.messenger.ui.theme.ValnolinTheme

@AndroidEntryPoint
class MainActivity : Hilt_MainActivity() {

    @Inject lateinit var sessionRepository: SessionRepository
    @Inject lateinit var chatRepository: ChatRepository

    override fun onCreate(savedInstanceState: Bundle?) {
        // Показываем заставку, пока репозиторий проверяет сессию — затем убираем
        val splash = installSplashScreen()
        super.onCreate(savedInstanceState)

        val keepSplashOnScreen = Ref.BooleanRef().apply { element = true }
        splash.setKeepOnScreenCondition { keepSplashOnScreen.element }
        lifecycleScope.launch { checkSavedSession(keepSplashOnScreen) }
        lifecycleScope.launch { hideSplashAfterDelay(keepSplashOnScreen) }
        lifecycleScope.launch { sessionRepository.restoreSession() }

        setContent {
            ValnolinTheme {
                val authStateHolder = sessionRepository.authState.collectAsState(AuthState.Checking)
                val authState by authStateHolder

                // Показываем заставку, пока проверяем сессию — без мигания экрана
                if (authState is AuthState.Checking) return@ValnolinTheme
                LaunchedEffect(authState) { keepSplashUntilAuthChecked(keepSplashOnScreen, authStateHolder) }

                when (authState) {
                    is AuthState.Authenticated -> MainAppScreen(onLogoutRequired = LogoutAction(this@MainActivity))
                    else -> AuthNavHost(
                        onLoginSuccess = {
                            // Загружаем чаты сразу при входе, не дожидаясь открытия ChatListScreen
                            lifecycleScope.launch {
                                runCatching { chatRepository.refreshChats() }
                            }
                        }
                    )
                }
            }
        }
    }

    @Composable
    fun AuthNavHost(onLoginSuccess: () -> Unit) {
        val nav = rememberNavController()
        NavHost(
            navController = nav,
            startDestination = Screen.Login.route,
            enterTransition = { slideInHorizontally(initialOffsetX = { it }) },
            exitTransition = { slideOutHorizontally(targetOffsetX = { -it }) }
        ) {
            composable(Screen.Login.route) {
                LoginScreen(
                    onLoginSuccess = onLoginSuccess,
                    onNavigateToRegister = { nav.navigate(Screen.Register.route) }
                )
            }
            composable(Screen.Register.route) {
                RegisterScreen(
                    onRegisterSuccess = { nav.popBackStack() },
                    onNavigateToLogin = { nav.popBackStack() }
                )
            }
        }
    }

    @Composable
    fun MainAppScreen(onLogoutRequired: () -> Unit) {
        val nav = rememberNavController()
        MiniPlayerManager.onOpenChat = openChatAction(nav)
        // Индекс активной вкладки
        val selectedTab = remember { mutableStateOf(0) }

        // Общий счётчик непрочитанных — обновляется в реальном времени
        val chatListVm: ru.valnolin.messenger.viewmodel.ChatListViewModel = hiltViewModel()
        val totalUnread by chatListVm.totalUnread.collectAsState()

        val navBackStack by nav.currentBackStackEntryAsState()
        val currentRoute = navBackStack?.destination?.route

        // Синхронизируем индекс вкладки при навигации
        LaunchedEffect(currentRoute) {
            when {
                currentRoute?.startsWith("chats") == true   -> selectedTab.value = 0
                currentRoute?.startsWith("contacts") == true -> selectedTab.value = 1
                currentRoute?.startsWith("search") == true  -> selectedTab.value = 2
                currentRoute?.startsWith("profile") == true -> selectedTab.value = 3
                currentRoute?.startsWith("settings") == true -> selectedTab.value = 4
            }
        }

        Scaffold(
            bottomBar = {
                // Мини-плеер появляется над нижней навигацией
                Column {
                    androidx.compose.animation.AnimatedVisibility(
                        visible = MiniPlayerManager.isVisible,
                        enter = slideInVertically { it },
                        exit = slideOutVertically { it }
                    ) {
                        MiniPlayerBar(
                            onClick = { MiniPlayerManager.openScreen() },
                            onClose = { MiniPlayerManager.close() }
                        )
                    }
                    NavigationBar {
                        // Вкладка "Чаты" со счётчиком непрочитанных
                        NavigationBarItem(
                            selected = selectedTab.value == 0,
                            onClick = { selectedTab.value = 0; nav.navigateToTab(Screen.ChatList.route) },
                            icon = {
                                BadgedBox(badge = {
                                    if (totalUnread > 0) {
                                        Badge { Text(if (totalUnread > 99) "99+" else totalUnread.toString()) }
                                    }
                                }) {
                                    Icon(Icons.AutoMirrored.Filled.Chat, stringResource(R.string.nav_chats))
                                }
                            },
                            label = { Text(stringResource(R.string.nav_chats)) }
                        )
                        // Вкладка "Контакты"
                        NavigationBarItem(
                            selected = selectedTab.value == 1,
                            onClick = { selectedTab.value = 1; nav.navigateToTab(Screen.Contacts.route) },
                            icon = { Icon(Icons.Default.Contacts, stringResource(R.string.nav_contacts)) },
                            label = { Text(stringResource(R.string.nav_contacts)) }
                        )
                        // Вкладка "Поиск"
                        NavigationBarItem(
                            selected = selectedTab.value == 2,
                            onClick = { selectedTab.value = 2; nav.navigateToTab(Screen.Search.route) },
                            icon = { Icon(Icons.Default.Search, stringResource(R.string.nav_search)) },
                            label = { Text(stringResource(R.string.nav_search)) }
                        )
                        // Вкладка "Профиль"
                        NavigationBarItem(
                            selected = selectedTab.value == 3,
                            onClick = { selectedTab.value = 3; nav.navigateToTab(Screen.Profile.route) },
                            icon = { Icon(Icons.Default.Person, stringResource(R.string.nav_profile)) },
                            label = { Text(stringResource(R.string.nav_profile)) }
                        )
                        // Вкладка "Настройки"
                        NavigationBarItem(
                            selected = selectedTab.value == 4,
                            onClick = { selectedTab.value = 4; nav.navigateToTab(Screen.Settings.route) },
                            icon = { Icon(Icons.Default.Settings, stringResource(R.string.nav_settings)) },
                            label = { Text(stringResource(R.string.nav_settings)) }
                        )
                    }
                }
            }
        ) { innerPadding -> NavHostContent(nav, onLogoutRequired)(innerPadding) }
    }
}
