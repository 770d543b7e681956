/*
 * A zero-argument callback for the media-source sheet that hides the sheet and then hands its
 * stored context, both launchers and the three shared states to launchCamera. The MutableState
 * holders are passed as the same objects the caller owns, so launchCamera can read and update the
 * caller's camera URI, file and pending flag directly.
 */
package ru.valnolin.messenger.ui.screens.chat

import android.content.Context
import android.net.Uri
import androidx.activity.compose.ManagedActivityResultLauncher
import androidx.compose.runtime.MutableState
import java.io.File

/**
 * Closes [showMediaSourceSheet] and delegates to the [launchCamera] helper.
 */
internal class LaunchCameraAction(
    private val showMediaSourceSheet: MutableState<Boolean>,
    private val context: Context,
    private val takePhotoLauncher: ManagedActivityResultLauncher<Uri, Boolean>,
    private val requestCameraPermission: ManagedActivityResultLauncher<String, Boolean>,
    private val cameraImageUri: MutableState<Uri?>,
    private val cameraImageFile: MutableState<File?>,
    private val pendingCameraAction: MutableState<Boolean>,
) : () -> Unit {
    override fun invoke() {
        // The sheet is closed before launchCamera runs, so it is gone whichever path launchCamera
        // then takes.
        showMediaSourceSheet.value = false
        launchCamera(
            context = context,
            takePhotoLauncher = takePhotoLauncher,
            requestCameraPermission = requestCameraPermission,
            cameraImageUri = cameraImageUri,
            cameraImageFile = cameraImageFile,
            pendingCameraAction = pendingCameraAction,
        )
    }
}
