package app.album;

/**
 * What the category picker of the digital-channel album list needs when a row is chosen: the
 * DC2AlbumListFragment to reload (fragment), its category list (albums, row n is albums[n - 1])
 * and the AlertDialog to close (dialog).
 */
public final class AlbumPickerState {
    public final Object fragment;
    public final Object albums;
    public final Object dialog;

    public AlbumPickerState(Object fragment, Object albums, Object dialog) {
        this.fragment = fragment;
        this.albums = albums;
        this.dialog = dialog;
    }
}
