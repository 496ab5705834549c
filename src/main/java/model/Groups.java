/*
 * Holds one group record entirely as Strings: an id, name, members, status, image, a message id
 * and a creation value. Nothing is parsed, so the members and the creation value keep whatever
 * text form the caller supplied.
 */
package model;

public class Groups {

    String groupid;
    String groupname;
    String groupmembers;
    String groupstatus;
    String groupimg;
    String msg_id;
    String createat;

    /**
     * All seven parameters are Strings assigned in declaration order, so the compiler cannot catch
     * two swapped arguments; callers must follow this order exactly.
     */
    public Groups(String groupid,
                  String groupname,
                  String groupmembers,
                  String groupstatus,
                  String groupimg,
                  String msg_id,
                  String createat){
        this.groupid = groupid;
        this.groupname = groupname;
        this.groupmembers = groupmembers;
        this.groupstatus = groupstatus;
        this.groupimg = groupimg;
        this.msg_id = msg_id;
        this.createat = createat;
    }

    public String getGroupid() {
        return groupid;
    }

    public void setGroupid(String groupid) {
        this.groupid = groupid;
    }

    public String getGroupname() {
        return groupname;
    }

    public void setGroupname(String groupname) {
        this.groupname = groupname;
    }

    public String getGroupmembers() {
        return groupmembers;
    }

    /**
     * Replaces the whole members String; no member is added or removed one at a time here.
     */
    public void setGroupmembers(String groupmembers) {
        this.groupmembers = groupmembers;
    }


    public String getGroupstatus() {
        return groupstatus;
    }

    public void setGroupstatus(String groupstatus) {
        this.groupstatus = groupstatus;
    }


    public String getGroupimg() {
        return groupimg;
    }

    public void setGroupimg(String groupimg) {
        this.groupimg = groupimg;
    }

    public String getMsg_id() {
        return msg_id;
    }

    public void setMsg_id(String msg_id) {
        this.msg_id = msg_id;
    }

    /**
     * Returned exactly as stored; any date handling is left to the caller.
     */
    public String getCreateat() {
        return createat;
    }

    public void setCreateat(String createat) {
        this.createat = createat;
    }


}
