/*
 * Combines several flow values into one result for the reader, in one of two shapes chosen by
 * count. Each invoke call copies its arguments into a fresh instance with the same count and runs
 * invokeSuspend on it at once, so the result comes back without suspending and the instance it is
 * called on is never changed. Count 0 turns a list, chapter number, UI state and flag into
 * InteractiveBookUpdateData. Any other count nests two strings, a number and a flag into pairs.
 */
package hk.obnelor.elibraryplusreader.presentation.reader;

import java.util.List;

import app.book2.Book;
import app.reader.ReaderUiState;
import kotlin.Pair;
import kotlin.ResultKt;
import kotlin.Unit;
import kotlin.coroutines.Continuation;
import kotlin.coroutines.jvm.internal.SuspendLambda;
import kotlin.jvm.functions.Function5;

public final class ChapterStateCombiner extends SuspendLambda implements Function5<Object, Object, Object, Object, Object, Object> {
    public boolean flag;
    public final int count;
    /**
     * first and second change type with count: for count 0 they hold a List and a ReaderUiState,
     * and for any other count they hold two Strings.
     */
    public Object first;
    public int chapterNum;
    public Object second;


    public ChapterStateCombiner(int i, Continuation continuation, int count) {
        super(i, continuation);
        this.count = count;
    }

    @Override // kotlin.jvm.functions.Function5
    public final Object invoke(Object obj, Object i1, Object obj3, Object bool, Object obj5) {
        Boolean autorunEnabledValue;
        switch (this.count) {
            case 0:
                autorunEnabledValue = (Boolean) bool;
                Continuation continuation = (Continuation) obj5;
                // The 5 is the arity, which is four values plus the Continuation.
                ChapterStateCombiner chapterLoadLambda = new ChapterStateCombiner(5, continuation, 0);
                chapterLoadLambda.first = (List)obj;
                // Any Number is accepted and narrowed by intValue, so a Long keeps only its int
                // part.
                chapterLoadLambda.chapterNum = ((Number) i1).intValue();
                chapterLoadLambda.second = (ReaderUiState) obj3;
                chapterLoadLambda.flag = autorunEnabledValue.booleanValue();
                return chapterLoadLambda.invokeSuspend(Unit.INSTANCE);
            default:
                autorunEnabledValue = (Boolean) bool;
                Continuation continuation2 = (Continuation) obj5;
                ChapterStateCombiner chapterLoadLambda2 = new ChapterStateCombiner(5, continuation2, 1);
                chapterLoadLambda2.first = (String) obj;
                chapterLoadLambda2.second = (String) i1;
                chapterLoadLambda2.chapterNum = ((Number) obj3).intValue();
                chapterLoadLambda2.flag = autorunEnabledValue.booleanValue();
                return chapterLoadLambda2.invokeSuspend(Unit.INSTANCE);

        }
    }

    @Override
    public final Object invokeSuspend(Object obj) {
        switch (this.count) {
            case 0:
                ResultKt.throwOnFailure(obj);
                List list = (List) this.first;
                int numValue = this.chapterNum;
                ReaderUiState uiStateValue = (ReaderUiState) this.second;
                boolean flagValue = this.flag;
                Book book;
                // A missing book gives a null book type rather than an error, but a null
                // ReaderUiState would still throw.
                return new InteractiveBookUpdateData(list, numValue, (book = uiStateValue.getBook()) != null ? book.getBookType() : null, flagValue);
        }
        ResultKt.throwOnFailure(obj);
        return new Pair(new Pair((String) this.first, (String) this.second), new Pair(new Integer(this.chapterNum), this.flag));
    }
}
