/*
 * Pages through the share ids passed in the Intent, showing the current one with its 1-based
 * position and the list size, e.g. "1  5/6" for index 4 of six.
 */
package com.raltedex.activity;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.raltedex.share.giftjie.R;

import java.util.ArrayList;

public class ShareListDetails extends Activity {

	private ArrayList<String> share_list;

	private int index;

	private TextView shareText;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.sharelistdetails);
		index = getIntent().getIntExtra("ID", 0);
		share_list = getIntent().getStringArrayListExtra("sharelistitemSize");
		shareText = (TextView) findViewById(R.id.share_text);
		findViewById(R.id.share_prev).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// prev stops at 0 and next stops at size - 1, so get stays in range as long as ID
				// starts inside the list.
				if (index > 0) {
					show(share_list.get(--index));
				}
			}
		});
		findViewById(R.id.share_next).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (index < share_list.size() - 1) {
					show(share_list.get(++index));
				}
			}
		});
		// The first text is the Tag extra, while the counter comes from ID.
		show(getIntent().getStringExtra("Tag"));
	}

	private void show(String share_id) {
		shareText.setText(share_id + "  " + (index + 1) + "/" + share_list.size());
	}
}
