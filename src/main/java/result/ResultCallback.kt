package result

/** Told whether a request succeeded. */
fun interface ResultCallback {
    fun onResult(success: Boolean)
}
