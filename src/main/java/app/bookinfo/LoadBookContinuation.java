/*
 * Holds the suspended state of BookInfoHtml.loadBook: its fields keep the method's locals across
 * suspension, and resuming re-enters loadBook with this object so it continues from the stored
 * label.
 */
package app.bookinfo;

import android.content.Context;

import app.elibrary.UserRole;

import reader.epub.ReaderTheme;

public final class LoadBookContinuation extends kotlin.coroutines.jvm.internal.ContinuationImpl {
    public Context context;
    public ReaderTheme readerTheme;
    public UserRole readerKey;
    public int index;
    public Object result;
    public int label;
    public final BookInfoHtml parser;

    public LoadBookContinuation(BookInfoHtml parser, kotlin.coroutines.jvm.internal.ContinuationImpl continuation) {
        super(continuation);
        this.parser = parser;
    }

    @Override
    public final Object invokeSuspend(Object result) {
        this.result = result;
        // Setting the sign bit of label is the Kotlin coroutine convention for a resume, letting
        // loadBook reuse this continuation instead of wrapping a new one.
        this.label |= Integer.MIN_VALUE;
        return this.parser.loadBook(null, 0, null, null, null, this);
    }
}
