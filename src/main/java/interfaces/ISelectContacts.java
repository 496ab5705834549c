/*
 * Callbacks for a Contacts entry: plain click, profile click and long press.
 */
package interfaces;

import model.Contacts;

public interface ISelectContacts {
    public void OnClickContacts(Contacts select);

    public void OnClickProfileContacts(Contacts select);

    void OnLongContacts(Contacts select);
}
