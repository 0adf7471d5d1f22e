// Stand-in for Glide's AssetUriLoader.AssetFetcherFactory, which the app's
// SwitchDispatcher implements: builds the fetcher of one asset file.
package contact

import android.content.res.AssetManager
import com.bumptech.glide.load.data.DataFetcher

interface AssetFetcherFactory {
    fun openAsset(assets: AssetManager?, filename: String?): DataFetcher<*>
}
