/*
 * Saves downloaded streams to local files: a big image named from its image id, or a voice clip
 * named from its message id. Each method first runs DelUtils cleanup on the target directory, then
 * writes the stream to the path the matching manager builds.
 */
package com.valravia.education.utils;

import com.valravia.education.common.DirectoryBuilder;
import com.valravia.education.manager.VoiceManager;
import com.valravia.education.ui.activitys.image.ImageBrowserManager;
import com.common.lib.utils.FileUtils;

import java.io.InputStream;

public class CommonUtils {
  public static void saveBigImage(InputStream ins, String imageId) {
    // 删除大图文件夹
    DelUtils.deleteFile(DirectoryBuilder.getBigImageDir());

    // 保存大图
    String fileName = ImageBrowserManager.getInstance().getAbsoluteImageFileName(
            imageId);
    FileUtils.saveStreamToPath(ins, fileName);
  }

  public static void saveVoice(InputStream ins, long mesId) {
    // Unlike the single-argument cleanup in saveBigImage, the voice directory cleanup is given
    // VoiceManager.MAC_VOICE_STORE_COUNT as well.
    DelUtils.deleteFile(DirectoryBuilder.getVoiceDir(), VoiceManager.MAC_VOICE_STORE_COUNT);
    String fileName = VoiceManager.getmInstance().getVoiceAbsoutleFileName(
            mesId);
    // TODO 应该先做差错提示
    FileUtils.saveStreamToPath(ins, fileName);
  }
}
