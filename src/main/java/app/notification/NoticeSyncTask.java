/*
 * Runs two unrelated jobs in one AsyncTask class, picked by which constructor is used, and stores
 * every argument in shared Object fields whose meaning depends on mode. Mode 0 applies a server
 * sync to the fragment's message store in a fixed order: it replaces categories, marks deleted
 * messages, records responses, updates starred and updates pinned. It then reloads the fragment on
 * the main thread. Mode 1 copies an image stream into a temporary JPEG, decodes and Base64-encodes
 * it, and hands the bitmap, path and text to a BitmapCallback.
 */
package app.notification;

import app.model.BitmapCallback;
import app.model.ImageResult;
import app.dispatch4.ImageHelper;
import app.dispatch4.JsonModelParser;
import app.core.PushMessageDb;
import com.google.common.io.ByteStreams;

import android.content.Context;
import android.graphics.Bitmap;
import android.os.AsyncTask;
import android.os.ParcelFileDescriptor;


import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.ArrayList;

import net.zetetic.database.sqlcipher.SQLiteDatabase;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public final class NoticeSyncTask extends AsyncTask {
    /**
     * Holds the PushMessageFragment in mode 0 and the BitmapCallback in mode 1; the other five
     * fields likewise hold the arrays in mode 0 and the context, prefix, stream, helper and
     * descriptor in mode 1.
     */
    public final Object target;
    public final Object contextOrArray;
    public final Object nameOrArray;
    public final Object streamOrArray;
    public final Object lookupOrArray;
    public final Object descriptorOrArray;
    public final int mode;

    /**
     * Any of the five arrays may be null, and that step of the sync is then skipped.
     */
    public NoticeSyncTask(PushMessageFragment fragment, JSONArray categories,
                          JSONArray deletedIds, JSONArray responseIds,
                          JSONArray starredIds, JSONArray pinnedIds) {
        this.mode = 0;
        this.target = fragment;
        this.contextOrArray = categories;
        this.nameOrArray = deletedIds;
        this.streamOrArray = responseIds;
        this.lookupOrArray = starredIds;
        this.descriptorOrArray = pinnedIds;
    }

    /**
     * Takes ownership of imageStream and descriptor: doInBackground closes both whether or not the
     * copy succeeds.
     */
    public NoticeSyncTask(Context context,
                          String prefix,
                          FileInputStream imageStream,
                          ImageHelper lookupHelper,
                          ParcelFileDescriptor descriptor,
                          BitmapCallback callback) {
        this.mode = 1;
        this.contextOrArray = context;
        this.nameOrArray = prefix;
        this.streamOrArray = imageStream;
        this.lookupOrArray = lookupHelper;
        this.descriptorOrArray = descriptor;
        this.target = callback;
    }

    @Override
    public Object doInBackground(Object[] params) {
        Object lookup = lookupOrArray;
        Object context = contextOrArray;
        Object names = nameOrArray;
        Object descriptor = descriptorOrArray;
        Object streams = streamOrArray;
        try {
            switch (mode) {
                case 0:
                    JSONArray categoryArray = (JSONArray) context;
                    PushMessageFragment fragment = (PushMessageFragment) target;
                    if (categoryArray != null) {
                        // Replace the stored categories of this student
                        PushMessageDb messageStore = fragment.messageStore;
                        String[] whereArgs = new String[1];
                        int studentId = fragment.studentId;
                        // The database field is read only after openDatabase, and every row for
                        // this AppStudentID is deleted before insertCategories runs, so old
                        // categories are not kept beside the new ones.
                        messageStore.openDatabase();
                        SQLiteDatabase database = messageStore.database;
                        whereArgs[0] = String.valueOf(studentId);
                        database.delete("push_message_category", "AppStudentID = ?", whereArgs);
                        PushMessageDb.releaseAfterDelete();
                        fragment.messageStore.insertCategories(fragment.studentId, categoryArray);
                    }
                    // The local context variable is reused to hold each array in turn, in step
                    // order.
                    context = names;

                    if (context != null) {
                        JsonModelParser sessionHelper = fragment.sessionHelper;
                        int deletedCount = ((JSONArray) context).length();
                        sessionHelper.getClass();
                        ArrayList deletedIds = JsonModelParser.parseIntegerList(deletedCount, (JSONArray) context);
                        fragment.messageStore.markDeleted(deletedIds, fragment.studentId);
                    }
                    context = streams;

                    // Responses are applied only to messages already stored for this student, and
                    // unknown referenceIds are passed over. An entry missing referenceId or
                    // responseNotedTime throws, which skips the remaining entries and the starred
                    // and pinned updates.
                    if (context != null) {
                        int i = 0;
                        PushMessageDb db = fragment.messageStore;
                        int studentId = fragment.studentId;
                        db.getClass();

                        while (true) {
                            JSONArray arr = (JSONArray) context;
                            if (i >= arr.length()) {
                                break;
                            }
                            
                            JSONObject obj = arr.getJSONObject(i);
                            int notifyMsgId = obj.getInt("referenceId");
                            String responseNoted = obj.getString("responseNotedTime");
                            
                            if (db.countByReference(notifyMsgId, studentId) != 0L) {
                                db.markResponded(notifyMsgId, studentId, responseNoted);
                            }
                            i++;
                        }
                    }
                    context = lookup;

                    if (context != null) {
                        fragment.messageStore.updateStarred(fragment.studentId, (JSONArray) context);
                    }
                    context = descriptor;

                    if (context != null) {
                        PushMessageDb db2 = fragment.messageStore;
                        db2.updatePinned(fragment.studentId, (JSONArray) context);
                    }
                    break;
                default:
                    ParcelFileDescriptor fd = (ParcelFileDescriptor) descriptor;
                    ImageHelper helper = (ImageHelper) lookup;
                    FileInputStream imageStream = (FileInputStream) streams;
                    
                    ImageResult result;
                    try {
                        Context ctx = (Context) context;
                        File cacheDir = ctx.getCacheDir();
                        if (cacheDir == null) {
                            cacheDir = ctx.getFilesDir();
                        }
                        
                        // createTempFile needs a prefix of at least three characters, or it throws
                        // IllegalArgumentException, which is not caught here.
                        File tempFile = File.createTempFile((String) names, ".jpg", cacheDir);
                        FileOutputStream fos = new FileOutputStream(tempFile);
                        String path = tempFile.getAbsolutePath();
                        
                        // fos is closed in finally so the file handle is released even if the copy
                        // fails part way.
                        try {
                            ByteStreams.copy(imageStream, fos);
                        } finally {
                            fos.close();
                        }
                        
                        helper.getClass();
                        Bitmap bitmap = ImageHelper.decodeSampledBitmap(path);
                        String base64 = "";

                        // When decoding fails, the temp file is deleted but its path is still put
                        // in the result, with an empty Base64 string and a null bitmap.
                        if (bitmap != null) {
                            base64 = ImageHelper.encodeBitmapBase64(bitmap);
                        } else {
                            ImageHelper.deleteFile(path);
                        }
                        
                        result = new ImageResult(bitmap, base64, path);
                    } catch (IOException e) {
                        e.getMessage();
                        e.printStackTrace();
                        
                        result = new ImageResult(null, "", "");
                    } finally {
                        // Input stream and descriptor are closed here on every path; a failure
                        // closing the first skips closing the second.
                        try {
                            imageStream.close();
                            fd.close();
                        } catch (IOException finalErr) {
                            finalErr.printStackTrace();
                        }
                    }
                    return result;
            }
        } catch (JSONException jsonErr) {
            // Only mode 0 can reach this catch; mode 0 returns null either way, and onPostExecute
            // does not use its value.
            jsonErr.printStackTrace();
        }
        
        return null;
    }

    @Override
    public void onPostExecute(Object result) {
        switch (mode) {
            case 0:
                // Mode 0 reloads the fragment whether the sync finished or stopped on a JSON
                // error.
                super.onPostExecute((Void) result);
                ((PushMessageFragment) target).reload();
                return;
            default:
                ImageResult imageResult = (ImageResult) result;
                super.onPostExecute(imageResult);
                String title = imageResult.title;
                // The callback's third argument is therefore never null.
                if (title == null) {
                    title = "";
                }
                ((BitmapCallback) target).onBitmapReady(imageResult.bitmap, imageResult.path, title);
                return;
        }
    }
}
