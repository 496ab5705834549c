/*
 * Links a username to two int permission values, set in the constructor and changeable through
 * setters.
 */
package model;

public class PermissionContacts {

    int track_user;
    int ptt_user;
    String username;

    /**
     * track_user comes before ptt_user; both are ints, so swapping them still compiles.
     */
    public PermissionContacts(int track_user, int ptt_user, String username){
        this.track_user = track_user;
        this.ptt_user = ptt_user;
        this.username = username;
    }

    public int getTrack_user() {
        return track_user;
    }

    public void setTrack_user(int track_user) {
        this.track_user = track_user;
    }

    public int getPtt_user() {
        return ptt_user;
    }

    public void setPtt_user(int ptt_user) {
        this.ptt_user = ptt_user;
    }

    public String getUsername() {
        return username;
    }

    public void setUsername(String username) {
        this.username = username;
    }
}
