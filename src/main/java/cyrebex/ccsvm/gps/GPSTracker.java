package cyrebex.ccsvm.gps;

import android.content.Context;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Bundle;

/**
 * Follows the GPS provider. IsChanged is true once for each new fix. IsOnline tells whether a
 * network is connected and sets connectingType to a text that says which.
 */
public class GPSTracker implements LocationListener {
	public static String connectingType = "";

	private LocationManager locationManager;
	private double latitude;
	private double longitude;
	private float speed;
	private float accuracy;
	private boolean changed;

	public GPSTracker(Context context) {
		locationManager = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
	}

	/**
	 * Starts listening to the GPS provider and reads its last fix. False when the provider is off
	 * or location is not allowed.
	 */
	public boolean IsTracking() {
		try {
			if (locationManager == null || !locationManager.isProviderEnabled(LocationManager.GPS_PROVIDER)) {
				return false;
			}
			locationManager.requestLocationUpdates(LocationManager.GPS_PROVIDER, 1000, 0, this);
			ReadCoordinates();
			return true;
		} catch (SecurityException e) {
			e.printStackTrace();
			return false;
		}
	}

	public void ReadCoordinates() {
		try {
			Location location = locationManager.getLastKnownLocation(LocationManager.GPS_PROVIDER);
			if (location != null) {
				onLocationChanged(location);
			}
		} catch (SecurityException e) {
			e.printStackTrace();
		}
	}

	/**
	 * True when a fix arrived since the last call.
	 */
	public boolean IsChanged() {
		boolean isChanged = changed;
		changed = false;
		return isChanged;
	}

	@Override
	public void onLocationChanged(Location location) {
		latitude = location.getLatitude();
		longitude = location.getLongitude();
		speed = location.getSpeed();
		accuracy = location.getAccuracy();
		changed = true;
	}

	@Override
	public void onStatusChanged(String provider, int status, Bundle extras) {
	}

	@Override
	public void onProviderEnabled(String provider) {
	}

	@Override
	public void onProviderDisabled(String provider) {
	}

	public double getLatitude() {
		return latitude;
	}

	public double getLongitude() {
		return longitude;
	}

	public float getSpeed() {
		return speed;
	}

	public float getAccuracy() {
		return accuracy;
	}

	public static boolean IsOnline(Context context) {
		ConnectivityManager connectivityManager = (ConnectivityManager) context
				.getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkInfo networkInfo = connectivityManager == null ? null : connectivityManager.getActiveNetworkInfo();
		if (networkInfo != null && networkInfo.isConnected()) {
			connectingType = networkInfo.getType() == ConnectivityManager.TYPE_WIFI ? "Connected through Wi-Fi"
					: "Connected through mobile data";
			return true;
		}
		connectingType = "No network connection";
		return false;
	}
}
