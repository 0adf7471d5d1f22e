package task;

import app.dispatch3.SwitchDispatcher;
import app.groupmessage.GroupMessageListFragment;
import app.model.MessageGroup;

/**
 * A delayed step after forwarding a message, chosen by kind. Kind 4: leave the open chat and open
 * the group the message went to (groupId is the server's GroupID), through the group list that
 * the dispatcher holds.
 */
public final class ForwardRunnable implements Runnable {

    public final int groupId;
    public final int kind;
    public final Object target;

    public ForwardRunnable(int groupId, int kind, Object target) {
        this.groupId = groupId;
        this.kind = kind;
        this.target = target;
    }

    @Override
    public void run() {
        switch (kind) {
            case 4: {
                GroupMessageListFragment list = (GroupMessageListFragment) ((SwitchDispatcher) target).getTarget();
                if (list.getActivity() == null) {
                    return;
                }
                list.getActivity().getSupportFragmentManager().popBackStack();
                MessageGroup group = list.groupDatabase.findMessageGroup(groupId, list.userInfo.id, list.userInfo.schoolCode);
                if (group != null) {
                    list.openGroupChat(group);
                }
                return;
            }
            default:
                return;
        }
    }
}
