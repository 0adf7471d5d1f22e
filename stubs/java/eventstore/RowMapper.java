// Stand-in for the row mappers inside datatransport's SQLiteEventStore (package-private there):
// turns the current row of a cursor into an object.
package eventstore;

import android.database.Cursor;
import android.util.Base64;

import com.google.android.datatransport.runtime.TransportContext;
import com.google.android.datatransport.runtime.util.PriorityMapping;

public interface RowMapper {
    Object map(Cursor cursor);

    /** Rows of (_id, backend_name, priority, extras) to the TransportContext they store. */
    RowMapper transportRowMapper = cursor -> {
        String extras = cursor.isNull(3) ? null : cursor.getString(3);
        return TransportContext.builder()
                .setBackendName(cursor.getString(1))
                .setPriority(PriorityMapping.valueOf(cursor.getInt(2)))
                .setExtras(extras == null ? null : Base64.decode(extras, Base64.DEFAULT))
                .build();
    };
}
