// Stand-in for the surface state of media3's SphericalGLSurfaceView (its fields are private in
// media3): the current texture and surface, and the listeners told when a new surface is made.
package surface

import android.graphics.SurfaceTexture
import android.view.Surface
import androidx.media3.exoplayer.video.spherical.SphericalGLSurfaceView
import java.util.concurrent.CopyOnWriteArrayList

class VideoSurfaceHolder {
    @JvmField var surfaceTexture: SurfaceTexture? = null
    @JvmField var surface: Surface? = null
    @JvmField val listeners = CopyOnWriteArrayList<SphericalGLSurfaceView.VideoSurfaceListener>()
}
