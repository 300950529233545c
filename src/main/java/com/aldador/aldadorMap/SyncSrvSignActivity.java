/*
 * Screen for synchronising selected sign object types between the local store and the cloud, in
 * one of four modes chosen from a spinner. onCreate registers for four command message types and
 * asks the server for the user's cloud limit, which arrives as message 136. Pressing the right
 * button runs collectAndSync, which checks the selection and limits and then calls beginSync.
 * syncCurrent then walks the selected types one at a time: it requests each type's id list (reply
 * 126 calls startSync), sends the ids one by one (replies 128/130 call syncNext), and ends in
 * finishSync. The fields currentIndex, syncPos, syncCount and syncIds hold the position of this
 * walk, and a disabled btnRight means a sync is running.
 */
package com.aldador.aldadorMap;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.res.Configuration;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ListView;
import android.widget.Spinner;
import android.widget.TextView;

import com.aldador.aldadorLib.TextRes;

import java.util.ArrayList;

public class SyncSrvSignActivity extends Activity implements View.OnClickListener,
		AdapterView.OnItemClickListener, CmdCallback {
	TextView textTitle, textInfo, textSyncMode, textSyncObj;
	Button btnRight, btnLeft, btnBack;
	Spinner spinnerSyncMode;
	ListView listSignObject;
	ArrayList<SignItem> items = new ArrayList<SignItem>();
	SignItemAdapter adapter = null;
	public static SyncSrvSignActivity instance = null;
	/**
	 * Bit ORed into SignItem.flags to mark an item as selected; the objTypes values are all below
	 * 65536, so the type stays readable in the low bits.
	 */
	public final int selectedFlag = 0x0001_0000;
	boolean ignoreAll = false;
	UserSignLimit userLimit = null;
	/**
	 * Set only by message 136; upload modes are refused until it is 1.
	 */
	int userLimitState = 0; // -1:err; 0:idle; 1:ok

	/**
	 * Index i here matches items index i: loadItems adds one item per entry in this order, and the
	 * selection loops map item i back to objTypes[i].
	 */
	int[] objTypes = { 7, 10, 11, 8, 13, 28 };

	ArrayList<Integer> selectedIds = new ArrayList<Integer>();

	int currentIndex = 0; // selectedIds上位置
	/**
	 * Ids of the current type to sync, taken from the last message 126.
	 */
	int[] syncIds = null;
	int syncPos = -1; // syncIds上位置
	int syncCount = 0; // synIdes count
	int syncMode = 0; // 同步模式，对应:0:从云标绘下载叠加到本地,1:从云标绘下载覆盖到本地,2:本地标绘上传叠加到云,3:本地标绘上传覆盖到云

	void applyLabels() {
		textTitle.setText(TextRes.getText("UTF8_SYNCHRONIZE_SIGN"));
		btnRight.setText(TextRes.getText("UTF8_SYNCHRONIZE"));
		btnLeft.setText(TextRes.getText("UTF8_CLOUD_SIGN"));
		btnBack.setText(TextRes.getText("UTF8_BACK"));
		textSyncMode.setText(TextRes.getText("UTF8_SYNCHRONIZATION_MODE"));
		textSyncObj.setText(TextRes.getText("UTF8_SYNCHRONIZATION_OBJECT"));
	}

	@Override
	public void onCmdResult(CmdMessage m) {
		// Only the message types registered in onCreate reach this method.
		switch (m.msgType) {
		case 126: {
			// A null list ends a running sync.
			int[] ids = (int[]) m.msgObj;
			if(ids == null){
				// btnRight is disabled only while a sync runs, so a reply that arrives when no
				// sync is running is ignored.
				if (!btnRight.isEnabled()) {
					finishSync();
				}
				break;
			}
			syncIds = ids; // 取到需同步的id值，下一步同步数据
			syncCount = ids.length;
			startSync(); // 开始同步内容
		}
			break;
		case 128:
		case 130: {
			if (!btnRight.isEnabled()) {
				syncNext(); // 继续下一个
			}
		}
			break;
		case 136: {
			// A null payload means the limit request failed; collectAndSync then shows an error
			// for upload modes.
			if(m.msgObj == null){
				userLimitState = -1;
				break;
			}
			userLimitState = 1;
			userLimit = (UserSignLimit) m.msgObj; // 上次获取到的最新限额
			String strInfo = TextRes.formatText("UTF8_FMT_CUR_CLOUD_USED_SPACE_S_S_OBJ_CNT_D_D",
					new Object[]{JNIOCommon.hfmtbytes(userLimit.nCurrentBytes),
					JNIOCommon.hfmtbytes(userLimit.nLimitBytes),
					userLimit.nCurrentCnt,
					userLimit.nLimitCnt});
			UiUtil.setText(textInfo, strInfo);
		}
			break;
		}
	}

	public void syncCurrent() { // 每次同步一个
		// syncPos of -1 means the current type's id list has not been requested yet.
		if (syncPos == -1) { // 需先请求当前类型的id列表
			int i = currentIndex;
			// A type whose request send fails is skipped and the loop tries the next one; on the
			// first success it breaks and waits for message 126.
			for (; i < selectedIds.size(); i++) {
				int objType = selectedIds.get(i);
				String strName = ObjTypeName.getTypeName(objType);
				textInfo.setText(TextRes.getText("UTF8_SYNCHRONIZING") + " " + strName);

				currentIndex = i;
				syncPos = 0;
				if (JNIOmClient.SendSyncSignMd5(selectedIds.get(i), syncMode)) {
					break;
				}
			}
			// Reached when every remaining send failed or nothing was left, e.g. two selected
			// types with both sends failing gives i == 2, so the run ends here.
			if (i == selectedIds.size()) { // 选择列表所有标绘数据已同步完成
				finishSync();
				ToastUtil.show(TextRes.getText("UTF8_SYNCHRONIZATION_COMPLETED"), this);
			}
			return;
		}
		// The id list is known: one id is sent, and its 128/130 reply calls syncNext to advance.
		int objType = selectedIds.get(currentIndex);
		String strName = ObjTypeName.getTypeName(objType);
		String strInfo = TextRes.format("%s %s(%d/%d)",
				TextRes.getText("UTF8_SYNCHRONIZING"), strName, syncPos + 1,
				syncCount);
		UiUtil.setText(textInfo, strInfo);
		// On a failed send, type 28 may pause to ask the user; every other failure just skips to
		// the next id.
		if (!JNIOmClient.SendSyncSign(objType, syncMode, syncIds[syncPos])) {
			if(objType == 28 && !ignoreAll){
				VcMapSignAttachment[] pma = JNIOMapSrv.DbGetMapSaList(syncIds[syncPos], 1, false, -1, false);
				// The dialog is shown only when exactly one attachment comes back for the id;
				// otherwise a warning is logged and the id is skipped.
				if(ByteStrUtil.arrayLength(pma) == 1){
					String strInfo1 = TextRes.formatText("UTF8_FMT_SIGN_ATTACH_S_TOO_LARGE_S_SURE_IGNORE_TO_CONTINUE",
							new Object[]{ByteStrUtil.bytesToStr(pma[0].strName),
							JNIOCommon.hfmtbytes(pma[0].nDataLen)});
					DialogInterface.OnClickListener ocl1 = new DialogInterface.OnClickListener() {
						@Override
						public void onClick(DialogInterface dialog, int which) {
							finishSync();
						}
					};
					DialogInterface.OnClickListener ocl2 = new DialogInterface.OnClickListener() {
						@Override
						public void onClick(DialogInterface dialog, int which) {
							// Ignore-all suppresses the dialog for the rest of this run;
							// collectAndSync clears it for the next run.
							ignoreAll = true;
							syncNext();
						}
					};
					DialogInterface.OnClickListener ocl3 = new DialogInterface.OnClickListener() {
						@Override
						public void onClick(DialogInterface dialog, int which) {
							syncNext();
						}
					};
					DialogUtil.showChoiceDialog(this, null, 
							strInfo1,
									ocl2, TextRes.getText("UTF8_IGNORE_ALL"),
									ocl3, TextRes.getText("UTF8_IGNORE"),
									ocl1, TextRes.getText("UTF8_CANCEL"));
					// Returning without syncNext leaves the run paused until a dialog button is
					// pressed.
					return;
				}
				LogUtil.warn(this, "SendSyncSign DbGetMapSaList == NULL, ignore");
			}
			syncNext();
		}
	}

	public void syncNext() {
		// With syncCount 3, syncPos 2 is the last id, so the next step moves to the next type and
		// requests its list; syncPos 0 or 1 just moves to the following id.
		if (syncPos >= syncCount - 1) { // 同步完当前类型
			syncPos = -1;
			currentIndex++;
		} else {
			syncPos++;
		}
		syncCurrent();
	}

	public void startSync() {
		// An empty id list skips the type at once, so syncCurrent requests the next type's list.
		if (syncCount == 0) {
			syncPos = -1;
			currentIndex++;
		} else {
			syncPos = 0;
		}
		syncCurrent();
	}

	void collectAndSync() {
		// The selection is rebuilt from the checkbox flags on each press.
		selectedIds.clear();
		for (int i = 0; i < items.size(); i++) {
			if ((items.get(i).flags & selectedFlag) != 0) {
				selectedIds.add(objTypes[i]);
			}
		}
		if (selectedIds.size() <= 0) {
			ToastUtil.show(TextRes.getText("UTF8_YOU_HAVE_NOT_SELECT_ANY_OBJECT"), this);
			return;
		}
		// Per-run state is reset so the walk starts at the first selected type.
		ignoreAll = false;
		syncPos = -1;
		currentIndex = 0;

		syncMode = spinnerSyncMode.getSelectedItemPosition(); // 同步模式，对应:0:从云标绘下载叠加到本地,1:从云标绘下载覆盖到本地,2:本地标绘上传叠加到云,3:本地标绘上传覆盖到云
		// Only the upload modes (2 and 3) need the cloud limit; download modes go straight to the
		// confirm step.
		if (syncMode >= 2) {
			// A state of 0 means the limit reply has not arrived yet, so the user is told it is
			// still being fetched; -1 shows an error instead.
			if(userLimitState <= 0){
				String strInfo = TextRes.formatText("UTF8_FMT_GETTING_S_FROM_SERVER",
						new Object[]{TextRes.getText("UTF8_CLOUD_SIGN_INFO")});
				String strMsg = null;
				if(userLimitState < 0){
					strMsg = TextRes.formatText("UTF8_FMT_UNKNOWN_ERR_S", new Object[]{"m_iUserLimitOk < 0"});
				}else{
					strMsg = strInfo;
				}
				DialogUtil.showMessage(this, null, strMsg);
				return;
			}
			// A level of 10 or more blocks the upload outright; levels 1 to 9 are named with
			// getLevelName in an upgrade tip; 0 or less lets the upload go ahead.
			int limitLevel = JNIOmClient.GetSrvSignLimitLevel(userLimit);
			if (limitLevel > 0) {
				if (limitLevel >= 10) {
					String strMsg = TextRes.getText("UTF8_CAN_NOT_PERFORM_THIS_OPERATE")
							+ ", "
							+ TextRes.getText("UTF8_CLOUD_SIGN_CAPA_EXCEED_SRV_LIMIT");
					DialogUtil.showMessage(this, null, strMsg);
					return;
				}

				String strMsg = TextRes
						.getText("UTF8_CAN_NOT_PERFORM_THIS_OPERATE")
						+ ", "
						+ TextRes.getText("UTF8_CLOUD_SIGN_CAPA_EXCEED_VIP_LIMIT")
						+ ", "
						+ TextRes.formatText("UTF8_FMT_YOU_NEED_UPGRADE_TO_S",
								new Object[]{ObjTypeName.getLevelName(limitLevel)});
				DialogUtil.showUpgradeTip(this, strMsg);
				return;
			}
		}
		// Modes 1 and 3 overwrite the target, so beginSync runs only from the confirm button.
		if (syncMode == 1 || syncMode == 3) { // 弹提示框，是否执行
			DialogInterface.OnClickListener ocl1 = new DialogInterface.OnClickListener() {
				@Override
				public void onClick(DialogInterface dialog, int which) {
					beginSync();
				}
			};
			String strMsg = null;
			if (syncMode == 1) {
				strMsg = TextRes.getText("UTF8_THIS_OPERATE_WILL_EMPTY_SELECTED_LOCAL_OVOBJ") + ", "
						+ TextRes.getText("UTF8_SURE_TO_CONTINUE");
			} else if (syncMode == 3) {
				strMsg = TextRes.getText("UTF8_THIS_OPERATE_WILL_EMPTY_SELECTED_CLOUD_OVOBJ") + ", "
						+ TextRes.getText("UTF8_SURE_TO_CONTINUE");
			}
			DialogUtil.showConfirm(this, null, strMsg, ocl1);
		} else {
			beginSync();
		}
	}

	void beginSync() {
		// Disabling the buttons marks the run as active; onCmdResult acts on sync replies only
		// while btnRight is disabled.
		btnRight.setEnabled(false);
		btnLeft.setEnabled(false);

		syncCurrent();
	}

	public void loadItems() {
		items.clear();

		for (int i = 0; i < objTypes.length; i++) {
			String strName = ObjTypeName.getTypeName(objTypes[i]);
			// Each item starts selected, with its type in the low bits and selectedFlag above
			// them.
			items.add(new SignItem(this, strName, objTypes[i] | this.selectedFlag));
		}
		adapter.notifyDataSetChanged();
	}

	void finishSync() {
		btnRight.setEnabled(true);
		btnLeft.setEnabled(true);
		textInfo.setText("");

		// Only the download modes report RESULT_OK to the caller.
		if(syncMode < 2){ // 同步到本地
			setResult(RESULT_OK, null);
		}
	}

	@Override
	public void onClick(View v) {
		if (v == btnRight) {
			if (!DialogUtil.checkUserReady(this, TextRes.getText("UTF8_UNABLE_TO_SYNC"), false))
				return;

			collectAndSync();
		} else if (v == btnLeft) {
			// Same selection rule as collectAndSync; the list goes to ViewSrvSignActivity under
			// the key "alObjType".
			selectedIds.clear();
			for (int i = 0; i < items.size(); i++) {
				if ((items.get(i).flags & selectedFlag) != 0) {
					selectedIds.add(objTypes[i]);
				}
			}
			if (selectedIds.size() <= 0) {
				ToastUtil.show(TextRes.getText("UTF8_YOU_HAVE_NOT_SELECT_ANY_OBJECT"), this);
				return;
			}
			
			Intent it = new Intent(this, ViewSrvSignActivity.class);
			it.putIntegerArrayListExtra("alObjType", selectedIds);
			startActivity(it);
			
		} else if (v == btnBack) {
			finish();
		}
	}

	/**
	 * 屏幕方向改变.
	 * */
	@Override
	public void onConfigurationChanged(Configuration newConfig) {
		super.onConfigurationChanged(newConfig);
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.sync_srv_sign);

		textTitle = (TextView) this
				.findViewById(R.id.textView_title);
		btnRight = (Button) this
				.findViewById(R.id.btn_toolRight);
		btnLeft = (Button) this
				.findViewById(R.id.btn_toolLeft);
		btnBack = (Button) this
				.findViewById(R.id.btn_back);
		spinnerSyncMode = (Spinner) this
				.findViewById(R.id.spinner_syncMode);
		listSignObject = (ListView) this
				.findViewById(R.id.listView_signObject);
		textInfo = (TextView) this.findViewById(R.id.textView_info);
		textSyncMode = (TextView) this
				.findViewById(R.id.textView_syncMode);
		textSyncObj = (TextView) this.findViewById(R.id.textView_syncObj);

		applyLabels();
		UiUtil.setViewVisibility(btnRight, 0);

		ArrayList<String> strings = new ArrayList<String>();
		// The order must match the syncMode numbering, because syncMode is read as the spinner
		// position.
		strings.add(TextRes.getText("UTF8_DOWNLAD_FROM_CLOUD_ADD_TO_LOCAL_SIGN"));
		strings.add(TextRes.getText("UTF8_DOWNLAD_FROM_CLOUD_OVERRIDE_TO_LOCAL_SIGN"));
		strings.add(TextRes.getText("UTF8_LOCAL_SIGN_ADD_TO_CLOUD"));
		strings.add(TextRes.getText("UTF8_LOCAL_SIGN_OVERRIDE_TO_CLOUD"));
		UiUtil.setSpinnerItems(this, spinnerSyncMode, strings);

		btnBack.setOnClickListener(this);
		btnRight.setOnClickListener(this);
		btnLeft.setOnClickListener(this);
		listSignObject.setOnItemClickListener(this);
		adapter = new SignItemAdapter(this, this, R.layout.item_img_text_check,
				items);
		listSignObject.setAdapter(adapter);
		loadItems();

		// Static reference to the live screen, cleared again in onDestroy.
		instance = this;
		// onDestroy unregisters exactly these four message types.
		OmCmdCallback.SetCmdCallback(126, true, 0, this);
		OmCmdCallback.SetCmdCallback(128, true, 0, this);
		OmCmdCallback.SetCmdCallback(130, true, 0, this);
		OmCmdCallback.SetCmdCallback(136, true, 0, this);

		JNIOmClient.SendGetSrvSignLimit(); // 结果在onCmdResult中处理

		String strInfo = TextRes.getText("UTF8_GETTING_INFO_FROM_SERVER_PLEASE_WAIT_DOT");
		UiUtil.setText(textInfo, strInfo);
	}

	@Override
	protected void onDestroy() {
		instance = null;
		OmCmdCallback.SetCmdCallback(126, false, 0, this);
		OmCmdCallback.SetCmdCallback(128, false, 0, this);
		OmCmdCallback.SetCmdCallback(130, false, 0, this);
		OmCmdCallback.SetCmdCallback(136, false, 0, this);
		super.onDestroy();
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View v, int pos, long id) {
		if (parent == listSignObject) {
			SignItem item = items.get(pos);
			// A tap toggles only the selectedFlag bit and leaves the type bits unchanged.
			if ((item.flags & selectedFlag) != 0) {
				item.flags &= ~selectedFlag;
			} else {
				item.flags |= selectedFlag;
			}
			adapter.notifyDataSetChanged();
		}
	}
}
