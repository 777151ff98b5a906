/*
 * Stores, lists, deletes and searches names in the brand table, reading and writing only its first
 * column. One shared instance holds a helper and a database handle, and every public data method
 * calls openDBIfClosed first and skips its work if the handle is still null. Writes bind their
 * parameters inside a transaction, except the bulk insert, which executes SQL text built by the
 * caller exactly as given. The search splits the typed text at its first space and runs a two-part
 * LIKE query, so names that start with the text sort ahead of names where a later word starts with
 * it.
 */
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
 * Data access object for BrandNameTable
 */
public class BrandNameDao
{
    private DBHelperClass dbHelper = null;
    private SQLiteDatabase database;
    /**
     * Set by the first getInstance call only; later calls reuse it with the first context.
     */
    private static BrandNameDao _instance;
    private Context _context;
    public static final String TAG = BrandNameDao.class.getSimpleName();
    private static String TABLE_NAME = "brand";

    // Constructor
    private BrandNameDao(Context context)
    {
        // dbHelper is still at its field initializer value of null here, so this branch always
        // runs.
        if (dbHelper == null)
        {
            _context = context;
            dbHelper = DBHelperClass.getInstance(context);
        }
    }

    /**
     * BrandNameDao is a singleton class. Instance of BrandNameDao class can be
     * created only by calling this method
     * 
     * @param context
     *            An interface to global information about an application
     *            environment.
     * @return Instance of BrandNameDao class
     */
    public static BrandNameDao getInstance(Context context)
    {
        if (_instance == null)
        {
            _instance = new BrandNameDao(context);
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
        // With no helper, this call only obtains one and does not assign database, so the caller's
        // database != null check may skip its work.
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
     * The database field and the singleton stay in place, and the next data call reopens only if
     * the held handle reports that it is closed.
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
     * Bulk inserts data into brands table.
     *
     * @param sqlQuery Query string.
     */
    public void insertIntoBrandListInClusterForm(String sqlQuery)
    {
        openDBIfClosed();
        try
        {
            if (database != null)
            {

                // Nothing is bound here, so the caller must put every value into the SQL text
                // itself. A compile failure is logged before any transaction begins, and an
                // execute failure is rolled back and then logged.
                Log.i(TAG, sqlQuery);
                SQLiteStatement statement;
                statement = database.compileStatement(sqlQuery);
                database.beginTransaction();
                try
                {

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
            Log.e(TAG, "Unable to Add Data in Database :", E);
        }

    }

    /**
     * Inserts brand name into brand list
     * 
     * @param brandName
     */
    public void insertIntoBrandList(String brandName)
    {

        openDBIfClosed();
        try
        {
            if (database != null)
            {
                // The single bound value fills the table's only expected column. A null brandName
                // makes bindString throw, which is logged, and nothing is inserted.
                String sqlQuery = "INSERT INTO " + TABLE_NAME + " VALUES (?);";
                Log.i(TAG, sqlQuery);
                SQLiteStatement statement;
                statement = database.compileStatement(sqlQuery);
                database.beginTransaction();
                try
                {
                    statement.clearBindings();
                    statement.bindString(1, brandName);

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
            Log.e(TAG, "Unable to Add data in Database :", E);
        }

    }

    /**
     * Returns all listed brands from brand table
     * 
     * @return
     */
    public ArrayList<String> getBrandList()
    {
        openDBIfClosed();
        Cursor cursor = null;
        ArrayList<String> brandListNamesList = new ArrayList<String>();
        try
        {
            if (database != null)
            {
                String selectQuery = "SELECT * FROM " + TABLE_NAME;
                cursor = database.rawQuery(selectQuery, null);

                // Skips the do-while on an empty result, so an empty table yields an empty list.
                if (cursor != null && cursor.getCount() > 0)
                {
                    cursor.moveToFirst();
                    do
                    {
                        String brandName = cursor.getString(0);

                        brandListNamesList.add(brandName);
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
        return brandListNamesList;
    }

    /**
     * Removes all listed brand names
     */
    public void clearBrandNameList()
    {
        openDBIfClosed();
        try
        {
            if (database != null)
            {
                String deleteQuery = "DELETE FROM " + TABLE_NAME;
                // Removes every row in one statement without a transaction.
                database.execSQL(deleteQuery);
            }
        }
        catch (Exception e)
        {
            Log.e("deleteFromBarList", e.toString());
        }

    }

    /**
     * Deletes specified brand name from brand list
     * 
     * @param brand
     */
    public void deleteFromBrandList(String brand)
    {
        openDBIfClosed();
        try
        {
            if (database != null)
            {
                // Exact match on name, which is case-sensitive under SQLite's default comparison.
                // Every row with that name is removed, and a name that is not present removes
                // nothing without an error.
                String deleteQuery = "DELETE FROM " + TABLE_NAME
                        + " WHERE name=?";
                database.execSQL(deleteQuery, new Object[] { brand });
            }
        }
        catch (Exception e)
        {
            Log.e("deleteFromBarList", e.toString());
        }

    }

    /**
     * Returns all listed brand names into brand list after performing inner
     * search
     * 
     * @param inputTextBrand
     * @return
     */
    public ArrayList<String> getSearchedListByBrandText(String inputTextBrand)
    {
        openDBIfClosed();
        Cursor cursor = null;
        ArrayList<String> brandListNamesList = new ArrayList<String>();
        try
        {
            if (database != null)
            {
                String searchWord1 = "";
                String searchWord2 = "";
                // Only the first space splits the text: "ab cd ef" gives word1 "ab" and word2 "cd
                // ef", and text with no space leaves word2 empty. A null argument throws here, is
                // caught below and yields an empty list.
                if (!inputTextBrand.contains(" "))
                {
                    searchWord1 = inputTextBrand;
                    searchWord2 = "";
                }
                else
                {
                    searchWord1 = inputTextBrand.substring(0,
                            inputTextBrand.indexOf(' '));
                    searchWord2 = inputTextBrand.substring(inputTextBrand
                            .indexOf(' ') + 1);
                }

                // For "ab cd" the pattern is "ab%cd%". For "ab" it is "ab%%", which behaves like
                // "ab%". A leading space makes word1 empty, so " cd" gives "%cd%" and matches cd
                // anywhere. Any % or _ in the input acts as a LIKE wildcard.
                String searchPattern = searchWord1.toLowerCase() + "%"
                        + searchWord2.toLowerCase() + "%";

                // Arm 1 matches names that start with the pattern, and arm 2 matches names where a
                // word after a space starts with it. Rows sort by arm and then by shorter name.
                // UNION compares whole rows, so a name that matches both arms is returned twice.
                String searchQuery = "SELECT name from "

                        + "(SELECT DISTINCT name, 1 disp_order, length(name)length FROM "
                        + TABLE_NAME
                        + " WHERE LOWER(name) LIKE ?"
                        + " UNION"

                        + " SELECT DISTINCT name, 2 disp_order, length(name)length FROM "
                        + TABLE_NAME
                        + " WHERE LOWER(name) LIKE ?) "
                        + "ORDER BY disp_order, length";

                // For "ab" the arguments are "ab%%" and "% ab%%": "Abc Xy" matches only arm 1 and
                // "Xy Abc" only arm 2. LOWER on the column and toLowerCase on the input make the
                // match case-insensitive.
                cursor = database.rawQuery(searchQuery, new String[] {
                        searchPattern, "% " + searchPattern });

                if (cursor != null && cursor.getCount() > 0)
                {
                    cursor.moveToFirst();
                    do
                    {
                        String brandName = cursor.getString(0);

                        brandListNamesList.add(brandName);
                    }
                    while (cursor.moveToNext());
                }
            }
        }
        catch (Exception e)
        {
            // Logged at info level, and the list filled so far is returned.
            Log.i(TAG, e.toString());
        }
        finally
        {
            // Cursor shall be closed post it's use
            DBHelperClass.close(cursor);
        }
        return brandListNamesList;
    }
}
