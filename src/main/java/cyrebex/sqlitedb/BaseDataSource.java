/*
 * Shared SQLite access for data sources that each own one table. A subclass fills TABLE_NAME,
 * PrimaryKeyColumn, CREATE_TABLE and allColumns, then calls CreateTable. CreateTable opens the
 * database, creates the table if it is absent, makes sure DB_LOG holds a row naming that table,
 * and closes the database again. After that a caller must call open() before any delete, query or
 * log method, because each one uses the database field directly. The DB_LOG methods keep one
 * modification record per table, writing MODIFIED_AT as text through TimeShift and parsing it back
 * on read.
 */
package cyrebex.sqlitedb;

import cyrebex.ccsvm.entites.TableUpdateLog;
import cyrebex.ccsvm.utility.TimeShift;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;

import java.util.Calendar;
import java.util.Date;

public abstract class BaseDataSource
{
    // Database fields
    protected SQLiteDatabase database;
    /**
     * Built in the constructor; if building it throws, the error is only printed and this field
     * stays null.
     */
    protected MySQLiteHelper dbHelper;
    protected String[] allColumns;
    /**
     * Columns read back from DB_LOG; cursorToDB_Log looks up each one by name, so all four must be
     * listed here.
     */
    String[] allLogColumns = { MySQLiteHelper.DB_MODIFIED_COL.ID,MySQLiteHelper.DB_MODIFIED_COL.TABLE_NAME,
            MySQLiteHelper.DB_MODIFIED_COL.MODIFIED_AT,MySQLiteHelper.DB_MODIFIED_COL.TRACK_ID };
    // These variables should be overridden by Extending Classess
    abstract public void AssignColumns();

    /**
     * CreateTable runs this every time a subclass is set up, so repeated runs rely on it being a
     * create-if-not-exists statement, as the helper's statements are.
     */
    protected String CREATE_TABLE;
    /**
     * Table that the row methods act on, and the key that getTableLog and CreateTable match
     * against in DB_LOG.
     */
    protected String TABLE_NAME;
    /**
     * Column that DeleteRow compares to the id it is given.
     */
    protected String PrimaryKeyColumn;

    public BaseDataSource(Context context)
    {
        try
        {
            dbHelper = new MySQLiteHelper(context);
        } catch (Exception ex)
        {
            ex.printStackTrace();
        }
    }

    public void open() throws SQLException
    {
        database = dbHelper.getWritableDatabase();
    }

    public void close()
    {
        try
        {
            dbHelper.close();
        } catch (Exception ex)
        {
            ex.printStackTrace();
        }

    }

    /**
     * Deletes the rows whose key equals id. Returns true when at least one row was removed, and
     * false when none matched.
     */
    public boolean DeleteRow(long id)
    {
        int result = database.delete(TABLE_NAME, PrimaryKeyColumn + " = " + id, null);
        return (result>0) ? true :false;
    }

    public void DeleteAll()
    {
        database.delete(TABLE_NAME, null, null);
    }

    /**
     * Overwrites table name, timestamp and track id on the DB_LOG row whose ID equals
     * DB_Update.getId(). Returns false when no row has that ID, as with an object never read from
     * the table.
     */
    public boolean Update_Log(TableUpdateLog DB_Update)
    {
        ContentValues values = new ContentValues();

        values.put(MySQLiteHelper.DB_MODIFIED_COL.TABLE_NAME, DB_Update.getTable_name());
        values.put(MySQLiteHelper.DB_MODIFIED_COL.MODIFIED_AT, TimeShift.formatDate(DB_Update.getMODIFIED_AT()));
        values.put(MySQLiteHelper.DB_MODIFIED_COL.TRACK_ID, DB_Update.getTrackId());
        int result = database.update(MySQLiteHelper.TABLE_NAME_DB_LOG, values, MySQLiteHelper.DB_MODIFIED_COL.ID
                + " = " + DB_Update.getId(), null);

        return (result>0) ? true :false;
    }

    /**
     * Returns the first DB_LOG row matching this table. When none matches it returns a new empty
     * TableUpdateLog with no table name set, so the result is never null.
     */
    public TableUpdateLog getTableLog()
    {
        TableUpdateLog dbUpdate = new TableUpdateLog();
        // execute table log slect query
        Cursor cursor = database.query(MySQLiteHelper.TABLE_NAME_DB_LOG, allLogColumns,
                MySQLiteHelper.DB_MODIFIED_COL.TABLE_NAME + " LIKE '" + TABLE_NAME + "'", null, null, null, null);
        cursor.moveToFirst();
        if (!cursor.isAfterLast())
        {
            dbUpdate = cursorToDB_Log(cursor);
        }
        cursor.close();

        return dbUpdate;
    }

    /**
     * Fills a TableUpdateLog from the cursor's current row. Any exception is printed and the
     * fields already set are kept, so a bad MODIFIED_AT leaves id, name and track id set but no
     * date.
     */
    protected TableUpdateLog cursorToDB_Log(Cursor cursor)
    {
        TableUpdateLog DB_Update = new TableUpdateLog();
        try
        {
            DB_Update.setId(cursor.getInt(cursor.getColumnIndex(MySQLiteHelper.DB_MODIFIED_COL.ID)));
            String date = cursor.getString(cursor.getColumnIndex(MySQLiteHelper.DB_MODIFIED_COL.MODIFIED_AT));
            DB_Update.setTable_name(cursor.getString(cursor.getColumnIndex(MySQLiteHelper.DB_MODIFIED_COL.TABLE_NAME)));
            DB_Update.setTrackId(cursor.getLong(cursor.getColumnIndex(MySQLiteHelper.DB_MODIFIED_COL.TRACK_ID)));
            // Parse Date given in String to a Date
            Date d = TimeShift.parse(date);
            DB_Update.setMODIFIED_AT(d);
        } catch (Exception ex)
        {
            ex.printStackTrace();
        }

        return DB_Update;
    }

    /**
     * Inserts a new DB_LOG row and lets SQLite assign its ID. Returns the new row id, or -1 when
     * the insert fails.
     */
    public long CreateDB_Log(TableUpdateLog DB_Update)
    {
        ContentValues values = new ContentValues();
        values.put(MySQLiteHelper.DB_MODIFIED_COL.TABLE_NAME, DB_Update.getTable_name());
        values.put(MySQLiteHelper.DB_MODIFIED_COL.MODIFIED_AT, TimeShift.formatDate(DB_Update.getMODIFIED_AT()));
        values.put(MySQLiteHelper.DB_MODIFIED_COL.TRACK_ID, DB_Update.getTrackId());
        long insertId = database.insert(MySQLiteHelper.TABLE_NAME_DB_LOG, null, values);
        return insertId;
    }

    /**
     * On a table's first setup, getTableLog finds no row and returns an object with a null name,
     * so a row naming TABLE_NAME and stamped with the current time is inserted. Later runs find
     * that row and insert nothing.
     */
    protected void CreateTable()
    {
        open();
        database.execSQL(CREATE_TABLE);
        TableUpdateLog DB_Update = getTableLog();
        if (DB_Update == null || DB_Update.getTable_name() == null || !DB_Update.getTable_name().equals(TABLE_NAME))
        {
            // DB_LOG gets no log row for itself.
            if (!TABLE_NAME.equals(MySQLiteHelper.TABLE_NAME_DB_LOG))
            {
                DB_Update.setTable_name(TABLE_NAME);
                DB_Update.setMODIFIED_AT(Calendar.getInstance().getTime());
                CreateDB_Log(DB_Update);
            }
        }
        // Leaves the database closed, so callers must call open() again before using the data
        // source.
        close();
    }

}
