// Part of the engine's stand-in (not the engine): the client settings the screens hand JNIOmClient
// and read back, and the server's side: the account, friends and groups it delivered (kept in
// EngineStore) and the last request of each kind sent to it.
package com.aldador.aldadorMap;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

/** Shadow of JNIOmClient for the engine's stand-in. */
@Implements(JNIOmClient.class)
public class ShadowJNIOmClient {
	/** One location-show flag per team member. */
	@Implementation protected static void SetQunMemberStaShowFlag(VcQunMemberInfo m, int flag) {
		EngineStore.put("QunMemberStaShowFlag:" + m.idQun + ":" + m.idUser, flag);
	}
	@Implementation protected static int GetQunMemberStaShowFlag(VcQunMemberInfo m) {
		return EngineStore.getInt("QunMemberStaShowFlag:" + m.idQun + ":" + m.idUser, 0);
	}
	@Implementation protected static void SetWebSocketConf(VcWebSocketConf v) { EngineStore.put("WebSocketConf", v); }
	@Implementation protected static VcWebSocketConf GetWebSocketConf() { return EngineStore.getOrEmpty("WebSocketConf", VcWebSocketConf.class); }

	// ---- the server's side: the account, friends and groups it delivered, and the requests sent to it
	/** Keeps the last request of a name with its arguments, under "Sent:" and the name. */
	static void sent(String name, Object... args) { EngineStore.put("Sent:" + name, args); }
	@Implementation protected static boolean IsLogin() { return EngineStore.getBool("Login"); }
	@Implementation protected static boolean IsConnect() { return EngineStore.getBool("Login"); }
	/** The logged-in account; id 0 before a login. */
	@Implementation protected static UserInfo GetUserInfo(boolean b) {
		UserInfo u = EngineStore.get("UserInfo");
		if (u == null) {
			u = new UserInfo();
			u.id = 0L;
		}
		return u;
	}
	@Implementation protected static long GetLoginUserId() { return GetUserInfo(false).id; }
	@Implementation protected static long GetLoginUserIdExt(boolean bCompany) { return GetLoginUserId(); }
	/** The location-share mode is the account's low two bits. */
	@Implementation protected static void SetUserStaCfg(int mode) {
		UserInfo u = GetUserInfo(false);
		u.iStaFlag = (u.iStaFlag & ~3) | (mode & 3);
		EngineStore.put("UserInfo", u);
	}
	@Implementation protected static FndList[] GetFndList(boolean bLock, boolean bCompany) { return EngineStore.get("FndList"); }
	@Implementation protected static FndList GetFndListItem(boolean bLock, boolean bCompany, long idFnd) { return EngineStore.get("Fnd:" + idFnd); }
	@Implementation protected static FndList GetFndDetail(long idFnd, boolean bLock) { return EngineStore.get("Fnd:" + idFnd); }
	@Implementation protected static VcUserQunDetail GetQunDetail(boolean bCompany, boolean bLock, long idQun) { return EngineStore.get("Qun:" + idQun); }
	/** The groups the server delivered, in order (ids in "QunIds"), each under "Qun:" and its id. */
	@Implementation protected static int GetUserQunDetialCnt(boolean bCompany) {
		long[] ids = EngineStore.get("QunIds");
		return ids != null ? ids.length : 0;
	}
	@Implementation protected static VcUserQunDetail GetUserQunDetialByIndex(boolean bCompany, boolean bLock, int i) {
		long[] ids = EngineStore.get("QunIds");
		return ids != null && i >= 0 && i < ids.length ? GetQunDetail(bCompany, bLock, ids[i]) : null;
	}
	/** A member of a group (its members are under "QunMembers:" and the group id); user 0 is the logged-in user. */
	@Implementation protected static VcQunMemberInfo GetQunMemberInfo(boolean bCompany, boolean bLock, long idQun, long idUser) {
		VcQunMemberInfo[] members = EngineStore.get("QunMembers:" + idQun);
		long id = idUser != 0 ? idUser : GetLoginUserId();
		if (members != null) {
			for (VcQunMemberInfo m : members) {
				if (m.idUser == id) return m;
			}
		}
		return null;
	}
	@Implementation protected static int IsQunOwner(boolean bCompany, boolean bLock, long idQun) {
		VcUserQunDetail d = GetQunDetail(bCompany, bLock, idQun);
		return d != null && d.uqi != null && d.uqi.idOwner == GetLoginUserId() ? 1 : 0;
	}
	/** The server keeps my message mode and location share in the group. */
	@Implementation protected static void SendSetMyCfgInQun(boolean bCompany, boolean bLock, long idQun, byte[] buf, int iStaFlag, int iMsgFlag, long staDevId) {
		sent("SendSetMyCfgInQun", idQun, iStaFlag, iMsgFlag, staDevId);
		VcQunMemberInfo[] members = EngineStore.get("QunMembers:" + idQun);
		if (members != null) {
			for (VcQunMemberInfo m : members) {
				if (m.idUser != GetLoginUserId()) continue;
				m.iStaFlag = iStaFlag;
				m.iMsgFlag = iMsgFlag;
			}
			EngineStore.put("QunMembers:" + idQun, members);
		}
		VcUserQunDetail d = GetQunDetail(bCompany, bLock, idQun);
		if (d != null && d.uqi != null) {
			d.uqi.idStaDev = staDevId;
			EngineStore.put("Qun:" + idQun, d);
		}
	}
	/** The group friends whose position I follow ("QunStaShow"). */
	@Implementation protected static int GetQunStaShowCnt(boolean bCompany) {
		VcQunStaShow[] list = EngineStore.get("QunStaShow");
		return list != null ? list.length : 0;
	}
	@Implementation protected static VcQunStaShow GetQunStaShowByIndex(boolean bCompany, boolean bLock, int i) {
		VcQunStaShow[] list = EngineStore.get("QunStaShow");
		return list != null && i >= 0 && i < list.length ? list[i] : null;
	}
	/** Replaces the followed friend of the same group and user. */
	@Implementation protected static void SendSetQunStaFnd(boolean bCompany, VcQunStaShow data) {
		sent("SendSetQunStaFnd", data);
		VcQunStaShow[] list = EngineStore.get("QunStaShow");
		if (list == null) return;
		for (int i = 0; i < list.length; i++) {
			if (list[i].idQun == data.idQun && list[i].idFnd == data.idFnd) list[i] = data;
		}
		EngineStore.put("QunStaShow", list);
	}
	@Implementation protected static void SendGetQunStaFnd(boolean bCompany) { sent("SendGetQunStaFnd", bCompany); }
	@Implementation protected static void SendGetQunObjList(long idQun, long idParent, int start, int count, boolean bCompany) { sent("SendGetQunObjList", idQun, idParent, start, count); }
	@Implementation protected static void SendSetQunStaFndId(boolean bCompany, long idQun, long[] ids, int noPrefix, boolean b) { sent("SendSetQunStaFndId", idQun, ids, noPrefix); }
	@Implementation protected static void SendCmd(int cmd) { sent("SendCmd", cmd); }
	@Implementation protected static void SendCmdLong(int cmd, int sub, long v) { sent("SendCmdLong", cmd, sub, v); }
	@Implementation protected static void SendCmdByte(int cmd, int sub, byte[] v) { sent("SendCmdByte", cmd, sub, v); }
	@Implementation protected static void SendCmdLongList(int cmd, int sub, long[] v) { sent("SendCmdLongList", cmd, sub, v); }
	@Implementation protected static void SendSrhFnd(byte[] name) { sent("SendSrhFnd", EngineStore.utf8(name)); }
	@Implementation protected static void SendSrhFnd(byte[] name, boolean b) { sent("SendSrhFnd", EngineStore.utf8(name)); }
	@Implementation protected static void SendWordFilterCheck(byte[] text) { sent("SendWordFilterCheck", EngineStore.utf8(text)); }
	@Implementation protected static void SendGetBbsTree(int idUser) { sent("SendGetBbsTree", idUser); }
	@Implementation protected static void SendGetRankingUser(int sortType, int page, int pageSize) { sent("SendGetRankingUser", sortType, page, pageSize); }
	@Implementation protected static void SendQunUpgrade(boolean bCompany, int type, long idQun, String name, String bulletin, int tmLimit, int nLimitCnt, int nLimitMb, int iShareFlag) {
		sent("SendQunUpgrade", type, idQun, name, bulletin, tmLimit, nLimitCnt, nLimitMb, iShareFlag);
	}
	@Implementation protected static void SendAddQunMember(boolean bCompany, int type, long idQun, long[] ids, String msg) { sent("SendAddQunMember", type, idQun, ids, msg); }
	/** The server takes these members out of the group. */
	@Implementation protected static void SendDelQunMember(boolean bCompany, long idQun, long[] ids) {
		sent("SendDelQunMember", idQun, ids);
		VcQunMemberInfo[] members = EngineStore.get("QunMembers:" + idQun);
		VcUserQunDetail d = GetQunDetail(bCompany, false, idQun);
		if (members == null || d == null) return;
		java.util.List<VcQunMemberInfo> kept = new java.util.ArrayList<>();
		for (VcQunMemberInfo m : members) {
			if (java.util.Arrays.stream(ids).noneMatch(id -> id == m.idUser)) kept.add(m);
		}
		EngineStore.put("QunMembers:" + idQun, kept.toArray(new VcQunMemberInfo[0]));
		d.nQmi = kept.size();
		EngineStore.put("Qun:" + idQun, d);
	}
	@Implementation protected static void SendSetObjShare(long objId, long idFnd, int shareFlag, boolean bCompany) { sent("SendSetObjShare", objId, idFnd, shareFlag); }
	@Implementation protected static void SendSetAttaShare(long idFnd, int shareFlag, boolean bCompany) { sent("SendSetAttaShare", idFnd, shareFlag); }
	@Implementation protected static void SendQrLoginCodeAllow(byte[] url) { sent("SendQrLoginCodeAllow", EngineStore.utf8(url)); }
	/** The phone bound to the account: a bind keeps it, an unbind clears it; "" while none is bound. */
	@Implementation protected static void SetUserBindTel(String tel, boolean bBind) { EngineStore.put("UserBindTel", bBind ? tel : ""); }
	@Implementation protected static VcUserBindTel GetUserBindTel() {
		String tel = EngineStore.get("UserBindTel");
		VcUserBindTel t = new VcUserBindTel();
		t.strTel = (tel != null ? tel : "").getBytes(java.nio.charset.StandardCharsets.UTF_8);
		return t;
	}
	@Implementation protected static void SendDevAddReqReply(boolean bAgree, byte[] name) { sent("SendDevAddReqReply", bAgree, EngineStore.utf8(name)); }
	@Implementation protected static void SendGetOsCloudList(boolean isCompany, int objId, String password) { sent("SendGetOsCloudList", isCompany, objId, password); }
	@Implementation protected static void SendCmdSrhQunHisSta(long teamId, int nValue, int startTime, int endTime, long userId) { sent("SendCmdSrhQunHisSta", teamId, nValue, startTime, endTime, userId); }
	@Implementation protected static void SendGetUserDevEvent(long idUnit, int btm, int etm) { sent("SendGetUserDevEvent", idUnit, btm, etm); }
	/** The server takes the track for publishing. */
	@Implementation protected static boolean SendPubTrack(long lpObjBuf, int pubMode, int trackClassIndex, int diffLevelIndex, byte[] output) { sent("SendPubTrack", lpObjBuf, pubMode, trackClassIndex, diffLevelIndex); return true; }
	/** The user's tracking devices as the server listed them ("UnitList"); none until it did. */
	@Implementation protected static VcUnitList[] GetUnitList(boolean bFlag) { VcUnitList[] l = EngineStore.get("UnitList"); return l != null ? l : new VcUnitList[0]; }
	/** The server's clock, in seconds: the stand-in's server runs on this machine's clock. */
	@Implementation protected static int GetSrvTime() { return (int) (System.currentTimeMillis() / 1000); }
	@Implementation protected static void SendVipsnUpgrade(long idSn, boolean bSendAck) { sent("SendVipsnUpgrade", idSn, bSendAck); }
	@Implementation protected static void SendVerifySecQuestion(byte[] user, long ans1, long ans2, long ans3, int birth) {
		sent("SendVerifySecQuestion", EngineStore.utf8(user), ans1, ans2, ans3, birth);
	}
	@Implementation protected static void GetObUseInfo(int tStart, int tEnd, int pageNo, int nPageItem) { sent("GetObUseInfo", tStart, tEnd, pageNo, nPageItem); }
	/** How many tracking devices the server listed (GetUnitList). */
	@Implementation protected static int GetUnit() { return GetUnitList(false).length; }
	/** A unit of the server's list, by its id; null for one it did not list. */
	@Implementation protected static VcUnitList GetUnitListItem(boolean bLock, long idUnit) {
		for (VcUnitList u : GetUnitList(false)) if (u.idUnit == idUnit) return u;
		return null;
	}
	/** The engine's follow and track flags of a listed unit (all off until set). */
	@Implementation protected static UnitExtData GetUnitExtDataItem(boolean bLock, long idUnit) {
		return GetUnitListItem(bLock, idUnit) != null ? EngineStore.getOrEmpty("UnitExtData:" + idUnit, UnitExtData.class) : null;
	}
	/** The engine's follow and track data of a delivered friend (all off until set); null for one not delivered. */
	@Implementation protected static FndExtData GetFndExtDataItem(boolean bLock, long idFnd) {
		return EngineStore.has("Fnd:" + idFnd) ? EngineStore.getOrEmpty("FndExtData:" + idFnd, FndExtData.class) : null;
	}
	/** The logged-in user's id, as group owners are compared with it. */
	@Implementation protected static int GetUiId(boolean bCompany) { return (int) GetLoginUserIdExt(bCompany); }
	/** A VIP level's price factor, as the server's price list delivered it ("VipEuqalLevel:" and the level); 0 until it did. */
	@Implementation protected static int GetVipEuqalLevel(int iVipLevel) { return EngineStore.getInt("VipEuqalLevel:" + iVipLevel, 0); }
	// ---- a message sent to a friend is kept with the friend
	/** The server takes the message: it is kept with the friend or group idFnd after the delivered ones ("SrvMsgs:", "SrvMsg:"), with its text, the parts of msg ("SrvMsgParts:"; its bytes the attachment) and the signed-in user as its sender, mine and sent (direction SRV_MSG_DIR_ME_OK); its id. */
	@Implementation protected static long SendFndMsg(long idFnd, long msg, byte[] bbTxt, boolean bCompany) {
		sent("SendFndMsg", idFnd, msg, EngineStore.utf8(bbTxt), bCompany);
		long id;
		do id = ShadowJNIOConvObj.newHandle("SentMsg:", null); while (EngineStore.has("SrvMsg:" + id));
		ShadowJNIOMapSrv.FndMsgPart[] parts = EngineStore.get("FndMsg:" + msg);
		VcSrvMessage m = new VcSrvMessage();
		m.idLog = (int) id;
		m.iLogTm = GetSrvTime();
		m.idFrom = (int) GetLoginUserId();
		m.strNickFrom = GetUserInfo(false).strNick;
		m.direction = ShadowJNIODef.SRV_MSG_DIR_ME_OK();
		m.sContent = bbTxt != null ? EngineStore.utf8(bbTxt) : "";
		m.iExtLen = ShadowJNIOMapSrv.GetFndMsgLen(msg);
		m.bExtDataOK = 1;
		for (ShadowJNIOMapSrv.FndMsgPart p : parts != null ? parts : new ShadowJNIOMapSrv.FndMsgPart[0]) if (p.data != null && m.iExtType == 0) m.iExtType = p.type;
		EngineStore.put("SrvMsg:" + id, m);
		EngineStore.put("SrvMsgParts:" + id, parts);
		long[] ids = ShadowJNIOMapSrv.srvMsgIds(idFnd);
		ids = java.util.Arrays.copyOf(ids, ids.length + 1);
		ids[ids.length - 1] = id;
		EngineStore.put("SrvMsgs:" + idFnd, ids);
		return id;
	}
	/** The same send, outside the company. */
	@Implementation protected static long SendFndMsg(long idFnd, long msg, byte[] bbTxt) { return SendFndMsg(idFnd, msg, bbTxt, false); }

	// ---- the Cresda user's logout
	/** Logs the Cresda user out: the saved user (ShadowJNIOMapSrv's "CresdaUser") is gone. */
	@Implementation protected static void LogoutCresdaUser() { EngineStore.remove("CresdaUser"); }

	// ---- the account's name
	/** Whether a name is one the server gave ("T" and digits first), which may still be changed; null asks about the signed-in account's name. */
	@Implementation protected static boolean IsUserNameCanChange(String str) {
		String name = str != null ? str : EngineStore.utf8(GetUserInfo(false).strUser);
		return name != null && name.matches("T\\d.*");
	}

	// ---- server requests that the screens read as sent
	/** The server takes the request for the ids of a mark type to synchronize (its reply 126 lists them). */
	@Implementation protected static boolean SendSyncSignMd5(int iType, int syncMode) { sent("SendSyncSignMd5", iType, syncMode); return true; }
	/** The server takes the request to synchronize one object (its reply 128 or 130 ends it). */
	@Implementation protected static boolean SendSyncSign(int iType, int syncMode, int idMd5) { sent("SendSyncSign", iType, syncMode, idMd5); return true; }
	/** The server takes the mark for publishing (its reply 210 says how it went). */
	@Implementation protected static boolean SendPubSign(long lpObjBuf, int txtId, int pubLevel, int obTypeIndex, int contriNum) { sent("SendPubSign", lpObjBuf, txtId, pubLevel, obTypeIndex, contriNum); return true; }
	/** The server takes the request for a QR login code. */
	@Implementation protected static boolean SendQrLoginCodeReq() { sent("SendQrLoginCodeReq"); return true; }
	/** The server takes the request for track name suggestions (its reply 258 carries them). */
	@Implementation protected static boolean SendGetSrhTrackSuggestion(byte[] utf8Name, int nValue) { sent("SendGetSrhTrackSuggestion", EngineStore.utf8(utf8Name), nValue); return true; }
	/** The server takes a device's mode request (interval 0 asks for the current one; its reply 506 answers). */
	@Implementation protected static boolean SendUserDevCmdMode(long deviceId, int deviceType, int intervalSec) { sent("SendUserDevCmdMode", deviceId, deviceType, intervalSec); return true; }
	/** The server takes the request for a group's members (its reply 546 carries them). */
	@Implementation protected static boolean SendGetQunMember(boolean isCompany, boolean bFlag, long qunId, boolean bFlag2) { sent("SendGetQunMember", isCompany, qunId, bFlag2); return true; }
	// ---- a group's service time
	/** [0] the kept group's service time (tmLimit; none while 0) has passed, [1] the signed-in user owns the group (and may renew it). */
	@Implementation protected static boolean[] CheckQunLimit(boolean bCompany, boolean bLock, long idQun, int nValue) {
		VcUserQunDetail d = GetQunDetail(bCompany, bLock, idQun);
		boolean expired = d != null && d.uqi != null && d.uqi.tmLimit != 0 && d.uqi.tmLimit < GetSrvTime();
		return new boolean[] { expired, IsQunOwner(bCompany, bLock, idQun) != 0 };
	}
	// ---- the server's compass pictures and a signing device's details, asked for
	/** Asks the server for its compass pictures (0: the list, else that picture); the reply is command 674. */
	@Implementation protected static void SendGetCompassInfo(int nValue) { sent("SendGetCompassInfo", nValue); }
	/** Asks the server about the device that made a signature; the reply is command 202. */
	@Implementation protected static void GetMapSignSignatureInfo(long macId) { sent("GetMapSignSignatureInfo", macId); }
	// ---- group join requests answered
	/** Whether nAdd more members fit in the group's limit (nLimitCnt) beside its kept members ("QunMembers:"): 1 yes, 0 no; -1 for a group not kept. */
	@Implementation protected static int CanAddQunMember(boolean bCompany, boolean bLock, long idQun, int nAdd) {
		VcUserQunDetail d = GetQunDetail(bCompany, bLock, idQun);
		VcQunMemberInfo[] members = EngineStore.get("QunMembers:" + idQun);
		if (d == null || d.uqi == null) return -1;
		return (members != null ? members.length : 0) + nAdd <= d.uqi.nLimitCnt ? 1 : 0;
	}
	/** The server turns down the user's request to join the group. */
	@Implementation protected static void SendDenyAddQunMember(int idFrom, long idQun) { sent("SendDenyAddQunMember", idFrom, idQun); }

	// ---- the company cloud: its changes sent, and its list's records (ShadowJNIOConvObj.osCloudObjs)
	/** The server takes the folder (its reply 744 or the like says how it went). */
	@Implementation protected static void SendSetOsCloudGroup(boolean company, long parentId, long idReal, String name, String comment, long pwdKey) { sent("SendSetOsCloudGroup", company, parentId, idReal, name, comment, pwdKey); }
	/** The server takes the object of the message being filled (its reply 744 or the like says how it went). */
	@Implementation protected static void SendSetOsCloudObj(boolean company, long parentId, long idReal, String name, String comment, long pwdKey, int objType, long fndMsgHandle) {
		sent("SendSetOsCloudObj", company, parentId, idReal, name, comment, pwdKey, objType, fndMsgHandle);
	}
	/** The address of the record of that id among the first cloudObjCount of the list; 0 when none has it. */
	@Implementation protected static long GetOsCloudObjByID(boolean isCompany, long cloudListPtr, int cloudObjCount, long objId) {
		for (VcOsCloudObjHdr h : ShadowJNIOConvObj.osCloudObjs(cloudListPtr, cloudObjCount)) if (h.idObj == objId) return h.lpThis;
		return 0;
	}

	// ---- friend groups in the kept user tree ("UserTree:", its root NewLocalUserTree's), follow flags, the friend count
	/** A friend group's entry (the root group or one under it). */
	static boolean isFndGroup(VcCompUserItemData e) { return e.iType == ErrorCodes.TYPE_FND_GROUP || e.iType == ErrorCodes.TYPE_FND_GROUP_ROOT; }
	/** The handle of the first entry, from h down, with that id and of that kind; 0 when there is none. */
	static long treeFind(long h, long id, java.util.function.Predicate<VcCompUserItemData> kind) {
		VcCompUserItemData e = EngineStore.get("UserTree:" + h);
		if (e == null) return 0;
		if (e.idUser == id && kind.test(e)) return h;
		long f = e.lpChild != 0 ? treeFind(e.lpChild, id, kind) : 0;
		return f != 0 || e.lpNext == 0 ? f : treeFind(e.lpNext, id, kind);
	}
	/** The handle of the kept tree's friend group id; 0 when there is none. */
	static long findGroup(long id) { return treeFind(ShadowJNIOCommon.NewLocalUserTree(true, 1), id, ShadowJNIOmClient::isFndGroup); }
	/** Keeps e as a new entry of the user tree; its handle, one that no entry has. */
	static long newEntry(VcCompUserItemData e) {
		long h;
		do h = ShadowJNIOConvObj.newHandle("UserTreeNew:", null); while (EngineStore.has("UserTree:" + h));
		EngineStore.put("UserTree:" + h, e);
		return h;
	}
	/** Takes entry h out of the tree, then puts it last under the entry p (a group) or, p 0, drops it; a friend moved keeps the group as its idGroup. */
	static void treeMove(long h, long p) {
		VcCompUserItemData e = EngineStore.get("UserTree:" + h);
		for (String k : EngineStore.keys("UserTree:")) {
			VcCompUserItemData o = EngineStore.get(k);
			if (o.lpChild == h) o.lpChild = e.lpNext;
			else if (o.lpNext == h) o.lpNext = e.lpNext;
			else continue;
			EngineStore.put(k, o);
		}
		EngineStore.remove("UserTree:" + h);
		if (p == 0) return;
		String at = "UserTree:" + p;
		VcCompUserItemData o = EngineStore.get(at);
		e.idParent = o.idUser;
		e.lpNext = 0;
		EngineStore.put("UserTree:" + h, e);
		if (o.lpChild == 0) o.lpChild = h;
		else {
			for (at = "UserTree:" + o.lpChild, o = EngineStore.get(at); o.lpNext != 0; at = "UserTree:" + o.lpNext, o = EngineStore.get(at)) { }
			o.lpNext = h;
		}
		EngineStore.put(at, o);
		FndList f = EngineStore.get("Fnd:" + e.idUser);
		if (e.iType != ErrorCodes.TYPE_FND || f == null) return;
		f.idGroup = e.idParent;
		EngineStore.put("Fnd:" + e.idUser, f);
		FndList[] all = EngineStore.get("FndList");
		for (FndList x : all != null ? all : new FndList[0]) if (x.idFnd == e.idUser) x.idGroup = e.idParent;
		EngineStore.put("FndList", all);
	}
	/** Changes the friend group lValud: lValud 0 makes a group named str under the group idGroup, str renames it, else idGroup -1 deletes it
	 *  (what was under it goes up to its parent) and another idGroup moves it under that group; 0 done, -1 a group not there, -2 an empty name. */
	@Implementation protected static int ChangeFndGroupInfo(String str, int idGroup, int lValud, boolean bFlag) {
		long h = lValud != 0 ? findGroup(lValud) : 0, p = idGroup >= 0 ? findGroup(idGroup) : 0;
		if (str != null && str.trim().isEmpty()) return -2;
		if (lValud != 0 && h == 0 || idGroup >= 0 && p == 0) return -1;
		VcCompUserItemData e = h != 0 ? EngineStore.get("UserTree:" + h) : new VcCompUserItemData();
		if (str != null) e.strName = e.strNameBak = str.getBytes(java.nio.charset.StandardCharsets.UTF_8);
		if (h == 0) { // a new group's id: one more than the highest group id
			e.iType = ErrorCodes.TYPE_FND_GROUP;
			e.bGroup = 1;
			for (String k : EngineStore.keys("UserTree:")) {
				VcCompUserItemData o = EngineStore.get(k);
				if (isFndGroup(o)) e.idUser = Math.max(e.idUser, o.idUser + 1);
			}
			h = newEntry(e);
		} else EngineStore.put("UserTree:" + h, e);
		if (p != 0) treeMove(h, p);
		else if (str == null) {
			for (long up = findGroup(e.idParent); e.lpChild != 0; e = EngineStore.get("UserTree:" + h)) treeMove(e.lpChild, up);
			treeMove(h, 0);
		}
		return 0;
	}
	/** The text of a ChangeFndGroupInfo code: "" when it was done. */
	@Implementation protected static String GetChangeFndGroupErr(int nValue) {
		return nValue == 0 ? "" : com.aldador.aldadorLib.StringRes.get(nValue == -2 ? "请输入分组名称" : "分组不存在");
	}
	/** Moves the friend lValud (its entry in the kept tree) into the friend group idGroup. */
	@Implementation protected static void SetFndGroup(long lValud, int idGroup) {
		long h = treeFind(ShadowJNIOCommon.NewLocalUserTree(true, 1), lValud, e -> e.iType == ErrorCodes.TYPE_FND), p = findGroup(idGroup);
		if (h != 0 && p != 0) treeMove(h, p);
	}
	/** Hides (bFlag) or shows the user userId: the bHidden of its entry in the kept tree, which the rows read. */
	@Implementation protected static void SetHideFnd(long userId, int groupId, boolean bFlag, boolean bFlag2) {
		long h = treeFind(ShadowJNIOCommon.NewLocalUserTree(true, 1), userId, e -> e.bGroup == 0);
		VcCompUserItemData e = EngineStore.get("UserTree:" + h);
		if (e == null) return;
		e.bHidden = bFlag ? 1 : 0;
		EngineStore.put("UserTree:" + h, e);
	}
	/** Follows (nValue 1) or switches following (0) of the delivered friend or listed unit on the map (FndExtData.bFollowFndSta, UnitExtData.bFollowUnitSta); whether it is followed now. */
	@Implementation protected static boolean SetMapFollowFnd(long lIdFnd, int nValue) {
		FndExtData f = GetFndExtDataItem(true, lIdFnd);
		UnitExtData u = GetUnitExtDataItem(true, lIdFnd);
		if (f != null) {
			f.bFollowFndSta = nValue != 0 || !f.bFollowFndSta;
			EngineStore.put("FndExtData:" + lIdFnd, f);
			return f.bFollowFndSta;
		}
		if (u == null) return false;
		u.bFollowUnitSta = nValue != 0 || u.bFollowUnitSta == 0 ? 1 : 0;
		EngineStore.put("UnitExtData:" + lIdFnd, u);
		return u.bFollowUnitSta != 0;
	}
	/** How many friends the server delivered ("FndList"). */
	@Implementation protected static int GetFndNum() {
		FndList[] l = EngineStore.get("FndList");
		return l != null ? l.length : 0;
	}
	// ---- the company cloud list's rights and names (ShadowJNIOConvObj.osCloudObjs)
	/** No source names the rights' texts: an empty text. */
	@Implementation protected static String GetOsCloudRightStr(boolean isCompany, int iDataRight, int nValue) { return ""; }
	/** The address of the record of that name among the first cloudObjCount of the list; 0 when none has it. */
	@Implementation protected static long FindOsCloudObjByName(boolean isCompany, long cloudListPtr, int cloudObjCount, String name) {
		for (VcOsCloudObjHdr h : ShadowJNIOConvObj.osCloudObjs(cloudListPtr, cloudObjCount)) if (name != null && name.equals(EngineStore.utf8(h.strName))) return h.lpThis;
		return 0;
	}
}
