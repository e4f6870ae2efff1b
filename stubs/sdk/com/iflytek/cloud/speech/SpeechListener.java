// Stand-in for iFlytek's SpeechListener (com.iflytek.cloud.speech): the login callback.
package com.iflytek.cloud.speech;

import android.os.Bundle;

public interface SpeechListener {
    void onData(byte[] data);

    void onCompleted(SpeechError error);

    void onEvent(int eventType, Bundle params);
}
