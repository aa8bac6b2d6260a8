/*
 * Robolectric tests of the alarm bar and PlayAlarm, run against the server replacement that
 * AppHost waits for. They cover four cases. A new alarm shows, sounds and clears after an
 * acknowledgement. A press made offline or failing on a closed port does not block the next one. A
 * second alarm takes over the LED blink, and closing stops both the writes and the port's reader.
 * Destroying the screen releases the player. Each test starts from AppHost.reset.
 */
package cyrebex.ccsvm;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;

import cyrebex.animation.PlayAlarm;
import cyrebex.ccsvm.gps.URTLEDLight;

import de.keyboardsurfer.android.widget.crouton.CroutonLog;

import java.io.File;
import java.lang.reflect.Field;
import java.net.ServerSocket;
import java.time.Duration;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.util.DataSource;

@RunWith(RobolectricTestRunner.class)
public class AlarmBarTest {
  /**
   * Reads the bar's private playAlarm field by reflection; if the field is renamed, this throws
   * NoSuchFieldException.
   */
  private static PlayAlarm player(NotificationBar bar) throws ReflectiveOperationException {
    Field field = NotificationBar.class.getDeclaredField("playAlarm");
    field.setAccessible(true);
    return (PlayAlarm) field.get(bar);
  }

  /**
   * A limit of -1 keeps trailing empty pieces, so pieces minus one counts every occurrence,
   * including one at the very end: "x:03,12:03,12" splits into three pieces, giving 2.
   */
  private static int count(File port, String command) throws Exception {
    return AppHost.read(port).split(command, -1).length - 1;
  }

  @Test
  public void newAlarmShowsAndSoundsUntilAcknowledged() throws Exception {
    AppHost.reset();
    AppHost.saveMachine("TM-102", "2", "Tamper 102", "2");
    // ledBoard only sets the property naming the port, so it has to come before the activity is
    // built.
    AppHost.ledBoard();
    PresentationCanvas activity = Robolectric.buildActivity(PresentationCanvas.class).setup().get();
    NotificationBar bar = activity.findViewById(R.id.alarmBar);

    String alarm = "Speed restriction 20 km/h ahead on the down line";
    // Waits up to 10 s of real time, with the app clock standing still, for the alarm text to
    // arrive.
    assertTrue(AppHost.until(() -> alarm.contentEquals(bar.getText()), 10000));
    PlayAlarm player = player(bar);
    assertEquals(21, player.getAlarmLogId());
    assertTrue(AppHost.until(player::isPlaying, 5000));
    assertEquals(DataSource.toDataSource(activity, Uri.parse("android.resource://cyrebex.ccsvm/" + R.raw.alarm_04)),
        shadowOf(player).getDataSource());

    // the yellow key on the LED board
    bar.callbackCall(null, 32);
    String acknowledged = activity.getString(R.string.acknowledge_success);
    assertTrue(AppHost.until(() -> CroutonLog.texts().contains(acknowledged), 10000));
    // Steps the app clock one second at a time, for at most 50 s, until the bar empties; the
    // assertion below then checks that it did.
    for (int i = 0; i < 50 && bar.getText().length() > 0; i++) {
      AppHost.runFor(Duration.ofSeconds(1));
    }
    assertEquals("", bar.getText().toString());
    assertFalse(player.isPlaying());
  }

  @Test
  public void aKeyPressedOfflineOrWhoseRequestFailsDoesNotBlockTheNextAcknowledgement() throws Exception {
    AppHost.reset();
    AppHost.saveMachine("TM-101", "1", "Tamper 101", "1");
    PresentationCanvas activity = Robolectric.buildActivity(PresentationCanvas.class).setup().get();
    NotificationBar bar = activity.findViewById(R.id.alarmBar);
    ConnectivityManager network = (ConnectivityManager) activity.getSystemService(Context.CONNECTIVITY_SERVICE);
    NetworkInfo connected = network.getActiveNetworkInfo();

    // This press happens with no active network, and the saved network is restored straight after
    // it.
    shadowOf(network).setActiveNetworkInfo(null);
    bar.callbackCall(null, 31);
    shadowOf(network).setActiveNetworkInfo(connected);

    // a press whose request finds no server
    int closedPort;
    // Binding port 0 and then closing the socket gives a local port with nothing listening on it,
    // so the request is refused.
    try (ServerSocket socket = new ServerSocket(0)) {
      closedPort = socket.getLocalPort();
    }
    String serviceUrl = System.getProperty("ccsvm.service.url");
    System.setProperty("ccsvm.service.url", "http://127.0.0.1:" + closedPort + "/app/CCR/CCSdisplayService.svc/");
    try {
      bar.callbackCall(null, 31);
      // The condition is never true, so this just lets 1.5 s of real time pass for the failing
      // request; the false result is ignored.
      AppHost.until(() -> false, 1500);
    } finally {
      // Restored in finally, so the next press and later tests use the replacement server again
      // even if the press throws.
      System.setProperty("ccsvm.service.url", serviceUrl);
    }
    bar.callbackCall(null, 31);
    // Tamper 101 has no alarm open, so the server's answer is a refusal, but an answer
    String answered = activity.getString(R.string.acknowledge_fail);
    assertTrue(AppHost.until(() -> CroutonLog.texts().contains(answered), 10000));
    // Neither earlier press may leave anything behind that makes this one count as a duplicate.
    assertFalse(CroutonLog.texts().contains(activity.getString(R.string.Duplicate_Request)));
  }

  @Test
  public void aNewAlarmTakesOverTheBlinkAndClosingEndsItAndThePortsReader() throws Exception {
    AppHost.reset();
    File port = AppHost.ledBoard();
    URTLEDLight light = new URTLEDLight((board, code) -> { });
    PlayAlarm player = new PlayAlarm(RuntimeEnvironment.getApplication(), light);
    player.playSound(1, 1);
    player.playSound(2, 2);   // another alarm while the first one's blink is pending
    // Counts the commands already written, so only those written during the next 10 s are
    // measured; the 9 to 11 range allows one step of slack at either edge.
    int before = count(port, ":03,12") + count(port, ":03,22");
    AppHost.runFor(Duration.ofSeconds(10));
    // Green 1 on and off, once a second
    int blinks = count(port, ":03,12") + count(port, ":03,22") - before;
    assertTrue(String.valueOf(blinks), blinks >= 9 && blinks <= 11);

    player.onDestroy();
    // Takes a snapshot right after onDestroy; three more seconds must append nothing, which shows
    // the blink has stopped.
    String written = AppHost.read(port);
    AppHost.runFor(Duration.ofSeconds(3));
    assertEquals(written, AppHost.read(port));

    // The thread is taken before ClosePort so the test keeps hold of it to watch it end.
    Field field = URTLEDLight.class.getDeclaredField("mReadThread");
    field.setAccessible(true);
    Thread reader = (Thread) field.get(light);
    light.ClosePort();
    assertTrue(AppHost.until(() -> !reader.isAlive(), 5000));
  }

  @Test
  public void closingTheScreenReleasesThePlayingAlarm() throws Exception {
    AppHost.reset();
    AppHost.ledBoard();
    ConnectivityManager network = (ConnectivityManager) RuntimeEnvironment.getApplication()
        .getSystemService(Context.CONNECTIVITY_SERVICE);
    shadowOf(network).setActiveNetworkInfo(null);   // no poll answer stops the alarm below
    ActivityController<PresentationCanvas> screen = Robolectric.buildActivity(PresentationCanvas.class).setup();
    PlayAlarm player = player(screen.get().findViewById(R.id.alarmBar));
    player.playSound(21, 4);   // as the bar plays a new alarm
    assertTrue(AppHost.until(player::isPlaying, 5000));
    screen.pause().stop().destroy();
    // END is the MediaPlayer state after release(), so destroying the screen released the player.
    assertEquals(ShadowMediaPlayer.State.END, shadowOf(player).getState());
  }
}
