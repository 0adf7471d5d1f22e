package app.text;

import android.widget.TextView;

/** Holds the TextView a TaskHolder (kind 4) writes to. */
public final class TextViewWrapper {
    public final TextView textView;

    public TextViewWrapper(TextView textView) {
        this.textView = textView;
    }
}
