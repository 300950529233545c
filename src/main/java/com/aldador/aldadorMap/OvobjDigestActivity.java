/*
 * Shows a read-only text digest of one signature (reply code 214) or one track (reply code 164),
 * picked by the "iCmdReply" and "nIndex" extras, and turns button presses into server requests.
 * Each click that needs the server sends a request through JNIOmClient, keeps the returned wait
 * dialog in pendingRequest, and the matching reply comes back through onCmdReply, which closes
 * that dialog and acts on the result. A track download is a chain: reply 162 reports the cost,
 * which leads to a confirm dialog, to DownTrackOptActivity whose result returns in
 * onActivityResult, or straight to a SendGetTrack whose outcome arrives as reply 160. Reply 236
 * rebuilds the digest text, and initBundleData must succeed first because cmdReply selects every
 * branch.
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

/**
 * Screen for one signature or one track object, dispatching both view clicks and server replies to
 * the same instance, so the fields below are shared state between onClick and onCmdReply.
 */
public class OvobjDigestActivity extends BaseActivity
        implements View.OnClickListener, DialogDismissListener, CmdCallbackListener {

    TextView titleView;
    EditText infoEdit;
    Button titleLeftButton, titleRightButton, viewAllTrackButton, viewAllSignaButton, modifySignaButton, donateListButton, donateSignaButton, downloadButton;
    LinearLayout donateInfoLayout;

    /**
     * Either 214 (signature) or 164 (track) once initBundleData has passed; every branch in the
     * class tests this value.
     */
    int cmdReply;
    /**
     * Index handed to JNIOMapSrv to fetch the summary again on each use instead of caching it, so
     * a refresh always shows the latest data.
     */
    int objIndex;
    /**
     * The wait dialog of the one request in flight, or null when none is; cleared when its reply
     * closes it or when the user dismisses it.
     */
    PendingRequest pendingRequest = null;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.ovobj_digest);

        // initBundleData has already called finish() on failure, and returning here skips all view
        // setup that would otherwise read an invalid cmdReply.
        if (!initBundleData())
            return;

        titleView = findViewById(R.id.textView_tTitle);
        titleLeftButton = findViewById(R.id.btn_titleLeft);
        titleRightButton = findViewById(R.id.btn_titleRight);
        infoEdit = findViewById(R.id.edit_info);

        viewAllTrackButton = findViewById(R.id.btn_viewAllTrack);
        viewAllSignaButton = findViewById(R.id.btn_viewAllSigna);

        donateInfoLayout = findViewById(R.id.linearLayout_donateInfo);

        donateSignaButton = findViewById(R.id.btn_donateSigna);
        donateListButton = findViewById(R.id.btn_donateList);
        modifySignaButton = findViewById(R.id.btn_modifySigna);
        downloadButton = findViewById(R.id.btn_download);

        // Runs before the mode check below, so for tracks the modify button's label set here is
        // then replaced by the forum label.
        setButtonTexts();

        titleLeftButton.setOnClickListener(this);
        titleRightButton.setOnClickListener(this);
        viewAllTrackButton.setOnClickListener(this);
        viewAllSignaButton.setOnClickListener(this);
        donateSignaButton.setOnClickListener(this);
        donateListButton.setOnClickListener(this);
        modifySignaButton.setOnClickListener(this);
        downloadButton.setOnClickListener(this);

        String strTitle = "";
        // Track mode hides the donation area and reuses the modify button to open the track's
        // forum thread, as handled in onClick.
        if (cmdReply == 214) {
            strTitle = LangStrings.get("UTF8_SIGNATURE_DIGEST");
        } else if (cmdReply == 164) {
            strTitle = LangStrings.get("UTF8_TRACK_DIGEST");

            ActivityUtil.setVisibility(donateInfoLayout, View.GONE);
            modifySignaButton.setText(LangStrings.get("UTF8_VIEW_TRACK_FORUM"));
        }
        ActivityUtil.setText(titleView, strTitle);
        // Must follow the findViewById calls, since it enables and hides buttons as well as
        // filling the text.
        refreshDigestInfo();
        // Removing the key listener leaves the field showing the digest but accepting no typing.
        infoEdit.setKeyListener(null);//without Keyboard
        UiUtil.setup(this);

        // Only the digest-changed reply stays registered for the whole lifetime; onDestroy removes
        // it along with the request replies.
        OmCmdCallback.SetCmdCallback(236, true, 0, this);
    }

    @Override
    protected void onDestroy() {
        // All six reply callbacks are cleared, including ones only registered while a request is
        // in flight, so no reply reaches a destroyed activity.
        OmCmdCallback.SetCmdCallback(236, false, 0, this);
        OmCmdCallback.SetCmdCallback(214, false, 0, this);
        OmCmdCallback.SetCmdCallback(164, false, 0, this);
        OmCmdCallback.SetCmdCallback(224, false, 0, this);
        OmCmdCallback.SetCmdCallback(162, false, 0, this);
        OmCmdCallback.SetCmdCallback(160, false, 0, this);
        super.onDestroy();
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
    }

    @Override
    public void onClick(View v) {

        if (v == titleLeftButton) {
            finish();
        } else if (v == donateListButton) {
            // The donor list exists only for signatures, so a track digest ignores this button.
            if (cmdReply != 214)
                return;

            SignSummary sign = JNIOMapSrv.GetSignSummaryOne(objIndex);
            if (sign == null)
                return;

            JNIOmClient.SendGetSignSupportList(sign.idObj);
            // The reply to this request arrives as 224 and is turned into a text list in
            // onCmdReply.
            pendingRequest = AppDialogs.showWaitDialog(this, 224, null, true);

        } else if (v == donateSignaButton) {
            if (cmdReply == 214) {
                // Donating needs a logged-in user; checkLogin returning false stops here.
                if (!AppDialogs.checkLogin(this, null, null))
                    return;
                SignaPubActivity.start(this, objIndex, true);
            }
        } else if (v == downloadButton) {
            if (cmdReply == 214) {
                // A return of 0 means nothing was saved, so the error is shown and the activity
                // stays open; otherwise the new id goes to the save-result message and the screen
                // closes.
                int idOMT = JNIOMapSrv.SaveSignSummary(objIndex, true);
                if (idOMT == 0) {
                    AppDialogs.showMessage(this, LangStrings.get("UTF8_UNKNOWN_ERR"));
                    return;
                }

                AppDialogs.showSaveResult(this, 7, idOMT);
                finish();
            } else if (cmdReply == 164) {
                if (!AppDialogs.checkLogin(this, null, null))
                    return;
                TrackSummary summary = JNIOMapSrv.GetTrackSummaryOne(objIndex);
                if (summary == null) {
                    AppDialogs.showMessage(this, LangStrings.get("UTF8_UNKNOWN_ERR"));
                    return;
                }
                // A track is not downloaded directly: the server is first asked what it costs, and
                // the answer arrives as reply 162.
                JNIOmClient.SendGetTrackNeedOb(summary.idObj, summary.idUser);

                pendingRequest = AppDialogs.showWaitDialog(this, 162, null, true);
            }
        } else if (v == modifySignaButton) {
            if (cmdReply == 214) {
                SignSummary sign = JNIOMapSrv.GetSignSummaryOne(objIndex);
                if (sign == null)
                    return;
                // Only the signature's author may edit it; anyone else's click does nothing,
                // matching the button being disabled in refreshDigestInfo.
                if (JNIOmClient.GetLoginUserId() != sign.idUser) {
                    return;
                }
                Bundle bundle = new Bundle();
                bundle.putInt("nIndex", objIndex);
                ActivityUtil.startActivity(this, SignaModifyActivity.class, bundle);

            } else if (cmdReply == 164) {
                TrackSummary summary = JNIOMapSrv.GetTrackSummaryOne(objIndex);
                if (summary == null) {
                    AppDialogs.showMessage(this, LangStrings.get("UTF8_UNKNOWN_ERR"));
                    return;
                }
                // In track mode this button opens the track's forum thread, so a BbsTitle is
                // filled from the summary's thread id, publish flag, author and title.
                BbsTitle bbsTitle = new BbsTitle();
                bbsTitle.bid = summary.idBbsTitle;
                bbsTitle.iPubFlag = summary.flagPub;
                bbsTitle.idUser = summary.idUser;
                bbsTitle.strTitle = summary.strTitle;
                bbsTitle.replycnt = -1;

                Bundle bundle = new Bundle();
                bundle.putSerializable("bbsTitle", bbsTitle);
                ActivityUtil.openActivity(this, BbsContentActivity.class, bundle);
            }
        } else if (v == viewAllSignaButton || v == viewAllTrackButton) {
            // Both view-all buttons read the author and publish flag from the object shown,
            // whichever kind the digest is.
            int iPubFlag;
            long idUser;
            int cmdParam;
            if (cmdReply == 214) {
                SignSummary sign = JNIOMapSrv.GetSignSummaryOne(objIndex);
                if (sign == null)
                    return;
                iPubFlag = sign.iPubFlag;
                idUser = sign.idUser;
            } else if (cmdReply == 164) {
                TrackSummary track = JNIOMapSrv.GetTrackSummaryOne(objIndex);
                if (track == null)
                    return;
                iPubFlag = track.flagPub;
                idUser = track.idUser;
            } else {
                return;
            }
            // When the author must stay anonymous the search is refused; refreshDigestInfo also
            // hides these buttons in that case.
            if (JNIOCommon.IsNeedAnonymity(iPubFlag, idUser))
                return;

            // The search kind comes from the button, not from cmdReply, so a track digest can
            // still list the same author's signatures.
            if (v == viewAllSignaButton) {
                cmdParam = 214;
            } else if (v == viewAllTrackButton) {
                cmdParam = 164;
            } else {
                return;
            }

            // a result page is already open: hand the query over to it
            if (OvobjResultActivity.instance != null) {
                String clsName = OvobjResultActivity.class.getSimpleName();
                Bundle bundle = new Bundle();
                bundle.putString("clsName", clsName);
                bundle.putLong("lVaue_idUser", idUser);
                bundle.putInt("iCmdReply", cmdParam);
                ActivityUtil.returnToActivity(this, bundle);
                return;
            }
            if (cmdParam == 214) {
                // The search reply comes back under cmdParam (214 or 164) and is handed to
                // OvobjResultActivity.handleCmdResult in onCmdReply.
                JNIOmClient.SendSrhSign1(idUser, 0, 0, 0L, 0L, 0L, 0L, 0, 10);
            } else {
                JNIOmClient.SendSrhTrack1(idUser, 0, 0, 0, 0L, 0L, 0L, 0L, 0, 10);
            }
            pendingRequest = AppDialogs.showWaitDialog(this, cmdParam, null, true);
        }
    }

    @Override
    public void onCmdReply(CmdMessage cmdMessage) {
        int iCmd = cmdMessage.cmd;
        int param1 = cmdMessage.arg1;
        int param2 = cmdMessage.arg2;

        // Every reply except 162 closes the wait dialog if it was waiting for that code; 162 is
        // left out because its branch may keep the same dialog open for the download reply 160.
        if (iCmd != 162) {
            if (pendingRequest != null && pendingRequest.closeForCmd(iCmd, this)) {
                pendingRequest = null;
            }
        }

        if (iCmd == 236) {
            refreshDigestInfo();
        } else if (iCmd == 224) {
            // A non-zero arg2 is treated as a server timeout here and in the other reply branches.
            if (param2 != 0) {
                AppDialogs.showMessage(this, LangStrings.get("UTF8_GET_INFO_FROM_SERVER_TIMEOUT"));
                return;
            }
            Object o = cmdMessage.obj;
            if (o == null) {
                AppDialogs.showMessage(this, LangStrings.get("UTF8_GET_INFO_FROM_SERVER_FAILS"));
                return;
            }
            // castArray and arrayLength together give a length of 0 for an empty or unusable
            // array, which shows the no-donation message.
            PubSignSupport[] aSupport = ArrayStrUtil.castArray(o, PubSignSupport.class);
            int len = ArrayStrUtil.arrayLength(aSupport);
            if (len == 0) {
                AppDialogs.showMessage(this, LangStrings.get("UTF8_NO_DONATE_INFO"));
                return;
            }
            ArrayList<String> list = new ArrayList<>();
            for (int i = 0; i < len; i++) {
                PubSignSupport s = aSupport[i];
                // Each donor name goes through the anonymity rule, so a hidden donor is shown by
                // whatever substitute name GetAnonymityName returns.
                byte[] strName = JNIOCommon.GetAnonymityName(s.iPubFlag, s.idUser, s.strName);
                String strTime = LangStrings.format("%s%s", LangStrings.get("UTF8_DONATE"), LangStrings.getAsSuffix("UTF8_TIME"));
                // Each donor becomes one four-line entry: name, contribution, publish level and
                // donation time.
                list.add(LangStrings.get("UTF8_DONOR") + ": " + ArrayStrUtil.bytesToString(strName) + "\n"
                        + LangStrings.get("UTF8_CONTRIBUTION_DEGREE") + ": " + s.iContribute + "\n"
                        + LangStrings.get("UTF8_PUBLISH_LEVEL") + ": " + s.iPubLevel + "\n"
                        + strTime + ": " + DateUtil.formatTime(s.iTime, null));
            }
            TextListActivity.startTextList(this, LangStrings.get("UTF8_VIEW_DONATE_LIST"), null, list);

        } else if (iCmd == 162) {
            // The 162 callback is removed as soon as it fires, so a second 162 reply is not
            // handled.
            OmCmdCallback.SetCmdCallback(iCmd, false, 0, this);
            // A null pendingRequest means the wait dialog was dismissed before the reply came (see
            // onDialogDismissed), and the reply is then dropped with an error.
            if (pendingRequest == null) {
                AppDialogs.showMessage(this, LangStrings.get("UTF8_UNKNOWN_ERR"));
                return;
            }
            if (param2 != 0) {
                pendingRequest.closeForCmd(iCmd, this);
                pendingRequest = null;
                AppDialogs.showMessage(this, LangStrings.get("UTF8_GET_INFO_FROM_SERVER_TIMEOUT"));
                return;
            }
            Object o = cmdMessage.obj;
            if (o == null) {
                pendingRequest.closeForCmd(iCmd, this);
                pendingRequest = null;
                AppDialogs.showMessage(this, LangStrings.get("UTF8_GET_INFO_FROM_SERVER_FAILS"));
                return;
            }
            PubTrackNeedInfo info = (PubTrackNeedInfo) o;
            TrackSummary summary = JNIOMapSrv.GetTrackSummaryOne(objIndex);
            // The reply is used only if it describes the track still shown; a different object id
            // or owner aborts and closes the dialog.
            if (summary == null || summary.idObj != info.idObj || summary.idUser != info.idObjUser) {
                pendingRequest.closeForCmd(iCmd, this);
                pendingRequest = null;
                AppDialogs.showMessage(this, LangStrings.get("UTF8_UNKNOWN_ERR"));
                return;
            }
            // Zero points and zero score needed means the download is free; param1 1, 2 or 4 picks
            // a message explaining why, and the user must confirm before requestTrackAfterConfirm
            // sends the download.
            if (info.nNeedOb == 0 && info.nNeedScore == 0) {
                String strFmt = null;
                if (param1 == 1) {
                    strFmt = LangStrings.get("UTF8_TRACK_PUB_SELF_NO_SCORE_OB");
                } else if (param1 == 2) {
                    strFmt = LangStrings.get("UTF8_EVER_DWONLOAD_TRACK_NO_SCORE_OB");
                } else if (param1 == 4) {
                    strFmt = LangStrings.get("UTF8_TRACK_PUB_FND_CUR_VIP_FREE");
                }
                if (strFmt != null) {
                    pendingRequest.closeForCmd(iCmd, this);
                    pendingRequest = null;
                    AppDialogs.showConfirmDialog(this, null, strFmt, (dialog, which) -> requestTrackAfterConfirm(info, summary, dialog, which));
                } else {
                    // nothing to pay: download at once and keep the wait dialog for the download reply
                    JNIOmClient.SendGetTrack(info.idObj, info.idObjUser, summary.nDataLen, 0);
                    // The download reply 160 is registered here, and retargeting iCmd to 160 lets
                    // the common closeForCmd step at the top close this same dialog when that
                    // reply arrives.
                    OmCmdCallback.SetCmdCallback(160, true, 10, this);
                    pendingRequest.iCmd = 160;
                }
            } else {
                // A download that costs something needs the user to choose, so the wait dialog
                // closes and the bundle carries the need info and data length on to the next
                // screen.
                pendingRequest.closeForCmd(iCmd, this);
                pendingRequest = null;

                Bundle bundle = new Bundle();
                bundle.putSerializable("pubTrackNeedInfo", info);
                bundle.putInt("nObjDataLen", summary.nDataLen);
                // For param1 3 the user is offered an upgrade first: "yes" opens
                // ProManageActivity, "no" continues to DownTrackOptActivity with the same bundle.
                if (param1 == 3) {
                    String strTitle = LangStrings.get("UTF8_WARM_PROMPT");
                    String strMsg = LangStrings.format("%s\n%s",
                            LangStrings.get("UTF8_TRACK_PUB_FND_UPGRADE_TO_VIP_WILL_FREE"),
                            LangStrings.get("UTF8_WHETHER_GOTO_PROFESSIONAL_MANAGEMENT_FOR_UPGRADING"));
                    AppDialogs.showChoiceDialog(this, strTitle, strMsg, (dialog, which) -> openProManage(dialog, which), LangStrings.get("UTF8_YES"), (dialog, which) -> startDownloadTrackActivity(bundle, dialog, which), LangStrings.get("UTF8_NO"), null, null);
                } else {
                    // Request code 1 brings the user's choice back to onActivityResult, which then
                    // sends the download.
                    ActivityUtil.startForResult(this, DownTrackOptActivity.class, 1, bundle);
                }
            }

        } else if (iCmd == 160) {
            if (param2 != 0) {
                AppDialogs.showMessage(this, LangStrings.get("UTF8_GET_INFO_FROM_SERVER_TIMEOUT"));
                return;
            }
            // Negative param1 values mean a failed payment: -1 too little score, -2 and -3 too few
            // of two kinds of points; for example param1 -3 with IS_DEF_OVB_ONLY false shows
            // UTF8_NOT_ENOUGH_IOB.
            if (param1 == -1) {
                AppDialogs.showMessage(this, LangStrings.get("UTF8_NOT_ENOUGH_SCORE"));
                return;
            }
            if (param1 == -2 || param1 == -3) {
                // In the OVB-only build -2 and -3 share one message.
                if (JNIODef.IS_DEF_OVB_ONLY()) {
                    AppDialogs.showMessage(this, LangStrings.get("UTF8_NOT_ENOUGH_OVB"));
                    return;
                }
                if (param1 == -2) {
                    AppDialogs.showMessage(this, LangStrings.get("UTF8_NOT_ENOUGH_OB"));
                } else {
                    AppDialogs.showMessage(this, LangStrings.get("UTF8_NOT_ENOUGH_IOB"));
                }
                return;

            }
            // A positive param1 is success, and the info dialog closes the screen when
            // acknowledged; 0 or an unlisted negative shows the unknown-error text with that code,
            // e.g. -7 appears in the message.
            if (param1 > 0) {
                AppDialogs.showInfoDialog(this, null, LangStrings.get("UTF8_OPERATION_SUCCEEDS"), (dialog, which) -> dismissAndFinish(dialog, which));
            } else {
                AppDialogs.showMessage(this, LangStrings.formatRes("UTF8_FMT_UNKNOWN_ERR_D", param1));
            }

        } else if (iCmd == 214 || iCmd == 164) {

            // Search results are processed by OvobjResultActivity; this screen finishes with a
            // null result only when handleCmdResult reports true.
            if (OvobjResultActivity.handleCmdResult(this, iCmd, param2, cmdMessage.obj))
                ActivityUtil.finishWithResult(this, null);
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {

        // The shared dispatcher sees the result first, and a non-negative return means it was
        // consumed.
        if (ActivityUtil.dispatchActivityResult(this, requestCode, resultCode, data) >= 0)
            return;
        Bundle bundle = ActivityUtil.getResultBundle(resultCode, data);
        if (bundle == null)
            return;

        // Request code 1 is DownTrackOptActivity; its bundle returns the need info and data length
        // sent in onCmdReply, plus the iObType the user chose, which replaces the 0 used by the
        // free path.
        if (requestCode == 1) {
            int iObType = bundle.getInt("iObType");
            int nObjDataLen = bundle.getInt("nObjDataLen");
            PubTrackNeedInfo pubTrackNeedInfo = (PubTrackNeedInfo) bundle.getSerializable("pubTrackNeedInfo");
            JNIOmClient.SendGetTrack(pubTrackNeedInfo.idObj, pubTrackNeedInfo.idObjUser, nObjDataLen, iObType);
            // Like the free path, the outcome comes back as reply 160.
            pendingRequest = AppDialogs.showWaitDialog(this, 160, null, true);
        }
    }

    /**
     * Returns false, having already called finish(), when the extras are missing or name an
     * unknown mode; getInt gives 0 for an absent key, so a missing "iCmdReply" counts as unknown
     * and is rejected.
     */
    boolean initBundleData() {
        Bundle bundle = this.getIntent().getExtras();
        if (bundle == null) {
            DebugLog.log(this, "InitBundleData bundle == null");
            finish();
            return false;
        }
        cmdReply = bundle.getInt("iCmdReply");
        objIndex = bundle.getInt("nIndex");

        if (cmdReply != 214 && cmdReply != 164) {
            DebugLog.log(this, "InitBundleData unknown iCmdReply");
            finish();
            return false;
        }
        return true;
    }

    /**
     * Labels for both modes are set here; onCreate afterwards swaps the modify label for the forum
     * label in track mode.
     */
    void setButtonTexts() {
        ActivityUtil.setText(titleRightButton, LangStrings.get("UTF8_OK"));
        ActivityUtil.setText(viewAllSignaButton, LangStrings.get("UTF8_VIEW_AUTHOR_ALL_SIGNATURE"));
        ActivityUtil.setText(viewAllTrackButton, LangStrings.get("UTF8_VIEW_AUTHOR_ALL_TRACK"));
        ActivityUtil.setText(donateSignaButton, LangStrings.get("UTF8_DONATE_THIS_SIGNA"));
        ActivityUtil.setText(donateListButton, LangStrings.get("UTF8_DONATE_LIST"));
        ActivityUtil.setText(modifySignaButton, LangStrings.get("UTF8_MODIFY_SIGNA"));
        ActivityUtil.setText(downloadButton, LangStrings.get("UTF8_DOWNLOAD"));
    }

    /**
     * Rebuilds the whole digest string from a fresh summary each call, so reply 236 can rerun it;
     * a missing summary shows an error and leaves the previous text and button visibility as they
     * were.
     */
    void refreshDigestInfo() {
        String strDigest = "";
        // Starts true, so the view-all buttons stay hidden unless a summary below says the author
        // need not be anonymous.
        boolean bPri = true;

        if (cmdReply == 214) {
            SignSummary sign = JNIOMapSrv.GetSignSummaryOne(objIndex);
            if (sign == null) {
                AppDialogs.showMessage(this, LangStrings.get("UTF8_UNKNOWN_ERR"));
                return;
            }
            // Editing is enabled only for the signature's author, mirroring the check in onClick.
            modifySignaButton.setEnabled(JNIOmClient.GetLoginUserId() == sign.idUser);
            if (sign.iMaxSupportPubFlag < 0) {//未填充
                int cmd = 1;
                // Until the top-supporter data is filled in, the top-contributor line further down
                // is skipped; a later refresh can add it.
                JNIOmClient.SendGetPubSignMaxContributeInfo(sign.lPointer, cmd);
            }
            byte[] strAuthorId = JNIOCommon.GetAnonymityName(sign.iPubFlag, sign.idUser, sign.strUserName);
            strDigest += LangStrings.format("%s: %s", LangStrings.get("UTF8_AUTHOR_ID"), ArrayStrUtil.bytesToString(strAuthorId));
            strDigest += LangStrings.format("\n%s: %d", LangStrings.get("UTF8_PUBLISH_LEVEL"), sign.iPubLevel);
            String strAltitude = "--";
            // Altitude 0 or below shows "--"; a positive value such as 1250 shows as "1250"
            // followed by the meter suffix.
            if (sign.iAltitude > 0) {
                strAltitude = LangStrings.format("%d%s", Integer.valueOf(sign.iAltitude), LangStrings.getAsSuffix("UTF8_METER_S"));
            }
            strDigest += LangStrings.format("\n%s: %s", LangStrings.get("UTF8_ALTITUDE"), strAltitude);
            strDigest += LangStrings.format("\n%s: %d", LangStrings.get("UTF8_CONTRIBUTION_DEGREE"), sign.nScore);
            strDigest += LangStrings.format("\n%s: %d", LangStrings.get("UTF8_DONOR_TIME"), sign.nSupport);
            strDigest += LangStrings.format("\n%s: %s", LangStrings.get("UTF8_SIGNATURE_CONTENT"), ArrayStrUtil.bytesToString(sign.strSignTxt));
            strDigest += LangStrings.format("\n%s: %s", LangStrings.get("UTF8_SIGNATURE_TM"), DateUtil.formatTime(sign.iTime, "yyyy-mm-dd hh:mi"));
            strDigest += LangStrings.format("\n%s: %s", LangStrings.get("UTF8_SIGNATURE_PLATFORM"), JNIOCommon.GetDeviceTypeName(sign.iOsType));
            strDigest += LangStrings.format("\n%s: %d", LangStrings.format("%s%s", LangStrings.getAsPrefix("UTF8_SIGNATURE"), LangStrings.get("UTF8_DEVICE_NO")), sign.macsn);

            // The top contributor is listed only when known, non-zero and not the author, and its
            // name also follows the anonymity rule.
            if (sign.iMaxSupportPubFlag >= 0 && sign.idMaxSupportUid != sign.idUser && sign.idMaxSupportUid != 0) {
                byte[] strMaxUser = JNIOCommon.GetAnonymityName(sign.iMaxSupportPubFlag, sign.idMaxSupportUid, sign.strMaxSupportName);
                strDigest += LangStrings.format("\n%s: %s", LangStrings.get("UTF8_MAP_MAX_CONTRIBUTE_USER"), ArrayStrUtil.bytesToString(strMaxUser));
            }
            // The signature's own name and comment appear only when IsShowPubName allows it, and
            // each only when non-empty.
            boolean bShowName = JNIOCommon.IsShowPubName(sign.iPubFlag, sign.idUser);
            if (bShowName) {
                if (ArrayStrUtil.strLength(sign.strSignName) > 0)
                    strDigest += LangStrings.format("\n%s: %s", LangStrings.get("UTF8_NAME"), ArrayStrUtil.bytesToString(sign.strSignName));
                if (ArrayStrUtil.strLength(sign.strSignComment) > 0)
                    strDigest += LangStrings.format("\n%s: %s", LangStrings.get("UTF8_COMMENT"), ArrayStrUtil.bytesToString(sign.strSignComment));
            }
            bPri = JNIOCommon.IsNeedAnonymity(sign.iPubFlag, sign.idUser);
        } else if (cmdReply == 164) {
            // For tracks this button opens the forum, so it is always enabled.
            modifySignaButton.setEnabled(true);/////修改为查看轨迹论坛
            TrackSummary summary = JNIOMapSrv.GetTrackSummaryOne(objIndex);
            if (summary == null) {
                AppDialogs.showMessage(this, LangStrings.get("UTF8_UNKNOWN_ERR"));
                return;
            }
            byte[] strAuthorId = JNIOCommon.GetAnonymityName(summary.flagPub, summary.idUser, summary.strName);
            strDigest += LangStrings.format("%s: %s", LangStrings.get("UTF8_AUTHOR_ID"), ArrayStrUtil.bytesToString(strAuthorId));
            strDigest += LangStrings.format("\n%s: %s", LangStrings.get("UTF8_TRACK_NAME"), ArrayStrUtil.bytesToString(summary.strTitle));
            strDigest += LangStrings.format("\n%s: %s", LangStrings.format("%sID", LangStrings.getAsPrefix("UTF8_TRACK")), summary.idObj);
            strDigest += LangStrings.format("\n%s: %d", LangStrings.get("UTF8_TRACK_HOT"), summary.nScore);
            strDigest += LangStrings.format("\n%s: %s", LangStrings.get("UTF8_TRACK_CLASS"), DateUtil.getTrackTypeName(summary.flagType));
            strDigest += LangStrings.format("\n%s: %s", LangStrings.get("UTF8_TRACK_DISTANCE"), DateUtil.formatDistance(summary.nTotalDist));
            strDigest += LangStrings.format("\n%s: %d", LangStrings.get("UTF8_TRACK_POINTS"), summary.nPoint);

            strDigest += LangStrings.format("\n%s: %s", LangStrings.get("UTF8_OVI_SIGNA"), summary.flagSign != 0 ? LangStrings.get("UTF8_YES") : LangStrings.get("UTF8_NO"));
            strDigest += LangStrings.format("\n%s: %s", LangStrings.get("UTF8_DIFFICULTY_LEVEL"), ArrayStrUtil.bytesToString(JNIOCommon.GetMapTrackDiffLevel(summary.flagDifficulty)));
            // Start and end times are shown together when either one is set.
            if (summary.tStart != 0 || summary.tEnd != 0) {
                strDigest += LangStrings.format("\n%s: %s", LangStrings.get("UTF8_START_TIME"), DateUtil.formatTime(summary.tStart, null));
                strDigest += LangStrings.format("\n%s: %s", LangStrings.get("UTF8_END_TIME"), DateUtil.formatTime(summary.tEnd, null));
            }
            if (summary.minalt > 0 || summary.maxalt > 0) {
                // For example minalt 100 and maxalt 850 give "100<m> ~ 850<m>" with the meter
                // suffix in place of <m>; the line is omitted only when both are 0 or below.
                String strAltRange = LangStrings.format("%d%s ~ %d%s",
                        summary.minalt, LangStrings.getAsSuffix("UTF8_METER_S"), summary.maxalt, LangStrings.getAsSuffix("UTF8_METER_S"));
                strDigest += LangStrings.format("\n%s: %s", LangStrings.get("UTF8_ALTITUTE_RANGE"), strAltRange);
            }
            strDigest += LangStrings.format("\n%s: %d%s", LangStrings.get("UTF8_FASTEST_SPEED"), summary.iMaxSpeed, LangStrings.getAsSuffix("UTF8_KMPH_S"));
            if (ArrayStrUtil.strLength(summary.strKey) > 0)
                strDigest += LangStrings.format("\n%s: %s", LangStrings.get("UTF8_KEYWORD"), ArrayStrUtil.bytesToString(summary.strKey));
            bPri = JNIOCommon.IsNeedAnonymity(summary.flagPub, summary.idUser);
        }
        // Hiding the view-all buttons whenever anonymity is needed keeps them consistent with the
        // refusal in onClick.
        ActivityUtil.setVisibility(viewAllTrackButton, bPri ? View.GONE : View.VISIBLE);
        ActivityUtil.setVisibility(viewAllSignaButton, bPri ? View.GONE : View.VISIBLE);
        ActivityUtil.setText(infoEdit, strDigest);
    }

    /**
     * The dialog arguments are unused; only the upgrade screen is opened.
     */
    private void openProManage(DialogInterface dialog, int which) {
        ActivityUtil.startActivity(this, ProManageActivity.class, null);
    }

    /**
     * Continues to the payment choice with the same bundle as the non-upgrade path, under request
     * code 1.
     */
    private void startDownloadTrackActivity(Bundle bundle, DialogInterface dialog, int which) {
        ActivityUtil.startForResult(this, DownTrackOptActivity.class, 1, bundle);
    }

    /**
     * Clearing pendingRequest when its own dialog is dismissed is what makes a late 162 reply see
     * null and stop.
     */
    @Override
    public boolean onDialogDismissed(final AlertDialog dialog) {
        if (pendingRequest == dialog) {
            pendingRequest = null;
        }
        return false;
    }

    /**
     * Sends the free download with type 0 and opens a new wait dialog for reply 160, since the 162
     * dialog was closed before the confirm dialog appeared.
     */
    private void requestTrackAfterConfirm(PubTrackNeedInfo pubTrackNeedInfo, TrackSummary summary, DialogInterface dialog, int which) {
        JNIOmClient.SendGetTrack(pubTrackNeedInfo.idObj, pubTrackNeedInfo.idObjUser, summary.nDataLen, 0);
        pendingRequest = AppDialogs.showWaitDialog(this, 160, null, true);
    }

    /**
     * Closes the success dialog and then the whole screen.
     */
    private void dismissAndFinish(DialogInterface dialog, int which) {
        dialog.dismiss();
        finish();
    }
}
