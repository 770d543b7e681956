/*
 * Completes a suspended upload coroutine from the outcome of an OkHttp call. Network errors and
 * unexpected status codes resume the continuation with an exception. A 200 response is parsed as a
 * server message, and its ctrl.params.url is normalized by the client before the coroutine resumes
 * with it. A 301, 302 or 307 response hands the same body, content type, progress callback and
 * continuation to resendToRedirect, aimed at the resolved Location.
 */
package ru.valnolin.messenger.data

import java.io.IOException
import kotlin.coroutines.Continuation
import kotlin.coroutines.resume
import kotlin.coroutines.resumeWithException
import kotlinx.coroutines.runBlocking
import okhttp3.Call
import okhttp3.Callback
import okhttp3.MediaType
import okhttp3.Response
import ru.valnolin.messenger.data.model.ServerMessage
import timber.log.Timber

/**
 * OkHttp callback for upload requests.
 * Parses response, handles 301/302/307 redirects, resumes coroutine with fileUrl.
 */
internal class UploadCallback(
    private val continuation: Continuation<String>,
    private val client: TinodeHttpClient,
    private val bodyBytes: ByteArray,
    private val totalBytes: Long,
    private val contentType: MediaType,
    private val onProgress: (Float) -> Unit
) : Callback {
    override fun onFailure(call: Call, e: IOException) {
        continuation.resumeWithException(Exception("Upload failed: ${e.message}", e))
    }

    override fun onResponse(call: Call, response: Response) {
        // The use block closes the response on every path, including the redirect branch and any
        // exception thrown inside.
        response.use {
            try {
                val code = response.code

                when (code) {
                    200 -> {
                        val responseBody = response.body?.string() ?: ""
                        Timber.d("Upload response: $responseBody")

                        // Only the ctrl part of the parsed message is read; a missing ctrl or
                        // params leaves fileUrl null.
                        val ctrl = client.gson.fromJson(responseBody, ServerMessage::class.java).ctrl

                        val fileUrl = ctrl?.params?.url
                        if (fileUrl != null) {
                            Timber.d("File URL received: $fileUrl")
                            continuation.resume(client.normalizeFileUrl(fileUrl))
                        } else {
                            Timber.e("No file URL in response! ctrl.params: ${ctrl?.params}")
                            continuation.resumeWithException(Exception("No file URL in response"))
                        }
                    }
                    301, 302, 307 -> {
                        // Throwing here instead of resuming directly lets the catch block below
                        // deliver the error to the continuation.
                        val redirectUrl = response.header("Location")
                            ?: throw Exception("No redirect URL for ${response.code}")
                        // A relative Location such as /upload is joined to the original request's
                        // scheme and host; a null result means it could not be resolved.
                        val fullRedirectUrl = response.request.url.resolve(redirectUrl)?.toString()
                            ?: throw Exception("Failed to resolve redirect URL: $redirectUrl")
                        Timber.d("Upload redirect ${response.code} → $fullRedirectUrl")
                        // runBlocking holds the OkHttp callback thread until resendToRedirect
                        // returns.
                        runBlocking {
                            resendToRedirect(
                                client, bodyBytes, totalBytes, contentType,
                                fullRedirectUrl, onProgress, continuation
                            )
                        }
                    }
                    else -> {
                        val responseBody = response.body?.string() ?: ""
                        Timber.e("Upload failed: ${response.code} ${response.message}, body: $responseBody")
                        continuation.resumeWithException(
                            Exception("Upload failed: ${response.code} ${response.message}. Server: $responseBody")
                        )
                    }
                }
            } catch (e: Exception) {
                // Catches parse errors, missing redirect headers and failures from the redirect,
                // so the waiting coroutine receives them instead of staying suspended.
                continuation.resumeWithException(e)
            }
        }
    }
}
