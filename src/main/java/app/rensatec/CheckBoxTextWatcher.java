/*
 * Text watcher that keeps a checkbox in AddRecordFragment in step with a free-text field. After
 * each edit, mode 0 drives symptomCheckBox14 and any other mode drives diseaseCheckBox12: the box
 * is ticked when the text is non-empty and unticked when it is cleared.
 */
package app.rensatec;

import android.text.Editable;
import android.text.TextWatcher;

public final class CheckBoxTextWatcher implements TextWatcher {
    public final int mode;
    public final AddRecordFragment fragment;

    public CheckBoxTextWatcher(AddRecordFragment addRecordFragment, int i) {
        this.mode = i;
        this.fragment = addRecordFragment;
    }

    @Override // android.text.TextWatcher
    public final void afterTextChanged(Editable editable) {
        switch (mode) {
            case 0:
                this.fragment.symptomCheckBox14.setChecked(editable.length() > 0);
                return;
            default:
                this.fragment.diseaseCheckBox12.setChecked(editable.length() > 0);
                return;
        }
    }

    /**
     * Only the final text matters, so the before and during callbacks do nothing.
     */
    @Override // android.text.TextWatcher
    public final void beforeTextChanged(CharSequence charSequence, int i, int i2, int i3) {
    }

    @Override // android.text.TextWatcher
    public final void onTextChanged(CharSequence charSequence, int i, int i2, int i3) {
    }
}
