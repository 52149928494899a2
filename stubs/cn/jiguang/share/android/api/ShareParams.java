/*
 * Stand-in for the share SDK's share parameters (JShare), which no registry here serves: what one
 * share carries. Share types: 1 text, 2 image, 3 web page.
 */
package cn.jiguang.share.android.api;

import java.util.Arrays;

public class ShareParams {

    int shareType;
    String title;
    String text;
    String url;
    String imagePath;
    String[] imageArray;

    public void setShareType(int shareType) {
        this.shareType = shareType;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public void setText(String text) {
        this.text = text;
    }

    public void setUrl(String url) {
        this.url = url;
    }

    public void setImagePath(String imagePath) {
        this.imagePath = imagePath;
    }

    public void setImageArray(String[] imageArray) {
        this.imageArray = imageArray;
    }

    @Override
    public String toString() {
        return "type=" + shareType + " title=" + title + " text=" + text + " url=" + url
                + " imagePath=" + imagePath + " imageArray=" + Arrays.toString(imageArray);
    }
}
