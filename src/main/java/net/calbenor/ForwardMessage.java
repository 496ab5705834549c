/*
 * Lets the user pick one or more conversations or contacts and forward a message to all of them at
 * once. The list has two sections. The first holds recent chats, newest first. The second holds
 * contacts that have no recent chat, turned into RecentChats entries. Taps come back through
 * OnClickListenerItem, which flips the entry's is_typing flag as its selected mark and keeps
 * SendUserList in step. SetFooterDisplay then shows the chosen names and the send button. The
 * button passes the text from the launching intent and the selection to MultipleForwardMessage,
 * then closes the screen.
 */
package net.calbenor;

import adapter.ForwardMessageSection;

import android.annotation.TargetApi;
import android.graphics.Color;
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
import android.view.Window;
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

import normalmode.code.backgroundtasks.MultipleForwardMessage;

import org.linphone.mediastream.MediastreamerAndroidContext;

import sql.DB;

import util.CommonMethods;
import util.ContactCompare;
import util.Logs;

public class ForwardMessage extends AppCompatActivity implements IForwardMessages{
    RecyclerView recyclerView;
    private SectionedRecyclerViewAdapter sectionAdapter;
    Toolbar toolbar;
    FloatingActionButton fab;
    TextView TextUsername;
    /**
     * Selected recipients in the order they were tapped. OnClickListenerItem adds and removes
     * entries; the send button passes the list on.
     */
    ArrayList<RecentChats> SendUserList = new ArrayList<>();

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_forwordmessage);
        getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);

        getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);

        //This is the line used to show transparent status bar
        if(Build.VERSION.SDK_INT >= 21){
            Window window = ForwardMessage.this.getWindow();
            window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
            window.clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
            window.setStatusBarColor(ContextCompat.getColor(ForwardMessage.this,R.color.colorPrimaryDark));
        }

        toolbar = (Toolbar) findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);

        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setDisplayShowHomeEnabled(true);
        getSupportActionBar().setTitle("Forward to...");

        toolbar.setTitleTextColor(Color.WHITE);

        recyclerView = (RecyclerView)findViewById(R.id.recyclerView);
        sectionAdapter = new SectionedRecyclerViewAdapter();

        recyclerView.setHasFixedSize(true); // The RecyclerView's size does not change with its content
        fab = (FloatingActionButton)findViewById(R.id.fab);
        TextUsername = (TextView)findViewById(R.id.TextUsername);

        fab.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v)
            {
                // The message is read from the launching intent's "ForwardMessage" extra when the
                // button is pressed. The screen closes right after the task starts.
                String result_strack = getIntent().getExtras().getString("ForwardMessage");
                new MultipleForwardMessage(ForwardMessage.this,result_strack,SendUserList).execute();
                finish();
            }
        });

        DB db = DB.getInstance(MediastreamerAndroidContext.getContext());
        ArrayList<RecentChats> mes_list = db.getRecentChats();
        // Compares explicitly instead of subtracting, since the long difference of two dates could
        // overflow an int.
        Collections.sort(mes_list, new Comparator<RecentChats>() {
            @Override
            @TargetApi(19)
            public int compare(RecentChats s1, RecentChats s2) {
                long left = s1.getDate();
                long right = s2.getDate();
                return (left < right) ? -1 : ((left == right) ? 0 : 1);
            }
        });
        // Turns the ascending sort into newest first. Dates 100, 300, 200 sort to 100, 200, 300,
        // and the reverse gives 300, 200, 100.
        Collections.reverse(mes_list);

        // A second fetch, used only to test which contacts already have a recent chat.
        ArrayList<RecentChats> chat_other_list = db.getRecentChats();
        ArrayList<RecentChats> other_list = new ArrayList<>();
        ArrayList<Contacts> contacts_array = db.getAllCotacts();
        Logs.e("contacts_size",""+contacts_array.size());

        ContactCompare compare = new ContactCompare(MediastreamerAndroidContext.getContext());
        // ContactCompare fixes the order in which contacts appear in the "Other contacts" section.
        Collections.sort(contacts_array,compare);

        for(Contacts contact:contacts_array){
            boolean flag = CheckRecentChats(contact,chat_other_list);
            if(!flag){
                // A contact without a chat gets a RecentChats entry dated now. Its is_typing
                // starts false, so it begins unselected.
                other_list.add(new RecentChats(contact.getUsername(),contact.getImage_url(),contact.getStatus(),"",new Date().getTime(),0,0,false,contact.getStatus(),0,0,0,0,contact.getAliasId(),contact.getAliasName(),contact.getVerify(),contact.getHashTag(),false));
            }
        }

        // Both sections receive this activity as IForwardMessages, so taps from either section
        // reach OnClickListenerItem.
        sectionAdapter.addSection(new ForwardMessageSection(MediastreamerAndroidContext.getContext(),"Recent chats",mes_list,this));

        sectionAdapter.addSection(new ForwardMessageSection(MediastreamerAndroidContext.getContext(),"Other contacts",other_list,this));

        recyclerView.setLayoutManager(new LinearLayoutManager(MediastreamerAndroidContext.getContext()));
        recyclerView.setAdapter(sectionAdapter);

        SetFooterDisplay();
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Any menu item, including the Up arrow, closes the screen.
        finish();
        return super.onOptionsItemSelected(item);
    }

    /**
     * Case-insensitive linear scan. "Alice" in contacts matches "alice" in the chats, so that
     * contact is left out of the other-contacts list.
     */
    private boolean CheckRecentChats(Contacts contacts_det,ArrayList<RecentChats> chat_other_list){
        boolean flag = false;
        for(RecentChats chats:chat_other_list){
            if(chats.getUsername().equalsIgnoreCase(contacts_det.getUsername())){
                flag = true;
                break;
            }
        }
        return flag;
    }

    @Override
    public void OnClickListenerItem(RecentChats object) {
        // is_typing doubles as the selected mark. The full notifyDataSetChanged redraws both
        // sections to show the new state.
        object.setIs_typing(!object.is_typing());
        sectionAdapter.notifyDataSetChanged();

        if(!object.is_typing()){
            // Deselecting removes the first entry with the same username, ignoring case. Selecting
            // appends, so the footer keeps tap order.
            for(int i=0;i<SendUserList.size();i++){
               if(SendUserList.get(i).getUsername().equalsIgnoreCase(object.getUsername())){
                   SendUserList.remove(i);
                   break;
               }
            }
        } else {
            SendUserList.add(object);
        }

        SetFooterDisplay();
    }

    /**
     * Builds a comma-separated label of the selection. Type 0 entries show the result of
     * contactExists for the username; other types show their status. Example: a type 0 "bob" then
     * a type 1 entry with status "Team" gives that lookup's text followed by ", Team".
     */
    void SetFooterDisplay(){
        Logs.d("SendUserList", "::" + SendUserList.size());
        String DisplayUserList = "";
        if(SendUserList.size() > 0){
            fab.setVisibility(View.VISIBLE);
            TextUsername.setVisibility(View.VISIBLE);

            for (int i=0;i<SendUserList.size();i++){
                // No comma is added before the first name; only a non-empty label gets ", " before
                // the next one.
                if(!TextUtils.isEmpty(DisplayUserList)){
                    if(SendUserList.get(i).getType() == 0){
                        DisplayUserList = DisplayUserList+", "+CommonMethods.contactExists(SendUserList.get(i).getUsername(),ForwardMessage.this);
                    } else {
                        DisplayUserList = DisplayUserList+", "+SendUserList.get(i).getStatus();
                    }
                } else {
                    if(SendUserList.get(i).getType() == 0){
                        DisplayUserList = CommonMethods.contactExists(SendUserList.get(i).getUsername(),ForwardMessage.this);
                    } else {
                        DisplayUserList = SendUserList.get(i).getStatus();
                    }
                }
            }
        } else {
            DisplayUserList = "";
            // With nothing selected, both the label and the send button are hidden, so a forward
            // cannot start with no recipients.
            TextUsername.setVisibility(View.GONE);
            fab.setVisibility(View.GONE);
        }
        Logs.d("DisplayUserList", "::" + DisplayUserList);
        TextUsername.setText(DisplayUserList);
    }
}
