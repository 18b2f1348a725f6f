/*
 * Static factories that build explicit Intents for the image browser, password recovery, clause,
 * country choice and teacher info activities. They put arguments in as extras under the
 * Const.BUNDLE_KEY names, or "IMAGE_ITEM_LIST" for the image list. The receiving activities must
 * read them with the same keys. Callers start the returned Intent themselves.
 */
package com.valravia.education.common;

import android.content.Context;
import android.content.Intent;

import com.valravia.education.common.Const.BUNDLE_KEY;
import com.valravia.education.model.ImageItem;
import com.valravia.education.ui.activitys.image.ImageBrowserActivity;
import com.valravia.education.ui.activitys.logon.ChooseCountryActivity;
import com.valravia.education.ui.activitys.logon.ClauseActivity;
import com.valravia.education.ui.activitys.logon.FindBackPasswordActivity;
import com.valravia.education.ui.activitys.person.TeacherInfoActivity;

import java.util.ArrayList;

public class ActivityHelper
{

    /**
     * for参考用的，获取aIntent
     * 
     * @return
     */
    public static Intent getAIntent(String... args)
    {
        Intent intent = null;
        return intent;
    }

    /**
     * Opens the browser at position 0. That position is only recorded when the list is non-empty.
     */
    public static Intent getImageBrowserItent(Context ctx, ArrayList<ImageItem> imgList)
    {
        return getImageBrowserItent(ctx, imgList, 0);
    }

    public static Intent getImageBrowserItent(Context ctx, ArrayList<ImageItem> imgList, int currentPosition)
    {

        Intent intent = new Intent(ctx, ImageBrowserActivity.class);
        // A null list is replaced by an empty ArrayList, so the IMAGE_ITEM_LIST extra is never
        // null.
        if (null == imgList)
        {
            imgList = new ArrayList<ImageItem>();
        }
        intent.putExtra("IMAGE_ITEM_LIST", imgList);

        // POSITION is added only for a valid index, so the browser must have its own default when
        // the extra is missing. Example: with 3 images, position 2 is stored, while 3 or -1 adds
        // nothing.
        if (currentPosition >= 0 && currentPosition < imgList.size())
        {
            intent.putExtra(BUNDLE_KEY.POSITION, currentPosition);
        }
        return intent;
    }

    public static Intent getFindBackPasswordIntent(Context context, String phone)
    {
        Intent intent = new Intent();
        intent.putExtra(BUNDLE_KEY.PHONE, phone);
        intent.setClass(context, FindBackPasswordActivity.class);
        return intent;
    }

    public static Intent getClauseIntent(Context context)
    {
        Intent intent = new Intent();
        intent.setClass(context, ClauseActivity.class);
        return intent;
    }

    public static Intent getChooseCountryIntent(Context context)
    {
        Intent intent = new Intent();
        intent.setClass(context, ChooseCountryActivity.class);
        return intent;
    }

    /**
     * teacherId, teacherName and protraiturl go under ID, NAME and URL respectively, and
     * TeacherInfoActivity reads them back by those keys.
     */
    public static Intent getTeacherInfoIntent(Context context, String teacherId,
                                              String teacherName, String protraiturl)
    {
        Intent intent = new Intent();
        intent.putExtra(BUNDLE_KEY.ID, teacherId);
        intent.putExtra(BUNDLE_KEY.NAME, teacherName);
        intent.putExtra(BUNDLE_KEY.URL, protraiturl);
        intent.setClass(context, TeacherInfoActivity.class);
        return intent;
    }

}
