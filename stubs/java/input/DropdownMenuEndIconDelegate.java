// Stand-in for material's package-private DropdownMenuEndIconDelegate (textfield), whose focus
// listener the app's SearchFocusListener (default kind) merges; no served material release offers
// it. Called members only: the dropdown icon follows the field's focus and the popup's state.
package input;

import com.google.android.material.textfield.TextInputLayout;

public final class DropdownMenuEndIconDelegate {
    public final TextInputLayout textInputLayout;
    /** Whether the field has focus. */
    public boolean focused;
    /** Set when the popup was just dismissed, so the next touch does not reopen it at once. */
    public boolean pending;
    /** Whether the dropdown popup is shown (the icon's checked state). */
    public boolean active;

    public DropdownMenuEndIconDelegate(TextInputLayout textInputLayout) {
        this.textInputLayout = textInputLayout;
    }

    public void refreshState() {
        textInputLayout.setEndIconActivated(focused || active);
    }

    public void setActive(boolean active) {
        this.active = active;
        refreshState();
    }
}
