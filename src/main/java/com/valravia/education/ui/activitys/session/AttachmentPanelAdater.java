/*
 * Supplies the cells of an attachment grid from a table of int rows, in which index 0 of each row
 * is an action id, index 1 a drawable resource and index 2 a string resource. getView inflates a
 * cell only when none is recycled and keeps a ViewHolder in the cell's tag, so reused cells skip
 * the view lookups.
 */
package com.valravia.education.ui.activitys.session;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.valravia.education.teacherqa.R;

/**
 * Adapter for Attachment Panel
 */
public class AttachmentPanelAdater extends BaseAdapter {


    /**
     * Every row needs at least three entries, and the table must be non-null because getCount
     * reads its length.
     */
    int[][] data;
    int[] curData;
    private Context mContext = null;
    private LayoutInflater mInflater = null;
    ViewHolder mViewHolder;

    /**
     * Only replaces the table reference; the grid shows the new rows once it asks for views again.
     */
    public void setData(int[][] data) {
        this.data = data;
    }

    public AttachmentPanelAdater(Context mContext, int[][] data) {
        this.data = data;
        this.mContext = mContext;
        mInflater = LayoutInflater.from(mContext);
    }

    public int getCount() {
        return data.length;
    }

    public Object getItem(int position) {
        return data[position];
    }

    public long getItemId(int position) {
        return position;
    }

    public View getView(int position, View convertView, ViewGroup parent) {
        curData = data[position];
        if (convertView == null) {
            convertView = mInflater.inflate(R.layout.grid_item_attachment, null);
            mViewHolder = new ViewHolder();
            mViewHolder.findIdsAndSetTags(curData[0], convertView);
        } else {
            mViewHolder = (ViewHolder) convertView.getTag();
            // The action id is refreshed on reuse, so a recycled cell reports the action of the
            // row it now shows, not the row it was made for.
            mViewHolder.actionId = curData[0];
        }
        mViewHolder.icon.setImageResource(curData[1]);
        mViewHolder.name.setText(curData[2]);
        return convertView;
    }

    /**
     * The main elements of per grid item
     */
    public class ViewHolder {
        ImageView icon;
        TextView name;
        public int actionId;

        /**
         * Find views and store this holder as the view's tag
         */
        public void findIdsAndSetTags(int actionId, View convertView) {
            this.actionId = actionId;
            name = (TextView) convertView.findViewById(R.id.grid_item_attachment_name);
            icon = (ImageView) convertView.findViewById(R.id.grid_item_attachment_icon);
            convertView.setTag(this);
        }
    }

}
