/*
 * Defines the database schema and opens the database file. Table names are constants, and each
 * CREATE statement is built with String.format from the column-name constants in a nested class,
 * with each %s taking the next argument in order. The constructor places the file under the
 * directory returned by HelpClass.getSD(). onCreate runs all eight CREATE statements on a new
 * file; onUpgrade rebuilds only the GPS table, and only for files older than version 5. The data
 * sources each build their own instance and open it through getWritableDatabase.
 */
package cyrebex.sqlitedb;

import cyrebex.ccsvm.utility.HelpClass;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.util.Log;

public class MySQLiteHelper extends SQLiteOpenHelper
{
    // Database details
    private static final String DATABASE_NAME = "/ccsvm.db";
    /**
     * Raising this makes SQLiteOpenHelper call onUpgrade on an existing file with an older
     * version; a new file gets onCreate and is stamped with this version.
     */
    private static final int DATABASE_VERSION = 5;

    /**
     * The constructor joins getSD() + "ccsvm/databases" + "/ccsvm.db", so the file is
     * ccsvm/databases/ccsvm.db under getSD's directory; the joining slash comes from
     * DATABASE_NAME.
     */
    public static final String DATABASE_PATH = "ccsvm/databases";
    /**
     * The same two directory names as DATABASE_PATH, given as separate segments.
     */
    public static final String[] DATABASE_PATH_A = { "ccsvm", "databases" };

    // Table Names
    public static final String TABLE_NAME_TRACK_COORDINATES = "Track_coordinates";

    public static final String TABLE_NAME_MACHINE_COORDINATES_LOG = "CCS_Machine_Coordinates_Log";
    /**
     * BaseDataSource.CreateTable adds a row here for each table it sets up, except this one.
     */
    public static final String TABLE_NAME_DB_LOG = "DB_LOG";
    public static final String TABLE_NAME_MACHINE_INFO = "MACHINE_INFO";
    public static final String TABLE_NAME_OBJECT_CHAINAGES = "OBJECT_CHAINAGES";
    public static final String TABLE_NAME_SPEED_RESTRICTIONS = "SPEED_RESTRICTIONS";
    public static final String TABLE_NAME_WORK_SCHEDULE = "WORK_SCHEDULE";
    /**
     * The table that GPSDataSource works on.
     */
    public static final String TABLE_NAME_GPS_COORDINATES = "Track_GPR_coordinates";

    // This table holds the GPS coordinates
    public static final String DATABASE_CREATE_GPS_COORDINATES = String
            .format("create table if not exists %s( %s  integer primary key autoincrement, %s REAL NOT NULL, %s REAL NOT NULL, %s REAL NOT NULL, %s REAL NOT NULL, %s DATETIME NOT NULL, %s  integer  NOT NULL, %s REAL NOT NULL, %s REAL NOT NULL,  %s integer, %s integer, %s REAL NOT NULL,  %s integer );",
                    TABLE_NAME_GPS_COORDINATES, GPS_COORDINATES_COL.ID, GPS_COORDINATES_COL.LONGITUDE,
                    GPS_COORDINATES_COL.LATITUDE, GPS_COORDINATES_COL.CUMULATIVE_CHAINAGE,
                    GPS_COORDINATES_COL.SECTION_CHAINAGE, GPS_COORDINATES_COL.DATETIME,
                    GPS_COORDINATES_COL.MODE_OF_READING, GPS_COORDINATES_COL.SPEED, GPS_COORDINATES_COL.ACCURACY,
                    GPS_COORDINATES_COL.LINE_TYPE, GPS_COORDINATES_COL.DIRECTION, GPS_COORDINATES_COL.DISTANCE,
                    GPS_COORDINATES_COL.SESSION);
    /**
     * Being constants, these names are already available to the format call above, even though
     * they are declared below it. In that statement ID is the autoincrement key, LINE_TYPE,
     * DIRECTION and SESSION may be null, and every other column is NOT NULL.
     */
    public static class GPS_COORDINATES_COL
    {
        public static final String ID = "ID";
        public static final String LONGITUDE = "LONGITUDE";
        public static final String LATITUDE = "LATITUDE";
        public static final String CUMULATIVE_CHAINAGE = "CUMULATIVE_CHAINAGE";
        public static final String SECTION_CHAINAGE = "SECTION_CHAINAGE";
        public static final String DATETIME = "DATETIME";
        public static final String MODE_OF_READING = "MODE_OF_READING";
        public static final String SPEED = "SPEED";
        public static final String ACCURACY = "ACCURACY";
        public static final String LINE_TYPE = "LINE_TYPE";
        public static final String DIRECTION = "DIRECTION";
        public static final String DISTANCE = "DISTANCE";
        public static final String SESSION = "SESSION"; // Session time stamp
                                                        // grouping the rows
    }

    /**
     * TABLE_NAME_TRACK_COORDINATES stores track coordinates.
     */
    public static final String DATABASE_CREATE_TRACK_COORDINATES = String.format("create table if not exists %s( "
            + "%s  integer  NOT NULL, %s integer NOT NULL, %s REAL NOT NULL, %s REAL NOT NULL, %s REAL NOT NULL, "
            + "%s REAL NOT NULL, %s REAL NOT NULL, %s REAL NOT NULL, %s integer NOT NULL, %s integer NOT NULL, "
            + "%s integer NOT NULL, %s Real NOT NULL,%s Real NOT NULL);", TABLE_NAME_TRACK_COORDINATES,
            TRACK_COORDINATES_COL.ID, TRACK_COORDINATES_COL.TRACK_TYPE, TRACK_COORDINATES_COL.EASTING,
            TRACK_COORDINATES_COL.NORTHING, TRACK_COORDINATES_COL.LONGITUDE, TRACK_COORDINATES_COL.LATITUDE,
            TRACK_COORDINATES_COL.CUMULATIVE_CHAINAGE, TRACK_COORDINATES_COL.SECTION_CHAINAGE,
            TRACK_COORDINATES_COL.SECTION_ID, TRACK_COORDINATES_COL.READING_TYPE, TRACK_COORDINATES_COL.REVISION,
            TRACK_COORDINATES_COL.DIST_FROM_OTHERLINE, TRACK_COORDINATES_COL.CUMULATIVE_CHAINAGE_MACK);

    /**
     * This table has no primary key: ID is only NOT NULL, so duplicate IDs are accepted. All
     * thirteen columns are NOT NULL. A new column needs its placeholder and its name added at
     * matching positions in the format string and the argument list.
     */
    public static class TRACK_COORDINATES_COL
    {
        public static final String ID = "ID";
        public static final String TRACK_TYPE = "TRACK_TYPE";
        public static final String EASTING = "EASTING";
        public static final String NORTHING = "NORTHING";
        public static final String LONGITUDE = "LONGITUDE";
        public static final String LATITUDE = "LATITUDE";
        public static final String CUMULATIVE_CHAINAGE = "CUMULATIVE_CHAINAGE";
        public static final String CUMULATIVE_CHAINAGE_MACK = "CUMULATIVE_CHAINAGE_MACK";
        public static final String SECTION_CHAINAGE = "SECTION_CHAINAGE";
        public static final String SECTION_ID = "SECTION_ID";
        public static final String READING_TYPE = "READING_TYPE";
        public static final String REVISION = "REVISION";
        public static final String DIST_FROM_OTHERLINE = "DIST_FROM_OTHERLINE";
    }

    /**
     * TABLE_NAME_MACHINE_COORDINATES_LOG holds GPS coordinates received from
     * Machine.
     */
    public static final String DATABASE_CREATE_MACHINE_COORDINATES_LOG = String.format("create table if not exists %s( "
            + "%s  integer primary key autoincrement, %s REAL NOT NULL, %s REAL NOT NULL, %s "
            + "DATETIME NOT NULL, %s text not null );", TABLE_NAME_MACHINE_COORDINATES_LOG,
            MACHINE_COORDINATES_COL.COORDINATE_ID, MACHINE_COORDINATES_COL.LONGITUDE, MACHINE_COORDINATES_COL.LATITUDE,
            MACHINE_COORDINATES_COL.RECEIVED_TIME, MACHINE_COORDINATES_COL.GPS_RAW_DATA);

    /**
     * COORDINATE_ID is the autoincrement key; the other four columns are NOT NULL, so an insert
     * missing any of them fails.
     */
    public static class MACHINE_COORDINATES_COL
    {
        public static final String COORDINATE_ID = "COORDINATE_ID";
        public static final String LONGITUDE = "LONGITUDE";
        public static final String LATITUDE = "LATITUDE";
        public static final String RECEIVED_TIME = "RECEIVED_TIME";
        public static final String GPS_RAW_DATA = "GPS_RAW_DATA";
    }

    /**
     * TABLE_NAME_DB_LOG records which table was modified and when.
     */
    public static final String DATABASE_CREATE_DB_LOG = String.format("create table if not exists %s( "
            + "%s  integer primary key autoincrement, %s text NOT NULL, %s DATETIME not null ,%s integer);",
            TABLE_NAME_DB_LOG, DB_MODIFIED_COL.ID, DB_MODIFIED_COL.TABLE_NAME, DB_MODIFIED_COL.MODIFIED_AT,
            DB_MODIFIED_COL.TRACK_ID);

    /**
     * ID is the autoincrement key, TABLE_NAME and MODIFIED_AT are NOT NULL, and TRACK_ID may be
     * null. BaseDataSource writes MODIFIED_AT as text formatted by TimeShift.
     */
    public static class DB_MODIFIED_COL
    {
        public static final String ID = "ID";
        public static final String TABLE_NAME = "TABLE_NAME";
        public static final String MODIFIED_AT = "MODIFIED_AT";
        public static final String TRACK_ID = "TRACK_ID";
    }

    /**
     * This TABLE_NAME_MACHINE_INFO table stores the machine name, baud rate
     * and serial port.
     */
    public static final String DATABASE_CREATE_MACHINE_INFO = String.format("create table if not exists %s( "
            + "%s text NOT NULL, %s integer NOT NULL, %s text NOT NULL);", TABLE_NAME_MACHINE_INFO,
            MACHINE_INFO_COL.MACHINE_NAME, MACHINE_INFO_COL.MACHINE_BAUDRATE, MACHINE_INFO_COL.MACHINE_PORT);

    /**
     * Column names for the MACHINE_INFO statement: the column named by MACHINE_NAME is text,
     * MACHINE_BAUDRATE's column is integer and MACHINE_PORT's column is text. All three are NOT
     * NULL, with no key.
     */
    public static class MACHINE_INFO_COL
    {
        public static final String MACHINE_NAME = "MODIFIED_AT";
        public static final String MACHINE_BAUDRATE = "BAUDRATE";
        public static final String MACHINE_PORT = "MACHINE_PORT";
    }

    /**
     * TABLE_NAME_OBJECT_CHAINAGES stores the coordinates and types of chainage
     * objects.
     */
    public static final String DATABASE_CREATE_OBJECT_CHAINAGES = String.format("create table if not exists %s( "
            + "%s  integer  NOT NULL,  %s text NOT NULL, %s integer NOT NULL, %s REAL NOT NULL, %s REAL NOT NULL, "
            + "%s REAL NOT NULL, %s integer NOT NULL );", TABLE_NAME_OBJECT_CHAINAGES, OBJECT_CHAINAGES_COL.ID,
            OBJECT_CHAINAGES_COL.STATION_CODE, OBJECT_CHAINAGES_COL.LINE_TYPE, OBJECT_CHAINAGES_COL.LONGITUDE,
            OBJECT_CHAINAGES_COL.LATITUDE, OBJECT_CHAINAGES_COL.CUMULATIVE_CHAINAGE_MARK,
            OBJECT_CHAINAGES_COL.OBJECT_TYPE);

    /**
     * All seven columns are NOT NULL, with no primary key. STATION_CODE is text, the chainage mark
     * and both coordinates are REAL, and the rest are integers.
     */
    public static class OBJECT_CHAINAGES_COL
    {
        public static final String ID = "ID";
        public static final String STATION_CODE = "STATION_CODE";
        public static final String LINE_TYPE = "LINE_TYPE";
        public static final String LONGITUDE = "LONGITUDE";
        public static final String LATITUDE = "LATITUDE";
        public static final String CUMULATIVE_CHAINAGE_MARK = "CUMULATIVE_CHAINAGE_MARK";
        public static final String OBJECT_TYPE = "OBJECT_TYPE";
    }

    /**
     * This table holds speed restrictions per machine and track type, between
     * two chainages and two times.
     */
    public static final String DATABASE_CREATE_SPEED_RESTRICTIONS = String.format("create table if not exists %s( "
            + "%s  integer  NOT NULL, %s integer NOT NULL, %s integer NOT NULL, %s REAL NOT NULL, %s "
            + "REAL NOT NULL, %s REAL NOT NULL, %s DATETIME NOT NULL, %s DATETIME NOT NULL );",
            TABLE_NAME_SPEED_RESTRICTIONS, SPEED_RESTRICTIONS_COL.ID, SPEED_RESTRICTIONS_COL.MACHINE_ID,
            SPEED_RESTRICTIONS_COL.TRACK_TYPE, SPEED_RESTRICTIONS_COL.FROM_CHAINAGE,
            SPEED_RESTRICTIONS_COL.TO_CHAINAGE, SPEED_RESTRICTIONS_COL.SPEED, SPEED_RESTRICTIONS_COL.FROM_TIME,
            SPEED_RESTRICTIONS_COL.TO_TIME);

    /**
     * All columns are NOT NULL, with no key. ID, MACHINE_ID and TRACK_TYPE are integer, the two
     * chainages and SPEED are REAL, and FROM_TIME and TO_TIME are DATETIME.
     */
    public static class SPEED_RESTRICTIONS_COL
    {
        public static final String ID = "ID";
        public static final String MACHINE_ID = "MACHINE_ID";
        public static final String TRACK_TYPE = "TRACK_TYPE";
        public static final String FROM_CHAINAGE = "FROM_CHAINAGE";
        public static final String TO_CHAINAGE = "TO_CHAINAGE";
        public static final String SPEED = "SPEED";
        public static final String FROM_TIME = "FROM_TIME";
        public static final String TO_TIME = "TO_TIME";
    }

    /**
     * This table holds Work Schedule Information
     */

    public static final String DATABASE_CREATE_WORK_SCHEDULE = String.format("create table if not exists %s( "
            + "%s  integer  NOT NULL, %s integer NOT NULL, %s integer NOT NULL, %s integer NOT NULL, %s "
            + "integer NOT NULL, %s DATETIME NOT NULL, %s DATETIME NOT NULL,%s REAL NOT NULL, %s REAL NOT NULL);",
            TABLE_NAME_WORK_SCHEDULE, WORK_SCHEDULE_COL.SHEDULEID, WORK_SCHEDULE_COL.DIRECTION,
            WORK_SCHEDULE_COL.MACHINEID, WORK_SCHEDULE_COL.TRACKTYPE, WORK_SCHEDULE_COL.WORKTYPE,
            WORK_SCHEDULE_COL.DURATIONFROMTIME, WORK_SCHEDULE_COL.DURATIONTOTIME, WORK_SCHEDULE_COL.LOCATIONFROMKM,
            WORK_SCHEDULE_COL.LOCATIONTOKM);

    /**
     * SHEDULEID through WORKTYPE are integer, the two duration times are DATETIME and the two
     * locations are REAL, all NOT NULL with no key. These strings are the actual column names, so
     * queries must spell them exactly as given.
     */
    public static class WORK_SCHEDULE_COL
    {
        public static final String SHEDULEID = "SHEDULEID";
        public static final String DIRECTION = "DIRECTION";
        public static final String MACHINEID = "MACHINEID";
        public static final String TRACKTYPE = "TRACKTYPE";
        public static final String WORKTYPE = "WORKTYPE";
        public static final String DURATIONFROMTIME = "DURATIONFROMTIME";
        public static final String DURATIONTOTIME = "DURATIONTOTIME";
        public static final String LOCATIONFROMKM = "LOCATIONFROMKM";
        public static final String LOCATIONTOKM = "LOCATIONTOKM";
    }

    /**
     * The name passed is the built path: a getSD() result of X gives X +
     * "ccsvm/databases/ccsvm.db". The null factory selects default cursors, and the file is only
     * opened on the first getWritableDatabase call.
     */
    public MySQLiteHelper(Context context)
    {
        super(context, HelpClass.getSD() + DATABASE_PATH + DATABASE_NAME, null, DATABASE_VERSION);
    }

    /**
     * SQLiteOpenHelper calls this when the file has no database yet. Every statement is
     * create-if-not-exists, so running one again, as BaseDataSource.CreateTable does for its own
     * table, leaves existing rows alone.
     */
    @Override
    public void onCreate(SQLiteDatabase mdatabase)
    {
        mdatabase.execSQL(DATABASE_CREATE_TRACK_COORDINATES);
        mdatabase.execSQL(DATABASE_CREATE_MACHINE_COORDINATES_LOG);
        mdatabase.execSQL(DATABASE_CREATE_DB_LOG);
        mdatabase.execSQL(DATABASE_CREATE_MACHINE_INFO);
        mdatabase.execSQL(DATABASE_CREATE_OBJECT_CHAINAGES);
        mdatabase.execSQL(DATABASE_CREATE_SPEED_RESTRICTIONS);
        mdatabase.execSQL(DATABASE_CREATE_WORK_SCHEDULE);
        mdatabase.execSQL(DATABASE_CREATE_GPS_COORDINATES);
    }

    /**
     * Only the GPS table is rebuilt here; the other tables keep their rows. Going from version 4
     * to 5 drops the GPS table and recreates it empty; going from 5 to a later version changes
     * nothing beyond the log line.
     */
    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion)
    {
        Log.w(MySQLiteHelper.class.getName(), "Upgrading database from version " + oldVersion + " to " + newVersion
                + ", which will destroy all old data");

        if (oldVersion < 5)
        {
            // Removes every GPS row; IF EXISTS lets this run even when the old file never had the
            // table.
            db.execSQL("DROP TABLE IF EXISTS " + TABLE_NAME_GPS_COORDINATES);

            // Recreates the table empty with the current column set.
            db.execSQL(DATABASE_CREATE_GPS_COORDINATES);
        }
    }
}
