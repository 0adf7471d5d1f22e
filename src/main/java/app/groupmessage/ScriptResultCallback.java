package app.groupmessage;

import android.view.View;

/**
 * The buttons of the mute dialog, by kind: 0 cancel closes the dialog, 1 "no" goes back from the
 * confirmation to the list of mute times, 2 "yes" sends the chosen mute time.
 */
public final class ScriptResultCallback implements View.OnClickListener {
    public final MuteAlertDialogFragment fragment;
    public final int kind;

    public ScriptResultCallback(MuteAlertDialogFragment fragment, int kind) {
        this.fragment = fragment;
        this.kind = kind;
    }

    @Override
    public void onClick(View view) {
        switch (kind) {
            case 0:
                fragment.dismiss();
                break;
            case 1:
                fragment.updateState(false, false);
                break;
            default:
                fragment.updateState(true, true);
                fragment.mutePushMessage(fragment.selectedPosition);
                break;
        }
    }
}
