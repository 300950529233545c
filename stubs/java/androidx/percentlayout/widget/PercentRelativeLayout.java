/*
 * Turns children's margin fractions into pixels from the measure spec sizes before each
 * RelativeLayout measure.
 */
package androidx.percentlayout.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.RelativeLayout;

/**
 * Stand-in for androidx percentlayout's PercentRelativeLayout, which no registry here serves:
 * a RelativeLayout whose children's margins may be given as fractions of its own size.
 */
public class PercentRelativeLayout extends RelativeLayout {
	public PercentRelativeLayout(Context context) {
		super(context);
	}

	public PercentRelativeLayout(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		int width = MeasureSpec.getSize(widthMeasureSpec);
		int height = MeasureSpec.getSize(heightMeasureSpec);
		for (int i = 0; i < getChildCount(); i++) {
			View child = getChildAt(i);
			// Unlike the library, this stub doesn't override generateLayoutParams, so XML-inflated
			// children keep RelativeLayout params and get no fractions.
			if (child.getLayoutParams() instanceof LayoutParams)
				((LayoutParams) child.getLayoutParams()).info.apply((LayoutParams) child.getLayoutParams(), width, height);
		}
		super.onMeasure(widthMeasureSpec, heightMeasureSpec);
	}

	/** Margins as fractions of the parent's size; a negative fraction leaves the margin alone. */
	public static class PercentLayoutInfo {
		public float leftMarginPercent = -1f;
		public float topMarginPercent = -1f;
		public float rightMarginPercent = -1f;
		public float bottomMarginPercent = -1f;

		void apply(MarginLayoutParams params, int width, int height) {
			if (leftMarginPercent >= 0)
				params.leftMargin = Math.round(width * leftMarginPercent);
			if (topMarginPercent >= 0)
				params.topMargin = Math.round(height * topMarginPercent);
			if (rightMarginPercent >= 0)
				params.rightMargin = Math.round(width * rightMarginPercent);
			if (bottomMarginPercent >= 0)
				params.bottomMargin = Math.round(height * bottomMarginPercent);
		}
	}

	public static class LayoutParams extends RelativeLayout.LayoutParams {
		final PercentLayoutInfo info = new PercentLayoutInfo();

		public LayoutParams(int width, int height) {
			super(width, height);
		}

		public PercentLayoutInfo getPercentLayoutInfo() {
			return info;
		}
	}
}
