package com.aldador.aldadorLib;

/**
 * DragListView's drag listener under the name some callers implement.
 */
public interface DragListViewListener extends DragListView.DragListener {
}
