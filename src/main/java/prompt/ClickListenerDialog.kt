package prompt

import android.net.Uri
import com.bumptech.glide.load.data.DataFetcher

/** Builds the fetcher that reads a content or file Uri. */
interface ClickListenerDialog {
    fun openUri(uri: Uri?): DataFetcher<*>
}
