/*
 * Edits the width and height of the web preview popup, which both start from the stored
 * AppSettings values. Save parses both fields and accepts them only when each lies between 0 and
 * 100 inclusive; it then stores both and closes. For example, a width of 120 shows the range
 * message and stores nothing. Default only fills the fields, with 50 and 50 in portrait or 0 and 0
 * otherwise, and saves nothing until Save is pressed.
 */
package com.aldador.aldadorMap;

import android.content.res.Configuration;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import com.aldador.aldadorLib.StringRes;

public class SetPreviewHtmlSizeActivity extends BaseActivity2 implements
View.OnClickListener
{
	TextView titleView;
	Button leftButton;
	Button rightButton;
	
	TextView widthLabel;		// "宽度"文字
	EditText widthEdit;			// 宽度输入框
	
	TextView heightLabel;		// "高度"文字
	EditText heightEdit;		// 高度输入框
	
	Button defaultButton;		// 默认按钮
	
	void initTitleBar()
	{
		ViewUtil.setText( titleView, StringRes.get("网页浮窗大小") );
		ViewUtil.setText( widthLabel, StringRes.get("宽度") );
		ViewUtil.setText( heightLabel, StringRes.get("高度") );
		ViewUtil.setText( rightButton, StringRes.get("保存") );
		ViewUtil.setText( defaultButton, StringRes.get("默认") );
		
		ViewUtil.setHint( widthEdit, StringRes.get("请输入") );
		ViewUtil.setHint( heightEdit, StringRes.get("请输入") );
	}
	@Override
	public void onClick(View v)
	{
		if ( v == leftButton )
		{
			finish();
		}else if ( v == rightButton || v == defaultButton )
		{
			// The defaults are computed for both buttons but used only by the Default branch.
			int defaultWidth = oFun.isPortrait(this) ? 50 : 0;
			int defaultHeight = oFun.isPortrait(this) ? 50 : 0;
			
			if ( v == rightButton )
			{
				int nWidth = JNIOCommon.atoi( ViewUtil.getText(widthEdit) );
				int nHeight = JNIOCommon.atoi( ViewUtil.getText(heightEdit) );
				// Both values are checked before either is stored, so an out-of-range height
				// leaves the stored width unchanged too.
				if( nWidth < 0 || nWidth > 100 || nHeight < 0 || nHeight > 100 )
				{
					oFun.showMessage( this, null,
					StringRes.format( StringRes.get("宽度高度范围必须在(%1 - %2)之间"), 0, 100 ) );
					return;
				}
				AppSettings.setPreviewWidth( nWidth );
				AppSettings.setPreviewHeight( nHeight );
				finish();
			}else
			{
				ViewUtil.setText( widthEdit, "" + defaultWidth );
				ViewUtil.setText( heightEdit, "" + defaultHeight );
			}
		}
		
	}
	@Override
	public void onConfigurationChanged(Configuration newConfig)
	{
		super.onConfigurationChanged(newConfig);
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		setContentView( R.layout.set_preview_html_size );
		
		titleView = (TextView) findViewById(R.id.textView_tTitle);
		leftButton = (Button) findViewById(R.id.btn_titleLeft);
		rightButton = (Button) findViewById(R.id.btn_titleRight);
		widthLabel = (TextView) findViewById(R.id.textView_width);
		widthEdit = (EditText) findViewById(R.id.edit_width);
		heightLabel = (TextView) findViewById(R.id.textView_heith);
		heightEdit = (EditText) findViewById(R.id.edit_height);
		defaultButton = (Button) findViewById(R.id.btn_default);
		
		initTitleBar();
		leftButton.setOnClickListener(this);
		rightButton.setOnClickListener(this);
		defaultButton.setOnClickListener(this);
		ViewUtil.setVisible( rightButton, View.VISIBLE );
		
		// The stored values are shown as decimal text, so pressing Save without editing writes
		// them back unchanged if they are in range.
		ViewUtil.setText( widthEdit, ""+AppSettings.previewWidth );
		ViewUtil.setText( heightEdit, ""+AppSettings.previewHeight );
	}

	@Override
	protected void onDestroy()
	{
		super.onDestroy();
	}
}
