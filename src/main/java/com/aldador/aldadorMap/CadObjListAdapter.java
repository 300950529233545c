package com.aldador.aldadorMap;

import android.content.Context;
import android.graphics.Bitmap;
import android.util.LongSparseArray;

import java.util.ArrayList;
import java.util.List;

/**
 * Lists the object tree (folders and objects) as ListItem rows, with check (selectMode 1: one
 * only) or mark (mode 2) per row. The tree is read with ObjTreeAdapter's fillObjNode /
 * addGroupChildren and copied into ListItem nodes (label, id, type, icon, children).
 */
public class CadObjListAdapter extends SettingItemAdapter {
	/** 2 when rows show their marks (edit mode), else 0. */
	public int mode = 0;
	/** 1 for single choice. */
	public int selectMode = 0;

	public CadObjListAdapter(Context ctx, List<? extends SettingItem> items) {
		super(ctx, items);
	}

	/** Fills node from the object (a folder with its children) through ObjTreeAdapter.fillObjNode. */
	public static boolean buildTree(ListItem node, VcObjItem obj, Object listener, LongSparseArray<Bitmap> icons,
			int typeFilter, boolean allGroups, int signMode, boolean showCount, boolean fullSign) {
		SettingItem tmp = new SettingItem("", -1);
		boolean ok = ObjTreeAdapter.fillObjNode(tmp, obj, null, icons, typeFilter, allGroups, signMode, showCount, fullSign);
		copy(tmp, node, listener);
		return ok;
	}

	/** Adds the direct children of a folder as top rows. */
	public static void buildTree(ArrayList<ListItem> rows, VcObjItem group, Object listener, LongSparseArray<Bitmap> icons,
			boolean allGroups, boolean fullSign) {
		ArrayList<SettingItem> tmp = new ArrayList<>();
		ObjTreeAdapter.addGroupChildren(tmp, group, null, icons, allGroups, fullSign);
		for (SettingItem s : tmp) {
			ListItem li = new ListItem("", -1);
			copy(s, li, listener);
			rows.add(li);
		}
	}
	public static void fillItems(ArrayList<ListItem> rows, VcObjItem group, Object listener, LongSparseArray<Bitmap> icons,
			boolean allGroups, boolean fullSign) {
		buildTree(rows, group, listener, icons, allGroups, fullSign);
	}

	private static void copy(SettingItem s, ListItem d, Object listener) {
		d.title = d.text = d.label = s.label;
		d.id = d.objId = s.objId;
		d.objType = d.type = d.itemType = s.objType;
		d.iconIndex = s.iconIndex;
		d.icon = s.icon;
		d.encrypted = s.encrypted;
		d.objItem = s.objItem;
		if (listener instanceof AdapterItemClickListener) d.actionListener = (AdapterItemClickListener) listener;
		for (SettingItem c : s.children) {
			ListItem lc = new ListItem("", -1);
			copy(c, lc, listener);
			d.addChild(lc);
		}
	}

	// ---- icons: a folder's icon shows whether it is open ----

	public static void loadIcons(ListItem node, LongSparseArray<Bitmap> icons) {
		ObjTreeAdapter.refreshIcon(node, icons);
	}
	public static void expandItem(ListItem node, LongSparseArray<Bitmap> icons) { loadIcons(node, icons); }

	public static void loadChildIcons(ListItem node, LongSparseArray<Bitmap> icons) {
		loadIcons(node, icons);
		for (ListItem c : node.children) loadIcons(c, icons);
	}

	public static void updateIcons(List<ListItem> rows, LongSparseArray<Bitmap> icons) {
		for (ListItem r : rows) loadIcons(r, icons);
	}

	// ---- checks and marks (over the rows and their subtrees) ----

	public static void clearChecked(List<ListItem> rows) {
		for (ListItem r : rows) {
			r.checked = false;
			clearChecked(r.children);
		}
	}
	public static void clearSelection(List<ListItem> rows) { clearChecked(rows); }

	public static void clearMarks(List<ListItem> rows) {
		for (ListItem r : rows) {
			r.marked = false;
			clearMarks(r.children);
		}
	}

	/** Checks the rows whose object id is in ids. */
	public static void checkByIds(List<ListItem> rows, List<?> ids) {
		for (ListItem r : rows) {
			if (ids.contains(r.objId)) r.checked = true;
			checkByIds(r.children, ids);
		}
	}

	/** Expands the folders that hold a row whose object id is in ids. */
	public static void expandToIds(List<ListItem> rows, List<?> ids) {
		for (ListItem r : rows) {
			if (ids.contains(r.objId)) r.setParentsExpanded(true);
			expandToIds(r.children, ids);
		}
	}

	/** A row's check goes to its subtree, and its folders are checked when all their rows are. */
	public static void propagateCheck(ListItem node) {
		setSubtree(node, node.checked, false);
		updateParents(node, false);
	}
	public static void updateItemCheck(ListItem node) { propagateCheck(node); }

	/** The same for marks. */
	public static void updateMark(ListItem node) {
		setSubtree(node, node.marked, true);
		updateParents(node, true);
	}

	private static void setSubtree(ListItem node, boolean on, boolean mark) {
		for (ListItem c : node.children) {
			if (mark) c.marked = on;
			else c.checked = on;
			setSubtree(c, on, mark);
		}
	}

	private static void updateParents(ListItem node, boolean mark) {
		for (ListItem p = node.parent; p != null; p = p.parent) {
			boolean all = !p.children.isEmpty();
			for (ListItem c : p.children) all &= mark ? c.marked : c.checked;
			if (mark) p.marked = all;
			else p.checked = all;
		}
	}

	/**
	 * The object ids of the checked rows (of the type, or all when type is 0 or below), as
	 * ObjTreeAdapter.collectCheckedIds: a checked row adds only its own id and the rows under it are
	 * skipped (in the flat list of visible rows too, where a checked row's checked parent row holds
	 * it); any other row is looked into.
	 */
	public static void collectCheckedIds(ArrayList<Integer> out, List<ListItem> rows, int type) {
		for (ListItem r : rows) {
			if (!isChecked(r, type)) collectCheckedIds(out, r.children, type);
			else if (!out.contains(r.objId) && !(r.parent != null && isChecked(r.parent, type) && rows.contains(r.parent))) out.add(r.objId);
		}
	}
	private static boolean isChecked(ListItem r, int type) { return r.checked && (type <= 0 || r.objType == type); }
	public static void collectChecked(ArrayList<Integer> out, List<ListItem> rows, int type) { collectCheckedIds(out, rows, type); }

	public static void collectMarkedIds(ArrayList<Integer> out, List<ListItem> rows, int type) {
		for (ListItem r : rows) {
			if (r.marked && (type <= 0 || r.objType == type) && !out.contains(r.objId)) out.add(r.objId);
			collectMarkedIds(out, r.children, type);
		}
	}

	/** The objects (VcObjItem) of the checked rows. */
	public static void collectItems(ArrayList<Object> out, List<ListItem> rows, int type) {
		for (ListItem r : rows) {
			if (r.checked && (type <= 0 || r.objType == type) && r.objItem != null) out.add(r.objItem);
			collectItems(out, r.children, type);
		}
	}
}
