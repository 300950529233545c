/*
 * Shows a settings list for camera and album options, built by buildItems from values read through
 * JNIOMapSrv and AppSettings. Switch rows (type 2) save their new value in onSwitchChanged and
 * then rebuild the whole list, so rows that depend on another setting appear or vanish. Option
 * rows 11, 12, 13 and 25 open SingleCheckActivity from onItemClick. The choice comes back through
 * onActivityResult, which stores it and refreshes only that row, while rows 1003 and 33 open their
 * own pages.
 */
package com.aldador.aldadorMap;

import android.content.Intent;
import android.content.res.Configuration;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;

import com.aldador.aldadorLib.SlipButton;
import com.aldador.aldadorLib.StringRes;

import java.util.ArrayList;

public class SetCameraAlbumActivity extends BaseActivity2 implements
		View.OnClickListener,
		AdapterView.OnItemClickListener,SlipButton.OnSlipChangeListener{
	TitleBar titleBar;
	ListView listView;
	/**
	 * Backing rows for the adapter; buildItems clears and refills this same list, so the adapter
	 * created in onCreate keeps pointing at it.
	 */
	ArrayList<ListItem> items = new ArrayList<ListItem>();
	ListItemAdapter adapter = null;
	/**
	 * Read from the bOnlySet extra and passed to titleBar.bindButtons; it stays true when the
	 * activity is started without extras.
	 */
	boolean onlySet = true;
	
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		
		// A non-negative return means ViewUtil has already handled this result, so nothing below
		// runs for it.
		if(ViewUtil.handleActivityResult(this, requestCode, resultCode, data) >= 0)return;
		
		Bundle bn = ViewUtil.getResultExtras(resultCode, data);
		if(bn == null)return;
		
		// These request codes are the ids of the option rows that onItemClick hands to
		// SingleCheckActivity; iData carries the row position back and nSelect the chosen option
		// index.
		if( requestCode == 11 || requestCode == 12
				|| requestCode == 13 || requestCode == 25){
			int nSelect = bn.getInt("nSelect");
			int iData = bn.getInt("iData");
			ListItem item = items.get(iData);
			if(item == null)return;
			item.selectedIndex = nSelect;
			// Row 12 stores the option's value rather than its index: index 0 holds value 0 and
			// indexes 1 to 8 hold values 8 down to 1, so picking index 3 saves 6. The other rows
			// store the index itself.
			if(requestCode == 11){
				JNIOMapSrv.DbCfgSetInnerInt(JNIODef.CFG_INNTER_SAVE_SRC_TO_ABLUM, nSelect);
			}else if(requestCode == 12){
				JNIOMapSrv.DbCfgSetAttaImgPixel(item.getSelectedValue());
			}else if(requestCode == 13){
				AppSettings.setVideoQuality(nSelect);
			}else{
				AppSettings.setLabelPosition(nSelect);
			}
			// Only this row's text changes, so the list is redrawn without calling buildItems.
			item.updateValueText();
			adapter.notifyDataSetChanged();
		}
	}
	@Override
	public void onClick(View v) {
		if(v == titleBar.backButton){
			finish();
		}else if(v == titleBar.rightButton){
			ViewUtil.closeActivity(this, null);
		}
	}
	@Override
	public void onConfigurationChanged(Configuration newConfig) {
		super.onConfigurationChanged(newConfig);
	}
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.list_title_bar);
		Bundle bn = this.getIntent().getExtras();
		if(bn != null){
			onlySet = bn.getBoolean("bOnlySet");
		}
		listView = (ListView)findViewById(R.id.listView_l);
		titleBar = new TitleBar(this);
		
		initTitleBar();
		
		listView.setOnItemClickListener(this);
		
		titleBar.bindButtons(this, onlySet);
		
		// The adapter must exist before buildItems runs, since buildItems ends by notifying it.
		adapter = new ListItemAdapter(this, items);
		listView.setAdapter(adapter);
		
		buildItems();
	}
	@Override
	protected void onDestroy() {
		super.onDestroy();
	}
	
	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position,
			long id) {
		if(parent == listView){
			ListItem item = items.get(position);
			if(item == null)return;
			int nType = item.type;
			
			// switch row: a click on the row toggles the switch
			if(nType == 2){
				// The listener is this activity, so onSwitchChanged saves the flipped value and
				// rebuilds items; nFuncId below is still read from this old row object.
				item.switchListener.onSwitchChanged(item.switchView, !item.checked);
			}
			
			final int nFuncId = item.id;
			StringRes.touch(nFuncId);
			// Clicks stop here when AppContext.checkAvailable fails, though a switch row has
			// already been toggled above.
			if(!AppContext.checkAvailable(this))return;
			if(nFuncId == 11 || nFuncId == 12 || nFuncId == 13 || nFuncId == 25){
				SingleCheckActivity.startForItem(this, position, item);
			}else if(nFuncId == 1003){
				// The detailed watermark page needs VIP status; a false return from checkVip
				// aborts the launch.
				if(!oFun.checkVip(this, 
						StringRes.formatIndexed(StringRes.getString("只有VIP用户才支持%1"), StringRes.getString("拍照水印详细设置"))))return;
				ViewUtil.startActivityForResult(this, SetPhotoWaterMarkActivity.class, nFuncId, null);
			}else if(nFuncId == 33){
				ViewUtil.startActivity(this, SetPhotoMarkAttributeActivity.class, null);
			}
		}
	}
	@Override
	public void onSwitchChanged(View sw, boolean checked) {
		// The row is looked up from the switch view passed in, which is also what onItemClick
		// passes when a row click toggles a switch.
		ListItem item = ListItem.fromView(sw);
		if(item == null)return;
		final int nFuncId = item.id;
		if(nFuncId == 21){
			JNIOMapSrv.DbCfgSetInnerInt(JNIODef.CFG_INNTER_TAKEK_PHOTO_WATER, checked?1:0);
		}else if(nFuncId == 28){
			AppSettings.setCameraPreviewWater(checked);
		}else if(nFuncId == 22){
			JNIOMapSrv.DbCfgSetInnerInt(JNIODef.CFG_INNTER_PREVIEW_WATER, checked?1:0);
		}else if(nFuncId == 23){
			// Rows 23 and 24 exclude each other: switching one on turns the other off, and the
			// rebuild below shows both new states.
			AppSettings.setNameLabelByAddress(checked);
			if(checked && AppSettings.nameLabelByShape)
				AppSettings.setNameLabelByShape(false);
		}else if(nFuncId == 26){
			AppSettings.setNameAttachByLabel(checked);
		}else if(nFuncId == 27){
			AppSettings.setNameEditPopup(checked);
		}else if(nFuncId == 32){
			AppSettings.setQuickSinglePhoto(checked);
		}else if(nFuncId == 24){
			AppSettings.setNameLabelByShape(checked);
			if(checked && AppSettings.nameLabelByAddress)
				AppSettings.setNameLabelByAddress(false);
		}
		// Rebuilding makes the rows follow the settings; for example, turning row 21 on adds row
		// 1003 and, where supported, row 28.
		buildItems();
	}

	void initTitleBar(){
		ViewUtil.setText(titleBar.titleText, StringRes.getString("相机与相册设置"));
		ViewUtil.setText(titleBar.rightButton, StringRes.getString("关闭"));
		
	}
	
	// row types: 2 = switch, 32768 = opens a sub page
	public void buildItems(){
		// Rows are rebuilt from scratch in a fixed order; rows with id -1 and an empty title
		// separate the groups.
		items.clear();
		
		OptionList op = new OptionList();
		ListItem item;
		
		op.addItem(StringRes.getString("不保存到相册"));
		op.addItem(StringRes.getString("保存原图到相册"));
		op.addItem(StringRes.getString("保存奥维图片到相册"));
		
		item = new ListItem(StringRes.getString("照片存储"), 11);
		// Row 11 uses the stored setting directly as its option index, 0 when unset.
		item.selectedIndex = JNIOMapSrv.DbCfgGetInnerInt(JNIODef.CFG_INNTER_SAVE_SRC_TO_ABLUM, 0);
		item.type = 32768; item.setOptions(op); item.updateValueText();
		items.add(item);
		
		op.clear();
		op.addItemWithValue(StringRes.getString("原始分辨率"), 0);
		// Values count down from 8, so the options read original, then 8, 7 and so on down to 1.
		for(int i = 8; i >= 1; i--){
			String szName = StringRes.formatIndexed(StringRes.getString("%1百万像素"), i);
			op.addItemWithValue(szName, i);
		}
		final int pixel = JNIOMapSrv.DbCfgGetAttaImgPixel();
		item = new ListItem(StringRes.getString("图片分辨率"), 12);
		// selectValue picks the option whose value matches the stored pixel setting.
		item.type = 32768; item.setOptions(op); item.selectValue(pixel, -1); item.updateValueText();
		items.add(item);
		
		item = new ListItem("", -1);
		items.add(item);
		
		op = new OptionList();
		op.addItem(StringRes.getString("低画质"));op.addItem(StringRes.getString("高画质"));
		item = new ListItem(StringRes.getString("录像质量"), 13);
		item.selectedIndex = AppSettings.videoQuality;
		item.type = 32768; item.setOptions(op); item.updateValueText();
		items.add(item);
		
		item = new ListItem("", -1);
		items.add(item);
		
		op.clear();
		op.addItem(StringRes.getString("通过菜单选择"));
		op.addItem(StringRes.getString("拍照"));
		op.addItem(StringRes.getString("录像"));
		item = new ListItem(StringRes.getString("预览奥维签名"), 22);
		item.type = 2;
		// The defaults differ: this preview switch counts as on when unset, while the photo
		// watermark switch below counts as off.
		item.checked = JNIOMapSrv.DbCfgGetInnerInt(JNIODef.CFG_INNTER_PREVIEW_WATER, 1) != 0;
		item.switchListener = this;
		items.add(item);
		
		item = new ListItem(StringRes.getString("拍照水印"), 21);
		item.type = 2;
		item.checked = JNIOMapSrv.DbCfgGetInnerInt(JNIODef.CFG_INNTER_TAKEK_PHOTO_WATER, 0)!=0;
		item.switchListener = this;
		items.add(item);
		// Row 28 (only when oFun.supportsCameraPreview allows it) and row 1003 exist only while
		// the photo watermark setting is on.
		if(JNIOMapSrv.DbCfgGetInnerInt(JNIODef.CFG_INNTER_TAKEK_PHOTO_WATER, 0) != 0){
			if(oFun.supportsCameraPreview()){
				item = new ListItem(StringRes.getString("相机页面预览水印信息"), 28);
				item.type = 2;
				item.checked = AppSettings.cameraPreviewWater;
				item.switchListener = this;
				items.add(item);
				
			}
			item = new ListItem(StringRes.getString("拍照水印详细设置"), 1003);
			item.type = 32768;
			items.add(item);
		}
		
		item = new ListItem("", -1);
		items.add(item);
		
		op = new OptionList();
		op.addItem(StringRes.getString("我的位置"));op.addItem(StringRes.getString("屏幕中心校准十字架"));
		item = new ListItem(StringRes.getString("标签位置"), 25);
		item.selectedIndex = AppSettings.labelPosition;
		item.type = 32768; item.setOptions(op); item.updateValueText();
		items.add(item);
		
		item = new ListItem(StringRes.getString("以地址命名标签"), 23);
		item.type = 2;item.switchListener = this;
		item.checked = AppSettings.nameLabelByAddress;
		items.add(item);
		
		item = new ListItem(StringRes.getString("以归属图形命名标签"), 24);
		item.type = 2;item.switchListener = this;
		item.checked = AppSettings.nameLabelByShape;
		items.add(item);
		
		item = new ListItem(StringRes.getString("以标签名称命名附件"), 26);
		item.type = 2;item.switchListener = this;
		item.checked = AppSettings.nameAttachByLabel;
		items.add(item);
		
		item = new ListItem(StringRes.getString("名称编辑弹窗"), 27);
		item.type = 2;item.switchListener = this;
		item.checked = AppSettings.nameEditPopup;
		items.add(item);
		
		item = new ListItem(StringRes.getString("快速单张拍照"), 32);
		item.type = 2;item.switchListener = this;
		item.checked = AppSettings.quickSinglePhoto;
		items.add(item);
		
		item = new ListItem("", -1);
		items.add(item);
		
		item = new ListItem(StringRes.getString("照相标签属性设置"), 33);
		item.type = 32768;
		items.add(item);
		
		// Runs last so the list redraws all rows added above.
		adapter.notifyDataSetChanged();
	}

}
