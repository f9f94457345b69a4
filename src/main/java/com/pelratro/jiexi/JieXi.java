/*
 * Converts JSON text into typed lists with Gson. getlist expects an object whose key is the target
 * class's simple name and whose value is an array. It serializes that value back to JSON text and
 * maps each element onto cls. getlist1 expects the array itself as the input text.
 */
package com.pelratro.jiexi;

import com.google.gson.Gson;
import com.google.gson.JsonObject;
import com.google.gson.reflect.TypeToken;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

public class JieXi {
	public <T> List<T> getlist(String Json, Class<T> cls) {
		Type type = new TypeToken<ArrayList<JsonObject>>() {
		}.getType();
		List<T> list = new ArrayList<T>();
		String zhi = null;
		// Parsing into a raw Map loses the element type, which is why the matched value is turned
		// back into JSON instead of being cast.
		Map<String, List<T>> classzz = new Gson().fromJson(Json, Map.class);
		Iterator<String> iter = classzz.keySet().iterator();
		String name = cls.getName();
		// the JSON key is the simple class name
		String name1 = name.substring(name.lastIndexOf(".") + 1, name.length());
		while (iter.hasNext()) {
			String key = iter.next();
			// Map keys are unique, so at most one entry can match, and zhi keeps that entry's
			// JSON.
			if (key.equals(name1)) {
				zhi = new Gson().toJson(classzz.get(name1));
				System.out.println(zhi);
			}
		}
		ArrayList<JsonObject> jsonObjs = new Gson()
				.fromJson(zhi, type);
		// No matching key leaves zhi null, which gives an empty list.
		if (jsonObjs == null) return list;
		for (JsonObject jsonObj : jsonObjs) {
			list.add(new Gson().fromJson(jsonObj, cls));
		}
		return list;
	}
	public <T> List<T> getlist1(String Json, Class<T> cls) {
		Type type = new TypeToken<ArrayList<JsonObject>>() {
		}.getType();
		List<T> list = new ArrayList<T>();
		ArrayList<JsonObject> jsonObjs = new Gson()
				.fromJson(Json, type);
		// Each element is mapped onto cls separately through its own Gson call, just as in
		// getlist.
		for (JsonObject jsonObj : jsonObjs) {
			list.add(new Gson().fromJson(jsonObj, cls));
		}
		return list;
	}
}
