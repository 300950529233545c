/*
 * Loads mapModelData from the intent, turns its dnRoot tree into ListItem rows under a root row
 * and expands all of them. Tapping a parent row folds it and tapping a leaf checks it. A row's
 * action menu can start the material editor (request 2) or the node attribute screen (request 3),
 * and their results are stored on the rows or replace mapModelData. Both confirm buttons first
 * write the row tree back into mapModelData with TreeAdapter.saveTree and then return it.
 */
package com.aldador.aldadorMap;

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

import com.aldador.aldadorLib.ActionSheet;
import com.aldador.aldadorLib.StringRes;

import java.util.ArrayList;

/**
 * Shows the node tree of mapModelData for checking, material and attribute edits. Returns the
 * model data under Set3dModelActivity.KEY_MODEL_DATA.
 */
public class Set3dModelDetailActivity extends BaseActivity2 implements
		View.OnClickListener, AdapterView.OnItemClickListener, OnItemActionListener {

    /**
     * Bundle keys shared with the material and node attribute screens.
     */
    public static String KEY_NODE_ID = "IdNode";
    public static String KEY_DAE_MATERIAL = "VCDAEMAT";
    public static String KEY_MODEL_DATA = "VCMMD";
    public static String KEY_MIN_DIST = "dMinDist";
    public static String KEY_MAX_DIST = "dMaxDist";
    public static String KEY_COMMENT = "strComment";
    public static String KEY_NODE_INDEX = "idNode";
    public static String KEY_MODEL_PATH = "strModPath";

    TextView titleText;
	Button leftButton;
	Button rightButton;
	ListView listView;

	VcMapModelData mapModelData;

	ArrayList<ListItem> nodeList = new ArrayList<ListItem>();
	TreeAdapter treeAdapter = null;
	ToolBarViews toolbar;

	/**
	 * Row whose material the editor started by openMaterialEditor is changing; the request-2
	 * result is stored on it.
	 */
	ListItem editingNode = null; // 编辑中条目

	int scrollPosition = 0;

	/**
	 * Last tapped or menu-chosen row; the settings button and request-3 results act on it.
	 */
	ListItem currentNode = null;

	String modelPath = null;

	/** Called when the activity is first created. */
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Only missing extras close the screen; a missing model path leaves modelPath null, and
		// the settings button then does nothing.
		if(!readExtras())
		{
			finish();
			return;
		}
		this.setContentView(R.layout.list_title_tool_bar_m5);

		toolbar = new ToolBarViews(this);
		titleText = (TextView) findViewById(R.id.textView_tTitle);
		leftButton = (Button) findViewById(R.id.btn_titleLeft);
		rightButton = (Button) findViewById(R.id.btn_titleRight);
		listView = (ListView) findViewById(R.id.listView_l);
		LinearLayout linearLayout_toolbarBtnTxtBtn = (LinearLayout) this.findViewById(R.id.linearLayout_toolbarBtnTxtBtn);
		
		initToolbarButtons();

		//标题栏按钮
		ViewUtil.setVisibility(toolbar.btnLeft, View.GONE);
		ViewUtil.setVisibility(toolbar.btnRight, View.GONE);
		ViewUtil.setVisibility(rightButton, View.VISIBLE);
		
		leftButton.setOnClickListener(this);
		rightButton.setOnClickListener(this);
		
		toolbar.bindListeners(this);
		
		listView.setOnItemClickListener(this);
		
		treeAdapter = new TreeAdapter(this, nodeList);
		listView.setAdapter(treeAdapter);
		
		reloadNodes();
		
		// TreeAdapter keeps a saved row position in which 0 means none; the list selects the index
		// one lower, so a saved 5 selects index 4, and the saved value is then cleared so it is
		// used only once.
		scrollPosition = TreeAdapter.getSavedPosition();
		if (scrollPosition != 0) {
			listView.setSelection(scrollPosition - 1);
			TreeAdapter.clearSavedPosition();
			scrollPosition = 0;
		}
	}

	void initToolbarButtons() {
		ViewUtil.setText(titleText, StringRes.get("3D模型详情"));
		ViewUtil.setText(rightButton, StringRes.get("确定"));
		ViewUtil.setText(toolbar.btnConfirm, StringRes.get("确定"));
		ViewUtil.setText(toolbar.btnSettings, StringRes.get("设置"));
		ViewUtil.setText(toolbar.btnCancel, StringRes.get("取消"));

		// The toolbar's own buttons start hidden; the settings path is reached through the row
		// menu's attribute entry.
		ViewUtil.setVisibility(toolbar.btnConfirm, View.GONE);
		ViewUtil.setVisibility(toolbar.btnSettings, View.GONE);
		ViewUtil.setVisibility(toolbar.btnCancel, View.GONE);
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);

		// A non-negative return means the common handler has already dealt with the result.
		if (ViewUtil.handleCommonResult(this, requestCode, resultCode, data) >= 0) {
			return;
		}

		Bundle bd = ViewUtil.getResultBundle(resultCode, data);
		if (bd == null)
			return;

		switch (requestCode) {
		case 2: {// 修改结点子节点材质
			VcDaeMaterial itMat = (VcDaeMaterial) bd
					.getSerializable(KEY_DAE_MATERIAL);
			if (itMat != null) {
				// editingNode was set just before the editor was started, so the material lands on
				// the row chosen there.
				editingNode.material = itMat;
			}
		}
		break;
		case 3: {// 修改结点属性
			VcMapModelData itData = (VcMapModelData) bd
					.getSerializable(KEY_MODEL_DATA);
			if (itData != null) {
				mapModelData = itData;
			}
			// Only the distances the node screen actually returned replace the row's values; a
			// missing key keeps the old one.
			if (currentNode != null) {
				if (bd.containsKey(KEY_MIN_DIST))
					currentNode.minDist = bd.getDouble(KEY_MIN_DIST);
				if (bd.containsKey(KEY_MAX_DIST))
					currentNode.maxDist = bd.getDouble(KEY_MAX_DIST);
			}
		}
		break;
		default:
			break;
		}
	}

	@Override
	public void onClick(View v) {
		if (v == leftButton) {// 返回按钮
			this.finish();
		} else if (v == rightButton) {// 确定按钮

			// nodeList.get(0) is the root row added by reloadNodes, so the whole row tree is
			// written into mapModelData before it is returned.
			TreeAdapter.saveTree(nodeList.get(0), mapModelData);

			Bundle b = new Bundle();
			b.putSerializable(Set3dModelActivity.KEY_MODEL_DATA, mapModelData);
			ViewUtil.returnBundle(this, b);
		} else if (v == toolbar.btnConfirm) {// 工具栏确定按钮

			TreeAdapter.saveTree(nodeList.get(0), mapModelData);

			Bundle b = new Bundle();
			b.putSerializable(Set3dModelActivity.KEY_MODEL_DATA, mapModelData);
			ViewUtil.returnBundle(this, b);
		} else if (v == toolbar.btnSettings) {
			// The node screen needs a selected row with a nonzero nodeId, a model path and model
			// data; without any of these the button does nothing.
			ListItem lon = currentNode;
			if (lon == null)
				return;

			if (lon.nodeId == 0)
				return;

			if (modelPath == null || mapModelData == null)
				return;

			// The node's comment is read from native code and sent with its distances, the model
			// data and the path; the result comes back as request 3.
			String strComment = JNIOMapSrv.GetModelComment(
					DataUtil.toBytes(modelPath), mapModelData, lon.nodeId);

			// 获取基本
			Bundle bd = new Bundle();
			bd.putDouble(KEY_MIN_DIST, currentNode.minDist);
			bd.putDouble(KEY_MAX_DIST, currentNode.maxDist);
			bd.putString(KEY_COMMENT, strComment);

			// 获取数据
			bd.putSerializable(KEY_MODEL_DATA, mapModelData);
			bd.putInt(KEY_NODE_INDEX, lon.nodeId);
			bd.putString(KEY_MODEL_PATH, modelPath);

			ViewUtil.startForResult(this, Set3dModelNodeActivity.class, 3, bd);
		} else if (v == toolbar.btnCancel) {// 工具栏取消按钮
			this.finish();
		}
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View v, int position, long id) {

		if (parent == listView) {

			ListItem lon = nodeList.get(position);
			if (lon == null)
				return;

			// 可折叠的结点，处理成折叠事件
			if (lon.childNum > 0) {
				// Parent rows fold or unfold here and are never checked; leaves are checked in the
				// branch below.
				ListItem.toggleFold(nodeList, position, 3);

				TreeAdapter.refreshNode(lon);
			} else {
				int a = treeAdapter.selectMode;
				// In mode 1 only one leaf can be checked, so all marks are cleared first; in other
				// modes the tap flips the leaf and TreeAdapter.updateChecked is called on it.
				boolean sRadio = a == 1;// 单选模式
				if (sRadio) {
					TreeAdapter.clearChecked(nodeList);
					lon.checked = true;
				} else {
					lon.checked = !lon.checked;
					TreeAdapter.updateChecked(lon);
				}
			}

			// Both parents and leaves become currentNode, which the settings button then uses.
			currentNode = lon;
			
			treeAdapter.notifyDataSetChanged();
		}
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
	}

	@Override
	public void onConfigurationChanged(Configuration newConfig) {
		super.onConfigurationChanged(newConfig);

	}

	boolean readExtras() {
		Bundle bd = this.getIntent().getExtras();

		if (bd == null) {
			return false;
		}
		mapModelData = (VcMapModelData) bd
				.getSerializable(Set3dModelActivity.KEY_MODEL_DATA);
		
		bd.getBoolean(Set3dModelActivity.KEY_NEED_FREE);
		String strModPath = bd.getString(Set3dModelActivity.KEY_MODEL_PATH);
		if(strModPath != null)
			modelPath = strModPath;
		
		return true;
	}

	void reloadNodes() {
		nodeList.clear();

		// The list starts with a root row; buildTree hangs the model's dnRoot tree under it, and
		// the expand step below inserts every descendant into the list.
		ListItem ni = new ListItem("", -1);
		nodeList.add(ni);

		TreeAdapter.buildTree(ni, mapModelData.dnRoot, this);
		// 展开所有
		expandAllNodes(nodeList);

		treeAdapter.notifyDataSetChanged();
	}

	/**
	 * Walks from the last row to the first because expandNode only inserts rows after the node it
	 * expands, so rows not yet visited keep their indices. At the start only the root is present,
	 * and the recursion in expandNode adds the rest.
	 */
	public static void expandAllNodes(ArrayList<ListItem> nodeList) {
		for (int i = nodeList.size() - 1; i >= 0; i--) {
			expandNode(nodeList, nodeList.get(i));
		}
	}

	public static void expandNode(ArrayList<ListItem> nodeList, ListItem node) {
		// Already expanded rows are skipped, which also keeps their children from being inserted
		// twice.
		if (node.expanded == true)
			return;
		
		// The flag is set before the checks below, so a leaf, or a node not found in the list, is
		// still marked expanded.
		node.expanded = true;

		if(!node.hasChildren()){
			return;
		}

		int nodePosi = nodeList.indexOf(node);
		if (nodePosi < 0)
			return;

		TreeAdapter.refreshNode(node);

		int id = node.getChildCount() - 1;
		// Inserting from the last child to the first at the same index leaves them in order:
		// children a, b, c end up as a, b, c right after the node.
		for (int i = id; i >= 0; i--) {
			nodeList.add(nodePosi + 1, node.getChild(i));
		}
		// Children are expanded from last to first; each inserts its own rows just after itself,
		// so earlier children stay where they were.
		for (; id >= 0; id--) {
			expandNode(nodeList, node.getChild(id));
		}
	}

	@Override
    public void onItemAction(ArrayAdapter<?> adapter, int position, View v, final ListItem x, Object data) {
        ActionSheet action_sheet = new ActionSheet();
        action_sheet.add(StringRes.get("设置属性"), () -> openNodeAttributes(x));
        action_sheet.add(StringRes.get("设置材质"), () -> openMaterialEditor(x));
        action_sheet.add(StringRes.get("设置3D视图"), () -> show3dView());
		// The label depends on whether this row is expanded when the menu opens.
		action_sheet.add(StringRes.get(x.expanded?"全部折叠":"全部展开"), () ->toggleNodeExpand(x, position));
		action_sheet.add(StringRes.get("隐藏"), () -> hideNode());
		action_sheet.add(StringRes.get("显示"), () -> showNode());
		action_sheet.add(StringRes.get("完全显示"), () -> showAllNodes());
		action_sheet.add(StringRes.get("反选隐藏"), () -> invertHide());
		action_sheet.add(StringRes.get("透明"), () -> makeTransparent());
		action_sheet.add(StringRes.get("全部不透明"), () -> makeAllOpaque());
		action_sheet.add(StringRes.get("反选透明"), () -> invertTransparency());
		action_sheet.add(StringRes.get("定位"), () -> locateNode());
        InputDialog.showMenu(this, StringRes.get("菜单"), action_sheet);
	}

	private void openNodeAttributes(ListItem x) {
		currentNode = x;
		// Reuses the settings button path, which requires the same nonzero nodeId, model path and
		// model data.
		onClick(toolbar.btnSettings);
	}

	private static void invertTransparency() {
		
	}

	private void openMaterialEditor(ListItem x) {
		Bundle bd = new Bundle();

		// 获取基本
		bd.putSerializable(Set3dModelActivity.KEY_MODEL_DATA, mapModelData);
		bd.putInt(KEY_NODE_ID, x.nodeId);

		// A material already edited on this row takes precedence over the one read from the model
		// data; if neither exists the row cannot be edited.
		VcDaeMaterial itMat = null;

		// 若结点无材质，从模型数据中获取
		if (x.material != null)
			itMat = (VcDaeMaterial) x.material;
		else
			itMat = JNIOMapSrv.GetDaeModelMat(mapModelData, x.nodeId);

		if (itMat == null) {
			oFun.showMessage(this, StringRes.get("该条目不可编辑"));
			return;
		}

		bd.putSerializable(KEY_DAE_MATERIAL, itMat);

		editingNode = x;
		
		// 获取数据
		ViewUtil.startForResult(this, Set3dModelMaterialActivity.class, 2, bd);
	}

	private void toggleNodeExpand(ListItem x, int position) {
		// Only rows with children fold; for a leaf this menu entry does nothing.
		boolean sExpendState = x.childNum > 0;
		if (sExpendState) {
			ListItem.toggleFold(nodeList, position, 3);
			TreeAdapter.refreshNode(x);
			treeAdapter.notifyDataSetChanged();
		}
	}

	private static void show3dView() {
		
	}

	private static void invertHide() {
		
	}

	private static void locateNode() {
		
	}

	private static void showAllNodes() {
		
	}

	private static void showNode() {
		
	}

	private static void hideNode() {
		
	}
	
	private static void makeAllOpaque() {
		
	}

	private static void makeTransparent() {
		
	}
}
