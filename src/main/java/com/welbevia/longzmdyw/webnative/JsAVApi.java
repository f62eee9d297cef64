/*
 * Bridges web-page calls to two native players reached through AudioMediaUtil and reports their
 * events back through the host's onListener. The network player handles one track at a time: a
 * streamed URL, a bundled asset mp3, or background music. The local player plays a path taken from
 * AppInfo. Each play method starts a player and then registers its prepared, completion, buffering
 * and error callbacks. Fields written by one call are read later: abserveMethod and isRequirement
 * are read inside the network callbacks, and localMusicPath and bgMusicPath must both be set
 * before nativeMixAudioWithParam does anything.
 */
package com.welbevia.longzmdyw.webnative;

import android.app.Activity;
import android.content.res.AssetManager;
import android.media.MediaPlayer;
import android.os.Handler;
import android.text.TextUtils;
import android.webkit.JavascriptInterface;

import com.google.gson.Gson;
import com.welbevia.datalibrary.respresult.AudioPlayerInfo;
import com.welbevia.editaudiolibrary.util.FileUtil;
import com.welbevia.longzmdyw.util.AudioMediaUtil;
import com.welbevia.longzmdyw.util.InternetUtil;
import com.welbevia.utillibrary.AppInfo;
import com.welbevia.utillibrary.AppLog;

import java.io.IOException;

import org.json.JSONException;
import org.json.JSONObject;

import wendu.dsbridge.CompletionHandler;

public class JsAVApi {


    private Activity activity;
    private onListener listener;
    private String localMusicPath; //本地音乐路径
    private String bgMusicPath; //背景音乐路径
    /**
     * Read only when the network player completes; stopAVPlayMusic empties it, so a stopped track
     * never reports its end.
     */
    private String abserveMethod; //监听播放完成方法
    private String isRequirement; //播放错误时回传的标记

    /**
     * Both players are initialised here, once per bridge object, before any page call can reach
     * them.
     */
    public JsAVApi(Activity activity) {
        this.activity = activity;

        //初始化网络音频播放
        AudioMediaUtil.initMediaPlayer();

        //初始化本地音乐
        AudioMediaUtil.initLocalMediaPlayer();
    }

    public void setListener(onListener listener) {
        this.listener = listener;
    }

    /**
     * Every call to these callbacks in this class is guarded by a null check, so events are
     * dropped while no listener is set.
     */
    public interface onListener {

        /**
         * 播放错误，超时或未知错误时第二个参数为 true
         */
        void playError(String isRequirement, boolean isTimeOut);

        /**
         * 开始播放网络音频
         */
        void startPlayingListener(String type);

        /**
         * 播放网络音频结束
         */
        void endPlayingListener();

        /**
         * 获取当前音频时间
         */
        void getAudioTime();

        /**
         *  音频缓存
         */
        void getMusicCache(int bufferPercent);

        /**
         * 暂停播放网络音频
         */
        void pauseAVPlayMusic();

        /**
         * 停止播放网络音频
         */
        void stopAVPlayMusic();

        /**
         * 播放本地音频结束
         */
        void endLocalPlayingListener();

        /**
         * 获取本地音频实时时间
         */
        void getLocalAudioTime();

        /**
         * 播放本地音频错误
         */
        void localPlayError();

        /**
         * 播放视频
         */
        void playVideo(String playUrl);

        /**
         * 播放原生背景音乐
         */
        void playNativeBgMusic(String url);

        /**
         *  背景音乐开始播放
         */
        void playBgMusic();

        /**
         *  合成音乐
         */
        void onSyntheticSound(String localMusic, String bgMusic, float localVolume, float bgVolume, CompletionHandler<String> handler);

        /**
         * 网络没有连接的提示
         */
        void preStartPlayListener();
    }

    /**
     * 播放网络音频-- 单个播放
     */
    @JavascriptInterface
    public void playAVPlayMusicWithParmas(final Object jsonObject) throws JSONException {
        AppLog.d("--------------------------");
        // The argument is cast to JSONObject for logging, so any other type throws
        // ClassCastException here, before Gson parses its string form.
        AppLog.d("播放网络音频 jsonObject = " +  ((JSONObject) jsonObject).toString());

        AudioPlayerInfo info = new Gson().fromJson(String.valueOf(jsonObject), AudioPlayerInfo.class);
        final String type = info.getType();
        final String resouceUrl = info.getResouceUrl();
        // These are stored in fields rather than locals because the completion and error callbacks
        // below read them later, after this call has returned, and a later call may overwrite
        // them.
        abserveMethod = info.getAbserveMethod();
        isRequirement = info.getIsRequirement();

        AppLog.d("播放网络音频 type = " + type + "，resouceUrl = " + resouceUrl + "，isRequirement = " + isRequirement + "，abserveMethod = " + abserveMethod);

        // For "localmp3" the resource URL is an asset name without extension, so "intro" opens
        // assets/intro.mp3.
        if ("localmp3".equals(type)) { //assets 中的本地音频

            AssetManager assetManger = activity.getAssets();
            try {
                AudioMediaUtil.startMediaPlayer(assetManger.openFd(resouceUrl + ".mp3"));

            } catch (IOException e) {
                // A missing asset is only printed; the listeners below are still registered.
                e.printStackTrace();
            }

            // Asset audio resumes as soon as it is prepared, without the 500 ms delay used for
            // streams.
            AudioMediaUtil.getInstance().setOnPreparedListener(new MediaPlayer.OnPreparedListener() {
                @Override
                public void onPrepared(MediaPlayer mediaPlayer) {
                    //开始播放本地音频
                    AppLog.w("网络音乐开始播放");
                    if (listener != null) {
                        listener.startPlayingListener(type);
                    }
                    AudioMediaUtil.continueMediaPlayer();
                }
            });

        } else { //正常音频

            // The connectivity check applies only to streamed audio. When offline with a listener
            // set, the host is told and the method returns before the player is touched.
            if (!InternetUtil.hasInternet()) {
                if (listener != null) {
                    listener.preStartPlayListener();
                    return;
                }
            }

            AppLog.w("网络音乐开始播放");
            AudioMediaUtil.startMediaPlayer(resouceUrl);
            AudioMediaUtil.getInstance().setOnPreparedListener(new MediaPlayer.OnPreparedListener() {
                @Override
                public void onPrepared(MediaPlayer mediaPlayer) {
                    //准备完成后延时 500ms 再开始播放
                    AppLog.w("网络音乐缓冲准备结束开始播放");
                    // Handler() binds to the looper of the thread running onPrepared. The start
                    // event and the resume both run 500 ms after preparation.
                    new Handler().postDelayed(new Runnable() {
                        @Override
                        public void run() {

                            if (listener != null) {
                                listener.startPlayingListener(type);
                            }
                            AudioMediaUtil.continueMediaPlayer();

                        }
                    }, 500);

                }
            });
        }

        //播放完成
        AudioMediaUtil.getInstance().setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
            @Override
            public void onCompletion(MediaPlayer mediaPlayer) {

                AppLog.w("播放完成 = " + abserveMethod);
                // The player is reset before the host is notified. Only the observer name
                // addObserverAVPlayerFinished produces endPlayingListener; any other value ends
                // silently.
                AudioMediaUtil.resetMediaPlayer();

                if (listener != null) {
                    if ("addObserverAVPlayerFinished".equals(abserveMethod)) {
                        listener.endPlayingListener();
                    }
                }
            }
        });

        //缓存进度
        AudioMediaUtil.getInstance().setOnBufferingUpdateListener(new MediaPlayer.OnBufferingUpdateListener() {
            @Override
            public void onBufferingUpdate(MediaPlayer mediaPlayer, int percent) {

                AppLog.w("网络音乐缓冲 = " + percent);
                if (listener != null) {
                    listener.getMusicCache(percent);
                }
            }
        });


        //播放错误
        AudioMediaUtil.getInstance().setOnErrorListener(new MediaPlayer.OnErrorListener() {
            @Override
            public boolean onError(MediaPlayer mediaPlayer, int what, int extra) {

                AppLog.e("网络音频错误 what = " + what + "，extra = " + extra);

                if (listener != null) {
                    // Timeout and unknown errors pass true and every other code passes false. For
                    // example, MEDIA_ERROR_SERVER_DIED yields playError(isRequirement, false).
                    if (what == MediaPlayer.MEDIA_ERROR_TIMED_OUT || what == MediaPlayer.MEDIA_ERROR_UNKNOWN) {
                        listener.playError(isRequirement, true);

                    } else {
                        listener.playError(isRequirement, false);
                    }
                }
                // Returning true marks the error as handled, so MediaPlayer does not also invoke
                // the completion listener and no end event follows an error.
                return true;
            }
        });

    }


    @JavascriptInterface
    public void pauseAVPlayMusic(final Object pramas) {
        AppLog.d("暂停播放网络音频");
        // The player is paused before the host hears of it. playAVPlayMusic resumes it but
        // notifies nobody.
        AudioMediaUtil.pauseMediaPlayer();

        if (listener != null) {
            listener.pauseAVPlayMusic();
        }

    }

    @JavascriptInterface
    public void playAVPlayMusic(final Object pramas) {
        AppLog.d("继续播放网络音频");
        AudioMediaUtil.continueMediaPlayer();
    }

    @JavascriptInterface
    public void stopAVPlayMusic(final Object pramas) {
        AppLog.d("停止播放网络音频");
        // Clearing the observer name first means a completion callback racing with the reset
        // cannot send endPlayingListener.
        abserveMethod = "";
        AudioMediaUtil.resetMediaPlayer();

        if (listener != null) {
            listener.stopAVPlayMusic();
        }
    }

    @JavascriptInterface
    public void setAVPlayAudioVolNum(final Object pramas) throws JSONException {
        AppLog.d("设置网络音频声音大小 = " + pramas.toString());

        // The text is parsed as a float and applied to both channels, so "0.5" sets left and right
        // to 0.5. Non-numeric text throws NumberFormatException.
        AudioMediaUtil.getInstance().setVolume(Float.valueOf(pramas.toString()), Float.valueOf(pramas.toString()));
    }

    @JavascriptInterface
    public long getAVPlayMusicCurrentTime(final Object pramas) {

        if (listener != null) {
            // The host is notified on every poll, and the position is still returned synchronously
            // to the page.
            listener.getAudioTime();
        }

        // MediaPlayer reports milliseconds as an int, which is widened to long for the bridge.
        return AudioMediaUtil.getInstance().getCurrentPosition();
    }

    @JavascriptInterface
    public long getAVPlayMusicTotolTime(final Object jsonObject) {
        AppLog.d("总时间 = " + jsonObject.toString());
        // The duration is in milliseconds. The argument is only logged.
        return  AudioMediaUtil.getInstance().getDuration();
    }


    /**
     * 播放本地音频-- 多个播放
     */
    @JavascriptInterface
    public void playAudioMethodsWithReasouceUrl(final Object jsonObject) {

        // The path comes from AppInfo, not from the argument, which is ignored. It is stored for
        // nativeMixAudioWithParam. An empty path makes this call do nothing at all.
        localMusicPath = AppInfo.getInstance().getLocalPath();
        AppLog.d("播放本地音频 = " + localMusicPath);
        if (!TextUtils.isEmpty(localMusicPath)) {
            AudioMediaUtil.startLocalMediaPlayer(localMusicPath);


            AudioMediaUtil.getLocalInstance().setOnPreparedListener(new MediaPlayer.OnPreparedListener() {
                @Override
                public void onPrepared(MediaPlayer mediaPlayer) {
                    // Local audio starts immediately once prepared, and no start event is sent.
                    AudioMediaUtil.continueLocalMediaPlayer();
                }
            });


            //播放完成监听
            AudioMediaUtil.getLocalInstance().setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
                @Override
                public void onCompletion(MediaPlayer mediaPlayer) {

                    AppLog.d("本地音乐播放完成");
                    // The local player is reset before the host is notified of the end.
                    AudioMediaUtil.resetLocalMediaPlayer();

                    if (listener != null) {
                        listener.endLocalPlayingListener();
                    }
                }
            });

            //播放错误
            AudioMediaUtil.getLocalInstance().setOnErrorListener(new MediaPlayer.OnErrorListener() {
                @Override
                public boolean onError(MediaPlayer mediaPlayer, int what, int extra) {

                    AppLog.e("本地音频错误 what = " + what + "，extra = " + extra);

                    if (listener != null) {
                        listener.localPlayError();
                    }
                    // Returning false lets MediaPlayer go on to invoke the completion listener, so
                    // a local error is followed by a reset and endLocalPlayingListener as well.
                    return false;
                }
            });

        }
    }

    @JavascriptInterface
    public void playAudioMethods(final Object jsonString) {
        AppLog.d("继续播放音频 = " + jsonString.toString());
        // Resumes the local player only; the network player is untouched.
        AudioMediaUtil.continueLocalMediaPlayer();
    }

    @JavascriptInterface
    public void stopAudioMethods(final Object jsonObject) {
        AppLog.d("停止播放音频");
        // The reset does not clear localMusicPath, so a mix can still use the last local file
        // after stopping.
        AudioMediaUtil.resetLocalMediaPlayer();

    }

    @JavascriptInterface
    public void pauseAudioMethods(final Object jsonString) {
        AppLog.d("暂停播放音频 = " + jsonString.toString());
        AudioMediaUtil.pauseLocalMediaPlayer();
    }

    @JavascriptInterface
    public void setAudioVolNum(final Object jsonString) {
        AppLog.d("设置音频声音大小 = " + jsonString.toString());

        // The same float parsing applies as for network volume: the value is used for both
        // channels, and invalid text throws.
        AudioMediaUtil.getLocalInstance().setVolume(Float.valueOf(jsonString.toString()), Float.valueOf(jsonString.toString()));
    }

    @JavascriptInterface
    public long getAudioCurentTime(final Object jsonString) {

        AppLog.d("当前时间 不是实时 = " + jsonString.toString());

        // The position is read once per call in milliseconds; the page must poll for updates.
        return AudioMediaUtil.getLocalInstance().getCurrentPosition();
    }

    @JavascriptInterface
    public long getAudioTotolTime(final Object jsonString) {

        AppLog.d("totol 时间 = " + jsonString.toString());
        return AudioMediaUtil.getLocalInstance().getDuration();
    }


    /**
     * 播放视频
     */
    @JavascriptInterface
    public void playAVVideoPlayerViewController(final Object object) {

        // The argument's string form is passed to the host unchanged as the video URL; nothing is
        // played here.
        String playUrl = object.toString();
        AppLog.d("播放视频方法 = " + playUrl);
        if (listener != null) {
            listener.playVideo(playUrl);
        }
    }

    /**
     * 播放背景音乐
     */
    @JavascriptInterface
    public void playNativeBgMusicWithUrl(final Object object, CompletionHandler<String> handler) throws JSONException {
        AppLog.d("播放背景音乐方法 = " + object.toString());

        // Stored so nativeMixAudioWithParam can pair it with the local recording.
        bgMusicPath = FileUtil.getAudioUrl(activity, String.valueOf(object));

        // Background music uses the same player as network audio, so starting it takes over that
        // player.
        AudioMediaUtil.startMediaPlayer(bgMusicPath);

        AudioMediaUtil.getInstance().setOnPreparedListener(new MediaPlayer.OnPreparedListener() {
            @Override
            public void onPrepared(MediaPlayer mediaPlayer) {
                AppLog.w("背景音乐开始播放");
                if (listener != null) {
                    listener.playBgMusic();
                }
                AudioMediaUtil.continueMediaPlayer();
            }
        });

        // The page's callback completes right away, before preparation finishes. It confirms the
        // request was issued, not that audio is playing.
        handler.complete("播放背景音乐方法");
    }


    /**
     * 合成背景和本地音乐
     */
    @JavascriptInterface
    public void nativeMixAudioWithParam(final Object jsonObject, CompletionHandler<String> completionHandler) throws JSONException {

        JSONObject json = (JSONObject) jsonObject;

        AppLog.d("合成音乐方法 = " + json.toString());

        // Both volumes are required; a missing key throws JSONException before any check below.
        String bgMusicVol = json.getString("bgMusicVol");
        String audioVol = json.getString("audioVol");

        // If either path has not been set yet, the method returns without ever completing the
        // handler.
        if (TextUtils.isEmpty(localMusicPath) || TextUtils.isEmpty(bgMusicPath)) return;

        if (listener != null) {
            // The order is local path, background path, audio volume, then background volume. For
            // example, audioVol "0.8" becomes localVolume 0.8f. The host is responsible for
            // completing the handler.
            listener.onSyntheticSound(localMusicPath, bgMusicPath, Float.parseFloat(audioVol), Float.parseFloat(bgMusicVol), completionHandler);
        }

    }


}
