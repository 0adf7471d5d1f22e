package app.request

/** Told how requests go: started, completed or failed, and when none is left or all were reset. */
interface RequestListener {
    fun onStarted(request: Request)

    fun onCompleted(request: Request)

    fun onFailed(request: Request)

    fun onIdle()

    fun onReset()
}
