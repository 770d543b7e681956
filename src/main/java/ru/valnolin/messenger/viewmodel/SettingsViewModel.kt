package ru.valnolin.messenger.viewmodel

import androidx.lifecycle.ViewModel
import dagger.hilt.android.lifecycle.HiltViewModel
import javax.inject.Inject
import ru.valnolin.messenger.data.SessionRepository

/** The signed-in account shown above the logout button. */
@HiltViewModel
class SettingsViewModel @Inject constructor(sessionRepository: SessionRepository) : ViewModel() {
    /**
     * Read once, when the ViewModel is created.
     */
    val login = sessionRepository.myLogin
}
