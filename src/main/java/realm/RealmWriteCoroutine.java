/*
 * Coroutine body, run on each invoke, that performs one Realm operation for a stored BookEntity.
 * It opens the default Realm, passes realm.K a CallbackDispatcher built from that entity, closes
 * the realm and returns Unit without ever suspending.
 */
package realm;

import app.tls.ResultKt;

import core.Unit;

import lambdas.SuspendLambda;

import function.Function2;

import com.ralravik.eclass.paymentByTng.CallbackDispatcher;

import io.realm.Realm;

import kotlinx.coroutines.CoroutineScope;

import continuations.Continuation;

import app.notes.coroutine.CoroutineSingletons;

public final class RealmWriteCoroutine extends SuspendLambda implements Function2 {
    public final BookEntity store;

    public RealmWriteCoroutine(BookEntity bookEntity, Continuation continuation) {
        super(2, continuation);
        this.store = bookEntity;
    }

    /**
     * Each start gets a fresh instance carrying the same BookEntity, so repeated invocations share
     * the entity but no coroutine state.
     */
    @Override
    public final Continuation create(Object object, Continuation continuation) {
        return new RealmWriteCoroutine(this.store, continuation);
    }

    @Override
    public final Object invoke(Object object, Object object2) {
        return ((RealmWriteCoroutine)this.create((CoroutineScope)object, (Continuation)object2)).invokeSuspend(Unit.INSTANCE);
    }

    @Override
    public final Object invokeSuspend(Object object) {
        CoroutineSingletons coroutineSingletons = CoroutineSingletons.COROUTINE_SUSPENDED;
        ResultKt.throwOnFailure(object);
        Realm realm = Realm.getDefaultInstance();
        realm.K(new CallbackDispatcher(this.store, 6));
        realm.close();
        return Unit.INSTANCE;
    }
}
