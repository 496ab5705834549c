package model;

import android.net.Uri;

/**
 * A ringtone offered in the notification tone list: its title and the Uri to play.
 */
public class Ringtones {
    String title;
    Uri uri;

    public Ringtones(String title, Uri uri) {
        this.title = title;
        this.uri = uri;
    }

    public String getTitle() {
        return title;
    }

    public Uri getUri() {
        return uri;
    }
}
