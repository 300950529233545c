/*
 * Draws a tree of IItemObj rows as a flat list, indenting each row by its level and picking an
 * icon from a bitmap array passed in by the caller. Rows whose iImgRes is non-zero and in range
 * use their own picture; other rows with children show an expanded or collapsed marker, and leaves
 * hide the icon but keep its space.
 */
package com.aldador.aldadorMap;

import android.content.Context;
import android.graphics.Bitmap;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import java.util.List;

public class SignViewItemAdapter  extends ArrayAdapter {
	LayoutInflater mInflater;
	List<IItemObj> mTreeList;
	/**
	 * Index 0 is the collapsed marker, index 1 the expanded marker, and item image n is stored at
	 * n + 1.
	 */
	Bitmap[] bitmapResource = null;
	int mResourceId;
	int nIconExpand;
	int nIconCollapse;

	public SignViewItemAdapter(Context context, int textViewResourceId,
			List objects, Bitmap[] bmp) {
		super(context, textViewResourceId, objects);

		mInflater = LayoutInflater.from(context);
		mTreeList = objects;
		bitmapResource = bmp;
		
		mResourceId = textViewResourceId;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		if (convertView == null) {
			convertView = mInflater.inflate(mResourceId, null);
		}
		LinearLayout linearLayout_layoutParam	= (LinearLayout) convertView.findViewById(R.id.linearLayout_layoutParam);
		TextView textViewName					= (TextView) convertView.findViewById(R.id.textView_name);
		ImageView imageViewPic					= (ImageView) convertView.findViewById(R.id.imageView_pic);

		IItemObj obj = mTreeList.get(position);
		
		int level = obj.getLevel();
		// -1 and -2 are MATCH_PARENT width and WRAP_CONTENT height; the left margin is 30 pixels
		// per level, so level 2 is indented 60.
		LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(-1, -2);
		lp.setMargins(level *30, 0, 0, 0);
		linearLayout_layoutParam.setLayoutParams(lp);

		if (textViewName != null) {
			textViewName.setText(obj.getName());
		}
		
		int nBmp = obj.iImgRes;
		// Example: iImgRes 3 with a 5-entry array shows bitmapResource[4]; iImgRes 4 in the same
		// array fails the bound and falls through to the marker branches.
		if( nBmp != 0 && nBmp + 1 < bitmapResource.length ) {
			imageViewPic.setImageBitmap(bitmapResource[nBmp+1]);
			oFun.setViewVisibility(imageViewPic, View.VISIBLE);
		} else if (obj.hasChild()) {
			if (obj.isExpanded()) {
				imageViewPic.setImageBitmap(bitmapResource[1]);
			} else {
				imageViewPic.setImageBitmap(bitmapResource[0]);
			}
			oFun.setViewVisibility(imageViewPic, View.VISIBLE);
		} else {
			// INVISIBLE rather than GONE keeps the icon's width, so leaf names line up with
			// sibling rows.
			imageViewPic.setImageBitmap(bitmapResource[0]);
			oFun.setViewVisibility(imageViewPic, View.INVISIBLE);
		}
		return convertView;
	}
}
