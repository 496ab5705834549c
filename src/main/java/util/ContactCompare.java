/*
 * Orders GroupMembers or Contacts by the name that CommonMethods.contactExists returns for each
 * username. Both names are lowered to lower case before comparison, so capitalisation does not
 * affect the order. The Context passed to the constructor is kept only to hand to that lookup.
 */
package util;

import android.content.Context;

import java.util.Comparator;

import model.Contacts;
import model.GroupMembers;

public class ContactCompare implements Comparator<Object> {

    Context context ;

    public ContactCompare(Context mContext){

        context = mContext ;
    }

    @Override
    public int compare(Object v1, Object v2) {

        if(v1 instanceof GroupMembers) {
            GroupMembers contact1 = (GroupMembers) v1;
            GroupMembers contact2 = (GroupMembers) v2;
            String contactNO1 = contact1.getUsername();
            String contactNAME1 = CommonMethods.contactExists(contactNO1, context);

            String contactNO2 = contact2.getUsername();
            String contactNAME2 = CommonMethods.contactExists(contactNO2, context);

            return contactNAME1.toLowerCase().compareTo(contactNAME2.toLowerCase());
        }else{

            Contacts contact1 = (Contacts) v1;
            Contacts contact2 = (Contacts) v2;
            String contactNO1 = contact1.getUsername();
            String contactNAME1 = CommonMethods.contactExists(contactNO1, context);

            String contactNO2 = contact2.getUsername();
            String contactNAME2 = CommonMethods.contactExists(contactNO2, context);

            return contactNAME1.toLowerCase().compareTo(contactNAME2.toLowerCase());
        }
    }
}
