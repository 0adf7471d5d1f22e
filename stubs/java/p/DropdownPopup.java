// Stand-in for appcompat's AppCompatSpinner.DropdownPopup as R8 left it (p.J_2), package-private in
// the served library: the spinner it drops down from and the adapter it shows. Its item
// click listener is merged into app.background.ItemClickHandler kind 13.
package p;

import android.content.Context;
import android.widget.ListAdapter;

import androidx.appcompat.widget.AppCompatSpinner;
import androidx.appcompat.widget.ListPopupWindow;

public class DropdownPopup extends ListPopupWindow {
    public final AppCompatSpinner spinner;
    public ListAdapter adapter;

    public DropdownPopup(Context context, AppCompatSpinner spinner) {
        super(context);
        this.spinner = spinner;
        setAnchorView(spinner);
    }
}
