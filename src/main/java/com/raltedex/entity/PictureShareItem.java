/*
 * Holds one share's id and picture URL from JSON; a missing key gives an empty string.
 */
package com.raltedex.entity;

import org.json.JSONObject;

public class PictureShareItem {

	private String share_id;

	private String pic;

	public PictureShareItem(JSONObject json) {
		share_id = json.optString("share_id");
		pic = json.optString("pic");
	}

	public String getShare_id() {
		return share_id;
	}

	public String getPic() {
		return pic;
	}
}
