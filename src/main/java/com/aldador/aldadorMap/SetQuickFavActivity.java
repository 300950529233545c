/*
 * Lets the user edit the stored settings for quick-saving the current position as a favorite:
 * folder, icon, label style, naming type, visible map level, comment and whether the edit window
 * opens automatically. onCreate loads the attribute record into m_qfa and fills the controls from
 * it. Dialogs and child activities then change fields on the activity or directly on m_qfa, and
 * child results come back through onActivityResult keyed by request code. The confirm button
 * copies the pending selections into m_qfa, saves it and stores any edited naming rule. Custom
 * naming rules and VIP icons are checked against VIP status in several places.
 */
package com.aldador.aldadorMap;

import android.content.DialogInterface;
import android.content.Intent;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.view.Gravity;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.appcompat.widget.Toolbar;

import com.aldador.aldadorLib.StringRes;

import java.io.Serializable;
import java.util.ArrayList;

public class SetQuickFavActivity extends BaseActivity2 implements View.OnClickListener, View.OnFocusChangeListener {
    Toolbar toolbar; //标题栏
    TextView title; //标题
    TextView titleRight; //右边的按钮

    TextView groupLabel;
    TextView groupValue;
    RelativeLayout groupTipLayout;
    TextView groupTipLabel;
    TextView iconLabel;
    ImageButton picButton; //图标
    LinearLayout picLayout; //图标
    TextView styleLabel;
    Button styleButton; //风格
    TextView nameTypeLabel;
    Button nameTypeButton; //自动命名类型
    Button nameRuleButton; //编辑名称规则
    TextView levelLabel;
    Button levelButton; //显示级别
    TextView commentLabel;
    ImageView commentTempImage; //备注样板按钮
    ImageView commentHtmlImage; //备注网页编辑按钮
    ImageView commentPhoneImage; //备注电话按钮
    EditText commentEdit; //备注
    CheckBox showWndCheck; //自动弹出编辑窗口
    Button restoreButton; //恢复默认设置按钮

    /**
     * Set only when the rule editor is opened or answers; while null, confirm leaves the stored
     * rule untouched and only reads it.
     */
    VcNameRuleModifty m_oNameRule = null; //自定义名称规则

    /**
     * Indexed by m_iStyleSel and m_qfa.iTxtType, so valid style values are 0 to 2; onCreate resets
     * larger stored values to 0.
     */
    final String m_asStyleName[] = {StringRes.get("不显示名称"), StringRes.get("显示名称"), StringRes.get("显示带边框的名称")};
    /**
     * The index equals the naming type kept in iEmptyName; 2 is the custom rule, which needs VIP
     * and shows the rule button.
     */
    final String m_asNameTypeName[] = {StringRes.get("生成时间名称"), StringRes.get("无名称"), StringRes.get("自定义名称规则")};
    int m_iStyleSel = 0; //风格
    int m_iNameTypeSel = 0; //名称类型
    /**
     * Replaced in onCreate by a list of MAX_LEVEL + 1 labels that m_iLevelSel indexes.
     */
    String m_asLevelName[] = new String[JNIODef.MAX_LEVEL + 1];
    int m_iLevelSel = 0; //地图级别

    /**
     * Working copy of the stored quick-favorite attributes; it is written back by confirm, and by
     * onCreate when a non-VIP custom type is downgraded.
     */
    VcQuickFavAttr m_qfa;
    VcSignPic m_oSignPic;
    /**
     * Refreshed whenever the comment may have changed; the phone button does nothing while this is
     * null or empty.
     */
    String m_asPhoneTemplate[] = null; //备注中的电话号码

    /**
     * Runs only after the restore confirmation; it passes null to the attribute setter and closes
     * without saving any current edits.
     */
    private void resetDefaultConfig(DialogInterface dialog, int which)
    {
        JNIOMapSrv.DbCfgSetQuickFavAttr(null);
        UiUtil.finishActivity(this);
    }
    /**
     * which is the chosen row and indexes m_asLevelName directly; the level reaches m_qfa only on
     * confirm.
     */
    private void onLevelPicked(DialogInterface dialog, int which)
    {
        m_iLevelSel = which;
        UiUtil.setText(levelButton, m_asLevelName[which]);
        dialog.dismiss();
    }
    private void onStylePicked(DialogInterface dialog, int which)
    {
        m_iStyleSel = which;
        UiUtil.setText(styleButton, m_asStyleName[which]);
        dialog.dismiss();
    }
    /**
     * A non-VIP choice of the custom rule keeps the old type, drops any edited rule and leaves the
     * dialog open. Other choices write iEmptyName at once, so rows 0 and 1 map straight to the
     * stored value and only 2 shows the rule button.
     */
    private void onNameTypePicked(DialogInterface dialog, int which)
    {
        if (which == 2) {
            if (!oFun.checkVipAccess(this, StringRes.format(StringRes.b("只有VIP用户才支持'%1'功能"), StringRes.b("自定义名称规则"))))
            { //检查是否VIP用户
                m_oNameRule = null;
                return;
            }
            m_iNameTypeSel = which;
            m_qfa.iEmptyName = 2;
            nameRuleButton.setVisibility(View.VISIBLE);
        } else {
            m_iNameTypeSel = which;
            m_qfa.iEmptyName = which;
            nameRuleButton.setVisibility(View.GONE);
        }
        UiUtil.setText(nameTypeButton, m_asNameTypeName[m_iNameTypeSel]);
        dialog.dismiss();
    }

    private void onNavigateBack(View view)
    {
        finish();
    }
    void applyLabels()
    { //设置控件文字
        UiUtil.setText(title, StringRes.get("快速收藏当前位置设置"));
        UiUtil.setText(titleRight, StringRes.get("确定"));
        UiUtil.setText(groupLabel, StringRes.get("文件夹"));
        UiUtil.setText(iconLabel, StringRes.get("图标"));
        UiUtil.setText(styleLabel, StringRes.get("风格"));
        UiUtil.setText(nameTypeLabel, StringRes.get("名称类型"));
        UiUtil.setText(groupTipLabel, StringRes.format(StringRes.get("获取[%1]失败"), StringRes.get("文件夹")));
        UiUtil.setText(levelLabel, StringRes.get("地图级别"));
        UiUtil.setText(showWndCheck, StringRes.get("自动弹出编辑窗口"));
        UiUtil.setText(commentLabel, StringRes.get("备注"));
        UiUtil.setText(restoreButton, StringRes.get("恢复默认配置"));
        UiUtil.setHint(commentEdit, StringRes.get("请输入"));
    }
    /**
     * Draws the icon and appends its ID to the icon label, e.g. ID 7 gives the label followed by
     * (ID: 7).
     */
    public void showSignPic(int iSignPic) {
        Bitmap oBitmap = oFun.getSignBitmap(iSignPic);
        picButton.setImageBitmap(oBitmap);
        String sMarkIndex = StringRes.formatArgs("%s(ID: %d)", StringRes.get("图标"), iSignPic);
        UiUtil.setText(iconLabel, sMarkIndex);
    }
    /**
     * A true result from checkGroupValid means the folder lookup failed; folder 14 is then shown
     * with the default label instead of raising the failure tip.
     */
    void refreshGroupTip()
    {
        boolean bGroupFailed = ViewStateUtil.checkGroupValid(groupValue, m_qfa.idGroup);
        if (bGroupFailed && 14 == m_qfa.idGroup) { //默认文件夹
            UiUtil.setText(groupValue, StringRes.get("默认"));
            bGroupFailed = false;
        }
        UiUtil.setVisibility(groupTipLayout, bGroupFailed ? View.VISIBLE : View.GONE);
    }
    /**
     * The web editor's reply comes back as request 103 and replaces the comment field.
     */
    void openCommentWeb(String sComment)
    {
        String sInit = JNIOMapSrvFunc.GetOmapWebInitJson(202, true);
        Bundle config = new Bundle();
        config.putString(WebActivity.EXTRA_TEXT, sComment);
        config.putString(WebActivity.EXTRA_INIT_JSON, sInit);
        UiUtil.startActivityForResult(this, WebActivity.class, 103, config);
    }
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // A non-negative result means the shared helper has already handled this result.
        if (UiUtil.handleActivityResult(this, requestCode, resultCode, data) >= 0) {
            return;
        }
        // Icon results are handled before the common bundle read below; a VIP icon chosen by a
        // non-VIP user is rejected before anything changes.
        if (100 == requestCode) { //选择图标
            final Bundle bundle = UiUtil.getResultBundle(resultCode, data);
            if (null == bundle) return;
            int iVal = bundle.getInt("iPicSel");
            if(!JNIOMapSrv.IsVip() && JNIODef.IS_VIP_USER_IMG_IDX(iVal)){
                oFun.showMessage(this, null, StringRes.b("只有VIP用户才能设置‘VIP图标’"));
                return;
            }
            // With extra info, the returned picture object replaces both m_oSignPic and m_qfa.pic,
            // so both point to one object and the chosen index is then written into it.
            if(bundle.getBoolean("bExtInfo")){
                Serializable oVal = bundle.getSerializable("oPicInfo");
                VcSignPic oPicInfo = StringUtil.castSerializable(oVal, VcSignPic.class);
                if(null != oPicInfo){
                    m_oSignPic = oPicInfo;
                    m_qfa.pic = oPicInfo;
                }
            }
            m_oSignPic.iSignPic = iVal;
            // Icons kept in the database are loaded before drawing.
            if(JNIODef.IS_DB_SIGN_IMG(iVal)){
                JNIOMapSrv.DbLoadMapSignImg(m_oSignPic.iSignPic,true);
            }
            showSignPic(m_oSignPic.iSignPic);
            m_qfa.pic.iSignPic = m_oSignPic.iSignPic;
            return;
        }
        final Bundle bundle = UiUtil.getResultBundle(resultCode, data);
        if (null == bundle)return;
        if (101 == requestCode) { //选择地图文件夹
            int idGroup = bundle.getInt("idGroupSel");
            // Folder 0 is ignored; the group click sends 0 as the current folder when its lookup
            // failed.
            if (0 == idGroup) return;
            m_qfa.idGroup = idGroup;
            refreshGroupTip();
        } else if (10001 == requestCode) { //从自定义命名规则Activity过来
            Serializable oVal = bundle.getSerializable("oNameRuleModifty");
            VcNameRuleModifty oNameRuleModifty = StringUtil.castSerializable(oVal, VcNameRuleModifty.class);
            if(null == oNameRuleModifty)return;
            m_oNameRule = oNameRuleModifty;
            // Sets the custom naming type directly on m_qfa; the rule itself is stored only on
            // confirm.
            m_qfa.iEmptyName = 2;
        } else if (102 == requestCode) { //选择了评论模板
            String sName = bundle.getString("sTempName");
            if(null == sName)return;
            // The chosen template is merged into the current comment and the merged text is opened
            // in the web editor.
            String sCurCommtent = UiUtil.getText(commentEdit);
            String sComment = JNIOMapSrvFunc.ChangeCommentTemplateName(sCurCommtent, sName);
            openCommentWeb(sComment);
        } else if (103 == requestCode) { //从网页Activity过来
            String sVal = bundle.getString(WebActivity.EXTRA_TEXT);
            if (sVal != null) {
                UiUtil.setText(commentEdit, sVal);
            }
            // Runs even when no text came back, so the html and phone buttons follow the field's
            // current contents.
            ViewStateUtil.updateHtmlImage(commentHtmlImage, commentEdit);
            m_asPhoneTemplate = ViewStateUtil.getPhoneTemplates(commentPhoneImage, commentEdit);
        }
    }
    @Override
    public void onClick(View v) //实现OnClickListener接口
    {
        if (v == titleRight) { //确定
            // The VIP icon check is repeated before saving, so a rejected icon leaves the stored
            // record unchanged.
            if(!JNIOMapSrv.IsVip() && JNIODef.IS_VIP_USER_IMG_IDX(m_oSignPic.iSignPic)){
                oFun.showMessage(this, null, StringRes.b("只有VIP用户才能设置‘VIP图标’"));
                return;
            }
            // Folder and naming type were already written to m_qfa when they were chosen; the
            // remaining selections are copied here before the save.
            m_qfa.pic = m_oSignPic;
            m_qfa.iTxtType = m_iStyleSel;
            m_qfa.iShowLevel = m_iLevelSel;
            m_qfa.iQuickEdit = showWndCheck.isChecked() ? 1 : 0;
            // Encoded for storage; onCreate decodes it with decodeComment.
            m_qfa.strComment = StringUtil.encodeComment(UiUtil.getText(commentEdit));
            JNIOMapSrv.DbCfgSetQuickFavAttr(m_qfa);

            // Numbered naming is on only when the rule in effect has numbering enabled and the
            // type is custom. An edited rule is stored and used; otherwise the stored rule is
            // read. E.g. bNumEnable 1 with iEmptyName 1 gives false.
            boolean bCustom = false;
            if (m_oNameRule != null) {
                JNIOMapSrv.SetQuickFavSignNrm(m_oNameRule);
                bCustom = (0 != m_oNameRule.bNumEnable);
            } else {
                VcNameRuleModifty oNameRule = JNIOMapSrv.GetQuickFavSignNrm();
                bCustom = (0 != oNameRule.bNumEnable);
            }
            AppSettings.quickFavNameRuleNum = bCustom && 2 == m_qfa.iEmptyName;
            AppSettings.quickFavState = 0;

            UiUtil.finishActivity(this);
        } else if (v == restoreButton) { //恢复默认配置
            oFun.showConfirm(this, null, StringRes.get("您确定要恢复默认配置吗？"), this::resetDefaultConfig);
        } else if (v == picButton || v == picLayout) { //点击图标
            // Sends the current picture object and index; the picker answers under request 100.
            Bundle bundle = new Bundle();
            bundle.putBoolean("bExtInfo",true);
            bundle.putSerializable("oPicInfo", m_oSignPic);
            bundle.putInt("iPicSel", m_qfa.pic.iSignPic);
            UiUtil.startActivityForResult(this, MapPicSelectActivity.class, 100, bundle);
        } else if (v == groupValue) { //点击分组
            // When the folder lookup fails, 0 is sent instead of the stale folder id.
            boolean bGroupFailed = ViewStateUtil.checkGroupValid(groupValue, m_qfa.idGroup);
            if (bGroupFailed && 14 == m_qfa.idGroup) { //默认文件夹
                UiUtil.setText(groupValue, StringRes.get("默认"));
            }
            Bundle bundle = new Bundle();
            bundle.putInt("idGroupSel", bGroupFailed ? 0 : m_qfa.idGroup);
            bundle.putInt("iCompFav", 2);
            UiUtil.startActivityForResult(this, MapGroupSelActivity.class, 101, bundle);
        } else if (v == levelButton) { //地图级别
            oFun.showSingleChoice(this, m_asLevelName, StringRes.get("地图级别"),
                    m_iLevelSel, this::onLevelPicked);
        } else if (v == styleButton) { //点击风格
            String[] aChoice = m_asStyleName;
            int which = m_iStyleSel;

            oFun.showChoiceWithSelection(this, aChoice, StringRes.get("风格"), Gravity.CENTER, which,
                    this::onStylePicked, null);
        } else if (v == nameTypeButton) { //名称类型
            String[] aChoice = m_asNameTypeName;
            oFun.showChoiceWithSelection(this, aChoice, StringRes.get("名称类型"), Gravity.CENTER, m_iNameTypeSel, this::onNameTypePicked, null);
        } else if (v == nameRuleButton) { //名称规则按钮
            Bundle bundle = new Bundle();
            // Loads the stored rule on first use so the editor always receives one; it stays in
            // m_oNameRule and is stored on confirm even if the editor returns nothing.
            if (m_oNameRule == null) {
                m_oNameRule = JNIOMapSrv.GetQuickFavSignNrm();
            }
            bundle.putSerializable("oNameRuleModifty", m_oNameRule);
            UiUtil.startActivityForResult(this, CusNameRuleActivity.class, 10001, bundle);
        } else if (v == commentTempImage) { //备注模板
            Bundle bundle = new Bundle();
            bundle.putInt("iSelectTemp", 1);
            UiUtil.startActivityForResult(this, CommentTempMgrActivity.class, 102, bundle);
        } else if (v == commentHtmlImage) {
            String sComment = UiUtil.getText(commentEdit);
            openCommentWeb(sComment);
        } else if (v == commentPhoneImage) { //点击了‘电话’按钮
            if ((null == m_asPhoneTemplate) || (0 == m_asPhoneTemplate.length))
                return;
            TelListActivity.startWithNumbers(this, m_asPhoneTemplate);
        }
    }
    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
    }
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Reads with false first and falls back to true; if both return null the activity closes
        // before any layout is set.
        m_qfa = JNIOMapSrv.DbCfgGetQuickFavAttr(false);
        if (null == m_qfa) m_qfa = JNIOMapSrv.DbCfgGetQuickFavAttr(true);
        if (null == m_qfa) {
            LogUtil.logError(this, "QuickFavAttr return == null");
            finish();
            return;
        }
        if (m_qfa.iTxtType > 2) m_qfa.iTxtType = 0;
        // m_oSignPic starts as the same object as m_qfa.pic until a picker result with extra info
        // replaces both.
        m_oSignPic = m_qfa.pic;
        setContentView(R.layout.set_quick_fav);
        toolbar = findViewById(R.id.toolbar);
        title = findViewById(R.id.title);
        titleRight = findViewById(R.id.title_right);

        groupLabel = findViewById(R.id.textView_group);
        groupValue = findViewById(R.id.edit_group);
        groupTipLayout = findViewById(R.id.relativeLayout_groupTip);
        groupTipLabel = findViewById(R.id.textView_groupTip);
        iconLabel = findViewById(R.id.textView_icon);
        picButton = findViewById(R.id.imgbtn_pic);
        picLayout = findViewById(R.id.linearLayout_pic);
        styleLabel = findViewById(R.id.textView_txtType);
        styleButton = findViewById(R.id.btn_txtType);
        nameTypeLabel = findViewById(R.id.textView_MarkName_Type);
        nameTypeButton = findViewById(R.id.btn_MarkName_Type);
        nameRuleButton = findViewById(R.id.btn_setMarkNameType);
        levelLabel = findViewById(R.id.textView_showLevel);
        levelButton = findViewById(R.id.btn_showLevel);
        commentLabel = findViewById(R.id.textView_comment);
        commentTempImage = findViewById(R.id.img_commentTemp);
        commentHtmlImage = findViewById(R.id.img_commentHtml);
        commentPhoneImage = findViewById(R.id.img_commentPhone);
        commentEdit = findViewById(R.id.edit_comment);
        showWndCheck = findViewById(R.id.checkBox_showWnd);
        restoreButton = findViewById(R.id.btn_restoreDftCfg);

        applyLabels();
        UiUtil.setText(styleButton, m_asStyleName[m_qfa.iTxtType]);

        // A stored custom naming type is set to 0 for non-VIP users and saved at once, before any
        // user action.
        if (!JNIOMapSrv.IsVip() && m_qfa.iEmptyName == 2) { //不是VIP用户,不能使用自定义名称规则
            m_qfa.iEmptyName = 0;
            JNIOMapSrv.DbCfgSetQuickFavAttr(m_qfa);
        }
        UiUtil.setText(nameTypeButton, m_asNameTypeName[m_qfa.iEmptyName]);
        if (m_qfa.iEmptyName != 2)
            nameRuleButton.setVisibility(View.GONE);
        else
            nameRuleButton.setVisibility(View.VISIBLE);
        String sVal = StringUtil.decodeComment(m_qfa.strComment);
        UiUtil.setText(commentEdit, sVal);
        oFun.setupEditor(commentEdit);
        commentEdit.setOnFocusChangeListener(this);
        ViewStateUtil.updateHtmlImage(commentHtmlImage, commentEdit);
        m_asPhoneTemplate = ViewStateUtil.getPhoneTemplates(commentPhoneImage, commentEdit);

        toolbar.setNavigationOnClickListener(this::onNavigateBack);
        groupValue.setOnClickListener(this);
        titleRight.setOnClickListener(this);
        levelButton.setOnClickListener(this);
        styleButton.setOnClickListener(this);
        nameTypeButton.setOnClickListener(this);
        nameRuleButton.setOnClickListener(this);
        commentTempImage.setOnClickListener(this);
        commentHtmlImage.setOnClickListener(this);
        commentPhoneImage.setOnClickListener(this);
        restoreButton.setOnClickListener(this);

        refreshGroupTip();
        picButton.setOnClickListener(this);
        picLayout.setOnClickListener(this);
        showSignPic(m_qfa.pic.iSignPic);

        m_iStyleSel = m_qfa.iTxtType;
        m_iNameTypeSel = m_qfa.iEmptyName;
        // Builds MAX_LEVEL + 1 labels: index 0 shows at all levels, indices 1 to MAX_LEVEL - 1
        // show above that level, and the last hides at all levels. E.g. MAX_LEVEL 3 gives four
        // entries, and iShowLevel indexes them directly.
        ArrayList<String> oList = new ArrayList<String>();
        oList.add(StringRes.get("所有级别都显示"));
        for (int i = 1; i < JNIODef.MAX_LEVEL; i++) {
            oList.add(StringRes.format(StringRes.get("大于%1级时显示"), i));
        }
        oList.add(StringRes.get("所有级别都隐藏"));
        m_asLevelName = oList.toArray(new String[0]);
        m_iLevelSel = m_qfa.iShowLevel;
        UiUtil.setText(levelButton, m_asLevelName[m_iLevelSel]);

        showWndCheck.setChecked(0 != m_qfa.iQuickEdit);

        switch (m_qfa.iEmptyName) {
            case 0:
                UiUtil.setText(nameTypeButton, StringRes.get("生成时间名称"));
                break;
            case 1:
                UiUtil.setText(nameTypeButton, StringRes.get("无名称"));
                break;
            case 2:
                UiUtil.setText(nameTypeButton, StringRes.get("自定义名称规则"));
                break;
        }
    }
    @Override
    protected void onDestroy() {
        super.onDestroy();
    }
    @Override
    public void onFocusChange(View v, boolean hasFocus) {
        if (v == commentEdit) {
            if(false == hasFocus){
                ViewStateUtil.updateHtmlImage(commentHtmlImage, commentEdit);
                m_asPhoneTemplate = ViewStateUtil.getPhoneTemplates(commentPhoneImage,commentEdit);
            }
        }
    }
}
