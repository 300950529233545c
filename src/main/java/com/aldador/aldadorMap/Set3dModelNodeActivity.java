/*
 * Edits a 3D model node's display distance range and its comment, then returns the distances to
 * the caller. readInitData loads the distances, comment and a flag for opening the web editor at
 * once, and fillFields puts them into the edit boxes. The comment can be rebuilt from a picked
 * template (request 104), then edited in the web view (request 105), whose HTML is written back
 * into the comment box. After each change the HTML and phone buttons are refreshed from the
 * comment text, and phones caches the numbers the phone button will list.
 */
package com.aldador.aldadorMap;

import android.content.Intent;
import android.content.res.Configuration;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.aldador.aldadorLib.ActivityHelper;
import com.aldador.aldadorLib.StringRes;

public class Set3dModelNodeActivity extends BaseActivity2 implements View.OnClickListener, View.OnFocusChangeListener {

	TextView titleView; 	
	Button leftButton;
	Button rightButton;
	TextView commentView;
	ImageView tempButton;
	ImageView htmlButton;
	ImageView phoneButton;
	EditText commentEdit;
	TextView dFromLabel;
	TextView dToLabel;
	EditText dFromEdit;
	EditText dToEdit;
	
	boolean showHtml = false;
	double fromDistance;
	double toDistance;
	String comment = null;
	/**
	 * Refreshed by BitmapUtil.updatePhoneButton whenever the comment text may have changed; read
	 * by the phone button click.
	 */
	String[] phones = null;
	
	public void goBack() {
		finish();
	}
	
	boolean fillFields() {
		String name = StringRes.translate("节点设置");
		ViewUtil.setText(titleView, name);
		
		ViewUtil.setText(dFromEdit, StringRes.format("%f", fromDistance));
		ViewUtil.setText(dToEdit, StringRes.format("%f", toDistance));
		ViewUtil.setText(commentEdit, comment);
		
		return true;
	}

	
	/**
	 * The limit is checked against the converted byte length, not the character count, and a
	 * length equal to the limit is rejected, so at most MAX_COMMENT_LEN() - 1 bytes pass. The
	 * result bundle carries the two distances under KEY_MIN_DIST and KEY_MAX_DIST.
	 */
	public void checkAndSave() {
		
		byte[] byte_ = StringUtil.toBytes(ViewUtil.getText(commentEdit));
		if ( byte_.length >= JNIODef.MAX_COMMENT_LEN() ) {
			BitmapUtil.showLengthExceeded(this, StringRes.translate("备注"), 
					JNIODef.MAX_COMMENT_LEN(), byte_.length);
			return;
		}

		Bundle bundle = new Bundle();
		bundle.putDouble(Set3dModelDetailActivity.KEY_MIN_DIST, JNIOCommon.atof(ViewUtil.getText(dFromEdit)));
		bundle.putDouble(Set3dModelDetailActivity.KEY_MAX_DIST, JNIOCommon.atof(ViewUtil.getText(dToEdit)));
		ViewUtil.returnBundle(this, bundle);
	}
	
	/**
	 * Launches the web editor with request code 105, so its result comes back through the 105
	 * branch of onActivityResult.
	 */
	void openTemplateWeb(String html) {
		String json = JNIOMapSrvFunc.GetOmapWebInitJson(0, true);
		
		Bundle bundle = new Bundle();
		bundle.putString(WebActivity.EXTRA_HTML, html);
		bundle.putString(WebActivity.EXTRA_INIT_JSON, json);
		ViewUtil.startForResult(this, WebActivity.class, 105, bundle);
	}
	
    @Override
    protected void onActivityResult(int requestCode, int resultCode,
    		Intent intent) {
        super.onActivityResult(requestCode, resultCode, intent);
        if (ViewUtil.handleActivityResult(this, requestCode, resultCode, intent) >= 0) {
            return;
        }	    
        Bundle bundle = ViewUtil.getResultBundle(resultCode, intent);
        if (bundle == null)
            return;

        // 104: comment template picked, 105: web editor returned
        if (requestCode == 104) {
        	String sTempName = bundle.getString("sTempName");
        	if ( sTempName == null )	return;
        	
        	// The template name is merged into the current comment text, and the result goes
        	// straight to the web editor instead of into the edit box.
        	String html = JNIOMapSrvFunc.ChangeCommentTemplateName(ViewUtil.getText(commentEdit), sTempName);
        	
        	openTemplateWeb(html);
        	
        } else if (requestCode == 105) {
    		String html = bundle.getString(WebActivity.EXTRA_HTML);
    		if ( html != null ) {
    			ViewUtil.setText(commentEdit, html);
    		}
    		// Both buttons are refreshed even when no HTML came back, keeping them in step with
    		// the current comment.
    		BitmapUtil.updateHtmlButton(htmlButton, commentEdit);
    		phones = BitmapUtil.updatePhoneButton(phoneButton, commentEdit);
        }
    }	
	
	@Override
	public void onClick(View v) {
		if ( v == leftButton ) {
			goBack();
		} else if ( v == rightButton ) {
			checkAndSave();
		} else if ( v == tempButton ) {
			Bundle bundle = new Bundle();
			// Requests selection mode from the template manager; its answer arrives as request 104
			// with an sTempName string.
			bundle.putInt("iSelectTemp", 1);
			ViewUtil.startForResult(this, CommentTempMgrActivity.class, 104, bundle);
		} else if ( v == htmlButton ) {
			openTemplateWeb(ViewUtil.getText(commentEdit));
		} else if ( v == phoneButton ) {
			// Ignored while no phone numbers have been found in the comment.
			if ( phones != null && phones.length != 0 )
				TelListActivity.showPhoneList(Set3dModelNodeActivity.this, phones);
		}
	}
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		LogUtil.debug(this, " function onCreate");
		
		// A missing extras bundle closes the screen before any layout is inflated.
		if ( !readInitData() )
		{
			finish();
			return;
		}
		
		setContentView(R.layout.map_model_node_set);
		
		titleView = (TextView) findViewById(R.id.textView_tTitle);		
		leftButton = (Button) findViewById(R.id.btn_titleLeft);
		rightButton = (Button) findViewById(R.id.btn_titleRight);
		commentView = (TextView) findViewById(R.id.textView_comment);
		tempButton = (ImageView) findViewById(R.id.img_commentTemp);
		htmlButton = (ImageView) findViewById(R.id.img_commentHtml);
		phoneButton = (ImageView) findViewById(R.id.img_commentPhone);
		commentEdit = (EditText) findViewById(R.id.edit_comment);
		
		dFromLabel = (TextView) findViewById(R.id.textView_dFrom);
		dToLabel = (TextView) findViewById(R.id.textView_dTo);	
		dFromEdit = (EditText) findViewById(R.id.edit_dFrom);
		dToEdit = (EditText) findViewById(R.id.edit_dTo);	
		
		initLabels();
		
		if (!fillFields()) {
			finish();
			return;
		}

		ViewUtil.setVisibility(rightButton,View.VISIBLE);
		
		leftButton.setOnClickListener(this);
		rightButton.setOnClickListener(this);
		tempButton.setOnClickListener(this);
		htmlButton.setOnClickListener(this);
		phoneButton.setOnClickListener(this);
		ViewUtil.setText(commentEdit, comment);
		oFun.setupCommentEdit(commentEdit);
		
		commentEdit.setOnFocusChangeListener(this);
		// Initial button state is derived from the comment loaded above, before the user edits it.
		phones = BitmapUtil.updatePhoneButton(phoneButton, commentEdit);
		
		ActivityHelper.setup(this);
		BitmapUtil.updateHtmlButton(htmlButton, commentEdit);
		
		// Runs last, after every listener is set, so the web editor opens over a fully prepared
		// screen.
		if ( showHtml ) {
			onClick(htmlButton);
		}		
		
	}
	
	@Override
	public void onFocusChange(View v, boolean hasFocus) {
		if ( v == commentEdit ) {
			// Refreshed on focus loss, so the buttons follow the typed text once editing stops.
			if ( !hasFocus ) {
				BitmapUtil.updateHtmlButton(htmlButton, commentEdit);
				phones = BitmapUtil.updatePhoneButton(phoneButton, commentEdit);
			}
		}
	}	

	@Override
	protected void onDestroy() {
		LogUtil.debug(this, " function onDestroy");
		super.onDestroy();
	}
	
	@Override
	public void onConfigurationChanged(Configuration newConfig) {
		super.onConfigurationChanged(newConfig);
	}

	/**
	 * Returns false only when there are no extras; missing distance entries read as 0.0 and
	 * missing flags as false.
	 */
	boolean readInitData() {
		Bundle bundle = getIntent().getExtras();
		if (bundle == null) {
			LogUtil.error(this, "InitBundleData bundle == null");
			return false;
		}
		
		int index = bundle.getInt(Set3dModelDetailActivity.KEY_NODE_INDEX, 0);
		String modelPath = bundle.getString(Set3dModelDetailActivity.KEY_MODEL_PATH);
		this.fromDistance = bundle.getDouble(Set3dModelDetailActivity.KEY_MIN_DIST);
		this.toDistance = bundle.getDouble(Set3dModelDetailActivity.KEY_MAX_DIST);
		this.comment = bundle.getString(Set3dModelDetailActivity.KEY_COMMENT);
		VcMapModelData modelData = (VcMapModelData)bundle.getSerializable(Set3dModelDetailActivity.KEY_MODEL_DATA);	
		boolean bReturnSaveId = bundle.getBoolean("bReturnSaveId");
		boolean bReturnDelId = bundle.getBoolean("bReturnDelId");
		this.showHtml = bundle.getBoolean("bShowHtml");
		
		return true;
	}
	
	void initLabels() {
		ViewUtil.setText(rightButton, StringRes.translate("保存"));
		ViewUtil.setText(leftButton, StringRes.translate("返回"));
		
		ViewUtil.setText(dFromLabel, StringRes.translate("起始距离"));
		ViewUtil.setText(dToLabel, StringRes.translate("终止距离"));
		
		ViewUtil.setText(commentView, StringRes.translate("备注"));
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Back is consumed and routed through goBack, the same path as the title bar's left
		// button.
		if ( keyCode == KeyEvent.KEYCODE_BACK ) {
			goBack();
			return true;
		}
		return super.onKeyDown(keyCode, event);
	}
}
