/*
 * Fills the rows of a single-choice or multi-choice list from two parallel arrays. strInfo holds
 * each row's text, and nChecked holds a flag word for its tick icon. The left picture is always
 * hidden.
 */
package com.aldador.aldadorMap;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.TextView;

class CheckListAdapter extends ArrayAdapter<Object>
{      
	/**
	 * 打勾列表Adapter，暂时只支持针对单选和多选
	 */
    LayoutInflater  mInflater;
    Context         mContext;
    int             nResourceId;  //所用的Layout文件的ID
    String[]        strInfo;  	//信息字符串数据
    int[]			nChecked;	//是否需要打钩数组，依赖于strInfo的数据序号
    
    public CheckListAdapter(Context context,int viewId,String[] strCheckInfo,int[] nCheckTypeInfo)
    {
        // The base ArrayAdapter gets no items, so getCount and getView read only the two arrays
        // passed here.
        super(context, viewId);
        
        mContext    = context;
        mInflater   = LayoutInflater.from(context);
        nResourceId = viewId;
        strInfo     = strCheckInfo; 
        nChecked	= nCheckTypeInfo;
    }

    @Override
    public int getCount()
    {
        // The row count follows nChecked, so strInfo must be at least as long.
        return nChecked.length;
    }
    
    public View getView(int position, View convertView, ViewGroup parent)
    {	
    	View        v;
        v = convertView;

        // Recycled rows are reused, and the text and icon visibility below are set again for every
        // row.
        if(v == null)
        {
            v = mInflater.inflate(nResourceId, null); 
        }
        
        int index = position;
        
        TextView textView_text                   = (TextView) v.findViewById(R.id.textView_text);
        ImageView imageView_pic 				 = (ImageView)v.findViewById(R.id.imageView_pic);
        ImageView imageView_action               = (ImageView)v.findViewById(R.id.imageView_action);	//checkIcon
        
        oFun.setTextViewTxt(textView_text, strInfo[index]);
        
        oFun.setViewVisibility(imageView_pic, android.view.View.INVISIBLE);	
        
        // Zero hides the tick icon. Bit 2 selects the radio drawables, and bit 1 then chooses
        // ticked or unticked. Without bit 2, any nonzero value shows the check tick. Example: 3
        // gives radio_tick, 2 gives radio_untick, 1 gives check_tick.
        oFun.setViewVisibility(imageView_action,nChecked[index] == 0?android.view.View.INVISIBLE:android.view.View.VISIBLE);//是否显示打勾
        if(nChecked[index] != 0)
        {
        	if( (nChecked[index] & 2) != 0)	//单选
        	{
        		if( (nChecked[index] & 1) != 0)//激活
        		{
        			imageView_action.setBackgroundResource(R.drawable.radio_tick);
        		}else
        		{
        			imageView_action.setBackgroundResource(R.drawable.radio_untick);
        		}        		
        	}
        	else
        	{
        		imageView_action.setBackgroundResource(R.drawable.check_tick);
        	}
        }
        return v;
    }
}
