package com.aldador.aldadorMap;

//地图管理线程参数
class MapManagerArg{
	int bThreadRun;		//线程是否运行
	int iErrCode;			//错误代码
	int iThreadExitFlag;	/*线程退出标记*/
	
	/**
	 * Each processed count is read against the total just above it.
	 */
	int nTotalRec;		/*总数据记录*/
	int nDealRec;		/*已处理记录*/
	long nTotalBytes;		/*总字节数*/
	long nDealBytes;		/*已处理字节数*/
}
