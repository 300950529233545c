package com.aldador.aldadorMap;

import android.content.Context;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import java.util.List;
import java.util.Map;

/** Lists the file records of the direct send screen, one "key: value" line per field. */
public class FileInfoAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
	final Context ctx;
	final List<? extends Map<String, String>> items;

	public FileInfoAdapter(Context ctx, List<? extends Map<String, String>> items) {
		this.ctx = ctx;
		this.items = items;
	}

	@Override
	public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
		return new RecyclerView.ViewHolder(new TextView(ctx)) {};
	}

	@Override
	public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
		StringBuilder sb = new StringBuilder();
		for (Map.Entry<String, String> e : items.get(position).entrySet()) {
			if (sb.length() > 0) sb.append('\n');
			sb.append(e.getKey()).append(": ").append(e.getValue());
		}
		((TextView) holder.itemView).setText(sb);
	}

	@Override
	public int getItemCount() {
		return items.size();
	}

	/** The rows from first to last changed (a row was added after them). */
	public void notifyRowsChanged(int first, int last) {
		notifyItemRangeChanged(first, last - first + 1);
	}
}
