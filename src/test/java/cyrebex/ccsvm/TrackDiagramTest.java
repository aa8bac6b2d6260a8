package cyrebex.ccsvm;

import static org.junit.Assert.assertTrue;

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
    assertTrue(screen, screen.contains("1800 (300)"));
    assertTrue(screen, screen.contains("drawable/m1"));
    assertTrue(screen, screen.contains("drawable/arrow_down_green"));
    assertTrue(screen, screen.contains("Tamper 101(TM-101)"));
  }

  @Test
  public void positionFallsBeforeOrPastTheNearestPoint() {
    String before = AppHost.drawAt(activity.animationView, 295);
    assertTrue(before, before.contains("1795 (295)"));
    String past = AppHost.drawAt(activity.animationView, 305);
    assertTrue(past, past.contains("1805 (305)"));
  }
}
