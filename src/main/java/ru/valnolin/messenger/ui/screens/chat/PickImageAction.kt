/*
 * A zero-argument callback that hides the media-source sheet and opens the system photo picker
 * limited to images. The chosen Uri, or null if the user cancels, goes to whatever result callback
 * pickMedia was registered with.
 */
package ru.valnolin.messenger.ui.screens.chat

import android.net.Uri
import androidx.activity.compose.ManagedActivityResultLauncher
import androidx.activity.result.PickVisualMediaRequest
import androidx.activity.result.contract.ActivityResultContracts
import androidx.compose.runtime.MutableState

/**
 * Closes [showMediaSourceSheet] and immediately launches the system media picker for images.
 */
internal class PickImageAction(
    private val pickMedia: ManagedActivityResultLauncher<PickVisualMediaRequest, Uri?>,
    private val showMediaSourceSheet: MutableState<Boolean>,
) : () -> Unit {
    override fun invoke() {
        showMediaSourceSheet.value = false
        pickMedia.launch(PickVisualMediaRequest(ActivityResultContracts.PickVisualMedia.ImageOnly))
    }
}
