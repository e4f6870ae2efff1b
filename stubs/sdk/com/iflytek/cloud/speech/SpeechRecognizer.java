// Stand-in for iFlytek's SpeechRecognizer (device microphone plus cloud dictation). speak() plays the
// microphone's part: the words it is given are heard by the session that ends next with stopListening().
package com.iflytek.cloud.speech;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

public class SpeechRecognizer {
    private static final StringBuilder sHeard = new StringBuilder();
    private final Handler mHandler = new Handler(Looper.getMainLooper());
    private final Map<String, String> mParams = new HashMap<String, String>();
    private RecognizerListener mListener;
    private boolean mListening;

    public static SpeechRecognizer createRecognizer(Context context) {
        return new SpeechRecognizer();
    }

    public static void speak(String words) {
        sHeard.append(words);
    }

    /**
     * Only asr_ptt is ever read back; other keys, such as the end-of-speech timeout, are stored
     * and ignored, so unlike iFlytek's recognizer a session never ends by itself and waits for
     * stopListening.
     */
    public void setParameter(String key, String value) {
        mParams.put(key, value);
    }

    public boolean isListening() {
        return mListening;
    }

    /**
     * Only onBeginOfSpeech is posted; onVolumeChanged is never called, while iFlytek's recognizer
     * reports the volume as it records.
     */
    public void startListening(final RecognizerListener listener) {
        mHandler.removeCallbacksAndMessages(null);
        mListener = listener;
        mListening = true;
        mHandler.post(new Runnable() {
            @Override
            public void run() {
                listener.onBeginOfSpeech();
            }
        });
    }

    public void stopListening() {
        if (!mListening) {
            return;
        }
        mListening = false;
        String text = sHeard.toString().trim();
        sHeard.setLength(0);
        String ptt = mParams.get("asr_ptt");
        if ("false".equals(ptt) || "0".equals(ptt)) {
            text = text.replaceAll("\\p{P}", "");
        }
        final String json = text.length() == 0 ? null : toJson(text);
        final RecognizerListener listener = mListener;
        mHandler.post(new Runnable() {
            @Override
            public void run() {
                listener.onEndOfSpeech();
                if (json == null) {
                    listener.onError(new SpeechError(10118, "您好像没有说话哦"));
                } else {
                    listener.onResult(new RecognizerResult(json), true);
                }
            }
        });
    }

    public void cancel() {
        mListening = false;
        sHeard.setLength(0);
        mHandler.removeCallbacksAndMessages(null);
    }

    // iFlytek's dictation shape, one word per character: {"sn":1,"ls":true,...,"ws":[{"bg":0,"cw":[{"sc":0,"w":"人"}]},...]}
    private static String toJson(String text) {
        StringBuilder sb = new StringBuilder("{\"sn\":1,\"ls\":true,\"bg\":0,\"ed\":0,\"ws\":[");
        for (int i = 0; i < text.length(); ) {
            int n = Character.charCount(text.codePointAt(i));
            sb.append(i == 0 ? "" : ",").append("{\"bg\":0,\"cw\":[{\"sc\":0,\"w\":")
                    .append(JSONObject.quote(text.substring(i, i + n))).append("}]}");
            i += n;
        }
        return sb.append("]}").toString();
    }
}
