/*
 * Shows one server message picked on the system message list screen and sends the user's reply.
 * onCreate takes the message from AppContext.systemMsgListActivity.selectedMsg and registers
 * itself in AppContext.systemMsgActivity until onDestroy. loadMessage fills in the text and hides
 * buttons according to message type and read flag. onClick marks the message, then either answers
 * a group join request through JNIOmClient or sends a friend-request reply through JNIOMapLib, and
 * closes the screen.
 */
package com.aldador.aldadorMap;

import android.content.res.Configuration;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import androidx.appcompat.widget.Toolbar;

import com.aldador.aldadorLib.StringRes;

public class SystemMsgActivity extends BaseActivity2 implements View.OnClickListener
{
	VcSrvMessage msg = null;
	int msgType = 0;
	
	TextView systemInfoText,titleText ;
	Button btnAgree,btnAgreeOnly,btnRefuse;
	Toolbar toolbar;
	
	void initTitleBar(){
		ViewUtil.setText(titleText, StringRes.get("系统消息") );
		ViewUtil.setText(btnAgree,StringRes.get("同意并添加对方为好友"));
		ViewUtil.setText(btnAgreeOnly,StringRes.get("同意"));
		ViewUtil.setText(btnRefuse,StringRes.get("拒绝"));
    }
	
	/**
	 * Calls DbSetSrvMsgUnread with the message's log id, then has AppContext update its unread
	 * count.
	 */
	public void markRead(){
		JNIOMapSrv.DbSetSrvMsgUnread(msg.idLog);
		AppContext.updateUnread();
	}
	
	@Override
	public void onClick(View v){
		// While oFun reports a wait state, clicks are ignored and the message is not marked.
		if( oFun.isWaiting(this) ){
			return;
		}
		
		// Marking happens before the button check, so any click that gets past the wait check
		// marks the message, even one from an unknown view.
		markRead();
		
		// Maps each button to a reply code: agree-and-add 3, agree 2, refuse 4. Type 1 replaces
		// these codes below.
		int message = 0;
		if(v == btnAgree) message = 3;
		else if(v == btnAgreeOnly) message = 2;
		else if(v == btnRefuse) message = 4;
		else return;
		
		// Types 111 and 112 take the group path. loadMessage hides the agree-and-add button for
		// these types, so only agree and refuse reach here.
		if((msgType == 111 
				|| msgType == 112) && v != btnAgree ){//请求批准加入群聊
			if(v == btnRefuse)//拒绝
	    	{
				long[] qid = new long[1];
				long[] tag = new long[1];
				// ParseSrvMsgQunInfo fills the one-element qid and tag arrays from pInfo; if it
				// fails, an error is shown and the screen stays open.
				if(!JNIOCommon.ParseSrvMsgQunInfo(msg.pInfo, qid, tag)){
					oFun.showMessage(this, StringRes.get( "未知错误" ));
					return ;
				}
	    		JNIOmClient.SendDenyAddQunMember(msg.idFrom, tag[0]);
	    		finish();
	    	}
	    	else{
	    		long[] qid = new long[1];
				long[] tag = new long[1];
				if(!JNIOCommon.ParseSrvMsgQunInfo(msg.pInfo, qid, tag)){
					oFun.showMessage(this, StringRes.get( "未知错误" ));
					return ;
				}
	    		// A limit of 0 shows the member-cap message, while a negative limit shows an error
	    		// that carries that value.
	    		int limit = JNIOmClient.CanAddQunMember(false, true, tag[0], 1);
        		if( limit <= 0 ){
        			String info = StringRes.format( "%s, %s", StringRes.get( "无法添加成员" ), StringRes.get( "将超出人数限制" ) );
        			if( limit < 0 ){
        				info = StringRes.formatIndexed( StringRes.get( "未知错误[%1]" ), limit );
        			}
        			oFun.showMessage( this, info );
        			return;
        		}
	    		
	    		// Type 112 sends 4 instead of 2 to SendAddQunMember.
	    		int type = 2;
	    		if( msgType == 112 ){
	    			type = 4;
	    		}
	    		JNIOmClient.SendAddQunMember(false, type, tag[0], qid, null);
	    		finish();
	    	}
	    	return;
		}else if(msgType == 1 && v != btnAgree ){
			// For type 1, refuse sends 100 and agree sends 1, in place of 4 and 2.
			message = (v == btnRefuse) ? 100 : 1;
		}
		
		byte[][] param = JNIOMapLib.GetAddFndInfo(msg.pInfo);
		// The reply is sent only when GetAddFndInfo yields exactly four parts with parts 0 and 2
		// present. Otherwise the screen still closes, without sending anything.
		if( param != null && param.length == 4 && param[0] != null && param[2] != null ){
			JNIOMapLib.AddFndReply(msg.idFrom, param[0], param[2], msg.iiAuth, message, null);
		}
		finish();
	}
	
	@Override
	public void onConfigurationChanged(Configuration newConfig) {
		super.onConfigurationChanged(newConfig);
	}
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// The message is handed over through the list activity's selectedMsg, so this screen
		// closes if that is absent.
		if( AppContext.systemMsgListActivity == null ||
			AppContext.systemMsgListActivity.selectedMsg==null )
			{
				finish();
				return;
			}
		msg = AppContext.systemMsgListActivity.selectedMsg;
		
		this.setContentView( R.layout.system_msg );
		
		systemInfoText	= (TextView)this.findViewById(R.id.textView_systemInfo);
		TextView requestInfoText = (TextView)this.findViewById(R.id.textView_requestInfo);
		btnAgree = (Button)this.findViewById(R.id.btn_agreeAdd);
		btnAgreeOnly = (Button)this.findViewById(R.id.btn_agreeOnly);
		btnRefuse = (Button)this.findViewById(R.id.btn_refuse);
		titleText = (TextView)findViewById(R.id.title);
		toolbar = (Toolbar)findViewById(R.id.toolbar);
		TextView titleRight  = (TextView)findViewById(R.id.title_right);
		toolbar.setNavigationOnClickListener(v -> onBackClicked(v));
		
		initTitleBar();
		
		loadMessage();
		btnAgree.setOnClickListener(this);
		btnAgreeOnly.setOnClickListener(this);
		btnRefuse.setOnClickListener(this);
		
		AppContext.systemMsgActivity = this;
		
	}
	private void onBackClicked(View v) {
		finish();
	}
	@Override
	protected void onDestroy() {
		AppContext.systemMsgActivity = null;
		super.onDestroy();
	}
	public void loadMessage()
	{
		msgType = msg.type;
		// Types 1, 111 and 112 keep agree and refuse, and type 2 keeps all three buttons. Any
		// other type is marked here and shows no buttons. A nonzero read flag hides all buttons
		// whatever the type.
		if(msgType == 1
				|| msgType == 111
				|| msgType == 112)
		{
			ViewUtil.setVisibility(btnAgree, View.GONE );
		}
		else if(msgType != 2){
			markRead();
			ViewUtil.setVisibility(btnAgree, View.GONE );
			ViewUtil.setVisibility(btnAgreeOnly, View.GONE );
			ViewUtil.setVisibility(btnRefuse, View.GONE );
		}
		if( msg.iReadFlag != 0 ){
			ViewUtil.setVisibility(btnAgree, View.GONE );
			ViewUtil.setVisibility(btnAgreeOnly, View.GONE );
			ViewUtil.setVisibility(btnRefuse, View.GONE );
		}
		
		setTitle(msg.sTitle);
		String info = msg.sContent;
		// Extra data is appended on its own line only when it is non-empty.
		if( msg.sData != null && !msg.sData.isEmpty() ){
			info = StringRes.format( "%s\n%s", msg.sContent, msg.sData );
		}
		ViewUtil.setText(systemInfoText, info);
	}
}
