/*
 * Lets the user pick a saved contact and email that contact's alias chat history, then closes
 * itself. On first creation it inflates the layout, sets up a vertical list, reads every contact
 * from the alias database, sorts them and hands them to ContactEmailAdapter with this fragment as
 * the ISelectContacts callback. A tap on a row builds the mail body from that contact's chats,
 * sends it through CommonMethods.EmailChat and pops the back stack.
 */
package alias.code.fragment;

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

import sql.AliasDB;
import sql.DB;

import util.CommonMethods;

public class AliasContactEmailFragment extends Fragment implements ISelectContacts
{
	View view;
	RecyclerView rView;
	
	ContactEmailAdapter contactEmailAdapter;
	
	@Nullable
	@Override
	public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState)
	{
		// The inflated view is kept in a field, so a later call returns the same view without
		// reloading or re-sorting the contacts.
		if(view==null)
		{
			view=inflater.inflate(R.layout.contactemailadapter, container, false);
			setHasOptionsMenu(true);
			
			((AppCompatActivity)getActivity()).getSupportActionBar().setTitle("Choose Chat");
			
			rView=(RecyclerView)view.findViewById(R.id.recycler_view);

			LinearLayoutManager llm = new LinearLayoutManager(getActivity());
			llm.setOrientation(LinearLayoutManager.VERTICAL);
			rView.setLayoutManager(llm);

			rView.setHasFixedSize(true);
			
			UpdateContactsDB();
		}
		
		return view;
	}
	
	private void UpdateContactsDB()
	{
		DB db = AliasDB.getInstance(getActivity());
		ArrayList<Contacts> arrContact = new ArrayList<Contacts>();
		// The empty list created above is replaced by whatever getAllCotacts returns.
		arrContact = db.getAllCotacts();
		// The comparator calls getActivity for every comparison, so this sort only works while the
		// fragment is attached.
		Collections.sort(arrContact,new compare());
		
		contactEmailAdapter = new ContactEmailAdapter(getActivity(), arrContact,this);
		rView.setAdapter(contactEmailAdapter);
	}
	
	/**
	 * Orders contacts by comparing the contactExists results for their usernames; that result type
	 * must be Comparable for compareTo to work.
	 */
	class compare implements Comparator<Contacts> {
	    @Override
	    public int compare(Contacts lhs, Contacts rhs) {
	        return CommonMethods.contactExists(lhs.getUsername(),getActivity()).compareTo(CommonMethods.contactExists(rhs.getUsername(),getActivity()));
	    }
	}
	
	@Override
	public boolean onOptionsItemSelected(MenuItem item)
	{
		// The up/home button pops this fragment off the back stack, and the item is still passed
		// on to the superclass.
		if(item.getItemId()==android.R.id.home)
		{
			getActivity().getSupportFragmentManager().popBackStack();
		}
		
		return super.onOptionsItemSelected(item);
	}

	@Override
	public void OnClickContacts(Contacts contact)
	{
		String mailBody=CommonMethods.ConvertAliasChatsIntoStringFormat(getActivity(), contact.getUsername(), contact.getAliasName());
		// The recipient comes from contactExistsAlias for the same username, and the back stack is
		// popped right after the email call.
		CommonMethods.EmailChat(getActivity(), mailBody, CommonMethods.contactExistsAlias(contact.getUsername(), getActivity()));
		
		getActivity().getSupportFragmentManager().popBackStack();
	}
	
	/**
	 * Long clicks and profile clicks do nothing on this screen.
	 */
	@Override
	public void OnLongContacts(Contacts contact) {}

	@Override
	public void OnClickProfileContacts(Contacts contact) {}

}
