/*
 * Draws full-width, nearly opaque white horizontal lines, one for each fraction in values strictly
 * between 0 and 1, at that fraction of the view's height. setGhvd stores the fractions and
 * triggers a redraw.
 */
package com.aldador.aldadorMap;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.View;

public class GeHisToolView extends View {
    /**
     * Kept by reference, so later changes to the caller's array appear on the next draw.
     */
    private double[] values;

    final Paint paint=createPaint();

	RectF rect=new RectF();
    public GeHisToolView(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
    }

    public GeHisToolView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    public GeHisToolView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public GeHisToolView(Context context) {
        super(context);
    }
	Paint createPaint(){
		
		// Flags 0 means no antialiasing; the 0.5 width is replaced with 2 in onDraw whenever there
		// are values to draw.
		Paint paint = new Paint(0);
		paint.setStrokeWidth(0.5f);
		return paint;
	}
	@Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);
		if(isInEditMode())return;
	    Paint p = paint ;
   	    int w = getWidth(), h = getHeight();
   	    p.setStyle(Paint.Style.STROKE);
   	    p.setColor(0xF0FFFFFF);
   	    if(values!=null&&values.length != 0){
   	    	p.setStrokeWidth(2);
            float[] lines = new float[values.length*4];
            for (int i = 0; i < values.length; i++) {
				// Values of 0 or less and 1 or more are skipped, leaving their four slots at 0.
				if(values[i]<=0||values[i]>=1)
                    continue;
                lines[i*4]= 0;
                lines[i*4+2]= w-1;
                // keep the line 10px away from the top and bottom edges
                double value=h*values[i];
                // Shifted by 10 rather than clamped: with h 200, 0.03 gives 6 and is drawn at 16,
                // 0.97 gives 194 and is drawn at 184, and 0.5 stays at 100.
                if(value<=10.0){
                	value+=10;
                }else if(value>=h-10){
                	value-=10;
                }
                lines[i*4+1]=lines[i*4+3]= (float)value;

            }
   	    	canvas.drawLines(lines, p);
   	    }
	}

    public void setGhvd(double[] values) {
        this.values=values;
        invalidate();
    }
}
