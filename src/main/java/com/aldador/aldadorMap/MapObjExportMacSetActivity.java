/*
 * Lets the user edit a list of at most ten machine codes, held as Long values, and hand it back to
 * the export options screen. onCreate copies MapObjExportOptNewActivity.selectedMacIds into
 * macIds. Adding, editing, deleting and CSV import all change macIds and then call refreshList,
 * which rebuilds displayItems for the adapter. Only the OK button writes macIds back to the static
 * field, so leaving with back drops the edits. CSV import comes back through onActivityResult
 * under ExportRequestCode.IMPORT_CSV, and export hands macIds to native code.
 */
package com.aldador.aldadorMap;

import android.content.Intent;
import android.content.res.Configuration;
import android.os.Bundle;
import android.text.InputType;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;

import com.aldador.aldadorLib.StrUtil;

import java.util.ArrayList;

public class MapObjExportMacSetActivity extends BaseActivity implements View.OnClickListener, AdapterView.OnItemClickListener {
	TitleBar topBar;
	BottomBar bottomBar;
	ListView listView;
	TextView hintView;

	/**
	 * Rebuilt by refreshList so that row i always describes macIds entry i; editing relies on
	 * this, since the row index is used as the list position.
	 */
	ArrayList displayItems = new ArrayList<SettingItem>();
	SettingItemAdapter adapter = null;
	ArrayList macIds = new ArrayList<>();
	/**
	 * Row type that onItemClick toggles; refreshList gives it to every row.
	 */
	final int selectableType = 11;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		setContentView(R.layout.activity_map_obj_export_mac_set);

		listView = (ListView) findViewById(ResIdCore.list_mac);
		topBar = new TitleBar(this);
		bottomBar = new BottomBar(this);
		hintView = (TextView) findViewById(ResIdCore.text_hint);
		applyLabels();

		listView.setOnItemClickListener(this);
		topBar.setListener(this, true);
		bottomBar.setListener(this);

		adapter = new SettingItemAdapter(this, displayItems);
		listView.setAdapter(adapter);

		// Works on a copy so the edits reach the shared list only when OK is pressed.
		macIds = new ArrayList<>(MapObjExportOptNewActivity.selectedMacIds);
		refreshList();
	};

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);

		// A result of zero or more from the shared handler ends processing here; only negative
		// results go on to this screen's own request codes.
		int nRt = ViewUtil.handleActivityResult(this, requestCode, resultCode, data);
		if (nRt >= 0)
			return;

		Bundle bd = ViewUtil.getResultBundle(resultCode, data);
		if (bd == null)
			return;

		if (requestCode == ExportRequestCode.IMPORT_CSV) {
			String path = bd.getString("strPath");
			long[] ids = JNIOCommon.ImportMacListFromCSV(StringUtil.toBytes(path));
			// A null or empty array means the file could not be read or parsed, so nothing is
			// added.
			if (ids == null || ids.length == 0) {
				oFun.showMessage(MapObjExportMacSetActivity.this, StrUtil.translate("读取或解析文件失败。"));
				return;
			}

			int added = 0;
			int skipped = 0;
			boolean isLimited = false;

			// Stops at the first id once ten are held. Example: with 8 held and 5 new ids in the
			// file, 2 are added and the loop breaks; the other 3 are counted neither as added nor
			// as skipped.
			for (long id : ids) {
				if (macIds.size() >= 10) {
					isLimited = true;
					break;
				}

				// 去重（避免包含已有的机器码）
				if (macIds.contains(id)) {
					skipped++;
				} else {
					macIds.add(id);
					added++;
				}
			}

			// 构建提示信息
			String msg;
			if (isLimited) {
				// This message fills in only %1, so the skipped count goes unshown when the limit
				// is hit.
				msg = StrUtil.format(StrUtil.translate("导入完成！\n成功导入：%1 个(最多只能添加10个机器码，超出部分被忽略)"), added, skipped);
			} else if (skipped == 0) {
				msg = StrUtil.format(StrUtil.translate("导入完成！\n成功导入：%1 个"), added);
			} else {
				msg = StrUtil.format(StrUtil.translate("导入完成！\n成功导入：%1 个\n过滤/忽略：%2 个"), added, skipped);
			}
			// macIds already holds the imported ids while the alert is open; the list is redrawn
			// from the alert's button callback.
			oFun.showAlert(MapObjExportMacSetActivity.this, null, msg, (dialog, which) -> {
				refreshList();
			}, StrUtil.translate("确定"));
		}

	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
	}

	@Override
	public void onConfigurationChanged(Configuration newConfig) {
		super.onConfigurationChanged(newConfig);
	}

	@Override
	public void onClick(View v) {
		Bundle b;
		if (v == topBar.backButton) {
			finish();
		} else if (v == topBar.okButton) {
			// 确定并返回
			MapObjExportOptNewActivity.selectedMacIds = macIds;
			ViewUtil.finishWithResult(MapObjExportMacSetActivity.this);
		} else if (v == bottomBar.editButton) {
			SettingItem sNew = SettingItem.getSingleChecked(displayItems);
			if (sNew == null) {
				oFun.showMessage(this, StrUtil.translate("请选择单个条目"));
				return;
			}
			// intValue carries the row index, so the duplicate check can skip the entry being
			// replaced.
			showMacInputDialog(sNew.strValue, false, sNew.intValue);
		} else if (v == bottomBar.addButton) {
			if (macIds.size() >= 10) {
				oFun.showMessage(this, StrUtil.translate("最多只支持添加10个机器码。"));
				return;
			}
			showMacInputDialog("", true, -1);
		} else if (v == bottomBar.deleteButton) {
			// Collects the ids of checked rows first; they are removed by value only after the
			// user confirms.
			final ArrayList selectedMac = new ArrayList<>();
			int len = displayItems.size();
			for (int i = 0; i < len; i++) {
				SettingItem item = (SettingItem) displayItems.get(i);
				if (item.checked) {
					selectedMac.add(item.longValue);
				}
			}

			if (selectedMac.isEmpty()) {
				oFun.showMessage(this, StrUtil.translate("请先选择要删除的机器码。"));
				return;
			}
			oFun.showConfirm(this, null, StrUtil.translate("确定要删除所有选择的条目吗？"),
					(dialog, which) -> {
						for (Object macId : selectedMac) {
							// The cast to Long selects remove(Object), which removes by value;
							// passing an int would call remove(int) and remove by index instead.
							macIds.remove((Long) macId);
						}
						refreshList();
					});
		} else if (v == bottomBar.importButton) {
			b = new Bundle();
			// Passes csv under the strPatten key; the chosen file comes back to onActivityResult
			// as strPath.
			b.putStringArray("strPatten", new String[] { "csv" });
			ViewUtil.startForResult(MapObjExportMacSetActivity.this, FileSelectActivity.class, ExportRequestCode.IMPORT_CSV, b);
		} else if (v == bottomBar.exportButton) {
			// displayItems mirrors macIds after each refreshList, so an empty list means there are
			// no codes.
			if (displayItems.isEmpty()) {
				oFun.showMessage(this, StrUtil.translate("当前没有可导出的机器码"));
				return;
			}
			exportCsv();
		}
	}

	@Override
	public void onItemClick(AdapterView parent, View view, int position, long id) {
		if (parent == listView) {
			SettingItem item = (SettingItem) displayItems.get(position);
			if (item == null)
				return;
			int type = item.type;
			StrUtil.checkInt(type);
			if (type == selectableType) {
				item.checked = !item.checked;
				adapter.notifyDataSetChanged();
			}
		}
	}

	private void exportCsv() {
		DialogUtil.showSaveFileDialog(MapObjExportMacSetActivity.this, "", "csv", (strPath, strFileName) -> {
			// Turns the boxed list into a primitive long array for the native writer, which
			// returns false on failure.
			if (JNIOCommon.ExportMacListToCSV(oFun.toLongArray((Long[]) macIds.toArray(new Long[0])), StringUtil.toBytes(strPath))) {
				oFun.showMessage(this, StrUtil.translate("操作成功"));
			} else {
				oFun.showMessage(this, StrUtil.translate("保存文件失败"));
			}
		});
	}

	void applyLabels() {
		ViewUtil.setText(topBar.titleText, StrUtil.translate("导出对象绑定机器码"));
		ViewUtil.setText(topBar.okButton, StrUtil.translate("确定"));

		ViewUtil.setText(bottomBar.editButton, StrUtil.translate("修改"));
		ViewUtil.setText(bottomBar.addButton, StrUtil.translate("添加"));
		ViewUtil.setText(bottomBar.deleteButton, StrUtil.translate("删除"));
		ViewUtil.setText(bottomBar.importButton, StrUtil.translate("导入"));
		ViewUtil.setText(bottomBar.exportButton, StrUtil.translate("导出"));
		ViewUtil.setText(hintView, StrUtil.translate("只允许列表中机器码对应机器有权限导入这个对象"));
	}

	// 显示机器码输入对话框
	void showMacInputDialog(String initialCode, boolean isAdd, final int editPosition) {
		MacInputCallback macInputCallback = strMachineCode -> {
			// Removes dashes and spaces, so "0123-4567 89AB CDEF" becomes 16 hex characters before
			// it is checked.
			strMachineCode = strMachineCode.replace("-", "");
			strMachineCode = strMachineCode.replace(" ", "");
			// 检查机器码
			long macId = parseMacId(strMachineCode, editPosition);
			// 0 marks a rejection; parseMacId has already shown a message for invalid or duplicate
			// codes, but shows none for empty input.
			if (macId == 0)
				return;

			if (isAdd) {
				macIds.add(macId);
			} else {
				macIds.set(editPosition, macId);
			}
			refreshList();
		};

		DialogUtil.showInputDialog(this, macInputCallback, StrUtil.translate("添加机器码"), StrUtil.translate("请输入机器码"), initialCode, null,
				null, InputType.TYPE_NULL);
	}

	/**
	 * 解析并校验机器码，无效或与列表中其他条目重复时返回0
	 */
	long parseMacId(String strMachineCode, int editPosition) {
		if (strMachineCode.isEmpty())
			return 0;

		if (!isValidMacId(strMachineCode))
			return 0;

		long macId = JNIOmShare.DecodeMacIDString(StringUtil.toBytes(strMachineCode));

		// 查找是否已有机器码存在
		for (int i = 0; i < macIds.size(); i++) {
			// On add, editPosition is -1 and every entry is compared. On edit, the edited row is
			// skipped, so saving it unchanged succeeds.
			if ((editPosition < 0 || i != editPosition) && macId == ((Long) macIds.get(i)).longValue()) {
				oFun.showMessage(this, StrUtil.translate("列表中已存在该机器码，请勿重复添加。"));
				return 0;
			}
		}
		return macId;
	}

	boolean isValidMacId(String strMachineCode) {
		// Accepts exactly 16 hex digits in either case; for example, 15 characters or a 'g' is
		// rejected.
		if (strMachineCode.length() != 16) {
			oFun.showMessage(this, StrUtil.translate("请输入有效的机器码。"));
			return false;
		}
		char[] digits = strMachineCode.toCharArray();
		for (char d : digits) {
			if (!((d >= '0' && d <= '9') || (d >= 'a' && d <= 'f') || (d >= 'A' && d <= 'F'))) {
				oFun.showMessage(this, StrUtil.translate("请输入有效的机器码。"));
				return false;
			}
		}
		return true;
	}

	public void refreshList() {
		// Rows are rebuilt from scratch, so every checkbox is cleared after each change.
		displayItems.clear();
		int len = macIds.size();

		for (int i = 0; i < len; i++) {
			long macId = (long) macIds.get(i);
			// The encoded name is also stored in strValue, which becomes the starting text of the
			// edit dialog.
			String strMacName = JNIOCommon.EncodeVipAuthString(macId);
			SettingItem v = new SettingItem(StrUtil.translate("序号") + ": " + (i + 1) + "\n" + StrUtil.translate("名称") + ": " + strMacName, selectableType);

			v.flags = 4096;
			v.longValue = macId;
			v.intValue = i;
			v.strValue = strMacName;
			displayItems.add(v);
		}
		adapter.notifyDataSetChanged();
	}
}

final class ExportRequestCode {
	/**
	 * Request code for the CSV file picker, matched in onActivityResult.
	 */
	public static final int IMPORT_CSV = 21101;
}
