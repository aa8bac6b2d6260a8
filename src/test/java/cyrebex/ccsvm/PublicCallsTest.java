/*
 * Exercises entry points used outside the activity. It covers the GET service call, both through
 * its callback and through HttpClientExecutor directly, and the machine coordinates log table. It
 * also checks the orientation lock, date parsing and formatting, distance and chainage arithmetic,
 * and shared preferences. Finally it feeds PrepareLine.DrawLine either JSONArrays or the lists
 * JsonHelper.toList makes from them.
 */
package cyrebex.ccsvm;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.pm.ActivityInfo;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;

import cyrebex.ccsvm.ServiceCall.Executor.Executor;
import cyrebex.ccsvm.ServiceCall.Executor.HttpClientExecutor;
import cyrebex.ccsvm.ServiceCall.GETServiceCall;
import cyrebex.ccsvm.entites.MachineCoordinatesLog;
import cyrebex.ccsvm.utility.GPUtility;
import cyrebex.ccsvm.utility.JsonHelper;
import cyrebex.ccsvm.utility.ScreenLockUtil;
import cyrebex.ccsvm.utility.StringFromPreferences;
import cyrebex.ccsvm.utility.TimeShift;
import cyrebex.sqlitedb.MachineCoordinatesLogDataSource;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.concurrent.atomic.AtomicReference;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

@RunWith(RobolectricTestRunner.class)
public class PublicCallsTest {
  @Before
  public void setUp() {
    AppHost.reset();
  }

  @Test
  public void getCallsReturnTheServersReply() throws Exception {
    AtomicReference<String> reply = new AtomicReference<>();
    // The callback joins isSuccess and the result with one space, so a good reply reads "true
    // {...}" and substring(5) removes exactly "true " to leave the JSON body.
    new GETServiceCall((result, isSuccess) -> reply.set(isSuccess + " " + result))
        .execute(new String[] {"GetMachineDetails"}, new String[] {"TM-102"});
    assertTrue(AppHost.until(() -> reply.get() != null, 10000));
    assertTrue(reply.get(), reply.get().startsWith("true {"));
    assertEquals("Tamper 102", new JSONObject(reply.get().substring(5))
        .getJSONObject("ResultObject").getString("MachineName"));

    String direct = HttpClientExecutor.HttpGETExecute(Executor.ServiceUrl() + "GetMachineDetails/DGS-7", null);
    assertEquals(3, new JSONObject(direct).getJSONObject("ResultObject").getInt("MachineID"));
    // An unknown service method is expected to come back as an empty string rather than throw.
    assertEquals("", HttpClientExecutor.HttpGETExecute(Executor.ServiceUrl() + "NoSuchMethod", null));
  }

  @Test
  public void machineCoordinatesLogKeepsItsRows() {
    MachineCoordinatesLogDataSource log = new MachineCoordinatesLogDataSource(RuntimeEnvironment.getApplication());
    log.open();
    MachineCoordinatesLog row = new MachineCoordinatesLog();
    row.setLatitude(19.05);
    row.setLongitude(72.85);
    row.setReceived_Time("12/16/2026 10:00:00");
    row.setGPSRawData("$GPGGA,100000");
    MachineCoordinatesLog stored = log.CreateMachineCoordinatesLog(row);
    assertEquals("$GPGGA,100000", log.getAllMachineCoordinatesLogs().get(0).getGPSRawData());
    log.DeleteMachineCoordinatesLog(stored);
    assertEquals(0, log.getAllMachineCoordinatesLogs().size());
    log.close();
  }

  @Test
  @Config(qualifiers = "land")
  public void utilityCallsKeepTheirRules() {
    Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
    // Under the "land" qualifier the lock pins the activity to landscape. unlockOrientationSensor
    // takes no argument yet resets that same activity to unspecified, so the utility holds on to
    // the locked activity between the two calls.
    ScreenLockUtil.lockOrientationSensor(activity);
    assertEquals(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE, activity.getRequestedOrientation());
    ScreenLockUtil.unlockOrientationSensor();
    assertEquals(ActivityInfo.SCREEN_ORIENTATION_UNSPECIFIED, activity.getRequestedOrientation());

    // The zone part of the "/Date(ms+zone)/" form does not shift the result: 1000 ms stays 1000.
    assertEquals(1000, TimeShift.parse("/Date(1000+0200)/").getTime());
    Date noon = TimeShift.parse("12/16/2026 12:00:00");
    // Service dates come out as month, day, year, hour, minute and second joined by dashes, with
    // no slash, space or colon left.
    assertEquals("12-16-2026-12-00-00", TimeShift.formatSVCDate(noon));
    // Moving only the latitude to AppHost.latitudeAt(20) must give a Distance of 20 within 0.2, so
    // that helper and Distance agree on units.
    assertEquals(20.0, GPUtility.Distance(19.05, 72.85, AppHost.latitudeAt(20), 72.85), 0.2);
    assertEquals(20000.0, GPUtility.GetChainage(10.0, 20.0), 0);

    StringFromPreferences preferences = new StringFromPreferences(activity);
    preferences.putStringInPreferences("LineType", "2");
    // A value written through the activity is read back through the application context, so both
    // see one preferences store.
    assertEquals("2", new StringFromPreferences(RuntimeEnvironment.getApplication())
        .getStringFromPreferences("LineType", "0"));
  }

  /** A canvas that notes the height and colour of each line drawn on it. */
  private static final class LineCanvas extends Canvas {
    /**
     * Each entry is "y colour", for example "396 ff00ff00" for a line starting at y 396 in opaque
     * green.
     */
    final List<String> lines = new ArrayList<>();

    LineCanvas() {
      // The 600-pixel height is what places the lanes at 196 and 396.
      super(Bitmap.createBitmap(200, 600, Bitmap.Config.ARGB_8888));
    }

    @Override
    public void drawLines(float[] points, Paint paint) {
      // Only the y of the first point is kept, truncated to an int, with the paint colour as
      // unpadded hex ARGB.
      lines.add((int) points[1] + " " + Integer.toHexString(paint.getColor()));
    }
  }

  @Test
  public void drawLinePutsTheDownLineAndItsLineSpeedRestrictionOnTheDownLane() throws Exception {
    // on a 600 px canvas the up lane is at 196 and the down lane at 396
    JSONArray downLine = new JSONArray("[{'Min_Cumulative_chainage': 0, 'Track_type': 0}]");
    JSONArray points = new JSONArray("[{'Cumulative_chainage': 0, 'Track_type': 0}, {'Cumulative_chainage': 100, 'Track_type': 0}]");
    JSONArray lineSpeed = new JSONArray("[{'FromChainage': 20, 'ToChainage': 60, 'Speed': 30, 'Track_type': 0, 'RestrictionType': 0}]");
    String green = "396 ff00ff00", yellow = "396 ffffff00";

    LineCanvas json = new LineCanvas();
    PrepareLine.DrawLine(RuntimeEnvironment.getApplication(), json, downLine, points, lineSpeed, 0, 1);
    // With JSONArrays the down lane gets exactly two lines in this order: green first, then yellow
    // for the 20 to 60 restriction.
    assertEquals(List.of(green, yellow), json.lines);

    LineCanvas list = new LineCanvas();
    PrepareLine.DrawLine(RuntimeEnvironment.getApplication(), list, JsonHelper.toList(downLine),
        JsonHelper.toList(points), JsonHelper.toList(lineSpeed), 0, 1);
    // The list form is only checked for containing both lines, so their order and any extra lines
    // are left open.
    assertTrue(list.lines.toString(), list.lines.contains(green) && list.lines.contains(yellow));
  }
}
