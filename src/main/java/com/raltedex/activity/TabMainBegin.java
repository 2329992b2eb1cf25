/*
 * Base for tab screens: keeps the RaltedexApp from onCreate, and initToolBar selects the view
 * whose id tab_btn_index holds, so that field must be set first.
 */
package com.raltedex.activity;

import android.app.Activity;
import android.os.AsyncTask;
import android.os.Bundle;

public class TabMainBegin extends Activity {

	protected int tab_btn_index;

	protected AsyncTask<?, ?, ?> currentTask;

	protected RaltedexApp raltedexApp;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		raltedexApp = (RaltedexApp) getApplication();
	}

	protected void initToolBar() {
		findViewById(tab_btn_index).setSelected(true);
	}
}
