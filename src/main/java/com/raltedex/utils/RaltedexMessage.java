/*
 * Shows a titleless spinner dialog with the given text; the caller keeps the returned Dialog to
 * dismiss it.
 */
package com.raltedex.utils;

import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;

public class RaltedexMessage {

	private Context context;

	public RaltedexMessage(Context context) {
		this.context = context;
	}

	public Dialog showLoading(String text) {
		return ProgressDialog.show(context, null, text);
	}
}
