/*
 * Runs a cleanup of the configuration database and shows its progress and outcome. onCreate lists
 * the current database size and a warning. The title bar's right button saves the configuration,
 * clears the vacuum status and starts a background thread that runs the vacuum. A CountdownTimer
 * then refreshes a message dialog through updateProgress with the elapsed time, and once the
 * thread reports completion it shows the result. The volatile vacuumState links the worker thread
 * to the UI. Any value other than 0 blocks further title-bar clicks and the back key, and the only
 * way out is the dialog's button.
 */
package com.aldador.aldadorMap;

import android.content.DialogInterface;
import android.content.res.Configuration;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;

import com.aldador.aldadorLib.CountdownTimer;
import com.aldador.aldadorLib.StringRes;

import java.util.ArrayList;

public class CfgDbCleanActivity extends BaseActivity2 implements View.OnClickListener, AdapterView.OnItemClickListener {
	ArrayList<ListItem> items = new ArrayList<ListItem>();
	SettingItemAdapter adapter = null;
	ListView listView;
	TitleBar titleBar;
	// 0: idle, 1: started, 2: vacuum running, 3: vacuum finished
	volatile int vacuumState = 0;
	
	@Override
    public void onConfigurationChanged(Configuration newConfig) {
    	super.onConfigurationChanged(newConfig);
    }

    @Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.list_title_bar);

		listView = (ListView) findViewById(R.id.listView_l);
		titleBar = new TitleBar(this);
		initTitleBar();
		listView.setOnItemClickListener(this);
		titleBar.init(this, true);
				
		adapter = new SettingItemAdapter(this, items);
		listView.setAdapter(adapter);
		loadItems();
	}
	
	@Override
	protected void onDestroy() {
		super.onDestroy();
	}
	
	/**
	 * Dialog button handler: whichever button is pressed, it finishes this activity with result
	 * code 20011 and no data, leaving the restart to the caller.
	 */
	private void onRestartDialogClick(DialogInterface dialog, int which) {
    	ViewUtil.finishWithResult(this, 20011, null);
	}
	
	/**
	 * Called on each timer tick with the timer itself. Elapsed seconds come from the htime
	 * difference and are shown as minutes and seconds, e.g. 125 becomes 02:05. Once the worker
	 * sets vacuumState to 3, the timer stops and the message is replaced by the error or the size
	 * summary plus the restart notice.
	 */
	private void updateProgress(int beginTime, MessageDialog md, CountdownTimer cdt) {
		int time = JNIOCommon.htime() - beginTime;
		String msg;
		
		msg = StringRes.format("%s: %02d:%02d", StringRes.localize("耗时"), time/60, time%60);
		
		if (vacuumState == 3) {
			cdt.stop();
			VcCfgdbVacuumStatus stu = JNIOVar.GetCfgVacuum();
			
			if (stu.iErrorFlag != 0) {
				msg = StringRes.format("%s: %s", StringRes.localize("整理出错"), StringUtil.fromUtf8(stu.strErr));
			} else {
				// Clamped at zero so a database that grew shows 0 saved instead of a negative
				// size.
				long savedsize = Math.max(0, stu.nOldDbSize - stu.nNewDbSize); 
				msg = StringRes.format("%s, %s: %s, %s: %s", StringRes.localize("整理完毕"), 
						StringRes.localize("整理后大小"),
						JNIOCommon.hfmtbytes(stu.nNewDbSize), 
						StringRes.localize("节省磁盘空间"), 
						JNIOCommon.hfmtbytes(savedsize));				
			}
			msg += StringRes.format("\n%s", StringRes.localize("您需要重新启动程序"));
			// The button text was cleared when the dialog opened, so the button only gets a label
			// once the run has finished.
			md.setButtonText(StringRes.localize("关闭"));
		}
		
		md.setMessage(msg);
		md.refresh();
	}
	
	void initTitleBar() {
		ViewUtil.setText(titleBar.titleView, StringRes.localize("配置数据库整理"));
		ViewUtil.setText(titleBar.rightButton, StringRes.localize("开始"));
	}
	
	/**
	 * Both rows use item id -1, so onItemClick's switch only logs them; they are information only.
	 */
	void loadItems() {
		items.clear();
		ListItem li;
		long dbsize = JNIOMapSrv.DbCfgGetSize();
		String info;
		
		info = StringRes.format("%s: %s", StringRes.localize("配置数据库大小"), JNIOCommon.hfmtbytes(dbsize));
		li = new ListItem(info, -1);	
		items.add(li);
		
		info = StringRes.localize("执行配置数据库整理将对当前配置数据库的数据进行分析清理，释放删除对象时遗留的磁盘空间。"
				+ "当数据库很大时可能会需要较长时间，为防止数据丢失整理时尽量不要切换到后台。" 
				+ "整理结束后，需要退出并重新启动应用程序。"
				+ "您确定要继续吗？");
		li = new ListItem(info, -1);								
		items.add(li);
		
		adapter.notifyDataSetChanged();
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		if (parent != listView)
			return;
		
		ListItem li = items.get(position);
		if (li == null)
			return;
		
		switch (li.itemId)
		{
		default: StringRes.log(li.itemId); break;
		}
	}

	@Override
	public void onClick(View v) {
		// vacuumState is never set back to 0, so after one run both title-bar buttons stay inert.
		if (vacuumState != 0)
			return;
		
		if (v == titleBar.leftButton) {
			finish();
		} else if (v == titleBar.rightButton) {
			int beginTime = JNIOCommon.htime();
			
			// Set before the thread starts so a second click or the back key is already blocked
			// during the save below.
			vacuumState = 1;
			JNIOMapSrv.DbSaveCfg(true, false);
			// Clears the shared status before the run so updateProgress does not read a previous
			// result.
			JNIOVar.ZeroCfgdbVacuum();
			
			Thread th = new Thread() {
				public void run()
				{
					// Written from the worker thread; the field is volatile so the timer callback
					// sees 2 and 3.
					vacuumState = 2;
					JNIOVar.DbCfgVacuum();
					vacuumState = 3;
				}
			};
			th.start();
			
			MessageDialog md;
			
			md = DialogUtil.showMessageDialog(this, StringRes.localize("配置数据库整理"), StringRes.format("%s: %02d:%02d",  StringRes.localize("耗时"), 0, 0),
					this::onRestartDialogClick, null);
			md.setButtonText(null);
			md.refresh();
			CountdownTimer cdt;
			
			// The lambda uses its own parameter because the local cdt is not yet assigned inside
			// its initializer.
			cdt = new CountdownTimer(cdt0->updateProgress(beginTime, md, cdt0));
			cdt.start(500, 500);		
		}
	}

	@Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
		// While a vacuum is pending or finished, BACK is consumed so the activity cannot be left
		// mid-run.
		if (vacuumState != 0) {
			if (keyCode == KeyEvent.KEYCODE_BACK)
				return true;
		}
		
		return super.onKeyDown(keyCode, event);
    }
}
