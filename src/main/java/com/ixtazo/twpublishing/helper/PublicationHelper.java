/*
 * Keeps the publication table in ContentPackageHelper's database, one row per publication id,
 * linked to its content package and holding downloaded and read flags. TWDownloadHelper stores
 * rows while reading a package's list and marks each file downloaded once it is saved. The cover
 * fragment asks whether a whole package is downloaded, and SideMenuMainActivity marks a
 * publication read when it opens it.
 */
package com.ixtazo.twpublishing.helper;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.DatabaseUtils;
import android.database.sqlite.SQLiteDatabase;

import com.ixtazo.twpublishing.dao.ContentPackagePublication;

/**
 * Stores the publications of the content packages, with their downloaded and read flags.
 */
public class PublicationHelper {

    /**
     * Stores a publication; one already stored keeps its flags.
     */
    public static void storePublication(Context context, long publicationId, long contentPackageId, String type) {
        ContentValues values = new ContentValues();
        values.put("id", publicationId);
        values.put("content_package_id", contentPackageId);
        values.put("type", type);
        // CONFLICT_IGNORE also keeps the old content_package_id and type, so a publication moved
        // to another package stays filed under its first one.
        ContentPackageHelper.database(context).insertWithOnConflict("publication", null, values, SQLiteDatabase.CONFLICT_IGNORE);
    }

    public static ContentPackagePublication publicationForPublicationId(long publicationId, Context context) {
        Cursor cursor = ContentPackageHelper.database(context).rawQuery("SELECT downloaded, read FROM publication WHERE id = ?",
                new String[]{String.valueOf(publicationId)});
        try {
            // Returns null when the id has no row.
            return cursor.moveToFirst() ? new ContentPackagePublication(publicationId, cursor.getInt(0) != 0, cursor.getInt(1) != 0) : null;
        } finally {
            cursor.close();
        }
    }

    /**
     * True when the content package has stored publications and all of them are downloaded.
     */
    public static boolean isContentPackageDownloaded(long contentPackageId, Context context) {
        // MIN over the flags is 1 only when every row is 1: flags 1, 1, 0 give 0, so the result is
        // false. With no rows, MIN is NULL and the comparison with 1 fails.
        return DatabaseUtils.longForQuery(ContentPackageHelper.database(context), "SELECT MIN(downloaded) FROM publication WHERE content_package_id = ?",
                new String[]{String.valueOf(contentPackageId)}) == 1;
    }

    public static void markDownloaded(long publicationId, Context context) {
        mark("downloaded", publicationId, context);
    }

    public static void markRead(long publicationId, Context context) {
        mark("read", publicationId, context);
    }

    /**
     * flag is used as the column name; the only callers pass "downloaded" or "read". An id with no
     * row updates nothing and raises no error.
     */
    private static void mark(String flag, long publicationId, Context context) {
        ContentValues values = new ContentValues();
        values.put(flag, 1);
        ContentPackageHelper.database(context).update("publication", values, "id = ?", new String[]{String.valueOf(publicationId)});
    }
}
