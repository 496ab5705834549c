package model;

import android.content.Context;

/**
 * A location fix to upload: who, where, when (milliseconds and DB-format date), and the context
 * the upload runs in.
 */
public class Locations {
    long id;
    String userName;
    String latitude;
    String longitude;
    String timestamp;
    String alias_id;
    String datetime;
    int status;
    Context context;

    public Locations(long id, String userName, String latitude, String longitude, String timestamp,
                     String alias_id, String datetime, int status) {
        this.id = id;
        this.userName = userName;
        this.latitude = latitude;
        this.longitude = longitude;
        this.timestamp = timestamp;
        this.alias_id = alias_id;
        this.datetime = datetime;
        this.status = status;
    }

    public String getUserName() {
        return userName;
    }

    public String getLatitude() {
        return latitude;
    }

    public String getLongitude() {
        return longitude;
    }

    public String getAlias_id() {
        return alias_id;
    }

    public String getDatetime() {
        return datetime;
    }

    public Context getContext() {
        return context;
    }

    public void setContext(Context context) {
        this.context = context;
    }
}
