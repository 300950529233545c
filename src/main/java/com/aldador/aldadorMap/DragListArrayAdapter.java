/*
 * Adapter for a DragListView that draws each IItemObj as a row with a delete icon and an action
 * icon. The icons' role depends on bEditing. Clicks on these icons go to the list view's
 * DragLvListener as onListDel or onListClick, along with the row position. bEditing, bCanDel and
 * bCanDrag are public, and a change shows only after the rows are drawn again.
 */
package com.aldador.aldadorMap;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.aldador.aldadorLib.DragListView;

import java.util.List;

public class DragListArrayAdapter extends ArrayAdapter<IItemObj> {
	public boolean bCanDrag = true;
	public boolean bCanDel = true;
	public boolean bEditing = false;
	int mResourceId = 0;
	LayoutInflater mInflater = null;
	List<IItemObj> mListItem = null;
	DragListView listView = null;

	public DragListArrayAdapter(Context context, List<IItemObj> objects,
			DragListView listView) {
		super(context, R.layout.item_img2_text_menu, objects);
		mResourceId = R.layout.item_img2_text_menu;
		mInflater = LayoutInflater.from(context);
		mListItem = objects;
		this.listView = listView;
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		boolean bInflater = false;
		View v;
		v = convertView;

		if (v == null) {
			v = mInflater.inflate(mResourceId, null);
			bInflater = true;
		}

		ImageView imageView_i60 = (ImageView) v.findViewById(R.id.imageView_i60);
		ImageView imageView_del = (ImageView) v.findViewById(R.id.imageView_del);
		TextView textView_text = (TextView) v.findViewById(R.id.textView_text);
		ImageView imageView_pic = (ImageView) v.findViewById(R.id.imageView_pic);
		ImageView imageView_action = (ImageView) v.findViewById(R.id.imageView_action); // checkIcon

		// Only freshly inflated rows get these visibility settings; recycled rows keep what was
		// set when they were inflated.
		if (bInflater) {
			oFun.setViewVisibility(imageView_pic, View.GONE);
			oFun.setViewVisibility(imageView_i60, View.INVISIBLE);
		}

		IItemObj obj = mListItem.get(position);
		oFun.setTextViewTxt(textView_text, obj.getName());
        final int index = position;
        // The listener is read once per row and captured along with the final position. A row
        // rebound to another position gets new click listeners.
        final DragListView.DragLvListener dragLvListener = listView.getDraglvListener();
		// With bCanDel false, the delete icon keeps the layout's visibility and gets no listener.
		if(bCanDel)
		{
			oFun.setViewVisibility(imageView_del, bEditing ? View.VISIBLE : View.GONE);
			imageView_del.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v)
				{
	                dragLvListener.onListDel(DragListArrayAdapter.this, index);
				}
			});
		}
		if(bCanDrag)
		{
			// When not editing, the icon is a clickable disclosure icon. When editing, it shows
			// the drag icon and its click listener is removed, so it no longer reports clicks.
			if (!bEditing) {
				imageView_action.setBackgroundResource(R.drawable.c_detail_disclosure);
				imageView_action.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						dragLvListener.onListClick(DragListArrayAdapter.this, index);
					}
				});
				imageView_action.setClickable(true);
			} else {
				imageView_action.setBackgroundResource(R.drawable.list_drag);
				imageView_action.setOnClickListener(null);
				imageView_action.setClickable(false);
			}
		}
		return v;
	}
}
