/*
 * Serializes a map with a new Gson instance on each call, so nothing is kept between calls and the
 * class holds no state.
 */
package com.peltevio.crossfit.util;

import com.google.gson.Gson;

import java.util.HashMap;

public class JsonUtils {

	/**
	 * Writes a result map of the share SDK (values may be nested maps, lists, strings and
	 * numbers) as one JSON object, so it can be read back with Gson into a model class.
	 */
	public String fromHashMap(HashMap<String, Object> map) {
		return new Gson().toJson(map);
	}
}
