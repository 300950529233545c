/*
 * Plain mutable holder of lengths, record counts and thread flags.
 */
package com.aldador.aldadorMap;

class DbDataReductionArg
{
	long nReductionLen;
	long nReductionReleaseLen;
	int nDealRec;
	int nReductionRec;
	int nTotalRec;
	boolean bGetSummary;
	int nErrFile;

	int bThreadRun;
	int iThreadExitFlag;
	long nReductionNeedSpace;
};
