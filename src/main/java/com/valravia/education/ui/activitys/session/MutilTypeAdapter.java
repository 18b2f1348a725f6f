package com.valravia.education.ui.activitys.session;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

import java.util.ArrayList;
import java.util.List;

/**
 * List adapter with one row layout per view type: getLayoutId()[getItemType(position)]. setData
 * copies the list, so the count changes only on the next setData. Each row's tag is its item.
 */
public abstract class MutilTypeAdapter<T extends IMutilTypeAdapterModel> extends BaseAdapter {

    protected Context mContext;

    private List<T> mData = new ArrayList<T>();

    public MutilTypeAdapter(Context context) {
        mContext = context;
    }

    /**
     * Index n is the layout of view type n.
     */
    public abstract int[] getLayoutId();

    public abstract int getItemType(int position);

    public abstract int getTypeCount();

    public abstract void initView(int position, View convertView, T item);

    public void setData(List<T> list) {
        mData = new ArrayList<T>(list);
    }

    public List<T> getData() {
        return mData;
    }

    @Override
    public int getViewTypeCount() {
        return getTypeCount();
    }

    @Override
    public int getItemViewType(int position) {
        return getItemType(position);
    }

    @Override
    public int getCount() {
        return mData.size();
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
            convertView = LayoutInflater.from(mContext).inflate(getLayoutId()[getItemType(position)], parent, false);
        }
        T item = getItem(position);
        convertView.setTag(item);
        initView(position, convertView, item);
        return convertView;
    }
}
