/*
 * Android helpers for cropping, runtime permissions and audio. The permission getters build
 * permission lists and share checkPermission, which answers at once from the current grants and
 * only asks the user in the background. downloadMusic turns a remote track into a local file and
 * blocks its caller until the copy ends. getAudio decodes two 16-bit WAV files to PCM, mixes them
 * sample by sample and writes the result back as WAV. Both audio methods report a failed download
 * or mix by returning an empty string.
 */
package com.welbevia.datalibrary.util;

import android.app.Activity;
import android.content.Context;
import android.net.Uri;

import com.hjq.permissions.OnPermission;
import com.hjq.permissions.Permission;
import com.hjq.permissions.XXPermissions;
import com.welbevia.editaudiolibrary.util.MusicUtil;
import com.welbevia.utillibrary.AppLog;
import com.welbevia.utillibrary.R;
import com.welbevia.utillibrary.util.ToastUtils;
import com.yalantis.ucrop.UCrop;

import java.io.DataInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * 公共方法：裁剪、权限、背景音乐下载、混音
 */
public class PublicMethodUtils {

    /**
     * 裁剪成正方形，结果以 UCrop.REQUEST_CROP 回到 activity
     */
    public static void startUCrop(Activity activity, Uri source) {
        // The timestamp gives each crop its own cache file, so an earlier result is not
        // overwritten.
        Uri destination = Uri.fromFile(new File(activity.getCacheDir(), "crop_" + System.currentTimeMillis() + ".jpg"));
        UCrop.of(source, destination).withAspectRatio(1, 1).start(activity);
    }

    // 相机 + 存储
    public static boolean getCameraPermission(Activity activity) {
        // The camera permission plus every storage permission in the group, flattened into one
        // array so that all are requested together.
        List<String> permissions = new ArrayList<>();
        permissions.add(Permission.CAMERA);
        permissions.addAll(Arrays.asList(Permission.Group.STORAGE));
        return checkPermission(activity, permissions.toArray(new String[0]));
    }

    // 麦克风
    public static boolean getRecordPermission(Activity activity) {
        return checkPermission(activity, Permission.RECORD_AUDIO);
    }

    // 拨打电话
    public static boolean getCallPermission(Activity activity) {
        return checkPermission(activity, Permission.CALL_PHONE);
    }

    /**
     * True when every permission is granted; otherwise asks for them and returns false, so the
     * user repeats the action after granting.
     */
    private static boolean checkPermission(final Activity activity, String... permissions) {
        // All listed permissions must be held; a single missing one sends the whole list to the
        // request below.
        if (XXPermissions.isHasPermission(activity, permissions)) {
            return true;
        }
        // The request is asynchronous: its callbacks run after this method has already returned
        // false.
        XXPermissions.with(activity)
                .permission(permissions)
                .request(new OnPermission() {
                    @Override
                    public void hasPermission(List<String> granted, boolean isAll) {
                        AppLog.i("已授权 = " + granted + "，isAll = " + isAll);
                    }

                    @Override
                    public void noPermission(List<String> denied, boolean quick) {
                        AppLog.e("被拒绝 = " + denied + "，quick = " + quick);
                        if (quick) {
                            //如果是被永久拒绝就就跳转到应用权限系统设置页面
                            ToastUtils.show(activity, activity.getResources().getString(R.string.util_permanent_permissions_fail));
                            XXPermissions.gotoPermissionSettings(activity);
                        } else {
                            // An ordinary denial only shows a toast; the next call to a getter
                            // asks again.
                            ToastUtils.show(activity, activity.getResources().getString(R.string.util_permissions_fail));
                        }
                    }
                });
        return false;
    }

    /**
     * 下载背景音乐到 files/music/，返回本地路径，失败返回 ""；本地路径原样返回。
     * The caller is on the main thread, so the download runs on a worker thread that is joined.
     */
    public static String downloadMusic(Context context, final String url) {
        // Anything not starting with http, such as a local path, is returned unchanged; url must
        // not be null.
        if (!url.startsWith("http")) {
            return url;
        }
        // The name is the URL's last path segment, so two URLs that end in the same name share one
        // file and the later download overwrites it.
        final File file = new File(new File(context.getFilesDir(), "music"), Uri.parse(url).getLastPathSegment());
        // A one-element array lets the worker hand the path back, since the anonymous class can
        // only capture effectively final locals; it stays empty unless the copy completes.
        final String[] path = {""};
        Thread thread = new Thread(new Runnable() {
            @Override
            public void run() {
                HttpURLConnection conn = null;
                try {
                    // The result of mkdirs is not checked; if the folder cannot be made, the
                    // FileOutputStream throws and the catch logs it.
                    file.getParentFile().mkdirs();
                    conn = (HttpURLConnection) new URL(url).openConnection();
                    // try-with-resources closes both streams even when the copy throws, before the
                    // path is set.
                    try (InputStream in = conn.getInputStream(); OutputStream out = new FileOutputStream(file)) {
                        byte[] buffer = new byte[8192];
                        int len;
                        // read returns -1 at the end of the stream and may fill less than the
                        // buffer, so only len bytes are written each time.
                        while ((len = in.read(buffer)) != -1) {
                            out.write(buffer, 0, len);
                        }
                    }
                    // Set only after the whole body is written, so the path of a partial copy is
                    // never returned, though the partial file stays on disk.
                    path[0] = file.getAbsolutePath();
                } catch (Exception e) {
                    AppLog.e("下载背景音乐失败 e = " + e);
                } finally {
                    if (conn != null) {
                        // Runs in every outcome, including when getInputStream itself failed.
                        conn.disconnect();
                    }
                }
            }
        });
        thread.start();
        try {
            // join blocks the caller until the download ends, so the method is synchronous despite
            // the thread, and a slow network holds the caller just as long.
            thread.join();
        } catch (InterruptedException e) {
            // On interruption the method stops waiting and returns whatever path holds then,
            // normally empty, while the worker keeps running.
            AppLog.e("下载背景音乐被中断");
        }
        return path[0];
    }

    /**
     * 混音：人声和伴奏（16 位 PCM WAV）按各自音量逐样本相加，截断到 short 范围，长度取人声；
     * 采样率和声道取自人声的 WAV 头。返回 files/mix/mix_<time>.wav，失败返回 ""。
     */
    public static String getAudio(Context context, String voiceWavPath, String musicWavPath, float voiceVolume, float musicVolume) {
        try {
            // The standard WAV header is 44 bytes; readFully throws on a shorter file, which lands
            // in the catch and returns empty.
            byte[] header = new byte[44];
            try (DataInputStream in = new DataInputStream(new FileInputStream(voiceWavPath))) {
                in.readFully(header);
            }
            ByteBuffer head = ByteBuffer.wrap(header).order(ByteOrder.LITTLE_ENDIAN);
            // Standard header offsets: 22 holds the channel count (2 bytes) and 24 the sample rate
            // (4 bytes), both little-endian.
            int channels = head.getShort(22);
            int rate = head.getInt(24);

            // WAV -> PCM (header skipped); an unreadable file comes back empty.
            byte[] voice = MusicUtil.convertAudioFiles(voiceWavPath);
            byte[] music = MusicUtil.convertAudioFiles(musicWavPath);
            if (voice.length == 0 || music.length == 0) {
                AppLog.e("混音失败 voice = " + voice.length + "，music = " + music.length);
                return "";
            }
            // Little-endian to match the PCM byte order inside WAV.
            ByteBuffer v = ByteBuffer.wrap(voice).order(ByteOrder.LITTLE_ENDIAN);
            ByteBuffer m = ByteBuffer.wrap(music).order(ByteOrder.LITTLE_ENDIAN);
            // Rounds down to an even size, e.g. 1001 bytes gives 1000, so a trailing odd byte is
            // dropped and the output follows the voice length.
            ByteBuffer mix = ByteBuffer.allocate(voice.length / 2 * 2).order(ByteOrder.LITTLE_ENDIAN);
            // Steps one 16-bit sample (2 bytes) at a time, and the condition keeps getShort(i)
            // inside the array; interleaved stereo samples are mixed the same way.
            for (int i = 0; i + 1 < voice.length; i += 2) {
                float sample = v.getShort(i) * voiceVolume;
                // Once the music runs out, the rest of the voice is kept alone, scaled by
                // voiceVolume.
                if (i + 1 < music.length) {
                    sample += m.getShort(i) * musicVolume;
                }
                // Clamping before the cast matters: e.g. 30000 × 1.0 + 10000 × 0.5 = 35000 would
                // wrap to -30536, but is held at 32767.
                mix.putShort(i, (short) Math.max(Short.MIN_VALUE, Math.min(Short.MAX_VALUE, sample)));
            }

            File dir = new File(context.getFilesDir(), "mix");
            dir.mkdirs();
            long time = System.currentTimeMillis();
            // Both files share one timestamp so the intermediate PCM and the final WAV pair up;
            // the PCM is deleted after conversion.
            File pcm = new File(dir, "mix_" + time + ".pcm");
            File wav = new File(dir, "mix_" + time + ".wav");
            try (OutputStream out = new FileOutputStream(pcm)) {
                out.write(mix.array());
            }
            // 16 bits per sample matches how the samples were written above.
            MusicUtil.convertPcm2Wav(pcm.getAbsolutePath(), wav.getAbsolutePath(), rate, channels, 16);
            pcm.delete();
            AppLog.d("混音完成 = " + wav.getAbsolutePath());
            // The conversion's outcome is only visible through the file, hence the existence
            // check.
            return wav.exists() ? wav.getAbsolutePath() : "";
        } catch (Exception e) {
            AppLog.e("混音失败 e = " + e);
            return "";
        }
    }
}
