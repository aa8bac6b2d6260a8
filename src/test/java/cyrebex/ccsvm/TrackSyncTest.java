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
import cyrebex.sqlitedb.ObjectChainagesDataSource;
import cyrebex.sqlitedb.SpeedRestrictionsDataSource;
import cyrebex.sqlitedb.TableUpdateLogDataSource;
import cyrebex.sqlitedb.TrackCoordinatesDataSource;
import cyrebex.sqlitedb.WorkScheduleDataSource;

import java.time.Duration;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.function.Function;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class TrackSyncTest {
  private Application app;

  /** The ids of a table's rows, read as the app reads them. */
  private List<Integer> ids(String table) {
    List<Integer> ids = new ArrayList<>();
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
    AppHost.runFor(Duration.ofSeconds(15));
    Intent started = shadowOf(activity).getNextStartedService();
    Robolectric.buildService(dbPullService.class, started).create().startCommand(0, 1);

    Function<String, Integer> count = table -> ids(table).size();
    assertTrue(AppHost.until(() -> count.apply("track") == 120 && count.apply("objects") == 3
        && count.apply("speed") == 2 && count.apply("work") == 1, 30000));
    // 120 rows came in two pages; each table lost the row the server marked deleted
    assertTrue(!ids("track").contains(999) && ids("track").contains(120));
    assertEquals(List.of(1, 2, 3), ids("objects"));
    assertEquals(List.of(1, 2), ids("speed"));
    assertEquals(List.of(1), ids("work"));

    TableUpdateLogDataSource log = new TableUpdateLogDataSource(app);
    log.open();
    assertEquals(120, log.getAllDBLogs("Track_coordinates").get(0).getTrackId());
    assertEquals(2, log.getAllDBLogs("SPEED_RESTRICTIONS").get(0).getTrackId());
    log.close();
  }
}
