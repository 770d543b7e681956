package ru.valnolin.messenger.ui.screens.chat

/**
 * No-op action.
 */
internal object NoOpActionTwo : () -> Unit {
    /**
     * Same as NoOpActionOne; calling it has no effect.
     */
    override fun invoke() = Unit
}
