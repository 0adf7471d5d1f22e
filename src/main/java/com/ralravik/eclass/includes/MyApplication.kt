/*
 * Sets up process-wide services when the app starts and keeps shared values that other code reads
 * through the companion. onCreate loads the SQLCipher libraries and builds the Volley queue before
 * super.onCreate. It then applies the saved locale, points ReaderConstants at this app, makes
 * library.realm the default Realm, deletes leftover cache files, starts Koin and initializes
 * Readium. Last, it prunes downloaded ebooks against their access records. The AES key is cached
 * in a field and read from or written to the general table through TaskHolder, while the
 * companion's helpers read the MyPrefsFile preferences.
 */
package com.ralravik.eclass.includes

import android.app.Application
import android.content.ActivityNotFoundException
import android.content.Context
import android.content.Intent
import android.content.res.Configuration
import android.content.pm.ApplicationInfo
import android.util.Log
import com.ralravik.eclass.R
import android.net.Uri
import android.webkit.WebView
import app.core.EClassDatabaseHelper
import app.core.TaskHolder
import di.AppDeclarations
import download.EbookDownloadStore
import app.epub.ReaderConstants
import app.tls.RequestQueueFactory
import filters.CacheFileFilter
import io.realm.Realm
import io.realm.RealmConfiguration
import logging.AppLogger
import app.model.Announcement
import app.readium.ReadiumInitializer
import com.android.volley.RequestQueue
import startup.BaseContextHook
import app.model2.AppUtils
import webview.WebViewSupport
import java.io.File
import java.util.ArrayList
import java.util.Calendar
import net.zetetic.database.sqlcipher.SQLiteDatabase
import org.koin.core.context.startKoin

open class MyApplication : Application() {

    @JvmField
    var aesKey: String? = null

    /**
     * Volley queue created in onCreate; because it is lateinit, reading it before then throws
     * UninitializedPropertyAccessException.
     */
    lateinit var appComponent: RequestQueue

    /** Tag of the module screen whose authorization-code dialog is open; the dialog's button answers it. */
    var fragmentTag: String = ""

    /**
     * Assigned at construction, so instance is set before any Application callback runs;
     * getIsDebugMode still checks isInitialized.
     */
    init {
        instance = this
    }

    /**
     * Queries only while the cache is null. It reads every row of general and keeps the AESKey of
     * the last one, or an empty string when the table has no rows, so an empty table is not
     * queried again. A null AESKey column leaves the cache null, so the next call queries again.
     * Each query first re-initializes TaskHolder with a new EClassDatabaseHelper.
     */
    fun getAesKey(): String? {
        if (aesKey == null) {
            // 初始化資料庫
            TaskHolder.initializeInstance2(EClassDatabaseHelper(applicationContext))
            var key: String? = null
            val db = TaskHolder.getInstance().openDatabase()

            val cursor = db.rawQuery("SELECT * FROM general", null)
            if (cursor.moveToFirst()) {
                do {
                    key = cursor.getString(cursor.getColumnIndex("AESKey"))
                } while (cursor.moveToNext())
            } else {
                key = ""
            }
            cursor.close()
            TaskHolder.getInstance().closeDatabase()
            aesKey = key
        }
        return aesKey
    }

    /**
     * super runs first, so the base context is set before BaseContextHook.attach receives this
     * application.
     */
    final override fun attachBaseContext(base: Context) {
        super.attachBaseContext(base)
        BaseContextHook.attach(this)
    }

    /**
     * Sets the cache at once, then replaces the contents of general with a single row holding the
     * key, using one TaskHolder open and close for the delete and another for the insert.
     */
    fun setAesKey(key: String?) {
        aesKey = key

        // 初始化資料庫
        TaskHolder.initializeInstance2(EClassDatabaseHelper(applicationContext))
        var db = TaskHolder.getInstance().openDatabase()
        db.execSQL("DELETE FROM general")
        TaskHolder.getInstance().closeDatabase()

        db = TaskHolder.getInstance().openDatabase()
        db.execSQL("INSERT INTO general ('AESKey') VALUES (?)", arrayOf<Any>(key.toString()))
        TaskHolder.getInstance().closeDatabase()
    }

    companion object {
        @JvmField
        var logTag: String = "MyApplication"
        lateinit var instance: MyApplication

        /** The host that serves the school apps' files (stickers and other attachments). */
        @JvmField
        var appDomain: String = "https://apps.school.example"

        /** The host of the group message API, the same host unless a school sets its own path. */
        @JvmField
        var apiDomain: String = "https://apps.school.example"

        /** Whether the leave records have not been refreshed from the server yet in this run. */
        @JvmStatic
        var isRecordsRefreshFirstTime: Boolean = true

        /** The GCM project number the device registers with (the push stand-in accepts any). */
        @JvmStatic
        fun getGcmSenderId(): String = instance.getString(R.string.gcm_sender_id)

        /** Debug logging is on only in a debuggable build. */
        @JvmStatic
        fun getIsDebugMode(): Boolean = this::instance.isInitialized &&
            (instance.applicationInfo.flags and ApplicationInfo.FLAG_DEBUGGABLE) != 0

        /** Tells that a user action happened while the app runs. */
        @JvmStatic
        fun notifyAction() {
            Log.d(logTag, "user action")
        }

        /** The shared preferences file of the app's settings and sessions. */
        @JvmStatic
        fun getPrefsName(): String = "MyPrefsFile"

        /** The passphrase of the encrypted database, the same as EClassDatabaseHelper's. */
        @JvmStatic
        fun getDbSecretKey(): String = "AESKEY"

        /**
         * Reads SessionID plus the index from MyPrefsFile, e.g. i = 2 reads SessionID2; returns
         * null when never saved.
         */
        @JvmStatic
        fun getSessionId(i: Int, context: Context): String? {
            return context.getSharedPreferences("MyPrefsFile", Context.MODE_PRIVATE).getString("SessionID" + i, null)
        }

        /**
         * The key joins user id and index, e.g. user u1 with i 0 reads AuthorizationCode_u1_0. A
         * null userId becomes the text null in the key, and a missing entry gives an empty string,
         * not null.
         */
        @JvmStatic
        fun getAuthorizationCode(context: Context, i: Int, userId: String?): String? {
            return context.getSharedPreferences("MyPrefsFile", Context.MODE_PRIVATE)
                .getString("AuthorizationCode_" + userId + "_" + i, "")
        }

        /**
         * Same key shape as getAuthorizationCode with the AuthorizationCodeStatus_ prefix; returns
         * 0 when the entry is missing.
         */
        @JvmStatic
        fun getAuthorizationCodeStatus(context: Context, i: Int, userId: String?): Int {
            return context.getSharedPreferences("MyPrefsFile", Context.MODE_PRIVATE)
                .getInt("AuthorizationCodeStatus_" + userId + "_" + i, 0)
        }

        /**
         * Every intent here starts from the application context, so each needs
         * FLAG_ACTIVITY_NEW_TASK. The launch intent is null when the family app is not installed,
         * which leads to the market page.
         */
        @JvmStatic
        fun openParentApp() {
            val intent = instance
                .packageManager.getLaunchIntentForPackage("com.example.familyapp")
            if (intent != null) {
                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
                instance.startActivity(intent)
            } else {
                // Not installed: bring the user to the market
                try {
                    val gotoMarket = Intent(Intent.ACTION_VIEW)
                    gotoMarket.data = Uri.parse("market://details?id=com.example.familyapp")
                    gotoMarket.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
                    instance.startActivity(gotoMarket)
                } catch (e: ActivityNotFoundException) {
                    // Reached when no app handles market: links, so the same listing opens as a
                    // web page; a failure here is not caught.
                    val webIntent = Intent(
                        Intent.ACTION_VIEW,
                        Uri.parse("https://play.google.com/store/apps/details?id=com.example.familyapp")
                    )
                    webIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
                    instance.startActivity(webIntent)
                }
            }
        }
    }

    final override fun onConfigurationChanged(newConfig: Configuration) {
        super.onConfigurationChanged(newConfig)
        AppUtils.applySavedLocale(this)
    }

    final override fun onCreate() {
        // Before anything else
        net.sqlcipher.database.SQLiteDatabase.loadLibs(this)
        appComponent = RequestQueueFactory.create(applicationContext)

        super.onCreate()
        // Pre-create a throwaway WebView
        if (WebViewSupport.isWebViewAvailable()) {
            WebView(this).destroy()
        }
        AppUtils.applySavedLocale(this)

        // set readerContext
        val oldContext = ReaderConstants.application
        ReaderConstants.application = this
        ReaderConstants.currentPath = ""

        // Initialize Realm
        Realm.init(this)

        // Default configuration for the library Realm
        val config = RealmConfiguration.Builder()
            .name("library.realm")
            .schemaVersion(1)
            .deleteRealmIfMigrationNeeded()
            .modules(Realm.getDefaultModule())
            .build()
        // deleteRealmIfMigrationNeeded means a schema change deletes library.realm and its data
        // rather than migrating it; the version stays at 1 here.
        Realm.setDefaultConfiguration(config)

        // Cleanup leftover decrypted cache files from previous sessions
        val leftoverFiles = cacheDir.listFiles(CacheFileFilter(1))
        // listFiles gives null when the cache directory cannot be listed, and the loop is then
        // skipped. File.delete reports most failures by returning false, which is not checked, so
        // only a thrown exception is logged.
        leftoverFiles?.forEach { f ->
            try { f.delete() } catch (e: Exception) {
                AppLogger.Logger2.warn("Failed to delete leftover decrypted file: " + f.absolutePath)
            }
        }

        // enable koin
        startKoin(AppDeclarations(this, 9))

        // Initialize Readium
        try {
            // Readium failing, either by returning false or by throwing, never stops start-up;
            // both paths only log.
            AppLogger.Logger2.info("[ELibraryReader] \uD83D\uDD27 Initializing Readium Toolkit...")
            if (ReadiumInitializer.instance.initialize(this)) {
                AppLogger.Logger2.info("[ELibraryReader] \uD83C\uDF89 Readium Toolkit initialization successful!")
                AppLogger.Logger2.info("[ELibraryReader] \uD83D\uDCD6 TEXT books will use enhanced Readium navigator")
            } else {
                AppLogger.Logger2.warn("[ELibraryReader] \u26A0\uFE0F Readium Toolkit initialization failed")
                AppLogger.Logger2.warn("[ELibraryReader] \uD83D\uDCF1 TEXT books will fallback to WebView rendering")
            }
        } catch (e: Exception) {
            AppLogger.Logger2.error(e, "[ELibraryReader] \uD83D\uDCA5 Exception during Readium initialization")
            AppLogger.Logger2.warn("[ELibraryReader] \uD83D\uDCF1 TEXT books will fallback to WebView rendering")
        }

        val preferences = getSharedPreferences("MyPrefsFile", MODE_PRIVATE)
        preferences.getInt("AppStudentID", 0)

        // 清理暫存資料
        val call = EbookDownloadStore(applicationContext)
        // The cut-off is 14 days before the current moment, and Calendar handles crossing a year:
        // started on 5 January, it gives 22 December of the year before at the same time.
        val checkCondition = Calendar.getInstance()
        checkCondition.add(Calendar.DAY_OF_YEAR, -14)
        val directoryToCheck = File((call.context as Context).filesDir, "epubs")

        // If the directory doesn't exist yet, skip this (e.g. fresh install)
        if (directoryToCheck.exists() && directoryToCheck.isDirectory) {
            // Collects every record readable from ebook_download_record, most recently accessed
            // first; rows for which readRecord returns null are left out.
            val safeFilesToKeep: MutableList<Announcement?> = ArrayList<Announcement?>()

            call.open()
            val cursor = (call.database as SQLiteDatabase).query(
                /* table = */ "ebook_download_record",
                /* columns = */ null,
                /* selection = */ null,
                /* selectionArgs = */ null,
                /* groupBy = */ null,
                /* having = */ null,
                /* orderBy = */ "LastAccessDate DESC"
            )
            if (cursor.moveToFirst()) {
                do {
                    val booking: Announcement? = EbookDownloadStore.readRecord(cursor)
                    if (booking != null) {
                        safeFilesToKeep.add(booking)
                    }
                } while (cursor.moveToNext())
            }
            cursor.close()
            call.close()
            // Runs after the cursor and database are closed, handing over the folder, the kept
            // records and the 14-day cut-off as a Date; EbookDownloadStore decides what gets
            // deleted.
            call.deleteStaleFiles(directoryToCheck, safeFilesToKeep, checkCondition.getTime())
        }
    }
}
