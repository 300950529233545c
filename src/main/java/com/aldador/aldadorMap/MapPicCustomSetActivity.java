/*
 * Loads an existing icon's name and pictures from the database, or starts empty for a new one.
 * Three rows let the user rename the icon or pick its big and small picture through the file
 * selector. A save writes everything through JNIOMapSrv.DbSetMapSignImg, and a confirmed delete
 * removes the icon; both return the result to the caller. Each change rebuilds the rows from the
 * fields, so the fields are the only state.
 */
package com.aldador.aldadorMap;

import android.content.Intent;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ListView;
import android.widget.TextView;

import com.aldador.aldadorLib.StringRes;

import java.util.ArrayList;

/**
 * Adds or edits a custom map icon: its name, big and small picture. "iSignIdx" names the icon to
 * edit (none: a new one). Returns "iSignIdx" with "iOpType" 1 after a save, 2 after a delete.
 */
public class MapPicCustomSetActivity extends BaseActivity2 implements View.OnClickListener, AdapterView.OnItemClickListener {
	TextView titleText;
	Button titleLeftBtn, titleRightBtn, deleteButton;
	ListView listView;

	/**
	 * 0 marks a new icon; after a save it holds the index the database returned.
	 */
	int signIdx = 0;
	String name = "";
	/**
	 * Raw image bytes: bigPng is required for a save, while littlePng may stay null.
	 */
	byte[] bigPng, littlePng;

	ArrayList<ListItem> items = new ArrayList<ListItem>();
	ListItemAdapter adapter = null;

	/**
	 * Builds three rows with types 11 (name), 12 (big icon) and 13 (small icon); types 12 and 13
	 * also serve as the file picker's request codes, which onActivityResult relies on.
	 */
	void buildItems() {
		items.clear();
		items.add(new ListItem(StringRes.format("%s: %s", StringRes.translate("名称"), name), 11));
		ListItem item = new ListItem(StringRes.translate("大图标"), 12);
		// Bytes that fail to decode give a null bitmap, so the row shows no picture.
		if (bigPng != null) item.bitmap = BitmapFactory.decodeByteArray(bigPng, 0, bigPng.length);
		items.add(item);
		item = new ListItem(StringRes.translate("小图标"), 13);
		if (littlePng != null) item.bitmap = BitmapFactory.decodeByteArray(littlePng, 0, littlePng.length);
		items.add(item);
		adapter.notifyDataSetChanged();
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		if (parent != listView) return;
		int type = items.get(position).type;
		if (type == 11) {
			InputDialog.show(this, txt -> {
				// The input is trimmed, so an entry of only spaces leaves an empty name, which the
				// save rejects.
				name = txt.trim();
				buildItems();
			}, StringRes.translate("名称"), null, name, null, null, 0);
		} else {
			Bundle b = new Bundle();
			b.putStringArray("strPatten", new String[] { "png", "jpg", "jpeg", "bmp", "gif" });
			// The row type (12 or 13) is the request code, so the result can tell which picture
			// was picked.
			ViewUtil.startForResult(this, FileSelectActivity.class, type, b);
		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// A result that the shared helper has already handled (non-negative return) is not
		// processed again here.
		if (ViewUtil.handleActivityResult(this, requestCode, resultCode, data) >= 0) return;
		Bundle b = ViewUtil.getResultBundle(resultCode, data);
		if (b == null || (requestCode != 12 && requestCode != 13)) return;
		String path = b.getString("strPath");
		byte[] png = path == null ? null : SignAttachMgrActivity.readAttachFile(this, path, null);
		// A file that can't be read or doesn't decode as an image is rejected, and the current
		// picture is kept.
		if (png == null || BitmapFactory.decodeByteArray(png, 0, png.length) == null) {
			oFun.showMessage(this, StringRes.translate("未知错误"));
			return;
		}
		if (requestCode == 12) bigPng = png;
		else littlePng = png;
		buildItems();
	}

	void finishWithOp(int opType) {
		Bundle b = new Bundle();
		b.putInt("iSignIdx", signIdx);
		b.putInt("iOpType", opType);
		ViewUtil.finishWithResult(this, b);
	}

	@Override
	public void onClick(View view) {
		if (view == titleLeftBtn) {
			finish();
		} else if (view == titleRightBtn) {
			if (name.isEmpty()) {
				oFun.showMessage(this, StringRes.translate("名称不能为空"));
				return;
			}
			if (bigPng == null) {
				oFun.showMessage(this, StringRes.translate("请选择图标"));
				return;
			}
			// Passes the current index (0 for a new icon) and takes the returned one, so the
			// result names the saved icon.
			signIdx = JNIOMapSrv.DbSetMapSignImg(signIdx, StringUtil.toBytes(name), bigPng, littlePng, JNIOmClient.GetSrvTime());
			finishWithOp(1);
		} else if (view == deleteButton) {
			// The delete runs only after the user confirms; the button exists only when an
			// existing icon is being edited.
			oFun.showConfirm(this, null, StringRes.formatIndexed(StringRes.translate("确定要删除选中的%1吗？"), StringRes.translate("自定义图标")), (d, w) -> {
				JNIOMapSrv.DbDelMapSignImg(new int[] { signIdx });
				finishWithOp(2);
			});
		}
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		Bundle b = getIntent().getExtras();
		if (b != null) signIdx = b.getInt("iSignIdx");
		// When editing, the name and pictures come from the database; any result other than
		// exactly one record closes the screen.
		if (signIdx != 0) {
			VcDbSignImg[] info = JNIOMapSrv.DbGetMapSignImgData(new int[] { signIdx });
			if (info == null || info.length != 1) {
				finish();
				return;
			}
			name = StringUtil.fromBytes(info[0].strName);
			bigPng = info[0].baImgBigPng;
			littlePng = info[0].baImgLittlePng;
		}
		setContentView(R.layout.list_title_tool_bar);
		titleText = (TextView) findViewById(R.id.textView_tTitle);
		titleLeftBtn = (Button) findViewById(R.id.btn_titleLeft);
		titleRightBtn = (Button) findViewById(R.id.btn_titleRight);
		deleteButton = (Button) findViewById(R.id.btn_toolLeft);
		listView = (ListView) findViewById(R.id.listView_l);
		ViewUtil.setText(titleText, StringRes.translate("自定义图标"));
		ViewUtil.setText(titleRightBtn, StringRes.translate("保存"));
		ViewUtil.setText(deleteButton, StringRes.translate("删除"));
		// Hidden for a new icon, since index 0 has no record to delete.
		ViewUtil.setVisibility(deleteButton, signIdx != 0 ? View.VISIBLE : View.GONE);
		titleLeftBtn.setOnClickListener(this);
		titleRightBtn.setOnClickListener(this);
		deleteButton.setOnClickListener(this);
		listView.setOnItemClickListener(this);
		adapter = new ListItemAdapter(this, items);
		listView.setAdapter(adapter);
		// The adapter must exist before this call, because buildItems notifies it.
		buildItems();
	}
}
