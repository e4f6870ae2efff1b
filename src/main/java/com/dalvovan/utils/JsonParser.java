/*
 * Turns the recognizer's JSON into plain text, for callers that want only the recognized words.
 */
package com.dalvovan.utils;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Reads the speech recognizer's dictation result.
 */
public class JsonParser {

    /**
     * One piece of dictation, {"ws":[{"cw":[{"w":"..."}]}, ...]}: joins the first candidate word
     * of each segment. A string that is not such JSON is returned as it is.
     */
    public static String parseIatResult(String json) {
        try {
            JSONArray ws = new JSONObject(json).getJSONArray("ws");
            StringBuilder sb = new StringBuilder();
            for (int i = 0; i < ws.length(); i++) {
                // Only cw index 0 of each segment is read. For example, ws
                // [{cw:[{w:"a"},{w:"b"}]},{cw:[{w:"c"}]}] gives "ac". A segment without cw throws,
                // and the whole raw string is returned.
                sb.append(ws.getJSONObject(i).getJSONArray("cw").getJSONObject(0).getString("w"));
            }
            return sb.toString();
        } catch (Exception e) {
            return json;
        }
    }
}
