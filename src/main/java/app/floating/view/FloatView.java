/*
 * Presents a view in a draggable overlay window that snaps to the nearest screen edge on release
 * and fades to 0.3 alpha five seconds later. windowParams is the one layout object shared with the
 * WindowManager: drags set its x and y from the finger, and the snap animator changes one of them
 * per frame. A press is handled in onInterceptTouchEvent, and drag and release in onTouchEvent.
 * The release snaps, notifies the FloatTouchListener and posts the fade, while FloatViewBuilder
 * collects the constructor inputs and makes default window params.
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

/**
 * 悬浮窗
 */

public class FloatView extends FrameLayout {
    /**
     * Changed in place by the drag and the snap; the WindowManager only applies a change when this
     * object is passed to updateViewLayout.
     */
    public WindowManager.LayoutParams windowParams;

    public View childView;

    public Context context;

    public int offsetX, offsetY;

    public FloatTouchListener touchListener;

    /**
     * Raw screen point of the press; moves are measured from it to decide whether to intercept.
     */
    public int downRawX, downRawY;
    /**
     * A window whose x is below this value, such as x 0 after a left snap, skips the top and
     * bottom cases in snapToEdge and goes to a side.
     */
    public int edgeMargin = 3;  // 距离屏幕边缘的阈值

    public int screenWidth;
    public int screenHeight;

    /**
     * Null until the first release, then replaced by a fresh animator on each release.
     */
    public ValueAnimator snapAnimator;
    public boolean snappedToSide; // 是否吸附到左右屏幕两侧

    /**
     * Adds itself to the window at the end of construction, so the caller gets a view already
     * added unless addView failed. params must not be null.
     */
    public FloatView(Context context, WindowManager.LayoutParams params, Drawable background, View childView, FrameLayout.LayoutParams childParams) {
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

        // setBackgroundCompat is the private Drawable setter below, not a method of View.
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

    public void addToWindow(ViewGroup.LayoutParams params) {
        try {
            getWindowManager().addView(this, params);
        } catch (SecurityException ignore) {
        }
    }

    /**
     * Only hides the content; the window stays added to the WindowManager.
     */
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
        // removeCallbacks on the next press drops every pending copy, so no fade lands on a window
        // being touched.
        this.postDelayed(fadeTask, 5000);
    }

    /**
     * Without params the child is centered with no margin, and given params are forced to CENTER
     * gravity. A non-clickable child lets presses reach this view.
     */
    public void addChildView(View child, FrameLayout.LayoutParams params) {
        if (params == null) {
            params = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT, Gravity.CENTER);
            params.setMargins(0, 0, 0, 0);
        }
        params.gravity = Gravity.CENTER;
        child.setClickable(false);
        this.addView(child, params);
    }

    public WindowManager getWindowManager() {
        return WindowUtils.getWindowManager(context.getApplicationContext());
    }

    /**
     * Call after a rotation or any display size change, because snapToEdge reads these fields for
     * its targets.
     */
    public void updateScreenSize(Context context) {
        screenWidth = DisplayMetricsUtils.getScreenWidth(context);
        screenHeight = DisplayMetricsUtils.getScreenHeight(context);
    }


    /**
     * Chooses one target and animates only that axis. Top example with a 150 px view on a 1080 px
     * wide screen: y 100 and x 400 pass 100 < 150 and 3 ≤ 400 ≤ 927, so the window slides to y 0
     * over 100 ms while x stays unchanged.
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
                // Puts the view's right side on screenWidth, e.g. 1080 − 150 = 930.
                targetX = screenWidth - this.getWidth();  // 贴近右边缘
            }
        }

        // 使用动画移动窗口
        // 如果目标在左右，动画目标为 X
        if(snappedToSide) {
            snapAnimator = ValueAnimator.ofInt(windowParams.x, targetX);
            snapAnimator.setDuration(Math.abs(targetX - windowParams.x));
        }
        // 如果目标在上下，动画目标为 Y
        else {
            snapAnimator = ValueAnimator.ofInt(windowParams.y, targetY);
            // Zero distance gives a zero duration; longer moves take one ms per pixel.
            snapAnimator.setDuration(Math.abs(targetY - windowParams.y));
        }

        // A new listener is attached to a fresh animator each release; the press before it has
        // cancelled a previous animator still running.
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
        // Returns true only once the finger has moved more than touch slop along x or y from the
        // press point.
        boolean moved = false;
        switch (ev.getAction()) {
            case MotionEvent.ACTION_DOWN:
                downRawX = (int) ev.getRawX();
                downRawY = (int) ev.getRawY();
                offsetX = (int) ev.getX();
                offsetY = (int) ev.getY();

                // AppSettings decides which offset gets WindowUtils.getStatusBarHeight added: y in
                // portrait, x otherwise. Landscape example: getX 40 plus 60 gives offsetX 100, so
                // a raw x of 800 puts the window at x 700.
                if (AppSettings.getInstance().isPortrait()) {
                    offsetY = (int) (ev.getY() + WindowUtils.getStatusBarHeight(getContext()));
                } else {
                    offsetX = (int) (ev.getX() + WindowUtils.getStatusBarHeight(getContext()));
                }
                // The listener sees the press before the fade and snap are cancelled and alpha
                // returns to 1.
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
        // DOWN needs nothing here, since onInterceptTouchEvent already recorded it. MOVE
        // repositions the window, and UP settles it.
        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN:
                break;
            case MotionEvent.ACTION_MOVE:
                int x = (int) event.getRawX();
                int y = (int) event.getRawY();
                // The window's top-left follows the finger minus the press offset, and
                // updateViewLayout applies it at once on every MOVE.
                windowParams.x = x - offsetX;
                windowParams.y = y - offsetY;
                getWindowManager().updateViewLayout(this, windowParams);
                break;
            case MotionEvent.ACTION_UP:
                // On release the snap starts first, the listener runs next, and the fade is posted
                // last. Alpha stays at 1 until the fade runs five seconds later.
                snapToEdge();  // 吸附到边缘
                if(touchListener != null) {
                    touchListener.onRelease(event);
                }
                // Fade the floating window after 5 second
                fadeAfterDelay();
                break;
        }

        return super.onTouchEvent(event);
    }

    public void setFloatTouchListener(FloatTouchListener listener) {
        touchListener = listener;
    }

    /**
     * Casts to WindowManager.LayoutParams and sets TOP|START, so x and y count from the screen's
     * top-left as the touch and snap code expect. Any other params type is skipped.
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
     * Adds a full-size, white, 12 sp, centered label in INVISIBLE state; the caller must make it
     * visible.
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

    /**
     * onPress gets the DOWN from onInterceptTouchEvent, and onRelease gets the UP from
     * onTouchEvent after the snap has begun.
     */
    public interface FloatTouchListener {
        void onRelease(MotionEvent event);

        void onPress(MotionEvent event);
    }

    /**
     * Set params before build(), usually from createDefaultParams, because the constructor writes
     * into them. A null background or null child params pick the defaults.
     */
    static public class FloatViewBuilder {
        public WindowManager.LayoutParams params;
        public Context context;
        public Drawable background;
        public View childView;
        public FrameLayout.LayoutParams childParams;

        public FloatViewBuilder(Context context) {
            this.context = context;
        }

        /**
         * Returns a translucent float_side square overlay window placed 15 px from the left and
         * halfway down the display, e.g. y 1200 on a 2400 px display. It uses TYPE_SYSTEM_ALERT
         * before Android O and TYPE_APPLICATION_OVERLAY from O on. NOT_FOCUSABLE and
         * NOT_TOUCH_MODAL keep key input elsewhere and pass touches outside the square to the
         * windows behind.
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
            params.x = 15;
            params.y = metrics.heightPixels / 2;
            return params;
        }

        public FloatView build() {
            return new FloatView(this.context, this.params, this.background, this.childView, this.childParams);
        }

        /**
         * Null child params make addChildView center the child with no margin.
         */
        public FloatViewBuilder setChildView(View childView) {
            return this.setChildViewAndParams(childView, null);
        }

        public FloatViewBuilder setChildViewAndParams(View childView, FrameLayout.LayoutParams params) {
            this.childView = childView;
            this.childParams = params;
            return this;
        }

        public FloatViewBuilder setParams(WindowManager.LayoutParams params) {
            this.params = params;
            return this;
        }
    }

}
