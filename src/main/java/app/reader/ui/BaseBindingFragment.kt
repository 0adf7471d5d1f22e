/*
 * Base fragment that inflates a ViewBinding through the constructor-supplied inflate function and
 * keeps it only while the fragment's view exists. Once the view is created it styles the window:
 * transparent status bar with dark icons, the host activity's action bar hidden, and the toolbar's
 * navigation icon wired to ClickDispatcher action 0, which pops the back stack. It also shows a
 * non-cancelable progress dialog held by the host activity's helper, so fragments of one activity
 * reuse the same dialog.
 */
package app.reader.ui

import android.app.Dialog
import android.os.Build
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.fragment.app.Fragment
import androidx.lifecycle.Lifecycle
import androidx.lifecycle.lifecycleScope
import androidx.lifecycle.repeatOnLifecycle
import androidx.viewbinding.ViewBinding
import com.ralravik.eclass.R
import com.google.android.material.appbar.MaterialToolbar
import hk.obnelor.elibraryplusreader.MainActivity
import kotlinx.coroutines.launch
import androidx.core.view.WindowInsetsControllerCompat

abstract class BaseBindingFragment<T : ViewBinding>(private val inflate: (LayoutInflater, ViewGroup?, Boolean) -> T) : Fragment() {

/**
 * Non-null only between onCreateView and onDestroyView; setupWindow dereferences it with !!, so it
 * must not run outside that window.
 */
var binding: T? = null

/**
 * Throws ClassCastException if the host activity is not a MainActivity.
 */
val mainActivity: MainActivity
    get() = activity as MainActivity

// ── Binding inflation ──────────────────────────────────────────────────────

final override fun onCreateView(
    inflater: LayoutInflater,
    container: ViewGroup?,
    savedInstanceState: Bundle?
): View {
    // attachToParent is false because the fragment manager adds the returned root to the container
    // itself.
    val b = inflate(inflater, container, false)
    binding = b
    return b.root
}

override fun onDestroyView() {
    super.onDestroyView()
    // Dropping the binding lets the view hierarchy be collected while the fragment itself lives
    // on, for example on the back stack.
    binding = null
}

// ── Window setup ──────────────────────────────────────────────────────────

override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
    super.onViewCreated(view, savedInstanceState)
    setupWindow()
    viewLifecycleOwner.lifecycleScope.launch {
        viewLifecycleOwner.lifecycle.repeatOnLifecycle(Lifecycle.State.RESUMED) {
        }
    }
    (requireActivity() as MainActivity).supportActionBar?.setShowHideAnimationEnabled(false)
}

open fun setupWindow() {
    // Layouts without R.id.topbar get no navigation listener, since findViewById returns null and
    // the safe call skips it.
    binding!!.root.findViewById<MaterialToolbar>(R.id.topbar)
        ?.setNavigationOnClickListener(ClickDispatcher(this,0))

    val window = requireActivity().window
    val insets = window.decorView

    // The controller picks the implementation matching the platform version
    val iw = WindowInsetsControllerCompat(window, insets)
    iw.isAppearanceLightStatusBars = true
    window.statusBarColor = requireContext().getColor(R.color.elpr_transparent)

    (requireActivity() as MainActivity).supportActionBar?.hide()
}

// ── Progress dialog ───────────────────────────────────────────────────────

fun showProgressDialog() {
    val helper = mainActivity.progressDialogHelper
    // The dialog lives on the activity's helper and is built only the first time, then reused.
    if (helper.dialog == null) {
        helper.dialog = Dialog(helper.activity, R.style.ElprProgressDialogTheme)
        helper.dialog?.setCancelable(false)
        helper.dialog?.setContentView(R.layout.elpr_dialog_progress)
    }
    // Showing only when hidden makes repeated calls harmless.
    if (!helper.dialog!!.isShowing) helper.dialog!!.show()
}
}
