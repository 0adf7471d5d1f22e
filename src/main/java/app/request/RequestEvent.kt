package app.request

/** One kind of request event, handed to each listener. */
interface RequestEvent {
    fun dispatchTo(listener: RequestListener, request: Request, flag: Boolean)
}
