package app.notes2;

import Ba.n_2;

import G9.x_2;

import L9.e_2;

import M9.a_2;

import N9.j_2;

import U9.p_2;

import com.ralravik.eclass.paymentByTng.CallbackDispatcher;

import io.realm.Realm;
import io.realm.RealmQuery;

import kotlinx.coroutines.CoroutineScope;

public final class DeleteRecordJob extends j_2 implements p_2 {
    public final String recordId;

    public DeleteRecordJob(String recordId, e_2 continuation) {
        // The 2 matches the two arguments invoke receives: scope and continuation.
        super(2, continuation);
        this.recordId = recordId;
    }

    @Override
    public final e_2 create(Object value, e_2 continuation) {
        // The incoming value is ignored; each run gets a fresh job carrying the same recordId.
        return new DeleteRecordJob(this.recordId, continuation);
    }

    @Override
    public final Object invoke(Object scope, Object continuation) {
        DeleteRecordJob job = (DeleteRecordJob) this.create((CoroutineScope) scope, (e_2) continuation);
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
            RealmQuery query = realm.P(Record.class);
            query.c("id", this.recordId);
            Record realmRecord = (Record) query.f();
            // Nothing is dispatched without a matching record, so an unknown id is a no-op.
            if (realmRecord != null) {
                realm.K(new CallbackDispatcher(realmRecord, 14));
            }
        } finally {
            // Closing in finally releases the realm even when the query or dispatch throws.
            realm.close();
        }

        return x_2.a;
    }
}
