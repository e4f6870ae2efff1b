/*
 * Uploads images one at a time through a shared queue, each as its own multipart POST. The
 * postImage overloads resolve a name and type and open the file. The stream form wraps the input
 * in a FileInfo and adds it to mImageList under the instance lock, starting a WorkTask if none is
 * running. The worker takes items from the front, posts each and calls its listener. When the
 * queue is empty it clears mTask under the same lock.
 */
package com.dalvovan.server;

import android.os.AsyncTask;
import android.util.Log;

import java.io.BufferedInputStream;
import java.io.BufferedReader;
import java.io.ByteArrayOutputStream;
import java.io.DataOutputStream;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.URL;
import java.util.ArrayList;
import java.util.List;

public class PostImage {
    private static final String TAG = PostImage.class.getName();

    /**
     * Made lazily in getInstance; the public constructor also allows separate instances, each with
     * its own queue and worker.
     */
    private static PostImage mInstance;
    /**
     * Guarded by this instance's lock in postImage and in WorkTask; items are added at the end and
     * removed from index 0, so uploads go in call order.
     */
    private List<FileInfo> mImageList = new ArrayList<FileInfo>();
    /**
     * Non-null while a worker is running; set in postImage and reset to null only by the worker
     * when it finds the queue empty.
     */
    private WorkTask mTask;

    /**
     * One queued upload: name fills both the field name and the filename, type the Content-Type,
     * is the open source stream, listener the per-item callback.
     */
    class FileInfo {
        public String name;
        public String type;
        public InputStream is;
        public OnRequestFinishedListener listener;
    }

    public static PostImage getInstance(){
        if(mInstance == null)
            mInstance = new PostImage();

        return mInstance;
    }
    public PostImage(){
    }
    public void postImage(String url, String path, OnRequestFinishedListener l){
        // Name is the text after the last slash: "/sdcard/a.jpg" gives "a.jpg", while "a.jpg" (pos
        // -1) and "/a.jpg" (pos 0) both fall back to "image".
        int pos = path.lastIndexOf("/");
        String name = "image";
        if(pos > 0){
            name = path.substring(pos+1);
        }
        // Type is always image/jpeg for this overload, whatever the file extension.
        postImage(url, path, name, "image/jpeg", l);
    }

    public void postImage(String url, String path, String name, String type, OnRequestFinishedListener l){
        InputStream fs = null;
        try {
            // On a missing file the listener is called at once with null on the caller's thread,
            // and nothing is queued.
            fs = new FileInputStream(path);
            postImage(url, fs, name, type, l);
        } catch (FileNotFoundException e) {
            e.printStackTrace();
            if(l != null)
                l.onRequestFinished(null);
        }

    }
    /**
     * The stream is read later on the worker thread, so the caller must leave it open and unread
     * after this call.
     */
    public void postImage(String url, InputStream is, String name, String type, OnRequestFinishedListener l){

        FileInfo fi = new FileInfo();
        fi.name = name;
        fi.is = is;
        fi.type = type;
        fi.listener = l;

        synchronized (this){
            mImageList.add(fi);
            // Starts a worker only if none is running; the worker clears mTask under this lock
            // once the queue is empty.
            if(mTask == null) {
                mTask = new WorkTask();
                mTask.execute(url);
            }
        }
    }

    // Uploads the queued images one after another
    class WorkTask extends AsyncTask {
        /**
         * Fixed boundary used in the Content-Type header, the part header and the closing line.
         */
        private static final String FORM_BOUNDARY = "AaB03x";

        @Override
        protected Object doInBackground(Object... params) {
            String str = null;

            int count;
            synchronized (PostImage.this){
                count = mImageList.size();
            }
            if(count > 0) {
                do {
                    FileInfo fi;
                    synchronized (PostImage.this){
                        fi = mImageList.remove(0);
                    }

                    // Every item goes to the url passed when this task started; a url given to a
                    // later postImage while the task runs is not used.
                    String url = (String)params[0];
                    str = null;
                    String contentType = "multipart/form-data;boundary=" + FORM_BOUNDARY;
                    try {
                        URL urlObj = new URL(url);
                        HttpURLConnection conn = (HttpURLConnection) urlObj.openConnection();
                        conn.setDoInput(true);
                        conn.setDoOutput(true);
                        conn.setUseCaches(false);
                        conn.setRequestMethod("POST");
                        conn.setRequestProperty("Connection", "Keep-Alive");
                        conn.setRequestProperty("Charset", "UTF-8");
                        conn.setRequestProperty("Content-Type", contentType);
                        DataOutputStream out = new DataOutputStream(conn.getOutputStream());
                        String line, header;

                        // The part header starts with CRLF before the first boundary, and the
                        // closing line does too, so each boundary begins on a new line.
                        header = "\r\n--" + FORM_BOUNDARY + "\r\n" +
                                "Content-Disposition: form-data; " +
                                "name=\"" + fi.name + "\"; " +
                                "filename=\"" + fi.name + "\"\r\n" +
                                "Content-Type: " + fi.type + "\r\n\r\n";
                        out.write(header.getBytes());

                        // A null stream or a failed read sends the header and the closing boundary
                        // with an empty body.
                        byte[] fileBuf = null;
                        if (fi.is != null)
                            fileBuf = readFile(fi.is);
                        if (fileBuf != null)
                            out.write(fileBuf);

                        out.write(("\r\n--" + FORM_BOUNDARY + "--\r\n").getBytes());
                        out.flush();

                        int status = conn.getResponseCode();
                        Log.i(TAG, "modify userinfo return status:" + status);
                        if (status == HttpURLConnection.HTTP_OK) {
                            StringBuilder result = new StringBuilder();
                            BufferedReader reader = new BufferedReader(new InputStreamReader(conn.getInputStream()));
                            for (line = reader.readLine(); line != null; line = reader.readLine()) {
                                result.append(line);
                            }
                            Log.i(TAG, "modify userinfo return: " + result.toString());
                            str = result.toString();
                        }

                    } catch (MalformedURLException ex) {
                        Log.e(TAG, ex.getMessage());
                    } catch (IOException ioe) {
                        Log.e(TAG, ioe.getMessage());
                    }

                    // Gets the body on HTTP 200; network failures pass null, as the
                    // file-not-found path does.
                    if (fi.listener != null) {
                        fi.listener.onRequestFinished(str);
                    }

                    // Items added during an upload are picked up here and sent by this same task.
                    // Cleared under the lock so the next postImage starts a new task.
                    synchronized (PostImage.this){
                        count = mImageList.size();
                        if(count == 0)
                            mTask = null;
                    }
                }while(count > 0);
            }

            return null;
        }

        /**
         * read the file into a byte array
         *
         * @param filePath   file path
         * @return byte array
         */
        private byte[] readFile(String filePath) {
            // Opens the path and reads it fully; a missing file yields null.
            byte[] buf = null;
            try {
                InputStream is = new FileInputStream(filePath);
                buf = readFile(is);
            } catch (FileNotFoundException e) {
                e.printStackTrace();
            }
            return buf;
        }

        private byte[] readFile(InputStream is){
            // Stays null when any read fails, even after some bytes were read, since buf is set
            // only after the loop ends.
            byte[] buf = null;
            try {
                BufferedInputStream in = new BufferedInputStream(is);
                // Reads to the end, as available() may be only part of a non-file stream. Closing
                // the wrapper also closes the caller's stream.
                ByteArrayOutputStream data = new ByteArrayOutputStream();
                byte[] part = new byte[8192];
                for (int n = in.read(part); n != -1; n = in.read(part))
                    data.write(part, 0, n);
                buf = data.toByteArray();
                in.close();
            } catch (IOException e) {
                Log.e(TAG, e.getMessage());
            }
            return buf;
        }

    }
}
