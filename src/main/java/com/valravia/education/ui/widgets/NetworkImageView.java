/*
 * A Fresco SimpleDraweeView whose setters turn a URL string, a local file or a resource id into a
 * URI and load it. Each setter passes null to clear the image when its input is empty, a missing
 * file or a non-positive id.
 */
package com.valravia.education.ui.widgets;

import android.content.Context;
import android.net.Uri;
import android.text.TextUtils;
import android.util.AttributeSet;

import com.facebook.drawee.generic.GenericDraweeHierarchy;
import com.facebook.drawee.view.SimpleDraweeView;

import java.io.File;

public class NetworkImageView extends SimpleDraweeView {

    public NetworkImageView(Context context) {
        super(context);
    }

    public NetworkImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public NetworkImageView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    public NetworkImageView(Context context, GenericDraweeHierarchy hierarchy) {
        super(context, hierarchy);
    }
    
    /**
     * This only forwards to the base class; the setters below call super.setImageURI directly, so
     * overriding this does not affect them.
     */
    @Override
    @Deprecated
    public void setImageURI(Uri uri) {
        super.setImageURI(uri);
    }
    
    public void setImageUrl(String url) {
        if (!TextUtils.isEmpty(url)) {
            super.setImageURI(Uri.parse(url));
        } else {
            super.setImageURI(null);
        }
    }
    
    public void setImageFile(File file) {
        if (file != null && file.exists()) {
            super.setImageURI(Uri.fromFile(file));
        } else {
            super.setImageURI(null);
        }
    }
    
    public void setImageResId(int resId) {
        if (resId > 0) {
            Uri uri = Uri.parse("res:///" + String.valueOf(resId));
            super.setImageURI(uri);
        } else {
            super.setImageURI(null);
        }
    }
    
}
