/*
 * Plain package-private record of one message's fields, with no behaviour; text is kept as raw
 * bytes.
 */
package com.aldador.aldadorMap;

class OSrvAdvertInfo
{
	int 	idMsg;
	int 	idNextMsg;
	int 	idPrevMsg;
	byte[]	strTitle;
	byte[]	strTxt;
	int		iExtType;
	int		iExtSize;
	int		tRecv;
	int		bDataOk;
};
