package app.di

import app.activities.ActivitiesViewModel
import app.bookinfo.TimestampedValue
import app.books.BookImporter
import app.books.SettingsRepository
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
 * The reader's Koin modules. Each definition runs the body of the same index in
 * ModuleDefinitions. EbookLauncher reloads the first four after publishing the server URLs.
 */

/** The two Retrofit clients and the e-book records service. The e-book client is the default. */
object ApiModule {
    val module = module {
        single<Retrofit>(named("eclass")) { ModuleDefinitions[6](this, it) as Retrofit }
        single<Retrofit> { ModuleDefinitions[7](this, it) as Retrofit }
        single<RecordsService> { ModuleDefinitions[8](this, it) as RecordsService }
    }
}

object DatabaseModule {
    val module = module {
        single<BookImporter> { ModuleDefinitions[0](this, it) as BookImporter }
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
