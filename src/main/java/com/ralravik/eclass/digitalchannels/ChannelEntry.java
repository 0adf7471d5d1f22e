/*
 * Pairs a numeric id with a Fetch download and an update time.
 */
package com.ralravik.eclass.digitalchannels;

import com.tonyodev.fetch2.Download;

public final class ChannelEntry {
    public int id;
    public Download content;
    public long updateTime;

    @Override
    public final boolean equals(Object other) {
        // Equality and hashCode use only id, so two entries with the same id but different
        // downloads count as duplicates in sets and maps.
        return other==this || (other instanceof ChannelEntry && ((ChannelEntry)other).id==id);
    }

    @Override
    public final int hashCode() {
        return id;
    }

    @Override
    public final String toString() {
        return content==null ? "" : content.toString();
    }
}
