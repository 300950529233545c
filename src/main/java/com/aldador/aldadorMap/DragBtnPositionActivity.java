/*
 * Provides a screen where the user long-presses and drags the map buttons, the arrow boxes and the
 * bottom toolbar into new places, then saves the result through ButtonConfigStore. A long click
 * arms dragging, onTouch moves the view and clamps it to the map area, and on release savePosition
 * turns the pixel position into an edge-anchored dp record. Each drop adds one entry to
 * positionRecords and one to undoStack together, which is what lets the undo step pop both. Saving
 * writes every record to the store in order, and reset reloads every view from the store.
 */
package com.aldador.aldadorMap;

import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.res.Configuration;
import android.os.Build;
import android.os.Bundle;
import androidx.percentlayout.widget.PercentRelativeLayout;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.appcompat.widget.Toolbar;

import com.aldador.aldadorLib.StringRes;
import com.aldador.aldadorLib.ActivityHelper;

import java.util.ArrayList;

public class DragBtnPositionActivity extends BaseActivity2 implements
		View.OnClickListener, View.OnTouchListener,View.OnLongClickListener {

	/**
	 * Top padding of mapBtnsLayout in px; onTouch adds it back when clamping the bottom edge,
	 * because view coordinates include this padding.
	 */
	int topOffset;
	/**
	 * Set by onLongClick and cleared on release; while false, ACTION_MOVE does not move anything.
	 */
	private boolean dragging = false;
	/**
	 * Raw screen coordinates of the last handled touch event, so each move applies only the
	 * distance since the previous event.
	 */
	private int lastRawY;
	private int lastRawX;
	/**
	 * Usable map area in px, filled in by the runnable posted in onCreate after layout; both stay
	 * 0 until it runs.
	 */
	int mapWidth;
	int mapHeight;
	Toolbar toolbar;
	TextView titleRightText;
	TextView titleText;
	TextView resetText;
	TextView saveText;
	TextView previousStepText;
	LinearLayout designToolbarLayout;
	LinearLayout toolbarMainLayout;
	LinearLayout titleBarLayout;
	ImageView fullScreenView = null;//全屏
	ImageView signPhotoView = null;//拍照
	ImageView signRecordView = null;//录音
	ImageView mapTypeView = null;//切换地图
	ImageView switchOverlayView = null;//切换叠加
	ImageView zoomUpView = null;//放大
	ImageView zoomDownView = null;//缩小
	ImageView locationMeView = null;//我
	ImageView extDevView = null;//查询
	ImageView setGpsInfoView = null;//主机
	ImageView clearObjView = null;//清除对象
	ImageView quickPrickView = null;//刺点
	ImageView destLineNavView = null;//目标线导航
	Button plottingScaleButton = null;//比例尺
	ImageView map3dView = null;//3d
	ImageView mapRotateBoxView = null;//旋转盒子
	LinearLayout horizontalArrowLayout = null;//水平箭头
	LinearLayout verticalArrowLayout = null;//垂直箭头
	ImageView arrowUpView = null;//上箭头
	ImageView arrowDownView = null;//下箭头
	ImageView arrowLeftView = null;//左箭头
	ImageView arrowRightView = null;//右箭头

	ImageView quickMapSwitchView = null;//快速图源切换
	ImageView recordScreenView = null;//录屏

	ImageView txtSignView = null;//文字

	/**
	 * One int[5] per drop: {button code, horizontal mode, horizontal value, vertical mode,
	 * vertical value}, with values in dp or percent as applyLayoutParams reads them.
	 */
	ArrayList<int[]> positionRecords = new ArrayList<int[]>();
	/**
	 * Each step is [dragged View, int[4] layout before the drop]; it runs parallel to
	 * positionRecords and has one entry per drop.
	 */
	ArrayList<ArrayList<Object>> undoStack = new ArrayList<ArrayList<Object>>();
	PercentRelativeLayout mapBtnsLayout;
	int bottomBarHeight;
	/**
	 * Same formula as topOffset, taken from the main activity when the field is initialised;
	 * savePosition uses it to shift the stored top value.
	 */
	private int statusOffset = oFun.dpToPx(AppContext.mainActivity, 44) + aldadorMapActivity.statusBarOffset / 5;
	ViewLayoutHelper layoutHelper = new ViewLayoutHelper();
	/**
	 * Index in positionRecords of the latest rotate-box drop, or -1; at save time only its being
	 * -1 matters, as the test that skips percent conversion.
	 */
	int rotateBoxIndex = -1;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.drag_btn_position);
		// Locks the screen to portrait unless the SDK level is exactly O or screen rotation is
		// enabled in aldadorMapActivity.
		if (android.os.Build.VERSION.SDK_INT != Build.VERSION_CODES.O && !aldadorMapActivity.screenRotateEnabled) {
			setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
		}
		toolbar = (Toolbar) findViewById(R.id.toolbar);
		titleRightText=(TextView) findViewById(R.id.title_right);
		titleText=(TextView) findViewById(R.id.title);
		previousStepText=(TextView) findViewById(R.id.textView_previousStep);
		titleBarLayout=(LinearLayout) findViewById(R.id.myLinearLayout_titleBarMain);
		mapBtnsLayout=(PercentRelativeLayout) findViewById(R.id.relativeLayout_mapBtns);
		resetText=(TextView) findViewById(R.id.textView_reset);
		saveText=(TextView) findViewById(R.id.textView_save);
		designToolbarLayout=(LinearLayout) findViewById(R.id.linearLayout_designToolbar);
		toolbarMainLayout=(LinearLayout) findViewById(R.id.myLinearLayout_toolbarMain);
		fullScreenView = (ImageView) findViewById(R.id.imageView_fullScreen);
		signPhotoView = (ImageView) findViewById(R.id.imageView_signPhoto);
		signRecordView = (ImageView) findViewById(R.id.imageView_signRecord);
		mapTypeView = (ImageView) findViewById(R.id.imageView_mapType);
		switchOverlayView = (ImageView) findViewById(R.id.imageView_switchOverlay);
		zoomUpView = (ImageView) findViewById(R.id.imageView_zoomUp);
		zoomDownView = (ImageView) findViewById(R.id.imageView_zoomDown);
		locationMeView = (ImageView) findViewById(R.id.imageView_locationMe1);
		extDevView = (ImageView) findViewById(R.id.imageView_extDevBtn);
		setGpsInfoView = (ImageView) findViewById(R.id.imageView_setGpsInfo);
		clearObjView = (ImageView) findViewById(R.id.imageView_clearObj);
		quickPrickView = (ImageView) findViewById(R.id.imageView_quickPrick);
		destLineNavView = (ImageView) findViewById(R.id.imageView_destLineNav);
		plottingScaleButton = (Button) findViewById(R.id.btn_plottingScale);
		map3dView = (ImageView) findViewById(R.id.imageView_3dMap);
		mapRotateBoxView = (ImageView) findViewById(R.id.imageView_mapRotateBox);
		quickMapSwitchView = (ImageView) findViewById(R.id.imageView_quickMapSwitch);
		recordScreenView = (ImageView) findViewById(R.id.imageView_recordScreen);
		txtSignView = (ImageView) findViewById(R.id.imageView_txtSign);

		fullScreenView.setOnLongClickListener(this);
		fullScreenView .setOnTouchListener(this);
		txtSignView.setOnLongClickListener(this);
		txtSignView.setOnTouchListener(this);
		signPhotoView.setOnLongClickListener(this);
		signPhotoView.setOnTouchListener(this);
		signRecordView.setOnLongClickListener(this);
		signRecordView.setOnTouchListener(this);
		mapTypeView.setOnLongClickListener(this);
		mapTypeView.setOnTouchListener(this);
		switchOverlayView.setOnLongClickListener(this);
		switchOverlayView.setOnTouchListener(this);
		zoomUpView.setOnLongClickListener(this);
		zoomUpView.setOnTouchListener(this);
		zoomDownView.setOnLongClickListener(this);
		zoomDownView.setOnTouchListener(this);
		locationMeView.setOnLongClickListener(this);
		locationMeView.setOnTouchListener(this);
		extDevView.setOnLongClickListener(this);
		extDevView.setOnTouchListener(this);
		setGpsInfoView.setOnLongClickListener(this);
		setGpsInfoView.setOnTouchListener(this);
		clearObjView.setOnLongClickListener(this);
		clearObjView.setOnTouchListener(this);
		quickPrickView.setOnLongClickListener(this);
		quickPrickView.setOnTouchListener(this);
		destLineNavView.setOnLongClickListener(this);
		destLineNavView.setOnTouchListener(this);
		plottingScaleButton.setOnLongClickListener(this);
		plottingScaleButton.setOnTouchListener(this);
		map3dView.setOnLongClickListener(this);
		map3dView.setOnTouchListener(this);
		mapRotateBoxView.setOnLongClickListener(this);
		mapRotateBoxView.setOnTouchListener(this);
		quickMapSwitchView.setOnLongClickListener(this);
		quickMapSwitchView.setOnTouchListener(this);
		recordScreenView.setOnLongClickListener(this);
		recordScreenView.setOnTouchListener(this);
		designToolbarLayout.setOnLongClickListener(this);
		designToolbarLayout.setOnTouchListener(this);

		resetText.setOnClickListener(this);
		saveText.setOnClickListener(this);
		titleRightText.setOnClickListener(this);
		previousStepText.setOnClickListener(this);
		// The navigation icon is the way out, since onBackPressed ignores the back key.
		toolbar.setNavigationOnClickListener(v -> finishOnBack(v));

		RelativeLayout.LayoutParams layoutParams3=new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
		layoutParams3.setMargins(oFun.dpToPx(this,9), aldadorMapActivity.statusBarOffset/5, oFun.dpToPx(this,9), 0);
		titleBarLayout.setLayoutParams(layoutParams3);

		//设置mapBtnsLayout的上下padding
		bottomBarHeight=AppContext.mainActivity.toolbarMain.getHeight();
		// Header and footer sizes come from the main activity, so the editable area lines up with
		// the real map screen.
		topOffset=oFun.dpToPx(AppContext.mainActivity, 44) + aldadorMapActivity.statusBarOffset / 5;
		mapBtnsLayout.setPadding(0, topOffset, 0, bottomBarHeight);
		//设置底部工具栏高度一致
		LinearLayout.LayoutParams layoutParams=(LinearLayout.LayoutParams) toolbarMainLayout.getLayoutParams();
		// Gives the bottom toolbar the same height as the main screen's toolbar, so its saved
		// position lines up with the real one.
		layoutParams.height=bottomBarHeight;
		toolbarMainLayout.setLayoutParams(layoutParams);
		// The arrow boxes must exist before adjustAllElements, because it positions them and
		// getButtonCode compares against these fields.
		buildHorizontalArrows();
		buildVerticalArrows();
		layoutHelper.attach(this, designToolbarLayout,true);
		adjustAllElements();
		refreshLabels();

		oFun.setupWindow(this);

		// Sizes are only known after the layout pass, so they are read in a posted runnable;
		// mapHeight excludes both paddings, e.g. 1800 − 150 − 120 = 1530.
		mapBtnsLayout.post(new Runnable() {
			@Override
			public void run() {
				mapHeight = mapBtnsLayout.getHeight()-bottomBarHeight-topOffset;
				mapWidth = mapBtnsLayout.getWidth();
			}
		});
		// Non-VIP users can still drag, but onClick refuses to save for them.
		if(JNIOMapSrv.GetVipLevel()<=0){
			oFun.showTipDialog(this,StringRes.get("温馨提示"),StringRes.get("您不是VIP用户,所做的修改将无法生效"),(di, which) -> dismissDialog(di, which));
		}
	}
	private static void dismissDialog(DialogInterface dialog, int which) {
		dialog.dismiss();
	}
	@Override
	public void onConfigurationChanged(Configuration newConfig) {
		super.onConfigurationChanged(newConfig);
	}
	/**
	 * Maps each draggable view to the integer key ButtonConfigStore uses; savePosition stores this
	 * key as rec[0], and onClick hands it back to the store.
	 */
	private int getButtonCode(View view){
		if (view == fullScreenView) return 2;
		else if (view == signPhotoView) return 3;
		else if (view == signRecordView) return 4;
		else if (view == mapTypeView) return 11;
		else if (view == switchOverlayView) return 38;
		else if (view == zoomUpView) return 12;
		else if (view == zoomDownView) return 13;
		else if (view == locationMeView) return 14;
		else if (view == extDevView) return 20;
		else if (view == setGpsInfoView) return 21;
		else if (view == clearObjView) return 25;
		else if (view == quickPrickView) return 22;
		else if (view == destLineNavView) return 42;
		else if (view == plottingScaleButton) return 28;
		else if (view == map3dView) return 23;
		else if (view == mapRotateBoxView) return 24;
		else if (view == quickMapSwitchView) return 32;
		else if (view == recordScreenView) return 37;
		else if (view == horizontalArrowLayout) return 27;
		else if (view == verticalArrowLayout) return 26;
		else if (view == designToolbarLayout) return 30;
		else if (view == txtSignView) return 40;

		// Any other view gets 0, so its store lookups depend on what the store does with that key.
		return 0;
	}
	@Override
	public void onClick(final View v) {
		// The save label and the title's right text both save; for non-VIP users a tip is shown,
		// and dismissing it calls exitOnConfirm, which finishes.
		if (v == saveText||v==titleRightText) {
			if(JNIOMapSrv.GetVipLevel() <= 0) {
				oFun.showTipDialog(this, StringRes.get("温馨提示"), StringRes.get("您不是VIP用户,所做的修改将无法生效"), (di, which) -> exitOnConfirm(di, which));
				return;
			}
			// Records are written in drop order, so when a button was moved several times its last
			// record wins.
			for (int i = 0; i < positionRecords.size(); ++i) {
				int [] rec = positionRecords.get(i);
				// Rotate-box records anchored to the left or right edge become percent mode 2;
				// e.g. mapWidthDp 360, margin 90 gives 25, stored as 25 if left-anchored and 75 if
				// right-anchored. The record changes in place, so a second save sees mode 2 and
				// skips it.
				if (rotateBoxIndex != -1 && rec[0] == 24 && rec[1] != 2) {
					int percent = rec[2] * 100 / StringUtil.pxToDp(this,mapWidth);
					rec[2] = rec[1] == 1 ? 100 - percent : percent;
					rec[1] = 2;
				}
				ButtonConfigStore.setConfig(rec[0], rec[1], rec[2], rec[3], rec[4]);
				ButtonConfigStore.commit(rec[0]);
			}
			ViewUtil.refreshMap(this, null);
		} else if (v == resetText) {

			String msg = StringRes.get("该操作会恢复到系统初始状态!");
			oFun.showConfirmDialog(this, StringRes.get("温馨提示"), msg,
					(di, which) -> resetToDefault(di, which));
		} else if (v == previousStepText) {
			// Undo puts the view back to the layout saved before its last drop, then pops the
			// matching record, so the next save does not write that move.
			if(!undoStack.isEmpty()) {
				ArrayList<Object> lastStep = undoStack.get(undoStack.size() - 1);
				applyLayoutParams((View)lastStep.get(0), (int[])lastStep.get(1));
				undoStack.remove(undoStack.size() - 1);
				positionRecords.remove(positionRecords.size() - 1);
				if (undoStack.isEmpty()) {
					ViewUtil.setEnabled(v, false);
				}
			} else {
				ViewUtil.setEnabled(v, false);
			}
		}
	}

	@Override
	public void onBackPressed() {
		// The back key does nothing here; only the toolbar navigation or the non-VIP save tip
		// leaves the screen.
		return;
	}

	private void finishOnBack(View v) {
		finish();
	}

	/**
	 * Runs when the reset dialog is confirmed: the store goes back to defaults, every view is laid
	 * out again from it, and the drag history is dropped so undo and save start empty.
	 */
	private void resetToDefault(DialogInterface dialog, int which) {
		//恢复默认值
		ButtonConfigStore.reset();
		//重新设置所有元素位置
		adjustAllElements();
		positionRecords = new ArrayList<int[]>();
		undoStack = new ArrayList<ArrayList<Object>>();
		rotateBoxIndex = -1;
		dialog.dismiss();
	}

	private void exitOnConfirm(DialogInterface dialog, int which) {
		finish();
	}

	/**
	 * Turns the view's current pixel position into an anchored record, queues the undo step and
	 * re-applies it as layout params, so the position no longer rests only on the view.layout call
	 * from onTouch.
	 */
	private void savePosition(final View view) {
		int mapWidthDp = StringUtil.pxToDp(this,mapWidth);
		int mapHeightDp = StringUtil.pxToDp(this,mapHeight);
		// In the upper half, statusOffset is subtracted from top; in the lower half, half of it is
		// added, since subtracting a negative value adds.
		int top = view.getTop() - (view.getTop() < mapHeight/2 ? statusOffset : -statusOffset / 2);
		int left = view.getLeft();
		top = StringUtil.pxToDp(this,top);
		left = StringUtil.pxToDp(this,left);
		// bottom is the distance from top to the bottom of the map; right subtracts the view
		// width, so it is the gap between the view's right edge and the map edge.
		int bottom = mapHeightDp - top;
		int right = mapWidthDp - left - StringUtil.pxToDp(this,view.getWidth());
		int buttonCode = getButtonCode(view);
		int[] val = new int[4];
		// The previous layout comes from the default or VIP store, matching the user's level; if
		// the store has no entry for this button, the drop is not recorded and nothing is pushed
		// for undo.
		if(JNIOMapSrv.GetVipLevel() <= 0){
			if (!ButtonConfigStore.getDefaultConfig(buttonCode, val)) return;
		}else {
			if (!ButtonConfigStore.getVipConfig(buttonCode, val)) return;
		}
		// anchor to the nearer horizontal and vertical edge
		int [] newVal = new int[4];
		// e.g. mapWidthDp 360: left 100 gives {0,100} on the left edge; left 250 with a width of
		// 40 gives right 70, so {1,70} on the right edge.
		if (mapWidthDp / 2 > left) {
			newVal[0] = 0;
			newVal[1] = left;
		} else {
			newVal[0] = 1;
			newVal[1] = right;
		}
		if (mapHeightDp / 2 > top) {
			newVal[2] = 0;
			newVal[3] = top;
		} else {
			newVal[2] = 1;
			newVal[3] = bottom;
		}
		// For undo, the state before this drop is the button's latest earlier record if one
		// exists, otherwise its stored config.
		int[] prevVal = val;
		for (int i = positionRecords.size() - 1; i >= 0; --i) {
			int[] r = positionRecords.get(i);
			if (r[0] == buttonCode) {
				prevVal = new int[]{r[1], r[2], r[3], r[4]};
				break;
			}
		}
		// Undo entry and position record are added together, keeping both lists the same length.
		ArrayList<Object> step = new ArrayList<Object>();
		step.add(view);
		step.add(prevVal);
		undoStack.add(step);
		ViewUtil.setEnabled(previousStepText, true);
		positionRecords.add(new int[]{buttonCode, newVal[0], newVal[1], newVal[2], newVal[3]});
		// Remembers that the rotate box was moved, which arms the percent conversion in onClick.
		if (view == mapRotateBoxView) rotateBoxIndex = positionRecords.size() - 1;
		applyLayoutParams(view, newVal);
	}

	@Override
	public boolean onLongClick(View v) {
		// Returning false leaves the long click unconsumed; the flag alone lets the following
		// ACTION_MOVE events drag the view.
		dragging = true;
		return false;
	}

	@Override
	public boolean onTouch(View v, MotionEvent event) {
		// Returns dragging, so touch events are consumed only while a drag is active; before the
		// long press they pass through, so the long click can still be detected.
		int action = event.getAction();
		switch (action) {
		case MotionEvent.ACTION_DOWN:
			lastRawX = (int) event.getRawX();
			lastRawY = (int) event.getRawY();
			break;
		case MotionEvent.ACTION_MOVE:
			// No movement until a long click has armed dragging; ACTION_DOWN still records the
			// start point.
			if (!dragging) return false;
			int dx = (int) (event.getRawX() - lastRawX);
			int dy = (int) (event.getRawY() - lastRawY);

			int left = v.getLeft() + dx;
			int top = v.getTop() + dy;
			int right = v.getRight() + dx;
			int bottom = v.getBottom() + dy;

			// Clamping keeps the view's size: if it crosses the left edge it snaps to 0, and if it
			// crosses the right edge its right side is set to mapWidth.
			if (left < 0) {
				left = 0;
				right = v.getWidth();
			} else if (right > mapWidth) {
				right = mapWidth;
				left = mapWidth - v.getWidth();
			}

			if (top < 0) {
				top = 0;
				bottom = v.getHeight();
			} else if (bottom - topOffset > mapHeight) {
				bottom = topOffset + mapHeight;
				top =  mapHeight + topOffset - v.getHeight();
			}

			// Moves the view directly without touching its layout params; savePosition sets those
			// on release.
			v.layout(left, top, right, bottom);

			// Updated after every move, so dx and dy are step sizes and not the total distance
			// from the press.
			lastRawX = (int) event.getRawX();
			lastRawY = (int) event.getRawY();
			break;
		case MotionEvent.ACTION_CANCEL:
		case MotionEvent.ACTION_UP :
			// Both UP and CANCEL end a drag and save it; a touch that never armed dragging saves
			// nothing.
			if (dragging) {
				dragging = false;
				savePosition(v);
			}
			break;
		}
		return dragging;
	}

	/**
	 * Builds a vertical stack of up arrow, blank spacer and down arrow as one draggable unit added
	 * to mapBtnsLayout; its place comes later from adjustAllElements.
	 */
	public void buildVerticalArrows() {
		verticalArrowLayout = new LinearLayout(this);
		verticalArrowLayout.setOrientation(LinearLayout.VERTICAL);
		verticalArrowLayout.setOnTouchListener(DragBtnPositionActivity.this);
		verticalArrowLayout.setOnLongClickListener(DragBtnPositionActivity.this);
		PercentRelativeLayout.LayoutParams layoutParams= new PercentRelativeLayout.LayoutParams(PercentRelativeLayout.LayoutParams.WRAP_CONTENT, PercentRelativeLayout.LayoutParams.WRAP_CONTENT);

		int padding = ActivityHelper.toPx(this, 6);
		arrowUpView = new ImageView(this);
		arrowUpView.setImageResource(R.drawable.box_arrow_up);
		arrowUpView.setPadding(padding, padding, padding, padding);
		arrowUpView.setAlpha(0.5f);

		arrowDownView = new ImageView(this);
		arrowDownView.setImageResource(R.drawable.box_arrow_down);
		arrowDownView.setPadding(padding, padding, padding, padding);
		arrowDownView.setAlpha(0.5f);

		ImageButton imageBtn = new ImageButton(this);
		imageBtn.setBackgroundResource(R.drawable.blank_48_48);
		imageBtn.setPadding(padding, padding, padding, padding);
		// The spacer is not clickable.
		imageBtn.setClickable(false);

		verticalArrowLayout.addView(arrowUpView);
		verticalArrowLayout.addView(imageBtn);
		verticalArrowLayout.addView(arrowDownView);
		mapBtnsLayout.addView(verticalArrowLayout, layoutParams);
	}

	/**
	 * Horizontal counterpart of buildVerticalArrows: left arrow, spacer and right arrow, with the
	 * spacer's side padding tripled to widen the gap.
	 */
	public void buildHorizontalArrows() {
		horizontalArrowLayout = new LinearLayout(this);
		horizontalArrowLayout.setOrientation(LinearLayout.HORIZONTAL);
		horizontalArrowLayout.setOnTouchListener(DragBtnPositionActivity.this);
		horizontalArrowLayout.setOnLongClickListener(DragBtnPositionActivity.this);
		PercentRelativeLayout.LayoutParams layoutParams= new PercentRelativeLayout.LayoutParams(PercentRelativeLayout.LayoutParams.WRAP_CONTENT, PercentRelativeLayout.LayoutParams.WRAP_CONTENT);

		int padding = ActivityHelper.toPx(this, 6);
		arrowLeftView = new ImageView(this);
		arrowLeftView.setBackgroundResource(R.drawable.box_arrow_left);
		arrowLeftView.setPadding(padding, padding, padding, padding);
		arrowLeftView.setAlpha(0.5f);

		arrowRightView = new ImageView(this);
		arrowRightView.setBackgroundResource(R.drawable.box_arrow_right);
		arrowRightView.setPadding(padding, padding, padding, padding);
		arrowRightView.setAlpha(0.5f);

		ImageButton imageBtn = new ImageButton(this);
		imageBtn.setBackgroundResource(R.drawable.blank_48_48);
		// Side padding is three times the 6-unit padding, top and bottom once.
		imageBtn.setPadding(padding * 3, padding, padding * 3, padding);

		horizontalArrowLayout.addView(arrowLeftView);
		horizontalArrowLayout.addView(imageBtn);
		horizontalArrowLayout.addView(arrowRightView);
		mapBtnsLayout.addView(horizontalArrowLayout, layoutParams);
	}

	/**
	 * Positions every draggable view from the store; onCreate calls it, and so does reset after
	 * the store has been restored.
	 */
	void adjustAllElements() {
		adjustInterfaceElement(fullScreenView);//全屏
		adjustInterfaceElement(signPhotoView);//拍照
		adjustInterfaceElement(signRecordView);//录音
		adjustInterfaceElement(mapTypeView);//切换地图
		adjustInterfaceElement(switchOverlayView);//切换叠加
		adjustInterfaceElement(zoomUpView);//放大
		adjustInterfaceElement(zoomDownView);//缩小
		adjustInterfaceElement(locationMeView);//我
		adjustInterfaceElement(extDevView);//查询
		adjustInterfaceElement(setGpsInfoView);//主机
		adjustInterfaceElement(clearObjView);//清除对象
		adjustInterfaceElement(quickPrickView);//刺点
		adjustInterfaceElement(destLineNavView);//目标线导航
		adjustInterfaceElement(plottingScaleButton);//比例尺
		adjustInterfaceElement(map3dView);//3d
		adjustInterfaceElement(mapRotateBoxView);//旋转盒子
		adjustInterfaceElement(quickMapSwitchView);//快速切换地图
		adjustInterfaceElement(recordScreenView);//录屏
		adjustInterfaceElement(designToolbarLayout);//底部
		adjustInterfaceElement(horizontalArrowLayout);//水平箭头
		adjustInterfaceElement(verticalArrowLayout);//垂直箭头
		adjustInterfaceElement(txtSignView);//文字
	}
	/**
	 * Loads the stored layout for one view and applies it; with no stored entry the view keeps the
	 * place given by the XML layout.
	 */
	public void adjustInterfaceElement(View view) {
		int buttonCode = getButtonCode(view);
		int[] val =new int[4];
		// The default config is used below VIP level 1 and the VIP config otherwise, the same
		// choice savePosition makes.
		if(JNIOMapSrv.GetVipLevel()<=0){
			if(!ButtonConfigStore.getDefaultConfig(buttonCode, val))return;
		}else {
			if (!ButtonConfigStore.getVipConfig(buttonCode, val)) return;
		}
		applyLayoutParams(view, val);
		// Only ImageViews are passed to BitmapUtil.recycleDrawable after positioning; the rotate
		// box is excluded.
		if (!(view instanceof ImageView)) return;
		//回收
		if(view == mapRotateBoxView)return;
		BitmapUtil.recycleDrawable(view);
	}

	/**
	 * Reads val as {horizontal mode, value, vertical mode, value}: mode 0 is a dp margin from the
	 * left or top, mode 1 a dp margin from the right or bottom, mode 2 a percent of the parent.
	 * Any other mode adds no rule on that axis.
	 */
	void applyLayoutParams(View view, int[] val) {
		ViewGroup.LayoutParams lp = view.getLayoutParams();
		PercentRelativeLayout.LayoutParams layoutParams = new PercentRelativeLayout.LayoutParams(PercentRelativeLayout.LayoutParams.WRAP_CONTENT, PercentRelativeLayout.LayoutParams.WRAP_CONTENT);
		// Index 1 is the horizontal value and index 0 its mode; later index 3 and 2 serve the
		// vertical axis the same way.
		int index = 1;
		int p = val[index];
		if (val[index - 1] == 0) {
			layoutParams.addRule(PercentRelativeLayout.ALIGN_PARENT_LEFT);
			layoutParams.leftMargin = ActivityHelper.toPx(this, p);
		} else if (val[index - 1] == 1) {
			layoutParams.addRule(PercentRelativeLayout.ALIGN_PARENT_RIGHT);
			layoutParams.rightMargin = ActivityHelper.toPx(this, p);
		} else if (val[index - 1] == 2) {
			// Percent mode: 50 centres the view; e.g. 30 gives a 0.30 left margin percent, and 80
			// gives a 0.20 right margin percent.
			if (p == 50) {
				layoutParams.addRule(PercentRelativeLayout.CENTER_HORIZONTAL);
			} else if (p < 50) {
				layoutParams.addRule(PercentRelativeLayout.ALIGN_PARENT_LEFT);
				layoutParams.getPercentLayoutInfo().leftMarginPercent = (p * 1.0f) / 100;
			} else {
				layoutParams.addRule(PercentRelativeLayout.ALIGN_PARENT_RIGHT);
				layoutParams.getPercentLayoutInfo().rightMarginPercent = ((100 - p) * 1.0f) / 100;
			}
		}

		// Same scheme on the vertical axis, using top and bottom rules.
		index = 3;
		p = val[index];
		if (val[index - 1] == 0) {
			layoutParams.addRule(PercentRelativeLayout.ALIGN_PARENT_TOP);
			layoutParams.topMargin = ActivityHelper.toPx(this, p);
		} else if (val[index - 1] == 1) {
			layoutParams.addRule(PercentRelativeLayout.ALIGN_PARENT_BOTTOM);
			layoutParams.bottomMargin=ActivityHelper.toPx(this, p);
		} else if (val[index - 1] == 2) {
			if (p == 50) {
				layoutParams.addRule(PercentRelativeLayout.CENTER_VERTICAL);
			} else if (p < 50) {
				layoutParams.addRule(PercentRelativeLayout.ALIGN_PARENT_TOP);
				layoutParams.getPercentLayoutInfo().topMarginPercent = (p * 1.0f) / 100;
			} else {
				layoutParams.addRule(PercentRelativeLayout.ALIGN_PARENT_BOTTOM);
				layoutParams.getPercentLayoutInfo().bottomMarginPercent = ((100 - p) * 1.0f) / 100;
			}
		}
		// Fresh params drop the old rules, but the old width and height are kept so fixed-size
		// views keep their size.
		if(lp != null) {
			layoutParams.width = lp.width;
			layoutParams.height = lp.height;
		}
		view.setLayoutParams(layoutParams);
	}

	//刷新标签
	void refreshLabels(){
		// Labels come from StringRes lookups; the save action appears in both the toolbar and the
		// title bar.
		ViewUtil.setText(resetText, StringRes.get("重置"));
		ViewUtil.setText(saveText, StringRes.get("保存"));

		ViewUtil.setText(titleRightText, StringRes.get("保存"));
		ViewUtil.setText(titleText, StringRes.get("自定义按钮布局"));

	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
	}
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
	}
}
