/*
 * Combines four flow values into one update object, with count choosing which of two shapes is
 * built. invoke never changes the instance it is called on. Instead it makes a new instance with
 * the same count, copies the four values into first to fourth, and runs invokeSuspend on it at
 * once, so the combined value is returned without suspending.
 */
package hk.obnelor.elibraryplusreader.presentation.reader;

import java.util.List;

import reading.ReadingProgress;
import app.reader.ReaderUiState;
import kotlin.Pair;
import kotlin.ResultKt;
import kotlin.Unit;
import kotlin.coroutines.Continuation;
import kotlin.coroutines.jvm.internal.SuspendLambda;
import kotlin.jvm.functions.Function5;
import org.readium.r2.shared.publication.Publication;

/**
 * Count 0 builds LastRequestLocatorUpdateData from two Pairs, an Integer and a String. Any other
 * count builds ProgressUpdateData from a ReadingProgress, Publication, List and ReaderUiState.
 */
public final class LoadResultBuilder extends SuspendLambda implements Function5<Object, Object, Object, Object, Object, Object> {
    /**
     * The fields first to fourth are untyped because their types depend on count, and
     * invokeSuspend casts them back in the order invoke stored them.
     */
    public Object fourth;
    public final int count;
    public Object first;
    public Object second;
    public Object third;


    public LoadResultBuilder(int i, Continuation continuation, int count) {
        super(i, continuation);
        this.count = count;
    }

    /**
     * Whatever the parameter names say, the first four arguments are the values in order and the
     * fifth is the Continuation.
     */
    @Override // kotlin.jvm.functions.Function5
    public final Object invoke(Object editorId, Object isAnnotationEnabled, Object annotationStyleId, Object annotationTargetId, Object bookId) {

        switch (this.count) {
            case 0:
                String str = (String) annotationTargetId;
                Continuation continuation = (Continuation) bookId;
                // The 5 is the arity, which is four values plus the Continuation.
                LoadResultBuilder builder = new LoadResultBuilder(5, continuation, 0);
                builder.first = (Pair) editorId;
                builder.second = (Pair) isAnnotationEnabled;
                builder.third = (Integer) annotationStyleId;
                builder.fourth = str;
                return builder.invokeSuspend(Unit.INSTANCE);
        }
        // This path is reached for any count other than 0.
        ReadingProgress record = (ReadingProgress) editorId;
        Continuation continuation2 =   (Continuation)bookId;
        LoadResultBuilder builder2 = new LoadResultBuilder(5,continuation2,1);
        builder2.first = record;
        builder2.second = (Publication) isAnnotationEnabled;
        builder2.third = (List)annotationStyleId;
        builder2.fourth = (ReaderUiState) annotationTargetId;
        return builder2.invokeSuspend(Unit.INSTANCE);
    }

        @Override
        public final Object invokeSuspend(Object obj) {
            switch (this.count) {
                case 0:
                    // throwOnFailure only rethrows when a failed Result is passed in, and invoke
                    // always passes Unit.
                    ResultKt.throwOnFailure(obj);
                    Pair pair2 = (Pair) this.first;
                    Pair secondPair = (Pair) this.second;
                    Integer indexValue = (Integer) this.third;
                    String str = (String) this.fourth;
                    return new LastRequestLocatorUpdateData(pair2, secondPair, indexValue, str);
            }
            ResultKt.throwOnFailure(obj);
            app.data.realm.ProgressLog realmInstance = (app.data.realm.ProgressLog) this.first;
            Publication publication = (Publication) this.second;
            List list = (List) this.third;
            ReaderUiState uiStateValue = (ReaderUiState) this.fourth;
            return new ProgressUpdateData(realmInstance, publication, list, uiStateValue);
        }
}
