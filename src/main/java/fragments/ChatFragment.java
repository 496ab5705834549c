/*
 * Shows the recent one-to-one, group and broadcast chats stored in the local database, newest
 * first, and keeps that list current. Broadcasts on the "xmpp" action go to receive_2. On the main
 * thread it either flags a contact as typing, swaps a contact's picture, or reloads everything
 * through UpdateList. UpdateList replaces both the contacts list and the static contactAdapter,
 * and every options dialog indexes into that same contacts list by position. Leaving a group goes
 * through a Volley POST; on success, local group data is updated and the list is reloaded.
 */
package fragments;

import adapter.ChatAdapter;

import android.annotation.TargetApi;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.SpannableStringBuilder;
import android.text.TextUtils;
import android.text.style.ImageSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.android.volley.DefaultRetryPolicy;
import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import interfaces.IChatAdapter;
import interfaces.IContactRefresh;
import interfaces.IGroupProfile;
import interfaces.IHomeRefreshItem;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import model.GroupMembers;
import model.RecentChats;

import net.calbenor.APPListener;
import net.calbenor.ChatWindow;
import net.calbenor.GroupChatWindow;
import net.calbenor.HomeActivity;
import net.calbenor.R;

import normalmode.code.activity.ContactProfile;
import normalmode.code.activity.GroupProfile;
import normalmode.code.broadcast_feature.BroadcastChatWindow;
import normalmode.code.broadcast_feature.Broadcast_Profile;

import org.jivesoftware.smack.packet.Message;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import preferences.UserInfoPreferences;

import sql.DB;

import util.CommonMethods;
import util.Constants;
import util.CustomVolleyRequestQueue;
import util.Logs;
import util.Webservices;

/**
 * Serves as the adapter's callback target and as the home and contact refresh listener; UpdateList
 * hands this fragment to each new ChatAdapter.
 */
public class ChatFragment extends Fragment implements IContactRefresh,IHomeRefreshItem ,IGroupProfile,IChatAdapter {

    /**
     * Static, so all instances share it; each UpdateList call assigns a newly built adapter.
     */
    public static ChatAdapter contactAdapter;
    /**
     * Assigned only in UpdateList, so OnPrivacySettings needs UpdateList to have run before it is
     * called.
     */
    DB sql_obj;
    /**
     * Null until the first UpdateList; the typing handlers and the dialogs read rows from it by
     * index.
     */
    ArrayList<RecentChats> contacts;

    RecyclerView rView;
    LinearLayoutManager linearLayoutManager;
    LinearLayout llNoFound;
    TextView TextNoFound;

    /**
     * Cached so a repeated onCreateView returns the same view without inflating again or
     * registering the receiver a second time.
     */
    View view;

    UserInfoPreferences userInfoPreferences;
    private Bundle bundle;

    /**
     * Extras are kept in the shared field bundle, and each receive_2 takes its own reference when
     * it is created, so a task acts on the extras of its own broadcast.
     * Broadcasts carrying a "location" key are ignored here.
     */
    BroadcastReceiver receiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            bundle = intent.getExtras();
            if (bundle == null) {
                return;
            }
            if (bundle != null) {
                if(!bundle.containsKey("location"))
                {
                new receive_2(bundle).execute();
                }
            }
        }
    };
    /**
     * Recomputed each time GroupOptionsDialog opens and read later by that dialog's click handler
     * to choose between exit and delete.
     */
    boolean IsAdmin = false;
    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState)
    {
        // Receiver and listener registration happen only while the view is first built, matching
        // the single unregister in onDestroy.
        if (view == null)
        {
            CommonMethods.RegisterReceiver(getActivity(), receiver, new IntentFilter("xmpp"));

            APPListener.getInstance().SetIHomeRefreshItemListener(this);
            view = inflater.inflate(R.layout.chat_frag, container, false);
            rView= (RecyclerView)view.findViewById(R.id.recycler_view);
            llNoFound= (LinearLayout)view.findViewById(R.id.llNoFound);
            TextNoFound= (TextView)view.findViewById(R.id.TextNoFound);
            linearLayoutManager = new LinearLayoutManager(getActivity());
            linearLayoutManager.setOrientation(LinearLayoutManager.VERTICAL);
            rView.setLayoutManager(linearLayoutManager);
            // The list's own size does not depend on its adapter content, so RecyclerView can skip
            // re-measuring when items change.
            rView.setHasFixedSize(true);

            userInfoPreferences=new UserInfoPreferences(getActivity());
        }
        return view;
    }

    /**
     * Has no background work; it serves only to run the handling in onPostExecute, on the main
     * thread, after the empty doInBackground returns.
     */
    class receive_2 extends AsyncTask<Void, Void, Void> {
        private final Bundle bundle;

        receive_2(Bundle bundle) {
            this.bundle = bundle;
        }

        @Override
        protected void onPostExecute(Void result) {
            super.onPostExecute(result);
            if (bundle.containsKey("typing"))
            {
                String user = bundle.getString("user");
                // The user extra must contain "@": for "alice@host" the index is 5 and from_user
                // is "alice"; with no "@" the index is -1 and substring throws.
                int index = user.indexOf("@");
                String from_user = user.substring(0, index);
                boolean typing = bundle.getBoolean("typing");
                changeTypingMode(from_user, typing);
            }
            else
            {
                // Matches "4" case-insensitively; when the key is missing the second test is not
                // evaluated, because of the short-circuit &&.
                if (bundle.containsKey("msg_type_value") && bundle.getString("msg_type_value").equalsIgnoreCase("4")){
                    String user = bundle.getString("user");
                    // Points the shared field back at this task's extras, since a later broadcast
                    // may have replaced it, so changeTypingValue reads the image_url of this
                    // broadcast.
                    ChatFragment.this.bundle = bundle;
                    changeTypingValue(user);
                }
                else
                {
                    // Any other broadcast, including one with no typing or message type key,
                    // reloads the whole list from the database.
                    UpdateList();
                }
            }
        }

        @Override
        protected Void doInBackground(Void... arg0) {
            return null;
        }
    }

    @Override
    public void onResume() {

        // Runs before super.onResume; OnUpdateRefreshItem does nothing until the view exists.
        OnUpdateRefreshItem();
        super.onResume();
    }

    @Override
    public void OnRefreshListener()
    {
        UpdateList();
    }

    @Override
    public void OnRefreshLayout(boolean visibility) {
        // true hides the empty-state panel and false shows it.
        if (visibility)
        {
            llNoFound.setVisibility(View.GONE);
        }
        else
        {
            llNoFound.setVisibility(View.VISIBLE);
        }
    }

    @Override
    public void OnUpdateRefreshCalls() {

    }

    /**
     * Refills the existing contacts list in place rather than replacing it, so the current
     * adapter, which holds that same list, only needs a notify. It needs UpdateList to have set
     * sql_obj, contacts and contactAdapter first.
     */
    public void OnPrivacySettings(Bundle bundle)
    {
        ArrayList<RecentChats> latest = sql_obj.getRecentChats();
        contacts.clear();
        contacts.addAll(latest);
        // Sorts by date ascending and then reverses, giving newest first: dates 5, 9, 7 sort to 5,
        // 7, 9 and become 9, 7, 5. Collections.sort is stable, so rows with equal dates keep their
        // loaded order until the reverse flips them.
        Collections.sort(contacts, new Comparator<RecentChats>() {
            @Override
            @TargetApi(Build.VERSION_CODES.KITKAT)
            public int compare(final RecentChats object1, final RecentChats object2) {
                long date1 = object1.getDate();
                long date2 = object2.getDate();
                // Three-way comparison equivalent to Long.compare; it avoids subtracting, so a
                // large gap between dates cannot overflow an int result.
                return date1 < date2 ? -1 : date1 == date2 ? 0 : 1;
            }
        });
        Collections.reverse(contacts);
        // getInt returns 0 for a missing key, so a bundle without privacyType takes the first
        // branch; value 3 and any other value leave the list unnotified.
        if(bundle.getInt("privacyType")==0)
        {
            contactAdapter.notifyDataSetChanged();
        }
        else if(bundle.getInt("privacyType")==1)
        {
            contactAdapter.notifyDataSetChanged();
        }
        else if(bundle.getInt("privacyType")==2)
        {
           contactAdapter.notifyDataSetChanged();
        }
        else if(bundle.getInt("privacyType")==3)
        {
        }
    }

    @Override
    public void onSingeItemClick(RecentChats recentChats) {
        SelectChatWindow(recentChats);
    }

    @Override
    public void OnExitListener(String ReMoveUserName) {
        // Only the current user's name is filled in; RemoveMemberAPI sends it as the member to
        // remove and ReMoveUserName as the group id, so exiting removes the user from that group.
        GroupMembers contact=new GroupMembers( userInfoPreferences.GetUserName(),"", "","","",false,false,"");
        RemoveMemberAPI(getActivity(),ReMoveUserName,contact);
    }
    @Override
    public void OnDeleteListener(String ReMoveUserName) {
        // Looks up the group row by name and deletes using that row's column 1 value; when no row
        // exists, nothing is deleted and the list is not reloaded.
        DB sql_obj_ = DB.getInstance(getActivity());
        Cursor c = sql_obj_.getGroupData(ReMoveUserName);
        try {
            if (c != null && c.moveToFirst()) {
                sql_obj_.deleteGroup(c.getString(1));
                UpdateList();
            }
        } finally {
            if (c != null) {
                c.close();
            }
        }
    }

    @Override
    public void OnMuteListener() {
        UpdateList();
    }

    @Override
    public void OnReportSpamListener(String username) {

    }

    @Override
    public void OnMemberListener(final int pos) {

        // Type 0 opens the one-to-one options, 1 the group options and 2 the broadcast options;
        // any other type opens no dialog.
        if(contacts.get(pos).getType()==0)
        {
            ChatOptionsDialog(pos);
        }
        else if(contacts.get(pos).getType()==1)
        {
            GroupOptionsDialog(pos);

        }
        else if(contacts.get(pos).getType()==2)
        {
            BroadOptionDialog(pos);
        }
    }

    @Override
    public void OnUpdateRefreshItem() {

        // Before onCreateView has run, rView and llNoFound are still null, so UpdateList would
        // fail.
        if (view != null) {
            UpdateList();
        }
    }
    @Override
    public void OnUpdateRefreshChat() {
        OnUpdateRefreshItem();
    }

    /**
     * Despite its name, this sets the picture URL from the shared bundle on every row whose
     * username equals user in full; no "@" suffix is removed here, unlike in the typing branch.
     */
    public void changeTypingValue(String user) {
        for (int i = 0; i < contacts.size(); i++) {
            if (contacts.get(i).getUsername().equals(user))
            {
                // The picture comes from the shared bundle field, which holds the extras of the
                // broadcast being handled.
                contacts.get(i).setPic_url(bundle.getString("image_url"));
            }
            contactAdapter.notifyDataSetChanged();
        }
    }

    /**
     * from_user is the part before "@", so it matches rows stored under bare usernames; every
     * matching row gets the flag.
     */
    public void changeTypingMode(String from_user, boolean typing) {
        for (int i = 0; i < contacts.size(); i++) {
            if (contacts.get(i).getUsername().equals(from_user))
            {
                contacts.get(i).setIs_typing(typing);
            }
            contactAdapter.notifyDataSetChanged();
        }
    }

    /**
     * Reloads rows from the database, sorts them newest first with the same comparator as
     * OnPrivacySettings, and attaches a new adapter, then shows either the list or the empty-state
     * text.
     */
    public void UpdateList()
    {
        sql_obj = DB.getInstance(getActivity());
        if(contacts!=null && contacts.size()>0){
        // Empties the list object the previous adapter was built on before the field is pointed at
        // the freshly loaded list.
        contacts.clear();
        }
        contacts =sql_obj.getRecentChats();
        Collections.sort(contacts, new Comparator<RecentChats>() {
            @Override
            @TargetApi(Build.VERSION_CODES.KITKAT)
            public int compare(final RecentChats object1, final RecentChats object2) {
                long date1 = object1.getDate();
                long date2 = object2.getDate();
                return date1 < date2 ? -1 : date1 == date2 ? 0 : 1;
            }
        });
        Collections.reverse(contacts);
        // This fragment is passed three times, once for each callback interface the adapter takes.
        contactAdapter = new ChatAdapter(getActivity(),this,contacts,this,this);
        rView.setAdapter(contactAdapter);
        if(contacts.size()>0){
            llNoFound.setVisibility(View.GONE);
        }
        else {
            llNoFound.setVisibility(View.VISIBLE);
            SpannableStringBuilder builder = new SpannableStringBuilder();
            // Both branches build text, an image-spanned space and text. From Lollipop, append
            // takes the span directly; earlier, the space is appended first and setSpan covers its
            // single character, from length-1 to length.
            if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.LOLLIPOP) {
                builder.append("To start messaging contacts who have CalbeNor, tab")
                        .append(" ")
                        .append(" ", new ImageSpan(getActivity(), R.drawable.fab_chat_grey), 0)
                        .append(" ")
                        .append("at the bottom of your screen");
            }
            else {
                builder.append("To start messaging contacts who have CalbeNor, tab")
                        .append(" ");
                builder.setSpan(new ImageSpan(getActivity(), R.drawable.fab_chat_grey), builder.length() - 1, builder.length(),
                        0);
                builder.append(" ")
                        .append("at the bottom of your screen");
            }
            TextNoFound.setText(builder);
        }
    }

    @Override
    public void onPause() {
        super.onPause();
    }
    @Override
    public void onDestroy() {
        super.onDestroy();
        // Matches the receiver and listener registered in onCreateView; it runs only in onDestroy,
        // so both stay active while the fragment is paused.
        getActivity().unregisterReceiver(receiver);
        APPListener.getInstance().RemoveIHomeRefreshItemListener(this);
    }
    
    /**
     * Type 0 opens a one-to-one chat with the row's own picture. Type 1 opens a group chat using
     * column 3 of the group row, only if that row exists. Any other type opens a broadcast chat
     * with an empty picture and the non-verified constant.
     */
    private void SelectChatWindow(RecentChats recentChats){
        ((HomeActivity)getActivity()).CloseOnSearchOpen();
        if(recentChats.getType()==0){
            Intent intent = new Intent(getActivity() ,ChatWindow.class);
            CommonMethods.SetNormalChatBundle(intent,recentChats.getUsername(),recentChats.getStatus(),recentChats.getPic_url(),recentChats.getHashTag(),recentChats.getVerify());
            getActivity().startActivity(intent);
        }
        else if(recentChats.getType()==1){
            Intent intent = new Intent(getActivity() ,GroupChatWindow.class);
            DB sql_obj_recieve = DB.getInstance(getActivity());
            Cursor c = null;
            try {
                c = sql_obj_recieve.getGroupData(recentChats.getUsername());

                if (c != null && c.moveToFirst()) {
                    CommonMethods.SetNormalChatBundle(intent,recentChats.getUsername(),recentChats.getStatus(),c.getString(3),recentChats.getHashTag(),recentChats.getVerify());
                    getActivity().startActivity(intent);
                }
            } finally {
                if (c != null) {
                    c.close();
                }
            }
        }
        else {
            Intent intent = new Intent(getActivity() ,BroadcastChatWindow.class);
            CommonMethods.SetNormalChatBundle(intent,recentChats.getUsername(),recentChats.getStatus(),"",recentChats.getHashTag(), Constants.NON_VERIFY_CONTACTS);
            getActivity().startActivity(intent);
        }

    }

    private void BroadOptionDialog(final int pos)
    {
        final CharSequence[] options;

        // Item indices 0 and 1 in this array are the cases of the switch below.
        options = new CharSequence[]{"Broadcast list info", "Delete broadcast list"};
        AlertDialog.Builder alt_bld = new AlertDialog.Builder(getActivity());
        alt_bld.setItems(options, new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int item) {
                switch (item) {


                    case 0:

                        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                            Intent i = new Intent(getActivity(), Broadcast_Profile.class);
                            i.putExtra("username", contacts.get(pos).getUsername());
                            getActivity().startActivity(i);
                        } else
                        {
                            Intent i = new Intent(getActivity(), Broadcast_Profile.class);
                            i.putExtra("username", contacts.get(pos).getUsername());
                            getActivity().startActivity(i);
                        }
                        break;


                    case 1:
                        DB sql_obj_ = DB.getInstance(getActivity());
                        sql_obj_.deleteBroadCast(contacts.get(pos).getUsername());
                        // The row is removed from memory, and OnRefreshListener then rebuilds the
                        // whole list from the database anyway.
                        contacts.remove(pos);
                        OnRefreshListener();
                        break;
                }
            }
        });
        alt_bld.show();
    }

    /**
     * Reads the member JSON from column 4 of the group row; it expects that row to exist, since
     * the result of moveToFirst is not checked. Malformed JSON leaves an empty array, so Gson
     * yields an empty list and IsAdmin stays false.
     */
    public void GroupOptionsDialog(final int pos)
    {
        final DB db = DB.getInstance(getActivity());
        final Cursor cursor = db.getGroupData(contacts.get(pos).getUsername());
        cursor.moveToFirst();
        JSONArray group_member_data = new JSONArray();
        try {
            group_member_data = new JSONArray(cursor.getString(4));
        } catch (JSONException ex) {

        }
        cursor.close();
        // The TypeToken keeps the generic element type so Gson builds GroupMembers objects rather
        // than maps.
        Type listType = new TypeToken<List<GroupMembers>>() {}.getType();
        final ArrayList<GroupMembers> group_members = new Gson().fromJson(group_member_data.toString(), listType);
        IsAdmin=false;
        // IsAdmin becomes true as soon as the current user's name appears, ignoring case, among
        // the members.
        for(GroupMembers groupMembers:group_members)
        {
            if(groupMembers.getUsername().equalsIgnoreCase(userInfoPreferences.GetUserName()))
            {
                IsAdmin=true;
                break;
            }
        }
        final CharSequence[] options;
        options = new CharSequence[5];
        // The labels show the action that flips the current state: notification 0 offers mute, any
        // other value offers unmute.
        if(contacts.get(pos).getNotification()==0)
        {
            options[0] = "Mute Notification";
        }
        else
        {
            options[0] = "UnMute Notification";
        }

        options[1] = "Add chat shortcut";
        options[2] = "Group  info";
        if(contacts.get(pos).getUnread_count()==0)
        {
            options[3] = "Mark as unread";
        }
        else
        {
            options[3] = "Mark as read";
        }
        if(IsAdmin)
        {
            options[4] = "Exit Group";
        }
        else
        {
            options[4] = "Delete Group";
        }


        AlertDialog.Builder alt_bld = new AlertDialog.Builder(getActivity());
        // The item index passed here is the position in options, so cases 0 to 4 follow the array
        // order built above.
        alt_bld.setItems(options, new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int item) {
                Logs.e("which",""+item);
                switch (item) {
                    case 0:
                        // Flips 0 to 1 and any other value to 0, writing the database before the
                        // in-memory row; only the adapter is notified, with no reload.
                        if(contacts.get(pos).getNotification()==0)
                        {
                            db.UpdateCustomGroupNotification(1,contacts.get(pos).getUsername());
                            contacts.get(pos).setNotification(1);
                        }
                        else
                        {
                            db.UpdateCustomGroupNotification(0,contacts.get(pos).getUsername());
                            contacts.get(pos).setNotification(0);
                        }
                        contactAdapter.notifyDataSetChanged();
                        break;
                    case 1:
                        // Always null here, so addShortcut falls back to the drawable resource
                        // icon.
                        Bitmap onlineM = null;

                        String contact_name = CommonMethods.contactExists(contacts.get(pos).getUsername(), getActivity());

                        addShortcut(contact_name, onlineM, pos);
                        break;
                    case 2:
                        Intent i = new Intent(getActivity(), GroupProfile.class);
                        i.putExtra("username", contacts.get(pos).getUsername());
                        getActivity().startActivity(i);

                        break;
                    case 3:
                        DB Db = DB.getInstance(getActivity());
                        // Any nonzero unread count, for example 5, is written as 0; a count of 0
                        // is written as 1 so the row shows as unread.
                        if(contacts.get(pos).getUnread_count()==0)
                        {
                            Db.updateUnread("groups", contacts.get(pos).getUsername(), 1);
                            contacts.get(pos).setUnread_count(1);
                        }
                        else {
                            Db.updateUnread("groups", contacts.get(pos).getUsername(), 0);
                            contacts.get(pos).setUnread_count(0);
                        }
                        contactAdapter.notifyDataSetChanged();
                        break;

                    case 4:
                        if(IsAdmin)
                        {
                            Cursor c = db.getGroupData(contacts.get(pos).getUsername()) ;
                            try {
                                if (c != null && c.moveToFirst()) {
                                    // Passes columns 1 and 2 of the group row, with false when
                                    // column 7 is 0 and true for any other value.
                                    if (c.getInt(7) == 0) {
                                        CommonMethods.ExitGroup(getActivity(), ChatFragment.this, c.getString(1), c.getString(2), false);
                                    } else {
                                        CommonMethods.ExitGroup(getActivity(), ChatFragment.this, c.getString(1), c.getString(2), true);
                                    }
                                }
                            } finally {
                                if (c != null) {
                                    c.close();
                                }
                            }
                        }
                        else
                        {
                            Cursor c = db.getGroupData(contacts.get(pos).getUsername());
                            try {
                                if (c != null && c.moveToFirst()) {
                                    // Uses the row's username as the group key together with
                                    // column 2 of its group record; with no group row nothing
                                    // happens.
                                    CommonMethods.DeleteGroup(getActivity(), ChatFragment.this, contacts.get(pos).getUsername(), c.getString(2));
                                }
                            } finally {
                                if (c != null) {
                                    c.close();
                                }
                            }
                        }
                        break;
                }
            }
        });
        alt_bld.show();
    }

    ////////////////////////////////////////////////
    //Normal Chat
    /////////////////////////////////////////////
    public void ChatOptionsDialog(final int pos)
    {
        // The switch below relies on this order; only the last label depends on state, offering
        // mark-as-unread when the unread count is 0.
        final CharSequence[] options;
        options = new CharSequence[5];
        options[0] = "Add chat shortcut";
        options[1] = "View contact";
        options[2] = "Delete chat";
        options[3] = "Email chat";
        if(contacts.get(pos).getUnread_count()==0)
        {
            options[4] = "Mark as unread";
        }
        else
        {
            options[4] = "Mark as read";
        }

        AlertDialog.Builder alt_bld = new AlertDialog.Builder(getActivity());
        alt_bld.setItems(options, new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int item) {
                switch (item) {
                    case 0:
                        String contact_name = CommonMethods.contactExists(contacts.get(pos).getUsername(), getActivity());

                        addShortcut(contact_name, null, pos);
                        break;
                    case 1:
                        Intent i = new Intent(getActivity(), ContactProfile.class);
                        i.putExtra("username", contacts.get(pos).getUsername());
                        getActivity().startActivity(i);
                        break;

                    case 2:
                        // Deletes stored messages by username, then drops the row and reloads from
                        // the database.
                        DB.getInstance(getActivity()).deleteChat(contacts.get(pos).getUsername());
                        contacts.remove(pos);
                        OnRefreshListener();
                        break;

                    case 3:
                        // An empty export shows a toast instead of opening the email chooser; the
                        // display name comes from contactExists.
                        String email = CommonMethods.ConvertChatsIntoStringFormat(getActivity(),contacts.get(pos).getUsername());
                        if(!TextUtils.isEmpty(email))
                            CommonMethods.EmailChat(getActivity(), email,CommonMethods.contactExists(contacts.get(pos).getUsername(), getActivity()));
                        else
                            Toast.makeText(getActivity(),"No Chat AliasHistory",Toast.LENGTH_LONG).show();
                        break;
                    case 4:
                        DB Db = DB.getInstance(getActivity());
                        if(contacts.get(pos).getUnread_count()==0)
                        {
                            Db.updateUnread("contacts", contacts.get(pos).getUsername(), 1);
                            contacts.get(pos).setUnread_count(1);
                        }
                        else
                        {
                            Db.updateUnread("contacts", contacts.get(pos).getUsername(), 0);
                            contacts.get(pos).setUnread_count(0);

                        }
                        contactAdapter.notifyDataSetChanged();
                        break;
                }
            }
        });
        alt_bld.show();
    }

    /**
     * Type 0 targets the one-to-one window and any other type targets the group window. Group rows
     * take their picture from column 3 of the group record with an empty hashtag, while other rows
     * use their own fields.
     */
    private void addShortcut(String name, Bitmap bitmap,int pos) {
        Intent shortcutIntent;
        if(contacts.get(pos).getType()==0)
        {
            shortcutIntent = new Intent(getActivity(),ChatWindow.class);

        }
        else
        {
            shortcutIntent = new Intent(getActivity(),GroupChatWindow.class);
        }
        // Gives the launcher shortcut the main action on an explicit component.
        shortcutIntent.setAction(Intent.ACTION_MAIN);

        Intent addIntent = new Intent();
        addIntent.putExtra(Intent.EXTRA_SHORTCUT_INTENT, shortcutIntent);
        addIntent.putExtra(Intent.EXTRA_SHORTCUT_NAME, name);
        if(contacts.get(pos).getType()==1) {
            DB myDB = DB.getInstance(getActivity());
            Cursor cursor = myDB.getGroupData(contacts.get(pos).getUsername());
            // Expects a group row to exist for this username; the result of moveToFirst is not
            // checked.
            cursor.moveToFirst();
            CommonMethods.SetNormalChatBundle(shortcutIntent, contacts.get(pos).getUsername(), contacts.get(pos).getStatus(), cursor.getString(3), "", contacts.get(pos).getVerify());
            cursor.close();

        }
        else{
            CommonMethods.SetNormalChatBundle(shortcutIntent, contacts.get(pos).getUsername(), contacts.get(pos).getStatus(), contacts.get(pos).getPic_url(), contacts.get(pos).getHashTag(), contacts.get(pos).getVerify());
        }
        if(bitmap!=null) {
            // A supplied bitmap is rounded with radius 120 and scaled to 128 by 128 with
            // filtering; otherwise the packaged drawable is named as the icon resource.
            addIntent.putExtra(Intent.EXTRA_SHORTCUT_ICON, Bitmap.createScaledBitmap(CommonMethods.getRoundedCornerBitmap(bitmap, 120), 128, 128, true));
        }
        else{
            addIntent.putExtra(Intent.EXTRA_SHORTCUT_ICON_RESOURCE,
                    Intent.ShortcutIconResource.fromContext(getActivity(),
                            R.drawable.img));        }
        // The launcher's install-shortcut action; the system launcher must accept this broadcast
        // for the shortcut to appear.
        addIntent.setAction("com.android.launcher.action.INSTALL_SHORTCUT");

        getActivity().sendBroadcast(addIntent);
    }

    ///////////////////////////////////////////
    //Remove API
    //////////////////////////////////////////
    private void RemoveMemberAPI(final Context context, final String groupid, final GroupMembers  contact)
    {
        // Shows a non-cancelable progress dialog and POSTs the removal as form parameters. The
        // response is decrypted, and a nonzero status updates local group data through
        // RemoveGroupMember and reloads the list; any other outcome shows a failure toast. Either
        // way, the dialog is dismissed.
        final ProgressDialog progressDialog = new ProgressDialog(context);
        progressDialog.setCancelable(false);
        progressDialog.setTitle("Removing...");
        progressDialog.setMessage("Please wait a moment");
        progressDialog.setProgressStyle(android.R.style.Widget_ProgressBar_Small);
        if (!progressDialog.isShowing()) {
            progressDialog.show();
        }
        RequestQueue mainQueue = CustomVolleyRequestQueue.getInstance(context)
                .getRequestQueue();

        String URL = Webservices.Remove_Group_Members_URL;
        Logs.e("create_group_url",URL);
        StringRequest myReq;
        JSONObject json_params = new JSONObject();
        // The Message is created only for its packet id, which is sent as msg_id and also passed
        // to RemoveGroupMember, so both sides use the same id.
        Message message = new Message();
        final String messageId = message.getPacketID();
        myReq = new StringRequest(Request.Method.POST,
                URL,
                new Response.Listener<String>() {
                    public void onResponse(String response)
                    {
                        Logs.d("AddGroupResponse","::"+response);
                        // The body is decrypted before parsing, and the dialog is closed before
                        // any JSON work, so a parse error cannot leave it showing.
                        response=CommonMethods.Decrypt(response);
                        if (progressDialog != null && progressDialog.isShowing()) {
                            progressDialog.dismiss();
                        }
                        try {
                            JSONObject json = new JSONObject(response);
                            // A missing status key or a status of 0 is treated as failure.
                            if (json.has("status") && CommonMethods.ConvertParseInteger(json, "status") != 0)
                            {
                                CommonMethods.RemoveGroupMember(context,groupid,messageId,contact);
                                UpdateList();
                            }
                            else
                            {
                                Toast.makeText(context,"Failed to remove group member.Please Try Again",Toast.LENGTH_LONG).show();
                            }
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    }
                },
                new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError error) {

                        if (progressDialog != null && progressDialog.isShowing()) {
                            progressDialog.dismiss();
                        }

                        Toast.makeText(context,"Failed to remove group member.Please Try Again",Toast.LENGTH_LONG).show();
                    }
                }) {
            @Override
            protected Map<String, String> getParams() {
                // owner is the current user read at send time; username is the member being
                // removed, and groupid is the value passed to the method.
                Map<String, String> params = new HashMap<String, String>();
                params.put("groupid", groupid);
                params.put("username", contact.getUsername());
                params.put("owner", userInfoPreferences.GetUserName());
                params.put("msg_id",messageId);
                return params;
            }
        };
        // A 60000 ms timeout with 0 retries means a single attempt; the 1.0 backoff multiplier
        // never comes into play.
        myReq.setRetryPolicy(new DefaultRetryPolicy(60000,
                0,
                1.0f));

        mainQueue.add(myReq);
    }
}
