package model;

/**
 * One row of an alerts table: id, name and the stored date/JSON text.
 */
public class Notifications {
    int id;
    String username;
    String date;

    public Notifications(int id, String username, String date) {
        this.id = id;
        this.username = username;
        this.date = date;
    }

    public String getDate() {
        return date;
    }
}
