/*
 * Turns a URL, and for POST also form fields and files, into the response body as a string.
 * getJsonFromServerDirect fetches on a new thread. postMultiForm copies its file descriptions into
 * PostData's own type and posts through it. Both paths pass the body to deliver, which posts the
 * callback to the main looper, and both percent-encode the URL first.
 */
package com.dalvovan.server;

import android.os.Handler;
import android.os.Looper;
import android.util.Log;

import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.HashMap;
import java.util.Map;

/**
 * HTTP access for AppServer. GET runs on a background thread, multipart POST through PostData.
 * Each answer reaches the listener exactly once on the main thread; any failure arrives as "".
 */
public class JsonServer {
    private static final String TAG = "JsonServer";
    /**
     * 20 seconds, applied separately to connecting and to reading, so a slow reply can take longer
     * in total.
     */
    private static final int TIMEOUT = 20 * 1000;
    private static JsonServer mInstance;

    /**
     * Created lazily under the class lock; the object holds no state, so one instance serves all
     * callers.
     */
    public static synchronized JsonServer getInstance() {
        if (mInstance == null)
            mInstance = new JsonServer();
        return mInstance;
    }

    public static class FileInfo {
        public String fileName;
        public String filePath;
        public String fileType;
    }

    public void getJsonFromServerDirect(final String url, final OnRequestFinishedListener l) {
        new Thread(new Runnable() {
            @Override
            public void run() {
                deliver(l, get(url));
            }
        }).start();
    }

    /**
     * Hands on to PostData; call it on the main thread (PostData starts an AsyncTask).
     */
    public void postMultiForm(String url, Map<String, String> params, Map<String, FileInfo> files,
                              final OnRequestFinishedListener l) {
        PostData pd = new PostData();
        Map<String, PostData.FileInfo> fileParas = new HashMap<>();
        // files must not be null, since it is iterated directly.
        for (Map.Entry<String, FileInfo> entry : files.entrySet()) {
            PostData.FileInfo fi = pd.new FileInfo();
            fi.fileName = entry.getValue().fileName;
            fi.filePath = entry.getValue().filePath;
            fi.fileType = entry.getValue().fileType;
            fileParas.put(entry.getKey(), fi);
        }
        pd.post(encode(url), params, fileParas, new OnRequestFinishedListener() {
            @Override
            public void onRequestFinished(String data) {
                deliver(l, data);
            }
        });
    }

    /**
     * A null listener drops the answer; null data becomes "", so listeners only ever see a
     * non-null string.
     */
    private static void deliver(final OnRequestFinishedListener l, final String data) {
        if (l != null)
            new Handler(Looper.getMainLooper()).post(new Runnable() {
                @Override
                public void run() {
                    l.onRequestFinished(data == null ? "" : data);
                }
            });
    }

    private static String get(String url) {
        HttpURLConnection conn = null;
        try {
            conn = (HttpURLConnection) new URL(encode(url)).openConnection();
            conn.setConnectTimeout(TIMEOUT);
            conn.setReadTimeout(TIMEOUT);
            // Any status other than 200, including other 2xx codes, counts as a failure and
            // returns "".
            if (conn.getResponseCode() != HttpURLConnection.HTTP_OK)
                return "";
            StringBuilder sb = new StringBuilder();
            try (BufferedReader reader = new BufferedReader(
                    new InputStreamReader(conn.getInputStream(), StandardCharsets.UTF_8))) {
                // readLine drops line breaks, so a multi-line body arrives joined into one line.
                for (String line = reader.readLine(); line != null; line = reader.readLine())
                    sb.append(line);
            }
            return sb.toString();
        } catch (Exception e) {
            Log.e(TAG, String.valueOf(e));
            return "";
        } finally {
            if (conn != null)
                conn.disconnect();
        }
    }

    /**
     * Percent-encodes as UTF-8 each character outside printable ASCII, and the space; %XX and + stay.
     */
    private static String encode(String url) {
        StringBuilder sb = new StringBuilder();
        for (byte b : url.getBytes(StandardCharsets.UTF_8)) {
            // Java bytes are signed, so every byte of a multi-byte UTF-8 character is negative and
            // takes the else branch, where b & 0xff prints it unsigned. Example: "a b" becomes
            // "a%20b", and é (bytes C3 A9) becomes "%C3%A9".
            if (b > ' ' && b < 0x7f)
                sb.append((char) b);
            else
                sb.append(String.format("%%%02X", b & 0xff));
        }
        return sb.toString();
    }
}
