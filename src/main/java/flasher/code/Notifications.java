package flasher.code;

/**
 * One row of the flasher history: a pushed flash (date holds the push's JSON text) or a flasher
 * chat thread (FlasherDB.getRecentChats: name and imageUrl come from the contact row, date is the
 * last message's time and threadname the other side's flash id).
 */
public class Notifications {
    int id;
    String name;
    String imageUrl;
    String status;
    String date;
    int type;
    String threadname;

    public Notifications(int id, String name, String imageUrl, String status, String date, int type, String threadname) {
        this.id = id;
        this.name = name;
        this.imageUrl = imageUrl;
        this.status = status;
        this.date = date;
        this.type = type;
        this.threadname = threadname;
    }

    public String getName() {
        return name;
    }

    public String getImageUrl() {
        return imageUrl;
    }

    public String getDate() {
        return date;
    }

    public String getThreadname() {
        return threadname;
    }
}
