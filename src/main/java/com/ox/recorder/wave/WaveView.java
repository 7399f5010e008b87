/*
 * Draws a clickable round start button sized to the shorter side of the view, with a centred
 * label. The label comes from a string resource, is read once at construction, and also serves as
 * the content description.
 */
package com.ox.recorder.wave;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.View;

import com.ox.recorder.R;

/**
 * The record tab's start button: a red disc in two fading rings, with the word Start.
 */
public class WaveView extends View {
    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final String label;

    public WaveView(Context context) {
        this(context, null);
    }

    public WaveView(Context context, AttributeSet attrs) {
        super(context, attrs);
        label = context.getString(R.string.record_start);
        setClickable(true);
        setContentDescription(label);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        float cx = getWidth() / 2f;
        float cy = getHeight() / 2f;
        // The radius is half the shorter side: in a 200x120 view it is 60, so the discs fit the
        // height.
        float radius = Math.min(cx, cy);
        paint.setStyle(Paint.Style.FILL);
        paint.setColor(Color.argb(50, 229, 57, 53));
        // Circles are drawn from the largest to the smallest, at 1, 0.82 and 0.64 of the radius.
        // Each smaller, more opaque disc covers the centre of the one before, which leaves two
        // faint rings.
        canvas.drawCircle(cx, cy, radius, paint);
        paint.setColor(Color.argb(100, 229, 57, 53));
        canvas.drawCircle(cx, cy, radius * 0.82f, paint);
        paint.setColor(Color.rgb(229, 57, 53));
        canvas.drawCircle(cx, cy, radius * 0.64f, paint);
        paint.setColor(Color.WHITE);
        paint.setTextSize(radius * 0.3f);
        paint.setTextAlign(Paint.Align.CENTER);
        // Ascent is negative, so subtracting half of descent plus ascent lowers the baseline by
        // half the glyph height. With ascent -20 and descent 5, the baseline sits at cy + 7.5.
        canvas.drawText(label, cx, cy - (paint.descent() + paint.ascent()) / 2, paint);
    }
}
