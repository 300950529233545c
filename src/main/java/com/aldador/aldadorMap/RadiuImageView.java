/*
 * Draws an image view whose content is clipped to a rounded rectangle with a separate radius for
 * each corner. The constructors read the radii from XML attributes, onLayout stores the current
 * size, and onDraw builds the clip path from those values before the normal image drawing.
 */
package com.aldador.aldadorMap;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Path;
import android.os.Build;
import android.util.AttributeSet;

import androidx.appcompat.widget.AppCompatImageView;

public class RadiuImageView extends AppCompatImageView {

    private int radius;
    private int topLeftRadius;
    private int topRightRadius;
    private int bottomRightRadius;
    private int bottomLeftRadius;
    private float viewWidth;
    private float viewHeight;
    private int defaultRadius;

    public RadiuImageView(Context context) {
        this(context, null);
        init(context, null);
    }

    public RadiuImageView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
        init(context, attrs);
    }

    public RadiuImageView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init(context, attrs);
    }

    /**
     * Each corner defaults to 8 dp, for example 16 px at density 2. A corner still equal to that
     * default takes the general radius instead, so setting radius to 20 px alone rounds all four
     * corners by 20. A corner set explicitly to exactly 8 dp is replaced too.
     */
    private void init(Context context, AttributeSet attrs) {
        defaultRadius = oFun.dpToPx(context, 8.0f);

        // Below API 18 the view switches to software layers, because clipPath is applied in
        // onDraw.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.JELLY_BEAN_MR2) {
            setLayerType(LAYER_TYPE_SOFTWARE, null);
        }
        TypedArray typedArray = context.obtainStyledAttributes(attrs, StyleableAttrs.radiuImageViewAttrs);
        // indices into the styleable attribute array
        radius = typedArray.getDimensionPixelOffset(2, defaultRadius);
        topLeftRadius = typedArray.getDimensionPixelOffset(1, defaultRadius);
        topRightRadius = typedArray.getDimensionPixelOffset(4, defaultRadius);
        bottomRightRadius = typedArray.getDimensionPixelOffset(3, defaultRadius);
        bottomLeftRadius = typedArray.getDimensionPixelOffset(0, defaultRadius);
        if (defaultRadius == topLeftRadius) {
            topLeftRadius = radius;
        }
        if (defaultRadius == topRightRadius) {
            topRightRadius = radius;
        }
        if (defaultRadius == bottomRightRadius) {
            bottomRightRadius = radius;
        }
        if (defaultRadius == bottomLeftRadius) {
            bottomLeftRadius = radius;
        }
        typedArray.recycle();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        // The clip applies only when the opposing corners fit. With all radii 16, a 100 × 50 view
        // needs at least 32 px in each direction, so it is clipped.
        int xOffset = Math.max(topLeftRadius, bottomLeftRadius) + Math.max(topRightRadius, bottomRightRadius);
        int yOffset = Math.max(topLeftRadius, topRightRadius) + Math.max(bottomLeftRadius, bottomRightRadius);

        if (viewWidth >= xOffset && viewHeight > yOffset) {
            Path path = new Path();
            // Each corner is a quadratic curve whose control point is the view's own corner, which
            // gives a rounded rather than circular arc.
            path.moveTo(topLeftRadius, 0);
            path.lineTo(viewWidth - topRightRadius, 0);
            path.quadTo(viewWidth, 0, viewWidth, topRightRadius);
            path.lineTo(viewWidth, viewHeight - bottomRightRadius);
            path.quadTo(viewWidth, viewHeight, viewWidth - bottomRightRadius, viewHeight);
            path.lineTo(bottomLeftRadius, viewHeight);
            path.quadTo(0, viewHeight, 0, viewHeight - bottomLeftRadius);
            path.lineTo(0, topLeftRadius);
            path.quadTo(0, 0, topLeftRadius, 0);
            canvas.clipPath(path);
        }
        super.onDraw(canvas);
    }

    @Override
    protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
        super.onLayout(changed, left, top, right, bottom);
        // Stores the size used by onDraw. Before the first layout both values are 0, so nothing is
        // clipped.
        viewWidth = getWidth();
        viewHeight = getHeight();
    }

}
