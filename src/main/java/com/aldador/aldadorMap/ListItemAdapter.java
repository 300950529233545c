/*
 * Fills a list with rows built from SettingItem objects. If an item has nonzero style bits, its
 * row goes to a SettingItemAdapter over the same list, and getItemViewType keeps those recycled
 * views apart from the rows drawn here. Every other row inflates one layout and shows or hides its
 * parts according to the item's level, type, checked, highlighted and showArrow. Each bound row is
 * tagged with its item and the item keeps the view. Taps reach the item's clickHandler through the
 * arrow or the right icon.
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

class ListItemAdapter extends ArrayAdapter
{
	private final List items;
	private final int itemLayoutRes;
	private final LayoutInflater inflater;
	/**
	 * Text appearance given to titles of newly inflated rows; 0 falls back to the platform medium
	 * appearance.
	 */
	public int textAppearance=0;
	/** Edit mode: the rows may be dragged into a new order. */
	public boolean editMode=false;
	public final int kindNone=0;
	public final int kindTitle=1;
	public final int kindItem=2;
	public final int kindHeader=3;
	public final int kindFooter=4;
	public final int kindDivider=5;
	
	public ListItemAdapter(Context ctx, List items){
		super(ctx, LayoutRes.LIST_ITEM_LAYOUT,items);
		itemLayoutRes=LayoutRes.LIST_ITEM_LAYOUT;
		inflater=LayoutInflater.from(ctx);
		this.items=items;
		// Both adapters hold the same list object, so a position names the same item in either
		// one.
		styledRows=new SettingItemAdapter(ctx, items);
	}
	/** Shows the rows whose screens give their style in bits (2 switch, 4096 check, 32768 choice, ...). */
	private final SettingItemAdapter styledRows;
	/** arrowRes: the picture of the rows' detail arrow. */
	public ListItemAdapter(Context ctx, List items, int arrowRes){
		this(ctx, items);
		this.arrowRes=arrowRes;
	}
	/**
	 * 0 keeps the arrow picture the layout already has.
	 */
	int arrowRes=0;
	/** Two kinds of row: 1 a row styled by bits, which SettingItemAdapter draws, 0 the kinds drawn here. */
	@Override
	public int getViewTypeCount() { return 2; }
	@Override
	public int getItemViewType(int position) {
		// A null list or a position past the end counts as kind 0. getView then takes its own path
		// and leaves the row unbound.
		Object o = items == null || position >= items.size() ? null : items.get(position);
		return o instanceof SettingItem && styledRows.bitsOf((SettingItem) o) != 0 ? 1 : 0;
	}
	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		// a row styled by bits shows its value, switch or check mark as SettingItemAdapter shows them
		if (getItemViewType(position) == 1) return styledRows.getView(position, convertView, parent);
		
		View view = convertView; // 重用现有视图
		LinearLayout background ;
		LinearLayout content;
		ImageView icon ;
		TextView title ;
		TextView subTitle ;
        ImageView leftIcon;
        ImageView arrow2 ;
        ImageView rightIcon ;
		boolean bCreated=false;

		if (view == null) {
			view = inflater.inflate(itemLayoutRes, null);
			bCreated=true;
		}
			
        background = (LinearLayout)view.findViewById(ResourceIds.ITEM_BACKGROUND);
        content = (LinearLayout)view.findViewById(ResourceIds.ITEM_CONTENT);
        icon = (ImageView)view.findViewById(ResourceIds.ITEM_ICON);
        title = (TextView)view.findViewById(ResourceIds.ITEM_TITLE);
        subTitle = (TextView)view.findViewById(ResourceIds.ITEM_SUBTITLE);
        leftIcon = (ImageView)view.findViewById(ResourceIds.ITEM_LEFT_ICON);
        arrow2 = (ImageView)view.findViewById(ResourceIds.ITEM_ARROW);
        rightIcon = (ImageView)view.findViewById(ResourceIds.ITEM_RIGHT_ICON);
        
		int iTxtStyle=0;
		// iTxtStyle stays 0 for a recycled row, so its title keeps the appearance it got when
		// inflated unless the item has its own textStyle.
		if (bCreated)
		{
			int style=textAppearance;
			if (style==0) style=android.R.style.TextAppearance_Medium;
			iTxtStyle=style;
			
			ViewUtil.setVisible(leftIcon,View.GONE);
		}
		
		int itemCount = (items == null) ? 0 : items.size();
		if (items != null && !items.isEmpty() && position < itemCount) {
			// Throws ClassCastException if the item is not a SettingItem.
			SettingItem si = (SettingItem)items.get(position);
			view.setTag(si);
			// The item keeps the row it is bound to now; with recycling, the same view can later
			// be bound to another item.
			si.view = view;
			// a switch row hands its listener a switch carrying the row
			if ((si.flags & 2) != 0 || si.type == 2 || si.itemType == 2) SettingItemAdapter.bindSwitch(getContext(), si);
			
			int type=si.level;
			String text=si.getText();
			ViewUtil.setText(title,text);
			
			int style=si.textStyle;
			if ((style==0)&&(iTxtStyle!=0)) style=iTxtStyle;
			if (style!=0)  ViewUtil.applyTextStyle(title, getContext(), style);
			
			boolean bVisSubTitle=false;
			boolean bVisTitle=true;
			boolean bVisNormalArrow=false;
			int iRes=0;
			// Color 1 is the default; resTextColor is applied only when the item is highlighted.
			int resTextColor=si.getColorRes(1);
		
			// Level -1 or below skips the type switch, so iRes stays 0 and the right icon is
			// hidden; an empty title is hidden too.
			if (type<=-1)
			{
				resTextColor=si.getColorRes(4);
				bVisTitle=!text.isEmpty();
			}
			else
			{
				switch(si.type)
				{						
				case 0:
					{
						if (si.checked)
						{
							iRes=DrawableIds.CHECKED_ICON;
						}
						else
						{
							iRes=DrawableIds.UNCHECKED_ICON;
						}
					}
					break;
				case 1:
					{
						if (si.checked)
						{
							if (si.colorMode==0)
							{
								resTextColor=AppConfig.useAltArrow?DrawableIds.ARROW_ALT:DrawableIds.ARROW;
							}	
							iRes=DrawableIds.EXPAND_ICON;
						}
							
						if (si.showArrow)
						{
							bVisNormalArrow=true;	
						}
					}
					break;
				case 2:
					{
						if (si.checked)
						{
							if (si.colorMode==0)
							{
								resTextColor=AppConfig.useAltArrow?DrawableIds.ARROW_ALT:DrawableIds.ARROW;
							}	
							// The subtitle shows only for a checked row that has subText; the
							// indicator icon shows either way.
							bVisSubTitle=si.subText!=null;	
						}
						
						iRes=DrawableIds.INDICATOR_ICON;
					}
					break;
				case 3:
					{
						if (si.checked)
						{
							iRes=DrawableIds.CHECKED_MARK;
						}
						else
						{
							iRes=DrawableIds.UNCHECKED_MARK;
						}
					}				
					break;
				case 4:
					{
						// Type 4 shows the item's own picture; an iconRes of 0 hides the right
						// icon.
						iRes=si.iconRes;				
					}
					break;
				default:
						break;
				}				 
			}
			
			int visText=bVisTitle?View.VISIBLE:View.GONE;
			// INVISIBLE keeps the icon's room in the layout, while GONE for level -1 and below
			// frees it.
			int visIcon=type<=-1?View.GONE:View.INVISIBLE;
			
			if (si.highlighted)
			{
				TextView tt;
				
				// With a subtitle, the highlight color goes to the subtitle and the title gets
				// color 1; without one, it goes to the title.
				if (si.subText!=null)
				{
					tt=subTitle;
				}
				else
				{
					tt=title;
				}
				
				ViewUtil.setTextColorRes(getContext(),tt, resTextColor);
				
				if (si.subText!=null)
				ViewUtil.setTextColorRes(getContext(),title, si.getColorRes(1));					
			
			}
			else
			{	
				// Every unhighlighted row gets a grey title, whatever its type.
				title.setTextColor(0xFF808080);
			}
			
			ViewUtil.setVisible(title,visText);
			ViewUtil.setVisible(icon,visIcon);
			ViewUtil.setVisible(subTitle,bVisSubTitle?View.VISIBLE:View.GONE);
			ViewUtil.setVisible(arrow2,bVisNormalArrow?View.VISIBLE:View.GONE);
			if(arrowRes!=0) arrow2.setImageResource(arrowRes);
			ViewUtil.setVisible(rightIcon,iRes!=0?View.VISIBLE:View.GONE);
			// The picture is set as the view's background, not its image source.
			if (iRes!=0) rightIcon.setBackgroundResource(iRes);
			
			if (bVisSubTitle)
			{
				ViewUtil.setText(subTitle,si.subText);
			}	
		
			View.OnClickListener listener=null;
			if (si.clickHandler!=null)
			{
				// These final copies let the listener reach the item, the adapter and the row; the
				// callback reports the position the row had when it was bound.
				final SettingItem inst=si;
				final ListItemAdapter me=this;					
				final View viewTmp=view;
				listener = new View.OnClickListener(){
                    @Override
                    public void onClick(View view){
                        inst.clickHandler.onItemClick(me, position, viewTmp, inst, null);
                    }
                };
			}
			// Only one of the arrow and the right icon takes the tap: with showArrow the arrow
			// does and the right icon is cleared, otherwise the right icon does. A null listener
			// leaves the view not clickable and replaces any listener left from a recycled row.
			if (si.showArrow)
			{
				arrow2.setOnClickListener(listener);
				arrow2.setClickable(listener!=null);
				rightIcon.setOnClickListener(null);
				rightIcon.setClickable(false);
				ViewUtil.setVisible(rightIcon,iRes!=0?View.VISIBLE:View.GONE);
			}
			else
			{
				rightIcon.setOnClickListener(listener);
				rightIcon.setClickable(listener!=null);
			}
		         
			// Level 0 and above hides the content block and shows the background with the day or
			// night header drawable. Lower levels use a transparent background and show the
			// content block only when the text is empty; for example, level -1 with text "" shows
			// content and hides the background.
			if (((SettingItem)items.get(position)).level>-1)
			{
				ViewUtil.setVisible(content,View.GONE);	
				ViewUtil.setVisible(background,View.VISIBLE);	
				
				int res=oFun.isNightMode(getContext())?DrawableIds.HEADER_BG_DARK:DrawableIds.HEADER_BG_LIGHT;
				background.setBackgroundResource(res);
				
			}
			else 
			{
				if (!"".equals(text))
				{
					ViewUtil.setVisible(content,View.GONE);	
					ViewUtil.setVisible(background,View.VISIBLE);	
					background.setBackgroundColor(Color.TRANSPARENT);
				}
				else
				{
					ViewUtil.setVisible(content,View.VISIBLE);	
					ViewUtil.setVisible(background,View.GONE);	
					background.setBackgroundColor(Color.TRANSPARENT);					
				} 				
			}
		}
		
		return view;
	}
	
    @Override
	public boolean isEnabled(int position) {
    	// Items that SettingItem.isSelectable rejects are disabled whatever ArrayAdapter answers.
    	if(!SettingItem.isSelectable(items, position)) return false;
        return super.isEnabled(position);
    }

}
