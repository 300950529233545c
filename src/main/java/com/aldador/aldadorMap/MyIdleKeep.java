/*
 * Idle handler that logs its tag and thread id each time its queue goes idle; returning true keeps
 * it registered.
 */
package com.aldador.aldadorMap;

import android.os.MessageQueue;
import android.util.Log;

import com.aldador.aldadorLib.IL;

class MyIdleKeep implements MessageQueue.IdleHandler  //保持线程活动
{
	String ssPre = null;
	
	MyIdleKeep( String ss )
	{
		ssPre = ss;
	}
	@Override
	public boolean queueIdle()
	{
        int nId = oFun.getThreadId();
        Log.e( "MyIdleKeep", IL.fmtS( "[%s] MyIdleKeep, id=%d", ssPre, nId ) );
        return true;
	}
	
}
