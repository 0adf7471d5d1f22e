/*
 * Gathers shared helpers in the companion object of an abstract one-row barcode writer; the class
 * itself only draws a single-pixel-high BitMatrix from the modules a subclass supplies. The
 * helpers cover preference and school-flag lookups, date and time parsing and formatting, media3
 * subtitle cue emission, OkHttp response checks, SQL quote escaping, locale setup, pre-API-28 key
 * event dispatch, a blocking JSON POST, Room trigger cleanup and Koin lookup. Some helpers work in
 * pairs: emitRangeSegments hands each full cue group to emitGroupAt, escapeSqlString and
 * unescapeSqlString mirror each other on quotes, getDayOfWeek yields the 1 to 7 numbering that
 * getWeekdayName reads, and applySavedLocale falls back to getAppLanguage. The only shared mutable
 * state is the four reflective lookup cache fields used by dispatchKeyEventCompat.
 */
package app.model2

import android.app.ActionBar
import android.app.Activity
import android.app.ActivityManager
import android.app.Dialog
import android.content.ComponentCallbacks
import android.content.Context
import android.content.DialogInterface
import android.content.SharedPreferences
import android.content.res.Configuration
import android.database.Cursor
import android.graphics.BitmapFactory
import android.os.Build
import android.preference.PreferenceManager
import android.text.Html
import android.text.format.DateUtils
import android.util.SparseArray
import android.view.KeyEvent
import android.view.View
import android.view.Window
import android.webkit.CookieManager
import android.webkit.CookieSyncManager
import androidx.fragment.app.FragmentTransaction
import androidx.fragment.app.OperationState
import app.core.SurveyDao
import okhttp3.Response
import app.json.DatabaseHandle
import app.model.SchoolInfo
import app.model.UiUtils
import androidx.core.view.KeyEventDispatcher.Component as KeyEventComponent
import androidx.core.view.ViewCompat.OnUnhandledKeyEventListenerCompat
import app.view.tree.UnhandledKeyEventManager
import app.view.tree.ViewCompat
import com.google.zxing.BarcodeFormat
import com.google.zxing.common.BitMatrix
import com.ralravik.eclass.R
import com.ralravik.eclass.includes.MyApplication
import com.google.zxing.Writer
import org.koin.core.component.KoinComponent as ComponentAccessor
import cz.msebera.android.httpclient.client.methods.HttpEntityEnclosingRequestBase
import cz.msebera.android.httpclient.client.methods.HttpPost
import cz.msebera.android.httpclient.entity.StringEntity
import cz.msebera.android.httpclient.impl.client.DefaultHttpClient
import cz.msebera.android.httpclient.params.BasicHttpParams
import cz.msebera.android.httpclient.params.HttpConnectionParams
import cz.msebera.android.httpclient.util.EntityUtils
import org.koin.core.Koin as CreationExtras
import http.UnreadableBody
import java.io.IOException
import java.lang.ref.Reference
import java.lang.ref.WeakReference
import java.lang.reflect.Field
import java.lang.reflect.InvocationTargetException
import java.lang.reflect.Method
import java.net.URLEncoder
import java.sql.Timestamp
import java.text.ParseException
import java.text.SimpleDateFormat
import java.util.Calendar
import java.util.Locale
import org.koin.core.context.GlobalContext
import kotlin.math.max
import org.json.JSONException
import org.json.JSONObject
import androidx.media3.common.C
import androidx.media3.common.util.Consumer
import androidx.media3.extractor.text.CuesWithTiming
import androidx.media3.extractor.text.SubtitleParser.OutputOptions
import androidx.media3.extractor.text.Subtitle

/**
 * ZXing Writer base for one-dimensional codes: a subclass turns the text into a module pattern in
 * encodeModules and may widen or narrow the margin via getQuietZone, while encode scales and
 * centres that pattern.
 */
abstract class AppUtils : Writer {

    /**
     * Only size is used as the requested width and rows is ignored, because the matrix is always
     * one pixel high. The module count plus the quiet zone gives the minimum width, and each
     * module is scaled by the same whole-number factor and centred. Example: 95 modules, quiet
     * zone 10, size 300 gives codeWidth 105, width 300, multiple 2, and left padding (300 - 190) /
     * 2 = 55. A size below 105 still yields width 105 with multiple 1.
     */
    override fun encode(contents: String, format: BarcodeFormat, size: Int, rows: Int): BitMatrix {
        if (contents.isEmpty()) throw IllegalArgumentException("Found empty contents")
        require(size >= 0) { "Negative size is not allowed. Input: ${size}x1" }
        val qz = getQuietZone()
        // Each true entry becomes a dark bar of multiple pixels, and each false entry leaves a
        // light gap of the same width.
        val model = encodeModules(contents)
        val size2 = model.size
        val codeWidth = qz + size2
        val width = max(size, codeWidth)
        val height = max(1, 1)
        val multiple = width / codeWidth
        var leftPadding = (width - (size2 * multiple)) / 2
        val resultBitMatrix = BitMatrix(width, height)
        for (inputX in 0 until size2) {
            if (model[inputX]) {
                resultBitMatrix.setRegion(leftPadding, 0, multiple, height)
            }
            leftPadding += multiple
        }
        return resultBitMatrix
    }

    abstract fun encodeModules(contents: String): BooleanArray

    /**
     * The total margin in modules, added once to the code width and then split between both sides
     * through the centring in encode.
     */
    open fun getQuietZone(): Int {
        return 10
    }

    companion object {

        @JvmStatic
        fun buildTaskDescription(): ActivityManager.TaskDescription {
            val descriptionBuilder = StringBuilder(MyApplication.instance.getString(R.string.app_name))
            val icon = BitmapFactory.decodeResource(MyApplication.instance.getResources(), R.drawable.app_icon_100)
            val colorPrimary = MyApplication.instance.getResources().getColor(R.color.recent_app_color)

            return ActivityManager.TaskDescription(descriptionBuilder.toString(), icon, colorPrimary)
        }

        @JvmStatic
        fun getStoredValue(context: Context, serverUrl: String, userLoginFormEClassId: String?, position: Any?): String? {
            val fileName = "MyPrefsFile"
            val settings: SharedPreferences = context.getSharedPreferences(fileName, Context.MODE_PRIVATE)
            val preferenceKey: String = serverUrl + "_" + userLoginFormEClassId + "_" + position
            return settings.getString(preferenceKey, "")
        }

        @JvmStatic
        fun isAuthCodeApplied(context: Context?, serverURL: String?): Boolean {
            val survey = SurveyDao(context, 1)
            val checkAuthMask = survey.getSchoolFlag(serverURL, "ApplyAuthCode")
            if (checkAuthMask != null && checkAuthMask == "1") {
                return true
            }
            return false
        }

        @JvmStatic
        fun urlEncode(url: String): String {
            var url = url
            try {
                url = URLEncoder.encode(url, "UTF-8")
            } catch (e: Exception) {
                e.printStackTrace()
            }
            return url
        }

        @JvmStatic
        fun parseTimestamp(date: String?): Timestamp {
            return try {
                Timestamp.valueOf(date)
            } catch (e: IllegalArgumentException) {
                Timestamp(0L)
            }
        }

        @JvmStatic
        fun isDateOnOrBefore(date1: String?, date2: String?): Boolean {
            val sdf = SimpleDateFormat("yyyy-MM-dd")
            try {
                if (date1 != null && date2 != null && sdf.parse(date1).compareTo(sdf.parse(date2)) <= 0) {
                    return true
                }
            } catch (e: Exception) {
            }
            return false
        }

        @JvmStatic
        fun emitRangeSegments(source: Subtitle, range: OutputOptions, output: Consumer<CuesWithTiming>) {
            // -9223372036854775807L marks an unset start time
            val start: Long = range.startTimeUs
            // With no start time, emission begins at the first event. Otherwise i is the first
            // event strictly after start, or the event count when none follows.
            var i = if (start == C.TIME_UNSET) 0 else source.getNextEventTimeIndex(start).let { if (it == C.INDEX_UNSET) source.getEventTimeCount() else it }
            // When an event falls exactly on start, that event's group is emitted whole instead of
            // as a partial group. Example: start 1000 moves i from 2 back to 1.
            if (i > 0 && source.getEventTime(i - 1) == start) {
                i--
            }

            // Records whether the group containing start was split, so the wrap-around pass below
            // emits its earlier half rather than the whole group.
            var startEmitted = false
            // Handle partial starting group
            if (start != C.TIME_UNSET && i < source.getEventTimeCount()) {
                // The cues active at start, cut off at the next event. In the example, cues at
                // 1500 end at 2000 and give a length of 500.
                val ids = source.getCues(start)
                val end: Long = source.getEventTime(i)
                // After the step back above, end equals start, so the strict comparison skips the
                // partial group and the full group is emitted by the loop instead.
                if (!ids.isEmpty() && range.startTimeUs < end) {
                    val len: Long = end - range.startTimeUs
                    output.accept(CuesWithTiming(ids, range.startTimeUs, len))
                    startEmitted = true
                }
            }

            // Include all remaining groups
            for (j in i until source.getEventTimeCount()) {
                // Runs to the last event, so emitGroupAt sees the final index too and requires it
                // to carry no cues.
                emitGroupAt(source, j, output)
            }

            // The groups before i are emitted only on request. When a split was emitted, group i -
            // 1 straddles start and is left out of the full-group loop, because only its part
            // before start is still missing.
            if (range.outputAllCues) {
                // Determine included range
                val finalExclusive = if (startEmitted) i - 1 else i

                // Include all preceding groups
                for (j in 0 until finalExclusive) {
                    emitGroupAt(source, j, output)
                }

                // Handle partial preceding group
                if (startEmitted) {
                    // The first half of the split group runs from its own event time up to start.
                    // In the example this is 1000 to 1500, a length of 500.
                    val ids = source.getCues(start)
                    val groupStart: Long = source.getEventTime(finalExclusive)
                    val len: Long = start - source.getEventTime(finalExclusive)
                    output.accept(CuesWithTiming(ids, groupStart, len))
                }
            }
        }

        @JvmStatic
        fun emitGroupAt(source: Subtitle, i: Int, output: Consumer<CuesWithTiming>) {
            val timeUs: Long = source.getEventTime(i)
            val ids = source.getCues(timeUs)
            if (ids.isEmpty()) {
                return
            }
            if (i == source.getEventTimeCount() - 1) {
                throw IllegalStateException()
            }
            val startUs: Long = source.getEventTime(i)
            val endUs: Long = source.getEventTime(i + 1)
            val lengthUs = endUs - startUs
            if (lengthUs > 0) {
                output.accept(CuesWithTiming(ids, timeUs, lengthUs))
            }
        }

        /** Sets the module content animations on the given fragment transaction.  */
        @JvmStatic
        fun setFragmentAnimations(transaction: FragmentTransaction?) {
            // Applies the enter, exit, pop-enter and pop-exit module animations in that order; a
            // null transaction fails at the !! with a NullPointerException.
            transaction!!.setCustomAnimations(R.anim.eclass_module_content_enter,
            R.anim.eclass_module_content_exit,
            R.anim.eclass_module_content_pop_enter,
            R.anim.eclass_module_content_pop_exit)
        }

        @JvmStatic
        fun initAppState() {
        }

        /** Rebuilds the response with an [UnreadableBody] made from its request's content type and length.  */
        @JvmStatic
        fun toResponseBuilder(response: Response): Response {
            // The copied response keeps the original status and headers. Only the body is swapped,
            // and a response without a body throws at the !!.
            val builder = response.newBuilder()
            val body = response.body!!
            builder.body(UnreadableBody(body.contentType(), body.contentLength()))
            return builder.build()
        }

        @JvmStatic
        fun requireNoCachedResponses(name: String, response: Response?) {
            if (response != null) {
                require(response.networkResponse == null) { "$name.networkResponse != null" }
                require(response.cacheResponse == null) { "$name.cacheResponse != null" }
                require(response.priorResponse == null) { "$name.priorResponse != null" }
            }
        }

        @JvmStatic
        fun escapeSqlString(str: String): String {
            // NUL characters are removed first, then each single quote is doubled for use inside a
            // quoted SQL literal, so O'Neil becomes O''Neil. The removed NUL characters cannot be
            // restored by unescapeSqlString.
            val firstRemove = str.replace("\u0000", "");
            return firstRemove.replace("\'", "\'\'");
        }

        /** Reverses escapeSqlString on text read back from the database: O''Neil gives O'Neil. */
        @JvmStatic
        fun unescapeSqlString(str: String?): String {
            return str?.replace("''", "'") ?: ""
        }

        /** The text, or "" for null, for columns that must not hold null. */
        @JvmStatic
        fun safeString(str: String?): String {
            return str ?: ""
        }

        /** A stored value, where null and the text "null" both mean no value (""). */
        @JvmStatic
        fun cleanValue(str: String?): String {
            return if (str == null || str == "null") "" else str
        }

        @JvmStatic
        fun clearCookies(context: Context) {
            // Creates the legacy sync manager for this context before asking CookieManager to drop
            // every stored WebView cookie.
            CookieSyncManager.createInstance(context);
            CookieManager.getInstance().removeAllCookie();
        }

        @JvmStatic
        fun applySavedLocale(context: Context) {
            // Get saved language
            val value = PreferenceManager.getDefaultSharedPreferences(context).getString("pref_key_language_settings", getAppLanguage());
            val lang: String
            val country: String?
            if (value != null && value.length == 5) {
                lang = value.substring(0, 2)
                country = value.substring(3, 5)
            } else {
                lang = value!!.substring(0, 2)
                country = null
            }
            // A bare zh maps to the zh_hk locale, any other bare language gets no country, and a
            // split value keeps its country.
            val locale = if (country == null && lang == "zh") Locale(lang, "hk") else if (country == null) Locale(lang) else Locale(lang, country)
            Locale.setDefault(locale)

            // Update resources configuration
            val config = Configuration()
            // Only the locale is set on a fresh Configuration before it is pushed into the
            // resources of the given context.
            config.locale = locale
            context.getResources().updateConfiguration(config, null)
        }

        /** minute 小于 10 时，前面补 0， e.g. 8:02  */
        @JvmStatic
        fun formatTime(hourOfDay: Int, minute: Int): String {
            // The hour is never padded, so 9 and 5 give "9:05" and 14 and 30 give "14:30".
            return if (minute < 10) {
                "$hourOfDay:0$minute"
            } else {
                "$hourOfDay:$minute"
            }
        }

        /** month 0 为 1月 日期不足 10 前面补 0 e.g. 2017-06-03  */
        @JvmStatic
        fun formatDate(year: Int, month: Int, day: Int): String {
            // With a zero-based month, month 9 and later produce the two-digit months 10 to 12
            // without padding. Days above 9 are left as they are, so 2017, 10, 25 gives
            // "2017-11-25".
            return if (month >= 9) {
                if (day > 9) {
                    year.toString() + "-" + (month + 1) + "-" + day
                } else {
                    year.toString() + "-" + (month + 1) + "-0" + day
                }
            } else {
                if (day > 9) {
                    year.toString() + "-0" + (month + 1) + "-" + day
                } else {
                    year.toString() + "-0" + (month + 1) + "-0" + day
                }
            }
        }

        @JvmStatic
        fun getWeekdayName(weekday: Int, context: Context): String? {
            var weekdayName: String? = null
            when (weekday) {
                1 -> {
                    weekdayName = context.resources.getString(R.string.sunday)
                }
                2 -> {
                    weekdayName = context.resources.getString(R.string.monday)
                }
                3 -> {
                    weekdayName = context.resources.getString(R.string.tuesday)
                }
                4 -> {
                    weekdayName = context.resources.getString(R.string.wednesday)
                }
                5 -> {
                    weekdayName = context.resources.getString(R.string.thursday)
                }
                6 -> {
                    weekdayName = context.resources.getString(R.string.friday)
                }
                7 -> {
                    weekdayName = context.resources.getString(R.string.saturday)
                }
            }
            return weekdayName
        }

        @JvmStatic
        fun daysBetween(startDate: String?, endDate: String?): Float {
            val format = SimpleDateFormat("yyyy-MM-dd")
            val diff: Long = try {
                val Date1 = format.parse(startDate)
                val Date2 = format.parse(endDate)
                val time1 = Date1.time
                val time2 = Date2.time
                Math.abs(time1 - time2)
            } catch (e: ParseException) {
                e.printStackTrace()
                // A parse failure is treated as a zero gap, so the result is 1.0, the same as for
                // two equal dates.
                0L
            }
            // Integer division drops any remainder, so the millisecond gap is cut down to whole
            // days before the inclusive one is added.
            var days = (diff / 1000 / 3600 / 24).toFloat()
            days++ //add 1 to make the date scope inclusive
            return days
        }

        @JvmStatic
        fun getDayOfWeek(strDate: String?): Int {
            val format = SimpleDateFormat("yyyy-MM-dd")
            val calendar = Calendar.getInstance() //get current date

            try {
                calendar.setTime(format.parse(strDate))
            } catch (e: ParseException) {
                // On a parse failure the calendar keeps the current time, so today's weekday is
                // returned.
                e.printStackTrace()
            }
            return calendar.get(Calendar.DAY_OF_WEEK)
        }

        /*
     *  @description        Fills output from index with alternating runs of values of the given lengths,
     *                      starting with firstValue; returns the total length written.
     */
        @JvmStatic
        fun fillAlternating(output: BooleanArray, index: Int, lenghts: IntArray, firstValue: Boolean): Int {
            // Example: index 0, lengths [2, 1, 3] and firstValue true write true, true, false,
            // true, true, true and return 6. The array must have room for index plus the sum of
            // lengths, otherwise the write throws ArrayIndexOutOfBoundsException. The return is
            // the count written, not the next free index.
            var index = index
            var currentValue = firstValue
            var totalLength = 0
            for (i in lenghts.indices) {
                val currentLength = lenghts[i]
                totalLength += currentLength
                for (j in 0 until currentLength) {
                    output[index] = currentValue
                    index++
                }
                currentValue = !currentValue
            }
            return totalLength
        }

        /*
     *  @description        Get visibility from view.
     * 	@param  v			The view
     */
        @JvmStatic
        fun getVisibilityState(v: View): OperationState {
            // The alpha check must come before the visibility switch, because VISIBLE would
            // otherwise map to OperationState.VISIBLE. Any visibility other than the three View
            // constants throws IllegalArgumentException.
            if (v.alpha == 0f && v.visibility == View.VISIBLE) {
                // A visible view with alpha 0 counts as invisible
                return OperationState.INVISIBLE
            }
            return when (v.visibility) {
                View.VISIBLE -> OperationState.VISIBLE
                View.INVISIBLE -> OperationState.INVISIBLE
                View.GONE -> OperationState.GONE
                else -> throw IllegalArgumentException("Unknown visibility " + v.visibility)
            }
        }

        /*
        @description        Whether the school's IPX start date has already passed.
     */
        @JvmStatic
        fun isIpxStarted(schoolInfo: SchoolInfo, context: Context?): Boolean {
            // The IPXStartDate flag is looked up by school code. A missing or unparseable date
            // gives null and so false, and the result turns true only once the current time is
            // strictly past the start.
            val survey = SurveyDao(context, 1)
            val IPXStartDate_Str = survey.getSchoolFlag(schoolInfo.schoolCode, "IPXStartDate")
            val IPXStartDate_Date = UiUtils.parseDate(IPXStartDate_Str)
            return (IPXStartDate_Date != null
                    && System.currentTimeMillis() - IPXStartDate_Date.time > 0)
        }
        // 문자열의 모든 문자 코드의 합 반환
        @JvmStatic
        fun sumCharCodes(str: String): Int {
            // Example: "AB" gives 65 + 66 = 131 and "" gives 0. Very long strings can wrap the Int
            // sum into negative values.
            var sum = 0
            for (ch in str) {
                sum += ch.code
            }
            return sum
        }

        @JvmStatic
        fun htmlToPlainText(html: String?): String {
            // A null input gives "". Otherwise Html.fromHtml parses the markup, and toString keeps
            // only the text without its styling spans.
            if(html==null) return ""
            return Html.fromHtml(html).toString()
        }

        @JvmStatic
        fun htmlToPlainTextWithBreaks(html: String): String {
            // Raw newlines would be collapsed as HTML whitespace, so they are turned into <br />
            // tags first to survive as line breaks in the plain text.
            return Html.fromHtml(html.replace("\n","<br />")).toString()
        }

        /**
         * Below API 28, passes the key event to the view that captured its key code
         * as unhandled.
         *
         * @param v The view whose hierarchy is about to process the event.
         * @param event The key event to be processed.
         * @return `true` if a view had captured the key code.
         */
        @JvmStatic
        fun preDispatchKeyEvent(v: View, event: KeyEvent): Boolean {
            val viewPropertyAnimatorMap = ViewCompat.viewPropertyAnimatorMap
            var handled = false
            // On API 28 and later the platform dispatches unhandled key events itself, so this
            // returns false without touching the view.
            if (Build.VERSION.SDK_INT < Build.VERSION_CODES.P) {
                val allViewsWithListeners = UnhandledKeyEventManager.allViewsWithListeners
                // The per-view manager is stored as a view tag and created lazily with every field
                // empty. Capture records put into it are therefore kept for as long as the view
                // keeps the tag.
                var manager = v.getTag(R.id.tag_unhandled_key_event_manager) as UnhandledKeyEventManager?
                var captured: Reference<*>? = null
                if (manager == null) {
                    manager = UnhandledKeyEventManager()
                    manager.viewsWithListeners = null
                    manager.capturedKeys = null
                    manager.lastDispatchedPreViewKeyEvent = null
                    v.setTag(R.id.tag_unhandled_key_event_manager, manager)
                }
                val lastEvent = manager.lastDispatchedPreViewKeyEvent
                // The weak reference to the last event makes a repeat call for the same KeyEvent
                // object do nothing, so listeners fire only once per event, and it does not keep
                // the event alive.
                if (lastEvent == null || lastEvent.get() !== event) {
                    manager.lastDispatchedPreViewKeyEvent = WeakReference(event)
                    if (manager.capturedKeys == null) {
                        manager.capturedKeys = SparseArray()
                    }
                    val capturedKeys = manager.capturedKeys
                    // A key-up ends the capture, so its entry is removed as it is read. For other
                    // actions the entry is only looked up and stays in place.
                    if (event.action == KeyEvent.ACTION_UP) {
                        val index = capturedKeys.indexOfKey(event.keyCode)
                        if (index >= 0) {
                            captured = capturedKeys.valueAt(index) as WeakReference<*>
                            capturedKeys.removeAt(index)
                        }
                    }
                    if (captured == null) {
                        captured = capturedKeys.get(event.keyCode) as WeakReference<*>?
                    }
                    if (captured != null) {
                        // The target is held weakly. When it has been collected or detached, no
                        // listener runs, yet the event still counts as handled because a capture
                        // existed.
                        val target = captured.get() as View?
                        if (target != null && target.isAttachedToWindow) {
                            val listeners = target.getTag(R.id.tag_unhandled_key_listeners) as ArrayList<*>?
                            if (listeners != null) {
                                // Listeners run from the last added to the first, and the loop
                                // stops at the first one that returns true.
                                val last = listeners.size - 1
                                for (i in last downTo 0) {
                                    if ((listeners[i] as OnUnhandledKeyEventListenerCompat).onUnhandledKeyEvent(target, event)) break
                                }
                            }
                        }
                        handled = true
                    }
                }
            }
            return handled
        }

        /**
         * Cache for the reflective lookup of Dialog's private key listener field. The flag
         * separates "not tried yet" from "tried and not found", so a failed lookup is not repeated
         * on every key event.
         */
        var dialogKeyListenerLookedUp = false
        var dialogKeyListenerField: Field? = null
        /**
         * The same once-only cache for the action bar's onMenuKeyEvent method. The cached fields
         * are shared by all calls and are unsynchronised.
         */
        var actionBarKeyMethodLookedUp = false
        var actionBarMenuKeyMethod: Method? = null

        /**
         * Dispatches a key event through the given activity or dialog, or else through
         * the view and the component.
         *
         * @return `true` if the event was handled.
         */
        @JvmStatic
        fun dispatchKeyEventCompat(keyHandler: KeyEventComponent?, originalDispatchTarget: View?, window: Window.Callback?, event: KeyEvent): Boolean {
            // With no component to fall back on, nothing is dispatched and false is returned. On
            // API 28 and later the component's own superDispatchKeyEvent is enough.
            if (keyHandler == null) {
                return false
            }
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.P) {
                return keyHandler.superDispatchKeyEvent(event)
            }

            // Activity and Dialog both implement Window.Callback, so the callback is checked for
            // each in turn. The Activity path reports user interaction first, as the platform
            // dispatch does.
            if (window is Activity) {
                val activity = window as Activity
                activity.onUserInteraction()
                val win: Window = activity.getWindow()
                // The menu key goes to the action bar first, but only when the window has an
                // action bar and onMenuKeyEvent could be found. A missing method, or an invoke
                // that throws, falls through to normal dispatch.
                if (win.hasFeature(Window.FEATURE_ACTION_BAR)) {
                    val actionBar: ActionBar? = activity.getActionBar()
                    if (event.getKeyCode() == KeyEvent.KEYCODE_MENU && actionBar != null) {
                        if (!actionBarKeyMethodLookedUp) {
                            try {
                                actionBarMenuKeyMethod = actionBar.javaClass.getMethod(
                                        "onMenuKeyEvent", *arrayOf(KeyEvent::class.java))
                            } catch (e: NoSuchMethodException) {
                                // Oh well; we don't have it.
                            }
                            actionBarKeyMethodLookedUp = true
                        }
                        var methodHandled = false
                        val menuKeyMethod = actionBarMenuKeyMethod
                        if (menuKeyMethod != null) {
                            try {
                                val result = menuKeyMethod.invoke(actionBar, event)
                                if (result != null) {
                                    methodHandled = result as Boolean
                                }
                            } catch (e: IllegalAccessException) {
                                // Let the default behavior take over.
                            } catch (e: InvocationTargetException) {
                                // Let the default behavior take over.
                            }
                        }
                        if (methodHandled) {
                            // The ActionBar handled the menu key, so we're done.
                            return true
                        }
                    }
                }
                // Order of fallbacks: the window's view hierarchy, then the unhandled-key
                // listeners on the decor view, then KeyEvent.dispatch with the activity as
                // receiver, using the decor view's dispatcher state for long-press tracking.
                return if (win.superDispatchKeyEvent(event)) {
                    true
                } else {
                    val decorView = win.getDecorView()
                    ViewCompat.dispatchUnhandledKeyEventBeforeCallback(decorView, event) || event.dispatch(
                            activity, decorView?.getKeyDispatcherState(), activity)
                }
            }
            if (window is Dialog) {
                val dialog = window as Dialog
                // The dialog's private mOnKeyListener is read by reflection so that a listener set
                // with setOnKeyListener gets the event before the window does. If the field cannot
                // be found or read, this step is skipped.
                if (!dialogKeyListenerLookedUp) {
                    try {
                        dialogKeyListenerField = Dialog::class.java.getDeclaredField("mOnKeyListener")
                        dialogKeyListenerField!!.setAccessible(true)
                    } catch (e: NoSuchFieldException) {
                    }
                    dialogKeyListenerLookedUp = true
                }
                val listener: DialogInterface.OnKeyListener?
                listener = try {
                    if (dialogKeyListenerField != null) dialogKeyListenerField!![dialog] as DialogInterface.OnKeyListener? else null
                } catch (e: IllegalAccessException) {
                    null
                }
                if (listener != null && listener.onKey(dialog, event.getKeyCode(), event)) {
                    return true
                }
                // After the listener, the dialog follows the same window, decor view and
                // KeyEvent.dispatch order as the activity path.
                val win: Window = dialog.getWindow()
                return if (win.superDispatchKeyEvent(event)) {
                    true
                } else {
                    val decorView = win.getDecorView()
                    ViewCompat.dispatchUnhandledKeyEventBeforeCallback(decorView, event) || event.dispatch(
                            dialog, decorView?.getKeyDispatcherState(), dialog)
                }
            }

            // Otherwise let the original target view, then the component handle it.
            return ((originalDispatchTarget != null
                    && ViewCompat.dispatchUnhandledKeyEventBeforeCallback(originalDispatchTarget, event))
                    || keyHandler.superDispatchKeyEvent(event))
        }

        @JvmStatic
        fun unescapeNewlines(s: String?): String {
            // Turns each two-character sequence of a backslash and n into a real newline; null
            // gives "".
            return (s ?: "").replace("\\n", "\n")
        }

        @JvmStatic
        fun getAppLanguage(): String {
            // Only Chinese and English are distinguished: any default locale with language zh
            // gives "zh", and every other language gives "en".
            val lang = Locale.getDefault().getLanguage()
            return if (lang == "zh") lang else "en"
        }

        @JvmStatic
        fun getMaterialColor(intNum: Int): Int {
            var intNum = intNum
            // The remainder of division by 19 selects one of 19 colours in the range 0 to 18, and
            // abs folds negative inputs into it. Example: -20 gives -1 and so index 1, pink, and
            // 38 gives 0, blue.
            intNum = Math.abs(intNum % 19)
            var returnColor = R.color.black
            when (intNum) {
                0 -> returnColor = R.color.material_blue_500
                1 -> returnColor = R.color.material_pink_500
                2 -> returnColor = R.color.material_purple_500
                3 -> returnColor = R.color.material_deep_purple_500
                4 -> returnColor = R.color.material_indigo_500
                5 -> returnColor = R.color.material_red_500
                6 -> returnColor = R.color.material_light_blue_500
                7 -> returnColor = R.color.material_cyan_500
                8 -> returnColor = R.color.material_lime_500
                9 -> returnColor = R.color.material_deep_orange_700
                10 -> returnColor = R.color.material_light_green_500
                11 -> returnColor = R.color.material_amber_700
                12 -> returnColor = R.color.material_yellow_700
                13 -> returnColor = R.color.material_teal_500
                14 -> returnColor = R.color.material_orange_700
                15 -> returnColor = R.color.material_green_500
                16 -> returnColor = R.color.material_brown_500
                17 -> returnColor = R.color.material_blue_grey_500
                18 -> returnColor = R.color.material_grey_500
            }
            return returnColor
        }

        /**
         * Utility method to convert dp to pixels
         */
        @JvmStatic
        fun dpToPx(dp: Int, context: Context): Int {
            // Rounds up, so a fraction still yields a whole extra pixel: 3 dp at density 1.5 is
            // 4.5 and gives 5, and 10 dp at 1.5 gives exactly 15.
            val density = context.getResources().getDisplayMetrics().density
            return Math.ceil((dp * density).toDouble()).toInt()
        }

        @Throws(IOException::class, JSONException::class)
        @JvmStatic
        fun postJson(url: String?, jsonData: JSONObject): JSONObject? {
            // Sends jsonData as a UTF-8 POST body and blocks until the reply arrives, so this must
            // not be called on the main thread. A reply that is not a JSON object throws
            // JSONException, and network failures throw IOException.
            var httpPostWithEntity: HttpEntityEnclosingRequestBase = HttpPost(url)
            val requestEntity = StringEntity(jsonData.toString(), "UTF-8")

            val httpParams = BasicHttpParams()
            // Only the connection timeout, 3000 ms, is set on these parameters.
            HttpConnectionParams.setConnectionTimeout(httpParams, 3000)
            val httpClient = DefaultHttpClient(httpParams)
            try {
                httpPostWithEntity.setEntity(requestEntity)
                val response = httpClient.execute(httpPostWithEntity)
                val result: String = EntityUtils.toString(response.getEntity())
                return JSONObject(result)
            } finally {
                // The connection manager is shut down in finally, so the client's connections are
                // released after success and after a thrown exception alike.
                httpClient.getConnectionManager().shutdown()
            }
        }

        @JvmStatic
        fun dropFtsSyncTriggers(db: DatabaseHandle){
            // All trigger names are read and the cursor is closed before any DROP runs, so the
            // schema is not changed while sqlite_master is still being read.
            val triggers: MutableList<String> = ArrayList<String>()
            val statement: Cursor = db.query("SELECT name FROM sqlite_master WHERE type = 'trigger'")
            try {
                while (statement.moveToNext()) {
                    triggers.add(statement.getString(0))
                }
            } finally {
                statement.close()
            }
            for (trigger in triggers) {
                // Only triggers whose names carry the prefix Room gives its FTS content-sync
                // triggers are dropped. IF EXISTS keeps a repeated name or a second call from
                // failing.
                if (trigger.startsWith("room_fts_content_sync_")) {
                    db.execSQL("DROP TRIGGER IF EXISTS $trigger")
                }
            }
        }

        @JvmStatic
        fun formatChatDate(dt: Timestamp, context: Context, isShowTime: Boolean, isConvertDayText: Boolean): String {

            // English gives a form such as "03 Jun, 2017" with a 12-hour time like "02:05:09 PM".
            // Any other app language builds year, month and day from the year, month and day
            // string resources and uses a traditional Chinese time format.
            val lang = getAppLanguage()
            var timeStr: String

            // Date part
            var date: String
            if (lang == "en") {
                date = SimpleDateFormat("dd MMM, yyyy").format(dt)
                timeStr = if(isShowTime) SimpleDateFormat("hh:mm:ss aa").format(dt) else ""
            } else {
                // Date getters count years from 1900 and months from 0, hence the +1900 and +1.
                date = ""+(dt.year + 1900)+context.resources.getString(R.string.year) +""+(dt.month + 1)+""+context.resources.getString(R.string.month) +""+(dt.date)+""+context.resources.getString(R.string.day)
                timeStr = if(isShowTime) SimpleDateFormat("hh:mm:ss aa",Locale.TRADITIONAL_CHINESE).format(dt) else ""
            }

            // This copy holds dt minus one day, rolling over month and year as needed. If that day
            // is today, dt itself is tomorrow.
            val calendarMinusOne = Calendar.getInstance()
            calendarMinusOne.setTime(dt)
            calendarMinusOne.add(Calendar.DAY_OF_WEEK, -1)
            val yesturday = Timestamp(calendarMinusOne.time.time)

            // This copy holds dt plus one day. If that day is today, dt itself is yesterday.
            val calendarAddOne = Calendar.getInstance()
            calendarAddOne.setTime(dt)
            calendarAddOne.add(Calendar.DAY_OF_WEEK, 1)
            val tomorrow = Timestamp(calendarAddOne.time.time)

            // Overwrite the date with today, tomorrow or yesterday text
            if(isConvertDayText)
                // The checks run in order: today first, then tomorrow, then yesterday. Any other
                // day keeps the formatted date.
                if (DateUtils.isToday(dt.time)) {
                    date = context.resources.getString(R.string.today)
                } else if (DateUtils.isToday(yesturday.time)) {
                    date = context.resources.getString(R.string.tomorrow)
                } else if (DateUtils.isToday(tomorrow.time)) {
                    date = context.resources.getString(R.string.yesterday)
                }

            // Date and time are joined by a space, which remains at the end even when isShowTime
            // leaves the time empty.
            return "${date} ${timeStr}"
        }

        @JvmStatic
        fun getCreationExtras(callbacks: ComponentCallbacks): CreationExtras {
            // Prefers the Koin instance reachable from the callbacks object when it implements
            // ComponentAccessor. Otherwise the global context is used, and IllegalStateException
            // is thrown if no Koin application has been started.
            if (callbacks is ComponentAccessor)
                return callbacks.getKoin()
            else
                return GlobalContext.getOrNull()
                    ?: throw IllegalStateException("KoinApplication has not been started")
        }
    }
}
