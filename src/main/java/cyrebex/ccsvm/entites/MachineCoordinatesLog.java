/*
 * Mutable log entry for one received position: an id, longitude and latitude, the receive time as
 * text and the raw input line as text. Fields are copied in and out without parsing or checks, so
 * the stored coordinates and the raw text can disagree.
 */
package cyrebex.ccsvm.entites;

public class MachineCoordinatesLog {
	/**
	 * Returns the raw text itself, so it is null until setGPSRawData is called.
	 */
	public String toString()
	{
		return GPSRawData;
	}

	private int coordinate_Id;
	private double longitude;
	private double latitude;
	private String Received_Time;
	private String GPSRawData;

	public int getCoordinate_Id() {
		return coordinate_Id;
	}

	public void setCoordinate_Id(int coordinate_Id) {
		this.coordinate_Id = coordinate_Id;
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

	public String getReceived_Time() {
		return Received_Time;
	}

	public void setReceived_Time(String received_Time) {
		Received_Time = received_Time;
	}

	public String getGPSRawData() {
		return GPSRawData;
	}

	public void setGPSRawData(String gPSRawData) {
		GPSRawData = gPSRawData;
	}


}
