/*
 * Shows a list of IItemObj names where a selected item is drawn in a blue CheckedTextView and an
 * unselected one as a plain black TextView, only one of the two being visible per row. When bIOS
 * is set, each row's background comes from IItemObj.GetIosItemRes and items whose iItemId is -1
 * cannot be tapped.
 */
package com.aldador.aldadorMap;

import android.content.Context;
import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.CheckedTextView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import java.util.List;

class SingleCheckAdapter  extends ArrayAdapter<IItemObj>{
	LayoutInflater mInflater = null;
	List<IItemObj> mList = null;
	int mResourceId = 0;
	boolean bIOS = false;
	public SingleCheckAdapter(Context context, int textViewResourceId, List<IItemObj> objects) {
		super(context, textViewResourceId, objects);
		mInflater = LayoutInflater.from(context);
		mList = objects;
		mResourceId = textViewResourceId;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		// Text colours and the hidden icon are set only on a fresh inflate; recycled views keep
		// them, so per-item state below must be set on every call.
		boolean bInflater = false;
		if (convertView == null) {
			convertView = mInflater.inflate(mResourceId, null);
			bInflater = true;
		}
		LinearLayout linearLayoutFriendItem = (LinearLayout) convertView.findViewById(R.id.linearLayout_layoutParam);
		TextView textViewName = (TextView) convertView.findViewById(R.id.textView_name);
		ImageView imageViewPic = (ImageView) convertView.findViewById(R.id.imageView_pic);
		CheckedTextView checkTextView = (CheckedTextView) convertView.findViewById(R.id.checkedTextView_name);
		if( bInflater ) {
			textViewName.setTextColor(Color.BLACK);
			checkTextView.setTextColor(Color.BLUE);
			oFun.setViewVisibility(imageViewPic, View.INVISIBLE);
		}
		
		IItemObj obj = mList.get(position);

		oFun.setViewVisibility(checkTextView,obj.bSelected ? View.VISIBLE : View.GONE);
		oFun.setViewVisibility(textViewName,!obj.bSelected ? View.VISIBLE : View.GONE);
		oFun.setTextViewTxt(textViewName, obj.getName());
		oFun.setTextViewTxt(checkTextView,obj.getName());
		// Only set when selected; for unselected rows the checked view is GONE, so its old checked
		// state is not visible.
		if( obj.bSelected ) checkTextView.setChecked(obj.bSelected);
  		if( bIOS ) {
  			int nRet = IItemObj.GetIosItemRes(mList,position);
  			linearLayoutFriendItem.setBackgroundResource(nRet);
  		}
		return convertView;
	}

	@Override
	public boolean isEnabled(int position) {
 		// With bIOS set, items with iItemId -1 are reported disabled and ignore taps; every other
 		// case defers to ArrayAdapter.
 		if( bIOS ) {
 			IItemObj obj = mList.get(position);
 			if( -1 == obj.iItemId ) {
 				return false;
 			}
 		}
 		return super.isEnabled(position);
	}

}
