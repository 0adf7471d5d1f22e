package app.audio;

import android.content.Context;
import android.media.MediaMetadataRetriever;
import android.media.MediaRecorder;
import android.util.Base64;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;

/**
 * The voice-message recorder of the group chat: the MediaRecorder and whether it is recording
 * (the chat input sets both up and starts the recording itself), plus where clips go and how
 * they are sent.
 */
public class AudioRecorder {

    /** The MediaRecorder in use. */
    public Object recorder;
    public boolean recording;

    /**
     * True only when stop() succeeds, which it does not when no frame was written. The recorder is
     * reset and the flag cleared either way, so a later start is not blocked.
     */
    public boolean stop() {
        MediaRecorder mr = (MediaRecorder) recorder;
        boolean stopped = false;
        try {
            mr.stop();
            stopped = true;
        } catch (Exception e) {
            e.printStackTrace();
        }
        mr.reset();
        recording = false;
        return stopped;
    }

    /** The folder for recorded clips, with a .nomedia file so media apps do not list them. */
    public static File getOutputDir(Context context) {
        File dir = new File(context.getExternalFilesDir(null), "audio");
        if (!dir.exists()) {
            dir.mkdirs();
        }
        File noMedia = new File(dir, ".nomedia");
        if (!noMedia.exists()) {
            try {
                noMedia.createNewFile();
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
        return dir;
    }

    /** The file as Base64 text (Base64.DEFAULT), or "" if it cannot be read. */
    public static String encodeFile(File file) {
        try {
            FileInputStream in = new FileInputStream(file);
            byte[] bytes = new byte[(int) file.length()];
            int read = 0;
            while (read < bytes.length) {
                int n = in.read(bytes, read, bytes.length - read);
                if (n < 0) {
                    break;
                }
                read += n;
            }
            in.close();
            return Base64.encodeToString(bytes, Base64.DEFAULT);
        } catch (IOException e) {
            e.printStackTrace();
        }
        return "";
    }

    /**
     * The length in milliseconds of the clip at {@code path} (a local file or a URL), the unit
     * the voice-message seek bars use; 0 if it cannot be read.
     */
    public static int getDuration(Context context, String path) {
        MediaMetadataRetriever retriever = new MediaMetadataRetriever();
        try {
            if (path.startsWith("http://") || path.startsWith("https://")) {
                retriever.setDataSource(path, new java.util.HashMap<String, String>());
            } else {
                retriever.setDataSource(path);
            }
            String duration = retriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_DURATION);
            return duration == null ? 0 : Integer.parseInt(duration);
        } catch (Exception e) {
            e.printStackTrace();
            return 0;
        } finally {
            try {
                retriever.release();
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }
}
