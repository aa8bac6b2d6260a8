/*
 * Manages the DB_LOG table, which holds rows of logged table names with a modification time and
 * track id. After AssignColumns sets the columns and create statement and calls CreateTable,
 * callers can list all rows or the rows for one table name, delete one row or all of them, and
 * seed missing entries. insertTables checks five table names in turn. Where no row exists yet for
 * a name, it adds one stamped with the current time through the inherited CreateDB_Log, so calling
 * it again adds nothing for names that already have a row.
 */
package cyrebex.sqlitedb;

import cyrebex.ccsvm.entites.TableUpdateLog;
import cyrebex.ccsvm.utility.TimeShift;

import android.content.Context;
import android.database.Cursor;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

public class TableUpdateLogDataSource extends BaseDataSource {

    public TableUpdateLogDataSource(Context context) {
        super(context);
        AssignColumns();
    }

    @Override
    public void AssignColumns(){
        allColumns = new String[]{"ID",
                "TABLE_NAME", "MODIFIED_AT",
                "TRACK_ID"};
        TABLE_NAME="DB_LOG";
        CREATE_TABLE = MySQLiteHelper.DATABASE_CREATE_DB_LOG;
        CreateTable();
    }


    /**
     * Here TABLE_NAME is "DB_LOG", so the entry passed to Update_Log names the log table itself.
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

    public void DeleteDB_Log(TableUpdateLog tableUpdate_log) {
        long id = tableUpdate_log.getId();
        // Deletes by ID only; any other fields of the given entry are ignored.
        database.delete(TABLE_NAME, "ID"
                + " = " + id, null);
    }

    public List<TableUpdateLog> getAllDBLogs() {
        List<TableUpdateLog> tableUpdateLogs = new ArrayList<TableUpdateLog>();

        Cursor cursor = database.query(TABLE_NAME,
                allColumns, null, null, null, null, null);

        cursor.moveToFirst();
        while (!cursor.isAfterLast()) {
            TableUpdateLog tableUpdateLog = cursorToDB_Log(cursor);
            tableUpdateLogs.add(tableUpdateLog);
            cursor.moveToNext();
        }
        // Make sure to close the cursor
        cursor.close();
        return tableUpdateLogs;
    }

    /**
     * TableName is bound as a parameter rather than built into the clause; an exception is
     * printed, and the rows read so far, possibly none, are returned.
     */
    public List<TableUpdateLog> getAllDBLogs(String TableName) {

        List<TableUpdateLog> tableUpdateLogs = new ArrayList<TableUpdateLog>();
        try {
            Cursor cursor = database.query(TABLE_NAME,
                    allColumns, "TABLE_NAME" + " = ?", new String[]{TableName}, null, null, null);

            cursor.moveToFirst();
            while (!cursor.isAfterLast()) {
                TableUpdateLog tableUpdateLog = cursorToDB_Log(cursor);
                tableUpdateLogs.add(tableUpdateLog);
                cursor.moveToNext();
            }
            // Make sure to close the cursor
            cursor.close();
        }
        catch (Exception ex){
            ex.printStackTrace();
        }
        return tableUpdateLogs;
    }

    public void DeleteDB_LogAll() {
        // A null where clause clears every log row, so a later insertTables would seed all five
        // names again.
        database.delete(TABLE_NAME, null, null);
    }


    /**
     * One TableUpdateLog object is reused for each missing name, with only its table name and time
     * reset before each CreateDB_Log call.
     */
    public void insertTables(){
        try{
            TableUpdateLog tableUpdate_log = new TableUpdateLog();
            List<TableUpdateLog> TableLogs = getAllDBLogs("Track_coordinates");
            // An empty result, which getAllDBLogs(String) also returns after an error, is taken to
            // mean that no row exists yet for that name.
            if(TableLogs.size()==0){
                tableUpdate_log.setTable_name("Track_coordinates");
                tableUpdate_log.setMODIFIED_AT(Calendar.getInstance().getTime());
                CreateDB_Log(tableUpdate_log);
            }

            List<TableUpdateLog> TableLogsMcoordlog = getAllDBLogs("CCS_Machine_Coordinates_Log");
            if(TableLogsMcoordlog.size()==0){
                tableUpdate_log.setTable_name("CCS_Machine_Coordinates_Log");
                tableUpdate_log.setMODIFIED_AT(Calendar.getInstance().getTime());
                CreateDB_Log(tableUpdate_log);
            }
            List<TableUpdateLog> TableLogsOC = getAllDBLogs("OBJECT_CHAINAGES");
            if(TableLogsOC.size()==0){
                tableUpdate_log.setTable_name("OBJECT_CHAINAGES");
                tableUpdate_log.setMODIFIED_AT(Calendar.getInstance().getTime());
                CreateDB_Log(tableUpdate_log);
            }
            List<TableUpdateLog> TableLogsSR = getAllDBLogs("SPEED_RESTRICTIONS");
            if(TableLogsSR.size()==0){
                tableUpdate_log.setTable_name("SPEED_RESTRICTIONS");
                tableUpdate_log.setMODIFIED_AT(Calendar.getInstance().getTime());
                CreateDB_Log(tableUpdate_log);
            }
            List<TableUpdateLog> TableLogsWS = getAllDBLogs("WORK_SCHEDULE");
            if(TableLogsWS.size()==0){
                tableUpdate_log.setTable_name("WORK_SCHEDULE");
                tableUpdate_log.setMODIFIED_AT(Calendar.getInstance().getTime());
                CreateDB_Log(tableUpdate_log);
            }

        }
        catch (Exception ex){
            // An exception at any step is printed and skips the names after it; rows already
            // created stay in place.
            ex.printStackTrace();
        }
    }
}
