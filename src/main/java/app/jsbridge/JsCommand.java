/*
 * Parses the "name" text of a JSON object into actions and runs one kind of action. The text is
 * split on semicolons, and each piece is matched by prefix against a schema string for each type
 * code. Only pieces matching a code other than 1 become JsCommand objects, and their arguments are
 * the quoted strings inside the outermost parentheses. handleAction acts only on commands whose
 * arguments are "tid" plus two non-empty values, passing those two values to the analytics
 * tracker.
 */
package app.jsbridge;

import android.text.TextUtils;

import app.analytics.AnalyticsTracker;
import app.core.AppGlobals;
import app.media.TngTaskHost;

import java.util.ArrayList;

import org.json.JSONObject;

/**
 * An action parsed from the "name" field of a JSON object.
 */
public final class JsCommand
{
    /**
     * Type code of the matched schema; it is never 1 for objects returned by parseActions.
     */
    public int type;

    /**
     * The quoted arguments between the parentheses of the action, if any.
     */
    public String[] parts;


    /**
     * Returns an empty list for a null object, for a missing or empty name field, or when no piece
     * matches; the list is raw-typed but holds only JsCommand objects.
     */
    public static ArrayList parseActions(JSONObject jsonObject)
    {
        ArrayList actions = new ArrayList<JsCommand>();
        if (null == jsonObject)
        {
            return actions;
        }

        String[] names = null;
        String dataStr = jsonObject.optString("name", "");
        if (!TextUtils.isEmpty(dataStr))
        {
            names = dataStr.split(";");
        }

        if (names == null)
        {
            return actions;
        }

        String name;
        int type = 1;
        for (int i = 0; i < names.length; i++)
        {
            name = names[i];

            // Reset for every piece, so a piece that matches nothing is dropped instead of
            // inheriting the previous piece's type.
            type = 1;
            if (!TextUtils.isEmpty(name))
            {
                // Checks codes in the order actionTypes returns them and stops at the first schema
                // that prefixes the piece.
                for (int t : TngTaskHost.actionTypes(7))
                {
                    String schema = null;
                    switch (t)
                    {
                        case 1:
                            schema = "none";
                            break;

                        case 2:
                            schema = "js://wappay";
                            break;

                        case 3:
                            schema = "js://update";
                            break;

                        case 4:
                            schema = "loc:openweb";
                            break;

                        case 5:
                            schema = "loc:setResult";
                            break;

                        case 6:
                            schema = "loc:exit";
                            break;

                        case 7:
                            schema = "js://localWebPay";
                            break;

                        default:
                            throw new NullPointerException();
                    }

                    if (name.startsWith(schema))
                    {
                        type = t;
                        break;
                    }
                }
            }

            if (type != 1)
            {
                JsCommand action = new JsCommand();
                action.type = type;

                String nameStr = names[i];
                ArrayList<String> arrayList = new ArrayList<String>();
                int left = nameStr.indexOf('(');
                int right = nameStr.lastIndexOf(')');

                String[] parts = null;
                if (left != -1 && right != -1 && right > left)
                {
                    String infoStr = nameStr.substring(left + 1, right);
                    // A quote, comma, quote separator with optional spaces splits the arguments,
                    // and the -1 limit keeps empty trailing ones; for example ('tid', 'a','b')
                    // splits into 'tid, a and b', which become tid, a and b once the single and
                    // double quotes are removed.
                    String[] args = infoStr.split("' *, *'", -1);
                    for (String arg : args)
                    {
                        String arg2 = arg.trim().replaceAll("'", "");
                        arg2 = arg2.replaceAll("\"", "");
                        arrayList.add(arg2);
                    }

                    parts = arrayList.toArray(new String[0]);
                }

                action.parts = parts;
                actions.add(action);
            }
        }

        return actions;
    }


    public static void handleAction(JsCommand action)
    {
        if (action.parts == null || action.parts.length != 3)
        {
            return;
        }

        if (TextUtils.equals("tid", action.parts[0]))
        {
            AnalyticsTracker tracker = AnalyticsTracker.getInstance(AppGlobals
                    .get().context);
            if (!TextUtils.isEmpty(action.parts[1])
                    && !TextUtils.isEmpty(action.parts[2]))
            {
                tracker.track(action.parts[1], action.parts[2]);
            }
        }
    }
}
