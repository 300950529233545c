/*
 * Lets the user collect map signs into a checkable list and generate track or shape objects
 * centred on them in one new object group. The list starts with a sign passed in the intent, if
 * there is one. The add button opens MapObjSelActivity, whose static selectedIds are read on a
 * background thread once the result comes back. Two lists share the same indexes: items holds sign
 * data and displayItems holds the adapter's labels, rebuilt by refreshList. The action button
 * reads and checks the inputs for the chosen objType, creates a group, asks for confirmation, and
 * then applyGenObj makes one object per selected sign through JNIOCommon.
 */
package com.aldador.aldadorMap;

import android.content.DialogInterface;
import android.content.Intent;
import android.content.res.Configuration;
import android.os.Bundle;
import android.view.Gravity;
import android.view.View;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.aldador.aldadorLib.CountdownTimer;
import com.aldador.aldadorLib.ProgressHandle;
import com.aldador.aldadorLib.StringRes;
import com.aldador.aldadorLib.ThreadUtil;

import java.util.ArrayList;

/**
 * Also acts as click, item-click and CountdownTimer callback, so every button, list row and timer
 * tick is routed through this one object.
 */
public class MapMarkGenObjActivity extends BaseActivity2 implements View.OnClickListener, AdapterView.OnItemClickListener, CountdownTimer.Callback {
	TitleBar titleBar;
	BottomBarViews bottomViews;
	TextView infoText;
	TextView objTypeLabel;
	TextView radiusLabel;
	TextView startAngleLabel;
	TextView endAngleLabel;
	TextView widthRectLabel;
	TextView heightRectLabel;
	LinearLayout radiusLayout;
	LinearLayout startAngleLayout;
	LinearLayout endAngleLayout;
	LinearLayout widthRectLayout;
	LinearLayout heightRectLayout;
	TextView gridHorizontalTypeLabel;
	TextView horizontalLengthLabel;
	TextView horizontalNumLabel;
	TextView gridVerticalTypeLabel;
	TextView verticalLengthLabel;
	TextView verticalNumLabel;
	LinearLayout gridHorizontalTypeLayout;
	LinearLayout gridHorizontalLengthLayout;
	LinearLayout gridHorizontalNumLayout;
	LinearLayout gridVerticalTypeLayout;
	LinearLayout gridVerticalLengthLayout;
	LinearLayout gridVerticalNumLayout;
	EditText radiusEdit;
	EditText startAngleEdit;
	EditText endAngleEdit;
	EditText widthRectEdit;
	EditText heightRectEdit;
	EditText horizontalLengthEdit;
	EditText horizontalNumEdit;
	EditText verticalLengthEdit;
	EditText verticalNumEdit;
	ListView listView;
	Button objTypeButton;
	Button gridHorizontalTypeButton;
	Button gridVerticalTypeButton;
	VcMapSign mapSign;
	/**
	 * Ids of the signs already in the list, used to add only new ids from a later selection; null
	 * means nothing is recorded, and the next load then takes the whole selection.
	 */
	int[] savedIds = null;
	/**
	 * Sign data, index-aligned with displayItems; each check state is kept in both so refreshList
	 * can rebuild the labels without losing it.
	 */
	ArrayList<ListItem> items = new ArrayList<ListItem>();
	ArrayList<ListItem> displayItems = new ArrayList<ListItem>();
	/**
	 * Index into objTypeNames; values 0 to 3 go to the GenTrack calls and 4 to 6 to GenShapeObj in
	 * applyGenObj, and updateLayoutVisibility shows input rows by the same values.
	 */
	int objType = 0;
	String objTypeNames[] = {
		StringRes.get("轨迹圆"),
		StringRes.get("轨迹扇形"),
		StringRes.get("轨迹矩形"),
		StringRes.get("轨迹网格"),
		StringRes.get("图形圆"),
		StringRes.get("图形扇形"),
		StringRes.get("图形矩形"),
	};
	String horizontalDirNames[] = {
		StringRes.get("水平向右"),
		StringRes.get("水平向左"),
		StringRes.get("水平居中"),
	};
	String verticalDirNames[] = {
		StringRes.get("垂直向上"),
		StringRes.get("垂直向下"),
		StringRes.get("垂直居中"),
	};
	/**
	 * Direction indexes into the arrays above, passed unchanged to GenTrackGrid.
	 */
	int horizontalDirIndex = 0;
	int verticalDirIndex = 0;
	CoopMenuAdapter adapter = null;
	/**
	 * Scroll bookkeeping shared by the scroll listener set in onCreate and by onTick, which turns
	 * fast scroll off after the list has stayed still.
	 */
	boolean scrollIdle = false;
    int scrollCount = 0;
    int scrollCountAtIdle = 0;
	int tickCount = 0;
	/**
	 * Started in onCreate and stopped in onDestroy; each tick calls onTick.
	 */
	CountdownTimer ticker = new CountdownTimer(this);
	/**
	 * Set by the action button before the confirm dialog opens and read by applyGenObj when the
	 * dialog's confirm button is pressed.
	 */
	int selectedCount = 0;
	ArrayList<ListItem> selectedItems;
	/**
	 * Non-null while a progress dialog is showing, so a second showProgress call does not open
	 * another dialog.
	 */
	ProgressHandle progressHandle = null;
	void showProgress(String label) {
		if (progressHandle != null) {
			return;
		}
		progressHandle = oFun.showProgressDialog(this, StringRes.format("%s, %s ...",
				label, StringRes.get("请稍候")), null);
	}

	/**
	 * Posts to the UI thread because loadSignsFromSelection calls this from a background thread.
	 */
	public void dismissProgressDialog() {
		ThreadUtil.runOnUi(() -> dismissProgress());
	}
	private void dismissProgress() {
		if (progressHandle != null) {
			progressHandle.dismiss();
			progressHandle = null;
		}
	}
	/**
	 * For each selected sign, makes two copies of its stored position: confirmLatLng goes through
	 * RealLlToGoogleL when the sign is flagged realLl, otherwise originLatLng goes through
	 * GoogleLlToRealL, and the other copy keeps the stored value. Grid objects get the origin copy
	 * and all other types get the confirm copy. All objects go into idGroup, which is added to the
	 * tree once after the loop.
	 */
	private void applyGenObj(long idGroup, double radius, double startAngle, double endAngle, double horizontalLength, double verticalLength, int horizontalNum, int verticalNum, double widthRect, double heightRect, DialogInterface dlg, int which) {
		for (int i = 0; i < selectedCount; ++i) {
			VcLatLng confirmLatLng = new VcLatLng();
			confirmLatLng.lat = selectedItems.get(i).lat;
			confirmLatLng.lng = selectedItems.get(i).lng;
			VcLatLng originLatLng = new VcLatLng();
			originLatLng.lat = confirmLatLng.lat;
			originLatLng.lng = confirmLatLng.lng;
			if (selectedItems.get(i).realLl) {
				JNIOCommon.RealLlToGoogleL(confirmLatLng);
			} else {
				JNIOCommon.GoogleLlToRealL(originLatLng);
			}
			double dblLat = confirmLatLng.lat;
			double dblLng = confirmLatLng.lng;
			double oriLat = originLatLng.lat;
			double oriLng = originLatLng.lng;
			// The branches test distinct values, so testing 3 before 2 changes nothing; a type
			// outside 0 to 6 generates nothing but still reaches AddGenObjToTree.
			if (objType == 0) {
				JNIOCommon.GenTrackCircle(idGroup, radius, dblLat, dblLng, StringUtil.toNativeText(selectedItems.get(i).name));
			} else if (objType == 1) {
				JNIOCommon.GenTrackSector(idGroup, radius, dblLat, dblLng, startAngle, endAngle, StringUtil.toNativeText(selectedItems.get(i).name));
			} else if (objType == 3) {
				JNIOCommon.GenTrackGrid(idGroup, radius, oriLat, oriLng, horizontalDirIndex, verticalDirIndex, horizontalLength, verticalLength, horizontalNum, verticalNum, StringUtil.toNativeText(selectedItems.get(i).name));
			} else if (objType == 2) {
				JNIOCommon.GenTrackRect(idGroup, radius, dblLat, dblLng, widthRect, heightRect, StringUtil.toNativeText(selectedItems.get(i).name));
			}
			else if (objType == 4 || objType == 5 || objType == 6) {
				JNIOCommon.GenShapeObj(idGroup, radius, dblLat, dblLng, startAngle, endAngle, widthRect, heightRect, objType, StringUtil.toNativeText(selectedItems.get(i).name));
			}
		}
		JNIOCommon.AddGenObjToTree(idGroup, objType);
		oFun.showToast(this, StringRes.get("操作成功"));
	}
	/**
	 * which is the row picked in the dialog built from objTypeNames, so it is a valid index into
	 * that array.
	 */
	private void onObjTypeSelected(DialogInterface dialog, int which) {
		objType = which;
		updateLayoutVisibility();
		ViewUtil.setText(objTypeButton, objTypeNames[objType]);
		dialog.dismiss();
	}

	private void onVerticalDirSelected(DialogInterface dialog, int which) {
		verticalDirIndex = which;
		updateLayoutVisibility();
		ViewUtil.setText(gridVerticalTypeButton, verticalDirNames[verticalDirIndex]);
		dialog.dismiss();
	}

	private void onHorizontalDirSelected(DialogInterface dialog, int which) {
		horizontalDirIndex = which;
		updateLayoutVisibility();
		ViewUtil.setText(gridHorizontalTypeButton, horizontalDirNames[horizontalDirIndex]);
		dialog.dismiss();
	}

	/**
	 * Runs on a background thread after MapObjSelActivity returns. On the first load every
	 * selected id is taken; later loads fetch only ids not yet in savedIds, so with savedIds {3,
	 * 5} and a selection {5, 7} only 7 is fetched. Each early return still closes the progress
	 * dialog.
	 */
	private void loadSignsFromSelection() {
		int selectedIds[] = null;
		if (savedIds == null) {
			savedIds = MapObjSelActivity.selectedIds;
			selectedIds = savedIds;
		}
		else {
			int thisIds[] = MapObjSelActivity.selectedIds;
			// No selection came back, so the list stays as it is.
			if (thisIds == null) {
				dismissProgressDialog();
				return;
			}
			// only the ids that are not in the list yet
			selectedIds = oFun.listToIntArray(oFun.subtractList(oFun.intArrayToList(thisIds), oFun.intArrayToList(savedIds)));
			if (selectedIds == null || selectedIds.length == 0) {
				dismissProgressDialog();
				return;
			}
			// savedIds grows before the signs are fetched, so ids whose fetch fails below are
			// still counted as present.
			savedIds = oFun.listToIntArray(oFun.mergeList(oFun.intArrayToList(savedIds), oFun.intArrayToList(selectedIds)));
		}
		if (selectedIds == null || savedIds == null) {
			dismissProgressDialog();
			return;
		}
		// Every id that passes the checks above is fetched in one native call, and each returned
		// sign becomes one ListItem carrying the position and realLl flag that applyGenObj later
		// needs.
		VcMapSign signs[] = JNIOMapSrv.GetMarksByIds(selectedIds);
		if (signs == null || signs.length <= 0) {
			dismissProgressDialog();
			return;
		}
		ListItem menuItems[] = new ListItem[signs.length];
		for (int i = 0; i < signs.length; i++) {
		    String name = StringUtil.fromNativeText(signs[i].strName);
		    ListItem item = new ListItem("", -1);
		    item.id = signs[i].idObj;
		    item.name = name;
		    item.lat = signs[i].mp.lat;
		    item.lng = signs[i].mp.lng;
		    item.realLl = signs[i].bRealLl != 0;
		    menuItems[i] = item;
		}
		// items and refreshList belong to the adapter, so both are posted to the UI thread.
		ThreadUtil.runOnUi(() -> {
			StringUtil.addAll(items, menuItems);
			refreshList();
		});
		dismissProgressDialog();
	}
	/**
	 * Reads the optional sign passed under "oMapSign"; mapSign stays null when there are no extras
	 * or no such key, and the result is true in every case.
	 */
	boolean readSignFromIntent() {
		Bundle bundle = this.getIntent().getExtras();
		if (bundle != null) {
			mapSign = (VcMapSign) bundle.getSerializable("oMapSign");
		}
		return true;
	}
	/**
	 * Sets every label, button text, hint and the info line through StringRes; onCreate later
	 * overwrites the type button text with the current objType name.
	 */
	void applyTexts() {
		ViewUtil.setText(titleBar.titleText, StringRes.get("标签生成对象"));
		ViewUtil.setText(titleBar.rightButton, StringRes.get("关闭"));
		ViewUtil.setText(objTypeLabel, StringRes.get("对象类型"));
		ViewUtil.setText(radiusLabel, StringRes.format("%s[%s]", StringRes.get("半径"), StringRes.get("米")));
		ViewUtil.setText(startAngleLabel, StringRes.get("起始角度"));
		ViewUtil.setText(endAngleLabel, StringRes.get("终止角度"));
		ViewUtil.setText(widthRectLabel, StringRes.format("%s[%s]", StringRes.get("长度"), StringRes.get("米")));
		ViewUtil.setText(heightRectLabel, StringRes.format("%s[%s]", StringRes.get("宽度"), StringRes.get("米")));
		ViewUtil.setText(objTypeButton, StringRes.get("轨迹圆"));
		ViewUtil.setText(bottomViews.addButton, StringRes.get("添加标签"));
		ViewUtil.setText(bottomViews.actionButton, StringRes.get("生成对象"));
		ViewUtil.setText(bottomViews.deleteButton, StringRes.get("删除标签"));

		ViewUtil.setText(gridHorizontalTypeLabel, StringRes.get("水平方向"));
		ViewUtil.setText(gridVerticalTypeLabel, StringRes.get("垂直方向"));
		ViewUtil.setText(horizontalLengthLabel, StringRes.get("长度(米)"));
		ViewUtil.setText(horizontalNumLabel, StringRes.get("网格数量"));
		ViewUtil.setText(verticalLengthLabel, StringRes.get("长度(米)"));
		ViewUtil.setText(verticalNumLabel, StringRes.get("网格数量"));

		ViewUtil.setText(infoText, StringRes.get("以标签为中心点生成指定类型的对象"));

		ViewUtil.setHint(startAngleEdit, StringRes.get("请输入"));
		ViewUtil.setHint(heightRectEdit, StringRes.get("请输入"));
		ViewUtil.setHint(radiusEdit, StringRes.get("请输入"));
		ViewUtil.setHint(horizontalLengthEdit, StringRes.get("请输入"));
		ViewUtil.setHint(widthRectEdit, StringRes.get("请输入"));
		ViewUtil.setHint(horizontalNumEdit, StringRes.get("请输入"));
		ViewUtil.setHint(verticalNumEdit, StringRes.get("请输入"));
		ViewUtil.setHint(verticalLengthEdit, StringRes.get("请输入"));
		ViewUtil.setHint(endAngleEdit, StringRes.get("请输入"));
	}
	/**
	 * Walks from the end, so the result lists checked signs in reverse order; the check state is
	 * read from displayItems at the same index as items, which relies on the two lists staying
	 * aligned.
	 */
	public ArrayList<ListItem> getCheckedItems() {
		ArrayList<ListItem> targetArrList = new ArrayList<ListItem>();
		for (int i = items.size() - 1; i >= 0; --i) {
			ListItem item = items.get(i);
			if (displayItems.get(i).checked) {
				targetArrList.add(item);
			}
		}
		return targetArrList;
	}

	public int getCheckedCount() {
		int selCount = 0;
		for (int i = items.size() - 1; i >= 0; --i) {
			if (displayItems.get(i).checked) {
				++selCount;
			}
		}
		return selCount;
	}

	/**
	 * Rebuilds every display row from items, numbering from 1, so the second sign's label shows
	 * number 2 and then its name. Check state and id are copied so rows stay checked after deletes
	 * and additions. It calls the adapter, so it must run on the UI thread after onCreate has
	 * created the adapter.
	 */
	public void refreshList() {
		displayItems.clear();
		for (int i = 0, size = items.size(); i < size; ++i) {
			ListItem item = items.get(i);
			String lb = StringRes.get("序号") + ": " + (i + 1) + "\n";
			lb += StringRes.get("名称") + ": " + item.name;
			ListItem itemDraw = new ListItem(lb, 11);
			itemDraw.detailMode = 1;
			itemDraw.checked = item.checked;
			itemDraw.id = item.id;
			displayItems.add(itemDraw);
		}
		adapter.notifyDataSetChanged();
	}

	/**
	 * Rebuilds savedIds from the remaining items, so a deleted sign is treated as new if it is
	 * selected again; an empty list gives null, and the next load then takes the whole selection.
	 */
	public void saveSelectedIds() {
		if (items.isEmpty()) {
			savedIds = null;
		} else {
			savedIds = new int[items.size()];
			for (int i = 0; i < items.size(); ++i) {
				savedIds[i] = items.get(i).id;
			}
		}
	}
	// Shows only the input rows that belong to the selected object type
	public void updateLayoutVisibility() {
		boolean hasBase = (objType == 0 || objType == 4);
		boolean hasSector = (objType == 1 || objType == 5);
		boolean hasRect = (objType == 2 || objType == 6);
		boolean hasGrid = (objType == 3);

		// The radius row is shown for circle and sector types only; rectangles use length and
		// width, and grids use their own six rows.
		ViewUtil.setVisibility(radiusLayout, (hasBase || hasSector) ? View.VISIBLE : View.GONE);
		ViewUtil.setVisibility(startAngleLayout, hasSector ? View.VISIBLE : View.GONE);
		ViewUtil.setVisibility(endAngleLayout, hasSector ? View.VISIBLE : View.GONE);
		ViewUtil.setVisibility(widthRectLayout, hasRect ? View.VISIBLE : View.GONE);
		ViewUtil.setVisibility(heightRectLayout, hasRect ? View.VISIBLE : View.GONE);
		ViewUtil.setVisibility(gridHorizontalTypeLayout, hasGrid ? View.VISIBLE : View.GONE);
		ViewUtil.setVisibility(gridHorizontalLengthLayout, hasGrid ? View.VISIBLE : View.GONE);
		ViewUtil.setVisibility(gridHorizontalNumLayout, hasGrid ? View.VISIBLE : View.GONE);
		ViewUtil.setVisibility(gridVerticalTypeLayout, hasGrid ? View.VISIBLE : View.GONE);
		ViewUtil.setVisibility(gridVerticalLengthLayout, hasGrid ? View.VISIBLE : View.GONE);
		ViewUtil.setVisibility(gridVerticalNumLayout, hasGrid ? View.VISIBLE : View.GONE);
	}
	// Turns fast scroll off again once the list has stopped scrolling
	@Override
	public void onTick(CountdownTimer timer) {
		if (timer == ticker) {
			++tickCount;
			// The check runs on every tenth tick and only turns fast scroll off when the list is
			// idle and no scroll event has arrived since it became idle.
			if (this.scrollIdle && tickCount % 10 == 0 && this.scrollCount == this.scrollCountAtIdle) {
				if (listView.isFastScrollEnabled()) {
					listView.setFastScrollEnabled(false);
				}
			}
		}
	}
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// A result of zero or more from ViewUtil.handleActivityResult means the result was already
		// handled there.
		if (ViewUtil.handleActivityResult(this, requestCode, resultCode, data) >= 0) {
			return;
		}

		Bundle bundle = ViewUtil.getResultBundle(resultCode, data);
		if (bundle == null) {
			return;
		}

		switch (requestCode) {
		// Only the sign selection request is handled; loading runs off the UI thread behind a
		// progress dialog, and loadSignsFromSelection closes it on every path.
		case 10001: {
			showProgress(StringRes.get("正在加载数据"));
			ThreadUtil.runInBackground(() -> loadSignsFromSelection());
			break;
		}
		}
	}

	@Override
	public void onClick(View v) {
		if (v == titleBar.backButton) {
			finish();
		} else if (v == this.titleBar.rightButton) {
			ViewUtil.exitActivity(this, null);
		} else if (v == bottomViews.addButton) {
			Bundle gatherBundle = new Bundle();
			// Asks MapObjSelActivity for several sign ids; the chosen ids come back through its
			// static selectedIds, not through the result bundle.
			gatherBundle.putInt("idObjType", 7);
			gatherBundle.putBoolean("bSignOnGroup", true);
			gatherBundle.putBoolean("bSelMore", true);
			gatherBundle.putBoolean("bGetSignId", true);
			ViewUtil.startActivityForResult(this, MapObjSelActivity.class, 10001, gatherBundle);
		} else if (v == bottomViews.deleteButton) {
			if (getCheckedCount() < 1) {
				oFun.showToast(this, StringRes.get("您没有选择任何条目"));
				return;
			}
			// Runs from the end so that removing index i does not shift the lower indexes still to
			// be checked; display indexes are used on items because the two lists are aligned.
			for (int i = displayItems.size() - 1; i >= 0; --i) {
				if (displayItems.get(i).checked) {
					items.remove(i);
				}
			}
			// savedIds is rebuilt before refreshing, so removed signs can be selected again.
			saveSelectedIds();
			refreshList();
		} else if (v == bottomViews.actionButton) {
			long idGroup;
			double radius;
			double startAngle;
			double endAngle;
			double horizontalLength;
			double verticalLength;
			double widthRect;
			double heightRect;
			int horizontalNum;
			int verticalNum;

			// The VIP check comes first, so no input is checked for users without the feature.
			if (!oFun.checkVipFeature(this, StringRes.substitute(StringRes.get("需要VIP用户才能支持'%1'功能"),
					StringRes.get("标签生成对象")), 1)) {
				return;
			}
			int itemsSize = items.size();
			if (itemsSize <= 0) {
				oFun.showToast(this, StringRes.get("请先添加标签"));
				return;
			}
			// nothing checked: use all signs
			boolean checkedIsEmpty = getCheckedCount() == 0 ? true : false;
			if (checkedIsEmpty) {
				selectedCount = itemsSize;
				selectedItems = items;
			} else {
				selectedCount = getCheckedCount();
				selectedItems = getCheckedItems();
			}
			boolean hasBase = (objType == 0 || objType == 4);
			boolean hasSector = (objType == 1 || objType == 5);
			boolean hasRect = (objType == 2 || objType == 6);
			boolean hasGrid = (objType == 3);
			// Every field is parsed whatever the type, but only the fields for the chosen type are
			// checked below.
			radius = JNIOCommon.atof(ViewUtil.getText(radiusEdit));
			startAngle = JNIOCommon.atof(ViewUtil.getText(startAngleEdit));
			endAngle = JNIOCommon.atof(ViewUtil.getText(endAngleEdit));
			widthRect = JNIOCommon.atof(ViewUtil.getText(widthRectEdit));
			heightRect = JNIOCommon.atof(ViewUtil.getText(heightRectEdit));
			horizontalLength = JNIOCommon.atof(ViewUtil.getText(horizontalLengthEdit));
			verticalLength = JNIOCommon.atof(ViewUtil.getText(verticalLengthEdit));
			verticalNum = JNIOCommon.atoi(ViewUtil.getText(verticalNumEdit));
			horizontalNum = JNIOCommon.atoi(ViewUtil.getText(horizontalNumEdit));
			if (hasGrid) {
				if (horizontalLength <= 0 || verticalLength <= 0) {
					oFun.showToast(this, StringRes.get("每小格长度必须大于0"));
					return;
				}
				if (horizontalNum <= 0 || verticalNum <= 0) {
					oFun.showToast(this, StringRes.get("格子数量必须大于0"));
					return;
				}
				if (horizontalNum > 30000 || verticalNum > 30000) {
					oFun.showToast(this, StringRes.substitute(StringRes.get("单个方向的格数不能超过 %1"), 30000));
					return;
				}
				// The total length in each direction is cell count times cell length, so 100 cells
				// of 50 m give 5000 m, and this must not exceed CoordConst.maxDistance.
				if (horizontalNum * horizontalLength > CoordConst.maxDistance || verticalNum * verticalLength > CoordConst.maxDistance) {
					String strMaxDis = StringRes.format("%d %s", CoordConst.maxDistance, StringRes.byLanguage("m", "米"));
					oFun.showToast(this, StringRes.substitute(StringRes.get("单个方向的总距离不能超过 %1"), strMaxDis));
					return;
				}
			} else {
				if (hasBase || hasSector) {
					if (radius <= 0) {
						oFun.showToast(this, StringRes.get("半径必须大于0"));
						return;
					}
					if (hasSector) {
						// Start must lie in 0 to 360 and end in 0 to 720, so a sector may cross
						// 360: start 300 and end 400 pass with a 100 degree span. Start must be
						// below end and the span below 360, so start 10 and end 370 fail. The
						// defaults of 150 and 210 give 60.
						if (startAngle < 0 || startAngle > 360) {
							oFun.showToast(this, StringRes.substitute(StringRes.get("起始角度范围必须在(%1 - %2)之间"), 0, 360));
							return;
						}
						if (endAngle < 0 || endAngle > 360 * 2) {
							oFun.showToast(this, StringRes.substitute(StringRes.get("终止角度范围必须在(%1 - %2)之间"), 0, 360 * 2));
							return;
						}
						if (startAngle >= endAngle) {
							oFun.showAlert(this, null, StringRes.get("起始角度必须小于终止角度"));
							return;
						}
						if ((endAngle - startAngle) >= 360) {
							oFun.showAlert(this, null, StringRes.get("扇形夹角必须小于360度"));
							return;
						}
					}
				} else if (hasRect) {
					if (widthRect <= 0) {
						oFun.showToast(this, StringRes.get("长度必须大于0"));
						return;
					}
					if (heightRect <= 0) {
						oFun.showToast(this, StringRes.get("宽度必须大于0"));
						return;
					}
				}
			}
			// The group exists before the user confirms; the lambda captures the parsed values, so
			// edits made while the dialog is open do not reach applyGenObj.
			idGroup = JNIOmShare.NewObjGroup(null);
			DialogInterface.OnClickListener clickListener = (dialog, whichButton) -> this.applyGenObj(idGroup, radius, startAngle, endAngle, horizontalLength, verticalLength, horizontalNum, verticalNum, widthRect, heightRect, dialog, whichButton);
			DialogInterface.OnClickListener cl2 = (dialog, whichButton) -> {
			};
			// The text shows whether every sign or only the checked ones will be used.
			String msg = checkedIsEmpty ? "确定以所有标签为中心点生成指定对象吗？" : "确定以选定的标签为中心点生成指定对象吗？";
			oFun.showConfirm(this, null, StringRes.get(msg),
					clickListener, StringRes.get("确定"), cl2, StringRes.get("取消"));
		} else if (v == objTypeButton) {
			// The current objType is preselected in the dialog, and onObjTypeSelected also updates
			// the input rows.
			DialogInterface.OnClickListener clickListener = (dialog, which) -> onObjTypeSelected(dialog, which);
			oFun.showSingleChoice(this, objTypeNames, StringRes.get("对象类型"), objType, clickListener);
		} else if (v == gridVerticalTypeButton) {
			DialogInterface.OnClickListener clickListener = (dialog, which) -> onVerticalDirSelected(dialog, which);
			oFun.showAlignedChoice(this, verticalDirNames, StringRes.get("垂直方向"), Gravity.CENTER, verticalDirIndex, clickListener, null);
		} else if (v == gridHorizontalTypeButton) {
			DialogInterface.OnClickListener clickListener = (dialog, which) -> onHorizontalDirSelected(dialog, which);
			oFun.showAlignedChoice(this, horizontalDirNames, StringRes.get("水平方向"), Gravity.CENTER, horizontalDirIndex, clickListener, null);
		}
	}

	@Override
	public void onConfigurationChanged(Configuration newConfig) {
		super.onConfigurationChanged(newConfig);
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		if (!readSignFromIntent()) {
			this.finish();
			return;
		}
		this.setContentView(R.layout.map_mark_gen_obj);
		this.titleBar = new TitleBar(this);
		this.bottomViews = new BottomBarViews(this);
		this.listView = findViewById(R.id.listView_l);
		this.infoText = findViewById(R.id.textview_info);
		this.objTypeLabel = findViewById(R.id.textView_obj_type);
		this.radiusLabel = findViewById(R.id.textView_radius);
		this.startAngleLabel = findViewById(R.id.textView_startAngle);
		this.endAngleLabel = findViewById(R.id.textView_endAngle);
		this.widthRectLabel = findViewById(R.id.textView_width_rect);
		this.heightRectLabel = findViewById(R.id.textView_height_rect);
		this.gridHorizontalTypeLabel = findViewById(R.id.textView_grid_horizontal_type);
		this.horizontalLengthLabel = findViewById(R.id.textView_horizontal_length);
		this.horizontalNumLabel = findViewById(R.id.textView_horizontal_num);
		this.gridVerticalTypeLabel = findViewById(R.id.textView_grid_vertical_type);
		this.verticalLengthLabel = findViewById(R.id.textView_vertical_length);
		this.verticalNumLabel = findViewById(R.id.textView_vertical_num);
		this.radiusLayout = findViewById(R.id.linearLayout_radius);
		this.startAngleLayout = findViewById(R.id.linearLayout_startAngle);
		this.endAngleLayout = findViewById(R.id.linearLayout_endAngle);
		this.widthRectLayout = findViewById(R.id.linearLayout_width_rect);
		this.heightRectLayout = findViewById(R.id.linearLayout_height_rect);
		this.gridHorizontalTypeLayout = findViewById(R.id.linearLayout_grid_horizontal_type);
		this.gridHorizontalLengthLayout = findViewById(R.id.linearLayout_grid_horizontal_length);
		this.gridHorizontalNumLayout = findViewById(R.id.linearLayout_grid_horizontal_num);
		this.gridVerticalTypeLayout = findViewById(R.id.linearLayout_grid_vertical_type);
		this.gridVerticalLengthLayout = findViewById(R.id.linearLayout_grid_vertical_length);
		this.gridVerticalNumLayout = findViewById(R.id.linearLayout_grid_vertical_num);
		this.radiusEdit = findViewById(R.id.edit_radius);
		this.startAngleEdit = findViewById(R.id.edit_startAngle);
		this.endAngleEdit = findViewById(R.id.edit_endAngle);
		this.widthRectEdit = findViewById(R.id.edit_width_rect);
		this.heightRectEdit = findViewById(R.id.edit_height_rect);
		this.horizontalLengthEdit = findViewById(R.id.edit_horizontal_length);
		this.horizontalNumEdit = findViewById(R.id.edit_horizontal_num);
		this.verticalLengthEdit = findViewById(R.id.edit_vertical_length);
		this.verticalNumEdit = findViewById(R.id.edit_vertical_num);
		this.objTypeButton = findViewById(R.id.btn_obj_type);
		this.gridHorizontalTypeButton = findViewById(R.id.btn_grid_horizontal_type);
		this.gridVerticalTypeButton = findViewById(R.id.btn_grid_vertical_type);

		this.bottomViews.bindClick(this, true);
		this.bottomViews.actionButton.setVisibility(View.VISIBLE);
		applyTexts();
		this.titleBar.bindClick(this, true);
		this.objTypeButton.setOnClickListener(this);
		this.gridHorizontalTypeButton.setOnClickListener(this);
		this.gridVerticalTypeButton.setOnClickListener(this);

		ViewUtil.setText(objTypeButton, objTypeNames[objType]);
		ViewUtil.setText(gridHorizontalTypeButton, horizontalDirNames[horizontalDirIndex]);
		ViewUtil.setText(gridVerticalTypeButton, verticalDirNames[verticalDirIndex]);
		updateLayoutVisibility();

		// Default values for circle, sector and rectangle inputs; the grid fields start empty.
		ViewUtil.setText(this.radiusEdit, StringRes.format("%d", 500));
		ViewUtil.setText(this.startAngleEdit, StringRes.format("%d", 150));
		ViewUtil.setText(this.endAngleEdit, StringRes.format("%d", 210));
		ViewUtil.setText(this.widthRectEdit, StringRes.format("%d", 500));
		ViewUtil.setText(this.heightRectEdit, StringRes.format("%d", 150));

		listView.setOnItemClickListener(this);
		// Every scroll event increments scrollCount; touch or fling turns fast scroll on, and idle
		// records the count that onTick compares against.
		listView.setOnScrollListener (new AbsListView.OnScrollListener() {
            @Override
            public void onScroll(AbsListView view, int firstVisibleItem,
					int visibleItemCount, int totalItemCount) {
            	++scrollCount;
			}

            @Override
            public void onScrollStateChanged(AbsListView arg0, int scrollState) {
            	switch (scrollState) {
				case AbsListView.OnScrollListener.SCROLL_STATE_IDLE:
					scrollIdle = true;
					scrollCountAtIdle = scrollCount;
					break;
				case AbsListView.OnScrollListener.SCROLL_STATE_TOUCH_SCROLL:
				case AbsListView.OnScrollListener.SCROLL_STATE_FLING:
					scrollIdle = false;
					if (!listView.isFastScrollEnabled()) {
						listView.setFastScrollEnabled(true);
					}
					break;
				}
            }
        });
		titleBar.bindClick(this, true);
		adapter = new CoopMenuAdapter(this, displayItems);
		listView.setAdapter(adapter);
		
		if (mapSign != null) {
			ListItem menuItems[] = new ListItem[1];
			String name = StringUtil.fromNativeText(mapSign.strName);
			ListItem item = new ListItem("", -1);
			item.id = mapSign.idObj;
			item.name = name;
			item.lat = mapSign.mp.lat;
			item.lng = mapSign.mp.lng;
			item.realLl = (mapSign.bRealLl != 0);
			menuItems[0] = item;
			StringUtil.addAll(items, menuItems);
			saveSelectedIds();
		}
		refreshList();
		// Starts the timer that drives onTick for the lifetime of the screen.
		ticker.start(100, 100);
	}

	@Override
	protected void onDestroy() {
		ticker.stop();
		if (MapObjSelActivity.selectedIds != null) {
			MapObjSelActivity.selectedIds = null;
		}
		super.onDestroy();
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		if (parent == listView) {
			ListItem item = null;
			item = displayItems.get(position);
			if (item == null) {
				return;
			}
			StringRes.trace(item.label);
			// The display entry is toggled and its state is copied to items, so rebuilding the
			// list keeps it.
			if (item.checked) {
			    item.checked = false;
			} else {
			    item.checked = true;
			}
			items.get(position).checked = item.checked;

            adapter.notifyDataSetChanged();
			return;
		}
	}
}
