// Stand-in for fetch2's Status (com.tonyodev.fetch2; fetch2 is not served): the state of one
// download, in fetch2's order, since the download list switches on the ordinal.
package com.tonyodev.fetch2;

public enum Status {
    NONE, QUEUED, DOWNLOADING, PAUSED, COMPLETED, CANCELLED, FAILED, REMOVED, DELETED, ADDED
}
