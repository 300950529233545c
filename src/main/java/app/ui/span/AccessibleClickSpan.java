/*
 * Turns a click on a text span into an action on a host node, passing this span's id in a bundle.
 */
package app.ui.span;

import android.os.Bundle;
import android.text.style.ClickableSpan;
import android.view.View;

public final class AccessibleClickSpan extends ClickableSpan {
    private final int spanId;
    private final AccessibilityNode host;
    private final int actionId;

    public AccessibleClickSpan(int spanId, AccessibilityNode host, int actionId) {
        this.spanId = spanId;
        this.host = host;
        this.actionId = actionId;
    }

    @Override
    public void onClick(View view) {
        // Each click builds a new Bundle, so the id key carries only this span's spanId.
        Bundle bundle = new Bundle();
        bundle.putInt("ACCESSIBILITY_CLICKABLE_SPAN_ID", this.spanId);
        this.host.performAction(this.actionId, bundle);
    }
}
