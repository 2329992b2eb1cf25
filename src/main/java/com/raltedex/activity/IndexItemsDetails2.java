/*
 * Shows the picture shares for one index entry. It first loads them with an "indexlist" request by
 * entry id, which also returns a set of tags, and switches to "sharelist" requests by tag once a
 * tag button is tapped. loadDataTask and loadDataTags fetch pages off the UI thread, append the
 * parsed items to share_list and have share_thumbs resize and lay out the thumbnails; loadDataTask
 * also rebuilds the tag buttons through loadPicture. The fields page, page_total, is_hot and
 * is_new are shared by both tasks and by the pull-to-refresh and HOT/NEW switch handlers, which
 * reset them before starting a load. is_hotOrnew records which request refreshes use: 0 until the
 * first tag load succeeds, 1 afterwards.
 */
package com.raltedex.activity;

import android.app.Dialog;
import android.content.Intent;
import android.graphics.Color;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.View;
import android.widget.AbsoluteLayout;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;
import android.widget.Toast;

import com.raltedex.entity.IndexTags;
import com.raltedex.entity.PictureShareItem;
import com.raltedex.network.NetworkManager;
import com.raltedex.share.giftjie.R;
import com.raltedex.utils.FWThumbsView;
import com.raltedex.utils.RaltedexMessage;
import com.raltedex.utils.JSONReader;
import com.raltedex.utils.SwitchButton;
import com.raltedex.utils.TryRefreshableView;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public class IndexItemsDetails2 extends TabMainBegin implements SwitchButton.OnChangedListener{

	
	private ScrollView scrollviewgone;

	private TextView IndexText;

	private LinearLayout listItems;

	/**
	 * Tags from the latest indexlist response; the list is replaced on every successful
	 * loadDataTask, and loadPicture uses it to build the buttons.
	 */
	private List<IndexTags> indexTags;
	
	/**
	 * One-based page requested next; reset to 1 whenever the list is cleared, and raised only by a
	 * footer refresh while it is below page_total.
	 */
	private int page = 1;

	/**
	 * Total page count from the last response's "page" object, written on the background thread
	 * and read by the refresh handler on the UI thread.
	 */
	private int page_total;

	private ArrayList<String> tagNames;   //标签的列，用于通过Button形式存储.
	
	private TryRefreshableView rv;	
	
	private FWThumbsView share_thumbs;
	
	private AbsoluteLayout thumbs_list;	
	
	private ArrayList<PictureShareItem> share_list;	
	
	private int pageOf = 1;		
	
	private Button indexdetails_back;
	
	/**
	 * 0 when the tag panel is collapsed and 1 when it is expanded; toggled by taps on IndexText
	 * and set back to 0 when a tag is chosen.
	 */
	private int is_Click = 0;
	
	/**
	 * Tag sent as "tag" by loadDataTags; it starts as the intent's "name" extra and is replaced by
	 * the text of the tapped tag button.
	 */
	private String tagsName;
	
	private int is_load = 0;
	
	private SwitchButton hotOrnew;
	
	/**
	 * Selects the request for refreshes: 0 uses loadDataTask and 1 uses loadDataTags; only
	 * setChangedListener sets it to 1, after a tag load succeeds.
	 */
	private int is_hotOrnew=0;
	
	private String share_id;
	
	private int id;
	
	private int hot_Click = 0;
	

	/**
	 * Exactly one of is_hot and is_new is 1 at any time; the default of HOT matches the switch
	 * being checked in onCreate.
	 */
	private int is_hot=1;
	private int is_new=0;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		this.setContentView(R.layout.indexitemsdetails);
		tab_btn_index = R.id.layout_index;
		super.initToolBar();
		
		Intent intent = getIntent();
		// The caller must put an "id" extra whose string form parses as an integer, otherwise this
		// line throws and the activity fails to start.
		id = Integer.valueOf(intent.getSerializableExtra("id").toString());
		tagsName = intent.getStringExtra("name");
		
		
		
		share_list = new ArrayList<PictureShareItem>();
		scrollviewgone = (ScrollView)findViewById(R.id.scrollviewgone);
		IndexText = (TextView)findViewById(R.id.IndexText);
		listItems = (LinearLayout)findViewById(R.id.listItems);				
		indexdetails_back = (Button)findViewById(R.id.indexdetails_back);
		indexdetails_back.setOnClickListener(new View.OnClickListener(){
			@Override
			public void onClick(View v) {
				IndexItemsDetails2.this.finish();
				System.gc();
			}

		});
		hotOrnew = (SwitchButton)findViewById(R.id.hotOrnew);
		// Checked means HOT, which matches the initial is_hot=1 and is_new=0, so the first request
		// and the switch agree.
		hotOrnew.setChecked(true);
		
		rv = (TryRefreshableView)findViewById(R.id.trymyRV);
		share_thumbs = (FWThumbsView)findViewById(R.id.trymySv);
		thumbs_list = (AbsoluteLayout)findViewById(R.id.thumbs_list);
		
		
		share_thumbs.setThumbs_list(thumbs_list);
		share_thumbs.setShare_list(share_list);
		share_thumbs.setActivity(this);
		share_thumbs.setOnThumbsClickListener(new FWThumbsView.OnThumbsClickListener() {		
			
		@Override
		public void onClick(Integer index) {
					
				// Sends the tapped item's share id as "Tag", its position as "ID", and the ids of
				// all loaded items as strings; for example, with three items loaded, tapping the
				// second sends ID 1 and a list of three ids.
				ArrayList<String>share_ids = new ArrayList<String>();
				for(int i=0;i<share_list.size();i++){
					share_ids.add(String.valueOf(share_list.get(i).getShare_id()));
				}
				Intent intent = new Intent();
				intent.putExtra("Tag",share_list.get(index).getShare_id());
				intent.putExtra("ID",index);
				intent.putStringArrayListExtra("sharelistitemSize", share_ids);
				intent.setClass(IndexItemsDetails2.this, ShareListDetails.class);
				startActivity(intent);
			}			
		});				
		
		rv.sv = share_thumbs;
		rv.mfooterView = this.findViewById(R.id.tryrefresh_footer);
		rv.mfooterViewText = (TextView)this.findViewById(R.id.tryrefresh_footer_text);
		rv.setRefreshListener(new TryRefreshableView.RefreshListener() 				
		{		
			@Override
			public void onRefresh() {
				
				// 状态值 4 表示头部/底部正处于刷新中
				if(is_hotOrnew==0){
					// A header refresh restarts from page 1 and clears both the thumbnails and the
					// tag buttons, because a successful loadDataTask adds a fresh set of buttons
					// through loadPicture.
					if (rv.mRefreshState == TryRefreshableView.REFRESHING) 
					{					
					page=1;
					share_list.clear();
					share_thumbs.queueReusableThumbViews();
					listItems.removeAllViews();
					new loadDataTask().execute();//下拉刷新
				
					} else if (rv.mfooterRefreshState == TryRefreshableView.REFRESHING) 
					{					
						// A footer refresh only advances while pages remain: page 2 of 3 loads
						// page 3, while page 3 of 3 shows the last-page toast and ends the
						// refresh. The tag buttons are removed because loadDataTask adds them
						// again.
						if (page < page_total) {
							page++;					
							listItems.removeAllViews();
						
							new loadDataTask().execute();//上拉刷新
						}else {
							Toast.makeText(IndexItemsDetails2.this, "已经是最后一页", Toast.LENGTH_SHORT).show();
							rv.finishRefresh();
						}
					}
				}else{
					// In tag mode the tag buttons are kept, because loadDataTags never rebuilds
					// them.
					if (rv.mRefreshState == TryRefreshableView.REFRESHING) 
					{					
					page=1;
					share_list.clear();
					share_thumbs.queueReusableThumbViews();
					new loadDataTags().execute();//下拉刷新
				
					} else if (rv.mfooterRefreshState == TryRefreshableView.REFRESHING) 
					{					
						if (page < page_total) {
							page++;					
						
							new loadDataTags().execute();//上拉刷新
						}else {
							Toast.makeText(IndexItemsDetails2.this, "已经是最后一页", Toast.LENGTH_SHORT).show();
							rv.finishRefresh();
						}
					}
				}
			}
		});
		
		
	
		new loadDataTask().execute();
		
	}
	
	
	/*
	 * 根据 indexTags 生成标签按钮，并设置标题文字及其点击展开/收起
	 */	

	private void loadPicture(){
		// Registered as "indexlist" so that a HOT/NEW change reloads through loadDataTask.
		// setChangedListener later re-registers it as "sharelist".
		hotOrnew.SetOnChangedListener("indexlist", this);
		 // The panel is hidden only when at least one tag exists; for an empty tag list its
		 // visibility is left unchanged.
		 tagNames = new ArrayList<String>();
		for(int i=0;i<indexTags.size();i++){
			 String name = String.valueOf(indexTags.get(i).getName());
			 tagNames.add(name);
			 listItems.setVisibility(View.GONE);
		}
		// Each button carries its tag name as both its text and its view tag, and
		// tagsOnClickListener reads the view tag to start a tag load. Buttons are appended, so
		// callers empty listItems first.
		for (int w1 = 0; w1 < tagNames.size(); w1++) {
			Button[] n1 = new Button[tagNames.size()];
			n1[w1] = new Button(this);
			n1[w1].setLayoutParams(new LinearLayout.LayoutParams(
					LinearLayout.LayoutParams.WRAP_CONTENT,
					LinearLayout.LayoutParams.WRAP_CONTENT));
			n1[w1].setPadding(0, 10, 0, 0);
			n1[w1].setBackgroundColor(Color.TRANSPARENT);
			n1[w1].setText(tagNames.get(w1));
			n1[w1].setTag(tagNames.get(w1));
			n1[w1].setOnClickListener(new tagsOnClickListener());	
			n1[w1].setTextColor(Color.WHITE);
			listItems.addView(n1[w1]);
		}	
		
		//----IndexTags标签跳转页面的文字显示---------------//	
		
		IndexText.setText(tagsName);
		
		//---------给IndexTags点击事件添加点击监听  IndexText----------------------//
		IndexText.setOnClickListener(new View.OnClickListener() {	
			@Override
			public void onClick(View v) {
			
					// The first tap expands the panel and swaps the title background; the next tap
					// collapses it, with is_Click holding the current state.
					if(is_Click==0){
						IndexText.setBackgroundResource(R.drawable.ico_tags_title_0);
						scrollviewgone.setVisibility(View.VISIBLE);
						listItems.setVisibility(View.VISIBLE);
						is_Click=1;
					}else{
						
						IndexText.setBackgroundResource(R.drawable.ico_tags_title_1);
						scrollviewgone.setVisibility(View.GONE);
						listItems.setVisibility(View.GONE);
						is_Click=0;
					}
				
				

				
				}
		});	
		
		
	}
	
	/**
	 * 为HOT 和 NEW 按钮 设置 状态改变的监听
	 */
	private void setChangedListener(){
		// Later HOT/NEW changes then reload by tag instead of by index id, and refreshes follow
		// the same choice through is_hotOrnew.
		hotOrnew.SetOnChangedListener("sharelist", this);
		is_hotOrnew=1;
	}	
	
	/**
	 * HOT 和 NEW 切换时重置分页，并按当前列表类型重新加载
	 */
	@Override
	public void OnChanged(String strName, boolean CheckState) {
		// Either direction resets paging and clears the loaded items before the reload; for
		// example, turning the switch off sets is_hot to 0 and is_new to 1 and requests page 1
		// again.
		if(CheckState){
			is_hot=1;
			is_new=0;
			page=1;
			pageOf=1;
			share_list.clear();
			share_thumbs.queueReusableThumbViews();
			
		}else{
			is_hot=0;
			is_new=1;
			page=1;
			pageOf=1;
			share_list.clear();
			share_thumbs.queueReusableThumbViews();
		}
		
		//同理，两个 if 中 的内容相同，是因为 loadDataTask 和  loadDataTags 中服务器请求的 值 不同
		if("indexlist".equals(strName)){
			// The index reload rebuilds the tag buttons, so the old ones are removed first.
			listItems.removeAllViews();
			new loadDataTask().execute();
		}else{
			new loadDataTags().execute();
		}
		
	}
	
	public class loadDataTags extends AsyncTask<String, Void, Integer>//点击IndexTags中的Tags标签 引发的 请求网站函数
	{
		private Dialog dialog;
		private ArrayList<PictureShareItem> load_list = new ArrayList<PictureShareItem>();
		private static final int STATE_FAIL = -1;
		private static final int STATE_ERROR = 0;
		private static final int STATE_FINISH = 1;
		@Override
		protected void onPreExecute() {
			try {
				// Only one load is meant to run at a time: the task held in currentTask is
				// cancelled and replaced by this one, and any exception thrown while cancelling is
				// ignored.
				currentTask.cancel(true);//取消当前任务对象

			} catch (Exception e) {

			}
			currentTask = this;
			// The loading dialog appears only when a network connection is reported.
			if (NetworkManager.isNetworkConnected(getApplicationContext())) {// 网络不可用不显示加载层
				dialog = new RaltedexMessage(IndexItemsDetails2.this).showLoading("正在加载中...");
			}

		}

		@Override
		protected Integer doInBackground(String... params) {
			
			// A null response or any JSON error ends as STATE_ERROR. A malformed item stops the
			// item loop but keeps the items parsed before it, and the task still reports
			// STATE_FINISH.
			int k = STATE_FAIL;
			JSONObject req = new JSONObject();
			try {
				req.put("act", "sharelist");
				req.put("tag", tagsName);
				req.put("page", page);
				req.put("is_hot", is_hot);
				req.put("is_new", is_new);

				JSONObject m = JSONReader.readJSON(
						getApplicationContext(),
						raltedexApp.getConfig().getProperty("server_url"), req.toString(),true);
				if (m != null) {
					
				JSONObject jsonpage = m.getJSONObject("page");
				page_total = jsonpage.getInt("page_total");				

				JSONArray jsonArray = m.getJSONArray("item");
				
					
				try{
					for (int i = 0; i < jsonArray.length(); i++) {
						JSONObject jsonObject1 = (JSONObject) jsonArray.opt(i);
						PictureShareItem items = new PictureShareItem(jsonObject1);	
						load_list.add(items);
							
					}
				}catch(Exception e){e.printStackTrace();}
												
				k=STATE_FINISH;
				} else{								
					k = STATE_ERROR;					
				}				
			} catch (Exception e) {				
				k = STATE_ERROR;
			}
			return k;
		}

		@Override
		protected void onPostExecute(Integer result) {
			try {
				if (dialog != null) {
					dialog.dismiss();
				}
				if (result == null){
					Toast.makeText(getApplicationContext(),
							R.string.net_error, Toast.LENGTH_LONG).show();
					
				}else {
					switch (result.intValue()) 
					{
					case STATE_FAIL:
						Toast.makeText(getApplicationContext(),
								"处理过程发生错误!", Toast.LENGTH_LONG).show();
						break;
					case STATE_ERROR:
						Toast.makeText(getApplicationContext(),
								"处理过程发生错误!", Toast.LENGTH_LONG).show();
						rv.finishRefresh();
						break;
					case STATE_FINISH:
						
						// Switches later HOT/NEW changes and refreshes to tag requests before the
						// new items are shown.
						setChangedListener();
						// New items are appended, so a footer load adds page N's items after the
						// earlier pages; callers clear share_list when starting over at page 1.
						share_list.addAll(load_list);
						
						// The height returned by setOrigin becomes the layout height of
						// thumbs_list before layoutSubviews positions the thumbnails, and
						// finishRefresh then ends the header or footer refresh state.
						int height = share_thumbs.setOrigin();																
						//刷新框大小更改时用来更改已加载好的View来适应框的大小
						LinearLayout.LayoutParams layoutParams = (LinearLayout.LayoutParams)thumbs_list.getLayoutParams();						
						layoutParams.height = height;					
						thumbs_list.setLayoutParams(layoutParams);
						
						share_thumbs.layoutSubviews();									
						rv.finishRefresh();	
				}
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	}
	public class loadDataTask extends AsyncTask<String, Void, Integer>
	{
		private Dialog dialog;
		private ArrayList<PictureShareItem> load_list = new ArrayList<PictureShareItem>();
		private static final int STATE_FAIL = -1;
		private static final int STATE_ERROR = 0;
		private static final int STATE_FINISH = 1;
		@Override
		protected void onPreExecute() {
			try {
				currentTask.cancel(true);//取消当前任务对象

			} catch (Exception e) {

			}
			currentTask = this;

		}

		@Override
		protected Integer doInBackground(String... params) {
			
			int k = STATE_FAIL;
			JSONObject req = new JSONObject();
			try {
				req.put("act", "indexlist");
				req.put("type", "adv");	
				// Requests by index id with type "adv"; the response carries both the items and a
				// "tags" array.
				req.put("id", id);
				req.put("page", page);
				req.put("is_hot", is_hot);
				req.put("is_new", is_new);

				JSONObject m = JSONReader.readJSON(
						getApplicationContext(),
						raltedexApp.getConfig().getProperty("server_url"), req.toString(),true);
				if (m != null) {
				// A fresh list replaces the tags on every response, so tags are not duplicated
				// across pages.
				indexTags = new ArrayList<IndexTags>();
				JSONObject jsonpage = m.getJSONObject("page");
				page_total = jsonpage.getInt("page_total");				

				JSONArray jsonArray = m.getJSONArray("item");
				// A missing "tags" array throws and turns the whole response into STATE_ERROR,
				// even when items were present.
				JSONArray jsonTags = m.getJSONArray("tags");
					
				try{
					for (int i = 0; i < jsonArray.length(); i++) {
						JSONObject jsonObject1 = (JSONObject) jsonArray.opt(i);
						PictureShareItem items = new PictureShareItem(jsonObject1);	
						load_list.add(items);
							
					}
				}catch(Exception e){e.printStackTrace();}
					
				try {
					// A bad tag entry stops this loop but keeps the tags parsed before it.
					for (int i = 0; i < jsonTags.length(); i++) {
						JSONObject jsonTags1 = (JSONObject) jsonTags.opt(i);
						IndexTags tags = new IndexTags(jsonTags1);
						indexTags.add(tags);
					}
				} catch (Exception e) {
					e.printStackTrace();
				}
												
				k=STATE_FINISH;
				} else{								
					k = STATE_ERROR;					
				}				
			} catch (Exception e) {				
				k = STATE_ERROR;
			}
			return k;
		}

		@Override
		protected void onPostExecute(Integer result) {
			try {
				if (dialog != null) {
					dialog.dismiss();
				}
				if (result == null){
					Toast.makeText(getApplicationContext(),
							R.string.net_error, Toast.LENGTH_LONG).show();
					
				}else {
					switch (result.intValue()) 
					{
					case STATE_FAIL:
						Toast.makeText(getApplicationContext(),
								"处理过程发生错误!", Toast.LENGTH_LONG).show();
						break;
					case STATE_ERROR:
						Toast.makeText(getApplicationContext(),
								"处理过程发生错误!", Toast.LENGTH_LONG).show();
						rv.finishRefresh();
						break;
					case STATE_FINISH:
						
						// The buttons are rebuilt before the items are appended, and this call
						// also registers the switch under "indexlist".
						loadPicture();				
						share_list.addAll(load_list);
						
						int height = share_thumbs.setOrigin();				
						//刷新框大小更改时用来更改已加载好的View来适应框的大小
						LinearLayout.LayoutParams layoutParams = (LinearLayout.LayoutParams)thumbs_list.getLayoutParams();						
						layoutParams.height = height;									
						thumbs_list.setLayoutParams(layoutParams);
				
						share_thumbs.layoutSubviews();									
						rv.finishRefresh();	
				}
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	}
	
	
	
	/**
	 * 给IndexItemsDetailsTags点击事件添加点击监听
	 */
	class tagsOnClickListener implements View.OnClickListener {
		
		public void onClick(View v) {

			// The view tag holds the tag name that loadPicture set on the button.
			String name = v.getTag().toString();
			IndexText.setText(name);
			// Collapses the panel and resets is_Click so the next tap on the title expands it
			// again.
			scrollviewgone.setVisibility(View.GONE);
			IndexText.setBackgroundResource(R.drawable.ico_tags_title_1);
			tagsName=name;
			is_load=1;
			is_Click=0;

			// Clearing all state and restarting at page 1 makes the tag's first page replace the
			// index results instead of being appended to them.
			indexTags.clear();
			share_list.clear();
			share_thumbs.queueReusableThumbViews();			
		
			page=1;
			pageOf=1;						
			new loadDataTags().execute();//点击 内容文字 引发的 请求服务器 

		}
	}
}
