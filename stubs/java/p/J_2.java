// Stand-in for appcompat's AppCompatSpinner.DropdownPopup as R8 left it (p.J_2), package-private in
// the served library: the spinner it drops down from (U) and the adapter it shows (R). Its item
// click listener is merged into app.background.ItemClickHandler kind 13.
package p;

import android.content.Context;
import android.widget.ListAdapter;

import androidx.appcompat.widget.AppCompatSpinner;
import androidx.appcompat.widget.ListPopupWindow;

public class J_2 extends ListPopupWindow {
    public final AppCompatSpinner U;
    public ListAdapter R;

    public J_2(Context context, AppCompatSpinner spinner) {
        super(context);
        this.U = spinner;
        setAnchorView(spinner);
    }
}
