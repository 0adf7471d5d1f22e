package app.temperature;

import android.text.InputFilter;
import android.text.Spanned;

/**
 * InputFilter that limits input to at most two integer digits and one
 * decimal digit (e.g., 37.5).
 */
public final class DecimalInputFilter implements InputFilter
{

    @Override
    public final CharSequence filter(CharSequence source, int start, int end, Spanned dest, int dstart, int dend)
    {
        // Build the text as it would be after this edit
        StringBuilder builder = new StringBuilder(dest);

        // Validates the whole resulting text, not just the inserted characters.
        builder.replace(dstart, dend, source.subSequence(start, end).toString());

        // check if the value starts with "."; if so, a "0" is put in front of it.
        boolean leadingDot = builder.toString().startsWith(".");
        if (leadingDot)
        {
            builder.insert(0, "0");
        }

        // Allows up to two integer digits, then an optional dot and at most one decimal digit;
        // empty text passes. For example, 37.5 passes, while 375 and 37.52 fail.
        if (!builder.toString().matches("(([0-9]{1})([0-9]{0,1})?)?(\\.[0-9]{0,1})?"))
        {
            if (source.length() == 0)
            {
                // An invalid deletion returns the removed text, so the deletion is undone.
                return dest.subSequence(dstart, dend);
            }
            return "";
        }
        else
        {
            if (leadingDot && dstart == 0)
            {
                return "0" + source.subSequence(start, end).toString();
            }
            // null keeps the edit unchanged.
            return null;
        }


    }
}
