/*
 * Handles taps on the chat screen's overlay and reply controls, with each instance bound to one
 * action code at construction. Codes 0 to 3 close the copy menu or copy bar, bring back the input
 * box and redraw the list; codes 0 to 2 also copy the selected message's text. Code 4 cancels a
 * pending reply, and any other code reloads the newest messages when needed and then jumps to the
 * bottom. All the views, flags and data it reads or changes live on the shared MessagingFragment.
 */
package app.groupmessage;

import android.content.ClipboardManager;
import android.os.Handler;
import android.view.View;
import android.widget.Toast;

import com.ralravik.eclass.R;

import app.model.ReportRecord;

import java.util.ArrayList;

public final class ChatClickListener implements View.OnClickListener {
    /**
     * Picks the branch in onClick; any value other than 0 to 4 takes the default branch.
     */
    public final int action;
    public final MessagingFragment fragment;

    public ChatClickListener(MessagingFragment fragment, int action) {
        this.action = action;
        this.fragment = fragment;
    }

    @Override
    public final void onClick(View view) {
        switch (action) {
            case 0: {
                fragment.itemListShadow.setVisibility(View.INVISIBLE);
                fragment.itemListLayout.setVisibility(View.INVISIBLE);
                fragment.cancelView.setVisibility(View.INVISIBLE);
                fragment.chatBox.setVisibility(View.VISIBLE);
                fragment.messageAdapter.notifyDataSetChanged();
                // Gets the clipboard service by its plain name "clipboard"; setText stores the
                // selected message's label as plain text.
                ClipboardManager clipboard = (ClipboardManager) fragment.getContext().getSystemService("clipboard");
                clipboard.setText(fragment.selectedMessage.label);
                // Only this branch shows a confirmation toast, so branches 1 and 2 copy silently.
                Toast.makeText(fragment.app, fragment.app.getText(R.string.message_copied), Toast.LENGTH_SHORT).show();
                break;
            }
        
            // Cases 1 and 2 run the same steps: they hide the copy bar instead of the item list
            // and its shadow, then copy.
            case 1: {
                fragment.copyButtonLayout.setVisibility(View.INVISIBLE);
                fragment.cancelView.setVisibility(View.INVISIBLE);
                fragment.chatBox.setVisibility(View.VISIBLE);
                fragment.messageAdapter.notifyDataSetChanged();
                ClipboardManager clipboard = (ClipboardManager) fragment.getContext().getSystemService("clipboard");
                clipboard.setText(fragment.selectedMessage.label);
                break;
            }
        
            case 2: {
                fragment.copyButtonLayout.setVisibility(View.INVISIBLE);
                fragment.cancelView.setVisibility(View.INVISIBLE);
                fragment.chatBox.setVisibility(View.VISIBLE);
                fragment.messageAdapter.notifyDataSetChanged();
                ClipboardManager clipboard = (ClipboardManager) fragment.getContext().getSystemService("clipboard");
                clipboard.setText(fragment.selectedMessage.label);
                break;
            }

            // Closes every overlay at once without copying anything, so it acts as a cancel.
            case 3: {
                fragment.itemListLayout.setVisibility(View.INVISIBLE);
                fragment.itemListShadow.setVisibility(View.INVISIBLE);
                fragment.copyButtonLayout.setVisibility(View.INVISIBLE);
                fragment.cancelView.setVisibility(View.INVISIBLE);
                fragment.chatBox.setVisibility(View.VISIBLE);
                fragment.messageAdapter.notifyDataSetChanged();
                break;
            }

            case 4: {
                fragment.replyContentView.setVisibility(View.GONE);
                // Zeroing the id along with hiding the reply preview drops the pending reply.
                fragment.replyMessageId = 0;
                break;
            }
        
            default: {
                // reload the latest messages before jumping to the bottom
                if (!fragment.isFirstLoad) {
                    // Runs only while isFirstLoad is false, which MessageScrollListener sets to
                    // true once no newer rows remain below. The bound 0 is the same value
                    // MessageScrollListener passes when the list is empty.
                    ArrayList<ReportRecord> resList = fragment.database.getMessages(fragment.currentGroup.id, 0);

                    if (resList.size() > 0) {
                        // Clearing before prepending replaces the loaded window with this batch,
                        // so older pages fetched earlier are dropped; an empty result leaves the
                        // list as it was.
                        fragment.messageItems.clear();
                        fragment.prependMessages(resList);
                        fragment.requestMissingDownloads(resList);
                    }
                }

                // A delay of 0 still queues ChatUiRunnable for a later pass of this thread's
                // looper, so it runs after this click handler and the list refresh above have
                // finished.
                Handler handler1 = new Handler();
                int n = 0;

                handler1.postDelayed(new ChatUiRunnable(fragment, n), 0);

                // Hides the new-message notice, since the list is moving to the newest messages.
                fragment.incomingMessageText.setVisibility(View.GONE);
                break;
            }
        }
    }
}
