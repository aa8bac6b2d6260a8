/*
 * Plays the part of an LED board over the port file from AppHost.ledBoard: the test appends key
 * codes as the board would and reads back what the app wrote. An alarm is showing on the
 * notification bar. The red key must be acknowledged once, a repeat press while the first request
 * is pending must be refused as a duplicate, and the alarm must clear after the server confirms.
 */
package cyrebex.ccsvm;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import de.keyboardsurfer.android.widget.crouton.CroutonLog;

import java.io.File;
import java.io.FileOutputStream;
import java.nio.charset.StandardCharsets;
import java.time.Duration;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class SerialAckTest {
  private File port;

  private String port() throws Exception {
    return AppHost.read(port);
  }

  /** The board sends a key code; returns once the app has flashed its light off again. */
  private void press(String code) throws Exception {
    // With limit -1, split keeps trailing empty pieces, so the piece count is the number of
    // ":03,24" plus one; "x:03,24" gives 2 although it ends on the match.
    int flashesOff = port().split(":03,24", -1).length;
    try (FileOutputStream board = new FileOutputStream(port, true)) {
      board.write(code.getBytes(StandardCharsets.US_ASCII));
    }
    long end = System.currentTimeMillis() + 10000;
    while (port().split(":03,24", -1).length == flashesOff && System.currentTimeMillis() < end) {
      Thread.sleep(50);
    }
    // The extra 300 ms lets the app finish handling the key after its light goes off.
    Thread.sleep(300);
  }

  @Test
  public void redKeyFlashesAndAcknowledgesOnceWhilePending() throws Exception {
    AppHost.reset();
    AppHost.saveMachine("DGS-7", "3", "Stabiliser 7", "5");
    port = AppHost.ledBoard();
    PresentationCanvas activity = Robolectric.buildActivity(PresentationCanvas.class).setup().get();
    NotificationBar bar = activity.findViewById(R.id.alarmBar);
    assertTrue(AppHost.until(() -> "LC gate LC-7 ahead".contentEquals(bar.getText()), 10000));

    press(":03,31\r\n");
    // The key code is followed by the two writes the app answers with.
    assertTrue(port(), port().contains(":03,31\r\n:03,14\r\n:03,24\r\n"));
    press(":03,31\r\n");   // before the server's answer to the first press is in
    List<String> shown = CroutonLog.texts();
    assertEquals(shown.toString(), 1, shown.stream().filter(activity.getString(R.string.Duplicate_Request)::equals).count());

    String acknowledged = activity.getString(R.string.acknowledge_success);
    assertTrue(AppHost.until(() -> CroutonLog.texts().contains(acknowledged), 10000));
    // Clearing may take up to 50 seconds of simulated time, stepped one second at a time, and the
    // loop stops early once the bar is empty.
    for (int i = 0; i < 50 && bar.getText().length() > 0; i++) {
      AppHost.runFor(Duration.ofSeconds(1));
    }
    assertEquals("", bar.getText().toString());
  }
}
