/*
 * Shows one user's forum score statistics. onCreate reads the user id from the intent extras,
 * binds the label and value views and translates the labels. It then registers for command 122 and
 * sends command 121 with the id packed as bytes. The reply comes back through onCmdResult, which
 * hands its UserScoreInfo payload to showScoreInfo to fill the values. onDestroy drops the 122
 * registration.
 */
package com.aldador.aldadorMap;

import android.content.res.Configuration;
import android.os.Bundle;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.aldador.aldadorLib.StringRes;

public class UserBbsInfoActivity extends BaseActivity2 implements View.OnClickListener,
        CmdCallbackListener {

    long userId;
    LinearLayout scoreInfoLayout;
    LinearLayout availableScoreLayout;

    TextView totalScoreView;
    TextView totalScoreValueView;
    TextView scoreRankView;
    TextView scoreRankValueView;
    TextView availableScoreView;
    TextView availableScoreValueView;
    TextView postNumView;
    TextView postNumValueView;
    TextView replyNumView;
    TextView replyNumValue;


    TitleBar titleBar;

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
    }

    @Override
    public void onClick(View view) {
        if (view == titleBar.backButton) {
            finish();
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Bundle bundle = this.getIntent().getExtras();
        // With no extras there is no user id to ask about, so the activity closes, and the return
        // keeps the null bundle from being read.
        if (bundle == null) {
            finish();
            return;
        }
        // Bundle.getLong gives 0 when the key is absent, so a bundle without this key still sends
        // a request, for id 0.
        userId = bundle.getLong("lVaue_idUser");
        setContentView(R.layout.user_bbs_info);

        totalScoreView = (TextView) findViewById(R.id.textView_totalScore);
        totalScoreValueView = (TextView) findViewById(R.id.textView_totalScoreI);
        scoreRankView = (TextView) findViewById(R.id.textView_scoreRank);
        scoreRankValueView = (TextView) findViewById(R.id.textView_scoreRankI);
        availableScoreView = (TextView) findViewById(R.id.textView_availableScore);
        availableScoreValueView = (TextView) findViewById(R.id.textView_availableScoreI);
        postNumView = (TextView) findViewById(R.id.textView_postNum);
        postNumValueView = (TextView) findViewById(R.id.textView_postNumI);
        replyNumView = (TextView) findViewById(R.id.textView_replyNum);
        replyNumValue = (TextView) findViewById(R.id.textView_replyNumI);
        scoreInfoLayout = (LinearLayout) findViewById(R.id.linearLayout_scoreInfo);
        availableScoreLayout =(LinearLayout)findViewById(R.id.linearLayout_availableScore);

        // The title bar must exist before initLabels, which writes into its titleText.
        titleBar = new TitleBar(UserBbsInfoActivity.this);
        initLabels();
        titleBar.setup(this, false);

        // 122: score info reply, 121: score info request
        OmCmdCallback.SetCmdCallback(122, true, 0, this);
        // The id is sent as bytes, and the reply is matched by the callback registration above,
        // which is made before the send so that an early reply is not missed.
        JNIOmClient.SendCmdByte(121, 0, AppContext
                .longToBytes(userId));
    }

    @Override
    protected void onDestroy() {
        // Unregistering here stops command 122 replies from reaching an activity that is being
        // destroyed.
        OmCmdCallback.SetCmdCallback(122, false, 0, this);
        super.onDestroy();
    }

    void initLabels() {
        ViewUtil.setText(titleBar.titleText,StringRes.translate("积分信息"));
        ViewUtil.setText(totalScoreView,StringRes.translate("总积分"));
        ViewUtil.setText(scoreRankView,StringRes.translate("总积分排名"));
        ViewUtil.setText(availableScoreView,StringRes.translate("可用分"));
        ViewUtil.setText(postNumView,StringRes.translate("发帖数量"));
        ViewUtil.setText(replyNumView,StringRes.translate("回帖数量"));
    }

    @Override
    public void onCmdResult(CmdEvent event) {
        // Only command 122 is registered, so the payload is treated as UserScoreInfo without
        // checking the command id.
        showScoreInfo(((UserScoreInfo) event.obj));
    }

    public void showScoreInfo(UserScoreInfo uScoreInfo) {
        UserInfo user = JNIOmClient.GetUserInfo(false);
        ViewUtil.setVisibility(scoreInfoLayout,View.VISIBLE);
        String strEmpty = StringRes.translate("无");
        String strRank = strEmpty;
        // A rank of 0 is shown as the translated "none" text; for example, uscoreidx 15 is shown
        // as "15".
        if (uScoreInfo.uscoreidx != 0) {
            strRank = StringRes.format("%s",uScoreInfo.uscoreidx);
        }
        ViewUtil.setText(totalScoreValueView,StringRes.format("%s",uScoreInfo.uscore));
        ViewUtil.setText(scoreRankValueView,strRank);
        ViewUtil.setText(postNumValueView,StringRes.format("%s",uScoreInfo.bbstitle));
        ViewUtil.setText(replyNumValue,StringRes.format("%s",uScoreInfo.bbsreply));
        // Compares the reply's user with the signed-in user from GetUserInfo(false): for that user
        // the title reads as their own info and the spendable score rscore is filled in, and for
        // anyone else the title carries their name and the available-score row is hidden.
        if (uScoreInfo.idUser == user.id) {
            ViewUtil.setText(titleBar.titleText,StringRes.translate("我的积分信息"));
            ViewUtil.setText(availableScoreValueView,StringRes.format("%s",uScoreInfo.rscore));
        } else {
            ViewUtil.setText(titleBar.titleText,StringRes.format("[%s]%s",StringUtil.bytesToString(uScoreInfo.strUser),StringRes.translate("的积分信息")));
            ViewUtil.setVisibility(availableScoreLayout,View.GONE);
        }
    }
}
