/*
 * Owns the app's single SQLite database, twpublishing.db, shared with PublicationHelper through
 * database(). The database is opened lazily and reopened when a different application context
 * arrives. storeContentPackage upserts packages by id. The queries map at most one row to a
 * ContentPackage and close their cursor. Dates are stored as epoch milliseconds, so sorting by
 * publication_date sorts by time.
 */
package com.ixtazo.twpublishing.helper;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import com.ixtazo.twpublishing.dao.ContentPackage;

import java.text.DateFormat;
import java.util.Date;

/**
 * Stores the content packages in the app's database, which also holds PublicationHelper's table.
 */
public class ContentPackageHelper {

    /**
     * The application context the open database belongs to; compared by identity to detect a new
     * application.
     */
    private static Context sDatabaseContext;
    private static SQLiteDatabase sDatabase;

    /**
     * Package-private so PublicationHelper works on the same connection. synchronized so two
     * threads cannot open the database twice or close it under each other.
     */
    static synchronized SQLiteDatabase database(Context context) {
        // One database per application: a new application (a new process, or a new test) opens its own.
        if (sDatabaseContext != context.getApplicationContext()) {
            if (sDatabase != null) {
                // The previous application's connection is closed before the new one replaces it.
                sDatabase.close();
            }
            sDatabaseContext = context.getApplicationContext();
            // Version 1 with an empty onUpgrade: a schema change needs a higher version and
            // migration code there, otherwise existing installs keep the old tables.
            sDatabase = new SQLiteOpenHelper(sDatabaseContext, "twpublishing.db", null, 1) {
                @Override
                public void onCreate(SQLiteDatabase db) {
                    db.execSQL("CREATE TABLE content_package (id INTEGER PRIMARY KEY, name TEXT, publication_date INTEGER, format TEXT)");
                    // downloaded and read default to 0, so a newly stored publication starts not
                    // downloaded and unread.
                    db.execSQL("CREATE TABLE publication (id INTEGER PRIMARY KEY, content_package_id INTEGER, type TEXT,"
                            + " downloaded INTEGER NOT NULL DEFAULT 0, read INTEGER NOT NULL DEFAULT 0)");
                }

                @Override
                public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
                }
            }.getWritableDatabase();
        }
        return sDatabase;
    }

    public static void storeContentPackage(Context context, long contentPackageId, String name, Date publicationDate, String format) {
        ContentValues values = new ContentValues();
        values.put("id", contentPackageId);
        values.put("name", name);
        // Stored as epoch milliseconds; publicationDate must not be null.
        values.put("publication_date", publicationDate.getTime());
        values.put("format", format);
        // CONFLICT_REPLACE rewrites the whole row when the id exists, so refreshing the kiosque
        // updates the name, date and format.
        database(context).insertWithOnConflict("content_package", null, values, SQLiteDatabase.CONFLICT_REPLACE);
    }

    public static ContentPackage contentPackageForContentPackageId(long contentPackageId, Context context) {
        return first(database(context).rawQuery("SELECT id, name, publication_date, format FROM content_package WHERE id = ?",
                new String[]{String.valueOf(contentPackageId)}));
    }

    /**
     * The stored content package with the latest publication date, or null when none is stored.
     */
    public static ContentPackage newestContentPackage(Context context) {
        // When several packages share the latest date, SQLite returns any one of them.
        return first(database(context).rawQuery("SELECT id, name, publication_date, format FROM content_package"
                + " ORDER BY publication_date DESC LIMIT 1", null));
    }

    public static String getFormattedPublicationDate(Context context, Date date, boolean withWeekday) {
        // Formatting uses the default locale; context is not used. FULL includes the weekday and
        // LONG leaves it out.
        return DateFormat.getDateInstance(withWeekday ? DateFormat.FULL : DateFormat.LONG).format(date);
    }

    /**
     * Reads only the first row. The cursor is closed in finally, even when building the object
     * throws.
     */
    private static ContentPackage first(Cursor cursor) {
        try {
            return cursor.moveToFirst() ? new ContentPackage(cursor.getLong(0), cursor.getString(1), new Date(cursor.getLong(2)), cursor.getString(3)) : null;
        } finally {
            cursor.close();
        }
    }
}
