package hk.obnelor.elibraryplusreader

import android.content.Context
import android.content.res.Configuration
import android.graphics.Color
import android.os.Build
import android.os.Bundle
import android.os.LocaleList
import android.view.View
import android.view.ViewGroup
import android.view.WindowManager
import android.widget.FrameLayout
import android.widget.LinearLayout
import androidx.appcompat.app.AppCompatActivity
import androidx.fragment.app.commit
import androidx.viewbinding.ViewBindings
import app.background.ViewUtils
import app.bookinfo.FileUtils
import app.core.TaskHolder
import app.epub.ReaderConstants
import app.util2.ActivityCallback
import com.ralravik.eclass.R
import hk.obnelor.elibraryplusreader.presentation.reader.ReaderFragment
import java.io.File
import java.util.Locale
import ui.SearchBarBinding
import timber.log.Timber

/**
 * Hosts the EPUB reader fragment and applies the configured reader language to the activity context.
 */
class MainActivity : AppCompatActivity() {
    /**
     * DEFAULT_INSET is the placeholder height used when the platform has no status_bar_height
     * dimen.
     */
    companion object {
        const val DEFAULT_INSET = 0
    }
    /**
     * Configures the locale before the activity is created.
     *
     * @param newBase The base context to wrap.
     */
    override fun attachBaseContext(newBase: Context) {
        val language = ReaderConstants.language
        // A null or empty language leaves the context untouched. "chi" maps to zh_HK and "eng" to
        // en. Any other code passes through unchanged.
        if (language.isNullOrEmpty()) {
            Timber.d("[LocaleHelper] Language is null or empty, using system default")
        } else {
            // Normalize language code
            val normalizedLanguage = when (language.lowercase()) {
                "chi" -> "zh_HK"
                "eng" -> "en"
                else -> language
            }

            // Create locale from language code
            val locale = when {
                normalizedLanguage.isEmpty() -> Locale.getDefault()
                normalizedLanguage.contains("-") || normalizedLanguage.contains("_") -> {
                    // The split is on "-" when one is present, otherwise on "_". So "zh_HK"
                    // becomes language zh with region HK, and "zh-Hant-TW" becomes language,
                    // script and region.
                    val parts = normalizedLanguage.split(if (normalizedLanguage.contains("-")) "-" else "_")
                    when (parts.size) {
                        2 -> Locale(parts[0].lowercase(), parts[1].uppercase())
                        // Locale.Builder throws IllformedLocaleException when a part is not a
                        // well-formed script or region.
                        3 -> Locale.Builder()
                            .setLanguage(parts[0].lowercase())
                            .setScript(parts[1])
                            .setRegion(parts[2].uppercase())
                            .build()
                        else -> {
                            // One part or more than three parts ends up here. The whole string,
                            // separators included, is lowercased and used as the language.
                            Timber.w("[LocaleHelper] Unexpected locale format: $normalizedLanguage, using as language code only")
                            Locale(normalizedLanguage.lowercase())
                        }
                    }
                }
                else -> {
                    Timber.d("[LocaleHelper] Using language code: ${normalizedLanguage.lowercase()}")
                    Locale(normalizedLanguage.lowercase())
                }
            }

            Timber.d("[LocaleHelper] Wrapping context with locale: ${locale.toLanguageTag()}")

            // Create new configuration
            val config = Configuration(newBase.resources.configuration)
            val localeList = LocaleList(locale)
            // This changes the process-wide default locale list, not only the default for this
            // activity.
            LocaleList.setDefault(localeList)
            config.setLocale(locale)
            config.setLocales(localeList)

            // From N_MR1 on, the base context is wrapped. Below that, the configuration is written
            // into newBase's own resources in place.
            val finalContext = if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N_MR1) {
                newBase.createConfigurationContext(config)
            } else {
                @Suppress("DEPRECATION")
                newBase.resources.updateConfiguration(config, newBase.resources.displayMetrics)
                newBase
            }

            // Call super with the wrapped context
            super.attachBaseContext(finalContext)
            // Returning here matters because attachBaseContext may set the base context only once.
            // Falling through would call super a second time.
            return
        }

        // Fallback for empty language
        super.attachBaseContext(newBase)
    }

    lateinit var binding: SearchBarBinding
    private lateinit var taskHolder: TaskHolder

    /** The progress dialog shared by the reader's fragments. */
    val progressDialogHelper = ProgressDialogHelper(this)

    /**
     * Plants the debug logging tree if needed, inflates the layout, adds the reader fragment
     * and lays the content out behind a transparent status bar.
     *
     * @param savedInstanceState The previously saved state, or null on a fresh start.
     */
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        // Plant a debug tree when no logging tree is installed yet
        val forest = Timber.Forest
        // A tree is planted only while no tree is planted, so recreating the activity does
        // not add duplicates.
        if (Timber.treeCount == 0) {
            val tree: Timber.Tree = Timber.DebugTree()
            require(tree !== forest) { "Cannot plant Timber into itself." }
            Timber.plant(tree)
        }

        // This callback is cleared again in onDestroy.
        ReaderConstants.callback = ActivityCallback(this, 4)
        val view = layoutInflater.inflate(R.layout.elpr_activity_main, null, false)
        // This tracks which required view is absent, for the exception message. It starts as the
        // container and switches to the placeholder once the container is found.
        var missingViewId = R.id.elpr_fragment_container

        if (ViewBindings.findChildViewById<FrameLayout>(view, R.id.elpr_fragment_container) != null) {
            val statusBarPlaceholderView = ViewBindings.findChildViewById<View>(view, R.id.statusBarPlaceholderView)
            if (statusBarPlaceholderView != null) {
                // The layout root must be a LinearLayout; any other root throws ClassCastException
                // here.
                val layout = view as LinearLayout
                binding = SearchBarBinding(0, statusBarPlaceholderView, layout)

                setContentView(layout)

                // The fragment is added only on a fresh start. After recreation the fragment
                // manager restores the existing one, so adding again would stack a second reader.
                if (savedInstanceState == null) {
                    supportFragmentManager.commit {
                        add(R.id.elpr_fragment_container, ReaderFragment())
                    }
                }

                // Content is laid out behind the status bar. The placeholder view below then
                // reserves the status bar height.
                window.decorView.systemUiVisibility =
                    (View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN or View.SYSTEM_UI_FLAG_LAYOUT_STABLE)

                window.let { window ->
                    val attributes = window.attributes
                    @Suppress("DEPRECATION")
                    attributes.flags = attributes.flags and WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS.inv()
                    window.attributes = attributes

                    @Suppress("DEPRECATION")
                    window.statusBarColor = Color.TRANSPARENT
                }

                binding.textView.let {
                    // getIdentifier returns 0 when the dimen does not exist, and the placeholder
                    // then gets DEFAULT_INSET.
                    val resourceId = resources.getIdentifier("status_bar_height", "dimen", "android")
                    val height = if (resourceId > 0) {
                        resources.getDimensionPixelSize(resourceId)
                    } else {
                        DEFAULT_INSET
                    }
                    it.layoutParams = LinearLayout.LayoutParams(
                        ViewGroup.LayoutParams.MATCH_PARENT,
                        height
                    )
                }

                taskHolder = TaskHolder(this)
                // Returning here skips the throw, which is reached only when either required view
                // is missing.
                return
            }
            missingViewId = R.id.statusBarPlaceholderView
        }

        throw NullPointerException("Missing required view with ID: " + view.resources.getResourceName(missingViewId))
    }

    /**
     * Clears the reader callback and deletes the decrypted EPUB file whose path
     * was passed via intent extras.
     */
    override fun onDestroy() {
        super.onDestroy()
        ReaderConstants.callback = null

        // Delete the decrypted EPUB file whose path is in the intent extras, unless the activity
        // is only being recreated for a configuration change
        if (!isChangingConfigurations) intent.getStringExtra("DECRYPTED_EPUB_PATH")?.let { decryptedPath ->
            val decryptedFile = File(decryptedPath)
            // Removing the extra afterwards keeps the same path from being acted on again if this
            // intent is read later.
            FileUtils.deleteFile(decryptedFile)
            // Remove the extra from the intent
            intent.removeExtra("DECRYPTED_EPUB_PATH")
        }
    }

    /**
     * binding is lateinit, so calling this before onCreate has finished throws
     * UninitializedPropertyAccessException. Hiding the placeholder in fullscreen avoids an empty
     * gap where the status bar was.
     */
    fun setFullscreen(enabled: Boolean) {
        binding.textView.let {
            ViewUtils.setVisible(it, !enabled)
        }
        if (enabled) {
            @Suppress("DEPRECATION")
            window.setFlags(
                WindowManager.LayoutParams.FLAG_FULLSCREEN,
                WindowManager.LayoutParams.FLAG_FULLSCREEN
            )
        }
        else {
            @Suppress("DEPRECATION")
            window.clearFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN)
        }
    }
}
