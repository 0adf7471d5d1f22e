/*
 * Reads a ZIP entry's whole content as UTF-8 text after logging its name; kind 0 logs it as a CSS
 * file, any other kind as a JS file, and the reading is the same.
 */
package app.books

import app.background.ViewUtils
import timber.log.Timber
import java.util.zip.ZipEntry
import java.util.zip.ZipFile

class ZipEntryTextReader(private val zipFile: ZipFile, private val kind: Int) : (ZipEntry) -> String {

    override fun invoke(entry: ZipEntry): String {
        return when (kind) {
            0 -> {
                Timber.d(ViewUtils.concatTwo("Reading CSS file: ", entry.name))
                // use closes only the entry's reader; the ZipFile stays open and is closed by the
                // caller.
                zipFile.getInputStream(entry).reader(Charsets.UTF_8).use { it.readText() }
            }

            else -> {
                Timber.d(ViewUtils.concatTwo("Reading JS file: ", entry.name))
                zipFile.getInputStream(entry).reader(Charsets.UTF_8).use { it.readText() }
            }
        }
    }
}
