/*
 * Resumption state for ReadingOrderIndexer.estimateSpineCount: it stores the resumed value and
 * re-enters that method with itself, while index keeps a local across the suspension.
 */
package app.bookinfo;

public final class PageLimitIndexContinuation extends kotlin.coroutines.jvm.internal.ContinuationImpl {
    public int index;
    public Object result;
    public int label;
    public final ReadingOrderIndexer owner;

    public PageLimitIndexContinuation(ReadingOrderIndexer readingOrderIndexer, kotlin.coroutines.jvm.internal.ContinuationImpl continuation) {
        super(continuation);
        this.owner = readingOrderIndexer;
    }

    @Override
    public final Object invokeSuspend(Object result) {
        this.result = result;
        // The sign bit tells estimateSpineCount this continuation is being resumed.
        this.label |= Integer.MIN_VALUE;
        return this.owner.estimateSpineCount(null, this);
    }
}
