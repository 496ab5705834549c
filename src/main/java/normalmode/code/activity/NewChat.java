/*
 * Lists every locally stored contact so the user can pick one to start a chat. onCreate loads the
 * contacts from the database, shows their count as the subtitle, sorts them by display name with
 * compare, and binds them to a ContactAdapter in a vertical list. Any menu item, including up,
 * closes the screen.
 */
package normalmode.code.activity;

import adapter.ContactAdapter;

import android.os.Build;
import android.os.Bundle;
import android.support.v4.content.ContextCompat;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.Toolbar;
import android.view.MenuItem;
import android.view.View;
import android.view.WindowManager;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;

import model.Contacts;

import net.calbenor.R;

import sql.DB;

import util.CommonMethods;

public class NewChat extends AppCompatActivity {
    DB sql_obj;
    ArrayList<Contacts> contacts;
    ContactAdapter contactAdapter;
    LinearLayoutManager linearLayoutManager;
    RecyclerView rView;
    View view;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_new_chat);
        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setDisplayShowHomeEnabled(true);
        getSupportActionBar().setTitle("Select Contact");
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            // Colored status bar
            getWindow().addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
            getWindow().clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
            getWindow().setStatusBarColor(ContextCompat.getColor(this, R.color.colorPrimaryDark));
        }
        sql_obj = DB.getInstance(getApplicationContext());
        contacts = sql_obj.getAllCotacts();
        // The count is read before sorting, which reorders the list but never changes its size.
        getSupportActionBar().setSubtitle(contacts.size() + " Contacts");
        Collections.sort(contacts, new compare());
        rView = (RecyclerView) findViewById(R.id.recycler_view);
        linearLayoutManager = new LinearLayoutManager(getApplicationContext());
        linearLayoutManager.setOrientation(LinearLayoutManager.VERTICAL);
        rView.setLayoutManager(linearLayoutManager);
        contactAdapter = new ContactAdapter(getApplicationContext(), contacts);
        rView.setAdapter(contactAdapter);


    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {

        finish();
        return super.onOptionsItemSelected(item);
    }


    /**
     * Orders contacts by the name contactExists returns for each username, using case-sensitive
     * String.compareTo, so "Zed" sorts before "adam". Both names are looked up again on every
     * comparison.
     */
    class compare implements Comparator<Contacts> {
        @Override
        public int compare(Contacts lhs, Contacts rhs) {
            return CommonMethods.contactExists(lhs.getUsername(), getApplicationContext()).compareTo(
                    CommonMethods.contactExists(rhs.getUsername(), getApplicationContext()));
        }
    }
}
