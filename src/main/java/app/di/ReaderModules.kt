package app.di

import app.activities.ActivitiesViewModel
import app.bookinfo.TimestampedValue
import app.books.BookImporter
import app.book.BookmarkSync
import app.book.HighlightSyncManager
import app.book.NoteSyncRepository
import app.book.ProgressSyncService
import app.book.RecordsRefresher
import app.book.ReviewSyncRepository
import app.books.SettingsRepository
import app.data.realm.LocalReviewsLoader
import app.ebook.sync.BookmarkService
import app.ebook.sync.HighlightService
import app.ebook.sync.NoteService
import app.ebook.sync.ProgressService
import app.ebook.sync.ReviewService
import app.notes2.RealmDao
import app.review2.ReviewStore
import bookmarks.sync.BookmarkRepository
import reader.highlight.RealmHighlightDao
import app.di2.ModuleDefinitions
import app.ebook.sync.RecordsService
import app.glossary.GlossaryViewModel
import app.notes.NoteListViewModel
import app.reader.ReaderViewModel
import app.review.ui.ReviewViewModel
import com.google.gson.Gson
import okhttp3.Cache
import okhttp3.OkHttpClient
import org.koin.androidx.viewmodel.dsl.viewModel
import org.koin.core.qualifier.named
import org.koin.dsl.module
import retrofit2.Retrofit
import search.SearchViewModel

/*
 * The reader's Koin modules. Each numbered definition runs the body of the same index in
 * ModuleDefinitions; the e-book services, local stores and sync repositories are built here.
 * EbookLauncher reloads the first four after publishing the server URLs.
 */

/** The two Retrofit clients and the e-book records service. The e-book client is the default. */
object ApiModule {
    val module = module {
        single<Retrofit>(named("eclass")) { ModuleDefinitions[6](this, it) as Retrofit }
        single<Retrofit> { ModuleDefinitions[7](this, it) as Retrofit }
        single<RecordsService> { ModuleDefinitions[8](this, it) as RecordsService }
        // The other e-book services, on the same (e-book) client.
        single<BookmarkService> { get<Retrofit>().create(BookmarkService::class.java) }
        single<NoteService> { get<Retrofit>().create(NoteService::class.java) }
        single<HighlightService> { get<Retrofit>().create(HighlightService::class.java) }
        single<ReviewService> { get<Retrofit>().create(ReviewService::class.java) }
        single<ProgressService> { get<Retrofit>().create(ProgressService::class.java) }
        single<app.ebook.sync.BookInfoService> { get<Retrofit>().create(app.ebook.sync.BookInfoService::class.java) }
    }
}

object DatabaseModule {
    val module = module {
        single<BookImporter> { ModuleDefinitions[0](this, it) as BookImporter }
        // The open book's reading order, table of contents and positions (ReaderFragment.glossaryService).
        single { app.bookinfo.ReadingOrderIndexer(get()) }
        // The local stores of bookmarks, notes, highlights, reviews and reading activity.
        single { BookmarkRepository() }
        single { RealmDao() }
        single { realm.BookDao() }
        single { app.book.BookRepository(get(), get()) }
        single { RealmHighlightDao() }
        single { ReviewStore() }
        single { LocalReviewsLoader }
    }
}

object NetworkModule {
    val module = module {
        single<TimestampedValue> { ModuleDefinitions[2](this, it) as TimestampedValue }
        single<Cache> { ModuleDefinitions[3](this, it) as Cache }
        single<OkHttpClient> { ModuleDefinitions[4](this, it) as OkHttpClient }
        single<Gson> { ModuleDefinitions[5](this, it) as Gson }
    }
}

object RepositoryModule {
    val module = module {
        single<SettingsRepository> { ModuleDefinitions[1](this, it) as SettingsRepository }
        // What the reader's view models sync through (ReaderViewModel, NoteListViewModel, ...).
        single { BookmarkSync(get(), get()) }
        single { NoteSyncRepository(get(), get()) }
        single { HighlightSyncManager(get(), get()) }
        single { ReviewSyncRepository(get(), get()) }
        single { RecordsRefresher(get(), get(), get(), get(), get(), get()) }
        single { ProgressSyncService(get(), get()) }
    }
}

object ViewModelModule {
    val module = module {
        viewModel<ReaderViewModel> { ModuleDefinitions[9](this, it) as ReaderViewModel }
        viewModel<ui.reader.ReaderViewModel> { ModuleDefinitions[10](this, it) as ui.reader.ReaderViewModel }
        viewModel<NoteListViewModel> { ModuleDefinitions[11](this, it) as NoteListViewModel }
        viewModel<SearchViewModel> { ModuleDefinitions[12](this, it) as SearchViewModel }
        viewModel<GlossaryViewModel> { ModuleDefinitions[13](this, it) as GlossaryViewModel }
        viewModel<ReviewViewModel> { ModuleDefinitions[14](this, it) as ReviewViewModel }
        viewModel<ActivitiesViewModel> { ModuleDefinitions[15](this, it) as ActivitiesViewModel }
    }
}
