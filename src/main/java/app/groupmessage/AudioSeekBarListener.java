/*
 * Seeks the shared media player when the user drags an audio message's seek bar, but only if that
 * player is currently using this listener's file. Every mode value runs the same check, and the
 * touch start and stop callbacks do nothing.
 */
package app.groupmessage;

import android.media.MediaPlayer;
import android.widget.SeekBar;

import com.ralravik.eclass.includes.audio.SharedMediaPlayer;

public final class AudioSeekBarListener implements SeekBar.OnSeekBarChangeListener {

    private final String filePath;
    private final int mode;

    public AudioSeekBarListener(String filePath, int mode) {
        this.mode = mode;
        this.filePath = filePath;
    }

    @Override
    public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
        switch (this.mode) {
            case 0: {
                SharedMediaPlayer player = SharedMediaPlayer.getInstance();
                // fromUser is false when progress is set by code, so playback updates to the bar
                // do not seek the player back; progress goes to MediaPlayer.seekTo, which takes
                // milliseconds.
                if (player.isUsingAudioPath(this.filePath) && fromUser) {
                    player.getPlayer().seekTo(progress);
                }
                return;
            }
            default: {
                SharedMediaPlayer player = SharedMediaPlayer.getInstance();
                if (player.isUsingAudioPath(this.filePath) && fromUser) {
                    player.getPlayer().seekTo(progress);
                }
                return;
            }
        }
    }

    @Override
    public void onStartTrackingTouch(SeekBar seekBar) {
        switch (this.mode) {
            case 0: return;
            case 1: return;
        }
    }

    @Override
    public void onStopTrackingTouch(SeekBar seekBar) {
        switch (this.mode) {
            case 0: return;
            case 1: return;
        }
    }

}
