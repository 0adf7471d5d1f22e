/*
 * Adapts one object to several single-method callback interfaces, with the constructor's kind
 * choosing the branch each interface method runs. Each method switches on kind, and any kind it
 * does not list falls into its else branch, so one instance gives sensible behaviour only for the
 * interfaces that kind was meant for. The kind 3 mapping builds a second adapter with kind 5 to
 * read each track group's type. The companion decodes image bytes into a Bitmap and turns decoder
 * failures into ImageDecoderException.
 */
package app.tasks

import android.graphics.Bitmap
import androidx.media3.common.Label
import androidx.media3.common.ParserException
import androidx.media3.common.Player
import androidx.media3.common.TrackGroup
import androidx.media3.common.util.Clock
import androidx.media3.common.util.Consumer
import androidx.media3.common.util.ListenerSet
import androidx.media3.datasource.BitmapUtil
import androidx.media3.exoplayer.ExoPlaybackException
import androidx.media3.exoplayer.ExoTimeoutException
import androidx.media3.exoplayer.image.ImageDecoderException
import androidx.media3.exoplayer.analytics.DefaultAnalyticsCollector
import androidx.media3.exoplayer.source.TrackGroupArray
import androidx.media3.extractor.Extractor
import androidx.media3.extractor.ExtractorsFactory
import androidx.media3.extractor.mp3.Mp3Extractor
import androidx.media3.extractor.ts.AdtsExtractor
import androidx.media3.extractor.wav.WavExtractor
import com.google.common.base.Function
import com.google.common.collect.ImmutableList
import com.google.common.collect.Lists
import com.tonyodev.fetch2core.Func
import app.request.Request
import app.request.RequestEvent
import app.request.RequestListener
import app.source.ReleasableHolder
import java.io.IOException
import java.lang.reflect.Constructor
import java.lang.reflect.InvocationTargetException
import java.util.concurrent.ExecutorService

class CallbackAdapter(@JvmField val kind: Int) :
    Function<Any, Any?>, Consumer<Any>, RequestEvent, ExtractorsFactory, Func<Any?>, ListenerSet.Event<Any> {

    /**
     * Returns a one-element array: kind 16 gives a WAV extractor, kind 19 an MP3 extractor, and
     * every other kind an ADTS extractor.
     */
    override fun createExtractors(): Array<Extractor> {
        return when (kind) {
            16 -> arrayOf(WavExtractor())
            19 -> arrayOf(Mp3Extractor())
            else -> arrayOf(AdtsExtractor())
        }
    }

    /**
     * Kind 4 releases the resource held by a ReleasableHolder, and every other kind shuts down an
     * ExecutorService; a value of the wrong type throws ClassCastException.
     */
    override fun accept(value: Any) {
        when (kind) {
            4 -> (value as ReleasableHolder).resource.release()
            else -> (value as ExecutorService).shutdown()
        }
    }

    /**
     * Each branch casts the input to the type its kind expects; for example kind 22 turns a Label
     * with language "en" and value "Song" into "en: Song", and unlisted kinds treat the input as a
     * Clock and wrap it in a new DefaultAnalyticsCollector.
     */
    override fun apply(value: Any?): Any? {
        when (kind) {
            2 -> {
                val extractor = value as Extractor
                return extractor.javaClass.simpleName
            }

            3 -> {
                val trackGroups = value as TrackGroupArray
                // Lists.transform gives a lazy view, so copyOf reads it into an immutable list; an
                // array of two groups yields a two-element list of their types.
                val keys = Lists.transform((0 until trackGroups.length).map { trackGroups.get(it) }, CallbackAdapter(5))
                return ImmutableList.copyOf(keys)
            }

            5 -> return (value as TrackGroup).type
            6 -> return (value as Label).language
            7 -> return (value as Label).value
            22 -> {
                val error = value as Label
                return error.language + ": " + error.value
            }

            else -> return DefaultAnalyticsCollector(value as Clock)
        }
    }

    /**
     * Kinds 9 to 12 map to the started, completed, failed and idle callbacks, and any other kind
     * calls onReset.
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

    override fun call(o: Any?) {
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
    fun findExtractorConstructor(): Constructor<*>? {
        var constructor: Constructor<*>? = null
        return when (kind) {
            14 -> {
                // invoke returns a boxed Boolean, so comparing it with true treats both null and
                // false as unavailable and leaves the constructor null.
                val isFlacLibraryAvailable = true == Class.forName("androidx.media3.decoder.flac.FlacLibrary")
                    .getMethod("isAvailable")
                    .invoke(null)
                if (isFlacLibraryAvailable) {
                    constructor = Class.forName("androidx.media3.decoder.flac.FlacExtractor")
                        .asSubclass(Extractor::class.java)
                        .getConstructor(Int::class.javaPrimitiveType)
                }
                constructor
            }

            else -> {
                // Throws ClassNotFoundException when the MIDI extractor class is not on the
                // classpath, so callers must handle the declared exceptions.
                val extractorClass = Class.forName("androidx.media3.decoder.midi.MidiExtractor")
                    .asSubclass(Extractor::class.java)
                extractorClass.getConstructor()
            }
        }
    }

    /**
     * Kind 24 reports a player error that wraps a timeout exception, and every other kind reports
     * that the first frame was rendered.
     */
    override fun invoke(player: Any) {
        val exoPlayer = player as Player.Listener
        when (kind) {
            24 -> {
                val error = ExoTimeoutException(1)
                exoPlayer.onPlayerError(
                    ExoPlaybackException.createForUnexpected(
                        error,
                        1003
                    )
                )
            }

            else -> exoPlayer.onRenderedFirstFrame()
        }
    }

    companion object {
        @JvmStatic
        @Throws(ImageDecoderException::class)
        fun decodeBitmap(dataLength: Int, data: ByteArray): Bitmap {
            try {
                // dataLength may be smaller than data.size, so only the first dataLength bytes are
                // decoded.
                return BitmapUtil.decode(data, dataLength, null)
            } catch (e: ParserException) {
                // ParserException is a subclass of IOException, so this catch must come first or
                // its more detailed message with both lengths would never be used.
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
