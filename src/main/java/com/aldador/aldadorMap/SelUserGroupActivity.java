/*
 * Lets the user pick one group from a tree and hands the choice back to the caller. onCreate reads
 * the caller's extras, loads the group tree from native code under the root item ni, expands it
 * and marks the preselected id. A tap moves the selection and folds or unfolds the tapped item,
 * and OK returns the selected id with dataValue and changeGroupFlag as they came in. After each
 * tree change the visible rows in groupNodes are rebuilt from ni by ListItem.flatten.
 */
package com.aldador.aldadorMap;

import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;

import com.aldador.aldadorLib.StringRes;

import java.util.ArrayList;

public class SelUserGroupActivity extends BaseActivity2 implements
		View.OnClickListener, AdapterView.OnItemClickListener {

	TitleBar titleBar; // 标题栏
	ListView listView; // 主列表

	ArrayList<ListItem> groupNodes = new ArrayList<>(); // 列表数据

	GroupTreeAdapter groupAdapter = null; // 适配器

	/**
	 * Root of the tree, with level -1 set in onCreate; loadUserTree hangs the groups under it.
	 */
	ListItem ni = new ListItem();

	long skipId; // 用户或组id,在选择器中不显示
	long selectedId; // 当前选择中的用户或组id
	long dataValue; // 原样返回给调用者的数据

	boolean changeGroupFlag; // 原样返回给调用者的标志

	/** Called when the activity is first created. */
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		// Without extras there is no preselection or skip id, so the activity closes before any
		// layout is set.
		if (!readExtras()) {
			finish();
			return;
		}

		this.setContentView(R.layout.list_title_bar);

		listView = (ListView) findViewById(R.id.listView_l);

		titleBar = new TitleBar(this);

		setTitles();
		listView.setOnItemClickListener(this);

		titleBar.bindListeners(this, true);

		int iImgId1;
		int iImgId2;

		// 内置图片编号
		iImgId1 = 24;
		iImgId2 = 22;

		Bitmap bitmap1 = DataUtil.decodeBitmap(JNIOMapSrvFunc.GetAldadorInnerImgBuf(iImgId1, AppConfig.imgScale), null);
		Bitmap bitmap2 = DataUtil.decodeBitmap(JNIOMapSrvFunc.GetAldadorInnerImgBuf(iImgId2, AppConfig.imgScale), null);

		// The adapter has to exist before loadUserTree runs, because loadUserTree calls
		// groupAdapter.notifyDataSetChanged.
		groupAdapter = new GroupTreeAdapter(this, groupNodes, bitmap1, bitmap2);
		listView.setAdapter(groupAdapter);

		ni.level = -1;

		loadUserTree();
		ListItem.expandAll(ni, true);

		// Passing true also expands every ancestor of the preselected item, so it is visible after
		// loading.
		refreshSelection(selectedId, true);
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();

	}

	@Override
	public void onConfigurationChanged(Configuration newConfig) {
		super.onConfigurationChanged(newConfig);

	}

	@Override
	public void onClick(View v) {

		if (v == titleBar.btnBack) {// 返回按钮
			this.finish();
		} else if (v == titleBar.btnOk) {// 确定按钮

			Bundle b = new Bundle();
			b.putLong("lVaue_idSelect", selectedId);
			b.putLong("lVaue_data1", dataValue);
			b.putBoolean("bChgGroup", changeGroupFlag);

			ViewUtil.returnBundle(this, b);
		}
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View v, int position, long id) {

		if (parent == listView) {

			ListItem lon = groupNodes.get(position);
			if (lon == null)
				return;

			StringRes.log(lon.text);
			selectedId = lon.itemId;

			// The tapped row becomes the selection and also folds or unfolds; refreshSelection
			// with false re-marks the checks without opening other rows.
			lon.toggleExpand();

			refreshSelection(lon.itemId, false);
		}

	}

	boolean readExtras() {

		Bundle bd = this.getIntent().getExtras();

		if (bd == null) {
			LogUtil.log(this, "InitBundleData bundle == null");
			return false;
		}

		// Bundle.getLong yields 0 for a missing key, so an absent id reads as 0.
		selectedId = bd.getLong("lVaue_idSelect");
		skipId = bd.getLong("lVaue_idSkip");
		dataValue = bd.getLong("lVaue_data1");
		changeGroupFlag = bd.getBoolean("bChgGroup");
		return true;
	}

	void setTitles() {
		ViewUtil.setText(titleBar.titleText, StringRes.get("分组"));
		ViewUtil.setText(titleBar.btnOk, StringRes.get("确定"));

	}

	public void loadUserTree() {
		// The native tree is built without the item skipId, and its entry 0 is read into ni; the
		// tree is freed only after the ListItem tree has been built from it.
		long idTree = JNIOCommon.NewLocalGroupTree(true, skipId, true);

		VcCompUserItemData itComp = JNIOConvObj.MyGetCompUserItemData(idTree, 0);
		if (itComp != null)
			CompUserListTabActivity.buildUserTree(ni, itComp, null);

		JNIOCommon.FreeCompUserTree(idTree);

		ListItem.flatten(groupNodes, ni);
		groupAdapter.notifyDataSetChanged();
	}

	void refreshSelection(long id, boolean bSetOpen) {
		markSelectedNode(ni.children, id, bSetOpen);
		ListItem.flatten(groupNodes, ni);
		groupAdapter.notifyDataSetChanged();
	}

	// 标记选中的结点，返回该id是否存在于子树中
	boolean markSelectedNode(ArrayList<ListItem> nodes, long id, boolean bSetOpen) {
		// Sets each node's checked flag to whether its itemId equals id, which clears all other
		// marks in the same pass, and reports whether id occurs in nodes or below. With bSetOpen,
		// each parent whose subtree holds id is expanded: for A containing B containing C, with
		// C's id, C is checked and B and A are opened.
		if (nodes == null)
			return false;

		boolean bExists = false;

		for (ListItem ni : nodes) {

			bExists |= (ni.checked = (ni.itemId == id));

			if (!ni.hasChildren())
				continue;

			boolean bExistsInChild = markSelectedNode(ni.children, id, bSetOpen);

			if (bSetOpen && bExistsInChild) {
				ni.setExpanded(true);
			}

			bExists |= bExistsInChild;
		}

		return bExists;
	}

}
