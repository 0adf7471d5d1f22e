/*
 * Coroutine body that opens the default Realm and runs one transaction built from
 * InsertOrUpdateTransaction with the item list, the flag, that same Realm and the code 2. The
 * Realm is closed in a finally block even if the transaction throws.
 */
package app.notes2;

import kotlin.ResultKt;

import kotlin.Unit;

import kotlin.coroutines.Continuation;


import kotlin.coroutines.jvm.internal.SuspendLambda;

import kotlin.jvm.functions.Function2;

import bookmarks.sync.InsertOrUpdateTransaction;

import io.realm.Realm;

import java.util.List;

import kotlinx.coroutines.CoroutineScope;

public final class SaveItemsJob extends SuspendLambda implements Function2<Object, Object, Object> {
    public final List items;
    /**
     * Only copied by create and passed to the transaction; nothing here branches on it.
     */
    public final boolean flag;

    public SaveItemsJob(List items, boolean flag, Continuation continuation) {
        super(2, continuation);
        this.items = items;
        this.flag = flag;
    }

    @Override
    public final Continuation create(Object value, Continuation continuation) {
        return new SaveItemsJob(this.items, this.flag, continuation);
    }

    @Override
    public final Object invoke(Object scope, Object continuation) {
        SaveItemsJob job = (SaveItemsJob) this.create((CoroutineScope) scope, (Continuation) continuation);
        Unit unit = Unit.INSTANCE;
        job.invokeSuspend(unit);
        return unit;
    }

    @Override
    public final Object invokeSuspend(Object result) {
        // A failed resumed result is rethrown before any Realm is opened.
        ResultKt.throwOnFailure(result);
        Realm realm = Realm.getDefaultInstance();

        try {
            realm.executeTransaction(new InsertOrUpdateTransaction(this.items, this.flag, realm, 2));
        } finally {
            realm.close();
        }

        return Unit.INSTANCE;
    }
}
