package app.home;

import androidx.recyclerview.widget.RecyclerView;

/**
 * The scroll listener the home list registers; it keeps RecyclerView's default (no action) for
 * both scroll events.
 */
public final class UploadCallback extends RecyclerView.OnScrollListener {
}
