/*
 * Reads config.properties from the assets once at startup into a single Properties object handed
 * out by getConfig; an unreadable file stops startup with a RuntimeException.
 */
package com.raltedex.activity;

import android.app.Application;

import java.io.IOException;
import java.io.InputStream;
import java.util.Properties;

public class RaltedexApp extends Application {

	private final Properties config = new Properties();

	@Override
	public void onCreate() {
		super.onCreate();
		try {
			InputStream in = getAssets().open("config.properties");
			config.load(in);
			in.close();
		} catch (IOException e) {
			throw new RuntimeException(e);
		}
	}

	public Properties getConfig() {
		return config;
	}
}
