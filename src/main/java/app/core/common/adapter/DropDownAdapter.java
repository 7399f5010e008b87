/*
 * Backs a list or spinner widget: getView reuses a recycled row when one is given, otherwise it
 * inflates itemLayout without attaching it, then writes getLabel's text into the row's textViewId
 * view.
 */
package app.core.common.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import app.audio.model.CodedString;

import java.util.List;

/**
 * The choices of a drop-down menu, one row layout each with the label in textViewId. A
 * CodedString shows its value, anything else its text.
 */
public class DropDownAdapter<T> extends BaseAdapter {
    private final LayoutInflater inflater;
    private final List<T> items;
    private final int itemLayout;
    private final int textViewId;

    public DropDownAdapter(Context context, List<T> items, int itemLayout, int textViewId) {
        this.inflater = LayoutInflater.from(context);
        this.items = items;
        this.itemLayout = itemLayout;
        this.textViewId = textViewId;
    }

    /**
     * The position must be below getCount. A null item is not a CodedString, so String.valueOf
     * shows it as the text null.
     */
    public String getLabel(int position) {
        T item = items.get(position);
        return item instanceof CodedString ? ((CodedString) item).getValue() : String.valueOf(item);
    }

    @Override
    public int getCount() {
        // A null list counts as empty, so the widget asks for no rows.
        return items == null ? 0 : items.size();
    }

    @Override
    public T getItem(int position) {
        return items.get(position);
    }

    @Override
    public long getItemId(int position) {
        // Ids are only positions, so they change when items are added or removed ahead of a row.
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        View view = convertView != null ? convertView : inflater.inflate(itemLayout, parent, false);
        ((TextView) view.findViewById(textViewId)).setText(getLabel(position));
        return view;
    }
}
