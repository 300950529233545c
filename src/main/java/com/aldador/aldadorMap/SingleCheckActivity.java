/*
 * Shows a list of text choices with one entry checked and returns the tapped entry's index to the
 * calling activity. The static start methods pack the title, choices, preselected index and caller
 * data into a Bundle under fixed keys and launch this activity for a result. onCreate reads those
 * keys back, and refreshList turns each choice into a ListItem. A tap writes the chosen index as
 * nSelect into that same incoming Bundle before finishing. The scroll listener and onTimer share
 * the scroll counters: fast scroll is switched on while the list moves and off again once it has
 * stayed idle.
 */
package com.aldador.aldadorMap;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.res.Configuration;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.widget.AbsListView;
import android.widget.AbsListView.OnScrollListener;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ListView;
import android.widget.TextView;

import com.aldador.aldadorLib.CountdownTimer;
import com.aldador.aldadorLib.StringRes;

import java.util.ArrayList;
import java.util.List;

public class SingleCheckActivity extends BaseActivity2 implements
		AdapterView.OnItemClickListener, View.OnClickListener, CountdownTimer.Callback {
	TextView titleView;
	Button leftButton;
	Button rightButton;
	ListView listView;

	ArrayList<ListItem> items = new ArrayList<ListItem>();
	CoopMenuAdapter adapter = null;
	/**
	 * Holds the launch extras and is reused as the result Bundle, so every key the caller sent,
	 * such as iData or a value list, comes back alongside nSelect.
	 */
	Bundle extras = null;

	String title = null;
	String header = null;
	ArrayList<String> contentList = null;
	int selectIndex = -1;
	boolean allowSelectAny = false;
	String buttonText = null;

	/**
	 * Shared by the scroll listener and onTimer: scrollEvents counts onScroll calls,
	 * scrollEventsAtIdle snapshots that count when scrolling stops, and tickCount counts timer
	 * callbacks.
	 */
	boolean scrollIdle = false;
	int scrollEvents = 0;
	int scrollEventsAtIdle = 0;
	int tickCount = 0;

	public SingleCheckActivity() {
		// Passes this activity as the CountdownTimer callback, which is how onTimer gets called;
		// the timer object is not kept in a field.
		new CountdownTimer(this);
	}

	public static void start(Activity act, int requestCode, String title,
			ArrayList<String> list, int nSel, int iData) {
		startWithOptions(act, requestCode, title, list, nSel, iData, false);
	}

	public static void startWithOptions(Activity act, int requestCode,
			String title, ArrayList<String> list, int nSel, int iData,
			boolean bAllowSelAny) {
		Bundle bundle = new Bundle();
		bundle.putString("strTitle", title);
		bundle.putStringArrayList("strContentList", list);
		bundle.putInt("nSelect", nSel);
		bundle.putInt("iData", iData);
		bundle.putBoolean("bAllowSelAny", bAllowSelAny);
		ViewUtil.startForResult(act, SingleCheckActivity.class, requestCode,
				bundle);
	}

	public static void startWithButton(Activity act, int requestCode,
			String title, ArrayList<String> list, int nSel,
			ArrayList<String> list_value, String strButton, int iData) {
		Bundle bundle = new Bundle();
		bundle.putString("strTitle", title);
		bundle.putInt("nSelect", nSel);
		bundle.putStringArrayList("strContentList", list);
		if (list_value != null)
			bundle.putStringArrayList("strValueList", list_value);
		bundle.putString("strBtnTxt", strButton);
		bundle.putInt("iData", iData);
		ViewUtil.startForResult(act, SingleCheckActivity.class, requestCode,
				bundle);
	}

	/**
	 * Turns a value to preselect into a list position: nSelect becomes the index of the first
	 * list_value entry equal to nSelValue, so {5, 10, 20} with 10 gives 1. It stays -1 when
	 * nothing matches or list_value is null, and the value array is stored so the caller gets it
	 * back with the result.
	 */
	public static void startWithSelection(Activity act, int requestCode,
			String title, ArrayList<String> list, int[] list_value,
			int nSelValue, int iData)
	{
		Bundle bundle = new Bundle();
		bundle.putString("strTitle", title);
		bundle.putInt("iData", iData);
		bundle.putStringArrayList("strContentList", list);
		int nSelect = -1;
		if( list_value != null ){
			bundle.putIntArray("iValueList", list_value);
			for(int i = 0; i < list_value.length; i++ ){
				if( list_value[i] != nSelValue )
					continue;
				nSelect = i;
				break;
			}
		}
		
		bundle.putInt("nSelect", nSelect);
		ViewUtil.startForResult(act, SingleCheckActivity.class,requestCode,bundle);
	}

	public static void startFromItem(Activity act, int requestCode,
			ListItem it) {
		startForItem(act, requestCode, it);
	}

	/**
	 * The item's id is used as the request code and the caller's requestCode is sent as iData; a
	 * null choice list stays null, otherwise the texts are copied into a new ArrayList for the
	 * Bundle.
	 */
	public static void startForItem(Activity act, int requestCode, SettingItem it) {
		List<String> texts = it.choiceTexts();
		start(act, it.id, it.title, texts == null ? null : new ArrayList<String>(texts), it.getSelectedIndex(), requestCode);
	}

	public static void startFromItemWithOptions(Activity act,
			int requestCode, ListItem it, boolean bAllowSelAny) {
		SingleCheckActivity.startWithOptions(act, it.id,
				it.title, it.choiceTexts() == null ? null : new ArrayList<String>(it.choiceTexts()), it.getSelectedIndex(), requestCode, bAllowSelAny);
	}

	// Turns fast scroll off again once the list has stayed idle for a while
	@Override
	public void onTimer(CountdownTimer timer) {
		// Fast scroll is turned off only on a tenth tick while idle, and only when no onScroll
		// event arrived since the idle snapshot. Any movement in between postpones this to a later
		// tenth tick.
		tickCount++;
		if (scrollIdle && (tickCount % 10 == 0)
				&& scrollEvents == scrollEventsAtIdle
				&& listView.isFastScrollEnabled()) {
			listView.setFastScrollEnabled(false);
		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode,
			Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		ViewUtil.handleActivityResult(this, requestCode, resultCode, data);
	}

	@Override
	public void onClick(View v) {
		if (v == leftButton) {
			finish();
		} else if (v == rightButton) {
			// Uses a fresh Bundle rather than extras, so this result carries only nSelect = -1 and
			// none of the caller's keys.
			Bundle bundle = new Bundle();
			bundle.putInt("nSelect", -1);
			ViewUtil.finishWithResult(this, bundle);
		}
	}

	@Override
	public void onConfigurationChanged(Configuration newConfig) {
		super.onConfigurationChanged(newConfig);
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		// The orientation is requested before super.onCreate so the activity starts in landscape
		// when AppSettings.landscapeOnly is set.
		if (AppSettings.landscapeOnly)
			setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);

		super.onCreate(savedInstanceState);
		Intent intent = getIntent();
		Bundle bundle = intent.getExtras();

		if (bundle != null) {
			title = bundle.getString("strTitle");
			contentList = bundle.getStringArrayList("strContentList");
			selectIndex = bundle.getInt("nSelect", -1);
			allowSelectAny = bundle.getBoolean("bAllowSelAny");
			header = bundle.getString("strHeader");
			buttonText = bundle.getString("strBtnTxt");
		} else {
			// An empty Bundle keeps extras non-null, so onItemClick can always write nSelect into
			// it.
			bundle = new Bundle();
		}

		extras = bundle;

		setContentView(R.layout.list_title_bar);

		titleView = (TextView) this.findViewById(R.id.textView_tTitle);
		leftButton = (Button) this.findViewById(R.id.btn_titleLeft);
		rightButton = (Button) this.findViewById(R.id.btn_titleRight);

		listView = ((ListView) this.findViewById(R.id.listView_l));

		setCloseButtonText();

		if (title == null)
			title = "";

		ViewUtil.setText(titleView, title);

		// A caller-supplied label replaces the text set by setCloseButtonText and makes the right
		// button visible.
		if (buttonText != null) {
			ViewUtil.setText(rightButton, buttonText);
			ViewUtil.setVisibility(rightButton, View.VISIBLE);
		}

		rightButton.setOnClickListener(this);
		leftButton.setOnClickListener(this);
		listView.setOnItemClickListener(this);
		adapter = new CoopMenuAdapter(this, items);
		listView.setAdapter(adapter);

		refreshList();

		// Runs after refreshList so getCount includes the new rows; an index outside the list
		// skips setSelection.
		if (selectIndex >= 0 && selectIndex < listView.getCount())
			listView.setSelection(selectIndex);

		listView.setOnScrollListener(new OnScrollListener() {
			@Override
			public void onScroll(AbsListView view, int firstVisibleItem,
					int visibleItemCount, int totalItemCount) {
				scrollEvents++;
			}

			@Override
			public void onScrollStateChanged(AbsListView view, int scrollState) {
				switch (scrollState) {
				case OnScrollListener.SCROLL_STATE_IDLE:
					scrollIdle = true;
					// onTimer compares against this snapshot to tell whether scrolling resumed
					// after this idle point.
					scrollEventsAtIdle = scrollEvents;
					break;
				case OnScrollListener.SCROLL_STATE_TOUCH_SCROLL:
				case OnScrollListener.SCROLL_STATE_FLING:
					scrollIdle = false;
					if (!listView.isFastScrollEnabled()) {
						listView.setFastScrollEnabled(true);
					}
					break;
				default:
					break;
				}
			}
		});
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position,
			long id) {
		if (parent == listView) {
			ListItem it = items.get(position);
			// Unless any selection is allowed, tapping the entry that is already checked closes
			// the screen without setting a result.
			if (!allowSelectAny && it.checked) {
				finish();
				return;
			}
			// Content rows carry their index in contentList as id, so nSelect is that index; a
			// header row, when present, has id -1.
			int nSelectId = it.id;
			extras.putInt("nSelect", nSelectId);
			ViewUtil.finishWithResult(this, extras);
		}

	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			finish();
			return true;
		}
		return super.onKeyDown(keyCode, event);
	}

	/**
	 * Sets the right button to the StringRes translation of a fixed label; onCreate calls this
	 * before any strBtnTxt label is applied.
	 */
	void setCloseButtonText() {
		ViewUtil.setText(rightButton, StringRes.translate("关闭"));
	}

	public void refreshList() {
		// With no choice list the method returns before clearing, so items and the adapter keep
		// what they had.
		if (contentList == null) {
			return;
		}

		items.clear();
		if (header != null) {
			ListItem it = new ListItem(header, -1);
			items.add(it);
		}

		for (int i = 0; i < contentList.size(); i++) {
			ListItem it = new ListItem(contentList.get(i), i);
			// Content rows get flags 1, while the header row keeps its default flags.
			it.flags = 1;
			if (i == selectIndex) {
				it.checked = true;
			}
			items.add(it);
		}
		adapter.notifyDataSetChanged();
	}
}
