/*
 * Lets the user pick a folder from a tree of groups read through the native JNIOMapSrv layer, and
 * returns the choice to the caller as an activity result. onCreate reads the launch extras.
 * rebuildTree then turns the native group hierarchy into a ListItem tree under rootNode, which is
 * flattened into nodeList for GroupTreeAdapter; filtering, selection and expansion all rebuild or
 * re-flatten that same list. Confirming runs permission checks and, when the attachment box is
 * ticked, first downloads linked attachments through a native handle whose progress arrives via
 * onCommand. The bottom buttons open a new-folder dialog and a search screen whose result is
 * handled in onActivityResult.
 */
package com.aldador.aldadorMap;

import android.content.DialogInterface;
import android.content.Intent;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.aldador.aldadorLib.StringRes;

import java.util.ArrayList;

/**
 * The activity is its own listener for clicks, row taps, the checkbox, text edits and native
 * commands, so each handler first compares the source view or command number before acting.
 */
public class MapGroupSelActivity extends BaseActivity2 implements View.OnClickListener, AdapterView.OnItemClickListener,
		CmdCallbackListener, CompoundButton.OnCheckedChangeListener, TextWatcher {
	/**
	 * Set from the launch extras; when true the checkbox row is shown and confirming may start an
	 * attachment download first.
	 */
	boolean attachmentOpt = false;
	boolean showGroupStatus = true;// show group status of Loaded,Locked,saveMerge
	boolean canCreateGroup = true;
	boolean showMerge = true;
	/**
	 * Defaults to true when the extra is absent; it adds the id 209 root check and the
	 * CheckCanAddToGroup check for temporary ids on confirm.
	 */
	boolean checkSelCompFavRoot = false;
	boolean shareGroup = true;
	/**
	 * When true, onClick skips every group usability check before returning the selection.
	 */
	boolean attaMove = false;

	Bundle bundleData;
	/**
	 * When its 2 bit is set, buildGroupTree lists merge-stored groups but does not descend into
	 * them.
	 */
	int itemFilter;
	/**
	 * Object ids from the caller's nested bundle; refreshAttachCount asks the native layer for the
	 * attachments linked to them.
	 */
	int[] idList;
	/**
	 * Picks the roots rebuildTree shows: 0 the tree read with id 1, 1 the tree read with id 209, 2
	 * both, 3 the attachment tree; 1 also hides the bottom buttons.
	 */
	int compFavType;

	/**
	 * Groups matching either skip value are left out together with their subtrees; a skipGroupId
	 * of 0 turns off the single-id check.
	 */
	int skipGroupId;
	int[] skipGroupIdList;
	/**
	 * Holds 0 while nothing is chosen, and confirm and new-folder both refuse to proceed in that
	 * case.
	 */
	int selectedGroupId;

	TextView filterLabel;
	TextView titleView;
	EditText searchEdit;
	Button leftButton;
	Button rightButton;
	ListView listView;
	LinearLayout checkBoxLayout;
	CheckBox attachCheckBox;
	LoadingViewHolder groupViews;

	/**
	 * Root at level -1; its children are the top-level trees, and nodeList is its flattened form.
	 */
	ListItem rootNode;

	/**
	 * The adapter holds this same list object, so after each flatten into it only
	 * notifyDataSetChanged is needed.
	 */
	ArrayList<ListItem> nodeList = new ArrayList<>();

	GroupTreeAdapter nodeAdapter = null;

	boolean attachChecked = false;
	/**
	 * A nonzero value means a download is in progress: onCommand forwards commands only then, and
	 * startDownload returns early. It is set back to 0 right after DelCompFavAtta.
	 */
	long attachHandle;

	/**
	 * Non-null only while the progress dialog is open; cancelDownload uses it to decide whether to
	 * restart the attachment refresh and post command 707.
	 */
	CfaProgressDialog progressDialog = null;
	/**
	 * Handles still missing locally, collected by refreshAttachCount and passed to startDownload.
	 */
	long[] attachIdList;

	void setTexts() {
		ViewUtil.setText(titleView, StringRes.getInContext("奥维对象", "选择文件夹"));
		ViewUtil.setText(rightButton, StringRes.get("确定"));
		ViewUtil.setText(groupViews.newButton, StringRes.getInContext("奥维对象", "新建文件夹"));
		ViewUtil.setText(groupViews.searchButton, StringRes.get("高级搜索"));
		ViewUtil.setText(filterLabel, StringRes.get("关键字过滤"));
		ViewUtil.setHint(searchEdit, StringRes.get("您可以输入关键字进行过滤"));
	}

	/**
	 * Returns false only when there are no extras, and onCreate then finishes before inflating
	 * anything. Missing ints read as 0 and missing booleans take the defaults given here, so the
	 * field initialisers above are overwritten; showMerge, for example, starts true but becomes
	 * false when the extra is absent.
	 */
	boolean initBundleData() {
		Bundle bundle = getIntent().getExtras();
		if (bundle == null) {
			LogUtil.error(this, "InitBundleData bundle == null");
			return false;
		}
		selectedGroupId = bundle.getInt("idGroupSel");
		skipGroupId = bundle.getInt("idGroupSkip");
		skipGroupIdList = bundle.getIntArray("idGroupSkipList");
		bundleData = bundle.getBundle("oBundleData");
		if (null != bundleData) {
			idList = bundleData.getIntArray("idList");
		}
		compFavType = bundle.getInt("iCompFav");
		itemFilter = bundle.getInt("iItemfilter");
		attachmentOpt = bundle.getBoolean("bAttachmentOpt");
		canCreateGroup = bundle.getBoolean("bCanCreateGroup", true);
		showMerge = bundle.getBoolean("bShowMerge", false);
		checkSelCompFavRoot = bundle.getBoolean("bCheckSelCompFavRoot", true);
		shareGroup = bundle.getBoolean("bShrGroup", true);
		attaMove = bundle.getBoolean("bAttaMove", false);
		return true;
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		if (!initBundleData()) {
			finish();
			return;
		}

		setContentView(R.layout.map_group_sel);
		titleView = (TextView) findViewById(R.id.textView_tTitle);
		filterLabel = (TextView) findViewById(R.id.textView_filter);
		searchEdit = (EditText) findViewById(R.id.edit_srhInfo);
		leftButton = (Button) findViewById(R.id.btn_titleLeft);
		rightButton = (Button) findViewById(R.id.btn_titleRight);
		checkBoxLayout = (LinearLayout) findViewById(R.id.linearLayout_checkBox);
		attachCheckBox = (CheckBox) findViewById(R.id.checkBox);
		groupViews = new LoadingViewHolder(this);
		listView = (ListView) findViewById(R.id.listView_l);
		setTexts();

		if (attachmentOpt == false) {
			ViewUtil.setVisibility(checkBoxLayout, View.GONE);
		} else {
			ViewUtil.setVisibility(checkBoxLayout, View.VISIBLE);
		}

		ViewUtil.setVisibility(rightButton, View.VISIBLE);
		ViewUtil.setVisibility(groupViews.extraButton, View.GONE);
		ViewUtil.setVisibility(groupViews.searchButton, shareGroup ? View.VISIBLE : View.GONE);

		leftButton.setOnClickListener(this);
		rightButton.setOnClickListener(this);
		listView.setOnItemClickListener(this);
		attachCheckBox.setOnCheckedChangeListener(this);
		groupViews.newButton.setOnClickListener(this);
		groupViews.searchButton.setOnClickListener(this);
		searchEdit.addTextChangedListener(this);

		// Two folder icons are decoded from native image buffers at the configured icon size and
		// passed to the adapter.
		int folderSize = AppConfig.iconSize;
		Bitmap icon_m = DataUtil.decodeBitmap(
				JNIOMapSrvFunc.GetAldadorInnerImgBuf(24, folderSize), null);
		Bitmap icon_ml = DataUtil.decodeBitmap(
				JNIOMapSrvFunc.GetAldadorInnerImgBuf(22, folderSize), null);
		nodeAdapter = new GroupTreeAdapter(this, nodeList, icon_m, icon_ml);
		listView.setAdapter(nodeAdapter);
		// The tree must exist before selectNode runs, since selectNode marks the incoming
		// selection and expands its ancestors so it is visible.
		rebuildTree();
		refreshAttachCount();
		selectNode(selectedGroupId, true);

		if (compFavType == 1 || !canCreateGroup) {
			ViewUtil.setVisibility(groupViews.bottomLayout, View.GONE);
		}

		searchEdit.setOnEditorActionListener((v, actionId, event) -> onSearchAction(v, actionId, event));
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
	}

	@Override
	public void onConfigurationChanged(Configuration newConfig) {
		super.onConfigurationChanged(newConfig);
	}

	/**
	 * Receives the name typed in the input dialog and creates the folder under the selected group.
	 * A return of 0 leaves everything as it was; otherwise the tree is rebuilt, the selection
	 * restored and expanded, and the main object tree refreshed.
	 */
	private void createGroup(String name) {
		int rv = JNIOMapSrv.NewGroupToTree(selectedGroupId, 0, name);
		if (0 == rv) {
			return;
		}
		rebuildTree();
		selectNode(selectedGroupId, true);
		oFun.refreshObjTree(true, false);
	}

	/**
	 * Only the Done action runs the filter; returning false lets the editor also perform its
	 * default handling.
	 */
	private boolean onSearchAction(TextView v, int actionId, KeyEvent event) {
		if (actionId == EditorInfo.IME_ACTION_DONE) {
			doFilterSearch();
		}
		return false;
	}

	private void onDownloadCancel(View v) {
		cancelDownload(true);
	}

	/**
	 * Runs when the user dismisses the end-of-download message; it removes both callbacks and
	 * returns the selection the same way a plain confirm does.
	 */
	private void onReturnConfirm(DialogInterface dialog, int which) {
		OmCmdCallback.SetCmdCallbackExt(360, false, 0, MapGroupSelActivity.this, true);
		OmCmdCallback.SetCmdCallbackExt(798, false, 0, MapGroupSelActivity.this,
				true);

		Bundle bNewPara = getIntent().getExtras();
		if (bNewPara == null) {
			bNewPara = new Bundle();
		}
		bNewPara.putInt("idGroupSel", selectedGroupId);
		bNewPara.putBundle("oBundleData", bundleData);
		ViewUtil.finishWithResult(this, bNewPara);
	}

	/**
	 * Removes the 360 and 798 callbacks and clears both download flags; with bDelCfaAtta true it
	 * also frees the native handle. The attachment refresh restart and command 707 happen only if
	 * the dialog was still open, so a second call after the dialog is closed does no more than the
	 * flag and callback work.
	 */
	void cancelDownload(boolean bDelCfaAtta) {
		OmCmdCallback.SetCmdCallbackExt(360, false, 0, MapGroupSelActivity.this, true);
		OmCmdCallback.SetCmdCallbackExt(798, false, 0, MapGroupSelActivity.this, true);
		oFun.setFlag(AppConfig.attaDownloadFlag, false);
		aldadorMapActivity.attaDownloading = false;

		if (bDelCfaAtta) {
			if (attachHandle != 0) {
				JNICompOsData.DelCompFavAtta(attachHandle); // 删除收藏附件下载接口
				attachHandle = 0;
			}
		}

		if (null == progressDialog) {
			return;
		}
		progressDialog.close(null);
		progressDialog = null;
		JNIOMapSrv.StartAttachmentRefresh();

		aldadorMapActivity m = AppContext.MapSettings;
		if (null != m) {
			m.postCmd(707);
		}
	}

	/**
	 * Runs on every text change and on Done. When checkVip returns false the list is left as is.
	 * The tree is rebuilt from native data first, so each filter starts from the full tree rather
	 * than narrowing an earlier result; the filtered tree is then fully expanded and flattened
	 * into the list.
	 */
	void doFilterSearch() {
		String strSign = StringRes.get("关键字过滤");
		if (!oFun
				.checkVip(this,
						StringRes
								.format(StringRes
										.get("需要VIP用户才能支持'%1'功能"),
										strSign),
						1)) {
			return;
		}
		String strFilter = ViewUtil.getText(searchEdit);
		ListItem pNode;
		try {
			rebuildTree();
			pNode = ListItem.filter(rootNode, strFilter, 0xffff0000);
		} catch (CloneNotSupportedException e) {
			throw new RuntimeException(e);
		}

		ListItem.expandAll(pNode);

		ListItem.flatten(nodeList, pNode);
		nodeAdapter.notifyDataSetChanged();
	}

	/**
	 * Fills pNode from a native item and recurses into its type-30 children, skipping excluded
	 * ids. It returns false when the item is not a type-30 buffer or has no group data, and the
	 * caller then removes the child node it had added. bRoot is passed down unchanged, so with
	 * true every node in the subtree is marked root.
	 */
	public boolean buildGroupTree(ListItem pNode, VcObjItem pItem, boolean bRoot) {
		if (!JNIOCommon.IsObjItemBufTypeOk(pItem.lpThis, 30)) {
			return false;
		}

		String strName = DataUtil.toStr(JNIOMapSrv.GetObjItemObjName(pItem.lpThis, 0));
		// Object id 1 gets a fixed localized name in place of its stored one.
		if (pItem.idObj == 1) {
			strName = StringRes.get("收藏夹");
		}

		pNode.title = strName;
		pNode.objId = pItem.idObj;
		if (bRoot) {
			pNode.isRoot = true;
		}

		VcObjGroup pObjGroup = (VcObjGroup) JNIOMapSrv.GetObjItemObjSign(pItem.lpThis, 0, 30);
		if (null == pObjGroup) {
			return false;
		}

		boolean bEnum = true;
		// The suffix joins each status word with ", " as it goes: a locked group that is not
		// loaded gets Name(locked, not loaded) in localized words, and a group with no flags keeps
		// the plain name. The merge word appears only when showMerge is true.
		if (showGroupStatus) {
			String str = "";
			String strDiv = "";
			if (pObjGroup.bReadOnly != 0) {
				str = StringRes.get("锁定");
				strDiv = ", ";
			}

			if (pObjGroup.bLoadOk == 0) {	// 未加载
				str += strDiv;
				str += StringRes.get("未加载");
				strDiv = ", ";
			}

			if (pObjGroup.bSaveMerge != 0 && showMerge) {
				str += strDiv;
				str += StringRes.get("合并存储");
			}

			if (!str.isEmpty()) {
				pNode.title = strName + StringRes.sprintf("(%s)", str);
			}

			// This check sits inside the status block, so when showGroupStatus is false, children
			// are listed regardless of itemFilter.
			if (0 != (itemFilter & 2) && pObjGroup.bSaveMerge != 0) {
				bEnum = false;
			}
		}

		if (bEnum) for (int i = 0; i < pObjGroup.nChild; i++) {
			VcObjItem pCh = JNIOMapSrv.GetObjItemObjItem(pObjGroup.lpChild, i);
			if (pCh == null) {
				continue;
			}
			if (pCh.iType != 30) {
				continue;
			}
			if (0 != skipGroupId && pCh.idObj == skipGroupId) {
				continue;
			}

			if (null != skipGroupIdList && DataUtil.contains(pCh.idObj, skipGroupIdList)) {
				continue;
			}

			// The child is attached before recursing so its subtree builds in place, and is
			// removed again if the native item turns out to be invalid.
			ListItem pChNd = new ListItem("", 0);
			pNode.addChild(pChNd);
			if (!buildGroupTree(pChNd, pCh, bRoot)) {
				pChNd.remove();
			}
		}
		return true;
	}

	/**
	 * Compares each attachment handle linked to idList with the local attachment table. A matching
	 * record whose bExtSave is neither 2 nor 3 means present. Otherwise the handle is missing: it
	 * counts as remote if a match had bExtSave 3 and as local if not, and it is queued for
	 * download. Example: 5 handles, 2 present, 1 missing remote and 2 missing local give nRes 3
	 * and the placeholders 5, 2, 2 (5 minus 3), 1.
	 */
	public void refreshAttachCount() {
		// With no ids, the checkbox keeps its layout text and stays enabled.
		if (null == idList || 0 == idList.length) {
			return;
		}
		int nRes = 0;
		int nLocalRes = 0;
		int nRemoteRes = 0;
		int nTol = 0;
		long[] handles = JNIOMapSrv.GetCompanyAttachInfo(idList);
		ArrayList<Long> idList = new ArrayList<>();

		if (handles != null && handles.length > 0) {
			VcMapSignAttachment[] ma1List = JNIOMapSrv.DbGetMapSaList1();
			for (long handle : handles) {
				boolean bHas = false;
				boolean bExtSrv = false;
				for (VcMapSignAttachment vcMapSignAttachment : ma1List) {
					if (vcMapSignAttachment.idAtta == handle) {
						if (vcMapSignAttachment.bExtSave == 3 ||
								vcMapSignAttachment.bExtSave == 2) {
							if (vcMapSignAttachment.bExtSave == 3) {
								bExtSrv = true;
							}
							// Scanning continues after such a match, so a later record for the
							// same handle with another bExtSave can still count it as present.
							continue;
						}
						bHas = true;
						break;
					}
				}

				if (!bHas) {
					if (bExtSrv) {
						nRemoteRes += 1;
					} else {
						nLocalRes += 1;
					}
					idList.add(handle);
					nRes += 1;
				}
				nTol += 1;
			}
		}

		if (nRes > 0) {
			String msg = StringRes.format(
					StringRes.get("总关联数[%1], 待下载[%2], 本地库[%3], 企业库[%4]"),
					nTol, nLocalRes, nTol - nRes, nRemoteRes);
			msg = StringRes.sprintf("%s( %s )",
					StringRes.get("将关联附件转存至本地"), msg);
			ViewUtil.setText(attachCheckBox, msg);
			attachIdList = DataUtil.toLongArray(idList);

		} else {
			String msg = StringRes.format(
					StringRes.get("总关联数[%1], 待下载[%2], 本地库[%3], 企业库[%4]"),
					0, 0, 0, 0);
			final String sMsg = StringRes.sprintf("%s( %s )",
					StringRes.get("将关联附件转存至本地"), msg);
			attachCheckBox.setEnabled(false);
			ViewUtil.setText(attachCheckBox, sMsg);
		}
	}

	/**
	 * Builds a fresh rootNode according to compFavType. The id 209 tree is added only when its
	 * object buffer is set and it has at least one child group. UnLockObj(true) is called after
	 * the id 1 and id 209 reads and before the attachment-tree read. Each top-level node is then
	 * expanded and the tree is flattened.
	 */
	public void rebuildTree() {
		rootNode = new ListItem();
		rootNode.level = -1;

		ListItem pLocal = null;
		ListItem pCompFav = null;
		ListItem pBaPath = null;
		if (compFavType == 0 ||
				compFavType == 2) {
			pLocal = new ListItem("", 0);
			rootNode.addChild(pLocal);
			VcObjItem pObj = JNIOMapSrv.GetObjItemFromTree(1, true);
			buildGroupTree(pLocal, pObj, false);
		}
		if (compFavType == 1 ||
				compFavType == 2) {
			VcObjItem pObj = JNIOMapSrv.GetObjItemFromTree(209, false);
			if (pObj != null && pObj.lpObjBuf != 0) {
				VcObjGroup pGroup = DataUtil.cast(JNIOMapSrv.GetObjItemObjSign(pObj.lpThis, 0, 30),
						VcObjGroup.class);
				if (null != pGroup && pGroup.nChild > 0) {
					pCompFav = new ListItem("", 0);
					rootNode.addChild(pCompFav);
					buildGroupTree(pCompFav, pObj, false);
				}
			}
		}

		JNIOMapSrv.UnLockObj(true);

		if (compFavType == 3) {
			pBaPath = new ListItem("", 0);
			rootNode.addChild(pBaPath);
			VcObjItem pObj = JNIOMapSrv.GetObjItemObjItemByAttachTree();
			buildGroupTree(pBaPath, pObj, false);
		}

		if (pLocal != null) {
			pLocal.setExpanded(true);
		}

		if (pBaPath != null) {
			pBaPath.setExpanded(true);
		}

		if (pCompFav != null) {
			pCompFav.setExpanded(true);
		}

		ListItem.flatten(nodeList, rootNode);
		nodeAdapter.notifyDataSetChanged();
	}

	/**
	 * Marks the matching rows and re-flattens so expansion changes are shown; with bKeepNodeExpand
	 * true, every ancestor of a match is expanded.
	 */
	void selectNode(int objId, boolean bKeepNodeExpand) {
		markSelectedNode(rootNode.children, objId, bKeepNodeExpand);
		ListItem.flatten(nodeList, rootNode);
		nodeAdapter.notifyDataSetChanged();
	}

	/**
	 * Walks the tree depth first, setting selected to 1 on each node whose objId matches and to 0
	 * on all others, and returns whether a match was found at this level or below. When ids
	 * repeat, every copy is marked.
	 */
	boolean markSelectedNode(ArrayList<ListItem> nodeList, int objId, boolean bKeepNodeExpand) {
		if (null == nodeList) {
			return false;
		}
		boolean bRet = false;
		for (ListItem node : nodeList) {
			boolean v = (node.objId == objId);
			node.selected = v ? 1 : 0;
			bRet |= v;
			if (!node.hasChildren()) {
				continue;
			}
			boolean nb = markSelectedNode(node.children, objId, bKeepNodeExpand);
			if (bKeepNodeExpand && nb) {
				node.setExpanded(true);
			}
			bRet |= nb;
		}
		return bRet;
	}

	/**
	 * Registers both callbacks, creates and initializes a native handle with the ids and requests
	 * the first item. A false result from handleCfaStatus means the download ended at once, so the
	 * callbacks are removed; otherwise a cancellable progress dialog opens. Command 707 is posted
	 * to the map activity in both cases.
	 */
	void startDownload(long[] attachIdList) {
		aldadorMapActivity.attaDownloading = true;
		if (attachHandle != 0) {
			return;
		}
		JNIOMapSrv.StopAttachmentRefresh();
		OmCmdCallback.SetCmdCallbackExt(360, true, 0, MapGroupSelActivity.this, true);
		OmCmdCallback.SetCmdCallbackExt(798, true, 0, MapGroupSelActivity.this, true);
		attachHandle = JNICompOsData.NewCompFavAtta();
		JNICompOsData.InitCfaAttaInfo(attachHandle, attachIdList);
		int nRet = JNICompOsData.GetCfaNextItem(attachHandle);
		if (!handleCfaStatus(nRet, -1)) {
			OmCmdCallback.SetCmdCallbackExt(360, false, 0, MapGroupSelActivity.this,
					true);
			OmCmdCallback.SetCmdCallbackExt(798, false, 0, MapGroupSelActivity.this,
					true);
		} else {
			View.OnClickListener ml = v -> onDownloadCancel(v);

			oFun.setFlag(AppConfig.attaDownloadFlag, true);
			String strBar = StringRes.sprintf(" \n%s\n ",
					StringRes.get("正在下载"));
			progressDialog = TimePickerUtil.showProgressDialog(this, ml,
					StringRes.get("正在下载"),
					strBar);
		}

		aldadorMapActivity m = AppContext.MapSettings;
		if (null != m) {
			m.postCmd(707);
		}
	}

	/**
	 * End codes tear the download down and return false. Progress updates the dialog with the
	 * native text. Any other code sets a null message and returns true.
	 */
	boolean handleCfaStatus(int nRet, int iSubType) {
		String val = null;
		if (attachHandle == 0) {
			return false;
		}
		if (nRet == ErrorCodes.cfaEndWithTip || nRet == ErrorCodes.cfaEnd) {
			OmCmdCallback.SetCmdCallbackExt(360, false, 0, MapGroupSelActivity.this,
					true);
			OmCmdCallback.SetCmdCallbackExt(798, false, 0, MapGroupSelActivity.this,
					true);

			// Passing false keeps the handle alive because GetCfaShowText below still needs it; it
			// is freed at the end of this branch.
			cancelDownload(false);

			// With a tip, the result is returned only after the user confirms the message; a plain
			// end returns the selection at once.
			if (nRet == ErrorCodes.cfaEndWithTip) {
				String russtip = JNICompOsData.GetCfaShowText(attachHandle, nRet);
				DialogInterface.OnClickListener ml = (dialog, which) -> onReturnConfirm(dialog, which);

				aldadorMapActivity.attaDownloading = false;
				oFun.showMessageConfirm(this, null, russtip, ml);
			} else {
				OmCmdCallback.SetCmdCallbackExt(360, false, 0, MapGroupSelActivity.this,
						true);
				OmCmdCallback.SetCmdCallbackExt(798, false, 0, MapGroupSelActivity.this,
						true);
				Bundle bNewPara = getIntent().getExtras();
				if (bNewPara == null) {
					bNewPara = new Bundle();
				}
				bNewPara.putInt("idGroupSel", selectedGroupId);
				bNewPara.putBundle("oBundleData", bundleData);
				ViewUtil.finishWithResult(this, bNewPara);
			}

			JNIOMapSrv.UnLockObj(true);

			if (attachHandle != 0) {
				JNICompOsData.DelCompFavAtta(attachHandle); // 删除收藏附件下载接口
				attachHandle = 0;
			}

			return false;
		} else if (nRet == ErrorCodes.cfaProgress) {
			val = JNICompOsData.GetCfaShowText(attachHandle, nRet);
		}

		if (null != progressDialog) {
			progressDialog.setMessage(val);
		}
		return true;
	}

	/**
	 * The right button is the confirm path; newButton and searchButton come from the shared bottom
	 * layout.
	 */
	@Override
	public void onClick(View v) {
		if (v == leftButton) {
			finish();
		} else if (v == rightButton) { // 选中了分组
			if (selectedGroupId == 0) {
				oFun.showTip(
						this,
						StringRes.getInContext("奥维对象",
								"请选择一个文件夹"));
				return;
			}

			{
				// Move operations skip all usability checks and go straight to the download or the
				// result.
				if (!attaMove) {
					if (checkSelCompFavRoot) {
						if (JNIODef.IS_TMP_OBJID(selectedGroupId)) {
							if (selectedGroupId == 209) {
								oFun.showMessage(
										this,
										null,
										StringRes.get("不能选择企业云收藏夹根目录"));
								return;
							}
							if (JNICompFavo.CheckCanAddToGroup(selectedGroupId) <= 0) {
								oFun.showMessage(
										this,
										null,
										StringRes.format(StringRes.get("没有[%1]权限"),
												StringRes.get("上传")));
								return;
							}
						}

						if (!oFun.checkGroupUsable(this, selectedGroupId, true, true)) {
							return;
						}
					} else {
						if (!oFun.checkGroupUsable(this, selectedGroupId,
								true, false)) {
							return;
						}
					}
				}

				// With the box ticked, the result is delivered later by handleCfaStatus when the
				// download ends, not here.
				if (attachChecked) {
					startDownload(attachIdList);
					return;
				}

				// The caller's own extras are sent back with the chosen id and the nested bundle
				// added.
				Bundle bNewPara = getIntent().getExtras();
				if (bNewPara == null) {
					bNewPara = new Bundle();
				}
				bNewPara.putInt("idGroupSel", selectedGroupId);
				bNewPara.putBundle("oBundleData", bundleData);
				ViewUtil.finishWithResult(this, bNewPara);
			}

		} else if (v == groupViews.newButton) {
			if (selectedGroupId == 0) {
				oFun.showTip(
						this,
						StringRes.getInContext("奥维对象",
								"请选择一个文件夹"));
				return;
			}

			// A new folder needs a selected parent that is outside the company favourite tree and
			// passes both the right and the editable checks.
			if (JNIOMapSrv.IsObjItemFromCompFavoriteTree(selectedGroupId, true)) {
				oFun.showMessage(
						this,
						null,
						StringRes.getInContext("奥维对象",
								"无法在企业云收藏夹新建文件夹"));
				return;
			}

			if (!oFun.checkGroupRight(this, 0, selectedGroupId, false, true, 0)) {
				return;
			}

			if (!oFun.checkGroupEditable(this, selectedGroupId)) {
				return;
			}

			InputCallback cb = this::createGroup;
			String tip = StringRes.sprintf("%s:", StringRes.get("名称"));
			String dft = StringRes.get("新建文件夹");
			TimePickerUtil.showInputDialog(this, cb,
					StringRes.getInContext("奥维对象", "新建文件夹"), tip,
					dft, null, null,
					0);

		} else if (v == groupViews.searchButton) { // 搜索
			String strSign = StringRes.get("搜索文件夹");
			if (!oFun
					.checkVip(this,
							StringRes
									.format(StringRes
											.get("需要VIP用户才能支持'%1'功能"),
											strSign),
							1)) {
				return;
			}

			CadObjListAdapter.collectItems(new ArrayList<>(), nodeList, 0);
			Bundle bNewPara = new Bundle();
			bNewPara.putBoolean("bSingle", true);
			bNewPara.putInt("iObjType", 30);
			bNewPara.putInt("iCompFav", compFavType);
			bNewPara.putBoolean("bShrGroup", shareGroup);
			// Request code 21115 is matched in onActivityResult.
			ViewUtil.startForResult(this, SrhSelMapSignActivity.class, 21115,
					bNewPara); // 搜索选择分组
		}
	}

	@Override
	public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
		if (buttonView == attachCheckBox) {
			attachChecked = isChecked;
		}
	}

	/**
	 * A tap selects the row and toggles its expansion; selectNode gets false so ancestors are not
	 * forced open, and its re-flatten applies the toggle.
	 */
	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		if (parent == listView) {
			ListItem pNode;
			pNode = nodeList.get(position);
			if (pNode == null) {
				return;
			}
			selectedGroupId = pNode.objId;
			pNode.toggleExpand();
			selectNode(pNode.objId, false);
		}
	}

	/**
	 * The shared handler runs first, and a non-negative return means it used the result. From the
	 * search screen only the first id is used. When attachments are requested, a confirm click is
	 * simulated so the same checks and download run; otherwise the id is returned directly,
	 * without the usability checks.
	 */
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		if (ViewUtil.handleActivityResult(this, requestCode,
				resultCode, data) >= 0) {
			return;
		}
		Bundle bRes = ViewUtil.getResultExtras(resultCode, data);
		if (bRes == null) {
			return;
		}
		if (requestCode == 21115) {
			int[] idList = bRes.getIntArray("idList");
			if (idList == null || idList.length == 0) {
				return;
			}

			Bundle bNewPara = getIntent().getExtras();
			if (bNewPara == null) {
				bNewPara = new Bundle();
			}

			if (attachmentOpt && attachCheckBox.isChecked()) {
				if (attachmentOpt && attachCheckBox.isChecked()) {
					selectedGroupId = idList[0];
					rightButton.performClick(); // 模拟选择‘确定’
				}
			} else {

				bNewPara.putInt("idGroupSel", idList[0]);
				bNewPara.putBundle("oBundleData", bundleData);

				ViewUtil.finishWithResult(this, bNewPara);
			}

		}
	}

	@Override
	public void afterTextChanged(Editable s) {
		doFilterSearch();
	}

	@Override
	public void beforeTextChanged(CharSequence s, int start, int count, int after) {
	}

	@Override
	public void onTextChanged(CharSequence s, int start, int before, int count) {
	}

	/**
	 * Commands 360 and 798 are passed to the native download only while a handle exists; the
	 * status it returns goes to handleCfaStatus, which may end the download and finish the
	 * activity.
	 */
	@Override
	public void onCommand(CmdEvent e) {
		int cmd = e.cmd;
		int wParam = e.wParam;
		int lParam = e.lParam;
		int handle = e.handle;
		long allBufLen = e.bufLen;

		StringRes.logCmd(cmd, wParam, lParam, allBufLen, handle);
		if (attachHandle != 0) { // 处理有效
			if (cmd == 360 || cmd == 798) {
				int nRet = JNICompOsData.DealCfaCmd(attachHandle, lParam, cmd, wParam, handle, allBufLen);
				handleCfaStatus(nRet, 0);
			}
		}
	}
}
