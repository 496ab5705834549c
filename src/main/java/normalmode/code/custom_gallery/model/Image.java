package normalmode.code.custom_gallery.model;

/**
 * A picture of the gallery picker: its file path and whether the user has picked it.
 */
public class Image {
    public String path;
    public boolean isSelected;

    public Image(String path, boolean isSelected) {
        this.path = path;
        this.isSelected = isSelected;
    }
}
