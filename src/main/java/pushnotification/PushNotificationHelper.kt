/*
 * Turns push payloads into stored messages and system notifications, and also holds a small
 * edge-offset calculator for a SideSheetBehavior plus several unrelated static helpers. A payload
 * goes through handlePushMessage, which stores it in PushMessageDb unless it is a group message,
 * and then through showNotification. showNotification matches the payload's school code and
 * UserMapping keys against every local account, builds an InboxStyle with buildServiceNotification
 * and attaches a tap target from createPendingIntent or createMessagePendingIntent. Both entry
 * points parse the same JSON, whose ExtraJson field is a JSON string that needs a second parse.
 * The line-break cost selection (computeLineBreak with findMinCost), TLS name mapping, menu ids
 * and WebP loading do not touch the notification path.
 */
package pushnotification

import android.app.NotificationManager
import android.app.PendingIntent
import android.content.ComponentName
import android.content.Context
import android.content.Intent
import android.content.pm.PackageManager
import android.graphics.drawable.Drawable
import android.os.Build
import android.os.Bundle
import android.os.Environment
import android.view.View
import android.view.ViewGroup

import com.ralravik.eclass.R
import com.ralravik.eclass.account.AccountActivity
import com.ralravik.eclass.includes.pushservices.huawei.HuaweiPushService
import com.ralravik.eclass.main.MainActivity
import com.google.android.material.sidesheet.SideSheetBehavior

import app.background.ViewUtils
import app.compat2.CompatHelper
import app.core.EClassDatabase
import app.core.PushMessageDb
import app.model.AccountInfo
import app.model.PushMessage
import app.model2.AppUtils
import notification.AttachmentNotificationTask
import notification.ForegroundCheckTask
import android.text.TextUtils

import androidx.core.app.NavUtils
import androidx.core.app.NotificationCompat
import androidx.appcompat.content.res.AppCompatResources
import androidx.localbroadcastmanager.content.LocalBroadcastManager
import com.facebook.soloader.SoLoader
import com.google.firebase.components.Component
import com.google.firebase.platforminfo.LibraryVersion

import okhttp3.TlsVersion

import java.io.File
import java.lang.ref.WeakReference
import java.sql.Timestamp
import java.util.Arrays
import java.util.concurrent.ExecutionException

import org.json.JSONException
import org.json.JSONObject

// side 0 places the sheet on the left edge, any other value on the right edge
class PushNotificationHelper(behavior: SideSheetBehavior<*>, side: Int) {

    /**
     * Every member compares this only against 0, so any nonzero value selects the right-edge
     * formulas.
     */
    @JvmField
    val side: Int = side

    /**
     * The getters below read the parent and child widths, inner edge and margin at each access, so
     * results follow the behavior's current layout rather than a snapshot.
     */
    @JvmField
    val behavior: SideSheetBehavior<*> = behavior

    /**
     * This is a horizontal position, not a height. Example for a right sheet: parentWidth 1080,
     * childWidth 400 and innerMargin 16 give max(0, 1080 − 400 − 16) = 664. The clamp at 0 keeps a
     * child wider than its parent from yielding a negative position.
     */
    val currentHeight: Int
        get() = when (side) {
            0 ->
                Math.max(0, behavior.parentInnerEdge + behavior.innerMargin)

            else ->
                Math.max(0, behavior.parentWidth - behavior.childWidth - behavior.innerMargin)
        }

    /**
     * Position that places the sheet fully off-screen. On the left, childWidth 400 and margin 16
     * give −416, past the edge by the sheet plus its margin. On the right it is the parent width
     * itself, just beyond the right edge.
     */
    val hiddenOffset: Int
        get() = when (side) {
            0 ->
                -behavior.childWidth - behavior.innerMargin

            else ->
                behavior.parentWidth

        }

    /**
     * Offset of the view's inner edge, moved away from the sheet by the margin: the right edge
     * plus the margin for a left sheet, the left edge minus the margin for a right sheet.
     */
    fun viewEdgeOffset(view: View): Int =
        when (side) {
            0 ->
                view.right + behavior.innerMargin

            else ->
                view.left - behavior.innerMargin
        }

    /**
     * Returns only 1, for a left sheet, or 0, for any other side value.
     */
    val slideDirection: Int
        get() =
            when (side) {
                0 ->
                    1

                else ->
                    0
            }

    /**
     * Writes only the margin on the sheet's own edge. The opposite margin is left untouched, so
     * any value set there earlier stays.
     */
    fun setEdgeMargin(params: ViewGroup.MarginLayoutParams, margin: Int) {
        when (side) {
            0 ->
                params.leftMargin = margin

            else ->
                params.rightMargin = margin
        }
    }

    companion object {

        /**
         * Set to true only after SoLoader.loadLibrary returns. A load that throws leaves it false,
         * so a later call tries again.
         */
        @JvmField
        var webpInitialized: Boolean = false

        @JvmStatic
        fun isGroupMessage(json: JSONObject): Boolean {
            try {
                // ExtraJson arrives as a string, so it is parsed a second time. A missing key, a
                // malformed string or a missing FromModule all raise JSONException, which is
                // logged and turned into false.
                val extraJson =
                    JSONObject(json.getString("ExtraJson"))

                val fromModule = extraJson.getString("FromModule")
                return fromModule == "GroupMessage"
            } catch (e: JSONException) {
                e.printStackTrace()
                return false
            }
        }

        // stores new push messages for every matching student, then shows the notification
        @JvmStatic
        fun handlePushMessage(service: HuaweiPushService, json: JSONObject) {
            // Group messages skip storage and go straight to display. Only the direct-message path
            // writes to PushMessageDb.
            if (isGroupMessage(json)) {
                showNotification(service, json)
            } else {
                try {
                    val db = EClassDatabase(service)
                    val pushDB = PushMessageDb(service, 3)
                    val accounts = db.allAccounts
                    val newMessages = ArrayList<PushMessage>()

                    // These reads are mandatory: a missing MessageTitle, MessageContent,
                    // ApiVersion, ExtraJson, SchoolCode, UserMapping or IntranetReferenceID throws
                    // JSONException. The handler below then returns before showNotification, so a
                    // malformed payload is neither stored nor shown.
                    val messageTitle = AppUtils.htmlToPlainTextWithBreaks(json.getString("MessageTitle"))
                    val messageContent = AppUtils.htmlToPlainTextWithBreaks(json.getString("MessageContent"))
                    val apiVer = json.getInt("ApiVersion")
                    val extraJson = JSONObject(json.getString("ExtraJson"))
                    val schoolCode = extraJson.getString("SchoolCode")
                    val userMapping = extraJson.getJSONObject("UserMapping")
                    // CategoryID is optional, and -1 is stored when it is absent.
                    val categoryID = extraJson.optInt("CategoryID", -1)
                    val intranetReferenceID = extraJson.getInt("IntranetReferenceID")
                    // Defaults to the time of receipt. A NotifyDateTime that is present but throws
                    // while parsing is logged, and this default stays in place.
                    var notifyTime: Timestamp? = Timestamp(System.currentTimeMillis())
                    try {
                        if (extraJson.has("NotifyDateTime")) {
                            notifyTime = AppUtils.parseTimestamp(extraJson.getString("NotifyDateTime"))
                        }
                    } catch (e: Exception) {
                        e.printStackTrace()
                    }

                    // Optional text fields default to an empty string rather than null, so the
                    // stored message never carries null for them.
                    val fromModule = if (extraJson.has("FromModule")) extraJson.getString("FromModule") else ""
                    val moduleRecordID = if (extraJson.has("ModuleRecordID")) extraJson.getString("ModuleRecordID") else ""
                    val attachmentUrl = if (extraJson.has("AttachmentUrl")) extraJson.getString("AttachmentUrl") else ""
                    // A flag counts as set only when its value reads as the exact string "1". Any
                    // other value, such as "true", leaves it 0.
                    val important = if (extraJson.has("ImportantMessage") && extraJson.getString("ImportantMessage") == "1") 1 else 0
                    val starred = if (extraJson.has("Starred") && extraJson.getString("Starred") == "1") 1 else 0
                    val pinned = if (extraJson.has("Pinned") && extraJson.getString("Pinned") == "1") 1 else 0
                    val meetingUrl = if (extraJson.has("MeetingUrl")) extraJson.getString("MeetingUrl") else ""
                    val fileAttachmentUrl = if (extraJson.has("FileAttachmentUrl")) extraJson.getString("FileAttachmentUrl") else ""
                    var fileName = ""
                    if (extraJson.has("FileName")) {
                        fileName = AppUtils.htmlToPlainTextWithBreaks(extraJson.getString("FileName"))
                    }

                    // Sent once per payload, before the account loop, whether or not any account
                    // matches.
                    if (fromModule == "changePwd") {
                        val intent = Intent("ChangePwdIntent")
                        LocalBroadcastManager.getInstance(service).sendBroadcast(intent)
                    }

                    for (i in accounts.indices) {
                        val account = accounts[i]
                        // With ApiVersion 2 or higher, UserMapping is keyed by the parent's id as
                        // text; older payloads key it by the login name. An account with no parent
                        // record gets null and is skipped.
                        val userId = if (apiVer >= 2) {
                            val parent = db.getParentByAccount(account.appAccountId)
                            parent?.id?.toString()
                        } else {
                            account.userLogin
                        }
                        // Unlike showNotification, this check ignores account.status. Messages are
                        // stored for every account whose school code matches and whose user id is
                        // a key in the mapping.
                        if (account.schoolCode == schoolCode && userId != null && userMapping != null && userMapping.opt(userId) != null) {
                            // The mapped value must be a JSON array of child ids. Anything else
                            // throws JSONException and aborts the whole payload, including storage
                            // for accounts already scanned.
                            val childIDs = userMapping.getJSONArray(userId)
                            val accountId = account.appAccountId
                            if (childIDs.length() != 0) {
                                for (t in 0 until childIDs.length()) {
                                    // Each child id is turned into a local student id through a
                                    // lookup scoped to this account.
                                    val studentID = db.getStudentId(childIDs.getInt(t), accountId)
                                    // only keep messages that are not stored yet
                                    if (pushDB.countByReference(intranetReferenceID, studentID) == 0L) {
                                        newMessages.add(
                                            PushMessage(
                                                studentID, schoolCode, intranetReferenceID, messageTitle, messageContent,
                                                notifyTime, fromModule, moduleRecordID, attachmentUrl, 0, null, important,
                                                pinned, starred, meetingUrl, fileAttachmentUrl, fileName, categoryID
                                            )
                                        )
                                    }
                                }
                            }
                        }
                    }
                    // All new messages are inserted in one batch after every account has been
                    // scanned. An empty list skips the call.
                    if (!newMessages.isEmpty()) {
                        pushDB.insertMessages(newMessages)
                    }
                } catch (e: JSONException) {
                    e.printStackTrace()
                    return
                }
                // Reached only after storage has succeeded. showNotification parses the same JSON
                // again on its own.
                showNotification(service, json)
            }
        }

        @JvmStatic
        fun showNotification(service: android.app.Service, json: JSONObject) {
            try {
                val db = EClassDatabase(service)
                val pushDB = PushMessageDb(service, 3)
                val accounts = db.allAccounts

                // message content, schoolcode, user mapping
                val messageTitle = AppUtils.htmlToPlainTextWithBreaks(json.getString("MessageTitle"))
                val messageContent = AppUtils.htmlToPlainTextWithBreaks(json.getString("MessageContent"))
                // Uses the same mandatory keys as handlePushMessage. A missing one is caught at
                // the bottom, and no account gets a notification.
                val apiVer = json.getInt("ApiVersion")
                val extraJsonStr = json.getString("ExtraJson")
                val extraJson = JSONObject(extraJsonStr)
                val schoolCode = extraJson.getString("SchoolCode")
                val userMapping = extraJson.getJSONObject("UserMapping")
                val fromModule = if (extraJson.has("FromModule")) extraJson.getString("FromModule") else ""
                // ref2 holds the AttachmentUrl. A non-empty value sends the direct-message path to
                // the asynchronous AttachmentNotificationTask instead of posting inline.
                val ref2 = if (extraJson.has("AttachmentUrl")) extraJson.getString("AttachmentUrl") else ""
                val isChangePwd = fromModule == "changePwd"
                // check whether group message or not
                val isGroupMsg = isGroupMessage(json)

                // loop through all accounts, check school code -> if match, check user mapping -> if match, show notification
                for (i in accounts.indices) {
                    val account = accounts[i]
                    // get parent id
                    val userId = if (apiVer >= 2) {
                        // new api -> get parent user id
                        val parent = db.getParentByAccount(account.appAccountId)
                        parent?.id?.toString()
                    } else {
                        account.userLogin
                    }
                    // Only accounts with status 1 are notified, and the user id must be a key in
                    // UserMapping. The key is derived the same way as in handlePushMessage.
                    if (account.status == 1 && account.schoolCode == schoolCode && userMapping != null && userId != null && userMapping.opt(userId) != null) {
                        if (isGroupMsg) {
                            // GroupID is required only here. Its absence throws JSONException,
                            // which ends processing for this account and all later ones.
                            val groupID = extraJson.getInt("GroupID")
                            var isGroupMsgExist = false
                            try {
                                // get() blocks this thread until the task finishes. An
                                // interruption or a task failure leaves the flag false, so the
                                // notification is shown.
                                isGroupMsgExist =
                                    ForegroundCheckTask(0).execute(service).get()
                            } catch (e: InterruptedException) {
                                e.printStackTrace()
                            } catch (e: ExecutionException) {
                                e.printStackTrace()
                            }

                            val prefs = service.getSharedPreferences("MyPrefsFile", Context.MODE_PRIVATE)
                            val currentSchoolGroup = prefs.getString(
                                "group message current school and group", ""
                            )
                            val isVisible = prefs.getBoolean("is messaging fragment active", false)

                            // Suppression needs all three conditions: the task result, a stored
                            // group value equal to schoolCode_groupID (school ABC and group 12
                            // give "ABC_12"), and the active flag. The return leaves the whole
                            // method, so later accounts are not notified either.
                            if (isGroupMsgExist && currentSchoolGroup == String.format(
                                    "%s_%d",
                                    schoolCode,
                                    groupID
                                ) && isVisible
                            ) { // this group is already on screen
                                return
                            } else {
                                // The first student's typeCode becomes the student id. With no
                                // students it stays -1, and the notification is posted without a
                                // tap action.
                                val students = db.getStudentsByAccount(account.appAccountId)
                                var studentID = -1
                                if (students.size > 0) {
                                    studentID = students[0].typeCode
                                }
                                // Example: account id 7 gives 10007. Every group message for that
                                // account reuses this id and replaces the previous group
                                // notification.
                                val notificationId =
                                    account.appAccountId + 10000 // unique notification id in each account
                                val notificationTitle = StringBuilder()
                                notificationTitle.append(messageTitle)
                                // Despite its name, flags is the InboxStyle: one line with the
                                // content under the title, and a fixed group-message summary.
                                val flags = NotificationCompat.InboxStyle()
                                flags.setBigContentTitle(messageTitle)
                                flags.setSummaryText(service.getString(R.string.group_message))
                                if (messageContent != null) {
                                    flags.addLine(messageContent)
                                }
                                // Creates an explicit intent for an Activity in your app
                                var pendingIntent: PendingIntent? = null
                                if (studentID >= 0) {
                                    // This variant adds TargetMessageGroupID and
                                    // FLAG_UPDATE_CURRENT, so a newer group message for the same
                                    // account replaces the extras of the earlier intent.
                                    pendingIntent = createMessagePendingIntent(service, account, studentID, notificationId, groupID)
                                }
                                val b = buildServiceNotification(service, notificationTitle.toString(), messageContent, messageTitle, flags, pendingIntent)
                                val mNotificationManager = service.getSystemService(Context.NOTIFICATION_SERVICE) as NotificationManager
                                // mId allows you to update the notification later on.
                                mNotificationManager.notify(notificationId, b.build())
                            }
                        } else {
                            val notificationTitle = StringBuilder()
                            notificationTitle.append("To: ")

                            // Read again as an array. A value that is not an array throws and
                            // stops processing of all remaining accounts.
                            val childIDs = userMapping.getJSONArray(userId)

                            // After the loop this holds the last child's student id. It stays 0
                            // when the array is empty.
                            var studentID = 0
                            for (t in 0 until childIDs.length()) {
                                studentID = db.getStudentId(childIDs.getInt(t), account.appAccountId)
                                val sep = if (t == 0) "" else ", "
                                val student = db.getStudent(studentID)
                                if (student != null) {
                                    // Names are appended only for zh, zh_TW or en. For any other
                                    // app language the title stays "To: ".
                                    if (AppUtils.getAppLanguage() == "zh" || AppUtils.getAppLanguage() == "zh_TW") {
                                        notificationTitle.append(sep)
                                            .append(student.nameZh)
                                    } else if (AppUtils.getAppLanguage() == "en") {
                                        notificationTitle.append(sep)
                                            .append(student.nameEn)
                                    }
                                }
                            }

                            val unreadMessages = ArrayList<PushMessage>()
                            // mNotificationId is the studentID when the push message is for a single child, otherwise -1
                            var mNotificationId = -1

                            // The unread listing and the per-student notification id apply only to
                            // single-child messages. With several children the list stays empty.
                            if (childIDs.length() == 1) {
                                // When reached through handlePushMessage, this query runs after
                                // the new message has been inserted.
                                unreadMessages.addAll(pushDB.getUnreadMessages(studentID) as ArrayList<PushMessage>)
                                if (unreadMessages.size == 0) { // no unread message -> cancel this student's notification
                                    val mNotificationManager = service.getSystemService(
                                        Context.NOTIFICATION_SERVICE
                                    ) as NotificationManager
                                    // Cancels by student id, which is the same id used below to
                                    // post this student's notification.
                                    mNotificationManager.cancel(studentID)
                                }
                                mNotificationId = studentID
                            }

                            // Broadcast to reload badge
                            val intent = Intent("ReloadBadge")
                            //put data
                            intent.putExtra("PushMessage", "-1")
                            //send broadcast
                            LocalBroadcastManager.getInstance(service).sendBroadcast(intent)

                            // With an attachment, the notification is built off this thread by the
                            // task. With several children, the task receives the intranet reference
                            // id as its id.
                            if (ref2.length > 0) { // Attachment exist -> non-block show notification
                                // The service is held weakly so the running task does not keep it
                                // alive. Every field must be set before execute, which receives
                                // the attachment URL.
                                val task = AttachmentNotificationTask()
                                task.serviceReference = WeakReference(service)
                                task.account = account
                                task.studentId = studentID
                                task.notificationTitle = notificationTitle.toString()
                                task.contentText = messageContent
                                task.messageTitle = messageTitle
                                task.messageContent = messageContent
                                // Several children use the payload's IntranetReferenceID; a single
                                // child uses the student id. These match the ids used on the path
                                // without an attachment.
                                task.notificationId = if (mNotificationId == -1) extraJson.getInt("IntranetReferenceID") else mNotificationId
                                task.execute(ref2)
                            } else { // no attachment -> show quickly
                                // Summary example: 3 unread messages give "3 " followed by the
                                // num_of_newPM string. Each unread message adds one line of the
                                // form "name: remark".
                                val flags = NotificationCompat.InboxStyle()
                                flags.setBigContentTitle(notificationTitle.toString())
                                flags.setSummaryText(
                                    "" + unreadMessages.size + " " + service.resources.getString(R.string.num_of_newPM)
                                )
                                for (j in unreadMessages.indices) {
                                    val text = unreadMessages[j].name + ": " + unreadMessages[j].remark
                                    if (text != null) {
                                        flags.addLine(text)
                                    }
                                }
                                // no unread messages -> show this message
                                if (unreadMessages.size == 0) {
                                    // When there are no unread messages, which is always the case
                                    // with several children, the incoming title and content form
                                    // the only line.
                                    val text = "$messageTitle: $messageContent"
                                    if (text != null) {
                                        flags.addLine(text)
                                    }
                                }

                                // Creates an explicit intent for an Activity in your app
                                var pendingIntent: PendingIntent? = null
                                // changePwd messages are posted without a tap action. The pending
                                // intent's request code follows the same id rule as the
                                // notification.
                                if (!isChangePwd) {
                                    pendingIntent =
                                        createPendingIntent(service, account, studentID, if (mNotificationId == -1) extraJson.getInt("IntranetReferenceID") else mNotificationId)
                                }

                                // Builds the notification through the Service-based builder, which
                                // also registers the channel on Android O and later.
                                val b = buildServiceNotification(service, notificationTitle.toString(), messageContent, messageTitle, flags, pendingIntent)
                                val mNotificationManager =
                                    service.getSystemService(
                                        Context.NOTIFICATION_SERVICE
                                    ) as NotificationManager
                                // mId allows you to update the notification later on.
                                if (mNotificationId == -1) {
                                    // several children -> the intranet reference id identifies the notification
                                    mNotificationId = extraJson.getInt("IntranetReferenceID")
                                    mNotificationManager.cancel(mNotificationId)
                                }
                                // Reusing an id replaces that notification. Because
                                // setOnlyAlertOnce is false, each replacement alerts again.
                                mNotificationManager.notify(mNotificationId, b.build())
                            }

                            // no valid notification id, clean all the notifications
                            val mNotificationManager =
                                service.getSystemService(
                                    Context.NOTIFICATION_SERVICE
                                ) as NotificationManager
                            // Reached when the id is still non-positive, for example a student id
                            // of 0, or the -1 that remains on the multi-child attachment path.
                            // cancelAll then removes every notification this app has posted.
                            if (mNotificationId <= 0) {
                                mNotificationManager.cancelAll()
                            }
                        }
                    }
                }
            } catch (e: JSONException) {
                // A JSON error ends the account loop. Notifications already posted for earlier
                // accounts stay.
                e.printStackTrace()
            }

        }

        @JvmStatic
        fun createCoroutineStackTrace(className: String, exception: Exception): StackTraceElement {
            val toModify = exception.stackTrace[0]
            return StackTraceElement("_COROUTINE.$className", "_", toModify.fileName, toModify.lineNumber)
        }

        @JvmStatic
        @Synchronized
        fun loadWebpLibrary() {
            if (!webpInitialized) {
                SoLoader.loadLibrary("static-webp")
                webpInitialized = true
            }
        }

        // Clears the system property and deletes the matching file under .SystemConfig on external storage
        @JvmStatic
        fun clearSystemConfig(key: String): String? {
            try {
                // Any Throwable from clearing the property, such as a SecurityException or an
                // empty key, is swallowed so the file step still runs.
                System.clearProperty(key)
            } catch (e: Throwable) {
            }

            // Returns "" when the file existed and a delete was attempted; the delete's result is
            // not checked. Returns null otherwise, including when storage is not mounted or an
            // exception occurs.
            var strVal: String? = ""
            if (TextUtils.isEmpty("")) {
                // The path is relative to the external storage root. It combines ".SystemConfig",
                // the file separator and the key through ViewUtils.appendTwoStrings.
                val configPath = ViewUtils.appendTwoStrings(StringBuilder(".SystemConfig"), File.separator, key)
                try {
                    if (Environment.MEDIA_MOUNTED == Environment.getExternalStorageState()) {
                        val root = Environment.getExternalStorageDirectory().absolutePath
                        val fileAtRoot = File(root, configPath) // file in sd card
                        if (fileAtRoot.exists()) {
                            fileAtRoot.delete()
                            return strVal
                        }
                    }
                } catch (e: Exception) {
                }
                strVal = null
            }
            return strVal
        }

        @JvmStatic
        fun tlsVersionFromJavaName(javaName: String): TlsVersion {
            if ("TLSv1.3" == javaName) {
                return TlsVersion.TLS_1_3
            }
            if ("TLSv1.2" == javaName) {
                return TlsVersion.TLS_1_2
            }
            if ("TLSv1.1" == javaName) {
                return TlsVersion.TLS_1_1
            }
            if ("TLSv1" == javaName) {
                return TlsVersion.TLS_1_0
            }
            if ("SSLv3" == javaName) {
                return TlsVersion.SSL_3_0
            }
            throw IllegalArgumentException("Unexpected TLS version: $javaName")
        }

        @JvmStatic
        fun getDrawable(resId: Int, context: Context): Drawable? {
            return AppCompatResources.getDrawable(context, resId)
        }

        /**
         * Looks ahead from startIdx and returns the index (0..5) of the cheapest of six cost models.
         */
        @JvmStatic
        fun computeLineBreak(sb: CharSequence, startIdx: Int, lastLineBreak: Int): Int {
            // A start index at or past the end returns lastLineBreak unchanged, without any cost
            // calculation.
            if (startIdx >= sb.length) {
                return lastLineBreak
            }

            // Running cost per model. Every model starts at one unit, the current model
            // lastLineBreak starts at 0, and slot 5 carries an extra quarter. For example,
            // lastLineBreak 2 gives {1, 2, 0, 2, 2, 2.25}. lastLineBreak must lie in 0..5, or the
            // index throws.
            val chars = FloatArray(6)

            if (lastLineBreak == 0) {
                chars[0] = 0f
                chars[1] = 1f
                chars[2] = 1f
                chars[3] = 1f
                chars[4] = 1f
                chars[5] = 1.25f
            } else {
                chars[0] = 1f
                chars[1] = 2f
                chars[2] = 2f
                chars[3] = 2f
                chars[4] = 2f
                chars[5] = 2.25f
                chars[lastLineBreak] = 0f
            }

            // i walks the input and j counts the characters consumed, including the current one,
            // so i equals startIdx + j − 1 throughout the loop.
            var i = startIdx;
            // number of characters read so far
            var j = 1
            val slen = sb.length
            while (i < slen) {
                val c = sb[i]

                // Slot 0 charges half a unit per digit. A U+0080–U+00FF character rounds the cost
                // up and adds 2; anything else rounds up and adds 1. For example, 0.5 followed by
                // 'A' gives ceil(0.5) + 1 = 2.
                if (c.isAsciiDigit()) {
                    chars[0] = chars[0] + 0.5f
                } else if (c.isHighLatin1()) {
                    chars[0] = Math.ceil(chars[0].toDouble()).toFloat() + 2f
                } else {
                    chars[0] = Math.ceil(chars[0].toDouble()).toFloat() + 1f
                }

                // Slots 1 to 4 add fractional costs by character class. Slot 1 favours space,
                // digits and A–Z at 2/3 each; slot 2 favours space, digits and a–z; slot 3 favours
                // the isUppercaseOrSymbol set; slot 4 favours the range ' '..'^'. High Latin-1
                // characters cost the most in each of these slots.
                if (c == ' ' || (c in '0'..'9') || (c in 'A'..'Z')) {
                    chars[1] = chars[1] + 0.6666667f
                } else if (c.isHighLatin1()) {
                    chars[1] = chars[1] + 2.6666667f
                } else {
                    chars[1] = chars[1] + 1.3333334f
                }

                if (c == ' ' || (c in '0'..'9') || (c in 'a'..'z')) {
                    chars[2] = chars[2] + 0.6666667f
                } else if (c.isHighLatin1()) {
                    chars[2] = chars[2] + 2.6666667f
                } else {
                    chars[2] = chars[2] + 1.3333334f
                }

                if (c.isUppercaseOrSymbol()) {
                    chars[3] = chars[3] + 0.6666667f
                } else if (c.isHighLatin1()) {
                    chars[3] = chars[3] + 4.3333335f
                } else {
                    chars[3] = chars[3] + 3.3333333f
                }

                if (c in ' '..'^') {
                    chars[4] = chars[4] + 0.75f
                } else if (c.isHighLatin1()) {
                    chars[4] = chars[4] + 4.25f
                } else {
                    chars[4] = chars[4] + 3.25f
                }

                // Slot 5 costs exactly one unit per character, whatever its class.
                chars[5] = chars[5] + 1f

                // Decisions start only after four characters. Before that the loop just
                // accumulates costs.
                if (j >= 4) {
                    val min = IntArray(6)
                    val minIdx = ByteArray(6)

                    // min receives the ceilings of the costs and minIdx marks the slots tied at
                    // the smallest ceiling. wasMin2 then counts how many slots share that minimum.
                    findMinCost(chars, min, minIdx)
                    var wasMin2 = 0
                    for (l in 0..5) {
                        wasMin2 += minIdx[l]
                    }

                    // Worked case: from model 0, reading "1234" raises slot 0 to 0 + 4 × 0.5 = 2.
                    // Slots 1 to 5 reach ceilings 4, 4, 4, 4 and 6, so slot 0 is strictly cheapest
                    // and 0 is returned.
                    if (min[0] < min[5] && min[0] < min[1] && min[0] < min[2] && min[0] < min[3] && min[0] < min[4]) {
                        return 0
                    }

                    // Reached when slot 0 is not strictly cheapest. If slot 5 is no cheaper than
                    // slot 0 and one of slots 1 to 4 reaches the minimum, a sole winner among 4, 2
                    // and 3 is returned, checked in that order. Otherwise the else branch returns
                    // 5.
                    if (min[5] >= min[0] && (minIdx[1] + minIdx[2] + minIdx[3] + minIdx[4] != 0)) {
                        if (wasMin2 == 1 && minIdx[4] > 0) {
                            return 4
                        } else if (wasMin2 == 1 && minIdx[2] > 0) {
                            return 2
                        } else if (wasMin2 == 1 && minIdx[3] > 0) {
                            return 3
                        }

                        // Slot 1 needs a margin: its ceiling plus one must be below slots 0, 5, 4
                        // and 2. If it is also below slot 3 the result is 1; on a tie with slot 3
                        // the lookahead decides. If neither holds, scanning continues with the
                        // next character.
                        if (min[1] + 1 < min[0] && min[1] + 1 < min[5] && min[1] + 1 < min[4] && min[1] + 1 < min[2]) {
                            if (min[1] < min[3]) {
                                return 1
                            } else if (min[1] == min[3]) {
                                // Scans from startIdx + j + 1 while characters stay in the
                                // isUppercaseOrSymbol set. A '\r', '*' or '>' found first returns
                                // 3; the first character outside the set, or the end of input,
                                // falls through to return 1.
                                for (l in (startIdx + j + 1) until slen) {
                                    if (sb[l] == '\r' || sb[l] == '*' || sb[l] == '>') {
                                        return 3
                                    } else if (!sb[l].isUppercaseOrSymbol()) {
                                        break
                                    }
                                }

                                return 1
                            }
                        }
                    } else {
                        return 5
                    }
                }

                i++
                j++
            }

            // end of input reached
            val min = IntArray(6)
            val minIdx = ByteArray(6)

            val min2 = findMinCost(chars, min, minIdx)
            var wasMin2 = 0
            for (l in 0..5) {
                wasMin2 += minIdx[l]
            }

            if (min[0] == min2) {
                return 0
            }

            // Otherwise a sole winner is taken in the order 5, 4, 2, 3. Every other case,
            // including ties among the other slots or a sole win by slot 1, falls back to 1.
            return if (wasMin2 == 1 && minIdx[5] > 0) {
                5
            } else if (wasMin2 == 1 && minIdx[4] > 0) {
                4
            } else if (wasMin2 == 1 && minIdx[2] > 0) {
                2
            } else if (wasMin2 == 1 && minIdx[3] > 0) {
                3
            } else {
                1
            }


        }

        @JvmStatic
        fun findMinCost(chars: FloatArray, min: IntArray, minIdx: ByteArray): Int {
            // Find values that are min
            var minValue = Int.MAX_VALUE
            Arrays.fill(minIdx, 0.toByte())

            for (l in 0..5) {
                min[l] = Math.ceil(chars[l].toDouble()).toInt()

                if (minValue > min[l]) {
                    // A new smaller value clears every earlier mark before the slot marks itself
                    // just below.
                    Arrays.fill(minIdx, 0.toByte())
                    minValue = min[l]
                }

                if (minValue == min[l]) {
                    minIdx[l]++
                }
            }
            return minValue
        }

        @JvmStatic
        fun Char.isAsciiDigit(): Boolean = this in '0'..'9'
        /**
         * The class that slot 3 rewards and that the tie lookahead in computeLineBreak scans over:
         * carriage return, '*', '>', space, digits and A–Z.
         */
        @JvmStatic
        fun Char.isUppercaseOrSymbol(): Boolean =
            this == '\r' || this == '*' || this == '>' || this == ' ' ||
                    (this >= '0' && this <= '9') || this in 'A'..'Z'
        /**
         * Covers U+0080 through U+00FF inclusive. These characters get the highest per-character
         * cost in every slot except slot 5.
         */
        @JvmStatic
        fun Char.isHighLatin1(): Boolean = this in '\u0080'..'\u00ff'
        @JvmStatic
        fun Char.throwIllegalCharacter() {
            // Always throws. The code is shown as four lowercase hex digits, so 'é' appears as
            // 0x00e9 in the message.
            val hexString = Integer.toHexString(this.code)
            val hexPadded = "0000".substring(0, 4 - hexString.length) + hexString
            throw IllegalArgumentException("Illegal character: " + this + " (0x" + hexPadded + ")")
        }

        @JvmStatic
        fun getNavigationId(menuID: Int): Int {
            var navigationId = 0
            when (menuID) {
                0 -> navigationId = R.id.nav_home
                1 -> navigationId = R.id.nav_push_message
                2 -> navigationId = R.id.nav_announcement
                3 -> navigationId = R.id.nav_enotice
                4 -> navigationId = R.id.nav_galmevo
                5 -> navigationId = R.id.nav_school_bus
                6 -> navigationId = R.id.nav_apply_leave
                7 -> navigationId = R.id.nav_apply_temperature
                8 -> navigationId = R.id.nav_apply_temperature_for_macau
                9 -> navigationId = R.id.nav_apply_temperature_for_hk
                10 -> navigationId = R.id.nav_rensatec
                11 -> navigationId = R.id.nav_school_calendar
                12 -> navigationId = R.id.nav_ehomework
                13 -> navigationId = R.id.nav_epayment
                14 -> navigationId = R.id.nav_epayment_multiple_top_up
                15 -> navigationId = R.id.nav_epayment_tng
                16 -> navigationId = R.id.nav_epayment_alipay
                17 -> navigationId = R.id.nav_epayment_tapandgo
                18 -> navigationId = R.id.nav_epayment_fps
                19 -> navigationId = R.id.nav_epayment_visamaster
                20 -> navigationId = R.id.nav_epayment_wechatpay
                21 -> navigationId = R.id.nav_epayment_multiple
                22 -> navigationId = R.id.nav_epayment_sis
                23 -> navigationId = R.id.nav_group_message
                24 -> navigationId = R.id.nav_digital_channels
                25 -> navigationId = R.id.nav_school_info
                26 -> navigationId = R.id.nav_medical_caring
                27 -> navigationId = R.id.nav_incentive_scheme
                28 -> navigationId = R.id.nav_eenrolment
                29 -> navigationId = R.id.nav_eschoolbus
                30 -> navigationId = R.id.nav_iportfolio
                31 -> navigationId = R.id.nav_reprintcard
                32 -> navigationId = R.id.nav_epos
                33 -> navigationId = R.id.nav_imail
                34 -> navigationId = R.id.nav_elearning_timetable
                35 -> navigationId = R.id.nav_auth_code
                38 -> navigationId = R.id.nav_incentive_scheme2
                39 -> navigationId = R.id.nav_parent_web
                40 -> navigationId = R.id.nav_lesson_attendance
                41 -> navigationId = R.id.nav_eReportCardKG
                42 -> navigationId = R.id.nav_elib_plus
                43 -> navigationId = R.id.nav_about_us
                44 -> navigationId = R.id.nav_parent_consultation
                45 -> navigationId = R.id.nav_esport
                46 -> navigationId = R.id.nav_swimming_gala
                47 -> navigationId = R.id.nav_esurvey
                48 -> navigationId = R.id.nav_physical_fitness
                49 -> navigationId = R.id.nav_technical_support
            }
            return navigationId
        }

        @JvmStatic
        fun buildRequest(documentId: String, downloadUrl: String): Component<LibraryVersion> {
            // The two strings go to LibraryVersion.create as its name and version arguments.
            val enc_api = LibraryVersion.create(documentId, downloadUrl)
            val builder = Component.builder(LibraryVersion::class.java)
            // intoSet makes this a set contribution, so several such components can coexist. The
            // factory returns the same prebuilt instance every time.
            builder.intoSet()
            builder.factory { enc_api }
            return builder.build()
        }

        @JvmStatic
        fun buildNotification(context: Context, notificationTitle: String?, messageContent: String?, messageTitle: String?, flags: NotificationCompat.InboxStyle, pendingIntent: PendingIntent?): NotificationCompat.Builder {
            val b2: NotificationCompat.Builder

            // On Android O and later the channel is registered on every call; registering an
            // existing channel id again does not reset the user's settings for it. The builder's
            // channel id "default" must be the id of the channel that createDefaultChannel
            // returns, or nothing is shown.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                CompatHelper.noOp()

                // Create the notification channel
                val channelName = context.resources.getString(R.string.notification)
                val androidChannel = CompatHelper.createDefaultChannel(channelName)

                b2 = NotificationCompat.Builder(context, "default")
                val notificationManager = context.getSystemService(Context.NOTIFICATION_SERVICE) as NotificationManager
                notificationManager.createNotificationChannel(androidChannel)
            } else {
                // Platforms before O have no channels, so the single-argument constructor is used.
                b2 = NotificationCompat.Builder(context)
            }
            b2.setSmallIcon(R.drawable.eclass_notification)
            b2.setColor(context.resources.getColor(R.color.actionbar_color))
            b2.setContentTitle(notificationTitle)
            b2.setContentText(messageContent)
            // Tapping the notification dismisses it.
            b2.setAutoCancel(true)
            b2.setTicker(messageTitle)
            // DEFAULT_ALL includes the lights, so FLAG_SHOW_LIGHTS is set as well
            b2.setDefaults(NotificationCompat.DEFAULT_ALL)
            // Posting again under the same id alerts again each time.
            b2.setOnlyAlertOnce(false)

            if (pendingIntent != null) {
                // Set the intent that will fire when the user taps the notification
                b2.setContentIntent(pendingIntent)
            }
            b2.setStyle(flags)
            return b2
        }

        @JvmStatic
        fun buildServiceNotification(service: android.app.Service, notificationTitle: String?, messageContent: String?, messageTitle: String?, flags: NotificationCompat.InboxStyle, pendingIntent: PendingIntent?): NotificationCompat.Builder {
            val b2: NotificationCompat.Builder

            // The channel is registered on every post, under the same "default" id rule as
            // buildNotification.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                CompatHelper.noOp()

                // Create the notification channel
                val channelName = service.resources.getString(R.string.notification)
                val androidChannel = CompatHelper.createDefaultChannel(channelName)

                b2 = NotificationCompat.Builder(service, "default")
                val notificationManager = service.getSystemService(Context.NOTIFICATION_SERVICE) as NotificationManager
                notificationManager.createNotificationChannel(androidChannel)
            } else {
                b2 = NotificationCompat.Builder(service)
            }
            b2.setSmallIcon(R.drawable.eclass_notification)
            b2.setColor(service.resources.getColor(R.color.actionbar_color))
            b2.setContentTitle(notificationTitle)
            b2.setContentText(messageContent)
            b2.setAutoCancel(true)
            b2.setTicker(messageTitle)
            // DEFAULT_ALL includes the lights, so FLAG_SHOW_LIGHTS is set as well
            b2.setDefaults(NotificationCompat.DEFAULT_ALL)
            b2.setOnlyAlertOnce(false)

            if (pendingIntent != null) {
                // Set the intent that will fire when the user taps the handsets notification
                b2.setContentIntent(pendingIntent)
            }
            b2.setStyle(flags)
            return b2
        }

        // Creates an explicit intent for an Activity in your app
        @JvmStatic
        fun createPendingIntent(
            context: Context,
            account: AccountInfo,
            studentID: Int,
            notificationId: Int
        ): PendingIntent? {
            // Status 1 opens MainActivity with account, student and IsFromGCM extras. Status 6
            // opens AccountActivity with an empty bundle. Any other status produces an empty
            // Intent with no component.
            val intent: Intent
            val args = Bundle()
            val stackBuilder = ArrayList<Intent>()
            when (account.status) {
                1 -> {
                    intent = Intent(context, MainActivity::class.java)
                    args.putInt("AppAccountID", account.appAccountId)
                    args.putInt("AppStudentID", studentID)
                    args.putBoolean("IsFromGCM", true)
                    intent.putExtras(args)

                    // add entire hierarchy for the action intent
                    val parentName = ComponentName(context, MainActivity::class.java)
                    // insertAt is 0 because the list is still empty. Each ancestor found by
                    // walking the manifest's parent declarations is inserted at the front, so the
                    // list ends with the root ancestor first.
                    val insertAt = stackBuilder.size
                    try {
                        var parent = NavUtils.getParentActivityIntent(context, parentName)
                        while (parent != null) {
                            stackBuilder.add(insertAt, parent)
                            parent = NavUtils.getParentActivityIntent(context, parent.component!!)
                        }
                    } catch (e: PackageManager.NameNotFoundException) {
                        // A declared parent that cannot be resolved surfaces as
                        // IllegalArgumentException.
                        throw IllegalArgumentException(e)
                    }
                }
                6 -> {
                    intent = Intent(context, AccountActivity::class.java)
                    intent.putExtras(args)

                    // add entire hierarchy for the action intent
                    val parentName = ComponentName(context, AccountActivity::class.java)
                    val insertAt = stackBuilder.size
                    try {
                        var parent = NavUtils.getParentActivityIntent(context, parentName)
                        while (parent != null) {
                            stackBuilder.add(insertAt, parent)
                            parent = NavUtils.getParentActivityIntent(context, parent.component!!)
                        }
                    } catch (e: PackageManager.NameNotFoundException) {
                        throw IllegalArgumentException(e)
                    }
                }
                else -> intent = Intent()
            }
            // The target activity goes last, so it is on top of the rebuilt stack when the pending
            // intent fires.
            stackBuilder.add(intent)
            if (stackBuilder.isEmpty()) {
                throw IllegalStateException("No intents added to TaskStackBuilder; cannot getPendingIntent")
            }
            val intentArray = stackBuilder.toTypedArray()
            // The first intent is copied and given these flags, so the launch clears any existing
            // task and rebuilds it from this stack over the home screen.
            intentArray[0] = Intent(intentArray[0])
                .addFlags(
                    Intent.FLAG_ACTIVITY_NEW_TASK
                            or Intent.FLAG_ACTIVITY_CLEAR_TASK
                            or Intent.FLAG_ACTIVITY_TASK_ON_HOME
                )

            // The notification id serves as the request code, so different notifications get
            // separate PendingIntents. Without FLAG_UPDATE_CURRENT, an existing one with the same
            // code and equivalent intents keeps its older extras, because extras are not part of
            // intent matching.
            return PendingIntent.getActivities(
                context,
                notificationId,
                intentArray,
                PendingIntent.FLAG_IMMUTABLE,
                null
            )
        }

        // Creates an explicit intent for an Activity in your app
        @JvmStatic
        fun createMessagePendingIntent(
            service: android.app.Service,
            account: AccountInfo,
            studentID: Int,
            notificationId: Int,
            groupID: Int
        ): PendingIntent? {
            // Builds the same stack as createPendingIntent, but the MainActivity extras also carry
            // TargetMessageGroupID.
            val intent: Intent
            val args = Bundle()
            val stackBuilder = ArrayList<Intent>()
            when (account.status) {
                1 -> {
                    intent = Intent(service, MainActivity::class.java)
                    args.putInt("AppAccountID", account.appAccountId)
                    args.putInt("AppStudentID", studentID)
                    args.putBoolean("IsFromGCM", true)
                    args.putInt("TargetMessageGroupID", groupID)
                    intent.putExtras(args)

                    // add entire hierarchy for the action intent
                    val parentName = ComponentName(service, MainActivity::class.java)
                    val insertAt = stackBuilder.size
                    try {
                        var parent = NavUtils.getParentActivityIntent(service, parentName)
                        while (parent != null) {
                            stackBuilder.add(insertAt, parent)
                            parent = NavUtils.getParentActivityIntent(service, parent.component!!)
                        }
                    } catch (e: PackageManager.NameNotFoundException) {
                        throw IllegalArgumentException(e)
                    }
                }
                6 -> {
                    intent = Intent(service, AccountActivity::class.java)
                    intent.putExtras(args)

                    // add entire hierarchy for the action intent
                    val parentName = ComponentName(service, AccountActivity::class.java)
                    val insertAt = stackBuilder.size
                    try {
                        var parent = NavUtils.getParentActivityIntent(service, parentName)
                        while (parent != null) {
                            stackBuilder.add(insertAt, parent)
                            parent = NavUtils.getParentActivityIntent(service, parent.component!!)
                        }
                    } catch (e: PackageManager.NameNotFoundException) {
                        throw IllegalArgumentException(e)
                    }
                }
                else -> intent = Intent()
            }
            stackBuilder.add(intent)
            if (stackBuilder.isEmpty()) {
                throw IllegalStateException("No intents added to TaskStackBuilder; cannot getPendingIntent")
            }
            val intentArray = stackBuilder.toTypedArray()
            intentArray[0] = Intent(intentArray[0])
                .addFlags(
                    Intent.FLAG_ACTIVITY_NEW_TASK
                            or Intent.FLAG_ACTIVITY_CLEAR_TASK
                            or Intent.FLAG_ACTIVITY_TASK_ON_HOME
                )

            // For group messages the request code is appAccountId + 10000, shared by all groups of
            // one account. FLAG_UPDATE_CURRENT therefore lets the latest groupID replace the
            // earlier extras.
            return PendingIntent.getActivities(
                service,
                notificationId,
                intentArray,
                PendingIntent.FLAG_IMMUTABLE or PendingIntent.FLAG_UPDATE_CURRENT,
                null
            )
        }
    }
}
