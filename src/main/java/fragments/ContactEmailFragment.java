/*
 * Lists every stored contact so the user can pick the one whose chat is sent by email. The list is
 * loaded once from the database, sorted by the value CommonMethods.contactExists gives for each
 * username, and shown through ContactEmailAdapter, which reports taps back through
 * ISelectContacts. A tap turns that contact's chat into text, hands it to CommonMethods.EmailChat
 * and closes the fragment.
 */
package fragments;

import adapter.ContactEmailAdapter;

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

import interfaces.ISelectContacts;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;

import model.Contacts;

import net.calbenor.R;

import sql.DB;

import util.CommonMethods;

public class ContactEmailFragment extends Fragment implements ISelectContacts {
    RecyclerView rView;

    View view;

    ContactEmailAdapter contactEmailAdapter;

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {

        // The view is inflated and the list loaded only on the first call; later calls return the
        // same view with its existing adapter.
        if (view == null) {
            view = inflater.inflate(R.layout.contactemailadapter, container, false);
            setHasOptionsMenu(true);
            ((AppCompatActivity) getActivity()).getSupportActionBar().setTitle("Choose Chat");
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
        contactList = db.getAllCotacts();
        // Stable sort: contacts whose contactExists values compare equal keep the order
        // getAllCotacts returned them in.
        Collections.sort(contactList, new compare());
        contactEmailAdapter = new ContactEmailAdapter(getActivity(), contactList, this);
        rView.setAdapter(contactEmailAdapter);

    }

    /**
     * Each comparison calls contactExists twice with getActivity(), so sorting has to run while
     * the fragment is attached.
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
        // The chat text is built for the tapped username, and the contactExists value for the same
        // username goes to EmailChat along with it.
        String emailList = CommonMethods.ConvertChatsIntoStringFormat(getActivity(), item.getUsername());
        CommonMethods.EmailChat(getActivity(), emailList, CommonMethods.contactExists(item.getUsername(), getActivity()));
        // The fragment pops as soon as EmailChat returns, whatever EmailChat did.
        getActivity().getSupportFragmentManager().popBackStack();
    }

    @Override
    public void OnLongContacts(Contacts item) {
    }

    @Override
    public void OnClickProfileContacts(Contacts item) {
    }
}
