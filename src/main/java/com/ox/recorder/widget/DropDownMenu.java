/*
 * A horizontal bar holds a title that takes the spare width and a fixed arrow, and anchors a modal
 * ListPopupWindow to itself. Tapping the bar opens the popup only once an adapter is set. Picking
 * an entry dismisses the popup, shows the adapter's label for that position as the title, and then
 * tells the listener. position is -1 until setTitle first runs.
 */
package com.ox.recorder.widget;

import android.content.Context;
import android.graphics.Color;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.ListPopupWindow;
import android.widget.TextView;

import app.core.common.adapter.DropDownAdapter;

/**
 * A menu that shows its chosen entry as its title; a tap opens the list of its adapter below it,
 * and choosing an entry makes it the title and tells the listener its position.
 */
public class DropDownMenu extends LinearLayout {
    public final TextView titleView;
    public final ListPopupWindow popup;
    public DropDownAdapter adapter;
    public OnItemClickListener listener;
    public int position = -1;

    public interface OnItemClickListener {
        void onItemClick(int position);
    }

    public DropDownMenu(Context context) {
        this(context, null);
    }

    public DropDownMenu(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(HORIZONTAL);
        setGravity(Gravity.CENTER_VERTICAL);
        setBackgroundColor(Color.parseColor("#F5F5F5"));
        // Converts 10 dp to pixels for the screen density, so the padding has the same physical
        // size everywhere. At density 2.0, this is 20 px.
        int padding = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 10, getResources().getDisplayMetrics());
        setPadding(padding, padding, padding, padding);

        titleView = new TextView(context);
        titleView.setTextColor(Color.parseColor("#212121"));
        titleView.setTextSize(15);
        // A width of 0 with weight 1 lets the title take all the space the arrow leaves.
        addView(titleView, new LayoutParams(0, LayoutParams.WRAP_CONTENT, 1));
        TextView arrow = new TextView(context);
        arrow.setText("▼");
        arrow.setTextColor(Color.parseColor("#757575"));
        addView(arrow, new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT));

        popup = new ListPopupWindow(context);
        popup.setAnchorView(this);
        popup.setModal(true);
        popup.setOnItemClickListener((parent, view, which, id) -> {
            popup.dismiss();
            // The title and the position field are updated before the listener runs, so the
            // listener already sees the new choice.
            setTitle(adapter.getLabel(which), which);
            if (listener != null) {
                listener.onItemClick(which);
            }
        });
        setOnClickListener(v -> {
            if (adapter != null) {
                popup.show();
            }
        });
    }

    public void setAdapter(DropDownAdapter adapter) {
        this.adapter = adapter;
        // The same adapter feeds the popup's rows and the titles, so a position from the popup
        // indexes straight into getLabel.
        popup.setAdapter(adapter);
    }

    public void setItemClickListener(OnItemClickListener listener) {
        this.listener = listener;
    }

    /** Shows title as the chosen entry, the one at position in the list. */
    public void setTitle(String title, int position) {
        // This records which entry the title shows. Callers may also call setTitle directly to
        // show a choice without opening the popup.
        this.position = position;
        titleView.setText(title);
        popup.setSelection(position);
    }
}
