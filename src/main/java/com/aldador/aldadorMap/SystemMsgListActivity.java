package com.aldador.aldadorMap;

import android.os.Bundle;
import android.widget.ListView;

import com.aldador.aldadorLib.StringRes;

import java.util.ArrayList;

/**
 * Lists the system messages (the message summary rows of a system type). Tapping one keeps it in
 * selectedMsg and opens SystemMsgActivity on it.
 */
public class SystemMsgListActivity extends BaseActivity2 {
	final ArrayList<VcSrvMessage> messages = new ArrayList<VcSrvMessage>();
	MessageListAdapter adapter;
	/** The message SystemMsgActivity shows. */
	public VcSrvMessage selectedMsg;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setTitle(StringRes.get("系统消息"));
		ListView list = new ListView(this);
		setContentView(list);
		adapter = new MessageListAdapter(this, messages);
		list.setAdapter(adapter);
		list.setOnItemClickListener((parent, view, position, id) -> {
			selectedMsg = messages.get(position);
			ViewUtil.startActivity(this, SystemMsgActivity.class, null);
		});
		AppContext.systemMsgListActivity = this;
	}

	@Override
	protected void onResume() {
		super.onResume();
		MessageListAdapter.fillMessageList(this, messages, null, false);
		messages.removeIf(m -> m.idFrom < 0 || !JNIODef.IS_SYSTEM_MSG_TYPE(m.type));
		adapter.notifyDataSetChanged();
	}

	@Override
	protected void onDestroy() {
		if (AppContext.systemMsgListActivity == this)
			AppContext.systemMsgListActivity = null;
		super.onDestroy();
	}
}
