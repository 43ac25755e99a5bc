// Local stand-in for a ripple-pulse layout library (startPulse/stopPulse), which is not served.
package com.ripplepulse;

import android.animation.ValueAnimator;
import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.widget.RelativeLayout;

/** A RelativeLayout that draws a growing, fading ring behind its children while pulsing. */
public class RipplePulseLayout extends RelativeLayout {
    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private ValueAnimator animator;
    private float fraction;

    public RipplePulseLayout(Context context) {
        this(context, null);
    }

    public RipplePulseLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        paint.setColor(0xFF00897B);
        setWillNotDraw(false);
    }

    public void startPulse() {
        if (animator != null) return;
        animator = ValueAnimator.ofFloat(0f, 1f);
        animator.setDuration(1000);
        animator.setRepeatMode(ValueAnimator.RESTART);
        animator.setRepeatCount(ValueAnimator.INFINITE);
        animator.addUpdateListener(a -> {
            fraction = (float) a.getAnimatedValue();
            invalidate();
        });
        animator.start();
    }

    public void stopPulse() {
        if (animator != null) {
            animator.cancel();
            animator = null;
        }
        invalidate();
    }

    public boolean isPulsing() {
        return animator != null;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        if (animator == null) return;
        paint.setAlpha((int) (128 * (1 - fraction)));
        float radius = Math.min(getWidth(), getHeight()) / 2f * fraction;
        canvas.drawCircle(getWidth() / 2f, getHeight() / 2f, radius, paint);
    }
}
