package app.section;

import android.view.View;

import androidx.recyclerview.widget.RecyclerView.ViewHolder;

/**
 * One section of a sectioned list: an optional header row, getContentCount() content rows and an
 * optional footer row, each inflated from its layout. A layout id of 0 means the section has no
 * such row. The adapter that holds the sections inflates the layouts and asks the section for its
 * holders and bindings.
 */
public abstract class ListSection {

    public final int headerLayoutId;

    public final int footerLayoutId;

    public final int itemLayoutId;

    public boolean hasHeader;

    public boolean hasFooter;

    /** A hidden section takes no rows. */
    public boolean visible = true;

    /** A section of content rows only. */
    public ListSection(int itemLayoutId) {
        this(0, 0, itemLayoutId);
    }

    public ListSection(int headerLayoutId, int footerLayoutId, int itemLayoutId) {
        this.headerLayoutId = headerLayoutId;
        this.footerLayoutId = footerLayoutId;
        this.itemLayoutId = itemLayoutId;
        this.hasHeader = headerLayoutId != 0;
        this.hasFooter = footerLayoutId != 0;
    }

    public abstract int getContentCount();

    public abstract ViewHolder createItemHolder(View view);

    public abstract void bindItem(ViewHolder holder, int position);

    /** The header's holder; a section with a header layout overrides it when it binds the header. */
    public ViewHolder createHeaderHolder(View view) {
        return new PlainViewHolder(view);
    }

    public ViewHolder createFooterHolder(View view) {
        return new PlainViewHolder(view);
    }

    public void bindHeader(ViewHolder holder) {
    }

    public void bindFooter(ViewHolder holder) {
    }

    /** All rows the section takes in the list: header, content and footer. */
    public final int getRowCount() {
        if (!visible) {
            return 0;
        }
        return (hasHeader ? 1 : 0) + getContentCount() + (hasFooter ? 1 : 0);
    }
}
