// Stand-in for datatransport's SQLiteEventStore (its constructor is package-private): the event
// database opened through its schema helper, and the cursor-to-list helper.
package eventstore;

import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import com.google.android.datatransport.runtime.time.Clock;

import java.util.ArrayList;
import java.util.List;

public class SQLiteEventStore {
    public final Clock wallClock;
    public final Clock monotonicClock;
    public final EventStoreConfig config;
    public final SQLiteOpenHelper schemaManager;

    public SQLiteEventStore(Clock wallClock, Clock monotonicClock, EventStoreConfig config, SQLiteOpenHelper schemaManager) {
        this.wallClock = wallClock;
        this.monotonicClock = monotonicClock;
        this.config = config;
        this.schemaManager = schemaManager;
    }

    public SQLiteDatabase openDatabase() {
        return schemaManager.getWritableDatabase();
    }

    /** Every row of cursor through mapper, in order; the cursor is closed afterwards. */
    public static List<Object> mapRows(Cursor cursor, RowMapper mapper) {
        List<Object> rows = new ArrayList<>();
        try {
            while (cursor.moveToNext()) {
                rows.add(mapper.map(cursor));
            }
        } finally {
            cursor.close();
        }
        return rows;
    }
}
