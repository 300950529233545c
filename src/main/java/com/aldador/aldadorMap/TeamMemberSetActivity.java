/*
 * Edits how one group member is shown on the map, working on a VcQunMemberInfo passed in the
 * Intent extras under "oQunMemerInfo" and returned as the activity result under the same key.
 * onCreate unpacks dwClrLine and dwClrCircle: the high byte is a width and the low 24 bits are a
 * colour, or an icon index when the circle width byte is 0. It then fills the form. Sub-screens
 * report back through onActivityResult: request 4 is the icon picker and request 3 is the icon/dot
 * choice held in groupItem. The colour picker and location dialog report back through callbacks.
 * The save button checks every field, repacks the words and finishes with the edited object.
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
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.appcompat.widget.Toolbar;

import com.aldador.aldadorLib.StringRes;

import java.util.ArrayList;

public class TeamMemberSetActivity extends BaseActivity2 implements View.OnClickListener {
    Toolbar toolbar;
    TextView titleLabel;
    TextView titleRightButton;
    TextView nickLabel;
    TextView locationTypeLabel;
    TextView lineWidthLabel;
    TextView pixelLabel;
    TextView lineColorLabel;
    TextView iconTypeLabel;
    Button iconTypeButton;
    RelativeLayout iconInfoLayout;
    TextView iconInfoLabel;
    ImageButton iconImageButton;
    RelativeLayout dotWidthLayout;
    TextView dotWidthLabel;
    EditText circleWidthEdit;
    TextView circlePixelLabel;
    TextView opacityLabel;

    EditText nickEdit;
    Button locationTypeButton;
    EditText lineWidthEdit;
    ImageButton lineColorButton;
    EditText opacityEdit;

    /**
     * Icon-or-dot selector, selectedIndex 0 = icon and 1 = dot; it is created in onCreate, so
     * onClick and onActivityResult rely on onCreate having run.
     */
    ListItem groupItem;

    VcQunMemberInfo memberInfo;
    /**
     * Icon index shown in the preview; replaced by the low 24 bits of dwClrCircle when the record
     * is in icon mode, or by the picker's "iPicSel" result.
     */
    int iconIndex = 1;
    /**
     * Holds the high byte of dwClrLine, which the save path fills from the line width field.
     */
    int lineAlpha = 0;
    /**
     * Kept in the form produced by StringUtil.convertColor(..., true); save converts it back with
     * false before packing.
     */
    int lineColor = 0;
    /**
     * High byte of dwClrCircle; 0 in a stored record marks icon mode.
     */
    int circleAlpha = 0;
    /**
     * Low 24 bits of dwClrCircle; written back as the colour when dot mode is saved.
     */
    int circleColor = 0;
    /**
     * Copy of bShowAlpha, defaulted to 50 when the record holds 0.
     */
    int lineOpacity = 0;
    /**
     * Order matters: the selected index is passed as-is to SetQunMemberStaShowFlag, 0 = hide, 1 =
     * show last position, 2 = show track.
     */
    final String[] locationTypes ={
            StringRes.translate("不显示"), StringRes.translate("显示最后位置"),
            StringRes.translate("显示轨迹")
    };
    int locationTypeIndex = 0;

    /**
     * Colour-picker callback: the picked Integer is painted on the line colour button and
     * lineColor ends in converted form.
     */
    private void onColorPicked(Object objClr){
        Integer nColor = (Integer)objClr;
        setColorButton(nColor, false, lineColorButton);

        lineColor = StringUtil.convertColor(nColor, true);
    }
    /**
     * which indexes locationTypes; the choice is only stored here and sent to the native client on
     * save.
     */
    private void onLocationTypeSelected(DialogInterface dialog, int which){
        locationTypeIndex = which;
        ViewUtil.setText(locationTypeButton, locationTypes[which]);
        dialog.dismiss();
    }
    private void onBackClicked(View v){
        finish();
    }
    /**
     * Returns false when there are no extras or no member object; onCreate then finishes before
     * inflating the layout, so no view field is ever set.
     */
    boolean initBundleData() {
        Bundle mBundle = getIntent().getExtras();
        if (mBundle == null) {
            LogUtil.warn(this, "InitBundleData bundle == null");
            return false;
        }
        // Key spelling must match the one used when the result is returned, since the caller reads
        // the edited object back under it.
        memberInfo = (VcQunMemberInfo)mBundle.getSerializable("oQunMemerInfo");
        if (memberInfo == null)
            return false;

        return true;
    }
    void setLabels(){
        ViewUtil.setText(titleLabel, StringRes.translate("查看好友信息"));
        ViewUtil.setText(titleRightButton, StringRes.translate("保存"));

        ViewUtil.setText(nickLabel, StringRes.translate("昵称"));
        ViewUtil.setText(locationTypeLabel, StringRes.translate("定位"));
        ViewUtil.setText(lineWidthLabel, StringRes.translate("线条宽度"));
        ViewUtil.setText(pixelLabel, StringRes.translate("像素"));
        ViewUtil.setText(lineColorLabel, StringRes.translate("线条颜色"));
        ViewUtil.setText(iconTypeLabel, StringRes.translate("好友图标"));

        ViewUtil.setText(dotWidthLabel, StringRes.translate("圆点宽度"));
        ViewUtil.setText(circlePixelLabel, StringRes.translate("像素"));
        ViewUtil.setText(opacityLabel, StringRes.translate("不透明度"));
    }
    /**
     * With boolColor false the colour is converted first; only the line colour button also updates
     * lineColor, so other buttons just get painted.
     */
    public void setColorButton(int nColor, boolean boolColor, ImageButton imgBtn) {
        if (!boolColor)
            nColor = StringUtil.convertColor(nColor, true);
        if (imgBtn == lineColorButton)
            lineColor = nColor;
        imgBtn.setBackgroundColor(nColor);
    }
    /**
     * Draws the bitmap for the index and a caption such as "Icon\n(ID: 12)".
     */
    public void setIconPreview(int nPicSel){
        Bitmap bmpIcon = oFun.getSignImgBitmap(nPicSel);
        iconImageButton.setImageBitmap(bmpIcon);
        String strInfo = StringRes.format("%s\n(ID: %d)", StringRes.translate("图标"), nPicSel);
        ViewUtil.setText(iconInfoLabel, strInfo);
    }
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent intent) {
        super.onActivityResult(requestCode, resultCode, intent);
        // A non-negative return means ViewUtil already consumed this result, so nothing else runs.
        if (ViewUtil.handleActivityResult(this, requestCode, resultCode, intent) >= 0)
            return;

        // Icon picker result: if no bundle came back iconIndex keeps its old value, but the
        // preview is still redrawn.
        if (requestCode == 4) {
            Bundle nBundle = ViewUtil.getResultBundle(resultCode, intent);
            if (nBundle != null) {
                iconIndex = nBundle.getInt("iPicSel");
            }
            if (JNIODef.IS_DB_SIGN_IMG(iconIndex))	// 是否是数据库内的小地图标
            {
                // The database image is loaded before setIconPreview so the preview is drawn after
                // the load.
                JNIOMapSrv.DbLoadMapSignImg(iconIndex, true);
            }
            setIconPreview(iconIndex);
            return;
        }
        else if (requestCode == 2 && resultCode == RESULT_OK) {
            finish();
            AppContext.finishAll();
            return;
        }

        Bundle nBundle = ViewUtil.getResultBundle(resultCode, intent);
        if (nBundle == null)
            return;

        // Only request 3 maps to a list item (groupItem); refresh then toggles the icon and dot
        // layouts to the new choice.
        int nSelect = nBundle.getInt("nSelect");
        ListItem li = null;
        switch (requestCode){
            case 3:
                li= groupItem;
                break;
            default:
                break;
        }
        if (li == null)
            return;
        li.selectedIndex = nSelect;
        li.refresh();
    }
    @Override
    public void onClick(View v) {
        if (v == titleRightButton){
            // Nickname must be non-blank after trimming, otherwise save stops with a message.
            if (ViewUtil.getText(nickEdit).trim().isEmpty() || ViewUtil.getText(nickEdit).trim().isEmpty()){
                oFun.showMessage(this, StringRes.translate("昵称不能为空"));
                return;
            }
            int alpha, width, lineRgb, iconOrColor;
            int circleWidth = 0;
            // Any exception raised while reading the number fields is reported as "please enter an
            // integer" and save is abandoned.
            try {
                alpha = JNIOCommon.atoi(ViewUtil.getText(opacityEdit));
                // Opacity must be 1..100, so it fits the byte written to bShowAlpha.
                if (alpha < 1 || alpha > 100){
                    oFun.showMessage(this, StringRes.formatPositional(StringRes.translate("线条不透明度为%1-%2"), 1, 100));
                    return;
                }
                width = JNIOCommon.atoi(ViewUtil.getText(lineWidthEdit));
                lineRgb = StringUtil.convertColor(lineColor, false);
                // Width 1..20 fits the high byte of dwClrLine.
                if (width < 1 || width > 20){
                    oFun.showMessage(this, StringRes.formatPositional(StringRes.translate("线条宽度为%1-%2像素"), 1, 20));
                    return;
                }
                // Icon mode leaves circleWidth 0, so the packed dwClrCircle has a zero high byte,
                // which onCreate reads back as icon mode; non-VIP users are refused VIP icon
                // indexes.
                if (groupItem.selectedIndex == 0){
                    if (!JNIOMapSrv.IsVip() && JNIODef.IS_VIP_USER_IMG_IDX(iconIndex))
                    {
                        oFun.showAlert(this, null, StringRes.translate("只有VIP用户才能设置‘VIP图标’"));
                        return;
                    }
                    else
                        iconOrColor = iconIndex;
                }
                else {
                    // Dot mode: width must be 1..100 and the stored circle colour is reused
                    // unchanged.
                    circleWidth = JNIOCommon.atoi(ViewUtil.getText(circleWidthEdit));
                    int circleColor = this.circleColor;
                    if (circleWidth < 1 || circleWidth > 100){
                        oFun.showMessage(this, StringRes.formatPositional(StringRes.translate("圆点宽度为%1-%2像素"), 1, 100));
                        return;
                    }
                    iconOrColor = circleColor;
                }
            }
            catch (Exception e){
                LogUtil.error(this, e.toString());
                oFun.showMessage(this, StringRes.translate("请输入一个整数"));
                return;
            }
            // Nothing is written to memberInfo until every check above has passed.
            JNIOmClient.SetQunMemberStaShowFlag(memberInfo, locationTypeIndex);
            memberInfo.strName = StringUtil.encode(ViewUtil.getText(nickEdit));
            // Packs width into the high byte, e.g. width 3 with lineRgb 0x0000FF gives 0x030000FF.
            memberInfo.dwClrLine = (width << 24) | lineRgb;
            // Icon index 12 packs to 0x0000000C; a width 5 black dot packs to 0x05000000.
            memberInfo.dwClrCircle = (circleWidth << 24) | iconOrColor;
            memberInfo.bShowAlpha = (byte)alpha;

            Bundle mBundle = new Bundle();
            mBundle.putSerializable("oQunMemerInfo", memberInfo);
            ViewUtil.finishWithResult(this, mBundle);
        }
        else if (v == lineColorButton) {
            // The picker starts from the current line colour and hands its pick to onColorPicked.
            oFun.showColorPicker(this, StringUtil.convertColor(lineColor, true),
                    (Object objClr) -> {
                        onColorPicked(objClr);
            });
        }
        else if (v == iconTypeButton){
            // Opens the icon/dot choice list; the pick comes back through onActivityResult as
            // request 3.
            SingleCheckActivity.startFromItem(this,0, groupItem);
        }
        else if (v == iconImageButton){
            // The current icon is preselected in the picker; its result returns as request 4.
            Bundle mBundle = new Bundle();
            mBundle.putInt("iPicSel", iconIndex);
            ViewUtil.startForResult(this, MapPicSelectActivity.class, 4, mBundle);
        }
        else if (v == locationTypeButton){
            // The dialog preselects locationTypeIndex and stores the new pick through
            // onLocationTypeSelected.
            oFun.showSingleChoiceDialog(this,
                    locationTypes, StringRes.translate("定位"),
                    Gravity.CENTER, locationTypeIndex,
                    (dialog, which) -> {
                        onLocationTypeSelected(dialog, which);
                    } ,
                    null);
        }
    }

    @Override
    public void onConfigurationChanged(@NonNull Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Without a member record there is nothing to edit, so the screen closes before any layout
        // work.
        if (!initBundleData()){
            finish();
            return;
        }

        setContentView(R.layout.view_team_info);

        // 准备工具栏
        this.toolbar = this.findViewById(R.id.toolbar);

        this.titleLabel = (TextView) this.findViewById(R.id.title);
        this.titleRightButton = this.findViewById(R.id.title_right);
        this.nickLabel = this.findViewById(R.id.textView_nick);
        this.locationTypeLabel = this.findViewById(R.id.textView_locationType);
        this.lineWidthLabel = this.findViewById(R.id.textView_lineWidth);
        this.pixelLabel = this.findViewById(R.id.textView_pixel1);
        this.lineColorLabel = this.findViewById(R.id.textView_lineColor);
        RelativeLayout iconTypeLayout = this.findViewById(R.id.relativeLayout_iconType);
        this.iconTypeLabel = this.findViewById(R.id.textView_iconType);
        this.iconTypeButton = this.findViewById(R.id.btn_iconType);
        this.iconInfoLayout = this.findViewById(R.id.relativeLayout_iconInfo);
        this.iconInfoLabel = this.findViewById(R.id.textView_iconInfo);
        this.iconImageButton = this.findViewById(R.id.imgbtn_iconInfo);
        this.dotWidthLayout = this.findViewById(R.id.relativeLayout_dotWidth);
        this.dotWidthLabel = this.findViewById(R.id.textView_dotWidth);
        this.circleWidthEdit = this.findViewById(R.id.edit_circleWidth);
        this.circlePixelLabel = this.findViewById(R.id.textView_pixel2);
        this.dotWidthLabel = this.findViewById(R.id.textView_dotWidth);
        this.circlePixelLabel = this.findViewById(R.id.textView_pixel2);
        this.opacityLabel = this.findViewById(R.id.textView_opacity);
        EditText idEdit = this.findViewById(R.id.edit_id);
        this.nickEdit = this.findViewById(R.id.edit_nick);
        this.locationTypeButton = this.findViewById(R.id.btn_locationType);
        this.lineWidthEdit = this.findViewById(R.id.edit_lineWidth);
        this.lineColorButton = this.findViewById(R.id.imgbtn_lineColor);
        this.opacityEdit = this.findViewById(R.id.edit_opacity);

        // 设置显示界面
        this.setLabels();

        // 显示保存按钮
        ViewUtil.setVisibility(this.titleRightButton, View.VISIBLE);
        // 设置监听
        this.titleRightButton.setOnClickListener(this);
        this.toolbar.setNavigationOnClickListener(v -> {onBackClicked(v);
        });
        this.iconTypeButton.setOnClickListener(this);
        this.iconImageButton.setOnClickListener(this);
        this.lineColorButton.setOnClickListener(this);
        this.locationTypeButton.setOnClickListener(this);

        // The mask undoes sign extension from the arithmetic shift: 0x030000FF gives lineAlpha 3
        // and lineColor 0x0000FF.
        lineAlpha = (this.memberInfo.dwClrLine >> 24) & 0xff; // 线条宽
        lineColor = this.memberInfo.dwClrLine & 0x00ffffff; // 线条颜色
        circleAlpha = (this.memberInfo.dwClrCircle >> 24) & 0xff; // 圆点宽
        circleColor = this.memberInfo.dwClrCircle & 0x00ffffff; // 圆点颜色IMG序号
        lineOpacity = this.memberInfo.bShowAlpha; // 不透明度
        // A zero dwClrLine is treated as unset: width 3, blue.
        if (this.memberInfo.dwClrLine == 0) {
            lineAlpha = 3;
            lineColor = JNIOCommon.GetRgb(0, 0, 255);
        }
        if (this.memberInfo.bShowAlpha == 0) {
            lineOpacity = 50;
        }
        int nIconOrType;
        // A zero dwClrCircle becomes a width 5 black dot, so such a record opens in dot mode.
        if (this.memberInfo.dwClrCircle == 0) {
            circleAlpha = 5;
            circleColor = JNIOCommon.GetRgb(0, 0, 0);
        }
        // Zero width with non-zero low bits is icon mode: 0x0000000C gives iconIndex 12, and the
        // dot fields get defaults in case the user switches to dot.
        if (circleAlpha == 0) {
            iconIndex = circleColor;
            nIconOrType = 0;
            circleAlpha = 5;
            circleColor = JNIOCommon.GetRgb(0, 0, 0);
        } else {
            nIconOrType = 1;
        }

        ViewUtil.setText(this.lineWidthEdit, StringRes.format("%d", lineAlpha));
        ViewUtil.setText(this.opacityEdit, StringRes.format("%d", lineOpacity));

        this.locationTypeIndex = JNIOmClient.GetQunMemberStaShowFlag(this.memberInfo);
        // Flags past the last entry fall back to 1, show last position, so indexing locationTypes
        // stays in range.
        if (this.locationTypeIndex > this.locationTypes.length -1) {
            this.locationTypeIndex = 1;
        }

        ViewUtil.setText(this.locationTypeButton, this.locationTypes[this.locationTypeIndex]);

        this.iconImageButton.setBackgroundResource(R.drawable.sr_color_map_icon);
        this.setIconPreview(iconIndex);
        // Paints the line colour button and leaves lineColor in converted form, the form save
        // expects.
        this.setColorButton(lineColor, false, this.lineColorButton);

        ViewUtil.setText(this.circleWidthEdit, StringRes.format("%d", circleAlpha));

        ArrayList<String> typeList = new ArrayList<String>();
        typeList.add(StringRes.translate("图标"));
        typeList.add(StringRes.translate("圆点"));
        // refresh keeps the button text and layout visibility in step with selectedIndex: 0 shows
        // the icon info and hides dot width, anything else does the reverse.
        groupItem = new ListItem(StringRes.translate("好友图标"), 3) {
            @Override
            public void refresh() {
                super.refresh();
                ViewUtil.setText(iconTypeButton, getSelectedText());
                int nVisable;
                int nGone;
                if (this.selectedIndex == 0) {
                    nVisable = View.VISIBLE;
                    nGone = View.GONE;
                } else {
                    nVisable = View.GONE;
                    nGone = View.VISIBLE;
                }
                ViewUtil.setVisibility(iconInfoLayout, nVisable);
                ViewUtil.setVisibility(dotWidthLayout, nGone);
            }
        };
        groupItem.options = typeList;
        // Applies the mode unpacked above; refresh sets the matching visibility.
        groupItem.selectedIndex = nIconOrType;
        groupItem.refresh();

        // Save encodes the name back with StringUtil.encode.
        ViewUtil.setText(this.nickEdit, StringUtil.decode(this.memberInfo.strName));
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
    }

}
