package groupmessage;

import android.content.Context;
import android.database.Cursor;

import app.core.EClassDatabaseHelper;
import app.core.TaskHolder;
import app.model2.AppUtils;

import com.ralravik.eclass.utils.ModuleAccessRight;

import java.util.ArrayList;

import net.zetetic.database.sqlcipher.SQLiteDatabase;

/**
 * Reads the module access rights stored for a student at login (table module_access_right).
 * Opens the shared database through TaskHolder like the other DAOs and releases it after each
 * call.
 */
public final class ModuleDao {

    public ModuleDao(Context context) {
        TaskHolder.initializeInstance2(new EClassDatabaseHelper(context));
    }

    /**
     * Returns an empty list, never null, when the student has no rows.
     */
    public ArrayList<ModuleAccessRight> getModules(int studentId) {
        SQLiteDatabase db = TaskHolder.getInstance().openDatabase();
        ArrayList<ModuleAccessRight> list = new ArrayList<>();
        Cursor cursor = db.rawQuery("SELECT ModuleName, RecordStatus, AppStudentID FROM module_access_right WHERE AppStudentID = ?",
                new String[]{String.valueOf(studentId)});
        if (cursor.moveToFirst()) {
            do {
                String moduleName = AppUtils.htmlToPlainText(cursor.getString(0));
                list.add(new ModuleAccessRight(moduleName, cursor.getInt(1), cursor.getInt(2)));
            } while (cursor.moveToNext());
        }
        cursor.close();
        TaskHolder.getInstance().closeDatabase();
        return list;
    }
}
