/*
 * Keeps a per-student local cache in an SQLCipher database: albums, categories and photos in the
 * dc2_ tables, plus homework, class homework image paths, outstanding payments and transaction
 * records. Each public instance method apart from initDatabase calls initDatabase before touching
 * the database, and when it completes normally it ends with closeConnection, releaseConnection or
 * notifyDataChanged, which all make the same TaskHolder closeDatabase call. Readers walk a cursor
 * and map each row into a model object, parsing text dates stored with the yyyy-MM-dd HH:mm:ss
 * pattern. Writers use ContentValues, one compiled statement reused for every row, or a single
 * multi-row INSERT built as text. Several methods call others that open and close on their own, so
 * the batch inserts, the ensure methods and the favorite-album lookups run nested open and close
 * pairs inside one outer call.
 */
package app.core;

import app.model.AttachmentInfo;
import app.model.Album;
import app.model.AlbumItem;
import app.model.Notice;
import app.model.Notification2;
import app.model.NoticeEntry;
import app.model.Photo;

import android.content.ContentValues;
import android.content.Context;
import android.content.ContextWrapper;
import android.database.Cursor;

import app.background.ViewUtils;
import app.media.TextBuilder;
import app.model2.AppUtils;
import app.net.ToolbarHelper;
import app.util.StringUtils;

import com.google.android.gms.internal.measurement.OutlinedHelpers;

import java.sql.Timestamp;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.Iterator;

import net.zetetic.database.sqlcipher.SQLiteDatabase;
import net.zetetic.database.sqlcipher.SQLiteStatement;

/**
 * All state is one database handle plus two values fixed at construction; a new instance is cheap,
 * but each construction passes a fresh EClassDatabaseHelper to TaskHolder.initializeInstance2.
 */
public final class LocalDataStore {
    /**
     * Reassigned by every initDatabase call, so it always holds the handle from the most recent
     * open, including opens made by nested calls; public, so outside code sees the same handle.
     */
    public SQLiteDatabase database;
    public final String aesKey;
    /**
     * The int constructor stores its argument here and the ContextWrapper constructor stores 0;
     * initDatabase switches on it, but every branch opens through the same TaskHolder call.
     */
    public final int mode;

    /**
     * Both switch branches run the same two statements, so the argument only decides the value
     * kept in mode; any other number takes the default branch with the same result.
     */
    public LocalDataStore(Context context, int i) {
        this.mode = i;
        switch (i) {
            case 2:
                this.aesKey = "AESKEY";
                TaskHolder.initializeInstance2(new EClassDatabaseHelper(context));
                return;
            default:
                this.aesKey = "AESKEY";
                TaskHolder.initializeInstance2(new EClassDatabaseHelper(context));
                return;
        }
    }

    /**
     * Same setup as the int constructor with mode fixed at 0, taking the ContextWrapper directly
     * as the helper's context.
     */
    public LocalDataStore(ContextWrapper contextWrapper) {
        this.mode = 0;
        this.aesKey = "AESKEY";
        TaskHolder.initializeInstance2(new EClassDatabaseHelper(contextWrapper));
    }

    /**
     * Must run before any use of database, because the field is null until the first call; each
     * call replaces the field with whatever TaskHolder.getInstance().openDatabase() returns at
     * that moment.
     */
    public final void initDatabase() {
        switch (this.mode) {
            case 0:
                this.database = TaskHolder.getInstance().openDatabase();
                return;
            case 1:
                this.database = TaskHolder.getInstance().openDatabase();
                return;
            default:
                this.database = TaskHolder.getInstance().openDatabase();
                return;
        }
    }

    /**
     * Its body is identical to releaseConnection and notifyDataChanged, so the three names can be
     * swapped without changing what runs.
     */
    public static void closeConnection() {
        TaskHolder.getInstance().closeDatabase();
    }

    public static void releaseConnection() {
        TaskHolder.getInstance().closeDatabase();
    }

    // Doubles single quotes so a value can sit inside a quoted SQL literal
    private static String escapeSql(String value) {
        return value == null ? null : value.replace("'", "''");
    }

    /**
     * Creates the student's favorite album row only when getFavoriteAlbum finds none, so calling
     * it again for the same student inserts nothing more; the lookup opens and releases the shared
     * database itself before the insert runs.
     */
    public void ensureFavoriteAlbum(int i) {
        initDatabase();
        Album favoriteAlbum2 = getFavoriteAlbum(i);
        if (favoriteAlbum2 == null) {
            // Stored in the same text pattern the readers parse back with SimpleDateFormat, so the
            // new row's DateInput reads back as a Date rather than null.
            String format = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(new Date());
            ContentValues contentValues = new ContentValues();
            contentValues.put("AppStudentID", Integer.valueOf(i));
            contentValues.put("IsFavoriteAlbum", 1);
            contentValues.put("DateInput", format);
            // Only AppStudentID, the favorite flag and DateInput are written; the other columns
            // are left out of the insert. insertOrThrow raises an SQLException on failure instead
            // of returning -1, so a failed insert skips the release call below.
            this.database.insertOrThrow("dc2_album", null, contentValues);
        }
        releaseConnection();
    }

    /**
     * Same pattern as ensureFavoriteAlbum but keyed on IsRecommendedAlbum, giving each student at
     * most one recommended-album row from this method when calls do not overlap.
     */
    public void ensureRecommendedAlbum(int i) {
        initDatabase();
        Album recommendedAlbum = getRecommendedAlbum(i);
        if (recommendedAlbum == null) {
            String format = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(new Date());
            ContentValues contentValues = new ContentValues();
            contentValues.put("AppStudentID", Integer.valueOf(i));
            contentValues.put("IsRecommendedAlbum", 1);
            contentValues.put("DateInput", format);
            this.database.insertOrThrow("dc2_album", null, contentValues);
        }
        releaseConnection();
    }

    /**
     * The student id and the album id both go into the selection through a helper that builds the
     * text from the two ints and fixed fragments, so they reach SQL as literals and not as bound
     * arguments.
     */
    public Album getAlbumByStudentAndAlbumId(int i, int i2) {
        initDatabase();
        SimpleDateFormat simpleDateFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
        Cursor query = this.database.query("dc2_album", null, ToolbarHelper.joinIntPair(i, "AppStudentID = ", i2, " AND AlbumID = "), null, null, null, null);
        Album album = null;
        // The loop replaces album on every row, so if several rows match, the last one read is
        // returned; with no matching row the method returns null.
        if (query.moveToFirst()) {
            do {
                int i3 = query.getInt(query.getColumnIndex("AppAlbumID"));
                int i4 = query.getInt(query.getColumnIndex("AlbumID"));
                String string = query.getString(query.getColumnIndex("CoverPhotoPath"));
                String string2 = query.getString(query.getColumnIndex("DateInput"));
                Date date = null;
                try {
                    // A DateInput that does not fit yyyy-MM-dd HH:mm:ss, for example a value
                    // holding only the yyyy-MM-dd part, throws ParseException; date stays null,
                    // the album is still built, and the stack trace is the only sign.
                    date = simpleDateFormat.parse(string2);
                } catch (ParseException e) {
                    e.printStackTrace();
                }
                // The three flag columns become booleans by testing for exactly 1, so any other
                // stored number, such as 2, reads as false.
                album = new Album(i3, i4, string, date, query.getInt(query.getColumnIndex("IsFavoriteAlbum")) == 1, query.getInt(query.getColumnIndex("IsRecommendedAlbum")) == 1, query.getInt(query.getColumnIndex("IsUserReadable")) == 1, query.getInt(query.getColumnIndex("OrderIndex")), query.getString(query.getColumnIndex("Title")), query.getInt(query.getColumnIndex("AppCategoryID")), query.getInt(query.getColumnIndex("AppStudentID")));
            } while (query.moveToNext());
        }
        query.close();
        releaseConnection();
        return album;
    }

    /**
     * Looks up the row ensureFavoriteAlbum creates; returns null if that has never run for the
     * student, and the last matching row if more than one exists.
     */
    public Album getFavoriteAlbum(int i) {
        initDatabase();
        SimpleDateFormat simpleDateFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
        Cursor query = this.database.query("dc2_album", null, OutlinedHelpers.surrounded(i, "AppStudentID = ", " AND IsFavoriteAlbum = 1"), null, null, null, null);
        Album album = null;
        if (query.moveToFirst()) {
            do {
                int i2 = query.getInt(query.getColumnIndex("AppAlbumID"));
                int i3 = query.getInt(query.getColumnIndex("AlbumID"));
                String string = query.getString(query.getColumnIndex("CoverPhotoPath"));
                String string2 = query.getString(query.getColumnIndex("DateInput"));
                Date date = null;
                try {
                    date = simpleDateFormat.parse(string2);
                } catch (ParseException e) {
                    e.printStackTrace();
                }
                album = new Album(i2, i3, string, date, query.getInt(query.getColumnIndex("IsFavoriteAlbum")) == 1, query.getInt(query.getColumnIndex("IsRecommendedAlbum")) == 1, query.getInt(query.getColumnIndex("IsUserReadable")) == 1, query.getInt(query.getColumnIndex("OrderIndex")), query.getString(query.getColumnIndex("Title")), query.getInt(query.getColumnIndex("AppCategoryID")), query.getInt(query.getColumnIndex("AppStudentID")));
            } while (query.moveToNext());
        }
        query.close();
        releaseConnection();
        return album;
    }

    /**
     * Counterpart of getFavoriteAlbum for the IsRecommendedAlbum flag, with the same last-row-wins
     * and null-on-empty behaviour.
     */
    public Album getRecommendedAlbum(int i) {
        initDatabase();
        SimpleDateFormat simpleDateFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
        Cursor query = this.database.query("dc2_album", null, OutlinedHelpers.surrounded(i, "AppStudentID = ", " AND IsRecommendedAlbum = 1"), null, null, null, null);
        Album album = null;
        if (query.moveToFirst()) {
            do {
                int i2 = query.getInt(query.getColumnIndex("AppAlbumID"));
                int i3 = query.getInt(query.getColumnIndex("AlbumID"));
                String string = query.getString(query.getColumnIndex("CoverPhotoPath"));
                String string2 = query.getString(query.getColumnIndex("DateInput"));
                Date date = null;
                try {
                    date = simpleDateFormat.parse(string2);
                } catch (ParseException e) {
                    e.printStackTrace();
                }
                album = new Album(i2, i3, string, date, query.getInt(query.getColumnIndex("IsFavoriteAlbum")) == 1, query.getInt(query.getColumnIndex("IsRecommendedAlbum")) == 1, query.getInt(query.getColumnIndex("IsUserReadable")) == 1, query.getInt(query.getColumnIndex("OrderIndex")), query.getString(query.getColumnIndex("Title")), query.getInt(query.getColumnIndex("AppCategoryID")), query.getInt(query.getColumnIndex("AppStudentID")));
            } while (query.moveToNext());
        }
        query.close();
        releaseConnection();
        return album;
    }

    /**
     * Returns an empty list, never null, when the student has only favorite or recommended albums
     * or none at all.
     */
    public ArrayList getStudentAlbums(int i) {
        initDatabase();
        ArrayList arrayList = new ArrayList();
        SimpleDateFormat simpleDateFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
        // Both flags must be 0, which leaves out the two special albums the ensure methods create,
        // since those have one of their flags set to 1.
        Cursor query = this.database.query("dc2_album", null, OutlinedHelpers.surrounded(i, "AppStudentID = ", " AND IsFavoriteAlbum = 0 AND IsRecommendedAlbum = 0"), null, null, null, "OrderIndex ASC");
        if (query.moveToFirst()) {
            do {
                int i2 = query.getInt(query.getColumnIndex("AppAlbumID"));
                int i3 = query.getInt(query.getColumnIndex("AlbumID"));
                String string = query.getString(query.getColumnIndex("CoverPhotoPath"));
                String string2 = query.getString(query.getColumnIndex("DateInput"));
                Date date = null;
                try {
                    date = simpleDateFormat.parse(string2);
                } catch (ParseException e) {
                    e.printStackTrace();
                }
                arrayList.add(new Album(i2, i3, string, date, query.getInt(query.getColumnIndex("IsFavoriteAlbum")) == 1, query.getInt(query.getColumnIndex("IsRecommendedAlbum")) == 1, query.getInt(query.getColumnIndex("IsUserReadable")) == 1, query.getInt(query.getColumnIndex("OrderIndex")), query.getString(query.getColumnIndex("Title")), query.getInt(query.getColumnIndex("AppCategoryID")), query.getInt(query.getColumnIndex("AppStudentID"))));
            } while (query.moveToNext());
        }
        query.close();
        releaseConnection();
        return arrayList;
    }

    /**
     * Same filtering and ordering as getStudentAlbums, but selected by AppCategoryID, so albums of
     * any student in that category are returned.
     */
    public ArrayList getCategoryAlbums(int i) {
        initDatabase();
        ArrayList arrayList = new ArrayList();
        SimpleDateFormat simpleDateFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
        Cursor query = this.database.query("dc2_album", null, OutlinedHelpers.surrounded(i, "AppCategoryID = ", " AND IsFavoriteAlbum = 0 AND IsRecommendedAlbum = 0"), null, null, null, "OrderIndex ASC");
        if (query.moveToFirst()) {
            do {
                int i2 = query.getInt(query.getColumnIndex("AppAlbumID"));
                int i3 = query.getInt(query.getColumnIndex("AlbumID"));
                String string = query.getString(query.getColumnIndex("CoverPhotoPath"));
                String string2 = query.getString(query.getColumnIndex("DateInput"));
                Date date = null;
                try {
                    date = simpleDateFormat.parse(string2);
                } catch (ParseException e) {
                    e.printStackTrace();
                }
                arrayList.add(new Album(i2, i3, string, date, query.getInt(query.getColumnIndex("IsFavoriteAlbum")) == 1, query.getInt(query.getColumnIndex("IsRecommendedAlbum")) == 1, query.getInt(query.getColumnIndex("IsUserReadable")) == 1, query.getInt(query.getColumnIndex("OrderIndex")), query.getString(query.getColumnIndex("Title")), query.getInt(query.getColumnIndex("AppCategoryID")), query.getInt(query.getColumnIndex("AppStudentID"))));
            } while (query.moveToNext());
        }
        query.close();
        releaseConnection();
        return arrayList;
    }

    /**
     * Returns null when no category row has this AppCategoryID, otherwise the last matching row;
     * the SimpleDateFormat created here is never used, because categories carry no date.
     */
    public AlbumItem getCategory(int i) {
        initDatabase();
        SimpleDateFormat simpleDateFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
        Cursor query = this.database.query("dc2_category", null, OutlinedHelpers.prefixed(i, "AppCategoryID = "), null, null, null, null);
        AlbumItem albumItem = null;
        if (query.moveToFirst()) {
            do {
                int i2 = query.getInt(query.getColumnIndex("AppCategoryID"));
                String string = query.getString(query.getColumnIndex("CategoryID"));
                String string2 = query.getString(query.getColumnIndex("DescriptionCh"));
                String string3 = query.getString(query.getColumnIndex("DescriptionEn"));
                boolean z = true;
                // IsGeneralCategory counts as true only when it equals 1, the same rule the album
                // flags follow.
                if (query.getInt(query.getColumnIndex("IsGeneralCategory")) != 1) {
                    z = false;
                }
                albumItem = new AlbumItem(i2, string, string2, string3, z, query.getInt(query.getColumnIndex("OrderIndex")), query.getInt(query.getColumnIndex("AppStudentID")));
            } while (query.moveToNext());
        }
        query.close();
        releaseConnection();
        return albumItem;
    }

    /**
     * General categories, where IsGeneralCategory is 1, are excluded, so the list holds only the
     * student's own categories in OrderIndex order.
     */
    public ArrayList getCategories(int i) {
        initDatabase();
        ArrayList arrayList = new ArrayList();
        SimpleDateFormat simpleDateFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
        Cursor query = this.database.query("dc2_category", null, OutlinedHelpers.surrounded(i, "AppStudentID = ", " AND IsGeneralCategory = 0"), null, null, null, "OrderIndex ASC");
        if (query.moveToFirst()) {
            do {
                int i2 = query.getInt(query.getColumnIndex("AppCategoryID"));
                String string = query.getString(query.getColumnIndex("CategoryID"));
                String string2 = query.getString(query.getColumnIndex("DescriptionCh"));
                String string3 = query.getString(query.getColumnIndex("DescriptionEn"));
                boolean z = true;
                if (query.getInt(query.getColumnIndex("IsGeneralCategory")) != 1) {
                    z = false;
                }
                arrayList.add(new AlbumItem(i2, string, string2, string3, z, query.getInt(query.getColumnIndex("OrderIndex")), query.getInt(query.getColumnIndex("AppStudentID"))));
            } while (query.moveToNext());
        }
        query.close();
        releaseConnection();
        return arrayList;
    }

    /**
     * Single-photo lookup on the local AppPhotoID; null when absent, and the last row read if the
     * id matched several rows.
     */
    public Photo getPhotoByAppId(int i) {
        initDatabase();
        SimpleDateFormat simpleDateFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
        Cursor query = this.database.query("dc2_photo", null, OutlinedHelpers.prefixed(i, "AppPhotoID = "), null, null, null, null);
        Photo photo = null;
        if (query.moveToFirst()) {
            do {
                int i2 = query.getInt(query.getColumnIndex("AppPhotoID"));
                int i3 = query.getInt(query.getColumnIndex("PhotoID"));
                boolean z = true;
                boolean z2 = query.getInt(query.getColumnIndex("CanComment")) == 1;
                boolean z3 = query.getInt(query.getColumnIndex("CanFavorite")) == 1;
                int i4 = query.getInt(query.getColumnIndex("CommentTotal"));
                String string = query.getString(query.getColumnIndex("DateInput"));
                int i5 = query.getInt(query.getColumnIndex("FavoriteTotal"));
                String string2 = query.getString(query.getColumnIndex("FilePath"));
                // z starts true and is cleared unless HideInAlbum is exactly 1, so this keeps the
                // 1-means-true rule used by the other flags.
                if (query.getInt(query.getColumnIndex("HideInAlbum")) != 1) {
                    z = false;
                }
                boolean z4 = z;
                int i6 = query.getInt(query.getColumnIndex("OrderIndex"));
                String string3 = query.getString(query.getColumnIndex("OriginalFilePath"));
                String string4 = query.getString(query.getColumnIndex("DownloadLink"));
                String string5 = query.getString(query.getColumnIndex("PhotoDescription"));
                String string6 = query.getString(query.getColumnIndex("Title"));
                String string7 = query.getString(query.getColumnIndex("Type"));
                int i7 = query.getInt(query.getColumnIndex("ViewTotal"));
                int i8 = query.getInt(query.getColumnIndex("AppAlbumID"));
                int i9 = query.getInt(query.getColumnIndex("AppStudentID"));
                Date date = null;
                try {
                    date = simpleDateFormat.parse(string);
                } catch (ParseException e) {
                    e.printStackTrace();
                }
                photo = new Photo(i2, i3, z2, z3, i4, date, i5, string2, z4, i6, string3, string4, string5, string6, string7, i7, i8, i9);
            } while (query.moveToNext());
        }
        query.close();
        releaseConnection();
        return photo;
    }

    /**
     * Looks a photo up by the PhotoID column instead of the local AppPhotoID; with several matches
     * the last row read is returned.
     */
    public Photo getPhotoByPhotoId(int i) {
        initDatabase();
        SimpleDateFormat simpleDateFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
        Cursor query = this.database.query("dc2_photo", null, OutlinedHelpers.prefixed(i, "PhotoID = "), null, null, null, null);
        Photo photo = null;
        if (query.moveToFirst()) {
            do {
                boolean z = true;
                boolean z2 = query.getInt(query.getColumnIndex("CanComment")) == 1;
                boolean z3 = query.getInt(query.getColumnIndex("CanFavorite")) == 1;
                int i2 = query.getInt(query.getColumnIndex("CommentTotal"));
                String string = query.getString(query.getColumnIndex("DateInput"));
                int i3 = query.getInt(query.getColumnIndex("FavoriteTotal"));
                String string2 = query.getString(query.getColumnIndex("FilePath"));
                if (query.getInt(query.getColumnIndex("HideInAlbum")) != 1) {
                    z = false;
                }
                int i4 = query.getInt(query.getColumnIndex("OrderIndex"));
                String string3 = query.getString(query.getColumnIndex("OriginalFilePath"));
                String string4 = query.getString(query.getColumnIndex("DownloadLink"));
                String string5 = query.getString(query.getColumnIndex("PhotoDescription"));
                String string6 = query.getString(query.getColumnIndex("Title"));
                String string7 = query.getString(query.getColumnIndex("Type"));
                int i5 = query.getInt(query.getColumnIndex("ViewTotal"));
                int i6 = query.getInt(query.getColumnIndex("AppAlbumID"));
                int i7 = query.getInt(query.getColumnIndex("AppStudentID"));
                Date date = null;
                try {
                    date = simpleDateFormat.parse(string);
                } catch (ParseException e) {
                    e.printStackTrace();
                }
                // This Photo constructor takes the requested id i and is not given AppPhotoID or
                // the stored PhotoID, unlike the 18-argument form used by the other photo readers.
                photo = new Photo(i, z2, z3, i2, date, i3, string2, z, i4, string3, string4, string5, string6, string7, i5, i6, i7);
            } while (query.moveToNext());
        }
        query.close();
        releaseConnection();
        return photo;
    }

    /**
     * i is matched against PhotoID and i2 against AppStudentID, and the result is limited to the
     * student's favorite album among visible photos.
     */
    public Photo getPhotoInAlbum(int i, int i2) {
        initDatabase();
        // Precondition: the student needs a favorite album row, for example from
        // ensureFavoriteAlbum; otherwise favoriteAlbum is null and reading its appAlbumId below
        // throws a NullPointerException.
        Album favoriteAlbum = getFavoriteAlbum(i2);
        SimpleDateFormat simpleDateFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
        // The favorite album's local id is appended after the student and photo conditions, ahead
        // of the HideInAlbum = 0 filter, so hidden photos are never returned even when the ids
        // match.
        Cursor query = this.database.query("dc2_photo", null, ViewUtils.appendIntAndString(ToolbarHelper.buildTwoIntClause(i, i2, "PhotoID = ", " AND AppStudentID = ", " AND AppAlbumID = "), favoriteAlbum.appAlbumId, " AND HideInAlbum = 0"), null, null, null, null);
        Photo photo = null;
        if (query.moveToFirst()) {
            do {
                int i3 = query.getInt(query.getColumnIndex("AppPhotoID"));
                int i4 = query.getInt(query.getColumnIndex("PhotoID"));
                boolean z = true;
                boolean z2 = query.getInt(query.getColumnIndex("CanComment")) == 1;
                boolean z3 = query.getInt(query.getColumnIndex("CanFavorite")) == 1;
                int i5 = query.getInt(query.getColumnIndex("CommentTotal"));
                String string = query.getString(query.getColumnIndex("DateInput"));
                int i6 = query.getInt(query.getColumnIndex("FavoriteTotal"));
                String string2 = query.getString(query.getColumnIndex("FilePath"));
                if (query.getInt(query.getColumnIndex("HideInAlbum")) != 1) {
                    z = false;
                }
                int i7 = query.getInt(query.getColumnIndex("OrderIndex"));
                String string3 = query.getString(query.getColumnIndex("OriginalFilePath"));
                String string4 = query.getString(query.getColumnIndex("DownloadLink"));
                String string5 = query.getString(query.getColumnIndex("PhotoDescription"));
                String string6 = query.getString(query.getColumnIndex("Title"));
                String string7 = query.getString(query.getColumnIndex("Type"));
                int i8 = query.getInt(query.getColumnIndex("ViewTotal"));
                int i9 = query.getInt(query.getColumnIndex("AppAlbumID"));
                int i10 = query.getInt(query.getColumnIndex("AppStudentID"));
                Date date = null;
                try {
                    date = simpleDateFormat.parse(string);
                } catch (ParseException e) {
                    e.printStackTrace();
                }
                photo = new Photo(i3, i4, z2, z3, i5, date, i6, string2, z, i7, string3, string4, string5, string6, string7, i8, i9, i10);
            } while (query.moveToNext());
        }
        query.close();
        releaseConnection();
        return photo;
    }

    /**
     * Only photos with HideInAlbum = 0 are listed, in OrderIndex order; an album with no visible
     * photos gives an empty list.
     */
    public ArrayList getPhotosByAlbum(int i) {
        initDatabase();
        ArrayList arrayList = new ArrayList();
        SimpleDateFormat simpleDateFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
        Cursor query = this.database.query("dc2_photo", null, OutlinedHelpers.surrounded(i, "AppAlbumID = ", " AND HideInAlbum = 0"), null, null, null, "OrderIndex ASC");
        if (query.moveToFirst()) {
            do {
                int i2 = query.getInt(query.getColumnIndex("AppPhotoID"));
                int i3 = query.getInt(query.getColumnIndex("PhotoID"));
                boolean z = true;
                boolean z2 = query.getInt(query.getColumnIndex("CanComment")) == 1;
                boolean z3 = query.getInt(query.getColumnIndex("CanFavorite")) == 1;
                int i4 = query.getInt(query.getColumnIndex("CommentTotal"));
                String string = query.getString(query.getColumnIndex("DateInput"));
                int i5 = query.getInt(query.getColumnIndex("FavoriteTotal"));
                String string2 = query.getString(query.getColumnIndex("FilePath"));
                if (query.getInt(query.getColumnIndex("HideInAlbum")) != 1) {
                    z = false;
                }
                int i6 = query.getInt(query.getColumnIndex("OrderIndex"));
                String string3 = query.getString(query.getColumnIndex("OriginalFilePath"));
                String string4 = query.getString(query.getColumnIndex("DownloadLink"));
                String string5 = query.getString(query.getColumnIndex("PhotoDescription"));
                String string6 = query.getString(query.getColumnIndex("Title"));
                String string7 = query.getString(query.getColumnIndex("Type"));
                int i7 = query.getInt(query.getColumnIndex("ViewTotal"));
                int i8 = query.getInt(query.getColumnIndex("AppAlbumID"));
                int i9 = query.getInt(query.getColumnIndex("AppStudentID"));
                Date date = null;
                try {
                    date = simpleDateFormat.parse(string);
                } catch (ParseException e) {
                    e.printStackTrace();
                }
                arrayList.add(new Photo(i2, i3, z2, z3, i4, date, i5, string2, z, i6, string3, string4, string5, string6, string7, i7, i8, i9));
            } while (query.moveToNext());
        }
        query.close();
        releaseConnection();
        return arrayList;
    }

    /**
     * Lists a student's visible photos that sit outside both special albums, so both the favorite
     * and the recommended album rows must exist first, or a NullPointerException is thrown when
     * their ids are read.
     */
    public ArrayList getOtherPhotos(int i) {
        initDatabase();
        Album favoriteAlbum = getFavoriteAlbum(i);
        Album recommendedAlbum = getRecommendedAlbum(i);
        ArrayList arrayList = new ArrayList();
        SimpleDateFormat simpleDateFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
        // Uses bound arguments: for student 7 with favorite album 3 and recommended album 4 the
        // values are "7", "3" and "4", and photos in albums 3 and 4 are excluded.
        Cursor query = this.database.query("dc2_photo", null, "AppStudentID = ? AND AppAlbumID NOT IN (?, ?) AND HideInAlbum = 0", new String[]{String.valueOf(i), String.valueOf(favoriteAlbum.appAlbumId), String.valueOf(recommendedAlbum.appAlbumId)}, null, null, "OrderIndex ASC");
        if (query.moveToFirst()) {
            do {
                int i2 = query.getInt(query.getColumnIndex("AppPhotoID"));
                int i3 = query.getInt(query.getColumnIndex("PhotoID"));
                boolean z = true;
                boolean z2 = query.getInt(query.getColumnIndex("CanComment")) == 1;
                boolean z3 = query.getInt(query.getColumnIndex("CanFavorite")) == 1;
                int i4 = query.getInt(query.getColumnIndex("CommentTotal"));
                String string = query.getString(query.getColumnIndex("DateInput"));
                int i5 = query.getInt(query.getColumnIndex("FavoriteTotal"));
                String string2 = query.getString(query.getColumnIndex("FilePath"));
                if (query.getInt(query.getColumnIndex("HideInAlbum")) != 1) {
                    z = false;
                }
                int i6 = query.getInt(query.getColumnIndex("OrderIndex"));
                String string3 = query.getString(query.getColumnIndex("OriginalFilePath"));
                String string4 = query.getString(query.getColumnIndex("DownloadLink"));
                String string5 = query.getString(query.getColumnIndex("PhotoDescription"));
                String string6 = query.getString(query.getColumnIndex("Title"));
                String string7 = query.getString(query.getColumnIndex("Type"));
                int i7 = query.getInt(query.getColumnIndex("ViewTotal"));
                int i8 = query.getInt(query.getColumnIndex("AppAlbumID"));
                int i9 = query.getInt(query.getColumnIndex("AppStudentID"));
                Date date = null;
                try {
                    date = simpleDateFormat.parse(string);
                } catch (ParseException e) {
                    e.printStackTrace();
                }
                arrayList.add(new Photo(i2, i3, z2, z3, i4, date, i5, string2, z, i6, string3, string4, string5, string6, string7, i7, i8, i9));
            } while (query.moveToNext());
        }
        query.close();
        releaseConnection();
        return arrayList;
    }

    /**
     * Unlike getPhotoInAlbum this applies no album or HideInAlbum filter, so it returns every copy
     * of the photo the student has, hidden ones included, or an empty list.
     */
    public ArrayList findPhotosByPhotoIdAndStudent(int i, int i2) {
        initDatabase();
        ArrayList arrayList = new ArrayList();
        SimpleDateFormat simpleDateFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
        Cursor query = this.database.query("dc2_photo", null, ToolbarHelper.joinIntPair(i, "PhotoID = ", i2, " AND AppStudentID = "), null, null, null, null);
        if (query.moveToFirst()) {
            do {
                int i3 = query.getInt(query.getColumnIndex("AppPhotoID"));
                int i4 = query.getInt(query.getColumnIndex("PhotoID"));
                boolean z = true;
                boolean z2 = query.getInt(query.getColumnIndex("CanComment")) == 1;
                boolean z3 = query.getInt(query.getColumnIndex("CanFavorite")) == 1;
                int i5 = query.getInt(query.getColumnIndex("CommentTotal"));
                String string = query.getString(query.getColumnIndex("DateInput"));
                int i6 = query.getInt(query.getColumnIndex("FavoriteTotal"));
                String string2 = query.getString(query.getColumnIndex("FilePath"));
                if (query.getInt(query.getColumnIndex("HideInAlbum")) != 1) {
                    z = false;
                }
                int i7 = query.getInt(query.getColumnIndex("OrderIndex"));
                String string3 = query.getString(query.getColumnIndex("OriginalFilePath"));
                String string4 = query.getString(query.getColumnIndex("DownloadLink"));
                String string5 = query.getString(query.getColumnIndex("PhotoDescription"));
                String string6 = query.getString(query.getColumnIndex("Title"));
                String string7 = query.getString(query.getColumnIndex("Type"));
                int i8 = query.getInt(query.getColumnIndex("ViewTotal"));
                int i9 = query.getInt(query.getColumnIndex("AppAlbumID"));
                int i10 = query.getInt(query.getColumnIndex("AppStudentID"));
                Date date = null;
                try {
                    date = simpleDateFormat.parse(string);
                } catch (ParseException e) {
                    e.printStackTrace();
                }
                arrayList.add(new Photo(i3, i4, z2, z3, i5, date, i6, string2, z, i7, string3, string4, string5, string6, string7, i8, i9, i10));
            } while (query.moveToNext());
        }
        query.close();
        releaseConnection();
        return arrayList;
    }

    /**
     * Each album goes through insertAlbumRow, which uses insertOrThrow, so the first failing row
     * ends the loop by exception; an empty list commits an empty transaction.
     */
    public void insertAlbums(ArrayList arrayList) {
        initDatabase();
        this.database.beginTransaction();
        try {
            for (int i = 0; i < arrayList.size(); i++) {
                insertAlbumRow((Album) arrayList.get(i));
            }
            this.database.setTransactionSuccessful();
        } finally {
            // If insertAlbumRow throws part way, the transaction ends unmarked, so none of the
            // batch is committed. The exception then propagates and the releaseConnection call
            // below is skipped. Each insertAlbumRow call also opens and closes the database inside
            // this transaction.
            this.database.endTransaction();
        }
        releaseConnection();
    }

    /**
     * photo.dateInput must be non-null, since it is formatted before anything is written;
     * AppPhotoID is not among the values, so this insert never sets it.
     */
    public void insertPhoto(Photo photo) {
        initDatabase();
        String format = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(photo.dateInput);
        ContentValues contentValues = new ContentValues();
        contentValues.put("PhotoID", Integer.valueOf(photo.photoId));
        contentValues.put("CanComment", Integer.valueOf(photo.canComment ? 1 : 0));
        contentValues.put("CanFavorite", Integer.valueOf(photo.canFavorite ? 1 : 0));
        contentValues.put("CommentTotal", Integer.valueOf(photo.commentTotal));
        // The key is spelled dateInput here while the readers use DateInput; SQLite matches column
        // names regardless of case, so the value lands in the column those readers parse.
        contentValues.put("dateInput", format);
        contentValues.put("FavoriteTotal", Integer.valueOf(photo.favoriteTotal));
        contentValues.put("FilePath", photo.filePath);
        contentValues.put("HideInAlbum", Integer.valueOf(photo.hideInAlbum ? 1 : 0));
        contentValues.put("OrderIndex", Integer.valueOf(photo.orderIndex));
        contentValues.put("OriginalFilePath", photo.originalFilePath);
        contentValues.put("DownloadLink", photo.downloadLink);
        contentValues.put("PhotoDescription", photo.photoDescription);
        contentValues.put("Title", photo.title);
        contentValues.put("Type", photo.type);
        contentValues.put("ViewTotal", Integer.valueOf(photo.viewTotal));
        contentValues.put("AppAlbumID", Integer.valueOf(photo.appAlbumId));
        contentValues.put("AppStudentID", Integer.valueOf(photo.appStudentId));
        // Adds a row even when an equal PhotoID already exists; updatePhoto is the path that
        // changes a stored row.
        this.database.insertOrThrow("dc2_photo", null, contentValues);
        releaseConnection();
    }

    /**
     * Batch form of insertPhoto; every Photo in the list needs a non-null dateInput, or formatting
     * throws before that row is written.
     */
    public void insertPhotos(ArrayList arrayList) {
        initDatabase();
        this.database.beginTransaction();
        try {
            for (int i = 0; i < arrayList.size(); i++) {
                insertPhoto((Photo) arrayList.get(i));
            }
            this.database.setTransactionSuccessful();
        } finally {
            // As in insertAlbums, a throw from insertPhoto rolls back the photos inserted so far,
            // then propagates past releaseConnection. insertPhoto's own open/close runs inside the
            // open transaction.
            this.database.endTransaction();
        }
        releaseConnection();
    }

    /**
     * Rewrites every column except AppPhotoID on the row matching photo.appPhotoId; dateInput must
     * be non-null here as well.
     */
    public void updatePhoto(Photo photo) {
        initDatabase();
        String format = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(photo.dateInput);
        ContentValues contentValues = new ContentValues();
        contentValues.put("PhotoID", Integer.valueOf(photo.photoId));
        contentValues.put("CanComment", Integer.valueOf(photo.canComment ? 1 : 0));
        contentValues.put("CanFavorite", Integer.valueOf(photo.canFavorite ? 1 : 0));
        contentValues.put("CommentTotal", Integer.valueOf(photo.commentTotal));
        contentValues.put("dateInput", format);
        contentValues.put("FavoriteTotal", Integer.valueOf(photo.favoriteTotal));
        contentValues.put("FilePath", photo.filePath);
        contentValues.put("HideInAlbum", Integer.valueOf(photo.hideInAlbum ? 1 : 0));
        contentValues.put("OrderIndex", Integer.valueOf(photo.orderIndex));
        contentValues.put("OriginalFilePath", photo.originalFilePath);
        contentValues.put("DownloadLink", photo.downloadLink);
        contentValues.put("PhotoDescription", photo.photoDescription);
        contentValues.put("Title", photo.title);
        contentValues.put("Type", photo.type);
        contentValues.put("ViewTotal", Integer.valueOf(photo.viewTotal));
        contentValues.put("AppAlbumID", Integer.valueOf(photo.appAlbumId));
        contentValues.put("AppStudentID", Integer.valueOf(photo.appStudentId));
        // The update's returned row count is ignored, so an appPhotoId that matches no row changes
        // nothing and reports no error.
        this.database.update("dc2_photo", contentValues, "AppPhotoID = " + photo.appPhotoId, null);
        releaseConnection();
    }

    /**
     * Wraps insertCategory calls in one transaction; an empty list simply commits nothing.
     */
    public void insertCategories(ArrayList arrayList) {
        initDatabase();
        this.database.beginTransaction();
        try {
            for (int i = 0; i < arrayList.size(); i++) {
                insertCategory((AlbumItem) arrayList.get(i));
            }
            this.database.setTransactionSuccessful();
        } finally {
            // A throw from insertCategory rolls back the categories inserted so far, because the
            // success flag is set only once all are in.
            this.database.endTransaction();
        }
        releaseConnection();
    }

    /**
     * Writes every Album field except the local AppAlbumID; album.dateInput must be non-null,
     * since formatting happens before the values are built.
     */
    public void insertAlbumRow(Album album) {
        initDatabase();
        String format = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(album.dateInput);
        ContentValues contentValues = new ContentValues();
        contentValues.put("AlbumID", Integer.valueOf(album.albumId));
        contentValues.put("CoverPhotoPath", album.coverPhotoPath);
        contentValues.put("DateInput", format);
        contentValues.put("IsFavoriteAlbum", Integer.valueOf(album.isFavoriteAlbum ? 1 : 0));
        contentValues.put("IsRecommendedAlbum", Integer.valueOf(album.isRecommendedAlbum ? 1 : 0));
        contentValues.put("IsUserReadable", Integer.valueOf(album.isUserReadable ? 1 : 0));
        contentValues.put("OrderIndex", Integer.valueOf(album.orderIndex));
        contentValues.put("Title", album.title);
        contentValues.put("AppCategoryID", Integer.valueOf(album.appCategoryId));
        contentValues.put("AppStudentID", Integer.valueOf(album.appStudentId));
        // Booleans go in as 1 or 0, matching the readers, which treat only 1 as true.
        this.database.insertOrThrow("dc2_album", null, contentValues);
        releaseConnection();
    }

    /**
     * Categories carry no date, so nothing here can fail on formatting; AppCategoryID is not
     * supplied in the values.
     */
    public void insertCategory(AlbumItem albumItem) {
        initDatabase();
        ContentValues contentValues = new ContentValues();
        contentValues.put("CategoryID", albumItem.categoryId);
        contentValues.put("DescriptionCh", albumItem.descriptionCh);
        contentValues.put("DescriptionEn", albumItem.descriptionEn);
        contentValues.put("IsGeneralCategory", Integer.valueOf(albumItem.isGeneralCategory ? 1 : 0));
        contentValues.put("OrderIndex", Integer.valueOf(albumItem.orderIndex));
        contentValues.put("AppStudentID", Integer.valueOf(albumItem.appStudentId));
        this.database.insertOrThrow("dc2_category", null, contentValues);
        releaseConnection();
    }

    /**
     * Despite the name, its only action is TaskHolder's closeDatabase, the same call
     * closeConnection and releaseConnection make; the homework and class-image methods end with
     * it.
     */
    public static void notifyDataChanged() {
        TaskHolder.getInstance().closeDatabase();
    }

    /**
     * Reads the student's class homework image paths whose date lies between startDate and the end
     * of the homeWorkDate day, newest first, as Notification2 objects holding the student id, path
     * and date string.
     */
    public ArrayList getClassHwImagePaths(int appStudentId, String startDate, String homeWorkDate) {
        initDatabase();
        String sql = "SELECT * FROM class_hw_image_path where AppStudentID=" + appStudentId + " AND ClassHwImageDate <= ? AND ClassHwImageDate >= ? ORDER BY ClassHwImageDate DESC";
        // The first argument fills the upper-bound placeholder and the second the lower one,
        // matching the order of the question marks. Appending 23:59:59 to a yyyy-MM-dd value keeps
        // every image of that day, because the dates compare as text. A null startDate becomes the
        // literal text "null" through String.valueOf.
        String[] selectionArgs = new String[]{homeWorkDate + " 23:59:59", String.valueOf(startDate)};
        ArrayList notificationList = new ArrayList();
        Cursor cursor = this.database.rawQuery(sql, selectionArgs);
        if (cursor.moveToFirst()) {
            do {
                // Notification2 takes the student id, the ClassHwImagePath text and the
                // ClassHwImageDate text, the same three slots replaceClassHwImagePaths reads back
                // as code, title and message.
                notificationList.add(new Notification2(appStudentId, cursor.getString(cursor.getColumnIndex("ClassHwImagePath")), cursor.getString(cursor.getColumnIndex("ClassHwImageDate"))));
            } while (cursor.moveToNext());
        }
        cursor.close();
        notifyDataChanged();
        return notificationList;
    }

    /**
     * Upserts every non-null NoticeEntry into student_homework through one compiled statement
     * inside a single transaction, committed only after all rows have executed.
     */
    public void replaceHomeworks(ArrayList homeworks) {
        NoticeEntry homework;
        initDatabase();
        this.database.beginTransaction();
        // INSERT OR REPLACE deletes any existing row that conflicts on a unique key before
        // inserting, so rerunning with the same entries refreshes them rather than failing.
        SQLiteStatement statement = this.database.compileStatement("INSERT  or replace into student_homework(AppHomeworkID,HomeworkID,Title,FromModule,Description,             HandinStatus,StartDate,DueDate,ViewURL,AppStudentID,isRead,SubjectNameCh,SubjectNameEn,startDateTs, Workload, SubjectSequence) values (?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?)");
        for (int i = 0; i < homeworks.size(); i++) {
            homework = (NoticeEntry) homeworks.get(i);
            // Null list elements are skipped without touching the statement; every other row binds
            // all 16 slots, so no value from the previous row can carry over.
            if (homework != null) {
                int i2 = homework.sequence;
                // AppHomeworkID comes from sequence when it is positive; zero or a negative value
                // binds NULL, so no existing id is supplied for that row.
                if (i2 > 0) {
                    statement.bindLong(1, (long) i2);
                } else {
                    statement.bindNull(1);
                }
                statement.bindLong(2, (long) homework.noticeId);
                statement.bindString(3, AppUtils.safeString(homework.name));
                statement.bindString(4, AppUtils.safeString(homework.titleEn));
                // Newlines are stored as the two characters backslash and n; for example the text
                // line1, newline, line2 is saved as line1\nline2 on a single line, and the readers
                // pass Description through AppUtils.unescapeNewlines.
                statement.bindString(5, AppUtils.safeString(homework.noticeNumber).replace("\n", "\\n"));
                statement.bindString(6, AppUtils.safeString(homework.module));
                // Unlike the neighbouring columns, signUrl and targetType are bound without
                // AppUtils.safeString wrapping them.
                statement.bindString(7, homework.signUrl);
                statement.bindString(8, homework.targetType);
                statement.bindString(9, AppUtils.safeString(homework.title));
                statement.bindLong(10, (long) homework.starred);
                statement.bindLong(11, (long) homework.count);
                statement.bindString(12, AppUtils.safeString(homework.dateStartText));
                statement.bindString(13, AppUtils.safeString(homework.dateEndText));
                // timestamp must be non-null; its toString text is what getHomeworks and
                // getHomeworksByStartDate later hand to Timestamp.valueOf, so the two sides stay
                // in the same format.
                statement.bindString(14, homework.timestamp.toString());
                statement.bindDouble(15, homework.progress);
                statement.bindLong(16, (long) homework.count2);
                statement.execute();
            }
        }
        statement.close();
        // The transaction is marked successful only after the loop and the statement close, so
        // every entry before that point is committed together.
        this.database.setTransactionSuccessful();
        this.database.endTransaction();
        notifyDataChanged();
    }

    /**
     * Replaces a student's class homework image paths: all rows for AppStudentID i are deleted,
     * then the list is written as one multi-row INSERT. An empty list leaves the student with no
     * rows.
     */
    public void replaceClassHwImagePaths(ArrayList classHwImagePaths, int i) {
        initDatabase();
        // The delete uses the argument i, while each inserted row takes its AppStudentID from that
        // item's code field, so the two are only the same student when code equals i.
        String sql = "DELETE FROM class_hw_image_path where AppStudentID=" + i;
        this.database.execSQL(sql);
        Iterator it = classHwImagePaths.iterator();
        // size drives the comma logic: with three items, i2 is 1, 2 and 3, so a comma follows the
        // first two value groups and none follows the last.
        long size = (long) classHwImagePaths.size();
        String sql2 = "INSERT into class_hw_image_path(AppStudentID,ClassHwImagePath,ClassHwImageDate) values";
        int i2 = 0;
        while (it.hasNext()) {
            Notification2 notification22 = (Notification2) it.next();
            i2++;
            StringBuilder builder = TextBuilder.startBuilder(sql2, "(");
            // code is written without quotes, as a number, while title (the path) and message (the
            // date) go inside single quotes after escapeSql has doubled any quotes in them.
            builder.append(notification22.code);
            builder.append(",'");
            ToolbarHelper.appendPair(builder, escapeSql(notification22.title), "','");
            sql2 = ViewUtils.join(builder, escapeSql(notification22.message), "')");
            if (((long) i2) < size) {
                sql2 = StringUtils.concat(sql2, ",");
            }
        }
        // With no items the statement still ends in "values" with no value group after it, so it
        // is only run when at least one item was appended.
        if (size > 0) {
            this.database.execSQL(sql2);
        }
        notifyDataChanged();
    }

    /**
     * Adds or replaces outstanding_payment rows from Notice objects in one multi-row INSERT OR
     * REPLACE; existing rows for the student that are absent from the list stay unless
     * deletePayments runs first.
     */
    public void replacePayments(ArrayList payments) {
        System.currentTimeMillis();
        Notice notice;
        initDatabase();
        // The Notice fields map to the columns in this order: count to AppStudentID, url to
        // PaymentID, subtitle to Amount, time to PaymentDeadline, title to ItemName and remark to
        // PaymentGateways.
        String sql = "Insert  or replace into outstanding_payment (AppStudentID,PaymentID,Amount,PaymentDeadline,ItemName,PaymentGateways) values";
        Iterator it = payments.iterator();
        int i = 0;
        long size = (long) payments.size();
        while (it.hasNext()) {
            notice = (Notice) it.next();
            i++;
            StringBuilder builder = TextBuilder.startBuilder(sql, "(");
            // count is written unquoted; every other value is quoted, and time is written with its
            // own string form, which getOutstandingPayments later parses with Timestamp.valueOf.
            builder.append(notice.count);
            builder.append(",'");
            builder.append(escapeSql(notice.url));
            builder.append("','");
            ToolbarHelper.appendPair(builder, escapeSql(notice.subtitle), "','");
            builder.append(notice.time);
            builder.append("','");
            ToolbarHelper.appendPair(builder, escapeSql(notice.title), "','");
            // remark passes through AppUtils.safeString before escaping, and the text built so far
            // becomes the base for the next item, so the statement grows one value group per
            // Notice.
            sql = builder.append(escapeSql(AppUtils.safeString(notice.remark))).append("')").toString();
            // Same comma rule as replaceClassHwImagePaths: a comma goes after every group except
            // the last.
            if (((long) i) < size) {
                sql = StringUtils.concat(sql, ",");
            }
        }
        // An empty list would leave a statement with no values, so nothing runs and the method
        // only closes.
        if (size > 0) {
            this.database.execSQL(sql);
        }
        System.currentTimeMillis();
        closeConnection();
    }

    /**
     * Adds or replaces transaction_record rows from AttachmentInfo objects in one multi-row INSERT
     * OR REPLACE, keeping rows already stored for the student.
     */
    public void replaceTransactions(ArrayList transactions) {
        initDatabase();
        System.currentTimeMillis();
        // Field to column mapping: id to AppStudentID, name to LogID, type to Amount, amount to
        // Fee, createdAt to Time, status to Type, path to Balance, url to ItemName, thumbnail to
        // ServiceProvider and caption to Remark.
        String sql = "Insert  or replace into transaction_record (AppStudentID,LogID,Amount,Fee,Time,Type,Balance,ItemName,ServiceProvider,Remark) values";
        Iterator it = transactions.iterator();
        int i = 0;
        long size = (long) transactions.size();
        while (it.hasNext()) {
            AttachmentInfo transaction = (AttachmentInfo) it.next();
            i++;
            StringBuilder builder = TextBuilder.startBuilder(sql, "(");
            builder.append(transaction.id);
            builder.append(",'");
            builder.append(escapeSql(transaction.name));
            builder.append("','");
            ToolbarHelper.appendPair(builder, escapeSql(transaction.type), "',");
            // amount and status go in unquoted as numbers, and createdAt is quoted through its
            // string form; the remaining text fields are escaped and quoted.
            builder.append(transaction.amount);
            builder.append(",'");
            builder.append(transaction.createdAt);
            builder.append("',");
            builder.append(transaction.status);
            builder.append(",'");
            ToolbarHelper.appendPair(builder, escapeSql(transaction.path), "','");
            ToolbarHelper.appendPair(builder, escapeSql(transaction.url), "','");
            ToolbarHelper.appendPair(builder, escapeSql(transaction.thumbnail), "','");
            // caption is passed through AppUtils.safeString before escaping, so it goes through
            // the same handling as remark in replacePayments.
            sql = builder.append(escapeSql(AppUtils.safeString(transaction.caption))).append("')").toString();
            if (((long) i) < size) {
                sql = StringUtils.concat(sql, ",");
            }
        }
        // Runs only when at least one value group was appended; an empty list just closes the
        // connection.
        if (size > 0) {
            this.database.execSQL(sql);
        }
        closeConnection();
    }

    /**
     * Removes every outstanding_payment row of the student, which lets the next replacePayments
     * call rebuild the set from scratch.
     */
    public void deletePayments(int appStudentId) {
        initDatabase();
        this.database.execSQL("DELETE FROM outstanding_payment WHERE AppStudentID =" + appStudentId);
        closeConnection();
    }

    /**
     * Removes every transaction_record row of the student, the counterpart of deletePayments for
     * replaceTransactions.
     */
    public void deleteTransactions(int appStudentId) {
        initDatabase();
        this.database.execSQL("DELETE FROM transaction_record WHERE AppStudentID =" + appStudentId);
        closeConnection();
    }

    /**
     * Returns the student's current homework, newest StartDate first. monthFilter, when not null,
     * is a yyyy-MM-dd prefix that gets 00:00:00 appended and becomes the one bound argument.
     */
    public ArrayList getHomeworksByStartDate(int appStudentId, String monthFilter) {
        initDatabase();
        ArrayList notices = new ArrayList();
        // The subject-name sort column follows the app language: "zh" sorts by SubjectNameCh, any
        // other value by SubjectNameEn. Both name columns are still read into each entry.
        String nameColumn = AppUtils.getAppLanguage().equals("zh") ? "SubjectNameCh" : "SubjectNameEn";
        // The month condition sits inside the inner group, so it limits only the homework whose
        // DueDate is the all-zero placeholder; homework with a real DueDate is kept whatever its
        // StartDate.
        String monthCondition = monthFilter != null ? " AND StartDate >= ? " : "";
        String[] selectionArgs = monthFilter != null ? new String[]{monthFilter + " 00:00:00"} : null;
        // date('now') yields the current UTC day as yyyy-MM-dd text, and a DueDate on that day
        // compares greater because it shares the prefix and is longer, so homework due today stays
        // listed. The order is StartDate DESC, SubjectSequence, subject name, then Title.
        String sql = ViewUtils.join(new StringBuilder("select * from student_homework WHERE AppStudentID=").append(appStudentId).append(" AND (DueDate>= date('now') OR (DueDate =='0000-00-00 00:00:00' AND StartDate <= date('now')").append(monthCondition).append(")) ORDER BY StartDate DESC, SubjectSequence ASC, "), nameColumn, " ASC, Title ASC");
        Cursor cursor = this.database.rawQuery(sql, selectionArgs);
        if (cursor.moveToFirst()) {
            do {
                // Description and Title are passed through AppUtils.unescapeNewlines as they are
                // read. startDateTs must hold text in Timestamp format, or Timestamp.valueOf
                // throws IllegalArgumentException and the method stops part way.
                notices.add(new NoticeEntry(cursor.getInt(cursor.getColumnIndex("AppHomeworkID")),
                        cursor.getString(cursor.getColumnIndex("HandinStatus")),
                        AppUtils.unescapeNewlines(cursor.getString(cursor.getColumnIndex("Description"))),
                        cursor.getString(cursor.getColumnIndex("StartDate")),
                        cursor.getString(cursor.getColumnIndex("DueDate")),
                        cursor.getString(cursor.getColumnIndex("ViewURL")),
                        cursor.getInt(cursor.getColumnIndex("HomeworkID")),
                        AppUtils.unescapeNewlines(cursor.getString(cursor.getColumnIndex("Title"))),
                        cursor.getString(cursor.getColumnIndex("FromModule")),
                        appStudentId,
                        cursor.getInt(cursor.getColumnIndex("isRead")),
                        Timestamp.valueOf(cursor.getString(cursor.getColumnIndex("startDateTs"))),
                        cursor.getString(cursor.getColumnIndex("SubjectNameCh")),
                        cursor.getString(cursor.getColumnIndex("SubjectNameEn")),
                        cursor.getFloat(cursor.getColumnIndex("Workload")),
                        cursor.getInt(cursor.getColumnIndex("SubjectSequence"))));
            } while (cursor.moveToNext());
        }
        notices.size();
        cursor.close();
        notifyDataChanged();
        return notices;
    }

    /**
     * Same filter as getHomeworksByStartDate, with str as the optional yyyy-MM-dd lower bound on
     * StartDate for no-due-date homework; z chooses between two sort orders.
     */
    public ArrayList getHomeworks(String str, int appStudentId, boolean z) {
        initDatabase();
        ArrayList notices = new ArrayList();
        String str2 = "SubjectNameCh";
        if (!AppUtils.getAppLanguage().equals("zh")) {
            str2 = "SubjectNameEn";
        }
        String str3 = "";
        String[] selectionArgs = null;
        if (str != null) {
            str3 = " AND StartDate >= ? ";
            selectionArgs = new String[]{str + " 00:00:00"};
        }
        StringBuilder sb;
        String orderSuffix;
        // With z true the order is SubjectSequence, subject name, StartDate DESC, Title; with z
        // false it is DueDate ASC, SubjectSequence, subject name, Title, so the nearest due dates
        // come first.
        if (z) {
            sb = new StringBuilder("select * from student_homework WHERE AppStudentID=");
            sb.append(appStudentId);
            sb.append(" AND (DueDate>= date('now') OR (DueDate =='0000-00-00 00:00:00' AND StartDate <= date('now')");
            sb.append(str3);
            sb.append(")) ORDER BY SubjectSequence ASC, ");
            orderSuffix = " ASC, StartDate DESC, Title ASC";
        } else {
            sb = new StringBuilder("select * from student_homework WHERE AppStudentID=");
            sb.append(appStudentId);
            sb.append(" AND (DueDate>= date('now') OR (DueDate =='0000-00-00 00:00:00' AND StartDate <= date('now')");
            sb.append(str3);
            sb.append(")) ORDER BY DueDate ASC, SubjectSequence ASC, ");
            orderSuffix = " ASC, Title ASC";
        }
        // The language-chosen name column is placed between the fixed ORDER BY prefix and
        // orderSuffix, giving for example SubjectSequence ASC, SubjectNameEn ASC, StartDate DESC,
        // Title ASC.
        String sql = ViewUtils.join(sb, str2, orderSuffix);
        Cursor cursor = this.database.rawQuery(sql, selectionArgs);
        if (cursor.moveToFirst()) {
            do {
                notices.add(new NoticeEntry(cursor.getInt(cursor.getColumnIndex("AppHomeworkID")),
                        cursor.getString(cursor.getColumnIndex("HandinStatus")),
                        AppUtils.unescapeNewlines(cursor.getString(cursor.getColumnIndex("Description"))),
                        cursor.getString(cursor.getColumnIndex("StartDate")),
                        cursor.getString(cursor.getColumnIndex("DueDate")),
                        cursor.getString(cursor.getColumnIndex("ViewURL")),
                        cursor.getInt(cursor.getColumnIndex("HomeworkID")),
                        AppUtils.unescapeNewlines(cursor.getString(cursor.getColumnIndex("Title"))),
                        cursor.getString(cursor.getColumnIndex("FromModule")),
                        appStudentId,
                        cursor.getInt(cursor.getColumnIndex("isRead")),
                        Timestamp.valueOf(cursor.getString(cursor.getColumnIndex("startDateTs"))),
                        cursor.getString(cursor.getColumnIndex("SubjectNameCh")),
                        cursor.getString(cursor.getColumnIndex("SubjectNameEn")),
                        cursor.getFloat(cursor.getColumnIndex("Workload")),
                        cursor.getInt(cursor.getColumnIndex("SubjectSequence"))));
            } while (cursor.moveToNext());
        }
        notices.size();
        cursor.close();
        notifyDataChanged();
        return notices;
    }

    /**
     * Reads a student's outstanding payments back into Notice objects, latest PaymentDeadline
     * first and, within the same deadline, higher PaymentID first.
     */
    public ArrayList getOutstandingPayments(int appStudentId) {
        initDatabase();
        ArrayList notices = new ArrayList();
        // The student id goes into the SQL text between the two fragments, so rawQuery gets no
        // bound arguments.
        String sql = OutlinedHelpers.surrounded(appStudentId, "select * from outstanding_payment WHERE AppStudentID =", " ORDER BY PaymentDeadline DESC, PaymentID DESC");
        Cursor cursor = this.database.rawQuery(sql, null);
        if (cursor.moveToFirst()) {
            do {
                cursor.getInt(cursor.getColumnIndex("AppOutstandingPaymentID"));
                // PaymentID passes through AppUtils.cleanValue; Amount, PaymentDeadline and
                // ItemName are read through ToolbarHelper.readString.
                String paymentId = AppUtils.cleanValue(cursor.getString(cursor.getColumnIndex("PaymentID")));
                String amount = ToolbarHelper.readString(cursor, "Amount");
                String paymentDeadline = ToolbarHelper.readString(cursor, "PaymentDeadline");
                String itemName = ToolbarHelper.readString(cursor, "ItemName");
                String gateways = "";
                // Any failure while reading PaymentGateways is caught and printed, and gateways
                // keeps the empty string, so a missing value does not stop the read.
                try {
                    gateways = AppUtils.cleanValue(cursor.getString(cursor.getColumnIndex("PaymentGateways")));
                } catch (Exception e) {
                    e.printStackTrace();
                }
                // As with transactions, a PaymentDeadline that Timestamp.valueOf cannot parse
                // throws and ends the read. The same Timestamp object is stored as both timestamp and
                // paymentDeadline.
                Timestamp ts = Timestamp.valueOf(paymentDeadline);
                Notice notice = new Notice(4);
                notice.timestamp = ts;
                notice.title = itemName;
                notice.url = paymentId;
                notice.subtitle = amount;
                // The gateways that may pay the item: the method picker of "multiple" offers them.
                notice.content = gateways;
                notice.time = ts;
                notice.name = itemName;
                notice.remark = gateways;
                notices.add(notice);
            } while (cursor.moveToNext());
        }
        cursor.close();
        closeConnection();
        System.currentTimeMillis();
        notices.size();
        return notices;
    }

    /**
     * Rebuilds AttachmentInfo objects from transaction_record, latest Time first and then higher
     * LogID; the column-to-field mapping is the reverse of replaceTransactions.
     */
    public ArrayList getTransactionRecords(int appStudentId) {
        initDatabase();
        ArrayList transactions = new ArrayList();
        String sql = OutlinedHelpers.surrounded(appStudentId, "select * from transaction_record WHERE AppStudentID =", " ORDER BY Time DESC, LogID DESC");
        Cursor cursor = this.database.rawQuery(sql, null);
        if (cursor.moveToFirst()) {
            do {
                // id is read from AppTransactionID here, while replaceTransactions writes id into
                // AppStudentID, so an object read back does not carry the id it was written with.
                int id = cursor.getInt(cursor.getColumnIndex("AppTransactionID"));
                String name = ToolbarHelper.readString(cursor, "LogID");
                String type = ToolbarHelper.readString(cursor, "Amount");
                // Fee is read as a float into amount, the field replaceTransactions writes
                // unquoted into Fee.
                float amount = cursor.getFloat(cursor.getColumnIndex("Fee"));
                String timeStr = ToolbarHelper.readString(cursor, "Time");
                int status = cursor.getInt(cursor.getColumnIndex("Type"));
                String path = ToolbarHelper.readString(cursor, "Balance");
                // Time must be in Timestamp text format; anything else makes Timestamp.valueOf
                // throw IllegalArgumentException, which ends the read without closing the cursor
                // or the connection.
                Timestamp ts = Timestamp.valueOf(timeStr);
                String url = ToolbarHelper.readString(cursor, "ItemName");
                String thumbnail = ToolbarHelper.readString(cursor, "ServiceProvider");
                String caption = ToolbarHelper.readString(cursor, "Remark");
                AttachmentInfo info = new AttachmentInfo();
                info.id = id;
                info.name = name;
                info.type = type;
                info.amount = amount;
                info.createdAt = ts;
                info.status = status;
                info.path = path;
                info.url = url;
                info.thumbnail = thumbnail;
                info.caption = caption;
                ts.toString();
                transactions.add(info);
            } while (cursor.moveToNext());
        }
        cursor.close();
        closeConnection();
        return transactions;
    }
}
