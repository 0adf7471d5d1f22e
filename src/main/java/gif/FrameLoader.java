package gif;

import java.nio.ByteBuffer;

/** Loads the frames of one GIF through its decoder, which reads the GIF's bytes. */
public final class FrameLoader {
    public final Decoder decoder;

    public FrameLoader(ByteBuffer data) {
        this.decoder = new Decoder(data);
    }

    public static final class Decoder {
        public final ByteBuffer data;

        Decoder(ByteBuffer data) {
            this.data = data;
        }
    }
}
