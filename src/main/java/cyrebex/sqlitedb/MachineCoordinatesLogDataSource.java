/*
 * Reads and writes the machine coordinates log table through its own helper and database handle,
 * apart from BaseDataSource. It neither creates the table nor writes to DB_LOG, and relies on the
 * helper's onCreate having made the table. Callers call open() before any other method and close()
 * when done. Each insert reads the new row back, so the returned object carries the ID SQLite
 * assigned.
 */
package cyrebex.sqlitedb;

import cyrebex.ccsvm.entites.MachineCoordinatesLog;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;

import java.util.ArrayList;
import java.util.List;

public class MachineCoordinatesLogDataSource
{
    // Database fields
    private SQLiteDatabase database;
    private MySQLiteHelper dbHelper;
    /**
     * Columns queried; cursorToMachineCoordinatesLog reads each one by name, so all five must
     * appear here.
     */
    private String[] allColumns = { MySQLiteHelper.MACHINE_COORDINATES_COL.COORDINATE_ID,
            MySQLiteHelper.MACHINE_COORDINATES_COL.LONGITUDE, MySQLiteHelper.MACHINE_COORDINATES_COL.LATITUDE,
            MySQLiteHelper.MACHINE_COORDINATES_COL.RECEIVED_TIME, MySQLiteHelper.MACHINE_COORDINATES_COL.GPS_RAW_DATA };

    public MachineCoordinatesLogDataSource(Context context)
    {
        // Only builds the helper; no database is opened until open() is called.
        dbHelper = new MySQLiteHelper(context);
    }

    public void open() throws SQLException
    {
        // getWritableDatabase opens or creates the file, running the helper's onCreate or
        // onUpgrade when needed.
        database = dbHelper.getWritableDatabase();
    }

    public void close()
    {
        dbHelper.close();
    }

    /**
     * Raw data and received time are NOT NULL in the schema, so passing null for either makes the
     * insert fail. Returns a new object built from the stored row rather than the argument, so it
     * carries the assigned COORDINATE_ID.
     */
    public MachineCoordinatesLog CreateMachineCoordinatesLog(MachineCoordinatesLog machineCoordinatesLog)
    {
        ContentValues values = new ContentValues();
        values.put(MySQLiteHelper.MACHINE_COORDINATES_COL.LONGITUDE, machineCoordinatesLog.getLongitude());
        values.put(MySQLiteHelper.MACHINE_COORDINATES_COL.LATITUDE, machineCoordinatesLog.getLatitude());
        values.put(MySQLiteHelper.MACHINE_COORDINATES_COL.GPS_RAW_DATA, machineCoordinatesLog.getGPSRawData());
        values.put(MySQLiteHelper.MACHINE_COORDINATES_COL.RECEIVED_TIME, machineCoordinatesLog.getReceived_Time());
        long insertId = database.insert(MySQLiteHelper.TABLE_NAME_MACHINE_COORDINATES_LOG, null, values);
        Cursor cursor = database.query(MySQLiteHelper.TABLE_NAME_MACHINE_COORDINATES_LOG, allColumns,
                MySQLiteHelper.MACHINE_COORDINATES_COL.COORDINATE_ID + " = " + insertId, null, null, null, null);
        MachineCoordinatesLog newMachineCoordinatesLog;
        try
        {
            // A failed insert (-1) finds no row, and reading it throws
            cursor.moveToFirst();
            newMachineCoordinatesLog = cursorToMachineCoordinatesLog(cursor);
        } finally
        {
            cursor.close();
        }
        return newMachineCoordinatesLog;
    }

    public void DeleteMachineCoordinatesLog(MachineCoordinatesLog machineCoordinatesLog)
    {
        // Deletes by the object's COORDINATE_ID, so only an object read back from the table, such
        // as one returned by CreateMachineCoordinatesLog, names a real row.
        long id = machineCoordinatesLog.getCoordinate_Id();
        database.delete(MySQLiteHelper.TABLE_NAME_MACHINE_COORDINATES_LOG, MySQLiteHelper.MACHINE_COORDINATES_COL.COORDINATE_ID
                + " = " + id, null);
    }

    /**
     * No ORDER BY, so row order is not guaranteed; an empty table gives an empty list.
     */
    public List<MachineCoordinatesLog> getAllMachineCoordinatesLogs()
    {
        List<MachineCoordinatesLog> machineCoordinatesLogs = new ArrayList<MachineCoordinatesLog>();

        Cursor cursor = database.query(MySQLiteHelper.TABLE_NAME_MACHINE_COORDINATES_LOG, allColumns, null, null, null,
                null, null);

        cursor.moveToFirst();
        while (!cursor.isAfterLast())
        {
            MachineCoordinatesLog machineCoordinatesLog = cursorToMachineCoordinatesLog(cursor);
            machineCoordinatesLogs.add(machineCoordinatesLog);
            cursor.moveToNext();
        }
        cursor.close();
        return machineCoordinatesLogs;
    }

    /**
     * Reads the row at the cursor's current position, so callers must position the cursor first.
     */
    private MachineCoordinatesLog cursorToMachineCoordinatesLog(Cursor cursor)
    {
        MachineCoordinatesLog machineCoordinatesLog = new MachineCoordinatesLog();
        machineCoordinatesLog.setCoordinate_Id(cursor.getInt(cursor
                .getColumnIndex(MySQLiteHelper.MACHINE_COORDINATES_COL.COORDINATE_ID)));
        machineCoordinatesLog.setLongitude(cursor.getDouble(cursor
                .getColumnIndex(MySQLiteHelper.MACHINE_COORDINATES_COL.LONGITUDE)));
        machineCoordinatesLog.setLatitude(cursor.getDouble(cursor
                .getColumnIndex(MySQLiteHelper.MACHINE_COORDINATES_COL.LATITUDE)));
        machineCoordinatesLog.setReceived_Time(cursor.getString(cursor
                .getColumnIndex(MySQLiteHelper.MACHINE_COORDINATES_COL.RECEIVED_TIME)));
        machineCoordinatesLog.setGPSRawData(cursor.getString(cursor
                .getColumnIndex(MySQLiteHelper.MACHINE_COORDINATES_COL.GPS_RAW_DATA)));
        return machineCoordinatesLog;
    }
}
