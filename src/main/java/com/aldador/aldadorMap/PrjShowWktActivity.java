/*
 * Shows a projection's name and its WKT text, both read from the intent extras, in a field that
 * cannot take focus, plus a button that copies the WKT. onCreate loads the extras, binds the
 * views, fills them through initViews, turns off focus on the text field and wires the copy
 * button. Back finishes the activity.
 */
package com.aldador.aldadorMap;

import android.content.Intent;
import android.content.res.Configuration;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.aldador.aldadorLib.StrUtil;

public class PrjShowWktActivity extends BaseActivity implements View.OnClickListener
{
	//获取控件
    TitleBar titleBar;
	MyEditText wktEdit;
	TextView projNameLabel;
	Button copyButton;

	/**
	 * The empty defaults are replaced by the getString results, which are null when a key is
	 * absent.
	 */
	String projSysName = "";
	String projWkt = "";

    /**
     * Returns false only when the intent carries no extras, so onCreate can finish the activity
     * instead of showing empty views.
     */
    boolean loadExtrasFromIntent() {
        Bundle bundle = getIntent().getExtras();
        if( null == bundle ) {
            LogUtil.error(this,"InitBundleData bundle == null");
            return false;
        }

        projSysName = bundle.getString("mProjSysName");
        projWkt = bundle.getString("mProjWkt");

        return true;

    }

    void initViews() {
        ViewUtil.setText(titleBar.titleText, projSysName);
        ViewUtil.setText(titleBar.confirmButton, StrUtil.get("保存"));
        ViewUtil.setText(projNameLabel, projSysName);
        ViewUtil.setText(wktEdit, projWkt);
        ViewUtil.setText(copyButton, StrUtil.get("复制到剪切板"));
        ViewUtil.setHint(wktEdit, StrUtil.get("请输入"));
    }

    @Override 
    protected void onActivityResult(int requestCode, int resultCode, Intent data)
    {
        super.onActivityResult(requestCode, resultCode, data);

        if( ViewUtil.handleActivityResult(this, requestCode, resultCode, data) >= 0 ) {
            return;
        }
        ViewUtil.handleFallbackResult(resultCode, data);
    }

    @Override
    public void onClick(View v) {
        if( v == titleBar.backButton) {
            finish();
            return;
        }

        // Copies the loaded projWkt string rather than reading the field; the field cannot take
        // focus, so the two match.
        if( v == copyButton) {
        	oFun.copyText(this, projWkt, StrUtil.get("复制完成"));
        }
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig){
        super.onConfigurationChanged(newConfig);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        do{
            // Without extras the layout is skipped, and the break leads to finish().
            if (!loadExtrasFromIntent()) break;

            setContentView(LayoutRes.prjShowWktLayout);

            titleBar = new TitleBar(this);
            wktEdit = findViewById(ResourceIds.wktEditId);
            projNameLabel = findViewById(ResourceIds.projNameLabelId);
            copyButton = findViewById(ResourceIds.copyButtonId);
            wktEdit = findViewById(ResourceIds.wktEditId);

            initViews();

	        // Both focus flags are cleared, so the text cannot receive focus by touch or by key
	        // navigation and cannot be edited.
	        wktEdit.setFocusable(false);
	        wktEdit.setFocusableInTouchMode(false);
            
            titleBar.setup(this, false);

            copyButton.setOnClickListener(this);

            return;
        } while (false);
        finish();
    }


    @Override
    protected void onDestroy() {
        super.onDestroy();
    }

}
