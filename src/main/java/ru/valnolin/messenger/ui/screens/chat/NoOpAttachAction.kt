package ru.valnolin.messenger.ui.screens.chat

/**
 * Attach while an upload runs: no-op.
 */
internal object NoOpAttachAction : () -> Unit {
    /**
     * Same as NoOpSendAction; calling it has no effect.
     */
    override fun invoke() = Unit
}
