/*
 * Base for dialogs whose content comes from a view binding. The inflater passed in builds the
 * binding in onCreateView. onViewCreated then sizes the window to a share of the screen width,
 * with wrap-content height and a transparent background. onDestroyView clears the binding, so
 * subclasses may only read it between those two callbacks; it is null before the view exists and
 * after it is destroyed.
 */
package dialog

import android.app.Dialog
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.Window
import androidx.fragment.app.DialogFragment
import androidx.fragment.app.Fragment
import androidx.viewbinding.ViewBinding

/**
 * Takes the inflater, the optional parent and the attach flag, in the same order as generated
 * binding inflate methods.
 */
typealias BindingInflater<B> = (LayoutInflater, ViewGroup?, Boolean) -> B

abstract class BaseBindingDialogFragment<B : ViewBinding>(
    private val inflate: BindingInflater<B>,
    // Dialog width as a fraction of the screen width
    private val widthRatio: Float = 0.8f,
) : DialogFragment() {
    var binding: B? = null

    override fun onCreateDialog(savedInstanceState: Bundle?): Dialog {
        val dialog = super.onCreateDialog(savedInstanceState)
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE)
        return dialog
    }

    fun showInFragment(fragment: Fragment) {
        show(fragment.childFragmentManager, null)
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View {
        binding = inflate(inflater, container, false)
        return binding!!.root
    }

    override fun onDestroyView() {
        super.onDestroyView()
        binding = null
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // With the default ratio 0.8 on a screen 1080 pixels wide, the dialog is 864 pixels wide.
        val width = (resources.displayMetrics.widthPixels * widthRatio).toInt()
        dialog?.window?.setLayout(width, ViewGroup.LayoutParams.WRAP_CONTENT)
        dialog?.window?.setBackgroundDrawableResource(android.R.color.transparent)
    }
}
