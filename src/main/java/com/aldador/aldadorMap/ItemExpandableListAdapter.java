/*
 * Builds indented tree rows from a flat IItemObj list with no checking. Each row shows the item's
 * name, indented 30 per level. Items with children show the expanded (index 1) or collapsed (index
 * 0) image from bitmapResource, and childless items keep an invisible icon. The action image is
 * hidden on every row.
 */
package com.aldador.aldadorMap;

import android.content.Context;
import android.graphics.Bitmap;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewGroup.LayoutParams;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import java.util.List;

class ItemExpandableListAdapter extends ArrayAdapter<IItemObj> {
	
    Bitmap bitmapResource[] = null;
	LayoutInflater mInflater = null;
	List<IItemObj> mFollowList = null;
	int mResourceId = 0;
	
	public ItemExpandableListAdapter(Context context, int textViewResourceId, List<IItemObj> objects, Bitmap []bmp) {
		super(context, textViewResourceId, objects);
		mInflater = LayoutInflater.from(context);
		mResourceId = textViewResourceId;
		mFollowList = objects;
		bitmapResource = bmp;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent){
		
		// A recycled row is reused as is, so every view state below must be set on each call, in
		// both branches, or stale values from another item would show.
		if (convertView == null) {			
			convertView = mInflater.inflate(mResourceId, null);
		}
		
		LinearLayout linearLayout_item = (LinearLayout)convertView.findViewById(R.id.linearLayout_item);
		TextView textView_text = (TextView)convertView.findViewById(R.id.textView_text);
		ImageView imageView_pic = (ImageView)convertView.findViewById(R.id.imageView_pic);
		ImageView imageView_action = (ImageView)convertView.findViewById(R.id.imageView_action);
		
		
		IItemObj obj = mFollowList.get(position);
		//获得当前级别
		int level = obj.getLevel();
		//通过当前级别来设置显示的左边距
		LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
		// For example, a level-3 item is pushed 90 in from the left.
		lp.setMargins(level*30, 0, 0, 0);				

		linearLayout_item.setLayoutParams(lp);		

		textView_text.setText(obj.getName());
		
		if (obj.hasChild()) { //有子条目

			if (obj.isExpanded())
				imageView_pic.setImageBitmap(bitmapResource[1]); //设置为“展开”图片
			else
				imageView_pic.setImageBitmap(bitmapResource[0]); //设置为“折叠”图片
			oFun.setViewVisibility(imageView_pic, View.VISIBLE);
		} else {
			imageView_pic.setImageBitmap(bitmapResource[0]); //设置为“无”图片
			// INVISIBLE rather than GONE keeps the icon's space, so a leaf's text lines up with
			// siblings that show an icon.
			oFun.setViewVisibility(imageView_pic, View.INVISIBLE);
		}
		
		// This is forced hidden on every call, including on recycled rows.
		oFun.setViewVisibility(imageView_action, View.GONE);
		
		return convertView;
	}

}
