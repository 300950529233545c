package com.aldador.aldadorMap;

/**
 * nMaxNewSign is an int while the other counters are long; converting between them can overflow.
 */
class MapPubInfo {
	int iMapID;//当前MapID
	int iLevel;//当前地图层级
	long nPileUpScore;
	long nPileUpOb;
	long nPileUpIob;
	long idMaxContributeUser;//当前区域最大贡献者
	byte[] strMaxContributeUser;//当前区域最大贡献者名字
	long nTotalContribute;//当前区域总贡献值
	int iMaxContributeUserPubFlag;
	long idMaxNewSign;//当前区域最新发布人
	byte[] strMaxNewSignUser;//当前区域最新发布人名字
	int nMaxNewSign;//当前区域最新发布数量
	int iMaxNewSignUserPubFlag;
	long nWorldFirst;
	long nSignCnt;//区域总发布数
};
