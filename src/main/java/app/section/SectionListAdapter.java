/*
 * Lays ListSections end to end in one RecyclerView, finding each position by walking the sections
 * in insertion order and subtracting row counts. getItemViewType packs a section's number and row
 * kind into one int, onCreateViewHolder unpacks it to inflate that section's layout, and
 * onBindViewHolder repeats the walk to bind. Row counts are read live on each call.
 */
package app.section;

import android.view.LayoutInflater;
import android.view.ViewGroup;

import androidx.recyclerview.widget.RecyclerView;

import java.util.LinkedHashMap;
import java.util.Map;

/**
 * A RecyclerView adapter over ListSections, in the order they were added under their keys: each
 * section's header, content rows and footer follow one another. A hidden section takes no rows.
 */
public class SectionListAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    /**
     * Row kinds, stored as the view type's remainder modulo 3.
     */
    private static final int HEADER = 0;
    private static final int ITEM = 1;
    private static final int FOOTER = 2;

    /**
     * Iteration order is row order; put on an existing key replaces the section but keeps the
     * key's place.
     */
    public final LinkedHashMap<String, ListSection> sections = new LinkedHashMap<>();

    /** Each section added gets view types of its own, so a new section never binds an old one's rows. */
    private final Map<ListSection, Integer> viewTypes = new java.util.HashMap<>();

    public void addSection(String key, ListSection section) {
        sections.put(key, section);
        // Numbers are handed out as the map's size, so they run 0, 1, 2 in first-add order; a
        // section added again, even after removeSection, keeps its number.
        if (!viewTypes.containsKey(section)) viewTypes.put(section, viewTypes.size());
    }

    public ListSection getSection(String key) {
        return sections.get(key);
    }

    /**
     * Only the key is dropped; the section's view-type number stays in viewTypes.
     */
    public void removeSection(String key) {
        sections.remove(key);
    }

    public void removeAllSections() {
        sections.clear();
    }

    @Override
    public int getItemCount() {
        // Hidden sections add 0 through getRowCount.
        int count = 0;
        for (ListSection section : sections.values()) {
            count += section.getRowCount();
        }
        return count;
    }

    /** The section's number times 3 plus the row kind, so each section inflates its own layouts. */
    @Override
    public int getItemViewType(int position) {
        // Example: section 0 has a header, 3 content rows and a footer (5 rows), and section 1 has
        // 2 content rows. Position 4 is section 0's footer, giving 0*3+2 = 2, and position 6
        // becomes 1 in section 1, giving 1*3+1 = 4.
        for (ListSection section : sections.values()) {
            int rows = section.getRowCount();
            if (position < rows) {
                int kind = ITEM;
                // The header is tested first, so a section with a header and a footer but no
                // content has its header at 0 and its footer at 1.
                if (section.hasHeader && position == 0) {
                    kind = HEADER;
                } else if (section.hasFooter && position == rows - 1) {
                    kind = FOOTER;
                }
                return viewTypes.get(section) * 3 + kind;
            }
            position -= rows;
        }
        // Reached only for a position past every row.
        return ITEM;
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        ListSection section = null;
        // viewType / 3 recovers the section number and viewType % 3 the row kind; only sections
        // still in the map are searched.
        for (ListSection added : sections.values()) if (viewTypes.get(added) == viewType / 3) section = added;
        LayoutInflater inflater = LayoutInflater.from(parent.getContext());
        switch (viewType % 3) {
            case HEADER:
                return section.createHeaderHolder(inflater.inflate(section.headerLayoutId, parent, false));
            case FOOTER:
                return section.createFooterHolder(inflater.inflate(section.footerLayoutId, parent, false));
            default:
                return section.createItemHolder(inflater.inflate(section.itemLayoutId, parent, false));
        }
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        for (Map.Entry<String, ListSection> entry : sections.entrySet()) {
            ListSection section = entry.getValue();
            int rows = section.getRowCount();
            if (position < rows) {
                if (section.hasHeader && position == 0) {
                    section.bindHeader(holder);
                } else if (section.hasFooter && position == rows - 1) {
                    section.bindFooter(holder);
                } else {
                    // The content index drops the header row: with a header, position 3 binds
                    // content row 2.
                    section.bindItem(holder, position - (section.hasHeader ? 1 : 0));
                }
                return;
            }
            position -= rows;
        }
    }
}
