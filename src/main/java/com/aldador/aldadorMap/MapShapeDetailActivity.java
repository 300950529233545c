/*
 * Shows a text summary of one map shape (vertex and area counts, perimeter, area in three units
 * and elevation) and lets VIP users export the details to a CSV file. onCreate checks the intent's
 * shape id, binds the views and builds the summary once through loadDetail; nothing refreshes it
 * afterwards. Export runs from the CSV button through a read-only check and a VIP check to a
 * save-file dialog, whose callback passes the chosen path to the native encoder.
 */
package com.aldador.aldadorMap;

import android.content.Intent;
import android.content.res.Configuration;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.aldador.aldadorLib.ExportCallback;
import com.aldador.aldadorLib.StringRes;

/**
 * 图形详细信息
 */
public class MapShapeDetailActivity extends BaseActivity2 implements View.OnClickListener {
    TextView titleView;
    Button rightButton,leftButton,csvButton;
    TextView detailText;

    /**
     * Details returned by the native layer in loadDetail; it stays null if that call returns
     * nothing.
     */
    MapShapeDetail shapeDetail;
    //-------------------------
    int objId = 0;
    String objName = "";
    //-------------------------

    void applyLabels() {
        ViewUtil.setText(titleView, StringRes.translate("图形详细信息"));
        ViewUtil.setText(rightButton, StringRes.translate("关闭"));
        ViewUtil.setText(csvButton, StringRes.translate("输出csv"));
    }
    /**
     * Returns with the text untouched if the shape cannot be read; if the shape exists but the
     * detail call returns null, the text is set to an empty string.
     */
    public void loadDetail() {
        JNIOMapSrv.LockObj(true);
        VcMapShape shape = JNIOMapSrv.GetObjMapShape(objId, false, null, false);
        JNIOMapSrv.UnLockObj(true);
        if (shape == null) return;
        shapeDetail = JNIOMapSrv.GetObjMapShapeDetail(objId);
        String tsText = "";
        if (shapeDetail != null) {
            String tsVip;
            String tsVipTxt = StringRes.translate("需要VIP才能显示");

            tsVip = tsVipTxt;
            String tsVipRet = StringRes.translate("需要VIP才能显示");
            tsVip = tsVipRet;

            String tsCrossPoint = "";
            String tsAreaWarning = "";
            // A non-zero intersection index marks a self-crossing shape: it prefixes the
            // vertex-count label and adds a warning to the area label.
            if (shapeDetail.iIntersetIdx != 0) {
                tsCrossPoint = StringRes.fillArg(StringRes.translate("交叉图形，第一个交叉点：%1\r\n"), shapeDetail.iIntersetIdx);
                tsAreaWarning = StringRes.translate("(交叉图形面积计算可能有错误)");
            }

            tsText += StringRes.format("%s: %d", StringRes.fillArg(StringRes.translate("%1顶点个数"), tsCrossPoint), shapeDetail.iPointCnt);
            tsText += StringRes.format("\n%s: %d", StringRes.translate("区域个数"), shapeDetail.iAreaCnt);
            tsText += StringRes.format("\n%s: %s", StringRes.translate("周长"), JNIOCommon.MyFmtLengthTxt(shapeDetail.dPerimeter * 1000, -1));

            if (shapeDetail.iIntersetIdx != 0) {
                tsText += StringRes.format("\n%s: %s", StringRes.fillArg(StringRes.translate("面积%1"), tsAreaWarning), JNIOCommon.FmtAreaSizeTxt(shapeDetail.dAreaSize));
            } else {
                tsText += StringRes.format("\n%s: %s", StringRes.translate("面积"), JNIOCommon.FmtAreaSizeTxt(shapeDetail.dAreaSize));
            }
            // Hectares are the area divided by 10000 and mu are hectares times 15, so an area of
            // 20000 shows 2.00 and 30.00.
            String tsTxt = StringRes.format("%.2f", (shapeDetail.dAreaSize / 10000.0));
            tsText += StringRes.format("\n%s: %s", StringRes.translate("公顷"), tsTxt);
            tsTxt = StringRes.format("%.2f", (shapeDetail.dAreaSize * 15 / 10000.0));
            tsText += StringRes.format("\n%s: %s", StringRes.translate("亩"), tsTxt);

            // The elevation line appears only when it is non-zero, formatted with %g.
            if (shape.fElevation != 0) {
                tsText += StringRes.format("\n%s: %g", StringRes.translate("标高"), shape.fElevation);
            }
        }
        ViewUtil.setText(detailText, tsText);
    }

    boolean initBundleData() {
        Intent intent = getIntent();
        Bundle bundle = intent.getExtras();
        if (bundle == null) {
            LogUtil.error(this, "InitBundleData bundle == null");
            return false;
        }
        objId = bundle.getInt("idObj");
        // Defaults to an empty string, so with no name the suggested CSV file name starts with the
        // underscore.
        objName = bundle.getString("strObjName", "");
        if (objId == 0) {
            LogUtil.error(this, "InitBundleData idObj == 0");
            return false;
        }
        return true;
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (!initBundleData()) {
            finish();
            return;
        }
        setContentView(R.layout.map_shape_detail);
        titleView = (TextView) findViewById(R.id.textView_tTitle);
        leftButton = (Button) findViewById(R.id.btn_titleLeft);
        rightButton = (Button) findViewById(R.id.btn_titleRight);
        csvButton = (Button) findViewById(R.id.btn_out_put_csv);
        detailText = (TextView) findViewById(R.id.textView_detailInfo);

        applyLabels();

        ViewUtil.setVisibility(rightButton, View.VISIBLE);
        leftButton.setOnClickListener(this);
        rightButton.setOnClickListener(this);
        csvButton.setOnClickListener(this);

        loadDetail();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
    }

    @Override
    public void onClick(View v) {
        if (v == leftButton) {			//返回
            finish();
        } else if (v == rightButton) {		// 销毁当前窗口（包括一切子窗口）
            ViewUtil.finishActivities(this, null);
        } else if (v == csvButton) {
            if (DialogUtil.isObjReadOnly(this, objId)) return;
            final String tsText = StringRes.translate("输出CSV");
            // 免费版限制
            if (!DialogUtil.checkVip(this, StringRes.fillArg(StringRes.translate("只有VIP用户才支持%1"), tsText))) return;
            startCsvExport();
        }
    }

    private void startCsvExport() {
        // The callback receives the path the user picks; the display path is not used.
        ExportCallback cb = (filePath, displayPath) -> saveCsv(filePath, displayPath);
        InputDialog.showSaveFile(this, StringRes.format("%s_%s", objName, StringRes.translate("图形详细信息")), "csv", cb);
    }

    private void saveCsv(String filePath, String displayPath) {
        // Encodes with the current global coordinate type; a false return is reported as a failed
        // save.
        if (JNIOCommon.ShapeDetailCsvEncode(filePath, CoordConst.coordType, objId)) {
            DialogUtil.showMessage(this, StringRes.translate("操作成功"));
        } else {
            DialogUtil.showMessage(this, StringRes.translate("保存文件失败"));
        }
    }

}
