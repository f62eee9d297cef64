// Stand-in for the XianSheng evaluation SDK (a cloud scoring service, not rebuilt here): the
// callbacks that an engine reports to its listener.
package com.xs;

import org.json.JSONObject;

public abstract class BaseSingEngine {

    public interface OnRealTimeResultListener {
        void onBegin();

        void onResult(JSONObject result);

        void onEnd(int errorID, String errorMessage);

        void onUpdateVolume(int volume);

        void onFrontVadTimeOut();

        void onBackVadTimeOut();

        void onRecordingBuffer(byte[] buffer, int size);

        void onRecordLengthOut();

        void onRealTimeEval(JSONObject realtime);

        void onPlayCompeleted();

        void onRecordStop();

        void onReady();
    }
}
