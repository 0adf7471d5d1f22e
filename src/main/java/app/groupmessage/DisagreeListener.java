package app.groupmessage;

import android.content.Context;
import android.database.Cursor;

import app.core.EClassDatabaseHelper;
import app.core.TaskHolder;
import app.model.FormItem;
import app.model2.AppUtils;

import java.util.ArrayList;

import net.zetetic.database.sqlcipher.SQLiteDatabase;

/**
 * Serves several owners. Built from a Context, it reads the module access rights stored for a
 * student at login (table module_access_right), opening the shared database through TaskHolder
 * like the other stores.
 */
public final class DisagreeListener {
    /** What this instance serves: the Context for module access rights. */
    public final Object host;
    public final int kind;

    public DisagreeListener(Context context) {
        this.host = context;
        this.kind = 0;
        TaskHolder.initializeInstance2(new EClassDatabaseHelper(context));
    }

    public DisagreeListener(Object host, int kind) {
        this.host = host;
        this.kind = kind;
    }

    /** Every module access right of a student; an empty list, never null, when there is none. */
    public ArrayList<FormItem> getAppsForStudent(int appStudentId) {
        SQLiteDatabase db = TaskHolder.getInstance().openDatabase();
        ArrayList<FormItem> list = new ArrayList<>();
        Cursor cursor = db.rawQuery("SELECT ModuleName, RecordStatus, AppStudentID FROM module_access_right WHERE AppStudentID = ?",
                new String[]{String.valueOf(appStudentId)});
        if (cursor.moveToFirst()) {
            do {
                list.add(new FormItem(AppUtils.htmlToPlainText(cursor.getString(0)), cursor.getInt(1), cursor.getInt(2)));
            } while (cursor.moveToNext());
        }
        cursor.close();
        TaskHolder.getInstance().closeDatabase();
        return list;
    }

    /** The student's access right to one module, or null when none is stored. */
    public FormItem findFormItem(int appStudentId, String moduleName) {
        for (FormItem item : getAppsForStudent(appStudentId)) {
            if (item.moduleName.equals(moduleName)) {
                return item;
            }
        }
        return null;
    }
}
