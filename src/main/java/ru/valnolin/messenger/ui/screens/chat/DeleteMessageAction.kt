/*
 * A zero-argument callback that runs the delete action on the chat view model and then hides the
 * sheet.
 */
package ru.valnolin.messenger.ui.screens.chat

import androidx.compose.runtime.MutableState
import ru.valnolin.messenger.viewmodel.ChatViewModel
import ru.valnolin.messenger.viewmodel.MessageActionType

/**
 * Calls `viewModel.executeAction(DELETE)` then closes the sheet.
 */
internal class DeleteMessageAction(
    private val viewModel: ChatViewModel,
    private val showSheet: MutableState<Boolean>,
) : () -> Unit {
    override fun invoke() {
        viewModel.executeAction(MessageActionType.DELETE)
        // The sheet is hidden only after executeAction returns, so if that call throws, the sheet
        // stays open.
        showSheet.value = false
    }
}
