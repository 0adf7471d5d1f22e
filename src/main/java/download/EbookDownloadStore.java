package download;

import android.content.Context;
import android.database.Cursor;

import app.core.EClassDatabaseHelper;
import app.core.TaskHolder;
import app.model.Announcement;

import java.io.File;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

/**
 * The e-book download records (table ebook_download_record) and the downloaded files they point
 * at. A record is read into an Announcement: noticeId = BookId, titleEn = Title, title = FilePath,
 * date = LastAccessDate, state = UserID, imageBase = SchoolCode, groupEn = Language,
 * groupZh = PageLimit.
 */
public class EbookDownloadStore {
    public final Context context;
    /** The open database between open() and close(). */
    public Object database;

    public EbookDownloadStore(Context context) {
        this.context = context;
        TaskHolder.initializeInstance2(new EClassDatabaseHelper(context));
    }

    public void open() {
        database = TaskHolder.getInstance().openDatabase();
    }

    public void close() {
        TaskHolder.getInstance().closeDatabase();
    }

    /**
     * Reads the record at the cursor's position. Returns null when its LastAccessDate cannot be
     * read, since such a record cannot be placed in time.
     */
    public static Announcement readRecord(Cursor cursor) {
        Announcement record = new Announcement();
        record.noticeId = cursor.getInt(cursor.getColumnIndex("BookId"));
        record.titleEn = cursor.getString(cursor.getColumnIndex("Title"));
        record.title = cursor.getString(cursor.getColumnIndex("FilePath"));
        record.state = cursor.getInt(cursor.getColumnIndex("UserID"));
        record.imageBase = cursor.getString(cursor.getColumnIndex("SchoolCode"));
        record.groupEn = cursor.getString(cursor.getColumnIndex("Language"));
        record.groupZh = cursor.getString(cursor.getColumnIndex("PageLimit"));
        String lastAccess = cursor.getString(cursor.getColumnIndex("LastAccessDate"));
        try {
            // Written with the same pattern (kk: hours 1-24).
            record.date = new SimpleDateFormat("yyyy-MM-dd kk:mm:ss").parse(lastAccess);
        } catch (ParseException | NullPointerException e) {
            return null;
        }
        return record;
    }

    /**
     * The user's downloaded books of the school whose file is still recorded, most recently
     * opened first (records whose LastAccessDate cannot be read are left out).
     */
    public List<Announcement> getDownloadedBooks(int userId, String schoolCode) {
        List<Announcement> books = new ArrayList<>();
        open();
        Cursor cursor = ((net.zetetic.database.sqlcipher.SQLiteDatabase) database).query("ebook_download_record", null,
                "UserID = ? AND SchoolCode = ? AND FilePath IS NOT NULL AND FilePath != ''",
                new String[]{String.valueOf(userId), schoolCode}, null, null, "LastAccessDate DESC", null);
        while (cursor.moveToNext()) {
            Announcement record = readRecord(cursor);
            if (record != null) {
                books.add(record);
            }
        }
        cursor.close();
        close();
        return books;
    }

    /**
     * Deletes the entries of the directory that no kept record points at and that were last
     * changed before the cutoff. Newer entries stay, so a download still being written is not
     * removed.
     */
    public void deleteStaleFiles(File directory, List<Announcement> keep, Date cutoff) {
        File[] entries = directory.listFiles();
        if (entries == null) {
            return;
        }
        for (File entry : entries) {
            boolean kept = false;
            String path = entry.getAbsolutePath();
            for (Announcement record : keep) {
                if (record != null && record.title != null && !record.title.isEmpty()
                        && (record.title.equals(path) || record.title.startsWith(path + File.separator))) {
                    kept = true;
                    break;
                }
            }
            if (!kept && entry.lastModified() < cutoff.getTime()) {
                deleteRecursively(entry);
            }
        }
    }

    private static void deleteRecursively(File file) {
        File[] children = file.listFiles();
        if (children != null) {
            for (File child : children) {
                deleteRecursively(child);
            }
        }
        file.delete();
    }
}
