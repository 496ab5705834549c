/*
 * Lets the user pick one or more chats and forward a single message to all of them. The screen
 * fills two sections from the local database: recent chats newest first, then contacts who have no
 * recent chat. Tapping a row adds it to or removes it from SendUserList, which drives the footer's
 * name label and whether the send button shows. Pressing the button reads the message from the
 * launching intent, hands it and the whole selection to AliasMultipleForwardMessage, starts it,
 * and closes the screen.
 */
package alias.code.activity;

import alias.code.Adapter.AliasForwardMessageSection;
import alias.code.background.AliasMultipleForwardMessage;

import android.annotation.TargetApi;
import android.os.Build;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.content.ContextCompat;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.Toolbar;
import android.text.TextUtils;
import android.view.MenuItem;
import android.view.View;
import android.view.WindowManager;
import android.widget.TextView;

import com.github.clans.fab.FloatingActionButton;

import custom.SectionedRecyclerViewAdapter;

import interfaces.IForwardMessages;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;

import model.Contacts;
import model.RecentChats;

import net.calbenor.R;

import sql.AliasDB;

import util.AliasContactCompare;
import util.CommonMethods;
import util.Logs;

public class AliasForwardMessage extends AppCompatActivity implements IForwardMessages {

    /**
     * The chats the user has ticked; OnClickListenerItem grows and shrinks it, SetFooterDisplay
     * renders it, and the button's click handler passes the whole list to the forwarding task.
     */
    ArrayList<RecentChats> SendUserList = new ArrayList<RecentChats>();

    Toolbar toolbar;
    private SectionedRecyclerViewAdapter sectionAdapter;
    RecyclerView recyclerView;
    FloatingActionButton fab;
    TextView TextUsername;
    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_alias_forwordmessage);

        getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);
        getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            this.getWindow().addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
            this.getWindow().clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
            this.getWindow().setStatusBarColor(ContextCompat.getColor(this, R.color.colorPrimaryDarkAlias));
        }
        toolbar = (Toolbar) findViewById(R.id.toolbar);

        setSupportActionBar(toolbar);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setDisplayShowHomeEnabled(true);
        getSupportActionBar().setTitle("Forward to...");
        // -1 is the ARGB int 0xFFFFFFFF, which is opaque white.
        toolbar.setTitleTextColor(-1);
        recyclerView = (RecyclerView) findViewById(R.id.recyclerView);
        sectionAdapter = new SectionedRecyclerViewAdapter();

        recyclerView.setHasFixedSize(true);

        fab = (FloatingActionButton) findViewById(R.id.fab);
        TextUsername = (TextView) findViewById(R.id.TextUsername);
        fab.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The text to forward comes from the launching intent's "ForwardMessage" extra, so
                // the activity expects to be started with extras present.
                String ForwardMessage = getIntent().getExtras().getString("ForwardMessage");
                AliasMultipleForwardMessage aliasMultipleForwardMessage = new AliasMultipleForwardMessage(AliasForwardMessage.this, ForwardMessage, SendUserList);
                aliasMultipleForwardMessage.execute();
                // The screen closes right after the task is started, without waiting for it to
                // finish.
                finish();
            }
        });

        AliasDB aliasDB = AliasDB.getInstance(this);
        ArrayList<RecentChats> RecentChatslist = aliasDB.getRecentChats();
        Collections.sort(RecentChatslist, new Comparator<RecentChats>() {
            @TargetApi(Build.VERSION_CODES.KITKAT)
            @Override
            public int compare(RecentChats o1, RecentChats o2) {
                long id1 = o1.getDate();
                long id2 = o2.getDate();
                // Comparing the values directly, rather than subtracting them, keeps the sign
                // correct even when the difference between two dates would overflow an int.
                return id1 < id2 ? -1 : id1 == id2 ? 0 : 1;
            }
        });
        // newest chats first
        Collections.reverse(RecentChatslist);


        // A second, unsorted copy of the recent chats serves only as the lookup list for
        // CheckRecentChats.
        ArrayList<RecentChats> chatsArrayList2 = aliasDB.getRecentChats();
        ArrayList<RecentChats> othercontactlist = new ArrayList<RecentChats>();
        ArrayList<Contacts> contactsArrayList = aliasDB.getAllCotacts();
        Logs.e("contacts_size", contactsArrayList.size() + "");

        // Sorting happens before the filter, so "Other contacts" keeps the AliasContactCompare order.
        Collections.sort(contactsArrayList, new AliasContactCompare(this));
        for (Contacts contacts : contactsArrayList) {

            // Contacts whose username already matches a recent chat, ignoring case, are skipped,
            // so no one appears in both sections.
            if (!CheckRecentChats(contacts, chatsArrayList2)) {

                // Each remaining contact is wrapped in a RecentChats so both sections share one
                // row type; the current time fills the date slot, and the contact's status fills
                // two of the text slots.
                othercontactlist.add(new RecentChats(contacts.getUsername(), contacts.getImage_url(), contacts.getStatus(), "", new Date().getTime(), 0, 0, false, contacts.getStatus(), 0, 0, 0,
                         0,contacts.getAliasId(),
                        contacts.getAliasName(), contacts.getVerify(), contacts.getHashTag(),true));
            }
        }

        // Sections display in the order they are added, so recent chats sit above other contacts.
        // Passing this as the IForwardMessages listener routes row taps to OnClickListenerItem.
        sectionAdapter.addSection(new AliasForwardMessageSection(this, "Recent chats", RecentChatslist,this));
        sectionAdapter.addSection(new AliasForwardMessageSection(this, "Other contacts", othercontactlist,this));
        recyclerView.setLayoutManager(new LinearLayoutManager(this));
        recyclerView.setAdapter(sectionAdapter);

        // SendUserList is still empty at this point, so the button and the name label start out
        // hidden.
        SetFooterDisplay();
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Every menu item, including the toolbar's up arrow, closes the screen.
        finish();
        return super.onOptionsItemSelected(item);
    }

    /**
     * Does a linear scan with a case-insensitive username match and stops at the first hit. It
     * returns false for an empty list; for example, "Ann" matches a chat named "ann".
     */
    private boolean CheckRecentChats(Contacts contacts, ArrayList<RecentChats> recentChatses) {
        boolean status = false;
        for (RecentChats recentChats : recentChatses) {
            if (recentChats.getUsername().equalsIgnoreCase(contacts.getUsername())) {
                status = true;
                break;
            }
        }
        return status;
    }

    @Override
    public void OnClickListenerItem(RecentChats RecentChatItem) {
        // The is_typing flag doubles as the row's selected marker. Flipping it and refreshing the
        // adapter lets the section redraw the row in its new state.
        RecentChatItem.setIs_typing(!RecentChatItem.is_typing());
        sectionAdapter.notifyDataSetChanged();
        if (!RecentChatItem.is_typing()) {

            // On deselect, only the first entry with the same username (case ignored) is removed,
            // so entries are matched by name and not by object identity.
            for (int i = 0; i < SendUserList.size(); i++) {
                if (SendUserList.get(i).getUsername().equalsIgnoreCase(RecentChatItem.getUsername())) {
                    SendUserList.remove(i);
                    break;
                }
            }
        } else {
            // On select, the item itself is appended, so the names in the footer follow the order
            // of the taps.
            SendUserList.add(RecentChatItem);
        }
       SetFooterDisplay();

    }
     /**
      * When anything is selected, shows the button and a comma-joined list of names; otherwise
      * hides both and clears the label. For example, a type-0 chat with alias "Bob" followed by a
      * type-1 chat with status "Team" gives "Bob, Team".
      */
     void SetFooterDisplay() {
         String DisplayUserList = "";
         Logs.d("SendUserList", "::" + SendUserList.size());
         if (SendUserList.size() > 0) {
             fab.setVisibility(View.VISIBLE);
             TextUsername.setVisibility(View.VISIBLE);
             for (int i = 0; i < SendUserList.size(); i++) {
                 if (!TextUtils.isEmpty(DisplayUserList)) {
                     // Later type-0 entries get their name from CommonMethods.contactExistsAlias
                     // on the username; other types use their status text.
                     if (SendUserList.get(i).getType() == 0) {
                         DisplayUserList = DisplayUserList + ", " + CommonMethods.contactExistsAlias(SendUserList.get(i).getUsername(), this);
                     } else {
                         DisplayUserList = DisplayUserList + ", " + SendUserList.get(i).getStatus();
                     }
                 } else {
                     // The first name comes from getAliasName for type 0 and from getStatus
                     // otherwise. Because "first" means the label is still empty, an empty first
                     // name lets the next entry also count as first, so no leading comma appears.
                     if (SendUserList.get(i).getType() == 0) {
                         DisplayUserList = SendUserList.get(i).getAliasName();
                     } else {
                         DisplayUserList = SendUserList.get(i).getStatus();
                     }
                 }

             }


         } else {
             TextUsername.setVisibility(View.GONE);
             fab.setVisibility(View.GONE);
         }

         Logs.d("DisplayUserList", "::" + DisplayUserList);
         TextUsername.setText(DisplayUserList);

     }
}
