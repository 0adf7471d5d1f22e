/*
 * Routes a text field's editor action either to the temperature form or to a search view, chosen
 * by the kind given at construction.
 */
package app.temperature;

import android.view.KeyEvent;
import android.view.inputmethod.EditorInfo;
import android.widget.TextView;

import androidx.appcompat.widget.SearchView;

/**
 * OnEditorActionListener that handles the Done action of the temperature
 * input (kind 0) or the submission of a SearchView (any other kind).
 */
public final class EditorActionListener implements TextView.OnEditorActionListener
{

    public final int kind;

    public final Object target;

    public EditorActionListener(Object target, int kind)
    {
        this.kind = kind;
        this.target = target;
    }

    @Override
    public final boolean onEditorAction(TextView textView, int actionId, KeyEvent event)
    {
        switch (kind) {
            case 0: {
                boolean result = false;

                // For kind 0 only the Done action is consumed; any other action returns false so
                // the default handling runs. Empty text skips formatting but Done is still
                // consumed.
                if (actionId == EditorInfo.IME_ACTION_DONE) {
                    if (!textView.getText().toString().equals("")) {
                        ((ApplyTemperatureFragment) target).formatTemperatureInput();
                    }
                    result = true;
                }

                return result;
            }
            // Every nonzero kind casts target to SearchView, drops its focus and always consumes
            // the action.
            default: {
                ((SearchView) target).clearFocus();
                return true;
            }
        }
    }
}
