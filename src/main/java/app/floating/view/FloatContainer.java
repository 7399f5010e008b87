/*
 * Builds a fixed-size framed item holding one child view, laid out inside another layout rather
 * than in a window of its own. The builder supplies a float_side square with top-left gravity and
 * mode 0. The constructor applies the params, background and child, then makes the container
 * clickable.
 */
package app.floating.view;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.view.Gravity;
import android.view.View;
import android.widget.FrameLayout;

import com.ox.recorder.R;

public class FloatContainer extends FrameLayout {
    public FloatContainer(Context context, FrameLayout.LayoutParams params, int mode, Drawable background, View childView, FrameLayout.LayoutParams childParams) {
        super(context);

        this.setLayoutParams(params);

        // When a background is given, a new Drawable is made from its constant state, so this
        // container gets its own instance and one source drawable can back several containers. A
        // null background falls back to bg_float_item.
        this.setBackgroundCompat(background == null ?
                context.getResources().getDrawable(R.drawable.bg_float_item)
                : background.mutate().getConstantState().newDrawable());

        if (childView != null) {
            this.addChildView(childView, childParams);
        }

        this.setClickable(true);
    }

    private void setBackgroundCompat(Drawable background) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
            this.setBackground(background);
        } else {
            this.setBackgroundDrawable(background);
        }
    }

    /**
     * Without params the child is centered with float_item_margin all round, while supplied params
     * are used unchanged, gravity included. The child is set non-clickable so presses reach the
     * container.
     */
    public void addChildView(View child, FrameLayout.LayoutParams params) {
        if(params == null) {
            params = new LayoutParams(LayoutParams.WRAP_CONTENT,
                    LayoutParams.WRAP_CONTENT,
                    Gravity.CENTER);

            int margin = getResources().getDimensionPixelSize(R.dimen.float_item_margin);
            params.setMargins(margin, margin, margin, margin);
        }

        child.setClickable(false);
        this.addView(child, params);
    }

    static public class FloatContainerBuilder {
        public int mode;

        public View childView;
        public LayoutParams params;
        public Drawable background;

        public FrameLayout.LayoutParams childParams;

        public Context context;

        public FloatContainerBuilder(Context context) {
            this.context = context;

            int sideLen = context.getResources().getDimensionPixelSize(R.dimen.float_side);
            this.setParams(new LayoutParams(sideLen, sideLen, Gravity.TOP | Gravity.LEFT));

            this.setMode(0);
        }

        /**
         * Works with no setter called: the default params apply, and a null child gives an empty
         * container.
         */
        public FloatContainer build() {
            return new FloatContainer(this.context, this.params, this.mode, this.background, this.childView, this.childParams);
        }

        public FloatContainerBuilder setChildView(View childView) {
            this.childView = childView;

            return this;
        }

        public FloatContainerBuilder setParams(FrameLayout.LayoutParams params) {
            this.params = params;

            return this;
        }

        public FloatContainerBuilder setMode(int mode) {
            this.mode = mode;

            return this;
        }
    }
}
