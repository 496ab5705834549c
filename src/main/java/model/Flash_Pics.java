package model;

import android.graphics.Bitmap;

/**
 * A flash picture: either a picked bitmap or the URL of one already uploaded.
 */
public class Flash_Pics {
    Bitmap bitmap;
    String url;

    public Flash_Pics(Bitmap bitmap, String url) {
        this.bitmap = bitmap;
        this.url = url;
    }

    public Bitmap getBitmap() {
        return bitmap;
    }

    public String getUrl() {
        return url;
    }
}
