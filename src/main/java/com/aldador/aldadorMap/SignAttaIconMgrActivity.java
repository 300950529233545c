/*
 * Lists each sign attachment for which the map service returns icon image bytes, decodes those
 * bytes into the row's bitmap and keeps the attachment id in dataId. A row tap asks for
 * confirmation; once confirmed, the attachment is deleted through the service and the list is
 * rebuilt, so the row disappears. The right title button is hidden and the left one only closes.
 */
package com.aldador.aldadorMap;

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
 * The attachment icons: the picture attachments that marks may show as their icon, each with the
 * icon it gives. A tapped one is deleted.
 */
public class SignAttaIconMgrActivity extends BaseActivity2 implements View.OnClickListener, AdapterView.OnItemClickListener {
	TextView titleText;
	Button titleLeftBtn;
	ListView listView;

	ArrayList<ListItem> items = new ArrayList<ListItem>();
	ListItemAdapter adapter = null;

	void loadItems() {
		items.clear();
		// The font-size flag is read once and passed to every image request in the loop.
		boolean isBigFont = JNIOMapSrv.IsBigFont();
		VcMapSignAttachment[] list = JNIOMapSrv.DbGetMapSaList(0, 0, false, -1, false);
		for (int i = 0; list != null && i < list.length; i++) {
			VcMapSignAttachment sa = list[i];
			byte[] png = JNIOMapSrv.GetMapSignAttaImgPic(sa.idAtta, isBigFont);
			// Attachments with no icon image are skipped, so row positions need not match the
			// service list; deletion goes by dataId, not by position.
			if (png == null) continue;
			ListItem item = new ListItem(StringUtil.fromBytes(JNIOCommon.GetFullExtName(sa.strName, sa.strExtTypeName)), 0);
			item.bitmap = BitmapFactory.decodeByteArray(png, 0, png.length);
			item.dataId = sa.idAtta;
			items.add(item);
		}
		adapter.notifyDataSetChanged();
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		if (parent != listView) return;
		ListItem item = items.get(position);
		oFun.showConfirm(this, null, StringRes.format("%s\n%s", item.text, StringRes.get("确定要删除此附件吗？")), (d, w) -> {
			// item is captured when the dialog is built, and its long dataId is narrowed to int
			// for DelMapSa.
			JNIOMapSrv.DelMapSa((int) item.dataId, true, false);
			loadItems();
		});
	}

	@Override
	public void onClick(View view) {
		if (view == titleLeftBtn) {
			finish();
		}
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.list_title_bar);
		titleText = (TextView) findViewById(R.id.textView_tTitle);
		titleLeftBtn = (Button) findViewById(R.id.btn_titleLeft);
		listView = (ListView) findViewById(R.id.listView_l);
		ViewUtil.setText(titleText, StringRes.translate("附件图标设置"));
		ViewUtil.setVisibility(findViewById(R.id.btn_titleRight), View.GONE);
		titleLeftBtn.setOnClickListener(this);
		listView.setOnItemClickListener(this);
		adapter = new ListItemAdapter(this, items);
		listView.setAdapter(adapter);
		loadItems();
	}
}
