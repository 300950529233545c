/*
 * Screen for creating or editing a 3D model map object. It reads its mode, object id and optional
 * model file from the launching intent, then either loads the stored object or decodes a chosen
 * file. Decoding runs on a worker thread: decode3dsCoordType, decode3dsFile, decodeOsgbModel or
 * loadMapModelFromFile, chosen by extension and fileType. While it runs, a 250 ms RepeatTimer
 * calls refreshProgressBarValue, which reads the progress flag that the worker and the native
 * layer share through JNIOMapSrv.SetDecodeFlag/GetDecodeFlag. When the flag shows completion, the
 * controls are unlocked. Saving goes checkTriangleLimitAndSave, then saveModel, then
 * saveModelInfo.
 */
package com.aldador.aldadorMap;

import android.content.DialogInterface;
import android.content.Intent;
import android.content.res.Configuration;
import android.os.BaseBundle;
import android.os.Bundle;
import android.os.Handler;
import android.view.Gravity;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.aldador.aldadorLib.ThreadUtil;
import com.aldador.aldadorLib.AppState;
import com.aldador.aldadorLib.RepeatTimer;
import com.aldador.aldadorLib.StatusBarToolbar;
import com.aldador.aldadorLib.StrUtil;

/**
 * Serves as its own click, checkbox, focus and timer listener, so every control reports to one
 * handler that tells sources apart by reference comparison; the spinner callbacks at the end do
 * nothing.
 */
public class Set3dModelActivity extends BaseActivity implements View.OnClickListener, AdapterView.OnItemSelectedListener,
		RepeatTimer.TimerListener, View.OnFocusChangeListener, CompoundButton.OnCheckedChangeListener
{
	/**
	 * Bundle key for the VcMapModelData sent to the detail screen, and read back from its result
	 * under the same key.
	 */
	public static String KEY_MODEL_DATA 	= "VcMapModelData";
	public static String KEY_NEED_FREE 		= "bNeedFree";
	/**
	 * Sent with KEY_MODEL_DATA to the detail screen so it receives the model file name currently
	 * shown in the path field.
	 */
	public static String KEY_MODEL_PATH 	= "sStrModPath";
	/**
	 * Sent to the network model list so it can see the currently related model file name.
	 */
	public static String KEY_RELATE_PATH 	= "sStrRelate";

	/**
	 * Both counters are static, so every instance of this activity shares them. Each tick,
	 * refreshProgressBarValue resets sameStateCount to 0 when decodeFlag differs from
	 * lastDecodeState and increments it otherwise. The progress text shows sameStateCount/10, so
	 * 40 ticks in the same state display as 4.
	 */
	static int sameStateCount;
	static int lastDecodeState;

	LinearLayout layoutRoot;
	StatusBarToolbar toolbar;
	TextView labelTitle, labelSaveTop, labelHidden, labelBaseInfo;
	TextView labelName, labelComment, labelFolder, labelRelatedModel, labelStartDist, labelEndDist;
	TextView labelPosition, labelOrientation, labelModelRatio, labelLongitude, labelLatitude, labelAltitude;
	TextView labelTilt, labelFlip, labelRotate, labelTotalRatio, labelXyzRatio, labelDetailRatio, labelTriangleInfo, labelGeoObject;
	TextView textGroup;
	EditText editName, editComment, editModelPath, editMinDist, editMaxDist, editLng, editLat, editAlt;
	EditText editRotX, editRotY, editRotZ, editScale, editScaleXYZ;
	ImageView imgPickName, imgSelectModel, imgCommentSave, imgTemplateList, imgTelList;
	CheckBox checkShow2D, checkNoClick, checkHide, checkEditable, checkKeepInMemory, checkGcj02;
	Button btnModelStyle, btnShare, btnView3dSettings, btnCenterPos, btnModelBrowse, btnSave, btnEdit, btnDelete;
	Button btnCancel, btnMoveOnMap, btnAltType, btnDistScale;

	/**
	 * Request codes that onActivityResult switches on, after ActivityUtil.handleResult has had the
	 * first chance to consume a result.
	 */
	public final int requestModelDetail 		= 1;
	public final int requestShare 				= 99;
	public final int requestGroupSelect 		= 101;
	public final int requestCommentTemplate 	= 104;
	public final int requestWebEditor 			= 105;
	public final int requestCoordSys 			= 106;
	public final int requestBase 				= 100;
	public final int requestView3dSettings 		= 108;
	public final int requestNetModel 			= 109;
	public final int requestDistScale 			= 110;

	/**
	 * Set when the picked file ends in "3ds"; refreshProgressBarValue then runs its 3ds-specific
	 * state machine before the generic one.
	 */
	boolean		is3dsFile;
	String		filePath;
	/**
	 * Taken from the "strFileType" extra; the value "osgb" sends decoding through
	 * checkOsgbCoordSystem and decodeOsgbModel instead of loadMapModelFromFile.
	 */
	String		fileType;
	/**
	 * Result of LoadAndGet3dsFileCoordType. 0 makes the 3ds decode fail, 3 makes the timer open
	 * the coordinate-system picker, and 2 or 3 make the completion step call lockNetFields.
	 */
	int 		coordType 		= 0;
	/**
	 * Model produced by the last load or decode, or the stored object's model; showModelInfo and
	 * showModelStats do nothing while it is null.
	 */
	VcMapModel 		mapModel 		= null;
	VcMapObj3DView 	view3d 			= new VcMapObj3DView();
	VcMercatorArgv	mercatorArgv 	= new VcMercatorArgv();
	/**
	 * Coordinate system returned by the picker; stays null unless the user picks one, and is then
	 * passed to the osgb decoder and the 3ds projection setup.
	 */
	VcSysCrs 		sysCrs 			= null;
	VcMapModelData 	modelData 		= null;
	/**
	 * Set to 1 by stopDecodeAndFinish and pushed to the native side through SetDecodeExit so that
	 * a running decoder can stop.
	 */
	int 		decodeExit 		= 0;
	int			objId;
	boolean		isNetTile 		= false;
	/**
	 * Folder the object is saved into; defaults to 1 from the intent and is replaced by the group
	 * picker only for nonzero ids.
	 */
	int 		groupId 		= 1;
	int 		netType 		= 0;
	/**
	 * Result of the native SaveModel call; stopDecodeAndFinish uses it to keep an unsaved slpk
	 * output file from being left behind.
	 */
	boolean 	saveSucceeded 	= false;
	boolean 	createMode 		= false;
	String		loadedModelPath;
	/**
	 * From the "isimplity" extra; value 1 makes loaders build loadedModelPath from the model root
	 * and makes progress text include a percentage.
	 */
	int 		simplifyMode 	= 0;
	int			totalVector;
	/**
	 * 0 means no model file is written on save. onCreate sets 1 when the file path is not known to
	 * GetModelShowNameByPath, and a decoded model with a nonzero bNeedSaveFlag sets 2. Any value
	 * above 0 makes saveModelInfo call SaveModel first, using id 244 for mode 2.
	 */
	int 		saveMode 		= 0;
	/**
	 * While true, refreshProgressBarValue stops reading the flag and progress from native code and
	 * works only from the local decodeFlag; network models set it so the next tick goes straight
	 * to completion.
	 */
	boolean 	isOvmod 		= false;

	String		modelName;		// 名字
	/**
	 * Copied from the model's bDnLatlng; when nonzero, updateButtonsEnabled disables the position,
	 * altitude type and coordinate controls and makes orientation and scale read-only.
	 */
	byte		netFlag;
	byte		decodeStep;
	String		commentText;
	String		rotXText, rotYText, rotZText;
	String		scaleText, xyzScaleText;
	String		lngText, latText, altText;
	String		minDistText, maxDistText;
	String		modelFileName;
	String		origModelPath;
	float		scaleX, scaleY, scaleZ;
	float		distScale;
	/**
	 * Decode state shared with native code. 1 means loading, 2 means the 3ds coordinate type is
	 * known, 3 means optimizing and 4 means writing materials. Values of 100 and up are 100 plus
	 * the triangles read so far. 0 means idle or done. Negatives are errors, with -100 meaning the
	 * model format is too new.
	 */
	int			decodeFlag;
	double		process;
	double		lat, lng, alt;
	/**
	 * Stored as twice the altTypeNames index, so altTypeIndex = altType / 2. The values 4 and 5,
	 * set for network models and view centers, both map to index 2 through integer division.
	 */
	int			altType;
	/**
	 * Tracks the GCJ-02 checkbox inverted: a checked box means realLl is 0.
	 */
	int			realLl;
	int			hideFlag;
	int 		show2D 			= 1;
	int 		editMode 		= 0;
	int 		keepInMemory 	= 0;
	int			noClickEvent;
	byte[]		nameBytes;
	byte[]		commentBytes;

	/**
	 * Three altitude modes shown by btnAltType: clamp to ground, relative to ground and absolute;
	 * index 0 disables the altitude field.
	 */
	String[] altTypeNames = {StrUtil.tr("贴近地面"), StrUtil.tr("相对于地面"), StrUtil.tr("绝对高度")};
	int altTypeIndex 	= 0;

	/**
	 * Filled by showModelInfo, or in onCreate for create mode, before btnModelStyle can open its
	 * chooser; drawOption indexes into it and is saved as the draw flag.
	 */
	String[] drawOptions = null;
	int drawOption 		= 0;

	/**
	 * Cleared while a file is decoding, so updateButtonsEnabled locks the form and the toolbar
	 * back arrow is ignored; restored when the timer sees completion.
	 */
	boolean controlsEnabled 	= true;

	final int showLevelOffset = 20;

	boolean returnSaveId = false;
	boolean returnDelId = false;
	boolean showHtml = false;

	String[] telNumbers 	= null;
	/**
	 * True when the bottom save button was used and false for the top label; saveModelInfo then
	 * picks finishSaved or finishWithResult.
	 */
	boolean saveAndReturn 	= false;
	/**
	 * Filled by confirmClearModelCache before its confirm dialog and read inside that dialog's
	 * callback, so the callback clears the model chosen when the dialog opened.
	 */
	long serverId 			= 0;
	int clearTempCache 		= 0;

	RepeatTimer progressTimer = new RepeatTimer();
	MessageDialog progressDialog = null;
	/**
	 * Counts timer ticks since decoding started; progress text shows elapsedTicks/10, and
	 * completion resets it to 0.
	 */
	int elapsedTicks 		= 0;

	public Set3dModelActivity() {
		is3dsFile = false;
	}

	/**
	 * Runs only for models positioned by the network (netFlag > 0). It makes latitude, longitude,
	 * rotation and scale editable, re-enables the center-position, altitude-type and model-select
	 * controls, and makes the path read-only. A later updateButtonsEnabled call with a nonzero
	 * netFlag disables or locks most of these again.
	 */
	private void lockNetFields()
	{
		if (netFlag > 0)
		{
			ActivityUtil.setReadOnly(editLat, false);
			ActivityUtil.setReadOnly(editLng, false);
			btnCenterPos.setEnabled(true);
			btnAltType.setEnabled(true);
			imgSelectModel.setEnabled(true);
			ActivityUtil.setReadOnly(editModelPath, true);

			ActivityUtil.setReadOnly(editRotX, false);
			ActivityUtil.setReadOnly(editRotY, false);
			ActivityUtil.setReadOnly(editRotZ, false);
			ActivityUtil.setReadOnly(editScale, false);
			ActivityUtil.setReadOnly(editScaleXYZ, false);
		}
	}

	/**
	 * Depends on objId already being read from the intent. A zero objId gives the new-model title
	 * and the add-to-favorites wording and hides the browse button, while an object from the
	 * enterprise cloud tree gets a tag appended to the title. Rotation and scale are reset to
	 * neutral text that showModelInfo overwrites once a model is known.
	 */
	void fillLabels() {
		ActivityUtil.setText(labelBaseInfo, StrUtil.tr("基础信息"));

		ActivityUtil.setText(labelName, StrUtil.tr("名称"));
		ActivityUtil.setText(labelFolder, StrUtil.trJoin("奥维对象", "文件夹"));
		ActivityUtil.setText(labelComment, StrUtil.tr("备注"));
		
		ActivityUtil.setText(labelRelatedModel,StrUtil.tr("关联模型"));
		
		ActivityUtil.setText(labelStartDist,StrUtil.tr("起始距离"));
		ActivityUtil.setText(labelEndDist, StrUtil.tr("终止距离"));
		
		ActivityUtil.setText(labelGeoObject,StrUtil.tr("贴地对象"));

		ActivityUtil.setText(checkShow2D, StrUtil.tr("2D下显示矩形框"));
		ActivityUtil.setText(checkEditable, StrUtil.tr("可编辑状态"));
		ActivityUtil.setText(checkNoClick, StrUtil.tr("不响应点击事件"));
		ActivityUtil.setText(checkHide, StrUtil.tr("隐藏"));
		ActivityUtil.setText(checkGcj02, StrUtil.tr("GCJ-02坐标"));
		ActivityUtil.setText(checkKeepInMemory, StrUtil.tr("常驻内存"));
		
		String title = StrUtil.tr("3D模型设置");
		String saveString = StrUtil.tr("保存");
		if (objId == 0) {
			title = StrUtil.tr("新建模型");
			saveString = StrUtil.tr("添加到收藏夹");
			
			ActivityUtil.showView(btnModelBrowse, false);
		} else {
			if (JNIOMapSrv.IsObjItemFromCompFavoriteTree(objId, true))
				title += StrUtil.format("[%s]", StrUtil.tr("企业云收藏夹"));
		}
		ActivityUtil.setText(labelTitle, title);
		ActivityUtil.setText(btnSave, saveString);
		ActivityUtil.setText(labelSaveTop, saveString);	// 顶部
		ActivityUtil.setVisibility(labelSaveTop, View.VISIBLE);
		
		ActivityUtil.setText(btnShare, StrUtil.tr("分享"));
		ActivityUtil.setText(btnView3dSettings, StrUtil.tr("3D视图设置"));
		ActivityUtil.setText(labelPosition,StrUtil.tr("模型位置"));
		ActivityUtil.setText(labelLongitude,StrUtil.tr("经度"));
		ActivityUtil.setText(labelLatitude,StrUtil.tr("纬度"));
		ActivityUtil.setText(labelAltitude,StrUtil.tr("海拔"));
		
		ActivityUtil.setText(labelOrientation,StrUtil.tr("模型方位"));
		ActivityUtil.setText(labelTilt,StrUtil.tr("倾斜"));
		ActivityUtil.setText(labelFlip,StrUtil.tr("翻转"));
		ActivityUtil.setText(labelRotate,StrUtil.tr("旋转"));
		
		ActivityUtil.setText(labelModelRatio,StrUtil.tr("模型比例"));
		ActivityUtil.setText(labelTotalRatio,StrUtil.tr("总比例"));
		ActivityUtil.setText(labelXyzRatio,StrUtil.tr("XYZ比例"));
		ActivityUtil.setText(labelDetailRatio,StrUtil.tr("模型精细度比例"));
		
		ActivityUtil.setText(btnCenterPos,StrUtil.tr("当前视图中心位置"));
		ActivityUtil.setText(btnModelBrowse,StrUtil.tr(AppConfig.modelBrowsing ? "退出模型浏览" : "模型浏览"));
		ActivityUtil.setText(btnEdit,StrUtil.tr("模型编辑"));
		// The edit button is always hidden here, so its onClick branch is reachable only if
		// something else shows it.
		ActivityUtil.setVisibility(btnEdit, View.GONE);
		ActivityUtil.setText(btnDelete,StrUtil.tr("删除"));
		ActivityUtil.setText(btnCancel,StrUtil.tr("取消"));
		
		ActivityUtil.setText(editRotX,"0.0");
		ActivityUtil.setText(editRotY,"0.0");
		ActivityUtil.setText(editRotZ,"0.0");
		ActivityUtil.setText(editScale,"1.0");
		ActivityUtil.setText(editScaleXYZ,"1:1:1");
		
		ActivityUtil.setText(btnMoveOnMap,StrUtil.tr("在地图上移动对象"));
		
		editName.setHint(StrUtil.tr("请输入"));
		editComment.setHint(StrUtil.tr("请输入"));
		editAlt.setHint(StrUtil.tr("请输入"));
	}

	/**
	 * Runs on a worker thread. It reports only through decodeFlag: 2 when the coordinate type is
	 * known, -1 when coordType is 0, and 0 when an exit was requested. The timer reads the flag
	 * and either asks for a coordinate system or starts decode3dsFile.
	 */
	public void decode3dsCoordType() {
		coordType = JNIOMapLib.LoadAndGet3dsFileCoordType(StringUtil.toBytes(filePath));
		if (JNIOMapSrv.GetDecodeExit()==0) {
			decodeFlag = 2;
			if (coordType == 0) {
				decodeFlag = -1;
			}
		} else {
			decodeFlag = 0;
		}
		JNIOMapSrv.SetDecodeFlag(decodeFlag);
	}
	
	/**
	 * Worker-thread osgb decode. It passes the current position, altitude and sysCrs (null unless
	 * the user picked one) to DecodeOsgb, copies the result into text fields, clears the decode
	 * flag, and posts showModelInfo to the UI thread.
	 */
	public void decodeOsgbModel() {
		if (filePath==null || filePath.isEmpty()) {
			return;
		}
		
		byte fileRootName[] = StringUtil.toBytes(filePath);
		process = 0.0;
		mapModel = JNIOMapSrv.DecodeOsgb(fileRootName, lng, lat, alt, (byte) realLl, altType, 0, 0, 0, 1, 1, 1, 1, sysCrs);
		if (mapModel != null) {
			if ( filePath != null && !filePath.isEmpty() ) {
				// 模型没有带坐标
				boolean zeroCoord = false;
				// Network-positioned models must not respond to clicks. zeroCoord marks a model
				// without coordinates: for example, dLat = 0 and dLng = 0 with bDnLatlng = 0 keeps
				// the view-center position from fillCurrentViewPosition.
				if (mapModel.bDnLatlng != 0)
					noClickEvent = 1;
				else if (mapModel.dLat==0 && mapModel.dLng==0)
					zeroCoord = true;
				
				// loadedModelPath is the file stopDecodeAndFinish may delete for an unsaved slpk.
				// In simplify mode it is root plus relative path, but a bNeedSaveFlag of 2
				// replaces it with the raw path.
				if (simplifyMode == 1) {
					loadedModelPath = JNIOMapSrv.GetModelRootPath( 0);
					loadedModelPath = loadedModelPath + StringUtil.fromBytes(mapModel.strModPath);
				}

				if ( mapModel.bNeedSaveFlag == 2 ) {
					loadedModelPath = StringUtil.fromBytes(mapModel.strModPath);
				}

				if (mapModel.bNeedSaveFlag != 0) {
					saveMode = 2;
				}

				if (mapModel.bNeedSaveFlag == 2)
				{
					modelFileName = JNIOMapSrv.GetModelFileNameByPath( mapModel.strModPath);
					// Strips the five-character prefix, so "temp/house.ovmod" becomes
					// "house.ovmod" in the path field.
					if(modelFileName.indexOf("temp/")==0)
					{
						modelFileName = modelFileName.substring(5);		// 去掉temp/前缀
					}
				}
				else
				{
					// When a file is to be saved, the native side derives the file name from the
					// path; otherwise the raw stored path is shown.
					modelFileName = saveMode > 0 ? JNIOMapSrv.GetModelFileNameByPath( mapModel.strModPath) : StringUtil.fromBytes(mapModel.strModPath);
				}
				if(modelFileName.contains(".ovmod"))
					isOvmod = true;
				origModelPath = StringUtil.fromBytes(mapModel.strModPath);
				
				totalVector = mapModel.nTotalVector;
				scaleText = "1.0";
				rotZText = "0.0";
				rotYText = "0.0";
				rotXText = "0.0";
				xyzScaleText = "1:1:1";
				minDistText = StrUtil.format("%.1f", mapModel.fMinDistShow);
				if (mapModel.fMaxDistShow > 0)
					maxDistText = StrUtil.format("%.1f", mapModel.fMaxDistShow);
				
				if (objId == 0)
					modelName = StringUtil.fromBytes(mapModel.ms2d.strName);
				// netFlag is assigned as the left operand of ||, so it is always updated even when
				// the position is taken only because the coordinates are nonzero.
				if ((netFlag = mapModel.bDnLatlng) > 0 || !zeroCoord) {
					lng = mapModel.dLng;
					lat = mapModel.dLat;
					alt = mapModel.dAlt;
					realLl = mapModel.bRealLl;
					latText = TimeUtil.formatDegree(lat, 0);
					lngText = TimeUtil.formatDegree(lng, 0);
					altText = StrUtil.format("%.2f", alt);
				}
			}
		}
		// Cleared even when decoding returned null, so the timer stops showing the loading state;
		// showModelInfo then returns early because mapModel is null.
		decodeFlag = 0;
		JNIOMapSrv.SetDecodeFlag(0);
		ThreadUtil.runOnUi(this::showModelInfo);
	}
	
	/**
	 * Called from dialog callbacks, so the polling loop below waits on the UI thread until the
	 * native decoder drops the flag to 0 or below. The do/while(false) lets an empty path skip
	 * straight to releasing the temporary model and finishing.
	 */
	public void stopDecodeAndFinish() {
		do {
			if (filePath==null || filePath.isEmpty()) {
				break;
			}
			// An slpk import writes an output file; when the user leaves without a successful
			// save, that file is deleted.
			if (filePath.contains("slpk") && !saveSucceeded && loadedModelPath!=null) {
				JNIOSysDep.HDeleteFile(loadedModelPath);
			}

			decodeExit = 1;
			JNIOMapSrv.SetDecodeExit(decodeExit);
			// 等待解析线程退出
			do {
				JNIOCommon.USLEEP(50);
				decodeFlag = JNIOMapSrv.GetDecodeFlag();
			} while(decodeFlag > 0);
		} while (false);

		JNIOMapSrv.ReleaseTmpMapModel();
		this.finish();
	}

	/**
	 * ActivityUtil.handleResult gets the first chance to consume a result; only unconsumed results
	 * reach the switch. A null bundle means the child was cancelled, and only the
	 * coordinate-system picker reacts to that, by stopping decoding and then closing the screen
	 * once the alert is dismissed.
	 */
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent intent) {
		super.onActivityResult(requestCode, resultCode, intent);
		
		if (ActivityUtil.handleResult(this, requestCode, resultCode, intent) >= 0)
			return;

		Bundle b = ActivityUtil.getResultBundle(resultCode, intent);
		if (null == b) {
			if (requestCode == requestCoordSys) {
				// -1 tells the decoder to stop parsing; once the alert is dismissed, the callback
				// stops the timer, closes the progress dialog and waits for the decoder before
				// finishing.
				decodeFlag = -1;
				JNIOMapSrv.SetDecodeFlag(decodeFlag); // 停止解析文件
				
				DialogInterface.OnClickListener onClickListener = (dialog, which) -> {
					progressTimer.stop();
					dismissProgressDialog();
					stopDecodeAndFinish();
				};
				DialogHelper.showAlertThen(this, null, StrUtil.tr("取消操作"), onClickListener);
			}
			return;
		}
	
		switch (requestCode) {
		case requestModelDetail: // 模型详情页
			modelData = (VcMapModelData) b.getSerializable(KEY_MODEL_DATA);
			break;

		// The chosen template name is merged into the current comment by native code, and the
		// result opens straight in the web editor.
		case requestCommentTemplate: // 备注模板
			String newString = b.getString("sTempName");
			if ( newString!=null )
			{
				openWebEditor(JNIOMapSrvFunc.ChangeCommentTemplateName(ActivityUtil.getText(editComment), newString));
			}
			break;
		case requestWebEditor: // 编辑备注
			String webString = b.getString(WebActivity.KEY_CONTENT);
			if (webString != null)
				ActivityUtil.setText(editComment, webString);
			// Both icons are refreshed even when no text came back, so the comment icon and the
			// phone-number list always match the field.
			BitmapCache.updateCommentIcon(imgCommentSave, editComment);
			telNumbers = BitmapCache.updateTelIcon(imgTelList, editComment);
			break;

		case requestGroupSelect: // 选择分组
			int id = b.getInt("idGroupSel");
			// An id of 0 means nothing was picked, so the current folder is kept.
			if (id != 0) {
				groupId = id;
				BitmapCache.showGroupName(textGroup, id);
			}
			break;
		// Same dispatch as startDecoding, for a file picked after the screen opened. The path
		// needs at least three characters, because substring(length - 3) takes the extension, and
		// an empty path breaks out just above. For example, "tower.3DS" lowercases to "3ds" and
		// takes the 3ds route.
		case FileSelectActivity.ACT_req_DIR_REQUEST: // 选择本地模型
			filePath = b.getString("strPath");
			controlsEnabled = false;
			updateButtonsEnabled();

			if (filePath == null || filePath.isEmpty())
				break;
			showProgressDialog(StrUtil.tr("解析文件"),	StrUtil.format("%s ... ", StrUtil.tr("正在解析文件")));
			final String fileRootName = filePath;
			if (fileRootName.substring(fileRootName.length() - 3).toLowerCase().equals("3ds")) {
				is3dsFile = true;

				new Thread() {
					@Override
					public void run() {
						decode3dsCoordType();
					}
				}.start();
			} else {
				if (fileType != null && fileType.equals("osgb")) {
					is3dsFile = false;
					// A false result has already shown a dialog. Its "No" choice starts the
					// decoder and timer itself, and "Yes" continues in the coordinate-system
					// result, so returning here keeps the timer from starting twice.
					if (!checkOsgbCoordSystem()) {
						return;
					}
					new Thread() {
						@Override
						public void run() {
							decodeOsgbModel();
						}
					}.start();
				} else {
					is3dsFile = false;
					new Thread() {
						@Override
						public void run() {
							Set3dModelActivity.this.is3dsFile = false;
							loadMapModelFromFile();
						}
					}.start();
				}
			}
			progressTimer.setListener(this);
			progressTimer.start(250L, 250L);
			break;
		// For 3ds, the chosen system is loaded into the DXF library before decode3dsFile runs, and
		// the progress dialog, closed before the picker opened, is shown again. For osgb, the
		// decode restarts with sysCrs but no dialog is reopened, so the timer's osgb branch
		// returns early.
		case requestCoordSys: // 设置坐标系
			sysCrs = StringUtil.getSerializable(b, "oSysCrs", VcSysCrs.class);
			if (is3dsFile) {
				JNIOMapLib.InitDxf();
				JNIOMapLib.SetProjSysStr(sysCrs);

				showProgressDialog(StrUtil.tr("解析文件"),	StrUtil.format("%s ... ", StrUtil.tr("正在解析文件")));
				new Thread() {
					@Override
					public void run() {
						decode3dsFile();
					}
				}.start();
			} else {
				new Thread() {
					@Override
					public void run() {
						decodeOsgbModel();
					}
				}.start();
			}
			progressTimer.setListener(this);
			progressTimer.start(250L, 250L);
			break;
		case requestView3dSettings: // 3d视图设置
			view3d = (VcMapObj3DView)b.getSerializable( Set3dViewActivity.KEY_VIEW3D );
			break;
		case requestNetModel: // 网络模型
			VcMapModel modelTemp = new VcMapModel();
			// GetNetMapModel fills the temporary object. A model without network coordinates is
			// placed at the current position through SetMapModelInfoExt1. A network-positioned
			// model takes its own coordinates and is made non-clickable.
			if (JNIOMapSrv.GetNetMapModel( modelTemp)) {
				mapModel = modelTemp;
				if ( mapModel.bDnLatlng == 0 ) {
					JNIOMapSrv.SetMapModelInfoExt1( lng, lat, alt, (byte)realLl, altType, 0, 0, 0, 1, 1, 1, 1);
				}else {
					noClickEvent = 1;
					JNIOMapSrv.SetTmpMapModelByNet();
				}
				
				modelFileName = StringUtil.fromBytes(mapModel.strModPath);
				
				totalVector = mapModel.nTotalVector;
				scaleText = "1.0";
				rotZText = "0.0";
				rotYText = "0.0";
				rotXText = "0.0";
				xyzScaleText = "1:1:1";
				minDistText = StrUtil.format("%.1f", mapModel.fMinDistShow);
				if (mapModel.fMaxDistShow > 0)
					maxDistText = StrUtil.format("%.1f", mapModel.fMaxDistShow);
				
				if (objId == 0)
					modelName = StringUtil.fromBytes(mapModel.ms2d.strName);
				if ( (netFlag = mapModel.bDnLatlng)>0 ) {
					lng = mapModel.dLng;
					lat = mapModel.dLat;
					alt = mapModel.dAlt;
					realLl = mapModel.bRealLl;
					// Network models use altType 4 (index 2); others use altType 2 (index 1) with
					// altitude text "5".
					altType = 4;
					lngText = TimeUtil.formatDegree(lng, 0);
					latText = TimeUtil.formatDegree(lat, 0);
					altText = StrUtil.format("%.1f", alt);
					
				}	else {
					altType = 2;
					altText = "5";
				}	
				mapModel.fScaleX = 1.0F;
				mapModel.fScaleY = 1.0F;
				mapModel.fScaleZ = 1.0F;
				// With the local flag at 0 and isOvmod set, the next tick skips the native flag
				// and goes straight to the completion branch, which shows stats and unlocks the
				// form.
				decodeFlag = 0;
				showModelInfo();
				isOvmod = true;
				progressTimer.setListener(this);
				progressTimer.start(250L, 250L);
				netType = mapModel.bNetType;
			} else {
				DialogHelper.showAlert(this, null, StrUtil.tr("无法加载此网络模型"));
			}
			break;
		case requestDistScale: // 模型精细度比例
			// The picker returns a double that is stored as float and shown with two decimals, so
			// 0.5 becomes "0.50".
			float scale = distScale = (float)b.getDouble("dDistscale");
			ActivityUtil.setText(btnDistScale, StrUtil.format("%.2f", scale));
			break;
		}
	
	}

	@Override
	public void onCheckedChanged(CompoundButton compoundButton, boolean checked) {
		if (compoundButton == checkGcj02) {
			// A checked GCJ-02 box means the coordinates are not real lat/lng, so realLl becomes
			// 0.
			realLl = !checked ? 1 : 0;
			return;
		}
		// 可编辑状态下需要响应点击事件
		if (compoundButton == checkEditable && checked && (checkNoClick.isChecked() || noClickEvent==1)) {
			noClickEvent = 0;
			checkNoClick.setChecked(false);
		}
	}

	@Override
	public void onClick(View view) {
		// Share access is checked before the branch chain; a failed check returns here, and a pass
		// falls through to the btnShare branch further down.
		if ( view == btnShare )
		{
			if ( !DialogHelper.checkCompFavorite( this, objId, true ) )
			{
				return;
			}
		}
		if (view == btnSave || view == labelSaveTop) {
			saveAndReturn = view == btnSave;
			// The config save and commit run in saveModelInfo, after any triangle-limit or
			// overwrite dialog has been answered.
			checkTriangleLimitAndSave();
		} else if (view == btnCenterPos) {
			// Both view-center paths set altType to 4 or 5, so altTypeIndex becomes 2 and the
			// button shows the third mode.
			fillCurrentViewPosition();
			altTypeIndex = altType / 2;
			checkGcj02.setChecked(realLl == 0);
			ActivityUtil.setText(btnAltType, altTypeNames[altType / 2]);
		} else if (view == btnModelBrowse) {
			// An object already in sight only returns to the map. Otherwise the map flies to the
			// object and returns, with the slide time shortened to 100 in full 3D mode and
			// restored 300 ms later.
			if (JNIOMapSrv.IsMapObjInSight(objId)) {
				DialogHelper.backToMap( this, true );
				return;
			}
			JNIOMapSrv.SetCurrentObjItem( objId, true );
			VcLatLngLv lv = new VcLatLngLv();
			boolean isReal = JNIOMapSrv.IsMapTypeIsReal();
			if ( JNIOMapSrv.GetObjItemLlGo(objId, lv, isReal) > 0 ) {
				VcMapObj3DView view3D = JNIOm3d.GetObjItemMap3dView( objId, null );
				float slideTimeSec = JNIOMapSrv.GetOm3dMoverSlideUs()/1000.f;
				if ( JNIOMapSrv.Is3DFullMode() )
					JNIOMapSrv.SetOm3dMoverSlideUs(100);
				DialogHelper.moveMapTo(lv, view3D, isReal);
				DialogHelper.backToMap( this, true );
				// 恢复原来的移动时间
				new Handler().postDelayed(()-> JNIOMapSrv.SetOm3dMoverSlideUs((int)(slideTimeSec*1000.f)), 300L);
			}
		} else if (view == btnEdit) {
			byte[] modelPathBytes = StringUtil.toBytes(modelFileName = ActivityUtil.getText(editModelPath));
			// A model file that still has to be saved and already exists on disk cannot be edited
			// yet.
			if (saveMode > 0 && JNIOMapSrv.IsModelFileExist( modelPathBytes)) {
				DialogHelper.showToast(this, StrUtil.tr("请先保存模型后再编辑"));
				return;
			}
			if ( objId == 0 )
			{
				objId = 244;
			}
			
			VcMapModelData modelData0 = new VcMapModelData();
			JNIOMapSrv.GetMapModelData(objId, modelData0, true);
			
			// needFree tells the detail screen whether the model data it receives came without
			// native model data attached (lpModelData is 0).
			boolean needFree = mapModel.lpModelData==0;
			Bundle b = new Bundle();
			b.putSerializable(KEY_MODEL_DATA, modelData0);
			b.putBoolean(KEY_NEED_FREE, needFree);
			b.putString(KEY_MODEL_PATH, modelFileName);
			ActivityUtil.startForResult( this, Set3dModelDetailActivity.class, requestModelDetail, b );
		} else if (view == btnAltType) {
			DialogInterface.OnClickListener onClickListener = (dialog, which) -> {
				altTypeIndex = which;
				editAlt.setEnabled(which != 0);
				// Index 0, 1 and 2 become altType 0, 2 and 4; the altitude field is disabled for
				// index 0.
				altType = (byte) (altTypeIndex * 2);
				ActivityUtil.setText(btnAltType, altTypeNames[altTypeIndex]);
				dialog.dismiss();
			};
			DialogHelper.showSingleChoice(this, altTypeNames, null, Gravity.CENTER, altTypeIndex, onClickListener, null);
		} else if (view == btnCancel) {
			progressTimer.stop();
			finish();
		} else if (view == imgTemplateList) {
			Bundle bundle = new Bundle();
			bundle.putInt("iSelectTemp", 1);
			ActivityUtil.startForResult( this, CommentTempMgrActivity.class, requestCommentTemplate, bundle );
		} else if (view == imgCommentSave) {
			// 编辑备注
			openWebEditor(ActivityUtil.getText(editComment));
		} else if (view == imgTelList) {
			if (telNumbers != null && telNumbers.length != 0)
				TelListActivity.showTelList( this, telNumbers );
		} else if (view == textGroup) {
			Bundle bundle = new Bundle();
			bundle.putInt( "idGroupSel", groupId);
			bundle.putInt( "iCompFav", 2 );
			ActivityUtil.startForResult( this, MapGroupSelActivity.class, requestGroupSelect, bundle );
		} else if (view == btnShare) {
			// 未保存的对象不能分享
			if (!JNIODef.IS_TMP_OBJID( objId ) )
			{
				DialogHelper.shareObj(this, objId, requestShare, true, JNIOMapSrv.IsObjItemFromCompFavoriteTree(objId, true));
			}
		} else if (view == btnView3dSettings) {
			Bundle b = new Bundle();
			if (!createMode) {
				b.putInt("idObj", objId);
			} else {
				b.putInt("iObjType", 20);
			}
			b.putSerializable(Set3dViewActivity.KEY_VIEW3D, view3d);
			b.putString(Set3dViewActivity.KEY_OBJ_KIND, "model");
			ActivityUtil.startForResult(this, Set3dViewActivity.class, requestView3dSettings, b);
		} else if (view == btnDelete) {
			// A new object whose decode is exiting or has failed (flag -1) has nothing to delete,
			// so the screen stops decoding and closes.
			if (objId == 0 && (decodeExit > 0 || JNIOMapSrv.GetDecodeFlag() == -1)) {
				stopDecodeAndFinish();
				return;
			}
			// New objects (objId <= 0) skip the edit-permission check. Deletion still needs the
			// confirm dialog and checkCanDelete, then removes the type-20 item from the tree and
			// redraws before closing.
			if (objId <= 0 || DialogHelper.checkObjEditable(this, objId, groupId, false, true, 0)) {
	        	DialogInterface.OnClickListener onClickListener = (dialog, which) -> {
	    			if ( !DialogHelper.checkCanDelete( this, objId ) )
	    			{
	    				return;
	    			}
	        		JNIOMapSrv.DelObjItemInTree( objId, 20 );	//从菜单树中删除
	    			JNIOmClient.RedrawAllMap();
	    			DialogHelper.refreshObjTree();
	    			ActivityUtil.finishSaved( this, null );
	    		};
	    		DialogHelper.showConfirm(this, null, StrUtil.fill( StrUtil.tr( "确定要删除此%1吗？" ), StringUtil.fromBytes( JNIOCommon.GetSignObjTypeName( 20 )) ), onClickListener);
			}
		} else if (view == editModelPath || view == imgSelectModel) {
			String[] buttonArray = new String[] { StrUtil.tr("选择本地模型"), StrUtil.tr("从网络中选择模型") };
			// The third option, clearing the network cache, is offered only for a stored object
			// whose model has a server id; the choice index maps to local file, network model and
			// clear cache.
			if (objId > 0) {
				VcMapModel model = new VcMapModel();
				if (JNIOMapSrv.GetObjMapModel(objId, model, null) && model.idInSrv > 0) {
					buttonArray = new String[] { StrUtil.tr("选择本地模型"), StrUtil.tr("从网络中选择模型"), StrUtil.tr("清除此模型网络缓存") };
				}
			}
			DialogInterface.OnClickListener onClickListener = (dialog, which) -> {
				switch (which) {
				case 0:
					selectLocalModelFile();
					break;
				case 1:
					selectNetModel();
					break;
				case 2:
					confirmClearModelCache();
					break;
				}
				dialog.dismiss();
			};
			DialogHelper.showSingleChoice(this, buttonArray, null, Gravity.CENTER, -1, onClickListener, null);
		} else if (view == btnMoveOnMap) {
			if ( JNIOMapSrv.IsObjItemFromCompFavoriteTree(objId, true) ) {
				DialogHelper.showAlert( this, null, StrUtil.tr( "企业云收藏夹对象无法执行此操作" ) );
				return;
			}
			DialogHelper.moveObjsOnMap( this, new int[]{ objId }, false );
		} else if (view == imgPickName) {
			DialogHelper.pickName(this, editName);
		} else if (view == btnModelStyle) {
			// drawOptions is filled by showModelInfo or create-mode setup; the chosen index is
			// stored in drawOption and written by saveModelInfo.
			DialogInterface.OnClickListener onClickListener = (dialog, which) -> {
				drawOption = which;
				ActivityUtil.setText( btnModelStyle, drawOptions[which] );
				dialog.dismiss();
			};
			DialogHelper.showSingleChoice(this, drawOptions, null, Gravity.CENTER, drawOption, onClickListener, null);
		} else if (view == btnDistScale) {
			Bundle b = new Bundle();
			b.putDouble("dDistscale", distScale);
			ActivityUtil.startForResult(this, SetDistScaleActivity.class, requestDistScale, b);
		}
	}

	private void selectLocalModelFile() {
		// Extensions offered by the picker; its result comes back as
		// FileSelectActivity.ACT_req_DIR_REQUEST and starts a decode.
		String[] fileExt = { "dae", "ovmod", "slpk", "obj", "3ds" };
		Bundle b = new Bundle();
		b.putString("strDirPath", StrUtil.format("%s%s", DialogHelper.getDataDir(null), "/data/model"));
		b.putStringArray("strPatten", fileExt);
		ActivityUtil.startForResult(this, FileSelectActivity.class, FileSelectActivity.ACT_req_DIR_REQUEST, b);
	}

	private void selectNetModel() {
		Bundle bnd = new Bundle();
		bnd.putString(KEY_RELATE_PATH, 		modelFileName);
		bnd.putBoolean("bNetModel", 		this.netType == 2);
		bnd.putBoolean("bCreateModel", 		this.createMode);
		ActivityUtil.startForResult( this, ModelNetListActivity.class, requestNetModel, bnd );
	}

	/**
	 * Reads the stored model's server id and cache kind: bNetType 2 means the temporary cache. The
	 * confirm callback clears that data. A temporary-cache clear that leaves the database needing
	 * cleanup then offers database cleanup, after a free-space check.
	 */
	void confirmClearModelCache() {
		serverId = 0;
		clearTempCache = 0;
		if (objId > 0) {
			VcMapModel model = new VcMapModel();
			if (JNIOMapSrv.GetObjMapModel(objId, model, null) ) {
				serverId = model.idInSrv;
				clearTempCache = (model.bNetType == 2) ? 1 : 0;
			}
		}
		if (serverId > 0) {
			String message = (clearTempCache != 0) ? StrUtil.tr("确定要在临时缓存库中删除此模型的所有数据吗？")
					: StrUtil.tr("确定要在本地缓存库中删除此模型的所有数据吗？");
			DialogInterface.OnClickListener onClickListener = (dialog, which) -> {
				JNIOMapSrv.ClearModelNetData(serverId, clearTempCache);
				if (clearTempCache != 0 && JNIOMapSrv.IsModelNetDbNeedClean()) {
					DialogInterface.OnClickListener onClickListener2 = (dialog1, which1) -> {
						if (!JNIOMapSrv.CheckModelDbCleanSpace(DialogHelper.getDirPath(JNIOMapSrv.GetCfgPath()), 14, 0)) {
							DialogHelper.showAlert(this, null, StrUtil.tr("您网络模型缓存文件所在的分区剩余空间不足, 无法进行整理"));
							return;
						}
						// 网络模型数据库整理
						ActivityUtil.startActivity( this, DbCleanCommonActivity.class, null );
					};
					DialogHelper.showConfirm(this, null, StrUtil.tr("清除成功！\n你要执行数据库整理以释放磁盘空间吗？"), onClickListener2);
					return;
				}
				DialogHelper.showAlert(this, null, StrUtil.tr("清除成功"));
			};
			DialogHelper.showConfirm(this, null, message, onClickListener);
		}
	}

	/**
	 * Safe to call repeatedly: after the first call progressDialog is null and later calls return
	 * at once. It also stops the timer and drops the keep-screen-on request made by
	 * showProgressDialog.
	 */
	void dismissProgressDialog()
	{
		if(progressDialog==null)
			return;
		DialogHelper.setKeepScreenOn( AppConfig.mainActivity,  false);
		progressTimer.stop();
		progressDialog.dismiss();
		progressDialog = null;
	}
	
	/**
	 * Returns null when the object is not a model. On success, the item's idObj is stored as
	 * groupId as a side effect.
	 */
	public VcMapModel getMapModelFromObj() {
		VcMapModel mapModel = new VcMapModel();
		VcObjItem objItem = new VcObjItem();
	
		if ( !JNIOMapSrv.GetObjMapModel(objId, mapModel, objItem ) )
		{
			return null;
		}
	
		groupId = objItem.idObj;
		return mapModel;
	}
	
	/**
	 * Validates the form before anything is written. An empty path asks for a related model. A
	 * name of 100 or more bytes, or a comment at or above MAX_COMMENT_LEN bytes, shows a limit
	 * message. The detail ratio must lie in 0.01–100. Parsed values are passed to saveModelInfo,
	 * while name and comment bytes, XYZ scales and distScale travel through fields.
	 */
	public void saveModel() {
		modelName = ActivityUtil.getText(editName);
		commentText = ActivityUtil.getText(editComment);
		modelFileName = ActivityUtil.getText(editModelPath);
		if ( modelFileName.isEmpty() )
		{
			DialogHelper.showAlert(this, null, StrUtil.tr("请选择关联模型"));
			return;
		}
		nameBytes = StringUtil.toBytes(modelName);
		commentBytes = StringUtil.toBytes(commentText);
		byte[] modelPathBytes = StringUtil.toBytes(modelFileName);
		
		if ( nameBytes != null && nameBytes.length >= 100 )
		{
			BitmapCache.showLengthLimit(this, StrUtil.tr("名称"), 100, nameBytes.length);
			return;
		}
		if ( commentBytes != null && commentBytes.length >= JNIODef.MAX_COMMENT_LEN() )
		{
			BitmapCache.showLengthLimit(this, StrUtil.tr("备注"), JNIODef.MAX_COMMENT_LEN(), commentBytes.length);
			return;
		}
		
		hideFlag = checkHide.isChecked() ? 1 : 0;
		noClickEvent = checkNoClick.isChecked() ? 1 : 0;
		editMode = checkEditable.isChecked() ? 1 : 0;
		show2D = checkShow2D.isChecked() ? 1 : 0;
		keepInMemory = checkKeepInMemory.isChecked() ? 1 : 0;
		float mMinDist = (float) JNIOCommon.atof(ActivityUtil.getText( editMinDist ) );
		float mMaxDist = (float) JNIOCommon.atof(ActivityUtil.getText( editMaxDist ) );
		
		double mLongitude 		= JNIOCommon.atof( ActivityUtil.getText( editLng ) );
		double mLatitude 		= JNIOCommon.atof( ActivityUtil.getText( editLat ) );
		double mAltitude 		= JNIOCommon.atof( ActivityUtil.getText( editAlt ) );
		int mAltitudeType 		= altTypeIndex * 2;
		float mRotateX			= (float) JNIOCommon.atof( ActivityUtil.getText( editRotX ) );
		float mRotateY 			= (float) JNIOCommon.atof( ActivityUtil.getText( editRotY ) );
		float mRotateZ			= (float) JNIOCommon.atof( ActivityUtil.getText( editRotZ ) );
		float mScale 			= (float) JNIOCommon.atof( ActivityUtil.getText( editScale ) );
		
		this.scaleZ = scaleY = scaleX = 0;
		String xyzString = ActivityUtil.getText(editScaleXYZ);
		// Exactly three colon-separated parts are parsed: "1:2:0.5" gives 1, 2 and 0.5. Any other
		// count leaves all three scales at the 0 set just above.
		String[] scaleParts = xyzString.split(":");
		if ( scaleParts.length == 3 ) {
			scaleX = (float) JNIOCommon.atof( scaleParts[0] );
			scaleY = (float) JNIOCommon.atof( scaleParts[1] );
			this.scaleZ = (float) JNIOCommon.atof( scaleParts[2] );
		}
		float mDistScale = (float) JNIOCommon.atof( ActivityUtil.getButtonText( btnDistScale ) );
		distScale = mDistScale;
		// Text "0.005" fails the third test, "150" fails the second and "0.01" passes.
		if ((mDistScale <= 0 || mDistScale > 100) || (mDistScale>0 && mDistScale<0.00999) ) {
			DialogHelper.showAlert(this, null, StrUtil.tr("模型精细度比例必须在0.01-100之间"));
			return;
		}
		
		JNIOMapSrv.GetTmpMapModel();
		// Writing a model file over an existing one needs a confirmation, and a file currently
		// being drawn cannot be overwritten at all; the confirm callback continues with the values
		// captured here.
		if ( saveMode > 0 && JNIOMapSrv.IsModelFileExist( modelPathBytes ) ) {
			if ( JNIOMapSrv.CheckModelIsDrawingByFilename(modelPathBytes) ) {
				// 正在使用的模型文件不允许覆盖
				DialogHelper.showAlert(this, null, StrUtil.fill( StrUtil.tr("[%1]模型正在使用中，不能覆盖，请更改模型文件名"),modelFileName ) );
				return;
			}
			DialogInterface.OnClickListener onClickListener = (dialog, which) ->
				saveModelInfo(modelPathBytes, mLongitude, mLatitude, mAltitude, mAltitudeType, mRotateX, mRotateY,
						mRotateZ, mScale, mMinDist, mMaxDist);
			DialogHelper.showConfirmButton(this, StrUtil.tr("温馨提示"), StrUtil.fill(StrUtil.tr("模型[%1]已存在, 确定要覆盖吗？"), modelFileName), onClickListener, StrUtil.tr("确定"));
			return;
		}
		saveModelInfo(modelPathBytes, mLongitude,mLatitude,mAltitude,mAltitudeType,mRotateX,mRotateY,mRotateZ,mScale, mMinDist, mMaxDist);
	}

	/**
	 * Fills lng, lat, alt, altType and realLl from the current view. In full 3D, the screen-center
	 * view is used. When that gives 0/0 and the map activity exists, the 2D pixel center is used
	 * instead with altType 5 and altitude 1.0. Otherwise the altitude is terrain height plus 5, so
	 * ground at 120.3 gives 125.3, with altType 4.
	 */
	public void fillCurrentViewPosition() {
		realLl = 0;
		VcMapObj3DView view3D = new VcMapObj3DView();
		if (JNIOMapSrv.Is3DFullMode()) { // 3D视图中心点
			view3D = JNIOm3d.GetScreenMid3DView();
		}
		float viewLat = view3D.dViewLat;
		aldadorMapActivity mapActivity;
		if ( viewLat == 0 && view3D.dViewLng == 0 &&
			(mapActivity = AppContext.mapActivity) != null ) {	// 2D 中心点
			VcLatLngExt pt = JNIOMapSrv.MapPixelToCoordTypeLngLat( 
					mapActivity.getPixelX(), AppContext.mapActivity.getPixelY(), AppContext.mapActivity.getZoomLevel(), AppContext.mapActivity.getMapTypeId() );
			lng = pt.lng;
			lat = pt.lat;
			altType = 5;
			alt = 1.0;
			realLl = pt.bRealLl;
			// realLl is forced to 1 whenever the last map type uses a real lat/lng coordinate
			// system, whatever the converted point reported.
			if ( JNIODef.IS_REAL_LL_COORD_TYPE( JNIOMapSrv.GetMapCoordTypeFast( JNIOMapSrv.GetLastMapType()) ) )
			{
				realLl = 1;
			}
		} else {
			double pointLat = viewLat;
			lat = pointLat;
			double pointLng = view3D.dViewLng;
			lng = pointLng;
			if ( (realLl = view3D.bRealLl) == 1 ) {
				// 取海拔时使用转换后的坐标
				double point[] = { pointLng, pointLat };
				JNIOCommon.RealLlToGoogle(point);
				pointLng = point[0];
				pointLat = point[1];
			}
			alt = JNIOm3d.GetAltValue( pointLng, pointLat ) + 5.0F;
			altType = 4;
		}
		ActivityUtil.setText( this.editLng, TimeUtil.formatDegree(lng, 0) );
		ActivityUtil.setText( this.editLat, TimeUtil.formatDegree(lat, 0) );
		ActivityUtil.setText( this.editAlt, DialogHelper.trimNumber( StrUtil.format("%.5f", alt) ) );
	}

	/**
	 * With a file path, the form is locked, the progress dialog is shown, and the worker and timer
	 * start just as after a file pick. Without one, a stored object instead gets a size line.
	 */
	public void startDecoding() {
		if (filePath != null && !filePath.isEmpty()) {
			// 解析期间禁止编辑，解析结束后恢复
			controlsEnabled = false;
			updateButtonsEnabled();
			
			int i = filePath.length();
			String ext = filePath.substring(i - 3).toLowerCase();
			showProgressDialog(StrUtil.tr("解析文件"), StrUtil.format("%s ... ", StrUtil.tr("正在解析文件")));
			if (ext.equals("3ds")) {
				is3dsFile = true;

				new Thread() {
					@Override
					public void run() {
						decode3dsCoordType();
					}
				}.start();
			} else {
				if (this.fileType != null && this.fileType.equals("osgb")) {
					is3dsFile = false;
					if (!checkOsgbCoordSystem()) {
						return;
					}
					new Thread() {
						@Override
						public void run() {
							decodeOsgbModel();
						}
					}.start();
				} else {
					is3dsFile = false;
					new Thread() {
						@Override
						public void run() {
							Set3dModelActivity.this.is3dsFile = false;
							loadMapModelFromFile();
						}
					}.start();
				}
			}
			progressTimer.setListener(this);
			progressTimer.start(250L, 250L);
			return;
		}

		if (objId > 0 && mapModel != null) {
			long fileLen = JNIOCommon.hgetfilelen64( StringUtil.toBytes( JNIOMapSrv.GetModelRootPath( 0) + StringUtil.fromBytes(mapModel.strModPath) ) );
			if ( fileLen > 0 ) {
				// Bytes are divided by 1,048,576 to give MB, and by 1024 again at 1024 MB or more:
				// 1,610,612,736 bytes is 1536 MB, shown as 1.50GB.
				double sd = fileLen / 1.048576E06;
				String unit;
				if ( sd>=1024.0 ) {
					sd/=1024.0;
					unit = "GB";
				} else {
					unit = "MB";
				}
				String sizeInfo = StrUtil.fill( StrUtil.tr("文件大小:%1%2"), StrUtil.format( "%.02f", sd ), unit );
				if (mapModel.lpModelData!=0) {
					final int n	= JNIOMapSrv.GetMapModelDatanTotalDv(mapModel.lpModelData);
					if ( n > 0 ) {
						checkGcj02.setChecked( realLl==0 );
						// Integer.MAX_VALUE is the marker for a count above about 2.1 billion
						// triangles; other positive counts use the plural form.
						if ( n==Integer.MAX_VALUE )
							sizeInfo += StrUtil.tr("此模型超过21亿个三角形");
						else sizeInfo += StrUtil.fill( StrUtil.trPlural("此模型共[%1]个三角形", n), n);
					}
				}
				
				ActivityUtil.setVisibility( labelTriangleInfo, View.VISIBLE);
				ActivityUtil.setText( labelTriangleInfo, sizeInfo );
			}
		}
	}

	/**
	 * Worker-thread loader for formats other than 3ds and osgb. Unlike the osgb path, the position
	 * is taken from the model only when it has network coordinates; otherwise the view-center
	 * position stays.
	 */
	public void loadMapModelFromFile() {
		if ( filePath == null || filePath.isEmpty() ) {
			return;
		}
		decodeFlag = 1;
		JNIOMapSrv.GetErrCode();
		if ((mapModel = JNIOMapSrv.LoadMapModelFromFile(StringUtil.toBytes(filePath), lng, lat, alt,
				(byte) realLl, altType, 0, 0, 0, 1, 1, 1, 1, simplifyMode)) != null
				&& filePath != null && !filePath.isEmpty()) {
			if (mapModel.bDnLatlng != 0)
				noClickEvent = 1;

			if (simplifyMode == 1) {
				loadedModelPath = JNIOMapSrv.GetModelRootPath(0);
				loadedModelPath = loadedModelPath + StringUtil.fromBytes(mapModel.strModPath);
			}

			if ( mapModel.bNeedSaveFlag == 2 ) {
				loadedModelPath = StringUtil.fromBytes(mapModel.strModPath);
			}

			if (mapModel.bNeedSaveFlag != 0) {
				saveMode = 2;
			}

			if (mapModel.bNeedSaveFlag == 2)
			{
				modelFileName = JNIOMapSrv.GetModelFileNameByPath( mapModel.strModPath);
				if(modelFileName.indexOf("temp/")==0)
				{
					modelFileName = modelFileName.substring(5);		// 去掉temp/前缀
				}
			}
			else
			{
				modelFileName = saveMode > 0 ? JNIOMapSrv.GetModelFileNameByPath( mapModel.strModPath) : StringUtil.fromBytes(mapModel.strModPath);
			}
			if(modelFileName.contains(".ovmod"))
				isOvmod = true;
			origModelPath = StringUtil.fromBytes(mapModel.strModPath);

			totalVector = mapModel.nTotalVector;
			scaleText = "1.0";
			rotZText = "0.0";
			rotYText = "0.0";
			rotXText = "0.0";
			xyzScaleText = "1:1:1";
			minDistText = StrUtil.format("%.1f", mapModel.fMinDistShow);
			if (mapModel.fMaxDistShow > 0)
				maxDistText = StrUtil.format("%.1f", mapModel.fMaxDistShow);
			if (objId == 0)
				modelName = StringUtil.fromBytes(mapModel.ms2d.strName);
			if ((netFlag = mapModel.bDnLatlng)>0 ) {
				lng = mapModel.dLng;
				lat = mapModel.dLat;
				alt = mapModel.dAlt;
				realLl = mapModel.bRealLl;
				latText = TimeUtil.formatDegree(lat, 0);
				lngText = TimeUtil.formatDegree(lng, 0);
				altText = StrUtil.format("%.5f", alt);
			}
		}else if(JNIOMapSrv.GetErrCode() == -2)	// 模型格式版本过高
		{
			decodeFlag = -100;
			JNIOMapSrv.SetDecodeFlag(-100);
		}

		// Flags above -10 are cleared to 0 while -100 survives: a flag of -1 becomes 0, but -100
		// stays for refreshProgressBarValue to report.
		if (JNIOMapSrv.GetDecodeFlag() > -10) {
			decodeFlag = 0;
			JNIOMapSrv.SetDecodeFlag(0);
		}
		JNIOMapSrv.SetDecodeExit(decodeExit);
		ThreadUtil.runOnUi(this::showModelInfo);
	}

	/**
	 * Worker-thread 3ds decode, using the projection set before it started. Only a non-null result
	 * updates the fields, clears the flag and posts showModelInfo; on null the timer keeps seeing
	 * whatever state the native side reports.
	 */
	public void decode3dsFile() {
		process = 0.0;
		decodeStep = 0;
		VcMapModel model = JNIOMapLib.Decode3dsFileProc(lng, lat, alt, (byte) realLl, altType, 0, 0, 0, 1, 1, 1, 1);
		mapModel = model;
		if (model != null) {
			if (saveMode > 0) {
				modelFileName = JNIOMapSrv.GetModelFileNameByPath(model.strModPath);
			} else {
				modelFileName = StringUtil.fromBytes(model.strModPath);
			}

			if ( mapModel.bNeedSaveFlag != 0) {
				saveMode = 2;
			}
			 
			totalVector = mapModel.nTotalVector;
			scaleText = "1.0";
			rotZText = "0.0";
			rotYText = "0.0";
			rotXText = "0.0";
			xyzScaleText = "1:1:1";
			minDistText = StrUtil.format("%.1f", mapModel.fMinDistShow);
			if (mapModel.fMaxDistShow > 0)
				maxDistText = StrUtil.format("%.1f", mapModel.fMaxDistShow);
			if (objId == 0)
				modelName = StringUtil.fromBytes(mapModel.ms2d.strName);
			if ((netFlag = mapModel.bDnLatlng)>0) {
				lng = mapModel.dLng;
				lat = mapModel.dLat;
				alt = mapModel.dAlt;
				realLl = mapModel.bRealLl;
				latText = TimeUtil.formatDegree(lat, 0);
				lngText = TimeUtil.formatDegree(lng, 0);
				altText = StrUtil.format("%.5f", alt);
			}
			decodeFlag = 0;
			JNIOMapSrv.SetDecodeFlag(0);
			ThreadUtil.runOnUi(this::showModelInfo);
		}
	}

	/**
	 * Must run on the UI thread; worker threads post it through ThreadUtil.runOnUi. It copies the
	 * decoded or stored values into the widgets.
	 */
	public void showModelInfo() {
		if (mapModel == null)
			return;
		altTypeIndex = altType / 2;
		ActivityUtil.setText(editName, modelName);
		ActivityUtil.setText(editModelPath, modelFileName);
		ActivityUtil.setText(editMinDist, minDistText);
		ActivityUtil.setText(editMaxDist, maxDistText);
		ActivityUtil.setText(editLng, TimeUtil.formatDegree(lng, 0));
		ActivityUtil.setText(editLat, TimeUtil.formatDegree(lat, 0));
		ActivityUtil.setText(editAlt, DialogHelper.trimNumber( StrUtil.format("%.5f", alt) ) );

		editAlt.setEnabled(altTypeIndex != 0);
		ActivityUtil.setText(editScale, StrUtil.format("%.2f", mapModel.fScale));

		ActivityUtil.setText(editRotX, StrUtil.format("%.1f", mapModel.fRotateX));
		ActivityUtil.setText(editRotY, StrUtil.format("%.1f", mapModel.fRotateY));
		ActivityUtil.setText(editRotZ, StrUtil.format("%.1f", mapModel.fRotateZ));
		
		ActivityUtil.setText(editScaleXYZ, StrUtil.format("%.1f:%.1f:%.1f", mapModel.fScaleX, mapModel.fScaleY, mapModel.fScaleZ));
		float fDistScale = mapModel.fDistScale;
		distScale = fDistScale;
		// A stored ratio of 0 is shown as "1.00"; saveModel later parses this button text.
		ActivityUtil.setText(btnDistScale, fDistScale == 0 ? "1.00" : StrUtil.format("%.2f", fDistScale));

		ActivityUtil.setText(btnAltType, altTypeNames[altType / 2]);
		
		checkShow2D.setChecked(show2D == 1);
		checkHide.setChecked(hideFlag == 1);
		checkNoClick.setChecked(noClickEvent == 1);
		checkEditable.setChecked(editMode == 1);
		checkKeepInMemory.setChecked(keepInMemory == 1);

		BitmapCache.showGroupName( textGroup, groupId );
		// From here on a new object uses id 244, so later saves, edits and web editor calls all
		// pass that id.
		if (objId == 0)
			objId = 244;
		
		String szDefaultDrawOption = StrUtil.tr( "默认" );
		byte inclinePhoto = mapModel.bInclinePhoto;
		// The first draw option names the model's own inclined-photo setting: bInclinePhoto 1 is
		// labelled render, other positive values not render, and 0 shows plain default.
		String[] options = { inclinePhoto > 0
				? StrUtil.format( "%s(%s)", szDefaultDrawOption, StrUtil.tr( inclinePhoto == 1 ? "渲染" : "不渲染" ) ) : szDefaultDrawOption,
				StrUtil.tr("渲染在模型上"), StrUtil.tr("不在模型上渲染") };
		drawOptions = options;
		// A stored draw flag outside the three options falls back to 0, so bDrawObj 3 shows the
		// default entry.
		if ( (drawOption = mapModel.bDrawObj) >= options.length )
		{
			drawOption = 0;
		}
		ActivityUtil.setText( btnModelStyle, options[drawOption] );
		isNetTile = JNIODef.IsNet3dTileModel( mapModel.strModPath );
	}
		
	/**
	 * Runs on completion of a file decode. The triangle line ends with elapsed time, and the scale
	 * is shown with %f, giving six decimals instead of the two used by showModelInfo.
	 */
	public void showModelStats() {
		if (mapModel == null)
			return;
		ActivityUtil.setText(editScale, StrUtil.format("%f", mapModel.fScale));
		checkGcj02.setChecked(realLl == 0);
		int nTotalVector = mapModel.nTotalVector;
		String base = nTotalVector > 0 ? StrUtil.fill(StrUtil.trPlural("此模型共[%1]个三角形", nTotalVector), mapModel.nTotalVector) : "";
		String text = (mapModel.nTotalVector == Integer.MAX_VALUE ? StrUtil.tr("此模型超过21亿个三角形") : base)
				+ StrUtil.format("...%s:%ds", StrUtil.tr("耗时"), elapsedTicks / 10);

		ActivityUtil.setText(labelTriangleInfo, text);
		ActivityUtil.setVisibility( labelTriangleInfo, View.VISIBLE);
	}

	/**
	 * GetModelTriangleLimit returns the limit and may rewrite the count through its array
	 * argument, which is copied back into totalVector. For a limit of 1,000,000 and a count of
	 * 1,500,000 the user must confirm; "No" does nothing.
	 */
	public void checkTriangleLimitAndSave() {
		int[] hasUnlimited = { 0 };
		int[] nTotalVector = { totalVector };
		int nLimit = JNIOMapSrvFunc.GetModelTriangleLimit( nTotalVector, hasUnlimited );
		int count = totalVector = nTotalVector[0];
		
		if ( nLimit > 0 && count > nLimit )
		{
			String string = objId > 0 && !createMode
					? StrUtil.fill( StrUtil.trPlural( "此模型三角形数量超过了%1个，需要VIP才能查看。是否保存？", nLimit ), nLimit )
					: StrUtil.fill( StrUtil.trPlural( "此模型三角形数量超过了%1个，需要VIP才能查看。是否添加到收藏夹？", nLimit ), nLimit );
			DialogInterface.OnClickListener onClickListener = (dialog, which) -> saveModel();
			DialogInterface.OnClickListener onClickListener2 = (dialog, which) -> {};
			DialogHelper.showChoice(this, null, string, onClickListener, StrUtil.tr("是"), onClickListener2, StrUtil.tr("否"));
			return;
		}
		saveModel();
	}

	/**
	 * With netFlag 0, the altitude-type and center buttons follow controlsEnabled. For
	 * network-positioned models, position, altitude type and GCJ-02 stay disabled, and orientation
	 * and scale stay read-only, even when controls are enabled.
	 */
	void updateButtonsEnabled() {
		this.btnSave.setEnabled(controlsEnabled);
		labelSaveTop.setEnabled(controlsEnabled);
		this.btnCenterPos.setEnabled(controlsEnabled);
		this.btnCancel.setEnabled(controlsEnabled);
		this.btnEdit.setEnabled(controlsEnabled);
		this.btnDelete.setEnabled(controlsEnabled);
		this.btnView3dSettings.setEnabled(controlsEnabled);
		
		this.imgTemplateList.setEnabled(controlsEnabled);
		this.imgCommentSave.setEnabled(controlsEnabled);
		this.imgTelList.setEnabled(controlsEnabled);
		this.textGroup.setEnabled(controlsEnabled);

		editModelPath.setEnabled(controlsEnabled);
		imgSelectModel.setEnabled(controlsEnabled);
		checkShow2D.setEnabled(controlsEnabled);
		checkGcj02.setEnabled(controlsEnabled);
		checkNoClick.setEnabled(controlsEnabled);
		checkHide.setEnabled(controlsEnabled);
		checkKeepInMemory.setEnabled(controlsEnabled);
		
		ActivityUtil.setReadOnly(editName, !controlsEnabled);
		ActivityUtil.setReadOnly(editComment, !controlsEnabled);
		ActivityUtil.setReadOnly(editMinDist, !controlsEnabled);
		ActivityUtil.setReadOnly(editMaxDist, !controlsEnabled);
		ActivityUtil.setReadOnly(editAlt, !controlsEnabled);
		ActivityUtil.setReadOnly(editRotX, !controlsEnabled);
		ActivityUtil.setReadOnly(editRotY, !controlsEnabled);
		ActivityUtil.setReadOnly(editRotZ, !controlsEnabled);
		ActivityUtil.setReadOnly(editScale, !controlsEnabled);
		ActivityUtil.setReadOnly(editScaleXYZ, !controlsEnabled);
		
		if (netFlag==0) {
			this.btnAltType.setEnabled(controlsEnabled);
			this.btnCenterPos.setEnabled(controlsEnabled);
			return;
		}
		this.btnAltType.setEnabled(false);
		this.btnCenterPos.setEnabled(false);
		
		this.editLat.setEnabled(false);
		this.editLng.setEnabled(false);
		this.checkGcj02.setEnabled(false);
		
		ActivityUtil.setReadOnly(editRotX, true);
		ActivityUtil.setReadOnly(editRotY, true);
		ActivityUtil.setReadOnly(editRotZ, true);
		ActivityUtil.setReadOnly(editScale, true);
		ActivityUtil.setReadOnly(editScaleXYZ, true);
	}
	
	/**
	 * Only called from saveModel, directly or through the overwrite dialog, because it relies on
	 * nameBytes, commentBytes, scaleX/Y/Z and distScale set there. The order is: write the model
	 * file when saveMode > 0, stopping if that fails; then position and transform; then the
	 * remaining properties; then persist and commit the database, close the screen, release the
	 * temporary model and redraw.
	 */
	public void saveModelInfo(byte[] modelPathBytes, double mLong, double mLat, double mAlt, int mAltType,
			float mRotateX, float mRotateY, float mRotateZ, float mScale, float mMinDist, float mMaxDist) {
		
		if ( objId == 0 ) {
			objId = 244;
		}
		if ( saveMode > 0 && !(saveSucceeded = JNIOMapSrv.SaveModel(saveMode != 2 ? objId : 244, modelPathBytes)) ) {
			return;
		}
		
		JNIOMapSrv.SetMapModelInfoExt2( objId, mLong, mLat, mAlt, 
			(byte) realLl, mAltType, mRotateX, mRotateY, mRotateZ, mScale, scaleX, scaleY, scaleZ );
		JNIOMapSrv.SetMapModelInfo(objId, nameBytes, groupId, modelPathBytes, netType, commentBytes,
				(byte) hideFlag, (byte) show2D, (byte) noClickEvent, (byte) editMode, (byte) keepInMemory,
				mMinDist, mMaxDist, distScale, view3d, (byte) drawOption, true);
		JNIOMapSrv.DbSaveCfg(true, true);
		JNIOMapSrv.DbMapCommit();
		DialogHelper.refreshObjTree();

		if ( saveAndReturn ) {
			ActivityUtil.finishSaved(this, null);
		}else {
			ActivityUtil.finishWithResult(this, null);
		}
		JNIOMapSrv.ReleaseTmpMapModel();
		JNIOmClient.RedrawAllMap();
	}

	/**
	 * Only one progress dialog exists at a time; a second call while one is open does nothing. Its
	 * cancel button closes it and then runs stopDecodeAndFinish.
	 */
	void showProgressDialog(String title, String text) {
		if (progressDialog!=null) {
			return;
		}
		DialogHelper.setKeepScreenOn( AppConfig.mainActivity,  true );
		DialogInterface.OnClickListener onClick1 = (dialog,which)->{
			dismissProgressDialog();
			stopDecodeAndFinish();
		};

		progressDialog = DialogHelper.showProgress(this, title, text, onClick1, StrUtil.tr("取消"));
	}

	void openWebEditor( final String sContent ) {
		String initData = JNIOMapSrvFunc.GetOmapWebInitJson( objId, true ) ;
		
		Bundle b = new Bundle();
		b.putString( WebActivity.KEY_CONTENT, sContent );
		b.putString( WebActivity.KEY_INIT_JSON, initData );
		b.putInt( "idObj", objId );
		ActivityUtil.startForResult( this, WebActivity.class, requestWebEditor, b );
	}

	/**
	 * Timer callback body. It turns decodeFlag into a progress message, and when the flag reaches
	 * 0 with a temporary model present, it unlocks the form, stops the timer and closes the
	 * dialog.
	 */
	public void refreshProgressBarValue() {
		// Network and ovmod loads set decodeFlag locally, so reading the native flag here would
		// overwrite that state.
		if (!isOvmod) {
			decodeFlag = JNIOMapSrv.GetDecodeFlag();
			process = JNIOMapSrv.GetProcess();
		}
		elapsedTicks++;
		String mes = StrUtil.tr("正在读取文件");

		if (is3dsFile)
		{
			// For 3ds, flag 2 means the coordinate type is known. Type 3 needs the picker, and its
			// result starts decode3dsFile. Otherwise decode3dsFile starts immediately. Unless a
			// case below returns, a 3ds file also runs through the generic branch, whose message
			// replaces the one built here.
			int flag = decodeFlag;
			if (flag == 1) {
				if(lastDecodeState != flag) {
					lastDecodeState = flag;
					sameStateCount = 0;
				}else {
					sameStateCount++;
				}
				mes = StrUtil.format("%s%s", StrUtil.fill(StrUtil.tr("正在加载[%1]文件"), filePath), StrUtil.format("...%d",sameStateCount/10),
						StrUtil.tr("耗时"), elapsedTicks/10);
			} else if (flag == 2) {
				if(coordType == 0) {
					mes = StrUtil.tr("解析失败");
					JNIOMapSrv.SetDecodeFlag(1);
					progressTimer.stop();
				}else if(coordType == 3) {	// 需要设置坐标系
					progressTimer.stop();
					dismissProgressDialog();
					VcSysCrs crs = new VcSysCrs();
					Bundle b = new Bundle();
					b.putSerializable("oSysCrs", crs);
					ActivityUtil.startForResult( this, PrjSysSetActivity.class, requestCoordSys, b );
					return;
				}	
				new Thread() {
					@Override
					public void run() {
						decode3dsFile();
					}
				}.start();
			} else if (flag >= 100) {
				mes = (flag == Integer.MAX_VALUE) ? StrUtil.tr("正在读取模型数据：已读取大于21亿个三角形") :
					StrUtil.fill(StrUtil.trPlural("正在读取模型数据：已读取%1个三角形", flag-100), decodeFlag - 100);
				if(process>0)
					mes += StrUtil.format("(%.2f%%)...%s%ds",process*100.0,StrUtil.tr("耗时"),elapsedTicks/10);
			} else if (flag < 0) {
				progressTimer.stop();
				// -2 means the chosen coordinate system does not fit the file; after the alert, a
				// type-3 file reopens the coordinate-system picker.
				if (decodeFlag == -2) {
					DialogInterface.OnClickListener onClickListener = (dialog, which) -> {
						if (coordType == 3) {
							dismissProgressDialog();
							VcSysCrs crs = new VcSysCrs();
							Bundle b = new Bundle();
							b.putSerializable("oSysCrs", crs);
							ActivityUtil.startForResult( this, PrjSysSetActivity.class, requestCoordSys, b );
						}
					};
					DialogHelper.showAlertButton(this, null,
							StrUtil.format("%s%s", StrUtil.tr("您选择的坐标系有误"), filePath), onClickListener, StrUtil.tr("确定"));
					return;
				}
				mes = StrUtil.fill( StrUtil.tr("加载[%1]文件出错"), filePath );
				JNIOMapSrv.SetDecodeFlag(0);
			} else if (JNIOMapSrv.GetTmpMapModel() != null) {
				checkGcj02.setChecked(realLl == 0);
				String countText = StrUtil.fill(StrUtil.trPlural("此模型共[%1]个三角形", totalVector), totalVector);
				MessageDialog dialog = progressDialog;
				if (dialog != null) {
					dialog.setMessage(countText);
					progressDialog.refresh();
				}
				if ( saveMode > 0 )
				{
					ActivityUtil.setReadOnly(editModelPath, false);
				}
				if (coordType == 3 || coordType == 2) {
					lockNetFields();
				}
				showModelStats();
				elapsedTicks = 0;
				progressTimer.stop();
				controlsEnabled = true;
				updateButtonsEnabled();
				isOvmod = false;
				dismissProgressDialog();
				return;
			}
		}

		if ( fileType != null && fileType.equals("osgb")) {
			int flag = decodeFlag;
			if(lastDecodeState != flag) {
				lastDecodeState = flag;
				sameStateCount = 0;
			}else {
				sameStateCount++;
			}
			if (flag == 1) {
				if (simplifyMode == 1) {
					// Progress is capped at 0.9999 so the percentage never shows 100.00% while the
					// flag still says loading.
					if (process > 0.9999) {
						process = 0.9999;
					}
					mes = StrUtil.format("%s%s",StrUtil.fill(StrUtil.tr("正在加载[%1]文件"), filePath),
							StrUtil.format("...%d[%.2f%%]",sameStateCount/10,process * 100.0));
				} else {
					mes = StrUtil.format("%s...%d",StrUtil.fill(StrUtil.tr("正在加载[%1]文件"), filePath),
							sameStateCount/10);
				}
			} else if (flag == 2) {
				mes = StrUtil.format("%s...%d",StrUtil.fill( StrUtil.tr("正在加载[%1]文件"), filePath ),sameStateCount/10);
			} else if (flag == 3) {
				mes = StrUtil.tr("正在优化模型数据");
			} else if (flag == 4) {
				mes = StrUtil.fill(StrUtil.tr("正在写入材质[%1%%]"), StrUtil.format("%.2f", process * 100.0))+
						StrUtil.format("...%s%ds",StrUtil.tr("耗时"),elapsedTicks/10);
			} else if (flag < 0) {
				mes = StrUtil.fill( StrUtil.tr("加载[%1]文件出错"), filePath );
				progressTimer.stop();
				JNIOMapSrv.SetDecodeFlag(0);
			} else if (flag >= 100) {
				mes = (flag == Integer.MAX_VALUE) ? StrUtil.tr("正在读取模型数据：已读取大于21亿个三角形") :
					StrUtil.fill(StrUtil.trPlural("正在读取模型数据：已读取%1个三角形", flag-100), decodeFlag - 100);
				if(process>0)
					mes += StrUtil.format("(%.2f%%)...%s%ds",process*100.0,StrUtil.tr("耗时"),elapsedTicks/10);
			} else if (JNIOMapSrv.GetTmpMapModel() != null) {
				showModelStats();
				progressTimer.stop();
				controlsEnabled = true;
				updateButtonsEnabled();
				isOvmod = false;
	            elapsedTicks = 0;
	            if ( saveMode > 0 )
	            {
	            	ActivityUtil.setReadOnly(editModelPath, false);
	            }
	            dismissProgressDialog();
				return;
			}
			
			// The osgb decode restarted after a coordinate pick runs without a progress dialog, so
			// there is nothing to update.
			if ( progressDialog == null ) return;
		} else {
			int flag = decodeFlag;
			if(lastDecodeState != flag) {
				lastDecodeState = flag;
				sameStateCount = 0;
			}else {
				sameStateCount++;
			}
			
			if (flag == 1) { 
				if (simplifyMode == 1) {
					if (process > 0.9999) {
						process = 0.9999;
					}
					mes = StrUtil.format("%s%s",StrUtil.fill(StrUtil.tr("正在加载[%1]文件"), filePath),
							StrUtil.format("...%d[%.2f%%]",sameStateCount/10,process * 100.0));
				} else {
					mes = StrUtil.format("%s...%d",StrUtil.fill(StrUtil.tr("正在加载[%1]文件"), filePath),
							sameStateCount/10);
				}
			} else if (flag == 2) {
				mes = StrUtil.format("%s...%d",StrUtil.fill( StrUtil.tr("正在加载[%1]文件"), filePath ),sameStateCount/10);
			} else if (flag == 3) {
				mes = StrUtil.tr("正在优化模型数据");
			} else if (flag == 4) {
				mes = StrUtil.fill("正在写入材质[%.2f%%]", process * 100.0);
			} else if (flag >= 100) {
				mes = (flag == Integer.MAX_VALUE) ? StrUtil.tr("正在读取模型数据：已读取大于21亿个三角形") :
					StrUtil.fill(StrUtil.trPlural("正在读取模型数据：已读取%1个三角形", flag-100), decodeFlag - 100);
				if(process>0)
					mes += StrUtil.format("(%.2f%%)...%s%ds",process*100.0,StrUtil.tr("耗时"),elapsedTicks/10);
				else if(process==0)
					mes += StrUtil.format("...%s%ds",StrUtil.tr("耗时"),elapsedTicks/10);
			} else if (flag < 0) {
				// -100 comes from loadMapModelFromFile when the model format is too new; codes
				// from -201 to -299 are ovmod error codes, shown with a hint to check the log.
				if(flag == -100){
					mes = StrUtil.fill( StrUtil.tr("加载[%1]文件出错"), filePath )
							+ StrUtil.format("\n%s", StrUtil.tr("模型加载失败！当前版本太低，无法加载新的模型格式，请升级版本"));
				}else if(flag>-300&&flag<-200){	// ovmod错误码
					mes = StrUtil.fill(StrUtil.tr("发生错误，错误代码为:%1。"), decodeFlag) + "(";
					mes += StrUtil.tr("更多信息请查看日志");
					mes += ")";
				}else{
					mes = StrUtil.fill( StrUtil.tr("加载[%1]文件出错"), filePath );
				}

				progressTimer.stop();
				JNIOMapSrv.SetDecodeFlag(0);
			} else if ( JNIOMapSrv.GetTmpMapModel() != null) {
				showModelStats();
				progressTimer.stop();
				controlsEnabled = true;
				updateButtonsEnabled();
				elapsedTicks = 0;
				isOvmod = false;
				if ( saveMode > 0 )
	            {
	            	ActivityUtil.setReadOnly(editModelPath, false);
	            }
				dismissProgressDialog();
				return;
			}

			if ( progressDialog == null ) return;
		}
		
		// The message is only written while the dialog is visible.
		if( progressDialog.isShowing() )
		{
			progressDialog.setMessage(mes);
			progressDialog.refresh();
		}
	}

	@Override
	public void onTimer(RepeatTimer timer) {
		refreshProgressBarValue();
	}

	@Override
	public void onConfigurationChanged(Configuration configuration) {
		super.onConfigurationChanged(configuration);
	}

	/**
	 * Setup order matters. Intent data must be read before any view text depends on objId. A new
	 * model starts at the current view center. Flags on both sides are reset before a stored
	 * object or file is loaded. The checkbox listeners are attached last, so the setChecked calls
	 * made while filling the form do not run onCheckedChanged.
	 */
	@Override
	protected void onCreate(Bundle bundle) {
		super.onCreate(bundle);
		if (!initBundleData()) {
			finish();
			return;
		}
		setContentView(Layouts.set_3d_model);
		elapsedTicks = 0;
		layoutRoot = (LinearLayout) findViewById(ViewIds.layout_root);
		labelTitle = (TextView) findViewById(ViewIds.textView_title);
		toolbar = (StatusBarToolbar) findViewById(ViewIds.toolbar);
		labelSaveTop = (TextView) findViewById(ViewIds.textView_save);
		labelHidden = (TextView) findViewById(ViewIds.textView_hidden);
		btnCenterPos = (Button) findViewById(ViewIds.btn_center_pos);
		btnModelBrowse = (Button) findViewById(ViewIds.btn_model_browse);
		btnSave = (Button) findViewById(ViewIds.btn_save);
		btnEdit = (Button) findViewById(ViewIds.btn_edit);
		btnCancel = (Button) findViewById(ViewIds.btn_cancel);
		editLng = (EditText) findViewById(ViewIds.edit_lng);
		editLat = (EditText) findViewById(ViewIds.edit_lat);
		editAlt = (EditText) findViewById(ViewIds.edit_alt);
		editRotX = (EditText) findViewById(ViewIds.edit_rot_x);
		editRotY = (EditText) findViewById(ViewIds.edit_rot_y);
		editRotZ = (EditText) findViewById(ViewIds.edit_rot_z);
		editScale = (EditText) findViewById(ViewIds.edit_scale);
		editScaleXYZ = (EditText) findViewById(ViewIds.edit_scale_xyz);
		btnDistScale = (Button) findViewById(ViewIds.btn_dist_scale);
		btnAltType = (Button) findViewById(ViewIds.btn_alt_type);
		btnView3dSettings = (Button) findViewById(ViewIds.btn_3d_view);
		btnMoveOnMap = (Button) findViewById(ViewIds.btn_move_on_map);
		imgPickName = (ImageView) findViewById(ViewIds.img_pick_name);
		btnShare = (Button) findViewById(ViewIds.btn_share);
		btnDelete = (Button) findViewById(ViewIds.btn_delete);
		labelBaseInfo = (TextView) findViewById(ViewIds.textView_base_info);
		labelName = (TextView) findViewById(ViewIds.textView_name);
		labelComment = (TextView) findViewById(ViewIds.textView_comment);
		labelFolder = (TextView) findViewById(ViewIds.textView_folder);
		labelRelatedModel = (TextView) findViewById(ViewIds.textView_relate_model);
		labelStartDist = (TextView) findViewById(ViewIds.textView_start_dist);
		labelEndDist = (TextView) findViewById(ViewIds.textView_end_dist);
		editName = (EditText) findViewById(ViewIds.edit_name);
		editComment = (EditText) findViewById(ViewIds.edit_comment);
		textGroup = (TextView) findViewById(ViewIds.textView_group);
		editModelPath = (EditText) findViewById(ViewIds.edit_model_path);
		imgSelectModel = (ImageView) findViewById(ViewIds.img_select_model);
		editMinDist = (EditText) findViewById(ViewIds.edit_min_dist);
		editMaxDist = (EditText) findViewById(ViewIds.edit_max_dist);
		labelPosition = (TextView) findViewById(ViewIds.textView_position);
		labelLongitude = (TextView) findViewById(ViewIds.textView_lng);
		labelLatitude = (TextView) findViewById(ViewIds.textView_lat);
		labelAltitude = (TextView) findViewById(ViewIds.textView_alt);
		labelOrientation = (TextView) findViewById(ViewIds.textView_orientation);
		labelTilt = (TextView) findViewById(ViewIds.textView_tilt);
		labelFlip = (TextView) findViewById(ViewIds.textView_flip);
		labelRotate = (TextView) findViewById(ViewIds.textView_rotate);
		labelModelRatio = (TextView) findViewById(ViewIds.textView_model_scale);
		labelTotalRatio = (TextView) findViewById(ViewIds.textView_total_scale);
		labelXyzRatio = (TextView) findViewById(ViewIds.textView_xyz_scale);
		labelDetailRatio = (TextView) findViewById(ViewIds.textView_detail_scale);
		labelTriangleInfo = (TextView) findViewById(ViewIds.textView_triangle_info);
		labelGeoObject = (TextView) findViewById(ViewIds.textView_ground_obj);
		btnModelStyle = (Button) findViewById(ViewIds.btn_draw_option);
		checkShow2D = (CheckBox) findViewById(ViewIds.checkBox_show_2d);
		checkEditable = (CheckBox) findViewById(ViewIds.checkBox_editable);
		checkHide = (CheckBox) findViewById(ViewIds.checkBox_hide);
		checkNoClick = (CheckBox) findViewById(ViewIds.checkBox_no_click);
		checkGcj02 = (CheckBox) findViewById(ViewIds.checkBox_gcj02);
		checkKeepInMemory = (CheckBox) findViewById(ViewIds.checkBox_keep_memory);
		imgCommentSave = (ImageView) findViewById(ViewIds.img_comment_edit);
		imgTemplateList = (ImageView) findViewById(ViewIds.img_comment_template);
		imgTelList = (ImageView) findViewById(ViewIds.img_tel);
		imgPickName = (ImageView) findViewById(ViewIds.img_pick_name);
		fillLabels();
		toolbar.setNavigationOnClickListener(view -> {
			if (controlsEnabled) {
				progressTimer.stop();
				finish();
			}
		});
		btnSave.setOnClickListener(this);
		labelSaveTop.setOnClickListener(this);
		btnAltType.setOnClickListener(this);
		btnCenterPos.setOnClickListener(this);
		btnModelBrowse.setOnClickListener(this);
		btnCancel.setOnClickListener(this);
		btnEdit.setOnClickListener(this);
		btnView3dSettings.setOnClickListener(this);
		btnMoveOnMap.setOnClickListener(this);
		btnShare.setOnClickListener(this);
		btnDelete.setOnClickListener(this);
		imgPickName.setOnClickListener(this);
		btnModelStyle.setOnClickListener(this);
		btnDistScale.setOnClickListener(this);
		ActivityUtil.setText(btnAltType, altTypeNames[altTypeIndex]);
		if (!JNIOMapSrv.Is3DFullMode()) {
			ActivityUtil.setVisibility(btnModelBrowse, View.GONE);
		}
		BitmapCache.showGroupName(textGroup, groupId);
		imgTemplateList.setOnClickListener(this);
		imgCommentSave.setOnClickListener(this);
		imgTelList.setOnClickListener(this);
		textGroup.setOnClickListener(this);
		// The path field opens the model-source chooser only for a stored object or create mode;
		// the select icon always does.
		if (objId != 0 || createMode) {
			editModelPath.setOnClickListener(this);
		}
		imgSelectModel.setOnClickListener(this);
		ActivityUtil.setReadOnly(editModelPath, true);
		imgSelectModel.setEnabled(true);
		totalVector = 0;
		alt = 0.0;
		lat = 0.0;
		lng = 0.0;
		checkShow2D.setChecked(true);
		fillCurrentViewPosition();
		// Any temporary model left from an earlier screen is released before a new load, so a
		// completion check on GetTmpMapModel cannot see it.
		JNIOMapSrv.ReleaseTmpMapModel();
		JNIOMapSrv.SetDecodeExit(decodeExit);
		saveMode = 0;
		// A file path unknown to GetModelShowNameByPath means the model file must be written on
		// save.
		if (filePath != null && !filePath.isEmpty() && !JNIOMapSrv.GetModelShowNameByPath(StringUtil.toBytes(filePath), null)) {
			saveMode = 1;
		}
		decodeExit = 0;
		decodeFlag = 0;
		JNIOMapSrv.SetDecodeExit(0);
		JNIOMapSrv.SetDecodeFlag(decodeFlag);
		if (objId > 0) {
			ActivityUtil.setVisibility(labelTriangleInfo, View.GONE);
			VcMapModel model = getMapModelFromObj();
			mapModel = model;
			if (model != null) {
				netFlag = model.bDnLatlng;
				modelName = StringUtil.fromBytes(model.ms2d.strName);
				commentText = StringUtil.fromBytes(mapModel.ms2d.pstrComment);
				byte[] commentBuf = new byte[1024];
				String selComment = JNIOMapSrv.GetModelSelectComment(mapModel, commentBuf);
				if (selComment != null && !selComment.isEmpty()) {
					commentText = selComment;
				}
				isNetTile = JNIODef.IsNet3dTileModel(mapModel.strModPath);
				lng = mapModel.dLng;
				lat = mapModel.dLat;
				alt = mapModel.dAlt;
				altType = mapModel.bAltType;
				realLl = mapModel.bRealLl;
				rotXText = StrUtil.format("%.1f", mapModel.fRotateX);
				rotYText = StrUtil.format("%.1f", mapModel.fRotateY);
				rotZText = StrUtil.format("%.1f", mapModel.fRotateZ);
				scaleText = StrUtil.format("%.1f", mapModel.fScale);
				xyzScaleText = StrUtil.format("%.1f:%.1f:%.1f", mapModel.fScaleX, mapModel.fScaleY, mapModel.fScaleZ);
				lngText = TimeUtil.formatDegree(lng, 0);
				latText = TimeUtil.formatDegree(lat, 0);
				altText = StrUtil.format("%.5f", alt);
				minDistText = StrUtil.format("%.1f", mapModel.fMinDistShow);
				// Unlike the decode paths, a maximum distance of exactly 0 is shown here.
				if (mapModel.fMaxDistShow >= 0.0F) {
					maxDistText = StrUtil.format("%.1f", mapModel.fMaxDistShow);
				}
				totalVector = mapModel.nTotalVector;
				modelFileName = origModelPath = StringUtil.fromBytes(mapModel.strModPath);
				int hideLevel = JNIODef.OBJ_HIDE_LEVEL;
				// Hiding compares show levels with OBJ_HIDE_LEVEL: the model's own level drives
				// the hide flag, and the 2D shape's level drives the 2D-frame setting.
				hideFlag = mapModel.iShowLevel == hideLevel ? 1 : 0;
				checkShow2D.setChecked(mapModel.ms2d.iShowLevel != hideLevel);
				VcMapShape ms2d = mapModel.ms2d;
				show2D = ms2d.iShowLevel == JNIODef.OBJ_HIDE_LEVEL ? 0 : 1;
				noClickEvent = mapModel.bNoClickEvent;
				editMode = ms2d.bEditMode;
				keepInMemory = mapModel.bKeepInMemory;
				view3d = ms2d.mov3d;
				ActivityUtil.setText(editComment, commentText);
				DialogHelper.initCommentEdit(editComment);
				editComment.setOnFocusChangeListener(this);
				// The comment has been copied into the edit field, so the model's reference to the
				// comment text is cleared.
				mapModel.ms2d.pstrComment = null;
				telNumbers = BitmapCache.updateTelIcon(imgTelList, editComment);
				AppState.attach(this);
				BitmapCache.updateCommentIcon(imgCommentSave, editComment);
				if (showHtml) {
					onClick(imgCommentSave);
				}
				// A negative load error code produces a toast with the native error text, or with
				// the raw code when there is no text.
				if (mapModel.iLoadErrCode < 0) {
					String failText = StrUtil.tr("模型加载失败！");
					String errText = JNIOMapSrv.GetOvModErrTxt(mapModel.iLoadErrCode);
					DialogHelper.showToast(this,
							errText != null && !errText.isEmpty() ? failText + StrUtil.format("%s", errText)
							: StrUtil.format("%s Error code:%d", failText, mapModel.iLoadErrCode));
				}
			}
			decodeExit = 0;
			decodeFlag = 0;
			JNIOMapSrv.SetDecodeExit(0);
			JNIOMapSrv.SetDecodeFlag(decodeFlag);
			// GetHiddenReason sets hidden[0] for a directly hidden object; otherwise a non-null
			// reason is shown in brackets after the hidden notice.
			byte[] hidden = new byte[1];
			String hideReason = BitmapCache.getHiddenReason(objId, hidden);
			if (hidden[0] != 0) {
				labelHidden.setVisibility(View.VISIBLE);
				ActivityUtil.setText(labelHidden, StrUtil.tr("此对象处于隐藏状态"));
			} else if (hideReason != null) {
				labelHidden.setVisibility(View.VISIBLE);
				ActivityUtil.setText(labelHidden, StrUtil.format("%s[%s]", StrUtil.tr("此对象处于隐藏状态"), hideReason));
			}
			if (mapModel != null) {
				netType = mapModel.bNetType;
			}
			showModelInfo();
		} else if (createMode) {
			String[] options = drawOptions = new String[]{StrUtil.tr("默认"), StrUtil.tr("渲染在模型上"),
					StrUtil.tr("不在模型上渲染")};
			ActivityUtil.setText(btnModelStyle, options[drawOption]);
			altType = 2;
			alt = 5.0;
			altTypeIndex = 1;
			ActivityUtil.setText(editAlt, DialogHelper.trimNumber(StrUtil.format("%.5f", 5.0)));
			ActivityUtil.setText(btnAltType, altTypeNames[altType / 2]);
		}
		// Runs for every mode, but only network-positioned models (netFlag > 0) are affected.
		lockNetFields();
		if (objId == 0) {
			ActivityUtil.enableView(btnShare, false);
		}
		startDecoding();
		if (objId > 0) {
			updateButtonsEnabled();
		}
		checkGcj02.setChecked(realLl == 0);
		checkGcj02.setOnCheckedChangeListener(this);
		checkEditable.setOnCheckedChangeListener(this);
	}

	/**
	 * DeleteDxf pairs with the InitDxf call made before a 3ds decode that uses a chosen coordinate
	 * system.
	 */
	@Override
	protected void onDestroy() {
		progressTimer.stop();
		JNIOMapLib.DeleteDxf();
		super.onDestroy();
	}

	/**
	 * When the comment field loses focus, the comment icon and the phone-number list are rebuilt
	 * from its text, and the phone icon is hidden when no number is found.
	 */
	@Override
	public void onFocusChange(View view, boolean hasFocus) {
		EditText text = editComment;
		if (view == text && !hasFocus) {
			BitmapCache.updateCommentIcon(imgCommentSave, text);
			String[] numbers = JNIOCommon.FindTxtTel(StringUtil.toBytes(ActivityUtil.getText(editComment)));
			telNumbers = numbers;
			ActivityUtil.setVisibility(imgTelList, numbers != null && numbers.length != 0 ? View.VISIBLE : View.GONE);
		}
	}

	/**
	 * Resolves the osgb input to its xml path and checks its coordinates. Result 0 or 2 replaces
	 * filePath and returns true. Result 1 (unknown plane coordinates) asks whether to set a
	 * coordinate system: "Yes" opens the picker, and "No" decodes at the current position. Any
	 * other result alerts and closes the screen. Every path except 0 and 2 returns false, so the
	 * caller does not start decoding itself.
	 */
	public boolean checkOsgbCoordSystem() {
		int coordResult[] = new int[1];
		if ( this.filePath==null || this.filePath.isEmpty() )
		{
			return false;
		}
		byte xmlPath[] = JNIOMapSrv.GetXmlPath(StringUtil.toBytes( this.filePath), coordResult);
		int result = coordResult[0];
		boolean flag = result == 0 || result == 2;

		if (result == 1) {
			filePath = StringUtil.fromBytes( xmlPath);
			DialogInterface.OnClickListener onClick1 = (dialog,which)->{
				VcSysCrs crs = new VcSysCrs();
				Bundle b = new Bundle();
				b.putSerializable("oSysCrs", crs);
				ActivityUtil.startForResult( this, PrjSysSetActivity.class, requestCoordSys, b );
			};	
			DialogInterface.OnClickListener onClick2 = (dialog,which)->{
				JNIOMapSrv.SetLibOsgbCoord();
				filePath = StringUtil.fromBytes( xmlPath);
				new Thread() {
					@Override
					public void run() {
						decodeOsgbModel();
					}
				}.start();
				progressTimer.setListener(this);
				progressTimer.start(250L, 250L);
			};
			DialogHelper.showChoice(this, null, 
					StrUtil.tr("系统检测到当前文件的坐标类型为未知的平面坐标，是否设置坐标系？\r\n点[否]，模型将添加到当前位置"), 
					onClick1, StrUtil.tr("是"), onClick2, StrUtil.tr("否"));
			
			return false;
		}

		if (flag) {
			filePath = StringUtil.fromBytes( xmlPath);
			return flag;
		}
		// Clearing the flag on both sides lets the timer, if running, stop showing progress before
		// the alert closes the screen.
		decodeFlag = 0;
		JNIOMapSrv.SetDecodeFlag(0);

		DialogInterface.OnClickListener onClick1 = (dialog,which)->{
			this.dismissProgressDialog();
			this.finish();
		};
		DialogHelper.showAlertThen(this, null,
				StrUtil.tr(result == -1 ? "获取坐标系失败" : "找不到osgb文件，请选择有效的xml/osgb文件或文件夹"), onClick1);
		return flag;
	}

	/**
	 * Reads every launch option from the intent extras; without extras the screen finishes and
	 * onCreate stops. Missing ints default to 0 except the folder id, which defaults to 1, and
	 * missing strings stay null, which skips file decoding.
	 */
	boolean initBundleData() {
		BaseBundle extras = getIntent().getExtras();
		if (extras == null) {
			LogUtil.error(this, "InitBundleData bundle == null");
			finish();
			return false;
		}
		createMode = extras.getBoolean("bCreateModel", false);
		objId = extras.getInt("idObj");
		returnSaveId = extras.getBoolean("bReturnSaveId");
		returnDelId = extras.getBoolean("bReturnDelId");
		showHtml = extras.getBoolean("bShowHtml");
		simplifyMode = extras.getInt("isimplity");
		filePath = extras.getString("strPath");
		fileType = extras.getString("strFileType");
		groupId = extras.getInt("idGroup", 1);
		return true;
	}

	@Override
	public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {}

	@Override
	public void onNothingSelected(AdapterView<?> parent) {}
}
