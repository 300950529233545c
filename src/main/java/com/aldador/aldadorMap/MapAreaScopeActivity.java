/*
 * Lets the caller choose an area range and a maximum node count, then returns them as fScope in
 * meters and as nPt. Each row opens SingleCheckActivity with request code 1 or 2, and
 * onActivityResult writes the picked index and label back. On confirm, scopeIndex indexes a meter
 * table matching the labels built in onCreate. ptIndex becomes a node count, and both values are
 * put into the launching intent with RESULT_OK.
 */
package com.aldador.aldadorMap;

import android.content.Intent;
import android.content.res.Configuration;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.aldador.aldadorLib.StringRes;

import java.util.ArrayList;

public class MapAreaScopeActivity extends BaseActivity2  implements View.OnClickListener {
	TextView titleText;
	Button leftButton;
	Button rightButton;
	
	LinearLayout scopeLayout;
	TextView scopeValueText;
	/**
	 * Labels for the seven distances also listed in onClick; the two tables must keep the same
	 * order.
	 */
	ArrayList<String>scopeOptions = new ArrayList<String>();
	int scopeIndex = 0;
	
	LinearLayout ptLayout;
	TextView ptLabel;
	TextView ptValueText;
	ArrayList<String>ptOptions = new ArrayList<String>();
	int ptIndex = 0;
	
	TextView noteText;
	
	@Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
    	super.onActivityResult(requestCode, resultCode, data);
    	if(ViewUtil.handleResult(this, requestCode, resultCode, data) >= 0)return;
    	
    	Bundle b = ViewUtil.getResultBundle(resultCode, data);
        if(b == null)return;
        // nSelect is the picked row index in the list that this request code's picker was started
        // with.
        int nSelect = b.getInt("nSelect");
        switch(requestCode)
        {
        case 1:
        	scopeIndex = nSelect;
        	ViewUtil.setText(scopeValueText, scopeOptions.get(nSelect));
        	break;
        case 2:
        	ptIndex = nSelect;
        	ViewUtil.setText(ptValueText, ptOptions.get(nSelect));
        	break;
        }
    }
	
	@Override
	public void onClick(View v) {
		if(v == leftButton) {
			finish();
		}else if(v == rightButton) {
			// 区域范围备选项，单位为米
			double []values = new double[] {100, 200, 500, 1000, 2000, 5000, 10000 };
			// The 7 here is the length of values; an out-of-range index leaves the screen open
			// without a result.
			if( scopeIndex < 0 || scopeIndex >= 7 )
				return;
			double fScope = values[scopeIndex];
			
			if(ptIndex < 0) {
				return;
			}
			// Row i of ptOptions shows 256 * 2^i, so this yields one less than that: ptIndex 2
			// gives 1023.
			int nPt = (int)(Math.pow(2, ptIndex) * 256) - 1;
			// Caps the count at one below the download maximum when the computed value reaches or
			// passes it.
			if( nPt < 0 || nPt >= JNIODef.MaxMapDownloadPoint() ) {
				nPt = JNIODef.MaxMapDownloadPoint() - 1;
			}
			
			Bundle b = new Bundle();
			b.putDouble("fScope", fScope);
			b.putInt("nPt", nPt);
			// The launching intent is reused as result data, so its own extras travel back
			// alongside fScope and nPt.
			Intent data = getIntent();
			data.putExtras(b);
			setResult(RESULT_OK, data);
			finish();
		}
		else if(v == scopeLayout) {
			SingleCheckActivity.start(this, 1, StringRes.get("区域范围"), scopeOptions, scopeIndex, 0);
		}
		else if(v == ptLayout) {
			SingleCheckActivity.start(this, 2, StringRes.get("区域最大节点数"), ptOptions, ptIndex, 0);
		}
	}

	@Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig); 
    }

    @Override protected void onCreate(Bundle savedInstanceState) {
	    super.onCreate(savedInstanceState);
        setContentView(R.layout.map_area_scope);
        
        titleText = (TextView)findViewById(R.id.textView_tTitle);
		leftButton = (Button)findViewById(R.id.btn_titleLeft);
		rightButton = (Button)findViewById(R.id.btn_titleRight);
		
		scopeLayout = (LinearLayout)findViewById(R.id.linearLayout_scope);
		scopeValueText = (TextView)findViewById(R.id.textView_scope);
		TextView scopeTitle = (TextView)findViewById(R.id.textView_scopeT);
		ViewUtil.setText(scopeTitle, StringRes.get("请选择区域范围"));
		
        ptLabel = (TextView)findViewById(R.id.textView_ptT);
		ptValueText = (TextView)findViewById(R.id.textView_pt);
		
		noteText = (TextView)findViewById(R.id.textView_noteT);
		ptLayout = (LinearLayout)findViewById(R.id.linearLayout_pt);
		
		initTexts();
		
		ViewUtil.setVisibility(rightButton, View.VISIBLE);
		
		leftButton.setOnClickListener(this);
		rightButton.setOnClickListener(this);
		scopeLayout.setClickable(true);
        scopeLayout.setOnClickListener(this);
        ptLayout.setClickable(true);
		ptLayout.setOnClickListener(this);
        
		int[] values = new int[] { 100, 200, 500, 1000, 2000, 5000, 10000 };
		for( int i = 0; i < 7; i++ ) {
			scopeOptions.add(AppContext.formatDistance(values[i]));
		}
		
		// Doubles from 256 up to the maximum inclusive; with a maximum of 4096 the rows are 256 to
		// 4096, and only the first row gets an extra suffix.
		for( int i = 256; i <= JNIODef.MaxMapDownloadPoint(); i *= 2 ) {
			String str = String.valueOf(i);
			if( i == 256 ) {
				str += StringRes.sprintf("(%s)", StringRes.get("兼容模式"));
			}
			ptOptions.add(str);
		}
		
		// Defaults to the fourth distance and the largest node count.
		scopeIndex = 3;
		ptIndex = ptOptions.size() - 1;
		ViewUtil.setText(scopeValueText, scopeOptions.get(scopeIndex));
		ViewUtil.setText(ptValueText, ptOptions.get(ptIndex));
	}
	
	@Override protected void onDestroy() {
	    super.onDestroy();
	}

	void initTexts() {
		ViewUtil.setText(titleText, StringRes.get("自动生成区域设置"));
		ViewUtil.setText(rightButton, StringRes.get("确定"));
        ViewUtil.setText(ptLabel, StringRes.get("区域最大节点数"));
        // This is the only text set on noteText.
        ViewUtil.setText(noteText, StringRes.get("使用区域下载地图时, 更多节点数会使计算速度变慢"));
	}
}
