/*
 * Mutable record of one position fix: longitude and latitude, cumulative and section chainage,
 * speed, accuracy, line type, direction, section, a session number and a distance. Values go in
 * and out unchanged; nothing here checks ranges or computes one field from another, and every
 * numeric field starts at zero until set.
 */
package cyrebex.ccsvm.entites;

public class GPSCoordinate {
	/**
	 * Prints the integer id widened to double, so an id of 7 prints as "7.0", not as a coordinate.
	 */
	public String toString()
	{
		return Double.toString( id);
	}
	private double longitude;
	private double latitude;
	private int id;
	public int getId() {
		return id;
	}
	public void setId(int id) {
		this.id = id;
	}
	/**
	 * Double like the section chainage, unlike the float chainages used by the track and
	 * restriction classes.
	 */
	private double CUM_Chainage;
	/**
	 * Kept as unparsed text, so any format or ordering rules fall to whoever sets and reads it.
	 */
	private String datetime;
	private int ModeOfRedading;
	private float Speed;
	private float Accuracy;
	private int LineType;
	private double Section_Chainage;
	private int direction;
	/**
	 * Long, unlike the other integer codes, so values past the int range fit.
	 */
	private long Session;
	private int SectionId;
	public double getLongitude() {
		return longitude;
	}
	public void setLongitude(double longitude) {
		this.longitude = longitude;
	}
	public double getLatitude() {
		return latitude;
	}
	public void setLatitude(double latitude) {
		this.latitude = latitude;
	}
	public double getCUM_Chainage() {
		return CUM_Chainage;
	}
	public void setCUM_Chainage(double cUM_Chainage) {
		CUM_Chainage = cUM_Chainage;
	}
	public String getDatetime() {
		return datetime;
	}
	public void setDatetime(String datetime) {
		this.datetime = datetime;
	}
	public int getModeOfRedading() {
		return ModeOfRedading;
	}
	public void setModeOfRedading(int modeOfRedading) {
		ModeOfRedading = modeOfRedading;
	}
	public float getSpeed() {
		return Speed;
	}
	public void setSpeed(float speed) {
		Speed = speed;
	}
	public float getAccuracy() {
		return Accuracy;
	}
	public void setAccuracy(float accuracy) {
		Accuracy = accuracy;
	}
	public int getLineType() {
		return LineType;
	}
	public void setLineType(int lineType) {
		LineType = lineType;
	}
	public double getSection_Chainage() {
		return Section_Chainage;
	}
	public void setSection_Chainage(double section_Chainage) {
		Section_Chainage = section_Chainage;
	}
	public int getDirection() {
		return direction;
	}
	public void setDirection(int direction) {
		this.direction = direction;
	}
	public long getSession() {
		return Session;
	}
	public void setSession(long session) {
		Session = session;
	}
	/**
	 * Stored as given; no code here derives it from the coordinates.
	 */
	private double Distance;
	public double getDistance() {
		return Distance;
	}
	public void setDistance(double distance) {
		Distance = distance;
	}
	public int getSectionId() {
		return SectionId;
	}
	public void setSectionId(int sectionId) {
		SectionId = sectionId;
	}

}
