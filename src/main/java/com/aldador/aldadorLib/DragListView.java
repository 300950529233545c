/*
 * Extends ListView with drag reordering. A press on a row's handle makes onInterceptTouchEvent
 * record that row as both source and current target and take over the gesture; onTouchEvent then
 * reports each new row the finger enters and, on release or cancel, the drop, whether the row
 * moved, and the final source and target. A dragFrom below zero means no drag is active, and any
 * reordering of the data is left to the listener.
 */
package com.aldador.aldadorLib;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ListAdapter;
import android.widget.ListView;

/**
 * ListView whose rows can be dragged by their handle view to a new position; the listener says
 * which view is the handle and is told where a row was picked up and dropped.
 */
public class DragListView extends ListView {
	/**
	 * Drag listener. Callers implement the steps under different names; the view calls the first
	 * name of each step and the defaults reach the one implemented.
	 */
	public interface DragLvListener {
		/* 拖动手柄的view id, 0表示整行 */
		default int getDragHandleId(DragListView lv) { return getDragViewId(lv); }
		/**
		 * The handle id resolves through this chain to getSecondaryHandleId, whose 0 makes the
		 * whole row the handle.
		 */
		default int getDragViewId(DragListView lv) { return getSecondaryHandleId(lv); }
		default int getSecondaryHandleId(DragListView lv) { return 0; }
		default int getDragOffset(DragListView lv) { return 0; }
		default int getDragLayoutId(DragListView lv) { return 0; }
		default void onItemTouch(DragListView lv, ListAdapter a, int pos, boolean bDown) {}
		default void onItemTouchCancel(DragListView lv, ListAdapter a, int pos) {}
		default void onDragResult(DragListView lv, ListAdapter a, int bSucceed) {}
		default int getDragBackground(DragListView lv) { return 0; }
		default int getDragMode(DragListView lv) { return 0; }
		/**
		 * Each name falls through to the next, ending at onListRefreshStart, so an implementer
		 * overrides whichever one it uses; the view calls onDragBegin.
		 */
		default void onDragBegin() { onDragStarted(); }
		default void onDragStarted() { onDragStart(); }
		default void onDragStart() { onListRefreshStart(); }
		default void onListRefreshStart() {}
		/* 拖动结束(放下或取消之后) */
		default void onDragFinished() { onDragFinish(); }
		default void onDragFinish() { onDragStopped(); }
		default void onDragStopped() { onDragStop(); }
		default void onDragStop() { onDragEnd(); }
		/**
		 * This no-argument onDragEnd is a separate overload from the three-argument onDragEnd
		 * below.
		 */
		default void onDragEnd() { onListRefreshEnd(); }
		default void onListRefreshEnd() {}
		default void onDragCancel() {}
		/**
		 * Returning false stops any press from starting a drag.
		 */
		default boolean isDragEnabled(DragListView lv) { return true; }
		/* 该行不能拖动 */
		default boolean isItemFixed(DragListView lv, ListAdapter a, int pos) { return shouldCancelDrag(lv, a, pos); }
		default boolean shouldCancelDrag(DragListView lv, ListAdapter a, int pos) { return isDragBlocked(lv, a, pos); }
		/**
		 * By default no row is fixed, so every row can be picked up and hovered.
		 */
		default boolean isDragBlocked(DragListView lv, ListAdapter a, int pos) { return false; }
		default boolean onItemLongPress(DragListView lv, ListAdapter a, int pos) { return onItemLongClick(lv, a, pos); }
		default boolean onItemLongClick(DragListView lv, ListAdapter a, int pos) { return false; }
		/* 开始拖动 */
		default void onDragStart(DragListView lv, ListAdapter a, int pos) { onItemPicked(lv, a, pos); }
		default void onItemPicked(DragListView lv, ListAdapter a, int pos) { onDragPicked(lv, a, pos); }
		default void onDragPicked(DragListView lv, ListAdapter a, int pos) { onItemDragged(lv, a, pos); }
		default void onItemDragged(DragListView lv, ListAdapter a, int pos) { onItemPressed(lv, a, pos); }
		default void onItemPressed(DragListView lv, ListAdapter a, int pos) {}
		/* 拖动中经过某行 */
		default void onDragMove(DragListView lv, ListAdapter a, int pos) { onDragOver(lv, a, pos); }
		default void onDragOver(DragListView lv, ListAdapter a, int pos) {}
		/**
		 * The five-argument onDragOver is a separate overload from the three-argument one above;
		 * this chain ends in onItemEvent.
		 */
		default void onItemMoving(DragListView lv, ListAdapter a, int from, int to, boolean bRefresh) { onDragOver(lv, a, from, to, bRefresh); }
		default void onDragOver(DragListView lv, ListAdapter a, int from, int to, boolean bRefresh) { onItemSwiped(lv, a, from, to, bRefresh); }
		default void onItemSwiped(DragListView lv, ListAdapter a, int from, int to, boolean bRefresh) { onItemEvent(lv, a, from, to, bRefresh); }
		default void onItemEvent(DragListView lv, ListAdapter a, int from, int to, boolean bRefresh) {}
		/* 放下 */
		default void onItemDropped(DragListView lv, ListAdapter a, int pos) { onDragDropped(lv, a, pos); }
		default void onDragDropped(DragListView lv, ListAdapter a, int pos) { onDragEnd(lv, a, pos); }
		/**
		 * This three-argument onDragEnd passes on to onItemRemoved, not to the no-argument
		 * onDragEnd above.
		 */
		default void onDragEnd(DragListView lv, ListAdapter a, int pos) { onItemRemoved(lv, a, pos); }
		default void onItemRemoved(DragListView lv, ListAdapter a, int pos) { onItemReleased(lv, a, pos); }
		default void onItemReleased(DragListView lv, ListAdapter a, int pos) {}
		default void onDragReleased(DragListView lv, ListAdapter a, int pos, boolean moved) { onItemSwitch(lv, a, pos, moved); }
		default void onItemSwitch(DragListView lv, ListAdapter a, int pos, boolean moved) { onItemCleared(lv, a, pos, moved); }
		default void onItemCleared(DragListView lv, ListAdapter a, int pos, boolean moved) { onItemExpand(lv, a, pos, moved); }
		default void onItemExpand(DragListView lv, ListAdapter a, int pos, boolean moved) { onItemToggled(lv, a, pos, moved); }
		default void onItemToggled(DragListView lv, ListAdapter a, int pos, boolean moved) {}
		/* 从from移到了to */
		default void onItemMoved(DragListView lv, ListAdapter a, int from, int to) { onDrop(lv, a, from, to); }
		default void onDrop(DragListView lv, ListAdapter a, int from, int to) { onDragDrop(lv, a, from, to); }
		default void onDragDrop(DragListView lv, ListAdapter a, int from, int to) {}
		/* 行的删除图标/详情按钮被点击 */
		default void onListDel(android.widget.ArrayAdapter<?> a, int pos) {}
		default void onListClick(android.widget.ArrayAdapter<?> a, int pos) {}
	}
	/**
	 * Further names for the same listener; setDraglvListener accepts any of them.
	 */
	public interface DragListener extends DragLvListener {}
	public interface DraglvListener extends DragLvListener {}

	DragLvListener dragListener;
	/**
	 * Source row of the active drag, or -1 when none; dragOver is the row under the finger and
	 * becomes the drop position.
	 */
	int dragFrom = -1;
	int dragOver = -1;

	public DragListView(Context context) {
		super(context);
	}
	public DragListView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}
	public void setDraglvListener(DragLvListener l) {
		dragListener = l;
	}
	public DragLvListener getDraglvListener() {
		return dragListener;
	}

	@Override
	public boolean onInterceptTouchEvent(MotionEvent ev) {
		// Only a press starts a drag; returning true takes the rest of the gesture from the
		// ListView, so later events reach onTouchEvent.
		if (ev.getAction() == MotionEvent.ACTION_DOWN && dragListener != null && dragListener.isDragEnabled(this)) {
			int pos = pointToPosition((int) ev.getX(), (int) ev.getY());
			if (pos != INVALID_POSITION && onHandle(pos, ev) && !dragListener.isItemFixed(this, getAdapter(), pos)) {
				dragFrom = dragOver = pos;
				dragListener.onDragBegin();
				dragListener.onDragStart(this, getAdapter(), pos);
				return true;
			}
		}
		return super.onInterceptTouchEvent(ev);
	}
	/* 按下的点是否在该行的拖动手柄上 */
	boolean onHandle(int pos, MotionEvent ev) {
		int id = dragListener.getDragHandleId(this);
		// Child views cover only the visible rows, so the position is shifted by the first visible
		// one; e.g. position 12 with first visible 10 is child 2.
		View row = getChildAt(pos - getFirstVisiblePosition());
		View handle = id == 0 || row == null ? row : row.findViewById(id);
		if (handle == null) {
			return false;
		}
		int[] h = new int[2], l = new int[2];
		handle.getLocationOnScreen(h);
		getLocationOnScreen(l);
		// Event coordinates are relative to this list, so adding its screen origin puts them in
		// the handle's frame; the test includes the left and top edges but not the right and
		// bottom.
		float x = ev.getX() + l[0], y = ev.getY() + l[1];
		return x >= h[0] && x < h[0] + handle.getWidth() && y >= h[1] && y < h[1] + handle.getHeight();
	}
	@Override
	public boolean onTouchEvent(MotionEvent ev) {
		if (dragFrom < 0) {
			return super.onTouchEvent(ev);
		}
		int pos = pointToPosition((int) ev.getX(), (int) ev.getY());
		switch (ev.getAction()) {
		case MotionEvent.ACTION_MOVE:
			// Points between rows or outside the list give INVALID_POSITION and are ignored, as
			// are fixed rows; e.g. picking row 2 and passing over 3 then 4 reports moves 2 to 3,
			// then 3 to 4.
			if (pos != INVALID_POSITION && pos != dragOver && !dragListener.isItemFixed(this, getAdapter(), pos)) {
				dragListener.onItemMoving(this, getAdapter(), dragOver, pos, true);
				dragOver = pos;
				dragListener.onDragMove(this, getAdapter(), pos);
			}
			break;
		case MotionEvent.ACTION_CANCEL:
			dragListener.onDragCancel();
			// fall through: the row stays where it was last moved
		case MotionEvent.ACTION_UP:
			int from = dragFrom, to = dragOver;
			// State is cleared before the callbacks, so events arriving afterwards take the normal
			// ListView path.
			dragFrom = dragOver = -1;
			dragListener.onItemDropped(this, getAdapter(), to);
			dragListener.onDragReleased(this, getAdapter(), to, from != to);
			// onItemMoved fires only when the drop row differs from the start, with the original
			// source and final target.
			if (from != to) {
				dragListener.onItemMoved(this, getAdapter(), from, to);
			}
			dragListener.onDragFinished();
			break;
		}
		// Every event during a drag is consumed, so the ListView neither scrolls nor clicks
		// meanwhile.
		return true;
	}
}
