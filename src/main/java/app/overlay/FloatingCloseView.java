package app.overlay;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.WindowManager;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.TextView;

import app.floating.core.window.util.WindowUtils;

import com.ox.recorder.R;

/**
 * The region picker of region recording, drawn over the whole screen: the user drags out a
 * rectangle, then records it or closes the picker.
 */
public class FloatingCloseView {
    public final WindowManager windowManager;
    public final FrameLayout root;
    public final RegionView regionView;
    public CloseListener closeListener;
    public boolean showing;

    public interface CloseListener {
        /**
         * The chosen region as the fractions of the screen cut off at each edge, in the order of
         * RecordingController.setCropRect: top, bottom, left, right. A region over the lower right
         * quarter gives 0.5, 0, 0.5, 0.
         */
        void onRegionSelected(float top, float bottom, float left, float right);

        void onClose();
    }

    public FloatingCloseView(Context context) {
        windowManager = WindowUtils.getWindowManager(context.getApplicationContext());
        root = new FrameLayout(context);
        regionView = new RegionView(context);
        root.addView(regionView, new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.MATCH_PARENT));

        LinearLayout buttons = new LinearLayout(context);
        TextView confirm = button(context, R.string.region_confirm, "#E53935");
        TextView close = button(context, R.string.overlay_close, "#757575");
        buttons.addView(confirm);
        buttons.addView(close);
        FrameLayout.LayoutParams buttonParams = new FrameLayout.LayoutParams(FrameLayout.LayoutParams.WRAP_CONTENT, FrameLayout.LayoutParams.WRAP_CONTENT, Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL);
        buttonParams.bottomMargin = 120;
        root.addView(buttons, buttonParams);

        confirm.setOnClickListener(v -> {
            RectF region = regionView.region;
            float width = regionView.getWidth();
            float height = regionView.getHeight();
            if (closeListener != null && region.width() > 0 && region.height() > 0) {
                closeListener.onRegionSelected(region.top / height, (height - region.bottom) / height,
                        region.left / width, (width - region.right) / width);
            }
        });
        close.setOnClickListener(v -> {
            if (closeListener != null) {
                closeListener.onClose();
            }
        });
    }

    private static TextView button(Context context, int text, String color) {
        TextView button = new TextView(context);
        button.setText(text);
        button.setTextColor(Color.WHITE);
        button.setBackgroundColor(Color.parseColor(color));
        button.setPadding(30, 20, 30, 20);
        LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
        params.setMargins(20, 0, 20, 0);
        button.setLayoutParams(params);
        return button;
    }

    public void setCloseListener(CloseListener closeListener) {
        this.closeListener = closeListener;
    }

    public void show() {
        if (!showing) {
            windowManager.addView(root, WindowUtils.overlayParams(WindowManager.LayoutParams.MATCH_PARENT, Gravity.TOP | Gravity.START));
            showing = true;
        }
    }

    public void dismiss() {
        if (showing) {
            windowManager.removeView(root);
            showing = false;
        }
    }

    /** Dims the screen and draws the rectangle from where the finger went down to where it is. */
    public static class RegionView extends View {
        public final RectF region = new RectF();
        private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
        private float downX;
        private float downY;

        public RegionView(Context context) {
            super(context);
            paint.setStyle(Paint.Style.STROKE);
            paint.setStrokeWidth(4);
            paint.setColor(Color.RED);
        }

        @Override
        public boolean onTouchEvent(MotionEvent event) {
            if (event.getAction() == MotionEvent.ACTION_DOWN) {
                downX = event.getX();
                downY = event.getY();
            }
            region.set(Math.min(downX, event.getX()), Math.min(downY, event.getY()),
                    Math.max(downX, event.getX()), Math.max(downY, event.getY()));
            region.intersect(0, 0, getWidth(), getHeight());
            invalidate();
            return true;
        }

        @Override
        protected void onDraw(Canvas canvas) {
            canvas.drawColor(Color.argb(80, 0, 0, 0));
            canvas.drawRect(region, paint);
        }
    }
}
