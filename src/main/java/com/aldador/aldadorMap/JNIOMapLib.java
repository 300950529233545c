/*
 * Declares the Java side of a JNI bridge. Every member is a static native method with no Java
 * body, so all behaviour, state and checks live in native code, and the class holds no Java
 * fields. Native objects cross the boundary as opaque long values that Java only stores and passes
 * back. Many inputs are byte arrays that the caller must encode, since no declaration fixes a
 * charset. Results come back as return values, as Java objects and arrays built by native code, or
 * in arrays the caller passes in, which native code can write into because Java arrays are passed
 * by reference.
 */
package com.aldador.aldadorMap;

/**
 * Being abstract with only static members, the class is never instantiated for use; callers invoke
 * each method on the class itself. Any call throws UnsatisfiedLinkError unless a matching native
 * implementation has been linked first.
 */
public abstract class JNIOMapLib {
	public static native void DeleteDxf();
	public static native void DeleteDxfBox();
	/**
	 * The context is typed only as Object, so the compiler checks nothing about it and native code
	 * receives a plain jobject reference. The two directory paths are byte arrays, so their
	 * encoding and any terminator are the caller's duty.
	 */
	public static native void InitOmap(Object context, long flag, int screen_width, int screen_height, int font_size, int scale_control_str, byte[] szDataDir, byte[] szRootDir, int g_b_chk_latlng, boolean b_is_not_china);
	public static native int StartNavi(int speech_size);
	public static native void StopNavi();
	/**
	 * Both credentials are raw byte arrays, not Strings. The caller chooses their encoding, and
	 * the array contents must match what the native side expects byte for byte.
	 */
	public static native void Login(byte[] userName, byte[] pwd, boolean b_verify_code, int bind_tel);
	public static native void LoginAttaServer(int serverId, long client);
	public static native boolean GetBAdjCompass();
	public static native void Logout();
	public static native void ClearJniOmap();
	public static native boolean ChgDebugMode(boolean bDebugMode);
	public static native void ClearDebugLog();
	/**
	 * Returns raw bytes rather than a String, so the caller decodes them; the declaration fixes
	 * neither the length nor the charset.
	 */
	public static native byte[] ReadDebugLogAsciiInfo();
	public static native void DownloadAltData();
	/**
	 * The int array goes in by reference, so native code can read it and write into it. Its needed
	 * length is not stated by the declaration, and native code can only learn it from the array
	 * itself.
	 */
	public static native byte[] CreateProjSys(int coord_type, byte[] name, int[] values);
	public static native double SetCompass(double d);
	public static native double GetAdjCompass();
	public static native void SetUserCfg(byte[] bLocalPassword, byte[] sAltDir, byte[] sDataDir, int nDspRrc, int nDspPlr, int nPwdSaveType, byte[] szBrowPath);
	/**
	 * Beyond the int it returns, native code can fill the double and int arrays, so a caller reads
	 * them after the call. Each array must already be allocated large enough, since the native
	 * side cannot grow a Java array.
	 */
	public static native int GetSearchResult(byte[] isEmpty, boolean b_with_nb, double[] pAreaRatio, int[] out_info);
	public static native void SetScreenSize(int cx, int cy);
	public static native void SetScreenScale(double d);
	public static native void EndFindDevice(long user_type);
	public static native long CalcSpeed(long tSpent);
	/**
	 * The returned long is the same Java type as the many parameters named sfd. To Java it is only
	 * a number: the garbage collector does not see what it refers to, so nothing on the Java side
	 * ever releases it.
	 */
	public static native long NewSfd();
	/**
	 * Returns an opaque long of the kind later methods take as their ost parameter. Java code must
	 * store it and hand it back unchanged, since arithmetic on it has no meaning in Java.
	 */
	public static native long NewOst();
	/**
	 * Returns an opaque long of the kind the methods taking pAtta accept. Like the other handles,
	 * Java never frees it.
	 */
	public static native long NewOmSocketAtta();
	public static native int GetCmdSendRecvPercent(long ost);
	public static native byte[] GetSkipFile(long sfd);
	public static native void SetUseUpd(boolean bUseUpd, long ost);
	/**
	 * All coordinates and the result are doubles passed by value, so the call shares no arrays or
	 * objects with the caller; the int and boolean select options on the native side.
	 */
	public static native double GetDistance(double lat1, double lng1, double lat2, double lng2, int dis_method, boolean b_same_as_baidu);
	public static native int SendCommand(int cmd, int cmdSub, int groupId);
	public static native boolean IsTelNumber(byte[] phone);
	public static native boolean IsAllNumber(byte[] str);
	public static native boolean IsNameInvalid(byte[] str);
	public static native void StartDeviceP2p(long m_sGetUserInfo, long addr);
	/**
	 * The VcSysCrs argument is a Java object reference, so native code can read and also set its
	 * fields in place. The caller sees any such change after the call returns.
	 */
	public static native boolean FillSysPrj(boolean bProjSys, byte[] szBrowDir, byte[] szUserName, VcSysCrs pProjSys);
	public static native void SetProjSysStr(VcSysCrs pSysCrs);
	public static native void SetSysProjStr(VcSysCrs pProjSys);
	/**
	 * Builds and returns a VcSysCrs from native code, which may hand back a new object on each
	 * call rather than one shared instance.
	 */
	public static native VcSysCrs GetSysProjStr();
	public static native void SetScreenType(int type);
	/**
	 * The parameters named as callbacks are longs, not Java objects, so no Java method is
	 * registered here. Any callback target is identified only by those numbers.
	 */
	public static native void SetCmdCallbackL(int cmd, boolean bSendOrRecv, int ret_err, long pvParam);
	public static native void SetCmdCallbackOsa(int cmd, boolean bSendOrRecv, int ret_err, long osa, long pCallBack);
	public static native void SetCmdCallbackOst(int cmd, boolean bSendOrRecv, int ret_err, long ost, long pCallBack);
	public static native void SetNoCmdCallbackL(int cmd, boolean bNext, long sfd);
	public static native void SetCompCmdCallbackL(int cmd, boolean bSendOrRecv, int ret_err, long pvParam);
	public static native long JNITest(byte[] v);
	public static native boolean CheckLoginPwd(byte[] p_nk_map);
	public static native long SetCSendFndDirType(long s, int dirType);
	public static native void SetEndSend(long s);
	public static native void SavePrepare(VcMsgFileHdr hdr, byte[] filename, long fd);
	public static native String SavePrepare2(VcMsgFileHdr hdr, long fd, long flag);
	public static native boolean SetSelectedAreaInfo(int[] level_range);
	/**
	 * Returns an array of arrays, so each inner byte array can have its own length. The int array
	 * lets native code pass back a flag, while the int size argument travels by value.
	 */
	public static native byte[][] GetSelectedAreaInfo(int[] out_flag, int out_mem_size);
	/**
	 * The caller must preallocate the out buffer and the three int arrays, which native code
	 * fills. The int return value is separate from them, so a caller reads both.
	 */
	public static native int GetMap2(int max_type_num_each_layer, int need, int min_lvl_for_prev_deep, int max_lvl_for_prev_deep, byte[] out, boolean tile_len_keep_same, int[] byte_per_tile, int[] line_size, int[] mem_size);
	public static native boolean CheckLsfdNameLen(long sfd);
	public static native void AddFnd(long ost, byte[] name, byte[] kml_info_buf, int kml_info_len, long sfd);
	public static native void ReqToFnd(long ost, int rcv_id, int send_succ, int op_flag, long sfd);
	public static native void AddFndReply(long ost, byte[] p_local_name, byte[] rcv_id_list, long list_len, int client_id, byte[] p_friend_name);
	public static native void DelFnd(long ost, int id, boolean b_exit_trk);
	public static native void ReqToDev(long ost, boolean b_exit_scrn, long sfd);
	public static native void ReplyToDev(long reply_ost, boolean b_success, boolean b_may_down, long sfd);
	/**
	 * Takes the hash item by reference, so native code can read or change its fields. The long
	 * carries an opaque value next to the two boolean flags.
	 */
	public static native int SendObjBufInfo(VcObjHashItem phi, boolean bDownloadOnly, boolean bUseFd, long pFd);
	/**
	 * Returns a boolean array built by native code, so its length is set on the native side and a
	 * caller should check it before indexing.
	 */
	public static native boolean[] SendObjHashInfo1(int flag, boolean b_use_srv_id, long sfd);
	public static native boolean SendObjHashInfo(VcObjHashItem pSrc, boolean bDownloadOrUpload, int req_flag, int req_cmd, boolean b_not_change_aio_user, int ost_id, int op_len, long sfd);
	public static native boolean SendObjHashInfoOrCmd(VcObjHashItem phi, int req_cmd, long sfd);
	public static native boolean SendObjHashInfo2(VcObjHashItem phi, int upload_srv_id, long sfd);
	public static native boolean SendObjHashInfo3(VcObjHashItem src_hi, VcObjHashItem attaHashItem, int srv_id, long sfd);
	public static native int SendAttaHashInfo(VcObjHashItem item, boolean upload, int start, int start_srv, int end_srv, long sfd);
	public static native boolean SendAttaHashInfo2(VcObjHashItem phi, int server_id, long sfd);
	public static native boolean SendAttaHashInfoOrCmd(VcObjHashItem phi, int req_cmd, long sfd, int rcv_id);
	/**
	 * Mixes an opaque long with two Java objects of different types, so the ost value and the
	 * objects must refer to the same native context for the call to make sense; Java cannot check
	 * that.
	 */
	public static native int SendObjInfoEnd(long ost, VcObjHashItem objHash, VcObjItem treeHash, int srv_id);
	public static native int SendObjBufInfoV2(VcObjHashItem src_hi, VcObjHashItem phi, byte[] obj_id_str, long bufLen, long sfd);
	public static native void SendObjStepInfo(int flag, int item_id, long sfd);
	public static native VcObjSyncStep GetObjSyncStep(long ost, int idx);
	public static native void ResetTmpObject();
	public static native void SearchTheNode(byte[] icon_info);
	public static native int SetTrafficFlag(int flag);
	public static native int SendNext(long next, long nxtLen);
	/**
	 * Takes back a long of the kind NewSfd returns. Once it has been passed here, a stored copy
	 * held in Java still looks valid, because Java cannot tell.
	 */
	public static native void FreeSfd(long sfd);
	public static native void FreeOst(long ost);
	public static native void FreeOmSocketAtta(long pAtta);
	public static native byte[] SetUserCrs(byte[] sUserName, byte[] sOsgbShptName, VcSysCrs pSysCrs, VcCrsNode pCrs, int nChildNum);
	/**
	 * Returns an array of Java objects assembled in native code; every element is created there,
	 * and the boolean only picks an option.
	 */
	public static native VcCrsKVPair[] ReadCrs(boolean bUseUtf);
	/**
	 * The VcCrsSelSta object goes in by reference alongside the byte array, so native code can
	 * update its fields while building the returned node array.
	 */
	public static native VcCrsNode[] RefreshTree(byte[] szPrj, VcCrsSelSta lMemo, boolean bUseUtf);
	public static native byte[] GetCrsTypeFromSysCrs(VcSysCrs sysPrj, int[] pNumDgt);
	public static native long InitDir(byte[] fname, boolean b_open_del, long c_size);
	/**
	 * The long arguments carry raw native values, so Java passes them on without checking them;
	 * the text to search for is a byte array the caller has already encoded.
	 */
	public static native SearchSuggestion GetSearchSuggestion(byte[] search_word_utf, int search_type, long pos_v1, long region_ptr, int RegionLen, int RegionType, int Offset, int nNum, boolean needportion);
	public static native VcLatLngLv GetSearchSuggestionSugg(int index_no_sugg);
	public static native int AddMapDirectionsVia(double type_via_step, double dbl_lat_lng, int mode_type, int type1Or2Or4, boolean add_to_srh_mgr);
	public static native void DelMapDirectionsVia(int via_size,int from, int to);
	public static native void SetMapDirectionsVia(int index, double type_via_step, double dbl_lat_lng, int mode_type, int nTrafficType, boolean be_adjust_pos);
	public static native void SetMapDirectionsPoint(int type_via_step, double lat, double lng, int nMode, int nTrafficType, boolean be_adjust_pos);
	public static native int SetMapDirectionsTmpShow(int show_mode, double[] pDist);
	public static native void SetMapDirectionsMode(int MapDirectionsRouteMode, boolean focusPoint);
	public static native int GetMapDirections();
	public static native void SetStopGetMapDirections();
	public static native int GetMapDirectionsEngineType(long sfd);
	public static native int GetMapDirectionsMode();
	public static native byte[] GetMapDirectionsTitle(long sfd, int[] pDistance);
	public static native byte[] GetMapDirectionsTitleS(long sfd, int index, int[] pDistance);
	public static native byte[] GetMapDirectionsTitleSS(long sfd, int index, int nViaIdx, int[] pDistance);
	public static native byte[] GetNaviTypePng(int namd_type, boolean IsDayTime, int RdMinMeter);
	/**
	 * Returns a Java String, unlike most methods here, which return byte arrays. The long array
	 * lets native code pass values back to the caller.
	 */
	public static native String InitDirAtta(VcObjHashItem ctt_hash, long c_size, long[] omi_buff);
	/**
	 * Takes the current directory as a Java String rather than bytes, so native code gets a
	 * jstring reference and does any conversion itself.
	 */
	public static native void SetDxfArgv(VcCadArgv pArgv, VcSysCrs pSysCrs, int nUnloadTime, int nShowUnlodTxt, int nUseWtgis, boolean bJoinDirection, String curDir, int nFontWidth, int nFontHeight, int nCurrentFontID, int nShowLabel, int nVisibleY, int nLayer);
	public static native boolean SetRelatePtToCGCSCoord(boolean bCoord, VcOvRelateProj p, double[] pCGCSCoord);
	public static native void SendMySta();
	public static native int GetItemSysType(byte[] pRsvd);
	public static native boolean GetCrsDetailsVaild();
	public static native void SetTtlTestFlag(int sta, long pd);
	public static native void SetAttaCheckFlag(boolean bKeep , long sfd);
	public static native void ResetSmObj(long osm);
	public static native boolean GetSmobj(long osm);
	public static native int SyncObjHashItem(VcObjHashItem sHash, VcObjHashItem dHash, VcObjHashItem cHash, byte[] nameUTF, int oldName, int nSyncFlag, boolean bReReq, boolean bNetUseS);
	public static native void CleanTmpLayerMap();
	public static native void SaveFixObjItem();
	public static native VcObjItem GetFavFixObjItem(byte[] findStUTF, int[] index, int[] err, int[] cmd);
	public static native void FavFixCloseDB();
	public static native VcLatLngLv GetFndUnitCenter(boolean bDrawUseFndStatus);
	public static native void AddStrangerToFnd(long ost);
	public static native void GetFndSta(long ost);
	public static native int GetFndRealTrack(long ost) ;
	public static native void SetFndStaFlag(long ost, int nFlag);
	public static native byte[][] GetBaidurSortType();
	public static native BaiduClass[] GetBaiduClassInfo(int MaClassIdx);
	public static native BaiduCity[] GetBaiduCityInfo();
	public static native BaiduCity[] GetWorldCityCities();
	public static native int GetDirDistance();
	/**
	 * The array is created by native code and returned, so its length comes from there rather than
	 * from the caller.
	 */
	public static native int[] GetDirStepInfo(double thisdistance,double thislength);
	public static native int GetDirStepInfoByDist(int dist, double[] pOutLat);
	public static native void GetLlSrhTmStartEnd(int[] pTm);
	public static native void SetStopGetSearchResult();
	public static native void SetStopGetBaseStation();
	/**
	 * The returned array can be handed straight back to MemcmpOdi, which takes the same element
	 * type along with index values.
	 */
	public static native VcOstDevInfo[] GetOdi(long ost) ;
	public static native boolean MemcmpOdi(VcOstDevInfo[] pOdi, long devIdx, int subIdx);
	public static native byte[] GetHttpGetBaseStation(byte[] province, int maxStaNum);
	public static native boolean GetDecode(long ost, VcObjItem pItem);
	public static native void InitDxf();
	public static native int FillGroupObjItemTreeHash(boolean bFillNew, int typeSelection, VcObjHashItem sHash) ;
	public static native VcObjHashItem GetMainObjItemTreeHash(boolean bFillNew, boolean bUseNet, int typeSelection) ;
	public static native boolean MainAttaItemTreeHashIsNull();
	/**
	 * Turns two screen ints into a VcPoint64 built by native code; no caller array is involved.
	 */
	public static native VcPoint64 GetCadCoordByScreenXy(int nScrX, int nScrY) ;
	public static native VcSrhObjItemList DetectObjHashItemConflict(VcObjHashItem sHash, boolean bRcvAll, int nSrvObjId, int[] pOut_SameNum, int nMode) ;
	public static native boolean DiffObjHashItemTwo1(VcObjHashItem tHash, VcObjHashItem sHash, int nSrvObjId, int can_use_local_userID_to_read) ;
	public static native boolean DiffObjHashItemTwo2(VcObjHashItem tHash, VcObjHashItem sHash, int nSrvObjId, int can_use_local_userID_to_read, long sfd) ;
	public static native VcObjHashItem DupObjItemHashTree(VcObjHashItem sHash);
	public static native int DiffObjHashItemTwo4(VcObjHashItem tHash, VcObjHashItem sHash, int nSrvObjId, int can_use_local_userID_to_read, int[] pOut_SrvID, byte[] pb_must_exist, long err, long cmd);
	public static native int ComObjHashItemHash(VcObjHashItem objHash1, VcObjHashItem objHash2);
	public static native void FillObjHashItemHash(VcObjHashItem pHash, VcObjHashItem pHashNew, boolean bMaskSrvID);
	public static native boolean GetHighLightIndex(int[] Index);
	public static native VcSrhObjItem[] GetSrhObjItemList2(VcObjHashItem obj_out, VcObjHashItem obj_cur, VcObjHashItem tree_hash, long pFilterFd, boolean bMatchRegExp, int nSrvObjId, int ld_mode, int rank_method);
	public static native VcSrhObjItem[] GetSrhObjItemList(VcObjHashItem src_hash, VcObjHashItem hash_curLevel, long pFilterFd, boolean bMatchRegExp, int nSrvObjId, int ld_mode);
	public static native VcSrhObjItem[] GetSrhAttaItemList(VcObjHashItem src_cHash, VcObjHashItem src_sHash, long pFilterFd, boolean bMatchRegExp, int nSrvAttaId, int nOvOstSubTypeUserObjAtta);
	public static native VcSrhObjItem[] GetSrhObjItemAndAttaItemList(VcObjHashItem src_hash, VcObjHashItem hash_curLevel, VcObjHashItem src_sHash, VcObjHashItem hash_sLevel, long pFilterFd, int nSrvObjId, int nSrvAttaId);
	public static native void DiffObjHashItemByItem(long ct_ovost, VcObjHashItem src_sHashTo, boolean bCopyNew, VcObjHashItem src_sHashFrom, int nCpySubObjType);
	public static native boolean ParseObjHashItemBuf(VcObjHashItem pHash, VcObjHashHdr pHashHdr, long[] pBufArray, long dwBufLen, int nSrvObjId, int nSubObjType, long en_with);
	public static native boolean ParseObjHashItemBufV3(VcObjHashItem pHash, VcObjHashHdr pHashHdr, long[] pBufArray, long dwBufLen, int nSrvObjId, long en_with);
	public static native boolean ParseAttaHashItemBuf(VcObjHashItem pHash, VcObjHashHdr pHashHdr, long[] pBufArray, long dwBufLen, int nSrvObjId, long ppMapPak);
	public static native boolean GeneObjItemTreeSrvID(boolean bGeneNew);
	/**
	 * Mixes outputs of several kinds: a byte buffer and a boolean array the native side can fill,
	 * plus the int return value. The two longs carry opaque native values.
	 */
	public static native int DetectObjHashItemAllIn(VcObjHashItem src_rcvHash, boolean bRcvAll, VcObjHashItem src_sHash, boolean bSendAll, byte[] pHashInfoBuf, boolean[] bAllSame, long en_with, long ppMapPak);
	public static native int DetectObjHashItemAllIn2(VcObjHashItem src_rcvHash, boolean bRcvAll, VcObjHashItem src_sHash, boolean bSendAll, long ppMapPak);
	public static native void FillObjHashItemHash2(VcObjHashItem pHash, VcObjHashItem pHashNew, int index, boolean bMaskSrvID, long OvOstObjRcvProgressArgv);
	public static native void FillObjHashItemHash3(VcObjHashItem pHash, VcObjHashItem pHashNew, int index, boolean bMaskSrvID, long OvOstObjRcvProgressArgv);
	public static native void DoSupperUserTest();
	public static native void DiffObjHashItemByHash(long ct_ovost, VcObjHashItem src_sHashTo, boolean bCopyNew, VcObjHashItem src_sHashFrom, int nCpySubObjType);
	public static native VcOmSocketTwo GetOmSocketValue(long pAtta);
	public static native int GetImageOExifOrientation(byte[] szImgFile);
	public static native void DbAddUser(boolean bRegister, boolean bHasPassOrGuest, boolean bSaveToBuf, int error_local_user);
	public static native boolean checkNewMap(int country, int map_language, int map_version);
	public static native LocalUser[] DbGetUserList(int num);
	public static native boolean IsSysDefCoordName(byte[] pCoordName);
	public static native void UpdateCityData();
	public static native boolean IsPointInBox(double cx, double cy, boolean b_use_geoid, VcMercatorArgv pMer);
	public static native byte[] GetCrsWkt();
	public static native int DbGetLatlng(byte[] pLatlng,float[] pAltitude);
	public static native void DbSaveLatlng(byte[] latlng,float altitude,float latitude,float longitude);
	public static native byte[] GetAudioBuf(int nTune);
	public static native BbsTitle[] DbGetBbsTitle(long user_id, int tree_id, int forum_id, int bbs_content_type);
	public static native int SendGetBbsTitle(int tree_id, int forum_id, int index, long pvUser);
	public static native int SendBbsTitle(int sel_id, byte[] url, byte[] title, long pvUser);
	public static native BbsContentV1[] DbGetBbsContent(long user_id, int tree_id, int forum_id);
	public static native int SendGetBbsContent(long user_id, int tree_id, int forum_id);
	public static native SrhHistory[] DbGetSrhHistory(int tm_delta, int max_num);
	/**
	 * The length goes in as a separate int, so it need not equal the array's length. The caller
	 * must keep it within the array's length, because Java does no bounds check on a value that
	 * only native code uses.
	 */
	public static native byte[] ExportWKTFromStr(byte[] src_utf, int src_len);

	public static native long MakeMacID(byte[] szMac);
	public static native long MyPrepareUpgrade(byte[] pkg_ver, int pkg_ver_num);
	public static native boolean MyEndUpgrade(boolean done, byte[] unzip_dir, int unzip_dir_len);

	public static native long NewFindSynDeviceOst();
	public static native void StartFindDevice(long pOvOst);

	/**
	 * Takes and returns byte arrays, so the scaled result is a new array from native code and the
	 * source array need not be changed.
	 */
	public static native byte[] ScaleImageByte(byte[] pSrcBuf, int nSize, int nWH);
	public static native void StartConnect(VcReqDirectConnFnd pReqFnd, boolean bSendHead, long sfd);
	public static native void StartTransfer(VcReqDirectConnFnd pReqFnd, boolean bSendHead, long sfd);
	public static native void CkUnloadObjGroupTreeTmp();
	public static native byte[][] GetAddFndInfo(byte[] ichIdAddr);
	public static native void SetFndMsgCallbackL(long s, boolean is_recv, int err, long pvParam, boolean with_nb);
	public static native int GetBlankImg(byte[] out);
	public static native int GetOhiChildIdByIndex(VcObjHashItem pHash, int index);
	public static native byte[] GetOhiChildStrNameByIndex(VcObjHashItem pHash, int index);
	public static native boolean GetOhiChildMergeByIndex(VcObjHashItem pHash, int index);
	
	public static native void DelUserCrs(byte[]sysvrUtf);
	
	/**
	 * Takes and returns only ints, so no arrays, handles or objects are shared with the caller.
	 */
	public static native int getWeekDay(int nYear, int nMonth, int nDate);
 	public static native int getSolarMonthDays(int nYear, int nMonth);

	/**
	 * The boolean and int arrays go in by reference, so native code can fill them while it builds
	 * the returned array of byte arrays.
	 */
	public static native byte[][] getCalendarInfo(int nYear, int nMonth, int nDayTypeCount, boolean[] pbMonth, int[] pnDateType);
	public static native byte[] getCrsName(boolean isEn, byte[] csWkt, int wktLen);
	public static native boolean SrhObjItemListIsNull(VcObjHashItem src_hash, VcObjHashItem hash_curLevel, long pFilterFd, boolean bMatchRegExp, int nSrvObjId, int ld_mode);
	public static native boolean SrhAttaItemListIsNull(VcObjHashItem src_chash, VcObjHashItem hash_sLevel, long pFilterFd, boolean bMatchRegExp, int nSrvObjId, int ld_mode);
	/**
	 * The byte parameter is a signed Java byte, so a value above 127 must be passed as its
	 * negative two's-complement form.
	 */
	public static native VcMapModel Decode3dsFileProc(double lat, double lng, double height, byte bCrsType, int coord_type_from_ui, float alt_offset, float roll, float pitch, float yaw, float scalex, float scaley, float scalez);
	public static native int LoadAndGet3dsFileCoordType(byte[] sz3dsFile);
	public static native boolean DecodeAltituteImg(byte[] szImgFile, VcAltCenterPoint point);
	public static native boolean DecodeAltituteSrtm(byte[] szImgFile);
	public static native boolean DecodeAltituteSrtmMiniZ(byte[] szImgFile, VcAltCenterPoint point);

	public static native int GetSearchClassL(int search_type, byte[] searchword_utf, long pos_v1,long rgn_ptr, int pos_d, int rgn_len, long pFilterFd);
	public static native boolean GetSearchClassNext(int search_type, int search_limit, int search_period_ms, int is_travel_route);
	public static native SearchClass GetSearchClassResult();
	public static native VcLatLngLv GetSrhClassLatlng(long pUser,long pos, int searchType, int SearchTypeLen);
	/**
	 * The int array and its size are passed separately, so the size should stay within the array's
	 * length; the String result is built by native code.
	 */
	public static native String SendNext2(long cmdStatus, long next,int[] pcmd_date, int pcmd_size);
	public static native void SetFndInfo(long sfd,byte[] pInfo,int startIndex,int count, int nFlag,int cmd,int rcvID, boolean add, int addIndex);

	public static native void DelUnitTrack(long flag);
	public static native void ChgUnitTrackShow(long flag);
	/**
	 * This is the widest comparison variant, adding object sub-type ints, a picture flag and an
	 * opaque long to the shared parameters of the other DiffObjHashItemTwo declarations.
	 */
	public static native boolean DiffObjHashItemTwo5(VcObjHashItem tHash, VcObjHashItem sHash, int nSrvObjId, int can_use_local_userID_to_read,
			int nOvOstSubTypeUserCad, int nOvOstSubTypeUserSign, int nOvOstSubTypeUserPic, boolean bContainPic, long pWndVer, boolean bMaskSrvID);

	public static native int AddCommonCoordList(byte[] coordList, boolean bUseUtf);
	public static native byte[] CreateNumberImg(int num, int color, int size);
	public static native void DbCleanBbsCache();
	public static native byte[] DbGetAdvert();
	public static native BbsTree[] DbGetBbsTree(int[] pNum);
	public static native void DbResetSrhHistory();
	public static native int DebugLevel(boolean bSet, int level);
	public static native int DelCommonCoord(VcCrsNode pCrs);
	public static native void DelFixObjItemById(int id);
	public static native boolean DiffObjHashItemTwo3(VcObjHashItem tHash, VcObjHashItem sHash, int nSrvObjId, int can_use_local_userID_to_read, long sfd);
	public static native boolean GetBDbgMode();
	public static native int GetCGCS2000_3Degree_OR_UTM_EPSG(double lat, double lng);
	public static native int GetCSendFndDirType(long s);
	public static native String GetDeviceName(long ost, boolean[] pbOnline);
	public static native VcMapTypeSdbIndex[] GetMapTypeSdbIndex();
	public static native boolean GetMeSta(double[] pLatLng, int[] pInfo);
	public static native String GetOstDeviceName(VcOstDevInfo pOdi);
	public static native String GetShapePrjStr(String prjFile);
	public static native VcSysCrs GetSysCrsNameWkid(VcSysCrs pSysCrs);
	public static native int GetSysCrsType(VcSysCrs pSysCrs);
	public static native int GetTmpRouteInfoNum();
	public static native UnitLlStatus GetUnitLlStatus(long unitId, int idx);
	public static native UnitLlSumary GetUnitLlSumary(long unitId);
	public static native void InitDxfBox();
	public static native String IsRegNameInvalid(byte[] str);
	public static native int ModifyCommonCoord(VcCrsNode pCrs, byte[] name);
	public static native boolean RequestMap(int map_type, int x, int y, int z, boolean bForce);
	public static native int SendAddUnitCmd(UnitAdd unit);
	public static native int SendAttaBufInfo(VcObjHashItem src_hi, VcObjHashItem phi, boolean bDownloadOnly, boolean bUseFd, long sfd, int srv_id);
	public static native int SendBbsReply(long title_id, byte[] content, long pvUser);
	/**
	 * The data goes in as a long together with a length, not as a Java array, so it must already
	 * refer to native memory the native side can read.
	 */
	public static native void SendCmd(int cmd, int cmdSub, long data, int len, long sfd);
	public static native int SendDelUnitCmd(long unitId, long pvUser);
	public static native long SendGetNewVersionDateCmd(int type, int ver, int flag);
	public static native boolean SendPrepare(long ost, long fd, int flag, long sfd);
	/**
	 * The position travels in a double array while speed, direction and the rest go by value; the
	 * array must hold as many entries as native code reads.
	 */
	public static native boolean SetMeSta(double[] pLatLng, int speed, int direction, int altitude, int accuracy, int satellites, double tm, boolean bValid);
	public static native void SetTmpMapSign(long sfd, long pvParam, int type, int idx, double scale, int color, int size, int flag, boolean bShow);
	public static native void SetTmpMapTrack(long sfd, long pvParam, int type, int idx, double width, boolean bArrow, boolean bClose, int color, boolean bShow);
	/**
	 * Takes a path as a Java String and returns a String, so both conversions happen in native
	 * code.
	 */
	public static native String doPathWrTest(String path);
	public static native void freePrjTree();
	public static native void freePrjTreeSrh();
	public static native boolean psmObjIsNull(long psm);
	public static native int AddWeatherCityNameBySub(int selectedCode);
	public static native boolean ChangeSignState(int nType, int index, int nState);
	public static native void DBGetStocks(int nValue, boolean bFlag);
	public static native UnitLlCount[] DbGetUnitLlCount(long unitId, int startTime, int endTime, int trackType, int statusFilter, int mapType);
	public static native DbUnitRailAlert[] DbGetUnitMsg(long unitId, int startMillis, int endMillis, int nValue);
	public static native void DbSetAdvise(byte[] buf);
	public static native FndList[] GetFndList();
	public static native void GetLatlngFromBaiduCoord(float x, float y, boolean bFlag, double[] dArray);
	public static native double[] GetMapRouteLatLngMode(int index, int[] nArray);
	public static native byte[] GetNavAudioBuf(boolean bGpsOk, int[] nArray);
	public static native void GetRouteDirectionSubSubs(int nTmpIndex, int i, int j, byte[] bbTitle);
	public static native int GetRouteDirectionSubs(int nTmpIndex, int i, byte[] bbTitle);
	public static native int GetRouteDirections(int nTmpIndex, byte[] bbTitle);
	public static native boolean GetSignTypeItemInfo(int j, int i, byte[] bufNearName, byte[] bufDesc, int[] vLv);
	public static native boolean GetSignTypeNumInfo(int[] vTp);
	public static native int GetStocksUpdateTime(int nValue);
	public static native UnitList[] GetUnitList();
	public static native UserInfo GetUserInfo();
	public static native void GetWeatherForeAsyn(byte[] buf, int nValue);
	public static native WeatherForecast[] GetWeatherForeInfo();
	public static native int InsertCurStocksVisitCode(int selectedCode);
	public static native boolean IsTmpIndex(int index);
	/**
	 * The int array passed last can be filled by native code with the result, since the method
	 * returns nothing itself.
	 */
	public static native void LngLatToPixel(double dValue, double dValue2, int iLevel, int iMapType, boolean bFlag, int[] pixel);
	public static native void SetMercatorCoordType(VcShpPrj oShpPrj, VcMercatorArgv oMerArgv);
	public static native VcLatLngLv SetTmpMapArea(MapArea ma);
	public static native boolean SrhUnitLlHistory(long unitId, int startTime, int endTime, boolean bFlag);
	public static native int getIntH(int idMap);
	public static native int getIntL(int idMap);
	public static native int getTrackPubKeyLen();
	public static native void AddTmpMapSign(double lng, double lat, byte[] pTitleScan, byte[] pNote, int nValue);
	public static native void GetWeatherRealAsyn(byte[] cityName);
	/**
	 * Passes a single object together with an array of MapArea objects; native code walks the
	 * array itself, so its length is the array's own.
	 */
	public static native void SendSetUnitCmd(UnitArea unitArea, MapArea[] mapAreas);
	public static native void SendSetUnitMoveAlertCmd(UnitMoveAlert alert);
	public static native void SetDebugLogcat(boolean bDebugLogcat);
	/**
	 * Returns a VcLatLngLv object built in native code from the given long and int values.
	 */
	public static native VcLatLngLv SetUnitLlTmpTrack(long unitId, int idLog, int trackType, int sidx, int eidx, int mapType);
}
