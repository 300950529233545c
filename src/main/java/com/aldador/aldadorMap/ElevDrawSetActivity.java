/*
 * Lets the user edit how elevation text and three tiers of contour lines are drawn: text colour,
 * font size, and each tier's colour and opacity. onCreate binds the views, builds the font size
 * names, reads the current settings from JNIOMapSrv and has loadConfig copy them into the views
 * and the colour fields. Colours live in the four int fields in the form setColor produces, and
 * are converted back with convertColor(…, false) only on save. Saving validates the three
 * opacities, builds a fresh ALtLineShowFlag, hands it to SetAltLineShowCfg and closes the screen.
 * Reset swaps in the defaults and reloads the views.
 */
package com.aldador.aldadorMap;

import android.content.DialogInterface;
import android.content.res.Configuration;
import android.os.Bundle;
import android.text.InputType;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.TextView;

import com.aldador.aldadorLib.AppState;
import com.aldador.aldadorLib.StrUtil;
import com.aldador.aldadorLib.ColorCallback;

public class ElevDrawSetActivity extends BaseActivity implements View.OnClickListener {
    /**
     * Settings currently shown on screen: loadConfig reads from them, save copies their three
     * meter values, and reset replaces them with the defaults.
     */
    ALtLineShowFlag lineShowFlag;
    TextView titleView;
    Button backButton;
    Button saveButton;
    TextView fontLabel;
    TextView fontColorLabel;
    ImageButton fontColorButton;
    TextView fontSizeLabel;
    Button fontSizeButton;
    TextView smallMeterLabel;
    TextView smallColorLabel;
    ImageButton smallColorButton;
    TextView smallOpacityLabel;
    EditText smallOpacityEdit;
    TextView mediumMeterLabel;
    TextView mediumColorLabel;
    ImageButton mediumColorButton;
    TextView mediumOpacityLabel;
    EditText mediumOpacityEdit;
    TextView largeMeterLabel;
    TextView largeColorLabel;
    ImageButton largeColorButton;
    TextView largeOpacityLabel;
    EditText largeOpacityEdit;
    Button resetButton;

    /**
     * Selectable font sizes, indexed in step with fontSizeNames and selectedFontIndex; the 0 entry
     * is shown as the translated default label instead of a number.
     */
    int[] fontSizes = new int[] { 0, 8, 10, 12, 14, 16, 18, 20, 22, 24, 28, 32 };
    /**
     * Filled in onCreate before loadConfig runs, because loadConfig and the size dialog both index
     * into it.
     */
    final String[] fontSizeNames = new String[fontSizes.length];
    int selectedFontIndex = 0;
    /**
     * Button colours in the form setColor stores them, which is converted when its bRGB argument
     * is false; save turns each one back with convertColor(…, false).
     */
    int txtColor, smallColor, mediumColor, largeColor;

    void setTexts() {
        ViewUtil.setText(this.titleView, StrUtil.translate("高程显示设置"));
        ViewUtil.setText(this.saveButton, StrUtil.translate("保存"));
        ViewUtil.setText(this.fontLabel, StrUtil.translate("字体"));
        ViewUtil.setText(this.fontColorLabel, StrUtil.translate("字体颜色"));
        ViewUtil.setText(this.fontSizeLabel, StrUtil.translate("字体大小"));
        // The tier labels start at 10, 50 and 100 metres until loadConfig overwrites them with the
        // meter values from the loaded settings.
        ViewUtil.setText(this.smallMeterLabel, StrUtil.formatArgs(StrUtil.translateNum("%1米等高线", 10), 10));
        ViewUtil.setText(this.smallColorLabel, StrUtil.translate("颜色"));
        ViewUtil.setText(this.smallOpacityLabel, StrUtil.translate("不透明度"));
        ViewUtil.setText(this.mediumMeterLabel, StrUtil.formatArgs(StrUtil.translateNum("%1米等高线", 50), 50));
        ViewUtil.setText(this.mediumColorLabel, StrUtil.translate("颜色"));
        ViewUtil.setText(this.mediumOpacityLabel, StrUtil.translate("不透明度"));
        ViewUtil.setText(this.largeMeterLabel, StrUtil.formatArgs(StrUtil.translateNum("%1米等高线", 100), 100));
        ViewUtil.setText(this.largeColorLabel, StrUtil.translate("颜色"));
        ViewUtil.setText(this.largeOpacityLabel, StrUtil.translate("不透明度"));
        ViewUtil.setText(this.resetButton, StrUtil.translate("恢复默认"));

        // Numeric input only, so the opacity fields hold digits that save parses as integers.
        this.smallOpacityEdit.setInputType(InputType.TYPE_CLASS_NUMBER);
        this.mediumOpacityEdit.setInputType(InputType.TYPE_CLASS_NUMBER);
        this.largeOpacityEdit.setInputType(InputType.TYPE_CLASS_NUMBER);

    }

    // 设置颜色选择按钮颜色
    public void setColor(int color, boolean bRGB, ImageButton btn) {
        // With bRGB false the value is first converted via convertColor(color, true); with true it
        // is used as given. The button's identity decides which colour field gets the result, so
        // any other button only has its background painted.
        int setColor;
        if (!bRGB) {
            setColor = StringUtil.convertColor(color, true);
        } else {
            setColor = color;
        }
        if (btn == fontColorButton) {
            txtColor = setColor;
        } else if (btn == smallColorButton) {
            smallColor = setColor;
        } else if (btn == mediumColorButton) {
            mediumColor = setColor;
        } else if (btn == largeColorButton) {
            largeColor = setColor;
        }
        if (btn != null) {
            btn.setBackgroundColor(setColor);
        }
    }

    public void loadConfig() {
        setColor(lineShowFlag.dwClrAltTxt, false, fontColorButton);
        setColor(lineShowFlag.dwClrAltSmall, false, smallColorButton);
        setColor(lineShowFlag.dwClrAltMedium, false, mediumColorButton);
        setColor(lineShowFlag.dwClrAltLarge, false, largeColorButton);
        // Finds the index whose size equals the saved one; for example, 14 gives index 4 and the
        // button shows "14". With no match, the previous selectedFontIndex stays: 0 on first load,
        // or the current choice after a reset.
        for (int i = 0; i < fontSizes.length; i++) {
            if (fontSizes[i] == lineShowFlag.iAltFontSize) {
                selectedFontIndex = i;
                break;
            }
        }

        ViewUtil.setText(this.fontSizeButton, this.fontSizeNames[selectedFontIndex]);
        // Opacities are shown as plain integers; save accepts only values from 0 to 100.
        ViewUtil.setText(this.smallOpacityEdit, StrUtil.format("%d", this.lineShowFlag.iAlphaAltSmall));
        ViewUtil.setText(this.mediumOpacityEdit, StrUtil.format("%d", this.lineShowFlag.iAlphaAltMedium));
        ViewUtil.setText(this.largeOpacityEdit, StrUtil.format("%d", this.lineShowFlag.iAlphaAltLarge));
        // The tier labels now take their metre values from the settings, replacing the fixed ones
        // set in setTexts.
        ViewUtil.setText(this.smallMeterLabel,
                StrUtil.formatArgs(StrUtil.translateNum("%1米等高线", this.lineShowFlag.iMeterSmall), this.lineShowFlag.iMeterSmall));
        ViewUtil.setText(this.mediumMeterLabel,
                StrUtil.formatArgs(StrUtil.translateNum("%1米等高线", this.lineShowFlag.iMeterMedium), this.lineShowFlag.iMeterMedium));
        ViewUtil.setText(this.largeMeterLabel,
                StrUtil.formatArgs(StrUtil.translateNum("%1米等高线", this.lineShowFlag.iMeterLarge), this.lineShowFlag.iMeterLarge));
    }

    @Override
    public void onClick(View v) {
        if (v == backButton) {
            finish();
            return;
        } else if (v == saveButton) {
            // A fresh object is filled only from the screen and from the meter values of
            // lineShowFlag; nothing is handed over until every opacity passes the check.
            ALtLineShowFlag alFlag = new ALtLineShowFlag();
            try {
                alFlag.iAlphaAltSmall = JNIOCommon.atoi(ViewUtil.getText(this.smallOpacityEdit));
                alFlag.iAlphaAltMedium = JNIOCommon.atoi(ViewUtil.getText(this.mediumOpacityEdit));
                alFlag.iAlphaAltLarge = JNIOCommon.atoi(ViewUtil.getText(this.largeOpacityEdit));
                alFlag.iMeterSmall = this.lineShowFlag.iMeterSmall;
                alFlag.iMeterMedium = this.lineShowFlag.iMeterMedium;
                alFlag.iMeterLarge = this.lineShowFlag.iMeterLarge;
                // Each opacity must be from 0 to 100. For example, 120 in any field shows the
                // range message and keeps the screen open without saving. Small is checked first,
                // then medium and large together, all with the same message.
                if (alFlag.iAlphaAltSmall < 0 || alFlag.iAlphaAltSmall > 100) {
                    oFun.showMessage(this, StrUtil.formatArgs(StrUtil.translate("线条不透明度为%1-%2"), 0, 100));
                    return;
                } else if (alFlag.iAlphaAltMedium < 0 || alFlag.iAlphaAltMedium > 100 || alFlag.iAlphaAltLarge < 0
                        || alFlag.iAlphaAltLarge > 100) {
                    oFun.showMessage(this, StrUtil.formatArgs(StrUtil.translate("线条不透明度为%1-%2"), 0, 100));
                    return;
                }
            } catch (Exception e) {
                LogUtil.d(this, e.toString());
                oFun.showMessage(this, StrUtil.translate("请输入一个整数"));
                return;
            }
            // Choosing the default entry saves size 0, as stored at index 0.
            alFlag.iAltFontSize = fontSizes[selectedFontIndex];
            alFlag.dwClrAltTxt = StringUtil.convertColor(txtColor, false);
            alFlag.dwClrAltSmall = StringUtil.convertColor(smallColor, false);
            alFlag.dwClrAltMedium = StringUtil.convertColor(mediumColor, false);
            alFlag.dwClrAltLarge = StringUtil.convertColor(largeColor, false);
            // The screen closes only after the settings are handed over, so a failed check leaves
            // the user's input in place.
            JNIOMapSrv.SetAltLineShowCfg(alFlag);
            finish();
        } else if (v == resetButton) {
            // On confirmation, the shown settings become those from GetAltLineShowCfgDefault(0);
            // nothing is stored until the user taps save.
            oFun.showConfirm(this, null, StrUtil.translate("您确定要恢复默认吗？"), (arg0, arg1) -> {
                lineShowFlag = JNIOMapSrv.GetAltLineShowCfgDefault(0);
                loadConfig();
            });
        } else if (v == fontSizeButton) {
            // The dialog reports the chosen row, which indexes fontSizeNames and fontSizes alike.
            DialogInterface.OnClickListener listener = (dialog, position) -> {
                selectedFontIndex = position;
                ViewUtil.setText(fontSizeButton, fontSizeNames[position]);
                dialog.dismiss();
            };
            oFun.showSingleChoice(this, fontSizeNames, StrUtil.translate("字体大小"), selectedFontIndex, listener);
        } else if (v == fontColorButton) {
            // The picker starts from the stored colour converted with convertColor(…, true). Its
            // result is stored, then setColor with bRGB false overwrites the field with the
            // converted value and paints the button. The three tier buttons below work the same
            // way.
            ColorCallback callback = (param) -> {
                txtColor = (int) param;
                setColor(txtColor, false, fontColorButton);
            };
            oFun.showColorPicker(this, StringUtil.convertColor(txtColor, true), callback);
        } else if (v == smallColorButton) {
            ColorCallback callback = (param) -> {
                smallColor = (int) param;
                setColor(smallColor, false, smallColorButton);
            };
            oFun.showColorPicker(this, StringUtil.convertColor(smallColor, true), callback);
        } else if (v == mediumColorButton) {
            ColorCallback callback = (param) -> {
                mediumColor = (int) param;
                setColor(mediumColor, false, mediumColorButton);
            };
            oFun.showColorPicker(this, StringUtil.convertColor(mediumColor, true), callback);
        } else if (v == largeColorButton) {
            ColorCallback callback = (param) -> {
                largeColor = (int) param;
                setColor(largeColor, false, largeColorButton);
            };
            oFun.showColorPicker(this, StringUtil.convertColor(largeColor, true), callback);
        }
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(LayoutRes.elev_draw_set);

        titleView = findViewById(ResourceIds.textView_title);
        backButton = findViewById(ResourceIds.btn_back);
        saveButton = findViewById(ResourceIds.btn_save);
        fontLabel = findViewById(ResourceIds.textView_font);
        fontColorLabel = findViewById(ResourceIds.textView_fontColor);
        fontColorButton = findViewById(ResourceIds.imageButton_fontColor);
        fontSizeLabel = findViewById(ResourceIds.textView_fontSize);
        fontSizeButton = findViewById(ResourceIds.btn_fontSize);
        smallMeterLabel = findViewById(ResourceIds.textView_smallMeter);
        smallColorLabel = findViewById(ResourceIds.textView_smallColor);
        smallColorButton = findViewById(ResourceIds.imageButton_smallColor);
        smallOpacityLabel = findViewById(ResourceIds.textView_smallOpacity);
        smallOpacityEdit = findViewById(ResourceIds.editText_smallOpacity);
        mediumMeterLabel = findViewById(ResourceIds.textView_mediumMeter);
        mediumColorLabel = findViewById(ResourceIds.textView_mediumColor);
        mediumColorButton = findViewById(ResourceIds.imageButton_mediumColor);
        mediumOpacityLabel = findViewById(ResourceIds.textView_mediumOpacity);
        mediumOpacityEdit = findViewById(ResourceIds.editText_mediumOpacity);
        largeMeterLabel = findViewById(ResourceIds.textView_largeMeter);
        largeColorLabel = findViewById(ResourceIds.textView_largeColor);
        largeColorButton = findViewById(ResourceIds.imageButton_largeColor);
        largeOpacityLabel = findViewById(ResourceIds.textView_largeOpacity);
        largeOpacityEdit = findViewById(ResourceIds.editText_largeOpacity);
        resetButton = findViewById(ResourceIds.btn_reset);

        setTexts();
        // 0 is View.VISIBLE, so the save button is shown.
        ViewUtil.setVisibility(this.saveButton, 0);
        // The reset button gets its listener further down, after the font size names are built.
        backButton.setOnClickListener(this);
        saveButton.setOnClickListener(this);
        fontSizeButton.setOnClickListener(this);
        fontColorButton.setOnClickListener(this);
        smallColorButton.setOnClickListener(this);
        mediumColorButton.setOnClickListener(this);
        largeColorButton.setOnClickListener(this);

        // Builds the names before loadConfig, which shows fontSizeNames[selectedFontIndex]; for
        // example, size 8 becomes "8" and size 0 becomes the translated default text.
        for (int i = 0; i < fontSizes.length; i++) {
            String strDefSize = StrUtil.format("%d", fontSizes[i]);
            if (fontSizes[i] == 0) {
                strDefSize = StrUtil.translate("默认");
            }
            fontSizeNames[i] = strDefSize;
        }
        // Starts at the default entry; loadConfig moves it to the saved size when one matches.
        selectedFontIndex = 0;
        resetButton.setOnClickListener(this);

        AppState.attach(this);
        // The live settings are read last, once every view and name exists, and then the screen is
        // filled from them.
        lineShowFlag = JNIOMapSrv.GetAltLineShowCfg();
        loadConfig();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
    }
}
