package ru.valnolin.messenger.data

import okhttp3.MediaType
import okhttp3.RequestBody
import okio.BufferedSink

/**
 * RequestBody that writes data in 32KB chunks and reports progress to a callback.
 * Progress is reported as a ratio in [0.0, 0.99], with 1.0 only when fully written.
 */
internal class ProgressRequestBody(
    private val contentType: MediaType,
    private val totalBytes: Long,
    private val bodyBytes: ByteArray,
    private val onProgress: (Float) -> Unit
) : RequestBody() {
    override fun contentType(): MediaType = contentType
    /**
     * Must equal bodyBytes.size, or the declared length disagrees with the bytes written.
     */
    override fun contentLength(): Long = totalBytes

    override fun writeTo(sink: BufferedSink) {
        val chunkSize = 32768L // 32KB chunks

        var offset = 0L
        val total = bodyBytes.size.toLong()
        while (offset < total) {
            val toWrite = minOf(chunkSize, total - offset)
            sink.write(bodyBytes, offset.toInt(), toWrite.toInt())
            offset += toWrite

            // A zero totalBytes reports 0 per chunk instead of dividing by zero.
            val progress = if (totalBytes > 0) offset.toFloat() / totalBytes else 0f
            // Capping at 0.99 keeps 1.0 for the final call after every chunk is written, e.g.
            // 65536 of 65536 bytes still reports 0.99 here.
            onProgress(progress.coerceIn(0.0f, 0.99f))
        }
        onProgress(1.0f)
    }
}
