package app.ui.span;

import android.os.Bundle;
import android.view.accessibility.AccessibilityNodeInfo;

/**
 * The accessibility node a clickable span belongs to; actions are performed on it.
 */
public class AccessibilityNode {
	private final AccessibilityNodeInfo info;

	public AccessibilityNode(AccessibilityNodeInfo info) {
		this.info = info;
	}

	public boolean performAction(int action, Bundle arguments) {
		return info.performAction(action, arguments);
	}
}
