/*
 * Hosts a simple CAD viewer and converter around a native engine, showing a drawing in either a 2D
 * view or a 3D view chosen by the engine when the screen is created. A file named in the launch
 * extras is loaded by extension, and the Open button chains a file picker into a preload screen
 * before the drawing is loaded again. The static cacheDrawState is shared with a background thread
 * that fills the tile cache until the screen is destroyed. In 2D mode a CountdownTimer drives a
 * burst of redraws after each load or background change, and export goes through a path dialog
 * whose callback writes OVCAD, DXF or DWG.
 */
package com.aldador.aldadorMap;

import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.res.Configuration;
import android.os.Bundle;
import android.view.View;

import androidx.core.app.ActivityCompat;

import com.aldador.aldadorLib.ColorPickCallback;
import com.aldador.aldadorLib.CountdownTimer;
import com.aldador.aldadorLib.ExportCallback;
import com.aldador.aldadorLib.StringRes;

public class CadToolActivity extends BaseActivity2 implements android.view.View.OnClickListener, CountdownTimer.Callback {
    /**
     * Static, so it is seen by every instance; it is set from the launch extras or by the request
     * 3 result and cleared in onDestroy so the next launch does not inherit it.
     */
    static boolean relatePrjOnMap;
    int bgClrModel = 0;
    long objHandle = 0;
    String pendingPath;

    /**
     * Set in onCreate from the engine's 3D flag; decides which of cadView or cad3DView exists, and
     * the other stays null.
     */
    public static boolean cad3dMode = false;
    String filePath;

    TitleBar viewTitle;
    ToolBarViews viewBtn;

    CadTool3DView cad3DView;
    CadToolView cadView;

    /**
     * Labels for indexes 0 to 3, matching how loadBgColorMode maps grey, white and black colours
     * to 0, 1 and 2 and anything else to 3, the custom colour.
     */
    final String[] bgModeStrs = {StringRes.get("灰底模式"), StringRes.get("白底模式"), StringRes.get("黑底模式"), StringRes.get("自定义底色")};
    int bgModeIndex = 0;
    int bgColor;

    /**
     * While this is 1, the tile-cache thread started in onCreate keeps drawing; onDestroy sets it
     * to 0 so the loop ends.
     */
    static int cacheDrawState;
    static int pendingState;

    CountdownTimer progressDialog = null;

    String fileName;
    boolean fileOpened = false;
    private void initLabels() {
        ViewUtil.setText(viewTitle.rightButton, StringRes.get("导出到地图"));
        ViewUtil.setText(viewBtn.openButton, StringRes.get("打开"));
        ViewUtil.setText(viewBtn.saveAsButton, StringRes.get("另存为"));
        ViewUtil.setText(viewBtn.exportDxfButton, StringRes.get("导出为DXF"));
        ViewUtil.setText(viewBtn.exportDwgButton, StringRes.get("导出为DWG"));
        ViewUtil.setText(viewBtn.modeButton, StringRes.get("模式"));
    }

    /**
     * Missing extras leave objHandle and bgClrModel at 0, and a zero handle makes onCreate skip
     * loading.
     */
    void readIntentExtras() {
        Bundle extras = getIntent().getExtras();
        if(extras != null) {
            filePath = extras.getString("strPath");
            objHandle = extras.getLong("lLongData");
            extras.getBoolean("bSwitchMergeContinueLine", false);
            extras.getBoolean("bSwitechMergeLine", false);
            relatePrjOnMap = extras.getBoolean("bSetRelatePrjOnMap");
            fileName = extras.getString("sFileName", "");
            bgClrModel = extras.getInt("iDxfBgClrModel");
        }
    }

    /**
     * Indexes 0 to 2 are applied at once with colour 0, while index 3 opens the colour picker
     * seeded with the current colour and applies later in onBgColorPicked. The list dialog is
     * dismissed either way, even while the picker is open.
     */
    private void onBgModeClicked(DialogInterface dialog, int which) {
        bgModeIndex = which;
        ColorPickCallback callback;
        if (bgModeIndex != 3) {
            JNIOMapSrv.SetCadToolBgMode(bgModeIndex, 0);
            // 2D mode is repainted through the timer's redraw burst, and 3D mode only needs a
            // render request.
            if (!cad3dMode) ensureProgressDialog();
            else if (cad3DView != null) cad3DView.requestRender();
        } else {
            callback = (color) -> onBgColorPicked(color);
            oFun.showColorPicker(this, this.bgColor, callback);
        }
        dialog.dismiss();
    }

    private void onBgColorPicked(Object color) {
        bgColor = (int) color;
        JNIOMapSrv.SetCadToolBgMode(3, bgColor);
        if (!cad3dMode) ensureProgressDialog();
        else if (cad3DView != null) cad3DView.requestRender();
    }

    /**
     * Sizes the engine to the screen and arms cacheDrawState so the tile-cache loop in onCreate
     * runs.
     */
    protected void initCadEngine() {
        int[] wh = oFun.getScreenSize(this);
        JNIOCommon.InitCadTool(wh[0], wh[1]);
        cacheDrawState = 1;
    }

    protected void openDxfPreLoad(String pFileName, boolean mode) {
        Bundle bundle = new Bundle();
        bundle.putString("strPath", pFileName);
        bundle.putBoolean("bOpenForCadTool", true);
        // Key "bOpenForCadTool" is written twice; the later put overwrites it, so the passed mode
        // is what the preload screen receives.
        bundle.putBoolean("bDxf", pFileName.endsWith(".dxf"));
        bundle.putBoolean("bOpenForCadTool", mode);
        // Request code 1 is handled in onActivityResult, which takes the handle and background
        // model from the result and calls loadDxfFile.
        ViewUtil.startActivityForResult(this, PreLoadDxfActivity.class, 1, bundle);
    }

    /**
     * Clears the shared cache and loaded flag before handing the handle to the engine, so old
     * tiles are not mixed with the new drawing. The title changes only when the engine reports
     * success.
     */
    protected void loadDxfFile() {
        AppSettings.cache.clear();
        AppSettings.cadLoaded = false;
        fileOpened = JNIOMapSrv.LoadDxf(objHandle, bgClrModel);
        if (fileOpened) {
            JNIOMapSrv.EndOpenFile();
            if (!cad3dMode) ensureProgressDialog();
            ViewUtil.setText(viewTitle.titleText, JNIOCommon.GetPathFileName(filePath));
        }
    }

    /**
     * With isCad true the colour comes from the simple-CAD config, otherwise from the stored
     * database setting, which defaults to 0. Example: a colour equal to RGB(255,255,255) selects
     * index 1, and a colour matching none of the three presets selects 3.
     */
    void loadBgColorMode(boolean isCad) {
        if (isCad) this.bgColor = JNIOMapSrv.GetSimpCadCfgClr();
        else this.bgColor = JNIOMapSrv.DbGetCfgInt(StringUtil.toNative("DB_CFG_CAD_TOOL_BG_CLR"), 0);

        int grey = JNIOCommon.GetRgb(64, 64, 64);
        int black = JNIOCommon.GetRgb(0, 0, 0);
        int white = JNIOCommon.GetRgb(255, 255, 255);

        if (this.bgColor == grey) this.bgModeIndex = 0;
        else if (this.bgColor == white) this.bgModeIndex = 1;
        else if (this.bgColor == black) this.bgModeIndex = 2;
        else this.bgModeIndex = 3;
    }

    /**
     * Uses the file name without its extension as both the engine's name and the title, e.g.
     * "site.ovcad" becomes "site"; a name with no dot makes lastIndexOf return -1 and substring
     * throw.
     */
    public void loadOvCadFile() {
        AppSettings.cache.clear();
        AppSettings.cadLoaded = false;
        String pathName = JNIOCommon.GetPathFileName(filePath);
        pathName = pathName.substring(0, pathName.lastIndexOf("."));
        fileOpened = JNIOMapSrv.LoadOvCad(objHandle, StringUtil.toNative(pathName));
        if (fileOpened) {
            JNIOMapSrv.EndOpenFile();
            ViewUtil.setText(viewTitle.titleText, pathName);
        }
    }

    int dwgVersion = 0;
    /**
     * Lowercases only the extension, e.g. "Plan.DXF" becomes "Plan.dxf", so the replace calls in
     * exportFile can match lowercase suffixes. Null or empty input, a name without a dot, and a
     * leading-dot name like ".dxf" are returned unchanged.
     */
    public String normalizeExtension(String path) {
        if (path == null || path.isEmpty()) return path;
        int lastDot = path.lastIndexOf('.');
        if (lastDot <= 0) return path;
        String base = path.substring(0, lastDot);
        String ext = path.substring(lastDot + 1).toLowerCase();
        return base + "." + ext;
    }

    /**
     * expT is the pathT captured by exportFile: 0 saves OVCAD and reports the engine error text or
     * a generic failure, while 1 and 2 write DXF or DWG. The engine fills the single-element
     * arrays, which are passed total first, then done, and the message shows them as done/total.
     */
    private void onExportResult(int expT, String path, String fName) {
        String sTxt;
        if(expT == 0) {
            if (!JNIOCommon.SaveToOvCad(path)) {
                sTxt = JNIOmShare.GetLastOvErrTxt1();
                if (sTxt == null) sTxt = StringRes.get("操作失败");
                oFun.showMessage(this, null, sTxt);
            } else {
                oFun.showToast(this, StringRes.get("导出成功"));
            }
        } else if (expT == 1) {
            int[] pnDone = new int[1];
            int[] pnTotal = new int[1];
            JNIOCommon.SaveToDxf(path, pnTotal, pnDone);
            sTxt = StringRes.format("%s[%d/%d]", StringRes.get("导出完成"), pnDone[0], pnTotal[0]);
            oFun.showMessage(this, null, sTxt);
        } else if (expT == 2) {
            int[] pnDone = new int[1];
            int[] pnTotal = new int[1];
            JNIOCommon.SaveToDwg(path, pnTotal, pnDone, dwgVersion);
            sTxt = StringRes.format("%s[%d/%d]", StringRes.get("导出完成"), pnDone[0], pnTotal[0]);
            oFun.showMessage(this, null, sTxt);
        }
    }

    /**
     * Stores the chosen version code for onExportResult's DWG branch before asking for the output
     * path, so the path dialog must come after the choice.
     */
    private void onDwgVersionPicked(int[] versionVals, String path, ExportCallback callback, DialogInterface dialog, int which) {
        this.dwgVersion = versionVals[which];
        InputDialog.showExportPath(this, path, "dwg", callback);
        dialog.dismiss();
    }

    /**
     * pathT is 0 for Save As (OVCAD), 1 for DXF and 2 for DWG; only the last two need VIP
     * confirmation. When no file is open the suggested name is empty.
     */
    protected void exportFile(int pathT) {
        if(filePath == null) return;
        if (pathT != 0) {
            String[] strTitle = new String[3];
            strTitle[0] = StringRes.get("输出 DXF");
            strTitle[1] = strTitle[0];
            strTitle[2] = StringRes.get("输出 DWG");
            if (!oFun.showVipConfirm(this, StringRes.fill(StringRes.get("只有VIP用户才支持'%1'功能"), strTitle[pathT]), 1)) {
                return;
            }
        }
        String fileName, path, fName;
        ExportCallback callback = (path_t, file_t) -> onExportResult(pathT, path_t, file_t);
        fileName = normalizeExtension(JNIOCommon.GetPathFileName(filePath));
        fileName = fileOpened ? fileName : "";
        fName = JNIOCommon.GetPathNameExt(fileName);
        // For OVCAD and DXF only the suffix changes: "site.dxf" with pathT 0 becomes "site.ovcad",
        // "site.ovcad" with pathT 1 becomes "site.dxf", and a ".dwg" name is turned into whichever
        // target applies.
        if (pathT != 2) {
            if (fName.equals("dwg")) fileName = fileName.replace(".dwg", pathT != 0 ? ".dxf" : ".ovcad");
            else fileName = fileName.replace(pathT == 0 ? ".dxf" : ".ovcad", pathT != 0 ? ".dxf" : ".ovcad");
            path = fileName;
            InputDialog.showExportPath(this, fileName, pathT == 1 ? "dxf" : "ovcad", callback);
        } else {
            // Any DXF or OVCAD suffix becomes ".dwg", and a version list is shown whose pick leads
            // to onDwgVersionPicked, then the path dialog.
            fileName = fileName.replace(".dxf", ".dwg").replace(".ovcad", ".dwg");
            path = fileName;
            String[] odvTitle = new String[6];
            odvTitle[0] = "Autocad 2018(DWG)";
            odvTitle[1] = "Autocad 2013(DWG)";
            odvTitle[2] = "Autocad 2010(DWG)";
            odvTitle[3] = "Autocad 2007(DWG)";
            odvTitle[4] = "Autocad 2004(DWG)";
            odvTitle[5] = "Autocad 2000(DWG)";
            int[] odvVal = new int[6];
            odvVal[0] = 33;
            odvVal[1] = 31;
            odvVal[2] = 29;
            odvVal[3] = 27;
            odvVal[4] = 25;
            odvVal[5] = 23;
            DialogInterface.OnClickListener listener = (dialog, which) -> onDwgVersionPicked(odvVal, path, callback, dialog, which);
            oFun.showSingleChoice(this, odvTitle, StringRes.get("兼容版本"), 0x11, -1, listener, null);
        }
    }

    /**
     * Opens the object import screen for the given native item, used after the request 3 result
     * when no project relation was chosen.
     */
    void importObjItems(long item) {
        Bundle bundle = new Bundle();
        bundle.putLong("lpObjItem", item);
        bundle.putBoolean("bShowMerTip", false);
        bundle.putBoolean("bDeleteFile",false);
        bundle.putBoolean("bParsetCad", true);
        ViewUtil.startActivity(this, MapObjImportActivity.class, bundle);
    }

    /**
     * Starts a timer only if none is running, so repeated calls during a burst do not stack
     * timers. onRefreshTick clears the field when the burst ends.
     */
    private void ensureProgressDialog() {
        if (progressDialog == null) {
            progressDialog = new CountdownTimer();
            progressDialog.setCallback(this);
            progressDialog.start(15L, 15L);
        }
    }

    int progressCount = 0;
    @Override
    public void onRefreshTick(CountdownTimer timer) {
        // redraw on each tick until the counter runs out, then stop the timer
        progressCount += 30;
        // The counter grows by 30 each tick and redraws continue while 5000 divided by it exceeds
        // 1. Example: tick 83 gives 2490 and 5000/2490 = 2, so it redraws; tick 84 gives 2520 and
        // 5000/2520 = 1, so the timer stops. The reset to 0 lets the next ensureProgressDialog run
        // a full burst again.
        int remaining = 5000 / progressCount;
        if (remaining > 1) {
            cadView.redraw();
        } else {
            progressCount = 0;
            progressDialog.stop();
            progressDialog = null;
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        readIntentExtras();
        // The assignment also sets cad3dMode, and only the view for the chosen mode is looked up,
        // so code for 2D must check this flag before touching cadView.
        if (cad3dMode = JNIOCommon.GetCadDraw3dMode()) {
            AppSettings.cadRendering = false;
            setContentView(R.layout.cad_3d_tool);
            cad3DView = (CadTool3DView) findViewById(R.id.cadToolView);
        }
        else{
            setContentView(R.layout.cad_tool);
            cadView = (CadToolView) findViewById(R.id.cadToolView);
        }
        viewTitle = new TitleBar(this);
        viewBtn = new ToolBarViews(this);
        initLabels();
        // Sets the initial mode index from the stored setting; a successful load below reads it
        // again, from the database or from the CAD config for OVCAD.
        loadBgColorMode(false);
        viewBtn.init(this);
        viewTitle.init(this, true);
        ViewUtil.setText(viewTitle.titleText, StringRes.get("简易CAD"));
        ViewUtil.setVisible(viewTitle.rightButton,relatePrjOnMap ? View.INVISIBLE:View.VISIBLE);

        if (!relatePrjOnMap && filePath != null) {
            String ext = JNIOCommon.GetPathNameExt(filePath);
            if (ext == null || ext.isEmpty()) {
            } else {
                String lowerExt = ext.toLowerCase();
                if (objHandle == 0) {
                    // 文件句柄为0，不加载
                } else if (lowerExt.equals("dxf") || lowerExt.equals("dwg")) {
                    loadDxfFile();
                    loadBgColorMode(false);
                } else if (lowerExt.equals("ovcad")) {
                    // OVCAD needs the engine sized and the cache loop armed before loading; the
                    // DXF and DWG path goes through LoadDxf instead.
                    initCadEngine();
                    loadOvCadFile();
                    loadBgColorMode(true);
                }
            }
        } else if(relatePrjOnMap) {
            // With a project relation pending nothing is loaded; the title falls back to the
            // default text when no name was passed.
            cacheDrawState = 1;
            ViewUtil.setText(viewTitle.titleText, fileName.isEmpty() ? StringRes.get("简易CAD") : fileName);
        }

        if(!cad3dMode) {
            ensureProgressDialog();
            Thread thread = new Thread() {
                @Override
                public void run() {
                    // The loop pauses only after a tile was actually drawn and retries immediately
                    // otherwise; it ends when cacheDrawState leaves 1.
                    if (!AppSettings.tileCacheEnabled) return;
                    while (cacheDrawState == 1) {
                        boolean drawed = JNIOMapSrv.DrawCadOneTileForCache();
                        int sleepMs = drawed ? 30 : 0;
                        JNIOCommon.USLEEP(sleepMs);
                    }
                }
            };
            thread.start();
        }

        if(cad3dMode) cad3DView.setContext(this);
        else cadView.setContext(this);
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
    }

    @Override
    protected void onResume() {
        super.onResume();
    }

    @Override
    protected void onPause() {
        super.onPause();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Clearing cacheDrawState ends the background tile thread, and clearing the static
        // relation flag keeps it from leaking into the next instance.
        AppSettings.cadRendering = false;
        cacheDrawState = 0;
        if (progressDialog != null) progressDialog.stop();
        relatePrjOnMap = false;
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // Only results accepted by the shared permission check reach here, and any dialog the main
        // screen left pending is closed first.
        if (!oFun.checkPermissionResult(requestCode, permissions, grantResults)) return;
        aldadorMapActivity mainActivity = AppContext.mainActivity;
        if (mainActivity != null) {
            Dialog dialog = mainActivity.pendingDialog;
            if (dialog != null) dialog.dismiss();
        }
        // For request 23003, a denied result (grantResults[0] != 0) with no rationale to show
        // means the user blocked the prompt, so a tip or the app's denial handling replaces the
        // system prompt.
        if (requestCode == 23003 && grantResults[0] != 0 && !ActivityCompat.shouldShowRequestPermissionRationale(this, "android.permission.WRITE_EXTERNAL_STORAGE")) {
            if (AppSettings.permissionExplainMode) {
                oFun.showPermissionTip(this, StringRes.fill(StringRes.get("需要[%1]权限"), StringRes.get("手机存储")),
                        StringRes.get("用于提供添加文件附件、发送文件、导入文件等服务"));
            } else {
                AppSettings.onStoragePermissionDenied(true);
            }
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Results claimed by the shared helper stop here, and a missing result bundle ends the
        // method, so cancelled screens change nothing.
        if (ViewUtil.handleActivityResult(this, requestCode, resultCode, data) >= 0) return;
        Bundle bundle = ViewUtil.getResultBundle(resultCode, data);
        if (bundle == null) return;
        if(!cad3dMode) cadView.redraw();
        if (requestCode == 1) {
            // pendingPath was stored at request 21101, so filePath is replaced only once the
            // preload screen returns a handle.
            this.filePath = pendingPath;
            this.bgClrModel = bundle.getInt("iDxfBgClrModel");
            this.objHandle = bundle.getLong("lLongData");
            loadDxfFile();
            this.loadBgColorMode(false);
            if(cad3DView != null) cad3DView.requestRender();
        }
        else if (requestCode == 21101) {
            // The picker's path is held in pendingPath: DXF and DWG go to the preload screen
            // (request 1) and OVCAD to the parse screen (request 2); other or missing extensions
            // are ignored.
            pendingPath = bundle.getString("strPath");
            if (pendingPath == null) return;
            String ext = JNIOCommon.GetPathNameExt(pendingPath);
            if (ext == null || ext.isEmpty()) {
            } else {
                String lowerExt = ext.toLowerCase();
                if (lowerExt.equals("dxf") || lowerExt.equals("dwg")) {
                    openDxfPreLoad(pendingPath, true);
                } else if (lowerExt.equals("ovcad")) {
                    Bundle pBundle = new Bundle();
                    pBundle.putString("strFilePath", pendingPath);
                    pBundle.putBoolean("bParsetOvCad", true);
                    ViewUtil.startActivityForResult(this, KmlExportActivity.class, 2, pBundle);
                }
            }
        }
        else if (requestCode == 2) {
            this.filePath = pendingPath;
            this.objHandle = bundle.getLong("lLongData");
            loadOvCadFile();
            if(cad3DView != null) cad3DView.requestRender();
        }
        else if (requestCode == 3) {
            relatePrjOnMap = bundle.getBoolean("bSetRelatePrjOnMap", false);
            ViewUtil.setVisible(viewTitle.rightButton, relatePrjOnMap ? View.INVISIBLE:View.VISIBLE);
            // With a relation chosen, the file name is added to the intent extras and the user is
            // asked to pick a point; otherwise the returned handle is imported as objects.
            if(relatePrjOnMap) {
                String fileName = JNIOCommon.GetPathFileName(filePath);
                bundle.putString("sFileName", fileName);
                this.getIntent().putExtras(bundle);
                AppContext.showTip(StringRes.get("请在简易CAD窗口中选择一个关联点"), CadToolActivity.this, 50000);
            }
            else{
                this.objHandle = bundle.getLong("lLongData");
                importObjItems(this.objHandle);
            }
        }
    }

    @Override
    public void onClick(View v) {
        String[] strArray1;
        Bundle bundle;
        DialogInterface.OnClickListener listener;
        if(v == viewTitle.leftButton) {
            finish();
        }
        else if(v == viewTitle.rightButton) {
            openCadArgImport();
        }
        else if(v == viewBtn.openButton) {
            // Limits the picker to dxf, ovcad and dwg; its result arrives as request 21101.
            strArray1 = "dxf/ovcad/dwg".split("/");
            bundle = new Bundle();
            bundle.putStringArray("strPatten", strArray1);
            bundle.putBoolean("bSelFolder", true);
            ViewUtil.startActivityForResult(this, FileSelectActivity.class, 21101, bundle);
        }
        else if (v == viewBtn.saveAsButton) {
            exportFile(0);
        }
        else if (v == viewBtn.exportDxfButton) {
            exportFile(1);
        }
        else if (v == viewBtn.exportDwgButton) {
            exportFile(2);
        }
        else if (v == viewBtn.modeButton) {
            listener = (dialog, which) -> onBgModeClicked(dialog, which);
            oFun.showChoiceList(this, bgModeStrs, StringRes.get("模式"), bgModeIndex, listener);
        }
    }

    void openCadArgImport() {
        // The import screen gets the current view size; in 3D mode it is read from the static
        // fields on CadTool3DView, in 2D from the cadView instance.
        JNIOCommon.SetDxfObjItemMainBox();
        Bundle bundle = new Bundle();
        bundle.putInt("iSrcWidth", cad3dMode ? CadTool3DView.width: cadView.width);
        bundle.putInt("iSrcHeight", cad3dMode ? CadTool3DView.height: cadView.height);
        bundle.putBoolean("bNoUseCadTool", false);
        ViewUtil.startActivityForResult(this, CadArgImportActivity.class, 3,bundle);
    }
}
