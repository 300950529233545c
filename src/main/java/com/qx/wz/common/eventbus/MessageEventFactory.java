/*
 * Hands out MessageEvent objects from a shared ObjectPool instead of constructing them, and takes
 * them back. Every obtain overload funnels into the private one, which fills type, message, extra
 * and the current time.
 */
package com.qx.wz.common.eventbus;

import com.qx.wz.common.util.ObjectPool;
import com.qx.wz.common.util.PublicLib;

public class MessageEventFactory {

    private static ObjectPool<MessageEvent> sPool = new ObjectPool<>();

    public static MessageEvent obtain(final int type) {
        return obtain(type, null);
    }

    /**
     * The event is cleared before going back to the pool, so a caller must not use it after
     * release.
     */
    public static void release(final MessageEvent event) {
        if (event == null) {
            return;
        }
        event.clear();
        sPool.release(event);
    }

    public static MessageEvent obtain(final int type, final String message) {
        return obtain(type, message, null, null);
    }

    public static MessageEvent obtain(final Object extra) {
        return obtain(0, null, extra, null);
    }

    public static MessageEvent obtain(final Object extra, final String message) {
        return obtain(0, message, extra, null);
    }

    public static MessageEvent obtain(final Object extra, final Throwable throwable) {
        return obtain(0, null, extra, throwable);
    }

    private static MessageEvent obtain(final int type, final String message,
                                       final Object extra, final Throwable throwable) {
        final MessageEvent event = sPool.get(MessageEvent.class);

        String msg = message;
        // A throwable's text replaces the message; the extra-based overloads pass type 0, which
        // DebugLogData ignores.
        if (throwable != null) {
            msg = PublicLib.getThrowableMsg(throwable);
        }

        event.setType(type).setMessage(msg).setExtra(extra)
                .setTime(System.currentTimeMillis());
        return event;
    }

}
