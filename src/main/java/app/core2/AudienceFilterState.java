/*
 * Collects filter outcomes for one app instance and turns them into a Q_2 message. applyEvent
 * folds each FilterEvent into four pieces of state: two bit sets, a map of latest timestamps and a
 * map of per-filter sequence lists, all keyed by the filter id taken from the event's value.
 * buildProto reads that state back out. The first constructor starts empty with complete set to
 * true. The second rebuilds state from earlier results, sets complete to false and keeps those
 * results as template, which buildProto copies into the message when present.
 */
package app.core2;

import collection.ArrayMap;
import com.google.android.gms.internal.measurement.E_2;
import com.google.android.gms.internal.measurement.G2_2;
import com.google.android.gms.internal.measurement.Q_2;
import com.google.android.gms.internal.measurement.T_2;
import com.google.android.gms.internal.measurement.b1_2;
import com.google.android.gms.internal.measurement.f0_2;
import com.google.android.gms.internal.measurement.h0_2;
import com.google.android.gms.internal.measurement.y_2;

import java.util.ArrayList;
import java.util.BitSet;
import java.util.Collections;
import java.util.List;

public final class AudienceFilterState {
    public final String appInstanceId;
    public final ConfigContext context;
    public final boolean complete;
    public final BitSet booleanResults;
    public final BitSet negativeResults;
    /**
     * Filter id to the largest timestamp seen, already divided by 1000.
     */
    public final ArrayMap timestamps;
    /**
     * Filter id to a list of sequence values, each divided by 1000.
     */
    public final ArrayMap sequences;
    /**
     * Set by the restoring constructor and copied into the message by buildProto when not null.
     */
    public f0_2 template;

    public AudienceFilterState(ConfigContext context, String appInstanceId) {
        this.context = context;
        this.appInstanceId = appInstanceId;
        this.complete = true;
        this.booleanResults = new BitSet();
        this.negativeResults = new BitSet();
        this.timestamps = new ArrayMap(0);
        this.sequences = new ArrayMap(0);
    }

    /**
     * Writes i, complete and any template into the outer builder. It then fills an f0_2 with the
     * set bits of both bit sets, one T_2 per timestamp entry and one h0_2 per sequence entry, and
     * attaches that f0_2 last. Every setter on a builder is preceded by the same check of its c
     * flag, so keep that guard when adding fields.
     */
    public final Q_2 buildProto(int i) {
        ArrayList iterable;
        List arrayList;
        b1_2 protoBuilder = Q_2.y();
        if (protoBuilder.c) {
            protoBuilder.d();
            protoBuilder.c = false;
        }
        Q_2.n((Q_2) protoBuilder.b, i);
        if (protoBuilder.c) {
            protoBuilder.d();
            protoBuilder.c = false;
        }
        Q_2.p((Q_2) protoBuilder.b, this.complete);
        if (this.template != null) {
            if (protoBuilder.c) {
                protoBuilder.d();
                protoBuilder.c = false;
            }
            Q_2.s((Q_2) protoBuilder.b, this.template);
        }
        b1_2 resultsBuilder = f0_2.F();
        ArrayList booleanList = JavaUtils.bitSetToList(this.booleanResults);
        if (resultsBuilder.c) {
            resultsBuilder.d();
            resultsBuilder.c = false;
        }
        f0_2.v((f0_2) resultsBuilder.b, booleanList);
        ArrayList negativeList = JavaUtils.bitSetToList(this.negativeResults);
        if (resultsBuilder.c) {
            resultsBuilder.d();
            resultsBuilder.c = false;
        }
        f0_2.q((f0_2) resultsBuilder.b, negativeList);
        ArrayMap arrayMap = this.timestamps;
        // A null timestamps map is passed on as null, whereas a null sequences map below becomes
        // an empty list.
        if (arrayMap == null) {
            iterable = null;
        } else {
            ArrayList timestampEntries = new ArrayList(arrayMap.size);
            for (Integer key : (Iterable<Integer>) arrayMap.keySet()) {
                int intValue = key.intValue();
                b1_2 entryBuilder = T_2.t();
                if (entryBuilder.c) {
                    entryBuilder.d();
                    entryBuilder.c = false;
                }
                T_2.n((T_2) entryBuilder.b, intValue);
                long longValue = ((Long) arrayMap.get(Integer.valueOf(intValue))).longValue();
                if (entryBuilder.c) {
                    entryBuilder.d();
                    entryBuilder.c = false;
                }
                T_2.o((T_2) entryBuilder.b, longValue);
                timestampEntries.add((T_2) entryBuilder.f());
            }
            iterable = timestampEntries;
        }
        if (resultsBuilder.c) {
            resultsBuilder.d();
            resultsBuilder.c = false;
        }
        f0_2.y((f0_2) resultsBuilder.b, iterable);
        ArrayMap sequenceMap = this.sequences;
        if (sequenceMap == null) {
            arrayList = Collections.emptyList();
        } else {
            ArrayList sequenceEntries = new ArrayList(sequenceMap.size);
            for (Integer key : (Iterable<Integer>) sequenceMap.keySet()) {
                int intValue2 = key.intValue();
                b1_2 sequenceBuilder = h0_2.u();
                if (sequenceBuilder.c) {
                    sequenceBuilder.d();
                    sequenceBuilder.c = false;
                }
                h0_2.o((h0_2) sequenceBuilder.b, intValue2);
                List list = (List) sequenceMap.get(Integer.valueOf(intValue2));
                // A filter id mapped to null still yields an h0_2 carrying only its id.
                if (list != null) {
                    // Sorts the stored list in place, so the state itself is left sorted; for
                    // example [1700, 1650] is written and kept as [1650, 1700].
                    Collections.sort(list);
                    if (sequenceBuilder.c) {
                        sequenceBuilder.d();
                        sequenceBuilder.c = false;
                    }
                    h0_2.p((h0_2) sequenceBuilder.b, list);
                }
                sequenceEntries.add((h0_2) sequenceBuilder.f());
            }
            arrayList = sequenceEntries;
        }
        if (resultsBuilder.c) {
            resultsBuilder.d();
            resultsBuilder.c = false;
        }
        f0_2.A((f0_2) resultsBuilder.b, (List) arrayList);
        if (protoBuilder.c) {
            protoBuilder.d();
            protoBuilder.c = false;
        }
        Q_2.o((Q_2) protoBuilder.b, (f0_2) resultsBuilder.f());
        return (Q_2) protoBuilder.f();
    }

    /**
     * Merges one event into the state. The filter id comes from y_2.r() for type 0 and from
     * E_2.p() for every other type. Each of the event's boolean result, negative result, timestamp
     * and sequence is applied only when non-null.
     */
    public final void applyEvent(FilterEvent filterEvent) {
        int filterId;
        Long timestamp = filterEvent.timestamp;
        Long sequence = filterEvent.sequence;
        boolean resetSequence = false;
        switch (filterEvent.type) {
            case 0:
                filterId = ((y_2) filterEvent.value).r();
                break;
            default:
                filterId = ((E_2) filterEvent.value).p();
                break;
        }
        Boolean negativeValue = filterEvent.negativeValue;
        if (negativeValue != null) {
            this.negativeResults.set(filterId, negativeValue.booleanValue());
        }
        Boolean booleanValue = filterEvent.booleanValue;
        if (booleanValue != null) {
            this.booleanResults.set(filterId, booleanValue.booleanValue());
        }
        if (timestamp != null) {
            Integer key = Integer.valueOf(filterId);
            ArrayMap arrayMap = this.timestamps;
            Long previous = (Long) arrayMap.get(key);
            // Integer division truncates, and the value replaces the stored one only when strictly
            // larger. With 1700 stored, a new timestamp of 1700999 gives 1700, so nothing changes.
            long longValue = timestamp.longValue() / 1000;
            if (previous == null || longValue > previous.longValue()) {
                arrayMap.put(Integer.valueOf(filterId), Long.valueOf(longValue));
            }
        }
        if (sequence != null) {
            ArrayMap sequenceMap = this.sequences;
            List list = (List) sequenceMap.get(Integer.valueOf(filterId));
            // The list is created on first use for a filter id and stays in the map even if
            // cleared later.
            if (list == null) {
                list = new ArrayList();
                sequenceMap.put(Integer.valueOf(filterId), list);
            }
            // Only type 0 events keep the entries recorded so far
            boolean replaceEntries;
            switch (filterEvent.type) {
                case 0:
                    replaceEntries = false;
                    break;
                default:
                    replaceEntries = true;
                    break;
            }
            if (replaceEntries) {
                list.clear();
            }
            G2_2.b();
            ConfigContext config = this.context;
            // With sequenceDedupe on for this app instance, a type 0 event whose y_2.v() is true
            // also clears the list before adding.
            if (((AppContext) config.appContext).flags.isEnabled(this.appInstanceId, FlagRegistry.sequenceDedupe)) {
                switch (filterEvent.type) {
                    case 0:
                        resetSequence = ((y_2) filterEvent.value).v();
                        break;
                }
                if (resetSequence) {
                    list.clear();
                }
            }
            G2_2.b();
            if (((AppContext) config.appContext).flags.isEnabled(this.appInstanceId, FlagRegistry.sequenceDedupe)) {
                // Under the same flag a value already present is not added again: with [12]
                // stored, a sequence of 12345 gives 12 and the list stays [12]. Without the flag,
                // duplicates are appended.
                long longValue2 = sequence.longValue() / 1000;
                if (!list.contains(Long.valueOf(longValue2))) {
                    list.add(Long.valueOf(longValue2));
                    return;
                }
                return;
            }
            list.add(Long.valueOf(sequence.longValue() / 1000));
        }
    }

    /**
     * Rebuilds state from earlier results. The bit sets and timestamps map passed in are stored as
     * given, not copied, so later events change the caller's objects too. Each entry of
     * sequenceHeads becomes a one-element list, which later events extend or clear.
     */
    public AudienceFilterState(ConfigContext context, String appInstanceId, f0_2 filterResults, BitSet booleanResults, BitSet negativeResults, ArrayMap timestamps, ArrayMap sequenceHeads) {
        this.context = context;
        this.appInstanceId = appInstanceId;
        this.booleanResults = booleanResults;
        this.negativeResults = negativeResults;
        this.timestamps = timestamps;
        this.sequences = new ArrayMap(0);
        for (Integer key : (Iterable<Integer>) sequenceHeads.keySet()) {
            ArrayList arrayList = new ArrayList();
            arrayList.add((Long) sequenceHeads.get(key));
            this.sequences.put(key, arrayList);
        }
        this.complete = false;
        this.template = filterResults;
    }
}
