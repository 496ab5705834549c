/*
 * Shows the blocked-contacts screen: it loads blocked contacts from the DB singleton, sorts them
 * and hands them to a BlockContactAdapter in a vertical RecyclerView. When none are blocked, it
 * shows a hint with an inline person icon instead. Its options menu either pops back or swaps in
 * ContactBlockFragment on the back stack.
 */
package fragments;

import adapter.BlockContactAdapter;

import android.os.Build;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.SpannableStringBuilder;
import android.text.style.ImageSpan;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;

import model.Contacts;

import net.calbenor.R;

import sql.DB;

import util.CommonMethods;

/**
 * Views are looked up once per onCreateView, so the fields hold the current view's children until
 * the next inflate.
 */
public class ShowBlockContact extends Fragment {

    BlockContactAdapter Blockcontactadapter;
    LinearLayoutManager linearLayoutManager;
    RecyclerView rView;
    ArrayList<Contacts> contacts;
    View view;
    DB sql_obj;
    LinearLayout llNoFound;
    TextView TextNoFound;

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        // Inflates a shared chat layout and uses only its recycler_view, llNoFound and TextNoFound
        // children.
        view = inflater.inflate(R.layout.chat_frag, container, false);
        // Without this call, onCreateOptionsMenu and onOptionsItemSelected are not called for this
        // fragment.
        setHasOptionsMenu(true);
        ((AppCompatActivity)getActivity()).getSupportActionBar().setTitle("Blocked contacts");
        rView=(RecyclerView)view.findViewById(R.id.recycler_view);
        llNoFound=(LinearLayout)view.findViewById(R.id.llNoFound);
        TextNoFound=(TextView)view.findViewById(R.id.TextNoFound);
        linearLayoutManager = new LinearLayoutManager(getActivity());
        // Row changes don't resize the list itself, which lets the RecyclerView skip remeasuring
        // it.
        rView.setHasFixedSize(true);
        sql_obj=DB.getInstance(getActivity());
        // The list is read once here, so blocks made elsewhere only show after the view is
        // recreated.
        contacts=sql_obj.getBlockedContact();
        // An empty list leaves the RecyclerView with no layout manager or adapter and shows
        // llNoFound instead.
        if(contacts.size()>0)
        {
            // The sort runs before the adapter is built, so the adapter receives the list already
            // in order.
            Collections.sort(contacts,new compare());
            linearLayoutManager.setOrientation(LinearLayoutManager.VERTICAL);
            rView.setLayoutManager(linearLayoutManager);
            Blockcontactadapter=new BlockContactAdapter(getActivity(),contacts);
            rView.setAdapter(Blockcontactadapter);
        }
        else
        {
            llNoFound.setVisibility(View.VISIBLE);
            SpannableStringBuilder builder = new SpannableStringBuilder();
            // Both branches build the same text, "Tab", a space, an icon-bearing space and a
            // space; only the span call differs.
            if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.LOLLIPOP)
            {
                builder.append("Tab")
                        .append(" ").append(" ",new ImageSpan(getActivity(), R.drawable.ic_person_grey),0).append(" ")
                        .append("at the top of your screen to select a contact to block\n\n" +
                                "Blocked contacts will no longer be able to call you or send you messages.");
            }
            else
            {
                // append(CharSequence, Object, int) is not available before Lollipop, so set the span by hand
                builder.append("Tab").append(" ");
                // The range is the single space just appended: for "Tab " the length is 4, so the
                // icon covers index 3 to 4.
                builder.setSpan(new ImageSpan(getActivity(), R.drawable.ic_person_grey),builder.length()-1,builder.length(),0);
                builder.append(" ").append("at the top of your screen to select a contact to block\n\n" +
                        "Blocked contacts will no longer be able to call you or send you messages.");
            }

            TextNoFound.setText(builder);
        }

        return view;
    }

    /**
     * Orders contacts by the value CommonMethods.contactExists gives for each username, compared
     * with that value's own compareTo. Each comparison makes two calls with the fragment's
     * activity as context.
     */
    class compare implements Comparator<Contacts> {
        @Override
        public int compare(Contacts appContact1, Contacts appContact2) {

            return CommonMethods.contactExists(appContact1.getUsername(),getActivity()).compareTo
                    (CommonMethods.contactExists(appContact2.getUsername(),getActivity()));
        }
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        // Adds the block menu, whose add_person item is handled in onOptionsItemSelected.
        inflater.inflate(R.menu.menu_block_person, menu);
        super.onCreateOptionsMenu(menu, inflater);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item)
    {

        // Both handled items and unhandled ones fall through to the superclass result.
        switch(item.getItemId())
        {
            case android.R.id.home:
                // Popping the back stack returns to whatever fragment was shown before this one.
                getActivity().getSupportFragmentManager().popBackStack();
                break;
            case R.id.add_person:
                ContactBlockFragment contactBlockFragment=new ContactBlockFragment();
                // addToBackStack lets Back return to this list after ContactBlockFragment has
                // replaced it in the FrameLayout container.
                getActivity().getSupportFragmentManager().beginTransaction().replace(R.id.FrameLayout,contactBlockFragment).addToBackStack(null).commit();
                break;
            default:
                break;
        }
        return super.onOptionsItemSelected(item);
    }
}
