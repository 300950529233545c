/*
 * Manages the custom map sign images kept by the native map service. It lists them, lets the user
 * edit, delete, import and export them, and can refresh cloud-owned ones. The rows live in
 * `items`, which the adapter shares. After any native database change the list is rebuilt by
 * reloadItems or patched in place from the edit screen's result. An edit-mode flag switches the
 * meaning of three toolbar buttons and makes export use a snapshot of checked rows. Cloud updates
 * send a request and are finished asynchronously by command 372, whose callback is registered in
 * onCreate and removed in onDestroy.
 */
package com.aldador.aldadorMap;

import android.content.DialogInterface;
import android.content.Intent;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.aldador.aldadorLib.StringRes;

import java.util.ArrayList;
import java.util.Iterator;

/**
 * Acts as its own click, row-click, row-action and command listener, so each handler tells events
 * apart by comparing the view or the command id.
 */
public class MapPicCustomMgrActivity extends BaseActivity2 implements View.OnClickListener,AdapterView.OnItemClickListener, OnItemActionListener, CmdCallbackListener{
	TextView titleView;
	Button leftButton,rightButton;
	ListView listView;
	LinearLayout toolbarMiddle3Layout;
	Button addButton,importButton,toolbarMiddle3Button,exportButton,cloudButton;
	
	// 列表数据
	ArrayList<ListItem> items=new ArrayList<ListItem>();
	CloudPicAdapter adapter=null;
    /**
     * Chooses between the normal and edit behaviour of the add, import, export and cloud buttons,
     * and is mirrored into the adapter's editMode.
     */
    boolean bEdit=false;
    
    String filePath="";
    /**
     * Set only after a confirmed deletion; exitPage then returns an empty result bundle instead of
     * just finishing.
     */
    boolean bDataChanged=false;
    /**
     * Snapshot of checked records and their count, filled when export is pressed in edit mode and
     * read later by exportToFile after the confirm and name dialogs have run.
     */
    VcDbSignImg[] stSelImgList;
	int iSelCnt;

	void setupTitles() {
		ViewUtil.setText(titleView, StringRes.translate("自定义图标管理"));
		ViewUtil.setText(rightButton, StringRes.translate("编辑"));
		ViewUtil.setText(addButton, StringRes.translate("添加"));

		ViewUtil.setText(importButton, StringRes.translate("导入"));
		
		ViewUtil.setText(exportButton, StringRes.translate("导出"));

		ViewUtil.setText(cloudButton, StringRes.translate("云图标"));

	}

	/**
	 * Unchecks every row but keeps the list contents.
	 */
	void clearSelection() {
		for (ListItem item : this.items) {
			item.checked = false;
		}
		this.adapter.notifyDataSetChanged();
	}

	/**
	 * Rebuilds every row from the database read with no id filter, so any pending check marks are
	 * lost. Both PNG blobs are decoded and scaled by 1.5 when densityLevel is above 1, and by 1
	 * otherwise. A missing blob leaves that bitmap null.
	 */
	public void reloadItems() {
		this.items.clear(); // 清除已有的列表内容

		VcDbSignImg[] infos = JNIOMapSrv.DbGetMapSignImgData(null);
		int len = StringUtil.arrayLength(infos);
		for (int i = 0; i < len; ++i) {
			Bitmap bmp = null;
			Bitmap bmp_s = null;
			if (infos[i].baImgBigPng != null) { // 将二进制数据解码为大图标
				bmp = BitmapUtil.scaleBitmap(
						BitmapFactory.decodeByteArray(infos[i].baImgBigPng, 0, infos[i].baImgBigPng.length),
						AppSettings.densityLevel <= 1 ? 1.f : 1.5f);
			}
			if (infos[i].baImgLittlePng != null) { // 将二进制数据解码为小图标
				bmp_s = BitmapUtil.scaleBitmap(
						BitmapFactory.decodeByteArray(infos[i].baImgLittlePng, 0, infos[i].baImgLittlePng.length),
						AppSettings.densityLevel <= 1 ? 1.f : 1.5f);
			}

			ListItem item = new ListItem();
			item.type = 1;
			item.bitmap = bmp;
			item.smallBitmap = bmp_s;
			item.id = infos[i].iSignIdx;
			item.actionListener = this;
			item.data = infos[i];
			updateItemText(item);
			this.items.add(item);
		}
		this.adapter.notifyDataSetChanged();
	}

	/**
	 * Builds a three-line label of id, name decoded from bytes, and modification time; the item's
	 * data must already hold a VcDbSignImg.
	 */
	void updateItemText(ListItem item) {
		if (item == null) {
			return;
		}
		VcDbSignImg info = (VcDbSignImg)item.data;
		item.text = StringRes.translate("图标ID") + ": " + info.iSignIdx + "\n" + 
        StringRes.translate("名称") + ": " + StringUtil.bytesToStr(info.strName) + "\n" + 
        StringRes.translate("修改时间") + ": " + TimeUtil.formatTime(info.tmModify, null);
	}

	/**
	 * Only the labels of the right title button and three toolbar buttons change; their click
	 * handlers read bEdit themselves. Clearing selection means each mode switch starts with
	 * nothing checked.
	 */
	void setEditMode(boolean bEdit_) {
		bEdit = bEdit_;
		String leftText = StringRes.translate(bEdit ? "取消" : "编辑");
		String addText = StringRes.translate(bEdit ? "删除" : "添加");
		String importText = StringRes.translate(bEdit ? "反选" : "导入");
		String cloudText = StringRes.translate(bEdit ? "更新" : "云图标");

		ViewUtil.setText(this.rightButton, leftText);
		ViewUtil.setText(this.addButton, addText);
		ViewUtil.setText(this.importButton, importText);
		ViewUtil.setText(this.cloudButton, cloudText);

		this.adapter.editMode = bEdit;
		clearSelection();
	}

	void exitPage() {
		if (!bDataChanged) {
			finish();
		} else {
			Bundle bdReturn = new Bundle();

			ViewUtil.finishWithResult(this, bdReturn);
		}
	}

	/**
	 * Decodes the file into a native message, extracts the sign image list into pList[0], and
	 * frees the message at once whatever the count. A negative count is shown as an error code,
	 * and zero means the file held no images. If any imported id already exists locally, the user
	 * confirms first.
	 */
	private void importFile(String strPath) {
		byte[] strPathName = StringUtil.strToBytes(strPath);

		long pSrvMsg = JNIOMapSrv.NewFndMsg();
		int ret = JNIOCommon.OvobjDecodeF(pSrvMsg, strPathName, null);
		if (ret != 0) {
			JNIOMapSrv.FreeSrvMsg(pSrvMsg, 1);
			oFun.showMessage(this, JNIOCommon.GetOvobjDecodeErrTxt(ret));
			return;
		}

		long[] pList = new long[1];

		int iCnt = JNIOMapSrvFunc.DecodeDbSignImgListFromSrvMsg(pSrvMsg, pList);
		JNIOMapSrv.FreeSrvMsg(pSrvMsg, 1);

		long pImg = pList[0];
		if (iCnt <= 0) {
			String strErr;
			if (iCnt < 0) {
				strErr = StringRes.formatIndexed(StringRes.translate("未知错误[%1]"), iCnt);
			} else {
				strErr = StringRes.translate("没有可导入的对象");
			}
			oFun.showMessage(this, strErr);
			return;
		}
		// Both dialog buttons consume the native list: OK imports and frees it, Cancel only frees
		// it, so pImg must not be touched after this point.
		if (JNIOMapSrv.IsDbSignImgExistP(pImg, iCnt)) {
			oFun.showConfirmDialog(this, null,
					StringRes.format("%s, %s\n%s", StringRes.translate("检测到本地存在相同的图标ID"), StringRes.translate("继续将会覆盖原有的信息"),
							StringRes.translate("确定要继续吗？")),
					(dlg, w) -> onImportOverwriteConfirmed(pImg, iCnt, dlg, w), null,
					(dlg, w) -> freeImportList(pImg, iCnt, dlg, w), null);
			return;
		}
		doImport(pImg, iCnt, true);
	}

	void showExportNameDialog() {
		InputDialog.show(this, (name) -> {
			exportWithName(name);
		}, StringRes.translate("导出自定义图标"), StringRes.format("%s:", StringRes.translate("请输入文件名")), null, null, null, 0);

	}

	/**
	 * An empty name is rejected; otherwise it is normalized and the extension added when absent,
	 * e.g. "icons" becomes "icons.ovimg".
	 */
	void exportWithName(String strPath) {
		if (strPath.isEmpty()) {
			oFun.showMessage(this, StringRes.translate("名称不能为空"));
			return;
		}
		strPath = StringRes.normalizeFileName(strPath);
		if (!strPath.endsWith(".ovimg")) {
			strPath += ".ovimg";
		}
		exportToFile(strPath, true);
	}

	/**
	 * With bNotify, a check value of 1 asks before overwriting, and the confirm re-enters with
	 * bNotify false to skip the check. Any other non-negative value aborts as a wrong file type,
	 * and only negative values go straight on. Edit mode exports the stSelImgList snapshot and
	 * reports iSelCnt; otherwise every record is exported and a positive return is taken as the
	 * count written.
	 */
	public void exportToFile(String strPath, boolean bNotify) {
		String strPathName = oFun.getFullPath(strPath);
		if (bNotify) {
			int isExist = JNIOCommon.hIsFileExist(strPathName);
			if (isExist >= 0 && isExist != 1) {
				oFun.showMessage(this, StringRes.translate("已存在错误类型的文件"));
				return;
			}
			if (isExist == 1) {
				oFun.showConfirm(this, null,
						StringRes.formatIndexed(StringRes.translate("文件[%1]已存在, 确定要覆盖吗？"),
								strPath),
						(d, w) -> confirmOverwriteExport(strPath, d, w));
				return;
			}
		}

		byte[] baPathName = StringUtil.strToBytes(strPathName);

		if (this.bEdit) {
			String strMsage = "";
			if (JNIOMapSrv.ExportSelectDbSignImgToFile(baPathName, stSelImgList)) {

				String strResult = StringRes.formatIndexed(StringRes.translatePlural("共%1个对象", iSelCnt), iSelCnt);
				strMsage = StringRes.format("%s, %s", StringRes.translate("操作成功"), strResult);
			} else {
				strMsage = StringRes.formatIndexed(StringRes.translate("未知错误[%1]"), iSelCnt);
			}

			oFun.showMessage(this, strMsage);
		} else {
			String strMsage = "";
			int iRet = JNIOMapSrv.ExportDbSignImgToFile(baPathName);
			if (iRet > 0) {

				String strResult = StringRes.formatIndexed(StringRes.translatePlural("共%1个对象", iRet), iRet);
				strMsage = StringRes.format("%s, %s", StringRes.translate("操作成功"), strResult);
			} else {
				strMsage = StringRes.formatIndexed(StringRes.translate("未知错误[%1]"), iRet);
			}
			oFun.showMessage(this, strMsage);
		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// ViewUtil gets first claim on the result; a non-negative return means it handled it.
		if (ViewUtil.handleActivityResult(this, requestCode, resultCode, data) >= 0) {
			return;
		}
		// The cloud picker's return always triggers a full reload, even without result extras.
		if (requestCode == 103) {
			reloadItems();
			return;
		}
		Bundle bd = ViewUtil.getResultExtras(resultCode, data);
		if (bd == null) {
			return;
		}
		if (requestCode == 21101) {
			importFile(bd.getString("strPath"));
		} else if (requestCode == 102) {
			int iSignIdx = bd.getInt("iSignIdx");
			int iOpType = bd.getInt("iOpType");
			// iOpType 1 means the record was saved and 2 that it was deleted; other values and a
			// zero id leave the list untouched.
			if (iOpType == 1 || iOpType == 2) {
				if (iSignIdx == 0) {
					return;
				}
				if (iOpType != 2) {
					VcDbSignImg[] stInfo = JNIOMapSrv.DbGetMapSignImgData(new int[] { iSignIdx });
					// The record is re-read by id and must come back as exactly one match before
					// the row is patched.
					if (stInfo == null || stInfo.length != 1 || stInfo[0].iSignIdx != iSignIdx) {
						oFun.showMessage(this, StringRes.translate("未知错误"));
						return;
					}
					VcDbSignImg info = stInfo[0];
					ListItem itemSel = null;
					// Finds the first row whose id is at least iSignIdx. An equal id is reused, a
					// larger one gets a new row inserted before it, and no match appends at the
					// end. This keeps ascending id order only if the list was already sorted.
					// Example: ids 3, 5, 9 and iSignIdx 7 give a new row at index 2.
					for (int i = 0;; ++i) {
						if (i >= this.items.size()) {
							break;
						}
						ListItem item = this.items.get(i);
						if (item.id < iSignIdx) {
							continue;
						}
						if (item.id == iSignIdx) {
							itemSel = item;
						} else {
							itemSel = new ListItem();
							this.items.add(i, itemSel);
						}
						break;
					}
					if (itemSel == null) {
						itemSel = new ListItem();
						this.items.add(itemSel);
					}
					Bitmap bmp = null;
					Bitmap bmp_s = null;
					if (info.baImgBigPng != null) { // 将二进制数据解码为大图标
						bmp = BitmapUtil.scaleBitmap(
								BitmapFactory.decodeByteArray(info.baImgBigPng, 0, info.baImgBigPng.length),
								AppSettings.densityLevel <= 1 ? 1.f : 1.5f);
					}
					if (info.baImgLittlePng != null) { // 将二进制数据解码为小图标
						bmp_s = BitmapUtil.scaleBitmap(
								BitmapFactory.decodeByteArray(info.baImgLittlePng, 0, info.baImgLittlePng.length),
								AppSettings.densityLevel <= 1 ? 1.f : 1.5f);
					}
					itemSel.type = 1;
					itemSel.bitmap = bmp;
					itemSel.smallBitmap = bmp_s;
					itemSel.id = info.iSignIdx;
					itemSel.actionListener = this;
					itemSel.data = info;
					updateItemText(itemSel);
				} else {
					for (ListItem item : this.items) {
						if (item.id != iSignIdx) {
							continue;
						}
						// Breaking right after the remove keeps the for-each from advancing over
						// the modified list.
						this.items.remove(item);
						break;
					}
				}
				this.adapter.notifyDataSetChanged();
			}
		}
	}

	private void confirmOverwriteExport(String strPath, DialogInterface dialog, int which) {
		exportToFile(strPath, false);
	}

	private void onImportOverwriteConfirmed(long pImg, int iCnt, DialogInterface dlg1, int w1) {
		doImport(pImg, iCnt, true);
	}

	/**
	 * Static because it only needs the native pointer and count carried in the lambda.
	 */
	private static void freeImportList(long pList, int iCnt, DialogInterface dlg1, int w1) {
		JNIOMapSrvFunc.FreeDbSignImgListP(pList, iCnt, true);
	}

	/**
	 * bFree releases the native list after importing. The message always reports iCnt, and the
	 * reload shows the merged result.
	 */
	void doImport(long pImg, int iCnt, boolean bFree) {
		JNIOMapSrv.ImportDbSignImgP(pImg, iCnt);
		if (bFree) {
			JNIOMapSrvFunc.FreeDbSignImgListP(pImg, iCnt, true);
		}
		String strResult = StringRes.formatIndexed(StringRes.translatePlural("共%1个对象", iCnt), iCnt);
		String strMsage = StringRes.format("%s, %s", StringRes.translate("导入完成"), strResult);
		oFun.showMessage(this, strMsage);

		reloadItems();
	}

	/**
	 * Delete removes every checked id, marks the data changed and reloads. Update sends only the
	 * ids that passed IS_DB_SIGN_SERVER_IMG, disables the right title button and the cloud button
	 * until onCmdEvent sees command 372, and otherwise just unchecks the rows.
	 */
	private void onDeleteOrUpdateConfirmed(boolean bDel, ArrayList<Integer> arDel, ArrayList<Integer> arUpd,
			DialogInterface dlg, int w) {
		if (bDel) {
			JNIOMapSrv.DbDelMapSignImg(StringUtil.toIntArray(arDel));
			bDataChanged = true;
			reloadItems();
		} else {
			if (!arUpd.isEmpty()) { // 有云图标
				int[] aiUpd = StringUtil.toIntArray(arUpd);
				ViewUtil.setEnabled(rightButton, false);
				ViewUtil.setEnabled(cloudButton, false);
				JNIOmClient.SendGetSignImg(aiUpd);
			} else {
				clearSelection();
			}
		}
	}

	private void onExportSelectedConfirmed(DialogInterface dlg, int w) {
		showExportNameDialog();
	}

	private void onExportAllConfirmed(DialogInterface dlg, int w) {
		showExportNameDialog();
	}

	/**
	 * Opens the editor with request 102 for the row's id, with no check of its image kind.
	 */
	@Override
	public void onItemAction(ArrayAdapter<?> adapter_, int actionId, View viewItem, ListItem item, Object obj) {
		int idx = item.id;

		Bundle bdData = new Bundle();
		bdData.putInt("iSignIdx", idx);
		ViewUtil.startActivityForResult(this, MapPicCustomSetActivity.class, 102, bdData);
	}

	@Override
	public void onClick(View v) {
		if (v == this.leftButton) {
			exitPage();
		} else if (v == this.rightButton) {
			setEditMode(!this.bEdit);
		} else if (v == this.addButton || v == this.cloudButton) {
			if (this.bEdit) {
				boolean bDel = (v == this.addButton);
				ArrayList<Integer> arDel = new ArrayList<Integer>();
				ArrayList<Integer> arUpd = new ArrayList<Integer>();

				for (ListItem item : this.items) {
					if (!item.checked) {
						continue;
					}
					int iIdx = item.id;
					arDel.add(iIdx);
					if (JNIODef.IS_DB_SIGN_SERVER_IMG(iIdx)) {
						arUpd.add(item.id);
					}

				}

				if (arDel.isEmpty()) {
					oFun.showMessage(this, StringRes.translate("您没有选择任何条目"));
					return;
				}

				String strTip = "";
				if (bDel) {
					strTip = StringRes.formatIndexed(StringRes.translate("确定要删除选中的%1吗？"),
							StringRes.translate("自定义图标"));
				} else {
					strTip = StringRes.format("%s\n%s: %s",
							StringRes.translate("确定要更新选中的图标吗？"), StringRes.translate("注意"),
							StringRes.translate("更新操作只针对云图标有效"));
				}
				oFun.showConfirm(this, null, strTip, (d, w) -> onDeleteOrUpdateConfirmed(bDel, arDel, arUpd, d, w));
			} else {
				// Outside edit mode, add opens the editor with no id to create a record. The cloud
				// button needs a successful login check before opening the cloud picker (request
				// 103).
				if (v == this.addButton) {
					ViewUtil.startActivityForResult(this, MapPicCustomSetActivity.class, 102, null);
				} else {
					if (!oFun.checkLogin(this, null, null)) {
						return;
					}
					ViewUtil.startActivityForResult(this, MapPicCloudGetActivity.class, 103, null);
				}

			}
		} else if (v == this.importButton) {
			if (this.bEdit) {

				for (ListItem item : this.items) {
					// XOR with true inverts every row's checked state, so this acts as "invert
					// selection".
					item.checked ^= true;
				}
				this.adapter.notifyDataSetChanged();
			} else {
				String[] strPatten = { "ovimg" };
				Bundle bd = new Bundle();
				bd.putStringArray("strPatten", strPatten);
				ViewUtil.startActivityForResult(this, FileSelectActivity.class, 21101, bd);
			}
		} else if (v == this.exportButton) {
			if (this.bEdit) { // 选定
				// Despite its name, arDel collects the checked records to export. They are copied
				// into stSelImgList and iSelCnt so exportToFile can use them after the dialogs.
				ArrayList<VcDbSignImg> arDel = new ArrayList<VcDbSignImg>();

				for (ListItem item : this.items) {
					if (!item.checked) {
						continue;
					}

					arDel.add((VcDbSignImg) item.data);
				}
				int iDelCnt = arDel.size();
				this.iSelCnt = iDelCnt;
				if (iDelCnt <= 0) {
					oFun.showMessage(this, StringRes.translate("您没有选择任何条目"));
					return;
				}

				stSelImgList = new VcDbSignImg[iDelCnt];
				for (int i = 0; i < iSelCnt; ++i) { // 将选中的记录添加到集合
					stSelImgList[i] = arDel.get(i);
				}

				String strTip = StringRes.translate("确定要导出选中的内容？");
				oFun.showConfirm(this, null, strTip, (d, w) -> onExportSelectedConfirmed(d, w));

			} else { // 全部
				// Exporting everything is refused only when no rows are loaded.
				if (this.items.isEmpty()) {
					oFun.showMessage(this, StringRes.translate("没有可导出的对象"));
					return;
				}
				String strTip = StringRes.translate("确定要导出所有的内容？");
				oFun.showConfirm(this, null, strTip, (d, w) -> onExportAllConfirmed(d, w));
			}

		}
	}

	@Override
	public void onBackPressed() {
		exitPage();
	}

	@Override
	public void onConfigurationChanged(Configuration newConfig) {
		super.onConfigurationChanged(newConfig);
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// The layout provides five toolbar slots; the third is hidden and its button, though
		// wired, has no branch in onClick.
		setContentView(R.layout.list_title_tool_bar_m5);
		Bundle bdFrom = getIntent().getExtras();
		if (bdFrom != null) {
			this.filePath = bdFrom.getString("strPath", ""); // 需要导入的文件路径
		}
		// 上排title
		this.titleView = (TextView) findViewById(R.id.textView_tTitle);
		this.leftButton = (Button) findViewById(R.id.btn_titleLeft);
		this.rightButton = (Button) findViewById(R.id.btn_titleRight);
		// 中间列表及工具栏
		this.listView = (ListView) findViewById(R.id.listView_l);

		LinearLayout linearLayout1 = (LinearLayout) findViewById(R.id.linearLayout_toolbarMiddle1);
		LinearLayout linearLayout2 = (LinearLayout) findViewById(R.id.linearLayout_toolbarMiddle2);
		this.toolbarMiddle3Layout = (LinearLayout) findViewById(R.id.linearLayout_toolbarMiddle3);
		LinearLayout linearLayout4 = (LinearLayout) findViewById(R.id.linearLayout_toolbarMiddle4);
		LinearLayout linearLayout5 = (LinearLayout) findViewById(R.id.linearLayout_toolbarMiddle5);

		this.addButton = (Button) findViewById(R.id.btn_toolbarMiddle1);
		this.importButton = (Button) findViewById(R.id.btn_toolbarMiddle2);
		this.toolbarMiddle3Button = (Button) findViewById(R.id.btn_toolbarMiddle3);
		this.exportButton = (Button) findViewById(R.id.btn_toolbarMiddle4);
		this.cloudButton = (Button) findViewById(R.id.btn_toolbarMiddle5);

		this.setupTitles();
		ViewUtil.setVisibility(rightButton, View.VISIBLE);
		this.leftButton.setOnClickListener(this);
		this.rightButton.setOnClickListener(this);
		this.listView.setOnItemClickListener(this);

		ViewUtil.setVisibility(this.toolbarMiddle3Layout, View.GONE);

		this.addButton.setOnClickListener(this);
		this.importButton.setOnClickListener(this);
		this.toolbarMiddle3Button.setOnClickListener(this);
		this.exportButton.setOnClickListener(this);
		this.cloudButton.setOnClickListener(this);

		// The adapter must exist before the launch-time import and setEditMode, since both end in
		// notifyDataSetChanged on it.
		this.adapter = new CloudPicAdapter(this, this.items);
		this.listView.setAdapter(this.adapter);

		// A path passed in the launch extras is imported straight away, before the first list
		// load.
		if (!this.filePath.isEmpty()) { // 检测一下刚打开此页面时，是否有需要导入的文件
			this.importFile(this.filePath);
		}
		
		setEditMode(false);
		reloadItems();
		// Registers for command 372, the reply to the cloud update request; onDestroy unregisters
		// with the same arguments.
		OmCmdCallback.SetCmdCallback(372, true, 0, this);
	}

	@Override
	protected void onDestroy() {
		OmCmdCallback.SetCmdCallback(372, false, 0, this);
		super.onDestroy();
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		if (parent != this.listView) {
			return;
		}
		ListItem itemSel = this.items.get(position);
		if (itemSel == null) {
			return;
		}
		// In edit mode a tap toggles the check mark. Otherwise only ids passing
		// IS_DB_SIGN_CUSTOM_IMG open the editor, and others get an alert saying cloud icons are
		// edited elsewhere.
		if (this.bEdit) {
			itemSel.checked ^= true;
			this.adapter.notifyDataSetChanged();
		} else {
			int iSignIdx = itemSel.id;
			if (!JNIODef.IS_DB_SIGN_CUSTOM_IMG(iSignIdx)) { // 云图标不能在此修改
				oFun.showAlert(this, null,
						StringRes.translate("'云图标'只能由图标所有者在PC版的'云图标管理'页面进行修改"));
			} 
			else
			{
				Bundle bdData = new Bundle();
				bdData.putInt("iSignIdx", iSignIdx);
				ViewUtil.startActivityForResult(this, MapPicCustomSetActivity.class, 102, bdData);
			}
		}
	}
	
	@Override
	public void onCmdEvent(CmdEvent evt) {
		int iMsgID = evt.cmd;
		int ret = evt.ret;
		int flag = evt.flag;
		long dataPtr = evt.dataPtr;
		int dataLen = evt.dataLen;
		StringRes.debugPrintCmd(iMsgID, ret, flag, dataPtr, dataLen);
	
		if (iMsgID == 372) {
			ViewUtil.setEnabled(rightButton, true);
			ViewUtil.setEnabled(cloudButton, true);
			reloadItems();
		}
	}
	
}
