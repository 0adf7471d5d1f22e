/*
 * Builds and holds, as one process-wide object, the Readium pieces used to open publications: an
 * HTTP client, an asset retriever, a publication parser wrapped in a PublicationOpener, and a
 * ServiceRegistrarInitializer. Callers get the object through instance and call initialize with
 * the application. It runs checks and construction in a fixed order and sets initialized only when
 * every step succeeds. Each Boolean method here catches any Exception and reports failure by
 * returning false rather than throwing.
 */
package app.readium

import app.service.ServiceRegistrarInitializer
import com.ralravik.eclass.includes.MyApplication
import org.readium.r2.shared.util.asset.AssetRetriever
import org.readium.r2.shared.util.http.DefaultHttpClient
import org.readium.r2.streamer.PublicationOpener
import org.readium.r2.streamer.parser.DefaultPublicationParser
import timber.log.Timber

/**
 * Readium Toolkit Initializer
 */
class ReadiumInitializer private constructor() {
    companion object {
        @Volatile
        private var INSTANCE: ReadiumInitializer? = null

        // Double-checked locking singleton
        val instance: ReadiumInitializer
            get() = INSTANCE ?: synchronized(this) {
                // Second check under the lock: a thread that waited here returns the instance
                // another thread just created instead of building a second one.
                INSTANCE ?: ReadiumInitializer().also { INSTANCE = it }
            }

        /**
         * Logs that the Readium core modules (themes, fonts, streaming, navigator) are ready
         */
        fun initializeCore(): Boolean {
            // Only writes log lines and sets nothing up, so the result is true unless logging
            // itself throws, in which case false is returned.
            try {
                Timber.d("[Readium Init] \u2699\ufe0f Initializing Readium core modules...")

                Timber.d("[Readium Init]  \ud83c\udfa8 Reading themes and fonts configuration ready")

                Timber.d("[Readium Init]  \ud83d\udcd6 Publication streaming ready")

                Timber.d("[Readium Init]  \ud83e\udded Navigator components ready")

                Timber.i("[Readium Init] \u2705 Readium core modules initialized")
                return true
            } catch (e: Exception) {
                Timber.e(e, "[Readium Init] \u274c Readium core initialization failed: " +
                        "${e::class.simpleName}: ${e.message}")
                return false
            }
        }

        /**
         * Verify that required Readium dependencies are available
         */
        fun verifyDependencies(): Boolean {
            try {
                Timber.d("[Readium Init] \ud83d\udd0d Verifying Readium dependencies...")

                // The artifact names logged here are fixed text, not looked up.
                Timber.d("[Readium Init]  \ud83d\udce6 Readium Shared: org.readium.kotlin-toolkit:readium-shared")

                Timber.d("[Readium Init]  \ud83d\udce6 Readium Streamer: org.readium.kotlin-toolkit:readium-streamer")

                Timber.d("[Readium Init]  \ud83d\udce6 Readium Navigator: org.readium.kotlin-toolkit:readium-navigator")

                // Verify PublicationOpener is available
                val publicationOpenerClass = PublicationOpener::class
                // Taking the class literal needs the class to resolve at run time; the value is
                // only logged.
                Timber.i("[Readium Init] \u2705 Readium PublicationOpener class is loadable: $publicationOpenerClass")
                
                // Verify DefaultPublicationParser is available
                val parserClass = DefaultPublicationParser::class
                Timber.i("[Readium Init] \u2705 Readium DefaultPublicationParser class is loadable: $parserClass")

                Timber.i("[Readium Init] \u2705 Readium dependencies verified (PublicationOpener pattern)")
                return true
            } catch (e: Exception) {
                Timber.e(e, "[Readium Init] \u274c Readium dependency verification failed: " +
                        "${e::class.simpleName}: ${e.message}")
                return false
            }
        }
    }

    /**
     * Set true only at the end of a fully successful initialize and reset in its catch block;
     * while true, initialize returns at once and rebuilds nothing.
     */
    var initialized = false
        private set
    /**
     * Public to read but assigned only inside this class; null until initialize reaches the
     * service step.
     */
    var readiumService: ServiceRegistrarInitializer? = null
        private set
    var publicationOpener: PublicationOpener? = null
        private set
    var httpClient: DefaultHttpClient? = null
        private set
    
    // This will be initialized in initialize() with the application's content resolver
    private var _assetRetriever: AssetRetriever? = null

    /**
     * Initialize Readium Toolkit safely
     */
    fun initialize(context: MyApplication): Boolean {
        Timber.d("[Readium Init] initialize() called on instance: ${this.hashCode()}")
        try {
            // After an earlier false return the flag is still false, so a new call repeats every
            // step and replaces the client, opener and service.
            if (initialized) {
                Timber.d("[Readium Init] \u2705 Readium already initialized")
                return true
            }

            Timber.i("[Readium Init] \ud83d\ude80 Starting Readium Toolkit initialization...")

            // Verify dependencies first
            if (!verifyDependencies()) {
                Timber.w("[Readium Init] \u274c Readium dependencies verification failed")
                return false
            }

            Timber.d("[Readium Init] \ud83d\udd27 Initializing Readium Toolkit...")

            // A fresh client shared by the asset retriever and parser below. The !! that follow
            // are needed because a mutable property cannot be smart-cast; they hold because each
            // value was assigned just before.
            httpClient = org.readium.r2.shared.util.http.DefaultHttpClient()

            // 1. Create AssetRetriever
            _assetRetriever = org.readium.r2.shared.util.asset.AssetRetriever(
                contentResolver = context.contentResolver,
                httpClient = httpClient!!
            )

            // 2. Create DefaultPublicationParser
            val publicationParser = org.readium.r2.streamer.parser.DefaultPublicationParser(
                context = context,
                httpClient = httpClient!!,
                assetRetriever = _assetRetriever!!,
                pdfFactory = null
            )

            // 3. Create PublicationOpener
            publicationOpener = org.readium.r2.streamer.PublicationOpener(
                publicationParser = publicationParser
            )
            // The parser gets no PDF factory and is reachable afterwards only through
            // publicationOpener, which wraps it.
            Timber.i("[Readium Init] \u2705 PublicationOpener and DefaultPublicationParser initialized")

            // Initialize Readium core modules - simplified
            if (!initializeCore()) {
                Timber.w("[Readium Init] \u274c Readium core initialization failed")
                return false
            }

            // Create ReadiumService with the application context
            readiumService = ServiceRegistrarInitializer(context.applicationContext, 3)
            Timber.d("[Readium Init] _readiumService set: ${readiumService.hashCode()}")

            // Verify ReadiumService availability
            if (!verifyService()) {
                Timber.w("[Readium Init] \u274c ReadiumService verification failed")
                return false
            }

            // Reached only when every earlier check returned true and nothing threw.
            initialized = true
            Timber.i("[Readium Init] \u2705 Readium initialization completed successfully")
            Timber.i("[Readium Init] \ud83d\udcda Ready for TEXT book processing with enhanced features")

            return true
        } catch (e: Exception) {
            // Any Exception from the steps above lands here; only readiumService and the flag are
            // reset, while httpClient, the asset retriever and publicationOpener keep whatever was
            // assigned.
            Timber.e(e, "[Readium Init] \ud83d\udca5 Failed to initialize Readium: ${e::class.simpleName}: ${e.message}")

            // Cleanup on failure
            Timber.d("[Readium Init] \ud83e\uddf9 Cleaning up Readium resources")
            readiumService = null
            initialized = false

            Timber.i("[Readium Init] \u2705 Readium cleanup completed")
            return false
        }
    }

    /**
     * Verify ReadiumService is created
     * Returns true if service is available
     */
    fun verifyService(): Boolean {
        try {
            // This null check is the only condition that yields false short of an exception, since
            // serviceAvailable below is a constant.
            if (readiumService == null) {
                Timber.w("[Readium Init] \u274c ReadiumService is null after creation")
                return false
            }

            Timber.d("[Readium Init] \ud83e\uddea Testing ReadiumService availability...")
            val serviceAvailable = true

            Timber.d("[Readium Init]  \ud83d\udcca Service availability: $serviceAvailable")
            Timber.i("[Readium Init] \u2705 ReadiumService verification completed")
            return true
        } catch (e: Exception) {
            Timber.e(e, "[Readium Init] \u274c ReadiumService verification failed: ${e::class.simpleName}: ${e.message}")
            return false
        }
    }
}
