package app.notes2;

import G9.x_2;

import M9.a_2;

import N9.c_2;

import java.util.List;

import kotlinx.coroutines.BuildersKt;
import kotlinx.coroutines.Dispatchers;

public final class RecordRepositoryKt {

    public static Object saveItems(List items, boolean flag, c_2 continuation) {
        // Runs the job on the IO dispatcher, off the caller's thread.
        Object result = BuildersKt.withContext(Dispatchers.getIO(), new SaveItemsJob(items, flag, null), continuation);
        // A suspension marker is passed through so the caller suspends; any finished result
        // becomes unit.
        return (result == a_2.COROUTINE_SUSPENDED) ? result : x_2.a;
    }

    public static Object deleteRecord(String recordId, c_2 continuation) {
        Object result = BuildersKt.withContext(
                Dispatchers.getIO(),
                new DeleteRecordJob(recordId, null),
                continuation
        );
        return (result == a_2.COROUTINE_SUSPENDED) ? result : x_2.a;

    }
}
