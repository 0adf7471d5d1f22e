// Stand-in for Room's InvalidationTracker (androidx.room is not on the class path; its refresh
// runnable is merged into app.background.TaskDispatcher case 8): the tracked database, the pending
// refresh flag, the observers and the statement that clears the modification log.
package store;

import android.database.Cursor;
import android.database.sqlite.SQLiteOpenHelper;
import android.database.sqlite.SQLiteStatement;

import app.json.CursorListener;

import java.util.HashMap;
import java.util.Set;
import java.util.concurrent.atomic.AtomicBoolean;
import java.util.concurrent.locks.ReentrantReadWriteLock;

public class InvalidationTracker {
    public final Database database;
    public final AtomicBoolean pendingRefresh = new AtomicBoolean(false);
    /** Observers' wrappers, keyed by observer. */
    public final HashMap<Object, ObserverWrapper> observers = new HashMap<>();
    public SQLiteStatement cleanupStatement;
    public boolean initialized;

    public InvalidationTracker(Database database) {
        this.database = database;
    }

    /** Whether the tracker has set up its log table and the database is open. */
    public boolean checkInitialized() {
        return initialized && database.openHelper.getWritableDatabase().isOpen();
    }

    /** Wraps an observer: tells it which of its tables are among the invalidated table ids. */
    public interface ObserverWrapper {
        void notifyByTableInvalidStatus(Set<Integer> invalidatedTablesIds);
    }

    /** The Room database a tracker watches. */
    public static class Database {
        public final ReentrantReadWriteLock closeLock = new ReentrantReadWriteLock();
        public final SQLiteOpenHelper openHelper;
        public final boolean useTransactions;

        public Database(SQLiteOpenHelper openHelper, boolean useTransactions) {
            this.openHelper = openHelper;
            this.useTransactions = useTransactions;
        }

        /** Runs the query's SQL (its detail) without bind arguments. */
        public Cursor query(CursorListener query) {
            return openHelper.getWritableDatabase().rawQuery(query.getDetail(), null);
        }
    }
}
