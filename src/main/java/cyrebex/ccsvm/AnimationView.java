/*
 * Draws a live strip map of the track around a machine from its GPS fix, and reports each position
 * to a web service or keeps it locally for later upload. The trackgps runnable polls the tracker
 * every 3 s and invalidates only when the fix changes; drawOnCanvas then runs OfflineData, which
 * calls GetNearestPoint, DefineDirection, CalculateDistance, getTrackBetween and the Prepare*
 * drawing steps in that order. Fix, window and direction state live in gpsCoordinate, offlineData,
 * nearestPoints and the three T* trackers, and each frame builds on the previous one.
 * CallService's callback fills OtherMachinesAtScope and the reading mode, while offline readings
 * go to the GPS table until OfflineDataPuller uploads them. A separate cache keyed by alarm id and
 * Mic_Id holds approaching-crossing alarms, and LatestAlarm returns the newest.
 */
package cyrebex.ccsvm;

import cyrebex.animation.PlaceObjects;
import cyrebex.animation.zoom.PanZoomView;
import cyrebex.ccsvm.ServiceCall.CallBackEvent.IMapObjectService;
import cyrebex.ccsvm.ServiceCall.Executor.HttpPostExecutor;
import cyrebex.ccsvm.ServiceCall.ssl.HttpPostServiceCall;
import cyrebex.ccsvm.entites.Chainage;
import cyrebex.ccsvm.entites.EObjectTypes;
import cyrebex.ccsvm.entites.GPSCoordinate;
import cyrebex.ccsvm.entites.LineChainage;
import cyrebex.ccsvm.entites.ObjectChainage;
import cyrebex.ccsvm.entites.OfflineData;
import cyrebex.ccsvm.entites.PixcelPoint;
import cyrebex.ccsvm.entites.TrackCoordinate;
import cyrebex.ccsvm.gps.GPSTracker;
import cyrebex.ccsvm.gps.IErrorMsgCallBack;
import cyrebex.ccsvm.utility.GPUtility;
import cyrebex.ccsvm.utility.JsonHelper;
import cyrebex.ccsvm.utility.StaticValues;
import cyrebex.ccsvm.utility.StringFromPreferences;
import cyrebex.ccsvm.utility.TimeShift;
import de.keyboardsurfer.android.widget.crouton.Style;
import cyrebex.sqlitedb.GPSDataSource;
import cyrebex.sqlitedb.ObjectChainagesDataSource;
import cyrebex.sqlitedb.SpeedRestrictionsDataSource;
import cyrebex.sqlitedb.TrackCoordinatesDataSource;
import cyrebex.sqlitedb.WorkScheduleDataSource;

import android.content.Context;
import android.database.SQLException;
import android.graphics.Canvas;
import android.os.AsyncTask;
import android.os.Build;
import android.util.AttributeSet;
import android.widget.Button;

import java.math.BigDecimal;
import java.math.RoundingMode;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.Date;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.TimeUnit;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class AnimationView extends PanZoomView {
	/**
	 * Set through setIsOnline; CallService and SaveOffLineData change its text and dot colour, and
	 * both skip it when it is null.
	 */
	private Button isOnline;
	/**
	 * Empty while the last reading went online; SaveOffLineData stores the first offline reading's
	 * datetime here, and CallService uses a non-empty value to detect the return online.
	 */
	private String lastUpdate = "";
	/**
	 * Rounded cumulative chainage from the previous frame; a larger new position gives direction
	 * 1, a smaller one 0, and an equal one keeps LastDeviceDirection.
	 */
	long LastDevicePosition;
	int LastDeviceDirection = 1;
	/**
	 * Track type forced for the machine when modeofredading is 1; it comes from preferences or the
	 * service reply.
	 */
	int linetype = 0;
	/**
	 * 1 makes OfflineData and getTrackBetween use linetype instead of the detected line; starts
	 * from the "IsReading" preference, then changes through the service callback and ChangeLine.
	 */
	public int modeofredading = 0;
	public IErrorMsgCallBack iErrorMsgCallBack;
	/**
	 * Posted rather than called directly so that invalidate runs on the view's own thread.
	 */
	Runnable updateView = new Runnable() {
		public void run() {
			try {
				invalidate();
			} catch (Exception e) {
                e.printStackTrace();
            }	
		}
	};
	/**
	 * Reposts itself after 3000 ms even when the check throws, so polling continues until
	 * onDestroy removes it.
	 */
	Runnable trackgps = new Runnable() {
		public void run() {			
			try {
				if (gpsTracking != null) {
					if(gpsTracking.IsChanged())
						post(updateView);
				}
			} catch (Exception e) {
                e.printStackTrace();
            }
			postDelayed(trackgps, 3000);			
		}
	};

	/**
	 * Last accepted direction and the position where it was accepted; direction stays -1 until
	 * DefineDirection first accepts one.
	 */
	private TDirection lastAuthDirectionInfo = new TDirection();
	/**
	 * Running distance of the current session plus the point it was last measured from; its
	 * TimeStamp is the session key sent with each reading.
	 */
	private TDistance lastTraveledDistance = new TDistance();
	/**
	 * Line type the machine is taken to be on; -10 means no line has been settled yet.
	 */
	private TLine lastTLine = new TLine();	
	/**
	 * Track points loaded around the fix; getTrackBetween treats the first and last entries as the
	 * lowest and highest loaded chainage.
	 */
	private List<TrackCoordinate> nearestPoints;	
	
	/**
	 * Raw list of maps from the service's ObjectList, read by PrepareOtherMachines with keys such
	 * as Track_type and Current_cumu_chainage.
	 */
	private ArrayList OtherMachinesAtScope;
	/**
	 * When CallStatus is missing or false, the request JSON is written to the local table so that
	 * the reading is kept for OfflineDataPuller.
	 */
	IMapObjectService iMapObjectService = new IMapObjectService() {
		
		@Override
		public void MapObjectServiceCallBack(JSONObject details,
				Boolean Result, int Msg, JSONObject input) {
			
			try {
				// If "Status" is absent this throws before the list is reset, so the machines from
				// the previous reply stay on screen.
				JSONObject status = details.getJSONObject("Status");
				OtherMachinesAtScope = new ArrayList();
				if (status.has("CallStatus") && status.getBoolean("CallStatus")) {
					if (status.has("ProcedureStatus")) {
						if (status.getBoolean("ProcedureStatus")) {
							if (details.has("ObjectList")) {
								OtherMachinesAtScope = (ArrayList) JsonHelper.toList(details
										.getJSONArray("ObjectList"));

							}

							if (details.has("ResultObject")) {
								
								JSONObject jobj = details
										.getJSONObject("ResultObject");
								// Only a mode of 1 carries a line type; any other value clears the
								// mode but leaves linetype as it was.
								if (jobj.getInt("ModeofRedading") == 1) {
									modeofredading = jobj.getInt("ModeofRedading");
									linetype = jobj.getInt("LineType");
								} else {
									modeofredading = 0;
								}

							}
						}
					}
				}else
					SaveOffLineData(input);

			} catch (JSONException e) {				
				e.printStackTrace();
			}
		}
	};
	
	/**
	 * Outer key is the alarm id, inner key the Mic_Id; RemoveAlarmToCache drops an inner map once
	 * it is empty.
	 */
	HashMap<Integer, HashMap<Integer, AlarmItem>> generatedAlarm = new HashMap<Integer, HashMap<Integer, AlarmItem>>();
	/**
	 * A non-numeric preference makes parseInt throw before the tracker is built, leaving
	 * gpsTracking null so drawOnCanvas shows the waiting label; the first poll is delayed 30000
	 * ms.
	 */
	public AnimationView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		try
		{
		StringFromPreferences stringFromPreferences=new StringFromPreferences(getContext());
		modeofredading=Integer.parseInt(stringFromPreferences.getStringFromPreferences("IsReading", "0"));
		linetype=Integer.parseInt(stringFromPreferences.getStringFromPreferences("LineType", "0"));
		gpsCoordinate = new GPSCoordinate();
		gpsDataSource = new GPSDataSource(context);
		gpsDataSource.open();
		gpsTracking = new GPSTracker(context);
		gpsTracking.IsTracking();
		offlineData = new OfflineData();
		postDelayed(trackgps, 30000);		
		}
		
		catch (Exception e) {			
			FirError(R.string.Application_error, Style.ALERT);
            e.printStackTrace();
        }
	}

	/**
	 * Same setup as the three-argument constructor, but an exception is only printed.
	 */
	public AnimationView(Context context, AttributeSet attrs) {
		super(context, attrs);		
		try
		{
		StringFromPreferences stringFromPreferences=new StringFromPreferences(getContext());
		modeofredading=Integer.parseInt(stringFromPreferences.getStringFromPreferences("IsReading", "0"));
		linetype=Integer.parseInt(stringFromPreferences.getStringFromPreferences("LineType", "0"));
		gpsCoordinate = new GPSCoordinate();
		gpsDataSource = new GPSDataSource(context);
		gpsDataSource.open();
		gpsTracking = new GPSTracker(context);
		gpsTracking.IsTracking();
		offlineData = new OfflineData();
		postDelayed(trackgps, 30000);
		}
		
		catch (Exception e) {			
	        e.printStackTrace();
	    }
	}

	@Override
	public boolean supportsScaleAtFocusPoint() {
		return true;
	}

	@Override
	public void drawOnCanvas(Canvas canvas) {
		try {
			PlaceObjects.PrepareLogo(canvas,this);
			
			if(gpsTracking != null) {
			OfflineData(canvas);
			} else {				
				PlaceObjects.PrepareMidlChainageLabel(canvas, String.format("GPS not connected at %s",
                        TimeShift.formatTime(new Date())), "Please wait...", 10);
			}

		} catch (Exception ex) {
			ex.printStackTrace();
		}
	}

	@Override
	public int sampleDrawableId() {
		return 0;
	}

	@Override
	public boolean supportsPan() {
		return false;
	}

	@Override
	public boolean supportsZoom() {
		return false;
	}

	/**
	 * True while the forced line type is in use.
	 */
	public boolean getUp() {
		return modeofredading == 1;
	}
	
	public void setIsOnline(Button aIsOnline) {
		isOnline = aIsOnline;		
	}
	
	/**
	 * Turning the forced mode off sets the line to -10 so that the next GetNearestPoint adopts the
	 * closest point's track type at once; turning it on applies linetype.
	 */
	public void ChangeLine()
	{
		if(modeofredading == 1){
			lastTLine.setLineType(-10);
			modeofredading=0;
			}
		else
		{
			lastTLine.setLineType(linetype);
			modeofredading=1;
			}			
	}
	
	/**
	 * Both overloads pass the message on only when a callback has been registered; otherwise
	 * nothing is reported.
	 */
	public void FirError(String msg, Style style)
	{
		if(iErrorMsgCallBack != null)
			iErrorMsgCallBack.ErrorMsgCallBack(msg, style);
	}
	
	public void FirError(int msg, Style style)
	{
		if (iErrorMsgCallBack != null)
			iErrorMsgCallBack.ErrorMsgCallBack(msg, style);
	}	
	
	/**
	 * Stops the polling loop and closes the GPS table before the final redraw request.
	 */
	protected void onDestroy() {
		removeCallbacks(trackgps);
		if (gpsDataSource != null)
			gpsDataSource.close();
		postInvalidate();
	}

	/**
	 * Runs one poll like trackgps, then starts the 3000 ms loop.
	 */
	public void CheckGPS() {
		try {
			if (gpsTracking != null) {
				if(gpsTracking.IsChanged())
					post(updateView);
			}
		} catch (Exception e) {
            e.printStackTrace();
			FirError(R.string.Application_error, Style.ALERT);
        }
		postDelayed(trackgps, 3000);
	}

	/**
	 * BigDecimal takes the exact binary value, so 2.675 rounds to 2.67 at two places because the
	 * stored double lies just below 2.675; negative places throw.
	 */
	public static double round(double value, int places) {
	    if (places < 0) throw new IllegalArgumentException();	 
	    BigDecimal bd = new BigDecimal(value);
	    bd = bd.setScale(places, RoundingMode.HALF_UP);
	    return bd.doubleValue();
	}
	
	/**
	 * The float is widened exactly, so 0.1f becomes 0.100000001490116… and rounds to 0.1 at two
	 * places.
	 */
	public static double round( float value, int places) {
	    if (places < 0) throw new IllegalArgumentException();
	 
	    BigDecimal bd = new BigDecimal(value);
	    bd = bd.setScale(places, RoundingMode.HALF_UP);
	    return bd.doubleValue();
	}
	
	public void SetLabel(Canvas canvas, double Latitude, double Longitude, double Distance, float Speed, float Accuracy)
	{
		 PlaceObjects.PrepareChainageLabel(canvas, StaticValues.MachineName + "(" + StaticValues.MachineCode + ")", 1);
		 PlaceObjects.PrepareChainageLabel(canvas, "Latitude     :", Double.toString(round(Latitude, 7)), 2);
		 PlaceObjects.PrepareChainageLabel(canvas, "Longitude  :", Double.toString(round(Longitude, 7)), 3);
		 PlaceObjects.PrepareChainageLabel(canvas, "Speed         :", Double.toString(round(Speed,2)) + " kmh.", 4);
		 PlaceObjects.PrepareChainageLabel(canvas, "Accuracy    :", Double.toString(round(Accuracy,1)) + " ft.", 5);
		 // Distance is kept in metres; 2499 m gives Math.round(2.499) = 2, printed as "2.0 km"
		 // because the long is widened to double.
		 PlaceObjects.PrepareChainageLabel(canvas, "Distance    :", Double.toString(Math.round(lastTraveledDistance.getDistance() /1000)) + " km", 6);
		 PlaceObjects.PrepareChainageLabel(canvas, "Last Update:", TimeShift.formatTime(new Date()), 7);
	}
	
	/**
	 * Opens a new data source on each call and replaces nearestPoints with the points closest to
	 * the current fix; if the query throws, the old list stays and the source is still closed.
	 */
	public void GetSurroundingPoints() {
		try {
			TrackCoordinatesDataSource trackCoordinatesDataSource = new TrackCoordinatesDataSource(getContext());
			trackCoordinatesDataSource.open();
			try {
				nearestPoints = trackCoordinatesDataSource
						.getClosestPoints(gpsCoordinate.getLatitude(),
								gpsCoordinate.getLongitude());

			} catch (Exception e) {
                e.printStackTrace();
            }

			trackCoordinatesDataSource.close();

		} catch (SQLException e) {			
			e.printStackTrace();
			FirError("GetSurroundingPoints " + e.toString(), Style.ALERT);
		}
	}
	
	/**
	 * True when the two points are within 10 of each other and the fix lies near the path between
	 * them: for example start–item 8, fix–item 3 and fix–start 6 give 9, accepted when FaultValue
	 * is at least 9. A null point gives false.
	 */
	public boolean IsValidPoint(TrackCoordinate start, TrackCoordinate item)
	{	
		
		if(start != null && item != null)	
		{
		double disToItem = GPUtility.Distance(item.getLatitude(), item.getLongitude(), start.getLatitude(), start.getLongitude());		
		if (disToItem <= 10.0) {
			double disF = GPUtility
					.Distance(gpsCoordinate.getLatitude(),
							gpsCoordinate.getLongitude(), item.getLatitude(),
							item.getLongitude());
			double disp = GPUtility
					.Distance(gpsCoordinate.getLatitude(),
							gpsCoordinate.getLongitude(),
							start.getLatitude(), start.getLongitude());
			if (disp + disF <= StaticValues.FaultValue)
				return true;
		}
		}
		return false;
	}
	
	/**
	 * Chainage difference in metres is turned into km and divided by elapsed hours: 3000 m over
	 * 120 minutes gives 3 / 2 = 1.5.
	 */
	private double Speed(double lastChainage, double presentChainage, Date last, Date present)
	{
		double Speed = 0;
		try				
		{
			double disweenpoints = Math.abs(lastChainage - presentChainage);
			long diff = present.getTime() - last.getTime();			
			long diffInMinutes = TimeUnit.MILLISECONDS.toMinutes(diff);				
			Speed = (disweenpoints / 1000) / (diffInMinutes/60);			
		}
		catch(Exception ex)
		{
			ex.printStackTrace();
		}
		
		return Speed;		
	}
	
	/**
	 * Picks the closest track point within 60, preferring anything within 3. predis < 0 means
	 * nothing has been picked yet. If no point qualifies, ClosestPoint keeps the value from an
	 * earlier frame. setDist_FromLine writes into the TrackCoordinate held in nearestPoints.
	 */
	public void GetNearestPoint() {
		try {

			if (nearestPoints != null && nearestPoints.size() > 0) {
			double predis = -1;
			int i = 0;
			for (TrackCoordinate item : nearestPoints) {

				double dis = GPUtility.Distance(gpsCoordinate.getLatitude(),
						gpsCoordinate.getLongitude(), item.getLatitude(),
						item.getLongitude());
				// A point within 3 is taken when it is the first pick or closer than the current
				// pick; a point within 60 is taken only under the same rule, so with distances 50,
				// 2 and 40 the picks are 50, then 2, and 40 is rejected since 2 > 40 fails.
				if (predis < 0 && dis <= 3 || dis <= 3 && predis > dis) {
					predis = dis;
					offlineData.ClosestPoint = item;	
					offlineData.ClosestPoint.setDist_FromLine(predis);
				} else if (predis < 0 && dis <= 60 || dis <= 60
						&& predis > dis) {
					if((i > 0 && IsValidPoint(nearestPoints.get(i - 1), item)) || 
							(i < nearestPoints.size() - 1 && IsValidPoint(nearestPoints.get(i + 1), item))) {
						predis = dis;
						offlineData.ClosestPoint = item;
						offlineData.ClosestPoint.setDist_FromLine(predis);
					} else {
						predis = dis;
						offlineData.ClosestPoint = item;
						offlineData.ClosestPoint.setDist_FromLine(predis);
					}
				}
				// Index of item, used to look up its neighbours for IsValidPoint.
				i++;
			}

			}

			// A new track type is adopted at once when no line is set; otherwise each frame whose
			// closest point shows a different type adds 1 to HitCount, with a warning at 7 and the
			// switch at 10. Any frame on the current type resets the count to 0.
			if (offlineData.ClosestPoint.getCumulative_chainage() > 0
					&& (lastTLine.getLineType() == -10 || offlineData.ClosestPoint
							.getTrack_type() == lastTLine.getLineType())) {
				lastTLine.setLineType(offlineData.ClosestPoint.getTrack_type());
				lastTLine.ResetHitCount();
			} else if (offlineData.ClosestPoint.getCumulative_chainage() > 0) {
				if (offlineData.ClosestPoint.getTrack_type() != lastTLine
						.getLineType())
					lastTLine.setHitCount(1);
				if (lastTLine.getHitCount() >= 10) {
					FirError("Line Changed", Style.ALERT);
					lastTLine.setLineType(offlineData.ClosestPoint
							.getTrack_type());
					lastTLine.ResetHitCount();
				}else if(lastTLine.getHitCount() == 7)
					FirError("Line Changing expected", Style.ALERT);
			} else {
					// A closest point with a cumulative chainage of zero or less counts as off the
					// track.
					FirError("Nearest point not found", Style.ALERT);
			}
		} catch (Exception e) {
			e.printStackTrace();
			FirError("GetNearestPoint " + e.toString(), Style.ALERT);				
		}		
	}
	
	/**
	 * Keeps the track points within MarginAroundMchine of the current chainage and records, per
	 * track type, the lowest and highest chainage seen as one Chainage entry for the line layout.
	 */
	public void getTrackBetween() {
		try {
			Map<Integer, Chainage> Hashchainages = new HashMap<Integer, Chainage>();
			// These lists are reused every frame, so they are emptied before refilling.
			offlineData.ChainageDeff.clear();
			offlineData.trackCoordinates.clear();
			
				offlineData.MinChainage = (float) gpsCoordinate.getCUM_Chainage() - StaticValues.MarginAroundMchine;
				offlineData.MaxChainage = (float) gpsCoordinate.getCUM_Chainage() + StaticValues.MarginAroundMchine;
				// With a chainage of 5000 and a margin of 1000 the window is 4000..6000; if the
				// loaded points only span 4500..7000 the points are reloaded first.
				if(offlineData.MinChainage < nearestPoints.get(0).getCumulative_chainage() || offlineData.MaxChainage > nearestPoints.get(nearestPoints.size() - 1).getCumulative_chainage())
					GetSurroundingPoints();
			
				for (TrackCoordinate item : nearestPoints) {
					if (item.getCumulative_chainage() >= offlineData.MinChainage && item.getCumulative_chainage() <= offlineData.MaxChainage) {
						offlineData.trackCoordinates.add(item);
						if (Hashchainages.containsKey(item.getTrack_type())) {
							if (item.getCumulative_chainage() < Hashchainages
									.get(item.getTrack_type()).getMincumulative_chainage())
								Hashchainages
										.get(item.getTrack_type())
										.setMincumulative_chainage(item.getCumulative_chainage());
							if (item.getCumulative_chainage() > Hashchainages
									.get(item.getTrack_type())
									.getMaxCumulative_chainage())
								Hashchainages
										.get(item.getTrack_type())
										.setMaxCumulative_chainage(
												item.getCumulative_chainage());
						} else {
							Hashchainages.put(item.getTrack_type(),
									new Chainage());
							Hashchainages
									.get(item.getTrack_type())
									.setMincumulative_chainage(
											item.getCumulative_chainage());
							Hashchainages
									.get(item.getTrack_type())
									.setMaxCumulative_chainage(
											item.getCumulative_chainage());
							Hashchainages.get(item.getTrack_type()).setTrack_type(item.getTrack_type());
							}
					}
				}
				// In forced mode the forced line gets a full-width entry even when no point of
				// that type is in the window, so it is still drawn.
				if(modeofredading == 1 && !Hashchainages.containsKey(linetype)) {
					Chainage chainage = new Chainage();
					chainage.setMincumulative_chainage(offlineData.MinChainage);
					chainage.setMaxCumulative_chainage(offlineData.MaxChainage);
					chainage.setTrack_type(linetype);
					Hashchainages.put(linetype, chainage);
				}
				if (Hashchainages.values().size() > 0) {
					offlineData.ChainageDeff.addAll(Hashchainages.values());
				} else				
					offlineData.ChainageDeff = new ArrayList<Chainage>();
	
			
		} catch (Exception e) {
			e.printStackTrace();
			FirError("getTrackBetween " + e.toString(), Style.ALERT);
		}
	}
	
	private GPSCoordinate gpsCoordinate;
	private GPSTracker gpsTracking;
	private OfflineData offlineData;
	private GPSDataSource gpsDataSource;	

	/**
	 * Updates the current coordinate; a direction change confirmed over at least 10 m
	 * reports the position and starts a new distance session.
	 * @param LineType
	 * @param DeviceDirection
	 * @param SCDevicePosition
	 * @param CumDevicePosition
	 */
	private void DefineDirection(int LineType, int DeviceDirection,double SCDevicePosition,double CumDevicePosition)
	{
		try {
			// Same direction, or none accepted yet: the reading is taken as is and the anchor
			// moves with it.
			if (lastAuthDirectionInfo.getDirection() == -1
					|| lastAuthDirectionInfo.getDirection() == DeviceDirection) 
				{
					gpsCoordinate.setLineType(LineType);
					gpsCoordinate.setCUM_Chainage(CumDevicePosition);
					gpsCoordinate.setSection_Chainage(SCDevicePosition);
					gpsCoordinate.setDirection(DeviceDirection);
					gpsCoordinate.setSectionId(offlineData.ClosestPoint.getSection_ID());
					lastAuthDirectionInfo.setCUM_Chainage(gpsCoordinate.getCUM_Chainage());
					lastAuthDirectionInfo.setDirection(gpsCoordinate.getDirection());
					lastAuthDirectionInfo.setLatitude(gpsCoordinate.getLatitude());
					lastAuthDirectionInfo.setLongitude(gpsCoordinate.getLongitude());					
				} 
				else 
				{
					// A reversal counts only after the fix has moved far enough from the anchor; a
					// shorter one updates the position but keeps the old direction, so GPS jitter
					// does not flip the machine.
					double dis = GPUtility.Distance(gpsCoordinate.getLatitude(), gpsCoordinate.getLongitude(),
								lastAuthDirectionInfo.getLatitude(), lastAuthDirectionInfo.getLongitude());
					if (dis >= StaticValues.DeviceDirectionChangeDistance) 
						{
							// The leg since the last measured point is added before CallService,
							// and gpsCoordinate still holds the old line, chainage and direction,
							// so the report closes the ending session with its full distance.
							double travelled = GPUtility.Distance(gpsCoordinate.getLatitude(), gpsCoordinate.getLongitude(),
									lastTraveledDistance.getLatitude(), lastTraveledDistance.getLongitude());
							lastTraveledDistance.setDistance(travelled);
							CallService();
							gpsCoordinate.setLineType(LineType);
							gpsCoordinate.setCUM_Chainage(CumDevicePosition);
							gpsCoordinate.setSection_Chainage(SCDevicePosition);
							gpsCoordinate.setDirection(DeviceDirection);
							gpsCoordinate.setSectionId(offlineData.ClosestPoint.getSection_ID());
							// Starts a new session: 0.01 m and a fresh TimeStamp, which becomes
							// the new Session key.
							lastTraveledDistance.ResetDistance(0.01);
							lastTraveledDistance.setDirection(DeviceDirection);
							lastTraveledDistance.setLatitude(gpsCoordinate.getLatitude());
							lastTraveledDistance.setLongitude(gpsCoordinate.getLongitude());
							lastAuthDirectionInfo.setCUM_Chainage(gpsCoordinate.getCUM_Chainage());
							lastAuthDirectionInfo.setDirection(gpsCoordinate.getDirection());
							lastAuthDirectionInfo.setLatitude(gpsCoordinate.getLatitude());
							lastAuthDirectionInfo.setLongitude(gpsCoordinate.getLongitude());
						} 
					else 
						{
							gpsCoordinate.setLineType(LineType);
							gpsCoordinate.setCUM_Chainage(CumDevicePosition);
							gpsCoordinate.setSection_Chainage(SCDevicePosition);
							gpsCoordinate.setSectionId(offlineData.ClosestPoint.getSection_ID());
					}
				
			}
			
		}catch (Exception e) {
			e.printStackTrace();
			FirError("DefineDirection " + e.toString(), Style.ALERT);
		}			
	}
	
	private void CalculateDistance()
	{
		try {
			// Zero only before the first call, since nothing else resets the total to exactly 0;
			// this seeds the session with 0.01 and the current fix.
			if (lastTraveledDistance.getDistance() == 0) {
				lastTraveledDistance.setDistance(0.01);
				lastTraveledDistance.setDirection(lastAuthDirectionInfo.getDirection());
				lastTraveledDistance.setLatitude(gpsCoordinate.getLatitude());
				lastTraveledDistance.setLongitude(gpsCoordinate.getLongitude());
			} else if (gpsCoordinate.getSpeed() > 1 && lastTraveledDistance.getLatitude() > 0 && lastTraveledDistance.getLongitude() > 0) {
				// Used only when speed exceeds 1 and the anchor has positive latitude and
				// longitude; the leg counts once it reaches DeviceDistanceChangeValue and the
				// session direction matches the accepted one.
				double dis = GPUtility.Distance(gpsCoordinate.getLatitude(), gpsCoordinate.getLongitude(),
						lastTraveledDistance.getLatitude(), lastTraveledDistance.getLongitude());
				if (dis >= StaticValues.DeviceDistanceChangeValue) {					
					if(lastTraveledDistance.getDirection() == lastAuthDirectionInfo.getDirection()) {
					lastTraveledDistance.setDistance(dis);
					lastTraveledDistance.setLatitude(gpsCoordinate.getLatitude());
					lastTraveledDistance.setLongitude(gpsCoordinate.getLongitude());
					} 
				}
			} else {
				// Slow or unanchored readings add 0.01 per frame and move the anchor, so 100 such
				// frames add 1.0.
				lastTraveledDistance.setDistance(0.01);
				lastTraveledDistance.setLatitude(gpsCoordinate.getLatitude());
				lastTraveledDistance.setLongitude(gpsCoordinate.getLongitude());
			} 
		} catch (Exception e) {
			e.printStackTrace();
			FirError("CalculateDistance " + e.toString(), Style.ALERT);
		}
	}
	
	private void OfflineData(Canvas canvas) {
		try {
			// A zero latitude or longitude is taken as no fix; the tracker is asked to read again
			// and nothing is drawn.
			if (gpsTracking.getLongitude() != 0
					&& gpsTracking.getLatitude() != 0) {
				Date date = new Date();
				String nano = TimeShift.formatCoDate(date);
				gpsCoordinate.setLatitude(gpsTracking.getLatitude());
				gpsCoordinate.setLongitude(gpsTracking.getLongitude());
				gpsCoordinate.setSpeed(gpsTracking.getSpeed() * StaticValues.Speed);
				gpsCoordinate.setAccuracy(gpsTracking.getAccuracy());
				gpsCoordinate.setDatetime(nano);
				gpsCoordinate.setModeOfRedading(modeofredading);

				GetNearestPoint();

				// One reload and retry when there is no closest point or no points are loaded yet.
				if (offlineData.ClosestPoint == null || nearestPoints == null || nearestPoints.size() == 0) {
					GetSurroundingPoints();
					GetNearestPoint();
				}				
				
				if(offlineData.ClosestPoint != null) {
					float Height = canvas.getHeight();
					float Width = canvas.getWidth() - 10;
					
					double SCDevicePosition = offlineData.ClosestPoint.getSection_chainage();
					double DevicePosition = GPUtility.Distance(gpsCoordinate.getLatitude(),gpsCoordinate.getLongitude(),
								offlineData.ClosestPoint.getLatitude(), offlineData.ClosestPoint.getLongitude());
					int DeviceDirection = 0;
					// The fix's own chainage tells whether it lies ahead of or behind the closest
					// point: with the point at 12000 cumulative, 300 section and the fix 15 ahead,
					// the results are 12015 and 315.
					double chainage = GPUtility.GetChainage(gpsCoordinate.getLatitude(), gpsCoordinate.getLongitude());
					if (chainage > offlineData.ClosestPoint.getCumulative_chainage_mack())
						{
							SCDevicePosition += DevicePosition;
							DevicePosition = DevicePosition + offlineData.ClosestPoint.getCumulative_chainage() ;
							DevicePosition = Math.round(DevicePosition);
						}
					else if (chainage < offlineData.ClosestPoint.getCumulative_chainage_mack()) {
						SCDevicePosition -= DevicePosition;
						DevicePosition = offlineData.ClosestPoint.getCumulative_chainage() - DevicePosition;
					}
					 else {
						DevicePosition = offlineData.ClosestPoint.getCumulative_chainage();
						}

					// Compares with the previous frame's rounded position, so changes under half a
					// metre may not change direction.
					if(LastDevicePosition < DevicePosition) {
						DeviceDirection = 1;
					} else if(LastDevicePosition > DevicePosition)
						DeviceDirection = 0;
					else
						DeviceDirection = LastDeviceDirection;
					LastDevicePosition =  Math.round(DevicePosition);
					LastDeviceDirection = DeviceDirection;
					int LineType = lastTLine.getLineType();
					if(modeofredading == 1)
						LineType =  linetype;
					
					// Read before DefineDirection overwrites it, so the comparison below reports
					// only when the accepted chainage moved by a rounded metre or more.
					double lastChainage = lastAuthDirectionInfo.getCUM_Chainage();
					DefineDirection(LineType,DeviceDirection, SCDevicePosition, LastDevicePosition);	
					
					CalculateDistance();
					
					if((Math.round(lastChainage)) != ((Math.round(LastDevicePosition))))
						CallService();					
					getTrackBetween();									
					// Pixels per chainage unit across the width less 10: a window of 2000 on a
					// canvas 1010 wide gives 0.5.
					float dif = offlineData.MaxChainage - offlineData.MinChainage;
					float One_pix_Cell = Width / dif;	
					LinkedHashMap<String, PixcelPoint> linespoint = new LinkedHashMap<String, PixcelPoint>();
					int totalLines = offlineData.ChainageDeff.size();
					offlineData.StaringLineTop = 0;
					// Lines are spaced evenly and ordered by ascending track type: with types -1,
					// 0 and 1 and a height of 400, split is 100 and type 0 gets index 2, so its
					// top is 196.
					float split = Height / (totalLines + 1);
					for (Chainage temp : offlineData.ChainageDeff) {
						int lineIndex = 1;
						for(Chainage item : offlineData.ChainageDeff){
							if(item.getTrack_type() < temp.getTrack_type())
								lineIndex += 1;
						}
						// Keyed by the track type's decimal string; PrepareOtherMachines and
						// PrepareDevice look lines up with the same string form.
						linespoint.put(Integer.toString(temp.getTrack_type()),
								new PixcelPoint(
										((lineIndex * split)) - 4,
										((temp.getMincumulative_chainage() - offlineData.MinChainage) * One_pix_Cell) + PrepareLine.leftRightMargin));					
						// Ends as the smallest line top, with 0 meaning unset; PrepareObjects
						// places object images from it.
						if (offlineData.StaringLineTop == 0)
							offlineData.StaringLineTop = linespoint.get(Integer.toString(temp.getTrack_type())).top;
						else if (offlineData.StaringLineTop > linespoint.get(Integer.toString(temp.getTrack_type())).top)
							offlineData.StaringLineTop = linespoint.get(Integer.toString(temp.getTrack_type())).top;
						// Types -1, 0 and 1 have their own names; any other type is labelled "Up
						// Loop".
						String s = "";
						if(temp.getTrack_type() == -1)
							s= "Down Loop";
						else if(temp.getTrack_type() == 0)
							s= "Down Line";
						else if(temp.getTrack_type() == 1)
							s = "Up line";
						else
							s="Up Loop";
						
						PlaceObjects.PrepareLabel(canvas, 5, linespoint.get(Integer.toString(temp.getTrack_type())).top + 20, s);
					}

					// Later calls paint over earlier ones, so the machine drawn last sits above
					// the objects, other machines and lines.
					PrepareObjects(canvas, One_pix_Cell, linespoint);

					PrepareOtherMachines(canvas, One_pix_Cell, linespoint);

					prepareWorkSchedulueAndSpeedRestriction(canvas, One_pix_Cell, linespoint);

					PrepareDevice(canvas, One_pix_Cell, linespoint);

					SetLabel(canvas, gpsCoordinate.getLatitude(), gpsCoordinate.getLongitude(),
							offlineData.ClosestPoint == null ? 0 : offlineData.ClosestPoint.getDist_FromLine(), gpsCoordinate.getSpeed(), gpsCoordinate.getAccuracy());
				} else {
					// Off the track, the chainage is cleared so that later reports do not carry a
					// stale position.
					gpsCoordinate.setCUM_Chainage(0);
					FirError(R.string.Machine_out_of_track, Style.ALERT);
					}

			} else
				gpsTracking.ReadCoordinates();

		} catch (Exception e) {
            e.printStackTrace();
			FirError("OfflineData " + e.toString(), Style.ALERT);
        }
	}

	private void PrepareObjects(Canvas canvas, float One_pix_Cell,
			LinkedHashMap<String, PixcelPoint> linePoint) {
		ObjectChainagesDataSource objectChainagesDataSource = new ObjectChainagesDataSource(
				getContext());
		objectChainagesDataSource.open();
		offlineData.objectChainages = objectChainagesDataSource
				.getAllObjectChainageBetween(offlineData.MinChainage,
						offlineData.MaxChainage);
		objectChainagesDataSource.close();
		// Objects are read again from the database on every frame and placed relative to
		// MinChainage.
		for (int i = 0; i < offlineData.objectChainages.size(); i++) {
			ObjectChainage objectChainage = offlineData.objectChainages.get(i);
			float Max_Cumulative_chainage = objectChainage
					.getCumulative_chainage_mark()
					- offlineData.MinChainage;
			String station_name = objectChainage.getStationCode();
			// The stored type is an ordinal of EObjectTypes; a value outside its range throws, and
			// OfflineData reports it and abandons the rest of the frame.
			EObjectTypes x_Object_type = EObjectTypes.values()[objectChainage
					.getObject_type()];
			PlaceObjects.PrepareObjectImage(canvas, this,
					offlineData.StaringLineTop,
					Max_Cumulative_chainage * One_pix_Cell, station_name,
					x_Object_type, linePoint.size(), 0);

		}
	}

	private void PrepareOtherMachines(Canvas canvas, float One_pix_Cell,
			LinkedHashMap<String, PixcelPoint> linePoint) {
		if (OtherMachinesAtScope != null) {
			for (int j = 0; j < OtherMachinesAtScope.size(); j++) {
				Map temp = (Map) OtherMachinesAtScope.get(j);
				// A Track_type with no matching line key gives a null top and throws, which
				// OfflineData reports.
				String x_line_type = temp.get("Track_type").toString();
				int x_Machine_type = Integer.parseInt(temp.get("MachineType")
						.toString());
				float Max_Cumulative_chainage = Float.parseFloat(temp.get(
						"Current_cumu_chainage").toString())
						- offlineData.MinChainage;
				int x_object_Direction = Integer.parseInt(temp
						.get("Direction").toString());
				// Direction 1 draws a right-facing train and any other value a left-facing one.
				PlaceObjects.PrepareObjectImage(canvas, this,
						linePoint.get(x_line_type).top,
						Max_Cumulative_chainage * One_pix_Cell, temp.get(
								"MachineCode").toString(),
						x_object_Direction == 1 ? EObjectTypes.CRightTrain
								: EObjectTypes.CleftTrain, linePoint.size(),
						x_Machine_type);
			}
		}
	}

	private void prepareWorkSchedulueAndSpeedRestriction(Canvas canvas,
			float One_pix_Cell, LinkedHashMap<String, PixcelPoint> linePoint) {
		SpeedRestrictionsDataSource speedRestrictionsDataSource = new SpeedRestrictionsDataSource(
				getContext());
		speedRestrictionsDataSource.open();
		offlineData.SpeedRestrictions = speedRestrictionsDataSource
				.getAllSpeedRestriction(offlineData.MinChainage,
						offlineData.MaxChainage);
		speedRestrictionsDataSource.close();

		WorkScheduleDataSource workScheduleDataSource = new WorkScheduleDataSource(
				getContext());
		workScheduleDataSource.open();
		List<LineChainage> WorkSchedules = workScheduleDataSource
				.getAllWorkSchedule(offlineData.MinChainage,
						offlineData.MaxChainage);
		workScheduleDataSource.close();
		// Work schedules join the speed restrictions in one list, so DrawLineForOffline draws both
		// kinds together.
		offlineData.SpeedRestrictions.addAll(WorkSchedules);

		PrepareLine.DrawLineForOffline(getContext(), canvas, offlineData.trackCoordinates,
				offlineData.SpeedRestrictions, offlineData.MinChainage, One_pix_Cell, linePoint);
	}

	private void PrepareDevice(Canvas canvas, float One_pix_Cell,
			LinkedHashMap<String, PixcelPoint> linePoint) {
		try {
			// -10 means no line has been settled, so there is no row to draw the machine on.
			if (gpsCoordinate.getLineType() != -10) {
				double trainLeft = (gpsCoordinate.getCUM_Chainage() - offlineData.MinChainage)
						* One_pix_Cell;
				// The label shows section chainage and then cumulative chainage, for example "315
				// (12015)".
				PlaceObjects.DefineMachineObject(canvas, this, gpsCoordinate.getDirection(),
						(float) trainLeft,
						linePoint
								.get(Integer.toString(gpsCoordinate
										.getLineType())).top,
						Long.toString(Math.round(gpsCoordinate
								.getSection_Chainage()))
								+ " ("
								+ Long.toString(Math.round(LastDevicePosition))
								+ ")",
						Integer.parseInt(StaticValues.MachineType));
			} else {				
				FirError("Line yet to define ", Style.ALERT);
				}
		} catch (Exception e) {
            e.printStackTrace();
			FirError("PrepareDevice " + e.toString(), Style.ALERT);
        }
	}

	private void CallService() {
		if (GPSTracker.IsOnline(getContext())) {
			// The first report after an offline spell turns the indicator green and starts
			// uploading the stored readings, but only when a button has been set.
			if (lastUpdate != null && !lastUpdate.isEmpty()) {
				if (isOnline != null) {
					isOnline.setText(R.string.str_online);
					isOnline
							.setBackgroundResource(R.drawable.green_dot);
					CallOfflineDataPuller();
				}
				lastUpdate = "";
			}
			
			// Values are sent as strings; LineType goes through Double.toString, so it is sent as
			// "1.0".
			try {				
				JSONObject jsonObject = new JSONObject();
				jsonObject.put("CUM_Chainage", Double.toString(gpsCoordinate.getCUM_Chainage()));
				jsonObject.put("Direction", Integer.toString(gpsCoordinate.getDirection()));
				jsonObject.put("MachineId", StaticValues.MachineId);
				jsonObject.put("Latitude", Double.toString(gpsCoordinate.getLatitude()));
				jsonObject.put("LineType", Double.toString(gpsCoordinate.getLineType()));
				jsonObject.put("Longitude", Double.toString(gpsCoordinate.getLongitude()));
				jsonObject.put("ModeOfRedading", Integer.toString(gpsCoordinate.getModeOfRedading()));
				jsonObject.put("Readdatetime", gpsCoordinate.getDatetime());
				jsonObject.put("SEC_Chainage", Double.toString(gpsCoordinate.getSection_Chainage()));
				jsonObject.put("Speed", Double.toString(gpsCoordinate.getSpeed()));
				jsonObject.put("Session", lastTraveledDistance.getTimeStamp());
				jsonObject.put("Distance", Double.toString(lastTraveledDistance.getDistance()));
				jsonObject.put("SectionId", Integer.toString(gpsCoordinate.getSectionId()));

				// The thread-pool executor lets this request run alongside the upload task instead
				// of queueing behind it on the default serial executor.
				if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB)
					new HttpPostServiceCall(iMapObjectService,jsonObject).executeOnExecutor(
							AsyncTask.THREAD_POOL_EXECUTOR,
							new String[][] { { "GetMachinesNearBy" } });
				else
					new HttpPostServiceCall(iMapObjectService,jsonObject).execute(new String[][] { { "GetMachinesNearBy" } });
	
			} catch (JSONException e) {
                e.printStackTrace();
            }

			lastUpdate = "";
		} else {
			SaveOffLineData();
		}
	}

	public void SaveOffLineData() {
		try {			
			// Only the first save of an offline spell turns the indicator red and records the
			// time; later saves leave lastUpdate alone.
			if (lastUpdate != null && lastUpdate.isEmpty()) {
				if (isOnline != null) {
					isOnline
							.setText(R.string.str_offline);
					isOnline
							.setBackgroundResource(R.drawable.red_dot);
				}
				lastUpdate = gpsCoordinate.getDatetime();
			}
			
			// Each reading is stored with the session's running distance and timestamp, so the
			// upload keeps the session grouping.
			if (!gpsDataSource.CreateGPSCoordinate(gpsCoordinate, lastTraveledDistance.getDistance(), lastTraveledDistance.getTimeStamp()))
				FirError("Unable to save offline data", Style.ALERT);

		} catch (Exception e) {
            e.printStackTrace();
			FirError("SaveOffLineData " + e.toString(), Style.ALERT);
        }
	}
	
	public void SaveOffLineData(JSONObject details) {
		try {					
		// The local copy shadows the field, so the current reading is left untouched; its values
		// come from the strings CallService put into the request.
		GPSCoordinate	gpsCoordinate = new GPSCoordinate();
		gpsCoordinate.setCUM_Chainage(details.getDouble("CUM_Chainage"));
		gpsCoordinate.setDirection(details.getInt("Direction"));
		gpsCoordinate.setLatitude(details.getDouble("Latitude"));
		gpsCoordinate.setLineType(details.getInt("LineType"));
		gpsCoordinate.setLongitude(details.getDouble("Longitude"));
		gpsCoordinate.setModeOfRedading(details.getInt("ModeOfRedading"));
		gpsCoordinate.setDatetime(details.getString("Readdatetime"));
		gpsCoordinate.setSection_Chainage(details.getDouble("SEC_Chainage"));
		gpsCoordinate.setSpeed(Float.parseFloat(details.getString("Speed")));
		
		if (!gpsDataSource.CreateGPSCoordinate(gpsCoordinate, details.getDouble("Distance"), details.getString("Session")))
			FirError("Unable to save offline data", Style.ALERT);

		 
		} catch (JSONException e) {			
			e.printStackTrace();
		}		
	}

	/**
	 * Passes the method name and machine id, which doInBackground reads as params[0][0] and
	 * params[0][1].
	 */
	private void CallOfflineDataPuller() {
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB)
			new OfflineDataPuller()
					.executeOnExecutor(
							AsyncTask.THREAD_POOL_EXECUTOR,
							new String[][] { { "PushGPSReading",
									StaticValues.MachineId } });
		else
			new OfflineDataPuller()
					.execute(new String[][] { { "PushGPSReading",
							StaticValues.MachineId } });
	}
	
	/**
	 * The anchor for direction changes; DefineDirection measures reversals from its latitude and
	 * longitude.
	 */
	public class TDirection extends LastAuthInfo	{
		private int direction = -1;
		private double CUM_Chainage;
		
		public TDirection() {
			super();
		}
		
		public int getDirection() {
			return direction;
		}
		public void setDirection(int direction) {
			this.direction = direction;
		}

		public double getCUM_Chainage() {
			return CUM_Chainage;
		}

		public void setCUM_Chainage(double cUM_Chainage) {
			CUM_Chainage = cUM_Chainage;
		}
	}
	
	/**
	 * setDistance adds to the total instead of replacing it; ResetDistance sets the total and
	 * renews the 17-digit TimeStamp that keys the session.
	 */
	public class TDistance extends LastAuthInfo
	{
		private double Distance;
		private int direction = -1;
		private String TimeStamp;
		
		public TDistance() {
			super();
			SimpleDateFormat form = new SimpleDateFormat("yyyyMMddHHmmssSSS");			
			TimeStamp = form.format(new Date());
		}
		public double getDistance() {
			return Distance;
		}
		public void setDistance(double distance) {
			this.Distance = this.Distance + distance;
		}
		public void ResetDistance(double distance) {
			this.Distance = distance;
			SimpleDateFormat form = new SimpleDateFormat("yyyyMMddHHmmssSSS");			
			TimeStamp = form.format(new Date());
		}

		public String getTimeStamp() {
			return TimeStamp;
		}

		public int getDirection() {
			return direction;
		}

		public void setDirection(int direction) {
			this.direction = direction;
		}		
		
	}
	
	/**
	 * setHitCount adds to the count instead of replacing it; ResetHitCount sets it back to 0.
	 */
	public class TLine extends LastAuthInfo
	{
		private int LineType = -10;
		private int HitCount;
		
		public TLine() {
			super();
		}
		
		public int getLineType() {
			return LineType;
		}
		public void setLineType(int lineType) {
			LineType = lineType;
		}
		public int getHitCount() {
			return HitCount;
		}
		public void setHitCount(int hitCount) {
			HitCount = HitCount + hitCount;
		}
		
		public void ResetHitCount()
		{
			HitCount = 0;
		}
	}

	/**
	 * Latitude and longitude shared by the three tracker classes.
	 */
	public class LastAuthInfo	{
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
		private double latitude;
		private double longitude;		
	}
	
	/**
	 * Uploads all stored readings in one request and, if the service confirms, passes the last
	 * sent row's id to Delete.
	 */
	class OfflineDataPuller extends AsyncTask<String[], Void, String> {
		HttpPostExecutor jsonReq = null;
		long id = 0;

		public OfflineDataPuller() {			
		}

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			jsonReq = HttpPostExecutor.getInstance();			
		}

		@Override
		protected String doInBackground(String[]... params) {
			String response = "";
			try {
				// A machine id that is not above 0 sends nothing, leaving the response empty so
				// onPostExecute skips.
				if (Integer.parseInt(params[0][1]) > 0) {
					List<GPSCoordinate> coordinates = gpsDataSource.getAllGPSCoordinates();
					JSONArray jsonArray = new JSONArray();
					if (coordinates.size() > 0) {
						for (GPSCoordinate gps : coordinates) {
							JSONObject jsonObject = new JSONObject();
							jsonObject.put("Accuracy", gps.getAccuracy());
							jsonObject.put("CUM_Chainage", gps.getCUM_Chainage());
							jsonObject.put("Direction", gps.getDirection());
							jsonObject.put("Id", gps.getId());
							jsonObject.put("Latitude", gps.getLatitude());
							jsonObject.put("LineType", gps.getLineType());
							jsonObject.put("Longitude", gps.getLongitude());
							jsonObject.put("ModeOfRedading", gps.getModeOfRedading());
							jsonObject.put("Readdatetime", gps.getDatetime());
							jsonObject.put("Section_Chainage", gps.getSection_Chainage());
							jsonObject.put("Speed", gps.getSpeed());
							jsonObject.put("Distance", gps.getDistance());
							jsonObject.put("Session", gps.getSession());
							
							jsonArray.put(jsonObject);
							// Ends as the id of the last row in the list, which onPostExecute
							// passes to Delete.
							id = gps.getId();
						}

						JSONObject InJsonObject = new JSONObject();
						InJsonObject.put("ObjectList", jsonArray);
						InJsonObject.put("MachineId", params[0][1]);
						response = HttpPostExecutor.Execute(params[0][0], InJsonObject);
					}
				}

			} catch (Exception e) {
				e.printStackTrace();
			}
			return response;
		}

		@Override
		protected void onPostExecute(String result) {
			super.onPostExecute(result);
			// An empty response means nothing was sent or the request failed, and the rows stay
			// stored.
			if(!result.isEmpty()) {
				try {
					JSONObject status = new JSONObject(result);
					if (status != null) {
						if (status.getBoolean("CallStatus")
								&& status.getBoolean("ProcedureStatus")) {
							gpsDataSource.Delete(id);
						}
					}
				} catch (JSONException e) {				
					e.printStackTrace();
				} catch (Exception e) {				
					e.printStackTrace();
				}
			}
		}
	}	
	
	public class AlarmItem implements Comparable {
		public double Latitude;
		public double Longitude;
		public String Alarm_Description;
		public String Machine_Id;
		public int Direction;
		public int Alarm_type;
		public int Misc_Id;
		public Date Generated_On;
		public Long Log_Id;

		@Override
		public int compareTo(Object another) {
			AlarmItem sender = (AlarmItem) another;
			// Returns the sign of the difference instead of casting it to int, so gaps over about
			// 24.8 days of milliseconds still compare correctly.
			long diff = Generated_On.getTime() - sender.Generated_On.getTime();
			return diff == 0 ? 0 : diff > 0 ? 1 : -1;
		}
	}

	/**
	 * Copies the current position and direction when the alarm is created; Log_Id is left null.
	 */
	public AlarmItem FillAlarmItem(String AlarmMsg, int Mic_Id, int AlarmType) {
		final AlarmItem alarmItem = new AlarmItem();
		alarmItem.Alarm_Description = AlarmMsg;
		alarmItem.Generated_On = new Date();
		alarmItem.Latitude = gpsCoordinate.getLatitude();
		alarmItem.Longitude = gpsCoordinate.getLongitude();
		alarmItem.Machine_Id = StaticValues.MachineId;
		alarmItem.Misc_Id = Mic_Id;
		alarmItem.Direction = gpsCoordinate.getDirection();
		alarmItem.Alarm_type = AlarmType;	
		
		return alarmItem;
	}

	private void AddAlarmToCache(String LC_Code, int Mic_Id, String Message,
			final int alarmId) {
		// A new alarm id gets a new inner map; the inner check here passes because the id is
		// absent.
		if (!generatedAlarm.containsKey(alarmId)) {
			
			if (generatedAlarm.get(alarmId) == null || !generatedAlarm.get(alarmId).containsKey(Mic_Id)) {
				AlarmItem alarmItem = FillAlarmItem(
						String.format("%s (%s) %s %s",
								StaticValues.MachineName,
								StaticValues.MachineCode, Message, LC_Code),
						Mic_Id, alarmId);
				HashMap<Integer, AlarmItem> alarm = new HashMap<Integer, AlarmItem>();
				alarm.put(Mic_Id, alarmItem);
				generatedAlarm.put(alarmId, alarm);
			}

		} else {
			// An existing entry for the same Mic_Id is not replaced, so Generated_On keeps the
			// time of the first trigger.
			if (generatedAlarm.get(alarmId) != null && !generatedAlarm.get(alarmId).containsKey(Mic_Id)) {
				AlarmItem alarmItem = FillAlarmItem(
						String.format("%s (%s) %s %s",
								StaticValues.MachineName,
								StaticValues.MachineCode, Message, LC_Code),
						Mic_Id, alarmId);
				// joins the alarm's other crossings
				HashMap<Integer, AlarmItem> alarm = generatedAlarm.get(alarmId);
				alarm.put(Mic_Id, alarmItem);
				generatedAlarm.put(alarmId, alarm);
			}
		}
	}

	private void RemoveAlarmToCache(int Mic_Id, int alarmId) {
		if (generatedAlarm.containsKey(alarmId)) {
			if (generatedAlarm.get(alarmId) != null && generatedAlarm.get(alarmId).containsKey(Mic_Id)) {
				generatedAlarm.get(alarmId).remove(Mic_Id);
				// The empty inner map is dropped so that containsKey reflects only active alarms.
				if (generatedAlarm.get(alarmId).size() == 0)
				generatedAlarm.remove(alarmId);
			}
		}
	}
	
	public AlarmItem LatestAlarm(){
		List<AlarmItem> allItems = new ArrayList<AlarmItem>();
		Collection<HashMap<Integer, AlarmItem>> all = generatedAlarm.values();
		for(HashMap<Integer, AlarmItem> elem:all) {
			allItems.addAll(elem.values());
		}		
		AlarmItem item = null;
		if(allItems.size() > 0) {
			// Sorting by Generated_On ascending puts the newest item last; with no alarms the
			// method returns null.
			Collections.sort(allItems);
			item = allItems.get(allItems.size() - 1);
		}
		return item;		
	}

	private void ApproachingAlarm(double LCChinage, String LC_Code,
			int Mic_Id, String Message, final int alarmId, int distance) {
		// Negative when the crossing lies ahead in increasing chainage: crossing at 5000 and
		// machine at 4600 gives -400.
		double def = gpsCoordinate.getCUM_Chainage() - LCChinage;
		// Direction 1: with distance 500, -400 adds the alarm and passing 5000 removes it; beyond
		// 500 before the crossing nothing changes.
		if (gpsCoordinate.getDirection() == 1) {
			if (def >= 0) {
				RemoveAlarmToCache(Mic_Id, alarmId);
			} else if ((distance * -1) <= def && def < 0) {
				AddAlarmToCache(LC_Code, Mic_Id, Message, alarmId);
			}
		} else if (gpsCoordinate.getDirection() == 0) {
			// Direction 0 mirrors this: at 5300 the difference is 300 ≤ 500, so the alarm is
			// added; at or below 5000 it is removed. Other direction values change nothing.
			if (def <= 0) {
				RemoveAlarmToCache(Mic_Id, alarmId);
			} else if (def <= distance) {
				AddAlarmToCache(LC_Code, Mic_Id, Message, alarmId);
			}
		}
	}
}
