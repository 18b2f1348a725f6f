/*
 * Shows a single app-update prompt on the Umeng update layout, with only the confirm button
 * visible. getInstance hands out the shared dialog, and show(response, listener) displays it and
 * stores the update info and the callback. showContent swaps the text of a dialog that is already
 * up. Pressing confirm calls the stored OnClickListener, or shows a wait toast when none was
 * given, and never dismisses the dialog.
 */
package com.valravia.education.ui.dialog;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.ContextWrapper;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.TextView;

import com.valravia.education.teacherqa.R;
import com.common.lib.utils.ToastUtils;
import com.umeng.update.UpdateResponse;

public class UpdateDialog extends Dialog implements View.OnClickListener {
    
    private TextView mTvContent;
    private OnClickListener mListener;
    
    private UpdateResponse mUpdateInfo;
    private static UpdateDialog mDialog;
    /**
     * Only the first call creates the dialog, so at most one update dialog exists; later calls
     * return it and ignore their context and style, until the activity it was made for is
     * destroyed: its window is gone, so the next call makes a new one.
     */
    public static UpdateDialog getInstance(Context context, int style) {//做此处理，是为了保证升级框之多只显示一个
    	Context owner = mDialog == null ? null : ((ContextWrapper) mDialog.getContext()).getBaseContext();
    	if(mDialog == null || owner instanceof Activity && ((Activity) owner).isDestroyed()) {
    		mDialog = new UpdateDialog(context, style);
    	}
    	return mDialog;
    }
    
    private UpdateDialog(Context context, int style) {
        super(context, style);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.umeng_update_dialog);
        
        mTvContent = (TextView) findViewById(R.id.umeng_update_content);
        
        findViewById(R.id.umeng_update_id_check).setVisibility(View.GONE);
        findViewById(R.id.umeng_update_id_cancel).setVisibility(View.GONE);
        findViewById(R.id.umeng_update_wifi_indicator).setVisibility(View.GONE);
        
        findViewById(R.id.umeng_update_id_ok).setOnClickListener(this);
        
        // onCreate runs inside the first super.show(), before show() stores its response, so this
        // first renders whatever mUpdateInfo held (the default string when null); show() then
        // overwrites the text.
        mTvContent.setText(getDialogText(mUpdateInfo));
    }
    
    /**
     * A null response is ignored and the current text stays; before the first show this only
     * stores the response for onCreate to render.
     */
    public void showContent(UpdateResponse response) {
    	if(response != null) {
    		mUpdateInfo = response;
    		if(mTvContent != null) {
    			mTvContent.setText(getDialogText(mUpdateInfo));
    		}
    	}
    }
    
    /**
     * The response and listener are kept only when both are non-null; otherwise the dialog shows
     * the earlier info, and confirm keeps the earlier listener or the toast fallback.
     */
    public void show(UpdateResponse response, OnClickListener listener) {
    	super.show();
    	if(response != null && listener != null) {
    		mUpdateInfo = response;
    		mListener = listener;
    		if(mTvContent != null) {
    			mTvContent.setText(getDialogText(mUpdateInfo));
    		}
    	}
    }
    
    public String getDialogText(UpdateResponse response) {//防止异常
    	if(response == null) {
    		return getContext().getString(R.string.force_update_default);
    	} else {
			return "版本："+response.version+"\n" +
				"更新包大小：" + getReadableSize(response.target_size) + "\n" +
				"\n更新：\n"+response.updateLog;
    	}
    }
    
    /**
     * Gives whole units, a dot, then the remainder in the next smaller unit: 5242880 gives 5 and
     * 0, so "5.0M", and 1536 gives "1.512K". Values up to 1024, including exactly 1024, stay plain
     * bytes with no unit, and text that is not a long comes back unchanged.
     */
    private String getReadableSize(String sizeStr) {//需要的时候，添加GB
    	if(TextUtils.isEmpty(sizeStr)) {
    		return "";
    	}
    	try {
    		Long size = Long.parseLong(sizeStr);
    		String result = "";
    		if(size > 1024*1024) {
    			result += size / (1024*1024) + ".";
    			result += (size % (1024*1024)) / 1024 + "M";
    		} else if(size > 1024) {
    			result += size / 1024 + ".";
    			result += size % 1024 + "K";
    		} else {
    			result += size;
    		}
    		return result;
    	} catch (Exception e) {
    		return sizeStr;
    	}
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.umeng_update_id_ok:
            	if(mListener != null) {
            		mListener.onUpdateClick();
            	} else {
            		ToastUtils.showShortToast(getContext(), getContext().getString(R.string.force_update_wait_download));//防止出异常
            	}
                break;
            default:
                break;
        }
        //不要关闭
    }
    
    public interface OnClickListener {
    	void onUpdateClick();
    }
}
