package com.ralravik.eclass.digitalchannels;

import downloads.Download;

public final class ChannelEntry {
    public int itemId;
    public Download content;
    public long updateTime;

    @Override
    public final boolean equals(Object other) {
        return other==this || (other instanceof ChannelEntry && ((ChannelEntry)other).itemId==itemId);
    }

    @Override
    public final int hashCode() {
        return itemId;
    }

    @Override
    public final String toString() {
        return content==null ? "" : content.toString();
    }
}
