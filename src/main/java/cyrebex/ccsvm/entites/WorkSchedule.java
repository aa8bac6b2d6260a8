/*
 * Mutable work slot: schedule, machine and work type ids, a time window as two Dates, a location
 * span in km as doubles, a direction and a track type. Fields are stored as given, with no checks
 * that the start precedes the end in time or place.
 */
package cyrebex.ccsvm.entites;

import java.util.Date;

public class WorkSchedule {
	private int ScheduleId ;
	private int MachineID ;
	private int WorkType ;
	/**
	 * Null until set; the getters return the stored Date objects, so a caller changing them
	 * changes this schedule.
	 */
	private Date DurationFromTime;
	private Date DurationToTime;
	/**
	 * Doubles, unlike the float chainage bounds in the restriction classes, so comparing the two
	 * needs a conversion.
	 */
	private double LocationFromKm;
	private double LocationToKm;
	private int Direction;
	private int TrackType;
	
	public int getDirection() {
		return Direction;
	}
	public void setDirection(int direction) {
		Direction = direction;
	}
	public int getMachineID() {
		return MachineID;
	}
	public void setMachineID(int machineID) {
		MachineID = machineID;
	}
	public int getScheduleId() {
		return ScheduleId;
	}
	public void setScheduleId(int scheduleId) {
		ScheduleId = scheduleId;
	}
	public int getTrackType() {
		return TrackType;
	}
	public void setTrackType(int trackType) {
		TrackType = trackType;
	}
	public int getWorkType() {
		return WorkType;
	}
	public void setWorkType(int workType) {
		WorkType = workType;
	}

	public Date getDurationFromTime() {
		return DurationFromTime;
	}
	public void setDurationFromTime(Date durationFromTime) {
		DurationFromTime = durationFromTime;
	}
	public Date getDurationToTime() {
		return DurationToTime;
	}
	public void setDurationToTime(Date durationToTime) {
		DurationToTime = durationToTime;
	}
	public double getLocationFromKm() {
		return LocationFromKm;
	}
	public void setLocationFromKm(double locationFromKm) {
		LocationFromKm = locationFromKm;
	}
	public double getLocationToKm() {
		return LocationToKm;
	}
	public void setLocationToKm(double locationToKm) {
		LocationToKm = locationToKm;
	}
}
