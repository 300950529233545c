/*
 * Draws each IItemObj as a text row with an optional icon from iImgRes, hiding the icon when
 * iImgRes is 0. A freshly inflated row gets large text and has its two side images hidden once;
 * recycled rows keep that setup. When bIOS is set, the row background comes from
 * IItemObj.GetIosItemRes for its position, and items with iItemId -1 act as headers: the icon is
 * hidden, the text is hidden when empty, and isEnabled returns false for them.
 */
package com.aldador.aldadorMap;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import java.util.List;

class IImageTxtListAdapter extends ArrayAdapter<IItemObj> {
	LayoutInflater mInflater = null;
	List<IItemObj> mFollowList = null;
	int mResourceId = 0;
	boolean bIOS = false;

	public IImageTxtListAdapter(Context context, List<IItemObj> objects) {
		super(context, R.layout.iitem_img_text_img, objects);
		mInflater = LayoutInflater.from(context);
		mResourceId = R.layout.iitem_img_text_img;
		mFollowList = objects;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		// Marks a freshly inflated view so the one-time setup is not repeated on recycled ones.
		boolean bInflater = false;
		if (convertView == null) {
			convertView = mInflater.inflate(mResourceId, null);
			bInflater = true;
		}
		LinearLayout linearLayout_item = (LinearLayout) convertView
				.findViewById(R.id.linearLayout_item);

		ImageView imageView_i60 = (ImageView) convertView.findViewById(R.id.imageView_i60);
		TextView textView_text = (TextView) convertView.findViewById(R.id.textView_text);
		ImageView imageView_pic = (ImageView) convertView.findViewById(R.id.imageView_pic);
		ImageView imageView_action = (ImageView) convertView.findViewById(R.id.imageView_action);

		if (bInflater) {
			textView_text.setTextAppearance(getContext(), android.R.style.TextAppearance_Large);
			oFun.setViewVisibility(imageView_i60, View.GONE);
			oFun.setViewVisibility(imageView_action, View.GONE);
		}

		IItemObj oIo = mFollowList.get(position);
		String strName = oIo.getName();
		oFun.setTextViewTxt(textView_text, strName);
		if (oIo.iImgRes != 0) {
			imageView_pic.setImageResource(oIo.iImgRes);
			oFun.setViewVisibility(imageView_pic, View.VISIBLE);
		} else {
			oFun.setViewVisibility(imageView_pic, View.INVISIBLE);
		}

		if (bIOS) {
			int nRet = IItemObj.GetIosItemRes(mFollowList, position);
			linearLayout_item.setBackgroundResource(nRet);
			
			if (oIo.iItemId == -1) {
				if (strName.length() > 0) {
					oFun.setTextViewClrRes(getContext(), textView_text, R.drawable.c_color_table_common_txt);
					oFun.setViewVisibility(textView_text, View.VISIBLE);
				}
				else {
					oFun.setViewVisibility(textView_text, View.GONE);
				}
				// Headers never show the icon, even when iImgRes is set.
				oFun.setViewVisibility(imageView_pic, View.GONE);
			}
			else {
				// Normal rows show the text again, since a recycled header view may have hidden
				// it.
				oFun.setTextViewClrRes(getContext(), textView_text, R.drawable.c_color_table_txt);
				oFun.setViewVisibility(textView_text, View.VISIBLE);
			}
		}

		return convertView;
	}

	@Override
	public boolean isEnabled(int position) {
		if (bIOS) {
			IItemObj oIo = mFollowList.get(position);
			// Header items cannot be clicked when bIOS is set.
			if (oIo.iItemId == -1) {
				return false;
			}
		}

		return super.isEnabled(position);
	}

}
