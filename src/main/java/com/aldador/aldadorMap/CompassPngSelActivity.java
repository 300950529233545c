/*
 * Lists the compass images held by the native map service. The user can pick one to return to the
 * caller, add a custom PNG, or delete custom compasses in edit mode. The sixth toolbar button,
 * outside edit mode, asks the server for its compass list instead. loadCompassList fills the
 * parallel names and ids lists and rebuilds the rows through refreshItems. It then decodes
 * thumbnails on a background thread and posts each one back to the UI thread, where applyThumbnail
 * places it at currentIndex. Buttons stay locked until the last thumbnail arrives. Reply 674 opens
 * the comparison screen, and its result reloads the list.
 */
package com.aldador.aldadorMap;

import android.content.DialogInterface;
import android.content.Intent;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;

import com.aldador.aldadorLib.StringRes;
import com.aldador.aldadorLib.ThreadUtil;
import com.aldador.aldadorLib.ActivityHelper;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashSet;
import java.util.Set;

//罗盘选择界面
public class CompassPngSelActivity extends BaseActivity2 implements View.OnClickListener, AdapterView.OnItemClickListener, CmdCallbackListener, OnItemActionListener{
	/**
	 * Request code for the comparison screen; onActivityResult reloads the whole list when a
	 * result with extras comes back under it.
	 */
	public static int REQUEST_REFRESH = 1001;
	ListView listView;
	TitleBar titleBar;
	ToolBarViews toolBar;
	/**
	 * Native list from the last load; loadThumbnails walks it by position, and applyThumbnail uses
	 * its length to spot the final thumbnail.
	 */
	VcCompassPngInfo[] compassInfos;
	/**
	 * bitmaps, names and ids are parallel lists that share one index; deleteSelected removes the
	 * same index from all three, and refreshItems reads them by position. Elements are typed
	 * Object, so refreshItems checks for a Bitmap before using one.
	 */
	public ArrayList<Object> bitmaps = null;//存放位图
    public ArrayList<String> names = null;//罗盘名称
    public ArrayList<Integer> ids = null;//罗盘编号
    ArrayList<ListItem> items = new ArrayList<ListItem>();	//列表
    ListItemAdapter adapter = null;
    /**
     * Set on the UI thread just before each applyThumbnail call, so it tells that call which row
     * the bitmap belongs to.
     */
    int currentIndex=0;
    /**
     * True means the buttons are usable; onBackPressed and onItemClick ignore input while it is
     * false.
     */
    boolean controlsEnabled = false;
    boolean editMode = false;//设置编辑模式
    /**
     * Holds the id that was checked when edit mode began, so the check mark can be put back when
     * edit mode ends.
     */
    int selectedId = 0;
    
    /**
     * The argument is inverted: true disables the four buttons and sets controlsEnabled false, and
     * false enables them. For example, loadCompassList passes true to lock the screen while
     * thumbnails load.
     */
    private void setControlsEnabled(boolean enabled) {
    	titleBar.rightButton.setEnabled(!enabled);
    	titleBar.leftButton.setEnabled(!enabled);
    	toolBar.fifthButton.setEnabled(!enabled);
    	toolBar.sixthButton.setEnabled(!enabled);
    	controlsEnabled = !enabled;		
	}

	private void loadCompassList() {
		// Dropping the old bitmaps makes refreshItems draw rows without images until the
		// background loop publishes the new list.
		bitmaps = null;
		// Measured here on the UI thread and handed to the background task.
		int thumbSize = ActivityHelper.dpToPx(this, 48.0F);

		compassInfos = JNIOMapSrv.GetCompassPngList();
		// With nothing to show, the buttons are unlocked straight away, because no thumbnail will
		// ever arrive to unlock them.
		if (compassInfos == null || compassInfos.length == 0) {
			setControlsEnabled(false);
			return;
		}
		ArrayList<Object> bitmapList = new ArrayList<Object>();
		ArrayList<String> nameList = new ArrayList<String>();
		ArrayList<Integer> idList = new ArrayList<Integer>();
		for (final VcCompassPngInfo info : compassInfos) {
			nameList.add(StringUtil.bytesToString(info.strName));
			idList.add(Integer.valueOf(info.id));
		}
		names = nameList;
		ids = idList;
		
		refreshItems();
		setControlsEnabled( true );

		// bitmapList is filled off the UI thread and only becomes visible as bitmaps once every
		// compass has been processed.
		ThreadUtil.runInBackground(() -> loadThumbnails(thumbSize, bitmapList));
	}

	// 将当前条目的缩略图显示到列表中，最后一个加载完成后恢复控件
	private void applyThumbnail(Bitmap bitmap) {
		if (items == null || items.isEmpty())
			return;
		// Rows that get no bitmap stay without an image and cannot be tapped to open the full
		// picture.
		items.get(currentIndex).image = bitmap == null ? null : StringUtil.cast(bitmap,
				Bitmap.class);
		if (bitmap != null) {
			items.get(currentIndex).imageListener = CompassPngSelActivity.this;
			items.get(currentIndex).imageClickable = true;
		}
		adapter.notifyDataSetChanged();

		// With five compasses, index 4 is the last one, so its arrival unlocks the controls.
		if (currentIndex == compassInfos.length - 1)
			setControlsEnabled(false);
	}

	// 在后台线程中逐个生成缩略图
	private void loadThumbnails(int thumbSize, ArrayList<Object> bitmapList) {
		for (int i = 0; i < compassInfos.length; i++) {
			// Each buffer is scaled to the thumbnail size while keeping its aspect ratio. The
			// decoded result is appended even when null, so list positions stay aligned with ids.
			byte[] bmp = JNIOMapSrv.GetCompassPngBufById(compassInfos[i].id,
					1, true);
			if (bmp != null)
				bmp = JNIOCommon.KeepRatioScaleImg1(bmp, thumbSize, true);
			Bitmap bitmap = StringUtil.decodeBitmap(bmp, null);
			bitmapList.add(bitmap);
			// A per-iteration copy, because the UI lambda needs an effectively final value.
			final int index = i;
			ThreadUtil.runOnUi(() -> {
				currentIndex = index;
				applyThumbnail(bitmap);
			});
		}
		bitmaps = bitmapList;
	}



	// 打开文件选择器
	private void openFileSelector(DialogInterface dialog, int which) {
	    // Only .png files are offered; the chosen path comes back under request code 21101 in
	    // onActivityResult.
	    String[] patten = {"png"};
        Bundle extras = new Bundle();
        extras.putStringArray("strPatten", patten);
        ViewUtil.startActivityForResult(this, FileSelectActivity.class, 21101, extras);
	}
	/**
	 * Each checked row whose id is above MAX_COMPASS_BUILTIN_ID is deleted from the native store.
	 * Its entry is removed at the same index from ids, bitmaps and names. If the deleted compass
	 * was the current one, the setting falls back to id 1. Built-in ids are silently skipped.
	 */
	private void deleteSelected(DialogInterface dialog, int which) {
		// 检查是否有选中的条目
		for (ListItem item : items) {
			if (item.checked) {
				int id = item.id;
				// 阻止删除内置罗盘（ID小于等于MAX_COMPASS_BUILTIN_ID）

				if(id>JNIODef.MAX_COMPASS_BUILTIN_ID){

					for (int j = 0; j < ids.size(); j++) {
						if (id == ids.get(j)) {
							JNIOMapSrv.DelCompassPng(id);
							if(id==AppSettings.curCompassId){
								AppSettings.setCompassId(1);
							}
							ids.remove(j);
							bitmaps.remove(j);
							names.remove(j);
							break;
						}
					}
				}

			}
		}
	    // 刷新列表以显示删除后的状态
	    
		refreshItems();
	}	

	void initTexts() { //初始化所有文本
		ViewUtil.setText(titleBar.titleText, StringRes.get("罗盘列表"));
        ViewUtil.setText(titleBar.rightButton, StringRes.get("编辑"));
        
		ViewUtil.setText(toolBar.fifthButton, StringRes.get("添加"));
		ViewUtil.setText(toolBar.sixthButton, StringRes.get("官网"));
	}
	/**
	 * Closes with an empty result bundle, so the caller gets no selected id.
	 */
	public void goBack()
    {
    	Bundle extras = new Bundle();
        ViewUtil.finishWithResult(this, extras);
    }
    /**
     * Rebuilds every row from the parallel lists. Outside edit mode, the row whose id equals the
     * current compass setting is checked.
     */
    public void refreshItems(){
    	items.clear();
    	if (names == null || ids == null) {
			return;
		}
    	String name = null;
    	int i;
		for (i=0;i<names.size();i++) {
			name = names.get(i);
			ListItem item = new ListItem(name, 11);
			item.flags = 1052672;
			item.id = ids.get(i);
			item.checked = (editMode == false) && (AppSettings.curCompassId == item.id);
			// bitmaps is null while thumbnails are still loading; those rows get their image later
			// from applyThumbnail.
			if (bitmaps != null && bitmaps.get(i) != null && bitmaps.get(i) instanceof Bitmap) {
				item.image = StringUtil.cast(bitmaps.get(i), Bitmap.class);
			}
			items.add(item);
		}
       
	    adapter.notifyDataSetChanged();

    }
    

    
    @Override
	protected void onActivityResult(int nRequestCode, int nResultCode, Intent data)
	{
		super.onActivityResult(nRequestCode, nResultCode, data);
		// When the helper returns a non-negative value, the result is not processed further here.
		if(ViewUtil.handleActivityResult(this, nRequestCode, nResultCode, data)>=0)
            return;
        final Bundle extras=ViewUtil.getResultExtras(nResultCode, data);
        if(extras==null)
            return;
        if(nRequestCode==REQUEST_REFRESH)
        {
        	loadCompassList();
        } 
        if (nRequestCode == 21101){
		        // 获取选中的文件路径
		        final String selectedFilePath = extras.getString("strPath");
		        // 处理选中的文件路径
				byte[] dataBuff = JNIOCommon.hreadfile(StringUtil.stringToBytes(selectedFilePath));
				if (dataBuff != null){
					DisplayMetrics dm = getResources().getDisplayMetrics();
					// The picked image is first fitted to the shorter screen side; on a 1080x2340
					// display that is 1080. It is then scaled again to the thumbnail size.
					int screenMin = Math.min(dm.widthPixels, dm.heightPixels);
					int thumbSize = ActivityHelper.dpToPx(this, 48.0F);
					byte[] fullImgBytes = JNIOCommon.KeepRatioScaleImg1(dataBuff, screenMin, true);
					byte[] thumbBytes = JNIOCommon.KeepRatioScaleImg1(fullImgBytes, thumbSize, true);

					if (fullImgBytes == null) {
						oFun.showToast(this, StringRes.get("未知错误"));
						return;
					}
					Bitmap bmp = StringUtil.decodeBitmap(fullImgBytes, null);
					Bitmap thumbBmp = StringUtil.decodeBitmap(thumbBytes, null);
					if (bmp == null) {
						oFun.showToast(this, StringRes.get("未知错误"));
						return;
					}
					String name = JNIOCommon.GetPathFileName(selectedFilePath);
					// A non-positive id means nothing was saved: -1 shows the duplicate message,
					// and any other value shows the limit message built with 100.
					int id = JNIOMapSrv.SaveCompassPng(StringUtil.stringToBytes(name), fullImgBytes, 0);
					if (id <= 0) {
						String msg = (id == -1) ? StringRes.get("已经添加过该罗盘")
								: StringRes.format(StringRes.getPlural("最多只能添加%1个%2", 100L), 100, StringRes.get("自定义罗盘"));
						oFun.showAlert(this, null, msg);
						return;
					}
					// The newly added compass becomes the current one at once, and its thumbnail
					// is shown to the user.
					AppSettings.setCompassId(id);
					ActivityHelper.showBitmap(this, thumbBmp);
					// names is null when the initial load found no compasses, so all three lists
					// are created together to keep them aligned.
					if (names == null) {
						bitmaps = new ArrayList<Object>();
						names = new ArrayList<String>();
						ids = new ArrayList<Integer>();
					}
					bitmaps.add(thumbBmp);
					names.add(name);
					ids.add(Integer.valueOf(id));
					refreshItems();
				} else {
					oFun.showToast(this, StringRes.get("读取文件失败"));
				}
		}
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
		} else if (v == titleBar.rightButton) {
			// Toggling edit mode swaps the title, right-button and sixth-button texts, and changes
			// what a check mark means.
			editMode = !editMode;
			//标题栏文字
			ViewUtil.setText(titleBar.titleText,
					editMode ? StringRes.sprintf("%s[%s]", StringRes.get("罗盘列表"), StringRes.get("编辑")) : StringRes.get("罗盘列表"));
			ViewUtil.setText(titleBar.rightButton, editMode ? StringRes.get("完成") : StringRes.get("编辑"));
			//按钮文字
			ViewUtil.setText(toolBar.sixthButton, StringRes.get(editMode ? "删除" : "官网"));
			// Leaving edit mode drops the delete marks and re-checks the row saved in selectedId.
			// If that row is gone, the first row is checked instead.
			if (editMode == false) {
				for (ListItem item : items) {//所有条目不选中
					item.checked = false;
				}
				boolean selected = false;
				for (ListItem item : items) {//查找使用中罗盘
					if (item.id == selectedId) {
						item.checked = true;
						selected = true;
						break;
					}
				}
				if (selected == false && !items.isEmpty())//没找到使用中罗盘条目就选中第一个条目
					items.get(0).checked = true;
			} else {
				// Entering edit mode saves the last checked row's id in selectedId and clears
				// every check, so checks now mark rows to delete.
				for (ListItem item : items) {//选中的条目赋值给selectedId
					if (item.checked)
						selectedId = item.id;
					item.checked = false;
				}
			}
			adapter.notifyDataSetChanged();
		}  else if (v==toolBar.fifthButton) {
            final String s = StringRes.get("自定义罗盘");
            // Adding a compass is a VIP feature. The confirmation first tells the user the image
            // rules, and only its confirm button opens the file selector.
            if(!oFun.checkVipFeature(this, StringRes.format(StringRes.get("只有VIP用户才支持'%1'功能"), s))) return;
            oFun.showAlertWithAction(this, null, 
            		StringRes.sprintf("1. %s\n2. %s",StringRes.get("请提供一张正方形的带透明图片"),StringRes.get("图片方位为'上北下南左西右东'")), (dialog, which) -> openFileSelector(dialog, which) ,  StringRes.get("确定"));
        } else if (v == toolBar.sixthButton) {
			if (editMode) {
            final String s = StringRes.get("自定义罗盘");
            if(!oFun.checkVipFeature(this, StringRes.format(StringRes.get("只有VIP用户才支持'%1'功能"), s))) return;
				if (ListItem.countChecked(items) == 0) {
					oFun.showToast(this, StringRes.get("请至少选择1个条目"));
					return;
				}
				oFun.showConfirm(this, null, StringRes.get("确定要删除选中的自定义罗盘吗？"), (dialog, which) -> deleteSelected(dialog, which));
            } else {
				// Outside edit mode the server list is requested. The button stays disabled until
				// reply 674 re-enables it.
				JNIOmClient.SendGetCompassInfo(0);
				toolBar.sixthButton.setEnabled(false);
			}
        }
	}
	
	@Override
	public void onConfigurationChanged (Configuration newConfig){
		super.onConfigurationChanged(newConfig);
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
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
        toolBar.secondButton.setVisibility(View.GONE);
        toolBar.thirdButton.setVisibility(View.GONE); 
        toolBar.fourthButton.setVisibility(View.GONE);

		loadCompassList();
		// Replies 673 and 674 arrive through onCmdReply only while these registrations exist;
		// onDestroy removes them.
		OmCmdCallback.SetCmdCallback(673, true, 0, this);
 		OmCmdCallback.SetCmdCallback(674, true, 0, this);
 	}
	
	@Override
	protected void onDestroy() {
		super.onDestroy();
		OmCmdCallback.SetCmdCallback(673, false, 0, this);
		OmCmdCallback.SetCmdCallback(674, false, 0, this);
	}
	
	@Override
	public void onItemClick(AdapterView<?> parent, View v, int position,
			long mId) {
		if(parent==listView){
	        if (controlsEnabled == false) {
	            return;
	        }
			ListItem pItem = items.get(position);
			if (pItem == null)
				return;
			int type = items.get(position).type;
			StringRes.log(type);
			switch (type) {
			case 11: {
				// In edit mode a tap toggles the delete mark. Otherwise it finishes right away and
				// returns the tapped id under iCompassIdSel.
				if (editMode) {
					pItem.checked = !pItem.checked; //选中
					adapter.notifyDataSetChanged();
				} else {
					Bundle extras = new Bundle();
					extras.putInt("iCompassIdSel", pItem.id);//设置当前罗盘
					ViewUtil.finishWithResult(this, extras);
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
 		// The server list skips ids 3 and 4, and what remains is passed to the comparison screen.
 		// Its result arrives under REQUEST_REFRESH.
 		if (id == 674) {
			toolBar.sixthButton.setEnabled(true);
			VcCompassPngInfo[] infos = JNIOMapSrv.GetCompassPngListByReply(replyId, msgId);
			if (infos == null || infos.length == 0)return;
			ArrayList<VcCompassPngInfo> infoList = new ArrayList<>();
			ArrayList<Integer> idList = new ArrayList<>();
			for (VcCompassPngInfo info : infos) {
				// 跳过编号为3和4的罗盘
				if (info.id != 3 && info.id != 4) {
					idList.add(info.id);
					infoList.add(info);
				}
			}
			  Integer[] arr1=new Integer[0];
		        Set<Integer> set1 =new HashSet<>(Arrays.asList(idList.size() > ids.size() ? idList.toArray(arr1) : ids.toArray(arr1)));
		        Set<Integer> set2 = new HashSet<>(Arrays.asList(idList.size() > ids.size() ? ids.toArray(arr1) : idList.toArray(arr1)));
		        set1.containsAll(set2);
		        Bundle extras = new Bundle();
	            // The key is spelled as CompassPngSelCmpActivity.loadExtras reads it, so both must
	            // change together.
	            extras.putSerializable("oComapassPngInfo", infoList.toArray(new VcCompassPngInfo[0]) );
	            ViewUtil.startActivityForResult(this, CompassPngSelCmpActivity.class, REQUEST_REFRESH, extras);
		}
	}

    @Override
	public void showItemImage(ArrayAdapter<?> adapter, int pos, View v, final ListItem pItem, Object commitData) {
		int id = 0;
		if (pItem == null)
			return;
		id = pItem.type;
		if (id == 11) {
			byte[] fullImgBytes = JNIOMapSrv.GetCompassPngBufById(pItem.id, 1, true);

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
}
