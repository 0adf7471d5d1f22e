package app.reader.util;

/**
 * The views of one row of a record list with a label, a detail, a date, a time and an icon. kind
 * tells which list the row belongs to, and showIcon whether the icon is shown.
 */
public class DownloadRequest {

    public final int kind;
    public final boolean showIcon;
    public Object labelView;
    public Object detailView;
    public Object dateView;
    public Object timeView;
    public Object iconView;

    public DownloadRequest(int kind, boolean showIcon) {
        this.kind = kind;
        this.showIcon = showIcon;
    }
}
