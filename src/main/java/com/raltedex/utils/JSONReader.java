/*
 * Makes one blocking HTTP round trip per call, sending the request text as the POST body and
 * reading the whole reply before parsing it.
 */
package com.raltedex.utils;

import android.content.Context;

import com.raltedex.network.NetworkManager;

import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.Scanner;

import org.json.JSONObject;

public class JSONReader {

	/** POSTs request to url and parses the answer; null when offline (if checkNetwork), unreachable or not JSON. */
	public static JSONObject readJSON(Context context, String url, String request, boolean checkNetwork) {
		if (checkNetwork && !NetworkManager.isNetworkConnected(context)) {
			return null;
		}
		try {
			HttpURLConnection conn = (HttpURLConnection) new URL(url).openConnection();
			conn.setDoOutput(true);
			conn.setRequestProperty("Content-Type", "application/json; charset=utf-8");
			OutputStream out = conn.getOutputStream();
			out.write(request.getBytes("UTF-8"));
			out.close();
			// The \A delimiter makes next() return the whole stream as one token; an empty reply
			// gives "", which JSONObject rejects, so the result is null.
			Scanner in = new Scanner(conn.getInputStream(), "UTF-8").useDelimiter("\\A");
			String answer = in.hasNext() ? in.next() : "";
			in.close();
			return new JSONObject(answer);
		} catch (Exception e) {
			return null;
		}
	}
}
