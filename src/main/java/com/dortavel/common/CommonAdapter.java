/*
 * BaseAdapter over a List, in which each position also serves as the item id; getView hands row
 * building to the subclass's initView. Subclasses may swap in a new list, because count, item and
 * id lookups read the field each time they are called.
 */
package com.dortavel.common;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

import java.util.List;

/**
 * 通用列表适配器，子类只需实现 initView
 */
public abstract class CommonAdapter<T> extends BaseAdapter {
    protected List<T> list;
    protected LayoutInflater inflater;

    public CommonAdapter(List<T> list, Context context) {
        this.list = list;
        this.inflater = LayoutInflater.from(context);
    }

    @Override
    public int getCount() {
        return list.size();
    }

    @Override
    public T getItem(int position) {
        return list.get(position);
    }

    @Override
    public long getItemId(int position) {
        // Ids are positions, so they shift whenever the list is replaced or reordered.
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        return initView(position, convertView, parent);
    }

    protected abstract View initView(int position, View convertView, ViewGroup parent);
}
