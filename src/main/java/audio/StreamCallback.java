package audio;

import android.media.AudioTrack;

import app.media.TaskHelper;

/** Offloaded stream events of an audio track, handed to the helper's OutputController (its third). */
public final class StreamCallback extends AudioTrack.StreamEventCallback {
    public final TaskHelper owner;

    public StreamCallback(TaskHelper owner) {
        this.owner = owner;
    }

    @Override
    public void onDataRequest(AudioTrack track, int sizeInFrames) {
        ((OutputController) owner.third).onDataRequest();
    }
}
