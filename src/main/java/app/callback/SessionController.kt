package app.callback

/** Opens a session for each request it is given. */
interface SessionController {
    fun setSessionParameters(sessionRequest: SessionRequest): SessionHandle
}
