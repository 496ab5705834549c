/*
 * Holds one chat summary: the other party's identity and picture, the last message with its date
 * and status, the unread count, typing state, privacy values and transfer counters. The
 * constructor fills eighteen of the twenty fields; upload and download are not among them and stay
 * 0 until their setters run. Every other member is a plain getter or setter with no checks.
 */
package model;

public class RecentChats {


    String username;
    String pic_url;
    /**
     * The empty default is overwritten by the only constructor, so a null argument leaves
     * last_message null.
     */
    String last_message="";
    int type;
    boolean is_typing;
    String status;
    /**
     * No unit conversion happens here; the value is returned exactly as passed.
     */
    long date;
    String msg_status;
    int unread_count;
    int notification;
    int lastSeenValue;
    int profileSeenValue;
    int statusSeenValue;
    String aliasId;
    String aliasName;
    int verify;
    String hashTag;
    boolean isFrom;
    int upload;
    int download;

    /**
     * Parameter order differs from field order: status comes before last_message and unread_count
     * before type, so positional calls must follow this list, not the fields. Runs of same-typed
     * parameters, such as the four ints from notification through statusSeenValue, also compile if
     * swapped.
     */
    public RecentChats(String username,
                       String pic_url,
                       String status,
                       String last_message,
                       long date,
                       int unread_count,
                       int type,
                       boolean is_typing,
                       String msg_status,
                       int notification,
                       int lastSeenValue,
                       int profileSeenValue,
                       int statusSeenValue,
                       String aliasId,
                       String aliasName,
                       int verify,
                       String hashTag,
                       boolean isFrom){
        // Each argument is stored as given; no default is substituted for a null String.
        this.username=username;
        this.pic_url=pic_url;
        this.type=type;
        this.is_typing=is_typing;
        this.status=status;
        this.last_message=last_message;
        this.date=date;
        this.msg_status=msg_status;
        this.unread_count=unread_count;
        this.notification=notification;
        this.lastSeenValue=lastSeenValue;
        this.profileSeenValue=profileSeenValue;
        this.statusSeenValue=statusSeenValue;
        this.aliasId=aliasId;
        this.aliasName=aliasName;
        // verify arrives here as a plain int, unlike the GSONInt wrapper in GSONContacts, so it
        // needs no unwrapping.
        this.verify=verify;
        this.hashTag=hashTag;
        this.isFrom=isFrom;
    }

    public int getVerify() {
        return verify;
    }

    public void setVerify(int verify) {
        this.verify = verify;
    }

    public String getAliasName() {
        return aliasName;
    }

    public void setAliasName(String aliasName) {
        this.aliasName = aliasName;
    }

    public String getAliasId() {
        return aliasId;
    }

    public void setAliasId(String aliasId) {
        this.aliasId = aliasId;
    }

    public int getLastSeenValue() {
        return lastSeenValue;
    }

    public void setLastSeenValue(int lastSeenValue) {
        this.lastSeenValue = lastSeenValue;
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

    public String getMsg_status() {
        return msg_status;
    }

    public void setMsg_status(String msg_status) {
        this.msg_status = msg_status;
    }

    /**
     * The accessor is named is_typing to match the field, rather than isTyping.
     */
    public boolean is_typing() {
        return is_typing;
    }

    public void setIs_typing(boolean is_typing) {
        this.is_typing = is_typing;
    }

    public int getType() {
        return type;
    }

    public void setType(int type) {
        this.type = type;
    }

    public String getUsername() {
        return username;
    }

    public void setUsername(String username) {
        this.username = username;
    }

    public String getPic_url() {
        return pic_url;
    }

    public void setPic_url(String pic_url) {
        this.pic_url = pic_url;
    }

    public String getStatus() {
        return status;
    }

    public void setStatus(String status) {
        this.status = status;
    }

    public String getLast_message() {
        return last_message;
    }

    public void setLast_message(String last_message) {
        this.last_message = last_message;
    }

    public long getDate() {
        return date;
    }

    public void setDate(long date) {
        this.date = date;
    }

    public int getUnread_count() {
        return unread_count;
    }

    /**
     * Stored as given; nothing here increments or clamps it, so negative values are kept.
     */
    public void setUnread_count(int unread_count) {
        this.unread_count = unread_count;
    }

    public int getNotification() {
        return notification;
    }

    public void setNotification(int notification) {
        this.notification = notification;
    }

    public String getHashTag() {
        return hashTag;
    }

    public void setHashTag(String hashTag) {
        this.hashTag = hashTag;
    }

    public boolean isFrom() {
        return isFrom;
    }

    /**
     * The setter is named setFrom, without the "is" prefix its getter has.
     */
    public void setFrom(boolean from) {
        isFrom = from;
    }

    /**
     * Changed only through setUpload, so a newly built item reports 0 here.
     */
    public int getUpload() {
        return upload;
    }

    public void setUpload(int upload) {
        this.upload = upload;
    }

    public int getDownload() {
        return download;
    }

    public void setDownload(int download) {
        this.download = download;
    }
}
