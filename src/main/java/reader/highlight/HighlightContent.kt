/*
 * Carries the highlighted text plus optional text before and after it. writeToParcel writes these
 * three strings in that fixed order, and either context slot may hold null.
 */
package reader.highlight

import android.os.Parcel
import android.os.Parcelable
import com.google.android.gms.common.api.ReaderParcelableCreator

class HighlightContent(
    val highlight: String,
    val leftContext: String?,
    val rightContext: String?
) : Parcelable {
    override fun describeContents() = 0

    override fun writeToParcel(dest: Parcel, flags: Int) {
        dest.writeString(highlight)
        dest.writeString(leftContext)
        dest.writeString(rightContext)
    }

    companion object {
        @JvmField
        val CREATOR = ReaderParcelableCreator(24)
    }
}
