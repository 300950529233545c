/*
 * Presents the map's object tree as a checkable list and returns the user's choice to the calling
 * activity. onCreate reads the launch flags, wires the views and posts loadItems, which rebuilds
 * rootNode and the flattened items list from native data. onLoadFinished then closes the loading
 * dialog and, in hide-objects mode, re-checks the ids kept from the last run. Taps, the keyword
 * filter and the search activity's result change which items are checked. Confirm sends the
 * checked ids through selectAndFinish, which may ask about unloaded or related data before
 * finishSelection or launchResult finishes; results are split between the result bundle and static
 * fields.
 */
package com.aldador.aldadorMap;

import android.app.Activity;
import android.content.Intent;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.LongSparseArray;
import android.view.KeyEvent;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.aldador.aldadorLib.CountdownTimer;
import com.aldador.aldadorLib.ProgressHandle;
import com.aldador.aldadorLib.StringRes;
import com.aldador.aldadorLib.ThreadUtil;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

public class MapObjSelActivity extends BaseActivity2
		implements
			View.OnClickListener,
			AdapterView.OnItemClickListener,
			OnItemActionListener,
			CountdownTimer.Callback,
			TextWatcher {
	/**
	 * loadItems reads this: 0 and 2 load the main tree, and 2 also appends the second tree when
	 * its group has children.
	 */
	int compFavMode = 0;
	/**
	 * Object type the list is built for. 30 is treated as groups, which confirm checks for access.
	 * 0 keeps single-select mode off and is also passed to buildTree as its own flag.
	 */
	int objType = 0;
	boolean checkUnload = false;
	boolean relateSign = false;
	boolean trackCircle = false;
	boolean selectMore = false;
	boolean getSignId = false;
	boolean getShapeId = false;
	boolean getNoGroupId = false;
	boolean getTrackId = false;
	boolean signGenTrack = false;
	boolean signOnGroup = false;
	boolean checkSignOnlyAttachment = false;
	boolean companyOnly = false;
	/**
	 * Static, so like the flags below it is shared by every instance and keeps its value after
	 * this one finishes. When set, each tap checks exactly one item.
	 */
	public static boolean selectAnyOne;
	public static boolean reservedFlag;
	public static boolean createGroupPending;
	public static boolean hideRootCheck, includeStyle, hasGroupSel, hasStyleSel;

	/**
	 * Static result holder: finishSelection and launchResult write it, and onCreate clears it on
	 * each start.
	 */
	static int[] selectedIds = null;
	/**
	 * Ids checked when confirm or search was pressed. onActivityResult merges them into a search
	 * result once, then clears them.
	 */
	int[] lastSelection = null;
	/**
	 * Ids last passed to launchResult. onLoadFinished re-checks them when the activity starts in
	 * hide-objects mode.
	 */
	static int[] lastObjIds = null;
	/**
	 * Scratch list filled by collectAllIds and collectIdsOfType during finishSelection.
	 */
	ArrayList<Integer> collectedIds = new ArrayList<>();

	TextView titleView;
	RelativeLayout filterLayout;
	TextView filterView;
	EditText searchEdit;
	Button leftButton;
	Button confirmButton;
	ListView listView;
	LinearLayout toolbarLayout;
	Button resetButton;
	Button expandAllButton;
	Button searchButton;

	/**
	 * Count of rows walked by advanceToSelected; the row to show is one less than this value.
	 */
	public int scrollPosition = 0;
	boolean indexing;
	/**
	 * True while the expand-all button offers to expand. Each press flips it before acting.
	 */
	boolean expanded = true;
	boolean resetVisible = false;
	/**
	 * Invisible parent of the top-level rows (depth -1); items is the flattened view of this tree.
	 */
	ListItem rootNode;

	public boolean hideObjects = false;

	ArrayList<ListItem> items = new ArrayList<>();
	CadObjListAdapter adapter = null;
	LongSparseArray<Bitmap> bitmapCache = new LongSparseArray<>();

	ProgressHandle progressDialog = null;

	/**
	 * Set when the list goes idle and cleared on touch scroll or fling; onTick only acts while it
	 * is true.
	 */
	boolean scrollIdle = false;
	/**
	 * Bumped on every onScroll callback and compared with scrollCountAtIdle to tell whether the
	 * list moved since it went idle.
	 */
	int scrollCount = 0;
	int scrollCountAtIdle = 0;
	int tickCount = 0;
	/**
	 * Started in onCreate and stopped in onDestroy; each tick calls onTick.
	 */
	CountdownTimer ticker = new CountdownTimer(this);

	/**
	 * Default entry point, which asks for object type 7.
	 */
	public static void startMapObjSel(Activity activity, int reqCode) {
		startMapObjSelWithType(activity, reqCode, 7);
	}

	public static void startMapObjSelWithType(Activity activity,
			int reqCode, int objTypeHint) {
		// A zero request code becomes 21104 and a zero type becomes 7, so
		// startMapObjSelWithType(a, 0, 0) launches with code 21104 and idObjType 7.
		int requestValue = (reqCode == 0) ? 21104 : reqCode;
		int objType = (objTypeHint == 0) ? 7 : objTypeHint;
		Bundle bundle = new Bundle();
		bundle.putInt("idObjType", objType);
		ViewUtil.startForResult(activity, MapObjSelActivity.class, requestValue, bundle);
	}

	/**
	 * Copies the launch flags into fields. Without extras every flag keeps its default and the
	 * activity still opens.
	 */
	boolean readIntentExtras() {
		Intent intent = getIntent();
		Bundle bundle = intent.getExtras();
		if (bundle == null) {
			return true;
		}
		this.compFavMode = bundle.getInt("iCompFav");
		bundle.getBoolean("idObjSendAtta");
		this.objType = bundle.getInt("idObjType");
		this.relateSign = bundle.getBoolean("bRelateSign");
		this.checkUnload = bundle.getBoolean("bcheckUnload");
		this.selectMore = bundle.getBoolean("bSelMore");
		this.trackCircle = bundle.getBoolean("bTrackCircle");
		this.getSignId = bundle.getBoolean("bGetSignId");
		this.getShapeId = bundle.getBoolean("bGetShapeId");
		this.getNoGroupId = bundle.getBoolean("bGetNoGroupId");
		this.getTrackId = bundle.getBoolean("bGetTrackId");
		// Static, so it stays set across starts until finishSelection clears it after a completed
		// collection.
		createGroupPending = true; // finishSelection takes the ids of the type out of the chosen folders
		this.signGenTrack = bundle.getBoolean("bSignGenTrack");
		this.signOnGroup = bundle.getBoolean("bSignOnGroup");
		this.checkSignOnlyAttachment = bundle.getBoolean("bExtCkSignOnlyAtta");
		this.companyOnly = bundle.getBoolean("bCompany");
		selectAnyOne = bundle.getBoolean("bSelAnyOne");
		this.hideObjects = bundle.getBoolean("bCmdHideObj", false);
		return true;
	}

	/**
	 * Labels the title, buttons, filter caption and search hint. The expand-all label set here
	 * matches the starting expanded value of true.
	 */
	void applyTexts() {
		ViewUtil.setText(this.titleView, StringRes
				.get("\u9009\u62e9\u5bf9\u8c61"));
		ViewUtil.setText(this.confirmButton, StringRes
				.get("\u786e\u5b9a"));
		ViewUtil.setText(this.resetButton, StringRes
				.get("\u6062\u590d\u9ed8\u8ba4"));
		ViewUtil.setText(this.expandAllButton, StringRes
				.get("\u5168\u90e8\u5c55\u5f00"));
		ViewUtil.setText(this.searchButton, StringRes
				.get("\u641c\u7d22"));
		ViewUtil.setText(this.filterView, StringRes
				.get("\u5173\u952e\u5b57\u8fc7\u6ee4"));
		ViewUtil.setHint(this.searchEdit, StringRes
				.get("\u60a8\u53ef\u4ee5\u8f93\u5165\u5173\u952e\u5b57\u8fdb\u884c\u8fc7\u6ee4"));
	}

	/**
	 * Routes the confirmed ids. Any id-extraction flag goes straight to finishSelection. In
	 * related-sign mode the native tree is asked for the unload type; type 1, or types 2 and 3,
	 * open a confirm dialog whose buttons call launchResult with different password and load
	 * arguments. Otherwise a related-sign prompt may be shown, and the plain fallback is
	 * launchResult with no password.
	 */
	void selectAndFinish(int[] selectedIds) {
		if (this.getSignId || this.getShapeId || this.getTrackId || this.getNoGroupId) {
			finishSelection(selectedIds);
			return;
		}

		// The ids are selected in the native tree before the unload type is queried, both inside
		// one LockObj and UnLockObj pair.
		if (this.relateSign) {
			JNIOMapSrv.LockObj(true);
			JNIOMapSrv.SelectObjItemInTree(selectedIds, false, 0);
			int unloadType = JNIOMapSrv.GetTreeSelectedObjItemUnloadType(false, 0);
			JNIOMapSrv.UnLockObj(true);

			if (this.checkUnload && unloadType == 1) {
				oFun.showConfirm(
						this,
						null,
						StringRes
								.get("\u9009\u62e9\u7684\u5bf9\u8c61\u5305\u542b\u672a\u52a0\u8f7d\u6570\u636e\uff0c\u662f\u5426\u8981\u4e34\u65f6\u52a0\u8f7d\u5e76\u7ee7\u7eed\u64cd\u4f5c\uff1f"),
						(dialog, which) -> loadRealObjsEmptyPwd(selectedIds, dialog, which),
						StringRes
								.get("\u52a0\u8f7d\u5e76\u7ee7\u7eed"),
						(dialog, which) -> loadRealObjs(selectedIds, dialog, which),
						StringRes
								.get("\u4e0d\u52a0\u8f7d"));
				return;
			}

			if (this.checkUnload
					&& (unloadType == 2 || unloadType == 3)) {
				// type keeps 2 or 3 for promptPwdAndLoad, which shows a different hint for 3.
				int type = unloadType;
				oFun.showConfirm(
						this,
						null,
						StringRes
								.get("\u9009\u62e9\u7684\u5bf9\u8c61\u5305\u542b\u672a\u52a0\u8f7d\u4e14\u52a0\u5bc6\u7684\u6570\u636e\uff0c\u662f\u5426\u8981\u8f93\u5165\u5bc6\u7801\u4e34\u65f6\u52a0\u8f7d\u5e76\u7ee7\u7eed\u64cd\u4f5c\uff1f"),
						(dialog, which) -> promptPwdAndLoad(type, selectedIds, dialog, which),
						StringRes
								.get("\u52a0\u8f7d\u5e76\u7ee7\u7eed"),
						(dialog, which) -> loadRealObjsOnCancel(selectedIds, dialog, which),
						StringRes
								.get("\u4e0d\u52a0\u8f7d"));
				return;
			}

			// True means a dialog is showing and its buttons finish the activity later, so nothing
			// more happens here.
			if (askRelatedSignSelection(selectedIds, null)) {
				return;
			}
		}

		launchResult(selectedIds, null, null, false);
	}

	/**
	 * Walks an item depth-first. Type-30 items are opened as VcObjGroup and their children are
	 * visited; encrypted groups (bCrypt 1) and items without a buffer are skipped. Any other item
	 * is added to collectedIds only if IS_3D_VIEW_FND_MSG_TYPE accepts its type. Example: a group
	 * holding one accepted item and one encrypted subgroup yields one id.
	 */
	public void collectAllIds(VcObjItem objItem) {
		if (objItem == null || objItem.lpObjBuf == 0) {
			return;
		}

		if (objItem.iType == 30) {
			VcObjGroup group = (VcObjGroup) JNIOMapSrv
					.GetObjMapBufSign(objItem.lpObjBuf, objItem.iType);
			if (group == null) {
				return;
			}
			if (group.bCrypt == 1) {
				return;
			}

			for (int i = 0; i < group.nChild; ++i) {
				VcObjItem child = JNIOMapSrv.GetObjItemObjItem(
						group.lpChild, i);
				if (child == null) {
					continue;
				}
				collectAllIds(child);
			}
			return;
		}

		if (JNIOmShare.IS_3D_VIEW_FND_MSG_TYPE(objItem.iType)) {
			this.collectedIds.add(objItem.idObj);
		}
	}

	/**
	 * Adds an item whose type equals targetType without looking inside it, and otherwise recurses
	 * only through unencrypted type-30 groups. Example: with targetType 13, a group holding two
	 * type-13 items and a subgroup with one more yields three ids; items of other types are
	 * dropped.
	 */
	public void collectIdsOfType(VcObjItem objItem, boolean fromParent, int targetType) {
		if (objItem == null || objItem.lpObjBuf == 0) {
			return;
		}

		if (objItem.iType == targetType) {
			this.collectedIds.add(objItem.idObj);
			return;
		}

		if (objItem.iType == 30) {
			VcObjGroup group = (VcObjGroup) JNIOMapSrv
					.GetObjMapBufSign(objItem.lpObjBuf, objItem.iType);
			if (group == null) {
				return;
			}
			if (group.bCrypt == 1) {
				return;
			}

			for (int i = 0; i < group.nChild; ++i) {
				VcObjItem child = JNIOMapSrv.GetObjItemObjItem(
						group.lpChild, i);
				if (child == null) {
					continue;
				}
				collectIdsOfType(child, false, targetType);
			}
		}
	}

	/**
	 * Positive button of the related-sign prompt: launchResult puts the related ids into the
	 * static selectedIds.
	 */
	private void loadRelatedSelected(int[] selectedIds, int[] relatedSelected,
			String password, android.content.DialogInterface dialog,
			int which) {
		launchResult(selectedIds, relatedSelected, password, false);
	}

	/**
	 * Negative button of the related-sign prompt: only the password is returned, with no related
	 * ids.
	 */
	private void loadWithPwdNoRealObjs(int[] selectedIds, String password,
			android.content.DialogInterface dialog, int which) {
		launchResult(selectedIds, null, password, false);
	}

	/**
	 * Asks the native tree for signs related to the current tree selection, gathered in a native
	 * dword set that is turned into an int array and then freed. Returns false when there are
	 * none, so the caller finishes directly. Otherwise it shows a two-button prompt, whose count
	 * comes from a plural string, and returns true.
	 */
	public boolean askRelatedSignSelection(int[] selectedIds, String password) {
		JNIOMapSrv.LockObj(true);
		long dwordSet = JNIOConvObj.NewObjDwordSet();
		boolean hasRelated = JNIOMapSrv.GetSelectedObjItemRelateSign(dwordSet, false);
		JNIOMapSrv.UnLockObj(true);
		int[] relatedIds = JNIOConvObj.DwordSetToIntList(dwordSet);
		JNIOConvObj.FreeObjDwordSet(dwordSet);

		if (!hasRelated || relatedIds == null || relatedIds.length <= 0) {
			return false;
		}

		String message = StringRes
				.formatArg(StringRes.getPlural("\u8f68\u8ff9\u5173\u8054\u4e86%1\u4e2a\u6807\u7b7e, \u662f\u5426\u8981\u4e00\u8d77\u9009\u4e2d\uff1f",
						relatedIds.length), relatedIds.length);
		oFun.showConfirmEx(
				this,
				null,
				message,
				(dialog, which) -> loadRelatedSelected(selectedIds, relatedIds, password, dialog, which),
				StringRes.get("\u662f"),
				(dialog, which) -> loadWithPwdNoRealObjs(selectedIds, password, dialog, which),
				StringRes.get("\u5426"),
				null,
				null);
		return true;
	}

	/**
	 * Ends the id-extraction modes. With createGroupPending set, the chosen ids are copied into a
	 * fresh native group, and the first item of that group is scanned for ids of the wanted type:
	 * 7 for signs, 13 for shapes, 8 for tracks, or every accepted leaf in no-group mode. The
	 * result replaces the static selectedIds. Without the flag, the ids are stored as passed.
	 */
	public void finishSelection(int[] selectedIds) {
		Bundle extras = ViewUtil.newResultBundle(this);
		extras.putBoolean("bCompany", this.companyOnly);

		if (createGroupPending) {
			long group = JNIOmShare.NewGroupItem(0);
			this.collectedIds.clear();
			JNIOMapSrv.LockObj(true);
			JNIOMapSrv.SelectObjItemInTree(selectedIds, false, -1);
			JNIOMapSrv.CopySelectedObjItemToGroup(group, null, false, -1);
			JNIOMapSrv.UnLockObj(true);

			VcObjItem objItem = JNIOMapSrv.GetObjItemObjItem(group, 0);

			// In sign-to-track mode, one sign or none shows a message and returns without
			// finishing. createGroupPending stays set, so the next confirm repeats the collection.
			// Example: one sign selected gives size 1 and the message.
			if ((this.signGenTrack || this.signOnGroup) && this.getSignId) {
				collectIdsOfType(objItem, false, 7);
				if (this.collectedIds.size() <= 1) {
					if (this.signGenTrack) {
						oFun.showMessage(this,
								StringRes
										.get("\u8f68\u8ff9\u81f3\u5c11\u9700\u89812\u4e2a\u70b9"));
						return;
					}
				}
			}

			// Only one branch runs, in the order shape, track, no-group, so that order decides
			// which wins when several flags are set. With none of them set, the sign ids collected
			// above are what remain.
			if (this.getShapeId) {
				collectIdsOfType(objItem, false, 13);
			} else if (this.getTrackId) {
				collectIdsOfType(objItem, false, 8);
			} else if (this.getNoGroupId) {
				collectAllIds(objItem);
			}
			// collectedIds is cleared above, so only ids from this call are kept.
			MapObjSelActivity.selectedIds = oFun.toIntArray(this.collectedIds.toArray(new Integer[0]));
			createGroupPending = false;
		} else {
			MapObjSelActivity.selectedIds = selectedIds;
		}

		ViewUtil.finishWithResult(this, extras);
	}

	/**
	 * ViewUtil gets the first chance at every result; a non-negative return means it consumed it.
	 * 21113 is the search activity started from onClick.
	 */
	@Override
	protected void onActivityResult(int requestCode, int resultCode,
			Intent data) {
		super.onActivityResult(requestCode, resultCode, data);

		if (ViewUtil.handleActivityResult(this, requestCode, resultCode, data) >= 0) {
			return;
		}

		if (requestCode == 21113) {
			Bundle result = ViewUtil.getResultBundle(resultCode, data);
			if (result == null) {
				return;
			}

			int[] selectedIds = result.getIntArray("idList");
			if (selectedIds == null || selectedIds.length == 0) {
				return;
			}

			// In multi-select mode keep what was checked before the search
			if (this.adapter.selectMode != 1) {
				if (!selectAnyOne && this.lastSelection != null
						&& this.lastSelection.length > 0) {
					// Example: search returns {4} and {2, 4} were checked before, giving {2, 4} in
					// set order. lastSelection is then cleared, so a later search result does not
					// merge it again.
					selectedIds = mergeIntArrays(selectedIds, this.lastSelection);
					this.lastSelection = null;
				}
			}

			// The set gives a constant-time membership test for each row below.
			Set<Integer> selectedSet = new HashSet<>();
			for (int id : selectedIds) {
				selectedSet.add(id);
			}

			if (!this.items.isEmpty()) {
				if (this.adapter.selectMode == 1 || selectAnyOne) {
					CadObjListAdapter.clearChecked(this.items);
				}

				// Expanding and flattening first puts every node into items, so the loop below can
				// find matches inside collapsed groups.
				ListItem.expandAll(this.rootNode);
				ListItem.flatten(this.items, this.rootNode);
				this.adapter.notifyDataSetChanged();

				for (ListItem item : this.items) {
					if (selectedSet.contains(item.id)) {
						item.setParentsExpanded(true);
						item.checked = true;
					}
				}

				this.adapter.notifyDataSetChanged();
				// Posted so the scroll runs after the list has applied the data change.
				this.listView.post(() -> selectIdsAndScroll(selectedSet));
			}
		}
	}

	/**
	 * Scrolls so the first matching row is at the top. scrollPosition counts rows up to and
	 * including the match, hence the minus one. Example: match at row 3 gives scrollPosition 4 and
	 * setSelection(3).
	 */
	private void selectIdsAndScroll(Set<Integer> idSet) {
		this.scrollPosition = 0;
		advanceToSelected(this.items, new ArrayList<>(idSet));
		this.listView.setSelection(Math.max(this.scrollPosition - 1, 0));
	}

	/**
	 * Union of both arrays with duplicates dropped; the order follows the HashSet, not the inputs.
	 * Example: {3, 5} and {5, 7} give three values.
	 */
	private static int[] mergeIntArrays(int[] primary, int[] secondary) {
		Set<Integer> merged = new HashSet<>();
		for (int value : primary) {
			merged.add(value);
		}
		for (int value : secondary) {
			merged.add(value);
		}

		int[] result = new int[merged.size()];
		int index = 0;
		for (int value : merged) {
			result[index] = value;
			index++;
		}
		return result;
	}

	@Override
	public void onClick(View view) {
		if (view == this.leftButton) {
			this.finish();
			return;
		}

		if (view == this.confirmButton) {
			// Confirm reads the checked ids from items, the flattened rows, with collectCheckedIds
			// starting at index 0.
			ArrayList<Integer> ids = new ArrayList<>();
			CadObjListAdapter.collectCheckedIds(ids, this.items, 0);
			this.lastSelection = StringUtil.toIntArray(ids);

			if (this.lastSelection.length == 0) {
				oFun.showMessage(this,
						StringRes
								.get("\u60a8\u6ca1\u6709\u9009\u62e9\u4efb\u4f55\u5bf9\u8c61"));
				return;
			}

			// For group selections each group must pass checkGroupAccess; the first refusal stops
			// the confirm and leaves the list as it is.
			if (this.objType == 30) {
				for (int groupId : this.lastSelection) {
					if (!oFun.checkGroupAccess(this, groupId, true, true)) {
						return;
					}
				}
			}

			selectAndFinish(this.lastSelection);
			return;
		}

		if (view == this.searchButton) {
			String sTitle = StringRes.get("\u641c\u7d22\u5bf9\u8c61");
			if (!oFun.checkVip(
					this,
					StringRes.formatArg(
							StringRes
									.get("\u9700\u8981VIP\u7528\u6237\u624d\u80fd\u652f\u6301'%1'\u529f\u80fd"),
							sTitle), 1)) {
				return;
			}

			// The checked ids are saved before leaving, so onActivityResult can merge them with
			// the search result in multi-select mode.
			ArrayList<Integer> ids = new ArrayList<>();
			CadObjListAdapter.collectCheckedIds(ids, this.items, 0);
			this.lastSelection = StringUtil.toIntArray(ids);

			Bundle extras = new Bundle();
			extras.putBoolean(
					"bSingle",
					this.adapter.selectMode == 1 || selectAnyOne);
			extras.putBoolean("bSelAnyOne", selectAnyOne);
			extras.putInt("iCompFav", this.compFavMode);
			extras.putInt("iObjType", this.objType);
			ViewUtil.startForResult(this, SrhSelMapSignActivity.class, 21113, extras);
			return;
		}

		// Marks the tree as changed, which enables reset. With expanded true (the starting value),
		// a press sets it false, expands everything and switches to the second label. The next
		// press collapses everything and restores the first label.
		if (view == this.expandAllButton) {
			this.resetVisible = true;
			updateResetButton();
			this.expanded = !this.expanded;

			if (!this.expanded) {
				ListItem.expandAll(this.rootNode);
			} else {
				ListItem.collapseAll(this.rootNode);
			}

			ListItem.flatten(this.items, this.rootNode);
			this.adapter.notifyDataSetChanged();

			ViewUtil.setText(this.expandAllButton,
					this.expanded ? StringRes
							.get("\u5168\u90e8\u5c55\u5f00") : StringRes
							.get("\u5168\u90e8\u6298\u53e0"));
			return;
		}

		// Reset rebuilds the tree from native data and returns the expand state, label and reset
		// button to their starting values.
		if (view == this.resetButton) {
			loadItems();
			this.resetVisible = false;
			this.expanded = true;
			ViewUtil.setText(this.expandAllButton, StringRes
					.get("\u5168\u90e8\u5c55\u5f00"));
			updateResetButton();
		}
	}

	@Override
	public void onItemClick(AdapterView<?> adapterView, View view, int position,
			long id) {
		if (adapterView != this.listView) {
			return;
		}

		// position indexes items directly, so items must stay in step with what the adapter shows.
		ListItem item = this.items.get(position);
		if (item == null) {
			return;
		}

		// Group rows expand or collapse instead of being checked, and icons are loaded for the
		// rows now shown. The row with id 1 also syncs the expand-all label with its new state.
		if (item.type == 30) {
			this.resetVisible = true;
			updateResetButton();

			ListItem.updateExpandAt(this.items, position, 3);
			CadObjListAdapter.loadIcons(item, this.bitmapCache);

			if (item.id == 1) {
				this.expanded = !item.expanded;
				ViewUtil.setText(this.expandAllButton,
						this.expanded ? StringRes
								.get("\u5168\u90e8\u5c55\u5f00") : StringRes
								.get("\u5168\u90e8\u6298\u53e0"));
			}
		} else {
			// Multi-select toggles the row and lets propagateCheck carry the change onward.
			// Single-select clears all checks and checks only this row.
			if (this.adapter.selectMode != 1 && !selectAnyOne) {
				item.checked = !item.checked;
				CadObjListAdapter.propagateCheck(item);
			} else {
				CadObjListAdapter.clearChecked(this.items);
				item.checked = true;
			}
		}
		this.adapter.notifyDataSetChanged();
	}

	/**
	 * Done on the keyboard applies the filter again, on top of the run already made by
	 * afterTextChanged.
	 */
	private boolean onEditorDone(TextView textView, int actionId, KeyEvent keyEvent) {
		// Returning false lets the editor's default handling run as well.
		if (actionId == EditorInfo.IME_ACTION_DONE) {
			addFilterItem();
		}
		return false;
	}

	@Override
	public void beforeTextChanged(CharSequence s, int start, int count, int after) {
	}

	@Override
	public void onTextChanged(CharSequence s, int start, int before, int count) {
	}

	/**
	 * Every edit re-runs the filter, which rebuilds the whole tree from native data each time.
	 */
	@Override
	public void afterTextChanged(Editable s) {
		addFilterItem();
	}

	private void hideFilterBar() {
		ViewUtil.setVisibility(this.toolbarLayout, View.GONE);
	}

	private void showFilterBar() {
		ViewUtil.setVisibility(this.toolbarLayout, View.VISIBLE);
	}

	/**
	 * Runs on the UI thread after loadItems; runOnLoadFinished then posts onLoadFinished to run
	 * after it.
	 */
	private void refreshAdapterAndLayout() {
		this.adapter.notifyDataSetChanged();
		runOnLoadFinished();
	}

	/**
	 * Adapter row action. Unlike onItemClick, only selectAnyOne makes it single-choice here, not
	 * selectMode.
	 */
	@Override
	public void onItemAction(ArrayAdapter<?> adapter, int position, View view, ListItem item, Object extra) {
		if (selectAnyOne) {
			CadObjListAdapter.clearChecked(this.items);
			item.checked = true;
		} else {
			item.checked = !item.checked;
			CadObjListAdapter.propagateCheck(item);
		}
		this.adapter.notifyDataSetChanged();
	}

	// Turns fast scroll off again once the list has stayed idle
	@Override
	public void onTick(CountdownTimer timer) {
		// On every tenth tick while idle, fast scroll is switched off if no onScroll arrived since
		// the list went idle. onScrollStateChanged turns it back on at the next touch scroll or
		// fling.
		int currentTick = ++this.tickCount;
		if (this.scrollIdle) {
			if (currentTick % 10 == 0) {
				if (this.scrollCount == this.scrollCountAtIdle
						&& this.listView.isFastScrollEnabled()) {
					this.listView.setFastScrollEnabled(false);
				}
			}
		}
	}

	/**
	 * Counts rows until the first whose id is in selectedIds, including that row. When none match,
	 * scrollPosition ends at the list size. No counting happens while indexing is true.
	 */
	private void advanceToSelected(ArrayList<ListItem> list, List<Integer> selectedIds) {
		for (ListItem item : list) {
			if (!this.indexing) {
				++this.scrollPosition;
			}
			if (selectedIds.contains(item.id)) {
				return;
			}
		}
	}

	/**
	 * Checks VIP access on each call. It then reloads the full tree and replaces items with a
	 * filtered, fully expanded copy of rootNode, made by filterCopy with the keyword and -65536.
	 * This flatten overwrites the unfiltered rows loadItems just produced. A
	 * CloneNotSupportedException from the copy is rethrown unchecked.
	 */
	private void addFilterItem() {
		String filterHint = StringRes
				.get("\u5173\u952e\u5b57\u8fc7\u6ee4");
		if (!oFun
				.checkVip(this, StringRes.formatArg(StringRes
						.get("\u9700\u8981VIP\u7528\u6237\u624d\u80fd\u652f\u6301'%1'\u529f\u80fd"),
						filterHint), 1)) {
			return;
		}

		String keyword = ViewUtil.getText(this.searchEdit);
		try {
			loadItems();
			ListItem filterItem = ListItem.filterCopy(this.rootNode, keyword,
					-65536);
			ListItem.expandAll(filterItem);
			ListItem.flatten(this.items, filterItem);
			this.adapter.notifyDataSetChanged();
		} catch (CloneNotSupportedException e) {
			throw new RuntimeException(e);
		}
	}

	/**
	 * Runs on the UI thread, posted from onCreate and called directly from reset and filter.
	 * View changes are posted to the UI thread. items and rootNode are rebuilt from scratch each
	 * time.
	 */
	void loadItems() {
		// compFavMode 0 or 2 adds one top-level row for the main tree; mode 2 adds another for the
		// second tree only if its group has children. Each top-level row is also a child of
		// rootNode, so flatten and filterCopy can start from it.
		this.items.clear();
		this.rootNode = new ListItem();
		this.rootNode.depth = -1;

		VcObjItem objItem;
		if (this.compFavMode == 0 || this.compFavMode == 2) {
			objItem = JNIOMapSrv.GetObjItemFromTree(1, true);
			ListItem listItem = new ListItem("", -1);
			this.items.add(listItem);
			this.rootNode.addChild(listItem);
			int checkMode = this.trackCircle ? 1 : 0;
			CadObjListAdapter.buildTree(
					listItem,
					objItem,
					this,
					this.bitmapCache,
					this.objType,
					false,
					checkMode,
					this.objType == 0,
					this.checkSignOnlyAttachment);
			JNIOMapSrv.UnLockObj(true);
		}

		if (this.compFavMode == 2) {
			objItem = JNIOMapSrv.GetObjItemFromTree(209, true);
			if (objItem != null) {
				if (objItem.lpObjBuf != 0) {
					Object signGroup = JNIOMapSrv.GetObjItemObjSign(objItem.lpThis, 0, 30);
					VcObjGroup objGroup = StringUtil.castTo(signGroup, VcObjGroup.class);
					if (objGroup != null && objGroup.nChild > 0) {
						ListItem listItem = new ListItem("", -1);
						this.items.add(listItem);
						this.rootNode.addChild(listItem);
						int checkMode = this.trackCircle ? 1 : 0;
						CadObjListAdapter.buildTree(
								listItem,
								objItem,
								this,
								this.bitmapCache,
								this.objType,
								false,
								checkMode,
								this.objType == 0,
								this.checkSignOnlyAttachment);
					}
				}
				JNIOMapSrv.UnLockObj(true);
			}
		}

		// An empty first row is dropped, and the filter bar is hidden because there is nothing to
		// filter.
		if (this.items.get(0).children.isEmpty()) {
			this.items.remove(0);
			ThreadUtil.runOnUiThread(() -> hideFilterBar());
		} else {
			ThreadUtil.runOnUiThread(() -> showFilterBar());
		}

		// If updateExpandAt inserts or removes rows after row i, walking from the end keeps the
		// indices still to be visited valid.
		for (int i = this.items.size() - 1; i >= 0; --i) {
			ListItem item = this.items.get(i);
			ListItem.updateExpandAt(this.items, i, 1);
			CadObjListAdapter.loadIcons(item, this.bitmapCache);
		}

		// The refresh chains to onLoadFinished, which closes the loading dialog opened in
		// onCreate.
		ThreadUtil.runOnUiThread(() -> refreshAdapterAndLayout());
	}

	/**
	 * While a dialog is open, no second one is shown. The busy flag set here is cleared at the end
	 * of onLoadFinished.
	 */
	void showLoadingDialog(String text) {
		if (this.progressDialog != null) {
			return;
		}
		oFun.setBusy(AppSettings.loadingTarget, true);
		String message = StringRes.format("%s, %s ...", text, StringRes.get("\u8bf7\u7a0d\u5019"));
		this.progressDialog = oFun.showProgress(this, message, null);
	}

	@Override
	public void onConfigurationChanged(Configuration newConfig) {
		super.onConfigurationChanged(newConfig);
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		// A false return from readIntentExtras ends the activity before any view is set up.
		if (!readIntentExtras()) {
			this.finish();
			return;
		}

		// These static fields outlive the activity, so each new start clears results left by an
		// earlier one. Hide-objects mode keeps lastObjIds so onLoadFinished can restore it.
		MapObjSelActivity.selectedIds = null;
		if (!this.hideObjects) {
			MapObjSelActivity.lastObjIds = null;
		}

		this.setContentView(R.layout.map_obj_sel);
		this.titleView = (TextView) this.findViewById(R.id.textView_tTitle);
		this.filterLayout = (RelativeLayout) this.findViewById(R.id.relativeLayout_filter);
		this.filterView = (TextView) this.findViewById(R.id.textView_filter);
		this.searchEdit = (EditText) this.findViewById(R.id.edit_srhInfo);
		this.leftButton = (Button) this.findViewById(R.id.btn_titleLeft);
		this.confirmButton = (Button) this.findViewById(R.id.btn_titleRight);
		this.listView = (ListView) this.findViewById(R.id.listView_l);
		this.toolbarLayout = (LinearLayout) this.findViewById(R.id.linearLayout_toolbarBtnTxtBtn);
		this.resetButton = (Button) this.findViewById(R.id.btn_toolLeft);
		this.expandAllButton = (Button) this.findViewById(R.id.btn_toolRight);
		this.searchButton = (Button) this.findViewById(R.id.btn_toolMiddle);

		applyTexts();

		ViewUtil.setVisibility(this.confirmButton, View.VISIBLE);
		this.leftButton.setOnClickListener(this);
		this.confirmButton.setOnClickListener(this);
		this.listView.setOnItemClickListener(this);

		// This listener feeds the fast-scroll switching done in onTick.
		this.listView.setOnScrollListener(
				new AbsListView.OnScrollListener() {
					@Override
					public void onScroll(AbsListView view, int firstVisibleItem,
							int visibleItemCount, int totalItemCount) {
						++scrollCount;
					}

					@Override
					public void onScrollStateChanged(AbsListView view,
							int scrollState) {
						// The count is recorded at idle so onTick can see whether scrolling resumed.
						if (scrollState == AbsListView.OnScrollListener.SCROLL_STATE_IDLE) {
							scrollIdle = true;
							scrollCountAtIdle = scrollCount;
						} else if (scrollState == AbsListView.OnScrollListener.SCROLL_STATE_TOUCH_SCROLL || scrollState == AbsListView.OnScrollListener.SCROLL_STATE_FLING) {
							scrollIdle = false;
							if (!listView.isFastScrollEnabled()) {
								listView.setFastScrollEnabled(true);
							}
						}
					}
				});

		ViewUtil.setVisibility(this.toolbarLayout, View.VISIBLE);
		ViewUtil.setVisibility(this.resetButton, View.VISIBLE);
		ViewUtil.setVisibility(this.expandAllButton, View.VISIBLE);
		ViewUtil.setVisibility(this.searchButton, View.VISIBLE);
		updateResetButton();
		this.resetButton.setOnClickListener(this);
		this.expandAllButton.setOnClickListener(this);
		this.searchButton.setOnClickListener(this);

		this.adapter = new CadObjListAdapter(this, this.items);
		this.listView.setAdapter(this.adapter);

		// Single-select mode applies for a nonzero type without selectMore or selectAnyOne: one
		// item is checked at a time and the filter caption shows. The search button is also hidden
		// when checkSignOnlyAttachment is set.
		if (this.objType != 0 && !this.selectMore && !selectAnyOne) {
			this.adapter.selectMode = 1;
			ViewUtil.setVisibility(this.filterLayout, View.VISIBLE);
			if (this.checkSignOnlyAttachment) {
				ViewUtil.setVisibility(this.searchButton, View.GONE);
			}
		}

		showLoadingDialog(StringRes
				.get("\u6b63\u5728\u52a0\u8f7d\u6570\u636e"));
		// Loading is posted to the UI thread. The dialog shown above is dismissed in onLoadFinished.
		this.listView.post(this::loadItems);
		// Starts the ticker behind onTick, with a first delay and a period of 100.
		this.ticker.start(100L, 100L);
		this.searchEdit.addTextChangedListener(this);
		this.searchEdit.setOnEditorActionListener((textView, actionId, keyEvent) -> onEditorDone(textView, actionId, keyEvent));
	}

	/**
	 * Negative button for unload type 1: asks the caller to load real objects, with a null
	 * password.
	 */
	private void loadRealObjs(int[] selectedIds,
			android.content.DialogInterface dialog, int which) {
		launchResult(selectedIds, null, null, true);
	}

	/**
	 * Password prompt for unload types 2 and 3, with a different hint for 3; the parameter named
	 * objType carries that unload type. Entered text goes to loadRealObjsWithPwd, and cancelling
	 * goes to loadRealObjsRetry.
	 */
	private void promptPwdAndLoad(int objType, int[] selectedIds,
			android.content.DialogInterface dialog, int which) {
		String hint = StringRes
				.get("\u8f93\u5165\u5bc6\u7801\u4e34\u65f6\u52a0\u8f7d, \u53d6\u6d88\u5219\u4e0d\u52a0\u8f7d\u3002");
		if (objType == 3) {
			hint = StringRes
					.get("\u542b\u591a\u4e2a\u672a\u52a0\u8f7d\u4e14\u5bc6\u7801\u4e0d\u540c\u7684\u6587\u4ef6\u5939\uff0c\u8f93\u5165\u5bc6\u7801\u4ec5\u4e34\u65f6\u52a0\u8f7d\u5339\u914d\u7684\u5bf9\u8c61\u3002\u53d6\u6d88\u5219\u4e0d\u52a0\u8f7d\u3002");
		}

		String title = StringRes.format("%s:",
				StringRes.get("\u8bf7\u8f93\u5165"));
		InputDialog.show(
				this,
				(text, text2) -> loadRealObjsWithPwd(selectedIds, text, text2),
				(dialog2, which2) -> loadRealObjsRetry(selectedIds, dialog2, which2),
				hint,
				title,
				"",
				null,
				null,
				null,
				0,
				0,
				null,
				"",
				null,
				0,
				0,
				true);
	}

	/**
	 * An empty entry returns without finishing. Any other text goes back as the password, with
	 * loading requested.
	 */
	private void loadRealObjsWithPwd(int[] selectedIds, String password, String extra) {
		if (password.isEmpty()) {
			return;
		}
		launchResult(selectedIds, null, password, true);
	}

	private void loadRealObjsRetry(int[] selectedIds,
			android.content.DialogInterface dialog, int which) {
		launchResult(selectedIds, null, null, true);
	}

	/**
	 * Positive button for unload type 1: requests loading with an empty, non-null password.
	 */
	private void loadRealObjsEmptyPwd(int[] selectedIds,
			android.content.DialogInterface dialog, int which) {
		launchResult(selectedIds, null, "", true);
	}

	/**
	 * Negative button of the password-protected prompt: loading is still requested, with a null
	 * password.
	 */
	private void loadRealObjsOnCancel(int[] selectedIds,
			android.content.DialogInterface dialog, int which) {
		launchResult(selectedIds, null, null, true);
	}

	/**
	 * Finishes with the object type, password and load flag in the result bundle. The selected ids
	 * go to the static lastObjIds for a later hide-objects start rather than into the bundle.
	 * Related ids, when given, replace the static selectedIds.
	 */
	void launchResult(int[] selectedIds, int[] relatedIds, String password,
			boolean getRealObj) {
		Bundle extras = ViewUtil.newResultBundle(this);
		lastObjIds = selectedIds;
		extras.putBoolean("bCompany", this.companyOnly);

		if (relatedIds != null) {
			MapObjSelActivity.selectedIds = relatedIds;
		}

		extras.putInt("idObjType", this.objType);
		extras.putString("sPwd", password);
		extras.putBoolean("bGetRealObj", getRealObj);
		ViewUtil.finishWithResult(this, extras);
	}

	@Override
	protected void onDestroy() {
		// Stopping the ticker ends onTick calls once the list is gone.
		this.ticker.stop();
		this.scrollPosition = 0;
		super.onDestroy();
	}

	public void runOnLoadFinished() {
		ThreadUtil.runOnUiThread(() -> onLoadFinished());
	}

	/**
	 * In hide-objects mode, the ids from the previous launchResult are checked again, their rows
	 * expanded into view, icons refreshed and the list scrolled to the first of them.
	 * Single-select modes clear old checks first.
	 */
	private void onLoadFinished() {
		if (this.progressDialog != null) {
			this.progressDialog.dismiss();
			this.progressDialog = null;
		}

		if (this.hideObjects) {
			Integer[] objIds = oFun.toIntegerArray(lastObjIds);
			if (objIds != null) {
				List list = Arrays.asList(objIds);
				if (!this.items.isEmpty()) {
					if (this.adapter.selectMode == 1 || selectAnyOne) {
						CadObjListAdapter.clearChecked(this.items);
					}
					CadObjListAdapter.checkByIds(this.items, list);
					CadObjListAdapter.updateIcons(this.items, this.bitmapCache);
					CadObjListAdapter.expandToIds(this.items, list);
					this.adapter.notifyDataSetChanged();
					this.indexing = false;
					this.scrollPosition = 0;
					advanceToSelected(this.items, list);
					this.listView.setSelection(Math.max(this.scrollPosition - 1, 0));
				}
			}
		}

		// Clears the busy flag that showLoadingDialog set, whether or not a dialog was open.
		oFun.setBusy(AppSettings.loadingTarget, false);
	}

	/**
	 * Reset is enabled after the user expands, collapses or opens a group, and reset itself
	 * disables it again.
	 */
	private void updateResetButton() {
		ViewUtil.setEnabled(this.resetButton, this.resetVisible);
	}
}
