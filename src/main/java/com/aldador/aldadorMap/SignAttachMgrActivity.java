/*
 * Runs in one of two ways, chosen in onCreate by iOpenType. A non-zero open type, as sent by open
 * and its wrappers, saves that single attachment to a temporary file, hands it to FileOpenUtil and
 * finishes without showing a list. Otherwise it lists attachments, from the whole store or from
 * the given ids, keeping those isShown accepts. A row tap then opens, returns or toggles a row
 * according to selectMode, and in multi-select the right title button returns the checked rows.
 */
package com.aldador.aldadorMap;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ListView;
import android.widget.TextView;

import com.aldador.aldadorLib.StringRes;

import java.util.ArrayList;

/**
 * The attachments: all of them, or those of "laAttaId". A tap opens one; with "bDoSelect" 1 it is
 * chosen ("idData" and the file it was saved to, "strPath"), with 2 several are ("idDataList",
 * with "bCompany" as received). "filterType" keeps images (1) or sounds (CoordConst.FILTER_SOUND,
 * Speex too with "bSpx"). Opened by id ("idAtta", "iOpenType") it opens that one and closes.
 */
public class SignAttachMgrActivity extends BaseActivity2 implements View.OnClickListener, AdapterView.OnItemClickListener {
	/**
	 * The wrappers map to open types 1 through 6, with speex choosing 3 over 2; only openOffice
	 * passes an extension.
	 */
	static void open(Context context, long idAtta, int type, String ext) {
		Bundle b = new Bundle();
		b.putLong("idAtta", idAtta);
		b.putInt("iOpenType", type);
		b.putString("strExt", ext);
		context.startActivity(new Intent(context, SignAttachMgrActivity.class).putExtras(b));
	}
	public static void openImage(Context context, long idAtta, String name, int x, int y) { open(context, idAtta, 1, null); }
	public static void openAudioAttach(Context context, long idAtta, boolean speex) { open(context, idAtta, speex ? 3 : 2, null); }
	public static void openText(Context context, long idAtta) { open(context, idAtta, 4, null); }
	public static void openHtml(Context context, long idAtta) { open(context, idAtta, 5, null); }
	public static void openOffice(Context context, long idAtta, String ext) { open(context, idAtta, 6, ext); }

	/** The bytes of a file, or null when it cannot be read; lenOut[0] gets the length. */
	public static byte[] readAttachFile(Context context, String path, int[] lenOut) {
		// Files.readAllBytes loads the whole file into memory; any IOException, including a
		// missing file, gives null and leaves lenOut untouched.
		try {
			byte[] buf = java.nio.file.Files.readAllBytes(new java.io.File(path).toPath());
			if (lenOut != null)
				lenOut[0] = buf.length;
			return buf;
		} catch (java.io.IOException e) {
			return null;
		}
	}

	TextView titleText;
	Button titleLeftBtn, titleRightBtn;
	ListView listView;

	/**
	 * 0 opens an attachment on tap, 1 returns a single one, and 2 toggles check marks for a
	 * multi-select.
	 */
	int selectMode = 0;
	int filterType = 0;
	boolean speex = false;
	boolean company = false;

	ArrayList<ListItem> items = new ArrayList<ListItem>();
	ListItemAdapter adapter = null;

	/** Saves the attachment to a temporary file: its path, or null. */
	static String saveToFile(long idAtta) {
		// The file name is built from the id and the attachment's extension; for example, id 42
		// with extension jpg gives tmp_id_42.jpg, so saving the same id again reuses that name.
		VcMapSignAttachment sa = JNIOMapSrv.DbGetMapSaInfo(idAtta, true);
		if (sa == null) return null;
		String ext = StringUtil.fromBytes(sa.strExtTypeName);
		String path = oFun.getTmpFilePath(StringRes.format("tmp_id_%d.%s", idAtta, ext));
		// Null comes back when the info, the temporary path or the write fails, and openAttach
		// reports that case as a message.
		if (path == null || !JNIOMapSrv.SaveMapSaDataToFile(idAtta, StringUtil.toBytes(path))) return null;
		return path;
	}

	void openAttach(long idAtta) {
		String path = saveToFile(idAtta);
		if (path == null) {
			oFun.showMessage(this, StringRes.get("附件不存在"));
			return;
		}
		FileOpenUtil.openFile(this, path, JNIOCommon.GetPathNameExt(path));
	}

	boolean isShown(VcMapSignAttachment sa) {
		// Filter 1 keeps image extensions and CoordConst.FILTER_SOUND keeps audio, plus Speex
		// files when speex is set; any other value keeps everything.
		if (filterType == 1) return JNIOCommon.IsImageExt(sa.strExtTypeName);
		if (filterType == CoordConst.FILTER_SOUND) return JNIOCommon.IsAudioExt(sa.strExtTypeName) || (speex && JNIOCommon.IsSpeexExt(sa.strExtTypeName));
		return true;
	}

	void loadItems(long[] ids) {
		items.clear();
		VcMapSignAttachment[] list;
		// Without ids the whole store is listed; with ids each one is fetched alone, and an id
		// with no info leaves a null entry that the loop skips.
		if (ids == null) {
			list = JNIOMapSrv.DbGetMapSaList(0, 0, false, -1, false);
		} else {
			list = new VcMapSignAttachment[ids.length];
			for (int i = 0; i < ids.length; i++) list[i] = JNIOMapSrv.DbGetMapSaInfo(ids[i], true);
		}
		for (int i = 0; list != null && i < list.length; i++) {
			VcMapSignAttachment sa = list[i];
			if (sa == null || !isShown(sa)) continue;
			// In multi-select mode rows are created with type 3 instead of 0.
			ListItem item = new ListItem(StringUtil.fromBytes(JNIOCommon.GetFullExtName(sa.strName, sa.strExtTypeName)), selectMode == 2 ? 3 : 0);
			item.dataId = sa.idAtta;
			items.add(item);
		}
		adapter.notifyDataSetChanged();
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		if (parent != listView) return;
		ListItem item = items.get(position);
		if (selectMode == 1) {
			Bundle b = new Bundle();
			b.putLong("idData", item.dataId);
			// strPath may be null when the save fails; the id is returned either way.
			b.putString("strPath", saveToFile(item.dataId));
			ViewUtil.finishWithResult(this, b);
		} else if (selectMode == 2) {
			// Flips the check mark; the adapter refresh redraws the row.
			item.checked ^= true;
			adapter.notifyDataSetChanged();
		} else {
			openAttach(item.dataId);
		}
	}

	@Override
	public void onClick(View view) {
		if (view == titleLeftBtn) {
			finish();
		} else if (view == titleRightBtn) {
			ArrayList<Long> ids = new ArrayList<Long>();
			for (ListItem item : items) {
				if (item.checked) ids.add(item.dataId);
			}
			// Confirming with nothing checked shows a message and keeps the screen open.
			if (ids.isEmpty()) {
				oFun.showMessage(this, StringRes.get("您没有选择任何条目"));
				return;
			}
			long[] idList = new long[ids.size()];
			for (int i = 0; i < idList.length; i++) idList[i] = ids.get(i);
			Bundle b = new Bundle();
			b.putLongArray("idDataList", idList);
			// bCompany is returned unchanged from the launching extras.
			b.putBoolean("bCompany", company);
			ViewUtil.finishWithResult(this, b);
		}
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		Bundle b = getIntent().getExtras();
		long[] ids = null;
		if (b != null) {
			// Only a non-zero value is tested, so every open type takes the same openAttach path
			// before the screen closes.
			if (b.getInt("iOpenType") != 0) {
				openAttach(b.getLong("idAtta"));
				finish();
				return;
			}
			selectMode = b.getInt("bDoSelect");
			filterType = b.getInt("filterType");
			speex = b.getBoolean("bSpx");
			company = b.getBoolean("bCompany");
			// A missing laAttaId leaves ids null, which lists every attachment.
			ids = b.getLongArray("laAttaId");
		}
		setContentView(R.layout.list_title_bar);
		titleText = (TextView) findViewById(R.id.textView_tTitle);
		titleLeftBtn = (Button) findViewById(R.id.btn_titleLeft);
		titleRightBtn = (Button) findViewById(R.id.btn_titleRight);
		listView = (ListView) findViewById(R.id.listView_l);
		ViewUtil.setText(titleText, StringRes.get("附件管理"));
		ViewUtil.setText(titleRightBtn, StringRes.get("确定"));
		// The confirm button shows only in multi-select mode, the one mode that collects checked
		// rows.
		ViewUtil.setVisibility(titleRightBtn, selectMode == 2 ? View.VISIBLE : View.GONE);
		titleLeftBtn.setOnClickListener(this);
		titleRightBtn.setOnClickListener(this);
		listView.setOnItemClickListener(this);
		adapter = new ListItemAdapter(this, items);
		listView.setAdapter(adapter);
		loadItems(ids);
	}
}
