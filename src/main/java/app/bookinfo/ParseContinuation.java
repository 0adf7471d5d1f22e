/*
 * Resumption state for EpubBookParser.parseEpub, with offset keeping a local across suspension.
 * When the re-entered call finishes without suspending, its raw result is wrapped in G9.j_2 before
 * being returned; a suspension marker passes through unwrapped.
 */
package app.bookinfo;

import hk.obnelor.elibraryplusreader.utils.EpubBookParser;

public final class ParseContinuation extends kotlin.coroutines.jvm.internal.ContinuationImpl {
    public long offset;
    public Object result;
    public int label;
    public final EpubBookParser parser;

    public ParseContinuation(EpubBookParser parser, kotlin.coroutines.jvm.internal.ContinuationImpl continuation) {
        super(continuation);
        this.parser = parser;
    }

    @Override
    public final Object invokeSuspend(Object result) {
        this.result = result;
        this.label |= Integer.MIN_VALUE;
        Object endedWithResult = this.parser.parseEpub(null, null, this);
        // COROUTINE_SUSPENDED must go back as it is so the caller sees the coroutine pause;
        // wrapping it would hide the suspension.
        if (endedWithResult == kotlin.coroutines.intrinsics.CoroutineSingletons.COROUTINE_SUSPENDED) {
            return endedWithResult;
        }
        return new G9.j_2(endedWithResult);
    }
}
