/*
 * Holds a snapshot of traffic counters, split by direction, for messages, media, status and
 * updates, plus a text stamp of the last change. The constructor passes each argument through its
 * setter, so once an object is built every field holds the caller's value and the zero and empty
 * defaults are never seen. The getters and setters then read and write one field each, with no
 * checks and no rules linking fields.
 */
package model;

public class DataUsage {
    int messageSendCount = 0;
    int messageReceivedCount = 0;
    int mediaSendCount = 0;
    int mediaReceivedCount = 0;
    int statusSendCount = 0;
    int statusReceivedCount = 0;
    int outgoingUpdatesCount = 0;
    int incomingUpdatesCount = 0;
    /**
     * Kept as a String, so no date parsing or format check happens here; a null passed to the
     * constructor or setter replaces the empty default.
     */
    String lastChangeDate = "";

    /**
     * The argument order matches the field order, and the eight adjacent int parameters mean
     * swapped counts still compile, so callers must keep this order exactly.
     */
    public DataUsage(int messageSend,
                     int messageReceived,
                     int mediaSend,
                     int mediaReceived,
                     int statusSend,
                     int statusReceived,
                     int outgoingUpdates,
                     int incomingUpdates,
                     String lastChange){

        // Assignment goes through the public setters, so a subclass that overrides a setter would
        // change what the constructor stores.
        setMessageSendCount(messageSend);
        setMessageReceivedCount(messageReceived);
        setMediaSendCount(mediaSend);
        setMediaReceivedCount(mediaReceived);
        setStatusSendCount(statusSend);
        setStatusReceivedCount(statusReceived);
        setOutgoingUpdatesCount(outgoingUpdates);
        setIncomingUpdatesCount(incomingUpdates);
        setLastChangeDate(lastChange);

    }

    public int getMessageSendCount() {
        return messageSendCount;
    }

    /**
     * Counts are stored as given with no range check, so negative values are accepted.
     */
    public void setMessageSendCount(int messageSendCount) {
        this.messageSendCount = messageSendCount;
    }

    public int getMessageReceivedCount() {
        return messageReceivedCount;
    }

    public void setMessageReceivedCount(int messageReceivedCount) {
        this.messageReceivedCount = messageReceivedCount;
    }

    public int getMediaSendCount() {
        return mediaSendCount;
    }

    public void setMediaSendCount(int mediaSendCount) {
        this.mediaSendCount = mediaSendCount;
    }

    public int getMediaReceivedCount() {
        return mediaReceivedCount;
    }

    public void setMediaReceivedCount(int mediaReceivedCount) {
        this.mediaReceivedCount = mediaReceivedCount;
    }

    public int getStatusSendCount() {
        return statusSendCount;
    }

    public void setStatusSendCount(int statusSendCount) {
        this.statusSendCount = statusSendCount;
    }

    public int getStatusReceivedCount() {
        return statusReceivedCount;
    }

    public void setStatusReceivedCount(int statusReceivedCount) {
        this.statusReceivedCount = statusReceivedCount;
    }

    public int getOutgoingUpdatesCount() {
        return outgoingUpdatesCount;
    }

    public void setOutgoingUpdatesCount(int outgoingUpdatesCount) {
        this.outgoingUpdatesCount = outgoingUpdatesCount;
    }

    public int getIncomingUpdatesCount() {
        return incomingUpdatesCount;
    }

    public void setIncomingUpdatesCount(int incomingUpdatesCount) {
        this.incomingUpdatesCount = incomingUpdatesCount;
    }

    public String getLastChangeDate() {
        return lastChangeDate;
    }

    public void setLastChangeDate(String lastChangeDate) {
        this.lastChangeDate = lastChangeDate;
    }
}
