/*
 * Inflates the reader layout and gathers its views into a ReaderBinding, exposed as a
 * three-argument function so it can be passed wherever an inflate function of that shape is
 * expected. The root is inflated detached and added to the parent only when asked. Each required
 * view is then found by id, one after another, and the first one missing stops inflation with a
 * NullPointerException naming that id. Views inside the bookmark palette are searched for within
 * the palette's own subtree and wrapped in a nested BookmarkPaletteBinding before the outer
 * binding is assembled from all the pieces in constructor order.
 */
package hk.obnelor.elibraryplusreader.presentation.reader

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView
import androidx.appcompat.widget.AppCompatImageButton
import androidx.appcompat.widget.AppCompatImageView
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.viewbinding.ViewBindings
import com.ralravik.eclass.R
import com.google.android.material.appbar.MaterialToolbar
import com.google.android.material.card.MaterialCardView
import com.google.android.material.slider.Slider
import hk.obnelor.elibraryplusreader.utils.ToggleGroup
import kotlin.jvm.internal.FunctionReferenceImpl
import ui.BookmarkPaletteBinding
import ui.ReaderBinding

/**
 * Implements Function3, so an instance is called as instance(inflater, parent, attach) and either
 * yields a fully populated ReaderBinding or throws.
 */
class ReaderBindingInflater(
    arity: Int,
    owner: Class<*>?,
    name: String?,
    signature: String?,
    flags: Int
) : Function3<LayoutInflater, ViewGroup?, Boolean, ReaderBinding> {
    companion object {
        /**
         * Shared instance exposed to Java as a static field through JvmField; it is built with
         * arity 3, ReaderBinding as owner, the name inflate and a descriptor taking a
         * LayoutInflater, a ViewGroup and a boolean.
         */
        @JvmField
        val INSTANCE: ReaderBindingInflater = ReaderBindingInflater(
            3, ReaderBinding::class.java, "inflate",
            "inflate(Landroid/view/LayoutInflater;Landroid/view/ViewGroup;Z)Lhk/obnelor/elibraryplusreader/databinding/ElprFragmentReaderBinding;", 0
        )
    }

    /**
     * Each call inflates a fresh view tree and returns a new binding that the caller owns. It
     * throws NullPointerException when attachToParent is true with a null parent or when any
     * required id is absent, and ClassCastException when a found view or the root has a different
     * class than the one declared.
     */
    override fun invoke(
        inflater: LayoutInflater,
        parent: ViewGroup?,
        attachToParent: Boolean
    ): ReaderBinding {
        // Passing false keeps the inflater from attaching the root itself; when parent is non-null
        // it still supplies layout params, so the root is sized for that container whether or not
        // it is attached below.
        val root: View = inflater.inflate(R.layout.elpr_fragment_reader, parent, false)
        if (attachToParent) {
            // With attachToParent true the parent must be non-null: invoke(inflater, null, true)
            // throws here, before any view is looked up.
            parent!!.addView(root)
        }
        // One variable is reused for every id so that each failure message resolves exactly the id
        // that was missing, through getResourceName, into a string of the form package:id/name.
        var `_id`: Int = R.id.audioPlayButton
        // findChildViewById searches the views below the given root and returns null when nothing
        // matches, which the elvis turns into the exception. The result is typed to the declared
        // class, so a view with the right id but another class fails with ClassCastException
        // instead.
        val audioPlayButton: AppCompatImageButton = ViewBindings.findChildViewById<AppCompatImageButton>(root, `_id`)
            ?: throw NullPointerException("Missing required view with ID: ${root.getResources().getResourceName(`_id`)}")
        `_id` = R.id.audioPopupButton
        val audioPopupButton: AppCompatImageButton = ViewBindings.findChildViewById<AppCompatImageButton>(root, `_id`)
            ?: throw NullPointerException("Missing required view with ID: ${root.getResources().getResourceName(`_id`)}")
        `_id` = R.id.audioProgressBar
        // The audio progress control must be a Material Slider; changing its class in the layout
        // means changing the declared type here as well.
        val audioProgressBar: Slider = ViewBindings.findChildViewById<Slider>(root, `_id`)
            ?: throw NullPointerException("Missing required view with ID: ${root.getResources().getResourceName(`_id`)}")
        `_id` = R.id.audioProgressTextView
        val audioProgressTextView: TextView = ViewBindings.findChildViewById<TextView>(root, `_id`)
            ?: throw NullPointerException("Missing required view with ID: ${root.getResources().getResourceName(`_id`)}")
        `_id` = R.id.audioProgressView
        val audioProgressView: MaterialCardView = ViewBindings.findChildViewById<MaterialCardView>(root, `_id`)
            ?: throw NullPointerException("Missing required view with ID: ${root.getResources().getResourceName(`_id`)}")
        `_id` = R.id.audioTotalLengthTextView
        val audioTotalLengthTextView: TextView = ViewBindings.findChildViewById<TextView>(root, `_id`)
            ?: throw NullPointerException("Missing required view with ID: ${root.getResources().getResourceName(`_id`)}")
        `_id` = R.id.bookmarkImage
        val bookmarkImage: AppCompatImageView = ViewBindings.findChildViewById<AppCompatImageView>(root, `_id`)
            ?: throw NullPointerException("Missing required view with ID: ${root.getResources().getResourceName(`_id`)}")
        `_id` = R.id.bookmarkPalette
        // The palette root is fetched as a plain View because it serves two roles: the search root
        // for the lookups that follow and, after a cast, the root of the nested binding.
        val bookmarkPaletteRoot: View = ViewBindings.findChildViewById<View>(root, `_id`)
            ?: throw NullPointerException("Missing required view with ID: ${root.getResources().getResourceName(`_id`)}")
        `_id` = R.id.actionsContainer
        // Until the nested binding is built, searches start at bookmarkPaletteRoot, so these ids
        // only need to exist inside the palette, and error messages resolve names through the
        // palette's resources.
        val actionsContainer: LinearLayout = ViewBindings.findChildViewById<LinearLayout>(bookmarkPaletteRoot, `_id`)
            ?: throw NullPointerException("Missing required view with ID: ${bookmarkPaletteRoot.getResources().getResourceName(`_id`)}")
        `_id` = R.id.bookmarkButtonBlue
        val bookmarkButtonBlue: AppCompatImageButton = ViewBindings.findChildViewById<AppCompatImageButton>(bookmarkPaletteRoot, `_id`)
            ?: throw NullPointerException("Missing required view with ID: ${bookmarkPaletteRoot.getResources().getResourceName(`_id`)}")
        `_id` = R.id.bookmarkButtonRed
        val bookmarkButtonRed: AppCompatImageButton = ViewBindings.findChildViewById<AppCompatImageButton>(bookmarkPaletteRoot, `_id`)
            ?: throw NullPointerException("Missing required view with ID: ${bookmarkPaletteRoot.getResources().getResourceName(`_id`)}")
        `_id` = R.id.bookmarkButtonYellow
        val bookmarkButtonYellow: AppCompatImageButton = ViewBindings.findChildViewById<AppCompatImageButton>(bookmarkPaletteRoot, `_id`)
            ?: throw NullPointerException("Missing required view with ID: ${bookmarkPaletteRoot.getResources().getResourceName(`_id`)}")
        `_id` = R.id.deleteButton
        val deleteButton: AppCompatImageButton = ViewBindings.findChildViewById<AppCompatImageButton>(bookmarkPaletteRoot, `_id`)
            ?: throw NullPointerException("Missing required view with ID: ${bookmarkPaletteRoot.getResources().getResourceName(`_id`)}")
        `_id` = R.id.separator
        val separator: View = ViewBindings.findChildViewById<View>(bookmarkPaletteRoot, `_id`)
            ?: throw NullPointerException("Missing required view with ID: ${bookmarkPaletteRoot.getResources().getResourceName(`_id`)}")
        `_id` = R.id.toggleGroup
        // ToggleGroup is the app's own view class; the view with this id must be that class or a
        // subclass for the lookup to succeed.
        val toggleGroup: ToggleGroup = ViewBindings.findChildViewById<ToggleGroup>(bookmarkPaletteRoot, `_id`)
            ?: throw NullPointerException("Missing required view with ID: ${bookmarkPaletteRoot.getResources().getResourceName(`_id`)}")
        // The cast requires the palette's top view to be a LinearLayout. Arguments are positional
        // and must follow the BookmarkPaletteBinding constructor order: root, actions container,
        // then the blue, red and yellow buttons, the delete button and the separator.
        val bookmarkPalette: BookmarkPaletteBinding = BookmarkPaletteBinding(bookmarkPaletteRoot as LinearLayout, actionsContainer, bookmarkButtonBlue,
            bookmarkButtonRed, bookmarkButtonYellow, deleteButton, separator,)
        `_id` = R.id.bookmarkPaletteContainer
        // Lookups return to the fragment root here; bookmarkPaletteContainer is resolved on its
        // own, independent of the palette subtree searched above.
        val bookmarkPaletteContainer: MaterialCardView = ViewBindings.findChildViewById<MaterialCardView>(root, `_id`)
            ?: throw NullPointerException("Missing required view with ID: ${root.getResources().getResourceName(`_id`)}")
        `_id` = R.id.bottomBar
        // The bottom bar must be a ConstraintLayout in the layout XML; changing its container
        // class there requires the same change here.
        val bottomBar: ConstraintLayout = ViewBindings.findChildViewById<ConstraintLayout>(root, `_id`)
            ?: throw NullPointerException("Missing required view with ID: ${root.getResources().getResourceName(`_id`)}")
        `_id` = R.id.glossaryPopupButton
        val glossaryPopupButton: AppCompatImageButton = ViewBindings.findChildViewById<AppCompatImageButton>(root, `_id`)
            ?: throw NullPointerException("Missing required view with ID: ${root.getResources().getResourceName(`_id`)}")
        `_id` = R.id.glossaryPopupMenuLayout
        val glossaryPopupMenuLayout: LinearLayout = ViewBindings.findChildViewById<LinearLayout>(root, `_id`)
            ?: throw NullPointerException("Missing required view with ID: ${root.getResources().getResourceName(`_id`)}")
        `_id` = R.id.hideBarsButton
        val hideBarsButton: AppCompatImageButton = ViewBindings.findChildViewById<AppCompatImageButton>(root, `_id`)
            ?: throw NullPointerException("Missing required view with ID: ${root.getResources().getResourceName(`_id`)}")
        `_id` = R.id.leftArrow
        val leftArrow: AppCompatImageView = ViewBindings.findChildViewById<AppCompatImageView>(root, `_id`)
            ?: throw NullPointerException("Missing required view with ID: ${root.getResources().getResourceName(`_id`)}")
        `_id` = R.id.leftNavButton
        val leftNavButton: AppCompatImageButton = ViewBindings.findChildViewById<AppCompatImageButton>(root, `_id`)
            ?: throw NullPointerException("Missing required view with ID: ${root.getResources().getResourceName(`_id`)}")
        `_id` = R.id.menuButtonsLayout
        val menuButtonsLayout: LinearLayout = ViewBindings.findChildViewById<LinearLayout>(root, `_id`)
            ?: throw NullPointerException("Missing required view with ID: ${root.getResources().getResourceName(`_id`)}")
        `_id` = R.id.moreButton
        val moreButton: AppCompatImageButton = ViewBindings.findChildViewById<AppCompatImageButton>(root, `_id`)
            ?: throw NullPointerException("Missing required view with ID: ${root.getResources().getResourceName(`_id`)}")
        `_id` = R.id.onScreenAudioPlayButtonFirstPage
        // The first-page and second-page controls are separate views with separate ids, and each
        // is required on its own.
        val onScreenAudioPlayButtonFirstPage: AppCompatImageButton = ViewBindings.findChildViewById<AppCompatImageButton>(root, `_id`)
            ?: throw NullPointerException("Missing required view with ID: ${root.getResources().getResourceName(`_id`)}")
        `_id` = R.id.onScreenAudioPlayButtonSecondPage
        val onScreenAudioPlayButtonSecondPage: AppCompatImageButton = ViewBindings.findChildViewById<AppCompatImageButton>(root, `_id`)
            ?: throw NullPointerException("Missing required view with ID: ${root.getResources().getResourceName(`_id`)}")
        `_id` = R.id.onScreenPageTextFirstPage
        val onScreenPageTextFirstPage: TextView = ViewBindings.findChildViewById<TextView>(root, `_id`)
            ?: throw NullPointerException("Missing required view with ID: ${root.getResources().getResourceName(`_id`)}")
        `_id` = R.id.onScreenPageTextSecondPage
        val onScreenPageTextSecondPage: TextView = ViewBindings.findChildViewById<TextView>(root, `_id`)
            ?: throw NullPointerException("Missing required view with ID: ${root.getResources().getResourceName(`_id`)}")
        `_id` = R.id.pageInfoText
        // Page views from here on are looked up only by id; their text and values are left as
        // inflated.
        val pageInfoText: TextView = ViewBindings.findChildViewById<TextView>(root, `_id`)
            ?: throw NullPointerException("Missing required view with ID: ${root.getResources().getResourceName(`_id`)}")
        `_id` = R.id.pageSlider
        val pageSlider: Slider = ViewBindings.findChildViewById<Slider>(root, `_id`)
            ?: throw NullPointerException("Missing required view with ID: ${root.getResources().getResourceName(`_id`)}")
        `_id` = R.id.pageSliderTooltip
        val pageSliderTooltip: TextView = ViewBindings.findChildViewById<TextView>(root, `_id`)
            ?: throw NullPointerException("Missing required view with ID: ${root.getResources().getResourceName(`_id`)}")
        `_id` = R.id.pageSliderTooltipContainer
        val pageSliderTooltipContainer: FrameLayout = ViewBindings.findChildViewById<FrameLayout>(root, `_id`)
            ?: throw NullPointerException("Missing required view with ID: ${root.getResources().getResourceName(`_id`)}")
        `_id` = R.id.pageSliderTooltipTriangle
        val pageSliderTooltipTriangle: ImageView = ViewBindings.findChildViewById<ImageView>(root, `_id`)
            ?: throw NullPointerException("Missing required view with ID: ${root.getResources().getResourceName(`_id`)}")
        `_id` = R.id.readiumContainer
        // readiumContainer must be a FrameLayout; nothing inside it is looked up here.
        val readiumContainer: FrameLayout = ViewBindings.findChildViewById<FrameLayout>(root, `_id`)
            ?: throw NullPointerException("Missing required view with ID: ${root.getResources().getResourceName(`_id`)}")
        `_id` = R.id.rightArrow
        val rightArrow: AppCompatImageView = ViewBindings.findChildViewById<AppCompatImageView>(root, `_id`)
            ?: throw NullPointerException("Missing required view with ID: ${root.getResources().getResourceName(`_id`)}")
        `_id` = R.id.rightNavButton
        val rightNavButton: AppCompatImageButton = ViewBindings.findChildViewById<AppCompatImageButton>(root, `_id`)
            ?: throw NullPointerException("Missing required view with ID: ${root.getResources().getResourceName(`_id`)}")
        `_id` = R.id.sampleLabelImageView
        val sampleLabelImageView: AppCompatImageView = ViewBindings.findChildViewById<AppCompatImageView>(root, `_id`)
            ?: throw NullPointerException("Missing required view with ID: ${root.getResources().getResourceName(`_id`)}")
        `_id` = R.id.showBarsButton
        val showBarsButton: AppCompatImageButton = ViewBindings.findChildViewById<AppCompatImageButton>(root, `_id`)
            ?: throw NullPointerException("Missing required view with ID: ${root.getResources().getResourceName(`_id`)}")
        `_id` = R.id.swipeOverlay
        val swipeOverlay: FrameLayout = ViewBindings.findChildViewById<FrameLayout>(root, `_id`)
            ?: throw NullPointerException("Missing required view with ID: ${root.getResources().getResourceName(`_id`)}")
        `_id` = R.id.tocButton
        val tocButton: AppCompatImageButton = ViewBindings.findChildViewById<AppCompatImageButton>(root, `_id`)
            ?: throw NullPointerException("Missing required view with ID: ${root.getResources().getResourceName(`_id`)}")
        `_id` = R.id.tocLoadingWheel
        val tocLoadingWheel: AppCompatImageView = ViewBindings.findChildViewById<AppCompatImageView>(root, `_id`)
            ?: throw NullPointerException("Missing required view with ID: ${root.getResources().getResourceName(`_id`)}")
        `_id` = R.id.topbar
        // The top bar is required as a MaterialToolbar, not a generic Toolbar.
        val topbar: MaterialToolbar = ViewBindings.findChildViewById<MaterialToolbar>(root, `_id`)
            ?: throw NullPointerException("Missing required view with ID: ${root.getResources().getResourceName(`_id`)}")
        `_id` = R.id.webView
        // The web view must inflate as CustomWebView; a plain WebView carrying this id would fail
        // the cast after being found.
        val webView: CustomWebView = ViewBindings.findChildViewById<CustomWebView>(root, `_id`)
            ?: throw NullPointerException("Missing required view with ID: ${root.getResources().getResourceName(`_id`)}")
        // The root cast requires the layout's top element to be a ConstraintLayout. ReaderBinding
        // takes its views positionally, so reordering this list or its constructor would silently
        // swap views of the same type, for example leftNavButton and rightNavButton, without any
        // compile error. The nested palette binding is passed in place of a single view.
        return ReaderBinding(root as ConstraintLayout,audioPlayButton, audioPopupButton, audioProgressBar,
            audioProgressTextView, audioProgressView, audioTotalLengthTextView, bookmarkImage,
            bookmarkPalette, bookmarkPaletteContainer, bottomBar,glossaryPopupButton, hideBarsButton,
            leftNavButton, menuButtonsLayout, moreButton, onScreenAudioPlayButtonFirstPage,
            onScreenAudioPlayButtonSecondPage, onScreenPageTextFirstPage, onScreenPageTextSecondPage,
            pageInfoText, pageSlider, readiumContainer, rightNavButton, sampleLabelImageView,
            showBarsButton, tocButton, tocLoadingWheel, topbar, webView)
    }
}
