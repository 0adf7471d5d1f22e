/*
 * Click listener bound to one glossary term that forwards the term to one of two adapter
 * callbacks, chosen by kind.
 */
package app.ui.listener;

import android.view.View;

import vocabulary.GlossaryTerm;

public final class ClickHandler implements View.OnClickListener {
    public final int kind;
    public final GlossaryAdapter owner;
    public final GlossaryTerm item;

    public ClickHandler(GlossaryAdapter glossaryAdapter, GlossaryTerm term, int i) {
        this.kind = i;
        this.owner = glossaryAdapter;
        this.item = term;
    }

    @Override
    public final void onClick(View view) {
        // Kind 0 goes to onItemClicked, and every other value goes to onItemTtsClicked.
        switch (this.kind) {
            case 0: {
                this.owner.onItemClicked.invoke(this.item);
                return;
            }
            default: {
                this.owner.onItemTtsClicked.invoke(this.item);
                return;
            }
        }
    }
}
