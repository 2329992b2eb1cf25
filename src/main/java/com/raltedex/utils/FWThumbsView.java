/*
 * Places one square thumb per share in a grid of COLUMNS columns inside the AbsoluteLayout from
 * setThumbs_list, and downloads each picture on its own thread. setOrigin must run before
 * layoutSubviews, which reads origins and size; share_list, thumbs_list, activity and the listener
 * must also be set. ImageViews survive between layouts: thumbs holds the attached ones in share
 * order, and reusable holds the detached ones. A tap reports the thumb's position in share_list.
 */
package com.raltedex.utils;

import android.app.Activity;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Point;
import android.util.AttributeSet;
import android.view.View;
import android.widget.AbsoluteLayout;
import android.widget.ImageView;
import android.widget.ScrollView;

import com.raltedex.entity.PictureShareItem;

import java.io.InputStream;
import java.net.URL;
import java.util.ArrayList;
import java.util.List;

/** Shows one thumb per share in columns inside thumbs_list; a thumb's tag is the picture URL it shows. */
public class FWThumbsView extends ScrollView {

	private static final int COLUMNS = 3;

	private AbsoluteLayout thumbs_list;

	private List<PictureShareItem> share_list;

	private Activity activity;

	private OnThumbsClickListener listener;

	private int size;

	private final List<Point> origins = new ArrayList<Point>();

	private final List<ImageView> thumbs = new ArrayList<ImageView>();

	private final List<ImageView> reusable = new ArrayList<ImageView>();

	public interface OnThumbsClickListener {
		void onClick(Integer index);
	}

	public FWThumbsView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public void setThumbs_list(AbsoluteLayout thumbs_list) {
		this.thumbs_list = thumbs_list;
	}

	public void setShare_list(List<PictureShareItem> share_list) {
		this.share_list = share_list;
	}

	public void setActivity(Activity activity) {
		this.activity = activity;
	}

	public void setOnThumbsClickListener(OnThumbsClickListener listener) {
		this.listener = listener;
	}

	public int setOrigin() {
		// Squares are a third of the screen width: at 1080 px, size is 360, share 4 sits at (360,
		// 360), and 8 shares need (8 + 2) / 3 = 3 rows, so 1080 is returned as the content height.
		size = getResources().getDisplayMetrics().widthPixels / COLUMNS;
		origins.clear();
		for (int i = 0; i < share_list.size(); i++) {
			origins.add(new Point(i % COLUMNS * size, i / COLUMNS * size));
		}
		return (share_list.size() + COLUMNS - 1) / COLUMNS * size;
	}

	public void layoutSubviews() {
		// Surplus thumbs leave from the end, so the first thumbs keep their views and tags, and
		// load skips pictures that have not changed.
		while (thumbs.size() > share_list.size()) {
			ImageView thumb = thumbs.remove(thumbs.size() - 1);
			thumbs_list.removeView(thumb);
			reusable.add(thumb);
		}
		for (int i = 0; i < share_list.size(); i++) {
			ImageView thumb;
			if (i < thumbs.size()) {
				thumb = thumbs.get(i);
			} else {
				thumb = reusable.isEmpty() ? new ImageView(getContext()) : reusable.remove(0);
				thumb.setScaleType(ImageView.ScaleType.CENTER_CROP);
				thumbs_list.addView(thumb);
				thumbs.add(thumb);
			}
			Point origin = origins.get(i);
			thumb.setLayoutParams(new AbsoluteLayout.LayoutParams(size, size, origin.x, origin.y));
			final int index = i;
			thumb.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					listener.onClick(index);
				}
			});
			load(thumb, share_list.get(i).getPic());
		}
	}

	public void queueReusableThumbViews() {
		thumbs_list.removeAllViews();
		reusable.addAll(thumbs);
		thumbs.clear();
	}

	private void load(final ImageView thumb, final String url) {
		// The tag holds the URL last asked for; asking again for the same URL keeps the picture
		// and starts no download.
		if (url.equals(thumb.getTag())) {
			return;
		}
		thumb.setTag(url);
		thumb.setImageDrawable(null);
		new Thread() {
			@Override
			public void run() {
				try {
					InputStream in = new URL(url).openStream();
					final Bitmap bitmap = BitmapFactory.decodeStream(in);
					in.close();
					activity.runOnUiThread(new Runnable() {
						@Override
						public void run() {
							// The thumb may have been given another URL during the download, so
							// only a tag that still matches takes the bitmap.
							if (url.equals(thumb.getTag())) {
								thumb.setImageBitmap(bitmap);
							}
						}
					});
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		}.start();
	}
}
