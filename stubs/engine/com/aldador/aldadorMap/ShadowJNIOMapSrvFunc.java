// Part of the engine's stand-in (not the engine): the engine's built-in images are not part of this
// source, so each one is a plain square of its size; the look-ups in the lists the map service keeps.
package com.aldador.aldadorMap;

import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.IOException;

import javax.imageio.ImageIO;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

/** Shadow of JNIOMapSrvFunc for the engine's stand-in. */
@Implements(JNIOMapSrvFunc.class)
public class ShadowJNIOMapSrvFunc {
	/** Built-in image nValue as PNG: a grey square of 16 pixels times the scale (at least 1). */
	@Implementation protected static byte[] GetAldadorInnerImgBuf(int nValue, int iScale) {
		int size = 16 * Math.max(1, iScale);
		return plainPng(size, size);
	}
	/** A grey w x h picture as PNG. */
	static byte[] plainPng(int w, int h) {
		BufferedImage img = new BufferedImage(w, h, BufferedImage.TYPE_INT_ARGB);
		for (int x = 0; x < w; x++)
			for (int y = 0; y < h; y++)
				img.setRGB(x, y, 0xff808080);
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		try {
			ImageIO.write(img, "png", out);
		} catch (IOException e) {
			throw new IllegalStateException(e);
		}
		return out.toByteArray();
	}
	/** A maximum show level of 0 means none; otherwise it must not be below the minimum. */
	@Implementation protected static boolean CheckObjShowLevel(int iShowLevel, int iShowLevelMax) {
		return iShowLevelMax == 0 || iShowLevelMax >= iShowLevel;
	}
	/** The position of the scheme of this name in the list, -1 when none has it. */
	@Implementation protected static int FindShapeShowProjByName(VcShapeShowProj[] list, byte[] abName) {
		String name = EngineStore.utf8(abName);
		for (int i = 0; list != null && i < list.length; i++)
			if (name.equals(EngineStore.utf8(list[i].strName))) return i;
		return -1;
	}
	/** The schemes with an id each: a scheme without one (0) gets the next free id. */
	@Implementation protected static VcShapeShowProj[] RecalcShapeShowProjId(VcShapeShowProj[] list) {
		if (list == null) return null;
		VcShapeShowProj[] out = (VcShapeShowProj[]) EngineStore.copy(list);
		int max = 0;
		for (VcShapeShowProj p : out) max = Math.max(max, p.idShowScheme);
		for (VcShapeShowProj p : out) if (p.idShowScheme == 0) p.idShowScheme = ++max;
		return out;
	}
	@Implementation protected static VcShapeShowProj FindShapeShowProjById(VcShapeShowProj[] list, int id) {
		for (int i = 0; list != null && i < list.length; i++)
			if (list[i].idShowScheme == id) return (VcShapeShowProj) EngineStore.copy(list[i]);
		return null;
	}
	/** The name of the fill pattern (kept by ShadowJNIOMapSrv), null when there is none of that id. */
	@Implementation protected static byte[] GetPatternNameByID(boolean cad, int id) {
		Object p = ShadowJNIOMapSrv.patterns(cad).get(id);
		return p instanceof VcShapeFillCadPattern ? ((VcShapeFillCadPattern) p).strName : p instanceof VcShapeFillInfo ? ((VcShapeFillInfo) p).strName : null;
	}
	@Implementation protected static VcShapeFillCadPattern FindShapeFillCadPatternById(int id, byte[] buf) {
		return (VcShapeFillCadPattern) EngineStore.copy(ShadowJNIOMapSrv.patterns(true).get(id));
	}

	// ---- comment templates: a comment that uses a stored template starts with TEMPLATE_TAG, its name and "-->"; what follows is the page's data
	static final String TEMPLATE_TAG = "<!--ov_template:";
	/** The comment's text after its template tag (all of it when it has none). */
	private static String afterTemplateTag(String str) {
		int end = str.startsWith(TEMPLATE_TAG) ? str.indexOf("-->") : -1;
		return end < 0 ? str : str.substring(end + 3);
	}
	/** The comment with its template tag naming cTempTitle (none for an empty name). */
	@Implementation protected static String ChangeCommentTemplateName(String str, String cTempTitle) {
		String data = afterTemplateTag(str == null ? "" : str);
		return cTempTitle == null || cTempTitle.isEmpty() ? data : TEMPLATE_TAG + cTempTitle + "-->" + data;
	}
	/** The comment that a template's page saves (html: what its script gives back) under the template's tag. */
	@Implementation protected static String MakeCommentTemplateSave(String strHtml, String strTmName, String html) { return ChangeCommentTemplateName(html, strTmName); }
	/**
	 * 0 and the comment itself as the page for a comment without a template; for one with a template its name,
	 * -1 when no template of that name is stored, else 1, the template's page (its HTML is the engine's data,
	 * which the stand-in does not hold: empty) and the comment's data as the first page.
	 */
	@Implementation protected static int GetCommentTemplateHtml(String strSrc, String[] strName, String[] strHtmlTmp, String[] strFirstPageTmp) {
		String data = afterTemplateTag(strSrc);
		if (data.length() == strSrc.length()) {
			strHtmlTmp[0] = strSrc;
			return 0;
		}
		strName[0] = strSrc.substring(TEMPLATE_TAG.length(), strSrc.indexOf("-->"));
		if (JNIOMapSrv.DbGetCommentTemplateData(strName[0]) == null) return -1;
		strHtmlTmp[0] = "";
		strFirstPageTmp[0] = data;
		return 1;
	}

	// ---- a group item (ShadowJNIOMapSrv.newGroupItem): its items chosen and taken out, added to, and the export screens' queries on it
	/** The chosen items of the group, for DelSelectedObjItem. */
	@Implementation protected static void SelectObjItemByID(long groupItem, int[] pList) { EngineStore.put("GroupSelected:" + groupItem, pList); }
	@Implementation protected static void DelSelectedObjItem(long groupItem, boolean bFlag) {
		int[] ids = EngineStore.get("GroupSelected:" + groupItem);
		if (ids != null) ShadowJNIOMapSrv.dropFromGroup(groupItem, ids);
	}
	/** Moves the items of the group item lpRelateSet (JNIOCommon.NewListGroupItem's, which its callers free as a group) to the end of the folder lpObjBuf. */
	@Implementation protected static void AddObjItemToGroup(long lpObjBuf, int nValue, long lpRelateSet, boolean bFlag) {
		int list = EngineStore.getInt("GroupItem:" + lpRelateSet, 0);
		for (int c : ShadowJNIOMapSrv.children(list)) ShadowJNIOMapSrv.addToFolder((int) lpObjBuf, c);
		EngineStore.remove("ObjChildren:" + list);
	}
	/** An object type's bit, as the export screen's CSV choice reads them: 1 marks (7), 2 shapes (13), 4 tracks (8); 0 for another. */
	private static int typeBit(int iType) { return iType == 7 ? 1 : iType == 13 ? 2 : iType == 8 ? 4 : 0; }
	/** The number of items in the tree, its folder (item 0) counted: the screens take one off for the objects. */
	@Implementation protected static int GetLoadedObjItemTypeCnt(long objPtr, int nValue, byte[] buf) { return ShadowJNIOMapSrv.itemsUnder(objPtr).size(); }
	/** The bits of the object types the tree holds. */
	@Implementation protected static void GetObjIteTreemTypeBitValue(long objPtr, int[] typeBits, boolean bFlag) {
		typeBits[0] = 0;
		for (VcObjItem it : ShadowJNIOMapSrv.itemsUnder(objPtr)) typeBits[0] |= typeBit(it.iType);
	}
	/** The number of objects in the tree whose type has a bit of nValue. */
	@Implementation protected static int GetObjIteTreemTypeBitCnt(long objPtr, int nValue, boolean bFlag) {
		return (int) ShadowJNIOMapSrv.itemsUnder(objPtr).stream().filter(it -> (typeBit(it.iType) & nValue) != 0).count();
	}
	// ---- the object manager's eyes
	/** The show state of the tree item (its handle is its id): 0 hidden, 1 shown, 3 a folder partly shown (ShadowJNIOMapSrv.showState); the callers only read it (-1). */
	@Implementation protected static int SetMapObjBufShowState(long lpObjBuf, int iType, int nValue) { return ShadowJNIOMapSrv.showState((int) lpObjBuf); }

	// ---- a map animation's commands when its editor opens
	/** The commands with their times as they are (the stand-in's commands keep the times they were given). */
	@Implementation protected static VcMapScriptCmd[] RefreshMapScriptCmdListTime(VcMapScriptCmd[] mapScriptCmds, boolean bFlag, int objId) { return mapScriptCmds; }

	// ---- the object type of an export type bit
	/** The object type whose bit (typeBit) is rt: 7 for 1, 13 for 2, 8 for 4; 0 for another bit (32 and 64 are the export screens' marks with and without names). */
	@Implementation protected static int ConvTypeBitToObjType(int rt) {
		for (int t : new int[] { 7, 13, 8 }) if (typeBit(t) == rt) return t;
		return 0;
	}
}
