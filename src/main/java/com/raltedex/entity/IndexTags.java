/*
 * Holds a tag's name from JSON, empty when the key is missing.
 */
package com.raltedex.entity;

import org.json.JSONObject;

public class IndexTags {

	private String name;

	public IndexTags(JSONObject json) {
		name = json.optString("name");
	}

	public String getName() {
		return name;
	}
}
