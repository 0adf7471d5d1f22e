/*
 * Inflates the bookmark screen's view binding as a plain function value, passing the inflater,
 * optional parent and attach flag straight to the generated inflate method.
 */
package app.reader.bookmark

import android.view.LayoutInflater
import android.view.ViewGroup
import hk.obnelor.elibraryplusreader.databinding.ElprFragmentBookmarkBinding

object BookmarkBindingInflater : (LayoutInflater, ViewGroup?, Boolean) -> ElprFragmentBookmarkBinding {
    override operator fun invoke(
        inflater: LayoutInflater,
        parent: ViewGroup?,
        attachToParent: Boolean
    ): ElprFragmentBookmarkBinding {
        return ElprFragmentBookmarkBinding.inflate(inflater, parent, attachToParent)
    }
}
