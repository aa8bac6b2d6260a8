package de.keyboardsurfer.android.widget.crouton;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.Collections;
import java.util.IdentityHashMap;
import java.util.List;
import java.util.Map;
import java.util.Queue;

/** Notes the text of every Crouton that the app queues, in order, for tests and the start runner. */
public final class CroutonLog {
  private static final Map<Crouton, Boolean> seen = Collections.synchronizedMap(new IdentityHashMap<>());
  private static final List<String> texts = Collections.synchronizedList(new ArrayList<>());

  /** Takes in the texts queued now that were not seen before. */
  public static void record() {
    try {
      Field field = Manager.class.getDeclaredField("croutonQueue");
      field.setAccessible(true);
      for (Object item : ((Queue<?>) field.get(Manager.getInstance())).toArray()) {
        Crouton crouton = (Crouton) item;
        if (seen.put(crouton, true) == null) {
          texts.add(String.valueOf(crouton.getText()));
        }
      }
    } catch (ReflectiveOperationException e) {
      throw new IllegalStateException(e);
    }
  }

  public static List<String> texts() {
    record();
    return new ArrayList<>(texts);
  }

  public static void clear() {
    Crouton.cancelAllCroutons();
    seen.clear();
    texts.clear();
  }
}
