/*
 * Downloads a batch of files named by URLs from the starting intent and copies each finished file
 * into the user's shared media storage. onCreate stores the URLs in Cache.cache, clears earlier
 * downloads from the shared Fetch manager and calls startDownloads, either at once or after the
 * storage permission is granted; startDownloads queues every URL under one group id. onResume
 * lists that group's downloads and attaches fetchListener, and onPause detaches it.
 * saveDownloadedFile copies one finished download, counts successes in completedCount for
 * showEmptyView, and posts a row update in every case.
 */
package com.ralravik.eclass.digitalchannels

import android.Manifest
import android.app.AlertDialog
import android.content.ContentValues
import android.content.Context
import android.content.pm.PackageManager
import android.net.Uri
import android.os.Build
import android.os.Bundle
import android.os.Environment
import android.provider.MediaStore
import android.view.MenuItem
import android.view.View
import android.webkit.MimeTypeMap
import android.widget.Button
import android.widget.RelativeLayout
import android.widget.TextView

import androidx.appcompat.app.AppCompatActivity
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView

import com.ralravik.eclass.R
import com.ralravik.eclass.includes.MyApplication
import com.google.android.material.appbar.AppBarLayout

import java.io.File
import java.io.FileOutputStream
import java.nio.file.Files
import java.nio.file.Paths
import java.util.LinkedHashSet

import actions.BatchActionHandler
import app.background.ClickHandler
import app.background.PermissionRequestListener
import com.tonyodev.fetch2.Download
import com.tonyodev.fetch2.Fetch
import com.tonyodev.fetch2.FetchConfiguration
import com.tonyodev.fetch2.Request
import app.download.HttpClientHolder
import app.dispatch4.ImageHelper
import app.model.Cache
import androidx.core.content.PermissionChecker
import app.util4.accessToolbarTitleView
import app.util.StringUtils
import app.ui.ActivityHelper
import uitasks.MainThreadTask

class BatchDownloadActivity : AppCompatActivity() {
    lateinit var recyclerView: RecyclerView
    lateinit var emptyView: RelativeLayout
    lateinit var firstLineText: TextView
    lateinit var rootView: View
    lateinit var fetch: Fetch
    lateinit var adapter: BatchAdapter
    lateinit var app: MyApplication
    /**
     * downloadUrls and titles are parallel lists: the title at index i names the file fetched from
     * the URL at index i. Either stays null when the intent lacks it.
     */
    var downloadUrls: ArrayList<String>? = null
    var titles: ArrayList<String>? = null
    /**
     * Counts the files saveDownloadedFile copied successfully; it is reset in onCreate and shown
     * by showEmptyView.
     */
    var completedCount = 0

    // Global fetch listener
    val fetchListener = HttpClientHolder(this, 1)

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        ActivityHelper.setUp(this)
        completedCount = 0
        setContentView(R.layout.activity_batch_download)

        // Get parameters from Intent
        val extras = intent.extras
        if (extras != null) {
            extras.getString("sessionID")
            downloadUrls = extras.getStringArrayList("downloadUrlString")
            titles = extras.getStringArrayList("titleArray")
            extras.getString("schoolUrlString")
        }

        app = applicationContext as MyApplication

        // Setup toolbar
        val appBarLayout: AppBarLayout = findViewById(R.id.toolBar)
        recyclerView = findViewById(R.id.rv_download_list)

        recyclerView = findViewById(R.id.rv_download_list)
        rootView = findViewById(R.id.activity_main)
        emptyView = findViewById(R.id.ry_empty_view)
        firstLineText = findViewById(R.id.tv_first_line)

        // Setup back button
        findViewById<Button>(R.id.btn_back).setOnClickListener(ClickHandler(this, 13))

        // Setup RecyclerView with LinearLayoutManager
        recyclerView.layoutManager = LinearLayoutManager(this)

        adapter = BatchAdapter(this, downloadUrls, titles)
        recyclerView.adapter = adapter

        val toolbar = findViewById<androidx.appcompat.widget.Toolbar>(R.id.toolbar)
        applicationContext as MyApplication
        // Setup toolbar title
        accessToolbarTitleView(toolbar)
        toolbar.setTitle(R.string.digital_channel)

        setSupportActionBar(toolbar)
        ActivityHelper.setupAppBar(this, appBarLayout)

        // The action bar exists only after setSupportActionBar above, so the non-null assertion
        // depends on that order.
        supportActionBar!!.apply {
            setHomeAsUpIndicator(R.drawable.ic_arrow_back_white_24dp)
            setDisplayHomeAsUpEnabled(true)
        }

        // Initialize Fetch: one download manager is shared under the namespace
        // "LibGlobalFetchLib", so every instance of this screen sees the same downloads.
        val appCtx = applicationContext
        val fetchConfig = FetchConfiguration.Builder(appCtx)
            .setNamespace("LibGlobalFetchLib")
            .build()
        fetch = Fetch.Impl.getInstance(fetchConfig)

        // Load cache with URLs if available
        if (downloadUrls!!.isNotEmpty()) {
            // A null list throws on the check above. An empty list leaves Cache.cache as it was,
            // and startDownloads then queues whatever it already held.
            Cache.cache = downloadUrls
        }

        // Downloads of an earlier batch are cleared; this is done again in onDestroy.
        fetch.deleteAll()

        // Check storage permission
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
            // From Android 13 no read-storage check is made. Below it, a missing grant shows the
            // rationale with type 1 on Android 8 and later or type 2 before, and
            // onRequestPermissionsResult treats codes 1 and 2 alike.
            startDownloads()
        } else if (PermissionChecker.checkSelfPermission(this, Manifest.permission.READ_EXTERNAL_STORAGE) != PermissionChecker.PERMISSION_GRANTED) {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                showPermissionRationale(1)
            } else {
                showPermissionRationale(2)
            }
        } else {
            startDownloads()
        }
    }

    /**
     * Types 1 and 2 show the same message and any other type shows an empty one; the dialog can't
     * be cancelled, so the user must press the button, which hands the type to
     * PermissionRequestListener.
     */
    fun showPermissionRationale(permissionType: Int) {
        val builder = AlertDialog.Builder(this)
        builder.setPositiveButton(R.string.understand, PermissionRequestListener(permissionType, 6, this))
        builder.setMessage(when (permissionType) {
            1 -> getString(R.string.permission_storage_explantion)
            2 -> getString(R.string.permission_storage_explantion)
            else -> ""
        })
        builder.setCancelable(false)
        builder.create().show()
    }

    override fun onRequestPermissionsResult(
        requestCode: Int,
        permissions: Array<out String>,
        grantResults: IntArray
    ) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults)
        // A grant starts the downloads. A denial or an empty result (an interrupted request)
        // closes the screen, and other request codes are ignored.
        when (requestCode) {
            1 -> {
                if (grantResults.isNotEmpty() && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                    startDownloads()
                } else {
                    finish()
                }
            }
            2 -> {
                if (grantResults.isNotEmpty() && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                    startDownloads()
                } else {
                    finish()
                }
            }
        }
    }

    fun startDownloads() {
        val requests = ArrayList<Request>()
        for (url in Cache.cache) {
            val lastPathSegment = Uri.parse(url as String).lastPathSegment
            val filePath = StringUtils.concat(
                getExternalFilesDir(Environment.DIRECTORY_DOWNLOADS)!!.toString() + "/fetch",
                "/DownloadList/", lastPathSegment
            )
            requests.add(Request(url, filePath))
        }

        // All requests of this batch share one group id
        requests.forEach { it.groupId = -1246295935 }

        fetch.enqueue(requests, null)
    }

    override fun onResume() {
        super.onResume()
        // The rows of downloads already known are shown, then the listener keeps them current.
        val actionHandler = BatchActionHandler(this, 23)
        // Only downloads with the group id set in startDownloads are listed, which re-syncs the
        // rows with changes made while the listener was detached in onPause.
        fetch.getDownloadsInGroup(-1246295935, actionHandler)
        fetch.addListener(fetchListener)
    }

    override fun onPause() {
        super.onPause()
        fetch.removeListener(fetchListener)
    }

    override fun onDestroy() {
        super.onDestroy()
        // deleteAll removes the downloads along with their files, so only copies made by
        // saveDownloadedFile outlive the screen.
        fetch.deleteAll()
        fetch.removeListener(fetchListener)
        // Shut the shared Fetch instance down once
        fetch.close()
    }

    /**
     * Replaces the list with the empty panel, e.g. completedCount 2 gives "2 <digital_pic>
     * <success_download>".
     */
    fun showEmptyView() {
        recyclerView.visibility = View.GONE
        emptyView.visibility = View.VISIBLE
        // e.g. "2 photos downloaded"
        firstLineText.text = "$completedCount ${getString(R.string.digital_pic)} ${getString(R.string.success_download)}"
    }

    /**
     * Every early return runs the finally block, so a missing file, an unknown extension or a
     * failed insert counts as a failure but still posts the row update.
     */
    fun saveDownloadedFile(download: Download) {
        var outputStream: FileOutputStream? = null
        var success = false
        try {
            val currentDir = ImageHelper.getImageDir(app)
            val filePath = download.file
            val requestUrl = download.url

            val file = File(filePath)
            if (!file.exists()) {
                return
            }

            // The title is used only if the URL is in downloadUrls, its index is within titles and
            // the title isn't empty; e.g. index 2 with two titles falls back to the file name on
            // disk.
            val urlIndex = downloadUrls?.indexOf(requestUrl) ?: -1
            val originalTitle = if (urlIndex >= 0 && titles != null && urlIndex < titles!!.size) {
                titles!![urlIndex]
            } else null

            val serverFileName = file.name
            var newFileName = originalTitle?.takeIf { it.isNotEmpty() } ?: serverFileName

            // The extension is tried in order: text after the file name's last dot (not first or
            // last char), MimeTypeMap on the name, the last dot of the full path, then MimeTypeMap
            // on the path. "photo.JPG" yields "jpg"; ".hidden" skips the first step.
            val serverDotIndex = serverFileName.lastIndexOf('.')
            var extension = if (serverDotIndex > 0 && serverDotIndex < serverFileName.length - 1) {
                serverFileName.substring(serverDotIndex + 1).lowercase()
            } else null

            if (extension.isNullOrEmpty()) {
                extension = MimeTypeMap.getFileExtensionFromUrl(serverFileName)
            }

            if (extension.isNullOrEmpty()) {
                val filePathDotIndex = filePath.lastIndexOf('.')
                if (filePathDotIndex > 0 && filePathDotIndex < filePath.length - 1) {
                    extension = filePath.substring(filePathDotIndex + 1).lowercase()
                }
            }

            if (extension.isNullOrEmpty()) {
                extension = MimeTypeMap.getFileExtensionFromUrl(filePath)
            }

            if (extension.isNullOrEmpty()) {
                return
            }

            // The match ignores case: title "Trip" with "jpg" becomes "Trip.jpg", while "Trip.JPG"
            // stays as it is.
            val existingExtension = newFileName.lowercase().endsWith(".${extension.lowercase()}")
            if (!existingExtension) {
                newFileName = "$newFileName.$extension"
            }

            // On Android 10 and later the file goes through MediaStore under
            // Pictures/<other_variant_image_path>; earlier versions write into ImageHelper's image
            // dir.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
                val assetFolder = resources.getString(R.string.other_variant_image_path)
                val context: Context = this
                val resolver = context.contentResolver
                val contentValues = ContentValues()

                var mimeType = MimeTypeMap.getSingleton()
                    .getMimeTypeFromExtension(extension.lowercase())

                // An extension MimeTypeMap doesn't know becomes video/mp4 if the path or the
                // extension holds "mp4", otherwise image/jpeg.
                if (mimeType == null) {
                    mimeType = if (filePath.contains("mp4") || extension.equals("mp4", ignoreCase = true))
                        "video/mp4" else "image/jpeg"
                }

                contentValues.put(MediaStore.MediaColumns.DISPLAY_NAME, newFileName)
                contentValues.put(MediaStore.MediaColumns.MIME_TYPE, mimeType)
                contentValues.put(MediaStore.MediaColumns.RELATIVE_PATH,
                    Environment.DIRECTORY_PICTURES + "/" + assetFolder)

                // Video MIME types go into the video collection and all others into images, though
                // both use the Pictures relative path.
                val mediaUri = if (mimeType.startsWith("video/")) {
                    resolver.insert(MediaStore.Video.Media.EXTERNAL_CONTENT_URI, contentValues)
                } else {
                    resolver.insert(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, contentValues)
                }

                if (mediaUri == null) {
                    return
                }

                outputStream = resolver.openOutputStream(mediaUri) as FileOutputStream?
                if (outputStream == null) {
                    mediaUri.toString()
                    return
                }

                // The whole download is read into memory at once before writing.
                val fileBytes = Files.readAllBytes(Paths.get(filePath))

                // A zero-byte download writes nothing and isn't counted.
                if (fileBytes != null && fileBytes.isNotEmpty()) {
                    outputStream.write(fileBytes)
                    outputStream.flush()
                    success = true
                    mediaUri.toString()
                }
            } else {
                val targetFile = if (filePath.contains("video")) {
                    // createTempFile puts random digits between prefix and suffix, so "Trip.jpg"
                    // is saved as e.g. "Trip.jpg123456"; an empty suffix adds nothing, and a
                    // prefix under three characters throws, which the catch absorbs.
                    File.createTempFile(newFileName, "", currentDir)
                } else {
                    File.createTempFile(newFileName, "", currentDir)
                }
                outputStream = FileOutputStream(targetFile)
                outputStream.write(Files.readAllBytes(Paths.get(filePath)))
                outputStream.flush()
                success = true
            }
        } catch (e: Exception) {
            e.message
            e.printStackTrace()
        } finally {
            // The stream is closed first, then the outcome is counted, and the row update is
            // posted to the main thread for every outcome.
            closeStream(outputStream)
            if (success) {
                completedCount++
            } else {
                MyApplication.logTag
            }
            recyclerView.post(MainThreadTask(22, this, download))
        }
    }

    /**
     * Close errors are only printed, so the finally block in saveDownloadedFile always goes on to
     * count and post.
     */
    private fun closeStream(outputStream: FileOutputStream?) {
        try {
            outputStream?.close()
        } catch (e: Exception) {
            e.message
            e.printStackTrace()
        }
    }

    override fun onOptionsItemSelected(item: MenuItem): Boolean {
        when (item.itemId) {
            // The up arrow closes the screen, and onDestroy then clears the batch.
            android.R.id.home -> {
                finish()
                return true
            }
        }
        return super.onOptionsItemSelected(item)
    }

    companion object {
        @JvmField
        val DEFAULT_STATE = 0
    }
}
