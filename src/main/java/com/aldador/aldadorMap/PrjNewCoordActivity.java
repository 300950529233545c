/*
 * Creates or edits a user coordinate system from WKT or Proj source text. `loadBundle` takes a
 * `VcSysCrs`, an optional `VcCrsNode` and a create flag; `onCreate` then fills the name, the
 * parameters and the per-mode text. `wktText` and `projText` hold the text for each mode, while
 * `mode` picks which one the edit box shows, and `setMode` and `verifyCrs` copy the box back into
 * them. `verifyCrs` sets `crsType`, which the parameter switch and save both check. Save runs the
 * checks, writes `sysCrs`, calls `JNIOMapLib.SetUserCrs` and returns a result bundle.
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
import android.widget.LinearLayout;
import android.widget.TextView;

import com.aldador.aldadorLib.SlipButton;
import com.aldador.aldadorLib.StrUtil;

public class PrjNewCoordActivity extends BaseActivity
	implements View.OnClickListener, SlipButton.OnToggleListener
{
	VcSysCrs sysCrs;
	VcCrsNode crsNode;
	
	TitleBar titleBar;
	MyEditText wktEdit;
	EditText nameEdit;
	TextView label1, modeLabel, nameLabel, paramLabel;
	LinearLayout sourceLayout, paramLayout;
	Button modeButton, paramButton,verifyButton, saveButton;
	SlipButton useParamSwitch;
	
    /**
     * Request code sent to `PrjSetParamActivity` and matched in `onActivityResult`.
     */
    final int requestSevenParam = 10001;
    /**
     * The index equals the mode value: 0 is WKT, 1 is Proj. It is used both for the button label
     * and for the single-choice dialog.
     */
    String modeNames[] = { StrUtil.translate( "WKT文本" ), StrUtil.translate( "Proj字符串" ) };

	boolean createPrj = false;
	/**
	 * Stays -1 until a `verifyCrs` succeeds; a failed verify leaves the previous value.
	 */
	int crsType = -1;
    int wktMode = 0, projMode = 1;
    
    /**
     * The `Orig` strings keep the loaded text, so save can tell whether the source was edited.
     */
    String crsName = "", wktText = "", wktOrig = "", projText = "", projOrig = "";
	int mode = 0;
	
	/**
	 * `getSerializable` returns null for a missing key and `getBoolean` returns false, so a
	 * missing flag means edit mode.
	 */
	boolean loadBundle( )
	{
		Bundle bundle;
		bundle = getIntent( ).getExtras( );
	    if ( bundle == null )
	    {
	        LogUtil.logError( this,"InitBundleData bundle == null" );
	        return false;
	    }

        sysCrs = ( VcSysCrs )bundle.getSerializable( "oSysCrs" );
        crsNode = ( VcCrsNode )bundle.getSerializable( "oCrsNode" );
        createPrj = bundle.getBoolean( "bCreatePrj" );

	    return true;
	}
	
	void initViews( )
	{
		ViewUtil.setText( titleBar.titleText, StrUtil.translate( createPrj ? "新建坐标系" : "编辑坐标系" ) );
		ViewUtil.setText( titleBar.rightButton, StrUtil.translate( "保存" ) );
		ViewUtil.setText( saveButton, StrUtil.translate( "保存" ) );
		ViewUtil.setText( modeLabel, StrUtil.translate( "创建方式" ) );
		ViewUtil.setText( nameLabel, StrUtil.translate( "名称" ) );
		ViewUtil.setText( paramLabel, StrUtil.translate( "七参数/四参数" ) );
		ViewUtil.setHint( wktEdit, StrUtil.translate( "请输入" ) );
	}
	
	/**
	 * Copies the edit box into the current mode's buffer first, so save uses the latest text
	 * without a mode switch. The native call returns null on success; otherwise its bytes are the
	 * error text, which goes into `pErrStr[0]`. `crsType` is updated only on success.
	 */
	boolean verifyCrs( String[] pErrStr )
	{
		boolean bRt = true;
		String s = ViewUtil.getText( wktEdit );
		if ( mode == wktMode )
		{
			wktText = s;
		} else if ( mode == projMode )
		{
			projText = s; 
		}
		int[] pTypeOut = { 0 };
		byte[] pTestText = JNIOMapLib.CreateProjSys( mode, StringUtil.strToBytes( s ), pTypeOut );
		if ( pTestText != null ) bRt = false;
		if ( !bRt )
		{
			pErrStr[0] = StringUtil.bytesToStr( pTestText );
			return bRt;
		}
		crsType = pTypeOut[0];
		return bRt;
	}
	
	/**
	 * Turns each '\n' into "\r\n" and drops a '\r' that is followed by '\r' or '\n'. Example:
	 * "A\r\nB" drops the '\r' at index 1, then writes "\r\n", giving "A\r\nB"; "A\r\rB" gives
	 * "A\rB". A final '\r' is kept because `ii < len - 1` fails.
	 */
	String normalizeWkt( String wktText )
	{
		final char lf = '\n', rt = '\r';
		StringBuilder sb = new StringBuilder( );
		int len = wktText.length( );
		for ( int ii = 0; ii < len; ii++ )
		{
			if ( wktText.charAt(ii) == lf )
			{
				sb.append( "\r\n" );
			} else
			{
				if ( wktText.charAt( ii ) == rt && ii < len - 1 )
				{
					if ( wktText.charAt( ii+1 ) == rt || wktText.charAt( ii+1 ) == lf )
					{
						continue;
					}
				}
				sb.append( wktText.charAt( ii ) );
			}
		}
		return sb.toString( );
	}
	
    @Override
    public void onToggle( View v, boolean bUse )
    {
    	// Verifies only to refresh `crsType`, and ignores the result. Text that fails verification
    	// keeps the old type (-1 at first), so turning the switch on is refused.
    	String[] pErrStr = new String[] { "" };
		verifyCrs( pErrStr );
		// Turning the switch off is never refused.
		if ( bUse && crsType != PrjSysSetActivity.eProjCrsType.eCrsPlane.ordinal( ) )
		{
			oFun.showMessage( this, null, StrUtil.translate( "平面坐标系才支持设置七/四参数！" ) );
			useParamSwitch.setCheck( false );
			return;
		}
    	sysCrs.param.bUse = bUse;
    	ViewUtil.setVisibility( paramLayout, bUse ? View.VISIBLE : View.GONE );
    }
	
	public void setMode( int iMode )
	{
		// The outgoing mode's text is saved before `mode` changes; without this, edits made in
		// that mode would be lost on the switch.
		String s = ViewUtil.getText( wktEdit );
		if ( mode == wktMode )
		{
			wktText = s;
		} else if ( mode == projMode )
		{
			projText = s; 
		}
		
		mode = iMode;
		ViewUtil.setText( wktEdit, iMode == wktMode ? wktText : projText );		
	}
	
	@ Override
    protected void onActivityResult( int requestCode, int resultCode, Intent data )
    {
        super.onActivityResult( requestCode, resultCode, data );
        if ( ViewUtil.handleActivityResult( this, requestCode, resultCode, data ) >= 0 )
        {
        	return;
        }
        Bundle bundle = ViewUtil.getResultBundle( resultCode, data );
        if ( bundle == null ) return;
		switch( requestCode )
		{   
		case requestSevenParam:
			// Replaces the `param` object with the deserialized one from the parameter screen.
			sysCrs.param = ( VcCrsSevenParam )bundle.getSerializable( "oCrsSevenParam" );
			break;
		}
        return;
	}

    public void onClick( View v )
    {
    	if ( v == titleBar.backButton )
    	{
    		finish( );
    		return;
    	}
    	// Checks run in order: verify (which also refreshes the text buffers and `crsType`), the
    	// plane-only parameter rule, an empty name, then the name's byte length.
    	if ( v == titleBar.rightButton || v == saveButton )
    	{
    		byte[] pNewName;
    		crsName = ViewUtil.getText( nameEdit );
        	if ( !verifyCrs( new String[] { "" } ) )
        	{
        		oFun.showMessage( this, null, StrUtil.translate( "坐标系验证不通过！" ) );
        		return;
        	}
        	if ( useParamSwitch.getCheck( ) && crsType != PrjSysSetActivity.eProjCrsType.eCrsPlane.ordinal( ) )
        	{
        		oFun.showMessage( this, null, StrUtil.translate( "平面坐标系才支持设置七/四参数！" ) );
        		useParamSwitch.setCheck( false );
        		return;
        	}
        	if ( crsName.isEmpty( ) )
        	{
        		oFun.showMessage( this, null, StrUtil.translate( "坐标系名称不能为空！" ) );
        		return;
        	}
        	// Mode 0 maps to the `eWkt` ordinal; any other mode maps to `eProj`.
        	int iNewType = mode == 0 ? PrjSysSetActivity.eProjSrcType.eWkt.ordinal( ) : PrjSysSetActivity.eProjSrcType.eProj.ordinal( );
        	pNewName = StringUtil.strToBytes( crsName );
        	// The limit counts bytes from `strToBytes`, not characters, so a name of 99 bytes
        	// passes and 100 is refused.
        	if ( pNewName.length > 99 )
        	{
        		oFun.showMessage( this, null, StrUtil.translate( "坐标系名称长度过长！" ) );
        		return;
        	}

        	// `newProj` comes from the buffer that `verifyCrs` just updated.
        	String newProj = iNewType == PrjSysSetActivity.eProjSrcType.eWkt.ordinal( ) ? wktText : projText;
        	String oldProj = iNewType == PrjSysSetActivity.eProjSrcType.eWkt.ordinal( ) ? wktOrig : projOrig;
        	sysCrs.iType = iNewType;
        	sysCrs.strProj = newProj;
        	sysCrs.strName = crsName;
        	sysCrs.param.bUse = useParamSwitch.getCheck( );
        	if ( !createPrj )
        	{
        		// `sameName` is false when `crsNode` is null, so the `&&` below stops before
        		// reading `crsNode.iProjType`. The parameters are compared with `==`, which checks
        		// object identity.
        		boolean sameName = crsNode != null && crsName.equals( crsNode.name );
        		boolean sameProj = newProj.equals( oldProj );
        		if ( sameName && iNewType == crsNode.iProjType && sameProj && sysCrs.param == crsNode.sevenParam )
        		{
        			finish( );
        			return;
        		}
        		// Edits keep the node's wkid; with no node the wkid is set to empty.
        		if ( crsNode == null )
        		{
        			sysCrs.strWkid = "";
        		} else
        		{
        			sysCrs.strWkid = crsNode.wkid;
        		}
        	}
        	
        	byte[] pProjSrcTxt = StringUtil.strToBytes( newProj );
        	
        	byte[] pRet = JNIOMapLib.SetUserCrs( pNewName, pProjSrcTxt, sysCrs, crsNode, iNewType );
        	String strRet = StringUtil.bytesToStr( pRet );
    		// A null or empty reply from `SetUserCrs` means success; any other text is shown as
    		// the error and the screen stays open.
    		if ( strRet != null && !strRet.isEmpty( ) )
    		{
				oFun.showMessage( this, null, strRet );
    			return;
    		}

			
    		Bundle bundle = new Bundle( );
    		bundle.putString( "mProjSysName", crsName );
    		bundle.putSerializable( "oSysCrs", sysCrs );
    		bundle.putBoolean( "bCreatePrj", createPrj );
    		ViewUtil.finishWithResult( this, bundle );
    		return;
    	}
    	if ( v == modeButton )
    	{
            // `which` is the chosen index, which is used as the new mode; `setMode` saves the old
            // mode's text before showing the new one.
            DialogInterface.OnClickListener clickListener =  ( dlg, which ) -> 
            {
    			ViewUtil.setText( modeButton, modeNames[which] );
    			setMode( which );
    			dlg.dismiss( );
            };    		

			oFun.showSingleChoice( this, modeNames,
					StrUtil.translate( "创建方式" ), Gravity.CENTER, mode, clickListener, null );
			return;
    	}
    	if ( v == paramButton )
    	{
			Bundle bundle = new Bundle( );			
			// Sends the current parameter object; a returned one replaces it in
			// `onActivityResult`.
			bundle.putSerializable( "oCrsSevenParam", sysCrs.param );
			ViewUtil.startActivityForResult( this, PrjSetParamActivity.class, requestSevenParam, bundle );
    		return;
    	}
    	if ( v == verifyButton )
    	{
			String[] pErrStr = new String[] { "" };
			String s;
    		if ( verifyCrs( pErrStr ) )
    		{
    			s = StrUtil.translate( "验证成功!" );
    		} else
    		{
    			s = StrUtil.translate( "验证不通过!" );
    			// Error text from the native verify is added after the message only when it is not
    			// empty.
    			if ( !pErrStr[0].isEmpty( ) )
    			{
    				s += "\r\n" + pErrStr[0];
    			}
    		}
			oFun.showMessage( this, null, s );
    		return;
    	}
    }
    
    public void onConfigurationChanged( Configuration newConfig )
    {
    	super.onConfigurationChanged( newConfig );
    	return;
    }

	@ Override
	protected void onCreate( Bundle savedInstanceState )
	{
		super.onCreate( savedInstanceState );

		// The extras must load before any view is built; if there is no bundle, the activity ends.
		if ( !loadBundle( ) )
		{
			finish( );
			return;
		}
		
		setContentView( LayoutRes.prj_new_coord );

		titleBar = new TitleBar( this );
		wktEdit = ( MyEditText )findViewById( ResourceIds.edit_projText );
		nameEdit = ( EditText )findViewById( ResourceIds.edit_crsName );
		label1 = ( TextView )findViewById( ResourceIds.textView_projLabel );
		modeLabel = ( TextView )findViewById( ResourceIds.textView_createMode );
		nameLabel = ( TextView )findViewById( ResourceIds.textView_crsName );
		paramLabel = ( TextView )findViewById( ResourceIds.textView_sevenParam );
		modeButton = ( Button )findViewById( ResourceIds.btn_createMode );
		paramButton = ( Button )findViewById( ResourceIds.btn_sevenParam );
		verifyButton = ( Button )findViewById( ResourceIds.btn_verify );
		saveButton = ( Button )findViewById( ResourceIds.btn_save );
		useParamSwitch = ( SlipButton )findViewById( ResourceIds.slipButton_sevenParam );
		sourceLayout = ( LinearLayout )findViewById( ResourceIds.layout_projSource );
		paramLayout = ( LinearLayout )findViewById( ResourceIds.layout_sevenParam );
		
		//有需要翻译的地方在这里加上
		initViews( );
				
		titleBar.bindClickListener( this, true );
		modeButton.setOnClickListener( this );
		paramButton.setOnClickListener( this );
		verifyButton.setOnClickListener( this );
		saveButton.setOnClickListener( this );
		useParamSwitch.setOnSlipChangedListener( this );
		
		// Sets the label for mode 0 before the node's source type can change the mode; it is set
		// again at the end.
		ViewUtil.setText( modeButton, modeNames[mode] );
		//传入坐标系节点时，显示其名称和参数
		if ( crsNode != null )
		{
			crsName = crsNode.name;
			// A fresh parameter object is filled from the node. The `dFourParam` array is assigned
			// by reference, so the change from 0 to 1 below is visible through both `crsNode` and
			// `sysCrs`.
			sysCrs.param = new VcCrsSevenParam( );
			sysCrs.param.bUse = crsNode.sevenParam.bUse;
			sysCrs.param.dSevenParam = crsNode.sevenParam.dSevenParam;
			if ( crsNode.sevenParam.dFourParam[3] == 0 )
			{
				crsNode.sevenParam.dFourParam[3] = 1;
			}
			sysCrs.param.dFourParam = crsNode.sevenParam.dFourParam;
			ViewUtil.setText( nameEdit, crsNode.name );
			useParamSwitch.setCheck( crsNode.sevenParam.bUse );
			if ( crsNode.sevenParam.bUse )
			{
				ViewUtil.setVisibility( paramLayout, View.VISIBLE );
			}
		}
		
		// When creating, only an EPSG node loads starting text, exported as WKT from its wkid; the
		// mode is always WKT.
		if ( createPrj )
		{//新建坐标系
			if ( crsNode != null )
			{
				if ( crsNode.iProjType == PrjSysSetActivity.eProjSrcType.eEpsg.ordinal( ) )
				{
					byte[] pProjTxt = JNIOMapLib.ExportWKTFromStr( StringUtil.strToBytes( crsNode.wkid ), crsNode.iProjType );
					String projTxtLoaded = StringUtil.bytesToStr( pProjTxt );

					projTxtLoaded = normalizeWkt( projTxtLoaded );
					wktText = projTxtLoaded;
					wktOrig = projTxtLoaded;
				}
			}
			mode = 0;
		} else
		{//编辑坐标系
			if ( crsNode != null )
			{
				// When editing, `sysCrs.iType` picks the source. An EPSG source is exported to WKT
				// from `crsNode.proj`, while WKT or Proj text is normalized directly. `Orig` is
				// set equal to the text, so an untouched save counts as unchanged.
				if ( sysCrs.iType == PrjSysSetActivity.eProjSrcType.eEpsg.ordinal( ) )
				{
					byte[] pProjTxt = JNIOMapLib.ExportWKTFromStr( StringUtil.strToBytes( crsNode.proj ), sysCrs.iType );
					String projTxtLoaded = StringUtil.bytesToStr( pProjTxt );
					projTxtLoaded = normalizeWkt( projTxtLoaded );
					wktText = projTxtLoaded;
					wktOrig = projTxtLoaded;
					mode = 0;
				} else if ( sysCrs.iType == PrjSysSetActivity.eProjSrcType.eWkt.ordinal( ) )
				{
					wktText = normalizeWkt( crsNode.proj );
					wktOrig = normalizeWkt( crsNode.proj );
					mode = 0;
				} else if ( sysCrs.iType == PrjSysSetActivity.eProjSrcType.eProj.ordinal( ) )
				{
					projText = normalizeWkt( crsNode.proj );
					projOrig = normalizeWkt( crsNode.proj );
					mode = 1;
				}
			}							
		}
		ViewUtil.setText( wktEdit, mode == 0 ? wktText :  projText );
		ViewUtil.setText( modeButton, modeNames[mode] );
		// Reloads the edit box from the buffer of the same mode; since the box was just filled
		// from that buffer, nothing changes.
		setMode( mode );
		return;
	}

    @Override
    protected void onDestroy( )
    {
    	super.onDestroy( );
    	return;
    }
}
