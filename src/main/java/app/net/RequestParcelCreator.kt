/*
 * Rebuilds a BookDownloader from a Parcel by reading url, bookId, identifier, group, headers,
 * priority, network type, tag, enqueue mode, the download-on-enqueue flag, extras and maxAttempts
 * in that fixed order, which must match the order they were written. Each value is copied onto a
 * fresh request, and newArray supplies empty arrays for the Parcelable framework.
 */
package app.net

import maps.MapConversions
import android.os.Parcel
import android.os.Parcelable
import downloads.ExtraData

class RequestParcelCreator : Parcelable.Creator<BookDownloader> {
    override fun createFromParcel(input: Parcel): BookDownloader {
        // A null url or bookId becomes an empty string.
        val url: String = input.readString() ?: ""
        val bookId = input.readString() ?: ""
        val i: Long = input.readLong()
        val group: Int = input.readInt()
        val map = input.readSerializable() as Map<String, String>
        // Same mapping as priorityFromInt: -1 gives LOW, 1 gives HIGH, and anything else gives
        // NORMAL.
        val priority: DownloadPriority = when (input.readInt()) {
            -1 -> DownloadPriority.LOW
            1 -> DownloadPriority.HIGH
            else -> DownloadPriority.NORMAL
        }
        val networkType: NetworkMode = converters.EnumConverters.toNetworkTypeConstraint(input.readInt())
        val tag: String? = input.readString()
        val enqueueAction: EnqueueMode = converters.EnumConverters.toExistingWorkPolicy(input.readInt())
        // Only 1 reads as true; 0 or any other value is false.
        val downloadOnEnqueue = input.readInt() == 1
        val map2 = input.readSerializable() as Map<String, String>
        val maxAttempts = input.readInt()
        val request = BookDownloader(url, bookId)
        request.identifier = i
        request.group = group
        val inputHeaders = map
        for ((key, value) in inputHeaders) {
            request.headers[key] = value
        }
        request.priority = priority
        request.networkType = networkType
        request.tag = tag
        request.enqueueAction = enqueueAction
        request.downloadOnEnqueue = downloadOnEnqueue
        request.extras = ExtraData(MapConversions.toMap(map2))

        // This is checked after every field is set, so a negative count throws and the built
        // request is discarded.
        if (maxAttempts < 0) throw IllegalArgumentException("The maximum number of attempts has to be greater than -1")

        request.maxAttempts = maxAttempts
        return request
    }

    override fun newArray(size: Int): Array<BookDownloader?> = arrayOfNulls(size)
}
