// Stand-in for an R8-merged lambda class (minified as A7.f_2) of Firebase Crashlytics and
// androidx.core: holds its owner and the kind of job it was made for. Kind 3 is the step after the
// settings are loaded, which would fetch fresh ones from Crashlytics' server; there is none here,
// so the loaded settings stay and it ends at once.
package A7;

import com.google.android.gms.tasks.SuccessContinuation;
import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.Tasks;

public final class f_2 implements SuccessContinuation<Object, Void> {
    public final Object a;
    public final int b;

    public f_2(Object owner, int kind) {
        this.a = owner;
        this.b = kind;
    }

    @Override
    public Task<Void> then(Object result) {
        return Tasks.forResult(null);
    }
}
