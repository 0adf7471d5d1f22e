// Stand-in for material's MaterialAutoCompleteTextView (R8-minified as Y5.s) with the members the app
// calls: the list popup that material keeps in a private field (modalListPopup) and its private
// updateText. Its popup item listener is merged into app.background.ItemClickHandler kind 4.
package Y5;

import android.content.Context;
import android.widget.AutoCompleteTextView;

import androidx.appcompat.widget.ListPopupWindow;

public class s extends AutoCompleteTextView {
    public final ListPopupWindow e;

    public s(Context context) {
        super(context);
        e = new ListPopupWindow(context);
        e.setAnchorView(this);
    }

    /** Shows the chosen item's text without filtering the list again (material's updateText). */
    public static void a(s view, Object item) {
        view.setText(view.convertSelectionToString(item), false);
    }
}
