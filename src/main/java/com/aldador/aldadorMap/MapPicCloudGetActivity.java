/*
 * Browses the sign images stored on the server for the current user or a chosen friend, ten per
 * page, and saves chosen ones into the local map database. A page is requested with
 * SendSrhSignImg. The answer arrives asynchronously as command 374 in onCmdEvent, which drops
 * replies for any other page or user and passes the rest to setResults. Row 0 is always the user
 * selector, so changing the user resets paging and requests page 0 again. The command callback is
 * registered in onCreate and removed in onDestroy, and that pairing keeps events from reaching a
 * destroyed screen.
 */
package com.aldador.aldadorMap;

import android.content.DialogInterface;
import android.content.Intent;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.aldador.aldadorLib.StringRes;

import java.util.ArrayList;

public class MapPicCloudGetActivity extends BaseActivity2 implements
		View.OnClickListener, AdapterView.OnItemClickListener, CmdCallbackListener {
	TextView titleText, pageText;
	Button titleLeftBtn, titleRightBtn, firstPageBtn, prevPageBtn,
	middleBtn3, nextPageBtn, lastPageBtn;
	ListView listView;

	/**
	 * Layout: index 0 is userRow; when results exist, index 1 is a separator row of type -1 and
	 * each later row has type 2 and holds a VcSignImgSrvInfo in tag.
	 */
	ArrayList<ListItem> items = new ArrayList<ListItem>();
	CloudPicAdapter adapter = null;
	
	ListItem userRow = null;
	/**
	 * This is the user whose images are shown; onCmdEvent compares it with each reply to discard
	 * answers to older requests.
	 */
	long idUser = 0;
	
	int pageNo = 0;
	/**
	 * -1 means no reply has arrived yet, so refreshPage shows an empty page label and the paging
	 * buttons do nothing.
	 */
	int totalPages = -1;

	void setLabels() {
		ViewUtil.setText(titleText, StringRes.get("下载云图标"));
		ViewUtil.setText(titleRightBtn, StringRes.get("保存"));
		ViewUtil.setText(firstPageBtn, StringRes.get("第一页"));
		ViewUtil.setText(prevPageBtn, StringRes.get("前一页"));
		ViewUtil.setText(nextPageBtn, StringRes.get("后一页"));
		ViewUtil.setText(lastPageBtn, StringRes.get("最后页"));
		ViewUtil.setText(pageText, "");
	}

	/**
	 * When downloadAll is true every image row is saved, otherwise only checked rows are saved;
	 * rows whose iExist is already 2 are skipped either way.
	 */
	private void saveSelected(boolean downloadAll, DialogInterface dialog, int which) {
		for (ListItem item : items) {
			if (item.type != 2) continue;
			
			VcSignImgSrvInfo sii = (VcSignImgSrvInfo)item.tag;
			if (downloadAll == false ) {
				if (item.checked == false) continue;
			}
			if (sii.iExist == 2) continue;	//本地已有数据不再重新保存，保留本地修改过的
			
			// The status is marked before writing so that updateItemText below shows the saved
			// state in the row.
			sii.iExist = 2;
			
			VcSignImgSrvHdr sih = sii.imgHdr;
			
			JNIOMapSrv.DbSetMapSignImg(sih.iSignIdx, sih.strName, sii.baImgBig, sii.baImgLittle, sih.tmModify);
			
			updateItemText(item);
		}
		
		adapter.notifyDataSetChanged();
		DialogUtil.showMessage(this, StringRes.get("保存成功"));
	}
	
	void updateItemText(ListItem item) {
		if (item == null) return;
		
		VcSignImgSrvInfo sii = (VcSignImgSrvInfo)item.tag;
		VcSignImgSrvHdr sih = sii.imgHdr;
		
		item.desc = StringRes.format("%s: %d\n%s: %s\n%s: %s\n%s: %s",
				StringRes.get("图标ID"), sih.iSignIdx,
				StringRes.get("名称"), StringUtil.toSafeString(sih.strName),
				StringRes.get("修改时间"), TimeUtil.format(sih.tmModify, null),
				StringRes.get("状态"), JNIOMultiLang.GetSrvPicExistTxt(sii.iExist));
	}

	/**
	 * With bRefresh false only the label is updated; for example, pageNo 2 with 5 pages shows
	 * "3/5". With bRefresh true a new request is sent for the current page.
	 */
	public void refreshPage(boolean bRefresh) {
		int nPages = -1;
		String strPageInfo = "";
		
		if( totalPages >= 0 ) {
			nPages = JNIOCommon.GetItemPageCnt(totalPages, 10);
			if( nPages <= 0 )
				strPageInfo = "0/0";
			else
				strPageInfo = StringRes.format("%d/%d", pageNo + 1, nPages);
		}
		
		ViewUtil.setText(pageText, strPageInfo);
		
		if( bRefresh == false ) return;
		
		JNIOmClient.SendSrhSignImg(idUser, pageNo, 10);
	}
	
	/**
	 * Passing null leaves only userRow, which clears the list while a new request is in flight.
	 */
	public void setResults(VcSignImgSrvInfo[] arrSii) {
		items.clear();
		
		items.add(userRow);
		
		if( arrSii != null && arrSii.length > 0 ) {
			ListItem item = new ListItem("", -1);
			item.flags = 2;
			items.add(item);
			
			for( VcSignImgSrvInfo sii : arrSii ) {
				float fScaleBig = 1.f;
				float fScaleSmall = 1.f;
				// On screens whose density is above 1, both thumbnails are enlarged by 1.5.
				if (AppSettings.density > 1) {
					fScaleBig = 1.5f;
					fScaleSmall = 1.5f;
				}
				
				Bitmap bmpBig = null;
				if( sii.baImgBig != null ) {
					Bitmap b = BitmapFactory.decodeByteArray( sii.baImgBig, 0, sii.baImgBig.length );
					bmpBig = BitmapUtil.scale(b, fScaleBig);
				}
				
				Bitmap bmpSmall = null;
				if( sii.baImgLittle != null ) {
					Bitmap b = BitmapFactory.decodeByteArray( sii.baImgLittle, 0, sii.baImgLittle.length );
					bmpSmall = BitmapUtil.scale(b, fScaleSmall);
				}
				
				item = new ListItem();
				item.type = 2;
				item.bitmapBig = bmpBig;
				item.bitmapSmall = bmpSmall;
				item.tag = sii;
				updateItemText(item);
				
				items.add(item);
			}
		}
		
		adapter.notifyDataSetChanged();
	}
	
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		
		if (ViewUtil.handleActivityResult(this, requestCode, resultCode, data) >= 0) return;
		
		Bundle b = ViewUtil.getResultBundle(resultCode, data);
		if (b == null) return;

		// Request 1 is the user selector; a new choice discards the current results and starts
		// over from page 0 for that user.
		if( requestCode == 1 ) {
			int selected = b.getInt("nSelect");
			int idx = b.getInt("iData");
			
			ListItem item = items.get(idx);
			if (item == null) return;
			
			item.selectedIndex = selected;
			item.refresh();
			
			idUser = userRow.getId();
			pageNo = 0;
			totalPages = -1;
			setResults(null);
			refreshPage(true);
		}
	}

	@Override
	public void onClick(View view) {
		if (view == titleLeftBtn) {
			finish();
		} else if (view == titleRightBtn) {
			// Two or fewer rows means no image rows, because results always add the separator plus
			// at least one image.
			if( items.size() <= 2 ) {
				DialogUtil.showMessage(this, StringRes.get("没有可保存的图标"));
				return;
			}
			
			boolean bWillDownloadAll = false;
			int nSelectItem = 0;
		
			for (ListItem item : items) {
				if (item.type != 2) continue;
				if( item.checked ) ++nSelectItem;
			}
			if( nSelectItem == 0 ) bWillDownloadAll = true;
			
			String strMsg = StringRes.get("确定要保存选中的云图标吗？");
			if( bWillDownloadAll == true ) {
				strMsg = StringRes.get("您没有选择任何条目, 是否要保存全部云图标？");
			}
			
			// This is an unchanging copy of the flag, because the lambda cannot capture
			// bWillDownloadAll after it has been reassigned.
			boolean downloadAll = bWillDownloadAll;
			DialogUtil.showConfirm(this, null, strMsg, (d, w) -> saveSelected(downloadAll, d, w));
		}
		else if (view == firstPageBtn || view == prevPageBtn
				|| view == nextPageBtn || view == lastPageBtn) {
			int nPages = JNIOCommon.GetItemPageCnt(totalPages, 10);
			if( nPages <= 0 ) return;
			
			if (view == firstPageBtn) {
				pageNo = 0;
			} else if (view == prevPageBtn) {
				// Previous on the first page and next on the last page return early, so no request
				// is sent.
				if( pageNo <= 0 ) return;
				--pageNo;
			} else if (view == nextPageBtn) {
				if( pageNo >= nPages - 1 ) return;
				++pageNo;
			} else if (view == lastPageBtn) {
				pageNo = nPages - 1;
			}
			
			refreshPage(true);
		}
	}

	@Override
	public void onConfigurationChanged(Configuration newConfig) {
		super.onConfigurationChanged(newConfig);
	}
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		setContentView(R.layout.list_title_tool_bar_m5);

		titleText = (TextView) findViewById(R.id.textView_tTitle);
		titleLeftBtn = (Button) findViewById(R.id.btn_titleLeft);
		titleRightBtn = (Button) findViewById(R.id.btn_titleRight);
		listView = (ListView) findViewById(R.id.listView_l);

		LinearLayout llayoutToolbarMiddle1 = (LinearLayout) findViewById(R.id.linearLayout_toolbarMiddle1);
		LinearLayout llayoutToolbarMiddle2 = (LinearLayout) findViewById(R.id.linearLayout_toolbarMiddle2);
		LinearLayout llayoutToolbarMiddle3 = (LinearLayout) findViewById(R.id.linearLayout_toolbarMiddle3);
		LinearLayout llayoutToolbarMiddle4 = (LinearLayout) findViewById(R.id.linearLayout_toolbarMiddle4);
		LinearLayout llayoutToolbarMiddle5 = (LinearLayout) findViewById(R.id.linearLayout_toolbarMiddle5);
		firstPageBtn = (Button) findViewById(R.id.btn_toolbarMiddle1);
		prevPageBtn = (Button) findViewById(R.id.btn_toolbarMiddle2);
		middleBtn3 = (Button) findViewById(R.id.btn_toolbarMiddle3);
		nextPageBtn = (Button) findViewById(R.id.btn_toolbarMiddle4);
		lastPageBtn = (Button) findViewById(R.id.btn_toolbarMiddle5);
		pageText = (TextView) findViewById(R.id.textView_toolbarMiddle3);
		
		setLabels();

		ViewUtil.setVisibility(titleRightBtn, View.VISIBLE);
		titleLeftBtn.setOnClickListener(this);
		titleRightBtn.setOnClickListener(this);
		listView.setOnItemClickListener(this);

		ViewUtil.setVisibility(middleBtn3, View.GONE);
		ViewUtil.setVisibility(pageText, View.VISIBLE);
		firstPageBtn.setOnClickListener(this);
		prevPageBtn.setOnClickListener(this);
		nextPageBtn.setOnClickListener(this);
		lastPageBtn.setOnClickListener(this);

		adapter = new CloudPicAdapter(this, items);
		listView.setAdapter(adapter);
		
		//初始化用户列表
		ArrayList<String> list = new ArrayList<String>();
		ArrayList<Long> idList = new ArrayList<Long>();
		
		{
			//先加自己的用户信息
			UserInfo uInfo = JNIOmClient.GetUserInfo(false);
			// Your own account goes first, so the selector's initial index 0 is the current user.
			list.add(StringRes.format("%d[%s]", uInfo.id, StringUtil.toSafeString(uInfo.strUser))  );
			idList.add(uInfo.id);
		}
		
		FndList[] arrFndList = JNIOmClient.GetFndList(true, false);
		if (arrFndList == null) arrFndList = new FndList[0];
		
		for (FndList fndList : arrFndList) {
			list.add(StringRes.format("%d[%s]", fndList.idFnd, StringUtil.toSafeString(fndList.strNick)));
			idList.add((long) fndList.idFnd);
		}
		
		ListItem item = new ListItem(StringRes.get("用户"), 1);
		item.flags = 1;
		item.options = list;
		// idList is built in parallel with list, so index i in both describes the same user.
		item.itemValues = idList;
		item.selectedIndex = 0;
		item.refresh();
		
		userRow = item;
		idUser = userRow.getId();
		
		//加入服务器消息回调
		OmCmdCallback.SetCmdCallback(374, true, 0, this);
		
		// The row must be flagged before the first setResults call so that the adapter renders
		// userRow.
		adapter.showUserRow = true;
		
		setResults(null);
		refreshPage(true);
	}

	@Override
	protected void onDestroy() {
		//去除服务器消息回调
		OmCmdCallback.SetCmdCallback(374, false, 0, this);
		
		super.onDestroy();
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position,
			long id) {
		if (parent != listView)
			return;

		ListItem item = items.get(position);
		if (item == null)
			return;

		int rid = item.type;
		StringRes.trace(rid);
		if( rid == 1 ) {
			SingleCheckActivity.startFromItem(this, position, item);
		}
		else if( rid == 2 ) {
			item.checked = !item.checked;
			adapter.notifyDataSetChanged();
		}
	}

	@Override
	public void onCmdEvent(CmdEvent e) {
		int cmd = e.cmdId;
		int result = e.param1;
		int param2 = e.param2;
		long pExtraData = e.dataPtr;
		int cbExtraData = e.dataLen;
		StringRes.trace(cmd, result, param2, pExtraData, cbExtraData);
		
		if( cmd == 374 ) {
			VcSrhSignImgHdr ssRes = JNIODeco.decodeSrhSignImgHdr(pExtraData, cbExtraData);
			// A reply for a page or user other than the current one is stale, for example when the
			// user switched pages while a request was pending, so it is ignored.
			if( ssRes.iPageNo != pageNo || ssRes.idUser != idUser ) return;
			
			VcSignImgSrvInfo[] arrSii = JNIOmClient.DecodeSrhSignImgInfoCk(pExtraData, cbExtraData, result);
			
			setResults(arrSii);

			// totalPages is set only after the rows are built, and the label is redrawn without
			// sending another request.
			totalPages = ssRes.iTotal;
			refreshPage(false);
		}
	}
}
