/*
 * Lets the user edit one 3D model material's diffuse, ambient and specular colours, shininess and
 * transparency, and returns the edited material to the caller. onCreate reads the material and
 * model data from the intent extras, binds the views, then showMaterial copies the material's
 * float channels into the three colour fields and the text boxes. The colour buttons open a picker
 * seeded with the stored field; the picker callbacks update both the button background and the
 * field. saveMaterial validates the text boxes, writes the fields back into the same material
 * object and finishes with it in a result bundle.
 */
package com.aldador.aldadorMap;

import android.content.Intent;
import android.content.res.Configuration;
import android.graphics.Color;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.TextView;

import com.aldador.aldadorLib.ColorPickCallback;
import com.aldador.aldadorLib.StringRes;

public class Set3dModelMaterialActivity extends BaseActivity2
		implements View.OnClickListener {

	Button okButton;
	Button cancelButton;
	ImageButton diffuseButton;
	ImageButton ambientButton;
	ImageButton specularButton;
	
	EditText shininessEdit;
	EditText transparencyEdit;
	EditText texEdit;
	
	TextView diffuseLabel;
	TextView ambientLabel;	
	TextView specularLabel;
	TextView shininessLabel;
	TextView transparencyLabel;	
	TextView titleView;	
	TextView texLabel;	
	Button backButton;
	VcDaeMaterial material = null;
	VcMapModelData modelData = null;
	/**
	 * The three colour fields below hold colours in the form returned by
	 * StringUtil.convertColor(..., false); that form is what is handed to the picker and later to
	 * toFloat4.
	 */
	int pickedColor = 0;
	int diffuseColor = 0;
	int ambientColor = 0;
	int specularColor = 0;
	
	/**
	 * The picker delivers an Integer; the button shows it unchanged while the field keeps the
	 * converted form used by saveMaterial.
	 */
	private void onAmbientColorPicked(Object ColorObj) {
		int color = ((Integer) ColorObj).intValue();
		ambientButton.setBackgroundColor(color);
		ambientColor = StringUtil.convertColor(color, false);
	}

	private void onDiffuseColorPicked(Object ColorObj) {
		int color = ((Integer) ColorObj).intValue();
		diffuseButton.setBackgroundColor(color);
		diffuseColor = StringUtil.convertColor(color, false);
	}
	
	private void onSpecularColorPicked(Object ColorObj) {
		int color = ((Integer) ColorObj).intValue();
		specularButton.setBackgroundColor(color);
		specularColor = StringUtil.convertColor(color, false);
	}	
	
	/**
	 * Red, green and blue are scaled from 0..1 to 0..255 and truncated, e.g. r = 0.5 gives 127;
	 * the alpha argument is the integer part of a as stored, without scaling.
	 */
	public int toArgb(VcDaeFloat4 vVf) {
		return Color.argb((int)vVf.a, (int)(vVf.r*255), (int)(vVf.g*255), (int)(vVf.b*255));
	}
	/**
	 * Writes only r, g and b into the passed object and returns that same object, leaving a
	 * untouched; each channel is a byte of the converted colour divided by 255, e.g. a byte of
	 * 0x80 (128) becomes about 0.502.
	 */
	public VcDaeFloat4 toFloat4(int argb, VcDaeFloat4 vOutVf) {		
		vOutVf.r = (float)(((StringUtil.convertColor(argb, false) >> 16) & 0xff) / 255.0);
		vOutVf.g = (float)(((StringUtil.convertColor(argb, false) >> 8) & 0xff) / 255.0);
		vOutVf.b = (float)((StringUtil.convertColor(argb, false) & 0xff) / 255.0);
		
		return vOutVf;
	}	
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		// readInitData must run before the layout is set, since showMaterial below needs the
		// material it loads.
		if ( !readInitData() ) {
			finish();
			return;
		}	
		setContentView(R.layout.threed_model_detail_set);
		titleView = (TextView) findViewById(R.id.textView_title);		
		
		backButton	= (Button) findViewById(R.id.btn_back);
		okButton	= (Button) findViewById(R.id.btn_ok);		
		cancelButton	= (Button) findViewById(R.id.btn_cancle);
		diffuseButton	= (ImageButton) findViewById(R.id.imgbtn_diffuse);
		ambientButton	= (ImageButton) findViewById(R.id.imgbtn_ambient);
		specularButton	= (ImageButton) findViewById(R.id.imgbtn_specular);
		shininessEdit	= (EditText) findViewById(R.id.editText_shininess);
		transparencyEdit	= (EditText) findViewById(R.id.editText_transparency);
		texEdit	= (EditText) findViewById(R.id.editText_tex);
		
		// initViews uses titleView and the buttons found above, so it has to run after those
		// lookups.
		initViews();
		
		backButton.setOnClickListener(this);
		okButton.setOnClickListener(this);		
		cancelButton.setOnClickListener(this);
		diffuseButton.setOnClickListener(this);
		ambientButton.setOnClickListener(this);
		specularButton.setOnClickListener(this);

		showMaterial(material);
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
	}
	
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// A non-negative return means the helper consumed this result, so nothing further is done.
		if (ViewUtil.handleActivityResult(this, requestCode, resultCode, data) >= 0) {
			return;
		}
		ViewUtil.getResultBundle(resultCode, data);
	}
	
	/**
	 * Returns false when there are no extras or no material entry; modelData may still be null
	 * here and is only used for the texture name lookup.
	 */
	boolean readInitData() {
		Bundle bundle = getIntent().getExtras();
		if (bundle == null) {
			LogUtil.error(this, "InitBundleData bundle == null");
			finish();
			return false;
		}	
		modelData = (VcMapModelData)bundle.getSerializable(Set3dModelActivity.KEY_MODEL_DATA);
		material = (VcDaeMaterial)bundle.getSerializable(Set3dModelDetailActivity.KEY_DAE_MATERIAL);
		
		return material != null ? true: false;
	}
	
	void initViews() {
		diffuseLabel	= (TextView) findViewById(R.id.textView_diffuse);
		ambientLabel	= (TextView) findViewById(R.id.textView_ambient);
		specularLabel	= (TextView) findViewById(R.id.textView_specular);
		shininessLabel	= (TextView) findViewById(R.id.textView_shininess);	
		transparencyLabel = (TextView) findViewById(R.id.textView_transparency);
		texLabel = (TextView) findViewById(R.id.textView_tex);
		
		ViewUtil.setText(titleView, StringRes.translate("材质设置"));
		ViewUtil.setText(diffuseLabel, StringRes.translate("颜色"));
		ViewUtil.setText(ambientLabel, StringRes.translate("环境光"));
		ViewUtil.setText(specularLabel, StringRes.translate("高亮光"));
		ViewUtil.setText(shininessLabel, StringRes.translate("高亮指数"));
		ViewUtil.setText(transparencyLabel, StringRes.translate("透射率"));
		ViewUtil.setText(texLabel, StringRes.translate("纹理"));
		
		ViewUtil.setText(cancelButton, StringRes.translate("取消"));
		ViewUtil.setText(okButton, StringRes.translate("确定"));
		// The texture name is display-only; saveMaterial reads it only to decide whether the
		// diffuse colour is taken from the picker.
		texEdit.setEnabled(false);
	}

	@Override
	public void onClick(View v) {
		if ( v == backButton ) {
			finish();
		} else if ( v == okButton ) {
			saveMaterial();
		} else if ( v == ambientButton ) {
			oFun.showColorPicker(this, ambientColor, new ColorPickCallback() {
	            public void onCallback(Object ColorObj) {
	            	onAmbientColorPicked(ColorObj);
	            }
	        });
		} else if ( v == diffuseButton ) {
			oFun.showColorPicker(this, diffuseColor, new ColorPickCallback() {
	            public void onCallback(Object ColorObj) {
	            	onDiffuseColorPicked(ColorObj);
	            }
	        });
		} else if ( v == specularButton ) {
			oFun.showColorPicker(this, specularColor, new ColorPickCallback() {
	            public void onCallback(Object ColorObj) {
	            	onSpecularColorPicked(ColorObj);
	            }
	        });
		} if ( v == cancelButton ) {
			finish();
		}
	}
	
	/**
	 * Both checks run before anything is written, so an out-of-range value leaves the material
	 * unchanged and the screen open.
	 */
	public void saveMaterial() {

		float trans = (float)JNIOCommon.atof(ViewUtil.getText(transparencyEdit));
		if ( trans <0 || trans >1 ) {
			oFun.showMessage(this, null, StringRes.translate("透射率必须在[0-1]之间"));
			return;
		}

		float shininess = (float)JNIOCommon.atof(ViewUtil.getText(shininessEdit));
		if ( shininess <0 || shininess >10000 ) {
			oFun.showMessage(this, null, StringRes.translate("高光指数必须在[0-10000]之间"));
			return;
		}
		
		if ( ViewUtil.getText(texEdit).isEmpty() ) {
			// With a texture shown the diffuse button is disabled, so its colour is kept as loaded
			// rather than overwritten.
			material.f4Diffuse = toFloat4(diffuseColor, material.f4Diffuse);
		}
		
		// Transparency is stored as the inverse of diffuse alpha, e.g. an entry of 0.25 gives
		// alpha 0.75.
		material.f4Diffuse.a = 1.0f-trans;
		// A shininess of 0 keeps the existing specular colour instead of the picked one.
		if ( shininess > 0.f ) {
			material.f4Specular = toFloat4(specularColor, material.f4Specular);	
		}
		material.fShininess = shininess;
		material.f4Ambient = toFloat4(ambientColor, material.f4Ambient);
		
		Bundle bundle = new Bundle();
		bundle.putSerializable(Set3dModelDetailActivity.KEY_DAE_MATERIAL, material);
		ViewUtil.finishWithResult(this, bundle);
		return;
	}

	public void showMaterial(VcDaeMaterial material) {
		if ( material == null )	return;
		
		// A texture id of 0 or less means no texture name is looked up, so texEdit stays empty and
		// the diffuse colour stays editable.
		if ( material.idTex > 0 ) {
			String texName = JNIOMapSrv.GetDaeModelTexName(modelData, material.idTex);
			if ( texName != null ) {
				ViewUtil.setText(texEdit, texName);
			}				
		}
		
		// Each colour goes float channels to toArgb to convertColor(..., false) into its field,
		// while the button background is converted back with true.
		diffuseColor = StringUtil.convertColor(toArgb(material.f4Diffuse), false);	
		if ( !ViewUtil.getText(texEdit).isEmpty() ) {
			diffuseButton.setEnabled(false);
		} else {
			diffuseButton.setBackgroundColor(StringUtil.convertColor(diffuseColor, true));
		}
		
		ambientColor = StringUtil.convertColor(toArgb(material.f4Ambient), false);	
		ambientButton.setBackgroundColor(StringUtil.convertColor(ambientColor, true));
		
		specularColor = StringUtil.convertColor(toArgb(material.f4Specular), false);	
		specularButton.setBackgroundColor(StringUtil.convertColor(specularColor, true));
		
		ViewUtil.setText(shininessEdit, StringRes.format("%.6f",material.fShininess));
		// Shown as 1 minus diffuse alpha so it matches the conversion in saveMaterial.
		ViewUtil.setText(transparencyEdit, StringRes.format("%.6f",1-material.f4Diffuse.a));		
		
		return;
	}
	
	@Override
	public void onConfigurationChanged(Configuration newConfig) {
		super.onConfigurationChanged(newConfig);
	}
	
	
}
