/*
 * Base adapter that keeps its items in a List it may share with the caller and leaves each row's
 * content to bindView. The mutators change that list in place and call notifyDataSetChanged so
 * attached views redraw.
 */
package com.drasalio.lehrerapp.util;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

import java.util.ArrayList;
import java.util.List;

/**
 * List and spinner adapter over a list of its own: each row is inflated from one layout and
 * filled by bindView.
 */
public abstract class ItemListAdapter<T> extends BaseAdapter
{
    private final Context context;
    private final int layoutRes;
    /**
     * The displayed list; setItems adopts the passed list itself, so later changes to it show.
     */
    private List<T> items = new ArrayList<T>();


    public ItemListAdapter(Context context, int layoutRes)
    {
        this.context = context;
        this.layoutRes = layoutRes;
    }


    public Context getContext()
    {
        return context;
    }


    /**
     * Returns the live list, not a copy.
     */
    public List<T> getItems()
    {
        return items;
    }


    public void setItems(List<? extends T> items)
    {
        // Unchecked cast: the list is kept as it is, so addItem and clearItems later change the
        // caller's list and need one that supports add and clear.
        this.items = (List<T>) items;
        notifyDataSetChanged();
    }


    public void addItem(T item)
    {
        items.add(item);
        notifyDataSetChanged();
    }


    public void clearItems()
    {
        items.clear();
        notifyDataSetChanged();
    }


    public int indexOfItem(Object item)
    {
        // Matches by equals; returns -1 when the item is absent.
        return items.indexOf(item);
    }


    @Override
    public int getCount()
    {
        return items.size();
    }


    @Override
    public T getItem(int position)
    {
        return items.get(position);
    }


    @Override
    public long getItemId(int position)
    {
        // Ids are plain positions, so they shift when items are added or removed.
        return position;
    }


    @Override
    public View getView(int position, View convertView, ViewGroup parent)
    {
        View view = convertView;
        if (view == null)
        {
            // Inflates only when no recycled row is offered; a reused row keeps its earlier
            // contents, so bindView must set every view it shows.
            view = LayoutInflater.from(context).inflate(layoutRes, parent, false);
        }
        bindView(view, position, getItem(position));
        return view;
    }


    protected abstract void bindView(View view, int position, T item);
}
