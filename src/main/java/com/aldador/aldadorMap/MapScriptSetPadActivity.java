/*
 * Edits a map animation script object: onCreate reads the object id from the intent, loads the
 * object's command and track arrays through the native layer, and shows each command as a
 * checkable list row, or shows the legacy script text instead. Menu actions insert, edit, copy,
 * cut, paste, delete, shift, toggle, sort or run commands by replacing mapScriptCmds, resyncing
 * cmdCount and calling rebuildItemList so the rows stay index-aligned with the array. Most editing
 * actions first go through ensureStopped, which offers to stop a playing animation before the
 * change. A RepeatTimer polls the play state every 100 ms to mark running rows and enable the run
 * and stop buttons, and trySave writes name, commands and tracks back before saving, sharing or
 * running.
 */
package com.aldador.aldadorMap;

import android.annotation.SuppressLint;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.res.Configuration;
import android.os.Bundle;
import android.os.Handler;
import android.view.MotionEvent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import com.aldador.aldadorLib.Action;
import com.aldador.aldadorLib.ActionMenu;
import com.aldador.aldadorLib.RepeatTimer;
import com.aldador.aldadorLib.StringRes;

import java.util.ArrayList;
import java.util.Arrays;

public class MapScriptSetPadActivity extends BaseMapActivity implements View.OnClickListener, RepeatTimer.Listener,
		AdapterView.OnItemClickListener, AdapterView.OnItemLongClickListener, View.OnLongClickListener, AdapterItemClickListener
{
	Button btnStop, btnRun, btnDel;
	TextView txtDel, txtSave, txtShareFnd, txtRun, txtStop, txtTrackSet, textViewName, textViewGroup,
			txtGroup;
	EditText editName, editScript;
	ImageView imgInsertEnd;
	ListView listViewCmd;
	LinearLayout linearLayoutToolbar,linearLayoutTrackSet;
	Button btnToolLeft, btnToolMiddle, btnToolRight;
	RelativeLayout relativeLayoutScript;
	TextView textViewTitle;

	/**
	 * One row per command; rebuildItemList clears and refills it so row i always describes
	 * mapScriptCmds[i], and the index stored in each row is what the menus pass back as a command
	 * index.
	 */
	ArrayList<ListItem> items = new ArrayList<ListItem>();
	/**
	 * Created only in the command branch of onCreate; rebuildItemList and refreshRunState call
	 * notifyDataSetChanged on it.
	 */
	ListItemAdapter adapter = null;

	/**
	 * Static, so one array is shared by every instance of this screen; every edit replaces the
	 * reference with the array the native call returns, and onDestroy clears it.
	 */
	static VcMapScriptCmd[] mapScriptCmds = null;

	/**
	 * Static like the command array; the track-set screen's result (request 104) re-reads its
	 * length into trackCount.
	 */
	static VcMapScriptTrack[] mapScriptTracks = null;

	/**
	 * Object being edited; trySave may replace it with the id returned by prepareObjForSave or by
	 * the native save call.
	 */
	int objId = 0;
	int groupId = 0;
	String name = "";
	String script = "";
	boolean returnSaveId = false;	// 保存时是否返回保存后id
	boolean returnDelId = false;	// 删除时是否返回
	/**
	 * Value from GetMapScriptCmdMd5, set once in onCreate; IsPlaying takes it with objId to decide
	 * whether this script is the one playing.
	 */
	int cmdMd5 = 0;
	/**
	 * lastPlayState holds the previous poll's playing flag (0 or 1); playState holds the button
	 * state 0, 1 or 2 computed in refreshRunState.
	 */
	int lastPlayState = 0, playState = 0;
	/**
	 * Set by every command edit; handleBack uses it to decide between finishing directly and
	 * offering save, and executeCmds saves first when it is set.
	 */
	boolean modified = false;	// 已编辑
	Button btnShareFnd,btnTitleLeft, btnTitleRight,btnTrackSet,btnSave;
	ImageView imgWndFull;
	/**
	 * Kept equal to mapScriptCmds.length after each edit; loops that index mapScriptCmds and items
	 * run up to this count.
	 */
	int cmdCount = 0;
	int trackCount=0;
	RepeatTimer refresher = new RepeatTimer();
	/**
	 * Position chosen when MapScriptCmdActivity was opened; the request 102 and 103 results insert
	 * at or edit this index.
	 */
	int pendingIndex = 0;

	@SuppressLint("ClickableViewAccessibility")
	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		// Bundle checks come before any view work, so a missing bundle or a zero object id
		// finishes the activity with nothing inflated.
		super.onCreate(savedInstanceState);
		if (!readBundleArgs())
		{
			finish();
			return;
		}
		ActivityUtils.setWindowMode(this, 2);

		setContentView(R.layout.map_script_set);

		ScrollView scrollView = (ScrollView) findViewById(R.id.scroollView_script);
		listViewCmd = (ListView) findViewById(R.id.listView_cmd);

		relativeLayoutScript = (RelativeLayout) findViewById(R.id.relativeLayout_script);
		textViewTitle = (TextView) findViewById(R.id.textView_tTitle);
		btnShareFnd = (Button)findViewById(R.id.btn_shareFnd);
		btnTitleLeft = (Button) findViewById(R.id.btn_titleLeft);
		btnTitleRight= (Button) findViewById(R.id.btn_titleRight);
		imgWndFull = (ImageView)findViewById(R.id.img_wnd_full);
		btnSave = (Button)findViewById(R.id.btn_save);
		btnDel = (Button) findViewById(R.id.btn_del);
		btnRun = (Button) findViewById(R.id.btn_run);
		btnStop= (Button) findViewById(R.id.btn_stop);
		btnTrackSet = (Button)findViewById(R.id.btn_track_set);

		txtShareFnd = (TextView) findViewById(R.id.txt_shareFnd);
		txtSave = (TextView) findViewById(R.id.txt_save);
		txtDel = (TextView) findViewById(R.id.txt_del);
		txtRun = (TextView) findViewById(R.id.txt_run);
		txtStop= (TextView) findViewById(R.id.txt_stop);
		txtTrackSet = (TextView)findViewById(R.id.txt_track_set);

		imgInsertEnd = (ImageView) findViewById(R.id.img_insert_end);
		textViewName = (TextView)findViewById(R.id.textView_name);
		editName = (EditText)findViewById(R.id.edit_name);
		editScript = (EditText)findViewById(R.id.edit_script);
		textViewGroup = (TextView)findViewById(R.id.textView_group);
		txtGroup = (TextView)findViewById(R.id.edit_group);
		linearLayoutTrackSet = (LinearLayout)findViewById(R.id.linearLayout_track_set);
		// applyLabels must run before loadObjData, which overwrites the title and save label for
		// temporary objects.
		applyLabels();
		if (!loadObjData())
		{
			finish();
			return;
		}
		ActivityUtils.updateFullScreenIcon(this, imgWndFull, AppSettings.fullScreen);
		CommentHelper.showGroupName(txtGroup, groupId);
		ActivityNav.setText(editScript, script);
		ActivityNav.setText(editName, name);
		ActivityUtils.initMultiLineEdit(editScript);

		ActivityNav.setVisibility(btnTitleRight, View.VISIBLE);

		btnTitleLeft.setOnClickListener(this);
		imgWndFull.setOnClickListener(this);
		btnTitleRight.setOnClickListener(this);
		btnShareFnd.setOnClickListener(this);
		btnSave.setOnClickListener(this);
		btnDel.setOnClickListener(this);
		btnRun.setOnClickListener(this);
		btnStop.setOnClickListener(this);
		txtGroup.setOnClickListener(this);
		btnTrackSet.setOnClickListener(this);
		imgInsertEnd.setOnClickListener(this);
		linearLayoutTrackSet=(LinearLayout)findViewById(R.id.linearLayout_track_set);

		linearLayoutTrackSet.setVisibility(View.VISIBLE);

		linearLayoutToolbar=(LinearLayout)findViewById(R.id.linearLayout_toolbarBtnTxtBtn);
        btnToolLeft=(Button)findViewById(R.id.btn_toolLeft);
        btnToolMiddle=(Button)findViewById(R.id.btn_toolMiddle);
        btnToolRight=(Button)findViewById(R.id.btn_toolRight);


		// A stored legacy script text is shown read-only with a notice that JS script animation is
		// no longer supported; the command list and toolbar are hidden and no adapter is created
		// in that case.
		if (script != null && !"".equals(script) && !script.isEmpty())
		{
			ActivityUtils.showMessage(this, null, StringRes.get("JS脚本动画的方式已废弃, 若要继续使用JS脚本动画请下载V9.7.1或者更早的版本"));
			ActivityNav.setText(editScript, script);
			listViewCmd.setVisibility(View.GONE);
			linearLayoutToolbar.setVisibility(View.GONE);
		}
		else
		{
			// Command mode: the text editor is hidden, the list gets the adapter, tap toggles a
			// row, long press opens the command menu, and the toolbar's left button opens the same
			// menu.
			ActivityNav.setVisibility(editScript, View.GONE);

			listViewCmd.setVisibility(View.VISIBLE);
			adapter = new ListItemAdapter(this, items);
			listViewCmd.setAdapter(adapter);
			listViewCmd.setOnItemClickListener(this);
			listViewCmd.setOnItemLongClickListener(this);

			relativeLayoutScript.setOnLongClickListener(this);

			ActivityNav.setText(btnToolLeft, StringRes.get("指令操作"));
			btnToolLeft.setOnClickListener(this);

			// hide middle and right buttons
			ActivityNav.setVisibility(btnToolMiddle, View.GONE);
			ActivityNav.setVisibility(btnToolRight, View.GONE);


			rebuildItemList();
		}

		// Refreshes the commands' timing through the native layer, stores the refreshed array
		// back, and keeps its digest for IsPlaying.
		int nCmdMd5 = JNIOMapSrv.GetMapScriptCmdMd5(mapScriptCmds = JNIOMapSrvFunc.RefreshMapScriptCmdListTime(mapScriptCmds, false, objId));
		cmdMd5 = nCmdMd5;
		JNIOMapSrv.GetMapScriptNotUseTextAudio(mapScriptCmds);
		refresher.setListener(this);
		// Polls every 100 ms; onTimer forwards each tick to refreshRunState.
		refresher.start(100, 100);
		btnStop.setEnabled(false);
		// keep the outer scroll view from stealing touches while the list is touched
		listViewCmd.setOnTouchListener((v, event) -> {
            scrollView.requestDisallowInterceptTouchEvent(event.getAction() != MotionEvent.ACTION_UP);
            return false;
        });
		// Cleared last because the setup calls above do not count as user edits.
		modified = false;
	}

	@Override
	protected void onDestroy()
	{
		// The timer is stopped before the static arrays are cleared, so refreshRunState cannot run
		// against a null array after destruction.
		refresher.stop();
		mapScriptCmds = null;
		mapScriptTracks = null;
		super.onDestroy();
	}

	@Override
	public void onBackPressed()
	{
		handleBack();
	}

	@Override
	public void onTimer(RepeatTimer timer)
	{
		// Only the refresher timer is acted on; ticks from any other RepeatTimer are ignored.
		if(timer == refresher)
		{
			refreshRunState();
		}
	}

	/**
	 * Fills objId, groupId and the two return flags from the launching intent; returns false when
	 * there is no bundle or idObj is 0, and onCreate then finishes.
	 */
	boolean readBundleArgs()
	{
		Bundle bundle = this.getIntent().getExtras();
		if(null==bundle)
		{
			LogUtil.log(this, "InitBundleData bundle == null");
			return false;
		}
		objId = bundle.getInt("idObj");
		returnSaveId = bundle.getBoolean("bReturnSaveId");
		returnDelId = bundle.getBoolean("bReturnDelId");
		groupId = bundle.getInt("idGroup");
		if (0 == objId)
		{
			LogUtil.log(this, "InitBundleData idObj == 0");
			return false;
		}
		return true;
	}

	/**
	 * Sets the title and save label, then loads the name, commands or script text and tracks from
	 * the object tree. Every return after GetObjItemFromTree1 calls UnLockObj(true), and a new
	 * early return needs to do the same.
	 */
	boolean loadObjData()
	{
		String title = StringRes.format("%s", StringRes.get("动画设置"));
		String saveText = StringRes.get("保存");
		// Temporary objects get a suffix: a company favorite suffix when the object is in that
		// tree, otherwise a temporary suffix plus a save button relabelled to add to favorites.
		if (JNIODef.IS_TMP_OBJID(objId))
		{
			if (JNIOMapSrv.IsObjItemFromCompFavoriteTree(objId, true))
			{
				title = title + StringRes.format("[%s]", StringRes.get("企业云收藏夹"));
			}
			else
			{
				title = title + StringRes.format("[%s]", StringRes.get("临时"));
				saveText = StringRes.get("添加到收藏夹");
			}
		}
		ActivityNav.setText(textViewTitle, title);
		ActivityNav.setText(txtSave, saveText);

		VcObjItem objItem = new VcObjItem();
		VcObjItem treeItem = JNIOMapSrv.GetObjItemFromTree1(objId, true, objItem);
		if (treeItem == null)
		{
			JNIOMapSrv.UnLockObj(true);
			return false;
		}
		VcMapScript mapScript = JNIOMapSrv.GetObjItemObjScript(treeItem.lpThis, 53);
		int parentGroupId = JNIOCommon.CheckGetObjGroupId(objId, treeItem.idParent, objItem.lpThis, false);
		if (mapScript == null)
		{
			JNIOMapSrv.UnLockObj(true);
			return false;
		}
		// A group id passed in the intent wins; only 0 falls back to the object's parent group.
		if (groupId == 0)
		{
			groupId = parentGroupId;
		}
		name = ConvertUtil.bytesToStr(mapScript.strName);
		// Commands take precedence: the legacy script text is read only when the object has no
		// commands, which decides which UI branch onCreate shows.
		if (mapScript.pMsc != null && mapScript.nMsc > 0)
		{
			if ((mapScriptCmds = JNIOmShare.NewMapScriptCmd(mapScript)) != null)
			{
				// cmdCount is set only when NewMapScriptCmd returned an array, so it stays 0 if
				// that copy fails.
				cmdCount = mapScript.nMsc;
			}
		}
		else
		{
			byte[] pstrScript = mapScript.pstrScript;
			if (pstrScript != null)
			{
				script = ConvertUtil.bytesToStr(pstrScript);
			}
		}
		if (mapScript.pMst != null && mapScript.nMst > 0 && (mapScriptTracks = JNIOmShare.NewMapScriptTrack(mapScript)) != null)
		{
			trackCount = mapScript.nMst;
		}
		JNIOMapSrv.UnLockObj(true);
		return true;
	}

	/**
	 * Called on each timer tick. State 0 means not playing, 1 playing with pos[0] at 0, 2 playing
	 * with pos[0] above 0; Run is enabled for 0 and 2, Stop for 1 and 2.
	 */
	void refreshRunState() {
		if (mapScriptCmds == null) return;

		int[] pos = new int[1];
		boolean bAni = JNIOMapSrv.IsPlaying(cmdMd5, objId, pos);
		int state = 0;
		int playFlag = 0;

		if (bAni) {
			state = pos[0] > 0 ? 2 : 1;
			playFlag = 1;
		}

		// The row loop runs on every tick while playing, and once more on the tick where playing
		// stops so the running markers get removed.
		if (lastPlayState != playFlag || playFlag != 0) {
			lastPlayState = playFlag;
			long ms = JNIOMapSrvFunc.GetCurrentRunUsec(true, null) / 1000;

			for (int i = 0; i < cmdCount; i++) {
				long[] startMS = new long[] { -1 };
				long[] holdMS = new long[] { -1 };
				long[] endMS = new long[] { -1 };

				boolean bStarted = false;

				if (bAni) {
					if (JNIOMapSrv.GetMapScriptCmdStatus(mapScriptCmds[i].iCmdID, mapScriptCmds[i].pCmdArgv) == 0) {
						JNIOMapSrv.GetMapScriptCmdTime(mapScriptCmds[i].iCmdID, mapScriptCmds[i].pCmdArgv, startMS, holdMS, endMS);
					}

					// A row counts as running when its start and end are both known and the
					// current time falls in [start, end); for start 1000 and end 3000, ms 2999
					// runs but ms 3000 does not.
					if (startMS[0] >= 0 && endMS[0] >= 0 && ms >= startMS[0] && endMS[0] > ms) {
						bStarted = true;
					}
				}

				String strDesc = bStarted ? StringRes.get("正在运行") : "";
				String oldDesc = items.get(i).text;

				// The running marker is appended once and stripped when the command leaves its
				// window, and the adapter is notified only when the text actually changes.
				if (!"".equals(strDesc) && !oldDesc.contains(strDesc)) {
					items.get(i).text += strDesc;
					adapter.notifyDataSetChanged();
				} else if ("".equals(strDesc) && oldDesc.contains(StringRes.get("正在运行"))) {
					items.get(i).text = oldDesc.replace(StringRes.get("正在运行"), "");
					adapter.notifyDataSetChanged();
				}
			}
		}

		// Buttons are touched only on a state change, so clicks between ticks do not get
		// overridden.
		if (playState != state) {
			playState = state;

			btnRun.setEnabled(playState == 0 || playState == 2);
			txtRun.setEnabled(btnRun.isEnabled());

			btnStop.setEnabled(playState == 1 || playState == 2);
			txtStop.setEnabled(btnStop.isEnabled());
		}
	}

	void applyLabels() {
		ActivityNav.setText(textViewTitle, StringRes.get("动画设置"));
		ActivityNav.setText(btnTitleRight, StringRes.get("保存"));
		ActivityNav.setText(textViewName, StringRes.get("名称"));
		ActivityNav.setText(textViewGroup, StringRes.join("奥维对象", "文件夹"));

		ActivityNav.setText(txtSave, StringRes.get("保存"));
		ActivityNav.setText(txtDel, StringRes.get("删除"));
		ActivityNav.setText(txtRun, StringRes.get("运行"));
		ActivityNav.setText(txtStop, StringRes.get("停止运行"));
		ActivityNav.setText(txtTrackSet, StringRes.get("轨道模式"));
		ActivityNav.setText(txtShareFnd, StringRes.get("分享"));
		editName.setHint(StringRes.get("请输入"));
	}

	/**
	 * Rebuilds every row from mapScriptCmds, reading description, times and status from the native
	 * layer, so it must be called after each change to the array or its marks. Requires adapter to
	 * be set.
	 */
	public void rebuildItemList() {
		items.clear();
		if (mapScriptCmds != null&&mapScriptCmds.length>0) {
			for (int i = 0; i < mapScriptCmds.length; i++) {
				long[] startMS = new long[] { -1 };
				long[] holdMS = new long[] { -1 };
				long[] endMS = new long[] { -1 };

				String szDesc = ConvertUtil.bytesToStr(JNIOMapSrv.GetMapScriptCmdDesc(mapScriptCmds[i].iCmdID, mapScriptCmds[i].pCmdArgv)).replaceAll("\\n", "");
				JNIOMapSrv.GetMapScriptCmdTime(mapScriptCmds[i].iCmdID, mapScriptCmds[i].pCmdArgv, startMS, holdMS, endMS);

				// Builds the multi-line row text with a 1-based serial number; a negative hold or
				// end time leaves that label empty. For index 0 with start 0, hold -1 and end
				// 2000, the rows read 1, 0 ms, blank, 2000 ms, then the description.
				String strTmp = StringRes.format("%s: %d", StringRes.get("序号"), i + 1)
						+ StringRes.format("\n%s: %d ms", StringRes.get("起始时间"), startMS[0])
						+ (holdMS[0] >= 0 ? StringRes.format("\n%s: %d ms", StringRes.get("持续时间"), holdMS[0])
						: StringRes.format("\n%s:", StringRes.get("持续时间")))
						+ (endMS[0] >= 0 ? StringRes.format("\n%s: %d ms", StringRes.get("终止时间"), endMS[0])
						: StringRes.format("\n%s:", StringRes.get("终止时间")))
						+ StringRes.format("\n%s: %s", StringRes.get("指令"), szDesc);

				ListItem f = new ListItem(strTmp, 11);

				f.showCheckBox = true;
				f.itemListener = this;

				f.index = i;
				f.cmdId = mapScriptCmds[i].iCmdID;

				f.startMsec = startMS[0];
				// The row keeps the cut and copy mark from bTmp.
				f.tmpFlag = mapScriptCmds[i].bTmp;

				f.status = JNIOMapSrv.GetMapScriptCmdStatus(mapScriptCmds[i].iCmdID, mapScriptCmds[i].pCmdArgv);
				f.cmdDesc = szDesc;

				f.status = JNIOMapSrv.GetMapScriptCmdStatus(mapScriptCmds[i].iCmdID, mapScriptCmds[i].pCmdArgv);

				f.flags = 4096;
				items.add(f);
			}
		}


		adapter.notifyDataSetChanged();
	}

	/**
	 * Validates and saves the name, script text, commands and tracks. With bQuery true on a
	 * company favorite group it returns true without writing, and otherwise bQuery is passed
	 * through to the native calls. Returns false after showing a message when a check fails.
	 */
	public boolean trySave(boolean bQuery)
	{
		String strName = ActivityNav.getText(editName);
		String strScript = ActivityNav.getText(editScript);
		byte[] pName = ConvertUtil.strToBytes(strName);
		byte[] pScript = ConvertUtil.strToBytes(strScript);
		if ((null == pName)||(null == pScript))
		{
			ActivityUtils.showToast(this, StringRes.get("未知错误"));
			return false;
		}

		if (null == mapScriptCmds || cmdCount <= 0)
		{
			ActivityUtils.showToast(this, StringRes.get("请至少添加一条动画指令"));
			return false;
		}
		// Non-VIP users may save at most 10 commands; 11 commands are refused with a message.
		if (!JNIOMapSrv.IsVip() && mapScriptCmds != null && cmdCount > 10)
		{
			ActivityUtils.showMessage(this, null, StringRes.get("需要VIP才能保存超过10条动画指令"));
			return false;
		}

		// The name's byte length must stay below MAX_NAME_LEN, so a name exactly that many bytes
		// long is rejected.
		if (pName.length >= JNIODef.MAX_NAME_LEN())
		{
			CommentHelper.showTooLong(this, StringRes.get("名称"), JNIODef.MAX_NAME_LEN(), pName.length);
			return false;
		}
		// The group id, not the object id, selects the company favorite path, which saves through
		// JNICompFavo and reports any nonzero return code.
		boolean bInComTemp = JNIOMapSrv.IsObjItemFromCompFavoriteTree(groupId, true);
		if (bInComTemp)
		{
			if (bQuery) return true;
			int ret = JNICompFavo.SetObjMapScriptInfo(objId, groupId, pName, pScript, mapScriptCmds, cmdCount, mapScriptTracks, trackCount);
			if (0 == ret) return true;
			ActivityUtils.showErrorCode(this, ret);
			return false;
		}
		// prepareObjForSave returns the id to write to, or 0 to abort; objId is updated before the
		// writability checks use it.
		int nRealObjId = ActivityUtils.prepareObjForSave(this, objId, groupId);
		if (nRealObjId == 0) return false;
		objId = nRealObjId;

		int realGroupId = JNIOMapSrv.CheckGetRealSaveGroup(groupId, nRealObjId, bQuery);
		if (!ActivityUtils.checkObjWritable(this, nRealObjId, realGroupId, bQuery, true, 0)) return false;
		if (!ActivityUtils.checkGroupWritable(this, realGroupId)) return false;


		int[] pNewId = { 0 };
		int retId = JNIOMapSrv.SetObjMapScriptInfo(nRealObjId, groupId, pName, pScript, bQuery, pNewId, true, mapScriptCmds, cmdCount, mapScriptTracks, trackCount);
		JNIOMapSrv.CkDirectSaveCfg(true);
		// A successful save can return a new id, which becomes objId so later share, run or
		// finishWithObjId calls use it.
		if (retId != 0) objId = retId;
		return retId != 0;
	}

	/**
	 * Checks write access, asks for confirmation, then removes the object from the tree, saves the
	 * configuration and redraws the map. It finishes with the object id when the caller asked for
	 * it, otherwise with a plain finish.
	 */
	void confirmDelete() {
		if (!ActivityUtils.checkObjWritable(this, objId, 0, false, true, 0)) return;
		ActivityUtils.showConfirm(this, null, StringRes.replaceArg(StringRes.get("确定要删除此%1吗？"), MapIdUtils.getObjTypeName(53)),
				(dialog, which)->
				{
					if (!ActivityUtils.checkCanDelete(this, objId)) return;
					JNIOMapSrv.DelObjItemInTree(objId, 53); // map script object type
					JNIOMapSrv.CkDirectSaveCfg(true);
					if (null != AppState.mapView) AppState.mapView.refreshMap();
					if (returnDelId)
					{
						ActivityNav.finishWithObjId(this, objId, groupId);
					}
					else
					{
						finish();
					}
				});
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data)
	{
		// ActivityNav gets the first chance at every result; a non-negative return means it was
		// handled.
		if ((ActivityNav.handleResult(this, requestCode, resultCode, data)) >= 0) return;
		Bundle bd = ActivityNav.getResultBundle(resultCode, data);
		if (null == bd) return;
		// Request codes are the ones this activity starts with: 101 group picker, 102 insert
		// command, 103 edit command, 104 track settings.
		if(requestCode == 101) {
			int grpId = bd.getInt("idGroupSel");
			// A returned group id of 0 leaves the current group unchanged.
			if(0 == grpId) return;
			groupId = grpId;
			CommentHelper.showGroupName(txtGroup, groupId);
		} else if (requestCode == 102) {
			int cmdId = bd.getInt("iDstCmd");
			long cmdArgv = bd.getLong("lpDstCmd");
			// Inserts the returned command at pendingIndex, which openCmdInserter set from the
			// insert position it was called with.
			VcMapScriptCmd[] lpMapScriptCmd = JNIOmShare.InsertMemItem(
					mapScriptCmds, cmdCount, pendingIndex, cmdId, cmdArgv, objId);
			if (lpMapScriptCmd == null) {
				ActivityUtils.showToast(this, StringRes.get("未知错误"));
				return;
			}
			mapScriptCmds = lpMapScriptCmd;
			cmdCount = mapScriptCmds.length;
			modified = true;
			rebuildItemList();
		} else if (requestCode == 103) {
				// Editing replaces the command at pendingIndex, which editCmd set; a null result
				// leaves the list unchanged and shows no message.
				Action func_edit = () ->
				{
					int editCmdId = bd.getInt("iDstCmd");
					long editCmdArgv = bd.getLong("lpDstCmd");
					VcMapScriptCmd[] lpMapScriptCmd = JNIOmShare.EditMemItem(
							mapScriptCmds, cmdCount, pendingIndex, editCmdId, editCmdArgv);
					if (lpMapScriptCmd == null) return;
					mapScriptCmds = lpMapScriptCmd;

					cmdCount = mapScriptCmds.length;
					modified = true;
					rebuildItemList();
				};

				// If the animation is playing, the edit runs only after the user agrees to stop
				// it; otherwise it runs at once.
				if (ensureStopped(true, func_edit))
				{
					return;
				}
				func_edit.run();

		}  else if(requestCode == 104){
			// The track screen may have replaced the static arrays, so the counts are re-read from
			// their lengths.
			if(mapScriptCmds!=null){
				cmdCount = mapScriptCmds.length;
			}
			if(mapScriptTracks!=null){
				trackCount = mapScriptTracks.length;
			}
			modified = true;
			rebuildItemList();
		}
	}

	/**
	 * Refuses when more than one row is checked; otherwise opens MapScriptCmdActivity with the
	 * command's id and argument handle and remembers the index for the request 103 result.
	 */
	void editCmd(final int index)
	{
        ArrayList<ListItem> selList = ListItem.getSelected(items);
        if (selList.size() > 1)
        {
	        ActivityUtils.showToast(this, StringRes.get("请选择单个条目"));
	        return;
        }
		Bundle b = new Bundle();
		b.putInt("iCmdId", mapScriptCmds[index].iCmdID);
		b.putLong("lpCmdArgv", mapScriptCmds[index].pCmdArgv);
		b.putInt("idObj", objId);
		pendingIndex = index;
		ActivityNav.startForResult(this, MapScriptCmdActivity.class, 103, b);
	}
	
	/**
	 * Returns the indices of the checked rows plus nCmd when nCmd is not among them. The result is
	 * sorted only when nCmd was already checked: checked [3, 1] with nCmd 1 gives [1, 3], while
	 * checked [3, 1] with nCmd 5 gives [3, 1, 5].
	 */
	int[] getSelectedIndices(int nCmd)
	{
		ArrayList<ListItem> selList = ListItem.getSelected(items);
		ArrayList<Integer> al = new ArrayList<Integer>();
		boolean bFindCmd = false;
		for (ListItem f : selList)
		{
			if (f.index == nCmd)
			{
				bFindCmd = true;
			}
			al.add(f.index);
		}
		if(!bFindCmd)
		{
			al.add(nCmd);
		}
		
		Integer[] cmdArr = al.toArray(new Integer[0]);
		int cmdSel[] = ActivityUtils.toIntArray(cmdArr);
		if (bFindCmd)
		{
			Arrays.sort(cmdSel);
		}
		return cmdSel;
	}

	/**
	 * Marks the selected commands with bTmp 2, which paste counts as cut, after passing the array
	 * through ResetMapScriptCmdTmpValue.
	 */
	void markCut(int nCmd)
	{
		mapScriptCmds = JNIOMapSrv.ResetMapScriptCmdTmpValue(mapScriptCmds);
		if (mapScriptCmds != null) cmdCount = mapScriptCmds.length;

		int[] cmdSel = getSelectedIndices(nCmd);
		for (int cmd : cmdSel)
		{
			mapScriptCmds[cmd].bTmp = 2;
		}
		rebuildItemList();
	}
	
	/**
	 * Marks the selected commands with bTmp 1, which paste counts as copied, after the same reset
	 * call used by markCut.
	 */
	void markCopy(final int nCmd)
	{
		mapScriptCmds = JNIOMapSrv.ResetMapScriptCmdTmpValue(mapScriptCmds);
		if (mapScriptCmds != null) cmdCount = mapScriptCmds.length;

		int[] cmdSel = getSelectedIndices(nCmd);
		for (int cmd : cmdSel)
		{
			mapScriptCmds[cmd].bTmp = 1;
		}
		rebuildItemList();
	}
	/**
	 * Pastes the marked commands at the clicked row or the single selected row. It stops with an
	 * error when both copy and cut marks exist, and passes whether copy marks exist as the last
	 * argument.
	 */
	void paste(final int nCmd)
	{
		int cComIdx = 0;
		int cComCount = 0, cCutCount = 0;
		for (cComIdx = 0; cComIdx < cmdCount; cComIdx++)
		{
			if (mapScriptCmds[cComIdx].bTmp == 1)
			{
				cComCount++;
			}
			if (mapScriptCmds[cComIdx].bTmp == 2)
			{
				cCutCount++;
			}
		}
		if (cComCount > 0 && cCutCount > 0)
		{
			ActivityUtils.showToast(this, StringRes.get("未知错误"));
			return;
		}

        ListItem selItem = ListItem.getSingleSelected(items);
        // A single selected row that differs from the clicked row is rejected rather than guessing
        // which target was meant.
        if (selItem != null && nCmd != selItem.index)
        {
	        ActivityUtils.showToast(this, StringRes.get("请选择单个条目"));
	        return;
        }
		mapScriptCmds = JNIOMapSrv.PasteMapScriptCmdByTmp(mapScriptCmds, cmdCount, selItem != null ? selItem.index : nCmd, cComCount > 0);
		if (mapScriptCmds != null) cmdCount = mapScriptCmds.length;
		modified = true;
		rebuildItemList();
	}
	
	/**
	 * Runs the selected commands on their own. Unsaved edits are saved first, then the commands
	 * are copied into a fresh array and handed to runScriptCmds, which restarts the refresher on
	 * success.
	 */
	void executeCmds(final int nCmd)
	{
		int[] cmdSel = getSelectedIndices(nCmd);

		int selCount = cmdSel.length;
		if (selCount <= 0)
		{
			ActivityUtils.showToast(this, StringRes.get("请至少选择一个条目"));
			return;
		}

		if (modified)
		{
			if (!trySave(false)) return;

		}

		VcMapScriptCmd[] newCmds = new VcMapScriptCmd[selCount];

		for (int i = 0; i < selCount; i++)
		{
			newCmds[i] = new VcMapScriptCmd();
		}

		final int[] newCmdPos = new int[selCount];

		int i, cmdNew = 0, cmdNewPos = 0;
		int[] pnUsec = { 0 };
		for (i = 0; i < selCount; i++)
		{
			int cmdId = mapScriptCmds[cmdSel[i]].iCmdID;
			long pArgv = mapScriptCmds[cmdSel[i]].pCmdArgv;
			// Map animation commands go through AdjMapScriptCmdTime, which returns a replacement
			// array and accumulates time in pnUsec; a null return skips that command.
			if (cmdId == JNIODef.MAP_SCRIPT_CMD_MAP2_ANIMATE)
			{
				VcMapScriptCmd[] adjCmds = JNIOMapSrv.AdjMapScriptCmdTime(newCmds, pArgv, selCount, pnUsec, objId);
				if (adjCmds == null) continue;
				newCmds = adjCmds;
			}
			else
			{
				int[] pidCopy = { 0 };
				long pCopy = JNIOMapSrv.NewMapScriptCmdArgv(cmdId, pArgv, pidCopy);
				// Any other command gets a fresh argument copy; if the copy fails the whole run is
				// abandoned without a message.
				if (pCopy == 0 || pidCopy[0] == 0) return;

				newCmds[cmdNew].iCmdID = pidCopy[0];
				newCmds[cmdNew].pCmdArgv = pCopy;
				cmdNew++;
			}
			// newCmdPos records the selection position i for every command that was not skipped.
			newCmdPos[cmdNewPos++] = i;
		}

		AppSettings.runningScriptObjId = objId;

		if (ActivityUtils.runScriptCmds(this, newCmds, objId, newCmdPos))
		{
			refresher.start(100, 100);
		}
	}

	void deleteCmds(final int nCmd)
	{
		int[] cmdSel = getSelectedIndices(nCmd);

		mapScriptCmds = JNIOMapSrv.DelMapScriptCmdByIndex(mapScriptCmds, cmdCount, cmdSel, cmdSel.length);
		if (mapScriptCmds != null) cmdCount = mapScriptCmds.length;
		modified = true;
		rebuildItemList();
	}

	/**
	 * Shifts the selected commands' start times by the typed millisecond span; empty input or a
	 * span that parses to 0 is rejected with a toast.
	 */
	void adjustCmdTime(final int nCmd, String strTm, String strName)
	{
		if (strTm.length() <= 0)
		{
			ActivityUtils.showToast(this, StringRes.get("不能为空"));
			return;
		}
		long lMsSpan = JNIOCommon.hatoll(strTm);
		if (lMsSpan == 0)
		{
			ActivityUtils.showToast(this, StringRes.get("无效时间"));
			return;
		}
		int[] cmdSel = getSelectedIndices(nCmd);
		mapScriptCmds = JNIOMapSrv.AdjScriptTm(mapScriptCmds, cmdSel, lMsSpan);
		if (mapScriptCmds != null)
		{
			cmdCount = mapScriptCmds.length;
		}
		modified = true;
		rebuildItemList();
	}

	void showAdjustTimeDialog(final int nCmd)
	{
		PickerDialogs.showInputDialog(this, (s, strName) ->
				{
					adjustCmdTime(nCmd, s, strName);
				}, null, StringRes.get("调整指令开始时间"), StringRes.get("毫秒数(负数表示将时间往前调整)"),
				"-1000 ms", null, null, null, 4, 0, null,
				"", null, 0, 0, true);
	}
	
	/**
	 * Opens the command editor in add mode with a suggested start time and a template command.
	 * With nCmd at 0 or above, only the command at nCmd - 1 is considered; with nCmd negative, all
	 * commands are.
	 */
	void openCmdInserter(int nCmd)
	{
		boolean blManual=(nCmd < 0&&cmdCount!=0)?true:false;

		// latest end time (start time if there is none) of the commands considered
		long nAdd = blManual?-1:0;
		for (int i = 0; i < cmdCount; i++)
		{
			if(nCmd >= 0&&nCmd-1!=i) continue;
			long[] startMS = new long[] { -1 };
			long[] holdMS = new long[] { -1 };
			long[] endMS = new long[] { -1 };

			JNIOMapSrv.GetMapScriptCmdTime(mapScriptCmds[i].iCmdID, mapScriptCmds[i].pCmdArgv, startMS, holdMS, endMS);
			long[] timeMS = endMS[0] >= 0 ? endMS : startMS;

			if (timeMS[0] >= 0
					&& nAdd < timeMS[0])
			{
				nAdd = timeMS[0];
			}
		}
		Bundle b = new Bundle();
		b.putInt("idObj", objId);
		b.putBoolean("bAdd", true);
		b.putLong("lCmdStartMsec", nAdd);
		// nAdd is reused as the template index: the first checked row, else the last command, else
		// none when the list is empty.
		nAdd = -1;
		ArrayList<ListItem> selList = ListItem.getSelected(items);
		if (selList.size() > 0)
		{
			nAdd = selList.get(0).index;
		}

		if (nAdd < 0 && cmdCount > 0)
		{
			nAdd = cmdCount - 1;
		}
		if (nAdd >= 0)
		{
		b.putInt("iCmdId", mapScriptCmds[(int)nAdd].iCmdID);
		b.putLong("lpCmdArgv", mapScriptCmds[(int)nAdd].pCmdArgv);
	}
		// pendingIndex keeps the insert position for the request 102 result.
		this.pendingIndex = nCmd;
		ActivityNav.startForResult(this, MapScriptCmdActivity.class, 102, b);
	}

	void toggleCmdStatus(final int nCmd)
	{
		int[] cmdSel = getSelectedIndices(nCmd);
		for (int cmd : cmdSel)
		{
			JNIOMapSrv.SwitchScriptStatus(mapScriptCmds[cmd].iCmdID, mapScriptCmds[cmd].pCmdArgv);
		}
		modified = true;
		rebuildItemList();
	}
	
	/**
	 * Saves, deletes text and audio resources the script no longer uses, then shows the save
	 * result. Its callback finishes with the object id when requested, and with a result only when
	 * the save button started it.
	 */
	void confirmSave(final View view) {
		if (!trySave(false)) return;
		JNIOMapSrv.DelMapScriptNotUseTextAudio(mapScriptCmds);	//删除脚本没使用的文字和音频
		ActivityUtils.showSaveResult(this, null, (di,w)->
		{
			if (returnSaveId) {
				ActivityNav.finishWithObjId(this, objId, groupId);
			}
		if (view == btnSave) {
			ActivityNav.finishWithResult(this, null);
		} else {
			finish();
		}
		}, false);

		// The running-script marker is cleared after saving unless the setting to keep scripts
		// playing is on.
		if(!AppSettings.keepScriptPlaying) AppSettings.runningScriptObjId = 0;
	}

	/**
	 * With unsaved edits it offers save and exit, stay, or exit without saving; with none it
	 * finishes at once.
	 */
	void handleBack() {
		if(!AppSettings.keepScriptPlaying) AppSettings.runningScriptObjId = 0;
		final Action func_exit = ()->
		{
			if (!modified)
			{
				finish();
			}
			else
			{
				confirmSave(btnTitleLeft);
			}
		};

		if(modified)
		{
			DialogInterface.OnClickListener saveListener = (dialog, which) -> func_exit.run();
			DialogInterface.OnClickListener discardListener = (dialog, which) -> ActivityNav.finishWithResult(this, null);
			ActivityUtils.showThreeChoiceDialog(this, StringRes.get("温馨提示"),
					StringRes.get("地图动画的指令已修改且未保存, 确定要继续退出吗？"),
					saveListener, StringRes.get("保存并退出"), null, StringRes.get("不退出"), discardListener,
					StringRes.get("不保存退出"));
		}
		else
		{
			func_exit.run();
		}
	}

	@Override
	public void onAdapterItemClick(ArrayAdapter<?> adapter, int actId, View v, ListItem f, Object tag) {
		// Only command rows (type 11) open the editor, using actId as the command index.
		if (f.itemType == 11) {
			// 编辑指令
			editCmd(actId);

		}
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int index, long id)
	{
		if (parent == listViewCmd)
		{
			ListItem f = items.get(index);
			if (f == null) return;
			StringRes.traceInt(f.itemType);
			switch (f.itemType)
			{
				case 11:
					// A tap only toggles the row's check mark; the checked rows are the selection
					// used by every menu action.
					f.checked = !f.checked;
					adapter.notifyDataSetChanged();
					break;
				default:
					break;
			}
		}
	}

	@Override
	public boolean onItemLongClick(AdapterView<?> parent, View view, int index, long id)
	{
		boolean bHandle = true;
		if (parent == listViewCmd)
		{
			ListItem f = items.get(index);
			if (f == null) return false;

			// 长按显示菜单
			showCmdMenu(false, index);
		}
		return bHandle;
	}




	@Override
	public void onConfigurationChanged(Configuration newConfig) {
		super.onConfigurationChanged(newConfig);

		// Defers the full-screen icon update by 250 ms after the configuration change.
		Handler hd = new Handler();
		Runnable r = new Runnable()
		{
			@Override
			public void run() {
				updateFullIcon();
			}
		};
		hd.postDelayed(r, 250);
	}

	void updateFullIcon(){
		ActivityUtils.updateFullScreenIcon(this, imgWndFull, AppSettings.fullScreen);
	}

	/**
	 * Publishes one ScriptCmdInfo per row into MapScriptTrackSetActivity's static list before that
	 * screen opens. With no rows the list is left as it was.
	 */
	void prepareTrackSet(){
		if(items==null||mapScriptCmds==null){
			return;
		}
		int cmdSize = items.size();
		if (cmdSize > 0) {
			//组装当地图脚本动画中所有指令信息
			MapScriptTrackSetActivity.cmdInfoList = new ArrayList<>();
			for (int i = 0; i < cmdSize; ++i) {
				ScriptCmdInfo trackTmp = new ScriptCmdInfo();

				trackTmp.desc = items.get(i).cmdDesc; // command description
				trackTmp.cmdId = items.get(i).cmdId;

				// Map animation, attached audio and attached video commands are flagged as
				// playback commands.
				trackTmp.isPlaybackCmd = trackTmp.cmdId == JNIODef.MAP_SCRIPT_CMD_MAP2_ANIMATE ||trackTmp.cmdId == JNIODef.MAP_SCRIPT_CMD_ATTA_AUDIO ||
						trackTmp.cmdId == JNIODef.MAP_SCRIPT_CMD_ATTA_VIDEO;
				trackTmp.index = items.get(i).index;
				trackTmp.objId = objId;

				MapScriptTrackSetActivity.cmdInfoList.add(trackTmp);
			}
		}
	}

	@Override
	public boolean onLongClick(View v){
		ActionMenu addMenu = new ActionMenu();
		addMenu.add(StringRes.get("插入指令"), ()-> addCmdChecked());
		PickerDialogs.showMenu(this, StringRes.get("指令操作"), addMenu);
		return true;
	}

	/**
	 * Inserts at the end, which is index items.size(), after ensureStopped has confirmed playback
	 * is stopped.
	 */
	void addCmdChecked(){
		Action func_insert = ()->
		{
			addCmdAtEnd();
		};
		if (ensureStopped(true, func_insert))
		{
			return;
		}
		func_insert.run();
	}

	void addCmdAtEnd(){
		addCmdAt(items.size());
	}

	void addCmdAt(int nCmd){
		openCmdInserter(nCmd);
	}

	void addCmdAtChecked(final int idSel){
		Action func_paste = ()->
		{
			addCmdAt(idSel);
		};
		if (ensureStopped(true, func_paste))
		{
			return;
		}
		func_paste.run();
	}

	@Override
	public void onClick(View v)
	{
		// Sharing is checked before the branches so a refused share does nothing further.
		if ((v == btnShareFnd) && !ActivityUtils.checkCanShare(this, objId, true)) return;

		if (v == btnTitleLeft)
		{
			handleBack();
		}
		else if (v == imgWndFull)
		{
			AppSettings.setWndFull(!AppSettings.wndFull);
			ActivityUtils.updateFullScreenIcon(this, imgWndFull, AppSettings.wndFull);
		}
		else if (v == btnTitleRight || v == btnSave)
		{
			// After confirmSave, the configuration and map database are saved and committed.
			confirmSave(v);
			JNIOMapSrv.DbSaveCfg(true, true);
			JNIOMapSrv.DbMapCommit();
		}
		else if (v == btnShareFnd)
		{
			// A temporary object is first checked with trySave in query mode, and sharing is
			// skipped if that fails.
			if (JNIODef.IS_TMP_OBJID(objId) && !trySave(true)) return;
			ActivityUtils.shareObj(this,objId, 99, false, JNIOMapSrv.IsObjItemFromCompFavoriteTree(objId, true));
		} else if (v == btnDel) {
			String[] menuItems={StringRes.get("删除选定指令"),StringRes.get("删除地图动画对象")};

			DialogInterface.OnClickListener listener = (dialog,which)->	onDeleteChoice(dialog, which);
			ActivityUtils.showItemListDialog(this, menuItems, StringRes.get("删除"),17, -1,listener, null);

		}else if (v == btnRun) {
			// Running needs either legacy script text or a command array. Unsaved state is saved
			// first, and a successful start closes this screen.
			script = editScript.getText().toString();
			if (script.equals("") && mapScriptCmds == null)
			{
				ActivityUtils.showMessage(this, null, StringRes.get("地图动画不能为空"));
				return;
			}
			if (!trySave(false))
			{
				return;
			}
			AppSettings.runningScriptObjId = objId;

			AppState.mapMain.scriptPlayer.stopRequested = false;
			if (ActivityUtils.runMapScript(this, objId, script,true))
			{
				refresher.start(100, 100);
				ActivityNav.finishWithResult(this, null);
			}
		}else if (v == btnStop) {
			// The refresher keeps polling for 500 ms after the stop, which lets refreshRunState
			// see the stopped state before the timer ends.
			AppState.mapMain.scriptPlayer.stop();
			AppSettings.runningScriptObjId = 0;

			Handler hd = new Handler();
			Runnable r = new Runnable()
			{
				@Override
				public void run() {
					stopRefresh();
				}
			};
			hd.postDelayed(r, 500);
		}
		else if (v == txtGroup)
		{
			Bundle bundle = new Bundle();
			bundle.putInt("idGroupSel", groupId);
			bundle.putInt("iCompFav", 2);
			ActivityNav.startForResult(this, MapGroupSelActivity.class, 101, bundle);
		}
		else if (v == btnToolLeft)
		{
			// With rows checked the full menu targets the first checked row; with none only insert
			// is offered, aimed at the end.
			ArrayList<ListItem> selList = ListItem.getSelected(items);
			if (selList.size() > 0)
			{
				showCmdMenu(false, selList.get(0).index);
			}
			else
			{
				showCmdMenu(true, items.size());
			}
		} else if(v == btnTrackSet){
			Action func_trackSet = ()->
			{
				prepareTrackSet();
				ActivityNav.startForResult(this, MapScriptTrackSetActivity.class, 104, null);
			};
			if (ensureStopped(true, func_trackSet))
			{
				return;
			}
			func_trackSet.run();
		}else if(v == imgInsertEnd){
			ActivityUtils.insertAtEnd(this, editName);
		}
	}

	void stopRefresh()
	{
		refresher.stop();
	}

	/**
	 * Choice 0 deletes the checked commands and needs at least one checked row; any other choice
	 * deletes the whole object.
	 */
	void onDeleteChoice(DialogInterface dialog, int which) {
		if (which == 0) {
			ArrayList<ListItem> selList = ListItem.getSelected(items);
			if (selList.size() <= 0) {
				ActivityUtils.showToast(this, StringRes.get("请至少选择1个条目"));
				return;
			}
			Action func_del = () -> {
				deleteAllCmds();
			};
			if (ensureStopped(true, func_del)) {
				return;
			}
			func_del.run();
		} else {
			confirmDelete();
		}
		dialog.dismiss();
	}

	/**
	 * Passes -1 as the clicked index, so getSelectedIndices appends -1 to the checked indices.
	 */
	void deleteAllCmds(){
		deleteCmds(-1);
	}

	/**
	 * With bNoCmd only insert is offered; otherwise the edit actions all target idSel plus the
	 * checked rows. Paste appears only when some command carries a copy or cut mark, and sort only
	 * when there are at least two commands.
	 */
	void showCmdMenu(boolean bNoCmd, final int idSel)
	{
		final ActionMenu addMenu = new ActionMenu();
		addMenu.add(StringRes.get("插入指令"), ()-> addCmdAtChecked(idSel));

		if (!bNoCmd)
		{
			addMenu.add(StringRes.get("编辑指令"), ()-> editCmd(idSel));

			addMenu.add(StringRes.get("删除选定指令"), ()-> deleteChecked(idSel));

			addMenu.add(StringRes.get("复制"), ()-> copyChecked(idSel));

			addMenu.add(StringRes.get("剪切"), ()-> cutChecked(idSel));


			// 有复制或剪切的指令时可以使用粘贴
			int comCount = 0, cutCount = 0;
			for (int i = 0; i < cmdCount; i++)
			{
				if (mapScriptCmds[i].bTmp == 1)
				{
					comCount++;
				}
				if (mapScriptCmds[i].bTmp == 2)
				{
					cutCount++;
				}
			}
			if (comCount != 0 || cutCount != 0)
			{
				addMenu.add(StringRes.get("粘贴"), ()-> pasteChecked(idSel));
			}

			addMenu.add(StringRes.get("执行选定指令"),()-> executeChecked(idSel));

			addMenu.add(StringRes.get("调整时间"), ()-> adjustTimeChecked(idSel));

			addMenu.add(StringRes.get("切换执行/不执行状态"), ()-> toggleStatusChecked(idSel));
		}

		if (mapScriptCmds != null && mapScriptCmds.length > 1)
		{
			addMenu.add(StringRes.get("排序"),()-> sortChecked());
		}

		PickerDialogs.showMenu(this, StringRes.get("指令操作"), addMenu);
	}

	/**
	 * Each of the Checked wrappers below follows the same pattern: ensureStopped returns true
	 * while playing and runs the action from its yes button, so the action runs directly only when
	 * nothing is playing.
	 */
	void copyChecked(final int idSel)
	{
		Action func_mark = ()->
		{
			copyNow(idSel);
		};
		if (ensureStopped(true, func_mark))
		{
			return;
		}
		func_mark.run();
	}

	void copyNow(int idSel)
	{
		markCopy(idSel);
	}

	void cutChecked(final int idSel)
	{
		Action func_mark = ()->
		{
			cutNow(idSel);
		};
		if (ensureStopped(true, func_mark))
		{
			return;
		}
		func_mark.run();
	}

	void cutNow(int idSel)
	{
		markCut(idSel);
	}

	void pasteChecked(final int idSel)
	{
		Action func_paste = ()->
		{
			pasteNow(idSel);
		};

		if (ensureStopped(true, func_paste))
		{
			return;
		}
		func_paste.run();
	}

	void pasteNow(int idSel)
	{
		paste(idSel);
	}

	void executeChecked(final int idSel)
	{
		Action func_exec = ()->
		{
			executeNow(idSel);
		};
		if (ensureStopped(true, func_exec))
		{
			return;
		}

		func_exec.run();
	}

	void executeNow(int idSel)
	{
		executeCmds(idSel);
	}

	void adjustTimeChecked(final int idSel)
	{
		Action func_adjust = ()->
		{
			adjustTimeNow(idSel);
		};
		if (ensureStopped(true, func_adjust))
		{
			return;
		}

		func_adjust.run();
	}

	void adjustTimeNow(int idSel)
	{
		showAdjustTimeDialog(idSel);
	}

	void toggleStatusChecked(final int idSel)
	{
		Action func_toggle = ()->
		{
			toggleStatusNow(idSel);
		};
		if (ensureStopped(true, func_toggle))
		{
			return;
		}
		func_toggle.run();
	}

	void toggleStatusNow(int idSel)
	{
		toggleCmdStatus(idSel);
	}

	void deleteChecked(final int idSel)
	{
		Action func_del = ()->
		{
			deleteNow(idSel);
		};
		if (ensureStopped(true, func_del))
		{
			return;
		}
		func_del.run();
	}

	void deleteNow(int idSel)
	{
		deleteCmds(idSel);
	}

	void sortChecked()
	{
		Action func_sort = ()->
		{
			sortCmds();
		};
		if (ensureStopped(true, func_sort))
		{
			return;
		}
		func_sort.run();
	}

	/**
	 * Reorders the commands by start time and rebuilds the rows; modified is not set here.
	 */
	void sortCmds()
	{
		mapScriptCmds = JNIOMapSrv.SortMapScriptCmdByTime(mapScriptCmds, cmdCount);
		if (mapScriptCmds != null) cmdCount = mapScriptCmds.length;
		rebuildItemList();
		ActivityUtils.showToast(this, StringRes.get("操作完成"));
	}

	/**
	 * Returns whether this script is playing. Every caller here passes bQuery true, which shows a
	 * yes/no dialog while playing; yes clicks Stop and then runs onStop straight away.
	 */
	boolean ensureStopped(boolean bQuery, final Action onStop)
	{
		int[] pos = new int[1];
		boolean bPlaying = JNIOMapSrv.IsPlaying(cmdMd5, objId, pos);
		if (bPlaying && bQuery)
		{
			ActivityUtils.showYesNoDialog(this, null, StringRes.get("当前动画正在播放，是否要停止动画后再修改？"),
					(di, i) -> {btnStop.performClick(); onStop.run();}, StringRes.get("是"), null, StringRes.get("否"));
		}
		return bPlaying;

	}
}
