/*
 * Edits the text, font size, rotation angle, font color and folder of one map text sign,
 * identified by the object id in the launching intent. onCreate reads the sign through the native
 * map service and fills the views with syncSignText(true, ...). While the screen is open, a
 * repeating timer writes the views back into the sign with syncSignText(false, ...) once edits
 * have been idle for over a second. Saving writes back once more, then stores the sign into the
 * chosen folder or marks a favorites object changed, and closes. Folder and preset color picks
 * return through onActivityResult, and onDestroy reports any accumulated changeFlags for the
 * original object id.
 */
package com.aldador.aldadorMap;

import android.content.Intent;
import android.content.res.Configuration;
import android.graphics.Color;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.appcompat.widget.Toolbar;

import com.aldador.aldadorLib.CountdownTimer;
import com.aldador.aldadorLib.StringRes;

public class MarkTextSetActivity extends BaseActivity2 implements View.OnClickListener,
        CountdownTimer.Callback, TextWatcher {
    Toolbar toolbar;
    TextView titleView;
    TextView titleRightView;
    TextView groupLabel;
    TextView groupEdit;
    RelativeLayout groupTipLayout;
    TextView groupTipText;
    TextView commentLabel;
    EditText commentEdit;
    TextView fontColorLabel;
    Button fontColorButton;
    RelativeLayout fontColorLayout;
    ImageButton fontColorImageButton;
    TextView rotateLabel;
    EditText rotateEdit;
    TextView sizeLabel;
    EditText sizeEdit;
    Button saveButton;
    /**
     * Set when the folder picker returns an id different from the current groupId.
     */
    boolean groupChanged = false;
    /**
     * Current folder, taken from the intent extra "idGroup"; when that is 0, onCreate asks the map
     * service for the sign's folder.
     */
    int groupId = 0;
    /**
     * Folder at load time, assigned in onCreate only when the intent gave no folder; on save, a
     * difference from groupId sends the sign through the store-into-folder path.
     */
    int originalGroupId = 0;
    /**
     * Kept because saving may replace objId with a new id, while onDestroy still reports under the
     * id the screen was opened with.
     */
    int originalObjId = 0;
    int objId = 0;
    /**
     * Bit 2 is set when onCreate finds the sign and bit 1 on every write-back; save resets it to 0
     * and may set bit 1 again, and any nonzero value makes onDestroy report the change.
     */
    int changeFlags = 0;
    /**
     * 0 means no pending edit; text changes and refreshFontColor stamp the current time, and a
     * write-back clears it.
     */
    long lastEditTime;
    /**
     * Text loaded from the sign, from its comment when that is shown and otherwise from its name.
     */
    byte[] commentBytes = null;
    /**
     * Read on load and written back unchanged, because these views offer no way to edit it.
     */
    int fontEffect = 0;
    /**
     * Filled by onCreate and passed to onDestroy; syncSignText fetches its own local reference
     * each time instead of using this field.
     */
    VcMapSign mapSign;
    /**
     * Parallel to colorValues; the last entry is the custom color, which opens a free color picker
     * instead of using a preset value.
     */
    String[] colorNames = BitmapUtil.getColorNames(false).toArray(new String[0]);
    int[] colorValues = oFun.toIntArray(BitmapUtil.getColorValues(false).toArray(new Integer[0]));
    int colorIndex = 0;
    CountdownTimer delayTimer = new CountdownTimer(this);

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (ViewUtil.handleActivityResult(this, requestCode, resultCode, data) >= 0)
            return;
        Bundle bundle = ViewUtil.getResultBundle(resultCode, data);
        if (bundle == null)
            return;

        // Result from the folder picker started by pickGroup; an id of 0 means nothing was chosen.
        if (requestCode == 101) {
            int id = bundle.getInt("idGroupSel");
            if (id == 0)
                return;
            groupChanged = groupId != id;
            if (groupChanged) {
                groupId = id;
                // Reloading re-reads the sign, re-resolves the font color for the new folder and
                // refreshes the folder tip.
                syncSignText(true, 0);
            }
        } else if (requestCode == 102) {
            int index = bundle.getInt("nSelect", -1);
            if (index == -1)
                return;
            // For example, with 9 names, index 8 opens the custom picker seeded with the current
            // color, and index 3 applies colorValues[3] directly.
            int num = colorNames.length - 1;
            colorIndex = index;
            ViewUtil.setText(fontColorButton, colorNames[index]);
            // the last entry stands for a custom color
            if (num == index)
                oFun.showColorPicker(this, fontColor, (o) -> onFontColorPicked(o));
            else {
                fontColor = colorValues[index];
                refreshFontColor();
            }
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.mark_text_set);
        groupId = 0;
        // A missing extras bundle or an object id of 0 closes the screen before any view is bound.
        if (!readIntentExtras()) {
            finish();
            return;
        }
        originalObjId = objId;
        lastEditTime = 0;
        toolbar = (Toolbar) findViewById(R.id.toolbar);
        titleView = findViewById(R.id.title);
        titleRightView = findViewById(R.id.title_right);
        groupLabel = findViewById(R.id.textView_group);
        groupEdit = findViewById(R.id.edit_group);
        groupTipLayout = findViewById(R.id.relativeLayout_groupTip);
        groupTipText = findViewById(R.id.textView_groupTip);
        commentLabel = findViewById(R.id.textView_comment);
        commentEdit = findViewById(R.id.edit_comment);
        fontColorLabel = findViewById(R.id.textView_fontColor);
        fontColorButton = findViewById(R.id.btn_fontColor);
        fontColorLayout = findViewById(R.id.relativeLayout_font_image_color);
        fontColorImageButton = findViewById(R.id.imgbtn_fontColor);
        rotateLabel = findViewById(R.id.textView_roate);
        rotateEdit = findViewById(R.id.edit_roate);
        sizeLabel = findViewById(R.id.textView_size);
        sizeEdit = findViewById(R.id.edit_size);
        saveButton = findViewById(R.id.btn_save);
        setLocalizedTexts();
        toolbar.setNavigationOnClickListener(this::onBackClick);
        groupEdit.setOnClickListener(this);
        titleRightView.setOnClickListener(this);
        // The title-bar save entry keeps its click listener but starts hidden, so the bottom
        // button is the visible way to save.
        ViewUtil.setVisibility(titleRightView, View.INVISIBLE);
        saveButton.setOnClickListener(this);
        fontColorButton.setOnClickListener(this);
        fontColorImageButton.setOnClickListener(this);
        // Gives the color swatch a background that contrasts with the current theme.
        fontColorLayout.setBackgroundColor(oFun.isLightTheme(this) ? Color.WHITE : Color.BLACK);
        VcObjItem objItem = new VcObjItem();
        VcObjItem tmpItem = JNIOMapSrv.GetObjItemFromTree1(objId, true, objItem);
        // The do/while(false) lets each failed check break out to the single UnLockObj below
        // instead of repeating it.
        do {
            if (tmpItem == null)
                break;
            if (!JNIOCommon.IsObjItemBufTypeOk(tmpItem.lpThis, 7))
                break;
            if (groupId == 0)
                groupId = originalGroupId = JNIOCommon.CheckGetObjGroupId(objId, groupId, objItem.lpThis, false);
            changeFlags |= 2;
            Object obj = JNIOMapSrv.GetObjItemObjSign(tmpItem.lpThis, 0, tmpItem.iType);
            if (obj == null) {
                JNIOMapSrv.UnLockObj(true);
                return;
            }
            mapSign = (VcMapSign) obj;
        } while (false);
        if (tmpItem != null)
            JNIOMapSrv.UnLockObj(true);
        // Passing objId satisfies syncSignText's id guard; the load also calls refreshFontColor,
        // which stamps lastEditTime, so the first tick after a second writes the loaded values
        // back.
        syncSignText(true, objId);
        String str2 = StringUtil.fromBytes(commentBytes);
        // The comment is filled before the text listeners are attached, so this does not count as
        // an edit.
        ViewUtil.setText(commentEdit, str2);
        oFun.moveCursorToEnd(commentEdit);
        rotateEdit.addTextChangedListener(this);
        sizeEdit.addTextChangedListener(this);
        commentEdit.addTextChangedListener(this);
        delayTimer.start(500, 1000);
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
    }

    @Override
    public void onClick(View v) {
        if (v == titleRightView || v == saveButton) {
            // Writes the views into the sign first; invalid size or rotation input stops the save
            // with the screen still open.
            if (!syncSignText(false, 0))
                return;
            JNIOMapSrv.BakMapSignTxt(objId, groupId);
            boolean newFavo = groupId != 0 && JNIOMapSrv.IsObjItemFromCompFavoriteTree(groupId, true);
            // When the folder is unchanged, the old membership reuses the new result instead of
            // querying again.
            boolean oldFavo = originalGroupId != groupId ? JNIOMapSrv.IsObjItemFromCompFavoriteTree(originalGroupId, true) : newFavo;
            changeFlags = 0;
            if (newFavo != oldFavo && objId != 211)
                changeFlags |= 1;
            do {
                // Either the folder changed or there is none; a failure inside breaks out with the
                // screen left open.
                if (originalGroupId != groupId || 0 == groupId) {
                    if (newFavo) {
                        int iRet = JNICompFavo.SetObjMapSignInfo(objId, groupId, null, null);
                        if (iRet != 0) {
                            oFun.showErrorCode(this, iRet);
                            break;
                        } else if (!JNIODef.IS_TMP_OBJID(groupId)) {
                            JNIOMapSrv.DelObjItemInTree(objId, 7);
                            JNIOMapSrv.CkDirectSaveCfg(true);
                        }
                    } else {
                        // The object-save, writable-folder and capacity checks each stop the save
                        // on failure; the sign is then stored into the real folder those checks
                        // resolved.
                        if (0 == oFun.checkObjSave(this, objId, groupId))
                            break;
                        int iRealGroup = JNIOMapSrv.CheckGetRealSaveGroup(groupId, objId, false);
                        if (!oFun.checkGroupWritable(this, 0, iRealGroup, false, true, 0))
                            break;
                        if (!oFun.checkGroupCapacity(this, iRealGroup))
                            break;
                        int[] bSaveOut = new int[1];
                        int objIdNew = JNIOMapSrv.SetObjMapSignInfo(objId, iRealGroup, null, null, true, false, bSaveOut, true);
                        // A returned id of 0 means the store failed; otherwise the returned id may
                        // differ from the old one and replaces objId.
                        if (objIdNew == 0) {
                            oFun.showMessage(this, StringRes.getString("未知错误"));
                            break;
                        }
                        if (objId != objIdNew)
                        {
                            objId = objIdNew;
                        }
                    }
                } else if (newFavo)
                    JNICompFavo.SetObjChange(objId, true);
                JNIOmClient.RedrawAllMap();
                ViewUtil.finishActivity(this);
                oFun.refreshObjList();

                return;
            } while (false);
            return;
        }
        if (v == groupEdit) {
            pickGroup();
        } else if (v == fontColorImageButton) {
            // Seeds the free picker with the color resolved for the current folder and index; the
            // choice comes back through onFontColorChosen.
            int color = oFun.resolveFontColor(groupId, colorIndex, fontColor, false);
            oFun.showColorPicker(this, color, (o) -> onFontColorChosen(o));
        } else if (v == fontColorButton) {
            // Opens the preset list with request code 102, handled in onActivityResult.
            SingleColorCheckActivity.start(this, 102, StringRes.getString("字体颜色"),
                    colorIndex, fontColor, groupId, false);
        }
    }

    @Override
    public void onBackPressed() {
        closeActivity();
    }

    void closeActivity() {
        finish();
    }

    void onBackClick(View v) {
        closeActivity();
    }

    boolean readIntentExtras() {
        Bundle bundle = getIntent().getExtras();
        if (bundle == null) {
            LogUtil.log(this, "InitBundleData bundle == null");
            return false;
        }
        objId = bundle.getInt("idObj");
        groupId = bundle.getInt("idGroup");
        // getInt yields 0 for a missing key, so a missing object id is rejected like an explicit
        // 0.
        return objId != 0;
    }

    void setLocalizedTexts() {
        ViewUtil.setText(titleView, StringRes.getString("标签文本设置"));
        ViewUtil.setText(titleRightView, StringRes.getString("保存"));
        ViewUtil.setText(groupLabel, StringRes.getString("文件夹"));
        ViewUtil.setText(commentLabel, StringRes.getString("文本内容"));
        ViewUtil.setText(sizeLabel, StringRes.getString("字体大小"));
        ViewUtil.setText(fontColorLabel, StringRes.getString("字体颜色"));
        ViewUtil.setText(rotateLabel, StringRes.getString("旋转角度"));
        ViewUtil.setText(saveButton, StringRes.getString("保存"));
        ViewUtil.setHint(commentEdit, StringRes.getString("请输入"));
        ViewUtil.setHint(rotateEdit, StringRes.getString("请输入"));
        ViewUtil.setHint(sizeEdit, StringRes.getString("请输入"));
    }

    void updateGroupTip() {
        // When setGroupText reports the folder as invalid, the label takes color 11 and the tip is
        // shown; otherwise the tip is emptied and hidden.
        boolean isGroupInvalid = BitmapUtil.setGroupText(groupEdit, groupId);
        String strText = isGroupInvalid ? StringRes.format("%s\n%s",
                StringRes.formatArgs(StringRes.getString("获取[%1]失败"), StringRes.getString("文件夹")), "") : "";
        ViewUtil.setTextColor(this, groupLabel, ListItem.getColor(isGroupInvalid ? 11 : 0));
        ViewUtil.setText(groupTipText, strText);
        ViewUtil.setVisibility(groupTipLayout, isGroupInvalid ? View.VISIBLE : View.GONE);
    }

    // bLoad: fill the views from the sign; otherwise write the views back into the sign
    boolean syncSignText(boolean bLoad, int objid_edit) {
        // An objid_edit of 0 accepts the current object; any other id must match objId.
        if (objid_edit != 0 && objid_edit != objId)
            return false;
        // Clearing the pending mark keeps onTick from writing the same edit again.
        if (!bLoad)
            lastEditTime = 0;
        // Rotation is checked before the sign is locked and also on loads, so with 400 typed in
        // the field, picking a folder shows the range message and the reload is refused.
        double fFontRotateAngle = JNIOCommon.atof(ViewUtil.getText(rotateEdit));
        if (fFontRotateAngle < 0 || fFontRotateAngle > 360) {
            oFun.showMessage(this, StringRes.formatArgs(StringRes.getString("旋转角度必须在%1-%2之间"), 0, 360));
            return false;
        }
        VcObjItem objItem = new VcObjItem();
        VcObjItem tmpItem = JNIOMapSrv.GetObjItemFromTree1(objId, true, objItem);
        if (tmpItem == null)
            return false;
        if (!JNIOCommon.IsObjItemBufTypeOk(tmpItem.lpThis, 7)) {
            JNIOMapSrv.UnLockObj(true);
            return false;
        }
        Object obj = JNIOMapSrv.GetObjItemObjSign(tmpItem.lpThis, 0, tmpItem.iType);
        if (obj == null) {
            JNIOMapSrv.UnLockObj(true);
            return false;
        }
        // Size is converted from the sign's bind level to this level on load and stored with this
        // level as its bind level on save, so the number in the field always refers to it.
        int ucaInputBakLevel = MapSettings.instance.getInputBakLevel();
        VcMapSign mapSign = (VcMapSign) obj;
        if (bLoad) {
            String str1 = StringUtil.fromBytes(mapSign.strName);
            String str2 = mapSign.ei.bShowComment != 0 ? StringUtil.fromBytes(mapSign.pstrComment) : str1;
            commentBytes = StringUtil.toBytes(str2);
            int iFontSize = mapSign.ei.iFontSize;
            int nFontBindLevel = mapSign.ei.nFontBindLevel;
            fontEffect = mapSign.ei.bFontEffect;
            iFontSize = JNIODef.LL_ADJ_SRC_DST(iFontSize, nFontBindLevel, ucaInputBakLevel);
            str1 = StringRes.format("%d", iFontSize);
            ViewUtil.setText(sizeEdit, str1);
            str1 = StringRes.format("%.1f", mapSign.ei.fFontRotateAngle);
            ViewUtil.setText(rotateEdit, str1);
            // The lock is released once the edit fields are filled, before the color views are
            // refreshed.
            JNIOMapSrv.UnLockObj(true);
            fontColor = mapSign.ei.dwFontClr;
            // Maps the stored color back to a preset entry for the button label.
            colorIndex = BitmapUtil.getColorIndex(fontColor, false);
            refreshFontColor();
            ViewUtil.setText(fontColorButton, colorNames[colorIndex]);
        } else {
            String strComment = ViewUtil.getText(commentEdit);
            int iFontSize = JNIOCommon.atoi(ViewUtil.getText(sizeEdit));
            int iMaxFontSize = 500;
            // For example, 600 is rejected with the range message, and the lock is released before
            // returning.
            if (iFontSize < 0 || iFontSize > iMaxFontSize) {
                oFun.showMessage(this, StringRes.formatArgs(
                        StringRes.getString("字体大小范围必须在(%1 - %2)之间"), 0, iMaxFontSize));
                JNIOMapSrv.UnLockObj(true);
                return false;
            }
            int color = StringUtil.convertColor(fontColor, false);
            fFontRotateAngle = JNIOCommon.atof(ViewUtil.getText(rotateEdit));
            byte[] bakTxt = StringUtil.toBytes(strComment);
            // text that does not fit into the name goes into the comment
            if (mapSign.ei.bShowComment != 0 || strComment.contains("\n") || bakTxt.length >= JNIODef.MAX_NAME_LEN())
            {
                mapSign.pstrComment = bakTxt;
                mapSign.ei.bShowComment = 1;
            } else
                mapSign.strName = bakTxt;
            changeFlags |= 1;
            mapSign.ei.iFontSize = iFontSize;
            mapSign.ei.nFontBindLevel = ucaInputBakLevel;
            // The color is stored together with its preset index so a later load can recover both.
            mapSign.ei.dwFontClr = BitmapUtil.encodeColor(color, colorIndex, false);
            mapSign.ei.fFontRotateAngle = (float) fFontRotateAngle;
            mapSign.bEditMode = 0;
            mapSign.ei.bFontEffect = fontEffect;
            // Unlocked before the map service recomputes the sign's display area and marks it for
            // writing.
            JNIOMapSrv.UnLockObj(true);
            JNIOMapSrv.UpdateMapObjShowArea(objId, mapSign, 7, -1, -1, true);
            JNIOMapSrv.SetObjItemWriteFlagInTree(objId, false, false);
            JNIOmClient.RedrawAllMap();
        }
        // Only loads refresh the folder tip, since writing back does not change the folder.
        if (bLoad)
            updateGroupTip();
        return true;
    }

    int fontColor = 0;

    void onFontColorChosen(Object tag) {
        // A color from the free picker always selects the last, custom entry.
        fontColor = (int) tag;
        refreshFontColor();
        int num = colorNames.length - 1;
        colorIndex = num;
        ViewUtil.setText(fontColorButton, colorNames[num]);
    }

    void onFontColorPicked(Object tag) {
        fontColor = (int) tag;
        refreshFontColor();
    }

    void refreshFontColor() {
        // Re-resolves the color against the folder and index, then stamps lastEditTime so the
        // timer writes the new color into the sign.
        fontColor = oFun.resolveFontColor(groupId, colorIndex, fontColor, false);
        int color = StringUtil.convertColor(fontColor, true);
        fontColorImageButton.setBackgroundColor(color);
        lastEditTime = System.currentTimeMillis();
    }


    void pickGroup() {
        boolean isGroupInvalid = BitmapUtil.setGroupText(groupEdit, groupId);
        // An invalid folder is sent as 0, so the picker opens without a preselection; the result
        // returns with request code 101.
        int idSel = isGroupInvalid ? 0 : groupId;
        Bundle bundle = new Bundle();
        bundle.putInt("idGroupSel", idSel);
        bundle.putInt("iCompFav", 2);
        ViewUtil.startActivityForResult(this, MapGroupSelActivity.class, 101, bundle);
    }

    @Override
    public void beforeTextChanged(CharSequence s, int start, int count, int after) {}

    @Override
    public void onTextChanged(CharSequence s, int start, int before, int count) {}

    @Override
    public void afterTextChanged(Editable s) {
        // Any change in the comment, size or rotation field marks a pending edit for onTick.
        lastEditTime = System.currentTimeMillis();
    }

    // applies the edits once they have been idle for more than a second
    @Override
    public void onTick(CountdownTimer timer) {
        if (timer == delayTimer) {
            // For example, an edit at time t is skipped by ticks before t+1000 and written by the
            // first tick after it; the write resets lastEditTime to 0.
            if (lastEditTime != 0 && System.currentTimeMillis() - lastEditTime > 1000)
                syncSignText(false, 0);
        }
    }

    @Override
    protected void onDestroy() {
        // The timer is stopped first so no tick can write into the sign while the screen is torn
        // down.
        if (delayTimer != null)
            delayTimer.stop();
        if (changeFlags != 0) {
            // Reports under originalObjId even when saving replaced objId with a new id.
            JNIOMapSrv.MarkTextSetOnDestory(originalObjId, mapSign, changeFlags);
            JNIOmClient.RedrawAllMap();
        }
        super.onDestroy();
    }
}
