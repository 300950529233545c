/*
 * Bridges native map-engine callbacks to the Android UI, and keeps a registry that turns Java
 * listener objects into numeric context ids the native side can carry. Registration methods add an
 * entry to ctxAll and pass the resulting id to JNIOMapLib. Later, the Send methods wrap a result
 * in a CmdEvent and post it to one of two main-looper Handlers. Those handlers resolve the id back
 * to its object and call it if it implements the matching listener interface.
 * InitMsgListenerHandler must run before any Send method, because those methods dereference the
 * handler fields directly. The rest of the class serves direct engine requests: audio playback
 * queues, dialogs, button layout, tours and camera moves.
 */
package com.aldador.aldadorMap;

import android.content.DialogInterface;
import android.media.AudioFormat;
import android.media.AudioManager;
import android.media.AudioTrack;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.util.Log;
import android.view.View;

import com.aldador.aldadorLib.StringRes;
import com.aldador.aldadorLib.ThreadUtil;

import java.nio.ByteBuffer;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

public class OmCmdCallback {
	/**
	 * Values placed in Message.what for events sent through mListenerHandlerNoCmd; the no-cmd
	 * handler forwards this value unchanged as the first argument of onNoCmdCallback.
	 */
	public static final int OM_TYPE_CB_NOFITY = 1;		// Notify 通知
	public static final int OM_TYPE_CB_NEW_VERSION = 2;
	public static final int OM_TYPE_CB_SRH_CLS_RESULT = 3;	// 分类搜索回调
	public static final int OM_TYPE_CB_SYNC_MAP_OBJ = 4;	// 同步地图回调 
	public static final int OM_TYPE_CB_OBJ_INFO = 5;	//	Obj信息
	public static final int OM_TYPE_CB_BUF_INFO = 6;	// Buffer信息
	public static final int OM_TYPE_FIND_SYNC_DEVICE_INFO = 7;	// 查找自动同步地图的设备的信息
	
	/**
	 * Both handlers are created by InitMsgListenerHandler and are null until then. This one
	 * carries command results, which reach CmdCallbackListener.onCmdCallback; the other carries
	 * events without a command number, which reach DeviceEventListener.onNoCmdCallback.
	 */
	public static Handler mListenerHandler;
	public static Handler mListenerHandlerNoCmd; // 无Cmd号命令回调	
	
	/**
	 * Callback function codes shared with the native side. The values are not in declaration
	 * order: 7 follows 8, and none of these constants uses 6.
	 */
	public static final int CB_FUNC_SET_LOST_CONNECT = 1;   // 显示重新连接信息
	public static final int CB_FUNC_NEW_VERSION = 2;   // 提示客户端有新版本
	public static final int CB_FUNC_MAP_DB_DISK_ERR = 3;   // 地图数据库磁盘空间不足
	public static final int CB_FUNC_REDRAW_ALL_MAP = 4;   // 重绘所有地图
	public static final int CB_FUNC_FRIEND_LIST_CHG = 5;   //好友列表状态变化
	public static final int CB_FUNC_MAP_DB_LOCK_ERR = 8;   // 地图数据库被锁
	public static final int CB_FUNC_SEARCH_CLASS_RESTULT = 7;   //在线搜索分类结果
	public static final int CB_FUNC_CFG_DB_DISK_ERR = 9;   // 配置文件数据库已满
	public static final int CB_FUNC_EXT_DEV_MSG = 10;   // 外部设备sdk接口返回事件
	public static final int CB_FUNC_GCJ02_GLOBAL_MODE = 11;   // GCJ02全球加密方式
	public static final int CB_FUNC_SET_COMP_LOST_CONNECT = 12;   // 显示单位重新连接信息
	public static final int CB_FUNC_OBJ_DB_DISK_ERR = 13;
	public static final int CB_FUNC_ADVICE_MAC_NAME = 14;   // 默认设备名建议
	public static final int CB_FUNC_GOOGLE_EARCH_CHANGE = 15;      // google地球状态改变
	public static final int CB_FUNC_SIGN_GPS_EVENT = 16;   // 签到管理器签到事件
	public static final int CB_FUNC_QUN_MSG_SOUND = 17;   // 群消息播报事件
	public static final int CB_FUNC_EXT_DEV_SOS = 18;   // 外部设备sdk发送的SOS事件
	public static final int CB_FUNC_EXT_DEV_DATA = 19;   // 外部设备的实时定位数据
	public static final int CB_FUNC_FIND_SYN_DEVICE = 20;   // 查找自动同步的设备
	public static final int CB_FUNC_SWITCH_MAP = 21;   // 切换地图
	public static final int CB_FUNC_GET_AMDIN_AREA = 22;			// 得到行政区域
	public static final int CB_FUNC_USR_CG_PRICE = 23;				//充值价格信息
    public static final int CB_FUNC_USR_GET_MODEL_LIST_END = 24;			// 得到模型列表结束
    public static final int CB_FUNC_USR_GET_MODEL_INFO_END = 25;			// 得到模型信息结束

    /**
     * Gates the debug logging in both handlers; nothing in this class changes it.
     */
    static boolean bDbgCmdLog = false;
    /**
     * Every SendMsgCommand variant follows the same pattern: it builds a CmdEvent from the context
     * id, command, result and timeout flag, attaches its extra payload, and posts it to the
     * command handler. The listener therefore runs later, on the main thread, not on the caller's
     * thread.
     */
    public static void SendMsgCommand(long lCls,int iCmd, int iRet, int bTimeout) {
        CmdEvent cmdEvent = new CmdEvent(lCls, iCmd, iRet, bTimeout);

        Message msg = Message.obtain();
        msg.obj = cmdEvent;

        mListenerHandler.sendMessage(msg);
    }
    /**
     * Carries both an int and a long extra in iVal and lVal.
     */
    public static void SendMsgCommandIntLong(long lCls,int iCmd, int iRet, int bTimeout, int iVal, long lVal) {
        CmdEvent cmdEvent = new CmdEvent(lCls, iCmd, iRet, bTimeout);
        cmdEvent.iVal = iVal;
        cmdEvent.lVal = lVal;

        Message msg = Message.obtain();
        msg.obj = cmdEvent;

        mListenerHandler.sendMessage(msg);
    }
    public static void SendMsgCommandLong(long lCls,int iCmd, int iRet, int bTimeout, long lVal) {
        CmdEvent cmdEvent = new CmdEvent(lCls, iCmd, iRet, bTimeout);
        cmdEvent.lVal = lVal;

        Message msg = Message.obtain();
        msg.obj = cmdEvent;

        mListenerHandler.sendMessage(msg);
    }
    static long iPrevUnitUser = 0;
    static boolean bUnitGoOne = false;
    public static void SendMsgCommandInt(long lCls,int iCmd, int iRet, int bTimeout, int iVal) {
        CmdEvent cmdEvent = new CmdEvent(lCls, iCmd, iRet, bTimeout);
        cmdEvent.iVal = iVal;

        Message msg = Message.obtain();
        msg.obj = cmdEvent;

        mListenerHandler.sendMessage(msg);
    }
    /**
     * The byte array is handed to the CmdEvent constructor; no copy is made in this class.
     */
    public static void SendMsgCommandByte(long lCls,int iCmd, int iRet, int bTimeout, byte buf[]) {
        CmdEvent cmdEvent = new CmdEvent(lCls, iCmd, iRet, bTimeout, buf);

        Message msg = Message.obtain();
        msg.obj = cmdEvent;

        mListenerHandler.sendMessage(msg);
    }
    public static void SendMsgCommandObj(long lCls,int iCmd, int iRet, int bTimeout, Object obj) {
        CmdEvent cmdEvent = new CmdEvent(lCls, iCmd, iRet, bTimeout, obj);

        Message msg = Message.obtain();
        msg.obj = cmdEvent;

        mListenerHandler.sendMessage(msg);
    }
    public static void SendMsgCommandObjLong(long lCls,int iCmd, int iRet, int bTimeout, Object obj, long lVal) {
        CmdEvent cmdEvent = new CmdEvent(lCls, iCmd, iRet, bTimeout, obj);
        cmdEvent.lVal = lVal;

        Message msg = Message.obtain();
        msg.obj = cmdEvent;

        mListenerHandler.sendMessage(msg);
    }
    /**
     * Passes a buffer handle and its length as plain numbers in lBuf and iBufLen; nothing here
     * reads through the handle.
     */
    public static void SendMsgCommandBuf(long lCls,int iCmd, int iRet, int bTimeout, long lBuf, int iLen) {
        CmdEvent cmdEvent = new CmdEvent(lCls, iCmd, iRet, bTimeout);
        cmdEvent.lBuf = lBuf;
        cmdEvent.iBufLen = iLen;

        Message msg = Message.obtain();
        msg.obj = cmdEvent;

        mListenerHandler.sendMessage(msg);
    }


    /**
     * Posts to the no-cmd handler with what = OM_TYPE_CB_NOFITY. The callback type travels in
     * iType and the result in iRet.
     */
    public static void SendNoCmdNotify(long lCls,int nCbType, int iRet) {
        Message msg = Message.obtain();
        msg.what = OM_TYPE_CB_NOFITY;

        CmdEvent cmdEvent = new CmdEvent();
        cmdEvent.lCls = lCls;
        cmdEvent.iRet = iRet;
        cmdEvent.iType = nCbType;
        msg.obj = cmdEvent;

        mListenerHandlerNoCmd.sendMessage(msg);
    }

    /**
     * Hands the version payload to the registered context object unchanged, through obj.
     */
    public static void SendNewVersion(long lCls,Object obj) {
        Message msg = Message.obtain();
        msg.what = OM_TYPE_CB_NEW_VERSION;

        CmdEvent cmdEvent = new CmdEvent();
        cmdEvent.lCls = lCls;
        cmdEvent.obj = obj;
        msg.obj = cmdEvent;

        mListenerHandlerNoCmd.sendMessage(msg);
    }

    public static void SendOmTypeObjInfo(long lCls,int nCbType,Object obj) {
        Message msg = Message.obtain();
        msg.what = OM_TYPE_CB_OBJ_INFO;

        CmdEvent cmdEvent = new CmdEvent();
        cmdEvent.lCls = lCls;
        cmdEvent.iType = nCbType;
        cmdEvent.obj = obj;
        msg.obj = cmdEvent;

        mListenerHandlerNoCmd.sendMessage(msg);
    }

    /**
     * Despite the parameter name, the int value is stored in iRet, which is where listeners must
     * read it.
     */
    public static void SendOmTypeObjIntInfo(long lCls,int nCbType,Object obj,int lVal) {
        Message msg = Message.obtain();
        msg.what = OM_TYPE_CB_OBJ_INFO;

        CmdEvent cmdEvent = new CmdEvent();
        cmdEvent.lCls = lCls;
        cmdEvent.iType = nCbType;
        cmdEvent.iRet = lVal;
        cmdEvent.obj = obj;
        msg.obj = cmdEvent;

        mListenerHandlerNoCmd.sendMessage(msg);
    }

    /**
     * nSize goes into iRet. The string payload goes into strVal, next to the parallel string and
     * long arrays.
     */
    public static void SendOmTypeObjIntStringInfo(long lCls,int nCbType,String obj,int nSize, String strArray[], long lValArray[]) {
        Message msg = Message.obtain();
        msg.what = OM_TYPE_CB_OBJ_INFO;

        CmdEvent cmdEvent = new CmdEvent();
        cmdEvent.lCls = lCls;
        cmdEvent.iType = nCbType;
        cmdEvent.iRet = nSize;
        cmdEvent.strArray = strArray;
        cmdEvent.lValArray = lValArray;
        cmdEvent.strVal = obj;
        msg.obj = cmdEvent;

        mListenerHandlerNoCmd.sendMessage(msg);
    }

    /**
     * Uses what = OM_TYPE_CB_BUF_INFO, unlike the object variants, so listeners can tell raw
     * buffer events from object events.
     */
    public static void SendOmTypeBufInfo(long lCls,int nCbType,long lBuf,int nSize) {
        Message msg = Message.obtain();
        msg.what = OM_TYPE_CB_BUF_INFO;

        CmdEvent cmdEvent = new CmdEvent();
        cmdEvent.lCls = lCls;
        cmdEvent.iType = nCbType;
        cmdEvent.lBuf = lBuf;
        cmdEvent.iBufLen = nSize;
        msg.obj = cmdEvent;

        mListenerHandlerNoCmd.sendMessage(msg);
    }

    /**
     * Drops the event when the id no longer maps to a registered object. This lookup runs on the
     * caller's thread, while the handlers do theirs on the main thread.
     */
    public static void SendSyncMapObj(long lCls,int iFuncType,int nCbType) {
        Object obj = getCtxObj(lCls);
        if (obj == null)
            return;
        // A sync-compare activity can consume the device-name suggestion itself. When
        // addAnalysisEntry returns true, no message is posted; otherwise the function code is
        // reset to 0 and the generic event goes out below.
        if(obj instanceof MapObjSyncCmpActivity && iFuncType == CB_FUNC_ADVICE_MAC_NAME){
            MapObjSyncCmpActivity act = (MapObjSyncCmpActivity)obj;
            String strDefaultName = StringUtil.decodeText(JNIOmClient.GetSyncThreadParam(act.companyMode).strCurrentName);
            if(act.addAnalysisEntry(JNIOmClient.GetSyncThreadParam(act.companyMode)))
                return;
            else
                iFuncType = 0; // 走通用方式
        }

        Message msg = Message.obtain();
        msg.what = OM_TYPE_CB_SYNC_MAP_OBJ;

        CmdEvent cmdEvent = new CmdEvent();
        cmdEvent.lCls = lCls;
        cmdEvent.iRet = iFuncType;
        cmdEvent.iType = nCbType;
        msg.obj = cmdEvent;

        mListenerHandlerNoCmd.sendMessage(msg);
    }
    /**
     * Next id to hand out. Ids start at 1 and only grow, so 0 never names a registry entry and
     * doubles as the not-found result of delCtx.
     */
    static Long lClsCnt = 1L;
    static boolean bClsMax = false;
    /**
     * Registry of live callback contexts. Each entry pairs an id with a function type, a target
     * object, a serial number and a param.
     */
    static ArrayList<CallbackCtx> ctxAll = new ArrayList<CallbackCtx>();
    /**
     * Re-registering the same tuple returns the existing id instead of adding a duplicate. For
     * example, two appendCtxNoramlCmd(5, a) calls both return, say, 3; only the second call to a
     * fresh tuple consumes a new id.
     */
    static long appendCtx(int nFuncType,Object obj,int sn,long param) {
        CallbackCtx item = findCtx(nFuncType,obj,sn,param);
        if(item != null) {
            return item.lCls;
        }
        ctxAll.add(new CallbackCtx(lClsCnt, nFuncType, obj, sn, param));
        long lClsNow = lClsCnt;
        lClsCnt ++;
        return lClsNow;
    }
    /**
     * Removes the entry matching the tuple exactly and returns its old id, so the caller can tell
     * native code which id to forget. If nothing matches, it returns 0.
     */
    static long delCtx(int nFuncType,Object obj,int sn,long param) {
        CallbackCtx item = findCtx(nFuncType,obj,sn,param);
        if(item != null) {
            ctxAll.remove(item);
            return item.lCls;
        }
        return 0;
    }
    /**
     * Objects are compared with ==, not equals, so a different but equal instance never matches an
     * existing registration.
     */
    static CallbackCtx findCtx(int nFuncType,Object obj,int sn,long param){
        for(CallbackCtx item : ctxAll) {
            if (item.nFuncType == nFuncType && item.obj == obj && item.sn == sn && item.param == param)
                return item;
        }
        return null;
    }
    /**
     * The wrappers below fix the function type for each registration kind: 11 for normal commands,
     * 12 for company commands, 31/32 for find messages, 41 for no-command callbacks;
     * RegCtxCmdCallback uses 21. Keeping the types distinct keeps the kinds apart even when the
     * same object and serial number are registered twice.
     */
    static long appendCtxNoramlCmd(int sn,Object obj) {
        return appendCtx(11,obj,sn,0);
    }
    static long delCtxNoramlCmd(int sn,Object obj) {
        return delCtx(11,obj,sn,0);
    }
    static long appendCtxCompCmd(int sn,Object obj) {
        return appendCtx(12,obj,sn,0);
    }
    static long delCtxCompCmd(int sn,Object obj) {
        return delCtx(12,obj,sn,0);
    }
    /**
     * For find messages the caller's lCls goes into param, with serial number 0. The flag picks
     * type 32 when finding sync devices and 31 otherwise.
     */
    static long appendCtxFndMsg(long lCls,Object obj,boolean bFindSync) {
        return appendCtx((bFindSync ? 32 : 31),obj,0,lCls);
    }
    static long delCtxFndMsg(long lCls,Object obj,boolean bFindSync) {
        return delCtx((bFindSync ? 32 : 31),obj,0,lCls);
    }
    static long appendCtxNoCmdCallback(int sn,Object obj) {
        return appendCtx(41,obj,sn,0);
    }
    static long delCtxNoCmdCallback(int sn,Object obj) {
        return delCtx(41,obj,sn,0);
    }

    /**
     * Linear scan by id, returning the first match or null. Both handlers call it on each message
     * to find the receiver.
     */
    static Object getCtxObj(long lCls) {
        for(CallbackCtx item : ctxAll) {
            if (item.lCls == lCls)
                return item.obj;
        }
        return null;
    }

    /**
     * Returns the marker text followed by the current Java stack, encoded to bytes by
     * StringUtil.toBytes.
     */
    public static byte[] GetOmapSrvCrashInfo() {
        Log.e("aldadorMap_OmCmdCallback", "Android_GetOmapSrvCrashInfo");

        return StringUtil.toBytes("Android_omapSrv_handleException" + GetStackTraceInfo());
    }
    /**
     * Captures the stack through a fresh Throwable, so the first frame listed is this method
     * itself. Each frame becomes a line of the form class.method(line), between leading and
     * trailing newlines.
     */
    public static String GetStackTraceInfo(){
        StackTraceElement stack[] = (new Throwable()).getStackTrace();

        StringBuilder strBuilder = new StringBuilder();
        strBuilder.append("\n");
        for (StackTraceElement item:stack){
            strBuilder.append("\n");
            strBuilder.append(item.getClassName());
            strBuilder.append('.');
            strBuilder.append(item.getMethodName());
            strBuilder.append("(");
            strBuilder.append(item.getLineNumber());
            strBuilder.append(")");
        }
        strBuilder.append("\n");

        return strBuilder.toString();
    }

    /**
     * strJs is spliced into the URL as the literal argument of omapCallback, so it must already be
     * a valid JavaScript expression.
     */
    public static void OmapCallback(String strJs, long lCls) {
        AppContext.MapSettings.webView.loadUrl("javascript:omapCallback(" + strJs + ")");
    }

    /**
     * Skips the notification when the settings activity is not present.
     */
    public static void OmapExceptionEnd() {
        Log.e("aldadorMap_OmCmdCallback", "OmapExceptionEnd");
        if (AppContext.MapSettings==null){
            return;
        }
        AppContext.MapSettings.onOmapException();
    }

    /**
     * nLen is a control code. 5 tears down this context's queue and releases its AudioTrack. A
     * non-null buffer is queued and played. -1 creates the track. 1 drops the queue and pauses. 0
     * plays the next queued buffer.
     */
    public static void PlaySound(byte[] byteBuf, int nLen, long lCls) {
        // Teardown runs before any buffer handling and returns at once, so a buffer passed
        // together with code 5 is ignored.
        if (nLen == 5) {
            ArrayList<byte[]> soundList = soundListMap.get(lCls);
            if (soundList != null) {
                soundList.clear();
                soundListMap.remove(lCls);
            }

            AudioTrack audioTrack = audioTrackMap.get(lCls);
            if (audioTrack != null) {
                audioTrack.stop();
                audioTrack.release();
                audioTrackMap.remove(lCls);
            }

            return;
        }

        // When a buffer arrives with code -1 before any track exists, playPmc queues it but
        // playNextSound returns for lack of a track. The buffer waits in the queue until a later
        // code-0 call plays it.
        if (byteBuf != null) {
            playPmc(byteBuf, lCls);
        }

        if (nLen == -1) {
            initAudioTrack(lCls);
            return;
        }
        // Codes other than 5, -1, 0 and 1 do nothing beyond queuing the buffer.
        if (nLen == 0 || nLen == 1) {
            if (nLen == 1) {
                soundListMap.remove(lCls);

                AudioTrack audioTrack = audioTrackMap.get(lCls);
                if (audioTrackMap != null && audioTrack != null) {
                    try {
                        audioTrack.pause();
                    } catch (IllegalStateException e) {
                        System.out.println("error pause " + e);
                    }
                }
            } else {
                playNextSound(lCls);
            }
        }
    }

    /**
     * Plays only the head of this context's queue: it starts the track, writes the head buffer,
     * stops the track when the write happened, then removes the head. Buffers further back stay
     * queued for the next call from playPmc or from PlaySound with code 0.
     */
    public static void playNextSound(long lCls) {

        AudioTrack audioTrack = audioTrackMap.get(lCls);
        if (audioTrack == null)
            return;
        if (soundListMap == null)
            return;
        ArrayList<byte[]> soundList = soundListMap.get(lCls);
        if (soundList == null || soundList.isEmpty()) {
            return;
        }

        // Records whether data was actually written, so the track is stopped only after a real
        // write. A null or empty head is still dropped, without stopping.
        boolean bFindSound = false;
        try {
            audioTrack.play();

            byte[] soundWithoutHead = soundList.get(0);
            if (soundWithoutHead != null && soundWithoutHead.length > 0) {
                audioTrack.write(soundWithoutHead, 0, soundWithoutHead.length);
                bFindSound = true;
            }
        } catch (Exception ex) {
            ex.printStackTrace();
        }finally {
            // The list can be emptied between the get and this point, for example by the teardown
            // path clearing it; returning here keeps remove(0) from failing on an empty list.
            if (soundList.isEmpty()) {
                return;
            }

            if (bFindSound) {
                try {
                    audioTrack.stop();
                } catch (IllegalStateException e) {
                    System.out.println("error stop " + e);
                }
            }

            // the head of the queue is dropped once it has been handled
            soundList.remove(0);
        }
    }

    /**
     * Dismisses the text-to-speech progress dialog when audio arrives, then appends to the
     * per-context queue, creating it on first use, and attempts playback at once.
     */
    public static void playPmc(byte[] buf, long lCls) {
        if (buf == null)
            return;

        if (SpeakTTSMakerActivity.progressDialog != null) {
            SpeakTTSMakerActivity.progressDialog.dismiss();
            SpeakTTSMakerActivity.progressDialog = null;
        }

        ArrayList<byte[]> soundList = soundListMap.get(lCls);
        if (soundList == null) {
            soundList = new ArrayList<byte[]>();
            soundList.add(buf);
            soundListMap.put(lCls, soundList);
        } else {
            soundList.add(buf);
        }

        playNextSound(lCls);
    }

    /**
     * Both maps are keyed by context id, so each context has its own track and queue. PlaySound
     * with code 5 removes both entries.
     */
    static Map<Long, AudioTrack> audioTrackMap = new HashMap<Long, AudioTrack>();
    static Map<Long, ArrayList<byte[]>> soundListMap = new HashMap<Long, ArrayList<byte[]>>();

    /**
     * Creates a 44100 Hz, stereo, 16-bit PCM streaming track sized to the minimum buffer, only if
     * this context has none yet. If the constructor throws IllegalStateException, nothing is
     * stored, and playNextSound stays a no-op for this context.
     */
    public static void initAudioTrack(long lCls) {
        AudioTrack audioTrack = audioTrackMap.get(lCls);
        if (audioTrack == null) {
            int frequency = 44100;
            int channelConfig = AudioFormat.CHANNEL_OUT_STEREO;
            int audioEncoding = AudioFormat.ENCODING_PCM_16BIT;
            int minAudioBufSize = oFun.getMinBufferSize(frequency, channelConfig, audioEncoding);

            try {
                audioTrack = new AudioTrack(AudioManager.STREAM_MUSIC,
                        frequency, channelConfig, audioEncoding, minAudioBufSize,
                        AudioTrack.MODE_STREAM);
                audioTrackMap.put(lCls, audioTrack);
            } catch (IllegalStateException e) {
                System.out.println("error new AudioTrack " + e);
            }
        }
    }

    /////////////////////////////////////////////////////////////////////////////////////
    public static long RegCtxCmdCallback(boolean bReg, Object obj) {
        // Registers or unregisters obj under function type 21. Registration returns the id,
        // existing or new; unregistration returns the removed id, or 0 when obj was not
        // registered.
        if (bReg) {
            return appendCtx(21, obj, 0, 0);
        } else {
            return delCtx(21, obj, 0, 0);
        }
    }

    /**
     * Does nothing when no attachment player exists. Speex data is decoded first, and playback is
     * skipped when decoding returns null.
     */
    public static void PlayAtta(byte[] byteBuf, byte[] mediaType) {
        if (AppContext.attaPlayer != null) {
            if (JNIOCommon.IsSpeexExt(mediaType)) {
                byteBuf = JNIOCommon.SpeexDecodeBuf(byteBuf);
                if (byteBuf == null) return;
            }
            AppContext.attaPlayer.play(ByteBuffer.wrap(byteBuf), 0);
        }
    }

    /**
     * The dialog is built on the UI thread, so the native caller returns before the user answers;
     * the answer comes back later through JNIOMapSrv.SetMsgBoxReply.
     */
    public static void ShowMsgBox(final String title, final  String strMsg, final String strBtn1, final String strBtn2, final String strBtn3, final int uMsg, final int iReq)
    {
        ThreadUtil.runOnUi(() -> {
            // With all three labels empty, the message is shown without buttons, so no reply is
            // ever sent for uMsg/iReq.
            if(strBtn1.isEmpty() && strBtn2.isEmpty() && strBtn3.isEmpty())
            {
                oFun.showMsg(AppContext.MapSettings,null,strMsg);
                return;
            }

            // A listener is created only for a non-empty label. The reply index is the button's
            // position, 1 to 3, passed along with the caller's uMsg and iReq.
            DialogInterface.OnClickListener ls1 = null;
            if(!strBtn1.isEmpty()) {
                ls1 = (dialog, which) -> JNIOMapSrv.SetMsgBoxReply(1, uMsg, iReq);
            }
            DialogInterface.OnClickListener ls2 = null;
            if(!strBtn2.isEmpty()) {
                ls2 = (dialog, which) -> JNIOMapSrv.SetMsgBoxReply(2, uMsg, iReq);
            }
            DialogInterface.OnClickListener ls3 = null;
            if(!strBtn3.isEmpty()) {
                ls3 = (dialog, which) -> JNIOMapSrv.SetMsgBoxReply(3, uMsg, iReq);
            }
            oFun.showDialog3Btn(AppContext.MapSettings,title,strMsg,ls1,strBtn1,ls2,strBtn2,ls3,strBtn3);
        });
    }

    /**
     * Builds one message from the object request and the template request, each included only when
     * its reason is non-null. Nothing is shown when both are absent.
     */
    public static void ShowReqPermAlert(String strObjName, String strObjReason, String strTplType, String strTplName, String strReason, final int iType, final int iAuthority, final int iClr)
    {
        if(AppContext.MapSettings==null){
            return;
        }

        // The tour session is refreshed before the dialog opens and again in every button handler.
        AppContext.MapSettings.TourSession.refresh();

        String strInfo = "";
        if(strObjReason != null)
        {
            strInfo += StringRes.format("对象[%s]请求新权限\n%s",strObjName,strObjReason);
        }
        if(strReason != null)
        {
            strInfo += StringRes.format("%s模板[%s]请求新权限\n%s",strTplType,strTplName,strReason);
        }
        if(strInfo.isEmpty())
            return;

        // The first button, labelled permanent authorization, stores the config with false. The
        // second, labelled temporary authorization, stores it with true. The third has a null
        // label and only refreshes.
        DialogInterface.OnClickListener ls1 = (dialog, which) -> {
            JNIOMapSrv.AddReqPermCfg(iType,strTplName,iAuthority,iClr,false);
            AppContext.MapSettings.TourSession.refresh();
        };
        DialogInterface.OnClickListener ls2 = (dialog, which) -> {
            JNIOMapSrv.AddReqPermCfg(iType,strTplName,iAuthority,iClr,true);
            AppContext.MapSettings.TourSession.refresh();
        };
        DialogInterface.OnClickListener ls3 = (dialog, which) -> AppContext.MapSettings.TourSession.refresh();
        oFun.showDialog3Btn(AppContext.MapSettings,StringRes.get("授权申请"),strInfo,ls1,StringRes.get("永久授权"),ls2,StringRes.get("临时授权"),ls3,null);
    }


    /**
     * Hands the work to AdjustButtonPosition1, which posts again to the UI thread before it
     * validates anything.
     */
    public static void AdjustButtonPosition(int btnId, int hMode, int vMode, int hDist, int vCenter, boolean isVisible) {
        ThreadUtil.runOnUi(()->{
            AdjustButtonPosition1(btnId,hMode,vMode,hDist,vCenter,isVisible);
        });
    }
    public static int GetVerCode(){
        return AppContext.verCode;
    }

    static int width;
    static int height;
    /**
     * Validates the requested placement against the map view size, then saves it through
     * ButtonConfigStore, but only for users whose VIP level is above 0. When validation fails, a
     * message is shown and nothing is saved.
     */
    public static void AdjustButtonPosition1(int btnId, int hMode, int vMode, int hDist, int vCenter, boolean isVisible) {
        ThreadUtil.runOnUi(()->{
            int wh[] = oFun.getMapViewSize(AppContext.MapSettings);
            if(wh != null)
            {
                // Sizes are rounded down to a multiple of 8: a view 1085 wide gives width 1080. If
                // the view size is unavailable, the previous static values are kept, starting at
                // 0.
                width = (wh[0] / 8) * 8;
                height = (wh[1] / 8) * 8;
            }

            // Mode 2 means a centre percentage, limited to 0–100. Any other mode is a pixel
            // distance from 0 to width: mode 0 is measured from the left edge, every other mode
            // from the right. With width 1080, hMode 0 and hDist 1200, the left-margin message is
            // shown and the method returns.
            if(hMode == 2)// 中心点百分比
            {
                if(hDist < 0 || hDist > 100)
                {
                    oFun.showMsg(AppContext.MapSettings,null,StringRes.replaceArgs(StringRes.get("水平中心点百分比范围必须在(%1 - %2)之间"),0,100));
                    return;
                }
            }
            else
            {
                if(hDist < 0 || hDist > width)
                {
                    String strInfo;
                    if(hMode == 0) {
                        strInfo = StringRes.replaceArgs(StringRes.get("左边间距范围必须在(%1 - %2)之间"),0,width);
                    }else{
                        strInfo = StringRes.replaceArgs(StringRes.get("右边间距范围必须在(%1 - %2)之间"),0,width);
                    }
                    oFun.showMsg(AppContext.MapSettings,null,strInfo);
                    return;
                }
            }

            // The vertical check mirrors the horizontal one against height: mode 0 is measured
            // from the top, other non-percentage modes from the bottom.
            if(vMode == 2)// 中心点百分比
            {
                if(vCenter < 0 || vCenter > 100)
                {
                    oFun.showMsg(AppContext.MapSettings,null,StringRes.replaceArgs(StringRes.get("垂直中心点百分比范围必须在(%1 - %2)之间"),0,100));
                    return;
                }
            }
            else
            {
                if(vCenter < 0 || vCenter > height)
                {
                    String strInfo;
                    if(vMode == 0) {
                        strInfo = StringRes.replaceArgs(StringRes.get("顶端间距范围必须在(%1 - %2)之间"),0,height);
                    }else{
                        strInfo = StringRes.replaceArgs(StringRes.get("底端间距范围必须在(%1 - %2)之间"),0,height);
                    }
                    oFun.showMsg(AppContext.MapSettings,null,strInfo);
                    return;
                }
            }

            int nRole = JNIOMapSrv.GetVipLevel();

            // Non-VIP users get a notice whose OK button opens aldadorMapActivity. Their position
            // and visibility are not saved.
            if(nRole <= 0)
            {
                oFun.showMsgWithOk(AppContext.MapSettings,StringRes.get("网页插件"),StringRes.get("您不是VIP用户,所做的修改将无法生效"),(dialog, which) -> {
                    dialog.dismiss();
                    ViewUtil.startActivity(AppContext.MapSettings, aldadorMapActivity.class, null);
                });
            }else{
                ButtonConfigStore.setPos(btnId, hMode, hDist, vMode, vCenter);
                ButtonConfigStore.setVisible(btnId, isVisible);
            }
        });
    }

    /////////////////////////////////////////////////////////////////////////////////////
    public static void goToLnglat(double mapx, double mapy, int iLevel, boolean bRealLl, boolean bAnimate) {
        // In 3D mode the move goes to the GL view, and is dropped when that view is absent;
        // otherwise the 2D map view moves.
        if (JNIOMapSrv.Is3DMode())
        {
            oGlSurfaceView view = GlViewHolder.getGlView();
            if (view != null) {
                view.moveTo(mapx,mapy,iLevel,bRealLl,bAnimate);
            }
            return;
        }

        AppContext.mapView.goToLnglat(mapx, mapy, iLevel, bRealLl, bAnimate);
    }

    public static void gotoLevel(final int level, final boolean bRealLevel) {
        ThreadUtil.runOnUi(() -> AppContext.MapSettings.gotoLevel(level, bRealLevel));
    }

    public static void DoSleepMs(int pause) {

    }

    public static void doChangeMap(final int nMapId) {
        ThreadUtil.runOnUi(() -> {
            oFun.changeMap(AppContext.MapSettings,nMapId,false,null);
        });
    }

    /**
     * Handles the end of a tour script on the UI thread. A hidden tour panel just clears data. A
     * non-looping tour runs the configured end action, if it is nonzero. A looping tour restarts
     * from the beginning.
     */
    public static void doEndMapScriptCallback() {
        ThreadUtil.runOnUi(()->{
            if (!ViewUtil.isVisible(AppContext.MapSettings.TourSession.tourLayout)) {
                JNIOMapSrvFunc.SetData(0,0,null);
                return;
            }

            // bAutoPause is read before the restart changes anything, so it records whether the
            // tour was playing when the script ended.
            boolean bAutoPause = !AppContext.MapSettings.TourSession.bPaused;

            if (!AppContext.MapSettings.TourSession.bLoop) {
                if (AppSettings.iEndScriptAction != 0) {
                    oFun.runEndScriptAction(AppContext.MapSettings,AppSettings.iEndScriptAction);
                }

                return;
            }

            // The restart order is: reset ids and state, stop the run, start a new command thread.
            // A tour that was playing is then paused so its progress can be shown at 0.
            JNIOMapSrv.ReSetOmttIdTrackAndIdTour();
            JNIOMapSrv.Reset(1.0,false);
            JNIOMapSrvFunc.StopRun(true);
            JNIOMapSrvFunc.StartRunCmdThread();

            if(bAutoPause){
                JNIOMapSrv.Pause();
            }

            AppContext.MapSettings.TourSession.showProgress(JNIOMapSrvFunc.GetnTotalUse(), 0, true,AppContext.MapSettings.TourSession.bPaused);

            // After a 20 ms sleep, clicking the play button resumes the restarted tour that was
            // paused just above.
            if (bAutoPause) {
                try {
                    Thread.sleep(20);
                    AppContext.MapSettings.TourSession.playBtn.performClick();
                } catch (InterruptedException e) {
                    e.printStackTrace();
                }
            }

        });
    }

    /**
     * Converts a tour camera record into a 3D view description. The move runs through
     * ThreadUtil.post, and only while tours are enabled. In full 3D mode the GL view gets the
     * whole camera; otherwise only position and level are used.
     */
    public static void MoveToLatLngTm(VcOmapTmLatlng vmglb) {
        if (!AppSettings.bTourEnabled) return;

        ThreadUtil.post(() -> {
            if (vmglb == null) return;

            VcMapObj3DViewDouble vmod = new VcMapObj3DViewDouble();
            vmod.dViewLng = vmglb.fLng;
            vmod.dViewLat = vmglb.fLat;
            vmod.bRealLl = vmglb.bReal;
            vmod.dRotateX = vmglb.fRotatex;
            vmod.dRotateZ = vmglb.fRotatez;
            vmod.dEyeToView = vmglb.fEye;

            // A nonzero altitude switches the altitude type to 4; an altitude of 0 leaves the
            // default.
            vmod.dAlt = vmglb.fAlt;
            if (vmod.dAlt != 0)
                vmod.bAltType = 4;

            if (JNIOMapSrv.Is3DFullMode()) {
                oGlSurfaceView view = GlViewHolder.getGlView();
                if (view != null) {
                    // A missing eye distance is filled with the value suggested for the record's
                    // level.
                    if (vmod.dEyeToView == 0) vmod.dEyeToView = JNIOMapSrvFunc.GetLevelSuggestEyeDist(vmglb.iLevel);
                    view.show3dView(vmod, vmglb.nMs, false);
                }
                return;
            }
            // When no level is given, it is derived from eye distance as 27 − round(log2(eye)),
            // then clamped to 1 and the engine's maximum. Eye 1024 gives log2 = 10 and level 17.
            // An eye distance below 1 leaves level 0. The result is written back into vmglb.
            if (vmglb.iLevel == 0 && vmod.dEyeToView >= 1) {
                double dA = Math.log(vmod.dEyeToView)/Math.log(2);
                vmglb.iLevel = 27 - JNIOmShare.Myround(dA);
                int iMaxZoomLevel = JNIOMapSrv.GetMaxZoomLevel();
                if (vmglb.iLevel > iMaxZoomLevel)
                    vmglb.iLevel = iMaxZoomLevel;
                if(vmglb.iLevel < 1)
                    vmglb.iLevel = 1;
            }

            oFun.moveToLatLng(vmglb.fLng, vmglb.fLat, vmglb.iLevel, vmglb.bReal == 1, vmglb.nMs, 1);
        });
    }

    public static void ActiveTour(VcOmapTmInfo vmInfo) {
        if (!AppSettings.bTourEnabled) return;

        ThreadUtil.runOnUi(()->{
            // Both values are multiplied by 1000 as longs, so large inputs cannot overflow int: a
            // duration of 90 becomes 90000.
            AppContext.MapSettings.TourSession.showProgress(vmInfo.msDuration * 1000L,vmInfo.msCurrent * 1000L,false,true);
        });
    }
    /**
     * Index 0 of the size pair is the width and index 1 the height, as GetScreenHeight also
     * assumes.
     */
    public static int GetScreenWidth() {
        int wh[] = oFun.getScreenSize(AppContext.MapSettings);
        return wh[0];
    }
    public static int GetScreenHeight() {
        int wh[] = oFun.getScreenSize(AppContext.MapSettings);
        return wh[1];
    }

    /**
     * Same branching as MoveToLatLngTm, but it uses a view already in 3D form plus a separate
     * level and animation value. In the full 3D branch, vmod.dEyeToView is filled in place when it
     * is 0.
     */
    public static void MoveToLatLng3DViewDouble(VcMapObj3DViewDouble vmod, int iLevel, int nAnimate) {
        if (!AppSettings.bTourEnabled) return;

        ThreadUtil.post(() -> {
            if (vmod == null) return;

            if (JNIOMapSrv.Is3DFullMode()) {
                oGlSurfaceView view = GlViewHolder.getGlView();
                if (view != null) {
                    if (vmod.dEyeToView == 0) vmod.dEyeToView = JNIOMapSrvFunc.GetLevelSuggestEyeDist(iLevel);
                    view.show3dView(vmod, nAnimate, false);
                }
                return;
            }

            // iLv is this task's own copy of the requested level, and it
            // is derived from eye distance the same way as in MoveToLatLngTm.
            int iLv = iLevel;
            if (iLv == 0 && vmod.dEyeToView >= 1) {
                iLv = 27 - JNIOmShare.Myround(Math.log(vmod.dEyeToView)/Math.log(2));
                int iMaxZoomLevel = JNIOMapSrv.GetMaxZoomLevel();
                if (iLv > iMaxZoomLevel)
                    iLv = iMaxZoomLevel;
                if(iLv < 1)
                    iLv = 1;
            }

            oFun.moveToLatLng(vmod.dViewLng, vmod.dViewLat, iLv, vmod.bRealLl == 1, nAnimate, 1);
        });
    }

    public static void SendFindSyncDeviceInfo(long u64DeviceId,int iMac,long u64SrcId) {
        Message msg = Message.obtain();
        msg.what = OM_TYPE_FIND_SYNC_DEVICE_INFO;

        CmdEvent cmdEvent = new CmdEvent();
        // The device id is placed in lCls, so the no-cmd handler resolves its receiver by looking
        // the device id up as a context id. The event reaches a listener only when a context was
        // registered under that number.
        cmdEvent.lCls = u64DeviceId;
        cmdEvent.iType = iMac;
        cmdEvent.lVal = u64SrcId;
        msg.obj = cmdEvent;

        mListenerHandlerNoCmd.sendMessage(msg);
    }

    /**
     * Both handlers run on the main looper, so all listener calls happen on the UI thread in
     * posting order.
     */
    public static void InitMsgListenerHandler(){
        mListenerHandler = new Handler(Looper.getMainLooper()) {
            @Override
            public void handleMessage(Message msg) {

                // Messages without a CmdEvent are ignored. The event is passed through named()
                // before dispatch, and the resolved object is stored in ctxObj so the listener can
                // see its own context.
                if (msg.obj instanceof CmdEvent) {
                    CmdEvent cmdEvent = ((CmdEvent)(msg.obj)).named();

                    if(bDbgCmdLog) {
                        LogUtil.log("aldadorMap_OmCmdCallback",StringRes.format("mListenerHandler iCmd:%d iRet:%d bTimeout:%d", cmdEvent.iCmd, cmdEvent.iRet, cmdEvent.bTimeout));
                    }
                    Object obj = getCtxObj(cmdEvent.lCls);
                    cmdEvent.ctxObj = obj;
                    if(obj instanceof CmdCallbackListener) {
                        CmdCallbackListener listener = (CmdCallbackListener)(obj);
                        listener.onCmdCallback(cmdEvent);
                    }

                    // Release runs right after the listener returns, including when no listener
                    // was found. A listener that needs event data later must copy it during the
                    // call.
                    cmdEvent.release();
                }

                if(bDbgCmdLog) {
                    LogUtil.log("aldadorMap_OmCmdCallback","mListenerHandler handleMessage end ...");
                }
            }
        };
        mListenerHandlerNoCmd = new Handler(Looper.getMainLooper()) {
            @Override
            public void handleMessage(Message msg) {
                int nWhat = msg.what;

                if(bDbgCmdLog) {
                    LogUtil.log("aldadorMap_OmCmdCallback",StringRes.format("mListenerHandlerNoCmd NoCmd nWhat:%d", nWhat));
                }

                if (msg.obj instanceof CmdEvent) {
                    CmdEvent cmdEvent = ((CmdEvent)msg.obj).named();

                    if(bDbgCmdLog) {
                        LogUtil.log("aldadorMap_OmCmdCallback",StringRes.format("mListenerHandlerNoCmd OmMsg lCls:%d iRet:%d type:%d", cmdEvent.lCls, cmdEvent.iRet, cmdEvent.iType));
                    }
                    Object obj = getCtxObj(cmdEvent.lCls);
                    cmdEvent.ctxObj = obj;
                    // Only objects implementing DeviceEventListener receive these events; they get
                    // the Message.what value together with the event.
                    if(obj instanceof DeviceEventListener) {
                        DeviceEventListener listener = (DeviceEventListener)(obj);
                        listener.onNoCmdCallback(nWhat, cmdEvent);
                    }

                    cmdEvent.release();
                }

                if(bDbgCmdLog) {
                    LogUtil.log("aldadorMap_OmCmdCallback","mListenerHandlerNoCmd handleMessage NoCmd end ... ");
                }

            }
        };
    }

    /////////////////////////////////////////////////////////////////////////////////////
    public static void SetCmdCallbackExt(int iCmd, boolean bReg, int retErr, Object obj, boolean bComp) {
        // bComp picks the company registration path, type 12, instead of the normal one, type 11.
        if (bComp) {
            SetCompCmdCallback(iCmd, bReg, retErr, obj);
        } else {
            SetCmdCallback(iCmd, bReg, retErr, obj);
        }
    }
    /**
     * Registration first adds or reuses a type-11 context, then passes its id to native code.
     * Unregistration passes the removed id, or 0 if obj was not registered for iCmd.
     */
    public static void SetCmdCallbackOst(int iCmd, boolean bReg, int retErr, Object obj, long lCls) {
        JNIOMapLib.SetCmdCallbackOst(iCmd,bReg,retErr,(bReg ? appendCtxNoramlCmd(iCmd,obj) : delCtxNoramlCmd(iCmd,obj)),lCls);
    }
    public static void SetCmdCallbackOstExt(int iCmd, boolean bReg, int retErr, Object obj, boolean bComp, long lCls) {
        SetCmdCallbackOst(iCmd, bReg, retErr, obj, lCls);
    }
    public static void SetCmdCallbackOsaExt(int iCmd, boolean bReg, int retErr, Object obj, boolean bComp, long lCls) {
        SetCmdCallbackOsa(iCmd, bReg, retErr, obj,lCls);
    }
    /**
     * The same command number can be registered by several objects, each getting its own id,
     * because the registry key includes the object.
     */
    public static void SetCmdCallback(int iCmd, boolean bReg, int retErr, Object obj) {
        JNIOMapLib.SetCmdCallbackL(iCmd,bReg,retErr,(bReg ? appendCtxNoramlCmd(iCmd,obj) : delCtxNoramlCmd(iCmd,obj)));
    }
    public static void SetCmdCallbackOsa(int iCmd, boolean bReg, int retErr, Object obj, long lCls) {
        JNIOMapLib.SetCmdCallbackOsa(iCmd,bReg,retErr,(bReg ? appendCtxNoramlCmd(iCmd,obj) : delCtxNoramlCmd(iCmd,obj)),lCls);
    }
    public static void SetCompCmdCallback(int iCmd, boolean bReg, int retErr, Object obj) {
        JNIOMapLib.SetCompCmdCallbackL(iCmd,bReg,retErr,(bReg ? appendCtxCompCmd(iCmd,obj) : delCtxCompCmd(iCmd,obj)));
    }
    /**
     * Unlike the other setters, returns the id it passed to native code, or 0 when unregistering
     * an unknown entry.
     */
    public static long SetNoCmdCallback(int eFucCode, boolean bReg, Object obj) {
        long result = (bReg ? appendCtxNoCmdCallback(eFucCode,obj) : delCtxNoCmdCallback(eFucCode,obj));
        JNIOMapLib.SetNoCmdCallbackL(eFucCode,bReg,result);
        return result;
    }
    /**
     * The caller's lCls is passed to native code and also stored as the registry param, so the
     * same object can hold separate registrations for different lCls values.
     */
    public static void SetFndMsgCallback(long lCls, boolean bReg, int retErr, Object obj, boolean bFindSync) {
        JNIOMapLib.SetFndMsgCallbackL(lCls,bReg,retErr,(bReg ? appendCtxFndMsg(lCls,obj,bFindSync) : delCtxFndMsg(lCls,obj,bFindSync)),bFindSync);
    }

    public static void clearTmpObj() {
        AppContext.MapSettings.clearTmpObj();
    }

    /**
     * When visible, an empty buffer loads the default image from the plugin folder, while a
     * non-empty buffer is used as the image itself. Either way the plugin button is shown unless
     * AppSettings.bHidePluginBtn hides it. Positioning always follows as button 53, even when
     * isVisible is false.
     */
    public static void setCustomButtonImage(final int hMode, final int vMode, final int hDist, final int vDist, final boolean isVisible, byte[] buffer) {
        if(isVisible == true)
        {
            ThreadUtil.runOnUi(()->{
                int nLen = buffer.length;
                if(nLen == 0)
                {
                    VcHidePlugin cfg = JNIOMapSrv.GetHidePluginCfg();
                    if(cfg == null)
                        return;
                    String pPath = StringUtil.fromBytes(cfg.strPath);
                    // The image path replaces the trailing plugin.html with pluginImg/plugin.png:
                    // /a/b/plugin.html becomes /a/b/pluginImg/plugin.png. If plugin.html is
                    // absent, lastIndexOf gives -1, substring throws, and a toast reports the
                    // missing image.
                    int pos = pPath.lastIndexOf("plugin.html");

                    String pluginPath;
                    try {
                        pluginPath = StringRes.format("%s%s",pPath.substring(0,pos),"pluginImg/plugin.png");
                    }catch (Exception e){
                        oFun.showToast(AppContext.MapSettings,"插件路径下未找到pluginImg/plugin.png");
                        return;
                    }

                    AppContext.MapSettings.pluginBtnImg.setImage(pluginPath, null);
                    ViewUtil.setVisibility(AppContext.MapSettings.pluginBtn, (AppSettings.bHidePluginBtn ? View.GONE : View.VISIBLE));
                }
                else{
                    AppContext.MapSettings.pluginBtnImg.setImage(null, buffer);
                    ViewUtil.setVisibility(AppContext.MapSettings.pluginBtn, (AppSettings.bHidePluginBtn ? View.GONE : View.VISIBLE));
                }
            });
        }

        AdjustButtonPosition(53, hMode, vMode, hDist, vDist, isVisible);
    }

    public static int getMapLevel() {
        return AppContext.MapSettings.getMapLevel();
    }

    public static int getMapType() {
        return AppContext.MapSettings.getMapType();
    }

    /**
     * Returns a new snapshot of the map centre, level and type, each read separately from the
     * settings activity.
     */
    public static VcMapPoint getMiddleLngLat() {
        VcMapPoint point = new VcMapPoint();
        point.lng=AppContext.MapSettings.getMiddleLng();
        point.lat=AppContext.MapSettings.getMiddleLat();
        point.iLevel=AppContext.MapSettings.getMapLevel();
        point.iMapType=AppContext.MapSettings.getMapType();
        return point;
    }
}
