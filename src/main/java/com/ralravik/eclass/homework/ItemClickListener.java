/*
 * Routes a tap on a homework row or class photo to HomeworkFragment.openItem, along with the item
 * captured at bind time. Both kind values take the same path, because openItem itself chooses by
 * the item's kind.
 */
package com.ralravik.eclass.homework;

import android.view.View;

import app.model.BaseRecord;

public final class ItemClickListener implements View.OnClickListener {
    public final BaseRecord item;
    public final HomeworkAdapter adapter;
    public final int kind;

    public ItemClickListener(HomeworkAdapter adapter, BaseRecord item, int kind) {
        this.kind = kind;
        this.adapter = adapter;
        this.item = item;
    }

    @Override
    public final void onClick(View view) {
        switch (kind) {
            case 0:
                HomeworkFragment fragment = adapter.fragment;
                // The adapter's fragment is assigned after construction, so a tap that arrives
                // before then does nothing.
                if (fragment != null) {
                    fragment.openItem(item);
                }
                break;
            default:
                HomeworkFragment fragment2 = adapter.fragment;
                if (fragment2 != null) {
                    fragment2.openItem(item);
                }
                break;
        }
    }
}
