package model;

import java.io.Serializable;
import java.util.ArrayList;

/**
 * One row of the calls table, with the contact it was made with and the calls grouped under it.
 */
public class Calls implements Serializable {
    int id;
    String userName;
    int callType;
    int callStatus;
    String startDateTime;
    String endDateTime;
    int receiveStatus;
    Contacts contacts;
    ArrayList<Calls> calls = new ArrayList<>();

    public Calls(int id, String userName, int callType, int callStatus, String startDateTime,
                 String endDateTime, int receiveStatus, Contacts contacts) {
        this.id = id;
        this.userName = userName;
        this.callType = callType;
        this.callStatus = callStatus;
        this.startDateTime = startDateTime;
        this.endDateTime = endDateTime;
        this.receiveStatus = receiveStatus;
        this.contacts = contacts;
    }

    public int getId() {
        return id;
    }

    public String getUserName() {
        return userName;
    }

    public int getCallType() {
        return callType;
    }

    public int getCallStatus() {
        return callStatus;
    }

    public String getStartDateTime() {
        return startDateTime;
    }

    public String getEndDateTime() {
        return endDateTime;
    }

    public int getReceiveStatus() {
        return receiveStatus;
    }

    public Contacts getContacts() {
        return contacts;
    }

    public ArrayList<Calls> getCalls() {
        return calls;
    }

    public void setCalls(ArrayList<Calls> calls) {
        this.calls = calls;
    }
}
