/*
 * Counts down whole seconds from a settable start, 3 by default, and redraws the remaining number
 * inside a dark circle. start() resets the count and posts a one-second tick on the view's
 * handler. Each tick decrements the count, then either reposts itself or, at zero, clears running
 * and calls onFinish. stop() removes a pending tick and calls onCancel only while a countdown is
 * still running.
 */
package com.ox.recorder.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.View;

/**
 * A round badge that counts down whole seconds and then calls onFinish; stop() before the end
 * calls onCancel.
 */
public class CountDownView extends View {
    private final Paint circlePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint textPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private CountDownListener listener;
    private int countDown = 3;
    private int remaining;
    private boolean running;

    private final Runnable tick = new Runnable() {
        @Override
        public void run() {
            // With countDown 3, the ticks show 2, 1 and 0, and onFinish comes with the third tick,
            // about three seconds after start().
            remaining--;
            invalidate();
            if (remaining > 0) {
                postDelayed(this, 1000);
            } else {
                running = false;
                if (listener != null) {
                    listener.onFinish();
                }
            }
        }
    };

    public CountDownView(Context context, AttributeSet attrs) {
        super(context, attrs);
        circlePaint.setColor(0xCC000000);
        textPaint.setColor(Color.WHITE);
        textPaint.setTextAlign(Paint.Align.CENTER);
    }

    public void setCountDownListener(CountDownListener listener) {
        this.listener = listener;
    }

    /**
     * Takes effect at the next start(); a countdown already running keeps its count.
     */
    public void setCountDown(int seconds) {
        countDown = seconds;
    }

    public int getRemaining() {
        return remaining;
    }

    public void start() {
        // Removing a pending tick first makes a second start() restart the count rather than run
        // two chains of ticks.
        removeCallbacks(tick);
        remaining = countDown;
        running = true;
        invalidate();
        postDelayed(tick, 1000);
    }

    public void stop() {
        removeCallbacks(tick);
        // The running flag keeps stop() from reporting a cancel after a finish or before any
        // start.
        if (running) {
            running = false;
            if (listener != null) {
                listener.onCancel();
            }
        }
    }

    @Override
    protected void onDraw(Canvas canvas) {
        float radius = Math.min(getWidth(), getHeight()) / 2f;
        canvas.drawCircle(getWidth() / 2f, getHeight() / 2f, radius, circlePaint);
        textPaint.setTextSize(radius);
        // The text size equals the radius, and the baseline sits a third of a radius below the
        // centre, so the digit appears roughly centred.
        canvas.drawText(String.valueOf(remaining), getWidth() / 2f, getHeight() / 2f + radius / 3, textPaint);
    }

    public interface CountDownListener {
        void onFinish();

        void onCancel();
    }
}
