package di

import android.app.Application
import app.di.ApiModule
import app.di.DatabaseModule
import app.di.NetworkModule
import app.di.RepositoryModule
import app.di.ViewModelModule
import org.koin.android.ext.koin.androidContext
import org.koin.core.KoinApplication

/**
 * The Koin start-up declarations of the app, chosen by kind. Kind 9 (the one MyApplication
 * starts Koin with): the application as the Android context (Context and Application), and the
 * reader's modules. The server URL properties are published later, when a book is opened.
 */
class AppDeclarations(val app: Application, val kind: Int) : (KoinApplication) -> Unit {
    override fun invoke(koinApplication: KoinApplication) {
        when (kind) {
            else -> {
                koinApplication.androidContext(app)
                koinApplication.modules(
                    ApiModule.module,
                    DatabaseModule.module,
                    NetworkModule.module,
                    RepositoryModule.module,
                    ViewModelModule.module
                )
            }
        }
    }
}
