/*
 * Serializable contact record: username, status text, image URL, last-seen text, a String blocked
 * marker and a notification count. It also holds four int privacy values, alias id and name, a
 * verify int and a hash tag. Two constructors fill all of these through setters and differ only in
 * the admin flag. UI state (selected, CheckStatus) starts false and changes only through its
 * setters.
 */
package model;

import java.io.Serializable;

public class Contacts implements Serializable{
    public String username;
    public String status;
    public String image_url;
    public String last_seen;
    public String blocked;
    public int notifications;
    public String aliasId,aliasName;
    /**
     * A mutable static shared by every instance and left out of serialized state; its value stays
     * 13 until someone assigns it.
     */
    public static float DefaultMapPosition=13;
    public int readreceiptValue,lastSeenValue,profileSeenValue,statusSeenValue;
    /**
     * The field initializer and both constructors each set this to false, so a new contact is
     * never pre-selected.
     */
    boolean selected = false;
    boolean isAdmin;
    int verify;
    public String hashTag;
    /**
     * Neither constructor touches this, so it stays false until setCheckStatus is called.
     */
    boolean CheckStatus=false;

    /**
     * Parameter names differ from fields: body becomes username, active status, image image_url,
     * last last_seen and readreceipt readreceiptValue. isAdmin is set to false.
     */
    public Contacts(String body, String active, String image, String last, String blocked, int notification, int lastSeen, int profileSeen, int statusSeen, int readreceipt, String aliasId, String aliasname,int verify,String hashTag)
    {
        setUsername(body);
        setStatus(active);
        setImage_url(image);
        setLast_seen(last);
        setBlocked(blocked);
        setNotifications(notification);
        setLastSeenValue(lastSeen);
        setProfileSeenValue(profileSeen);
        setStatusSeenValue(statusSeen);
        setReadreceiptValue(readreceipt);
        setAliasId(aliasId);
        setAliasName(aliasname);
        setVerify(verify);
        setSelected(false);
        setAdmin(false);
        setHashTag(hashTag);
    }

   /**
    * Same as the other constructor, except that isAdmin is taken from the last argument instead of
    * being forced to false.
    */
   public Contacts(String body, String active, String image, String last, String blocked, int notification, int lastSeen, int profileSeen, int statusSeen, int readreceipt, String aliasId, String aliasname,int verify,String hashTag,boolean isAdmin)
    {
        setUsername(body);
        setStatus(active);
        setImage_url(image);
        setLast_seen(last);
        setBlocked(blocked);
        setNotifications(notification);
        setLastSeenValue(lastSeen);
        setProfileSeenValue(profileSeen);
        setStatusSeenValue(statusSeen);
        setReadreceiptValue(readreceipt);
        setAliasId(aliasId);
        setAliasName(aliasname);
        setVerify(verify);
        setSelected(false);
        setAdmin(isAdmin);
        setHashTag(hashTag);
    }

    public boolean isCheckStatus() {
        return CheckStatus;
    }

    public void setCheckStatus(boolean checkStatus) {
        CheckStatus = checkStatus;
    }

    public String getAliasId() {
        return aliasId;
    }

    public void setAliasId(String aliasId) {
        this.aliasId = aliasId;
    }

    public String getAliasName() {
        return aliasName;
    }

    public void setAliasName(String aliasName) {
        this.aliasName = aliasName;
    }

    /**
     * Returns the same String field as isBlocked.
     */
    public String getBlocked() {
        return blocked;
    }

    public boolean isSelected() {
        return selected;
    }

    public void setSelected(boolean selected) {
        this.selected = selected;
    }

    public String getUsername() {
        return username;
    }

    /**
     * Despite the "is" prefix this returns the raw String marker, not a boolean, so callers must
     * compare its text.
     */
    public String isBlocked() {
        return blocked;
    }

    public void setBlocked(String blocked) {
        this.blocked = blocked;
    }

    public boolean isAdmin() {
        return isAdmin;
    }

    public void setAdmin(boolean admin) {
        isAdmin = admin;
    }

    public int getLastSeenValue() {
        return lastSeenValue;
    }

    /**
     * The parameter name differs, but the value is stored directly in lastSeenValue.
     */
    public void setLastSeenValue(int compatLastSeenValue) {
        this.lastSeenValue = compatLastSeenValue;
    }

    public int getProfileSeenValue() {
        return profileSeenValue;
    }

    public void setProfileSeenValue(int profileSeenValue) {
        this.profileSeenValue = profileSeenValue;
    }

    public int getStatusSeenValue() {
        return statusSeenValue;
    }

    public void setStatusSeenValue(int statusSeenValue) {
        this.statusSeenValue = statusSeenValue;
    }

    public void setUsername(String username) {
        this.username = username;
    }

    public String getStatus() {
        return status;
    }

    public void setStatus(String status) {
        this.status = status;
    }

    public String getImage_url() {
        return image_url;
    }

    public void setImage_url(String image_url) {
        this.image_url = image_url;
    }

    public String getLast_seen() {
        return last_seen;
    }

    public void setLast_seen(String last_seen) {
        this.last_seen = last_seen;
    }

    public int getReadreceiptValue() {
        return readreceiptValue;
    }

    public void setReadreceiptValue(int readreceiptValue) {
        this.readreceiptValue = readreceiptValue;
    }

    public int getNotifications() {
        return notifications;
    }

    public void setNotifications(int notifications) {
        this.notifications = notifications;
    }

    public int getVerify() {
        return verify;
    }

    public void setVerify(int verify) {
        this.verify = verify;
    }

    public String getHashTag() {
        return hashTag;
    }

    public void setHashTag(String hashTag) {
        this.hashTag = hashTag;
    }
}
