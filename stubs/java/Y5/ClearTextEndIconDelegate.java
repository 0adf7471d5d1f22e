// Stand-in for material's ClearTextEndIconDelegate (R8-minified as Y5.c_2), package-private in
// the served library: the field it clears and the refresh of its icon.
package Y5;

import android.widget.EditText;

public class ClearTextEndIconDelegate {
    public EditText editText;
    /** Whether the clear icon shows (only while the field has text). */
    public boolean iconVisible;

    /** Shows the clear icon while the field has text. */
    public void refreshIconState() {
        iconVisible = editText != null && editText.getText() != null && editText.getText().length() > 0;
    }
}
