/*
 * Checks TimeRuleView, a horizontal time ruler, by drawing it onto RecordingCanvas, which keeps
 * each tick's x and length and each label's text and x instead of painting. ruler measures and
 * lays the view out at a given width. labelAtCursor finds the label whose centre, its x plus
 * halfLabelWidth, sits on the view's originX. The tests cover tick spacing and labels for a
 * duration, scrolling through the view's scroller, very short durations, a duration set before
 * measuring, and reading the custom attributes.
 */
package com.ox.recorder.edit;

import static org.junit.Assert.assertEquals;

import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.view.View;

import com.ox.recorder.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class TimeRuleViewTest {

    /** Keeps the ticks (x, length) and labels (text, x) that a draw makes. */
    static class RecordingCanvas extends Canvas {
        final List<float[]> ticks = new ArrayList<>();
        final List<String> labels = new ArrayList<>();
        final List<Float> labelX = new ArrayList<>();

        @Override
        public void drawLine(float startX, float startY, float stopX, float stopY, Paint paint) {
            // Length is stopY minus startY, so a tick drawn downward counts as positive.
            ticks.add(new float[] {startX, stopY - startY});
        }

        @Override
        public void drawText(String text, float x, float y, Paint paint) {
            // Text and x go into parallel lists, so index i of each describes the same label.
            labels.add(text);
            labelX.add(x);
        }
    }

    private static TimeRuleView ruler(int width) {
        TimeRuleView view = new TimeRuleView(RuntimeEnvironment.getApplication(), null);
        // Exact width and a height of at most 200; layout then uses whatever height the view
        // measured.
        view.measure(View.MeasureSpec.makeMeasureSpec(width, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(200, View.MeasureSpec.AT_MOST));
        view.layout(0, 0, width, view.getMeasuredHeight());
        return view;
    }

    private static RecordingCanvas draw(TimeRuleView view) {
        RecordingCanvas canvas = new RecordingCanvas();
        view.draw(canvas);
        return canvas;
    }

    /** The label drawn centred on the cursor (originX), or null. */
    private static String labelAtCursor(TimeRuleView view) {
        RecordingCanvas canvas = draw(view);
        for (int i = 0; i < canvas.labels.size(); i++) {
            // A label drawn at x is centred at x + halfLabelWidth, so it sits on the cursor when
            // that equals originX within half a pixel.
            if (Math.abs(canvas.labelX.get(i) + view.halfLabelWidth - view.originX) < 0.5f) {
                return canvas.labels.get(i);
            }
        }
        return null;
    }

    @Test
    public void drawsTicksAndLabelsForADurationAndShowsTheTimeUnderTheCursorAsItScrolls() {
        TimeRuleView view = ruler(1000);
        // 60000 ms, that is one minute.
        view.setMaxTime(60000);
        RecordingCanvas canvas = draw(view);

        // 30 steps of 2 s over the width less 20dp each side: (1000 - 40) / 30 = 32 px apart.
        assertEquals(31, canvas.ticks.size());
        // Tick i sits at 20 + 32·i, so the last one (i = 30) is at 980, 20 px from the right edge;
        // every fifth tick, one each 10 s, is a long one.
        for (int i = 0; i < 31; i++) {
            assertEquals(20 + 32 * i, canvas.ticks.get(i)[0], 0.01f);
            assertEquals(i % 5 == 0 ? view.majorTickLength : view.minorTickLength, canvas.ticks.get(i)[1], 0.01f);
        }
        // A label every five ticks, 10 s apart, written as minutes and seconds: seven labels from
        // 00:00 to 01:00.
        assertEquals(Arrays.asList("00:00", "00:10", "00:20", "00:30", "00:40", "00:50", "01:00"), canvas.labels);
        // Unscrolled, the first tick lies under the cursor.
        assertEquals("00:00", labelAtCursor(view));

        // Scrolls five tick gaps (5 × 32 = 160 px) with no animation; computeScroll applies it,
        // which puts the 10 s tick under the cursor.
        view.scroller.startScroll(0, 0, 5 * 32, 0, 0);
        view.computeScroll();
        assertEquals("00:10", labelAtCursor(view));
        // A scroll past the end stops with the last tick at the cursor.
        view.scroller.startScroll(0, 0, 100000, 0, 0);
        view.computeScroll();
        assertEquals("01:00", labelAtCursor(view));
    }

    @Test
    public void shortDurationsLabelOnlyTheEndsAndBelow30MsStillDraw() {
        TimeRuleView view = ruler(1000);
        // For 9 s only the two ends are labelled, 00:00 and 00:09.
        view.setMaxTime(9000);
        assertEquals(Arrays.asList("00:00", "00:09"), draw(view).labels);

        // 20 ms still yields 21 ticks but only the 00:00 label.
        view.setMaxTime(20);
        RecordingCanvas canvas = draw(view);
        assertEquals(21, canvas.ticks.size());
        assertEquals(Arrays.asList("00:00"), canvas.labels);
    }

    @Test
    public void aDurationSetBeforeTheFirstMeasureSpreadsOverTheWidth() {
        TimeRuleView view = new TimeRuleView(RuntimeEnvironment.getApplication(), null);
        // The duration comes before measuring, so the spacing must come from the width measured
        // later: the last tick still lands at 20 + 32 × 30 = 980.
        view.setMaxTime(60000);
        view.measure(View.MeasureSpec.makeMeasureSpec(1000, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(200, View.MeasureSpec.AT_MOST));
        assertEquals(20 + 32 * 30, draw(view).ticks.get(30)[0], 0.01f);
    }

    @Test
    public void readsItsStyleableAtTheIndicesItUses() {
        // Each attribute gets a distinct value, so reading one at another's index would show up as
        // a swapped colour or size.
        TimeRuleView view = new TimeRuleView(RuntimeEnvironment.getApplication(), Robolectric.buildAttributeSet()
                .addAttribute(R.attr.trv_labelColor, "#ff0000ff")
                .addAttribute(R.attr.trv_labelPadding, "1px")
                .addAttribute(R.attr.trv_labelSize, "2px")
                .addAttribute(R.attr.trv_tickWidth, "3px")
                .addAttribute(R.attr.trv_labelTop, "4px")
                .addAttribute(R.attr.trv_majorTickLength, "5px")
                .addAttribute(R.attr.trv_offsetY, "7px")
                .addAttribute(R.attr.trv_minorTickLength, "8px")
                .addAttribute(R.attr.trv_background, "#ff00ff00")
                .addAttribute(R.attr.trv_tickColor, "#ffff0000")
                .build());
        assertEquals(Color.BLUE, view.labelColor);
        assertEquals(Color.GREEN, view.backgroundColor);
        assertEquals(Color.RED, view.tickColor);
        assertEquals(Arrays.asList(1f, 2f, 3f, 4f, 5f, 7f, 8f), Arrays.asList(view.labelPadding, view.labelSize,
                view.tickWidth, view.labelTop, view.majorTickLength, view.offsetY, view.minorTickLength));
    }
}
