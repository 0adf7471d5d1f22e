// Stand-in for Readium kotlin-toolkit (not served here): turns a file into an asset the opener
// reads. Only local EPUB/ZIP files are handled.
package org.readium.r2.shared.util.asset

import android.content.ContentResolver
import java.io.File
import java.util.zip.ZipFile
import org.readium.r2.shared.util.data.ReadError
import org.readium.r2.shared.util.http.DefaultHttpClient

class AssetRetriever(
    private val contentResolver: ContentResolver,
    private val httpClient: DefaultHttpClient
) {
    /** An opened ZIP container (an EPUB is one). */
    class Asset(val file: File, val zip: ZipFile) : AutoCloseable {
        override fun close() = zip.close()
    }

    /** Opens [file] as a ZIP container; a missing or broken file gives a [ReadError]. */
    fun retrieve(file: File): Result<Asset> =
        try {
            Result.success(Asset(file, ZipFile(file)))
        } catch (e: Exception) {
            Result.failure(ReadErrorException(ReadError.Access(e)))
        }

    class ReadErrorException(val error: ReadError) : Exception(error.message, error.cause)
}
