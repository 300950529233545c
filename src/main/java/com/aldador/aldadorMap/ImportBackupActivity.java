/*
 * Lets the user pick a backup of the object database or an exported object file, then either
 * restores it or hands it back to the caller. onCreate resolves the configuration directory and
 * scans up to three places: the auto-backup directory, the sys_backup directory, and a custom
 * directory when the native side reports mode 1. It sorts each set newest first, and
 * loadBackupItems turns the sets into list rows. onItemClick then routes the chosen row: .ovobj
 * files go back to the caller, and oobj.odb files are restored either by FixRepairObjDb into the
 * passed configuration path or by RepairObjDb after an optional backup and a confirmation.
 * closeOnFinish, set when both paths arrive as extras, decides which sections are listed and how
 * the result is returned.
 */
package com.aldador.aldadorMap;

import android.content.DialogInterface;
import android.content.res.Configuration;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;

import com.aldador.aldadorLib.StringRes;

import java.io.File;
import java.util.ArrayList;

public class ImportBackupActivity extends BaseActivity2 implements View.OnClickListener, AdapterView.OnItemClickListener {
	// 控件
	TitleBar titleBar; // 标题栏
	ListView listView;

	ArrayList<ListItem> items = new ArrayList<ListItem>(); // 列表数据
	ListItemAdapter adapter = null;

	/**
	 * Set only from intent extras; cfgPath stays null otherwise and is used as a restore target
	 * only on the closeOnFinish path, which requires it to be non-null.
	 */
	String cfgPath, mapPath;

	/**
	 * Filled by collectBackupFiles in onCreate, then copied into the arrays below, which are
	 * sorted and rendered; the arrays stay null when no backup is found.
	 */
	ArrayList<File> autoBackupList = null;
	ArrayList<File> sysBackupList = null;
	ArrayList<File> customBackupList = null;
	File []autoBackupFiles = null;
	File []sysBackupFiles = null;
	File []customBackupFiles = null;
	/**
	 * True only when both strCfgPath and strMapPath extras are present; it hides the auto and
	 * custom sections, skips checkCanOperate, restores via FixRepairObjDb and returns bClose
	 * instead of a result code.
	 */
	boolean closeOnFinish = false;

	/**
	 * Return value of GetAutoBackupFavDir; only the value 1 makes onCreate scan the directory
	 * written into the byte buffer.
	 */
	int autoBackupFavDirMode = 0;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		Bundle b = getIntent().getExtras();
		if( b != null ) {
			cfgPath = b.getString("strCfgPath");
			mapPath = b.getString("strMapPath");
			closeOnFinish = cfgPath != null && mapPath != null;
		}
		this.setContentView(R.layout.list_title_bar);
		listView = (ListView) findViewById(R.id.listView_l);
		titleBar = new TitleBar(this);
		initTitleBar();
		listView.setOnItemClickListener(this);
		titleBar.setClickListener(this, false);
		adapter = new ListItemAdapter(this, items);
		listView.setAdapter(adapter);

		String sAutoBakDir = JNIOCommon.GetAutoBakDirName();
		String sCfgPath = cfgPath;
		// Falls back to the native configuration path when no extra was given, without changing
		// cfgPath itself.
		if( sCfgPath == null ) {
			sCfgPath = JNIOMapSrv.GetCfgPath();
		}
		String sAutoBakPath = StringRes.format("%s/%s", sCfgPath, sAutoBakDir);
		String sysBkDirPath = StringRes.format("%s/%s", sCfgPath, "sys_backup");

		// The native call writes the custom directory into this 1024-byte buffer, which
		// StringUtil.fromBytes turns into a path only when the mode is 1.
		byte[] bCustomBackupDir = new byte[1024];
		autoBackupFavDirMode = JNIOMapSrv.GetAutoBackupFavDir(bCustomBackupDir);
		autoBackupList = new ArrayList<File>();
		sysBackupList = new ArrayList<File>();
		customBackupList = new ArrayList<File>();
		collectBackupFiles(sAutoBakPath, autoBackupList, true);
		collectBackupFiles(sysBkDirPath, sysBackupList, false);
		if (1 == autoBackupFavDirMode) {
			collectBackupFiles(StringUtil.fromBytes(bCustomBackupDir), customBackupList, true);
		}
		// With nothing found the tip is shown and setup stops here, leaving the list empty and the
		// arrays null, so loadBackupItems must not run.
		if (autoBackupList.isEmpty() && sysBackupList.isEmpty() && customBackupList.isEmpty()) {
			oFun.showTip(this, StringRes.get("未找到备份数据文件"));
			return;
		}
		autoBackupFiles = autoBackupList.toArray(new File[0]);
		sysBackupFiles = sysBackupList.toArray(new File[0]);
		customBackupFiles = customBackupList.toArray(new File[0]);
		// Each set is sorted on its own, so rows stay newest first within their section.
		sortByModifiedDesc(autoBackupFiles);
		sortByModifiedDesc(sysBackupFiles);
		sortByModifiedDesc(customBackupFiles);
		loadBackupItems();
		return;
	}
	@Override
	protected void onDestroy() {
		super.onDestroy();
	}

	@Override
	public void onClick(View v) {
		if( v == titleBar.btnBack ) { // 返回
			this.finish();
		}
	}

	@Override
	public void onConfigurationChanged(Configuration newConfig) {
		super.onConfigurationChanged(newConfig);
	}

	void initTitleBar() { // 初始化标题栏信息
		ViewUtil.setText(titleBar.titleText, StringRes.get("导入备份"));
		ViewUtil.setText(titleBar.btnOk, StringRes.get("确定"));
	}

	// 递归收集目录下的备份文件, isAuto为true时收集.ovobj文件, 否则收集oobj.odb文件
	public void collectBackupFiles(String sDirPath, ArrayList<File> currentList, boolean isAuto) {
		File baseDir = new File(sDirPath);
		// listFiles returns null for a missing path or a non-directory, which ends this branch
		// without adding anything.
		File[] assetsFiles = baseDir.listFiles();
		if (assetsFiles == null) {
			return;
		}
		for (File assetsFile : assetsFiles) {
			if (assetsFile.isDirectory()) {
				collectBackupFiles(assetsFile.getAbsolutePath(), currentList, isAuto);
				continue;
			}
			String sNameFile = assetsFile.getName();
			// Matching uses contains rather than the extension, so a name such as a.ovobj.old also
			// qualifies.
			if (!sNameFile.contains(".ovobj") && !sNameFile.contains("oobj.odb")) {
				continue;
			}
			// Auto and custom scans keep only .ovobj names; the sys_backup scan keeps only
			// oobj.odb names.
			if (isAuto) {
				if (sNameFile.contains(".ovobj")) {
					currentList.add(assetsFile);
				}
				continue;
			}
			if (sNameFile.contains("oobj.odb")) {
				currentList.add(assetsFile);
			}
		}
		return;
	}

	/**
	 * Bubble sort that swaps neighbours while the earlier file is older, so after length-1 passes
	 * the newest is first; for example, times 10, 30, 20 become 30, 10, 20 and then 30, 20, 10 in
	 * the first pass.
	 */
	void sortByModifiedDesc(File[] assetsFiles) {
		for (int nPos = 1; nPos < assetsFiles.length; ++nPos) {
			for (int i = 0; i < assetsFiles.length - 1; ++i) {
				if (assetsFiles[i].lastModified() < assetsFiles[i + 1].lastModified()) {
					File tmpFile = assetsFiles[i];
					assetsFiles[i] = assetsFiles[i + 1];
					assetsFiles[i + 1] = tmpFile;
				}
			}
		}
		return;
	}

	// 必须实现的方法，判断是哪个list被点击
	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position,
			long arg3) {
		int m;
		ListItem item;

		if( parent != listView ) {
			return;
		}
		item = items.get(position);
		if( item == null ) return;
		m = item.type;
		StringRes.trace(m);
		// In closeOnFinish mode the operate check is skipped.
		if( !closeOnFinish && !AppContext.checkCanOperate(this) ) {
			return;
		}
		// Header rows have type -1, so only the type-12 file rows built by loadBackupItems lead to
		// any action.
		if( m == 12 ) {
			String sMsg;
			String backupPath = item.strValue;
			// An exported .ovobj file is not restored here; its path goes back to the caller under
			// strFilePath.
			if( JNIOCommon.GetPathNameExt(backupPath).equals("ovobj")) {
				Bundle b = new Bundle();
				b.putString("strFilePath", backupPath);
				ViewUtil.returnResult(this, b);
				return;
			}

			if( closeOnFinish ) {
				// hIsFileExist must return exactly 1 before the overwrite is offered.
				if( 1 != JNIOCommon.hIsFileExist(backupPath) ) {
					oFun.showAlert(this, null, StringRes.get("未知错误"));
					return;
				}

				oFun.showConfirm(this, null, StringRes.fillArgs(StringRes.get("该操作将覆盖数据路径下的整个对象文件[%1], 如果您的数据没有备份，一旦覆盖将无法恢复。确定要继续吗？"),
					"oobj.odb"), (dfdialog, w) -> {
						// Restores from the chosen file into cfgPath/oobj.odb, passing a temporary
						// name made of that name plus the hex value of htime (1a2b gives
						// oobj.odb.tmp.1a2b); the boolean result picks the message key.
						String sResult = JNIOMapSrv.FixRepairObjDb(backupPath, StringRes.format("%s/%s", cfgPath, "oobj.odb"),
							StringRes.format("%s/%s.tmp.%x", cfgPath, "oobj.odb", JNIOCommon.htime()))
							? "操作成功"
							: "操作失败";

						// The activity returns only from the dismissal callback of the result
						// alert.
						oFun.showAlertThen(ImportBackupActivity.this, null, StringRes.get(sResult), (dialog, which) -> {
							ImportBackupActivity.this.returnToCaller();
						});
					});

				return;
			}
			// When the native side reports unsaved configuration or a changed database backup, the
			// user chooses between backing up first, cancelling, or restoring directly.
			if( JNIOMapSrv.IsNeedSaveCfg() || JNIOMapSrv.IsDbBackupChange() ) {
				sMsg = StringRes.get("该操作会导致当前收藏夹的数据丢失, 建议您将当前的收藏夹做一个新的备份后再恢复.\n注意: 备份整个收藏夹可能需要较长的等待时间\n在恢复操作成功之后需要重启应用程序. \n请选择操作:");

				oFun.showChoiceDialog(
					this, StringRes.get("警告"), sMsg,
					(dDialog, w) -> {
						// Backs up the favorites first; a return of zero or below aborts the
						// restore unless it equals ERR_BAK_NO_OBJ.
						JNIOMapSrv.SetAutoBakObjTm();
						JNIOMapSrv.DoAutoBakFavorite();
						int nFuncRet = JNIOMapSrv.GetAutoBakObj().iFuncRet;
						if (nFuncRet <= 0 && nFuncRet != JNIODef.ERR_BAK_NO_OBJ) {
							oFun.showAlert(this, null,
								StringRes.get("备份收藏夹失败, 建议您手动备份后, 然后再选择不备份直接恢复"));
							return;
						}
						this.confirmRestore(backupPath);
					}, StringRes.get("先备份后恢复"),
					null, StringRes.get("取消"),
					(dDialog, w) -> {
						// Restores without a backup; the middle cancel button is given no handler.
						this.confirmRestore(backupPath);
					}, StringRes.get("不备份直接恢复")
				);
				return;
			}
			this.confirmRestore(backupPath);
		}
	}

	/**
	 * All three non-closeOnFinish restore routes in onItemClick end here, so this confirmation
	 * also follows a successful backup.
	 */
	public void confirmRestore(String backupPath) {
		oFun.showConfirm(this, null, StringRes.get("该操作会导致当前收藏夹的数据丢失，操作成功之后需要重启应用程序，确定要继续吗？"),
			(dialog, w) -> doRestoreSysDb(backupPath, dialog, w));
	}

	/**
	 * 恢复收藏夹数据文件（oobj.odb）
	 * @param sysDbPath 备份文件路径
	 */
	private void doRestoreSysDb(String sysDbPath, DialogInterface dialog, int w) {
		// The path is passed as bytes via StringUtil.toBytes; the native result is not checked and
		// the activity returns either way.
		JNIOMapSrv.RepairObjDb(StringUtil.toBytes(sysDbPath));
		returnToCaller();
	}

	/**
	 * closeOnFinish callers receive bClose=true in a result bundle; others get result code 20012
	 * with no data.
	 */
	private void returnToCaller() {
		if (closeOnFinish) {
			Bundle b = new Bundle();
			b.putBoolean("bClose", true);
			ViewUtil.returnResult(this, b);
		} else {
			ViewUtil.returnWithCode(this, 20012, null);
		}
	}

	public void loadBackupItems() {
		ListItem item;
		int nPos;
		// Rebuilds the whole list: a system-backup header and one row per sysBackupFiles entry,
		// then, outside closeOnFinish mode, an auto-backup header followed by the auto and custom
		// rows.
		items.clear();
		item = new ListItem(StringRes.get("系统备份"), -1);
		items.add(item);
		for (nPos = 0; nPos < sysBackupFiles.length; ++nPos) {
			String sFilePath = sysBackupFiles[nPos].getAbsolutePath();
			String txt = StringRes.get("文件名") + ": " + JNIOCommon.GetPathFileName(sFilePath) + "\n";
			// lastModified is in milliseconds and is divided by 1000 for formatTime, so 1500 ms
			// becomes 1.
			txt += StringRes.get("备份时间") + ": " + TimeUtil.formatTime(sysBackupFiles[nPos].lastModified() / 1000, "yyyy-mm-dd hh:mi:ss") + "\n";
			txt += StringRes.get("文件大小") + ": " + JNIOCommon.hfmtbytes(sysBackupFiles[nPos].length()) + "\n";
			txt += StringRes.get("文件描述") + ": " + StringRes.get("系统自动备份的对象数据库文件");

			// strValue carries the absolute path that onItemClick restores or returns, and index
			// is the position within this row's own array.
			item = new ListItem(txt, 12);
			item.flags = 4096;
			item.index = nPos;
			item.strValue = sFilePath;
			items.add(item);
		}
		if (!closeOnFinish) {
			item = new ListItem(StringRes.get("自动备份"), -1);
			items.add(item);
			for (nPos = 0; nPos < autoBackupFiles.length; ++nPos) {
				String sFilePath = autoBackupFiles[nPos].getAbsolutePath();
				String txt = StringRes.get("文件名") + ": " + JNIOCommon.GetPathFileName(sFilePath) + "\n";
				txt += StringRes.get("备份时间") + ": " + TimeUtil.formatTime(autoBackupFiles[nPos].lastModified() / 1000, "yyyy-mm-dd hh:mi:ss") + "\n";
				txt += StringRes.get("文件大小") + ": " + JNIOCommon.hfmtbytes(autoBackupFiles[nPos].length()) + "\n";
				txt += StringRes.get("文件描述") + ": " + StringRes.get("奥维导出的对象文件[默认路径]");

				item = new ListItem(txt, 12);
				item.flags = 4096;
				item.index = nPos;
				item.strValue = sFilePath;
				items.add(item);
			}
			// Custom-directory rows share the auto-backup header and differ only in their
			// description text.
			for (nPos = 0; nPos < customBackupFiles.length; ++nPos) {
				String sFilePath = customBackupFiles[nPos].getAbsolutePath();
				String txt = StringRes.get("文件名") + ": " + JNIOCommon.GetPathFileName(sFilePath) + "\n";
				txt += StringRes.get("备份时间") + ": " + TimeUtil.formatTime(customBackupFiles[nPos].lastModified() / 1000, "yyyy-mm-dd hh:mi:ss") + "\n";
				txt += StringRes.get("文件大小") + ": " + JNIOCommon.hfmtbytes(customBackupFiles[nPos].length()) + "\n";
				txt += StringRes.get("文件描述") + ": " + StringRes.get("奥维导出的对象文件[自定义路径]");

				item = new ListItem(txt, 12);
				item.flags = 4096;
				item.index = nPos;
				item.strValue = sFilePath;
				items.add(item);
			}
		}
		// The adapter wraps items directly, so this refresh is what makes the rebuilt rows appear.
		adapter.notifyDataSetChanged();
	}
}
