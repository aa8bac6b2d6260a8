/*
 * Covers the start of PresentationCanvas. A first start creates ccsvm/databases under the SD path
 * and shows a Welcome dialog with the version code and name. Fifteen seconds later the
 * machine-code prompt replaces that dialog. With a saved machine, dbPullService starts at the
 * 15-second mark instead, but only if the activity is still alive then.
 */
package cyrebex.ccsvm;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Intent;
import android.widget.EditText;
import android.widget.TextView;

import cyrebex.ccsvm.ServiceCall.dbPullService;
import cyrebex.ccsvm.utility.HelpClass;
import cyrebex.ccsvm.utility.StaticValues;

import de.keyboardsurfer.android.widget.crouton.CroutonLog;

import java.io.File;
import java.time.Duration;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;

@RunWith(RobolectricTestRunner.class)
public class StartTest {
  @Before
  public void setUp() {
    AppHost.reset();
  }

  @Test
  public void firstStartShowsVersionThenAsksForCodeAndRefusesBlank() {
    PresentationCanvas activity = Robolectric.buildActivity(PresentationCanvas.class).setup().get();

    assertTrue(new File(HelpClass.getSD() + "ccsvm/databases").isDirectory());
    AlertDialog welcome = ShadowAlertDialog.getLatestAlertDialog();
    assertEquals("Welcome", shadowOf(welcome).getTitle().toString());
    assertEquals("Version Code :1", ((TextView) welcome.findViewById(R.id.VersionCode)).getText().toString());
    assertEquals("Version Name :1.0", ((TextView) welcome.findViewById(R.id.VersionName)).getText().toString());

    AppHost.runFor(Duration.ofSeconds(15));
    AlertDialog prompt = ShadowAlertDialog.getLatestAlertDialog();
    assertEquals("Config Machine Code", shadowOf(prompt).getTitle().toString());
    assertTrue(!welcome.isShowing());

    ((EditText) shadowOf(prompt).getView()).setText("   ");
    AppHost.click(prompt.getButton(AlertDialog.BUTTON_POSITIVE));
    // 200 ms of simulated time lets the refusal and the new prompt appear before the latest dialog
    // is looked up.
    AppHost.runFor(Duration.ofMillis(200));
    AlertDialog again = ShadowAlertDialog.getLatestAlertDialog();
    assertTrue(again != prompt && again.isShowing());
    assertEquals("Config Machine Code", shadowOf(again).getTitle().toString());
    assertEquals("", StaticValues.MachineCode);
    assertTrue(CroutonLog.texts().contains(activity.getString(R.string.DeviceInfo)));
  }

  @Test
  public void savedMachineStartsTheSyncServiceAfterFifteenSeconds() {
    AppHost.saveMachine("TM-101", "1", "Tamper 101", "1");
    PresentationCanvas activity = Robolectric.buildActivity(PresentationCanvas.class).setup().get();
    // No service has started at 14 seconds and one more second starts it, which pins the delay to
    // the 15-second boundary.
    AppHost.runFor(Duration.ofSeconds(14));
    assertEquals(null, shadowOf(activity).getNextStartedService());

    AppHost.runFor(Duration.ofSeconds(1));
    Intent started = shadowOf(activity).getNextStartedService();
    assertEquals(dbPullService.class.getName(), started.getComponent().getClassName());
    // The saved code is loaded into StaticValues by the time the service starts.
    assertEquals("TM-101", StaticValues.MachineCode);
  }

  @Test
  public void closingTheStartScreenWithinFifteenSecondsStartsNoService() {
    AppHost.saveMachine("TM-101", "1", "Tamper 101", "1");
    // The activity is destroyed before the delay runs out, so the pending start must be dropped;
    // 16 seconds later no service has been requested.
    PresentationCanvas activity = Robolectric.buildActivity(PresentationCanvas.class).setup().pause().stop().destroy().get();
    AppHost.runFor(Duration.ofSeconds(16));
    assertEquals(null, shadowOf(activity).getNextStartedService());
  }
}
