/*
 * Edits one custom tile map's configuration, held in a VcCustomMap, as a list of typed rows.
 * onCreate reads the intent extras, loads the stored config or prepares a new one, and buildItems
 * turns it into ListItem rows. Row taps are routed by row type to a chooser, a text editor, the
 * layer screen or an input dialog, and each result is written back into customMap before the rows
 * are refreshed or rebuilt. Confirming stores the config through JNIOMapSrv and finishes with a
 * result bundle. TIFF import and low-level tile generation run in native code on background
 * threads, polled every 250 ms by progressTimer, while the busy flags are set.
 */
package com.aldador.aldadorMap;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.res.Configuration;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.aldador.aldadorLib.ActionSheet;
import com.aldador.aldadorLib.CountdownTimer;
import com.aldador.aldadorLib.StringRes;

import java.io.File;
import java.util.ArrayList;

public class CusMapSetActivity extends BaseActivity2 implements View.OnClickListener, AdapterView.OnItemClickListener, OnItemActionListener, CountdownTimer.Callback {
    /**
     * Map id from the intent; 0 means a new map is being added, non-zero means that stored map is
     * being edited (ID row locked, toolbar shown).
     */
    int idMap;
    /**
     * Working copy that every row reads and writes; it reaches native storage only through
     * SetCustomMapCfg on save or on the JPG conversion path.
     */
    VcCustomMap customMap;
    /**
     * Byte limit for the URL text: input of 1024 bytes or more is refused, so at most 1023 bytes
     * are kept.
     */
    int maxTextLength = 1024;
    /**
     * Path of the chosen TIFF; set together with importPath from the file chooser result, and read
     * by DecodeTiff.
     */
    public String filePath;
    public String importPath;

    TextView titleView;
    Button titleLeftButton;
    Button titleRightButton;
    ListView listView;

    LinearLayout toolbarLayout;
    Button toolLeftButton;
    Button toolRightButton;
    Button toolMiddleButton;

    ArrayList<ListItem> items = new ArrayList<>();
    ListItemAdapter adapter = null;
    /**
     * True when the protocol index is 2 or more; it picks which rows buildItems creates and makes
     * saving force the GEE coordinate type.
     */
    boolean useAuthProto = false;
    /**
     * Set only in add mode; adjustDefaultPort does nothing unless it is true.
     */
    boolean bIsAdd = false;
    /**
     * Text of the last list row: the help text in plain mode, or a hex dump of the auth data in
     * auth mode, which is also what the auth data editor opens with.
     */
    String authText;
    CountdownTimer progressTimer = new CountdownTimer();
    /**
     * Non-null exactly while the progress dialog is shown; showProgressDialog and dismissProgress
     * use it to avoid opening twice or cleaning up twice.
     */
    MessageDialog dialog_upload = null;
    /**
     * Result of selecting customMap.idBase in the base map row; when false, validateAndSave resets
     * idBase to 0 before saving.
     */
    boolean baseMapValid = true;
    /**
     * Row position passed in by the caller and handed back in the edit-mode result.
     */
    int iPostion;

    /**
     * Runs after the projection-change warning is accepted; saves without overwrite and asks the
     * caller to reset.
     */
    private void onSaveConfirmed(DialogInterface dialog, int which) {
        saveMapCfg(false, true);
    }

    /**
     * The new tile format is written to the native config and stored before decoding starts, so
     * the import runs against the changed setting.
     */
    private void onConvertJpgConfirmed(DialogInterface dialog, int which) {
        customMap.iTileFormat = 3;
        JNIOMapSrv.SetCustomMapCfg(customMap, false);
        JNIOMapSrv.DbCfgSetCustomMapCfg();
        decodeTiffAndShow();
    }

    /**
     * Declining the conversion keeps the current format but still imports the file.
     */
    private void onConvertJpgCancelled(DialogInterface dialog, int which) {
        decodeTiffAndShow();
    }

    private void onOverwriteConfirmed(DialogInterface dialog, int which) {
        validateAndSave();
    }

    /**
     * Native code returns the image bytes; an empty array means it failed, so a message is shown
     * and nothing is opened. The shared file is named from the map id and name with a .png suffix,
     * e.g. 1234_MyMap.png.
     */
    private void shareQrCode() {
        int[] addrOut = new int[1];
        byte[] data = JNIOCommon.CreateCusMapTxtQRcodeLogoImage(idMap, addrOut);
        if (data.length == 0) {
            oFun.showMessage(this, StringRes.get("分享失败"));
            return;
        }

        VcMemData memData = JNIOCommon.ByteArrayToMemData(data);
        memData.sData = StringRes.format("%s_%s%s", customMap.idMap,
                StringUtil.toText(customMap.strName), ".png");
        Bundle bundle = new Bundle();
        bundle.putSerializable("oMemData", memData);
        bundle.putBoolean("qr", true);
        ViewUtil.startActivity(this, ShowImgActivity.class, bundle);
    }

    private void onLoadFailedConfirmed(DialogInterface dialog, int which) {
        finish();
    }

    private void onProgressCancelled(DialogInterface dialog, int which) {
        dismissProgress();
        waitMakeThreadStop();
    }

    /**
     * Parses the text typed for a row into the customMap field chosen by row type. For version,
     * port and host index, invalid input shows a message and returns before updateValue, so the
     * row keeps its old text and customMap is unchanged.
     */
    private void applyFieldValue(int type, ListItem item, String value) {
        byte[] data = StringUtil.toBytes(value);
        if (type == 11)
            customMap.idMap = JNIOCommon.batoi(data);
        else if (type == 12)
            customMap.strName = data;
        else if (type == 13)
            customMap.strGroup = data;
        else if (type == 28) {
            int version = JNIOCommon.batoi(data);
            if (!JNIODef.IS_CUM_MAP_VER_OK(version)) {
                oFun.showMessage(this, JNIOCommon.GetCustomMapCfgErrTxt(CoordConst.CFG_ERR_VERSION));
                return;
            }
            customMap.iVersion = version;
        } else if (type == 22)
            customMap.strHost = data;
        else if (type == 23) {
            int port = JNIOCommon.batoi(data);
            // Port 0 is accepted without the range check; any other value must pass
            // IS_SOCKET_PORT_NUM.
            if (port != 0 && !JNIODef.IS_SOCKET_PORT_NUM(port)) {
                oFun.showMessage(this, StringRes.formatArgs(StringRes.get("端口号范围必须在(%1 - %2)之间"), 0, 65535));
                return;
            }
            customMap.wPort = port;
        } else if (type == 24 || type == 25) {
            // The host index is parsed from the raw string, not from the byte array; a negative
            // result means the input is invalid.
            int hostIndex = JNIOCommon.GetCusMapHostIdx(value);
            if (hostIndex < 0) {
                oFun.showMessage(this, StringRes.formatArgs(StringRes.get("主机编号的值只能是连续的并且为: [0-%1], [a-f], [A-F]"),
                        JNIODef.CUS_MAP_HOST_IDX_MAX()));
                return;
            }
            if (type == 24)
                customMap.iHostStart = hostIndex;
            else
                customMap.iHostEnd = hostIndex;
        }
        // Re-read the row text from customMap so the list shows the stored value, not the raw
        // input.
        item.updateValue();
        adapter.notifyDataSetChanged();
    }

    private void onGenerateLowLevelConfirmed(DialogInterface dialog, int which) {
        generateLowLevelTiles();
    }

    /**
     * Starts this screen for a result; the two extras are the keys that initBundleData reads back.
     */
    public static void startEditor(Activity activity, int requestCode, int idMap, int iPostion) {
        Bundle bundle = new Bundle();
        bundle.putInt("idMap", idMap);
        bundle.putInt("iPostion", iPostion);
        ViewUtil.startActivityForResult(activity, CusMapSetActivity.class, requestCode, bundle);
    }

    /**
     * Creates the otmp folder under the map settings path if it is missing, then runs the native
     * TIFF loader on a new thread. The UI thread learns about progress only through progressTimer
     * ticks that call updateProgress.
     */
    public void startTiffLoad() {
        new Thread() {
            public void run() {
                String path = oFun.joinPath(AppContext.MapSettings, "/omap/otmp");
                File f = new File(path);
                if (!f.exists()) {
                    f.mkdir();
                }
                JNIOMapSrv.CusMapLoadTiffThread(StringUtil.toBytes(path));
            }
        }.start();
        progressTimer.setCallback(this);
        progressTimer.start(250L, 250L);
        aldadorMapActivity.bCusMapBusy = true;
        if (AppContext.MapSettings != null)
            AppContext.MapSettings.sendCommand(707);
    }

    /**
     * The progress dialog is opened before the thread starts, so updateProgress has a dialog to
     * write into from the first tick.
     */
    public void startMapMake() {
        showProgressDialog(StringRes.get("解析文件"), StringRes.get("正在解析文件"));
        new Thread() {
            public void run() {
                JNIOMapSrv.CusMapMakeThread(idMap);
            }
        }.start();
        progressTimer.setCallback(this);
        progressTimer.start(250L, 250L);
    }

    /**
     * Decodes only when the native TIFF config is not ready yet; if it is still not ready after
     * decoding, it returns false without starting the load thread.
     */
    public boolean ensureTiffReady() {
        VcTiffCfg tiffCfg = JNIOMapSrv.GetTiffCfg();
        if (!tiffCfg.bReady) {
            JNIOMapSrv.DecodeTiff(StringUtil.toBytes(filePath), true, idMap);
            tiffCfg = JNIOMapSrv.GetTiffCfg();
            if (!tiffCfg.bReady) {
                return false;
            }
        }
        startTiffLoad();
        return true;
    }

    /**
     * Without extras this returns false and onCreate finishes the activity. An optional serialized
     * CusMap replaces customMap; in add mode it serves as the template for the new map.
     */
    boolean initBundleData() {
        Bundle bundle = getIntent().getExtras();
        if (bundle == null) {
            LogUtil.error(this, "InitBundleData bundle == null");
            return false;
        }
        idMap = bundle.getInt("idMap");
        iPostion = bundle.getInt("iPostion", 0);
        VcCustomMap tempInfo = (VcCustomMap) bundle.getSerializable("CusMap");
        if (tempInfo != null)
            customMap = tempInfo;
        return true;
    }

    void setButtonTexts() {
        ViewUtil.setText(titleView, StringRes.get("自定义地图"));
        ViewUtil.setText(titleRightButton, StringRes.get("确定"));
        ViewUtil.setText(toolLeftButton, StringRes.get("生成二维码"));
        ViewUtil.setText(toolMiddleButton, StringRes.get("图片管理"));
        ViewUtil.setText(toolRightButton, StringRes.get("复制文本"));
    }

    /**
     * Only .tif and .tiff files are offered; the chosen path comes back under request code 21101.
     */
    public void openImportFile() {
        String[] strTypes = {"tif", "tiff"};
        Bundle bundle = new Bundle();
        bundle.putStringArray("strPatten", strTypes);
        ViewUtil.startActivityForResult(this, FileSelectActivity.class, 21101, bundle);
    }

    /**
     * Sets the busy flag before starting, and dismissProgress clears it again when the job ends.
     */
    public void generateLowLevelTiles() {
        aldadorMapActivity.bCusMapBusy = true;
        startMapMake();
        if (AppContext.MapSettings != null)
            AppContext.MapSettings.sendCommand(707);
    }

    /**
     * Decodes, then ensureTiffReady decodes again only if still not ready. On success the load
     * thread is already running when the progress dialog opens; on failure an alert is shown and
     * no dialog opens.
     */
    public void decodeTiffAndShow() {
        JNIOMapSrv.DecodeTiff(StringUtil.toBytes(filePath), true, idMap);
        if (!ensureTiffReady()) {
            oFun.showAlert(this, null, StringRes.get("获取图片坐标信息失败"));
        } else {
            String title = StringRes.get("解析文件");
            String info = StringRes.get("正在解析文件");
            showProgressDialog(title, StringRes.format("%s ... ", info));
        }
    }

    /**
     * Returns at once when no dialog is shown. Otherwise it stops the timer and clears both busy
     * flags, then sends the same command sent when work started.
     */
    void dismissProgress() {
        if (dialog_upload == null)
            return;
        oFun.setFlag(AppSettings.busyFlag, false);
        progressTimer.cancel();
        dialog_upload.dismiss();
        dialog_upload = null;
        aldadorMapActivity.bCusMapBusy = false;
        if (AppContext.MapSettings != null)
            AppContext.MapSettings.sendCommand(707);
    }

    /**
     * Checks run in order: drop an unmatched base map, reject auth types above 1 that have no auth
     * data, warn about a projection change, then save. Example: iAuthType 2 with nAuthData 0 shows
     * an alert and saves nothing.
     */
    void validateAndSave() {
        if (!baseMapValid) {
            customMap.idBase = 0;
        }
        if (useAuthProto) {
            if (customMap.iAuthType > 1 && customMap.nAuthData <= 0) {
                oFun.showAlert(this, null, StringRes.get("认证数据格式不对，请参考示例格式"));
                return;
            }
            customMap.iCoordType = CoordConst.COORD_TYPE_GEE;
        }
        // A map not yet stored returns null, so new maps skip the projection-change warning.
        VcCustomMap map = JNIOMapSrv.GetCustomMapCfg(idMap);
        if (map != null && map.iCoordType != customMap.iCoordType) {
            String relNames = JNIOMapSrv.GetCustomMapRelateName(idMap);
            if (relNames != null) {
                String text = StringRes.get("检测到您将要修改投影类型，与当前自定义地图相互引用或叠加的地图显示可能会出现偏移乱位问题");
                text += StringRes.format("\n%s", relNames);
                text += "\n\n" + StringRes.get("确定要继续吗？");
                oFun.showConfirm(this, null, text, (dialog, which) -> CusMapSetActivity.this.onSaveConfirmed(dialog, which));
                return;
            }
        }
        saveMapCfg(false, true);
    }

    /**
     * Edit mode returns the caller's row position and the reset flag; add mode returns position -1
     * with the new map id so the caller can add a row. All maps are redrawn before finishing.
     */
    public void finishWithResult(boolean bNeedReset) {
        Bundle bundle = new Bundle();
        if (idMap != 0) {
            bundle.putInt("iPostion", iPostion);
            bundle.putBoolean("bNeedReset", bNeedReset);
        } else {
            bundle.putInt("iPostion", -1);
            bundle.putInt("idMap", customMap.idMap);
        }
        JNIOmClient.RedrawAllMap();
        ViewUtil.setResultAndFinish(this, bundle);
    }

    void setCustomMap(VcCustomMap customMap) {
        this.customMap = customMap;
        buildItems();
    }

    /**
     * Rebuilds every row from customMap. Each anonymous ListItem overrides updateValue to read its
     * own field, so calling updateValue after an edit refreshes the row. Row type numbers are the
     * keys that onItemClick and onActivityResult dispatch on. The row set depends on useAuthProto
     * and bIsHistoryMap, so positions change after a rebuild.
     */
    public void buildItems() {
        items.clear();
        ListItem item = new ListItem(StringRes.get("地图ID"), 11) {
            public void updateValue() {
                text = String.valueOf(customMap.idMap);
            }
        };
        // Every editable row gets flag 32768; in edit mode the ID row loses it and is disabled, so
        // the map id cannot change.
        item.flags = 32768;
        if (idMap != 0) {
            item.flags = 0;
            item.enabled = false;
        }
        item.updateValue();
        items.add(item);

        item = new ListItem(StringRes.get("地图名称"), 12) {
            @Override
            public void updateValue() {
                text = StringUtil.toText(customMap.strName);
            }
        };
        item.flags = 32768;
        item.updateValue();
        items.add(item);

        item = new ListItem(StringRes.get("分组"), 13) {
            public void updateValue() {
                text = StringUtil.toText(customMap.strGroup);
            }
        };
        item.flags = 32768;
        item.updateValue();
        items.add(item);

        ArrayList<String> options = new ArrayList<>();
        ArrayList<Integer> optionValues = new ArrayList<>();
        options.add(JNIOMultiLang.GetCusMapProtoName(0));
        optionValues.add(0);
        options.add(JNIOMultiLang.GetCusMapProtoName(1));
        optionValues.add(1);
        // Protocol choices 2 and 3, which switch the screen into auth mode, are offered only when
        // IsGeeAllow is true.
        if (JNIOmClient.IsGeeAllow(true)) {
            options.add(JNIOMultiLang.GetCusMapProtoName(2));
            optionValues.add(2);
            options.add(JNIOMultiLang.GetCusMapProtoName(3));
            optionValues.add(3);
        }
        item = new ListItem(StringRes.get("协议"), 29);
        item.flags = 32768;
        item.options = options;
        item.optionValues = optionValues;
        // The option values equal their indexes 0 to 3, which is why the result handler can store
        // the chosen index directly as iProto.
        item.selectValue(customMap.iProto, 0);
        item.updateValue();
        items.add(item);

        if (!useAuthProto) {
            item = new ListItem(StringRes.get("版本号"), 28) {
                public void updateValue() {
                    text = String.valueOf(customMap.iVersion);
                }
            };
            item.flags = 32768;
            item.updateValue();
            items.add(item);

            options = new ArrayList<>();
            for (int i = 1; i <= JNIODef.MAX_LEVEL; i++) {
                options.add(String.valueOf(i));
            }
            item = new ListItem(StringRes.get("最大级别"), 14);
            item.flags = 32768;
            item.options = options;
            // Levels start at 1 but indexes at 0, e.g. iMaxLevel 18 selects index 17.
            item.selectedIndex = customMap.iMaxLevel - 1;
            item.updateValue();
            items.add(item);

            options = new ArrayList<>();
            optionValues = new ArrayList<>();
            options.add(JNIOMultiLang.GetCusMapCoordType(CoordConst.COORD_TYPE_DEFAULT));
            optionValues.add(CoordConst.COORD_TYPE_DEFAULT);
            options.add(JNIOMultiLang.GetCusMapCoordType(CoordConst.COORD_TYPE_OTHER));
            optionValues.add(CoordConst.COORD_TYPE_OTHER);
            options.add(JNIOMultiLang.GetCusMapCoordType(CoordConst.COORD_TYPE_GEE));
            optionValues.add(CoordConst.COORD_TYPE_GEE);
            item = new ListItem(StringRes.get("投影类型"), 15);
            item.flags = 32768;
            item.options = options;
            item.optionValues = optionValues;
            item.selectValue(customMap.iCoordType, 0);
            item.updateValue();
            items.add(item);

            options = new ArrayList<>();
            options.add(JNIOMultiLang.GetCusMapImgType(0));
            options.add(JNIOMultiLang.GetCusMapImgType(1));
            item = new ListItem(StringRes.get("图片类型"), 16);
            item.flags = 32768;
            item.options = options;
            item.selectedIndex = customMap.bIsSatellite ? 1 : 0;
            item.updateValue();
            items.add(item);

            ArrayList<String> timeOptions = new ArrayList<>();
            timeOptions.add(StringRes.get("单时相"));
            timeOptions.add(StringRes.get("多时相（历史影像）"));
            item = new ListItem(StringRes.get("时间类型"), 33);
            item.flags = 32768;
            item.options = timeOptions;
            // bIsHistoryMap is used directly as the index, 0 for single-period and 1 for
            // multi-period; the history settings row follows only when it is 1.
            item.selectedIndex = customMap.bIsHistoryMap;
            item.updateValue();
            items.add(item);

            if (customMap.bIsHistoryMap == 1) {
                item = new ListItem(StringRes.get("历史影像属性"), 34);
                item.flags = 32768;
                items.add(item);
            }

            options = new ArrayList<>();
            optionValues = new ArrayList<>();
            options.add(JNIOMultiLang.GetCusMapTileType(4));
            optionValues.add(4);
            options.add(JNIOMultiLang.GetCusMapTileType(3));
            optionValues.add(3);
            item = new ListItem(StringRes.get("图片格式"), 17);
            item.flags = 32768;
            item.options = options;
            item.optionValues = optionValues;
            item.selectValue(customMap.iTileFormat, 0);
            item.updateValue();
            items.add(item);

            options = new ArrayList<>();
            optionValues = new ArrayList<>();
            options.add(StringRes.format("%d%s", 256, StringRes.get("像素")));
            optionValues.add(256);
            options.add(StringRes.format("%d%s", 512, StringRes.get("像素")));
            optionValues.add(512);
            // A stored tile size of 0 is shown as the 256-pixel option.
            int iTileSize = customMap.iTileSize != 0 ? customMap.iTileSize : 256;
            item = new ListItem(StringRes.get("图片大小"), 18);
            item.flags = 32768;
            item.options = options;
            item.optionValues = optionValues;
            item.selectValue(iTileSize, 0);
            item.updateValue();
            items.add(item);
        }

        item = new ListItem(StringRes.get("主机名"), 22) {
            public void updateValue() {
                text = StringUtil.toText(customMap.strHost);
            }
        };
        item.flags = 32768;
        item.updateValue();
        items.add(item);

        // In auth mode the layer, base map and auth type rows are built here; the auth type row is
        // added by the shared lines after this branch.
        if (useAuthProto) {
            options = new ArrayList<>();
            options.add(StringRes.get("无"));
            options.add(StringRes.get("使用"));
            item = new ListItem(StringRes.get("叠加层"), 27);
            item.flags = 32768;
            item.options = options;
            item.selectedIndex = customMap.bUseLayer ? 1 : 0;
            item.buttonText = StringRes.get("设置");
            item.listener = this;
            if (customMap.bUseLayer)
                item.flags |= 0x20;
            item.updateValue();
            items.add(item);

            // The base map list is "none" (value 0) plus every map whose coordinate type equals
            // customMap.iCoordType, so changing the projection rebuilds the rows and can
            // invalidate the current base map.
            int[] idMaps = JNIOMapSrv.GetAllMktMapIndex(customMap.idMap, true);
            if (idMaps == null)
                idMaps = new int[0];
            ArrayList<String> baseMaps = new ArrayList<>();
            ArrayList<Integer> baseMapValues = new ArrayList<>();
            baseMaps.add(StringRes.get("无"));
            baseMapValues.add(0);
            for (int map_id : idMaps) {
                int map_type = JNIOCommon.GetMapTypeBySdbIndex(map_id);
                String type_name = TimeUtil.getMapTypeName(map_type);
                if (JNIOMapSrvFunc.GetMapCoordType(map_type) == customMap.iCoordType) {
                    baseMaps.add(StringRes.format("%d[%s]", map_id, type_name));
                    baseMapValues.add(map_id);
                }
            }
            item = new ListItem(StringRes.get("底图"), 32);
            item.flags = 32768;
            item.options = baseMaps;
            item.optionValues = baseMapValues;
            baseMapValid = item.selectValue(customMap.idBase, 0);
            item.updateValue();
            items.add(item);

            ArrayList<String> authOptions = new ArrayList<>();
            ArrayList<Integer> authValues = new ArrayList<>();
            authOptions.add(StringRes.get("不认证"));
            authValues.add(0);
            authOptions.add(StringRes.get("自定义认证URL"));
            authValues.add(1);
            authOptions.add(StringRes.get("自定义认证URL与数据"));
            authValues.add(2);
            item = new ListItem(StringRes.get("认证方式"), 30);
            item.flags = 32768;
            item.options = authOptions;
            item.optionValues = authValues;
            item.selectValue(customMap.iAuthType, 0);
        } else {
            // In plain mode the port and host index rows are built; the host end row is added by
            // the shared lines after this branch.
            item = new ListItem(StringRes.get("端口号"), 23) {
                public void updateValue() {
                    text = StringRes.format("%d", customMap.wPort);
                }
            };
            item.flags = 32768;
            item.updateValue();
            items.add(item);

            item = new ListItem(StringRes.format("%s[%s]", StringRes.get("主机编号"), StringRes.get("开始")), 24) {
                public void updateValue() {
                    text = JNIOCommon.FmtCusMapHostIdx(customMap.iHostStart);
                }
            };
            item.flags = 32768;
            item.updateValue();
            items.add(item);

            item = new ListItem(StringRes.format("%s[%s]", StringRes.get("主机编号"), StringRes.get("结束")), 25) {
                public void updateValue() {
                    text = JNIOCommon.FmtCusMapHostIdx(customMap.iHostEnd);
                }
            };
            item.flags = 32768;
        }
        // Adds whichever row the branch above left pending: the auth type row or the host end row.
        item.updateValue();
        items.add(item);

        item = new ListItem(useAuthProto ? StringRes.get("认证URL") : "URL", 26) {
            public void updateValue() {
                text = StringUtil.toText(customMap.strUrl);
            }
        };
        item.flags = 32768;
        // The URL row is disabled only when no auth is used with protocol 2 or higher, e.g. proto
        // 2 with auth 0 is disabled and proto 1 is enabled.
        item.enabled = customMap.iAuthType == 0 && customMap.iProto >= 2 ? false : true;
        item.updateValue();
        items.add(item);
        if (useAuthProto) {
            item = new ListItem(StringRes.get("认证数据（16进制输入，以空格分割）"), 31);
            item.flags = 32768;
            // Auth data can be edited only for auth type 2.
            item.enabled = customMap.iAuthType == 2 ? true : false;
            item.updateValue();
            items.add(item);

            // authText holds the existing auth bytes as hex, so the editor opens with the current
            // data.
            if (customMap.nAuthData > 0)
                authText = JNIOCommon.PrintHexBuf(customMap.pAuthData, customMap.nAuthData);
            else
                authText = "";
        } else {
            options = new ArrayList<>();
            options.add(StringRes.get("无"));
            options.add(StringRes.get("使用"));
            item = new ListItem(StringRes.get("叠加层"), 27);
            item.flags = 32768;
            item.options = options;
            item.selectedIndex = customMap.bUseLayer ? 1 : 0;
            item.buttonText = StringRes.get("设置");
            item.listener = this;
            if (customMap.bUseLayer)
                item.flags |= 0x20;
            item.updateValue();
            items.add(item);

            int[] idMaps = JNIOMapSrv.GetAllMktMapIndex(customMap.idMap, true);
            if (idMaps == null)
                idMaps = new int[0];
            ArrayList<String> baseMaps = new ArrayList<>();
            ArrayList<Integer> baseMapValues = new ArrayList<>();
            baseMaps.add(StringRes.get("无"));
            baseMapValues.add(0);
            for (int map_id : idMaps) {
                int map_type = JNIOCommon.GetMapTypeBySdbIndex(map_id);
                String type_name = TimeUtil.getMapTypeName(map_type);
                if (JNIOMapSrvFunc.GetMapCoordType(map_type) == customMap.iCoordType) {
                    baseMaps.add(StringRes.format("%d[%s]", map_id, type_name));
                    baseMapValues.add(map_id);
                }
            }
            item = new ListItem(StringRes.get("底图"), 32);
            item.flags = 32768;
            item.options = baseMaps;
            item.optionValues = baseMapValues;
            baseMapValid = item.selectValue(customMap.idBase, 0);
            item.updateValue();
            items.add(item);
            // In plain mode authText is replaced with the help text shown in the last row.
            buildHelpText();
        }

        // Trailing row of type -1 showing authText; no chooser or editor branch in onItemClick
        // matches this type.
        item = new ListItem(authText, -1);
        items.add(item);

        adapter.notifyDataSetChanged();
    }

    /**
     * Any code other than CFG_OK is shown as an alert and the screen stays open for correction.
     */
    public void saveMapCfg(boolean overwrite, boolean needReset) {
        int iRet = JNIOMapSrv.SetCustomMapCfg(customMap, overwrite);
        if (iRet != CoordConst.CFG_OK) {
            String text = JNIOCommon.GetCustomMapCfgErrTxt(iRet);
            oFun.showAlert(this, null, text);
        } else {
            finishWithResult(needReset);
        }
    }

    /**
     * Applies only when adding. Protocol 0 turns port 0 or 443 into 80, protocol 1 turns 0 or 80
     * into 443; any other port, e.g. 8080, is kept.
     */
    void adjustDefaultPort() {
        if (!bIsAdd)
            return;
        int port = customMap.wPort;
        int proto = customMap.iProto;
        if (proto == 0) {
            if (port == 0 || port == 443) {
                customMap.wPort = 80;
            }

        } else if (proto == 1) {
            if (port == 0 || port == 80) {
                customMap.wPort = 443;
            }
        }
    }

    /**
     * The shown ID range runs from CUSTOM_MAP_START to MAX_CUSTOM_MAP_TYPE minus 1, both
     * inclusive.
     */
    public void buildHelpText() {
        String endStr = StringRes.formatArgs(StringRes.get("地图ID范围必须在(%1 - %2)之间"),
                JNIODef.CUSTOM_MAP_START(), JNIODef.MAX_CUSTOM_MAP_TYPE() - 1);
        String helpText = StringRes.get("1. [可选的]主机名范例: t{$serverpart}.tianditu.com, 其中{$serverpart}是可选的, 若存在将使用主机编号的值代替\n" +
                "2. [可选的]URL范例: /DataServer?T=img_w&x={$x}&y={$y}&l={$z}, 非空时{$x}, {$y}, {$z}是必选的");
        helpText += StringRes.format("\n3. %s", endStr);
        authText = StringRes.format("%s\n%s", StringRes.get("重要说明"), helpText);
    }

    /**
     * Handles the settings button on the layer row. In auth mode the coordinate type is forced to
     * GEE first, so the layer screen receives the type that will be saved; results return under
     * 1001.
     */
    @Override
    public void onItemAction(ArrayAdapter<?> adp, int position, View view, ListItem item, Object actionName) {
        if (item.type == 27) {
            if (useAuthProto)
                customMap.iCoordType = CoordConst.COORD_TYPE_GEE;
            Bundle bundle = new Bundle();
            bundle.putInt("idMap", customMap.idMap);
            bundle.putInt("idLayerSmall", customMap.idLayerSmall);
            bundle.putInt("idLayerBig", customMap.idLayerBig);
            bundle.putInt("iLayerSmallFlag", customMap.iLayerSmallFlag);
            bundle.putInt("iLayerBigFlag", customMap.iLayerBigFlag);
            bundle.putInt("iCoordType", customMap.iCoordType);
            ViewUtil.startActivityForResult(this, CusMapLayerActivity.class, 1001, bundle);
        }
    }

    void showProgressDialog(String sTitle, String sMsg) {
        // Opening is skipped while a dialog exists, so repeated calls never stack dialogs; its
        // cancel button stops the job via onProgressCancelled.
        if (dialog_upload != null) return;
        oFun.setFlag(AppSettings.busyFlag, true);
        dialog_upload = oFun.showProgress(this, sTitle, sMsg,
                (dialog, which) -> onProgressCancelled(dialog, which),
                StringRes.get("取消"));
    }

    /**
     * Name, group, host and both host index rows use input type 0; every other row, such as ID,
     * version and port, uses type 1. The typed text goes to applyFieldValue.
     */
    void showFieldInput(ListItem item) {
        int type = item.type;
        String value = item.text;
        InputCallback onInputDone = input -> applyFieldValue(type, item, input);
        int inputType = 1;
        if (type == 12 || type == 13 || type == 22 || type == 24 || type == 25)
            inputType = 0;
        String prompt = StringRes.format("%s:", StringRes.get("请输入"));
        InputDialog.showInput(this, onInputDone, item.title, prompt, value, null, null, inputType);
    }

    void showMoreMenu() {
        ActionSheet sheet = new ActionSheet();
        sheet.addItem(StringRes.get("导入图片"), this::openImportFile);
        sheet.addItem(StringRes.get("生成低级别图片"), this::generateLowLevelTiles);
        String title = StringRes.format("%s", StringRes.get("更多"));
        InputDialog.showSheet(this, title, sheet);
    }

    /**
     * Acts only when the run flag is between 0 and RUN_FLAG_DONE, both exclusive; it writes 0 into
     * the make argument and then polls the flag.
     */
    public void waitMakeThreadStop() {
        progressTimer.cancel();
        VcCusMapMakeArg makeArg = JNIOMapSrv.GetCusMapMakeArg();
        if (makeArg.iThreadRunFlag > 0 && makeArg.iThreadRunFlag < CoordConst.RUN_FLAG_DONE) {
            JNIOMapSrv.SetCusMapMakeArg(0);
            int flag = makeArg.iThreadRunFlag;
            // poll until the make thread reports it is done, at most 1000 times
            for (int i = 0; i < 1000; i++) {
                if (flag == CoordConst.RUN_FLAG_DONE)
                    break;
                flag = JNIOMapSrv.GetCusMapMakeArg().iThreadRunFlag;
                JNIOCommon.USLEEP(10);
            }
        }
    }

    /**
     * Called on every timer tick. A negative run flag is an error that ends the job; RUN_FLAG_DONE
     * reports a summary by operation type; RUN_FLAG_UNZIP and positive flags only refresh the
     * dialog text.
     */
    public void updateProgress() {
        VcCusMapMakeArg makeArg = JNIOMapSrv.GetCusMapMakeArg();
        VcTiffCfg tiffCfg = JNIOMapSrv.GetTiffCfg();

        String info = "";
        if (makeArg.iThreadRunFlag < 0) {
            progressTimer.cancel();
            String errText = StringRes.formatArgs(StringRes.get("发生错误，错误代码为:%1。"),
                    makeArg.iThreadRunFlag);
            errText += "(";
            errText += JNIOMapSrv.GetImgErrorStr(makeArg.iThreadRunFlag);
            errText += ")";
            dismissProgress();
            aldadorMapActivity.bCusMapBusy = false;
            oFun.showAlert(this, null, errText);
            return;
        } else if (makeArg.iThreadRunFlag == CoordConst.RUN_FLAG_DONE) {
            progressTimer.cancel();
            if (makeArg.iOpType == CoordConst.OP_IMPORT_IMG || makeArg.iOpType == CoordConst.OP_IMPORT_TIFF) {
                // After an import, the user is offered low-level tile generation at once; "yes"
                // starts another job through generateLowLevelTiles.
                String textFormat = StringRes.getPlural("导入图片完成, 共导入 %2(%1张) 图片。是否立即生成低级别图片？", makeArg.iDealRec);
                String formatBytes = JNIOCommon.hfmtbytes(makeArg.iSuccessLen);
                String resultText = StringRes.formatArgs(textFormat, makeArg.iDealRec, formatBytes);
                dismissProgress();
                aldadorMapActivity.bCusMapBusy = false;
                oFun.showChoice(this, null, resultText, (dialog, which) ->
                        CusMapSetActivity.this.onGenerateLowLevelConfirmed(dialog, which), StringRes.get("是"), null, StringRes.get("否"));
                return;
            } else if (makeArg.iOpType == CoordConst.OP_MAKE_LOW_LEVEL) {
                String textFormat = StringRes.getPlural("生成低级别图片完成, 共生成 %2(%1张) 图片", makeArg.iDealRec);
                String formatBytes = JNIOCommon.hfmtbytes(makeArg.iSuccessLen);
                String resultText = StringRes.formatArgs(textFormat, makeArg.iDealRec, formatBytes);
                dismissProgress();
                aldadorMapActivity.bCusMapBusy = false;
                oFun.showAlert(this, null, resultText);
                return;
            } else if (tiffCfg.bReady && tiffCfg.dLngCenter != 0 && tiffCfg.dLatCenter != 0 && tiffCfg.iLevel != 0)
                oFun.moveMapTo(tiffCfg.dLngCenter, tiffCfg.dLatCenter, tiffCfg.iLevel, false, false);
        } else if (makeArg.iThreadRunFlag == CoordConst.RUN_FLAG_UNZIP) {
            info = StringRes.get("正在解压图片");
        } else if (makeArg.iThreadRunFlag > 0) {
            int dealRec = makeArg.iDealRec;
            // Keeps the percentage below 100 while counts overshoot, e.g. total 1000 and dealt
            // 1200 show 999, which is 99.90%.
            if (makeArg.iDealRec > makeArg.iTotalRec)
                dealRec = (int) (makeArg.iTotalRec * 0.999);
            double progress = 0.0;
            if (makeArg.iTotalRec > 0)
                progress = dealRec * 100.0 / makeArg.iTotalRec;
            String recText = StringRes.formatArgs(StringRes.get("已处理记录数: %1/%2[%3%%]"),
                    dealRec, makeArg.iTotalRec, StringRes.format("%.2f", progress));
            if (makeArg.iOpType == CoordConst.OP_IMPORT_IMG || makeArg.iOpType == CoordConst.OP_IMPORT_TIFF) {
                String formatBytes = JNIOCommon.hfmtbytes(makeArg.iSuccessLen);
                info = StringRes.formatArgs(StringRes.get("正在导入图片, 已导入 %1 图片, %2"), formatBytes, recText);
            } else if (makeArg.iOpType == CoordConst.OP_MAKE_LOW_LEVEL) {
                int level = makeArg.iDealLevel - 1;
                // 0xFFFFFFFF is -1 as an int, which happens when iDealLevel is 0; the current map
                // level is shown instead.
                if (level == 0xFFFFFFFF)
                    level = AppContext.MapSettings.getMapLevel();
                String formatBytes = JNIOCommon.hfmtbytes(makeArg.iSuccessLen);
                info = StringRes.formatArgs(StringRes.get("正在生成[%1]级别图片, 已生成 %2 图片, %3"), level, formatBytes, recText);
            } else if (makeArg.iOpType == CoordConst.OP_CONVERT) {
                info = StringRes.get("正在进行图形转换...");
                if (makeArg.iDealLevel > 0)
                    info += StringRes.format("[%d/4]", makeArg.iDealLevel);
            } else if (makeArg.iOpType == CoordConst.OP_TRANSPARENT)
                info += StringRes.formatArgs(StringRes.get("正在处理透明区域(%1%%)"), progress);
        }
        // The message is written only while a dialog exists; after a finished TIFF load, info is
        // empty.
        if (dialog_upload != null) {
            dialog_upload.setMessage(info);
            dialog_upload.refresh();
        }
    }

    @Override
    public void onRefreshTick(CountdownTimer timer) {
        updateProgress();
    }

    /**
     * ViewUtil.handleResult runs first, and a non-negative code means it consumed the result.
     * Chooser results carry iData as an index into items, so it must match the row position used
     * when the chooser opened. Choices that change the row set rebuild and return; the others
     * store the field and refresh the list.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent result) {
        super.onActivityResult(requestCode, resultCode, result);
        int busyCode = ViewUtil.handleResult(this, requestCode, resultCode, result);
        if (busyCode >= 0) return;
        Bundle bundle = ViewUtil.getResultBundle(resultCode, result);
        if (bundle == null) return;
        if (requestCode == 14 || requestCode == 15 ||
                requestCode == 16 || requestCode == 33 ||
                requestCode == 17 || requestCode == 18 ||
                requestCode == 27 || requestCode == 32 ||
                requestCode == 29 || requestCode == 30) {
            int index = bundle.getInt("nSelect");
            int iData = bundle.getInt("iData");
            ListItem item = items.get(iData);
            if (item == null) return;
            item.selectedIndex = index;
            item.updateValue();

            if (requestCode == 14) {
                // Index 0 means level 1, the inverse of the mapping in buildItems.
                customMap.iMaxLevel = index + 1;
            } else if (requestCode == 15) {
                customMap.iCoordType = item.getSelectedValue();
                buildItems();
                return;
            } else if (requestCode == 16) {
                customMap.bIsSatellite = index != 0;
            } else if (requestCode == 17) {
                customMap.iTileFormat = item.getSelectedValue();
            } else if (requestCode == 18) {
                customMap.iTileSize = item.getSelectedValue();
            } else if (requestCode == 27) {
                customMap.bUseLayer = index != 0;
                buildItems();
                return;
            } else if (requestCode == 32) {
                customMap.idBase = item.getSelectedValue();
                buildItems();
                return;
            } else if (requestCode == 29) {
                // Stores the index as the protocol and switches auth mode at 2 and above; the port
                // default is adjusted before rebuilding so the port row shows the new value.
                customMap.iProto = index;
                useAuthProto = index < 2 ? false : true;
                adjustDefaultPort();
                buildItems();
                return;
            } else if (requestCode == 33) {
                customMap.bIsHistoryMap = index;
                buildItems();
                return;
            } else {
                customMap.iAuthType = index;
                buildItems();
                return;
            }
            adapter.notifyDataSetChanged();
            return;
        } else if (requestCode == 26) {
            String text = bundle.getString("strTxtInfo");
            byte[] data = StringUtil.toBytes(text);
            // Checked in bytes, not characters: 1023 bytes pass and 1024 are refused.
            if (data == null || data.length >= maxTextLength) {
                oFun.showAlert(this, null,
                        StringRes.formatArgs(StringRes.get("%1不能超过%2个字符"), "URL", maxTextLength - 1));
                return;
            }
            customMap.strUrl = StringUtil.toBytes(text);
            ListItem urlItem = ListItem.findByType(items, 26);
            if (urlItem != null)
                urlItem.updateValue();
            adapter.notifyDataSetChanged();
        } else if (requestCode == 1001) {
            // Layer ids and flags are copied back without a rebuild, since no row shows them.
            customMap.idLayerSmall = bundle.getInt("idLayerSmall");
            customMap.idLayerBig = bundle.getInt("idLayerBig");
            customMap.iLayerSmallFlag = bundle.getInt("iLayerSmallFlag");
            customMap.iLayerBigFlag = bundle.getInt("iLayerBigFlag");
        } else if (requestCode == 31) {
            String text = bundle.getString("strTxtInfo");
            // Native code parses the hex text into customMap's auth data; the rebuild refreshes
            // authText from the result.
            customMap = JNIOCommon.GetGeAuthDataFromString(StringUtil.toBytes(text), customMap);
            buildItems();
            return;
        } else if (requestCode == 21101) {
            // When the tile format is 4 and the file is larger than 100,000,000 bytes, the user is
            // asked whether to switch to format 3; either answer ends in decodeTiffAndShow.
            filePath = importPath = bundle.getString("strPath");
            if (customMap.iTileFormat == 4
                    && JNIOCommon.hgetfilelen64(StringUtil.toBytes(importPath)) > 100000000L) {
                String info = StringRes.formatArgs(StringRes.get("当前自定义地图[%1]配置的图片格式为png，" +
                                "导入的数据过大可能会引发数据库异常。\n是否要将格式转成jpg？"),
                        StringUtil.toText(customMap.strName));
                DialogInterface.OnClickListener yesListener = (dialog, which) -> CusMapSetActivity.this.onConvertJpgConfirmed(dialog, which);
                DialogInterface.OnClickListener noListener = (dialog, which) -> CusMapSetActivity.this.onConvertJpgCancelled(dialog, which);
                oFun.showChoice(this, null, info, yesListener, StringRes.get("是"), noListener, StringRes.get("否"));
                return;
            }
            decodeTiffAndShow();
        } else if (requestCode == 34) {
            // The history settings screen returns a whole map that replaces customMap; the rows
            // are not rebuilt here.
            VcCustomMap tempInfo = (VcCustomMap) bundle.getSerializable("CusMap");
            if (tempInfo != null)
                customMap = tempInfo;
        }
    }

    @Override
    public void onBackPressed() {
        // Leaves without saving and without asking the caller to reset.
        finishWithResult(false);
    }

    @Override
    public void onClick(View v) {
        if (v == titleLeftButton) {
            finishWithResult(false);
        } else if (v == titleRightButton) {
            // In add mode an id that is already stored needs confirmation before validateAndSave
            // runs.
            if (idMap == 0) {
                VcCustomMap map = JNIOMapSrv.GetCustomMapCfg(customMap.idMap);
                if (map != null) {
                    String id_text = String.valueOf(customMap.idMap);
                    String info = StringRes.get("地图ID[%1]已存在, 确定要覆盖吗？");
                    oFun.showConfirm(this, null,
                            StringRes.formatArgs(info, id_text),
                            (dialog, which) -> CusMapSetActivity.this.onOverwriteConfirmed(dialog, which));
                    return;
                }
            }
            validateAndSave();
            // The map view is refreshed right after validateAndSave, even when a confirmation
            // dialog is still open.
            AppContext.MapSettings.updateMapView();
        } else if (v == toolLeftButton) {
            oFun.runWithCheck(this, () -> shareQrCode());
        } else if (v == toolMiddleButton) {
            showMoreMenu();
        } else if (v == toolRightButton) {
            // Copies the text that native code builds for the stored map id.
            String text = JNIOCommon.MakeMapXmlTxt(idMap);
            oFun.copyText(this, text, StringRes.get("复制操作成功"));
        }
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
    }

    /**
     * Order matters: extras first, then views, then the adapter, since buildItems notifies it.
     * Edit mode loads the stored config and shows an error that closes the screen when it is
     * missing; add mode takes a new id and fills defaults only when no template was passed.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (!initBundleData()) {
            finish();
            return;
        }
        setContentView(R.layout.list_title_tool_bar);

        titleView = (TextView) findViewById(R.id.textView_tTitle);
        titleLeftButton = (Button) findViewById(R.id.btn_titleLeft);
        titleRightButton = (Button) findViewById(R.id.btn_titleRight);

        listView = (ListView) findViewById(R.id.listView_l);

        toolbarLayout = (LinearLayout) findViewById(R.id.linearLayout_toolbarBtnTxtBtn);
        toolLeftButton = (Button) findViewById(R.id.btn_toolLeft);
        toolMiddleButton = (Button) findViewById(R.id.btn_toolMiddle);
        toolRightButton = (Button) findViewById(R.id.btn_toolRight);

        ViewUtil.setVisible(toolMiddleButton, View.VISIBLE);

        setButtonTexts();
        ViewUtil.setVisible(titleRightButton, View.VISIBLE);

        titleLeftButton.setOnClickListener(this);
        titleRightButton.setOnClickListener(this);
        listView.setOnItemClickListener(this);
        toolLeftButton.setOnClickListener(this);
        toolMiddleButton.setOnClickListener(this);
        toolRightButton.setOnClickListener(this);

        adapter = new ListItemAdapter(this, items);
        listView.setAdapter(adapter);
        String typeTxt = StringRes.get("添加");

        // Default config, used as the base for a new map when no template is passed.
        VcCustomMap map = JNIOCommon.InitCustomMap(0);
        if (idMap != 0) {
            ViewUtil.setVisible(toolbarLayout, View.VISIBLE);
            ViewUtil.setVisible(toolRightButton, View.VISIBLE);
            typeTxt = StringRes.get("修改");
            map = JNIOMapSrv.GetCustomMapCfg(idMap);
            if (map == null) {
                DialogInterface.OnClickListener listener = (dialog, which) -> CusMapSetActivity.this.onLoadFailedConfirmed(dialog, which);
                oFun.showError(this, null, StringRes.get("未知错误"), listener);
                return;
            }
        } else {
            bIsAdd = true;
            ViewUtil.setVisible(toolbarLayout, View.GONE);
            map = customMap != null ? customMap : map;
            map.idMap = JNIOMapSrv.GetCustomMapNewId();
            if (customMap == null) {
                map.iCoordType = CoordConst.COORD_TYPE_DEFAULT;
                map.bIsSatellite = true;
                map.iProto = 1;
                map.iTileFormat = 3;
                map.wPort = 443;
            }
        }
        ViewUtil.setText(titleView, StringRes.format("%s[%s]", StringRes.get("自定义地图"), typeTxt));

        // Auth mode starts on only when GEE is allowed and the protocol is 2 or higher; otherwise
        // it stays false.
        if (JNIOmClient.IsGeeAllow(true))
            useAuthProto = map.iProto < 2 ? false : true;
        buildHelpText();
        setCustomMap(map);
        // Native TIFF state is initialised once the rows are built, before any import can start.
        JNIOMapSrv.InitTiffCfg();
    }

    @Override
    protected void onDestroy() {
        // Stops polling and releases native make state before the busy flag is cleared.
        progressTimer.cancel();
        JNIOMapSrv.DestoryCusMapMake();
        aldadorMapActivity.bCusMapBusy = false;
        super.onDestroy();
    }

    /**
     * Routes a tap by row type: choice rows open SingleCheckActivity, URL and auth data open a
     * text editor, type 34 opens the history settings, and the rest open an input dialog.
     */
    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        if (parent != listView)
            return;
        // Rows are looked up by position, which is valid only because buildItems always rebuilds
        // the list in the same order as the adapter shows it.
        ListItem item = items.get(position);
        if (item == null)
            return;
        int type = item.type;
        StringRes.logItemType(type);

        if (type == 14 || type == 15 || type == 16 || type == 33 || type == 17 ||
                type == 18 || type == 27 || type == 32 || type == 30 || type == 29) {
            SingleCheckActivity.startFromItem(this, position, item);
            return;
        } else if (type == 26) {
            Bundle bundle = new Bundle();
            bundle.putString("sTitle", item.title);
            bundle.putString("strTxtInfo", item.text);
            bundle.putBoolean("bEditable", true);
            ViewUtil.startActivityForResult(this, TextInfoActivity.class, 26, bundle);
            return;
        } else if (type == 31) {
            Bundle bundle = new Bundle();
            bundle.putString("sTitle", StringRes.get("认证数据"));
            bundle.putString("strTxtInfo", authText);
            bundle.putBoolean("bEditable", true);
            ViewUtil.startActivityForResult(this, TextInfoActivity.class, 31, bundle);
            return;
        } else if (type == 34) {
            Bundle bundle = new Bundle();
            bundle.putSerializable("CusMap", customMap);
            ViewUtil.startActivityForResult(this, CusMapHistimeSetActivity.class, 34, bundle);
            return;
        }
        // Any other row opens a plain text input whose result goes to applyFieldValue. The
        // read-only ID in edit mode opens nothing.
        if (type == 11 && idMap != 0)
            return;
        showFieldInput(item);
    }

}
