package net.calbenor;

import adapter.ContactCallsAdapter;

import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.Toolbar;
import android.view.MenuItem;

import interfaces.IContactsCallsPermission;

import java.util.ArrayList;
import java.util.Collections;

import model.Contacts;

import normalmode.code.activity.ContactProfile;

import sql.DB;

import util.CommonMethods;
import util.ContactCompare;

/**
 * The calls tab's contact list: audio or video call a contact, open its profile, block or
 * unblock it with a long press.
 */
public class ContactsActivity extends AppCompatActivity implements IContactsCallsPermission {

    RecyclerView rView;
    ContactCallsAdapter adapter;
    ArrayList<Contacts> contacts;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_new_chat);
        setSupportActionBar((Toolbar) findViewById(R.id.toolbar));
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setTitle("Select Contact");
        rView = (RecyclerView) findViewById(R.id.recycler_view);
        rView.setLayoutManager(new LinearLayoutManager(this));
        OnRefreshListener();
    }

    @Override
    public void onCallItemSelect(int position, Contacts contacts) {
        String name = CommonMethods.contactExists(contacts.getUsername(), this);
        switch (position) {
            case ContactCallsAdapter.ItemAudioClick:
                MainPermissionActivity.instance().AudioCallBack(name, contacts.getUsername(), 0);
                finish();
                break;
            case ContactCallsAdapter.ItemVideoClick:
                MainPermissionActivity.instance().VideoCallBack(name, contacts.getUsername(), 0);
                finish();
                break;
            case ContactCallsAdapter.ItemProfileClick:
                Intent intent = new Intent(this, ContactProfile.class);
                intent.putExtra("username", contacts.getUsername());
                startActivity(intent);
                break;
            case ContactCallsAdapter.ItemBlockClick:
                OnRefreshListener();
                break;
        }
    }

    @Override
    public void OnRefreshListener() {
        contacts = DB.getInstance(this).getAllCotacts();
        Collections.sort(contacts, new ContactCompare(this));
        getSupportActionBar().setSubtitle(contacts.size() + " Contacts");
        adapter = new ContactCallsAdapter(this, contacts, this);
        rView.setAdapter(adapter);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        finish();
        return super.onOptionsItemSelected(item);
    }
}
