/*
 * Holds a subcategory name paired with a keyword. Both can be changed after construction, and
 * neither value is checked.
 */
package flasher.code;

public class Subcats {
    String subcat;
    String keyword;

    public Subcats(String subcat, String keyword) {
        this.subcat = subcat;
        this.keyword = keyword;
    }

    public String getSubcat() {
        return subcat;
    }

    public void setSubcat(String subcat) {
        this.subcat = subcat;
    }

    public String getKeyword() {
        return keyword;
    }

    public void setKeyword(String keyword) {
        this.keyword = keyword;
    }
}
