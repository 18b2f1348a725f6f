/*
 * Builds and checks local paths for cached voice recordings, naming each file by the MD5 of its
 * numeric id with an ".mp3" extension inside the voice directory. A lazily created singleton
 * exposes the helpers, and its AbstractManager hooks do no work and register no receiver.
 */
package com.valravia.education.manager;

import android.content.IntentFilter;
import android.text.TextUtils;

import com.valravia.education.common.DirectoryBuilder;
import com.valravia.education.utils.MD5;
import com.common.lib.appcompat.AbstractManager;

import java.io.File;

/**
 * 声音存储管理
 */
public class VoiceManager extends AbstractManager{
    public final static int MAC_VOICE_STORE_COUNT = 50;
    private final static Object mLock = new Object();

    private static VoiceManager mInstance;

    /**
     * Creation happens under mLock, so concurrent first calls share one instance.
     */
    public static VoiceManager getmInstance(){
        synchronized (mLock){
            if (mInstance == null){
                mInstance = new VoiceManager();
            }
        }
        return mInstance;
    }

    /**
     * Returns null when no voice directory is available; the hashed name is appended directly to
     * the directory string, so any separator must already be part of it.
     */
    public String getVoiceAbsoutleFileName(long fileId){
        String voiceDir = DirectoryBuilder.getVoiceDir();
        if (TextUtils.isEmpty(voiceDir)){
            return null;
        }
        return DirectoryBuilder.getVoiceDir() + MD5.getMD5(String.valueOf(fileId)) +".mp3";
    }

    public String getVoiceFileName(long fileId){
        return MD5.getMD5(String.valueOf(fileId)) +".mp3";
    }

    /**
     * A null path or any exception while checking counts as missing, so this returns false rather
     * than throwing.
     */
    public boolean checkVoice(String path){
        boolean check = false;
        try {
            File file = new File(path);
            if (file.exists()){
                check = true;
            }else {
                check = false;
            }
        }catch (Exception e){
            check = false;
        }
        return check;
    }

    /**
     * When the voice directory is unavailable the path is null, which the string overload reports
     * as false.
     */
    public boolean checkVoice(long fileId){
        return checkVoice(getVoiceAbsoutleFileName(fileId));
    }

    @Override
    protected boolean registerReceiver() {
        return false;
    }

    @Override
    protected void setBroadcastFilter(IntentFilter intentFilter) {

    }

    @Override
    public void init() {

    }

    @Override
    public void release() {

    }
}
