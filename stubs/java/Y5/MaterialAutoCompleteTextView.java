// Stand-in for material's MaterialAutoCompleteTextView (R8-minified as Y5.s) with the members the app
// calls: the list popup that material keeps in a private field (modalListPopup) and its private
// updateText. Its popup item listener is merged into app.background.ItemClickHandler kind 4.
package Y5;

import android.content.Context;
import android.widget.AutoCompleteTextView;

import androidx.appcompat.widget.ListPopupWindow;

public class MaterialAutoCompleteTextView extends AutoCompleteTextView {
    public final ListPopupWindow modalListPopup;

    public MaterialAutoCompleteTextView(Context context) {
        super(context);
        modalListPopup = new ListPopupWindow(context);
        modalListPopup.setAnchorView(this);
    }

    /** Shows the chosen item's text without filtering the list again (material's updateText). */
    public static void updateText(MaterialAutoCompleteTextView view, Object item) {
        view.setText(view.convertSelectionToString(item), false);
    }
}
