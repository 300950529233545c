/*
 * Gathers the static helpers that screens call instead of reaching Android or the engine
 * themselves. The company-favorite checks share one pattern: an id of 0, or an object outside that
 * tree, passes at once, and otherwise a JNICompFavo right decides, with an optional tip saying why
 * not. Most map moves funnel into the six-argument moveMapTo, which projects lng/lat to map pixels
 * and sets the main screen's centre. Most message dialogs funnel into showDialog3Btn and every
 * single-choice list into showChoiceGravity; the named overloads only fix which arguments stay
 * null. A shared BUSY set drives AppConfig.blocked, which isActionBlocked and isWaiting read.
 */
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

/** oFun */
public class oFun {
	/** Web pages the server links by index (JNIOmClient.GetPageWebLink(ordinal)). */
	public enum PageId { Privacy, Agreement, ReportUser, DelUser, AccountSecurity, PersionInfoList, PersionInfoShareList, BuyCresdaArea, BuyCresdaFlow }
	/** Help pages the server links by code (JNIOmClient.GetHelpWebLink(code)). */
	public enum HelpId {
		/**
		 * Each code is the constant's ordinal, so VIPPrice is 0, CoordSystemIntro 1 and
		 * BackgroundLocationSetAndroid 2. Inserting or reordering constants changes the code for
		 * every constant after the change, and the same holds for PageId above.
		 */
		VIPPrice, CoordSystemIntro, BackgroundLocationSetAndroid;
		public int getCode() { return ordinal(); }
	}
	/**
	 * Creates or truncates the file at path and writes all of data in one call. Any IOException
	 * gives false, including a missing parent folder or a failure while closing, since
	 * try-with-resources closes the stream on both paths.
	 */
	public static boolean WriteByteToFile(String path, byte[] data) {
		try (FileOutputStream out = new FileOutputStream(path)) {
			out.write(data);
			return true;
		} catch (IOException e) {
			return false;
		}
	}
	/** Saves the (temporary) object to the favorites: its settings screen opens with the name to save under. */
	public static void addFavorite(Activity act, int type, int idObj, String name) {
		// ActivityUtils.objSetActivity maps the object type to its settings screen; a null result
		// means the type has none, and then nothing opens.
		Class<?> cls = ActivityUtils.objSetActivity(type);
		if (cls == null) return;
		Bundle b = new Bundle();
		// The extra keys idObj, strObjName and bAutoDelTmp have to match the names the opened
		// screen reads; bAutoDelTmp is always true when this helper opens it.
		b.putInt("idObj", idObj);
		b.putString("strObjName", name);
		b.putBoolean("bAutoDelTmp", true);
		ActivityNav.startActivity(act, cls, b);
	}
	/** Sizes a dialog-style screen: 90% of the screen width (or wrap its content). */
	public static void adjustWindow(Activity act, boolean wide) {
		WindowManager.LayoutParams lp = act.getWindow().getAttributes();
		// Example: on a 1080-pixel-wide screen, wide gives 1080 * 9 / 10 = 972 pixels. The
		// multiply runs before the integer division, so only the final division truncates.
		lp.width = wide ? act.getResources().getDisplayMetrics().widthPixels * 9 / 10 : WindowManager.LayoutParams.WRAP_CONTENT;
		// The changed attributes must be set back on the window; editing the LayoutParams object
		// alone does not resize it.
		act.getWindow().setAttributes(lp);
	}
	public static void applyFullScreen(Activity act, boolean full) {
		setFullScreen(act, full);
	}
	/** Applies the keep-screen-on setting to the map screen. */
	public static void applyKeepScreenOn() {
		// Without a main map screen (AppContext.mainActivity null) nothing happens.
		// AppConfig.keepScreenOn is read at call time, so call this after changing that setting.
		if (AppContext.mainActivity != null) setScreenOn(AppContext.mainActivity, AppConfig.keepScreenOn);
	}
	/** Applies the small-window setting to the map screen's layout. */
	public static void applySmallWindowMode() {
		// Only the main map screen is relaid out; with no main screen the call has no effect.
		if (AppContext.mainActivity != null) AppContext.mainActivity.refreshLayout();
	}
	public static String[] buildOverlayNames(int msgType) {
		// Same array as getOverlayNames for this message type.
		return getOverlayNames(msgType);
	}
	/** A file in the app's cache folder. */
	public static String cachePath(String name) {
		// The cache folder comes from the application context rather than a screen, so this works
		// with no Activity at hand. Android may clear that folder when storage runs low.
		return new File(aldadorMapApp.getAppContext().getCacheDir(), name).getAbsolutePath();
	}
	public static boolean canAccessSdcard(Activity act) {
		// Only tests that external storage is mounted read-write (MEDIA_MOUNTED, not
		// MEDIA_MOUNTED_READ_ONLY); no permission is checked here.
		return Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState());
	}
	/** Sharing to friends goes through the server: true when connected, else says so. */
	public static boolean canShareToFriends(Activity act, boolean a1) {
		// Passes through checkCanSend and checkOnline to checkOffline, which asks
		// JNIOmClient.IsLogin, so a login to the server, not just a network link, is what counts.
		return checkCanSend(act, null, null);
	}
	public static boolean canShowDialog(Activity act) {
		// Guards dialog creation: showing a dialog on a finishing or destroyed activity can throw
		// WindowManager.BadTokenException.
		return !act.isFinishing() && !act.isDestroyed();
	}
	public static boolean checkAccess(Activity act, Object a1, Object a2) {
		// checkAccess, checkCanBuy, checkCanSend, checkConnected and checkReady all apply the same
		// test, a login to the server, with the login tip on failure.
		return checkOnline(act, a1, a2);
	}
	public static boolean checkCanBuy(Activity act, Object a1, Object a2) {
		return checkOnline(act, a1, a2);
	}
	public static boolean checkCanDelete(Activity act, int objId) {
		// Deleting needs the same modify right as editing. The object alone decides (group 0), and
		// a tip explains a refusal.
		return checkObjEditable(act, objId, 0, false, true, 0);
	}
	public static boolean checkCanSend(Activity act, Object a1, Object a2) {
		return checkOnline(act, a1, a2);
	}
	/** 1 when the company-favorite object may be changed, else 0. */
	public static int checkCompFavAccess(Activity act, int objId) {
		// Unlike checkObjEditable, this asks JNICompFavo directly without first testing membership
		// of the company favorites tree, and it shows no tip.
		return JNICompFavo.CheckObjCanModify(objId) ? 1 : 0;
	}
	public static boolean checkConnected(Activity act, Object a1, Object a2) {
		return checkOnline(act, a1, a2);
	}
	public static boolean checkEditPermission(Activity act, int objId, int groupId, boolean bCheckOnly, boolean tip, int flag) {
		return checkObjEditable(act, objId, groupId, bCheckOnly, tip, flag);
	}
	/**
	 * The short form: group 0, not check-only, flag 0; tip chooses whether a refusal is explained.
	 */
	public static boolean checkEditPermission(Activity act, int objId, boolean tip) {
		return checkObjEditable(act, objId, 0, false, tip, 0);
	}
	/** Whether the objects of group groupId may be taken: a company favorites group needs the copy right (tip: say why not). */
	public static boolean checkGroupAccess(Activity act, int groupId, boolean a2, boolean tip) {
		// Short-circuit order: group 0 passes without asking the engine, a group outside the
		// company favorites tree passes after one engine call, and only a company group reaches
		// CheckObjCanCopy. Example: a personal folder passes after the tree lookup alone.
		if (groupId == 0 || !JNIOMapSrv.IsObjItemFromCompFavoriteTree(groupId, true) || JNICompFavo.CheckObjCanCopy(groupId)) return true;
		if (tip) showTip(act, StringRes.get("没有权限"));
		return false;
	}
	/** Whether folder groupId can take another object: a company favorites folder asks the engine (0: it can), else says why not. */
	public static boolean checkGroupCapacity(Activity act, int groupId) {
		// CheckCanAddToGroup returns a code, with 0 meaning room is left; any non-zero code
		// refuses. This method has no tip switch, so a refusal always shows the tip.
		if (groupId == 0 || !JNIOMapSrv.IsObjItemFromCompFavoriteTree(groupId, true) || JNICompFavo.CheckCanAddToGroup(groupId) == 0) return true;
		showTip(act, StringRes.get("没有权限"));
		return false;
	}
	public static boolean checkGroupEditable(Activity act, int groupId) {
		// Same as checkSaveGroup: object 0, so the group's own modify right decides.
		return checkSaveGroup(act, groupId);
	}
	public static boolean checkGroupRight(Activity act, int objId, int groupId, boolean bCheckOnly, boolean tip, int flag) {
		// Same test as checkObjEditable with all arguments passed through.
		return checkObjEditable(act, objId, groupId, bCheckOnly, tip, flag);
	}
	/** A group must be chosen (non-zero) and writable. */
	public static boolean checkGroupSelected(Activity act, int groupId) {
		// Here group 0 means no folder was chosen and is refused, unlike checkGroupUsable's
		// six-argument form, where 0 is the top level and passes.
		if (groupId != 0) return checkSaveGroup(act, groupId);
		showTip(act, StringRes.get("请选择文件夹"));
		return false;
	}
	/** Whether folder groupId (of the company favorites when compFav) exists to take objects; else tells so when tip. */
	public static boolean checkGroupUsable(Activity act, int groupId, boolean tip, boolean compFav) {
		// A null item from the tree lookup means the id names no folder there; compFav true makes
		// the lookup search the company favorites tree.
		if (JNIOMapSrv.GetObjItemFromTree(groupId, compFav) != null) return true;
		// The prompt text is looked up within a named context through StringRes.getInContext
		// rather than plain StringRes.get.
		if (tip) showTip(act, StringRes.getInContext("奥维对象", "请选择一个文件夹"));
		return false;
	}
	/** As checkGroupUsable(act, groupId, tip, compFav); the top level (0) always takes objects. */
	public static boolean checkGroupUsable(Activity act, int objId, int groupId, boolean compFav, boolean tip, int flag) {
		// Group 0 short-circuits before any engine lookup. The argument order differs from the
		// four-argument form: compFav comes before tip here, tip before compFav there.
		return groupId == 0 || checkGroupUsable(act, groupId, tip, compFav);
	}
	public static boolean checkGroupWritable(Activity act, int objId, int groupId, boolean bCheckOnly, boolean tip, int flag) {
		// Same test as checkObjEditable; checkGroupWritable(act, groupId) below uses
		// checkSaveGroup instead.
		return checkObjEditable(act, objId, groupId, bCheckOnly, tip, flag);
	}
	public static boolean checkGroupWritable(Activity act, int groupId) {
		return checkSaveGroup(act, groupId);
	}
	/** True for a valid latitude/longitude; otherwise says so. */
	public static boolean checkLatLng(Activity act, double lat, double lng) {
		// TimeUtil.checkLngLat takes longitude first while this method takes latitude first; the
		// swapped order in this call keeps each value in its place.
		if (TimeUtil.checkLngLat(lng, lat)) return true;
		// All listeners and labels are null, so the dialog has only the system OK button (see
		// showDialog3Btn).
		showDialog3Btn(act, null, StringRes.get("经纬度超出范围"), null, null, null, null, null, null);
		return false;
	}
	public static boolean checkLogin(Activity act, Object a1, Object a2) {
		// Always shows the login tip on failure.
		return checkLogin(act, true);
	}
	/** True when logged in to the server; otherwise (with showTip) says so. */
	public static boolean checkLogin(Activity act, boolean showTip) {
		if (JNIOmClient.IsLogin()) return true;
		if (showTip) showTip(act, StringRes.get("请先登录"));
		return false;
	}
	/**
	 * quiet tests the login silently; otherwise checkOnline runs the same test and toasts the
	 * login request when it fails.
	 */
	public static boolean checkLoginState(Activity act, Object a1, Object a2, boolean quiet) {
		return quiet ? JNIOmClient.IsLogin() : checkOnline(act, a1, a2);
	}
	/**
	 * Whether object objId (or, for 0, group groupId) may be changed: objects of the company favorites
	 * need the modify right there; tip says why not.
	 */
	public static boolean checkObjEditable(Activity act, int objId, int groupId, boolean bCheckOnly, boolean tip, int flag) {
		// A non-zero objId wins, and the group is only judged when no object is given. Example:
		// objId 0 with groupId 7 checks group 7; objId 5 with groupId 7 checks object 5 only.
		int id = objId != 0 ? objId : groupId;
		// 0 (nothing given) and ids outside the company favorites tree pass without a rights
		// query, so only company objects reach CheckObjCanModify.
		if (id == 0 || !JNIOMapSrv.IsObjItemFromCompFavoriteTree(id, true) || JNICompFavo.CheckObjCanModify(id)) return true;
		if (tip) showTip(act, StringRes.get("没有修改权限"));
		return false;
	}
	public static int checkObjSave(Activity act, int objId, int groupId) {
		// Returns objId when the object may be modified, else 0 after a tip; the group is not
		// examined here.
		return prepareSaveObj(act, objId, groupId);
	}
	/** True (with a tip) when not connected to the server. */
	public static boolean checkOffline(Activity act) {
		// Note the inverted sense: true means the caller must stop. The tip goes through showTip,
		// which posts to the UI thread, so this may be called from worker threads too.
		if (JNIOmClient.IsLogin()) return false;
		showTip(act, StringRes.get("请先登录"));
		return true;
	}
	/** True when connected to the server; otherwise says so. */
	public static boolean checkOnline(Activity act, Object a1, Object a2) {
		// Negates checkOffline, so the login tip appears whenever this returns false.
		return !checkOffline(act);
	}
	/** True when every permission asked for was granted. */
	public static boolean checkPermissionResult(int requestCode, String[] perms, int[] results) {
		// An empty results array, which Android delivers when the request is interrupted, counts
		// as refused, as does null.
		if (results == null || results.length == 0) return false;
		// Each entry must equal PERMISSION_GRANTED; a single denial anywhere makes the whole
		// request fail. Example: {GRANTED, DENIED} gives false.
		for (int r : results) if (r != android.content.pm.PackageManager.PERMISSION_GRANTED) return false;
		return true;
	}
	public static boolean checkReady(Activity act, Object a1, Object a2) {
		// Despite the name, the test is the server login, as in checkOnline.
		return checkOnline(act, a1, a2);
	}
	/** Whether name is one of the relate projection schemes; else tells the user and returns false. */
	public static boolean checkRelateProjName(Activity act, String name) {
		// Null and empty names fail before getRelateProjNames is called; otherwise the name must
		// match an entry exactly through contains, so case and spaces count.
		if (name != null && !name.isEmpty() && CustomCoordSetActivity.getRelateProjNames().contains(name)) return true;
		showToast(act, StringRes.get("无效的参数"));
		return false;
	}
	public static boolean checkRelateProjValid(Activity act, String name) {
		// Same check and same toast as checkRelateProjName.
		return checkRelateProjName(act, name);
	}
	/** As ViewUtil.handleActivityResult: non-negative when the result was handled already. */
	public static int checkResultCode(Activity act, int requestCode, int resultCode, Intent data) {
		return ViewUtil.handleActivityResult(act, requestCode, resultCode, data);
	}
	/** Whether objects may be saved into group groupId. */
	public static boolean checkSaveGroup(Activity act, int groupId) {
		// Object 0 makes checkObjEditable judge the group itself, with a tip on refusal.
		return checkObjEditable(act, 0, groupId, false, true, 0);
	}
	public static boolean checkShareAllowed(Activity act, boolean a1) {
		// Same as canShareToFriends: a server login decides.
		return canShareToFriends(act, a1);
	}
	/** Whether object objId may be shared: objects of the company favorites need the copy right there. */
	public static boolean checkShareAllowed(Activity act, int objId, boolean tip) {
		// Same short-circuit as checkGroupAccess, but on an object id: 0 and objects outside the
		// company favorites tree pass without a rights query.
		if (objId == 0 || !JNIOMapSrv.IsObjItemFromCompFavoriteTree(objId, true) || JNICompFavo.CheckObjCanCopy(objId)) return true;
		if (tip) showTip(act, StringRes.get("没有权限"));
		return false;
	}
	public static boolean checkStoragePermission(Activity act, Object a1, boolean a2) {
		// Forwards with a null third argument; the storage rule itself lives in the four-argument
		// form.
		return checkStoragePermission(act, a1, null, a2);
	}
	public static boolean checkStoragePermission(Activity act, String a1, boolean a2) {
		// Forwards the String as the Object argument; see the four-argument form.
		return checkStoragePermission(act, a1, null, a2);
	}
	/**
	 * True when files may be written: always from Android 10 (scoped storage); before, when
	 * WRITE_EXTERNAL_STORAGE is granted, else it is asked for and false is returned.
	 */
	public static boolean checkStoragePermission(Activity act, Object a1, Object a2, boolean a3) {
		// SDK 29 is Android 10; from there this returns true without checking or requesting the
		// legacy write permission.
		if (Build.VERSION.SDK_INT >= 29) return true;
		String perm = android.Manifest.permission.WRITE_EXTERNAL_STORAGE;
		if (act.checkSelfPermission(perm) == android.content.pm.PackageManager.PERMISSION_GRANTED) return true;
		// The request is asynchronous: the answer reaches act's onRequestPermissionsResult under
		// request code 23001, so the caller must retry its action there rather than treat this
		// false as final.
		act.requestPermissions(new String[] { perm }, 23001);
		return false;
	}
	/** True for a VIP user; otherwise shows msg (why VIP is needed) and returns false. */
	public static boolean checkVip(Activity act, String msg) {
		// Tests level 1, the same level isVipLocked tests, so the two agree.
		return checkVip(act, msg, 1);
	}
	/** True when the user's VIP level is at least level; otherwise shows msg and returns false. */
	public static boolean checkVip(Activity act, String msg, int level) {
		// JNIOMapSrv.IsVipL(level) alone decides whether the user qualifies.
		if (JNIOMapSrv.IsVipL(level)) return true;
		// A null msg refuses silently, with no dialog.
		if (msg != null) showDialog3Btn(act, null, msg, null, null, null, null, null, null);
		return false;
	}
	/** Removes a fragment from its screen. */
	public static void closeFragment(android.app.Fragment f) {
		// A fragment that is not attached has no FragmentManager and is left alone.
		// commitAllowingStateLoss lets the removal go through even after the host saved its state,
		// where commit would throw.
		if (f.getFragmentManager() != null) f.getFragmentManager().beginTransaction().remove(f).commitAllowingStateLoss();
	}
	public static ListItem createLineTypeItem(Activity act, int cur) {
		// Same list as createLineTypeList.
		return createLineTypeList(act, cur);
	}
	/** The line types by number (iLineType); the sources name none, so these are the plain ones. */
	static final String[] LINE_TYPE_NAMES = {"实线", "虚线", "点线", "点划线"};
	/** Each line type's dash pattern (on, off lengths in pixels; null: solid). */
	static final float[][] LINE_TYPE_DASHES = {null, {12, 6}, {2, 4}, {12, 4, 2, 4}};
	/**
	 * The choice of a line type, cur selected: its rows (items), names (entries, itemNames), type
	 * numbers (itemValues) and pictures (optionObjects: getSelectedImage, getSelectedObject).
	 */
	public static ListItem createLineTypeList(Activity act, int cur) {
		// The title and each row name go through StringRes.get, so LINE_TYPE_NAMES holds lookup
		// keys, not display text.
		ListItem li = new ListItem(StringRes.get("线型"));
		li.entries = new ArrayList<>();
		li.itemValues = new ArrayList<>();
		li.optionObjects = new ArrayList<>();
		// Row i gets value i, so a line type number is also its index into LINE_TYPE_NAMES and
		// LINE_TYPE_DASHES; the two arrays must stay the same length and in the same order.
		for (int i = 0; i < LINE_TYPE_NAMES.length; i++) {
			ListItem row = new ListItem(StringRes.get(LINE_TYPE_NAMES[i]), i);
			row.bitmap = lineTypeBitmap(i);
			li.items.add(row);
			li.entries.add(row.text);
			// itemValues holds longs, hence the cast; selectByValue later matches cur against
			// these values.
			li.itemValues.add((long) i);
			li.optionObjects.add(row.bitmap);
		}
		// itemNames refers to the same list object as entries, so a later change to one shows in
		// the other.
		li.itemNames = li.entries;
		// Marks the row whose value equals cur, with 0 as the second argument. A cur outside 0..3
		// matches no row; what ListItem then selects is decided there.
		li.selectByValue(cur, 0);
		return li;
	}
	/** A line type's picture: a plain line drawn in its dash pattern. */
	static Bitmap lineTypeBitmap(int type) {
		// A 64 x 16 picture; the line runs from x 2 to x 62 at y 8, the vertical middle, leaving
		// two pixels at each end for the 3-pixel antialiased stroke.
		Bitmap b = Bitmap.createBitmap(64, 16, Bitmap.Config.ARGB_8888);
		Paint p = new Paint(Paint.ANTI_ALIAS_FLAG);
		p.setColor(Color.GRAY);
		p.setStrokeWidth(3);
		// Solid types (a null pattern) get no path effect. Type 1 draws 12 on and 6 off, an
		// 18-pixel cycle, about three and a third dashes across the 60-pixel line; phase 0 starts
		// each picture with a dash. A type outside 0..3 throws ArrayIndexOutOfBoundsException at
		// the array access.
		if (LINE_TYPE_DASHES[type] != null) p.setPathEffect(new DashPathEffect(LINE_TYPE_DASHES[type], 0));
		new Canvas(b).drawLine(2, 8, 62, 8, p);
		return b;
	}
	/** Asks, then has the engine delete friend idFnd (as ExtDevFndActivity deletes a device friend). */
	public static void deleteFnd(Activity act, long idFnd, boolean exitTrack) {
		// The engine call runs only when the user confirms; idFnd and exitTrack are captured by
		// the lambda, and DelFnd's middle argument is always 0 from here.
		showConfirm(act, null, StringRes.get("确定要删除此好友吗？"), (d, w) -> JNIOMapLib.DelFnd(idFnd, 0, exitTrack));
	}
	/** Bytes made by serialize back to the object (null if they are not one). */
	public static Object deserialize(byte[] buf) throws IOException, ClassNotFoundException {
		// Only null gives null directly. Bytes that do not hold a serialized object make
		// ObjectInputStream throw (StreamCorruptedException, an IOException), and a class missing
		// at run time throws ClassNotFoundException.
		if (buf == null) return null;
		try (ObjectInputStream in = new ObjectInputStream(new ByteArrayInputStream(buf))) {
			return in.readObject();
		}
	}
	public static int dipToPx(Activity act, float dp) {
		// Same conversion as dpToPx(Activity, float).
		return dpToPx(act, dp);
	}
	/** A path as shown to the user: relative to the data root when inside it. */
	public static String displayPath(String path) {
		// Example: with a root of /data/x, the path /data/x/omap/a.kml becomes /omap/a.kml,
		// keeping the leading slash. A null path, or one outside the root, is returned unchanged.
		String root = PathUtil.getDataRoot(aldadorMapApp.getAppContext());
		return path != null && path.startsWith(root) ? path.substring(root.length()) : path;
	}
	public static int dpToPx(Context ctx, float dp) {
		// Example: 10 dp at density 2.75 is 27.5, which Math.round on a float rounds to 28 px; 16
		// dp gives exactly 44.
		return Math.round(dp * ctx.getResources().getDisplayMetrics().density);
	}
	public static int dpToPx(Activity act, int dp) {
		// The same rounding as the float form; the int dp widens to float before the multiply.
		return Math.round(dp * act.getResources().getDisplayMetrics().density);
	}
	public static int dpToPx(Activity act, float dp) {
		return Math.round(dp * act.getResources().getDisplayMetrics().density);
	}
	public static DialogInterface.OnClickListener emptyClickListener() {
		// A listener that does nothing. Passing it as l2 to showDialog3Btn is what makes a Cancel
		// button appear without a label, since a null l2 with a null b2 adds no negative button.
		return (dialog, which) -> { };
	}
	public static boolean fileExists(String path) {
		// A null path counts as missing, without touching the file system.
		return path != null && new File(path).exists();
	}
	/** The map menu ids to pick from: the default menu (all), else every map (CusMapMenuActivity). */
	public static void fillMapIds(ArrayList<Integer> list, boolean all) {
		// all chooses between the full default menu and every map; AppUtil fills list in place.
		AppUtil.getDefaultMapMenuIds(list, all);
	}
	public static void finishWithEndParent(Activity act, Object unused) {
		// Closes act alone; nothing is passed back as a result.
		act.finish();
	}
	/** Closes a screen with RESULT_OK and the given extras. */
	public static void finishWithResultOkData(Activity act, Bundle b) {
		// An empty Intent is still sent when b is null, so the caller's result data is never null.
		Intent it = new Intent();
		if (b != null) it.putExtras(b);
		// setResult must come before finish for the caller's onActivityResult to receive
		// RESULT_OK.
		act.setResult(Activity.RESULT_OK, it);
		act.finish();
	}
	/** Sizes a dialog to 90% of the screen width. */
	public static void fitDialogSize(Activity act, AlertDialog d) {
		// The same 9/10 width as adjustWindow; the height follows the content.
		d.getWindow().setLayout(act.getResources().getDisplayMetrics().widthPixels * 9 / 10, WindowManager.LayoutParams.WRAP_CONTENT);
	}
	public static void focusEdit(Activity act, EditText e) {
		// focusEdit and focusEditText both focus the box and raise the keyboard through
		// showKeyboard.
		showKeyboard(act, e);
	}
	public static void focusEditText(Activity act, EditText e) {
		showKeyboard(act, e);
	}
	/** A path under the app's data root (PathUtil.getDataRoot). */
	public static String getAppPath(Context ctx, String sub) {
		// A leading slash in sub is not doubled: "/omap" and "omap" give the same path. An empty
		// sub gives the root with a trailing slash.
		return PathUtil.getDataRoot(ctx) + (sub.startsWith("/") ? "" : "/") + sub;
	}
	/** The map data folder (the "omap" folder the engine uses). */
	public static String getDefaultDir(Object unused) {
		// The main screen's dataPath is preferred once that screen exists.
		aldadorMapActivity a = AppContext.mainActivity;
		// Before the main screen exists, the data root plus /omap is used instead.
		return a != null ? a.dataPath : getAppPath(aldadorMapApp.getAppContext(), "/omap");
	}
	/** The colour shown for colour-list entry index (BitmapUtil.applyColorIndex): a preset's, or color itself. */
	public static int getDisplayColor(int mode, int index, int color, boolean tmp) {
		// BitmapUtil.applyColorIndex chooses between a preset for index and the given color; tmp
		// is passed through.
		return BitmapUtil.applyColorIndex(color, index, tmp);
	}
	/** The screen's density level (the density scale rounded: 1, 2, 3...). */
	public static int getDisplayDensity(Activity act) {
		// Example: density 2.75 rounds to 3 and 1.5 rounds to 2, since Math.round rounds halves
		// up.
		return Math.round(act.getResources().getDisplayMetrics().density);
	}
	/** The default export path of a file: the "export" folder under the map data folder (made when missing). */
	public static String getExportPathName(String name) {
		// The folder is made before the path is returned so a writer can open the file straight
		// away; mkdirs returns false and changes nothing when the folder already exists.
		File dir = new File(getFullPath("export"));
		dir.mkdirs();
		return new File(dir, name).getAbsolutePath();
	}
	public static String getFileName(String path) {
		// Only the last path segment: /a/b/c.kml gives c.kml; null stays null.
		return path == null ? null : new File(path).getName();
	}
	/** A content:// path of the file, readable by WeChat, for sharing under FileProvider. */
	public static String getFileProviderPath(Activity act, File f) {
		// The authority, the package name plus ".fileprovider", must match the provider declared
		// in the manifest, or getUriForFile throws IllegalArgumentException; the file must also
		// lie under one of the provider's configured paths.
		Uri uri = androidx.core.content.FileProvider.getUriForFile(act, act.getPackageName() + ".fileprovider", f);
		// Grants read access to that one package by name ahead of any share intent, so it can open
		// the URI without needing the flag on an Intent.
		act.grantUriPermission("com.tencent.mm", uri, Intent.FLAG_GRANT_READ_URI_PERMISSION);
		return uri.toString();
	}
	/** A path under the map data folder. */
	public static String getFullPath(String sub) {
		// The same slash handling as getAppPath: "export" and "/export" give one path under the
		// map data folder.
		return getDefaultDir(null) + (sub.startsWith("/") ? "" : "/") + sub;
	}
	public static int getGeocodeMode() {
		return 0;
	}
	/** The colour shown for an object in group groupId: the group's colour for the default entry (0), else as getDisplayColor. */
	public static int getGroupColor(int groupId, int index, int color, boolean tmp) {
		// Index 0 on a non-temporary object means the group's colour, which comes from the engine;
		// a temporary object, or any other index, goes through the colour list. Example: index 0
		// with tmp false gives the group colour, while index 0 with tmp true gives
		// applyColorIndex(color, 0, true).
		return index == 0 && !tmp ? JNIOMapSrv.GetMapGroupClr(groupId, false) : getDisplayColor(0, index, color, tmp);
	}
	/** An object-type icon, cached by type in cache. */
	public static Bitmap getIcon(LongSparseArray<Bitmap> cache, int type, int state, int markIcon, int a4) {
		// getIcon, loadIcon and getObjTypeIcon share the one cache and key scheme.
		return getObjTypeIcon(cache, type, state, markIcon, a4);
	}
	public static Bitmap getIconBitmap(int picId) {
		// Same picture as getSignIcon.
		return getSignIcon(picId);
	}
	public static int getIndexColor(int groupId, int index, int color, boolean tmp) {
		// Same colour as getGroupColor.
		return getGroupColor(groupId, index, color, tmp);
	}
	public static ArrayList<Integer> getMapIdList() {
		// The same ids as getMapIds, boxed into a list in the same order.
		return intArrayToList(getMapIds(false));
	}
	/** The map ids of the user's map menu (AppUtil.loadCusMapMenuIds), else the default menu. */
	public static int[] getMapIds(boolean unused) {
		int[] ids = AppUtil.loadCusMapMenuIds();
		// A saved custom menu wins when it holds at least one id; a null or empty one falls back
		// to the full default menu.
		if (ids != null && ids.length > 0) return ids;
		ArrayList<Integer> l = new ArrayList<>();
		// true asks AppUtil for the full default menu, the same list isDefaultMapIds compares
		// against.
		AppUtil.getDefaultMapMenuIds(l, true);
		return toIntArray(l.toArray(new Integer[0]));
	}
	/** The device's total memory in MB. */
	public static int getMemSizeMb(Activity act) {
		// MemoryInfo is filled in place by getMemoryInfo.
		ActivityManager.MemoryInfo mi = new ActivityManager.MemoryInfo();
		((ActivityManager) act.getSystemService(Context.ACTIVITY_SERVICE)).getMemoryInfo(mi);
		// totalMem is in bytes; dividing by 1024 * 1024 gives whole MiB, truncated. Example:
		// 3,900,000,000 bytes gives 3719.
		return (int) (mi.totalMem / (1024 * 1024));
	}
	public static int getMinBufferSize(int sampleRate, int channelConfig, int encoding) {
		// AudioTrack's answer is returned unchanged, including its negative error codes for
		// unsupported parameters, so check for a negative value before allocating.
		return android.media.AudioTrack.getMinBufferSize(sampleRate, channelConfig, encoding);
	}
	/** The icon of an object in the tree (a mark, type 7, shows its picture). */
	public static Bitmap getObjIcon(VcObjItem item, LongSparseArray cache, int state) {
		// Only marks (type 7) carry a picture of their own; -1 for every other type tells
		// getObjTypeIcon to use the type's icon.
		int markIcon = item.iType == 7 ? JNIOMapSrv.GetObjMapBufMarkIcon(item.lpObjBuf) : -1;
		// The last argument is -1 and plays no part in choosing the picture.
		return getObjTypeIcon(cache, item.iType, state, markIcon, -1);
	}
	/** The icon of an object type, from the engine. */
	public static Bitmap getObjIcon(int type, int state) {
		// state is reduced to a boolean: any non-zero state asks the engine for the true variant.
		return decodeImg(JNIOMapSrv.GetMapObjImgBuf(type, state != 0));
	}
	/** The icon of an object: its mark picture (markIcon >= 0) or its type's icon in state; kept in cache. */
	@SuppressWarnings("unchecked")
	public static Bitmap getObjTypeIcon(LongSparseArray cache, int type, int state, int markIcon, int unused) {
		// Two key spaces: mark pictures set bit 40 with the mark index below it, while type icons
		// put the type above an 8-bit state. Example: type 13, state 1 gives 13 << 8 | 1 = 3329,
		// and mark 5 gives 1099511627781. Keys stay apart while state fits in 8 bits.
		long key = markIcon >= 0 ? (1L << 40) | markIcon : ((long) type << 8) | state;
		// The raw LongSparseArray returns Object, hence the cast and the unchecked warning
		// suppressed above.
		Bitmap b = (Bitmap) cache.get(key);
		if (b == null) {
			b = markIcon >= 0 ? getSignIcon(markIcon) : getObjIcon(type, state);
			// A failed decode (null) is not cached, so the next call asks the engine again.
			if (b != null) cache.put(key, b);
		}
		return b;
	}
	/** The screen's current orientation (Configuration.ORIENTATION_*). */
	public static int getOrientation(Activity act) {
		// Configuration.ORIENTATION_PORTRAIT or ORIENTATION_LANDSCAPE as the resources report them
		// now.
		return act.getResources().getConfiguration().orientation;
	}
	/** The stacking levels of objects of msgType (1 to 8), the type's default level marked. */
	public static String[] getOverlayNames(int msgType) {
		// A fixed eight levels, shown 1-based.
		String[] names = new String[8];
		for (int i = 0; i < names.length; i++) {
			names[i] = String.valueOf(i + 1);
			// The engine is asked with the level number i + 1, not the array index. Example: when
			// level 3 is the default for msgType, element 2 reads 3 followed by the default text
			// in brackets.
			if (JNIODef.IS_DEFAULT_OVERLAY_LEVEL(i + 1, msgType)) names[i] += "(" + StringRes.get("默认") + ")";
		}
		return names;
	}
	public static String[] getPercentTexts(int[] values) {
		// Example: {50, 100} gives {"50%", "100%"}; a null array throws.
		String[] r = new String[values.length];
		for (int i = 0; i < r.length; i++) r[i] = values[i] + "%";
		return r;
	}
	/** A new file for a sound recording, in the cache folder. */
	public static String getRecordPath(Activity act) {
		// Locale.US keeps the digits ASCII in any device locale. The name has one-second
		// resolution: REC_, then year, month, day, an underscore, hour, minute, second, then .wav.
		return new File(act.getCacheDir(), new java.text.SimpleDateFormat("'REC_'yyyyMMdd_HHmmss'.wav'", Locale.US).format(new Date())).getAbsolutePath();
	}
	/** The main map's centre in map pixels {x, y}. */
	public static long[] getScreenCenter() {
		// Precondition: AppContext.mainActivity is set; a null screen throws NullPointerException
		// on the next line.
		aldadorMapActivity a = AppContext.mainActivity;
		return new long[]{a.getMapX(), a.getMapY()};
	}
	/** The 3D view's centre in map pixels {x, y} at the main map's level and type. */
	public static long[] getScreenCenter3d() {
		aldadorMapActivity a = AppContext.mainActivity;
		// The 3D view stores its centre as lng/lat, so it is projected here.
		VcMapObj3DView v = JNIOm3d.GetScreenMid3DView();
		// The projection uses the 2D map's level and type, so the result is in the same pixel
		// space as getScreenCenter's; bRealLl non-zero marks the lng/lat as real ones.
		VcPoint64 p = JNIOMapSrv.LngLatToMapPixel(v.dViewLng, v.dViewLat, a.getMapLevel(), a.getMapType(), v.bRealLl != 0);
		return new long[]{p.x, p.y};
	}
	public static int[] getScreenSize(Activity act) {
		android.util.DisplayMetrics dm = act.getResources().getDisplayMetrics();
		// Full display size in pixels {width, height} from the resources' metrics, not the size of
		// act's own window.
		return new int[]{dm.widthPixels, dm.heightPixels};
	}
	public static Bitmap getSignBitmap(int picId) {
		return getSignIcon(picId);
	}
	/** The icon of an object: its mark picture when it has one (ico > 0), else its type's icon. */
	public static Bitmap getSignBitmap(int type, int ico) {
		// AppConfig.iScale is read at call time; see getSignIconBuf for the choice between mark
		// and type picture.
		return decodeImg(getSignIconBuf(type, ico, AppConfig.iScale));
	}
	/** A mark (sign) picture by index, from the engine. */
	public static Bitmap getSignIcon(int picId) {
		// Renders at AppConfig.iScale, so icons follow the app's scale setting; a null buffer
		// gives null.
		return decodeImg(JNIOMapSrv.GetSignAttaImgPng(picId, AppConfig.iScale, false, false));
	}
	static Bitmap decodeImg(byte[] buf) {
		// Null stays null. An empty array and bytes that are not an image both give null too,
		// since BitmapFactory returns null for undecodable input.
		return buf == null ? null : BitmapFactory.decodeByteArray(buf, 0, buf.length);
	}
	public static Bitmap getSignImgBitmap(int picId) {
		// getSignImgBitmap, getSignPicBitmap, getSignBitmap(int), loadSignBitmap and loadSignIcon
		// all return getSignIcon's picture.
		return getSignIcon(picId);
	}
	public static Bitmap getSignPicBitmap(int picId) {
		return getSignIcon(picId);
	}
	public static String getTempFilePath(String name) {
		// getTempFilePath and getTmpFilePath both give a path in the cache folder through
		// cachePath.
		return cachePath(name);
	}
	public static int getThreadId() {
		// The kernel thread id of the caller, not the Java Thread.getId().
		return android.os.Process.myTid();
	}
	public static int[] getWindowSize(Activity act) {
		// getWindowSize and getWindowWidth give the full display size, as getScreenSize does.
		return getScreenSize(act);
	}
	public static int getWindowWidth(Activity act) {
		return getScreenSize(act)[0];
	}
	/** The action button of third-party map 57: its login settings. */
	public static void handleCoopMenuAction(Activity act) {
		ViewUtil.startActivity(act, GeovisSetActivity.class, null);
	}
	/**
	 * After the camera (camera) or storage permission asked for a QR scan: starts the scan under
	 * requestCode when granted, else says the permission is needed.
	 */
	public static void handleScanPermissionResult(Activity act, int[] results, int requestCode, boolean camera) {
		// Only the first result is checked; an empty array (an interrupted request) falls to the
		// refusal branch.
		if (results.length > 0 && results[0] == android.content.pm.PackageManager.PERMISSION_GRANTED) {
			// camera picks the path, but openScanImage also starts the scan screen, so both grants
			// end on the same screen.
			if (camera) startScanQr(act, requestCode);
			else openScanImage(act, requestCode);
		} else {
			// formatRes fills the format string named by the first key with the looked-up
			// permission name; both texts come from StringUtil by key.
			showPermissionDialog(act, StringUtil.formatRes("UTF8_FMT_S_PERMISSION_REQUIRED", StringUtil.getStr(camera ? "UTF8_CAMERA" : "UTF8_PHONE_STORATE")),
					StringUtil.getStr("UTF8_PROVIDE_SERVICES_SCAN_REQ_QRCODE"));
		}
	}
	/** True when a photo's EXIF data has a position. */
	public static boolean hasGpsInfo(VcOExifInfo info) {
		// Exactly 0,0 counts as no position, so a photo truly taken at latitude 0 and longitude 0
		// reads as having none.
		return info != null && (info.dLat != 0 || info.dLng != 0);
	}
	/** Keeps the soft keyboard hidden when the screen opens. */
	public static void hideInputMode(Activity act) {
		// SOFT_INPUT_STATE_HIDDEN applies when the window gains focus, so call it before the
		// screen shows.
		act.getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_HIDDEN);
	}
	public static void initActivity(Activity act, int step) {
		// initActivity and setStep are both initWindow under another name.
		initWindow(act, step);
	}
	public static void initCommentEdit(EditText e) {
		// Same set-up as setupCommentEdit.
		setupCommentEdit(e);
	}
	/** Process-wide set-up before any screen: the engine's debug path (set again in onCreate once the data path is known) and, when a context already exists, the stored settings. */
	public static void initEnv() {
		// The engine's debug path is set to null at this point.
		JNIOMapSrv.initDbgPath(null);
		// Without an application context the stored settings are not loaded here, and AppSettings
		// keeps its field values.
		if (aldadorMapApp.getAppContext() != null) AppSettings.load(aldadorMapApp.getAppContext());
	}
	/** Window set-up in two steps of onCreate: 1 before anything (no title bar), 2 before the layout (full-screen setting). */
	public static void initWindow(Activity act, int step) {
		// requestWindowFeature must run before setContentView, or Android throws
		// AndroidRuntimeException. Any step other than 1 applies the full-screen setting, not only
		// 2.
		if (step == 1) act.requestWindowFeature(Window.FEATURE_NO_TITLE);
		else setupWindow(act);
	}
	public static ArrayList<Integer> intArrayToList(int[] values) {
		ArrayList<Integer> l = new ArrayList<>();
		// A null array gives an empty list rather than null.
		if (values != null) for (int v : values) l.add(v);
		return l;
	}
	/** True (with a tip) while a long operation runs (see setFlag). */
	public static boolean isActionBlocked(Activity act) {
		// Reads the flag only; setFlag keeps it true while BUSY holds any key.
		if (!AppConfig.blocked) return false;
		showTip(act, StringRes.get("请稍候"));
		return true;
	}
	public static boolean isAdvancedMode() {
		// Inverts AppConfig.restricted.
		return !AppConfig.restricted;
	}
	/** The VIP authorization management is a server service: offered while logged in. */
	public static boolean isAuthManagerEnabled() {
		// Follows the login alone; no VIP level is checked here.
		return JNIOmClient.IsLogin();
	}
	public static boolean isDarkMode(Activity act) {
		// isDarkMode and isDarkTheme are isNightMode; isLightTheme is its negation.
		return isNightMode(act);
	}
	public static boolean isDarkTheme(Activity act) {
		return isNightMode(act);
	}
	/** Whether the map menu ids are the default map menu (AppUtil.getDefaultMapMenuIds). */
	public static boolean isDefaultMapIds(int[] ids) {
		// The default list is rebuilt on every call.
		ArrayList<Integer> d = new ArrayList<>();
		AppUtil.getDefaultMapMenuIds(d, true);
		// Element-by-element comparison, so order matters: the same ids in another order do not
		// count as the default. A null ids never equals the built array.
		return Arrays.equals(ids, toIntArray(d.toArray(new Integer[0])));
	}
	public static boolean isEmulator() {
		// A heuristic on build strings: generic fingerprints, Robolectric test runs and model
		// names containing Emulator.
		return Build.FINGERPRINT.startsWith("generic") || Build.FINGERPRINT.contains("robolectric") || Build.MODEL.contains("Emulator");
	}
	public static boolean isEnterpriseMode() {
		// Follows AppConfig.publishHidden directly; isQunObjMgrEnabled and isUploadAllowed follow
		// this.
		return AppConfig.publishHidden;
	}
	public static boolean isLandscape(Activity act) {
		// Reads the current configuration each time, so it follows a rotation once the resources
		// update.
		return act.getResources().getConfiguration().orientation == android.content.res.Configuration.ORIENTATION_LANDSCAPE;
	}
	public static boolean isLargeScreen(Activity act) {
		// Same 600dp test as isTablet.
		return isTablet(act);
	}
	public static boolean isLightTheme(Activity act) {
		return !isNightMode(act);
	}
	/** True when the device's location service is on. */
	public static boolean isLocationAvailable(Activity act, boolean unused) {
		// LocationManager.isLocationEnabled needs API 28. It reports the device-wide location
		// switch, not this app's location permission.
		return ((LocationManager) act.getSystemService(Context.LOCATION_SERVICE)).isLocationEnabled();
	}
	public static boolean isMultiWindow(Activity act) {
		// Needs API 24; true while act shares the screen in split or freeform mode.
		return act.isInMultiWindowMode();
	}
	public static boolean isNetworkAvailable(Activity act) {
		// A null service or no active network gives false; getActiveNetworkInfo is deprecated in
		// newer APIs but still answers.
		ConnectivityManager cm = (ConnectivityManager) act.getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkInfo ni = cm == null ? null : cm.getActiveNetworkInfo();
		return ni != null && ni.isConnected();
	}
	public static boolean isNightMode(Activity act) {
		// uiMode is masked with UI_MODE_NIGHT_MASK; UI_MODE_NIGHT_UNDEFINED counts as not night.
		return (act.getResources().getConfiguration().uiMode & android.content.res.Configuration.UI_MODE_NIGHT_MASK) == android.content.res.Configuration.UI_MODE_NIGHT_YES;
	}
	public static boolean isNightMode(Context ctx) {
		// The Context form does the same test for callers without an Activity.
		return (ctx.getResources().getConfiguration().uiMode & android.content.res.Configuration.UI_MODE_NIGHT_MASK) == android.content.res.Configuration.UI_MODE_NIGHT_YES;
	}
	public static boolean isOperationBlocked(Activity act) {
		// Same flag test and tip as isActionBlocked.
		return isActionBlocked(act);
	}
	public static boolean isPermissionResult(int requestCode, String[] perms, int[] results) {
		// isPermissionResult and onPermissionsResult both apply checkPermissionResult.
		return checkPermissionResult(requestCode, perms, results);
	}
	public static boolean isPortrait(Activity act) {
		// Anything that is not landscape, including an undefined orientation, counts as portrait.
		return !isLandscape(act);
	}
	public static boolean isQuietMode() {
		// AppState decides; nothing is cached here.
		return AppState.isQuietMode();
	}
	/** As ChatActivity's group menu: a non-company group's object rows are for enterprise mode. */
	public static boolean isQunObjMgrEnabled() {
		return isEnterpriseMode();
	}
	/** True on a large screen (600dp and wider). */
	public static boolean isTablet(Activity act) {
		// smallestScreenWidthDp is the shorter side in dp, so rotation does not change the answer.
		// Example: a 600dp tablet passes, a phone at 411dp does not.
		return act.getResources().getConfiguration().smallestScreenWidthDp >= 600;
	}
	public static boolean isTabletDevice(Activity act) {
		// Same test as isTablet.
		return isTablet(act);
	}
	/** As ChatActivity's group menu: a non-company group's object rows are for enterprise mode. */
	public static boolean isUploadAllowed() {
		return isEnterpriseMode();
	}
	public static boolean isUseRemote(boolean a0) {
		return false;
	}
	/** True when VIP functions are locked: the user is not VIP. */
	public static boolean isVipLocked() {
		// Level 1, the level checkVip(act, msg) tests, so the two agree.
		return !JNIOMapSrv.IsVipL(1);
	}
	public static boolean isWaiting(Activity act) {
		// The same flag as isActionBlocked, but without a tip.
		return AppConfig.blocked;
	}
	public static Bitmap loadIcon(LongSparseArray<Bitmap> cache, int type, int state, int markIcon, int a4) {
		// Same cached icon as getObjTypeIcon.
		return getIcon(cache, type, state, markIcon, a4);
	}
	public static Bitmap loadSignBitmap(int picId) {
		return getSignIcon(picId);
	}
	public static Bitmap loadSignIcon(int picId) {
		return getSignIcon(picId);
	}
	/** Locks the screen in its current orientation, or unlocks it. */
	public static void lockOrientation(Activity act, boolean lock) {
		// SCREEN_ORIENTATION_LOCKED keeps whichever orientation is current; UNSPECIFIED hands the
		// choice back to the system.
		act.setRequestedOrientation(lock ? android.content.pm.ActivityInfo.SCREEN_ORIENTATION_LOCKED : android.content.pm.ActivityInfo.SCREEN_ORIENTATION_UNSPECIFIED);
	}
	public static void moToLnglat(double lng, double lat, int level, boolean real) {
		// Always refreshes, through the five-argument moveMapTo.
		moveMapTo(lng, lat, level, real, true);
	}
	public static void moveCursorToEnd(EditText e) {
		// Places the caret after the last character; an empty box puts it at 0.
		e.setSelection(e.getText().length());
	}
	public static void moveCursorToEnd(Activity act, EditText e) {
		// act is only there for callers that pass one; the caret moves the same way.
		moveCursorToEnd(e);
	}
	public static void moveMapTo(VcLatLngLv ll) {
		// Uses the level stored with the point and passes real as false.
		moveMapTo(ll.lng, ll.lat, ll.iLevel, false, true);
	}
	/** Centres the main map on lng/lat (real WGS84 when real) at level (0 keeps the level). */
	public static void moveMapTo(double lng, double lat, int level, boolean real, boolean refresh) {
		// A y offset of 0 puts the point exactly at the centre.
		moveMapTo(lng, lat, level, 0, real, refresh);
	}
	public static void moveMapTo(double lng, double lat, int level, boolean real) {
		// refresh is fixed to true.
		moveMapTo(lng, lat, level, real, true);
	}
	/** As moveMapTo, with the map point placed yOffset / 2 pixels up from the centre (SearchPosiActivity passes the view height). */
	public static void moveMapTo(double lng, double lat, int level, int yOffset, boolean real, boolean refresh) {
		aldadorMapActivity a = AppContext.mainActivity;
		// Without a main screen there is nothing to move, and the call is dropped.
		if (a == null) return;
		// Example: level 0 with the map at level 14 projects at 14; level 17 projects at 17 and
		// switches the map there.
		int lv = level > 0 ? level : a.getMapLevel();
		// Map pixels depend on level and map type, so the level is settled before this conversion.
		VcPoint64 xy = JNIOMapSrv.LngLatToMapPixel(lng, lat, lv, a.getMapType(), real);
		a.mapX = (int) xy.x;
		// Example: yOffset 400 adds 200 to the stored centre's y, so the target point shows 200
		// pixels above the centre; integer division drops an odd half pixel.
		a.mapY = (int) xy.y + yOffset / 2;
		// gotoLevel is called after both centre fields are written, so it starts from the new
		// centre.
		a.gotoLevel(lv, real);
	}
	/** Closes the screen act and lets the map move the object objIds[0] (a company favorite when compFav). */
	public static void moveObjs(Activity act, int[] objIds, boolean compFav) {
		// Uses AppContext.mapActivity, where most helpers here use mainActivity.
		aldadorMapActivity map = AppContext.mapActivity;
		// With no map screen or no ids, the screen act stays open and nothing moves.
		if (map == null || objIds == null || objIds.length == 0) return;
		// The calling screen is closed before the map enters its move mode.
		ViewUtil.finishWithResult(act, null);
		// Only objIds[0] is handed to the map; compFav chooses the company move over the plain
		// one.
		if (compFav) map.startCompObjMove(objIds[0]);
		else map.startMoveObj(objIds[0]);
	}
	public static void moveToLocation(VcLatLngLv ll) {
		// Same as moveMapTo(VcLatLngLv).
		moveMapTo(ll);
	}
	/** True when a dialog-style screen should be sized (on tablets and in landscape). */
	public static boolean needAdjustWindow(Activity act) {
		// Either condition is enough: a phone in landscape also gets sized.
		return isTablet(act) || isLandscape(act);
	}
	public static boolean needFitDialogSize(Activity act) {
		// Same test as needAdjustWindow.
		return needAdjustWindow(act);
	}
	public static String newAlbumImageName() {
		// Same name as newPhotoName.
		return newPhotoName();
	}
	/** A new photo file name from the current time. */
	public static String newPhotoName() {
		// Locale.US keeps the digits ASCII; the name is IMG_, then year, month, day, an
		// underscore, hour, minute, second, then .jpg, with one-second resolution.
		return new java.text.SimpleDateFormat("'IMG_'yyyyMMdd_HHmmss'.jpg'", Locale.US).format(new Date());
	}
	/** A new unused file name with extension ext in the cache folder. */
	public static String newTempFile(String ext) {
		// System.nanoTime changes between calls, making names differ. The extension follows a dot
		// added by the format, so pass "jpg", not ".jpg". Example: ext "png" gives a name like
		// tmp_123456789.png.
		return cachePath(StringRes.format("tmp_%d.%s", System.nanoTime(), ext));
	}
	public static String normalizeText(String s) {
		// null becomes "", and outer blanks go.
		return s == null ? "" : s.trim();
	}
	public static void notifyJsError() {
		
	}
	public static void notifyMapChanged() {
		// notifyMapChanged, notifyObjChanged, refreshAfterRestore, refreshObjList and
		// refreshObjTree all redraw the main map through refreshMap.
		refreshMap(true, false);
	}
	public static void notifyObjChanged() {
		refreshMap(true, false);
	}
	public static boolean onPermissionsResult(int requestCode, String[] perms, int[] results) {
		return checkPermissionResult(requestCode, perms, results);
	}
	/** Lets the user pick pictures from the gallery (several when multiple); the result comes back as request 21003, as openCamera's (see readPickedImage). */
	public static void openAlbum(Activity act, int flags, boolean multiple) {
		Intent it = new Intent(Intent.ACTION_GET_CONTENT).setType("image/*");
		// With several pictures chosen, Android returns them as ClipData; readPickedImage reads
		// data.getData().
		it.putExtra(Intent.EXTRA_ALLOW_MULTIPLE, multiple);
		// A null chooser title gives the system's default title.
		act.startActivityForResult(Intent.createChooser(it, null), 21003);
	}
	/** Path of the photo the last openCamera asked for. */
	static String cameraPath;
	/**
	 * Takes a photo into a temp jpg; the result comes back as request 21003 (see readPickedImage).
	 * With checkPerm and no camera permission it asks for it (request 23001) and returns null.
	 */
	public static String openCamera(Activity act, int flags, boolean checkPerm, int quality, boolean a4, boolean a5) {
		// Permission is checked only when checkPerm is set.
		if (checkPerm && act.checkSelfPermission(android.Manifest.permission.CAMERA) != android.content.pm.PackageManager.PERMISSION_GRANTED) {
			act.requestPermissions(new String[] { android.Manifest.permission.CAMERA }, 23001);
			// The request returns at once: no photo is taken, and the caller should call again
			// once request 23001 reports a grant.
			return null;
		}
		// A fresh name per call from currentTimeMillis keeps an earlier photo from being
		// overwritten.
		File f = new File(getTempFilePath("camera_" + System.currentTimeMillis() + ".jpg"));
		Intent it = new Intent(android.provider.MediaStore.ACTION_IMAGE_CAPTURE);
		// The camera app writes the picture through a FileProvider content URI, whose authority
		// must match the manifest.
		it.putExtra(android.provider.MediaStore.EXTRA_OUTPUT, androidx.core.content.FileProvider.getUriForFile(act, act.getPackageName() + ".fileprovider", f));
		// Grants write access on that URI to whichever app handles the capture.
		it.addFlags(Intent.FLAG_GRANT_WRITE_URI_PERMISSION);
		act.startActivityForResult(it, 21003);
		// Kept in a static field so readPickedImage can find the file when the result arrives,
		// since a capture with EXTRA_OUTPUT may return no data.
		cameraPath = f.getAbsolutePath();
		return cameraPath;
	}
	/** Cuts a shape with track trackId: the track becomes the current object and the map enters the cut mode (as track trim does). */
	public static void openCutShape(Activity act, int trackId, boolean a2) {
		// Needs the main screen. Order matters: the engine's current object and the screen's
		// editObjId are set before the cut mode starts, so the mode works on this track.
		JNIOMapSrv.SetCurrentObjItem(trackId, true);
		AppContext.mainActivity.editObjId = trackId;
		AppContext.mainActivity.enterMode(CoordConst.SHAPE_CUT);
		// The calling screen closes last, leaving the map in the cut mode.
		ViewUtil.finishActivity(act, null);
	}
	public static void openLink(Activity act, String url) {
		// openLink, openHelpLink and openWebLink all open the URL in the web screen through
		// openUrl.
		openUrl(act, url);
	}
	/** Opens the settings screen of object objId of type type (see ActivityUtils.openObjDetail). */
	public static void openObjSetting(Activity act, int type, int objId) {
		// The type chooses the settings screen inside ActivityUtils.openObjDetail.
		ActivityUtils.openObjDetail(act, type, objId);
	}
	public static void openObjSettings(Activity act, int type, int objId) {
		// Same as openObjSetting.
		openObjSetting(act, type, objId);
	}
	/** Scans a QR code from a picture: the scan screen, which also reads from the album; the result comes back under requestCode. */
	public static void openScanImage(Activity act, int requestCode) {
		startScanQr(act, requestCode);
	}
	/** Opens a web address in the app's web screen. */
	public static void openUrl(Activity act, String url) {
		// The address travels in the WebActivity.KEY_URL extra.
		Bundle b = new Bundle();
		b.putString(WebActivity.KEY_URL, url);
		startActivity(act, WebActivity.class, b);
	}
	public static void openHelpLink(Activity act, String url) {
		openUrl(act, url);
	}
	public static void openWebLink(Activity act, String url) {
		openUrl(act, url);
	}
	public static String[] parseDevInfo(HashMap<String,String> a0) {
		return null;
	}
	public static void pickColor(Activity act, int color, ColorPickCallback cb) {
		// Same picker as showColorPicker.
		showColorPicker(act, color, cb);
	}
	/** The first of two paths that exists, or null. */
	public static String pickExistingPath(String a, String b) {
		// a is tried first; null paths count as missing.
		return fileExists(a) ? a : fileExists(b) ? b : null;
	}
	/** Starts running map script scriptId (0: none); the engine plays it on its command thread. */
	public static boolean playTmpMapScript(Activity act, int scriptId) {
		// Id 0 is refused before the engine is touched.
		if (scriptId == 0) return false;
		// SetData must run before StartRunCmdThread, so the thread starts with scriptId already
		// set.
		JNIOMapSrvFunc.SetData(scriptId, 0, null);
		JNIOMapSrvFunc.StartRunCmdThread();
		// True means the script was handed over, not that it finished.
		return true;
	}
	/** The text the server word filter checks: without attachment placeholders and outer blanks. */
	public static String prepareFilterText(String text) {
		// Every occurrence of SpanPlaceholder.text is removed before the outer blanks are trimmed;
		// a null text throws.
		return text.replace(SpanPlaceholder.text, "").trim();
	}
	/** The id to save object objId under (0 stops the save): the object itself once it may be changed. */
	public static int prepareSaveObj(Activity act, int objId, int groupId) {
		// The group is not checked (0 is passed), and a refusal shows a tip.
		return checkObjEditable(act, objId, 0, false, true, 0) ? objId : 0;
	}
	public static void processAttachIntent(Intent a0, String a1) {
		
	}
	/** Line put under a send progress message: the wait can be cancelled. */
	public static String progressSuffix() {
		// The line break comes first, so the text sits on its own line below the message.
		return "\n" + StringRes.get("按返回键可取消");
	}
	/**
	 * Quits group idQun after a confirm, as QunMemMgrActivity does; its owner dissolves it instead, once
	 * the server has checked the login password (reply 158 to the screen, which then sends 543).
	 * True once the request is under way.
	 */
	public static boolean quitQun(Activity act, long idQun, boolean a2) {
		// quitQun and quitTeam differ only in the confirmation text.
		return quitGroup(act, idQun, "您确定要退出该群吗？");
	}
	public static boolean quitTeam(Activity act, long idQun, boolean a2) {
		return quitGroup(act, idQun, "您确定要退出该队伍吗？");
	}
	private static boolean quitGroup(Activity act, long idQun, String ask) {
		// IsQunOwner returning 0 takes the plain-member path: the user leaves by removing
		// themselves.
		if (JNIOmClient.IsQunOwner(false, true, idQun) == 0) {
			// The removal list holds only the logged-in user's own id, and nothing is sent until
			// the user confirms.
			showConfirm(act, null, StringRes.get(ask), (d, w) -> JNIOmClient.SendDelQunMember(false, idQun, new long[] { JNIOmClient.GetLoginUserIdExt(false) }));
			return true;
		}
		// The owner path asks for the login password before anything goes out.
		InputDialog.show(act, pwd -> {
			// The callback for command 158 is registered on act before the command is sent, so the
			// reply cannot arrive while no one listens.
			OmCmdCallback.SetCmdCallback(158, true, 0, act);
			// The password is hashed by JNIOmShare.GetHashPwd before it is sent.
			JNIOmClient.SendCmdByte(158, 0, JNIOmShare.GetHashPwd(DataUtil.strToBytes(pwd)));
		}, StringRes.get("解散"), StringRes.get("请输入登录密码"), null, null, null, android.text.InputType.TYPE_CLASS_TEXT | android.text.InputType.TYPE_TEXT_VARIATION_PASSWORD);
		// True as soon as the confirm or password box shows; the user may still cancel there.
		return true;
	}
	/** A file from the app's assets, or null. */
	public static byte[] readAssetBytes(Context ctx, String name) {
		// A missing asset throws FileNotFoundException, an IOException, so it gives null like any
		// read failure.
		try (InputStream in = ctx.getAssets().open(name)) {
			ByteArrayOutputStream out = new ByteArrayOutputStream();
			byte[] buf = new byte[8192];
			// Reads in 8 KB chunks until read stops returning bytes.
			for (int n; (n = in.read(buf)) > 0; ) out.write(buf, 0, n);
			return out.toByteArray();
		} catch (IOException e) {
			return null;
		}
	}
	public static void refreshAfterRestore() {
		refreshMap(true, false);
	}
	/** Redraws the main map. */
	public static void refreshMap(boolean all, boolean unused) {
		// Only the main screen is redrawn; with none the call has no effect.
		if (AppContext.mainActivity != null) AppContext.mainActivity.refreshMap();
	}
	public static void refreshMap(aldadorMapActivity a, boolean all) {
		// A null screen is ignored.
		if (a != null) a.refreshMap();
	}
	public static void refreshObjList() {
		refreshMap(true, false);
	}
	public static void refreshObjTree() {
		refreshMap(true, false);
	}
	public static void refreshObjTree(boolean all, boolean unused) {
		// Same redraw as refreshMap(boolean, boolean).
		refreshMap(all, unused);
	}
	/** Opens the system's location settings. */
	public static void requestLocationService(Activity act, boolean unused) {
		// The app learns the result only by checking isLocationAvailable again afterwards.
		act.startActivity(new Intent(android.provider.Settings.ACTION_LOCATION_SOURCE_SETTINGS));
	}
	public static void requestPermission(Activity act, String perm, int requestCode) {
		// Activity.requestPermissions needs API 23; the answer reaches act's
		// onRequestPermissionsResult under requestCode.
		act.requestPermissions(new String[]{perm}, requestCode);
	}
	public static void resetErrState() {
		
	}
	/** Stops following a friend on the map. */
	public static void resetFollowState() {
		// With no main screen nothing happens.
		if (AppContext.mainActivity != null) AppContext.mainActivity.stopFollow();
	}
	public static int resolveColor(int groupId, int index, int color, boolean tmp) {
		// resolveColor, resolveDisplayColor, resolveFontColor, resolveGroupColor and
		// resolveShapeColor all give getGroupColor's result; font and shape colours get no
		// separate rule.
		return getGroupColor(groupId, index, color, tmp);
	}
	public static int resolveDisplayColor(int groupId, int index, int color, boolean tmp) {
		return getGroupColor(groupId, index, color, tmp);
	}
	public static int resolveFontColor(int groupId, int index, int color, boolean tmp) {
		return getGroupColor(groupId, index, color, tmp);
	}
	public static int resolveGroupColor(int groupId, int index, int color, boolean tmp) {
		return getGroupColor(groupId, index, color, tmp);
	}
	public static int resolveShapeColor(int groupId, int index, int color, boolean tmp) {
		return getGroupColor(groupId, index, color, tmp);
	}
	public static void restartHidePlugin(boolean show) {
		// GONE rather than INVISIBLE, so the hidden side panel takes no layout space.
		if (AppContext.mainActivity != null) AppContext.mainActivity.layoutSideD.setVisibility(show ? View.VISIBLE : View.GONE);
	}
	public static void restartServices(boolean a0) {
		
	}
	/** Finishes a file open that was started while the app was in the background. */
	public static void restoreFromBackground() {
		// Runs on the caller's thread; the engine finishes the pending open.
		JNIOMapSrv.EndOpenFile();
	}
	public static void runAfterCheck(Activity act, Runnable action) {
		// runAfterCheck and runWithCusMapCheck both apply runWithCheck's readiness test.
		runWithCheck(act, action);
	}
	public static void runWithCusMapCheck(Activity act, Runnable action) {
		runWithCheck(act, action);
	}
	/** Writes the engine's configuration to its database. */
	public static void saveConfig() {
		// The two flags go to the engine exactly as given.
		JNIOMapSrv.DbSaveCfg(true, false);
	}
	/** A fill-pattern picture scaled to the screen density. */
	public static Bitmap scalePatternBitmap(Bitmap b) {
		// The scale factor is the display density. Example: density 3 asks BitmapUtil.scale for
		// three times the size.
		return BitmapUtil.scale(b, aldadorMapApp.getAppContext().getResources().getDisplayMetrics().density);
	}
	public static int scaleSize(Activity act, float dp) {
		// Same conversion as dpToPx(Activity, float).
		return dpToPx(act, dp);
	}
	/** Shows custom map idCusMap on the main map. */
	public static void selectCustomMap(Activity act, int idCusMap, boolean a2, Object a3) {
		// Only idCusMap reaches the main screen; with no main screen nothing happens.
		if (AppContext.mainActivity != null) AppContext.mainActivity.selectCustomMap(idCusMap);
	}
	public static void sendEmail(Activity act, String text) {
		// The text goes to the mail app through sendMailTxtByIntent.
		sendMailTxtByIntent(act, text);
	}
	/** Opens a mail app with a file attached; text (may be null) is the body. */
	public static void sendMailAttachByIntent(Activity act, String path, String text) {
		// application/octet-stream lets any app that accepts files offer itself.
		Intent it = new Intent(Intent.ACTION_SEND).setType("application/octet-stream");
		// The subject is the file's own name: /x/a.kml gives a.kml.
		it.putExtra(Intent.EXTRA_SUBJECT, new File(path).getName());
		if (text != null) it.putExtra(Intent.EXTRA_TEXT, text);
		// A path outside the provider's configured folders makes getUriForFile throw
		// IllegalArgumentException before anything opens.
		it.putExtra(Intent.EXTRA_STREAM, fileUri(act, path));
		// Without the read grant the receiving app could not open the content URI.
		it.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
		// A chooser is shown each time, even when a default mail app is set.
		act.startActivity(Intent.createChooser(it, null));
	}
	public static void sendMailAttachByIntent(Activity act, String name, byte[] data) {
		File f = new File(act.getCacheDir(), name);
		// The bytes are written to the cache folder first, and the mail opens only if writing
		// succeeded, with no body. The (String) cast picks the path overload, since a bare null
		// would match the byte[] one too.
		if (WriteByteToFile(f.getAbsolutePath(), data)) sendMailAttachByIntent(act, f.getAbsolutePath(), (String) null);
	}
	/** A content: URI (FileProvider) for a file, to hand to another app. */
	public static Uri fileUri(Context ctx, String path) {
		return androidx.core.content.FileProvider.getUriForFile(ctx, ctx.getPackageName() + ".fileprovider", new File(path));
	}
	public static void sendMailTxtByIntent(Activity act, String text) {
		// mailto: with no address leaves the recipient to the user; ACTION_SENDTO limits the
		// choice to apps that handle that scheme.
		Intent it = new Intent(Intent.ACTION_SENDTO, Uri.parse("mailto:"));
		it.putExtra(Intent.EXTRA_TEXT, text);
		act.startActivity(Intent.createChooser(it, null));
	}
	/** Opens the SMS app to a number (may be empty) with a body. */
	public static void sendSms(Activity act, String phone, String body) {
		// Example: phone 123 gives smsto:123; null gives smsto: with no number.
		Intent it = new Intent(Intent.ACTION_SENDTO, Uri.parse("smsto:" + (phone == null ? "" : phone)));
		// sms_body is the extra SMS apps read for the prefilled text.
		it.putExtra("sms_body", body);
		act.startActivity(it);
	}
	public static void setDragBtnMode(boolean a0) {
		
	}
	/** Hides (or shows) the status bar. */
	public static void setFullScreen(Activity act, boolean full) {
		// FLAG_FULLSCREEN is added or cleared on act's window only.
		if (full) act.getWindow().addFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
		else act.getWindow().clearFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
	}
	/** Sets the location update interval (ms) the location sources use. */
	public static void setLocationInterval(int ms) {
		// Only stores the value in AppConfig; nothing running is restarted here.
		AppConfig.locationInterval = ms;
	}
	/** Keeps the screen on (or lets it sleep) while this screen shows. */
	public static void setScreenOn(Activity act, boolean on) {
		// FLAG_KEEP_SCREEN_ON is tied to this window, so the screen may sleep again once it
		// closes.
		if (on) act.getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
		else act.getWindow().clearFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
	}
	public static void setSignMode(Activity act, boolean a1) {
		
	}
	public static void setStep(Activity act, int step) {
		// Same steps as initWindow.
		initWindow(act, step);
	}
	public static void setTextViewTxt(TextView v, String text) {
		// A null view is ignored, so callers need not check for layouts that lack it.
		if (v != null) v.setText(text);
	}
	public static void setViewVisibility(View v, int visibility) {
		// Same null rule as setTextViewTxt.
		if (v != null) v.setVisibility(visibility);
	}
	/** Makes an edit box a multi-line comment field. */
	public static void setupCommentEdit(EditText e) {
		// Multi-line text input, so Enter inserts a line break.
		e.setInputType(android.text.InputType.TYPE_CLASS_TEXT | android.text.InputType.TYPE_TEXT_FLAG_MULTI_LINE);
		// Horizontal scrolling off lets long lines wrap instead of running sideways.
		e.setHorizontallyScrolling(false);
		// The box grows up to five lines and scrolls beyond that.
		e.setMaxLines(5);
	}
	public static void setupEditMode(EditText e) {
		// setupEditMode, setupEditText and setupEditor all make the same comment field.
		setupCommentEdit(e);
	}
	public static void setupEditText(EditText e) {
		setupCommentEdit(e);
	}
	public static void setupEditor(EditText e) {
		setupCommentEdit(e);
	}
	/** Applies the full-screen setting to a screen. */
	public static void setupWindow(Activity act) {
		// AppSettings.fullScreen is read at call time, so each screen follows the current setting
		// when it is set up.
		applyFullScreen(act, AppSettings.fullScreen);
	}
	public static void shareFileList(Activity act, String[] paths, boolean toFriend) {
		// Same sharing as shareFiles.
		shareFiles(act, paths, toFriend);
	}
	/** Hands files to another app through the system share sheet. */
	public static void shareFiles(Activity act, String[] paths, boolean toFriend) {
		ArrayList<Uri> uris = new ArrayList<>();
		// Every path becomes a FileProvider URI, and a path outside the provider's folders throws
		// before anything is shared.
		for (String p : paths) uris.add(fileUri(act, p));
		Intent it = new Intent(uris.size() == 1 ? Intent.ACTION_SEND : Intent.ACTION_SEND_MULTIPLE).setType("*/*");
		if (uris.size() == 1) it.putExtra(Intent.EXTRA_STREAM, uris.get(0));
		else it.putParcelableArrayListExtra(Intent.EXTRA_STREAM, uris);
		// The read grant lets the receiving app open every URI passed.
		it.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
		act.startActivity(Intent.createChooser(it, null));
	}
	public static void shareToFriend(Activity act, int objId, int requestCode, boolean allowZeroFnd, boolean company) {
		// Same picker as shareObj.
		shareObj(act, objId, requestCode, allowZeroFnd, company);
	}
	public static boolean shouldPassUserName() {
		return true;
	}
	/** Tells whether attachment attaId was added to object objId (ret non-zero); bkCount more wait to back up. */
	public static void showAttachResult(int objId, long attaId, int ret, int bkCount) {
		String msg = StringRes.get(ret != 0 ? "添加附件成功" : "添加附件失败");
		// Example: a success with 3 pending backups appends " (3)" to the success text; a failure
		// never shows the count.
		if (ret != 0 && bkCount > 0) msg += StringRes.format(" (%d)", bkCount);
		// Uses the application context, so the toast needs no screen.
		showToast(aldadorMapApp.getAppContext(), msg);
	}
	public static boolean showCheckVipLevelDlg(Activity act, String msg) {
		// Same test as checkVip(act, msg).
		return checkVip(act, msg);
	}
	/** The one colour picker: reports the picked colour (an Integer). */
	public static void showColorPicker(Context act, int color, ColorPickCallback cb) {
		// The picked colour reaches cb.onCallback boxed as an Integer.
		new ColorPickerDialog(act, c -> cb.onCallback(c), color).show();
	}
	/** Opens the area page as ChooseMapPadActivity does (AppUtil.openPage). */
	public static void showCresdaArea(Activity act, int link, boolean option) {
		AppUtil.openPage(act, link, option);
	}
	/** A date picker starting at ymd ({year, month 1..12, day}); bounds in seconds (0: none); reports a DateEntity. */
	public static boolean showDatePicker(Activity act, int[] ymd, ObjectCallback cb, long minSec, long maxSec) {
		// DatePickerDialog months are 0-based, so the month drops by 1 going in and rises by 1
		// coming out. Example: month 12 opens at index 11 and is reported as 12.
		DatePickerDialog d = new DatePickerDialog(act, (v, y, m, day) -> cb.onResult(new com.aldador.customView.DateEntity(y, m + 1, day)), ymd[0], ymd[1] - 1, ymd[2]);
		// Bounds arrive in seconds and DatePicker wants milliseconds, hence the * 1000; 0 leaves
		// that side open.
		if (minSec != 0) d.getDatePicker().setMinDate(minSec * 1000);
		if (maxSec != 0) d.getDatePicker().setMaxDate(maxSec * 1000);
		d.show();
		// True as soon as the picker shows; the date arrives later through cb.
		return true;
	}
	/** Says an operation failed, with its error code. */
	public static void showErrorCode(Activity act, int code) {
		// Example: code 5 appends [5] to the failure text.
		showDialog3Btn(act, null, StringRes.format("%s[%d]", StringRes.get("操作失败"), code), null, null, null, null, null, null);
	}
	/** The name's insert-at-end icon: the cursor goes to the end of the name. */
	public static void showInsertEndMenu(Activity act, EditText e) {
		// Only the caret moves; no menu opens.
		moveCursorToEnd(act, e);
	}
	/** Focuses an edit box and shows the soft keyboard for it. */
	public static void showKeyboard(Activity act, EditText e) {
		// Focus first, since showSoftInput acts on the view that holds focus.
		e.requestFocus();
		((android.view.inputmethod.InputMethodManager) act.getSystemService(Context.INPUT_METHOD_SERVICE)).showSoftInput(e, 0);
	}
	public static void showLatLngOnMap(VcLatLngLv ll) {
		// showLatLngOnMap and showMapObject both move the map through moveMapTo(VcLatLngLv).
		moveMapTo(ll);
	}
	public static void showMapObject(VcLatLngLv ll) {
		moveMapTo(ll);
	}
	public static void showNameInputHelper(Activity act, EditText e) {
		// Same as showInsertEndMenu: the caret goes to the end.
		showInsertEndMenu(act, e);
	}
	/** Says which maps (by id) a custom map needs but the app does not have. */
	public static void showNoInnerMaps(int[] mapIds) {
		// The heading text comes first, then one line per map id with the name the engine gives.
		StringBuilder sb = new StringBuilder(StringRes.get("以下地图不存在"));
		for (int id : mapIds) sb.append('\n').append(JNIOMapSrv.GetMapUtf8NameByID(id, false));
		// The dialog goes to the top screen; with none recorded the message is dropped.
		if (AppContext.topActivity != null) showDialog3Btn(AppContext.topActivity, null, sb.toString(), null, null, null, null, null, null);
	}
	public static void showNotice(Activity act, Object a1) {
		
	}
	public static ProgressHandle showProgress(Context act, String msg, Object data) {
		// No command (0) and not cancelable, so the caller must close it.
		return showWaitingDialog(act, msg, 0, data, false);
	}
	/** A wait message with a cancel button (b1) calling l1; its screen updates it. */
	public static progressDlgType showProgress(Context act, String title, String msg, DialogInterface.OnClickListener l1, String b1) {
		// The returned dialog is the caller's to update and close.
		return showProgressDialog(act, title, msg, l1, b1);
	}
	public static ProgressHandle showProgress(Context act, String msg, int cmd, Object data, boolean cancelable) {
		// cmd 0 registers no callback; see showWaitingDialog.
		return showWaitingDialog(act, msg, cmd, data, cancelable);
	}
	public static ProgressHandle showProgress(Context act, int cmd, Object data, boolean cancelable) {
		// The message is the fixed waiting-for-network-request text.
		return showWaitingDialog(act, StringRes.get("正在等待网络请求结果"), cmd, data, cancelable);
	}
	/** Opens the QR code image of a group (named after it), or says it cannot be made. */
	public static void showQunQrCode(Activity act, long qunId, boolean company, String qunName) {
		byte[] qr = JNIOCommon.CreateQunQRcodeLogoImage(qunId, company);
		// A null or empty image means the engine could not make it, and an error dialog shows
		// instead.
		if (qr == null || qr.length == 0) {
			showMessage(act, null, StringRes.get("操作失败"));
			return;
		}
		VcMemData mem = JNIOCommon.ByteArrayToMemData(qr);
		// The memory block carries the file name, the group's name plus .png.
		mem.sData = StringRes.format("%s%s", qunName, ".png");
		Bundle b = new Bundle();
		// ShowImgActivity reads the image from the oMemData extra; putSerializable needs VcMemData
		// to be Serializable.
		b.putSerializable("oMemData", mem);
		b.putBoolean("qr", true);
		ViewUtil.startActivity(act, ShowImgActivity.class, b);
	}
	public static void showStatusBar(Activity act, boolean show) {
		// show true clears FLAG_FULLSCREEN; show false sets it.
		setFullScreen(act, !show);
	}
	/** A short toast, on the UI thread (worker threads such as ChatActivity.sendFile call it too). */
	public static void showTip(Context act, String msg) {
		// Posting through ThreadUtil.runOnUi lets any thread call this, since Toast.makeText must
		// run on a thread with a Looper.
		ThreadUtil.runOnUi(() -> Toast.makeText(act, msg, Toast.LENGTH_SHORT).show());
	}
	public static void showToast(Context act, String msg) {
		// showToast behaves exactly like showTip.
		showTip(act, msg);
	}
	public static ProgressHandle showWait(Context act, int cmd, Object data, boolean cancelable) {
		// showWait and showWaitDialog open the default network wait through showProgress.
		return showProgress(act, cmd, data, cancelable);
	}
	public static ProgressHandle showWaitDialog(Context act, int cmd, Object data, boolean cancelable) {
		return showProgress(act, cmd, data, cancelable);
	}
	public static ProgressHandle showWaitDialog(Context act, int cmd, Object data, boolean cancelable, boolean unused) {
		return showProgress(act, cmd, data, cancelable);
	}
	public static void showWheelDialog(Activity act, String text, int width, int fmt, double value, int max, ColorPickCallback cb) {
		// Despite the name, this opens the coordinate input box of showLatLngPicker.
		showLatLngPicker(act, text, width, fmt, value, max, cb);
	}
	public static <T> void startActivity(Activity act, Class<T> cls, Bundle b) {
		// The extras are copied into the intent only when b is given.
		Intent intent = new Intent(act, cls);
		if (b != null) intent.putExtras(b);
		act.startActivity(intent);
	}
	public static <T> void startActivityForResult(Activity act, Class<T> cls, int requestCode, Bundle b) {
		// The result reaches act's onActivityResult under requestCode.
		Intent it = new Intent(act, cls);
		if (b != null) it.putExtras(b);
		act.startActivityForResult(it, requestCode);
	}
	public static String startCamera(Activity act, int flags, boolean checkPerm, int quality, boolean a4, boolean a5) {
		// Same as openCamera, including the static cameraPath it sets.
		return openCamera(act, flags, checkPerm, quality, a4, a5);
	}
	/** Starts editing on the map: no drawing mode chosen yet, the drawing tip shown until a tool is picked. */
	public static void startEdit(Object a0) {
		// Needs the main screen. The down mode is reset first, then the tip control and the edit
		// button image are updated.
		AppContext.mainActivity.SetDownMode(0);
		AppContext.mainActivity.hideTipControl(true);
		AppContext.mainActivity.signEdit.refreshEditBtnImage();
	}
	/** Opens the QR scan screen; its HmsScan comes back under requestCode as extra "SCAN_RESULT". */
	public static void startScanQr(Activity act, int requestCode) {
		act.startActivityForResult(new Intent(act, com.huawei.hms.hmsscankit.ScanKitActivity.class), requestCode);
	}
	public static void startWebService() {
		
	}
	/**
	 * Same list as subtract.
	 */
	public static ArrayList<Integer> subtractSet(HashSet<Integer> ids, HashSet<Integer> excluded) { return subtract(ids, excluded); }
	public static boolean supportsCameraPreview() {
		// FEATURE_CAMERA_ANY counts front, back and external cameras.
		return aldadorMapApp.getAppContext().getPackageManager().hasSystemFeature(android.content.pm.PackageManager.FEATURE_CAMERA_ANY);
	}
	/**
	 * Same set as toIntegerSet.
	 */
	public static LinkedHashSet<Integer> toIdSet(int[] ids) { return toIntegerSet(ids); }
	public static int[] toIntArray(Integer[] values) {
		// A null array gives null, not an empty array.
		if (values == null) return null;
		int[] r = new int[values.length];
		// Each element is unboxed, so a null element throws NullPointerException.
		for (int i = 0; i < r.length; i++) r[i] = values[i];
		return r;
	}
	public static int[] toIntArray(Collection<Integer> values) {
		// Goes through the Integer[] form, so the collection's iteration order is kept.
		return values == null ? null : toIntArray(values.toArray(new Integer[0]));
	}
	/**
	 * Same as toIntArray(Collection).
	 */
	public static int[] listToIntArray(Collection<Integer> values) { return toIntArray(values); }
	public static ArrayList<Integer> toIntList(int[] values) {
		// Same list as intArrayToList, empty for null.
		return intArrayToList(values);
	}
	public static Integer[] toIntegerArray(int[] values) {
		// null stays null here, unlike toIntList.
		return values == null ? null : intArrayToList(values).toArray(new Integer[0]);
	}
	public static LinkedHashSet<Integer> toIntegerSet(int[] values) {
		// Keeps first-seen order and drops duplicates: {3, 1, 3} gives {3, 1}.
		return new LinkedHashSet<>(intArrayToList(values));
	}
	/** Converts an Android fix; unless real is set its coordinates are Google (GCJ) ones and are converted. */
	public static LocationInfo toLocationInfo(Location loc, boolean real) {
		// A null fix gives null.
		if (loc == null) return null;
		VcLatLng l = new VcLatLng();
		l.lng = loc.getLongitude();
		l.lat = loc.getLatitude();
		// GoogleLlToRealL converts l in place, and it runs before set, so the stored position is
		// the real one.
		if (!real) JNIOCommon.GoogleLlToRealL(l);
		LocationInfo li = new LocationInfo();
		// Altitude and fix time are copied whether or not the fix has an altitude; hasAltitude,
		// set below, tells readers if it means anything.
		li.set(l.lat, l.lng, loc.getAltitude(), loc.getTime());
		li.provider = loc.getProvider();
		li.hasAltitude = loc.hasAltitude();
		li.speed = loc.getSpeed();
		li.accuracy = loc.getAccuracy();
		// The bearing is copied unchanged, in degrees as Location reports it.
		li.head = loc.getBearing();
		return li;
	}
	public static long[] toLongArray(Long[] values) {
		// Same null rules as toIntArray: null gives null and a null element throws on unboxing.
		if (values == null) return null;
		long[] r = new long[values.length];
		for (int i = 0; i < r.length; i++) r[i] = values[i];
		return r;
	}
	/**
	 * Same list as union.
	 */
	public static ArrayList<Integer> unionSet(HashSet<Integer> ids, HashSet<Integer> added) { return union(ids, added); }
	public static void updateWebService(boolean a0) {
		
	}
	public static boolean useExtMsgId(boolean a0) {
		return false;
	}
	/** Android 7+ forbids file:// paths to other apps, so sharing goes through FileProvider. */
	public static boolean useFileProvider() {
		// API 24 (N) and up.
		return Build.VERSION.SDK_INT >= Build.VERSION_CODES.N;
	}
	/** Applies AppSettings.themeMode (0 follow system, 1 dark, 2 light); with recreate 1 the activity is rebuilt in it. */
	public static void applyTheme(Activity act, int recreate) {
		// Example: themeMode 1 gives MODE_NIGHT_YES and 2 gives MODE_NIGHT_NO; 0 and any other
		// value follow the system.
		int m = AppSettings.themeMode == 1 ? androidx.appcompat.app.AppCompatDelegate.MODE_NIGHT_YES
			: AppSettings.themeMode == 2 ? androidx.appcompat.app.AppCompatDelegate.MODE_NIGHT_NO
			: androidx.appcompat.app.AppCompatDelegate.MODE_NIGHT_FOLLOW_SYSTEM;
		// setDefaultNightMode applies to the whole process, not only to act.
		androidx.appcompat.app.AppCompatDelegate.setDefaultNightMode(m);
		// recreate 1 rebuilds act so it draws in the new mode; any other value, or a null act,
		// leaves it alone.
		if (recreate == 1 && act != null) act.recreate();
	}
	/** A text telling a position: title, then the coordinates as the engine writes them (and the heading when known). */
	public static String buildLocationMessage(double lat, double lng, double heading, String title) {
		// The coordinate line is the text the engine writes for these lat/lng values.
		String s = StringRes.format("%s\n%s", title, JNIOMapSrv.GetMapSignLlTxt(lat, lng, false));
		// A negative heading means unknown and is left out; 0 is shown. Example: heading 87.6 adds
		// the direction label and 88°.
		return heading >= 0 ? StringRes.format("%s\n%s: %.0f°", s, StringRes.get("方向"), heading) : s;
	}
	/** A text message with a named position and its altitude (metres). */
	public static String buildLocationSms(double lat, double lng, double altitude, String name) {
		// Example: altitude 12.34 prints as 12.3m, one decimal place.
		return StringRes.format("%s\n%s\n%s: %.1fm", name, JNIOMapSrv.GetMapSignLlTxt(lat, lng, false), StringRes.get("海拔"), altitude);
	}
	public static String buildSmsText(double lat, double lng, int altitude, String name) {
		// The int altitude widens to double, so 12 prints as 12.0m.
		return buildLocationSms(lat, lng, altitude, name);
	}
	/** Switches the main map to map type mapId. */
	public static void changeMap(aldadorMapActivity a, int mapId, boolean real, Object unused) {
		// Only the map type changes; the map is not re-centred.
		if (a != null) a.setMapType(mapId);
	}
	/** Whether start-up is done: no start-up notice (AppContext.startupInfo) is waiting. */
	public static boolean checkStartup(Activity act) {
		// Cleared by showStartupPrompt unless it is called with keep.
		return AppContext.startupInfo == null;
	}
	public static boolean checkVipAccess(Activity act, String msg) {
		// checkVipAccess, checkVipFeature, checkVipFunc, checkVipFunction, checkVipLevel and
		// checkVipPermission all defer to checkVip; the forms without a level test level 1.
		return checkVip(act, msg);
	}
	public static boolean checkVipFeature(Activity act, String msg) {
		return checkVip(act, msg);
	}
	public static boolean checkVipFeature(Activity act, String msg, int level) {
		return checkVip(act, msg, level);
	}
	public static boolean checkVipFunc(Activity act, String msg, int level) {
		return checkVip(act, msg, level);
	}
	public static boolean checkVipFunction(Activity act, String msg, int level) {
		return checkVip(act, msg, level);
	}
	public static boolean checkVipLevel(Activity act, String msg, int level) {
		return checkVip(act, msg, level);
	}
	public static boolean checkVipPermission(Activity act, String msg, int level) {
		return checkVip(act, msg, level);
	}
	/** Puts text on the clipboard and toasts doneMsg. */
	public static void copyText(Activity act, String text, String doneMsg) {
		ClipboardManager cm = (ClipboardManager) act.getSystemService(Context.CLIPBOARD_SERVICE);
		// The clip has no label; it replaces whatever the clipboard held.
		cm.setPrimaryClip(ClipData.newPlainText(null, text));
		// A null doneMsg copies silently.
		if (doneMsg != null) showTip(act, doneMsg);
	}
	public static void copyToClipboard(Activity act, String text, String doneMsg) {
		copyText(act, text, doneMsg);
	}
	public static SettingItem createLineTypeSelector(Activity act, int cur) {
		// The line type list built by createLineTypeList, handed back as a SettingItem.
		return createLineTypeList(act, cur);
	}
	public static ProgressHandle createProgressDialog(Context act, String msg, Object data) {
		// Same wait as showProgress(act, msg, data).
		return showProgress(act, msg, data);
	}
	/** A plain wait dialog with a message (no server command). */
	public static WaitDialog createWaitDialog(Context act, String msg, Object data) {
		// Unlike showWaitingDialog, no command callback is registered, and the dialog cannot be
		// cancelled by the user, so the caller must dismiss it.
		WaitDialog d = new WaitDialog(act);
		d.oData = data;
		d.setMessage(msg);
		d.setCancelable(false);
		d.show();
		return d;
	}
	public static String filterText(String text) {
		// Same cleaning as prepareFilterText.
		return prepareFilterText(text);
	}
	/**
	 * Same as updateUserTree.
	 */
	public static void finishList(ListItem root) { updateUserTree(root); }
	/** The address at a position from the system geocoder, or its coordinates as text when there is none. */
	public static String getAddress(Activity act, double lng, double lat) {
		try {
			// Geocoder takes latitude first although this method takes longitude first. This
			// synchronous form may block on a network lookup, so keep it off the UI thread.
			List<Address> l = new Geocoder(act).getFromLocation(lat, lng, 1);
			// Only the first result's first address line is used.
			if (l != null && !l.isEmpty() && l.get(0).getAddressLine(0) != null) return l.get(0).getAddressLine(0);
		} catch (IOException e) {
			// An I/O failure is logged and falls through to the coordinate text, as does an empty
			// result.
			LogUtil.warn("oFun", "geocoder: %s", e);
		}
		return JNIOMapSrv.GetMapSignLlTxt(lat, lng, false);
	}
	/** The main map view's {width, height} in pixels. */
	public static int[] getMapViewSize(aldadorMapActivity a) {
		// Size of the main map view, not of the whole screen.
		return new int[]{a.getViewWidth(), a.getViewHeight()};
	}
	public static byte[] getSignIconBuf(int type, int ico, int scale) {
		// An ico of 0 or below falls back to the object type's picture; scale applies only to the
		// mark picture.
		return ico > 0 ? JNIOMapSrv.GetSignAttaImgPng(ico, scale, false, false) : JNIOMapSrv.GetMapObjImgBuf(type, false);
	}
	public static String getTmpFilePath(String name) {
		return cachePath(name);
	}
	/** Shows an object: its 3D view in 3D mode, else the map centred on its position. */
	public static void gotoObjectView(VcLatLngLv ll, VcMapObj3DView view3d, boolean real) {
		// In full 3D mode the engine's last 3D view is replaced first, so the 3D view opens on the
		// object; the 2D map moves either way.
		if (view3d != null && JNIOMapSrv.Is3DFullMode()) JNIOMapSrv.DbSetLast3DView(view3d);
		moveMapTo(ll.lng, ll.lat, ll.iLevel, real, true);
	}
	public static int indexOf(long v, long[] arr) {
		// Linear search returning the first match; a null array gives -1.
		if (arr != null) for (int i = 0; i < arr.length; i++) if (arr[i] == v) return i;
		return -1;
	}
	/** The index of v in arr, or -1. */
	public static int indexOf(int v, int[] arr) {
		// First match wins: {4, 7, 7} searched for 7 gives 1.
		if (arr != null) for (int i = 0; i < arr.length; i++) if (arr[i] == v) return i;
		return -1;
	}
	/** The index of v in arr from start, or -1. */
	public static int indexOf(int[] arr, int v, int start) {
		// Searching starts at start; a start at or past the end gives -1.
		for (int i = start; arr != null && i < arr.length; i++) if (arr[i] == v) return i;
		return -1;
	}
	public static boolean isTopActivity(Activity act) {
		// Identity comparison with the screen AppContext records as topmost.
		return AppContext.topActivity == act;
	}
	public static boolean isValidLatLng(Activity act, double lat, double lng) {
		// Same test and dialog as checkLatLng, with latitude first.
		return checkLatLng(act, lat, lng);
	}
	public static String joinPath(Context ctx, String sub) {
		// Same path as getAppPath.
		return getAppPath(ctx, sub);
	}
	public static void locateOnMap(double lng, double lat, int level, boolean real, boolean refresh) {
		// locateOnMap, moveMapCenter, locateMap and setMapCenter all end in moveMapTo.
		moveMapTo(lng, lat, level, real, refresh);
	}
	public static void locateOnMap(VcLatLngLv ll, VcMapObj3DView view3d, boolean real) {
		// Same as gotoObjectView.
		gotoObjectView(ll, view3d, real);
	}
	public static Intent makeAttachIntent(float a0, double a1, double a2, Activity a3, int a4, int a5, Intent a6, Object a7, String[] a8, int a9, int[] a10, boolean a11) {
		return null;
	}
	public static void moveMapCenter(double lng, double lat, int level, boolean real, boolean refresh) {
		moveMapTo(lng, lat, level, real, refresh);
	}
	public static void moveMapToLl(VcLatLngLv ll, VcMapObj3DView view3d, boolean real) {
		gotoObjectView(ll, view3d, real);
	}
	public static void moveToLatLng(double lng, double lat, int level, boolean real, int animMs, int flag) {
		// Always refreshes through the five-argument moveMapTo.
		moveMapTo(lng, lat, level, real, true);
	}
	/** A temporary map object (iType 7 mark, 13 shape) was saved as idObj: the main map drops its temporary copy. */
	public static void onTmpObjSaved(Activity act, int idObj, int iType) {
		// Only the main map screen holds the temporary copy; a call from any other screen changes
		// nothing.
		if (act instanceof aldadorMapActivity) ((aldadorMapActivity) act).clearTmpObj();
	}
	/** Shows the mark in another map app: a route to it (route) or the place with its name. */
	public static void openThirdPartyMap(Activity act, boolean route, String name, VcMapSign sign, Boolean unused) {
		VcLatLng ll = new VcLatLng();
		ll.lng = sign.mp.lng;
		ll.lat = sign.mp.lat;
		// A mark stored in non-real coordinates is converted first, so the other app gets real
		// lat/lng.
		if (sign.bRealLl == 0) JNIOCommon.GoogleLlToRealL(ll);
		// Locale.US keeps the decimal point a dot; a comma would break the URI. %f prints six
		// decimals.
		String uri = route
				? String.format(java.util.Locale.US, "https://www.google.com/maps/dir/?api=1&destination=%f,%f", ll.lat, ll.lng)
				: String.format(java.util.Locale.US, "geo:%f,%f?q=%f,%f(%s)", ll.lat, ll.lng, ll.lat, ll.lng, android.net.Uri.encode(name == null ? "" : name));
		try {
			act.startActivity(new Intent(Intent.ACTION_VIEW, android.net.Uri.parse(uri)));
		} catch (android.content.ActivityNotFoundException e) {
			showTip(act, StringRes.get("不支持该功能"));
		}
	}
	/**
	 * Same as prepareUserTree.
	 */
	public static void prepareList(ListItem root) { prepareUserTree(root); }
	/** After a user tree is (re)built under root: sets the nodes' tree lines. */
	public static void prepareUserTree(ListItem root) {
		// Lines are set on root's children list through ListItem.updateLines.
		ListItem.updateLines(root.children);
	}
	public static void refreshMapState(aldadorMapActivity a, boolean all) {
		// refreshMapState, refreshTmpObjs and updateMapActivity all redraw the given screen
		// through refreshMap.
		refreshMap(a, all);
	}
	public static void refreshTmpObjs(aldadorMapActivity a, boolean all) {
		refreshMap(a, all);
	}
	public static void refreshTmpObjs(boolean all, boolean unused) {
		refreshMap(all, unused);
	}
	/** What to do when a map script ends without looping: any action other than 0 closes the tour. */
	public static void runEndScriptAction(aldadorMapActivity a, int action) {
		// action 0 keeps the tour open.
		if (action != 0) a.TourSession.close();
	}
	/** Runs a map-screen command (by its number) on the map screen. */
	public static void runMenuCmd(Activity act, int cmd, boolean unused, Object arg) {
		// The command goes to the main screen whatever screen act is; with no main screen it is
		// dropped.
		if (AppContext.mainActivity != null) AppContext.mainActivity.runCommand(cmd);
	}
	/** Sends a file as a mail attachment (subject: its name). */
	public static void sendMail(Activity act, String path, String name) {
		// name becomes the mail's body text, not the attachment's name; the subject is the file's
		// own name.
		sendMailAttachByIntent(act, path, name);
	}
	public static void sendMailWithFile(Activity act, String path, String name) {
		// Same as sendMail.
		sendMailAttachByIntent(act, path, name);
	}
	/** An object (Serializable) as bytes. */
	public static byte[] serialize(Object o) throws IOException {
		ByteArrayOutputStream bo = new ByteArrayOutputStream();
		try (ObjectOutputStream out = new ObjectOutputStream(bo)) {
			// A non-Serializable object throws NotSerializableException.
			out.writeObject(o);
		}
		// The stream is closed before toByteArray, so its buffered end is already in bo.
		return bo.toByteArray();
	}
	public static void setAppFlag(int key, boolean on) {
		// The (Object) cast boxes key and picks the Object overload directly.
		setFlag((Object) key, on);
	}
	public static void setBoolSetting(Object key, boolean on) {
		// Every key form ends in setFlag(Object, boolean), so an int key and the same Integer are
		// one flag.
		setFlag(key, on);
	}
	public static void setBoolSetting(int key, boolean on) {
		setFlag((Object) key, on);
	}
	public static void setBusy(Object key, boolean on) {
		// Same flag handling as setFlag.
		setFlag(key, on);
	}
	/** Marks a long operation (key) as running or done; while any runs, AppConfig.blocked is set and actions are refused. */
	public static void setFlag(Object key, boolean on) {
		// Every change happens under the BUSY lock, so threads starting and ending operations
		// cannot leave blocked out of step with the set.
		synchronized (BUSY) {
			// Adding a key twice counts once, so a single false ends it. Keys match by equals:
			// Integer 3 and a boxed int 3 are one key, Long 3 is another.
			if (on) BUSY.add(key);
			else BUSY.remove(key);
			// Recomputed on every change: true while any key remains.
			AppConfig.blocked = !BUSY.isEmpty();
		}
	}
	/**
	 * The set of running operation keys; it also serves as its own lock.
	 */
	static final HashSet<Object> BUSY = new HashSet<>();
	public static void setFlag(int key, boolean on) {
		// The cast is required: without it this call would pick this same int overload and recurse
		// forever.
		setFlag((Object) key, on);
	}
	public static void setKeepScreenOn(Activity act, boolean on) {
		// Same as setScreenOn.
		setScreenOn(act, on);
	}
	public static void setMapCenter(double lng, double lat, int level, boolean real) {
		moveMapTo(lng, lat, level, real, true);
	}
	/** Shows whether a track is being recorded. */
	public static void setRecordIndicator(aldadorMapActivity a, boolean recording) {
		// No screen, no change.
		if (a == null) return;
		// The flag is set before refreshLayout, so the layout reads the new state.
		a.trackStatus.recording = recording;
		a.refreshLayout();
	}
	public static void setSetting(Object key, boolean on) {
		// Same flag handling as setFlag.
		setFlag(key, on);
	}
	/** Shares a map object with friends: opens the friend picker for it (result to requestCode). */
	public static void shareObj(Activity act, int objId, int requestCode, boolean allowZeroFnd, boolean company) {
		Bundle b = new Bundle();
		// idList always holds the one object.
		b.putIntArray("idList", new int[]{objId});
		b.putBoolean("bAllowZeroFnd", allowZeroFnd);
		b.putBoolean("bCompany", company);
		// The result reaches act's onActivityResult under requestCode.
		act.startActivityForResult(new Intent(act, FndSelectActivity.class).putExtras(b), requestCode);
	}
	public static void showColorDialog(Context act, int color, ObjectCallback cb) {
		// Opens the same picker as showColorPicker.
		showColorPicker(act, color, cb);
	}
	/** Asks msg (about count items); OK runs action. */
	public static boolean showCountConfirm(Activity act, String msg, int count, ActionCallback action) {
		// OK runs action; the empty listener adds a Cancel button that only closes. Returns true
		// at once, before any answer.
		showDialog3Btn(act, null, msg, (d, w) -> action.run(), null, emptyClickListener(), null, null, null);
		return true;
	}
	/** Asks for a coordinate value (|value| up to max) in an edit box; OK reports it as a Double. */
	public static void showLatLngPicker(Activity act, String text, int width, int fmt, double value, int max, ColorPickCallback cb) {
		EditText e = new EditText(act);
		// The decimal and signed flags let the keyboard offer a point and a minus sign for
		// negative coordinates.
		e.setInputType(android.text.InputType.TYPE_CLASS_NUMBER | android.text.InputType.TYPE_NUMBER_FLAG_DECIMAL | android.text.InputType.TYPE_NUMBER_FLAG_SIGNED);
		// String.valueOf may give exponent form for very small values, such as 1.0E-4 for 0.0001.
		e.setText(String.valueOf(value));
		new AlertDialog.Builder(act).setTitle(text).setView(e).setNegativeButton(android.R.string.cancel, null)
				.setPositiveButton(android.R.string.ok, (d, w) -> {
					double v;
					try {
						// Outer blanks are trimmed first; text that does not parse becomes NaN.
						v = Double.parseDouble(e.getText().toString().trim());
					} catch (NumberFormatException ex) {
						v = Double.NaN;
					}
					// NaN is refused like any out-of-range value. Example: max 180 accepts -180
					// and 180 but refuses 180.5. The value reaches the callback boxed as a Double.
					if (Double.isNaN(v) || Math.abs(v) > max) showTip(act, StringRes.get("输入值超出范围"));
					else cb.onCallback(v);
				}).show();
	}
	public static void showLevelDialog(Activity act, IntPairCallback cb, int min, int max) {
		// showLevelDialog and showLevelPicker are both showLevelRangePicker.
		showLevelRangePicker(act, cb, min, max);
	}
	public static void showLevelPicker(Activity act, IntPairCallback cb, int min, int max) {
		showLevelRangePicker(act, cb, min, max);
	}
	/** Picks a show-level range: two wheels (lowest and highest map level, 0..MAX_LEVEL); OK reports both. */
	public static boolean showLevelRangePicker(Activity act, IntPairCallback cb, int min, int max) {
		// One name per level from 0 to MAX_LEVEL inclusive, hence the + 1.
		String[] names = new String[JNIODef.MAX_LEVEL + 1];
		// Names come from the engine's text for each level.
		for (int i = 0; i < names.length; i++) names[i] = JNIOCommon.GetMapLevelTxt1(i, false);
		// Both wheels share one names array, so index i means level i on each.
		NumberPicker lo = levelWheel(act, names, min), hi = levelWheel(act, names, max);
		LinearLayout box = new LinearLayout(act);
		// Width 0 with weight 1 splits the row evenly between the two wheels.
		box.addView(lo, new LinearLayout.LayoutParams(0, ViewGroup.LayoutParams.WRAP_CONTENT, 1));
		box.addView(hi, new LinearLayout.LayoutParams(0, ViewGroup.LayoutParams.WRAP_CONTENT, 1));
		new AlertDialog.Builder(act).setView(box)
				.setPositiveButton(android.R.string.ok, (d, w) -> cb.call(lo.getValue(), hi.getValue()))
				.setNegativeButton(android.R.string.cancel, null).show();
		// True as soon as the dialog shows; the levels arrive later through cb.
		return true;
	}
	static NumberPicker levelWheel(Context ctx, String[] names, int value) {
		NumberPicker p = new NumberPicker(ctx);
		// setDisplayedValues needs at least maxValue - minValue + 1 names, which holds for
		// 0..length - 1.
		p.setMinValue(0);
		p.setMaxValue(names.length - 1);
		p.setDisplayedValues(names);
		// Clamped so an out-of-range level cannot throw: -3 becomes 0, and a value above MAX_LEVEL
		// becomes MAX_LEVEL.
		p.setValue(Math.max(0, Math.min(value, names.length - 1)));
		return p;
	}
	/** Shows a waiting notice: msg (with title) when given, else the waiting start-up notice (kept when keep). */
	public static void showPendingTips(Activity act, Object title, Object msg, boolean keep) {
		// A null screen shows nothing.
		if (act == null) return;
		// A given msg is shown through toString, and the waiting start-up notice stays waiting.
		if (msg != null) DialogUtil.showMessage(act, title, msg.toString());
		else showStartupPrompt(act, keep);
	}
	/** Shows the waiting start-up notice; once shown it is no longer waiting unless keep. */
	public static void showStartupPrompt(Activity act, boolean keep) {
		String msg = AppContext.startupInfo;
		// Nothing waiting: no dialog.
		if (msg == null) return;
		// Cleared before the dialog shows, so a second call meanwhile does not show it again.
		if (!keep) AppContext.startupInfo = null;
		DialogUtil.showMessage(act, null, msg);
	}
	public static boolean showVipConfirm(Activity act, String msg, int level) {
		// Same as checkVip(act, msg, level).
		return checkVip(act, msg, level);
	}
	/** The one wait dialog: waits for server command cmd (0: none; the screen is registered for it), closed by its reply (DataProgressDlg.dismissMe) or, if cancelable, by the user (which drops the command's callback). */
	public static ProgressHandle showWaitingDialog(Context act, String msg, int cmd, Object data, boolean cancelable) {
		ProgressHandle d = new ProgressHandle(act);
		// cmd and data stay on the dialog for the code that closes it.
		d.iCmd = cmd;
		d.oData = data;
		d.setMessage(msg);
		d.setCancelable(cancelable);
		// The callback for cmd is registered on act before the dialog shows.
		if (cmd != 0) OmCmdCallback.SetCmdCallback(cmd, true, 0, act);
		// Cancelling unregisters the callback with false, so a late reply finds no listener;
		// dismissing through a reply does not run this listener.
		if (cmd != 0) d.setOnCancelListener(x -> OmCmdCallback.SetCmdCallback(cmd, false, 0, act));
		d.show();
		return d;
	}
	/** Sorts a tree's rows by their text, at every level. */
	public static void sortUserTree(ListItem root) {
		// compareTo orders by character code, so uppercase sorts before lowercase and no locale
		// rules apply.
		root.children.sort((a, b) -> a.getText().compareTo(b.getText()));
		// Recursion goes as deep as the tree, sorting each level in place.
		for (ListItem c : root.children) sortUserTree(c);
	}
	/** A name made fit for a file name: characters a file system refuses become '_'. */
	public static String toFileName(String name) {
		// Example: a/b:c? becomes a_b_c_. Backslash, slash, colon, star, question mark, quote,
		// angle brackets, bar, carriage return, line feed and tab are replaced, then outer blanks
		// trimmed; null gives an empty name.
		return name == null ? "" : name.replaceAll("[\\\\/:*?\"<>|\\r\\n\\t]", "_").trim();
	}
	public static String toValidFileName(String name) {
		// Same as toFileName.
		return toFileName(name);
	}
	/** A decimal number's text without trailing zeros after the point ("1.500000" gives "1.5", "2.000" gives "2"). */
	public static String trimNumber(String text) {
		// Only strings with a point are touched, so "100" keeps its zeros; null stays null.
		if (text == null || text.indexOf('.') < 0) return text;
		// The second replace drops a point left bare: "2.000" becomes "2." and then "2".
		return text.replaceAll("0+$", "").replaceAll("\\.$", "");
	}
	public static String trimZero(String text) {
		// trimZero and trimZeros both call trimNumber.
		return trimNumber(text);
	}
	public static String trimZeros(String text) {
		return trimNumber(text);
	}
	public static void updateMapActivity(aldadorMapActivity a, boolean all) {
		refreshMap(a, all);
	}
	/**
	 * Puts root's top nodes into its rows (root.items), shown folded; bExpanded still tells which
	 * were open, so the screen can open them again.
	 */
	public static void updateUserTree(ListItem root) {
		// Rows are rebuilt from scratch, so rows left from a previous expand are dropped.
		root.items.clear();
		for (ListItem c : root.children) {
			// Each top node is folded before it is added, so no child rows appear.
			c.expanded = false;
			root.items.add(c);
		}
	}
	public static void updateWindowLayout(aldadorMapActivity a, boolean all) {
		// A null screen is ignored.
		if (a != null) a.refreshLayout();
	}
	/**
	 * concat, merge and mergeList all give union's result.
	 */
	public static ArrayList<Integer> concat(Collection<Integer> ids, Collection<Integer> added) { return union(ids, added); }
	public static ArrayList<Integer> merge(Collection<Integer> ids, Collection<Integer> added) { return union(ids, added); }
	public static ArrayList<Integer> mergeList(Collection<Integer> ids, Collection<Integer> added) { return union(ids, added); }
	/**
	 * Same as subtract.
	 */
	public static ArrayList<Integer> subtractList(Collection<Integer> ids, Collection<Integer> excluded) { return subtract(ids, excluded); }
	/** The ids that are not in excluded, in their order. */
	public static ArrayList<Integer> subtract(Collection<Integer> ids, Collection<Integer> excluded) {
		// A copy, so ids itself is left unchanged.
		ArrayList<Integer> l = new ArrayList<>(ids);
		// removeAll drops every occurrence: [1, 2, 2, 3] minus {2} gives [1, 3]; duplicates not
		// excluded stay.
		l.removeAll(excluded);
		return l;
	}
	/** The ids, then those of added not yet among them. */
	public static ArrayList<Integer> union(Collection<Integer> ids, Collection<Integer> added) {
		// The LinkedHashSet keeps first-seen order and drops duplicates: [1, 2, 2] with [2, 4]
		// gives [1, 2, 4].
		LinkedHashSet<Integer> l = new LinkedHashSet<>(ids);
		l.addAll(added);
		return new ArrayList<>(l);
	}
	public static void jumpToLngLat(double lng, double lat, int level, int yOffset, boolean real, boolean refresh) {
		// Keeps the y offset, unlike the other move helpers.
		moveMapTo(lng, lat, level, yOffset, real, refresh);
	}
	public static void locateMap(double lng, double lat, int level, boolean real, boolean refresh) {
		moveMapTo(lng, lat, level, real, refresh);
	}
	/** Centres the map on an object (by id). */
	public static void locateObject(Activity act, int objId, int level) {
		VcLatLngLv ll = new VcLatLngLv();
		// The real flag comes from the current map type, so the object's coordinates match the
		// map's.
		boolean real = JNIOMapSrv.IsMapTypeIsReal();
		// Fills ll in place with the object's position and level.
		JNIOMapSrv.GetObjItemLlGo(objId, ll, real);
		// An object without a level (0) uses the level passed in.
		moveMapTo(ll.lng, ll.lat, ll.iLevel > 0 ? ll.iLevel : level, real, true);
	}
	/**
	 * Bytes of the image a 21003 result brought: the picked content (data) or else the last photo
	 * openCamera took; its path goes in pathOut[0] and its length in lenOut[0] (either may be null).
	 */
	public static byte[] readPickedImage(Activity act, int requestCode, int resultCode, Intent data, Object unused, String[] pathOut, int option, int[] lenOut, boolean b) {
		try {
			InputStream in;
			String path;
			// Picked content is preferred over the camera file, since a gallery result carries a
			// URI.
			if (data != null && data.getData() != null) {
				// The reported path is the URI's last segment, not a file path.
				path = data.getData().getLastPathSegment();
				in = act.getContentResolver().openInputStream(data.getData());
			} else if (cameraPath != null) {
				// Without data, the file of the last openCamera call is read.
				path = cameraPath;
				in = new FileInputStream(cameraPath);
			} else {
				// No source at all: null, and no stream is opened.
				return null;
			}
			ByteArrayOutputStream out = new ByteArrayOutputStream();
			byte[] buf = new byte[8192];
			// try-with-resources closes whichever stream was opened, even if reading fails.
			try (InputStream s = in) {
				for (int n; (n = s.read(buf)) > 0;) out.write(buf, 0, n);
			}
			// The outputs are filled only after a full read; a failed read leaves them untouched
			// and returns null.
			if (pathOut != null && pathOut.length > 0) pathOut[0] = path;
			if (lenOut != null && lenOut.length > 0) lenOut[0] = out.size();
			return out.toByteArray();
		} catch (IOException e) {
			return null;
		}
	}
	/** A string as UTF-8 bytes. */
	public static byte[] stringToBytes(String s) {
		// null stays null; the charset is fixed to UTF-8, not the platform default.
		return s == null ? null : s.getBytes(java.nio.charset.StandardCharsets.UTF_8);
	}
	public static void setTextViewClrRes(Context ctx, TextView v, int resId) {
		// Context.getColorStateList(int) needs API 23; a state list lets the colour follow pressed
		// and disabled states.
		v.setTextColor(ctx.getColorStateList(resId));
	}
	/** Says what is wrong with the input. */
	public static void doInputWrong(Activity act, String msg) {
		// A one-button message dialog with no title.
		showDialog3Btn(act, null, msg, null, null, null, null, null, null);
	}
	public static boolean showVipTip(Activity act, String msg) {
		// Same as checkVip(act, msg).
		return checkVip(act, msg);
	}
	public static DataProgressDlg showWaitProgressDlg(Context act, String msg, int cmd, Object data, boolean cancelable) {
		// Same wait as showWaitingDialog, returned as a DataProgressDlg.
		return showWaitingDialog(act, msg, cmd, data, cancelable);
	}
	/** A tree row's text: prefix, label and suffix. */
	public static CharSequence fmtItemText(String prefix, String label, String suffix) {
		// Nulls become empty parts: (null, "A", null) gives "A".
		return (prefix == null ? "" : prefix) + (label == null ? "" : label) + (suffix == null ? "" : suffix);
	}
	/** Runs action on all items, or on the checked ones when some are checked; with none checked it says so. */
	public static void chooseSelectionScope(Activity act, boolean all, int total, int checked, Runnable action) {
		// Example: all false with checked 0 gives the tip; all true with total 5 runs action; a
		// total of 0 runs nothing and says nothing.
		if (!all && checked == 0) showTip(act, StringRes.get("您没有选择任何条目"));
		else if (total > 0) action.run();
	}
	public static void confirmSelection(Activity act, boolean all, int total, int checked, Runnable action) {
		// Same rules as chooseSelectionScope.
		chooseSelectionScope(act, all, total, checked, action);
	}

	/** Tells that a save failed or succeeded, under the title; ok is the OK button's listener. */
	public static AlertDialog showSaveResult(Activity act, Object title, DialogInterface.OnClickListener ok, boolean failed) {
		// The title is cast to String, so a title of another type throws ClassCastException; null
		// passes.
		return showMessageWithCallback(act, (String) title, StringRes.get(failed ? "保存失败" : "保存成功"), ok);
	}
	/** Runs the action now when the main map screen is ready. */
	public static void runWithCheck(Activity act, Runnable action) {
		// Not ready: the action is dropped, not queued.
		if (AppContext.isReady(act)) action.run();
	}


	/** The one message dialog: title (may be null), message, and up to three buttons (positive, negative, neutral) with their listeners; a listener given without a label gets OK/Cancel. */
	public static AlertDialog showDialog3Btn(Context act, String title, String msg, DialogInterface.OnClickListener l1, String b1, DialogInterface.OnClickListener l2, String b2, DialogInterface.OnClickListener l3, String b3) {
		// The message is always set; a null title leaves no title bar.
		AlertDialog.Builder b = new AlertDialog.Builder(act).setMessage(msg);
		if (title != null) b.setTitle(title);
		// The positive button is always added, labelled b1 or the system OK; a null listener still
		// closes the dialog on click.
		b.setPositiveButton(b1 != null ? b1 : act.getString(android.R.string.ok), l1);
		// A negative button appears when either its label or its listener is given. Example: l2
		// alone gives a Cancel button; b2 alone gives a button with that label that only closes.
		if (b2 != null || l2 != null) b.setNegativeButton(b2 != null ? b2 : act.getString(android.R.string.cancel), l2);
		// The neutral button needs its label b3; l3 without b3 adds nothing.
		if (b3 != null) b.setNeutralButton(b3, l3);
		// show() builds and shows the dialog in one step and returns it.
		return b.show();
	}
	/** The one single-choice list dialog: picking an item closes it and calls back with the index; gravity places the window, cancel (if any) labels a cancel button. */
	public static AlertDialog showChoiceGravity(Context act, String[] items, String title, int gravity, int checked, DialogInterface.OnClickListener l, String cancel) {
		// Picking an item dismisses the dialog first, then calls l with the item's index as which.
		AlertDialog.Builder b = new AlertDialog.Builder(act).setSingleChoiceItems(items, checked, (d, w) -> {
			d.dismiss();
			if (l != null) l.onClick(d, w);
		});
		if (title != null) b.setTitle(title);
		// Without a cancel label there is no button; the back key still closes the list without
		// calling l.
		if (cancel != null) b.setNegativeButton(cancel, null);
		AlertDialog dlg = b.create();
		// Gravity 0 keeps the default placement; the window exists after create(), so gravity is
		// set before show().
		if (gravity != 0) dlg.getWindow().setGravity(gravity);
		dlg.show();
		return dlg;
	}
	/**
	 * Every showAlert form fills showDialog3Btn from the left and leaves the rest null; the
	 * two-argument form gives a title-less message with one OK button.
	 */
	public static AlertDialog showAlert(Context act, String msg) {
		return showDialog3Btn(act, null, msg, null, null, null, null, null, null);
	}
	public static AlertDialog showAlert(Context act, String title, String msg) {
		return showDialog3Btn(act, title, msg, null, null, null, null, null, null);
	}
	/**
	 * With only l1, no Cancel button appears, since l2 and b2 stay null.
	 */
	public static AlertDialog showAlert(Context act, String title, String msg, DialogInterface.OnClickListener l1) {
		return showDialog3Btn(act, title, msg, l1, null, null, null, null, null);
	}
	public static AlertDialog showAlert(Context act, String title, String msg, DialogInterface.OnClickListener l1, String b1) {
		return showDialog3Btn(act, title, msg, l1, b1, null, null, null, null);
	}
	/**
	 * l2 alone is enough for a Cancel button, labelled by the system.
	 */
	public static AlertDialog showAlert(Context act, String title, String msg, DialogInterface.OnClickListener l1, String b1, DialogInterface.OnClickListener l2) {
		return showDialog3Btn(act, title, msg, l1, b1, l2, null, null, null);
	}
	public static AlertDialog showAlert(Context act, String title, String msg, DialogInterface.OnClickListener l1, String b1, DialogInterface.OnClickListener l2, String b2) {
		return showDialog3Btn(act, title, msg, l1, b1, l2, b2, null, null);
	}
	/**
	 * l3 without a label adds no neutral button; a third button needs the nine-argument form.
	 */
	public static AlertDialog showAlert(Context act, String title, String msg, DialogInterface.OnClickListener l1, String b1, DialogInterface.OnClickListener l2, String b2, DialogInterface.OnClickListener l3) {
		return showDialog3Btn(act, title, msg, l1, b1, l2, b2, l3, null);
	}
	public static AlertDialog showAlert(Context act, String title, String msg, DialogInterface.OnClickListener l1, String b1, DialogInterface.OnClickListener l2, String b2, DialogInterface.OnClickListener l3, String b3) {
		return showDialog3Btn(act, title, msg, l1, b1, l2, b2, l3, b3);
	}
	/**
	 * showAlertDialog mirrors showAlert form for form: OK only until l2 or b2 is given.
	 */
	public static AlertDialog showAlertDialog(Context act, String msg) {
		return showDialog3Btn(act, null, msg, null, null, null, null, null, null);
	}
	public static AlertDialog showAlertDialog(Context act, String title, String msg) {
		return showDialog3Btn(act, title, msg, null, null, null, null, null, null);
	}
	/**
	 * l1 runs on OK; the dialog closes after it either way.
	 */
	public static AlertDialog showAlertDialog(Context act, String title, String msg, DialogInterface.OnClickListener l1) {
		return showDialog3Btn(act, title, msg, l1, null, null, null, null, null);
	}
	public static AlertDialog showAlertDialog(Context act, String title, String msg, DialogInterface.OnClickListener l1, String b1) {
		return showDialog3Btn(act, title, msg, l1, b1, null, null, null, null);
	}
	public static AlertDialog showAlertDialog(Context act, String title, String msg, DialogInterface.OnClickListener l1, String b1, DialogInterface.OnClickListener l2) {
		return showDialog3Btn(act, title, msg, l1, b1, l2, null, null, null);
	}
	public static AlertDialog showAlertDialog(Context act, String title, String msg, DialogInterface.OnClickListener l1, String b1, DialogInterface.OnClickListener l2, String b2) {
		return showDialog3Btn(act, title, msg, l1, b1, l2, b2, null, null);
	}
	public static AlertDialog showAlertDialog(Context act, String title, String msg, DialogInterface.OnClickListener l1, String b1, DialogInterface.OnClickListener l2, String b2, DialogInterface.OnClickListener l3) {
		return showDialog3Btn(act, title, msg, l1, b1, l2, b2, l3, null);
	}
	public static AlertDialog showAlertDialog(Context act, String title, String msg, DialogInterface.OnClickListener l1, String b1, DialogInterface.OnClickListener l2, String b2, DialogInterface.OnClickListener l3, String b3) {
		return showDialog3Btn(act, title, msg, l1, b1, l2, b2, l3, b3);
	}
	/**
	 * showAlertDlg mirrors showAlert; a null title is allowed in every form.
	 */
	public static AlertDialog showAlertDlg(Context act, String msg) {
		return showDialog3Btn(act, null, msg, null, null, null, null, null, null);
	}
	public static AlertDialog showAlertDlg(Context act, String title, String msg) {
		return showDialog3Btn(act, title, msg, null, null, null, null, null, null);
	}
	public static AlertDialog showAlertDlg(Context act, String title, String msg, DialogInterface.OnClickListener l1) {
		return showDialog3Btn(act, title, msg, l1, null, null, null, null, null);
	}
	/**
	 * b1 relabels the one positive button; there is still no Cancel.
	 */
	public static AlertDialog showAlertDlg(Context act, String title, String msg, DialogInterface.OnClickListener l1, String b1) {
		return showDialog3Btn(act, title, msg, l1, b1, null, null, null, null);
	}
	public static AlertDialog showAlertDlg(Context act, String title, String msg, DialogInterface.OnClickListener l1, String b1, DialogInterface.OnClickListener l2) {
		return showDialog3Btn(act, title, msg, l1, b1, l2, null, null, null);
	}
	public static AlertDialog showAlertDlg(Context act, String title, String msg, DialogInterface.OnClickListener l1, String b1, DialogInterface.OnClickListener l2, String b2) {
		return showDialog3Btn(act, title, msg, l1, b1, l2, b2, null, null);
	}
	public static AlertDialog showAlertDlg(Context act, String title, String msg, DialogInterface.OnClickListener l1, String b1, DialogInterface.OnClickListener l2, String b2, DialogInterface.OnClickListener l3) {
		return showDialog3Btn(act, title, msg, l1, b1, l2, b2, l3, null);
	}
	public static AlertDialog showAlertDlg(Context act, String title, String msg, DialogInterface.OnClickListener l1, String b1, DialogInterface.OnClickListener l2, String b2, DialogInterface.OnClickListener l3, String b3) {
		return showDialog3Btn(act, title, msg, l1, b1, l2, b2, l3, b3);
	}
	/**
	 * showAlertThen shows at once and returns; nothing waits for the user, so code after the call
	 * runs before any button is pressed.
	 */
	public static AlertDialog showAlertThen(Context act, String msg) {
		return showDialog3Btn(act, null, msg, null, null, null, null, null, null);
	}
	public static AlertDialog showAlertThen(Context act, String title, String msg) {
		return showDialog3Btn(act, title, msg, null, null, null, null, null, null);
	}
	/**
	 * The follow-up belongs in l1, which runs when OK is pressed.
	 */
	public static AlertDialog showAlertThen(Context act, String title, String msg, DialogInterface.OnClickListener l1) {
		return showDialog3Btn(act, title, msg, l1, null, null, null, null, null);
	}
	public static AlertDialog showAlertThen(Context act, String title, String msg, DialogInterface.OnClickListener l1, String b1) {
		return showDialog3Btn(act, title, msg, l1, b1, null, null, null, null);
	}
	public static AlertDialog showAlertThen(Context act, String title, String msg, DialogInterface.OnClickListener l1, String b1, DialogInterface.OnClickListener l2) {
		return showDialog3Btn(act, title, msg, l1, b1, l2, null, null, null);
	}
	public static AlertDialog showAlertThen(Context act, String title, String msg, DialogInterface.OnClickListener l1, String b1, DialogInterface.OnClickListener l2, String b2) {
		return showDialog3Btn(act, title, msg, l1, b1, l2, b2, null, null);
	}
	public static AlertDialog showAlertThen(Context act, String title, String msg, DialogInterface.OnClickListener l1, String b1, DialogInterface.OnClickListener l2, String b2, DialogInterface.OnClickListener l3) {
		return showDialog3Btn(act, title, msg, l1, b1, l2, b2, l3, null);
	}
	public static AlertDialog showAlertThen(Context act, String title, String msg, DialogInterface.OnClickListener l1, String b1, DialogInterface.OnClickListener l2, String b2, DialogInterface.OnClickListener l3, String b3) {
		return showDialog3Btn(act, title, msg, l1, b1, l2, b2, l3, b3);
	}
	/**
	 * showAlertWithAction has no action until l1 is given; the short forms only inform.
	 */
	public static AlertDialog showAlertWithAction(Context act, String msg) {
		return showDialog3Btn(act, null, msg, null, null, null, null, null, null);
	}
	public static AlertDialog showAlertWithAction(Context act, String title, String msg) {
		return showDialog3Btn(act, title, msg, null, null, null, null, null, null);
	}
	/**
	 * OK runs l1; back closes the dialog without calling it.
	 */
	public static AlertDialog showAlertWithAction(Context act, String title, String msg, DialogInterface.OnClickListener l1) {
		return showDialog3Btn(act, title, msg, l1, null, null, null, null, null);
	}
	public static AlertDialog showAlertWithAction(Context act, String title, String msg, DialogInterface.OnClickListener l1, String b1) {
		return showDialog3Btn(act, title, msg, l1, b1, null, null, null, null);
	}
	public static AlertDialog showAlertWithAction(Context act, String title, String msg, DialogInterface.OnClickListener l1, String b1, DialogInterface.OnClickListener l2) {
		return showDialog3Btn(act, title, msg, l1, b1, l2, null, null, null);
	}
	public static AlertDialog showAlertWithAction(Context act, String title, String msg, DialogInterface.OnClickListener l1, String b1, DialogInterface.OnClickListener l2, String b2) {
		return showDialog3Btn(act, title, msg, l1, b1, l2, b2, null, null);
	}
	public static AlertDialog showAlertWithAction(Context act, String title, String msg, DialogInterface.OnClickListener l1, String b1, DialogInterface.OnClickListener l2, String b2, DialogInterface.OnClickListener l3) {
		return showDialog3Btn(act, title, msg, l1, b1, l2, b2, l3, null);
	}
	public static AlertDialog showAlertWithAction(Context act, String title, String msg, DialogInterface.OnClickListener l1, String b1, DialogInterface.OnClickListener l2, String b2, DialogInterface.OnClickListener l3, String b3) {
		return showDialog3Btn(act, title, msg, l1, b1, l2, b2, l3, b3);
	}
	/**
	 * showAlertWithButton's short forms still carry the system OK button.
	 */
	public static AlertDialog showAlertWithButton(Context act, String msg) {
		return showDialog3Btn(act, null, msg, null, null, null, null, null, null);
	}
	public static AlertDialog showAlertWithButton(Context act, String title, String msg) {
		return showDialog3Btn(act, title, msg, null, null, null, null, null, null);
	}
	public static AlertDialog showAlertWithButton(Context act, String title, String msg, DialogInterface.OnClickListener l1) {
		return showDialog3Btn(act, title, msg, l1, null, null, null, null, null);
	}
	/**
	 * Example: b1 "Retry" with l1 gives a single Retry button that runs l1.
	 */
	public static AlertDialog showAlertWithButton(Context act, String title, String msg, DialogInterface.OnClickListener l1, String b1) {
		return showDialog3Btn(act, title, msg, l1, b1, null, null, null, null);
	}
	public static AlertDialog showAlertWithButton(Context act, String title, String msg, DialogInterface.OnClickListener l1, String b1, DialogInterface.OnClickListener l2) {
		return showDialog3Btn(act, title, msg, l1, b1, l2, null, null, null);
	}
	public static AlertDialog showAlertWithButton(Context act, String title, String msg, DialogInterface.OnClickListener l1, String b1, DialogInterface.OnClickListener l2, String b2) {
		return showDialog3Btn(act, title, msg, l1, b1, l2, b2, null, null);
	}
	public static AlertDialog showAlertWithButton(Context act, String title, String msg, DialogInterface.OnClickListener l1, String b1, DialogInterface.OnClickListener l2, String b2, DialogInterface.OnClickListener l3) {
		return showDialog3Btn(act, title, msg, l1, b1, l2, b2, l3, null);
	}
	public static AlertDialog showAlertWithButton(Context act, String title, String msg, DialogInterface.OnClickListener l1, String b1, DialogInterface.OnClickListener l2, String b2, DialogInterface.OnClickListener l3, String b3) {
		return showDialog3Btn(act, title, msg, l1, b1, l2, b2, l3, b3);
	}
	/**
	 * showAlertWithCallback's short forms have no callback; the dialog just closes on OK.
	 */
	public static AlertDialog showAlertWithCallback(Context act, String msg) {
		return showDialog3Btn(act, null, msg, null, null, null, null, null, null);
	}
	public static AlertDialog showAlertWithCallback(Context act, String title, String msg) {
		return showDialog3Btn(act, title, msg, null, null, null, null, null, null);
	}
	/**
	 * The callback l1 gets the dialog and DialogInterface.BUTTON_POSITIVE as which.
	 */
	public static AlertDialog showAlertWithCallback(Context act, String title, String msg, DialogInterface.OnClickListener l1) {
		return showDialog3Btn(act, title, msg, l1, null, null, null, null, null);
	}
	public static AlertDialog showAlertWithCallback(Context act, String title, String msg, DialogInterface.OnClickListener l1, String b1) {
		return showDialog3Btn(act, title, msg, l1, b1, null, null, null, null);
	}
	public static AlertDialog showAlertWithCallback(Context act, String title, String msg, DialogInterface.OnClickListener l1, String b1, DialogInterface.OnClickListener l2) {
		return showDialog3Btn(act, title, msg, l1, b1, l2, null, null, null);
	}
	public static AlertDialog showAlertWithCallback(Context act, String title, String msg, DialogInterface.OnClickListener l1, String b1, DialogInterface.OnClickListener l2, String b2) {
		return showDialog3Btn(act, title, msg, l1, b1, l2, b2, null, null);
	}
	public static AlertDialog showAlertWithCallback(Context act, String title, String msg, DialogInterface.OnClickListener l1, String b1, DialogInterface.OnClickListener l2, String b2, DialogInterface.OnClickListener l3) {
		return showDialog3Btn(act, title, msg, l1, b1, l2, b2, l3, null);
	}
	public static AlertDialog showAlertWithCallback(Context act, String title, String msg, DialogInterface.OnClickListener l1, String b1, DialogInterface.OnClickListener l2, String b2, DialogInterface.OnClickListener l3, String b3) {
		return showDialog3Btn(act, title, msg, l1, b1, l2, b2, l3, b3);
	}
	/**
	 * showAlertWithListener follows the same null pattern as showAlert.
	 */
	public static AlertDialog showAlertWithListener(Context act, String msg) {
		return showDialog3Btn(act, null, msg, null, null, null, null, null, null);
	}
	public static AlertDialog showAlertWithListener(Context act, String title, String msg) {
		return showDialog3Btn(act, title, msg, null, null, null, null, null, null);
	}
	public static AlertDialog showAlertWithListener(Context act, String title, String msg, DialogInterface.OnClickListener l1) {
		return showDialog3Btn(act, title, msg, l1, null, null, null, null, null);
	}
	public static AlertDialog showAlertWithListener(Context act, String title, String msg, DialogInterface.OnClickListener l1, String b1) {
		return showDialog3Btn(act, title, msg, l1, b1, null, null, null, null);
	}
	/**
	 * With l2 the Cancel button calls l2 with BUTTON_NEGATIVE.
	 */
	public static AlertDialog showAlertWithListener(Context act, String title, String msg, DialogInterface.OnClickListener l1, String b1, DialogInterface.OnClickListener l2) {
		return showDialog3Btn(act, title, msg, l1, b1, l2, null, null, null);
	}
	public static AlertDialog showAlertWithListener(Context act, String title, String msg, DialogInterface.OnClickListener l1, String b1, DialogInterface.OnClickListener l2, String b2) {
		return showDialog3Btn(act, title, msg, l1, b1, l2, b2, null, null);
	}
	public static AlertDialog showAlertWithListener(Context act, String title, String msg, DialogInterface.OnClickListener l1, String b1, DialogInterface.OnClickListener l2, String b2, DialogInterface.OnClickListener l3) {
		return showDialog3Btn(act, title, msg, l1, b1, l2, b2, l3, null);
	}
	public static AlertDialog showAlertWithListener(Context act, String title, String msg, DialogInterface.OnClickListener l1, String b1, DialogInterface.OnClickListener l2, String b2, DialogInterface.OnClickListener l3, String b3) {
		return showDialog3Btn(act, title, msg, l1, b1, l2, b2, l3, b3);
	}
	/**
	 * showButtonDialog's short forms give one OK button; the five-argument form below builds a
	 * progressDlgType instead.
	 */
	public static AlertDialog showButtonDialog(Context act, String msg) {
		return showDialog3Btn(act, null, msg, null, null, null, null, null, null);
	}
	public static AlertDialog showButtonDialog(Context act, String title, String msg) {
		return showDialog3Btn(act, title, msg, null, null, null, null, null, null);
	}
	/**
	 * l1 alone still gives just the OK button.
	 */
	public static AlertDialog showButtonDialog(Context act, String title, String msg, DialogInterface.OnClickListener l1) {
		return showDialog3Btn(act, title, msg, l1, null, null, null, null, null);
	}
	/** A message dialog its screen keeps updating, with one button (b1) calling l1. */
	public static progressDlgType showButtonDialog(Context act, String title, String msg, DialogInterface.OnClickListener l1, String b1) {
		// Unlike its siblings, this form builds its own progressDlgType and returns it, so the
		// caller can keep updating the text.
		progressDlgType d = new progressDlgType(act, title, msg, l1, b1);
		d.show();
		return d;
	}
	public static AlertDialog showButtonDialog(Context act, String title, String msg, DialogInterface.OnClickListener l1, String b1, DialogInterface.OnClickListener l2) {
		return showDialog3Btn(act, title, msg, l1, b1, l2, null, null, null);
	}
	public static AlertDialog showButtonDialog(Context act, String title, String msg, DialogInterface.OnClickListener l1, String b1, DialogInterface.OnClickListener l2, String b2) {
		return showDialog3Btn(act, title, msg, l1, b1, l2, b2, null, null);
	}
	public static AlertDialog showButtonDialog(Context act, String title, String msg, DialogInterface.OnClickListener l1, String b1, DialogInterface.OnClickListener l2, String b2, DialogInterface.OnClickListener l3) {
		return showDialog3Btn(act, title, msg, l1, b1, l2, b2, l3, null);
	}
	public static AlertDialog showButtonDialog(Context act, String title, String msg, DialogInterface.OnClickListener l1, String b1, DialogInterface.OnClickListener l2, String b2, DialogInterface.OnClickListener l3, String b3) {
		return showDialog3Btn(act, title, msg, l1, b1, l2, b2, l3, b3);
	}
	/**
	 * showCancelWait's short forms are plain message dialogs with one OK button and no cancel
	 * listener.
	 */
	public static AlertDialog showCancelWait(Context act, String msg) {
		return showDialog3Btn(act, null, msg, null, null, null, null, null, null);
	}
	public static AlertDialog showCancelWait(Context act, String title, String msg) {
		return showDialog3Btn(act, title, msg, null, null, null, null, null, null);
	}
	/**
	 * l1 is attached to the OK button, not to a cancel action.
	 */
	public static AlertDialog showCancelWait(Context act, String title, String msg, DialogInterface.OnClickListener l1) {
		return showDialog3Btn(act, title, msg, l1, null, null, null, null, null);
	}
	/** A message dialog its screen keeps updating, with one button (b1) calling l1. */
	public static progressDlgType showCancelWait(Context act, String title, String msg, DialogInterface.OnClickListener l1, String b1) {
		// Same progressDlgType form as showButtonDialog's: one button labelled b1 calling l1.
		progressDlgType d = new progressDlgType(act, title, msg, l1, b1);
		d.show();
		return d;
	}
	public static AlertDialog showCancelWait(Context act, String title, String msg, DialogInterface.OnClickListener l1, String b1, DialogInterface.OnClickListener l2) {
		return showDialog3Btn(act, title, msg, l1, b1, l2, null, null, null);
	}
	public static AlertDialog showCancelWait(Context act, String title, String msg, DialogInterface.OnClickListener l1, String b1, DialogInterface.OnClickListener l2, String b2) {
		return showDialog3Btn(act, title, msg, l1, b1, l2, b2, null, null);
	}
	public static AlertDialog showCancelWait(Context act, String title, String msg, DialogInterface.OnClickListener l1, String b1, DialogInterface.OnClickListener l2, String b2, DialogInterface.OnClickListener l3) {
		return showDialog3Btn(act, title, msg, l1, b1, l2, b2, l3, null);
	}
	public static AlertDialog showCancelWait(Context act, String title, String msg, DialogInterface.OnClickListener l1, String b1, DialogInterface.OnClickListener l2, String b2, DialogInterface.OnClickListener l3, String b3) {
		return showDialog3Btn(act, title, msg, l1, b1, l2, b2, l3, b3);
	}
	/**
	 * showChoice's two- and three-text forms give OK only; from l1 on, an empty Cancel is added.
	 */
	public static AlertDialog showChoice(Context act, String msg) {
		return showDialog3Btn(act, null, msg, null, null, null, null, null, null);
	}
	public static AlertDialog showChoice(Context act, String title, String msg) {
		return showDialog3Btn(act, title, msg, null, null, null, null, null, null);
	}
	public static AlertDialog showChoice(Context act, String title, String msg, DialogInterface.OnClickListener l1) {
		// The empty listener as l2 is what adds the Cancel button; pressing it only closes the
		// dialog.
		return showDialog3Btn(act, title, msg, l1, null, emptyClickListener(), null, null, null);
	}
	public static AlertDialog showChoice(Context act, String title, String msg, DialogInterface.OnClickListener l1, String b1) {
		return showDialog3Btn(act, title, msg, l1, b1, emptyClickListener(), null, null, null);
	}
	public static AlertDialog showChoice(Context act, String title, String msg, DialogInterface.OnClickListener l1, String b1, DialogInterface.OnClickListener l2) {
		// A caller-given l2 replaces the empty one, so Cancel then runs l2.
		return showDialog3Btn(act, title, msg, l1, b1, l2, null, null, null);
	}
	public static AlertDialog showChoice(Context act, String title, String msg, DialogInterface.OnClickListener l1, String b1, DialogInterface.OnClickListener l2, String b2) {
		return showDialog3Btn(act, title, msg, l1, b1, l2, b2, null, null);
	}
	public static AlertDialog showChoice(Context act, String title, String msg, DialogInterface.OnClickListener l1, String b1, DialogInterface.OnClickListener l2, String b2, DialogInterface.OnClickListener l3) {
		return showDialog3Btn(act, title, msg, l1, b1, l2, b2, l3, null);
	}
	public static AlertDialog showChoice(Context act, String title, String msg, DialogInterface.OnClickListener l1, String b1, DialogInterface.OnClickListener l2, String b2, DialogInterface.OnClickListener l3, String b3) {
		return showDialog3Btn(act, title, msg, l1, b1, l2, b2, l3, b3);
	}
	/**
	 * showChoiceDialog with message text behaves as showChoice; the String[] forms below show a
	 * list instead.
	 */
	public static AlertDialog showChoiceDialog(Context act, String msg) {
		return showDialog3Btn(act, null, msg, null, null, null, null, null, null);
	}
	public static AlertDialog showChoiceDialog(Context act, String title, String msg) {
		return showDialog3Btn(act, title, msg, null, null, null, null, null, null);
	}
	public static AlertDialog showChoiceDialog(Context act, String title, String msg, DialogInterface.OnClickListener l1) {
		// OK runs l1, and Cancel, from the empty listener, only closes.
		return showDialog3Btn(act, title, msg, l1, null, emptyClickListener(), null, null, null);
	}
	public static AlertDialog showChoiceDialog(Context act, String title, String msg, DialogInterface.OnClickListener l1, String b1) {
		return showDialog3Btn(act, title, msg, l1, b1, emptyClickListener(), null, null, null);
	}
	public static AlertDialog showChoiceDialog(Context act, String title, String msg, DialogInterface.OnClickListener l1, String b1, DialogInterface.OnClickListener l2) {
		return showDialog3Btn(act, title, msg, l1, b1, l2, null, null, null);
	}
	public static AlertDialog showChoiceDialog(Context act, String title, String msg, DialogInterface.OnClickListener l1, String b1, DialogInterface.OnClickListener l2, String b2) {
		return showDialog3Btn(act, title, msg, l1, b1, l2, b2, null, null);
	}
	public static AlertDialog showChoiceDialog(Context act, String title, String msg, DialogInterface.OnClickListener l1, String b1, DialogInterface.OnClickListener l2, String b2, DialogInterface.OnClickListener l3) {
		return showDialog3Btn(act, title, msg, l1, b1, l2, b2, l3, null);
	}
	public static AlertDialog showChoiceDialog(Context act, String title, String msg, DialogInterface.OnClickListener l1, String b1, DialogInterface.OnClickListener l2, String b2, DialogInterface.OnClickListener l3, String b3) {
		return showDialog3Btn(act, title, msg, l1, b1, l2, b2, l3, b3);
	}
	/**
	 * showConfirm's short forms have no Cancel button; the confirm pair starts with the
	 * four-argument form.
	 */
	public static AlertDialog showConfirm(Context act, String msg) {
		return showDialog3Btn(act, null, msg, null, null, null, null, null, null);
	}
	public static AlertDialog showConfirm(Context act, String title, String msg) {
		return showDialog3Btn(act, title, msg, null, null, null, null, null, null);
	}
	/** Asks msg about count items; OK runs cb. */
	public static AlertDialog showConfirm(Context act, String msg, int count, com.aldador.aldadorLib.ConfirmCallback cb) {
		// Goes through the four-argument showConfirm, so OK runs cb and an empty Cancel closes.
		return showConfirm(act, null, msg, (d, w) -> cb.run());
	}
	public static AlertDialog showConfirm(Context act, String title, String msg, DialogInterface.OnClickListener l1) {
		// This is the form deleteFnd uses: OK runs l1, Cancel does nothing.
		return showDialog3Btn(act, title, msg, l1, null, emptyClickListener(), null, null, null);
	}
	public static AlertDialog showConfirm(Context act, String title, String msg, DialogInterface.OnClickListener l1, String b1) {
		return showDialog3Btn(act, title, msg, l1, b1, emptyClickListener(), null, null, null);
	}
	public static AlertDialog showConfirm(Context act, String title, String msg, DialogInterface.OnClickListener l1, String b1, DialogInterface.OnClickListener l2) {
		// A caller's l2 takes the Cancel button's place of the empty listener.
		return showDialog3Btn(act, title, msg, l1, b1, l2, null, null, null);
	}
	public static AlertDialog showConfirm(Context act, String title, String msg, DialogInterface.OnClickListener l1, String b1, DialogInterface.OnClickListener l2, String b2) {
		return showDialog3Btn(act, title, msg, l1, b1, l2, b2, null, null);
	}
	public static AlertDialog showConfirm(Context act, String title, String msg, DialogInterface.OnClickListener l1, String b1, DialogInterface.OnClickListener l2, String b2, DialogInterface.OnClickListener l3) {
		return showDialog3Btn(act, title, msg, l1, b1, l2, b2, l3, null);
	}
	public static AlertDialog showConfirm(Context act, String title, String msg, DialogInterface.OnClickListener l1, String b1, DialogInterface.OnClickListener l2, String b2, DialogInterface.OnClickListener l3, String b3) {
		return showDialog3Btn(act, title, msg, l1, b1, l2, b2, l3, b3);
	}
	/**
	 * showConfirmBtnDlg matches showConfirm form for form.
	 */
	public static AlertDialog showConfirmBtnDlg(Context act, String msg) {
		return showDialog3Btn(act, null, msg, null, null, null, null, null, null);
	}
	public static AlertDialog showConfirmBtnDlg(Context act, String title, String msg) {
		return showDialog3Btn(act, title, msg, null, null, null, null, null, null);
	}
	public static AlertDialog showConfirmBtnDlg(Context act, String title, String msg, DialogInterface.OnClickListener l1) {
		// Example: l1 alone gives OK running l1 plus Cancel, both with system labels.
		return showDialog3Btn(act, title, msg, l1, null, emptyClickListener(), null, null, null);
	}
	public static AlertDialog showConfirmBtnDlg(Context act, String title, String msg, DialogInterface.OnClickListener l1, String b1) {
		return showDialog3Btn(act, title, msg, l1, b1, emptyClickListener(), null, null, null);
	}
	public static AlertDialog showConfirmBtnDlg(Context act, String title, String msg, DialogInterface.OnClickListener l1, String b1, DialogInterface.OnClickListener l2) {
		return showDialog3Btn(act, title, msg, l1, b1, l2, null, null, null);
	}
	public static AlertDialog showConfirmBtnDlg(Context act, String title, String msg, DialogInterface.OnClickListener l1, String b1, DialogInterface.OnClickListener l2, String b2) {
		return showDialog3Btn(act, title, msg, l1, b1, l2, b2, null, null);
	}
	public static AlertDialog showConfirmBtnDlg(Context act, String title, String msg, DialogInterface.OnClickListener l1, String b1, DialogInterface.OnClickListener l2, String b2, DialogInterface.OnClickListener l3) {
		return showDialog3Btn(act, title, msg, l1, b1, l2, b2, l3, null);
	}
	public static AlertDialog showConfirmBtnDlg(Context act, String title, String msg, DialogInterface.OnClickListener l1, String b1, DialogInterface.OnClickListener l2, String b2, DialogInterface.OnClickListener l3, String b3) {
		return showDialog3Btn(act, title, msg, l1, b1, l2, b2, l3, b3);
	}
	/**
	 * showConfirmDialog matches showConfirm form for form.
	 */
	public static AlertDialog showConfirmDialog(Context act, String msg) {
		return showDialog3Btn(act, null, msg, null, null, null, null, null, null);
	}
	public static AlertDialog showConfirmDialog(Context act, String title, String msg) {
		return showDialog3Btn(act, title, msg, null, null, null, null, null, null);
	}
	public static AlertDialog showConfirmDialog(Context act, String title, String msg, DialogInterface.OnClickListener l1) {
		return showDialog3Btn(act, title, msg, l1, null, emptyClickListener(), null, null, null);
	}
	/**
	 * b1 relabels OK; the Cancel label stays the system's.
	 */
	public static AlertDialog showConfirmDialog(Context act, String title, String msg, DialogInterface.OnClickListener l1, String b1) {
		return showDialog3Btn(act, title, msg, l1, b1, emptyClickListener(), null, null, null);
	}
	public static AlertDialog showConfirmDialog(Context act, String title, String msg, DialogInterface.OnClickListener l1, String b1, DialogInterface.OnClickListener l2) {
		return showDialog3Btn(act, title, msg, l1, b1, l2, null, null, null);
	}
	public static AlertDialog showConfirmDialog(Context act, String title, String msg, DialogInterface.OnClickListener l1, String b1, DialogInterface.OnClickListener l2, String b2) {
		return showDialog3Btn(act, title, msg, l1, b1, l2, b2, null, null);
	}
	public static AlertDialog showConfirmDialog(Context act, String title, String msg, DialogInterface.OnClickListener l1, String b1, DialogInterface.OnClickListener l2, String b2, DialogInterface.OnClickListener l3) {
		return showDialog3Btn(act, title, msg, l1, b1, l2, b2, l3, null);
	}
	public static AlertDialog showConfirmDialog(Context act, String title, String msg, DialogInterface.OnClickListener l1, String b1, DialogInterface.OnClickListener l2, String b2, DialogInterface.OnClickListener l3, String b3) {
		return showDialog3Btn(act, title, msg, l1, b1, l2, b2, l3, b3);
	}
	/**
	 * showConfirmDlg matches showConfirm form for form.
	 */
	public static AlertDialog showConfirmDlg(Context act, String msg) {
		return showDialog3Btn(act, null, msg, null, null, null, null, null, null);
	}
	public static AlertDialog showConfirmDlg(Context act, String title, String msg) {
		return showDialog3Btn(act, title, msg, null, null, null, null, null, null);
	}
	public static AlertDialog showConfirmDlg(Context act, String title, String msg, DialogInterface.OnClickListener l1) {
		// The empty Cancel listener is created anew on each call.
		return showDialog3Btn(act, title, msg, l1, null, emptyClickListener(), null, null, null);
	}
	public static AlertDialog showConfirmDlg(Context act, String title, String msg, DialogInterface.OnClickListener l1, String b1) {
		return showDialog3Btn(act, title, msg, l1, b1, emptyClickListener(), null, null, null);
	}
	public static AlertDialog showConfirmDlg(Context act, String title, String msg, DialogInterface.OnClickListener l1, String b1, DialogInterface.OnClickListener l2) {
		return showDialog3Btn(act, title, msg, l1, b1, l2, null, null, null);
	}
	public static AlertDialog showConfirmDlg(Context act, String title, String msg, DialogInterface.OnClickListener l1, String b1, DialogInterface.OnClickListener l2, String b2) {
		return showDialog3Btn(act, title, msg, l1, b1, l2, b2, null, null);
	}
	public static AlertDialog showConfirmDlg(Context act, String title, String msg, DialogInterface.OnClickListener l1, String b1, DialogInterface.OnClickListener l2, String b2, DialogInterface.OnClickListener l3) {
		return showDialog3Btn(act, title, msg, l1, b1, l2, b2, l3, null);
	}
	public static AlertDialog showConfirmDlg(Context act, String title, String msg, DialogInterface.OnClickListener l1, String b1, DialogInterface.OnClickListener l2, String b2, DialogInterface.OnClickListener l3, String b3) {
		return showDialog3Btn(act, title, msg, l1, b1, l2, b2, l3, b3);
	}
	/**
	 * showConfirmEx matches showConfirm form for form.
	 */
	public static AlertDialog showConfirmEx(Context act, String msg) {
		return showDialog3Btn(act, null, msg, null, null, null, null, null, null);
	}
	public static AlertDialog showConfirmEx(Context act, String title, String msg) {
		return showDialog3Btn(act, title, msg, null, null, null, null, null, null);
	}
	public static AlertDialog showConfirmEx(Context act, String title, String msg, DialogInterface.OnClickListener l1) {
		// Cancel is present because the empty listener is passed as l2.
		return showDialog3Btn(act, title, msg, l1, null, emptyClickListener(), null, null, null);
	}
	public static AlertDialog showConfirmEx(Context act, String title, String msg, DialogInterface.OnClickListener l1, String b1) {
		return showDialog3Btn(act, title, msg, l1, b1, emptyClickListener(), null, null, null);
	}
	public static AlertDialog showConfirmEx(Context act, String title, String msg, DialogInterface.OnClickListener l1, String b1, DialogInterface.OnClickListener l2) {
		return showDialog3Btn(act, title, msg, l1, b1, l2, null, null, null);
	}
	public static AlertDialog showConfirmEx(Context act, String title, String msg, DialogInterface.OnClickListener l1, String b1, DialogInterface.OnClickListener l2, String b2) {
		return showDialog3Btn(act, title, msg, l1, b1, l2, b2, null, null);
	}
	public static AlertDialog showConfirmEx(Context act, String title, String msg, DialogInterface.OnClickListener l1, String b1, DialogInterface.OnClickListener l2, String b2, DialogInterface.OnClickListener l3) {
		return showDialog3Btn(act, title, msg, l1, b1, l2, b2, l3, null);
	}
	public static AlertDialog showConfirmEx(Context act, String title, String msg, DialogInterface.OnClickListener l1, String b1, DialogInterface.OnClickListener l2, String b2, DialogInterface.OnClickListener l3, String b3) {
		return showDialog3Btn(act, title, msg, l1, b1, l2, b2, l3, b3);
	}
	/**
	 * showConfirmWithButton matches showConfirm form for form.
	 */
	public static AlertDialog showConfirmWithButton(Context act, String msg) {
		return showDialog3Btn(act, null, msg, null, null, null, null, null, null);
	}
	public static AlertDialog showConfirmWithButton(Context act, String title, String msg) {
		return showDialog3Btn(act, title, msg, null, null, null, null, null, null);
	}
	public static AlertDialog showConfirmWithButton(Context act, String title, String msg, DialogInterface.OnClickListener l1) {
		return showDialog3Btn(act, title, msg, l1, null, emptyClickListener(), null, null, null);
	}
	/**
	 * b1 names the confirm button; Cancel keeps the system label.
	 */
	public static AlertDialog showConfirmWithButton(Context act, String title, String msg, DialogInterface.OnClickListener l1, String b1) {
		return showDialog3Btn(act, title, msg, l1, b1, emptyClickListener(), null, null, null);
	}
	public static AlertDialog showConfirmWithButton(Context act, String title, String msg, DialogInterface.OnClickListener l1, String b1, DialogInterface.OnClickListener l2) {
		return showDialog3Btn(act, title, msg, l1, b1, l2, null, null, null);
	}
	public static AlertDialog showConfirmWithButton(Context act, String title, String msg, DialogInterface.OnClickListener l1, String b1, DialogInterface.OnClickListener l2, String b2) {
		return showDialog3Btn(act, title, msg, l1, b1, l2, b2, null, null);
	}
	public static AlertDialog showConfirmWithButton(Context act, String title, String msg, DialogInterface.OnClickListener l1, String b1, DialogInterface.OnClickListener l2, String b2, DialogInterface.OnClickListener l3) {
		return showDialog3Btn(act, title, msg, l1, b1, l2, b2, l3, null);
	}
	public static AlertDialog showConfirmWithButton(Context act, String title, String msg, DialogInterface.OnClickListener l1, String b1, DialogInterface.OnClickListener l2, String b2, DialogInterface.OnClickListener l3, String b3) {
		return showDialog3Btn(act, title, msg, l1, b1, l2, b2, l3, b3);
	}
	/**
	 * showConfirmWithOk matches showConfirm; its short forms give OK alone.
	 */
	public static AlertDialog showConfirmWithOk(Context act, String msg) {
		return showDialog3Btn(act, null, msg, null, null, null, null, null, null);
	}
	public static AlertDialog showConfirmWithOk(Context act, String title, String msg) {
		return showDialog3Btn(act, title, msg, null, null, null, null, null, null);
	}
	public static AlertDialog showConfirmWithOk(Context act, String title, String msg, DialogInterface.OnClickListener l1) {
		// OK and Cancel both appear from this form on.
		return showDialog3Btn(act, title, msg, l1, null, emptyClickListener(), null, null, null);
	}
	public static AlertDialog showConfirmWithOk(Context act, String title, String msg, DialogInterface.OnClickListener l1, String b1) {
		return showDialog3Btn(act, title, msg, l1, b1, emptyClickListener(), null, null, null);
	}
	public static AlertDialog showConfirmWithOk(Context act, String title, String msg, DialogInterface.OnClickListener l1, String b1, DialogInterface.OnClickListener l2) {
		return showDialog3Btn(act, title, msg, l1, b1, l2, null, null, null);
	}
	public static AlertDialog showConfirmWithOk(Context act, String title, String msg, DialogInterface.OnClickListener l1, String b1, DialogInterface.OnClickListener l2, String b2) {
		return showDialog3Btn(act, title, msg, l1, b1, l2, b2, null, null);
	}
	public static AlertDialog showConfirmWithOk(Context act, String title, String msg, DialogInterface.OnClickListener l1, String b1, DialogInterface.OnClickListener l2, String b2, DialogInterface.OnClickListener l3) {
		return showDialog3Btn(act, title, msg, l1, b1, l2, b2, l3, null);
	}
	public static AlertDialog showConfirmWithOk(Context act, String title, String msg, DialogInterface.OnClickListener l1, String b1, DialogInterface.OnClickListener l2, String b2, DialogInterface.OnClickListener l3, String b3) {
		return showDialog3Btn(act, title, msg, l1, b1, l2, b2, l3, b3);
	}
	/**
	 * showConfirmWithYes matches showConfirm; its buttons read OK and Cancel, not Yes and No,
	 * unless labels are given.
	 */
	public static AlertDialog showConfirmWithYes(Context act, String msg) {
		return showDialog3Btn(act, null, msg, null, null, null, null, null, null);
	}
	public static AlertDialog showConfirmWithYes(Context act, String title, String msg) {
		return showDialog3Btn(act, title, msg, null, null, null, null, null, null);
	}
	public static AlertDialog showConfirmWithYes(Context act, String title, String msg, DialogInterface.OnClickListener l1) {
		return showDialog3Btn(act, title, msg, l1, null, emptyClickListener(), null, null, null);
	}
	/**
	 * Pass b1 to read Yes; Cancel keeps the system label.
	 */
	public static AlertDialog showConfirmWithYes(Context act, String title, String msg, DialogInterface.OnClickListener l1, String b1) {
		return showDialog3Btn(act, title, msg, l1, b1, emptyClickListener(), null, null, null);
	}
	public static AlertDialog showConfirmWithYes(Context act, String title, String msg, DialogInterface.OnClickListener l1, String b1, DialogInterface.OnClickListener l2) {
		return showDialog3Btn(act, title, msg, l1, b1, l2, null, null, null);
	}
	public static AlertDialog showConfirmWithYes(Context act, String title, String msg, DialogInterface.OnClickListener l1, String b1, DialogInterface.OnClickListener l2, String b2) {
		return showDialog3Btn(act, title, msg, l1, b1, l2, b2, null, null);
	}
	public static AlertDialog showConfirmWithYes(Context act, String title, String msg, DialogInterface.OnClickListener l1, String b1, DialogInterface.OnClickListener l2, String b2, DialogInterface.OnClickListener l3) {
		return showDialog3Btn(act, title, msg, l1, b1, l2, b2, l3, null);
	}
	public static AlertDialog showConfirmWithYes(Context act, String title, String msg, DialogInterface.OnClickListener l1, String b1, DialogInterface.OnClickListener l2, String b2, DialogInterface.OnClickListener l3, String b3) {
		return showDialog3Btn(act, title, msg, l1, b1, l2, b2, l3, b3);
	}
	/**
	 * showDialog follows the showAlert pattern: no Cancel until l2 or b2 is given.
	 */
	public static AlertDialog showDialog(Context act, String msg) {
		return showDialog3Btn(act, null, msg, null, null, null, null, null, null);
	}
	public static AlertDialog showDialog(Context act, String title, String msg) {
		return showDialog3Btn(act, title, msg, null, null, null, null, null, null);
	}
	public static AlertDialog showDialog(Context act, String title, String msg, DialogInterface.OnClickListener l1) {
		return showDialog3Btn(act, title, msg, l1, null, null, null, null, null);
	}
	public static AlertDialog showDialog(Context act, String title, String msg, DialogInterface.OnClickListener l1, String b1) {
		return showDialog3Btn(act, title, msg, l1, b1, null, null, null, null);
	}
	/**
	 * l2 adds a Cancel button that calls it.
	 */
	public static AlertDialog showDialog(Context act, String title, String msg, DialogInterface.OnClickListener l1, String b1, DialogInterface.OnClickListener l2) {
		return showDialog3Btn(act, title, msg, l1, b1, l2, null, null, null);
	}
	public static AlertDialog showDialog(Context act, String title, String msg, DialogInterface.OnClickListener l1, String b1, DialogInterface.OnClickListener l2, String b2) {
		return showDialog3Btn(act, title, msg, l1, b1, l2, b2, null, null);
	}
	public static AlertDialog showDialog(Context act, String title, String msg, DialogInterface.OnClickListener l1, String b1, DialogInterface.OnClickListener l2, String b2, DialogInterface.OnClickListener l3) {
		return showDialog3Btn(act, title, msg, l1, b1, l2, b2, l3, null);
	}
	public static AlertDialog showDialog(Context act, String title, String msg, DialogInterface.OnClickListener l1, String b1, DialogInterface.OnClickListener l2, String b2, DialogInterface.OnClickListener l3, String b3) {
		return showDialog3Btn(act, title, msg, l1, b1, l2, b2, l3, b3);
	}
	/**
	 * showError looks like any message dialog; the title slot is the only place to mark it as an
	 * error.
	 */
	public static AlertDialog showError(Context act, String msg) {
		return showDialog3Btn(act, null, msg, null, null, null, null, null, null);
	}
	public static AlertDialog showError(Context act, String title, String msg) {
		return showDialog3Btn(act, title, msg, null, null, null, null, null, null);
	}
	/**
	 * OK runs l1 after the user has read the error.
	 */
	public static AlertDialog showError(Context act, String title, String msg, DialogInterface.OnClickListener l1) {
		return showDialog3Btn(act, title, msg, l1, null, null, null, null, null);
	}
	public static AlertDialog showError(Context act, String title, String msg, DialogInterface.OnClickListener l1, String b1) {
		return showDialog3Btn(act, title, msg, l1, b1, null, null, null, null);
	}
	public static AlertDialog showError(Context act, String title, String msg, DialogInterface.OnClickListener l1, String b1, DialogInterface.OnClickListener l2) {
		return showDialog3Btn(act, title, msg, l1, b1, l2, null, null, null);
	}
	public static AlertDialog showError(Context act, String title, String msg, DialogInterface.OnClickListener l1, String b1, DialogInterface.OnClickListener l2, String b2) {
		return showDialog3Btn(act, title, msg, l1, b1, l2, b2, null, null);
	}
	public static AlertDialog showError(Context act, String title, String msg, DialogInterface.OnClickListener l1, String b1, DialogInterface.OnClickListener l2, String b2, DialogInterface.OnClickListener l3) {
		return showDialog3Btn(act, title, msg, l1, b1, l2, b2, l3, null);
	}
	public static AlertDialog showError(Context act, String title, String msg, DialogInterface.OnClickListener l1, String b1, DialogInterface.OnClickListener l2, String b2, DialogInterface.OnClickListener l3, String b3) {
		return showDialog3Btn(act, title, msg, l1, b1, l2, b2, l3, b3);
	}
	/**
	 * showInfoDialog follows the showAlert pattern.
	 */
	public static AlertDialog showInfoDialog(Context act, String msg) {
		return showDialog3Btn(act, null, msg, null, null, null, null, null, null);
	}
	public static AlertDialog showInfoDialog(Context act, String title, String msg) {
		return showDialog3Btn(act, title, msg, null, null, null, null, null, null);
	}
	public static AlertDialog showInfoDialog(Context act, String title, String msg, DialogInterface.OnClickListener l1) {
		return showDialog3Btn(act, title, msg, l1, null, null, null, null, null);
	}
	/**
	 * b1 relabels the single button.
	 */
	public static AlertDialog showInfoDialog(Context act, String title, String msg, DialogInterface.OnClickListener l1, String b1) {
		return showDialog3Btn(act, title, msg, l1, b1, null, null, null, null);
	}
	public static AlertDialog showInfoDialog(Context act, String title, String msg, DialogInterface.OnClickListener l1, String b1, DialogInterface.OnClickListener l2) {
		return showDialog3Btn(act, title, msg, l1, b1, l2, null, null, null);
	}
	public static AlertDialog showInfoDialog(Context act, String title, String msg, DialogInterface.OnClickListener l1, String b1, DialogInterface.OnClickListener l2, String b2) {
		return showDialog3Btn(act, title, msg, l1, b1, l2, b2, null, null);
	}
	public static AlertDialog showInfoDialog(Context act, String title, String msg, DialogInterface.OnClickListener l1, String b1, DialogInterface.OnClickListener l2, String b2, DialogInterface.OnClickListener l3) {
		return showDialog3Btn(act, title, msg, l1, b1, l2, b2, l3, null);
	}
	public static AlertDialog showInfoDialog(Context act, String title, String msg, DialogInterface.OnClickListener l1, String b1, DialogInterface.OnClickListener l2, String b2, DialogInterface.OnClickListener l3, String b3) {
		return showDialog3Btn(act, title, msg, l1, b1, l2, b2, l3, b3);
	}
	/**
	 * showInfoDlg follows the showAlert pattern.
	 */
	public static AlertDialog showInfoDlg(Context act, String msg) {
		return showDialog3Btn(act, null, msg, null, null, null, null, null, null);
	}
	public static AlertDialog showInfoDlg(Context act, String title, String msg) {
		return showDialog3Btn(act, title, msg, null, null, null, null, null, null);
	}
	public static AlertDialog showInfoDlg(Context act, String title, String msg, DialogInterface.OnClickListener l1) {
		return showDialog3Btn(act, title, msg, l1, null, null, null, null, null);
	}
	/**
	 * One button, labelled b1, running l1.
	 */
	public static AlertDialog showInfoDlg(Context act, String title, String msg, DialogInterface.OnClickListener l1, String b1) {
		return showDialog3Btn(act, title, msg, l1, b1, null, null, null, null);
	}
	public static AlertDialog showInfoDlg(Context act, String title, String msg, DialogInterface.OnClickListener l1, String b1, DialogInterface.OnClickListener l2) {
		return showDialog3Btn(act, title, msg, l1, b1, l2, null, null, null);
	}
	public static AlertDialog showInfoDlg(Context act, String title, String msg, DialogInterface.OnClickListener l1, String b1, DialogInterface.OnClickListener l2, String b2) {
		return showDialog3Btn(act, title, msg, l1, b1, l2, b2, null, null);
	}
	public static AlertDialog showInfoDlg(Context act, String title, String msg, DialogInterface.OnClickListener l1, String b1, DialogInterface.OnClickListener l2, String b2, DialogInterface.OnClickListener l3) {
		return showDialog3Btn(act, title, msg, l1, b1, l2, b2, l3, null);
	}
	public static AlertDialog showInfoDlg(Context act, String title, String msg, DialogInterface.OnClickListener l1, String b1, DialogInterface.OnClickListener l2, String b2, DialogInterface.OnClickListener l3, String b3) {
		return showDialog3Btn(act, title, msg, l1, b1, l2, b2, l3, b3);
	}
	public static AlertDialog showMessage(Context act, String msg, DialogInterface.OnClickListener l, boolean cancelable) {
		// The dialog is shown before setCancelable, which still applies: false stops the back key
		// from closing it.
		AlertDialog d = showDialog3Btn(act, null, msg, l, null, null, null, null, null);
		d.setCancelable(cancelable);
		return d;
	}
	/**
	 * showMessage's other forms follow the showAlert pattern; the four-argument form above adds a
	 * cancelable switch.
	 */
	public static AlertDialog showMessage(Context act, String msg) {
		return showDialog3Btn(act, null, msg, null, null, null, null, null, null);
	}
	public static AlertDialog showMessage(Context act, String title, String msg) {
		return showDialog3Btn(act, title, msg, null, null, null, null, null, null);
	}
	/**
	 * OK runs l1; there is no Cancel.
	 */
	public static AlertDialog showMessage(Context act, String title, String msg, DialogInterface.OnClickListener l1) {
		return showDialog3Btn(act, title, msg, l1, null, null, null, null, null);
	}
	public static AlertDialog showMessage(Context act, String title, String msg, DialogInterface.OnClickListener l1, String b1) {
		return showDialog3Btn(act, title, msg, l1, b1, null, null, null, null);
	}
	public static AlertDialog showMessage(Context act, String title, String msg, DialogInterface.OnClickListener l1, String b1, DialogInterface.OnClickListener l2) {
		return showDialog3Btn(act, title, msg, l1, b1, l2, null, null, null);
	}
	public static AlertDialog showMessage(Context act, String title, String msg, DialogInterface.OnClickListener l1, String b1, DialogInterface.OnClickListener l2, String b2) {
		return showDialog3Btn(act, title, msg, l1, b1, l2, b2, null, null);
	}
	public static AlertDialog showMessage(Context act, String title, String msg, DialogInterface.OnClickListener l1, String b1, DialogInterface.OnClickListener l2, String b2, DialogInterface.OnClickListener l3) {
		return showDialog3Btn(act, title, msg, l1, b1, l2, b2, l3, null);
	}
	public static AlertDialog showMessage(Context act, String title, String msg, DialogInterface.OnClickListener l1, String b1, DialogInterface.OnClickListener l2, String b2, DialogInterface.OnClickListener l3, String b3) {
		return showDialog3Btn(act, title, msg, l1, b1, l2, b2, l3, b3);
	}
	/**
	 * showMessageBox follows the showAlert pattern.
	 */
	public static AlertDialog showMessageBox(Context act, String msg) {
		return showDialog3Btn(act, null, msg, null, null, null, null, null, null);
	}
	public static AlertDialog showMessageBox(Context act, String title, String msg) {
		return showDialog3Btn(act, title, msg, null, null, null, null, null, null);
	}
	public static AlertDialog showMessageBox(Context act, String title, String msg, DialogInterface.OnClickListener l1) {
		return showDialog3Btn(act, title, msg, l1, null, null, null, null, null);
	}
	/**
	 * b1 renames the one button.
	 */
	public static AlertDialog showMessageBox(Context act, String title, String msg, DialogInterface.OnClickListener l1, String b1) {
		return showDialog3Btn(act, title, msg, l1, b1, null, null, null, null);
	}
	public static AlertDialog showMessageBox(Context act, String title, String msg, DialogInterface.OnClickListener l1, String b1, DialogInterface.OnClickListener l2) {
		return showDialog3Btn(act, title, msg, l1, b1, l2, null, null, null);
	}
	public static AlertDialog showMessageBox(Context act, String title, String msg, DialogInterface.OnClickListener l1, String b1, DialogInterface.OnClickListener l2, String b2) {
		return showDialog3Btn(act, title, msg, l1, b1, l2, b2, null, null);
	}
	public static AlertDialog showMessageBox(Context act, String title, String msg, DialogInterface.OnClickListener l1, String b1, DialogInterface.OnClickListener l2, String b2, DialogInterface.OnClickListener l3) {
		return showDialog3Btn(act, title, msg, l1, b1, l2, b2, l3, null);
	}
	public static AlertDialog showMessageBox(Context act, String title, String msg, DialogInterface.OnClickListener l1, String b1, DialogInterface.OnClickListener l2, String b2, DialogInterface.OnClickListener l3, String b3) {
		return showDialog3Btn(act, title, msg, l1, b1, l2, b2, l3, b3);
	}
	/**
	 * showMessageConfirm's short forms give OK alone; from l1 on, an empty Cancel is added.
	 */
	public static AlertDialog showMessageConfirm(Context act, String msg) {
		return showDialog3Btn(act, null, msg, null, null, null, null, null, null);
	}
	public static AlertDialog showMessageConfirm(Context act, String title, String msg) {
		return showDialog3Btn(act, title, msg, null, null, null, null, null, null);
	}
	public static AlertDialog showMessageConfirm(Context act, String title, String msg, DialogInterface.OnClickListener l1) {
		// The empty listener as l2 adds the Cancel button.
		return showDialog3Btn(act, title, msg, l1, null, emptyClickListener(), null, null, null);
	}
	public static AlertDialog showMessageConfirm(Context act, String title, String msg, DialogInterface.OnClickListener l1, String b1) {
		return showDialog3Btn(act, title, msg, l1, b1, emptyClickListener(), null, null, null);
	}
	public static AlertDialog showMessageConfirm(Context act, String title, String msg, DialogInterface.OnClickListener l1, String b1, DialogInterface.OnClickListener l2) {
		return showDialog3Btn(act, title, msg, l1, b1, l2, null, null, null);
	}
	public static AlertDialog showMessageConfirm(Context act, String title, String msg, DialogInterface.OnClickListener l1, String b1, DialogInterface.OnClickListener l2, String b2) {
		return showDialog3Btn(act, title, msg, l1, b1, l2, b2, null, null);
	}
	public static AlertDialog showMessageConfirm(Context act, String title, String msg, DialogInterface.OnClickListener l1, String b1, DialogInterface.OnClickListener l2, String b2, DialogInterface.OnClickListener l3) {
		return showDialog3Btn(act, title, msg, l1, b1, l2, b2, l3, null);
	}
	public static AlertDialog showMessageConfirm(Context act, String title, String msg, DialogInterface.OnClickListener l1, String b1, DialogInterface.OnClickListener l2, String b2, DialogInterface.OnClickListener l3, String b3) {
		return showDialog3Btn(act, title, msg, l1, b1, l2, b2, l3, b3);
	}
	public static AlertDialog showMessageDialog(Context act, String msg, DialogInterface.OnClickListener l, boolean cancelable) {
		// As showMessage's four-argument form: cancelable false keeps the back key from closing
		// it.
		AlertDialog d = showDialog3Btn(act, null, msg, l, null, null, null, null, null);
		d.setCancelable(cancelable);
		return d;
	}
	/**
	 * The remaining forms follow the showAlert pattern, except the five-argument one below.
	 */
	public static AlertDialog showMessageDialog(Context act, String msg) {
		return showDialog3Btn(act, null, msg, null, null, null, null, null, null);
	}
	public static AlertDialog showMessageDialog(Context act, String title, String msg) {
		return showDialog3Btn(act, title, msg, null, null, null, null, null, null);
	}
	public static AlertDialog showMessageDialog(Context act, String title, String msg, DialogInterface.OnClickListener l1) {
		return showDialog3Btn(act, title, msg, l1, null, null, null, null, null);
	}
	/** A message dialog its screen keeps updating, with one button (b1) calling l1. */
	public static progressDlgType showMessageDialog(Context act, String title, String msg, DialogInterface.OnClickListener l1, String b1) {
		// Same progressDlgType form as showButtonDialog's: the caller keeps the returned dialog to
		// update it.
		progressDlgType d = new progressDlgType(act, title, msg, l1, b1);
		d.show();
		return d;
	}
	public static AlertDialog showMessageDialog(Context act, String title, String msg, DialogInterface.OnClickListener l1, String b1, DialogInterface.OnClickListener l2) {
		return showDialog3Btn(act, title, msg, l1, b1, l2, null, null, null);
	}
	public static AlertDialog showMessageDialog(Context act, String title, String msg, DialogInterface.OnClickListener l1, String b1, DialogInterface.OnClickListener l2, String b2) {
		return showDialog3Btn(act, title, msg, l1, b1, l2, b2, null, null);
	}
	public static AlertDialog showMessageDialog(Context act, String title, String msg, DialogInterface.OnClickListener l1, String b1, DialogInterface.OnClickListener l2, String b2, DialogInterface.OnClickListener l3) {
		return showDialog3Btn(act, title, msg, l1, b1, l2, b2, l3, null);
	}
	public static AlertDialog showMessageDialog(Context act, String title, String msg, DialogInterface.OnClickListener l1, String b1, DialogInterface.OnClickListener l2, String b2, DialogInterface.OnClickListener l3, String b3) {
		return showDialog3Btn(act, title, msg, l1, b1, l2, b2, l3, b3);
	}
	/**
	 * showMessageWithAction follows the showAlert pattern.
	 */
	public static AlertDialog showMessageWithAction(Context act, String msg) {
		return showDialog3Btn(act, null, msg, null, null, null, null, null, null);
	}
	public static AlertDialog showMessageWithAction(Context act, String title, String msg) {
		return showDialog3Btn(act, title, msg, null, null, null, null, null, null);
	}
	/**
	 * The action is l1, run on OK.
	 */
	public static AlertDialog showMessageWithAction(Context act, String title, String msg, DialogInterface.OnClickListener l1) {
		return showDialog3Btn(act, title, msg, l1, null, null, null, null, null);
	}
	public static AlertDialog showMessageWithAction(Context act, String title, String msg, DialogInterface.OnClickListener l1, String b1) {
		return showDialog3Btn(act, title, msg, l1, b1, null, null, null, null);
	}
	public static AlertDialog showMessageWithAction(Context act, String title, String msg, DialogInterface.OnClickListener l1, String b1, DialogInterface.OnClickListener l2) {
		return showDialog3Btn(act, title, msg, l1, b1, l2, null, null, null);
	}
	public static AlertDialog showMessageWithAction(Context act, String title, String msg, DialogInterface.OnClickListener l1, String b1, DialogInterface.OnClickListener l2, String b2) {
		return showDialog3Btn(act, title, msg, l1, b1, l2, b2, null, null);
	}
	public static AlertDialog showMessageWithAction(Context act, String title, String msg, DialogInterface.OnClickListener l1, String b1, DialogInterface.OnClickListener l2, String b2, DialogInterface.OnClickListener l3) {
		return showDialog3Btn(act, title, msg, l1, b1, l2, b2, l3, null);
	}
	public static AlertDialog showMessageWithAction(Context act, String title, String msg, DialogInterface.OnClickListener l1, String b1, DialogInterface.OnClickListener l2, String b2, DialogInterface.OnClickListener l3, String b3) {
		return showDialog3Btn(act, title, msg, l1, b1, l2, b2, l3, b3);
	}
	/**
	 * showMessageWithButton follows the showAlert pattern.
	 */
	public static AlertDialog showMessageWithButton(Context act, String msg) {
		return showDialog3Btn(act, null, msg, null, null, null, null, null, null);
	}
	public static AlertDialog showMessageWithButton(Context act, String title, String msg) {
		return showDialog3Btn(act, title, msg, null, null, null, null, null, null);
	}
	public static AlertDialog showMessageWithButton(Context act, String title, String msg, DialogInterface.OnClickListener l1) {
		return showDialog3Btn(act, title, msg, l1, null, null, null, null, null);
	}
	/**
	 * One button labelled b1.
	 */
	public static AlertDialog showMessageWithButton(Context act, String title, String msg, DialogInterface.OnClickListener l1, String b1) {
		return showDialog3Btn(act, title, msg, l1, b1, null, null, null, null);
	}
	public static AlertDialog showMessageWithButton(Context act, String title, String msg, DialogInterface.OnClickListener l1, String b1, DialogInterface.OnClickListener l2) {
		return showDialog3Btn(act, title, msg, l1, b1, l2, null, null, null);
	}
	public static AlertDialog showMessageWithButton(Context act, String title, String msg, DialogInterface.OnClickListener l1, String b1, DialogInterface.OnClickListener l2, String b2) {
		return showDialog3Btn(act, title, msg, l1, b1, l2, b2, null, null);
	}
	public static AlertDialog showMessageWithButton(Context act, String title, String msg, DialogInterface.OnClickListener l1, String b1, DialogInterface.OnClickListener l2, String b2, DialogInterface.OnClickListener l3) {
		return showDialog3Btn(act, title, msg, l1, b1, l2, b2, l3, null);
	}
	public static AlertDialog showMessageWithButton(Context act, String title, String msg, DialogInterface.OnClickListener l1, String b1, DialogInterface.OnClickListener l2, String b2, DialogInterface.OnClickListener l3, String b3) {
		return showDialog3Btn(act, title, msg, l1, b1, l2, b2, l3, b3);
	}
	/**
	 * showMessageWithCallback follows the showAlert pattern.
	 */
	public static AlertDialog showMessageWithCallback(Context act, String msg) {
		return showDialog3Btn(act, null, msg, null, null, null, null, null, null);
	}
	public static AlertDialog showMessageWithCallback(Context act, String title, String msg) {
		return showDialog3Btn(act, title, msg, null, null, null, null, null, null);
	}
	/**
	 * l1 receives BUTTON_POSITIVE as which when OK is pressed.
	 */
	public static AlertDialog showMessageWithCallback(Context act, String title, String msg, DialogInterface.OnClickListener l1) {
		return showDialog3Btn(act, title, msg, l1, null, null, null, null, null);
	}
	public static AlertDialog showMessageWithCallback(Context act, String title, String msg, DialogInterface.OnClickListener l1, String b1) {
		return showDialog3Btn(act, title, msg, l1, b1, null, null, null, null);
	}
	public static AlertDialog showMessageWithCallback(Context act, String title, String msg, DialogInterface.OnClickListener l1, String b1, DialogInterface.OnClickListener l2) {
		return showDialog3Btn(act, title, msg, l1, b1, l2, null, null, null);
	}
	public static AlertDialog showMessageWithCallback(Context act, String title, String msg, DialogInterface.OnClickListener l1, String b1, DialogInterface.OnClickListener l2, String b2) {
		return showDialog3Btn(act, title, msg, l1, b1, l2, b2, null, null);
	}
	public static AlertDialog showMessageWithCallback(Context act, String title, String msg, DialogInterface.OnClickListener l1, String b1, DialogInterface.OnClickListener l2, String b2, DialogInterface.OnClickListener l3) {
		return showDialog3Btn(act, title, msg, l1, b1, l2, b2, l3, null);
	}
	public static AlertDialog showMessageWithCallback(Context act, String title, String msg, DialogInterface.OnClickListener l1, String b1, DialogInterface.OnClickListener l2, String b2, DialogInterface.OnClickListener l3, String b3) {
		return showDialog3Btn(act, title, msg, l1, b1, l2, b2, l3, b3);
	}
	/**
	 * showMessageWithListener follows the showAlert pattern.
	 */
	public static AlertDialog showMessageWithListener(Context act, String msg) {
		return showDialog3Btn(act, null, msg, null, null, null, null, null, null);
	}
	public static AlertDialog showMessageWithListener(Context act, String title, String msg) {
		return showDialog3Btn(act, title, msg, null, null, null, null, null, null);
	}
	public static AlertDialog showMessageWithListener(Context act, String title, String msg, DialogInterface.OnClickListener l1) {
		return showDialog3Btn(act, title, msg, l1, null, null, null, null, null);
	}
	public static AlertDialog showMessageWithListener(Context act, String title, String msg, DialogInterface.OnClickListener l1, String b1) {
		return showDialog3Btn(act, title, msg, l1, b1, null, null, null, null);
	}
	/**
	 * l2 adds a Cancel button that calls it.
	 */
	public static AlertDialog showMessageWithListener(Context act, String title, String msg, DialogInterface.OnClickListener l1, String b1, DialogInterface.OnClickListener l2) {
		return showDialog3Btn(act, title, msg, l1, b1, l2, null, null, null);
	}
	public static AlertDialog showMessageWithListener(Context act, String title, String msg, DialogInterface.OnClickListener l1, String b1, DialogInterface.OnClickListener l2, String b2) {
		return showDialog3Btn(act, title, msg, l1, b1, l2, b2, null, null);
	}
	public static AlertDialog showMessageWithListener(Context act, String title, String msg, DialogInterface.OnClickListener l1, String b1, DialogInterface.OnClickListener l2, String b2, DialogInterface.OnClickListener l3) {
		return showDialog3Btn(act, title, msg, l1, b1, l2, b2, l3, null);
	}
	public static AlertDialog showMessageWithListener(Context act, String title, String msg, DialogInterface.OnClickListener l1, String b1, DialogInterface.OnClickListener l2, String b2, DialogInterface.OnClickListener l3, String b3) {
		return showDialog3Btn(act, title, msg, l1, b1, l2, b2, l3, b3);
	}
	/**
	 * showMsg follows the showAlert pattern.
	 */
	public static AlertDialog showMsg(Context act, String msg) {
		return showDialog3Btn(act, null, msg, null, null, null, null, null, null);
	}
	public static AlertDialog showMsg(Context act, String title, String msg) {
		return showDialog3Btn(act, title, msg, null, null, null, null, null, null);
	}
	public static AlertDialog showMsg(Context act, String title, String msg, DialogInterface.OnClickListener l1) {
		return showDialog3Btn(act, title, msg, l1, null, null, null, null, null);
	}
	/**
	 * b1 relabels OK.
	 */
	public static AlertDialog showMsg(Context act, String title, String msg, DialogInterface.OnClickListener l1, String b1) {
		return showDialog3Btn(act, title, msg, l1, b1, null, null, null, null);
	}
	public static AlertDialog showMsg(Context act, String title, String msg, DialogInterface.OnClickListener l1, String b1, DialogInterface.OnClickListener l2) {
		return showDialog3Btn(act, title, msg, l1, b1, l2, null, null, null);
	}
	public static AlertDialog showMsg(Context act, String title, String msg, DialogInterface.OnClickListener l1, String b1, DialogInterface.OnClickListener l2, String b2) {
		return showDialog3Btn(act, title, msg, l1, b1, l2, b2, null, null);
	}
	public static AlertDialog showMsg(Context act, String title, String msg, DialogInterface.OnClickListener l1, String b1, DialogInterface.OnClickListener l2, String b2, DialogInterface.OnClickListener l3) {
		return showDialog3Btn(act, title, msg, l1, b1, l2, b2, l3, null);
	}
	public static AlertDialog showMsg(Context act, String title, String msg, DialogInterface.OnClickListener l1, String b1, DialogInterface.OnClickListener l2, String b2, DialogInterface.OnClickListener l3, String b3) {
		return showDialog3Btn(act, title, msg, l1, b1, l2, b2, l3, b3);
	}
	/**
	 * showMsgBox follows the showAlert pattern.
	 */
	public static AlertDialog showMsgBox(Context act, String msg) {
		return showDialog3Btn(act, null, msg, null, null, null, null, null, null);
	}
	public static AlertDialog showMsgBox(Context act, String title, String msg) {
		return showDialog3Btn(act, title, msg, null, null, null, null, null, null);
	}
	/**
	 * OK only, running l1.
	 */
	public static AlertDialog showMsgBox(Context act, String title, String msg, DialogInterface.OnClickListener l1) {
		return showDialog3Btn(act, title, msg, l1, null, null, null, null, null);
	}
	public static AlertDialog showMsgBox(Context act, String title, String msg, DialogInterface.OnClickListener l1, String b1) {
		return showDialog3Btn(act, title, msg, l1, b1, null, null, null, null);
	}
	public static AlertDialog showMsgBox(Context act, String title, String msg, DialogInterface.OnClickListener l1, String b1, DialogInterface.OnClickListener l2) {
		return showDialog3Btn(act, title, msg, l1, b1, l2, null, null, null);
	}
	public static AlertDialog showMsgBox(Context act, String title, String msg, DialogInterface.OnClickListener l1, String b1, DialogInterface.OnClickListener l2, String b2) {
		return showDialog3Btn(act, title, msg, l1, b1, l2, b2, null, null);
	}
	public static AlertDialog showMsgBox(Context act, String title, String msg, DialogInterface.OnClickListener l1, String b1, DialogInterface.OnClickListener l2, String b2, DialogInterface.OnClickListener l3) {
		return showDialog3Btn(act, title, msg, l1, b1, l2, b2, l3, null);
	}
	public static AlertDialog showMsgBox(Context act, String title, String msg, DialogInterface.OnClickListener l1, String b1, DialogInterface.OnClickListener l2, String b2, DialogInterface.OnClickListener l3, String b3) {
		return showDialog3Btn(act, title, msg, l1, b1, l2, b2, l3, b3);
	}
	/**
	 * showMsgBoxOk follows the showAlert pattern; OK is the system label unless b1 is given.
	 */
	public static AlertDialog showMsgBoxOk(Context act, String msg) {
		return showDialog3Btn(act, null, msg, null, null, null, null, null, null);
	}
	public static AlertDialog showMsgBoxOk(Context act, String title, String msg) {
		return showDialog3Btn(act, title, msg, null, null, null, null, null, null);
	}
	/**
	 * A single OK button running l1.
	 */
	public static AlertDialog showMsgBoxOk(Context act, String title, String msg, DialogInterface.OnClickListener l1) {
		return showDialog3Btn(act, title, msg, l1, null, null, null, null, null);
	}
	public static AlertDialog showMsgBoxOk(Context act, String title, String msg, DialogInterface.OnClickListener l1, String b1) {
		return showDialog3Btn(act, title, msg, l1, b1, null, null, null, null);
	}
	public static AlertDialog showMsgBoxOk(Context act, String title, String msg, DialogInterface.OnClickListener l1, String b1, DialogInterface.OnClickListener l2) {
		return showDialog3Btn(act, title, msg, l1, b1, l2, null, null, null);
	}
	public static AlertDialog showMsgBoxOk(Context act, String title, String msg, DialogInterface.OnClickListener l1, String b1, DialogInterface.OnClickListener l2, String b2) {
		return showDialog3Btn(act, title, msg, l1, b1, l2, b2, null, null);
	}
	public static AlertDialog showMsgBoxOk(Context act, String title, String msg, DialogInterface.OnClickListener l1, String b1, DialogInterface.OnClickListener l2, String b2, DialogInterface.OnClickListener l3) {
		return showDialog3Btn(act, title, msg, l1, b1, l2, b2, l3, null);
	}
	public static AlertDialog showMsgBoxOk(Context act, String title, String msg, DialogInterface.OnClickListener l1, String b1, DialogInterface.OnClickListener l2, String b2, DialogInterface.OnClickListener l3, String b3) {
		return showDialog3Btn(act, title, msg, l1, b1, l2, b2, l3, b3);
	}
	/**
	 * showMsgDialog follows the showAlert pattern.
	 */
	public static AlertDialog showMsgDialog(Context act, String msg) {
		return showDialog3Btn(act, null, msg, null, null, null, null, null, null);
	}
	public static AlertDialog showMsgDialog(Context act, String title, String msg) {
		return showDialog3Btn(act, title, msg, null, null, null, null, null, null);
	}
	public static AlertDialog showMsgDialog(Context act, String title, String msg, DialogInterface.OnClickListener l1) {
		return showDialog3Btn(act, title, msg, l1, null, null, null, null, null);
	}
	public static AlertDialog showMsgDialog(Context act, String title, String msg, DialogInterface.OnClickListener l1, String b1) {
		return showDialog3Btn(act, title, msg, l1, b1, null, null, null, null);
	}
	/**
	 * l2 alone adds a Cancel button.
	 */
	public static AlertDialog showMsgDialog(Context act, String title, String msg, DialogInterface.OnClickListener l1, String b1, DialogInterface.OnClickListener l2) {
		return showDialog3Btn(act, title, msg, l1, b1, l2, null, null, null);
	}
	public static AlertDialog showMsgDialog(Context act, String title, String msg, DialogInterface.OnClickListener l1, String b1, DialogInterface.OnClickListener l2, String b2) {
		return showDialog3Btn(act, title, msg, l1, b1, l2, b2, null, null);
	}
	public static AlertDialog showMsgDialog(Context act, String title, String msg, DialogInterface.OnClickListener l1, String b1, DialogInterface.OnClickListener l2, String b2, DialogInterface.OnClickListener l3) {
		return showDialog3Btn(act, title, msg, l1, b1, l2, b2, l3, null);
	}
	public static AlertDialog showMsgDialog(Context act, String title, String msg, DialogInterface.OnClickListener l1, String b1, DialogInterface.OnClickListener l2, String b2, DialogInterface.OnClickListener l3, String b3) {
		return showDialog3Btn(act, title, msg, l1, b1, l2, b2, l3, b3);
	}
	/**
	 * showMsgDlg follows the showAlert pattern.
	 */
	public static AlertDialog showMsgDlg(Context act, String msg) {
		return showDialog3Btn(act, null, msg, null, null, null, null, null, null);
	}
	public static AlertDialog showMsgDlg(Context act, String title, String msg) {
		return showDialog3Btn(act, title, msg, null, null, null, null, null, null);
	}
	public static AlertDialog showMsgDlg(Context act, String title, String msg, DialogInterface.OnClickListener l1) {
		return showDialog3Btn(act, title, msg, l1, null, null, null, null, null);
	}
	/**
	 * One button labelled b1, running l1.
	 */
	public static AlertDialog showMsgDlg(Context act, String title, String msg, DialogInterface.OnClickListener l1, String b1) {
		return showDialog3Btn(act, title, msg, l1, b1, null, null, null, null);
	}
	public static AlertDialog showMsgDlg(Context act, String title, String msg, DialogInterface.OnClickListener l1, String b1, DialogInterface.OnClickListener l2) {
		return showDialog3Btn(act, title, msg, l1, b1, l2, null, null, null);
	}
	public static AlertDialog showMsgDlg(Context act, String title, String msg, DialogInterface.OnClickListener l1, String b1, DialogInterface.OnClickListener l2, String b2) {
		return showDialog3Btn(act, title, msg, l1, b1, l2, b2, null, null);
	}
	public static AlertDialog showMsgDlg(Context act, String title, String msg, DialogInterface.OnClickListener l1, String b1, DialogInterface.OnClickListener l2, String b2, DialogInterface.OnClickListener l3) {
		return showDialog3Btn(act, title, msg, l1, b1, l2, b2, l3, null);
	}
	public static AlertDialog showMsgDlg(Context act, String title, String msg, DialogInterface.OnClickListener l1, String b1, DialogInterface.OnClickListener l2, String b2, DialogInterface.OnClickListener l3, String b3) {
		return showDialog3Btn(act, title, msg, l1, b1, l2, b2, l3, b3);
	}
	/**
	 * showMsgWithOk follows the showAlert pattern.
	 */
	public static AlertDialog showMsgWithOk(Context act, String msg) {
		return showDialog3Btn(act, null, msg, null, null, null, null, null, null);
	}
	public static AlertDialog showMsgWithOk(Context act, String title, String msg) {
		return showDialog3Btn(act, title, msg, null, null, null, null, null, null);
	}
	/**
	 * OK runs l1.
	 */
	public static AlertDialog showMsgWithOk(Context act, String title, String msg, DialogInterface.OnClickListener l1) {
		return showDialog3Btn(act, title, msg, l1, null, null, null, null, null);
	}
	public static AlertDialog showMsgWithOk(Context act, String title, String msg, DialogInterface.OnClickListener l1, String b1) {
		return showDialog3Btn(act, title, msg, l1, b1, null, null, null, null);
	}
	public static AlertDialog showMsgWithOk(Context act, String title, String msg, DialogInterface.OnClickListener l1, String b1, DialogInterface.OnClickListener l2) {
		return showDialog3Btn(act, title, msg, l1, b1, l2, null, null, null);
	}
	public static AlertDialog showMsgWithOk(Context act, String title, String msg, DialogInterface.OnClickListener l1, String b1, DialogInterface.OnClickListener l2, String b2) {
		return showDialog3Btn(act, title, msg, l1, b1, l2, b2, null, null);
	}
	public static AlertDialog showMsgWithOk(Context act, String title, String msg, DialogInterface.OnClickListener l1, String b1, DialogInterface.OnClickListener l2, String b2, DialogInterface.OnClickListener l3) {
		return showDialog3Btn(act, title, msg, l1, b1, l2, b2, l3, null);
	}
	public static AlertDialog showMsgWithOk(Context act, String title, String msg, DialogInterface.OnClickListener l1, String b1, DialogInterface.OnClickListener l2, String b2, DialogInterface.OnClickListener l3, String b3) {
		return showDialog3Btn(act, title, msg, l1, b1, l2, b2, l3, b3);
	}
	/**
	 * showOkCancelDialog's two- and three-text forms give only OK; Cancel appears from the l1 form
	 * on.
	 */
	public static AlertDialog showOkCancelDialog(Context act, String msg) {
		return showDialog3Btn(act, null, msg, null, null, null, null, null, null);
	}
	public static AlertDialog showOkCancelDialog(Context act, String title, String msg) {
		return showDialog3Btn(act, title, msg, null, null, null, null, null, null);
	}
	public static AlertDialog showOkCancelDialog(Context act, String title, String msg, DialogInterface.OnClickListener l1) {
		// The empty listener as l2 adds the Cancel button.
		return showDialog3Btn(act, title, msg, l1, null, emptyClickListener(), null, null, null);
	}
	public static AlertDialog showOkCancelDialog(Context act, String title, String msg, DialogInterface.OnClickListener l1, String b1) {
		return showDialog3Btn(act, title, msg, l1, b1, emptyClickListener(), null, null, null);
	}
	public static AlertDialog showOkCancelDialog(Context act, String title, String msg, DialogInterface.OnClickListener l1, String b1, DialogInterface.OnClickListener l2) {
		return showDialog3Btn(act, title, msg, l1, b1, l2, null, null, null);
	}
	public static AlertDialog showOkCancelDialog(Context act, String title, String msg, DialogInterface.OnClickListener l1, String b1, DialogInterface.OnClickListener l2, String b2) {
		return showDialog3Btn(act, title, msg, l1, b1, l2, b2, null, null);
	}
	public static AlertDialog showOkCancelDialog(Context act, String title, String msg, DialogInterface.OnClickListener l1, String b1, DialogInterface.OnClickListener l2, String b2, DialogInterface.OnClickListener l3) {
		return showDialog3Btn(act, title, msg, l1, b1, l2, b2, l3, null);
	}
	public static AlertDialog showOkCancelDialog(Context act, String title, String msg, DialogInterface.OnClickListener l1, String b1, DialogInterface.OnClickListener l2, String b2, DialogInterface.OnClickListener l3, String b3) {
		return showDialog3Btn(act, title, msg, l1, b1, l2, b2, l3, b3);
	}
	/**
	 * showOkDialog follows the showAlert pattern.
	 */
	public static AlertDialog showOkDialog(Context act, String msg) {
		return showDialog3Btn(act, null, msg, null, null, null, null, null, null);
	}
	public static AlertDialog showOkDialog(Context act, String title, String msg) {
		return showDialog3Btn(act, title, msg, null, null, null, null, null, null);
	}
	/**
	 * A single OK button running l1.
	 */
	public static AlertDialog showOkDialog(Context act, String title, String msg, DialogInterface.OnClickListener l1) {
		return showDialog3Btn(act, title, msg, l1, null, null, null, null, null);
	}
	public static AlertDialog showOkDialog(Context act, String title, String msg, DialogInterface.OnClickListener l1, String b1) {
		return showDialog3Btn(act, title, msg, l1, b1, null, null, null, null);
	}
	public static AlertDialog showOkDialog(Context act, String title, String msg, DialogInterface.OnClickListener l1, String b1, DialogInterface.OnClickListener l2) {
		return showDialog3Btn(act, title, msg, l1, b1, l2, null, null, null);
	}
	public static AlertDialog showOkDialog(Context act, String title, String msg, DialogInterface.OnClickListener l1, String b1, DialogInterface.OnClickListener l2, String b2) {
		return showDialog3Btn(act, title, msg, l1, b1, l2, b2, null, null);
	}
	public static AlertDialog showOkDialog(Context act, String title, String msg, DialogInterface.OnClickListener l1, String b1, DialogInterface.OnClickListener l2, String b2, DialogInterface.OnClickListener l3) {
		return showDialog3Btn(act, title, msg, l1, b1, l2, b2, l3, null);
	}
	public static AlertDialog showOkDialog(Context act, String title, String msg, DialogInterface.OnClickListener l1, String b1, DialogInterface.OnClickListener l2, String b2, DialogInterface.OnClickListener l3, String b3) {
		return showDialog3Btn(act, title, msg, l1, b1, l2, b2, l3, b3);
	}
	/**
	 * showOneBtnDlg's forms follow the showAlert pattern, except the five-argument one, which
	 * returns an OvDialog.
	 */
	public static AlertDialog showOneBtnDlg(Context act, String msg) {
		return showDialog3Btn(act, null, msg, null, null, null, null, null, null);
	}
	public static AlertDialog showOneBtnDlg(Context act, String title, String msg) {
		return showDialog3Btn(act, title, msg, null, null, null, null, null, null);
	}
	/**
	 * One OK button running l1.
	 */
	public static AlertDialog showOneBtnDlg(Context act, String title, String msg, DialogInterface.OnClickListener l1) {
		return showDialog3Btn(act, title, msg, l1, null, null, null, null, null);
	}
	/** A message dialog its screen keeps updating, with one button (b1) calling l1. */
	public static OvDialog showOneBtnDlg(Context act, String title, String msg, DialogInterface.OnClickListener l1, String b1) {
		// Builds its own OvDialog and returns it, so the caller can keep updating it.
		OvDialog d = new OvDialog(act, title, msg, l1, b1);
		d.show();
		return d;
	}
	public static AlertDialog showOneBtnDlg(Context act, String title, String msg, DialogInterface.OnClickListener l1, String b1, DialogInterface.OnClickListener l2) {
		return showDialog3Btn(act, title, msg, l1, b1, l2, null, null, null);
	}
	public static AlertDialog showOneBtnDlg(Context act, String title, String msg, DialogInterface.OnClickListener l1, String b1, DialogInterface.OnClickListener l2, String b2) {
		return showDialog3Btn(act, title, msg, l1, b1, l2, b2, null, null);
	}
	public static AlertDialog showOneBtnDlg(Context act, String title, String msg, DialogInterface.OnClickListener l1, String b1, DialogInterface.OnClickListener l2, String b2, DialogInterface.OnClickListener l3) {
		return showDialog3Btn(act, title, msg, l1, b1, l2, b2, l3, null);
	}
	public static AlertDialog showOneBtnDlg(Context act, String title, String msg, DialogInterface.OnClickListener l1, String b1, DialogInterface.OnClickListener l2, String b2, DialogInterface.OnClickListener l3, String b3) {
		return showDialog3Btn(act, title, msg, l1, b1, l2, b2, l3, b3);
	}
	/**
	 * showOptionDialog's short forms give OK alone; from l1 on, an empty Cancel is added.
	 */
	public static AlertDialog showOptionDialog(Context act, String msg) {
		return showDialog3Btn(act, null, msg, null, null, null, null, null, null);
	}
	public static AlertDialog showOptionDialog(Context act, String title, String msg) {
		return showDialog3Btn(act, title, msg, null, null, null, null, null, null);
	}
	public static AlertDialog showOptionDialog(Context act, String title, String msg, DialogInterface.OnClickListener l1) {
		// OK runs l1, Cancel only closes.
		return showDialog3Btn(act, title, msg, l1, null, emptyClickListener(), null, null, null);
	}
	public static AlertDialog showOptionDialog(Context act, String title, String msg, DialogInterface.OnClickListener l1, String b1) {
		return showDialog3Btn(act, title, msg, l1, b1, emptyClickListener(), null, null, null);
	}
	public static AlertDialog showOptionDialog(Context act, String title, String msg, DialogInterface.OnClickListener l1, String b1, DialogInterface.OnClickListener l2) {
		return showDialog3Btn(act, title, msg, l1, b1, l2, null, null, null);
	}
	public static AlertDialog showOptionDialog(Context act, String title, String msg, DialogInterface.OnClickListener l1, String b1, DialogInterface.OnClickListener l2, String b2) {
		return showDialog3Btn(act, title, msg, l1, b1, l2, b2, null, null);
	}
	public static AlertDialog showOptionDialog(Context act, String title, String msg, DialogInterface.OnClickListener l1, String b1, DialogInterface.OnClickListener l2, String b2, DialogInterface.OnClickListener l3) {
		return showDialog3Btn(act, title, msg, l1, b1, l2, b2, l3, null);
	}
	public static AlertDialog showOptionDialog(Context act, String title, String msg, DialogInterface.OnClickListener l1, String b1, DialogInterface.OnClickListener l2, String b2, DialogInterface.OnClickListener l3, String b3) {
		return showDialog3Btn(act, title, msg, l1, b1, l2, b2, l3, b3);
	}
	/**
	 * showPermissionDenied is a message dialog following the showAlert pattern; it asks for no
	 * permission itself.
	 */
	public static AlertDialog showPermissionDenied(Context act, String msg) {
		return showDialog3Btn(act, null, msg, null, null, null, null, null, null);
	}
	public static AlertDialog showPermissionDenied(Context act, String title, String msg) {
		return showDialog3Btn(act, title, msg, null, null, null, null, null, null);
	}
	/**
	 * Any follow-up, such as asking again, belongs in l1.
	 */
	public static AlertDialog showPermissionDenied(Context act, String title, String msg, DialogInterface.OnClickListener l1) {
		return showDialog3Btn(act, title, msg, l1, null, null, null, null, null);
	}
	public static AlertDialog showPermissionDenied(Context act, String title, String msg, DialogInterface.OnClickListener l1, String b1) {
		return showDialog3Btn(act, title, msg, l1, b1, null, null, null, null);
	}
	public static AlertDialog showPermissionDenied(Context act, String title, String msg, DialogInterface.OnClickListener l1, String b1, DialogInterface.OnClickListener l2) {
		return showDialog3Btn(act, title, msg, l1, b1, l2, null, null, null);
	}
	public static AlertDialog showPermissionDenied(Context act, String title, String msg, DialogInterface.OnClickListener l1, String b1, DialogInterface.OnClickListener l2, String b2) {
		return showDialog3Btn(act, title, msg, l1, b1, l2, b2, null, null);
	}
	public static AlertDialog showPermissionDenied(Context act, String title, String msg, DialogInterface.OnClickListener l1, String b1, DialogInterface.OnClickListener l2, String b2, DialogInterface.OnClickListener l3) {
		return showDialog3Btn(act, title, msg, l1, b1, l2, b2, l3, null);
	}
	public static AlertDialog showPermissionDenied(Context act, String title, String msg, DialogInterface.OnClickListener l1, String b1, DialogInterface.OnClickListener l2, String b2, DialogInterface.OnClickListener l3, String b3) {
		return showDialog3Btn(act, title, msg, l1, b1, l2, b2, l3, b3);
	}
	/**
	 * showPermissionDialog follows the showAlert pattern; handleScanPermissionResult uses its
	 * title-and-message form.
	 */
	public static AlertDialog showPermissionDialog(Context act, String msg) {
		return showDialog3Btn(act, null, msg, null, null, null, null, null, null);
	}
	public static AlertDialog showPermissionDialog(Context act, String title, String msg) {
		return showDialog3Btn(act, title, msg, null, null, null, null, null, null);
	}
	/**
	 * OK runs l1.
	 */
	public static AlertDialog showPermissionDialog(Context act, String title, String msg, DialogInterface.OnClickListener l1) {
		return showDialog3Btn(act, title, msg, l1, null, null, null, null, null);
	}
	public static AlertDialog showPermissionDialog(Context act, String title, String msg, DialogInterface.OnClickListener l1, String b1) {
		return showDialog3Btn(act, title, msg, l1, b1, null, null, null, null);
	}
	public static AlertDialog showPermissionDialog(Context act, String title, String msg, DialogInterface.OnClickListener l1, String b1, DialogInterface.OnClickListener l2) {
		return showDialog3Btn(act, title, msg, l1, b1, l2, null, null, null);
	}
	public static AlertDialog showPermissionDialog(Context act, String title, String msg, DialogInterface.OnClickListener l1, String b1, DialogInterface.OnClickListener l2, String b2) {
		return showDialog3Btn(act, title, msg, l1, b1, l2, b2, null, null);
	}
	public static AlertDialog showPermissionDialog(Context act, String title, String msg, DialogInterface.OnClickListener l1, String b1, DialogInterface.OnClickListener l2, String b2, DialogInterface.OnClickListener l3) {
		return showDialog3Btn(act, title, msg, l1, b1, l2, b2, l3, null);
	}
	public static AlertDialog showPermissionDialog(Context act, String title, String msg, DialogInterface.OnClickListener l1, String b1, DialogInterface.OnClickListener l2, String b2, DialogInterface.OnClickListener l3, String b3) {
		return showDialog3Btn(act, title, msg, l1, b1, l2, b2, l3, b3);
	}
	/**
	 * showPermissionNote follows the showAlert pattern.
	 */
	public static AlertDialog showPermissionNote(Context act, String msg) {
		return showDialog3Btn(act, null, msg, null, null, null, null, null, null);
	}
	public static AlertDialog showPermissionNote(Context act, String title, String msg) {
		return showDialog3Btn(act, title, msg, null, null, null, null, null, null);
	}
	public static AlertDialog showPermissionNote(Context act, String title, String msg, DialogInterface.OnClickListener l1) {
		return showDialog3Btn(act, title, msg, l1, null, null, null, null, null);
	}
	/**
	 * b1 relabels OK.
	 */
	public static AlertDialog showPermissionNote(Context act, String title, String msg, DialogInterface.OnClickListener l1, String b1) {
		return showDialog3Btn(act, title, msg, l1, b1, null, null, null, null);
	}
	public static AlertDialog showPermissionNote(Context act, String title, String msg, DialogInterface.OnClickListener l1, String b1, DialogInterface.OnClickListener l2) {
		return showDialog3Btn(act, title, msg, l1, b1, l2, null, null, null);
	}
	public static AlertDialog showPermissionNote(Context act, String title, String msg, DialogInterface.OnClickListener l1, String b1, DialogInterface.OnClickListener l2, String b2) {
		return showDialog3Btn(act, title, msg, l1, b1, l2, b2, null, null);
	}
	public static AlertDialog showPermissionNote(Context act, String title, String msg, DialogInterface.OnClickListener l1, String b1, DialogInterface.OnClickListener l2, String b2, DialogInterface.OnClickListener l3) {
		return showDialog3Btn(act, title, msg, l1, b1, l2, b2, l3, null);
	}
	public static AlertDialog showPermissionNote(Context act, String title, String msg, DialogInterface.OnClickListener l1, String b1, DialogInterface.OnClickListener l2, String b2, DialogInterface.OnClickListener l3, String b3) {
		return showDialog3Btn(act, title, msg, l1, b1, l2, b2, l3, b3);
	}
	/**
	 * showPermissionNotice follows the showAlert pattern.
	 */
	public static AlertDialog showPermissionNotice(Context act, String msg) {
		return showDialog3Btn(act, null, msg, null, null, null, null, null, null);
	}
	public static AlertDialog showPermissionNotice(Context act, String title, String msg) {
		return showDialog3Btn(act, title, msg, null, null, null, null, null, null);
	}
	/**
	 * OK runs l1.
	 */
	public static AlertDialog showPermissionNotice(Context act, String title, String msg, DialogInterface.OnClickListener l1) {
		return showDialog3Btn(act, title, msg, l1, null, null, null, null, null);
	}
	public static AlertDialog showPermissionNotice(Context act, String title, String msg, DialogInterface.OnClickListener l1, String b1) {
		return showDialog3Btn(act, title, msg, l1, b1, null, null, null, null);
	}
	public static AlertDialog showPermissionNotice(Context act, String title, String msg, DialogInterface.OnClickListener l1, String b1, DialogInterface.OnClickListener l2) {
		return showDialog3Btn(act, title, msg, l1, b1, l2, null, null, null);
	}
	public static AlertDialog showPermissionNotice(Context act, String title, String msg, DialogInterface.OnClickListener l1, String b1, DialogInterface.OnClickListener l2, String b2) {
		return showDialog3Btn(act, title, msg, l1, b1, l2, b2, null, null);
	}
	public static AlertDialog showPermissionNotice(Context act, String title, String msg, DialogInterface.OnClickListener l1, String b1, DialogInterface.OnClickListener l2, String b2, DialogInterface.OnClickListener l3) {
		return showDialog3Btn(act, title, msg, l1, b1, l2, b2, l3, null);
	}
	public static AlertDialog showPermissionNotice(Context act, String title, String msg, DialogInterface.OnClickListener l1, String b1, DialogInterface.OnClickListener l2, String b2, DialogInterface.OnClickListener l3, String b3) {
		return showDialog3Btn(act, title, msg, l1, b1, l2, b2, l3, b3);
	}
	/**
	 * showPermissionRationale follows the showAlert pattern; it shows text only and requests
	 * nothing.
	 */
	public static AlertDialog showPermissionRationale(Context act, String msg) {
		return showDialog3Btn(act, null, msg, null, null, null, null, null, null);
	}
	public static AlertDialog showPermissionRationale(Context act, String title, String msg) {
		return showDialog3Btn(act, title, msg, null, null, null, null, null, null);
	}
	/**
	 * The request itself, if any, belongs in l1.
	 */
	public static AlertDialog showPermissionRationale(Context act, String title, String msg, DialogInterface.OnClickListener l1) {
		return showDialog3Btn(act, title, msg, l1, null, null, null, null, null);
	}
	public static AlertDialog showPermissionRationale(Context act, String title, String msg, DialogInterface.OnClickListener l1, String b1) {
		return showDialog3Btn(act, title, msg, l1, b1, null, null, null, null);
	}
	public static AlertDialog showPermissionRationale(Context act, String title, String msg, DialogInterface.OnClickListener l1, String b1, DialogInterface.OnClickListener l2) {
		return showDialog3Btn(act, title, msg, l1, b1, l2, null, null, null);
	}
	public static AlertDialog showPermissionRationale(Context act, String title, String msg, DialogInterface.OnClickListener l1, String b1, DialogInterface.OnClickListener l2, String b2) {
		return showDialog3Btn(act, title, msg, l1, b1, l2, b2, null, null);
	}
	public static AlertDialog showPermissionRationale(Context act, String title, String msg, DialogInterface.OnClickListener l1, String b1, DialogInterface.OnClickListener l2, String b2, DialogInterface.OnClickListener l3) {
		return showDialog3Btn(act, title, msg, l1, b1, l2, b2, l3, null);
	}
	public static AlertDialog showPermissionRationale(Context act, String title, String msg, DialogInterface.OnClickListener l1, String b1, DialogInterface.OnClickListener l2, String b2, DialogInterface.OnClickListener l3, String b3) {
		return showDialog3Btn(act, title, msg, l1, b1, l2, b2, l3, b3);
	}
	/**
	 * showPermissionSettings follows the showAlert pattern; nothing here opens the system
	 * settings, so l1 would have to.
	 */
	public static AlertDialog showPermissionSettings(Context act, String msg) {
		return showDialog3Btn(act, null, msg, null, null, null, null, null, null);
	}
	public static AlertDialog showPermissionSettings(Context act, String title, String msg) {
		return showDialog3Btn(act, title, msg, null, null, null, null, null, null);
	}
	/**
	 * OK runs l1.
	 */
	public static AlertDialog showPermissionSettings(Context act, String title, String msg, DialogInterface.OnClickListener l1) {
		return showDialog3Btn(act, title, msg, l1, null, null, null, null, null);
	}
	public static AlertDialog showPermissionSettings(Context act, String title, String msg, DialogInterface.OnClickListener l1, String b1) {
		return showDialog3Btn(act, title, msg, l1, b1, null, null, null, null);
	}
	public static AlertDialog showPermissionSettings(Context act, String title, String msg, DialogInterface.OnClickListener l1, String b1, DialogInterface.OnClickListener l2) {
		return showDialog3Btn(act, title, msg, l1, b1, l2, null, null, null);
	}
	public static AlertDialog showPermissionSettings(Context act, String title, String msg, DialogInterface.OnClickListener l1, String b1, DialogInterface.OnClickListener l2, String b2) {
		return showDialog3Btn(act, title, msg, l1, b1, l2, b2, null, null);
	}
	public static AlertDialog showPermissionSettings(Context act, String title, String msg, DialogInterface.OnClickListener l1, String b1, DialogInterface.OnClickListener l2, String b2, DialogInterface.OnClickListener l3) {
		return showDialog3Btn(act, title, msg, l1, b1, l2, b2, l3, null);
	}
	public static AlertDialog showPermissionSettings(Context act, String title, String msg, DialogInterface.OnClickListener l1, String b1, DialogInterface.OnClickListener l2, String b2, DialogInterface.OnClickListener l3, String b3) {
		return showDialog3Btn(act, title, msg, l1, b1, l2, b2, l3, b3);
	}
	/**
	 * showPermissionTip follows the showAlert pattern.
	 */
	public static AlertDialog showPermissionTip(Context act, String msg) {
		return showDialog3Btn(act, null, msg, null, null, null, null, null, null);
	}
	public static AlertDialog showPermissionTip(Context act, String title, String msg) {
		return showDialog3Btn(act, title, msg, null, null, null, null, null, null);
	}
	public static AlertDialog showPermissionTip(Context act, String title, String msg, DialogInterface.OnClickListener l1) {
		return showDialog3Btn(act, title, msg, l1, null, null, null, null, null);
	}
	/**
	 * One button labelled b1.
	 */
	public static AlertDialog showPermissionTip(Context act, String title, String msg, DialogInterface.OnClickListener l1, String b1) {
		return showDialog3Btn(act, title, msg, l1, b1, null, null, null, null);
	}
	public static AlertDialog showPermissionTip(Context act, String title, String msg, DialogInterface.OnClickListener l1, String b1, DialogInterface.OnClickListener l2) {
		return showDialog3Btn(act, title, msg, l1, b1, l2, null, null, null);
	}
	public static AlertDialog showPermissionTip(Context act, String title, String msg, DialogInterface.OnClickListener l1, String b1, DialogInterface.OnClickListener l2, String b2) {
		return showDialog3Btn(act, title, msg, l1, b1, l2, b2, null, null);
	}
	public static AlertDialog showPermissionTip(Context act, String title, String msg, DialogInterface.OnClickListener l1, String b1, DialogInterface.OnClickListener l2, String b2, DialogInterface.OnClickListener l3) {
		return showDialog3Btn(act, title, msg, l1, b1, l2, b2, l3, null);
	}
	public static AlertDialog showPermissionTip(Context act, String title, String msg, DialogInterface.OnClickListener l1, String b1, DialogInterface.OnClickListener l2, String b2, DialogInterface.OnClickListener l3, String b3) {
		return showDialog3Btn(act, title, msg, l1, b1, l2, b2, l3, b3);
	}
	/**
	 * A plain message dialog with OK, not a progress display.
	 */
	public static AlertDialog showProgressDialog(Context act, String msg) {
		return showDialog3Btn(act, null, msg, null, null, null, null, null, null);
	}
	/** A wait dialog showing msg (or, given only one text, that one). */
	public static ProgressHandle showProgressDialog(Context act, String msg, String msg2) {
		// msg2 wins when given: (act, "a", "b") shows "b" and (act, "a", null) shows "a"; no
		// command and not cancelable.
		return showWaitingDialog(act, msg2 != null ? msg2 : msg, 0, null, false);
	}
	/**
	 * A message dialog with OK running l1.
	 */
	public static AlertDialog showProgressDialog(Context act, String title, String msg, DialogInterface.OnClickListener l1) {
		return showDialog3Btn(act, title, msg, l1, null, null, null, null, null);
	}
	/** A message dialog its screen keeps updating, with one button (b1) calling l1. */
	public static progressDlgType showProgressDialog(Context act, String title, String msg, DialogInterface.OnClickListener l1, String b1) {
		// Same progressDlgType form as showButtonDialog's.
		progressDlgType d = new progressDlgType(act, title, msg, l1, b1);
		d.show();
		return d;
	}
	public static AlertDialog showProgressDialog(Context act, String title, String msg, DialogInterface.OnClickListener l1, String b1, DialogInterface.OnClickListener l2) {
		return showDialog3Btn(act, title, msg, l1, b1, l2, null, null, null);
	}
	public static AlertDialog showProgressDialog(Context act, String title, String msg, DialogInterface.OnClickListener l1, String b1, DialogInterface.OnClickListener l2, String b2) {
		return showDialog3Btn(act, title, msg, l1, b1, l2, b2, null, null);
	}
	public static AlertDialog showProgressDialog(Context act, String title, String msg, DialogInterface.OnClickListener l1, String b1, DialogInterface.OnClickListener l2, String b2, DialogInterface.OnClickListener l3) {
		return showDialog3Btn(act, title, msg, l1, b1, l2, b2, l3, null);
	}
	public static AlertDialog showProgressDialog(Context act, String title, String msg, DialogInterface.OnClickListener l1, String b1, DialogInterface.OnClickListener l2, String b2, DialogInterface.OnClickListener l3, String b3) {
		return showDialog3Btn(act, title, msg, l1, b1, l2, b2, l3, b3);
	}
	/**
	 * showPromptAlertDlg follows the showAlert pattern.
	 */
	public static AlertDialog showPromptAlertDlg(Context act, String msg) {
		return showDialog3Btn(act, null, msg, null, null, null, null, null, null);
	}
	public static AlertDialog showPromptAlertDlg(Context act, String title, String msg) {
		return showDialog3Btn(act, title, msg, null, null, null, null, null, null);
	}
	/**
	 * OK runs l1.
	 */
	public static AlertDialog showPromptAlertDlg(Context act, String title, String msg, DialogInterface.OnClickListener l1) {
		return showDialog3Btn(act, title, msg, l1, null, null, null, null, null);
	}
	public static AlertDialog showPromptAlertDlg(Context act, String title, String msg, DialogInterface.OnClickListener l1, String b1) {
		return showDialog3Btn(act, title, msg, l1, b1, null, null, null, null);
	}
	public static AlertDialog showPromptAlertDlg(Context act, String title, String msg, DialogInterface.OnClickListener l1, String b1, DialogInterface.OnClickListener l2) {
		return showDialog3Btn(act, title, msg, l1, b1, l2, null, null, null);
	}
	public static AlertDialog showPromptAlertDlg(Context act, String title, String msg, DialogInterface.OnClickListener l1, String b1, DialogInterface.OnClickListener l2, String b2) {
		return showDialog3Btn(act, title, msg, l1, b1, l2, b2, null, null);
	}
	public static AlertDialog showPromptAlertDlg(Context act, String title, String msg, DialogInterface.OnClickListener l1, String b1, DialogInterface.OnClickListener l2, String b2, DialogInterface.OnClickListener l3) {
		return showDialog3Btn(act, title, msg, l1, b1, l2, b2, l3, null);
	}
	public static AlertDialog showPromptAlertDlg(Context act, String title, String msg, DialogInterface.OnClickListener l1, String b1, DialogInterface.OnClickListener l2, String b2, DialogInterface.OnClickListener l3, String b3) {
		return showDialog3Btn(act, title, msg, l1, b1, l2, b2, l3, b3);
	}
	/**
	 * showSettingsDialog follows the showAlert pattern and opens no settings screen itself.
	 */
	public static AlertDialog showSettingsDialog(Context act, String msg) {
		return showDialog3Btn(act, null, msg, null, null, null, null, null, null);
	}
	public static AlertDialog showSettingsDialog(Context act, String title, String msg) {
		return showDialog3Btn(act, title, msg, null, null, null, null, null, null);
	}
	/**
	 * OK runs l1.
	 */
	public static AlertDialog showSettingsDialog(Context act, String title, String msg, DialogInterface.OnClickListener l1) {
		return showDialog3Btn(act, title, msg, l1, null, null, null, null, null);
	}
	public static AlertDialog showSettingsDialog(Context act, String title, String msg, DialogInterface.OnClickListener l1, String b1) {
		return showDialog3Btn(act, title, msg, l1, b1, null, null, null, null);
	}
	public static AlertDialog showSettingsDialog(Context act, String title, String msg, DialogInterface.OnClickListener l1, String b1, DialogInterface.OnClickListener l2) {
		return showDialog3Btn(act, title, msg, l1, b1, l2, null, null, null);
	}
	public static AlertDialog showSettingsDialog(Context act, String title, String msg, DialogInterface.OnClickListener l1, String b1, DialogInterface.OnClickListener l2, String b2) {
		return showDialog3Btn(act, title, msg, l1, b1, l2, b2, null, null);
	}
	public static AlertDialog showSettingsDialog(Context act, String title, String msg, DialogInterface.OnClickListener l1, String b1, DialogInterface.OnClickListener l2, String b2, DialogInterface.OnClickListener l3) {
		return showDialog3Btn(act, title, msg, l1, b1, l2, b2, l3, null);
	}
	public static AlertDialog showSettingsDialog(Context act, String title, String msg, DialogInterface.OnClickListener l1, String b1, DialogInterface.OnClickListener l2, String b2, DialogInterface.OnClickListener l3, String b3) {
		return showDialog3Btn(act, title, msg, l1, b1, l2, b2, l3, b3);
	}
	/**
	 * showSingleButtonDialog gives one button up to the l1 and b1 forms; l2 or b2 add a second.
	 */
	public static AlertDialog showSingleButtonDialog(Context act, String msg) {
		return showDialog3Btn(act, null, msg, null, null, null, null, null, null);
	}
	public static AlertDialog showSingleButtonDialog(Context act, String title, String msg) {
		return showDialog3Btn(act, title, msg, null, null, null, null, null, null);
	}
	/**
	 * OK runs l1.
	 */
	public static AlertDialog showSingleButtonDialog(Context act, String title, String msg, DialogInterface.OnClickListener l1) {
		return showDialog3Btn(act, title, msg, l1, null, null, null, null, null);
	}
	public static AlertDialog showSingleButtonDialog(Context act, String title, String msg, DialogInterface.OnClickListener l1, String b1) {
		return showDialog3Btn(act, title, msg, l1, b1, null, null, null, null);
	}
	public static AlertDialog showSingleButtonDialog(Context act, String title, String msg, DialogInterface.OnClickListener l1, String b1, DialogInterface.OnClickListener l2) {
		return showDialog3Btn(act, title, msg, l1, b1, l2, null, null, null);
	}
	public static AlertDialog showSingleButtonDialog(Context act, String title, String msg, DialogInterface.OnClickListener l1, String b1, DialogInterface.OnClickListener l2, String b2) {
		return showDialog3Btn(act, title, msg, l1, b1, l2, b2, null, null);
	}
	public static AlertDialog showSingleButtonDialog(Context act, String title, String msg, DialogInterface.OnClickListener l1, String b1, DialogInterface.OnClickListener l2, String b2, DialogInterface.OnClickListener l3) {
		return showDialog3Btn(act, title, msg, l1, b1, l2, b2, l3, null);
	}
	public static AlertDialog showSingleButtonDialog(Context act, String title, String msg, DialogInterface.OnClickListener l1, String b1, DialogInterface.OnClickListener l2, String b2, DialogInterface.OnClickListener l3, String b3) {
		return showDialog3Btn(act, title, msg, l1, b1, l2, b2, l3, b3);
	}
	/**
	 * showThreeBtnDlg follows the showAlert pattern: the short forms give one button, and a third
	 * needs b3.
	 */
	public static AlertDialog showThreeBtnDlg(Context act, String msg) {
		return showDialog3Btn(act, null, msg, null, null, null, null, null, null);
	}
	public static AlertDialog showThreeBtnDlg(Context act, String title, String msg) {
		return showDialog3Btn(act, title, msg, null, null, null, null, null, null);
	}
	/**
	 * l1 alone gives a single OK button.
	 */
	public static AlertDialog showThreeBtnDlg(Context act, String title, String msg, DialogInterface.OnClickListener l1) {
		return showDialog3Btn(act, title, msg, l1, null, null, null, null, null);
	}
	public static AlertDialog showThreeBtnDlg(Context act, String title, String msg, DialogInterface.OnClickListener l1, String b1) {
		return showDialog3Btn(act, title, msg, l1, b1, null, null, null, null);
	}
	public static AlertDialog showThreeBtnDlg(Context act, String title, String msg, DialogInterface.OnClickListener l1, String b1, DialogInterface.OnClickListener l2) {
		return showDialog3Btn(act, title, msg, l1, b1, l2, null, null, null);
	}
	public static AlertDialog showThreeBtnDlg(Context act, String title, String msg, DialogInterface.OnClickListener l1, String b1, DialogInterface.OnClickListener l2, String b2) {
		return showDialog3Btn(act, title, msg, l1, b1, l2, b2, null, null);
	}
	public static AlertDialog showThreeBtnDlg(Context act, String title, String msg, DialogInterface.OnClickListener l1, String b1, DialogInterface.OnClickListener l2, String b2, DialogInterface.OnClickListener l3) {
		return showDialog3Btn(act, title, msg, l1, b1, l2, b2, l3, null);
	}
	public static AlertDialog showThreeBtnDlg(Context act, String title, String msg, DialogInterface.OnClickListener l1, String b1, DialogInterface.OnClickListener l2, String b2, DialogInterface.OnClickListener l3, String b3) {
		return showDialog3Btn(act, title, msg, l1, b1, l2, b2, l3, b3);
	}
	/**
	 * showThreeButtonDialog follows the showAlert pattern; three buttons need the nine-argument
	 * form.
	 */
	public static AlertDialog showThreeButtonDialog(Context act, String msg) {
		return showDialog3Btn(act, null, msg, null, null, null, null, null, null);
	}
	public static AlertDialog showThreeButtonDialog(Context act, String title, String msg) {
		return showDialog3Btn(act, title, msg, null, null, null, null, null, null);
	}
	/**
	 * One OK button running l1.
	 */
	public static AlertDialog showThreeButtonDialog(Context act, String title, String msg, DialogInterface.OnClickListener l1) {
		return showDialog3Btn(act, title, msg, l1, null, null, null, null, null);
	}
	public static AlertDialog showThreeButtonDialog(Context act, String title, String msg, DialogInterface.OnClickListener l1, String b1) {
		return showDialog3Btn(act, title, msg, l1, b1, null, null, null, null);
	}
	public static AlertDialog showThreeButtonDialog(Context act, String title, String msg, DialogInterface.OnClickListener l1, String b1, DialogInterface.OnClickListener l2) {
		return showDialog3Btn(act, title, msg, l1, b1, l2, null, null, null);
	}
	public static AlertDialog showThreeButtonDialog(Context act, String title, String msg, DialogInterface.OnClickListener l1, String b1, DialogInterface.OnClickListener l2, String b2) {
		return showDialog3Btn(act, title, msg, l1, b1, l2, b2, null, null);
	}
	public static AlertDialog showThreeButtonDialog(Context act, String title, String msg, DialogInterface.OnClickListener l1, String b1, DialogInterface.OnClickListener l2, String b2, DialogInterface.OnClickListener l3) {
		return showDialog3Btn(act, title, msg, l1, b1, l2, b2, l3, null);
	}
	public static AlertDialog showThreeButtonDialog(Context act, String title, String msg, DialogInterface.OnClickListener l1, String b1, DialogInterface.OnClickListener l2, String b2, DialogInterface.OnClickListener l3, String b3) {
		return showDialog3Btn(act, title, msg, l1, b1, l2, b2, l3, b3);
	}
	/**
	 * showThreeChoice's short forms give OK alone; from l1 on, an empty Cancel is added.
	 */
	public static AlertDialog showThreeChoice(Context act, String msg) {
		return showDialog3Btn(act, null, msg, null, null, null, null, null, null);
	}
	public static AlertDialog showThreeChoice(Context act, String title, String msg) {
		return showDialog3Btn(act, title, msg, null, null, null, null, null, null);
	}
	public static AlertDialog showThreeChoice(Context act, String title, String msg, DialogInterface.OnClickListener l1) {
		// OK and Cancel; a third choice needs b3.
		return showDialog3Btn(act, title, msg, l1, null, emptyClickListener(), null, null, null);
	}
	public static AlertDialog showThreeChoice(Context act, String title, String msg, DialogInterface.OnClickListener l1, String b1) {
		return showDialog3Btn(act, title, msg, l1, b1, emptyClickListener(), null, null, null);
	}
	public static AlertDialog showThreeChoice(Context act, String title, String msg, DialogInterface.OnClickListener l1, String b1, DialogInterface.OnClickListener l2) {
		return showDialog3Btn(act, title, msg, l1, b1, l2, null, null, null);
	}
	public static AlertDialog showThreeChoice(Context act, String title, String msg, DialogInterface.OnClickListener l1, String b1, DialogInterface.OnClickListener l2, String b2) {
		return showDialog3Btn(act, title, msg, l1, b1, l2, b2, null, null);
	}
	public static AlertDialog showThreeChoice(Context act, String title, String msg, DialogInterface.OnClickListener l1, String b1, DialogInterface.OnClickListener l2, String b2, DialogInterface.OnClickListener l3) {
		return showDialog3Btn(act, title, msg, l1, b1, l2, b2, l3, null);
	}
	public static AlertDialog showThreeChoice(Context act, String title, String msg, DialogInterface.OnClickListener l1, String b1, DialogInterface.OnClickListener l2, String b2, DialogInterface.OnClickListener l3, String b3) {
		return showDialog3Btn(act, title, msg, l1, b1, l2, b2, l3, b3);
	}
	/**
	 * showTipDialog follows the showAlert pattern; for a short toast use showTip.
	 */
	public static AlertDialog showTipDialog(Context act, String msg) {
		return showDialog3Btn(act, null, msg, null, null, null, null, null, null);
	}
	public static AlertDialog showTipDialog(Context act, String title, String msg) {
		return showDialog3Btn(act, title, msg, null, null, null, null, null, null);
	}
	/**
	 * OK runs l1.
	 */
	public static AlertDialog showTipDialog(Context act, String title, String msg, DialogInterface.OnClickListener l1) {
		return showDialog3Btn(act, title, msg, l1, null, null, null, null, null);
	}
	public static AlertDialog showTipDialog(Context act, String title, String msg, DialogInterface.OnClickListener l1, String b1) {
		return showDialog3Btn(act, title, msg, l1, b1, null, null, null, null);
	}
	public static AlertDialog showTipDialog(Context act, String title, String msg, DialogInterface.OnClickListener l1, String b1, DialogInterface.OnClickListener l2) {
		return showDialog3Btn(act, title, msg, l1, b1, l2, null, null, null);
	}
	public static AlertDialog showTipDialog(Context act, String title, String msg, DialogInterface.OnClickListener l1, String b1, DialogInterface.OnClickListener l2, String b2) {
		return showDialog3Btn(act, title, msg, l1, b1, l2, b2, null, null);
	}
	public static AlertDialog showTipDialog(Context act, String title, String msg, DialogInterface.OnClickListener l1, String b1, DialogInterface.OnClickListener l2, String b2, DialogInterface.OnClickListener l3) {
		return showDialog3Btn(act, title, msg, l1, b1, l2, b2, l3, null);
	}
	public static AlertDialog showTipDialog(Context act, String title, String msg, DialogInterface.OnClickListener l1, String b1, DialogInterface.OnClickListener l2, String b2, DialogInterface.OnClickListener l3, String b3) {
		return showDialog3Btn(act, title, msg, l1, b1, l2, b2, l3, b3);
	}
	/**
	 * showTwoBtnDlg's two- and three-text forms give one button; the second appears from the l1
	 * form on.
	 */
	public static AlertDialog showTwoBtnDlg(Context act, String msg) {
		return showDialog3Btn(act, null, msg, null, null, null, null, null, null);
	}
	public static AlertDialog showTwoBtnDlg(Context act, String title, String msg) {
		return showDialog3Btn(act, title, msg, null, null, null, null, null, null);
	}
	public static AlertDialog showTwoBtnDlg(Context act, String title, String msg, DialogInterface.OnClickListener l1) {
		// The empty listener as l2 supplies the second button, Cancel.
		return showDialog3Btn(act, title, msg, l1, null, emptyClickListener(), null, null, null);
	}
	public static AlertDialog showTwoBtnDlg(Context act, String title, String msg, DialogInterface.OnClickListener l1, String b1) {
		return showDialog3Btn(act, title, msg, l1, b1, emptyClickListener(), null, null, null);
	}
	public static AlertDialog showTwoBtnDlg(Context act, String title, String msg, DialogInterface.OnClickListener l1, String b1, DialogInterface.OnClickListener l2) {
		return showDialog3Btn(act, title, msg, l1, b1, l2, null, null, null);
	}
	public static AlertDialog showTwoBtnDlg(Context act, String title, String msg, DialogInterface.OnClickListener l1, String b1, DialogInterface.OnClickListener l2, String b2) {
		return showDialog3Btn(act, title, msg, l1, b1, l2, b2, null, null);
	}
	public static AlertDialog showTwoBtnDlg(Context act, String title, String msg, DialogInterface.OnClickListener l1, String b1, DialogInterface.OnClickListener l2, String b2, DialogInterface.OnClickListener l3) {
		return showDialog3Btn(act, title, msg, l1, b1, l2, b2, l3, null);
	}
	public static AlertDialog showTwoBtnDlg(Context act, String title, String msg, DialogInterface.OnClickListener l1, String b1, DialogInterface.OnClickListener l2, String b2, DialogInterface.OnClickListener l3, String b3) {
		return showDialog3Btn(act, title, msg, l1, b1, l2, b2, l3, b3);
	}
	/**
	 * showTwoButtonDialog matches showTwoBtnDlg form for form.
	 */
	public static AlertDialog showTwoButtonDialog(Context act, String msg) {
		return showDialog3Btn(act, null, msg, null, null, null, null, null, null);
	}
	public static AlertDialog showTwoButtonDialog(Context act, String title, String msg) {
		return showDialog3Btn(act, title, msg, null, null, null, null, null, null);
	}
	public static AlertDialog showTwoButtonDialog(Context act, String title, String msg, DialogInterface.OnClickListener l1) {
		// OK runs l1 and Cancel only closes.
		return showDialog3Btn(act, title, msg, l1, null, emptyClickListener(), null, null, null);
	}
	public static AlertDialog showTwoButtonDialog(Context act, String title, String msg, DialogInterface.OnClickListener l1, String b1) {
		return showDialog3Btn(act, title, msg, l1, b1, emptyClickListener(), null, null, null);
	}
	public static AlertDialog showTwoButtonDialog(Context act, String title, String msg, DialogInterface.OnClickListener l1, String b1, DialogInterface.OnClickListener l2) {
		return showDialog3Btn(act, title, msg, l1, b1, l2, null, null, null);
	}
	public static AlertDialog showTwoButtonDialog(Context act, String title, String msg, DialogInterface.OnClickListener l1, String b1, DialogInterface.OnClickListener l2, String b2) {
		return showDialog3Btn(act, title, msg, l1, b1, l2, b2, null, null);
	}
	public static AlertDialog showTwoButtonDialog(Context act, String title, String msg, DialogInterface.OnClickListener l1, String b1, DialogInterface.OnClickListener l2, String b2, DialogInterface.OnClickListener l3) {
		return showDialog3Btn(act, title, msg, l1, b1, l2, b2, l3, null);
	}
	public static AlertDialog showTwoButtonDialog(Context act, String title, String msg, DialogInterface.OnClickListener l1, String b1, DialogInterface.OnClickListener l2, String b2, DialogInterface.OnClickListener l3, String b3) {
		return showDialog3Btn(act, title, msg, l1, b1, l2, b2, l3, b3);
	}
	/**
	 * showTwoChoice matches showTwoBtnDlg form for form.
	 */
	public static AlertDialog showTwoChoice(Context act, String msg) {
		return showDialog3Btn(act, null, msg, null, null, null, null, null, null);
	}
	public static AlertDialog showTwoChoice(Context act, String title, String msg) {
		return showDialog3Btn(act, title, msg, null, null, null, null, null, null);
	}
	public static AlertDialog showTwoChoice(Context act, String title, String msg, DialogInterface.OnClickListener l1) {
		// The empty Cancel listener adds the second choice.
		return showDialog3Btn(act, title, msg, l1, null, emptyClickListener(), null, null, null);
	}
	public static AlertDialog showTwoChoice(Context act, String title, String msg, DialogInterface.OnClickListener l1, String b1) {
		return showDialog3Btn(act, title, msg, l1, b1, emptyClickListener(), null, null, null);
	}
	public static AlertDialog showTwoChoice(Context act, String title, String msg, DialogInterface.OnClickListener l1, String b1, DialogInterface.OnClickListener l2) {
		return showDialog3Btn(act, title, msg, l1, b1, l2, null, null, null);
	}
	public static AlertDialog showTwoChoice(Context act, String title, String msg, DialogInterface.OnClickListener l1, String b1, DialogInterface.OnClickListener l2, String b2) {
		return showDialog3Btn(act, title, msg, l1, b1, l2, b2, null, null);
	}
	public static AlertDialog showTwoChoice(Context act, String title, String msg, DialogInterface.OnClickListener l1, String b1, DialogInterface.OnClickListener l2, String b2, DialogInterface.OnClickListener l3) {
		return showDialog3Btn(act, title, msg, l1, b1, l2, b2, l3, null);
	}
	public static AlertDialog showTwoChoice(Context act, String title, String msg, DialogInterface.OnClickListener l1, String b1, DialogInterface.OnClickListener l2, String b2, DialogInterface.OnClickListener l3, String b3) {
		return showDialog3Btn(act, title, msg, l1, b1, l2, b2, l3, b3);
	}
	/**
	 * showYesNo's short forms give OK alone; labels read OK and Cancel, not Yes and No, unless b1
	 * and b2 are given.
	 */
	public static AlertDialog showYesNo(Context act, String msg) {
		return showDialog3Btn(act, null, msg, null, null, null, null, null, null);
	}
	public static AlertDialog showYesNo(Context act, String title, String msg) {
		return showDialog3Btn(act, title, msg, null, null, null, null, null, null);
	}
	public static AlertDialog showYesNo(Context act, String title, String msg, DialogInterface.OnClickListener l1) {
		// l1 runs on OK; the empty listener adds Cancel.
		return showDialog3Btn(act, title, msg, l1, null, emptyClickListener(), null, null, null);
	}
	public static AlertDialog showYesNo(Context act, String title, String msg, DialogInterface.OnClickListener l1, String b1) {
		return showDialog3Btn(act, title, msg, l1, b1, emptyClickListener(), null, null, null);
	}
	public static AlertDialog showYesNo(Context act, String title, String msg, DialogInterface.OnClickListener l1, String b1, DialogInterface.OnClickListener l2) {
		return showDialog3Btn(act, title, msg, l1, b1, l2, null, null, null);
	}
	public static AlertDialog showYesNo(Context act, String title, String msg, DialogInterface.OnClickListener l1, String b1, DialogInterface.OnClickListener l2, String b2) {
		return showDialog3Btn(act, title, msg, l1, b1, l2, b2, null, null);
	}
	public static AlertDialog showYesNo(Context act, String title, String msg, DialogInterface.OnClickListener l1, String b1, DialogInterface.OnClickListener l2, String b2, DialogInterface.OnClickListener l3) {
		return showDialog3Btn(act, title, msg, l1, b1, l2, b2, l3, null);
	}
	public static AlertDialog showYesNo(Context act, String title, String msg, DialogInterface.OnClickListener l1, String b1, DialogInterface.OnClickListener l2, String b2, DialogInterface.OnClickListener l3, String b3) {
		return showDialog3Btn(act, title, msg, l1, b1, l2, b2, l3, b3);
	}
	/**
	 * showYesNoDialog matches showYesNo form for form.
	 */
	public static AlertDialog showYesNoDialog(Context act, String msg) {
		return showDialog3Btn(act, null, msg, null, null, null, null, null, null);
	}
	public static AlertDialog showYesNoDialog(Context act, String title, String msg) {
		return showDialog3Btn(act, title, msg, null, null, null, null, null, null);
	}
	public static AlertDialog showYesNoDialog(Context act, String title, String msg, DialogInterface.OnClickListener l1) {
		// OK runs l1 and Cancel only closes.
		return showDialog3Btn(act, title, msg, l1, null, emptyClickListener(), null, null, null);
	}
	public static AlertDialog showYesNoDialog(Context act, String title, String msg, DialogInterface.OnClickListener l1, String b1) {
		return showDialog3Btn(act, title, msg, l1, b1, emptyClickListener(), null, null, null);
	}
	public static AlertDialog showYesNoDialog(Context act, String title, String msg, DialogInterface.OnClickListener l1, String b1, DialogInterface.OnClickListener l2) {
		return showDialog3Btn(act, title, msg, l1, b1, l2, null, null, null);
	}
	public static AlertDialog showYesNoDialog(Context act, String title, String msg, DialogInterface.OnClickListener l1, String b1, DialogInterface.OnClickListener l2, String b2) {
		return showDialog3Btn(act, title, msg, l1, b1, l2, b2, null, null);
	}
	public static AlertDialog showYesNoDialog(Context act, String title, String msg, DialogInterface.OnClickListener l1, String b1, DialogInterface.OnClickListener l2, String b2, DialogInterface.OnClickListener l3) {
		return showDialog3Btn(act, title, msg, l1, b1, l2, b2, l3, null);
	}
	public static AlertDialog showYesNoDialog(Context act, String title, String msg, DialogInterface.OnClickListener l1, String b1, DialogInterface.OnClickListener l2, String b2, DialogInterface.OnClickListener l3, String b3) {
		return showDialog3Btn(act, title, msg, l1, b1, l2, b2, l3, b3);
	}
	/**
	 * The short form places the window by default (gravity 0) and has no cancel button; back
	 * closes it without calling l.
	 */
	public static AlertDialog showAlignedChoice(Context act, String[] items, String title, int checked, DialogInterface.OnClickListener l) {
		return showChoiceGravity(act, items, title, 0, checked, l, null);
	}
	/**
	 * Example: Gravity.BOTTOM puts the list at the bottom of the screen.
	 */
	public static AlertDialog showAlignedChoice(Context act, String[] items, String title, int gravity, int checked, DialogInterface.OnClickListener l, String cancel) {
		return showChoiceGravity(act, items, title, gravity, checked, l, cancel);
	}
	/**
	 * The list form of showChoiceDialog: the item index reaches l as which.
	 */
	public static AlertDialog showChoiceDialog(Context act, String[] items, String title, int checked, DialogInterface.OnClickListener l) {
		return showChoiceGravity(act, items, title, 0, checked, l, null);
	}
	/**
	 * cancel names a button that only closes the list.
	 */
	public static AlertDialog showChoiceDialog(Context act, String[] items, String title, int gravity, int checked, DialogInterface.OnClickListener l, String cancel) {
		return showChoiceGravity(act, items, title, gravity, checked, l, cancel);
	}
	/**
	 * Despite the name, the short form passes gravity 0, the default placement.
	 */
	public static AlertDialog showChoiceDialogGravity(Context act, String[] items, String title, int checked, DialogInterface.OnClickListener l) {
		return showChoiceGravity(act, items, title, 0, checked, l, null);
	}
	/**
	 * gravity is applied to the window after create() and before show().
	 */
	public static AlertDialog showChoiceDialogGravity(Context act, String[] items, String title, int gravity, int checked, DialogInterface.OnClickListener l, String cancel) {
		return showChoiceGravity(act, items, title, gravity, checked, l, cancel);
	}
	/**
	 * checked is the preselected index; -1 preselects none.
	 */
	public static AlertDialog showChoiceList(Context act, String[] items, String title, int checked, DialogInterface.OnClickListener l) {
		return showChoiceGravity(act, items, title, 0, checked, l, null);
	}
	/**
	 * A null cancel adds no button.
	 */
	public static AlertDialog showChoiceList(Context act, String[] items, String title, int gravity, int checked, DialogInterface.OnClickListener l, String cancel) {
		return showChoiceGravity(act, items, title, gravity, checked, l, cancel);
	}
	/**
	 * The short form keeps the default placement and adds no cancel button.
	 */
	public static AlertDialog showChoiceListWithGravity(Context act, String[] items, String title, int checked, DialogInterface.OnClickListener l) {
		return showChoiceGravity(act, items, title, 0, checked, l, null);
	}
	/**
	 * Same as showChoiceGravity with every argument passed through.
	 */
	public static AlertDialog showChoiceListWithGravity(Context act, String[] items, String title, int gravity, int checked, DialogInterface.OnClickListener l, String cancel) {
		return showChoiceGravity(act, items, title, gravity, checked, l, cancel);
	}
	/**
	 * checked marks the current choice; picking any item, even that one, closes the list.
	 */
	public static AlertDialog showChoiceWithSelection(Context act, String[] items, String title, int checked, DialogInterface.OnClickListener l) {
		return showChoiceGravity(act, items, title, 0, checked, l, null);
	}
	/**
	 * A cancel label adds a negative button with no listener, so pressing it only closes.
	 */
	public static AlertDialog showChoiceWithSelection(Context act, String[] items, String title, int gravity, int checked, DialogInterface.OnClickListener l, String cancel) {
		return showChoiceGravity(act, items, title, gravity, checked, l, cancel);
	}
	/**
	 * A null title gives a list without a title bar.
	 */
	public static AlertDialog showChoiceWithTitle(Context act, String[] items, String title, int checked, DialogInterface.OnClickListener l) {
		return showChoiceGravity(act, items, title, 0, checked, l, null);
	}
	/**
	 * Same as showChoiceGravity.
	 */
	public static AlertDialog showChoiceWithTitle(Context act, String[] items, String title, int gravity, int checked, DialogInterface.OnClickListener l, String cancel) {
		return showChoiceGravity(act, items, title, gravity, checked, l, cancel);
	}
	/**
	 * Items show in array order, and their indexes are what l receives.
	 */
	public static AlertDialog showItemDialog(Context act, String[] items, String title, int checked, DialogInterface.OnClickListener l) {
		return showChoiceGravity(act, items, title, 0, checked, l, null);
	}
	/**
	 * Same as showChoiceGravity.
	 */
	public static AlertDialog showItemDialog(Context act, String[] items, String title, int gravity, int checked, DialogInterface.OnClickListener l, String cancel) {
		return showChoiceGravity(act, items, title, gravity, checked, l, cancel);
	}
	/**
	 * No cancel button; back closes the list without calling l.
	 */
	public static AlertDialog showListChoice(Context act, String[] items, String title, int checked, DialogInterface.OnClickListener l) {
		return showChoiceGravity(act, items, title, 0, checked, l, null);
	}
	/**
	 * Same as showChoiceGravity.
	 */
	public static AlertDialog showListChoice(Context act, String[] items, String title, int gravity, int checked, DialogInterface.OnClickListener l, String cancel) {
		return showChoiceGravity(act, items, title, gravity, checked, l, cancel);
	}
	/**
	 * A null l still lets a pick close the list.
	 */
	public static AlertDialog showListDialog(Context act, String[] items, String title, int checked, DialogInterface.OnClickListener l) {
		return showChoiceGravity(act, items, title, 0, checked, l, null);
	}
	/**
	 * Same as showChoiceGravity.
	 */
	public static AlertDialog showListDialog(Context act, String[] items, String title, int gravity, int checked, DialogInterface.OnClickListener l, String cancel) {
		return showChoiceGravity(act, items, title, gravity, checked, l, cancel);
	}
	/**
	 * Example: items {"A", "B"} with checked 1 opens with B marked; picking A calls l with 0.
	 */
	public static AlertDialog showSelectDialog(Context act, String[] items, String title, int checked, DialogInterface.OnClickListener l) {
		return showChoiceGravity(act, items, title, 0, checked, l, null);
	}
	/**
	 * Same as showChoiceGravity.
	 */
	public static AlertDialog showSelectDialog(Context act, String[] items, String title, int gravity, int checked, DialogInterface.OnClickListener l, String cancel) {
		return showChoiceGravity(act, items, title, gravity, checked, l, cancel);
	}
	/**
	 * The short form uses gravity 0, the default placement.
	 */
	public static AlertDialog showSelectDialogWithGravity(Context act, String[] items, String title, int checked, DialogInterface.OnClickListener l) {
		return showChoiceGravity(act, items, title, 0, checked, l, null);
	}
	/**
	 * Same as showChoiceGravity.
	 */
	public static AlertDialog showSelectDialogWithGravity(Context act, String[] items, String title, int gravity, int checked, DialogInterface.OnClickListener l, String cancel) {
		return showChoiceGravity(act, items, title, gravity, checked, l, cancel);
	}
	/**
	 * Default placement and no cancel button.
	 */
	public static AlertDialog showSimpleChoiceDialog(Context act, String[] items, String title, int checked, DialogInterface.OnClickListener l) {
		return showChoiceGravity(act, items, title, 0, checked, l, null);
	}
	/**
	 * Same as showChoiceGravity.
	 */
	public static AlertDialog showSimpleChoiceDialog(Context act, String[] items, String title, int gravity, int checked, DialogInterface.OnClickListener l, String cancel) {
		return showChoiceGravity(act, items, title, gravity, checked, l, cancel);
	}
	/**
	 * The list closes on the first pick, so only one index is ever reported.
	 */
	public static AlertDialog showSingleChoice(Context act, String[] items, String title, int checked, DialogInterface.OnClickListener l) {
		return showChoiceGravity(act, items, title, 0, checked, l, null);
	}
	/**
	 * Same as showChoiceGravity.
	 */
	public static AlertDialog showSingleChoice(Context act, String[] items, String title, int gravity, int checked, DialogInterface.OnClickListener l, String cancel) {
		return showChoiceGravity(act, items, title, gravity, checked, l, cancel);
	}
	/**
	 * Default placement and no cancel button.
	 */
	public static AlertDialog showSingleChoiceDialog(Context act, String[] items, String title, int checked, DialogInterface.OnClickListener l) {
		return showChoiceGravity(act, items, title, 0, checked, l, null);
	}
	/**
	 * Same as showChoiceGravity.
	 */
	public static AlertDialog showSingleChoiceDialog(Context act, String[] items, String title, int gravity, int checked, DialogInterface.OnClickListener l, String cancel) {
		return showChoiceGravity(act, items, title, gravity, checked, l, cancel);
	}
	/**
	 * Default placement and no cancel button.
	 */
	public static AlertDialog showSingleChoiceDlg(Context act, String[] items, String title, int checked, DialogInterface.OnClickListener l) {
		return showChoiceGravity(act, items, title, 0, checked, l, null);
	}
	/**
	 * Same as showChoiceGravity.
	 */
	public static AlertDialog showSingleChoiceDlg(Context act, String[] items, String title, int gravity, int checked, DialogInterface.OnClickListener l, String cancel) {
		return showChoiceGravity(act, items, title, gravity, checked, l, cancel);
	}
	/**
	 * Despite the name, the short form passes gravity 0.
	 */
	public static AlertDialog showSingleChoiceDlgGravity(Context act, String[] items, String title, int checked, DialogInterface.OnClickListener l) {
		return showChoiceGravity(act, items, title, 0, checked, l, null);
	}
	/**
	 * Same as showChoiceGravity.
	 */
	public static AlertDialog showSingleChoiceDlgGravity(Context act, String[] items, String title, int gravity, int checked, DialogInterface.OnClickListener l, String cancel) {
		return showChoiceGravity(act, items, title, gravity, checked, l, cancel);
	}
	/**
	 * Default placement and no cancel button.
	 */
	public static AlertDialog showSingleChoiceEx(Context act, String[] items, String title, int checked, DialogInterface.OnClickListener l) {
		return showChoiceGravity(act, items, title, 0, checked, l, null);
	}
	/**
	 * Same as showChoiceGravity.
	 */
	public static AlertDialog showSingleChoiceEx(Context act, String[] items, String title, int gravity, int checked, DialogInterface.OnClickListener l, String cancel) {
		return showChoiceGravity(act, items, title, gravity, checked, l, cancel);
	}
	/**
	 * Default placement and no cancel button.
	 */
	public static AlertDialog showSingleChoiceList(Context act, String[] items, String title, int checked, DialogInterface.OnClickListener l) {
		return showChoiceGravity(act, items, title, 0, checked, l, null);
	}
	/**
	 * Same as showChoiceGravity.
	 */
	public static AlertDialog showSingleChoiceList(Context act, String[] items, String title, int gravity, int checked, DialogInterface.OnClickListener l, String cancel) {
		return showChoiceGravity(act, items, title, gravity, checked, l, cancel);
	}
	/**
	 * The short form passes gravity 0, the default placement.
	 */
	public static AlertDialog showSingleChoiceWithGravity(Context act, String[] items, String title, int checked, DialogInterface.OnClickListener l) {
		return showChoiceGravity(act, items, title, 0, checked, l, null);
	}
	/**
	 * Same as showChoiceGravity.
	 */
	public static AlertDialog showSingleChoiceWithGravity(Context act, String[] items, String title, int gravity, int checked, DialogInterface.OnClickListener l, String cancel) {
		return showChoiceGravity(act, items, title, gravity, checked, l, cancel);
	}
	/** Saves picture bytes (jpg) into the gallery (Pictures) under name. */
	public static boolean saveImageToAlbum(Context ctx, byte[] jpg, String name) {
		ContentValues v = new ContentValues();
		// The display name becomes the file name in the gallery; the MIME type must match the
		// bytes, which are written as they are.
		v.put(android.provider.MediaStore.Images.Media.DISPLAY_NAME, name);
		v.put(android.provider.MediaStore.Images.Media.MIME_TYPE, "image/jpeg");
		// A null URI means the media store refused the entry, and nothing is written.
		Uri uri = ctx.getContentResolver().insert(android.provider.MediaStore.Images.Media.EXTERNAL_CONTENT_URI, v);
		if (uri == null) return false;
		// openOutputStream on the new entry; an I/O failure gives false, but the inserted entry is
		// not removed here.
		try (OutputStream out = ctx.getContentResolver().openOutputStream(uri)) {
			out.write(jpg);
			return true;
		} catch (IOException e) {
			return false;
		}
	}
}
