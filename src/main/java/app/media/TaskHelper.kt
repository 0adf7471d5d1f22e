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
import androidx.fragment.app.I_2
import androidx.fragment.app.e0_2
import androidx.media3.common.F_2
import androidx.media3.common.e_2
import androidx.media3.common.n_2
import androidx.media3.common.o_2
import androidx.media3.common.t_2
import androidx.media3.common.z_2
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
import audio.SilenceSkipper
import audio.StreamCallback
import audioprocessing.AudioProcessor
import audioprocessing.SpeedProcessor
import audioprocessing.StreamFormat
import back.Api33Callback
import back.Api34Callback
import back.BackHandler
import cache.CacheLoader
import cache.CacheStore
import cache.CacheStrategy
import callbacks.ApiRequest
import app.model.BitmapCallback
import app.model.UriCallback
import clock.TimeSource
import codec.DefaultParameterUpdater
import collect.ListUtil
import collect.Transforms
import com.bumptech.glide.b_2
import com.ralravik.eclass.R
import com.ralravik.eclass.includes.MyApplication
import com.ralravik.eclass.main.MainActivity
import com.getkeepsafe.relinker.MissingLibraryException
import crypto.AesCipher
import datasource.DataReader
import datasource.SourceFactory
import app.reader.util.DownloadRequest
import drm.DefaultSessionManager
import drm.NameFunction
import app.tasks.RealCall
import drm.SessionManager
import eventstore.EventStore
import eventstore.PersistAction
import eventstore.SQLiteEventStore
import extractor.DefaultExtractorInput
import extractor.Extractor
import extractor.ExtractorFactory
import extractor.ExtractorOutput
import extractor.TrackOutput
import factories.UploaderFactory
import files.PrefixFilter
import formats.FormatOutputs
import guard.CriticalSection
import app.dispatch4.ImageHelper
import inject.Factory
import inject.InstanceFactory
import inputmethod.ContentInfo
import join.Joiner
import layout.Widget
import layout.WidgetContainer
import lazy.LazyProvider
import loading.ImageLoadListener
import measuring.Measurer
import mediatype.ImageAndVideo
import mediatype.ImageOnly
import mediatype.VideoOnly
import mediatype.VisualMediaType
import model.ResourceModel
import nativelib.LibraryFinder
import com.android.volley.Response
import picker.PickerSupport
import primitives.IntArrays
import providers.InitializerFactory
import result.Launcher
import result.MediaRequest
import scheduling.EventScheduler
import scheduling.Scheduler
import security.RsaDecryptor
import sei.MessageQueue
import session.KeyExchange
import solver.Measurement
import source.SourceOutput
import state.StateAnimation
import support.LoaderSupport
import tasks.ImageCopyTask
import text.Strings
import time.UptimeSource
import transport.Event
import transport.Runtime
import transport.TransportContext
import ts.ResultCallback
import ts.SectionReader
import ts.TrackIdGenerator
import uploader.JobScheduler
import uploader.SchedulerConfig
import uploader.Uploader
import uploader.WorkInitializer
import util.Checks
import util.DeviceInfo
import util.ParsableBytes
import util.TimestampAdjuster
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
class TaskHelper : SectionReader, Response.Listener<Any?>, ImageLoadListener, Factory<Any>, CriticalSection<Any?>, ContentInfo {
    @JvmField
    val kind: Int

    @JvmField
    var first: Any? = null

    @JvmField
    var second: Any? = null

    @JvmField
    var third: Any? = null

    constructor(kind: Int, flag: Boolean) {
        this.kind = kind
    }

    fun updateHierarchy(container: WidgetContainer) {
        @Suppress("UNCHECKED_CAST")
        val widgets = first as ArrayList<Widget>
        // The list is rebuilt from scratch on each call; only widgets with behaviour 3 on either
        // axis are kept.
        widgets.clear()
        val count = container.children.size
        for (index in 0 until count) {
            val widget = container.children[index] as Widget
            val behaviours = widget.dimensionBehaviours
            if (behaviours[0] == 3 || behaviours[1] == 3) {
                widgets.add(widget)
            }
        }
        // Marks the dependency graph for rebuilding after the widget list changes.
        container.dependencyGraph.invalidated = true
    }

    override fun getContentUri(): Uri? {
        return first as Uri?
    }

    // Emits each section as one sample, timed by the timestamp adjuster.
    override fun consume(data: ParsableBytes) {
        // init must have run first, since it stores the adjuster in second.
        Checks.checkNotNull(second as TimestampAdjuster?)
        val sdkInt = DeviceInfo.sdkInt
        val adjuster = second as TimestampAdjuster
        // Reads happen under the adjuster's lock because it is shared with other readers.
        val sampleTimeUs = synchronized(adjuster) {
            val lastTimestamp = adjuster.lastUnadjustedTimestamp
            if (lastTimestamp != -9223372036854775807L) lastTimestamp + adjuster.timestampOffset else adjuster.firstSampleTimestamp()
        }
        val offsetAdjuster = second as TimestampAdjuster
        val timestampOffset = synchronized(offsetAdjuster) {
            offsetAdjuster.timestampOffset
        }
        // Samples are dropped until both a sample time and an offset are known.
        if (sampleTimeUs != -9223372036854775807L && timestampOffset != -9223372036854775807L) {
            val format = first as o_2
            // The format is re-sent only when the offset changes; the updated copy is kept in
            // first so the next comparison uses it.
            if (timestampOffset != format.s) {
                val builder = format.a()
                builder.r = timestampOffset
                val updatedFormat = o_2(builder)
                first = updatedFormat
                (third as TrackOutput).format(updatedFormat)
            }
            // The whole remaining section becomes one sample with flag 1 and no trailing offset.
            val size = data.bytesLeft()
            (third as TrackOutput).sampleData(data, size, 0)
            (third as TrackOutput).sampleMetadata(sampleTimeUs, 1, size, 0, null)
        }
    }

    override fun init(timestampAdjuster: TimestampAdjuster, extractorOutput: ExtractorOutput, idGenerator: TrackIdGenerator) {
        second = timestampAdjuster
        idGenerator.generateNewId()
        idGenerator.ensureInitialized()
        val output = extractorOutput.track(idGenerator.trackId, 5)
        third = output
        // The track receives the format built by the mime type constructor before any sample
        // arrives.
        output.format(first as o_2)
    }

    override fun requestPermission() {}

    override fun onImagesReady(firstImageUrl: String, secondImageUrl: String, value: String) {
        val empty = firstImageUrl.isEmpty()
        val strategy = CacheStrategy.DEFAULT
        val activity = third as MainActivity
        if (!empty) {
            b_2.c(activity.activityContext)
                .n(firstImageUrl).k(R.drawable.loading).d(strategy).q().e().C(first as ImageView)
        }
        if (!secondImageUrl.isEmpty()) {
            b_2.c(activity.activityContext)
                .n(secondImageUrl).k(R.drawable.loading).d(strategy).q().e().C(second as ImageView)
        }
        activity.currentValue = value
    }

    override fun getLinkUri(): Uri? {
        return third as Uri?
    }

    override fun onFailure() {
        val tag = MyApplication.logTag
    }

    override fun get(): Any {
        when (kind) {
            // Kind 21 builds a runtime; every other kind builds a job scheduler.
            21 -> return Runtime(
                TimeSource(5), UptimeSource(5), (first as DownloadRequest).get() as Scheduler,
                (second as UploaderFactory).get() as Uploader, (third as InitializerFactory).get() as WorkInitializer
            )
            else -> {
                val context = (first as InstanceFactory<*>).instance as Context
                val eventStore = (second as LazyProvider<*>).get() as EventStore
                val config = (third as LibraryFinder).get() as SchedulerConfig
                return JobScheduler(context, eventStore, config)
            }
        }
    }

    override fun getDescription(): ClipDescription? {
        return second as ClipDescription?
    }

    override fun getInputContentInfo(): Any? {
        return null
    }

    fun addState(specs: IntArray, animator: ValueAnimator) {
        val state = StateAnimation(specs, animator)
        // Every animator shares the one callback object created in the kind 15 constructor.
        animator.addListener(third as AnimatorCallbacks)
        @Suppress("UNCHECKED_CAST")
        (first as ArrayList<StateAnimation>).add(state)
    }

    /**
     * Rule: first holds one more URL piece than there are identifiers in second, and third holds
     * one format string per identifier. Example: pieces ["a/", "/seg-", ".m4s"], identifiers [1,
     * 2], formats [unused, "%05d"], representationId "r1", number 7 gives "a/r1/seg-00007.m4s".
     */
    fun buildUri(number: Long, time: Long, bandwidth: Int, representationId: String): String {
        val builder = StringBuilder()
        var index = 0
        while (true) {
            val identifiers = second as ArrayList<*>
            val size = identifiers.size
            val urlPieces = first as ArrayList<*>
            if (index >= size) {
                // The trailing piece after the last identifier closes the template; with no
                // identifiers the result is just the first piece.
                return builder.append(urlPieces[identifiers.size] as String).toString()
            }
            builder.append(urlPieces[index] as String)
            // Identifier 1 inserts the representation id, 2 the number, 3 the bandwidth and 4 the
            // time; any other value inserts nothing.
            if ((identifiers[index] as Int) == 1) {
                builder.append(representationId)
            } else {
                val identifier = identifiers[index] as Int
                val formats = third as ArrayList<*>
                if (identifier == 2) {
                    // Locale.US keeps the formatted digits ASCII whatever the device locale.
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

    fun createTracks(extractorOutput: ExtractorOutput, idGenerator: TrackIdGenerator) {
        var index = 0
        while (true) {
            @Suppress("UNCHECKED_CAST")
            val outputs = second as Array<TrackOutput?>
            if (index >= outputs.size) {
                return
            }
            idGenerator.generateNewId()
            idGenerator.ensureInitialized()
            val track = extractorOutput.track(idGenerator.trackId, 3)
            val format = (first as List<*>)[index] as o_2
            val mimeType = format.n
            // Only CEA-608 and CEA-708 formats are accepted; any other type throws
            // IllegalArgumentException.
            val valid = "application/cea-608" == mimeType || "application/cea-708" == mimeType
            Checks.checkArgument("Invalid closed caption MIME type provided: " + mimeType, valid)
            var id = format.a
            // Formats without an id take the generator's current format id.
            if (id == null) {
                idGenerator.ensureInitialized()
                id = idGenerator.formatId
            }
            val builder = n_2()
            builder.a = id
            builder.l = F_2.o("video/mp2t")
            builder.m = F_2.o(mimeType)
            builder.e = format.e
            builder.d = format.d
            builder.H = format.I
            builder.p = format.q
            FormatOutputs.emit(builder, track)
            outputs[index] = track
            index++
        }
    }

    fun sessionManagerFor(mediaItem: z_2): SessionManager {
        // A media item without a DRM configuration gets the unsupported manager and touches no
        // cached state.
        val drmConfiguration: t_2 = mediaItem.b.c ?: return SessionManager.UNSUPPORTED
        val manager: DefaultSessionManager
        // Locks on first, which the one-argument constructor sets to a plain object for kinds
        // without a case.
        synchronized(first!!) {
            // The manager is rebuilt only when the configuration differs by equals from the last
            // one; an equal configuration reuses the cached manager.
            if (drmConfiguration != second as t_2?) {
                second = drmConfiguration
                third = createSessionManager(drmConfiguration)
            }
            manager = third as DefaultSessionManager
        }
        return manager
    }

    override fun execute(): Any? {
        val scheduler = first as EventScheduler
        val eventStore = scheduler.eventStore as SQLiteEventStore
        val transportContext = second as TransportContext
        val event = third as Event
        StringBuilder("Storing event with priority=").append(transportContext.priority)
        // The event is written in a transaction before the scheduler is told, so scheduled work
        // finds it stored.
        eventStore.inTransaction(PersistAction(eventStore, transportContext, event)) as Long
        scheduler.workScheduler.schedule(transportContext, 1)
        return null
    }

    fun getCurrentInputPosition(): Long {
        val input = third as DefaultExtractorInput?
        return if (input != null) input.position else -1L
    }

    fun libraryFile(context: Context, library: String, version: String?): File {
        val mappedName = LoaderSupport.mapLibraryName(library)
        // A null or empty version gives the unversioned name; otherwise "." and the version are
        // appended to the mapped name.
        if (version != null && version.length != 0) {
            return File(context.getDir("lib", 0), Strings.concat(mappedName, ".", version))
        }
        return File(context.getDir("lib", 0), mappedName)
    }

    @Throws(
        AssetDataSourceException::class, ContentDataSourceException::class,
        FileDataSourceException::class, HttpDataSourceException::class,
        RawResourceDataSourceException::class, UdpDataSourceException::class,
        UnrecognizedInputFormatException::class, InterruptedIOException::class
    )
    fun prepareExtractor(
        reader: DataReader, uri: Uri?, responseHeaders: Map<String, List<String>>,
        position: Long, length: Long, output: SourceOutput
    ) {
        // The new input is stored in third on every call, even when an extractor is already
        // chosen, so getCurrentInputPosition reports the read position of the current load.
        val extractorInput = DefaultExtractorInput(reader, position, length)
        third = extractorInput
        // Once an extractor has been picked, later calls reuse it and skip sniffing and init.
        if (second != null) {
            return
        }
        val extractors = (first as ExtractorFactory).createExtractors(uri, responseHeaders)
        val sniffFailures = ListUtil.builderWithCapacity(extractors.size)
        // With exactly one candidate, no sniffing is done and that extractor is used directly.
        if (extractors.size != 1) {
            for (extractor in extractors) {
                try {
                    if (extractor.sniff(extractorInput)) {
                        second = extractor
                        break
                    }
                    // Only extractors that return false are recorded; one that hits end of input
                    // while sniffing is skipped without being listed.
                    sniffFailures.add(extractor.underlying())
                } catch (e: EOFException) {
                    // Input ended while sniffing; move on to the next extractor.
                } finally {
                    // A sniff that does not match must leave the read position where it started,
                    // so the next extractor sees the same bytes; this throws IllegalStateException
                    // otherwise.
                    Checks.checkState(second != null || extractorInput.position == position)
                    // Peeked bytes are discarded so every extractor sniffs from the start of the
                    // peek buffer.
                    extractorInput.peekBufferPosition = 0
                }
            }
            if (second == null) {
                val joiner = Joiner(", ")
                val names = Transforms.transform(ListUtil.of(extractors), NameFunction(2)).iterator()
                val builder = StringBuilder()
                joiner.appendTo(builder, names)
                val message = "None of the available extractors (" + builder.toString() + ") could read the stream."
                val failures = sniffFailures.build()
                // uri must be non-null here; a null uri throws NullPointerException instead of the
                // format exception.
                throw UnrecognizedInputFormatException(message, uri!!, failures)
            }
        } else {
            second = extractors[0]
        }
        (second as Extractor).init(output)
    }

    fun initialize() {
        val fragment = first as I_2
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
        // The launcher is registered whether or not a picker activity resolves; the branches above
        // only read the tag.
        third = fragment.registerForActivityResult(e0_2(1), ResultCallback(this, 12))
    }

    fun launch(type: Int) {
        // third is only set by initialize, so launching before it throws IllegalStateException.
        if (third as Launcher? == null) {
            throw IllegalStateException("PickVisualMediaHelper must be initialized for single selection before launching. Call initialize() first with single selection constructor.")
        }
        val defaultType = ImageAndVideo.instance
        // Ordinal 0 picks images only and 2 videos only; every other ordinal falls back to images
        // and video.
        val ordinal = Ordinals.ordinalOf(type)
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
        val launcher = third as Launcher
        val request = MediaRequest()
        request.mediaType = defaultType
        request.mediaType = mediaType
        launcher.launch(request)
    }

    override fun onResponse(response: Any?) {
        val json = response as JSONObject
        val exchange = third as KeyExchange
        System.currentTimeMillis()
        val request = first as ApiRequest
        val tag = MyApplication.logTag
        val encryptedKey: String
        val decryptor: RsaDecryptor
        try {
            // A missing key or decryptor goes to the failure handler and nothing is sent.
            encryptedKey = json.getString("EncryptedAESKey")
            decryptor = exchange.decryptor as RsaDecryptor
        } catch (e: JSONException) {
            e.printStackTrace()
            KeyExchange.handleFailure(exchange, json, request.callback)
            return
        }
        val cipher = exchange.cipher as AesCipher
        try {
            val key = decryptor.decrypt(encryptedKey)
            // The key is stored on the exchange and the application before the payload is
            // encrypted with it and sent.
            exchange.aesKey = key
            (exchange.application as MyApplication).setAesKey(key)
            cipher.setKey(exchange.aesKey as String)
            exchange.send(cipher.encrypt((second as JSONObject).toString()), request)
            return
        } catch (e: JSONException) {
            e.printStackTrace()
            KeyExchange.handleFailure(exchange, json, request.callback)
        }
    }

    override fun toString(): String {
        return when (kind) {
            // Only kind 12 prints its url and headers; other kinds use the default form.
            12 -> String.format("<UrlConnectionConfigure url=%s headers=%s>", first as String?, third as Map<*, *>?)
            else -> super.toString()
        }
    }

    fun loadLibrary(context: Context, library: String, version: String?) {
        @Suppress("UNCHECKED_CAST")
        val loaded = first as HashSet<String>
        // Names loaded through this instance are remembered; a second request for the same name
        // returns without loading again.
        if (loaded.contains(library)) {
            log("%s already loaded previously!", library)
            return
        }
        try {
            // The normal system load is tried first; extraction only happens after
            // UnsatisfiedLinkError.
            System.loadLibrary(library)
            loaded.add(library)
            log("%s (%s) was loaded normally!", library, version)
            return
        } catch (e: UnsatisfiedLinkError) {
            log("Loading the library normally failed: %s", Log.getStackTraceString(e))
            log("%s (%s) was not loaded normally, re-linking...", library, version)
            val workaroundFile = libraryFile(context, library, version)
            // An existing extracted file is reused without extracting again.
            if (!workaroundFile.exists()) {
                val libDir = context.getDir("lib", 0)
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
                // When the supported ABI list is empty, the primary ABI is used, followed by the
                // secondary one if set.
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
                    if (location == null) {
                        // If the ABIs in the archive cannot be listed, the exception text takes
                        // their place in the error.
                        val supportedAbis: Array<String> = try {
                            LibraryFinder.listSupportedAbis(context, libraryName)
                        } catch (e2: Exception) {
                            arrayOf(e2.toString())
                        }
                        throw MissingLibraryException(libraryName, abis, supportedAbis)
                    }
                    zipFile = location.zipFile as ZipFile
                    // Extract the library from the archive, retrying a few times.
                    for (attempt in 0 until 5) {
                        log("Found %s! Extracting...", libraryName)
                        try {
                            if (!workaroundFile.exists() && !workaroundFile.createNewFile()) {
                                continue
                            }
                        } catch (e2: IOException) {
                            continue
                        }
                        var input: InputStream? = null
                        var output: FileOutputStream? = null
                        try {
                            input = zipFile.getInputStream(location.entry as ZipEntry)
                            output = FileOutputStream(workaroundFile)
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
                            // The data is synced to disk before its length is checked.
                            output.fd.sync()
                            val fileLength = workaroundFile.length()
                            // A copy whose byte count differs from the file length on disk is
                            // treated as incomplete and retried.
                            if (written != fileLength) {
                                continue
                            }
                        } catch (e2: IOException) {
                            continue
                        } finally {
                            LibraryFinder.closeQuietly(input)
                            LibraryFinder.closeQuietly(output)
                        }
                        // The extracted library is made readable and executable for all users so
                        // the loader can map it.
                        workaroundFile.setReadable(true, false)
                        workaroundFile.setExecutable(true, false)
                        workaroundFile.setWritable(true)
                        break
                    }
                } catch (e2: Throwable) {
                    if (location != null) {
                        try {
                            (location.zipFile as ZipFile).close()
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

    fun measure(strategy: Int, widget: Widget, measurer: Measurer): Boolean {
        val behaviours = widget.dimensionBehaviours
        val horizontal = behaviours[0]
        // The same Measurement in second is reused for every widget, so each field is rewritten
        // before measuring.
        val measurement = second as Measurement
        measurement.horizontalBehaviour = horizontal
        measurement.verticalBehaviour = behaviours[1]
        measurement.horizontalDimension = widget.getWidth()
        measurement.verticalDimension = widget.getHeight()
        measurement.needsSolverPass = false
        measurement.measureStrategy = strategy
        // Behaviour 3 on an axis with a positive dimension ratio and match default 4 is measured
        // as behaviour 1.
        val horizontalMatch = measurement.horizontalBehaviour == 3
        val verticalMatch = measurement.verticalBehaviour == 3
        val horizontalRatio = horizontalMatch && widget.dimensionRatio > 0.0f
        val verticalRatio = verticalMatch && widget.dimensionRatio > 0.0f
        val defaults = widget.matchConstraintDefaults
        if (horizontalRatio && defaults[0] == 4) {
            measurement.horizontalBehaviour = 1
        }
        if (verticalRatio && defaults[1] == 4) {
            measurement.verticalBehaviour = 1
        }
        measurer.measure(widget, measurement)
        widget.setWidth(measurement.measuredWidth)
        widget.setHeight(measurement.measuredHeight)
        widget.hasBaseline = measurement.measuredHasBaseline
        widget.setBaselineDistance(measurement.measuredBaseline)
        // The strategy is reset after measuring; the return value is what the measurer left in
        // needsSolverPass.
        measurement.measureStrategy = 0
        return measurement.needsSolverPass
    }

    fun unregisterCodec(codec: MediaCodec) {
        @Suppress("UNCHECKED_CAST")
        if ((first as HashSet<MediaCodec>).remove(codec)) {
            val controller = third as LoudnessCodecController?
            if (controller != null) {
                controller.removeMediaCodec(codec)
            }
        }
    }

    fun relayout(container: WidgetContainer, optimizationLevel: Int, width: Int, height: Int) {
        val minWidth = container.minWidth
        val minHeight = container.minHeight
        // The minimums are cleared while the new size is set, then restored; a negative saved
        // minimum becomes 0.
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
        val root = third as WidgetContainer
        root.optimizationLevel = optimizationLevel
        root.layout()
    }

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

    constructor(url: String, body: ByteArray, headers: Map<*, *>) {
        kind = 12
        first = url
        second = body
        third = headers
    }

    constructor(closedCaptionFormats: List<*>) {
        kind = 2
        first = closedCaptionFormats
        // One output slot per caption format, filled by createTracks.
        second = arrayOfNulls<TrackOutput>(closedCaptionFormats.size)
        third = MessageQueue(ResultCallback(this, 0))
    }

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

    constructor(mimeType: String) {
        kind = 1
        val builder = n_2()
        builder.l = F_2.o("video/mp2t")
        builder.m = F_2.o(mimeType)
        first = o_2(builder)
    }

    constructor(backHandler: BackHandler, view: View) {
        kind = 18
        val sdkInt = Build.VERSION.SDK_INT
        // Below API 33 no callback is created and first stays null.
        first = if (sdkInt >= 34) Api34Callback() else if (sdkInt >= 33) Api33Callback() else null
        second = backHandler
        third = view
    }

    constructor(extractorFactory: ExtractorFactory) {
        kind = 14
        first = extractorFactory
    }

    constructor(runnable: Runnable) {
        kind = 22
        second = CopyOnWriteArrayList<Any>()
        third = HashMap<Any, Any>()
        first = runnable
    }

    constructor(container: WidgetContainer) {
        kind = 7
        first = ArrayList<Widget>()
        second = Measurement()
        third = container
    }

    constructor(fragment: I_2, callback: UriCallback) {
        kind = 19
        first = fragment
        second = callback
    }

    constructor(exchange: KeyExchange, request: ApiRequest, payload: JSONObject, tag: String) {
        kind = 6
        third = exchange
        first = request
        second = payload
    }

    constructor(processors: Array<AudioProcessor>) {
        this.kind = 3
        val silenceSkipper = SilenceSkipper()
        val speedProcessor = SpeedProcessor()
        // The speed processor starts at normal speed and pitch with unset formats, empty buffers
        // and no pending output rate.
        speedProcessor.speed = 1.0f
        speedProcessor.pitch = 1.0f
        val notSet = StreamFormat.NOT_SET
        speedProcessor.pendingInputFormat = notSet
        speedProcessor.pendingOutputFormat = notSet
        speedProcessor.inputFormat = notSet
        speedProcessor.outputFormat = notSet
        val emptyBuffer = AudioProcessor.EMPTY_BUFFER
        speedProcessor.buffer = emptyBuffer
        speedProcessor.shortBuffer = emptyBuffer.asShortBuffer()
        speedProcessor.outputBuffer = emptyBuffer
        speedProcessor.pendingOutputSampleRate = -1
        // The chain holds the given processors in order, then the silence skipper, then the speed
        // processor. Example: two processors give a chain of 4 with the skipper at index 2 and
        // speed at index 3.
        val chain = arrayOfNulls<AudioProcessor>(processors.size + 2)
        first = chain
        System.arraycopy(processors, 0, chain, 0, processors.size)
        second = silenceSkipper
        third = speedProcessor
        chain[processors.size] = silenceSkipper
        chain[processors.size + 1] = speedProcessor
    }

    constructor(loader: CacheLoader, model: ResourceModel, store: CacheStore) {
        kind = 25
        third = loader
        second = model
        first = store
    }

    constructor(audioTrack: AudioTrack, handler: RoutingHandler) {
        kind = 4
        first = audioTrack
        second = handler
        third = RoutingListener(this)
        // Must be built on a thread with a looper; routing changes are delivered on that looper.
        val routingHandler = Handler(Looper.myLooper()!!)
        audioTrack.addOnRoutingChangedListener(third as RoutingListener, routingHandler)
    }

    constructor(controller: OutputController) {
        kind = 5
        third = controller
        // Must be built on a thread with a looper, as the handler binds to it.
        first = Handler(Looper.myLooper()!!)
        second = StreamCallback(this)
    }

    companion object {
        @JvmStatic
        fun createSessionManager(configuration: t_2): DefaultSessionManager {
            val sourceFactory = SourceFactory(0)
            val licenseUri = configuration.b
            val callback = RealCall(licenseUri?.toString(), configuration.f, sourceFactory)
            for (entry in configuration.c.entries) {
                val key = entry.key as String
                val value = entry.value as String
                // Each property is written under the map's own lock, as other threads may read it.
                synchronized(callback.requestProperties) {
                    callback.requestProperties.put(key, value)
                }
            }
            val keyRequestParameters = HashMap<String, String>()
            val defaultUuid: UUID = e_2.a
            val loadPolicy = LoaderSupport(17)
            val schemeUuid: UUID = configuration.a
            val multiSession = configuration.d
            val playClearContent = configuration.e
            val trackTypes = IntArrays.toArray(configuration.g)
            for (trackType in trackTypes) {
                // Only track types 1 and 2 are accepted; any other value throws
                // IllegalArgumentException.
                Checks.checkArgument(trackType == 2 || trackType == 1)
            }
            // The arrays are copied so later changes to the configuration do not reach the
            // manager.
            val trackTypesCopy = trackTypes.clone()
            val manager = DefaultSessionManager(schemeUuid, callback, keyRequestParameters, multiSession, trackTypesCopy, playClearContent, loadPolicy)
            val keySetId = configuration.h
            val keySetIdCopy = if (keySetId != null) Arrays.copyOf(keySetId, keySetId.size) else null
            // The key set id may only be set before any session exists.
            Checks.checkState(manager.sessions.isEmpty())
            manager.licenseKeySetId = keySetIdCopy
            return manager
        }

        @JvmStatic
        fun log(format: String, vararg args: Any?) {
            String.format(Locale.US, format, *args)
        }

        @JvmStatic
        fun loadBitmapFromUri(context: Context?, uri: Uri?, imageHelper: ImageHelper?, callback: BitmapCallback) {
            // Any null argument skips the query and reports an empty result.
            if (context != null && uri != null && imageHelper != null) {
                val projection = arrayOf("_data")
                uri.toString()
                val tag = MyApplication.logTag
                val cursor: Cursor? = context.contentResolver.query(uri, projection, null, null, null)
                val path: String?
                if (cursor != null && cursor.moveToFirst()) {
                    // A missing path column value leaves path null; a cursor with no rows gives an
                    // empty path.
                    path = cursor.getString(cursor.getColumnIndex(projection[0]))
                    cursor.close()
                } else {
                    cursor?.close()
                    path = ""
                }
                // From API 29 the image is read through a file descriptor; the name is the last
                // path segment, or "image" when no path was found.
                if (Build.VERSION.SDK_INT >= 29) {
                    try {
                        val fileName = if (path != null && !path.isEmpty()) path.substring(path.lastIndexOf('/') + 1) else "image"
                        val descriptor: ParcelFileDescriptor? = context.contentResolver.openFileDescriptor(uri, "r", null)
                        if (descriptor == null) {
                            callback.onResult(null, "", "")
                            return
                        }
                        val stream = FileInputStream(descriptor.fileDescriptor)
                        ImageCopyTask(context, fileName, stream, imageHelper, descriptor, callback).execute()
                    } catch (e: FileNotFoundException) {
                        e.message
                        val errorTag = MyApplication.logTag
                        e.printStackTrace()
                        callback.onResult(null, "", "")
                    }
                } else if (path != null && !path.isEmpty()) {
                    val bitmap: Bitmap? = ImageHelper.decodeFile(path)
                    if (bitmap != null) {
                        callback.onResult(bitmap, ImageHelper.encode(bitmap), path)
                    } else {
                        // A failed decode still reports the path it tried.
                        callback.onResult(null, "", path)
                    }
                } else {
                    callback.onResult(null, "", "")
                }
                return
            }
            val tag = MyApplication.logTag
            callback.onResult(null, "", "")
        }
    }
}
