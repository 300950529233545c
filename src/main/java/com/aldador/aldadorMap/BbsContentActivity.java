/*
 * Shows one BBS thread as a paged list: each page's posts are read from a local database through
 * native calls and turned into ChatMsg rows with text, links, images and actions, which a
 * ContentAdapter displays. Server commands 110, 208 and 108 are registered in onCreate and removed
 * in onDestroy. Command 110 rebuilds the page, 208 marks an attachment as received, and 108
 * refreshes the thread title. A handler polls attachment receive status every second. The static
 * helpers open a received attachment by kind: a map location, a forward or collect dialog, speex
 * audio converted to wav, a file, or an image.
 */
package com.aldador.aldadorMap;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.os.Handler;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.ListView;
import android.widget.TextView;

import com.aldador.aldadorLib.Callback;
import com.aldador.aldadorLib.StrUtil;

import java.util.ArrayList;

// 帖子内容(BBS)
public class BbsContentActivity extends BaseActivity implements View.OnClickListener, ChatUpdateListener, ViewActionListener{
	TextView titleView;
	Button backButton;
	Button replyButton;
	ListView listView;
	Button firstPageButton;
	Button prevPageButton;
	Button nextPageButton;
	Button lastPageButton;
	TextView pageInfoView;
	/**
	 * Zero-based page number; loadPage shows it plus one and requests posts from offset pageIndex
	 * * pageSize.
	 */
	int pageIndex;
	public final int pageSizeType = 1;
	/**
	 * Posts per page, so page 2 starts at offset 20.
	 */
	public final int pageSize = 10;
	/**
	 * A zero handle means the content id has no message, and the method returns without feedback.
	 * A command index of -1, passed by the forward dialog's "all objects" items, is forwarded
	 * unchanged to importObjItem.
	 */
	public static void openBbsContent(Activity a, long lId, int iCmd, int idGroup, Callback callback){		
		long lBbs=JNIOMapSrv.GetBbsContentMsg(lId);
		if(lBbs == 0) return;
		ChatActivity.importObjItem(a, lBbs, iCmd, idGroup, callback);
	}
	public static void handleItemAction(Activity a, ChatMsg item, ContentAction act, Callback callback){
		// For a map location, the callback runs only when a location was found.
		if(act.type==12){
			VcLatLngLv llv=JNIOMapSrv.ShowBbsContentData(item.cid, act.objIndex);
			if(llv==null) return;
			oFun.showLatLngOnMap(llv);
			callback.call();
			return;
		}
		else if(act.type==14
				||(act.type==20 && JNIODef.IS_SIGN_EXT_MSG_TYPE(act.objType))
				||(act.type==20 && act.objType==31)){
			// The native handle lBbs is freed with FreeSrvMsg after both outcomes below, and the
			// object message with FreeOmapBuf using the type written into pTypeOut.
			long lBbs=JNIOMapSrv.GetBbsContentMsg(item.cid);
			if(lBbs==0) return;
			int[] pTypeOut=new int[1];
			long lMsg=JNIOMapSrv.GetFndMsgL(lBbs, act.objIndex, pTypeOut);
			int iType=pTypeOut[0];
			if(lMsg==0) oFun.showMessage(a, StrUtil.format("%s[lMsg == null]", StrUtil.tr("未知错误")));
			else{
				// lMsg only serves to check that the object exists; the dialog fetches the content
				// again by item.cid.
				BbsContentActivity.showForwardDialog(a, item.cid, act.objIndex, callback);
				JNIOMapSrv.FreeOmapBuf(lMsg, iType);
			}
			JNIOMapSrv.FreeSrvMsg(lBbs, 1);
			return;
		}
		else if(act.type==24 || act.type==20 && act.objType==29){
			// 语音附件: 先存为spx, 再转换为wav播放
			String spxPath=oFun.getTempFilePath("spx");
			byte[] bySpx=StringUtil.strToBytes(spxPath);
			// If saving fails, the partly written spx temp file is deleted before reporting.
			if(!JNIOMapSrv.SaveBbsContentDataBufToFile(item.cid, act.objIndex, bySpx)){
				BitmapCache.deleteFile(spxPath);
				oFun.showMessage(a, StrUtil.tr("释放[spx]文件失败"));
				return;
			}
			String wavPath=oFun.getTempFilePath("wav");
			byte[] byWav=StringUtil.strToBytes(wavPath);
			if(!JNIOCommon.SpeexDecodeFile(bySpx, byWav)){
				BitmapCache.deleteFile(spxPath);
				BitmapCache.deleteFile(wavPath);
				oFun.showMessage(a, StrUtil.tr("转换spx为wav失败"));
				return;
			}
			// Once decoding succeeds the spx file is no longer needed; the wav file is kept and
			// passed to RecordAudioActivity as "strPlayFile".
			BitmapCache.deleteFile(spxPath);
			Bundle b=new Bundle();
			b.putString("strPlayFile", wavPath);
			ViewUtil.startActivity(a, RecordAudioActivity.class, b);
			return;
		}
		else if(act.type==15 || act.type==20 && act.objType==23){
			byte[] bb=JNIOMapSrv.GetBbsContentDataBuf(item.cid, act.objIndex);
			if(bb==null){
				oFun.showMessage(a, StrUtil.format("%s[bb == null]", StrUtil.tr("未知错误")));
				return;
			}
			DialogUtil.openFileBuf(a, act.text, bb);
			return;
		}
		else if(act.type==13){
			// The image buffer is wrapped in a VcMemData whose sData carries the object's name,
			// then passed serialized to ShowImgActivity.
			byte[] bbData=JNIOMapSrv.GetBbsContentDataBuf(item.cid, act.objIndex);
			if(bbData==null){
				oFun.showMessage(a, StrUtil.format("%s[bbData == null]", StrUtil.tr("未知错误")));
				return;
			}
			VcMemData oMemData=JNIOCommon.ByteArrayToMemData(bbData);
			if(oMemData==null){
				oFun.showMessage(a, StrUtil.tr("内存分配失败"));
				return;
			}
			Bundle b=new Bundle();
			oMemData.sData=act.text;
			b.putSerializable("oMemData", oMemData);
			ViewUtil.startActivity(a, ShowImgActivity.class, b);
			return;
		}
	}
	public static void showForwardDialog(Activity a, long lId, int iCmd, Callback callback){
		DialogUtil.showItemsDialog(a,StrUtil.tr("消息"), 
			new String[] {StrUtil.tr("显示当前对象"),StrUtil.tr("收藏当前对象"),
				StrUtil.tr("显示所有对象"),StrUtil.tr("收藏所有对象")}, 
			(DialogInterface dialog, int which) -> {
				// Items 0 and 1 act on the single object iCmd; items 2 and 3 pass -1 to cover all
				// objects. Items 0 and 2 open the content directly. Items 1 and 3 first pick a
				// group in MapGroupSelActivity under request 10002, and onActivityResult unpacks
				// the nested bundle.
				int iCmdSel = (which==2 || which==3) ? -1 : iCmd;
				if(which==0 || which==2){
					openBbsContent(a, lId, iCmdSel, 0, callback);
				}
				else if(which==1 || which==3){
					Bundle b0=new Bundle();
					b0.putLong("lLongData", lId);
					b0.putInt("iIntData", iCmdSel);
					Bundle b=new Bundle();
					b.putBundle("oBundleData", b0);
					b.putInt("idGroupSel", 1);
					ViewUtil.startActivityForResult(a, MapGroupSelActivity.class, 10002, b);
				}
			});
	}
	/**
	 * Row 0 is the thread title; the remaining rows are the posts of the current page.
	 * refreshReceiveStatus and onCmdCallback scan this list.
	 */
	ArrayList items = new ArrayList<ChatMsg>();
	ContentAdapter adapter = null;
	public BbsTitle bbsTitle = null;
	/**
	 * Rebuilds all rows from the local database. loadPage calls it, and so does the command 110
	 * callback once server data has arrived.
	 */
	public void buildItems(){
		items.clear();	
		ChatMsg msg = new ChatMsg(this, StringUtil.bytesToStr(bbsTitle.strTitle));
		items.add(msg);
		BbsContentV1[] bbsCArr = JNIOMapLib.DbGetBbsContent(bbsTitle.bid, pageIndex * pageSize, pageSize);
		// A null result counts as zero posts, leaving only the title row.
		int iCnt = bbsCArr != null ? bbsCArr.length : 0;
		for (int i = 0; i < iCnt; ++i) {
			BbsContentV1 bbsC = bbsCArr[i];			
			msg = new ChatMsg(this, bbsC);
			// Only the opening post (cidx 0) can be shown as anonymous; other posts get a user
			// link of type 10.
			if(bbsC.cidx == 0
					&& JNIOCommon.IsNeedAnonymity(bbsTitle.iPubFlag, bbsTitle.idUser)){
				msg.addText(StrUtil.tr("匿名"));
			}
			else msg.addLink(StringUtil.bytesToStr(bbsC.strUser), 10);
			String timeStr=TimeUtil.formatTime(bbsC.crtime, "yyyy-mm-dd hh:mi");
			String cidxStr=(bbsC.cidx==0)?StrUtil.tr("楼主"):StrUtil.formatArg(StrUtil.tr("#%1楼"), bbsC.cidx);
			String infoStr=StrUtil.format("(%d) %s %s %s:%d", bbsC.uscore, timeStr, cidxStr, StrUtil.tr("得分"), bbsC.score);
			msg.addText(infoStr);
			if (bbsC.extType != 0) {
				msg.addText(" ");
				String fileSizeStr = StrUtil.format("%s: %s", StrUtil.tr("附件大小"), 
						JNIOCommon.hfmtbytes(bbsC.extLen));
				msg.addLink(fileSizeStr, 16);
				// An attachment not yet stored locally gets a status link. Status 0 means waiting,
				// 1 means receiving with a percentage of pTotal[1] over pTotal[0] (e.g. {2048,
				// 512} gives 25.0%), and any other value gives a download link of type 17. A zero
				// total is shown as 0.0 rather than divided.
				if(bbsC.bDataOK == 0){
					int[] pTotal = new int[2];
					int iRet = JNIOmClient.GetCmdRecvStatus(208, (int)bbsC.cid, pTotal, false);
					String strStatus = "";
					String strCancel = "";
					int type1 = 18;
					if(iRet == 0){
						strStatus = StrUtil.tr("等待接收");
						type1 = 18;
						strCancel = StrUtil.tr("取消");
					}else if(iRet == 1){
						strStatus = StrUtil.format("%s %.1f%% ...", StrUtil.tr("正在接收"), 
								pTotal[0] == 0 ? 0.0 : (double)pTotal[1]*100.0 / (double)pTotal[0]);
						type1 = 18;
						strCancel = StrUtil.tr("取消");
					}else{
						strStatus = StrUtil.tr("下载");
						type1 = 17;
					}
					msg.addText(" ");
					msg.addLink(strStatus, type1);
					msg.addText(" ");
					// In the download case strCancel stays empty, so the cancel link is blank
					// until refreshReceiveStatus fills it in.
					msg.addLink(strCancel, 19);					
				}
			}	
			msg.addText("\n");
			String linkString;
			int[] type = new int[1];
			if(bbsC.flag == 1){
				linkString = StrUtil.tr("此用户发言被屏蔽");
			}else{
				// FindLinkAndConvert writes a nonzero type[0] when the content holds links, which
				// forces the tag scan below.
				linkString = StringUtil.bytesToStr(JNIOCommon.FindLinkAndConvert(bbsC.strContent, type));
			}			
			// With no attachment and no links, the whole content is appended as plain text after
			// the loop.
			if(bbsC.extType == 0 && type[0] == 0)
			{	/* no need to analyze content */
			}else{
				// 解析内容中嵌入的 <o .../> 对象标签
				while(true){
					int iStrt=-1, iEnd=-1;
					iStrt = linkString.indexOf("<o");
					if(iStrt < 0) break;
					iEnd = linkString.indexOf("/>", iStrt);
					if(iEnd < 0) break;
					if(iStrt > 0) msg.addText(linkString.substring(0, iStrt));
					String linkStr = linkString.substring(iStrt, iEnd+2);
					linkString = linkString.substring(iEnd+2);
					BbsObjArg oArg = JNIOCommon.GetBbsObjByString(StringUtil.strToBytes(linkStr));
					if(oArg!=null){
						String objName=StringUtil.bytesToStr(oArg.s);
						// Type 24 is a track with a summary link (12) and a download link (11).
						// Type 27 is a topic whose display text falls back to the name. Type 22 is
						// an image (action 13), drawn as a blank w by h placeholder until its data
						// is received. Types 23 and 29 are file and audio icons (actions 15 and
						// 24). Sign extension types use the object icon (action 14).
						if(oArg.t==24){
							msg.addLink(StrUtil.tr("查看轨迹摘要"), 12);
							msg.addText("[");
							msg.addLink(StrUtil.tr("下载"), 11);
							msg.addText("]");
						}else if(oArg.t==27){
							String szTxt2=StringUtil.bytesToStr(oArg.s2);
							if(szTxt2.isEmpty()) szTxt2=objName;
							msg.addTextTopic(objName, szTxt2);
						}else if(oArg.t==22){
							Bitmap bmp = (bbsC.bDataOK !=0)?
									BitmapCache.loadContentImage(this, bbsC.cid, oArg.i)
									:BitmapCache.createBlankImage(this, oArg.w, oArg.h);
							if(bmp!=null) msg.addImage(oArg.i, oArg.t, objName, bmp, 13);
						}else if(oArg.t==23||oArg.t==29){
							int img=DrawableIds.iconFile;
							int ct;
							if(oArg.t==29){
								img=DrawableIds.iconAudio;
								ct=24;
							}else{
								ct=15;
							}
							Bitmap bmpURL = BitmapCache.loadResImage(this, img);
							if (bmpURL!=null) msg.addImage(oArg.i, oArg.t, objName, bmpURL, ct);
						}else if(JNIODef.IS_SIGN_EXT_MSG_TYPE(oArg.t)){
							Bitmap bmpObj = oFun.getObjIcon(oArg.t, oArg.ico);
							if(bmpObj!=null) msg.addImage(oArg.i, oArg.t, objName, bmpObj, 14);
						}
						// Files and sign extension types also get a generic action 20, which
						// handleItemAction dispatches by objType.
						if(oArg.t==23
								||JNIODef.IS_SIGN_EXT_MSG_TYPE(oArg.t))
							msg.addAction(oArg.i, oArg.t, objName, 20);
					}
				}
			}
			if(!linkString.isEmpty()) msg.addText(linkString);			
			items.add(msg);
		}
		adapter.notifyDataSetChanged();
		listView.setSelection(0);
	}
	@Override
	public void onConfigurationChanged(Configuration newConfig) {
		super.onConfigurationChanged(newConfig);
	}
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// When no title arrives in the extras the activity is already finishing, so layout and
		// callback registration are skipped.
		if(!initBundleData())return;
		
		setContentView(R.layout.activity_chat_room);
		titleView=(TextView) findViewById(R.id.textView_title);
		backButton = (Button) findViewById(R.id.button_return);
		replyButton = (Button) findViewById(R.id.button_settings);
		listView = (ListView) findViewById(R.id.listView_content);
		firstPageButton = (Button) findViewById(R.id.button_plugin_group);
		prevPageButton = (Button) findViewById(R.id.button_plugin);
		nextPageButton = (Button) findViewById(R.id.button_share);
		lastPageButton = (Button) findViewById(R.id.button_send);
		pageInfoView = (TextView) findViewById(R.id.textView_homePageCaption);

		setButtonTexts();
		ViewUtil.setVisibility(replyButton, View.VISIBLE);
		
		backButton.setOnClickListener(this);
		replyButton.setOnClickListener(this);
		firstPageButton.setOnClickListener(this);
		prevPageButton.setOnClickListener(this);
		nextPageButton.setOnClickListener(this);
		lastPageButton.setOnClickListener(this);
		adapter = new ContentAdapter(this, items, this);
		
		listView.setAdapter(adapter);
		
		ViewUtil.setText(titleView, StringUtil.bytesToStr(bbsTitle.strTitle));
		titleView.setSingleLine();
		titleView.setEllipsize(TextUtils.TruncateAt.END);

		// These registrations must be mirrored by the removals in onDestroy.
		OmCmdCallback.SetCmdCallback(110, true, 0, this);
		OmCmdCallback.SetCmdCallback(208, true, 0, this);
		OmCmdCallback.SetCmdCallback(108, true, 0, this);

		// A negative reply count means the title is not loaded yet: it is requested here,
		// loadPage(false) only sets the page label, and the command 108 callback loads the page
		// later.
		if(bbsTitle.replycnt < 0)JNIOMapLib.SendGetBbsTitle(0, 0, 0, bbsTitle.bid);

		loadPage(bbsTitle.replycnt>=0);
		handler.postDelayed(refreshRunnable, refreshIntervalMs);
	}	
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		if (resultCode == RESULT_OK) {
			if (requestCode == 1) {
				// The prefix increment counts the new reply before dividing, so a reply count of
				// 19 becomes 20 and 20 / 10 jumps to page index 2, where the new reply sits.
				int iPageCnt = ++bbsTitle.replycnt/pageSize;
				pageIndex = iPageCnt;
				loadPage(true);
			}
			else{
				Bundle b=ViewUtil.getResultExtras(resultCode, data);
				if(b==null) return;
				if(requestCode == 10002) {
					Bundle bUser = b.getBundle("oBundleData");
					int idGroup = b.getInt("idGroupSel");
					// A missing bundle or a group id of 0 is treated as a cancelled selection.
					if (bUser == null || idGroup == 0) return;
					long lId = bUser.getLong("lLongData");
					int iCmd = bUser.getInt("iIntData");
					if (lId == 0) return;
					BbsContentActivity.openBbsContent(this, lId, iCmd, idGroup, null);
				}
			}
		}
	}
	@Override
	protected void onDestroy() {
		// Polling stops before the callbacks are removed.
		handler.removeCallbacks(refreshRunnable);
		OmCmdCallback.SetCmdCallback(110, false, 0, this);
		OmCmdCallback.SetCmdCallback(208, false, 0, this);
		OmCmdCallback.SetCmdCallback(108, false, 0, this);
		super.onDestroy();
	}
	public void openUserInfo(long lSeqKey) {
		if (!oFun.checkLogin(this, null,	StrUtil.tr("您还未登录, 不允许查看他人积分信息")))
			return;
		Bundle b = new Bundle();
		b.putLong("lVaue_idUser", lSeqKey);
		ViewUtil.startActivity(this, UserBbsInfoActivity.class, b);
	}
	@Override
	public void onViewAction(View v, ChatMsg msg, ContentAction act) {
		if(act.type == 10){
			openUserInfo(msg.userId);
			return;
		}else if(act.type == 9){
			// A web link opens act.link, or act.text when the link is empty.
			String url = act.link.isEmpty() ? act.text : act.link;
			oFun.openLink(this, url);
			return;
		}
		// While the attachment is not received, a map action (12) is ignored. Cancel (19) stops
		// receiving, blanks the cancel link and turns the status link back into a download link.
		// Any other action starts the download and reloads the page.
		if(!msg.dataReady && msg.extType != 0){
			// 附件数据尚未接收
			if(act.type == 12) return;
			if(act.type == 19){
				JNIOmClient.CancelRecvCmd(1, (int)msg.cid, false);
				act.text = "";
				ContentAction actTmp = msg.findAction(18);
				if(actTmp != null){
					actTmp.text = StrUtil.tr("下载");
					actTmp.type = 17;	
				}
				adapter.notifyDataSetChanged();
			}else{
				this.refreshReceiveStatus();
				JNIOmClient.GetBbsContentData(msg.cid, msg.extId, msg.extType, msg.extLen);
				loadPage(true);
			}
		}else if(msg.extType != 0){
			// The callback openReply reopens this activity once the map or forward handling
			// completes.
			handleItemAction(this, msg, act, this::openReply);
		}
	}
	
	private final int refreshIntervalMs = 1000;
	private final Handler handler = new Handler();
	/**
	 * Reposts itself every refreshIntervalMs until onDestroy removes it.
	 */
	private final Runnable refreshRunnable = new Runnable() {
		@Override
        public void run() {
			refreshReceiveStatus();
            handler.postDelayed(this, refreshIntervalMs);
        }
	};
	
	/**
	 * For each row not yet received whose status is 0 or 1, a download link is switched to a
	 * status link with its cancel text restored, and the status text is updated. The adapter is
	 * notified only if some row matched.
	 */
	public void refreshReceiveStatus(){
		boolean updated = false;
		for(Object obj : items)
		{
			ChatMsg msg = (ChatMsg)obj;
			if(msg.dataReady) continue;
			int[] pTotal = new int[2];
			int iRet = JNIOmClient.GetCmdRecvStatus(208, (int)msg.cid, pTotal, false);
			if(iRet==0 || iRet==1){
		    	ContentAction actRecvData = msg.findAction(17);
		    	if(actRecvData != null){
		    		actRecvData.type = 18;
		    		ContentAction actCancel = msg.findAction(19);
		    		// buildItems adds a type 19 link next to each type 17 link.
		    		actCancel.type = 19;
		    		actCancel.text = StrUtil.tr("取消");
		    	}
		    	
		    	ContentAction actRecvStatus = msg.findAction(18);
		    	if(actRecvStatus != null){
					actRecvStatus.text = (iRet == 0) ? StrUtil.tr("等待接收")
							: (pTotal[0] != 0) ? StrUtil.format("%s %.1f%% ...", StrUtil.tr("正在接收"),
									(double)pTotal[1]*100.0 / (double)pTotal[0]) : null;		        	
		    	}	    		
				updated = true;
			}
		}
		if(!updated) return;
		adapter.notifyDataSetChanged();
	}	
	
	@Override
	public void onCmdCallback(CmdResult ret) {
		int ci = ret.cmdId;
		int iErrCode = ret.errCode;
		
		if(ci == 110){
			buildItems();
		}
		else if(ci == 208){
			// A nonzero error is reported as a timeout. On success, rows matching both extId and
			// cid are marked ready, their images are reloaded from the cache, and their download,
			// status and cancel links are cleared to type 0.
			if(iErrCode != 0){
				oFun.showAlert(this, null, StrUtil.tr("从服务器获取信息超时"));
				return;
			}
			if(ret.data == null){
				oFun.showAlert(this, null, StrUtil.tr("从服务器获取信息失败"));
				return;
			}
			boolean bRefresh = false;
			BbsContentDataReq req = (BbsContentDataReq)ret.data;
			for(Object obj : items){
				ChatMsg msg = (ChatMsg)obj;
				if(msg.extId == req.extId && msg.cid == req.cid){
					msg.dataReady = true;
					bRefresh = true;
					for(Object objAct : msg.actions){
						ContentAction act = (ContentAction)objAct;
						if(act.type == 13){
							Bitmap bmp = BitmapCache.loadContentImage(this, msg.cid, act.objIndex);
							if(bmp != null) act.bitmap = bmp;
						}else if(act.type == 17
								|| act.type == 19
								|| act.type == 18){
							act.text = "";
							act.type = 0;
						}
					}
				}
			}
			if(bRefresh) adapter.notifyDataSetChanged();
		}else if(ci == 108){
			// The title is re-read from the database and accepted only if exactly one record
			// matches.
			BbsTitle[] titleArr = JNIOMapLib.DbGetBbsTitle(bbsTitle.bid, 0, 0, 0);
			if(titleArr != null && titleArr.length == 1){
				// Computed before bbsTitle is replaced, because the page needs loading only if the
				// old title had not been loaded.
				boolean needReload = bbsTitle.replycnt < 0 ? true : false;
				bbsTitle = titleArr[0];
				if(needReload)
					loadPage(true);
			}
		}		
	}
	
	boolean initBundleData(){
		Bundle b = this.getIntent().getExtras();
		if (b == null) {
			LogUtil.error(this, "InitBundleData bundle == null");
			finish();
			return false;
		}
		bbsTitle = (BbsTitle) b.getSerializable("bbsTitle");
		if (bbsTitle == null) {
			LogUtil.error(this, "InitBundleData mBbsTitle == null");
			finish();
			return false;
		}
		return true;
	}
	void setButtonTexts(){
		ViewUtil.setText(replyButton, StrUtil.tr("回复"));
		ViewUtil.setText(firstPageButton, StrUtil.tr("第一页"));
		ViewUtil.setText(prevPageButton, StrUtil.tr("前一页"));
		ViewUtil.setText(nextPageButton, StrUtil.tr("后一页"));
		ViewUtil.setText(lastPageButton, StrUtil.tr("最后页"));
	}
	/**
	 * Finishes and relaunches this activity with the same title, so the thread opens again from
	 * the first page.
	 */
	void openReply(){
		ViewUtil.finishActivity(this, null);
		Bundle b=new Bundle();
		b.putSerializable("bbsTitle", bbsTitle);
		AppContext.main.showActivity(getClass(), b, null);
	}
	@Override
	public void onClick(View v) {
		if (v == backButton) {
			finish();
		} else if(v==replyButton){
			if(!oFun.checkLogin(this,null, StrUtil.tr("您还未登录，不能回帖"))) return;
			// In this region, replying also requires a bound phone number.
			if(JNIODef.IsBigChina() && !JNIOmClient.IsBindTel()){
				oFun.showMessage(this, StrUtil.tr("您的账号还未绑定手机号码, 不允许回帖"));
				return;
			}
			Bundle b = new Bundle();
			b.putLong("bid", bbsTitle.bid);
			// The result comes back under request code 1 and moves to the page holding the new
			// reply.
			b.putInt("iCmdReply", 114);
			ViewUtil.startActivityForResult(this, BbsNewTitleActivity.class, 1, b);
		}else{
			int iPage=pageIndex;
			// Last zero-based page, e.g. 25 replies give 2. First and previous stop at 0; next and
			// last stop at iMaxPage.
			int iMaxPage=bbsTitle.replycnt/pageSize;
			if(v==firstPageButton || v==prevPageButton){
				if(iPage>0){
					--iPage;
					if(v==firstPageButton) iPage=0;
				}
			}else if(v==nextPageButton || v==lastPageButton){
				if(iPage<iMaxPage){
					++iPage;
					if(v==lastPageButton) iPage=iMaxPage;
				}
			}else return;
			pageIndex=iPage;
			loadPage(true);
		}
	}
	/**
	 * The label shows the current page over replycnt / pageSize + 1, e.g. 25 replies on the first
	 * page give "1/3". With bFromDB set, the page is requested from the server and built at once
	 * from local data; the server's command 110 reply then triggers another rebuild.
	 */
	public void loadPage(boolean bFromDB){
		int iPage=pageIndex;
		int iPageCnt=bbsTitle.replycnt/pageSize+1;
		String pageInfoStr=StrUtil.format("%d/%d",iPage+1, iPageCnt);
		ViewUtil.setText(pageInfoView, pageInfoStr);
		if (bFromDB) {
			JNIOMapLib.SendGetBbsContent(bbsTitle.bid, iPage*pageSize, pageSize);
			buildItems();
		}
	}
}
