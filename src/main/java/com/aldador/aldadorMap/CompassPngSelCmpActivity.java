/*
 * Shows the compass list received from the server and lets the user download the checked entries
 * into the local store. onCreate reads the list from the intent, builds parallel names and ids
 * lists, and calls loadItems. loadItems flags entries already stored locally and sends one info
 * request per entry. Each 673 reply is matched to a row by arrival order through currentIndex. The
 * reply's full image goes onto that row, and its thumbnail becomes the row image. Controls unlock
 * after the last reply, and goBack reports bDown when anything was saved so the caller reloads.
 */
package com.aldador.aldadorMap;

import android.content.DialogInterface;
import android.content.Intent;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;

import com.aldador.aldadorLib.StringRes;
import com.aldador.aldadorLib.ActivityHelper;

import java.util.ArrayList;

//罗盘选择比较界面(从服务器)
public class CompassPngSelCmpActivity extends BaseActivity2 implements View.OnClickListener, AdapterView.OnItemClickListener, CmdCallbackListener, OnItemActionListener{
	TitleBar titleBar;
	ListView listView;
	ToolBarViews toolBar;
	
	public ArrayList<Object> bitmaps = null;//存放位图
    public ArrayList<String> names = null;//罗盘名称
    public ArrayList<Integer> ids = null;//罗盘编号
    ArrayList<ListItem> items = new ArrayList<ListItem>();	//列表
    ListItemAdapter adapter = null;
    int currentIndex = 0;
    /**
     * Server entries passed in by the caller; their count decides which reply is the last one.
     */
    VcCompassPngInfo[] serverInfos;
    boolean controlsEnabled = false;
    /**
     * Never changed in this class, so tapping a row always toggles its check mark.
     */
    boolean selectable = true;
    /**
     * Set once any compass is saved; goBack then returns a result instead of closing silently.
     */
    boolean hasDownloaded = false;
	/**
	 * Thumbnails collected in reply order; they are copied to bitmaps only after the final reply.
	 */
	ArrayList<Object> downloadedBitmaps = new ArrayList<>();



	/**
	 * Same inverted argument as on the list screen: true disables all six buttons and marks
	 * controls unusable.
	 */
	private void setControlsEnabled(boolean enabled) {
		titleBar.rightButton.setEnabled(!enabled);
		titleBar.leftButton.setEnabled(!enabled);
		toolBar.fifthButton.setEnabled(!enabled);
		toolBar.sixthButton.setEnabled(!enabled);
		toolBar.seventhButton.setEnabled(!enabled);
		toolBar.eighthButton.setEnabled(!enabled);
		controlsEnabled = !enabled;		
	}

	/**
	 * Each checked, not-yet-downloaded row above the built-in id range is saved with its reply
	 * image bytes under its server id. Because items and ids are built in the same order, j is
	 * also the row's position in items.
	 */
	private void downloadSelected(DialogInterface dialog, int which) {
		// 遍历选中且未下载的条目
		for (ListItem item : items) {
			if (item.checked && !item.downloaded) {
				int id = item.id;
				// 阻止下载内置罗盘
				if (id > JNIODef.MAX_COMPASS_BUILTIN_ID) {
					// 在ids列表中找到对应位置，保存罗盘并标记为已下载
					for (int j = 0; j < ids.size(); j++) {
						if (id == ids.get(j)) {
							JNIOMapSrv.SaveCompassPng(StringUtil.stringToBytes(item.text), item.imageData, id);
							items.get(j).downloaded = true;
							hasDownloaded = true; 
							break;
						}
					}
				}
			}
		}
	    // 刷新列表以显示下载后的状态
		adapter.notifyDataSetChanged();
	}

	void initTexts() { //初始化所有文本
		ViewUtil.setText( titleBar.titleText, StringRes.get("官网罗盘列表") );
        ViewUtil.setText(titleBar.rightButton, StringRes.get("完成"));
        
        ViewUtil.setText( toolBar.fifthButton, StringRes.get("下载") );
	}
	/**
	 * Without a download, the screen closes without a result, and the caller's onActivityResult
	 * finds no extras.
	 */
	public void goBack()
    {
		if (hasDownloaded) {//有罗盘下载成功
			Bundle extras = new Bundle();
			extras.putBoolean("bDown", true);//通知上级列表刷新
			ViewUtil.finishWithResult(this, extras);
		} else {
			finish();
		}
        

    }
    /**
     * Rows are rebuilt from names and ids. A row is marked downloaded when its id is already in
     * the local native list. With getInfo set, one request is sent per row, and that order is what
     * onCmdReply relies on.
     */
    public void loadItems(boolean getInfo){
        items.clear();
        if (names == null || ids == null) {
            return;
        }
        VcCompassPngInfo[] infos = JNIOMapSrv.GetCompassPngList();
        String name = null;
        int i;
        for (i=0;i<names.size();i++) {
            name = names.get(i);
            ListItem item = new ListItem(name, 11);
            item.flags = 1052672;
            item.id = ids.get(i);
            for (VcCompassPngInfo info:infos) {
            	if(item.id==info.id)	{
            		item.downloaded = true;
            		break;
            	}            		
            }
			if (getInfo)//获取罗盘信息
               JNIOmClient.SendGetCompassInfo(item.id);
            if (bitmaps != null && bitmaps.get(i) != null && bitmaps.get(i) instanceof Bitmap) {
                item.image = StringUtil.cast(bitmaps.get(i), Bitmap.class);
            }
            items.add(item);
        }
        adapter.notifyDataSetChanged();
    }

	@Override
	public void showItemImage(ArrayAdapter<?> adapter, int pos, View v, final ListItem pItem, Object commitData) {
		int id = 0;
		if (pItem == null)
			return;
		id = pItem.type;
		if (id == 11) {
			byte[] fullImgBytes = pItem.imageData;

			if (fullImgBytes == null)
				return;
			
			VcMemData mData = JNIOCommon.ByteArrayToMemData(fullImgBytes);
			mData.sData = pItem.text.isEmpty() ? null : StringRes.sprintf("%s%s", pItem.text, ".png");
			Bundle extras = new Bundle();
			extras.putSerializable("oMemData", mData);
			extras.putBoolean("qr", true);
	        ViewUtil.startActivity(this, ShowImgActivity.class, extras);
		}
		
	}
    
    
    @Override
	protected void onActivityResult(int nRequestCode, int nResultCode, Intent data)
	{
		super.onActivityResult(nRequestCode, nResultCode, data);	
		if(ViewUtil.handleActivityResult(this, nRequestCode, nResultCode, data)>=0)
            return;
        final Bundle extras=ViewUtil.getResultExtras(nResultCode, data);
        if(extras==null)
            return;
       
	}
    
	@Override
	public void onBackPressed(){
		if (controlsEnabled)
			goBack();
    }
	@Override
	public void onClick(View v) {
		if (v == titleBar.leftButton) {
			goBack();
        } else if (v == toolBar.fifthButton) {
			int selectedCount = ListItem.countChecked(items);
			ArrayList<ListItem> selectedItems = ListItem.getCheckedItems(items);
			if (selectedCount == 0) {
				oFun.showToast(this, StringRes.get("请至少选择1个条目"));
				return;
			}
			for (int i = 0; i < selectedItems.size(); i++) {
				if (selectedItems.get(i).downloaded == true) {
					oFun.showAlert(this, null, StringRes.get("请选择未下载对象"));
					return;
				}
			}
			oFun.showConfirm(this, null, StringRes.get("确定要下载选中的罗盘吗？"), (dialog, which) -> downloadSelected(dialog, which));

		}
        
	}
	
	@Override
	public void onConfigurationChanged (Configuration newConfig){
		super.onConfigurationChanged(newConfig);
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		if(loadExtras()==false){
            finish();
        }
		setContentView(R.layout.list_title_tool_bar_m5);

		listView = (ListView) findViewById(R.id.listView_l);
		titleBar = new TitleBar(this);
		toolBar = new ToolBarViews(this);

		initTexts();
		listView.setOnItemClickListener(this);
		titleBar.setListener(this,true);
		toolBar.setListener(this);
		
		adapter = new ListItemAdapter(this, items);
		listView.setAdapter(adapter);
	    
		//隐藏不需要的按钮
        toolBar.firstButton.setVisibility(View.GONE); 
        toolBar.secondButton.setVisibility(View.GONE);
        toolBar.thirdButton.setVisibility(View.GONE); 
        toolBar.fourthButton.setVisibility(View.GONE);

        // An empty server list unlocks the controls at once, since no 673 reply is expected.
        if (serverInfos == null || serverInfos.length == 0) {
			setControlsEnabled(false);
			return;
		}
		ArrayList<String> nameList = new ArrayList<>();
		ArrayList<Integer> idList = new ArrayList<>();
		for (final VcCompassPngInfo info : serverInfos) {
			nameList.add(StringUtil.bytesToString(info.strName));
			idList.add(Integer.valueOf(info.id));
		}
		currentIndex = 0;
		names = nameList;
		ids = idList;
		loadItems(true);//true: 逐个请求罗盘信息

		// Locks the screen until the reply for the last row arrives.
		setControlsEnabled(true);
		OmCmdCallback.SetCmdCallback(673, true, 0, this);
 		
 		titleBar.rightButton.setVisibility(View.INVISIBLE);//完成按钮隐藏
 	}
	
	@Override
	protected void onDestroy() {
		super.onDestroy();
        OmCmdCallback.SetCmdCallback(673, false, 0, this);
	}
	
	@Override
	public void onItemClick(AdapterView<?> parent, View v, int position,
			long mId) {
		if(parent==listView){
			ListItem pItem = items.get(position);
			if (pItem == null)
				return;
			int type = items.get(position).type;
			StringRes.log(type);
			switch (type) {
			case 11: {
				if(selectable) {
					pItem.checked = !pItem.checked; //选中
					adapter.notifyDataSetChanged();
				}
				break;
			}
				
			default:
				break;
			}
		}///////////////// if (parent == listView)
	} 
	@Override
	public void onCmdReply(final CmdEvent pEvent) {
		int id = pEvent.cmd, resId = pEvent.result, flag = pEvent.param, msgId = pEvent.dataLen;
		long replyId = pEvent.dataPtr;
		StringRes.log(id, resId, flag, replyId, msgId);
 		if (id == 673) {
			// On success the full image stays on the row for showItemImage and downloadSelected;
			// only the scaled copy is decoded for display.
			byte[] fullImgData = JNIOMapSrv.GetCompassPngByMsg(replyId, msgId);
			if (fullImgData != null) {
				items.get(currentIndex).imageData = fullImgData;
				int thumbSize = ActivityHelper.dpToPx(this, 48.0F);
				byte[] thumbBytes = JNIOCommon.KeepRatioScaleImg1(fullImgData, thumbSize, true);
				fullImgData = thumbBytes;
			}

			Bitmap bitmap = StringUtil.decodeBitmap(fullImgData, null);
			downloadedBitmaps.add(bitmap);

			items.get(currentIndex).image = (bitmap != null) ? StringUtil.cast(bitmap, Bitmap.class) : null;

			if (bitmap != null) {
				items.get(currentIndex).imageListener = this;
				items.get(currentIndex).imageClickable = true;
			}
			adapter.notifyDataSetChanged();

			// With three server entries, replies fill rows 0, 1 and 2. After row 2, currentIndex
			// is set to 0, and the increment below leaves it at 1.
			if (currentIndex == serverInfos.length - 1) {
				bitmaps = downloadedBitmaps;
				setControlsEnabled(false);
				currentIndex = 0;
			}

			currentIndex++;

		}
 	}
	/**
	 * Returns false only when the intent carries no extras; otherwise serverInfos takes whatever
	 * is stored under the key, which may be null.
	 */
	boolean loadExtras()
    {
        Bundle extras = getIntent().getExtras();
        if(extras!=null)
        {
        	serverInfos = (VcCompassPngInfo[]) extras.getSerializable("oComapassPngInfo");
            return true;
        }
        return false;
    }
}
