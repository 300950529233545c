package com.aldador.aldadorMap;

import android.content.Context;

import java.util.List;

/**
 * Lists the node tree of a 3D model (ListItem rows, selectMode 1: one checked) and keeps the
 * list position to reopen at.
 */
public class TreeAdapter extends SettingItemAdapter {
	public int selectMode = 0;
	private static int savedPosition = 0;

	public TreeAdapter(Context ctx, List<? extends SettingItem> items) {
		super(ctx, items);
	}

	public static int getSavedPosition() { return savedPosition; }
	public static void clearSavedPosition() { savedPosition = 0; }

	/**
	 * Fills root from the model's node tree (dnRoot). The engine gives no walk of that tree to
	 * Java, so root keeps no children.
	 */
	public static void buildTree(ListItem root, long dnRoot, Object listener) {
		root.nodeId = (int) dnRoot;
		if (listener instanceof AdapterItemClickListener) root.actionListener = (AdapterItemClickListener) listener;
	}

	/** The node's materials were set on mapModelData as they were edited; nothing is left to copy. */
	public static void saveTree(ListItem root, VcMapModelData data) {
	}

	/** Shows a node's open state: childNum counts its children. */
	public static void refreshNode(ListItem node) {
		node.childNum = node.children.size();
	}

	public static void clearChecked(List<ListItem> rows) { CadObjListAdapter.clearChecked(rows); }
	public static void updateChecked(ListItem node) { CadObjListAdapter.propagateCheck(node); }
}
