/*
 * Walks the Read button of PresentationCanvas through one cycle. The first press opens a "Select
 * Line" spinner dialog, and confirming a line saves it as LineType and starts reading on the
 * animation view. A second press stops reading, and a third press opens the picker on the saved
 * line.
 */
package cyrebex.ccsvm;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.widget.Button;
import android.widget.Spinner;

import cyrebex.ccsvm.entites.ComboItem;
import cyrebex.ccsvm.utility.StringFromPreferences;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;

@RunWith(RobolectricTestRunner.class)
public class ReadingModeTest {
  @Test
  public void chosenLineStartsReadingAndASecondPressStops() {
    AppHost.reset();
    PresentationCanvas activity = Robolectric.buildActivity(PresentationCanvas.class).setup().get();
    Button read = activity.findViewById(R.id.btnRead);

    AppHost.click(read);
    AlertDialog picker = ShadowAlertDialog.getLatestAlertDialog();
    assertEquals("Select Line", shadowOf(picker).getTitle().toString());
    Spinner lines = (Spinner) shadowOf(picker).getView();
    // With nothing saved yet, the spinner starts on "Up line".
    assertEquals("Up line", lines.getSelectedItem().toString());
    lines.setSelection(1);
    AppHost.click(picker.getButton(AlertDialog.BUTTON_POSITIVE));

    // Spinner position 1 is saved as "2", because the stored value is the item's number, one more
    // than its position; the view's linetype takes the same 2.
    assertEquals("2", new StringFromPreferences(activity).getStringFromPreferences("LineType", ""));
    assertTrue(activity.animationView.getUp());
    assertEquals(2, activity.animationView.linetype);
    // While reading, the button offers str_stop, and it goes back to str_read once stopped.
    assertEquals(activity.getString(R.string.str_stop), read.getText().toString());

    AppHost.click(read);
    assertFalse(activity.animationView.getUp());
    assertEquals(activity.getString(R.string.str_read), read.getText().toString());

    // the picker opens again on the saved line
    AppHost.click(read);
    Spinner again = (Spinner) shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getView();
    // The reopened spinner must select the item whose value is 2, the one saved in LineType, not
    // the first entry.
    assertEquals(2, ((ComboItem) again.getSelectedItem()).getValue());
  }
}
