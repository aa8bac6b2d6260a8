/*
 * Stores GPS readings in the GPS coordinates table and reads them back as GPSCoordinate objects.
 * The constructor runs AssignColumns, which sets the table settings inherited from BaseDataSource
 * and calls CreateTable, so the table and its DB_LOG entry exist before any insert. CreateTable
 * closes the database afterwards, so open() must be called before CreateGPSCoordinate, the deletes
 * or getAllGPSCoordinates. Each row is written from a GPSCoordinate plus a separate distance and
 * session value, and read back column by column by name.
 */
package cyrebex.sqlitedb;

import cyrebex.ccsvm.entites.GPSCoordinate;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;

import java.util.ArrayList;
import java.util.List;

public class GPSDataSource extends BaseDataSource
{

    /**
     * Every field must be set before CreateTable, because it runs CREATE_TABLE and looks up
     * TABLE_NAME in DB_LOG. allColumns must name every column that cursorToGPSCoordinates reads,
     * or getColumnIndex returns -1.
     */
    @Override
    public void AssignColumns()
    {
        allColumns = new String[] { MySQLiteHelper.GPS_COORDINATES_COL.ID, MySQLiteHelper.GPS_COORDINATES_COL.LONGITUDE,
                MySQLiteHelper.GPS_COORDINATES_COL.LATITUDE, MySQLiteHelper.GPS_COORDINATES_COL.CUMULATIVE_CHAINAGE,
                MySQLiteHelper.GPS_COORDINATES_COL.SECTION_CHAINAGE, MySQLiteHelper.GPS_COORDINATES_COL.DATETIME,
                MySQLiteHelper.GPS_COORDINATES_COL.MODE_OF_READING, MySQLiteHelper.GPS_COORDINATES_COL.SPEED,
                MySQLiteHelper.GPS_COORDINATES_COL.ACCURACY, MySQLiteHelper.GPS_COORDINATES_COL.LINE_TYPE,
                MySQLiteHelper.GPS_COORDINATES_COL.DIRECTION, MySQLiteHelper.GPS_COORDINATES_COL.DISTANCE,
                MySQLiteHelper.GPS_COORDINATES_COL.SESSION };

        TABLE_NAME = MySQLiteHelper.TABLE_NAME_GPS_COORDINATES;
        PrimaryKeyColumn = MySQLiteHelper.GPS_COORDINATES_COL.ID;
        CREATE_TABLE = MySQLiteHelper.DATABASE_CREATE_GPS_COORDINATES;
        CreateTable();
    }

    /**
     * AssignColumns runs after super because the helper must exist before CreateTable opens the
     * database.
     */
    public GPSDataSource(Context context)
    {
        super(context);
        AssignColumns();
    }

    /**
     * ID is not put, so SQLite's autoincrement assigns it. The stored distance and session come
     * from the Distance and TimeStamp arguments, not from the coordinate object. TimeStamp goes
     * into an integer column, where SQLite stores numeric text as an integer that
     * cursorToGPSCoordinates reads back with getLong. Returns true for a new row id, and false
     * when insert returns -1.
     */
    public boolean CreateGPSCoordinate(GPSCoordinate gpsCoordinate, double Distance, String TimeStamp)
    {
        ContentValues values = new ContentValues();

        values.put(MySQLiteHelper.GPS_COORDINATES_COL.LONGITUDE, gpsCoordinate.getLongitude());
        values.put(MySQLiteHelper.GPS_COORDINATES_COL.LATITUDE, gpsCoordinate.getLatitude());
        values.put(MySQLiteHelper.GPS_COORDINATES_COL.CUMULATIVE_CHAINAGE, gpsCoordinate.getCUM_Chainage());
        values.put(MySQLiteHelper.GPS_COORDINATES_COL.SECTION_CHAINAGE, gpsCoordinate.getSection_Chainage());
        values.put(MySQLiteHelper.GPS_COORDINATES_COL.DATETIME, gpsCoordinate.getDatetime());
        values.put(MySQLiteHelper.GPS_COORDINATES_COL.MODE_OF_READING, gpsCoordinate.getModeOfRedading());
        values.put(MySQLiteHelper.GPS_COORDINATES_COL.SPEED, gpsCoordinate.getSpeed());
        values.put(MySQLiteHelper.GPS_COORDINATES_COL.ACCURACY, gpsCoordinate.getAccuracy());
        values.put(MySQLiteHelper.GPS_COORDINATES_COL.LINE_TYPE, gpsCoordinate.getLineType());
        values.put(MySQLiteHelper.GPS_COORDINATES_COL.DIRECTION, gpsCoordinate.getDirection());
        values.put(MySQLiteHelper.GPS_COORDINATES_COL.DISTANCE, Distance);
        values.put(MySQLiteHelper.GPS_COORDINATES_COL.SESSION, TimeStamp);
        long insertId = database.insert(TABLE_NAME, null, values);
        return (insertId>0) ? true :false;
    }

    /**
     * Delete an object using GPSCoordinate, using its ID
     * 
     * @param gpsCoordinate
     */
    public void DeleteGPSCoordinate(GPSCoordinate gpsCoordinate)
    {
        // Uses the id already on the object, so the object must come from a row read back, for
        // example by getAllGPSCoordinates; an id of 0 matches no autoincrement row.
        long id = gpsCoordinate.getId();
        database.delete(TABLE_NAME, MySQLiteHelper.GPS_COORDINATES_COL.ID + " = " + id, null);
    }
    /**
     * Removes every row with an ID up to and including id. For example, Delete(50) removes rows 1
     * through 50 and keeps row 51 onward.
     */
    public void Delete(long id)
    {
        database.delete(TABLE_NAME, MySQLiteHelper.GPS_COORDINATES_COL.ID + " <= " + id, null);
    }

    /**
     * The query has no ORDER BY, so SQL guarantees no row order; an empty table gives an empty
     * list.
     */
    public List<GPSCoordinate> getAllGPSCoordinates()
    {
        List<GPSCoordinate> gpsCoordinates = new ArrayList<GPSCoordinate>();
        Cursor cursor = database.query(TABLE_NAME, allColumns, null, null, null, null, null);
        cursor.moveToFirst();
        while (!cursor.isAfterLast())
        {
            GPSCoordinate gpsCoordinate = cursorToGPSCoordinates(cursor);
            gpsCoordinates.add(gpsCoordinate);
            cursor.moveToNext();
        }
        cursor.close();
        return gpsCoordinates;
    }

    /**
     * Looks up each column by name, so the order of allColumns does not matter. SPEED and ACCURACY
     * are read as float and SESSION as long, to match the setters.
     */
    private GPSCoordinate cursorToGPSCoordinates(Cursor cursor)
    {
        GPSCoordinate gpsCoordinate = new GPSCoordinate();
        gpsCoordinate.setId(cursor.getInt(cursor.getColumnIndex(MySQLiteHelper.GPS_COORDINATES_COL.ID)));
        gpsCoordinate
                .setLongitude(cursor.getDouble(cursor.getColumnIndex(MySQLiteHelper.GPS_COORDINATES_COL.LONGITUDE)));
        gpsCoordinate.setLatitude(cursor.getDouble(cursor.getColumnIndex(MySQLiteHelper.GPS_COORDINATES_COL.LATITUDE)));
        gpsCoordinate.setCUM_Chainage(cursor.getDouble(cursor
                .getColumnIndex(MySQLiteHelper.GPS_COORDINATES_COL.CUMULATIVE_CHAINAGE)));
        gpsCoordinate.setSection_Chainage(cursor.getDouble(cursor
                .getColumnIndex(MySQLiteHelper.GPS_COORDINATES_COL.SECTION_CHAINAGE)));
        gpsCoordinate.setDatetime(cursor.getString(cursor.getColumnIndex(MySQLiteHelper.GPS_COORDINATES_COL.DATETIME)));
        gpsCoordinate
                .setModeOfRedading(cursor.getInt(cursor.getColumnIndex(MySQLiteHelper.GPS_COORDINATES_COL.MODE_OF_READING)));
        gpsCoordinate.setSpeed(cursor.getFloat(cursor.getColumnIndex(MySQLiteHelper.GPS_COORDINATES_COL.SPEED)));
        gpsCoordinate.setAccuracy(cursor.getFloat(cursor.getColumnIndex(MySQLiteHelper.GPS_COORDINATES_COL.ACCURACY)));
        gpsCoordinate.setLineType(cursor.getInt(cursor.getColumnIndex(MySQLiteHelper.GPS_COORDINATES_COL.LINE_TYPE)));
        gpsCoordinate.setDirection(cursor.getInt(cursor.getColumnIndex(MySQLiteHelper.GPS_COORDINATES_COL.DIRECTION)));
        gpsCoordinate.setDistance(cursor.getDouble(cursor.getColumnIndex(MySQLiteHelper.GPS_COORDINATES_COL.DISTANCE)));
        gpsCoordinate.setSession(cursor.getLong(cursor.getColumnIndex(MySQLiteHelper.GPS_COORDINATES_COL.SESSION)));

        return gpsCoordinate;
    }

}
