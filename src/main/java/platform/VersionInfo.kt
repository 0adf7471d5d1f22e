package platform

/** The Android SDK version this runs on, or null off Android. */
object VersionInfo {
    @JvmStatic
    val sdkVersion: Int? by lazy {
        try {
            Class.forName("android.os.Build\$VERSION").getField("SDK_INT").getInt(null)
        } catch (e: Throwable) {
            null
        }
    }
}
