// Stand-in for material's PasswordToggleEndIconDelegate (R8-minified as Y5.t_2), package-private
// in the served library: the password field and the refresh of its toggle icon.
package Y5;

import android.text.method.PasswordTransformationMethod;
import android.widget.EditText;

public class PasswordToggleEndIconDelegate {
    public EditText editText;
    /** Whether the toggle shows the password as visible. */
    public boolean checked;

    /** Sets the toggle to the field's masking. */
    public void refreshIconState() {
        checked = editText != null && !(editText.getTransformationMethod() instanceof PasswordTransformationMethod);
    }
}
