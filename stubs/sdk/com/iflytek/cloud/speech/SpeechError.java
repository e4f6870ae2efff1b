// Stand-in for iFlytek's SpeechError: an error code with its Chinese description.
package com.iflytek.cloud.speech;

public class SpeechError extends Exception {
    private final String mDescription;

    SpeechError(int code, String description) {
        super(description + "(错误码:" + code + ")");
        mDescription = description;
    }

    public String getErrorDescription() {
        return mDescription;
    }
}
