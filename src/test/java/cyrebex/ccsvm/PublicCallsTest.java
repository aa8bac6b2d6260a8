package cyrebex.ccsvm;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.pm.ActivityInfo;

import cyrebex.ccsvm.ServiceCall.Executor.Executor;
import cyrebex.ccsvm.ServiceCall.Executor.HttpClientExecutor;
import cyrebex.ccsvm.ServiceCall.GETServiceCall;
import cyrebex.ccsvm.entites.MachineCoordinatesLog;
import cyrebex.ccsvm.utility.GPUtility;
import cyrebex.ccsvm.utility.ScreenLockUtil;
import cyrebex.ccsvm.utility.StringFromPreferences;
import cyrebex.ccsvm.utility.TimeShift;
import cyrebex.sqlitedb.MachineCoordinatesLogDataSource;

import java.util.Date;
import java.util.concurrent.atomic.AtomicReference;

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
    new GETServiceCall((result, isSuccess) -> reply.set(isSuccess + " " + result))
        .execute(new String[] {"GetMachineDetails"}, new String[] {"TM-102"});
    assertTrue(AppHost.until(() -> reply.get() != null, 10000));
    assertTrue(reply.get(), reply.get().startsWith("true {"));
    assertEquals("Tamper 102", new JSONObject(reply.get().substring(5))
        .getJSONObject("ResultObject").getString("MachineName"));

    String direct = HttpClientExecutor.HttpGETExecute(Executor.ServiceUrl() + "GetMachineDetails/DGS-7", null);
    assertEquals(3, new JSONObject(direct).getJSONObject("ResultObject").getInt("MachineID"));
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
    ScreenLockUtil.lockOrientationSensor(activity);
    assertEquals(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE, activity.getRequestedOrientation());
    ScreenLockUtil.unlockOrientationSensor();
    assertEquals(ActivityInfo.SCREEN_ORIENTATION_UNSPECIFIED, activity.getRequestedOrientation());

    assertEquals(1000, TimeShift.parse("/Date(1000+0200)/").getTime());
    Date noon = TimeShift.parse("12/16/2026 12:00:00");
    assertEquals("12-16-2026-12-00-00", TimeShift.formatSVCDate(noon));
    assertEquals(20.0, GPUtility.Distance(19.05, 72.85, AppHost.latitudeAt(20), 72.85), 0.2);
    assertEquals(20000.0, GPUtility.GetChainage(10.0, 20.0), 0);

    StringFromPreferences preferences = new StringFromPreferences(activity);
    preferences.putStringInPreferences("LineType", "2");
    assertEquals("2", new StringFromPreferences(RuntimeEnvironment.getApplication())
        .getStringFromPreferences("LineType", "0"));
  }
}
