package ru.valnolin.messenger.ui.screens.chat

/**
 * No-op action.
 */
internal object NoOpActionOne : () -> Unit {
    /**
     * Returns Unit, so it can be passed wherever a click callback is required.
     */
    override fun invoke() = Unit
}
