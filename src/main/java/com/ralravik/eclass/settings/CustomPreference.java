/*
 * Settings row that shows a caller-set title and an optional dot marker in its bound view.
 */
package com.ralravik.eclass.settings;

import android.content.Context;
import android.preference.Preference;
import android.util.AttributeSet;
import android.view.View;
import android.widget.TextView;

import com.ralravik.eclass.R;

public class CustomPreference extends Preference {

    public TextView dotView;
    public String title;
    public Boolean showDot;

    public CustomPreference(Context context, AttributeSet attributeSet) {
        super(context, attributeSet);
    }

    @Override
    public final void onBindView(View view) {
        super.onBindView(view);

        TextView textView = view.findViewById(R.id.text_settings_name);
        textView.setText(this.title);

        dotView = view.findViewById(R.id.text_settings_dot);
        // showDot is a Boolean object, so it must be set before the row is bound or unboxing it
        // throws. INVISIBLE keeps the dot's space in the layout.
        if (showDot) {
            dotView.setVisibility(View.VISIBLE);
        } else {
            dotView.setVisibility(View.INVISIBLE);
        }
    }
}
