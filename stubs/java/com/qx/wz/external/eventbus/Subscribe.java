// Stand-in for the QX SDK's bundled event bus (com.qx.wz.external.eventbus, a repackaged
// greenrobot EventBus that no registry serves under this package): only what the app's copy of
// the SDK uses.
package com.qx.wz.external.eventbus;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

/**
 * Marks a one-argument public method that receives the events posted to an {@link EventBus}.
 */
@Retention(RetentionPolicy.RUNTIME)
@Target(ElementType.METHOD)
public @interface Subscribe {
}
