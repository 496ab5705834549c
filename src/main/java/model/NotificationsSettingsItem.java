/*
 * Stores one user's notification, media and display preferences as a mix of int and String fields,
 * with a getter and setter for each. With no constructor, every int starts at 0 and every String
 * at null until a setter runs, so callers cannot tell an unset field from one set to those values.
 * Setters store their argument as given, with no validation and no link between fields.
 */
package model;

public class NotificationsSettingsItem {
    /**
     * Nothing requires username to be set before the other fields, so an item can hold settings
     * while its username is still null.
     */
    String username;
    int notificationlight;
    String fontsize;
    int vibrategroup;
    /**
     * Encodewallpaper and wallpaper are separate fields: setting one leaves the other unchanged.
     */
    String Encodewallpaper;
    int notificationlightgroup;
    /**
     * The int settings have no range check, so any int, negatives included, is kept; what each
     * number means is decided outside this class.
     */
    int reducedatausage;
    int panictonestate;
    /**
     * The when fields are Strings, not flags, so their content is stored and returned as raw text.
     */
    String whenroaming;
    int enterkey;
    /**
     * The call, group and chat tone fields are independent Strings; setting one does not change
     * the others.
     */
    String notificationtonecall;
    String notificationtonegroup;
    String wallpaper;
    int googlemapstate;
    int messagetonestate;
    String whenconnectedwifi;
    String notificationtonechat;
    int vibratecall;
    int vibratechat;
    String whenusingmobiledata;
    /**
     * Named in snake_case, unlike its neighbours, and its getter and setter carry the same name,
     * which callers must match.
     */
    int location_settings;

    public String getUsername() {
        return username;
    }

    public void setUsername(String username) {
        this.username = username;
    }

    public int getNotificationlight() {
        return notificationlight;
    }

    public void setNotificationlight(int notificationlight) {
        this.notificationlight = notificationlight;
    }

    public String getFontsize() {
        return fontsize;
    }

    /**
     * fontsize is text rather than a number, so it must be parsed before any size arithmetic.
     */
    public void setFontsize(String fontsize) {
        this.fontsize = fontsize;
    }

    public int getVibrategroup() {
        return vibrategroup;
    }

    public void setVibrategroup(int vibrategroup) {
        this.vibrategroup = vibrategroup;
    }

    public String getEncodewallpaper() {
        return Encodewallpaper;
    }

    /**
     * Assigns the capitalised field directly; the parameter name is lowercase, so no this prefix
     * is needed to tell them apart.
     */
    public void setEncodewallpaper(String encodewallpaper) {
        Encodewallpaper = encodewallpaper;
    }

    public int getNotificationlightgroup() {
        return notificationlightgroup;
    }

    public void setNotificationlightgroup(int notificationlightgroup) {
        this.notificationlightgroup = notificationlightgroup;
    }

    public int getReducedatausage() {
        return reducedatausage;
    }

    public void setReducedatausage(int reducedatausage) {
        this.reducedatausage = reducedatausage;
    }

    public int getPanictonestate() {
        return panictonestate;
    }

    public void setPanictonestate(int panictonestate) {
        this.panictonestate = panictonestate;
    }

    public String getWhenroaming() {
        return whenroaming;
    }

    public void setWhenroaming(String whenroaming) {
        this.whenroaming = whenroaming;
    }

    public int getEnterkey() {
        return enterkey;
    }

    public void setEnterkey(int enterkey) {
        this.enterkey = enterkey;
    }

    public String getNotificationtonecall() {
        return notificationtonecall;
    }

    public void setNotificationtonecall(String notificationtonecall) {
        this.notificationtonecall = notificationtonecall;
    }

    public String getNotificationtonegroup() {
        return notificationtonegroup;
    }

    public void setNotificationtonegroup(String notificationtonegroup) {
        this.notificationtonegroup = notificationtonegroup;
    }

    public String getWallpaper() {
        return wallpaper;
    }

    public void setWallpaper(String wallpaper) {
        this.wallpaper = wallpaper;
    }

    public int getGooglemapstate() {
        return googlemapstate;
    }

    public void setGooglemapstate(int googlemapstate) {
        this.googlemapstate = googlemapstate;
    }

    public int getMessagetonestate() {
        return messagetonestate;
    }

    public void setMessagetonestate(int messagetonestate) {
        this.messagetonestate = messagetonestate;
    }

    public String getWhenconnectedwifi() {
        return whenconnectedwifi;
    }

    public void setWhenconnectedwifi(String whenconnectedwifi) {
        this.whenconnectedwifi = whenconnectedwifi;
    }

    public String getNotificationtonechat() {
        return notificationtonechat;
    }

    public void setNotificationtonechat(String notificationtonechat) {
        this.notificationtonechat = notificationtonechat;
    }

    public int getVibratecall() {
        return vibratecall;
    }

    public void setVibratecall(int vibratecall) {
        this.vibratecall = vibratecall;
    }

    public int getVibratechat() {
        return vibratechat;
    }

    public void setVibratechat(int vibratechat) {
        this.vibratechat = vibratechat;
    }

    public String getWhenusingmobiledata() {
        return whenusingmobiledata;
    }

    public void setWhenusingmobiledata(String whenusingmobiledata) {
        this.whenusingmobiledata = whenusingmobiledata;
    }

    public int getLocation_settings() {
        return location_settings;
    }

    public void setLocation_settings(int location_settings) {
        this.location_settings = location_settings;
    }
}
