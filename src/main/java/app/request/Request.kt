package app.request

/** A request whose progress listeners are told of (RequestListener). */
interface Request
