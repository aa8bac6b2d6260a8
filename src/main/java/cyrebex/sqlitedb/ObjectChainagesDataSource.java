/*
 * Stores object chainage records in the OBJECT_CHAINAGES table through the database handle
 * inherited from BaseDataSource. Each record holds a station code, line type, longitude and
 * latitude, cumulative chainage mark and object type. The constructor runs AssignColumns, which
 * sets the column list, table name, key column and create statement and then calls CreateTable, so
 * these fields are set before any insert, update, delete or query. Writes map an ObjectChainage to
 * ContentValues by column name, and reads walk a cursor and turn each row back into an
 * ObjectChainage through cursorToObjectChainage. UpdateLog records a change for this table by
 * handing a TableUpdateLog to the inherited Update_Log.
 */
package cyrebex.sqlitedb;

import cyrebex.ccsvm.entites.ObjectChainage;
import cyrebex.ccsvm.entites.TableUpdateLog;
import cyrebex.ccsvm.utility.TimeShift;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;

import java.util.ArrayList;
import java.util.List;

public class ObjectChainagesDataSource extends BaseDataSource {
    @Override
    public void AssignColumns(){
        // allColumns fixes which columns every query returns; cursorToObjectChainage finds each
        // value by name, and getColumnIndex returns -1 for a name that is not in this list.
        allColumns = new String[]{"ID", "STATION_CODE",
                "LINE_TYPE", "LONGITUDE", "LATITUDE"
                , "CUMULATIVE_CHAINAGE_MARK", "OBJECT_TYPE"};
        TABLE_NAME="OBJECT_CHAINAGES";
        PrimaryKeyColumn = "ID";
        CREATE_TABLE = MySQLiteHelper.DATABASE_CREATE_OBJECT_CHAINAGES;
        CreateTable();
    }

    /**
     * Builds a log entry stamped with this table's name and the given id and track id, with the
     * modification time parsed from date by TimeShift.parse, and passes it to the inherited
     * Update_Log.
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

    public ObjectChainagesDataSource(Context context) {
        super(context);
        AssignColumns();
    }




    /**
     * Inserts one row with every column, including the caller's ID. SQLiteDatabase.insert returns
     * -1 on error, so only a positive row id is reported as true.
     */
    public boolean CreateObjectChainage(ObjectChainage objectChainage) {
        ContentValues values = new ContentValues();
        values.put("ID", objectChainage.getId());
        values.put("LINE_TYPE", objectChainage.getTrack_type());
        values.put("LONGITUDE", objectChainage.getLongitude());
        values.put("LATITUDE", objectChainage.getLatitude());
        values.put("CUMULATIVE_CHAINAGE_MARK", objectChainage.getCumulative_chainage_mark());
        values.put("OBJECT_TYPE", objectChainage.getObject_type());
        values.put("STATION_CODE", objectChainage.getStationCode());
        long insertId = database.insert(TABLE_NAME, null,
                values);
        if (insertId > 0) {

            return true;
        }
        else {
            return false;
        }
    }

    /**
     * Unlike CreateObjectChainage, any exception here is caught and printed, and the method then
     * returns false, the same result as when no row matched.
     */
    public Boolean UpdateObjectChainage(ObjectChainage objectChainage) {
            try {
                ContentValues values = new ContentValues();
                values.put("ID", objectChainage.getId());
                values.put("LINE_TYPE", objectChainage.getTrack_type());
                values.put("LONGITUDE", objectChainage.getLongitude());
                values.put("LATITUDE", objectChainage.getLatitude());
                values.put("CUMULATIVE_CHAINAGE_MARK", objectChainage.getCumulative_chainage_mark());
                values.put("OBJECT_TYPE", objectChainage.getObject_type());
                values.put("STATION_CODE", objectChainage.getStationCode());
                // Matches on both ID and OBJECT_TYPE, so a row with the same ID but another object
                // type is left unchanged; for id 7 and type 3 the clause reads "ID = 7 AND
                // OBJECT_TYPE = 3".
                String cond = String.format("%s = %s AND %s = %s", "ID", objectChainage.getId(),
                        "OBJECT_TYPE", objectChainage.getObject_type());
                long updatedrows = database.update(TABLE_NAME, values, cond, null);
                if (updatedrows > 0) {
                    return true;
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        return false;
    }

    public void DeleteObject_Chainage(ObjectChainage objectChainage) {
        long id = objectChainage.getId();
        // Removes every row whose ID equals the entity's id, whatever its object type, unlike the
        // update, which also checks OBJECT_TYPE.
        database.delete(TABLE_NAME, "ID"
                + " = " + id, null);
    }
    public void DeleteObjectChainage() {
        // A null where clause deletes every row of the table.
        database.delete(TABLE_NAME, null, null);
    }

    public List<ObjectChainage> getAllObject_Chainages() {
        List<ObjectChainage> object_Chainages = new ArrayList<ObjectChainage>();

        Cursor cursor = database.query(TABLE_NAME,
                allColumns, null, null, null, null, null);

        // moveToFirst on an empty result leaves the cursor after the last row, so the loop does
        // not run and an empty list is returned.
        cursor.moveToFirst();
        while (!cursor.isAfterLast()) {
            ObjectChainage objectChainage = cursorToObjectChainage(cursor);
            object_Chainages.add(objectChainage);
            cursor.moveToNext();
        }
        // Make sure to close the cursor
        cursor.close();
        return object_Chainages;
    }

    private ObjectChainage cursorToObjectChainage(Cursor cursor) {
        ObjectChainage objectChainage = new ObjectChainage();
        objectChainage.setId(cursor.getInt(cursor.getColumnIndex("ID")));
        objectChainage.setTrack_type(cursor.getInt(cursor.getColumnIndex("LINE_TYPE")));
        objectChainage.setLongitude(cursor.getDouble(cursor.getColumnIndex("LONGITUDE")));
        objectChainage.setLatitude(cursor.getDouble(cursor.getColumnIndex("LATITUDE")));
        objectChainage.setCumulative_chainage_mark(cursor.getFloat(cursor.getColumnIndex("CUMULATIVE_CHAINAGE_MARK")));
        objectChainage.setObject_type(cursor.getInt(cursor.getColumnIndex("OBJECT_TYPE")));
        objectChainage.setStationCode(cursor.getString(cursor.getColumnIndex("STATION_CODE")));
        return objectChainage;
    }


    /**
     * SQL BETWEEN includes both ends, so with 100.0 and 200.0 marks of exactly 100.0 and 200.0 are
     * both returned; if ChainageStart is greater than ChainageEnd nothing matches.
     */
    public List<ObjectChainage> getAllObjectChainageBetween(double ChainageStart, double ChainageEnd){
        List<ObjectChainage> objectChainages = new ArrayList<ObjectChainage>();
        Cursor cursor = database.query(TABLE_NAME, allColumns,
                "CUMULATIVE_CHAINAGE_MARK" + " BETWEEN " +ChainageStart + " and "+ ChainageEnd, null, null, null, null);
        cursor.moveToFirst();
        while (!cursor.isAfterLast()) {
            ObjectChainage objectChainage = cursorToObjectChainage(cursor);
            objectChainages.add(objectChainage);
            cursor.moveToNext();
        }
        // Make sure to close the cursor
        cursor.close();
        return objectChainages;
    }
}
