// Stand-in for Baidu Frontia's FrontiaSocialShareContent: holds what is set on it for the app's ShareDialog.
package com.baidu.frontia.api;

public class FrontiaSocialShareContent {
    private String mTitle;
    private String mContent;

    public void setTitle(String title) {
        mTitle = title;
    }

    public String getTitle() {
        return mTitle;
    }

    public void setContent(String content) {
        mContent = content;
    }

    public String getContent() {
        return mContent;
    }
}
