package app.books

import app.background.ViewUtils
import app.util3.AppUtils
import zb.d_2
import java.util.zip.ZipEntry
import java.util.zip.ZipFile

class ZipEntryTextReader(private val zipFile: ZipFile, private val kind: Int) : (ZipEntry) -> String {

    override fun invoke(entry: ZipEntry): String {
        // Only the log text depends on kind: 0 logs as CSS, any other value as JS. Both read UTF-8
        // and close the reader.
        return when (kind) {
            0 -> {
                d_2.a.a(ViewUtils.concatTwo("Reading CSS file: ", entry.name))
                zipFile.getInputStream(entry).reader(Charsets.UTF_8).use { AppUtils.readAll(it) }
            }

            else -> {
                d_2.a.a(ViewUtils.concatTwo("Reading JS file: ", entry.name))
                zipFile.getInputStream(entry).reader(Charsets.UTF_8).use { AppUtils.readAll(it) }
            }
        }
    }
}
