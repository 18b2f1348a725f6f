/*
 * Shows a swipeable full-screen pager of images passed in the intent, each with an optional
 * caption. Each page loads its picture from a local path, then from a cached file named after the
 * URL's MD5, and otherwise downloads it. ImageItemState holds each item's load status, which
 * ImagePagerAdapter.updateView reads and changes. ImageFileListener also sets that status, then
 * broadcasts "ACTION_DOWN_LOAD_IMAGE". On success onReceive finds the page's view by URL and runs
 * updateView again to decode the cached file.
 */
package com.valravia.education.ui.activitys.image;

import android.content.IntentFilter;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.support.v4.view.PagerAdapter;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ScrollView;
import android.widget.TextView;

import com.valravia.education.common.Const;
import com.valravia.education.common.DirectoryBuilder;
import com.valravia.education.common.ServiceApi;
import com.valravia.education.model.ImageItem;
import com.valravia.education.teacherqa.AppContext;
import com.valravia.education.teacherqa.R;
import com.valravia.education.ui.BaseActivity;
import com.valravia.education.utils.CommonUtils;
import com.valravia.education.utils.MD5;
import com.common.lib.http.HttpFileListener;
import com.common.lib.http.RequestParams;
import com.common.lib.utils.BitmapUtils;
import com.common.lib.utils.DipPixUtil;
import com.common.lib.utils.FileUtils;
import com.common.lib.widgets.photoview.IPhotoView;
import com.common.lib.widgets.photoview.LockingViewPager;
import com.common.lib.widgets.photoview.PhotoView;

import java.io.File;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class ImageBrowserActivity extends BaseActivity
{
    /**
     * Intent Extra,要展示的图片URL列表
     */
    public static final String IMAGE_ITEM_LIST = "IMAGE_ITEM_LIST";

    /**
     * Created in initData, so it is null until then, which includes the time when onReceive could
     * first be called.
     */
    private ImagePagerAdapter mAdapter;

    private LockingViewPager mViewPager;

    /**
     * Read from the "position" extra, and defaults to 0 when the extra is absent.
     */
    private int mInitPosition;// 从哪一张开始

    /**
     * Filled in initData with the window size and passed to BitmapUtils.getImage as target bounds
     * for decoding.
     */
    private int mScreenWidth = 0;
    private int mScreenHeight = 0;

    /**
     * Built in initBundleExtra, and empty when the extra is missing. Its order gives the pager
     * positions.
     */
    private List<ImageItemState> mList;

    /**
     * A mutable holder of one item's download status and percent, shared by the adapter and the
     * listener for that item.
     */
    public class ImageItemState
    {

        /**
         * 未开始
         */
        public static final int STATE_NO_START = 0;
        /**
         * 完成
         */
        public static final int STATE_FINISHED = 1;

        /**
         * 正在进行
         */
        public static final int STATE_IN_PROGRESS = 2;

        /**
         * 失败
         */
        public static final int STATE_FAILED = 3;

        /**
         * 当前状态
         */
        public int status = STATE_NO_START;

        /**
         * Ranges from 0 to 100. onResponse sets it to 100, and onFailure resets it to 0.
         */
        public int percent = 0;

        public ImageItem item;
    }

    @Override
    protected int getLayoutId()
    {
        return R.layout.activity_image_browser;
    }

    @Override
    protected void initBundleExtra()
    {
        mList = new ArrayList<ImageItemState>();
        // An unchecked cast. The extra is expected to be a serialized List of ImageItem.
        List<ImageItem> tmpList = (List<ImageItem>) (getIntent()
                .getSerializableExtra(IMAGE_ITEM_LIST));

        if (tmpList != null)
        {
            for (ImageItem item : tmpList)
            {
                ImageItemState itemState = new ImageItemState();
                itemState.item = item;
                mList.add(itemState);
            }
        }
        mInitPosition = getIntent().getIntExtra("position", 0);

    }

    @Override
    protected void findViewById()
    {
        mViewPager = (LockingViewPager) findViewById(R.id.image_view_pager);
    }

    @Override
    protected void initData(Bundle savedInstanceState)
    {
        mScreenWidth = DipPixUtil.getWindowDiaplay(ImageBrowserActivity.this)
                .getWidth();
        mScreenHeight = DipPixUtil.getWindowDiaplay(ImageBrowserActivity.this)
                .getHeight();

        mAdapter = new ImagePagerAdapter();
        mViewPager.setAdapter(mAdapter);

        // The pager is given the start index after its adapter is set.
        mViewPager.setCurrentItem(mInitPosition);

    }

    @Override
    protected boolean registerReceiver()
    {
        return true;
    }

    @Override
    protected void setBroadcastFilter(IntentFilter filter)
    {
        filter.addAction("ACTION_DOWN_LOAD_IMAGE");
    }

    @Override
    public void onReceive(String action, int type, Bundle args)
    {
        // The base handler runs first, for every action.
        super.onReceive(action, type, args);
        if ("ACTION_DOWN_LOAD_IMAGE".equals(action))
        {
            // TYPE_SUCCEED: download finished
            if (type == Const.NOTIFY_TYPE.TYPE_SUCCEED)
            {
                String tmpUrl = args.getString("url");
                int tmpPosittion = args.getInt("position");
                // getItemView returns null for a page that is not currently instantiated, and
                // updateView then returns without doing anything.
                mAdapter.updateView(tmpPosittion,
                        mAdapter.getItemView(tmpUrl));
            }
        }
    }

    public String getImageNameByUrl(final String imageUrl)
    {
        // The same URL always maps to the same file: the big-image directory, plus the URL's MD5,
        // plus ".png".
        return DirectoryBuilder.getBigImageDir() + MD5.getMD5(imageUrl) + ".png";
    }

    /**
     * Handles the HTTP file callbacks for one item and position. It updates the shared state and
     * reports each event as an "ACTION_DOWN_LOAD_IMAGE" broadcast carrying the url and position.
     */
    public class ImageFileListener implements HttpFileListener
    {

        private ImageItemState itemState;
        private int position;

        public ImageFileListener(ImageItemState itemState, int position)
        {

            this.itemState = itemState;
            this.position = position;
        }

        @Override
        public void onResponse(long totalRecords, InputStream inputStream,
                RequestParams params)
        {

            // Hands the stream and URL to CommonUtils.saveBigImage. updateView later looks for the
            // file at getImageNameByUrl(url).
            CommonUtils
                    .saveBigImage(inputStream, itemState.item.imageUrl);

            // Marks the item FINISHED before broadcasting, so the updateView that follows can tell
            // a finished download that will not decode from one that has not started.
            itemState.status = ImageItemState.STATE_FINISHED;
            itemState.percent = 100;

            Bundle bundle = new Bundle();
            bundle.putString("url", itemState.item.imageUrl);
            bundle.putInt("position", position);

            AppContext.getInstance().getBroadcast()
                    .sendBroadcast("ACTION_DOWN_LOAD_IMAGE",
                            Const.NOTIFY_TYPE.TYPE_SUCCEED, bundle);
        }

        @Override
        public void onProgress(long current_pos, long total_size, boolean done)
        {
            itemState.status = ImageItemState.STATE_IN_PROGRESS;
            // Float division gives the percent. For example, 512 of 2048 bytes gives 0.25 × 100 =
            // 25.
            itemState.percent = (int) (current_pos * 1.0f / total_size * 100);

            Bundle bundle = new Bundle();
            bundle.putString("url", itemState.item.imageUrl);
            bundle.putInt("position", position);

            AppContext.getInstance().getBroadcast()
                    .sendBroadcast("ACTION_DOWN_LOAD_IMAGE",
                            Const.NOTIFY_TYPE.TYPE_PROGRESS, bundle);
        }

        @Override
        public void onFailure(int statusCode, String errMsg,
                RequestParams params)
        {

            itemState.status = ImageItemState.STATE_FAILED;
            itemState.percent = 0;

            // Removes any partial file so that a later updateView does not find a stale cached
            // file.
            FileUtils.delete(getImageNameByUrl(itemState.item.imageUrl));

            Bundle bundle = new Bundle();
            bundle.putString("url", itemState.item.imageUrl);
            bundle.putInt("position", position);

            AppContext.getInstance().getBroadcast()
                    .sendBroadcast("ACTION_DOWN_LOAD_IMAGE",
                            Const.NOTIFY_TYPE.TYPE_FAILED, bundle);
        }
    }

    private class ImagePagerAdapter extends PagerAdapter
    {
        /**
         * Maps an image URL to its live page view, which lets onReceive reach a page from the URL
         * in the broadcast. Items that share a URL share one entry.
         */
        private Map<String, View> mViewMap;

        public ImagePagerAdapter()
        {
            mViewMap = new HashMap<String, View>();
        }

        @Override
        public int getCount()
        {
            return mList.size();
        }

        @Override
        public boolean isViewFromObject(View view, Object object)
        {
            // instantiateItem returns the page view itself as its key, so identity comparison is
            // enough.
            return view == object;
        }

        @Override
        public Object instantiateItem(ViewGroup container, int position)
        {
            View v = LayoutInflater
                    .from(ImageBrowserActivity.this)
                    .inflate(R.layout.layout_image_browser_item,
                            null);
            ImageItemState imageItem = mList.get(position);
            // The view is registered before updateView runs, so a broadcast arriving later can
            // find it.
            mViewMap.put(imageItem.item.imageUrl, v);
            updateView(position, v);

            container.addView(v);
            return v;
        }

        @Override
        public void destroyItem(ViewGroup container, int position, Object object)
        {
            container.removeView((View) object);

            ImageItemState imageItem = mList.get(position);
            // Dropping the entry stops a late download broadcast from updating a view that has
            // left the pager.
            mViewMap.remove(imageItem.item.imageUrl);
        }

        public View getItemView(String url)
        {
            return mViewMap.get(url);
        }

        /**
         * Tries each source in order: a local path, then the cached file for the URL, then a new
         * download. The first picture that decodes is shown and marked FINISHED. Sources that fail
         * to decode are deleted.
         */
        public void updateView(int tmpPosition, View tmpView)
        {
            ImageItemState tmpState = mList.get(tmpPosition);
            // The position is used for mList.get before this check, so it must be in range.
            if (tmpView == null || tmpState == null)
            {
                return;
            }
            Bitmap tmpBitmap = null;

            PhotoView imageView = (PhotoView) tmpView
                    .findViewById(R.id.image_browser_list_item_pic);

            // ------------ desc ---------------//
            ScrollView imageDescScrollView = (ScrollView) tmpView
                    .findViewById(R.id.image_desc_scroll_view);
            TextView imageDescTextView = (TextView) tmpView
                    .findViewById(R.id.image_desc_tv);

            if (TextUtils.isEmpty(tmpState.item.imageDesc))
            {
                imageDescScrollView.setVisibility(View.GONE);
            }
            else
            {
                imageDescScrollView.setVisibility(View.VISIBLE);
                imageDescTextView.setText(tmpState.item.imageDesc);
            }
            // ---------------------------------//

            imageView
                    .setDoubleScaleCount(IPhotoView.DoubleTapScaleCount.SCALE_ONE_COUNT);

            // Attaches the state object to the page view.
            tmpView.setTag(tmpState);

            // A failed item shows the default image and clears both of its files without
            // requesting again here, so the next call starts from scratch.
            if (tmpState.status == ImageItemState.STATE_FAILED)
            {
                imageView
                        .setImageResource(R.drawable.image_default_big_image);
                if (!TextUtils.isEmpty(tmpState.item.imageUrl))
                {
                    // 加载失败后应该尝试再次获取此图片。
                    FileUtils.delete(getImageNameByUrl(tmpState.item.imageUrl));
                }
                if (!TextUtils.isEmpty(tmpState.item.imagePath))
                {
                    FileUtils.delete(tmpState.item.imagePath);
                }
            }
            else
            {
                if (!TextUtils.isEmpty(tmpState.item.imagePath))
                {
                    tmpBitmap = BitmapUtils.getImage(tmpState.item.imagePath,
                            mScreenWidth, mScreenHeight);
                    if (tmpBitmap != null)
                    {
                        imageView.setImageBitmap(tmpBitmap);
                        tmpState.status = ImageItemState.STATE_FINISHED;
                        return;
                    }
                    else
                    {
                        // A local file that will not decode is deleted, and the code falls through
                        // to try the URL.
                        FileUtils.delete(tmpState.item.imagePath);
                    }

                }

                if (TextUtils.isEmpty(tmpState.item.imageUrl))
                {
                    imageView
                            .setImageResource(R.drawable.image_default_big_image);
                    // No URL and no usable local file leaves nothing to load, so the item is
                    // marked failed.
                    tmpState.status = ImageItemState.STATE_FAILED;
                }
                else
                {
                    File tmpFile = new File(getImageNameByUrl(tmpState.item.imageUrl));
                    if (tmpFile.exists())
                    {
                        tmpBitmap = BitmapUtils.getImage(
                                getImageNameByUrl(tmpState.item.imageUrl),
                                mScreenWidth, mScreenHeight);

                        if (tmpBitmap != null)
                        {
                            imageView.setImageBitmap(tmpBitmap);
                            tmpState.status = ImageItemState.STATE_FINISHED;
                            return;
                        }
                        else
                        {
                            FileUtils.delete(getImageNameByUrl(tmpState.item.imageUrl));
                            // A finished download that is no picture is not fetched again.
                            if (tmpState.status == ImageItemState.STATE_FINISHED)
                            {
                                imageView
                                        .setImageResource(R.drawable.image_default_big_image);
                                tmpState.status = ImageItemState.STATE_FAILED;
                                return;
                            }
                        }
                    }

                    // Reached when no cached file exists, or when it failed to decode before any
                    // download finished. The page shows the placeholder while the request runs.
                    imageView
                            .setImageResource(R.drawable.image_default_big_image);
                    tmpState.status = ImageItemState.STATE_NO_START;

                    RequestParams params = new RequestParams();
                    params.setUrl(tmpState.item.imageUrl);

                    ImageFileListener listen = new ImageFileListener(tmpState,
                            tmpPosition);
                    // The listener keeps this state and position, so the callbacks update this
                    // item and later broadcast the position with its URL.
                    ServiceApi.getInstance().doHttpRequest(params, listen);
                }
            }
        }
    }

    @Override
    protected void onResume()
    {
        super.onResume();
        // Hides the base class's navigation bar each time the screen resumes.
        navBarLayout.hide();
    }
}
