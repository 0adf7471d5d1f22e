// Stand-in for media3's private MediaCodecUtil.MediaCodecListCompat (minified as I0.s).
package I0;

import android.media.MediaCodecInfo;

public interface s {
    int u();

    MediaCodecInfo b(int index);

    boolean B();

    boolean k(String feature, String mimeType, MediaCodecInfo.CodecCapabilities capabilities);

    boolean s(String feature, MediaCodecInfo.CodecCapabilities capabilities);
}
