package com.evlevan.dao;

import android.content.Context;
import android.database.Cursor;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteStatement;
import android.util.Log;

import com.evlevan.database.DBHelperClass;

import java.util.ArrayList;

/**
 * Data access object for BannerAdsTable
 */
public class BannerAdsDao
{

    private static BannerAdsDao _instance;
    private DBHelperClass dbHelper = null;
    public static final String TAG = BannerAdsDao.class.getSimpleName();
    private static String TABLE_NAME = "banner_ads";
    private Context _context;
    private SQLiteDatabase database;

    // Constructor
    private BannerAdsDao(Context context)
    {
        // dbHelper is always null at construction, so this branch always runs and keeps the
        // context for a later open().
        if (dbHelper == null)
        {
            _context = context;
            dbHelper = DBHelperClass.getInstance(context);
        }
    }

    /**
     * BannerAdsDao is a singleton class. Instance of BannerAdsDao class can be
     * created only by calling this method
     * 
     * @param context
     *            An interface to global information about an application
     *            environment.
     * @return Instance of BannerAdsDao class
     */
    public static BannerAdsDao getInstance(Context context)
    {
        // Only the first call creates the instance; the context passed on later calls is ignored.
        if (_instance == null)
        {
            _instance = new BannerAdsDao(context);
        }
        return _instance;
    }

    /**
     * Checks whether database is open or not
     * 
     * @return
     */
    private boolean isOpen()
    {
        if (database != null)
        {
            // False before the first open and after the database is closed, which makes
            // openDBIfClosed fetch it again.
            return database.isOpen();
        }
        return false;
    }

    /**
     * Open database of application.
     * 
     * @throws SQLException
     *             Returns an SQLException if operation fail
     */
    private void open() throws SQLException
    {
        // When the helper is missing, this only recreates it and leaves database as it was, so
        // every caller still checks database for null.
        if (dbHelper == null)
        {
            dbHelper = DBHelperClass.getInstance(_context);
        }
        else
        {
            database = dbHelper.getWritableDatabase();
        }
    }

    public void close()
    {

        if (dbHelper != null)
        {
            dbHelper.close();
        }
    }

    public void openDBIfClosed()
    {
        if (!isOpen())
        {
            open();
        }
    }

    /**
     * Inserts name of banner into banner ads list
     * 
     * @param bannerName added to returned list
     */
    public void insertIntoBannerList(String bannerName)
    {

        openDBIfClosed();
        try
        {
            if (database != null)
            {
                // No column list is given, so the table must have exactly one column to take this
                // value.
                String sqlQuery = "INSERT INTO " + TABLE_NAME + " VALUES (?);";
                Log.i(TAG, sqlQuery);
                SQLiteStatement statement;
                statement = database.compileStatement(sqlQuery);
                database.beginTransaction();
                try
                {
                    statement.clearBindings();
                    // A null bannerName makes bindString throw; that is only logged below.
                    statement.bindString(1, bannerName);

                    statement.execute();
                    database.setTransactionSuccessful();
                }
                finally
                {
                    database.endTransaction();
                    statement.close();
                }
                Log.i(TAG, "Date Saved Successfully");
            }
        }
        catch (Exception E)
        {
            // Failures are swallowed, so the caller gets no sign that the row was not added.
            Log.e(TAG, "Unable to Add User in Database :", E);
        }

    }

    /**
     * Returns banner ads list
     * 
     * @return
     */
    public ArrayList<String> getBannerList()
    {
        openDBIfClosed();
        Cursor cursor = null;
        ArrayList<String> bannerNamesList = new ArrayList<String>();
        try
        {
            if (database != null)
            {
                String selectQuery = "SELECT * FROM " + TABLE_NAME;
                cursor = database.rawQuery(selectQuery, null);

                // The do-while reads a row before testing, so an empty result has to be skipped
                // here.
                if (cursor != null && cursor.getCount() > 0)
                {
                    cursor.moveToFirst();
                    do
                    {
                        String bannerName = cursor.getString(0);

                        bannerNamesList.add(bannerName);
                    }
                    while (cursor.moveToNext());
                }
            }
        }
        catch (Exception e)
        {
            Log.e("getAllStates", e.toString());
        }
        finally
        {
            // Cursor shall be closed post it's use
            DBHelperClass.close(cursor);
        }
        // Never null: an empty list comes back for no rows, no database or an error.
        return bannerNamesList;
    }

    /**
     * Removes all entries from banner ads list
     */
    public void clearBannerList()
    {
        openDBIfClosed();
        try
        {
            if (database != null)
            {
                String deleteQuery = "DELETE FROM " + TABLE_NAME;
                // No WHERE clause, so every banner row is removed.
                database.execSQL(deleteQuery);

            }
        }
        catch (Exception e)
        {
            Log.e("deleteFromBarList", e.toString());
        }

    }

}
