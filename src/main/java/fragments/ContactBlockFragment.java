/*
 * Shows the contacts the database reports as unblocked, sorted by the value
 * CommonMethods.contactExists gives for each username, and blocks the one the user taps. A tap
 * reaches OnClickContacts through the ContactEmailAdapter callback. BlockContact then sends a
 * block notice over the XMPP connection and only after that marks the contact blocked in the
 * database. Whatever happens, the fragment closes itself by popping the back stack.
 */
package fragments;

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

import sql.DB;

import util.CommonMethods;
import util.Logs;
import util.xmppservice;

public class ContactBlockFragment extends Fragment implements ISelectContacts {
    RecyclerView rView;

    /**
     * Inflated view kept across onCreateView calls, so the list is built and loaded once per
     * fragment instance even when the view is asked for again.
     */
    View view;

    ContactEmailAdapter contactEmailAdapter;

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {

        if (view == null) {
            view = inflater.inflate(R.layout.contactemailadapter, container, false);
            setHasOptionsMenu(true);
            ((AppCompatActivity) getActivity()).getSupportActionBar().setTitle("Select contact");
            rView = (RecyclerView) view.findViewById(R.id.recycler_view);
            LinearLayoutManager mLinearLayoutManager = new LinearLayoutManager(getActivity());
            mLinearLayoutManager.setOrientation(LinearLayoutManager.VERTICAL);
            rView.setLayoutManager(mLinearLayoutManager);
            rView.setHasFixedSize(true);
            UpdateContactsDB();

        }


        return view;
    }

    private void UpdateContactsDB() {
        DB db = DB.getInstance(getActivity());
        ArrayList<Contacts> contactList = new ArrayList<>();
        contactList = db.getAllContactsUNBlock();
        // Collections.sort is stable, so contacts whose contactExists values compare equal keep
        // the order the database returned them in.
        Collections.sort(contactList, new compare());
        contactEmailAdapter = new ContactEmailAdapter(getActivity(), contactList, this);
        rView.setAdapter(contactEmailAdapter);

    }

    /**
     * Each comparison calls contactExists for both usernames and passes getActivity(), so sorting
     * has to run while the fragment is attached.
     */
    class compare implements Comparator<Contacts> {
        public int compare(Contacts o1, Contacts o2) {
            return CommonMethods.contactExists(o1.getUsername(), getActivity()).compareTo(CommonMethods.contactExists(o2.getUsername(), getActivity()));
        }
    }

    @Override

    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
            case android.R.id.home:
                getActivity().getSupportFragmentManager().popBackStack();
                break;
            default:
                break;
        }
        return super.onOptionsItemSelected(item);
    }


    @Override
    public void OnClickContacts(Contacts item) {
        BlockContact(item);
    }

    @Override
    public void OnLongContacts(Contacts item) {
    }

    @Override
    public void OnClickProfileContacts(Contacts item) {
    }

    private void BlockContact(Contacts contacts) {


        final ProgressDialog progressDialog = ProgressDialog.show(getActivity(), "", "Please wait a moment");
        progressDialog.show();
        DB db = DB.getInstance(getActivity());
        Logs.e("blocked", contacts.getUsername());
        // With no XMPP connection nothing is sent or written: the dialog closes and the fragment
        // pops, and the contact stays unblocked.
        if (xmppservice.IsConnected()) {

            // The chat peer is the username with "@localhost" appended, and the body is a JSON
            // object such as {"username":"bob","blocked":"true"}.
            Chat chat = xmppservice.connection.getChatManager().createChat(contacts.getUsername() + "@localhost", null);
            JSONObject jsonObject = new JSONObject();

            try {
                jsonObject.put("username", contacts.getUsername());
                jsonObject.put("blocked", "true");
                chat.sendMessage(jsonObject.toString());

                // Reached only if sendMessage returned without throwing. The database row is
                // marked blocked only after the send.
                db.BlockContact(contacts.getUsername());
                contacts.setBlocked("true");
            } catch (Exception e) {
                Logs.e("blocked", "Block message not sent: " + e.getMessage());
                Toast.makeText(getActivity(), "Could not block contact", Toast.LENGTH_SHORT).show();
            }
            // The dialog is dismissed and the fragment popped after both success and failure.
            progressDialog.dismiss();
            getActivity().getSupportFragmentManager().popBackStack();
        } else {
            progressDialog.dismiss();
            getActivity().getSupportFragmentManager().popBackStack();
        }
    }
}
