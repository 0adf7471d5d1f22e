package app.notes2;

import Ba.n_2;

import G9.x_2;

import L9.e_2;

import M9.a_2;

import N9.j_2;

import U9.p_2;

import bookmarks.sync.ResetPendingTransaction;

import io.realm.Realm;

import java.util.List;

import kotlinx.coroutines.CoroutineScope;

public final class ReplaceItemsJob extends j_2 implements p_2 {
    /**
     * Held as Object, but only ever set from a List and cast back to List where used.
     */
    public final Object items;

    public ReplaceItemsJob(List items, e_2 continuation) {
        super(2, continuation);
        this.items = items;
    }

    @Override
    public final e_2 create(Object value, e_2 continuation) {
        return new ReplaceItemsJob((List) this.items, continuation);
    }

    @Override
    public final Object invoke(Object scope, Object continuation) {
        ReplaceItemsJob job = (ReplaceItemsJob) this.create((CoroutineScope) scope, (e_2) continuation);
        x_2 unit = x_2.a;
        job.invokeSuspend(unit);
        return unit;
    }

    @Override
    public final Object invokeSuspend(Object result) {
        a_2 suspended = a_2.COROUTINE_SUSPENDED;
        n_2.p(result);
        Realm realm = Realm.L();

        try {
            // The transaction receives this realm, which is closed only after the call returns.
            realm.K(new ResetPendingTransaction(realm, (List) this.items, 2));
        } finally {
            realm.close();
        }

        return x_2.a;
    }
}
