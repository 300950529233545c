/*
 * Declares one callback method receiving the bSame and bAutoClose flags.
 */
package com.aldador.aldadorMap;

//名称检查callback接口
interface SameSignLister
{
	void SameSignCallback(boolean bSame,boolean bAutoClose);
}
