package normalmode.code.custom_gallery.model;

/**
 * An image album of the gallery picker: its name and the path of its cover picture.
 */
public class Album {
    public String name;
    public String cover;

    public Album(String name, String cover) {
        this.name = name;
        this.cover = cover;
    }
}
