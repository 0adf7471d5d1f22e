package app.dialog;

import app.model.DialogHelper;

/**
 * Small runnables merged into one class, chosen by kind: 1 dismisses the dialog that
 * DialogHelper shows; 3 is the PDF screen's background step when it opens, which the PDF viewer
 * here needs nothing for.
 */
public final class DismissRunnable implements Runnable {

    public final int kind;

    public DismissRunnable(int kind) {
        this.kind = kind;
    }

    @Override
    public void run() {
        switch (kind) {
            case 1:
                DialogHelper.dismissDialog();
                break;
            default:
                break;
        }
    }
}
