/*
 * Adapter that shows a list of IItemObj as single text rows, each with an optional action image on
 * the right. Items whose iItemId is -1 use the common text color, get no action image, and are
 * disabled for clicks. Other rows show the action image when a listener or image resource was
 * given, and tapping it calls the listener with the row's position. Each row's background comes
 * from IItemObj.GetIosItemRes, given the whole list and the position.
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

class MultiLineTextListAdapter extends ArrayAdapter<IItemObj>{    
    LayoutInflater mInflater = null;
    List<IItemObj> mList = null;
    int mResourceId = 0;
    
    /**
     * 0 means no custom action image; only the second constructor sets this and mActionImgBg.
     */
    int mActionImgRes = 0;
    int mActionImgBg = 0;        
    IItemImageViewListLister l = null;
    
    /**
     * With no listener and no image, the action image is never shown.
     */
    public MultiLineTextListAdapter(Context context, List<IItemObj> objects) {
        super(context, R.layout.iitem_img_text_img, objects);
        mResourceId = R.layout.iitem_img_text_img;
        mInflater = LayoutInflater.from(context);
        mList = objects;
    }
    
    public MultiLineTextListAdapter(Context context, List<IItemObj> objects, IItemImageViewListLister l, int mImgRes) {
        super(context, R.layout.iitem_img_text_img, objects);
        mResourceId = R.layout.iitem_img_text_img;
        mInflater = LayoutInflater.from(context);
        mList = objects;
        this.l = l;
        mActionImgRes = mImgRes;
        mActionImgBg = R.drawable.blank_72_54;
    }
    
    @Override
    public View getView(int position, View convertView, final ViewGroup parent) {
        // True only for a newly inflated row; setup in the block below stays with the view when it
        // is recycled, so it runs only once.
        boolean bInflater = false;
        if ( convertView == null )
        {
            convertView = mInflater.inflate( mResourceId, null );
            bInflater = true;
        }
        
        final LinearLayout linearLayout_item = (LinearLayout)convertView.findViewById( R.id.linearLayout_item );
        final ImageView imageView_i60 = (ImageView)convertView.findViewById( R.id.imageView_i60 );
        final ImageView imageView_pic = (ImageView)convertView.findViewById( R.id.imageView_pic );
        final TextView textView_text = (TextView)convertView.findViewById( R.id.textView_text );
        final ImageView imageView_action = (ImageView)convertView.findViewById( R.id.imageView_action );
        
        if( bInflater )
        {
	        oFun.setViewVisibility( imageView_i60, View.GONE );
	        oFun.setViewVisibility( imageView_pic, View.GONE );
	        if( mActionImgRes != 0 )
	        {
	        	imageView_action.setBackgroundResource( mActionImgBg );
	        	imageView_action.setImageResource( mActionImgRes );
	        }
	        if( l!= null )
	        	imageView_action.setClickable( true );
        }
        final IItemObj obj = mList.get( position );
        
        // Hidden first on every call, because a recycled row may still show the action image from
        // an earlier item.
        oFun.setViewVisibility( imageView_action, View.GONE );
        
        oFun.setTextViewTxt( textView_text, obj.getName() );
        if( obj.iItemId == -1 )
        {
        	oFun.setTextViewClrRes( getContext(), textView_text, R.drawable.c_color_table_common_txt );
        	// Clears any listener left from the row's earlier item, so a tap on a -1 row does
        	// nothing.
        	imageView_action.setOnClickListener( null );
        }
        else
        {
        	oFun.setTextViewClrRes( getContext(), textView_text, R.drawable.c_color_table_txt );
        	if( l != null || mActionImgRes != 0 )
		        oFun.setViewVisibility( imageView_action, View.VISIBLE );
        	if( l != null )
        	{
        		// Final copies for the listener below, which passes this adapter, the position,
        		// the row view and the parent.
        		final int iPosi = position;
        		final View iConvertView = convertView;
        		final ViewGroup iParent = parent;	
        		
        		imageView_action.setOnClickListener( new View.OnClickListener() {
                    @Override
                    public void onClick( View v )
                    {
                    	l.doIItemImageViewAction( MultiLineTextListAdapter.this, iPosi, iConvertView, iParent );
                    }
                });
        	}
        }

		// The background depends on the list and the position, not only on the item itself.
		int nRet = IItemObj.GetIosItemRes( mList, position );
		linearLayout_item.setBackgroundResource( nRet );

        return convertView;
    }
    
    @Override
    public boolean isEnabled(int position)
    {
    	final IItemObj obj = mList.get( position );
    	// Items with iItemId -1 are never enabled, so the list view does not let them be clicked.
    	if( obj.iItemId == -1 )
    		return false;
    	
    	return super.isEnabled( position );
    }
}
