package app.net;

import android.content.Context;
import android.database.Cursor;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.appcompat.app.ActionBar;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;

/**
 * Small static helpers shared by the module screens: the toolbar set-up, cursor reads, view
 * inflation and texts from resources.
 */
public final class ToolbarHelper {

    private ToolbarHelper() {}

    /**
     * Makes the toolbar the activity's action bar, with the given icon as its home (navigation)
     * button, shown when homeAsUp is true.
     */
    public static void setupToolbar(AppCompatActivity activity, Toolbar toolbar, int homeIconRes, boolean homeAsUp) {
        activity.setSupportActionBar(toolbar);
        ActionBar actionBar = activity.getSupportActionBar();
        actionBar.setHomeAsUpIndicator(homeIconRes);
        actionBar.setDisplayHomeAsUpEnabled(homeAsUp);
    }

    /** The text of the named column in the cursor's current row. */
    public static String getStringColumn(Cursor cursor, String column) {
        return cursor.getString(cursor.getColumnIndex(column));
    }

    /** Inflates the layout with the context of parent. */
    public static View inflate(ViewGroup parent, int layoutRes, ViewGroup root, boolean attachToRoot) {
        return LayoutInflater.from(parent.getContext()).inflate(layoutRes, root, attachToRoot);
    }

    /** Shows the string resource in the text view. */
    public static void setTextFromResource(Context context, int stringRes, TextView textView) {
        textView.setText(context.getString(stringRes));
    }

    /** first + a + second + b, e.g. an SQL query ending with two ids. */
    public static String concatWithInts(int a, String first, int b, String second) {
        return first + a + second + b;
    }
}
