package cyrebex.ccsvm;

import static org.junit.Assert.assertTrue;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowCanvas;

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

  private String drawAt(double chainage) {
    AppHost.fix(AppHost.latitudeAt(chainage), AppHost.LONGITUDE_UP, 5f, 4f);
    ShadowCanvas canvas = AppHost.draw(activity.animationView, 1090, 500);
    return AppHost.texts(canvas) + canvas.getDescription();
  }

  @Test
  public void fixOnTheTrackDrawsTheRowsAndTheMachine() {
    String screen = drawAt(300);
    assertTrue(screen, screen.contains("Down Line") && screen.contains("Up line"));
    assertTrue(screen, screen.contains("1800 (300)"));
    assertTrue(screen, screen.contains("drawable/m1"));
    assertTrue(screen, screen.contains("drawable/arrow_down_green"));
    assertTrue(screen, screen.contains("Tamper 101(TM-101)"));
  }

  @Test
  public void positionFallsBeforeOrPastTheNearestPoint() {
    String before = drawAt(295);
    assertTrue(before, before.contains("1795 (295)"));
    String past = drawAt(305);
    assertTrue(past, past.contains("1805 (305)"));
  }
}
