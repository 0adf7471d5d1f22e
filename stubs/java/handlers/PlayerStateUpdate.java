// Stand-in for media3's ExoPlayerImplInternal.PlaybackInfoUpdate (package-private in media3): a
// playback state sent from the playback thread, how many operations it acknowledges, and the
// position discontinuity it reports.
package handlers;

public class PlayerStateUpdate {
    public final Object state;
    public int ackCount;
    public boolean hasDiscontinuity;
    public int discontinuityReason;

    public PlayerStateUpdate(Object state) {
        this.state = state;
    }
}
