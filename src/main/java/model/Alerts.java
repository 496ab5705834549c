/*
 * Holds one user's alert settings: a username, distance and city stored as Strings, plus four
 * independent boolean switches for distance, location, GPS and access. Every field is filled
 * through the constructor, which calls the same setters that callers can use later.
 */
package model;

public class Alerts
{
    /**
     * Distance is kept as text, so any numeric use of it needs a parse step outside this class.
     */
    String username,distance,city;
    boolean distance_enabled,location_enabled,gps_enabled,access_enabled;


    /**
     * Arguments pass straight through their setters in this order with no checks, so null Strings
     * are stored as given and every boolean must be supplied.
     */
    public Alerts(String username,String distance,String city,boolean distance_enabled,boolean location_enabled,boolean gps_enabled,boolean access_enabled)
    {
        setUsername(username);
        setDistance(distance);
        setCity(city);
        setDistance_enabled(distance_enabled);
        setLocation_enabled(location_enabled);
        setGps_enabled(gps_enabled);
        setAccess_enabled(access_enabled);
    }

    public String getUsername() {
        return username;
    }

    public void setUsername(String username) {
        this.username = username;
    }

    public String getDistance() {
        return distance;
    }

    public void setDistance(String distance) {
        this.distance = distance;
    }

    public String getCity() {
        return city;
    }

    public void setCity(String city) {
        this.city = city;
    }

    public boolean isDistance_enabled() {
        return distance_enabled;
    }

    public void setDistance_enabled(boolean distance_enabled) {
        this.distance_enabled = distance_enabled;
    }

    public boolean isLocation_enabled() {
        return location_enabled;
    }

    public void setLocation_enabled(boolean location_enabled) {
        this.location_enabled = location_enabled;
    }

    public boolean isGps_enabled() {
        return gps_enabled;
    }

    public void setGps_enabled(boolean gps_enabled) {
        this.gps_enabled = gps_enabled;
    }

    public boolean isAccess_enabled() {
        return access_enabled;
    }

    public void setAccess_enabled(boolean access_enabled) {
        this.access_enabled = access_enabled;
    }
}
