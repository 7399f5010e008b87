package app.floating.view;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.WindowManager;
import android.widget.FrameLayout;
import android.widget.TextView;

/**
 * The main floating ball: a FloatView that also reports a tap, shows a short text over its icon
 * (the recording time) and opens or closes the radial menu built around it. A tap on the ball
 * while its menu is open closes the menu instead of reporting the tap.
 */
public class FloatBubble extends FloatView {
    public FloatBubbleTouchListener bubbleListener;
    public RadialMenu menu;
    public TextView textView;
    public boolean open;

    public FloatBubble(Context context, WindowManager.LayoutParams params, Drawable background, View childView, FrameLayout.LayoutParams childParams) {
        super(context, params, background, childView, childParams);
    }

    /**
     * Kept here too, because onClick exists only on FloatBubbleTouchListener.
     */
    public void setFloatTouchListener(FloatBubbleTouchListener listener) {
        bubbleListener = listener;
        super.setFloatTouchListener(listener);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // A release within the touch slop of the press is a tap; anything further is a drag.
        int slop = ViewConfiguration.get(getContext()).getScaledTouchSlop();
        // For example, with a slop of 24 px, a release 10 px right and 30 px below the press is a
        // drag.
        boolean tap = event.getAction() == MotionEvent.ACTION_UP
                && Math.abs(event.getRawX() - downRawX) <= slop && Math.abs(event.getRawY() - downRawY) <= slop;
        // Every event still goes to FloatView, taps included, so dragging keeps working. Its
        // result is what is returned.
        boolean handled = super.onTouchEvent(event);
        if (tap) {
            // A tap while the menu is open only collapses it; onClick is not called.
            if (menu != null && menu.isExpanded()) {
                menu.setExpanded(false);
            } else if (bubbleListener != null) {
                bubbleListener.onClick();
            }
        }
        return handled;
    }

    /** Shows text over the icon; an empty text hides it. */
    public void showText(String text) {
        if (textView == null) {
            // Made on first use and handed to FloatView through setTextView.
            textView = new TextView(getContext());
            setTextView(textView);
        }
        textView.setText(text);
        // INVISIBLE keeps the text's space; null counts as empty.
        textView.setVisibility(text == null || text.isEmpty() ? View.INVISIBLE : View.VISIBLE);
    }

    /** Marks the ball as the centre of an open menu: fully shown, its icon selected. */
    public void setOpen(boolean open) {
        // Closing only clears the selection; nothing is hidden.
        this.open = open;
        if (childView != null) {
            childView.setSelected(open);
        }
        if (open) {
            showFully();
        }
    }

    public void expandMenu() {
        if (menu != null) {
            menu.setExpanded(true);
        }
    }

    public void collapseMenu() {
        if (menu != null) {
            menu.setExpanded(false);
        }
    }

    public interface FloatBubbleTouchListener extends FloatView.FloatTouchListener {
        void onClick();
    }

    /**
     * Only params and childView have setters, so background and childParams stay null unless the
     * fields are set directly.
     */
    static public class FloatBubbleBuilder {
        public WindowManager.LayoutParams params;
        public Context context;
        public Drawable background;
        public View childView;
        public FrameLayout.LayoutParams childParams;

        public FloatBubbleBuilder(Context context) {
            this.context = context;
        }

        /** The same window as a FloatView's: a square overlay at the left edge, half way down. */
        static public WindowManager.LayoutParams createDefaultParams(Context context) {
            return FloatView.FloatViewBuilder.createDefaultParams(context);
        }

        public FloatBubble build() {
            return new FloatBubble(context, params, background, childView, childParams);
        }

        public FloatBubbleBuilder setChildView(View childView) {
            this.childView = childView;
            return this;
        }

        public FloatBubbleBuilder setParams(WindowManager.LayoutParams params) {
            this.params = params;
            return this;
        }
    }
}
