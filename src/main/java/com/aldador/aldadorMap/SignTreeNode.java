package com.aldador.aldadorMap;

import java.util.*;

/** A row of the sign tree: a group (level 0) or a sign item, with its parent and children. */
public class SignTreeNode {
	public ArrayList<SignTreeNode> children = new ArrayList<SignTreeNode>();
	public boolean hidden;
	public int iconIndex;
	public int index;
	public boolean keepEmpty;
	public int level;
	public String name;
	public SignTreeNode parent;

	public SignTreeNode() {
	}

	public SignTreeNode(String name) {
		this.name = name;
	}

	public void addChild(SignTreeNode child) {
		child.parent = this;
		children.add(child);
	}

	/** Removes this node from its parent's children. */
	public void detach() {
		if (parent != null) {
			parent.children.remove(this);
			parent = null;
		}
	}

	public SignTreeNode getChild(int i) {
		return children.get(i);
	}

	public int getChildCount() {
		return children.size();
	}

	public ArrayList<SignTreeNode> getChildList() {
		return new ArrayList<SignTreeNode>(children);
	}

	public void insertChild(int i, SignTreeNode child) {
		child.parent = this;
		children.add(i, child);
	}

	boolean isUnder(SignTreeNode ancestor) {
		for (SignTreeNode p = parent; p != null; p = p.parent)
			if (p == ancestor) return true;
		return false;
	}

	/**
	 * Shows or hides, in the flat row list, the descendants of the group at position (up to maxDepth
	 * levels). The rows are shown right after the group; they keep their group as parent.
	 */
	public static void toggleExpanded(List<SignTreeNode> rows, int position, int maxDepth) {
		SignTreeNode group = rows.get(position);
		int next = position + 1;
		if (next < rows.size() && rows.get(next).isUnder(group)) {
			while (next < rows.size() && rows.get(next).isUnder(group))
				rows.remove(next);
			return;
		}
		ArrayList<SignTreeNode> shown = new ArrayList<SignTreeNode>();
		group.collect(shown, maxDepth);
		rows.addAll(next, shown);
	}

	void collect(List<SignTreeNode> out, int depth) {
		if (depth <= 0) return;
		for (SignTreeNode c : children) {
			out.add(c);
			c.collect(out, depth - 1);
		}
	}
}
