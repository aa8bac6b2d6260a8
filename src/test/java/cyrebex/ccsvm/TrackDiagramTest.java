/*
 * Checks what PresentationCanvas draws and looks up for machine TM-101 on a track stored with
 * AppHost.storeTrack(200, 400). The text AppHost.drawAt returns must name both lines and show the
 * chainage label, the machine icon, the direction arrow, and the machine's name and code. The
 * speed restriction and work schedule tables must return a row whose range covers the queried
 * window. The track table's closest point to a fix must be the point the fix lies on.
 */
package cyrebex.ccsvm;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import cyrebex.ccsvm.entites.SpeedRestriction;
import cyrebex.ccsvm.entites.TrackCoordinate;
import cyrebex.ccsvm.entites.WorkSchedule;
import cyrebex.sqlitedb.SpeedRestrictionsDataSource;
import cyrebex.sqlitedb.TrackCoordinatesDataSource;
import cyrebex.sqlitedb.WorkScheduleDataSource;

import java.util.Date;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class TrackDiagramTest {
  private PresentationCanvas activity;

  @Before
  public void setUp() {
    AppHost.reset();
    AppHost.saveMachine("TM-101", "1", "Tamper 101", "1");
    AppHost.storeTrack(200, 400);
    activity = Robolectric.buildActivity(PresentationCanvas.class).setup().get();
  }

  @Test
  public void fixOnTheTrackDrawsTheRowsAndTheMachine() {
    String screen = AppHost.drawAt(activity.animationView, 300);
    assertTrue(screen, screen.contains("Down Line") && screen.contains("Up line"));
    // The label shows two numbers for the fix at 300, the second being the chainage itself.
    assertTrue(screen, screen.contains("1800 (300)"));
    assertTrue(screen, screen.contains("drawable/m1"));
    assertTrue(screen, screen.contains("drawable/arrow_down_green"));
    assertTrue(screen, screen.contains("Tamper 101(TM-101)"));
  }

  @Test
  public void positionFallsBeforeOrPastTheNearestPoint() {
    String before = AppHost.drawAt(activity.animationView, 295);
    // A fix 5 before or after the point at 300 moves both numbers by 5, so the position is placed
    // between points rather than snapped to the nearest one.
    assertTrue(before, before.contains("1795 (295)"));
    String past = AppHost.drawAt(activity.animationView, 305);
    assertTrue(past, past.contains("1805 (305)"));
  }

  @Test
  public void theWindowFindsWhatCoversItAndAFixOnAPointFindsThatPoint() {
    Date hourAgo = new Date(System.currentTimeMillis() - 3600000), inAnHour = new Date(System.currentTimeMillis() + 3600000);
    SpeedRestrictionsDataSource speed = new SpeedRestrictionsDataSource(activity);
    speed.open();
    SpeedRestriction restriction = new SpeedRestriction();
    restriction.setId(5);
    restriction.setFromChainage(0);
    restriction.setToChainage(1000);
    restriction.setFromdatetime(hourAgo);
    restriction.setToDatetime(inAnHour);
    speed.CreateSpeedRestriction(restriction);
    // The restriction spans 0 to 1000 and from an hour ago to an hour ahead, so it covers the
    // whole 200 to 400 window at the present time and one row comes back.
    assertEquals(1, speed.getAllSpeedRestriction(200, 400).size());
    speed.close();

    WorkScheduleDataSource work = new WorkScheduleDataSource(activity);
    work.open();
    WorkSchedule schedule = new WorkSchedule();
    schedule.setScheduleId(5);
    schedule.setLocationFromKm(0);
    schedule.setLocationToKm(1000);
    schedule.setDurationFromTime(hourAgo);
    schedule.setDurationToTime(inAnHour);
    work.CreateWorkSchedule(schedule);
    // The work schedule uses the same covering rule with kilometre bounds and duration times.
    assertEquals(1, work.getAllWorkSchedule(200, 400).size());
    work.close();

    TrackCoordinatesDataSource track = new TrackCoordinatesDataSource(activity);
    track.open();
    TrackCoordinate point = track.getClosestPoint(AppHost.latitudeAt(300), AppHost.LONGITUDE_UP);
    track.close();
    assertEquals(300, point.getCumulative_chainage(), 0);
    // A fix on the up-line longitude finds track type 1, so up-line points carry type 1.
    assertEquals(1, point.getTrack_type());
  }
}
