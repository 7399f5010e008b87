package app.floating.view;

import android.content.Context;
import android.graphics.PixelFormat;
import android.view.Gravity;
import android.view.View;
import android.view.WindowManager;

import app.floating.core.display.DisplayMetricsUtils;
import app.floating.core.window.util.WindowUtils;

import com.ox.recorder.R;

import java.util.ArrayList;
import java.util.List;

/**
 * Items laid out on an arc around the main floating ball, each in its own overlay window.
 * Angles are in degrees from the right-hand direction, clockwise as screen y grows downwards, so
 * 180 is left of the ball and 90 below it. The arc's centre is the ball's centre; once the menu is
 * anchored to a screen edge, it is the ball's centre at that edge, where the ball comes to rest
 * after it snaps.
 */
public class RadialMenu {
    public final Context context;
    public final WindowManager windowManager;
    public final List<Item> items = new ArrayList<>();
    public FloatBubble centerBubble;
    /**
     * Any int works, negative or past 360: cos and sin take care of the wrap.
     */
    public int startAngle;
    public int endAngle;
    public int radius;
    public boolean expanded;
    public boolean closeOnSelect = true;
    /** The screen edge the menu is anchored to: Gravity.LEFT, Gravity.RIGHT, or 0 for none. */
    public int anchor;
    public RadialMenuStateListener stateListener;
    public RadialMenuItemListener itemListener;

    public static class Item {
        public final View view;
        public final int width;
        public final int height;
        public final int id;
        /**
         * Created on the first layout and kept. Non-null means the view is already added to the
         * WindowManager.
         */
        public WindowManager.LayoutParams params;

        Item(View view, int width, int height, int id) {
            this.view = view;
            this.width = width;
            this.height = height;
            this.id = id;
        }
    }

    public interface RadialMenuStateListener {
        void onCollapsed(RadialMenu menu);

        void onExpanded(RadialMenu menu);
    }

    public interface RadialMenuItemListener {
        void onItemClick(View view, int id);
    }

    RadialMenu(Context context, List<Item> items, int startAngle, int endAngle, FloatBubble centerBubble) {
        this.context = context;
        this.windowManager = WindowUtils.getWindowManager(context.getApplicationContext());
        this.items.addAll(items);
        this.startAngle = startAngle;
        this.endAngle = endAngle;
        // Twice the float_side dimension, in pixels, from the ball's centre to each item's centre.
        this.radius = context.getResources().getDimensionPixelSize(R.dimen.float_side) * 2;
        for (final Item item : this.items) {
            // The listener captures its item so the id is reported. Collapsing comes after
            // itemListener, so the listener still sees the menu expanded.
            item.view.setOnClickListener(v -> {
                if (itemListener != null) {
                    itemListener.onItemClick(v, item.id);
                }
                if (closeOnSelect) {
                    setExpanded(false);
                }
            });
        }
        // Registers this menu on the ball, so a tap on the ball collapses it.
        setCenterBubble(centerBubble);
    }

    public boolean isExpanded() {
        return expanded;
    }

    public void setStateListener(RadialMenuStateListener stateListener) {
        this.stateListener = stateListener;
    }

    public void setItemListener(RadialMenuItemListener itemListener) {
        this.itemListener = itemListener;
    }

    public void setCloseOnSelect(boolean closeOnSelect) {
        this.closeOnSelect = closeOnSelect;
    }

    public void setStartAngle(int startAngle) {
        this.startAngle = startAngle;
    }

    public void setEndAngle(int endAngle) {
        this.endAngle = endAngle;
    }

    public void anchorLeft() {
        anchor = Gravity.LEFT;
    }

    public void anchorRight() {
        anchor = Gravity.RIGHT;
    }

    public void setCenterBubble(FloatBubble bubble) {
        centerBubble = bubble;
        if (bubble != null) {
            bubble.menu = this;
        }
        if (expanded) {
            layoutItems();
        }
    }

    /** Opens (lays the items out on the arc and shows them) or closes the menu. */
    public void setExpanded(boolean expand) {
        // Laid out before being shown, so items appear at the ball's current place. Collapsing
        // only hides them; their windows stay added.
        if (expand) {
            layoutItems();
        }
        for (Item item : items) {
            item.view.setVisibility(expand ? View.VISIBLE : View.GONE);
        }
        // Listeners fire only on a real change. Expanding twice re-lays the items out but calls
        // onExpanded once.
        boolean changed = expanded != expand;
        expanded = expand;
        if (changed && stateListener != null) {
            if (expand) {
                stateListener.onExpanded(this);
            } else {
                stateListener.onCollapsed(this);
            }
        }
    }

    /**
     * Item i of n sits at startAngle + i * span / (n - 1), so the first and last items mark the
     * arc's ends; a whole circle (span of 360 or more) divides by n so that they do not overlap.
     */
    public void layoutItems() {
        if (centerBubble == null) {
            return;
        }
        WindowManager.LayoutParams bubbleParams = (WindowManager.LayoutParams) centerBubble.getLayoutParams();
        int screenWidth = DisplayMetricsUtils.getScreenWidth(context);
        // For example, with a 150 px ball on a 1080 px screen: 1005 anchored right, 75 anchored
        // left, otherwise the ball's x plus 75.
        int centerX = anchor == Gravity.RIGHT ? screenWidth - bubbleParams.width / 2
                : anchor == Gravity.LEFT ? bubbleParams.width / 2 : bubbleParams.x + bubbleParams.width / 2;
        int centerY = bubbleParams.y + bubbleParams.height / 2;
        int span = endAngle - startAngle;
        // Three items from 180 to 270 divide by 2: 180, 225, 270. Four items over 0..360 divide by
        // 4: 0, 90, 180, 270, since 360 would land on 0. One item sits at startAngle.
        int divisor = Math.abs(span) >= 360 || items.size() <= 1 ? items.size() : items.size() - 1;
        for (int i = 0; i < items.size(); i++) {
            Item item = items.get(i);
            // Double division keeps fractional steps, for example 90 / 4 = 22.5 degrees.
            double angle = Math.toRadians(startAngle + (double) i * span / divisor);
            WindowManager.LayoutParams params = item.params;
            boolean attached = params != null;
            if (!attached) {
                // FLAG_NOT_TOUCH_MODAL lets touches outside an item's small window reach the
                // windows behind it.
                params = new WindowManager.LayoutParams(item.width, item.height,
                        WindowUtils.overlayType(),
                        WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE | WindowManager.LayoutParams.FLAG_NOT_TOUCH_MODAL,
                        PixelFormat.TRANSLUCENT);
                // TOP | START makes x and y offsets from the screen's top left, the frame the
                // centre is computed in.
                params.gravity = Gravity.TOP | Gravity.START;
                item.params = params;
            }
            // Half the item's size is subtracted so the item's centre lands on the arc. For
            // example, radius 300 at 180 degrees from x 1005 gives 705 - width / 2.
            params.x = (int) Math.round(centerX + radius * Math.cos(angle)) - item.width / 2;
            params.y = (int) Math.round(centerY + radius * Math.sin(angle)) - item.height / 2;
            if (attached) {
                windowManager.updateViewLayout(item.view, params);
            } else {
                windowManager.addView(item.view, params);
            }
        }
    }

    public static class RadialMenuBuilder {
        private final Context context;
        private final List<Item> items = new ArrayList<>();
        /**
         * The default arc runs from left of the ball (180) to above it (270).
         */
        private int startAngle = 180;
        private int endAngle = 270;
        private FloatBubble centerBubble;

        public RadialMenuBuilder(Context context) {
            this.context = context;
        }

        public RadialMenuBuilder addItem(View view, int width, int height, int id) {
            items.add(new Item(view, width, height, id));
            return this;
        }

        /** The items go round the whole circle, until start and end angles narrow the arc. */
        public RadialMenuBuilder setFullCircle() {
            // A later setStartAngle or setEndAngle replaces only that end.
            startAngle = 0;
            endAngle = 360;
            return this;
        }

        public RadialMenuBuilder setStartAngle(int startAngle) {
            this.startAngle = startAngle;
            return this;
        }

        public RadialMenuBuilder setEndAngle(int endAngle) {
            this.endAngle = endAngle;
            return this;
        }

        public RadialMenuBuilder setCenterView(FloatBubble centerBubble) {
            this.centerBubble = centerBubble;
            return this;
        }

        public RadialMenu build() {
            return new RadialMenu(context, items, startAngle, endAngle, centerBubble);
        }
    }
}
