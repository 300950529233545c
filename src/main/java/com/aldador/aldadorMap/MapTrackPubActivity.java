/*
 * Runs the screen for publishing one stored map track. It takes an object id from the launching
 * intent and loads the track so the track class starts from the stored value. Track class and
 * difficulty are chosen in a single-choice picker screen, and the choice comes back through
 * onActivityResult. Pressing publish checks the keywords, sends the request and shows a waiting
 * dialog tied to command 158. The reply arrives in onTrackPubResult, which clears that dialog and
 * turns the error code into a tip, an offer to switch user, or a success message that closes the
 * screen.
 */
package com.aldador.aldadorMap;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.res.Configuration;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.aldador.aldadorLib.PendingRequest;
import com.aldador.aldadorLib.LangStrings;
import com.aldador.aldadorLib.UiUtil;

import java.util.ArrayList;

public class MapTrackPubActivity extends BaseActivity2 implements View.OnClickListener, DialogDismissListener, CmdCallbackListener {
	TextView titleView;
	Button leftButton;
	Button rightButton;
	LinearLayout trackTypeLayout;
	TextView trackTypeLabel;
	TextView trackTypeValue;
	LinearLayout diffLevelLayout;
	TextView diffLevelLabel;
	TextView diffLevelValue;
	TextView keywordLabel;
	EditText keywordInput;
	TextView keywordTip;
	Button publishButton;

	int objId;
	/**
	 * Publish mode sent with every request; nothing in this class changes it from 3.
	 */
	int pubMode = 3;
	/**
	 * Position in the track class list built in onClick, so it must stay below
	 * GetMapTrackClassCnt.
	 */
	int trackClassIndex = 0;
	/**
	 * Difficulty index; it starts at 1 and changes only when picker request 3 returns.
	 */
	int diffLevelIndex = 1;
	/**
	 * Waiting dialog for command 158; it is dropped when its dialog is dismissed or when it
	 * accepts the reply.
	 */
	PendingRequest pendingDialog = null;

	@Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.map_track_pub);

		// Without a usable object id there is nothing to publish, so the screen closes before any
		// view is wired.
		if( !InitBundleData() )
		{
			finish();
			return;
		}

		VcMapTrack pMapTrack = JNIOMapSrv.GetObjMapTrack(objId, true);
		if( null == pMapTrack )
		{
			DebugLog.log(this, "onCreate mapTrack == null" );
			finish();
			return;
		}
		// Seeds the selection from the stored track, so the picker first opens on the track's
		// current class.
		trackClassIndex = pMapTrack.iTrackType;

		titleView = (TextView) findViewById(R.id.textView_tTitle);
		leftButton = (Button) findViewById(R.id.btn_titleLeft);
		rightButton = (Button) findViewById(R.id.btn_titleRight);
		trackTypeLayout = (LinearLayout) findViewById(R.id.linearLayout_trackType);
		trackTypeLabel = (TextView) findViewById(R.id.textView_trackTypeL);
		trackTypeValue = (TextView) findViewById(R.id.textView_trackTypeR);
		diffLevelLayout = (LinearLayout) findViewById(R.id.linearLayout_diffLevel);
		diffLevelLabel = (TextView) findViewById(R.id.textView_diffLevelL);
		diffLevelValue = (TextView) findViewById(R.id.textView_diffLevelR);
		keywordLabel = (TextView) findViewById(R.id.textView_keywordL);
		keywordInput = (EditText) findViewById(R.id.edit_keywordR);
		keywordTip = (TextView) findViewById(R.id.textView_keywordTip);
		publishButton = (Button) findViewById(R.id.btn_pub);

		BindTextViews();
		leftButton.setOnClickListener(this);
		rightButton.setOnClickListener(this);
		trackTypeLayout.setOnClickListener(this);
		diffLevelLayout.setOnClickListener(this);
		publishButton.setOnClickListener(this);

		ActivityUtil.setText(trackTypeValue, DateUtil.getTrackClassName( trackClassIndex));
		ActivityUtil.setText(diffLevelValue, DateUtil.getDiffLevelName( diffLevelIndex));

		UiUtil.onActivityCreated(this);
	}

	@Override
	protected void onDestroy() {
		// Turns off the command 158 callback for this activity before teardown, so a late publish
		// reply is not routed here.
		OmCmdCallback.SetCmdCallback(158, false, 0, this);
		super.onDestroy();
	}

	boolean InitBundleData()
	{
		Bundle bundle = getIntent().getExtras();
		if( null == bundle )
		{
			DebugLog.log(this, "InitBundleData bundle == null" );
			return false;
		}

		// Bundle.getInt yields 0 for a missing key, so a missing id and an explicit 0 are both
		// rejected below.
		objId = bundle.getInt("idObj");
		if( 0 == objId )
		{
			DebugLog.log(this, "InitBundleData idObj == 0" );
			return false;
		}
		return true;
	}

	void BindTextViews()
	{
		ActivityUtil.setText(titleView, LangStrings.get("UTF8_PUBLISH_TRACK"));
		ActivityUtil.setText(rightButton, LangStrings.get("UTF8_OK"));
		
		ActivityUtil.setText( trackTypeLabel, LangStrings.get("UTF8_TRACK_CLASS"));
		ActivityUtil.setText( diffLevelLabel, LangStrings.get("UTF8_DIFFICULTY_LEVEL"));
		ActivityUtil.setText( keywordLabel, LangStrings.get("UTF8_KEYWORD"));
		ActivityUtil.setText( keywordTip, LangStrings.get("UTF8_SPACE_KEYWORDS_MOST_5"));
		ActivityUtil.setText( publishButton, LangStrings.get("UTF8_PUBLISH2"));
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data)
	{
		Bundle bundle = ActivityUtil.getResultExtras(resultCode, data);
		// With no result extras, the previous selections and labels stay unchanged.
		if( null == bundle ) {
			return;
		}
		int nSelect = bundle.getInt("nSelect");

		// Codes 2 and 3 match the request codes passed to SingleCheckActivity.start in onClick.
		// Other codes, such as the login code 21002, are ignored.
		if( 2 == requestCode ) {
			trackClassIndex = nSelect;
			ActivityUtil.setText(trackTypeValue, DateUtil.getTrackClassName(trackClassIndex));
		}
		else if( 3 == requestCode ) {
			diffLevelIndex = nSelect;
			ActivityUtil.setText(diffLevelValue, DateUtil.getDiffLevelName(diffLevelIndex));
		}
	}

	@Override
	public void onClick(View v) {
		if( v == leftButton )
		{
			finish();
		}
		else if( v == trackTypeLayout ) {
			// The list is filled by index, so picker position i is the same number as class index
			// i.
			ArrayList<String> itemList = new ArrayList<String>();
			int n = JNIOCommon.GetMapTrackClassCnt();
			for( int i = 0; i < n; i++ ) {
				itemList.add( DateUtil.getTrackClassName( i ));
			}
			SingleCheckActivity.start(this, 2,
					LangStrings.get("UTF8_TRACK_CLASS"), itemList, trackClassIndex, 0);
		}
		else if( v == diffLevelLayout ) {
			ArrayList<String> itemList = new ArrayList<String>();
			int n = JNIOCommon.GetMapTrackDiffLevelCnt();
			for( int i = 0; i < n; i++ ) {
				itemList.add( DateUtil.getDiffLevelName( i ));
			}
			SingleCheckActivity.start(this, 3,
					LangStrings.get("UTF8_DIFFICULTY_LEVEL"), itemList, diffLevelIndex, 0);
		}
		else if( v == publishButton ) {
			int pubMode = this.pubMode;
			String text = ActivityUtil.getText( keywordInput );

			// FmtKeyword reports the keyword count in pnRtnLen[0]. For example, six
			// space-separated words give 6 and the "too much" tip, and a negative count gives the
			// "too long" tip.
			byte keyword[] = TextUtil.stringToBytes(text);
			int lenLimit = JNIOMapLib.getTrackPubKeyLen();
			// receives the keyword count, or a negative value when the keywords are too long
			int pnRtnLen[] = new int[1];
			byte output[] = JNIOCommon.FmtKeyword(keyword, lenLimit, pnRtnLen);
			if( pnRtnLen[0] > 5 )
			{
				AppDialogs.showTip(this,
						LangStrings.format("%s%s", LangStrings.getPrefixText("UTF8_KEYWORD"),
								LangStrings.getSuffixText("UTF8_TOO_MUCH")));
				return;
			}
			else if( pnRtnLen[0] < 0 )
			{
				AppDialogs.showTip(this,
						LangStrings.format("%s%s", LangStrings.getPrefixText("UTF8_KEYWORD"),
								LangStrings.getSuffixText("UTF8_IS_TOO_LONG")));
				return;
			}
			// The object must be fetched fresh from the tree, because its buffer is what gets
			// sent.
			VcObjItem pObjItem = JNIOMapSrv.GetObjItemFromTree(objId, true);
			if( null == pObjItem )
			{
				AppDialogs.showTip(this, LangStrings.get("UTF8_UNKNOWN_ERR") );
				return;
			}

			// only track objects (type 8) can be published
			if( 8 != pObjItem.iType ) {
				JNIOMapSrv.UnLockObj(true);
				AppDialogs.showTip(this, LangStrings.get("UTF8_UNKNOWN_ERR") );
				return;
			}

			// A false return is shown as the tip formatted with 100 as the minimum number of
			// points.
			boolean bSendSucc = JNIOmClient.SendPubTrack( pObjItem.lpObjBuf, pubMode, trackClassIndex, diffLevelIndex, output );
			// The object is released whether or not the send worked, and before any dialog is
			// shown.
			JNIOMapSrv.UnLockObj(true);
			if( bSendSucc ) {
				// The waiting dialog is keyed to command 158, so a later 158 reply can dismiss it
				// through handleCmd.
				pendingDialog = AppDialogs.showWaiting(this, 158, null, true);
			}
			else {
				AppDialogs.showTip(this, 
						LangStrings.getFormatted("UTF8_FMT_TRACK_PUBLISH_CANNOT_BE_LESS_THAN_N_POINTS", 100) );
			}
		}
	}

	@Override
	public void onConfigurationChanged(Configuration newConfig) { 
		super.onConfigurationChanged(newConfig); 
	} 

	@Override
	public boolean clearPendingDialog(AlertDialog dialog) {
		// This compares identity, so only the dialog this activity is holding clears the
		// reference.
		if( pendingDialog == dialog ) {
			pendingDialog = null;
			return true;
		}
		return false;
	}

	@Override
	public void onTrackPubResult(CmdMessage msg) {
		int cmd			= msg.cmd;
		int sError		= msg.error;
		int sAck		= msg.ack;
		long param		= msg.dataPtr;
		// A local copy is used because handleCmd may lead to clearPendingDialog resetting the
		// field.
		PendingRequest pendingRequest = pendingDialog;
		if( pendingRequest != null && pendingRequest.handleCmd(cmd, this) ) {
			pendingDialog = null;
		}

		// Replies to other commands only affect the waiting dialog.
		if( 158 != cmd ) {
			return;
		}
		// non-zero ack means no valid reply from the server; negative error values are failure codes
		if( sAck != 0 ) {
			AppDialogs.showTip(this, LangStrings.get("UTF8_GET_INFO_FROM_SERVER_TIMEOUT") );
		}
		else if( sError == -1 ) {
			AppDialogs.showTip(this, LangStrings.get("UTF8_NOT_ENOUGH_SCORE") );
		}
		else if( sError == -2 || sError == -5 ) {
			// In builds where IS_DEF_OVB_ONLY is true, -2 and -5 show the same message; otherwise
			// each code gets its own text.
			if( JNIODef.IS_DEF_OVB_ONLY() )
				AppDialogs.showTip(this, LangStrings.get("UTF8_NOT_ENOUGH_OVB") );
			else
				AppDialogs.showTip(this, sError == -2 ? LangStrings.get("UTF8_NOT_ENOUGH_OB") : LangStrings.get("UTF8_NOT_ENOUGH_IOB") );
		}
		else if( sError == -3 ) {
			AppDialogs.showTip(this, LangStrings.get("UTF8_TRACK_HAS_BEEN_PUBLISHED") );
		}
		else if( sError == -4 ) {
			// For error -4 the data pointer holds the id of the related user, and that id is shown
			// in the tip.
			long idUsr = param;
			String tip = LangStrings.get("UTF8_THIS_IS_A_SIGNA_TRACK")
					+ LangStrings.format("\n%s", LangStrings.getFormatted("UTF8_FMT_S_RELATE_USR_D_USE_USR_PUB",
							LangStrings.get("UTF8_TRACK"), idUsr));
			// A logged-out user only sees the message. A logged-in user is also offered a switch
			// to another user.
			if( !JNIOmClient.IsLogin() ) {
				AppDialogs.showMessage(this, null, tip);
			}
			else {
				AppDialogs.showConfirm(this, null, tip + LangStrings.format("\n%s", LangStrings.get("UTF8_DO_YOU_WANT_TO_SWITCH_USR_NOW")),
						(d, w) -> switchToLogin(d, w));
			}
		}
		else {
			// Any other negative code is shown with its number, while zero or positive counts as
			// success.
			if( sError < 0 ) {
				AppDialogs.showTip(this, LangStrings.getFormatted("UTF8_FMT_UNKNOWN_ERR_D", sError) );
			}
			else {
				// Pressing the button on the success message dismisses it and then closes this
				// screen.
				AppDialogs.showMessageThen(this, null, LangStrings.get("UTF8_OPERATION_SUCCEEDS"), (d, w) -> dismissAndFinish(d, w));
			}
		}

	}

	private void switchToLogin(DialogInterface dialog, int which) {
		// The switching flag is set before login starts. Its result code, 21002, is not handled by
		// onActivityResult here.
		MapStateUtil.current.setSwitchingUser(true);
		ActivityUtil.startActivityForResult(this, LoginActivity.class, 21002, null);
	}

	private void dismissAndFinish(DialogInterface dialog, int which) {
		dialog.dismiss();
		finish();
	}
}
