/*
 * Provides a single EventBus with DebugLogData already subscribed, plus static debug helpers. Each
 * debug call turns a message and an optional throwable into one TYPE_DEBUG event posted on that
 * bus, then writes the same text to Ulog.
 */
package com.qx.wz.common.eventbus;

import android.text.TextUtils;

import com.qx.wz.common.util.Ulog;
import com.qx.wz.external.eventbus.EventBus;

import java.io.PrintWriter;
import java.io.StringWriter;

/**
 * 事件总线
 */
public class PopEventBus extends EventBus {

    private static volatile PopEventBus defaultInstance = null;

    private PopEventBus() {
    }

    /**
     * 获取事件总线，并且默认注册到 DebugLogData 进行管理
     *
     * @return 事件总线单例
     */
    public static PopEventBus getDefault() {
        if (defaultInstance == null) {
            synchronized (PopEventBus.class) {
                if (defaultInstance == null) {
                    PopEventBus bus = new PopEventBus();
                    // Subscribing before assigning the volatile field means any caller that sees
                    // the bus sees DebugLogData already registered.
                    bus.register(DebugLogData.getDefault());
                    defaultInstance = bus;
                }
            }
        }
        return defaultInstance;
    }

    /**
     * 输出调试日志，并且使用事件管理来刷新页面、日志
     *
     * @param msg 日志内容
     */
    public static void debug(String msg) {
        debug(msg, null);
    }

    /**
     * 输出异常日志，并且使用事件管理来刷新页面、日志
     *
     * @param e 异常
     */
    public static void debug(Throwable e) {
        debug(null, e);
    }

    /**
     * 输出调试日志，并且使用事件管理来刷新页面、日志
     *
     * @param msg 日志内容
     * @param e   异常
     */
    public static void debug(String msg, Throwable e) {
        // Text is msg plus a newline, then the stack trace; with an empty msg and a null e an
        // empty message is posted, and DebugLogData drops it.
        StringBuilder logMsg = new StringBuilder();
        if (!TextUtils.isEmpty(msg)) {
            logMsg.append(msg);
            logMsg.append("\n");
        }

        if (e != null) {
            StringWriter buf = new StringWriter();
            e.printStackTrace(new PrintWriter(buf));
            logMsg.append(buf.toString());
        }

        // Built with new rather than MessageEventFactory, and stamped with the current time.
        getDefault().post(new MessageEvent(MessageEvent.TYPE_DEBUG, logMsg.toString()));

        if (e == null) {
            Ulog.i("PopEventBus", msg);
        } else {
            Ulog.e("PopEventBus", msg, e);
        }

    }

}
