/*
 * Keeps speed restrictions in the SPEED_RESTRICTIONS table, each covering a chainage span on one
 * track type between a start time and an end time. It also answers which restrictions apply to a
 * stretch of track at the present moment. The constructor runs AssignColumns to set the column
 * list, table name, key and create statement and to call CreateTable before any other call. Create
 * and update write every column and turn the two times into text with TimeShift.formatDate, and
 * cursorToSpeedRestriction parses them back with TimeShift.parse. getAllSpeedRestriction filters
 * rows by chainage overlap and the current time and returns smaller LineChainage objects built by
 * cursorTo.
 */
package cyrebex.sqlitedb;

import cyrebex.ccsvm.entites.LineChainage;
import cyrebex.ccsvm.entites.SpeedRestriction;
import cyrebex.ccsvm.entites.TableUpdateLog;
import cyrebex.ccsvm.utility.TimeShift;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

public class SpeedRestrictionsDataSource extends BaseDataSource {

    public SpeedRestrictionsDataSource(Context context) {
        super(context);
        AssignColumns();
    }

    @Override
    public void AssignColumns(){
        // The MACHINE_ID column holds the entity's restriction type and TRACK_TYPE its line type,
        // as the write and read methods map them.
        allColumns = new String[]{"ID", "TRACK_TYPE",
                "MACHINE_ID", "FROM_CHAINAGE", "TO_CHAINAGE"
                , "FROM_TIME", "TO_TIME", "SPEED"};
        TABLE_NAME="SPEED_RESTRICTIONS";
        PrimaryKeyColumn = "ID";
        CREATE_TABLE = MySQLiteHelper.DATABASE_CREATE_SPEED_RESTRICTIONS;
        CreateTable();
    }

    /**
     * The log entry carries this table's name, the given id and track id, and the time parsed from
     * date, and goes to the inherited Update_Log.
     */
    public void UpdateLog(int id, String date,
                          long trackid){
        TableUpdateLog tableUpdate_log = new TableUpdateLog();
        tableUpdate_log.setId(id);
        tableUpdate_log.setTable_name(TABLE_NAME);
        tableUpdate_log.setTrackId(trackid);
        tableUpdate_log.setMODIFIED_AT(TimeShift.parse(date));
        Update_Log(tableUpdate_log);
    }


    /**
     * @param speedRestriction Entity to Insert
     * @return true on successful insert, false when the insert failed
     */
    public boolean CreateSpeedRestriction(SpeedRestriction speedRestriction) {
        // Any exception raised while building or inserting the row is printed and turns into
        // false, the same result as an insert that returns -1.
        try {
            ContentValues values = new ContentValues();
            values.put("ID", speedRestriction.getId());
            values.put("TRACK_TYPE", speedRestriction.getLineType());
            values.put("MACHINE_ID", speedRestriction.getRestrictionType());
            values.put("FROM_CHAINAGE", speedRestriction.getFromChainage());
            values.put("TO_CHAINAGE", speedRestriction.getToChainage());
            // Times are stored as text in TimeShift's format; getAllSpeedRestriction compares
            // these strings against the current time formatted the same way.
            values.put("FROM_TIME", TimeShift.formatDate(speedRestriction.getFromdatetime()));
            values.put("TO_TIME", TimeShift.formatDate(speedRestriction.getToDatetime()));
            values.put("SPEED", speedRestriction.getSpeed());
            {
                long insertId = database.insert(TABLE_NAME, null,
                        values);
                if (insertId > 0) {
                    return true;
                }
            }
        }
        catch (Exception ex){
            ex.printStackTrace();
        }

        return false;
    }

    /**
     * @param speedRestriction update entity values
     * @return true on successful update, false when the update failed
     */
    public Boolean UpdateSpeedRestriction(SpeedRestriction speedRestriction) {
        try {
            ContentValues values = new ContentValues();
            values.put("ID", speedRestriction.getId());
            values.put("TRACK_TYPE", speedRestriction.getLineType());
            values.put("MACHINE_ID", speedRestriction.getRestrictionType());
            values.put("FROM_CHAINAGE", speedRestriction.getFromChainage());
            values.put("TO_CHAINAGE", speedRestriction.getToChainage());
            values.put("FROM_TIME", TimeShift.formatDate(speedRestriction.getFromdatetime()));
            values.put("TO_TIME", TimeShift.formatDate(speedRestriction.getToDatetime()));
            values.put("SPEED", speedRestriction.getSpeed());
            {
                // Only the ID picks the row to change; the ID column itself is rewritten with the
                // same value.
                long updatedrows = database.update(TABLE_NAME, values, "ID"
                        + " = " + speedRestriction.getId(), null);
                if (updatedrows > 0) {
                    return true;
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return false;
    }

    public void DeleteSpeedRestriction(SpeedRestriction speedRestriction) {
        long id = speedRestriction.getId();
        // Deletes by ID alone; if no row has that id, nothing is removed.
        database.delete(TABLE_NAME, "ID"
                + " = " + id, null);
    }

    public List<SpeedRestriction> getAllSpeedRestrictions() {
        List<SpeedRestriction> SpeedRestrictions = new ArrayList<SpeedRestriction>();

        Cursor cursor = database.query(TABLE_NAME,
                allColumns, null, null, null, null, null);

        // On an empty table the cursor starts past the end, so an empty list comes back.
        cursor.moveToFirst();
        while (!cursor.isAfterLast()) {
            SpeedRestriction speedRestriction = cursorToSpeedRestriction(cursor);
            SpeedRestrictions.add(speedRestriction);
            cursor.moveToNext();
        }
        // Make sure to close the cursor
        cursor.close();
        return SpeedRestrictions;
    }

    /**
     * Reads each column by name, so the order of allColumns does not matter here; chainages and
     * speed come back as floats.
     */
    private SpeedRestriction cursorToSpeedRestriction(Cursor cursor) {
        SpeedRestriction speedRestriction = new SpeedRestriction();
        speedRestriction.setId(cursor.getInt(cursor.getColumnIndex("ID")));
        speedRestriction.setLineType(cursor.getInt(cursor.getColumnIndex("TRACK_TYPE")));
        speedRestriction.setRestrictionType(cursor.getInt(cursor.getColumnIndex("MACHINE_ID")));
        speedRestriction.setFromChainage(cursor.getFloat(cursor.getColumnIndex("FROM_CHAINAGE")));
        speedRestriction.setToChainage(cursor.getFloat(cursor.getColumnIndex("TO_CHAINAGE")));
        speedRestriction.setSpeed(cursor.getFloat(cursor.getColumnIndex("SPEED")));
        // The stored text is parsed back into dates, the reverse of the TimeShift.formatDate calls
        // made on write.
        speedRestriction.setFromdatetime(TimeShift.parse(cursor.getString(cursor.getColumnIndex("FROM_TIME"))));
        speedRestriction.setToDatetime(TimeShift.parse(cursor.getString(cursor.getColumnIndex("TO_TIME"))));
        return speedRestriction;
    }

    /**
     * get all speed restrictions between 2 chainages that are in force now
     * @param ChainageStart start chainage of the track section
     * @param ChainageEnd end chainage of the track section
     * @return List<LineChainage>
     */
    public List<LineChainage> getAllSpeedRestriction(float ChainageStart, float ChainageEnd) {
        List<LineChainage> lineChainages = new ArrayList<LineChainage>();
        // Example for the range 100 to 200: a restriction from 150 to 300 matches through
        // FROM_CHAINAGE, one from 50 to 120 through TO_CHAINAGE, and one from 50 to 300, which
        // covers the whole range, through the range's start.
        String strCond = String.format("( %s BETWEEN %s AND %s", "FROM_CHAINAGE", ChainageStart, ChainageEnd) +
                " OR " + String.format("%s BETWEEN %s AND %s", "TO_CHAINAGE", ChainageStart, ChainageEnd)+
                " OR ? BETWEEN FROM_CHAINAGE AND TO_CHAINAGE)" +
                " AND " + String.format("'%s' BETWEEN %s AND %s", TimeShift.formatDate(Calendar.getInstance().getTime()), "FROM_TIME", "TO_TIME");
        // The single ? is bound to ChainageStart as text, so 100.0f is passed as "100.0".
        Cursor cursor = database.query(TABLE_NAME, allColumns,
                strCond, new String[]{Float.toString(ChainageStart)}, null, null, null);
        cursor.moveToFirst();
        while (!cursor.isAfterLast()) {
            LineChainage lineChainage = cursorTo(cursor);
            lineChainages.add(lineChainage);
            cursor.moveToNext();
        }
        // Make sure to close the cursor
        cursor.close();
        return lineChainages;
    }

    /**
     * convert cursor row to LineChainage entity
     * @param cursor cursor to get values from
     * @return LineChainage
     */
    protected LineChainage cursorTo(Cursor cursor) {
        LineChainage lineChainage = new LineChainage();
        lineChainage.setIsUpline(cursor.getInt(cursor.getColumnIndex("TRACK_TYPE")));
        lineChainage.setRestrictionType(cursor.getInt(cursor.getColumnIndex("MACHINE_ID")));
        lineChainage.setFromChainage(cursor.getFloat(cursor.getColumnIndex("FROM_CHAINAGE")));
        lineChainage.setToChainage(cursor.getFloat(cursor.getColumnIndex("TO_CHAINAGE")));
        return lineChainage;
    }
}
