/*
 * Carries one bus message: an int type code, text, an optional extra object and a millisecond
 * timestamp. The setters return the event so MessageEventFactory can fill a pooled instance in one
 * chain, and clear resets it before reuse.
 */
package com.qx.wz.common.eventbus;

import com.qx.wz.common.util.PublicLib;

/**
 * 事件总线统一管理的消息，主要用于收集各个版块消息，进行统一日志渲染
 */
public class MessageEvent {
    /**
     * DebugLogData reacts only to TYPE_DEBUG; events built from an extra object alone keep type 0.
     */
    public static final int TYPE_LOG_UPLOAD = 10;
    public static final int TYPE_NETWORK_FLOW = 11;
    public static final int TYPE_DEBUG = 1;

    private Object extra;
    private int type;
    private String message;
    // 事件触发时间
    private long time;

    public MessageEvent() {
        this(0);
    }

    /**
     * Zeroes every field so a released event carries nothing into its next use.
     */
    public void clear() {
        this.type = 0;
        this.message = null;
        this.extra = null;
        this.time = 0;
    }

    public Object getExtra() {
        return this.extra;
    }

    public String getMessage() {
        return this.message;
    }

    public long getTime() {
        return this.time;
    }

    public int getType() {
        return this.type;
    }

    public MessageEvent setExtra(final Object extra) {
        this.extra = extra;
        return this;
    }

    public MessageEvent setMessage(final String message) {
        this.message = message;
        return this;
    }

    public MessageEvent setTime(final long time) {
        this.time = time;
        return this;
    }

    public MessageEvent setType(final int type) {
        this.type = type;
        return this;
    }

    public MessageEvent(final int type) {
        this(type, null);
    }

    public MessageEvent(final int type, final String message) {
        this(type, message, null);
    }

    public MessageEvent(final int type, final String message, final Object extra) {
        this.type = type;
        this.message = message;
        this.extra = extra;
        this.time = System.currentTimeMillis();
    }

    /**
     * Unlike the other constructors, this one leaves time at 0 as well as type.
     */
    public MessageEvent(final Object extra) {
        this.extra = extra;
    }

    public MessageEvent(final Object extra, final String message) {
        this.extra = extra;
        this.message = message;
        this.time = System.currentTimeMillis();
    }

    /**
     * A null throwable leaves message null; otherwise the text comes from
     * PublicLib.getThrowableMsg.
     */
    public MessageEvent(final Object extra, final Throwable throwable) {
        this.extra = extra;
        if (throwable != null) {
            this.message = PublicLib.getThrowableMsg(throwable);
        }

        this.time = System.currentTimeMillis();
    }

}
