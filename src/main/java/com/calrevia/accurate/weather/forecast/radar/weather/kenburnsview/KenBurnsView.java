/*
 * Animates the image matrix from onDraw itself: each draw works out scale and offset from the time
 * since construction and asks for another frame. The motion runs only while a drawable of non-zero
 * size is set and the view has a size.
 */
package com.calrevia.accurate.weather.forecast.radar.weather.kenburnsview;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.drawable.Drawable;
import android.os.SystemClock;
import android.util.AttributeSet;
import android.widget.ImageView;

/**
 * An image that fills the view and slowly zooms and pans back and forth (the Ken Burns effect).
 */
public class KenBurnsView extends ImageView {

    private static final long DURATION = 10000;
    private static final float MAX_ZOOM = 1.2f;
    private final Matrix matrix = new Matrix();
    private final long startTime = SystemClock.uptimeMillis();

    public KenBurnsView(Context context) {
        this(context, null);
    }

    public KenBurnsView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setScaleType(ScaleType.MATRIX);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        Drawable drawable = getDrawable();
        if (drawable != null && drawable.getIntrinsicWidth() > 0 && drawable.getIntrinsicHeight() > 0
                && getWidth() > 0 && getHeight() > 0) {
            // 0 -> 1 -> 0 over two durations.
            float phase = ((SystemClock.uptimeMillis() - startTime) % (2 * DURATION)) / (float) DURATION;
            // Folds the phase into a triangle wave; at 15 s the phase is 1.5 and progress is 0.5.
            float progress = phase <= 1 ? phase : 2 - phase;
            // Centre-crop base scale: the larger ratio makes the image cover both sides, then zoom
            // adds up to 20% at full progress.
            float cover = Math.max(getWidth() / (float) drawable.getIntrinsicWidth(),
                    getHeight() / (float) drawable.getIntrinsicHeight());
            float scale = cover * (1 + (MAX_ZOOM - 1) * progress);
            // Moves from the full negative overflow at progress 0 to half of it at progress 1,
            // panning from right-aligned to centred; vertically the image stays centred.
            float dx = (getWidth() - drawable.getIntrinsicWidth() * scale) * (1 - progress / 2);
            float dy = (getHeight() - drawable.getIntrinsicHeight() * scale) / 2;
            matrix.setScale(scale, scale);
            matrix.postTranslate(dx, dy);
            setImageMatrix(matrix);
            postInvalidateOnAnimation();
        }
        super.onDraw(canvas);
    }
}
