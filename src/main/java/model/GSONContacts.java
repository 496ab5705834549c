/*
 * Carries contact data as GSONInt wrappers and text fields. With no constructor or setters, its
 * fields are filled by direct assignment, and each int getter unwraps its wrapper through
 * getValue.
 */
package model;

public class GSONContacts {
    /**
     * Each GSONInt field must be non-null before its getter is called, because the getter
     * dereferences it and would otherwise throw NullPointerException.
     */
    public GSONInt notifications;
    public GSONInt lastSeenValue;
    public GSONInt statusSeenValue;
    public GSONInt profileSeenValue;
    public GSONInt readreceiptValue;
    public String blocked;
    public String aliasId;
    public String aliasName;
     public String username;
    public String status;
    public String image_url;
    public String last_seen;
     GSONInt verify;
     boolean isAdmin;
    /**
     * selected and CheckStatus start false and have no setter here, so only code in this package
     * can change them.
     */
    boolean selected = false;
    boolean CheckStatus = false;
    public String hashTag;

    public boolean isCheckStatus() {
        return CheckStatus;
    }

    public String getAliasId() {
        return aliasId;
    }

    public String getAliasName() {
        return aliasName;
    }

    public String getBlocked() {
        return blocked;
    }

    public boolean isSelected() {
        return selected;
    }

    public String getUsername() {
        return username;
    }

    /**
     * Returns the same String as getBlocked, not a boolean.
     */
    public String isBlocked() {
        return blocked;
    }

    public boolean isAdmin() {
        return isAdmin;
    }

    public int getLastSeenValue() {
        return lastSeenValue.getValue();
    }

    public int getProfileSeenValue() {
        return profileSeenValue.getValue();
    }

    public int getStatusSeenValue() {
        return statusSeenValue.getValue();
    }

    public String getStatus() {
        return status;
    }

    public String getImage_url() {
        return image_url;
    }

    public String getLast_seen() {
        return last_seen;
    }

    public int getReadreceiptValue() {
        return readreceiptValue.getValue();
    }

    public int getNotifications() {
        return notifications.getValue();
    }

    public int getVerify() {
        return verify.getValue();
    }

    public String getHashTag() {
        return hashTag;
    }
}
