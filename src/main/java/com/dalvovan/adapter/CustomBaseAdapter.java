/*
 * Gives list screens one shared data model. Subclasses only supply getItemView, while this class
 * answers count, item and id from mList and hands getView the item already looked up.
 */
package com.dalvovan.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

import java.util.ArrayList;
import java.util.List;

/**
 * Base of the app's list adapters. The rows live in mList (a copy of what setData is given);
 * setData, addData and reset refresh the list themselves. Subclasses build rows in getItemView.
 */
public abstract class CustomBaseAdapter extends BaseAdapter {
    protected Context mContext;
    protected LayoutInflater mInflater;
    protected List<Object> mList = new ArrayList<Object>();

    public CustomBaseAdapter(Context context) {
        mContext = context;
        mInflater = LayoutInflater.from(context);
    }

    /**
     * Null empties the list rather than being ignored, and the refresh is sent in both cases.
     */
    public void setData(List<?> data) {
        mList.clear();
        if (data != null) {
            mList.addAll(data);
        }
        notifyDataSetChanged();
    }

    public void addData(List<?> data) {
        // With null nothing changes and no refresh is sent; an empty list still triggers a
        // refresh.
        if (data != null) {
            mList.addAll(data);
            notifyDataSetChanged();
        }
    }

    public void reset() {
        mList.clear();
        notifyDataSetChanged();
    }

    @Override
    public int getCount() {
        return mList.size();
    }

    @Override
    public Object getItem(int position) {
        return mList.get(position);
    }

    @Override
    public long getItemId(int position) {
        // Ids are positions, so they do not follow an item across setData calls.
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        return getItemView(position, getItem(position), convertView, parent);
    }

    protected abstract View getItemView(int position, Object data, View convertView, ViewGroup parent);
}
