/*
 * Checks two JsonHelper rules. toMap turns each nested JSON object into a Map and each array into
 * an ArrayList, including arrays inside arrays. getListOfLines numbers its ComboItems from 1.
 */
package cyrebex.ccsvm;

import static org.junit.Assert.assertEquals;

import cyrebex.ccsvm.entites.ComboItem;
import cyrebex.ccsvm.utility.JsonHelper;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class JsonHelperTest {
  @Test
  @SuppressWarnings("unchecked")
  public void nestedObjectsBecomeMapsAndArraysLists() throws Exception {
    Map<String, Object> reply = JsonHelper.toMap(new JSONObject(
        "{\"Status\":{\"CallStatus\":true},\"ObjectList\":[{\"Id\":7,\"Points\":[1,[2,3]]}]}"));
    assertEquals(true, ((Map<String, Object>) reply.get("Status")).get("CallStatus"));
    ArrayList<Object> rows = (ArrayList<Object>) reply.get("ObjectList");
    Map<String, Object> row = (Map<String, Object>) rows.get(0);
    assertEquals(7, row.get("Id"));
    // List.equals compares element by element, so the converted [1,[2,3]] matches List.of(1,
    // List.of(2, 3)) only if the inner array was converted too and the numbers stayed Integers.
    assertEquals(List.of(1, List.of(2, 3)), row.get("Points"));
  }

  @Test
  public void lineItemsHoldTheirPositionPlusOne() {
    List<ComboItem> lines = JsonHelper.getListOfLines();
    for (int i = 0; i < lines.size(); i++) {
      assertEquals(i + 1, lines.get(i).getValue());
    }
  }
}
