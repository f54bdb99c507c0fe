/*
 * Overrides both row methods to inflate its own layouts and hand each row to bindView, so
 * ArrayAdapter's own TextView lookup is never used. ArrayAdapter holds the items array as a
 * fixed-size list, so add and remove on this adapter throw UnsupportedOperationException.
 */
package com.drasalio.lehrerapp.util;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;

/**
 * ArrayAdapter whose rows, closed and dropped down, are inflated from a layout and filled by
 * bindView.
 */
public abstract class ViewBindingArrayAdapter<T> extends ArrayAdapter<T>
{
    private final int viewRes;
    private final int dropDownRes;


    public ViewBindingArrayAdapter(Context context, int viewRes, T[] items)
    {
        // One layout serves both the closed view and the dropdown rows.
        this(context, viewRes, viewRes, items);
    }


    public ViewBindingArrayAdapter(Context context, int viewRes, int dropDownRes, T[] items)
    {
        super(context, viewRes, items);
        this.viewRes = viewRes;
        this.dropDownRes = dropDownRes;
    }


    @Override
    public View getView(int position, View convertView, ViewGroup parent)
    {
        return createView(viewRes, position, convertView, parent);
    }


    @Override
    public View getDropDownView(int position, View convertView, ViewGroup parent)
    {
        return createView(dropDownRes, position, convertView, parent);
    }


    private View createView(int layoutRes, int position, View convertView, ViewGroup parent)
    {
        View view = convertView;
        if (view == null)
        {
            // A recycled row keeps its earlier contents, so bindView must set every view, and it
            // must cope with both layouts.
            view = LayoutInflater.from(getContext()).inflate(layoutRes, parent, false);
        }
        bindView(view, position, getItem(position));
        return view;
    }


    protected abstract void bindView(View view, int position, T item);
}
