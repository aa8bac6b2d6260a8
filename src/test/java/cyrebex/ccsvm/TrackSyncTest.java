/*
 * Runs dbPullService against servers and checks the SQLite tables it fills: track coordinates,
 * object chainages, speed restrictions and work schedules. ids() reads these back through their
 * data sources. The first test stores one row per table that the server has since deleted and lets
 * the activity start the service. It expects the server rows to arrive, the old rows to go, and
 * each table's update-log cursor to stop at the last row of the last page. The second test swaps
 * in a local HttpServer with a bad track page and a non-JSON object reply. It checks that neither
 * repeats endlessly nor stalls its table, and that the service's Timer threads end with it.
 */
package cyrebex.ccsvm;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;

import cyrebex.ccsvm.ServiceCall.dbPullService;
import cyrebex.ccsvm.entites.ObjectChainage;
import cyrebex.ccsvm.entites.SpeedRestriction;
import cyrebex.ccsvm.entites.TrackCoordinate;
import cyrebex.ccsvm.entites.WorkSchedule;
import cyrebex.ccsvm.utility.StaticValues;
import cyrebex.sqlitedb.ObjectChainagesDataSource;
import cyrebex.sqlitedb.SpeedRestrictionsDataSource;
import cyrebex.sqlitedb.TableUpdateLogDataSource;
import cyrebex.sqlitedb.TrackCoordinatesDataSource;
import cyrebex.sqlitedb.WorkScheduleDataSource;

import com.sun.net.httpserver.HttpServer;

import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.function.Function;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ServiceController;

@RunWith(RobolectricTestRunner.class)
public class TrackSyncTest {
  private Application app;

  /** The ids of a table's rows, read as the app reads them. */
  private List<Integer> ids(String table) {
    List<Integer> ids = new ArrayList<>();
    // Any name other than track, objects or speed falls to the work schedule table, so "work" only
    // labels the default branch.
    switch (table) {
      case "track": {
        TrackCoordinatesDataSource source = new TrackCoordinatesDataSource(app);
        source.open();
        source.getAllTrackCoordinates().forEach(row -> ids.add(row.getId()));
        source.close();
        break;
      }
      case "objects": {
        ObjectChainagesDataSource source = new ObjectChainagesDataSource(app);
        source.open();
        source.getAllObject_Chainages().forEach(row -> ids.add(row.getId()));
        source.close();
        break;
      }
      case "speed": {
        SpeedRestrictionsDataSource source = new SpeedRestrictionsDataSource(app);
        source.open();
        source.getAllSpeedRestrictions().forEach(row -> ids.add(row.getId()));
        source.close();
        break;
      }
      default: {
        WorkScheduleDataSource source = new WorkScheduleDataSource(app);
        source.open();
        // Work schedules are listed by schedule id rather than by id.
        source.getAllWorkSchedules().forEach(row -> ids.add(row.getScheduleId()));
        source.close();
      }
    }
    return ids;
  }

  /** Rows that an earlier sync stored and that the server has marked deleted since. */
  private void storeRowsTheServerDeleted() {
    TrackCoordinatesDataSource track = new TrackCoordinatesDataSource(app);
    track.open();
    TrackCoordinate point = new TrackCoordinate();
    point.setId(999);
    track.CreateTrackCoordinate(point);
    track.close();
    ObjectChainagesDataSource objects = new ObjectChainagesDataSource(app);
    objects.open();
    ObjectChainage station = new ObjectChainage();
    station.setId(99);
    station.setStationCode("OLD");
    station.setObject_type(4);
    objects.CreateObjectChainage(station);
    objects.close();
    SpeedRestrictionsDataSource speed = new SpeedRestrictionsDataSource(app);
    speed.open();
    SpeedRestriction restriction = new SpeedRestriction();
    restriction.setId(9);
    restriction.setFromdatetime(new Date());
    restriction.setToDatetime(new Date());
    speed.CreateSpeedRestriction(restriction);
    speed.close();
    WorkScheduleDataSource work = new WorkScheduleDataSource(app);
    work.open();
    WorkSchedule schedule = new WorkSchedule();
    schedule.setScheduleId(9);
    schedule.setDurationFromTime(new Date());
    schedule.setDurationToTime(new Date());
    work.CreateWorkSchedule(schedule);
    work.close();
  }

  @Test
  public void serverTablesLandInSqliteInPagesAndDeletedRowsGo() {
    app = AppHost.reset();
    AppHost.saveMachine("TM-101", "1", "Tamper 101", "1");
    storeRowsTheServerDeleted();
    assertTrue(ids("speed").contains(9));

    PresentationCanvas activity = Robolectric.buildActivity(PresentationCanvas.class).setup().get();
    // The activity starts the service after 15 seconds, so the test takes that intent from the
    // activity and runs the service by hand with startCommand.
    AppHost.runFor(Duration.ofSeconds(15));
    Intent started = shadowOf(activity).getNextStartedService();
    Robolectric.buildService(dbPullService.class, started).create().startCommand(0, 1);

    Function<String, Integer> count = table -> ids(table).size();
    // The sync runs off the test thread, so the four counts are polled for up to 30 seconds and
    // must all match at the same time.
    assertTrue(AppHost.until(() -> count.apply("track") == 120 && count.apply("objects") == 3
        && count.apply("speed") == 2 && count.apply("work") == 1, 30000));
    // 120 rows came in two pages; each table lost the row the server marked deleted
    assertTrue(!ids("track").contains(999) && ids("track").contains(120));
    assertEquals(List.of(1, 2, 3), ids("objects"));
    assertEquals(List.of(1, 2), ids("speed"));
    assertEquals(List.of(1), ids("work"));

    // each cursor ends at the last row of the last page, the deleted one: track 999, the object
    // at chainage 1150, restriction 9, schedule 9
    TableUpdateLogDataSource log = new TableUpdateLogDataSource(app);
    log.open();
    assertEquals(999, log.getAllDBLogs("Track_coordinates").get(0).getTrackId());
    assertEquals(1150, log.getAllDBLogs("OBJECT_CHAINAGES").get(0).getTrackId());
    assertEquals(9, log.getAllDBLogs("SPEED_RESTRICTIONS").get(0).getTrackId());
    assertEquals(9, log.getAllDBLogs("WORK_SCHEDULE").get(0).getTrackId());
    log.close();
  }

  /**
   * java.util.Timer names its threads "Timer-" followed by a number, so counting those names
   * measures the timers alive in the JVM.
   */
  private static long timerThreads() {
    return Thread.getAllStackTraces().keySet().stream().filter(t -> t.getName().startsWith("Timer-")).count();
  }

  @Test
  public void aBadPageOrReplyNeitherRepeatsNorStopsItsTableAndTheTimersEndWithTheService() throws Exception {
    app = AppHost.reset();
    StaticValues.MachineId = "1";
    // a server whose track page is full but holds rows that can't be read, and whose object
    // chainage reply is no JSON; it counts the calls of each method
    String ok = "{'Status': {'CallStatus': true, 'ProcedureStatus': true}, 'ObjectList': [%s]}";
    // One hundred rows whose TrackId is the text "x", so every row fails to read while the page
    // still arrives full.
    String badPage = String.format(ok, String.join(",", Collections.nCopies(100, "{'Status': '1', 'TrackId': 'x'}")));
    Map<String, Integer> calls = new ConcurrentHashMap<>();
    HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
    server.createContext("/", exchange -> {
      // For "/app/CCR/CCSdisplayService.svc/GetTrackCoordinateDetails" the split gives "", "app",
      // "CCR", "CCSdisplayService.svc" and then the method at index 4.
      String method = exchange.getRequestURI().getPath().split("/")[4];
      calls.merge(method, 1, Integer::sum);
      String reply = method.equals("GetTrackCoordinateDetails") ? badPage
          : method.equals("GetObjectChainageDetails") ? "no JSON" : String.format(ok, "");
      // Replies are written with single quotes and turned into double quotes here, so each body is
      // valid JSON.
      byte[] body = reply.replace('\'', '"').getBytes(StandardCharsets.UTF_8);
      exchange.sendResponseHeaders(200, body.length);
      exchange.getResponseBody().write(body);
      exchange.close();
    });
    server.start();
    String serviceUrl = System.getProperty("ccsvm.service.url");
    // Port 0 let the system pick a free port, which is read back here and passed to the service
    // through the ccsvm.service.url property.
    System.setProperty("ccsvm.service.url", "http://127.0.0.1:" + server.getAddress().getPort() + "/app/CCR/CCSdisplayService.svc/");
    try {
      long timers = timerThreads();
      ServiceController<dbPullService> sync = Robolectric.buildService(dbPullService.class).create().startCommand(0, 1);
      // Four distinct method names mean each table has asked once. The following wait never
      // succeeds, so it only pauses 2000 ms, giving a repeat of the bad track page time to appear
      // before the count of one is checked.
      assertTrue(AppHost.until(() -> calls.size() == 4, 10000));
      AppHost.until(() -> false, 2000);
      assertEquals(1, (int) calls.get("GetTrackCoordinateDetails"));

      // the object chainage table is not left waiting for an answer: its next tick asks again
      sync.get().CallObjectChainageAsynchronousTask();
      assertTrue(AppHost.until(() -> calls.get("GetObjectChainageDetails") == 2, 5000));

      long running = timerThreads();
      // A second start command must not add timers on top of those already running.
      sync.startCommand(0, 2);
      AppHost.until(() -> false, 1000);
      assertTrue(timerThreads() <= running);
      sync.destroy();
      // Destroying the service must bring the Timer thread count back to its level before the
      // service was built.
      assertTrue(AppHost.until(() -> timerThreads() <= timers, 5000));
    } finally {
      System.setProperty("ccsvm.service.url", serviceUrl);
      server.stop(0);
    }
  }
}
