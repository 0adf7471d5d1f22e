/*
 * Shows a list of choices that the caller hands over through the static fields, which must be set
 * before the activity starts. onCreate builds a DropdownAdapter from items and selectedPosition,
 * and an ItemClickHandler built with this activity receives the row taps.
 */
package com.ralravik.eclass.dropdownlist;

import app.background.ItemClickHandler;

import android.app.Activity;
import android.os.Bundle;
import android.widget.ListView;

import com.ralravik.eclass.R;
import com.google.android.gms.internal.measurement.s0_2;

import dropdown.DropdownAdapter;

import java.util.ArrayList;

public class DropdownListActivity extends Activity {

    public ListView listView;

    public static s0_2 pendingCallback;
    public static ArrayList items;
    public static int selectedPosition;

    @Override
    public final void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The static list is the only data source, so without it there is nothing to show and the
        // activity closes at once.
        if (items == null) { finish(); return; }
        setContentView(R.layout.dropdownlist_view);

        listView = findViewById(R.id.listView);
        listView.setDivider(null);
        listView.setDividerHeight(0);
        listView.setAdapter(new DropdownAdapter(this, items, selectedPosition));
        listView.setOnItemClickListener(new ItemClickHandler(this, 11));
    }

}
