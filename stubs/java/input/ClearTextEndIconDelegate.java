// Stand-in for material's package-private ClearTextEndIconDelegate (textfield), whose focus
// listener the app's SearchFocusListener (kind 1) merges; no served material release offers it.
// Called members only: the clear-text icon shows while the field has focus and holds text.
package input;

import android.widget.EditText;

import com.google.android.material.textfield.TextInputLayout;

public final class ClearTextEndIconDelegate {
    public final TextInputLayout textInputLayout;

    public ClearTextEndIconDelegate(TextInputLayout textInputLayout) {
        this.textInputLayout = textInputLayout;
    }

    /** Whether the clear-text icon should show now. */
    public boolean currentState() {
        EditText editText = textInputLayout.getEditText();
        return editText != null && editText.hasFocus() && editText.length() > 0;
    }

    public void applyState(boolean visible) {
        textInputLayout.setEndIconVisible(visible);
    }
}
