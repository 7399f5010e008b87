/*
 * Hosts a hand-pen GraffitiView over a given bitmap, built on demand by setupGraffiti and sized to
 * fill this FrameLayout. The touch listener ignores touch and selection events, and after a clear
 * it applies the current paint size again.
 */
package com.ox.recorder.edit;

import app.ui.overlay.BaseShape;
import app.core.common.ui.overlay.GraffitiView;
import app.ui.overlay.TouchListener;

import android.content.Context;
import android.graphics.Bitmap;
import android.util.AttributeSet;
import android.widget.FrameLayout;

public class TuyaLayout extends FrameLayout {
    public GraffitiView graffitiView;

    public TuyaLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /**
     * Each call builds a new GraffitiView and adds it, so calling it twice stacks two views and
     * the field keeps only the newer one.
     */
    public void setupGraffiti(Bitmap bitmap) {
        graffitiView = new GraffitiView(getContext(), bitmap, bitmap, true, new TouchListener() {
            @Override
            public void onTouch(GraffitiView.PenType penType, float x, float y) {
            }

            @Override
            public void onClear() {
                // Sets the paint size to its own current value after a clear.
                graffitiView.setPaintSize(graffitiView.getPaintSize());
            }

            @Override
            public void onSelect(BaseShape shape, boolean selected) {
            }
        });
        graffitiView.setIsDrawableOutside(true);
        graffitiView.setPen(GraffitiView.PenType.HAND);
        // The graffiti view fills this layout.
        // getGraffitiView stays null until this runs.
        addView(graffitiView, LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
    }

    public GraffitiView getGraffitiView() {
        return graffitiView;
    }
}
