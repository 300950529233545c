/*
 * Lets the user compose either a titled post, sent through SendBbsTitle when cmdReply is 112, or a
 * reply, sent through SendBbsReply when it is 114, with images, files and map objects embedded as
 * MsgSpan placeholders in the content field. onActivityResult inserts each picked attachment as a
 * span at the cursor. The right title-bar button checks the fields and calls SendWordFilterCheck,
 * and sendPost runs only when command 652 later reports errCode 0. sendPost turns the spans into
 * formatted text plus a native message handle and submits it. It keeps the returned command id,
 * which a one-second Handler task uses to update the progress dialog until the command callback
 * closes the screen.
 */
package com.aldador.aldadorMap;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.os.Handler;
import android.text.Editable;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.view.View;
import android.widget.EditText;

import androidx.core.app.ActivityCompat;

import com.aldador.aldadorLib.MsgSpan;
import com.aldador.aldadorLib.ProgressHandle;
import com.aldador.aldadorLib.StringRes;

public class BbsNewTitleActivity extends BaseActivity implements View.OnClickListener, DialogDismissListener, CmdCallback{
	/**
	 * Reply target passed to SendBbsReply and to the list refresh after a successful reply.
	 */
	long boardId;
	/**
	 * Passed to SendBbsTitle and to the list refresh after a successful title post.
	 */
	int titleId;
	/**
	 * Must be 112 or 114 once initBundleData succeeds; it picks the send call, whether the title
	 * is checked, and which command callback is registered.
	 */
	int cmdReply = 0;
	EditText titleEdit, contentEdit;
	TitleBar titleBar;
	ActionBarViews attachBar;
	/**
	 * Built with no Looper argument, so it posts to the thread that creates the activity;
	 * refreshTask reschedules itself on it until onDestroy removes it.
	 */
	private final Handler handler = new Handler();
	/**
	 * Holds the first attach error text from the current sendPost pass; any non-null value aborts
	 * the send.
	 */
	String lastError;
	private final Runnable refreshTask = new Runnable() {
		void tick() {
			refreshProgress();
		}
		@Override
		public void run() {
			tick();
			// Re-posts itself, so progress is polled once a second for the activity's whole life,
			// not only while a send is in flight.
			handler.postDelayed(this, 1000);
		}
	};
	
	/**
	 * Set in onCreate to 111 for title posts or 113 for replies; paired with cmdId to query or
	 * cancel the send.
	 */
	int cmdType = 0;
	/**
	 * Zero until sendPost stores the id returned by the send call; refreshProgress and
	 * onDialogCancelled do nothing while it is zero.
	 */
	int cmdId = 0;
	
	ProgressHandle progressDialog = null;
	
	/**
	 * "Yes" answer to the linked-tags prompt: re-enters sendPost in mode 1 so the collected ids
	 * are attached as a group.
	 */
	private void onTagLinkConfirmed(int[] signObjIds, DialogInterface dialog, int which) {
		sendPost(1, signObjIds); 
	}

	/**
	 * "No" answer: re-enters sendPost in mode 2, which skips both the prompt and the group
	 * attachment.
	 */
	private void onTagLinkCancelled(DialogInterface dialog, int which) {
		sendPost(2, null); 
	}
	
	/**
	 * Walks only spans whose type passes IS_SIGN_EXT_MSG_TYPE, skipping objects no longer in the
	 * tree. For each one it fills hObjIdSetEx with the object's own ids and hObjIdSet with its
	 * related sign ids, then hands both sets to DelDwordSetId before converting hObjIdSet to the
	 * returned array. sendPost treats a null or empty result as "nothing linked".
	 */
	public int[] collectSignObjIds(MsgSpan[] spans) {
		long hObjIdSet = JNIOConvObj.NewObjDwordSet();
		long hObjIdSetEx = JNIOConvObj.NewObjDwordSet();
		int spansCount = StringUtil.arrayLength(spans);
		for (int i = 0; i < spansCount; i++)
		{
			MsgSpan span = spans[i];
			if (JNIODef.IS_SIGN_EXT_MSG_TYPE(span.type))
			{
				VcObjItem objItem = JNIOMapSrv.GetObjItemFromTree(span.objId, true);
				if( null == objItem )
				{
					continue;
				}
				JNIOMapSrvFunc.FillObjObjIdHash(objItem.lpThis, hObjIdSetEx, 7);
				JNIOMapSrv.GetObjMapTrackRelateSign(span.objId, hObjIdSet, false);
				JNIOMapSrv.UnLockObj(true);
			}
		}
		JNIOConvObj.DelDwordSetId(hObjIdSet, hObjIdSetEx);
		
		return JNIOConvObj.DwordSetToIntList(hObjIdSet);
	}
		
	/**
	 * Calls finish and returns false when the extras are missing or iCmdReply is neither 112 nor
	 * 114, so onCreate stops before inflating any views.
	 */
	boolean initBundleData() {
		Bundle bundle = this.getIntent().getExtras();
		if( null == bundle ) {
			LogUtil.log( this, "InitBundleData bundle == null" );
			finish();
			return false;
		}
		boardId = bundle.getLong( "bid", 0);
		titleId = bundle.getInt( "idTitle", 0 );
		cmdReply = bundle.getInt( "iCmdReply" );
		if(cmdReply!=112&&cmdReply!=114){
			LogUtil.log( this, "InitBundleData Unknown iCmdReply == %d",cmdReply);
			finish();
			return false;
		}
		return true;
	}

	/**
	 * Sets the default title-post labels; onCreate overrides the title and button for replies
	 * right after.
	 */
	void applyLabels(){
		ViewUtil.setText(titleBar.titleText, StringRes.get("新帖子"));
		ViewUtil.setText(titleBar.rightButton, StringRes.get("发表"));
    	titleEdit.setHint(StringRes.get("标题"));
    	contentEdit.setHint(StringRes.get("内容"));
		ViewUtil.setText(attachBar.cameraButton, StringRes.get("相机"));
		ViewUtil.setText(attachBar.albumButton, StringRes.get("相册"));
		ViewUtil.setText(attachBar.fileButton, StringRes.get("文件"));
		ViewUtil.setText(attachBar.markButton, StringRes.get("标记"));
	}

	/**
	 * firendsTagType controls the linked-tag step: 0 is the first pass, which may stop to ask; 1
	 * attaches signObjIds as one group; 2 attaches nothing extra. Each early return frees the
	 * native handles created so far, except returns that happen before they are allocated.
	 */
	public void sendPost(int firendsTagType, int[] signObjIds)
	{
		long hFndMsg = 0;
		long hSendFndMsg = 0;
		byte[] pTitle = StringUtil.toBytes(ViewUtil.getText(titleEdit));
		// A byte length, not a character count, so the limit shown to the user divides the byte
		// maximum by 3. For example, a 90-byte maximum would be reported as 30 characters.
		int pTitleLen = StringUtil.byteLength(pTitle);
		if(cmdReply==112){
			if( 0 == pTitleLen)
			{
				oFun.showToast(this,StringRes.get("标题不能为空"));
				return;
			}
			else if( pTitleLen >= JNIODef.MAX_BBSTIT_LEN() )
			{
				oFun.showMessage(this, null, StringRes.fillArgs(StringRes.getPlural("标题不能超过%1汉字", JNIODef.MAX_BBSTIT_LEN()/3), JNIODef.MAX_BBSTIT_LEN()/3));
				return;
			}
		}
		Editable spanStr = contentEdit.getText();
		StringBuilder content =new StringBuilder(spanStr.toString());
		// Content containing either marker is rejected, presumably because the span-to-text step
		// below builds text in the same markup form.
		if(content.toString().contains("<o"))
		{
			oFun.showToast(this, StringRes.fillArgs(StringRes.get("内容不能含有'%1'"),"<o"));
			return;
		}
		if(content.toString().contains("/>"))
		{
			oFun.showToast(this, StringRes.fillArgs(StringRes.get("内容不能含有'%1'"),"/>"));
			return;
		}
		
		MsgSpan[] span_arr= spanStr.getSpans(0, spanStr.length(), MsgSpan.class);

		// Only the first pass prompts. If linked ids exist, the dialog answer re-enters sendPost
		// with mode 1 or 2, and this call returns. Otherwise it falls through as mode 2.
		if (firendsTagType == 0)
		{
			int[] linkedSignIds = collectSignObjIds(span_arr);
			if (linkedSignIds != null && linkedSignIds.length > 0)
			{
				int signObjCount = linkedSignIds.length;
				String warn = StringRes.fillArgs(StringRes.getPlural("轨迹关联了%1个标签, 是否要一起发送？", signObjCount), signObjCount);
				oFun.showConfirm(this, null, warn, (dialog, which) -> onTagLinkConfirmed(linkedSignIds, dialog, which),
						StringRes.get("是"), (dialog, which) -> onTagLinkCancelled(dialog, which), StringRes.get("否"), null, null);
				return;
			}
			
			firendsTagType = 2;
		}
		
		int contentLen=content.length();
		StringBuilder builder=new StringBuilder();
		// Index in spanStr up to which text has been copied. Each span advances it to the span
		// end, so the placeholder character is replaced, or dropped, rather than copied.
		int begin = 0;
		hFndMsg = JNIOMapSrv.NewFndMsg();
		hSendFndMsg = JNIOMapSrv.NewFndMsg();
		lastError = null;
		boolean uIsEx = JNIOMapSrv.IsExpectSendSignAttach();
		int span_len=StringUtil.arrayLength(span_arr);
		// The loop index t is passed to the Fmt*FndMsgTxt helpers as each span's message index,
		// not the count of messages actually added.
		for(int t=0;t<span_len;t++)
		{
			MsgSpan msgSpan=span_arr[t];
			int mstart=spanStr.getSpanStart(msgSpan);
			int mend=spanStr.getSpanEnd(msgSpan);
			if(begin<mstart)
			{
				builder.append(spanStr.subSequence(begin, mstart));
			}
			begin=mend;
			byte[] u8Tmp = StringUtil.toBytes(msgSpan.showText);
			byte[] u8Ret;
			// Type 22 spans come from the image branch of onActivityResult and type 23 from the
			// file branch. Their formatted text is appended only if AddFndMsg accepts the data,
			// otherwise the span vanishes from the content.
			if(msgSpan.type==23||msgSpan.type==22)
			{
				if(msgSpan.type==23)
				{
					u8Ret = JNIOCommon.FmtFileFndMsgTxt(t, u8Tmp);
				}
				else
				{
					u8Ret = JNIOCommon.FmtImgFndMsgTxt(t, msgSpan.width, msgSpan.height, u8Tmp);
				}
				if( 0 != JNIOMapSrv.AddFndMsg( hFndMsg, msgSpan.type, msgSpan.data ) )
				{
					builder.append(StringUtil.fromBytes(u8Ret));
				}
			}
			else if(JNIODef.IS_SIGN_EXT_MSG_TYPE(msgSpan.type))
			{
				u8Ret = JNIOCommon.FmtSignFndMsgTxt(msgSpan.type, t, msgSpan.markIcon, u8Tmp);
				
				VcObjItem objItem = JNIOMapSrv.GetObjItemFromTree(msgSpan.objId, true);
				if( null == objItem )
				{
					continue;
				}
				int iObjType = objItem.iType;
				// Group objects of type 30 are compared and sent as type 32, matching how
				// onActivityResult stores them in the span. A type mismatch means the object
				// changed since insertion, so the span is dropped.
				if( iObjType == 30 )
					iObjType = 32;
				if( iObjType != msgSpan.type )
				{
					JNIOMapSrv.UnLockObj(true);
					continue;
				}
				long iRet;
				if( objItem.iType == 30 )
				{
					iRet = JNIOmShare.AddFndMsgObjGroupTree( hFndMsg, objItem.lpThis );
				}
				else
				{
					iRet = JNIOmShare.AddFndMsgSignObj( hFndMsg, objItem.lpObjBuf, iObjType );
				}
				if( 0 == iRet )
				{
					JNIOMapSrv.UnLockObj(true);
					continue;
				}
	
				boolean attachOk;
				// When IsExpectSendSignAttach is false, attachOk is always false. lastError is
				// then set only if the native layer reports a non-zero error number.
				if( uIsEx )
				{
					attachOk = JNIOCommon.CheckAddFndMsgSignAttachObj( hSendFndMsg, objItem.lpThis, true);
				}
				else
				{
					attachOk = false;
				}
				
				if( !attachOk && null == lastError 
						&& 0 != JNIOmShare.GetLastOvErrNo() )
				{
					lastError = JNIOmShare.GetLastOvErrTxt1();
				}
				JNIOMapSrv.UnLockObj(true);
				builder.append(StringUtil.fromBytes(u8Ret));
				// Spans of any other type fall through without appending text, so they are removed
				// from the content.
				continue;
			}
			
			
		}
		// Both handles are released here because neither reaches the send call on this path.
		if( null != lastError )
		{
			JNIOmShare.FreeSrvMsg( hSendFndMsg, 1, true);
			JNIOMapSrv.FreeSrvMsg(hFndMsg, 1);
			oFun.showMessage(this, null, lastError);
			return;
		}

		// Mode 1: builds a group item from the confirmed ids. It adds it at index iMsgCount, the
		// message count before the addition, so its text reference points at the new entry.
		if( firendsTagType == 1 && signObjIds != null && signObjIds.length > 0 )
		{
			long hListItem = JNIOCommon.NewListGroupItem(signObjIds, null, false);
			if (hListItem != 0)
			{
				VcObjItem objItem = JNIOMapSrv.GetObjItemObjItem(hListItem, 0);
				if (objItem != null && objItem.iType == 30)
				{
					VcObjItem groupItem = objItem;
					if (groupItem.lpObjBuf != 0)
					{
						int iMsgCount = JNIOMapSrv.GetFndMsgCnt(hFndMsg);
						JNIOmShare.AddFndMsgObjGroupTree(hFndMsg, objItem.lpThis);
						byte[] signMsg = JNIOCommon.FmtSignFndMsgTxt(32, iMsgCount, 0,
								JNIOMapSrv.GetFndMsgShow2(groupItem.lpObjBuf, 30));
						builder.append(StringUtil.fromBytes(signMsg));
						
					}
				}
				JNIOmShare.CkFreeGroupItemTree(hListItem, true);
			}
		}

		
		// After its contents are passed to AddFndMsgMsg, hSendFndMsg is freed and is not used
		// again.
		JNIOmShare.AddFndMsgMsg( hFndMsg, hSendFndMsg );
		JNIOmShare.FreeSrvMsg( hSendFndMsg, 1, true);
		
		if(begin<contentLen)
		{
			builder.append(spanStr.subSequence(begin, contentLen));
		}
		byte[] u8Content=StringUtil.toBytes(builder.toString());
		// Empty only when there is no plain text and no span produced text; hFndMsg is freed
		// because the send is skipped.
		if(u8Content.length<=0)
		{
			JNIOMapSrv.FreeSrvMsg(hFndMsg, 1);
			oFun.showToast(this,StringRes.get("内容不能为空"));
			return;
		}

		int iErr = 0;
		// A handle with no messages is freed and zeroed, so 0 is sent as "no attachments" and the
		// free after sending is skipped.
		if(  0 == JNIOMapSrv.GetFndMsgCnt( hFndMsg ) )
		{
			JNIOMapSrv.FreeSrvMsg(hFndMsg, 1);
			hFndMsg = 0;
		}
		if(cmdReply==112)
		{
			iErr=JNIOMapLib.SendBbsTitle(titleId, pTitle, u8Content, hFndMsg);
		}
		else if(cmdReply==114)	
		{
			iErr=JNIOMapLib.SendBbsReply(boardId, u8Content, hFndMsg);
		}
		if( hFndMsg != 0 )
		{
			JNIOMapSrv.FreeSrvMsg( hFndMsg, 1);
		}
		// iErr is either one of the two length sentinels or, otherwise, the command id used for
		// progress and cancel.
		if( iErr == JNIODef.MAX_BBSTXT_LEN() )
		{
			oFun.showMessage(this, null, StringRes.fillArgs(StringRes.getPlural("内容不能超过%1个汉字", JNIODef.MAX_BBSTXT_LEN()/2), JNIODef.MAX_BBSTXT_LEN()/2));
			return;
		}
		else if( iErr == JNIODef.ERR_BBSDATA_LEN() )
		{
			String sLimit = StringRes.fillArgs(StringRes.get("不能超过%1"), JNIOCommon.hfmtbytes(JNIODef.MAX_BBSDATA_LEN()));
			String sTooLarge = StringRes.get("附加数据(奥维对象,图片,文件等)太大");
			oFun.showMessage(this, null, StringRes.format("%s, %s", sTooLarge, sLimit));
			return;
		}
		cmdId = iErr;
		// Registers for the completion of this command code; onDestroy unregisters both 112 and
		// 114.
		OmCmdCallback.SetCmdCallback(cmdReply, true, 0, this );
		progressDialog = oFun.showProgress(this, StringRes.get("等待发送"), cmdReply, null, true);
		refreshProgress();
	}

	/**
	 * Stays silent until sendPost has set cmdId and the dialog exists. With total 200 and
	 * totalSent 50, tm becomes 100*50/200 = 25.0, shown as 25.0%. Other status values, or total 0,
	 * leave the message unchanged.
	 */
	void refreshProgress(){
		if(cmdType==0||cmdId==0||progressDialog==null)
		{
			return;
		}
		int status;
		String msg = null;
		int[] sent = new int[2];
		status = JNIOmClient.GetCmdSendStatus(cmdType, cmdId, sent, false);
		int total = sent[0];
		int totalSent = sent[1];
		{
			if (status == 0)
			{	// 等待发送
				msg = StringRes.get("等待发送");
			}
			else if (status == 1 && total != 0)
			{	// 正在发送
				double tm = 100.00;
				tm *= totalSent;
				tm /= total;
				msg = StringRes.format("%s %.1f%% ...", StringRes.get("正在发送"), tm);
			}
		}
		if (null == msg)
			return;
		
		msg += oFun.progressSuffix();
		progressDialog.setMessage(msg);
	}
	
	@Override protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult( requestCode, resultCode, data );
		
		if( resultCode != RESULT_OK)
			return;
		
		// 21004 delivers an image path in the result extras, while 21003 is read through
		// readPickedImage. Both end in the same scaled-preview span.
		if( requestCode == 21004 
			|| requestCode == 21003)
		{
			Bundle bundle = ViewUtil.getResultExtras( resultCode, data );
			byte[] pDateBuf;
			String sImageShow;
			if( requestCode == 21004 )
			{
				if( null == bundle ) 
				{
					return;
				}
				String sPath = bundle.getString("sImagePath");
				pDateBuf = JNIOCommon.hreadfile(StringUtil.toBytes(sPath));
				sImageShow = oFun.getFileName( sPath );
			}
			else
			{
				if (AppContext.mainActivity == null)
					return;
				int[] bJpeg = new int[1];
				String[] sTitle = new String[1]; 
				AppSettings.pickTime = System.currentTimeMillis();
				pDateBuf = oFun.readPickedImage( this, requestCode, resultCode, data, null, sTitle, aldadorMapActivity.pickImageOption, bJpeg, true ); 
				// Falls back to a fixed name so getFileName always has a path to work on.
				if( null == sTitle[0] )
				{
					sTitle[0] = "/aaa.jpg";
				}
				sImageShow = oFun.getFileName( sTitle[0] );
			}
			
			if( null == pDateBuf )
			{
				return;
			}
			
			int[]obj_size={0,0};
			// Only the preview bitmap is scaled (longest side at most 960, reported through
			// obj_size). The span keeps the original pDateBuf as the data that sendPost attaches.
			byte[] u8Image= JNIOMapSrv.ScaleImageWithMax(pDateBuf, 960, obj_size, 0); 
			if( null == u8Image )
			{
				oFun.showToast(this,StringRes.get("未知错误"));
				return;
			}

			Bitmap bmp = StringUtil.decodeBitmap(u8Image, null);
			MsgSpan image = new MsgSpan(bmp);
			image.type=22;
			image.showText=sImageShow;
			image.data=pDateBuf;
			image.width = obj_size[0];
			image.height = obj_size[1];
			SpannableStringBuilder s = new SpannableStringBuilder();
			
			s.append(SpanPlaceholder.text);
			s.setSpan(image,0,s.length(),Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
			int select_start=contentEdit.getSelectionStart();
			int select_end=contentEdit.getSelectionEnd();
			Editable edt = contentEdit.getText();
			// Replacing the current selection inserts the one-character placeholder at the cursor,
			// or overwrites selected text.
			edt.replace(select_start, select_end, s);
		}
		else if( requestCode == 21101)
		{
			if( null == data ) 
			{
				return;
			}
			Bundle bundle = data.getExtras(); 
			if (bundle != null) 
			{
				String path = bundle.getString("strPath");
				byte[] file_path = StringUtil.toBytes(path);
				// The size is checked before reading, so files at or above the data limit are
				// never loaded into memory.
				long len=JNIOCommon.hgetfilelen64( file_path );
				if( len < 0 )
				{
					oFun.showToast(this,StringRes.get("未知错误"));
					return;
				}
				else if( len >= JNIODef.MAX_BBSDATA_LEN() )
				{
					String sLimit = StringRes.fillArgs(StringRes.get("不能超过%1"), JNIOCommon.hfmtbytes(JNIODef.MAX_BBSDATA_LEN()));
					String sTooLarge = StringRes.get("文件太大");
					oFun.showMessage(this, null, StringRes.format("%s, %s", sTooLarge, sLimit));
					return;
				}
				byte[] pDateBuf = JNIOCommon.hreadfile(file_path);
				if(  pDateBuf == null )
				{
					return;
				}
				String fileName=oFun.getFileName(path);
				Bitmap bmp=BitmapUtil.fromResource(this,R.drawable.file_blue);
				bmp = BitmapUtil.scale(bmp,5f);
				MsgSpan file = new MsgSpan(bmp);
				file.type=23;
				file.showText=fileName;
				file.data=pDateBuf;
				SpannableStringBuilder s = new SpannableStringBuilder();
				s.append(SpanPlaceholder.text);
				s.setSpan(file,0,s.length(),Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
				int select_start=contentEdit.getSelectionStart();
				int select_end=contentEdit.getSelectionEnd();
				Editable edt = contentEdit.getText();
				edt.replace(select_start, select_end, s);
			}
		}
		else if( requestCode == 21104)
		{
			if( null == data || null == data.getExtras() )
			{
				return;
			}
			// Selected ids come from a static field, not the result intent; onDestroy clears it so
			// a later screen starts without them.
			int[] objIds = MapObjSelActivity.lastObjIds;
			if (objIds == null || objIds.length == 0) 
				return;
			// One LockObj covers the whole loop and is released once after it, matching the false
			// lock flag passed to GetObjItemFromTree.
			JNIOMapSrv.LockObj( true );
			for (int objId : objIds) 
			{
				VcObjItem objItem = JNIOMapSrv.GetObjItemFromTree(objId, false);
				if( null == objItem )
				{
					continue;
				}
				int iObjType = objItem.iType;
				int markIcon = 0;
				// Only type 7 objects carry a mark icon; others use 0 in both the icon lookup and
				// the span.
				if( iObjType == 7 )
				{
					markIcon = JNIOMapSrv.GetObjMapBufMarkIcon( objItem.lpObjBuf );
				}
				byte[] name = JNIOMapSrv.GetFndMsgShow2(objItem.lpObjBuf, objItem.iType );
				
				if( iObjType == 30 )
				{
					iObjType = 32;
				}
				Bitmap bmp = oFun.getObjIcon(iObjType, markIcon);
				bmp = BitmapUtil.scale(bmp, 5f);
				MsgSpan sign = new MsgSpan(bmp);
				sign.type = iObjType;
				sign.objId = objId;
				sign.markIcon = markIcon;
				sign.showText = StringUtil.fromBytes(name);
				SpannableStringBuilder s = new SpannableStringBuilder();
				s.append(SpanPlaceholder.text);
				s.setSpan(sign,0,s.length(),Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
				int select_start=contentEdit.getSelectionStart();
				int select_end=contentEdit.getSelectionEnd();
				Editable edt = contentEdit.getText();
				edt.replace(select_start, select_end, s);
			}
			JNIOMapSrv.UnLockObj( true );
		}
		return;
	}
	
	@Override
	public void onClick(View v) {
		if( v == titleBar.backButton ){
			finish();
		}else if( v == titleBar.rightButton ){
			String title = ViewUtil.getText(titleEdit);
			String content = ViewUtil.getText(contentEdit);
			// The title is required only when visible, since onCreate hides it for replies.
			if( title.isEmpty() && ViewUtil.isShown(titleEdit) )
			{
				oFun.showToast(this, StringRes.get("标题不能为空") );
				return;
			}
			if( content.isEmpty() )
			{
				oFun.showToast(this, StringRes.get("内容不能为空") );
				return;
			}

			// Nothing is posted here. sendPost starts only from onCmdCallback when command 652
			// comes back with errCode 0.
			JNIOmClient.SendWordFilterCheck( StringUtil.toBytes( oFun.filterText(StringRes.format("%s%s", title, content)) ));
		}else if( v == attachBar.cameraButton ){
			AppSettings.pickType = 0;
			AppSettings.pickTime = 1;
			AppSettings.cameraResult = oFun.startCamera(this, 0, true, 3, false, false);
		}else if( v == attachBar.albumButton ){
			AppSettings.pickTime = 1;
			oFun.openAlbum(this, 0, true);
		}else if( v == attachBar.fileButton ){
			ViewUtil.startActivityForResult( this, FileSelectActivity.class, 21101, null );
		}else if( v == attachBar.markButton ){
			Bundle bundle = new Bundle();
			bundle.putBoolean("idObjSendAtta", true);
			ViewUtil.startActivityForResult( this, MapObjSelActivity.class, 21104, bundle );
		}
	}

	@Override
	public void onConfigurationChanged(Configuration newConfig) {
		super.onConfigurationChanged(newConfig);
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		if( !initBundleData() ){
			return;
		}
		setContentView( R.layout.bbs_new_title );
		titleEdit = (EditText) this.findViewById(R.id.edit_title);
		contentEdit = (EditText) this.findViewById(R.id.edit_content);
		titleBar = new TitleBar(this);
		attachBar = new ActionBarViews(this);
		applyLabels();
		titleBar.setClickListener(this, true);
		attachBar.setClickListener(this);
		ViewUtil.setVisibility(attachBar.extraView, View.GONE);
		if(cmdReply==112){
			cmdType = 111;
			ViewUtil.setText(titleBar.titleText, StringRes.get("新帖子"));
			ViewUtil.setText(titleBar.rightButton, StringRes.get("发表"));
		}else if(cmdReply==114){
			cmdType = 113;
			ViewUtil.setVisibility( titleEdit, View.GONE );
			ViewUtil.setText(titleBar.titleText, StringRes.get("回帖"));
			ViewUtil.setText(titleBar.rightButton, StringRes.get("回复"));
		}
		// Starts the one-second progress poll; it does nothing until a send provides cmdId.
		handler.postDelayed( refreshTask, 1000 );
		// Command 652's callback stays registered for the activity's lifetime and triggers
		// sendPost.
		OmCmdCallback.SetCmdCallback(652, true, 0, this );
	}

	@Override
	protected void onDestroy() {
		// Stops the self-reposting task and drops every callback registration so no late result
		// reaches a destroyed activity.
		handler.removeCallbacks(refreshTask);
		OmCmdCallback.SetCmdCallback(652, false, 0, this );
		OmCmdCallback.SetCmdCallback(112, false, 0, this );
		OmCmdCallback.SetCmdCallback(114, false, 0, this );
		if (MapObjSelActivity.lastObjIds != null) {
			MapObjSelActivity.lastObjIds = null;
		}
		super.onDestroy();
	}

	@Override
	public void onRequestPermissionsResult(int requestCode,String permissions[], int[] grantResults) {
		super.onRequestPermissionsResult(requestCode, permissions, grantResults);
		if( false == oFun.checkPermissionResult(requestCode, permissions, grantResults) )
		{
			return;
		}
		aldadorMapActivity view = AppContext.mainActivity;
		if( view != null && view.permissionDialog != null )
		{
			view.permissionDialog.dismiss();
		}		
		// On a granted 23001 the camera is started again. On denial the user sees why camera
		// access is needed.
		if (requestCode == 23001)
		{
			if (grantResults[0] == PackageManager.PERMISSION_GRANTED)
			{
				AppSettings.pickType = 0;
				AppSettings.cameraResult = oFun.startCamera(this, 0, false, 3, false , false);
			}
			else
			{
				//获取权限失败
				String sName = StringRes.get("相机");
				String sCause = StringRes.get("用于提供扫一扫、识别相册二维码、添加拍照附件、发送图像消息等服务");
				oFun.showPermissionDenied(this, StringRes.fillArgs(StringRes.get("需要[%1]权限"), sName), sCause);
			}
		}
		else if (requestCode == 23003
				&& grantResults[0] != PackageManager.PERMISSION_GRANTED
				&& !ActivityCompat.shouldShowRequestPermissionRationale(this, "android.permission.WRITE_EXTERNAL_STORAGE"))
		{
			if (AppSettings.showStorageHint)
			{
				String sName = StringRes.get("手机存储");
				String sCause = StringRes.get("用于提供添加文件附件、发送文件、导入文件等服务");
				oFun.showPermissionDenied(this, StringRes.fillArgs(StringRes.get("需要[%1]权限"), sName), sCause);
			}
			else
			{
				AppSettings.setStorageDenied(true);
			}
		}
		return ;
	}

	/**
	 * Cancels the in-flight send when one is known, and drops the dialog so refreshProgress stops
	 * updating it.
	 */
	@Override
	public boolean onDialogCancelled( AlertDialog dialog ) {
		if (progressDialog == dialog) {
			if( cmdType != 0 && cmdId != 0 )
			{
				JNIOmClient.CancelSendCmd(cmdType, cmdId, false);
			}
			progressDialog = null;
		}
		return true;
	}

	@Override
	public void onCmdCallback(CmdResult obj) {
		int status = obj.status;
		int cmdCallback = obj.cmd;
		int errCode = obj.errCode;
		
		{
            // Gives the progress dialog the first chance to close for this command before the
            // per-command handling.
            if (progressDialog != null && progressDialog.closeOnCmd(cmdCallback, this))
            {
                progressDialog = null;
            }
        }
		if (cmdCallback == 112)
		{
			// Status 1 is shown as a send timeout; the screen stays open so the user can retry.
			if( status == 1 )
			{
				oFun.showToast(this,StringRes.get("发送超时"));
				return;
			}
			
			// On success, requests a fresh list for the affected title or board before closing.
			JNIOMapLib.SendGetBbsTitle(titleId, 0, 10, 0);
			ViewUtil.closeActivity( this );
		}
		else if (cmdCallback == 114)
		{
			if( status == 1 )
			{
				oFun.showToast(this,StringRes.get("发送超时"));
				return;
			}
			
			JNIOMapLib.SendGetBbsTitle( 0, 0, 0, boardId);
			ViewUtil.closeActivity( this );
		}
		else if (cmdCallback == 652)
		{
			// errCode 0 starts the send in mode 0. Any other value reports the content as not
			// compliant and sends nothing.
			if( errCode == 0 )
			{
				this.sendPost(0, null); 
			}
			else
			{
				oFun.showMessage(this, null, StringRes.get("内容含有敏感词不合规"));
				return;
			}
		}
	}

}
