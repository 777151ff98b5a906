/*
 * Reads and writes rows of the banner_brand table, where each row holds a brand initial, a brand
 * name and an image URL that map to and from BrandsModel. A single shared instance keeps one
 * helper and one database handle. Every public data method first calls openDBIfClosed and then
 * does nothing if the handle is still null. Reads map columns by position, so the table's column
 * order must stay initial, name, URL. Exceptions inside the query blocks are logged rather than
 * thrown: reads return what they collected, and a failed insert is rolled back.
 */
package com.evlevan.dao;

import android.content.Context;
import android.database.Cursor;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteStatement;
import android.util.Log;

import com.evlevan.database.DBHelperClass;
import com.evlevan.model.BrandsModel;

import java.util.ArrayList;

/**
 * Data access object for banner brand table
 */
public class BannerBrandDao
{

    /**
     * Created by the first getInstance call, and the context of that first call is the one that is
     * kept.
     */
    private static BannerBrandDao _instance;
    private DBHelperClass dbHelper = null;
    public static final String TAG = BannerBrandDao.class.getSimpleName();
    private static String TABLE_NAME = "banner_brand";
    private Context _context;
    /**
     * Null until the first open. close() leaves this reference in place, so openDBIfClosed decides
     * whether to reopen by asking this handle whether it is still open.
     */
    private SQLiteDatabase database;

    // Constructor
    private BannerBrandDao(Context context)
    {
        // Instance fields are initialized before the constructor body runs, so dbHelper is always
        // null here and this branch is always taken.
        if (dbHelper == null)
        {
            _context = context;
            dbHelper = DBHelperClass.getInstance(context);
        }
    }

    /**
     * BannerBrandDao is a singleton class. Instance of BannerBrandDao class can
     * be created only by calling this method
     * 
     * @param context
     *            An interface to global information about an application
     *            environment.
     * @return Instance of BannerBrandDao class
     */
    public static BannerBrandDao getInstance(Context context)
    {
        // Later calls return the existing instance and ignore their context argument.
        if (_instance == null)
        {
            _instance = new BannerBrandDao(context);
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
        // When the helper is missing, this call only obtains it and leaves database unchanged, so
        // the handle is fetched on a later call.
        if (dbHelper == null)
        {
            dbHelper = DBHelperClass.getInstance(_context);
        }
        else
        {
            database = dbHelper.getWritableDatabase();
        }
    }

    /**
     * Closes the shared helper but clears neither the database field nor the singleton, so the
     * next data call reopens only if the held handle reports that it is closed.
     */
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
     * Returns list of brands with details
     * 
     * @return
     */
    public ArrayList<BrandsModel> getBrandList()
    {
        // Each row becomes one BrandsModel. An empty table returns an empty list, and an exception
        // part way through returns the models read up to that point.
        openDBIfClosed();
        Cursor cursor = null;
        ArrayList<BrandsModel> brandModelList = new ArrayList<BrandsModel>();
        try
        {
            if (database != null)
            {
                String selectQuery = "SELECT * FROM " + TABLE_NAME;
                cursor = database.rawQuery(selectQuery, null);

                // getCount() > 0 guards the do-while, which would otherwise read a row from a
                // cursor that has none.
                if (cursor != null && cursor.getCount() > 0)
                {
                    cursor.moveToFirst();
                    do
                    {
                        BrandsModel brands = new BrandsModel();

                        // Columns are read by index: 0 is the initial, 1 the name and 2 the image
                        // URL.
                        brands.setBrand_init(cursor.getString(0));
                        brands.setBrand_name(cursor.getString(1));
                        brands.setBrand_image_url(cursor.getString(2));
                        brandModelList.add(brands);
                    }
                    while (cursor.moveToNext());
                }
            }
        }
        catch (Exception e)
        {
            Log.i(TAG, e.toString());
        }
        finally
        {
            // Cursor shall be closed post it's use
            DBHelperClass.close(cursor);
        }
        return brandModelList;
    }

    /**
     * Returns list of brands starting with specified initial of brands
     * 
     * @return
     */
    public ArrayList<BrandsModel> getBrandInItList(String ch)
    {
        openDBIfClosed();
        Cursor cursor = null;
        ArrayList<BrandsModel> brandModelList = new ArrayList<BrandsModel>();
        try
        {
            if (database != null)
            {
                // The initial is bound as a parameter and matched exactly, so under SQLite's
                // default comparison "A" and "a" select different rows.
                String selectQuery = "SELECT * FROM " + TABLE_NAME
                        + " WHERE brand_init = ?";

                cursor = database.rawQuery(selectQuery, new String[] { ch });

                if (cursor != null && cursor.getCount() > 0)
                {
                    cursor.moveToFirst();
                    do
                    {
                        BrandsModel brands = new BrandsModel();

                        brands.setBrand_init(cursor.getString(0));
                        brands.setBrand_name(cursor.getString(1));
                        brands.setBrand_image_url(cursor.getString(2));
                        brandModelList.add(brands);
                    }
                    while (cursor.moveToNext());
                }
            }
        }
        catch (Exception e)
        {
            Log.i(TAG, e.toString());
        }
        finally
        {
            // Cursor shall be closed post it's use
            DBHelperClass.close(cursor);
        }
        return brandModelList;
    }

    /**
     * Removes all brand entries
     */
    public void clearBrandList()
    {
        openDBIfClosed();
        try
        {
            if (database != null)
            {
                String deleteQuery = "DELETE FROM " + TABLE_NAME;
                database.execSQL(deleteQuery);
            }
        }
        catch (Exception E)
        {
            Log.i(TAG, E.toString());
        }

    }

    /**
     * Inserts instance of BrandsModel into brand list
     * 
     * @param brandModel
     */
    public void insertIntoBrandList(BrandsModel brandModel)
    {

        openDBIfClosed();
        try
        {
            if (database != null)
            {
                String sqlQuery = "INSERT INTO " + TABLE_NAME
                        + " VALUES (?,?,?)";
                Log.i(TAG, sqlQuery);
                SQLiteStatement statement;
                statement = database.compileStatement(sqlQuery);
                // The insert runs in its own transaction. If execute throws, the finally block
                // ends the transaction without setTransactionSuccessful, so the row is rolled back
                // and the outer catch logs the exception.
                database.beginTransaction();
                try
                {
                    statement.clearBindings();
                    // bindString rejects null with IllegalArgumentException, so a model with any
                    // null field is logged and not inserted. The three values fill the table's
                    // columns in position order.
                    statement.bindString(1, brandModel.getBrand_init());
                    statement.bindString(2, brandModel.getBrand_name());
                    statement.bindString(3, brandModel.getBrand_image_url());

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
            Log.e(TAG, "Unable to Add User in Database :", E);
        }

    }

}
