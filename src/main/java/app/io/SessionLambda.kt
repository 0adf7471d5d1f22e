/*
 * A singleton no-argument function that returns whatever g_2.t() yields on each call.
 */
package app.io

import android.support.v4.media.session.g_2

object SessionLambda : () -> Any? {
    override operator fun invoke(): Any? {
        return g_2.t()
    }
}
