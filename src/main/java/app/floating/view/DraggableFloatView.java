/*
 * Shows a view in its own overlay window that the user drags, that settles against a screen edge
 * when let go and that dims after a pause. The constructor adds itself to the WindowManager with
 * windowParams, and every later move writes that object's x or y and passes it back to
 * updateViewLayout. A press stores the finger offset, cancels any pending fade and snap, and
 * restores full alpha. A drag moves the window in onTouchEvent, and a release runs snapToEdge,
 * calls the listener and schedules the fade.
 */
package app.floating.view;

import app.ads.AppSettings;
import app.floating.core.window.util.WindowUtils;
import app.floating.core.display.DisplayMetricsUtils;

import com.ox.recorder.R;

import android.animation.ValueAnimator;
import android.content.Context;
import android.graphics.Color;
import android.graphics.PixelFormat;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.util.DisplayMetrics;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.view.animation.AccelerateInterpolator;
import android.widget.FrameLayout;
import android.widget.TextView;

public class DraggableFloatView extends FrameLayout {
    public WindowManager.LayoutParams windowParams;

    public View childView;

    public Context context;

    /**
     * Finger position relative to the window's top-left, reset on each press. A drag subtracts it
     * from the raw finger position so the same point of the window stays under the finger.
     */
    public int offsetX, offsetY;

    public DraggableTouchListener touchListener;

    public int downRawX, downRawY;
    /**
     * snapToEdge only picks top or bottom while x is at least this many pixels from both sides, so
     * a window at x 0, as after a left snap, always goes to a side again.
     */
    public int edgeMargin = 3;  // 距离屏幕边缘的阈值

    /**
     * Set only by the constructor and updateScreenSize. If the screen changes size without that
     * call, snapToEdge aims at the old edges.
     */
    public int screenWidth;
    public int screenHeight;

    public ValueAnimator snapAnimator;
    public boolean snappedToSide; // 是否吸附到左右屏幕两侧

    /**
     * params must be non-null, because setPosition writes its gravity. addToWindow runs last,
     * after the background and child are in place.
     */
    public DraggableFloatView(Context context, WindowManager.LayoutParams params, Drawable background, View childView, FrameLayout.LayoutParams childParams) {
        super(context);
        this.childView = childView;
        this.windowParams = params;

        this.context = context;

        screenWidth = DisplayMetricsUtils.getScreenWidth(context);
        screenHeight = DisplayMetricsUtils.getScreenHeight(context);

        setPosition(this.windowParams);
        if (background == null) {
            // default background drawable
            background = context.getDrawable(R.drawable.bg_float_bubble);
        }

        this.setBackgroundCompat(background);
        if (childView != null) {
            addChildView(childView, childParams);
        }

        this.setClickable(true);

        addToWindow(this.windowParams);
    }


    private void setBackgroundCompat(Drawable background) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
            this.setBackground(background);
        } else {
            this.setBackgroundDrawable(background);
        }
    }

    /**
     * A SecurityException from addView is swallowed, so the constructor still returns a view that
     * is in no window.
     */
    public void addToWindow(ViewGroup.LayoutParams params) {
        try {
            getWindowManager().addView(this, params);
        } catch (SecurityException ignore) {
        }
    }

    public void hideView() {
        this.setVisibility(View.GONE);
    }

    public void showFully() {
        this.setAlpha(1.0f);
    }

    /** The delayed dimming that fadeAfterDelay posts; a press cancels it. */
    public final Runnable fadeTask = ()->{
        this.setAlpha(0.3f);
    };

    /**
     * Dims the window to 0.3 after 5 s, unless the window is pressed again before then.
     */
    public void fadeAfterDelay() {
        this.postDelayed(fadeTask, 5000);
    }

    /**
     * Without params the child is centered with float_child_margin on every side, and given params
     * get gravity CENTER written into them. The child is made non-clickable so its presses fall
     * through to this view.
     */
    public void addChildView(View child, FrameLayout.LayoutParams params) {
        if (params == null) {
            params = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT, Gravity.CENTER);

            int margin = getResources().getDimensionPixelSize(R.dimen.float_child_margin);
            params.setMargins(margin, margin, margin, margin);
        }
        params.gravity = Gravity.CENTER;
        child.setClickable(false);
        this.addView(child, params);
    }

    public WindowManager getWindowManager() {
        return WindowUtils.getWindowManager(context.getApplicationContext());
    }

    public void updateScreenSize(Context context) {
        screenWidth = DisplayMetricsUtils.getScreenWidth(context);
        screenHeight = DisplayMetricsUtils.getScreenHeight(context);
    }


    /**
     * Moves on one axis only. It picks top if y is under one view height, or bottom if y is within
     * two view heights of screenHeight, each only while x keeps edgeMargin from both sides;
     * otherwise it picks left or right.
     */
    public final void snapToEdge() {
        int targetX = windowParams.x;
        int targetY = windowParams.y;
        snappedToSide = false;

        // 检查是否贴近顶部/底部
        if (windowParams.y < this.getHeight() && windowParams.x >= edgeMargin && windowParams.x <= screenWidth - this.getWidth() - edgeMargin) {
            targetY = 0;  // 贴近顶部
        } else if (windowParams.y > screenHeight - this.getHeight() * 2 && windowParams.x >= edgeMargin && windowParams.x <= screenWidth - this.getWidth() - edgeMargin) {
            targetY = screenHeight - this.getHeight();  // 贴近底部
        } else {
            // 如果不在上下边缘，吸附到左侧或右侧
            snappedToSide = true;
            // 根据当前X坐标判断是贴左还是贴右
            if (windowParams.x < (screenWidth / 2) - (this.getWidth() / 2)) {
                targetX = 0;  // 贴近左边缘
            } else {
                targetX = screenWidth - this.getWidth();  // 贴近右边缘
            }
        }

        // 使用动画移动窗口
        // 如果目标在左右，动画目标为 X
        if(snappedToSide) {
            snapAnimator = ValueAnimator.ofInt(windowParams.x, targetX);
            // Duration in ms equals the pixels to travel, so the 330 px move from 600 to 930 takes
            // 330 ms and a window already at its edge gets 0.
            snapAnimator.setDuration(Math.abs(targetX - windowParams.x));
        }
        // 如果目标在上下，动画目标为 Y
        else {
            snapAnimator = ValueAnimator.ofInt(windowParams.y, targetY);
            snapAnimator.setDuration(Math.abs(targetY - windowParams.y));
        }

        snapAnimator.addUpdateListener(animation -> {
            int value = (int) animation.getAnimatedValue();
            // 根据最终停靠的方向更新X或者Y
            if(snappedToSide) {
                windowParams.x = value;
            } else {
                windowParams.y = value;
            }
            getWindowManager().updateViewLayout(this, windowParams);
        });

        snapAnimator.setInterpolator(new AccelerateInterpolator());
        snapAnimator.start();
    }

    // 判断是否允许拦截touch event
    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        // Only a MOVE past touch slop returns true, which hands the rest of the gesture to
        // onTouchEvent; DOWN only records state and returns false.
        boolean moved = false;
        switch (ev.getAction()) {
            case MotionEvent.ACTION_DOWN:
                downRawX = (int) ev.getRawX();
                downRawY = (int) ev.getRawY();
                // Offsets start at the finger's place inside the view, then one axis adds
                // WindowUtils.getStatusBarHeight: y in portrait, x otherwise. Portrait example:
                // getY 30 plus 60 gives offsetY 90, so a finger at raw y 500 sets the window y to
                // 410.
                offsetX = (int) ev.getX();
                offsetY = (int) ev.getY();

                if (AppSettings.getInstance().isPortrait()) {
                    offsetY = (int) (ev.getY() + WindowUtils.getStatusBarHeight(getContext()));
                } else {
                    offsetX = (int) (ev.getX() + WindowUtils.getStatusBarHeight(getContext()));
                }
                if (touchListener != null) {
                    touchListener.onPress(ev);
                }
                // A pending fade and a snap still running would fight the press; the release
                // snaps and fades again.
                removeCallbacks(fadeTask);
                if (snapAnimator != null) {
                    snapAnimator.cancel();
                }
                // Show the window fully when pressed
                showFully();
                break;
            case MotionEvent.ACTION_MOVE:
                // diff between down and move
                float moveDistX = Math.abs(ev.getRawX() - downRawX);
                float moveDistY = Math.abs(ev.getRawY() - downRawY);
                // need to intercept and move the window //
                if(moveDistX > ViewConfiguration.get(getContext()).getScaledTouchSlop()
                        || moveDistY > ViewConfiguration.get(getContext()).getScaledTouchSlop()) {
                    moved = true;
                }
                break;
        }
        // return true to intercept the gesture and drag the window //
        return moved;
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN:
                break;
            case MotionEvent.ACTION_MOVE:
                int x = (int) event.getRawX();
                int y = (int) event.getRawY();
                // Raw position minus the press offset is the new top-left: raw x 700 with offsetX
                // 20 gives windowParams.x 680.
                windowParams.x = x - offsetX;
                windowParams.y = y - offsetY;
                getWindowManager().updateViewLayout(this, windowParams);
                break;
            case MotionEvent.ACTION_UP:
                snapToEdge();  // 吸附到边缘
                if(touchListener != null) {
                    touchListener.onRelease(event);
                }
                // Fade the floating window after 5 second
                fadeAfterDelay();
                break;
        }

        // For this clickable view the superclass handles the pressed state and click and returns
        // true, so the view keeps getting the gesture.
        return super.onTouchEvent(event);
    }

    public void setFloatTouchListener(DraggableTouchListener listener) {
        touchListener = listener;
    }

    /**
     * TOP|START gravity makes x and y count from the screen's top-left, as the drag and snap math
     * assume. Params of another type are skipped, and the offsets copied here are replaced on the
     * first press.
     */
    public void setPosition(ViewGroup.LayoutParams p) {
        try {
            WindowManager.LayoutParams temp = (WindowManager.LayoutParams) p;
            temp.gravity = Gravity.TOP | Gravity.START;
            offsetX = temp.x;
            offsetY = temp.y;
            setLayoutParams(temp);
        } catch (ClassCastException ignore) {
        }
    }

    /**
     * The text view fills this view with white, 12 sp, centered text but is added INVISIBLE, so
     * the caller has to show it.
     */
    public void setTextView(TextView view) {
        LayoutParams params = new LayoutParams(LayoutParams.FILL_PARENT, LayoutParams.FILL_PARENT, Gravity.CENTER);
        params.gravity = Gravity.CENTER;
        view.setClickable(false);
        view.setTextColor(Color.WHITE);
        view.setTextSize(12);
        view.setGravity(Gravity.CENTER);
        this.addView(view, params);
        view.setVisibility(View.INVISIBLE);
    }

    public interface DraggableTouchListener {
        void onRelease(MotionEvent event);

        void onPress(MotionEvent event);
    }

    /**
     * build() needs params set first, often from createDefaultParams, since the constructor writes
     * to them. A null background or null child params select the defaults.
     */
    static public class DraggableFloatViewBuilder {
        public WindowManager.LayoutParams params;
        public Context context;
        public Drawable background;
        public View childView;
        public FrameLayout.LayoutParams childParams;

        public DraggableFloatViewBuilder(Context context) {
            this.context = context;
        }

        /**
         * A float_side square window. TYPE_APPLICATION_OVERLAY is the overlay type allowed from
         * Android O on, and TYPE_SYSTEM_ALERT is used before it. NOT_FOCUSABLE leaves key input to
         * other windows, and NOT_TOUCH_MODAL passes touches outside the square to the windows
         * behind.
         */
        static public WindowManager.LayoutParams createDefaultParams(Context context) {
            int sideLen = context.getResources().getDimensionPixelSize(R.dimen.float_side);

            WindowManager.LayoutParams params;
            if (Build.VERSION.SDK_INT < Build.VERSION_CODES.O) {
                params = new WindowManager.LayoutParams(
                        sideLen,
                        sideLen,
                        WindowManager.LayoutParams.TYPE_SYSTEM_ALERT,
                        WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE | WindowManager.LayoutParams.FLAG_NOT_TOUCH_MODAL,
                        PixelFormat.TRANSLUCENT);
            } else {
                params = new WindowManager.LayoutParams(sideLen,
                        sideLen,
                        WindowManager.LayoutParams.TYPE_APPLICATION_OVERLAY,
                        WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE | WindowManager.LayoutParams.FLAG_NOT_TOUCH_MODAL,
                        PixelFormat.TRANSLUCENT);
            }

            params.gravity = Gravity.TOP | Gravity.START;

            DisplayMetrics metrics = new DisplayMetrics();
            WindowUtils.getWindowManager(context.getApplicationContext()).getDefaultDisplay().getMetrics(metrics);
            // Starts 15 px from the left edge and halfway down the default display, e.g. y 1200 on
            // a 2400 px tall display.
            params.x = 15;
            params.y = metrics.heightPixels / 2;
            return params;
        }

        public DraggableFloatView build() {
            return new DraggableFloatView(this.context, this.params, this.background, this.childView, this.childParams);
        }

        public DraggableFloatViewBuilder setChildView(View childView) {
            return this.setChildViewAndParams(childView, null);
        }

        public DraggableFloatViewBuilder setChildViewAndParams(View childView, FrameLayout.LayoutParams params) {
            this.childView = childView;
            this.childParams = params;
            return this;
        }

        public DraggableFloatViewBuilder setParams(WindowManager.LayoutParams params) {
            this.params = params;
            return this;
        }
    }

}
