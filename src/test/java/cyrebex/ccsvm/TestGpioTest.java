/*
 * Checks the TestGPIO screen. With no port it shows the IOException text in a dialog. With the
 * port file from AppHost.ledBoard it reports the connection and writes one command per light
 * button.
 */
package cyrebex.ccsvm;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import java.io.File;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;

@RunWith(RobolectricTestRunner.class)
public class TestGpioTest {
  private static String lastMessage() {
    return shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString();
  }

  @Test
  public void withoutAPortTheErrorIsShown() {
    AppHost.reset();
    Robolectric.buildActivity(TestGPIO.class).setup();
    assertTrue(lastMessage(), lastMessage().startsWith("java.io.IOException"));
  }

  @Test
  public void buttonsSwitchTheLightsOverThePort() throws Exception {
    AppHost.reset();
    File port = AppHost.ledBoard();
    TestGPIO screen = Robolectric.buildActivity(TestGPIO.class).setup().get();
    assertEquals("Port connected", lastMessage());

    AppHost.click(screen.findViewById(R.id.btnSwitchThreeOn));
    assertEquals("Red on click", lastMessage());
    AppHost.click(screen.findViewById(R.id.btnSwitchTwoOff));
    // The port holds only the two button commands in click order, ":03,14" for switch-three-on and
    // then ":03,22" for switch-two-off, so connecting wrote nothing to it.
    assertEquals(":03,14\r\n:03,22\r\n", AppHost.read(port));
  }
}
