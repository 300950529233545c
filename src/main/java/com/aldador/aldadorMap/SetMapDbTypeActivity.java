/*
 * Lists the map database engine choices and switches engine as soon as a row is tapped.
 * loadDbTypes builds three rows of type 11 with texts from JNIOMultiLang and marks as current the
 * one equal to GetMapDbEngineCfgType. When the active engine is SQLite, it also adds a blank row
 * and a type 12 row that opens DbCfgSqActivity. A tap on a type 11 row calls SetMapDbEngineType
 * and then rebuilds the list; the two buttons only close the screen.
 */
package com.aldador.aldadorMap;

import android.content.res.Configuration;
import android.os.Bundle;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.Button;
import android.widget.ListView;
import android.widget.TextView;

import com.aldador.aldadorLib.StringRes;

import java.util.ArrayList;

public class SetMapDbTypeActivity extends BaseActivity2 implements OnClickListener,OnItemClickListener {
	TextView titleView;
	Button leftButton;
	Button rightButton;
	ListView listView;
	ArrayList<ListItem> items = new ArrayList<ListItem>();
	ListItemAdapter adapter = null;

	@Override
	public void onClick(View v) {
		if (v == leftButton) {
			// Both buttons only close; engine changes were already applied when a row was tapped.
			ViewUtil.closeActivity(this);
		} else if (v == rightButton) {
			ViewUtil.closeWithResult(this, null);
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
		titleView = (TextView)findViewById(R.id.textView_tTitle);
		leftButton = (Button)findViewById(R.id.btn_titleLeft);
		rightButton = (Button)findViewById(R.id.btn_titleRight);
		listView = (ListView)findViewById(R.id.listView_l);

		applyTexts();

		ViewUtil.setVisibility(rightButton, View.VISIBLE);

		leftButton.setOnClickListener(this);
		rightButton.setOnClickListener(this);

		listView.setOnItemClickListener(this);
		adapter = new ListItemAdapter(SetMapDbTypeActivity.this, items);
		listView.setAdapter(adapter);

		loadDbTypes();
	}


	@Override
	protected void onDestroy() {
		super.onDestroy();
	}

	@Override
	public void onItemClick(AdapterView<?> adapterView, View view, int position, long id) {
		if (adapterView != listView) {
			return;
		}

		ListItem item = items.get(position);
		if (item == null) {
			return;
		}
		int type = item.type;
		StringRes.touch(type);
		// 11: database engine type, 12: new database configuration
		switch (type) {
			case 11: {
				// The row index, 0 to 2, is passed directly as the engine type.
				int iNewType = item.index;
				// When switching to the BDB type while IS_CUM_MAP_TYPE_ID holds for the session
				// value, the current map type is first reset to DFT_MAP_TYPE.
				if (iNewType == JNIODef.DB_ENGINE_TYPE_BDB() && JNIODef.IS_CUM_MAP_TYPE_ID(AppContext.MapSettings.TourSession())) {
					AppContext.MapSettings.setCurMapType(JNIODef.DFT_MAP_TYPE);
				}
				JNIOMapSrv.SetMapDbEngineType(iNewType);
				// The rebuild moves the current mark and adds or drops the SQLite-only rows to
				// match the new engine.
				loadDbTypes();
				break;
			}
			case 12: {
				ViewUtil.start(this, DbCfgSqActivity.class, null);
				break;
			}
			default:
				break;
		}
	}

	void applyTexts() {
		ViewUtil.setText(titleView, StringRes.getText("地图数据库类型"));
		ViewUtil.setText(rightButton, StringRes.getText("关闭"));
	}

	public void loadDbTypes() {
		items.clear();
		// The current mark compares with the configured type, while the SQLite check below uses
		// GetMapDbEngineType.
		int nDbCfgType = JNIOMapSrv.GetMapDbEngineCfgType();
		for(int i = 0; i <  3; i++) {
			String txt = JNIOMultiLang.GetMapDbTypeTxt(i);
			ListItem item = new ListItem(txt, 11);
			item.flags = 4096;
			item.index = i;
			item.current = (i == nDbCfgType);
			items.add(item);
		}
		if(JNIOMapSrv.GetMapDbEngineType() == JNIODef.DB_ENGINE_TYPE_SQLITE()) {
			// Type -1 matches no case in onItemClick, so tapping this spacer does nothing.
			items.add(new ListItem("", -1));
			ListItem item = new ListItem(StringRes.getText("新版数据库配置"), 12);
			item.flags = 32768;
			items.add(item);
		}
		adapter.notifyDataSetChanged();
	}
}
