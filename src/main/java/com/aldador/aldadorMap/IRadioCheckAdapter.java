/*
 * Binds IItemObj rows to a layout with a text and a trailing action image, drawing radio, check or
 * next-level markers and grouped backgrounds. getView fills a recycled or newly inflated view from
 * the item at that position, and isEnabled keeps separator rows from being clicked.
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

class IRadioCheckAdapter extends ArrayAdapter<IItemObj> {

	public static final int ID_ITEMTYPE_IRADIOCHECK_RADIO  			= 0; 	//单选按钮,data为boolean
	public static final int ID_ITEMTYPE_IRADIOCHECK_CHECK  			= 1; 	//选择按钮,data为boolean
	public static final int ID_ITEMTYPE_IRADIOCHECK_NEXT  			= 2; 	//下级按钮
	
    LayoutInflater mInflater = null;
    List<IItemObj> mFollowList = null;
    int mResourceId = 0;

    public IRadioCheckAdapter(Context context, List<IItemObj> objects) {
		super(context, R.layout.iitem_img_text_img, objects);

		mResourceId = R.layout.iitem_img_text_img;
		mInflater = LayoutInflater.from(context);
        mFollowList = objects;
	}

	@Override
    public View getView(int position, View convertView, ViewGroup parent) {

		// Text style and hiding the picture are set only on a freshly inflated view, since
		// recycled views already have them.
		boolean bInflater = false;
        if (convertView == null) {
            convertView = mInflater.inflate(mResourceId, null);

            bInflater = true;
        }
        
        LinearLayout linearLayout_item 		= (LinearLayout) convertView.findViewById(R.id.linearLayout_item);
        ImageView imageView_i60 			= (ImageView) convertView.findViewById(R.id.imageView_i60);
        TextView textView_text 				= (TextView) convertView.findViewById(R.id.textView_text);
        ImageView imageView_pic 			= (ImageView) convertView.findViewById(R.id.imageView_pic);
        ImageView imageView_action 			= (ImageView) convertView.findViewById(R.id.imageView_action);

		if(bInflater) {
			textView_text.setTextAppearance(getContext(), android.R.style.TextAppearance_Medium);
			oFun.setViewVisibility(imageView_pic, View.GONE);
		}
        
        IItemObj obj = mFollowList.get(position);
        int iItemId  = obj.iItemId;
        String strName  = obj.getName();
        
        oFun.setTextViewTxt(textView_text, strName);
        
        // Separator row: common-colour text shown only when there is a name, and no icons.
        if(iItemId == IItemObj.ID_ITEMID_EMPTY){
        
        	oFun.setTextViewClrRes(getContext(), textView_text, R.drawable.c_color_table_common_txt);
        	if(strName.length() == 0){
        		
        		oFun.setViewVisibility(textView_text, View.GONE);
        	}
        	else{
        		oFun.setViewVisibility(textView_text, View.VISIBLE);
        	}
        	oFun.setViewVisibility(imageView_action, View.GONE);
        	oFun.setViewVisibility(imageView_i60, View.GONE);
        }	
        else{
        
        	// Colour is reset on every bind because a recycled view may still carry the selected
        	// colour set below.
        	oFun.setTextViewClrRes(getContext(), textView_text, R.drawable.c_color_table_txt);
        	oFun.setViewVisibility(textView_text, View.VISIBLE);
        	
        	oFun.setViewVisibility(imageView_i60, View.INVISIBLE);
        	
        	int nRes = 0;
        	if(obj.iItemType == ID_ITEMTYPE_IRADIOCHECK_RADIO) {
        		
        		if(obj.bData == true) {
        			nRes = R.drawable.radio_tick;
        		}
        		else {
        			nRes = R.drawable.radio_untick;        			
        		}
        	}
        	else if(obj.iItemType == ID_ITEMTYPE_IRADIOCHECK_CHECK) {
                // An unticked check item leaves nRes at 0, so the action image is hidden.
                if(obj.bData == true) {

                	oFun.setTextViewClrRes(getContext(), textView_text, R.drawable.c_color_table_txt_sel);
        			nRes = R.drawable.c_img_check_tick_w;
        		}
        	}
        	else if(obj.iItemType == ID_ITEMTYPE_IRADIOCHECK_NEXT) {
        		
    			nRes = R.drawable.c_img_table_detail;
        	}
        		
        	// When nRes is 0 the old background stays on the view, but the view is made invisible.
        	if(nRes != 0) {
        	
               	imageView_action.setBackgroundResource(nRes);
        	}
        	oFun.setViewVisibility(imageView_action, nRes == 0 ? View.INVISIBLE : View.VISIBLE);   	
        }                
        
      	// The background depends on neighbouring rows, so it is recomputed on every bind.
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
