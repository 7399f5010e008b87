/*
 * Draws a horizontal time ruler: a background fill, then a row of ticks from time zero up to
 * maxTime, with every fifth tick longer and labelled as mm:ss. setMaxTime splits the duration into
 * maxTick steps of secondTick milliseconds each and spreads them over the width less 20dp at each
 * side. onMeasure works the spacing out again once the width is known. scrollX shifts the whole
 * row left; computeScroll takes positions from a Scroller and clampScroll keeps the offset between
 * zero and the last tick. Attributes are read before the paints are built, because the text paint
 * takes the label size and colour.
 */
package com.ox.recorder.edit;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.text.TextPaint;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.View;
import android.widget.Scroller;

import androidx.annotation.Nullable;

import com.ox.recorder.R;

/**
 * 时间刻度尺视图
 */
public class TimeRuleView extends View {
    public int viewWidth;
    public int viewHeight;

    public int backgroundColor;
    public float scrollX;
    public int originX;
    public float offsetY;

    public float tickSpacing;
    public int tickColor;
    public float tickWidth;
    public float minorTickLength;
    public float majorTickLength;

    public float labelTop;
    public int labelColor;
    public float labelSize;
    public float labelPadding;
    /**
     * Pixels per time unit, with 12dp spread over 60 units, so the first tickSpacing is 12dp until
     * onMeasure or setMaxTime replaces it.
     */
    public final float pixelsPerUnit = ((float) dpToPx(12.0f) / 60.0f);
    /**
     * Half the width of a five-character label, used to centre every label on its tick. It is
     * measured once in the constructor.
     */
    public final float halfLabelWidth;
    public long maxTime = 0;
    /**
     * Number of tick steps across the ruler. With maxTime 30000, secondTick is 1000 and ticks are
     * drawn at 0, 1000, … 30000, which is 31 ticks.
     */
    public int maxTick = 30;
    public float[] scaleFactors = { 6.0f, 3.6f, 1.8f, 1.5f, 0.8f, 0.4f, 0.25f, 0.125f, 0.07f, 0.04f, 0.03f, 0.025f, 0.02f, 0.015f };
    public static int[] ticks = { 10, 10, 10, 10, 60, 60, 60 * 5, 5 * 60, 15 * 60, 15 * 60, 15 * 60, 15 * 60, 15 * 60, 15 * 60 };
    public static int[] labels = { 60, 60, 120, 240, 300, 600, 20 * 60, 30 * 60, 60 * 60, 2 * 60 * 60, 3 * 60 * 60, 4 * 60 * 60, 5 * 60 * 60, 6 * 60 * 60 };
    public int zoomIndex = 0;
    /**
     * Milliseconds between neighbouring ticks. drawTicks divides tick times by 1000 to get
     * seconds. It starts at 10 and setMaxTime replaces it.
     */
    public int secondTick = ticks[zoomIndex];
    public Scroller scroller;
    public Paint linePaint;
    public TextPaint textPaint;

    public TimeRuleView(Context context, @Nullable AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public TimeRuleView(Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);

        readAttributes(context, attrs);

        initPaints(context);

        // Needs textPaint, so it runs after initPaints has set the label size.
        halfLabelWidth = 0.5f * textPaint.measureText("00:00");

        // secondTick is already at least 10 here, so the division inside resetScroll is safe.
        resetScroll();
    }

    public final void readAttributes(Context context, AttributeSet attrs) {
        TypedArray attributes = context.obtainStyledAttributes(attrs, R.styleable.TimeRuleView);

        backgroundColor = attributes.getColor(R.styleable.TimeRuleView_trv_background, Color.parseColor("#000000"));

        tickColor = attributes.getColor(R.styleable.TimeRuleView_trv_tickColor, Color.WHITE);
        offsetY = attributes.getDimension(R.styleable.TimeRuleView_trv_offsetY, dpToPx(2));
        tickWidth = attributes.getDimension(R.styleable.TimeRuleView_trv_tickWidth, 1);
        minorTickLength = attributes.getDimension(R.styleable.TimeRuleView_trv_minorTickLength, dpToPx(3));
        majorTickLength = attributes.getDimension(R.styleable.TimeRuleView_trv_majorTickLength, dpToPx(5));

        labelTop = attributes.getDimension(R.styleable.TimeRuleView_trv_labelTop, dpToPx(10));
        labelColor = attributes.getColor(R.styleable.TimeRuleView_trv_labelColor, Color.WHITE);
        labelSize = attributes.getDimension(R.styleable.TimeRuleView_trv_labelSize, spToPx(8f));
        labelPadding = attributes.getDimension(R.styleable.TimeRuleView_trv_labelPadding, dpToPx(2));
        // Default spacing of 60 units, which is 12dp.
        tickSpacing = pixelsPerUnit * 60.0f;
        attributes.recycle();
    }

    public final void initPaints(Context context) {
        linePaint = new Paint(Paint.ANTI_ALIAS_FLAG);

        textPaint = new TextPaint(Paint.ANTI_ALIAS_FLAG);
        textPaint.setTextSize(labelSize);
        textPaint.setColor(labelColor);

        scroller = new Scroller(context);
    }

    @Override
    public void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        viewWidth = MeasureSpec.getSize(widthMeasureSpec);
        viewHeight = MeasureSpec.getSize(heightMeasureSpec);
        // For wrap_content the height is fixed at 25dp. The width always comes straight from the
        // spec.
        if (MeasureSpec.getMode(heightMeasureSpec) == MeasureSpec.AT_MOST) {
            viewHeight = dpToPx(25);
        }
        originX = dpToPx(20);
        // The same spacing as setMaxTime, for a setMaxTime that came before the width was known.
        tickSpacing = (viewWidth - dpToPx(40)) / maxTick;
        setMeasuredDimension(viewWidth, viewHeight);
    }

    @Override
    public void onDraw(Canvas canvas) {
        canvas.drawColor(backgroundColor);
        drawTicks(canvas);
    }

    public final void drawTicks(Canvas canvas) {
        canvas.save();
        canvas.translate(0, offsetY);

        linePaint.setColor(tickColor);
        linePaint.setStrokeWidth(tickWidth);
        int tickTime = 0;
        // The first tick sits 20dp in from the left edge, moved left by the current scroll.
        float startX = originX - scrollX;
        int tick = 0;

        // Steps through time and x together, one secondTick and one tickSpacing per pass. It stops
        // at the first tick time past maxTime, so when maxTime is 0 only the tick at zero is
        // drawn.
        while (tickTime <= maxTime) {

            //画线
            if ((tick % 5) == 0) {
                canvas.drawLine(startX, 0, startX, majorTickLength, linePaint);
            } else {
                canvas.drawLine(startX, 0, startX, minorTickLength, linePaint);
            }
            //时间显示
            if (maxTime >= 10 * 1000) {
                if ((tick % 5) == 0) {
                    // Integer division drops the milliseconds, so 4980 ms is labelled as 4
                    // seconds.
                    int currentSecond = (int) (tickTime / 1000);
                    // The baseline sits labelTop + labelPadding + labelSize below the translated
                    // top.
                    canvas.drawText(formatTime(currentSecond), startX - halfLabelWidth, labelTop + labelPadding + labelSize, textPaint);
                }
            } else {
                // Below 10 seconds only the first tick and tick number maxTick get labels. For
                // maxTime 6000, secondTick is 200, so tick 30 falls at 6000 ms and reads "00:06".
                if (tick == 0 || tick == maxTick) {
                    int currentSecond = (int) (tickTime / 1000);
                    canvas.drawText(formatTime(currentSecond), startX - halfLabelWidth, labelTop + labelPadding + labelSize, textPaint);
                }
            }
            tick++;
            tickTime += secondTick;
            startX += tickSpacing;
        }
        canvas.restore();
    }

    //秒数转换为 分:秒
    public static String formatTime(int seconds) {
        // Negative input prints as "00:00". Minutes are not wrapped into hours, so 3725 seconds
        // gives "62:05".
        if (seconds < 0) {
            seconds = 0;
        }
        int minutes = seconds / 60;
        seconds = seconds % 60;

        StringBuilder builder = new StringBuilder();
        if (minutes < 10) {
            builder.append('0');
        }
        builder.append(minutes);
        builder.append(':');
        if (seconds < 10) {
            builder.append('0');
        }
        builder.append(seconds);
        return builder.toString();
    }

    public void setMaxTime(long maxTime) {
        this.maxTime = maxTime;
        // Kept at least 1 so the divisions in resetScroll and clampScroll never divide by zero and
        // the draw loop always moves forward. For 90000 ms the step is 3000.
        this.secondTick = Math.max(1, (int) (maxTime / maxTick));
        // Integer division over the width minus 20dp at each side. 1000 px wide at density 3 gives
        // (1000 - 120) / 30 = 29 px. viewWidth is only set in onMeasure, which works it out again.
        tickSpacing = (viewWidth - dpToPx(40)) / maxTick;
        resetScroll();
        // postInvalidate can be called from any thread; the redraw then runs on the UI thread.
        postInvalidate();
    }

    public final int dpToPx(float value) {
        // The cast drops the fraction, so 2.75 px becomes 2.
        return (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, value, getResources().getDisplayMetrics());
    }

    public final int spToPx(float value) {
        return (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_SP, value, getResources().getDisplayMetrics());
    }

    public final void resetScroll() {
        // 0 divided by secondTick is always 0, so this always moves the ruler back to its start.
        scrollX = (float) (0 / secondTick) * tickSpacing;
    }

    @Override
    public void computeScroll() {
        // computeScrollOffset returns true while the Scroller is still moving, so each frame of a
        // scroll updates and clamps the offset.
        if (scroller.computeScrollOffset()) {
            scrollX = scroller.getCurrX();
            clampScroll();
        }
    }

    public final void clampScroll() {
        scrollX = Math.max(0.0f, scrollX);
        // The largest offset is the number of whole steps in maxTime times the spacing. For 90000
        // ms with a 3000 step and 29 px spacing, that is 30 × 29 = 870 px.
        scrollX = Math.min((float) (maxTime / secondTick) * tickSpacing, scrollX);
        // Asks for another frame, which in turn calls computeScroll again while the Scroller is
        // moving.
        invalidate();
    }
}
