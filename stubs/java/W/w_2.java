// Stand-in for androidx.core's SoftwareKeyboardControllerCompat.Impl30 (minified as W.w_2; core
// 1.6.0 has none): c is the view whose window shows the keyboard.
package W;

import android.view.View;

public final class w_2 {
    public final View a;
    public final int b;
    public View c;

    public w_2(View view, int kind) {
        this.a = view;
        this.b = kind;
    }
}
