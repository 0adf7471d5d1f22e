/*
 * Gathers unrelated callback implementations and static image helpers into one class, whose
 * integer type only changes the behaviour of queryFrom. Instance methods answer library callbacks
 * with fixed values, choose a module source by comparing versions, and forward a device report to
 * a background thread, then wait on a shared static slot for its result. The companion holds the
 * report client that sendReport needs, plus helpers that compress, decode, rotate and locate image
 * files.
 */
package app.dispatch4

import android.content.Context
import android.database.Cursor
import android.graphics.Bitmap
import android.graphics.BitmapFactory
import android.graphics.Matrix
import android.media.ExifInterface
import android.net.Uri
import android.util.Base64
import androidx.fragment.app.FragmentManager
import androidx.appcompat.view.menu.MenuBuilder
import androidx.appcompat.view.menu.MenuPresenter
import androidx.media3.common.Format
import org.threeten.bp.LocalDate
import app.devicereport.ReportData
import app.devicereport.ReportResponse
import com.google.gson.internal.ObjectConstructor
import com.google.android.gms.dynamite.DynamiteModule
import app.measurement.MeasurementTask
import com.android.volley.Response
import reader.highlight.HighlightStyle
import app.report.ReportChannel
import app.shared.TaggedHandler
import androidx.media3.extractor.text.SubtitleParser
import app.text.StringUtils
import org.threeten.bp.temporal.ChronoField
import org.threeten.bp.temporal.TemporalAccessor
import org.threeten.bp.temporal.TemporalQuery
import com.alipay.tscenter.biz.rpc.report.general.model.DataReportRequest
import com.alipay.tscenter.biz.rpc.report.general.model.DataReportResult
import com.alipay.tscenter.biz.rpc.report.general.DataReportService
import com.android.volley.VolleyError
import com.ralravik.eclass.R
import com.ralravik.eclass.includes.MyApplication
import com.ralravik.eclass.login.LoginActivity
import java.io.ByteArrayOutputStream
import java.io.File
import java.io.IOException
import java.util.Locale

/**
 * Each interface gets a minimal or fixed answer, except selectModule, sendReport and queryFrom,
 * which hold the real logic.
 */
class ImageHelper(val type: Int) : DynamiteModule.VersionPolicy, Response.ErrorListener, MenuPresenter.Callback, SubtitleParser.Factory, ObjectConstructor<Any>, TemporalQuery<Any?>, ReportChannel {
    /**
     * Both arguments are ignored, so objects made this way have type 0 and take the epoch-day
     * branch of queryFrom.
     */
    constructor(host: Any, component: FragmentManager) : this(0)

    override fun getCueReplacementBehavior(format: Format): Int {
        return 1
    }

    override fun onCloseMenu(menu: MenuBuilder, allMenusAreClosing: Boolean) {
    }

    override fun selectModule(context: Context, mimeType: String, decoder: DynamiteModule.VersionPolicy.IVersions): DynamiteModule.VersionPolicy.SelectionResult {
        val result = DynamiteModule.VersionPolicy.SelectionResult()
        result.localVersion = decoder.zza(context, mimeType)
        result.remoteVersion = decoder.zzb(context, mimeType, true)

        // The selection is 0 when both versions are 0, 1 when remote is at least local, and -1
        // otherwise. For example, local 3 with remote 5 gives 1, and local 5 with remote 3 gives
        // -1.
        if (result.localVersion == 0 && result.remoteVersion == 0) {
            result.selection = 0
        } else if (result.remoteVersion >= result.localVersion) {
            result.selection = 1
        } else {
            result.selection = -1
        }
        return result
    }

    override fun create(format: Format): SubtitleParser {
        throw IllegalStateException("This SubtitleParser.Factory doesn't support any formats.")
    }

    override fun construct(): Any {
        return ArrayList<Any>()
    }

    override fun supportsFormat(format: Format): Boolean {
        return false
    }

    @Throws(InterruptedException::class)
    override fun sendReport(data: ReportData?): ReportResponse? {
        var finalResponse: ReportResponse? = null
        // A null report yields no request, so the method returns null without touching the client.
        val request = if (data == null) null else DataReportRequest().apply {
            os = data.os
            rpcVersion = data.rpcVersion
            bizType = "1"
            bizData = HashMap()
            bizData["apdid"] = data.apdid
            bizData["apdidToken"] = data.apdidToken
            bizData["umidToken"] = data.umidToken
            bizData["dynamicKey"] = data.dynamicKey
            deviceData = data.deviceData
        }

        val client = reportClient
        val dataReportResult: DataReportResult?

        if (request == null) {
            dataReportResult = null
        } else {
            // With a non-null request, reportClient must already be set or the !! throws. A null
            // DataReportService skips the background task entirely.
            val dataReportService = client!!.extra as DataReportService?
            if (dataReportService != null) {
                // The shared slot is cleared before the thread starts, so the loop below waits for
                // a new result instead of ending at once on a value still stored there.
                TaggedHandler.lastReport = null
                val reportTask = MeasurementTask(20, client, request, false)
                Thread(reportTask).start()
                // Poll every 50 ms for up to 300 seconds until the background task stores a result.
                var timeoutCounter = 300000
                // The counter reaches 0 after 6000 sleeps but is still allowed one more, so the
                // longest wait is 6001 sleeps, about 300.05 seconds. An interrupt during sleep
                // propagates as InterruptedException.
                while (TaggedHandler.lastReport == null && timeoutCounter >= 0) {
                    Thread.sleep(50)
                    timeoutCounter -= 50
                }
            }
            dataReportResult = TaggedHandler.lastReport
        }

        val responseBuilder = ReportResponse()
        responseBuilder.success = false
        responseBuilder.resultCode = ""
        responseBuilder.apseDegrade = ""

        if (dataReportResult != null) {
            responseBuilder.success = dataReportResult.success
            responseBuilder.resultCode = dataReportResult.resultCode

            val resultData = dataReportResult.resultData
            if (resultData != null) {
                responseBuilder.apdid = resultData["apdid"]
                responseBuilder.apdidToken = resultData["apdidToken"]
                responseBuilder.dynamicKey = resultData["dynamicKey"]
                responseBuilder.timeInterval = resultData["timeInterval"]
                responseBuilder.webrtcUrl = resultData["webrtcUrl"]
                responseBuilder.reserved = ""

                val drmSwitch = resultData["drmSwitch"]
                if (!StringUtils.isEmpty(drmSwitch)) {
                    // Only characters 0 and 2 of drmSwitch are read. So "1,0" gives drmPrimary "1"
                    // and drmSecondary "0", while "1" sets only drmPrimary.
                    if (drmSwitch!!.length >= 1) responseBuilder.drmPrimary = "" + drmSwitch[0]
                    if (drmSwitch.length >= 3) responseBuilder.drmSecondary = "" + drmSwitch[2]
                }

                // containsKey keeps the empty default when the key is absent, but a key that maps
                // to null still stores null.
                if (resultData.containsKey("apse_degrade")) {
                    responseBuilder.apseDegrade = resultData["apse_degrade"]
                }
            }
            finalResponse = responseBuilder
        }

        return finalResponse
    }

    override fun onOpenSubMenu(menu: MenuBuilder): Boolean {
        return false
    }

    override fun queryFrom(field: TemporalAccessor): Any? {
        when (this.type) {
            // Type 13 hands this same query back to the accessor's query method instead of reading
            // a field itself.
            13 -> return field.query(this)
            else -> {
                val epochDay = ChronoField.EPOCH_DAY
                // Other types convert a supported EPOCH_DAY into a LocalDate and return null when
                // the accessor lacks that field.
                return if (field.isSupported(epochDay)) LocalDate.ofEpochDay(field.getLong(epochDay)) else null
            }
        }
    }

    override fun onErrorResponse(error: VolleyError) {
        val dummyLog = error.toString()
    }

    companion object {
        /**
         * This is static state shared by all instances. sendReport reads reportClient on every
         * call rather than keeping its own copy.
         */
        var instance: ImageHelper? = null
        var reportClient: TaggedHandler? = null

        @JvmStatic
        fun encodeBitmapBase64(src: Bitmap?): String {
            if (src == null) return ""
            val byteArrayOutputStream = ByteArrayOutputStream()
            // The bitmap is written as JPEG at quality 50, and Base64.DEFAULT inserts line breaks
            // into the output. A null bitmap gives an empty string.
            src.compress(Bitmap.CompressFormat.JPEG, 50, byteArrayOutputStream)
            return Base64.encodeToString(byteArrayOutputStream.toByteArray(), Base64.DEFAULT)
        }

        @JvmStatic
        fun getImageDir(context: Context): File {
            MyApplication.logTag
            // The resource path is appended to external app storage, or to internal storage when
            // external storage is unavailable. Missing directories are created, and the File is
            // returned even if mkdirs fails.
            val path = context.getString(R.string.eclass_image_path)
            val externalFilesDir = context.getExternalFilesDir(null)
            val filesDir = externalFilesDir ?: context.filesDir
            val myImageDir = File("${filesDir.path}/$path")
            if (!myImageDir.exists()) myImageDir.mkdirs()
            return myImageDir
        }

        @JvmStatic
        fun getHiddenImageDir(context: Context): File {
            MyApplication.logTag
            val path = context.getString(R.string.eclass_image_path)
            val externalFilesDir = context.getExternalFilesDir(null)
            val filesDir = externalFilesDir ?: context.filesDir
            // Uses the same base as getImageDir, but places the resource path beneath a directory
            // named .nomedia.
            val myImageDir = File("${filesDir.path}/.nomedia/$path")
            if (!myImageDir.exists()) myImageDir.mkdirs()
            return myImageDir
        }

        @JvmStatic
        fun decodeSampledBitmap(pathName: String): Bitmap? {
            val ratioImage = 1000
            val options = BitmapFactory.Options()
            // The first decode reads only the dimensions, so the sample size is chosen before any
            // pixels are allocated.
            options.inJustDecodeBounds = true
            BitmapFactory.decodeFile(pathName, options)
            val scaleH = options.outHeight / ratioImage
            val scaleW = options.outWidth / ratioImage
            // Integer division picks the smaller ratio. A 4000 by 3000 image gives 4 and 3, so 3
            // is requested, while images under 1000 pixels on either side give 0, which the
            // decoder treats as 1.
            val inSampleSize = Math.min(scaleW, scaleH)
            options.inJustDecodeBounds = false
            options.inSampleSize = inSampleSize
            options.inPurgeable = true
            return BitmapFactory.decodeFile(pathName, options)
        }

        @JvmStatic
        fun deleteFile(path: String) {
            val file = File(path)
            if (file.exists()) file.delete()
        }

        @JvmStatic
        fun parseHighlightType(value: String): HighlightStyle {
            // Locale.ROOT makes the match independent of the device locale, so "Underline" maps to
            // UNDERLINE. Any other text throws.
            return when (value.lowercase(Locale.ROOT)) {
                "underline" -> HighlightStyle.UNDERLINE
                "highlight" -> HighlightStyle.HIGHLIGHT
                else -> throw IllegalArgumentException("Unknown highlight type: $value")
            }
        }

        @JvmStatic
        fun getImageOrientation(activity: LoginActivity, uri: Uri): Int {
            // -1 covers no cursor, no row, no orientation column and any exception. The finally
            // block closes the cursor on every path, including the early return.
            val projection = arrayOf("orientation")
            var cursor: Cursor? = null
            return try {
                cursor = activity.contentResolver.query(uri, projection, null, null, null)
                if (cursor != null && cursor.moveToFirst()) {
                    val orientationIndex = cursor.getColumnIndex("orientation")
                    if (orientationIndex == -1) {
                        return -1
                    }
                    val orientation = cursor.getInt(orientationIndex)
                    orientation
                } else {
                    -1
                }
            } catch (e: Exception) {
                e.printStackTrace()
                -1
            } finally {
                cursor?.close()
            }
        }

        @JvmStatic
        @Throws(IOException::class)
        fun rotateBitmapByExif(absolutePath: String, bitmap: Bitmap): Bitmap {
            val exif = ExifInterface(absolutePath)
            // Only the three rotation values map to angles. Flips, undefined and every other tag
            // give 0 degrees.
            val orientation = exif.getAttributeInt("Orientation", ExifInterface.ORIENTATION_UNDEFINED)
            val degrees = when (orientation) {
                ExifInterface.ORIENTATION_ROTATE_180 -> 180f
                ExifInterface.ORIENTATION_ROTATE_90 -> 90f
                ExifInterface.ORIENTATION_ROTATE_270 -> 270f
                else -> 0f
            }
            val matrix = Matrix().apply { postRotate(degrees) }
            return Bitmap.createBitmap(bitmap, 0, 0, bitmap.width, bitmap.height, matrix, true)
        }
    }
}
