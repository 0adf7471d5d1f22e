package app.tasks

import android.graphics.Bitmap
import androidx.media3.common.J_2
import androidx.media3.common.ParserException
import androidx.media3.common.S_2
import androidx.media3.common.p_2
import androidx.media3.exoplayer.ExoPlaybackException
import androidx.media3.exoplayer.ExoTimeoutException
import androidx.media3.exoplayer.image.ImageDecoderException
import app.analytics.AnalyticsCollector
import app.collect.FrozenList
import app.collect.ListTransforms
import app.download.DownloadsCallback
import app.extractor.ContainerExtractor
import app.extractor.ExtractorFactory
import app.extractor.direct.DirectExtractor
import app.extractor.raw.RawExtractor
import app.extractor.simple.SimpleExtractor
import app.function.Mapper
import app.metadata.LabeledValue
import app.request.Request
import app.request.RequestEvent
import app.request.RequestListener
import app.source.FetchDeviceContinuation
import app.source.MediaPeriod
import app.tls.HighlightMapper
import app.util.ConsumerCallback
import app.util.ListenerEvent
import app.util.TimeSource
import java.io.IOException
import java.lang.reflect.Constructor
import java.lang.reflect.InvocationTargetException
import java.util.concurrent.ExecutorService

/**
 * A single kind selects the behavior of every interface method. A kind not listed in a method
 * falls to that method's else branch.
 */
class CallbackAdapter(@JvmField val kind: Int) :
    Mapper, ConsumerCallback, RequestEvent, ExtractorFactory, DownloadsCallback, ListenerEvent<Any> {

    /**
     * Only kinds 16 and 19 choose a specific extractor. Every other kind, including those meant
     * for other methods, gets a DirectExtractor.
     */
    override fun createExtractors(): Array<ContainerExtractor> {
        return when (kind) {
            16 -> arrayOf(RawExtractor())
            19 -> arrayOf(SimpleExtractor())
            else -> arrayOf(DirectExtractor())
        }
    }

    override fun accept(value: Any) {
        when (kind) {
            4 -> (value as FetchDeviceContinuation).resource.release()
            else -> (value as ExecutorService).shutdown()
        }
    }

    /**
     * Any kind not listed here builds a new AnalyticsCollector from a TimeSource.
     */
    override fun apply(value: Any): Any? {
        when (kind) {
            2 -> {
                val extractor = value as ContainerExtractor
                return extractor.javaClass.simpleName
            }

            3 -> {
                // Each track group is mapped with kind 5, and the result is returned as an
                // immutable copy.
                val keys = ListTransforms.transform((value as MediaPeriod).trackGroups().groups, CallbackAdapter(5))
                return FrozenList.copyOf(keys)
            }

            5 -> return (value as S_2).c
            6 -> return (value as LabeledValue).label
            7 -> return (value as LabeledValue).value
            22 -> {
                val error = value as p_2
                return error.a + ": " + error.b
            }

            else -> return AnalyticsCollector(value as TimeSource)
        }
    }

    /**
     * The flag is ignored. Kinds 9 to 12 map to specific callbacks, and any other kind calls
     * onReset.
     */
    override fun dispatchTo(listener: RequestListener, request: Request, flag: Boolean) {
        when (kind) {
            9 -> listener.onStarted(request)
            10 -> listener.onCompleted(request)
            11 -> listener.onFailed(request)
            12 -> listener.onIdle()
            else -> listener.onReset()
        }
    }

    fun checkDownloads(o: Any?) {
        val downloads = o as List<*>
        when (kind) {
            26 -> downloads.isEmpty()
            27 -> downloads.isEmpty()
            28 -> downloads.isEmpty()
            else -> downloads.isEmpty()
        }
    }

    @Throws(
        ClassNotFoundException::class,
        IllegalAccessException::class,
        NoSuchMethodException::class,
        InvocationTargetException::class
    )
    /**
     * Classes are looked up by name, so a missing decoder module throws ClassNotFoundException
     * instead of failing at link time.
     */
    fun findExtractorConstructor(): Constructor<*>? {
        var constructor: Constructor<*>? = null
        return when (kind) {
            14 -> {
                // Only a Boolean true from isAvailable counts. Null or any other result leaves the
                // constructor null.
                val isFlacLibraryAvailable = true == Class.forName("androidx.media3.decoder.flac.FlacLibrary")
                    .getMethod("isAvailable")
                    .invoke(null)
                if (isFlacLibraryAvailable) {
                    // The FLAC extractor constructor takes a single int argument.
                    constructor = Class.forName("androidx.media3.decoder.flac.FlacExtractor")
                        .asSubclass(ContainerExtractor::class.java)
                        .getConstructor(Int::class.javaPrimitiveType)
                }
                constructor
            }

            else -> {
                // Every kind except 14 loads the no-argument MIDI extractor constructor.
                val extractorClass = Class.forName("androidx.media3.decoder.midi.MidiExtractor")
                    .asSubclass(ContainerExtractor::class.java)
                extractorClass.getConstructor()
            }
        }
    }

    override fun invoke(player: Any) {
        val exoPlayer = player as J_2
        when (kind) {
            24 -> {
                // Kind 24 wraps a timeout in an unexpected playback exception with code 1003.
                // Every other kind calls w().
                val error = ExoTimeoutException(1)
                exoPlayer.G(
                    ExoPlaybackException.createForUnexpected(
                        error,
                        1003
                    )
                )
            }

            else -> exoPlayer.w()
        }
    }

    companion object {
        @JvmStatic
        @Throws(ImageDecoderException::class)
        fun decodeBitmap(dataLength: Int, data: ByteArray): Bitmap {
            // A ParserException is rethrown with both data.size and dataLength in the message,
            // since the two can differ (for example 4096 bytes with an input length of 1200). An
            // IOException is wrapped without a message.
            try {
                return HighlightMapper.decode(dataLength, data, -1)
            } catch (e: ParserException) {
                throw ImageDecoderException(
                    "Could not decode image data with BitmapFactory. (data.length = "
                            + data.size
                            + ", input length = "
                            + dataLength
                            + ")",
                    e
                )
            } catch (e: IOException) {
                throw ImageDecoderException(e)
            }
        }
    }
}
