/*
 * Keeps the logged-in user's profile in a one-table SQLite database named kfon, built on
 * SQLiteOpenHelper, so the table is created on first open and dropped and recreated whenever
 * DATABASE_VERSION rises, discarding stored rows. addUser writes a row, getUserDetails reads the
 * first row back into a map, and deleteUsers empties the table. Each method opens its own
 * connection and closes it before returning.
 */
package Helper;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import java.util.HashMap;

public class SQLiteHandler extends SQLiteOpenHelper {
    private static final String TAG = SQLiteHandler.class.getSimpleName();


    // All Static variables
    // Database Version
    private static final int DATABASE_VERSION = 2;

    // Database Name
    private static final String DATABASE_NAME = "kfon";

    // Login table name
    private static final String TABLE_USER = "user";

    // Login Table Columns names
    private static final String KEY_ID = "id";
    private static final String KEY_NAME = "name";
    private static final String KEY_EMAIL = "email";

    private static final String KEY_DISTRICT = "district";
    private static final String KEY_UID = "uid";

    private static final String KEY_ROLE = "role";
    private static final String KEY_USER = "username";

    public SQLiteHandler(Context context) {
        super(context, DATABASE_NAME, null, DATABASE_VERSION);
    }

    // Creating Tables
    @Override
    public void onCreate(SQLiteDatabase db) {
        // Column order here fixes the cursor indices that getUserDetails reads: id 0, name 1,
        // email 2, uid 3, role 4, district 5, username 6. Reordering or inserting a column shifts
        // every index.
        String CREATE_LOGIN_TABLE = "CREATE TABLE " + TABLE_USER + "("
                + KEY_ID + " INTEGER PRIMARY KEY," + KEY_NAME + " TEXT,"
                + KEY_EMAIL + " TEXT UNIQUE," + KEY_UID + " TEXT,"
                + KEY_ROLE + " TEXT," + KEY_DISTRICT + " TEXT," + KEY_USER + " TEXT" +
                ")";
        db.execSQL(CREATE_LOGIN_TABLE);
    }

    // Upgrading database
    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        // Drop older table if existed
        db.execSQL("DROP TABLE IF EXISTS " + TABLE_USER);

        // Create tables again
        onCreate(db);
    }

    /**
     * Storing user details in database
     */
    public void addUser(String name, String email, String uid, String role, String district,String username) {
        SQLiteDatabase db = this.getWritableDatabase();

        // The id column is left out, so SQLite assigns it as the integer primary key; a repeated
        // email breaks the UNIQUE rule, and insert then returns -1 instead of throwing.
        ContentValues values = new ContentValues();
        values.put(KEY_NAME, name); // Name
        values.put(KEY_EMAIL, email); // Email
        values.put(KEY_UID, uid); // Uid
        values.put(KEY_ROLE, role); // Role
        values.put(KEY_DISTRICT, district); // District
        values.put(KEY_USER, username); // Username

        // Inserting Row
        db.insert(TABLE_USER, null, values);
        db.close(); // Closing database connection
    }

    /**
     * Getting user data from database
     */
    public HashMap<String, String> getUserDetails() {
        HashMap<String, String> user = new HashMap<String, String>();
        String selectQuery = "SELECT  * FROM " + TABLE_USER;

        SQLiteDatabase db = this.getReadableDatabase();
        // SELECT * returns columns in table order, which is why positional getString indices are
        // used below.
        Cursor cursor = db.rawQuery(selectQuery, null);
        // Move to first row
        cursor.moveToFirst();
        // On an empty table the map stays empty, so lookups on it return null; when several rows
        // exist, only the first is read.
        if (cursor.getCount() > 0) {
            user.put("name", cursor.getString(1));
            user.put("email", cursor.getString(2));
            user.put("uid", cursor.getString(3));
            user.put("role", cursor.getString(4));
            user.put("district", cursor.getString(5));
            // The username column is exposed under the map key user, not username.
            user.put("user", cursor.getString(6));
        }
        cursor.close();
        db.close();
        // return user
        return user;
    }

    /**
     * Delete all rows of the user table
     */
    public void deleteUsers() {
        // Passing a null where clause removes every row, after which getUserDetails returns an
        // empty map.
        SQLiteDatabase db = this.getWritableDatabase();
        // Delete All Rows
        db.delete(TABLE_USER, null, null);
        db.close();
    }

}
