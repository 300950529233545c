/*
 * Adapter for rows with a title, a subtitle and either a slip switch, a next-level image or
 * nothing, chosen by iItemType 0, 1 or 2. Switch changes go to the listener passed at
 * construction, and separator rows show only their background and cannot be clicked.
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

import com.aldador.aldadorLib.SlipButton;

import java.util.List;

class ITxt2SlipListAdapter extends ArrayAdapter<IItemObj> {

	public static final int ID_ITEMTYPE_ITXT2SLIP_SLIP = 0;
	public static final int ID_ITEMTYPE_ITXT2SLIP_NEXT = 1;
	public static final int ID_ITEMTYPE_ITXT2SLIP_NONE = 2;
	
    LayoutInflater mInflater = null;
    List<IItemObj> mFollowList = null;
    int mResourceId = 0;
    SlipButton.OnSlipChangedListener lis = null;
	
	public ITxt2SlipListAdapter(Context context, List<IItemObj> objects, SlipButton.OnSlipChangedListener l) {
		super(context, R.layout.iitem_text2_img_slip, objects);

		mResourceId = R.layout.iitem_text2_img_slip;
		mInflater = LayoutInflater.from(context);
        mFollowList = objects;
        lis = l;
	}

	@Override
    public View getView(int position, View convertView, ViewGroup parent) {

		if (convertView == null) {
			convertView = mInflater.inflate(mResourceId, null);
		}
        
        LinearLayout linearLayout_item 	= (LinearLayout)convertView.findViewById(R.id.linearLayout_item);
        TextView textView_text 			= (TextView)convertView.findViewById(R.id.textView_text);
        TextView textView_text2 		= (TextView)convertView.findViewById(R.id.textView_text2);
        SlipButton slipButton_slip 		= (SlipButton)convertView.findViewById(R.id.slipButton_slip);
    	ImageView imageView_image 		= (ImageView)convertView.findViewById(R.id.imageView_image);
    	ImageView imageView_i48 		= (ImageView)convertView.findViewById(R.id.imageView_i48);

        IItemObj obj = mFollowList.get(position);
        int iItemId  = obj.iItemId;
        String strName  = obj.getName();
        // A missing subtitle is shown as empty text.
        String strTxt2 = "";
        if(obj.sSubTitle != null) {
        	
        	strTxt2 = obj.sSubTitle;
        }
        
        oFun.setTextViewTxt(textView_text, strName);
        oFun.setTextViewTxt(textView_text2, strTxt2);
        
        // Separator rows hide all text, even a non-empty name, leaving only the background.
        if(iItemId == IItemObj.ID_ITEMID_EMPTY){
            	
        	oFun.setViewVisibility(textView_text, View.GONE);
        	oFun.setViewVisibility(textView_text2, View.GONE);
        	oFun.setViewVisibility(slipButton_slip, View.GONE);
        	oFun.setViewVisibility(imageView_image, View.GONE);
        	oFun.setViewVisibility(imageView_i48, View.GONE);
        }
        else{
           	oFun.setViewVisibility(textView_text, View.VISIBLE);
        	oFun.setViewVisibility(textView_text2, View.VISIBLE);
        	
        	// INVISIBLE rather than GONE, so the placeholder still takes up its space.
        	oFun.setViewVisibility(imageView_i48, View.INVISIBLE);

        	// Tags the switch with the row's id and item and sets its state from bData before the
        	// listener is attached, since the view may have been recycled from another row.
        	if(obj.iItemType == ID_ITEMTYPE_ITXT2SLIP_SLIP) {

        		slipButton_slip.iData = iItemId;
        		slipButton_slip.oData = obj;
        		slipButton_slip.setCheck(obj.bData, true);
        		slipButton_slip.setOnSlipChangedListener(lis);
        		oFun.setViewVisibility(slipButton_slip, View.VISIBLE);
        		oFun.setViewVisibility(imageView_image, View.GONE);
        	}
        	else if(obj.iItemType == ID_ITEMTYPE_ITXT2SLIP_NEXT) {
            	
        		oFun.setViewVisibility(slipButton_slip, View.GONE);
        		oFun.setViewVisibility(imageView_image, View.VISIBLE);
        	}
        	else if(obj.iItemType == ID_ITEMTYPE_ITXT2SLIP_NONE) {
            	
        		oFun.setViewVisibility(slipButton_slip, View.GONE);
        		oFun.setViewVisibility(imageView_image, View.GONE);
        	}
        }                
        
      	// The background is chosen from the neighbouring rows and is recomputed on every bind.
      	int nRet = IItemObj.GetIosItemRes(mFollowList, position);
        linearLayout_item.setBackgroundResource(nRet);
        return (convertView);
    }
	
	@Override
	public boolean isEnabled(int position) {
		
		IItemObj obj = mFollowList.get(position);
		// Separator rows cannot be clicked.
		if(obj.iItemId == IItemObj.ID_ITEMID_EMPTY) {
			
			return false;
		}
		else {
			
			return super.isEnabled(position);
		}
	}
}
