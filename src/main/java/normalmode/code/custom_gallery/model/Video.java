package normalmode.code.custom_gallery.model;

/**
 * A video of the gallery picker: its file path.
 */
public class Video {
    public String path;

    public Video(String path) {
        this.path = path;
    }
}
