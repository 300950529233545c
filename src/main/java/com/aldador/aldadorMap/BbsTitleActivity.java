/*
 * Shows one page of up to ten forum titles for the board passed in the launching intent, reading
 * them from the local database and asking the server for fresh data. onCreate checks the intent
 * bundle, wires the buttons, registers this activity for callback 108 and loads page zero, and
 * onDestroy unregisters it. The paging buttons change pageIndex and call loadTitles(true), which
 * rebuilds the list from the database and sends a fetch request. When the callback reports a
 * positive result, onRefreshEvent rebuilds the list again without sending. Tapping a row opens its
 * content, and the title bar's right button opens the new-post screen.
 */
package com.aldador.aldadorMap;

import android.content.Context;
import android.content.Intent;
import android.content.res.Configuration;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.aldador.aldadorLib.StringRes;

import java.util.ArrayList;
import java.util.List;

public class BbsTitleActivity extends BaseActivity2 implements View.OnClickListener, AdapterView.OnItemClickListener, CmdCallbackListener{
	TitleBar titleBar;

	public BbsTree bbsTree = null;

	Button firstPageButton;
	Button prevPageButton;
	Button nextPageButton;
	Button refreshButton;
	TextView pageInfoView;

	ListView titleListView;

	ArrayList<ListItem> titleItems = new ArrayList<ListItem>();
	BbsTitleAdapter titleAdapter = null;

	int pageIndex;
	/**
	 * Wraps the activity's own titleItems list, so clearing or refilling that list and then
	 * calling notifyDataSetChanged is enough to redraw the rows.
	 */
	class BbsTitleAdapter extends ArrayAdapter<ListItem> {
		List<ListItem> items;
		LayoutInflater inflater;
		int layoutRes;

		public BbsTitleAdapter(Context context, int textViewResourceId,
				List<ListItem> items) {
			super(context, textViewResourceId, items);
			inflater = LayoutInflater.from(context);
			layoutRes = textViewResourceId;
			this.items = items;
		}

		/**
		 * Routes a tap on the detail icon through the list's item-click handling, so the icon acts
		 * like tapping the row; the position doubles as the row id.
		 */
		private void clickItem(final View convertView, final int position, final View v) 
		{
			titleListView.performItemClick(convertView, position, position);
		}

		@Override
		public View getView(final int position, View convertView, ViewGroup parent) {
			if (convertView == null) {
				convertView = inflater.inflate(layoutRes, null);
			}
			
			TextView[] sV = new TextView[5];

			sV[0] = (TextView) convertView.findViewById(R.id.textView_txt1);
			sV[1] = (TextView) convertView.findViewById(R.id.textView_txt2);
			sV[2] = (TextView) convertView.findViewById(R.id.textView_txt3);
			sV[3] = (TextView) convertView.findViewById(R.id.textView_txt4);
			sV[4] = (TextView) convertView.findViewById(R.id.textView_txt5);
			ImageView iV = (ImageView) convertView.findViewById(R.id.imageView_detail);

			// Each list entry's data is cast to BbsTitle here, so every ListItem added to
			// titleItems must carry one.
			BbsTitle bbsTitle = (BbsTitle) items.get(position).data;
			
			String sTitle = StringUtil.getString(bbsTitle.strTitle);
			String sTime = TimeUtil.formatTime(bbsTitle.crtime, "yyyy-mm-dd hh:mi");
			String sSender = StringUtil.getString(bbsTitle.strUser);
			String sReplyCnt = StringRes.format("%s", bbsTitle.replycnt);
			String sUptime = TimeUtil.formatTime(bbsTitle.uptime, "yyyy-mm-dd hh:mi");
			String sLastUser = StringUtil.getString(bbsTitle.strLastReplyUser);

			String[] str = new String[5];

			int i=0;
			String[] strName = {StringRes.translate("标题"),
					StringRes.translate("发帖人"),
					StringRes.translate("回复数"),
					StringRes.translate("更新时间"),
					""};

			str[i++] = sTitle;
			str[i++] = StringRes.format("%s %s", sTime, sSender);
			str[i++] = sReplyCnt;
			str[i++] = StringRes.format("%s %s", sUptime, sLastUser);
			str[i++] = "";

			// Only the first four text views get a label and value; every line after the first is
			// drawn grey.
			for(i=0; i<4; i++)
			{
				ViewUtil.setText(sV[i], StringRes.format("%s:%s", strName[i], str[i]));
				if(i>0)
					sV[i].setTextColor(0xff606060);
			}

			// Pinned titles get the translated pinned label in brackets in front of the already
			// formatted first line.
			if(bbsTitle.topidx > 0) {
				ViewUtil.setText(sV[0], StringRes.format("[%s] %s",
						StringRes.translate("置顶"), 
						ViewUtil.getText(sV[0])));
			}
			ViewUtil.setVisibility(sV[4], View.GONE); 

			ViewUtil.setVisibility(iV, View.VISIBLE); 
			final View rowView = convertView;
			// A fresh listener is set on each bind so a recycled row view always reports its
			// current position.
			iV.setOnClickListener((View v2) -> { clickItem(rowView, position, v2);});

			return convertView;
		}

	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent intent) {
		super.onActivityResult(requestCode, resultCode, intent);
		ViewUtil.onActivityResult(this, requestCode, resultCode, intent);
	}

	@Override
	public void onClick(View v) {
		if(v == titleBar.backButton){
        	this.finish();
        }else if(v == titleBar.rightButton){
        	// Posting needs a login first and then, when IsBigChina is true, a bound phone number;
        	// each failed check shows a message and stops.
        	if(!oFun.checkLogin(this, null,
					StringRes.translate("您还未登录，不能发帖"))){
        		return;
        	}
			if(JNIODef.IsBigChina() && !JNIOmClient.IsBindTel()){
				oFun.showMessage(this,
						null,
						StringRes.translate("您的账号还未绑定手机号码, 不允许发帖"));
				return;
			}

        	Bundle b = new Bundle();
        	b.putInt("idTitle", bbsTree.id);
        	b.putInt("iCmdReply", 112);

			ViewUtil.startActivityForResult(this, BbsNewTitleActivity.class, b);

        }else if(v == this.firstPageButton
        	|| v == this.prevPageButton
        	|| v == this.nextPageButton
        	|| v == this.refreshButton){

        	int i;
        	i = this.pageIndex;

        	// Pages hold ten titles, so next is refused once the new page would start at offset
        	// 1000 or beyond. For example, pageIndex 99 gives i = 100 and 100 * 10 = 1000, so a
        	// toast is shown and the index stays at 99.
        	if(v == this.nextPageButton) {
        		i++;
        		if(i * 10 >= 1000) {/* 最大1000条 */ 
        			oFun.showToast(this,
        					StringRes.fillArg(StringRes.translatePlural("最多只能查询前%1页", 100L), 100));
        			return;
        		}
        		
        		// The index only moves forward when the current page is full. A short page is a
        		// last page, so the same page is reloaded instead.
        		if(titleItems.size() >= 10)
        			this.pageIndex++;
        	}else if(v != this.refreshButton) {
        		if(pageIndex > 0) {
        			pageIndex--;
        			if(v == this.firstPageButton)
        				pageIndex = 0;
        		}
        	}
        	loadTitles(true);
        }
	}

	@Override
	public void onConfigurationChanged(Configuration newConfig) {
		super.onConfigurationChanged(newConfig);
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// initBundleData has already called finish when no board was passed, so the rest of the
		// setup is skipped.
		if(!initBundleData()) return;
		setContentView(R.layout.bbs_title);

		titleListView = (ListView) findViewById(R.id.listView_bbsTitle);

		titleBar = new TitleBar(this);

		firstPageButton = (Button) findViewById(R.id.btn_firstPage);
		prevPageButton = (Button) findViewById(R.id.btn_prePage);
		nextPageButton = (Button) findViewById(R.id.btn_nextPage);
		refreshButton = (Button) findViewById(R.id.btn_refresh);
		pageInfoView = (TextView) findViewById(R.id.textView_pageInfo);

		setButtonLabels();
		
		titleBar.setListener(this, true);

		firstPageButton.setOnClickListener(this);
		prevPageButton.setOnClickListener(this);
		nextPageButton.setOnClickListener(this);
		refreshButton.setOnClickListener(this);
		
		// For boards of type 0, the post button is hidden unless the user's id is 10000.
		UserInfo info = JNIOmClient.GetUserInfo(false);
		if(bbsTree.type == 0 
				&& info.id != 10000){
			// 不允许发新帖
			ViewUtil.setVisibility(titleBar.rightButton, View.INVISIBLE);
		}
		
		titleAdapter = new BbsTitleAdapter(this, R.layout.item_text5_img, titleItems);
		titleListView.setAdapter(titleAdapter);
		titleListView.setOnItemClickListener(this);

		// Registers before the first loadTitles(true) sends its request, so the reply can reach
		// onRefreshEvent.
		OmCmdCallback.SetCmdCallback(108, true, 0, this);

		ViewUtil.setText(titleBar.titleView,
				StringUtil.getString(bbsTree.strTitle));
		loadTitles(true);
	}

	@Override
	protected void onDestroy() {
		OmCmdCallback.SetCmdCallback(108, false, 0, this);
		super.onDestroy();
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position,
							long id) {
		if(parent == titleListView) {
			ListItem it = titleItems.get(position);
			// Rows with children expand or collapse in place; other rows open the content screen
			// for their title.
			if(it.hasChildren()) {
				ListItem.toggleChildren(titleItems, position, 3);
				titleAdapter.notifyDataSetChanged();
			}else {

				BbsTitle bbsTitle = (BbsTitle) it.data;

				Bundle b = new Bundle();
				b.putSerializable("bbsTitle", bbsTitle);

				ViewUtil.startActivity(this, BbsContentActivity.class, b);
			}
		}
	}

	boolean initBundleData()
	{
        Bundle bundle = getIntent().getExtras();
        if(bundle == null) {
        	LogUtil.warn(this, "InitBundleData bundle == null");
        	finish();
        	return false;
        }
        if((bbsTree = (BbsTree)bundle.getSerializable("bbsTree")) == null) {
        	LogUtil.warn(this, "InitBundleData mBbsTree == null");
        	finish();
        	return false;
        }
        return true;
	}

	@Override
	public void onRefreshEvent(CmdEvent event) {
		// Reloads with bSend false, so handling a reply never sends another request.
		if(event.result > 0) {
			loadTitles(false);
		}
	}
	void setButtonLabels(){

		ViewUtil.setText(titleBar.rightButton, StringRes.translate("发帖"));
		ViewUtil.setText(this.firstPageButton, StringRes.translate("第一页"));
		ViewUtil.setText(this.prevPageButton, StringRes.translate("前一页"));
		ViewUtil.setText(this.nextPageButton, StringRes.translate("后一页"));
		ViewUtil.setText(this.refreshButton, StringRes.translate("刷新"));
	}

	public void loadTitles(boolean bSend){
		// The page label is one-based, so pageIndex 0 is shown as page 1.
		String name = StringRes.fillArg(StringRes.translate("第%1页"), pageIndex+1);
		ViewUtil.setText(this.pageInfoView, name);

		titleItems.clear();

		// Reads ten rows starting at pageIndex * 10; for example, pageIndex 2 asks for rows 20 to
		// 29. A null result is treated as an empty page.
		BbsTitle[] titles = JNIOMapLib.DbGetBbsTitle(0, bbsTree.id, pageIndex * 10, 10);
		int len = titles != null ? titles.length : 0;
		for(int i = 0; i < len; i++) {

			String title = StringUtil.getString(titles[i].strTitle);
			String temp = TimeUtil.formatTime(titles[i].crtime, "yyyy-mm-dd hh:mi");
			LogUtil.debug(this, "i=%d, %s, %s", i, temp, title);

			ListItem it = new ListItem(titles[i]);
	    	titleItems.add(it);
		}
		titleAdapter.notifyDataSetChanged();
		titleListView.setSelection(0);

		// Cached rows are shown first, and the server request sent here triggers the callback that
		// reloads them.
		if(bSend) {
			JNIOMapLib.SendGetBbsTitle(
					bbsTree.id, pageIndex * 10, 10, 0);
		}
	}
}
