/*
 * Edits one map mark, identified by the idObj extra, on a settings screen. onCreate reads the
 * extras, finds the views, sets labels and then calls loadMarkInfo, which fills the shared sign
 * field; every later handler reads and changes sign, so listeners are only attached after that
 * load succeeds. Choice dialogs change index fields in place. Icon, folder, template, HTML
 * comment, event, font, attachment, compass and 3D edits open child activities, and their results
 * come back to onActivityResult by request code. saveMark turns the form and sign into attribute
 * objects and writes them through either the company cloud favorites API or the local object tree.
 */
package com.aldador.aldadorMap;

import android.content.DialogInterface;
import android.content.Intent;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.view.KeyEvent;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.appcompat.widget.Toolbar;

import com.aldador.aldadorLib.ActivityHelper;
import com.aldador.aldadorLib.StringRes;
import com.tencent.mm.opensdk.modelmsg.SendMessageToWX;
import com.tencent.mm.opensdk.modelmsg.WXFileObject;
import com.tencent.mm.opensdk.modelmsg.WXMediaMessage;
import com.tencent.mm.opensdk.openapi.IWXAPI;
import com.tencent.mm.opensdk.openapi.WXAPIFactory;

import java.io.File;
import java.net.URLEncoder;
import java.util.ArrayList;

/**
 * Acts as the click listener for every registered view and the focus listener for the comment
 * field; onClick decides what each view does.
 */
public class MapMarkSetActivity extends BaseActivity2 implements View.OnClickListener, View.OnFocusChangeListener {
	Toolbar toolbar;
	TextView titleText;
	TextView titleRight;
	Button okButton;
	TextView nameLabel;
	EditText nameEdit;
	TextView commentLabel;
	ImageView commentTempImage;
	ImageView commentHtmlImage;
	ImageView commentPhoneImage;
	EditText commentEdit;
	TextView groupLabel;
	TextView groupEdit;
	TextView attachLabel;
	TextView attachEdit;
	TextView iconLabel;
	LinearLayout picLayout;
	ImageButton picButton;
	TextView txtTypeLabel;
	Button txtTypeButton;
	ImageView txtTypeImage;
	Button setStyleButton;
	LinearLayout setStyleLayout;
	LinearLayout timeLayout;
	LinearLayout createTimeLayout;
	LinearLayout changeTimeLayout;
	TextView markCreateTimeLabel;
	TextView markChangeTimeLabel;
	TextView createTimeEdit;
	TextView changeTimeEdit;
	TextView overlayLabel;
	Button overlayButton;
	LinearLayout distLayout;
	TextView distLabel;
	EditText distEdit;
	TextView showLevelLabel;
	Button showLevelButton;
	TextView txtStaLabel;
	Button txtStaButton;
	TextView gpsEventLabel;
	Button gpsEventButton;
	ImageView gpsEventImage;
	Button setEventButton;
	LinearLayout setEventLayout;
	TextView clickEventLabel;
	Button clickEventButton;
	Button setRouteBeginButton;
	TextView setRouteBeginLabel;
	Button setRouteEndButton;
	TextView setRouteEndLabel;
	Button showSignatureButton;
	TextView showSignatureLabel;
	Button delSignatureButton;
	TextView delSignatureLabel;
	Button shareFndButton;
	TextView shareFndLabel;
	Button saveButton;
	TextView saveLabel;
	Button searchClassButton;
	TextView searchClassLabel;
	Button delButton;
	TextView delLabel;
	Button getLatlngButton;
	TextView getLatlngLabel;
	Button shareSmsButton;
	TextView shareSmsLabel;
	Button extAppButton;
	Button mapAppDirButton;
	TextView extAppLabel;
	TextView mapAppDirLabel;
	Button threeDButton;
	Button mapAppMarkButton;
	TextView mapAppMarkLabel;
	TextView fileStrText;
	Button markGenObjButton;
	LinearLayout markGenObjLayout;
	LinearLayout lastLineLayout;
	TextView markGenObjLabel;
	Button viewQrButton;
	TextView viewQrLabel;
	Button entireMoveButton;
	TextView entireMoveLabel;
	ImageView moreImage;
	LinearLayout moreLayout;
	LinearLayout deleteSignatureLayout;
	LinearLayout showSignatureLayout;
	LinearLayout mapAppDirLayout;
	LinearLayout mapAppDirLayout1;
	ImageView insertEndImage;
	VcMapObj3DView mov3dView;

	/**
	 * Id of the edited mark. initBundleData rejects 0, and saveMark can replace it with the id
	 * returned when a temporary object is stored.
	 */
	int objId = 0;
	/**
	 * Folder the mark is saved into. loadMarkInfo sets it, the folder picker result (request 101)
	 * can replace it, and it is passed to saving, to finishing with an id and to the
	 * keep-last-group setting.
	 */
	int groupId = 0;
	/**
	 * Name from the strObjName extra; when it is not empty it is shown in nameEdit instead of the
	 * stored name.
	 */
	String objName = "";
	boolean returnSaveId = false; //是否在保存成功后返回对象ID，而不是返回地图窗口
	boolean returnDelId = false; //是否在删除成功后返回删除对象ID
	/**
	 * Set from the bShowHtml extra; when true, onCreate opens the HTML comment editor at once.
	 */
	boolean showHtml = false;
	/**
	 * Set in onCreate when the attachment id is a compass id. The attachment row then opens the
	 * compass screen (request 24006) instead of the attachment screen.
	 */
	boolean isCompass = false;
	/**
	 * Only matters for a temporary objId: leaving without saving then deletes the object from the
	 * tree (see exitWithCleanup).
	 */
	boolean autoDelTmp = false;
	/**
	 * Mark data loaded by loadMarkInfo and null before that. onClick, showIcon and the visibility
	 * helpers dereference it, so they may only run after a successful load.
	 */
	VcMapSign sign = null;
	/**
	 * Phone numbers found in the comment text. They are refreshed whenever the comment may have
	 * changed, and the phone icon does nothing while this is null or empty.
	 */
	String[] telNumbers = null;
	/**
	 * Buffers loaded for the HTML comment editor. openCommentHtml and onDestroy release both of
	 * them through DeleteLoadCommentHtmlAttachment and then null them.
	 */
	byte[] commentHtmlData = null;
	byte[] commentHtmlOmapData = null;
	/**
	 * The position in this array is the stored iTxtType. Index 3, the custom style, is the only
	 * one that shows the style button row.
	 */
	final String[] txtTypeNames = { 
		StringRes.get("不显示名称"),
		StringRes.get("显示名称"),
		StringRes.get("显示带边框的名称"),
		StringRes.get("自定义名称显示风格")
	};
	int txtTypeIdx = 0;
	/**
	 * Overlay choices. onCreate subtracts one from the stored overlay value to index this array,
	 * and saveMark adds the one back.
	 */
	final String[] overlayNames = oFun.getOverlayNames(7);
	int overlayIdx = 0;
	/**
	 * Name position labels, filled in onCreate from JNIOMultiLang and offered by the name position
	 * dialog.
	 */
	String staNames[];
	/**
	 * Index 1 means the mark responds to GPS events. onCreate derives it from sign.mse.nRadius >
	 * 0.
	 */
	String[] gpsEventNames = new String[] {
		StringRes.get("不响应"),
		StringRes.get("响应")
	};
	int gpsEventIdx = 0;
	/**
	 * Indexed directly by sign.bClickEvent and written back as bClickEvent when saving.
	 */
	String[] clickEventNames = new String[] {
		StringRes.get("默认"),
		StringRes.get("不响应事件"),
		StringRes.get("显示备注模板"),
		StringRes.get("显示附件")
	};
	int clickEventIdx = 0;
	int createTime = 0;
	int modifyTime = 0;
	/**
	 * Map centre taken from the main activity on large screens. returnToMap hands it back in the
	 * finish bundle.
	 */
	long mapX = 0;
	long mapY = 0;
	/**
	 * Title, options and selected index for the name position dialog; selectedIndex is saved as
	 * iTxtShowStaSet.
	 */
	ListItem txtStaState = new ListItem();
	/**
	 * True when the temporary object belongs to the company cloud favorites tree. onClick then
	 * runs checkCompFavAccess before any action.
	 */
	boolean isCompFav = false;
	/**
	 * Attachment ids queued for sharing one at a time; a 0 entry ends the queue before shareCount
	 * is reached.
	 */
	long [] shareAttachIds = new long[100];
	/**
	 * Current position in shareAttachIds. Any value at or below -100 means no sharing run is
	 * active. continueShare increments it before use, so a run whose index starts at -1 handles
	 * entry 0 first.
	 */
	int shareIdx = -100;
	int shareCount = 0;
	/**
	 * Sharing progress. After a successful send, shareFileToWeChat lowers any value above 1 to 1.
	 * resumeShare only continues when the value is 1, and it then sets it to 2.
	 */
	int shareState = 0;

	/**
	 * Copies the launch extras into fields. Returns false, and onCreate then finishes, when there
	 * are no extras or idObj is 0; Bundle.getInt also yields 0 when the key is missing.
	 */
	public boolean initBundleData() {
		Bundle bundle = this.getIntent().getExtras();
		if (bundle == null) {
			LogUtil.error(this, "InitBundleData bundle == null");
			return false;
		}
		objName = bundle.getString("strObjName", "");
		autoDelTmp = bundle.getBoolean("bAutoDelTmp");
		objId = bundle.getInt("idObj");
		returnSaveId = bundle.getBoolean("bReturnSaveId");
		returnDelId = bundle.getBoolean("bReturnDelId");
		showHtml = bundle.getBoolean("bShowHtml");
		if (0 == objId)
		{
			LogUtil.error(this, "InitBundleData idObj == 0");
			return false;
		}

		return true;
	}
	
	/**
	 * Sets the localized texts of labels, buttons and hints, so it must run after the views are
	 * looked up. loadMarkInfo later overwrites okButton's text, and onCreate overwrites
	 * attachLabel for compass marks.
	 */
	void bindLabels() {
		ViewUtil.setText(okButton, StringRes.get("保存"));
		ViewUtil.setText(titleRight, StringRes.get("保存"));
		ViewUtil.setText(nameLabel, StringRes.get("名称"));
		ViewUtil.setText(commentLabel, StringRes.get("备注"));
		ViewUtil.setText(groupLabel, StringRes.getCombined("奥维对象", "文件夹"));
		ViewUtil.setText(iconLabel, StringRes.get("图标"));
		ViewUtil.setText(txtTypeLabel, StringRes.get("风格"));
		ViewUtil.setText(markCreateTimeLabel, StringRes.get("创建时间"));
		ViewUtil.setText(markChangeTimeLabel, StringRes.get("修改时间"));
		ViewUtil.setText(distLabel, StringRes.format("%s(%s)", StringRes.get("显示距离"), StringRes.getCombined("m", "米")));
		ViewUtil.setText(overlayLabel, StringRes.get("叠放层次"));
		ViewUtil.setText(showLevelLabel, StringRes.get("显示级别"));
		ViewUtil.setText(txtStaLabel, StringRes.get("名称位置"));
		ViewUtil.setText(gpsEventLabel, StringRes.get("GPS事件"));
		
		ViewUtil.setText(showSignatureLabel, StringRes.get("显示签名"));
		ViewUtil.setText(delSignatureLabel, StringRes.get("删除签名"));
		ViewUtil.setText(saveLabel, StringRes.get("添加到收藏夹"));
		ViewUtil.setText(delLabel, StringRes.get("删除"));
		ViewUtil.setText(shareFndLabel, StringRes.get("分享"));
		ViewUtil.setText(shareSmsLabel, StringRes.get("短信分享"));
		ViewUtil.setText(searchClassLabel, StringRes.get("搜索周边"));
		ViewUtil.setText(getLatlngLabel, StringRes.get("经纬度及高度"));
		ViewUtil.setText(setRouteBeginLabel, StringRes.get("以此为路线起点"));
		ViewUtil.setText(setRouteEndLabel, StringRes.get("以此为路线终点"));
		ViewUtil.setText(extAppLabel, StringRes.get("使用外部程序打开"));
		ViewUtil.setText(mapAppDirLabel, StringRes.get("第三方地图路线"));
		ViewUtil.setText(mapAppMarkLabel, StringRes.get("第三方地图标注"));
		ViewUtil.setText(attachLabel, StringRes.get("附件"));
		ViewUtil.setText(viewQrLabel, StringRes.get("二维码分享"));
		ViewUtil.setText(entireMoveLabel, StringRes.get("在地图上移动对象"));
		ViewUtil.setText(markGenObjLabel, StringRes.get("标签生成对象"));
		
		nameEdit.setHint(StringRes.get("请输入"));
		commentEdit.setHint(StringRes.get("请输入"));
		// The SMS share entry is hidden on every launch; onCreate may also disable the button.
		ViewUtil.setVisibility(shareSmsButton, View.GONE);
		
		ViewUtil.setText(clickEventLabel, StringRes.get("点击事件"));
	}

	/**
	 * Shared by the toolbar arrow and the hardware back key. A temporary mark opened with
	 * bAutoDelTmp is first removed from the tree with type code 7 and the map is redrawn, so the
	 * unsaved object does not stay on the map. returnToMap(false) then closes the screen.
	 */
	public void exitWithCleanup()
	{
		if (autoDelTmp && JNIODef.IS_TMP_OBJID(objId)) {
			setResult(RESULT_CANCELED, null);
			// The object is deleted before the refresh so that the redraw no longer includes it.
			JNIOMapSrv.DelObjItemInTree(objId, 7);
			if (AppContext.mapView != null) {
				AppContext.mapView.refresh();
			}
			
		}
		
		returnToMap(false);
	}

	/**
	 * Shows the custom style row only for style index 3 and the GPS event settings row only for
	 * gpsEventIdx 1. It is called after loading and after either choice changes.
	 */
	void updateSetEventVisibility() {
		int visibility = txtTypeIdx == 3? View.VISIBLE:View.GONE;
		ViewUtil.setVisibility(setStyleLayout, visibility);
		visibility = gpsEventIdx == 1? View.VISIBLE:View.GONE;
		ViewUtil.setVisibility(this.setEventLayout, visibility);
	}
	
	/**
	 * Sends the attachment at shareIdx to a WeChat chat as a file. It loads the attachment record,
	 * writes its data to a temp file, checks the size and then builds a file message. Each failure
	 * before sending shows a toast and returns without advancing the queue. Only the oversize case
	 * moves on, through continueShare.
	 */
	void shareFileToWeChat() {
		long idExt = shareAttachIds[shareIdx];
		if (idExt == 0) {
			oFun.showToast(this, StringRes.get("未知错误"));
			return;
		}
		VcMapSignAttachment data = JNIOMapSrv.GetMapSaData(idExt, true, false);
		if (data == null) {
			oFun.showToast(this, StringRes.get("未知错误"));
			return;
		}
		String strExtTypeName = StringUtil.fromBytes(data.strExtTypeName);
		String strName = StringUtil.fromBytes(data.strName);
		// The temp name contains the id and the stored extension; for example, attachment 42 with
		// extension jpg becomes tmp_id_42.jpg. Different attachments therefore get different file
		// names.
		String path = oFun.getTmpFilePath(StringRes.format("tmp_id_%d.%s", idExt, strExtTypeName));
		if (path == null) {
			oFun.showToast(this, StringRes.get("路径为空"));
			return;
		}
		byte[] u8Path = StringUtil.toBytes(path);
		if (!JNIOMapSrv.SaveMapSaDataToFile(idExt, u8Path)) {
			oFun.showToast(this, StringRes.get("释放文件失败"));
			return;
		}
		// A negative length means the written file could not be measured.
		long file_len = JNIOCommon.hgetfilelen64(u8Path);
		if (file_len < 0) {
			oFun.showToast(this, StringRes.get("未知错误"));
			return;
		}
		// 附件大小上限 10MB
		if (file_len >= 10485760L) {
			// 10485760 bytes is 10 × 1024 × 1024. Because the test is >=, a file of exactly that
			// size is rejected too. The message gives the 1-based attachment number and is passed
			// on, so the next prompt starts with it.
			continueShare(StringRes.formatIndexed(StringRes.get("第%1个附件[%2]的大小超过%3"), shareIdx+1, strName, JNIOCommon.hfmtbytes(10485760L)));
			return;
		}
		String appId = "YOUR_WECHAT_APP_ID";
		IWXAPI api = WXAPIFactory.createWXAPI(this, appId);
		// Checked before the message is built, so nothing is sent without the client. This path
		// returns without moving the queue.
		if(!api.isWXAppInstalled()) {
			oFun.showToast(this, StringRes.get("微信应用程序未安装"));
			return ;
		}
		WXFileObject fileObj = new WXFileObject();
		WXMediaMessage msg = new WXMediaMessage();
		// When file provider sharing is in use, the path sent is a provider path built for this
		// activity; otherwise the raw temp path is sent.
		if (oFun.useFileProvider()) {
			fileObj.filePath = oFun.getFileProviderPath(MapMarkSetActivity.this, new File(path));
		} else {
			fileObj.filePath = path;
		}
		msg.mediaObject = fileObj;
		// The message title is only the file name part of the temp path.
		msg.title = JNIOCommon.GetPathFileName(path);
		SendMessageToWX.Req req = new SendMessageToWX.Req();
		req.transaction = BaseActivity.buildTransaction("file");
		req.message = msg;
		// WXSceneSession sends the file to a single chat session.
		req.scene = SendMessageToWX.Req.WXSceneSession;
		api.registerApp(appId);
		// Only a successful send lowers shareState to 1. resumeShare, run when this screen returns
		// to the foreground, can then ask about the next attachment.
		if (api.sendReq(req)) {
			if (shareState > 1) {
				shareState = 1;
			}
		}
	}

	/**
	 * Closes the screen. On large screens it returns the saved map centre and the captured 3D
	 * view, which may be null, with an OK result when bSave is true. On other screens it returns
	 * OK with no data when saving, or simply finishes.
	 */
	public void returnToMap(boolean bSave)
	{
		if (DeviceUtil.isLargeScreen()) {
			Bundle bundle = new Bundle();
			bundle.putLong("MapX", mapX);
			bundle.putLong("MapY", mapY);
			bundle.putSerializable("mov3d", mov3dView);
			if (bSave) {
				ViewUtil.finishOk(this, bundle);
			} else {
				ViewUtil.finishWithBundle(this, bundle);
			}
		} else {
			if (bSave)
				ViewUtil.finishOk(this, null);
			else
				finish();
		}
	}

	/**
	 * Fetches the mark from the object tree into sign, works out its folder and fills the title,
	 * the save button, the time fields and the distance row. Returns false, and onCreate then
	 * finishes, when the tree item or its mark data is missing. UnLockObj(true) is called on both
	 * the missing-item path and the normal path before sign is used.
	 */
	boolean loadMarkInfo()
	{
		String titleStr = StringRes.get("标签设置");
		String btnSave = StringRes.get("保存");
		String nameTag ="";
		// Temporary objects get a bracketed tag in the title. Company cloud favorites items keep
		// the Save caption; other temporary items relabel the button to "add to favorites".
		if (JNIODef.IS_TMP_OBJID(objId)) {
			JNIOMapSrv.SetObjMapSignTm(objId);
			if (JNIOMapSrv.IsObjItemFromCompFavoriteTree(objId, true)) {
				nameTag = StringRes.format("[%s]", StringRes.get("企业云收藏夹"));
				isCompFav = true;
			} else //临时对象
			{
				btnSave = StringRes.get("添加到收藏夹");
				nameTag = StringRes.format("[%s]", StringRes.get("临时"));
			}
		}
	
		ViewUtil.setText(titleText, StringRes.format("%s%s", titleStr, nameTag));
		ViewUtil.setText(okButton, btnSave);

		VcObjItem item = new VcObjItem();
		VcObjItem itemSign = JNIOMapSrv.GetObjItemFromTree1(objId, true, item);
		if (itemSign == null) {
			JNIOMapSrv.UnLockObj(true);
			return false;
		}
		
		// The mark data and the group id are read before UnLockObj. oSign is checked only after
		// unlocking, so the unlock also happens when it is null.
		Object oSign = JNIOMapSrv.GetObjItemObjSign(itemSign.lpThis, 0, 7);
		int idItemGroup = itemSign.idParent;
		int idGroup = JNIOCommon.CheckGetObjGroupId(objId, idItemGroup, item.lpThis, false);
		JNIOMapSrv.UnLockObj(true);
		if (oSign == null) {
			return false;
		}
		groupId = idGroup;
		// With keepLastGroup set, the last used folder replaces the object's own folder whenever
		// checkGroupState leaves its out flag false.
		if (AppGlobals.keepLastGroup) {
			boolean[] bIsGroupOk = new boolean[1];
			BitmapUtil.checkGroupState(AppGlobals.lastGroupId, bIsGroupOk);
			if (!bIsGroupOk[0]) {
				groupId = AppGlobals.lastGroupId;
			}
		}
		sign = StringUtil.cast(oSign, VcMapSign.class);
		// Each time stays 0 unless its display option is on and the stored value is nonzero;
		// onCreate only shows the time rows for nonzero values.
		if (AppGlobals.showCreateTime && sign.tmCreate != 0) {
			createTime = sign.tmCreate;
		}
		if (AppGlobals.showModifyTime) {
			if (itemSign.tmModify != 0) {
				modifyTime = itemSign.tmModify;
			}
		}
		// A nonzero iType switches the title to elevation settings and shows the distance row.
		// fDiff is printed with %f, passed through trimNumber and given the suffix " m". A value
		// of exactly 0 is shown as "0" followed by the bracketed "no limit" text.
		if (sign.iType != 0) {
			titleStr = StringRes.get("标高设置");
			ViewUtil.setText(titleText, StringRes.format("%s%s", titleStr, nameTag));
			String strDist = oFun.trimNumber(StringRes.format("%f", sign.fDiff));
			String strText = strDist + " m";
			if (sign.fDiff == 0.0) {
				strText = StringRes.format("%s[%s]", "0" ,StringRes.get("不限制"));
			}
			ViewUtil.setText(distEdit, strText);
		}
		
		ViewUtil.setVisibility(distLayout, sign.iType != 0? View.VISIBLE : View.GONE);

		return true;
	}

	/**
	 * Called from onResume. When a share has been sent (state 1), it sets state 2 and asks about
	 * the next queued attachment.
	 */
	void resumeShare() {
		if (shareState != 1) {
			return;
		}
		
		shareState = 2;
		continueShare(null);
	}
	
	/**
	 * Shows the icon bitmap for picId and puts its id in the label, for example "(ID: 5)" after
	 * the icon text. An unsupported stored picture is reset to 0 in sign itself, so a later save
	 * writes 0. The check reads sign.pic.iSignPic, which is the value both callers in this class
	 * pass.
	 */
	public void showIcon(int picId) {
		if (sign.pic.iSignPic == CoordConst.UNSUPPORTED_SIGN_PIC) {
			picId = sign.pic.iSignPic = 0;
		}
		Bitmap bitmap = oFun.getSignBitmap(picId);
		picButton.setImageBitmap(bitmap);
		String strId = StringRes.get("图标");
		strId = StringRes.format("%s(ID: %d)", strId,picId);
		ViewUtil.setText(iconLabel, strId);
	}

	/**
	 * Moves to the next queued attachment and asks whether to share it or skip it. The run ends,
	 * with shareIdx reset to -100 and shareCount to 0, once the index reaches shareCount or hits a
	 * zero id; a toast then joins any pending message with "no more attachments, sending done".
	 * Example: with shareCount 2 and shareIdx 0, the index becomes 1 and the prompt asks about
	 * attachment 2.
	 */
	void continueShare(String pMsg) {
		if (shareIdx <= -100 || shareCount == 0) {
			return;
		}
		shareIdx++;
		if (shareIdx >= shareCount || shareAttachIds[shareIdx] == 0) {
			shareIdx = -100;
			shareCount = 0;
			String detail = StringRes.get("没有更多附件");
			String info = StringRes.get("发送完成");
			info = StringRes.format("%s, %s", detail, info);
			if (pMsg != null && !pMsg.isEmpty()) {
				info = StringRes.format("%s, %s", pMsg, info);
			}
			oFun.showToast(this, info);
			return;
		}
		String curMsg = StringRes.formatIndexed(StringRes.get("要继续分享第%1个附件吗？"), shareIdx+1);
		if (pMsg != null && !pMsg.isEmpty()) {
			curMsg = StringRes.format("%s, %s", pMsg, curMsg);
		}
		
		oFun.showThreeButtonDialog(MapMarkSetActivity.this, 
       			null, 
       			curMsg, 
       			(dialog, which) -> onShareConfirm(dialog, which),
       			StringRes.get("分享"),
       			(dialog, which) -> onShareSkip(dialog, which),
       			StringRes.get("跳过"),
       			null,
       			null);
	}

	/**
	 * Sends the attachment at the current index. The index moves on later, through resumeShare or
	 * the oversize path in shareFileToWeChat.
	 */
	private void onShareConfirm(DialogInterface dialog, int which) {
		shareFileToWeChat();
	}

	/**
	 * Skipping moves straight on to the next attachment without sending.
	 */
	private void onShareSkip(DialogInterface dialog, int which) {
		continueShare(null);
	}

	/**
	 * Shows the attachment's full file name, with its extension, in the attachment row. It looks
	 * up the primary extension id. When that record is missing and backup ids exist, it tries the
	 * first backup. With no extension info or no record found, the row is cleared.
	 */
	void updateAttachName()
	{
		VcMapSignExtInfo ei = JNIOMapSrv.GetObjMapSignBufExtInfo(sign.lpThis);
		VcMapSignAttachment attach = null;
		if (ei != null && ei.idExt != 0) {
			attach = JNIOMapSrv.DbGetMapSaInfo(ei.idExt, true);
			if (attach == null) {
				if (ei.nIdExtBak > 0) {
					attach = JNIOMapSrv.DbGetMapSaInfo(ei.pidExtBak[0], true);
				}
				if (attach == null) {
					attach = null;
				}
			}
		} else {
			attach = null;
		}
		
		String strName = "";
		if (attach != null) {
			strName = StringUtil.fromBytes(JNIOCommon.GetFullExtName(attach.strName, attach.strExtTypeName));
		}
		
		ViewUtil.setText(attachEdit, strName);
	}
	
	/**
	 * The signature rows appear only for signed marks (idMac > 0). When unsigned, the show row
	 * becomes INVISIBLE and keeps its space, while the delete row becomes GONE. The last row of
	 * the tools grid is shown when the mark is signed or advanced mode is on.
	 */
	void updateSignatureVisibility() {
		int delsign_visibility = View.GONE;
		if (sign.idMac > 0) {
			delsign_visibility = View.VISIBLE;
		}
		int showsign_visibility = View.INVISIBLE;
		if (sign.idMac > 0) {
			showsign_visibility = View.VISIBLE;
		}
		ViewUtil.setVisibility(showSignatureLayout, showsign_visibility);
		ViewUtil.setVisibility(deleteSignatureLayout, delsign_visibility);

		if (oFun.isAdvancedMode()) {
			delsign_visibility = View.VISIBLE;
		}
		ViewUtil.setVisibility(lastLineLayout, delsign_visibility);
	}

	/**
	 * Checks the form and writes the mark. isNeedFavo is true when another action only needs a
	 * temporary object turned into a stored one first; the save buttons pass false. Every check
	 * that fails shows its reason and returns false.
	 */
	boolean saveMark(boolean isNeedFavo) {
		int idNewItem = 0;

		// VIP icons are refused for non-VIP users before any other check runs.
		if (!JNIOMapSrv.IsVip() && JNIODef.IS_VIP_USER_IMG_IDX(sign.pic.iSignPic)) {
			oFun.showAlert(this, null, StringRes.get("只有VIP用户才能设置‘VIP图标’"));
			return false;
		}
		String strName = ViewUtil.getEditText(nameEdit);
		String strNote = ViewUtil.getEditText(commentEdit);
		byte[] u8Name = StringUtil.toBytes(strName);
		byte[] u8Note = StringUtil.toBytes(strNote);
		// The limits apply to the length of the converted byte arrays, not to the character count.
		// A length equal to the maximum is already rejected.
		if (u8Name == null || u8Note == null) {
			oFun.showToast(this, StringRes.get("未知错误"));
			return false;
		}
		if (u8Name.length >= JNIODef.MAX_NAME_LEN()) {
			BitmapUtil.showTooLongError(this, StringRes.get("名称"), JNIODef.MAX_NAME_LEN(), u8Name.length);
			return false;
		}
		if (u8Note.length >= JNIODef.MAX_COMMENT_LEN()) {
			BitmapUtil.showTooLongError(this, StringRes.get("备注"), JNIODef.MAX_COMMENT_LEN(), u8Note.length);
			return false;
		}
		
		// CheckObjShowLevel rejects a maximum display level below the minimum.
		if (!JNIOMapSrvFunc.CheckObjShowLevel(sign.iShowLevel, sign.iShowLevelMax)) {
			oFun.showAlert(this, null, StringRes.get("最大显示级别不能小于最小显示级别"));
			return false;
		}
		
		// When the overlay button exists, overlayIdx + 1 is stored, which reverses the minus one
		// applied in onCreate. Otherwise DRAW_OVERLAY_KEEP is passed.
		int iDrawOverlay = JNIODef.DRAW_OVERLAY_KEEP();
		if (null != overlayButton) {
			iDrawOverlay = overlayIdx + 1;
		}
		
		VcMapObjCommonAttr pAttr = new VcMapObjCommonAttr();
		pAttr.strName = strName;
		pAttr.strComment = strNote;
		pAttr.iShowLevel = sign.iShowLevel;
		pAttr.iShowLevelMax = sign.iShowLevelMax;
		
		pAttr.bEditMode = sign.bEditMode;
		pAttr.iOverlayIdx = iDrawOverlay;
		pAttr.mov3d = sign.mov3d;
		
		VcMapSignUniqueAttr pUniqueAttr = new VcMapSignUniqueAttr();
		pUniqueAttr.iTxtType = txtTypeIdx;
		pUniqueAttr.iTxtShowStaSet = txtStaState.selectedIndex;
		// The distance text is parsed only while its row is visible, which loadMarkInfo ties to a
		// nonzero iType; otherwise fDist is not set here.
		if (ViewUtil.isVisible(distLayout)) {
			pUniqueAttr.fDist = (float)JNIOCommon.atof(ViewUtil.getEditText(distEdit));
		}
		pUniqueAttr.signPic = sign.pic;
		pUniqueAttr.event = sign.mse;
		// Turning GPS events off saves a deep copy whose radius is 0, so sign.mse itself keeps its
		// radius. If the copy returns null, the event is passed as null.
		if (sign.mse.nRadius > 0 && gpsEventIdx == 0) {
			pUniqueAttr.event = StringUtil.deepCopy(sign.mse);
			if (pUniqueAttr.event != null) {
				pUniqueAttr.event.nRadius = 0;
			}
		}
		pUniqueAttr.bClickEvent = clickEventIdx;
		
		// When the folder is in the company cloud favorites tree, the mark is saved through
		// JNICompFavo. When only a stored object is needed (isNeedFavo), nothing is written and
		// true is returned. A nonzero return code is shown as an error.
		if (JNIOMapSrv.IsObjItemFromCompFavoriteTree(groupId, true)) {
			if (isNeedFavo) {
				return true;
			}
			int iRet = JNICompFavo.SetObjMapSignInfo(objId, groupId, pAttr, pUniqueAttr);
			if (0 == iRet) {
				return true;
			}
			oFun.showErrorCode(this, iRet);
			return false;
		}//if

		int idActualGroup = 0;
		// prepareSaveObj returns the id to save under, or 0 to stop. objId is switched to that id
		// before the permission and folder checks.
		if (0 == (idNewItem = oFun.prepareSaveObj(this, objId, groupId))) {
			return false;
		}
		objId = idNewItem;
		// The real save folder can differ from groupId. The permission and folder checks use the
		// real folder, while SetObjMapSignInfo is still given groupId.
		idActualGroup = JNIOMapSrv.CheckGetRealSaveGroup(groupId, idNewItem, isNeedFavo);
		if (!oFun.checkEditPermission(this, objId, idActualGroup, isNeedFavo, true, 0)) {
			return false;
		}
		if (!oFun.checkSaveGroup(this, idActualGroup))
			return false;
		// Returns the saved item's id, or 0 on failure. CkDirectSaveCfg runs whether or not the
		// write succeeded.
		idNewItem = JNIOMapSrv.SetObjMapSignInfo(objId, groupId, pAttr, pUniqueAttr, true, isNeedFavo, null, false);
		JNIOMapSrv.CkDirectSaveCfg(true);
		if (0 != idNewItem) {
			// If objId is still a temporary id here, onTmpObjSaved is told the new id with type
			// code 7 before objId takes that id.
			if (JNIODef.IS_TMP_OBJID(objId)) {
				oFun.onTmpObjSaved(AppContext.mainActivity, idNewItem, 7);
			}
			objId = idNewItem;
			return true;
		}
		return false;
	}

	/**
	 * Opens the mark in an app that handles geo: URIs. When a name exists, the URL-encoded name is
	 * added as the query, for example geo:30.500000,114.300000?q=Home. Coordinates not flagged as
	 * real (bRealLl 0) are converted first. An encoding failure keeps the raw name, and a failure
	 * to start an activity is ignored.
	 */
	void openExternalMap() {
		String txtName = ViewUtil.getEditText(nameEdit);
		boolean hasName = !txtName.isEmpty();
		String encName = txtName;
		try {
			encName = URLEncoder.encode(encName, "UTF-8");
		} catch (Exception e) {
		}
		VcLatLng ll = new VcLatLng();
		ll.lng = sign.mp.lng;
		ll.lat = sign.mp.lat;
		if (sign.bRealLl == 0) {
			JNIOCommon.GoogleLlToRealL(ll);
		}
		
		try {
			Uri uri = Uri.parse(hasName?
				StringRes.format("geo:%f,%f?q=%s", ll.lat, ll.lng, encName):
				StringRes.format("geo:%f,%f", ll.lat, ll.lng));
			
			Intent it = new Intent(Intent.ACTION_VIEW, uri);
			startActivity(it); 
		} catch (Exception e) {
			return;
		}
	}

	/**
	 * Opens the HTML comment editor with the given text and the object's init JSON and expects its
	 * result as request 105. Previously loaded HTML buffers are released first. New ones are
	 * loaded only for a tree item with type code 7 and a nonzero object buffer, and UnLockObj is
	 * called after reading the item.
	 */
	void openCommentHtml(String comment) {
		JNIOMapSrvFunc.DeleteLoadCommentHtmlAttachment(commentHtmlData);
		JNIOMapSrvFunc.DeleteLoadCommentHtmlAttachment(commentHtmlOmapData);
		commentHtmlData = null;
		commentHtmlOmapData = null;
		VcObjItem item = JNIOMapSrv.GetObjItemFromTree(objId, true);
		if (item != null) {
			if (item.lpObjBuf != 0 && item.iType == 7) {
				commentHtmlData = JNIOMapSrvFunc.CheckAndLoadCommentHtmlAttachment(item.lpObjBuf);
				commentHtmlOmapData = JNIOMapSrvFunc.CheckAndLoadCommentHtmlOmapAttachment(item.lpObjBuf);
			}
			JNIOMapSrv.UnLockObj(true);
		}
		String webInitStr = JNIOMapSrvFunc.GetOmapWebInitJson(objId, true);
		Bundle bundle = new Bundle();
		bundle.putString(WebActivity.EXTRA_COMMENT, comment);
		bundle.putString(WebActivity.EXTRA_INIT_JSON, webInitStr);
		bundle.putInt("idObj", objId);
		ViewUtil.startActivityForResult(this, WebActivity.class, 105, bundle);
	}

	/**
	 * Handles child results by request code. Codes 100 and 103, and 102 with an OK result, return
	 * before the shared bundle read at the end. Codes 24006 and 108 also reach that read but match
	 * none of its branches. Codes 101 and 104 to 107 need a non-null result bundle.
	 */
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// A nonnegative value means the helper has handled the result, so nothing else runs.
		int iRet = ViewUtil.handleActivityResult(this, requestCode, resultCode, data);
		if (iRet >= 0) {
			return;
		}
		if (requestCode == 102 && resultCode == RESULT_OK) {
			return;
		}
		if (requestCode == 103) {
			if (null == ViewUtil.getResultBundle(resultCode, data)) {
				return;
			}
			// The attachment name is refreshed 150 ms later on this thread's handler instead of
			// immediately.
			new Handler().postDelayed(
					() -> updateAttachName(), 150);
			return;
		}
		if (requestCode == 24006) {
			Bundle bundle = ViewUtil.getResultBundle(resultCode, data);
			if (null == bundle) {
				return;
			}
			// The compass result replaces sign.ei, and its fields are passed to SetComapValue at
			// once, separately from saveMark.
			this.sign.ei = (VcMapSignExtInfo) bundle.getSerializable("oMapSignExtInfo");
			VcMapSignExtInfo ei = this.sign.ei;
			if (null != ei) {
				JNIOMapSrv.SetComapValue(objId, ei.bNoHotMapEvent,
						ei.nExtMapBindLevel, ei.iBackgroundAlpha, ei.fMapRotateAngle, ei.fXScale);//属性刷新
			}
		} else if (requestCode == 100) {
			// The extension info is read so that an attachment-based icon can be loaded from the
			// object's extension id.
			VcMapSignExtInfo ei = JNIOMapSrv.GetObjMapSignExtInfo(objId);
			Bundle bundle = ViewUtil.getResultBundle(resultCode, data);
			if(null != bundle){
				int iPicSel = bundle.getInt("iPicSel");
				// With bExtInfo set, the returned picture record replaces sign.pic. The selected
				// id is then written into whichever record is now current.
				if (bundle.getBoolean("bExtInfo")) {
					VcSignPic pic = StringUtil.cast(bundle.getSerializable("oPicInfo"), VcSignPic.class);
					if (null != pic) {
						sign.pic = pic;
					}
				}
				sign.pic.iSignPic = iPicSel;
				if (JNIODef.IS_SIGN_ATTA_IMG_IDX(iPicSel)) {//附件图片
					JNIOMapSrv.LoadMapSignImgFromAtta(ei.idExt, true);
				}
			}
			// A database icon is loaded even when the picker returned no bundle, and the icon is
			// then redrawn.
			if (JNIODef.IS_DB_SIGN_IMG(sign.pic.iSignPic)) {//数据库图片
				JNIOMapSrv.DbLoadMapSignImg(sign.pic.iSignPic, true);
			}
			showIcon(sign.pic.iSignPic);
			return;
		} else if (requestCode == 108) {
			Bundle bundle = ViewUtil.getResultBundle(resultCode, data);
			if (null != bundle) {
				// The 3D view is stored on sign, and saveMark writes it as pAttr.mov3d.
				sign.mov3d = (VcMapObj3DView) bundle.getSerializable(Set3dViewActivity.EXTRA_VIEW_3D);
			}
		}
		
		Bundle bundle = ViewUtil.getResultBundle(resultCode, data);
		if (null == bundle) {
			return;
		}
		if (requestCode == 101) {
			// A zero folder id from the picker leaves groupId unchanged.
			int idGroup = bundle.getInt("idGroupSel");
			if (0 == idGroup) {
				return;
			}
			groupId = idGroup;
			BitmapUtil.showGroupPath(groupEdit, idGroup);
		}
		else if (requestCode == 104) {
			String sTplName = bundle.getString("sTempName");
			if (null == sTplName)
				return;
			// The chosen template name is applied to the current comment text, and the result
			// opens in the HTML editor, which answers as request 105.
			String comment = JNIOMapSrvFunc.ChangeCommentTemplateName(ViewUtil.getEditText(commentEdit), sTplName);
			openCommentHtml(comment);
		}
		else if (requestCode == 105) {
			String comment = bundle.getString(WebActivity.EXTRA_COMMENT);
			if (comment != null) {
				ViewUtil.setText(commentEdit, comment);
			}
			// The HTML and phone icons are refreshed even when no comment came back, so they match
			// the field.
			BitmapUtil.updateHtmlIcon(commentHtmlImage, commentEdit);
			telNumbers = BitmapUtil.updatePhoneIcon(commentPhoneImage, commentEdit);
		}
		else if (requestCode == 106) {
			VcMapSignEvent mse = StringUtil.cast(bundle.getSerializable("oSerializable"), VcMapSignEvent.class);
			if (mse == null) {
				oFun.showToast(this, StringRes.get("未知错误"));
				return;
			}
			sign.mse = mse;
		}
		else if (requestCode == 107) {
			VcMapSignExtInfo ei = StringUtil.cast(bundle.getSerializable("oMapSignExtInfo"), VcMapSignExtInfo.class);
			if (null == ei) {
				oFun.showToast(this, StringRes.get("未知错误"));
				return;
			}
			// The font settings are copied straight into the native object; sign.iTxtType is not
			// updated here.
			JNIOMapSrv.CpyObjMapSignFonInfo(objId, ei);
		}
		
	}

	/**
	 * Single click handler for every registered view. Each click needs sign.mp, must pass the
	 * company favorites access check for such objects, and for the SMS, share, coordinates and 3D
	 * buttons must have share permission before the view's own branch runs. Actions that need a
	 * stored object first run saveMark(true) when objId is temporary.
	 */
	@Override
	public void onClick(View view) {
		if (null == sign.mp) {
			oFun.showToast(this, StringRes.get("未知错误"));
			return;
		}
		if (isCompFav && oFun.checkCompFavAccess(this, objId) == 0)
			return;

		if ((view == shareSmsButton || view == shareFndButton || view == getLatlngButton || view == threeDButton)
				&& !oFun.checkShareAllowed(this, objId, true)) {
			return;
		}
		
		// Save writes the mark, saves the config and commits the database, and remembers the
		// folder when keepLastGroup is on. It then shows the save result, whose confirm callback
		// decides how the screen closes.
		if (view == saveButton || view == titleRight || view == okButton) {
			if (!saveMark(false)) {
				return;
			}
			JNIOMapSrv.DbSaveCfg(true, true);
			JNIOMapSrv.DbMapCommit();
			if (AppGlobals.keepLastGroup) {
				AppGlobals.setLastGroup(groupId);
			}
			oFun.showSaveResult(this, null, (dialog, which) -> onSaveConfirm(view, dialog, which), false);
			// The temporary object list is refreshed when the title carries the temporary tag set
			// by loadMarkInfo.
			if (ViewUtil.getText(titleText).contains(StringRes.get("临时"))) {
				oFun.refreshTmpObjs(AppContext.mainActivity, true);
			}
			oFun.notifyObjChanged();
		} else if (view == searchClassButton) {
			if(JNIODef.IS_TMP_OBJID(objId)) {
				if (!saveMark(true)) {
					return;
				}
			}
			// The point is converted to map coordinates for the search screen. With an empty name,
			// the label shows lng,lat with 8 decimals, for example 114.30000000,30.50000000.
			VcMapPoint point = JNIOMapSrv.ChangeMapPointDataOne(sign.mp, sign.bRealLl != 0, -1, -1);
			if (point == null) {
				oFun.showToast(this, StringRes.get("未知错误"));
				return;
			}
			String szName = ViewUtil.getEditText(nameEdit);
			if (szName.isEmpty()) {
				szName = StringRes.format("%.8f,%.8f", sign.mp.lng, sign.mp.lat);
			}
			String strInfo = StringRes.format("%s[%s]", StringRes.get("标签"), szName);
			Bundle bundle = new Bundle();
			bundle.putString("strInfo", strInfo);
			bundle.putLong(SearchPosiActivity.midXKey, point.mapx);
			bundle.putLong(SearchPosiActivity.midYKey, point.mapy);
			ViewUtil.startActivity(this, SearchPosiActivity.class, bundle);
			// This screen closes as soon as the search screen is started.
			ViewUtil.finishOk(this, null);
		} else if (view == delButton) {
			// Deleting needs edit permission and a confirmation; deleteMark does the work.
			if(!oFun.checkEditPermission(this, objId, 0, false, true, 0)) {
				return;
			}
			oFun.showConfirmDialog(MapMarkSetActivity.this,
					null,
					StringRes.formatIndexed(StringRes.get("确定要删除%1吗？"), DateUtils.getObjTypeName(7)),
					(dialog, which) -> deleteMark(dialog, which));
		} else if (view == picButton || view == picLayout) {
			// The picker gets the current picture record and the attachment extension id, or 0
			// when there is no extension info; its result comes back as request 100.
			VcMapSignExtInfo ei = JNIOMapSrv.GetObjMapSignExtInfo(objId);
			Bundle bundle = new Bundle();
			bundle.putInt("iPicSel", sign.pic.iSignPic);
			bundle.putBoolean("bExtInfo", true);
			bundle.putSerializable("oPicInfo", sign.pic);
			bundle.putLong("idAttaExt", ei != null ? ei.idExt : 0);
			ViewUtil.startActivityForResult(this, MapPicSelectActivity.class, 100, bundle);
		} else if (view == shareFndButton) {
			if(JNIODef.IS_TMP_OBJID(objId)) {
				if (!saveMark(true)) {
					return;
				}
			}
			oFun.shareObj(this, objId, 99, false, JNIOMapSrv.IsObjItemFromCompFavoriteTree(objId, true));
		} else if (view == setRouteBeginButton || view == setRouteEndButton) {
			// Route buttons stop any running navigation, switch the main map to mode 2 and set
			// this object as the start (1) or end (2) point. Only the end point recomputes the
			// route.
			if (AppGlobals.navigating) {
				AppContext.mainActivity.stopNavigation();
			}
			// 1: 路线起点, 2: 路线终点
			int pointType = view == setRouteEndButton ? 2 : 1;
			AppContext.mainActivity.setMapMode(2);
			AppContext.mainActivity.routePanel.setRoutePoint(pointType, objId);
			if (view == setRouteEndButton) {
				AppContext.mainActivity.routePanel.refreshRoute(false);
			}
			ViewUtil.finishOk(this, null);
		} else if (view == getLatlngButton) {
			if(JNIODef.IS_TMP_OBJID(objId)) {
				if (!saveMark(true)) {
					return;
				}
			}
			String szArea = "";
			String ret = "";
			VcSrhObjItem[] pSrhItem = null;
			
			// Shapes that contain the mark are listed as path/name, one per line. Once
			// MAX_OBJ_BELONG_SHAPE_CNT entries are listed, an ellipsis is added and the loop
			// stops. The separator is empty before the first entry and a line break after it, so
			// two shapes give " a/x\r\n b/y".
			pSrhItem = JNIOMapSrv.GetSignBelongShapeInTree(objId, true);
			if (pSrhItem != null && pSrhItem.length > 0) {
				for (int i = 0; i < pSrhItem.length; i++) {
					if (i >= JNIODef.MAX_OBJ_BELONG_SHAPE_CNT) {
						ret += StringRes.format("%s ...", szArea);
						break;
					} else {
						ret += StringRes.format("%s %s/%s", szArea, 
								StringUtil.fromBytes(pSrhItem[i].strPath), StringUtil.fromBytes(pSrhItem[i].strName));
					}
					
					if (szArea.isEmpty()) {
						szArea = "\r\n";
					}
				}
			}
			Bundle bundle = new Bundle();
			bundle.putInt("idObj", objId);
			// The area text is only passed when at least one containing shape was found.
			if (!ret.isEmpty()) {
				bundle.putString("strAreaIn", ret);
			}
			ViewUtil.startActivityForResult(this, GetLatLngAltiActivity.class, 102, bundle);
		} else if (view == shareSmsButton) {
			if(JNIODef.IS_TMP_OBJID(objId)) {
				if (!saveMark(true)) {
					return;
				}
			}
			String szName = ViewUtil.getEditText(nameEdit);
			final VcLatLng ll = new VcLatLng();
			ll.lng = sign.mp.lng;
			ll.lat = sign.mp.lat;
			// Coordinates not flagged as real are converted before the SMS text is built. A null
			// text means the feature is not supported.
			if (sign.bRealLl == 0) {
				JNIOCommon.GoogleLlToRealL(ll);
			}
			String szCmd = oFun.buildSmsText(ll.lat, ll.lng, sign.iAltitude, szName);
			if (szCmd == null) {
				oFun.showToast(this, StringRes.get("不支持该功能"));
				return;
			}
			
			oFun.sendSms(this,"", szCmd);
		} else if (view == commentTempImage) {
			Bundle bundle = new Bundle();
			bundle.putInt("iSelectTemp", 1);
			ViewUtil.startActivityForResult(this, CommentTempMgrActivity.class, 104, bundle);
		} else if (view == commentHtmlImage) {
			String txtComment = ViewUtil.getEditText(commentEdit);
			openCommentHtml(txtComment);
		} else if (view == commentPhoneImage) {
			// The phone list only opens when the comment contained numbers.
			if (telNumbers == null || telNumbers.length == 0) {
				return;
			}
			TelListActivity.showTelList(this, telNumbers);
		} else if (view == this.delSignatureButton) {
			oFun.showConfirmDialog(this,
					StringRes.get("温馨提示"), 
					StringRes.get("确定要删除此标签的签名信息吗？"),
					(dialog, which) -> removeSignature(dialog, which));
		} else if (view == this.showSignatureButton) {
			// Signature details need a nonzero idMac.
			if (0 == sign.idMac) {
				return;
			}
			Bundle bundle = new Bundle();
			bundle.putInt("idObj", objId);
			ViewUtil.startActivity(this, SignatureInfoActivity.class, bundle);
		} else if (view == attachEdit) {
			if(!oFun.checkEditPermission(this, objId, 0, false, true, 0)) {
				return;
			}

			// The attachment row opens the compass screen (24006) for compass marks and the
			// attachment screen (103) otherwise; both need edit permission.
			if (isCompass) {
				VcMapSignExtInfo ei = sign.ei;
				Bundle bundle = new Bundle();
				bundle.putSerializable("oMapSignExtInfo", ei);
				ViewUtil.startActivityForResult(this, CompassSetActivity.class, 24006, bundle);
			} else {
				Bundle bundle = new Bundle();
				bundle.putInt("idObj", objId);
				ViewUtil.startActivityForResult(this, SignAttachSetActivity.class, 103, bundle);
			}
		} else if (view == this.setStyleButton) {
			if(!oFun.checkEditPermission(this, objId, 0, false, true, 0)) {
				return;
			}
			
			VcMapSignExtInfo mSignExtInfo = JNIOMapSrv.GetObjMapSignExtInfo(objId);
			if (mSignExtInfo == null) {
				LogUtil.error(this, "GetMapSignExtInfo return null");
				return;
			}
			
			// For styles 0 to 2, a font colour of 0 is replaced by 0xFFFFFFFF in the copy sent to
			// the font screen.
			if (sign.iTxtType <= 2 && mSignExtInfo.dwFontClr == 0) {
				mSignExtInfo.dwFontClr = 0xFFFFFFFF;
			}
			
			Bundle bundle = new Bundle();
			bundle.putInt("idGroup", groupId);
			bundle.putSerializable("oMapSignExtInfo", mSignExtInfo);
			ViewUtil.startActivityForResult(this, SignFontSetActivity.class, 107, bundle);		
		} else if (view == this.groupEdit) {
			Bundle bundle = new Bundle();
			bundle.putInt("idGroupSel",groupId);
			bundle.putInt("iCompFav",2);
			ViewUtil.startActivityForResult(this, MapGroupSelActivity.class, 101, bundle);		
		}

		else if (view == showLevelButton) {
			// The picker starts from the current minimum and maximum levels; onShowLevelPicked
			// stores the choice on sign.
			oFun.showLevelPicker(this,
                (levelIdx, levelDisIdx) -> onShowLevelPicked(levelIdx, levelDisIdx),
                sign.iShowLevel, sign.iShowLevelMax);
		} else if (view == txtStaButton) {
			oFun.showChoiceDialog(this, staNames, txtStaState.title, txtStaState.selectedIndex, 
				(dialog, index) -> onTxtStaPicked(dialog, index));
		}
		else if (view == extAppButton) {
			openExternalMap();
		}
		else if (view == mapAppDirButton) {
			oFun.openThirdPartyMap(this, true, ViewUtil.getEditText(nameEdit), sign, Boolean.FALSE);
		}
		else if (view == setEventButton) {
			Bundle bundle = new Bundle();
			bundle.putSerializable("oSerializable", sign.mse);
			bundle.putBoolean("bShape", false);
			ViewUtil.startActivityForResult(this, MarkEventSetActivity.class, 106, bundle);
		}
		else if (view == threeDButton) {
			if(JNIODef.IS_TMP_OBJID(objId)) {
				if (!saveMark(true)) {
					return;
				}
			}
			Bundle bundle = new Bundle();
			bundle.putInt("idObj", objId);
			bundle.putSerializable(Set3dViewActivity.EXTRA_VIEW_3D, sign.mov3d);
			bundle.putString(Set3dViewActivity.EXTRA_OBJ_TYPE, "mark");
			ViewUtil.startActivityForResult(this, Set3dViewActivity.class, 108, bundle);
		}
		else if (view == mapAppMarkButton) {
			oFun.openThirdPartyMap(this, false, ViewUtil.getEditText(nameEdit), sign, Boolean.FALSE);
		}
		else if (view == txtTypeButton || view == txtTypeImage) {
			oFun.showChoiceDialogGravity(this, txtTypeNames, StringRes.get("风格"), 17, txtTypeIdx,
				(dialog, which) -> onTxtStylePicked(dialog, which), null);
		}
		else if (view == overlayButton) {
			oFun.showChoiceDialog(this, overlayNames, StringRes.get("叠放层次"), overlayIdx,
				(dialog, which) -> onOverlayPicked(dialog, which));
		}
		else if (view == gpsEventButton || view == gpsEventImage) {
			oFun.showChoiceDialogGravity(this, gpsEventNames, StringRes.get("GPS事件"), 17, gpsEventIdx,
				(dialog, which) -> onGpsEventPicked(dialog, which), null);
		}
		else if (view == viewQrButton) {
			int[] outLen = new int[1];
			// An empty image means the object holds too much data for a QR code. Otherwise the
			// image is shown, named after the mark plus .png, or with no name when the field is
			// empty.
			byte[] qrImage = JNIOCommon.CreateObjTxtQRcodeLogoImage(objId, outLen);
			if (qrImage.length == 0) {
				oFun.showAlert(this, null, StringRes.get("二维码只能分享信息量较少的对象，图形或轨迹的顶点个数超过10个就不能分享"));
				return;
			}
			VcMemData memData = JNIOCommon.ByteArrayToMemData(qrImage);
			String szName = ViewUtil.getEditText(nameEdit);
			memData.sData = !szName.isEmpty() ? StringRes.format("%s%s", szName, ".png") : null;
			Bundle bundle = new Bundle();
			bundle.putSerializable("oMemData", memData);
			bundle.putBoolean("qr", true);
			ViewUtil.startActivity(this, ShowImgActivity.class, bundle);
		}
		else if (view == markGenObjButton) {
			Bundle bundle = new Bundle();
			bundle.putSerializable("oMapSign", sign);
			ViewUtil.startActivity(this, MapMarkGenObjActivity.class, bundle);
		}
		else if (view == entireMoveButton) {
			// Signed marks cannot be moved. Company favorites objects pass an edit check, close
			// this screen, reset the global move state and start move mode on the main map. Other
			// objects go through moveObjs.
			if (sign.idMac != 0) {
				oFun.showAlert(this, null, StringRes.get("请先删除签名再进行编辑"));
				return;
			}
			if (JNIOMapSrv.IsObjItemFromCompFavoriteTree(objId, true)) {
				if(!oFun.checkEditPermission(this, objId, 0, false, true, 0)) {
					return;
				}
				ViewUtil.finishOk(this, null);
				AppGlobals.moveObjIdx = 0;
				AppGlobals.moveObjActive = false;
				AppContext.mainActivity.startMoveObj(objId);
				return;
			}
			oFun.moveObjs(this, new int[]{objId}, false);
		}
		else if (view == moreImage) {
			// The open or closed state of the extra tools is kept in the main activity's
			// moreToolsState[0], and onCreate restores it the next time this screen opens.
			if (ViewUtil.isGone(moreLayout)) {
				AppContext.mainActivity.moreToolsState[0] = 1;
				ViewUtil.setVisibility(moreLayout, View.VISIBLE);
			} else {
				AppContext.mainActivity.moreToolsState[0] = 0;
				ViewUtil.setVisibility(moreLayout, View.GONE);
			}
		}
		else if (view == insertEndImage) {
			oFun.moveCursorToEnd(this, nameEdit);
		}
		else if (view == clickEventButton) {
			oFun.showChoiceDialogGravity(this, clickEventNames, StringRes.get("点击事件"), 17, clickEventIdx,
				(dialog, which) -> onClickEventPicked(dialog, which), null);
		}
	}

	/**
	 * Choosing "respond" (index 1) also opens the event settings screen at once, through onClick
	 * on setEventButton.
	 */
	private void onGpsEventPicked(DialogInterface dialog, int which) {
		gpsEventIdx = which;
		ViewUtil.setText(gpsEventButton, gpsEventNames[which]);
		updateSetEventVisibility();
		if (which == 1) {
			onClick(setEventButton);
		}
		dialog.dismiss();
	}

	private void onClickEventPicked(DialogInterface dialog, int which) {
		clickEventIdx = which;
		ViewUtil.setText(this.clickEventButton, clickEventNames[which]);
		dialog.dismiss();
	}

	/**
	 * Steps the quick favorite numbering back by one step; for example, current 5 with step 1
	 * gives 4. A result of 0 or below is not stored. The tracked quick favorite id is cleared
	 * whether or not the number was stepped back, but not when neither attribute set can be read.
	 */
	private static void resetQuickFavSeq(DialogInterface dialog, int which) {
		VcQuickFavAttr qaSel = JNIOMapSrv.DbCfgGetQuickFavAttr(false);
		if (null == qaSel) {
			qaSel = JNIOMapSrv.DbCfgGetQuickFavAttr(true);
		}
		
		if (null == qaSel) {
			return;
		}
		VcNameRuleModifty nrm = JNIOMapSrv.GetQuickFavSignNrm();
		nrm.iNumCur -= nrm.iNumStep;
		if (nrm.iNumCur > 0) {
			JNIOMapSrv.SetQuickFavSignNrm(nrm);
		}
		AppGlobals.quickFavObjId = 0;
	}

	/**
	 * The dialog belongs to the main activity because this screen finishes right after the task is
	 * posted.
	 */
	private static void showQuickFavSeqDialog() {
		DialogInterface.OnClickListener listener = (dialog, which) -> resetQuickFavSeq(dialog, which);
		oFun.showTwoButtonDialog(AppContext.mainActivity, null,
				StringRes.get("检测到删除自定义序号的快速收藏当前位置标签，是否回退序号？"), 
				listener, 
				StringRes.get("是"), null, StringRes.get("否"));
	}

	/**
	 * Deletes the mark once checkCanDelete passes. If it is the tracked quick favorite object and
	 * custom numbering is on, a prompt to step the number back is posted 250 ms later. The method
	 * then removes the tree item, saves the config, redraws the map and finishes; with returnDelId
	 * set, it returns the id and folder.
	 */
	private void deleteMark(DialogInterface dialog, int which) {
		if (!oFun.checkCanDelete(this, objId)) {
			return;
		}
		if (AppGlobals.quickFavCustomSeq && AppGlobals.quickFavObjId != 0) {//检测是否删除了回退的快速收藏
			if (AppGlobals.quickFavObjId == objId) {
				Runnable task = () -> showQuickFavSeqDialog();
				new Handler().postDelayed(task, 250);
			}
		}
		JNIOMapSrv.DelObjItemInTree(objId, 7);
		JNIOMapSrv.CkDirectSaveCfg(true);
		if (AppContext.mapView != null) {
			AppContext.mapView.refresh();
		}
		oFun.notifyObjChanged();
		if (!returnDelId) {
			finish();
		} else {
			ViewUtil.finishWithObjId(this, objId, groupId);
		}
	}

	/**
	 * Removes the native signature and clears idMac locally, so the signature rows hide without
	 * reloading.
	 */
	private void removeSignature(DialogInterface dialog, int which) {
		JNIOMapSrv.UnSignatureObjMapSign(objId);
		sign.idMac = 0;
		updateSignatureVisibility();
	}

	private void onOverlayPicked(DialogInterface dialog, int which) {
		overlayIdx = which;
		ViewUtil.setText(overlayButton, overlayNames[which]);
		dialog.dismiss();
	}

	/**
	 * Choosing the custom style (3) opens the font settings through setStyleButton, but only with
	 * edit permission. When that check fails, the method returns before dismissing the dialog, and
	 * the new index stays set.
	 */
	private void onTxtStylePicked(DialogInterface dialog, int which) {
		txtTypeIdx = which;
		ViewUtil.setText(this.txtTypeButton, txtTypeNames[which]);
		updateSetEventVisibility();
		if (which == 3) {
			if(!oFun.checkEditPermission(this, objId, 0, false, false, 0)) {
				return;
			}
			onClick(setStyleButton);
		}
		dialog.dismiss();
	}

	/**
	 * With returnSaveId set, the caller gets the saved id and folder. Otherwise only okButton
	 * counts as a save for returnToMap, so saveButton and titleRight close as not saved.
	 */
	private void onSaveConfirm(View view, DialogInterface dialog, int which) {
		if (returnSaveId) {
			ViewUtil.finishWithObjId(this, objId, groupId);
		} else {
			returnToMap(view == okButton);
		}
	}

	private void onTxtStaPicked(DialogInterface dialog, int index) {
		txtStaState.selectedIndex = index;
		ViewUtil.setText(txtStaButton, txtStaState.getSelectedText());
		dialog.dismiss();
	}

	/**
	 * The first index is converted to a level number; the second is stored directly as the
	 * maximum.
	 */
	private void onShowLevelPicked(Integer levelIdx, Integer levelDisIdx) {
		sign.iShowLevel = JNIODef.OBJ_MAP_LEVEL_IDX_TO_LV(levelIdx);
		sign.iShowLevelMax = levelDisIdx;
		ViewUtil.setText(showLevelButton, JNIOCommon.GetMapObjShowLevelTxt(sign.iShowLevel, sign.iShowLevelMax));
	}

	private void onNavigationBack(View view) {
		exitWithCleanup();
	}

	@Override
	public void onConfigurationChanged(Configuration newConfig) {
		super.onConfigurationChanged(newConfig);
	}

	/**
	 * Setup order: extras and main activity check, large-screen map state, view lookup, labels,
	 * then loadMarkInfo. Listeners and field values are set only after sign has loaded.
	 */
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		LogUtil.debug(this, "onCreate");
		if (!initBundleData() || AppContext.mainActivity == null) {
			finish();
			return;
		}
		if (DeviceUtil.isLargeScreen()) {
			mapX = AppContext.mainActivity.getMapX();
			mapY = AppContext.mainActivity.getMapY();
			if (JNIOMapSrv.Is3DFullMode()) {
				// The 3D view is only captured in full 3D mode; otherwise mov3dView stays null in
				// the return bundle.
				mov3dView = JNIOm3d.GetScreenMid3DView();
			}
		}
		setContentView(R.layout.map_mark_set);
		toolbar = (Toolbar) findViewById(R.id.toolbar);
		titleText = (TextView) findViewById(R.id.title);
		titleRight = (TextView) findViewById(R.id.title_right);
		okButton = (Button) findViewById(R.id.btn_rOk);
		nameLabel = (TextView) findViewById(R.id.textView_name);
		nameEdit = (EditText) findViewById(R.id.edit_name);
		commentLabel = (TextView) findViewById(R.id.textView_comment);
		commentTempImage = (ImageView) findViewById(R.id.img_commentTemp);
		commentHtmlImage = (ImageView) findViewById(R.id.img_commentHtml);
		commentPhoneImage = (ImageView) findViewById(R.id.img_commentPhone);
		commentEdit = (EditText) findViewById(R.id.edit_comment);
		groupLabel = (TextView) findViewById(R.id.textView_group);
		groupEdit = (TextView) findViewById(R.id.edit_group);
		attachLabel = (TextView) findViewById(R.id.textView_attach);
		attachEdit = (TextView) findViewById(R.id.edit_attach);
		iconLabel = (TextView) findViewById(R.id.textView_icon);
		picLayout = (LinearLayout) findViewById(R.id.linearLayout_pic);
		picButton = (ImageButton) findViewById(R.id.imgbtn_pic);
		txtTypeLabel = (TextView) findViewById(R.id.textView_txtType);
		txtTypeButton = (Button) findViewById(R.id.btn_txtType);
		txtTypeImage = (ImageView) findViewById(R.id.img_txtType);
		setStyleButton = (Button) findViewById(R.id.btn_setStyle);
		setStyleLayout = (LinearLayout) findViewById(R.id.linearLayout_setStyle);
		timeLayout = (LinearLayout) findViewById(R.id.linearLayout_time);
		createTimeLayout = (LinearLayout) findViewById(R.id.linearLayout_mark_create_time);
		markCreateTimeLabel = (TextView) findViewById(R.id.textView_mark_create_time);
		createTimeEdit = (TextView) findViewById(R.id.edit_mark_create_time);
		changeTimeLayout = (LinearLayout) findViewById(R.id.linearLayout_mark_change_time);
		markChangeTimeLabel = (TextView) findViewById(R.id.textView_mark_change_time);
		changeTimeEdit = (TextView) findViewById(R.id.edit_mark_change_time);
		overlayLabel = (TextView) findViewById(R.id.textView_overlay);
		overlayButton = (Button) findViewById(R.id.btn_overlay);
		distLayout = (LinearLayout) findViewById(R.id.relativeLayout_fDist);
		distLabel = (TextView) findViewById(R.id.textView_fDist);
		TextView unitText = (TextView) findViewById(R.id.textView_unit);
		distEdit = (EditText) findViewById(R.id.edit_fDist);
		RelativeLayout showLevelLayout = (RelativeLayout) findViewById(R.id.relativeLayout_showLevel);
		showLevelLabel = (TextView) findViewById(R.id.textView_showLevel);
		showLevelButton = (Button) findViewById(R.id.btn_showLevel);
		LinearLayout txtStaLayout = (LinearLayout) findViewById(R.id.linearLayout_txtSta);
		txtStaLabel = (TextView) findViewById(R.id.textView_txtSta);
		txtStaButton = (Button) findViewById(R.id.btn_txtSta);
		gpsEventLabel = (TextView) findViewById(R.id.textView_gpsEvent);
		setEventLayout = (LinearLayout) findViewById(R.id.linearLayout_setEvent);
		setEventButton = (Button) findViewById(R.id.btn_setEvent);
		gpsEventButton = (Button) findViewById(R.id.btn_gpsEvent);
		gpsEventImage = (ImageView) findViewById(R.id.img_gpsEvent);
		LinearLayout clickEventLayout = (LinearLayout) findViewById(R.id.linearLayout_click_event);
		clickEventLabel = (TextView) findViewById(R.id.textView_click_event);
		clickEventButton = (Button) findViewById(R.id.btn_click_event);
		showSignatureButton = (Button) findViewById(R.id.btn_showSignature);
		delSignatureButton = (Button) findViewById(R.id.btn_delSignature);
		shareFndButton = (Button) findViewById(R.id.btn_shareFnd);
		shareSmsButton = (Button) findViewById(R.id.btn_shareSMS);
		setRouteBeginButton = (Button) findViewById(R.id.btn_setRouteBegin);
		setRouteEndButton = (Button) findViewById(R.id.btn_setRouteEnd);
		saveButton = (Button) findViewById(R.id.btn_save);
		delButton = (Button) findViewById(R.id.btn_del);
		searchClassButton = (Button) findViewById(R.id.btn_searchClass);
		getLatlngButton = (Button) findViewById(R.id.btn_getLatlng);
		extAppButton = (Button) findViewById(R.id.btn_extApp);
		mapAppDirButton = (Button) findViewById(R.id.btn_mapAppDir);
		threeDButton = (Button) findViewById(R.id.btn_3D);
		mapAppMarkButton = (Button) findViewById(R.id.btn_mapAppMark);
		fileStrText = (TextView) findViewById(R.id.textView_fileStr);
		viewQrButton = (Button) findViewById(R.id.btn_view_qr);
		entireMoveButton = (Button) findViewById(R.id.btn_entire_move);
		insertEndImage = (ImageView) findViewById(R.id.img_insert_end);
		markGenObjButton = (Button) findViewById(R.id.btn_mark_gen_obj);
		moreImage = (ImageView) findViewById(R.id.img_more);
		moreLayout = (LinearLayout) findViewById(R.id.linearLayout_more);
		LinearLayout entireMoveLayout = (LinearLayout) findViewById(R.id.linearLayout_entire_move);
		deleteSignatureLayout = (LinearLayout) findViewById(R.id.linearLayout_delSignature);
		showSignatureLayout = (LinearLayout) findViewById(R.id.linearLayout_showSignature);
		shareFndLabel = (TextView) findViewById(R.id.txt_shareFnd);
		saveLabel = (TextView) findViewById(R.id.txt_save);
		searchClassLabel = (TextView) findViewById(R.id.txt_searchClass);
		delLabel = (TextView) findViewById(R.id.txt_del);
		getLatlngLabel = (TextView) findViewById(R.id.txt_getLatlng);
		extAppLabel = (TextView) findViewById(R.id.txt_extApp);
		mapAppDirLabel = (TextView) findViewById(R.id.txt_mapAppDir);
		mapAppMarkLabel = (TextView) findViewById(R.id.txt_mapAppMark);
		markGenObjLabel = (TextView) findViewById(R.id.txt_mark_gen_obj);
		viewQrLabel = (TextView) findViewById(R.id.txt_view_qr);
		entireMoveLabel = (TextView) findViewById(R.id.txt_entire_move);
		shareSmsLabel = (TextView) findViewById(R.id.txt_shareSMS);
		setRouteBeginLabel = (TextView) findViewById(R.id.txt_setRouteBegin);
		setRouteEndLabel = (TextView) findViewById(R.id.txt_setRouteEnd);
		showSignatureLabel = (TextView) findViewById(R.id.txt_showSignature);
		delSignatureLabel = (TextView) findViewById(R.id.txt_delSignature);
		markGenObjLayout = (LinearLayout) findViewById(R.id.linearLayout_mark_gen_obj);
		lastLineLayout = (LinearLayout) findViewById(R.id.linearlayout_lastLine);
		mapAppDirLayout = (LinearLayout) findViewById(R.id.LinearLayout_mapAppDir);
		mapAppDirLayout1 = (LinearLayout) findViewById(R.id.LinearLayout_mapAppDir1);
		bindLabels();
		if (!loadMarkInfo()) {
			finish();
			return;
		}
		toolbar.setNavigationOnClickListener(v -> onNavigationBack(v));
		titleRight.setOnClickListener(this);
		okButton.setOnClickListener(this);
		commentTempImage.setOnClickListener(this);
		commentHtmlImage.setOnClickListener(this);
		commentPhoneImage.setOnClickListener(this);
		setStyleButton.setOnClickListener(this);
		attachEdit.setOnClickListener(this);
		showLevelButton.setOnClickListener(this);
		txtStaButton.setOnClickListener(this);
		setEventButton.setOnClickListener(this);
		clickEventButton.setOnClickListener(this);
		showSignatureButton.setOnClickListener(this);
		delSignatureButton.setOnClickListener(this);
		setRouteBeginButton.setOnClickListener(this);
		setRouteEndButton.setOnClickListener(this);
		saveButton.setOnClickListener(this);
		delButton.setOnClickListener(this);
		shareFndButton.setOnClickListener(this);
		shareSmsButton.setOnClickListener(this);
		searchClassButton.setOnClickListener(this);
		getLatlngButton.setOnClickListener(this);
		extAppButton.setOnClickListener(this);
		mapAppDirButton.setOnClickListener(this);
		threeDButton.setOnClickListener(this);
		mapAppMarkButton.setOnClickListener(this);
		txtTypeImage.setOnClickListener(this);
		txtTypeButton.setOnClickListener(this);
		overlayButton.setOnClickListener(this);
		gpsEventButton.setOnClickListener(this);
		gpsEventImage.setOnClickListener(this);
		groupEdit.setOnClickListener(this);
		markGenObjButton.setOnClickListener(this);
		viewQrButton.setOnClickListener(this);
		entireMoveButton.setOnClickListener(this);
		insertEndImage.setOnClickListener(this);
		moreImage.setOnClickListener(this);

		String strName = StringUtil.fromBytes(sign.strName);
		// A non-empty strObjName extra wins over the stored name.
		String txtName = !"".equals(objName) ? objName : strName;
		ViewUtil.setText(nameEdit, txtName);
		String strComment = StringUtil.fromBytes(sign.pstrComment);
		ViewUtil.setText(commentEdit, strComment);
		oFun.setupCommentEdit(commentEdit);
		commentEdit.setOnFocusChangeListener(this);
		// The comment bytes are dropped from sign once copied into the field; saveMark reads the
		// comment from the field.
		sign.pstrComment = null;
		telNumbers = BitmapUtil.updatePhoneIcon(commentPhoneImage, commentEdit);
		BitmapUtil.showGroupPath(groupEdit, groupId);
		picButton.setOnClickListener(this);
		picLayout.setOnClickListener(this);
		showIcon(sign.pic.iSignPic);

		txtTypeIdx = sign.iTxtType;
		// Out-of-range style values fall back to 0, so the array index for the button text is
		// valid.
		if (txtTypeIdx >= txtTypeNames.length) {
			txtTypeIdx = 0;
		}
		ViewUtil.setText(txtTypeButton, txtTypeNames[txtTypeIdx]);
		// GPS event state is derived from the radius: any positive radius means respond.
		gpsEventIdx = sign.mse.nRadius > 0 ? 1 : 0;
		ViewUtil.setText(gpsEventButton, gpsEventNames[gpsEventIdx]);
		clickEventIdx = sign.bClickEvent;
		ViewUtil.setText(clickEventButton, clickEventNames[clickEventIdx]);

		ArrayList<String> staList = new ArrayList<>();
		staNames = new String[8];
		// Name position labels run from 0 to MAX_SIGN_TXT_SRAW_STA + 1 inclusive.
		for (int i = 0; i <= JNIODef.MAX_SIGN_TXT_SRAW_STA + 1; i++) {
			staNames[i] = JNIOMultiLang.GetSignTxtStaTxt(i);
			staList.add(JNIOMultiLang.GetSignTxtStaTxt(i));
		}
		txtStaState.title = StringRes.get("名称位置");
		txtStaState.options = staList;
		txtStaState.selectedIndex = sign.iTxtShowStaSet;
		ViewUtil.setText(showLevelButton, JNIOCommon.GetMapObjShowLevelTxt(sign.iShowLevel, sign.iShowLevelMax));
		ViewUtil.setRawText(txtStaButton, txtStaState.getSelectedText());

		// The stored overlay value is checked for type code 7 and shifted to a 0-based index;
		// results past the end of the array use 0.
		overlayIdx = JNIODef.CK_GET_OVERLAY_VALUE(sign.iOverlayIdx, 7) - 1;
		if (overlayIdx >= overlayNames.length) {
			overlayIdx = 0;
		}
		ViewUtil.setText(overlayButton, overlayNames[overlayIdx]);
		updateSignatureVisibility();
		ActivityHelper.applyStyle(this);
		updateAttachName();
		updateSetEventVisibility();
		BitmapUtil.updateHtmlIcon(commentHtmlImage, commentEdit);
		if (showHtml) {
			// Opening the HTML editor here goes through onClick, so the usual checks at its start
			// apply.
			onClick(commentHtmlImage);
		}
		// Without share permission, the SMS, coordinates and 3D buttons are disabled from the
		// start; onClick checks again on each click.
		if (!oFun.checkShareAllowed(this, objId, false)) {
			ViewUtil.setEnabled(shareSmsButton, false);
			ViewUtil.setEnabled(getLatlngButton, false);
			ViewUtil.setEnabled(threeDButton, false);
		}
		if (!JNIODef.IsBigChina()) {
			// When IsBigChina is false, the third-party route row is removed and its partner row
			// is kept as blank space.
			ViewUtil.setVisibility(mapAppDirLayout, View.GONE);
			ViewUtil.setVisibility(mapAppDirLayout1, View.INVISIBLE);
		}
		ViewUtil.setVisibility(markGenObjLayout, oFun.isAdvancedMode() ? View.VISIBLE : View.INVISIBLE);
		if (!StringRes.format("%d", objId).isEmpty()) {
			byte[] hidden = new byte[1];
			// A nonzero hidden flag shows the plain hidden notice. Otherwise any returned detail
			// text is shown in brackets after it.
			String hiddenInfo = BitmapUtil.getHiddenInfo(objId, hidden);
			if (hidden[0] != 0) {
				fileStrText.setVisibility(View.VISIBLE);
				ViewUtil.setText(fileStrText, StringRes.get("此对象处于隐藏状态"));
			} else if (hiddenInfo != null) {
				fileStrText.setVisibility(View.VISIBLE);
				ViewUtil.setText(fileStrText, StringRes.format("%s[%s]", StringRes.get("此对象处于隐藏状态"), hiddenInfo));
			}
		}
		if (createTime != 0) {
			ViewUtil.setVisibility(timeLayout, View.VISIBLE);
			ViewUtil.setText(createTimeEdit, DateUtils.formatTime(createTime, "yyyy-mm-dd hh:mi:ss"));
			ViewUtil.setVisibility(createTimeLayout, View.VISIBLE);
		}
		if (modifyTime != 0) {
			ViewUtil.setVisibility(timeLayout, View.VISIBLE);
			ViewUtil.setText(changeTimeEdit, DateUtils.formatTime(modifyTime, "yyyy-mm-dd hh:mi:ss"));
			ViewUtil.setVisibility(changeTimeLayout, View.VISIBLE);
		}
		// Restores the extra tools state saved by the more-tools toggle in onClick.
		moreLayout.setVisibility(AppContext.mainActivity.moreToolsState[0] != 1 ? View.GONE : View.VISIBLE);
		// Compass marks relabel the attachment row and set isCompass for onClick.
		if (JNIOMapSrv.IS_ATTA_ID_COMPASS(sign.ei.idExt)) {
			ViewUtil.setText(attachLabel, StringRes.get("设置罗盘"));
			isCompass = true;
		}
	}

	/**
	 * Releases both HTML buffers and clears the global keepLastGroup setting every time this
	 * screen is destroyed.
	 */
	@Override
	protected void onDestroy() {
		JNIOMapSrvFunc.DeleteLoadCommentHtmlAttachment(commentHtmlData);
		JNIOMapSrvFunc.DeleteLoadCommentHtmlAttachment(commentHtmlOmapData);
		commentHtmlData = null;
		commentHtmlOmapData = null;
		AppGlobals.keepLastGroup = false;
		LogUtil.debug(this, " function onDestroy");
		super.onDestroy();
	}

	/**
	 * Leaving the comment field rescans it for HTML content and phone numbers.
	 */
	@Override
	public void onFocusChange(View view, boolean hasFocus) {
		if (view == commentEdit && !hasFocus) {
			BitmapUtil.updateHtmlIcon(commentHtmlImage, commentEdit);
			telNumbers = BitmapUtil.updatePhoneIcon(commentPhoneImage, commentEdit);
		}
	}

	/**
	 * Back goes through the same cleanup as the toolbar arrow and consumes the key.
	 */
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			exitWithCleanup();
			return true;
		}
		return super.onKeyDown(keyCode, event);
	}

	@Override
	protected void onResume() {
		super.onResume();
		// Continues a pending attachment share when the screen returns to the foreground after a
		// send.
		resumeShare();
	}
}
