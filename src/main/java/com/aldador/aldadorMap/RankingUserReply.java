package com.aldador.aldadorMap;

/**
 * Counts here are int, unlike the long counts in RankingAreaReply.
 */
class RankingUserReply {
	long idUser;//玩家ID
	byte[] strUser;//玩家名字
	int iPubFlag;//玩家标记 
	int nWorldFirst;
	int nSignCnt; // 个人发布总数
	int nTrackCnt; // 个人轨迹总数
	int nMeFirst;
};
