/*
 * Shows the user's recent one-to-one, group and broadcast conversations as a list, newest first,
 * and lets each row be opened or managed. UpdateList reads the rows from the local database, sorts
 * them and installs a fresh adapter. onResume calls it and then registers a receiver for the
 * "xmppAlias" action, which onPause unregisters. Each broadcast's extras go to a receive_2 task
 * whose onPostExecute either patches matching rows in place (typing flag, picture, name) or
 * reloads the whole list. Row taps and option callbacks come back through the adapter interfaces
 * and open the chat screen or an options dialog chosen by the row's type. Leaving a group first
 * calls the server and does local cleanup only after it agrees.
 */
package alias.code.fragment;

import alias.code.Adapter.AliasChatAdapter;
import alias.code.AliasHomeActivity;
import alias.code.activity.AliasChatWindow;
import alias.code.activity.AliasContactList;
import alias.code.activity.AliasContactProfile;
import alias.code.activity.AliasGroupChatWindow;
import alias.code.activity.AliasGroupProfile;
import alias.code.aliasbroadCastFeature.AliasBroadCastProfile;
import alias.code.aliasbroadCastFeature.AliasBroadcastChatWindow;
import alias.code.shakeme.Shake_Me;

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
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.github.clans.fab.FloatingActionButton;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.sa90.materialarcmenu.ArcMenu;

import interfaces.IChatAdapter;
import interfaces.IContactRefresh;
import interfaces.IGroupProfile;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import model.GroupMembers;
import model.RecentChats;

import net.calbenor.R;

import org.jivesoftware.smack.packet.Message;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import preferences.UserInfoPreferences;

import sql.AliasDB;

import util.CommonMethods;
import util.CustomVolleyRequestQueue;
import util.Logs;
import util.Webservices;

/**
 * Serves as the click listener for the four arc-menu buttons and as the callback target for the
 * adapter and group helpers; row types 0, 1 and 2 select chat, group and broadcast handling
 * throughout.
 */
public class AliasHomeFragment extends Fragment implements View.OnClickListener, IGroupProfile, IContactRefresh, IChatAdapter {

    ArcMenu Alias_Search;
    LinearLayout llNoFound;
    LinearLayoutManager linearLayoutManager;
    TextView TextNoFound;
    /**
     * Rows as UpdateList last loaded them, newest first. Positions passed to the dialogs and to
     * OnMemberListener index into this list, so it must be loaded before any of them runs;
     * onResume does this.
     */
    ArrayList<RecentChats> contacts;
    /**
     * Static, so every instance of this fragment shares one adapter reference. UpdateList replaces
     * it on each reload, and the in-place change methods and dialogs notify whichever adapter was
     * set last.
     */
    public static AliasChatAdapter adapter;
    View view;
    FloatingActionButton around_me, list, keyword, shakeme;
    AliasDB sql_obj;
    UserInfoPreferences userInfoPreferences;
    /**
     * Extras of the most recent broadcast. The change methods read the picture, name and image
     * keys from this field rather than taking them as arguments.
     */
    private Bundle bundle;
    RecyclerView rView;

    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        view = inflater.inflate(R.layout.alias_home_frag, container, false);
        setHasOptionsMenu(true);
        rView = (RecyclerView) view.findViewById(R.id.recycler_view);
        llNoFound = (LinearLayout) view.findViewById(R.id.llNoFound);
        TextNoFound = (TextView) view.findViewById(R.id.TextNoFound);
        userInfoPreferences = new UserInfoPreferences(getActivity());


        linearLayoutManager = new LinearLayoutManager(getActivity());
        rView.setLayoutManager(linearLayoutManager);
        sql_obj = AliasDB.getInstance(getActivity());
        rView.setHasFixedSize(true);
        Alias_Search = (ArcMenu) view.findViewById(R.id.alias_search);
        Alias_Search.setRadius(getResources().getDimension(R.dimen.radius));
        around_me = (FloatingActionButton) view.findViewById(R.id.aroundme);
        list = (FloatingActionButton) view.findViewById(R.id.list);
        shakeme = (FloatingActionButton) view.findViewById(R.id.shakeme);
        keyword = (FloatingActionButton) view.findViewById(R.id.keyword);
        // All four buttons share this fragment's onClick, which tells them apart by view id.
        around_me.setOnClickListener(this);
        shakeme.setOnClickListener(this);
        keyword.setOnClickListener(this);
        list.setOnClickListener(this);
        return view;
    }

    @Override
    public void onResume() {
        // The list is reloaded before the receiver is registered, so later broadcasts patch a copy
        // that is current with the database; this registration pairs with the unregister in
        // onPause.
        UpdateList();
        CommonMethods.RegisterReceiver(getActivity(), receiver, new IntentFilter("xmppAlias"));
        super.onResume();
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.aroundme:
                // Every case collapses the arc menu first, so the menu closes whether or not the
                // chosen action opens a new screen.
                Alias_Search.toggleMenu();
                // Around-me and keyword differ only in the request code passed.
                CommonMethods.DirectOpenGPSMethod(getActivity(), ((AliasHomeActivity) getActivity()).mGoogleApiClient, AliasHomeActivity.AROUND_ME_REQUEST_LOCATION);
                break;
            case R.id.list:
                Alias_Search.toggleMenu();
                // Counts every stored contact; with zero, the list screen does not open and a
                // toast appears instead.
                int counts = AliasDB.getInstance(getActivity()).getAllCotacts().size();
                if (counts > 0) {
                    startActivity(new Intent(getActivity(), AliasContactList.class));
                } else {
                    Toast.makeText(getActivity(), "No alias in your list", Toast.LENGTH_LONG).show();
                }
                break;
            case R.id.shakeme:
                Alias_Search.toggleMenu();
                // The shake screen opens only when the GetAST preference is true; otherwise the
                // profile-edit helper is called.
                if (userInfoPreferences.GetAST()) {
                    startActivity(new Intent(getActivity(), Shake_Me.class));
                } else {
                    CommonMethods.AliasEditProfileMethod(getActivity());
                }
                break;
            case R.id.keyword:
                Alias_Search.toggleMenu();
                CommonMethods.DirectOpenGPSMethod(getActivity(), ((AliasHomeActivity) getActivity()).mGoogleApiClient, AliasHomeActivity.KEYWORD_REQUEST_LOCATION);
                break;
        }
    }

    @Override
    public void OnRefreshListener() {
        UpdateList();
    }

    @Override
    public void OnRefreshLayout(boolean isRefresh) {
        Logs.d("OnRefreshLayout", "::" + isRefresh);
        // true hides the empty-list message and false shows it, with the text UpdateList last set.
        if (isRefresh) {
            TextNoFound.setVisibility(View.GONE);

        } else {
            TextNoFound.setVisibility(View.VISIBLE);
        }
    }

    @Override
    public void onSingeItemClick(RecentChats recentChat) {
        SelectChatWindow(recentChat);
    }

    @Override
    public void OnExitListener(String username) {

        // Only the user name is filled in and the other fields are blank or false; this object
        // reaches the local removal step only after the server agrees. The group's username serves
        // as the group id for the request.
        GroupMembers groupMembers = new GroupMembers(userInfoPreferences.GetUserName(), "", "", "", "", false, false, "");
        RemoveMemberAPI(getActivity(), username, groupMembers);

    }

    @Override
    public void OnDeleteListener(String username) {
        AliasDB aliasDB = AliasDB.getInstance(getActivity());

        // The group row is found by the list username, and deleteGroup receives column 1 of that
        // row, not the username itself. If no row matches, nothing is deleted and the list is not
        // reloaded.
        Cursor get = aliasDB.getGroupData(username);

        if (get != null) {
            try {
                if (get.moveToFirst()) {
                    aliasDB.deleteGroup(get.getString(1));
                    UpdateList();
                }
            } finally {
                if (get != null) {
                    get.close();
                }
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
        // Types 0, 1 and 2 open the chat, group and broadcast dialogs; a row of any other type
        // shows nothing.
        if (contacts.get(pos).getType() == 0) {
            ChatOptionsDialog(pos);
        } else if (contacts.get(pos).getType() == 1) {
            GroupOptionsDialog(pos);
        } else if (contacts.get(pos).getType() == 2) {
            BroadOptionDialog(pos);
        }

    }


    /**
     * Every row whose username matches takes its picture URL from the "url" extra and its display
     * name from the "name" extra of the last broadcast. The adapter is notified after each row is
     * checked.
     */
    public void changeImageValue(String username) {
        for (int i = 0; i < contacts.size(); i++) {
            if (contacts.get(i).getUsername().equals(username)) {
                contacts.get(i).setPic_url(bundle.getString("url"));
                contacts.get(i).setAliasName(bundle.getString("name"));
            }
            adapter.notifyDataSetChanged();
        }
    }

    /**
     * Used for message type 4 and sets the picture from the "image_url" extra. The raw "user"
     * extra is compared here; unlike the other two change paths, no "@" suffix is removed.
     */
    public void changeTypingValue(String username) {
        for (int i = 0; i < contacts.size(); i++) {
            if (contacts.get(i).getUsername().equals(username)) {
                contacts.get(i).setPic_url(bundle.getString("image_url"));
            }
            adapter.notifyDataSetChanged();
        }
    }

    public void Upload_Image() {
        final CharSequence[] items = {"Take Photo", "Choose from Gallery",
                "Cancel"};

        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
        builder.setItems(items, new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int item) {
            }
        });
        builder.show();
    }

    /**
     * Sets the typing flag on each row with this username so the adapter can redraw it; rows of
     * other users are not changed.
     */
    public void changeTypingMode(String username, boolean is_typing) {
        for (int i = 0; i < contacts.size(); i++) {
            if (contacts.get(i).getUsername().equals(username)) {
                contacts.get(i).setIs_typing(is_typing);
            }
            adapter.notifyDataSetChanged();
        }
    }

    BroadcastReceiver receiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            // The extras go into a field instead of being passed along. Each receive_2 keeps its
            // own copy and puts it back into this field before the change methods read it.
            bundle = intent.getExtras();
            if (bundle != null) {
                // Broadcasts with a "location" key are ignored here. Any other broadcast starts a
                // receive_2, and its handling runs later on the main thread in onPostExecute.
                if (!bundle.containsKey("location")) {
                    new receive_2().execute();
                }
            }
        }
    };

    public void UpdateList() {
        sql_obj = AliasDB.getInstance(getActivity());
        contacts = sql_obj.getRecentChats();
        // Sorts ascending by date and then reverses, which puts the newest first: dates 5, 9, 7
        // sort to 5, 7, 9 and reverse to 9, 7, 5. Rows with equal dates end up in the reverse of
        // their stable sorted order.
        Collections.sort(contacts, new Comparator<RecentChats>() {
            @TargetApi(Build.VERSION_CODES.KITKAT)
            public int compare(final RecentChats object1, final RecentChats object2) {
                long date1 = object1.getDate();
                long date2 = object2.getDate();
                return (date1 < date2) ? -1 : ((date1 == date2) ? 0 : 1);
            }
        });
        Collections.reverse(contacts);

        // An empty list shows instructions with the chat-button icon drawn inline in place of a
        // space character.
        if (contacts.size() == 0) {
            TextNoFound.setVisibility(View.VISIBLE);
            SpannableStringBuilder builder = new SpannableStringBuilder();
            // On Lollipop and later, the icon is attached while the space is appended; the older
            // branch adds a plain space first and spans it afterwards.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                builder.append("To start messaging searching alias who have CalbeNor, tab ").append(" ").append(" ", new ImageSpan(getActivity(), R.drawable.fab_chat_grey), 0).append(" ").append("at the bottom of your screen");
            } else {
                builder.append("To start messaging searching alias who have CalbeNor, tab ").append(" ");
                // pos is the index of the space just appended, so the span covers exactly that one
                // character. If the text is 61 characters long, pos is 60 and the span covers [60,
                // 61).
                int pos = builder.length() - 1;
                builder.setSpan(new ImageSpan(getActivity(), R.drawable.fab_chat_grey), pos, builder.length(), 0);
                builder.append(" ").append("at the bottom of your screen");
            }

            TextNoFound.setText(builder);
            // An adapter is installed even for an empty list, so rows removed since the last load
            // also disappear from the screen.
            adapter = new AliasChatAdapter(getActivity(), this, contacts, this, this);
            rView.setAdapter(adapter);

        } else {
            TextNoFound.setVisibility(View.GONE);
            // Orientation and layout manager are set again on each non-empty reload; onCreateView
            // already assigned this same manager.
            linearLayoutManager.setOrientation(LinearLayoutManager.VERTICAL);
            rView.setLayoutManager(linearLayoutManager);
            adapter = new AliasChatAdapter(getActivity(), this, contacts, this, this);
            rView.setAdapter(adapter);
        }
    }

    /**
     * doInBackground does nothing, so the task's effect is to run onPostExecute later on the main
     * thread with the extras it captured when it was created.
     */
    class receive_2 extends AsyncTask<Void, Void, Void> {

        private final Bundle extras = bundle;

        @Override
        protected void onPostExecute(Void result) {
            super.onPostExecute(result);
            bundle = extras;
            // The checks run in this order, so a bundle with both "typing" and "url" counts as a
            // typing update. The "user" value must contain "@"; the part before it is the alias id
            // matched against row usernames, so "abc@host" gives "abc".
            if (bundle.containsKey("typing")) {
                String user = bundle.getString("user");
                String aliasId = user.substring(0, user.indexOf("@"));
                boolean is_typing = bundle.getBoolean("typing");
                changeTypingMode(aliasId, is_typing);
            } else if (bundle.containsKey("msg_type_value") && bundle.getString("msg_type_value").equalsIgnoreCase("4")) {
                String user = bundle.getString("user");
                changeTypingValue(user);
            } else if (bundle.containsKey("url")) {
                String user = bundle.getString("user");
                String aliasId = user.substring(0, user.indexOf("@"));
                changeImageValue(aliasId);
            } else {
                // Any other broadcast reloads the whole list from the database.
                UpdateList();
            }

        }

        @Override
        protected Void doInBackground(Void... params) {
            return null;
        }
    }

    @Override
    public void onPause() {
        super.onPause();
        // Unregisters the receiver registered in onResume. The two calls must stay paired, because
        // Android throws when a receiver that is not registered is unregistered.
        getActivity().unregisterReceiver(receiver);
    }

    private void SelectChatWindow(RecentChats chat) {
        ((AliasHomeActivity) getActivity()).CloseOnSearchOpen();
        if (chat.getType() == 0) {
            Intent intent = new Intent(getActivity(), AliasChatWindow.class);
            CommonMethods.SetAliasChatBundle(intent, chat);
            getActivity().startActivity(intent);
        } else if (chat.getType() == 1) {
            Intent intent = new Intent(getActivity(), AliasGroupChatWindow.class);
            AliasDB aliasDB = AliasDB.getInstance(getActivity());

            // A group chat opens only while the group still has a database row; otherwise the tap
            // does nothing.
            Cursor get = aliasDB.getGroupData(chat.getUsername());
            if (get != null) {
                try {
                    if (get.moveToFirst()) {
                        CommonMethods.SetAliasChatBundle(intent, chat);
                        getActivity().startActivity(intent);
                    }
                } finally {
                    if (get != null) {
                        get.close();
                    }
                }
            }
        } else {
            Intent intent = new Intent(getActivity(), AliasBroadcastChatWindow.class);
            CommonMethods.SetAliasChatBundle(intent, chat);
            getActivity().startActivity(intent);
        }
    }

    /**
     * Set in GroupOptionsDialog and read later by its click handler to choose between exit and
     * delete. It becomes true when the current user's name appears in the group's member list.
     */
    boolean IsAdmin = false;

    public void GroupOptionsDialog(final int pos) {
        // Creates a new AliasDB object rather than using the shared instance; the member lookup
        // and the click handlers below both use it.
        final AliasDB db = new AliasDB(getActivity());
        Cursor c = db.getGroupData(contacts.get(pos).getUsername());
        c.moveToFirst();
        JSONArray JSONArray = new JSONArray();
        try {
            // Column 4 holds the member list as JSON text. If parsing fails, the empty array
            // stays, Gson yields an empty list, IsAdmin remains false and the last item reads
            // "Delete Group".
            JSONArray = new JSONArray(c.getString(4));
        } catch (JSONException e) {
        }
        c.close();
        Type type = new TypeToken<List<GroupMembers>>() {
        }.getType();
        ArrayList<GroupMembers> arrayList = new Gson().fromJson(JSONArray.toString(), type);

        IsAdmin = false;
        // The stored user name is matched without regard to case.
        for (GroupMembers s : arrayList) {
            if (s.getUsername().equalsIgnoreCase(userInfoPreferences.GetUserName())) {
                IsAdmin = true;
                break;
            }
        }
        CharSequence[] item;
        // Five items in a fixed order; the which index in the click handler depends on this order.
        item = new CharSequence[5];
        if (contacts.get(pos).getNotification() == 0) {
            item[0] = "Mute Notification";
        } else {
            item[0] = "UnMute Notification";
        }
        item[1] = "Add chat shortcut";
        item[2] = "Group  info";

        if (contacts.get(pos).getUnread_count() == 0) {
            item[3] = "Mark as unread";
        } else {
            item[3] = "Mark as read";
        }
        if (IsAdmin) {
            item[4] = "Exit Group";
        } else {
            item[4] = "Delete Group";
        }
        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
        builder.setItems(item, new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int which) {
                Logs.e("which", "" + which);
                switch (which) {
                    case 0:

                        // Notification 0 means unmuted. The value flips between 0 and 1 in both
                        // the database and the row, and the adapter redraws without a reload.
                        if (contacts.get(pos).getNotification() == 0) {
                            db.UpdateCustomGroupNotification(1, contacts.get(pos).getUsername());
                            contacts.get(pos).setNotification(1);
                        } else {
                            db.UpdateCustomGroupNotification(0, contacts.get(pos).getUsername());
                            contacts.get(pos).setNotification(0);
                        }
                        adapter.notifyDataSetChanged();
                        break;
                    case 1:
                        Bitmap[] bitmaps;
                        // The array is newly created, so bitmaps[pos] is null and addShortcut uses
                        // the drawable icon, not a rounded bitmap.
                        bitmaps = new Bitmap[contacts.size()];
                        addShortcut(contacts.get(pos).getAliasName(), bitmaps[pos], pos);
                        break;
                    case 2:
                        Intent intent = new Intent(getActivity(), AliasGroupProfile.class);
                        intent.putExtra("username", contacts.get(pos).getUsername());
                        getActivity().startActivity(intent);
                        break;

                    case 3:
                        AliasDB instance = AliasDB.getInstance(getActivity());
                        // Marking unread writes a count of 1 to this username's entry in the
                        // "groups" table; marking read writes 0.
                        if (contacts.get(pos).getUnread_count() == 0) {
                            instance.updateUnread("groups", contacts.get(pos).getUsername(), 1);
                            contacts.get(pos).setUnread_count(1);
                        } else {
                            instance.updateUnread("groups", contacts.get(pos).getUsername(), 0);
                            contacts.get(pos).setUnread_count(0);
                        }
                        adapter.notifyDataSetChanged();
                        break;

                    case 4:


                        if (IsAdmin) {
                            Cursor get = db.getGroupData(contacts.get(pos).getUsername());

                            if (get != null) {
                                try {
                                    if (get.moveToFirst()) {
                                        // Column 7 sets the last ExitGroup argument: 0 passes
                                        // false and any other value passes true. Columns 1 and 2
                                        // of the group row supply the two strings.
                                        if (get.getInt(7) == 0) {
                                            CommonMethods.ExitGroup(getActivity(), AliasHomeFragment.this, get.getString(1), get.getString(2), false);
                                        } else {
                                            CommonMethods.ExitGroup(getActivity(), AliasHomeFragment.this, get.getString(1), get.getString(2), true);

                                        }
                                    }
                                } finally {
                                    if (get != null) {
                                        get.close();
                                    }
                                }
                            }

                        } else {
                            Cursor get = db.getGroupData(contacts.get(pos).getUsername());
                            if (get != null) {
                                try {
                                    if (get.moveToFirst()) {
                                        // Delete is called with the list username and column 2 of
                                        // the group row.
                                        CommonMethods.DeleteGroup(getActivity(), AliasHomeFragment.this,
                                                contacts.get(pos).getUsername(), get.getString(2));
                                    }
                                } finally {
                                    if (get != null) {
                                        get.close();
                                    }
                                }
                            }
                        }

                        break;

                }
            }
        });
        builder.show();
    }

    private void BroadOptionDialog(final int pos) {
        final CharSequence[] item;
        item = new CharSequence[2];

        item[0] = "Broadcast list info";
        item[1] = "Delete broadcast list";
        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
        builder.setItems(item, new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int which) {
                switch (which) {
                    case 0:
                        Intent intent = new Intent(getActivity(), AliasBroadCastProfile.class);
                        intent.putExtra("username", contacts.get(pos).getUsername());
                        getActivity().startActivity(intent);
                        break;
                    case 1:
                        // The row is removed from the database and from the list, and then
                        // OnRefreshListener reloads and replaces the list anyway.
                        AliasDB.getInstance(getActivity()).deleteBroadCast(contacts.get(pos).getUsername());
                        contacts.remove(pos);
                        OnRefreshListener();
                        break;
                }
            }
        });
        builder.show();
    }

    public void ChatOptionsDialog(final int pos) {
        final CharSequence[] item;
        // The order of these items fixes the which values handled below.
        item = new CharSequence[5];
        item[0] = "Add chat shortcut";
        item[1] = "View contact";
        item[2] = "Delete chat";
        item[3] = "Email chat";
        if (contacts.get(pos).getUnread_count() == 0) {
            item[4] = "Mark as unread";
        } else {
            item[4] = "Mark as read";
        }
        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
        builder.setItems(item, new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int which) {
                switch (which) {
                    case 0:
                        Bitmap[] bitmaps;
                        bitmaps = new Bitmap[contacts.size()];
                        addShortcut(contacts.get(pos).getAliasName(), bitmaps[pos], pos);
                        break;
                    case 1:
                        Intent intent = new Intent(getActivity(), AliasContactProfile.class);
                        intent.putExtra("username", contacts.get(pos).getUsername());
                        getActivity().startActivity(intent);
                        break;
                    case 2:
                        // Same delete-then-reload steps as the broadcast dialog, using deleteChat.
                        AliasDB.getInstance(getActivity()).deleteChat(contacts.get(pos).getUsername());
                        contacts.remove(pos);
                        OnRefreshListener();
                        break;
                    case 3:
                        // The chat history is first converted to text; an empty result means
                        // nothing is emailed and a toast appears instead.
                        String data = CommonMethods.ConvertAliasChatsIntoStringFormat(getActivity(), contacts.get(pos).getUsername(), contacts.get(pos).getAliasName());
                        if (!TextUtils.isEmpty(data)) {
                            CommonMethods.EmailChat(getActivity(), data, contacts.get(pos).getAliasName());
                        } else {
                            Toast.makeText(getActivity(), "No Chat AliasHistory", Toast.LENGTH_LONG).show();
                        }
                        break;
                    case 4:
                        AliasDB db = AliasDB.getInstance(getActivity());
                        if (contacts.get(pos).getUnread_count() == 0) {
                            // Same unread toggle as the group dialog, on the "contacts" table.
                            db.updateUnread("contacts", contacts.get(pos).getUsername(), 1);
                            contacts.get(pos).setUnread_count(1);
                        } else {
                            db.updateUnread("contacts", contacts.get(pos).getUsername(), 0);
                            contacts.get(pos).setUnread_count(0);
                        }
                        adapter.notifyDataSetChanged();
                        break;
                }
            }
        });
        builder.show();
    }

    private void addShortcut(String name, Bitmap bitmap, int pos) {
        Intent shortcutIntent;
        // Type 0 opens a one-to-one chat. Any other type opens the group chat window; only the
        // chat and group dialogs call this method, so that type is a group.
        if (contacts.get(pos).getType() == 0) {
            shortcutIntent = new Intent(getActivity(), AliasChatWindow.class);
        } else {
            shortcutIntent = new Intent(getActivity(), AliasGroupChatWindow.class);
        }
        shortcutIntent.setAction(Intent.ACTION_MAIN);

        Intent addIntent = new Intent();
        addIntent.putExtra(Intent.EXTRA_SHORTCUT_INTENT, shortcutIntent);
        addIntent.putExtra(Intent.EXTRA_SHORTCUT_NAME, name);
        // Groups take their picture from column 3 of the group row; one-to-one chats use the row's
        // own picture URL.
        if (contacts.get(pos).getType() == 1) {
            AliasDB db = AliasDB.getInstance(getActivity());
            Cursor c = db.getGroupData(contacts.get(pos).getUsername());
            c.moveToFirst();
            CommonMethods.SetAliasChatBundle(shortcutIntent, contacts.get(pos).getUsername(), contacts.get(pos).getStatus(), c.getString(3), contacts.get(pos).getAliasName(), contacts.get(pos).getAliasId(), contacts.get(pos).getHashTag(), contacts.get(pos).getVerify());
            c.close();
        } else {
            CommonMethods.SetAliasChatBundle(shortcutIntent, contacts.get(pos).getUsername(), contacts.get(pos).getStatus(), contacts.get(pos).getPic_url(), contacts.get(pos).getAliasName(), contacts.get(pos).getAliasId(), contacts.get(pos).getHashTag(), contacts.get(pos).getVerify());
        }
        if (bitmap != null) {
            // A supplied bitmap is rounded with radius 120 and then scaled to a 128 by 128 icon;
            // without one, the app's img drawable is used.
            Bitmap bitmap1 = CommonMethods.getRoundedCornerBitmap(bitmap, 120);
            Bitmap scaled_bitmap = Bitmap.createScaledBitmap(bitmap1, 128, 128, true);
            addIntent.putExtra(Intent.EXTRA_SHORTCUT_ICON, scaled_bitmap);
        } else {
            addIntent.putExtra(Intent.EXTRA_SHORTCUT_ICON_RESOURCE, Intent.ShortcutIconResource.fromContext(getActivity(), R.drawable.img));
        }
        // The shortcut request is sent as a broadcast with the launcher's install-shortcut action.
        addIntent.setAction("com.android.launcher.action.INSTALL_SHORTCUT");
        getActivity().sendBroadcast(addIntent);
    }

    private void RemoveMemberAPI(final Context context, final String groupid, final GroupMembers contact) {
        final ProgressDialog progressDialog = new ProgressDialog(context);
        // Not cancelable, so the dialog stays until the response or error listener dismisses it.
        progressDialog.setCancelable(false);
        progressDialog.setTitle("Removing...");
        progressDialog.setMessage("Please wait a moment");
        progressDialog.setProgressStyle(android.R.style.Widget_ProgressBar_Small);
        if (!progressDialog.isShowing()) {
            progressDialog.show();
        }
        RequestQueue MyRequestQueue = CustomVolleyRequestQueue.getInstance(context).
                getRequestQueue();
        String create_group_url = Webservices.Remove_Alias_Group_Members_URL;
        Logs.e("create_group_url", create_group_url);
        JSONObject postparams = new JSONObject();
        // A new Smack packet id is sent as msg_id and also passed to RemoveGroupMemberAlias, so
        // the server request and the local removal share one id.
        final String SendMsgId = new Message().getPacketID();
        StringRequest MyStringRequest = new StringRequest(com.android.volley.Request.Method.POST, create_group_url, new Response.Listener<String>() {
            @Override
            public void onResponse(String response) {
                // The body is decrypted before being parsed as JSON.
                response = CommonMethods.Decrypt(response);
                Logs.d("RMresponse", "::" + response);
                if (progressDialog != null) {
                    if (progressDialog.isShowing()) {
                        progressDialog.dismiss();
                    }
                }
                try {
                    JSONObject jsonObject = new JSONObject(response);
                    if (jsonObject.has("status")) {
                        // Any non-zero status counts as success: the local removal runs and the
                        // list reloads. Status 0, a missing status and unparsable JSON each show
                        // the same failure toast.
                        if (CommonMethods.ConvertParseInteger(jsonObject, "status") != 0) {
                            CommonMethods.RemoveGroupMemberAlias(context, groupid, SendMsgId, contact);
                            UpdateList();
                        } else {
                            Toast.makeText(context, "Failed to remove group member.Please Try Again", Toast.LENGTH_LONG).show();
                        }

                    } else {
                        Toast.makeText(context, "Failed to remove group member.Please Try Again", Toast.LENGTH_LONG).show();
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                    Toast.makeText(context, "Failed to remove group member.Please Try Again", Toast.LENGTH_LONG).show();
                }

            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                if (progressDialog != null) {
                    if (progressDialog.isShowing()) {
                        progressDialog.dismiss();
                    }
                }
                Toast.makeText(context, "Failed to remove group member.Please Try Again", Toast.LENGTH_LONG).show();
            }
        }) {
            @Override
            protected Map<String, String> getParams() {
                Map<String, String> params = new HashMap<String, String>();
                params.put("groupid", groupid);
                // username and owner both carry the current user's alias id; the contact object is
                // not sent.
                params.put("username", userInfoPreferences.GetAliasID());
                params.put("owner", userInfoPreferences.GetAliasID());
                params.put("msg_id", SendMsgId);
                return params;
            }
        }

                ;
        // Timeout of 60000 ms with 0 retries, so a slow call fails after a single attempt of about
        // a minute.
        MyStringRequest.setRetryPolicy(new DefaultRetryPolicy(60000,
                0,
                DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));
        MyRequestQueue.add(MyStringRequest);
    }

}
