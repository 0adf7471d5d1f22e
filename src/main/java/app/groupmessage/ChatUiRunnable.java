/*
 * Runnable that applies one UI change to a MessagingFragment, chosen by an action code fixed at
 * construction, so a caller can post the change to the UI thread as a single object. Codes 0 to 7
 * each pick one step, such as scrolling, closing the screen, toggling the snackbar or the progress
 * bar, or clearing the selection. Any other code refreshes the read mode bar.
 */
package app.groupmessage;

import android.view.View;
import android.widget.Toast;

import androidx.fragment.app.Fragment;

import com.ralravik.eclass.R;

import java.util.HashMap;

public final class ChatUiRunnable implements Runnable {
    public final MessagingFragment chatFragment;

    public final int action;

    public ChatUiRunnable(MessagingFragment fragment, int action) {
        this.action = action;
        this.chatFragment = fragment;
    }

    @Override
    public final void run() {
        switch (action) {
            case 0:
                MessagingFragment fragment = this.chatFragment;
                if (fragment.messageItems.size() > 0 && fragment.messageItems.size() > 0) {
                    // Jumps to the last message; with 10 items it scrolls to position 9.
                    fragment.messageRecycler.scrollToPosition(fragment.messageItems.size() - 1);
                }
                break;
            case 1:
                Fragment frg = this.chatFragment;
                Toast.makeText(frg.getContext(), frg.getString(R.string.send_success), Toast.LENGTH_LONG).show();
                // Leaves this screen by popping the back stack right after the success toast.
                frg.getFragmentManager().popBackStack();
                break;
            case 2:
                this.chatFragment.getFragmentManager().popBackStack();
                break;
            case 3:
                fragment = this.chatFragment;
                // The snackbarShown flag keeps dismiss and show from running twice, so repeated
                // codes 3 or 4 are harmless.
                if (fragment.snackbarShown) {
                    fragment.snackbar.dismiss();
                    fragment.snackbarShown = false;
                }
                break;
            case 4:
                fragment = this.chatFragment;
                if (!fragment.snackbarShown) {
                    fragment.snackbar.show();
                    fragment.snackbarShown = true;
                }
                // The send button is disabled on every code 4, even when the snackbar was already
                // showing.
                fragment.chatBox.setButtonEnabled(false);
                break;
            case 5:
                this.chatFragment.progressBar.setVisibility(View.VISIBLE);
                break;
            case 6:
                this.chatFragment.progressBar.setVisibility(View.GONE);
                break;
            case 7:
                fragment = this.chatFragment;
                fragment.autoScroll = true;
                // A new empty map drops all selected positions, and notifyDataSetChanged rebinds
                // every row without the old selection.
                fragment.messageAdapter.selectedPositions = new HashMap();
                fragment.messageAdapter.notifyDataSetChanged();
                break;
            default:
                this.chatFragment.updateReadModeBar(true);
                break;
        }
    }
}
