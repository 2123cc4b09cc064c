/*
 * Keeps one DatabaseHelper for the whole process in a static field. getHelper returns null before
 * setHelper runs and after releaseHelper.
 */
package com.draletor.sql;

import android.content.Context;

/**
 * Holds the application's one DatabaseHelper, opened by MyApp.onCreate and closed by onTerminate.
 */
public class HelperFactory {
    private static DatabaseHelper databaseHelper;

    public static DatabaseHelper getHelper() {
        return databaseHelper;
    }

    public static void setHelper(Context context) {
        databaseHelper = new DatabaseHelper(context);
    }

    public static void releaseHelper() {
        if (databaseHelper != null) {
            databaseHelper.close();
            // Cleared so that getHelper reports no helper instead of handing out a closed one.
            databaseHelper = null;
        }
    }
}
