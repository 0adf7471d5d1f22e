package gif;

/** A decoded GIF; its state holds the frame loader, which holds the GIF's bytes. */
public final class GifImage {
    public final State state;

    public GifImage(FrameLoader frameLoader) {
        this.state = new State(frameLoader);
    }

    public static final class State {
        public final Object frameLoader;

        State(Object frameLoader) {
            this.frameLoader = frameLoader;
        }
    }
}
