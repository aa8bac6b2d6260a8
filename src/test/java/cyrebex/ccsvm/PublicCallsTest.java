package cyrebex.ccsvm;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import cyrebex.ccsvm.ServiceCall.Executor.Executor;
import cyrebex.ccsvm.ServiceCall.Executor.HttpClientExecutor;
import cyrebex.ccsvm.ServiceCall.GETServiceCall;
import cyrebex.ccsvm.entites.MachineCoordinatesLog;
import cyrebex.sqlitedb.MachineCoordinatesLogDataSource;

import java.util.concurrent.atomic.AtomicReference;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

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
}
