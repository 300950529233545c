package com.billy.android.swipe;

import android.app.Activity;
import android.app.Application;
import android.os.Bundle;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.Window;

import androidx.appcompat.view.WindowCallbackWrapper;

/**
 * Stand-in for the SmartSwipe library's swipe-back (not served by the registry): in every activity
 * that the filter accepts, a swipe that starts near the left edge slides the window to the right,
 * and released past a third of its width it finishes the activity.
 */
public class SmartSwipeBack {

	/** Decides per activity whether swiping back is allowed. */
	public interface ActivitySwipeBackFilter {
		boolean onFilter(Activity activity);
	}

	/** Swipe-back for the activities that filter accepts (all when it is null), from a left edge of edgeSize pixels. */
	public static void activitySlidingBack(Application application, ActivitySwipeBackFilter filter, int edgeSize) {
		application.registerActivityLifecycleCallbacks(new Application.ActivityLifecycleCallbacks() {
			@Override
			public void onActivityCreated(Activity activity, Bundle savedInstanceState) {
				if (filter == null || filter.onFilter(activity)) {
					Window window = activity.getWindow();
					window.setCallback(new EdgeSwipe(window.getCallback(), activity, edgeSize));
				}
			}

			@Override
			public void onActivityStarted(Activity activity) {
			}

			@Override
			public void onActivityResumed(Activity activity) {
			}

			@Override
			public void onActivityPaused(Activity activity) {
			}

			@Override
			public void onActivityStopped(Activity activity) {
			}

			@Override
			public void onActivitySaveInstanceState(Activity activity, Bundle outState) {
			}

			@Override
			public void onActivityDestroyed(Activity activity) {
			}
		});
	}

	/** Watches the touches of one activity's window for a swipe from the left edge. */
	private static class EdgeSwipe extends WindowCallbackWrapper {
		private final Activity activity;
		private final int edgeSize;
		private final int touchSlop;
		private float downX;
		private boolean tracking;
		private boolean dragging;

		EdgeSwipe(Window.Callback callback, Activity activity, int edgeSize) {
			super(callback);
			this.activity = activity;
			this.edgeSize = edgeSize;
			touchSlop = ViewConfiguration.get(activity).getScaledTouchSlop();
		}

		@Override
		public boolean dispatchTouchEvent(MotionEvent event) {
			View decor = activity.getWindow().getDecorView();
			switch (event.getActionMasked()) {
			case MotionEvent.ACTION_DOWN:
				downX = event.getX();
				tracking = downX < edgeSize;
				dragging = false;
				break;
			case MotionEvent.ACTION_MOVE:
				if (tracking && !dragging && event.getX() - downX > touchSlop) {
					// The views under the finger lose this gesture.
					dragging = true;
					MotionEvent cancel = MotionEvent.obtain(event);
					cancel.setAction(MotionEvent.ACTION_CANCEL);
					super.dispatchTouchEvent(cancel);
					cancel.recycle();
				}
				if (dragging) {
					decor.setTranslationX(Math.max(0, event.getX() - downX));
					return true;
				}
				break;
			case MotionEvent.ACTION_UP:
			case MotionEvent.ACTION_CANCEL:
				tracking = false;
				if (dragging) {
					dragging = false;
					if (event.getActionMasked() == MotionEvent.ACTION_UP && decor.getTranslationX() > decor.getWidth() / 3f)
						activity.finish();
					else
						decor.setTranslationX(0);
					return true;
				}
				break;
			}
			return super.dispatchTouchEvent(event);
		}
	}
}
