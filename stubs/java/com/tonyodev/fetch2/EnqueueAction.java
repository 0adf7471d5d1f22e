// Stand-in for fetch2's EnqueueAction (fetch2 is not served): what to do when a request's file
// already has a download.
package com.tonyodev.fetch2;

public enum EnqueueAction {
    REPLACE_EXISTING,
    INCREMENT_FILE_NAME,
    DO_NOT_ENQUEUE_IF_EXISTING,
    UPDATE_ACCORDINGLY
}
