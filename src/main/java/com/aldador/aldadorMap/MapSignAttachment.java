package com.aldador.aldadorMap;

/**
 * pData is a long value, not a Java array; its length is kept separately in nDataLen.
 */
class MapSignAttachment {
	int nReference;
	
	long idAtta;//附件ID
	int tCreate;//创建时间
	int tModify;//修改时间
	byte[] strName;//附件名
	byte[] strExtTypeName;//扩展数据类型
	int nDataLen;//数据部分长度
	long pData;//数据部分
}
