/*
 * Read-only comment fields. marking is a float, so fractional scores are kept, and it reads 0 when
 * the reply omits it.
 */
package com.dalvovan.server.bean;

/**
 * A park comment ("parkCommentList" of getCommentList). dateTime is "yyyy-MM-dd HH:mm:ss".
 */
public class CommentItem {
    private String nickname;
    private String dateTime;
    private String commDesc;
    private float marking;

    public String getNickname() {
        return nickname;
    }

    public String getDateTime() {
        return dateTime;
    }

    public String getCommDesc() {
        return commDesc;
    }

    public float getMarking() {
        return marking;
    }
}
