package net.calbenor;

/**
 * One snapshot schedule row: a time ("HH:mm") and the weekdays it runs on, with one alarm request
 * code per weekday. Stored as JSON (Gson) with the group's alert settings.
 */
public class AlarmGetSet {
    public String time;
    public boolean mon, tue, wed, thu, fri, sat, sun;
    int id_mon, id_tue, id_wed, id_thu, id_fri, id_sat, id_sun;

    public AlarmGetSet(String time, boolean mon, boolean tue, boolean wed, boolean thu, boolean fri, boolean sat, boolean sun,
                       int id_mon, int id_tue, int id_wed, int id_thu, int id_fri, int id_sat, int id_sun) {
        this.time = time;
        this.mon = mon;
        this.tue = tue;
        this.wed = wed;
        this.thu = thu;
        this.fri = fri;
        this.sat = sat;
        this.sun = sun;
        this.id_mon = id_mon;
        this.id_tue = id_tue;
        this.id_wed = id_wed;
        this.id_thu = id_thu;
        this.id_fri = id_fri;
        this.id_sat = id_sat;
        this.id_sun = id_sun;
    }

    public String getTime() {
        return time;
    }

    public void setTime(String time) {
        this.time = time;
    }

    public boolean getMon() {
        return mon;
    }

    public void setMon(boolean mon) {
        this.mon = mon;
    }

    public boolean getTue() {
        return tue;
    }

    public void setTue(boolean tue) {
        this.tue = tue;
    }

    public boolean getWed() {
        return wed;
    }

    public void setWed(boolean wed) {
        this.wed = wed;
    }

    public boolean getThu() {
        return thu;
    }

    public void setThu(boolean thu) {
        this.thu = thu;
    }

    public boolean getFri() {
        return fri;
    }

    public void setFri(boolean fri) {
        this.fri = fri;
    }

    public boolean getSat() {
        return sat;
    }

    public void setSat(boolean sat) {
        this.sat = sat;
    }

    public boolean getSun() {
        return sun;
    }

    public void setSun(boolean sun) {
        this.sun = sun;
    }

    public int getId_mon() {
        return id_mon;
    }

    public int getId_tue() {
        return id_tue;
    }

    public int getId_wed() {
        return id_wed;
    }

    public int getId_thu() {
        return id_thu;
    }

    public int getId_fri() {
        return id_fri;
    }

    public int getId_sat() {
        return id_sat;
    }

    public int getId_sun() {
        return id_sun;
    }
}
