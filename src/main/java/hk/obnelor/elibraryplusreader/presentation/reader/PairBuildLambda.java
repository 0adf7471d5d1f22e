/*
 * Pairs a value with a Boolean flag, with count choosing the value's type: a Pair for count 0 and
 * a List otherwise. invoke makes a fresh instance with the same count, stores the value and the
 * flag, and runs invokeSuspend on it at once. The result is a Pair of the value and the boxed
 * flag.
 */
package hk.obnelor.elibraryplusreader.presentation.reader;

import java.util.List;

import kotlin.Pair;
import kotlin.ResultKt;
import kotlin.Unit;
import kotlin.coroutines.Continuation;
import kotlin.coroutines.jvm.internal.SuspendLambda;
import kotlin.jvm.functions.Function3;

public final class PairBuildLambda extends SuspendLambda implements Function3<Object, Object, Object, Object> {
    public boolean second;
    public Object first;
    public final int count;

    /**
     * i is the arity passed to SuspendLambda, and invoke always uses 3, which is two values plus
     * the Continuation.
     */
    public PairBuildLambda(int i, Continuation continuation, int count) {
        super(i, continuation);
        this.count = count;

    }

    @Override // kotlin.jvm.functions.Function3
    public final Object invoke(Object obj, Object obj2, Object obj3) {
        Boolean bool;
        switch (this.count) {
            case 0:
                // A null Boolean throws NullPointerException at booleanValue, so both branches
                // need a non-null flag.
                bool = (Boolean) obj2;
                Continuation continuation = (Continuation) obj3;
                PairBuildLambda pairBuildLambda = new PairBuildLambda(3, continuation, 0);
                // The cast checks the type only, so count 0 rejects a List here and the other
                // branch rejects a Pair.
                pairBuildLambda.first = (Pair) obj;
                pairBuildLambda.second = bool.booleanValue();
                return pairBuildLambda.invokeSuspend(Unit.INSTANCE);
            default:
                 bool = (Boolean) obj2;
                Continuation continuation2 = (Continuation) obj3;
                PairBuildLambda pairBuildLambda2 = new PairBuildLambda(3, continuation2, 1);
                pairBuildLambda2.first = (List) obj;
                pairBuildLambda2.second = bool.booleanValue();
                return pairBuildLambda2.invokeSuspend(Unit.INSTANCE);


        }

    }

    @Override
    public final Object invokeSuspend(Object obj) {
        switch (this.count) {
            case 0:
                ResultKt.throwOnFailure(obj);
                return new Pair((Pair) this.first, this.second);
            default:
                ResultKt.throwOnFailure(obj);
                return new Pair((List) this.first, this.second);
        }

    }
}
