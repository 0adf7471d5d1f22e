package app.media;

import app.model.ValriVo;

import java.util.Comparator;

/**
 * Orders records of a list screen, chosen by kind. Kind 1: ValriVo records, newest first by
 * record date and then record time (both held as text in sortable yyyy-MM-dd and HH:mm:ss form).
 */
public final class RecordComparator implements Comparator<Object> {
    public final int kind;

    public RecordComparator(int kind) {
        this.kind = kind;
    }

    @Override
    public int compare(Object first, Object second) {
        switch (kind) {
            case 1: {
                ValriVo a = (ValriVo) first;
                ValriVo b = (ValriVo) second;
                return (b.recordDate + " " + b.recordTime).compareTo(a.recordDate + " " + a.recordTime);
            }
            case 14: {
                // Kind 14: home card records (BaseRecord), newest timestamp first.
                java.sql.Timestamp a = ((app.model.BaseRecord) first).timestamp;
                java.sql.Timestamp b = ((app.model.BaseRecord) second).timestamp;
                if (a == null || b == null) {
                    return a == null ? (b == null ? 0 : 1) : -1;
                }
                return b.compareTo(a);
            }
            default:
                return 0;
        }
    }
}
