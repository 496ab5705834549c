/*
 * Lists every contact stored in the local DB singleton in a vertical RecyclerView for starting a
 * chat. It sets the action bar title, and the subtitle shows the count, for example 12 contacts
 * gives "12 Contacts". The host must be a HomeActivity with a support action bar.
 */
package fragments;

import adapter.ContactAdapter;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import java.util.ArrayList;

import model.Contacts;

import net.calbenor.HomeActivity;
import net.calbenor.R;

import sql.DB;

public class NewChatFragment extends Fragment {
    View view;
    RecyclerView rView;
    ContactAdapter contactAdapter;
    ArrayList<Contacts> contacts ;
    DB sql_obj;
    LinearLayoutManager linearLayoutManager;

    public View onCreateView(LayoutInflater layoutInflater, ViewGroup viewGroup, Bundle bundle) {
        view = layoutInflater.inflate(R.layout.chat_frag, viewGroup, false);
        rView = ((RecyclerView) view.findViewById(R.id.recycler_view));
        linearLayoutManager = new LinearLayoutManager(getActivity());
        // Tells RecyclerView that changes to the adapter's contents do not change its own size, so
        // it can skip some layout work.
        rView.setHasFixedSize(true);
        ((AppCompatActivity) getActivity()).getSupportActionBar().setTitle("Select Contact");
        sql_obj = DB.getInstance(getActivity());
        // Contacts are read once, each time the view is created; the same list feeds both the
        // subtitle count and the adapter.
        contacts = sql_obj.getAllCotacts();
        ((HomeActivity) getActivity()).getSupportActionBar().setSubtitle(contacts.size()+" Contacts");
        linearLayoutManager.setOrientation(LinearLayoutManager.VERTICAL);
        rView.setLayoutManager(linearLayoutManager);

        // The adapter gets the contact list that was just loaded; this screen does not reload it.
        contactAdapter = new ContactAdapter(getActivity(), contacts);
        rView.setAdapter(contactAdapter);


        return view;
    }


}
