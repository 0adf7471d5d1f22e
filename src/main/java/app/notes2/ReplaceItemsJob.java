/*
 * Coroutine body that opens the default Realm and runs one transaction built from
 * ResetPendingTransaction with that same Realm, the item list and the code 2. The Realm is closed
 * in a finally block even if the transaction throws.
 */
package app.notes2;

import kotlin.ResultKt;

import kotlin.Unit;

import kotlin.coroutines.Continuation;


import kotlin.coroutines.jvm.internal.SuspendLambda;

import kotlin.jvm.functions.Function2;

import bookmarks.sync.ResetPendingTransaction;

import io.realm.Realm;

import java.util.List;

import kotlinx.coroutines.CoroutineScope;

public final class ReplaceItemsJob extends SuspendLambda implements Function2<Object, Object, Object> {
    /**
     * Held as Object and cast back to List in create and invokeSuspend, so it must be a List.
     */
    public final Object items;

    public ReplaceItemsJob(List items, Continuation continuation) {
        super(2, continuation);
        this.items = items;
    }

    @Override
    public final Continuation create(Object value, Continuation continuation) {
        return new ReplaceItemsJob((List) this.items, continuation);
    }

    @Override
    public final Object invoke(Object scope, Object continuation) {
        // invoke runs a fresh copy from create to completion and returns Unit.
        ReplaceItemsJob job = (ReplaceItemsJob) this.create((CoroutineScope) scope, (Continuation) continuation);
        Unit unit = Unit.INSTANCE;
        job.invokeSuspend(unit);
        return unit;
    }

    @Override
    public final Object invokeSuspend(Object result) {
        ResultKt.throwOnFailure(result);
        Realm realm = Realm.getDefaultInstance();

        try {
            realm.executeTransaction(new ResetPendingTransaction(realm, (List) this.items, 2));
        } finally {
            realm.close();
        }

        return Unit.INSTANCE;
    }
}
