package upload;

import album.AlbumPickerState;

/** Takes a queued upload request; force sends it now instead of with the next batch. */
public interface UploadCallback {
    void enqueue(AlbumPickerState request, boolean force);
}
