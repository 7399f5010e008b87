/*
 * setStepNum rebuilds a row of equal-width text slots from a list of steps. Each slot is labelled
 * with a plus sign and the step's value. Its selection, text colour and background depend on
 * whether the step's state is 1.
 */
package com.ox.recorder.widget;

import android.content.Context;
import android.graphics.Color;
import android.util.AttributeSet;
import android.view.Gravity;
import android.widget.LinearLayout;
import android.widget.TextView;

import app.audio.model.StepItem;

import java.util.List;

/**
 * The sign-in track: one slot per step with its points; a signed slot (state 1) is selected and
 * filled, the others are grey.
 */
public class StepsView extends LinearLayout {

    public StepsView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(HORIZONTAL);
    }

    public void setStepNum(List<StepItem> steps) {
        // Clearing the old slots first means a shorter list leaves no stale slots behind.
        removeAllViews();
        int margin = (int) (2 * getResources().getDisplayMetrics().density);
        for (StepItem step : steps) {
            boolean signed = step.getState() == 1;
            TextView slot = new TextView(getContext());
            slot.setText("+" + step.getValue());
            slot.setGravity(Gravity.CENTER);
            slot.setSelected(signed);
            slot.setTextColor(signed ? Color.WHITE : Color.DKGRAY);
            slot.setBackgroundColor(signed ? 0xFFEF6C00 : 0xFFE0E0E0);
            // Width 0 with weight 1 makes the slots share the row equally. With 7 steps, each gets
            // a seventh of the width, less the 2 dp margin on each side.
            LayoutParams params = new LayoutParams(0, LayoutParams.MATCH_PARENT, 1);
            params.setMargins(margin, 0, margin, 0);
            addView(slot, params);
        }
    }
}
