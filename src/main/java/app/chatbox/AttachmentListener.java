package app.chatbox;

/**
 * Receives what the user does in a ChatBoxView: text to send, the sticker panel toggle, the
 * attachment button and the hold-to-record mic.
 */
public interface AttachmentListener {

    void sendText(String text);

    void toggleInputPanel();

    void showAttachmentSheet();

    void startRecording();

    void finishRecording();

    void discardRecording();
}
