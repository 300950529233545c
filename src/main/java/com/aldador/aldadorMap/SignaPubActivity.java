/*
 * An Android screen that lets the user publish a signature on a map object, or raise the level of
 * an existing one when started in donate mode. onCreate reads the extras, wires the views,
 * registers for command replies and asks the server for cost info (212) and, when not donating,
 * for the signature texts (216). Those replies arrive in onCmdReply, which fills needInfo,
 * signTxts and the level lists. Picker rows open SingleCheckActivity with request codes 1 to 3,
 * and onActivityResult stores the chosen index and refreshes the cost text. The publish button
 * checks the contribution and balance, asks for confirmation, and submitPublish sends the request;
 * showPublishResult shows the 210 or 222 reply, and its confirm click closes the screen.
 */
package com.aldador.aldadorMap;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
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
import com.aldador.aldadorLib.CmdCallbackRegistry;

import java.util.ArrayList;

public class SignaPubActivity extends BaseActivity implements View.OnClickListener,
		DialogDismissListener, CmdResultListener, View.OnFocusChangeListener {
	/**
	 * True when started to donate to an existing signature: objId may then be 0, the text row is
	 * hidden and sign texts are never requested.
	 */
	boolean isDonate;
	/**
	 * Map object id from the extras; in donate mode it is also passed to the native cost lookup
	 * and the sign summary lookup.
	 */
	int objId;
	Button leftButton;	
	Button rightButton;
	TextView titleText;
	TextView ovbInfoText;
	LinearLayout signContentLayout;
	TextView signContentLabel;
	TextView signContentValue;
	LinearLayout obTypeLayout;
	TextView obTypeLabel;
	TextView obTypeValue;
	LinearLayout pubLevelLayout;
	TextView pubLevelLabel;
	TextView pubLevelValue;
	TextView contriNumLabel;
	EditText contriNumEdit;
	TextView needInfoText;
	Button pubButton;
	
	/**
	 * Filled from reply 216. While null, the content picker does nothing and publishing (but not
	 * donating) is refused.
	 */
	PubSignTxt [] signTxts;
	/**
	 * Filled from reply 212. While null, most actions and text refreshes return early.
	 */
	PubSignNeedInfo needInfo;
	
	int selectedTxtIndex = 0;
	// consume type: 1 = IOB, 2 = OB, 3 = score
	int obTypeIndex = 0;
	/**
	 * Index into levelLabels/levelValues, which are built from the highest level down, so index 0
	 * is the maximum level.
	 */
	int selectedLevelIndex = 0;
	/**
	 * Parallel to levelValues; updateSelectedLevel refuses to read either one if their sizes
	 * differ.
	 */
	ArrayList<String> levelLabels = null;
	int [] levelValues = null;
	/**
	 * Wait dialog shown after a publish or donate request; cleared when that dialog is dismissed
	 * or when a reply matching it arrives.
	 */
	PendingRequest pendingDialog = null;
	
	@Override
	public void onConfigurationChanged(Configuration newConfig) {
	    super.onConfigurationChanged(newConfig);
	}
	
	/**
	 * Returns without starting anything when AppDialogs.isStartBlocked says so. The extras keys
	 * "idObj" and "bDonate" must match the ones initBundleData reads.
	 */
	public static void start(Activity fromActivity, int objId, boolean isDonate)
	{
		if(AppDialogs.isStartBlocked(fromActivity)) return;			
		
		Bundle bd = new Bundle();
		bd.putInt("idObj", objId);
		bd.putBoolean("bDonate", isDonate);
		ActivityUtil.startActivity(fromActivity, SignaPubActivity.class, bd);	
	}
	
	/**
	 * Turns a publish or donate reply into one message dialog and returns true only on the success
	 * branch (errCode >= 0). Only that branch passes confirmedClick, so after an error the dialog
	 * closes and the screen stays open.
	 */
	public static boolean showPublishResult(Context context, Object reply,
			int errCode, int socketErr, boolean isDonate,
			DialogInterface.OnClickListener confirmedClick) {
		String title = LangStrings.get("UTF8_PUBLISH_SIGNATURE");
		if (isDonate) title = LangStrings.get("UTF8_DONATE_SIGNA");

		boolean result = false;
		// A nonzero socketErr wins over any errCode.
		if (socketErr != 0) {
			AppDialogs.showMessage(context, title,
					LangStrings.get("UTF8_GET_INFO_FROM_SERVER_TIMEOUT"));
		} else if (errCode == -1) {
			AppDialogs.showMessage(context, title, LangStrings.get("UTF8_NOT_ENOUGH_SCORE"));
		} else if (errCode == -2 || errCode == -3) {
			if (JNIODef.IS_DEF_OVB_ONLY()) {
				AppDialogs.showMessage(context, title, LangStrings.get("UTF8_NOT_ENOUGH_OVB"));
			} else {
				if (errCode == -2)
					AppDialogs.showMessage(context, title, LangStrings.get("UTF8_NOT_ENOUGH_OB"));
				else
					AppDialogs.showMessage(context, title, LangStrings.get("UTF8_NOT_ENOUGH_IOB"));
			}
		} else if (errCode == -4) {
			AppDialogs.showMessage(context, title, LangStrings.get(
					"UTF8_SIGNATURE_HAS_BEEN_PUBLISHED"));
		} else if (errCode == -100) {
			AppDialogs.showMessage(context, title, LangStrings.get("UTF8_UNKNOWN_ERR"));
		} else if (errCode == -5) {
			AppDialogs.showMessage(context, title, LangStrings.get(
					"UTF8_THERE_AROUND_HAVE_SIGNA_NEED_HIGH_LEVEL"));
		} else if (errCode == -8) {
			AppDialogs.showMessage(context, title, LangStrings.get("UTF8_INVALID_SIGNA"));
		} else if (errCode == -9) {
			// The multi-user message needs reply, cast to PubSignReply, for its idUser; without it
			// a generic text tagged with the error name is shown.
			if (reply == null) {
				AppDialogs.showMessage(context, title, LangStrings.format(
						"%s[ERR_PUB_SIGN_MULTI_USER]",
						LangStrings.get("UTF8_UNKNOWN_ERR")));
			} else {
				AppDialogs.showMessage(context, title, LangStrings.format("%s(%s)",
						LangStrings.formatKey("UTF8_FMT_A_DEVICE_A_USR_PUB_SIGNA",
								((PubSignReply) reply).idUser),
						LangStrings.get("UTF8_SET_IN_SIGNA_SETTINGS")));
			}
		} else if (errCode == -7) {
			AppDialogs.showMessage(context, title, LangStrings.format(
					"%s[%s], %s",
					LangStrings.get("UTF8_SIGNA_TIME_EXPIRED"),
					LangStrings.get("UTF8_MORE_THAN_A_MONTH"),
					LangStrings.get("UTF8_NO_BE_PUB")));
		} else if (errCode == -6 && reply != null) {
			String text = "";

			text += LangStrings.formatKey(
					"UTF8_FMT_FIRST_SIGN_FREE_TIMES_USED_WAIT_S_CONTINUE",
					MapStateUtil.formatTime(((PubSignReply) reply).iRemainTime));
			text += LangStrings.format(", %s", LangStrings
					.get("UTF8_YOU_CAN_INCREASE_LEVEL_PUB_SIGNA"));
			if (!JNIOMapSrv.IsVip()) {
				text += LangStrings.format("\n%s",
						LangStrings.get("UTF8_UPGRADE_VIP_DOUBLE_TIMES_FREE_SIGNA"));
			}
			AppDialogs.showMessage(context, title, text);
		} else if (errCode < 0) {
			AppDialogs.showMessage(context, title, LangStrings.formatKey("UTF8_FMT_UNKNOWN_ERR_D",
					errCode));
		} else {
			result = true;
			String msg = LangStrings.get("UTF8_PUBLISH_SIGNATURE_SUCCESSFULLY");
			if (isDonate)
				msg = LangStrings.get("UTF8_OPERATION_SUCCEEDS");

			if (reply != null) {
				PubSignReply tmp = (PubSignReply) reply;
				// The reward and remaining-chance lines are added only when iPubLevel equals 0x10;
				// any other level shows just the base success text.
				if (tmp.iPubLevel == 0x10) {
					String str = ArrayStrUtil.toStr(JNIOCommon.GetOviCoinInfo(
							tmp.iGainScore, tmp.iGainOb, tmp.iGainIob));
					// World-first is checked before me-first, so a reply with both flags shows
					// only the world-first line. The luck phrase depends on iGainScore: 1000 or
					// more gives the first phrase, 500 to 999 the second, e.g. 700 gives the
					// good-luck phrase. The reward list is added only when the coin text is
					// non-empty.
					if (tmp.bWorldFirst != 0) {
						msg += LangStrings.format("\n%s",
								LangStrings.get("UTF8_YOU_ARE_GLOBAL_FIRST_SIGN_HERE_USR"));
						if (str.length() > 0) {
							if(tmp.iGainScore >= 1000)
							{
								msg += LangStrings.format(", %s", LangStrings
										.get("UTF8_YOU_ARE_SUCH_A_LUCKY_DOG"));
							}
							else
							if(tmp.iGainScore >= 500)
							{
								msg += LangStrings.format(", %s", LangStrings
										.get("UTF8_GOOD_LUCK_TODAY"));
							}
							msg += LangStrings.format(", %s: %s", LangStrings
									.get("UTF8_SYS_REWARDS_YOU"), str);
						}
					} else if (tmp.bMeFirst != 0) {
						msg += LangStrings.format("\n%s",
								LangStrings.get("UTF8_YOU_FIRST_FREE_SIGN_HERE"));
						if (str.length() > 0) {
							msg += LangStrings.format(", %s: %s", LangStrings.get(
									"UTF8_GET_PLOT_REWARD_DONATE_BY_OTHER"), str);
						}
					}

					// Added for every 0x10 reply, whichever first flag is set: the remaining wait
					// time and the count of free first-sign chances left.
					msg += LangStrings
							.format("\n%s",
									LangStrings
											.formatKey("UTF8_FMT_S_D_TIMES_FREE_FRIST_SIGN_OPP",
													MapStateUtil.formatTime(tmp.iRemainTime),
													tmp.iRemainFirstCheckTimes));
					if (!JNIOMapSrv.IsVip()) {
						msg += LangStrings.format("\n%s", LangStrings
								.get("UTF8_UPGRADE_VIP_DOUBLE_TIMES_FREE_SIGNA"));
					}
				}
			}
			AppDialogs.showResultMessage(context, title, msg, confirmedClick);
		}
		return result;
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.signa_pub);
		// Invalid extras close the screen before any view lookup or callback registration.
		if(!initBundleData()) { finish(); return; }
				
		titleText = (TextView) findViewById(R.id.textView_tTitle);	
		leftButton = (Button) findViewById(R.id.btn_titleLeft);	
		rightButton = (Button) findViewById(R.id.btn_titleRight);
		ovbInfoText = (TextView) findViewById(R.id.textView_ovbInfo);
		signContentLayout = (LinearLayout) findViewById(R.id.linearLayout_signContent);
		signContentLabel = (TextView) findViewById(R.id.textView_signContentL);
		signContentValue = (TextView) findViewById(R.id.textView_signContentR);
		obTypeLayout = (LinearLayout) findViewById(R.id.linearLayout_obType);
		obTypeLabel = (TextView) findViewById(R.id.textView_obTypeL);
		obTypeValue = (TextView) findViewById(R.id.textView_obTypeR);
		pubLevelLayout = (LinearLayout) findViewById(R.id.linearLayout_pubLevel);
		pubLevelLabel = (TextView) findViewById(R.id.textView_pubLevelL);
		pubLevelValue = (TextView) findViewById(R.id.textView_pubLevelR);
		contriNumLabel = (TextView) findViewById(R.id.textView_contriNumL);
		contriNumEdit = (EditText) findViewById(R.id.edit_contriNumR);
		needInfoText = (TextView) findViewById(R.id.textView_needInfo);
		pubButton = (Button) findViewById(R.id.btn_pub);
	
		// Sets the publish texts; the donate branch below overwrites the title and button text, so
		// it must run after this.
		bindTexts();
		
		leftButton.setOnClickListener(this);
		rightButton.setOnClickListener(this);
		signContentLayout.setOnClickListener(this);
		obTypeLayout.setOnClickListener(this);
		pubLevelLayout.setOnClickListener(this);
		pubButton.setOnClickListener(this);
		contriNumEdit.setOnFocusChangeListener(this);
		
		ActivityUtil.setText(ovbInfoText, "");
		ActivityUtil.setText(needInfoText, LangStrings.get("UTF8_SIGNATURE_CONTRIBUTION_IMPROVE_RANK"));
		// Registered before the two requests below are sent, so their 212 and 216 replies reach
		// onCmdReply.
		OmCmdCallback.SetCmdCallback(212, true, 0, this);
		OmCmdCallback.SetCmdCallback(216, true, 0, this);
		CmdCallbackRegistry.register(this);
		
		JNIOmClient.SendGetPubSignNeedOb();
		if(isDonate == false) 
			JNIOmClient.SendGetSignTxt();
		else
		{
			// In donate mode the content row is hidden, so the consume-type row becomes the first
			// row and gets the top-of-table background.
			ActivityUtil.setVisibility(signContentLayout, View.GONE);
			if(AppConfig.darkTheme) {
				obTypeLayout.setBackgroundResource(R.drawable.sr_img_table_bg_top_dark); 
			} else {
				obTypeLayout.setBackgroundResource(R.drawable.sr_img_table_bg_top);
			}
			ActivityUtil.setText(titleText, LangStrings.get("UTF8_DONATE_SIGNA"));
			ActivityUtil.setText(pubButton, LangStrings.get("UTF8_DONATE"));
		}
	}
	@Override
	protected void onDestroy() {
		// Unregisters 210 and 222 as well as the two ids registered in onCreate; these are the
		// result ids that submitPublish waits on.
		OmCmdCallback.SetCmdCallback(212, false, 0, this);
		OmCmdCallback.SetCmdCallback(216, false, 0, this);
		OmCmdCallback.SetCmdCallback(210, false, 0, this);
		OmCmdCallback.SetCmdCallback(222, false, 0, this);
		super.onDestroy();
	}	
	
	/**
	 * Returns false when there are no extras, or when publishing (not donating) with objId 0; a
	 * donate start with objId 0 is accepted.
	 */
	boolean initBundleData()
	{
		Bundle myData = this.getIntent().getExtras();
		if(myData == null) {
			DebugLog.log(this, "InitBundleData bundle == null");
			return false;
		}
		
		objId = myData.getInt("idObj");
		isDonate =  myData.getBoolean("bDonate");
		if(!isDonate && objId == 0) {
			DebugLog.log(this, "InitBundleData idObj == 0");
			return false;
		}
		
		return true;
	}	
	void bindTexts() {
		ActivityUtil.setText(titleText, LangStrings.get("UTF8_PUBLISH_SIGNATURE"));
		ActivityUtil.setText(rightButton, LangStrings.get("UTF8_OK"));
		
		ActivityUtil.setText(signContentLabel, LangStrings.get("UTF8_SIGNATURE_CONTENT"));
		ActivityUtil.setText(obTypeLabel, LangStrings.get("UTF8_CONSU_TYPE"));
		ActivityUtil.setText(pubLevelLabel, LangStrings.get("UTF8_PUBLISH_LEVEL"));
		ActivityUtil.setText(contriNumLabel, LangStrings.get("UTF8_INIT_CONTRIBUTION"));
		ActivityUtil.setText(pubButton, LangStrings.get("UTF8_PUBLISH2"));
		
		// The publish button is hidden when either the app config or AppDialogs says publishing is
		// hidden.
		if(AppConfig.publishHidden || AppDialogs.isPublishHidden()) {
			ActivityUtil.setVisibility(pubButton, View.GONE);
		}
	}
	/**
	 * Rebuilds two texts: needInfoText holds the exchange rate and total need, and ovbInfoText
	 * holds the balance and the selected level's cost.
	 */
	void updateInfoText()
	{
		if(needInfo==null) return;
		
		String strUnit = LangStrings.getUnit("UTF8_SIGNATURE_SCORE");
		// Exchange-rate line: with iObScore 10 it reads as one OVB equals 10 signature-score units
		// and one score equals one unit.
		String strInfo = LangStrings.format(
				"1%s=%d%s, 1%s=1%s\n%s",
				LangStrings.getWord("UTF8_OVB"), needInfo.iObScore, strUnit,
				LangStrings.getWord("UTF8_SCORE"), strUnit, LangStrings.get("UTF8_SIGNATURE_CONTRIBUTION_IMPROVE_RANK"));
		ActivityUtil.setText(needInfoText, strInfo);
		
		// Native cost array: [0] and [1] are the level's OB and score cost, [2] the VIP discount,
		// [3] and [4] the VIP OB and score costs, [5] the level shown in the text.
		int [] tmpNums = readContriNumNeed();
		if(tmpNums==null) return;
		
		int iLevelObNeed = tmpNums[0], iLevelScoreNeed = tmpNums[1];
		int iVipDiscount = tmpNums[2], iVipObNeed = tmpNums[3], iVipScoreNeed = tmpNums[4];
		int iPubLevel = tmpNums[5];
		
		{
			int contriNeed[] = new int[1];
			// Uses the VIP-side costs [3] and [4]; contriNeed is not used here. buildNeedText
			// calls readContriNum, so this also rewrites the contribution field.
			String text = buildNeedText(tmpNums[3], tmpNums[4], contriNeed);
			if (text != null) {
				text += "\n" + strInfo;
				ActivityUtil.setText(needInfoText, text);
			}

		}
		
		String myCoinString = CoinFormat.formatCoins(needInfo.nMyScore, needInfo.nMyOb, needInfo.nMyIob);
		
		String strText = isDonate? LangStrings.formatKey("UTF8_FMT_INCREASE_SIGNA_LEVEL_TO_D", iPubLevel) :
							LangStrings.formatKey("UTF8_FMT_PUBLISH_D_LEVEL_SIGNATURE", iPubLevel);
		String strOb = LangStrings.format("%d%s", iLevelObNeed, LangStrings.getUnit("UTF8_OVB"));
		String strScore = LangStrings.format("%d%s", iLevelScoreNeed, LangStrings.getUnit("UTF8_SCORE"));
		strText = LangStrings.format("%s%s%s%s%s", strText, LangStrings.getWord("UTF8_NEED").toLowerCase(),
				strScore, LangStrings.getWord("UTF8_OR").toLowerCase(), strOb);

		// The VIP line appears only when the local user is VIP, needInfo.bIsVip is set, the
		// discount is strictly between 0 and 100, and at least one VIP cost is positive.
		if(JNIOMapSrv.IsVip() && needInfo.bIsVip != 0 && iVipDiscount > 0 && iVipDiscount < 100
				&& (iVipObNeed > 0 || iVipScoreNeed > 0)) {
			String strDiscount = LangStrings.formatKey("UTF8_FMT_D_DISCOUNT", iVipDiscount);
			// In donate mode the discount label is left out and only the VIP prices are shown.
			String strTmp = isDonate ? "" : strDiscount;
			String strVipOb = LangStrings.format("%d%s", iVipObNeed, LangStrings.getUnit("UTF8_OVB"));
			String strVipScore = LangStrings.format("%d%s", iVipScoreNeed, LangStrings.getUnit("UTF8_SCORE"));
			
			strText += LangStrings.format("\n%s: %s(%s%s%s)", LangStrings.get("UTF8_VIP_DISCOUNT"), strTmp,
					strVipScore, LangStrings.getWord("UTF8_OR").toLowerCase(), strVipOb);
		}
		
		// The balance line is put first only when CoinFormat returned a non-empty string.
		if(myCoinString != null && !"".equals(myCoinString))
			strInfo = myCoinString + "\n" + strText;
		else
			strInfo = strText;
		ActivityUtil.setText(ovbInfoText, strInfo);
	}
	
	/**
	 * Shows the selected level label and returns its level value, or 0 when the lists are missing,
	 * differ in size or the index is out of range; readContriNumNeed treats 0 as no level.
	 */
	int updateSelectedLevel()
	{
		if(levelLabels==null || levelValues==null) return 0;
		
		if(levelLabels.size() != levelValues.length) return 0;
		if(selectedLevelIndex >= levelLabels.size()) return 0;
		
		ActivityUtil.setText(pubLevelValue, levelLabels.get(selectedLevelIndex));
		return levelValues[selectedLevelIndex];
	}
	/**
	 * Shows the selected text and returns its idTxt, or 0 when there are no texts or the index is
	 * out of range.
	 */
	int updateSelectedTxt()
	{
		if(signTxts==null) return 0;
		if(selectedTxtIndex >= signTxts.length) return 0;
		
		byte[] bTxt = signTxts[selectedTxtIndex].strTxt;
		String strTxt = ArrayStrUtil.toStr(bTxt);
		ActivityUtil.setText(signContentValue, strTxt);
		
		return signTxts[selectedTxtIndex].idTxt;
	}	
	/**
	 * Returns true only when the dismissed dialog is the pending wait dialog, which is then
	 * forgotten.
	 */
	@Override
	public boolean onDialogDismissed(AlertDialog dialog) {
		if(pendingDialog == dialog) {
			pendingDialog = null;
			return true;
		}
		return false;
	}
	@Override
	public void onCmdReply(CmdMessage msg) {
		int msgType = msg.cmd;
		int socketErr = msg.ret;
		// msg.err is used as the failure flag for 212 and 216 replies: any nonzero value shows the
		// timeout tip.
		int iDictVer = msg.err;

		if(pendingDialog != null 
				&& pendingDialog.matches(msgType, this))
		{
			pendingDialog = null;
		}
		if(msgType == 216)
		{
			if(iDictVer != 0) {
				AppDialogs.showTip(this, LangStrings.get("UTF8_GET_INFO_FROM_SERVER_TIMEOUT"));
				return;
			}

			Object arlTxt = msg.obj;
			if( arlTxt == null )
			{
				AppDialogs.showTip(this, LangStrings.get("UTF8_GET_INFO_FROM_SERVER_FAILS"));
				return;
			}
			// Reset before the new array is stored so a stale index cannot point past the new
			// list.
			selectedTxtIndex = 0;
			signTxts = ArrayStrUtil.toArray(arlTxt,PubSignTxt.class);
			updateSelectedTxt();
		} else if(msgType == 212)
		{
			if(iDictVer != 0) {
				AppDialogs.showTip(this, LangStrings.get("UTF8_GET_INFO_FROM_SERVER_TIMEOUT"));
				return;
			}
			
			Object tmpNeedInfo = msg.obj;
			if( tmpNeedInfo == null )
			{
				AppDialogs.showTip(this, LangStrings.get("UTF8_GET_INFO_FROM_SERVER_FAILS"));
				return;
			}
			
			needInfo = (PubSignNeedInfo)tmpNeedInfo;
			
			// Default consume type is score (3). Only with zero score does it switch: to OB (2) if
			// any OB, else to IOB (1) if any IOB, else it stays 3. E.g. score 0, OB 0, IOB 5 gives
			// 1.
			obTypeIndex = 3;
			if(needInfo.nMyScore == 0) {
				if(needInfo.nMyOb > 0) obTypeIndex = 2;
				else
				if(needInfo.nMyIob > 0) obTypeIndex = 1;
			}
			ActivityUtil.setText(obTypeValue, CoinFormat.consumeTypeName(obTypeIndex));
			
			int minLevel = needInfo.nMinLevel, maxLevel = needInfo.nMaxLevel;
			
			// When donating, the top level offered is capped at the existing sign's current level.
			if(isDonate)
			{
				SignSummary tmpSummary = JNIOMapSrv.GetSignSummaryOne(objId);
				if(tmpSummary!=null&&tmpSummary.iPubLevel<maxLevel)
					maxLevel=tmpSummary.iPubLevel;
			}			
			
			levelLabels = new ArrayList<String>();
			// One entry per level from max down to min, e.g. min 1 and max 5 give labels and
			// values 5,4,3,2,1. With max equal to min minus 1 the lists are empty and
			// updateSelectedLevel returns 0.
			levelValues = new int[maxLevel-minLevel+1];
			
			for(int v=0,level=maxLevel;level>=minLevel;level--,v++)
			{
				levelLabels.add(level+"");
				levelValues[v]=level;
			}		
			selectedLevelIndex = 0;
			updateSelectedLevel();
			updateInfoText();
		} else if(msgType == 222 || msgType == 210) 
		{
			// The result dialog's confirm button closes this screen.
			DialogInterface.OnClickListener confirm = (dialog, which) -> closeAfterDialog(dialog, which);
			// msg.ret is passed as errCode and msg.err as socketErr.
			showPublishResult(this, msg.obj, socketErr, iDictVer, isDonate, confirm);
		}
	}
	private void closeAfterDialog(DialogInterface dialog, int which){
		dialog.dismiss();
		this.finish();
	}

	private void confirmPublish(DialogInterface dialog, int which){
		submitPublish();
	}

	/**
	 * Request codes match the SingleCheckActivity calls in onClick: 1 consume type, 2 sign text, 3
	 * level.
	 */
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		Bundle bd = ActivityUtil.getResultBundle(resultCode, data);
		if(bd==null) return ;
		
		int selected = bd.getInt("nSelect");
		if(requestCode==1)
		{
			// The type picker returns a position in the {3,2,1} list built in onClick, mapped back
			// to a type code here, e.g. position 1 gives OB (2).
			int[] iValueList =bd.getIntArray("iValueList");
			obTypeIndex=iValueList[selected];
			ActivityUtil.setText(obTypeValue, CoinFormat.consumeTypeName(obTypeIndex));
			updateInfoText();
		} else if(requestCode==2)
		{
			selectedTxtIndex=selected;
			updateSelectedTxt();
		}else if(requestCode==3)
		{
			selectedLevelIndex = selected;
			updateSelectedLevel();
			updateInfoText();
		}
				
	}
	@Override
	public void onClick(View v) {
		// Every click except back refreshes the info text first, which also normalizes the
		// contribution field.
		if(v!=leftButton)
			updateInfoText();
		
		if(v==leftButton){
			finish();
		} else if(v==signContentLayout ) {
			if(signTxts==null) return;
			ArrayList<String> valueList = new ArrayList<String>();
			for(PubSignTxt tmpTxt:signTxts){
				String strTxt = ArrayStrUtil.toStr(tmpTxt.strTxt);
				valueList.add(strTxt);
			}
			SingleCheckActivity.start(this, 2, LangStrings.get("UTF8_SIGNATURE_CONTENT"), valueList, selectedTxtIndex, 0);			
		}
		else if(v==obTypeLayout ) {
			if(needInfo==null) return;
			ArrayList<String> valueList = new ArrayList<String>();
			// Options follow iValueList order (score, OB, IOB), so a picked position maps straight
			// into it. IOB is offered only when coins are not OVB-only and the user has IOB.
			int[] iValueList = new int[]{3,2,1};
			valueList.add(CoinFormat.consumeTypeName(iValueList[0]));
			valueList.add(CoinFormat.consumeTypeName(iValueList[1]));
			if(!JNIODef.IS_DEF_OVB_ONLY() && needInfo.nMyIob > 0)
				valueList.add(CoinFormat.consumeTypeName(iValueList[2]));
			SingleCheckActivity.startWithSelection(this, 1, LangStrings.get("UTF8_CONSU_TYPE"), valueList, iValueList, obTypeIndex, 0);
		}
		else if(v==pubLevelLayout) {
			if(levelLabels==null) return;
			SingleCheckActivity.start(this, 3, LangStrings.get("UTF8_PUBLISH_LEVEL"), levelLabels, selectedLevelIndex, 0);
			
		}
		else if(v==pubButton) {
			if(needInfo==null) return;
			if(signTxts==null&&!isDonate) return;
			
			// readContriNum has already rounded OB and IOB amounts up to a multiple of iObScore,
			// so the checks below see the rounded value.
			int contriNum = readContriNum();
			if(contriNum < 0)
			{
				String text = LangStrings.format("%s%s",
						LangStrings.getLead("UTF8_CONTRIBUTION_DEGREE"),
						LangStrings.getTail("UTF8_NO_LESS_THAN_0"));				
				AppDialogs.showTip(this, text);
				return;
			}
			// Zero is allowed; any other amount must be at least 100, e.g. 50 is refused and 100
			// passes.
			if(contriNum != 0 && contriNum < 100)
			{
				String strTmp = LangStrings.formatKey("UTF8_FMT_MUST_BE_GREATER_THAN_D", 100);
				String strIs = LangStrings.formatKey("UTF8_FMT_IS_D", 0);
				AppDialogs.showTip(this,
						LangStrings.format(
								"%s%s",
								LangStrings.getLead("UTF8_CONTRIBUTION_DEGREE"),
								strTmp.toLowerCase())
								+ LangStrings.format("%s%s",
										LangStrings.getWord("UTF8_OR").toLowerCase(),
										strIs.toLowerCase()));				
				return;
			}

			int [] tmpContriNums = readContriNumNeed();
			if(tmpContriNums==null) return;
			int contriNeed[] = new int[1];
			// contriNeed[0] receives the total coins needed for the balance checks below; a null
			// text (negative total) aborts.
			final String text = buildNeedText(tmpContriNums[3], tmpContriNums[4], contriNeed);
			if(text==null) return;
			
			// With OVB-only coins, OB and IOB balances are pooled; otherwise each type is checked
			// against its own balance. Any type code other than 1, 2 or 3 aborts without a
			// message.
			if (obTypeIndex == 2 || obTypeIndex == 1) {
				if (JNIODef.IS_DEF_OVB_ONLY()) {
					if (contriNeed[0] > needInfo.nMyOb + needInfo.nMyIob) {
						AppDialogs.showTip(this, LangStrings.get("UTF8_NOT_ENOUGH_OVB"));
						return;
					}
				} else {
					if (obTypeIndex == 1 && contriNeed[0] > needInfo.nMyIob) {
						AppDialogs.showTip(this, LangStrings.get("UTF8_NOT_ENOUGH_IOB"));
						return;
					}
					if (obTypeIndex == 2 && contriNeed[0] > needInfo.nMyOb) {
						AppDialogs.showTip(this, LangStrings.get("UTF8_NOT_ENOUGH_OB"));
						return;
					}
				}
			} else if (obTypeIndex == 3) {
				if (contriNeed[0] > needInfo.nMyScore) {
					AppDialogs.showTip(this, LangStrings.get("UTF8_NOT_ENOUGH_SCORE"));
					return;
				}
			} else {
				return;
			}
			
			// A donation that adds nothing (total not above 0) is refused.
			if(contriNeed[0] <= 0 && isDonate) {
				AppDialogs.showTip(this, LangStrings.get("UTF8_OPERATION_NO_MODIFY"));
				return;
			}
			// The request is only sent from the confirm button, through confirmPublish to
			// submitPublish.
			AppDialogs.showConfirm(this, null, text, (dialog, which) -> confirmPublish(dialog, which));
		}
	}
	/**
	 * Returns the native cost array for the selected level, or null when needInfo is missing or no
	 * level is selected. It passes -1 as the object id when publishing and the real objId when
	 * donating; the local objId hides the field.
	 */
	int[] readContriNumNeed()
	{
		if(needInfo==null) return null;
		
		int level = updateSelectedLevel();
		if(level==0) return null;
		
		int objId = -1;
		if(isDonate) objId = this.objId;
		
		int[] tmpNums = JNIOCommon.getPubSignNeedInfo(needInfo, level, objId);

		return tmpNums;
	}
	
	/**
	 * Parses the field, using 0 when parsing throws, and writes the result back to the field.
	 * Negative values are returned unchanged so the caller can reject them.
	 */
	int readContriNum()
	{
		if(needInfo==null) return 0;
		
		String strNum = ActivityUtil.getText(contriNumEdit);
		int contriNum = 0; 
		try{
			contriNum = JNIOCommon.atoi(strNum);
		}catch(Exception e){
			contriNum = 0;
		}
		
		if(contriNum >= 0) {
			// round OB/IOB contributions up to a whole multiple of the score rate
			if (obTypeIndex == 2 || obTypeIndex == 1) {
				// With iObScore 10, 25 becomes 20 + 10 = 30 and 30 stays 30.
				contriNum = (contriNum / needInfo.iObScore) * needInfo.iObScore
								+ (contriNum % needInfo.iObScore != 0 ? needInfo.iObScore : 0);
			}
		}
		contriNumEdit.setText(LangStrings.format("%d", contriNum));
		return contriNum;
	}
	
	@Override
	public void onFocusChange(View v, boolean hasFocus) {
		// Leaving the contribution field refreshes the cost texts, which also writes the rounded
		// value back.
		if(v == contriNumEdit && !hasFocus) {
			updateInfoText();
		}
	}
	/**
	 * Reads the contribution, type and level again at confirm time, so the request uses the values
	 * showing at that moment.
	 */
	void submitPublish()
	{
		int contriNum = readContriNum();
		int obTypeIndex = this.obTypeIndex;
		
		int pubLevel = updateSelectedLevel();
		
		if(isDonate)
		{
			SignSummary tmpSummary = JNIOMapSrv.GetSignSummaryOne(objId);
			// Donating needs the sign summary; the request goes to the summary's idObj and the
			// wait dialog is tied to reply 222.
			if(tmpSummary==null) return;
			JNIOmClient.SendSupportPubSign(tmpSummary.idObj,pubLevel,obTypeIndex,contriNum);
			pendingDialog = AppDialogs.showWaitDialog(this, 222, null, true);
		}else{
			int txtId = updateSelectedTxt();
			
			VcObjItem tmpObj = JNIOMapSrv.GetObjItemFromTree(objId, true);
			if(tmpObj==null) {
				AppDialogs.showTip(this, LangStrings.get("UTF8_UNKNOWN_ERR"));
				return;
			}
			boolean bRet = false;
			// UnLockObj(true) is called on both paths after GetObjItemObjSign. The publish request
			// is sent only when the sign's idMac is positive, and the wait dialog for 210 is shown
			// only if the send returned true.
			Object tmpSign = JNIOMapSrv.GetObjItemObjSign(tmpObj.lpThis,0,0x7);
			if(tmpSign==null) {
				JNIOMapSrv.UnLockObj(true);
				return;
			}
			
			VcMapSign tmpMapSign = (VcMapSign) tmpSign;
			if(tmpMapSign.idMac>0)
				bRet = JNIOmClient.SendPubSign(tmpObj.lpObjBuf,txtId,pubLevel,obTypeIndex,contriNum);
			JNIOMapSrv.UnLockObj(true);
			if(!bRet ) return;
			pendingDialog = AppDialogs.showWaitDialog(this, 210, null, true);
		}		
	}

	/**
	 * Builds the total-need text and writes the total into pOutNeedNum[0]; returns null, without
	 * writing it, when the total is negative. For OB and IOB the contribution is turned from units
	 * into coins, e.g. 30 / 10 = 3, and added to iLevelNum. For score, iLevelScore is used with
	 * the contribution as is. Any other type gives 0.
	 */
	String buildNeedText(int iLevelNum, int iLevelScore, int[] pOutNeedNum)
	{
		int coinType = obTypeIndex;
		int contriNum = readContriNum();
		
		if (coinType == 2 || coinType == 1) {
			contriNum = contriNum > 0 ? contriNum / needInfo.iObScore : 0;
		} else if (coinType == 3) {
			iLevelNum = iLevelScore;
			if (contriNum <= 0) contriNum = 0;
		} else {
			iLevelNum = 0; contriNum = 0;
		}

		int iNeed = iLevelNum + contriNum;
		if (iNeed < 0) return null;

		String needText = LangStrings.formatKey("UTF8_FMT_NEED_S_IN_TOTAL", LangStrings.format("%d%s%s", iNeed , LangStrings.unitSeparator(), JNIOCommon.GetOviCoinType(coinType, -1)));
		// The initial-contribution note is added only when a positive contribution is part of the
		// total.
		if (contriNum > 0) {
			String initContri = LangStrings.format("%d%s%s", contriNum, LangStrings.unitSeparator(), JNIOCommon.GetOviCoinType(coinType, -1));
			needText += LangStrings.format("[%s]", LangStrings.format("%s%s%s", LangStrings.get("UTF8_INIT_CONTRIBUTION"), LangStrings.getWord("UTF8_NEED").toLowerCase(), initContri));
		}
		pOutNeedNum[0] = iNeed;
		return needText;
	}
}
