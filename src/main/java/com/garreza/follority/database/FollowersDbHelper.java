/*
 * Keeps per-customer follow state in SQLite. All customers share the file Follority.db, but each
 * helper works on its own table "Followers_of_customer_<id>", with user_id as primary key and
 * user_state holding a FollowState name. Users enter as pending through insertPendingUser and are
 * stored as followed through insertFollowedUsers or updateUserState; getPendingUserIds lists those
 * still pending. onCreate only runs when the file is first created, so every other customer's
 * table exists only after createTable.
 */
package com.garreza.follority.database;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

public class FollowersDbHelper extends SQLiteOpenHelper {

    // Change this number when changing the schema!
    private static final int DATABASE_VERSION = 1;

    private static final String DATABASE_NAME = "Follority.db";

    /**
     * Fixed per instance in the constructor; every query and statement in this class uses it.
     */
    private String tableName;

    public FollowersDbHelper(Context context, long customerId) {
        super(context, DATABASE_NAME, null, DATABASE_VERSION);
        // For example, customerId 42 gives the table Followers_of_customer_42.
        this.tableName = "Followers_of_customer_" + customerId;
    }

    public void createTable() {
        SQLiteDatabase db = getWritableDatabase();
        // IF NOT EXISTS makes repeated calls harmless, including for the customer whose table
        // onCreate already made.
        db.execSQL("CREATE TABLE IF NOT EXISTS " + tableName
                + " (user_id INTEGER PRIMARY KEY, user_state TEXT );");
        db.close();
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        db.execSQL("CREATE TABLE " + tableName
                + " (user_id INTEGER PRIMARY KEY, user_state TEXT );");
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        // An upgrade drops the old table and recreates it empty.
        db.execSQL("DROP TABLE IF EXISTS " + tableName);
        // Only this helper's customer table is dropped and recreated; tables of other customers in
        // the file remain.
        onCreate(db);
    }

    @Override
    public void onDowngrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        // A downgrade is handled like an upgrade, so the stored states of this customer are lost.
        onUpgrade(db, oldVersion, newVersion);
    }

    public FollowState getUserState(long userId) {
        SQLiteDatabase db = getReadableDatabase();
        Cursor cursor = db.query(tableName,
                new String[] {"user_state"},
                "user_id= ?",
                new String[] {String.valueOf(userId)},
                null,
                null,
                null);
        // A missing row is reported as user_not_found, so that state also means the user was never
        // stored.
        if (cursor == null) {
            return FollowState.user_not_found;
        }
        if (!cursor.moveToFirst()) {
            cursor.close();
            return FollowState.user_not_found;
        }
        // FollowState.valueOf throws IllegalArgumentException if the stored text is not exactly
        // one of the enum names.
        FollowState userState = FollowState.valueOf(cursor.getString(0));
        cursor.close();

        return userState;
    }

    public void insertPendingUser(long userId) {
        SQLiteDatabase db = getWritableDatabase();
        ContentValues values = new ContentValues();
        values.put("user_id", userId);
        values.put("user_state", FollowState.pending.name());

        // insertOrThrow throws SQLException when the user_id is already stored, because it is the
        // primary key, so a user can only be added as pending once.
        db.insertOrThrow(tableName, null, values);
    }

    public void insertFollowedUsers(long[] userIds) {
        SQLiteDatabase db = getWritableDatabase();
        // An empty array writes nothing; each ID is inserted separately.
        for (long userId : userIds) {
            ContentValues values = new ContentValues();
            values.put("user_id", userId);
            values.put("user_state", FollowState.followed.name());

            // Replace existing users.
            db.insertWithOnConflict(tableName,
                    null,
                    values,
                    SQLiteDatabase.CONFLICT_REPLACE);
        }
    }

    public void updateUserState(long userId, FollowState newState) {
        SQLiteDatabase db = getReadableDatabase();
        ContentValues values = new ContentValues();
        values.put("user_state", newState.name());
        String where = "user_id = ?";
        String[] whereArgs = new String[] {String.valueOf(userId)};
        // If no row has this user_id, nothing changes and no row is added.
        db.update(tableName, values, where, whereArgs);
    }

    public long[] getPendingUserIds() {
        SQLiteDatabase db = getReadableDatabase();
        Cursor cursor = db.query(tableName,
                new String[] {"user_id"},
                "user_state = ?",
                new String[] {FollowState.pending.name()},
                null,
                null,
                null);
        if (cursor == null) {
            return new long[] {};
        }
        if (!cursor.moveToFirst()) {
            cursor.close();
            return new long[] {};
        }
        int i = 0;
        // The array is sized from the row count, and the do-while fills it in cursor order, so i
        // ends equal to that count.
        long[] pendingIds = new long[cursor.getCount()];
        do {
            pendingIds[i] = cursor.getLong(0);
            i += 1;
        } while (cursor.moveToNext());
        cursor.close();
        return pendingIds;
    }
}
