/*
 * Implements four unrelated callbacks on one class: a Drawable model-loader factory and resource
 * opener, an EmojiCompat metadata loader and an SQLCipher key hook. The kind value set by each
 * constructor selects the loader wiring in build. The class also finds ServiceRegistrar classes
 * named in component meta-data, locates the settings JSON file, and parses EPUB books with a
 * fallback result. All methods except the companion parser read context, and the no-argument
 * constructor leaves context uninitialized.
 */
package app.service

import android.app.Service
import android.content.ComponentName
import android.content.Context
import android.content.pm.PackageManager
import android.content.pm.ServiceInfo
import android.content.res.Resources
import android.graphics.drawable.Drawable
import android.os.BaseBundle

import app.callback.ModelDataLoader
import app.callback.ModelLoaderRegistry

import app.book2.Book
import app.bookinfo.ParseMetadata
import app.readium.EpubParseResult

import com.ralravik.eclass.includes.MyApplication
import com.huawei.agconnect.core.ServiceDiscovery

import hk.obnelor.elibraryplusreader.utils.EpubBookParser

import java.io.File
import java.io.InputStream
import java.util.Collections
import java.util.concurrent.LinkedBlockingDeque
import java.util.concurrent.ThreadPoolExecutor
import java.util.concurrent.TimeUnit

import net.zetetic.database.sqlcipher.SQLiteConnection
import net.zetetic.database.sqlcipher.SQLiteDatabaseHook

import androidx.emoji2.text.EmojiCompat
import com.bumptech.glide.load.resource.drawable.DrawableDecoderCompat
import com.bumptech.glide.util.Preconditions
import com.huawei.agconnect.core.ServiceRegistrar
import timber.log.Timber

class ServiceRegistrarInitializer : a4.ModelLoaderFactory, a4.ResourceOpener, EmojiCompat.MetadataRepoLoader, SQLiteDatabaseHook {
  override fun build(
    factory: ModelLoaderRegistry?,
  ): ModelDataLoader {
    // Kind 4 uses this instance as the opener, so open decodes Drawables straight from resource
    // ids. Every other kind needs a non-null factory to supply an Int-to-InputStream loader.
    return when (kind) {
      4 -> {
        a4.ResourceIdLoader(context, this)
      }
      else -> {
        val delegate = factory!!.build(Int::class.javaObjectType, InputStream::class.java)
        a4.ResourceIdLoader(context, delegate)
      }
    }
  }

  override fun getDataClass(): Class<*>? {
    return Drawable::class.java
  }

  @JvmField
  val kind: Int
  lateinit var context: Context

  /**
   * Leaves the lateinit context unset, so any method that reads context throws
   * UninitializedPropertyAccessException on this instance.
   */
  constructor() {
    kind = 2
  }

  constructor(context: Context, kind: Int, init: Boolean) {
    this.kind = kind
    this.context = context
  }

  constructor(service: Service) {
    kind = 8
    Preconditions.checkNotNull(service)
    val applicationContext = service.applicationContext
    Preconditions.checkNotNull(applicationContext)
    context = applicationContext
  }

  constructor(context: Context, kind: Int) {
    this.kind = kind
    when (kind) {
      // Kind 6 keeps the application context instead of the one passed in, so the instance does
      // not hold the caller's context.
      6 -> this.context = context.applicationContext
      else -> this.context = context
    }
  }

  override fun open(
    id: Int,
    theme: Resources.Theme?,
    resources: Resources?,
  ): Any? {
    return DrawableDecoderCompat.getDrawable(context, id, theme)
  }

  override fun close(p: Any?) {
    val vu: Drawable? = p as Drawable?
  }

  // Registrar class names come from the ServiceDiscovery meta-data, optionally suffixed with ":priority".
  fun findRegisteredServices(): ArrayList<Any> {
    val arrayList: ArrayList<String?> = ArrayList<String?>()
    val packageManager: PackageManager? = context.packageManager
    var metaData: BaseBundle? = null
    if (packageManager != null) {
      try {
        val serviceInfo: ServiceInfo? = packageManager.getServiceInfo(
          ComponentName(context, ServiceDiscovery::class.java),
          PackageManager.GET_META_DATA
        )
        if (serviceInfo != null) {
          metaData = serviceInfo.metaData
        }
      } catch (e: PackageManager.NameNotFoundException) {
        e.localizedMessage
      }
    }
    if (metaData != null) {
      val hashMap: HashMap<String?, Int?> = HashMap<String?, Int?>(10)
      for (str: String? in metaData.keySet()) {

        if ("com.huawei.agconnect.core.ServiceRegistrar" == metaData.getString(str)) {
          // "pkg.Cls:5" gives priority 5, and "pkg.Cls" alone gets 1000. A non-numeric priority or
          // more than one colon drops the entry. If "A:1" and "A:2" both appear, whichever key is
          // iterated last wins.
          val split: Array<String> = str!!.split(":").dropLastWhile { it.isEmpty() }.toTypedArray()
          if (split.size == 2) {
            try {
              hashMap[split.get(0)] = split.get(1).toInt()
            } catch (e: NumberFormatException) {
              e.message
            }
          } else if (split.size == 1) {
            hashMap[split.get(0)] = 1000
          }
        }
      }
      val arrayList2: ArrayList<MutableMap.MutableEntry<String?, Int?>> =
        ArrayList<MutableMap.MutableEntry<String?, Int?>>(
          hashMap.entries
        )
      Collections.sort(arrayList2, C7.RegistrarPriorityComparator())
      for (entry: MutableMap.MutableEntry<String?, Int?> in arrayList2) {
        arrayList.add(entry.key)
      }
    }
    val arrayList3: ArrayList<Any> = ArrayList<Any>()
    val it: MutableIterator<*> = arrayList.iterator()
    while (it.hasNext()) {
      val next = it.next() as String
      try {
        val registrarClass: Class<ServiceRegistrar> = ServiceRegistrar::class.java

        // Named classes that do not implement ServiceRegistrar are skipped. newInstance needs an
        // accessible no-argument constructor, and any class failure only skips that name.
        val cls: Class<*> = Class.forName(next)
        if (!registrarClass.isAssignableFrom(cls)) {
          cls.toString()
          continue
        }
        val instance = Class.forName(next).newInstance()
        if (instance != null) {
          arrayList3.add(instance)
        }
      } catch (e: ClassNotFoundException) {
        e.message

      } catch (e2: InstantiationException) {

        e2.localizedMessage
      } catch (e3: IllegalAccessException) {

        e3.localizedMessage
      }
    }
    arrayList3.size
    return arrayList3
  }

  override fun load(callback: EmojiCompat.MetadataRepoLoaderCallback) {
    val threadFactory = k0.BackgroundThreadFactory("EmojiCompatInitializer", 0)
    // Uses at most one worker and no core threads, so the thread exits after 15 seconds idle. The
    // executor is handed to D1.h_2 along with the callback.
    val threadPoolExecutor =
      ThreadPoolExecutor(0, 1, 15, TimeUnit.SECONDS, LinkedBlockingDeque<Runnable>(), threadFactory)
    threadPoolExecutor.allowCoreThreadTimeOut(true)
    threadPoolExecutor.execute(
      D1.h_2(this, callback, threadPoolExecutor, 11)
    )

  }

  // Migrates the database to the current SQLCipher format once, remembered in preferences.
  override fun preKey(connection: SQLiteConnection) {
    // Runs on every open, before the key is applied.
    connection.executeRaw(
      "PRAGMA cipher_default_kdf_iter = 4000;",
      null,
      null
    )
    val sharedPreferences = context.getSharedPreferences("SQLCipher_fix", Context.MODE_PRIVATE)
    if (!sharedPreferences.getBoolean("cipher_migrate", false)) {
      connection.executeRaw("PRAGMA key = AESKEY;", null, null)
      connection.executeRaw("PRAGMA cipher_migrate;", null, null)
      MyApplication.logTag
      sharedPreferences.edit().putBoolean("cipher_migrate", true).commit()
    }
  }

  override fun postKey(connection: SQLiteConnection?) {
  }

  fun getSettingsFile(): File {
    // If the directory neither exists nor can be created, the parent is null. Java's File then
    // treats the name as a relative path on its own.
    val dir: File = File(context.filesDir, ".com.google.firebase.crashlytics")

    return File(if (dir.exists() || dir.mkdirs()) dir else null,
      "com.crashlytics.settings.json")
  }

  companion object {
    /**
     * getOrThrow turns a failed Result into an exception. Any exception gives a fallback that
     * keeps the given book, with empty chapter, page and glossary lists and ParseMetadata(null,
     * false).
     */
    suspend fun parseEnhancedData(
      service: ServiceRegistrarInitializer,
      bookInfo: Book
    ): EpubParseResult {
      return try {
        val parseResult = EpubBookParser()
          .parseEpub(service.context, bookInfo.filePath)
          .getOrThrow()
        Timber.d("\uD83D\uDCCA Enhanced EPUB data: ${parseResult.chapters.size} chapters, ${parseResult.pages.size} pages, ${parseResult.glossaries.size} glossaries")

        EpubParseResult(
          book = parseResult.book,
          chapters = parseResult.chapters,
          pages = parseResult.pages,
          glossaries = parseResult.glossaries,
          parseMetadata = parseResult.parseMetadata
        )
      } catch (e: Exception) {

        Timber.w(e, "${"[Readium Service]"} ⚠️ Failed to parse enhanced EPUB data, using fallback (${e::class.simpleName}: ${e.message})")
        EpubParseResult(
          book = bookInfo,
          chapters = emptyList(),
          pages = emptyList(),
          glossaries = emptyList(),
          parseMetadata = ParseMetadata(null, false)
        )
      }
    }

  }
}
