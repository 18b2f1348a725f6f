package com.facebook.drawee.view;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Handler;
import android.os.Looper;
import android.util.AttributeSet;
import android.util.Log;
import android.widget.ImageView;

import com.facebook.drawee.backends.pipeline.Fresco;
import com.facebook.drawee.generic.GenericDraweeHierarchy;

import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;

/**
 * Stand-in for Fresco's SimpleDraweeView. Fresco, an image loading library, can't be had here:
 * 0.6.1, the version the app is written for, does not resolve from Maven Central, its parts being
 * named as jars and needing a support-v4 that is not served, and its pipeline keeps pictures in
 * native memory that the JVM under Robolectric can't load. It is an ImageView whose setImageURI
 * shows the picture of a res:///id URI at once, and of a file, content or http(s) URI once it is
 * loaded on Fresco's threads. Only the latest URI is shown, and setting it again keeps the
 * picture; null or a failed load leaves the view empty.
 */
public class SimpleDraweeView extends ImageView {
    private static final String TAG = "SimpleDraweeView";

    private static final Handler sMainHandler = new Handler(Looper.getMainLooper());

    private Uri mUri;

    public SimpleDraweeView(Context context) {
        super(context);
    }

    public SimpleDraweeView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public SimpleDraweeView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    /**
     * The stand-in draws no placeholder or failure image, so the hierarchy is not kept.
     */
    public SimpleDraweeView(Context context, GenericDraweeHierarchy hierarchy) {
        super(context);
    }

    @Override
    public void setImageURI(final Uri uri) {
        if (uri != null && uri.equals(mUri)) {
            return; // shown or loading already, as Fresco shows an unchanged URI from its memory cache
        }
        mUri = uri;
        setImageDrawable(null);
        if (uri == null) {
            return;
        }
        if ("res".equals(uri.getScheme())) {
            setImageResource(Integer.parseInt(uri.getLastPathSegment()));
            return;
        }
        Fresco.execute(new Runnable() {
            @Override
            public void run() {
                final Bitmap bitmap = load(uri);
                sMainHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        if (uri.equals(mUri)) {
                            setImageBitmap(bitmap);
                            if (bitmap == null) {
                                mUri = null; // the same URI set again tries once more
                            }
                        }
                    }
                });
            }
        });
    }

    private Bitmap load(Uri uri) {
        String scheme = uri.getScheme();
        InputStream in = null;
        try {
            if ("http".equals(scheme) || "https".equals(scheme)) {
                HttpURLConnection connection = (HttpURLConnection) new URL(uri.toString()).openConnection();
                connection.setConnectTimeout(15000);
                connection.setReadTimeout(15000);
                in = connection.getInputStream();
            } else if ("file".equals(scheme)) {
                in = new FileInputStream(uri.getPath());
            } else {
                in = getContext().getContentResolver().openInputStream(uri);
            }
            return BitmapFactory.decodeStream(in);
        } catch (IOException e) {
            Log.e(TAG, "can't load " + uri, e);
            return null;
        } finally {
            if (in != null) {
                try {
                    in.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }
    }
}
