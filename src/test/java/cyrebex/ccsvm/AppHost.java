package cyrebex.ccsvm;

import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.location.Location;
import android.location.LocationManager;
import android.os.Looper;
import android.os.SystemClock;
import android.view.View;

import cyrebex.ccsvm.entites.TrackCoordinate;
import cyrebex.ccsvm.utility.StaticValues;
import cyrebex.ccsvm.utility.StringFromPreferences;

import cyrebex.sqlitedb.TrackCoordinatesDataSource;

import de.keyboardsurfer.android.widget.crouton.CroutonLog;

import java.io.File;
import java.io.IOException;
import java.net.Socket;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.time.Duration;
import java.util.function.BooleanSupplier;

import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowCanvas;
import org.robolectric.shadows.ShadowMediaPlayer;

/** The host's part in tests: the clock, the GPS receiver, the screen and the server. */
final class AppHost {
  private AppHost() {}

  /** The pom names a serial device that is not there: no LED board unless a test attaches one. */
  private static final String NO_BOARD = System.getProperty("ccsvm.serial");

  /** A fresh process: no machine in memory, no messages, media accepted, location allowed. */
  static Application reset() {
    StaticValues.MachineCode = null;
    StaticValues.MachineId = null;
    StaticValues.MachineName = null;
    StaticValues.MachineType = null;
    CroutonLog.clear();
    System.setProperty("ccsvm.serial", NO_BOARD);
    // longer than any run: the shadow spins on a looping sound that reaches its end
    ShadowMediaPlayer.setMediaInfoProvider(ds -> new ShadowMediaPlayer.MediaInfo(600000, 0));
    Application app = RuntimeEnvironment.getApplication();
    shadowOf(app).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION);
    waitForServer();
    return app;
  }

  /** An LED board on a plain file: the app's commands are appended to it, and so are the keys a test sends. */
  static File ledBoard() throws IOException {
    File port = File.createTempFile("led-board", ".tty");
    System.setProperty("ccsvm.serial", port.getPath());
    return port;
  }

  static String read(File port) throws IOException {
    return new String(Files.readAllBytes(port.toPath()), StandardCharsets.US_ASCII);
  }

  /** The machine identity as a successful machine code check leaves it in preferences. */
  static void saveMachine(String code, String id, String name, String type) {
    StringFromPreferences preferences = new StringFromPreferences(RuntimeEnvironment.getApplication());
    preferences.putStringInPreferences("MachineCode", code);
    preferences.putStringInPreferences("MachineId", id);
    preferences.putStringInPreferences("MachineName", name);
    preferences.putStringInPreferences("MachineType", type);
  }

  static void waitForServer() {
    long end = System.currentTimeMillis() + 15000;
    while (true) {
      try (Socket socket = new Socket("127.0.0.1", 18089)) {
        return;
      } catch (Exception e) {
        if (System.currentTimeMillis() > end) {
          throw new IllegalStateException("the server replacement is not running on 127.0.0.1:18089");
        }
        sleep(200);
      }
    }
  }

  /** Runs the app's clock forward in steps of 100 ms, giving its background work real time too. */
  static void runFor(Duration duration) {
    for (long done = 0; done < duration.toMillis(); done += 100) {
      idle();
      shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
      CroutonLog.record();
    }
    idle();
  }

  /** Lets the main thread and the background work run, without moving the clock, until the condition holds. */
  static boolean until(BooleanSupplier condition, long timeoutMillis) {
    long end = System.currentTimeMillis() + timeoutMillis;
    while (System.currentTimeMillis() < end) {
      idle();
      if (condition.getAsBoolean()) {
        return true;
      }
      sleep(50);
    }
    idle();
    return condition.getAsBoolean();
  }

  private static void idle() {
    shadowOf(Looper.getMainLooper()).idle();
    CroutonLog.record();
  }

  static void sleep(long millis) {
    if (millis <= 0) {
      return;
    }
    try {
      Thread.sleep(millis);
    } catch (InterruptedException e) {
      Thread.currentThread().interrupt();
    }
  }

  /** Clicks as a user would, and lets the click's work run. */
  static void click(View view) {
    view.performClick();
    idle();
  }

  /** The next fix from the GPS receiver, one second after the last. */
  static void fix(double latitude, double longitude, float speed, float accuracy) {
    runFor(Duration.ofSeconds(1));
    Location location = new Location(LocationManager.GPS_PROVIDER);
    location.setLatitude(latitude);
    location.setLongitude(longitude);
    location.setSpeed(speed);
    location.setAccuracy(accuracy);
    location.setTime(System.currentTimeMillis());
    location.setElapsedRealtimeNanos(SystemClock.elapsedRealtimeNanos());
    LocationManager manager = (LocationManager) RuntimeEnvironment.getApplication()
        .getSystemService(Context.LOCATION_SERVICE);
    shadowOf(manager).simulateLocation(location);
    idle();
  }

  /** Draws the view as the screen would, and returns what the canvas recorded. */
  static ShadowCanvas draw(View view, int width, int height) {
    Canvas canvas = new Canvas(Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888));
    view.draw(canvas);
    return shadowOf(canvas);
  }

  /** The server replacement's track: up line (type 1) and down line (type 0), a point every 20 of chainage. */
  static final double LATITUDE_0 = 19.05, LONGITUDE_UP = 72.85, LONGITUDE_DOWN = 72.85005, METRE = 1 / 111320.0;

  static double latitudeAt(double chainage) {
    return LATITUDE_0 + chainage * METRE;
  }

  /** Stores the track points between the two chainages in SQLite, as the sync leaves them. */
  static void storeTrack(int fromChainage, int toChainage) {
    TrackCoordinatesDataSource track = new TrackCoordinatesDataSource(RuntimeEnvironment.getApplication());
    track.open();
    for (int chainage = fromChainage; chainage <= toChainage; chainage += 20) {
      for (int type = 0; type <= 1; type++) {
        TrackCoordinate point = new TrackCoordinate();
        point.setId(chainage / 20 + 1 + (type == 0 ? 60 : 0));
        point.setTrack_type(type);
        point.setCumulative_chainage(chainage);
        point.setSection_chainage(1500 + chainage);
        point.setSection_ID(1);
        point.setLatitude(latitudeAt(chainage));
        point.setLongitude(type == 1 ? LONGITUDE_UP : LONGITUDE_DOWN);
        track.CreateTrackCoordinate(point);
      }
    }
    track.close();
  }

  /** A fix on the up line at the chainage, then the diagram as drawn: its texts and the pictures placed. */
  static String drawAt(View diagram, double chainage) {
    fix(latitudeAt(chainage), LONGITUDE_UP, 5f, 4f);
    ShadowCanvas canvas = draw(diagram, 1090, 500);
    return texts(canvas) + canvas.getDescription();
  }

  static String texts(ShadowCanvas canvas) {
    StringBuilder all = new StringBuilder();
    for (int i = 0; i < canvas.getTextHistoryCount(); i++) {
      all.append(canvas.getDrawnTextEvent(i).text).append('\n');
    }
    return all.toString();
  }
}
