/*
 * Carries one chat message as a Serializable value: id, username, text, direction flag, status and
 * type, with optional alias, chat mode, attempt count, file path and upload or download state.
 * Four constructor overloads fill growing subsets of these through the setters. Fields they skip
 * keep Java defaults until a setter fills them: time, filelocation, direction, upload and download
 * stay null or 0.
 */
package model;

import java.io.Serializable;
import java.util.Date;

import util.DateFormats;

public class Chats implements Serializable
{
    /**
     * These type codes are mutable static ints and are not part of an object's serialized state.
     * chat_type is a String, so comparing it with them needs a conversion.
     */
    public static int CHAT_TYPE_TEXT=0;
    public static int CHAT_TYPE_VIDEO=1;
    public static int CHAT_TYPE_CONTACT=2;
    public static int CHAT_TYPE_AUDIO=3;
    public static int CHAT_TYPE_LOCATION=4;
    public static int CHAT_TYPE_IMAGE=5;
    public String messageid;
    public String username;
    public String message;
    public String time;
    /**
     * Stored as a primitive, while the constructors take a Boolean, which is unboxed when passed
     * to setFrom_me.
     */
    boolean from_me;
    public String msg_status;
    public String chat_type;
    public String filelocation;
    /**
     * direction has only a getter and setter here; attempt is also filled by the chat-mode
     * constructor's last argument.
     */
    int direction,attempt;
    String alias_name,chat_mode;
    int upload,download;
    /**
     * Starts at 0, which the no-notification constructor sets again explicitly.
     */
    int notification=0;

    /**
     * Leaves every field at its Java default: null Strings, false and 0. Callers fill what they
     * need through setters.
     */
    public Chats()
    {

    }

    //Constructor without notification
    public Chats(String messageid, String username, String message,Boolean from_me, String msg_status, String chat_type)
    {

        // A null from_me Boolean throws a NullPointerException when unboxed in setFrom_me, so
        // callers must pass a real value.
        setMessageid(messageid);
        setUsername(username);
        setMessage(message);
        setChat_type(chat_type);
        setMsg_status(msg_status);
        setFrom_me(from_me);
        setNotification(0);
    }

    //Constructor with notification
    public Chats(String messageid, String username, String message, Boolean from_me, String msg_status, String chat_type, int notification)
    {

        setMessageid(messageid);
        setUsername(username);
        setMessage(message);
        setChat_type(chat_type);
        setMsg_status(msg_status);
        setFrom_me(from_me);
        setNotification(notification);

    }

    //Constructor with notification and alias name
    public Chats(String messageid, String username, String message, Boolean from_me, String msg_status, String chat_type, int notification,String aliasUsername)
    {

        setMessageid(messageid);
        setUsername(username);
        setMessage(message);
        setChat_type(chat_type);
        setMsg_status(msg_status);
        setFrom_me(from_me);
        setNotification(notification);
        // The alias is the only extra over the notification constructor; chat_mode and attempt
        // stay null and 0.
        setAlias_name(aliasUsername);
    }

    //Constructor with notification, chat mode and attempt
    public Chats(String messageid, String username, String message, Boolean from_me, String msg_status, String chat_type, int notification,String broadcastfrom,int sentbroadcast)
    {

        setMessageid(messageid);
        setUsername(username);
        setMessage(message);
        setChat_type(chat_type);
        setMsg_status(msg_status);
        setFrom_me(from_me);
        setNotification(notification);
        // The broadcastfrom argument is stored as chat_mode, and sentbroadcast as attempt.
        setChat_mode(broadcastfrom);
        setAttempt(sentbroadcast);
    }

    /**
     * Formats an epoch-millisecond value with a fresh DateFormats object. It neither reads nor
     * writes the time field, which stays whatever setTime last stored.
     */
    public String getTimeString(long addTime)
    {
        Date date=new Date(addTime);
        return (new DateFormats().DisplayDateTime(date));
    }

    public boolean isFrom_me() {
        return from_me;
    }

    public void setFrom_me(boolean from_me) {
        this.from_me = from_me;
    }

    public String getMsg_status() {
        return msg_status;
    }

    public void setMsg_status(String msg_status) {
        this.msg_status = msg_status;
    }

    public String getChat_type() {
        return chat_type;
    }

    public void setChat_type(String chat_type) {
        this.chat_type = chat_type;
    }

    public String getFilelocation() {
        return filelocation;
    }

    public void setFilelocation(String filelocation) {
        this.filelocation = filelocation;
    }

    public String getMessageid() {
        return messageid;
    }

    public void setMessageid(String messageid) {
        this.messageid = messageid;
    }

    public String getUsername() {
        return username;
    }

    public void setUsername(String username) {
        this.username = username;
    }

    public String getMessage() {
        return message;
    }

    public void setMessage(String message) {
        this.message = message;
    }

    public String getTime() {
        return time;
    }

    public void setTime(String time) {
        this.time = time;
    }

    public int getDirection() {
        return direction;
    }

    public void setDirection(int direction) {
        this.direction = direction;
    }

    public int getNotification() {
        return notification;
    }

    public void setNotification(int notification) {
        this.notification = notification;
    }

    public String getAlias_name() {
        return alias_name;
    }

    public void setAlias_name(String alias_name) {
        this.alias_name = alias_name;
    }

    public String getChat_mode() {
        return chat_mode;
    }

    public void setChat_mode(String chat_mode) {
        this.chat_mode = chat_mode;
    }

    public int getAttempt() {
        return attempt;
    }

    public void setAttempt(int attempt) {
        this.attempt = attempt;
    }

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
