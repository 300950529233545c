/*
 * Renders each IItemObj of a flat list as one indented row, in either expand mode (an
 * expand/collapse icon plus a plain name) or check mode (a CheckedTextView that mirrors
 * bSelected). getView reuses a recycled row view when it gets one, indents the row by the item's
 * level, and then picks the mode. Items whose nLevel is at or below nExpandLevel, and items with
 * children, always use expand mode. Leaves deeper than nExpandLevel use check mode, unless
 * bShowCheckOnly is set and the leaf is unselected.
 */
package com.aldador.aldadorMap;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewGroup.LayoutParams;
import android.widget.ArrayAdapter;
import android.widget.CheckedTextView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import java.util.List;

class ItemExpandCheckableListAdapter extends ArrayAdapter<IItemObj> {

	/**
	 * Index 0 is the collapsed or no-child image and index 1 is the expanded image, so the array
	 * needs at least two entries.
	 */
	Bitmap bitmapResource[] = null;
	LayoutInflater mInflater = null;
	List<IItemObj> mFriendList = null;
	int mResourceId = 0;

	public int nExpandLevel = 0;
	public boolean bShowCheckOnly = false;

	public ItemExpandCheckableListAdapter(Context context, int textViewResourceId, List<IItemObj> objects,
			Bitmap[] bmp) {
		super(context, textViewResourceId, objects);
		mInflater = LayoutInflater.from(context);
		mFriendList = objects;
		mResourceId = textViewResourceId;
		bitmapResource = bmp;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {

		// True only for a freshly inflated row, so the text colours are set once; a recycled row
		// keeps the colours it was given earlier.
		boolean bInflater = false;
		if (convertView == null) {
			convertView = mInflater.inflate(mResourceId, null);
			bInflater = true;
		}

		LinearLayout linearLayoutFriendItem = (LinearLayout) convertView
				.findViewById(R.id.linearLayout_layoutParam);

		TextView textViewName = (TextView) convertView.findViewById(R.id.textView_name);
		ImageView imageView_pic = (ImageView) convertView.findViewById(R.id.imageView_pic);
		CheckedTextView checkTextView = (CheckedTextView)convertView.findViewById(R.id.checkedTextView_name);

		// 在第一次时设置一次颜色就可以了
		if (bInflater) {
			textViewName.setTextColor(Color.BLACK);
			checkTextView.setTextColor(Color.BLACK);
		}

		IItemObj obj = mFriendList.get(position);
		// 获得当前级别
		int level = obj.getLevel();
		// 通过当前级别来设置显示的左边距
		LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(
				LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
		// The indent is 30 per level, so a level-2 item gets a left margin of 60.
		lp.setMargins(level * 30, 0, 0, 0);

		linearLayoutFriendItem.setLayoutParams(lp);

		textViewName.setText(obj.getName());
		checkTextView.setText(obj.getName());

		boolean bHasChild = obj.hasChild();
		boolean bUseExpand = false;
		// This compares the nLevel field rather than getLevel(). For example, with nExpandLevel 1,
		// a childless item at nLevel 1 still takes the expand branch and shows its plain name with
		// a hidden icon.
		if (obj.nLevel <= nExpandLevel) {
			bUseExpand = true;
		}
		boolean bShowCheck = true;
		if (!bUseExpand && !bHasChild) {
			imageView_pic.setImageBitmap(bitmapResource[0]); // 设置为“无”图片
			oFun.setViewVisibility(imageView_pic, View.INVISIBLE);
			// With bShowCheckOnly false, every deep leaf shows a check box. With it true, only
			// selected leaves do, and unselected ones fall back to the plain name.
			if(!bShowCheckOnly || obj.bSelected)
				bShowCheck = true;
			else
				bShowCheck = false;
			checkTextView.setChecked(obj.bSelected);
		} else {

			if (bHasChild) {
				oFun.setViewVisibility(imageView_pic, View.VISIBLE);

				if (obj.isExpanded())
					imageView_pic.setImageBitmap(bitmapResource[1]); // 设置为“展开”图片
				else
					imageView_pic.setImageBitmap(bitmapResource[0]); // 设置为“折叠”图片
			} else {
				oFun.setViewVisibility(imageView_pic, View.INVISIBLE);
			}
			bShowCheck = false;
		}

		// Exactly one of the two labels stays visible, and the hidden one is GONE, so it takes no
		// space in the row.
		oFun.setViewVisibility(checkTextView, bShowCheck?View.VISIBLE:View.GONE);
		oFun.setViewVisibility(textViewName, bShowCheck?View.GONE:View.VISIBLE);

		return convertView;
	}

}
