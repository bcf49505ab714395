/*
 * Clips the view's drawing to a rounded rectangle that covers the whole view. The corner radius is
 * fixed in dp and turned into pixels once, at construction; onSizeChanged rebuilds the clip path
 * for each new size, and onDraw applies it around the ImageView's own drawing.
 */
package com.talvitix.checkup.views;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Path;
import android.graphics.RectF;
import android.os.Build;
import android.util.AttributeSet;
import android.widget.ImageView;

/**
 * ImageView that draws its image with rounded corners of a fixed radius.
 */
public class RoundishImageView extends ImageView {

    private static final float CORNER_RADIUS_DP = 8f;

    private final Path mClipPath = new Path();
    private final RectF mRect = new RectF();
    private float mCornerRadius;

    public RoundishImageView(Context context) {
        super(context);
        init();
    }

    public RoundishImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    private void init() {
        // Example: at density 2.0 the 8 dp radius becomes 16 px.
        mCornerRadius = CORNER_RADIUS_DP * getResources().getDisplayMetrics().density;
        // Canvas.clipPath needs a software layer before API 18.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.JELLY_BEAN_MR2) {
            setLayerType(LAYER_TYPE_SOFTWARE, null);
        }
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        mRect.set(0, 0, w, h);
        mClipPath.reset();
        mClipPath.addRoundRect(mRect, mCornerRadius, mCornerRadius, Path.Direction.CW);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        // Saving first lets restoreToCount drop the clip, so drawing after this view's is not
        // clipped.
        int save = canvas.save();
        canvas.clipPath(mClipPath);
        super.onDraw(canvas);
        canvas.restoreToCount(save);
    }
}
