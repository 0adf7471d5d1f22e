package app.notes2;

import Ba.n_2;

import G9.x_2;

import L9.e_2;

import M9.a_2;

import N9.j_2;

import U9.p_2;

import bookmarks.sync.InsertOrUpdateTransaction;

import io.realm.Realm;

import java.util.List;

import kotlinx.coroutines.CoroutineScope;

public final class SaveItemsJob extends j_2 implements p_2 {
    public final List items;
    public final boolean flag;

    public SaveItemsJob(List items, boolean flag, e_2 continuation) {
        super(2, continuation);
        this.items = items;
        this.flag = flag;
    }

    @Override
    public final e_2 create(Object value, e_2 continuation) {
        // Builds a fresh job with the same list and flag; the incoming value is unused.
        return new SaveItemsJob(this.items, this.flag, continuation);
    }

    @Override
    public final Object invoke(Object scope, Object continuation) {
        SaveItemsJob job = (SaveItemsJob) this.create((CoroutineScope) scope, (e_2) continuation);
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
            // This realm is handed to the transaction, so it must stay open until this call
            // returns.
            realm.K(new InsertOrUpdateTransaction(this.items, this.flag, realm, 2));
        } finally {
            // Closing in finally releases the realm on both success and failure.
            realm.close();
        }

        return x_2.a;
    }
}
