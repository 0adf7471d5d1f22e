/*
 * No-op Disposable that ignores dispose and always reports not disposed.
 */
package schedule;

import disposables.Disposable;

public final class EmptyDisposable implements Disposable {
    @Override
    public final void dispose() {
    }

    @Override
    public final boolean isDisposed() {
        return false;
    }
}
