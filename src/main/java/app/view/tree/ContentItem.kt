package app.view.tree

import android.content.ClipData
import android.view.ContentInfo

/**
 * Content handed over by paste, drag and drop or the keyboard: its clip, flags and source, and
 * the platform object it wraps.
 */
interface ContentItem {
    fun getClipData(): ClipData

    fun flags(): Int

    fun getSource(): Int

    fun contentInfo(): ContentInfo
}
