package watcher;

import android.text.Editable;
import android.text.TextWatcher;

import app.groupmessage.MessagingFragment;

/**
 * Watches a text input, chosen by kind. Kind 3: the chat input of MessagingFragment; the send
 * button shows while there is text or a picked image, and hides otherwise.
 */
public final class InputTextWatcher implements TextWatcher {

    public final Object owner;
    public final int kind;

    public InputTextWatcher(Object owner, int kind) {
        this.owner = owner;
        this.kind = kind;
    }

    @Override
    public void beforeTextChanged(CharSequence s, int start, int count, int after) {
    }

    @Override
    public void onTextChanged(CharSequence s, int start, int before, int count) {
    }

    @Override
    public void afterTextChanged(Editable s) {
        switch (kind) {
            case 3: {
                MessagingFragment fragment = (MessagingFragment) owner;
                if (s.length() == 0 && !fragment.imageSelected) {
                    fragment.chatBox.setButtonType(1);
                } else {
                    fragment.chatBox.setButtonType(2);
                }
                return;
            }
            default:
                return;
        }
    }
}
