// Stand-in for Linphone's LinphoneAddress: the peer's user name (number) and display name of a call.
package org.linphone.core;

public class LinphoneAddress {
    private final String userName;
    private final String displayName;

    public LinphoneAddress(String userName, String displayName) {
        this.userName = userName;
        this.displayName = displayName;
    }

    public String getUserName() {
        return userName;
    }

    public String getDisplayName() {
        return displayName;
    }
}
