package com.ralravik.eclass.includes.database;

import net.sqlcipher.database.SQLiteDatabase;

import java.util.concurrent.atomic.AtomicInteger;

/**
 * Shares one open database among the SQLite handlers. Opens are counted: the first open gets the
 * writable database from the helper, and only the close that brings the count back to 0 closes it.
 * Every openDatabase must be matched by exactly one closeDatabase.
 */
public class DatabaseManager {
    private static DatabaseManager instance;
    private static SQLCipherOpenHelper mDatabaseHelper;
    private final AtomicInteger mOpenCounter = new AtomicInteger();
    private SQLiteDatabase mDatabase;

    /**
     * Only the first call takes effect; a helper passed later is ignored.
     */
    public static synchronized void initializeInstance(SQLCipherOpenHelper helper) {
        if (instance == null) {
            instance = new DatabaseManager();
            mDatabaseHelper = helper;
        }
    }

    public static synchronized DatabaseManager getInstance() {
        if (instance == null) {
            throw new IllegalStateException(DatabaseManager.class.getSimpleName()
                    + " is not initialized, call initializeInstance(..) method first.");
        }
        return instance;
    }

    public synchronized SQLiteDatabase openDatabase(String key) {
        if (mOpenCounter.incrementAndGet() == 1) {
            mDatabase = mDatabaseHelper.getWritableDatabase(key);
        }
        return mDatabase;
    }

    public synchronized void closeDatabase() {
        if (mOpenCounter.decrementAndGet() == 0) {
            mDatabase.close();
        }
    }
}
