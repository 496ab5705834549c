package flasher.code;

/**
 * A flasher chat thread as FlasherDB lists it: id, contact name and picture, message, date,
 * type and thread name.
 */
public class Notifications {
    int id;
    String name;
    String image_url;
    String message;
    String date;
    int type;
    String threadname;

    public Notifications(int id, String name, String image_url, String message, String date,
                         int type, String threadname) {
        this.id = id;
        this.name = name;
        this.image_url = image_url;
        this.message = message;
        this.date = date;
        this.type = type;
        this.threadname = threadname;
    }

    public String getDate() {
        return date;
    }
}
