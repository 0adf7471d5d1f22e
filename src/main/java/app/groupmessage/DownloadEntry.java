package app.groupmessage;

import android.widget.RadioGroup;

/**
 * Picking a mute time in the mute dialog keeps its position (the index of the radio button in its
 * group) and asks for confirmation.
 */
public final class DownloadEntry implements RadioGroup.OnCheckedChangeListener {
    public final MuteAlertDialogFragment fragment;
    public final RadioGroup group;

    public DownloadEntry(MuteAlertDialogFragment fragment, RadioGroup group) {
        this.fragment = fragment;
        this.group = group;
    }

    @Override
    public void onCheckedChanged(RadioGroup radioGroup, int checkedId) {
        // -1 comes when the check is cleared on going back; nothing is chosen then.
        if (checkedId != -1) {
            fragment.selectedPosition = group.indexOfChild(group.findViewById(checkedId));
            fragment.updateState(true, false);
        }
    }
}
