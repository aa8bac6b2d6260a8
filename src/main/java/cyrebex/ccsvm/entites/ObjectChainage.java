/*
 * Holds one track object as a plain bean with a getter and setter for each field and no checks. It
 * records where the object sits (latitude, longitude and cumulative chainage mark), the track type
 * and station code it belongs to, and its object type.
 */
package cyrebex.ccsvm.entites;

/**
 * A station, bridge or LC gate on the track. object_type is an EObjectTypes ordinal.
 */
public class ObjectChainage {
	private int id;
	private String stationCode;
	private int track_type;
	private double longitude;
	private double latitude;
	private float cumulative_chainage_mark;
	/**
	 * This is an ordinal, so reordering EObjectTypes would change what every stored value means.
	 */
	private int object_type;

	public int getId() {
		return id;
	}

	public void setId(int id) {
		this.id = id;
	}

	public String getStationCode() {
		return stationCode;
	}

	public void setStationCode(String stationCode) {
		this.stationCode = stationCode;
	}

	public int getTrack_type() {
		return track_type;
	}

	public void setTrack_type(int track_type) {
		this.track_type = track_type;
	}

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

	public float getCumulative_chainage_mark() {
		return cumulative_chainage_mark;
	}

	public void setCumulative_chainage_mark(float cumulative_chainage_mark) {
		this.cumulative_chainage_mark = cumulative_chainage_mark;
	}

	public int getObject_type() {
		return object_type;
	}

	public void setObject_type(int object_type) {
		this.object_type = object_type;
	}
}
