package com.dalvovan.server;

/**
 * Receives the response body with line breaks removed. PostImage passes null when the file cannot
 * be opened or the upload fails.
 */
public interface OnRequestFinishedListener {
    public void onRequestFinished(String data);
}
