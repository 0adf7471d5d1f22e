/*
 * Provides an ExoMediaDrm that never opens a session: session, key and provisioning calls either
 * do nothing or throw, while codec queries pass straight through to the platform MediaCodecList.
 * The same object also parses a settings JSON into D6.Settings, retries SoLoader unpacking
 * directories, publishes an SNTP clock offset under Q0.SntpClient's two locks, and formats weekday
 * names. The companion object's static helpers map the current connection and small integer codes
 * onto Fetch2 enums.
 */
package app.drm.dummy

import android.animation.ValueAnimator
import android.content.Context
import android.media.MediaCodecInfo
import android.media.MediaCodecList
import android.media.MediaDrmException
import android.net.ConnectivityManager
import android.net.NetworkInfo
import android.os.Build
import android.os.SystemClock
import android.telephony.TelephonyManager
import android.view.View
import androidx.media3.common.DrmInitData
import androidx.media3.decoder.CryptoConfig
import androidx.media3.exoplayer.drm.ExoMediaDrm
import androidx.media3.session.MediaSessionService
import android.os.PersistableBundle
import com.android.volley.Response
import com.facebook.soloader.FileLocker
import com.facebook.soloader.SoSource
import com.facebook.soloader.recovery.RecoveryStrategy
import com.tonyodev.fetch2.EnqueueAction
import com.tonyodev.fetch2.NetworkType
import kotlin.time.Clock
import kotlin.time.ExperimentalTime
import kotlin.time.toKotlinInstant
import org.threeten.bp.DayOfWeek
import org.threeten.bp.format.DateTimeFormatterBuilder
import org.threeten.bp.format.TextStyle
import org.threeten.bp.temporal.ChronoField
import com.android.volley.VolleyError
import com.ralravik.eclass.includes.MyApplication
import com.ralravik.eclass.login.LoginActivity
import com.facebook.soloader.SoLoaderULError
import java.io.File
import java.io.Serializable
import java.time.Instant
import java.util.ArrayList
import java.util.Locale
import java.util.Objects
import java.util.TreeMap
import java.util.TreeSet
import java.util.concurrent.TimeUnit
import org.json.JSONException
import org.json.JSONObject

/**
 * Shared implementation of several callback interfaces; [type] selects the behaviour
 * where the members differ.
 */
@OptIn(ExperimentalTime::class)
class DummyExoMediaDrm(@JvmField val type: Int) : C6.SettingsJsonTransform, Response.ErrorListener, F4.b_2, ExoMediaDrm, G4.a_2, H1.LibraryLoader, I0.MediaCodecListCompat,
  RecoveryStrategy, P0.j_2, Clock, S6.SntpLoadable, T0.f_2, U7.WeekDayFormatter {

  companion object {
    /**
     * A static slot that Java sees as a plain field; it starts as null.
     */
    @JvmField
    var instance: DummyExoMediaDrm? = null

    /**
     * Returns 1 for a Wi-Fi connection. For a mobile connection it returns the first int from
     * A.EnumValues.values(16) whose mapped TelephonyManager subtype equals the connection's
     * subtype, so an LTE link gives 10. Any other case gives 16.
     */
    @JvmStatic
    fun currentNetworkType(
      context: Context?
    ): Int {
      try {
        e2.RetryRunner.lock
        val applicationContext = context?.applicationContext
        val unit = TimeUnit.SECONDS
        // A non-null result of any other type fails the NetworkInfo? cast, and the outer catch
        // turns that exception into a return of 16.
        val networkInfo =
          e2.RetryRunner.run(
            2, 10L, unit, X7.o_2(15), e2.c_2(applicationContext, 1), false, 10L, unit, null, false
          ) as NetworkInfo?
        if (networkInfo != null && networkInfo.type == ConnectivityManager.TYPE_MOBILE) {
          val networkSubtype = networkInfo.subtype
          for (intNetworkType in A.EnumValues.values(16)) {
            // Code 16 maps to -1, which equals none of the listed subtypes. An int outside 1..16
            // throws NullPointerException, which also ends in a return of 16.
            val networkSubtypeAlias = when (intNetworkType) {
              1 -> TelephonyManager.NETWORK_TYPE_UNKNOWN
              2 -> TelephonyManager.NETWORK_TYPE_GPRS
              3 -> TelephonyManager.NETWORK_TYPE_EDGE
              4 -> TelephonyManager.NETWORK_TYPE_CDMA
              5 -> TelephonyManager.NETWORK_TYPE_EVDO_0
              6 -> TelephonyManager.NETWORK_TYPE_EVDO_A
              7 -> TelephonyManager.NETWORK_TYPE_EVDO_B
              8 -> TelephonyManager.NETWORK_TYPE_HSDPA
              9 -> TelephonyManager.NETWORK_TYPE_UMTS
              10 -> TelephonyManager.NETWORK_TYPE_LTE
              11 -> TelephonyManager.NETWORK_TYPE_IDEN
              12 -> TelephonyManager.NETWORK_TYPE_HSUPA
              13 -> TelephonyManager.NETWORK_TYPE_HSPA
              14 -> TelephonyManager.NETWORK_TYPE_HSPAP
              15 -> TelephonyManager.NETWORK_TYPE_NR
              16 -> -1
              else -> throw NullPointerException()
            }
            if (networkSubtypeAlias == networkSubtype) {
              return intNetworkType
            }
          }
        } else if (networkInfo != null && networkInfo.type == ConnectivityManager.TYPE_WIFI) {
          return 1
        }
      } catch (e: Exception) {
      }
      // This is reached when there is no connection, when the connection is neither mobile nor
      // Wi-Fi, when no mobile subtype matches, or after any exception.
      return 16
    }

    /**
     * Maps 1, 2 and 3 to their EnqueueAction. Any other value, including 0 and negatives, gives
     * REPLACE_EXISTING.
     */
    @JvmStatic
    fun toExistingWorkPolicy(
      intConstraint: Int
    ): EnqueueAction {
      return when (intConstraint) {
        1 -> EnqueueAction.INCREMENT_FILE_NAME
        2 -> EnqueueAction.DO_NOT_ENQUEUE_IF_EXISTING
        3 -> EnqueueAction.UPDATE_ACCORDINGLY
        else -> EnqueueAction.REPLACE_EXISTING
      }
    }

    /**
     * Maps -1, 0, 1 and 2 to GLOBAL_OFF, ALL, WIFI_ONLY and UNMETERED. Any unknown code falls back
     * to ALL, the same as 0.
     */
    @JvmStatic
    fun toNetworkTypeConstraint(
      aliasConstraint: Int
    ): NetworkType {
      return when (aliasConstraint) {
        -1 -> NetworkType.GLOBAL_OFF
        0 -> NetworkType.ALL
        1 -> NetworkType.WIFI_ONLY
        2 -> NetworkType.UNMETERED
        else -> NetworkType.ALL
      }
    }
  }

  /**
   * Each constructor fixes type, which selects behaviour in A() and onErrorResponse().
   */
  constructor(mediaSessionService: MediaSessionService?) : this(2) {
  }

  constructor(values: IntArray?, animator: ValueAnimator?) : this(15) {}

  /**
   * From API 30 (R) on, calls W.w_2 and stores the view in the result's c field. On older versions
   * it passes the view to A7.f_2 instead.
   */
  constructor(tv: View?) : this(25) {
    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.R) {
      W.w_2(tv, 23).c = tv
    } else {
      A7.f_2(tv, 23)
    }
  }

  /**
   * Types 19 and 20 give a new empty TreeSet and ArrayList. Any other type gives an empty TreeMap,
   * and that includes 2, 15 and 25, the types the secondary constructors set.
   */
  override fun A(): Any {
    return when (type) {
      19 -> TreeSet<Any>()
      20 -> ArrayList<Any>()
      else -> TreeMap<Any, Any>()
    }
  }

  override fun secureDecodersExplicit(): Boolean {
    return false
  }

  /**
   * Throws like the other session-bound calls, because openSession never yields a session id to
   * pass here.
   */
  override fun requiresSecureDecoder(
    sessionId: ByteArray,
    mimeType: String
  ): Boolean {
    throw IllegalStateException()
  }

  /**
   * Both acquire and release are no-ops, so they can be called in any order and any number of
   * times.
   */
  override fun acquire() {}

  override fun getCodecInfoAt(index: Int): MediaCodecInfo {
    return MediaCodecList.getCodecInfoAt(index)
  }

  override fun c(
    type: Int,
    value: Serializable?
  ) {
    // Do nothing.
  }

  override fun queryKeyStatus(
    sessionId: ByteArray
  ): Map<String, String> {
    throw IllegalStateException()
  }

  override fun f(
    timestamp: Long
  ): Long {
    return timestamp
  }

  override fun getProvisionRequest(): ExoMediaDrm.ProvisionRequest {
    throw IllegalStateException()
  }

  /**
   * The keys app, session and features are required, and so are app's status, url, reports_url and
   * ndk_reports_url. A getter throws JSONException when one of them is missing, while the other
   * keys fall back to the defaults shown.
   */
  @Throws(JSONException::class)
  override fun buildFromJson(
    payload: r6.CurrentTimeProvider?,
    json: JSONObject
  ): D6.Settings {
    @Suppress("unused") val settingsVersion: Int = json.optInt("settings_version", 0)
    val cacheDuration: Int = json.optInt("cache_duration", 3600)
    val appJson: JSONObject = json.getJSONObject("app")
    val status: String = appJson.getString("status")
    val url: String = appJson.getString("url")
    val reportsUrl: String = appJson.getString("reports_url")
    val ndkReportsUrl: String = appJson.getString("ndk_reports_url")
    val updateRequired: Boolean = appJson.optBoolean("update_required", false)
    val appSettings =
      D6.AppSettingsData(
        status, url, reportsUrl, ndkReportsUrl, null, updateRequired, 0, 0
      )
    val sessionJson: JSONObject = json.getJSONObject("session")
    val maxEvents: Int = sessionJson.optInt("max_custom_exception_events", 8)
    val sessionSettings =
      D6.SessionData(
        maxEvents, 0
      )
    val featuresJson: JSONObject = json.getJSONObject("features")
    val collectReports: Boolean = featuresJson.optBoolean("collect_reports", true)
    val panel =
      D6.FeatureFlagData(
        0, collectReports
      )
    // An explicit expires_at is used as given. Otherwise expiry is now plus cache_duration
    // seconds, so the default 3600 gives now + 3,600,000 ms.
    val expiresAtMillis: Long =
      if (json.has("expires_at")) {
        json.optLong("expires_at")
      } else {
        System.currentTimeMillis() + 1000L * cacheDuration.toLong()
      }
    return D6.Settings(
      expiresAtMillis, appSettings, sessionSettings, panel
    )
  }

  /**
   * For each UnpackingDirectorySoSource in backends, makes sure its directory exists and briefly
   * takes the dso_lock file lock there. Other backend types are skipped, and the method returns
   * true however the loop went.
   */
  override fun recover(
    error: UnsatisfiedLinkError?,
    backends: Array<SoSource?>
  ): Boolean {
    var errorSoName: String? = null
    if (error is SoLoaderULError) {
      errorSoName = error.getSoName()
    }
    Objects.toString(error)
    if (errorSoName != null) {
      ", retrying for specific library " + errorSoName
    }
    for (backend in backends) {
      if (backend is com.facebook.soloader.UnpackingDirectorySoSource) {
        val source: com.facebook.soloader.UnpackingDirectorySoSource = backend
        backend.makeDirectory()
        val soDirectory: File? = source.directory
        val lockFile: File =
          File(soDirectory, "dso_lock")
        try {
          // The lock is closed at once, so none is held after the loop. A failure to lock is
          // swallowed and the next backend is tried.
          FileLocker.lock(lockFile).close()
        } catch (e: Exception) {
          Objects.toString(soDirectory)
        }
      }
    }
    return true
  }

  /**
   * Returns true only when System.loadLibrary returns. A missing library throws
   * UnsatisfiedLinkError rather than giving false.
   */
  override fun loadLibrary(
    libraryName: String?
  ): Boolean {
    System.loadLibrary(libraryName)
    return true
  }

  /**
   * Only feature secure-playback together with mimeType video/avc is supported. capabilities is
   * ignored, and a null feature or mimeType gives false.
   */
  override fun isFeatureSupported(
    feature: String?,
    mimeType: String?,
    capabilities: MediaCodecInfo.CodecCapabilities?
  ): Boolean {
    return "secure-playback" == feature && "video/avc" == mimeType
  }

  override fun createCryptoConfig(sessionId: ByteArray): CryptoConfig {
    throw IllegalStateException()
  }

  @Throws(MediaDrmException::class)
  override fun openSession(): ByteArray {
    throw MediaDrmException("Attempting to open a session using a dummy ExoMediaDrm.")
  }

  /**
   * The whole body holds loaderLock, so concurrent callers run it one at a time. A second caller
   * finds isInitialized true and returns without querying the offset again.
   */
  override fun load() {
    synchronized(Q0.SntpClient.loaderLock) {
      val lock = Q0.SntpClient.valueLock
      synchronized(lock) {
        if (Q0.SntpClient.isInitialized) {
          return
        }
      }
      // Computed outside valueLock, so valueLock is not held during Q0.SntpClient.loadNtpTimeOffsetMs().
      val clockOffset: Long = Q0.SntpClient.loadNtpTimeOffsetMs()
      synchronized(lock) {
        SystemClock.elapsedRealtime()
        // elapsedRealtimeOffsetMs is written before isInitialized under the same lock, so code
        // that sees isInitialized true under valueLock also sees elapsedRealtimeOffsetMs set.
        Q0.SntpClient.elapsedRealtimeOffsetMs = clockOffset
        Q0.SntpClient.isInitialized = true
      }
    }
  }

  override fun now(): kotlin.time.Instant {
    val instant: Instant = Instant.now()
    return instant.toKotlinInstant()
  }

  override fun restoreKeys(
    sessionId: ByteArray,
    keySetId: ByteArray
  ) {
    throw IllegalStateException()
  }

  override fun closeSession(sessionId: ByteArray) {
    // Do nothing.
  }

  /**
   * Listener registrations are dropped, so no event, key status or expiration callback is ever
   * delivered.
   */
  override fun setOnEventListener(listener: ExoMediaDrm.OnEventListener?) {
  }

  override fun setOnKeyStatusChangeListener(listener: ExoMediaDrm.OnKeyStatusChangeListener?) {}

  override fun setOnExpirationUpdateListener(listener: ExoMediaDrm.OnExpirationUpdateListener?) {}

  /**
   * Metrics come back as null, and property reads return an empty string or an empty array.
   * Property writes are discarded.
   */
  override fun getMetrics(): PersistableBundle? = null

  override fun getPropertyString(propertyName: String): String = ""

  override fun getPropertyByteArray(propertyName: String): ByteArray = ByteArray(0)

  override fun setPropertyString(propertyName: String, value: String) {}

  override fun setPropertyByteArray(propertyName: String, value: ByteArray) {}

  override fun provideKeyResponse(
    scope: ByteArray,
    response: ByteArray
  ): ByteArray? {
    throw IllegalStateException()
  }

  override fun release() {
    // Do nothing.
  }

  override fun isFeatureRequired(
    feature: String?,
    capabilities: MediaCodecInfo.CodecCapabilities?
  ): Boolean {
    return false
  }

  /**
   * Builds a short day-of-week formatter for the default locale, which is read on each call, so
   * MONDAY in an English locale gives Mon.
   */
  override fun format(weekDay: DayOfWeek): CharSequence {
    val locale = Locale.getDefault()
    val builder = DateTimeFormatterBuilder()
    builder.appendText(ChronoField.DAY_OF_WEEK, TextStyle.SHORT)
    return builder.toFormatter(locale).format(weekDay)
  }

  override fun getCodecCount(): Int {
    return MediaCodecList.getCodecCount()
  }

  override fun provideProvisionResponse(response: ByteArray) {
    throw IllegalStateException()
  }

  override fun getKeyRequest(
    scope: ByteArray,
    schemeData: List<DrmInitData.SchemeData>?,
    keyType: Int,
    parameters: HashMap<String, String>?
  ): ExoMediaDrm.KeyRequest {
    throw IllegalStateException()
  }

  /**
   * Type 3 also re-enables LoginActivity.forgotPasswordText. Type 5 and every other type take the
   * same remaining steps and leave the UI alone.
   */
  override fun onErrorResponse(error: VolleyError) {
    when (type) {
      3 -> {
        error.toString()
        MyApplication.logTag
        LoginActivity.forgotPasswordText.setEnabled(true)
      }
      5 -> {
        error.toString()
        MyApplication.logTag
      }
      else -> {
        error.toString()
        MyApplication.logTag
      }
    }
  }

  override fun getCryptoType(): Int {
    return 1
  }

  override fun z() {}

}
