/*
 * Extends SettingItem into the single row type the screens share, with public fields that each
 * screen fills as it needs. A choice row answers choiceTexts and choiceValues from the first
 * non-null of several parallel lists, after the inherited lists (values check ids first). Most
 * select, get and refresh aliases route to the inherited selectByValue, getSelectedValue,
 * setSelectedIndex and refresh. A tree node links to others through children and parent; static
 * helpers turn a tree into the flat list of visible rows, expand or collapse inside that list, set
 * tree-line flags and build filtered copies. Other static helpers search or trim flat row lists by
 * id, type, tag or check state.
 */
package com.aldador.aldadorMap;

import android.graphics.Bitmap;
import android.graphics.Color;
import android.view.View;

import com.aldador.aldadorLib.SlipButton;

import java.util.ArrayList;
import java.util.List;

/**
 * The row model of the app's lists and trees: a SettingItem with the fields the screens keep per
 * row (ids, coordinates, device data, bitmaps, listeners, ...).
 */
public class ListItem extends SettingItem {
	/**
	 * Starts as "" while the other strings start null, so getText returns "" rather than null for
	 * a row that was never given text.
	 */
	public String text = "";
	public String text2 = null;
	public String content = null;
	public String desc = null;
	public String hint = null;
	public String label2 = null;
	public String value2 = null;
	public String typeName = null;
	public String actionText = null;
	public String btnText = null;
	public String colorText = null;
	public String selectColor = null;
	public String color = null;
	public String rightValue = null;
	public String currentValue = null;
	public String highlightText = null;
	public String extraText = null;
	public String filePath = null;
	public String path = null;
	public String password = null;
	public String saveKey = null;
	public String tagName = null;
	public String cmdDesc = null;
	public String devName = null;
	public String hwAddr = null;
	public String srvUuidRead = null;
	public String charUuidRead = null;
	public String srvUuidWrite = null;
	public String charUuidWrite = null;
	public String srvUuidNotify = null;
	public String charUuidNotify = null;

	public int action = 0;
	public int actionId = 0;
	public int actionType = 0;
	public int actionIconRes = 0;
	public int altitude = 0;
	public int bthType = 0;
	public int btnId = 0;
	public int cellType = 0;
	public int checkState = 0;
	public int checkedIcon = 0;
	public int childNum = 0;
	public int choice = 0;
	/**
	 * -1 marks that no choice is picked; the other ints start at 0.
	 */
	public int choiceIndex = -1;
	public int cmd = 0;
	public int cmdId = 0;
	public int code = 0;
	public int colorId = 0;
	public int colorIndex = 0;
	public int command = 0;
	public int ctrlId = 0;
	public int dataFlag = 0;
	public int dataIndex = 0;
	public int depth = 0;
	public int detailMode = 0;
	public int devStatus = 0;
	public int devType = 0;
	public int displayType = 0;
	public int editType = 0;
	public int extraInt = 0;
	public int fndType = 0;
	public int funcFlags = 0;
	public int groupId = 0;
	public int hidden = 0;
	public int hideFlag = 0;
	public int highlightColor = 0;
	public int iSelect = 0;
	public int iValue = 0;
	public int iconType = 0;
	public int imageRes = 0;
	public int imageType = 0;
	public int index = 0;
	public int inputType = 0;
	public int itemIndex = 0;
	public int key = 0;
	public int mapId = 0;
	public int mapLevel = 0;
	public int margins = 0;
	public int mode = 0;
	public int nodeId = 0;
	public int objIndex = 0;
	public int online = 0;
	public int optionCount = 0;
	public int optionType = 0;
	public int position = 0;
	public int rightType = 0;
	public int rights = 0;
	public int scrollPos = 0;
	public int selType = 0;
	public int selectMode = 0;
	public int selectValue = 0;
	public int selectedOption = 0;
	public int shareFlag = 0;
	public int showState = 0;
	public int signIdx = 0;
	public int signType = 0;
	public int slipId = 0;
	public int sourceIndex = 0;
	public int state = 0;
	public int subId = 0;
	public int subType = 0;
	public int textColor = 0;
	public int textColorRes = 0;
	public int textSize = 0;
	public int tint = 0;
	public int titleStyle = 0;
	public int tmpFlag = 0;
	public int viewFlags = 0;
	public int colorValue = 0;

	public long dataId = 0;
	public long dataValue = 0;
	public long extraData = 0;
	public long lValue = 0;
	public long longData1 = 0;
	public long longData2 = 0;
	public long userId = 0;
	public long size = 0;
	public long startMsec = 0;
	public long status = 0;

	public double lat = 0;
	public double lng = 0;
	public double maxDist = 0;
	public double minDist = 0;

	public boolean actionEnabled = false;
	public boolean bExpanded = false;
	public boolean bGroup = false;
	public boolean centered = false;
	public boolean current = false;
	public boolean custom = false;
	public boolean downloaded = false;
	/**
	 * Defaults to true, unlike the other flags.
	 */
	public boolean editable = true;
	public boolean expanded = false;
	public boolean expired = false;
	public boolean groupUser = false;
	public boolean highlight = false;
	public boolean imageClickable = false;
	public boolean inactive = false;
	public boolean isFolder = false;
	public boolean isGroup = false;
	public boolean isLast = false;
	public boolean isRoot = false;
	public boolean locked = false;
	public boolean multiSelect = false;
	public boolean realLatLng = false;
	public boolean realLl = false;
	public boolean shared = false;
	public boolean showAction = false;
	public boolean showCheckBox = false;
	public boolean slipOn = false;

	public Bitmap bitmap = null;
	public Bitmap bitmapBig = null;
	public Bitmap bitmapSmall = null;
	public Bitmap smallBitmap = null;
	public Bitmap iconBitmap = null;
	public Bitmap image = null;
	public byte[] imageData = null;

	public Object tag = null;
	public Object data = null;
	public Object obj = null;
	public Object userData = null;
	public Object userObj = null;
	public Object attachment = null;
	public Object paramData = null;
	public Object devData = null;
	public Object material = null;
	public Object extra = null;
	public Object owner = null;
	public Object arrowView = null;
	public Object eyeView = null;
	public Object titleView = null;

	public View itemView = null;
	public View slipView = null;
	public View slipButton = null;

	public AdapterItemClickListener actionListener = null;
	public AdapterItemClickListener buttonListener = null;
	public SlipButton.OnSlipChangeListener slipListener = null;
	public SlipButton.OnSlipChangeListener switchListener = null;
	public com.aldador.aldadorLib.SlipButton.OnSlipChangeListener checkListener = null;
	public Object imageListener = null;
	public Object itemListener = null;

	public ArrayList<String> selectItems = null;
	public ArrayList<String> textList = null;
	public ArrayList<String> valueNames = null;
	public ArrayList<String> nameList = null;
	public ArrayList<String> names = null;
	public ArrayList<String> choiceNames = null;
	public ArrayList<String> optionLabels = null;
	public ArrayList<String> optionList = null;
	public ArrayList<Integer> choiceValues = null;
	public ArrayList<Integer> valueList = null;
	public ArrayList<Integer> intValueList = null;
	public ArrayList<Long> longValueList = null;
	public ArrayList<Long> optionIds = null;
	public ArrayList<Long> ids = null;
	public ArrayList<Integer> lineFlags = null;
	public ArrayList<Object> optionObjects = null;
	/** String values of the choices (e.g. UUIDs), parallel to the choice texts. */
	public ArrayList<String> strValues = null;
	public ArrayList<String> choiceItems = null;
	public ArrayList<String> entries = null;
	/** The row's rows: a tree's visible rows, or the choices of a choice row. */
	public ArrayList<ListItem> items = new ArrayList<>();
	public ArrayList<String> subItems = null;

	public ListItem parent = null;
	/**
	 * Starts as an empty list, and the tree helpers iterate it without a null check, so it must
	 * never be set to null.
	 */
	public ArrayList<ListItem> children = new ArrayList<>();

	/**
	 * Leaves text at "" and every id alias at 0.
	 */
	public ListItem() {
	}

	public ListItem(String text) {
		// Gives the row id 0, which the two-argument constructor copies into every id alias.
		this(text, 0);
	}

	/** A row for an object, kept as its data. */
	public ListItem(Object data) {
		// Only data is set, so getText returns "" or the inherited name until text or title is
		// given.
		this.data = data;
	}

	public ListItem(String text, int id) {
		super(text, id);
		// Keeps its own copy of the text so that getText can fall back to it when title is empty.
		this.text = text;
		// the screens read the row's number under these names too
		type = cmd = code = btnId = key = actionType = actionId = action = index = id;
		// a ListItem's item type is its row style, set by its screen
		itemType = 0;
	}

	/** What the row shows: its title, else its text, else its name (the user lists' rows set only that). */
	@Override
	public String getText() {
		// Example: if title is "A", the result is "A". If title is empty and text is "B", the
		// result is "B". If title is null, text is "" and name is "N", the result is "N". If text
		// and name are both null, the result is "".
		return title != null && !title.isEmpty() ? title : text != null && !text.isEmpty() || name == null ? (text == null ? "" : text) : name;
	}
	public String getTitle() { return getText(); }
	public String getDisplayText() { return getText(); }
	public String getDisplayTitle() { return getText(); }
	public String getShowText() { return getText(); }
	public String getShowTitle() { return getText(); }
	/** The id (value) of the selected choice. */
	public long getId() { return getSelectedId(); }

	// ---- choice list ----

	@Override
	public List<String> choiceTexts() {
		// The inherited list is checked first, then the lists in a fixed order; the first one that
		// is non-null wins, even if it is empty.
		List<String> t = super.choiceTexts();
		if (t != null) return t;
		if (selectItems != null) return selectItems;
		if (textList != null) return textList;
		if (valueNames != null) return valueNames;
		if (nameList != null) return nameList;
		if (names != null) return names;
		if (choiceNames != null) return choiceNames;
		if (optionLabels != null) return optionLabels;
		// Builds a fresh list on each call, so editing the returned list does not change items or
		// their texts.
		if (items != null && !items.isEmpty()) {
			ArrayList<String> names = new ArrayList<>();
			for (ListItem it : items) names.add(it.getText());
			return names;
		}
		// The last fallback, which can itself be null; LineTypePicker then shows no choices.
		return optionList;
	}

	@Override
	public List<? extends Number> choiceValues() {
		// Checked before the inherited values, so a ChoiceList's ids take precedence over any
		// other value list that is set.
		if (ids != null) return ids;
		List<? extends Number> v = super.choiceValues();
		if (v != null) return v;
		if (valueList != null) return valueList;
		if (choiceValues != null) return choiceValues;
		if (intValueList != null) return intValueList;
		if (longValueList != null) return longValueList;
		return optionIds;
	}

	/** Sets the choice texts and selects the value v, or the position v where the choices have no values (as its callers pass it). */
	public void setOptions(int v, ArrayList<String> texts, boolean refresh) {
		options = texts;
		// Passing v as both the value and the fallback position lets callers use one number
		// whether or not the choices carry values.
		selectByValue(v, v);
		if (refresh) refresh();
	}
	public void setListValues(int v, ArrayList<String> texts, boolean refresh) { setOptions(v, texts, refresh); }

	/** Takes the choices of an option list (its texts and values). */
	public void setOptions(OptionList ol) {
		// Copies the texts and values, so later changes to the OptionList do not reach this row.
		options = new ArrayList<>(ol.texts);
		optionValues = new ArrayList<>(ol.values);
		// Kept by reference for a ChoiceList. It is cleared for a plain OptionList so that the ids
		// of an earlier ChoiceList, which choiceValues checks first, do not outlive it.
		ids = ol instanceof ChoiceList ? ((ChoiceList) ol).ids : null;
	}
	public void setChoiceList(ChoiceList cl) { setOptions(cl); }
	public void setChoices(OptionList ol) { setOptions(ol); }
	public void setIntOptions(OptionList ol) { setOptions(ol); }
	public void setLongOptions(ChoiceList cl) { setOptions(cl); }

	/** Takes a choice list (an OptionList) and selects the position def. */
	public void setChoice(Object list, int def) {
		// A list that is not an OptionList is ignored, but position def is still selected among
		// the existing choices.
		if (list instanceof OptionList) setOptions((OptionList) list);
		setSelectedIndex(def);
	}

	/** Takes keyed rows: the keys are the choice texts, the rows the choice objects. */
	public void setKeyedList(KeyedItemList kl) {
		// The keys list is shared with kl, so the two stay in step, while items is copied.
		options = kl.keys;
		optionObjects = new ArrayList<>(kl.items);
	}

	/** Takes the device list as the row's choices: the device names, the device rows. */
	public void setDataList(DeviceListData list) {
		setKeyedList(list);
	}
	public void setIdChoiceList(IdChoiceList cl) { setOptions(cl); }

	public void setSelection(int v, int def) { selectByValue(v, def); }
	/**
	 * A non-numeric v becomes -1, so the selection falls back to position def unless -1 is itself
	 * a choice value.
	 */
	public void setSelectedValue(Object v, int def) { selectByValue(v instanceof Number ? ((Number) v).longValue() : -1, def); }
	public boolean selectByInt(int v, int def) { return selectByValue(v, def); }
	public void selectChoice(int v, int def) { selectByValue(v, def); }
	public void setSelected(int v, int def) { selectByValue(v, def); }
	public void setSelValue(int v, int def) { selectByValue(v, def); }
	public void setSelect(int v, int def) { selectByValue(v, def); }
	public void setSelectedByValue(int v, int def) { selectByValue(v, def); }
	public void setOptionIndex(int v, int def) { selectByValue(v, def); }
	public void setValue(int v, int def) { selectByValue(v, def); }
	public void select(int v, int def) { selectByValue(v, def); }
	public void selectById(long v, int def) { selectByValue(v, def); }
	public boolean selectByLong(long v, int def) { return selectByValue(v, def); }
	public void setup(long v, int def) { selectByValue(v, def); }

	public int getValue() { return getSelectedValue(); }
	public int getIntValue() { return getSelectedValue(); }
	public int getSelInt() { return getSelectedValue(); }
	public int getSelect() { return getSelectedValue(); }
	public int getSelectValue() { return getSelectedValue(); }
	public int getSelectedInt() { return getSelectedValue(); }
	public int getSelectedIntValue() { return getSelectedValue(); }
	public int getSelectedOption() { return getSelectedValue(); }
	public int getSelection() { return getSelectedValue(); }
	public int getSignType() { return getSelectedValue(); }
	public int getSelected() { return getSelectedValue(); }

	/** The value at position i of the choice values. */
	public int getValue(int i) {
		List<? extends Number> vals = choiceValues();
		// Out-of-range positions and a missing value list give 0. Example: with values [5, 7], i =
		// 1 gives 7 and i = 2 gives 0.
		return vals == null || i < 0 || i >= vals.size() ? 0 : vals.get(i).intValue();
	}
	public int choice(int i) { return getValue(i); }

	public long getSelectedId() {
		Object v = getSelectedObject();
		// When the selected object is not a Number (a text-only choice), the position is returned
		// instead. Example: selecting the second of three plain texts gives 1.
		return v instanceof Number ? ((Number) v).longValue() : getSelectedIndex();
	}
	public long getLongValue() { return getSelectedId(); }
	public long getSelLong() { return getSelectedId(); }
	public long getSelectedLongValue() { return getSelectedId(); }

	public String getSelText() { return getSelectedText(); }
	/** The string value of the selected choice (strValues), else its text. */
	public String getSelectedStr() {
		int i = getSelectedIndex();
		// When strValues is set but shorter than the choice list, the result is "" rather than the
		// choice text.
		if (strValues != null) return i < 0 || i >= strValues.size() ? "" : strValues.get(i);
		return getSelectedText();
	}
	public String selectedText() { return getSelectedText(); }
	public String getLabel() { return getSelectedText(); }

	/** The object of the selected choice (optionObjects / items / subItems), or null. */
	public Object getSelectedObj() {
		// Reads optionObjects only, which setKeyedList fills from the keyed rows.
		List<Object> objs = optionObjects;
		int i = getSelectedIndex();
		return objs == null || i < 0 || i >= objs.size() ? null : objs.get(i);
	}
	/** The selected choice's object when the choices have objects (optionObjects), else its value. */
	@Override
	public Object getSelectedObject() {
		Object o = getSelectedObj();
		// A null entry in optionObjects also falls back to the inherited object.
		return o != null ? o : super.getSelectedObject();
	}
	public Object getSelectedData() { return getSelectedObj(); }
	public Object getSelectedImage() { return getSelectedObj(); }

	public void refreshText() { refresh(); }
	public void refreshSelection() { refresh(); }
	public void refreshSubtitle() { refresh(); }
	public void updateValue() { refresh(); }
	public void updateValueText() { refresh(); }
	public void updateSelection() { refresh(); }
	public void updateSelectionText() { refresh(); }
	public void applySelect() { refresh(); }
	public void applySelection() { refresh(); }
	public void update() { refresh(); }
	public void reload() { refresh(); }
	/**
	 * Selects the first choice by position, not by value.
	 */
	public void reset() { setSelectedIndex(0); }

	public int getTextColorRes(int slot) { return getColorRes(slot); }
	public int getIcon(int slot) { return getColorRes(slot); }
	public int iconRes(int slot) { return getColorRes(slot); }

	/** Text colour for a slot: 11 for an invalid row, else normal. */
	public static int getColor(int slot) {
		// Only slot 11 gets gray; every other slot is black.
		return slot == 11 ? Color.GRAY : Color.BLACK;
	}

	/** Grouped background of a row: IItemObj's RES_IOS_* kinds. */
	public static int getBackgroundRes(int kind) {
		return IItemObj.GetIosItemRes(kind);
	}

	// ---- tree ----

	public void addChild(ListItem c) {
		// Appends the child, so childNum and the child's level and depth are kept the same way as
		// for an insert.
		insertChild(children.size(), c);
	}

	public void insertChild(int index, ListItem c) {
		// An index outside 0..size throws here, before the child's parent or levels change.
		children.add(index, c);
		c.parent = this;
		// Only the child's own level and depth are set; if it brings a subtree, the deeper nodes
		// keep their old numbers.
		c.level = level + 1;
		c.depth = depth + 1;
		// Mirrors the list size so that screens reading childNum stay in step with children.
		childNum = children.size();
	}
	public void insertItem(int index, ListItem c) { insertChild(index, c); }

	@Override
	public void removeSelf() {
		// A node without a parent is left as it is, and the removed node keeps its own parent
		// reference and children.
		if (parent != null) {
			parent.children.remove(this);
			parent.childNum = parent.children.size();
		}
	}
	public void remove() { removeSelf(); }

	public ListItem getChild(int i) {
		// Returns null instead of throwing for a bad index.
		return i < 0 || i >= children.size() ? null : children.get(i);
	}
	public ListItem childAt(int i) { return getChild(i); }
	public ListItem getItem(int i) { return getChild(i); }
	@Override
	public int childCount() { return children.size(); }
	public int getChildCount() { return childCount(); }
	public int getItemCount() { return childCount(); }
	public ArrayList<ListItem> getChildren() { return children; }
	@Override
	public boolean hasChildren() { return !children.isEmpty(); }
	public boolean showChildLines() { return hasChildren(); }
	public int getDepth() { return depth; }
	@Override
	public ListItem getParent() { return parent; }
	@Override
	public ListItem getParentItem() { return parent; }
	@Override
	public boolean isExpanded() { return expanded; }

	public void setExpanded(boolean b) {
		// The three expansion flags are kept equal, because the tree helpers read expanded while
		// screens may read bExpanded or the inherited open.
		expanded = b;
		bExpanded = b;
		open = b;
	}

	public void toggleExpand() { setExpanded(!expanded); }

	/** Expands (or collapses) every parent up to the root. */
	public void setParentsExpanded(boolean b) {
		// Walks up through every ancestor but leaves the node itself unchanged.
		for (ListItem p = parent; p != null; p = p.parent) p.setExpanded(b);
	}

	/** Expands the node and all nodes under it. */
	public static void expandAll(ListItem node, boolean b) {
		// Recurses over all descendants, so a deep tree means a deep call stack.
		node.setExpanded(b);
		for (ListItem c : node.children) expandAll(c, b);
	}
	public static void expandAll(ListItem node) { expandAll(node, true); }
	public static void collapseAll(ListItem node) { expandAll(node, false); }

	/**
	 * rows is the flat list of visible rows. Expanding puts the node's children, collapsed, right
	 * after pos; collapsing removes the deeper rows that follow. flag 1 only expands, 2 only
	 * collapses, anything else toggles. Returns how many rows were inserted, or -1.
	 */
	public static int toggleExpand(ArrayList<ListItem> rows, int pos, int flag) {
		// pos must be valid in rows; otherwise get throws.
		ListItem node = rows.get(pos);
		if (!node.expanded) {
			if (flag == 2) return -1;
			node.setExpanded(true);
			int n = 0;
			for (ListItem c : node.children) {
				// Each child is given a level one deeper than the node and marked collapsed, so
				// only one level opens. Example: a node at pos 3 with two children puts them at 4
				// and 5 and returns 2.
				c.level = node.level + 1;
				c.setExpanded(false);
				rows.add(pos + 1 + n, c);
				n++;
			}
			return n;
		}
		// Also returns -1 after a collapse, so callers cannot tell a collapse from a refused call.
		if (flag == 1) return -1;
		node.setExpanded(false);
		int end = pos + 1;
		while (end < rows.size() && rows.get(end).level > node.level) end++;
		rows.subList(pos + 1, end).clear();
		return -1;
	}
	public static int toggle(ArrayList<ListItem> rows, int pos, int flag) { return toggleExpand(rows, pos, flag); }
	public static int toggleFold(ArrayList<ListItem> rows, int pos, int flag) { return toggleExpand(rows, pos, flag); }
	public static int toggleChildren(ArrayList<ListItem> rows, int pos, int flag) { return toggleExpand(rows, pos, flag); }
	public static int changeState(ArrayList<ListItem> rows, int pos, int flag) { return toggleExpand(rows, pos, flag); }
	public static int expandGroup(ArrayList<ListItem> rows, int pos, int flag) { return toggleExpand(rows, pos, flag); }
	public static int updateExpandAt(ArrayList<ListItem> rows, int pos, int flag) { return toggleExpand(rows, pos, flag); }

	/** Expands the given node, which sits at pos in rows. */
	public static int expand(ArrayList<ListItem> rows, int pos, ListItem node) {
		// Checks that the node is the very object at pos (identity, not equals); otherwise it
		// returns -1 and nothing changes.
		return pos >= 0 && pos < rows.size() && rows.get(pos) == node ? toggleExpand(rows, pos, 1) : -1;
	}
	public static int expandAt(ArrayList<ListItem> rows, int pos, ListItem node) { return expand(rows, pos, node); }
	public static int expandItem(ArrayList<ListItem> rows, int pos, ListItem node) { return expand(rows, pos, node); }

	/** Puts into rows the visible rows under root: its children and, under expanded ones, theirs. */
	public static void flatten(ArrayList<ListItem> rows, ListItem root) {
		rows.clear();
		addVisible(rows, root);
	}

	/**
	 * The node itself is not added. Under a collapsed child the whole subtree is skipped, even
	 * where deeper nodes are marked expanded.
	 */
	private static void addVisible(ArrayList<ListItem> rows, ListItem node) {
		for (ListItem c : node.children) {
			rows.add(c);
			if (c.expanded) addVisible(rows, c);
		}
	}

	/** Re-lays rows (top nodes and expanded children) in place. */
	public static void flatten(ArrayList<ListItem> rows) {
		// A row counts as a top row when its parent is null or absent from rows. The contains test
		// scans the list for each row, so the cost grows with the square of the list size.
		ArrayList<ListItem> tops = new ArrayList<>();
		for (ListItem it : rows)
			if (it.parent == null || !rows.contains(it.parent)) tops.add(it);
		rows.clear();
		// Rows below a top are rebuilt from its children list, so a row that is no longer a child,
		// or that sits under a collapsed node, drops out.
		for (ListItem t : tops) {
			rows.add(t);
			if (t.expanded) addVisible(rows, t);
		}
	}
	public static void refreshTree(ArrayList<ListItem> rows) { flatten(rows); }
	public static int toggleItem(ArrayList<ListItem> rows, int pos, int flag) { return toggleExpand(rows, pos, flag); }

	/** Opens again, in the flat rows, the children of the rows marked expanded. */
	public static void applyExpandFlags(ArrayList<ListItem> rows) {
		// Walks backwards so that children inserted after i do not shift the rows still to be
		// visited.
		for (int i = rows.size() - 1; i >= 0; i--) {
			ListItem r = rows.get(i);
			if (r.expanded) {
				// The flag is cleared first so that toggleExpand takes its expand path instead of
				// returning -1; the inserted children come in collapsed.
				r.expanded = false;
				toggleExpand(rows, i, 1);
			}
		}
	}
	public static void prepareList(ArrayList<ListItem> rows) { applyExpandFlags(rows); }

	/**
	 * Sets the tree lines of the nodes under the list: isLast for a node that is its parent's last
	 * child, and lineFlags one entry per ancestor level, 1 where that ancestor has a later sibling
	 * (a vertical line runs through).
	 */
	public static void updateLines(ArrayList<ListItem> nodes) {
		updateLines(nodes, new ArrayList<>());
	}

	/**
	 * flags works as a stack shared by the recursion: one entry is pushed per node before its
	 * children are visited and popped afterwards, so siblings see the same prefix.
	 */
	private static void updateLines(ArrayList<ListItem> nodes, ArrayList<Integer> flags) {
		for (int i = 0; i < nodes.size(); i++) {
			ListItem n = nodes.get(i);
			n.isLast = i == nodes.size() - 1;
			n.lineFlags = new ArrayList<>(flags);
			// Example: for top nodes [A, B], where A has one child C: A gets depth 0 and lineFlags
			// [], C gets isLast true and lineFlags [1], and B gets isLast true and lineFlags [].
			n.depth = flags.size();
			flags.add(n.isLast ? 0 : 1);
			updateLines(n.children, flags);
			flags.remove(flags.size() - 1);
		}
	}

	/** Puts into out every node under root, depth first. */
	public static void collectNodes(ArrayList<ListItem> out, ListItem root) {
		// Pre-order: each node is followed by its subtree, and root itself is left out.
		for (ListItem c : root.children) {
			out.add(c);
			collectNodes(out, c);
		}
	}

	/**
	 * A copy of the tree under root holding the nodes whose text contains key (and their
	 * parents); matches are shown in the colour given. Null when nothing matches.
	 */
	public static ListItem filter(ListItem root, String key, int color) throws CloneNotSupportedException {
		// The copy takes its title and id from the node, and copyFrom copies the other fields
		// listed there; tag and data are shared with the original node, not duplicated.
		ListItem copy = new ListItem(root.title, root.id);
		copy.copyFrom(root);
		// Children are filtered first, so a node that does not match stays in the copy when a
		// descendant matches.
		for (ListItem c : root.children) {
			ListItem f = filter(c, key, color);
			if (f != null) copy.addChild(f);
		}
		// A null or empty key matches and highlights every node, so the whole tree is copied.
		boolean match = key == null || key.isEmpty() || copy.getText().contains(key);
		if (match) {
			copy.highlight = true;
			copy.highlightText = key;
			copy.highlightColor = color;
		}
		// Example: with key "ab", a leaf "xab" is kept and highlighted, its non-matching parent
		// "root" is kept without a highlight, and a non-matching leaf "cd" is dropped.
		if (!match && copy.children.isEmpty()) return null;
		// Every kept node is expanded, so flatten shows all the matches.
		copy.setExpanded(true);
		return copy;
	}
	public static ListItem filterCopy(ListItem root, String key, int color) throws CloneNotSupportedException { return filter(root, key, color); }

	/**
	 * Only these fields are carried over; every other field of the copy keeps its default value.
	 */
	private void copyFrom(ListItem o) {
		text = o.text;
		level = o.level;
		type = o.type;
		itemType = o.itemType;
		objId = o.objId;
		objType = o.objType;
		groupId = o.groupId;
		checked = o.checked;
		icon = o.icon;
		tag = o.tag;
		data = o.data;
	}

	// ---- lists of rows ----

	public static ListItem findItem(View v) { return fromView(v); }
	public static ListItem findByView(View v) { return fromView(v); }

	/** The first row whose id (or itemId) is id, or null. */
	public static ListItem findById(List<ListItem> rows, int id) {
		// Returns the first row in list order; a row matches on either id or itemId.
		for (ListItem it : rows)
			if (it.id == id || it.itemId == id) return it;
		return null;
	}
	public static ListItem find(List<ListItem> rows, int id) { return findById(rows, id); }
	public static ListItem findByBtnId(List<ListItem> rows, int id) { return findById(rows, id); }
	public static ListItem findByCmd(List<ListItem> rows, int id) { return findById(rows, id); }

	public static ListItem findByTag(List<ListItem> rows, int tag) {
		for (ListItem it : rows)
			if (it.tag instanceof Integer && (Integer) it.tag == tag) return it;
		return null;
	}

	public static ListItem findByType(List<ListItem> rows, int type) {
		// Matches on either type or the inherited itemType, which the two-argument constructor
		// sets to 0.
		for (ListItem it : rows)
			if (it.type == type || it.itemType == type) return it;
		return null;
	}

	public static void removeById(List<ListItem> rows, int id) {
		// Removes every matching row, not just the first one.
		rows.removeIf(it -> it.id == id || it.itemId == id);
	}

	public static void removeByType(List<ListItem> rows, int type) {
		rows.removeIf(it -> it.type == type || it.itemType == type);
	}

	public static ArrayList<ListItem> getChecked(List<ListItem> rows) {
		// Returns a new list in row order, so changing it does not change rows.
		ArrayList<ListItem> out = new ArrayList<>();
		for (ListItem it : rows)
			if (it.checked) out.add(it);
		return out;
	}
	public static ArrayList<ListItem> getCheckedItems(List<ListItem> rows) { return getChecked(rows); }
	public static ArrayList<ListItem> getCheckedList(List<ListItem> rows) { return getChecked(rows); }
	public static ArrayList<ListItem> getSelected(List<ListItem> rows) { return getChecked(rows); }

	public static int countChecked(List<ListItem> rows) { return getChecked(rows).size(); }
	public static int countSelected(List<ListItem> rows) { return countChecked(rows); }

	/**
	 * Stops at the first checked row in list order, or returns null when no row is checked.
	 */
	public static ListItem getFirstChecked(List<ListItem> rows) {
		for (ListItem it : rows)
			if (it.checked) return it;
		return null;
	}
	public static ListItem getSingleSelected(List<ListItem> rows) { return getFirstChecked(rows); }

	public static boolean isValidIndex(List<ListItem> rows, int pos) {
		// A null list counts as having no valid positions.
		return rows != null && pos >= 0 && pos < rows.size();
	}
	public static boolean isItemEnabled(List<ListItem> rows, int pos) { return isSelectable(rows, pos); }
}
