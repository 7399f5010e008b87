/*
 * SeekBar whose touch handling can be switched off at run time with setDrag. Dragging is on after
 * construction; while it is off, touch events are reported as unhandled.
 */
package com.ox.recorder.player.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;

import androidx.appcompat.widget.AppCompatSeekBar;

/**
 * 自定义SeekBar, 可禁止用户拖动SeekBar
 */
public class VodSeekBar extends AppCompatSeekBar {

    public boolean mDragEnabled;

    public VodSeekBar(Context context, AttributeSet attrs) {
        this(context, attrs, android.R.attr.seekBarStyle);
    }

    public VodSeekBar(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        mDragEnabled = true;
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (mDragEnabled) {
            return super.onTouchEvent(event);
        }
        // Returning false without calling super leaves the thumb unmoved and sends no change
        // callbacks for the touch.
        return false;
    }

    /**
     * 设置SeekBar是否可拖动
     *
     * @param enable 是否可拖动
     */
    public void setDrag(boolean enable) {
        mDragEnabled = enable;
    }
}
