package com.aldador.customView.line;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.DashPathEffect;
import android.graphics.Paint;
import android.graphics.Path;
import android.util.AttributeSet;
import android.view.View;

/**
 * A tree line column: a dashed vertical line down the middle. The L and T shapes add a dashed
 * branch to the right (L: the line stops at the branch).
 */
public class VerticalDashedLineView extends View {
	protected final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);

	public VerticalDashedLineView(Context ctx) {
		this(ctx, null);
	}

	public VerticalDashedLineView(Context ctx, AttributeSet attrs) {
		super(ctx, attrs);
		float d = getResources().getDisplayMetrics().density;
		paint.setColor(Color.GRAY);
		paint.setStyle(Paint.Style.STROKE);
		paint.setStrokeWidth(d);
		paint.setPathEffect(new DashPathEffect(new float[]{3 * d, 3 * d}, 0));
	}

	/** The vertical line from the top to y. */
	protected void drawVertical(Canvas canvas, float y) {
		Path p = new Path();
		p.moveTo(getWidth() / 2f, 0);
		p.lineTo(getWidth() / 2f, y);
		canvas.drawPath(p, paint);
	}

	/** The branch from the middle to the right edge. */
	protected void drawBranch(Canvas canvas) {
		Path p = new Path();
		p.moveTo(getWidth() / 2f, getHeight() / 2f);
		p.lineTo(getWidth(), getHeight() / 2f);
		canvas.drawPath(p, paint);
	}

	@Override
	protected void onDraw(Canvas canvas) {
		drawVertical(canvas, getHeight());
	}
}
