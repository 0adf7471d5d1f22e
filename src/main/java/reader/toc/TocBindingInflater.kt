/*
 * Inflates the table-of-contents layout and wraps it in a ListBinding. It acts as the inflate
 * function that the fragment base class receives through the shared factory instance.
 */
package reader.toc

import android.view.LayoutInflater
import android.view.ViewGroup
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.recyclerview.widget.RecyclerView
import com.ralravik.eclass.R
import com.google.android.material.appbar.MaterialToolbar
import ui.ListBinding
import androidx.viewbinding.ViewBindings

class TocBindingInflater(
   arity: Int,
   owner: Class<*>,
   name: String,
   signature: String,
   flags: Int
) : (LayoutInflater, ViewGroup?, Boolean) -> ListBinding {
   // Inflates the table-of-contents layout and fails if a required child view is missing.
   override fun invoke(p1: LayoutInflater, p2: ViewGroup?, p3: Boolean): ListBinding {
      // Inflated unattached so that attaching depends only on the third argument.
      val root = p1.inflate(R.layout.elpr_fragment_table_of_contents, p2, false)
      if (p3) {
         // Throws if attaching is requested with a null parent.
         p2!!.addView(root)
      }
      // id names the view being checked, so the error reports recyclerView when it is missing and
      // topbar otherwise.
      var id: Int = R.id.recyclerView
      val recyclerView = ViewBindings.findChildViewById<android.view.View>(root, R.id.recyclerView) as RecyclerView?
      if (recyclerView != null) {
         id = R.id.topbar
         if (ViewBindings.findChildViewById<android.view.View>(root, R.id.topbar) as MaterialToolbar? != null) {
            // The toolbar is required but not kept, and the root must be a ConstraintLayout or the
            // cast throws.
            return ListBinding(root as ConstraintLayout, recyclerView)
         }
      }
      val resourceName = root.resources.getResourceName(id)
      throw NullPointerException("Missing required view with ID: $resourceName")
   }

   companion object {
      @JvmField
      val factory: TocBindingInflater = TocBindingInflater(
         3,
         ListBinding::class.java,
         "inflate",
         "inflate(Landroid/view/LayoutInflater;Landroid/view/ViewGroup;Z)Lhk/obnelor/elibraryplusreader/databinding/ElprFragmentTableOfContentsBinding;",
         0
      )
   }
}
