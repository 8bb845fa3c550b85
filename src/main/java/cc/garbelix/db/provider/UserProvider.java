/*
 * Serves the TB_USERINFO table as a content provider. A static UriMatcher routes each URI to the
 * whole-table item path, a single user by USER_ID, or a single row by position. Every operation
 * opens the database through one lazily created static DatabaseHelper. query, insert, delete and
 * update tie the cursor or change to the request URI through the resolver cached in onCreate, so
 * observers of that URI hear about changes. A call() entry returns the row count.
 */
package cc.garbelix.db.provider;

import android.content.ContentProvider;
import android.content.ContentResolver;
import android.content.ContentUris;
import android.content.ContentValues;
import android.content.UriMatcher;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteException;
import android.database.sqlite.SQLiteQueryBuilder;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;

import cc.garbelix.db.DatabaseHelper;
import cc.garbelix.db.entity.UserContract;
import cc.garbelix.util.AppUtils;

public class UserProvider extends ContentProvider {

    private static final String TAG = UserProvider.class.getSimpleName();

    private ContentResolver resolver = null;
    /**
     * Shared by all instances and created on first use, from the application context obtained
     * through AppUtils rather than the provider's own context.
     */
    private static DatabaseHelper dbHelper = null;
    private static final UriMatcher uriMatcher = new UriMatcher(UriMatcher.NO_MATCH);
    static {
        // The rules use '#', so item/ and pos/ match only when the segment is all digits; anything
        // else falls to NO_MATCH and each operation throws.
        uriMatcher.addURI(UserContract.AUTHORITY, "item", UserContract.MATCH_ITEM);
        uriMatcher.addURI(UserContract.AUTHORITY, "item/#", UserContract.MATCH_ITEM_ID);
        uriMatcher.addURI(UserContract.AUTHORITY, "pos/#", UserContract.MATCH_POS);
    }

    private synchronized SQLiteDatabase openWritableDb() {
        if (dbHelper == null) {
            dbHelper = new DatabaseHelper(AppUtils.getInstance().getContext(), "");
        }
        return dbHelper.getWritableDatabase();
    }

    private synchronized SQLiteDatabase openReadableDb() {
        if (dbHelper == null) {
            dbHelper = new DatabaseHelper(AppUtils.getInstance().getContext(), "");
        }
        return dbHelper.getReadableDatabase();
    }

    @Override
    public boolean onCreate() {
        // Cached here because query, insert, delete and update all use it to register or send
        // change notifications.
        resolver = getContext().getContentResolver();
        return true;
    }

    @Override
    public Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs, String sortOrder) {
        SQLiteDatabase db = openReadableDb();
        SQLiteQueryBuilder qb = new SQLiteQueryBuilder();

        String limit = null;
        switch (uriMatcher.match(uri)) {
        case UserContract.MATCH_ITEM:
            qb.setTables("TB_USERINFO");
            break;
        case UserContract.MATCH_ITEM_ID:
            // Segment 1 is the number after item/. The matcher has already accepted it as digits,
            // so it goes straight into the WHERE clause: item/42 adds USER_ID=42, ANDed with any
            // caller selection.
            String posId = uri.getPathSegments().get(1);
            qb.setTables("TB_USERINFO");
            qb.appendWhere(UserContract.UserColumns.USER_ID + "=" + posId);
            break;
        case UserContract.MATCH_POS:
            String position = uri.getPathSegments().get(1);
            qb.setTables("TB_USERINFO");
            // SQL LIMIT in offset, count form: pos/5 gives "5, 1", which is the sixth row in the
            // chosen sort order.
            limit = position + ", 1";
            break;
        default:
            throw new IllegalArgumentException("Error Uri: " + uri);
        }

        String orderBy = TextUtils.isEmpty(sortOrder) ? UserContract.DEFAULT_SORT_ORDER : sortOrder;
        Cursor cursor = qb.query(db, projection, selection, selectionArgs, null, null, orderBy, limit);
        // Lets the cursor be told when insert, delete or update calls notifyChange for this URI.
        cursor.setNotificationUri(resolver, uri);
        return cursor;
    }

    @Override
    public String getType(Uri uri) {
        String type;
        switch (uriMatcher.match(uri)) {
        case UserContract.MATCH_ITEM:
            type = UserContract.CONTENT_TYPE_DIR;
            break;
        case UserContract.MATCH_ITEM_ID:
        // Both single-row URI shapes report the item MIME type; only the plain item path counts as
        // a directory.
        case UserContract.MATCH_POS:
            type = UserContract.CONTENT_TYPE_ITEM;
            break;
        default:
            throw new IllegalArgumentException("Error Uri: " + uri);
        }
        return type;
    }

    @Override
    public Uri insert(Uri uri, ContentValues values) {
        if (uriMatcher.match(uri) != UserContract.MATCH_ITEM) {
            throw new IllegalArgumentException("Error Uri: " + uri);
        }
        SQLiteDatabase db = openWritableDb();
        // USER_ID is the null-column hack, so empty values still insert a row with USER_ID null. A
        // negative id means failure and is turned into an SQLiteException below.
        long rowId = db.insert("TB_USERINFO", UserContract.UserColumns.USER_ID, values);
        if (rowId >= 0) {
            // The returned URI ends in the SQLite row id, for example item/7.
            Uri url = ContentUris.withAppendedId(uri, rowId);
            resolver.notifyChange(url, null);
            return url;
        }
        throw new SQLiteException("Unable to insert " + values + " for " + uri);
    }

    @Override
    public int delete(Uri uri, String selection, String[] selectionArgs) {
        SQLiteDatabase db = openWritableDb();
        int rowCount = 0;
        switch (uriMatcher.match(uri)) {
        case UserContract.MATCH_ITEM:
            rowCount = db.delete("TB_USERINFO", selection, selectionArgs);
            break;
        case UserContract.MATCH_ITEM_ID:
            String posId = uri.getPathSegments().get(1);
            // The caller's selection is wrapped in parentheses and ANDed after the id test, so an
            // OR inside it cannot widen the match: item/3 with "a=1 or b=2" becomes USER_ID=3 and
            // (a=1 or b=2).
            selection = UserContract.UserColumns.USER_ID + "=" + posId + (!TextUtils.isEmpty(selection) ? " and (" + selection + ")" : "");
            rowCount = db.delete("TB_USERINFO", selection, selectionArgs);
            break;
        default:
            throw new IllegalArgumentException("Error Uri: " + uri);
        }
        // Sent even when no row was deleted; pos URIs were already rejected above.
        resolver.notifyChange(uri, null);
        return rowCount;
    }

    @Override
    public int update(Uri uri, ContentValues values, String selection, String[] selectionArgs) {
        SQLiteDatabase db = openWritableDb();
        int rowCount = 0;
        switch (uriMatcher.match(uri)) {
        case UserContract.MATCH_ITEM:
            rowCount = db.update("TB_USERINFO", values, selection, selectionArgs);
            break;
        case UserContract.MATCH_ITEM_ID:
            String posId = uri.getPathSegments().get(1);
            // Builds the same id-plus-selection form as delete.
            selection = UserContract.UserColumns.USER_ID + "=" + posId
                    + (!TextUtils.isEmpty(selection) ? " and (" + selection + ")" : "");
            rowCount = db.update("TB_USERINFO", values, selection, selectionArgs);
            break;
        default:
            throw new IllegalArgumentException("Error Uri: " + uri);
        }
        resolver.notifyChange(uri, null);
        return rowCount;
    }

    @Override
    public Bundle call(String method, String arg, Bundle extras) {
        // Only the count method is served; any other name throws.
        if (method.equals(UserContract.GET_ITEM_COUNT_METHOD)) {
            return buildItemCountBundle();
        }
        throw new IllegalArgumentException("Error method call: " + method);
    }

    private Bundle buildItemCountBundle() {
        SQLiteDatabase db = openReadableDb();
        String sql = "select count(*) from TB_USERINFO";
        Cursor cursor = db.rawQuery(sql, null);

        int rowCount = 0;
        // An empty result leaves the count at 0.
        if (cursor.moveToFirst()) {
            rowCount = cursor.getInt(0);
        }
        Bundle bundle = new Bundle();
        bundle.putInt(UserContract.KEY_ITEM_COUNT_NAME, rowCount);
        cursor.close();
        return bundle;
    }
}
