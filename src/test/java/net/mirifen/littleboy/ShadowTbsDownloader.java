package net.mirifen.littleboy;

import android.content.Context;

import com.tencent.smtt.sdk.TbsDownloader;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

/**
 * Test stand-in for the X5 core's download check, which asks Tencent's servers from a background
 * thread of its own. That thread outlives each test and its late settings writes meet Robolectric's
 * reset between tests, which can leave the next app start waiting forever. Here the check answers
 * "no download" at once; QbSdk.initX5Environment itself still runs (robolectric.properties).
 */
@Implements(value = TbsDownloader.class, isInAndroidSdk = false)
public class ShadowTbsDownloader {

    @Implementation
    protected static boolean needDownload(Context context, boolean isAutoUpdate, boolean isDownloadForeground,
                                          boolean needSendRequest, TbsDownloader.TbsDownloaderCallback callback) {
        return false;
    }
}
