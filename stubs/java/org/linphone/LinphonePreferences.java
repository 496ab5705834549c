// Stand-in for Linphone's LinphonePreferences: video requests are accepted automatically.
package org.linphone;

public class LinphonePreferences {
    private static final LinphonePreferences instance = new LinphonePreferences();

    public static LinphonePreferences instance() {
        return instance;
    }

    public boolean shouldAutomaticallyAcceptVideoRequests() {
        return true;
    }
}
