/*
 * Lets the user set up station marks along one map track, previews them and asks the native layer
 * to create them. onCreate reads the track id, measures the track, binds the views and loads
 * default settings into trackStationSet through JNIOCommon.GetTrackStation; populateFields then
 * copies those settings into the widgets. Every later edit (a checkbox, dialog choice or color
 * result) updates the int/double fields and calls updateMarkWidgetsStatus. That method silently
 * validates, writes the form back into trackStationSet and redraws the preview. Confirming
 * re-validates with messages and passes the same trackStationSet to JNIOCommon.CreateTrackStation.
 */
package com.aldador.aldadorMap;

import android.content.DialogInterface;
import android.content.Intent;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.text.InputType;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.appcompat.widget.Toolbar;

import com.aldador.aldadorLib.ColorPickCallback;
import com.aldador.aldadorLib.ActivityHelper;
import com.aldador.aldadorLib.StringRes;

/**
 * Screen for setting up the station marks of a track and generating them.
 * The activity is started with the track object id ("idObj") and its group id
 * ("idGroup"); it finishes at once when no track id is given.
 */
public class MapTrackStationSetActivity extends BaseActivity2 implements View.OnClickListener,
        CompoundButton.OnCheckedChangeListener {

	//控件
	Toolbar rl_TopLeft;
	TextView tv_Title, tv_TitleRight;
	TextView tv_BaseSet, tv_StaDist, tv_StaHead, tv_SubSta, tv_SubRange, tv_Direction, tv_AltType;
	TextView tv_SignTrack, tv_LineClr, tv_TextClr, tv_TextHei;
	TextView tv_OtherSet, tv_StaStyle, tv_StaWidth, tv_StaPosition, tv_StaPosition1, tv_StaLen;
	TextView tv_ViewGroup, tv_StaBegin;
	Button btn_Direction, btn_AltType, btn_LineClr, btn_TextClr, btn_StaPosition, btn_Default, btn_Ok;
	EditText etext_StaDist, etext_StaHead, etext_SubSta, etext_SubBegin, etext_SubEnd;
	EditText etext_TextHei, etext_StaWidth, etext_StaLen, etext_StaBegin1, etext_StaBegin2;
	ImageView view_View;
	CheckBox check_DispName, check_DispHei, check_KM, check_HM;
	CheckBox check_Null, check_Line, check_Cross, check_Circle;
	CheckBox check_Center, check_Outside, check_Extract;
	LinearLayout layout_AltType, layout_StaPosition, layout_StaLen;

	//变量
	int dwObjId;
    /**
     * Codes chosen by the checkbox groups: nMarkPos 0/1/2 for center/outside/lead line, nMarkType
     * 0..3 for none/line/cross/circle, nKmSta 0 for kilometer and 1 for hundred-meter stations;
     * nTrackSta1 and dTrackSta2 hold the two parts of the starting station.
     */
    int nMarkPos, nMarkType, nKmSta, nSubSta, nTrackSta1;
	double dTrackSta2;
	int dwLineClr = 16777215, dwTextClr = 16777215;
	/**
	 * Start and end of the station range along the track, in the same unit as dTrackLen; both are
	 * refreshed from the edit boxes on every validation.
	 */
	double dTrackStart2, dTrackEnd;
	/**
	 * Palette values read with the same selection index as strClrNameAry; onActivityResult uses it
	 * for both the line and the text color.
	 */
	int[] dwLineClrAry= oFun.toIntArray(BitmapUtil.getColorValues(false).toArray(new Integer[0]));
	/**
	 * Order matters: the index chosen here is stored as nAltType and sent as bGetFromModel, and
	 * _onSetAltType gives index 0 and index 2 extra checks.
	 */
	String[] strAltAry={StringRes.get("从轨迹点中获取海拔"),StringRes.get("从高程数据获取海拔"),StringRes.get("优先从3D模型获取海拔")};
    int nAltType=0;
	String[] strStaPositionAry={StringRes.get("左侧"),StringRes.get("右侧")};
    int nStaPosition=0;
	String[] strDirectionAry={StringRes.get("正向"),StringRes.get("反向")};
    int nDirection=0;
	/**
	 * Names shown on the color buttons; by the code in onActivityResult, the last entry means
	 * "pick a custom color" rather than a palette value.
	 */
	String[] strClrNameAry=BitmapUtil.getColorNames(false).toArray(new String[0]);
	/**
	 * Indices into strClrNameAry for the current line and text colors, passed to the color chooser
	 * so it opens on the current choice.
	 */
	int nLineClrSel,nTextClrSel;
	int idGroup;
    /**
     * Track length, rounded to two decimals in onCreate; the upper bound for the range start and
     * end and the default range end.
     */
    double dTrackLen=0;
    /**
     * Whether the track's own points carry altitude, which decides if altitude option 0 may be
     * chosen.
     */
    boolean bTrackAlt = false;
    /**
     * The single settings object shared by defaults loading, validation, preview drawing and
     * creation; the code always fills it in place and never replaces it.
     */
    VcTrackStationSet trackStationSet = new VcTrackStationSet();

    /**
     * Runs after the creation error message is dismissed, so a failed creation still closes the
     * screen.
     */
    private void _onCreateStationError(DialogInterface dialog, int which){
        ViewUtil.finishWithResult(this, null);
    }

    /**
     * Stores the chosen text direction, relabels the button and refreshes the preview before
     * closing the dialog; which is an index into strDirectionAry.
     */
    private void _onDirection(DialogInterface dialog, int which){
        nDirection = which;
        ViewUtil.setText(btn_Direction, strDirectionAry[which]);
        updateMarkWidgetsStatus();
        dialog.dismiss();
    }

    /**
     * Same pattern as _onDirection for the side of the mark; nStaPosition is only sent as
     * bMarkSide when validation passes.
     */
    private void _onStaPosition(DialogInterface dialog, int which){
        nStaPosition = which;
        ViewUtil.setText(btn_StaPosition, strStaPositionAry[which]);
        updateMarkWidgetsStatus();
        dialog.dismiss();
    }

    /**
     * Rejected choices return before dismiss, so the dialog stays open and nAltType keeps its old
     * value. Index 2 needs 3D mode (GetI3DMode() == 1), and index 0 needs altitude in the track
     * points.
     */
    private void _onSetAltType(DialogInterface dialog, int which){
		if  (JNIOMapSrv.GetI3DMode() != 1
				&& which==2 )
		{
			oFun.showMessage(MapTrackStationSetActivity.this, null, StringRes.get("请切换至3D模式并确保当前轨迹在地图视野内"));
			return;
		}
		if( which==0&&!bTrackAlt ){
			oFun.showMessage(MapTrackStationSetActivity.this, null, StringRes.get("该轨迹的轨迹点中不含有海拔信息"));
			return;
		}

        nAltType=which;
		ViewUtil.setText(btn_AltType, strAltAry[which]);
        dialog.dismiss();
	}

    /**
     * Callback from the custom color picker for the line color; the picked Object is unboxed to an
     * int color before refreshing.
     */
    private void _onColorPicked(Object color){
        dwLineClr = (int) color;
        updateMarkWidgetsStatus();
    }
    /**
     * Same as _onColorPicked, for the text color.
     */
    private void _onTextColorPicked(Object o) {
        dwTextClr = (int) o;
        updateMarkWidgetsStatus();
    }
    private void _onClickTopLeft(View v) {
        // handle arrow click here
        finish(); // close this activity
    }
	@Override
	public void onConfigurationChanged(Configuration newConfig)
	{
		super.onConfigurationChanged(newConfig);
	}

	/**
	 * Handles the results of the two color choosers started in onClick, request code 103 for the
	 * line color and 104 for the text color.
	 */
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data)
	{
		super.onActivityResult(requestCode, resultCode, data);

		// A non-negative return means ViewUtil handled the result itself, so this screen must not
		// process it again.
		if( ViewUtil.dispatchActivityResult(this, requestCode, resultCode, data)>=0 )
			return ;

		Bundle b = ViewUtil.getResultExtras(resultCode, data);
		if(b==null)
			return;

        // A missing "nSelect" (-1) leaves both the color and its label unchanged.
        if (requestCode == 103 || requestCode == 104) {
            int nSelectId = b.getInt("nSelect", -1);
            if (nSelectId == -1) {
                return;
            }
            String[] colorArr = strClrNameAry;
            // Example with eight color names: index 7 is the last one and opens the custom picker
            // seeded with the current color, while index 3 takes dwLineClrAry[3] at once.
            int colorArrLastIndex = colorArr.length - 1;
            if (requestCode == 103) {
                nLineClrSel = nSelectId;
                ViewUtil.setText(btn_LineClr, colorArr[nSelectId]);
                if (colorArrLastIndex == nSelectId){
                    ColorPickCallback callback = color -> _onColorPicked(color);
                    oFun.showColorPicker(this, dwLineClr, callback);
                    // Returns without refreshing here; the picker callback does the refresh once a
                    // color is actually picked.
                    return;
                }else {
                    dwLineClr = dwLineClrAry[nSelectId];
                }
            }else {
                nTextClrSel = nSelectId;
                ViewUtil.setText(btn_TextClr, colorArr[nSelectId]);
                if (colorArrLastIndex == nSelectId){
                    ColorPickCallback callback = color -> _onTextColorPicked(color);
                    oFun.showColorPicker(this, dwTextClr, callback);
                    return;
                }else {
                    dwTextClr = dwLineClrAry[nSelectId];
                }
            }
            // Only reached for a palette color; redraws the preview with the new color.
            updateMarkWidgetsStatus();
        }
	}

	/**
	 * Order matters: the track id must be loaded before any native call, the layout must be set
	 * before findViewById, and listeners are attached before populateFields so its setChecked
	 * calls go through onCheckedChanged.
	 */
	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);

        // Without a track id there is nothing to mark, so the screen closes before any layout is
        // created.
        if (!loadBundleArgs()) {
            finish();
            return;
        }

		bTrackAlt=JNIOCommon.IsTrackHasAlt(dwObjId, null);

		// Called before the distance query; the distance is read for the same track id right
		// after.
		JNIOMapSrv.GetObjMapTrack(dwObjId, true);
		double dInterval=JNIOMapSrv.GetMapTrackDistance(dwObjId);
        // Scales the distance by 1000 and rounds to hundredths: 1.23456 becomes 1234.56, since
        // 123456.0 + 0.5 truncates to 123456, then divides by 100.
        dTrackLen=(int)(dInterval*1000.0*100.0+0.5)/100.0;

		setContentView(R.layout.set_map_track_station);

        rl_TopLeft = (Toolbar)findViewById(R.id.toolbar);
        tv_Title = (TextView)findViewById(R.id.title);
        tv_TitleRight = (TextView) findViewById(R.id.title_right);

		tv_BaseSet = (TextView)findViewById(R.id.textview_base_set);
		tv_StaDist = (TextView)findViewById(R.id.textView_station_dist);
		tv_StaHead = (TextView)findViewById(R.id.textView_station_head);
		tv_SubSta = (TextView)findViewById(R.id.textView_sub_sta);
		tv_SubRange = (TextView)findViewById(R.id.textView_sub_range);
		tv_Direction = (TextView)findViewById(R.id.textView_text_direction);
		tv_AltType = (TextView)findViewById(R.id.textView_alt_type);

		tv_SignTrack = (TextView)findViewById(R.id.textview_sign_track);
		tv_LineClr = (TextView)findViewById(R.id.textView_line_color);
		tv_TextClr = (TextView)findViewById(R.id.textView_text_color);
		tv_TextHei = (TextView)findViewById(R.id.textView_text_height);

		tv_OtherSet = (TextView)findViewById(R.id.textView_group_style);
		tv_StaStyle = (TextView)findViewById(R.id.textView_station_style);
		tv_StaWidth = (TextView)findViewById(R.id.textView_station_width);
		tv_StaPosition = (TextView)findViewById(R.id.textView_station_position);
		tv_StaPosition1 = (TextView)findViewById(R.id.textView_station_position1);
		tv_StaLen = (TextView)findViewById(R.id.textView_station_len);

		tv_ViewGroup = (TextView)findViewById(R.id.textView_view);
		tv_StaBegin = (TextView)findViewById(R.id.textView_station_begin);
		
		btn_Direction = (Button)findViewById(R.id.btn_text_direction);
		btn_AltType = (Button)findViewById(R.id.btn_alt_type);
		btn_LineClr = (Button)findViewById(R.id.btn_line_color);
		btn_TextClr = (Button)findViewById(R.id.btn_text_color);
		btn_StaPosition = (Button)findViewById(R.id.btn_station_position);
		btn_Default = (Button)findViewById(R.id.btn_default);
		btn_Ok = (Button)findViewById(R.id.btn_ok);

		etext_StaDist = (EditText)findViewById(R.id.editText_station_dist);
		etext_StaHead = (EditText)findViewById(R.id.editText_station_head);
		etext_SubSta = (EditText)findViewById(R.id.editText_sub_sta);
		etext_SubBegin = (EditText)findViewById(R.id.editText_sub_begin);
		etext_SubEnd = (EditText)findViewById(R.id.editText_sub_end);
		etext_TextHei = (EditText)findViewById(R.id.editText_text_height);
		etext_StaWidth = (EditText)findViewById(R.id.editText_station_width);
		etext_StaLen = (EditText)findViewById(R.id.editText_station_len);
		etext_StaBegin1 = (EditText)findViewById(R.id.editText_station_begin1);
		etext_StaBegin2 = (EditText)findViewById(R.id.editText_station_begin2);
		view_View = (ImageView)findViewById(R.id.imageView_view);

		check_DispName = (CheckBox) findViewById(R.id.check_show_sta_prename);
		check_DispHei = (CheckBox) findViewById(R.id.check_show_alt);
		check_KM = (CheckBox) findViewById(R.id.check_km);
		check_HM = (CheckBox) findViewById(R.id.check_hm);
		check_Null = (CheckBox) findViewById(R.id.check_null);
		check_Line = (CheckBox) findViewById(R.id.check_line);
		check_Cross = (CheckBox) findViewById(R.id.check_cross);
		check_Circle = (CheckBox) findViewById(R.id.check_circle);
		check_Center = (CheckBox) findViewById(R.id.check_center);
		check_Outside = (CheckBox) findViewById(R.id.check_outside);
		// The lead-line option is kept in its checkbox group but hidden, so users cannot pick it;
		// it is only checked when loaded settings have nMarkPos 2.
		check_Extract = (CheckBox) findViewById(R.id.check_extract);//不用
        ViewUtil.setVisibility(check_Extract, View.GONE);

		layout_AltType = (LinearLayout) findViewById(R.id.linearLayout_alt_type);
		layout_StaPosition = (LinearLayout) findViewById(R.id.linearLayout_station_position);
		layout_StaLen = (LinearLayout) findViewById(R.id.linearLayout_station_len);

        // Labels are set after all views are found, because applyLabels writes straight into those
        // fields.
        applyLabels();

        rl_TopLeft.setNavigationOnClickListener(v -> _onClickTopLeft(v));

        btn_Direction.setOnClickListener(this);
        btn_AltType.setOnClickListener(this);
		btn_LineClr.setOnClickListener(this);
		btn_TextClr.setOnClickListener(this);
        btn_StaPosition.setOnClickListener(this);
        btn_Default.setOnClickListener(this);
		btn_Ok.setOnClickListener(this);
        tv_TitleRight.setOnClickListener(this);

        // All eleven checkboxes share one listener; onCheckedChanged tells them apart by
        // reference.
        check_KM.setOnCheckedChangeListener(this);
        check_HM.setOnCheckedChangeListener(this);
        check_Null.setOnCheckedChangeListener(this);
        check_Line.setOnCheckedChangeListener(this);
        check_Cross.setOnCheckedChangeListener(this);
        check_Circle.setOnCheckedChangeListener(this);
        check_Center.setOnCheckedChangeListener(this);
        check_Outside.setOnCheckedChangeListener(this);
		check_Extract.setOnCheckedChangeListener(this);
		check_DispName.setOnCheckedChangeListener(this);
		check_DispHei.setOnCheckedChangeListener(this);
		
		VcTrackStationSet pTrackStation = trackStationSet;
        
		// Fills the shared settings object with the stored defaults; the same call backs the
		// default button.
		JNIOCommon.GetTrackStation(pTrackStation);
		
        populateFields();
	}
	
	/**
	 * Returns false when there are no extras or idObj is 0; getInt returns 0 for a missing key, so
	 * a missing id also fails here.
	 */
	boolean loadBundleArgs(){
        Bundle extras= getIntent().getExtras();
        if(null==extras){
            LogUtil.logError(this, "InitBundleData bundle == null");
            return false;
        }
        dwObjId = extras.getInt("idObj");
        idGroup = extras.getInt("idGroup");

        if (dwObjId == 0) return false;
        return true;
    }

    /**
     * Sets every visible caption through StringRes so the text follows the app's string table; the
     * view fields must already be assigned.
     */
    void applyLabels(){
        ViewUtil.setText(tv_Title, StringRes.get("生成轨迹桩号"));
        ViewUtil.setText(tv_TitleRight, StringRes.get("确定"));
        ViewUtil.setText(tv_BaseSet, StringRes.get("基本参数"));
        ViewUtil.setText(tv_StaDist, StringRes.get("整桩间距(m)"));
        ViewUtil.setText(tv_StaHead, StringRes.get("加注字头"));
        ViewUtil.setText(tv_SubSta, StringRes.get("子桩号数"));
        ViewUtil.setText(tv_SubRange, StringRes.get("桩号范围(m)"));
        ViewUtil.setText(tv_Direction, StringRes.get("文字方向"));
        ViewUtil.setText(tv_AltType, StringRes.get("海拔获取方式"));
        ViewUtil.setText(tv_SignTrack, StringRes.get("文字和轨迹设置"));
        ViewUtil.setText(tv_LineClr, StringRes.get("标志颜色"));
        ViewUtil.setText(tv_TextClr, StringRes.get("文字颜色"));
        ViewUtil.setText(tv_TextHei, StringRes.get("文字高度(m)"));
        ViewUtil.setText(tv_OtherSet, StringRes.get("样式设置"));
        ViewUtil.setText(tv_StaStyle, StringRes.get("标志样式"));
        ViewUtil.setText(tv_StaWidth, StringRes.get("标志宽度(m)"));
        ViewUtil.setText(tv_StaPosition, StringRes.get("标注位置"));
        ViewUtil.setText(tv_StaPosition1, StringRes.get("标注位置"));
        ViewUtil.setText(tv_StaLen, StringRes.get("标注与主线间距(m)"));
        ViewUtil.setText(tv_ViewGroup, StringRes.get("预览"));
        ViewUtil.setText(tv_StaBegin, StringRes.get("起始桩号"));
        ViewUtil.setText(btn_Default, StringRes.get("默认设置"));
        ViewUtil.setText(btn_Ok, StringRes.get("确定"));
        ViewUtil.setText(check_DispHei, StringRes.get("显示标高"));
        ViewUtil.setText(check_DispName, StringRes.get("整桩间距值前添加桩号"));
        ViewUtil.setText(check_KM, StringRes.get("千米桩号"));
        ViewUtil.setText(check_HM, StringRes.get("百米桩号"));
        ViewUtil.setText(check_Null, StringRes.get("无"));
        ViewUtil.setText(check_Line, StringRes.get("短线"));
        ViewUtil.setText(check_Cross, StringRes.get("十字"));
        ViewUtil.setText(check_Circle, StringRes.get("圆"));
        ViewUtil.setText(check_Center, StringRes.get("居中"));
        ViewUtil.setText(check_Outside, StringRes.get("路外"));
        ViewUtil.setText(check_Extract, StringRes.get("引线"));
    }


	/**
	 * Draws a preview of the current trackStationSet into view_View. The width is the screen width
	 * minus eight frame borders of at least 1 px each. The height is two thirds of the width; for
	 * example a 1080 px screen with a 3 px border gives 1056 x 704.
	 */
	public void  DoViewRefresh()
    {
	    int nFrameBorder = ActivityHelper.dpToPx(this, 1.0f);
        // dpToPx can round down to 0 on low-density screens; the border is kept at least 1 px.
        nFrameBorder = nFrameBorder < 1 ? 1 : nFrameBorder;
		int nAllSumBorder=nFrameBorder*8;
		//进行绘制显示
		int[] pSize = oFun.getScreenSize(this);
		int nMaxView=pSize[0]-nAllSumBorder;
		int nViewWidth=nMaxView;
		int nViewHeight=(int)(nViewWidth/1.5);
		int nTextExtHei= oFun.scaleSize(this, 20.0f);
		int nStanardWidth= oFun.scaleSize(this, 150.0f);
        VcTrackStationSet pTrackStation = trackStationSet;
		
		//根据桩号影响字符生成位图
		Bitmap bitmap= StringUtil.convertBitmap(JNIOCommon.DrawStationSample(pTrackStation,nViewWidth,nViewHeight,nTextExtHei,nStanardWidth), null);
		// When no bitmap can be built, the old preview is left in place.
		if(bitmap==null)return;

		ActivityHelper.attachBitmap(this, bitmap);
		view_View.setImageBitmap(bitmap);
    }

    /**
     * Validates the form and, only when all checks pass, copies it into trackStationSet. With
     * showError false it is used silently for live preview; onClick passes true so the user sees
     * the first failing rule. The scalar fields (nSubSta, nTrackSta1, dTrackSta2, dTrackStart2,
     * dTrackEnd) are updated before most checks, so they hold the form values even when validation
     * fails.
     */
    boolean checkInputsValidity(boolean showError) {
        String strHead = ViewUtil.getText(etext_StaHead);
        // The prefix may have at most 10 characters; the check counts Java chars.
        if(strHead.length()>10) {
            if (showError) oFun.showMessage(this, null, StringRes.get("字头长度不应该超过10个字符"));
            return false;
        }

        // The main station interval must lie in [1, 10000]; 0 and 10001 are both rejected.
        int nStationDist=JNIOCommon.atoi(ViewUtil.getText(etext_StaDist));
        if(nStationDist<1||nStationDist>10000){
            if (showError) oFun.showMessage(this, null, StringRes.get("整桩间距范围必须在[1,10000]米之间"));
            return false;
        }

        nSubSta = JNIOCommon.atoi(ViewUtil.getText(etext_SubSta));
        nTrackSta1 = JNIOCommon.atoi(ViewUtil.getText(etext_StaBegin1));
        dTrackSta2 = JNIOCommon.atof(ViewUtil.getText(etext_StaBegin2));
        dTrackStart2 = JNIOCommon.atof(ViewUtil.getText(etext_SubBegin));
        dTrackEnd = JNIOCommon.atof(ViewUtil.getText(etext_SubEnd));

        String strStaWidth=ViewUtil.getText(etext_StaWidth);
        String strStaLen=ViewUtil.getText(etext_StaLen);
        String strTextHei=ViewUtil.getText(etext_TextHei);
        String strTrackSta1 = ViewUtil.getText(etext_StaBegin1);
        String strTrackSta2 = ViewUtil.getText(etext_StaBegin2);
        // Both parts of the starting station and the three size fields must be non-blank; blank
        // text is rejected before any range checks on them.
        if(strTrackSta1.trim().isEmpty()) {
            if (showError) oFun.showToast(this, StringRes.get("请输入起始桩号"));
            return false;
        }
        if(strTrackSta2.trim().isEmpty()) {
            if (showError) oFun.showToast(this, StringRes.get("请输入起始桩号"));
            return false;
        }
        if(strStaWidth.trim().isEmpty()) {
            if (showError) oFun.showToast(this, StringRes.get("请输入标志宽度"));
            return false;
        }
        if(strStaLen.trim().isEmpty()) {
            if (showError) oFun.showToast(this, StringRes.get("请输入标注与主线间距"));
            return false;
        }
        if(strTextHei.trim().isEmpty()) {
            if (showError) oFun.showToast(this, StringRes.get("请输入文字高度"));
            return false;
        }

        // The sub-station count must lie in [0, 100].
        if(nSubSta<0||nSubSta>100){
            if (showError) oFun.showMessage(this, null, StringRes.get("子桩号数必须在[0,100]之间"));
            return false;
        }

        // The upper limit is the rounded track length.
        if(dTrackStart2 >=dTrackLen){
            if (showError) oFun.showMessage(this, null, StringRes.get("桩号起始点不能大于轨迹总长度"));
            return false;
        }


        // The check just above already rejects any start at or beyond dTrackLen, so with dTrackLen
        // 1234.56 a start of 1234.56 fails there and this branch only catches negative starts. The
        // message shows the length truncated to an int, here 1234.
        if(dTrackStart2 <0||dTrackStart2 >dTrackLen){
            if (showError) {
                oFun.showMessage(this, null, StringRes.replaceArg(StringRes.getWithNum("桩号的起点必须在0-%1之间", (int)dTrackLen), (int) dTrackLen));
            }
            return false;
        }
        // The end must lie in [0, dTrackLen] and must not be before the start; start 100 with end
        // 100 passes, while end 99 fails.
        if(dTrackEnd<0||dTrackEnd>dTrackLen||dTrackStart2 >dTrackEnd){
            if (showError) {
                oFun.showMessage(this, null, StringRes.replaceArg(StringRes.getWithNum("桩号的终点必须在0-%1之间,且大于起点", (int)dTrackLen), (int) dTrackLen));
            }
            return false;
        }
        // Everything below only runs once every rule has passed, so trackStationSet never holds a
        // half-checked form.
        trackStationSet.iSubStation = nSubSta;
        trackStationSet.dDistBegin = dTrackStart2;
        trackStationSet.dDistEnd = dTrackEnd;
        // bKmStation is the inverse of nKmSta: the kilometer box (nKmSta 0) stores 1, and the
        // hundred-meter box stores 0.
        trackStationSet.bKmStation = nKmSta == 0 ? 1 : 0;
        trackStationSet.bTextAlign = nDirection;
        trackStationSet.strHead = StringUtil.stringToBytes(strHead);
        trackStationSet.bShowAlt = check_DispHei.isChecked() ? 1 : 0;
        trackStationSet.bShowStaPreName = check_DispName.isChecked() ? 1 : 0;
        trackStationSet.bGetFromModel = nAltType;
        trackStationSet.iInterval = nStationDist;
        trackStationSet.bMarkType = nMarkType;
        trackStationSet.bMarkPosition = nMarkPos;
        trackStationSet.bMarkSide = nStaPosition;
        trackStationSet.m_iBegin1 = nTrackSta1;
        trackStationSet.m_dBegin2 = dTrackSta2;
        trackStationSet.dMarkLen = JNIOCommon.atof(ViewUtil.getText(etext_StaWidth));
        trackStationSet.dMarkDist = JNIOCommon.atof(ViewUtil.getText(etext_StaLen));
        trackStationSet.dTextHei = JNIOCommon.atof(ViewUtil.getText(etext_TextHei));
        VcTrackStationSet pTrackStation  = trackStationSet;
        pTrackStation.dTextHei = JNIOCommon.atof(ViewUtil.getText(etext_TextHei));
        pTrackStation.dwTextClr = dwTextClr;
        pTrackStation.dwLineClr = dwLineClr;
        return true;
    }

    /**
     * Copies trackStationSet into the fields and widgets. It is called after GetTrackStation, both
     * at startup and from the default button, so any unsaved edits are replaced. Edit texts are
     * filled before the checkboxes, because each setChecked(true) that changes state runs
     * onCheckedChanged and its validation, which reads those edit texts.
     */
    void populateFields() {
        VcTrackStationSet pTrackStation = trackStationSet;
        dwLineClr = pTrackStation.dwLineClr;
        dwTextClr =  pTrackStation.dwTextClr;

        // The inverse of the mapping in checkInputsValidity: a stored bKmStation of 0 selects the
        // hundred-meter box.
        nKmSta = pTrackStation.bKmStation == 0 ? 1 : 0;
        nSubSta = pTrackStation.iSubStation;
        dTrackStart2 = pTrackStation.dDistBegin;

        nTrackSta1 = pTrackStation.m_iBegin1;
        dTrackSta2 = pTrackStation.m_dBegin2;
        // A stored end of 0 is taken as "to the end of the track" and replaced with the rounded
        // track length.
        if (pTrackStation.dDistEnd == 0) {
            pTrackStation.dDistEnd = dTrackLen;
        }
        dTrackEnd = pTrackStation.dDistEnd;
        nMarkType = pTrackStation.bMarkType;
        nMarkPos = pTrackStation.bMarkPosition;
        nDirection = pTrackStation.bTextAlign;
        // The altitude source is not read from the stored settings; it starts at model altitude in
        // 3D mode and at elevation data otherwise.
        if (JNIOMapSrv.GetI3DMode() == 1) {
            nAltType = 2;
        } else {
            nAltType = 1;
        }
        // The side always starts at index 0, whatever was stored in bMarkSide.
        nStaPosition = 0;// 左侧填写0

        // trimZeros is applied to the %f output, so a stored 5.0 does not show as 5.000000.
        ViewUtil.setText(etext_StaHead, StringUtil.bytesToString(pTrackStation.strHead));
        ViewUtil.setText(etext_StaDist, StringRes.format("%d", pTrackStation.iInterval));
        ViewUtil.setText(etext_TextHei, oFun.trimZeros(StringRes.format("%f", pTrackStation.dTextHei)));
        ViewUtil.setText(etext_StaWidth, oFun.trimZeros(StringRes.format("%f", pTrackStation.dMarkLen)));
        ViewUtil.setText(etext_StaLen, oFun.trimZeros(StringRes.format("%f", pTrackStation.dMarkDist)));
        ViewUtil.setText(etext_SubBegin, oFun.trimZeros(StringRes.format("%f", dTrackStart2)));
        ViewUtil.setText(etext_SubEnd, oFun.trimZeros(StringRes.format("%f", dTrackEnd)));
        ViewUtil.setText(etext_SubSta, oFun.trimZeros(StringRes.format("%d", nSubSta)));
        ViewUtil.setText(etext_StaBegin1, oFun.trimZeros(StringRes.format("%d", nTrackSta1)));
        ViewUtil.setText(etext_StaBegin2, oFun.trimZeros(StringRes.format("%f", dTrackSta2)));

        // Setting check_DispHei also runs the listener, which shows or hides the altitude-source
        // row to match.
        check_DispHei.setChecked(pTrackStation.bShowAlt!=0);
        check_DispName.setChecked(pTrackStation.bShowStaPreName!=0);
        // Exactly one box per group is checked here; the listener then unchecks the others in that
        // group and sets the matching code again.
        if (nKmSta == 0) {
            check_KM.setChecked(true);
        } else {
            check_HM.setChecked(true);
        }
        if (nMarkPos == 0) {// 居中
            check_Center.setChecked(true);
        } else if (nMarkPos == 1) {	// 路外
            check_Outside.setChecked(true);
        } else {// 引线
            check_Extract.setChecked(true);
        }
        if (nMarkType == 0) {	// 不显示
            check_Null.setChecked(true);
        } else if (nMarkType == 1) {
            check_Line.setChecked(true);
        } else if (nMarkType == 2) {// 十字
            check_Cross.setChecked(true);
        } else {// 圆
            check_Circle.setChecked(true);
        }

        // Called explicitly because setChecked fires nothing when a box already has that state,
        // such as after the default button.
        updateMarkWidgetsStatus();
        ViewUtil.setText(btn_AltType, strAltAry[nAltType]);
        ViewUtil.setText(btn_Direction, strDirectionAry[nDirection]);
        ViewUtil.setText(btn_StaPosition, strStaPositionAry[nStaPosition]);
        // The interval box accepts whole numbers only, while the size boxes also allow a decimal
        // point.
        etext_StaDist.setInputType(InputType.TYPE_CLASS_NUMBER);
        etext_TextHei.setInputType(InputType.TYPE_CLASS_NUMBER | InputType.TYPE_NUMBER_FLAG_DECIMAL);
        etext_StaWidth.setInputType(InputType.TYPE_CLASS_NUMBER | InputType.TYPE_NUMBER_FLAG_DECIMAL);
        etext_StaLen.setInputType(InputType.TYPE_CLASS_NUMBER | InputType.TYPE_NUMBER_FLAG_DECIMAL);
        // The color index is looked up from the stored color values so the buttons show the
        // matching palette names.
        nLineClrSel = BitmapUtil.getColorIndex(dwLineClr, false);
        nTextClrSel = BitmapUtil.getColorIndex(dwTextClr, false);
        ViewUtil.setText(btn_LineClr, strClrNameAry[nLineClrSel]);
        ViewUtil.setText(btn_TextClr, strClrNameAry[nTextClrSel]);
    }

    /**
     * Keeps the dependent widgets in line with the mark type and position, then redraws the
     * preview only if the silent validation passes. Invalid input therefore leaves the last good
     * preview visible.
     */
    void updateMarkWidgetsStatus() {
        // The mark width only matters when a mark is drawn, so its box is disabled for type 0.
        ViewUtil.setEnabled(etext_StaWidth, nMarkType != 0);
        ViewUtil.setEnabled(tv_StaWidth, nMarkType != 0);
        // The distance-to-line and side rows only apply when the mark is not centered (nMarkPos !=
        // 0).
        ViewUtil.setVisibility(layout_StaLen, nMarkPos == 0 ? View.GONE : View.VISIBLE);
        ViewUtil.setVisibility(layout_StaPosition, nMarkPos != 0 ? View.VISIBLE : View.GONE);
        if( checkInputsValidity(false) ) {
            DoViewRefresh();
        }
    }


    /**
     * Makes each checkbox group act like a radio group that cannot be emptied: checking one
     * unchecks the rest and sets its code, and unchecking the only checked box checks it again.
     * The unchecks caused by a check re-enter this method with isChecked false, but another box in
     * the group is already checked, so nothing is re-checked.
     */
    @Override
    public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
        if (buttonView == check_KM || buttonView == check_HM) {
            // Example: when the user unchecks KM while HM is off, KM is checked again. The nested
            // call with isChecked true sets nKmSta 0 and refreshes, and this outer call then skips
            // its own refresh.
            if (buttonView == check_KM && !isChecked) {
                if (!check_HM.isChecked()) {
                    check_KM.setChecked(true);
                }
            } else if (buttonView == check_HM && !isChecked) {
                if (!check_KM.isChecked()) {
                    check_HM.setChecked(true);
                }
            }
            if (buttonView == check_KM && isChecked) {
                if (check_HM.isChecked()) {
                    check_HM.setChecked(false);
                }
                nKmSta = 0;
            }
            if (buttonView == check_HM && isChecked) {
                if (check_KM.isChecked()) {
                    check_KM.setChecked(false);
                }
                nKmSta = 1;
            }
        } else if (buttonView == check_Null || buttonView == check_Line
                || buttonView == check_Cross || buttonView == check_Circle) {
            // Same rule for the four mark types: the box being unchecked is restored only when
            // none of the other three is checked.
            if (buttonView == check_Null && !isChecked) {
                if (!check_Line.isChecked() && !check_Cross.isChecked()
                        && !check_Circle.isChecked()) {
                    check_Null.setChecked(true);
                }
            } else if (buttonView == check_Line && !isChecked) {
                if (!check_Null.isChecked() && !check_Cross.isChecked()
                        && !check_Circle.isChecked()) {
                    check_Line.setChecked(true);
                }
            } else if (buttonView == check_Cross && !isChecked) {
                if (!check_Null.isChecked() && !check_Line.isChecked()
                        && !check_Circle.isChecked()) {
                    check_Cross.setChecked(true);
                }
            } else if (buttonView == check_Circle && !isChecked) {
                if (!check_Null.isChecked() && !check_Line.isChecked()
                        && !check_Cross.isChecked()) {
                    check_Circle.setChecked(true);
                }
            }
            // Each branch clears the other three boxes before setting nMarkType, so the nested
            // unchecks see the new box already checked.
            if (buttonView == check_Null && isChecked) {
                if (check_Line.isChecked()) {
                    check_Line.setChecked(false);
                }
                if (check_Cross.isChecked()) {
                    check_Cross.setChecked(false);
                }
                if (check_Circle.isChecked()) {
                    check_Circle.setChecked(false);
                }
                nMarkType = 0;
            }
            if (buttonView == check_Line && isChecked) {
                if (check_Null.isChecked()) {
                    check_Null.setChecked(false);
                }
                if (check_Cross.isChecked()) {
                    check_Cross.setChecked(false);
                }
                if (check_Circle.isChecked()) {
                    check_Circle.setChecked(false);
                }
                nMarkType = 1;
            }
            if (buttonView == check_Cross && isChecked) {
                if (check_Null.isChecked()) {
                    check_Null.setChecked(false);
                }
                if (check_Line.isChecked()) {
                    check_Line.setChecked(false);
                }
                if (check_Circle.isChecked()) {
                    check_Circle.setChecked(false);
                }
                nMarkType = 2;
            }
            if (buttonView == check_Circle && isChecked) {
                if (check_Null.isChecked()) {
                    check_Null.setChecked(false);
                }
                if (check_Line.isChecked()) {
                    check_Line.setChecked(false);
                }
                if (check_Cross.isChecked()) {
                    check_Cross.setChecked(false);
                }
                nMarkType = 3;
            }
        } else if (buttonView == check_Center || buttonView == check_Outside
                || buttonView == check_Extract) {
            // Same pattern for the mark position, including the hidden lead-line box.
            if (buttonView == check_Center && !isChecked) {
                if (!check_Outside.isChecked() && !check_Extract.isChecked()) {
                    check_Center.setChecked(true);
                }
            } else if (buttonView == check_Outside && !isChecked) {
                if (!check_Center.isChecked() && !check_Extract.isChecked()) {
                    check_Outside.setChecked(true);
                }
            } else if (buttonView == check_Extract && !isChecked) {
                if (!check_Center.isChecked() && !check_Outside.isChecked()) {
                    check_Extract.setChecked(true);
                }
            }
            if (buttonView == check_Center && isChecked) {
                if (check_Outside.isChecked()) {
                    check_Outside.setChecked(false);
                }
                if (check_Extract.isChecked()) {
                    check_Extract.setChecked(false);
                }
                nMarkPos = 0;
            }
            if (buttonView == check_Outside && isChecked) {
                if (check_Center.isChecked()) {
                    check_Center.setChecked(false);
                }
                if (check_Extract.isChecked()) {
                    check_Extract.setChecked(false);
                }
                nMarkPos = 1;
            }
            if (buttonView == check_Extract && isChecked) {
                if (check_Center.isChecked()) {
                    check_Center.setChecked(false);
                }
                if (check_Outside.isChecked()) {
                    check_Outside.setChecked(false);
                }
                nMarkPos = 2;
            }
        } else if (buttonView == check_DispHei) {
            // Altitude display only toggles the source row; it returns early and does not redraw
            // the preview.
            ViewUtil.setVisibility(layout_AltType, !isChecked ? View.GONE : View.VISIBLE);
            return;
        }
        // Refreshes once per real selection and on any change of the show-name box; unchecks from
        // within a group are skipped because the matching check already refreshed.
        if (isChecked || buttonView == check_DispName) {
            updateMarkWidgetsStatus();
        }
    }

    /**
     * Confirm (title-right text or OK) runs the VIP check, then validation with messages, then
     * creation. The other buttons open choosers whose results come back through the _on...
     * handlers or onActivityResult.
     */
    @Override
    public void onClick(View v)
    {
        if (v == tv_TitleRight || v == btn_Ok) {
            String name = StringRes.get("轨迹生成桩号");
            String errorTip = StringRes.replaceArg(StringRes.get("只有VIP用户才支持'%1'功能"), name);
            if(!oFun.checkVip(this, errorTip)){
                return;
            }
            // Validation must run right before creation, because it is what copies the current
            // form into trackStationSet.
            if(checkInputsValidity(true) == false) return;

            // A negative return is an error code; its text is fetched from the native layer and
            // the screen closes after the message is dismissed.
            int nRet = JNIOCommon.CreateTrackStation(dwObjId, trackStationSet);
            if(nRet < 0){
                oFun.showMessageWithCallback(MapTrackStationSetActivity.this, null, 
                        StringUtil.bytesToString(JNIOCommon.GetCreateStationErrInfo(nRet)), 
                        (dialog, which) -> _onCreateStationError(dialog, which));
            } else {
                ViewUtil.finishWithResult(this, null);
            }
        }
        else if (v == btn_Direction)
        {
            DialogInterface.OnClickListener callback= (dialog, which) -> _onDirection(dialog, which);
            oFun.showSingleChoiceDialog(this, strDirectionAry, null, nDirection, callback);
        }
        else if (v == btn_LineClr)
        {
            // Request code 103 must match the line-color branch in onActivityResult; 104 below
            // matches the text-color branch.
            SingleColorCheckActivity.start(this, 103, StringRes.get("标志颜色"), nLineClrSel, dwLineClr, idGroup,
                    false);
        }
        else if (v == btn_TextClr)
        {
            SingleColorCheckActivity.start(this, 104, StringRes.get("文字颜色"), nTextClrSel, dwTextClr, idGroup,
                    false);
        }
        else if (v == btn_StaPosition)
        {
            DialogInterface.OnClickListener callback= (dialog, which) -> _onStaPosition(dialog, which);
            oFun.showSingleChoiceDialog(this, strStaPositionAry, null, nStaPosition, callback);
        }
        else if (v == btn_Default)
        {
            // Reloads the stored defaults into the shared object and repopulates the form,
            // discarding the user's edits.
            JNIOCommon.GetTrackStation(trackStationSet);
            populateFields();
        }
        else if (v == btn_AltType)
        {
            // The dialog opens on the current nAltType; _onSetAltType may refuse some choices and
            // leave it open.
            DialogInterface.OnClickListener callback= (dialog, which) -> _onSetAltType(dialog, which);
			oFun.showSingleChoiceDialog(this, strAltAry, null, nAltType, callback);
        }
    }

	@Override
	protected void onDestroy()  
    {  
		super.onDestroy(); 
    }
}
