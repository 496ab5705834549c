package model;

/**
 * A snapshot, tracking snapshot or alert notification row. For tracking snapshots datetime holds
 * the start time and end_date the end time.
 */
public class Snapshots {
    int id;
    String username;
    String data;
    String datetime;
    String end_date;
    boolean type;
    String aliasName;
    String aliasImage;
    String latitude;
    String longitude;
    String distance;

    // snapshots row
    public Snapshots(int id, String username, String data, String datetime, boolean type,
                     String aliasName, String aliasImage) {
        this.id = id;
        this.username = username;
        this.data = data;
        this.datetime = datetime;
        this.type = type;
        this.aliasName = aliasName;
        this.aliasImage = aliasImage;
    }

    // tracking_snapshot row
    public Snapshots(int id, String username, String start_time, String end_time, String data,
                     String aliasName, String aliasImage) {
        this.id = id;
        this.username = username;
        this.datetime = start_time;
        this.end_date = end_time;
        this.data = data;
        this.aliasName = aliasName;
        this.aliasImage = aliasImage;
    }

    // alert_not row
    public Snapshots(int id, String username, String data, String datetime, boolean type,
                     String aliasName, String aliasImage, String latitude, String longitude,
                     String distance) {
        this(id, username, data, datetime, type, aliasName, aliasImage);
        this.latitude = latitude;
        this.longitude = longitude;
        this.distance = distance;
    }

    public int getId() {
        return id;
    }

    public String getUsername() {
        return username;
    }

    public String getData() {
        return data;
    }

    public String getDatetime() {
        return datetime;
    }

    public String getEnd_date() {
        return end_date;
    }

    public boolean isType() {
        return type;
    }

    public String getAliasName() {
        return aliasName;
    }

    public String getAliasImage() {
        return aliasImage;
    }

    public String getDistance() {
        return distance;
    }
}
