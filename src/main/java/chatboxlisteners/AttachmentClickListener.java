/*
 * Routes chat-box clicks by kind to the box's listener, and does nothing while no listener is set.
 */
package chatboxlisteners;

import android.view.View;

import com.ralravik.chatboxview.ChatBoxView;

/**
 * Clicks in the chat box, by kind: 0 the text field (closes an open sticker panel), 1 send,
 * 2 the sticker button, 3 the attachment button.
 */
public final class AttachmentClickListener implements View.OnClickListener {

    public final ChatBoxView chatBox;
    public final int kind;

    public AttachmentClickListener(ChatBoxView chatBox, int kind) {
        this.chatBox = chatBox;
        this.kind = kind;
    }

    @Override
    public void onClick(View v) {
        if (chatBox.listener == null) {
            return;
        }
        switch (kind) {
            case 0:
                // On a tap in the text field, the input panel is toggled only while the box's
                // isCancelled flag is set.
                if (chatBox.isCancelled) {
                    chatBox.listener.toggleInputPanel();
                }
                break;
            case 1:
                String text = chatBox.editText.getText().toString();
                // Whitespace-only text is not sent, but other text goes out untrimmed, so " hi "
                // is sent as " hi ".
                if (!text.trim().isEmpty()) {
                    chatBox.listener.sendText(text);
                }
                break;
            case 2:
                chatBox.listener.toggleInputPanel();
                break;
            // Every kind other than 0, 1 and 2 lands here and opens the attachment sheet.
            default:
                chatBox.listener.showAttachmentSheet();
                break;
        }
    }
}
