package app.groupmessage;

import android.media.MediaPlayer;
import android.widget.SeekBar;

import app.media.AudioPlayer;

/**
 * Seeks the shared player only on user drags, and only when this bar's file is the one loaded.
 * Progress set in code never seeks. Both modes are identical.
 */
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
                AudioPlayer player = AudioPlayer.getInstance();
                String currentAudioPath = (String)player.currentFilePath;
                // filePath must be non-null. seekTo takes milliseconds, so the bar's range must be
                // in milliseconds too.
                if (this.filePath.equals(currentAudioPath) && fromUser) {
                    ((MediaPlayer)player.mediaPlayer).seekTo(progress);
                }
                return;
            }
            default: {
                AudioPlayer player = AudioPlayer.getInstance();
                String currentAudioPath = (String)player.currentFilePath;
                if (this.filePath.equals(currentAudioPath) && fromUser) {
                    ((MediaPlayer)player.mediaPlayer).seekTo(progress);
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
