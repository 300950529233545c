/*
 * Catches exceptions that no thread handled. init saves the previous default handler and installs
 * the single shared instance in its place. On a crash, handleException builds a report from the
 * exception text and up to 12 stack frames, then adds each cause with up to 5 frames, and passes
 * it as bytes to JNIOMapSrv.ExceptionExit. Because handleException returns false, the saved
 * handler then gets the crash; this class kills the process itself only when no handler was saved.
 */
package com.aldador.aldadorLib;

import android.content.Context;
import android.util.Log;

import com.aldador.aldadorMap.JNIOMapSrv;
import com.aldador.aldadorMap.oChg;

/***
 * 处理未捕获的异常，输出异常信息
 * */
public class CrashHandler implements Thread.UncaughtExceptionHandler {
	private static CrashHandler crashInstance = null;
	private CrashHandler() {		
	}	
	/**
	 * The instance is created on the first call, and later calls return the same object.
	 */
	public static CrashHandler getInstance() {  
		if (crashInstance == null) {  
			crashInstance = new CrashHandler();  
        }  
		return crashInstance;  
    }
	
	private Thread.UncaughtExceptionHandler mDefaultHandler;
	public void init(Context ctx){  
        mDefaultHandler = Thread.getDefaultUncaughtExceptionHandler();  
        Thread.setDefaultUncaughtExceptionHandler(this);  
    }
	@Override
	public void uncaughtException(Thread thread, Throwable ex) {		
		// With no saved handler, the thread waits three seconds and ignores an interrupt. It then
		// kills the process and follows with System.exit(10).
		if (!handleException(ex) && mDefaultHandler != null) {  
            mDefaultHandler.uncaughtException(thread, ex);  
        } else {  
            try {  
                Thread.sleep(3000);  
            } catch (InterruptedException e) {  
            }  
            android.os.Process.killProcess(android.os.Process.myPid());  
            System.exit(10);  
        }  
	}
	private boolean handleException(Throwable ex) {  
        if (ex == null) {  
            return false;  
        }
        /* 
         * 将出错信息发送
         * */ 
        String strInfo = "Android_aldadorMap_UI_handleException\n";
        Log.e(getClass().getSimpleName(),"Android_aldadorMap_UI_handleException");
        strInfo += getThrowableExceptionInfo(ex, 12);
        byte[] bb = oChg.SToU8(strInfo);
        JNIOMapSrv.ExceptionExit(2000, bb);
        return false;  
    } 
	/**
	 * A negative iMax lists every frame. Null frames are skipped but still count toward the limit.
	 * Example: 20 frames with iMax 12 give 12 lines, then "8 more .".
	 */
	String getThrowableExceptionInfo(Throwable ex, int iMax) {
		if (ex == null) {
			return "";
		}
		String strExcep = String.format("%s\n", ex.toString());
		StackTraceElement[] stack = ex.getStackTrace();
		if (stack == null) {
			return strExcep;
		}
		int i;
		for (i = 0; i < stack.length; i++) {
			if (iMax >= 0 && i >= iMax) {
				break;
			}
			if (stack[i] == null) {
				continue;				
			}
			strExcep += String.format("%s\n", stack[i].toString());			
		}
		if (i < stack.length) {
			strExcep += String.format("%d more .\n", stack.length - i);
		}
		strExcep += "\n";
		Throwable cause = ex.getCause();
		if (cause != null) {
			strExcep += getThrowableExceptionInfo(cause, 5);
		}
		return strExcep;
	}
}
