// Stand-in for emoji2's package-private UnprecomputeTextOnModificationSpannable (R8-minified as
// k0.x_2; not in the served emoji2 1.0.0): a Spannable wrapper that takes the emoji spans.
package k0;

import android.text.Spannable;
import android.text.SpannableString;

public class UnprecomputeTextOnModificationSpannable extends SpannableString {
    public UnprecomputeTextOnModificationSpannable(Spannable text) {
        super(text);
    }
}
