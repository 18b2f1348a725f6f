package cn.sharesdk.wechat.friends;

import android.content.Context;
import android.content.SharedPreferences;

import java.util.UUID;

import cn.sharesdk.framework.Platform;

/**
 * Stand-in for ShareSDK's WeChat platform (a third-party sign-in service, not rebuilt): its
 * accounts also carry a "unionid".
 */
public class Wechat extends Platform {
    public static final String NAME = "Wechat";

    public Wechat(Context context) {
        super(context);
    }

    @Override
    public String getName() {
        return NAME;
    }

    @Override
    protected void putAccountFields(SharedPreferences.Editor editor) {
        editor.putString("unionid", UUID.randomUUID().toString().replace("-", ""));
    }
}
