package app.groupmessage;

import androidx.fragment.app.DialogFragment;

/**
 * The dialog that confirms ending a payment session; loader is the card-reprint loader whose
 * connection is closed when the session ends.
 */
public class EndPaymentConfirmDialogFragment extends DialogFragment {

    public Object loader;
}
