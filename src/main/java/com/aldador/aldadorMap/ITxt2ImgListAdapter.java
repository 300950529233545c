/*
 * List adapter whose rows show a title, a subtitle from sSubTitle, and one trailing control chosen
 * by iItemType: a slip switch, a button, or an image for check, radio and next-level markers. Slip
 * changes go to the listener given at construction. Button clicks go to the listener set with
 * setButtonInfo, together with this adapter and the row's position and views. Separator rows are
 * drawn as text-only headers and cannot be clicked.
 */
package com.aldador.aldadorMap;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.aldador.aldadorLib.SlipButton;

import java.util.List;

class ITxt2ImgListAdapter extends ArrayAdapter<IItemObj> {

	public static final int ID_ITEMTYPE_ITXT2IMG_CHECK 				= 1111; 	//选择按钮,data为boolean
	public static final int ID_ITEMTYPE_ITXT2IMG_NEXT  				= 1112; 	//下级按钮
	public static final int ID_ITEMTYPE_ITXT2IMG_NONE  				= 1113; 	//不做处理,可用于带有sSubTitle的标题
	public static final int ID_ITEMTYPE_ITXT2IMG_RADIO  			= 1114; 	//单选按钮,data为boolean
	public static final int ID_ITEMTYPE_ITXT2IMG_BTN  				= 1115; 	//按钮
	public static final int ID_ITEMTYPE_ITXT2IMG_SLIP  				= 1110;
	
    LayoutInflater mInflater = null;
    List<IItemObj> mFollowList = null;
    IItemButtonLister lisBtn;
    int mResourceId = 0;
    SlipButton.OnSlipChangedListener lisSlip = null;
    /**
     * Button caption is applied only when a row view is first inflated, so setButtonInfo must run
     * before rows are drawn for the text to reach every row.
     */
    String strBtnTxt = null;
    
    public ITxt2ImgListAdapter(Context context, List<IItemObj> objects, SlipButton.OnSlipChangedListener l) {
		super(context, R.layout.iitem_text2_img_slip_button, objects);

		mResourceId = R.layout.iitem_text2_img_slip_button;
		mInflater = LayoutInflater.from(context);
        mFollowList = objects;
        lisSlip = l;
	}

    public void setButtonInfo(String strTxt, IItemButtonLister lis) {
    	
    	strBtnTxt = strTxt;
    	lisBtn = lis;
    }
    
	@Override
    public View getView(final int position, View convertView, final ViewGroup parent) {

		boolean bInflater = false;
		if (convertView == null) {
			convertView = mInflater.inflate(mResourceId, null);
			
			bInflater = true;
		}
        
        LinearLayout linearLayout_item 	= (LinearLayout)convertView.findViewById(R.id.linearLayout_item);
        TextView textView_text 			= (TextView)convertView.findViewById(R.id.textView_text);
        TextView textView_text2 		= (TextView)convertView.findViewById(R.id.textView_text2);
        SlipButton slipButton_slip 		= (SlipButton)convertView.findViewById(R.id.slipButton_slip);
        Button button_btn 				= (Button)convertView.findViewById(R.id.button_btn);
    	ImageView imageView_image 		= (ImageView)convertView.findViewById(R.id.imageView_image);
    	ImageView imageView_i48 		= (ImageView)convertView.findViewById(R.id.imageView_i48);
    	
    	if(bInflater) {
    		
    		//按钮文本使用setButtonInfo设置的文本
    		oFun.setTextViewTxt(button_btn, strBtnTxt);
    	}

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
        
        if(iItemId == IItemObj.ID_ITEMID_EMPTY){
            	
        	oFun.setTextViewClrRes(getContext(), textView_text, R.drawable.c_color_table_common_txt);
        	// Separator row: shows its name as a header when there is one and hides every control.
        	if(strName == null || strName.length() <= 0 ){
        		
        		oFun.setViewVisibility(textView_text, View.GONE);
        	}
        	else{
        		oFun.setViewVisibility(textView_text, View.VISIBLE);
        	}

        	oFun.setViewVisibility(textView_text2, View.GONE);
        	oFun.setViewVisibility(slipButton_slip, View.GONE);
        	oFun.setViewVisibility(button_btn, View.GONE);
        	oFun.setViewVisibility(imageView_image, View.GONE);
        	oFun.setViewVisibility(imageView_i48, View.GONE);
        }
        else{
            
        	oFun.setTextViewClrRes(getContext(), textView_text, R.drawable.c_color_table_txt);
        	oFun.setViewVisibility(textView_text, View.VISIBLE);
        	oFun.setViewVisibility(textView_text2, View.VISIBLE);
        	
        	oFun.setViewVisibility(imageView_i48, View.INVISIBLE);
        	// Slip and button are shown only for their own type, so a recycled view does not keep
        	// the wrong control.
        	oFun.setViewVisibility(slipButton_slip, obj.iItemType == ID_ITEMTYPE_ITXT2IMG_SLIP ? View.VISIBLE : View.GONE);
        	oFun.setViewVisibility(button_btn, obj.iItemType == ID_ITEMTYPE_ITXT2IMG_BTN ? View.VISIBLE : View.GONE);
        	
        	if(obj.iItemType == ID_ITEMTYPE_ITXT2IMG_SLIP) {

        		// Tags the switch with this row's id and item before setting its state and
        		// listener, since the view may have served another row.
        		slipButton_slip.iData = iItemId;
        		slipButton_slip.oData = obj;

        		slipButton_slip.setCheck(obj.bData, true);
        		slipButton_slip.setOnSlipChangedListener(lisSlip);
        		oFun.setViewVisibility(imageView_image, View.GONE);
        	}
        	else if(obj.iItemType == ID_ITEMTYPE_ITXT2IMG_BTN) {
        		// A new click listener is set on each bind so the captured position and views
        		// match the row now shown.
        		final int iPosi = position;        		
        		final View iConvertView = convertView;
        		final ViewGroup iParent = parent;
        		
        		button_btn.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						
                        // lisBtn is read at click time, so clicks do nothing until setButtonInfo
                        // supplies a listener, and a later call also applies to rows already
                        // drawn.
                        if(lisBtn != null) {
                            
                        	lisBtn.doIItemButtonAction(ITxt2ImgListAdapter.this, iPosi, iConvertView, iParent);
                        }						
					}
				});
        
        		oFun.setViewVisibility(imageView_image, View.GONE);
        	}
        	else{
            	
	        	int nRes = 0;
	        	// Check rows show the tick and the selected text colour only when bData is true;
	        	// NONE rows and unticked checks leave nRes at 0 and the image invisible.
	        	if(obj.iItemType == ID_ITEMTYPE_ITXT2IMG_CHECK) {
	        		
	                if(obj.bData == true) {
	                	
	                	oFun.setTextViewClrRes(getContext(), textView_text, R.drawable.c_color_table_txt_sel);
	        			nRes = R.drawable.c_img_check_tick_w;
	        		}
	        	}
	        	else if(obj.iItemType == ID_ITEMTYPE_ITXT2IMG_NEXT) {
	        		
	    			nRes = R.drawable.c_img_table_detail;
	        	}
	        	else if(obj.iItemType == ID_ITEMTYPE_ITXT2IMG_NONE) {
	        		
	        	}
	        	else if(obj.iItemType == ID_ITEMTYPE_ITXT2IMG_RADIO) {
	        		
	        		if(obj.bData == true) {
	        			nRes = R.drawable.radio_tick;
	        		}
	        		else {
	        			nRes = R.drawable.radio_untick;        			
	        		}
	        	}
	        		
	        	if(nRes != 0) {
	               	imageView_image.setBackgroundResource(nRes);
	        	}
	        	oFun.setViewVisibility(imageView_image, nRes == 0 ? View.INVISIBLE : View.VISIBLE);
        	}
        }                
        
      	// Background groups rows between separators and is recomputed on every bind, since the
      	// neighbours decide it.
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
