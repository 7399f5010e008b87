package com.ox.recorder.edit;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.LinearGradient;
import android.graphics.Paint;
import android.graphics.RectF;
import android.graphics.Shader;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

/**
 * A horizontal bar over a colour gradient. Touching or dragging along it picks the colour under
 * the finger and reports it to the listener.
 */
public class ColorSeekBar extends View {
    /**
     * The gradient from left to right.
     */
    public static final int[] COLORS = {Color.WHITE, Color.RED, Color.YELLOW, Color.GREEN, Color.CYAN, Color.BLUE, Color.MAGENTA, Color.BLACK};
    public static final int MAX_POSITION = 100;

    private final Paint barPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint thumbPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final RectF bar = new RectF();
    private final float thumbRadius;
    private float fraction;
    private int color = COLORS[0];
    private OnColorChangeListener listener;

    public ColorSeekBar(Context context, AttributeSet attrs) {
        super(context, attrs);
        thumbRadius = 8 * getResources().getDisplayMetrics().density;
        thumbPaint.setStrokeWidth(thumbRadius / 4);
    }

    public void setOnColorChangeListener(OnColorChangeListener listener) {
        this.listener = listener;
    }

    public interface OnColorChangeListener {
        /**
         * The bar has no alpha part, so alphaBarPosition is always 0 (opaque).
         */
        void onColorChange(int colorBarPosition, int alphaBarPosition, int color);
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        float barHeight = thumbRadius;
        bar.set(thumbRadius, (h - barHeight) / 2, w - thumbRadius, (h + barHeight) / 2);
        barPaint.setShader(new LinearGradient(bar.left, 0, bar.right, 0, COLORS, null, Shader.TileMode.CLAMP));
    }

    @Override
    protected void onDraw(Canvas canvas) {
        canvas.drawRoundRect(bar, bar.height() / 2, bar.height() / 2, barPaint);
        float x = bar.left + fraction * bar.width();
        thumbPaint.setStyle(Paint.Style.FILL);
        thumbPaint.setColor(color);
        canvas.drawCircle(x, bar.centerY(), thumbRadius, thumbPaint);
        thumbPaint.setStyle(Paint.Style.STROKE);
        thumbPaint.setColor(Color.GRAY);
        canvas.drawCircle(x, bar.centerY(), thumbRadius, thumbPaint);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
            case MotionEvent.ACTION_MOVE:
            case MotionEvent.ACTION_UP:
                fraction = bar.width() > 0 ? Math.max(0f, Math.min(1f, (event.getX() - bar.left) / bar.width())) : 0f;
                color = colorAt(fraction);
                invalidate();
                if (listener != null) {
                    listener.onColorChange(Math.round(fraction * MAX_POSITION), 0, color);
                }
                return true;
            default:
                return super.onTouchEvent(event);
        }
    }

    /**
     * The gradient's colour at a fraction (0 to 1) of the bar: a blend of the two colours around it.
     */
    private static int colorAt(float fraction) {
        float scaled = fraction * (COLORS.length - 1);
        int i = Math.min((int) scaled, COLORS.length - 2);
        float t = scaled - i;
        int from = COLORS[i];
        int to = COLORS[i + 1];
        return Color.rgb(blend(Color.red(from), Color.red(to), t), blend(Color.green(from), Color.green(to), t),
                blend(Color.blue(from), Color.blue(to), t));
    }

    private static int blend(int from, int to, float t) {
        return Math.round(from + (to - from) * t);
    }
}
