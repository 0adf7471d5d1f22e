// Stand-in for the touch-outside state of material's BottomSheetDialog (kept in package-private
// fields; its outside-touch listener is merged into app.background.ClickHandler's default kind).
package popup;

import android.app.Dialog;
import android.content.Context;

public class PopupDialog extends Dialog {
    public boolean cancelable = true;
    public boolean canceledOnTouchOutside = true;
    public boolean canceledOnTouchOutsideSet;

    public PopupDialog(Context context) {
        super(context);
    }
}
