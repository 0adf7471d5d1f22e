package audio;

/** The two upload handlers of a transfer job: primary for category 0, secondary for category 1. */
public final class AudioPlayer {
    public final Object primary;
    public final Object secondary;

    public AudioPlayer(Object primary, Object secondary) {
        this.primary = primary;
        this.secondary = secondary;
    }
}
