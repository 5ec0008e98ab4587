/*
 * Holds the rows for this package's list adapters in one list that starts empty, so subclasses
 * only build row views. Rows are only appended or cleared, and each change calls
 * notifyDataSetChanged so an attached list view redraws.
 */
package com.sysabex.pony.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.widget.BaseAdapter;

import java.util.ArrayList;
import java.util.List;

/**
 * 列表适配器基类：持有上下文、布局填充器和数据列表，子类只需实现getView。
 */
public abstract class BaseListAdapter<T> extends BaseAdapter {

    protected Context mContext;
    protected LayoutInflater mInflater;
    private List<T> mList = new ArrayList<T>();

    public BaseListAdapter(Context context) {
        mContext = context;
        mInflater = LayoutInflater.from(context);
    }

    @Override
    public int getCount() {
        return mList.size();
    }

    @Override
    public T getItem(int position) {
        return mList.get(position);
    }

    @Override
    public long getItemId(int position) {
        // The position serves as the id, so ids change after clearData or reordering.
        return position;
    }

    /**
     * Appends to the rows already shown; a null list changes nothing.
     */
    public void addItems(List<T> list) {
        if (list != null) {
            mList.addAll(list);
            notifyDataSetChanged();
        }
    }

    /**
     * A null array changes nothing; otherwise every element is appended in array order, nulls
     * included, followed by one redraw.
     */
    public void addItems(T[] array) {
        if (array != null) {
            for (T t : array) {
                mList.add(t);
            }
            notifyDataSetChanged();
        }
    }

    public void clearData() {
        // Notifies even when the list was already empty.
        mList.clear();
        notifyDataSetChanged();
    }
}
