/*
 * Reply record of per-area ranking figures held as longs, plus the top contributor's id and name
 * bytes, a map ID and a publish flag.
 */
package com.aldador.aldadorMap;

class RankingAreaReply {
	long idMaxContribute; // 当前区域最大贡献者
	long iPileupScore;
	long iPileupOb;
	long iPileupIob;
	long iTotalContribute; // 当前区域总贡献值
	long nSignCnt; // 区域总发布数
	long nWorldFirst;
	long nMeFirst;
	byte[] strUser;//当前区域最大贡献者名字
	int idMap;
	int iPubFlag;//当前区域最大贡献者标记 
};
