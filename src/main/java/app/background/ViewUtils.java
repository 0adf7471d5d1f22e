/*
 * Static helpers with no shared state: layout inflation, menu and view visibility, resource text
 * and colour on TextViews, error dialogs, StringBuilder concatenation, and tables that turn
 * integer codes into names. Several builder helpers append to a StringBuilder the caller passes in
 * and return its whole content, so any earlier content stays at the front of the result.
 */
package app.background;

import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import app.epayment.PaymentRecordFragment;
import app.payment.PaymentOptionsFragment;

import com.ralravik.eclass.includes.MyApplication;
import com.google.android.material.navigation.NavigationView;

import java.util.List;

import org.json.JSONException;

public abstract class ViewUtils {

    public static View inflateView(PaymentRecordFragment fragment, int layoutResId, ViewGroup parent, boolean attachToRoot) {
        // Uses the fragment's activity as context; when attachToRoot is true, inflate returns
        // parent rather than the new view.
        View inflate = LayoutInflater.from(fragment.getActivity()).inflate(layoutResId, parent, attachToRoot);
        return inflate;
    }

    /**
     * Sets the visibility of the given item, then returns an item looked up by id in the
     * navigation menu; a null visible throws NullPointerException on unboxing.
     */
    public static MenuItem showAndFindMenuItem(Boolean visible, MenuItem statusMenuItem, NavigationView navigationView, int cls) {
        statusMenuItem.setVisible(visible);
        return navigationView.getMenu().findItem(cls);
    }

    public static void setTextFromResource(ApplyLeaveFragment2 fragment, int resId, TextView textView) {
        textView.setText(fragment.getResources().getString(resId));
    }

    public static void setTextColorFromResource(ApplyLeaveFragment2 fragment, int resId, TextView textView) {
        textView.setTextColor(fragment.getResources().getColor(resId));
    }

    public static String appendViewText(RecyclerView textView, StringBuilder stringBuilder) {
        // Appends the RecyclerView's label from RecyclerViewAccess.exceptionLabel and returns the
        // builder's full content.
        stringBuilder.append(androidx.recyclerview.widget.RecyclerViewAccess.exceptionLabel(textView));
        return stringBuilder.toString();
    }

    public static void showErrorMessage(MyApplication myApplication, int resId, PaymentOptionsFragment fragment, JSONException e) {
        // The message is read from the application's resources, shown through the fragment's
        // dialog, and the exception is logged afterwards.
        String message = myApplication.getString(resId);
        fragment.showMessageDialog(message);
        e.printStackTrace();
    }

    public static String concatTwo(String prefix, String content) {
        StringBuilder stringBuilder = new StringBuilder(prefix);
        stringBuilder.append(content);
        return stringBuilder.toString();
    }

    /** The two strings appended to the builder, as one string. */
    public static String concat(StringBuilder builder, String first, String second) {
        builder.append(first);
        builder.append(second);
        // Earlier builder content is kept: a builder holding "a" with "b" and "c" returns "abc".
        return builder.toString();
    }

    public static void registerPlayerListener(androidx.media3.common.Player player, androidx.media3.ui.PlayerView listener) {
        // The player is wrapped in a ForwardingPlayer, which passes calls through to it, and the
        // PlayerView is given the wrapper.
        androidx.media3.common.ForwardingPlayer playerListener = new androidx.media3.common.ForwardingPlayer(player);
        listener.setPlayer(playerListener);
    }

    public static String substringTrimEnd(int id, int number, String description) {
        // Drops number characters from the front and id characters from the end: id 1 and number 2
        // on "abcdef" give substring(2, 5), which is "cde"; it throws if number exceeds length
        // minus id.
        return description.substring(number, description.length() - id);
    }

    /**
     * Maps codes 1 through 16 to names, several sharing one (5, 6 and 7 all give telecom3G; 8 and
     * 9 give unicom3G); any other code, 0 included, reaches throw null and raises
     * NullPointerException.
     */
    public static String networkTypeName(int numb) {
        switch (numb) {
            case 8: {
                return "unicom3G";
            }
            case 5: {
                return "telecom3G";
            }
            case 3: {
                return "mobile2G";
            }
            case 2: {
                return "unicom2G";
            }
            case 1: {
                return "WIFI";
            }
            case 4: {
                return "telecom2G";
            }
            case 6: {
                return "telecom3G";
            }
            case 7: {
                return "telecom3G";
            }
            case 9: {
                return "unicom3G";
            }
            case 10: {
                return "LTE";
            }
            case 13: {
                return "HSPA";
            }
            case 15: {
                return "5G";
            }
            case 14: {
                return "HSPAP";
            }
            case 12: {
                return "HSUPA";
            }
            case 16: {
                return "none";
            }
            case 11: {
                return "IDEN";
            }
            default: {
                throw null;
            }
        }
    }

    /**
     * Codes 1 through 9 map to side names; any other code throws NullPointerException.
     */
    public static String constraintSideName(int side) {
        switch (side) {
            case 7: {
                return "CENTER";
            }
            case 5: {
                return "BOTTOM";
            }
            case 6: {
                return "BASELINE";
            }
            case 2: {
                return "LEFT";
            }
            case 4: {
                return "RIGHT";
            }
            case 9: {
                return "CENTER_Y";
            }
            case 1: {
                return "NONE";
            }
            case 8: {
                return "CENTER_X";
            }
            case 3: {
                return "TOP";
            }
            default: {
                throw null;
            }
        }
    }

    public static void requireNull(Object object) {
        // Passes only for null; any non-null object throws ClassCastException.
        if (object != null) {
            throw new ClassCastException();
        }
    }

    public static String concatWithChar(char bb, String currentTab, String content) {
        // Order is currentTab, then content, then the char: ';' with "a" and "b" gives "ab;".
        StringBuilder stringBuilder = new StringBuilder(currentTab);
        stringBuilder.append(content);
        stringBuilder.append(bb);
        return stringBuilder.toString();
    }

    public static String concatThree(String sbLog, String bluetoothAddress, String msg) {
        StringBuilder stringBuilder = new StringBuilder(sbLog);
        stringBuilder.append(bluetoothAddress);
        stringBuilder.append(msg);
        return stringBuilder.toString();
    }

    public static void appendFourStrings(StringBuilder stringBuilder, String amount, String myRechargeAmountText, String s, String userName) {
        // Appends in argument order and returns nothing, so the caller reads the builder
        // afterwards.
        stringBuilder.append(amount);
        stringBuilder.append(myRechargeAmountText);
        stringBuilder.append(s);
        stringBuilder.append(userName);
    }

    public static String join(StringBuilder stringBuilder, String first, String second) {
        stringBuilder.append(first);
        stringBuilder.append(second);
        return stringBuilder.toString();
    }

    public static String appendIntAndString(StringBuilder stringBuilder, int notificationNumber, String content) {
        // The int is appended in decimal after any existing content: 3 and "x" on an empty builder
        // give "3x".
        stringBuilder.append(notificationNumber);
        stringBuilder.append(content);
        return stringBuilder.toString();
    }

    /**
     * Stages 1 through 6 map to names; unlike the other tables, any other value returns the string
     * "null" instead of throwing.
     */
    public static String loadStageName(int stage) {
        switch (stage) {
            case 6: {
                return "FINISHED";
            }
            case 5: {
                return "ENCODE";
            }
            case 4: {
                return "SOURCE";
            }
            case 3: {
                return "DATA_CACHE";
            }
            case 2: {
                return "RESOURCE_CACHE";
            }
            case 1: {
                return "INITIALIZE";
            }
            default:
                return "null";
        }
    }

    public static String appendTwoStrings(StringBuilder stringBuilder, String url, String parLangParam) {
        stringBuilder.append(url);
        stringBuilder.append(parLangParam);
        return stringBuilder.toString();
    }

    public static String appendListAndChar(StringBuilder stringBuilder, List mList, char c) {
        // Appended through String.valueOf, so a null list adds "null" and any other list adds its
        // toString, followed by the char.
        stringBuilder.append(mList);
        stringBuilder.append(c);
        return stringBuilder.toString();
    }

    /**
     * Shows the view when visible is true, otherwise removes it from the layout (GONE).
     */
    public static void setVisible(View view, boolean visible) {
        view.setVisibility(visible ? View.VISIBLE : View.GONE);
    }
}
