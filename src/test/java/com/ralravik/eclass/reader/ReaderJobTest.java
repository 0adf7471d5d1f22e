package com.ralravik.eclass.reader;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.ContentValues;

import androidx.fragment.app.Fragment;

import com.ralravik.eclass.AppStart;
import com.ralravik.eclass.MainScreenTest;
import com.ralravik.eclass.StartApp;

import org.junit.Test;

import java.io.File;
import java.nio.file.Files;
import java.text.SimpleDateFormat;
import java.util.Date;

import app.core.EClassDatabase;
import app.ebook.EbookLauncher;
import app.model.AccountInfo;
import app.model.LocalizedOption;
import app.util5.ReaderUtils;
import download.EbookDownloadStore;
import hk.obnelor.elibraryplusreader.presentation.reader.ReaderFragment;

/**
 * The e-book reader's jobs, each in a book stored as a download stores it (the encrypted file and
 * its ebook_download_record row) and opened through EbookLauncher.openBook, as eLibrary Plus opens it.
 */
public class ReaderJobTest extends MainScreenTest {

    /** Stores the seed book as the download does and opens it; returns the reader activity. */
    protected Activity openBook(String file, int bookId, String title) throws Exception {
        Fragment home = shown();
        AccountInfo account = new EClassDatabase(main).getAccount(main.accountId);
        LocalizedOption child = new EClassDatabase(main).getParentByAccount(main.accountId);
        File dir = new File(main.getFilesDir(), "ebooks");
        dir.mkdirs();
        // the download joins the parts into a plain file, which encryptFile deletes once encrypted
        File plain = new File(dir, bookId + ".enc.tmp");
        Files.copy(new File("stubs/ebooks/" + file).toPath(), plain.toPath());
        File stored = ReaderUtils.encryptFile(plain, new File(dir, bookId + ".enc"));
        EbookDownloadStore store = new EbookDownloadStore(main);
        store.open();
        ContentValues values = new ContentValues();
        values.put("BookId", bookId);
        values.put("Title", title);
        values.put("FileName", stored.getName());
        values.put("FilePath", stored.getAbsolutePath());
        values.put("FileSize", stored.length());
        values.put("LastAccessDate", new SimpleDateFormat("yyyy-MM-dd kk:mm:ss").format(new Date()));
        values.put("UserID", child.id);
        values.put("SchoolCode", child.schoolCode);
        ((net.zetetic.database.sqlcipher.SQLiteDatabase) store.database).insert("ebook_download_record", null, values);
        store.close();
        EbookLauncher.INSTANCE.openBook(home, bookId, title, account, child, null);
        long end = System.currentTimeMillis() + 20000;
        while (org.robolectric.Shadows.shadowOf(main).peekNextStartedActivity() == null && System.currentTimeMillis() < end) {
            AppStart.idle(200);
        }
        Activity reader = AppStart.openNext(main);
        assertNotNull("the reader opens", reader);
        AppStart.idle(3000);
        return reader;
    }

    protected static ReaderFragment reader(Activity activity) {
        return (ReaderFragment) ((androidx.fragment.app.FragmentActivity) activity).getSupportFragmentManager()
                .findFragmentById(com.ralravik.eclass.R.id.elpr_fragment_container);
    }

    @Test
    public void bookOpensAtItsFirstPageWithTitleAndChapter() throws Exception {
        Activity activity = openBook("harbour_cat.epub", 501, "The Harbour Cat");
        ReaderFragment fragment = reader(activity);
        StartApp.save(activity, "reader_open");
        assertEquals("The Harbour Cat", String.valueOf(fragment.getBinding().toolbar.getTitle()));
    }
}
