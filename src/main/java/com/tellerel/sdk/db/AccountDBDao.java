/*
 * Stores account records (user name, password and uid) in a local SQLite table and reads them back
 * as lists of AccountNumber. openDataBase must run before any data method, because they all use
 * the handle it sets, and closeDataBase should run when the caller is done. There are several ways
 * to write: a plain insert, an update by uid, an update-or-insert by uid, and an insert that is
 * skipped when the uid already exists. Reads go through convertToList, which returns null rather
 * than an empty list. The nested helper creates the table on first open and drops and rebuilds it
 * on a version upgrade.
 */
package com.tellerel.sdk.db;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import com.tellerel.sdk.bean.AccountNumber;

import java.util.ArrayList;
import java.util.List;

/**
 * 数据库存储数据
 */

public class AccountDBDao {
    /**
     * Stays null until openDataBase runs, and no data method checks it, so a call made before
     * opening throws a NullPointerException.
     */
    private SQLiteDatabase mDatabase;
    private AccountDBOpenHelper mDbOpenHelper;
    private Context mContext;

    /**
     * Only keeps the context; opening is deferred to openDataBase.
     */
    public AccountDBDao(Context context) {
        this.mContext = context;
    }

    public void openDataBase() {
        // Each call builds a new helper. If the writable open throws SQLException, the code falls
        // back to getReadableDatabase.
        mDbOpenHelper = new AccountDBOpenHelper(this.mContext, DB_NAME, null, DB_VERSION);
        try
        {
            mDatabase = mDbOpenHelper.getWritableDatabase();
        } catch (SQLException e)
        {
            mDatabase = mDbOpenHelper.getReadableDatabase();
        }
    }

    public void closeDataBase() {
        // Does nothing if openDataBase was never called; the field keeps its reference after
        // closing.
        if (mDatabase != null)
        {
            mDatabase.close();
        }
    }

    /**
     * Makes no duplicate check, so the same uid can be stored twice. It returns the new row id, or
     * -1 when SQLite rejects the row, for example when a field is null and hits the table's
     * not-null columns.
     */
    public long insertData(AccountNumber accountNumber) {
        ContentValues values = new ContentValues();
        values.put(KEY_USERNAME, accountNumber.getUser_name());
        values.put(KEY_PASSWORD, accountNumber.getPassword());
        values.put(KEY_USER_ID, accountNumber.getUid());

        return mDatabase.insert(TABLE_NAME, null, values);
    }

    public long updateData(String uid, AccountNumber accountNumber) {
        ContentValues values = new ContentValues();
        values.put(KEY_USERNAME, accountNumber.getUser_name());
        values.put(KEY_PASSWORD, accountNumber.getPassword());
        values.put(KEY_USER_ID, accountNumber.getUid());

        String[] args = {uid};

        // Overwrites every row whose uid equals the argument, including its uid column, which
        // takes the value from accountNumber. The count of changed rows is returned as a long.
        return mDatabase.update(TABLE_NAME, values, KEY_USER_ID + "= ?", args);
    }

    public long deleteLastOneData(String userName) {
        Cursor cursor = mDatabase.rawQuery("select * from " + TABLE_NAME, null);
        // Returns -1 only when the table has no rows. Otherwise it deletes every row whose
        // user_name matches, wherever that row sits, and returns the count.
        if (cursor.moveToLast())
        {
            String[] args = {userName};
            return mDatabase.delete(TABLE_NAME, "user_name = ?", args);
        } else
        {
            return -1;
        }
    }

    // 单删某一行数据
    public long deleteOneData(String userName) {
        String[] args = {userName};
        // Removes every row with this user_name, not just one, and returns 0 when none match.
        return mDatabase.delete(TABLE_NAME, "user_name = ?", args);
    }

    public long deleteAllData() {
        // A null where clause deletes all rows, and the number removed is returned.
        return mDatabase.delete(TABLE_NAME, null, null);
    }

    /**
     * Inserts only if no stored row has the same uid. For example, if uid "42" is already stored,
     * inserting "42" returns -1, while inserting "7" returns the new row id.
     */
    public long insertOneData(AccountNumber accountNumber) {
        ContentValues values = new ContentValues();
        values.put(KEY_USERNAME, accountNumber.getUser_name());
        values.put(KEY_PASSWORD, accountNumber.getPassword());
        values.put(KEY_USER_ID, accountNumber.getUid());

        // This first query only tests whether the table has any rows; its columns are never read,
        // so an empty table goes straight to the insert.
        String[] columns = new String[]{KEY_ID, KEY_USER_ID, KEY_USERNAME, KEY_PASSWORD, KEY_USER_ID};
        Cursor cursor = mDatabase.query(TABLE_NAME, columns, null, // 查询条件子句
                null, // 查询条件参数
                null, // GROUP BY语句
                null, // HAVING语句
                null);
        if (cursor != null && cursor.moveToNext())
        {
            Cursor cursor1 = mDatabase.query(TABLE_NAME, new String[]{KEY_ID, KEY_USERNAME, KEY_PASSWORD, KEY_USER_ID}, KEY_USER_ID + " = ?", // 查询条件子句
                    new String[]{String.valueOf(accountNumber.getUid())}, // 查询条件参数
                    null, // GROUP BY语句
                    null, // HAVING语句
                    null);
            if (cursor != null && cursor1.moveToNext())
            {
                cursor1.close();
                cursor.close();
                return -1;
            }
            cursor1.close();
        }
        if (cursor != null)
        {
            cursor.close();
        }

        return mDatabase.insert(TABLE_NAME, null, values);
    }

    /**
     * Update-or-insert keyed on the uid argument: matching rows are updated, and otherwise a new
     * row is added. Exceptions are swallowed, so the caller gets no result and no error.
     */
    public void queryData(String uid, AccountNumber accountNumber) {
        Cursor cursor = null;
        try
        {
            cursor = mDatabase.query(TABLE_NAME, new String[]{KEY_ID, KEY_USERNAME, KEY_PASSWORD, KEY_USER_ID}, KEY_USER_ID + " = ? ", new String[]{uid}, null, null, null);
            if (cursor.getCount() > 0)
            {
                ContentValues values = new ContentValues();
                values.put(KEY_USERNAME, accountNumber.getUser_name());
                values.put(KEY_PASSWORD, accountNumber.getPassword());
                values.put(KEY_USER_ID, accountNumber.getUid());
                mDatabase.update(TABLE_NAME, values, KEY_USER_ID + "= ?", new String[]{uid});

            } else if (cursor.getCount() == 0)
            {
                ContentValues values = new ContentValues();
                values.put(KEY_USERNAME, accountNumber.getUser_name());
                values.put(KEY_PASSWORD, accountNumber.getPassword());
                values.put(KEY_USER_ID, accountNumber.getUid());
                mDatabase.insert(TABLE_NAME, null, values);
            }

        } catch (Exception e)
        {

        } finally
        {
            // The finally block closes the cursor even when the query or the write throws.
            if (cursor != null)
            {
                cursor.close();
            }
        }

    }

    public long deleteData(long rowId) {
        // Matches the row by primary key, so at most one row goes, and the method returns 0 or 1.
        return mDatabase.delete(TABLE_NAME, KEY_ID + "=" + rowId, null);
    }

    /**
     * Returns a one-element list, or null when no row has this id.
     */
    public List<AccountNumber> queryData(long rowId) {
        String[] result_columns = new String[]{KEY_ID, KEY_USERNAME, KEY_PASSWORD, KEY_USER_ID};
        String where = KEY_ID + "=" + rowId;
        String[] whereArgs = null;
        String groupBy = null;
        String having = null;
        String order = null;

        return convertToList(mDatabase.query(TABLE_NAME, result_columns, where, whereArgs, groupBy, having, order));
    }

    /**
     * 返回全部数据
     */
    public List<AccountNumber> queryDataList() {
        // Returns null, not an empty list, when the table is empty.
        String[] result_columns = new String[]{KEY_ID, KEY_USERNAME, KEY_PASSWORD, KEY_USER_ID};
        String where = null;
        String[] whereArgs = null;
        String groupBy = null;
        String having = null;
        String order = null;

        return convertToList(mDatabase.query(TABLE_NAME, result_columns, where, whereArgs, groupBy, having, order));
    }

    /**
     * convert to list.
     */
    private List<AccountNumber> convertToList(Cursor cursor) {
        // Reads exactly getCount rows and closes the cursor on both paths.
        int resultCounts = cursor.getCount();
        if (resultCounts == 0 || !cursor.moveToFirst())
        {
            cursor.close();
            return null;
        }
        List<AccountNumber> accountNumberList = new ArrayList<>();
        for (int i = 0; i < resultCounts; i++)
        {
            AccountNumber accountNumber = new AccountNumber();
            // The id is read by position 0, which works only because KEY_ID is the first column in
            // every column list passed here.
            accountNumber.setId(cursor.getInt(0));
            accountNumber.setUser_name(cursor.getString(cursor.getColumnIndex(KEY_USERNAME)));
            accountNumber.setPassword(cursor.getString(cursor.getColumnIndex(KEY_PASSWORD)));
            accountNumber.setUid(cursor.getString(cursor.getColumnIndex(KEY_USER_ID)));

            accountNumberList.add(accountNumber);


            cursor.moveToNext();
        }
        cursor.close();
        return accountNumberList;
    }

    private static final String DB_NAME = "account.db";
    private static final String TABLE_NAME = "user_info";
    /**
     * Raising this value makes onUpgrade drop the table and every stored account.
     */
    private static final int DB_VERSION = 6;
    /**
     * These column names are shared by the create statement and every query, so a rename must
     * match the existing schema or come with a version bump.
     */
    private static String KEY_ID = "id";
    private static String KEY_USERNAME = "user_name";
    private static String KEY_PASSWORD = "password";
    private static String KEY_USER_ID = "uid";

    private static class AccountDBOpenHelper extends SQLiteOpenHelper {

        public AccountDBOpenHelper(Context context, String name, SQLiteDatabase.CursorFactory factory, int version) {
            super(context, name, factory, version);
        }

        @Override
        public void onCreate(SQLiteDatabase db) {
            // All three data columns are not null; id autoincrements and is never written
            // directly.
            String DB_CREATE = "create table if not exists " + TABLE_NAME + " (" + KEY_ID + " integer primary key autoincrement, " + KEY_USERNAME + " text not null, " + KEY_PASSWORD + "  text not null, " + KEY_USER_ID + " text not null  );";
            db.execSQL(DB_CREATE);
        }

        @Override
        public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
            // Dropping before onCreate discards all rows, since there is no migration.
            db.execSQL("DROP TABLE IF EXISTS " + TABLE_NAME);
            onCreate(db);
        }
    }
}
