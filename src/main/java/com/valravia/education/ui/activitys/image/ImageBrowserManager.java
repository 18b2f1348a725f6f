/*
 * Provides one lazily created shared instance that builds cache file names for images from the MD5
 * of their URL. The absolute name puts the big-image directory in front of the bare name. The
 * lifecycle hooks do nothing, and it registers no receiver.
 */
package com.valravia.education.ui.activitys.image;

import android.content.IntentFilter;

import com.valravia.education.common.DirectoryBuilder;
import com.valravia.education.utils.MD5;
import com.common.lib.appcompat.AbstractManager;

public class ImageBrowserManager extends AbstractManager
{
    private static ImageBrowserManager mInstance;

    private static final Object mLock = new Object();

    public static ImageBrowserManager getInstance()
    {
        // Every call takes the lock, so creation happens at most once even when several threads
        // call at the same time.
        synchronized (mLock)
        {
            if (mInstance == null)
            {
                mInstance = new ImageBrowserManager();
            }
        }
        return mInstance;
    }

    @Override
    public void init()
    {

    }

    /**
     * 获取绝对路径
     */
    public String getAbsoluteImageFileName(final String imageUrl)
    {
        // The result equals DirectoryBuilder.getBigImageDir() followed by
        // getImageFileName(imageUrl).
        return DirectoryBuilder.getBigImageDir() + MD5.getMD5(imageUrl)
                + ".png";
    }

    public String getImageFileName(final String imageUrl)
    {
        return MD5.getMD5(imageUrl) + ".png";
    }

    @Override
    protected boolean registerReceiver()
    {
        // Returning false means the filter hook below is not used.
        return false;
    }

    @Override
    protected void setBroadcastFilter(IntentFilter filter)
    {

    }

    @Override
    public void release()
    {

    }

}
