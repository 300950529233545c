/*
 * Lets the user edit the list of track classes for one class slot (classIndex 0–4). On create it
 * reads that slot's entries from the native map-track advanced attributes into trackClassList,
 * which the TrackClassAdapter displays directly. Adds, edits, deletes and the reset all change
 * only this in-memory list. The Save button writes the whole list back with
 * SetMapTrackAdvAttrClass. The Apply button builds a native copy of the list and first runs
 * ApplyMapTrackClassAttr as a preview (false). It runs the real apply (true) only after the user
 * confirms, and frees the native copy on each path.
 */
package com.aldador.aldadorMap;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.res.Configuration;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.aldador.aldadorLib.StringRes;

import java.util.ArrayList;
import java.util.Arrays;

public class MapTrackClassMgrActivity extends BaseActivity2 implements View.OnClickListener, AdapterView.OnItemClickListener, TrackClassActionListener {
	TextView titleView;
	Button leftButton;
	Button rightButton;
	ListView listView;

	Button addButton;
	Button defaultButton;
	Button attrButton;

	int classIndex = 0;
	boolean linkMode = false;

	TrackClassAdapter adapter = null;
	ArrayList<VcTrackClass> trackClassList = new ArrayList<VcTrackClass>();

	/**
	 * A negative index appends a new class; otherwise the entry at index is renamed, so a
	 * non-negative index must be below the list size. The name is stored encoded and decoded again
	 * wherever it is displayed or edited.
	 */
	private void saveClass(int index, String value) {
		VcTrackClass cls;
		if (index < 0) {
			cls = new VcTrackClass();
			trackClassList.add(cls);
		} else {
			cls = trackClassList.get(index);
		}
		cls.strClassName = StringUtil.encodeString(value);
		refreshList();
	}

	/**
	 * Removes by object, not position, so it stays correct even if the list changed while the
	 * dialog was open.
	 */
	private void removeClass(VcTrackClass cls, @SuppressWarnings("unused") DialogInterface dialog, @SuppressWarnings("unused") int which) {
		trackClassList.remove(cls);
		refreshList();
	}

	private void clearAll(@SuppressWarnings("unused") DialogInterface dialog, @SuppressWarnings("unused") int which) {
		trackClassList.clear();
		refreshList();
	}

	/**
	 * Runs after the user confirms the preview from onClick. It repeats the call with the apply
	 * flag true and no count array, then frees the native array whatever the result. Only a
	 * positive rc is reported as success.
	 */
	private void applyAttrs(long lpTrackClassArr, int classCount, int flag, @SuppressWarnings("unused") DialogInterface dialog, @SuppressWarnings("unused") int which) {
		int rc = JNIOMapSrv.ApplyMapTrackClassAttr(classIndex, lpTrackClassArr, classCount, flag, true, null);
		JNIOmShare.OmFree(lpTrackClassArr);
		if (rc > 0) {
			oFun.showMessage(this, StringRes.translate("操作成功"));
		} else {
			oFun.showMessage(this, StringRes.translate("操作失败"));
		}
	}

	/**
	 * Callback for the dialog's second choice, so the array built in onClick is also freed when
	 * the user declines.
	 */
	private static void releaseHandle(long handle, @SuppressWarnings("unused") DialogInterface dialog, @SuppressWarnings("unused") int which) {
		JNIOmShare.OmFree(handle);
	}

	public static void launch(Activity activity, int classIndex) {
		Bundle bundle = new Bundle();
		// Same key that readClassIndex reads back.
		bundle.putInt("iClassIdx", classIndex);
		ViewUtil.startActivity(activity, MapTrackClassMgrActivity.class, bundle);
	}

	public boolean readClassIndex() {
		Intent intent = getIntent();
		Bundle bundle = intent.getExtras();
		int ret;
		// Read arguments from the bundle. We still return true even if no
		// arguments were specified, because in that case the default arguments
		// will be used.
		for (;;) {
			if (bundle == null)
				break;
			// Bundle.getInt yields 0 when the key is absent, so a missing index selects slot 0.
			ret = bundle.getInt("iClassIdx");
			classIndex = ret;
			break;
		}
		return true;
	}

	void refreshTexts() {
		// The slot number is shown in the title, e.g. classIndex 2 fills %1 with 2.
		String title = StringRes.formatArgs(StringRes.translate("自定义轨迹类别%1"), classIndex);
		ViewUtil.setText(titleView, title);
		ViewUtil.setText(rightButton, StringRes.translate("保存"));

		ViewUtil.setText(addButton, StringRes.translate("添加"));
		ViewUtil.setText(defaultButton, StringRes.translate("默认"));
		ViewUtil.setText(attrButton, StringRes.translate("应用"));
	}

	/**
	 * Index -1 means a new entry with no existing class. In link mode the link activity edits the
	 * class and replies under request 1002, handled in onActivityResult. Otherwise a text dialog
	 * returns the new name to saveClass with the same index.
	 */
	void openEditor(int index) {
		VcTrackClass cls = null;
		if (index >= 0) {
			cls = trackClassList.get(index);
		}

		if (linkMode) {
			MapTrackClassLinkActivity.startForResult(this, 1002, index, cls);
			return;
		}

		InputDialog.showInput(this, v -> saveClass(index, v), StringRes.translate(index >= 0 ? "修改" : "添加"),
				StringRes.translate("轨迹类别"), cls != null ? StringUtil.decodeString(cls.strClassName) : null, null, null, 0);
	}

	/**
	 * Called by the adapter through TrackClassActionListener; the entry is removed only after the
	 * user confirms.
	 */
	@Override
	public void confirmDelete(@SuppressWarnings("unused") ArrayAdapter<?> trackClassAdapter, @SuppressWarnings("unused") int position, @SuppressWarnings("unused") View view,
			VcTrackClass trackClass) {
		String name = StringUtil.decodeString(trackClass.strClassName);
		oFun.showConfirmDialog(this, null, StringRes.formatArgs(StringRes.translate("确定要删除轨迹类别[%1]吗？"), name), (dialog, which) -> removeClass(trackClass, dialog, which));
	}

	/**
	 * Every list change goes through here so the adapter, which holds the same list object,
	 * redraws; it needs the adapter created in onCreate.
	 */
	public void refreshList() {
		adapter.notifyDataSetChanged();
	}

	@Override
	public void onConfigurationChanged(Configuration newConfig) {
		super.onConfigurationChanged(newConfig);
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		if (!readClassIndex())
			return;

		// Set before the adapter and button visibility are configured, so both see link mode; this
		// makes openEditor take the link-activity path.
		linkMode = true;
		setContentView(R.layout.list_title_tool_bar);
		titleView = (TextView) findViewById(R.id.textView_tTitle);
		leftButton = (Button) findViewById(R.id.btn_titleLeft);
		rightButton = (Button) findViewById(R.id.btn_titleRight);
		View listViewPoint = findViewById(R.id.listView_l);
		ViewUtil.setVisibility(listViewPoint, View.GONE);
		listView = (ListView) findViewById(R.id.listView_l1);
		ViewUtil.setVisibility(listView, View.VISIBLE);

		LinearLayout toolbar = (LinearLayout) findViewById(R.id.linearLayout_toolbarBtnTxtBtn);
		addButton = (Button) findViewById(R.id.btn_toolLeft);
		defaultButton = (Button) findViewById(R.id.btn_toolRight);
		attrButton = (Button) findViewById(R.id.btn_toolMiddle);
		refreshTexts();

		ViewUtil.setVisibility(rightButton, View.VISIBLE);
		leftButton.setOnClickListener(this);
		rightButton.setOnClickListener(this);

		listView.setOnItemClickListener(this);

		ViewUtil.setVisibility(defaultButton, View.VISIBLE);
		if (linkMode) {
			ViewUtil.setVisibility(attrButton, View.VISIBLE);
		}

		addButton.setOnClickListener(this);
		defaultButton.setOnClickListener(this);
		attrButton.setOnClickListener(this);

		// The adapter is given trackClassList itself, so later add/set/remove calls show up after
		// notifyDataSetChanged.
		adapter = new TrackClassAdapter(this, trackClassList);
		adapter.listener = this;
		adapter.linkMode = linkMode;
		listView.setAdapter(adapter);

		VcTrackClass[] classes = null;
		// A zero handle leaves the list empty. An index outside 0–4 also leaves classes null, so
		// nothing is loaded.
		long hTrackAttrObj = JNIOMapSrv.GetMapTrackAdvAttrP(false);
		if (hTrackAttrObj != 0) {
			VcMapTrackAdvAttr attr = JNIOConvObj.GetMapTrackAdvAttrObj(hTrackAttrObj);
			if (classIndex == 0) {
				classes = JNIOConvObj.GetTrackClassObjArr(attr.pTrackStyle0, attr.nCntStyle0);
			} else if (classIndex == 1) {
				classes = JNIOConvObj.GetTrackClassObjArr(attr.pTrackStyle1, attr.nCntStyle1);
			} else if (classIndex == 2) {
				classes = JNIOConvObj.GetTrackClassObjArr(attr.pTrackStyle2, attr.nCntStyle2);
			} else if (classIndex == 3) {
				classes = JNIOConvObj.GetTrackClassObjArr(attr.pTrackStyle3, attr.nCntStyle3);
			} else if (classIndex == 4) {
				classes = JNIOConvObj.GetTrackClassObjArr(attr.pTrackStyle4, attr.nCntStyle4);
			}
		}
		if (classes != null) {
			// Only the first count entries reported valid are copied into the list.
			int count = StringUtil.validCount(classes);
			trackClassList.addAll(Arrays.asList(classes).subList(0, count));
			refreshList();
		}
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
	}

	/**
	 * Writes the whole list, in display order, to this slot; it is reached only from the Save
	 * button.
	 */
	void saveToNative() {
		VcTrackClass[] classes = trackClassList.toArray(new VcTrackClass[0]);
		JNIOMapSrv.SetMapTrackAdvAttrClass(classes, classIndex, true);
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);

		// A non-negative return means the helper already consumed this result.
		if (ViewUtil.handleActivityResult(this, requestCode, resultCode, data) >= 0) {
			return;
		}

		Bundle bundle = ViewUtil.getResultBundle(resultCode, data);
		if (bundle == null)
			return;

		switch (requestCode) {
		// A negative index appends the returned class and an in-range index replaces that entry.
		// An out-of-range index is ignored, e.g. size 3 with index 5 changes nothing, though the
		// list is still refreshed.
		case 1002: {
			int index = bundle.getInt("iClassIdx");
			VcTrackClass cls = StringUtil.getBundleObject(bundle, "oClassInfo", VcTrackClass.class);
			if (cls == null)
				break;

			if (index < 0) {
				trackClassList.add(cls);
			} else if (index < trackClassList.size()) {
				trackClassList.set(index, cls);
			}

			refreshList();
			break;
		}
		}
	}

	@Override
	public void onClick(View v) {
		if (v == leftButton) {
			finish();
		} else if (v == rightButton) {
			saveToNative();
			finish();
		} else if (v == addButton) {
			openEditor(-1);
		} else if (v == defaultButton) {
			// Reset empties only the in-memory list; native data changes only if Save is pressed
			// afterwards.
			oFun.showConfirmDialog(this, null,
					StringRes.format("%s\n%s: %s", StringRes.translate("您确定要使用默认的轨迹类别吗？"), StringRes.translate("注意"), StringRes.translate("这将会清空自定义的轨迹类别数据")),
					(dialog, which) -> clearAll(dialog, which));
		} else if (v == attrButton) {
			if (!linkMode)
				return;
			String tipText = StringRes.translate("轨迹属性设置");
			if (!oFun.checkVip(this, StringRes.formatArgs(StringRes.translate("需要VIP用户才能支持'%1'功能"), tipText), 1))
				return;

			long hTrackAttrObj = JNIOMapSrv.GetMapTrackAdvAttrP(true);
			if (hTrackAttrObj == 0) {
				oFun.showMessage(this, StringRes.translate("未知错误"));
				return;
			}
			VcMapTrackAdvAttr attr = JNIOConvObj.GetMapTrackAdvAttrObj(hTrackAttrObj);
			if (attr == null) {
				oFun.showMessage(this, StringRes.translate("未知错误"));
				return;
			}
			// Each slot has its own enable field; a zero value, or an index outside 0–4, leaves
			// hasStyle false and stops here.
			boolean hasStyle = false;
			if (classIndex == 0) {
				hasStyle = attr.bUseStyle0 != 0;
			} else if (classIndex == 1) {
				hasStyle = attr.bUseStyle1 != 0;
			} else if (classIndex == 2) {
				hasStyle = attr.bUseStyle2 != 0;
			} else if (classIndex == 3) {
				hasStyle = attr.bUseStyle3 != 0;
			} else if (classIndex == 4) {
				hasStyle = attr.bUseStyle4 != 0;
			}
			if (!hasStyle) {
				String info = StringRes.translate("未启用自定义轨迹类别");
				// The slot number is appended to the message, e.g. index 3 gives the text followed
				// by 3.
				oFun.showMessage(this, StringRes.format("%s%d", info, classIndex));
				return;
			}

			VcTrackClass[] classes = trackClassList.toArray(new VcTrackClass[0]);
			int classCount = classes.length;
			if (classCount <= 0) {
				oFun.showMessage(this, StringRes.translate("没有任何条目"));
				return;
			}
			// 创建新数组
			long lpTrackClassArr = JNIOConvObj.NewTrackClassObjArrP(classes);
			if (lpTrackClassArr == 0) {
				oFun.showMessage(this, StringRes.translate("未知错误"));
				return;
			}

			// Slot 0 alone is applied with flag 1; the other slots use 0.
			int flag = 0;
			if (classIndex == 0) {
				flag = 1;
			}
			int[] unsetCount = new int[1];
			// Preview call with apply false: rc < 0 is an error, 0 means no linked tracks, and > 0
			// is the number of linked tracks. unsetCount[0] receives how many of them are not yet
			// set.
			int rc = JNIOMapSrv.ApplyMapTrackClassAttr(classIndex, lpTrackClassArr, classCount, flag, false, unsetCount);
			// Confirmation is asked only when something remains unset. For example, rc 5 with
			// unsetCount 2 shows 5 tracks with a note that 2 are unset.
			if (rc > 0 && unsetCount[0] != 0) {
				String message1 = StringRes.formatArgs(StringRes.translatePlural("%1条未设置", unsetCount[0]), unsetCount[0]);
				String message = StringRes.translatePlural("确定要将所有分类属性应用于相关联的%1条(%2)轨迹上？", rc);
				message = StringRes.formatArgs(message, rc, message1);
				// Effectively final copies so the dialog lambdas can capture them.
				long lpTrackClassArr1 = lpTrackClassArr;
				int flagApply = flag;
				oFun.showChoiceDialog(this, null, message,
						(dialog, which) -> applyAttrs(lpTrackClassArr1, classCount, flagApply, dialog, which), null,
						(dialog, which) -> releaseHandle(lpTrackClassArr1, dialog, which), null);
			} else {
				// No dialog will use the array on this path, so it is freed immediately.
				JNIOmShare.OmFree(lpTrackClassArr);
				String message = "";
				if (rc < 0) {
					message = StringRes.translate("未知错误");
				} else if (rc == 0) {
					message = StringRes.translate("没有找到与所有分类属性相关联的轨迹");
				} else {
					message = StringRes.translatePlural("所有分类关联的%1条轨迹已经设置过", rc);
					message = StringRes.formatArgs(message, rc);
				}
				oFun.showMessage(this, message);
			}
		}
	}

	@Override
	public void onItemClick(AdapterView<?> parent, @SuppressWarnings("unused") View view, int position, @SuppressWarnings("unused") long id) {
		// position从0开始
		if (parent == listView) {
			// The list position equals the index in trackClassList because the adapter shows that
			// list unchanged.
			openEditor(position);
		}
	}

}
