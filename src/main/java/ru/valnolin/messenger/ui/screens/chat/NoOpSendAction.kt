package ru.valnolin.messenger.ui.screens.chat

/**
 * Send while the text is blank: no-op.
 */
internal object NoOpSendAction : () -> Unit {
    /**
     * Returns Unit, so it can be passed wherever a click callback is required.
     */
    override fun invoke() = Unit
}
