/*
 * Holds three untyped slots, `first`, `second` and `third`, whose contents depend on which
 * constructor built the instance, and each method casts them to the types its role expects. The
 * roles cover several areas: MPEG-TS section and closed-caption track output, DASH-style URL
 * templates, DRM session caching, extractor sniffing, native library loading with extraction from
 * the app archive, ConstraintLayout measuring, transport event storage, a visual media picker, an
 * encrypted key exchange response and thumbnail loading. Calling a method on an instance built for
 * another role fails with a ClassCastException or NullPointerException. Some roles need a call
 * order: `init` before `consume`, `initialize` before `launch`, and `prepareExtractor` before
 * `getCurrentInputPosition` returns a real position.
 */
package app.media

import android.animation.ValueAnimator
import android.content.ClipDescription
import android.content.Context
import android.database.Cursor
import android.graphics.Bitmap
import android.media.AudioTrack
import android.media.LoudnessCodecController
import android.media.MediaCodec
import android.net.Uri
import android.os.Build
import android.os.Handler
import android.os.Looper
import android.os.ParcelFileDescriptor
import android.util.Log
import android.view.View
import android.widget.ImageView
import androidx.fragment.app.FragmentActivity
import androidx.fragment.app.Fragment
import result.PickMediaContract
import androidx.media3.common.MimeTypes
import androidx.media3.common.C
import androidx.media3.common.Format
import androidx.media3.common.MediaItem
import androidx.media3.datasource.AssetDataSource.AssetDataSourceException
import androidx.media3.datasource.ContentDataSource.ContentDataSourceException
import androidx.media3.datasource.FileDataSource.FileDataSourceException
import androidx.media3.datasource.HttpDataSource.HttpDataSourceException
import androidx.media3.datasource.RawResourceDataSource.RawResourceDataSourceException
import androidx.media3.datasource.UdpDataSource.UdpDataSourceException
import androidx.media3.exoplayer.source.UnrecognizedInputFormatException
import anim.AnimatorCallbacks
import archive.ZipLocation
import audio.OutputController
import audio.RoutingHandler
import audio.RoutingListener
import androidx.media3.exoplayer.audio.SilenceSkippingAudioProcessor
import audio.StreamCallback
import androidx.media3.common.audio.AudioProcessor
import androidx.media3.common.audio.SonicAudioProcessor
import back.Api33Callback
import back.Api34Callback
import back.BackHandler
import com.bumptech.glide.load.Encoder
import com.bumptech.glide.load.Options
import com.bumptech.glide.load.engine.DiskCacheStrategy
import app.model.AccountInfo
import app.model.BitmapCallback
import app.model.UriCallback
import com.google.android.datatransport.runtime.time.WallTimeClock
import codec.DefaultParameterUpdater
import com.google.common.collect.ImmutableList
import com.google.common.collect.Lists
import com.bumptech.glide.Glide
import com.ralravik.eclass.R
import com.ralravik.eclass.includes.MyApplication
import com.ralravik.eclass.main.MainActivity
import com.getkeepsafe.relinker.MissingLibraryException
import app.data.AppDataHelper
import androidx.media3.common.DataReader
import androidx.media3.datasource.DefaultHttpDataSource
import javax.inject.Provider
import androidx.media3.exoplayer.drm.DefaultDrmSessionManager
import androidx.media3.exoplayer.drm.FrameworkMediaDrm
import androidx.media3.exoplayer.drm.HttpMediaDrmCallback
import androidx.media3.exoplayer.drm.DrmSessionManager
import com.google.android.datatransport.runtime.scheduling.persistence.EventStore
import androidx.media3.extractor.DefaultExtractorInput
import androidx.media3.extractor.Extractor
import androidx.media3.extractor.ExtractorsFactory
import androidx.media3.extractor.ExtractorOutput
import androidx.media3.extractor.TrackOutput
import files.PrefixFilter
import com.google.android.datatransport.runtime.synchronization.SynchronizationGuard.CriticalSection
import app.dispatch4.ImageHelper
import com.google.android.datatransport.runtime.dagger.internal.Factory
import inputmethod.ContentInfo
import com.google.common.base.Joiner
import androidx.constraintlayout.core.widgets.ConstraintWidget
import androidx.constraintlayout.core.widgets.ConstraintWidgetContainer
import app.callback2.StatusCallback
import androidx.constraintlayout.core.widgets.analyzer.BasicMeasure
import mediatype.ImageAndVideo
import mediatype.ImageOnly
import mediatype.VideoOnly
import mediatype.VisualMediaType
import nativelib.LibraryFinder
import com.android.volley.Response
import picker.PickerSupport
import com.google.common.primitives.Ints
import androidx.activity.result.ActivityResultLauncher
import result.MediaRequest
import scheduling.EventScheduler
import com.google.android.datatransport.runtime.scheduling.Scheduler
import sei.MessageQueue
import app.holder.StudentSyncBase
import com.ralravik.eclass.includes.encrypt.RSAHandler
import state.StateAnimation
import support.LoaderSupport
import tasks.ImageCopyTask
import com.google.android.datatransport.runtime.time.UptimeClock
import com.google.android.datatransport.runtime.EventInternal
import transport.Runtime
import com.google.android.datatransport.runtime.TransportContext
import ts.ResultCallback
import androidx.media3.extractor.ts.SectionPayloadReader
import androidx.media3.extractor.ts.TsPayloadReader
import com.google.android.datatransport.runtime.scheduling.jobscheduling.JobInfoScheduler
import com.google.android.datatransport.runtime.scheduling.jobscheduling.SchedulerConfig
import com.google.android.datatransport.runtime.scheduling.jobscheduling.Uploader
import com.google.android.datatransport.runtime.scheduling.jobscheduling.WorkInitializer
import androidx.media3.common.util.Assertions
import androidx.media3.common.util.ParsableByteArray
import androidx.media3.common.util.TimestampAdjuster
import androidx.media3.exoplayer.upstream.DefaultLoadErrorHandlingPolicy
import java.io.EOFException
import java.io.File
import java.io.FileInputStream
import java.io.FileNotFoundException
import java.io.FileOutputStream
import java.io.IOException
import java.io.InputStream
import java.io.InterruptedIOException
import java.util.Arrays
import java.util.Locale
import java.util.UUID
import java.util.concurrent.CopyOnWriteArrayList
import java.util.zip.ZipEntry
import java.util.zip.ZipFile
import org.json.JSONException
import org.json.JSONObject

// Shared holder for several unrelated roles; each constructor sets the role in [kind]
// and the meaning of first/second/third depends on it.
class TaskHelper : SectionPayloadReader, Response.Listener<Any?>, StatusCallback, Factory<Any>, CriticalSection<Any?>, ContentInfo {
    /**
     * Role tag. `get` returns a Runtime for 21 and a JobInfoScheduler for every other value, while
     * `toString` describes a URL configuration only for 12.
     */
    @JvmField
    val kind: Int

    /**
     * First slot. For example, it holds the section Format for kind 1, the ExtractorsFactory for
     * kind 14, the loaded-library set for kind 13 and a plain lock object for kinds without their
     * own setup.
     */
    @JvmField
    var first: Any? = null

    /**
     * Second slot. For example, it holds the TimestampAdjuster after `init`, the chosen Extractor
     * after sniffing, the cached DrmConfiguration, or the reusable Measure for kind 7.
     */
    @JvmField
    var second: Any? = null

    /**
     * Third slot. For example, it holds the section TrackOutput, the current
     * DefaultExtractorInput, the cached session manager, the picker launcher or the root layout
     * container.
     */
    @JvmField
    var third: Any? = null

    /**
     * Sets only the role, so all three slots start null and must be assigned before any method
     * that casts them is called.
     */
    constructor(kind: Int, flag: Boolean) {
        this.kind = kind
    }

    /**
     * Rebuilds the list in `first` (kind 7) to hold only the direct children that use
     * MATCH_CONSTRAINT in either dimension. The list is cleared first so that repeated calls do
     * not collect duplicates.
     */
    fun updateHierarchy(container: ConstraintWidgetContainer) {
        @Suppress("UNCHECKED_CAST")
        val widgets = first as ArrayList<ConstraintWidget>
        widgets.clear()
        val count = container.mChildren.size
        for (index in 0 until count) {
            val widget = container.mChildren[index] as ConstraintWidget
            val behaviours = widget.mListDimensionBehaviors
            if (behaviours[0] == MATCH_CONSTRAINT || behaviours[1] == MATCH_CONSTRAINT) {
                widgets.add(widget)
            }
        }
        // The container's dependency graph is marked stale so the next layout rebuilds it for the
        // new children.
        container.invalidateGraph()
    }

    /**
     * In the content-info role, `first` is the content URI, `second` the description and `third`
     * the link URI.
     */
    override fun getContentUri(): Uri? {
        return first as Uri?
    }

    // Emits each section as one sample, timed by the timestamp adjuster.
    override fun consume(data: ParsableByteArray) {
        // Throws IllegalStateException if `init` has not stored the adjuster yet.
        Assertions.checkStateNotNull(second as TimestampAdjuster?)
        val adjuster = second as TimestampAdjuster
        // Both timestamps are read while holding the adjuster's monitor, the same lock its own
        // synchronized methods use.
        val sampleTimeUs = synchronized(adjuster) {
            adjuster.lastAdjustedTimestampUs
        }
        val offsetAdjuster = second as TimestampAdjuster
        val timestampOffset = synchronized(offsetAdjuster) {
            offsetAdjuster.timestampOffsetUs
        }
        // Sections that arrive before the adjuster knows both values are dropped, because a sample
        // cannot be timed without them.
        if (sampleTimeUs != C.TIME_UNSET && timestampOffset != C.TIME_UNSET) {
            val format = first as Format
            // The format is re-announced only when the offset changes; storing it back in `first`
            // makes the next call compare against the new offset.
            if (timestampOffset != format.subsampleOffsetUs) {
                val builder = format.buildUpon()
                builder.setSubsampleOffsetUs(timestampOffset)
                val updatedFormat = builder.build()
                first = updatedFormat
                (third as TrackOutput).format(updatedFormat)
            }
            // The whole remaining section becomes one sample with flag 1 (key frame), no offset
            // and no crypto data.
            val size = data.bytesLeft()
            (third as TrackOutput).sampleData(data, size, 0)
            (third as TrackOutput).sampleMetadata(sampleTimeUs, 1, size, 0, null)
        }
    }

    /**
     * Creates a track of type 5 (metadata) under a freshly generated id and announces the format
     * built by the MIME-type constructor. It must run before `consume`, which reads `second` and
     * `third`.
     */
    override fun init(timestampAdjuster: TimestampAdjuster, extractorOutput: ExtractorOutput, idGenerator: TsPayloadReader.TrackIdGenerator) {
        second = timestampAdjuster
        idGenerator.generateNewId()
        val output = extractorOutput.track(idGenerator.trackId, 5)
        third = output
        output.format(first as Format)
    }

    override fun requestPermission() {}

    /**
     * Loads each non-empty URL into the ImageView held in `first` or `second`, with a loading
     * placeholder and center cropping. An empty URL leaves that view untouched, but the title is
     * stored on the activity in every case.
     */
    override fun onEvent(firstImageUrl: String, secondImageUrl: String, value: String) {
        val empty = firstImageUrl.isEmpty()
        val strategy = DiskCacheStrategy.AUTOMATIC
        val activity = third as MainActivity
        if (!empty) {
            Glide.with(activity.app)
                .load(firstImageUrl).placeholder(R.drawable.loading).diskCacheStrategy(strategy).dontAnimate().centerCrop().into(first as ImageView)
        }
        if (!secondImageUrl.isEmpty()) {
            Glide.with(activity.app)
                .load(secondImageUrl).placeholder(R.drawable.loading).diskCacheStrategy(strategy).dontAnimate().centerCrop().into(second as ImageView)
        }
        activity.pendingTitle = value
    }

    override fun getLinkUri(): Uri? {
        return third as Uri?
    }

    override fun onFinish() {
    }

    /**
     * Resolves the three providers on every call, so each call builds a new object. Kind 21
     * combines them with fresh wall and uptime clocks into a Runtime.
     */
    override fun get(): Any {
        when (kind) {
            21 -> return Runtime(
                WallTimeClock(), UptimeClock(), (first as Provider<*>).get() as Scheduler,
                (second as Provider<*>).get() as Uploader, (third as Provider<*>).get() as WorkInitializer
            )
            else -> {
                val context = (first as Provider<*>).get() as Context
                val eventStore = (second as Provider<*>).get() as EventStore
                val config = (third as Provider<*>).get() as SchedulerConfig
                return JobInfoScheduler(context, eventStore, config)
            }
        }
    }

    override fun getDescription(): ClipDescription? {
        return second as ClipDescription?
    }

    override fun getInputContentInfo(): Any? {
        return null
    }

    /**
     * The animator reports through the shared listener in `third` (kind 15), which is built with
     * this helper, and the spec/animator pair is appended to the list in `first`.
     */
    fun addState(specs: IntArray, animator: ValueAnimator) {
        val state = StateAnimation(specs, animator)
        animator.addListener(third as AnimatorCallbacks)
        @Suppress("UNCHECKED_CAST")
        (first as ArrayList<StateAnimation>).add(state)
    }

    /**
     * `first` holds literal pieces, `second` identifier codes and `third` format strings per
     * position. Code 1 inserts the representation id, 2 the number, 3 the bandwidth and 4 the
     * time, and any other code inserts nothing. For example, pieces ["seg-","_",".m4s"], codes
     * [1,2] and format "%05d" at position 1 with id "v1" and number 7 give "seg-v1_00007.m4s".
     */
    fun buildUri(number: Long, time: Long, bandwidth: Int, representationId: String): String {
        val builder = StringBuilder()
        var index = 0
        while (true) {
            val identifiers = second as ArrayList<*>
            val size = identifiers.size
            val urlPieces = first as ArrayList<*>
            // The piece after the last identifier closes the string, so `first` must have one more
            // entry than `second` or the lookup throws.
            if (index >= size) {
                return builder.append(urlPieces[identifiers.size] as String).toString()
            }
            builder.append(urlPieces[index] as String)
            if ((identifiers[index] as Int) == 1) {
                builder.append(representationId)
            } else {
                val identifier = identifiers[index] as Int
                val formats = third as ArrayList<*>
                if (identifier == 2) {
                    builder.append(String.format(Locale.US, formats[index] as String, number))
                } else if ((identifiers[index] as Int) == 3) {
                    builder.append(String.format(Locale.US, formats[index] as String, bandwidth))
                } else if ((identifiers[index] as Int) == 4) {
                    builder.append(String.format(Locale.US, formats[index] as String, time))
                }
            }
            index++
        }
    }

    /**
     * For each caption format in `first`, creates a text track (type 3) and stores its output at
     * the same index in the array in `second`. Only CEA-608 and CEA-708 MIME types are accepted;
     * any other type throws IllegalArgumentException.
     */
    fun createTracks(extractorOutput: ExtractorOutput, idGenerator: TsPayloadReader.TrackIdGenerator) {
        var index = 0
        while (true) {
            @Suppress("UNCHECKED_CAST")
            val outputs = second as Array<TrackOutput?>
            if (index >= outputs.size) {
                return
            }
            idGenerator.generateNewId()
            val track = extractorOutput.track(idGenerator.trackId, 3)
            val format = (first as List<*>)[index] as Format
            val mimeType = format.sampleMimeType
            val valid = "application/cea-608" == mimeType || "application/cea-708" == mimeType
            Assertions.checkArgument(valid, "Invalid closed caption MIME type provided: " + mimeType)
            // A format without its own id takes the generator's current format id.
            var id = format.id
            if (id == null) {
                id = idGenerator.formatId
            }
            val builder = Format.Builder()
            builder.setId(id)
            builder.setContainerMimeType(MimeTypes.normalizeMimeType("video/mp2t"))
            builder.setSampleMimeType(MimeTypes.normalizeMimeType(mimeType!!))
            builder.setSelectionFlags(format.selectionFlags)
            builder.setLanguage(format.language)
            builder.setAccessibilityChannel(format.accessibilityChannel)
            builder.setInitializationData(format.initializationData)
            track.format(builder.build())
            outputs[index] = track
            index++
        }
    }

    /**
     * Returns DRM_UNSUPPORTED when the item has no local configuration or no DRM configuration.
     * Otherwise it caches one manager for the last configuration seen, comparing with equals, so
     * an equal configuration gets the same manager and a different one replaces the cache.
     */
    fun sessionManagerFor(mediaItem: MediaItem): DrmSessionManager {
        val drmConfiguration: MediaItem.DrmConfiguration = mediaItem.localConfiguration?.drmConfiguration ?: return DrmSessionManager.DRM_UNSUPPORTED
        val manager: DefaultDrmSessionManager
        // `first` serves only as the lock, so the compare-and-replace of `second` and `third`
        // happens atomically across threads.
        synchronized(first!!) {
            if (drmConfiguration != second as MediaItem.DrmConfiguration?) {
                second = drmConfiguration
                third = createSessionManager(drmConfiguration)
            }
            manager = third as DefaultDrmSessionManager
        }
        return manager
    }

    /**
     * Persists the event for its transport context, then asks the work scheduler to schedule that
     * context with attempt number 1. Because of this order, the event is already stored when
     * scheduling is requested.
     */
    override fun execute(): Any? {
        val scheduler = first as EventScheduler
        val eventStore = scheduler.eventStore as EventStore
        val transportContext = second as TransportContext
        val event = third as EventInternal
        StringBuilder("Storing event with priority=").append(transportContext.priority)
        eventStore.persist(transportContext, event)
        scheduler.workScheduler.schedule(transportContext, 1)
        return null
    }

    /**
     * Returns -1 until `prepareExtractor` has stored an input in `third`.
     */
    fun getCurrentInputPosition(): Long {
        val input = third as DefaultExtractorInput?
        return if (input != null) input.position else -1L
    }

    /**
     * Builds the path in the app-private "lib" directory. If mapLibraryName gives M, version "2"
     * yields M.2, and a null or empty version yields plain M.
     */
    fun libraryFile(context: Context, library: String, version: String?): File {
        val mappedName = LoaderSupport.mapLibraryName(library)
        if (version != null && version.length != 0) {
            return File(context.getDir("lib", Context.MODE_PRIVATE), mappedName + "." + version)
        }
        return File(context.getDir("lib", Context.MODE_PRIVATE), mappedName)
    }

    @Throws(
        AssetDataSourceException::class, ContentDataSourceException::class,
        FileDataSourceException::class, HttpDataSourceException::class,
        RawResourceDataSourceException::class, UdpDataSourceException::class,
        UnrecognizedInputFormatException::class, InterruptedIOException::class
    )
    /**
     * Every call replaces the input in `third`, but once an extractor has been chosen in `second`,
     * later calls skip selection. A factory returning exactly one extractor uses it without
     * sniffing; otherwise the extractors are tried in order and the first that recognises the
     * stream wins.
     */
    fun prepareExtractor(
        reader: DataReader, uri: Uri?, responseHeaders: Map<String, List<String>>,
        position: Long, length: Long, output: ExtractorOutput
    ) {
        val extractorInput = DefaultExtractorInput(reader, position, length)
        third = extractorInput
        if (second != null) {
            return
        }
        val extractors = (first as ExtractorsFactory).createExtractors(uri!!, responseHeaders)
        val sniffFailures = ImmutableList.builderWithExpectedSize<androidx.media3.extractor.SniffFailure>(extractors.size)
        if (extractors.size != 1) {
            for (extractor in extractors) {
                try {
                    if (extractor.sniff(extractorInput)) {
                        second = extractor
                        break
                    }
                    sniffFailures.addAll(extractor.sniffFailureDetails)
                } catch (e: EOFException) {
                    // Input ended while sniffing; move on to the next extractor.
                } finally {
                    // A rejected sniff must leave the read position where it started, and the peek
                    // position is reset so the next extractor sees the same bytes.
                    Assertions.checkState(second != null || extractorInput.position == position)
                    extractorInput.resetPeekPosition()
                }
            }
            // When nothing matches, `second` stays null, so the next call sniffs again. The
            // exception lists the class names of the underlying implementations and the collected
            // sniff failures.
            if (second == null) {
                val joiner = Joiner.on(", ")
                val names = Lists.transform(ImmutableList.copyOf(extractors)) { it!!.underlyingImplementation.javaClass.simpleName }.iterator()
                val builder = StringBuilder()
                joiner.appendTo(builder, names)
                val message = "None of the available extractors (" + builder.toString() + ") could read the stream."
                val failures = sniffFailures.build()
                throw UnrecognizedInputFormatException(message, uri, failures)
            }
        } else {
            second = extractors[0]
        }
        (second as Extractor).init(output)
    }

    /**
     * Registers the picker launcher on the fragment and keeps it in `third` for `launch`. AndroidX
     * accepts registerForActivityResult only before the fragment reaches STARTED, so this must run
     * during early setup.
     */
    fun initialize() {
        val fragment = first as Fragment
        val activity: FragmentActivity? = fragment.activity
        if (activity != null) {
            if (!PickerSupport.isSystemPickerAvailable()) {
                if (PickerSupport.resolvePickerActivity(activity) == null) {
                    if (PickerSupport.resolveFallbackActivity(activity) == null) {
                        val tag = MyApplication.logTag
                    } else {
                        val tag = MyApplication.logTag
                    }
                } else {
                    val tag = MyApplication.logTag
                }
            } else {
                val tag = MyApplication.logTag
            }
        } else {
            val tag = MyApplication.logTag
        }
        third = fragment.registerForActivityResult(PickMediaContract(), ResultCallback(this, 12))
    }

    /**
     * Throws IllegalStateException when `initialize` has not run. Type 0 maps to images only, 2 to
     * videos only, and any other value, including 1, to images and videos.
     */
    fun launch(type: Int) {
        if (third as ActivityResultLauncher<*>? == null) {
            throw IllegalStateException("PickVisualMediaHelper must be initialized for single selection before launching. Call initialize() first with single selection constructor.")
        }
        val defaultType = ImageAndVideo.instance
        val ordinal = type
        val mediaType: VisualMediaType
        if (ordinal != 0) {
            if (ordinal != 1) {
                if (ordinal == 2) {
                    mediaType = VideoOnly.instance
                } else {
                    mediaType = defaultType
                }
            } else {
                mediaType = defaultType
            }
        } else {
            mediaType = ImageOnly.instance
        }
        @Suppress("UNCHECKED_CAST")
        val launcher = third as ActivityResultLauncher<MediaRequest>
        val request = MediaRequest()
        request.mediaType = defaultType
        request.mediaType = mediaType
        launcher.launch(request)
    }

    /**
     * Reads "EncryptedAESKey", decrypts it with an RSA handler built on the exchange's realm, then
     * encrypts the payload in `second` with that key and sends it with the request in `first`. If
     * the key field is missing or decryption raises JSONException, it falls back to the exchange's
     * enabled check with a resolved sync type.
     */
    override fun onResponse(response: Any?) {
        val json = response as JSONObject
        val exchange = third as StudentSyncBase
        System.currentTimeMillis()
        val request = first as AccountInfo
        val encryptedKey: String
        val decryptor: RSAHandler
        try {
            encryptedKey = json.getString("EncryptedAESKey")
            decryptor = RSAHandler(exchange.realm as app.store.CompositeHandler)
        } catch (e: JSONException) {
            e.printStackTrace()
            StudentSyncBase.handleEnabledCheck(exchange, json, exchange.resolveSyncType(request, null, exchange.app as MyApplication))
            return
        }
        val cipher = exchange.client as AppDataHelper
        try {
            val key = decryptor.doDecrypt(encryptedKey)
            // The key is stored on the application and the helper before the payload is
            // encrypted with it and sent.
            (exchange.app as MyApplication).setAesKey(key)
            cipher.initAesKey(key)
            exchange.sendRequest(cipher.encryptRequest((second as JSONObject).toString()), request)
            return
        } catch (e: JSONException) {
            e.printStackTrace()
            StudentSyncBase.handleEnabledCheck(exchange, json, exchange.resolveSyncType(request, null, exchange.app as MyApplication))
        }
    }

    /**
     * Kind 12 shows the URL and headers but not the body.
     */
    override fun toString(): String {
        return when (kind) {
            12 -> String.format("<UrlConnectionConfigure url=%s headers=%s>", first as String?, third as Map<*, *>?)
            else -> super.toString()
        }
    }

    /**
     * Skips libraries already in the set in `first` (kind 13). It tries the normal system load
     * first; on UnsatisfiedLinkError it loads the copy in the app-private lib directory,
     * extracting it from the app archive first when that copy is missing. A library enters the set
     * only after a load succeeds.
     */
    fun loadLibrary(context: Context, library: String, version: String?) {
        @Suppress("UNCHECKED_CAST")
        val loaded = first as HashSet<String>
        if (loaded.contains(library)) {
            log("%s already loaded previously!", library)
            return
        }
        try {
            System.loadLibrary(library)
            loaded.add(library)
            log("%s (%s) was loaded normally!", library, version)
            return
        } catch (e: UnsatisfiedLinkError) {
            log("Loading the library normally failed: %s", Log.getStackTraceString(e))
            log("%s (%s) was not loaded normally, re-linking...", library, version)
            val workaroundFile = libraryFile(context, library, version)
            // An existing copy from an earlier run is reused without extraction.
            if (!workaroundFile.exists()) {
                val libDir = context.getDir("lib", Context.MODE_PRIVATE)
                val currentFile = libraryFile(context, library, version)
                val mappedName = LoaderSupport.mapLibraryName(library)
                // Remove stale copies of this library left by other versions.
                val files = libDir.listFiles(PrefixFilter(0, mappedName))
                if (files != null) {
                    for (file in files) {
                        if (file.absolutePath != currentFile.absolutePath) {
                            file.delete()
                        }
                    }
                }
                // Without a SUPPORTED_ABIS list, it falls back to CPU_ABI, followed by CPU_ABI2
                // when that value is set.
                var abis: Array<String> = Build.SUPPORTED_ABIS
                if (abis.size <= 0) {
                    val secondaryAbi = Build.CPU_ABI2
                    abis = if (secondaryAbi != null && secondaryAbi.length != 0) {
                        arrayOf(Build.CPU_ABI, secondaryAbi)
                    } else {
                        arrayOf(Build.CPU_ABI)
                    }
                }
                val libraryName = LoaderSupport.mapLibraryName(library)
                var location: ZipLocation? = null
                val zipFile: ZipFile
                try {
                    location = LibraryFinder.findLibrary(context, abis, libraryName, this)
                    // The error names the requested ABIs and those found for the library in the
                    // archive. If listing those fails, the listing error's text is reported in
                    // their place.
                    if (location == null) {
                        val supportedAbis: Array<String> = try {
                            LibraryFinder.listSupportedAbis(context, libraryName)
                        } catch (e2: Exception) {
                            arrayOf(e2.toString())
                        }
                        throw MissingLibraryException(libraryName, abis, supportedAbis)
                    }
                    zipFile = location.zipFile
                    // Extract the library from the archive, retrying a few times.
                    for (attempt in 0 until 5) {
                        log("Found %s! Extracting...", libraryName)
                        try {
                            // Each attempt first makes sure the target file exists; a failure to
                            // create it uses up that attempt.
                            if (!workaroundFile.exists() && !workaroundFile.createNewFile()) {
                                continue
                            }
                        } catch (e2: IOException) {
                            continue
                        }
                        var input: InputStream? = null
                        var output: FileOutputStream? = null
                        try {
                            input = zipFile.getInputStream(location.entry)
                            output = FileOutputStream(workaroundFile)
                            // The entry is copied in 4096-byte chunks, then flushed and synced to
                            // disk before its size is checked.
                            val buffer = ByteArray(4096)
                            var written = 0L
                            while (true) {
                                val read = input.read(buffer)
                                if (read == -1) {
                                    break
                                }
                                output.write(buffer, 0, read)
                                written += read.toLong()
                            }
                            output.flush()
                            output.fd.sync()
                            val fileLength = workaroundFile.length()
                            // An attempt counts only when the byte count copied matches the file's
                            // length on disk; otherwise the next attempt starts over.
                            if (written != fileLength) {
                                continue
                            }
                        } catch (e2: IOException) {
                            continue
                        } finally {
                            LibraryFinder.closeQuietly(input)
                            LibraryFinder.closeQuietly(output)
                        }
                        // The extracted file becomes readable and executable by everyone and
                        // writable by its owner.
                        workaroundFile.setReadable(true, false)
                        workaroundFile.setExecutable(true, false)
                        workaroundFile.setWritable(true)
                        break
                    }
                } catch (e2: Throwable) {
                    if (location != null) {
                        try {
                            location.zipFile.close()
                        } catch (e3: IOException) {
                        }
                    }
                    throw e2
                }
                try {
                    zipFile.close()
                } catch (e2: IOException) {
                }
            }
            val absolutePath = workaroundFile.absolutePath
            System.load(absolutePath)
            loaded.add(library)
            log("%s (%s) was re-linked!", library, version)
            return
        }
    }

    /**
     * Fills the shared Measure in `second` from the widget's behaviours and current size, then
     * calls the measurer and copies the measured size and baseline back onto the widget. It
     * returns whether the measurer asked for a solver pass.
     */
    fun measure(strategy: Int, widget: ConstraintWidget, measurer: BasicMeasure.Measurer): Boolean {
        val behaviours = widget.mListDimensionBehaviors
        val horizontal = behaviours[0]
        val measurement = second as BasicMeasure.Measure
        measurement.horizontalBehavior = horizontal
        measurement.verticalBehavior = behaviours[1]
        measurement.horizontalDimension = widget.getWidth()
        measurement.verticalDimension = widget.getHeight()
        measurement.measuredNeedsSolverPass = false
        measurement.measureStrategy = strategy
        val horizontalMatch = measurement.horizontalBehavior == MATCH_CONSTRAINT
        val verticalMatch = measurement.verticalBehavior == MATCH_CONSTRAINT
        val horizontalRatio = horizontalMatch && widget.mDimensionRatio > 0.0f
        val verticalRatio = verticalMatch && widget.mDimensionRatio > 0.0f
        val defaults = widget.mResolvedMatchConstraintDefault
        // A MATCH_CONSTRAINT side whose ratio is already resolved is passed as FIXED, so its
        // current size is kept. For example, width MATCH_CONSTRAINT with ratio 1.5 and a resolved
        // default is measured as fixed width.
        if (horizontalRatio && defaults[0] == ConstraintWidget.MATCH_CONSTRAINT_RATIO_RESOLVED) {
            measurement.horizontalBehavior = ConstraintWidget.DimensionBehaviour.FIXED
        }
        if (verticalRatio && defaults[1] == ConstraintWidget.MATCH_CONSTRAINT_RATIO_RESOLVED) {
            measurement.verticalBehavior = ConstraintWidget.DimensionBehaviour.FIXED
        }
        measurer.measure(widget, measurement)
        widget.setWidth(measurement.measuredWidth)
        widget.setHeight(measurement.measuredHeight)
        widget.setHasBaseline(measurement.measuredHasBaseline)
        widget.setBaselineDistance(measurement.measuredBaseline)
        // The strategy is cleared so the reused Measure does not carry it into the next call.
        measurement.measureStrategy = 0
        return measurement.measuredNeedsSolverPass
    }

    /**
     * Only a codec that was in the set in `first` (kind 11) is detached, and only from a loudness
     * controller that `third` holds.
     */
    fun unregisterCodec(codec: MediaCodec) {
        @Suppress("UNCHECKED_CAST")
        if ((first as HashSet<MediaCodec>).remove(codec)) {
            val controller = third as LoudnessCodecController?
            if (controller != null) {
                controller.removeMediaCodec(codec)
            }
        }
    }

    /**
     * The minimums are cleared while the size is set so that the new width and height are stored
     * as given rather than raised to the old minimums. For example, with a minimum width of 100,
     * width 80 stays 80. The minimums are then restored with negatives as 0, and the root
     * container in `third` is laid out.
     */
    fun relayout(container: ConstraintWidgetContainer, optimizationLevel: Int, width: Int, height: Int) {
        val minWidth = container.minWidth
        val minHeight = container.minHeight
        container.minWidth = 0
        container.minHeight = 0
        container.setWidth(width)
        container.setHeight(height)
        if (minWidth < 0) {
            container.minWidth = 0
        } else {
            container.minWidth = minWidth
        }
        if (minHeight < 0) {
            container.minHeight = 0
        } else {
            container.minHeight = minHeight
        }
        val root = third as ConstraintWidgetContainer
        root.optimizationLevel = optimizationLevel
        root.layout()
    }

    /**
     * Builds the image-loading role used by `onEvent`: the activity goes in `third` and the two
     * image views in `first` and `second`.
     */
    constructor(activity: Any?, firstImage: Any?, secondImage: View, kind: Int) {
        this.kind = kind
        third = activity
        first = firstImage
        second = secondImage
    }

    constructor(first: Any?, second: Any?, third: Any?, kind: Int) {
        this.kind = kind
        this.first = first
        this.second = second
        this.third = third
    }

    /**
     * Builds the URL configuration role with kind 12; the body is kept in `second`.
     */
    constructor(url: String, body: ByteArray, headers: Map<*, *>) {
        kind = 12
        first = url
        second = body
        third = headers
    }

    /**
     * Creates an output array sized to the caption formats, which `createTracks` fills at matching
     * indices.
     */
    constructor(closedCaptionFormats: List<*>) {
        kind = 2
        first = closedCaptionFormats
        second = arrayOfNulls<TrackOutput>(closedCaptionFormats.size)
        third = MessageQueue(ResultCallback(this, 0))
    }

    /**
     * Kind 11 prepares a codec set and a parameter updater, 13 the library-loading state, and 15
     * an animation list with its listener. Every other kind gets a plain object in `first`, which
     * `sessionManagerFor` uses as its lock.
     */
    constructor(kind: Int) {
        this.kind = kind
        when (kind) {
            11 -> {
                val updater = DefaultParameterUpdater.instance
                first = HashSet<MediaCodec>()
                second = updater
            }
            13 -> {
                val loaderSupport = LoaderSupport(13)
                val libraryFinder = LibraryFinder(13)
                first = HashSet<String>()
                second = loaderSupport
                third = libraryFinder
            }
            15 -> {
                first = ArrayList<StateAnimation>()
                second = null
                third = AnimatorCallbacks(this, 1)
            }
            else -> first = Any()
        }
    }

    /**
     * Builds the MPEG-TS section role, whose initial format carries the given sample MIME type.
     */
    constructor(mimeType: String) {
        kind = 1
        val builder = Format.Builder()
        builder.setContainerMimeType(MimeTypes.normalizeMimeType("video/mp2t"))
        builder.setSampleMimeType(MimeTypes.normalizeMimeType(mimeType))
        first = builder.build()
    }

    constructor(backHandler: BackHandler, view: View) {
        kind = 18
        val sdkInt = Build.VERSION.SDK_INT
        // API 34 and up gets Api34Callback, API 33 gets Api33Callback, and older versions get
        // null.
        first = if (sdkInt >= Build.VERSION_CODES.UPSIDE_DOWN_CAKE) Api34Callback() else if (sdkInt >= Build.VERSION_CODES.TIRAMISU) Api33Callback() else null
        second = backHandler
        third = view
    }

    constructor(extractorFactory: ExtractorsFactory) {
        kind = 14
        first = extractorFactory
    }

    constructor(runnable: Runnable) {
        kind = 22
        second = CopyOnWriteArrayList<Any>()
        third = HashMap<Any, Any>()
        first = runnable
    }

    /**
     * The Measure is created once and reused by every `measure` call on this instance.
     */
    constructor(container: ConstraintWidgetContainer) {
        kind = 7
        first = ArrayList<ConstraintWidget>()
        second = BasicMeasure.Measure()
        third = container
    }

    constructor(fragment: Fragment, callback: UriCallback) {
        kind = 19
        first = fragment
        second = callback
    }

    constructor(exchange: StudentSyncBase, request: AccountInfo?, payload: JSONObject, tag: String?) {
        kind = 6
        third = exchange
        first = request
        second = payload
    }

    /**
     * Appends a silence skipper and a speed processor after the given processors and also keeps
     * them in `second` and `third` for direct use. For example, two given processors produce a
     * chain of four with these at indices 2 and 3.
     */
    constructor(processors: Array<AudioProcessor>) {
        this.kind = 3
        val silenceSkipper = SilenceSkippingAudioProcessor()
        val speedProcessor = SonicAudioProcessor()
        val chain = arrayOfNulls<AudioProcessor>(processors.size + 2)
        first = chain
        System.arraycopy(processors, 0, chain, 0, processors.size)
        second = silenceSkipper
        third = speedProcessor
        chain[processors.size] = silenceSkipper
        chain[processors.size + 1] = speedProcessor
    }

    constructor(loader: Encoder<*>, model: Any, store: Options) {
        kind = 25
        third = loader
        second = model
        first = store
    }

    /**
     * The routing listener is registered with a handler on the calling thread's looper, so this
     * must run on a thread with a Looper, or `myLooper()!!` throws.
     */
    constructor(audioTrack: AudioTrack, handler: RoutingHandler) {
        kind = 4
        first = audioTrack
        second = handler
        third = RoutingListener(this)
        val routingHandler = Handler(Looper.myLooper()!!)
        audioTrack.addOnRoutingChangedListener(third as RoutingListener, routingHandler)
    }

    /**
     * Needs a Looper on the calling thread for the same reason as the routing constructor.
     */
    constructor(controller: OutputController) {
        kind = 5
        third = controller
        first = Handler(Looper.myLooper()!!)
        second = StreamCallback(this)
    }

    companion object {
        private val MATCH_CONSTRAINT = ConstraintWidget.DimensionBehaviour.MATCH_CONSTRAINT

        @JvmStatic
        fun createSessionManager(configuration: MediaItem.DrmConfiguration): DefaultDrmSessionManager {
            val sourceFactory = DefaultHttpDataSource.Factory()
            val licenseUri = configuration.licenseUri
            val callback = HttpMediaDrmCallback(licenseUri?.toString(), configuration.forceDefaultLicenseUri, sourceFactory)
            for (entry in configuration.licenseRequestHeaders.entries) {
                val key = entry.key as String
                val value = entry.value as String
                // Each property is written under the callback's own lock, as other threads may read it.
                callback.setKeyRequestProperty(key, value)
            }
            val keyRequestParameters = HashMap<String, String>()
            val defaultUuid: UUID = C.UUID_NIL
            val loadPolicy = DefaultLoadErrorHandlingPolicy()
            val schemeUuid: UUID = configuration.scheme
            val multiSession = configuration.multiSession
            val playClearContent = configuration.playClearContentWithoutKey
            val trackTypes = Ints.toArray(configuration.forcedSessionTrackTypes)
            for (trackType in trackTypes) {
                Assertions.checkArgument(trackType == 2 || trackType == 1)
            }
            val trackTypesCopy = trackTypes.clone()
            val manager = DefaultDrmSessionManager.Builder()
                .setUuidAndExoMediaDrmProvider(schemeUuid, FrameworkMediaDrm.DEFAULT_PROVIDER)
                .setKeyRequestParameters(keyRequestParameters).setMultiSession(multiSession)
                .setUseDrmSessionsForClearContent(*trackTypesCopy).setPlayClearSamplesWithoutKeys(playClearContent)
                .setLoadErrorHandlingPolicy(loadPolicy).build(callback)
            val keySetId = configuration.keySetId
            val keySetIdCopy = if (keySetId != null) Arrays.copyOf(keySetId, keySetId.size) else null
            manager.setMode(DefaultDrmSessionManager.MODE_PLAYBACK, keySetIdCopy)
            return manager
        }

        @JvmStatic
        fun log(format: String, vararg args: Any?) {
            // Formats with Locale.US, so a format that does not match its arguments throws here.
            String.format(Locale.US, format, *args)
        }

        @JvmStatic
        fun loadThumbnail(context: Context?, uri: Uri?, imageHelper: ImageHelper?, callback: BitmapCallback) {
            if (context != null && uri != null && imageHelper != null) {
                val projection = arrayOf("_data")
                uri.toString()
                val cursor: Cursor? = context.contentResolver.query(uri, projection, null, null, null)
                val path: String?
                if (cursor != null && cursor.moveToFirst()) {
                    path = cursor.getString(cursor.getColumnIndex(projection[0]))
                    cursor.close()
                } else {
                    cursor?.close()
                    path = ""
                }
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
                    try {
                        val fileName = if (path != null && !path.isEmpty()) path.substring(path.lastIndexOf('/') + 1) else "image"
                        val descriptor: ParcelFileDescriptor? = context.contentResolver.openFileDescriptor(uri, "r", null)
                        if (descriptor == null) {
                            callback.onBitmapReady(null, "", "")
                            return
                        }
                        val stream = FileInputStream(descriptor.fileDescriptor)
                        ImageCopyTask(context, fileName, stream, imageHelper, descriptor, callback).execute()
                    } catch (e: FileNotFoundException) {
                        e.message
                        e.printStackTrace()
                        callback.onBitmapReady(null, "", "")
                    }
                } else if (path != null && !path.isEmpty()) {
                    val bitmap: Bitmap? = ImageHelper.decodeSampledBitmap(path)
                    if (bitmap != null) {
                        callback.onBitmapReady(bitmap, ImageHelper.encodeBitmapBase64(bitmap), path)
                    } else {
                        callback.onBitmapReady(null, "", path)
                    }
                } else {
                    callback.onBitmapReady(null, "", "")
                }
                return
            }
            callback.onBitmapReady(null, "", "")
        }
    }
}
