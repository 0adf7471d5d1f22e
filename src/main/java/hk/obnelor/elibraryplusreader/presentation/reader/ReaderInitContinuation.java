/*
 * Continuation for the suspending ReaderFragment.loadBookContent. On resume it keeps the value it
 * received in result, sets the top bit of label without touching its lower bits, and calls
 * loadBookContent again with itself.
 */
package hk.obnelor.elibraryplusreader.presentation.reader;

import kotlin.coroutines.Continuation;
import kotlin.coroutines.jvm.internal.ContinuationImpl;

public final class ReaderInitContinuation extends ContinuationImpl {
    public final ReaderFragment readerFragment;
    public Object result;
    public int label;

    public ReaderInitContinuation(ReaderFragment readerFragment, Continuation continuation) {
        super(continuation);
        this.readerFragment = readerFragment;
    }

    @Override // kotlin.coroutines.jvm.internal.BaseContinuationImpl
    public final Object invokeSuspend(Object obj) {
        this.result = obj;
        this.label |= Integer.MIN_VALUE;
        return this.readerFragment.loadBookContent(this);
    }
}
