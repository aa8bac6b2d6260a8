/*
 * Mutable point on a track carrying easting and northing, longitude and latitude, cumulative
 * chainage as a float plus a separate double with a similar name, section chainage and id, reading
 * type, revision, track type and two distance fields. Values are stored as given; no field is
 * derived from another, so the two chainage fields can disagree.
 */
package cyrebex.ccsvm.entites;

public class TrackCoordinate {
	
	/**
	 * Widens the float chainage to double, which shows float rounding: 0.1f prints as
	 * 0.10000000149011612.
	 */
	public String toString()
	{
		return Double.toString( cumulative_chainage);
	}

	private double easting;
	private double northing;

	public int getId() {
		return id;
	}

	public void setId(int id) {
		this.id = id;
	}

	public double getEasting() {
		return easting;
	}

	public void setEasting(double easting) {
		this.easting = easting;
	}

	public double getNorthing() {
		return northing;
	}

	public void setNorthing(double northing) {
		this.northing = northing;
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

	private double longitude;
	private double latitude;

	private int id;
	/**
	 * Float keeps about seven significant digits, so 123456.78 reads back as 123456.78125.
	 */
	public float getCumulative_chainage() {
		return cumulative_chainage;
	}

	public void setCumulative_chainage(float cumulative_chainage) {
		this.cumulative_chainage = cumulative_chainage;
	}

	public double getSection_chainage() {
		return section_chainage;
	}

	public void setSection_chainage(double section_chainage) {
		this.section_chainage = section_chainage;
	}

	public int getSection_ID() {
		return section_ID;
	}

	public void setSection_ID(int section_ID) {
		this.section_ID = section_ID;
	}

	public int getReading_type() {
		return reading_type;
	}

	public void setReading_type(int reading_type) {
		this.reading_type = reading_type;
	}

	public int getRevision() {
		return revision;
	}

	public void setRevision(int revision) {
		this.revision = revision;
	}

	public int getDist_from_otherline() {
		return dist_from_otherline;
	}

	public void setDist_from_otherline(int dist_from_otherline) {
		this.dist_from_otherline = dist_from_otherline;
	}

	public int getTrack_type() {
		return track_type;
	}

	public void setTrack_type(int track_type) {
		this.track_type = track_type;
	}

	private float cumulative_chainage;

	/**
	 * Stored apart from cumulative_chainage; setting one never changes the other.
	 */
	private double cumulative_chainage_mack;

	public double getCumulative_chainage_mack() {
		return cumulative_chainage_mack;
	}

	public void setCumulative_chainage_mack(double cumulative_chainage_mack) {
		this.cumulative_chainage_mack = cumulative_chainage_mack;
	}

	private double section_chainage;
	private int section_ID;
	private int reading_type;
	private int revision;
	/**
	 * Int, while dist_FromLine below is double; the two are kept separately.
	 */
	private int dist_from_otherline;
	private int track_type;

	private double dist_FromLine;

	public double getDist_FromLine() {
		return dist_FromLine;
	}

	public void setDist_FromLine(double dist_FromLine) {
		this.dist_FromLine = dist_FromLine;
	}

}
