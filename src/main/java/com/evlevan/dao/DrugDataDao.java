/*
 * Reads and writes the drug_data table through one shared instance, using the database handed out
 * by DBHelperClass. Each query and write method first calls openDBIfClosed, which puts a writable
 * connection into the database field when that field is missing or closed; every method then uses
 * that one connection. Queries walk a Cursor from its first row and release it in a finally block
 * through DBHelperClass.close. Each method catches its own exceptions and only logs them, so
 * callers get an empty list or a silent no-op instead of an error.
 */
package com.evlevan.dao;

import android.content.Context;
import android.database.Cursor;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteStatement;
import android.util.Log;

import com.evlevan.database.DBHelperClass;
import com.evlevan.model.DrugInfoModel;
import com.evlevan.model.DrugSearchModel;

import java.util.ArrayList;

/**
 * access for drug data table
 *
 */
public class DrugDataDao {


    public static final String TAG = DrugDataDao.class.getSimpleName();
    /**
     * Created on the first getInstance call, which means the Context of that first call is the one
     * this class keeps; later contexts are ignored.
     */
    private static DrugDataDao _instance;

    private DBHelperClass dbHelper = null;
    private Context _context;
    /**
     * Connection used by every query and write; null until the first openDBIfClosed, and fetched
     * again whenever isOpen finds it closed.
     */
    private SQLiteDatabase database;


    /**
     * Concatenated into every SQL string below, so renaming the table only needs this value
     * changed.
     */
    private static String TABLE_NAME = "drug_data";


    private DrugDataDao(Context context) {
        if (dbHelper == null) {
            _context = context;
            dbHelper = DBHelperClass.getInstance(context);
        }
    }

    /**
     * Lazy singleton: the first call builds the instance and every later call returns it
     * unchanged.
     */
    public static DrugDataDao getInstance(Context context) {
        if (_instance == null) {
            _instance = new DrugDataDao(context);
        }
        return _instance;
    }


    /**
     * Returning false when no connection has been fetched yet is what makes the first
     * openDBIfClosed call open one.
     */
    private boolean isOpen() {

        if (database != null) {
            return database.isOpen();
        }

        return false;
    }

    private void open() throws SQLException {

        if (dbHelper == null) {
            dbHelper = DBHelperClass.getInstance(_context);
        } else {
            // getWritableDatabase returns the helper's cached connection while it is open, so
            // repeated calls here do not stack up new connections.
            database = dbHelper.getWritableDatabase();
        }
    }

    /**
     * Closing the helper also closes the connection it handed out; the database field keeps that
     * closed reference, isOpen then reports false, and the next openDBIfClosed fetches a fresh
     * one.
     */
    public void close() {

        if (dbHelper != null) {
            dbHelper.close();
        }
    }

    /**
     * Public so callers can open the connection ahead of time; every query and write method here
     * also calls it itself.
     */
    public void openDBIfClosed() {

        if (!isOpen()) {
            this.open();
        }
    }

    /**
     * Reads columns 1 to 6, after drug_id, by position, so this depends on the table's column
     * order. Rows are returned whatever their delete_flag. With no rows, no database or any error,
     * the list comes back empty and the error is only logged.
     */
    public ArrayList<DrugInfoModel> getDrugInfoList() {

        openDBIfClosed();

        ArrayList<DrugInfoModel> DrugInfoList = new ArrayList<>();
        Cursor cursor = null;

        try {
            if (null != database) {
                String selectQuery = "SELECT * FROM " + TABLE_NAME;
                cursor = database.rawQuery(selectQuery, null);
                // The count is checked first because the do-while reads the current row before it
                // moves; on an empty cursor moveToFirst fails and getString would throw.
                if (null != cursor && cursor.getCount() > 0) {
                    cursor.moveToFirst();
                    do {
                        DrugInfoModel DrugInfoModel = new DrugInfoModel();

                        // Column 0 (drug_id) and column 7 (delete_flag) are not read, so models
                        // from this list never have those two fields set here.
                        DrugInfoModel.setName(cursor.getString(1));
                        DrugInfoModel.setComposition(cursor.getString(2));
                        DrugInfoModel.setPacking(cursor.getString(3));
                        DrugInfoModel.setMrp(cursor.getString(4));
                        DrugInfoModel.setCompany((cursor.getString(5)));
                        DrugInfoModel.setDrug_group(cursor.getString(6));
                        DrugInfoList.add(DrugInfoModel);
                    } while (cursor.moveToNext());
                }
            }
        } catch (Exception e) {
            Log.e("getAllStates", e.toString());
        } finally {
            DBHelperClass.close(cursor);
        }
        return (DrugInfoList);
    }

    /**
     * Deletes every row, whatever its delete_flag; a failure is only logged and the table is left
     * as it was.
     */
    public void clearDrugInfoList() {

        openDBIfClosed();

        try {
            if (null != database) {
                String deleteQuery = "DELETE FROM " + TABLE_NAME;
                database.execSQL(deleteQuery);
            }
        } catch (Exception e) {
            Log.i(TAG, e.toString());
        }
    }

    /**
     * Inserts one row from eight positional values, bound in the order drug_id, name, composition,
     * packing, mrp, company, drug_group, delete_flag. This is the same column order that
     * getDrugInfoList and searchRowByBrandName read back by index.
     */
    public void insertIntoDrugInfoList(DrugInfoModel DrugInfo) {

        openDBIfClosed();

        try {

            if (null != database) {

                String InsertStatement = "INSERT INTO " + TABLE_NAME + " VALUES (?,?,?,?,?,?,?,?)";
                Log.i(TAG, InsertStatement);
                SQLiteStatement statement = database.compileStatement(InsertStatement);
                // The insert runs in its own transaction. If execute or a bind throws,
                // setTransactionSuccessful is skipped, endTransaction in the finally block rolls
                // the row back, and the outer catch only logs the error.
                database.beginTransaction();
                try {
                    // On Android, bindString throws IllegalArgumentException for a null value, so
                    // a model with any null field is not inserted at all.
                    statement.clearBindings();
                    statement.bindString(1, DrugInfo.getDrug_id());
                    statement.bindString(2, DrugInfo.getName());
                    statement.bindString(3, DrugInfo.getComposition());
                    statement.bindString(4, DrugInfo.getPacking());
                    statement.bindString(5, DrugInfo.getMrp());
                    statement.bindString(6, DrugInfo.getCompany());
                    statement.bindString(7, DrugInfo.getDrug_group());
                    statement.bindString(8, DrugInfo.getDelete_flag());

                    statement.execute();
                    database.setTransactionSuccessful();
                } finally {
                    database.endTransaction();
                    statement.close();
                }

                Log.i(TAG, "Date Saved Successfully");
            }
        } catch (Exception e) {
            Log.e(TAG, "Unable to Add Data in Database :", e);
        }

    }

    /**
     * Compiles the caller's whole SQL text as one statement and runs it inside a transaction; the
     * statement can be, for example, a single INSERT that carries many rows. compileStatement
     * accepts only one statement, and nothing is bound here, so the caller builds the complete
     * text, quoting included.
     */
    public void insertIntoDrugInfoListInClusterForm(String insertQuery) {

        openDBIfClosed();

        try {

            if (null != database) {

                Log.i(TAG, insertQuery);
                SQLiteStatement statement = database.compileStatement(insertQuery);
                database.beginTransaction();
                try {
                    statement.execute();
                    database.setTransactionSuccessful();
                } finally {
                    database.endTransaction();
                    statement.close();
                }
                Log.i(TAG, "Date Saved Successfully");
            }
        } catch (Exception e) {
            Log.e(TAG, "Unable to Add Data in Database :", e);
        }
    }

    /**
     * Returns distinct names from rows whose delete_flag is '0'. With no ORDER BY, the order is
     * whatever SQLite returns.
     */
    public ArrayList<String> getBrandsList() {

        openDBIfClosed();

        ArrayList<String> brandsList = new ArrayList<>();
        Cursor cursor = null;

        try {
            if (null != database) {
                String selectQuery = "SELECT DISTINCT name FROM " + TABLE_NAME + " WHERE delete_flag = '0'";
                cursor = database.rawQuery(selectQuery, null);
                if (null != cursor && cursor.getCount() > 0) {
                    cursor.moveToFirst();
                    do {
                        String brand;
                        brand = cursor.getString(0);
                        brandsList.add(brand);

                    } while (cursor.moveToNext());
                }
            }
        } catch (Exception e) {
            Log.i(TAG, e.toString());
        } finally {
            DBHelperClass.close(cursor);
        }
        return (brandsList);
    }

    /**
     * Same as getBrandsList, but for distinct compositions of rows whose delete_flag is '0'.
     */
    public ArrayList<String> getCompositionList() {

        openDBIfClosed();

        ArrayList<String> compositionList = new ArrayList<>();
        Cursor cursor = null;

        try {
            if (null != database) {
                String selectQuery = "SELECT DISTINCT composition FROM " + TABLE_NAME + " WHERE delete_flag = '0'";
                cursor = database.rawQuery(selectQuery, null);
                if (null != cursor && cursor.getCount() > 0) {
                    cursor.moveToFirst();
                    do {
                        String composition;
                        composition = cursor.getString(0);
                        compositionList.add(composition);

                    } while (cursor.moveToNext());
                }
            }
        } catch (Exception e) {
            Log.i(TAG, e.toString());
        } finally {
            DBHelperClass.close(cursor);
        }
        return (compositionList);
    }

    /**
     * Case-insensitive prefix search, because both the column and the input are lowercased: "Par"
     * becomes the pattern "par%" and matches "Paracetamol". Unlike getBrandsList, there is no
     * delete_flag filter. A null argument throws inside the try block and yields an empty list.
     */
    public ArrayList<String> getSearchedListByBrandText(String inputTextBrand) {

        openDBIfClosed();

        ArrayList<String> searchedBrandsList = new ArrayList<>();
        Cursor cursor = null;

        try {
            if (null != database) {
                // COLLATE NOCASE sorts names regardless of letter case.
                String selectQuery = "SELECT DISTINCT name FROM " + TABLE_NAME + " WHERE LOWER(name) LIKE ? ORDER BY name COLLATE NOCASE";
                cursor = database.rawQuery(selectQuery, new String[]{inputTextBrand.toLowerCase() + "%"});
                if (null != cursor && cursor.getCount() > 0) {
                    cursor.moveToFirst();
                    do {
                        String Brand;
                        Brand = cursor.getString(0);
                        searchedBrandsList.add(Brand);

                    } while (cursor.moveToNext());
                }
            }
        } catch (Exception e) {
            Log.i(TAG, e.toString());
        } finally {
            DBHelperClass.close(cursor);
        }
        return (searchedBrandsList);
    }

    /**
     * Splits the text at its first space. "para 500 mg" gives firstName "para" and lastName "500
     * mg", so the pattern "para%500 mg%" matches names that start with para and later contain 500
     * mg. Without a space, the pattern "para%%" acts as a plain prefix match.
     */
    public ArrayList<DrugSearchModel> searchRowByBrandName(String name) {

        openDBIfClosed();

        ArrayList<DrugSearchModel> brandsList = new ArrayList<>();
        Cursor cursor = null;
        try {
            if (null != database) {
                String firstName, lastName;

                if (!name.contains(" ")) {

                    firstName = name;
                    lastName = "";
                } else {

                    firstName = name.substring(0, name.indexOf(' '));
                    lastName = name.substring(name.indexOf(' ') + 1);

                }

                String pattern = firstName.toLowerCase() + "%" + lastName.toLowerCase() + "%";

                // Both halves of the UNION get the same pattern and the same delete_flag filter;
                // UNION drops duplicate rows, and ORDER BY name sorts the combined result.
                String selectQuery = "SELECT * FROM " + TABLE_NAME + " WHERE LOWER(name) LIKE ? AND delete_flag = '0' " +
                        "UNION SELECT * FROM " + TABLE_NAME + " WHERE LOWER(name) LIKE ? AND delete_flag = '0' ORDER BY name";

                cursor = database.rawQuery(selectQuery, new String[]{pattern, pattern});
                if (null != cursor && cursor.getCount() > 0) {
                    cursor.moveToFirst();
                    do {
                        // All eight table columns are passed in table order, starting with drug_id
                        // at index 0.
                        DrugSearchModel model = new DrugSearchModel(cursor.getString(0), cursor.getString(1),
                                cursor.getString(2), cursor.getString(3), cursor.getString(4),
                                cursor.getString(5), cursor.getString(6), cursor.getString(7));

                        brandsList.add(model);
                    } while (cursor.moveToNext());
                }
            }
        } catch (Exception e) {
            Log.i(TAG, e.toString());
        } finally {
            DBHelperClass.close(cursor);
        }
        return (brandsList);
    }

    /**
     * Splits the text at its first space, as searchRowByBrandName does. For example, "ibuprofen
     * para" becomes the pattern "ibuprofen%para%".
     */
    public ArrayList<DrugSearchModel> searchRowByCompositionName(String composition) {

        openDBIfClosed();

        ArrayList<DrugSearchModel> FormulationList = new ArrayList<>();
        Cursor cursor = null;
        try {
            if (null != database) {

                String firstname, lastname;

                if (!composition.contains(" ")) {
                    firstname = composition;
                    lastname = "";
                } else {
                    firstname = composition.substring(0, composition.indexOf(' '));
                    lastname = composition.substring(composition.indexOf(' ') + 1);

                }

                String pattern = firstname.toLowerCase() + "%" + lastname.toLowerCase() + "%";

                // rows with a numeric mrp come first, ordered by price; the first two columns are the sort keys
                String selectQuery =
                        "SELECT * from (SELECT (mrp GLOB '*[A-Za-z]*') dataOrder , CASE WHEN mrp GLOB '*[A-Za-z]*'=0 THEN CAST(mrp as float) ELSE mrp END mrp , Alias.* from drug_data Alias WHERE LOWER(composition) LIKE ? AND delete_flag = 0 ORDER BY dataOrder, mrp) " +
                                 "UNION  SELECT * from (SELECT (mrp GLOB '*[A-Za-z]*') dataOrder , CASE WHEN mrp GLOB '*[A-Za-z]*'=0 THEN CAST(mrp as float) ELSE mrp END mrp , Alias.* from drug_data Alias WHERE (LOWER(composition) LIKE ? OR LOWER(composition) LIKE ?) AND delete_flag = 0 ORDER BY dataOrder, mrp)";

                // The first binding matches compositions that start with the pattern. The second
                // subquery also accepts "% " + pattern, where the first word follows a space later
                // in the text. For example, with pattern "ibuprofen%", the binding "% ibuprofen%"
                // also matches "paracetamol ibuprofen".
                cursor = database.rawQuery(selectQuery, new String[]{pattern, "% " + pattern, pattern});
                if (null != cursor && cursor.getCount() > 0) {
                    cursor.moveToFirst();
                    do {
                        // Indices 0 and 1 hold the computed dataOrder and mrp sort keys, so the
                        // table's eight columns start at index 2. The model's mrp comes from index
                        // 6, which is the stored text, not the cast value.
                        DrugSearchModel model = new DrugSearchModel(cursor.getString(2), cursor.getString(3), cursor.getString(4),
                                cursor.getString(5), cursor.getString(6), cursor.getString(7), cursor.getString(8), cursor.getString(9));
                        FormulationList.add(model);
                    } while (cursor.moveToNext());
                }
            }

        } catch (Exception e) {
            Log.i(TAG, e.toString());
        } finally {
            DBHelperClass.close(cursor);
        }
        return (FormulationList);
    }

    /**
     * Removes only rows whose delete_flag is '1' and leaves all other rows in place.
     */
    public void clearDrugDataIFDeleteFlagActive() {

        openDBIfClosed();

        try {
            if (null != database) {
                String deleteQuery = "DELETE FROM " + TABLE_NAME + " WHERE delete_flag = '1'";
                database.execSQL(deleteQuery);
            }
        } catch (Exception e) {
            Log.e("deleteFromDrugData", e.toString());
        }
    }



}
