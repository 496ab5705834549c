package normalmode.code.custom_gallery.model;

/**
 * A video album of the gallery picker: its name and the path of its cover video.
 */
public class Album_Video {
    public String name;
    public String cover;

    public Album_Video(String name, String cover) {
        this.name = name;
        this.cover = cover;
    }
}
