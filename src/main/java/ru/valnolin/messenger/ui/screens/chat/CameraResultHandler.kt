package ru.valnolin.messenger.ui.screens.chat

import android.net.Uri
import androidx.compose.runtime.MutableState
import java.io.File

/**
 * Stores the URI and file of the camera image in state.
 */
internal class CameraResultHandler(
    private val cameraImageUri: MutableState<Uri?>,
    private val cameraImageFile: MutableState<File?>,
) : (Uri, File) -> Unit {
    override fun invoke(uri: Uri, file: File) {
        // Uri and file are stored together so later readers see a matching pair.
        cameraImageUri.value = uri
        cameraImageFile.value = file
    }
}
