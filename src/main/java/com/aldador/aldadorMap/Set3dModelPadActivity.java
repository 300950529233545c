/*
 * Shows a form for creating or editing a 3D map model and writes it back through JNIOMapSrv when
 * saved. The form is filled either from an existing map object or from a model file decoded on a
 * background thread. Worker threads report progress through a shared decode flag
 * (JNIOMapSrv.SetDecodeFlag), and a PeriodicTimer polls it every 250 ms in onDecodeProgress to
 * update the loading dialog and re-enable editing once a temporary model exists. Child screens for
 * coordinate options, file choice, comment templates, web comment editing, folder choice and 3D
 * view settings return through onActivityResult, keyed by request code. Saving checks the triangle
 * limit, text byte lengths and file overwrite before saveModelInfo writes the object.
 */
package com.aldador.aldadorMap;

import android.content.DialogInterface;
import android.content.Intent;
import android.content.res.Configuration;
import android.os.Bundle;
import android.os.Handler;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.appcompat.widget.Toolbar;

import com.aldador.aldadorLib.LoadHelper;
import com.aldador.aldadorLib.PeriodicTimer;
import com.aldador.aldadorLib.StringRes;

//模型设置
public class Set3dModelPadActivity extends BaseMapActivity implements View.OnClickListener, AdapterView.OnItemSelectedListener, PeriodicTimer.Listener, View.OnFocusChangeListener
	,CompoundButton.OnCheckedChangeListener
{
	/**
	 * Bundle keys used when opening Set3dModelDetailActivity from the model edit button.
	 */
	public static String modelDataKey = "VcMapModelData";
	public static String needFreeKey = "bNeedFree";
	public static String modelPathKey = "sStrModPath";

	TextView titleText; //标题
	TextView fileStrText;
	TextView titleRight;
	ImageView imgFullScreen;

	Button btnCurView;//按钮，当前视图中心位置
	Button btnBrowseModel; //按钮，模型浏览
	Button btnOk;//按钮，保存
	Button btnEntireMove;//按钮，在地图上移动对象
	Button btnCancel;//按钮，取消
	Button btnInfo;//按钮，模型编辑
	Button btnSelect;//按钮，选择
	Button btn3D;//按钮,3D视图
	Button btnDel;//按钮，删除
	ImageView imgInsertEnd;//图像，插入到结尾
	Button btnShareFnd;//按钮，收藏夹分享
	Button btnDrawObj;//按钮，贴地对象
	
	TextView textviewModelInfo;//基础信息
	TextView textViewName;//名称
	TextView textViewComment;//备注
	TextView textViewGroup;//组
	TextView textViewRelate;//关联模型
	TextView textViewDFrom;//起始距离
	TextView textViewDTo;//终止距离
	TextView textviewModePosition;//模型位置
	TextView textViewLng;//经度
	TextView textViewLat;//纬度
	TextView textViewAlt;//海拔
	TextView textviewModeAzimuth;//模型方位
	TextView textViewRotateX;//倾斜
	TextView textViewRotateY;//翻转
	TextView textViewRotateZ;//旋转
	TextView textviewModeScale;//模型比例
	TextView textViewScale;//总比例
	TextView textViewScaleXYZ;//XYZ比例
	TextView textViewDrawObj;//贴地对象
	
	TextView editGroup;//组
	TextView textviewInfo;//信息
	
	ImageView imgCommentHtml;//图像，打开网页
	ImageView imgCommentTemp;//图像，选择模板
	ImageView imgCommentPhone;//电话号码
	
	EditText editName;//编辑框，名称
	EditText editComment;//编辑框，备注
	EditText editRelate;//编辑框，关联模型
	ImageView imgRelate;//图像，关联模型
	EditText editDFrom;//编辑框，起始距离
	EditText editDTo;//编辑框，终止距离
	EditText editLng;//编辑框，经度
	EditText editLat;//编辑框，纬度
	EditText editAlt;//编辑框，海拔
	EditText editRotateX;//编辑框，倾斜
	EditText editRotateY;//编辑框，翻转
	EditText editRotateZ;//编辑框，旋转
	EditText editScale;//编辑框，总比例
	EditText editScaleXYZ;//编辑框，XYZ比例
	
	CheckBox checkShow2dBox;//选择框，2D下显示矩形框
	CheckBox checkEditMode;//选择框，可编辑状态
	CheckBox checkHide;//选择框，隐藏
	CheckBox checkNoClickEvent;//选择框，不响应点击事件
	CheckBox checkGcj02;//选择框，国测02
	CheckBox checkKeepInMemory;//选择框，常驻内存
	
	/**
	 * Selects the 3ds branch of onDecodeProgress; set before each decode thread is started.
	 */
	boolean is3dsFile=false;//3ds文件
	/**
	 * Coordinate type read from a 3ds file by decode3dsFile. In onDecodeProgress, 0 fails the load
	 * and 3 opens the Mercator options screen; 2 and 3 also call lockPositionFields after loading.
	 */
	int coordType=0;//坐标类型
	VcMapModel mapModel=null;//地图对象指针
	
	/**
	 * Passed to JNIOMapSrv.SetDecodeExit; cancelAndFinish sets it to 1 so the running decoder can
	 * stop, and decode3dsFile reads it back to decide between flag 2 and flag 0.
	 */
	int exitFlag=0;//退出视图,1取消
	/**
	 * Besides the listed values, decode3dsFile publishes 2 once the coordinate type is read, and
	 * loadModelFromFile publishes -100 when the loader's error code is -2.
	 */
	int decodeFlag; //0：空闲
				    //-1 操作已取消
				    //-2坐标系有误
				    //1:正在加载文件
				    //3:表示优化模型
				    //4:正在写入材质
				    //>=100表示已读取三角形个数+100
	double progress;// 0 ~ 1
	/**
	 * Initial position handed to every decoder; replaced by the model's own coordinates when the
	 * decoded model carries them.
	 */
	double lat, lng;
	double alt;
	/**
	 * 1 marks real latitude/longitude; the GCJ-02 checkbox is shown checked when this is 0, and
	 * onCheckedChanged writes the inverse back.
	 */
	int realLl;
	/**
	 * When above 0, updateEnabledState disables the lat/lng fields, the position buttons and the
	 * GCJ-02 box.
	 */
	byte dnLatlng; // 模型自带经纬度标志
	/**
	 * Folder id, taken from the object item in loadModelFromObj or from the folder picker (request
	 * 101).
	 */
	int groupId=1;
	/**
	 * Its last three characters pick the decoder; checkCoordSystem may replace it with the path
	 * the native side resolves.
	 */
	String filePath;//读入文件的路径,不为空则从文件读入
	String fileType;//文件格式模型
	boolean modelSaved=false;
	String modelRootPath; // 本地模型临时文件路径
	int objId;
	/**
	 * Written as positionType * 2, so the three position names map to 0, 2 and 4;
	 * fillCurrentViewPosition also uses 5, which 5 / 2 = 2 maps to the third name.
	 */
	int altType;//高程类型
	/**
	 * Decides whether saveModelInfo calls JNIOMapSrv.SaveModel and whether saveModel checks for an
	 * existing file before writing.
	 */
	boolean needSave;//是否需要保存模型
	int simplicity=0;//精简模型,1精简，0不精简
	boolean isOvmod=false;//是否为ovmod模型
	String modelName;	//模型名称
	String modelFileName;//模型文件名
	String comment;//备注	
	String minDistText;//最小距离
	String maxDistText;//最大距离
	String modelPath; // 模型路径
	/**
	 * Each flag holds 0 or 1; updateUiFromModel turns them into checkbox states and saveModelInfo
	 * sends them as bytes. show2d starts at 1 so new models show the 2D box.
	 */
	int hidden,noClickEvent,editMode,show2d=1,keepInMemory;
	int triangleCount; //三角形数量
	VcMapObj3DView view3d=new VcMapObj3DView();//3d视图对象
	VcMercatorArgv mercArgv=new VcMercatorArgv();//墨卡托坐标系
	/**
	 * True when the bottom OK button was used and false for the title-bar save; saveModelInfo uses
	 * it to choose between finishWithResult and returnResult.
	 */
	boolean saveRequested;
	/**
	 * Indexed by positionType; the chosen index times 2 becomes altType.
	 */
	String[] positionTypeNames = {StringRes.get("贴近地面"), StringRes.get("相对于地面"), StringRes.get("绝对高度")};
	int positionType = 0;
	/**
	 * Built in updateUiFromModel once a model is present; index 0 may carry a render or no-render
	 * suffix.
	 */
	String[] drawObjNames = null;
	int drawObjType = 0;//贴地对象
	/**
	 * Parsed from the "x:y:z" text in saveModel; all three stay 0 unless the text splits into
	 * exactly three parts.
	 */
	float scaleX,scaleY,scaleZ;
	/**
	 * Filled by saveModel and read later by saveModelInfo, so a save always goes through saveModel
	 * first, even when it finishes through the overwrite dialog.
	 */
	byte[] nameBytes;
	byte[] commentBytes;
	boolean showHtml;
	/**
	 * Phone numbers found in the comment by CommentHelper.updatePhoneIcon; the phone icon does
	 * nothing while this is null or empty.
	 */
	String[] phoneList;
	/**
	 * False while a file is being decoded; updateEnabledState applies it to the controls, and
	 * onNavigateBack ignores the back arrow while it is false.
	 */
	boolean editable=true;//可编辑标志

	/**
	 * Copies the launch extras into fields. Without extras it finishes the activity and returns
	 * false so onCreate stops early. An objId of 0 is treated elsewhere as a new model, and
	 * filePath, when non-empty, starts a file decode.
	 */
	boolean readIntentData() {
		Bundle bundle = getIntent().getExtras();
		if (bundle == null) {
			LogUtil.warn(this, "InitBundleData bundle == null");
			finish();
			return false;
		}

		objId = bundle.getInt("idObj");
		bundle.getBoolean("bReturnSaveId");
		bundle.getBoolean("bReturnDelId");
		showHtml = bundle.getBoolean("bShowHtml");
		simplicity = bundle.getInt("isimplity");
		filePath = bundle.getString("strPath");
		fileType = bundle.getString("strFileType");
		return true;
	}

	/**
	 * Sets localized texts on every label. The title and save label depend on objId: 0 gives the
	 * new-model title and an add-to-favorites label. An object in the company favorite tree gets a
	 * bracketed suffix on its title and has its move-on-map button hidden. Rotation, scale and XYZ
	 * fields get neutral defaults that updateUiFromModel later overwrites.
	 */
	void setupLabels() {
		ActivityNav.setText(textviewModelInfo, StringRes.get("基础信息"));
		ActivityNav.setText(textViewName, StringRes.get("名称"));
		ActivityNav.setText(textViewGroup, StringRes.get("文件夹"));
		ActivityNav.setText(textViewComment, StringRes.get("备注"));
		ActivityNav.setText(textViewRelate, StringRes.get("关联模型"));
		ActivityNav.setText(textViewDFrom, StringRes.get("起始距离"));
		ActivityNav.setText(textViewDTo, StringRes.get("终止距离"));
		ActivityNav.setText(textViewDrawObj, StringRes.get("贴地对象"));
		ActivityNav.setText(checkShow2dBox, StringRes.get("2D下显示矩形框"));
		ActivityNav.setText(checkEditMode, StringRes.get("可编辑状态"));
		ActivityNav.setText(checkNoClickEvent, StringRes.get("不响应点击事件"));
		ActivityNav.setText(checkHide, StringRes.get("隐藏"));
		ActivityNav.setText(checkKeepInMemory, StringRes.get("常驻内存"));
		ActivityNav.setText(checkGcj02, StringRes.get("GCJ-02坐标"));

		String titleLabel = StringRes.get("3D模型设置");
		String saveLabel = StringRes.get("保存");
		if (objId == 0) {
			titleLabel = StringRes.get("新建模型");
			saveLabel = StringRes.get("添加到收藏夹");
		}
		else if (JNIOMapSrv.IsObjItemFromCompFavoriteTree(objId, true)) {
			titleLabel = titleLabel + StringRes.format("[%s]", StringRes.get("企业云收藏夹"));
		}
		ActivityNav.setText(titleText, titleLabel);
		ActivityNav.setText(btnOk, saveLabel);
		ActivityNav.setText(titleRight,saveLabel);
		ActivityNav.setVisibility(titleRight,View.VISIBLE);
		ActivityNav.setText(btnShareFnd, StringRes.get("分享"));
		ActivityNav.setText(btn3D, StringRes.get("3D视图设置"));
		if (JNIOMapSrv.IsObjItemFromCompFavoriteTree(objId, true)) {
			ActivityNav.setVisibility(btnEntireMove, View.GONE);
		}
		ActivityNav.setText(textviewModePosition, StringRes.get("模型位置"));
		ActivityNav.setText(textViewLng, StringRes.get("经度"));
		ActivityNav.setText(textViewLat, StringRes.get("纬度"));
		ActivityNav.setText(textViewAlt, StringRes.get("海拔"));
		ActivityNav.setText(textviewModeAzimuth, StringRes.get("模型方位"));
		ActivityNav.setText(textViewRotateX, StringRes.get("倾斜"));
		ActivityNav.setText(textViewRotateY, StringRes.get("翻转"));
		ActivityNav.setText(textViewRotateZ, StringRes.get("旋转"));
		ActivityNav.setText(textviewModeScale, StringRes.get("模型比例"));
		ActivityNav.setText(textViewScale, StringRes.get("总比例"));
		ActivityNav.setText(textViewScaleXYZ, StringRes.get("XYZ比例"));
		ActivityNav.setText(btnCurView, StringRes.get("当前视图中心位置"));
		ActivityNav.setText(btnBrowseModel, StringRes.get(AppSettings.modelBrowsing ? "退出模型浏览" : "模型浏览"));
		ActivityNav.setText(btnInfo, StringRes.get("模型编辑"));
		// The model edit button is hidden for every object; its click handler stays registered.
		ActivityNav.setVisibility(btnInfo,View.GONE);
		ActivityNav.setText(btnDel, StringRes.get("删除"));
		ActivityNav.setText(btnCancel, StringRes.get("取消"));

		// edit controls
		ActivityNav.setText(editRotateX, "0.0");
		ActivityNav.setText(editRotateY, "0.0");
		ActivityNav.setText(editRotateZ, "0.0");
		ActivityNav.setText(editScale, "1.0");
		ActivityNav.setText(editScaleXYZ, "1:1:1");
		ActivityNav.setText(btnEntireMove, StringRes.get("在地图上移动对象"));

		editName.setHint(StringRes.get("请输入"));
		editComment.setHint(StringRes.get("请输入"));
		editAlt.setHint(StringRes.get("请输入"));
	}
	
	/**
	 * Runs on a worker thread started by loadFileInfo or the file picker result. It reads the
	 * file's coordinate type and publishes flag 2 for the timer, or -1 when the type is 0 (no
	 * projection). Trace: coordType 0 with no exit requested gives -1, and the next tick shows the
	 * load error and resets the flag. If an exit was already requested, it publishes 0 instead.
	 */
	public void decode3dsFile()//解析3ds模型
	{
		coordType=JNIOMapLib.LoadAndGet3dsFileCoordType(ConvertUtil.strToBytes(filePath));//得到文件的坐标类型
		if(JNIOMapSrv.GetDecodeExit()==0)
		{
			decodeFlag=2;
			if(coordType==0)//不带投影设置decodeFlag为-1
			{
				decodeFlag=-1;
			}	
		}
		else
		{
			decodeFlag=0;
		}
		JNIOMapSrv.SetDecodeFlag(decodeFlag);
	}
	/**
	 * Worker-thread decode for osgb data. The current position, altType and mercArgv go to the
	 * native decoder, with fixed arguments 0,0,0,1,1,1,1. On success it copies the model path,
	 * names, view distances, triangle count and coordinates into fields. It then publishes flag 0
	 * and the exit flag, and posts updateUiFromModel to the UI thread, because views cannot be
	 * touched from this thread.
	 */
	public void decodeOsgbFile()//解析osgb模型,修改文件名
	{
		if(filePath != null && filePath.length() > 0)
		{
			byte[] pstrFileName= ConvertUtil.strToBytes(filePath); 
			progress=0;
			this.mapModel=JNIOMapSrv.DecodeOsgb(pstrFileName,this.lng,this.lat,this.alt,
				(byte)this.realLl,this.altType,0,0,0,1,1,1,1,mercArgv);
			if(this.mapModel!=null)
			{
				
				if(filePath!=null&&filePath.length()!=0)
				{					
					boolean bNoCoord=false;
					// A model that carries its own coordinates is marked not clickable by default.
					if(this.mapModel.bDnLatlng!=0)
					{
						this.noClickEvent = 1;
					}
					else if(mapModel.dLat==0&&mapModel.dLng==0)
					{
						bNoCoord=true;
					}
					// Simplified models are written to a temporary file under the model root;
					// cancelAndFinish deletes it for slpk input that was never saved.
					if(simplicity==1)
					{
						modelRootPath=JNIOMapSrv.GetModelRootPath(0);//本地根路径
						modelRootPath+=ConvertUtil.bytesToStr(mapModel.strModPath);//本地模型临时文件路径
					}
					// Flag value 2 means strModPath already holds the full path of the written
					// model, so it becomes the root path as is.
					if(mapModel.bNeedSaveFlag==2)
					{
						modelRootPath=ConvertUtil.bytesToStr(mapModel.strModPath);
					}
					byte[] pstrModPath = null;
					if( mapModel.bNeedSaveFlag!=0)//需要保存标志
					{
						needSave = true;
					}
					if(mapModel.bNeedSaveFlag==2)
					{
						pstrModPath = mapModel.strModPath;
						modelFileName = JNIOMapSrv.GetModelFileNameByPath(pstrModPath);
						// Drops a leading "temp/" so only the file name reaches the relate field,
						// e.g. "temp/a.ovmod" becomes "a.ovmod".
						if(modelFileName.indexOf("temp/")==0)
						{
							modelFileName=modelFileName.substring(5);
						}
					}
					else
					{
						if(needSave)
						{
							pstrModPath=mapModel.strModPath;
							modelFileName=JNIOMapSrv.GetModelFileNameByPath(pstrModPath);
						}
						else
						{
							pstrModPath=mapModel.strModPath;
							modelFileName=ConvertUtil.bytesToStr(pstrModPath);
						}
					}
					// Once set, onDecodeProgress stops re-reading the native flag and progress
					// until loading completes.
					if(modelFileName.contains(".ovmod"))
					{
						isOvmod=true;
					}
					modelPath=ConvertUtil.bytesToStr(mapModel.strModPath);
					{
						triangleCount = mapModel.nTotalVector;//三角形数
						minDistText=StringRes.format("%.1f", mapModel.fMinDistShow);//最小距离
						// The maximum distance is only shown when positive; otherwise maxDistText
						// keeps its earlier value.
						if(mapModel.fMaxDistShow>0)//终止距离
						{
							maxDistText=StringRes.format("%.1f", mapModel.fMaxDistShow);//最大距离
						}
						if(objId==0)
						{
							modelName=ConvertUtil.bytesToStr(mapModel.ms2d.strName);
						}
						dnLatlng=mapModel.bDnLatlng;
						// Unlike loadModelFromFile, osgb input also takes the decoded coordinates
						// when they are not both zero, even without the own-coordinates flag.
						if(dnLatlng>0||!bNoCoord)
						{
							lng=mapModel.dLng;
							lat=mapModel.dLat;
							alt=mapModel.dAlt;
							realLl=mapModel.bRealLl;
							MapIdUtils.formatCoord(lat, 0);
							MapIdUtils.formatCoord(lng, 0);
							StringRes.format("%.5f", alt);
							
						}
					}
				}
			}
			// Flag 0 tells the timer that decoding ended; the timer then finishes the load once
			// JNIOMapSrv.GetTmpMapModel returns a model.
			decodeFlag=0;
			JNIOMapSrv.SetDecodeFlag(decodeFlag);
			JNIOMapSrv.SetDecodeExit(exitFlag);
			com.aldador.aldadorLib.UiThread.post(new Runnable() {
				@Override
				public void run() {
					updateUiFromModel();
				}
			});
		}
	}
	/**
	 * Cancels a running file decode before leaving. Unsaved slpk temporary data is deleted first.
	 * The exit flag is then set and the decode flag polled at most 2000 times, with
	 * JNIOCommon.USLEEP(50) between checks, until it drops to 0 or below, so the worker has
	 * stopped before the temporary model is released. Without a file path it only releases the
	 * temporary model and finishes.
	 */
	public void cancelAndFinish()
	{
		if(filePath != null && filePath.length() > 0)//如果读文件取消后退出
		{
			if (filePath.contains("slpk") == true && modelSaved == false)
			{
				if (modelRootPath != null)
				{
					JNIOSysDep.HDeleteFile(modelRootPath);//删除本地数据
				}
			}
			exitFlag = 1;//退出标志
			JNIOMapSrv.SetDecodeExit(exitFlag); //需要取消解析
			int tryTime = 2000;
			while(tryTime-- > 0)
			{
				decodeFlag = JNIOMapSrv.GetDecodeFlag();//获取解析标识符
				if(decodeFlag <= 0) break;
				JNIOCommon.USLEEP(50);
			}
		}
		JNIOMapSrv.ReleaseTmpMapModel();//释放全局实时指针
		finish();		
	}
	/**
	 * Collects the form into fields and local values and validates them. The name must encode to
	 * fewer than 100 bytes (exactly 100 is rejected) and the comment to fewer than
	 * JNIODef.MAX_COMMENT_LEN bytes. If a model file must be saved and already exists, it refuses
	 * while that file is being drawn and otherwise asks before overwriting. In all other cases it
	 * saves directly through saveModelInfo.
	 */
	public void saveModel()
	{
		modelName=ActivityNav.getText(editName);
		comment=ActivityNav.getText(editComment);
		modelFileName=ActivityNav.getText(editRelate);
		
		{
			nameBytes= ConvertUtil.strToBytes(this.modelName);
			commentBytes = ConvertUtil.strToBytes(this.comment);
			byte[] pstrFileName = ConvertUtil.strToBytes(this.modelFileName);
			if(this.nameBytes != null && this.nameBytes.length >= 100)	{
				CommentHelper.showLengthExceeded(this,StringRes.get("名称"),100,this.nameBytes.length);
				return;
			}
			if(this.commentBytes != null && this.commentBytes.length >= JNIODef.MAX_COMMENT_LEN())	{
				CommentHelper.showLengthExceeded(this,StringRes.get("备注"),JNIODef.MAX_COMMENT_LEN(),this.commentBytes.length);
				return;
			}
			
			// Checkbox states become 0/1 flags that saveModelInfo sends as bytes.
			hidden=(byte) (checkHide.isChecked()==true?1:0);
			noClickEvent=(byte) (checkNoClickEvent.isChecked()==true?1:0);
			editMode=(byte) (checkEditMode.isChecked()==true?1:0);
			show2d=(byte) (checkShow2dBox.isChecked()==true?1:0);
			keepInMemory=(byte) (checkKeepInMemory.isChecked()==true?1:0);
			
			// JNIOCommon.atof parses the field text; each value is passed on to saveModelInfo.
			float minDist = (float) JNIOCommon.atof(ActivityNav.getText(editDFrom));//最小距离
			float maxDist = (float) JNIOCommon.atof(ActivityNav.getText(editDTo));//最大距离
			double lng = JNIOCommon.atof(ActivityNav.getText(editLng));//经度
			double lat = JNIOCommon.atof(ActivityNav.getText(editLat));//纬度
			double alt = JNIOCommon.atof(ActivityNav.getText(editAlt));//海拔
			// Position index to height type, e.g. index 2 becomes 4.
			int altType=positionType * 2;//高程类型

			float fRotateX=(float) JNIOCommon.atof(ActivityNav.getText(editRotateX));//倾斜旋转
			float fRotateY=(float) JNIOCommon.atof(ActivityNav.getText(editRotateY));//翻转旋转
			float fRotateZ=(float) JNIOCommon.atof(ActivityNav.getText(editRotateZ));//旋转
			float fScale=(float) JNIOCommon.atof(ActivityNav.getText(editScale));//总比例
			
			scaleX=0;
			scaleY=0;
			scaleZ=0;
			String scaleXYZ=ActivityNav.getText(editScaleXYZ);
			// "2:1:1" yields 2, 1, 1; any text that does not split into three parts, such as
			// "2:1", leaves all three scales at 0.
			String[] fScaleXYZ=scaleXYZ.split(":");//XYZ轴缩放
			if(fScaleXYZ.length==3)
			{
				scaleX=(float) JNIOCommon.atof(fScaleXYZ[0]);
				scaleY=(float) JNIOCommon.atof(fScaleXYZ[1]);
				scaleZ=(float) JNIOCommon.atof(fScaleXYZ[2]);
			}
			JNIOMapSrv.GetTmpMapModel();
			if(needSave && JNIOMapSrv.IsModelFileExist(pstrFileName))//需要保存模型且文件存在
			{
				//模型正在使用中则不能覆盖
				if(JNIOMapSrv.CheckModelIsDrawingByFilename(pstrFileName))
				{
					ActivityUtils.showMessageDialog(this, null, StringRes.formatArgs(StringRes.get("[%1]模型正在使用中，不能覆盖，请更改模型文件名"),modelFileName));					
					return;
				}
				else
				{
					// The listener keeps the values parsed at the moment of the save, so
					// confirming later writes those values rather than re-reading the form.
					ActivityUtils.showConfirmDialog(this,StringRes.get("温馨提示"),StringRes.formatArgs(StringRes.get("模型[%1]已存在, 确定要覆盖吗？"), modelFileName)
							, new OverwriteConfirmListener(this, pstrFileName, lng, lat, alt, altType, fRotateX, fRotateY
								,fRotateZ,fScale,minDist,maxDist),StringRes.get("确定"));
					return;
				}
			}
			saveModelInfo(pstrFileName, lng, lat, alt, altType, fRotateX, fRotateY
					,fRotateZ,fScale,minDist,maxDist);
		}
	}
	/**
	 * Asks the native side for a triangle limit, passing the current count in pcount, which may be
	 * updated. A positive limit below the count (e.g. limit 500000, count 800000) shows a yes/no
	 * dialog where Yes calls saveModel and No does nothing. A limit of 0 or less saves right away.
	 */
	public void checkTriangleLimitAndSave(){

		int[] pcount_limit = new int[1];
		int[] pcount = new int[1];
		//检测三角形数量
		pcount[0] = this.triangleCount;
		
		int clevel = JNIOMapSrvFunc.GetModelTriangleLimit(pcount, pcount_limit);		
		this.triangleCount = pcount[0];
		if((clevel > 0) && (this.triangleCount > clevel))
		{
			String msg = StringRes.formatArgs(StringRes.getPlural("此模型三角形数量超过了%1个，需要VIP才能查看。是否添加到收藏夹？", clevel), clevel);
			ActivityUtils.showYesNoDialog(this, null, msg, 
					(DialogInterface.OnClickListener)(new DialogInterface.OnClickListener(){
					public void onClick(DialogInterface dialog, int whichButton){
						onSaveConfirmed(dialog, whichButton);
					}
				}), StringRes.get("是"), (DialogInterface.OnClickListener)(new DialogInterface.OnClickListener(){
					public void onClick(DialogInterface dialog, int id){
						ignoreDialogClick(dialog, id);
					}
				}), StringRes.get("否"));
		}else{
			saveModel();
		}

	}
	/**
	 * Fills the position fields from the current view. In 3D full mode the screen-center 3D view
	 * supplies the point, the height becomes ground altitude plus 5 and altType 4. If that view's
	 * lat and lng are both 0, the map center pixel is converted to lat/lng instead, with height 1
	 * and altType 5. realLl follows the source and is forced to 1 when the current map type uses
	 * real coordinates.
	 */
	public void fillCurrentViewPosition()
	{
		this.realLl = 0;//真实经纬度坐标系经纬度
		VcMapObj3DView o3View=new VcMapObj3DView();
		if(JNIOMapSrv.Is3DFullMode())//3D全屏模式
		{ 
			o3View = JNIOm3d.GetScreenMid3DView();//地图3d视角
		}
		if(o3View.dViewLat==0&&o3View.dViewLng==0)//0,0位置不合法
		{
			VcLatLngExt latlng= JNIOMapSrv.MapPixelToCoordTypeLngLat(
					AppState.mapView.getPixelX(),AppState.mapView.getPixelY(),AppState.mapView.getZoomLevel(),
					AppState.mapView.getCoordType());//中心点经纬度
			lng = latlng.lng;
			lat = latlng.lat;
			altType=5;
			alt=1;
			this.realLl = latlng.bRealLl;
			if(JNIODef.IS_REAL_LL_COORD_TYPE(JNIOMapSrv.GetMapCoordTypeFast(JNIOMapSrv.GetLastMapType())))
			{
				this.realLl = 1;
			}
		}
		else
		{
			double viewLat = o3View.dViewLat;
			double viewLng = o3View.dViewLng;
			lat = viewLat;
			lng = viewLng;
			this.realLl = o3View.bRealLl;
			// Only the copy used for the altitude lookup is converted; lat and lng keep the view's
			// own coordinate values.
			if(this.realLl == 1)
			{
				// 只转换用于取海拔的坐标
				double[] llPos={viewLng,viewLat};
				JNIOCommon.RealLlToGoogle(llPos);
				viewLng=llPos[0];
				viewLat=llPos[1];
			}
			alt=JNIOm3d.GetAltValue(viewLng,viewLat)+5;
			altType=4;//4为绝对高度
		}
		ActivityNav.setText(editLng, MapIdUtils.formatCoord(lng, 0));
		ActivityNav.setText(editLat, MapIdUtils.formatCoord(lat, 0));
		ActivityNav.setText(editAlt, ActivityUtils.trimNumber(StringRes.format("%.5f", alt)));
	}
	/**
	 * Fills a fresh model and object item for objId; returns null when the object is not found,
	 * otherwise records the item's idObj as groupId.
	 */
	public VcMapModel loadModelFromObj()
	{
		VcMapModel modelA=new VcMapModel();
		VcObjItem pobj=new VcObjItem();
		if(!JNIOMapSrv.GetObjMapModel(objId, modelA,pobj))
		{
			return null;
		}
		groupId=pobj.idObj;
		return modelA;
	}
	/**
	 * With a file path, it locks the form, shows the loading dialog and starts one decoder thread
	 * chosen by the file suffix or the intent file type. It then starts the progress timer at 250
	 * ms. With an existing object and no path, it shows the model file size and triangle count
	 * instead.
	 */
	public void loadFileInfo()
	{
		if(filePath != null && filePath.length() > 0)
		{					
			editable=false;
			updateEnabledState();
			// Only the last three characters decide, lowercased, e.g. "a.3DS" becomes "3ds".
			String fileType = filePath.substring(filePath.length() - 3).toLowerCase();
			showProgressDialog(StringRes.format("%s ... ", StringRes.get("解析文件")));
			if(fileType.equals("3ds"))//加载3ds文件
			{
				is3dsFile=true;
				new Thread(new Runnable()
				{		
					@Override
					public void run() 
					{
						decode3dsFile();
					}
				}).start();
			}
			else
			{
				if(this.fileType!=null&&this.fileType.equals("osgb"))//加载osgb文件
				{
					is3dsFile=false;
					// When checkCoordSystem returns false it has shown a dialog that either starts
					// the decode itself or exits, so the timer is not started here.
					if(!checkCoordSystem())
					{
						return;
					}
					new Thread(new Runnable()
					{		
						@Override
						public void run() 
						{
							decodeOsgbFile();
						}
					}).start();
				}
				else
				{
					is3dsFile=false;
					new Thread(new Runnable()
					{		
						@Override
						public void run() 
						{
							is3dsFile = false;
							loadModelFromFile();//解析模型
						}
					}).start();
				}
			}
			progressTimer.setListener(this);
			progressTimer.start(250, 250);
		}
		else if(objId > 0 && this.mapModel != null)
		{
			String pathString = JNIOMapSrv.GetModelRootPath(0) + ConvertUtil.bytesToStr(mapModel.strModPath);
			byte[] pstrFileName = ConvertUtil.strToBytes(pathString);

			long fileLen = JNIOCommon.hgetfilelen64(pstrFileName);
			
			if(fileLen > 0)
			{			
				String sizeText = "";
				String sizeUnit;
				double size;
				// Bytes to megabytes, switching to gigabytes at 1024 MB; e.g. 3221225472 bytes is
				// 3072 MB, shown as 3.00 GB.
				size = fileLen / (1024.0*1024);
				
				if(size >= 1024)
				{
					size /= 1024;
					sizeUnit = "GB";
				}
				else
				{
					sizeUnit = "MB";
				}
				sizeText = StringRes.formatArgs(StringRes.get("文件大小:%1%2"), StringRes.format("%.02f", size), sizeUnit);
				
				if(this.mapModel.lpModelData != 0)
				{
					int opt_tris = JNIOMapSrv.GetMapModelDatanTotalDv(this.mapModel.lpModelData);
					if(opt_tris > 0)
					{
						checkGcj02.setChecked((this.realLl == 0));//判定经纬度类型
						// Integer.MAX_VALUE is the native marker for counts beyond the int range,
						// shown as a fixed over-2.1-billion message.
						if(opt_tris == Integer.MAX_VALUE)
						{
							sizeText += StringRes.get("此模型超过21亿个三角形");
						}
						else
						{
							String newText = StringRes.formatArgs(StringRes.getPlural("此模型共[%1]个三角形", opt_tris), opt_tris);
							sizeText += newText;
						}
					}
				}
				
				ActivityNav.setVisibility(textviewInfo,View.VISIBLE);
				ActivityNav.setText(textviewInfo, sizeText);
			}		
		}		
	}
	/**
	 * Worker-thread decode for formats other than 3ds and osgb. It loads the file at the form
	 * position with the simplicity setting and copies the model details into fields like
	 * decodeOsgbFile. Coordinates are taken only when the model flags its own lat/lng. On failure
	 * with native error -2 it publishes -100 so the timer can show the version error.
	 */
	public void loadModelFromFile()
	{
		if(filePath!= null && filePath.length() > 0)
		{	
			// Only the field is set here; the shared flag is published by the native loader and by
			// the steps below.
			decodeFlag =1;
			byte[] pstrFileName=ConvertUtil.strToBytes(filePath);
			this.mapModel=JNIOMapSrv.LoadMapModelFromFile(pstrFileName,lng,lat,alt,
				(byte)this.realLl,altType,0,0,0,1,1,1,1,this.simplicity);//this.lng,this.lat,this.alt为界面读取的初始位置。
			if(mapModel!=null)
			{
				
				if(filePath!=null&&filePath.length()!=0)
				{	
					if(mapModel.bDnLatlng!=0)
					{
						this.noClickEvent = 1;
					}
					if(this.simplicity==1)
					{
						modelRootPath=JNIOMapSrv.GetModelRootPath(0);//本地根路径
						modelRootPath+=ConvertUtil.bytesToStr(mapModel.strModPath);//本地模型临时文件路径
					}
					if(mapModel.bNeedSaveFlag==2)
					{
						modelRootPath=ConvertUtil.bytesToStr(mapModel.strModPath);
					}
					byte[] pstrModPath = null;
					if( mapModel.bNeedSaveFlag!=0)//需要保存标志
					{
						needSave = true;
					}
					if(mapModel.bNeedSaveFlag==2)
					{
						pstrModPath = mapModel.strModPath;
						modelFileName = JNIOMapSrv.GetModelFileNameByPath(pstrModPath);
						if(modelFileName.indexOf("temp/")==0)
						{
							modelFileName=modelFileName.substring(5);
						}
					}
					else
					{
						if(needSave)
						{
							pstrModPath=mapModel.strModPath;
							modelFileName=JNIOMapSrv.GetModelFileNameByPath(pstrModPath);
						}
						else
						{
							pstrModPath=mapModel.strModPath;
							modelFileName=ConvertUtil.bytesToStr(pstrModPath);
						}
					}
					if(modelFileName.contains(".ovmod"))
					{
						isOvmod=true;
					}
					modelPath=ConvertUtil.bytesToStr(mapModel.strModPath);
					{
						triangleCount = mapModel.nTotalVector;//三角形数
						minDistText=StringRes.format("%.1f", mapModel.fMinDistShow);//最小距离
						if(mapModel.fMaxDistShow>0)//终止距离
						{
							maxDistText=StringRes.format("%.1f", mapModel.fMaxDistShow);//最大距离
						}
						if(objId==0)
						{
							modelName=ConvertUtil.bytesToStr(mapModel.ms2d.strName);
						}
						dnLatlng=mapModel.bDnLatlng;					
						if(dnLatlng>0)
						{
							lng=mapModel.dLng;
							lat=mapModel.dLat;
							alt=mapModel.dAlt;
							realLl=mapModel.bRealLl;
							MapIdUtils.formatCoord(lat, 0);
							MapIdUtils.formatCoord(lng, 0);
							StringRes.format("%.2f", alt);
						}
					}
				}
			}
			else
			{
				if(JNIOMapSrv.GetErrCode()==-2)
				{
					decodeFlag=-100;//解析失败
					JNIOMapSrv.SetDecodeFlag(decodeFlag);
				}
			}
			// Error codes at -10 or below are left in place for the timer to report; anything else
			// is reset to 0. E.g. -100 survives and -1 becomes 0.
			if(JNIOMapSrv.GetDecodeFlag()>-10)
			{
				decodeFlag=0;
				JNIOMapSrv.SetDecodeFlag(decodeFlag);
			}
			JNIOMapSrv.SetDecodeExit(exitFlag);
			com.aldador.aldadorLib.UiThread.post(new Runnable() {
				@Override
				public void run() {
					updateUiFromModel();
				}
			});
		}	
	}
	
	/**
	 * Worker-thread decode of a 3ds file whose coordinate type is already set, run from
	 * onDecodeProgress or after Mercator options. On success it copies the model details into
	 * fields, publishes flag 0 and posts updateUiFromModel. On null it publishes nothing, leaving
	 * the flag as the native side set it.
	 */
	public void load3dsModel()
	{
		progress = 0;
		this.mapModel = JNIOMapLib.Decode3dsFileProc(this.lng,this.lat,this.alt,(byte)this.realLl,
				this.altType,0,0,0, 1,1,1,1);
		
		if(this.mapModel!=null)
		{		
			byte[] pModelPath = null;
			// needSave still holds the value from before this decode here; bNeedSaveFlag can only
			// turn it on afterwards.
			if(needSave)
			{
				pModelPath=mapModel.strModPath;
				modelFileName=JNIOMapSrv.GetModelFileNameByPath(pModelPath);
			}
			else
			{
				pModelPath=mapModel.strModPath;
				modelFileName=ConvertUtil.bytesToStr(pModelPath);
			}
			if(mapModel!=null&&mapModel.bNeedSaveFlag!=0)//需要保存标志
			{
				needSave = true;
			}
			triangleCount = mapModel.nTotalVector;//三角形数
			minDistText=StringRes.format("%.1f", mapModel.fMinDistShow);//最小距离
			if(mapModel.fMaxDistShow>0)//终止距离
			{
				maxDistText=StringRes.format("%.1f", mapModel.fMaxDistShow);//最大距离
			}
			if(objId==0)//新建模型
			{
				modelName=ConvertUtil.bytesToStr(mapModel.ms2d.strName);
			}
			dnLatlng=mapModel.bDnLatlng;						
			if(dnLatlng>0)
			{
				lng=mapModel.dLng;
				lat=mapModel.dLat;
				alt=mapModel.dAlt;
				realLl=mapModel.bRealLl;
				MapIdUtils.formatCoord(lat, 0);
				MapIdUtils.formatCoord(lng, 0);
				StringRes.format("%.5f", alt);		
			}	
			decodeFlag=0;
			JNIOMapSrv.SetDecodeFlag(decodeFlag);
			com.aldador.aldadorLib.UiThread.post(new Runnable() {
				@Override
				public void run() {
					updateUiFromModel();
				}
			});
		}
	}

	/**
	 * Shows at most one loading dialog at a time; its cancel button dismisses it and cancels the
	 * decode through onCloseLoadingConfirmed.
	 */
	void showProgressDialog(String text) {
		if (progressDialog != null) return;
		ActivityUtils.setBusy(AppSettings.busyView, true);
		progressDialog = ActivityUtils.showLoadingDialog(this, text,
				StringRes.formatArgs(StringRes.get("正在%1"), text),
				new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int whichButton) {
						onCloseLoadingConfirmed(dialog, whichButton);
					}
				}, StringRes.get("取消"));
	}

	/**
	 * Also stops the progress timer, so closing the dialog ends polling.
	 */
	void dismissLoadingDialog() {
		if (progressDialog == null) return;
		ActivityUtils.setBusy(AppSettings.busyView, false);
		progressTimer.stop();
		progressDialog.dismiss();
		progressDialog = null;
	}

	/**
	 * Shows scale, the GCJ-02 state and the triangle count of the loaded model. The elapsed value
	 * is timer ticks divided by 10, e.g. 40 ticks shows 4.
	 */
	public void updateTriangleInfo() {
		if (this.mapModel == null) return;
		ActivityNav.setText(editScale, StringRes.format("%f", this.mapModel.fScale));
		checkGcj02.setChecked((this.realLl==0));
		String text = StringRes.formatArgs(StringRes.getPlural("此模型共[%1]个三角形", this.mapModel.nTotalVector), this.mapModel.nTotalVector);
		if(this.mapModel.nTotalVector == Integer.MAX_VALUE) {
			text = StringRes.get("此模型超过21亿个三角形");
		}
		text += StringRes.format("...%s:%ds", StringRes.get("耗时"), this.elapsedTicks / 10);
		ActivityNav.setText(this.textviewInfo, text);
		ActivityNav.setVisibility(this.textviewInfo, View.VISIBLE);
	}

	/**
	 * For models that carry their own coordinates, makes the lat/lng, rotation and scale fields
	 * writable and enables the position buttons, keeping the relate field read-only.
	 */
	private void lockPositionFields() {
		if (dnLatlng > 0) {

			ActivityNav.setReadOnly(editLat, false);
			ActivityNav.setReadOnly(editLng, false);
			btnCurView.setEnabled(true);
			btnSelect.setEnabled(true);
			imgRelate.setEnabled(true);
			ActivityNav.setReadOnly(editRelate, true);
			ActivityNav.setReadOnly(editRotateX, false);
			ActivityNav.setReadOnly(editRotateY, false);
			ActivityNav.setReadOnly(editRotateZ, false);
			ActivityNav.setReadOnly(editScale, false);
			ActivityNav.setReadOnly(editScaleXYZ, false);
		}
	}

	/**
	 * Applies the editable flag to every input. The browse button depends only on objId being
	 * nonzero. For models with their own coordinates, the position buttons, lat/lng fields and
	 * GCJ-02 box are disabled whatever editable is.
	 */
	public void updateEnabledState() {
		btnOk.setEnabled(editable);
		titleRight.setEnabled(editable);
		btnCurView.setEnabled(editable);
		btnBrowseModel.setEnabled(objId != 0);
		btnCancel.setEnabled(editable);
		btnInfo.setEnabled(editable);
		btnDel.setEnabled(editable);
		btn3D.setEnabled(editable);
		
		imgCommentTemp.setEnabled(editable);
		imgCommentHtml.setEnabled(editable);
		imgCommentPhone.setEnabled(editable);
		editGroup.setEnabled(editable);
		editRelate.setEnabled(editable);
		imgRelate.setEnabled(editable);
		checkShow2dBox.setEnabled(editable);
		checkGcj02.setEnabled(editable);
		checkNoClickEvent.setEnabled(editable);
		checkHide.setEnabled(editable);
		checkKeepInMemory.setEnabled(editable);
		
		ActivityNav.setReadOnly(editName, !editable);
		ActivityNav.setReadOnly(editComment, !editable);
		ActivityNav.setReadOnly(editDFrom, !editable);
		ActivityNav.setReadOnly(editDTo, !editable);
		ActivityNav.setReadOnly(editAlt, !editable);
		ActivityNav.setReadOnly(editRotateX, !editable);
		ActivityNav.setReadOnly(editRotateY, !editable);
		ActivityNav.setReadOnly(editRotateZ, !editable);
		ActivityNav.setReadOnly(editScale, !editable);
		ActivityNav.setReadOnly(editScaleXYZ, !editable);
		{
			if(dnLatlng==0)
			{
				btnSelect.setEnabled(editable);
				btnCurView.setEnabled(editable);
			}
			else
			{
				btnSelect.setEnabled(false);
				btnCurView.setEnabled(false);
				editLat.setEnabled(false);
				editLng.setEnabled(false);
				checkGcj02.setEnabled(false);
			}
		}		
	}
	/**
	 * Resolves the osgb path through JNIOMapSrv.GetXmlPath and returns true when it can be loaded.
	 * Codes 0 and 2 are valid and replace filePath. Code 1 (no lat/lng) asks whether to choose a
	 * coordinate system, where No loads at the current position, and returns false so the caller
	 * starts no thread. Any other code shows an error, with a special message for -1, and closing
	 * it finishes the activity.
	 */
	public boolean checkCoordSystem() {
		
		boolean bValid = false;
		int[] errCode = new int[1];
		if (filePath != null && filePath.length() > 0) {
			final byte[] pstrFileNameGot;
			pstrFileNameGot = JNIOMapSrv.GetXmlPath(ConvertUtil.strToBytes(filePath), errCode);
			if (errCode[0] == 0 || errCode[0] == 2) {
				bValid = true;
			}
			if (errCode[0] == 1) {//不包含经纬度信息

				filePath = ConvertUtil.bytesToStr(pstrFileNameGot);
				ActivityUtils.showYesNoDialog(this, null,
						StringRes.get("系统检测到当前文件的坐标类型为未知的平面坐标，是否设置坐标系？\r\n点[否]，模型将添加到当前位置"), new DialogInterface.OnClickListener(){
							public void onClick(DialogInterface dialog, int whichButton){
								openCoordOptions(dialog, whichButton);
							}
						},StringRes.get("是"),new DialogInterface.OnClickListener(){
							public void onClick(DialogInterface dialog, int id){
								applyCoordAndLoad(pstrFileNameGot, dialog, id);
							}
						},StringRes.get("否"));
				return false;
			}			
			if(bValid == true) {
				filePath = ConvertUtil.bytesToStr(pstrFileNameGot);
			} else {
				decodeFlag =0;
				JNIOMapSrv.SetDecodeFlag(decodeFlag);
				String errString = StringRes.get("找不到osgb文件，请选择有效的xml/osgb文件或文件夹");
				if(errCode[0]==-1){
					errString =StringRes.get( "获取坐标系失败");
				}
				ActivityUtils.showNoticeDialog(this, null, errString,
						new DialogInterface.OnClickListener(){
							public void onClick(DialogInterface dialog, int whichButton){
								exitAfterCancel(dialog, whichButton);
							}
						});
			}
		}
		return bValid;
	}
	/**
	 * Opens the coordinate options screen; its result arrives as request 106 in onActivityResult.
	 */
	private void openCoordOptions(DialogInterface dialog, int whichButton){
		Bundle bundle = new Bundle();
		bundle.putInt("iIntData", 4);
		bundle.putBoolean("bIgnorWsg", true);	
		bundle.putBoolean("bShowType", true);
		ActivityNav.startForResult(this, MerCusOptActivity.class, 106, bundle);
	}
	/**
	 * The No choice for unknown planar coordinates: sets the library's osgb coordinates, then
	 * decodes on a worker thread and starts the progress timer.
	 */
	private void applyCoordAndLoad(byte[] pstrFileNameGot,
			DialogInterface dialog, int id){
		JNIOMapSrv.SetLibOsgbCoord();
		filePath = ConvertUtil.bytesToStr(pstrFileNameGot);
		new Thread(new Runnable(){		
			@Override
			public void run() {
				decodeOsgbFile();
			}
		}).start();
		progressTimer.setListener(this);
		progressTimer.start(250, 250);
	}
	private void exitAfterCancel(DialogInterface dialog, int whichButton){
		dismissLoadingDialog();
		finish();
	}
	/**
	 * Dialog and button arguments are ignored; the stored values go straight to saveModelInfo.
	 */
	private void confirmOverwrite(byte[] pstrFileName, double lng, double lat, double alt, int altType,
			float fRotateX, float fRotateY, float fRotateZ, float fScale, float minDist, float maxDist,
			DialogInterface dialog, int id) {
		saveModelInfo(pstrFileName, lng, lat, alt, altType,
				fRotateX, fRotateY, fRotateZ, fScale, minDist, maxDist);
	}
	/**
	 * Writes the validated form to the object. A new model gets the fixed id 244. When needSave is
	 * set, JNIOMapSrv.SaveModel must succeed first, otherwise nothing else is written. Position,
	 * rotation and scales are written before the name, folder, file, comment, flags, distances, 3D
	 * view and draw type. The activity then returns its result, releases the temporary model and
	 * redraws the map.
	 */
	public void saveModelInfo(byte[] pstrFileName, double lng, double lat, double alt, int altType,
			float fRotateX, float fRotateY, float fRotateZ, float fScale, float minDist, float maxDist) {
		if(objId == 0)	{
			objId = 244;
		}
			
		if(this.needSave) {
			modelSaved = JNIOMapSrv.SaveModel(objId, pstrFileName);
			if(!modelSaved) return;	
		}
			
		JNIOMapSrv.SetMapModelInfoExt2(objId, lng, lat, alt, (byte)this.realLl, altType,
				fRotateX, fRotateY, fRotateZ, fScale, scaleX, scaleY, scaleZ);
			
		JNIOMapSrv.SetMapModelInfo(objId,this.nameBytes, this.groupId, pstrFileName,
				this.commentBytes, (byte)hidden, (byte)show2d, 
				(byte)noClickEvent, (byte)editMode, (byte)keepInMemory, minDist, maxDist, this.view3d, (byte)this.drawObjType, true);
		
		if (saveRequested)
			ActivityNav.finishWithResult(this, null);
		else
			ActivityNav.returnResult(this, null);

		JNIOMapSrv.ReleaseTmpMapModel();
		JNIOmClient.RedrawAllMap();
	}

	/**
	 * Runs after the delete confirmation; stops if the object may not be deleted, otherwise
	 * removes it with object type code 20, redraws and closes.
	 */
	private void deleteObject(DialogInterface dialog, int id) {
		if(!ActivityUtils.canDeleteObj(this, objId))
		{
			return;
		}
		JNIOMapSrv.DelObjItemInTree(objId, 20);
		JNIOmClient.RedrawAllMap();
		ActivityNav.finishWithResult(this, null);
	}

	/**
	 * Re-scans the comment for links and phone numbers only when the comment field loses focus.
	 */
	@Override
	public void onFocusChange(View v, boolean hasFocus)
	{
		if(v==this.editComment&&!hasFocus)
		{
			CommentHelper.updateHtmlIcon(imgCommentHtml, editComment);
			phoneList = CommentHelper.updatePhoneIcon(imgCommentPhone, editComment);
		}
	}

	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
	    super.onCreate(savedInstanceState);
	    
	    // readIntentData has already finished the activity when it returns false.
	    if (!readIntentData())
	    {
	    	finish();
	    	return;
	    }
	    ActivityUtils.initActivity(this, 2);

	    setContentView(R.layout.threed_model_set);

		// Restarts the elapsed tick count shown in progress texts.
		elapsedTicks = 0;
	    titleText=(TextView)this.findViewById(R.id.title);
	    
		toolbar = (Toolbar) this.findViewById(R.id.toolbar);
		titleRight=(TextView)this.findViewById(R.id.title_right);
	    imgFullScreen = (ImageView)this.findViewById(R.id.img_wnd_full);
		fileStrText=(TextView)this.findViewById(R.id.textView_fileStr);
		titleRight=(TextView)this.findViewById(R.id.title_right);
		btnCurView=(Button)this.findViewById(R.id.btn_cur_view);
		btnBrowseModel = (Button) this.findViewById(R.id.btn_browse_model);
		btnOk=(Button)this.findViewById(R.id.btn_ok);
		btnInfo=(Button)this.findViewById(R.id.btn_info);
		btnCancel=(Button)this.findViewById(R.id.btn_cancle);
		editLng=(EditText)this.findViewById(R.id.editText_lng);
		editLat=(EditText)this.findViewById(R.id.editText_lat);
		editAlt=(EditText)this.findViewById(R.id.editText_alt);
		editRotateX=(EditText)this.findViewById(R.id.editText_rotateX);
		editRotateY=(EditText)this.findViewById(R.id.editText_rotateY);
		editRotateZ=(EditText)this.findViewById(R.id.editText_rotateZ);
		editScale=(EditText)this.findViewById(R.id.editText_scale);
		editScaleXYZ=(EditText)this.findViewById(R.id.editText_scaleXYZ);
		btnSelect=(Button)this.findViewById(R.id.btn_select);
		btn3D = (Button)this.findViewById(R.id.btn_3D);
		btnEntireMove = (Button)this.findViewById(R.id.btn_entire_move);
		imgInsertEnd = (ImageView)this.findViewById(R.id.img_insert_end);
		btnShareFnd = (Button)this.findViewById(R.id.btn_shareFnd);
        btnDel = (Button)this.findViewById(R.id.btn_del);
		textviewModelInfo=(TextView)this.findViewById(R.id.textview_model_info);
		textViewName=(TextView)this.findViewById(R.id.textView_name);
		textViewComment=(TextView)this.findViewById(R.id.textView_comment);
		textViewGroup=(TextView)this.findViewById(R.id.textView_group);
		textViewRelate=(TextView)this.findViewById(R.id.textView_Relate);
		textViewDFrom=(TextView)this.findViewById(R.id.textView_dFrom);
		textViewDTo=(TextView)this.findViewById(R.id.textView_dTo);
		editName=(EditText)this.findViewById(R.id.edit_name);
		editComment=(EditText)this.findViewById(R.id.edit_comment);
		editGroup=(TextView)this.findViewById(R.id.edit_group);
		editRelate=(EditText)this.findViewById(R.id.edit_Relate);
		imgRelate=(ImageView)this.findViewById(R.id.img_Relate);
		editDFrom=(EditText)this.findViewById(R.id.edit_dFrom);
		editDTo=(EditText)this.findViewById(R.id.edit_dTo);
		textviewModePosition=(TextView)this.findViewById(R.id.textview_mode_posotion);
		textViewLng=(TextView)this.findViewById(R.id.textView_lng);
		textViewLat=(TextView)this.findViewById(R.id.textView_lat);
		textViewAlt=(TextView)this.findViewById(R.id.textView_alt);
		textviewModeAzimuth=(TextView)this.findViewById(R.id.textview_mode_azimuth);
		textViewRotateX=(TextView)this.findViewById(R.id.textView_rotateX);
		textViewRotateY=(TextView)this.findViewById(R.id.textView_rotateY);
		textViewRotateZ=(TextView)this.findViewById(R.id.textView_rotateZ);
		textviewModeScale=(TextView)this.findViewById(R.id.textview_mode_scale);
		textViewScale=(TextView)this.findViewById(R.id.textView_scale);
		textViewScaleXYZ=(TextView)this.findViewById(R.id.textView_scaleXYZ);		
		textviewInfo=(TextView)this.findViewById(R.id.textview_info);
		textViewDrawObj=(TextView)this.findViewById(R.id.textView_draw_obj);
   		btnDrawObj = (Button)this.findViewById(R.id.btn_draw_obj);
		
		checkShow2dBox=(CheckBox)this.findViewById(R.id.check_show2dBox);		
		checkEditMode=(CheckBox)this.findViewById(R.id.check_editMode);	
		checkHide=(CheckBox)this.findViewById(R.id.check_hide);
		checkNoClickEvent=(CheckBox)this.findViewById(R.id.check_noClickEvent);
		checkGcj02=(CheckBox)this.findViewById(R.id.check_gcj02);
		
		
		checkKeepInMemory=(CheckBox)this.findViewById(R.id.check_keepInMemory);
		
		imgCommentHtml=(ImageView)this.findViewById(R.id.img_commentHtml);
		imgCommentTemp=(ImageView)this.findViewById(R.id.img_commentTemp);
		imgCommentPhone=(ImageView)this.findViewById(R.id.img_commentPhone);
	    
		setupLabels();
		
		toolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
            	onNavigateBack(view);
            }
        });

		ActivityUtils.setFullScreenIcon(this, imgFullScreen, AppSettings.fullScreen);
        imgFullScreen.setOnClickListener(this);

		btnOk.setOnClickListener(this);
		titleRight.setOnClickListener(this);
		btnSelect.setOnClickListener(this);
		btnCurView.setOnClickListener(this);
		btnBrowseModel.setOnClickListener(this);
		btnCancel.setOnClickListener(this);
		btnInfo.setOnClickListener(this);
		btn3D.setOnClickListener(this);
		btnEntireMove.setOnClickListener(this);
		imgInsertEnd.setOnClickListener(this);
		btnShareFnd.setOnClickListener(this);
		btnDel.setOnClickListener(this);
		btnDrawObj.setOnClickListener(this);

		// Start with the first position type; updateUiFromModel replaces it when a model is
		// loaded.
		ActivityNav.setText(btnSelect, positionTypeNames[positionType]);
		if (!JNIOMapSrv.Is3DFullMode()) {
			ActivityNav.setVisibility(btnBrowseModel, View.GONE);
		}
		imgCommentTemp.setOnClickListener(this);
		imgCommentHtml.setOnClickListener(this);
		imgCommentPhone.setOnClickListener(this);
		editGroup.setOnClickListener(this);//组id
		// Tapping the relate field opens the file picker only for existing objects; the icon opens
		// it in every case.
		if (objId != 0)
			editRelate.setOnClickListener(this);
		imgRelate.setOnClickListener(this);
		ActivityNav.setReadOnly(editRelate, true);
		imgRelate.setEnabled(true);
		
		// Position is cleared before fillCurrentViewPosition so a new model defaults to the
		// current view center.
		this.triangleCount=0;		
		this.alt=0;
		this.lat=0;
		this.lng=0;
		checkShow2dBox.setChecked(true);
		
		fillCurrentViewPosition();
		
		// Drops any temporary model left over from an earlier screen and clears the exit flag
		// before deciding what to load.
		JNIOMapSrv.ReleaseTmpMapModel();//释放全局实时指针
		JNIOMapSrv.SetDecodeExit(exitFlag);
		needSave = false;
		// A non-empty path that JNIOMapSrv.GetModelShowNameByPath does not recognize is a local
		// file that must be saved as a model.
		if(this.filePath != null && this.filePath.length() > 0 && !JNIOMapSrv.GetModelShowNameByPath(ConvertUtil.strToBytes(filePath), null))
		{
			needSave = true; //打开一个本地模型
		}
		// Both shared flags start at 0, so the timer does not act on state left from an earlier
		// decode.
		exitFlag = 0;
		decodeFlag =0;
		JNIOMapSrv.SetDecodeExit(exitFlag);
		JNIOMapSrv.SetDecodeFlag(decodeFlag);
		// Existing object: the form is filled from the stored model instead of a file.
		if(objId > 0)//非手机本地模型,显示
		{			
			ActivityNav.setVisibility(textviewInfo,View.GONE);
			mapModel=loadModelFromObj();			
			if(mapModel!=null)
			{
				dnLatlng=mapModel.bDnLatlng;

				modelName=ConvertUtil.bytesToStr(mapModel.ms2d.strName);//模型名称
				comment=ConvertUtil.bytesToStr(mapModel.ms2d.pstrComment);
				byte[] comment_temp=new byte[1024];
				// A non-empty selected comment from the native side replaces the raw stored
				// comment.
				String strcomment = JNIOMapSrv.GetModelSelectComment(mapModel, comment_temp);
				if(strcomment!=null&&!"".equals(strcomment))
					comment=strcomment;
				lng=mapModel.dLng;//初始经度
				lat=mapModel.dLat;
				alt=mapModel.dAlt;
				altType=mapModel.bAltType;
				realLl=mapModel.bRealLl;
				StringRes.format("%.1f", mapModel.fRotateX);//倾斜
				StringRes.format("%.1f", mapModel.fRotateY);//翻转
				StringRes.format("%.1f", mapModel.fRotateZ);//旋转
				StringRes.format("%.1f", mapModel.fScale);//总比例
				StringRes.format("%.1f:%.1f:%.1f", mapModel.fScaleX,mapModel.fScaleY,mapModel.fScaleZ);//XYZ比例
				MapIdUtils.formatCoord(lng, 0);//经度转换
				
				MapIdUtils.formatCoord(lat, 0);//纬度转换
				StringRes.format("%.5f", alt);//海拔
				minDistText=StringRes.format("%.1f", mapModel.fMinDistShow);//最小距离
				if(mapModel.fMaxDistShow>=0)//终止距离
				{
					maxDistText=StringRes.format("%.1f", mapModel.fMaxDistShow);//最大距离
				}
				triangleCount = mapModel.nTotalVector;//三角形数
				modelFileName=ConvertUtil.bytesToStr(mapModel.strModPath);
				modelPath=modelFileName;
				// The model counts as hidden when its show level equals JNIODef.OBJ_HIDE_LEVEL;
				// the 2D box is shown for any other 2D show level.
				hidden=(byte) (mapModel.iShowLevel==JNIODef.OBJ_HIDE_LEVEL?1:0);
				checkShow2dBox.setChecked(mapModel.ms2d.iShowLevel!=JNIODef.OBJ_HIDE_LEVEL);
				show2d=(byte) ((mapModel.ms2d.iShowLevel)==JNIODef.OBJ_HIDE_LEVEL?0:1);
				noClickEvent=(byte) mapModel.bNoClickEvent;
				editMode=(byte) (mapModel.ms2d.bEditMode);
				keepInMemory=(byte) mapModel.bKeepInMemory;				
				view3d=mapModel.ms2d.mov3d;
				
				ActivityNav.setText(editComment, comment);
				ActivityUtils.initCommentEdit(editComment);
				editComment.setOnFocusChangeListener(this);
				// The comment has been copied into the field, so the model's reference is cleared.
				mapModel.ms2d.pstrComment = null;
				phoneList = CommentHelper.updatePhoneIcon(imgCommentPhone, editComment);
				LoadHelper.prepare(this);
				CommentHelper.updateHtmlIcon(imgCommentHtml, editComment);
				// With bShowHtml set in the intent, the web comment editor opens straight away.
				if (showHtml) onClick(imgCommentHtml);

				// A negative load code is reported as a tip, with the native error text when there
				// is one, else the numeric code.
				if (mapModel.iLoadErrCode < 0) {
					String msg = StringRes.get("模型加载失败！");
					String errMsg = JNIOMapSrv.GetOvModErrTxt(mapModel.iLoadErrCode);
					if (errMsg == null || "".equals(errMsg))
						msg = StringRes.format("%s Error code:%d", msg, mapModel.iLoadErrCode);
					else
						msg += StringRes.format("%s", errMsg);
					ActivityUtils.showTip(this, msg);
				}	
			}
			exitFlag = 0;//退出视图,=1取消
			decodeFlag =0;
			JNIOMapSrv.SetDecodeExit(exitFlag);
			JNIOMapSrv.SetDecodeFlag(decodeFlag);

			byte[] hideTagPtr = new byte[1];//获取全路径
			String strFile=null;
			// getObjPath fills hideTagPtr[0]; a nonzero tag shows the hidden notice alone,
			// otherwise a returned path is shown with it.
			strFile = CommentHelper.getObjPath(objId,hideTagPtr);
			if(hideTagPtr[0] != 0)
			{
				fileStrText.setVisibility(View.VISIBLE);
				ActivityNav.setText(fileStrText, StringRes.get("此对象处于隐藏状态"));
			}
			else if(strFile != null)
			{
				fileStrText.setVisibility(View.VISIBLE);
				ActivityNav.setText(fileStrText, StringRes.format("%s[%s]",StringRes.get("此对象处于隐藏状态"), strFile));
			}
			updateUiFromModel();
		}
		lockPositionFields();
		if(objId == 0)
		{
			ActivityNav.setButtonEnabled(btnShareFnd, false);
		}
		// Runs after the object load so the file size lookup can use mapModel.
		loadFileInfo();
		if(objId>0)
		{
			updateEnabledState();
		}
		// Listeners are attached after the initial checkbox states are set, so setting them does
		// not trigger onCheckedChanged.
		checkGcj02.setChecked((this.realLl==0));
		checkGcj02.setOnCheckedChangeListener(this);
		checkEditMode.setOnCheckedChangeListener(this);
	}
	/**
	 * Opens the web comment editor with the given text and the object's init JSON; the edited text
	 * returns as request 105.
	 */
	void openWebComment(String text) {
		String webInitStg = JNIOMapSrvFunc.GetOmapWebInitJson(objId, true);
		Bundle bundle = new Bundle();
		bundle.putString(WebActivity.contentKey, text);
		bundle.putString(WebActivity.initJsonKey, webInitStg);
		ActivityNav.startForResult(this, WebActivity.class, 105, bundle);
	}

	@Override
	public void onItemSelected(AdapterView<?> arg0, View arg1, int arg2, long arg3) {
	}
	
	@Override
	public void onNothingSelected(AdapterView<?> arg0) {
	}
	
	/**
	 * Pushes fields and model values into the controls; does nothing until a model exists.
	 * positionType is recovered as altType / 2, e.g. 4 gives 2. A new model's objId becomes 244
	 * here as well. The draw-object names are rebuilt, the first one marked render or no-render
	 * when bInclinePhoto is 1 or above 1, and an out-of-range bDrawObj falls back to 0.
	 */
	public void updateUiFromModel()
	{
		if(this.mapModel == null) return;
		this.positionType = this.altType / 2;
		ActivityNav.setText(editName, modelName);//名称
		ActivityNav.setText(editRelate, modelFileName);//模型名称
		ActivityNav.setText(editDFrom, minDistText);//最小距离
		ActivityNav.setText(editDTo, maxDistText);//最大距离
		ActivityNav.setText(editLng, MapIdUtils.formatCoord(lng, 0));//初始经度				
		ActivityNav.setText(editLat, MapIdUtils.formatCoord(lat, 0));//初始纬度
		ActivityNav.setText(editAlt, ActivityUtils.trimNumber(StringRes.format("%f", alt)));
		// Height can only be typed when the position type is not the first one.
		editAlt.setEnabled(positionType != 0);
		ActivityNav.setText(editScale, StringRes.format("%.2f", mapModel.fScale));
		ActivityNav.setText(editRotateX, StringRes.format("%.1f", mapModel.fRotateX));//倾斜				
		ActivityNav.setText(editRotateY, StringRes.format("%.1f", mapModel.fRotateY));//翻转	
		ActivityNav.setText(editRotateZ, StringRes.format("%.1f", mapModel.fRotateZ));//旋转	
		ActivityNav.setText(editScaleXYZ, StringRes.format("%.1f:%.1f:%.1f", mapModel.fScaleX,mapModel.fScaleY,mapModel.fScaleZ));//XYZ比例
		ActivityNav.setText(btnSelect, positionTypeNames[this.altType / 2]);		
		checkShow2dBox.setChecked(show2d==1);
		checkHide.setChecked(hidden == 1);
		checkNoClickEvent.setChecked(noClickEvent == 1);
		checkEditMode.setChecked(editMode == 1);
		checkKeepInMemory.setChecked(keepInMemory == 1);
		CommentHelper.showGroupName(editGroup, groupId);//文件夹
		if(objId == 0)
		{
			objId = 244;
		}
		//检测贴地对象加载状态
		String name_prefix = StringRes.get("默认");
		if(mapModel.bInclinePhoto > 0)
		{
			String stg = mapModel.bInclinePhoto == 1 ? StringRes.get("渲染") : StringRes.get("不渲染");
			name_prefix = StringRes.format("%s(%s)", name_prefix, stg);
		}

		this.drawObjNames = new String[]{name_prefix, StringRes.get("渲染在模型上"), StringRes.get("不在模型上渲染")};
		this.drawObjType = mapModel.bDrawObj;
		// Guards the name lookup below against a draw type with no label.
		if(this.drawObjType >= this.drawObjNames.length) {
			this.drawObjType = 0;
		}
		ActivityNav.setText(btnDrawObj, this.drawObjNames[this.drawObjType]);
	}
	
	/**
	 * Stops the timer so no tick reaches the destroyed activity.
	 */
	@Override
	protected void onDestroy() 
	{
		progressTimer.stop();
		JNIOMapLib.DeleteDxf();
		super.onDestroy();
	}
	/**
	 * Any touch that reaches the activity itself, rather than one of its views, stops the timer
	 * and cancels the screen.
	 */
	@Override
	public boolean onTouchEvent(MotionEvent event) 
	{
		progressTimer.stop();
		cancelAndFinish();
		return true;
	}
	/**
	 * Timer callback that turns the shared decode state into dialog text and finishes the load.
	 * Values 1 to 4 are stages, 100 and up encode triangles read plus 100, negative values are
	 * errors, and 0 with a temporary model present means done. The 3ds branch can also start
	 * load3dsModel or open Mercator options. On completion it enables editing, dismisses the
	 * dialog and resets the tick count.
	 */
	public void onDecodeProgress(){
		// The native flag and progress are only re-read while the input is not an ovmod model.
		if(!isOvmod)
		{
			decodeFlag = JNIOMapSrv.GetDecodeFlag();//获取解析标识符
			progress=JNIOMapSrv.GetProcess();
		}
		
		++this.elapsedTicks;
		String prg_text = StringRes.get("正在读取文件");
		
		if(is3dsFile)
		{
			if(decodeFlag==1)
			{
				// loadTickCount restarts whenever the state changes and counts ticks in the same
				// state; both counters are static, so they are shared by every instance of this
				// screen.
				if(lastLoadState != decodeFlag){
					lastLoadState = decodeFlag;
					loadTickCount=0;
				}else{
					++loadTickCount;
				}
				prg_text = StringRes.formatArgs(StringRes.get("正在加载[%1]文件"), filePath);
				prg_text += StringRes.format("...%d", loadTickCount/10);
			}
			else if(decodeFlag==2)
			{
				// No projection: shows the failure text, sets the shared flag to 1 and stops
				// polling.
				if(coordType==0)
				{
					prg_text=StringRes.get("解析失败");
					JNIOMapSrv.SetDecodeFlag(1);
					progressTimer.stop();
				}
				else if(coordType == 3)//墨卡托,弹出墨卡托选项
				{
					progressTimer.stop();
					JNIOMapLib.DeleteDxf();
					dismissLoadingDialog();
					Bundle bundle = new Bundle();
	        		bundle.putBoolean("bShowType", true);	
					ActivityNav.startForResult(this, MerCusOptActivity.class, 106, bundle);
					return;
				}
                // Any other coordinate type goes straight to decoding on a worker thread.
                new Thread(new Runnable() {
                    @Override
                    public void run() {
                    	load3dsModel();
                    }
                }).start();
			}					
			else if(decodeFlag>=100)//解析数据
			{
				// The flag stores triangles read plus 100, e.g. 250100 means 250000 triangles.
				if(decodeFlag == Integer.MAX_VALUE) {
					prg_text= StringRes.get("正在读取模型数据：已读取大于21亿个三角形");
				} else {
					prg_text = StringRes.formatArgs(StringRes.getPlural("正在读取模型数据：已读取%1个三角形", decodeFlag - 100), (decodeFlag - 100));
				}

				if(progress > 0){
					prg_text += StringRes.format("(%.2f%%)...%s%ds", progress * 100, StringRes.get("耗时"), elapsedTicks / 10);
				}
			}
			else if(decodeFlag < 0)//解析出错
			{
				progressTimer.stop();
				// A wrong coordinate system gets an alert whose OK may reopen Mercator options
				// through onDeleteDxfConfirmed.
				if(decodeFlag==-2)
				{
					ActivityUtils.showAlertDialog(this,null,StringRes.format("%s%s",StringRes.get("您选择的坐标系有误"), filePath),new DialogInterface.OnClickListener(){
						public void onClick(DialogInterface dialog, int id){
							onDeleteDxfConfirmed(dialog, id);
						}
					},StringRes.get("确定"));
					return;
				}
				else{
					prg_text = StringRes.formatArgs(StringRes.get("加载[%1]文件出错"), filePath);
				}
				JNIOMapSrv.SetDecodeFlag(0);
			}
			else{
				// Done: the loaded model's triangle count goes into the dialog and info line, and
				// writable relate and position fields are restored where needed.
				if(JNIOMapSrv.GetTmpMapModel()!=null)
				{
					checkGcj02.setChecked((this.realLl==0));
					String totalText=StringRes.formatArgs(StringRes.getPlural("此模型共[%1]个三角形", triangleCount),triangleCount);
					if(progressDialog != null){
						progressDialog.setMessage(totalText);
						progressDialog.refresh();
					}
					if(needSave)
					{
						ActivityNav.setReadOnly(editRelate, false);
					}
					if(coordType==3||coordType==2)
					{
						lockPositionFields();
					}
					updateTriangleInfo();
					progressTimer.stop();
					editable=true;
					updateEnabledState();
					isOvmod=false;
					dismissLoadingDialog();
					elapsedTicks=0;
					return;
				}
			}
		}
		else
		{
				// osgb input, decoded by decodeOsgbFile.
				if(fileType!=null&&fileType.equals("osgb"))
				{
					if(lastLoadState != decodeFlag){
						lastLoadState = decodeFlag;
						loadTickCount=0;
					}else{
						++loadTickCount;
					}					
					if(decodeFlag==1)
					{
						if(simplicity==1)
						{
							if(progress>0.9999)
							{
								progress=0.9999;
							}
							prg_text = StringRes.formatArgs(StringRes.get("正在加载[%1]文件"), filePath);
							prg_text += StringRes.format("...%d[%.2f%%]", loadTickCount/10, progress * 100);
						}
						else
						{
							prg_text = StringRes.formatArgs(StringRes.get("正在加载[%1]文件"), filePath);
							prg_text += StringRes.format("...%d", loadTickCount/10);
						}			
					}
					else if(decodeFlag==2)
					{
						prg_text = StringRes.formatArgs(StringRes.get("正在加载[%1]文件"), filePath);
						prg_text += StringRes.format("...%d", loadTickCount/10);				
					}
					else if(decodeFlag==3)
					{
						prg_text = StringRes.get("正在优化模型数据");
					}
					else if(decodeFlag==4)
					{
						prg_text = StringRes.formatArgs(StringRes.get("正在写入材质[%1%%]"), StringRes.format("%.2f", progress * 100));
						prg_text += StringRes.format("...%s%ds", StringRes.get("耗时"), elapsedTicks / 10);							
					}
					else if(decodeFlag<0)//解析出错
					{
						prg_text = StringRes.formatArgs(StringRes.get("加载[%1]文件出错"), filePath);
						progressTimer.stop();//关闭定时器
						JNIOMapSrv.SetDecodeFlag(0);
					}
					else if(decodeFlag>=100)//解析数据
					{
						if(decodeFlag == Integer.MAX_VALUE) {
							prg_text= StringRes.get("正在读取模型数据：已读取大于21亿个三角形");
						} else {
							prg_text = StringRes.formatArgs(StringRes.getPlural("正在读取模型数据：已读取%1个三角形", decodeFlag - 100), (decodeFlag - 100));
						}
						if(progress > 0){
							prg_text += StringRes.format("(%.2f%%)...%s%ds", progress * 100, StringRes.get("耗时"), elapsedTicks / 10);
						}
					}
					else 
					{
						if(JNIOMapSrv.GetTmpMapModel()!=null)
						{
							updateTriangleInfo();
							progressTimer.stop();//关闭定时器
							editable=true;
							updateEnabledState();
							isOvmod=false;
							if(needSave)
							{
								ActivityNav.setReadOnly(editRelate, false);
							}
							dismissLoadingDialog();
							elapsedTicks=0;
							return;
						}
					}
					// Without a dialog there is nothing left to update.
					if(progressDialog == null) return;
				}
				else{
					if(lastLoadState != decodeFlag){
						lastLoadState = decodeFlag;
						loadTickCount=0;
					}else{
						++loadTickCount;
					}
					if(decodeFlag==1)
					{
						if(simplicity==1)
						{
							if(progress>0.9999)
							{
								progress=0.9999;
							}
							prg_text = StringRes.formatArgs(StringRes.get("正在加载[%1]文件"), filePath);
							prg_text += StringRes.format("...%d[%.2f%%]", loadTickCount/10, progress * 100);
						}
						else
						{
							prg_text = StringRes.formatArgs(StringRes.get("正在加载[%1]文件"), filePath);
							prg_text += StringRes.format("...%d", loadTickCount/10);
						}		
					}
					else if(decodeFlag==2)
					{
						prg_text = StringRes.formatArgs(StringRes.get("正在加载[%1]文件"), filePath);
						prg_text += StringRes.format("...%d", loadTickCount/10);				
					}
					else if(decodeFlag==3)
					{
						prg_text = StringRes.get("正在优化模型数据");
					}
					else if(decodeFlag==4)
					{
						// This text is formatted directly rather than looked up, so it is not
						// localized.
						prg_text = StringRes.formatArgs("正在写入材质[%.2f%%]", progress * 100);
					}
					else if(decodeFlag>=100)//解析数据
					{
						String text="";
						if(decodeFlag == Integer.MAX_VALUE) {
							text= StringRes.get("正在读取模型数据：已读取大于21亿个三角形");
						} else {
							text=StringRes.formatArgs(StringRes.getPlural("正在读取模型数据：已读取%1个三角形", decodeFlag - 100), (decodeFlag - 100));
						}
						prg_text=text;
						if(progress > 0){
							prg_text += StringRes.format("(%.2f%%)...%s%ds", progress * 100, StringRes.get("耗时"), elapsedTicks / 10);
						}else if(progress == 0){
							prg_text += StringRes.format("...%s%ds", StringRes.get("耗时"), elapsedTicks / 10);
						}
					}
					else if(decodeFlag<0)//解析出错
					{
						if(decodeFlag==-100)//=-100,模型解析版本错误
						{
							prg_text = StringRes.formatArgs(StringRes.get("加载[%1]文件出错"), filePath);
							prg_text+=StringRes.format("\n%s",StringRes.get("模型加载失败！当前版本太低，无法加载新的模型格式，请升级版本"));
						}
						else if(decodeFlag>-300 && decodeFlag <-200)//错误代码在-300到-200之间
						{
							// E.g. a flag of -250 is shown as error code -250 with a pointer to
							// the log.
							prg_text=StringRes.formatArgs(StringRes.get("发生错误，错误代码为:%1。"), this.decodeFlag)+"(";
							prg_text+=StringRes.get("更多信息请查看日志");
							prg_text+=")";
						}
						else
						{
							prg_text = StringRes.formatArgs(StringRes.get("加载[%1]文件出错"), filePath);
						}
						progressTimer.stop();//关闭定时器
						JNIOMapSrv.SetDecodeFlag(0);
					}
					else 
					{
						if(JNIOMapSrv.GetTmpMapModel()!=null)
						{
							updateTriangleInfo();
							progressTimer.stop();//关闭定时器
							editable=true;
							updateEnabledState();
							isOvmod=false;
							if(needSave)
							{
								ActivityNav.setReadOnly(editRelate, false);
							}
							dismissLoadingDialog();
							elapsedTicks=0;
							return;
						}
					}
					if(progressDialog == null) return;
				}
			}
		// Reached by in-progress states; shows the text built above.
		if(progressDialog != null)
		{
			progressDialog.setMessage(prg_text);
			progressDialog.refresh();
		}
	}
	
	/**
	 * Runs after the user acknowledges that the coordinate options were cancelled.
	 */
	private void onStopDecodeConfirmed(DialogInterface dialog, int id) {
		progressTimer.stop();//关闭定时器
		cancelAndFinish();//取消
	}
	private void onCloseLoadingConfirmed(DialogInterface dialog, int id) {
		dismissLoadingDialog();
		cancelAndFinish();
	}
	/**
	 * The chosen index is kept as drawObjType and written in saveModelInfo.
	 */
	private void onDrawObjChosen(DialogInterface dialog, int which) {	
		this.drawObjType = which;
		ActivityNav.setText(btnDrawObj, this.drawObjNames[which]);
		dialog.dismiss();
	}
	/**
	 * Choice index to height type, e.g. 1 gives altType 2; the first choice also disables the
	 * height field.
	 */
	private void onPositionTypeChosen(DialogInterface dialog, int which) {
		this.positionType = which;
		editAlt.setEnabled(this.positionType != 0);
		this.altType = (byte) (this.positionType * 2);
		ActivityNav.setText(btnSelect, this.positionTypeNames[this.positionType]);
		dialog.dismiss();
	}
	private void onSaveConfirmed(DialogInterface dialog, int id) {
		saveModel();
	}
	/**
	 * Only Mercator input reopens the options screen; for other types the alert just closes.
	 */
	private void onDeleteDxfConfirmed(DialogInterface dialog, int id) {
		if(coordType == 3)//墨卡托,弹出墨卡托选项
		{
			JNIOMapLib.DeleteDxf();
			dismissLoadingDialog();
			Bundle bundle = new Bundle();
    		bundle.putBoolean("bShowType", true);	
			ActivityNav.startForResult(this, MerCusOptActivity.class, 106, bundle);
		}
	}
	private void updateFullScreenIcon() {
        ActivityUtils.setFullScreenIcon(this, this.imgFullScreen, AppSettings.fullScreen);
    }
	/**
	 * The back arrow does nothing while a file decode holds the form locked.
	 */
	private void onNavigateBack(View view) {
		if(editable) {
			progressTimer.stop();//关闭定时器
			finish();
		}
	}
	/**
	 * No-op handler for the No button of the triangle-limit dialog.
	 */
	private static void ignoreDialogClick(DialogInterface dialog, int id) {
	}
	@Override
	public void onConfigurationChanged(Configuration newConfig) {
		super.onConfigurationChanged(newConfig);
		// The icon is refreshed 250 ms after the change instead of immediately.
		new Handler().postDelayed(new Runnable() {
			@Override
			public void run() {
				updateFullScreenIcon();
			}
		}, 250);
	}
	/**
	 * Non-null exactly while the loading dialog is shown; showProgressDialog and
	 * dismissLoadingDialog keep it so.
	 */
	LoadingDialog progressDialog = null;
	/**
	 * Ticks counted by onDecodeProgress; texts show it divided by 10.
	 */
	int elapsedTicks = 0;
	static int loadTickCount;//加载计时
	static int lastLoadState;//最后一次加载状态
	Toolbar toolbar;
	/**
	 * Fires onTimerTick; started at 250 ms whenever a decode thread is launched and stopped on
	 * completion, error, cancel or destroy.
	 */
	PeriodicTimer progressTimer = new PeriodicTimer();

	@Override
	public void onTimerTick(PeriodicTimer timer){
		onDecodeProgress();
	}

	/**
	 * Unchecking GCJ-02 sets realLl to 1 and checking it sets 0. Turning edit mode on also clears
	 * the no-click flag and its checkbox, so the two are not left on together.
	 */
	@Override
	public void onCheckedChanged(CompoundButton v,boolean isChecked)
	{
		if(v==this.checkGcj02)//GCJ-02坐标
		{
			realLl=(!isChecked)?1:0;
		}
		else if(v == this.checkEditMode && isChecked){
			if(checkNoClickEvent.isChecked() || this.noClickEvent == 1){
				this.noClickEvent = 0;
				checkNoClickEvent.setChecked(false);
			}
		}
	}
	@Override
	public void onClick(View v) {
		// Sharing is checked for permission before any dispatch below.
		if(v == btnShareFnd)
		{
			if (!ActivityUtils.canShareObj(this, objId, true)) return;
		}
		if (v == btnOk || v == titleRight) {
			saveRequested = v == btnOk;
			// The config save and map commit run as soon as this returns, even while a
			// confirmation dialog is still open.
			checkTriangleLimitAndSave();
			JNIOMapSrv.DbSaveCfg(true, true);
			JNIOMapSrv.DbMapCommit();
		} else if (v == imgFullScreen) {
			AppSettings.setFullScreen(!AppSettings.fullScreen);
			updateFullScreenIcon();
		} else if (v == btnCurView) {
			fillCurrentViewPosition();
			checkGcj02.setChecked((this.realLl==0));//判定经纬度类型
			ActivityNav.setText(btnSelect, this.positionTypeNames[this.altType / 2]);
		} else if (v == btnBrowseModel) {
			ActivityUtils.toggleModelBrowse(this, true);
		} else if (v == btnInfo) {
			// Editing details requires a saved model file; the current relate text names it.
			modelFileName = ActivityNav.getText(editRelate);//当前模型
			byte[] pstrModPath = ConvertUtil.strToBytes(modelFileName);
			if(needSave&&JNIOMapSrv.IsModelFileExist(pstrModPath))//需要保存模型且文件存在
			{	
				ActivityUtils.showMessageDialog(this, null, StringRes.get("请先保存模型后再编辑"));					
				return;
			}
			if (objId==0) {
				objId=244;
			}
			VcMapModelData mapModelData = new VcMapModelData();
			JNIOMapSrv.GetMapModelData(objId, mapModelData, true);
			// Tells the detail screen whether the model data it receives has no loaded data behind
			// it.
			boolean bNeedFree = mapModel.lpModelData == 0;

			Bundle bundle = new Bundle();
			bundle.putSerializable(modelDataKey, mapModelData);
			bundle.putBoolean(needFreeKey, bNeedFree);	
			bundle.putString(modelPathKey, modelFileName);
			ActivityNav.startForResult(this, Set3dModelDetailActivity.class, 1, bundle);
		} else if (v == this.btnSelect) {
			ActivityUtils.showSingleChoice(this, this.positionTypeNames, null, Gravity.CENTER, this.positionType,  new DialogInterface.OnClickListener(){
				public void onClick(DialogInterface dialog, int whichButton){
					onPositionTypeChosen(dialog, whichButton);
				}
			}, null);
		} else if (v == btnCancel) {
			progressTimer.stop();
			finish();
		} else if (v == imgCommentTemp) {
			Bundle bundle=new Bundle();
			bundle.putInt("iSelectTemp",1);
			ActivityNav.startForResult(this, CommentTempMgrActivity.class, 104, bundle);
		} else if (v == imgCommentHtml) {
			String s = ActivityNav.getText(editComment);
			openWebComment(s);
		} else if (v == imgCommentPhone) {
			if (this.phoneList == null || this.phoneList.length == 0) return;
			TelListActivity.showTelList(this, this.phoneList);
		} else if (v == this.editGroup) {
			Bundle bundle = new Bundle();
			bundle.putInt("idGroupSel", groupId);
			bundle.putInt("iCompFav", 2);
			ActivityNav.startForResult(this, MapGroupSelActivity.class, 101, bundle);
		} else if (v == this.btnShareFnd) {
			if(JNIODef.IS_TMP_OBJID(this.objId)) return;
			ActivityUtils.shareObj(this, this.objId, 99, false, JNIOMapSrv.IsObjItemFromCompFavoriteTree(this.objId, true));
		} else if (v == this.imgInsertEnd) {
			ActivityUtils.showInsertMenu(this, editName);
		}else if(v == this.btn3D)//3D视图设置
		{
			Bundle bundle=new Bundle();
			bundle.putInt("idObj", objId);
			bundle.putSerializable(Set3dViewPadActivity.mov3dKey, mapModel.ms2d.mov3d);
			bundle.putString(Set3dViewPadActivity.typeKey, "model");
			ActivityNav.startForResult(this, Set3dViewPadActivity.class, 108, bundle);
		} 
		else if(v == btnDel) {
			// A new model whose decode was cancelled or failed with -1 is simply abandoned.
			if(objId == 0 && (exitFlag > 0 || JNIOMapSrv.GetDecodeFlag() == -1)) {
				cancelAndFinish();
				return;
			}
			if(objId > 0 && !ActivityUtils.canEditObj(this, objId, groupId, false, true, 0)) return;
			ActivityUtils.showDeleteDialog(this, null,
					StringRes.formatArgs(StringRes.get("确定要删除此%1吗？"), ConvertUtil.bytesToStr(JNIOCommon.GetSignObjTypeName(20))),
					new DialogInterface.OnClickListener(){
						public void onClick(DialogInterface dialog, int id){
							deleteObject(dialog, id);
						}
					});
		}
		else if(v == editRelate || v == imgRelate) {
			// The file picker opens in the data root's /data/model directory and lists only these
			// model formats.
			String[] extPatten = new String[]{"dae","ovmod","slpk","obj","3ds"};
			Bundle bundle = new Bundle();
			bundle.putString("strDirPath", StringRes.format("%s%s",ActivityUtils.getDataRoot(null), "/data/model"));
			bundle.putStringArray("strPatten", extPatten);
			ActivityNav.startForResult(this, FileSelectActivity.class, FileSelectActivity.ACT_req_DIR_REQUEST, bundle);
		}else if(v == this.btnEntireMove){
			int[] idObj=new int[1];
			idObj[0] = objId;
			ActivityUtils.moveObjOnMap(this, idObj, JNIOMapSrv.IsObjItemFromCompFavoriteTree(idObj[0], true));
		}else if(v==btnDrawObj)//贴地对象
		{
			ActivityUtils.showSingleChoice(this, drawObjNames,null,Gravity.CENTER,this.drawObjType,
					new DialogInterface.OnClickListener(){
						public void onClick(DialogInterface dialog, int whichButton){
							onDrawObjChosen(dialog, whichButton);
						}
					}, null);
		}
	}

	/**
	 * Routes child results by request code after the shared handler. A cancelled coordinate screen
	 * (106) publishes -1 and shows a cancel notice that closes the screen. Request 1 returns
	 * nothing that is applied. 104 applies a comment template and reopens the web editor, 105
	 * takes the edited comment, 101 sets the folder, and 108 stores the 3D view. The file picker
	 * result starts a new decode, and a 106 with Mercator arguments restarts the 3ds or osgb
	 * decode.
	 */
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		if (ActivityNav.handleActivityResult(this, requestCode, resultCode, data) >= 0) return;
		
		Bundle bundle = ActivityNav.getResultBundle(resultCode, data);
		if (bundle == null)
		{
			if(requestCode == 106){
				decodeFlag =-1;
				JNIOMapSrv.SetDecodeFlag(decodeFlag);
				ActivityUtils.showNoticeDialog(this,null,StringRes.get("取消操作"),new DialogInterface.OnClickListener(){
					public void onClick(DialogInterface dialog, int id){
						onStopDecodeConfirmed(dialog, id);
					}
				});
			}
            return;				
		}
		
		if(1 == requestCode){
			VcMapModelData modelData = (VcMapModelData) bundle.getSerializable(modelDataKey);
			
		}else if(104==requestCode){
        	String pTemp=bundle.getString("sTempName");
        	if(null == pTemp)
        	{
        		return;
        	}
        	String oldStr=ActivityNav.getText(editComment);
        	String newStr=JNIOMapSrvFunc.ChangeCommentTemplateName(oldStr,pTemp);
        	openWebComment(newStr);
        	return;
        }else if(105 == requestCode){
        	String comment = bundle.getString(WebActivity.contentKey);
        	if(comment != null){
        		ActivityNav.setText(editComment, comment);
        	}
        	CommentHelper.updateHtmlIcon(imgCommentHtml, editComment);
        	phoneList = CommentHelper.updatePhoneIcon(imgCommentPhone, editComment);
        } else if (requestCode == 101) {
        	int ret=bundle.getInt("idGroupSel");
        	// A folder id of 0 means no selection and leaves the current folder.
        	if(ret==0)
        	{
        		return;
        	}
        	groupId = ret;
			CommentHelper.showGroupName(editGroup,groupId);//更新文件夹
			return;
		}else if(requestCode==108) { //3D视图设置
			this.view3d=(VcMapObj3DView)bundle.getSerializable(Set3dViewPadActivity.mov3dKey);
			this.mapModel.ms2d.mov3d=this.view3d;
		} else if(requestCode==FileSelectActivity.ACT_req_DIR_REQUEST) {
			// Same decoder choice as loadFileInfo, applied to the newly picked file.
			filePath=bundle.getString("strPath");		
			editable=false;//禁止编辑
			updateEnabledState();
			if(filePath != null && filePath.length() > 0)
			{					
				showProgressDialog(StringRes.format("%s ... ", StringRes.get("解析文件")));
				String fileType = filePath.substring(filePath.length() - 3);
				fileType = fileType.toLowerCase();
				if(fileType.equals("3ds"))//加载3ds文件
				{
					is3dsFile=true;
					new Thread(new Runnable()
					{		
						@Override
						public void run() 
						{
							decode3dsFile();
						}
					}).start();
				}
				else
				{
					if(this.fileType!=null&&this.fileType.equals("osgb"))//加载osgb文件
					{
						is3dsFile=false;
						if(!checkCoordSystem())
						{
							return;
						}
						new Thread(new Runnable()
						{		
							@Override
							public void run() 
							{
								decodeOsgbFile();
							}
						}).start();
					}
					else
					{
						is3dsFile=false;
						new Thread(new Runnable()
						{		
							@Override
							public void run() 
							{
								is3dsFile = false;
								loadModelFromFile();//解析模型
							}
						}).start();
					}
				}

				progressTimer.setListener(this);
				progressTimer.start(250, 250);
			}
		} else if (106 == requestCode) {//坐标系
			VcShpPrj oShpPrj = (VcShpPrj) bundle.getSerializable("oShpPrj");
			VcMercatorArgv oMerArgv = (VcMercatorArgv)bundle.getSerializable("oMerArgv");
			// Without Mercator arguments no decode starts, but the timer below still starts
			// polling.
			if(oMerArgv != null) {
				if(is3dsFile){
					JNIOMapLib.InitDxf();
					JNIOMapLib.SetMercatorCoordType(oShpPrj, oMerArgv);
					showProgressDialog(StringRes.format("%s ... ", StringRes.get("解析文件")));
		            new Thread(new Runnable()
		            {		
				        @Override
				        public void run() 
				        {
              			   load3dsModel();
				        }
		            }).start();
				}
			else//墨卡托
			{	
				this.mercArgv = oMerArgv;
				new Thread(new Runnable()
	            {		
			        @Override
			        public void run() 
			        {
			        	decodeOsgbFile();
			        }
	            }).start();
			}
			}
							
            progressTimer.setListener(this);
			progressTimer.start(250, 250);
		}
	}
	/**
	 * Static bridge from OverwriteConfirmListener back to the activity instance it holds.
	 */
	public static void onOverwriteConfirmed(Set3dModelPadActivity activity, byte[] pstrFileName, double lng, double lat,
			double alt, int altType, float fRotateX, float fRotateY,
			float fRotateZ, float fScale, float minDist, float maxDist,
			DialogInterface dialog, int id) {
		activity.confirmOverwrite(pstrFileName, lng, lat, alt, altType,
				fRotateX, fRotateY, fRotateZ, fScale, minDist, maxDist, dialog, id);
	}
	/**
	 * Holds the activity and the values parsed by saveModel so that confirming the overwrite saves
	 * exactly those values.
	 */
	private static class OverwriteConfirmListener implements DialogInterface.OnClickListener {
		Set3dModelPadActivity activity;
		byte[] pstrFileName;
		double lng;
		double lat;
		double alt;
		int altType;
		float fRotateX,fRotateY,fRotateZ,fScale,minDist,maxDist;

		OverwriteConfirmListener(Set3dModelPadActivity a, byte[] pstr, double lngg, double latt, double altt, int types,
								 float fxx, float fyy, float fzz, float fsca, float mindist, float maxDist) {
			activity = a;
			pstrFileName =pstr;
			lng = lngg;
			lat = latt;
			alt = altt;
			altType = types;
			fRotateX = fxx;
			fRotateY = fyy;
			fRotateZ = fzz;
			fScale = fsca;
			minDist =mindist;
			this.maxDist = maxDist;
		}

		@Override
		public void onClick(DialogInterface dialog, int id) {
			onOverwriteConfirmed(activity, pstrFileName, lng, lat, alt, altType,
					fRotateX, fRotateY, fRotateZ, fScale, minDist, maxDist,
					dialog, id);
		}
	}
}
