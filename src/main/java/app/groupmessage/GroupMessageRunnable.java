/*
 * Runs one of three actions on a GroupMessageFragment, chosen by the taskType given at
 * construction. Mode 0 hides an open snackbar and, when the user has no groups for the school yet,
 * opens a fullscreen initializing dialog that ignores the back key. Mode 1 refreshes the list and
 * sends the init message unless the fragment is marked destroyed. Every other value shows the
 * send-success toast.
 */
package app.groupmessage;

import android.app.Dialog;
import android.view.View;
import android.widget.Toast;

import com.ralravik.eclass.R;

import app.core.GroupMessageDao;
import app.model.GroupUserInfo;

public final class GroupMessageRunnable implements Runnable {
    private final int taskType;
    private final GroupMessageFragment owner;

    public GroupMessageRunnable(GroupMessageFragment owner, int taskType) {
        this.taskType = taskType;
        this.owner = owner;
    }

    @Override
    public void run() {
        switch (taskType) {
            case 0:
                GroupMessageFragment fragment = owner;
                // The flag is cleared along with the dismiss so later runs don't dismiss the
                // snackbar a second time.
                if (fragment.snackbarShown == true) {
                    fragment.snackbar.dismiss();
                    fragment.snackbarShown = false;
                }

                GroupMessageDao messageDB = fragment.messageDatabase;
                GroupUserInfo groupInfo = fragment.groupInfo;
                // Counts the user's groups, queried with the flag false.
                int groupCount = messageDB.getMessageGroups(groupInfo.schoolCode, groupInfo.id, false).size();
                // No groups yet: show the initializing screen
                if (groupCount == 0) {
                    View layout = fragment.getLayoutInflater().inflate(R.layout.fragment_group_message_initializing, null);
                    fragment.progressDialog = new Dialog(fragment.getContext(), android.R.style.Theme_DeviceDefault_Light_NoActionBar_Fullscreen);
                    // KeyDismissListener mode 0 swallows the back key, so the back key can't close
                    // this dialog; it is kept in progressDialog where the fragment can reach it.
                    fragment.progressDialog.setOnKeyListener(new KeyDismissListener(0));
                    fragment.progressDialog.setContentView(layout);
                    fragment.progressDialog.show();
                }
                break;
            case 1:
                // Skipped once the fragment is marked destroyed, since both calls work on its
                // adapter and controller.
                if (!owner.destroyed) {
                    owner.refreshAdapter();
                    owner.messageController.sendInitMessage();
                }
                break;
            default:
                Toast.makeText(owner.getContext(), owner.getString(R.string.send_success), Toast.LENGTH_LONG).show();
                break;
        }

    }
}
