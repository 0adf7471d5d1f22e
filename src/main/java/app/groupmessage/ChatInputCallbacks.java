/*
 * Handles the chat input bar's events for one messaging fragment: text sends, the sticker panel
 * and keyboard toggle, the attachment sheet, image-ready callbacks and voice notes. A voice note
 * runs startRecording and then either finishRecording or discardRecording. Both ends read the
 * recorder kept in the fragment's spareHelper and the output path kept in pendingLabel, so
 * startRecording must set them first. finishRecording turns a long enough clip into an audio
 * record with an mm:ss label and the file encoded by AudioRecorder.encodeFile, and then deletes
 * the local file.
 */
package app.groupmessage;

import androidx.core.content.ContextCompat;

import android.app.AlertDialog;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.media.MediaPlayer;
import android.media.MediaRecorder;
import android.net.Uri;
import android.os.Vibrator;
import android.view.View;
import android.widget.Toast;

import androidx.fragment.app.FragmentActivity;

import app.audio.AudioRecorder;
import app.background.DialogClickListener;
import app.callback.MultiCallback;
import app.chatbox.AttachmentListener;
import app.model.BitmapCallback;
import app.model.ReportRecord;
import app.model.UiUtils;

import com.ralravik.chatboxview.ChatBoxView;
import com.ralravik.eclass.R;
import com.ralravik.eclass.includes.MyApplication;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.TimeZone;

/**
 * Holds no state of its own; every handler reads and writes fields of the wrapped fragment.
 */
public final class ChatInputCallbacks implements BitmapCallback, AttachmentListener {
    public final MessagingFragment fragment;

    public ChatInputCallbacks(MessagingFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void onBitmapReady(Bitmap bitmap, String source, String title) {
        // A null or empty title ends here; otherwise only the title is used to open the viewer
        // under the Album label, and the bitmap and source are ignored.
        if (title == null || title.isEmpty()) {
            return;
        }
        fragment.openImageViewer(title, "Album");
    }

    @Override
    public void startRecording() {
        MessagingFragment f = fragment;
        // Without microphone permission a non-cancelable explanation dialog is shown and nothing
        // starts, so pendingLabel keeps whatever it held before.
        if (ContextCompat.checkSelfPermission(f.getActivity(), "android.permission.RECORD_AUDIO") != PackageManager.PERMISSION_GRANTED) {
            FragmentActivity activity = f.getActivity();
            AlertDialog.Builder builder = new AlertDialog.Builder(f.getActivity());
            builder.setPositiveButton(R.string.understand, new DialogClickListener(activity, 18));
            builder.setMessage(f.getString(R.string.permission_record_audio_explantion));
            builder.setCancelable(false);
            builder.create().show();
            return;
        }
        ((Vibrator) f.app.getSystemService("vibrator")).vibrate(100L);
        // The recorder is created only once and kept on the fragment, so later recordings reuse
        // the same MediaRecorder.
        if (f.spareHelper == null) {
            AudioRecorder r = new AudioRecorder();
            r.recorder = new MediaRecorder();
            r.recording = false;
            f.spareHelper = r;
        }
        AudioRecorder r = f.spareHelper;
        String path = null;
        // If a recording is already marked as running, path stays null and pendingLabel is
        // cleared, so a later finishRecording shows the failure toast.
        if (!r.recording) {
            r.recording = true;
            // The output file is named from the local date and time to the second and placed in
            // the app's audio output directory.
            String ts = new SimpleDateFormat("yyyyMMdd_HHmmss").format(new Date());
            String out = AudioRecorder.getOutputDir(MyApplication.instance).getAbsolutePath()
                    + "/audio_" + ts + ".m4a";
            MediaRecorder mr = (MediaRecorder) r.recorder;
            // MediaRecorder needs its source, then its format, then its encoder set before the
            // output file and prepare; this setup records mono AAC at 16 kHz into an MPEG-4 file.
            mr.setAudioSource(MediaRecorder.AudioSource.MIC);
            mr.setOutputFormat(MediaRecorder.OutputFormat.MPEG_4);
            mr.setAudioEncoder(MediaRecorder.AudioEncoder.AAC);
            mr.setAudioSamplingRate(16000);
            mr.setAudioChannels(1);
            mr.setOutputFile(out);
            // If prepare or start throws, the recorder is reset and path stays null, which leads
            // finishRecording to show the failure toast.
            try {
                mr.prepare();
                mr.start();
                path = out;
            } catch (Exception e) {
                e.printStackTrace();
                mr.reset();
            }
        }
        f.pendingLabel = path;
    }

    @Override
    public void toggleInputPanel() {
        MessagingFragment f = fragment;
        // menuOpen true means the sticker panel is showing and chatBox.isCancelled mirrors it;
        // closing refocuses the text field and brings the keyboard back, and opening hides the
        // keyboard.
        if (f.menuOpen) {
            f.menuOpen = false;
            ChatBoxView chatBox = f.chatBox;
            chatBox.isCancelled = false;
            chatBox.editText.requestFocus();
            View focus = f.getActivity().getCurrentFocus();
            UiUtils.showKeyboard(f.getActivity(), focus);
            // The panel is hidden at once; animating alpha to 0 leaves it ready for the next open
            // to fade back to 1.
            f.stickerPanel.animate().alpha(0.0f);
            f.stickerPanel.setVisibility(View.GONE);
        } else {
            f.menuOpen = true;
            f.chatBox.isCancelled = true;
            View focus = f.getActivity().getCurrentFocus();
            UiUtils.hideKeyboard(f.getActivity(), focus);
            // The panel is made visible before its alpha animates to 1, so the fade-in can be
            // seen.
            f.stickerPanel.setVisibility(View.VISIBLE);
            f.stickerPanel.animate().alpha(1.0f);
        }
    }

    @Override
    public void finishRecording() {
        MessagingFragment f = fragment;
        // Without permission nothing was recorded, so it returns before touching spareHelper,
        // which is only created once permission is granted.
        if (ContextCompat.checkSelfPermission(f.getActivity(), "android.permission.RECORD_AUDIO") != PackageManager.PERMISSION_GRANTED) {
            return;
        }
        // The boolean from stop(), kept as framesWritten, decides between the too-short toast and
        // the duration check below.
        boolean framesWritten = f.spareHelper.stop();
        // A null pendingLabel means the start failed or found a recording already running, and a
        // missing file means nothing reached disk; both return before the delete at the end.
        if (f.pendingLabel == null) {
            Toast.makeText(f.app, R.string.record_fail, Toast.LENGTH_SHORT).show();
            return;
        }
        File audio = new File(f.pendingLabel);
        if (!audio.exists()) {
            Toast.makeText(f.app, R.string.record_fail, Toast.LENGTH_SHORT).show();
            return;
        }
        if (!framesWritten) {
            Toast.makeText(f.app, R.string.audio_too_short, Toast.LENGTH_SHORT).show();
        } else if (!f.isPaused && audio.exists()) {
            MediaPlayer mp = MediaPlayer.create(f.app, Uri.parse(audio.getAbsolutePath()));
            int ms = mp.getDuration();
            mp.release();
            // Clips of one second or less count as too short: 1000 ms is rejected and 1001 ms is
            // sent.
            if (ms <= 1000) {
                Toast.makeText(f.app, R.string.audio_too_short, Toast.LENGTH_SHORT).show();
            } else {
                // Adding the duration to epoch zero and formatting in UTC turns milliseconds into
                // minutes and seconds, so 75500 ms becomes 01:15.
                SimpleDateFormat fmt = new SimpleDateFormat("mm:ss");
                fmt.setTimeZone(TimeZone.getTimeZone("UTC"));
                Calendar c = Calendar.getInstance();
                c.setTime(new Date(0L));
                c.add(Calendar.MILLISECOND, ms);
                String timeStr = fmt.format(c.getTime());
                String b64 = AudioRecorder.encodeFile(audio);
                // The record's type code is A, which MessageActionListener's reply preview treats
                // as audio; the reply target comes from the fragment's replyMessageId.
                ReportRecord rec = new ReportRecord(timeStr, "A", new Date(), f.currentMember.id,
                        f.currentGroup.id, f.replyMessageId);
                f.sendMessage(rec, b64, ".m4a");
            }
        }
        // The local file is removed after a send, and also after the too-short and paused paths.
        audio.delete();
    }

    @Override
    public void showAttachmentSheet() {
        AttachmentSheetDialog d = new AttachmentSheetDialog();
        // The sheet reports its choice back through a MultiCallback that wraps this object.
        d.callback = new MultiCallback(this, 24);
        d.show(fragment.getActivity().getSupportFragmentManager(), (String) null);
    }

    @Override
    public void discardRecording() {
        MessagingFragment f = fragment;
        if (ContextCompat.checkSelfPermission(f.getActivity(), "android.permission.RECORD_AUDIO") != PackageManager.PERMISSION_GRANTED) {
            return;
        }
        // The recorder is stopped before the file is deleted; with no pendingLabel there is
        // nothing on disk to remove.
        f.spareHelper.stop();
        if (f.pendingLabel == null) {
            return;
        }
        File audio = new File(f.pendingLabel);
        if (audio.exists()) {
            audio.delete();
        }
    }

    @Override
    public void sendText(String text) {
        // Leading and trailing whitespace is trimmed before the fragment sends; text must not be
        // null.
        String stripped = text.trim();
        fragment.sendText(stripped);
    }
}
