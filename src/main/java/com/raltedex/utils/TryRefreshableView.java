/*
 * Watches touches on their way to the children without consuming them, so sv still scrolls.
 * ACTION_DOWN records the y and whether sv is at its top or bottom. ACTION_UP converts the
 * distance to dp and, past MIN_DRAG_DP in the matching direction, sets mRefreshState or
 * mfooterRefreshState to REFRESHING before calling the one RefreshListener. sv, mfooterView and
 * mfooterViewText must be set before touches arrive, and finishRefresh resets both states.
 */
package com.raltedex.utils;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;

/** Refreshes on a drag down from the top of sv (header) or a drag up from its bottom (footer). */
public class TryRefreshableView extends LinearLayout {

	public static final int REFRESHING = 4;

	private static final int MIN_DRAG_DP = 60;

	public ScrollView sv;

	public View mfooterView;

	public TextView mfooterViewText;

	public int mRefreshState;

	public int mfooterRefreshState;

	private RefreshListener refreshListener;

	private float downY;

	private boolean atTop;

	private boolean atBottom;

	public interface RefreshListener {
		void onRefresh();
	}

	public TryRefreshableView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public void setRefreshListener(RefreshListener refreshListener) {
		this.refreshListener = refreshListener;
	}

	@Override
	public boolean dispatchTouchEvent(MotionEvent ev) {
		if (ev.getAction() == MotionEvent.ACTION_DOWN) {
			downY = ev.getY();
			atTop = sv.getScrollY() == 0;
			atBottom = sv.getScrollY() + sv.getHeight() >= sv.getChildAt(0).getHeight();
		} else if (ev.getAction() == MotionEvent.ACTION_UP) {
			// For example, a 150 px drag at density 1.5 is 100 dp, which is above 60.
			float drag = (ev.getY() - downY) / getResources().getDisplayMetrics().density;
			if (drag > MIN_DRAG_DP && atTop) {
				mRefreshState = REFRESHING;
				refreshListener.onRefresh();
			} else if (drag < -MIN_DRAG_DP && atBottom) {
				mfooterViewText.setText("正在加载...");
				mfooterView.setVisibility(VISIBLE);
				mfooterRefreshState = REFRESHING;
				refreshListener.onRefresh();
			}
		}
		return super.dispatchTouchEvent(ev);
	}

	public void finishRefresh() {
		mRefreshState = 0;
		mfooterRefreshState = 0;
		mfooterView.setVisibility(GONE);
	}
}
