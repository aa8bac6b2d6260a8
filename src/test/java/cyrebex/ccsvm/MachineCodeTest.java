/*
 * Drives the machine-code prompt of PresentationCanvas from click to stored result. enterCode
 * opens the prompt from the settings button, types a code and confirms it. Each test then waits
 * for the server's answer and checks preferences, StaticValues and the Crouton messages. A known
 * code stores the machine's name, id, type and code, while an unknown one stores nothing and
 * reopens the prompt.
 */
package cyrebex.ccsvm;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.widget.EditText;

import cyrebex.ccsvm.utility.StaticValues;
import cyrebex.ccsvm.utility.StringFromPreferences;

import de.keyboardsurfer.android.widget.crouton.CroutonLog;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;

@RunWith(RobolectricTestRunner.class)
public class MachineCodeTest {
  private PresentationCanvas activity;

  @Before
  public void setUp() {
    AppHost.reset();
    activity = Robolectric.buildActivity(PresentationCanvas.class).setup().get();
  }

  private AlertDialog enterCode(String code) {
    AppHost.click(activity.findViewById(R.id.btnSettings));
    AlertDialog prompt = ShadowAlertDialog.getLatestAlertDialog();
    // The title check makes sure the latest dialog really is the code prompt before its view is
    // cast to EditText.
    assertEquals("Config Machine Code", shadowOf(prompt).getTitle().toString());
    ((EditText) shadowOf(prompt).getView()).setText(code);
    AppHost.click(prompt.getButton(AlertDialog.BUTTON_POSITIVE));
    return prompt;
  }

  @Test
  public void knownCodeSavesTheMachineIdentity() {
    enterCode("TM-101");
    StringFromPreferences preferences = new StringFromPreferences(activity);
    // The name is saved only after the server replies, so the test polls for up to 10000 ms and
    // reads the other keys only once it has appeared.
    assertTrue(AppHost.until(() -> "Tamper 101".equals(preferences.getStringFromPreferences("MachineName", "")), 10000));
    assertEquals("1", preferences.getStringFromPreferences("MachineId", ""));
    assertEquals("1", preferences.getStringFromPreferences("MachineType", ""));
    assertEquals("TM-101", preferences.getStringFromPreferences("MachineCode", ""));
    assertEquals("1", StaticValues.MachineId);
    assertTrue(CroutonLog.texts().contains("Machine authentication successful"));
  }

  @Test
  public void unknownCodeIsRefusedAndAskedAgain() {
    AlertDialog prompt = enterCode("XX-9");
    String refusal = activity.getString(R.string.ValidDeviceInfo);
    assertTrue(AppHost.until(() -> CroutonLog.texts().contains(refusal), 10000));
    AlertDialog again = ShadowAlertDialog.getLatestAlertDialog();
    // A refusal must open a fresh dialog rather than leave the old one, hence the identity check
    // against the first prompt.
    assertTrue(again != prompt && again.isShowing());
    // The empty default passed here means the code was either never written or written empty; both
    // count as refused.
    assertEquals("", new StringFromPreferences(activity).getStringFromPreferences("MachineCode", ""));
  }
}
