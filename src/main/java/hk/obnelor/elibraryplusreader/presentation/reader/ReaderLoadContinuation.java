/*
 * Resumes ReaderFragment.loadReader after a suspension. The resumed value is kept in result, label
 * gets its top bit set with its lower bits unchanged, and loadReader is called again with this
 * continuation.
 */
package hk.obnelor.elibraryplusreader.presentation.reader;

import kotlin.coroutines.Continuation;
import kotlin.coroutines.jvm.internal.ContinuationImpl;

public final class ReaderLoadContinuation extends ContinuationImpl {
    public final ReaderFragment fragment;
    public Object result;
    public int label;

    public ReaderLoadContinuation(ReaderFragment fragment, Continuation continuation) {
        super(continuation);
        this.fragment = fragment;
    }

    @Override
    public final Object invokeSuspend(Object obj) {
        this.result = obj;
        this.label |= Integer.MIN_VALUE;
        return this.fragment.loadReader(this);
    }
}
