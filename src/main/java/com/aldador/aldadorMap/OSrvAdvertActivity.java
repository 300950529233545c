/*
 * Shows one server advert message as a single chat-style list item and lets the user step to the
 * neighbouring adverts. onCreate reads the message id, builds the views and registers for command
 * 316, then loadAdvert fetches the advert record and a native message handle. updateNavButtons
 * rebuilds the list through refreshContent and buildContent, which turns the advert text into
 * text, link and image parts. The prev/next buttons, command 316 and item taps all go through
 * loadAdvert and then updateNavButtons. The activity owns msgHandle, releasing it before each
 * reload and in onDestroy.
 */
package com.aldador.aldadorMap;

import android.content.Intent;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.aldador.aldadorLib.Callback;
import com.aldador.aldadorLib.StrUtil;

import java.util.ArrayList;

public class OSrvAdvertActivity extends BaseActivity
    implements android.view.View.OnClickListener,
    ChatUpdateListener,
    ViewActionListener {
    TitleBar titleBar;
    NavBar navBar;

    /**
     * Id of the advert being shown; the prev/next buttons replace it with a neighbour's id.
     */
    int msgId = 0;
    ListView listView;
    TextView titleView;

    /**
     * Holds at most one ChatMsg, rebuilt on every refreshContent.
     */
    ArrayList contentItems = new ArrayList();
    ChatMsgAdapter contentAdapter = null;
    OSrvAdvertInfoNew advertInfo = null;
    /**
     * Native message handle owned by this activity; zero means none is held.
     */
    long msgHandle = 0L;

    /**
     * Returns false after calling finish when the extras or a non-zero idMsg are missing, so
     * onCreate stops before building any views.
     */
    boolean readInitExtras() {
        Bundle bundle = getIntent().getExtras();
        if (bundle == null) {
            LogUtil.logError(this, "InitBundleData bundle == null");
            finish();
            return false;
        }
        msgId = bundle.getInt("idMsg");
        if (msgId == 0) {
            LogUtil.logError(this, "InitBundleData idMsg == 0");
            finish();
            return false;
        }
        return true;
    }

    void initViewTexts() {
        ViewUtil.setText(titleBar.titleText, StrUtil.getText("消息"));
        ViewUtil.setText(titleBar.confirmButton, StrUtil.getText("确定"));
        ViewUtil.setText(navBar.prevButton, StrUtil.getText("前一页"));
        ViewUtil.setText(navBar.nextButton, StrUtil.getText("后一页"));
    }

    /**
     * Opens this page again with the current msgId; passed as the callback to
     * ChatActivity.openMsgItem.
     */
    void reopenWithMsgId() {
        ViewUtil.showLoading(this, null);
        Bundle args = new Bundle();
        args.putInt("idMsg", this.msgId);
        AppContext.mapPage.openPage(getClass(), args, null);
    }

    /**
     * Returns null when there is no advert, no handle, or the link conversion fails; otherwise the
     * text is split around every "<o ... />" tag.
     */
    public ChatMsg buildContent(long msgHandle) {
        if (this.advertInfo == null || msgHandle == 0L) {
            return null;
        }

        VcSrvMessage msg = JNIOMapSrv.GetSrvMessage(msgHandle);
        // Falls back to an empty message so the bExtDataOK check further down still has an object
        // to read.
        if (msg == null) {
            msg = new VcSrvMessage();
        }

        int[] lenOut = new int[1];
        byte[] textBytes = JNIOCommon.FindLinkAndConvert(this.advertInfo.strTxt, lenOut);
        if (textBytes == null) {
            return null;
        }

        String text = StringUtil.bytesToString(textBytes);
        ChatMsg chatMsg = new ChatMsg(this, msg, false, null);
        // Each pass adds the text before the next tag, consumes the tag and keeps the rest; for
        // "ab<o x/>cd" it adds "ab", handles "<o x/>", and "cd" is added after the loop.
        while (true) {
            int tagStart = text.indexOf("<o");
            if (tagStart < 0) {
                break;
            }
            int tagEnd = text.indexOf("/>", tagStart);
            // An unclosed "<o" ends parsing, and the rest, including "<o", is added as plain text.
            if (tagEnd < 0) {
                break;
            }
            if (tagStart > 0) {
                chatMsg.addText(text.substring(0, tagStart));
            }
            String tagText = text.substring(tagStart, tagEnd + 2);
            text = text.substring(tagEnd + 2);
            BbsObjArg objArg = JNIOCommon.GetBbsObjByString(StringUtil.stringToBytes(tagText));
            if (objArg == null) {
                // The tag has already been cut from text, so an unparsable tag is dropped.
                continue;
            }

            String label = StringUtil.bytesToString(objArg.s);
            int objType = objArg.t;
            // Type 27 becomes a link whose target is s2, or the label when s2 is empty.
            if (objType == 27) {
                String linkText = StringUtil.bytesToString(objArg.s2);
                if (linkText.isEmpty()) {
                    linkText = label;
                }
                chatMsg.addLink(label, linkText);
            } else {
                Bitmap bitmap;
                if (objType == 22) {
                    // Uses the real image from the message's extra data once it is loaded;
                    // otherwise a bitmap sized objArg.w by objArg.h is shown.
                    if (msg.bExtDataOK != 0) {
                        bitmap = BitmapCache.loadMsgBitmap(this, msgHandle, objArg.i);
                    } else {
                        bitmap = BitmapCache.loadSizedBitmap(this, objArg.w, objArg.h);
                    }
                    if (bitmap != null) {
                        chatMsg.addImage(objArg.i, objArg.t, label, bitmap, 13);
                    }
                } else if (objType == 23 || objType == 29) {
                    int resId = DrawableIds.defaultIcon;
                    int markWidth = 15;
                    // Types 23 and 29 use a resource icon: the default icon with width 15, or the
                    // alternate icon with width 24 for type 29.
                    if (objType == 29) {
                        resId = DrawableIds.alternateIcon;
                        markWidth = 24;
                    }
                    bitmap = BitmapCache.loadResBitmap(this, resId);
                    if (bitmap != null) {
                        chatMsg.addImage(objArg.i, objArg.t, label, bitmap, markWidth);
                    }
                } else if (JNIODef.IS_SIGN_MSG_TYPE(objType)) {
                    bitmap = StringUtil.decodeBitmap(DialogHelper.getSignIconData(objArg.t, objArg.ico, AppConfig.iconConfig), null);
                    if (bitmap != null) {
                        chatMsg.addImage(objArg.i, objArg.t, label, bitmap, 14);
                    }
                }
            }

            objType = objArg.t;
            // Types 23 and 29 and sign types also get an object entry, while links and type 22
            // images do not.
            if (objType == 29 || objType == 23 || JNIODef.IS_SIGN_MSG_TYPE(objType)) {
                chatMsg.addObject(objArg.i, objArg.t, label, 20);
            }
        }

        if (!text.isEmpty()) {
            chatMsg.addText(text);
        }
        return chatMsg;
    }

    /**
     * Reloads the advert for msgId and asks the map page to redraw.
     */
    public void loadAdvert() {
        this.advertInfo = JNIOMapSrv.DbGetOsrvAdvertTextNew(this.msgId);
        aldadorMapActivity mapPage = AppContext.mapPage;
        if (mapPage != null) {
            mapPage.refreshMapView();
        }
        // Releases the previous handle first so that switching adverts does not leave the old one
        // held.
        if (this.msgHandle != 0L) {
            JNIOMapSrv.FreeSrvMsg(this.msgHandle, 1);
            this.msgHandle = 0L;
        }
        // With no advert record, msgHandle stays zero and buildContent returns null.
        if (this.advertInfo == null) {
            return;
        }
        this.msgHandle = JNIOMapSrv.DbGetOsrvAdvertData(this.advertInfo.idMsg);
        // When the database has no data for the advert, a new message handle is created so
        // msgHandle is non-zero whenever advertInfo is set.
        if (this.msgHandle == 0L) {
            this.msgHandle = JNIOMapSrv.NewFndMsg();
        }
    }

    /**
     * The title falls back to an empty string, and the list ends up empty when buildContent
     * returns null.
     */
    void refreshContent() {
        String title = "";
        if (this.advertInfo != null) {
            title = StringUtil.bytesToString(this.advertInfo.strTitle);
        }
        ViewUtil.setText(this.titleView, title);
        this.contentItems.clear();
        ChatMsg chatMsg = buildContent(this.msgHandle);
        if (chatMsg != null) {
            this.contentItems.add(chatMsg);
        }
        this.contentAdapter.notifyDataSetChanged();
    }

    /**
     * Rebuilds the content first; a button is enabled only for a neighbour id above zero.
     */
    public void updateNavButtons() {
        refreshContent();
        boolean prevEnabled = false;
        boolean nextEnabled = false;
        if (this.advertInfo != null) {
            if (this.advertInfo.idPrevMsg > 0) {
                prevEnabled = true;
            }
            if (this.advertInfo.idNextMsg > 0) {
                nextEnabled = true;
            }
        }
        ViewUtil.setEnabled(navBar.prevButton, prevEnabled);
        ViewUtil.setEnabled(navBar.nextButton, nextEnabled);
    }

    // View.onClick
    @Override
    public void onClick(View v) {
        if (v == titleBar.backButton) {
            finish();
            return;
        }
        if (v == titleBar.confirmButton) {
            finish();
            return;
        }
        // A neighbour id of zero means there is no such advert and the click is ignored.
        if (v == navBar.prevButton || v == navBar.nextButton) {
            if (this.advertInfo == null) {
                return;
            }
            if (v == navBar.prevButton) {
                int nextId = this.advertInfo.idPrevMsg;
                if (nextId == 0) {
                    return;
                }
                this.msgId = nextId;
            } else {
                int nextId = this.advertInfo.idNextMsg;
                if (nextId == 0) {
                    return;
                }
                this.msgId = nextId;
            }
            loadAdvert();
            updateNavButtons();
        }
    }

    // Activity.onConfigurationChanged
    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
    }

    // ChatUpdateListener.onCmdReceived
    @Override
    public void onCmdReceived(CmdResult result) {
        // Only command 316 reloads the page; it is registered in onCreate and unregistered in
        // onDestroy.
        if (result.code != 316) {
            return;
        }
        loadAdvert();
        updateNavButtons();
    }

    // Activity.onActivityResult
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        int result = ViewUtil.handleResult(this, requestCode, resultCode, data);
        // A non-negative result means ViewUtil already handled it.
        if (result >= 0) {
            return;
        }
        Bundle confirmArgs = ViewUtil.getResultBundle(resultCode, data);
        // Result of request 10002: imports the object list held in the returned item bundle into
        // the selected group, which must be non-zero.
        if (confirmArgs != null && requestCode == 10002) {
            Bundle itemBundle = confirmArgs.getBundle("oBundleData");
            int groupId = confirmArgs.getInt("idGroupSel");
            if (itemBundle != null && groupId != 0) {
                long objListHandle = itemBundle.getLong("lLongData");
                int flag = itemBundle.getInt("iIntData");
                if (objListHandle != 0L) {
                    ChatActivity.importMsgObjects(this, objListHandle, flag, groupId, false, false, null);
                }
            }
        }
    }

    // Activity.onDestroy
    @Override
    protected void onDestroy() {
        // Unregisters before freeing the handle so a late command 316 cannot reload into a
        // destroyed page.
        OmCmdCallback.SetCmdCallback(316, false, 0, this);
        if (this.msgHandle != 0L) {
            JNIOMapSrv.FreeSrvMsg(this.msgHandle, 1);
            this.msgHandle = 0L;
        }
        super.onDestroy();
    }

    // Activity.onCreate
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (!readInitExtras()) {
            return;
        }
        setContentView(LayoutRes.advertLayout);
        this.titleView = (TextView) findViewById(ResourceIds.advertTitleView);
        this.listView = (ListView) findViewById(ResourceIds.listView);

        this.titleBar = new TitleBar(this);
        this.navBar = new NavBar(this);
        initViewTexts();
        this.titleBar.attach(this, true);
        this.navBar.attach(this, true);

        // The adapter must exist before updateNavButtons, because refreshContent calls
        // notifyDataSetChanged on it.
        this.contentAdapter = new ChatMsgAdapter(this, this.contentItems, this);
        this.listView.setAdapter(this.contentAdapter);

        // Registered before the first load so that a command 316 reply triggers a reload.
        OmCmdCallback.SetCmdCallback(316, true, 0, this);
        loadAdvert();
        updateNavButtons();
    }

    // ViewActionListener.onViewAction
    @Override
    public void onViewAction(android.view.View v, ChatMsg item, ContentAction action) {
        // Action type 9 opens a link, falling back to the action text when the link is empty.
        if (action.type == 9) {
            String linkUrl = action.link;
            if (linkUrl.isEmpty()) {
                linkUrl = action.text;
            }
            DialogHelper.openUrl(this, linkUrl);
            return;
        }
        if (this.advertInfo == null || this.msgHandle == 0L) {
            return;
        }
        VcSrvMessage msg = JNIOMapSrv.GetSrvMessage(msgHandle);
        if (msg == null) {
            return;
        }
        // When the extra data is not yet loaded, it is requested from the server and the tap does
        // nothing more.
        if (msg.bExtDataOK == 0) {
            JNIOmClient.SendGetOSrvAdvertData(this.advertInfo.idMsg);
            return;
        }
        ContentAction finalAction = action;
        Callback reopenCallback = this::reopenWithMsgId;
        ChatActivity.openMsgItem(this, item, finalAction, msgHandle, 0L, reopenCallback, false, false);
    }
}
