/*
 * Drives the chat box's recording from drag events on its mic frame. onDragStart switches the box
 * into recording mode, starts the elapsed-time updates and tells the listener; onDragEnd undoes
 * those view changes in reverse and either discards or finishes the recording. The two callbacks
 * share state only through the ChatBoxView's isRecording flag, which makes each a no-op when
 * called out of turn.
 */
package dragcontrol;

import android.view.View;

import com.ralravik.chatboxview.ChatBoxView;
import com.ralravik.chatboxview.draglayout.DragFrameLayout;

import java.util.Calendar;

/**
 * Controller of the chat box's mic frame (kind 29): holding the mic records, with the elapsed
 * time ticking in the recording layout; lifting sends, dragging away discards.
 */
public final class FragmentCallback implements DragFrameLayout.DragFrameController {

    public final Object target;
    public final int kind;

    public FragmentCallback(Object target, int kind) {
        this.target = target;
        this.kind = kind;
    }

    @Override
    public void onDragStart() {
        ChatBoxView chatBox = (ChatBoxView) target;
        // Without a listener there is no one to record, and a second drag start during a recording
        // is ignored, so recording never restarts mid-way.
        if (chatBox.listener == null || chatBox.isRecording) {
            return;
        }
        chatBox.isRecording = true;
        chatBox.micButton.setActivated(false);
        chatBox.editText.setVisibility(View.INVISIBLE);
        chatBox.recordingLayout.setVisibility(View.VISIBLE);
        // Minute and second are zeroed; the hour and date stay those of now, so the timer
        // updateRunnable reads starts from zero minutes and seconds.
        Calendar start = Calendar.getInstance();
        start.set(Calendar.MINUTE, 0);
        start.set(Calendar.SECOND, 0);
        chatBox.recordingTime = start;
        chatBox.timerHandler.post(chatBox.updateRunnable);
        chatBox.listener.startRecording();
    }

    @Override
    public void onDragEnd(boolean cancelled) {
        ChatBoxView chatBox = (ChatBoxView) target;
        // An end with no recording under way (the start was refused) does nothing, so the listener
        // never hears an end without a start.
        if (!chatBox.isRecording) {
            return;
        }
        chatBox.isRecording = false;
        // Stopping the tick first keeps the hidden recording layout from being updated after the
        // switch back.
        chatBox.timerHandler.removeCallbacks(chatBox.updateRunnable);
        chatBox.recordingLayout.setVisibility(View.GONE);
        chatBox.editText.setVisibility(View.VISIBLE);
        chatBox.micButton.setActivated(true);
        // A cancelled drag (the finger dragged away) throws the recording out; a plain release
        // sends it.
        if (cancelled) {
            chatBox.listener.discardRecording();
        } else {
            chatBox.listener.finishRecording();
        }
    }
}
