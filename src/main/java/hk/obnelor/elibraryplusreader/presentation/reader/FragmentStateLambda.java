/*
 * Gathers a chapter list, an href, a title, an index and a Pair into one BookmarkUpdateData.
 * invoke builds a fresh instance for each call, fills its fields and runs invokeSuspend on it
 * straight away, so the result comes back without suspending.
 */
package hk.obnelor.elibraryplusreader.presentation.reader;

import java.util.List;

import kotlin.Pair;
import kotlin.ResultKt;
import kotlin.Unit;
import kotlin.coroutines.Continuation;
import kotlin.coroutines.jvm.internal.SuspendLambda;
import kotlin.jvm.functions.Function6;

public final class FragmentStateLambda extends SuspendLambda implements Function6<Object, Object, Object, Object, Object, Object, Object> {

    public String href;

    public String title;
    public List chapters;
    public Integer index;
    public Pair pair;

    public FragmentStateLambda(Continuation continuation) {
        // Arity 6 counts the five values plus the Continuation.
        super(6, continuation);
    }


    @Override
    public final Object invoke(Object chapters, Object href, Object title, Object index, Object pair, Object continuation) {
        List list = (List) chapters;
        String str = (String) href;
        String str2 = (String) title;
        Integer num = (Integer) index;
        Pair pair2 = (Pair) pair;
        // Casts accept null, so a null argument reaches BookmarkUpdateData unchanged, while a
        // wrong type throws ClassCastException here.
        FragmentStateLambda fragmentStateLambda = new FragmentStateLambda((Continuation) continuation);
        fragmentStateLambda.chapters = list;
        fragmentStateLambda.href = str;
        fragmentStateLambda.title = str2;
        fragmentStateLambda.index = num;
        fragmentStateLambda.pair = pair2;
        return fragmentStateLambda.invokeSuspend(Unit.INSTANCE);


    }

    @Override
    public final Object invokeSuspend(Object obj) {
        // invoke passes Unit, which is not a failed Result, so this never throws.
        ResultKt.throwOnFailure(obj);
        List list = this.chapters;
        String str = this.href;
        String source = this.title;
        Integer num = this.index;
        return new BookmarkUpdateData(list, str, source, num, this.pair);
    }
}
