/*
 * Recursively converts LuaTable values, nil and plain objects into org.json values: mapToJSON and
 * listToJSON walk one part of a table and call toJSON on each element, which recurses into nested
 * tables.
 */
package com.solvavo.android;

import com.solvavo.vm.LuaNil;
import com.solvavo.vm.LuaTable;

import java.util.Hashtable;
import java.util.Iterator;
import java.util.Map;
import java.util.Vector;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Turns script tables into JSON: a table with a list part becomes an array, else an object.
 */
public final class JSONConverter
{
	public static JSONObject mapToJSON(Hashtable map) throws JSONException
	{
		JSONObject json = new JSONObject();
		for (Iterator iter = map.entrySet().iterator(); iter.hasNext();) {
			Map.Entry entry = (Map.Entry) iter.next();
			// Keys are turned into strings, so a numeric key 1 and a string key "1" map to the
			// same JSON name and only one of them is kept.
			json.put(entry.getKey().toString(), toJSON(entry.getValue()));
		}
		return json;
	}

	public static JSONArray listToJSON(Vector list) throws JSONException
	{
		JSONArray json = new JSONArray();
		for (Iterator iter = list.iterator(); iter.hasNext();) {
			json.put(toJSON(iter.next()));
		}
		return json;
	}

	private static Object toJSON(Object value) throws JSONException
	{
		if (value == null || value == LuaNil.nil) {
			return JSONObject.NULL;
		}
		if (value instanceof LuaTable) {
			LuaTable table = (LuaTable) value;
			// A table with any list entries becomes an array and its keyed part is dropped; an
			// empty table becomes an empty object.
			return table.list.size() > 0 ? listToJSON(table.list) : mapToJSON(table.map);
		}
		return value;
	}
}
