/*
 * Offers file-sharing actions as a list, and routes each one through a file picker. Tapping a row
 * starts FileSelectActivity using the row's id as the request code. onActivityResult then
 * dispatches on that code: 12 shares one file to WeChat with a size cap, 13 sends one file by
 * email, and 21100 shares a multi-file selection.
 */
package com.aldador.aldadorMap;

import android.content.Intent;
import android.content.res.Configuration;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;

import com.aldador.aldadorLib.StringRes;
import com.tencent.mm.opensdk.openapi.WXAPIFactory;

import java.util.ArrayList;

public class FileShareActivity extends BaseActivity2 implements View.OnClickListener, AdapterView.OnItemClickListener{
	TitleBar toolbar;
	ListView listView;
	ArrayList<ListItem> items = new ArrayList<ListItem>();
	SettingItemAdapter adapter = null;
	
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		if(ViewUtil.handleActivityResult(this, requestCode, resultCode, data)>=0)return;
		
		Bundle extras;
		if((extras=ViewUtil.getResultExtras(resultCode,data))==null)return;
		
		// Codes 12 and 13 both return a single "strPath". Its length is read natively before the
		// branch, but only the WeChat path checks it.
		if (requestCode == 12 ||
				requestCode == 13) {
			String strPath = extras.getString("strPath");
			byte[] pbMsg = StringUtil.toBytes(strPath);
			if (strPath != null && pbMsg != null) {
				long lDataSize = JNIOCommon.hgetfilelen64(pbMsg);
		        if (requestCode == 12) {
		        	// The cap is 10*1024*1024 = 10485760 bytes, and a file of exactly that size is
		        	// already rejected because the test is >=.
		        	if (lDataSize >= 10*1024*1024) {
		    	        DialogUtil.showMessage(this, StringRes.formatArgs(StringRes.tr("文件大小不能超出%1"), JNIOCommon.hfmtbytes(10*1024*1024)));
		    	        return;
		    		}
		        	
		    		DialogUtil.shareToWeChat(this, strPath);
		        } else {
		        	
		    		DialogUtil.sendMail(this, strPath, JNIOCommon.GetPathFileName(strPath));
		        }
			}
		} else if(requestCode == 21100) {
			
			@SuppressWarnings("unchecked")
			ArrayList<String> pvFilePath = extras.getStringArrayList("saPathLiat");
			boolean bAllImage = extras.getBoolean("bAllImage", false);
			if(pvFilePath == null || pvFilePath.isEmpty()){
				return;
			}
			
			DialogUtil.shareFiles(this, pvFilePath.toArray(new String[0]), bAllImage);
		}
	}
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		setContentView(R.layout.list_title_bar);
		
		listView = (ListView)findViewById(R.id.listView_l);	
		toolbar = new TitleBar(this);
		
	    applyTexts();
	    
	    listView.setOnItemClickListener(this);
		toolbar.setup(this, true);
		adapter = new SettingItemAdapter(this, items);
		listView.setAdapter(adapter);
		populateItems();
	}
	
	@Override
	protected void onDestroy() {
		super.onDestroy();
	}
	@Override
	public void onConfigurationChanged(Configuration newConfig)
	{
	    super.onConfigurationChanged(newConfig);
	}
	void applyTexts(){
		ViewUtil.setText(toolbar.titleView,StringRes.tr("文件分享"));
		ViewUtil.setText(toolbar.rightButton,StringRes.tr("关闭"));
	}
	@Override
	public void onClick(View v) {
	    if(v==toolbar.leftButton){
	        finish();
	    }
	    else if(v == toolbar.rightButton) {
	    	// Closes this screen with an empty result, while the left button simply finishes.
	    	ViewUtil.finishWithResult(this, null);
	    }
	} 

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position,long id) {

		if(parent==listView){
		}
		else{
			return;
		}
		ListItem item=items.get(position);
		if(item==null)return;

		int iTag=item.id;
		StringRes.consume(iTag);
		
		switch (iTag) {
		case 12:
		case 13:
			// The WeChat check happens before the picker opens, so the user never picks a file
			// that could not be sent.
			if (iTag == 12 && !WXAPIFactory.createWXAPI(this, "YOUR_WECHAT_APP_ID").isWXAppInstalled()) {
				DialogUtil.showMessage(this, StringRes.tr("微信应用程序未安装"));
				return;
			}
			// Using the row id as the request code lets onActivityResult tell the actions apart.
			ViewUtil.startForResult(this, FileSelectActivity.class, iTag, null);
			break;
		case 21100:
			// If the share check fails, the picker is not opened.
			if(!DialogUtil.canShareFiles(this))return;
			Bundle b = new Bundle();
			// Asks the picker for multiple files, which come back under "saPathLiat" with the
			// bAllImage flag.
			b.putBoolean("bMultiFile", true);
			ViewUtil.startForResult(this, FileSelectActivity.class, iTag, b);
			break;
		default:
			break;
		}
	}
	/**
	 * Rebuilds the menu from scratch, so calling it again does not duplicate rows; each row's id
	 * doubles as the request code.
	 */
	public void populateItems()
	{
		items.clear();
		ListItem item = new ListItem(StringRes.tr("文件分享"), 21100);
		item.style = 112;
		items.add(item);
		item = new ListItem(StringRes.tr("发送邮件"), 13);
		item.style = 112;
		items.add(item);
		adapter.notifyDataSetChanged();
	}
}
