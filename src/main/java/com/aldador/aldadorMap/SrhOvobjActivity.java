/*
 * Android screen that searches for signatures (object type 7) or tracks (type 8) by user name or
 * ID within a date range, within the current map view, by object ID, by track name or by keyword.
 * The fields objType and srhMethod decide which input rows updateVisibility shows and which
 * JNIOmClient request doSearch sends. Each request in doSearch opens a waiting dialog kept in
 * pendingCallback, and replies come back through onCmdReply. Choices made on sub-screens opened
 * with request codes 1 to 5 return through onActivityResult. Track-name autocomplete uses
 * TrackNameAdapter, which sends a suggestion request from a background thread and spins until
 * onCmdReply for command 258 clears suggestionPending.
 */
package com.aldador.aldadorMap;

import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.content.res.Configuration;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.graphics.Color;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.AutoCompleteTextView;
import android.widget.Button;
import android.widget.CursorAdapter;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.aldador.aldadorLib.LangStrings;
import com.aldador.aldadorLib.PendingRequest;

import java.util.ArrayList;

public class SrhOvobjActivity extends BaseActivity implements
		View.OnClickListener,DialogDismissListener,CmdResultListener,
		View.OnFocusChangeListener,AdapterView.OnItemClickListener
{
	/**
	 * Object type: getObjTypeName names 7 as signature and 8 as track; onCreate starts with 8.
	 */
	int objType;
	/**
	 * Index into the methods of getSrhMethodName; the method picker offers 0 to 2 for type 7 and 0
	 * to 4 for type 8.
	 */
	int srhMethod;
	int trackClassIndex;
	/**
	 * startTime and endTime are second counts; onCreate sets endTime to the server time and
	 * startTime 365*24*3600 = 31,536,000 seconds earlier.
	 */
	int startTime;
	int endTime;
	/**
	 * Volatile because onCmdReply clears it while the adapter's background thread busy-waits on
	 * it; without this the loop might never see the change.
	 */
	volatile boolean suggestionPending=false;
	/**
	 * Filled from a successful command 258 reply; the adapter builds its rows from it and
	 * onItemClick maps a row position back to an idObj.
	 */
	GetTrackSuggestion []trackSuggestions;
	/**
	 * Waiting request of the search in progress; null once it is dismissed or its onReply reports
	 * completion, which also blocks the follow-up search in the command 18 branch.
	 */
	PendingRequest pendingCallback=null;

	// UI
	 TextView titleText;
     Button leftButton;
     Button rightButton;
     LinearLayout objTypeLayout;
     TextView objTypeLabel;
     TextView objTypeValue;
     LinearLayout srhMethodLayout;
     TextView srhMethodLabel;
     TextView srhMethodValue;
     LinearLayout srhTxtLayout;
     TextView srhTxtLabel;
     EditText srhTxtInput;
     Button selectFndButton;
     LinearLayout timeLayout;
     TextView timeLabel;
     TextView timeValue;
     LinearLayout trackClassLayout;
     TextView trackClassLabel;
     TextView trackClassValue;
     LinearLayout trackNameLayout;
     TextView trackNameLabel;
     AutoCompleteTextView trackNameInput;
     ProgressBar trackNameProgress;
     Button searchButton;
     
	@Override
	public boolean onDialogDismissed(AlertDialog dialog) {
		boolean bOurDlg=false;
		
		// Reference comparison: true is returned only for this screen's own waiting dialog, which
		// is then forgotten so later replies are not fed to it.
		if( dialog==pendingCallback ) {
			pendingCallback=null;
			bOurDlg=true;
		}
		
		return bOurDlg;
	}
	
	@Override
    protected void onDestroy()
    {
    	// Drops the three reply registrations this screen makes so replies no longer reach a
    	// destroyed activity; clearing suggestionPending lets a suggestion query still spinning on
    	// the background thread return.
    	OmCmdCallback.SetCmdCallback(258, false, 0, this);
    	OmCmdCallback.SetCmdCallback(164, false, 0, this);
    	OmCmdCallback.SetCmdCallback(214, false, 0, this);
    	suggestionPending=false;
    	super.onDestroy();
    }
     
	@Override
	public void onCmdReply(CmdMessage msg) {
		// For command 18, result holds the number of users the name search found.
		int cmd=msg.cmd, fRet=msg.status, i=msg.result;
		long hReply=msg.dataPtr;
		int nReplyLen=msg.dataLen;
		if( cmd==258 )
		{
			// Only a successful reply replaces trackSuggestions.
			if(fRet==0)
				trackSuggestions=TextUtil.decodeArray(msg.data,GetTrackSuggestion.class);
			// Cleared on any 258 reply so the adapter's wait loop ends; the early return keeps
			// suggestion replies away from pendingCallback.
			suggestionPending=false;
			return;
		}
		else if( cmd==18 )
		{
			// Command 18 replies arrive once per name lookup, so the registration is turned off as
			// soon as one comes in.
			OmCmdCallback.SetCmdCallback(cmd, false, 10, this);
			if(fRet!=0)
			{
				AppDialogs.showMessage(this,LangStrings.get("UTF8_GET_INFO_FROM_SERVER_TIMEOUT"));
			}
			else if( i>0 ) {
				FndInfo []infoArray=JNIODeco.decodeFndInfoArray(hReply, nReplyLen);
				// The decoded array must hold exactly as many entries as the reply's count; only
				// the first match is used below.
				if( infoArray==null||infoArray.length!=i) {
					AppDialogs.showMessage(this,LangStrings.get("UTF8_DATA_INCONSISTENCY"));
				}
				else {
					FndInfo info=infoArray[0];
					
					int t1=JNIOCommon.GetDayBeginTime(startTime);
					// Widens the range to whole days: if GetDayBeginTime(endTime) is 172800, t2 is
					// 172800+86399 = 259199, the last second of that day.
					int t2=JNIOCommon.GetDayBeginTime(endTime)+24*3600-1;
					
					if( t1>t2 ) {
						AppDialogs.showMessage(this,LangStrings.get("UTF8_START_TIME_CANNOT_BE_LATER_THAN_END_TIME"));
						return;
					}
					else {
						if(srhMethod==0) {
							long iUserID=info.iUserID;
							// If the waiting dialog was dismissed while the lookup ran, the
							// follow-up search is not sent.
							if(pendingCallback==null) return;
							if( objType==7 ) {
								JNIOmClient.SendSrhSign2(iUserID, t1, t2, 0, 10);
								OmCmdCallback.SetCmdCallback(214, true, 10, this);
								// The same waiting dialog is reused by switching its command to
								// 214, so the signature reply completes it.
								pendingCallback.iCmd=214;
							}
							else if( objType==8 ) {
								JNIOmClient.SendSrhTrack2(iUserID, t1, t2, 0, 10);
								OmCmdCallback.SetCmdCallback(164, true, 10, this);
								pendingCallback.iCmd=164;
							}
							return;
						}
						else {
							// A name lookup reply while the method is not 0 means the method
							// changed after sending; the search is abandoned with a message.
							AppDialogs.showMessage(this,LangStrings.get("UTF8_ILLEGAL_ERROR"));
						}
					}
				}
			}
			else if(i==0) {
				AppDialogs.showMessage(this,LangStrings.format("%s%s",LangStrings.getHead("UTF8_USERNAME"),LangStrings.getTail("UTF8_NO_EXIST")));
			}
			else {
				AppDialogs.showMessage(this, LangStrings.formatKey("UTF8_FMT_UNKNOWN_ERR_D", i));
			}
		}
		
		// Reached by every reply except 258 and the successful 18 path, so error results of a name
		// lookup still go to the waiting request; when onReply reports true the request is
		// finished and forgotten.
		if(pendingCallback!=null&&pendingCallback.onReply(cmd, this))
			pendingCallback=null;
		
		// Signature (214) and track (164) result data is passed on raw to
		// OvobjResultActivity.handleCmdResult.
		switch(cmd) {
		case 214:
		case 164:
			OvobjResultActivity.handleCmdResult(this, cmd, fRet, msg.data);
			break;
		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// A non-negative return means IntentHelper already handled this result.
		if(IntentHelper.handleResult(this,requestCode, resultCode, data)>=0) return;
		Bundle b;
		// No bundle means the sub-screen returned nothing usable, so the current values stay.
		if(null==(b=IntentHelper.getResultBundle(resultCode, data))) return;
		int nSelect;
		// Request codes come from onClick: 1 time range, 2 object type, 3 search method, 4 friend
		// pick, 5 track class.
		if(requestCode==1)
		{
			startTime=b.getInt("t1");
			endTime=b.getInt("t2");

			String str=LangStrings.format("%s~%s",
					TimeUtil.formatTime(startTime,"yyyy-mm-dd"),TimeUtil.formatTime(endTime,"yyyy-mm-dd"));
			IntentHelper.setText(timeValue, str);
		}
		else if( requestCode==2||requestCode==3 )
		{
			nSelect=b.getInt("nSelect");
			int []iValueList=b.getIntArray("iValueList");
			if(iValueList==null) return;
			// nSelect indexes the value list handed to the picker, so picking the second entry of
			// {7,8} sets objType to 8.
			int nValue=iValueList[nSelect];
			if(requestCode==2)
			{
				objType=nValue;
				// Methods 3 and 4 exist only for tracks, so switching to signatures with method 4
				// resets it to 0.
				if(nValue==7&&srhMethod>2) srhMethod=0;
			}
			else
			{
				srhMethod=nValue;
			}
			refreshValues();
			updateVisibility();
		}
		else if(requestCode==4)
		{
			long idUser=b.getLong("idUser");
			// An id of 0 means no friend was chosen; otherwise the id is written as digits, which
			// doSearch treats as a user ID.
			if(idUser==0) return;
			srhTxtInput.setText(LangStrings.format("%d", idUser));
		}
		else if(requestCode==5)
		{
			// The class list was built index by index in onClick, so the selection index is the
			// class index itself.
			trackClassIndex=b.getInt("nSelect");
			refreshValues();
			updateVisibility();
		}
	}
	
	@Override
	public void onItemClick(AdapterView<?> arg0, View arg1, int position, long arg3) 
	{
		// Rejects a position beyond the current suggestions, which a newer query may have
		// replaced.
		if (position >= TextUtil.arrayLen(trackSuggestions)) return;
		// Picking a suggestion searches that track by ID at once, without the search button, and
		// waits for reply 164.
		JNIOmClient.SendSrhTrack3(trackSuggestions[position].idObj);
		pendingCallback=AppDialogs.showWaiting(this,164,null, true);
	}
	
	public String getSrhMethodName(int index)
	{
		// Indices must stay in step with the branches of doSearch and updateVisibility.
		if(index==0) return LangStrings.get("UTF8_USERNAME_OR_ID");
		else if(index==1) return LangStrings.get("UTF8_SEARCH_WITHIN_VIEW");
		else if(index==2) return LangStrings.format("%s%sID", getObjTypeName(objType),LangStrings.separator());
		else if(index==3) return LangStrings.get("UTF8_TRACK_NAME");
		else if(index==4) return LangStrings.get("UTF8_KEYWORD");
		return "";
	}
	
	void initLabels()
	{
		IntentHelper.setText(titleText, LangStrings.format("%s%s",
				LangStrings.getHead("UTF8_SEARCH"),LangStrings.getTail("UTF8_OVI_OBJ")));
		IntentHelper.setText(rightButton, LangStrings.get("UTF8_OK"));
		IntentHelper.setText(objTypeLabel, LangStrings.get("UTF8_OVI_OBJ"));
		IntentHelper.setText(srhMethodLabel, LangStrings.get("UTF8_SRH_METHOD"));
		IntentHelper.setText(timeLabel, LangStrings.get("UTF8_START_END_TIME"));
		IntentHelper.setText(trackClassLabel, LangStrings.get("UTF8_TRACK_CLASS"));
		IntentHelper.setText(trackNameLabel, LangStrings.get("UTF8_TRACK_NAME"));
		IntentHelper.setText(searchButton, LangStrings.get("UTF8_SEARCH"));
	}
	
	@Override
	public void onConfigurationChanged(Configuration newConfig)
	{
		super.onConfigurationChanged(newConfig);
	}
	
	/**
	 * Lets the adapter's background thread change the progress bar by posting the call through the
	 * map activity; with no map activity nothing happens.
	 */
	public void updateProgress(ProgressBar progress, int vis) {
		aldadorMapActivity act = MapStateUtil.mapActivity;
		if (act == null)
			return;
		act.postUiCall(10001,
				progress, vis);
	}
	
	/**
	 * CursorAdapter requires an "_id" column; suggest_text_1 is column 1, the index passed to the
	 * adapter in onCreate.
	 */
	private final String[] cursorColumns = { "_id", "suggest_text_1" };
	
	/**
	 * Cursor adapter for the track-name field: each filter pass builds a MatrixCursor from server
	 * suggestions, and the row's title column is both shown and placed into the field when chosen.
	 */
	public class TrackNameAdapter extends CursorAdapter 
	{
		int columnIndex;
		public TrackNameAdapter(Context context, Cursor c, int columnIndex) 
		{
			// Auto-requery is turned on.
			super(context, c, true);
			this.columnIndex = columnIndex;
		}

		@Override
		public void bindView(View view, Context context, Cursor cursor) 
		{
			LogUtil.debug(this,  "SrhTrackNameAutoCompAdapter bindView ...");
			TextView textView = (TextView) view;
			textView.setText(cursor.getString(columnIndex));
			textView.setTextColor(Color.BLACK); // 对于单行文字，直接在程序中指定其颜色
		}
		
		@Override
		public CharSequence convertToString(Cursor cursor) 
		{
			LogUtil.debug(this,  "SrhTrackNameAutoCompAdapter convertToString");
			return cursor.getString(columnIndex);
		}
		
		@Override
		public View newView(Context context, Cursor cursor, ViewGroup parent) 
		{
			LogUtil.debug(this,  "SrhTrackNameAutoCompAdapter newView ...");
			// A built-in one-line dropdown row; bindView relies on it being a TextView.
			return View.inflate(context, android.R.layout.simple_dropdown_item_1line, null);
		}
		
		@Override
		public Cursor runQueryOnBackgroundThread(CharSequence constraint) 
		{
			LogUtil.trace(TrackNameAdapter.class.getSimpleName(),"SrhTrackNameAutoCompAdapter runQueryOnBackgroundThread begin ..."
					+"content:" + constraint);
			
			// Shows the progress bar for the duration of this blocking query.
			updateProgress(trackNameProgress, View.VISIBLE);
			MatrixCursor cursor = new MatrixCursor(cursorColumns);

			byte []utf8Name=TextUtil.getUtf8Bytes((String)constraint);
			
			// wait until the suggestion reply arrives in onCmdReply
			suggestionPending=true;
			// Registered before the request is sent so the reply cannot arrive unhandled.
			OmCmdCallback.SetCmdCallback(258, true, 10, SrhOvobjActivity.this);
			if (JNIOmClient.SendGetSrhTrackSuggestion(utf8Name, 10)) {
				// Polls every USLEEP(10) until onCmdReply or onDestroy clears the flag; this
				// thread is blocked meanwhile.
				while (suggestionPending) {
					JNIOCommon.USLEEP(10);
				}
			} else {
				// A send that fails leaves no suggestions, so the cursor comes back empty.
				trackSuggestions = null;
			}
			// Unregistered after every query, sent or not.
			OmCmdCallback.SetCmdCallback(258, false, 0, SrhOvobjActivity.this);
			
			int nTtlNum = TextUtil.arrayLen(trackSuggestions);
			for (int i = 0; i < nTtlNum; i++) {
				String s = TextUtil.fromUtf8(trackSuggestions[i].strTitle);
				// The row id is the array index, so list positions line up with trackSuggestions
				// in onItemClick.
				cursor.addRow(new Object[] { i, s });
			}
			
			int nRows = cursor.getCount();
			
			updateProgress(trackNameProgress, View.INVISIBLE);
			LogUtil.trace(TrackNameAdapter.class.getSimpleName(),"SrhTrackNameAutoCompAdapter runQueryOnBackgroundThread end ..."
					+ " content num:" + nRows);
			return cursor;
		}
	}

	public String getObjTypeName(int objType)
	{
		// Any type other than 7 and 8 gets an empty name.
		if(objType==7) return LangStrings.get("UTF8_SIGNATURE");
		else if(objType==8) return LangStrings.get("UTF8_TRACK");
		return "";
	}
	
	void refreshValues()
	{
		IntentHelper.setText(objTypeValue, getObjTypeName(objType));
		IntentHelper.setText(srhMethodValue, getSrhMethodName(srhMethod));
		// Same "start~end" date text that onActivityResult writes after a time pick.
		String str=LangStrings.format("%s~%s",
				TimeUtil.formatTime(startTime,"yyyy-mm-dd"),TimeUtil.formatTime(endTime,"yyyy-mm-dd"));
		IntentHelper.setText(timeValue, str);
		IntentHelper.setText(trackClassValue, TimeUtil.getTrackClassName(trackClassIndex));
	}
	
	void updateVisibility()
	{
		// Rows start hidden. Method 0 shows time, text and friend button; 1 shows track class only
		// for tracks; 3 shows track name; 2 and 4 show the text field.
		int vTime=View.GONE,vSrhTxt=View.GONE,vTrackClass=View.GONE,vTrackName=View.GONE;
		if(srhMethod==0) {
			vTime=View.VISIBLE;
			vSrhTxt=View.VISIBLE;
		}
		else if(srhMethod==1) {
			if(objType==8) {
				vTrackClass=View.VISIBLE;
			}
		}
		else if(srhMethod==3) {
			vTrackName=View.VISIBLE;
		}
		else {
			vSrhTxt=View.VISIBLE;
		}
		
		IntentHelper.setVisibility(timeLayout, vTime);
		IntentHelper.setVisibility(selectFndButton, vTime);
		IntentHelper.setVisibility(srhTxtLayout, vSrhTxt);
		IntentHelper.setVisibility(trackClassLayout, vTrackClass);
		IntentHelper.setVisibility(trackNameLayout, vTrackName);
		
		String str=getSrhMethodName(srhMethod);
		// The text row's label is the method name, so method 4 reads as the keyword label.
		IntentHelper.setText(srhTxtLabel, str);
		
		// Picks centre or bottom backgrounds by which rows are visible; when nothing else is
		// shown, for example method 1 with signatures, the method row gets the bottom piece.
		if(vTime==View.VISIBLE) {
			srhMethodLayout.setBackgroundResource(MainApplication.darkTheme ? R.drawable.sr_img_table_bg_center_dark : R.drawable.sr_img_table_bg_center);
			srhTxtLayout.setBackgroundResource(!MainApplication.darkTheme ? R.drawable.sr_img_table_bg_center : R.drawable.sr_img_table_bg_center_dark);
		}
		else if(vSrhTxt==View.VISIBLE||vTrackClass==View.VISIBLE||vTrackName==View.VISIBLE) {
			srhMethodLayout.setBackgroundResource(!MainApplication.darkTheme ? R.drawable.sr_img_table_bg_center : R.drawable.sr_img_table_bg_center_dark);
			srhTxtLayout.setBackgroundResource(!MainApplication.darkTheme ? R.drawable.sr_img_table_bg_bottom : R.drawable.sr_img_table_bg_bottom_dark);
		}
		else {
			srhMethodLayout.setBackgroundResource(!MainApplication.darkTheme ? R.drawable.sr_img_table_bg_bottom : R.drawable.sr_img_table_bg_bottom_dark);
		}
	}

	void doSearch()
	{
		// Within-view search sends the map's view position and rectangle instead of any typed
		// text.
		if(srhMethod==1) {
			aldadorMapActivity act=MapStateUtil.mapActivity;
    		if(act==null) {
    			AppDialogs.showMessage(this,LangStrings.get("UTF8_UNKNOWN_ERR"));
    			return;
    		}
    		
			int x=act.getViewX();
			int y=act.getViewY();
			VcRect64 rc=act.getViewRect();
			if(objType==7)	{
				JNIOmClient.SendSrhSign1(0, x, y, rc.left, rc.top, rc.right, rc.bottom,0,10);
				pendingCallback=AppDialogs.showWaiting(this,214,null, true);
			}
			else if(objType==8) {
				JNIOmClient.SendSrhTrack1(0, trackClassIndex, x, y, rc.left, rc.top, rc.right, rc.bottom,0,10);
				pendingCallback=AppDialogs.showWaiting(this,164,null, true);
			}
			
			return;
		}

		String strName=getSrhMethodName(srhMethod);
		String strTxt=IntentHelper.getText(srhTxtInput);
		// Track-name search reads the autocomplete field instead of the text field.
		if(objType==8&&srhMethod==3)
			strTxt=IntentHelper.getText(trackNameInput);
		
		byte []utf8Txt=TextUtil.getUtf8Bytes(strTxt);
		
		// Empty input is refused with a message built from the method name.
		if(TextUtil.strLen(utf8Txt)==0) {
			AppDialogs.showMessage(this,LangStrings.format("%s%s",strName,LangStrings.toTail(LangStrings.getRaw("UTF8_CANNOT_BE_EMPTY"))));
			return;
		}
		
		if(srhMethod==2) {
			if(!JNIOMapLib.IsAllNumber(utf8Txt)) {
				AppDialogs.showMessage(this,LangStrings.format("%s%s",strName,LangStrings.toTail(LangStrings.getRaw("UTF8_MUST_BE_ALL_NUM"))));
    			return;
			}
			// The digits are parsed with hatoi64; zero is refused as an ID.
			long idObj=JNIOCommon.hatoi64(utf8Txt);
			if(idObj==0) {
				AppDialogs.showMessage(this,LangStrings.format("%s%s",strName,LangStrings.toTail(LangStrings.getRaw("UTF8_CANNOT_BE_ZERO"))));
    			return;
			}
			
			if(objType==7) {
				JNIOmClient.SendSrhSign3(idObj);
    			pendingCallback=AppDialogs.showWaiting(this,214,null, true);
			}
			else if(objType==8) {
				JNIOmClient.SendSrhTrack3(idObj);
				pendingCallback=AppDialogs.showWaiting(this,164,null, true);
			}
			
			return;
		}
		
		if(srhMethod==0) {
			int t1=JNIOCommon.GetDayBeginTime(startTime);
			// Same whole-day widening as in onCmdReply, checked before anything is sent.
			int t2=JNIOCommon.GetDayBeginTime(endTime)+24*3600-1;
			
			if( t1>t2 ) {
				AppDialogs.showMessage(this,LangStrings.get("UTF8_START_TIME_CANNOT_BE_LATER_THAN_END_TIME"));
				return;
			}
			
			if(JNIOMapLib.IsNameInvalid(utf8Txt)) {
				AppDialogs.showMessage(this,LangStrings.format("%s%s",
						LangStrings.getHead("UTF8_USERNAME_OR_ID"),LangStrings.getTail("UTF8_CONTAINS_UNUSABLE_CHARACTERS")));
				return;
			}
			
			// Counts UTF-8 bytes, so "abcd" (4 bytes) is refused while a two-character Chinese
			// name (6 bytes) passes.
			if(TextUtil.strLen(utf8Txt)<5) {
				AppDialogs.showMessage(this,LangStrings.format("%s%s",
						LangStrings.getHead("UTF8_USERNAME_OR_ID"),LangStrings.getTail("UTF8_IS_TOO_SHORT")));
				return;
			}
			
			// a name is first resolved to a user id on the server
			if(!JNIOMapLib.IsAllNumber(utf8Txt)) {
				JNIOmClient.SendSrhFnd(utf8Txt,false);
				// The command 18 branch of onCmdReply resolves the user and sends the signature or
				// track search under this same dialog.
				pendingCallback=AppDialogs.showWaiting(this,18,null, true);
				return;
			}
			
			long iUsrID=JNIOCommon.hatoi64(utf8Txt);
			if(iUsrID==0) {
				AppDialogs.showMessage(this,LangStrings.format("%s%s",
					LangStrings.getHead("UTF8_USR_ID"),LangStrings.getTail("UTF8_CANNOT_BE_ZERO")));
				return;
			}
			
			if(objType==7) {
				JNIOmClient.SendSrhSign2(iUsrID, t1, t2, 0, 10);
				pendingCallback=AppDialogs.showWaiting(this,214,null, true);
			}
			else if(objType==8) {
				JNIOmClient.SendSrhTrack2(iUsrID, t1, t2, 0, 10);
				pendingCallback=AppDialogs.showWaiting(this,164,null, true);
			}
		}
		else {
			if(objType==8) {
				// Methods 3 and 4 both send SendSrhTrack4, with the flag true only for keyword
				// search; type 8 is the only type that offers them.
				JNIOmClient.SendSrhTrack4(utf8Txt, srhMethod==4,0,10);
				pendingCallback=AppDialogs.showWaiting(this,164,null, true);
			}
		}
	}
	
	@Override
	public void onClick(View v) {
		if(v==leftButton) {
    		finish();
    		return;
    	}
		if(v==objTypeLayout) {
			// Values go with their labels so the picker returns 7 or 8, not a position.
			int []iArray={7,8};
			ArrayList<String> lFriendText=new ArrayList<String>();
	        for(int i=0;i<2;i++) {
	        	lFriendText.add(getObjTypeName(iArray[i]));
	        }
	        SingleCheckActivity.startWithSelection(this,2, LangStrings.get("UTF8_OVI_OBJ"), lFriendText, iArray, objType,0);
	        return;
		}
		else if(v==srhMethodLayout) {
			int []iArray=null;
			// The choice list depends on objType; any other type opens no picker.
			if(objType==7) {
				iArray=new int[]{0,1,2};
			}
			else if(objType==8) {
				iArray=new int[]{0,1,2,3,4};
			}
			if(iArray==null) return;
			ArrayList<String> lFriendText=new ArrayList<String>();
	        for(int i=0;i<iArray.length;i++) {
	        	lFriendText.add(getSrhMethodName(iArray[i]));
	        }
	        SingleCheckActivity.startWithSelection(this,3, LangStrings.get("UTF8_SRH_METHOD"), lFriendText, iArray, srhMethod,0);
	        return;
		}
		else if(v==timeLayout) {
			SelTimeActivity.launchForResult(this, 1, startTime, endTime);
		}
		else if(v==trackClassLayout) {
			ArrayList<String>lClassText=new ArrayList<String>();
			// One entry per class from 0 to GetMapTrackClassCnt()-1, so the picked index is the
			// class index.
			for(int i=0,n=JNIOCommon.GetMapTrackClassCnt();i<n;i++) {
				lClassText.add(TimeUtil.getTrackClassName(i));
			}
			SingleCheckActivity.start(this,5, LangStrings.get("UTF8_TRACK_CLASS"), lClassText, trackClassIndex,0);
		}
		else if(v==searchButton) {
			doSearch();
		}
		else if(v==selectFndButton) {
			// Friend picking needs a logged-in user.
			if(!AppDialogs.checkLogin(this, null, null))
				return;
			
			Bundle b = new Bundle();
			b.putInt("nFriendListUse", 3);
			IntentHelper.startForResult(this,FndSelectActivity.class,4, b);
		}
	}
	
    @Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.srh_ovobj);

            titleText=(TextView)findViewById(R.id.textView_tTitle);
            leftButton=(Button)findViewById(R.id.btn_titleLeft);
            rightButton=(Button)findViewById(R.id.btn_titleRight);
            objTypeLayout=(LinearLayout)findViewById(R.id.linearLayout_objType);
            objTypeLabel=(TextView)findViewById(R.id.textView_objTypeL);
            objTypeValue=(TextView)findViewById(R.id.textView_objTypeR);
            srhMethodLayout=(LinearLayout)findViewById(R.id.linearLayout_srhMethod);
            srhMethodLabel=(TextView)findViewById(R.id.textView_srhMethodL);
            srhMethodValue=(TextView)findViewById(R.id.textView_srhMethodR);
            srhTxtLayout=(LinearLayout)findViewById(R.id.linearLayout_srhTxt);
            srhTxtLabel=(TextView)findViewById(R.id.textView_srhTxtL);
            srhTxtInput=(EditText)findViewById(R.id.edit_srhTxtR);
            selectFndButton=(Button)findViewById(R.id.btn_selFnd);
            timeLayout=(LinearLayout)findViewById(R.id.linearLayout_tm);
            timeLabel=(TextView)findViewById(R.id.textView_tmL);
            timeValue=(TextView)findViewById(R.id.textView_tmR);
            trackClassLayout=(LinearLayout)findViewById(R.id.linearLayout_trackClass);
            trackClassLabel=(TextView)findViewById(R.id.textView_trackClassL);
            trackClassValue=(TextView)findViewById(R.id.textView_trackClassR);
            trackNameLayout=(LinearLayout)findViewById(R.id.linearLayout_trackName);
            trackNameLabel=(TextView)findViewById(R.id.textView_trackNameL);
            trackNameInput=(AutoCompleteTextView)findViewById(R.id.autoCompleteText_trackName);
            trackNameProgress=(ProgressBar) findViewById(R.id.progressBar_trackName);
            searchButton=(Button)findViewById(R.id.btn_srh);

        initLabels();
        leftButton.setOnClickListener(this);
        rightButton.setOnClickListener(this);

            objTypeLayout.setClickable(true);
            objTypeLayout.setOnClickListener(this);
            srhMethodLayout.setClickable(true);
            srhMethodLayout.setOnClickListener(this);
            timeLayout.setClickable(true);
            timeLayout.setOnClickListener(this);
            trackClassLayout.setClickable(true);
            trackClassLayout.setOnClickListener(this);

            selectFndButton.setOnClickListener(this);
            searchButton.setOnClickListener(this);

            // Column 1 is suggest_text_1 of cursorColumns.
            TrackNameAdapter adapter = new TrackNameAdapter(this,
    				null, 1);
            trackNameInput.setAdapter(adapter);
            trackNameInput.setOnFocusChangeListener(this);
            trackNameInput.setOnItemClickListener(this);
            
            // Progress bar stays hidden until a suggestion query runs.
            IntentHelper.setVisibility(trackNameProgress, View.GONE);

        // Defaults: tracks, within-view search, class 0, one year ending at the current server
        // time.
        objType=8;
        srhMethod=1;
        trackClassIndex=0;
        endTime=JNIOmClient.GetSrvTime();
        startTime=endTime-3600*24*365;
        
        refreshValues();
        updateVisibility();
	}

	@Override
	public void onFocusChange(View v, boolean hasFocus) {
	}

}
