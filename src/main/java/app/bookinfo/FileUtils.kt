/*
 * Provides file helpers: deleting a file if it exists, mapping a file name or path to a MIME type,
 * and a suspending decryption entry point. Nothing here holds mutable state. keyBytes is read from
 * EbookLauncher.defaultKeyBytes when the object is first used. decryptFile gets its result by
 * running DecryptFileCoroutine's invokeSuspend directly and casting the returned value to File.
 */
package app.bookinfo

import logging.AppLogger
import java.io.File

object FileUtils {
    /**
     * Initialised once, on first access to FileUtils, and never reassigned afterwards.
     */
    val keyBytes =
        app.ebook.EbookLauncher.defaultKeyBytes

    fun deleteFile(file: File) {
        // A missing file is a no-op and writes no log line.
        if (file.exists()) {
            file.delete()
            AppLogger.logger.log("[DECRYPT] File Deleted in ${file.absolutePath}")
        }
    }

    fun getMimeType(fileName: String?): String =
        when {
            // Images
            fileName?.endsWith(".png", ignoreCase = true) == true -> "image/png"
            // Both ".jpg" and ".jpeg" map to the same type.
            fileName?.endsWith(".jpg", ignoreCase = true) == true ||
                    fileName?.endsWith(".jpeg", ignoreCase = true) == true -> "image/jpeg"
            fileName?.endsWith(".gif", ignoreCase = true) == true -> "image/gif"
            fileName?.endsWith(".svg", ignoreCase = true) == true -> "image/svg+xml"
            fileName?.endsWith(".webp", ignoreCase = true) == true -> "image/webp"

            // Audio
            fileName?.endsWith(".mp3", ignoreCase = true) == true -> "audio/mpeg"
            fileName?.endsWith(".wav", ignoreCase = true) == true -> "audio/wav"
            fileName?.endsWith(".ogg", ignoreCase = true) == true -> "audio/ogg"
            fileName?.endsWith(".m4a", ignoreCase = true) == true -> "audio/mp4"
            fileName?.endsWith(".aac", ignoreCase = true) == true -> "audio/aac"

            // Attachment
            fileName?.endsWith(".pdf", ignoreCase = true) == true -> "application/pdf"
            fileName?.endsWith(".doc", ignoreCase = true) == true -> "application/msword"
            fileName?.endsWith(".docx", ignoreCase = true) == true ->
                "application/vnd.openxmlformats-officedocument.wordprocessingml.document"
            fileName?.endsWith(".xls", ignoreCase = true) == true -> "application/vnd.ms-excel"
            fileName?.endsWith(".xlsx", ignoreCase = true) == true ->
                "application/vnd.openxmlformats-officedocument.spreadsheetml.sheet"
            fileName?.endsWith(".ppt", ignoreCase = true) == true ->
                "application/vnd.ms-powerpoint"
            fileName?.endsWith(".pptx", ignoreCase = true) == true ->
                "application/vnd.openxmlformats-officedocument.presentationml.presentation"

            // Prefixes
            fileName?.startsWith("audio/", ignoreCase = true) == true -> "audio/*"
            fileName?.startsWith("image/", ignoreCase = true) == true -> "image/*"
            fileName?.startsWith("external/", ignoreCase = true) == true -> "application/*"

            else -> "*/*"
        }

    /**
     * Decrypts [input] (a 16-byte IV, then AES/CBC/PKCS5 data under [key]) into [output] and
     * returns [output]. Crypto failures surface as IllegalBlockSizeException or BadPaddingException
     * (possibly wrapped in an IOException).
     */
    suspend fun decryptFile(input: File, output: File, key: ByteArray): File =
        DecryptFileCoroutine(input, output, key, null).invokeSuspend(Unit) as File
}
