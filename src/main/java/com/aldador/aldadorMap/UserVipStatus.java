package com.aldador.aldadorMap;

import java.io.Serializable;

/**
 * Keep serialVersionUID unchanged so that serialized instances stay readable after compatible
 * field changes.
 */
class UserVipStatus implements Serializable
{
	private static final long serialVersionUID = 8109071275395892280L;
	
	long idUser;			/* 用户帐号 */
	int iMacSn;			/* MAC序号 */
	int iOpTime;
	int iUpTime;			/* 更新时间 */
	int iVipType;			/* vip 帐号类型 */
	int iVipLevel;			/* vip等级 */
	int iVipFlag;			/* vip标识 */
	int iVipTime;			/* vip时间 */
	int iBindCnt;		/* 帐号已绑定设备个数 */
	int iBindLimit;		/* 帐号可绑定设备个数限制 */
	int iVipDelBindScore;
	int iVipUpgradeScore;		/* 升级vip的积分 */
	int iVipUpgradeOb;	    /* 升级vip的OB币 */
	int iMyOb;				/* 我的OB币 */
	int iMyIob;				/* 我的内部OB币 */
	int iMyScore;		/* 我的积分 */
	byte []strMacName;	/* 设备名称 */
}
