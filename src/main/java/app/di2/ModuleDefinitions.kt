/*
 * Holds an array of factory lambdas, each taking a Koin Scope and parameters and building one
 * object, with later entries resolving earlier ones back out of the scope. The network chain runs
 * from a disk Cache into an OkHttpClient with logging and timestamp interceptors, then combines
 * that client with Gson in two Retrofit builders, one of which backs RecordsService. View models
 * come last, their constructor arguments filled by type-based scope lookups.
 */
package app.di2

import android.app.Application
import android.content.Context
import app.activities.ActivitiesViewModel
import app.bookinfo.TimestampedValue
import app.books.BookImporter
import app.books.SettingsRepository
import app.ebook.sync.RecordsService
import app.glossary.GlossaryViewModel
import app.logging.LoggingInterceptor
import app.network.TimestampInterceptor
import app.notes.NoteListViewModel
import app.reader.ReaderViewModel
import app.review.ui.ReviewViewModel
import com.google.gson.Gson
import com.google.gson.GsonBuilder
import okhttp3.Cache
import okhttp3.ConnectionSpec
import okhttp3.OkHttpClient
import org.koin.android.error.MissingAndroidContextException
import org.koin.core.parameter.ParametersHolder
import org.koin.core.scope.Scope
import retrofit2.Retrofit
import retrofit2.converter.gson.GsonConverterFactory
import search.SearchViewModel
import java.util.concurrent.TimeUnit

/**
 * Koin single and viewModel definition bodies, indexed by definition id.
 */
val ModuleDefinitions = arrayOf<Function2<Scope, ParametersHolder, Any?>>(
    { _, _ -> BookImporter() },
    { scope, _ ->
        val context = try {
            // Any failure to resolve Context, not only a missing binding, is rethrown as
            // MissingAndroidContextException with setup guidance.
            scope.get<Context>()
        } catch (e: Exception) {
            throw MissingAndroidContextException("Can't resolve Context instance. Please use androidContext() function in your KoinApplication configuration.")
        }
        SettingsRepository(context)
    },
    { _, _ -> TimestampedValue() },
    { scope, _ ->
        val context: Context = try {
            // Application is resolved here and used as a Context only to read its cacheDir.
            scope.get<Application>()
        } catch (e: Exception) {
            throw MissingAndroidContextException("Can't resolve Application instance. Please use androidContext() function in your KoinApplication configuration.")
        }
        // Size is 10 * 1024 * 1024 = 10,485,760 bytes, stored under the app's cache directory.
        Cache(context.cacheDir, 10L * 1024 * 1024)
    },
    { scope, _ ->
        OkHttpClient.Builder().apply {
            // Resolves the Cache definition above, so HTTP responses are cached through it.
            cache(scope.get<Cache>())
            connectTimeout(60, TimeUnit.SECONDS)
            readTimeout(60, TimeUnit.SECONDS)
            writeTimeout(60, TimeUnit.SECONDS)
            retryOnConnectionFailure(true)
            // Including CLEARTEXT lets this client make plain http calls as well as TLS ones.
            connectionSpecs(listOf(ConnectionSpec.CLEARTEXT, ConnectionSpec.COMPATIBLE_TLS, ConnectionSpec.MODERN_TLS))
            // Interceptors run in the order added, so LoggingInterceptor(1) sees each request
            // before TimestampInterceptor and LoggingInterceptor(2) after it.
            addInterceptor(LoggingInterceptor(1))
            addInterceptor(TimestampInterceptor(scope.get<TimestampedValue>()))
            addInterceptor(LoggingInterceptor(2))
        }.build()
    },
    { _, _ -> GsonBuilder().setDateFormat("yyyy-MM-dd HH:mm:ss").create() },
    { scope, _ ->
        val baseUrl = scope.getProperty<String>("eclassServerBaseUrl")
        // Built from eclassServerBaseUrl with the shared OkHttpClient and Gson, the latter parsing
        // dates as yyyy-MM-dd HH:mm:ss.
        Retrofit.Builder()
            .baseUrl(baseUrl)
            .client(scope.get<OkHttpClient>())
            .addConverterFactory(GsonConverterFactory.create(scope.get<Gson>()))
            .build()
    },
    { scope, _ ->
        // Falls back to the eclass server when no ebook server URL is configured
        val url = try {
            scope.getProperty<String>("ebookServerBaseUrl")
        } catch (e: Exception) {
            // Any exception from the first lookup, such as an unset property, selects
            // eclassServerBaseUrl instead.
            scope.getProperty<String>("eclassServerBaseUrl")
        }
        // Appends a trailing slash, so "x/api" becomes "x/api/", because Retrofit rejects base
        // URLs whose path does not end in "/".
        val baseUrl = if (!url.endsWith("/")) url + "/" else url
        Retrofit.Builder()
            .baseUrl(baseUrl)
            .client(scope.get<OkHttpClient>())
            .addConverterFactory(GsonConverterFactory.create(scope.get<Gson>()))
            .build()
    },
    { scope, _ -> scope.get<Retrofit>().create(RecordsService::class.java) },
    { scope, _ ->
        ReaderViewModel(
            scope.get(),
            scope.get(),
            scope.get(),
            scope.get(),
            scope.get(),
            scope.get(),
            scope.get(),
            scope.get()
        )
    },
    { scope, _ ->
        ui.reader.ReaderViewModel(
            scope.get(),
            scope.get(),
            scope.get(),
            scope.get()
        )
    },
    { scope, _ ->
        NoteListViewModel(
            scope.get(),
            scope.get(),
            scope.get(),
            scope.get()
        )
    },
    { _, _ -> SearchViewModel() },
    { scope, _ -> GlossaryViewModel(scope.get()) },
    { scope, _ -> ReviewViewModel(scope.get()) },
    { scope, _ -> ActivitiesViewModel(scope.get()) }
)
