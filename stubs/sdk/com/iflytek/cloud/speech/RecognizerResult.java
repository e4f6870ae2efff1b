// Stand-in for iFlytek's RecognizerResult: one piece of dictation as the cloud's JSON text.
package com.iflytek.cloud.speech;

public class RecognizerResult {
    private final String mJson;

    RecognizerResult(String json) {
        mJson = json;
    }

    public String getResultString() {
        return mJson;
    }
}
