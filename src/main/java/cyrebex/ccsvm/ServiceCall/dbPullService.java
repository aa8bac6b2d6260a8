/*
 * Keeps four local SQLite tables up to date with a remote service by pulling each table's changes
 * in pages. onCreate loads a cursor for each table from the update log into map_tables; the cursor
 * is a row key plus a modified time. A start or a bind waits for connectivity and then starts one
 * timer per table. On each tick a table whose flag is clear sends its cursor through
 * PullDataFromDatabase. The reply comes back on the main thread and goes through requestCallBack
 * to that table's InsertAndUpdate, which applies the rows, moves and saves the cursor, and then
 * fetches the next page or clears the flag.
 */
package cyrebex.ccsvm.ServiceCall;

import cyrebex.ccsvm.ServiceCall.CallBackEvent.IHttpRequestCallBack;
import cyrebex.ccsvm.ServiceCall.Executor.HttpClientExecutor;
import cyrebex.ccsvm.entites.ObjectChainage;
import cyrebex.ccsvm.entites.SpeedRestriction;
import cyrebex.ccsvm.entites.TableUpdateLog;
import cyrebex.ccsvm.entites.TrackCoordinate;
import cyrebex.ccsvm.entites.WorkSchedule;
import cyrebex.ccsvm.utility.JsonHelper;
import cyrebex.ccsvm.utility.StaticValues;
import cyrebex.ccsvm.utility.TimeShift;
import cyrebex.sqlitedb.ObjectChainagesDataSource;
import cyrebex.sqlitedb.SpeedRestrictionsDataSource;
import cyrebex.sqlitedb.TableUpdateLogDataSource;
import cyrebex.sqlitedb.TrackCoordinatesDataSource;
import cyrebex.sqlitedb.WorkScheduleDataSource;

import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.database.SQLException;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Handler;
import android.os.IBinder;
import android.util.Log;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Timer;
import java.util.TimerTask;

import org.json.JSONException;
import org.json.JSONObject;

public class dbPullService extends Service
{

    /**
     * Keyed by the log's table names. Only "Track_coordinates", "OBJECT_CHAINAGES",
     * "SPEED_RESTRICTIONS" and "WORK_SCHEDULE" are read. Each TableUpdateLog holds the table's
     * cursor: getTrackId is the last row key applied and getMODIFIED_AT is that row's modified
     * time. The InsertAndUpdate methods change these entries in place, and the next request reads
     * them.
     */
    private LinkedHashMap<String, TableUpdateLog> map_tables = new LinkedHashMap<String, TableUpdateLog>();

    /**
     * Every timer this service starts, so that onDestroy can cancel them.
     */
    private final List<Timer> timers = new ArrayList<Timer>();

    @Override
    public void onCreate() {
        // Declared outside the try so that the finally block can close it. If construction or open
        // fails, it stays null and is not closed.
        TableUpdateLogDataSource tableUpdateLogDataSource = null;
        try {
            tableUpdateLogDataSource = new TableUpdateLogDataSource(this);
            tableUpdateLogDataSource.open();

            // add tables in table_update log if table not exist
            tableUpdateLogDataSource.insertTables();
            // Read after insertTables, so the four tables have log rows even on first run. If any
            // step throws, map_tables stays empty or partly filled, and each Call*Service that
            // needs a missing key throws, is caught, and clears its flag.
            List<TableUpdateLog> db_table_log = tableUpdateLogDataSource.getAllDBLogs();

            // Puts each log row under its table name. A name that appears twice keeps its last
            // row.
            for(int j=0;j< db_table_log.size();j++){
                map_tables.put(db_table_log.get(j).getTable_name(), db_table_log.get(j));
            }

        } catch (SQLException ex) {
            ex.printStackTrace();
        }catch (Exception e) {
            e.printStackTrace();
        } finally {
            // Closed on success and on failure. The log rows already copied into map_tables stay
            // valid after the close.
            if(tableUpdateLogDataSource != null)
                tableUpdateLogDataSource.close();
        }
    }

    /**
     * This class never assigns these three fields, so they keep the Java defaults: 0, null and
     * false.
     */
    int mStartMode;       // indicates how to behave if the service is killed
    IBinder mBinder;      // interface for clients that bind
    boolean mAllowRebind; // indicates whether onRebind should be used
    /**
     * Returns 0, which is START_STICKY_COMPATIBILITY, while mStartMode keeps its default. Every
     * start command calls GroupOfservices, which starts the timers only the first time.
     */
    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {

        GroupOfservices();
        return mStartMode;
    }

    @Override
    public IBinder onBind(Intent intent) {

        // Binding also starts the timers, so a service that is only bound still polls. The guard
        // in GroupOfservices keeps a later start command from adding a second set.
        GroupOfservices();
        return mBinder;
    }

    @Override
    public boolean onUnbind(Intent intent) {

        return mAllowRebind;
    }

    @Override
    public void onRebind(Intent intent) {
        // A client is binding to the service with bindService(),
        // after onUnbind() has already been called
    }

    @Override
    public void onDestroy() {
        // Cancels the connectivity timer and every table poller. Timer.cancel has no effect on a
        // timer that is already cancelled, such as the connectivity timer after it fired. A
        // request already in flight is not cancelled here.
        for (Timer timer : timers) {
            timer.cancel();
        }
    }

    /**
     * Reports true when any network the ConnectivityManager lists is CONNECTED. A null manager, a
     * null array or any exception gives false. Every Call*Service checks it before building a
     * request.
     */
    public boolean IsOnline()
    {
        boolean isOnline = false;
        try {

            ConnectivityManager conMgr = (ConnectivityManager) this.getSystemService(Context.CONNECTIVITY_SERVICE );
            if ( conMgr  != null )
            {
                NetworkInfo[] netInfo = conMgr.getAllNetworkInfo();
                if (netInfo != null) {
                    for (int i = 0; i < netInfo.length; i++)
                    {
                        if (netInfo[i].getState() == NetworkInfo.State.CONNECTED) {
                            isOnline= true;
                            break;
                        }
                    }
                }
            }
        }catch(Exception e)
        {
            e.printStackTrace();
        }
        return isOnline;
    }

    /**
     * Waits for connectivity by checking every 10000 ms, i.e. every 10 s, starting at once. On the
     * first online tick it cancels its own timer and starts the four table pollers. A service
     * that has started its timers starts no more.
     */
    private void GroupOfservices(){
        if (!timers.isEmpty()) {
            return;
        }
        // Handler() binds to the looper of the creating thread. onStartCommand and onBind run on
        // the main thread, so every posted runnable runs there too. That is why the plain boolean
        // flags and map_tables need no locking.
        final Handler handler = new Handler();
        final Timer timer = new Timer();
        timers.add(timer);
        TimerTask doAsynchronousTask = new TimerTask() {
            @Override
            public void run() {
                handler.post(new Runnable() {
                    public void run() {
                        try {
                            if(IsOnline()){
                                // Cancelled before the pollers start, so later ticks of this wait
                                // loop do not start a second set of pollers.
                                timer.cancel();
                                CallTrackCoordinatesAsynchronousTask();
                                CallObjectChainageAsynchronousTask();
                                CallSpeedRestrictionAsynchronousTask();
                                CallWorkScheduleAsynchronousTask();
                            }
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                });
            }
        };
        // A delay of 0 and a period of 10000 ms mean the first check runs at once, then every 10 s
        // until a network is connected.
        timer.schedule(doAsynchronousTask, 0, 10000);
    }

    /**
     * One flag per table stops a new page chain from starting while the previous one is still
     * running. A flag is set only by its poller and cleared when a request fails, when
     * Call*Service throws, or when a page comes back shorter than noOfRecords or fails part way.
     */
    boolean IsTrackCoordinatesProccessing = false, IsObjectChainageProccessing= false, IsSpeedRestrictionProccessing= false, IsWorkScheduleProccessing= false;

    /**
     * Checks every PullInterval ms (15 minutes), starting immediately. A tick
     * is skipped while the table's flag is still set.
     */
    public void CallTrackCoordinatesAsynchronousTask () {
        // Created inside a runnable that GroupOfservices posted, so this Handler is also bound to
        // the main thread. The Timer thread only posts; the check and the call run on the main
        // thread.
        final Handler handler = new Handler();
        final Timer timer = new Timer();
        timers.add(timer);
        TimerTask doAsynchronousTask = new TimerTask() {
            @Override
            public void run() {
                handler.post(new Runnable() {
                    public void run() {
                        // The check and the set happen in one main-thread runnable, so two ticks
                        // cannot both start a chain for this table.
                        if(!IsTrackCoordinatesProccessing) {
                            IsTrackCoordinatesProccessing = true;
                            CallTrackService();
                        }
                    }
                });
            }
        };
        // Added to timers before it is scheduled, so onDestroy can cancel it.
        timer.schedule(doAsynchronousTask, 0, PullInterval);
    }

    public void CallTrackService ()
    {
        try {
            if (IsOnline()) {
                // The cursor's modified time is sent as the lower bound. If map_tables has no
                // "Track_coordinates" entry, the NullPointerException is caught below and clears
                // the flag.
                String currentDate = TimeShift.formatSVCDate(map_tables.get("Track_coordinates").getMODIFIED_AT());
                // A row key of 0 or less means nothing has been applied yet, so the literal text
                // "null" is sent in place of a date.
                if (map_tables.get("Track_coordinates").getTrackId() <= 0) {
                    currentDate = "null";
                }
                //Calling Services
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
                    // The first inner array holds the procedure name and the second holds its
                    // arguments: the date and the row key. From API 11, AsyncTask.execute runs
                    // tasks one at a time, so the thread pool lets the four tables' requests
                    // overlap.
                    new PullDataFromDatabase(CallType.TrackCoordinate, requestCallBack).executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, new String[][]{new String[]{"GetTrackCoordinateDetails"}, new String[]{currentDate, Long.toString(map_tables.get("Track_coordinates").getTrackId())}});
                } else {
                    new PullDataFromDatabase(CallType.TrackCoordinate, requestCallBack).execute(new String[][]{new String[]{"GetTrackCoordinateDetails"}, new String[]{currentDate, Long.toString(map_tables.get("Track_coordinates").getTrackId())}});
                }
            }
        }catch(Exception e){
            // A request that was never sent must release the flag; otherwise every later tick
            // would be skipped for good.
            IsTrackCoordinatesProccessing = false;
            e.printStackTrace();
        }
    }

    /**
     * Fills the shared entity from one reply row by key. A missing key throws NullPointerException
     * and text that is not a number throws NumberFormatException. Both are caught by the caller
     * and stop the page.
     */
    private void PrepareTrackCoordinates(TrackCoordinate trackCoordinate, Map tempMap){
        trackCoordinate.setId(Integer.parseInt(tempMap.get("TrackId").toString()));
        trackCoordinate.setTrack_type(Integer.parseInt(tempMap.get("Track_type").toString()));
        trackCoordinate.setCumulative_chainage(Float.parseFloat(tempMap.get("Cumulative_chainage").toString()));
        trackCoordinate.setEasting(Double.parseDouble(tempMap.get("Easting").toString()));
        trackCoordinate.setNorthing(Double.parseDouble(tempMap.get("Northing").toString()));
        trackCoordinate.setLatitude(Double.parseDouble(tempMap.get("Latitude").toString()));
        trackCoordinate.setLongitude(Double.parseDouble(tempMap.get("Longitude").toString()));
        trackCoordinate.setDist_from_otherline(Integer.parseInt(tempMap.get("Dist_from_otherline").toString()));
        trackCoordinate.setReading_type(Integer.parseInt(tempMap.get("Reading_type").toString()));
        trackCoordinate.setRevision(Integer.parseInt(tempMap.get("Revision").toString()));
        trackCoordinate.setSection_ID(Integer.parseInt(tempMap.get("Section_ID").toString()));
        trackCoordinate.setSection_chainage(Double.parseDouble(tempMap.get("Section_chainage").toString()));
    }

    private void TrackCoordinatesInsertAndUpdate(ArrayList subarray){

        // Opened outside the try. If open throws, the exception reaches onPostExecute, whose catch
        // calls ServiceCallCompleted and clears the flag.
        TrackCoordinatesDataSource trackCoordinatesDataSource = new TrackCoordinatesDataSource(getApplicationContext());
        trackCoordinatesDataSource.open();
        // One entity is refilled for each row rather than created new, so a field not set by
        // PrepareTrackCoordinates keeps the previous row's value.
        TrackCoordinate trackCoordinate = new TrackCoordinate();
        boolean IsPageApplied = false;
        try
        {
            // A null list throws here inside the try. IsPageApplied then stays false, and the &&
            // below keeps size() from being called on null.
            for (int ord = 0; ord < subarray.size(); ord++)
            {
                Map tempOrd = (Map) subarray.get(ord);
                // A row whose Status text contains "1" is written. Any other row is deleted by its
                // TrackId.
                if(tempOrd.get("Status").toString().contains("1")){
                    PrepareTrackCoordinates(trackCoordinate, tempOrd);

                    // An update is tried first and an insert only if the update reports false, so
                    // a row the table already holds is not inserted twice.
                    if (!trackCoordinatesDataSource.UpdateTrackCoordinate(trackCoordinate))
                    {
                        if(trackCoordinatesDataSource.CreateTrackCoordinate(trackCoordinate))
                        {
                            // The cursor moves only after a write succeeds, to the row key and
                            // Modified_on of the last row applied. map_tables changes row by row,
                            // so after a failure part way the in-memory cursor already points past
                            // the rows applied, though Update_Log has not stored it.
                            map_tables.get("Track_coordinates").setTrackId(trackCoordinate.getId());
                            map_tables.get("Track_coordinates").setMODIFIED_AT(TimeShift.parse(tempOrd.get("Modified_on").toString()));
                            Log.e("CCVSM/PullBD/OC", String.format(" INSERT (%s) %s : %s", trackCoordinate.getId(), trackCoordinate.getCumulative_chainage(), trackCoordinate.getSection_chainage()));
                        }
                    }else{
                        map_tables.get("Track_coordinates").setTrackId(trackCoordinate.getId());
                        map_tables.get("Track_coordinates").setMODIFIED_AT(TimeShift.parse(tempOrd.get("Modified_on").toString()));
                        Log.e("CCVSM/PullBD/OC", String.format(" Update (%s) %s : %s", trackCoordinate.getId(), trackCoordinate.getCumulative_chainage(), trackCoordinate.getSection_chainage()));
                    }
                }else{
                    // The cursor moves to the deleted row's key only when DeleteRow reports true.
                    if (trackCoordinatesDataSource.DeleteRow(Long.parseLong(tempOrd.get("TrackId").toString())))
                    {
                        map_tables.get("Track_coordinates").setTrackId(Long.parseLong(tempOrd.get("TrackId").toString()));
                        map_tables.get("Track_coordinates").setMODIFIED_AT(TimeShift.parse(tempOrd.get("Modified_on").toString()));
                        Log.e("CCVSM/PullBD/OC", String.format(" DELETE (%s) %s : %s", trackCoordinate.getId(), trackCoordinate.getCumulative_chainage(), trackCoordinate.getSection_chainage()));
                    }
                }
            }
            // Saves the cursor once per page, after every row has been applied. An exception
            // thrown earlier skips it and leaves IsPageApplied false.
            trackCoordinatesDataSource.Update_Log(map_tables.get("Track_coordinates"));
            IsPageApplied = true;
            Log.e("CCVSM/PullBD/TRACK", String.format("Complete: %s", "TrackCoordinatesInsertAndUpdate"));
        }catch(NumberFormatException nfe){
            nfe.printStackTrace();
        }catch(Exception e){
            e.printStackTrace();
        }

        // Runs after both catch blocks, so the data source is closed whether or not the page
        // failed, and before the next request starts.
        trackCoordinatesDataSource.close();

        // A full page of 100 means more rows may be waiting, so the next page is fetched right
        // away from the updated cursor. For example, 250 pending rows arrive as 100, 100 and 50,
        // and the short page of 50 ends the chain and clears the flag. A page that failed part way
        // ends it too, so it is not fetched again until the next tick.
        if (IsPageApplied && subarray.size() == noOfRecords)
        {
            CallTrackService();
        } else
        {
            IsTrackCoordinatesProccessing = false;
        }
    }


    /**
     * Same tick and flag scheme as the track poller, for OBJECT_CHAINAGES.
     */
    public void CallObjectChainageAsynchronousTask () {
        final Handler handler = new Handler();
        final Timer timer = new Timer();
        timers.add(timer);
        TimerTask doAsynchronousTask = new TimerTask() {
            @Override
            public void run() {
                handler.post(new Runnable() {
                    public void run() {
                        if(!IsObjectChainageProccessing) {
                            IsObjectChainageProccessing = true;
                            CallObjectChainageService();
                        }
                    }
                });
            }
        };
        timer.schedule(doAsynchronousTask, 0, PullInterval);
    }

    public void CallObjectChainageService ()
    {
        try {
            if (IsOnline()) {
                // As for track coordinates, a row key of 0 or less sends the text "null". For this
                // table the key is the chainage held by the cursor, not a row id.
                String currentDate = TimeShift.formatSVCDate(map_tables.get("OBJECT_CHAINAGES").getMODIFIED_AT());
                if (map_tables.get("OBJECT_CHAINAGES").getTrackId() <= 0) {
                    currentDate = "null";
                }
                //Calling Services
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
                    // Adds StaticValues.MachineId as a third argument after the date and cursor.
                    new PullDataFromDatabase(CallType.ObjectChainage, requestCallBack).executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, new String[][]{new String[]{"GetObjectChainageDetails"}, new String[]{currentDate, Long.toString(map_tables.get("OBJECT_CHAINAGES").getTrackId()),StaticValues.MachineId}});
                } else {
                    new PullDataFromDatabase(CallType.ObjectChainage, requestCallBack).execute(new String[][]{new String[]{"GetObjectChainageDetails"}, new String[]{currentDate, Long.toString(map_tables.get("OBJECT_CHAINAGES").getTrackId()),StaticValues.MachineId}});
                }
            }
        }catch(Exception e){
            IsObjectChainageProccessing = false;
            e.printStackTrace();
        }
    }

    /**
     * Reply keys differ from the entity's names: LineType fills track type and ObjectName fills
     * the station code.
     */
    private void PrepareObjectChainage(ObjectChainage object_chainage, Map tempOrd){
        object_chainage.setId(Integer.parseInt(tempOrd.get("Id").toString()));
        object_chainage.setCumulative_chainage_mark(Float.parseFloat(tempOrd.get("CumulativeChainage").toString()));
        object_chainage.setLatitude(Double.parseDouble(tempOrd.get("Latitude").toString()));
        object_chainage.setLongitude(Double.parseDouble(tempOrd.get("Longitude").toString()));
        object_chainage.setObject_type(Integer.parseInt(tempOrd.get("ObjectType").toString()));
        object_chainage.setTrack_type(Integer.parseInt(tempOrd.get("LineType").toString()));
        object_chainage.setStationCode(tempOrd.get("ObjectName").toString());
    }

    private void ObjectChainageInsertAndUpdate(ArrayList subarray){

        ObjectChainagesDataSource objectChainagesDataSource = new ObjectChainagesDataSource(getApplicationContext());
        objectChainagesDataSource.open();

        ObjectChainage objectChainage = new ObjectChainage();
        boolean IsPageApplied = false;
        try
        {
            for (int ord = 0; ord < subarray.size(); ord++)
            {
                Map tempOrd = (Map) subarray.get(ord);
                if(tempOrd.get("Status").toString().contains("1")){

                    PrepareObjectChainage(objectChainage, tempOrd);

                    if (!objectChainagesDataSource.UpdateObjectChainage(objectChainage))
                    {
                        if(objectChainagesDataSource.CreateObjectChainage(objectChainage))
                        {
                            // The cursor key here is the applied row's chainage mark rounded down,
                            // not its Id. A mark of 12.7 floors to 12.0 and Math.round gives 12. A
                            // mark of 0.6 gives 0, which makes the next request send "null" as its
                            // date.
                            map_tables.get("OBJECT_CHAINAGES").setTrackId(Math.round(Math.floor(objectChainage.getCumulative_chainage_mark())));
                            // This table's modified time comes from the key "Modified", not
                            // "Modified_on".
                            map_tables.get("OBJECT_CHAINAGES").setMODIFIED_AT(TimeShift.parse(tempOrd.get("Modified").toString()));
                        }
                    }else{
                        map_tables.get("OBJECT_CHAINAGES").setTrackId(Math.round(Math.floor(objectChainage.getCumulative_chainage_mark())));
                        map_tables.get("OBJECT_CHAINAGES").setMODIFIED_AT(TimeShift.parse(tempOrd.get("Modified").toString()));
                    }
                }else{
                    if (objectChainagesDataSource.DeleteRow(Long.parseLong(tempOrd.get("Id").toString())))
                    {
                        // For a delete, the chainage is parsed from the reply row itself, because
                        // the shared entity still holds the previous row's values.
                        map_tables.get("OBJECT_CHAINAGES").setTrackId(Math.round(Math.floor(Float.parseFloat(tempOrd.get("CumulativeChainage").toString()))));
                        map_tables.get("OBJECT_CHAINAGES").setMODIFIED_AT(TimeShift.parse(tempOrd.get("Modified").toString()));
                    }
                }
            }
            // Saved only when the whole page applied; the same rule as the other tables.
            objectChainagesDataSource.Update_Log(map_tables.get("OBJECT_CHAINAGES"));
            IsPageApplied = true;
        }catch(NumberFormatException nfe){
            nfe.printStackTrace();
        }catch(Exception e){
            e.printStackTrace();
        }

        objectChainagesDataSource.close();

        // A full page of noOfRecords fetches the next page at once from the cursor just saved. A
        // short page, an empty page or a failed page clears the flag.
        if (IsPageApplied && subarray.size() == noOfRecords)
        {
            CallObjectChainageService();
        } else
        {
            IsObjectChainageProccessing = false;
        }
    }

    /**
     * Same tick and flag scheme as the other pollers, for SPEED_RESTRICTIONS.
     */
    public void CallSpeedRestrictionAsynchronousTask () {
        final Handler handler = new Handler();
        final Timer timer = new Timer();
        timers.add(timer);
        TimerTask doAsynchronousTask = new TimerTask() {
            @Override
            public void run() {
                handler.post(new Runnable() {
                    public void run() {
                        if(!IsSpeedRestrictionProccessing) {
                            IsSpeedRestrictionProccessing = true;
                            CallSpeedRestrictionService();
                        }
                    }
                });
            }
        };
        timer.schedule(doAsynchronousTask, 0, PullInterval);
    }

    public void CallSpeedRestrictionService ()
    {
        try {
            if (IsOnline()) {
                // A cursor key of 0 or less sends the text "null" in place of the date.
                String currentDate = TimeShift.formatSVCDate(map_tables.get("SPEED_RESTRICTIONS").getMODIFIED_AT());
                if (map_tables.get("SPEED_RESTRICTIONS").getTrackId() <= 0) {
                    currentDate = "null";
                }
                //Calling Services
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
                    new PullDataFromDatabase(CallType.SpeedRestrictions, requestCallBack).executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, new String[][]{new String[]{"GetSpeedRescrictionDetails"}, new String[]{currentDate, Long.toString(map_tables.get("SPEED_RESTRICTIONS").getTrackId()),StaticValues.MachineId}});
                } else {
                    new PullDataFromDatabase(CallType.SpeedRestrictions, requestCallBack).execute(new String[][]{new String[]{"GetSpeedRescrictionDetails"}, new String[]{currentDate, Long.toString(map_tables.get("SPEED_RESTRICTIONS").getTrackId()),StaticValues.MachineId}});
                }
            }
        }catch(Exception e){
            IsSpeedRestrictionProccessing = false;
            e.printStackTrace();
        }
    }

    /**
     * The reply's Track_type fills the line type. From and To are parsed by TimeShift.parse into
     * the restriction's time window.
     */
    private void PrepareSpeedRestriction(SpeedRestriction speedRestriction, Map tempOrd){
        speedRestriction.setId(Integer.parseInt(tempOrd.get("RestrictionId").toString()));
        speedRestriction.setFromChainage(Float.parseFloat(tempOrd.get("FromChainage").toString()));
        speedRestriction.setToChainage(Float.parseFloat(tempOrd.get("ToChainage").toString()));
        speedRestriction.setSpeed(Float.parseFloat(tempOrd.get("Speed").toString()));
        speedRestriction.setLineType(Integer.parseInt(tempOrd.get("Track_type").toString()));
        speedRestriction.setRestrictionType(Integer.parseInt(tempOrd.get("RestrictionType").toString()));
        speedRestriction.setFromdatetime(TimeShift.parse(tempOrd.get("From").toString()));
        speedRestriction.setToDatetime(TimeShift.parse(tempOrd.get("To").toString()));
    }

    private void SpeedRestrictionsInsertAndUpdate(ArrayList subarray){

        SpeedRestrictionsDataSource speedRestrictionsDataSource = new SpeedRestrictionsDataSource(getApplicationContext());
        speedRestrictionsDataSource.open();
        boolean IsPageApplied = false;
        try
        {
            // Created inside the try, so an exception from the constructor is caught here as well
            // and leaves IsPageApplied false.
            SpeedRestriction speedRestriction = new SpeedRestriction();
            for (int ord = 0; ord < subarray.size(); ord++)
            {
                Map tempOrd = (Map) subarray.get(ord);

                if (tempOrd.get("Status").toString().contains("1")) {
                    PrepareSpeedRestriction(speedRestriction, tempOrd);

                    if (!speedRestrictionsDataSource.UpdateSpeedRestriction(speedRestriction)) {
                        if (speedRestrictionsDataSource.CreateSpeedRestriction(speedRestriction)) {
                            // The cursor key for this table is the RestrictionId of the last row
                            // applied, and its time comes from Modified_on.
                            map_tables.get("SPEED_RESTRICTIONS").setTrackId(speedRestriction.getId());
                            map_tables.get("SPEED_RESTRICTIONS").setMODIFIED_AT(TimeShift.parse(tempOrd.get("Modified_on").toString()));
                        }
                    } else {
                        map_tables.get("SPEED_RESTRICTIONS").setTrackId(speedRestriction.getId());
                        map_tables.get("SPEED_RESTRICTIONS").setMODIFIED_AT(TimeShift.parse(tempOrd.get("Modified_on").toString()));
                    }
                }else{
                    // Deletes by RestrictionId. The cursor moves only if DeleteRow reports true.
                    if (speedRestrictionsDataSource.DeleteRow(Long.parseLong(tempOrd.get("RestrictionId").toString())))
                    {
                        map_tables.get("SPEED_RESTRICTIONS").setTrackId(Long.parseLong(tempOrd.get("RestrictionId").toString()));
                        map_tables.get("SPEED_RESTRICTIONS").setMODIFIED_AT(TimeShift.parse(tempOrd.get("Modified_on").toString()));
                    }
                }
            }
            speedRestrictionsDataSource.Update_Log(map_tables.get("SPEED_RESTRICTIONS"));
            IsPageApplied = true;
        }catch(NumberFormatException nfe){
            nfe.printStackTrace();
        }catch(Exception e){
            e.printStackTrace();
        }

        speedRestrictionsDataSource.close();

        // Same chaining rule: only a full page that applied without an exception fetches again.
        if (IsPageApplied && subarray.size() == noOfRecords)
        {
            CallSpeedRestrictionService();
        } else
        {
            IsSpeedRestrictionProccessing = false;
        }
    }

    /**
     * Same tick and flag scheme as the other pollers, for WORK_SCHEDULE.
     */
    public void CallWorkScheduleAsynchronousTask () {
        final Handler handler = new Handler();
        final Timer timer = new Timer();
        timers.add(timer);
        TimerTask doAsynchronousTask = new TimerTask() {
            @Override
            public void run() {
                handler.post(new Runnable() {
                    public void run() {
                        if(!IsWorkScheduleProccessing) {
                            IsWorkScheduleProccessing = true;
                            CallWorkScheduleService();
                        }
                    }
                });
            }
        };
        timer.schedule(doAsynchronousTask, 0, PullInterval);
    }

    public void CallWorkScheduleService ()
    {
        try {
            if (IsOnline()) {
                // A cursor key of 0 or less sends the text "null" in place of the date.
                String currentDate = TimeShift.formatSVCDate(map_tables.get("WORK_SCHEDULE").getMODIFIED_AT());
                if (map_tables.get("WORK_SCHEDULE").getTrackId() <= 0) {
                    currentDate = "null";
                }
                //Calling Services
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
                    new PullDataFromDatabase(CallType.WorkSchedule, requestCallBack).executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, new String[][]{new String[]{"GetWorkScheduleDetails"}, new String[]{currentDate, Long.toString(map_tables.get("WORK_SCHEDULE").getTrackId()),StaticValues.MachineId}});
                } else {
                    new PullDataFromDatabase(CallType.WorkSchedule, requestCallBack).execute(new String[][]{new String[]{"GetWorkScheduleDetails"}, new String[]{currentDate, Long.toString(map_tables.get("WORK_SCHEDULE").getTrackId()),StaticValues.MachineId}});
                }
            }
        }catch(Exception e){
            IsWorkScheduleProccessing = false;
            e.printStackTrace();
        }
    }

    /**
     * The schedule key is read from "SheduleId", spelled as the reply sends it. The same key is
     * used for deletes below.
     */
    private void PrepareWorkSchedule(WorkSchedule workSchedule, Map tempOrd){
        workSchedule.setScheduleId(Integer.parseInt(tempOrd.get("SheduleId").toString()));
        workSchedule.setDirection(Integer.parseInt(tempOrd.get("Direction").toString()));
        workSchedule.setMachineID(Integer.parseInt(tempOrd.get("MachineID").toString()));
        workSchedule.setTrackType(Integer.parseInt(tempOrd.get("TrackType").toString()));
        workSchedule.setWorkType(Integer.parseInt(tempOrd.get("WorkType").toString()));
        workSchedule.setLocationFromKm(Float.parseFloat(tempOrd.get("LocationFromKm").toString()));
        workSchedule.setLocationToKm(Float.parseFloat(tempOrd.get("LocationToKm").toString()));
        workSchedule.setDurationFromTime(TimeShift.parse(tempOrd.get("DurationFromTime").toString()));
        workSchedule.setDurationToTime(TimeShift.parse(tempOrd.get("DurationToTime").toString()));
    }

    private void WorkScheduleInsertAndUpdate(ArrayList subarray){

        WorkScheduleDataSource workScheduleDataSource = new WorkScheduleDataSource(getApplicationContext());
        workScheduleDataSource.open();
        boolean IsPageApplied = false;
        try{
            WorkSchedule workSchedule = new WorkSchedule();
            for (int ord = 0; ord < subarray.size(); ord++){

                Map tempOrd = (Map) subarray.get(ord);
                if(tempOrd.get("Status").toString().contains("1")){

                    PrepareWorkSchedule(workSchedule, tempOrd);

                    if (!workScheduleDataSource.UpdateWorkSchedule(workSchedule)){
                        if(workScheduleDataSource.CreateWorkSchedule(workSchedule))
                        {
                            // The cursor key is the schedule id of the last row applied, and its
                            // time comes from the key "Modified".
                            map_tables.get("WORK_SCHEDULE").setTrackId(workSchedule.getScheduleId());
                            map_tables.get("WORK_SCHEDULE").setMODIFIED_AT(TimeShift.parse(tempOrd.get("Modified").toString()));
                        }
                    }else{
                        map_tables.get("WORK_SCHEDULE").setTrackId(workSchedule.getScheduleId());
                        map_tables.get("WORK_SCHEDULE").setMODIFIED_AT(TimeShift.parse(tempOrd.get("Modified").toString()));
                    }
                }else{
                    // Deletes by SheduleId, and moves the cursor only if DeleteRow reports true.
                    if (workScheduleDataSource.DeleteRow(Long.parseLong(tempOrd.get("SheduleId").toString())))
                    {
                        map_tables.get("WORK_SCHEDULE").setTrackId(Long.parseLong(tempOrd.get("SheduleId").toString()));
                        map_tables.get("WORK_SCHEDULE").setMODIFIED_AT(TimeShift.parse(tempOrd.get("Modified").toString()));
                    }
                }
            }
            workScheduleDataSource.Update_Log(map_tables.get("WORK_SCHEDULE"));
            IsPageApplied = true;
        }catch(NumberFormatException nfe){
            nfe.printStackTrace();
        }catch(Exception e){
            e.printStackTrace();
        }

        workScheduleDataSource.close();

        // Same chaining rule as the other tables, based on the page size and IsPageApplied.
        if (IsPageApplied && subarray.size() == noOfRecords){
            CallWorkScheduleService();
        } else {
            IsWorkScheduleProccessing = false;
        }
    }

    /**
     * Runs one service call off the main thread and hands the parsed ObjectList to the callback on
     * the main thread. Every failure path, a reply that can't be read and a page whose handling
     * throws included, ends in ServiceCallCompleted, which clears the table's flag.
     */
    class PullDataFromDatabase extends AsyncTask<String[],Void,String>
    {
        private String Url = "";
        private CallType procedureCallType;
        private IHttpRequestCallBack httpRequestCallBack;

        public PullDataFromDatabase(CallType callType, IHttpRequestCallBack httpRequestCallBack){
            procedureCallType =callType;
            this.httpRequestCallBack = httpRequestCallBack;
        }
        /**
         * Fetched in onPreExecute on the main thread, before doInBackground reads it on the worker
         * thread.
         */
        HttpClientExecutor jsonReq = null;
        @Override
        protected void onPreExecute(){
            super.onPreExecute();

            jsonReq = HttpClientExecutor.getInstance();
        }
        @Override
        protected String doInBackground(String[]... params){
            // Stays empty when the request throws, and onPostExecute treats an empty result as a
            // failed call.
            String jSonResult = "";

            try{
                // params[0][0] is the procedure name; params[1] is the argument array built by the
                // Call*Service that sent it.
                Url = params[0][0];
                jSonResult = jsonReq.getServerResult(params[0][0],params[1]);

            }catch (Exception e){
                e.printStackTrace();
            }
            return jSonResult;
        }

        @SuppressWarnings({"unchecked", "null"})
        @Override
        protected void onPostExecute(String result){
            super.onPostExecute(result);

            try{
                ArrayList objectList = null;
                // A null or empty reply skips parsing and releases the flag through
                // ServiceCallCompleted.
                if (result != null && !result.isEmpty()) {
                    JSONObject jObj = new JSONObject(result);
                    Map<String, Object> jsonmap = JsonHelper.toMap(jObj);
                    // If the reply has no Status object, status is null and the next line throws.
                    // The generic catch then calls ServiceCallCompleted.
                    Map<String, Object> status = (Map<String, Object>) jsonmap.get("Status");

                    // Both CallStatus and ProcedureStatus must contain "true" before ObjectList is
                    // used. Either one failing releases the flag.
                    if(status.get("CallStatus").toString().contains("true")){
                        if(status.get("ProcedureStatus").toString().contains("true")){
                            // On this path ServiceCallCompleted is not called; the table's
                            // InsertAndUpdate decides whether to chain the next page or clear the
                            // flag. A missing ObjectList is passed on as null.
                            objectList = (ArrayList) jsonmap.get("ObjectList");

                            // Routes by the CallType fixed when the task was built, so each reply
                            // reaches only its own table's handler.
                            switch (procedureCallType){
                                case TrackCoordinate:
                                    httpRequestCallBack.TrackCoordinatesCompleted(objectList);
                                    break;
                                case ObjectChainage:
                                    httpRequestCallBack.ObjectChainageCompleted(objectList);
                                    break;
                                case SpeedRestrictions:
                                    httpRequestCallBack.SpeedRestrictionsCompleted(objectList);
                                    break;
                                case WorkSchedule:
                                    httpRequestCallBack.WorkScheduleCompleted(objectList);
                                    break;
                            }
                        }else{
                            httpRequestCallBack.ServiceCallCompleted(procedureCallType);
                        }
                    }else
                    {
                        httpRequestCallBack.ServiceCallCompleted(procedureCallType);
                    }
                }else
                {
                    httpRequestCallBack.ServiceCallCompleted(procedureCallType);
                }
            }catch (JSONException jex){
                jex.printStackTrace();
                httpRequestCallBack.ServiceCallCompleted(procedureCallType);
            }catch(Exception e){

                e.printStackTrace();
                httpRequestCallBack.ServiceCallCompleted(procedureCallType);
            }
        }
    }

    /**
     * Every method here is called from onPostExecute, which runs on the main thread. Database
     * writes and flag changes therefore share the thread with the pollers' check-and-set.
     */
    private IHttpRequestCallBack requestCallBack = new IHttpRequestCallBack() {
        @Override
        public void TrackCoordinatesCompleted(ArrayList arrayList) {
            TrackCoordinatesInsertAndUpdate(arrayList);
        }

        @Override
        public void ObjectChainageCompleted(ArrayList arrayList) {
            ObjectChainageInsertAndUpdate(arrayList);
        }

        @Override
        public void SpeedRestrictionsCompleted(ArrayList arrayList) {
            SpeedRestrictionsInsertAndUpdate(arrayList);
        }

        @Override
        public void WorkScheduleCompleted(ArrayList arrayList) {
            WorkScheduleInsertAndUpdate(arrayList);
        }

        @Override
        public void ServiceCallCompleted(CallType callType) {

            // There is no default case, so a CallType added without a case here would keep its
            // flag set after a failed call.
            switch (callType){
                case TrackCoordinate:
                    IsTrackCoordinatesProccessing = false;
                break;

                case ObjectChainage:
                    IsObjectChainageProccessing = false;
                break;

                case WorkSchedule:
                    IsWorkScheduleProccessing = false;
                break;

                case SpeedRestrictions:
                    IsSpeedRestrictionProccessing = false;
                break;
            }
        }
    };

    /**
     * Picks both the reply handler in onPostExecute and the flag cleared in ServiceCallCompleted.
     * A new value needs a case in both switches.
     */
    public enum CallType{
        TrackCoordinate,
        ObjectChainage,
        SpeedRestrictions,
        WorkSchedule
    }

    /**
     * A page of exactly this many rows chains another request. Any other size, including 0, ends
     * the chain.
     */
    private final int noOfRecords = 100;
    /**
     * 15 * 1000 * 60 = 900000 ms, which is 15 minutes between ticks of each table poller.
     */
    private final long PullInterval = 15*1000*60;

}
