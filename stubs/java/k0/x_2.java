// Stand-in for emoji2's package-private UnprecomputeTextOnModificationSpannable (R8-minified as
// k0.x_2; emoji2 is not on the class path): a Spannable wrapper that takes the emoji spans.
package k0;

import android.text.Spannable;
import android.text.SpannableString;

public class x_2 extends SpannableString {
    public x_2(Spannable text) {
        super(text);
    }
}
