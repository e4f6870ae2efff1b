/*
 * Sends a multipart/form-data POST with text fields and files from disk, without blocking the
 * caller. post hands the url, both maps and the listener to a new PostTask. Its doInBackground
 * writes each text field, then each file part with bytes read from filePath, then the closing
 * boundary. It then reads the reply and hands it to the listener.
 */
package com.dalvovan.server;

import android.os.AsyncTask;
import android.util.Log;

import java.io.BufferedInputStream;
import java.io.BufferedReader;
import java.io.DataOutputStream;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.URL;
import java.util.Map;
import java.util.UUID;

/**
 * POST数据实现
 */
public class PostData {
    private static final String TAG = "PostData";

    /**
     * As a non-static inner class it needs a PostData instance to be created, for example
     * postData.new FileInfo(); fileName and filePath go into the part header, fileType into
     * Content-Type.
     */
    public class FileInfo {
        public String fileName;
        public String fileType;
        public String filePath;
    }

    /**
     * Uploads on an AsyncTask. Both maps are iterated without a null check. l is called on the
     * background thread, with the body after HTTP 200 and with "" on any failure.
     */
    public void post(String url, Map<String, String> textParas, Map<String, FileInfo> fileParas, OnRequestFinishedListener l) {
        new PostTask().execute(url, textParas, fileParas, l);
    }

    /**
     * Raw AsyncTask, so params arrive as Object[] in the order url, text map, file map, listener
     * and are cast back below; each task gets its own random UUID boundary.
     */
    class PostTask extends AsyncTask {

        // 创建一个唯一的边界
        private final String FORM_BOUNDARY = UUID.randomUUID().toString();

        @Override
        protected Object doInBackground(Object... params) {
            String url = (String)params[0];
            Map<String, String> textParas = (Map<String, String>)params[1];
            Map<String, FileInfo> fileParas = (Map<String, FileInfo>)params[2];
            OnRequestFinishedListener l = (OnRequestFinishedListener)params[3];
            String str = null;

            // The boundary in this header must match the one written before each part and in the
            // closing line, or the server cannot split the body.
            String contentType = "multipart/form-data;boundary=" + FORM_BOUNDARY;
            try {
                URL urlObj = new URL(url);
                HttpURLConnection conn = (HttpURLConnection) urlObj.openConnection();
                // Only a 30-second connect timeout is set; no read timeout is set here.
                conn.setConnectTimeout(30 * 1000);
                conn.setDoInput(true);
                conn.setDoOutput(true);
                conn.setUseCaches(false);
                conn.setRequestMethod("POST");
                conn.setRequestProperty("Connection", "Keep-Alive");
                conn.setRequestProperty("Charset", "UTF-8");
                conn.setRequestProperty("Content-Type", contentType);
                // 获取输出流
                DataOutputStream out = new DataOutputStream(conn.getOutputStream());

                // 写明文参数数据
                StringBuilder sbParam = new StringBuilder();
                for (Map.Entry<String, String> entry : textParas.entrySet()) {
                    // Each text part is --boundary, a Content-Disposition line naming the field, a
                    // blank line, then the value and CRLF; for key a with value 1 that is
                    // "--B\r\nContent-Disposition: form-data; name=\"a\"\r\n\r\n1\r\n".
                    sbParam.append("--").append(FORM_BOUNDARY).append("\r\n");
                    sbParam.append("Content-Disposition: form-data; name=\"").append(entry.getKey())
                            .append("\"\r\n\r\n");
                    sbParam.append(entry.getValue()).append("\r\n");
                }
                // getBytes() with no argument encodes with the platform default charset.
                out.write(sbParam.toString().getBytes());

                // 文件内容
                for (Map.Entry<String, FileInfo> entry : fileParas.entrySet()) {
                    FileInfo fileInfo = entry.getValue();
                    StringBuilder sbFile = new StringBuilder();
                    sbFile.append("--").append(FORM_BOUNDARY).append("\r\n");
                    sbFile.append("Content-Disposition: form-data; name=\"").append(entry.getKey())
                            .append("\"; filename=\"").append(fileInfo.fileName)
                            .append("\"; filepath=\"").append(fileInfo.filePath).append("\"\r\n");
                    sbFile.append("Content-Type: ").append(fileInfo.fileType)
                            .append("\r\n\r\n");
                    out.write(sbFile.toString().getBytes());

                    // 文件正文部分
                    byte[] fileBuf = readFile(fileInfo.filePath);
                    // A null buffer from readFile still leaves the part header and the trailing
                    // CRLF, so the part is sent with an empty body.
                    if (fileBuf != null)
                        out.write(fileBuf);

                    // 换行
                    out.write("\r\n".getBytes());
                }

                // 写结尾
                out.write(("--" + FORM_BOUNDARY + "--\r\n").getBytes());
                out.flush();
                out.close();

                int status = conn.getResponseCode();
                // Any other status leaves str null, which the listener gets as "".
                if (status == HttpURLConnection.HTTP_OK) {
                    StringBuilder strBuilder = new StringBuilder();
                    BufferedReader reader = new BufferedReader(new InputStreamReader(conn.getInputStream()));
                    // readLine drops line terminators, so a body "a\nb" reaches the listener as
                    // "ab".
                    String line = reader.readLine();
                    while (line != null) {
                        strBuilder.append(line);
                        line = reader.readLine();
                    }
                    str = strBuilder.toString();
                    reader.close();
                }
                conn.disconnect();

            } catch (MalformedURLException ex) {
                Log.e(TAG, ex.getMessage());
            } catch (IOException ioe) {
                Log.e(TAG, ioe.getMessage());
            }

            if (l != null) {
                l.onRequestFinished(str == null ? "" : str);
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
            // Stays null if the file cannot be opened; try-with-resources closes the stream in
            // every case.
            byte[] buf = null;
            try (BufferedInputStream in =
                        new BufferedInputStream(new FileInputStream(filePath))) {
                // available() on a freshly opened file stream normally gives the whole file
                // length, so a single read is expected to fill buf.
                int size = in.available();
                buf = new byte[size];
                int readSize = in.read(buf);
                // A short read is only logged; buf keeps its full size, and bytes that were not
                // read stay zero.
                if (size != readSize) {
                    Log.e(TAG, "read file error; ret=" + readSize);
                }
            } catch (IOException e) {
                Log.e(TAG, e.getMessage());
            }
            return buf;
        }
    }

}
