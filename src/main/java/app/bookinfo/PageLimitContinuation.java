/*
 * Carries the state of ReadingOrderIndexer.indexPublication across suspension: context, data,
 * receiver and index keep its locals, and invokeSuspend stores the resumed value and calls back
 * into indexPublication with this object.
 */
package app.bookinfo;

import android.content.Context;

public final class PageLimitContinuation extends kotlin.coroutines.jvm.internal.ContinuationImpl {
    public Context context;
    public Object data;
    public ReadingOrderIndexer receiver;
    public int index;
    public Object result;
    public int label;
    public final ReadingOrderIndexer owner;

    public PageLimitContinuation(ReadingOrderIndexer readingOrderIndexer, kotlin.coroutines.jvm.internal.ContinuationImpl continuation) {
        super(continuation);
        this.owner = readingOrderIndexer;
    }

    @Override
    public final Object invokeSuspend(Object result) {
        this.result = result;
        // The sign bit marks a resume so indexPublication reuses this object.
        this.label |= Integer.MIN_VALUE;
        return this.owner.indexPublication(null, null, 0, false, this);
    }
}
