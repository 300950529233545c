/*
 * Lets the user view and edit the four-parameter and seven-parameter arrays of a coordinate-system
 * parameter object, then returns the edited object as the activity result. onCreate reads the
 * serializable object from the intent extras and binds the views. It fills the edit fields through
 * showParamsInFields and selects seven-parameter mode, after which the radio group toggles which
 * panel is visible. On confirm, onClick parses every field into the double fields and collects
 * range warnings, then either saves at once or leaves the save to a confirmation dialog's
 * callback. The double fields are the shared buffer between the views and crsParam's arrays.
 */
package com.aldador.aldadorMap;

import android.content.Intent;
import android.content.res.Configuration;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;

import com.aldador.aldadorLib.StrUtil;

public class PrjSetParamActivity extends BaseActivity implements View.OnClickListener, RadioGroup.OnCheckedChangeListener 
{
    //获取控件
    TitleBar titleBar;
    RadioGroup modeGroup;
    RadioButton sevenModeRadio;
    RadioButton fourModeRadio;
    LinearLayout fourParamPanel;
    TextView fourDxLabel;
    TextView fourDyLabel;
    TextView fourRotateLabel;
    TextView fourRotateAngleLabel;
    TextView fourScaleLabel;
    EditText fourDxEdit;
    EditText fourDyEdit;
    EditText fourRotateEdit;
    EditText fourScaleEdit;
    LinearLayout sevenParamPanel;
    TextView sevenDxLabel;
    TextView sevenDyLabel;
    TextView sevenDzLabel;
    TextView sevenRotateTimeLabel;
    TextView sevenRxLabel;
    TextView sevenRyLabel;
    TextView sevenRzLabel;
    TextView titleLabel;
    EditText sevenDxEdit;
    EditText sevenDyEdit;
    EditText sevenDzEdit;
    EditText sevenRxEdit;
    EditText sevenRyEdit;
    EditText sevenRzEdit;
    EditText sevenScaleEdit;
    Button confirmButton;
    TextView shiftLabel;

    /**
     * Working copies of the parameters: showParamsInFields fills them from crsParam, onClick fills
     * them from the edit fields, and only saveParamAndReturn writes them back to crsParam.
     */
    double fourDx=0.0;
    double fourDy=0.0;
    double fourRotate=0.0;
    double fourScale=0.0;
    double sevenDx=0.0;
    double sevenDy=0.0;
    double sevenDz=0.0;
    double sevenRx=0.0;
    double sevenRy=0.0;
    double sevenRz=0.0;
    double sevenScale=0.0;
    
    /**
     * Only decides which panel is visible; both parameter sets are parsed and saved whatever its
     * value.
     */
    boolean sevenMode=true;
    /**
     * Arrives in the intent extras and goes back in the result under the same key; it stays null
     * until loadParamFromIntent runs.
     */
    VcCrsSevenParam crsParam;

    /**
     * Reads dFourParam indices 0-3 and dSevenParam indices 0-6 into the working fields, then shows
     * each as text; string concatenation renders a double such as 0.00001 as "1.0E-5", so fields
     * can hold scientific notation.
     */
    private void showParamsInFields() {
        fourDx=crsParam.dFourParam[0];
        fourDy=crsParam.dFourParam[1];
        fourRotate=crsParam.dFourParam[2];
        fourScale=crsParam.dFourParam[3];
        sevenDx=crsParam.dSevenParam[0];
        sevenDy=crsParam.dSevenParam[1];
        sevenDz=crsParam.dSevenParam[2];
        sevenRx=crsParam.dSevenParam[3];
        sevenRy=crsParam.dSevenParam[4];
        sevenRz=crsParam.dSevenParam[5];
        sevenScale=crsParam.dSevenParam[6];
        ViewUtil.setText(fourDxEdit, "" +fourDx);
        ViewUtil.setText(fourDyEdit, "" +fourDy);
        ViewUtil.setText(fourRotateEdit, "" +fourRotate);
        ViewUtil.setText(fourScaleEdit, "" +fourScale);
        ViewUtil.setText(sevenDxEdit, "" +sevenDx);
        ViewUtil.setText(sevenDyEdit, "" +sevenDy);
        ViewUtil.setText(sevenDzEdit, "" +sevenDz);
        ViewUtil.setText(sevenRxEdit, "" +sevenRx);
        ViewUtil.setText(sevenRyEdit, "" +sevenRy);
        ViewUtil.setText(sevenRzEdit, "" +sevenRz);
        ViewUtil.setText(sevenScaleEdit, "" +sevenScale);
    }

    /**
     * Returns false only when the intent has no extras, so onCreate can finish the activity; a
     * bundle without the key still returns true and leaves crsParam null.
     */
    boolean loadParamFromIntent() {
        Bundle bundle = getIntent().getExtras();
        if( null == bundle ) {
            LogUtil.error(this,"InitBundleData bundle == null");
            return false;
        }


        crsParam = (VcCrsSevenParam) bundle.getSerializable("oCrsSevenParam");
        return true;

    }

    /**
     * Each label text comes from a StrUtil.get lookup, so the same key is shared where the four
     * and seven panels show the same DX/DY caption.
     */
    void setLabelTexts() {
        ViewUtil.setText(titleBar.titleText, StrUtil.get("参数设置"));
        ViewUtil.setText(titleBar.confirmButton, StrUtil.get("确定"));
        ViewUtil.setText(shiftLabel,StrUtil.get("平移(米)"));
        ViewUtil.setText(fourDxLabel,StrUtil.get("DX[米]"));
        ViewUtil.setText(fourDyLabel,StrUtil.get("DY[米]"));
        ViewUtil.setText(fourRotateLabel,StrUtil.get("旋转"));
        ViewUtil.setText(fourRotateAngleLabel,StrUtil.get("旋转[角度]"));
        ViewUtil.setText(fourScaleLabel,StrUtil.get("缩放比例"));
        ViewUtil.setText(sevenDxLabel,StrUtil.get("DX[米]"));
        ViewUtil.setText(sevenDyLabel,StrUtil.get("DY[米]"));
        ViewUtil.setText(sevenDzLabel,StrUtil.get("DZ[米]"));
        ViewUtil.setText(sevenRotateTimeLabel,StrUtil.get("旋转(秒)"));
        ViewUtil.setText(sevenRxLabel,StrUtil.get("RX[米]"));
        ViewUtil.setText(sevenRyLabel,StrUtil.get("RY[米]"));
        ViewUtil.setText(sevenRzLabel,StrUtil.get("RZ[米]"));
    }


    /**
     * Writes each working field to the same array index that showParamsInFields read it from, so
     * the index mapping in the two methods must change together; the modified object is then
     * returned under the key it arrived under.
     */
    void saveParamAndReturn() {
        crsParam.dSevenParam[0]=sevenDx;
        crsParam.dSevenParam[1]=sevenDy;
        crsParam.dSevenParam[2]=sevenDz;
        crsParam.dSevenParam[3]=sevenRx;
        crsParam.dSevenParam[4]=sevenRy;
        crsParam.dSevenParam[5]=sevenRz;
        crsParam.dSevenParam[6]=sevenScale;

        crsParam.dFourParam[0]=fourDx;
        crsParam.dFourParam[1]=fourDy;
        crsParam.dFourParam[2]=fourRotate;
        crsParam.dFourParam[3]=fourScale;

        Bundle bundle = new Bundle();
        bundle.putSerializable("oCrsSevenParam", crsParam);
        ViewUtil.setResultAndFinish(this, bundle);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if( ViewUtil.handleActivityResult(this, requestCode, resultCode, data) >= 0 ) {
            return;
        }
        ViewUtil.handleFallbackResult(resultCode, data);
    }

    /**
     * An unrecognised id leaves sevenMode unchanged but still reapplies visibility, so after every
     * call exactly one of the two panels is visible.
     */
    @Override
    public void onCheckedChanged(RadioGroup group, int checkedId) {
        if(checkedId == ResourceIds.sevenModeRadioId){
            sevenMode=true;
        }else if(checkedId == ResourceIds.fourModeRadioId){
            sevenMode=false;
        }
        ViewUtil.setVisibility(fourParamPanel,  sevenMode ? View.GONE : View.VISIBLE);
        ViewUtil.setVisibility(sevenParamPanel, sevenMode ? View.VISIBLE : View.GONE);
    }

    @Override
    public void onClick(View v) {
        // Back finishes without setting a result, so all edits are discarded.
        if( v == titleBar.backButton) {
            finish();
            return;
        }
        if( v == titleBar.confirmButton ) {
            // All eleven fields are parsed, whichever panel is showing, so values in the hidden
            // panel are saved as well.
            fourDx = JNIOCommon.atof(ViewUtil.getText(fourDxEdit));
            fourDy = JNIOCommon.atof(ViewUtil.getText(fourDyEdit));
            fourRotate = JNIOCommon.atof(ViewUtil.getText(fourRotateEdit));
            fourScale = JNIOCommon.atof(ViewUtil.getText(fourScaleEdit));
            sevenDx = JNIOCommon.atof(ViewUtil.getText(sevenDxEdit));
            sevenDy = JNIOCommon.atof(ViewUtil.getText(sevenDyEdit));
            sevenDz = JNIOCommon.atof(ViewUtil.getText(sevenDzEdit));
            sevenRx = JNIOCommon.atof(ViewUtil.getText(sevenRxEdit));
            sevenRy = JNIOCommon.atof(ViewUtil.getText(sevenRyEdit));
            sevenRz = JNIOCommon.atof(ViewUtil.getText(sevenRzEdit));
            sevenScale = JNIOCommon.atof(ViewUtil.getText(sevenScaleEdit));

            // 检查异常值并收集提示信息
            String strTip = "";
            // Each failed check appends one warning line to strTip, separated by newlines; for
            // example, sevenDx of 20000000 together with fourRotate of 6 yields two lines.
            if (Math.abs(sevenDx) > 10000000 || Math.abs(sevenDy) > 10000000 
                    || Math.abs(sevenDz) > 10000000) {
                strTip = StrUtil.get("七参数的平移值超出10000000米，疑似异常");
            }
            // The seven-parameter rotations are limited to ±30 and the four-parameter rotation to
            // ±5, each checked on its absolute value.
            if (Math.abs(sevenRx) > 30 || Math.abs(sevenRy) > 30 || Math.abs(sevenRz) > 30) {
                if( !strTip.isEmpty() ) strTip+="\n";
                strTip += StrUtil.get("七参数的旋转角值超出30秒，疑似异常");
            }
            // The seven-parameter scale is compared against zero, while the four-parameter scale
            // below is compared against 1.0.
            if( Math.abs(sevenScale) > 10 ) {
                if( !strTip.isEmpty() ) strTip+="\n";
                strTip += StrUtil.get("七参数的缩放比例值超出10ppm，疑似异常");
            }
            if( Math.abs(fourDx) > 10000000 || Math.abs(fourDy) > 10000000 ) {
                if( !strTip.isEmpty() ) strTip+="\n";
                strTip += StrUtil.get("四参数的平移值超出10000000米，疑似异常");
            }
            if( Math.abs(fourRotate) > 5 ) {
                if( !strTip.isEmpty() ) strTip+="\n";
                strTip += StrUtil.get("四参数的旋转角值超出5°，疑似异常");
            }
            // Measured as the distance from 1.0. For example, 1.02 gives 0.02 and warns. In double
            // arithmetic 1.01 - 1.0 comes out slightly above 0.01, so the extra tolerance lets the
            // 0.99 and 1.01 endpoints pass.
            if( Math.abs(fourScale-1.0) > 0.01000001 ) {
                if( !strTip.isEmpty() ) strTip+="\n";
                strTip += StrUtil.get("四参数的缩放比例值超出[0.99-1.01]，疑似异常");
            }
            
            // When any warning exists, saving happens only through the lambda given to the dialog;
            // with no warnings the save is immediate.
            if( !strTip.isEmpty() ) {
                strTip += "\n"+StrUtil.get("是否取消？");
                oFun.showConfirmDialog(this, null, strTip
                        , (dlg, w) -> saveParamAndReturn()
                        , StrUtil.get("否"), null, StrUtil.get("是"));
                return;
            }
            saveParamAndReturn();
            return;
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
            // Without extras the layout is never set, and the break goes straight to finish().
            if (!loadParamFromIntent()) break;

            setContentView(LayoutRes.prjSetParamLayout);

            //获取控件实例
            titleBar = new TitleBar(this);
            modeGroup = findViewById(ResourceIds.modeGroupId);
            sevenModeRadio = findViewById(ResourceIds.sevenModeRadioId);
            fourModeRadio = findViewById(ResourceIds.fourModeRadioId);
            fourParamPanel = findViewById(ResourceIds.fourParamPanelId);
            fourDxLabel = findViewById(ResourceIds.fourDxLabelId);
            fourDyLabel = findViewById(ResourceIds.fourDyLabelId);
            fourRotateLabel = findViewById(ResourceIds.fourRotateLabelId);
            fourRotateAngleLabel = findViewById(ResourceIds.fourRotateAngleLabelId);
            fourScaleLabel = findViewById(ResourceIds.fourScaleLabelId);
            fourDxEdit = findViewById(ResourceIds.fourDxEditId);
            fourDyEdit = findViewById(ResourceIds.fourDyEditId);
            fourRotateEdit = findViewById(ResourceIds.fourRotateEditId);
            fourScaleEdit = findViewById(ResourceIds.fourScaleEditId);
            sevenParamPanel = findViewById(ResourceIds.sevenParamPanelId);
            sevenDxLabel = findViewById(ResourceIds.sevenDxLabelId);
            sevenDyLabel = findViewById(ResourceIds.sevenDyLabelId);
            sevenDzLabel = findViewById(ResourceIds.sevenDzLabelId);
            sevenRotateTimeLabel = findViewById(ResourceIds.sevenRotateTimeLabelId);
            sevenRxLabel = findViewById(ResourceIds.sevenRxLabelId);
            sevenRyLabel = findViewById(ResourceIds.sevenRyLabelId);
            sevenRzLabel = findViewById(ResourceIds.sevenRzLabelId);
            sevenRzLabel=findViewById(ResourceIds.sevenRzLabelId);
            titleLabel=findViewById(ResourceIds.titleLabelId);
            sevenDxEdit = findViewById(ResourceIds.sevenDxEditId);
            sevenDyEdit = findViewById(ResourceIds.sevenDyEditId);
            sevenDzEdit = findViewById(ResourceIds.sevenDzEditId);
            sevenRxEdit = findViewById(ResourceIds.sevenRxEditId);
            sevenRyEdit = findViewById(ResourceIds.sevenRyEditId);
            sevenRzEdit = findViewById(ResourceIds.sevenRzEditId);
            sevenScaleEdit = findViewById(ResourceIds.sevenScaleEditId);
            shiftLabel= findViewById(ResourceIds.shiftLabelId);

            titleBar.setup(this, true);

            setLabelTexts();

            // The fields are filled before the mode is set, so both panels already hold their
            // values when one is hidden.
            showParamsInFields();

            // 确认按钮置为可见
            ViewUtil.setVisibility(confirmButton,  View.VISIBLE);
            // The listener is registered before check() so that the change made by check() reaches
            // onCheckedChanged and sets the initial panel visibility.
            modeGroup.setOnCheckedChangeListener(this);
            modeGroup.check(sevenModeRadio.getId());
            return;
        } while (false);
        // Reached only through the break above.
        finish();
    }


    @Override
    protected void onDestroy() {
        super.onDestroy();
    }

}
