// Stand-in for the Umeng share SDK (not served here). WeChat is a device app that is not rebuilt
// here, so share() hands nothing on: on the main thread it reports onStart, then onResult when the
// media has a link, else onError.
package com.umeng.socialize;

import android.app.Activity;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;
import android.util.Log;

import com.umeng.socialize.bean.SHARE_MEDIA;
import com.umeng.socialize.media.UMWeb;

public class ShareAction {
    private static final String TAG = "ShareAction";
    private final Activity activity;
    private SHARE_MEDIA platform;
    private UMWeb media;
    private UMShareListener listener;

    public ShareAction(Activity activity) {
        this.activity = activity;
    }

    public ShareAction setPlatform(SHARE_MEDIA platform) {
        this.platform = platform;
        return this;
    }

    public ShareAction withMedia(UMWeb media) {
        this.media = media;
        return this;
    }

    public ShareAction setCallback(UMShareListener listener) {
        this.listener = listener;
        return this;
    }

    public void share() {
        new Handler(Looper.getMainLooper()).post(() -> {
            listener.onStart(platform);
            if (media != null && !TextUtils.isEmpty(media.getUrl())) {
                Log.i(TAG, "分享 " + platform + " from " + activity.getClass().getSimpleName() + ": url = "
                        + media.getUrl() + ", title = " + media.getTitle() + ", description = "
                        + media.getDescription() + ", thumb = " + (media.getThumb() != null));
                listener.onResult(platform);
            } else {
                listener.onError(platform, new Throwable("分享链接为空"));
            }
        });
    }
}
