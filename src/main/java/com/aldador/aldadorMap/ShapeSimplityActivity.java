/*
 * Lets the user simplify one map shape, identified by the "idObj" extra, down to a target vertex
 * count using one of three methods. onCreate reads the shape's vertex count, hole count and
 * minimum count through JNIOMapSrv.GetShapeRingNum, then UpdateInfo fills in a default target and
 * an explanation for the chosen method. The title bar's right button checks the typed target and
 * passes it to JNIOMapSrv.SimplifyMapShape. Picking a method in the dialog updates simType and
 * runs UpdateInfo again, which also resets the target field.
 */
package com.aldador.aldadorMap;

import android.content.DialogInterface;
import android.content.Intent;
import android.content.res.Configuration;
import android.os.Bundle;
import android.view.Gravity;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import com.aldador.aldadorLib.StringRes;

public class ShapeSimplityActivity  extends BaseActivity2 implements View.OnClickListener
{

	
	/**
	 * Shape id from the "idObj" extra, passed to both native calls.
	 */
	int objId;
	/**
	 * Taken from the returned shape's nMtp; it is the exclusive upper bound for the target count.
	 */
	int shapeCount;
	int holeCount;
	/**
	 * Inclusive lower bound for the target count, filled by the native call.
	 */
	int minPoints;
	
	TitleBar titleBar;
	TextView infoText;
	TextView simTypeText;
	TextView simPtText;
	Button simTypeButton;
	EditText simPtEdit;
	
	/**
	 * Array index equals the simType value sent to SimplifyMapShape; index 2 is also the default
	 * for very large shapes.
	 */
	final String[] simTypeNames = new String[]{StringRes.get("保留原轮廓"), StringRes.get("包含原区域"), StringRes.get("等距简化")};
	int simType = 0;
	
	/** Called when the activity is first created. */
	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		
		// A missing extras bundle finishes the activity before any view is created.
		if( !InitBundleData() )
		{
			this.finish();
			return;
		}
		
	
		setContentView( R.layout.shape_simplity);
		this.titleBar = new TitleBar( this );
		
		infoText = (TextView)findViewById( R.id.textView_info );
		simTypeText = (TextView)findViewById( R.id.textView_sim_type );
		simPtText = (TextView)findViewById( R.id.textView_sim_pt );
		simTypeButton = (Button)findViewById( R.id.btn_sim_type );
		simPtEdit = (EditText)findViewById( R.id.edit_sim_pt );
		
		InitText();
		holeCount = 0;
		minPoints = 10;
		int[] numRing = new int[1];
		int[] numHole = new int[1];
		int[] minPt= new int[1];
		
		// Each one-element array is an out-parameter that the native call fills.
		VcMapShape shp = JNIOMapSrv.GetShapeRingNum(objId, numRing, numHole, minPt);
		minPoints = minPt[0];
		holeCount = numHole[0];
		shapeCount = shp.nMtp;

		ViewUtil.setText(simTypeButton,  simTypeNames[simType]);
		simTypeButton.setOnClickListener(this);
		
		titleBar.bindListener( this, true );
		if( shp.nMtp > 10000 ) // 顶点数大于10000的图形默认使用等距简化
			simType = 2;
		// Sets the label again because simType may have changed to 2 after the first label was
		// set; UpdateInfo below reads that value.
		ViewUtil.setText(simTypeButton,  simTypeNames[simType]);
		
		
    	UpdateInfo();
		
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
	
	@Override
	protected void onActivityResult( int requestCode, int resultCode, Intent data )
	{
		super.onActivityResult(requestCode, resultCode, data);
	
		if( ViewUtil.handleActivityResult(this, requestCode, resultCode, data) >= 0 )
		{
			return;
		}
		
		ViewUtil.getResultBundle(resultCode, data);

	}
	
	boolean InitBundleData(	)
	{
		
		Bundle bundle = this.getIntent( ).getExtras( );

		if( bundle == null )
		{
			LogUtil.logError(this, "InitBundleData bundle == null");
			
			return false;
		}
		objId = bundle.getInt("idObj");
    	
		return true;
	}
    
	void InitText( )
	{
		ViewUtil.setText(titleBar.titleText, StringRes.get("图形简化"));
		ViewUtil.setText(titleBar.rightButton, StringRes.get("确定"));
		ViewUtil.setText(simTypeText, StringRes.get("简化方式"));
		ViewUtil.setText(simPtText, StringRes.get("目标点数"));

		ViewUtil.setHint(simPtEdit, StringRes.get("请输入"));
	
	}
    void UpdateInfo(){

    	String inText = StringRes.get("顶点个数")+StringRes.format(":%d\n",shapeCount);

    	// With fewer than 10 vertices, confirm is disabled and the target field is never filled,
    	// so it keeps only its hint.
    	if( shapeCount < 10)
    	{
    			inText += StringRes.formatArgs( StringRes.getWithCount("少于%1个顶点的图形不支持简化操作。",10L), 10);
    			titleBar.rightButton.setEnabled(false);
				ViewUtil.setText(infoText,inText);
				return ;
    	}
    	// Default target: halve 100 until it is below shapeCount, then raise it to minPoints.
    	// Example: shapeCount 30 gives 100, 50, 25, so 25. With minPoints 12, shapeCount 10 ends
    	// at 6 and is raised to 12.
    	int ptn = 100;
    	while(ptn >= shapeCount)
    	{
    		ptn/=2;
    	}
    	if( ptn < minPoints)
    		ptn = minPoints;
    	ViewUtil.setText(simPtEdit, StringRes.format("%d",ptn));
    	
    	// Type 2 adds no explanation text; type 1 also warns about holes when the shape has any.
    	int ntpe=simType;
    	if( holeCount > 0 && ntpe == 1 )
    		inText += StringRes.get("该简化方式将忽略镂空部分信息。");

    	if( ntpe==0 )
    		inText += StringRes.get("[保留原轮廓]方案将最大程度保留原有图形的轮廓，但可能会丢失部分图形区域。且目标点数越少丢失越严重。");
    	else if( ntpe==1 )
    		inText += StringRes.get("[包含原区域]方案将完整包含原图形区域，但会一定程度增加图形区域范围。且目标点数越少区域范围增加越多。");
    	ViewUtil.setText(infoText,inText);
    }
   

	@Override
	public void onClick(View v) 
	{
		if( v == titleBar.leftButton )
		{
			finish();
		}
		else if( v == titleBar.rightButton )
		{
			String buf = ViewUtil.getText(simPtEdit).trim();
    		if( buf.isEmpty() )
            {
    			oFun.showMessage( this,StringRes.get("目标点数不能为空") );
    			return;
    		}

    		// Accepted range is minPoints inclusive to shapeCount exclusive; for example,
    		// minPoints 12 and shapeCount 30 accept 12 through 29.
    		int newPointsCount = JNIOCommon.atoi(buf);           	      	
			if( newPointsCount < minPoints || newPointsCount >= shapeCount )
		    {
		    	oFun.showMessage( this,StringRes.formatArgs(StringRes.get("目标点数范围必须在(%1 - %2)之间"), minPoints, shapeCount) );

		    	return;
		    }
			
			// On success the activity closes with an empty result; on failure it stays open so the
			// user can try another target or method.
			if(JNIOMapSrv.SimplifyMapShape(objId, newPointsCount,simType ) )
				ViewUtil.finishWithResult(this, null);
			else
				oFun.showMessage( this,StringRes.get("操作失败") );
				
		}
		else if( v == simTypeButton  )
		{
			DialogInterface.OnClickListener listener = (dlg,wetchidx) -> {onSimTypeSelected(dlg,wetchidx);};
					
			oFun.showSingleChoice(this, simTypeNames, StringRes.get("简化方式"), Gravity.CENTER, this.simType, listener, null);
		}

	}
	
	/**
	 * which is the chosen dialog index; UpdateInfo runs before the dialog is dismissed and
	 * replaces any target the user typed.
	 */
	private void onSimTypeSelected(
			DialogInterface dialog, int which)
	{
		this.simType = which;
		ViewUtil.setText(simTypeButton,  simTypeNames[which]);
    	UpdateInfo();
		dialog.dismiss();
	}

}
