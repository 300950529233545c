/*
 * Lists relate points held by native code and lets the user add, edit or delete them through
 * RelatePtSetActivity. The launching intent must carry llOvRelatePt, whose first element is the
 * handle passed to JNIOCommon, and nnOvPtNum, whose first element is the point count.
 * getListViewData builds each row from JNIOCommon lookups, and the add button or a row's detail
 * image opens the editor. onActivityResult applies the editor's answer, rebuilds the list and puts
 * both arrays back into this activity's result.
 */
package com.aldador.aldadorMap;

import android.app.Activity;
import android.content.Intent;
import android.content.res.Configuration;
import android.os.Bundle;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.aldador.aldadorLib.IL;

import java.util.ArrayList;

public class RelatePtManageActivity extends Activity implements OnClickListener,OnItemClickListener,IItemImageViewListLister {

	final int ID_RC_RELATE_PT_SET = 1;	//关联点设置
	
	TextView textView_title; 
	Button btn_back,btn_rOk;
	ListView listView_l;
	
	LinearLayout linearLayout_toolbarBtnTxtBtn;

	/**
	 * Both arrays are read through element 0. They stay arrays so they can be passed whole to
	 * JNIOCommon and returned in the result bundle.
	 */
	long llOvRelatePt[] = null;
	int nnOvPtNum[] = null;

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// A non-negative return from checkResultCode means that call has handled the result, so
		// nothing below runs.
		if(oFun.checkResultCode(this,requestCode, resultCode, data)>=0)
			return;
		if(resultCode!=Activity.RESULT_OK || data == null)
			return;
		Bundle bFind = data.getExtras();
		if(bFind == null)
			return;
		switch (requestCode) {
		case ID_RC_RELATE_PT_SET:
			{
				int index = bFind.getInt("index");
				VcCadCoordAdj ovRelatePt = (VcCadCoordAdj) bFind.getSerializable("ovRelatePt");
				// The editor's answer picks the action. No point with index >= 0 deletes that row,
				// a point with a negative index is added, and a point with index >= 0 replaces
				// that row. No point with a negative index does nothing.
				if( ovRelatePt == null)
				{
					if(index < 0)
						return;
					// Add and Del receive the arrays themselves rather than their first elements,
					// while Modify gets plain values.
					JNIOCommon.DelOvRelatePt(llOvRelatePt[0], nnOvPtNum, index);
				}
				else if(index < 0)
				{
					JNIOCommon.AddOvRelatePt(llOvRelatePt, nnOvPtNum, ovRelatePt);
				}
				else
				{
					JNIOCommon.ModifyOvRelatePt(llOvRelatePt[0], nnOvPtNum[0], index, ovRelatePt);
				}
				getListViewData();
				
				Bundle bundle = new Bundle();
				bundle.putLongArray("llOvRelatePt", llOvRelatePt);
				bundle.putIntArray("nnOvPtNum", nnOvPtNum);
				
				// The result is set after each handled edit, so the caller receives the current
				// arrays even if the user then just presses back.
				SetResultCode(this,Activity.RESULT_OK,bundle);
			}
			break;
		}
	}
	public void SetResultCode(Activity activity,int nResultCode,Bundle bundle)
	{
		// Reusing the launching intent returns the caller's original extras, with the bundle's
		// keys overwriting any of the same name.
		Intent data=activity.getIntent();
		data.putExtras(bundle);
		activity.setResult(nResultCode, data);
	}
    @Override 
    public void onConfigurationChanged(Configuration newConfig) { 
        super.onConfigurationChanged(newConfig); 
    }
    void IntL()
    {
    	oFun.setTextViewTxt( textView_title, IL.fmtS("%s%s", IL.getMlE("UTF8_RELATE_PT"),IL.getMlL("UTF8_MANAGEMENT") ) );
    	oFun.setTextViewTxt(btn_back, IL.getMl("UTF8_BACK") );
    	oFun.setTextViewTxt(btn_rOk, IL.getMl("UTF8_ADD") );
    }
	boolean InitBundleData()
	{
		boolean bRet = false;
		Intent intent = getIntent();  
		Bundle bData = intent.getExtras(); 
		if(bData == null)
		{
			oLog.fFmtClassLogE(this, "InitBundleData bundle == null");
			finish();
			return bRet;
		}
		llOvRelatePt = bData.getLongArray("llOvRelatePt" );
		nnOvPtNum = bData.getIntArray("nnOvPtNum");
		if(llOvRelatePt == null || nnOvPtNum == null)
		{
			oLog.fFmtClassLogE(this, "InitBundleData data == null");
			finish();
			return bRet;
		}
		bRet =true;
		
		return bRet;
	}
    /** Called when the activity is first created. */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // On failure InitBundleData has already called finish, and returning here skips
        // setContentView and all view lookups.
        if(!this.InitBundleData() )
        	return;
        setContentView(R.layout.list_title_tool_bar);

        textView_title=(TextView)findViewById(R.id.textView_tTitle);
    	btn_back=(Button)findViewById(R.id.btn_titleLeft);
    	btn_rOk=(Button)findViewById(R.id.btn_titleRight);
    	listView_l=(ListView)findViewById(R.id.listView_l);

    	linearLayout_toolbarBtnTxtBtn = (LinearLayout)findViewById(R.id.linearLayout_toolbarBtnTxtBtn);
    	this.IntL();
    	oFun.setViewVisibility(btn_rOk, View.VISIBLE );
    	btn_back.setOnClickListener(this);
    	btn_rOk.setOnClickListener(this);
    	
    	oFun.setViewVisibility(linearLayout_toolbarBtnTxtBtn, View.GONE );

        listView_l.setOnItemClickListener(this);  
        adapterTxt=new MultiLineTextListAdapter( this,itemTxtArr,this,R.drawable.c_detail_disclosure);
        listView_l.setAdapter(adapterTxt);
        
    	getListViewData();
    }
    @Override 
    protected void onDestroy() { 
        super.onDestroy();
 
	}
	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
	}
	@Override
	public void onClick(View v) {
        if (v==btn_back)
        {

        	this.finish();
        }
        else
        if(v==btn_rOk)
        {
        	Bundle bundle = new Bundle();	        			
			// Index -1 makes onActivityResult add the returned point instead of modifying one.
			bundle.putInt("index", -1);
			oFun.startActivityForResult(this, RelatePtSetActivity.class, ID_RC_RELATE_PT_SET, bundle);
			return;
        }
	}
	ArrayList<IItemObj> itemTxtArr = new ArrayList<IItemObj>();
	MultiLineTextListAdapter adapterTxt=null;
	public void getListViewData()
	{
		itemTxtArr.clear();
		
		// A count of zero leaves an empty list. Latitude and longitude print with seven decimals
		// and CAD coordinates with two, so a dCadX of 12.3 shows as CAD_X: 12.30.
		for (int i = 0; i < nnOvPtNum[0]; i++) {
			long p = JNIOCommon.GetOvRelatePtPointer(llOvRelatePt[0], i);
			OvRelatePt ovPt = JNIOCommon.GetOvRelatePtObj(p);

			String strTxt="";
			strTxt+=IL.fmtS("%s: %s", IL.getMl("UTF8_NAME"),oChg.U8ToS(ovPt.strName));
			strTxt+=IL.fmtS("\n%s: %.7f", IL.getMl("UTF8_LATITUDE"),ovPt.dOvLat);
			strTxt+=IL.fmtS("\n%s: %.7f", IL.getMl("UTF8_LONGITUDE"),ovPt.dOvLng);
			strTxt+=IL.fmtS("\nCAD_X: %.2f", ovPt.dCadX);
			strTxt+=IL.fmtS("\nCAD_Y: %.2f", ovPt.dCadY);	
			IItemObj item = new IItemObj(strTxt, i);
			itemTxtArr.add(item);
		}
		adapterTxt.notifyDataSetChanged();
    }

	@Override
	public void doIItemImageViewAction(ArrayAdapter<?> adapter, int position, View convertView, ViewGroup parent) {
		Bundle bundle = new Bundle();
		// The row position doubles as the native index: on return, onActivityResult uses it to
		// modify or delete that entry.
		long lOvRelatePt = JNIOCommon.GetOvRelatePtPointer(llOvRelatePt[0], position);
		bundle.putLong("lOvRelatePt", lOvRelatePt);
		bundle.putInt("index", position);
		oFun.startActivityForResult(this, RelatePtSetActivity.class, ID_RC_RELATE_PT_SET, bundle);
	}
	
}
