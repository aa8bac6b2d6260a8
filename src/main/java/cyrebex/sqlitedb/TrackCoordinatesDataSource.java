/*
 * Keeps track coordinate rows in the SQLite table Track_coordinates and answers location and
 * chainage queries over them. Each write turns a TrackCoordinate into ContentValues and derives
 * CUMULATIVE_CHAINAGE_MACK from its latitude and longitude through GPUtility.GetChainage, and
 * full-row reads go back through cursorToTrackCoordinate. Nearest-point lookups work either on
 * that derived chainage or on a small latitude/longitude band followed by a distance scan, while
 * the range queries group by track type. The constructor must run AssignColumns before any query,
 * since it sets the table name, column list and create statement that the other methods use
 * through the shared base-class fields.
 */
package cyrebex.sqlitedb;

import cyrebex.ccsvm.entites.Chainage;
import cyrebex.ccsvm.entites.TrackCoordinate;
import cyrebex.ccsvm.utility.GPUtility;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;

import java.util.ArrayList;
import java.util.List;

public class TrackCoordinatesDataSource extends BaseDataSource {

	public TrackCoordinatesDataSource(Context context) {
		super(context);
		AssignColumns();
	}

	@Override
	public void AssignColumns() {
		// Cursor reads look columns up by name, so the order here only shapes the projection;
		// every name read in cursorToTrackCoordinate must appear here, or getColumnIndex returns
		// -1 for it.
		allColumns = new String[] { "ID",
				"TRACK_TYPE", "EASTING",
				"NORTHING", "LONGITUDE",
				"LATITUDE", "CUMULATIVE_CHAINAGE",
				"SECTION_CHAINAGE", "SECTION_ID",
				"READING_TYPE", "REVISION",
				"DIST_FROM_OTHERLINE",
				"CUMULATIVE_CHAINAGE_MACK" };
		TABLE_NAME = "Track_coordinates";
		CREATE_TABLE = MySQLiteHelper.DATABASE_CREATE_TRACK_COORDINATES;
		PrimaryKeyColumn = "ID";
		// CreateTable comes last so that it sees the TABLE_NAME and CREATE_TABLE values set just
		// above.
		CreateTable();
	}

	public boolean CreateTrackCoordinate(TrackCoordinate trackCoordinate) {

		ContentValues values = new ContentValues();

		values.put("ID", trackCoordinate.getId());
		values.put("TRACK_TYPE",
				trackCoordinate.getTrack_type());
		values.put("EASTING", trackCoordinate.getEasting());
		values.put("NORTHING", trackCoordinate.getNorthing());
		values.put("LONGITUDE", trackCoordinate.getLongitude());
		values.put("LATITUDE", trackCoordinate.getLatitude());
		values.put("CUMULATIVE_CHAINAGE",
				trackCoordinate.getCumulative_chainage());
		values.put("SECTION_CHAINAGE",
				trackCoordinate.getSection_chainage());
		values.put("SECTION_ID", trackCoordinate.getSection_ID());
		values.put("READING_TYPE",
				trackCoordinate.getReading_type());
		values.put("REVISION", trackCoordinate.getRevision());
		values.put("DIST_FROM_OTHERLINE",
				trackCoordinate.getDist_from_otherline());

		// The entity's own CUMULATIVE_CHAINAGE_MACK value is not used; the column is recomputed
		// from latitude and longitude, so getClosestPoint(double) searches a chainage derived from
		// the stored position.
		values.put("CUMULATIVE_CHAINAGE_MACK", GPUtility.GetChainage(trackCoordinate.getLatitude(),
				 trackCoordinate.getLongitude()));
		
		 
		// SQLiteDatabase.insert returns -1 when the row is not written, for example on a
		// constraint violation, so a failed insert yields false rather than an exception.
		long insertId = database.insert(TABLE_NAME,
				null, values);

		if (insertId > 0) {
			return true;
		} else
			return false;
	}

	public Boolean UpdateTrackCoordinate(TrackCoordinate trackCoordinate) {
		try {
			ContentValues values = new ContentValues();

			values.put("ID", trackCoordinate.getId());
			values.put("TRACK_TYPE",
					trackCoordinate.getTrack_type());
			values.put("EASTING", trackCoordinate.getEasting());
			values.put("NORTHING", trackCoordinate.getNorthing());
			values.put("LONGITUDE", trackCoordinate.getLongitude());
			values.put("LATITUDE", trackCoordinate.getLatitude());
			values.put("CUMULATIVE_CHAINAGE",
					trackCoordinate.getCumulative_chainage());
			values.put("SECTION_CHAINAGE",
					trackCoordinate.getSection_chainage());
			values.put("SECTION_ID",
					trackCoordinate.getSection_ID());
			values.put("READING_TYPE",
					trackCoordinate.getReading_type());
			values.put("REVISION", trackCoordinate.getRevision());
			values.put("DIST_FROM_OTHERLINE",
					trackCoordinate.getDist_from_otherline());
			
			// Recomputed here as on insert, so moving a point also moves its derived chainage.
			values.put("CUMULATIVE_CHAINAGE_MACK", GPUtility.GetChainage(trackCoordinate.getLatitude(),
					 trackCoordinate.getLongitude()));

			// Matches on ID; when no row has that ID the update count is 0 and the method falls
			// through to false, just as it does after a caught exception.
			long result = database.update(TABLE_NAME,
					values, "ID = " + trackCoordinate.getId(),
					null);

			if (result > 0) {
				return true;
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		return false;
	}

	/**
	 * The number of deleted rows is discarded, so deleting an ID that is absent passes silently.
	 */
	public void DeleteTrackCoordinate(TrackCoordinate trackCoordinate) {
		long id = trackCoordinate.getId();
		database.delete(TABLE_NAME,
				"ID = " + id, null);
	}

	public List<TrackCoordinate> getAllTrackCoordinates() {
		List<TrackCoordinate> trackCoordinates = new ArrayList<TrackCoordinate>();

		Cursor cursor = database.query(TABLE_NAME, allColumns, null, null,
				null, null, null);

		// moveToFirst on an empty cursor leaves isAfterLast true, so an empty table gives an empty
		// list.
		cursor.moveToFirst();
		while (!cursor.isAfterLast()) {
			TrackCoordinate trackCoordinate = cursorToTrackCoordinate(cursor);
			trackCoordinates.add(trackCoordinate);
			cursor.moveToNext();
		}
		// make sure to close the cursor
		cursor.close();
		return trackCoordinates;
	}

	private TrackCoordinate cursorToTrackCoordinate(Cursor cursor) {
		TrackCoordinate trackCoordinate = new TrackCoordinate();
		trackCoordinate.setId(cursor.getInt(cursor
				.getColumnIndex("ID")));
		trackCoordinate.setTrack_type(cursor.getInt(cursor
				.getColumnIndex("TRACK_TYPE")));
		trackCoordinate.setEasting(cursor.getDouble(cursor
				.getColumnIndex("EASTING")));
		trackCoordinate.setNorthing(cursor.getDouble(cursor
				.getColumnIndex("NORTHING")));
		trackCoordinate.setLongitude(cursor.getDouble(cursor
				.getColumnIndex("LONGITUDE")));
		trackCoordinate.setLatitude(cursor.getDouble(cursor
				.getColumnIndex("LATITUDE")));
		// Both chainage columns come back as float, the other coordinates as double, and
		// DIST_FROM_OTHERLINE as int.
		trackCoordinate.setCumulative_chainage(cursor.getFloat(cursor
				.getColumnIndex("CUMULATIVE_CHAINAGE")));
		trackCoordinate.setSection_chainage(cursor.getDouble(cursor
				.getColumnIndex("SECTION_CHAINAGE")));
		trackCoordinate.setSection_ID(cursor.getInt(cursor
				.getColumnIndex("SECTION_ID")));
		trackCoordinate.setReading_type(cursor.getInt(cursor
				.getColumnIndex("READING_TYPE")));
		trackCoordinate.setRevision(cursor.getInt(cursor
				.getColumnIndex("REVISION")));
		trackCoordinate.setDist_from_otherline(cursor.getInt(cursor
				.getColumnIndex("DIST_FROM_OTHERLINE")));
		trackCoordinate.setCumulative_chainage_mack(cursor.getFloat(cursor
				.getColumnIndex("CUMULATIVE_CHAINAGE_MACK")));
		      
		return trackCoordinate;
	}

	public TrackCoordinate getClosestPoint(double chainage) {
		TrackCoordinate closestPoint = null;

		// ORDER BY abs(chainage - CUMULATIVE_CHAINAGE_MACK) with LIMIT 1 picks the row whose
		// derived chainage is nearest; for chainage 10.5 and rows at 10.2 and 11.0 the keys are
		// 0.3 and 0.5, so the 10.2 row wins. An empty table returns null.
		Cursor cursor = database.query(TABLE_NAME, allColumns, null, null,
				null, null, String.format("abs(%s-%s) ", chainage, "CUMULATIVE_CHAINAGE_MACK"), "1");

		cursor.moveToFirst();
		if (!cursor.isAfterLast()) {
			closestPoint = cursorToTrackCoordinate(cursor);
			cursor.moveToNext();
		}
		// make sure to close the cursor
		cursor.close();
		return closestPoint;
	}
	
	public TrackCoordinate getClosestPoint(double Latitude, double Longitude) {
		TrackCoordinate closestPoint = null;
		// A row is a candidate when its latitude or its longitude lies within 0.0001 of the input;
		// both need not match, so the distance scan below decides the result, and no candidate
		// gives null.
		String condistion = String.format("%s BETWEEN (%s - 0.0001) AND (%s + 0.0001)\n " +
				" OR %s BETWEEN (%s - 0.0001) AND (%s + 0.0001)", "LATITUDE", Latitude, Latitude, "LONGITUDE",
				Longitude, Longitude);
		Cursor cursor = database.query(TABLE_NAME, allColumns, condistion, null,
				null, null,null,null);

		cursor.moveToFirst();
		// A null closestPoint means no candidate yet. Together the two branches keep the row
		// with the smallest distance seen so far, and that distance is stored on the returned
		// entity.
		double predis = 0;
		while (!cursor.isAfterLast()) {
			
			double dbLongitude = cursor.getDouble(cursor.getColumnIndex("LONGITUDE"));
			double dbLatitude = cursor.getDouble(cursor.getColumnIndex("LATITUDE"));
			
			double dis = GPUtility.Distance(Latitude, Longitude,
					dbLatitude, dbLongitude);
			
			// Trace: distances 5 then 2; the first row is taken by the else branch because
			// closestPoint is null, then 2 passes this test (predis 5 is nonzero, 2 is at most 3,
			// 5 is greater than 2). Distances 6 then 4; 4 fails the 3 limit, yet the else branch
			// still takes it because 6 is greater than 4.
			if(predis != 0 && dis<=3 && predis > dis)
			{
				closestPoint = cursorToTrackCoordinate(cursor);
				predis = dis;
				closestPoint.setDist_FromLine(predis);
			}
			else
			{
				if(closestPoint == null || predis > dis )
				{
					predis = dis;
					closestPoint = cursorToTrackCoordinate(cursor);
					closestPoint.setDist_FromLine(predis);
				}
			}
			cursor.moveToNext();
			
		}
		// make sure to close the cursor
		cursor.close();
		return closestPoint;
	}
	
	public List<TrackCoordinate> getClosestPoints(double Latitude, double Longitude) {
		List<TrackCoordinate> trackCoordinates  = new ArrayList<TrackCoordinate>();
		// The band here is 0.01, a hundred times wider than in getClosestPoint, and every
		// candidate is returned, sorted by track type and then cumulative chainage, instead of
		// being reduced to one.
		String condistion = String.format("%s BETWEEN (%s - 0.01) AND (%s + 0.01)\n " +
				" OR %s BETWEEN (%s - 0.01) AND (%s + 0.01)", "LATITUDE", Latitude, Latitude, "LONGITUDE",
				Longitude, Longitude);
		Cursor cursor = database.query(TABLE_NAME, allColumns, condistion, null,
				null, null,"TRACK_TYPE"+" ASC, "+"CUMULATIVE_CHAINAGE"+" ASC ",null);

		cursor.moveToFirst();
		
		while (!cursor.isAfterLast()) {
			
			TrackCoordinate trackCoordinate = cursorToTrackCoordinate(cursor);
			trackCoordinates.add(trackCoordinate);
			cursor.moveToNext();
			
		}
		// make sure to close the cursor
		cursor.close();
		return trackCoordinates;
	}
		 
	
	
	public List<Chainage> getChainageBetween(float min,float max) {
		List<Chainage> chainages = new ArrayList<Chainage>();

		// MAX and MIN are aliased so getColumnIndex below finds them by those names; grouping by
		// TRACK_TYPE gives one row per track type with any point inside the inclusive range,
		// ordered by track type. Example: points on track 1 at 5, 7 and 12 with min 4 and max 10
		// give one Chainage with min 5 and max 7.
		Cursor cursor = database.query(TABLE_NAME,
				new String[] {
						"MAX(" + "CUMULATIVE_CHAINAGE" + ") " + "Max_cumulative_chainage",
						"MIN(" + "CUMULATIVE_CHAINAGE" + ") " + "Min_cumulative_chainage",
						"TRACK_TYPE" },
				"CUMULATIVE_CHAINAGE"+" BETWEEN "+min+" and "+max, null,
				"TRACK_TYPE", null, "TRACK_TYPE");

		cursor.moveToFirst();

		while (!cursor.isAfterLast()) {
			Chainage chainage = new Chainage();
			chainage.setMaxCumulative_chainage(cursor.getFloat(cursor
					.getColumnIndex("Max_cumulative_chainage")));
			chainage.setMincumulative_chainage(cursor.getFloat(cursor
					.getColumnIndex("Min_cumulative_chainage")));
			chainage.setTrack_type(cursor.getInt(cursor
					.getColumnIndex("TRACK_TYPE")));
			chainages.add(chainage);
			cursor.moveToNext();
		}

		// make sure to close the cursor
		cursor.close();
		return chainages;
	}

	/**
	 * track is pasted into the SQL text unquoted, so it must be a literal that compares with
	 * TRACK_TYPE, such as a number; the filter leaves at most one group, so no ordering is
	 * requested.
	 */
	public List<Chainage> getChainageBetween(float min,float max, String track) {
		List<Chainage> chainages = new ArrayList<Chainage>();

		Cursor cursor = database.query(TABLE_NAME,
				new String[] {
						"MAX(" + "CUMULATIVE_CHAINAGE" + ") " + "Max_cumulative_chainage",
						"MIN(" + "CUMULATIVE_CHAINAGE" + ") " + "Min_cumulative_chainage",
						"TRACK_TYPE" },
				"CUMULATIVE_CHAINAGE"+" BETWEEN "+min+" and "+max+" and "+
						"TRACK_TYPE"+"="+track, null,
				"TRACK_TYPE", null, null);

		cursor.moveToFirst();

		while (!cursor.isAfterLast()) {
			Chainage chainage = new Chainage();
			chainage.setMaxCumulative_chainage(cursor.getFloat(cursor
					.getColumnIndex("Max_cumulative_chainage")));
			chainage.setMincumulative_chainage(cursor.getFloat(cursor
					.getColumnIndex("Min_cumulative_chainage")));
			chainage.setTrack_type(cursor.getInt(cursor
					.getColumnIndex("TRACK_TYPE")));
			chainages.add(chainage);
			cursor.moveToNext();
		}

		// make sure to close the cursor
		cursor.close();
		return chainages;
	}
 
	public List<TrackCoordinate> getTrackBetween(float min,float max) {
		List<TrackCoordinate> trackCoordinates = new ArrayList<TrackCoordinate>();

		// Grouping by TRACK_TYPE and CUMULATIVE_CHAINAGE keeps one row per distinct pair, and in
		// SQLite the remaining columns of that row come from one of the group's rows. No ORDER BY
		// is given.
		Cursor cursor = database.query(TABLE_NAME, allColumns,
				"CUMULATIVE_CHAINAGE"+" BETWEEN "+min+" and "+max, null,
				"TRACK_TYPE"+" , "+"CUMULATIVE_CHAINAGE", null, null);

		cursor.moveToFirst();

		while (!cursor.isAfterLast()) {
			TrackCoordinate trackCoordinate = cursorToTrackCoordinate(cursor);
			trackCoordinates.add(trackCoordinate);
			cursor.moveToNext();
		}

		// make sure to close the cursor
		cursor.close();
		return trackCoordinates;
	}

}
