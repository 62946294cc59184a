package com.garlelia.framework;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * The JSON array of arguments handed to a plugin action.
 */
public class CkSdkArgs {
	private final JSONArray baseArgs;

	public CkSdkArgs(JSONArray args) {
		this.baseArgs = args;
	}

	public JSONObject getJSONObject(int index) throws JSONException {
		// Throws JSONException when the index is out of range or the element is not an object.
		return baseArgs.getJSONObject(index);
	}

	@Override
	public String toString() {
		return baseArgs.toString();
	}
}
