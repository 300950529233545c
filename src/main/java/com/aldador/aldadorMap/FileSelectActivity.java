/*
 * A file browser screen that lists one directory, filters it by extension patterns and a typed
 * keyword, and hands the chosen file, folder or set of files back to the caller as a result
 * Bundle. The static launchers start it with a "strPatten" extras bundle; onCreate reads the
 * extras, puts a dot in front of each pattern, then calls reload, which rebuilds the items list
 * that FileListAdapter shows. A full reload lists the disk again behind a progress dialog, while
 * keyword edits take a fast path that filters the cached files array again. Every navigation
 * action sets currentPath and reloads, and listReady blocks the back key and the left button until
 * a load has finished. Rename, delete and folder creation refuse protected names and directories,
 * and reload after they succeed.
 */
package com.aldador.aldadorMap;

import android.Manifest;
import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.provider.Settings;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.ContextMenu;
import android.view.ContextMenu.ContextMenuInfo;
import android.view.KeyEvent;
import android.view.MenuItem;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.inputmethod.EditorInfo;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.AdapterView.AdapterContextMenuInfo;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import androidx.core.app.ActivityCompat;

import com.aldador.aldadorLib.ActionSheet;
import com.aldador.aldadorLib.ActivityHelper;
import com.aldador.aldadorLib.CountdownTimer;
import com.aldador.aldadorLib.ProgressHandle;
import com.aldador.aldadorLib.StringRes;
import com.aldador.aldadorLib.ThreadUtil;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Comparator;
import java.util.Objects;

public class FileSelectActivity extends BaseActivity2 implements
		OnItemClickListener, OnClickListener, OnItemActionListener, TextWatcher,
		CountdownTimer.Callback {
	/**
	 * Request code the static launchers use. openWithPatterns also falls back to it when given 0.
	 */
	public static final int ACT_req_DIR_REQUEST = 21101;

	Button btnLeft;
	Button btnRight;
	ToolBarViews views;
	ListView listView;
	TextView titleView;
	TextView filterLabel;
	EditText filterEdit;
	/**
	 * Time of the last back press at the filesystem root. A second press within 1000 ms of it
	 * leaves the screen.
	 */
	public long lastBackPressTime = 0L;
	/**
	 * With dirPattern also set, confirming goes through returnToCaller, which echoes the message
	 * fields, instead of returnFileResult.
	 */
	boolean selectPath = false;
	/**
	 * Folder mode. isFiltered hides every plain file, folder rows get an action button, and
	 * confirm returns the current folder. btnSelDir flips it at runtime.
	 */
	boolean dirPattern = false;
	/**
	 * Tapping a file toggles its check instead of returning it, and confirm returns every checked
	 * path.
	 */
	boolean multiFile = false;
	/**
	 * When set, isFiltered hides zero-length files.
	 */
	boolean ignoreZero = false;
	boolean company = false;
	/**
	 * Sent back as bReject by returnToCaller. The left button sends true in its own bundle.
	 */
	boolean reject = false;
	boolean isDir = false;
	boolean locationFile = false;
	boolean shareFile = false;
	/**
	 * Message header, pointer and length are read from the extras and passed back unchanged by
	 * returnToCaller; the cancel bundle also carries the pointer and length.
	 */
	VcMsgFileHdr msgHdr = null;
	long msgPtr = 0;
	int msgLen = 0;
	/**
	 * A value of -1 means the extras had no strCertType.
	 */
	int certType = -1;
	/**
	 * Byte cap on the summed sizes of the checked files in multi-file mode. A value of 0 turns the
	 * check off.
	 */
	long fileSize = 0;
	/**
	 * After normalizePatterns each entry starts with a dot. Null means no extension filter at all.
	 */
	String[] patterns = null;
	String title = null;
	/**
	 * Start folder and the target of goDefault. onCreate replaces null with oFun.getDefaultDir.
	 */
	String dirPath = null;
	String recName = null;
	String fileName = null;
	String currentPath = null;
	/**
	 * Comma-joined patterns shown in the header row. It is built by normalizePatterns.
	 */
	String filterDesc = null;
	/**
	 * onItemClick returns a tapped folder directly only while this is true together with
	 * dirPattern.
	 */
	boolean folderPicked = false;
	Bitmap fileIcon = null;
	Bitmap folderIcon = null;
	boolean selFolder = false;
	boolean importWeChat = false;

	/**
	 * Rows shown by adapter. refreshItems rebuilds it with informational rows of type -1 first,
	 * followed by file rows of type 12.
	 */
	ArrayList<ListItem> items = new ArrayList<ListItem>();
	FileListAdapter adapter = null;
	/**
	 * Listing from the last full reload. The fast path filters it again without touching the disk.
	 */
	File[] files;
	boolean hasPermission = true;
	boolean protectedPath = false;
	/**
	 * False from the start of reload until the rows are shown. onBackPressed and the left button
	 * do nothing meanwhile.
	 */
	boolean listReady = false;
	/**
	 * True once the list has gone idle. onScroll counts callbacks in scrollCount, and going idle
	 * copies that count into scrollStoppedAt, so onRefreshTick can tell that no scroll happened
	 * since.
	 */
	boolean fastScrolling = false;
	int scrollCount = 0;
	int scrollStoppedAt = 0;
	int drawCount = 0;
	/**
	 * Timer that drives onRefreshTick. finishLoad starts it with (100, 100).
	 */
	CountdownTimer refresher = new CountdownTimer(this);
	/**
	 * Returns the files and folders in dir whose lowercase name contains keyword. A missing
	 * directory, a non-directory or an unreadable listing gives an empty array. From API 24 on,
	 * the result is sorted by size, then name, then full path; for example, a.txt of 10 bytes and
	 * b.txt of 5 bytes come out as b.txt, a.txt. Older versions put folders before files and then
	 * sort by name.
	 */
	public static File[] listFilesFiltered(File dir, String keyword) {
		if (Build.VERSION.SDK_INT >= 24) {
			if (dir == null || !dir.exists() || !dir.isDirectory())
				return new File[0];
			// A null keyword becomes empty, so the keyword filter below keeps every entry.
			String lowerKeyword = keyword != null ? keyword.toLowerCase() : "";
			// listFiles returns null when the directory can't be read. That case is mapped to an
			// empty array just below.
			File[] listFiles = dir.listFiles();
			if (listFiles == null) {
				return new File[0];
			}
			// Each File is wrapped in a FileEntry, whose lowerName and size fields the keyword
			// filter and the comparator read.
			FileEntry[] filteredSorted = Arrays.stream(listFiles)
					.filter(Objects::nonNull)
					.map(FileEntry::new)
					.filter(entry -> entry.file.isFile() || entry.file.isDirectory())
					.filter(entry -> lowerKeyword.isEmpty()
							|| entry.lowerName.contains(lowerKeyword))
					.toArray(FileEntry[]::new);
			// Equal sizes fall back to the name, and then to the absolute path, so entries that
			// tie on both size and name still get a fixed order.
			Arrays.sort(filteredSorted,
					Comparator.<FileEntry>comparingLong(e -> e.size).thenComparing(e -> e.file.getName())
							.thenComparing(e -> e.file.getAbsolutePath()));
			// 返回 File[]
			File[] result = new File[filteredSorted.length];
			for (int i = 0; i < result.length; i++) {
				result[i] = filteredSorted[i].file;
			}
			return result;
		}
		else {
			// Filters during listing: only files and folders whose lowercase name contains keyword
			// are kept.
			File[] listFiles = dir.listFiles(f -> {
				if (f == null)
					return false;
				if (f.isFile() || f.isDirectory()) {
					String lowerName = f.getName().toLowerCase();
					return lowerName.contains(keyword);
				}
				return false;
			});
			if (listFiles == null)
				listFiles = new File[0];
			// Folders first, then String.compareTo on the names, which is case-sensitive: "B.txt"
			// sorts before "a.txt".
			Arrays.sort(listFiles, (a, b) -> {
				// 文件夹和文件分组
				if (a.isDirectory() && b.isFile())
					return -1;
				if (a.isFile() && b.isDirectory())
					return 1;
				return a.getName().compareTo(b.getName()); // 按名称升序
			});
			return listFiles;
		}
	}

	/**
	 * Opens the picker at the auto-backup folder under the config path, showing only names that
	 * end in ".ovobj" once normalizePatterns adds the dot.
	 */
	public static void openBackupPicker(Activity activity) {
		String strAutoBak = JNIOCommon.GetAutoBakDirName();

		String dirPath = StringRes.format("%s/%s", JNIOMapSrv.GetCfgPath(), strAutoBak);
		String[] patterns = {"ovobj"};

		Bundle bundle = new Bundle();
		bundle.putStringArray("strPatten", patterns);
		bundle.putString("strDirPath", dirPath);
		ViewUtil.startForResult(activity, FileSelectActivity.class,
				FileSelectActivity.ACT_req_DIR_REQUEST, bundle);
	}

	/**
	 * Maps fileExt to an extension through JNIOCommon.GetOvFileExt and opens the picker. Nothing
	 * opens when fileExt is 0 or no extension is known for it. The TXT_XML and TXT types also
	 * allow txt and xml files.
	 */
	public static void openFileSelect(Activity activity, int fileExt) {
		String[] patterns = null;
		if (fileExt != 0) {
			String fileExtName = JNIOCommon.GetOvFileExt(fileExt);
			if (fileExtName == null)
				return;
			patterns = new String[] { fileExtName };

			// 加上 txt 和 xml 文件筛选
			if (fileExt == CoordConst.FILE_TYPE_TXT_XML) {
				patterns = new String[] { fileExtName, "txt", "xml" };
			} else if (fileExt == CoordConst.FILE_TYPE_TXT) {
				patterns = new String[] { fileExtName, "txt" };
			}
		}
		// Reached with null only when fileExt is 0, so a call with 0 opens nothing.
		if(patterns==null)
			return;

		Bundle bundle = new Bundle();
		bundle.putStringArray("strPatten", patterns);
		ViewUtil.startForResult(activity, FileSelectActivity.class,
				FileSelectActivity.ACT_req_DIR_REQUEST, bundle);
	}

	/**
	 * Opens the picker with the caller's patterns. A requestCode of 0 falls back to
	 * ACT_req_DIR_REQUEST.
	 */
	public static void openWithPatterns(Activity activity, String[] patterns, int requestCode) {
		Bundle bundle = new Bundle();
		bundle.putStringArray("strPatten", patterns);
		int req = requestCode != 0 ? requestCode : FileSelectActivity.ACT_req_DIR_REQUEST;
		ViewUtil.startForResult(activity, FileSelectActivity.class, req, bundle);
	}

	private void loadInBackground() {
		// Runs on the UI thread once the loading dialog shows, as refreshItems changes the
		// adapter's list. The returned position is applied by finishLoad.
		int position = refreshItems(false);
		// The returned position is the ordinal of the file named in the extras when locationFile
		// is set, or 0.
		ThreadUtil.runOnUi(() -> finishLoad(position));
	}

	/**
	 * Shows the rebuilt rows, scrolls to position, dismisses the loading dialog and starts the
	 * refresher. listReady is set last, so back and the left button stay blocked until the list is
	 * visible.
	 */
	private void finishLoad(int position) {
		adapter.notifyDataSetChanged();
		listView.setSelection(position);
		if (loadingDialog != null) {
			loadingDialog.dismiss();
			loadingDialog = null;
		}
		refresher.start(100, 100);

		listReady = true;
	}

	/**
	 * Confirm callback for a single delete. If ActivityHelper.deletePath reports failure, a tip is
	 * shown and the list is left as it is; otherwise the folder is reloaded.
	 */
	private void deleteFile(String path, DialogInterface di, int i) {
		if (!ActivityHelper.deletePath(path))
		{
			oFun.showTip(this, StringRes
					.get("操作失败"));
			return;
		}
		reload(false);
	}

	/**
	 * Joins newName onto currentPath and renames file to it. Empty names and existing targets are
	 * refused with a tip. A false result from renameTo shows a failure tip, and an exception shows
	 * its message.
	 */
	private void renameFile(File file, String newName) {
		if (newName.isEmpty()) {
			oFun.showTip(this, StringRes
					.get("文件名不能为空"));
			return;
		}
		String newPath = StringRes.format("%s/%s",
				currentPath, newName);
		File newFile = new File(newPath);
		if (!newFile.exists()) {
			try {
				if (file.renameTo(newFile)) {
					reload(false);
					return;
				}
				oFun.showTip(this, StringRes
						.get("重命名失败！"));
			} catch (Exception e) {
				oFun.showTip(this, e.getMessage());
			}
		} else {
			oFun.showTip(this, StringRes
					.get("文件已存在"));
		}
	}

	private void refreshList() {
		reload(false);
	}

	/**
	 * Returns to the start folder from the extras or its default.
	 */
	private void goDefault() {
		currentPath = dirPath;
		reload(false);
	}

	/**
	 * From API 30 on, opens the all-files access settings page for this package, but only while
	 * access is not yet granted; the result comes back as ACT_req_MANAGED_PERMISSION. Earlier
	 * versions ask for WRITE_EXTERNAL_STORAGE with request code 0.
	 */
	private static void requestStorageAccess(Activity activity) {
		if (Build.VERSION.SDK_INT >= 30) {
			// Android 11+ 需要使用 MANAGE_EXTERNAL_STORAGE
			if (!Environment.isExternalStorageManager()) {
				Intent intent = new Intent(
						Settings.ACTION_MANAGE_APP_ALL_FILES_ACCESS_PERMISSION);
				intent.setData(Uri.parse("package:" + activity.getPackageName()));
				activity.startActivityForResult(intent, FileSelectActivity.ACT_req_MANAGED_PERMISSION);
			}
		} else {
			oFun.requestPermission(activity,
					Manifest.permission.WRITE_EXTERNAL_STORAGE,
					0);
		}
	}

	private void gotoWeChat(String path) {
		currentPath = path;
		reload(false);
	}

	private void gotoQQ(String path) {
		currentPath = path;
		reload(false);
	}

	/**
	 * Creates the folder under currentPath with mkdirs, which also makes missing parents, so "a/b"
	 * yields two levels. Empty names and existing paths are refused with a tip.
	 */
	private void createFolder(String folderName) {
		if (folderName.isEmpty()) {
			oFun.showTip(this, StringRes
					.get("文件名不能为空"));
			return;
		}
		String newPath = StringRes.format("%s/%s",
				currentPath, folderName);
		File newFolder = new File(newPath);
		if (!newFolder.exists()) {
			try {
				if (newFolder.mkdirs()) {
					reload(false);
					return;
				}
				oFun.showTip(this, StringRes
						.get("文件夹创建失败"));
			} catch (Exception e) {
				oFun.showTip(this, e.getMessage());
			}
		} else {
			oFun.showTip(this, StringRes
					.get("已存在"));
		}
	}

	/**
	 * Folder creation is allowed only while currentPath contains "sdcard" or
	 * "/storage/emulated/0". For example, "/storage/emulated/0/Download" passes, while "/data"
	 * gets a tip.
	 */
	private void promptCreateFolder() {
		if(!currentPath.contains("sdcard") && !currentPath.contains("/storage/emulated/0")) {
			oFun.showTip(this, StringRes.get("当前路径无法创建文件夹"));
			return;
		}
		InputDialog.showInput(this,
				name -> createFolder(name),
				StringRes
						.get("创建文件夹"),
				StringRes
						.get("请输入文件夹名称"),
				"", null, null, 0);
	}

	/**
	 * Flips the global hide-hidden-files setting, then does a full reload because refreshItems
	 * reads the setting for every entry.
	 */
	private void toggleHidden() {
		AppSettings.setHideHiddenFiles(!AppSettings.hideHiddenFiles);
		reload(false);
	}

	/**
	 * Deletes the checked items in order and stops at the first one that is refused or fails.
	 * Items deleted before that point stay deleted, and the list is reloaded in every case. The
	 * protection rules are the same as in onDeleteItem.
	 */
	private void deleteSelected(ArrayList<ListItem> selectedItems, DialogInterface di, int which) {
		for (ListItem item : selectedItems) {
			String name = item.name;
			String path = item.path;
			File file = new File(path);
			boolean isRootDir = currentPath.equals(oFun.getDefaultDir(null));
			// The protectedPath field is overwritten for each item. A directory is refused unless
			// BitmapUtil.isUserPath returns true, and even then "data" and "map" are refused in
			// the default root folder.
			protectedPath = BitmapUtil.isUserPath(currentPath, name);
			if (file.isDirectory() && (!protectedPath ||
					(isRootDir && (name.equals("data") || name.equals("map"))))) {
				oFun.showTip(this, StringRes.get("不支持删除目录"));
				break;
			}
			// Fixed app data file names that are never deleted. Only ocfg.odb is compared without
			// regard to case.
			if (name.equalsIgnoreCase("ocfg.odb") ||
					name.equals("oobj.odb") ||
					name.equals("comp.odb") ||
					name.equals("compobj.odb") ||
					name.equals("o_android_debug.txt")) {
				oFun.showTip(this, StringRes.replaceArg(StringRes
						.get("[%1]为奥维互动地图数据文件, 请不要删除"), name));
				break;
			}
			if (!ActivityHelper.deletePath(path)) {
				oFun.showTip(this, StringRes.get("操作失败"));
				break;
			}
		}
		reload(false);
	}

	/**
	 * Asks for confirmation before deleting all checked rows. With none checked, it shows a tip
	 * and stops.
	 */
	private void confirmDelete() {
		ArrayList<ListItem> selected = ListItem.getChecked(items);
		if (selected.isEmpty()) {
			oFun.showTip(this, StringRes.get("请至少选择1个条目"));
			return;
		}
		oFun.showConfirm(this, null,
				StringRes.get("确定要删除文件吗？"),
				(di, which) -> deleteSelected(selected, di, which));
	}

	/**
	 * Rebuilds items for currentPath. With reuseFiles false it lists the disk; with true it
	 * filters the cached files. It returns the 1-based ordinal, among the file rows added, of the
	 * file whose name equals fileName (only when locationFile is set), or 0. With only the header
	 * row at index 0, that ordinal equals the row's list index: the third file row gives 3.
	 */
	public int refreshItems(boolean reuseFiles) {
		long startTime = System.currentTimeMillis();
		// Copied once, so the header and every row path use the same folder.
		String currentPathSnapshot = currentPath;
		items.clear();
		// A null path yields a single error row. The adapter is notified here, and finishLoad
		// notifies it again.
		if (currentPathSnapshot == null) {
			String str = StringRes.format("%s, %s",
					StringRes.get("未知错误"),
					StringRes.get("您需要重新启动程序"));
			ListItem item = new ListItem(str, -1);
			items.add(item);
			adapter.notifyDataSetChanged();
			return 0;
		}
		// Without storage permission, a tip row goes above the header, and listing still goes on.
		if (!hasPermission) {
			String str1 = StringRes.replaceArg(StringRes
							.get("没有[%1]权限"),
					StringRes
							.get("读写手机存储"));
			str1 = StringRes.format("%s: %s",
					StringRes
							.get("提示"),
					str1);
			ListItem item = new ListItem(str1, -1);
			items.add(item);
		}
		// Lowercased keyword. The full path passes it to listFilesFiltered; the fast path matches
		// it against names itself.
		String filter = ViewUtil.getText(filterEdit).toLowerCase();
		boolean hasFilter = !filter.isEmpty();
		String localPath = oFun.displayPath(currentPathSnapshot);
		String fmtstr = StringRes.format("%s: %s\n%s: %s",
				StringRes
						.get("本地路径"),
				localPath,
				StringRes
						.get("过滤器"),
				filterDesc);
		ListItem headerItem = new ListItem(fmtstr, -1);
		items.add(headerItem);
		int invalidSelection = 0;
		// The full path stores the new listing in files, and that listing already has the keyword
		// applied.
		if (!reuseFiles) {
			File directory = new File(currentPathSnapshot);
			files = listFilesFiltered(directory, filter);
			int approxIndex = 0;
			for (File file : files) {
				// isFiltered drops plain files that don't match the patterns. It never drops a
				// folder.
				if (isFiltered(file))
					continue;

				String fileName = file.getName();
				// lastModified is in milliseconds, so it is divided by 1000 before
				// TimeUtil.formatTime.
				String lastModified = TimeUtil.formatTime(file.lastModified() / 1000,
						"yyyy-mm-dd hh:mi:ss");
				// Names starting with a dot are skipped while hideHiddenFiles is on. They are
				// skipped before approxIndex is counted, so they take no ordinal.
				if (AppSettings.hideHiddenFiles && fileName.substring(0, 1).equals(".")) {
					continue;
				}
				boolean isDirectory = file.isDirectory();
				long fileSize = file.length();
				// Folders show the folder label instead of a byte size.
				String subtitle = JNIOCommon.hfmtbytes(fileSize);
				if (isDirectory) {
					subtitle = StringRes.get("文件夹");
				}
				++approxIndex;
				if (!isDirectory && locationFile && fileName != null && fileName.equals(this.fileName)) {
					invalidSelection = approxIndex;
				}
				// Three-line title: name, size or folder label, and modification time.
				String fileTitle = fileName + "\n" + subtitle + "\n" + lastModified;
				// Type 12 marks a file or folder row. onItemClick acts only on this type, so the
				// -1 rows are inert.
				ListItem listItem = new ListItem(fileTitle, 12);
				// 2 为可勾选样式
				listItem.style = 2;
				listItem.icon = isDirectory ? folderIcon : fileIcon;
				listItem.checkedIcon = R.drawable.circel_blue_checked;
				listItem.isFolder = isDirectory;
				// The action button appears only on folders in folder mode, and tapping it calls
				// onItemAction.
				listItem.showAction = isDirectory && dirPattern;
				if (listItem.showAction) {
					listItem.actionListener = this;
				}
				listItem.name = fileName;
				listItem.path = currentPathSnapshot
						+ "/" + fileName;
				listItem.size = fileSize;
				// The keyword is highlighted in opaque red (ARGB 0xFFFF0000) inside matching
				// names.
				if (hasFilter) {
					listItem.highlight = true;
					listItem.highlightText = filter;
					listItem.highlightColor = 0xFFFF0000;
				}
				items.add(listItem);
			}
		} else {
			File[] files = this.files;
			int approxIndex = 0;
			for (File file : files) {
				if (isFiltered(file))
					continue;

				String fileName = file.getName();
				if (hasFilter && !fileName.toLowerCase().contains(filter))
					continue;

				String lastModified = TimeUtil.formatTime(file.lastModified() / 1000,
						"yyyy-mm-dd hh:mi:ss");
				if (AppSettings.hideHiddenFiles && fileName.substring(0, 1).equals(".")) {
					continue;
				}
				boolean isDirectory = file.isDirectory();
				long fileSize = file.length();
				String subtitle = JNIOCommon.hfmtbytes(fileSize);
				if (isDirectory) {
					subtitle = StringRes.get("文件夹");
				}
				++approxIndex;
				if (!isDirectory && locationFile && fileName != null && fileName.equals(this.fileName)) {
					invalidSelection = approxIndex;
				}
				String fileTitle = fileName + "\n" + subtitle + "\n" + lastModified;
				ListItem listItem = new ListItem(fileTitle, 12);
				listItem.style = 2;
				listItem.icon = isDirectory ? folderIcon : fileIcon;
				listItem.checkedIcon = R.drawable.circel_blue_checked;
				listItem.isFolder = isDirectory;
				listItem.showAction = isDirectory && dirPattern;
				if (listItem.showAction) {
					listItem.actionListener = this;
				}
				listItem.name = fileName;
				listItem.path = currentPathSnapshot
						+ "/" + fileName;
				listItem.size = fileSize;
				if (hasFilter) {
					listItem.highlight = true;
					listItem.highlightText = filter;
					listItem.highlightColor = 0xFFFF0000;
				}
				items.add(listItem);
			}
		}
		return invalidSelection;
	}

	/**
	 * The fast mode rebuilds synchronously from the cached listing and notifies the adapter.
	 * Otherwise it checks permission, shows the loading dialog and posts loadInBackground, whose
	 * finishLoad sets listReady again.
	 */
	public void reload(boolean fastMode) {
		listReady = false;
		if (!fastMode) {
			checkPermission();
			showLoading(StringRes
					.get("正在加载数据"));
			ThreadUtil.post(() -> loadInBackground());
		} else {
			refreshItems(true);
			adapter.notifyDataSetChanged();
			listReady = true;
		}
	}

	/**
	 * Non-null while a loading progress dialog is shown. showLoading returns early if one exists,
	 * so overlapping reloads share one dialog, and finishLoad clears it.
	 */
	ProgressHandle loadingDialog = null;

	void showLoading(String title) {
		if (loadingDialog != null)
			return;
		loadingDialog = oFun.showProgress(this,
				StringRes
						.format("%s, %s ...", title,
								StringRes
										.get("请稍候")),
				null);
	}

	/**
	 * Context-menu delete. position indexes items, and rows without a path, such as the header,
	 * are ignored. Protected directories and app data files are refused before any confirmation is
	 * asked.
	 */
	public void onDeleteItem(int position) {
		ListItem item = items.get(position);
		if (item == null || item.path == null)
			return;
		String name = item.name;
		String path = item.path;
		File file = new File(path);
		boolean isRootDir = currentPath.equals(oFun.getDefaultDir(null));
		protectedPath = BitmapUtil.isUserPath(currentPath, name);

		if (file.isDirectory() && (!protectedPath ||
				(isRootDir && (name.equals("data") || name.equals("map"))))) {
			oFun.showTip(this, StringRes.get("不支持删除目录"));
			return;
		}
		if (name.equalsIgnoreCase("ocfg.odb") ||
				name.equals("oobj.odb") ||
				name.equals("comp.odb") ||
				name.equals("compobj.odb") ||
				name.equals("o_android_debug.txt")) {
			oFun.showTip(this, StringRes.replaceArg(StringRes
					.get("[%1]为奥维互动地图数据文件, 请不要删除"), name));
			return;
		}
		oFun.showConfirm(this, null,
				StringRes.replaceArg(StringRes
						.get("确定要删除文件(%1)吗？"), name),
				(di, which) -> deleteFile(path, di, which));
	}

	/**
	 * Context-menu rename, with the same protection rules as delete. The input dialog is prefilled
	 * with the current name.
	 */
	public void onRenameItem(int position) {
		ListItem item = items.get(position);

		if (item == null || item.path == null)
			return;
		String name = item.name;
		String path = item.path;
		File file = new File(path);
		boolean isRootDir = currentPath.equals(oFun.getDefaultDir(null));
		protectedPath = BitmapUtil.isUserPath(currentPath, name);
		if (file.isDirectory() && (!protectedPath ||
				(isRootDir && (name.equals("data") || name.equals("map"))))) {
			oFun.showTip(this, StringRes
					.get("不支持修改目录名称"));
			return;
		}
		if (name.equalsIgnoreCase("ocfg.odb") ||
				name.equals("oobj.odb") ||
				name.equals("comp.odb") ||
				name.equals("compobj.odb") ||
				name.equals("o_android_debug.txt")) {
			oFun.showTip(this, StringRes.replaceArg(StringRes
					.get("[%1]为奥维互动地图数据文件, 请不要修改名称"), name));
			return;
		}
		InputDialog.showInput(this,
				name1 -> renameFile(file, name1),
				StringRes
						.get("重命名"),
				StringRes
						.get("请输入名称"),
				name, null, null, 0);
	}

	/**
	 * Builds the "more" action sheet. The permission entry appears only while storage access is
	 * missing, the download-folder entry only for a non-empty path, and the second folder entry
	 * only for a non-empty path on accessible storage.
	 */
	void showMoreMenu() {
		ActionSheet sheet = new ActionSheet();
		String wechatPath = "/sdcard/Download/WeiXin";
		sheet.add(StringRes.get("刷新"), () -> refreshList());
		sheet.add(StringRes.get("默认路径"), () -> goDefault());
		if (!oFun.checkStoragePermission(this, null, true)) {
			sheet.add(StringRes.get("申请权限"), () -> requestStorageAccess(this));
		}
		// 微信目录探测
		if (Build.VERSION.SDK_INT <= Build.VERSION_CODES.Q) {
			String candidate = "/sdcard/tencent/MicroMsg/Download";
			String candidate2 = "/sdcard/Android/data/com.tencent.mm/MicroMsg/Download";
			// autoPath comes from oFun.pickExistingPath over the two candidates. The Download
			// folder is kept only when it exists and was modified later than autoPath: Download at
			// 200 against autoPath at 100 keeps Download, while equal times pick autoPath.
			String autoPath = oFun.pickExistingPath(candidate, candidate2);
			if (oFun.canAccessSdcard(this)) {
				// 选取更新更活跃的目录
				File wf1 = new File(autoPath);
				if (oFun.fileExists(wechatPath)) {
					File wf2 = new File(wechatPath);
					if (wf2.lastModified() <= wf1.lastModified()) {
						wechatPath = autoPath;
					}
				} else {
					wechatPath = autoPath;
				}
			} else {
				wechatPath = autoPath;
			}
		}
		// Above API 29 the fixed Download path is offered without checking that it exists.
		if (!"".equals(wechatPath)) {
			final String path = wechatPath;
			sheet.add(StringRes.get("微信目录"), () -> gotoWeChat(path));
		}
		// QQ 目录探测
		String qqCandidate = "/sdcard/tencent/QQfile_recv";
		String qqCandidate2 = "/sdcard/Android/data/com.tencent.mobileqq/Tencent/QQfile_recv";
		String qqPath = oFun.pickExistingPath(qqCandidate, qqCandidate2);
		if (!"".equals(qqPath) && oFun.canAccessSdcard(this)) {
			sheet.add(StringRes.get("QQ目录"), () -> gotoQQ(qqPath));
		}
		sheet.add(StringRes.get("新建文件夹"), () -> promptCreateFolder());
		// The label names the action a tap performs, which is the opposite of the current setting.
		sheet.add(AppSettings.hideHiddenFiles
						? StringRes.get("显示隐藏文件")
						: StringRes.get("不显示隐藏文件"),
				() -> toggleHidden());
		sheet.add(StringRes.get("删除"), () -> confirmDelete());
		InputDialog.showSheet(this,
				StringRes.get("更多"),
				sheet);
	}

	/**
	 * With no extras it returns at once, leaving the field defaults: certType -1, patterns null
	 * and dirPath null.
	 */
	void readIntentExtras() {
		Intent intent = getIntent();
		Bundle bundle = intent.getExtras();
		if (bundle == null)
			return;
		isDir = bundle.getBoolean("bIsDir", false);
		locationFile = bundle.getBoolean("bLocationFile", false);
		selectPath = bundle.getBoolean("bSelPath", false);
		dirPattern = bundle.getBoolean("bDirPatten", false);
		multiFile = bundle.getBoolean("bMultiFile", false);
		ignoreZero = bundle.getBoolean("bIgnoreZero", false);
		patterns = bundle.getStringArray("strPatten");
		dirPath = bundle.getString("strDirPath");
		title = bundle.getString("strTitle");
		recName = bundle.getString("strRecName");
		fileName = bundle.getString("strFileName");
		msgHdr = (VcMsgFileHdr) bundle.getSerializable("VcMfs");
		msgPtr = bundle.getLong("lpMsg");
		msgLen = bundle.getInt("nMsgLen");
		// A missing key falls back to the field's -1, so strCertType is sent back only when the
		// caller set it.
		certType = bundle.getInt("strCertType", -1);
		// A missing key gives 0, which turns the multi-file size cap off.
		fileSize = bundle.getLong("nFileSize");
		company = bundle.getBoolean("bCompany", false);
		selFolder = bundle.getBoolean("bSelFolder", false);
		importWeChat = bundle.getBoolean("bImportForWeChatDir", false);
		shareFile = bundle.getBoolean("bShareFile", false);
	}

	/**
	 * Uses the title from the extras, or else a select-folder or select-file title chosen by
	 * dirPattern. It also hides extraView.
	 */
	void initViews() {
		String tempTitle = title;
		if (tempTitle == null) {
			if (dirPattern) {
				tempTitle = StringRes
						.get("选择文件夹");
			} else {
				tempTitle = StringRes
						.get("选择文件");
			}
		}
		ViewUtil.setText(titleView, tempTitle);
		ViewUtil.setText(btnRight, StringRes
				.get("刷新"));
		ViewUtil.setText(views.btnMore,
				StringRes.get("更多"));
		ViewUtil.setText(views.btnSdcard,
				StringRes.get("SD卡"));
		ViewUtil.setText(views.btnUp,
				StringRes.get("向上"));
		ViewUtil.setText(views.btnSelDir,
				StringRes.get("选择文件夹"));
		ViewUtil.setText(views.btnPermission,
				StringRes
						.get("权限"));
		ViewUtil.setText(filterLabel, StringRes
				.get("关键字过滤"));
		ViewUtil.setHint(filterEdit,
				StringRes.get("您可以输入关键字进行过滤"));
		ViewUtil.setVisibility(views.extraView, View.GONE);
	}

	/**
	 * Returns true to hide a file. Checks run in order: folders are always shown, every plain file
	 * is hidden in folder mode, zero-length files are hidden when ignoreZero is set, and with no
	 * patterns everything else is shown. Otherwise the lowercase name must end with a pattern, or
	 * merely contain one when importWeChat is set. With {".kml"}, "a.KML" is shown, and
	 * "a.kml.bak" is shown only with importWeChat.
	 */
	boolean isFiltered(File file) {
		if (file == null)
			return true;
		if (file.isDirectory())
			return false;
		if (dirPattern)
			return true;
		if (ignoreZero && file.length() == 0)
			return true;
		if (patterns == null)
			return false;

		// Only the name is lowercased; patterns are compared as stored, so they match only in
		// lowercase.
		String lowerFileName = StringRes.toLower(file.getName());
		for (int i = 0, length = patterns.length; i < length; i++) {
			if (lowerFileName.endsWith(patterns[i])) {
				return false;
			}
			// 支持导入微信个人目录中的文件
			if (importWeChat && lowerFileName.contains(patterns[i]))
				return false;
		}
		return true;

	}

	/**
	 * Stores the result in hasPermission for the rows refreshItems builds. When access is missing,
	 * it runs the permission button's branch, which opens settings or requests the permission.
	 */
	void checkPermission() {
		hasPermission = oFun.checkStoragePermission(this, currentPath, true);
		if (!hasPermission) {
			onClick(views.btnPermission);
		}
	}

	/**
	 * Result for selectPath mode. It echoes the mode flags and the message fields along with the
	 * chosen path.
	 */
	public void returnToCaller(String path, String recName, VcMsgFileHdr msgHdr, long msgPtr, int msgLen) {
		Bundle bundle = new Bundle();
		bundle.putBoolean("bIsDir", isDir);
		bundle.putBoolean("bReject", reject);
		bundle.putBoolean("bDirPatten", dirPattern);
		bundle.putString("strPath", path);
		bundle.putString("strRecName", recName);
		bundle.putSerializable("VcMfs", msgHdr);
		bundle.putLong("lpMsg", msgPtr);
		bundle.putInt("nMsgLen", msgLen);
		bundle.putBoolean("bCompany", company);
		bundle.putBoolean("bLocationFile", locationFile);
		ViewUtil.finishWithResult(this, bundle);
	}

	/**
	 * Result for the plain modes. bSelFolder is added only in folder mode, and strCertType only
	 * when the extras supplied it.
	 */
	public void returnFileResult(String path, String fileName) {
		Bundle bundle = new Bundle();
		bundle.putString("strPath", path);
		bundle.putString("strName", fileName);
		bundle.putBoolean("bShareFile", shareFile);
		bundle.putBoolean("bCompany", company);
		bundle.putBoolean("bLocationFile", locationFile);
		if (dirPattern) {
			bundle.putBoolean("bSelFolder", true);
		}
		if (certType != -1)
			bundle.putInt("strCertType", certType);
		ViewUtil.finishWithResult(this, bundle);
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// ViewUtil.handleActivityResult gets the first chance, and a non-negative result means it
		// handled the request.
		int res = ViewUtil.handleActivityResult(this, requestCode, resultCode, data);
		if (res >= 0)
			return;

		switch (requestCode) {
			// Back from the all-files settings page, the folder is reloaded only if access is now
			// granted.
			case ACT_req_MANAGED_PERMISSION:
				if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.R) {
					if (Environment.isExternalStorageManager()) {
						// 权限申请成功，刷新界面
						reload(false);
					}
				}
				break;
		}
	}

	@Override
	public void beforeTextChanged(CharSequence s, int start, int count,
								  int after) {
	}

	@Override
	public void onTextChanged(CharSequence s, int start, int before, int count) {
	}

	/**
	 * Each edit of the keyword runs a fast reload over the cached listing.
	 */
	@Override
	public void afterTextChanged(Editable s) {
		reloadFast();
	}

	void reloadFast() {
		reload(true);
	}

	/**
	 * Puts a dot in front of any pattern that lacks one, changing the array in place, and builds
	 * filterDesc. {"ovobj","txt"} becomes {".ovobj",".txt"} with the text ".ovobj, .txt". onCreate
	 * runs this before the first reload, because both the header and isFiltered depend on it.
	 */
	void normalizePatterns() {
		if (patterns == null) {
			filterDesc = StringRes.get("无");
			return;
		}
		StringBuilder desc = null;
		for (int i = 0; i < patterns.length; i++) {
			if (patterns[i].charAt(0) != '.') {
				patterns[i] = "." + patterns[i];
			}
			if (desc == null) {
				desc = new StringBuilder(patterns[i]);
			} else {
				desc.append(", ");
				desc.append(patterns[i]);
			}
		}
		if (desc != null) {
			filterDesc = desc.toString();
		}
	}

	/**
	 * Action button on a folder row in folder mode. It returns that folder through
	 * returnFileResult or returnToCaller, depending on selectPath.
	 */
	@Override
	public void onItemAction(ArrayAdapter<?> adapter, int position, View view,
								  ListItem item, Object extra) {
		String name = item.name;
		String path = item.path;
		if (dirPattern && !selectPath) {
			returnFileResult(path, name);
		} else if (selectPath && dirPattern) {
			returnToCaller(path, recName, msgHdr,
					msgPtr, msgLen);
		}
	}

	/**
	 * On every tenth tick, if the list went idle and no scroll callback has arrived since, it
	 * turns the fast-scroll thumb off again.
	 */
	@Override
	public void onRefreshTick(CountdownTimer timer) {
		if (timer == refresher) {
			++drawCount;
			if (fastScrolling && drawCount % 10 == 0 && scrollCount == scrollStoppedAt && listView.isFastScrollEnabled()) {
				listView.setFastScrollEnabled(false);
			}
		}
	}

	/**
	 * Request code for the all-files access settings page. onActivityResult checks it.
	 */
	public static final int ACT_req_MANAGED_PERMISSION = 23010;

	/**
	 * Ignored while a load is pending. Otherwise it goes up one level, and at the root a second
	 * press within 1000 ms exits. Presses at t=0 and t=800 exit; at t=0 and t=1500 the second
	 * press only shows the tip again and restarts the window.
	 */
	@Override
	public void onBackPressed() {
		if (!listReady)
			return;
		long now = System.currentTimeMillis();
		if (currentPath == null || currentPath.isEmpty()) {
			super.onBackPressed();
			return;
		}
		File current = new File(currentPath);
		String parentPath = current.getParent();
		if (parentPath != null) {
			currentPath = parentPath;
			reload(false);
		} else {
			// 用户已经到达根目录
			if (now - lastBackPressTime <= 1000) {
				// 如果两次点击间隔不超过1秒，则执行默认退出行为
				super.onBackPressed();
			} else {
				oFun.showTip(this, StringRes
						.get("再按一次退出文件选择页面"));
				lastBackPressTime = System.currentTimeMillis();
			}
		}
	}

	@SuppressLint("SdCardPath")
	@Override
	public void onClick(View v) {
		// Left button. Without selectPath it just finishes; with selectPath it returns a bReject
		// bundle that has a null path and no message header.
		if (v == btnLeft) {
			if (!listReady)
				return;
			if (!selectPath) {
				finish();
			} else {
				Bundle bundle = new Bundle();
				bundle.putBoolean("bReject", true);
				bundle.putBoolean("bDirPatten", dirPattern);
				bundle.putString("strPath", null);
				bundle.putString("strRecName", null);
				bundle.putSerializable("VcMfs", null);
				bundle.putLong("lpMsg", msgPtr);
				bundle.putInt("nMsgLen", msgLen);
				bundle.putBoolean("bCompany", company);
				ViewUtil.finishWithResult(this, bundle);
			}
		} else if (v == btnRight) {
			// Multi-file confirm. It sums the checked sizes against the byte cap; the tip states
			// the cap in whole megabytes by integer division, so 5,767,168 bytes shows as 5.
			// bAllImage stays true only if JNIOCommon.IsImageExt accepts every checked name's
			// extension.
			if (multiFile) {
				ArrayList<ListItem> selectedItems = ListItem.getChecked(items);
				if (selectedItems.isEmpty()) {
					oFun.showTip(this, StringRes
							.get("请至少选择1个条目"));
					return;
				}
				ArrayList<String> pathList = new ArrayList<String>();
				long totalSize = 0;
				boolean isAllImage = true;
				for (ListItem it : selectedItems) {
					String path = it.path;
					totalSize += it.size;
					pathList.add(path);
					String name = it.name;
					if (!JNIOCommon.IsImageExt(StringUtil.toText(JNIOCommon.GetPathNameExt(name)),
							true)) {
						isAllImage = false;
					}
				}
				if (fileSize != 0 && fileSize < totalSize) {
					String tip = StringRes.replaceArg(StringRes
							.get("文件大小不能超出%1"), StringRes
							.replaceArg("%1M", fileSize / 1024 / 1024));
					oFun.showAlert(this, null,
							tip);
					return;
				}
				Bundle bundle = new Bundle();
				bundle.putStringArrayList("saPathLiat", pathList);
				bundle.putBoolean("bCompany", company);
				bundle.putBoolean("bAllImage", isAllImage);
				ViewUtil.finishWithResult(this, bundle);
			} else if (dirPattern && !selectPath) {
				returnFileResult(currentPath, recName);
			} else if (selectPath && dirPattern) {
				returnToCaller(currentPath, recName, msgHdr,
						msgPtr, msgLen);
			}
		} else if (v == views.btnMore) {
			showMoreMenu();
		} else if (v == views.btnSdcard) {
			currentPath = "/sdcard";
			reload(false);
		} else if (v == views.btnUp) {
			File current = new File(currentPath);
			String parentPath = current.getParent();
			if (parentPath != null) {
				currentPath = parentPath;
			}
			reload(false);
		} else if (v == views.btnSelDir) {
			dirPattern = !dirPattern;
			ViewUtil.setText(views.btnSelDir, dirPattern ?
					StringRes.get("选择文件")
					: StringRes.get("选择文件夹"));
			ViewUtil.setVisibility(btnRight, dirPattern ? View.VISIBLE : View.INVISIBLE);
			ViewUtil.setText(btnRight, StringRes.get("确定"));
			String tempTitle = title;
			if (tempTitle == null) {
				if (dirPattern) {
					tempTitle = StringRes.get("选择文件夹");
				}
				else {
					tempTitle = StringRes.get("选择文件");
				}
			}
			ViewUtil.setText(titleView, tempTitle);
			reload(false);
		} else if (v == views.btnPermission) {
            // The same access request as requestStorageAccess, but on API 30 and later it opens
            // settings even if access is granted. Below API 30 it uses code 23003, which
            // onRequestPermissionsResult handles.
            if (Build.VERSION.SDK_INT >= 30) {
                Intent intent = new Intent(
                        Settings.ACTION_MANAGE_APP_ALL_FILES_ACCESS_PERMISSION);
                Uri uri = Uri.parse("package:" + getPackageName());
                intent.setData(uri);
                startActivityForResult(intent, ACT_req_MANAGED_PERMISSION);
            } else {
                oFun.requestPermission(this,
                        Manifest.permission.WRITE_EXTERNAL_STORAGE,
                        23003);
            }
		}
	}

	@Override
	public void onConfigurationChanged(Configuration newConfig) {
		super.onConfigurationChanged(newConfig);
	}

	/**
	 * Item ids 2 and 3 match those added in onCreateContextMenu. It returns false after handling
	 * them.
	 */
	@Override
	public boolean onContextItemSelected(MenuItem menuItem) {
		ContextMenuInfo menuInfo = menuItem.getMenuInfo();
		if (!(menuInfo instanceof AdapterContextMenuInfo)) {
			return false;
		}
		AdapterContextMenuInfo acmi = (AdapterContextMenuInfo) menuInfo;
		int position = acmi.position;
		switch (menuItem.getItemId()) {
			case 2:
				onRenameItem(position);
				break;
			case 3:
				onDeleteItem(position);
				break;
		}
		return false;
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// The extras must be read before initViews and the button setup, which depend on title,
		// dirPattern and multiFile.
		readIntentExtras();
		setContentView(R.layout.file_select);
		titleView = (TextView) findViewById(R.id.textView_tTitle);
		filterLabel = (TextView) findViewById(R.id.textView_filter);
		filterEdit = (EditText) findViewById(R.id.edit_filter);
		btnLeft = (Button) findViewById(R.id.btn_titleLeft);
		btnRight = (Button) findViewById(R.id.btn_titleRight);
		listView = (ListView) findViewById(R.id.listView_l);
		views = new ToolBarViews(this);
		initViews();
		filterEdit.addTextChangedListener(this);
		btnRight.setOnClickListener(this);
		btnLeft.setOnClickListener(this);
		views.setOnClickListener(this);
		// The adapter must be in place before reload, because refreshItems may notify it.
		adapter = new FileListAdapter(this, items);
		adapter.useItemStyle = true;
		listView.setAdapter(adapter);
		listView.setOnItemClickListener(this);
		// Touch or fling turns the fast-scroll thumb on. Going idle records scrollCount, so
		// onRefreshTick can turn the thumb off later.
		listView.setOnScrollListener(new AbsListView.OnScrollListener() {
			@Override
			public void onScrollStateChanged(AbsListView view, int scrollState) {
				switch (scrollState) {
					case SCROLL_STATE_FLING:
					case SCROLL_STATE_TOUCH_SCROLL:
						fastScrolling = false;
						if (!listView.isFastScrollEnabled()) {
							listView.setFastScrollEnabled(true);
						}
						break;
					case SCROLL_STATE_IDLE:
						fastScrolling = true;
						scrollStoppedAt = scrollCount;
						break;
				}
			}

			@Override
			public void onScroll(AbsListView view, int firstVisibleItem,
								 int visibleItemCount, int totalItemCount) {
				++scrollCount;
			}
		});
		// File and folder icons are decoded once from native image buffers scaled by iconScale and
		// then shared by every row.
		fileIcon = StringUtil.decodeBitmap(JNIOMapSrvFunc.GetObjAuxImgBuf(
				4, AppSettings.iconScale),
				null);
		folderIcon = StringUtil.decodeBitmap(JNIOMapSrvFunc.GetObjAuxImgBuf(
				3, AppSettings.iconScale), null);
		registerForContextMenu(listView);
		if (!selFolder) {
			ViewUtil.setVisibility(views.selFolderView, View.GONE);
		}
		ViewUtil.setVisibility(views.extraView, View.GONE);
		if (multiFile || dirPattern) {
			ViewUtil.setVisibility(btnRight, View.VISIBLE);
			ViewUtil.setText(btnRight,
					StringRes.get("确定"));
		}

		// Runs before the first reload so the header text and isFiltered see patterns that start
		// with a dot.
		normalizePatterns();
		if (dirPath == null) {
			dirPath = oFun.getDefaultDir(null);
		}
		currentPath = dirPath;
		reload(false);

		filterEdit.setOnEditorActionListener((textView, actionId, event) -> this
				.onFilterEditorAction(textView, actionId, event));
	}

	/**
	 * The Done key forces a fast reload. Returning false leaves the editor's default handling in
	 * place.
	 */
	private boolean onFilterEditorAction(TextView v, int actionId, KeyEvent event) {
		if (actionId == EditorInfo.IME_ACTION_DONE) {
			reloadFast();
		}
		return false;
	}

	/**
	 * Builds the rename and delete menu for the long-pressed row of this list. Header rows get the
	 * menu too, but both actions ignore rows without a path.
	 */
	@Override
	public void onCreateContextMenu(ContextMenu menu, View v,
			ContextMenuInfo menuInfo) {
		if (!(v instanceof ListView))
			return;
		if (v != listView)
			return;
		if (!(menuInfo instanceof AdapterContextMenuInfo))
			return;
		AdapterContextMenuInfo acmi = (AdapterContextMenuInfo) menuInfo;
		int position = acmi.position;
		ListItem item = items.get(position);
		if (item == null)
			return;
		menu.setHeaderTitle(item.name);
		menu.add(0, 2, 0,
				StringRes.get("重命名"));
		menu.add(0, 3, 0,
				StringRes
						.get("删除该文件"));
	}

	/**
	 * Only rows of type 12 react. A folder clears the keyword, which itself triggers a fast
	 * reload, may be returned in folder mode, and is then entered; on API 30 and later, entering
	 * needs all-files access, and without it the settings page opens instead. A file toggles its
	 * check in multi-file mode or is returned.
	 */
	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position,
			long id) {
		if (parent != listView)
			return;
		ListItem item = items.get(position);
		if (item == null)
			return;
		int type = item.type;
		StringRes.logValue(type);
		if (type == 12) {
			String name = item.name;
			String path = item.path;
			// Built from currentPath and the name rather than item.path. The two agree as long as
			// currentPath is unchanged since the last refresh.
			File file = new File(currentPath, item.name);
			if (file.isDirectory()) {
				ViewUtil.setText(filterEdit, "");
				if (dirPattern && folderPicked && !selectPath) {
					returnFileResult(path, name);
					return;
				}
				if (selectPath && dirPattern && folderPicked) {
					returnToCaller(path, recName, msgHdr,
							msgPtr, msgLen);
				}
				if(Build.VERSION.SDK_INT >= 30) {
					if (Environment.isExternalStorageManager()) {
						currentPath = file.getAbsolutePath();
						reload(false);
					} else {
						Intent intent = new Intent(
								Settings.ACTION_MANAGE_APP_ALL_FILES_ACCESS_PERMISSION);
						Uri uri = Uri.parse("package:" + getPackageName());
						intent.setData(uri);
						startActivityForResult(intent, ACT_req_MANAGED_PERMISSION);
					}
				}
				else {
					currentPath = file.getAbsolutePath();
					reload(false);
				}
			} else {
				if (multiFile) {
					// The checked flag and the 0x10 style bit are kept in step, and unchecking
					// resets the style to the plain checkable 2.
					item.checked = !item.checked;
					item.style = 2;
					if (item.checked) {
						// 0x10 标记为已勾选
						item.style = 2 | 0x10;
					}
					adapter.notifyDataSetChanged();
					return;
				}
				returnFileResult(path, name);
			}
		}
	}

	@Override
	public void onRequestPermissionsResult(int requestCode,
			String[] permissions, int[] grantResults) {
		super.onRequestPermissionsResult(requestCode, permissions, grantResults);
		// Only results that oFun.isPermissionResult accepts go on, and the shared permission
		// dialog is dismissed first.
		if (!oFun.isPermissionResult(requestCode, permissions, grantResults))
			return;
		Dialog permissionDialog = AppDialogs.instance.permissionDialog;
		if (permissionDialog != null) {
			permissionDialog.dismiss();
		}

		if (requestCode == 23003) {
			// Only the first grant result is read. A refusal with no rationale to show, meaning
			// the user chose not to be asked again, shows the settings tip when that is enabled,
			// or else records the denial.
			if (grantResults[0] != PackageManager.PERMISSION_GRANTED) {
				if (!ActivityCompat.shouldShowRequestPermissionRationale(this, Manifest.permission.WRITE_EXTERNAL_STORAGE)) {
					if (AppSettings.permissionTipEnabled) {
						oFun.showPermissionTip(this,
								StringRes.replaceArg(
										StringRes.get("需要[%1]权限"),
										StringRes.get("手机存储")),
								StringRes.get("用于提供添加文件附件、发送文件、导入文件等服务"));
					} else {
						AppSettings.setPermissionDenied(true);
					}
				}
			} else {
				reload(false);
			}
		}
	}
}
