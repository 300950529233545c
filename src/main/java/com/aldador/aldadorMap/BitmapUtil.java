package com.aldador.aldadorMap;

import android.app.*;
import android.content.*;
import android.graphics.*;
import android.os.*;
import android.view.*;
import android.widget.*;
import java.util.*;
import java.io.*;
import android.util.*;
import android.bluetooth.*;
import android.location.*;
import android.telephony.*;
import android.net.*;
import android.webkit.*;
import android.preference.*;
import com.aldador.aldadorLib.*;

/** BitmapUtil */
public class BitmapUtil {
	public static boolean deleteFile(String path) {
		return path != null && new File(path).delete();
	}
	public static int getColorByIndex(int color, int index, boolean tmp) {
		return applyColorIndex(color, index, tmp);
	}
	public static String getHiddenInfo(int objId, byte[] hide) {
		return CommentHelper.getObjPath(objId, hide);
	}
	/** The maps of the map menu as a choice row: their titles and map ids. */
	public static ListItem getMapChoices() {
		ListItem li = new ListItem(StringRes.get("选择地图"), -1);
		li.title = StringRes.get("选择地图");
		li.optionTexts = new ArrayList<>();
		li.optionValues = new ArrayList<>();
		for (int id : oFun.getMapIds(false)) {
			if (!JNIOCommon.IS_CMM_TYPE_MAP(TimeUtil.getMapType(id))) continue; // maps only, as SplitViewMgr lists them
			int[] len = new int[1];
			String title = JNIOCommon.GetCusMapMenuTitle(id, 2, len);
			if (title == null || title.isEmpty()) continue;
			li.optionTexts.add(title);
			li.optionValues.add(id);
		}
		return li;
	}
	/** The name of a payment kind: 3 the score, else the coin kind's name. */
	public static String getObTypeName(int type) {
		return type == 3 ? StringRes.get("积分") : JNIOCommon.GetOviCoinType(type, -1);
	}
	/** A touch listener that dims a view while it is pressed; the click still goes through. */
	public static android.view.View.OnTouchListener getTouchListener() {
		return (v, ev) -> {
			int act = ev.getActionMasked();
			if (act == android.view.MotionEvent.ACTION_DOWN) v.setAlpha(0.5f);
			else if (act == android.view.MotionEvent.ACTION_UP || act == android.view.MotionEvent.ACTION_CANCEL) v.setAlpha(1f);
			return false;
		};
	}
	/** The names of the track classes, by class number. */
	public static ArrayList<String> getTrackTypeNames() {
		ArrayList<String> list = new ArrayList<>();
		for (int i = 0; i < JNIOCommon.GetMapTrackClassCnt(); i++) list.add(JCommon.GetMapTrackClass(i));
		return list;
	}
	/** The track styles (iShowType), by style number. */
	private static final String[] TRACK_STYLE_NAMES = {"普通", "箭头", "节点", "箭头和节点"};
	/** True when no value occurs twice. */
	public static boolean isAllDifferent(int[] arr) {
		HashSet<Integer> seen = new HashSet<>();
		for (int v : arr) if (!seen.add(v)) return false;
		return true;
	}
	/** Whether the folder name in dir lies inside the app's data folder (where the user may delete folders). */
	public static boolean isUserPath(String dir, String name) {
		return JCommon.IsDirInclusionRelation(oFun.getDefaultDir(null), new File(dir, name).getPath());
	}
	/** Whether a saved Mercator scheme (as DbCfgAddMerArgvExt keeps them) has this name. */
	public static boolean nameExists(String name) {
		VcMercatorArgvExt[] saved = JNIOMapSrv.DbCfgGetMerArgvExt();
		if (saved != null) for (VcMercatorArgvExt me : saved) if (me != null && StringUtil.fromBytes(me.strName).equals(name)) return true;
		return false;
	}
	/** After a password reset the retry lock no longer applies. */
	public static void onPasswordReset() {
		BitmapCache.resetPwdLock();
	}
	public static void openSignTag(Activity a0, boolean a1, int a2) {
		
	}
	/** Drops a view's background picture, freeing its bitmap. */
	public static void recycleDrawable(View v) {
		android.graphics.drawable.Drawable d = v.getBackground();
		v.setBackground(null);
		if (d instanceof android.graphics.drawable.BitmapDrawable) ((android.graphics.drawable.BitmapDrawable) d).getBitmap().recycle();
	}
	public static void refreshSplitView() {
		if (AppContext.mainActivity != null) AppContext.mainActivity.refreshMap();
	}
	public static void rotateView(ImageView v, int degrees) {
		v.setRotation(degrees);
	}
	/** A picture scaled by factor f. */
	public static Bitmap scale(Bitmap b, float f) {
		return Bitmap.createScaledBitmap(b, Math.max(1, Math.round(b.getWidth() * f)), Math.max(1, Math.round(b.getHeight() * f)), true);
	}
	public static void setGroupIdText(TextView v, int groupId) {
		CommentHelper.showGroupName(v, groupId);
	}
	public static void setGroupName(TextView v, int groupId) {
		CommentHelper.showGroupName(v, groupId);
	}
	/** Shows the group's folder path; true when it cannot be shown (the group has no path). */
	public static boolean setGroupText(TextView v, int groupId) {
		String path = CommentHelper.getObjPath(groupId, null);
		ViewUtil.setText(v, path);
		return path == null || path.isEmpty();
	}
	public static void showGroupName(TextView v, int groupId) {
		CommentHelper.showGroupName(v, groupId);
	}
	public static void showGroupPath(TextView v, int groupId) {
		CommentHelper.showGroupName(v, groupId);
	}
	public static void updateHtmlButton(ImageView icon, EditText comment) {
		updateHtmlIcon(icon, comment);
	}
	/** Shows the HTML icon when the comment is HTML. */
	public static void updateHtmlIcon(ImageView icon, EditText comment) {
		CommentHelper.updateHtmlIcon(icon, comment);
	}
	public static String[] updatePhoneButton(ImageView icon, EditText comment) {
		return updatePhoneIcon(icon, comment);
	}
	/** Shows the phone icon when the comment holds phone numbers, and returns them. */
	public static String[] updatePhoneIcon(ImageView icon, EditText comment) {
		return CommentHelper.updatePhoneIcon(icon, comment);
	}
	public static String balanceText(int score, int ob, int iob) {
		return CoinFormat.formatBalance(score, ob, iob);
	}
	/** ok[0] gets whether the group is the desktop (top) folder. */
	public static void checkGroupState(int groupId, boolean[] ok) {
		CommentHelper.checkDesktopGroup(groupId, ok);
	}
	/** Fills the row's choices with the track styles; their values are the style numbers. */
	public static void fillShowTypeOptions(ListItem item, boolean a, boolean tmp, boolean b) {
		fillTrackStyles(item, a, tmp, b);
	}
	public static void fillTrackStyles(SettingItem item, boolean a, boolean tmp, boolean b) {
		item.itemNames = new ArrayList<>();
		item.itemValues = new ArrayList<>();
		for (int i = 0; i < TRACK_STYLE_NAMES.length; i++) {
			item.itemNames.add(StringRes.get(TRACK_STYLE_NAMES[i]));
			item.itemValues.add((long) i);
		}
	}
	public static void fillShowTypes(ListItem item, boolean a, boolean tmp, boolean b) { fillTrackStyles(item, a, tmp, b); }
	/** The user's own position {lng, lat}. */
	public static double[] getMyLngLat(aldadorMapActivity a) {
		LocationInfo li = a.getMyLocation();
		return new double[]{li.lng, li.lat};
	}
	/** The balances: score, coins and internal coins. */
	public static String getOvbInfo(int score, int ob, int iob) {
		String s = StringRes.format("%s:%d, %s:%d", getObTypeName(3), score, getObTypeName(2), ob);
		return iob > 0 ? s + StringRes.format(", %s:%d", getObTypeName(1), iob) : s;
	}
	/** Runs the action set for a volume/media key: 0 does nothing, else the screen's callback gets the key. */
	public static void handleKeyAction(Activity act, int action, IntCallback cb, int key) {
		if (action != 0) cb.call(key);
	}
	public static Bitmap scaleBitmap(Bitmap b, float f) {
		return scale(b, f);
	}
	/** Says that a text field is longer (len bytes) than max allows (CommentHelper.showLengthError). */
	public static boolean showLengthAlert(Activity act, String field, int max, int len) {
		CommentHelper.showLengthError(act, field, max, len);
		return false;
	}
	public static boolean showLengthError(Activity act, String field, int max, int len) {
		return showLengthAlert(act, field, max, len);
	}
	public static boolean showLengthExceeded(Activity act, String field, int max, int len) {
		return showLengthAlert(act, field, max, len);
	}
	public static boolean showOrderCreated(Activity act, String field, int max, int len) {
		return showLengthAlert(act, field, max, len);
	}
	public static boolean showSendError(Activity act, String field, int max, int len) {
		return showLengthAlert(act, field, max, len);
	}
	public static boolean showTooLongError(Activity act, String field, int max, int len) {
		return showLengthAlert(act, field, max, len);
	}
	public static Bitmap fromResource(Context ctx, int resId) {
		return BitmapFactory.decodeResource(ctx.getResources(), resId);
	}
	public static Bitmap loadBitmap(Context ctx, int resId) {
		return fromResource(ctx, resId);
	}

	// ---- the preset colors and transparencies of the attribute screens ----
	// Color entry 0 is the default color (the group's), stored as 0; the last entry is a custom
	// color from the picker. Temporary objects have no group, hence no default entry (tmp true).
	private static final String[] COLOR_NAMES = {"默认", "红色", "橙色", "黄色", "绿色", "青色", "蓝色", "紫色", "黑色", "白色", "灰色", "自定义"};
	private static final int[] COLOR_VALUES = {0, 0xFFFF0000, 0xFFFF8000, 0xFFFFFF00, 0xFF00FF00, 0xFF00FFFF,
			0xFF0000FF, 0xFF8000FF, 0xFF000000, 0xFFFFFFFF, 0xFF808080, 0};
	/** Transparency in percent; the screens convert it with JNIOCommon.AlphaValueRevert. */
	private static final int[] ALPHA_VALUES = {0, 10, 20, 30, 40, 50, 60, 70, 80, 90};

	private static int colorStart(boolean tmp) { return tmp ? 1 : 0; }

	public static ArrayList<String> getColorNames(boolean tmp) {
		ArrayList<String> list = new ArrayList<>();
		for (int i = colorStart(tmp); i < COLOR_NAMES.length; i++) list.add(StringRes.get(COLOR_NAMES[i]));
		return list;
	}
	public static ArrayList<String> colorNameList(boolean tmp) { return getColorNames(tmp); }
	public static ArrayList<String> getColorNameList(boolean tmp) { return getColorNames(tmp); }

	public static ArrayList<Integer> getColorValues(boolean tmp) {
		ArrayList<Integer> list = new ArrayList<>();
		for (int i = colorStart(tmp); i < COLOR_VALUES.length; i++) list.add(COLOR_VALUES[i]);
		return list;
	}
	public static ArrayList<Integer> colorValueList(boolean tmp) { return getColorValues(tmp); }
	public static ArrayList<Integer> getColorValueList(boolean tmp) { return getColorValues(tmp); }

	/** The list index of a stored color: the default entry for 0, a preset, else the custom entry. */
	public static int getColorIndex(int stored, boolean tmp) {
		int start = colorStart(tmp);
		if (stored == 0 && !tmp) return 0;
		for (int i = 1; i < COLOR_VALUES.length - 1; i++)
			if (COLOR_VALUES[i] == stored) return i - start;
		return COLOR_VALUES.length - 1 - start;
	}
	public static int findColorIndex(int stored, boolean tmp) { return getColorIndex(stored, tmp); }
	public static int colorIndexOf(int stored, boolean tmp) { return getColorIndex(stored, tmp); }

	/** The color to store for list entry index: the preset's, or color for the custom entry. */
	public static int applyColorIndex(int color, int index, boolean tmp) {
		int i = index + colorStart(tmp);
		if (i < 0 || i >= COLOR_VALUES.length - 1) return color;
		return COLOR_VALUES[i];
	}
	public static int encodeColor(int color, int index, boolean tmp) { return applyColorIndex(color, index, tmp); }
	public static int resolveColor(int color, int index, boolean tmp) { return applyColorIndex(color, index, tmp); }
	public static int toStoredColor(int color, int index, boolean tmp) { return applyColorIndex(color, index, tmp); }

	public static ArrayList<String> getAlphaNames(boolean tmp) {
		ArrayList<String> list = new ArrayList<>();
		for (int a : ALPHA_VALUES) list.add(a == 0 ? StringRes.get("不透明") : a + "%");
		return list;
	}
	public static ArrayList<String> alphaNameList(boolean tmp) { return getAlphaNames(tmp); }
	public static ArrayList<String> getAlphaNameList(boolean tmp) { return getAlphaNames(tmp); }

	public static Integer[] getAlphaValues(boolean tmp) {
		Integer[] a = new Integer[ALPHA_VALUES.length];
		for (int i = 0; i < a.length; i++) a[i] = ALPHA_VALUES[i];
		return a;
	}
	public static Integer[] alphaValueList(boolean tmp) { return getAlphaValues(tmp); }

	/** The list index of a transparency: the nearest preset. */
	public static int getAlphaIndex(int alpha) {
		int best = 0;
		for (int i = 1; i < ALPHA_VALUES.length; i++)
			if (Math.abs(ALPHA_VALUES[i] - alpha) < Math.abs(ALPHA_VALUES[best] - alpha)) best = i;
		return best;
	}
	public static int alphaIndexOf(int alpha) { return getAlphaIndex(alpha); }
}
