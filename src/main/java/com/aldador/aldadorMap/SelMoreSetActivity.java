/*
 * Edits map-service API keys and writes them to the native map service when the user confirms.
 * onCreate loads the stored Tianditu key, its type and the OpenCycle key, then hides the Tianditu
 * section, so only the OpenCycle key and the button to the Google key screen stay usable. In the
 * key-type dialog, choice 1 opens a text input, and only that input's callback sets keyType to 1,
 * so cancelling the input leaves the earlier type. The OK handler checks and saves the Tianditu
 * key when keyType is not 0, resets the stored type to 0 in every case and saves the OpenCycle
 * text.
 */
package com.aldador.aldadorMap;

import android.content.DialogInterface;
import android.content.res.Configuration;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.aldador.aldadorLib.StringRes;

public class SelMoreSetActivity extends BaseActivity2 implements View.OnClickListener {
    Button backButton;
    TextView titleView;
    TextView tiandituKeyLabel;
    Button tiandituKeyTypeButton;
    EditText openCycleKeyEdit;
    RelativeLayout tiandituKeySetLayout;
    TextView openCycleKeyLabel;
    TextView googleKeyLabel;
    Button googleKeySetButton;
    Button okButton;
    /**
     * Working copies loaded from the native service in onCreate; tiandituKey is also the starting
     * text of the key input dialog.
     */
    String tiandituKey = "";
    String openCycleKey = "";
    /**
     * Indexed by keyType, so keyType must stay 0 or 1 whenever it is used as an index.
     */
    String[] keyTypeNames = {
        StringRes.translate("奥维互动地图密钥"),
        StringRes.translate("自己申请的密钥")
    };
    int keyType = 0;

    /**
     * Choice 0 takes effect at once, while choice 1 waits for the input dialog; the choice dialog
     * is dismissed in both cases.
     */
    private void onKeyTypeChosen(DialogInterface dlg, int which) {
        if (which == 1)
            showTiandituKeyInput();
        else {
            keyType = which;
            ViewUtil.setText(tiandituKeyTypeButton, keyTypeNames[which]);
        }
        dlg.dismiss();
    }

    private void onTiandituKeyInput(String s) {
        // Keys longer than 36 characters are cut, e.g. a 40-character paste keeps its first 36;
        // shorter input and empty input pass through unchanged.
        if (!"".equals(s) && s.length() > 36) s = s.substring(0, 36);
        tiandituKey = s;
        keyType = 1;
        ViewUtil.setText(tiandituKeyTypeButton, keyTypeNames[keyType]);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.sel_more_set);

        titleView = findViewById(R.id.textView_title);
        backButton = findViewById(R.id.btn_back);
        okButton = findViewById(R.id.btn_rOK);
        tiandituKeySetLayout = findViewById(R.id.tiandituApiKeySet);
        openCycleKeyLabel = findViewById(R.id.textView_openCycleApiKey);
        tiandituKeyLabel = findViewById(R.id.textView_tiandituApiKey);
        googleKeyLabel = findViewById(R.id.textView_googleApiKey);
        googleKeySetButton = findViewById(R.id.btn_googleApiKeySet);
        tiandituKeyTypeButton = findViewById(R.id.btn_tiandituApiKey);
        openCycleKeyEdit = findViewById(R.id.editText_openCycleApiKey);

        initTexts();

        ViewUtil.setVisibility(okButton, View.VISIBLE);

        backButton.setOnClickListener(this);
        okButton.setOnClickListener(this);
        googleKeySetButton.setOnClickListener(this);
        tiandituKeyTypeButton.setOnClickListener(this);

        tiandituKey = JNIOMapSrv.GetTiandituApiKeyTxt();
        openCycleKey = JNIOMapSrv.GetOpenCycleApiKey();

        // The native type is used directly as an index into keyTypeNames, so it must be 0 or 1.
        keyType = JNIOMapSrv.GetTiandituApiKeyType();
        ViewUtil.setText(tiandituKeyTypeButton, keyTypeNames[keyType]);
        // 这里隐藏了对tiandituApiKey的设置，默认用互动地图的key
        if (!openCycleKey.isEmpty()) {
            ViewUtil.setText(openCycleKeyEdit, openCycleKey);
        }
        ViewUtil.setVisibility(tiandituKeySetLayout, View.GONE);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
    }

    @Override
    public void onClick(View v) {
        if (v == backButton) {
            finish();
        } else if (v == okButton) {
            String openCycleKeyString = ViewUtil.getText(openCycleKeyEdit);
            // A custom key type requires a non-empty key; otherwise a message is shown and the
            // screen stays open with nothing saved.
            if (keyType != 0) {
                if (tiandituKey.isEmpty()) {
                    oFun.showMessage(this, StringRes.translate("天地图API密钥不能为空"));
                    return;
                }

                JNIOMapSrv.SetTiandituApiKeyTxt(StringUtil.encode(tiandituKey), false);
            }
            // 对tiandituKey的设置只能回到互动地图的密钥
            JNIOMapSrv.SetTiandituApiKeyType(0, true);
            // Only null text skips the OpenCycle save; empty text is still saved.
            if (openCycleKeyString != null) {
                JNIOMapSrv.SetOpenCycleApiKey(StringUtil.encode(openCycleKeyString));
            }
            finish();
        } else if (v == googleKeySetButton) {
            // Opens the Google key screen for a result, using request code 73.
            ViewUtil.startActivityForResult(this, SelGoogleApiKeyActivity.class, 73, null);
        } else if (v == tiandituKeyTypeButton) {
            DialogInterface.OnClickListener click = (dialog, which) -> onKeyTypeChosen(dialog, which);
            oFun.showSingleChoice(this, keyTypeNames, null, keyType, click);
        }
    }

    void initTexts() {
        ViewUtil.setText(titleView, StringRes.translate("更多高级功能设置"));
        ViewUtil.setText(okButton, StringRes.translate("确定"));
        ViewUtil.setText(openCycleKeyLabel, StringRes.translate("OpenCycle API密钥"));
        ViewUtil.setText(tiandituKeyLabel, StringRes.translate("天地图密钥"));
        ViewUtil.setText(googleKeyLabel, StringRes.translate("谷歌API密钥"));
        ViewUtil.setText(googleKeySetButton, StringRes.translate("点击设置"));
    }

    public void showTiandituKeyInput() {
        InputDialog.show(this, this::onTiandituKeyInput, StringRes.translate("天地图API密钥"), null, tiandituKey, null, null, 0);
    }
}
