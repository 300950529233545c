// Stand-in for the QX SDK's bundled event bus (com.qx.wz.external.eventbus, a repackaged
// greenrobot EventBus that no registry serves under this package): only what the app's copy of
// the SDK uses.
package com.qx.wz.external.eventbus;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.List;

/**
 * Delivers each posted event, on the posting thread, to every registered subscriber method
 * (annotated {@link Subscribe}) whose parameter type accepts it.
 */
public class EventBus {

	private final List<Object[]> subscriptions = new ArrayList<>();

	public synchronized void register(Object subscriber) {
		for (Method m : subscriber.getClass().getMethods()) {
			if (m.isAnnotationPresent(Subscribe.class) && m.getParameterTypes().length == 1) {
				subscriptions.add(new Object[] { subscriber, m });
			}
		}
	}

	public void post(Object event) {
		List<Object[]> targets;
		synchronized (this) {
			targets = new ArrayList<>(subscriptions);
		}
		for (Object[] s : targets) {
			Method m = (Method) s[1];
			if (!m.getParameterTypes()[0].isInstance(event)) continue;
			try {
				m.invoke(s[0], event);
			} catch (IllegalAccessException e) {
				throw new IllegalStateException(e);
			} catch (InvocationTargetException e) {
				throw new RuntimeException(e.getCause());
			}
		}
	}
}
