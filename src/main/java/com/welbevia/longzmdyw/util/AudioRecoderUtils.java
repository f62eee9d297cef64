/*
 * startRecord stops any recording in progress, prepares a MediaRecorder on a new file and starts a
 * polling loop; stopRecord cancels the loop and releases the recorder. The loop runs on the main
 * looper: updateMicStatus turns the latest peak amplitude into decibels for the listener and
 * reposts itself while a recorder exists. A setup failure releases the recorder and leaves it
 * null, so the loop and later stops do nothing.
 */
package com.welbevia.longzmdyw.util;

import android.media.MediaRecorder;
import android.os.Handler;
import android.os.Looper;

import com.welbevia.utillibrary.AppLog;

import java.io.File;

/**
 * Records the microphone (AAC in .m4a) into files/record/ and reports the level every 100 ms.
 */
public class AudioRecoderUtils {
    /**
     * Milliseconds between level reads.
     */
    private static final int SPACE = 100;
    private MediaRecorder mediaRecorder;
    private String filePath;
    private OnAudioStatusUpdateListener listener;
    private final Handler handler = new Handler(Looper.getMainLooper());
    /**
     * One stored Runnable, so removeCallbacks can find the exact instance that was posted; a fresh
     * method reference each time would not match.
     */
    private final Runnable updateStatus = this::updateMicStatus;

    public void setOnAudioStatusUpdateListener(OnAudioStatusUpdateListener listener) {
        this.listener = listener;
    }

    public void startRecord() {
        // Keeps at most one recorder; starting twice ends and keeps the first file.
        stopRecord();
        File dir = new File(App.context.getFilesDir(), "record");
        if (!dir.exists()) {
            dir.mkdirs();
        }
        // A millisecond timestamp as the name, so each start makes a new file.
        filePath = new File(dir, System.currentTimeMillis() + ".m4a").getAbsolutePath();
        mediaRecorder = new MediaRecorder();
        try {
            // MediaRecorder needs this order: source, format, encoder, output file, prepare,
            // start; any other order throws, which the catch below handles.
            mediaRecorder.setAudioSource(MediaRecorder.AudioSource.MIC);
            mediaRecorder.setOutputFormat(MediaRecorder.OutputFormat.MPEG_4);
            mediaRecorder.setAudioEncoder(MediaRecorder.AudioEncoder.AAC);
            mediaRecorder.setOutputFile(filePath);
            mediaRecorder.prepare();
            mediaRecorder.start();
            AppLog.i("开始录音 " + filePath);
            // The first read runs at once; afterwards it reposts itself every SPACE ms.
            updateMicStatus();
        } catch (Exception e) {
            AppLog.e("录音失败 " + e.getMessage());
            mediaRecorder.release();
            mediaRecorder = null;
        }
    }

    /**
     * Harmless when not recording.
     */
    public void stopRecord() {
        handler.removeCallbacks(updateStatus);
        if (mediaRecorder == null) {
            return;
        }
        try {
            // stop throws a RuntimeException when no valid audio was captured, e.g. when stopping
            // right after start; release still runs so the microphone is freed.
            mediaRecorder.stop();
        } catch (RuntimeException e) {
            AppLog.w("停止录音异常 " + e.getMessage());
        }
        mediaRecorder.release();
        mediaRecorder = null;
        AppLog.i("结束录音 " + filePath);
    }

    // 分贝 = 20 * log10(振幅)
    private void updateMicStatus() {
        if (mediaRecorder == null) {
            return;
        }
        // Returns the peak since the previous call, at most 32767; the first call returns 0.
        int amp = mediaRecorder.getMaxAmplitude();
        // amp > 1 skips silence and avoids log10 of 0; e.g. amp 1000 gives 20 × 3 = 60 dB, and
        // 32767 gives about 90.3 dB.
        if (amp > 1 && listener != null) {
            listener.onUpdate(20 * Math.log10(amp));
        }
        // Reposts even without a listener, so the loop runs until stopRecord clears the recorder.
        handler.postDelayed(updateStatus, SPACE);
    }

    public interface OnAudioStatusUpdateListener {
        void onUpdate(double db);
    }
}
