/*
 * Each instance acts for one target object fixed at construction, and the integer type picks which
 * branch runs when a shared callback fires, such as a Volley response or error, a search query, a
 * pull-to-refresh or a popup menu click. Constructors either take a target and type directly or
 * build a derived target: an array of weekday names, a read-only copy of a map, or a
 * SparseBooleanArray. Methods that ignore type cast target straight to the class they expect, so
 * an instance only works with a target of that class; any other target fails with
 * ClassCastException. Response branches decrypt the JSON through the target's own client, then
 * parse, store or show the result and update the target's view on both success and failure paths.
 * The Glide factory methods hand back loaders whose fetchers read local URIs through target as a
 * ContentResolver.
 */
package app.callback

import android.app.Activity
import android.app.AlertDialog
import android.content.ContentResolver
import android.content.Context
import android.content.Intent
import android.net.Uri
import android.os.Bundle
import android.os.DeadObjectException
import android.os.RemoteException
import android.view.inputmethod.InputMethodManager
import app.attachment.AttachmentListener
import android.util.SparseBooleanArray
import app.background.RequestHelper
import app.background.DialogClickListener
import app.background.SyncTask
import app.background.ModeFilter
import app.epayment.MultiPurposeAsyncTask
import app.compat.ShapeAppearanceBuilder
import app.connection.ConnectionStatus
import app.core.LocalDataStore
import app.data.AppDataHelper
import app.core2.ServiceClient
import app.dispatch4.JsonModelParser
import app.download.DownloadManager
import galmevo.GalmeVoLoadTask
import galmevo.GalmeVoMonthFragment
import app.format2.ValueMapper
import com.ralravik.eclass.groupmessage.GroupMessageImageFragment
import app.groupmessage.GroupMessageListFragment
import app.groupmessage.MuteAlertDialogFragment
import app.groupmessage.ViewStateCallback
import app.lifecycle.LifecycleCallbacks
import com.bumptech.glide.load.model.ModelLoader
import com.bumptech.glide.load.model.ModelLoaderFactory
import com.bumptech.glide.load.model.MultiModelLoaderFactory
import com.bumptech.glide.load.model.UriLoader
import com.bumptech.glide.load.data.DataFetcher
import com.bumptech.glide.load.data.StreamLocalUriFetcher
import java.io.InputStream
import app.model.Album
import app.model.AlbumItem
import app.model.BilingualItem
import app.model2.AppUtils
import com.android.volley.Response
import com.handmark.pulltorefresh.library.PullToRefreshBase
import android.widget.ListView
import app.service.ErrorCallback
import app.service.ServiceCallback
import app.service.ServiceFeatures
import app.service.ServiceRequest
import app.temperature.ApplyTemperatureRecordFragment
import app.ui.PlaybackView
import app.widget.NavigationListener
import androidx.appcompat.widget.SearchView
import app.view.tree.TaggedWrapper
import com.alipay.sdk.app.AuthTask
import com.android.volley.VolleyError
import com.ralravik.eclass.R
import com.ralravik.eclass.announcement.AnnouncementWebViewFragment
import com.ralravik.eclass.digitalchannels.PhotoListRequester
import com.ralravik.eclass.eschoolbus.RidingRecordFragment
import com.ralravik.eclass.enotice.ENoticeWebViewFragment
import com.ralravik.eclass.groupmessage.GroupMessageImageActivity
import com.ralravik.eclass.homework.HomeworkFragment
import com.ralravik.eclass.includes.MyApplication
import com.ralravik.eclass.paymentByTng.EPaymentFragment
import com.ralravik.eclass.paymentByTng.EPaymentRecordFragment
import com.ralravik.eclass.paymentByTng.ToPayFragment
import com.ralravik.eclass.paymentSIS.EPaymentSISFragment
import com.google.android.gms.common.api.Scope
import com.tonyodev.fetch2.Download
import hk.obnelor.elibraryplusreader.presentation.reader.ReaderTag
import java.sql.Timestamp
import java.util.Collections
import java.util.Date
import net.zetetic.database.sqlcipher.SQLiteDatabase
import org.json.JSONException
import org.json.JSONObject

class MultiCallback : 
    ModelLoaderFactory<Uri, InputStream>,
    HighlightClickListener,
    UriLoader.LocalUriFetcherFactory<InputStream>,
    Response.Listener<JSONObject>,
    Response.ErrorListener,
    SearchView.OnQueryTextListener,
    PullToRefreshBase.OnRefreshListener<ListView>,
    AttachmentListener,
    ReaderTag,
    LifecycleCallbacks,
    NavigationListener,
    androidx.appcompat.widget.PopupMenu.OnMenuItemClickListener {

    // Selects which behaviour this shared callback runs for its target.
    @JvmField
    val type: Int
    /**
     * The object every callback acts on; its runtime class must match whatever the running method
     * or type branch casts it to.
     */
    @JvmField
    val target: Any?

    constructor(target: Any?, type: Int) {
        // Neither argument is checked, so the caller must pair each type with a target of the
        // class that type's branches cast to.
        this.type = type
        this.target = target
    }

    constructor(target: DownloadManager) {
        // Type 17 is set here together with a DownloadManager target, which replaceDownload reads.
        this.type = 17
        this.target = target
    }

    constructor(target: Context) {
        this.type = 4
        // Slots 1 to 7 hold Sunday to Saturday, so the numbering matches the Calendar.DAY_OF_WEEK
        // constants (SUNDAY = 1, SATURDAY = 7); slots 0, 8 and 9 stay null.
        this.target = arrayOfNulls<String>(10).apply {
            this[1] = target.resources.getString(R.string.sunday)
            this[2] = target.resources.getString(R.string.monday)
            this[3] = target.resources.getString(R.string.tuesday)
            this[4] = target.resources.getString(R.string.wednesday)
            this[5] = target.resources.getString(R.string.thursday)
            this[6] = target.resources.getString(R.string.friday)
            this[7] = target.resources.getString(R.string.saturday)
        }
    }

    constructor(target: TaggedWrapper) {
        this.type = 15
        // The wrapped HashMap is copied before being wrapped read-only, so later changes to
        // target.value do not show through and callers cannot change the copy; a value that is not
        // a HashMap throws ClassCastException.
        this.target = Collections.unmodifiableMap(HashMap(target.value as HashMap<Any?, Any?>))
    }

    constructor() {
        this.type = 2
        // Initial capacity 6; updateSelection writes into this array.
        this.target = SparseBooleanArray(6)
    }

    /**
     * Glide calls build to make a UriLoader that uses this object as its fetcher factory, so each
     * fetch ends in build(Uri) below.
     */
    override fun build(p0: MultiModelLoaderFactory): ModelLoader<Uri, InputStream> = UriLoader(this)

    override fun teardown() {}

    private fun discardString(p0: String) {}
    private fun discardMessage(p0: String) {}

    /**
     * Gets the download list for p0 and replaces the first entry whose id equals p1.id, returning
     * that same list. For ids [3, 7, 9] and p1.id 7, index 1 is replaced; if no id matches, the
     * list comes back unchanged and p1 is not added.
     */
    fun replaceDownload(p0: Int, p1: Download): ArrayList<Download> {
        val list = (target as DownloadManager).getDownloads(p0) as ArrayList<Download>
        var index = -1
        for ((currentIdx, item) in list.withIndex()) {
            if (item.id == p1.id) {
                index = currentIdx
                break
            }
        }
        if (index != -1) list[index] = p1
        return list
    }

    /**
     * Type 12 filters whichever payment tab is on show, chosen by identity (===) against the
     * parent's two child fragments; if neither is current, nothing is filtered. Every other type
     * starts a background SyncTask with the query. True is always returned, so SearchView treats
     * the change as handled.
     */
    override fun onQueryTextChange(p0: String?): Boolean {
        when (type) {
            12 -> {
                MyApplication.logTag
                val paymentFragment = target as EPaymentFragment
                val current = paymentFragment.currentFragment
                if (current === paymentFragment.toPayFragment) {
                    (current as ToPayFragment).let {
                        val listAdapter = it.listAdapter
                        val filter = listAdapter.filter as ModeFilter?
                        filter?.filter(p0)
                    }
                } else if (current === paymentFragment.recordsFragment) {
                    (current as EPaymentRecordFragment).let {
                        val adapter = it.adapter
                        // The records adapter can be null, and then no filter runs.
                        val filter = if (adapter != null) adapter.filter as ModeFilter? else null
                        filter?.filter(p0)
                    }
                }
            }
            else -> {
                MyApplication.logTag
                val fragment = target as GroupMessageListFragment
                // A new task starts on each text change and receives the group message fragment
                // along with the query text.
                SyncTask(15, fragment, p0).execute(*arrayOf<Void>())
            }
        }
        return true
    }

    /**
     * Sets position p0 to true in the array built by the no-argument constructor; a call with p1
     * false leaves the array unchanged.
     */
    fun updateSelection(p0: Int, p1: Boolean) {
        val helper = target as SparseBooleanArray
        if (p1) {
            helper.put(p0, true)
        }
    }

    // Asks the connected service for its remote interface, or reports the failed connection.
    fun dispatchResult(result: ConnectionStatus) {
        // Only status code 0 goes on to request the service; any other code skips to the failure
        // listener at the end.
        if (result.statusCode == 0) {
            val client = target as ServiceClient
            val scopes: Collection<Scope>? = Collections.emptySet()
            val data = Bundle()
            // The request carries the client's service id, this app's package name, an empty
            // extras Bundle, empty scopes, and ServiceFeatures.EMPTY as both the default and the
            // requested features.
            val request = ServiceRequest(client.serviceId)
            request.packageName = client.context.packageName
            request.extras = data
            if (scopes != null) {
                request.scopes = scopes.toTypedArray()
            }
            request.defaultFeatures = ServiceFeatures.EMPTY
            request.features = request.defaultFeatures
            try {
                // The broker is read and used while serviceLock is held; if it is null, nothing is
                // sent and no message is posted.
                synchronized(client.serviceLock) {
                    val broker = client.serviceBroker
                    if (broker != null) {
                        // The ServiceCallback is given the connection id as read at this moment.
                        broker.getService(ServiceCallback(client, client.connectionId.get()), request)
                    }
                }
            } catch (e: DeadObjectException) {
                // DeadObjectException is a subclass of RemoteException, so it has to be caught
                // before it. It posts message 6 with the connection id as arg1 and 1 as arg2.
                val handler = client.handler
                handler.sendMessage(handler.obtainMessage(6, client.connectionId.get(), 1))
            } catch (e: SecurityException) {
                // SecurityException is a RuntimeException, so catching it here keeps it out of the
                // RuntimeException handler below and lets it reach the caller.
                throw e
            } catch (e: RemoteException) {
                // Other remote failures, and the runtime errors below, post message 1 carrying an
                // ErrorCallback built with code 8.
                val connectionId = client.connectionId.get()
                val callback = ErrorCallback(client, 8, null, null)
                val handler = client.handler
                handler.sendMessage(handler.obtainMessage(1, connectionId, -1, callback))
            } catch (e: RuntimeException) {
                val connectionId = client.connectionId.get()
                val callback = ErrorCallback(client, 8, null, null)
                val handler = client.handler
                handler.sendMessage(handler.obtainMessage(1, connectionId, -1, callback))
            }
            return
        }
        // With no failure listener set, the failed status is dropped.
        val listener = (target as ServiceClient).failureListener
        listener?.onFailed(result)
    }

    fun seekMediaTo(p0: Int) {
        // The view is reset first; the seek to p0 then runs only when the view's context is
        // non-null.
        val preview = target as PlaybackView
        preview.reset()
        preview.context?.let {
            it.seekTo(p0.toLong())
        }
    }

    /**
     * On a Volley success, every branch first decrypts the response through the target's client
     * and then reads fields by name. Types 5, 6, 9 and 10 have their own branches, and any other
     * type is handled as a payment result.
     */
    override fun onResponse(p0: JSONObject) {
        when (type) {
            5 -> {
                val response = p0 as JSONObject
                val fragment = target as AnnouncementWebViewFragment
                val resultObj = fragment.apiClient.decryptResponse(response)
                resultObj.toString()
                MyApplication.logTag
                
                try {
                    // The content URL is Result.signUrl with "&parLang=" and the app language
                    // added, so a signUrl S becomes S&parLang=<language>. Only URLs containing
                    // "announcement" load; any other URL shows a notice dialog whose confirm
                    // button runs DialogClickListener type 13 with this callback.
                    fragment.let { f ->
                        val formattedUrl = resultObj.getJSONObject("Result").getString("signUrl") + "&parLang=" + AppUtils.getAppLanguage()
                        f.contentUrl = formattedUrl
                        if (formattedUrl.contains("announcement")) {
                            f.contentUrl?.let { url -> 
                                f.webView.loadUrl(url) 
                            }
                        } else {
                            AlertDialog.Builder(f.activity).apply {
                                setMessage(R.string.alert_notice_delete)
                                setPositiveButton(R.string.confirm, DialogClickListener(this@MultiCallback, 13))
                            }.create().show()
                        }
                    }
                } catch (e: JSONException) {
                    // If Result or signUrl is missing, the exception is thrown before contentUrl
                    // is assigned, so the fragment keeps its previous URL and page.
                    e.printStackTrace()
                }
            }
            // Rebuilds the student's cached photo data. It checks the reply, deletes the old
            // categories, albums and photos, then inserts the new ones level by level, translating
            // remote ids into local row ids so each level can point to the one above it.
            6 -> {
                val response = p0 as JSONObject
                val requester = target as PhotoListRequester
                val apiClient = requester.crypto
                val student = requester.targetUser
                val dataStore = requester.dataStore
                val resultObj = apiClient.decryptResponse(response)
                val school = requester.userInfo
                val isKindergarten = school.schoolType == "K"
                val enableSetting = AppUtils.getStoredValue(
                    MyApplication.instance,
                    "DigitalChannelsEnable",
                    school.schoolCode,
                    requester.accountInfo.id
                )
                // The setting counts as enabled only when it equals "1"; a missing setting or any
                // other value leaves it disabled.
                val channelsEnabled = enableSetting != null && enableSetting == "1"
                try {
                    // Both early returns happen before any delete, so a refused reply or one whose
                    // Result has an Error key reports failure and leaves the cached rows
                    // untouched.
                    if (resultObj.getString("ReturnResult") != "Y") {
                        requester.emptyStateView?.onLoadFailed()
                        return
                    }
                    val result = resultObj.getJSONObject("Result")
                    if (result.has("Error")) {
                        requester.emptyStateView?.onLoadFailed()
                        return
                    }
                    val categoryStudentId = student.typeCode
                    dataStore.initDatabase()
                    val database: SQLiteDatabase = dataStore.database
                    var categoryIds: HashMap<Int, Int>? = null
                    // Each delete opens the database with initDatabase and closes the shared
                    // connection straight after, so the next step has to call initDatabase again
                    // before it uses the database.
                    database.delete("dc2_category", "AppStudentID = $categoryStudentId", null)
                    LocalDataStore.closeConnection()
                    val albumStudentId = student.typeCode
                    dataStore.initDatabase()
                    // Only albums with both flags at 0 are removed, so the favourite and
                    // recommended albums outlive the refresh and their local ids are read again
                    // below.
                    dataStore.database.delete(
                        "dc2_album",
                        "AppStudentID = $albumStudentId AND IsFavoriteAlbum = 0 AND IsRecommendedAlbum = 0",
                        null
                    )
                    LocalDataStore.closeConnection()
                    val photoStudentId = student.typeCode
                    dataStore.initDatabase()
                    dataStore.database.delete("dc2_photo", "AppStudentID = $photoStudentId", null)
                    LocalDataStore.closeConnection()
                    // CategoryList and PhotoTypeList are optional and become null when absent.
                    // AlbumList and PhotoList are required: if either is missing, JSONException
                    // reports failure after the three deletes have already run.
                    val categoryList = if (result.has("CategoryList")) result.getJSONArray("CategoryList") else null
                    val albumList = result.getJSONArray("AlbumList")
                    val photoList = result.getJSONArray("PhotoList")
                    val photoTypeList = if (result.has("PhotoTypeList")) result.getJSONObject("PhotoTypeList") else null
                    dataStore.ensureFavoriteAlbum(student.typeCode)
                    dataStore.ensureRecommendedAlbum(student.typeCode)
                    val favoriteAlbum = dataStore.getFavoriteAlbum(student.typeCode)
                    val recommendedAlbum = dataStore.getRecommendedAlbum(student.typeCode)
                    val favoriteAlbumId = favoriteAlbum.appAlbumId
                    val recommendedAlbumId = recommendedAlbum.appAlbumId
                    // Kindergartens without the module setting store albums without categories.
                    val withoutCategories: Boolean
                    if (isKindergarten && !channelsEnabled) {
                        withoutCategories = true
                    } else {
                        dataStore.insertCategories(
                            JsonModelParser.parseCategories(student.typeCode, categoryList)
                        )
                        val categories = dataStore.getCategories(student.typeCode)
                        categoryIds = HashMap()
                        // Maps each server category id to its local row id; for example, server
                        // category 12 stored as local row 3 gives {12: 3}. parseAlbums uses this
                        // map to link albums, and it stays null when albums are stored without
                        // categories.
                        for (category in categories as ArrayList<AlbumItem>) {
                            categoryIds[category.categoryId.toInt()] = category.appCategoryId
                        }
                        withoutCategories = false
                    }
                    dataStore.insertAlbums(
                        JsonModelParser.parseAlbums(student.typeCode, albumList, categoryIds, withoutCategories)
                    )
                    // Reading back every album of the student, the special ones included, maps
                    // each remote albumId to its local appAlbumId; parsePhotos uses this map
                    // together with the favourite and recommended ids.
                    val albums = dataStore.getStudentAlbums(student.typeCode)
                    val albumIds = HashMap<Int, Int>()
                    for (album in albums as ArrayList<Album>) {
                        val remoteId = album.albumId
                        val localId = album.appAlbumId
                        albumIds[remoteId] = localId
                    }
                    dataStore.insertPhotos(
                        JsonModelParser.parsePhotos(
                            student.typeCode,
                            photoList,
                            photoTypeList,
                            albumIds,
                            favoriteAlbumId,
                            recommendedAlbumId
                        )
                    )
                    requester.emptyStateView?.onLoaded()
                } catch (e: JSONException) {
                    e.printStackTrace()
                    // A parse error part-way through still reports failure, even if some rows were
                    // already replaced.
                    requester.emptyStateView?.onLoadFailed()
                }
            }
            9 -> {
                val response = p0 as JSONObject
                val fragment = target as RidingRecordFragment
                try {
                    val resultObj = fragment.sessionEncoder.decryptResponse(response)
                    resultObj.toString()
                    MyApplication.logTag
                    // When ReturnResult is "Y", the riding records are parsed and handed to
                    // MultiPurposeAsyncTask together with this callback instead of being applied
                    // here. Any other result, or a parse error, refreshes the fragment's empty
                    // state instead.
                    if (resultObj.getString("ReturnResult") == "Y") {
                        val jsonArray = resultObj.getJSONArray("Result")
                        val list = JsonModelParser.parseRidingRecords(fragment.studentId, jsonArray)
                        MultiPurposeAsyncTask(this, list, 1).execute(*arrayOf<String>())
                    } else {
                        RidingRecordFragment.updateEmptyState(fragment)
                    }
                } catch (e: JSONException) {
                    e.printStackTrace()
                    MyApplication.logTag
                    RidingRecordFragment.updateEmptyState(fragment)
                }
            }
            10 -> {
                val response = p0 as JSONObject
                val sync = target as RequestHelper
                val apiClient = sync.encoder as AppDataHelper
                val student = sync.student as BilingualItem
                val resultObj = apiClient.decryptResponse(response)
                try {
                    val jsonArray = resultObj.getJSONObject("Result").getJSONArray("ClassHwImagePath")
                    val list = JsonModelParser.parseHomeworkImages(student.typeCode, jsonArray)
                    // An empty image list keeps the cached paths; only a non-empty list replaces
                    // the student's stored paths.
                    if (!list.isEmpty()) {
                        (sync.dataStore as LocalDataStore).replaceClassHwImagePaths(list, student.typeCode)
                    }
                    // The fragment may be null; then the adapter refresh and stopping the spinner
                    // are skipped. The success and JSON-error paths both run these two UI steps.
                    val fragment = sync.fragment as HomeworkFragment?
                    if (fragment != null) {
                        fragment.notifyParentAdapter()
                        fragment.swipeRefreshLayout.setRefreshing(false)
                    }
                } catch (e: JSONException) {
                    e.printStackTrace()
                    val fragment = sync.fragment as HomeworkFragment?
                    if (fragment != null) {
                        fragment.notifyParentAdapter()
                        fragment.swipeRefreshLayout.setRefreshing(false)
                    }
                }
            }
            else -> {
                val response = p0 as JSONObject
                val fragment = target as EPaymentSISFragment
                val resultObj = fragment.apiClient.decryptResponse(response)
                resultObj.toString()
                MyApplication.logTag
                try {
                    // A top-level ErrorCode counts only when it is a String; a non-String
                    // ErrorCode falls through to the Result path. There, a non-empty
                    // Result.Error.ErrorCode is shown inside the error text, and an empty code
                    // shows the payment result.
                    if (resultObj.has("ErrorCode") && resultObj.get("ErrorCode") is String) {
                        EPaymentSISFragment.handleErrorCode(fragment, resultObj.getString("ErrorCode"))
                    } else {
                        val result = resultObj.getJSONObject("Result")
                        val errorCode = result.getJSONObject("Error").getString("ErrorCode")
                        if (!errorCode.isEmpty()) {
                            fragment.showErrorDialog(
                                fragment.app.getString(R.string.payment_other_error_code, errorCode)
                            )
                        } else {
                            fragment.showPaymentResult(result)
                        }
                    }
                } catch (e: JSONException) {
                    // Any missing key in the reply ends in the generic not-successful dialog.
                    fragment.showErrorDialog(fragment.app.getString(R.string.payment_not_success))
                    e.printStackTrace()
                }
            }
        }
    }

    /**
     * On a Volley failure, type 8 shows a not-successful dialog, type 13 loads the payment records
     * again, type 21 tells the view-state callback to hide, and any other type resets the mute
     * dialog with (false, false).
     */
    override fun onErrorResponse(p0: VolleyError) {
        when (type) {
            8 -> {
                val fragment = target as ENoticeWebViewFragment
                fragment.showDialog(fragment.app.getString(R.string.payment_not_success))
                p0.toString()
                MyApplication.logTag
            }
            13 -> {
                p0.toString()
                MyApplication.logTag
                (target as EPaymentRecordFragment).loadRecords()
            }
            21 -> {
                p0.printStackTrace()
                MyApplication.logTag
                // bottomEdge may be null, and then onHidden is skipped.
                val callback = (target as ShapeAppearanceBuilder).bottomEdge as ViewStateCallback?
                callback?.onHidden()
            }
            else -> {
                p0.toString()
                MyApplication.logTag
                (target as MuteAlertDialogFragment).updateState(false, false)
            }
        }
    }

    override fun onStart() {}
    override fun onStop() {}

    /**
     * Returning false lets SearchView run its default submit action; filtering happens in
     * onQueryTextChange instead.
     */
    override fun onQueryTextSubmit(p0: String?): Boolean {
        return false
    }

    override fun onPause() {}
    override fun onDestroyView() {}
    override fun onFinish() {}

    /**
     * The target must be a ContentResolver; the fetcher opens p0 through it as an InputStream for
     * Glide.
     */
    override fun build(p0: Uri): DataFetcher<InputStream> {
        return StreamLocalUriFetcher(target as ContentResolver, p0)
    }

    /**
     * Hides the soft keyboard and leaves camera mode if the fragment is in it. It then returns the
     * stored photo path and the caption p0 as RESULT_OK extras and finishes the activity.
     * activity!! throws NullPointerException if the fragment is not attached.
     */
    override fun returnPhotoResult(p0: String?) {
        MyApplication.logTag
        val fragment = target as GroupMessageImageFragment
        
        fragment.let { f ->
            val currentFocus = f.activity!!.currentFocus
            if (currentFocus != null) {
                val imm = f.activity!!.getSystemService(Context.INPUT_METHOD_SERVICE) 
                    as InputMethodManager
                imm.hideSoftInputFromWindow(currentFocus.windowToken, 0)
            }
            
            if (f.mode == "Camera") {
                f.updateMode(false)
            }
            
            val callback = f.callback
            val photoPath = f.photoPath
            // The result goes to the activity held as the fragment's callback, which must be a
            // GroupMessageImageActivity.
            val activity: Activity = callback as GroupMessageImageActivity
            val intent = Intent()
            intent.putExtra("photoPath", photoPath)
            intent.putExtra("photoText", p0)
            activity.setResult(Activity.RESULT_OK, intent)
            activity.finish()
        }
    }

    /**
     * Both branches stamp the pull-to-refresh label with the current time before loading. Type 16
     * always starts a month load task using the fragment's student, year, month and account key.
     */
    override fun onRefresh(p0: PullToRefreshBase<ListView>) {
        when (type) {
            16 -> {
                val record = target as GalmeVoMonthFragment
                val timestamp = Timestamp(Date().time)
                val formattedDate = AppUtils.formatChatDate(timestamp, record.app, true, true)
                p0.loadingLayoutProxy.setLastUpdatedLabel(formattedDate)
                GalmeVoLoadTask(
                    record, record.app, 
                    1, 
                    record.studentId, 
                    record.year, 
                    record.month, 
                    record.accountKey
                ).execute()
            }
            else -> {
                val record = target as ApplyTemperatureRecordFragment
                val timestamp = Timestamp(Date().time)
                val formattedDate = AppUtils.formatChatDate(timestamp, record.app, true, true)
                p0.loadingLayoutProxy.setLastUpdatedLabel(formattedDate)
                // While a request is already out, only the label changes and no second load
                // starts; otherwise the adapter's loaded flag is cleared before the reload.
                if (!record.requestSent) {
                    record.adapter.loaded = false
                    record.loadRecords()
                }
            }
        }
    }

    /**
     * Type 11: the homework sort popup. The tapped item's place in the menu (0 due date, 1 start
     * date, 2 subject) becomes the pager's currentTab, and the page on show reloads in that order.
     * Type 7: the photo viewer's download / more-info popup, run by AppDataHelper.onMenuItemSelected.
     */
    override fun onMenuItemClick(p0: android.view.MenuItem): Boolean {
        if (type == 7) {
            val context = (target as com.ralravik.eclass.digitalchannels.PhotoViewFragment).requireContext()
            return AppDataHelper(this, 7).onMenuItemSelected(androidx.appcompat.view.menu.MenuBuilder(context), p0)
        }
        val pager = target as com.ralravik.eclass.homework.HomeworkPagerFragment
        val sortId = when (p0.itemId) {
            R.id.hw_sort_start_date -> 1
            R.id.hw_sort_subject -> 2
            else -> 0
        }
        pager.currentTab = sortId
        val page = pager.pagerAdapter.instantiateItem(pager.viewPager, pager.viewPager.currentItem)
        // Pages that are not a HomeworkFragment get no reload, even though currentTab has already
        // changed.
        if (page is HomeworkFragment) {
            com.ralravik.eclass.homework.LoadHomeworkTask(page, sortId).execute()
        }
        return true
    }

    override fun runAuthTask() {
        AuthTask.a(target as AuthTask)
    }

    /**
     * Converts between a display string and a stored integer that is offset by minWidth. With
     * values [X, Y, Z] and minWidth 1, input Y (index 1) is set as 2, and a returned 3 maps back
     * to Z. An input not in values gives indexOf -1, so minWidth - 1 is passed. A null result from
     * trySet returns null, and a returned value outside the range of values throws
     * IndexOutOfBoundsException.
     */
    override fun mapValue(p0: Any?, p1: Any?): Any? {
        val userInput = p1 as String
        val mapper = target as ValueMapper
        val accessorFunction = mapper.field.accessor
        val options = mapper.values
        val inputIndex = options.indexOf(userInput)
        val field = mapper.field
        val selectedIndex = accessorFunction.trySet(p0, inputIndex + field.minWidth) as Int?
        if (selectedIndex != null) {
            val id = selectedIndex - field.minWidth
            return options[id] as String
        }
        return null
    }

}
