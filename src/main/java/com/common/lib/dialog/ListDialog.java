/*
 * The constructor turns the base dialog into a pure list: it hides the confirm button, shows the
 * list view and attaches one row-click handler. setList swaps in a new backing list and adapter,
 * and that handler reports the tapped position to whatever listener setConfirmClickListener stored
 * last. The position indexes the list most recently given to setList, which is the one getList
 * returns.
 */
package com.common.lib.dialog;

import android.content.Context;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;

import com.common.lib.R;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * A dialog listing choices; tapping a row closes it and passes the row's index to the listener.
 */
public class ListDialog extends BaseLibDialog<ListDialog> {

    public interface OnClickListener {
        void onClick(ListDialog listDialog, int index);
    }

    /**
     * Starts empty, so getList never returns null before setList; setList replaces this list
     * instead of filling it.
     */
    private List<String> mList = new ArrayList<String>();
    private OnClickListener mConfirmClickListener;

    public ListDialog(Context context, int type) {
        super(context, type);
        // With no confirm button, tapping a row is the only way to make a choice.
        mConfirmButton.setVisibility(View.GONE);
        mListView.setVisibility(View.VISIBLE);
        mListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // The dialog closes on a tap even when no listener is set.
                dismiss();
                if (mConfirmClickListener != null) {
                    mConfirmClickListener.onClick(ListDialog.this, position);
                }
            }
        });
    }

    public ListDialog setList(String[] list) {
        // The copy means later writes to the caller's array do not change the rows.
        mList = new ArrayList<String>(Arrays.asList(list));
        mListView.setAdapter(new ArrayAdapter<String>(getContext(), R.layout.lib_dialog_list_item, mList));
        return this;
    }

    public List<String> getList() {
        return mList;
    }

    public ListDialog setConfirmClickListener(OnClickListener listener) {
        mConfirmClickListener = listener;
        return this;
    }
}
