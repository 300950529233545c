/*
 * Keeps display names and their actions in two parallel lists and shows the names as dialog items;
 * the tapped index goes to run, which starts the action at that index.
 */
package com.aldador.aldadorLib;

import android.app.AlertDialog;
import android.content.Context;

import java.util.ArrayList;

/**
 * List of named actions shown as a chooser; choosing a name runs its action.
 */
public class ActionSheet {
	/**
	 * Index i here belongs to actions index i; add appends to both lists together.
	 */
	public final ArrayList<String> names = new ArrayList<>();
	public final ArrayList<Runnable> actions = new ArrayList<>();

	public void add(String name, Runnable action) {
		names.add(name);
		actions.add(action);
	}
	public void addItem(String name, Runnable action) { add(name, action); }
	public int size() { return names.size(); }
	public String[] getNames() { return names.toArray(new String[0]); }
	public String[] getTitles() { return getNames(); }
	/* 执行第i项的动作 */
	public void run(int i) { actions.get(i).run(); }

	public AlertDialog show(Context ctx, String title) {
		return new AlertDialog.Builder(ctx).setTitle(title)
				.setItems(getNames(), (dialog, which) -> run(which)).show();
	}
}
