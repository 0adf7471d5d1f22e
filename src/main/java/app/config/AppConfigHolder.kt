package app.config

/** The payment SDK's settings that decide how its statistics are sent. */
class AppConfigHolder private constructor() {
    /** Whether statistics go through the newer request strategy. */
    @JvmField
    var isEnabled: Boolean = false

    companion object {
        private val INSTANCE = AppConfigHolder()

        @JvmStatic
        fun instance(): AppConfigHolder = INSTANCE
    }
}
