/*
 * Gathers view helpers for text, colour, style, visibility and edit state, each of which tolerates
 * a null view, plus the plumbing for starting screens and returning results. Most public methods
 * are aliases that forward to one core method in their group, so a change of behaviour belongs in
 * that core method. Screens start children here and finish through finishWithResult. They send
 * onActivityResult through handleActivityResult, so a RESULT_CLOSE_ALL walks down the stack to the
 * map screen. getResultBundle then reads ordinary OK results.
 */
package com.aldador.aldadorMap;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.os.Bundle;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import java.io.Serializable;

/**
 * Shared view helpers (text, visibility, state) and the activity start / finish / result plumbing.
 */
public class ViewUtil {
	/** Result code of a screen that closes itself and every screen under it, back to the map. */
	public static final int RESULT_CLOSE_ALL = Activity.RESULT_FIRST_USER + 0x100;

	// ---- text ----

	public static void setText(TextView v, String text) {
		// Every text setter below funnels here, so a null view is skipped quietly instead of
		// throwing. The aliases on the following lines differ only in name.
		if (v != null) v.setText(text);
	}
	public static void setPlainText(TextView v, String text) { setText(v, text); }
	public static void setButtonText(TextView v, String text) { setText(v, text); }
	public static void setSelectionText(TextView v, String text) { setText(v, text); }
	public static void setRawText(TextView v, String text) { setText(v, text); }
	public static void setLabel(TextView v, String text) { setText(v, text); }
	public static void setViewText(TextView v, String text) { setText(v, text); }

	public static String getText(TextView v) {
		// A null view reads as the empty string rather than null, so callers can trim or parse the
		// result without a null check. Styled text comes back as its plain characters through
		// toString.
		return v == null ? "" : v.getText().toString();
	}
	/**
	 * These five aliases return exactly what getText returns, including the empty string for a
	 * null view.
	 */
	public static String getEditText(TextView v) { return getText(v); }
	public static String getEditString(TextView v) { return getText(v); }
	public static String getTextString(TextView v) { return getText(v); }
	public static String getTextViewText(TextView v) { return getText(v); }
	public static String getViewText(TextView v) { return getText(v); }

	public static void setHint(TextView v, String hint) {
		if (v != null) v.setHint(hint);
	}

	// ---- text look ----

	/** Text colour from a colour or colour-selector resource. */
	public static void setTextColorRes(Context ctx, TextView v, int res) {
		// A zero resource id leaves the current colour as it is; otherwise ctx must be non-null. A
		// colour-selector resource keeps its per-state colours. No theme is passed while the
		// resource is resolved.
		if (v != null && res != 0) v.setTextColor(ctx.getResources().getColorStateList(res, null));
	}
	/**
	 * The same call with the view and context swapped; Java picks the overload from the argument
	 * order, so both orders compile and act the same.
	 */
	public static void setTextColorRes(TextView v, Context ctx, int res) { setTextColorRes(ctx, v, res); }
	public static void setTextColorList(Context ctx, TextView v, int res) { setTextColorRes(ctx, v, res); }
	public static void setTextColorById(TextView v, Context ctx, int res) { setTextColorRes(ctx, v, res); }
	public static void applyTextColor(TextView v, Context ctx, int res) { setTextColorRes(ctx, v, res); }

	/** Text colour from a colour value. */
	public static void setTextColor(Context ctx, TextView v, int color) {
		// Takes a packed colour value, not a resource id; an id passed here would be read as a
		// colour.
		if (v != null) v.setTextColor(color);
	}

	public static void setBgColor(TextView v, Context ctx, int color) {
		// Sets a colour value as the background, replacing any drawable background the view had.
		if (v != null) v.setBackgroundColor(color);
	}
	public static void setTextBackground(Context ctx, TextView v, int res) {
		// Takes a resource id; 0 removes the background, as View.setBackgroundResource defines.
		if (v != null) v.setBackgroundResource(res);
	}

	public static void applyTextStyle(TextView v, Context ctx, int style) {
		// Style 0 is skipped so the current appearance stays; the one-argument setTextAppearance
		// needs API level 23 or higher.
		if (v != null && style != 0) v.setTextAppearance(style);
	}
	public static void setTextStyle(TextView v, Context ctx, int style) { applyTextStyle(v, ctx, style); }
	public static void setTextAppearance(TextView v, Context ctx, int style) { applyTextStyle(v, ctx, style); }

	public static void setBitmap(ImageView v, Bitmap bmp) {
		if (v != null) v.setImageBitmap(bmp);
	}
	public static void setBackgroundBitmap(View v, Bitmap bmp) {
		// The bitmap is wrapped with the view's own resources, so the drawable is sized for the
		// screen density.
		if (v != null) v.setBackground(new BitmapDrawable(v.getResources(), bmp));
	}

	// ---- visibility and state ----

	public static void setVisibility(View v, int visibility) {
		// Takes one of the View visibility constants; every visibility alias below ends here.
		if (v != null) v.setVisibility(visibility);
	}
	public static void setVisible(View v, int visibility) { setVisibility(v, visibility); }
	/**
	 * false maps to GONE, not INVISIBLE, so the hidden view also gives up its space in the layout.
	 */
	public static void setVisible(View v, boolean visible) { setVisibility(v, visible ? View.VISIBLE : View.GONE); }
	public static void setShown(View v, boolean visible) { setVisible(v, visible); }

	public static boolean isVisible(View v) {
		// Checks only this view's own flag. A VISIBLE child of a hidden parent still counts as
		// visible, and INVISIBLE counts as not visible.
		return v != null && v.getVisibility() == View.VISIBLE;
	}
	/**
	 * These aliases are the same check as isVisible, including false for a null view. Unlike
	 * View.isShown, isShown here does not look at parents.
	 */
	public static boolean isShown(View v) { return isVisible(v); }
	public static boolean isReady(View v) { return isVisible(v); }
	public static boolean isValid(View v) { return isVisible(v); }
	public static boolean isGone(View v) {
		// An INVISIBLE view is neither visible nor gone, so isVisible and isGone can both return
		// false for it, as they do for null.
		return v != null && v.getVisibility() == View.GONE;
	}

	public static void setEnabled(View v, boolean enabled) {
		if (v != null) v.setEnabled(enabled);
	}
	public static void setButtonEnabled(View v, boolean enabled) { setEnabled(v, enabled); }
	public static void setClickable(View v, boolean clickable) {
		if (v != null) v.setClickable(clickable);
	}

	/** A read-only edit keeps its text but takes no focus or input. */
	public static void setReadOnly(EditText e, boolean readOnly) {
		// The field stays enabled, so its text is drawn normally; only focus and the cursor are
		// switched, all three together.
		if (e == null) return;
		e.setFocusable(!readOnly);
		e.setFocusableInTouchMode(!readOnly);
		e.setCursorVisible(!readOnly);
	}
	/**
	 * setEditable inverts its flag, while setEditEnabled and setEditState pass theirs straight on,
	 * so true makes the field read-only for those two.
	 */
	public static void setEditable(EditText e, boolean editable) { setReadOnly(e, !editable); }
	public static void setEditEnabled(EditText e, boolean disabled) { setReadOnly(e, disabled); }
	public static void setEditState(EditText e, boolean disabled) { setReadOnly(e, disabled); }

	// ---- bundles ----

	public static Bundle makeBundle(String key, Serializable value) {
		// One key and one Serializable value per bundle; the target reads it back under the same
		// key with getSerializable.
		Bundle b = new Bundle();
		b.putSerializable(key, value);
		return b;
	}
	public static Bundle bundleOf(String key, Serializable value) { return makeBundle(key, value); }
	public static Bundle newBundle(String key, Serializable value) { return makeBundle(key, value); }
	public static Bundle newResultBundle(Activity act) { return new Bundle(); }

	// ---- starting screens ----

	public static void startActivity(Context ctx, Class<?> cls, Bundle extras) {
		Intent intent = new Intent(ctx, cls);
		// Null extras add nothing, so the target's getIntent().getExtras() is null rather than an
		// empty bundle.
		if (extras != null) intent.putExtras(extras);
		// Starting from a context that is not an activity, such as the application context, needs
		// FLAG_ACTIVITY_NEW_TASK; an activity context starts the screen in its own task.
		if (!(ctx instanceof Activity)) intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		ctx.startActivity(intent);
	}
	/**
	 * Each alias below is this same call with no other flags.
	 */
	public static void start(Context ctx, Class<?> cls, Bundle extras) { startActivity(ctx, cls, extras); }
	public static void openActivity(Context ctx, Class<?> cls, Bundle extras) { startActivity(ctx, cls, extras); }
	public static void launchActivity(Context ctx, Class<?> cls, Bundle extras) { startActivity(ctx, cls, extras); }
	public static void launch(Context ctx, Class<?> cls, Bundle extras) { startActivity(ctx, cls, extras); }
	public static void startNewActivity(Context ctx, Class<?> cls, Bundle extras) { startActivity(ctx, cls, extras); }
	public static void startWithBundle(Context ctx, Class<?> cls, Bundle extras) { startActivity(ctx, cls, extras); }
	public static void startWithExtras(Context ctx, Class<?> cls, Bundle extras) { startActivity(ctx, cls, extras); }
	public static void startSubActivity(Context ctx, Class<?> cls, Bundle extras) { startActivity(ctx, cls, extras); }

	/** Brings an already open instance of the screen to the top instead of stacking another. */
	public static void startSingle(Context ctx, Class<?> cls, Bundle extras) {
		Intent intent = new Intent(ctx, cls);
		if (extras != null) intent.putExtras(extras);
		// CLEAR_TOP finishes the screens stacked above an existing instance, and SINGLE_TOP hands
		// that instance the intent through onNewIntent instead of creating another. With no
		// instance open, a new one starts as usual.
		intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);
		if (!(ctx instanceof Activity)) intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		ctx.startActivity(intent);
	}

	public static void startActivityForResult(Activity act, Class<?> cls, int requestCode, Bundle extras) {
		Intent intent = new Intent(act, cls);
		if (extras != null) intent.putExtras(extras);
		// The result comes back to act's onActivityResult with this requestCode.
		act.startActivityForResult(intent, requestCode);
	}
	/**
	 * Without a request code the request is sent as 0, so such requests cannot be told apart by
	 * their code.
	 */
	public static void startActivityForResult(Activity act, Class<?> cls, Bundle extras) { startActivityForResult(act, cls, 0, extras); }
	public static void startForResult(Activity act, Class<?> cls, int requestCode, Bundle extras) { startActivityForResult(act, cls, requestCode, extras); }
	public static void launchForResult(Activity act, Class<?> cls, int requestCode, Bundle extras) { startActivityForResult(act, cls, requestCode, extras); }
	public static void launchActivityForResult(Activity act, Class<?> cls, int requestCode, Bundle extras) { startActivityForResult(act, cls, requestCode, extras); }
	public static void openActivityForResult(Activity act, Class<?> cls, int requestCode, Bundle extras) { startActivityForResult(act, cls, requestCode, extras); }
	public static void startActivityWithResult(Activity act, Class<?> cls, int requestCode, Bundle extras) { startActivityForResult(act, cls, requestCode, extras); }

	// ---- finishing screens ----

	/** Finishes the screen with the given result code and extras for its caller. */
	public static void finishWithResult(Activity act, int resultCode, Bundle extras) {
		Intent data = new Intent();
		// A data intent is always set, empty when extras is null, so the caller's onActivityResult
		// gets non-null data.
		if (extras != null) data.putExtras(extras);
		// setResult must come before finish; a result set after finishing does not reach the
		// caller.
		act.setResult(resultCode, data);
		act.finish();
	}
	public static void finishWithCode(Activity act, int resultCode, Bundle extras) { finishWithResult(act, resultCode, extras); }
	public static void returnWithCode(Activity act, int resultCode, Bundle extras) { finishWithResult(act, resultCode, extras); }

	/** Finishes the screen with RESULT_OK and the extras (none when null). */
	public static void finishWithResult(Activity act, Bundle extras) { finishWithResult(act, Activity.RESULT_OK, extras); }
	/**
	 * Every alias from here to the next group, whatever its name, only finishes this screen with
	 * RESULT_OK and the given extras; none of them starts another screen.
	 */
	public static void finishWithBundle(Activity act, Bundle extras) { finishWithResult(act, extras); }
	public static void finishWithExtras(Activity act, Bundle extras) { finishWithResult(act, extras); }
	public static void completeWithExtras(Activity act, Bundle extras) { finishWithResult(act, extras); }
	public static void returnResult(Activity act, Bundle extras) { finishWithResult(act, extras); }
	public static void returnBundle(Activity act, Bundle extras) { finishWithResult(act, extras); }
	public static void setResultAndFinish(Activity act, Bundle extras) { finishWithResult(act, extras); }
	public static void openPreview(Activity act, Bundle extras) { finishWithResult(act, extras); }
	public static void startQunUpgrade(Activity act, Bundle extras) { finishWithResult(act, extras); }
	public static void startShpImport(Activity act, Bundle extras) { finishWithResult(act, extras); }

	/**
	 * With no extras the caller still gets RESULT_OK and an empty data intent; the aliases below
	 * are the same call.
	 */
	public static void finishWithResult(Activity act) { finishWithResult(act, null); }
	public static void finishOk(Activity act) { finishWithResult(act, null); }
	public static void finishWithOk(Activity act) { finishWithResult(act, null); }
	public static void finishWithOkResult(Activity act) { finishWithResult(act, null); }
	public static void returnOk(Activity act) { finishWithResult(act, null); }
	public static void handleRequestOk(Activity act) { finishWithResult(act, null); }
	public static void closeActivity(Activity act) { finishWithResult(act, null); }
	public static void finishActivity(Activity act) { finishWithResult(act, null); }
	public static void exitActivity(Activity act) { finishWithResult(act, null); }
	public static void finishPage(Activity act) { finishWithResult(act, null); }

	/** Returns the saved object's id and group to the caller instead of going back to the map. */
	public static void finishWithObjId(Activity act, int idObj, int idGroup) {
		// The caller reads both ints from getResultBundle under "idObj" and "idGroup"; the result
		// code is RESULT_OK.
		Bundle b = new Bundle();
		b.putInt("idObj", idObj);
		b.putInt("idGroup", idGroup);
		finishWithResult(act, b);
	}

	/**
	 * Closes this screen and every screen that opened it, back to the map: each caller's
	 * handleActivityResult passes the RESULT_CLOSE_ALL on.
	 */
	public static void finishActivities(Activity act, Bundle extras) { finishWithResult(act, RESULT_CLOSE_ALL, extras); }
	/**
	 * These two aliases close the whole stack down to the map with no extras.
	 */
	public static void closeAllActivities(Activity act) { finishActivities(act, null); }
	public static void backToMain(Activity act) { finishActivities(act, null); }
	/**
	 * From here each alias sends RESULT_CLOSE_ALL with the extras, except finishOk, which sends
	 * RESULT_OK. finishCanceled also sends RESULT_CLOSE_ALL, not RESULT_CANCELED.
	 */
	public static void closeActivity(Activity act, Bundle extras) { finishActivities(act, extras); }
	public static void finishActivity(Activity act, Bundle extras) { finishActivities(act, extras); }
	public static void exitActivity(Activity act, Bundle extras) { finishActivities(act, extras); }
	public static void close(Activity act, Bundle extras) { finishActivities(act, extras); }
	public static void closeWithResult(Activity act, Bundle extras) { finishActivities(act, extras); }
	public static void finishOk(Activity act, Bundle extras) { finishWithResult(act, extras); }
	public static void finishCanceled(Activity act, Bundle extras) { finishActivities(act, extras); }
	public static void returnToMap(Activity act, Bundle extras) { finishActivities(act, extras); }
	public static void backToMap(Activity act, Bundle extras) { finishActivities(act, extras); }
	public static void finishToMap(Activity act, Bundle extras) { finishActivities(act, extras); }
	public static void showMap(Activity act, Bundle extras) { finishActivities(act, extras); }
	public static void openMainMap(Activity act, Bundle extras) { finishActivities(act, extras); }
	public static void refreshMap(Activity act, Bundle extras) { finishActivities(act, extras); }
	public static void showHelp(Activity act, Bundle extras) { finishActivities(act, extras); }
	public static void startEditor(Activity act, Bundle extras) { finishActivities(act, extras); }
	public static void save(Activity act, Bundle extras) { finishActivities(act, extras); }
	public static void dismissPopup(Activity act, Bundle extras) { finishActivities(act, extras); }
	public static void showLoading(Activity act, Bundle extras) { finishActivities(act, extras); }
	public static void openSettings(Activity act, Bundle extras) { finishActivities(act, extras); }

	// ---- results ----

	/**
	 * The shared part of onActivityResult: a RESULT_CLOSE_ALL from a child closes this screen too
	 * (the map screen stays). Returns 0 when it took the result, -1 when the caller should.
	 */
	public static int handleActivityResult(Activity act, int requestCode, int resultCode, Intent data) {
		// Any other code, RESULT_OK and RESULT_CANCELED included, is left to the caller with -1.
		if (resultCode != RESULT_CLOSE_ALL) return -1;
		// Passing the same code and extras on makes a chain. With map, then A, then B, B finishes
		// with RESULT_CLOSE_ALL, A's handler finishes A with it, and the map's handler finishes
		// nothing. A null data intent forwards no extras.
		if (!(act instanceof aldadorMapActivity)) finishWithResult(act, RESULT_CLOSE_ALL, data == null ? null : data.getExtras());
		// 0 is also returned on the map screen, where RESULT_CLOSE_ALL finishes nothing.
		return 0;
	}
	/**
	 * Aliases with the same arguments and return value as handleActivityResult.
	 */
	public static int handleResult(Activity act, int requestCode, int resultCode, Intent data) { return handleActivityResult(act, requestCode, resultCode, data); }
	public static int handleCommonResult(Activity act, int requestCode, int resultCode, Intent data) { return handleActivityResult(act, requestCode, resultCode, data); }
	public static int dispatchActivityResult(Activity act, int requestCode, int resultCode, Intent data) { return handleActivityResult(act, requestCode, resultCode, data); }
	public static int dispatchResult(Activity act, int requestCode, int resultCode, Intent data) { return handleActivityResult(act, requestCode, resultCode, data); }
	public static int consumeResult(Activity act, int requestCode, int resultCode, Intent data) { return handleActivityResult(act, requestCode, resultCode, data); }
	public static int parseActivityResult(Activity act, int requestCode, int resultCode, Intent data) { return handleActivityResult(act, requestCode, resultCode, data); }
	public static int preActivityResult(Activity act, int requestCode, int resultCode, Intent data) { return handleActivityResult(act, requestCode, resultCode, data); }
	public static int preHandleActivityResult(Activity act, int requestCode, int resultCode, Intent data) { return handleActivityResult(act, requestCode, resultCode, data); }
	public static int onActivityResult(Activity act, int requestCode, int resultCode, Intent data) { return handleActivityResult(act, requestCode, resultCode, data); }

	/** The extras of a RESULT_OK result, or null. */
	public static Bundle getResultBundle(int resultCode, Intent data) {
		// RESULT_CANCELED, RESULT_CLOSE_ALL and any other code give null, as does a missing data
		// intent. An OK result without extras also yields null from getExtras.
		if (resultCode != Activity.RESULT_OK || data == null) return null;
		return data.getExtras();
	}
	public static Bundle getResultExtras(int resultCode, Intent data) { return getResultBundle(resultCode, data); }
	public static Bundle getResultExtra(int resultCode, Intent data) { return getResultBundle(resultCode, data); }
	/**
	 * Although it shares a name with the four-argument method above, this overload only reads a
	 * result and never finishes anything.
	 */
	public static Bundle handleActivityResult(int resultCode, Intent data) { return getResultBundle(resultCode, data); }
	public static Bundle handleResult(int resultCode, Intent data) { return getResultBundle(resultCode, data); }
	public static Bundle handleFallbackResult(int resultCode, Intent data) { return getResultBundle(resultCode, data); }
	public static Bundle handleResultFallback(int resultCode, Intent data) { return getResultBundle(resultCode, data); }
	public static Bundle handleResultData(int resultCode, Intent data) { return getResultBundle(resultCode, data); }
	public static Bundle processResultData(int resultCode, Intent data) { return getResultBundle(resultCode, data); }
}
