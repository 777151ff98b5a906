/*
 * Keeps a list of composition names in the composition table and offers insert, bulk insert, list,
 * delete, clear and text search over it. One shared instance owns a helper and a database handle.
 * Each public data method first calls openDBIfClosed, then checks the handle for null, so a call
 * made while no handle could be obtained simply does nothing. Inserts run inside a transaction
 * that rolls back on failure. The search ranks names that start with the typed words above names
 * where a later word starts with them, with shorter names first within each group.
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
 * Data access object for CompositionTable
 */
public class CompositionDao
{
    private DBHelperClass dbHelper = null;
    private SQLiteDatabase database;
    /**
     * Assigned on the first getInstance call and never reset, so later calls reuse the first
     * context and helper.
     */
    private static CompositionDao _instance;
    private Context _context;
    public static final String TAG = CompositionDao.class.getSimpleName();
    private static String TABLE_NAME = "composition";

    // constructor
    private CompositionDao(Context context)
    {
        // The field initializer has already set dbHelper to null, so the helper is always fetched
        // here.
        if (dbHelper == null)
        {
            _context = context;
            dbHelper = DBHelperClass.getInstance(context);
        }
    }

    /**
     * CompositionDao is a singleton class. Instance of CompositionDao class can
     * be created only by calling this method
     * 
     * @param context
     *            An interface to global information about an application
     *            environment.
     * @return Instance of CompositionDao class
     */
    public static CompositionDao getInstance(Context context)
    {
        // A context passed after the first call is ignored.
        if (_instance == null)
        {
            _instance = new CompositionDao(context);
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
        // Obtaining a missing helper does not also open the database, so a write or read on this
        // same call finds database unchanged.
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
     * Only the helper is closed. The stale database reference stays, and isOpen() on it decides
     * whether the next call reopens.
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
     * Bulk inserts data into composition table.
     *
     * @param sqlQuery Query string.
     */
    public void insertIntoCompositionListInClusterForm(String sqlQuery)
    {
        openDBIfClosed();
        try
        {
            if (database != null)
            {

                Log.i(TAG, sqlQuery);
                SQLiteStatement statement;
                // The SQL comes whole from the caller with its values written into the text, since
                // no parameters are bound. A compile error is logged without starting a
                // transaction, and an execute error rolls back the transaction and is logged.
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
     * Inserts composition name into composition list
     * 
     * @param compositionName
     */
    public void insertIntoCompositionList(String compositionName)
    {
        openDBIfClosed();
        try
        {
            if (database != null)
            {
                String sqlQuery = "INSERT INTO " + TABLE_NAME + " VALUES (?);";
                Log.i(TAG, sqlQuery);
                SQLiteStatement statement;
                statement = database.compileStatement(sqlQuery);
                database.beginTransaction();
                try
                {
                    // Clearing first has no effect on a freshly compiled statement. bindString
                    // throws on a null name, which is logged, and the row is not added.
                    statement.clearBindings();
                    statement.bindString(1, compositionName);

                    // Execute, setTransactionSuccessful and endTransaction must run in this order
                    // for the row to be committed; leaving out setTransactionSuccessful would roll
                    // it back.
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
     * Returns all listed composition from composition table
     * 
     * @return
     */
    public ArrayList<String> getCompositionList()
    {
        openDBIfClosed();
        Cursor cursor = null;

        ArrayList<String> compositionListNamesList = new ArrayList<String>();
        try
        {
            if (database != null)
            {
                String selectQuery = "SELECT * FROM " + TABLE_NAME;
                cursor = database.rawQuery(selectQuery, null);

                // Guards the do-while so that an empty table gives an empty list instead of a read
                // from a cursor with no rows.
                if (cursor != null && cursor.getCount() > 0)
                {
                    cursor.moveToFirst();
                    do
                    {
                        // Only the first column is read, so the table's name column must come
                        // first.
                        String compositionName = cursor.getString(0);

                        compositionListNamesList.add(compositionName);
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
        return compositionListNamesList;
    }

    /**
     * Deletes composition name in composition list
     * 
     * @param composition
     */
    public void deleteFromCompositionList(String composition)
    {
        openDBIfClosed();
        try
        {
            if (database != null)
            {
                String deleteQuery = "DELETE FROM " + TABLE_NAME
                        + " WHERE name=?";
                // Uses an exact, case-sensitive match on name, so "Abc" does not remove "abc".
                // Every duplicate row with that name is removed.
                database.execSQL(deleteQuery, new Object[] { composition });
            }

        }
        catch (Exception e)
        {
            Log.e("deleteFromBarList", e.toString());
        }

    }

    /**
     * Returns all listed composition names after performing inner search
     * 
     * @param inputTextComposition
     * @return
     */
    public ArrayList<String> getSearchedListByCompositionText(
            String inputTextComposition)
    {
        openDBIfClosed();
        Cursor cursor = null;
        ArrayList<String> compositionNamesList = new ArrayList<String>();
        try
        {
            if (database != null)
            {
                String searchWord1 = "";
                String searchWord2 = "";
                // Splits only at the first space: "para cet amol" gives word1 "para" and word2
                // "cet amol". A null argument throws here, and the catch returns an empty list.
                if (!inputTextComposition.contains(" "))
                {
                    searchWord1 = inputTextComposition;
                    searchWord2 = "";
                }
                else
                {
                    searchWord1 = inputTextComposition.substring(0,
                            inputTextComposition.indexOf(' '));
                    searchWord2 = inputTextComposition.substring(inputTextComposition
                            .indexOf(' ') + 1);
                }

                // "Para Cet" becomes "para%cet%", matching names that start with "para" and
                // contain "cet" later. Input without a space gives a trailing "%%", which is the
                // same as one "%".
                String searchPattern = searchWord1.toLowerCase() + "%"
                        + searchWord2.toLowerCase() + "%";

                // Arm 1 ranks prefix matches and arm 2 ranks matches after a space, and each arm
                // is ordered by name length. Because disp_order differs, UNION keeps a name that
                // matches both arms as two rows.
                String searchQuery = "SELECT name from "

                        + "(SELECT DISTINCT name, 1 disp_order, length(name)length FROM "
                        + TABLE_NAME
                        + " WHERE LOWER(name) LIKE ?"
                        + " UNION"
                        + " SELECT DISTINCT name, 2 disp_order, length(name)length FROM "
                        + TABLE_NAME
                        + " WHERE LOWER(name) LIKE ?) "
                        + "ORDER BY disp_order, length";

                // For "cet" the arguments are "cet%%" and "% cet%%", so "Cetrizine" matches arm 1,
                // "Para Cetamol" matches arm 2, and "Acet" matches neither.
                cursor = database.rawQuery(searchQuery, new String[] {
                        searchPattern, "% " + searchPattern });

                if (cursor != null && cursor.getCount() > 0)
                {
                    cursor.moveToFirst();
                    do
                    {
                        String compositionName = cursor.getString(0);

                        compositionNamesList.add(compositionName);
                    }
                    while (cursor.moveToNext());
                }
            }
        }
        catch (Exception e)
        {
            // The exception is logged and the names collected before it are still returned.
            Log.i(TAG, e.toString());
        }
        finally
        {
            // Cursor shall be closed post it's use
            DBHelperClass.close(cursor);
        }
        return compositionNamesList;
    }

    /**
     * Removes all listed composition names
     */
    public void clearCompositionList()
    {
        openDBIfClosed();
        try
        {
            if (database != null)
            {
                String deleteQuery = "DELETE FROM " + TABLE_NAME;
                // Deletes every row in one statement, without a transaction or a count of the rows
                // removed.
                database.execSQL(deleteQuery);
            }
        }
        catch (Exception e)
        {
            Log.e("deleteFromBarList", e.toString());
        }

    }

}
