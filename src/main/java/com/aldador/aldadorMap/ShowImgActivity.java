/*
 * Shows an image that arrives as a VcMemData block in the "oMemData" extra, with a save-as button
 * and a zoom toggle. InitBundleData copies the bytes out of native memory, frees the block, scales
 * the image to at most 2048 in native code, and decodes the result into bitmap. onCreate gives
 * that bitmap to MyBmpView and enables save and zoom only when it is not null. InitBundleData
 * returns true on every path, so failures show a message and the activity stays open without an
 * image.
 */
package com.aldador.aldadorMap;

import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.aldador.aldadorLib.MyBmpView;
import com.aldador.aldadorLib.StringRes;

public class ShowImgActivity extends BaseActivity2 implements View.OnClickListener {
    TextView textTitle;
    Button btnLeft;
    Button btnRight;
    Button btnTool;
    MyBmpView bmpView;

    /**
     * Comes from "strName", falling back to the block's sData, and is the default name offered by
     * save-as.
     */
    String imageName = null;
    /**
     * Unscaled bytes copied from the native block; save-as writes these, not the scaled copy.
     */
    byte[] imageBytes;
    Bitmap bitmap;

	/** Called when the activity is first created. */
	@Override
	protected void onCreate( Bundle savedInstanceState )
	{
		super.onCreate( savedInstanceState );
		
		if( !InitBundleData() )
		{
			this.finish();
			return;
		}

		setContentView ( R.layout.show_img);
		
		textTitle = (TextView)findViewById( R.id.textView_tTitle );
		btnLeft = (Button)findViewById(R.id.btn_titleLeft);
		btnRight = (Button)findViewById(R.id.btn_titleRight);
		bmpView = (MyBmpView) findViewById(R.id.myBmpView_bmp);
		btnTool = (Button)findViewById(R.id.btn_toolLeft);

		InitText( );

		ViewUtil.setVisibility(btnRight, View.VISIBLE);
		
		btnLeft.setOnClickListener(this);
		btnRight.setOnClickListener(this);
		btnTool.setOnClickListener(this);

    	bmpView.setBmp( this.bitmap );
    	ViewUtil.setEnabled(btnRight, bitmap != null );
    	ViewUtil.setEnabled(btnTool, bitmap != null );
		
	}
	
	@Override
	protected void onDestroy() 
	{
		super.onDestroy();
	}
	
	@Override
	public void onConfigurationChanged(Configuration newConfig) 
	{
		super.onConfigurationChanged(newConfig);
	}
	
	boolean InitBundleData()
	{
		Bundle bundle = this.getIntent( ).getExtras( );

		if( bundle == null )
		{
			LogUtil.logError(this, "InitBundleData bundle == null");
			oFun.showMessage( this,StringRes.formatArgs(StringRes.get("未知错误[%1]"), "InitBundleData bundle == null") );

			// Returning true lets onCreate continue with a null bitmap, which leaves save and zoom
			// disabled.
			return true;
		}
		this.imageName = bundle.getString("strName");

		VcMemData omd = (VcMemData) bundle.getSerializable("oMemData");

		if( omd == null )
		{
			LogUtil.logError(this, "InitBundleData omd == null");
			oFun.showMessage( this,StringRes.formatArgs(StringRes.get("未知错误[%1]"), "InitBundleData omd == null") );

			return true;
		}
		if( this.imageName == null ) this.imageName = omd.sData; // the callers name the image in the block
		imageBytes = JNIOCommon.MemToDataByteArray(omd);
		
		// The native block is freed right after copying, even when the copy is null, so omd.pData
		// must not be used after this.
		JNIOmShare.OmFree( omd.pData );
		
		if( this.imageBytes == null )
		{
			LogUtil.logError(this, "InitBundleData bbData == null");
			oFun.showMessage( this,StringRes.formatArgs(StringRes.get("未知错误[%1]"), "InitBundleData bbData == null") );
			return true;
		}
		
		// Out-array of three ints; when scaling returns null, a nonzero pWidth[2] means the data
		// is not an image and zero is treated as out of memory.
		int[] pWidth = new int[3];
		byte[] bbZoom = JNIOMapSrv.ScaleImageWithMax(imageBytes, 2048, pWidth, 0);

		if( bbZoom == null )
		{
			if( pWidth[2] != 0)
			{
				oFun.showMessage( this,StringRes.get("不是图片数据"));
			}
			else
			{
				LogUtil.logError(this, "InitBundleData bbZoom == null, OutOfMemoryError");
				oFun.showMessage(this, StringRes.get("内存不足"));
			}
			return true;
		}
		
		boolean[] pIfMemoryError = new boolean[1]; 
	    // pIfMemoryError separates an out-of-memory failure from data that cannot be decoded.
	    this.bitmap = StringUtil.decodeBitmap( bbZoom, pIfMemoryError );
	    if( this.bitmap == null )
	    {
	    	if( pIfMemoryError[0] )
	    	{
	    		LogUtil.logError(this, "InitBundleData bmp == null, OutOfMemoryError");
	    		oFun.showMessage( this,StringRes.get("内存不足") );
	    		
	    	}
	    	else{
	    		oFun.showMessage( this,StringRes.get("不是图片数据") );
	    	}
	    }  
		return true;
	}
	
	void InitText( )
	{
		ViewUtil.setText(textTitle, StringRes.get("查看图片"));
		ViewUtil.setText(btnRight, StringRes.get("另存为"));
		ViewUtil.setText(btnTool, StringRes.get("缩放"));

	}

	@Override
	public void onClick(View v) {
		if ( v == btnLeft ) // 返回
		{
            finish();
		}
		else if( v == btnRight )
        {
			// Saves the original bytes under imageName, whatever zoom state is shown.
			InputDialog.showSaveAs( this, this.imageName, this.imageBytes);
        }
		else if( v == btnTool )
		{
			bmpView.toggleZoom();
		}
	}
	
	
}
