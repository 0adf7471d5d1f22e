/*
 * Suspending entry points that hand SaveItemsJob or DeleteRecordJob to withContext on the IO
 * dispatcher.
 */
package app.notes2;

import kotlin.Unit;

import kotlin.coroutines.intrinsics.CoroutineSingletons;

import kotlin.coroutines.jvm.internal.ContinuationImpl;

import java.util.List;

import kotlinx.coroutines.BuildersKt;
import kotlinx.coroutines.Dispatchers;

public final class RecordRepositoryKt {

    public static Object saveItems(List items, boolean flag, ContinuationImpl continuation) {
        Object result = BuildersKt.withContext(Dispatchers.getIO(), new SaveItemsJob(items, flag, null), continuation);
        // withContext returns COROUTINE_SUSPENDED when the caller must suspend; that marker is
        // passed up, and any other result is replaced by Unit.
        return (result == CoroutineSingletons.COROUTINE_SUSPENDED) ? result : Unit.INSTANCE;
    }

    public static Object deleteRecord(String recordId, ContinuationImpl continuation) {
        Object result = BuildersKt.withContext(
                Dispatchers.getIO(),
                new DeleteRecordJob(recordId, null),
                continuation
        );
        return (result == CoroutineSingletons.COROUTINE_SUSPENDED) ? result : Unit.INSTANCE;

    }
}
