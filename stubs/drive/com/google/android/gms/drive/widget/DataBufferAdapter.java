// Stand-in for Google Drive's Android API (com.google.android.gms.drive), which no registry serves.
// Only the members com.velvavex's code uses.
package com.google.android.gms.drive.widget;

import android.content.Context;
import android.widget.BaseAdapter;

import java.util.ArrayList;
import java.util.List;

/** A list adapter over the items appended to it. Subclasses draw the rows (getView). */
public abstract class DataBufferAdapter<T> extends BaseAdapter {

    private final Context context;
    private final List<T> items = new ArrayList<>();

    /** resource is the row layout; the subclass's getView inflates it. */
    public DataBufferAdapter(Context context, int resource) {
        // resource is ignored here, while Drive's adapter inflates it in a getView of its own.
        this.context = context;
    }

    public Context getContext() {
        return context;
    }

    public void append(Iterable<T> buffer) {
        for (T item : buffer) {
            items.add(item);
        }
        notifyDataSetChanged();
    }

    @Override
    public int getCount() {
        return items.size();
    }

    @Override
    public T getItem(int position) {
        return items.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }
}
