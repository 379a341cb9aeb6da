/*
 * Stand-in for EqualizerView (not served here): three bars that move while animating and lie
 * flat when stopped.
 */
package eu.gsottbauer.equalizerview;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.os.SystemClock;
import android.util.AttributeSet;
import android.view.View;

/**
 * This stub draws fixed orange bars, grey when stopped, and reads no custom XML attributes, unlike
 * the library, which takes bar colour and duration from them.
 */
public class EqualizerView extends View {

    private final Paint paint = new Paint();
    private int duration = 1000;
    private boolean animating;

    public EqualizerView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setAnimationDuration(int duration) {
        this.duration = Math.max(duration, 1);
    }

    public void animateBars() {
        animating = true;
        invalidate();
    }

    public void stopBars() {
        animating = false;
        invalidate();
    }

    public boolean isAnimating() {
        return animating;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        float barWidth = getWidth() / 5f;
        float phase = (SystemClock.uptimeMillis() % duration) / (float) duration;
        paint.setColor(animating ? Color.rgb(255, 111, 0) : Color.LTGRAY);
        for (int i = 0; i < 3; i++) {
            double level = animating ? 0.55 + 0.45 * Math.sin(2 * Math.PI * (phase + i / 3.0)) : 0.15;
            float top = (float) (getHeight() * (1 - level));
            canvas.drawRect(barWidth * (2 * i), top, barWidth * (2 * i + 1), getHeight(), paint);
        }
        if (animating) postInvalidateDelayed(50);
    }
}
