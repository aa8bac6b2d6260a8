/*
 * Stores work schedules in the WORK_SCHEDULE table and turns those active now over a chainage
 * range into LineChainage restrictions. Dates are written as text through TimeShift.formatDate and
 * read back with TimeShift.parse, so stored times compare only as strings in that format. The
 * constructor calls AssignColumns to set the shared table name, columns and primary key and to
 * create the table before any other call. UpdateLog hands a TableUpdateLog naming this table to
 * the base class's Update_Log.
 */
package cyrebex.sqlitedb;

import cyrebex.ccsvm.entites.LineChainage;
import cyrebex.ccsvm.entites.TableUpdateLog;
import cyrebex.ccsvm.entites.WorkSchedule;
import cyrebex.ccsvm.utility.TimeShift;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

public class WorkScheduleDataSource extends BaseDataSource {

	public WorkScheduleDataSource(Context context) {
		super(context);
		AssignColumns();
	}

	@Override
	public void AssignColumns() {
		// The trailing comma is legal Java and adds no element, so there are nine columns;
		// cursorToWorkSchedule reads each of them by name.
		allColumns = new String[] { "SHEDULEID",
				"DIRECTION", "MACHINEID",
				"TRACKTYPE", "WORKTYPE",
				"DURATIONFROMTIME", "DURATIONTOTIME",
				"LOCATIONFROMKM", "LOCATIONTOKM", };
		TABLE_NAME = "WORK_SCHEDULE";
		PrimaryKeyColumn = "SHEDULEID";
		CREATE_TABLE = MySQLiteHelper.DATABASE_CREATE_WORK_SCHEDULE;
		CreateTable();
	}

	/**
	 * date must be in a form TimeShift.parse accepts, since it becomes MODIFIED_AT; TABLE_NAME is
	 * already set by the constructor's AssignColumns call.
	 */
	public void UpdateLog(int id, String date, long trackid) {
		TableUpdateLog tableUpdate_log = new TableUpdateLog();
		tableUpdate_log.setId(id);
		tableUpdate_log.setTable_name(TABLE_NAME);
		tableUpdate_log.setTrackId(trackid);
		tableUpdate_log.setMODIFIED_AT(TimeShift.parse(date));
		Update_Log(tableUpdate_log);
	}

	public boolean CreateWorkSchedule(WorkSchedule workSchedule) {

		ContentValues values = new ContentValues();

		values.put("SHEDULEID", workSchedule.getScheduleId());
		values.put("DIRECTION", workSchedule.getDirection());
		values.put("MACHINEID", workSchedule.getMachineID());
		values.put("TRACKTYPE", workSchedule.getTrackType());
		values.put("WORKTYPE", workSchedule.getWorkType());
		// Both times are stored as formatDate text, the same format getAllWorkSchedule builds for
		// the current time, so the BETWEEN there compares values written the same way.
		values.put("DURATIONFROMTIME",
				TimeShift.formatDate(workSchedule.getDurationFromTime()));
		values.put("DURATIONTOTIME",
				TimeShift.formatDate(workSchedule.getDurationToTime()));
		values.put("LOCATIONFROMKM",
				workSchedule.getLocationFromKm());
		values.put("LOCATIONTOKM", workSchedule.getLocationToKm());

		long insertId = database.insert(TABLE_NAME,
				null, values);

		if (insertId > 0) {
			return true;
		} else
			return false;
	}

	public Boolean UpdateWorkSchedule(WorkSchedule workSchedule) {
		try {
			ContentValues values = new ContentValues();

			values.put("SHEDULEID", workSchedule.getScheduleId());
			values.put("DIRECTION", workSchedule.getDirection());
			values.put("MACHINEID", workSchedule.getMachineID());
			values.put("TRACKTYPE", workSchedule.getTrackType());
			values.put("WORKTYPE", workSchedule.getWorkType());
			values.put("DURATIONFROMTIME",
					TimeShift.formatDate(workSchedule.getDurationFromTime()));
			values.put("DURATIONTOTIME",
					TimeShift.formatDate(workSchedule.getDurationToTime()));
			values.put("LOCATIONFROMKM",
					workSchedule.getLocationFromKm());
			values.put("LOCATIONTOKM",
					workSchedule.getLocationToKm());

			// Matches on SHEDULEID; zero affected rows and a caught exception both end in false.
			long result = database.update(TABLE_NAME,
					values,
					"SHEDULEID" + " = "
							+ workSchedule.getScheduleId(), null);

			if (result > 0) {
				return true;
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		return false;
	}

	public void DeleteWorkSchedule(WorkSchedule workSchedule) {
		long id = workSchedule.getScheduleId();
		// The delete count is ignored, so an ID with no row passes silently.
		database.delete(TABLE_NAME,
				"SHEDULEID" + " = " + id, null);
	}

	public List<WorkSchedule> getAllWorkSchedules() {
		List<WorkSchedule> workSchedules = new ArrayList<WorkSchedule>();

		Cursor cursor = database.query(TABLE_NAME, allColumns, null, null,
				null, null, null);

		cursor.moveToFirst();
		while (!cursor.isAfterLast()) {
			WorkSchedule workSchedule = cursorToWorkSchedule(cursor);
			workSchedules.add(workSchedule);
			cursor.moveToNext();
		}
		// make sure to close the cursor
		cursor.close();
		return workSchedules;
	}

	private WorkSchedule cursorToWorkSchedule(Cursor cursor) {
		WorkSchedule workSchedule = new WorkSchedule();
		workSchedule.setScheduleId(cursor.getInt(cursor
				.getColumnIndex("SHEDULEID")));
		workSchedule.setDirection(cursor.getInt(cursor
				.getColumnIndex("DIRECTION")));
		workSchedule.setMachineID(cursor.getInt(cursor
				.getColumnIndex("MACHINEID")));
		workSchedule.setTrackType(cursor.getInt(cursor
				.getColumnIndex("TRACKTYPE")));
		workSchedule.setWorkType(cursor.getInt(cursor
				.getColumnIndex("WORKTYPE")));
		// Times come back through TimeShift.parse on the stored text, the reverse of formatDate on
		// write.
		workSchedule.setDurationFromTime(TimeShift.parse(cursor.getString(cursor
				.getColumnIndex("DURATIONFROMTIME"))));
		workSchedule.setDurationToTime(TimeShift.parse(cursor.getString(cursor
				.getColumnIndex("DURATIONTOTIME"))));
		workSchedule.setLocationFromKm(cursor.getDouble(cursor
				.getColumnIndex("LOCATIONFROMKM")));
		workSchedule.setLocationToKm(cursor.getDouble(cursor
				.getColumnIndex("LOCATIONTOKM")));
		return workSchedule;
	}

	public List<LineChainage> getAllWorkSchedule(float min, float max) {
		List<LineChainage> lineChainages = new ArrayList<LineChainage>();
		// The parentheses make the time test apply to all the chainage tests; without them AND
		// would bind only to the last one. A row qualifies when either end lies in the inclusive
		// range, or it covers the range's start, and the current time lies between its start and
		// end. The time test compares text, so it follows time order only if formatDate's output
		// sorts that way.
		String where = String.format("( %s BETWEEN %s AND %s",
				"LOCATIONFROMKM", min, max)
				+ " OR "
				+ String.format("%s BETWEEN %s AND %s",
						"LOCATIONTOKM", min, max)
				+ " OR ? BETWEEN LOCATIONFROMKM AND LOCATIONTOKM)"
				+ " AND "
				+ String.format("'%s' BETWEEN %s AND %s",
						TimeShift.formatDate(Calendar.getInstance().getTime()),
						"DURATIONFROMTIME",
						"DURATIONTOTIME");

		// min fills the single ? placeholder as the string from Float.toString, while min and max
		// elsewhere are inlined by String.format. Example: for min 10 and max 20, a schedule from
		// 5 to 25 has neither end in range, but 10 lies between 5 and 25, so it matches if the
		// current time lies inside it.
		Cursor cursor = database.query(TABLE_NAME, allColumns, where,
				new String[] { Float.toString(min) }, null, null, null);
		cursor.moveToFirst();
		while (!cursor.isAfterLast()) {
			LineChainage lineChainage = cursorTo(cursor);
			lineChainages.add(lineChainage);
			cursor.moveToNext();
		}
		// make sure to close the cursor
		cursor.close();
		return lineChainages;
	}

	/**
	 * Only track type and the two chainages come from the row: TRACKTYPE goes to setIsUpline as it
	 * is, the restriction type is fixed at 5, and the chainages, stored as doubles, are read back
	 * as floats.
	 */
	protected LineChainage cursorTo(Cursor cursor) {
		LineChainage lineChainage = new LineChainage();
		lineChainage.setIsUpline(cursor.getInt(cursor
				.getColumnIndex("TRACKTYPE")));
		lineChainage.setRestrictionType(5);
		lineChainage.setFromChainage(cursor.getFloat(cursor
				.getColumnIndex("LOCATIONFROMKM")));
		lineChainage.setToChainage(cursor.getFloat(cursor
				.getColumnIndex("LOCATIONTOKM")));
		return lineChainage;
	}
}
