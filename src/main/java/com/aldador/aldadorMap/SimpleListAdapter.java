/*
 * Binds SettingItem rows into a simple layout with a title, subtitle, check mark, left and right
 * bitmaps and an indicator icon. getView picks which parts show from the item's type and the
 * checkable field. It picks the background block from the item's level and title, using the same
 * rule as ListItemAdapter.
 */
package com.aldador.aldadorMap;

import android.content.Context;
import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import java.util.List;

class SimpleListAdapter extends ArrayAdapter {
	List items;
	int itemLayoutRes;
	LayoutInflater inflater;
	/**
	 * When true, type 0 rows show a check mark chosen by si.flag in place of the indicator icon.
	 */
	boolean checkable=false;
	
	public SimpleListAdapter(Context ctx, List items) {
		super(ctx, LayoutRes.SIMPLE_LIST_ITEM_LAYOUT,items);
		itemLayoutRes=LayoutRes.SIMPLE_LIST_ITEM_LAYOUT;
		inflater = LayoutInflater.from(ctx);
		this.items=items;
	}
	
	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		
		View view = convertView; // 重用现有视图
		boolean bCreated=false;

		if (view == null) {
			view = inflater.inflate(itemLayoutRes, null);
			bCreated=true;
		}
		
        LinearLayout background = (LinearLayout)view.findViewById(ResourceIds.ITEM_BACKGROUND);
        LinearLayout content = (LinearLayout)view.findViewById(ResourceIds.ITEM_CONTENT);
        ImageView icon = (ImageView)view.findViewById(ResourceIds.ITEM_CHECK_ICON);
        TextView title = (TextView)view.findViewById(ResourceIds.ITEM_TITLE);
        TextView subTitle = (TextView)view.findViewById(ResourceIds.ITEM_SUBTITLE);
        ImageView leftIcon = (ImageView)view.findViewById(ResourceIds.ITEM_LEFT_IMAGE);
        ImageView rightIcon = (ImageView)view.findViewById(ResourceIds.ITEM_RIGHT_IMAGE);
        ImageView altIcon = (ImageView)view.findViewById(ResourceIds.ITEM_RIGHT_ICON);
        
		// The indicator picture is set only when the row is inflated; a recycled row keeps it.
		if (bCreated)
		{
			altIcon.setBackgroundResource(DrawableIds.INDICATOR_ICON);
		}
		
		// position must index an existing SettingItem in items, or the get or the cast throws.
		SettingItem si=(SettingItem) items.get(position);
		
		String strTitle= si.title;
		String strSubTitle=si.subtitle;
		
		int visIcon,visIcon2,visSubTitle,visLeftIcon,visRightIcon;
		
		ViewUtil.setText(title, strTitle);
		ViewUtil.setText(subTitle, strSubTitle);
		
		// Type 0 shows the bitmaps and hides the subtitle, with a check mark or the indicator
		// depending on checkable. Type 1 shows the subtitle and indicator only. Type 2 shows the
		// title alone. Any other type shows the bitmaps and indicator without a subtitle.
		switch(si.type)
		{
		case 0:
			{
				// Only type 0 sets the bitmaps.
				leftIcon.setImageBitmap(si.leftIcon);
				rightIcon.setImageBitmap(si.rightIcon);
				
				if (checkable)
				{
					visIcon=View.VISIBLE;
					visIcon2=View.GONE;
					visLeftIcon=View.VISIBLE;
					visRightIcon=View.VISIBLE;
					icon.setBackgroundResource(si.flag?DrawableIds.CHECKED_MARK:DrawableIds.UNCHECKED_MARK);
				}	
				else
				{
					visIcon=View.GONE;
					visIcon2=View.VISIBLE;
					visLeftIcon=View.VISIBLE;
					visRightIcon=View.VISIBLE;
				}
				
				visSubTitle=View.GONE;
			}
			break;	
		case 1:
			{
				visIcon=View.GONE;
				visIcon2=View.VISIBLE;
				visSubTitle=View.VISIBLE;
				visLeftIcon=View.GONE;
				visRightIcon=View.GONE;
			}
			break;
		case 2:
			{
				visIcon2=View.GONE;
				visIcon=View.GONE;
				visLeftIcon=View.GONE;
				visRightIcon=View.GONE;
				visSubTitle=View.GONE;
			}
			break;
		default:
			{
				visIcon2=View.VISIBLE;
				visIcon=View.GONE;
				visSubTitle=View.GONE;
				visLeftIcon=View.VISIBLE;
				visRightIcon=View.VISIBLE;
			}
			break;
		}
		
		ViewUtil.setVisible(icon,visIcon);
		ViewUtil.setVisible(altIcon,visIcon2);
		ViewUtil.setVisible(subTitle,visSubTitle);
		ViewUtil.setVisible(leftIcon,visLeftIcon);
		ViewUtil.setVisible(rightIcon,visRightIcon);
		
		// Level 0 and above hides content and shows the day or night header drawable. Lower levels
		// go transparent and show the content block only when the title is empty; a null title
		// fails the equals check and counts as non-empty.
		if (((SettingItem)items.get(position)).level>-1)
		{
			
			ViewUtil.setVisible(background,View.VISIBLE);
			ViewUtil.setVisible(content,View.GONE);
			
			int res=oFun.isNightMode(getContext())?DrawableIds.HEADER_BG_DARK:DrawableIds.HEADER_BG_LIGHT;
			background.setBackgroundResource(res);
			
		}
		else 
		{
			if (!"".equals(strTitle))
			{
				ViewUtil.setVisible(content,View.GONE);	
				ViewUtil.setVisible(background,View.VISIBLE);	
				background.setBackgroundColor(Color.TRANSPARENT);
			}
			else
			{
				ViewUtil.setVisible(background,View.GONE);	
				ViewUtil.setVisible(content,View.VISIBLE);	
				background.setBackgroundColor(Color.TRANSPARENT);					
			}
				
		}
		
		return view;
	}
}
