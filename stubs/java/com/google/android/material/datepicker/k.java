// Stand-in for a material date picker internal (R8-minified as datepicker.k), not public in the
// served library: J() is its confirm-button action, called by the app's merged click listener.
package com.google.android.material.datepicker;

public class k {
    public boolean confirmed;

    public void J() {
        confirmed = true;
    }
}
