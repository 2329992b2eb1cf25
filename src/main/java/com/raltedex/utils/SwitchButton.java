/*
 * Makes a ToggleButton report each toggle to one listener, together with the name it was
 * registered under.
 */
package com.raltedex.utils;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ToggleButton;

/** HOT (checked) / NEW switch that reports a user's toggle under the name it was given. */
public class SwitchButton extends ToggleButton {

	private String name;

	private OnChangedListener listener;

	public interface OnChangedListener {
		void OnChanged(String name, boolean checked);
	}

	public SwitchButton(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public void SetOnChangedListener(String name, OnChangedListener listener) {
		this.name = name;
		this.listener = listener;
	}

	@Override
	public void toggle() {
		// The state changes first, so isChecked gives the new value; setChecked called from code
		// skips toggle and reports nothing.
		super.toggle();
		if (listener != null) {
			listener.OnChanged(name, isChecked());
		}
	}
}
