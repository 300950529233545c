/*
 * Lets the user edit the display attributes of one map sign picture and return the edited copy to
 * the caller. The picture arrives in the launch extras under "oPicInfo". It is rebuilt into five
 * list rows (color, scale, opacity, alignment, number), and each row maps one field of the picture
 * onto an option index. Edits come back through the color-picker callback or through
 * onActivityResult, which write into the picture and refresh the matching row. The confirm button
 * returns the whole picture under the same key, while the back button finishes with no result.
 */
package com.aldador.aldadorMap;

import android.app.Activity;
import android.content.Intent;
import android.content.res.Configuration;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.ListView;
import android.widget.TextView;

import com.aldador.aldadorLib.StringRes;

import java.util.ArrayList;

public class MapPicAttrActivity extends BaseActivity2 implements
		View.OnClickListener, AdapterView.OnItemClickListener, OnItemActionListener {
	TextView titleText;
	Button titleLeftBtn, titleRightBtn;
	ListView listView;
	
	/**
	 * The only copy being edited; it is set by initPicInfo before any view exists and is mutated
	 * in place by every edit path.
	 */
	VcSignPic signPic;

	ArrayList<ListItem> items = new ArrayList<ListItem>();
	ListItemAdapter adapter = null;
	
	 /**
	  * Must use the same "oPicInfo" key that initPicInfo reads and that onClick writes the result
	  * under.
	  */
	 public static void launch(Activity activity, int requestCode, VcSignPic signPic) {
        Bundle b = new Bundle();
        b.putSerializable("oPicInfo", signPic);
        ViewUtil.startForResult(activity, MapPicAttrActivity.class, requestCode, b);
    }
	
	void setTitles() {
		ViewUtil.setText(titleText, StringRes.get("图标属性"));
		ViewUtil.setText(titleRightBtn, StringRes.get("确定"));
	}

	/**
	 * Requires adapter to exist, so it can only run after onCreate has created it; it is safe to
	 * call again because the list is cleared first.
	 */
	public void buildItems() {
		items.clear();
		
		ListItem item = new ListItem(StringRes.get("颜色"), 11);
		item.flags = 16;
		item.valueText = StringUtil.formatColor(signPic.iPicClr, true);
		item.listener = this;
		items.add(item);
		
		{
			// 比例选项
			ArrayList<String> values = new ArrayList<String>();
			values.add(StringRes.get("默认"));
			// Index 0 is the default entry and index i is i/10, so a stored iPicScale of 15
			// selects "1.5" and 20 selects "2.0".
			for (int i = 1; i <= 20; ++i) values.add(StringRes.format("%.1f", i / 10.0));
			
			item = new ListItem(StringRes.get("比例"), 12);
			item.flags = 32768;
			item.options = values;
			item.selectedIndex = signPic.iPicScale;
			item.refresh();
			items.add(item);
		}
		
		{
			// 透明度选项
			ArrayList<String> values = new ArrayList<String>();
			// Index 0 is "1%" and index 99 is "100%"; the stored value is converted into this
			// index range on the way in and back on the way out.
			for (int i = 1; i <= 100; ++i) values.add(StringRes.format("%d%%", i));
			
			item = new ListItem(StringRes.get("不透明度"), 13);
			item.flags = 32768;
			item.options = values;
			item.selectedIndex = JNIODef.VALUE_BYTE_TO_PERCENT(signPic.iPicOpy, -1);
			item.refresh();
			items.add(item);
		}
		
		{
			// 对齐选项
			ArrayList<String> values = new ArrayList<String>();
			values.add(StringRes.get("默认"));
			values.add(StringRes.get("正中"));
			values.add(StringRes.get("下中"));
			values.add(StringRes.get("上中"));
			
			item = new ListItem(StringRes.get("对齐"), 14);
			item.flags = 32768;
			item.options = values;
			item.selectedIndex = signPic.iSignAlignFlag;
			item.refresh();
			items.add(item);
		}
		
		{
			// 坐标点显数字选项
			ArrayList<String> values = new ArrayList<String>();
			
			// There are 152 entries, one for each value 0 through 151, so iSignPicNum is used
			// directly as the index.
			for (int i = 0; i <= 151; ++i)
				values.add(JNIOCommon.GetSignPicNumTxt(i));
			
			item = new ListItem(StringRes.get("数字"), 15);
			item.flags = 32768;
			item.options = values;
			item.selectedIndex = signPic.iSignPicNum;
			// The extra flag depends on the selection, which is why a change to this row rebuilds
			// all rows rather than refreshing one.
			if( item.selectedIndex > 0 ) {
				item.flags |= 0x20;
			}
			
			item.listener = this;
			item.buttonText = StringRes.get("设置");
			item.refresh();
			items.add(item);
		}
		
		adapter.notifyDataSetChanged();
	}
    private void onColorPicked(Object aValue) {
    	ListItem item = ListItem.findByType(items, 11);
    	if (item == null) return;
    	
    	signPic.iPicClr = (Integer)aValue;
    	item.valueText = StringUtil.formatColor((Integer) aValue, true);
		adapter.notifyDataSetChanged();
    }

	void pickColor() {
		// The lambda runs later, after the dialog returns a value; it casts that value to Integer
		// as the new color.
		DialogUtil.showColorPicker(this, signPic.iPicClr, value -> onColorPicked(value));
	}

	@Override
	public void onItemAction(ArrayAdapter<?> parent,
			int pos, View view, ListItem item, Object anchor) {
		int rid = item.type;
		if (rid == 11) {
			pickColor();
		}
		else if( rid == 15 ) {
			// The child screen edits the number's offset, color and size; its answer comes back
			// under request code 1001.
			MapPicNumActivity.launch(this, 1001, signPic);
		}
	}
	
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		
		if (ViewUtil.handleActivityResult(this, requestCode, resultCode, data) >= 0) return;
		
		Bundle b = ViewUtil.getResultBundle(resultCode, data);
		if (b == null) return;

		// Only the four number-style fields are copied from the returned picture, so scale,
		// opacity, alignment and color edited here are kept.
		if( requestCode == 1001 ) {
			VcSignPic oPicInfo = StringUtil.deserialize(b.getSerializable("oPicInfo"), VcSignPic.class);
			if( oPicInfo == null ) return;
			signPic.iSignPicNumOffx = oPicInfo.iSignPicNumOffx;
			signPic.iSignPicNumOffy = oPicInfo.iSignPicNumOffy;
			signPic.iSignPicNumClr = oPicInfo.iSignPicNumClr;
			signPic.iSignPicNumSize = oPicInfo.iSignPicNumSize;
			
			return;
		}
		
		int selected = b.getInt("nSelect");
		int idx = b.getInt("iData");
		
		ListItem item = items.get(idx);
		if (item == null) return;
		
		// Guards against results whose request code does not match the row at iData, so a stale
		// index cannot write into the wrong field.
		if (requestCode != item.type) return;
		
		if (requestCode == 12) {
			signPic.iPicScale = selected;
		} else if (requestCode == 13) {
			// This converts the percent index back to the stored form, the inverse of the
			// conversion done in buildItems.
			signPic.iPicOpy = JNIODef.VALUE_PERCENT_TO_BYTE(selected, 1);
		} else if (requestCode == 14) {
			signPic.iSignAlignFlag = selected;
		} else if (requestCode == 15) {
			signPic.iSignPicNum = selected;
			buildItems();
			return;
		}
		
		item.selectedIndex = selected;
		item.refresh();
		adapter.notifyDataSetChanged();
	}

	@Override
	public void onClick(View view) {
		if (view == titleLeftBtn) {
			finish();
		}
		else if (view == titleRightBtn) {
			Bundle b = new Bundle();
			b.putSerializable("oPicInfo", signPic);
			ViewUtil.finishWithResult(this, b);
		}
	}

	@Override
	public void onConfigurationChanged(Configuration newConfig) {
		super.onConfigurationChanged(newConfig);
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		// This runs before setContentView, so a launch without a readable picture closes the
		// screen before any view is built.
		if (initPicInfo() == false) {
			finish();
			return;
		}
		
		setContentView(R.layout.list_title_bar);

		titleText = (TextView) findViewById(R.id.textView_tTitle);
		titleLeftBtn = (Button) findViewById(R.id.btn_titleLeft);
		titleRightBtn = (Button) findViewById(R.id.btn_titleRight);
		listView = (ListView) findViewById(R.id.listView_l);
		
		setTitles();
		ViewUtil.setVisibility(titleRightBtn, View.VISIBLE);
		titleLeftBtn.setOnClickListener(this);
		titleRightBtn.setOnClickListener(this);
		
		listView.setOnItemClickListener(this);
		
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
		if (parent != listView) return;
		
		ListItem item = items.get(position);
		if (item == null) return;
		
		int rid = item.type;
		StringRes.trace(rid);
        if (rid == 11) {
            pickColor();
        }
        else {
            // Every row except color uses the single-choice screen; its result returns to
            // onActivityResult with "nSelect" and "iData".
            SingleCheckActivity.startFromItem(this, position, item);
        }
	}
	
	// 初始化
	boolean initPicInfo() {
		Intent intent = this.getIntent();
		
		Bundle b = intent.getExtras();
		if (b == null) {
			LogUtil.warn(this, "InitBundleData bundle == null");
			return false;
		}
		
		signPic = StringUtil.deserialize(b.getSerializable("oPicInfo"), VcSignPic.class);
		if(signPic == null) {
			LogUtil.warn(this, "InitBundleData mSignPic == null");
			return false;
		}
		
		return true;
	}
}
