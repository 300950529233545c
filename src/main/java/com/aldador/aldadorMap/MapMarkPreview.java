/*
 * Shows a bubble above one map mark, with buttons to search around it, set it as the route end, or
 * open its editor. Init must run first: it binds the child views and registers this object as the
 * size listener of the bubble layout. showMarkPreview loads the mark, fills in its text, keeps the
 * bubble INVISIBLE and positions it. When the bubble layout reports its measured size,
 * linearSizeChgCallback positions it again and makes it VISIBLE. checkMapCenter moves the bubble
 * when the map pans, and hideMarkPreView resets index so later repositioning stops.
 */
package com.aldador.aldadorMap;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;
import android.widget.AbsoluteLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

public class MapMarkPreview implements View.OnClickListener, LinearSizeChgListener
{
	LinearLayout linearLayout_markInfo;
	ImageView imageView_srhClass;
	ImageView imageView_setRouteEnd;
	
	TextView textView_name;
	TextView textView_comment;
	
	SizeLinearLayout linearLayout_markPreview;
	
	Activity activity = null;
	View view_markPreview = null;

	/**
	 * Last map center passed to checkMapCenter; it is used only to tell whether the center moved.
	 */
	int iMarkPreX = 0;
	int iMarkPreY = 0;
	/**
	 * Index of the mark being shown; JNIODef.ErrIndex() means no mark, and then reposiMarkPreview
	 * returns at once.
	 */
	public int index = 0;
	int iMarkX = 0;	// 打点位置
	int iMarkY = 0;
	
	public void Init( Activity inActivity, View vParent ) {
		activity = inActivity;
		view_markPreview = vParent;

		linearLayout_markPreview = (SizeLinearLayout)vParent.findViewById( R.id.linearLayout_markPreview );
		imageView_srhClass = (ImageView)vParent.findViewById( R.id.imageView_srhClass );
		imageView_setRouteEnd = (ImageView)vParent.findViewById( R.id.imageView_setRouteEnd );
		
		linearLayout_markInfo = (LinearLayout)vParent.findViewById( R.id.linearLayout_markInfo );
		
		textView_name = (TextView)vParent.findViewById( R.id.textView_name );
		textView_comment = (TextView)vParent.findViewById( R.id.textView_comment );
		
		imageView_srhClass.setOnClickListener( this );
		imageView_setRouteEnd.setOnClickListener( this );
		linearLayout_markInfo.setOnClickListener( this );

		// With this set, SizeLinearLayout can call linearSizeChgCallback and isLinearFirstShow on
		// this object.
		linearLayout_markPreview.lis = this;
	}
	
	@Override
	public void onClick( View v ) {
		oLog.fmtLogE( "MapMarkPreview", "onClick" );
		
		if( v == imageView_srhClass )
		{
			//点周边
			double[] dArray = new double[2];
			String strInfo = MyStaMem.GetMarkNameLnglat( index, dArray, true );

			// With no name or position for the mark, the bubble just closes and no search opens.
			if( strInfo == null || strInfo.length() == 0 )
			{
				hideMarkPreView();
				return;
			}
			
			int iLevel = MyStaMem.mainActivity.getLevel();
			int iMapType = MyStaMem.mainActivity.getMapType();
			int[] pixel = new int[2];
			// Turns the mark's lng/lat into map pixels at the current level and map type, which
			// SearchPosiActivity gets as "iMidX"/"iMidY" longs.
			JNIOMapLib.LngLatToPixel ( dArray[0], dArray[1], iLevel,iMapType,false,pixel );
			
			Bundle bundle = new Bundle();
			bundle.putString("strInfo", strInfo );
			bundle.putLong("iMidX", pixel[0] );
			bundle.putLong("iMidY", pixel[1] );
			oFun.startActivity( activity, SearchPosiActivity.class, bundle );
		}
		else if( v == imageView_setRouteEnd )
		{
			//设置导航终点
			double[] dArray = new double[2];
			String strInfo = MyStaMem.GetMarkNameLnglat( index, dArray, true );
			
			final int nRouteType = 2;
			int iLevel = MyStaMem.mainActivity.getLevel();
			int iMapType = MyStaMem.mainActivity.getMapType();
			MyStaMem.mainActivity.setMainTitlebar( 2 );
			MyStaMem.mainActivity.searchRoute_2.SetSelectRouteType( nRouteType );
			MyStaMem.mainActivity.searchRoute_2.SetSelectRouteLnglat( MyStaMem.mainActivity.searchRoute_2.nSelectRouteType, dArray[0], dArray[1], strInfo );
			// Takes latitude before longitude here, the reverse of the order given to
			// SetSelectRouteLnglat above.
			JNIOMapLib.SetMapDirectionsPoint( nRouteType, dArray[1],dArray[0],iLevel,iMapType,false );
		}
		else if( v == linearLayout_markInfo )
		{
			//打开标记编辑
			Bundle b = new Bundle();
			b.putInt( "idObj", JNIOMapSrv.GetMapSign( index ).idObj ); // MapMarkSetActivity reads the mark's object id
			oFun.startActivity( activity, MapMarkSetActivity.class, b );			
		}
		// Every branch, including a tap on any other view, ends by closing the bubble.
		hideMarkPreView();
	}

	
	//===========================================================
	boolean requestLayout()
	{
		// Returns false if Init has not run yet.
		if( view_markPreview == null )
			return false;
		
		textView_name.requestLayout();
		textView_comment.requestLayout();
		linearLayout_markPreview.requestLayout();
		
		view_markPreview.requestLayout();
		
		return true;
	}
	
	/**
	 * Map中心点位置改变时处理事件
	 * @param ix 地理坐标
	 * @param iy 地理坐标
	 */
	public void checkMapCenter( int ix, int iy )
	{
		// Moves the bubble only when the center really changed; 0,0 tells reposiMarkPreview to
		// read the bubble's current size.
		if( iMarkPreX != ix || iMarkPreY != iy )
		{
			iMarkPreX = ix; iMarkPreY = iy;
			reposiMarkPreview( 0, 0 );
		}
	}
	
	/**
	 * 显示标记气泡
	 * @param idx 标记索引
	 */	
	void showMarkPreview( int idx )
	{
		if( view_markPreview == null )
			return;
		index = idx;
		VcMapSign mapSign = JNIOMapSrv.GetMapSign( idx );
		if( mapSign == null )
		{
			hideMarkPreView();
			return;
		}

		// INVISIBLE rather than GONE keeps the bubble in layout so its size callback fires, and
		// reposiMarkPreview still runs, since it skips only GONE.
		oFun.setViewVisibility( view_markPreview, View.INVISIBLE );
		
		String strName =  oChg.U8ToS( mapSign.strName );
		String strComment = oChg.U8ToS( mapSign.pstrComment );

		oFun.setTextViewTxt( textView_name, strName );
		oFun.setTextViewTxt( textView_comment, strComment );
		
		// 0 is View.VISIBLE, so the comment line stays shown unless the text is empty.
		int iComment = 0;
		if( strComment.length() == 0 )
		{
			iComment = View.GONE;
		}
		oFun.setViewVisibility( textView_comment, iComment );

		iMarkX = mapSign.mp.mapx;
		iMarkY = mapSign.mp.mapy;
		
		reposiMarkPreview( 0, 0 );
	}
	
	void hideMarkPreView()
	{
		index = JNIODef.ErrIndex();
		oFun.setViewVisibility( view_markPreview, View.GONE );		
	}
	
	/**
	 * 根据气泡大小刷新它的位置，使它显示在打点上
	 * @param w 气泡中标记部分的宽度，为0表示从本地取
	 * @param h 气泡中标记部分的高度，为0表示从本地取
	 */	
	void reposiMarkPreview( int w, int h )
	{
		// An INVISIBLE bubble still gets positioned, so it is in the right place before the size
		// callback shows it.
		if( index == JNIODef.ErrIndex() || view_markPreview.getVisibility() == View.GONE )
			return;
		
		int xx, yy; //气泡中标记部分相对窗口的坐标
		
		if( w == 0 )w = linearLayout_markPreview.getWidth();
		if( h == 0 )h = linearLayout_markPreview.getHeight();
	
		// Icon height the bubble must clear: 32, or 48 when big font is on.
		int iBmpHeight = 32*1;
		if( JNIOMapSrv.IsBigFont() ){
			iBmpHeight = 32*3/2;
		}
		
		aldadorMapActivity oMain = (aldadorMapActivity)activity;

		if( JNIOMapSrv.Is3DMode() ){
			int iLevel = oMain.getLevel();
			int iMapType = oMain.getMapType();
			int[] winx = new int[1];
			int[] winy = new int[1];
			// In 3D, projects the point iBmpHeight above the mark to window coordinates; if that
			// fails, the bubble stays where it was.
			boolean bRet = JNIOm3d.GetScreenXyFromCoord( iMarkX, iMarkY-iBmpHeight, iLevel, iMapType, winx, winy );
			if( !bRet )
				return;
			xx = winx[0];
			yy = winy[0];
			if(xx<=0 ||yy<=0 )
				oLog.fmtClassLogE( this, "iWinX=%d, iWinY=%d", xx, yy );
		}else{
			// In 2D, the map's top-left is the center minus half its size. For example, center
			// (1000,800) on a 480x320 map gives (760,640), and mark (800,700) sits at (40,60), or
			// (60,90) at scale 1.5, with iBmpHeight 32 becoming 48.
			int iMapL = oMain.getMapX() - oMain.getMapWidth()/2;
			int iMapT = oMain.getMapY() - oMain.getMapHeight()/2;
			xx = iMarkX - iMapL;//气泡相对屏幕的位置
			yy = iMarkY - iMapT;
			
			double fScaleT = oMain.mapView.getTotalScale();
			xx = (int)(xx*fScaleT);
			yy = (int)(yy*fScaleT);
			iBmpHeight = (int)(iBmpHeight*fScaleT);
		}
		
		AbsoluteLayout.LayoutParams absLp = (AbsoluteLayout.LayoutParams) linearLayout_markPreview.getLayoutParams();
		// Centers the bubble on the mark, with its bottom iBmpHeight above it. With w=200, h=80
		// and the numbers above, x = 60-100 = -40 and y = 90-80-48 = -38.
		absLp.x = xx - w/2;
		absLp.y = yy - h - iBmpHeight;

		linearLayout_markPreview.setLayoutParams(absLp);
	
	}

	//实现接口LinearSizeChgListener来局部刷新
	@Override
	public void linearSizeChgCallback( int w, int h, int oldw, int oldh ) {
		// Uses the sizes just measured, which getWidth/getHeight may not return yet.
		reposiMarkPreview( w, h );
		
        if( view_markPreview.getVisibility() == View.INVISIBLE )
        	oFun.setViewVisibility( view_markPreview, View.VISIBLE );
	}

	@Override
	public boolean isLinearFirstShow() {
		// True only from showMarkPreview until the first size callback makes the bubble VISIBLE.
		if( view_markPreview.getVisibility() == View.INVISIBLE )
			return true;
		else
			return false;
	}
}
