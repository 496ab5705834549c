/*
 * Lists the contacts that AliasDB.getAllContactsUNBlock returns so the user can pick one to block.
 * The list is sorted and handed to ContactEmailAdapter with this fragment as its ISelectContacts
 * callback, and OnClickContacts leads into BlockContact. When the XMPP connection is up, blocking
 * stores the block locally and sends the contact a JSON notice over a Smack chat. In both cases
 * the screen then pops itself off the back stack.
 */
package alias.code.fragment;

import adapter.ContactEmailAdapter;

import android.app.ProgressDialog;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Toast;

import interfaces.ISelectContacts;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;

import model.Contacts;

import net.calbenor.R;

import org.jivesoftware.smack.Chat;
import org.json.JSONObject;

import sql.AliasDB;

import util.CommonMethods;
import util.Logs;
import util.xmppservice;

public class AliasContactBlockFragment extends Fragment implements ISelectContacts {
    RecyclerView rView;
    View view;
    ContactEmailAdapter contactEmailAdapter;

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        // The inflated view is kept in a field and reused, so setup, the title and the contact
        // load run only on the first onCreateView. Coming back from the back stack shows the
        // earlier list unchanged.
        if(view==null){
        view = inflater.inflate(R.layout.contactemailadapter,container,false);
        setHasOptionsMenu(true);

            ((AppCompatActivity) getActivity()).getSupportActionBar().setTitle("Select contact");
            rView = (RecyclerView) view.findViewById(R.id.recycler_view);
            LinearLayoutManager llm = new LinearLayoutManager(getActivity());
            llm.setOrientation(llm.VERTICAL);
            rView.setLayoutManager(llm);
            rView.setHasFixedSize(true);
            UpdateContactsDB();
        }
        return view;
    }

    private void UpdateContactsDB(){
        AliasDB aliasDB = AliasDB.getInstance(getActivity());
        ArrayList<Contacts> contacts = new ArrayList<>();
        contacts = aliasDB.getAllContactsUNBlock();
        // The order follows the value CommonMethods.contactExists returns for each username,
        // compared with compareTo.
        Collections.sort(contacts,new compare());
        ((AppCompatActivity)getActivity()).getSupportActionBar().setSubtitle(contacts.size()+" Contacts");
        contactEmailAdapter = new ContactEmailAdapter(getActivity(),contacts,this);
        rView.setAdapter(contactEmailAdapter);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()){
            case android.R.id.home:
                getActivity().getSupportFragmentManager().popBackStack();
                break;
        }
        return super.onOptionsItemSelected(item);
    }

    class compare implements Comparator<Contacts> {
        @Override
        public int compare(Contacts c1, Contacts c2) {
            // Each comparison makes two contactExists lookups, one per contact, both using the
            // current activity.
            return CommonMethods.contactExists(c1.getUsername(), getActivity()).compareTo(CommonMethods.contactExists(c2.getUsername(), getActivity()));
        }
    }

    @Override
    public void OnClickContacts(Contacts contacts) {
        BlockContact(contacts);
    }


    private void BlockContact(final Contacts contacts){
        final ProgressDialog progressDialog = ProgressDialog.show(getActivity(),"",
                "Please wait a moment");
        progressDialog.show();
        AliasDB aliasDB = AliasDB.getInstance(getActivity());
        Logs.e("blocked",contacts.getUsername());
        // When not connected, nothing is stored and no notice is sent. The screen still closes,
        // without telling the user.
        if(xmppservice.IsConnected()) {
            // Stored before sending, so the local block remains even if the send throws. In that
            // case the error is logged and the user is told the contact was not notified.
            aliasDB.BlockContact(contacts.getUsername());
            // Also marks the in-memory object as blocked, so anything holding this same Contacts
            // sees the change.
            contacts.setBlocked("true");
            // The recipient address is the username with "@localhost" appended. The null listener
            // means no replies on this chat are handled here.
            Chat chat = xmppservice.connection.getChatManager().createChat(contacts.getUsername() + "@" + "localhost", null);
            JSONObject js = new JSONObject();
            try {
                js.put("username", contacts.getUsername());
                js.put("blocked", "true");
                chat.sendMessage(js.toString());
            } catch (Exception e) {
                Logs.e("blocked", "notice not sent: " + e);
                Toast.makeText(getActivity(), "Contact blocked, but could not be notified", Toast.LENGTH_SHORT).show();
            }
            progressDialog.dismiss();
            // Closes the picker and returns to the screen that opened it once the block attempt is
            // done.
            getActivity().getSupportFragmentManager().popBackStack();
        }
        else  {
            progressDialog.dismiss();
            getActivity().getSupportFragmentManager().popBackStack();
        }
    }

    @Override
    public void OnClickProfileContacts(Contacts model) {

    }

    @Override
    public void OnLongContacts(Contacts contacts) {

    }
}
