/*
 * Callbacks that report a Contacts item chosen by position, plus a plain refresh.
 */
package interfaces;

import model.Contacts;

public interface IContactsCallsPermission {
    public void onCallItemSelect(int position, Contacts contacts);

    public void OnRefreshListener();
}
