/*
 * Keeps loosely typed state that different methods read as different kinds of value: listener sets
 * and maps guarded by lock, "^"-joined event and error records in logBuffer and errorBuffer,
 * device properties, and settings components for cached JSON settings. The three-argument
 * constructor fills the fields with collections, a background Handler and a CoordinatorListener.
 * The no-argument constructor leaves every field null so that callers assign them directly.
 * logEvent and logError append records that parseOrderString later joins with parsed payment order
 * fields into one "[(...),(...)]" summary. loadSettings tries loadCachedSettings first and
 * completes the shared settings task before it waits on the data-collection tasks.
 */
package app.service

import android.content.Context
import android.content.pm.PackageInfo
import android.os.Handler
import android.os.HandlerThread
import android.text.TextUtils

import Z4.GroupInfoProvider
import app.callback.DownloadProvider
import app.download.CoordinatorListener

import java.io.FileInputStream
import java.io.Serializable
import java.lang.ref.WeakReference
import java.text.SimpleDateFormat
import java.util.Date
import java.util.Locale
import java.util.Scanner
import java.util.concurrent.Executor
import java.util.concurrent.atomic.AtomicReference

import org.json.JSONObject

import com.google.android.gms.tasks.Task
import com.google.android.gms.tasks.TaskCompletionSource
import com.google.android.gms.tasks.TaskExecutors
import com.google.android.gms.tasks.Tasks
import app.drm.dummy.DummyExoMediaDrm

import app.model2.Device

class FetchSettingsManager {
  /**
   * Every field is typed Any? or Serializable?, and each method casts it to what that method
   * needs. A field must therefore hold the kind of value expected by whichever method reads it
   * next.
   */
  @JvmField
  var groupInfoProvider: Any? = null
  @JvmField
  var uiHandler: Any? = null
  @JvmField
  var lock: Any? = null
  @JvmField
  var fetchListeners: Any? = null
  @JvmField
  var downloadInfoCache: Any? = null
  @JvmField
  var pendingNotifications: Any? = null
  @JvmField
  var logBuffer: Any? = null
  @JvmField
  var errorBuffer: Serializable? = null
  @JvmField
  var flushTask: Any? = null

  /**
   * Sets up the listener registry, which maps an Int id to a set of weak listener references,
   * along with two maps and a list, all of which clearLogs empties under lock.
   */
  constructor(
    groupInfoProvider: GroupInfoProvider,
    downloadProvider: DownloadProvider, uiHandler: Handler
  ) {
    this.groupInfoProvider = groupInfoProvider
    this.uiHandler = uiHandler
    lock = Any()
    fetchListeners = LinkedHashMap<Int, MutableSet<WeakReference<CoordinatorListener>>>()
    downloadInfoCache = LinkedHashMap<Any?, Any?>()
    pendingNotifications = ArrayList<Any?>()
    val thread = HandlerThread(
      "FetchNotificationsIO")
    // The thread has to be started before its looper is read, because HandlerThread gives no
    // looper for a thread that has not started.
    thread.start()
    logBuffer = Handler(thread.looper)
    errorBuffer = LinkedHashMap<Any?, Any?>()
    flushTask = CoordinatorListener(this, 0)
  }

  /**
   * Leaves all nine fields null, so lock-based methods such as clearLogs and removeFetchListener
   * need lock assigned first.
   */
  constructor()

  // Entries are joined with "^"; unused columns are written as "-".
  @Synchronized
  fun logEvent(eventName: String?, data: String?) {
    // Both branches write the same layout: "-", the escaped event name, the escaped data, ten "-"
    // columns and the time. Escaping the timestamp in the second branch changes nothing, because
    // "HH:mm:ss:SSS" contains none of the escaped characters.
    if (B2.SdkSettings.get().enabled) {
      T2.g_2.c("mspl", "event  " + eventName + " " + data)
      val builder = StringBuilder()
      // "^" separates records, so it is added only when the buffer already has content. For
      // example, a first call ("open","x") at 10:00:00:000 stores
      // "-,open,x,-,-,-,-,-,-,-,-,-,-,10:00:00:000", and a second call appends "^" and then its
      // own record.
      if (!TextUtils.isEmpty(logBuffer as String?)) {
        builder.append("^")
      }
      // TextUtils.isEmpty("") is always true, so the first column is always "-".
      builder.append(if (TextUtils.isEmpty("")) "-" else escapeLogField(""))
        .append(",")
        .append(escapeLogField(eventName))
        .append(",")
        .append(escapeLogField(data))
        .append(",-,-,-,-,-,-,-,-,-,-,")
        .append(currentTimestamp())
      logBuffer = ((logBuffer as String?) ?: "") + builder
    } else {
      T2.g_2.c("mspl", "event  " + eventName + " " + data)
      val str: String =
        if (!TextUtils.isEmpty(logBuffer as String?)) "^" else ""
      val builder = StringBuilder()
      builder.append(str)
      builder.append(
        (if (TextUtils.isEmpty("")) "-" else escapeLogField("")) + "," + escapeLogField(
          eventName) + "," + escapeLogField(data) + ",-,-,-,-,-,-,-,-,-,-," + escapeLogField(
          currentTimestamp()))
      logBuffer = ((logBuffer as String?) ?: "") + builder.toString()
    }
  }

  /**
   * Each field is read as the property type shown in its check. The name of every null property is
   * collected, and a Device is built only when none is missing.
   */
  fun buildDeviceInfo(): Device {
    var str = ""
    if ((groupInfoProvider as Int?) == null) {
      str = " arch"
    }
    if ((uiHandler as String?) == null) {
      str += " model"
    }
    if ((lock as Int?) == null) {
      str += " cores"
    }
    if ((fetchListeners as Long?) == null) {
      str += " ram"
    }
    if ((downloadInfoCache as Long?) == null) {
      str += " diskSpace"
    }
    if ((pendingNotifications as Boolean?) == null) {
      str += " simulator"
    }
    if ((logBuffer as Int?) == null) {
      str += " state"
    }
    if ((errorBuffer as String?) == null) {
      str += " manufacturer"
    }
    if ((flushTask as String?) == null) {
      str += " modelClass"
    }
    if (str.isEmpty()) {
      return Device(
        groupInfoProvider as Int?, uiHandler as String?, lock as Int?,
        fetchListeners as Long?, downloadInfoCache as Long?,
        pendingNotifications as Boolean?, logBuffer as Int?, errorBuffer as String?, flushTask as String?
      )
    }
    // When lock and flushTask are null, for example, the message is "Missing required properties:
    // cores modelClass".
    throw java.lang.IllegalStateException("Missing required properties:$str")
  }

  fun clearLogs() {
    // The four collections are emptied together under the same lock that removeFetchListener uses,
    // so neither method sees a half-cleared state.
    synchronized(lock!!) {
      (fetchListeners as LinkedHashMap<*, *>).clear()
      (downloadInfoCache as LinkedHashMap<*, *>).clear()
      (pendingNotifications as ArrayList<*>).clear()
      (errorBuffer as LinkedHashMap<*, *>).clear()
    }
  }

  /**
   * Returns null on any failure: a missing or unreadable file, an empty file that makes
   * JSONObject("") throw, a missing "settings_version" key, or a failing cast.
   */
  fun loadCachedSettings(cacheBehavior: Int): D6.Settings? {
    try {
      // Unless A.EnumValues.same(2, cacheBehavior) holds, nothing is read and null is returned.
      if (!A.EnumValues.same(2, cacheBehavior)) {
        val registrar = downloadInfoCache as ServiceRegistrarInitializer
        var stream: FileInputStream? = null
        val cachedSettings: JSONObject? = try {
          val file = registrar.getSettingsFile()
          if (file.exists()) {
            stream = FileInputStream(file)
            // The "\\A" delimiter matches only at the start of input, so next() returns the whole
            // file as one string.
            val scanner = Scanner(stream).useDelimiter("\\A")
            JSONObject(if (scanner.hasNext()) scanner.next() else "")
          } else {
            null
          }
        } catch (e: Exception) {
          null
        } finally {
          // Runs on every path, including a parse failure, so the stream is never left open.
          r6.CommonUtils.closeQuietly(stream)
        }

        if (cachedSettings != null) {
          val settingsParser = lock as A7.SettingsJsonParser
          // A version of exactly 3 selects DummyExoMediaDrm(2) to build the settings, and any
          // other version selects DummyExoMediaDrm(1).
          val p_settings = (if (cachedSettings.getInt("settings_version") != 3) DummyExoMediaDrm(1) else DummyExoMediaDrm(2))
            .buildFromJson(settingsParser.currentTimeProvider as r6.CurrentTimeProvider, cachedSettings)
          cachedSettings.toString()
          fetchListeners as r6.CurrentTimeProvider
          val currentTimeMillis = System.currentTimeMillis()
          // Settings that expired before now are returned only when cacheBehavior passes the check
          // for 3.
          return if (!A.EnumValues.same(3, cacheBehavior) && p_settings.expiresAtMillis < currentTimeMillis) {
            null
          } else p_settings
        }
      }
    } catch (e: Exception) { }
    return null
  }

  /**
   * The returned Task finishes once the data-collection source succeeds and the task from A7.f_2
   * completes. On the cache-hit path it is already finished with null.
   */
  fun loadSettings(cacheBehavior: Int, executor: Executor): Task<Void> {
    // An absent identifier reads as "" and is compared with the request's instanceId, so the cache
    // is trusted only when the identifier stored in preferences matches.
    val sameInstance = (groupInfoProvider as Context).getSharedPreferences("com.google.firebase.crashlytics", Context.MODE_PRIVATE)
      .getString("existing_instance_identifier", "") == (uiHandler as D6.SettingsRequest).instanceId
    val settingsTask = flushTask as AtomicReference<*>
    val settings = errorBuffer as AtomicReference<Any?>
    if (sameInstance) {
      val cachedSettings = loadCachedSettings(cacheBehavior)
      if (cachedSettings != null) {
        settings.set(cachedSettings)
        (settingsTask.get() as TaskCompletionSource<Any?>).trySetResult(cachedSettings.appData)
        return Tasks.forResult(null)
      }
    }
    // Passing 3 accepts expired settings, so callers of settingsTask can get provisional values
    // while fresh settings are fetched.
    val expiredSettings = loadCachedSettings(3)
    if (expiredSettings != null) {
      settings.set(expiredSettings)
      (settingsTask.get() as TaskCompletionSource<Any?>).trySetResult(expiredSettings.appData)
    }
    val dataCollection = logBuffer as E1.DataCollectionArbiter
    val task = dataCollection.dataCollectionExplicitlyApproved.task
    // The enabled task is read under dataCollection.taskLock, the explicit approval without it.
    val otherTask = synchronized(dataCollection.taskLock) {
      dataCollection.dataCollectionEnabledTask.task
    }
    val source = TaskCompletionSource<Any?>()
    val continuation = f7.h_2(source, 22)
    val taskExecutor = TaskExecutors.MAIN_THREAD
    // The same continuation is attached to both tasks on the main thread, and both feed one
    // TaskCompletionSource.
    task.continueWith(taskExecutor, continuation)
    otherTask.continueWith(taskExecutor, continuation)
    return source.task.onSuccessTask(executor, A7.f_2(this, 3))
  }

  /**
   * Removes at most one matching reference because of the break. An unknown id, or a listener that
   * is not registered, leaves the registry unchanged.
   */
  fun removeFetchListener(id: Int, fetchListener: CoordinatorListener) {
    synchronized(lock!!) {
      val listeners = (fetchListeners as LinkedHashMap<*, *>)[id] as MutableSet<*>?
      val iterator = listeners?.iterator()
      if (iterator != null) {
        while (iterator.hasNext()) {
          // Cleared references return null and never equal a non-null listener, so they stay in
          // the set.
          if ((iterator.next() as WeakReference<*>).get() == fetchListener) {
            iterator.remove()
            break
          }
        }
      }
    }
  }

  // Reads partner and trade numbers from an order string of key=value pairs joined by "&".
  fun parseOrderString(p_Data: String?): String {
    var partner: String? = null
    var outTradeNo: String? = null
    var tradeNo: String? = null

    val kvAll: List<String> = (p_Data ?: "").split("&")

    for (s in kvAll) {
      // Dropping trailing empty parts lets "a=b=" count as two parts. "a=b=c" has three parts and
      // is skipped.
      val kv: List<String> = s.split("=").dropLastWhile { it.isEmpty() }
      if (kv.size == 2) {
        if (kv[0].equals("partner", ignoreCase = true)) {
          partner = kv[1].replace("\"", "")
        } else if (kv[0].equals("out_trade_no", ignoreCase = true)) {
          outTradeNo = kv[1].replace("\"", "")
        } else if (kv[0].equals("trade_no", ignoreCase = true)) {
          tradeNo = kv[1].replace("\"", "")
        }else if (kv[0].equals( "biz_content", ignoreCase = true)) {
          try {
            val json = com.bumptech.glide.c_2.r(null,
              kv[1]
              )
            val obj = JSONObject(json)
            if(TextUtils.isEmpty(
                outTradeNo
              )
            ) {
              outTradeNo = obj.getString("out_trade_no")
            }
          } catch (e:Throwable) { }
        } else if (kv[0].equals( "app_id", ignoreCase = true)) {
          try {
            if(TextUtils.isEmpty(
                partner
              )
            ) {
              partner = kv[1]
            }
          } catch (e:Throwable) { }
        }
      }
    }

    // Seven columns: trade number, out trade number, "-", partner and three "-". The values are
    // escaped so they cannot add "," or "(" ")" separators.
    val config= (
            escapeLogField(tradeNo)
                    + "," + escapeLogField(outTradeNo)
                    + "," + "-"
                    + "," + escapeLogField(partner)
                    + "," + "-"
                    + "," + "-"
                    + "," + "-"
            )

    val logString = logBuffer as String?
    val eventLog = if (TextUtils.isEmpty(logString)) "-" else logString
    val errString = errorBuffer as String?
    val errorLog = if (!TextUtils.isEmpty(errString)) errString else "-"

    // The pieces are appended in a fixed order, with each one wrapped in "(" ")" and separated by
    // "),(". Empty event and error logs become "-".
    val json = java.lang.StringBuilder("[(")
    B3.v_2.p(json, groupInfoProvider as String?, "),(", config, "),(")
    json.append(uiHandler as String?)
    json.append("),(")
    json.append(lock as String?)
    json.append("),(")
    json.append(fetchListeners as String?)
    json.append("),(")
    json.append(downloadInfoCache as String?)
    json.append("),(")
    B3.v_2.p(json, pendingNotifications as String?, "),(", eventLog, "),(")
    return B3.v_2.j(json.append(errorLog).append("),("), flushTask as String?, ")]")
  }

  /**
   * Shares the instance monitor with logEvent, so appends to either buffer do not interleave.
   */
  @Synchronized
  fun logError(
    errorCode: String?, paramType: String?,
    paramName: String?
  ) {
    T2.g_2.c("mspl", "err $errorCode $paramType $paramName")
    val str: String = if (!TextUtils.isEmpty(errorBuffer as String?)) "^" else ""
    // errorCode and paramType are written unescaped, and an empty paramName becomes "-". For
    // example, ("404","int",null) appends "404,int,-,12:00:00:000".
    val entry = StringBuilder().append(str)
      .append("$errorCode,$paramType," + (if (TextUtils.isEmpty(paramName)) "-" else escapeLogField(paramName)) + "," + escapeLogField(currentTimestamp()))
      .toString()
    errorBuffer = ((errorBuffer as String?) ?: "") + entry
  }

  companion object {
    @JvmStatic
    fun escapeLogField(s: String?): String {
      return when {
        s.isNullOrEmpty() -> ""
        else -> s.replace("[", "【")
          .replace("]", "】")
          .replace("(", "（")
          .replace(")", "）")
          .replace(",", "，")
          .replace("^", "~")
          .replace("#", "＃")
      }
    }

    @JvmStatic
    fun currentTimestamp(): String = SimpleDateFormat("HH:mm:ss:SSS",
      Locale.getDefault()).format(Date())

    @JvmStatic
    fun signatureSummary(packageInfo: PackageInfo): String {
      val signatures = packageInfo.signatures
      if ((signatures == null) || (signatures.size == 0)) {
        return "0"
      }
      return try {
        StringBuilder().run {
          append(signatures.size)
          signatures.forEach {
            val  sig = try {
              val hexStr = com.bumptech.glide.c_2.d(null,
                it.toByteArray())
              if (!TextUtils.isEmpty(hexStr)) {
                com.bumptech.glide.c_2.t(
                  hexStr
                ).substring(0,8)
              } else "?"
            } catch (e:Throwable) {"?"}
            append("-").append(sig)

          }
          this
        }.toString()
      } catch (e:Throwable) {
        "?"
      }
    }

    @JvmStatic
    fun throwableSummary(throwable:Throwable): String {
      return StringBuffer().run {
        try {
          append(throwable.javaClass.name)
            .append(":").append(throwable.message)
            .append(" 》 ")
          var i = 0
          if (throwable.stackTrace != null) {
            for (elementTrack: StackTraceElement in throwable.stackTrace) {
              append(elementTrack.toString())
                .append(" 》 ")
              // i is incremented before the test, so the loop stops after the sixth frame.
              if (++i > 5) {
                break;
              }
            }
          }
        } catch (e:Throwable) {}

        this
      }.toString()
    }
  }

}
