/*
 * Follows the position reports PresentationCanvas sends as its view is redrawn. Each test saves a
 * machine, stores a track with AppHost.storeTrack(100, 700), builds the activity and draws at
 * chosen chainages through AppHost. Readings made with no network are kept in the GPS table, which
 * readings() opens, reads and closes on every call, and they must drain once a connection returns.
 * The server's reply can also bring other machines onto the drawing and set the reading mode and
 * line.
 */
package cyrebex.ccsvm;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.widget.Button;

import cyrebex.ccsvm.entites.GPSCoordinate;
import cyrebex.sqlitedb.GPSDataSource;

import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowNetworkInfo;

@RunWith(RobolectricTestRunner.class)
public class PositionReportTest {
  private PresentationCanvas activity;

  private List<GPSCoordinate> readings() {
    GPSDataSource readings = new GPSDataSource(activity);
    readings.open();
    List<GPSCoordinate> all = readings.getAllGPSCoordinates();
    readings.close();
    return all;
  }

  private int storedReadings() {
    return readings().size();
  }

  @Test
  public void reportsBringOtherMachinesAndWaitOfflineUntilBackOnline() {
    AppHost.reset();
    AppHost.saveMachine("TM-101", "1", "Tamper 101", "1");
    AppHost.storeTrack(100, 700);
    activity = Robolectric.buildActivity(PresentationCanvas.class).setup().get();
    Button online = activity.findViewById(R.id.btnOnLine);

    AppHost.drawAt(activity.animationView, 300);
    // the reply names Tamper 102, 200 further on the down line, and it is drawn there
    assertTrue(AppHost.until(() -> AppHost.drawAt(activity.animationView, 302).contains("TM-102"), 10000));

    ConnectivityManager network = (ConnectivityManager) activity.getSystemService(Context.CONNECTIVITY_SERVICE);
    // A null active network makes the activity count as offline, so the draw at 330 shows
    // str_offline and keeps its reading locally as one stored row.
    shadowOf(network).setActiveNetworkInfo(null);
    AppHost.drawAt(activity.animationView, 330);
    assertEquals(activity.getString(R.string.str_offline), online.getText().toString());
    assertEquals(1, storedReadings());

    shadowOf(network).setActiveNetworkInfo(ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED,
        ConnectivityManager.TYPE_MOBILE, 0, true, NetworkInfo.State.CONNECTED));
    AppHost.drawAt(activity.animationView, 360);
    assertEquals(activity.getString(R.string.str_online), online.getText().toString());
    // The stored readings are sent in the background, so the empty table is awaited for up to
    // 10000 ms rather than checked at once.
    assertTrue(AppHost.until(() -> storedReadings() == 0, 10000));
  }

  @Test
  public void serverReplySetsReadingModeAndLine() {
    AppHost.reset();
    AppHost.saveMachine("DGS-7", "3", "Stabiliser 7", "5");
    AppHost.storeTrack(100, 700);
    activity = Robolectric.buildActivity(PresentationCanvas.class).setup().get();
    // linetype is forced to 0 first, so a 1 afterwards can only come from the server's reply for
    // DGS-7.
    activity.animationView.linetype = 0;

    AppHost.drawAt(activity.animationView, 300);
    assertTrue(AppHost.until(() -> activity.animationView.getUp(), 10000));
    assertEquals(1, activity.animationView.linetype);
  }

  @Test
  public void offlineReadingsKeepTheLineAndTheDistanceTravelled() {
    AppHost.reset();
    AppHost.saveMachine("TM-101", "1", "Tamper 101", "1");
    AppHost.storeTrack(100, 700);
    activity = Robolectric.buildActivity(PresentationCanvas.class).setup().get();
    ConnectivityManager network = (ConnectivityManager) activity.getSystemService(Context.CONNECTIVITY_SERVICE);
    shadowOf(network).setActiveNetworkInfo(null);

    // along the down line, the first fix right on one of its points
    for (int chainage : new int[] {300, 330}) {
      AppHost.fix(AppHost.latitudeAt(chainage), AppHost.LONGITUDE_DOWN, 5f, 4f);
      AppHost.draw(activity.animationView, 1090, 500);
    }
    List<GPSCoordinate> stored = readings();
    assertEquals(0, stored.get(0).getLineType());
    // The second fix is 330 − 300 = 30 along from the first, and its stored distance must match
    // within 0.5; the first reading keeps line type 0, the down line.
    assertEquals(30, stored.get(1).getDistance(), 0.5);
  }
}
