/*
 * Adapts one stored value to many unrelated callback and factory interfaces, and the kind passed
 * at construction picks the branch in the methods that serve several roles. Most methods cast
 * value to the type their role expects, so calling a method that doesn't match how the instance
 * was built throws ClassCastException. The secondary constructors fix kind: a ContentInfo gives 0,
 * and a media3 AudioAttributes is converted to a platform one under kind 14. The Volley listeners,
 * the Glide loader factory, toString and onQueryTextChange branch on kind, while the other methods
 * ignore it.
 */
package app.view.tree

import android.content.ClipData
import android.content.ContentResolver
import android.content.Context
import android.content.Intent
import android.content.res.AssetManager
import android.content.res.Resources
import android.media.AudioAttributes
import android.net.Uri
import android.os.Build
import android.os.Bundle
import android.view.ContentInfo
import android.view.View
import android.view.accessibility.AccessibilityNodeInfo
import android.widget.Toast
import androidx.core.widget.NestedScrollView
import androidx.viewpager2.widget.ViewPager2
import app.background.ApplyResultDialog
import app.background.HomeworkRequest
import app.background.ModeFilter
import app.background.SyncTask
import app.calendar.DayClickListener
import app.config.FlagHolder
import app.device.RequestFactory
import app.download.Download
import app.downloader.Downloader
import app.engine.JobListener
import app.engine.ResourceJob
import app.entry.EntryMap
import app.entry.EntryState
import app.entry.HeaderSource
import com.bumptech.glide.load.engine.executor.GlideExecutor as TaskExecutor
import app.holder.ForgotPasswordDialogFragment
import app.holder.SchoolCodeDialog
import app.inject.InstanceHolder
import app.inject.ResourceProvider
import app.model.Album
import app.model.NoticeDetail
import app.pager.PageAccessibilityDelegate
import app.scroll.Scroller
import app.store.DatabaseNameFactory
import app.store.EventDatabaseHelper
import androidx.core.util.Pools
import app.transform.Transformer
import app.widget.VisibleWordInfo
import androidx.appcompat.widget.SearchView
import androidx.core.view.accessibility.AccessibilityViewCommand
import com.android.volley.Response
import com.android.volley.VolleyError
import com.ralravik.eclass.R
import com.ralravik.eclass.account.AccountChangePasswordActivity
import com.ralravik.eclass.announcement.AnnouncementFragment
import com.ralravik.eclass.announcement.AnnouncementListFragment
import com.ralravik.eclass.digitalchannels.DC2AlbumActivity
import com.ralravik.eclass.digitalchannels.DC2AlbumListFragment
import com.ralravik.eclass.digitalchannels.PhotoClickListener
import com.ralravik.eclass.digitalchannels.PhotoListRequester
import com.ralravik.eclass.enotice.NoticeListFragment
import com.ralravik.eclass.eschoolbus.ApplyLeaveFragment
import com.ralravik.eclass.eschoolbus.BabysitterListFragment
import com.ralravik.eclass.homework.HomeworkFragment
import com.ralravik.eclass.homework.HomeworkPagerFragment
import com.bumptech.glide.load.data.DataFetcher
import com.bumptech.glide.load.data.StreamAssetPathFetcher
import com.bumptech.glide.load.data.StreamLocalUriFetcher
import com.bumptech.glide.load.model.AssetUriLoader
import com.bumptech.glide.load.model.GlideUrl
import com.bumptech.glide.load.model.ModelCache
import com.bumptech.glide.load.model.ModelLoader
import com.bumptech.glide.load.model.ModelLoaderFactory
import com.bumptech.glide.load.model.MultiModelLoaderFactory
import com.bumptech.glide.load.model.ResourceLoader
import com.bumptech.glide.load.model.UriLoader
import com.bumptech.glide.load.model.stream.HttpGlideUrlLoader
import java.io.InputStream
import org.json.JSONException
import org.json.JSONObject

/**
 * Wraps a single value; [kind] selects which of the implemented roles this instance plays.
 */
class TaggedWrapper(
    @JvmField val value: Any?,
    val kind: Int,
) : ChapterTab, UriLoader.LocalUriFetcherFactory<InputStream>, Scroller, ContentItem, ResourceProvider, Response.Listener<JSONObject>, AccessibilityViewCommand, AssetUriLoader.AssetFetcherFactory<InputStream>, ModelLoaderFactory<Any, InputStream>, Transformer, DayClickListener, SearchView.OnQueryTextListener, PhotoClickListener, Response.ErrorListener {

    constructor(info: ContentInfo) : this(
        value = info,
        kind = 0
    )

    /**
     * With kind 15 the value is a nested wrapper built with kind 10, so that inner wrapper holds a
     * ModelCache of size 500. Kind 27 gets an empty HashMap, and every other kind gets a
     * ModelCache of size 500 directly. The kind-15 shape is the one the fallback branch of
     * build(registry) unwraps.
     */
    constructor(kind: Int) : this(
        value = when (kind) {
            15 -> TaggedWrapper(10)
            27 -> HashMap<Any, Any>()
            else -> ModelCache<Any, Any>(500L)
        },
        kind = kind
    )

    constructor(attributes: androidx.media3.common.AudioAttributes) : this(
        value = attributes.buildAudioAttributes(),
        kind = 14
    )

    private fun ignore(text: String) {
    }

    /**
     * This accessor and flags, getSource and contentInfo all assume an instance made by the
     * ContentInfo constructor, so value is a ContentInfo.
     */
    override fun getClipData(): ClipData {
        return (value as ContentInfo).clip
    }

    override fun flags(): Int {
        return (value as ContentInfo).flags
    }

    override fun toString(): String {
        return when (kind) {
            // Only kind 0 prints the ContentInfoCompat-style text. Other kinds fall back to the
            // default class-name-and-hash form.
            0 -> "ContentInfoCompat{" + (value as ContentInfo) + "}"
            else -> super.toString()
        }
    }

    override fun getSource(): Int {
        return (value as ContentInfo).source
    }

    /**
     * Returning false leaves submission to the SearchView's default handling. Filtering happens
     * only in onQueryTextChange.
     */
    override fun onQueryTextSubmit(text: String): Boolean {
        return false
    }

    override fun contentInfo(): ContentInfo {
        return value as ContentInfo
    }

    override fun isEnabledFlag(): Boolean {
        return (value as FlagHolder).enabled
    }

    override fun stopFling() {
        // A zero-velocity fling replaces the running scroll animation and ends at once.
        (value as NestedScrollView).fling(0)
    }

    override fun getScrollFactor(): Float {
        val context = (value as NestedScrollView).context
        // The platform's scaled vertical scroll factor for the view's context is returned with its
        // sign flipped. For example, a factor of 64 becomes -64.
        return -androidx.core.view.ViewConfigurationCompat.getScaledVerticalScrollFactor(android.view.ViewConfiguration.get(context), context)
    }

    /**
     * Each call creates a new helper. It uses the Context held by the InstanceHolder value, schema
     * version 4 and a fixed database name.
     */
    override fun get(): Any {
        val migrations = EventDatabaseHelper.migrations
        val context = (value as InstanceHolder).instance as Context
        DatabaseNameFactory.instance.get()
        val schemaVersion = 4
        return EventDatabaseHelper(context, schemaVersion, "com.google.android.datatransport.events")
    }

    fun sendDownloadRequest(downloadInfo: Download) {
        // The Downloader sits in the first slot of the VisibleWordInfo value, and its settings' c
        // field is treated as a String when the download URL is resolved.
        val settings = ((value as VisibleWordInfo).first as Downloader).settings
        RequestFactory.buildRequest(downloadInfo, "GET")
        RequestFactory.resolveUrl(
            downloadInfo.url,
            settings.c as String
        )
    }

    fun createEntryMap(): EntryMap {
        // Each call wraps the HeaderSource's headers in a new EntryMap with its own fresh
        // EntryState, so two calls never share state.
        val map = (value as HeaderSource).headers()
        val state = EntryState()
        val entryMap = EntryMap(map)
        entryMap.state = state
        return entryMap
    }

    private fun ignoreTextAlt(text: String) {
    }

    override fun onQueryTextChange(text: String): Boolean {
        // Kind 18 filters the AnnouncementListFragment on the pager's current page, and any other
        // kind filters the HomeworkFragment there. Only the page at viewPager.currentItem receives
        // the text. Returning true marks the change as handled.
        when (kind) {
            18 -> {
                val fragment = value as AnnouncementFragment
                val pagerAdapter = fragment.pagerAdapter
                val viewPager = fragment.viewPager
                (((pagerAdapter.instantiateItem(viewPager, viewPager.currentItem) as AnnouncementListFragment).adapter.filter as ModeFilter).filter(
                    text
                ))
            }

            else -> {
                val fragment = value as HomeworkPagerFragment
                val pagerAdapter = fragment.pagerAdapter
                val viewPager = fragment.viewPager
                (((pagerAdapter.instantiateItem(viewPager, viewPager.currentItem) as HomeworkFragment).adapter.filter).filter(
                    text
                ))
            }
        }
        return true
    }

    override fun perform(view: View, arguments: AccessibilityViewCommand.CommandArguments?): Boolean {
        // The target is one past the current item of the view argument, not of the delegate's own
        // pager. For example, a view showing item 2 moves the pager to 3, with animation. True is
        // reported even when user input is disabled and nothing moves.
        val i = (view as ViewPager2).currentItem + 1
        val viewPager = (value as PageAccessibilityDelegate).viewPager as ViewPager2
        if (viewPager.isUserInputEnabled) {
            viewPager.setCurrentItem(i, true)
        }
        return true
    }

    override fun fling(velocityY: Float): Boolean {
        // A zero velocity is reported as unhandled. Otherwise any running scroll is stopped first,
        // so the new fling starts from rest. The velocity is truncated to an int, so 1234.9f
        // becomes 1234.
        if (velocityY != 0F) {
            stopFling()
            (value as NestedScrollView).fling(velocityY.toInt())
            return true
        }
        return false
    }

    override fun build(uri: Uri): DataFetcher<InputStream> {
        // This acts as the fetcher factory that UriLoader receives under kind 12, so a kind-12
        // instance must hold a ContentResolver.
        return StreamLocalUriFetcher(value as ContentResolver, uri)
    }

    override fun onPhotoClicked(album: Album) {
        val fragment = value as DC2AlbumListFragment
        // The intent opens DC2AlbumActivity for the clicked album. It carries the fragment's
        // account and student IDs plus both album IDs as int extras. The result returns to the
        // fragment under request code 1.
        val intent = Intent(
            fragment.activity,
            DC2AlbumActivity::class.java
        )
        val bundle = Bundle()
        bundle.putInt(
            "AppAccountID",
            fragment.accountId
        )
        bundle.putInt(
            "AppStudentID",
            fragment.studentId
        )
        bundle.putInt(
            "AppAlbumID",
            album.appAlbumId
        )
        bundle.putInt("AlbumID", album.albumId)
        intent.putExtras(bundle)
        @Suppress("DEPRECATION")
        fragment.startActivityForResult(
            intent,
            1
        )
    }

    override fun onResponse(response: JSONObject) {
        when (kind) {
            // Kind 8 acts only when ReturnResult is "Y". A nested Result of 2, as in
            // {"Result":{"Result":"2"}}, shows ForgotPasswordDialogFragment. Any other number, or
            // a missing field, shows SchoolCodeDialog. Both dialogs receive the account's school
            // code. A JSONException, such as a missing ReturnResult or Result object, shows the
            // change-password failure toast instead.
            8 -> {
                val bundle: Bundle = Bundle()
                val activity = value as AccountChangePasswordActivity
                bundle.putString(
                    "schoolCode",
                    activity.accountInfo.schoolCode
                )
                response.toString()
                try {
                    if (response.getString("ReturnResult") == "Y") {
                        val jsonObject = response.getJSONObject("Result")
                        if (jsonObject.has("Result")) {
                            if (Integer.parseInt(jsonObject.getString("Result")) == 2) {
                                val forgotDialog = ForgotPasswordDialogFragment()
                                forgotDialog.setArguments(bundle)
                                forgotDialog.show(
                                    activity.supportFragmentManager,
                                    null
                                )
                            } else {
                                val schoolCodeDialog = SchoolCodeDialog()
                                schoolCodeDialog.setArguments(bundle)
                                schoolCodeDialog.show(
                                    activity.supportFragmentManager,
                                    null
                                )
                            }
                        } else {
                            val schoolCodeDialog = SchoolCodeDialog()
                            schoolCodeDialog.setArguments(bundle)
                            schoolCodeDialog.show(
                                activity.supportFragmentManager,
                                null
                            )
                        }
                    }
                } catch (e: JSONException) {
                    e.printStackTrace()
                    Toast.makeText(
                        activity.applicationContext,
                        activity.getString(R.string.change_PSW_fail),
                        Toast.LENGTH_LONG
                    ).show()
                }
            }

            22 -> {
                val fragment = value as NoticeListFragment
                try {
                    // Decryption runs inside the try, so a JSONException raised by it or by the
                    // parsing below takes the same path as an empty list.
                    val result = fragment.requestSigner.decryptResponse(response)
                    result.toString()
                    // Expects Result.Notice to be an array, and each entry becomes a NoticeDetail
                    // tied to the fragment's student, school and account.
                    val jsonArray = result.getJSONObject("Result").getJSONArray("Notice")
                    jsonArray.length()
                    val notices = ArrayList<NoticeDetail>()
                    for (j in 0 until jsonArray.length()) {
                        val jsonObject = jsonArray.getJSONObject(j)
                        val notice = NoticeDetail(fragment.studentId, fragment.schoolInfo, fragment.account, jsonObject)
                        notices.add(notice)
                    }

                    val hasNotices = notices.size > 0
                    // With at least one notice, SyncTask 9 receives this wrapper and the list.
                    // With none, the parent adapter is notified directly.
                    if (hasNotices) {
                        SyncTask(9, this, notices)
                            .execute(*arrayOf<String>())
                    } else {
                        NoticeListFragment.notifyParentAdapter(fragment)
                    }
                } catch (e: JSONException) {
                    e.printStackTrace()
                    NoticeListFragment.notifyParentAdapter(fragment)
                }
                // The adapter is notified on every path, including the empty and error paths.
                fragment.noticeAdapter.notifyDataSetChanged()
            }

            else -> {
                val fragment = value as ApplyLeaveFragment
                // Parsed outside the try, so an exception from decryptResponse is not handled here.
                val result = fragment.requestSigner.decryptResponse(response)
                response.toString()
                try {
                    // Only a "Y" result closes the screen through onBackPressed, and any other
                    // value leaves it open. A missing ReturnResult key raises JSONException and
                    // shows ApplyResultDialog.
                    if (result.getString("ReturnResult") == "Y") {
                        fragment.activity!!.onBackPressed()
                    }
                } catch (e: JSONException) {
                    val resultDialog = ApplyResultDialog()
                    resultDialog.show(
                        fragment.activity!!.supportFragmentManager,
                        null
                    )
                    e.printStackTrace()
                }
            }
        }
    }

    override fun buildFetcher(
        manager: AssetManager,
        assetPath: String
    ): DataFetcher<InputStream> {
        return StreamAssetPathFetcher(manager, assetPath)
    }

    @Suppress("UNCHECKED_CAST")
    override fun build(registry: MultiModelLoaderFactory): ModelLoader<Any, InputStream> {
        // Kind 9 loads asset URIs with this wrapper as the fetcher factory. Kind 11 turns resource
        // IDs into URIs handled by the registry's Uri-to-stream loader. Kind 12 loads local URIs
        // through build(uri). Any other kind needs a nested wrapper holding a ModelCache, as the
        // kind-15 constructor makes, for HttpGlideUrlLoader. The unchecked casts widen each
        // loader's model type to Any.
        return when (kind) {
            9 -> {
                val assets = value as AssetManager
                AssetUriLoader(assets, this) as ModelLoader<Any, InputStream>
            }

            11 -> {
                val uriLoader = registry.build(Uri::class.java, InputStream::class.java)
                val resources = value as Resources
                ResourceLoader(resources, uriLoader) as ModelLoader<Any, InputStream>
            }

            12 -> UriLoader(this) as ModelLoader<Any, InputStream>
            else -> HttpGlideUrlLoader((value as TaggedWrapper).value as ModelCache<GlideUrl, GlideUrl>) as ModelLoader<Any, InputStream>
        }
    }

    override fun onErrorResponse(e: VolleyError) {
        // Kind 20 logs the error, and kind 24 stops the babysitter list's refresh spinner. Other
        // kinds log the error, then notify the homework fragment's parent adapter and stop its
        // spinner. Both of those steps are skipped when the request's fragment is null.
        when (kind) {
            20 -> {
                e.printStackTrace()
                val callback = (value as PhotoListRequester).photoFragment
            }

            24 -> {
                (value as BabysitterListFragment).refreshLayout.setRefreshing(
                    false
                )
            }

            else -> {
                e.printStackTrace()
                val fragment = (value as HomeworkRequest).fragment as HomeworkFragment?
                fragment?.apply {
                    notifyParentAdapter()
                    swipeRefreshLayout.setRefreshing(false)
                }
            }
        }
    }

    override fun teardown() {
    }

    companion object {
        /**
         * The platform CollectionItemInfo is wrapped under kind 2. It holds the given row and
         * column position, both spans, and the heading and selected flags.
         */
        @JvmStatic
        fun createCollectionItemInfo(
            rowIndex: Int,
            rowSpan: Int,
            columnIndex: Int,
            columnSpan: Int,
            heading: Boolean,
            selected: Boolean,
        ): TaggedWrapper {
            return TaggedWrapper(
                value = AccessibilityNodeInfo.CollectionItemInfo.obtain(
                    /* rowIndex= */ rowIndex,
                    /* rowSpan= */ rowSpan,
                    /* columnIndex= */ columnIndex,
                    /* columnSpan= */ columnSpan,
                    /* heading= */ heading,
                    /* selected= */ selected
                ),
                kind = 2
            )
        }

        /**
         * Content type, flags and usage are always copied. Capture policy is copied only from API
         * 29 (Q), and spatialization behaviour only from API 32 (S_V2), because those builder
         * setters don't exist on older platforms.
         */
        private fun androidx.media3.common.AudioAttributes.buildAudioAttributes(): AudioAttributes {
            val builder = AudioAttributes.Builder()
                .setContentType(this.contentType)
                .setFlags(this.flags)
                .setUsage(this.usage)
            val sdkInt = androidx.media3.common.util.Util.SDK_INT
            if (sdkInt >= Build.VERSION_CODES.Q) {
                builder.setAllowedCapturePolicy(this.allowedCapturePolicy)
            }
            if (sdkInt >= Build.VERSION_CODES.S_V2) {
                builder.setSpatializationBehavior(this.spatializationBehavior)
            }
            return builder.build()
        }
    }

    /**
     * The ResourceJob is built from seven VisibleWordInfo slots. Slots first to fourth are the
     * executors, passed in slot order, fifth and sixth are the two listeners, and seventh is the
     * pool. A fresh job is returned on each call.
     */
    override fun buildResult(): Any {
        val defaultFactory = ResourceJob.defaultFactory
        val holder = value as VisibleWordInfo
        val firstExecutor = holder.first as TaskExecutor
        val firstListener = holder.fifth as JobListener
        val secondListener = holder.sixth as JobListener
        val secondExecutor = holder.second as TaskExecutor
        val thirdExecutor = holder.third as TaskExecutor
        val fourthExecutor = holder.fourth as TaskExecutor
        val pool = holder.seventh as Pools.Pool<*>
        return ResourceJob(
            firstExecutor,
            secondExecutor,
            thirdExecutor,
            fourthExecutor,
            firstListener,
            secondListener,
            pool
        )
    }
}
