/*
 * Holds the id, name, phone and country code that ContactManager.addContact reads through package
 * access when it builds a device contact.
 */
package contactManager;

public class MyContact {

    String id;
    String name;
    String phone;
    String country_code;

    public MyContact(String id,String name,String phone,String country_code){
        this.id = id;
        this.name = name;
        this.phone = phone;
        this.country_code = country_code;
    }

}
