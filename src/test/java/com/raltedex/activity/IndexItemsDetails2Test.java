/*
 * Drives IndexItemsDetails2 under Robolectric against the local ShareServer. It checks which share
 * ids appear as thumbs after opening category 12, switching between hot and new order, choosing a
 * tag, and dragging to refresh or load more. Loads and picture downloads finish on other threads,
 * so each test calls shown() after every action that loads data.
 */
package com.raltedex.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Looper;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.raltedex.share.giftjie.R;
import com.raltedex.utils.TryRefreshableView;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

// Runs against stubs/ShareServer.java on stubs/shares.txt: category 12 holds shares 1-8 with tags a and b,
// three a page; by hot 4 2 6 | 8 1 7 | 3 5, newest first 8 7 6 | ...; tag a by hot 9 4 6 | 8 1 3.
@RunWith(RobolectricTestRunner.class)
public class IndexItemsDetails2Test {

	private IndexItemsDetails2 activity;

	/**
	 * ShareServer is in the default package, which code in a named package cannot import, so it is
	 * found by name; with no arguments it takes its port from server_url and serves on its own
	 * threads once main returns.
	 */
	@BeforeClass
	public static void startServer() throws Exception {
		Class.forName("ShareServer").getMethod("main", String[].class).invoke(null, (Object) new String[0]);
	}

	private IndexItemsDetails2 open() {
		Intent intent = new Intent().putExtra("id", 12).putExtra("name", "Cats");
		return activity = Robolectric.buildActivity(IndexItemsDetails2.class, intent).setup().get();
	}

	private View view(int id) {
		return activity.findViewById(id);
	}

	/** Waits for the running load and every thumb's picture; gives the shown share ids in order. */
	private String shown() throws InterruptedException {
		ViewGroup thumbs = (ViewGroup) view(R.id.thumbs_list);
		for (int tries = 0; tries < 500; tries++) {
			Thread.sleep(10);
			// Runs work posted to the main looper, such as FWThumbsView's bitmap posts.
			shadowOf(Looper.getMainLooper()).idle();
			String ids = "";
			boolean done = activity.currentTask.getStatus() == AsyncTask.Status.FINISHED;
			for (int i = 0; i < thumbs.getChildCount(); i++) {
				ImageView thumb = (ImageView) thumbs.getChildAt(i);
				String pic = (String) thumb.getTag();
				// The tag is the picture URL, so the text after the last slash is the share id:
				// .../pic/4 gives 4.
				ids += (i == 0 ? "" : " ") + pic.substring(pic.lastIndexOf('/') + 1);
				// A drawable means the picture for the current tag arrived, since FWThumbsView
				// clears it on a new URL.
				done &= thumb.getDrawable() != null;
			}
			if (done) {
				return ids;
			}
		}
		fail("no answer");
		return null;
	}

	/**
	 * At density 1, dy 100 is 100 dp, past TryRefreshableView's 60 dp threshold, while -20 stays
	 * under it.
	 */
	private void drag(int dy) {
		View rv = view(R.id.trymyRV);
		rv.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 10, 200, 0));
		rv.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_MOVE, 10, 200 + dy, 0));
		rv.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_UP, 10, 200 + dy, 0));
	}

	private void tapTag(String name) {
		// Tag views are expected in the server's first-seen order, a then b; the assertion catches
		// a mismatch.
		TextView tag = (TextView) ((ViewGroup) view(R.id.listItems)).getChildAt(name.equals("a") ? 0 : 1);
		assertEquals(name, tag.getText());
		tag.performClick();
	}

	@Test
	public void opensCategoryInHotOrder() throws Exception {
		open();
		assertEquals("4 2 6", shown());
		assertEquals("Cats", ((TextView) view(R.id.IndexText)).getText());
		assertEquals(2, ((ViewGroup) view(R.id.listItems)).getChildCount());
		assertEquals(View.GONE, view(R.id.scrollviewgone).getVisibility());
		assertTrue(view(R.id.layout_index).isSelected());
		view(R.id.indexdetails_back).performClick();
		assertTrue(activity.isFinishing());
	}

	@Test
	public void serverDownShowsError() throws Exception {
		((RaltedexApp) RuntimeEnvironment.getApplication()).getConfig().setProperty("server_url", "http://localhost:1/api");
		// Nothing listens on port 1, so readJSON is expected to return null.
		open();
		assertEquals("", shown());
		assertEquals("处理过程发生错误!", ShadowToast.getTextOfLatestToast());
		drag(100);
		shown();
		// A failed header refresh must still reset mRefreshState to 0.
		assertEquals(0, ((TryRefreshableView) view(R.id.trymyRV)).mRefreshState);
	}

	@Test
	public void titleTapTogglesTagList() throws Exception {
		open();
		shown();
		view(R.id.IndexText).performClick();
		assertEquals(View.VISIBLE, view(R.id.scrollviewgone).getVisibility());
		assertEquals(View.VISIBLE, view(R.id.listItems).getVisibility());
		view(R.id.IndexText).performClick();
		assertEquals(View.GONE, view(R.id.scrollviewgone).getVisibility());
	}

	@Test
	public void tagTapLoadsTagShares() throws Exception {
		open();
		shown();
		view(R.id.IndexText).performClick();
		tapTag("a");
		Dialog loading = ShadowDialog.getLatestDialog();
		assertTrue(loading.isShowing());
		// Share 9 has tag a but is outside category 12, so a tag list is not limited to the
		// category.
		assertEquals("9 4 6", shown());
		assertFalse(loading.isShowing());
		assertEquals("a", ((TextView) view(R.id.IndexText)).getText());
		assertEquals(View.GONE, view(R.id.scrollviewgone).getVisibility());
	}

	@Test
	public void hotNewSwitchReorders() throws Exception {
		open();
		shown();
		// The click toggles the SwitchButton; newest first means share_id descending.
		view(R.id.hotOrnew).performClick();
		assertEquals("8 7 6", shown());
		tapTag("a");
		// Tag a's shares 9 4 6 8 1 3, sorted by id descending, give 9 8 6 on page one.
		assertEquals("9 8 6", shown());
		view(R.id.hotOrnew).performClick();
		assertEquals("9 4 6", shown());
	}

	@Test
	public void dragUpAppendsNextPage() throws Exception {
		open();
		shown();
		// -20 px is under the threshold, so no footer refresh starts.
		drag(-20);
		assertEquals(0, ((TryRefreshableView) view(R.id.trymyRV)).mfooterRefreshState);
		drag(-100);
		assertEquals(View.VISIBLE, view(R.id.tryrefresh_footer).getVisibility());
		assertEquals("4 2 6 8 1 7", shown());
		drag(-100);
		// 8 shares at three a page make three pages; the last holds only 3 and 5.
		assertEquals("4 2 6 8 1 7 3 5", shown());
		assertEquals(View.GONE, view(R.id.tryrefresh_footer).getVisibility());
	}

	@Test
	public void dragUpAtLastPageOfTagToasts() throws Exception {
		open();
		shown();
		tapTag("a");
		shown();
		drag(-100);
		// 6 shares with tag a make page_total 2, so this is the last page.
		assertEquals("9 4 6 8 1 3", shown());
		assertEquals(2, ((ViewGroup) view(R.id.listItems)).getChildCount());
		drag(-100);
		// A drag past page_total shows a toast instead of loading.
		assertEquals("已经是最后一页", ShadowToast.getTextOfLatestToast());
		assertEquals(View.GONE, view(R.id.tryrefresh_footer).getVisibility());
		((RaltedexApp) RuntimeEnvironment.getApplication()).getConfig().setProperty("server_url", "http://localhost:1/api");
		// server_url now points at port 1, so this header refresh fails; the state must still go
		// back to 0.
		drag(100);
		shown();
		assertEquals(0, ((TryRefreshableView) view(R.id.trymyRV)).mRefreshState);
	}

	@Test
	public void dragDownReloadsFirstPage() throws Exception {
		open();
		shown();
		drag(-100);
		shown();
		drag(100);
		// A header refresh replaces the six thumbs with page one, so the count goes back to three.
		assertEquals("4 2 6", shown());
	}

	@Test
	public void thumbTapOpensDetails() throws Exception {
		open();
		shown();
		drag(-100);
		shown();
		((ViewGroup) view(R.id.thumbs_list)).getChildAt(4).performClick();
		// Child 4, the fifth thumb, is share 1 of 4 2 6 8 1 7.
		Intent intent = shadowOf(activity).getNextStartedActivity();
		ShareListDetails details = Robolectric.buildActivity(ShareListDetails.class, intent).setup().get();
		TextView text = (TextView) details.findViewById(R.id.share_text);
		// Index 4 plus one, over six listed ids, gives 5/6.
		assertEquals("1  5/6", text.getText().toString());
		details.findViewById(R.id.share_next).performClick();
		assertEquals("7  6/6", text.getText().toString());
		details.findViewById(R.id.share_next).performClick();
		// At the last index, next does nothing.
		assertEquals("7  6/6", text.getText().toString());
		details.findViewById(R.id.share_prev).performClick();
		assertEquals("1  5/6", text.getText().toString());
	}
}
