/*
 * Shows and edits the HTTP proxy settings kept in one VcHttpAgent, which onCreate fills from
 * JNIOMapSrv.GetHttpAgent before any rows are built. loadItems rebuilds the ListItem rows from the
 * agent's fields, and each text row reads its value back through an overridden refresh. Choice
 * rows (types 1 and 8) open SingleCheckActivity, the map row (type 11) opens
 * SelHttpMapListActivity with request 10, and the other rows open an input dialog whose callback
 * goes through applyValue. Chosen results return in onActivityResult, which updates the agent and
 * then rebuilds the rows or re-enables them. Nothing reaches the native side until the confirm
 * button passes the IP and port checks and calls JNIOMapSrv.SetHttpAgent.
 */
package com.aldador.aldadorMap;

import android.content.Intent;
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

public class SetHttpProxyActivity extends BaseActivity2 implements OnClickListener,OnItemClickListener {
	TextView titleView;
	Button leftButton;
	Button rightButton;
	ListView listView;
	/**
	 * Working copy of the settings: row refreshes read it and applyValue and onActivityResult
	 * write it, so it must be filled before loadItems runs.
	 */
	VcHttpAgent agent = new VcHttpAgent();
	/**
	 * Rows in display order; onItemClick and onActivityResult index this list by position, so a
	 * rebuild changes which row a position refers to.
	 */
	ArrayList<ListItem> items = new ArrayList<ListItem>();
	/**
	 * Created in onCreate; every method that calls notifyDataSetChanged relies on onCreate having
	 * run first.
	 */
	SettingItemAdapter adapter = null;

	// item types: 6 = IP address, 7 = port, 9 = user name, 10 = password
	private void applyValue(int type, ListItem item, String txtNew) {
		// Empty input leaves the field unchanged, while text made only of spaces passes this check
		// and is stored as empty after trimming.
		if (txtNew.isEmpty()) {
			return;
		}
		txtNew = txtNew.trim();
		// The bytes are used by the IP, user and password rows; the port row parses the trimmed
		// text instead.
		byte[] val = StringUtil.toBytes(txtNew);
		if (type == 6) {
			agent.strIP = val;
		} else if (type == 7) {
			// The short cast keeps the low 16 bits: 8080 stays 8080, and 40000 is stored as -25536
			// but the port item shows it as 40000. Values outside 0-65535 are refused.
			long port = JNIOCommon.atoi(txtNew);
			if (port < 0 || port > 65535) {
				oFun.showMessage(this, StringRes.getText("服务端口号无效"));
				return;
			}
			agent.wPort = (short) port;
		} else if (type == 9) {
			agent.strPorxyUser = val;
		} else if (type == 10) {
			agent.strPorxyPwd = val;
		}
		// The row's overridden refresh re-reads the agent field, so the list shows the stored
		// value rather than the typed text.
		item.refresh();
		adapter.notifyDataSetChanged();
	}

	// user name and password items are only enabled when authentication is selected
	void refreshAuthStates() {
		ListItem item_auth = ListItem.find(items, 8);
		if (item_auth == null) return;
		ListItem item_user = ListItem.find(items, 9);
		if (item_user != null) {
			// Any nonzero selection counts as authentication; both rows then get flags 112,
			// otherwise 113.
			item_user.checked = ((SettingItem) item_auth).selected != 0;
			item_user.flags = item_user.checked
					? 112 : 113;
		}

		ListItem item_pwd = ListItem.find(items, 10);
		if (item_pwd != null) {
			item_pwd.checked = ((SettingItem) item_auth).selected != 0;
			item_pwd.flags = item_pwd.checked
					? 112 : 113;
		}
		adapter.notifyDataSetChanged();
	}

	public void loadItems() {
		// A full rebuild, so the call is repeated after iAgentFlag changes: the map row's presence
		// depends on that flag.
		items.clear();
		ArrayList<String> listAgent = new ArrayList<String>();
		ArrayList<Integer> listValue = new ArrayList<Integer>();

		listAgent.add(StringRes.getText("全部代理(除企业服务器)"));
		listAgent.add(StringRes.getText("仅地图下载"));
		listAgent.add(StringRes.getText("仅奥维服务器"));
		listAgent.add(StringRes.getText("仅企业服务器"));
		listAgent.add(StringRes.getText("全部代理(含企业服务器)"));

		// agent flag values matching the options above
		listValue.add(3);
		listValue.add(1);
		listValue.add(2);
		listValue.add(4);
		listValue.add(7);
		// Zero is not among the option values, so it becomes 3, the first option; the agent itself
		// is changed, so SetHttpAgent later receives 3 unless the user picks another range.
		if(agent.iAgentFlag == 0) {
			agent.iAgentFlag = 3;
		}
		ListItem item_agent = new ListItem(StringRes.getText("代理范围"), 1);
		item_agent.flags = 112;
		item_agent.options = listAgent;
		item_agent.optionValues = listValue;
		item_agent.setOptionIndex(agent.iAgentFlag, 0);
		item_agent.refresh();
		items.add(item_agent);
		// map download only: allow choosing the maps
		if(agent.iAgentFlag == 1){
			ArrayList<String> listMap = new ArrayList<String>();
			listMap.add(StringRes.getText("所有地图"));
			listMap.add(StringRes.getText("指定地图"));
			ListItem item_map = new ListItem(StringRes.getText("地图类型"), 11);
			item_map.flags = 112;
			item_map.options = listMap;
			((SettingItem) item_map).selected = agent.nHttpMap > 0 ? 1 : 0;
			item_map.refresh();
			items.add(item_map);
		}

		ListItem item_addr = new ListItem(StringRes.getText("IP地址"), 6) {
			@Override
			public void refresh() {
				text = StringUtil.toText(agent.strIP);
			}
		};
		item_addr.flags = 112;
		item_addr.refresh();
		items.add(item_addr);

		ListItem item_port = new ListItem(StringRes.getText("端口号"), 7) {
			@Override
			public void refresh() {
				text = StringRes.format("%d", agent.wPort & 0xFFFF);
			}
		};
		item_port.flags = 112;
		item_port.refresh();
		items.add(item_port);

		ArrayList<String> listAuth = new ArrayList<String>();
		listAuth.add(StringRes.getText("不认证"));
		listAuth.add(StringRes.getText("认证"));

		ListItem item_auth = new ListItem(StringRes.getText("认证类型"), 8);
		item_auth.flags = 112;
		item_auth.options = listAuth;
		((SettingItem) item_auth).selected = agent.iProxyAuthType;
		item_auth.refresh();
		items.add(item_auth);

		ListItem item_user = new ListItem(StringRes.getText("用户名"), 9) {
			@Override
			public void refresh() {
				text = StringUtil.toText(agent.strPorxyUser);
			}
		};
		item_user.flags = 112;
		item_user.refresh();
		items.add(item_user);

		ListItem item_pwd = new ListItem(StringRes.getText("密码"), 10) {
			@Override
			public void refresh() {
				// Only asterisks are shown, one per byte of the password; a 5-byte password shows
				// five asterisks.
				text = StringUtil.toText(JNIOCommon.GetRepetitionTxt('*', StringUtil.byteLength(agent.strPorxyPwd)));
			}
		};
		item_pwd.flags = 112;
		item_pwd.refresh();
		items.add(item_pwd);

		// Must follow all the adds, since it looks rows up by type in the finished list.
		refreshAuthStates();
		adapter.notifyDataSetChanged();
	}

	void editItem(ListItem item) {
		final int type = item.type;
		String txt = item.text;
		// Runs when the dialog returns text; the captured type chooses which agent field
		// applyValue writes.
		InputCallback callBack = (String txtNew) -> {
			applyValue(type, item, txtNew);
		};

		// the password item shows a masked text, so edit the real value
		boolean bPsw = false;
		if(type == 10) {
			txt = StringUtil.toText(agent.strPorxyPwd);
			bPsw = true;
		}

		String hint = StringRes.format("%s:", StringRes.getText("请输入"));
		// The last argument is 3 for the password row and 0 for every other row.
		InputDialog.show(this, callBack, item.hint, hint, txt, null, null, bPsw ? 3 : 0);
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);

		// A non-negative return means ViewUtil already handled this result.
		if(ViewUtil.handleActivityResult(this, requestCode, resultCode, data) >= 0) {
			return;
		}
		Bundle extras = ViewUtil.getResultExtras(resultCode, data);
		if (extras == null) return;
		{
			int nSelect = extras.getInt("nSelect");
			int iData = extras.getInt("iData");
			// iData picks the row that was edited; nSelect is the chosen option index.
			ListItem item = items.get(iData);
			if (item == null) return;
			((SettingItem) item).selected = nSelect;
			item.refresh();
			if (requestCode == 1) {
				// getValue maps the index through optionValues, so choosing the second option
				// stores 1; rebuilding then adds or removes the map row.
				agent.iAgentFlag = item.getValue();
				loadItems();
			} else if (requestCode == 8) {
				agent.iProxyAuthType = ((SettingItem) item).selected;
				refreshAuthStates();
			} else if (requestCode == 10) {
				// The map list and its size replace the agent's copies, and the rebuild recomputes
				// the map row's selection from nHttpMap.
				agent.iHttpMap = extras.getIntArray("mapList");
				agent.nHttpMap = extras.getInt("mapSize");
				loadItems();
			}
			adapter.notifyDataSetChanged();
		}
	}

	@Override
	public void onClick(View v) {
		if (v == leftButton) {
			// Leaves without calling SetHttpAgent, so edits made on this screen are dropped.
			finish();
		} else if (v == rightButton) {
			// Zero is the only port rejected here; ports above 32767 are passed on as the 16-bit
			// pattern held in the short.
			if(agent.strIP == null || agent.strIP.length == 0) {
				oFun.showMessage(this, StringRes.getText("IP地址不能为空"));
				return ;
			}
			if(agent.wPort == 0) {
				oFun.showMessage(this, StringRes.getText("服务端口号无效"));
				return ;
			}
			// The only place the edited settings are sent to the native side; the screen closes
			// right after.
			JNIOMapSrv.SetHttpAgent(agent.iAgentFlag, agent.strIP, agent.wPort, agent.iProxyAuthType, agent.strPorxyUser,
					agent.strPorxyPwd, agent.iHttpMap, agent.nHttpMap);
			ViewUtil.closeActivity(this);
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
		// The adapter wraps the same items list that loadItems clears and refills.
		adapter = new SettingItemAdapter(SetHttpProxyActivity.this, items);
		listView.setAdapter(adapter);

		// The agent is filled before loadItems, because every row's text is read from it.
		JNIOMapSrv.GetHttpAgent(agent);
		loadItems();
	}


	@Override
	protected void onDestroy() {
		super.onDestroy();
	}


	@Override
	public void onItemClick(AdapterView<?> adapterView, View view, int position, long id) {
		if(adapterView != listView) {
			return ;
		}

		ListItem item = items.get(position);
		if(item == null) {
			return ;
		}

		if (item.type == 1 || item.type == 8) {
			// onActivityResult treats request codes 1 and 8 as the range and auth choices.
			SingleCheckActivity.startFromItem(this, position, item);
		} else if(item.type == 11) {
			Bundle extras = new Bundle();
			extras.putIntArray("mapList", agent.iHttpMap);
			extras.putInt("mapSize", agent.nHttpMap);
			// Request code 10 matches the map-list branch of onActivityResult.
			ViewUtil.startForResult(this, SelHttpMapListActivity.class, 10, extras);
		} else {
			// The remaining types, 6, 7, 9 and 10, are edited as text.
			editItem(item);
		}
	}

	void applyTexts() {
		ViewUtil.setText(titleView, StringRes.getText("配置HTTP代理"));
		ViewUtil.setText(rightButton, StringRes.getText("确定"));
	}
}
