/*
 * Coroutine body that opens the default Realm and looks up the first Record whose id field equals
 * recordId. Only if one exists does it run a transaction built from CallbackDispatcher with that
 * record and the code 9. The Realm instance is closed in a finally block whether or not a record
 * was found and whether or not the transaction threw.
 */
package app.notes2;

import kotlin.ResultKt;

import kotlin.Unit;

import kotlin.coroutines.Continuation;


import kotlin.coroutines.jvm.internal.SuspendLambda;

import kotlin.jvm.functions.Function2;

import com.ralravik.eclass.paymentByTng.CallbackDispatcher;

import io.realm.Realm;
import io.realm.RealmQuery;

import kotlinx.coroutines.CoroutineScope;

public final class DeleteRecordJob extends SuspendLambda implements Function2<Object, Object, Object> {
    public final String recordId;

    public DeleteRecordJob(String recordId, Continuation continuation) {
        super(2, continuation);
        this.recordId = recordId;
    }

    @Override
    public final Continuation create(Object value, Continuation continuation) {
        return new DeleteRecordJob(this.recordId, continuation);
    }

    @Override
    public final Object invoke(Object scope, Object continuation) {
        // Each run works on a fresh copy from create, which carries recordId over.
        DeleteRecordJob job = (DeleteRecordJob) this.create((CoroutineScope) scope, (Continuation) continuation);
        Unit unit = Unit.INSTANCE;
        job.invokeSuspend(unit);
        return unit;
    }

    @Override
    public final Object invokeSuspend(Object result) {
        // Rethrows if the resumed result carries a failure.
        ResultKt.throwOnFailure(result);
        Realm realm = Realm.getDefaultInstance();

        try {
            RealmQuery query = realm.where(Record.class);
            query.equalTo("id", this.recordId);
            Record realmRecord = (Record) query.findFirst();
            if (realmRecord != null) {
                realm.executeTransaction(new CallbackDispatcher(realmRecord, 9));
            }
        } finally {
            realm.close();
        }

        return Unit.INSTANCE;
    }
}
