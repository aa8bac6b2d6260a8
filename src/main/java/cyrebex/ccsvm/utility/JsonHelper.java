package cyrebex.ccsvm.utility;

import cyrebex.ccsvm.entites.ComboItem;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Turns JSON into plain collections: objects become maps and arrays become ArrayLists, at every
 * depth.
 */
public class JsonHelper {

	public static Map<String, Object> toMap(JSONObject object) throws JSONException {
		Map<String, Object> map = new HashMap<String, Object>();
		Iterator<String> keys = object.keys();
		while (keys.hasNext()) {
			String key = keys.next();
			map.put(key, toValue(object.get(key)));
		}
		return map;
	}

	public static List<Object> toList(JSONArray array) throws JSONException {
		List<Object> list = new ArrayList<Object>();
		for (int i = 0; i < array.length(); i++) {
			list.add(toValue(array.get(i)));
		}
		return list;
	}

	private static Object toValue(Object value) throws JSONException {
		if (value instanceof JSONObject) {
			return toMap((JSONObject) value);
		}
		if (value instanceof JSONArray) {
			return toList((JSONArray) value);
		}
		return value;
	}

	/**
	 * The lines that can be read, named as the track diagram names their track types. Item i
	 * holds value i + 1.
	 */
	public static List<ComboItem> getListOfLines() {
		List<ComboItem> lines = new ArrayList<ComboItem>();
		lines.add(new ComboItem("Up line", 1));
		lines.add(new ComboItem("Up Loop", 2));
		return lines;
	}
}
