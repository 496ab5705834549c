package model;

/**
 * A device contact's id and phone number, for adding the app's raw contact to it.
 */
public class ContactAccountItem {
    String id;
    String phone;

    public ContactAccountItem(String id, String phone) {
        this.id = id;
        this.phone = phone;
    }

    public String getId() {
        return id;
    }

    public String getPhone() {
        return phone;
    }
}
