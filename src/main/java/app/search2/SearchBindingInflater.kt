package app.search2

import android.view.LayoutInflater
import android.view.ViewGroup
import com.ralravik.eclass.R
import hk.obnelor.elibraryplusreader.databinding.ElprFragmentSearchBinding

object SearchBindingInflater : (LayoutInflater, ViewGroup?, Boolean) -> ElprFragmentSearchBinding {

  /**
   * Inflates and binds the view for [app.search2.SearchFragment].
   */
  override fun invoke(
    inflater: LayoutInflater,
    container: ViewGroup?,
    attachToParent: Boolean,
  ): ElprFragmentSearchBinding {
    // Inflating with attachToParent false returns the layout root rather than the container, which
    // bind() needs.
    val view = inflater.inflate(R.layout.elpr_fragment_search, container, false)
    if (attachToParent) {
      // When attachToParent is true, container must not be null or this throws.
      container!!.addView(view)
    }

    // Binds the inflated layout; fails if a required view is missing.
    return ElprFragmentSearchBinding.bind(view)
  }
}
