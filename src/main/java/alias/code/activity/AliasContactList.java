package alias.code.activity;

import alias.code.Adapter.AliasContactAdapter;

import android.graphics.Color;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.content.ContextCompat;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.Toolbar;
import android.view.MenuItem;
import android.view.WindowManager;

import java.util.ArrayList;
import java.util.Collections;

import model.Contacts;

import net.calbenor.R;

import sql.AliasDB;

import util.AliasContactCompare;

/**
 * The alias contacts (aliases one has chatted with), sorted by alias name. A tap opens the alias
 * chat; a long press blocks or unblocks (AliasContactAdapter). The list is reloaded on resume, so
 * a block made elsewhere shows on return.
 */
public class AliasContactList extends AppCompatActivity {
    RecyclerView rView;
    Toolbar toolbar;
    ArrayList<Contacts> contacts;
    AliasContactAdapter contactAdapter;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_new_chat);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            getWindow().addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
            getWindow().clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
            getWindow().setStatusBarColor(ContextCompat.getColor(this, R.color.colorPrimaryDarkAlias));
        }
        toolbar = (Toolbar) findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        toolbar.setTitleTextColor(Color.WHITE);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setDisplayShowHomeEnabled(true);
        getSupportActionBar().setTitle(getResources().getString(R.string.alias_contacts));
        rView = (RecyclerView) findViewById(R.id.recycler_view);
        LinearLayoutManager linearLayoutManager = new LinearLayoutManager(this);
        linearLayoutManager.setOrientation(LinearLayoutManager.VERTICAL);
        rView.setLayoutManager(linearLayoutManager);
    }

    @Override
    protected void onResume() {
        super.onResume();
        contacts = AliasDB.getInstance(this).getAllCotacts();
        Collections.sort(contacts, new AliasContactCompare(this));
        getSupportActionBar().setSubtitle(contacts.size() + " " + getResources().getString(R.string.contact_title));
        // The activity itself is passed: the adapter's block dialogs need an Activity context.
        contactAdapter = new AliasContactAdapter(this, contacts);
        rView.setAdapter(contactAdapter);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == android.R.id.home) {
            finish();
        }
        return super.onOptionsItemSelected(item);
    }
}
