/*
 * Drives the route preview panel. The step buttons move through the directions of one route, and
 * the exit button returns to the main title bar. Init must run first because it binds the views
 * that IntL and the listeners use. setPreviewIndex then picks the route and resets the step to 0.
 * Each accepted step goes to MyStaMem.mainActivity.SetMapDirInfo, and touch handling only swaps
 * button backgrounds.
 */
package com.aldador.aldadorMap;

import android.content.Context;
import android.view.MotionEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.View.OnTouchListener;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.TextView;

import com.aldador.aldadorLib.IL;

public class RoutePreview implements OnClickListener,OnTouchListener{
	Context context = null;
	TextView textView_titleRoutePreview;
	ImageButton imageBtn_nextStepPreview,imageBtn_prevStepPreview;	//查看路线上下方向按钮
	Button btn_exitreView;
	TextView textView_routePrevInfo;
	
	public void IntL() {
		textView_titleRoutePreview.setText(IL.getMl("UTF8_ROUTE_PREVIEW"));	//路径预览
		btn_exitreView.setText( IL.getMl("UTF8_EXIT") );				//退出
	}
	public void Init(Context context,View vParent) {
		this.context = context;

		textView_titleRoutePreview = (TextView) vParent.findViewById(R.id.textView_titleRoutePreview);

		imageBtn_nextStepPreview = (ImageButton) vParent.findViewById(R.id.imageBtn_nextStepPreview);
		imageBtn_prevStepPreview = (ImageButton) vParent.findViewById(R.id.imageBtn_prevStepPreview);
		btn_exitreView = (Button) vParent.findViewById(R.id.btn_exitreView);
		textView_routePrevInfo = (TextView) vParent.findViewById(R.id.textView_routePrevInfo);
		this.IntL();
		
		imageBtn_nextStepPreview.setOnClickListener(this);
		imageBtn_prevStepPreview.setOnClickListener(this);
		btn_exitreView.setOnClickListener(this);
		
		imageBtn_nextStepPreview.setOnTouchListener(this);
		imageBtn_prevStepPreview.setOnTouchListener(this);
		
	}

	/**
	 * mIndex is the route and mIndexSub the current step; all three stay -1 until setPreviewIndex
	 * is called.
	 */
	int mIndex=-1,mIndexSub=-1,mTotalSub=-1;
	public void setPreviewIndex(int index)
	{
		 mIndex=index;
		 mIndexSub=0;
		 mTotalSub=JNIOMapLib.GetRouteDirections(mIndex, null );
	}
	
	@Override
	public void onClick(View v) {
		if(v == imageBtn_nextStepPreview || v == imageBtn_prevStepPreview)
        {	    
			int nAdd=-1;
			if(v == imageBtn_nextStepPreview)
				nAdd=1;
			String strErrorInfo=null;
			// The step count is queried again on each click rather than taken from mTotalSub. With
			// zero or fewer steps the click does nothing.
			int nSubNum=JNIOMapLib.GetRouteDirections(mIndex, null );
			if(nSubNum>0)
			{
				int nNextSub=mIndexSub+nAdd;
				// Valid steps run from 0 to nSubNum inclusive. With nSubNum 3 and mIndexSub 3,
				// next gives 4, which is >= 4 and shows the at-last toast. At step 0, previous
				// gives -1 and shows the at-first toast.
				if(nNextSub>=nSubNum+1)
					strErrorInfo=IL.getMl("UTF8_AT_LAST_ALREADY");
				else
				if(nNextSub<=-1)
					strErrorInfo=IL.getMl("UTF8_AT_FIRST_ALREADY");
				
				if(strErrorInfo==null)
				{
					// A rejected move leaves mIndexSub unchanged.
					mIndexSub=nNextSub;
					MyStaMem.mainActivity.SetMapDirInfo(mIndex, mIndexSub, 0);
				}
				else
					MyStaMem.showMyToast(strErrorInfo, null);
			}
        }
		else
		if(v == btn_exitreView)
		{
			//返回主路线面板
			if(MyStaMem.mainActivity != null)
				MyStaMem.mainActivity.setMainTitlebar(65535);
		}
	}
	@Override
	public boolean onTouch(View v, MotionEvent event) {
		if(v == imageBtn_nextStepPreview || v == imageBtn_prevStepPreview)
		{
			switch (event.getAction()) {  
		        case MotionEvent.ACTION_DOWN: { 
		        	if ( v==imageBtn_nextStepPreview )
		        		v.setBackgroundResource(R.drawable.btn_bg_route_tool_right_3);
		        	else if ( v==imageBtn_prevStepPreview )
		        		v.setBackgroundResource(R.drawable.btn_bg_route_tool_left_3);
		            break;
		        }
		        case MotionEvent.ACTION_UP:
		        case MotionEvent.ACTION_CANCEL: {
		        	if ( v==imageBtn_nextStepPreview )
		        		v.setBackgroundResource(R.drawable.btn_bg_route_tool_right_1);
		        	else if ( v==imageBtn_prevStepPreview )
		        		v.setBackgroundResource(R.drawable.btn_bg_route_tool_left_1);
		            break;
		        } 
		    }  
		}
		// Returning false leaves the event to the button's own handling, so onClick still fires
		// after the background swap.
		return false;
	}
	
}
