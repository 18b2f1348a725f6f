package com.common.lib.appcompat;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

import java.util.List;

/**
 * List adapter with one row layout. The list given to setData is kept, not copied, so changes to
 * it show after notifyDataSetChanged. Each row's tag is its item.
 */
public abstract class AbstractAdapter<T> extends BaseAdapter {

    protected Context mContext;

    private List<T> mData;

    public AbstractAdapter(Context context) {
        mContext = context;
    }

    public abstract int getLayoutId();

    public abstract void initView(int position, View view, T item);

    public void setData(List<T> list) {
        mData = list;
    }

    public List<T> getData() {
        return mData;
    }

    @Override
    public int getCount() {
        return mData == null ? 0 : mData.size();
    }

    @Override
    public T getItem(int position) {
        return mData.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        if (convertView == null) {
            convertView = LayoutInflater.from(mContext).inflate(getLayoutId(), parent, false);
        }
        T item = getItem(position);
        convertView.setTag(item);
        initView(position, convertView, item);
        return convertView;
    }
}
