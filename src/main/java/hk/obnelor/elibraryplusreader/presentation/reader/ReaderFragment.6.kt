package hk.obnelor.elibraryplusreader.presentation.reader

import E8.BaseBindingFragment
import T2.ReaderLaunchState
import Y8.AudioCompletionListener
import Y8.AudioErrorListener
import Y8.AudioPlayerHelper
import Y8.AudioPreparedListener
import Y8.TtsHelper
import ab.ComponentAccessor
import android.content.pm.ActivityInfo
import android.media.MediaPlayer
import android.net.ConnectivityManager
import android.net.NetworkCapabilities
import android.net.NetworkRequest
import android.os.Bundle
import android.os.Handler
import android.os.Looper
import android.view.View
import androidx.fragment.app.setFragmentResultListener
import androidx.lifecycle.lifecycleScope
import com.ralravik.eclass.R
import com.bumptech.glide.Glide
import app.network.NetworkStateCallback
import app.epub.BookSession
import kotlinx.coroutines.launch
import ui.ReaderBinding
import zb.AppLogger
import java.io.File
import java.lang.ref.WeakReference
import java.net.URI

class ReaderFragment : BaseBindingFragment<ReaderBinding>(), ComponentAccessor
{
    private lateinit var ttsHelper: TtsHelper
    private lateinit var audioHelper: AudioPlayerHelper
    private var connectivityManager: ConnectivityManager? = null
    private var networkCallback: NetworkStateCallback? = null
    private var isOffline = false
    private var isTablet = false
    private var isNewSession = false
    private var ttsEnabled: Boolean = false
    // The helpers hold these listeners only through WeakReference, so these fields keep them alive
    // for the fragment's lifetime.
    private val ttsListener = TtsListener(this)
    private val audioListener = AudioListener(this)

    override fun onResume() {
        super.onResume()
        activityViewModel().setImmersiveMode(isImmersiveMode())
        val activity = requireActivity()
        // Ordinals 0 and 1 leave orientation to the system, and 2 forces landscape. Any other
        // ordinal throws.
        activity.requestedOrientation = when (orientationMode().ordinal) {
            0, 1 -> ActivityInfo.SCREEN_ORIENTATION_UNSPECIFIED
            2 -> ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE
            else -> throw NoWhenBranchMatchedException()
        }
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // A smallest width of at least 600dp is treated as a tablet.
        isTablet = requireContext().resources.configuration.smallestScreenWidthDp >= 600
        // The reopening flag is consumed once and reset, so the next launch counts as a new
        // session unless something sets it again.
        isNewSession = !ReaderLaunchState.isReopening
        ReaderLaunchState.isReopening = false

        // connectivityManager outlives the view, so the network callback is registered once per
        // fragment instance even when the view is recreated.
        if (connectivityManager == null) {
            connectivityManager = requireContext().getSystemService(ConnectivityManager::class.java)
            val network = connectivityManager?.activeNetwork
            val capabilities = connectivityManager?.getNetworkCapabilities(network)
            // Counts as offline when there is no active network or it lacks internet capability.
            isOffline = !(capabilities != null && capabilities.hasCapability(NetworkCapabilities.NET_CAPABILITY_INTERNET))
            val callback = NetworkStateCallback(this, 1)
            networkCallback = callback
            val request = NetworkRequest.Builder()
                .addCapability(NetworkCapabilities.NET_CAPABILITY_INTERNET)
                .build()
            connectivityManager?.registerNetworkCallback(request, callback)
        }

        setFragmentResultListener("locator_selected", FragmentResultHandler(this, 0))
        setFragmentResultListener("page_selected", FragmentResultHandler(this, 1))

        ttsHelper = TtsHelper(requireContext())
        ttsEnabled = ttsHelper.initialize()
        AppLogger.debug("[TTS] TTS available: $ttsEnabled")
        if (!ttsHelper.isAvailable) {
            AppLogger.warn("TTS not available")
        } else {
            ttsHelper.listener = WeakReference(ttsListener)
        }

        val helper = AudioPlayerHelper(0)
        helper.isFirstPage = true
        // Progress updates are posted to the main thread through this handler.
        helper.handler = Handler(Looper.getMainLooper())
        helper.isInitialized = true
        AppLogger.debug("[AudioPlayerHelper] AudioPlayer initialized successfully")
        audioHelper = helper
        helper.listener = WeakReference(audioListener)

        setupObservers()
        // Collection is tied to the view lifecycle, so it stops when the view is destroyed.
        viewLifecycleOwner.lifecycleScope.launch {
            observeUiState()
        }

        binding.readerContainer.overScrollMode = View.OVER_SCROLL_NEVER
        binding.readerContainer.isVerticalScrollBarEnabled = false
        binding.readerContainer.isHorizontalScrollBarEnabled = false

        Glide.with(this)
            .asGif()
            .load(R.drawable.loader)
            .into(binding.loadingImage)

        viewLifecycleOwner.lifecycleScope.launch {
            observeLoadingState()
        }
    }

    fun onClickedMp3(isFirstPage: Boolean?) {
        AppLogger.debug(
            "[Audio] onClickedMp3 called with isFirstPage=$isFirstPage, audioHelper.isPlaying=${audioHelper.isPlaying()}" +
                ", audioHelper.isFirstPage=${audioHelper.isFirstPage}"
        )

        // Same page clicked while playing: pause
        if ((isFirstPage == null || isFirstPage == audioHelper.isFirstPage) && audioHelper.isPlaying()) {
            val helper = audioHelper
            try {
                // Checked again on the player itself, since the helper's state may not match the
                // player's.
                if (helper.isPrepared && helper.mediaPlayer.isPlaying) {
                    helper.mediaPlayer.pause()
                    helper.stopProgressUpdates()
                    val listener = helper.listener?.get()
                    if (listener != null) {
                        updateAudioState(listener.fragment, true)
                    }
                    AppLogger.debug("[AudioPlayerHelper] Audio paused")
                }
            } catch (e: Exception) {
                AppLogger.error(e, "[AudioPlayerHelper] Failed to pause audio")
                helper.listener?.get()?.onError("Failed to pause audio: ${e.message}")
            }
            return
        }

        // Loaded but paused: resume
        if (isFirstPage == null && audioHelper.currentFilePath != null && audioHelper.isPrepared && !audioHelper.isPlaying()) {
            val helper = audioHelper
            try {
                if (helper.isPrepared && !helper.mediaPlayer.isPlaying) {
                    helper.mediaPlayer.start()
                    helper.startProgressUpdates()
                    helper.listener?.get()?.onPlaybackStarted(helper.isFirstPage)
                    AppLogger.debug("[AudioPlayerHelper] Audio resumed")
                }
            } catch (e: Exception) {
                AppLogger.error(e, "[AudioPlayerHelper] Failed to resume audio")
                helper.listener?.get()?.onError("Failed to resume audio: ${e.message}")
            }
            return
        }

        var targetAudioSrcIsFirstPage = true
        val targetAudioSrc: String?
        if (isFirstPage != null) {
            targetAudioSrcIsFirstPage = isFirstPage
            targetAudioSrc = if (isFirstPage) {
                viewModel.currentPageAudioSrcs.value?.first
            } else {
                viewModel.currentPageAudioSrcs.value?.second
            }
            AppLogger.debug(
                "[Audio] onClickedMp3 with isFirstPage=$isFirstPage, targetAudioSrc=$targetAudioSrc" +
                    " with currentPageAudioSrcs = ${viewModel.currentPageAudioSrcs.value}"
            )
        } else {
            val isRightToLeft = viewModel.uiState.value.book?.metadata?.isRightToLeft == true
            val twoPageMode = isTwoPageMode()
            val audioSrcs = viewModel.currentPageAudioSrcs.value
            // In two-page RTL mode the second source is preferred and the first is used as
            // fallback.
            if (twoPageMode && isRightToLeft) {
                targetAudioSrc = if (audioSrcs?.second != null && audioSrcs?.second != "null") {
                    audioSrcs?.second
                } else {
                    audioSrcs?.first
                }
                if (audioSrcs?.second != null) {
                    targetAudioSrcIsFirstPage = false
                }
                AppLogger.debug(
                    "[Audio] RTL two-page mode, selected audio source = $targetAudioSrc" +
                        " with targetAudioSrcIsFirstPage = $targetAudioSrcIsFirstPage"
                )
            } else if (isRightToLeft) {
                AppLogger.debug("[Audio] RTL single page mode, audio source = $audioSrcs")
                val leftPage = isLeftPage()
                // In RTL single-page mode the first source belongs to the non-left page.
                targetAudioSrcIsFirstPage = !leftPage
                targetAudioSrc = if (!leftPage) audioSrcs?.first else audioSrcs?.second
                AppLogger.debug(
                    "[Audio] RTL single page mode, selected audio source = $targetAudioSrc" +
                        " with targetAudioSrcIsFirstPage = $targetAudioSrcIsFirstPage"
                )
            } else if (twoPageMode) {
                AppLogger.debug("[Audio] LTR two-page mode, audio source = $audioSrcs")
                // In two-page LTR mode the first source is preferred and the second is used as
                // fallback.
                targetAudioSrc = if (audioSrcs?.first != null && audioSrcs?.first != "null") {
                    audioSrcs?.first
                } else {
                    audioSrcs?.second
                }
                if (audioSrcs?.first == null) {
                    targetAudioSrcIsFirstPage = false
                }
            } else {
                targetAudioSrc = if (isLeftPage()) audioSrcs?.first else audioSrcs?.second
                if (audioSrcs?.first == null) {
                    targetAudioSrcIsFirstPage = false
                }
            }
        }

        // The literal string "null" is treated the same as a missing source.
        if (targetAudioSrc != null && targetAudioSrc != "null") {
            AppLogger.debug("[Convert Audio] Input audioSrc: $targetAudioSrc")
            // Map the audio URL onto the extracted EPUB contents in the temp directory
            val file: File? = run {
                val uri = try {
                    URI(targetAudioSrc)
                } catch (e: Exception) {
                    AppLogger.error("[Convert Audio] Invalid URI: $targetAudioSrc, error: ${e.message}")
                    return@run null
                }
                val path = uri.path
                if (path == null) {
                    AppLogger.error("[Convert Audio] URI has no path: $targetAudioSrc")
                    return@run null
                }
                // The kept path starts at the marker, so "/books/b1/OEBPS/Audio/p3.mp3" becomes
                // "/OEBPS/Audio/p3.mp3" and resolves to
                // "epub_contents_<bookId>/OEBPS/Audio/p3.mp3" under the temp directory. Any URL
                // without the marker yields no file.
                val markerIndex = path.indexOf("/OEBPS/Audio/")
                if (markerIndex == -1) {
                    AppLogger.error("[Convert Audio] Marker not found in path: $path")
                    return@run null
                }
                val relativePath = path.substring(markerIndex)
                // Only the parent of this temp file is used, to locate the platform temp directory
                // where the book contents live.
                val tempDir = File.createTempFile("dummy", null).parentFile
                val contentsDir = File(tempDir, "epub_contents_" + BookSession.currentBookId)
                File(contentsDir, relativePath)
            }
            val absolutePath = file?.absolutePath

            if (!absolutePath.isNullOrEmpty()) {
                AppLogger.debug("[Audio] Loading and playing audio from file: $absolutePath, isFirstPage=$targetAudioSrcIsFirstPage")
                val helper = audioHelper
                if (!helper.isInitialized) {
                    AppLogger.warn("[AudioPlayerHelper] AudioPlayer not initialized")
                    helper.listener?.get()?.onError("AudioPlayer not initialized")
                } else {
                    helper.isFirstPage = targetAudioSrcIsFirstPage
                    if (absolutePath.isBlank()) {
                        AppLogger.warn("[AudioPlayerHelper] Empty file path")
                        helper.listener?.get()?.onError("Empty file path")
                    } else if (!File(absolutePath).exists()) {
                        AppLogger.warn("[AudioPlayerHelper] File does not exist: $absolutePath")
                        helper.listener?.get()?.onError("File does not exist: $absolutePath")
                    } else {
                        try {
                            // Re-clicking the already prepared file resumes it instead of
                            // reloading, keeping the playback position.
                            if (helper.currentFilePath == absolutePath && helper.isPrepared) {
                                if (!helper.mediaPlayer.isPlaying) {
                                    helper.play()
                                }
                            } else {
                                // The previous player is released before a new one replaces it, so
                                // only one player holds audio resources at a time.
                                helper.release()
                                val player = MediaPlayer()
                                player.setDataSource(absolutePath)
                                // Playback does not start here. The prepared listener receives the
                                // target page flag and takes over once preparation finishes.
                                player.prepareAsync()
                                player.setOnPreparedListener(AudioPreparedListener(helper, absolutePath, targetAudioSrcIsFirstPage))
                                player.setOnCompletionListener(AudioCompletionListener(helper, absolutePath))
                                player.setOnErrorListener(AudioErrorListener(helper))
                                helper.mediaPlayer = player
                            }
                        } catch (e: Exception) {
                            AppLogger.error(e, "[AudioPlayerHelper] Failed to load and play audio: $absolutePath")
                            helper.listener?.get()?.onError("Failed to load and play audio: ${e.message}")
                        }
                    }
                }
                return
            }
            AppLogger.warn("[Audio] Failed to convert audio source to file URL: $targetAudioSrc")
            return
        }
        AppLogger.warn("[Audio] No audio source available for page")
    }

    fun showTextPopup(view: View, text: String) {
        runWhenReady(TextPopupAction(text, this, view))
    }
}
