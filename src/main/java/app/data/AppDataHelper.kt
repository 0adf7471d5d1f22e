/*
 * Bundles many unrelated jobs into one class: AES wrapping of JSON requests, device-state probes,
 * local announcement and teacher-comment storage, analytics session handling, and several UI,
 * network and barcode callbacks. Each constructor stores one collaborator in `data` and fixes
 * `type`. Every callback casts `data` to the class it expects, so an instance works only for the
 * interfaces that match what its constructor stored. The database methods first call
 * `openDatabase`, which replaces `data` with the database handle, and finish with `commitChanges`.
 * The companion's device probes turn their results into strings, and most fall back to a default
 * value instead of throwing.
 */
package app.data

import android.app.ActivityManager
import android.app.KeyguardManager
import android.content.ActivityNotFoundException
import android.content.ComponentName
import android.content.Context
import android.content.Intent
import android.content.IntentFilter
import android.content.pm.PackageManager
import android.database.Cursor
import android.media.AudioManager
import android.net.ConnectivityManager
import android.net.Uri
import android.os.BatteryManager
import android.os.Build
import android.os.Bundle
import android.os.Environment
import android.os.StatFs
import android.os.SystemClock
import android.provider.Settings
import android.telephony.TelephonyManager
import android.text.TextUtils
import android.util.Base64
import android.view.MenuItem
import android.view.View
import android.widget.EditText
import android.widget.Toast
import androidx.fragment.app.FragmentActivity
import checkout.PaymentController
import com.android.volley.VolleyError
import com.ralravik.eclass.R
import com.ralravik.eclass.digitalchannels.DC2MoreInfoActivity
import com.ralravik.eclass.digitalchannels.PhotoViewFragment
import com.ralravik.eclass.homework.HomeworkFragment
import com.ralravik.eclass.homework.HomeworkPagerFragment
import com.ralravik.eclass.homework.LoadHomeworkTask
import com.google.android.material.behavior.SwipeDismissBehavior
import com.google.gson.JsonIOException
import app.media.TaskHelper
import config.PaymentConfig
import app.core.EClassDatabaseHelper
import app.core.TaskHolder
import app.core.GroupMessageDao
import kotlinx.coroutines.CancellableContinuation
import app.callback.MultiCallback
import app.groupmessage.ChatInputCallbacks
import app.groupmessage.ForwardGroupFragment2
import app.groupmessage.GroupMessageListFragment
import app.groupmessage.MessagingFragment
import app.groupmessage.MuteAlertDialogFragment
import app.model.Person
import app.model.MessageGroup
import app.model.TeacherComment
import app.model.UriCallback
import net.zetetic.database.sqlcipher.SQLiteDatabase
import order.PaymentRequest
import org.json.JSONException
import org.json.JSONObject
import org.xmlpull.v1.XmlPullParserException
import parser.ResultXmlParser
import payment.PaymentCallbackHolder
import app.temperature.ApplyTemperatureRecordFragment
import app.model2.AppUtils
import com.android.volley.Response
import com.google.zxing.BarcodeFormat
import com.google.zxing.EncodeHintType
import com.google.zxing.Writer
import com.google.zxing.common.BitMatrix
import com.google.zxing.oned.EAN13Writer
import com.google.gson.Gson
import com.google.gson.TypeAdapter
import com.google.gson.stream.JsonReader
import com.google.gson.stream.JsonToken
import androidx.appcompat.view.menu.MenuBuilder
import androidx.appcompat.view.menu.MenuPresenter
import androidx.appcompat.widget.PopupMenu
import androidx.appcompat.widget.SearchView
import androidx.core.content.ContextCompat
import androidx.core.view.accessibility.AccessibilityViewCommand
import androidx.localbroadcastmanager.content.LocalBroadcastManager
import com.google.android.gms.tasks.Continuation
import com.google.android.gms.tasks.Task
import com.google.android.gms.tasks.TaskCompletionSource
import com.google.firebase.analytics.connector.AnalyticsConnector
import com.google.firebase.components.ComponentContainer
import com.google.firebase.components.ComponentFactory
import okhttp3.Call
import okhttp3.Callback
import okhttp3.ResponseBody
import retrofit2.Converter
import java.util.concurrent.CompletableFuture
import java.util.concurrent.ThreadFactory
import java.io.BufferedReader
import java.io.File
import java.io.FileReader
import java.io.IOException
import java.io.Reader
import java.nio.charset.Charset
import java.nio.charset.StandardCharsets
import java.security.InvalidKeyException
import java.security.MessageDigest
import java.security.NoSuchAlgorithmException
import java.sql.Timestamp
import java.text.DateFormat
import java.text.ParseException
import java.text.SimpleDateFormat
import java.util.Date
import java.util.Locale
import java.util.TimeZone
import java.util.concurrent.SynchronousQueue
import java.util.concurrent.ThreadPoolExecutor
import java.util.concurrent.TimeUnit
import javax.crypto.BadPaddingException
import javax.crypto.Cipher
import javax.crypto.IllegalBlockSizeException
import javax.crypto.NoSuchPaddingException
import javax.crypto.spec.SecretKeySpec

/**
 * One object serves as a ZXing writer, Volley and Retrofit listener, OkHttp callback, Retrofit
 * converter, accessibility command, Firebase component factory, search and menu callback, and Play
 * Services continuation; only the methods whose cast of `data` matches the stored collaborator can
 * run without a ClassCastException.
 */
class AppDataHelper : Writer, Response.ErrorListener, Response.Listener<JSONObject>, AccessibilityViewCommand, UriCallback, ComponentFactory<Any?>, SearchView.OnQueryTextListener,
    MenuPresenter.Callback, MenuBuilder.Callback, Continuation<Any?, Any?>, Callback, retrofit2.Callback<Any?>, Converter<ResponseBody, Any?> {
    /**
     * Chooses branches in the `(type)` constructor, both Retrofit callbacks and the JSONObject
     * `onResponse`; the secondary constructors fix it to 18, 14, 29, 25 or 10, and
     * `DEFAULT_INSTANCE` uses 12.
     */
    @JvmField
    val type: Int

    /**
     * The collaborator every callback casts; `initAesKey` and `openDatabase` overwrite it, so
     * after a database method runs it holds the database handle instead of whatever the
     * constructor stored.
     */
    @JvmField
    var data: Any? = null

    /**
     * Type 28 gets a SHA-256 digest, or keeps `data` null if the algorithm is unavailable; any
     * other type gets the EAN-13 writer that `encode` delegates to.
     */
    constructor(type: Int) {
        this.type = type
        when (type) {
            28 -> try {
                data = MessageDigest.getInstance("SHA-256")
            } catch (e: NoSuchAlgorithmException) {
            }
            else -> data = EAN13Writer()
        }
    }

    /**
     * Accepts any collaborator with an explicit type; the caller must pair them to the callback in
     * use, for example type 26 with a CompletableFuture for the Retrofit callbacks, or another
     * type with a coroutine continuation.
     */
    constructor(_data: Any?, _type: Int) {
        data = _data
        type = _type
    }

    /**
     * Prepares an instance for `encryptRequest` and `decryptResponse` by deriving the AES key from
     * the given string.
     */
    constructor(dataString: String) {
        type = 18

        initAesKey(dataString)
    }

    /**
     * The boolean is not stored and `data` stays null, which is how `DEFAULT_INSTANCE` is built.
     */
    constructor(type: Int, dataBoolean: Boolean) {
        this.type = type
    }

    /**
     * Hands an EClassDatabaseHelper for this context to TaskHolder; the database methods below
     * reach the database only through `TaskHolder.getInstance()`.
     */
    constructor(context: Context) {
        type = 14
        TaskHolder.initializeInstance2(EClassDatabaseHelper(context))
    }

    /**
     * The Gson argument is not kept; only the adapter is stored, and `convert` uses it to read
     * response bodies.
     */
    constructor(gson: Gson, adapter: TypeAdapter<*>) {
        type = 29
        data = adapter
    }

    /**
     * No core threads, no upper bound and a SynchronousQueue: each submitted task is handed
     * straight to an idle thread or starts a new one, and threads idle for 60 seconds end.
     */
    constructor(threadFactory: ThreadFactory) {
        type = 25
        data = ThreadPoolExecutor(0, Int.MAX_VALUE, 60L, TimeUnit.SECONDS, SynchronousQueue<Runnable>(), threadFactory)
    }

    constructor(editText: EditText) {
        type = 10
        // The helper adds its emoji TextWatcher to the field and sets the shared emoji editable
        // factory once (both classes are internal to emoji2-views-helper)
        data = androidx.emoji2.viewsintegration.EmojiEditTextHelper(editText)
    }

    /**
     * Hashes the string's UTF-8 bytes with SHA-256 and uses all 32 digest bytes as an AES-256 key,
     * so the same string always yields the same key and both ends must share it; if SHA-256 is
     * unavailable, `data` becomes null.
     */
    fun initAesKey(key: String) {
        // Create a new AES key from the input string
        try {
            val digest = MessageDigest.getInstance("SHA-256")
            digest.update(key.toByteArray())
            // 32 is exactly the SHA-256 output length, so the copy below takes the whole digest
            // with nothing truncated or padded.
            val keyBytes = ByteArray(32)
            System.arraycopy(digest.digest(), 0, keyBytes, 0, keyBytes.size)
            // Create key only if success
            data = SecretKeySpec(keyBytes, "AES")
        } catch (e: NoSuchAlgorithmException) {
            data = null
            e.printStackTrace()
        }
    }

    /**
     * Encrypts the UTF-8 text with AES in ECB mode with PKCS5 padding under the key in `data`,
     * Base64-encodes it with DEFAULT flags (line breaks every 76 characters plus a trailing
     * newline), and returns it as the single field `eClassRequestEncrypted`. Requires an instance
     * built from a key string.
     */
    fun encryptRequest(data: String): JSONObject {
        // AES password
        val key = this.data as SecretKeySpec?
        // Create a new AES cipher object
        val cipher: Cipher? = try {
            Cipher.getInstance("AES/ECB/PKCS5Padding")
        } catch (e: NoSuchAlgorithmException) {
            e.printStackTrace()
            null
        } catch (e: NoSuchPaddingException) {
            e.printStackTrace()
            null
        }

        // Encrypt the data using AES
        try {
            cipher!!.init(Cipher.ENCRYPT_MODE, key)
        } catch (e: InvalidKeyException) {
            e.printStackTrace()
        }

        // Encrypt and Padding the data
        val encryptedData: ByteArray? = try {
            // PKCS5 padding always adds 1 to 16 bytes, so 10 input bytes become 16 ciphertext
            // bytes (24 Base64 characters) and 16 input bytes become 32.
            cipher!!.doFinal(data.toByteArray())
        } catch (e: IllegalBlockSizeException) {
            e.printStackTrace()
            null
        } catch (e: BadPaddingException) {
            e.printStackTrace()
            null
        }

        // Convert Encrypted bytes to Base64 String
        val encodedString = Base64.encodeToString(encryptedData, Base64.DEFAULT)

        // Convert to JSONObject format
        val responseObject = JSONObject()
        try {
            // `decryptResponse` reads the matching key `eClassResponseEncrypted`, so the two
            // methods form a request and response pair around the same key.
            responseObject.put("eClassRequestEncrypted", encodedString)
        } catch (e: JSONException) {
            e.printStackTrace()
        }
        return responseObject
    }

    /**
     * Reverses `encryptRequest`: it takes the Base64 text under `eClassResponseEncrypted`, decodes
     * it, decrypts it with the same cipher settings and key, and parses the plaintext as JSON.
     * Each failure is printed, not thrown.
     */
    fun decryptResponse(response: JSONObject): JSONObject {
        val key = this.data as SecretKeySpec?
        var decodedString = String()
        // Stays the returned value when decryption or parsing fails, so callers get an empty
        // JSONObject instead of an exception.
        var responseObject = JSONObject()
        try {
            decodedString = response.getString("eClassResponseEncrypted")
        } catch (e: JSONException) {
            e.printStackTrace()
        }
        //decode with base64
        val decodedBytes = Base64.decode(decodedString, Base64.DEFAULT)

        // Create Cipher object
        var cipher: Cipher? = null
        var decryptedData: ByteArray? = null

        try {
            cipher = Cipher.getInstance("AES/ECB/PKCS5Padding")
            try {
                cipher.init(Cipher.DECRYPT_MODE, key)
            } catch (e: InvalidKeyException) {
                e.printStackTrace()
            }
            // `doFinal` checks and strips the PKCS5 padding; a wrong key or damaged data usually
            // fails here with BadPaddingException, which leaves `decryptedData` null.
            decryptedData = cipher.doFinal(decodedBytes)
        } catch (e: NoSuchAlgorithmException) {
            e.printStackTrace()
        } catch (e: IllegalBlockSizeException) {
            e.printStackTrace()
        } catch (e: BadPaddingException) {
            e.printStackTrace()
        } catch (e: NoSuchPaddingException) {
            e.printStackTrace()
        } catch (e: NullPointerException) {
            e.printStackTrace()
        }

        // Byte to String
        val responseString = if (decryptedData != null) {
            // Kotlin's `String(ByteArray)` decodes UTF-8, the same charset `toByteArray()` used
            // when encrypting, so non-ASCII text round-trips.
            String(decryptedData)
        } else {
            String()
        }

        try {
            responseObject = JSONObject(responseString)
        } catch (e: JSONException) {
            e.printStackTrace()
        }
        return responseObject

    }


    companion object {
        /**
         * Built once when the companion is initialised, with type 12 and a null `data`.
         */
        @JvmField
        val DEFAULT_INSTANCE = AppDataHelper(12, false)

        /**
         * Returns "1" only when the system setting `airplane_mode_on` is exactly 1; a missing
         * setting or any error gives "0".
         */
        @JvmStatic
        fun getAirplaneMode(context: Context): String {
            var mode = 0
            try {
                mode = Settings.System.getInt(context.contentResolver, "airplane_mode_on", 0)
            } catch (e: Throwable) {
            }
            return if (mode == 1) "1" else "0"
        }

        /**
         * Returns a JSON string with `ringermode` ("1" only in silent mode; vibrate gives "0") and
         * the current volume index of the call, system, ring, music and alarm streams, all as
         * strings. If a call fails part-way, the keys added before it remain.
         */
        @JvmStatic
        fun getAudioInfo(context: Context): String {
            val info = JSONObject()
            try {
                val audioManager = context.getSystemService("audio") as AudioManager
                val silent = if (audioManager.ringerMode == AudioManager.RINGER_MODE_SILENT) 1 else 0
                val callVolume = audioManager.getStreamVolume(AudioManager.STREAM_VOICE_CALL)
                val systemVolume = audioManager.getStreamVolume(AudioManager.STREAM_SYSTEM)
                val ringVolume = audioManager.getStreamVolume(AudioManager.STREAM_RING)
                val musicVolume = audioManager.getStreamVolume(AudioManager.STREAM_MUSIC)
                val alarmVolume = audioManager.getStreamVolume(AudioManager.STREAM_ALARM)
                info.put("ringermode", "" + silent)
                info.put("call", "" + callVolume)
                info.put("system", "" + systemVolume)
                info.put("ring", "" + ringVolume)
                info.put("music", "" + musicVolume)
                info.put("alarm", "" + alarmVolume)
            } catch (e: Throwable) {
            }
            return info.toString()
        }

        /**
         * Only closes the database through TaskHolder; every database method in this class ends
         * with it, matching its opening `openDatabase` call, and the SQL statements have already
         * run by then.
         */
        @JvmStatic
        fun commitChanges() {
            TaskHolder.getInstance().closeDatabase()
        }

        /**
         * Returns the text after the first colon-and-whitespace on the first line of
         * /proc/cpuinfo, so "name : value" gives "value"; any failure or a line without such a
         * separator gives an empty result.
         */
        @JvmStatic
        fun getCpuInfo(): String {
            var reader: Reader? = null
            var bufferedReader: BufferedReader? = null
            var result = ""
            try {
                reader = FileReader("/proc/cpuinfo")
                bufferedReader = BufferedReader(reader)
                // Value of the first line after the colon
                val parts = bufferedReader.readLine().split(Regex(":\\s+"), 2)
                if (parts.size > 1) {
                    result = parts[1]
                }
            } catch (e: Throwable) {
            }
            // Both close attempts are wrapped on their own, so a failure in one cannot skip the
            // other or escape the method.
            try {
                reader?.close()
            } catch (e: Throwable) {
            }
            try {
                bufferedReader?.close()
            } catch (e: Throwable) {
            }
            return result
        }

        /**
         * Matches substrings case-insensitively against the single listed word, so "SUDO su" and
         * "runsudo" both return true.
         */
        @JvmStatic
        fun containsSudo(input: String): Boolean {
            // Keywords to look for
            val words = ArrayList<String>()
            words.add("sudo")

            for (word in words) {
                if (input.lowercase().contains(word)) {
                    return true
                }
            }
            return false
        }

        /**
         * Uses Locale's `toString` form, language and country joined by an underscore such as
         * "en_US", or an empty result on error.
         */
        @JvmStatic
        fun getLocaleString(): String {
            var locale = ""
            try {
                locale = Locale.getDefault().toString()
            } catch (e: Throwable) {
            }
            return locale
        }

        /**
         * Short display name of the default zone in standard time (daylight saving ignored), or an
         * empty result on error.
         */
        @JvmStatic
        fun getTimeZoneName(): String {
            var name = ""
            try {
                name = TimeZone.getDefault().getDisplayName(false, TimeZone.SHORT)
            } catch (e: Throwable) {
            }
            return name
        }

        /**
         * Wall-clock time minus time since boot gives the boot moment in epoch milliseconds,
         * truncated to whole seconds: now 1000005678 and elapsed 5000 give 1000000678, returned as
         * "1000000000".
         */
        @JvmStatic
        fun getBootTime(): String {
            var bootTime = ""
            try {
                val millis = System.currentTimeMillis() - SystemClock.elapsedRealtime()
                // Truncating to the second keeps small drift between the two clock reads from
                // changing the reported value.
                bootTime = "" + (millis - millis % 1000L)
            } catch (e: Throwable) {
            }
            return bootTime
        }

        /**
         * Returns an empty result without the network-state permission, "WIFI" for Wi-Fi, a
         * generation label for mobile data, and null when there is no active network, when the
         * network is neither Wi-Fi nor mobile, or on error.
         */
        @JvmStatic
        fun getNetworkType(context: Context): String? {
            if (isPermissionDenied(context, "android.permission.ACCESS_NETWORK_STATE")) {
                return ""
            }
            var networkType: String? = null
            try {
                val activeNetworkInfo =
                    (context.getSystemService("connectivity") as ConnectivityManager).activeNetworkInfo
                if (activeNetworkInfo != null) {
                    if (activeNetworkInfo.type == ConnectivityManager.TYPE_WIFI) {
                        networkType = "WIFI"
                    } else if (activeNetworkInfo.type == ConnectivityManager.TYPE_MOBILE) {
                        val subtype = activeNetworkInfo.subtype
                        // Subtypes are grouped by hand: GPRS, EDGE, CDMA, 1xRTT and iDEN give
                        // "2G"; UMTS, EVDO, HSPA variants and eHRPD give "3G"; LTE gives "4G".
                        // Anything else, including NR, gives "UNKNOW", spelled as in the code.
                        networkType = if (subtype == TelephonyManager.NETWORK_TYPE_CDMA || subtype == TelephonyManager.NETWORK_TYPE_GPRS || subtype == TelephonyManager.NETWORK_TYPE_EDGE || subtype == TelephonyManager.NETWORK_TYPE_1xRTT || subtype == TelephonyManager.NETWORK_TYPE_IDEN) {
                            "2G"
                        } else if (subtype == TelephonyManager.NETWORK_TYPE_UMTS || subtype == TelephonyManager.NETWORK_TYPE_EVDO_0 || subtype == TelephonyManager.NETWORK_TYPE_EVDO_A || subtype == TelephonyManager.NETWORK_TYPE_HSDPA || subtype == TelephonyManager.NETWORK_TYPE_HSUPA ||
                            subtype == TelephonyManager.NETWORK_TYPE_HSPA || subtype == TelephonyManager.NETWORK_TYPE_EVDO_B || subtype == TelephonyManager.NETWORK_TYPE_EHRPD || subtype == TelephonyManager.NETWORK_TYPE_HSPAP
                        ) {
                            "3G"
                        } else if (subtype == TelephonyManager.NETWORK_TYPE_LTE) {
                            "4G"
                        } else {
                            "UNKNOW"
                        }
                    }
                }
            } catch (e: Throwable) {
            }
            return networkType
        }

        /**
         * Base64-encodes the UTF-8 text, moves the second half in front of the first, appends "="
         * and the length of the moved half, then Base64-encodes the result again.
         */
        @JvmStatic
        fun encodeSplit(input: String): String {
            val encoded = Base64.encodeToString(input.toByteArray(StandardCharsets.UTF_8), Base64.DEFAULT)
            // DEFAULT flags add a trailing newline, which counts in the length: "abc" becomes
            // "YWJj" plus a newline (5 characters), the split is at 3, and the inner text is "j",
            // the newline, "YWJ=2".
            val splitSize = Math.ceil(encoded.length / 2.0).toInt()
            val prefix = encoded.substring(0, splitSize)
            val postfix = encoded.substring(splitSize)
            val part3 = String.format("%s%s=%d", postfix, prefix, encoded.length - splitSize)
            val final = Base64.encodeToString(part3.toByteArray(StandardCharsets.UTF_8), Base64.DEFAULT)
            return final
        }

        /**
         * Returns "0:0" when no secure lock screen is set; otherwise "1:" followed by the newest
         * modification time among the listed lock-credential files, or an empty result if the
         * keyguard check throws.
         */
        @JvmStatic
        fun getLockScreenInfo(context: Context): String {
            try {
                if (!(context.getSystemService("keyguard") as KeyguardManager).isKeyguardSecure) {
                    return "0:0"
                }
                val keyFiles = arrayOf(
                    "/data/system/password.key", "/data/system/gesture.key",
                    "/data/system/gatekeeper.password.key", "/data/system/gatekeeper.gesture.key",
                    "/data/system/gatekeeper.pattern.key"
                )
                var lastModified = 0L
                for (path in keyFiles) {
                    // `File.lastModified` returns 0 for a missing or unreadable file, so with none
                    // readable the running maximum stays 0 and the result is "1:0"; the -1 is used
                    // only if the call itself throws.
                    var modified = -1L
                    try {
                        modified = File(path).lastModified()
                    } catch (e: Throwable) {
                    }
                    lastModified = Math.max(modified, lastModified)
                }
                return "1:" + lastModified
            } catch (e: Throwable) {
                return ""
            }
        }

        /**
         * Reads the sticky battery broadcast and returns "charging:level", for example "1:85";
         * charging means CHARGING or FULL status, and the level is the raw extra, not divided by
         * the scale. Returns an empty result on any error.
         */
        @JvmStatic
        fun getBatteryInfo(context: Context): String {
            try {
                val filter = IntentFilter("android.intent.action.BATTERY_CHANGED")
                // Passing a null receiver only fetches the last sticky BATTERY_CHANGED intent and
                // registers nothing, so nothing needs unregistering; API 33 and later take the
                // receiver-export flag.
                val intent: Intent? = if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
                    context.registerReceiver(null, filter, Context.RECEIVER_EXPORTED)
                } else {
                    context.registerReceiver(null, filter)
                }
                // A null sticky intent makes `!!` throw, which the catch below turns into an empty
                // result.
                val level = intent!!.getIntExtra("level", -1)
                val status = intent.getIntExtra("status", -1)
                val charging = status == BatteryManager.BATTERY_STATUS_CHARGING || status == BatteryManager.BATTERY_STATUS_FULL
                return (if (charging) "1" else "0") + ":" + level
            } catch (e: Throwable) {
                return ""
            }
        }

        /**
         * True only when the package manager finds the measurement receiver component in this app
         * and reports it enabled; an unknown component or a null package manager gives false, and
         * a null context fails the precondition check.
         */
        @JvmStatic
        fun isMeasurementReceiverEnabled(context: Context): Boolean {
            com.google.android.gms.common.internal.Preconditions.checkNotNull(context)
            try {
                val packageManager = context.packageManager ?: return false
                val receiverInfo = packageManager.getReceiverInfo(
                    ComponentName(context, "com.google.android.gms.measurement.AppMeasurementReceiver"), 0
                )
                if (receiverInfo != null && receiverInfo.enabled) {
                    return true
                }
            } catch (e: PackageManager.NameNotFoundException) {
            }
            return false
        }

        @JvmStatic
        fun isPermissionDenied(context: Context, permission: String): Boolean {
            // Any result other than PERMISSION_GRANTED (0), including a missing permission, counts
            // as denied.
            return context.packageManager.checkPermission(permission, context.packageName) != 0
        }

        /**
         * Free bytes on the data partition for this app, as a decimal string, or "0" on error.
         */
        @JvmStatic
        fun getDataAvailableSize(): String {
            var available = 0L
            try {
                val fs = StatFs(Environment.getDataDirectory().path)
                // Widening to Long before multiplying matters: 4096-byte blocks times 1000000
                // available blocks is 4096000000, beyond Int range.
                val blockSize = fs.blockSize.toLong()
                available = fs.availableBlocks * blockSize
            } catch (e: Throwable) {
            }
            return available.toString()
        }

        @JvmStatic
        fun getSdcardAvailableSize(): String {
            var available = 0L
            try {
                val fs = StatFs("/sdcard")
                // Same calculation for the /sdcard path; the first factor is widened to Long so
                // the product is computed in Long.
                available = fs.blockSize.toLong() * fs.availableBlocks
            } catch (e: Throwable) {
            }
            return available.toString()
        }
    }

    /**
     * Overwrites whatever the constructor put in `data` with the handle from TaskHolder; every SQL
     * method here calls it first and casts `data` to SQLiteDatabase afterwards.
     */
    fun openDatabase() {
        // Open a Database Connection
        data = TaskHolder.getInstance().openDatabase()
    }

    /**
     * The student id is concatenated into the SQL, while the target group is bound as a parameter.
     */
    fun deleteAnnouncements(appStudentID: Int, targetGroup: String) {
        // Open a database connection
        openDatabase()

        // SQL statement to delete announcements
        val sql = "DELETE FROM school_annoucement WHERE AppStudentID = " + appStudentID + " AND TargetGroup=?"

        // Execute the SQL statement
        (data as SQLiteDatabase).execSQL(sql, arrayOf<Any>(targetGroup))

        // Commit the changes
        commitChanges()
    }

    /**
     * Loads one student's announcements where `isRead` equals `order`, sorted by `OnTop`
     * descending when `isUpdate` is true and by `PostDate` descending otherwise, and returns them
     * as Person objects.
     */
    fun getAnnouncements(pid: Int, order: Int, isUpdate: Boolean): ArrayList<Any> {
        // Open a database connection
        openDatabase()

        // Create an empty list to hold the announcements
        val announcementsList: ArrayList<Any> = ArrayList()


        // Construct the SQL query to get announcements based on the given parameters
        val sql: String = (if (isUpdate) {
            "SELECT * FROM school_annoucement WHERE AppStudentID = " + pid + " AND isRead = " + order +
                    " ORDER BY OnTop DESC"
        } else {
            "SELECT * FROM school_annoucement WHERE AppStudentID = " + pid + " AND isRead = " + order +
                    " ORDER BY PostDate DESC"
        })
        val cursor: Cursor = (data as SQLiteDatabase).rawQuery(sql, null)
        // If the query returned results, iterate over the rows and add each announcement to the list
        if (cursor.moveToFirst()) {
            do {
                // Get the values of each column from the Cursor object and add them to the announcement list
                val announcementID = cursor.getInt(cursor.getColumnIndex("AppAnnouncementID"))
                val appStudentID = pid
                val intrannetAnnouncementID = cursor.getInt(cursor.getColumnIndex("IntranetAnnouncementID"))
                val title = cursor.getString(cursor.getColumnIndex("Title"))
                val contentURL = cursor.getString(cursor.getColumnIndex("ContentURL"))
                val posterName = cursor.getString(cursor.getColumnIndex("PosterName"))
                val postingDate = cursor.getString(cursor.getColumnIndex("PostDate"))
                // A new formatter per row in the device's default time zone; `DateFormat.parse`
                // ignores trailing text, so a stored "... 12:30:00.0" still parses, while
                // unparsable text leaves the date null instead of ending the loop.
                val formatter: DateFormat = SimpleDateFormat("yyyy-MM-dd HH:mm:ss")
                val targetGroup = cursor.getString(cursor.getColumnIndex("TargetGroup"))
                cursor.getInt(cursor.getColumnIndex("AppStudentID"))
                val postDate = try {
                    Timestamp(formatter.parse(postingDate).time)
                } catch (e: ParseException) {
                    e.printStackTrace()
                    null
                }
                val isRead = cursor.getInt(cursor.getColumnIndex("isRead"))
                val onTop = cursor.getInt(cursor.getColumnIndex("OnTop"))
                // Create a new announcement object and add it to the list
                announcementsList.add(Person(intrannetAnnouncementID, appStudentID, title, contentURL, posterName, targetGroup, postDate, isRead, onTop))
            } while (cursor.moveToNext())
        }
        // Close the cursor object
        cursor.close()

        // Commit any changes made to the database
        commitChanges()

        // Return the list of announcements
        return announcementsList
    }

    /**
     * Starts an analytics session from `data`, a SessionTracker. It must run on the worker thread,
     * returns early when measurement is disabled, and otherwise records the start time, sets the
     * `_sid` user property, clears the new-session flag and logs the `_s` event.
     */
    fun startSession(triggeredByParty: Long, pid: Boolean) {
        val manager = this.data as app.core2.SessionTracker
        manager.checkOnWorkerThread()
        val monitor = manager.context as app.core2.MeasurementContext
        if (!monitor.isEnabled()) return
        // Save the session start time
        manager.settings().lastActivityTime.set(triggeredByParty)
        val currentTimeMillis = SystemClock.elapsedRealtime()
        val local_monitor = manager.logger()
        local_monitor.verbose.logValue(currentTimeMillis, "Session started, time")
        // The session id is the start time in whole seconds: 123456789 ms gives 123456.
        val milli_to_second = triggeredByParty / 1000L
        manager.frontend().setUserProperty(triggeredByParty, milli_to_second, "auto", "_sid")
        // Clearing the flag here stops `onSessionCheck` from starting another session until a
        // timeout sets it again.
        manager.settings().startNewSession.set(false)
        // Log the session start event
        val eventParams = Bundle()
        eventParams.putLong("_sid", milli_to_second)
        // `_aib` is added only when the background flag is enabled and the caller passed true.
        if (monitor.flags.isEnabled(null, q5.SessionFlags.APP_IN_BACKGROUND) && pid) {
            eventParams.putLong("_aib", 1L)
        }
        manager.frontend().logEvent(triggeredByParty, eventParams, "auto", "_s")
        com.google.android.gms.internal.measurement.B2_2.b.a()

        // When the first-open campaign flag is on and a stored campaign is present, a separate
        // `_ssr` event carries it as `_ffr`.
        if (monitor.flags.isEnabled(null, q5.SessionFlags.FIRST_OPEN_CAMPAIGN)) {
            val campaign = manager.settings().campaign.get()
            if (!TextUtils.isEmpty(campaign)) {
                val params = Bundle()
                params.putString("_ffr", campaign)
                manager.frontend().logEvent(triggeredByParty, params, "auto", "_ssr")
            }
        }
    }

    /**
     * Loads a student's teacher comments, newest `DateModified` first and ties ordered by
     * `Content`, restoring the newlines that `saveTeacherComments` escaped.
     */
    fun getTeacherComments(studentID: Int): ArrayList<Any> {
        this.openDatabase()
        // sql command
        val sql = "SELECT * FROM teacher_comment_messages WHERE AppStudentID=" + studentID +
                " ORDER BY DateModified DESC,Content ASC"
        // results
        val commentsList = ArrayList<Any>()
        val cursor: Cursor = (this.data as SQLiteDatabase).rawQuery(sql, null)
        // If the query returned results, iterate over the rows and add each comment to the list
        if (cursor.moveToFirst()) {
            do {
                val content = AppUtils.unescapeNewlines((cursor.getString(cursor.getColumnIndex("Content"))))
                val dateMod = cursor.getString(cursor.getColumnIndex("DateModified"))
                val displayName = cursor.getString(cursor.getColumnIndex("PostUserDisplayName"))
                val studentID = studentID
                // `Timestamp.valueOf` needs "yyyy-mm-dd hh:mm:ss[.f...]" and throws
                // IllegalArgumentException on any other format; unlike the announcement readers,
                // nothing here catches it.
                val postDate = Timestamp.valueOf(dateMod)
                val isRead = cursor.getInt(cursor.getColumnIndex("isRead"))
                val onTop = cursor.getInt(cursor.getColumnIndex("OnTop"))
                commentsList.add(TeacherComment(content, dateMod, displayName, studentID, isRead, onTop, postDate))
            } while (cursor.moveToNext())
        }
        // Close the cursor object
        cursor.close()
        // Commit any changes made to the database
        commitChanges()

        return commentsList
    }

    /**
     * True when the student has at least one announcement in target group 'S' with `OnTop` = 1;
     * each row is built into an object only to be counted.
     */
    fun hasTopAnnouncements(appStudentID: Int): Boolean {
        // Open a database connection
        openDatabase()

        // Create an empty list to hold the announcements
        val announcementsList: ArrayList<Any> = ArrayList()

        // Construct the SQL query to get announcements based on the given parameters
        val sql: String = "SELECT * FROM school_annoucement WHERE AppStudentID = " + appStudentID +
                " AND TargetGroup='S' AND OnTop = 1"

        val cursor: Cursor = (data as SQLiteDatabase).rawQuery(sql, null)
        // If the query returned results, iterate over the rows and add each announcement to the list
        if (cursor.moveToFirst()) {
            do {
                // Get the values of each column from the Cursor object and add them to the announcement list
                val announcementID = cursor.getInt(cursor.getColumnIndex("AppAnnouncementID"))
                val appStudentID = appStudentID
                val intrannetAnnouncementID = cursor.getInt(cursor.getColumnIndex("IntranetAnnouncementID"))
                val title = cursor.getString(cursor.getColumnIndex("Title"))
                val contentURL = cursor.getString(cursor.getColumnIndex("ContentURL"))
                val posterName = cursor.getString(cursor.getColumnIndex("PosterName"))
                val postingDate = cursor.getString(cursor.getColumnIndex("PostDate"))
                val formatter: DateFormat = SimpleDateFormat("yyyy-MM-dd HH:mm:ss")
                val targetGroup = AppUtils.unescapeNewlines(cursor.getString(cursor.getColumnIndex("TargetGroup")))
                val studentID = cursor.getInt(cursor.getColumnIndex("AppStudentID"))

                val postDate = try {
                    Timestamp(formatter.parse(postingDate).time)
                } catch (e: ParseException) {
                    e.printStackTrace()
                    null
                }
                val isRead = cursor.getInt(cursor.getColumnIndex("isRead"))
                val onTop = cursor.getInt(cursor.getColumnIndex("OnTop"))
                // Create a new announcement object and add it to the list
                announcementsList.add(Person(intrannetAnnouncementID, appStudentID, title, contentURL, posterName, "S", postDate, isRead, onTop))
            } while (cursor.moveToNext())
        } else {

        }
        // Close the cursor object
        cursor.close()

        // Commit any changes made to the database
        commitChanges()
        // Return whether any announcement was found
        return (announcementsList.size > 0)
    }

    /**
     * Replaces a student's stored comments: it deletes every row for `studentID`, then inserts one
     * row per item, and each item must be a TeacherComment.
     */
    fun saveTeacherComments(comments: ArrayList<Any>, studentID: Int) {
        // variables
        val sql: String
        // open database connection
        this.openDatabase()
        // reset
        val logL2 = "DELETE FROM teacher_comment_messages WHERE AppStudentID=" + studentID
        (this.data as SQLiteDatabase).execSQL(logL2)
        // Each row's AppStudentID comes from the comment's own `appStudentId`, not from
        // `studentID`, so the two must agree for the deleted rows to be replaced.
        sql = "INSERT INTO teacher_comment_messages(Content,DateModified,PostUserDisplayName,AppStudentID,isRead, OnTop)" +
                "VALUES(?,?,?,?,?,?)"
        //save each comment
        for (item in comments) {
            // `name` goes to Content with real newlines turned into a backslash and "n", so
            // "Good", newline, "work" is stored as one line that `getTeacherComments` unescapes.
            val cmtObject = item as TeacherComment
            (this.data as SQLiteDatabase).execSQL(
                sql,
                arrayOf<Any?>(
                    cmtObject.name.toString().replace("\n", "\\n"),
                    cmtObject.dateModified.toString(),
                    cmtObject.postUserDisplayName.toString(),
                    cmtObject.appStudentId,
                    cmtObject.isRead,
                    cmtObject.onTop
                )
            )
        }
        // saved
        // completed
        commitChanges()
    }

    /**
     * Replaces one student's announcements in one target group: it deletes them, then inserts
     * every Person in `rs`, with the group taken from the parameter rather than from the items.
     */
    fun saveAnnouncements(rs: ArrayList<Any>, appStudentID: Int, targetGroup: String) {
        var sql: String

        this.openDatabase()

        // delete old data
        val log3 = "DELETE FROM school_annoucement WHERE AppStudentID = " + appStudentID + " AND TargetGroup=?"
        (this.data as SQLiteDatabase).execSQL(log3, arrayOf<Any>(targetGroup))

        // populate new data
        val max = rs.size

        // Column order maps the Person fields as `parentId` to IntranetAnnouncementID, `id` to
        // AppStudentID, `email` to ContentURL, `phone` to PosterName, `birthday` to PostDate,
        // `iconResource` to isRead and `level` to OnTop.
        sql = "INSERT INTO school_annoucement (IntranetAnnouncementID, AppStudentID, Title, ContentURL, PosterName,TargetGroup, PostDate, isRead, OnTop) values (?,?,?,?,?,?,?,?,?)"
        for (i in 0 until max) {
            val item = rs[i] as Person
            // run query for each record
            (this.data as SQLiteDatabase).execSQL(
                sql,
                arrayOf<Any?>(
                    item.parentId,
                    item.id,
                    item.title.toString(),
                    item.email.toString(),
                    item.phone.toString(),
                    targetGroup,
                    item.birthday.toString(),
                    item.iconResource,
                    item.level
                )
            )
        }

        commitChanges()
    }

    /**
     * Flags a new session when the settings report `time` as timed out, records `time` as the last
     * activity, and then starts a session if the flag is set, whether just now or earlier by
     * `onAppForeground`.
     */
    fun onSessionCheck(time: Long, triggeredByParty: Boolean) {
        val manager = this.data as app.core2.SessionTracker
        manager.checkOnWorkerThread()
        // Unlike `startSession`, this path also requires the tracker to be initialised before
        // reading settings.
        manager.checkInitialized()
        // Check if the time needs to be updated
        if (manager.settings().isSessionTimedOut(time)) {
            // Set the launch check field to true
            manager.settings().startNewSession.set(true)
        }
        manager.settings().lastActivityTime.set(time)

        // Start a new session if the output is set to true
        if (manager.settings().startNewSession.get()) {
            startSession(time, triggeredByParty)
        }
    }

    /**
     * Checks the timeout against the wall clock and, when timed out, always sets the new-session
     * flag; a session starts only if this process is currently at foreground importance, otherwise
     * the flag waits for the next `onSessionCheck`.
     */
    fun onAppForeground() {
        val manager = this.data as app.core2.SessionTracker
        manager.checkOnWorkerThread()
        val scope2 = manager.settings()
        val monitor = manager.context as app.core2.MeasurementContext

        // Check if the time needs to be updated
        if (scope2.isSessionTimedOut(System.currentTimeMillis())) {
            // Set the launch check field to true
            manager.settings().startNewSession.set(true)

            // Check if this app is in the foreground
            val processInfo = ActivityManager.RunningAppProcessInfo()
            // Fills the info object for this process only; its `importance` field decides whether
            // the session starts now.
            ActivityManager.getMyMemoryState(processInfo)
            if (processInfo.importance == ActivityManager.RunningAppProcessInfo.IMPORTANCE_FOREGROUND) {
                val logger = manager.logger()
                logger.verbose.log("Detected application was in foreground")
                startSession(System.currentTimeMillis(), false)
            }
        }
    }

    /**
     * Removes every stored teacher comment for the student.
     */
    fun deleteTeacherComments(appStudentID: Int) {
        openDatabase()
        val sql = "DELETE FROM teacher_comment_messages WHERE AppStudentID=" + appStudentID
        (data as SQLiteDatabase).execSQL(sql)
        commitChanges()
    }

    /**
     * Reads one student's announcements in one target group with no ORDER BY, so row order is
     * whatever SQLite returns.
     */
    fun getAnnouncementsByGroup(appStudentID: Int, targetGroup: String): ArrayList<Any> {
        openDatabase()
        val announcementsList: ArrayList<Any> = ArrayList()
        val sql = "SELECT * FROM school_annoucement WHERE AppStudentID = " + appStudentID + " AND TargetGroup=?"
        val cursor: Cursor = (data as SQLiteDatabase).rawQuery(sql, arrayOf(targetGroup))
        if (cursor.moveToFirst()) {
            do {
                cursor.getInt(cursor.getColumnIndex("AppAnnouncementID"))
                val intranetAnnouncementID = cursor.getInt(cursor.getColumnIndex("IntranetAnnouncementID"))
                val title = cursor.getString(cursor.getColumnIndex("Title"))
                val contentURL = cursor.getString(cursor.getColumnIndex("ContentURL"))
                val posterName = cursor.getString(cursor.getColumnIndex("PosterName"))
                val postingDate = cursor.getString(cursor.getColumnIndex("PostDate"))
                val formatter: DateFormat = SimpleDateFormat("yyyy-MM-dd HH:mm:ss")
                AppUtils.unescapeNewlines(cursor.getString(cursor.getColumnIndex("TargetGroup")))
                cursor.getInt(cursor.getColumnIndex("AppStudentID"))
                val postDate = try {
                    Timestamp(formatter.parse(postingDate).time)
                } catch (e: ParseException) {
                    e.printStackTrace()
                    null
                }
                val isRead = cursor.getInt(cursor.getColumnIndex("isRead"))
                val onTop = cursor.getInt(cursor.getColumnIndex("OnTop"))
                announcementsList.add(Person(intranetAnnouncementID, appStudentID, title, contentURL, posterName, targetGroup, postDate, isRead, onTop))
            } while (cursor.moveToNext())
        }
        cursor.close()
        commitChanges()
        return announcementsList
    }

    /**
     * Takes the group first and the student second, the reverse of `getAnnouncementsByGroup`;
     * `onTopFirst` chooses `OnTop` descending, otherwise `PostDate` descending.
     */
    fun getSortedAnnouncementsByGroup(targetGroup: String, appStudentID: Int, onTopFirst: Boolean): ArrayList<Any> {
        openDatabase()
        val announcementsList: ArrayList<Any> = ArrayList()
        val sql = if (onTopFirst) {
            "SELECT * FROM school_annoucement WHERE AppStudentID = " + appStudentID + " AND TargetGroup=? ORDER BY OnTop DESC"
        } else {
            "SELECT * FROM school_annoucement WHERE AppStudentID = " + appStudentID + " AND TargetGroup=? ORDER BY PostDate DESC"
        }
        val cursor: Cursor = (data as SQLiteDatabase).rawQuery(sql, arrayOf(targetGroup))
        if (cursor.moveToFirst()) {
            do {
                cursor.getInt(cursor.getColumnIndex("AppAnnouncementID"))
                val intranetAnnouncementID = cursor.getInt(cursor.getColumnIndex("IntranetAnnouncementID"))
                val title = cursor.getString(cursor.getColumnIndex("Title"))
                val contentURL = cursor.getString(cursor.getColumnIndex("ContentURL"))
                val posterName = cursor.getString(cursor.getColumnIndex("PosterName"))
                val postingDate = cursor.getString(cursor.getColumnIndex("PostDate"))
                val formatter: DateFormat = SimpleDateFormat("yyyy-MM-dd HH:mm:ss")
                AppUtils.unescapeNewlines(cursor.getString(cursor.getColumnIndex("TargetGroup")))
                cursor.getInt(cursor.getColumnIndex("AppStudentID"))
                val postDate = try {
                    Timestamp(formatter.parse(postingDate).time)
                } catch (e: ParseException) {
                    e.printStackTrace()
                    null
                }
                val isRead = cursor.getInt(cursor.getColumnIndex("isRead"))
                val onTop = cursor.getInt(cursor.getColumnIndex("OnTop"))
                announcementsList.add(Person(intranetAnnouncementID, appStudentID, title, contentURL, posterName, targetGroup, postDate, isRead, onTop))
            } while (cursor.moveToNext())
        }
        cursor.close()
        commitChanges()
        return announcementsList
    }

    /**
     * Only rows with `isRead` = 0 for the student and group, unsorted.
     */
    fun getUnreadAnnouncements(appStudentID: Int, targetGroup: String): ArrayList<Any> {
        openDatabase()
        val announcementsList: ArrayList<Any> = ArrayList()
        val sql = "SELECT * FROM school_annoucement WHERE AppStudentID = " + appStudentID +
                " AND isRead = 0 AND TargetGroup=?"
        val cursor: Cursor = (data as SQLiteDatabase).rawQuery(sql, arrayOf(targetGroup))
        if (cursor.moveToFirst()) {
            do {
                cursor.getInt(cursor.getColumnIndex("AppAnnouncementID"))
                val intranetAnnouncementID = cursor.getInt(cursor.getColumnIndex("IntranetAnnouncementID"))
                val title = cursor.getString(cursor.getColumnIndex("Title"))
                val contentURL = cursor.getString(cursor.getColumnIndex("ContentURL"))
                val posterName = cursor.getString(cursor.getColumnIndex("PosterName"))
                val postingDate = cursor.getString(cursor.getColumnIndex("PostDate"))
                val formatter: DateFormat = SimpleDateFormat("yyyy-MM-dd HH:mm:ss")
                val postDate = try {
                    Timestamp(formatter.parse(postingDate).time)
                } catch (e: ParseException) {
                    e.printStackTrace()
                    null
                }
                val isRead = cursor.getInt(cursor.getColumnIndex("isRead"))
                val onTop = cursor.getInt(cursor.getColumnIndex("OnTop"))
                announcementsList.add(Person(intranetAnnouncementID, appStudentID, title, contentURL, posterName, targetGroup, postDate, isRead, onTop))
            } while (cursor.moveToNext())
        }
        cursor.close()
        commitChanges()
        return announcementsList
    }

    // Converts a response body with the Gson type adapter
    override fun convert(o1: ResponseBody): Any? {
        val body = o1
        // charStream() decodes with the body's charset (UTF-8 by default) and skips a BOM
        val reader = body.charStream()
        val jsonReader = JsonReader(reader)
        // Strict mode rejects JSON extensions such as unquoted names or comments.
        jsonReader.isLenient = false
        try {
            val result = (data as TypeAdapter<*>).read(jsonReader)
            // After the adapter reads one value, anything other than end of document fails: the
            // body "{} {}" throws. The finally block closes the body on both success and failure.
            if (jsonReader.peek() != JsonToken.END_DOCUMENT) {
                throw JsonIOException("JSON document was not fully consumed.")
            }
            return result
        } finally {
            body.close()
        }
    }

    /**
     * Closing a submenu also closes its root menu chain; the event is then passed to the
     * presenter's own callback when one is set.
     */
    override fun onCloseMenu(menu: MenuBuilder, allMenusAreClosing: Boolean) {
        if (menu is androidx.appcompat.view.menu.SubMenuBuilder) {
            menu.rootMenu.close(false)
        }
        val callback = (data as androidx.appcompat.view.menu.BaseMenuPresenter).callback
        callback?.onCloseMenu(menu, allMenusAreClosing)
    }

    // Swipe-dismisses the view towards the configured direction
    override fun perform(view: View, arguments: AccessibilityViewCommand.CommandArguments?): Boolean {
        // `data` must be the SwipeDismissBehavior; when it declines the view, nothing moves and
        // false is returned.
        val behavior = data as SwipeDismissBehavior<*>
        if (behavior.canSwipeDismissView(view)) {
            val isRtl = view.layoutDirection == View.LAYOUT_DIRECTION_RTL
            // The behavior keeps its direction private (no getter): its default, any direction
            val swipeDirection = SwipeDismissBehavior.SWIPE_DIRECTION_ANY
            // 0 and 1 are the library's start-to-end and end-to-start constants; with "any"
            // neither test matches, so the view moves right by its own width.
            view.offsetLeftAndRight(
                if (swipeDirection == 0 && isRtl || swipeDirection == 1 && !isRtl) -view.width else view.width
            )
            // The view is made invisible, and the dismiss listener, if any, is notified in the
            // same step.
            view.alpha = 0.0f
            val dismissListener = behavior.listener
            dismissListener?.onDismiss(view)
            return true
        }
        return false
    }

    /**
     * A null uri does nothing; otherwise the messaging fragment in `data` loads a thumbnail and
     * reports back through ChatInputCallbacks.
     */
    override fun onUriSelected(uri: Uri?) {
        if (uri != null) {
            val fragment = data as MessagingFragment
            TaskHelper.loadThumbnail(fragment.context, uri, fragment.imageUtil, ChatInputCallbacks(fragment))
        }
    }

    /**
     * Retrofit also calls this for HTTP error statuses, so the future or continuation receives
     * every response and callers must check its status code themselves.
     */
    override fun onResponse(call: retrofit2.Call<Any?>, response: retrofit2.Response<Any?>) {
        when (type) {
            26 -> (data as CompletableFuture<Any?>).complete(response)
            else -> (data as CancellableContinuation<Any?>).resumeWith(Result.success(response))
        }
    }

    /**
     * Handles the payment gateway reply: it reads the body, parses the result XML, checks it
     * against the merchant key, and then either launches the returned activity or reports an error
     * code with the transaction id. This runs on OkHttp's callback thread.
     */
    override fun onResponse(call: Call, response: okhttp3.Response) {
        // `string()` reads and closes the whole body; a null body makes `!!` throw here.
        val body = response.body!!.string()
        val holder = data as m0.a_2
        val merchantKey = (holder.a as PaymentConfig).merchantKey
        val pending = holder.b as app.ui.K_2
        val parser = ResultXmlParser()
        parser.inResultTag = false
        parser.inCodeTag = false
        parser.inMessageTag = false
        parser.inDataTag = false
        parser.inPackageTag = false
        parser.inActivityTag = false
        parser.inReferenceTag = false
        parser.inStatusTag = false
        parser.inSignatureTag = false
        parser.success = true
        try {
            parser.parse(body)
            // A failed check replaces the code with "API997", so the launch branch below cannot
            // run even though `success` stays as the parse left it.
            if (!parser.verify(merchantKey)) {
                parser.resultCode = "API997"
            }
        } catch (e: XmlPullParserException) {
            // Parse and read errors use "API999", the same code `onFailure` reports for network
            // failures.
            parser.resultCode = "API999"
        } catch (e: IOException) {
            parser.resultCode = "API999"
        }
        val callbackHolder = pending.b as PaymentCallbackHolder
        val success = parser.success
        val controller = callbackHolder.controller as PaymentController
        val request = callbackHolder.request as PaymentRequest
        if (success) {
            // Only result code "0" with `success` true launches the target; e.g. "API997" or any
            // other code goes to `showError`.
            if (parser.resultCode == "0") {
                val intentData = parser.intentData
                val packageName = parser.packageName
                val activityName = parser.activityName
                val activity = controller.activity as FragmentActivity
                val intentFactory = controller.intentFactory as checkout.IntentFactory
                try {
                    activity.baseContext
                    // Request code 100 identifies the payment result in the activity's
                    // `onActivityResult`; a missing target activity is ignored, leaving no error
                    // shown.
                    activity.startActivityForResult(intentFactory.createIntent(packageName, activityName, intentData), 100)
                } catch (e: ActivityNotFoundException) {
                }
            } else {
                controller.showError(parser.resultCode, request.transactionId)
            }
        } else {
            controller.showError(parser.resultCode, request.transactionId)
        }
    }

    /**
     * Handles popup menu clicks for the listener held in `data`: true whenever a listener exists,
     * even if no item matched, and false when `data` is null.
     */
    override fun onMenuItemSelected(menu: MenuBuilder, item: MenuItem): Boolean {
        // The popup's click listener (PopupMenu keeps its own private), held here as data
        val listener = data as MultiCallback?
        if (listener != null) {
            when (listener.type) {
                // Type 7 menus belong to the photo viewer and are matched by title text against
                // string resources, not by item id.
                7 -> {
                    val title = item.title
                    val helper = listener.target as PhotoViewFragment
                    val equals = title == helper.getString(R.string.download)
                    val fragment = helper
                    if (equals) {
                        val sdkInt = Build.VERSION.SDK_INT
                        // API 33 and later download at once; earlier versions first need
                        // read-storage permission, otherwise the fragment shows permission dialog
                        // 1 on API 26 and later, or 2 below that.
                        if (sdkInt >= Build.VERSION_CODES.TIRAMISU) {
                            fragment.downloadMedia()
                        } else if (ContextCompat.checkSelfPermission(fragment.requireContext(), "android.permission.READ_EXTERNAL_STORAGE") != PackageManager.PERMISSION_GRANTED) {
                            if (sdkInt >= Build.VERSION_CODES.O) {
                                fragment.showPermissionDialog(1)
                            } else {
                                fragment.showPermissionDialog(2)
                            }
                        } else {
                            fragment.downloadMedia()
                        }
                    } else if (item.title == fragment.getString(R.string.more_info)) {
                        // The more-info screen receives the account, student, app photo and photo
                        // ids as int extras.
                        val intent = Intent(fragment.activity, DC2MoreInfoActivity::class.java)
                        val bundle = Bundle()
                        bundle.putInt("AppAccountID", fragment.appAccountId)
                        bundle.putInt("AppStudentID", fragment.appStudentId)
                        bundle.putInt("AppPhotoID", fragment.appPhotoId)
                        bundle.putInt("PhotoID", fragment.photoId)
                        intent.putExtras(bundle)
                        fragment.startActivity(intent)
                    }
                }
                else -> {
                    val itemId = item.itemId
                    val helper = listener.target as HomeworkPagerFragment
                    // Due date, start date and subject map to sort modes 0, 1 and 2; each sets
                    // `currentTab` and reloads the visible page with that mode.
                    if (itemId == R.id.hw_sort_due_date) {
                        helper.currentTab = 0
                        val pagerAdapter = helper.pagerAdapter
                        val viewPager = helper.viewPager
                        // For a pager adapter, `instantiateItem` returns the fragment already
                        // attached at that position, so the reload targets the page on screen.
                        val fragment = pagerAdapter.instantiateItem(viewPager, viewPager.currentItem) as HomeworkFragment
                        LoadHomeworkTask(fragment, 0).execute()
                    } else if (item.itemId == R.id.hw_sort_start_date) {
                        helper.currentTab = 1
                        val pagerAdapter = helper.pagerAdapter
                        val viewPager = helper.viewPager
                        val fragment = pagerAdapter.instantiateItem(viewPager, viewPager.currentItem) as HomeworkFragment
                        LoadHomeworkTask(fragment, 1).execute()
                    } else if (item.itemId == R.id.hw_sort_subject) {
                        helper.currentTab = 2
                        val pagerAdapter = helper.pagerAdapter
                        val viewPager = helper.viewPager
                        val fragment = pagerAdapter.instantiateItem(viewPager, viewPager.currentItem) as HomeworkFragment
                        LoadHomeworkTask(fragment, 2).execute()
                    }
                }
            }
            return true
        }
        return false
    }

    /**
     * Copies the task's result or exception into the TaskCompletionSource in `data` and returns
     * null, which the continuation API passes on as its own result.
     */
    override fun then(task: Task<Any?>): Any? {
        val successful = task.isSuccessful
        val source = data as TaskCompletionSource<Any?>
        if (successful) {
            source.setResult(task.result)
        } else {
            source.setException(task.exception!!)
        }
        return null
    }

    /**
     * Reports any network failure as "API999" with the request's transaction id, matching the code
     * for unreadable replies.
     */
    override fun onFailure(call: Call, e1: IOException) {
        val holder = ((data as m0.a_2).b as app.ui.K_2).b as PaymentCallbackHolder
        val transactionId = (holder.request as PaymentRequest).transactionId
        (holder.controller as PaymentController).showError("API999", transactionId)
    }

    // Filters the message groups by the search text
    override fun onQueryTextChange(s1: String): Boolean {
        // Empty text restores the full list; otherwise the fragment's filtered list holds a
        // "groupTitleUse" marker followed by matching groups, or nothing when none match.
        val empty = s1.isEmpty()
        val fragment = data as ForwardGroupFragment2
        if (!empty) {
            val list = ArrayList<Any>()
            val dao = fragment.messageDb
            val schoolCode = fragment.school.schoolCode
            val appUserInfoId = fragment.appUserInfoId
            val language = AppUtils.getAppLanguage()
            dao.openDatabase()
            val groups = ArrayList<Any>()
            // An app language containing "en" selects the English name columns for both matching
            // and sorting; any other language uses the Chinese ones.
            val nameColumn = if (language.contains("en")) "t1.GroupEnglishName" else "t1.GroupChineseName"
            // Type 0 groups match on the group name; type 1 groups match on a member's name other
            // than the current user's.
            val nameCondition = if (language.contains("en")) {
                " AND ((t3.EnglishName LIKE ? AND t1.GroupType = 1 AND t2.AppUserInfoID != '" + appUserInfoId +
                        "') OR (t1.GroupEnglishName LIKE ? AND t1.GroupType = 0))"
            } else {
                " AND ((t3.ChineseName LIKE ? AND t1.GroupType = 1 AND t2.AppUserInfoID != '" + appUserInfoId +
                        "') OR (t1.GroupChineseName LIKE ? AND t1.GroupType = 0))"
            }
            // GROUP BY returns one row per group even when several members match; results are
            // ordered newest latest-message first, then by name.
            val sql = "SELECT * FROM message_group as t1 INNER JOIN group_member as t2 On t1.AppMessageGroupID = t2.AppMessageGroupID INNER JOIN group_message_user_info as t3 On t2.AppUserInfoID = t3.AppUserInfoID WHERE t1.AppUserInfoID = '" +
                    appUserInfoId + "' AND t1.IsArchive = '0'" + nameCondition +
                    " GROUP BY t1.AppMessageGroupID ORDER BY strftime('%s', t1.LatestMessageDate) DESC, " + nameColumn + " ASC"
            // The text is wrapped in % for a contains match, so "ab" searches "%ab%"; SQLite LIKE
            // ignores ASCII case, and any % or _ typed by the user acts as a wildcard.
            val args = arrayOf("%" + s1 + "%", "%" + s1 + "%")
            val cursor = dao.database.rawQuery(sql, args)
            if (cursor.moveToFirst()) {
                do {
                    val appMessageGroupId = cursor.getInt(cursor.getColumnIndex("AppMessageGroupID"))
                    val chineseName = cursor.getString(cursor.getColumnIndex("GroupChineseName"))
                    val englishName = cursor.getString(cursor.getColumnIndex("GroupEnglishName"))
                    val groupId = cursor.getInt(cursor.getColumnIndex("GroupID"))
                    val latestMessageDate = GroupMessageDao.parseDate(cursor.getString(cursor.getColumnIndex("LatestMessageDate")))
                    val communicationMode = cursor.getInt(cursor.getColumnIndex("CommunicationMode"))
                    val groupType = cursor.getInt(cursor.getColumnIndex("GroupType"))
                    val groupApiVersion = cursor.getInt(cursor.getColumnIndex("GroupApiVersion"))
                    val groupUserType = cursor.getInt(cursor.getColumnIndex("GroupUserType"))
                    val isAllowMemberReply = cursor.getInt(cursor.getColumnIndex("IsAllowMemberReply"))
                    val isArchive = cursor.getInt(cursor.getColumnIndex("IsArchive"))
                    val allowReplyTime = cursor.getInt(cursor.getColumnIndex("AllowReplyTime"))
                    groups.add(
                        MessageGroup(
                            appMessageGroupId, chineseName, englishName, groupId, latestMessageDate, appUserInfoId,
                            schoolCode, communicationMode, groupType, groupApiVersion, groupUserType,
                            isAllowMemberReply, isArchive, allowReplyTime
                        )
                    )
                } while (cursor.moveToNext())
            }
            cursor.close()
            // Called after the cursor is closed, pairing the `openDatabase` call made on the DAO
            // above.
            GroupMessageDao.release()
            // Leave out the current group
            for (index in groups.size - 1 downTo 0) {
                // Walks from the end and removes only the first match with the fragment's own
                // group id, so the current group is never offered.
                if ((groups[index] as MessageGroup).groupId == fragment.groupMessageId) {
                    groups.removeAt(index)
                    break
                }
            }
            // The header marker is added only with at least one group, so an empty search result
            // leaves the list empty.
            if (!groups.isEmpty()) {
                list.add("groupTitleUse")
                list.addAll(groups)
            }
            fragment.filteredItems.clear()
            fragment.filteredItems.addAll(list)
            fragment.adapter.notifyDataSetChanged()
            return true
        }
        fragment.filteredItems.clear()
        fragment.filteredItems.addAll(fragment.items)
        fragment.adapter.notifyDataSetChanged()
        return true
    }

    /**
     * Refuses to open the root menu as a submenu; for a real submenu the decision goes to the
     * presenter's callback, and false when none is set.
     */
    override fun onOpenSubMenu(menu: MenuBuilder): Boolean {
        val presenter = data as androidx.appcompat.view.menu.BaseMenuPresenter
        // The presenter's menu is the root one (a root menu is its own root)
        val rootMenu = menu.rootMenu
        if (menu === rootMenu) {
            return false
        }
        // (the presenter's open sub-menu id is private to it and is not kept here)
        val callback = presenter.callback
        return callback?.onOpenSubMenu(menu) ?: false
    }

    /**
     * Mirrors the Retrofit `onResponse`: type 26 fails the CompletableFuture, any other type
     * resumes the continuation with the failure.
     */
    override fun onFailure(call: retrofit2.Call<Any?>, e1: Throwable) {
        when (type) {
            26 -> (data as CompletableFuture<Any?>).completeExceptionally(e1)
            else -> (data as CancellableContinuation<Any?>).resumeWith(Result.failure(e1))
        }
    }

    /**
     * Returning false lets SearchView carry out its default submit action; filtering happens only
     * as the text changes.
     */
    override fun onQueryTextSubmit(s1: String): Boolean = false

    /**
     * Returns the preset `data` whatever the container holds, so every request for this component
     * gets the same object.
     */
    override fun create(container: ComponentContainer): Any? {
        return data
    }

    // Logs an app exception event ("_ae") of origin "clx"; the connector checks origin, name and keys itself
    fun o(bundle: Bundle) {
        val connector = data as AnalyticsConnector
        // Adds `_r` = 1 to the caller's own bundle, so the bundle passed in is changed as well as
        // logged.
        bundle.putLong("_r", 1L)
        connector.logEvent("clx", "_ae", bundle)
    }

    override fun encode(contents: String, format: BarcodeFormat, width: Int, height: Int): BitMatrix =
        encode(contents, format, width, height, null)

    /**
     * Requires an instance whose `data` is the EAN13Writer, that is, built by the `(type)`
     * constructor with a type other than 28.
     */
    override fun encode(contents: String, format: BarcodeFormat, width: Int, height: Int, hints: Map<EncodeHintType, *>?): BitMatrix {
        // Any other format is rejected before anything is encoded.
        if (format != BarcodeFormat.UPC_A) {
            throw IllegalArgumentException(
                "Can only encode UPC-A, but got " + format
            )
        }
        // UPC-A is encoded as EAN-13 with a leading zero
        val padded = "0" + contents
        // A 12-digit UPC-A such as "036000291452" becomes the 13-digit "0036000291452"; an
        // 11-digit input becomes 12 digits, and the EAN-13 writer adds the check digit.
        return (data as EAN13Writer).encode(padded, BarcodeFormat.EAN_13, width, height, hints)
    }

    /**
     * Mode changes need no handling for these menus.
     */
    override fun onMenuModeChange(menu: MenuBuilder) {}

    override fun onResponse(o1: JSONObject) {
        when (type) {
            // Type 2 reads `MethodResult` as the mute-until time "yyyy-MM-dd HH:mm:ss" and
            // compares it with now: a future time shows the muted icon, broadcasts "1" and stores
            // the time; a past or equal time shows the unmuted icon, broadcasts "0" and removes
            // the stored time.
            2 -> {
                val response = o1
                val fragment = data as GroupMessageListFragment
                try {
                    val editor = fragment.requireActivity().getSharedPreferences("MyPrefsFile", Context.MODE_PRIVATE).edit()
                    val now = Date()
                    val mutedUntilString = response.getString("MethodResult")
                    val mutedUntil = SimpleDateFormat("yyyy-MM-dd HH:mm:ss").parse(mutedUntilString)
                    val menu = fragment.menu
                    if (menu != null) {
                        val item = menu.findItem(R.id.group_mute)
                        val intent = Intent("ReloadBadge")
                        if (now.compareTo(mutedUntil) > 0) {
                            item.setIcon(fragment.requireActivity().getDrawable(R.drawable.header_mute_off))
                            intent.putExtra("GroupMessageMuted", "0")
                            editor.remove("groupMessageMutedTime")
                        } else if (now.compareTo(mutedUntil) < 0) {
                            item.setIcon(fragment.requireActivity().getDrawable(R.drawable.header_mute_on))
                            intent.putExtra("GroupMessageMuted", "1")
                            editor.putString("groupMessageMutedTime", mutedUntilString)
                        } else if (now.compareTo(mutedUntil) == 0) {
                            item.setIcon(fragment.requireActivity().getDrawable(R.drawable.header_mute_off))
                            intent.putExtra("GroupMessageMuted", "0")
                            editor.remove("groupMessageMutedTime")
                        }
                        // The badge broadcast is sent only when the menu exists, but the
                        // preference edit below is committed either way.
                        LocalBroadcastManager.getInstance(fragment.requireActivity()).sendBroadcast(intent)
                    }
                    // `commit` writes synchronously on this thread; a missing or unparsable time
                    // throws before this, so the preferences stay as they were.
                    editor.commit()
                } catch (e: JSONException) {
                    e.printStackTrace()
                } catch (e: ParseException) {
                    e.printStackTrace()
                } catch (e: Exception) {
                    e.printStackTrace()
                }
            }
            // Type 4 dismisses the dialog in every case; only `MethodResult` = 1 first makes the
            // list fragment fetch the mute time again.
            4 -> {
                val response = o1
                val fragment = data as MuteAlertDialogFragment
                try {
                    if (response.getInt("MethodResult") == 1) {
                        fragment.listFragment.fetchMuteTime()
                        fragment.dismiss()
                    } else {
                        fragment.dismiss()
                    }
                } catch (e: JSONException) {
                    fragment.dismiss()
                    e.printStackTrace()
                }
            }
            else -> {
                // Any other type passes `data` and the response to a SyncTask created with 20 and
                // runs it.
                val response = o1
                val handler = data
                app.background.SyncTask(20, handler, response).execute()
            }
        }
    }

    /**
     * Volley request failure for the temperature form: it clears `requestSent`, ends the list's
     * refresh indicator and shows the request-error toast; `requireContext` throws if the fragment
     * is no longer attached.
     */
    override fun onErrorResponse(e1: VolleyError) {
        val handler = data as ApplyTemperatureRecordFragment
        handler.requestSent = false
        handler.listView.onRefreshComplete()
        val context = handler.requireContext()
        Toast.makeText(context, context.getString(R.string.internet_request_error), Toast.LENGTH_LONG).show()
    }
}
