/*
 * Combines a page index and a Boolean flag into a Pair of the boxed index and the flag. invoke
 * makes a fresh instance, stores both values and runs invokeSuspend on it at once, so the pair is
 * returned without suspending.
 */
package hk.obnelor.elibraryplusreader.presentation.reader;

import kotlin.Pair;
import kotlin.ResultKt;
import kotlin.Unit;
import kotlin.coroutines.Continuation;
import kotlin.coroutines.jvm.internal.SuspendLambda;
import kotlin.jvm.functions.Function3;

public final class ThemeLoadingCombiner extends SuspendLambda implements Function3<Object, Object, Object, Object> {
    public boolean flag;
    public int currentPageIndex;

    public ThemeLoadingCombiner(int i, Continuation continuation) {
        super(i, continuation);
    }


    /**
     * Despite their names, the arguments are a Number for the page index, a Boolean flag and the
     * Continuation, in that order. A null Boolean throws NullPointerException.
     */
    @Override
    public final Object invoke(Object currentPageIndex, Object adjustedCurrentPage, Object isVerticalScroll) {
        int intValue = ((Number) currentPageIndex).intValue();
        boolean booleanValue = ((Boolean) adjustedCurrentPage).booleanValue();
        Continuation continuation = (Continuation) isVerticalScroll;
        ThemeLoadingCombiner pageIndexLambda = new ThemeLoadingCombiner(3, continuation);
        pageIndexLambda.currentPageIndex = intValue;
        pageIndexLambda.flag = booleanValue;
        return pageIndexLambda.invokeSuspend(Unit.INSTANCE);

    }

    @Override
    public final Object invokeSuspend(Object obj) {
        ResultKt.throwOnFailure(obj);
        return new Pair(new Integer(this.currentPageIndex), this.flag);
    }
}
