/*
 * Supplies the app's SQLiteAssetHelper for a database shipped as an asset file and kept in step
 * with DATABASE_VERSION. getInstance builds the helper once and then runs initialize. When the
 * version saved in SharedPreferences differs, initialize clears those preferences and deletes the
 * on-device file. It then copies the asset back through openDataBase and CopyDataBaseFromAsset,
 * which records the new version. The cursor query methods share the db field and return null
 * instead of an empty cursor, and the static close(Cursor) lets callers release cursors without
 * null checks.
 */
package com.evlevan.database;

import android.content.Context;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;
import android.util.Log;

import com.evlevan.utils.ConstantUtils;
import com.readystatesoftware.sqliteasset.SQLiteAssetHelper;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

/**
 * DB helper class do all database related stuff.
 *
 */

public class DBHelperClass extends SQLiteAssetHelper {

    /**
     * Changing this value makes initialize delete and recopy the database on the next start,
     * because it then differs from the version stored when the file was copied.
     */
    public static final int DATABASE_VERSION = 9;
    private static final String DATABASE_NAME = "DrugSearchApp.sqlite";
    private static final String DB_PATH_SUFFIX = "/databases/";
    private static DBHelperClass _instance;
    private static String TAG = DBHelperClass.class.getName();
    /**
     * Overwritten by every constructor call and read by all the static helpers, so initialize and
     * the copy only work once an instance exists.
     */
    static Context ctx;
    private SQLiteDatabase db;
    private SharedPreferences sharedPreferences;
    private SharedPreferences.Editor editor;

    public DBHelperClass(Context context) {
        super(context, DATABASE_NAME, null, DATABASE_VERSION);
        ctx = context;
    }

    /**
     * Double-checked creation under the class lock; initialize then runs on the calling thread
     * once ctx has been set by the constructor.
     */
    public static DBHelperClass getInstance(Context context) {

        if (_instance == null) {
            synchronized (DBHelperClass.class) {
                if (_instance == null) {
                    _instance = new DBHelperClass(context);
                }

            }

            // Do this after instance created.
            initialize();

        }
        return _instance;
    }

    private static void initialize() {

        if (databaseExists()) {

            SharedPreferences sharedPreferences = ctx.getSharedPreferences(ConstantUtils.PREFERENCE, Context.MODE_PRIVATE);
            SharedPreferences.Editor editor = sharedPreferences.edit();

            // The default of 1 means a file with no stored version counts as version 1; with
            // DATABASE_VERSION 9 that file is deleted and copied again.
            int oldDbVer = sharedPreferences.getInt(ConstantUtils.SP_KEY_DB_VER, 1);

            if (DATABASE_VERSION != oldDbVer) {
                // clear() empties the whole ConstantUtils.PREFERENCE file, not only the version
                // key.
                editor.clear().apply();

                File dbFile = ctx.getDatabasePath(DATABASE_NAME);

                // If the delete fails, only a warning is logged; the file still exists, so the
                // copy below is skipped and the old database stays in use.
                if (!dbFile.delete()) {

                    Log.w(TAG, "Unable to update database");
                }
            }
        }

        // After a successful delete above, this check is true again, so the fresh copy happens in
        // the same call.
        if (!databaseExists()) {
            // The copy is only opened to check it, so that connection is closed again.
            openDataBase().close();

        }
    }

    private static boolean databaseExists() {
        File dbFile = ctx.getDatabasePath(DATABASE_NAME);
        return dbFile.exists();
    }


    /**
     * Returns null instead of an empty cursor, so the caller must check for null and close any
     * cursor it gets back. The other cursor methods below follow the same rule.
     */
    public Cursor getBrandName() {

        db = this.getReadableDatabase();

        String selectQuery = "SELECT DISTINCT name FROM drug_data";
        Cursor bName = db.rawQuery(selectQuery, null);

        if (bName.getCount() <= 0) {
            bName.close();
            bName = null;
        }
        return bName;
    }

    public Cursor searchByBrandText(String inputTextBrand) throws SQLException {
        db = this.getReadableDatabase();

        // SQLite's LIKE ignores case for ASCII letters by default, so "para%" also matches
        // "Paracetamol".
        String query = "SELECT DISTINCT name FROM drug_data WHERE name LIKE ?";
        Cursor mCursor = db.rawQuery(query, new String[]{inputTextBrand + "%"});

        if (mCursor.getCount() <= 0) {
            mCursor.close();
            mCursor = null;
        }
        return mCursor;

    }

    public Cursor searchByCompositionText(String inputTextComposition) throws SQLException {
        db = this.getReadableDatabase();

        String query = "SELECT DISTINCT name from composition where name LIKE ?";
        Cursor mCursor = db.rawQuery(query, new String[]{inputTextComposition + "%"});

        if (mCursor.getCount() <= 0) {
            mCursor.close();
            mCursor = null;
        }
        return mCursor;
    }

    public Cursor searchRowByBrandName(String brandName) throws SQLException {

        db = this.getReadableDatabase();

        String query = "SELECT * from drug_data where name LIKE ?";
        Cursor mCursor2 = db.rawQuery(query, new String[]{brandName + "%"});

        if (mCursor2.getCount() <= 0) {
            mCursor2.close();
            mCursor2 = null;
        }
        return mCursor2;
    }

    public Cursor searchRowByCompositionName(String formulationName) throws SQLException {

        db = this.getReadableDatabase();

        String query = "SELECT * from drug_data where composition LIKE ?";
        Cursor mCursor2 = db.rawQuery(query, new String[]{formulationName + "%"});

        if (mCursor2.getCount() <= 0) {
            mCursor2.close();
            mCursor2 = null;
        }
        return mCursor2;
    }

    /**
     * Streams the asset in 1024-byte chunks until read reports no more bytes, then stores
     * DATABASE_VERSION so that initialize accepts this copy on the next start.
     */
    public static void CopyDataBaseFromAsset() throws IOException {

        // Open your local db as the input stream
        InputStream myInput = ctx.getAssets().open(DATABASE_NAME);

        // Path to the database file
        String outFileName = getDatabasePath();

        // if the path doesn't exist first, create it
        File f = new File(ctx.getApplicationInfo().dataDir + DB_PATH_SUFFIX);
        // mkdir creates only the last directory, so this relies on the application's data
        // directory already existing.
        if (!f.exists()) {
            f.mkdir();
        }

        // Open the database file as the output stream
        OutputStream myOutput = new FileOutputStream(outFileName);

        // transfer bytes from the input file to the output file
        byte[] buffer = new byte[1024];
        int length;
        while ((length = myInput.read(buffer)) > 0) {
            myOutput.write(buffer, 0, length);
        }

        myOutput.flush();
        /* store the version shared preference */

        SharedPreferences sharedPreferences = ctx.getSharedPreferences(ConstantUtils.PREFERENCE, Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = sharedPreferences.edit();

        // The version is written only after the copied bytes have been flushed, so an IOException
        // in the copy leaves no version recorded.
        editor.putInt(ConstantUtils.SP_KEY_DB_VER, DATABASE_VERSION);
        editor.apply();

        // Close the streams
        myOutput.close();
        myInput.close();

    }

    private static String getDatabasePath() {
        return ctx.getApplicationInfo().dataDir + DB_PATH_SUFFIX
                + DATABASE_NAME;
    }

    /**
     * Copies and opens the file only when it is missing. When the file already exists this returns
     * null without opening anything, which is why initialize calls it only after checking that the
     * file is gone.
     */
    public static SQLiteDatabase openDataBase() throws SQLException {
        SQLiteDatabase db = null;

        File dbFile = ctx.getDatabasePath(DATABASE_NAME);

        if (!dbFile.exists()) {
            try {
                CopyDataBaseFromAsset();
                System.out.println("Copying sucess from Assets folder");

            } catch (IOException e) {
                throw new RuntimeException("Error creating source database", e);
            }

            // NO_LOCALIZED_COLLATORS opens the file without setting up the locale-specific
            // LOCALIZED collation.
            db = SQLiteDatabase.openDatabase(dbFile.getPath(), null, SQLiteDatabase.CREATE_IF_NECESSARY
                    | SQLiteDatabase.NO_LOCALIZED_COLLATORS);
        }

        return db;
    }

    /**
     * Drops the five app tables and calls onCreate. Any error is printed and swallowed, so the
     * helper still records the new version.
     */
    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {

        try {
            db.execSQL("DROP TABLE IF EXISTS drug_data");
            db.execSQL("DROP TABLE IF EXISTS banner_ads");
            db.execSQL("DROP TABLE IF EXISTS banner_brand");
            db.execSQL("DROP TABLE IF EXISTS brand");
            db.execSQL("DROP TABLE IF EXISTS composition");
            onCreate(db);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /***
     * Closes cursor exception
     **/
    public static void close(Cursor cursor) {
        // Accepts null and swallows close errors, so the DAOs' finally blocks can call it
        // unconditionally.
        try {
            if (cursor != null) {
                cursor.close();
            }
        } catch (Exception e) {
            Log.i(TAG, " Unable to close cursur", e);
        }
    }

}
