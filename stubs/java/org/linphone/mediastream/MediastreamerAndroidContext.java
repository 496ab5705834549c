// Stand-in for Linphone's MediastreamerAndroidContext: holds the application context LinphoneService hands it.
package org.linphone.mediastream;

import android.content.Context;

public class MediastreamerAndroidContext {
    private static Context context;

    public static void setContext(Context c) {
        context = c;
    }

    public static Context getContext() {
        return context;
    }
}
