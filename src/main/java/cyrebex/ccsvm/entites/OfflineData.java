/*
 * Public, mutable bundle of line data: chainage bounds, track points, a closest point, object
 * chainages, chainage ranges and restriction spans, all read and written directly.
 */
package cyrebex.ccsvm.entites;

import java.util.ArrayList;
import java.util.List;

public class OfflineData {
	public OfflineData()
	{
		// The field initializer has already created ClosestPoint, so this is safe; -10 differs
		// from the default zero.
		ClosestPoint.setTrack_type(-10);
		trackCoordinates = new ArrayList<TrackCoordinate>();
		objectChainages = new ArrayList<ObjectChainage>();
		ChainageDeff = new ArrayList<Chainage>();
		SpeedRestrictions = new ArrayList<LineChainage>();
	}
	public float MaxChainage;
	public float StaringLineTop;
	public float MinChainage;
	public List<TrackCoordinate> trackCoordinates;
	public TrackCoordinate ClosestPoint = new TrackCoordinate();
	public List<ObjectChainage> objectChainages;
	public List<Chainage> ChainageDeff;
	public List<LineChainage> SpeedRestrictions;
}
