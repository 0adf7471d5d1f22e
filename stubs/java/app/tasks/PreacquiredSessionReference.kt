// Stand-in for media3's DefaultDrmSessionManager.PreacquiredSessionReference (private in media3):
// a DRM session taken ahead of playback for one format, and the manager state it needs.
package app.tasks

import android.os.Looper
import androidx.media3.common.Format
import androidx.media3.exoplayer.drm.DrmSession
import androidx.media3.exoplayer.drm.DrmSessionEventListener
import androidx.media3.exoplayer.drm.DrmSessionManager

class PreacquiredSessionReference(
    @JvmField val owner: Owner,
    @JvmField val listener: DrmSessionEventListener.EventDispatcher?
) {
    @JvmField var session: DrmSession? = null
    @JvmField var released = false

    /** The session manager, how many users it has, its playback looper and its pre-acquired sessions. */
    class Owner(@JvmField val manager: DrmSessionManager) {
        @JvmField var activeCount = 0
        @JvmField var looper: Looper? = null
        @JvmField val pending = HashSet<PreacquiredSessionReference>()

        /** Acquires a session for format on looper's thread. */
        fun acquire(looper: Looper, listener: DrmSessionEventListener.EventDispatcher?, format: Format, placeholder: Boolean): DrmSession? =
            manager.acquireSession(listener, format)
    }
}
