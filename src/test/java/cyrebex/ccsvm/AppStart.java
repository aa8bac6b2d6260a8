package cyrebex.ccsvm;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import cyrebex.ccsvm.ServiceCall.dbPullService;

import de.keyboardsurfer.android.widget.crouton.CroutonLog;

import java.io.File;
import java.io.FileOutputStream;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;

/**
 * Starts the app here, with Robolectric as its host: the launcher activity (or the one named by
 * ccsvm.activity), the GPS route from stubs/gps_route.csv one fix every 3 s, the machine code
 * prompt answered with ccsvm.machine, a few minutes of the app's clock. It prints what the screen
 * shows and saves it to target/screens/. Not a test: run it as the README says.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w1024dp-h600dp-land-mdpi")
public class AppStart {
  private final File screens = new File("target/screens");
  private final List<Dialog> dialogsSeen = new ArrayList<>();
  private int shots;
  private int messagesSeen;

  @Test
  public void run() throws Exception {
    AppHost.reset();
    screens.mkdirs();
    String activityName = System.getProperty("ccsvm.activity", PresentationCanvas.class.getName());
    Class<? extends Activity> screen = Class.forName(activityName).asSubclass(Activity.class);
    ActivityController<? extends Activity> controller = Robolectric.buildActivity(screen).setup();
    Activity activity = controller.get();
    say("started " + activityName);
    if (activity instanceof TestGPIO) {
      pressEveryButton(activity);
    } else {
      runMainScreen(activity);
    }
    controller.pause().stop().destroy();
  }

  private void pressEveryButton(Activity activity) throws Exception {
    report(activity);
    ViewGroup buttons = (ViewGroup) activity.findViewById(R.id.btnSwitchOneOn).getParent();
    for (int i = 0; i < buttons.getChildCount(); i++) {
      Button button = (Button) buttons.getChildAt(i);
      say("press " + button.getText());
      AppHost.click(button);
      report(activity);
    }
    shoot(activity, true);
  }

  private void runMainScreen(Activity activity) throws Exception {
    List<String> route = Files.readAllLines(Paths.get(System.getProperty("ccsvm.stubs", "stubs"), "gps_route.csv"));
    route.removeIf(line -> line.startsWith("#"));
    String machine = System.getProperty("ccsvm.machine", "");
    TextView alarmBar = activity.findViewById(R.id.alarmBar);
    View diagram = activity.findViewById(R.id.signature_canvas);
    String alarm = "";
    boolean serviceStarted = false;
    long start = System.currentTimeMillis();
    for (int second = 0; second < 200; second++) {
      // the app's clock keeps pace with the wall clock, so that a person at the LED board can answer
      AppHost.sleep(start + second * 1000L - System.currentTimeMillis());
      if (second % 3 == 0 && second / 3 + 1 < route.size()) {
        String[] fix = route.get(second / 3 + 1).split(",");
        AppHost.fix(Double.parseDouble(fix[0]), Double.parseDouble(fix[1]),
            Float.parseFloat(fix[2]), Float.parseFloat(fix[3]));
      } else {
        AppHost.runFor(Duration.ofSeconds(1));
      }
      if (!serviceStarted && shadowOf(activity).peekNextStartedService() != null) {
        // the host starts the service that the app asked for
        Robolectric.buildService(dbPullService.class, shadowOf(activity).getNextStartedService()).create()
            .startCommand(0, 1);
        serviceStarted = true;
        say("dbPullService started");
      }
      AlertDialog prompt = report(activity);
      if (prompt != null && !machine.isEmpty()) {
        say("typing machine code " + machine);
        ((EditText) shadowOf(prompt).getView()).setText(machine);
        AppHost.click(prompt.getButton(AlertDialog.BUTTON_POSITIVE));
        AppHost.until(() -> false, 1000);
        report(activity);
      }
      if (!alarm.contentEquals(alarmBar.getText())) {
        alarm = alarmBar.getText().toString();
        say("alarm bar: " + (alarm.isEmpty() ? "(clear)" : alarm));
      }
      if (diagram.isDirty() || second % 15 == 14) {
        shoot(activity, second % 15 == 14);
      }
    }
  }

  /** Prints the messages and dialogs new on the screen; returns a machine code prompt that waits for an answer. */
  private AlertDialog report(Activity activity) {
    List<String> messages = CroutonLog.texts();
    for (; messagesSeen < messages.size(); messagesSeen++) {
      say("message: " + messages.get(messagesSeen));
    }
    AlertDialog prompt = null;
    for (Dialog dialog : ShadowDialog.getShownDialogs()) {
      if (dialogsSeen.contains(dialog) || !dialog.isShowing()) {
        continue;
      }
      dialogsSeen.add(dialog);
      StringBuilder text = new StringBuilder("dialog: ");
      if (dialog instanceof AlertDialog) {
        AlertDialog alert = (AlertDialog) dialog;
        text.append(shadowOf(alert).getTitle()).append(" | ");
        CharSequence message = shadowOf(alert).getMessage();
        text.append(message != null && message.length() > 0 ? message : viewTexts(shadowOf(alert).getView()));
        if ("Config Machine Code".contentEquals(shadowOf(alert).getTitle())) {
          prompt = alert;
        }
      }
      say(text.toString());
    }
    return prompt;
  }

  private static String viewTexts(View view) {
    if (view instanceof EditText) {
      return "[" + ((EditText) view).getText() + "]";
    }
    if (view instanceof TextView) {
      return ((TextView) view).getText() + " ";
    }
    StringBuilder texts = new StringBuilder();
    if (view instanceof ViewGroup) {
      for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
        texts.append(viewTexts(((ViewGroup) view).getChildAt(i)));
      }
    }
    return texts.toString();
  }

  /** Draws the window as the display would, and saves it when asked. */
  private void shoot(Activity activity, boolean save) throws Exception {
    View window = activity.getWindow().getDecorView();
    // Robolectric ends a message's out-animation without taking its view off the content frame's
    // disappearing children, so every draw would paint it again
    ((ViewGroup) window.findViewById(android.R.id.content)).clearDisappearingChildren();
    Bitmap bitmap = Bitmap.createBitmap(window.getWidth(), window.getHeight(), Bitmap.Config.ARGB_8888);
    window.draw(new Canvas(bitmap));
    if (!save) {
      return;
    }
    File file = new File(screens, String.format("screen-%03d.png", ++shots));
    try (FileOutputStream out = new FileOutputStream(file)) {
      bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
    }
    say("screen saved: " + file);
  }

  private static void say(String line) {
    System.out.println("[app] " + line);
  }
}
