package com.velnenor.xperiaweather.provider.database;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;

/**
 * Hands out the weather database. All callers share one DatabaseHelper per application, so they
 * share its open connection.
 */
public final class DatabaseFactory {

    private static Context sApplicationContext;
    private static DatabaseHelper sHelper;

    private DatabaseFactory() {
    }

    private static synchronized DatabaseHelper getHelper(Context context) {
        Context applicationContext = context.getApplicationContext();
        // A new application (as in a new process) gets a helper over its own database.
        if (sHelper == null || sApplicationContext != applicationContext) {
            sApplicationContext = applicationContext;
            sHelper = new DatabaseHelper(applicationContext);
        }
        return sHelper;
    }

    public static SQLiteDatabase getReadableDatabase(Context context) {
        return getHelper(context).getReadableDatabase();
    }

    public static SQLiteDatabase getWritableDatabase(Context context) {
        return getHelper(context).getWritableDatabase();
    }
}
