/*
 * Routes one QueuedItem to an upload handler chosen by the job's kind and the item's type,
 * returning true once it is handled and removed. RetryWorker calls process and clears thread when
 * its run ends.
 */
package sync;

import app.media.TextBuilder;

import album.AlbumPickerState;

import upload.UploadCallback;

import app.ui.TaskHolder;

import java.util.Objects;

import annotations.AnnotationListItem;

import audio.AudioPlayer;

import queue.QueuedItem;

public final class TransferJob {
  /**
   * Retry pauses in seconds, indexed by retry count, last entry reused.
   */
  public static final short[] retryDelays = {10, 20, 30, 60, 120, 300};
  public final String label;
  public final String key;
  public final int kind;
  public final TaskHolder sink;
  public final AudioPlayer handlers;
  public final AnnotationListItem state;
  public Thread thread;

  public TransferJob(String label, String key, int kind, TaskHolder sink, AudioPlayer handlers, AnnotationListItem state) {
    this.handlers = handlers;
    this.label = label;
    this.key = key;
    this.kind = kind;
    this.sink = sink;
    this.state = state;
  }

  public final boolean process(QueuedItem item, boolean force) {
    try {
      var request = new AlbumPickerState(this.label, this.key, item, 26);
      var handles = false;
      // Kind 3 takes every item and kind 2 takes type 1 items, with no handler called; otherwise
      // TextBuilder.ordinal of the type picks the primary (0) or secondary (1) handler, and any
      // other ordinal returns false.
      if (this.kind == 3) {
        handles = true;
      } else if (this.kind == 2 && item.getType() == 1) {
        handles = true;
      } else {
        var handlers = this.handlers;
        switch (TextBuilder.ordinal(item.getType())) {
          case 0:
            ((UploadCallback) handlers.primary).enqueue(request, force);
            handles = true;
            break;
          case 1:
            ((UploadCallback) handlers.secondary).enqueue(request, force);
            handles = true;
            break;
        }
        item.getIdentifier();
      }
      if (handles) {
        this.sink.getClass();
        item.remove();
        return true;
      }
      return false;
    } catch (Exception e) {
      Objects.toString(item);
      return false;
    }
  }
}
