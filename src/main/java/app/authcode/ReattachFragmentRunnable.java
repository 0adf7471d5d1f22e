package app.authcode;

import androidx.fragment.app.Fragment;

/**
 * Run on commit of a transaction that detached the fragment: attaches it again in a new
 * transaction, so its view is rebuilt and reads the newly saved authorization code. (A detach and
 * attach in one transaction would be folded away.)
 */
public final class ReattachFragmentRunnable implements Runnable {
    public final Fragment fragment;

    public ReattachFragmentRunnable(Fragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void run() {
        fragment.getParentFragmentManager().beginTransaction().attach(fragment).commit();
    }
}
