/*
 * Click handler that looks up the sticker name stored for one message in the fragment's
 * stickerNames map and, when a name is found, opens the sticker share dialog for that message.
 */
package app.groupmessage;

import android.view.View;

public final class ChatActionClickListener implements View.OnClickListener {
    public final MessagingFragment chatFragment;
    public final String messageId;
    /**
     * Selects a switch branch; both branches run the same lookup, so any value gives the same
     * result.
     */
    public final int action;

    public ChatActionClickListener(MessagingFragment fragment, String messageId, int action) {
        this.action = action;
        this.chatFragment = fragment;
        this.messageId = messageId;
    }

    @Override
    public final void onClick(View view) {
        switch (action) {
            case 0:
                MessagingFragment fragment = chatFragment;
                String stickerName = (String) fragment.stickerNames.get(messageId);
                // Messages with no entry in stickerNames are ignored, so a click on them does
                // nothing.
                if (stickerName != null) {
                    MessagingFragment.showStickerShareDialog(fragment, messageId, stickerName);
                }
                break;
            default:
                MessagingFragment fragment2 = chatFragment;
                String stickerName2 = (String) fragment2.stickerNames.get(messageId);
                if (stickerName2 != null) {
                    MessagingFragment.showStickerShareDialog(fragment2, messageId, stickerName2);
                }
                break;

        }
    }

}
