/*
 * Describes one group member: identity, status, picture, alias, hash tag, an admin flag and a
 * selection flag. The single constructor sets every field, so the false defaults on isAdmin and
 * selected are always replaced by the arguments. All other members are plain accessors with no
 * validation.
 */
package model;

public class GroupMembers {

    public String username;
    public String status;
    public String image_url;
    public String aliasId;
    public String aliasName;
    /**
     * Package-private, so code outside this package can reach it only through getHashTag and
     * setHashTag.
     */
    String hashTag;
    boolean isAdmin = false;
    boolean selected = false;

    /**
     * Six of the eight parameters are Strings, so swapped arguments still compile; isAdmin and
     * selected come before hashTag, which is last.
     */
    public GroupMembers(String username,
                        String status,
                        String image_url,
                        String aliasId,
                        String aliasName,
                        boolean isAdmin,
                        boolean selected,
                        String hashTag) {
        this.username = username;
        this.status = status;
        this.image_url = image_url;
        this.aliasId = aliasId;
        this.aliasName = aliasName;
        this.isAdmin = isAdmin;
        this.selected = selected;
        this.hashTag = hashTag;
    }

    /**
     * isadmin and isAdmin read the same field, and setIsadmin and setAdmin write it, so either
     * pair gives the same result.
     */
    public boolean isadmin() {
        return isAdmin;
    }

    public void setIsadmin(boolean admin) {
        isAdmin = admin;
    }

    public boolean isSelected() {
        return selected;
    }

    public void setSelected(boolean selected) {
        this.selected = selected;
    }

    public String getUsername() {
        return username;
    }

    public String getAliasName() {
        return aliasName;
    }

    public void setAliasName(String aliasName) {
        this.aliasName = aliasName;
    }

    public void setUsername(String username) {
        this.username = username;
    }

    public String getStatus() {
        return status;
    }

    public void setStatus(String status) {
        this.status = status;
    }

    public String getImage_url() {
        return image_url;
    }

    public void setImage_url(String image_url) {
        this.image_url = image_url;
    }

    public String getAliasId() {
        return aliasId;
    }

    public void setAliasId(String aliasId) {
        this.aliasId = aliasId;
    }

    public boolean isAdmin() {
        return isAdmin;
    }

    public void setAdmin(boolean admin) {
        isAdmin = admin;
    }

    public String getHashTag() {
        return hashTag;
    }

    public void setHashTag(String hashTag) {
        this.hashTag = hashTag;
    }
}
