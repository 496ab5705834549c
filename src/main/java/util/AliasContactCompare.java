package util;

import android.content.Context;

import java.util.Comparator;

import model.Contacts;

/**
 * Orders alias contacts by the name contactExistsAlias gives each username, ignoring case.
 */
public class AliasContactCompare implements Comparator<Contacts> {

    Context context;

    public AliasContactCompare(Context mContext) {
        context = mContext;
    }

    @Override
    public int compare(Contacts contact1, Contacts contact2) {
        String contactNAME1 = CommonMethods.contactExistsAlias(contact1.getUsername(), context);
        String contactNAME2 = CommonMethods.contactExistsAlias(contact2.getUsername(), context);
        return contactNAME1.toLowerCase().compareTo(contactNAME2.toLowerCase());
    }
}
