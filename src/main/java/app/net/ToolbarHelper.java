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
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;

import com.android.volley.Request;
import com.ralravik.eclass.includes.MyApplication;

import org.json.JSONObject;

/**
 * Small static helpers shared by the module screens: the toolbar set-up, cursor reads, view
 * inflation, texts from resources, the request queue, the outer JSON object of a web-service
 * request, fragment transactions and the joining of SQL texts. Several names stand for one helper.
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

    /** Same as setupToolbar. */
    public static void setup(AppCompatActivity activity, Toolbar toolbar, int homeIconRes, boolean homeAsUp) {
        setupToolbar(activity, toolbar, homeIconRes, homeAsUp);
    }

    /** Same as getStringColumn. */
    public static String getColumnString(Cursor cursor, String column) {
        return getStringColumn(cursor, column);
    }

    /** Same as getStringColumn. */
    public static String getCursorString(Cursor cursor, String column) {
        return getStringColumn(cursor, column);
    }

    /** Same as getStringColumn. */
    public static String getString(Cursor cursor, String column) {
        return getStringColumn(cursor, column);
    }

    /** Same as getStringColumn. */
    public static String readString(Cursor cursor, String column) {
        return getStringColumn(cursor, column);
    }

    /** Same as inflate. */
    public static View inflateView(ViewGroup parent, int layoutRes, ViewGroup root, boolean attachToRoot) {
        return inflate(parent, layoutRes, root, attachToRoot);
    }

    /** Inflates the layout with the fragment's inflater. */
    public static View inflate(Fragment fragment, int layoutRes, ViewGroup root, boolean attachToRoot) {
        return fragment.getLayoutInflater().inflate(layoutRes, root, attachToRoot);
    }

    /** Adds the request to the application's request queue. */
    public static void addToRequestQueue(Context context, Request<?> request) {
        ((MyApplication) context.getApplicationContext()).appComponent.add(request);
    }

    /** Same as addToRequestQueue. */
    public static void addRequest(Context context, Request<?> request) {
        addToRequestQueue(context, request);
    }

    /** Same as addToRequestQueue. */
    public static void addToQueue(Context context, Request<?> request) {
        addToRequestQueue(context, request);
    }

    /** Same as addToRequestQueue. */
    public static void enqueue(Context context, Request<?> request) {
        addToRequestQueue(context, request);
    }

    /** Same as addToRequestQueue. */
    public static void sendRequest(Context context, Request<?> request) {
        addToRequestQueue(context, request);
    }

    /**
     * The outer object of a web-service request body, to which the caller puts its "eClassRequest"
     * (or its fields). The builder (the screen's request helper) gives nothing to it.
     */
    public static JSONObject createBaseRequest(Object requestBuilder) {
        return new JSONObject();
    }

    /** Same as createBaseRequest. */
    public static JSONObject buildBaseRequest(Object requestBuilder) {
        return createBaseRequest(requestBuilder);
    }

    /** Same as createBaseRequest. */
    public static JSONObject baseRequest(Object requestBuilder) {
        return createBaseRequest(requestBuilder);
    }

    /** Same as createBaseRequest. */
    public static JSONObject buildJsonObject(Object requestBuilder) {
        return createBaseRequest(requestBuilder);
    }

    /** Same as createBaseRequest. */
    public static JSONObject buildRequest(Object requestBuilder) {
        return createBaseRequest(requestBuilder);
    }

    /** Same as createBaseRequest. */
    public static JSONObject createRequestBody(Object requestBuilder) {
        return createBaseRequest(requestBuilder);
    }

    /** Same as createBaseRequest. */
    public static JSONObject createRequestJson(Object requestBuilder) {
        return createBaseRequest(requestBuilder);
    }

    /** Same as createBaseRequest. */
    public static JSONObject createRequestObject(Object requestBuilder) {
        return createBaseRequest(requestBuilder);
    }

    /** A new transaction of the fragment manager (given twice by the callers). */
    public static FragmentTransaction newTransaction(FragmentManager fragmentManager, FragmentManager same) {
        return fragmentManager.beginTransaction();
    }

    /** Same as newTransaction. */
    public static FragmentTransaction beginTransaction(FragmentManager fragmentManager, FragmentManager same) {
        return newTransaction(fragmentManager, same);
    }

    /** Appends value and then separator (e.g. "','" between two quoted SQL values). */
    public static void appendEscaped(StringBuilder builder, Object value, String separator) {
        builder.append(value);
        builder.append(separator);
    }

    /** Same as appendEscaped. */
    public static void appendPair(StringBuilder builder, Object value, String separator) {
        appendEscaped(builder, value, separator);
    }

    /** Same as appendEscaped. */
    public static void appendWithSuffix(StringBuilder builder, Object value, String separator) {
        appendEscaped(builder, value, separator);
    }

    /** The builder's text followed by first, separator and second. */
    public static String appendStrings(StringBuilder builder, String first, String separator, String second) {
        builder.append(first);
        builder.append(separator);
        builder.append(second);
        return builder.toString();
    }

    /** Same as concatWithInts. */
    public static String concatIds(int a, String first, int b, String second) {
        return concatWithInts(a, first, b, second);
    }

    /** Same as concatWithInts. */
    public static String joinIntPair(int a, String first, int b, String second) {
        return concatWithInts(a, first, b, second);
    }

    /** A builder holding first + a + second + b + third; the caller appends the rest. */
    public static StringBuilder buildTwoIntClause(Object a, Object b, String first, String second, String third) {
        StringBuilder builder = new StringBuilder();
        builder.append(first);
        builder.append(a);
        builder.append(second);
        builder.append(b);
        builder.append(third);
        return builder;
    }

    /** Same as buildTwoIntClause. */
    public static StringBuilder joinToBuilder(Object a, Object b, String first, String second, String third) {
        return buildTwoIntClause(a, b, first, second, third);
    }

    /** first + a + second + b + third, e.g. an SQL query with two values. */
    public static String buildQuery(Object a, Object b, String first, String second, String third) {
        return buildTwoIntClause(a, b, first, second, third).toString();
    }

    /** Same as buildQuery. */
    public static String joinToString(Object a, Object b, String first, String second, String third) {
        return buildQuery(a, b, first, second, third);
    }
}
