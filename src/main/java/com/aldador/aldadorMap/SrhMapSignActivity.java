package com.aldador.aldadorMap;

import android.graphics.Bitmap;
import android.os.Bundle;
import android.util.SparseArray;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ListView;

import java.util.ArrayList;

/**
 * Searches marks, tracks and shapes by their attributes: those under the folder idParent (0: the
 * favorites, or the company favorites when bCompany) whose name holds the text; tracks and shapes
 * also match each attribute of trackAttr / shapeAttr whose b* flag is on; given a shape idShape, only
 * the marks that lie in it (the engine names the shapes a mark lies in). A row locates its object or
 * opens its settings.
 */
public class SrhMapSignActivity extends BaseActivity2 implements View.OnClickListener, ShrSignListListern {
	/** The track and shape attributes the search matches; their screens edit them in place. */
	public static VcSrhTrackItemAttr trackAttr = new VcSrhTrackItemAttr();
	public static VcSrhShapeItemAttr shapeAttr = new VcSrhShapeItemAttr();

	int idParent, idShape;
	/** The name of the shape idShape, looked up once a search. */
	String shapeName;
	boolean bCompany;
	EditText srhEdit;
	ListView listView;
	final ArrayList<SrhMapSign> found = new ArrayList<>();

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.srh_map_sign);
		Bundle b = getIntent().getExtras();
		if (b != null) {
			idParent = b.getInt("idParent");
			bCompany = b.getBoolean("bCompany");
			idShape = b.getInt("idShape");
		}
		srhEdit = findViewById(R.id.edit_srhTxtR);
		listView = findViewById(R.id.listView);
		listView.setAdapter(new ShrSignListAdapter(this, found, new SparseArray<Bitmap>(), this));
		ViewUtil.setText(findViewById(R.id.textView_tTitle), StringRes.get("搜索对象"));
		ViewUtil.setText(findViewById(R.id.btn_trackAttr), StringRes.get("轨迹属性"));
		ViewUtil.setText(findViewById(R.id.btn_shapeAttr), StringRes.get("图形属性"));
		ViewUtil.setText(findViewById(R.id.btn_srh), StringRes.get("搜索"));
		for (int id : new int[] { R.id.btn_titleLeft, R.id.btn_trackAttr, R.id.btn_shapeAttr, R.id.btn_srh })
			findViewById(id).setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		int id = v.getId();
		if (id == R.id.btn_titleLeft) finish();
		else if (id == R.id.btn_trackAttr) ViewUtil.startActivity(this, SrhTrackAttrActivity.class, new Bundle());
		else if (id == R.id.btn_shapeAttr) ViewUtil.startActivity(this, SrhShapeAttrActivity.class, new Bundle());
		else {
			found.clear();
			VcObjItem shape = idShape == 0 ? null : JNIOMapSrv.GetObjItemFromTree(idShape, true);
			byte[] name = shape == null ? null : JNIOMapSrv.GetObjItemObjName(shape.lpThis, 0);
			shapeName = name == null ? null : DataUtil.toStr(name);
			int root = idParent != 0 ? idParent : bCompany ? 209 : 1;
			collect(JNIOMapSrv.GetObjItemFromTree(root, true), ViewUtil.getText(srhEdit));
			((ShrSignListAdapter) listView.getAdapter()).notifyDataSetChanged();
		}
	}

	@Override
	public void doIItemListAction(ShrSignListAdapter ilAdapter, int position, View convertView, ViewGroup parent, int iType) {
		SrhMapSign s = found.get(position);
		if (iType == ShrSignListAdapter.CLICK_TYPE_EDIT) {
			oFun.openObjSetting(this, s.iObjType, s.nIndex);
			return;
		}
		oFun.locateObject(this, s.nIndex, 0);
		finish();
	}

	/** Adds the marks, tracks and shapes under item that match. */
	void collect(VcObjItem item, String key) {
		if (item == null) return;
		if (item.iType == 30) {
			VcObjGroup group = (VcObjGroup) JNIOMapSrv.GetObjMapBufSign(item.lpObjBuf, item.iType);
			if (group == null || group.bCrypt == 1) return;
			for (int i = 0; i < group.nChild; i++) collect(JNIOMapSrv.GetObjItemObjItem(group.lpChild, i), key);
			return;
		}
		byte[] name = JNIOMapSrv.GetObjItemObjName(item.lpThis, 0);
		if (name == null || !DataUtil.toStr(name).contains(key) || idShape != 0 && (item.iType != 7 || !inShape(item.idObj))) return;
		if (item.iType == 8) {
			VcMapTrack t = JNIOMapSrv.GetObjMapTrack(item.idObj, false);
			VcSrhTrackItemAttr a = trackAttr;
			if (t == null || t.mtd == null || a.bLineColor != 0 && a.dwLineClr != t.mtd.dwLineClr
					|| a.bLineOpacity != 0 && a.iLineAlpha != t.mtd.iLineAlpha || a.bLineType != 0 && a.iLineType != t.mtd.iLineType
					|| a.bLineWidth != 0 && a.iLineWidth != t.mtd.iLineWidth || a.bShowType != 0 && a.iShowType != t.mtd.iShowType
					|| a.bTrackType != 0 && a.iTrackType != t.iTrackType) return;
		} else if (item.iType == 13) {
			VcMapShape s = JNIOMapSrv.GetObjMapShape(item.idObj, false, null, false);
			VcSrhShapeItemAttr a = shapeAttr;
			if (s == null || a.bLineColor != 0 && a.dwLineClr != s.dwLineClr || a.bLineOpacity != 0 && a.iLineAlpha != s.iLineAlpha
					|| a.bLineWidth != 0 && a.iLineWidth != s.iLineWidth || a.bFillType != 0 && a.iFillType != s.iFillType
					|| a.bFillOpacity != 0 && a.iAreaAlpha != s.iAreaAlpha) return;
		} else if (item.iType != 7) {
			return;
		}
		SrhMapSign s = new SrhMapSign();
		s.iObjType = item.iType;
		s.nIndex = item.idObj;
		s.strName = name;
		found.add(s);
	}

	/** Whether the mark lies in the shape idShape: one of the shapes the engine names for it has its name. */
	boolean inShape(int idMark) {
		VcSrhObjItem[] in = JNIOMapSrv.GetSignBelongShapeInTree(idMark, true);
		if (shapeName != null && in != null)
			for (VcSrhObjItem s : in) if (shapeName.equals(DataUtil.toStr(s.strName))) return true;
		return false;
	}
}
