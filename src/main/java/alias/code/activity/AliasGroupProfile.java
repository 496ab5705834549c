/*
 * Shows the profile screen of one alias group, whose id comes from the intent extra "username" and
 * keys every AliasDB query here. GetGroupMember rebuilds the title, picture, mute state, sorted
 * member list and the member or non-member action rows from the stored group row. It runs on each
 * resume, on matching "xmppAlias" broadcasts, and after each successful server call. Tapping a
 * member opens an options dialog whose remove and admin actions post to the server through Volley,
 * update local data through CommonMethods, and then reload. The receiver is registered in onResume
 * and unregistered in onPause, so those two calls must stay paired.
 */
package alias.code.activity;

import adapter.MediaHorizontalAdapter;

import alias.code.Adapter.AliasGroupMembersAdapter;
import alias.code.AliasHomeActivity;

import android.app.ProgressDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.database.Cursor;
import android.os.Build;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.content.ContextCompat;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.CardView;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.SwitchCompat;
import android.support.v7.widget.Toolbar;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.android.volley.DefaultRetryPolicy;
import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.github.ksoichiro.android.observablescrollview.ObservableScrollView;
import com.github.ksoichiro.android.observablescrollview.ObservableScrollViewCallbacks;
import com.github.ksoichiro.android.observablescrollview.ScrollState;
import com.github.ksoichiro.android.observablescrollview.ScrollUtils;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.nineoldandroids.view.ViewHelper;

import interfaces.IGroupProfile;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import model.Chats;
import model.GroupMembers;

import net.calbenor.BaseActivity;
import net.calbenor.CustomGroupNotificationSettings;
import net.calbenor.MainPermissionActivity;
import net.calbenor.R;
import net.calbenor.TabularActivity;

import org.jivesoftware.smack.packet.Message;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import preferences.UserInfoPreferences;

import sql.AliasDB;

import util.CommonMethods;
import util.Constants;
import util.ContactCompare;
import util.CustomVolleyRequestQueue;
import util.Logs;
import util.Webservices;

/**
 * Also serves as the IGroupProfile callback target, receiving the exit, delete, report-spam, mute
 * and member-tap events handled further down.
 */
public class AliasGroupProfile extends BaseActivity implements ObservableScrollViewCallbacks, IGroupProfile {
    private Message message;
    /**
     * Replaced by a fresh adapter on each non-empty reload in GetGroupMember; it is never updated
     * in place.
     */
    private AliasGroupMembersAdapter contactAdapter;
    /**
     * TitleName holds column 2 of the group row, or the subject from a type "3" broadcast; the
     * remove-member confirmation text uses it.
     */
    String TitleName, GroupID;
    SwitchCompat muteswitch;
    LinearLayout llExitView, llNoExitView, exit_group, addmembers, deletegroup, ReportSpamGroup;
    LinearLayoutManager lManager;
    /**
     * Recomputed on each GetGroupMember call and true only when the current user's member entry is
     * marked admin; OnMemberListener reads it to choose the options offered.
     */
    boolean IsAdmin = false;
    UserInfoPreferences userInfoPreferences;
    TextView status, totalpaticients;
    CardView cardViewMedia;
    Toolbar toolbar;
    ImageView image;
    LinearLayout llTabular;
    RecyclerView recyclerView, recyclerview;
    /**
     * Members parsed from the group row and sorted by ContactCompare; the positions passed to
     * OnMemberListener and Options index into this sorted order.
     */
    ArrayList<GroupMembers> contacts;
    private ObservableScrollView mScrollView;
    private View mImageView;
    private View mToolbarView;
    /**
     * Scroll distance over which the toolbar fades from transparent to opaque; set in onCreate
     * before any scroll callback divides by it.
     */
    private int mParallaxImageHeight;
    AliasDB db;
    /**
     * Holds the audio/video chooser built by onPhoneCall.
     */
    AlertDialog phoneCallAlert;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.alias_group_profile);
        // setStatusBarColor exists only from API 21; the translucent-status flag is cleared
        // because a translucent bar would not show the colour.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            Window window = getWindow();
            window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
            window.clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
            window.setStatusBarColor(ContextCompat.getColor(this, R.color.colorPrimaryDarkAlias));
        }
        userInfoPreferences = new UserInfoPreferences(this);
        db = AliasDB.getInstance(this);
        // Every later query, intent extra and server request in this screen uses this id; it is
        // read once and never changes while the activity lives.
        GroupID = getIntent().getStringExtra("username");
        cardViewMedia = (CardView) findViewById(R.id.cardViewMedia);
        recyclerview = (RecyclerView) findViewById(R.id.recyclerView);
        llTabular = (LinearLayout) findViewById(R.id.llTabular);
        // The media card appears only when the group has stored media, with the item count shown;
        // otherwise it is hidden.
        ArrayList<Chats> mediachats = db.getAllGroupMedia(GroupID);
        if (mediachats.size() > 0) {
            cardViewMedia.setVisibility(View.VISIBLE);
            TextView TotalView = (TextView) findViewById(R.id.TotalView);
            TotalView.setText(String.valueOf(mediachats.size()));
            LinearLayoutManager horizontalLayoutManager
                    = new LinearLayoutManager(AliasGroupProfile.this, LinearLayoutManager.HORIZONTAL, false);
            recyclerview.setHasFixedSize(true);
            recyclerview.setLayoutManager(horizontalLayoutManager);
            MediaHorizontalAdapter MediaHorizontalAdapter = new MediaHorizontalAdapter(AliasGroupProfile.this, mediachats);
            recyclerview.setAdapter(MediaHorizontalAdapter);
        } else {
            cardViewMedia.setVisibility(View.GONE);
        }
        recyclerView = (RecyclerView) findViewById(R.id.recycler_view);
        lManager = new LinearLayoutManager(this);
        lManager.setOrientation(LinearLayoutManager.VERTICAL);
        recyclerView.setLayoutManager(lManager);
        exit_group = (LinearLayout) findViewById(R.id.exitgroup);
        muteswitch = (SwitchCompat) findViewById(R.id.muteswitch);
        totalpaticients = (TextView) findViewById(R.id.totalpaticients);
        // Writes 1 for muted and 0 for unmuted to the group's notification setting. Any
        // programmatic setChecked that changes the state, as in GetGroupMember or OnMuteListener,
        // also runs this listener and writes the value back.
        muteswitch.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                if (isChecked) {
                    db.UpdateCustomGroupNotification(1, GroupID);
                } else {
                    db.UpdateCustomGroupNotification(0, GroupID);
                }
            }
        });
        // Reads column 1 and the title in column 2 from the group row, then passes this activity
        // both as a Context and as the IGroupProfile implementation, along with the current mute
        // state.
        exit_group.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Cursor cursor = db.getGroupData(GroupID);
                try {
                    // If the group has no row, the click does nothing; the finally block closes
                    // the cursor in every case.
                    if (cursor != null && cursor.moveToFirst()) {
                        CommonMethods.AliasExitGroup(AliasGroupProfile.this, AliasGroupProfile.this, cursor.getString(1),
                                cursor.getString(2),muteswitch.isChecked());
                    }
                } finally {
                    if (cursor != null) {
                        cursor.close();
                    }
                }
            }
        });
        lManager = new LinearLayoutManager(this);
        setSupportActionBar((Toolbar) findViewById(R.id.toolbar));
        mImageView = findViewById(R.id.image);
        mToolbarView = findViewById(R.id.toolbar);
        setSupportActionBar((Toolbar) mToolbarView);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setDisplayShowHomeEnabled(true);
        // The toolbar starts fully transparent (alpha 0), and onScrollChanged fades it in as the
        // content scrolls.
        mToolbarView.setBackgroundColor(ScrollUtils.getColorWithAlpha(0, getResources().getColor(R.color.colorPrimary)));
        mScrollView = (ObservableScrollView) findViewById(R.id.scroll);
        mScrollView.setScrollViewCallbacks(this);
        // Opens the notification settings screen with the raw value from column 8 of the group
        // row. No screen opens when the row is missing.
        TextView CustomNotification = (TextView) findViewById(R.id.CustomNotification);
        CustomNotification.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent i = new Intent(getApplicationContext(), CustomGroupNotificationSettings.class);
                Cursor cursor = db.getGroupData(GroupID);
                try {
                    if (cursor != null && cursor.moveToFirst()) {
                        i.putExtra("notification_data", cursor.getString(8));
                        i.putExtra("username", GroupID);
                        i.putExtra("module", "Alias");
                        startActivity(i);
                    }
                } finally {
                    if (cursor != null) {
                        cursor.close();
                    }
                }
            }
        });
        addmembers = (LinearLayout) findViewById(R.id.addmembers);
        deletegroup = (LinearLayout) findViewById(R.id.deletegroup);
        ReportSpamGroup = (LinearLayout) findViewById(R.id.ReportSpamGroup);
        llExitView = (LinearLayout) findViewById(R.id.llExitView);
        llNoExitView = (LinearLayout) findViewById(R.id.llNoExitView);
        // Delete only becomes visible when the current user is not a member, as set in
        // GetGroupMember; it passes the group id and title.
        deletegroup.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Cursor cursor = db.getGroupData(GroupID);
                try {
                    if (cursor != null && cursor.moveToFirst()) {
                        CommonMethods.DeleteGroup(AliasGroupProfile.this, AliasGroupProfile.this, GroupID, cursor.getString(2));
                    }
                } finally {
                    if (cursor != null) {
                        cursor.close();
                    }
                }
            }
        });
        // Report spam passes column 1 and the mute state. Its listener, OnReportSpamListener,
        // removes the current user the same way exit does.
        ReportSpamGroup.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Cursor cursor = db.getGroupData(GroupID);
                try {
                    if (cursor != null && cursor.moveToFirst()) {
                        CommonMethods.AliasReportSpamGroup(AliasGroupProfile.this, AliasGroupProfile.this,
                                cursor.getString(1),muteswitch.isChecked());
                    }
                } finally {
                    if (cursor != null) {
                        cursor.close();
                    }
                }
            }
        });
        // The child screen receives this class's name under "className"; onResume reloads the
        // members when the user returns.
        addmembers.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent i = new Intent(getApplicationContext(), AliasAddMoreMembersToGroup.class);
                i.putExtra("username", GroupID);
                i.putExtra("className", AliasGroupProfile.class.getName());
                startActivity(i);
            }
        });
        image = (ImageView) findViewById(R.id.image);
        status = (TextView) findViewById(R.id.status);
        // Sets the initial switch state from column 7, where 0 means unmuted and any other value
        // means muted.
        Cursor cursor = db.getGroupData(GroupID);
        try {
            if (cursor != null && cursor.moveToFirst()) {
                if (cursor.getInt(7) == 0) {
                    muteswitch.setChecked(false);
                } else {
                    muteswitch.setChecked(true);
                }
            }
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
        // Tapping the header image opens the group-picture screen. A resulting picture change
        // reaches this screen through onResume or a type "4" broadcast.
        image.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent i = new Intent(getApplicationContext(), AliasChangeGroupPic.class);
                i.putExtra("username", GroupID);
                startActivity(i);
            }
        });
        // Read from dimension resources as pixels; onScrollChanged divides by it to get the
        // toolbar alpha.
        mParallaxImageHeight = getResources().getDimensionPixelSize(R.dimen.parallax_image_height);
        llTabular.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent i = new Intent(AliasGroupProfile.this, TabularActivity.class);
                i.putExtra("username", GroupID);
                i.putExtra("className", AliasGroupProfile.class.getName());
                startActivity(i);
            }
        });
    }

    @Override
    protected void onPause() {
        super.onPause();
        // Pairs with the registration in onResume, so broadcasts stop while the screen is not in
        // the foreground.
        unregisterReceiver(receiver);
    }

    @Override
    protected void onResume() {
        // Registering first means updates broadcast after resume reach the receiver. The reload
        // then shows changes made in child screens such as adding members or changing the picture.
        // Any exception from either call shows a toast instead of crashing.
        try {

            CommonMethods.RegisterReceiver(this, receiver, new IntentFilter("xmppAlias"));
            GetGroupMember();

        } catch (Exception e) {
            Toast.makeText(this, "Failed to load group members", Toast.LENGTH_LONG).show();
        }
        super.onResume();
    }

    /**
     * Rebuilds all member-dependent UI from the local group row. Column 4 is expected to hold a
     * JSON array of members, and a malformed value throws JSONException to the caller. If the row
     * is missing, contacts is left empty, the count shows 0, and the non-member layout is shown.
     */
    private void GetGroupMember() throws JSONException {
        // The old list is emptied or a new one created, so contacts is non-null and empty before
        // the row is read.
        if (contacts != null) {
            contacts.clear();
        } else {
            contacts = new ArrayList<GroupMembers>();
        }

        // Both flags start false so a member who has left, or lost admin rights, is shown the
        // reduced layout on this pass.
        IsAdmin = false;
        boolean ExitGroup = false;
        AliasDB db = AliasDB.getInstance(this);
        Cursor cursor = db.getGroupData(GroupID);
        try {
            if (cursor != null && cursor.moveToFirst()) {
                if (cursor.getInt(7) == 0) {
                    muteswitch.setChecked(false);
                } else {
                    muteswitch.setChecked(true);
                }
                TitleName = cursor.getString(2);
                getSupportActionBar().setTitle(TitleName);
                CommonMethods.SetAliasGroupProfileImage1(Webservices.grouppic_url + cursor.getString(3), this, image);
                // The JSON text is parsed first and then reserialized for Gson, so invalid JSON
                // fails here with JSONException rather than inside Gson.
                JSONArray groupmember = new JSONArray(cursor.getString(4));

                Type listType = new TypeToken<List<GroupMembers>>() {
                }.getType();
                // Gson returns a new list, so contacts now points to a different object from the
                // one cleared above.
                contacts = (new Gson()).fromJson(groupmember.toString(), listType);
                // Sorting happens before the adapter is built, so adapter positions and contacts
                // indices refer to the same order.
                Collections.sort(contacts, new ContactCompare(AliasGroupProfile.this));
                for (GroupMembers groupMembers : contacts) {
                    // Matches the current user by case-insensitive username and stops at the first
                    // match; ExitGroup then means the user is still a member.
                    if (groupMembers.getUsername().equalsIgnoreCase(userInfoPreferences.GetUserName())) {
                        ExitGroup = true;
                        // Only an admin sees the add-members row; a plain member has it hidden.
                        if (groupMembers.isadmin()) {
                            addmembers.setVisibility(View.VISIBLE);
                            IsAdmin = true;
                        } else {
                            addmembers.setVisibility(View.GONE);
                        }
                        break;
                    }
                }
            }
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
        // A member sees the exit view, exit and report spam; a non-member sees only the no-exit
        // view and delete, with add-members forced hidden.
        if (ExitGroup) {
            llExitView.setVisibility(View.VISIBLE);
            ReportSpamGroup.setVisibility(View.VISIBLE);
            llNoExitView.setVisibility(View.GONE);
            deletegroup.setVisibility(View.GONE);
            exit_group.setVisibility(View.VISIBLE);
        } else {
            llExitView.setVisibility(View.GONE);
            ReportSpamGroup.setVisibility(View.GONE);
            llNoExitView.setVisibility(View.VISIBLE);
            deletegroup.setVisibility(View.VISIBLE);
            exit_group.setVisibility(View.GONE);
            addmembers.setVisibility(View.GONE);
        }
        // Shows the member count against the limit, e.g. 5 members gives "5 OF " followed by
        // Constants.GROUP_LIMIT.
        totalpaticients.setText((contacts.size() + " OF " + Constants.GROUP_LIMIT));
        // With no members the previous adapter is left attached and no new one is set.
        if (contacts.size() > 0) {
            contactAdapter = new AliasGroupMembersAdapter(this, this, contacts);
            recyclerView.setAdapter(contactAdapter);
        }
    }

    /**
     * Handles "xmppAlias" broadcasts by the "msg_type_value" extra. Types "2", "6", "7" and "8"
     * reload the whole member list. Type "3" puts the "subject" extra in the title, and type "4"
     * loads the "image_url" extra as the group picture. Other values, and intents without extras
     * or without that key, are ignored.
     */
    BroadcastReceiver receiver = new BroadcastReceiver() {

        @Override
        public void onReceive(Context context, Intent intent) {
            Bundle data = intent.getExtras();
            if (data != null) {
                try {
                    if (data.containsKey("msg_type_value")) {
                        if (data.getString("msg_type_value").equalsIgnoreCase("2")) {
                            GetGroupMember();
                        } else if (data.getString("msg_type_value").equalsIgnoreCase("3")) {
                            TitleName = data.getString("subject");
                            getSupportActionBar().setTitle(TitleName);
                        } else if (data.getString("msg_type_value").equalsIgnoreCase("4")) {
                            CommonMethods.SetAliasGroupProfileImage1(Webservices.grouppic_url + data.getString("image_url"), AliasGroupProfile.this, image);
                        } else if (data.getString("msg_type_value").equalsIgnoreCase("6")) {
                            GetGroupMember();
                        } else if (data.getString("msg_type_value").equalsIgnoreCase("7")) {
                            GetGroupMember();
                        } else if (data.getString("msg_type_value").equalsIgnoreCase("8")) {
                            GetGroupMember();
                        }
                    }
                } catch (JSONException e) {
                    Toast.makeText(AliasGroupProfile.this, "Failed to load group members", Toast.LENGTH_LONG).show();
                }
            }
        }
    };

    @Override
    protected void onRestoreInstanceState(Bundle savedInstanceState) {
        super.onRestoreInstanceState(savedInstanceState);
        // Reapplies the toolbar alpha and image offset for the scroll position present after the
        // state has been restored.
        onScrollChanged(mScrollView.getCurrentScrollY(), false, false);
    }

    @Override
    public void onScrollChanged(int scrollY, boolean firstScroll, boolean dragging) {
        int baseColor = getResources().getColor(R.color.colorPrimary);
        int currentYPosition = scrollY;
        float alpha = Math.min(1, (float) currentYPosition / mParallaxImageHeight);
        mToolbarView.setBackgroundColor(ScrollUtils.getColorWithAlpha(alpha, baseColor));
        // Translate the ImageView by scrollY / 2 only in the Y plane.
        ViewHelper.setTranslationY(mImageView, currentYPosition / 2);
    }

    /**
     * Required by ObservableScrollViewCallbacks; touch-down needs no handling here.
     */
    @Override
    public void onDownMotionEvent() {

    }

    /**
     * Required by ObservableScrollViewCallbacks; release and cancel need no handling here.
     */
    @Override
    public void onUpOrCancelMotionEvent(ScrollState scrollState) {
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();
        switch (id) {
            case android.R.id.home:
                finish();
                return true;
            case R.id.create:
                Intent i = new Intent(getApplicationContext(), AliasChangeGroupStatus.class);
                i.putExtra("username", GroupID);
                startActivity(i);
                return true;
            default:
                return super.onOptionsItemSelected(item);
        }
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflates the group_profile menu; the create item handled in onOptionsItemSelected comes
        // from it.
        getMenuInflater().inflate(R.menu.group_profile, menu);
        return super.onCreateOptionsMenu(menu);
    }

    @Override
    public void OnExitListener(String groupid) {
        GroupMembers groupMembers = new GroupMembers(userInfoPreferences.GetUserName(), "", userInfoPreferences.GetAliasProfilePic(),
                userInfoPreferences.GetAliasID(), userInfoPreferences.GetAliasUsername(), false, false, "");
        RemoveMemberAPI(this, groupid, groupMembers);
    }

    @Override
    public void OnDeleteListener(String groupid) {
        AliasDB db = AliasDB.getInstance(this);
        Cursor cursor = db.getGroupData(groupid);
        try {
            if (cursor != null && cursor.moveToFirst()) {
                db.deleteGroup(cursor.getString(1));
                Intent intent = new Intent(AliasGroupProfile.this, AliasHomeActivity.class);
                intent.addFlags(
                        Intent.FLAG_ACTIVITY_NEW_TASK |
                                Intent.FLAG_ACTIVITY_CLEAR_TOP);
                startActivity(intent);
                finish();
            }
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }

    }

    @Override
    public void OnReportSpamListener(String groupid) {
        GroupMembers groupMembers = new GroupMembers(userInfoPreferences.GetUserName(), "", userInfoPreferences.GetAliasProfilePic(),
                userInfoPreferences.GetAliasID(), userInfoPreferences.GetAliasUsername(), false, false, "");
        RemoveMemberAPI(this, groupid, groupMembers);
    }

    @Override
    public void OnMuteListener() {
        muteswitch.setChecked(true);
    }

    @Override
    public void OnMemberListener(int pos) {
        if (!contacts.get(pos).getUsername().equals(userInfoPreferences.GetUserName())) {
            if (IsAdmin) {
                if (contacts.get(pos).isadmin()) {
                    CharSequence[] items = {"Call " + contacts.get(pos).getAliasName(), "View " + contacts.get(pos).getAliasName(),
                            "Message " + contacts.get(pos).getAliasName(), "Remove " + contacts.get(pos).getAliasName(), "Dismiss as admin"};
                    Options(items, pos, false);
                } else {
                    CharSequence[] items = {"Call " + contacts.get(pos).getAliasName(), "View " + contacts.get(pos).getAliasName(),
                            "Message " + contacts.get(pos).getAliasName(), "Remove " + contacts.get(pos).getAliasName(), "Make as admin"};
                    Options(items, pos, true);
                }
            } else {
                CharSequence[] items = {"Call " + contacts.get(pos).getAliasName(), "View " + contacts.get(pos).getAliasName(),
                        "Message " + contacts.get(pos).getAliasName()};
                Options(items, pos, false);
            }
        }

    }

    /**
     * Options are addressed by index: 0 call, 1 view profile, 2 message, 3 remove, 4 admin change.
     * Indices 3 and 4 exist only in the admin item lists. contacts.get(pos) is read when an item
     * is clicked, not when the dialog opens, so it uses whatever list GetGroupMember last built.
     */
    public void Options(CharSequence[] items, final int pos, final boolean isAdmin) {
        android.app.AlertDialog.Builder builder = new android.app.AlertDialog.Builder(this);
        builder.setItems(items, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                Logs.e("which", "" + which);
                switch (which) {
                    case 0:
                        onPhoneCall(AliasGroupProfile.this, contacts.get(pos).getUsername());
                        break;
                    case 1:
                        Intent i = new Intent(AliasGroupProfile.this, AliasContactProfile.class);
                        i.putExtra("username", contacts.get(pos).getUsername());
                        startActivity(i);
                        break;
                    case 2:
                        // SetAliasChatBundle fills the chat intent from the member's fields, with
                        // Constants.VERIFY_CONTACTS as the final argument.
                        Intent chatIntent = new Intent(AliasGroupProfile.this, AliasChatWindow.class);
                        CommonMethods.SetAliasChatBundle(chatIntent, contacts.get(pos).getUsername(), contacts.get(pos).getStatus(),
                                contacts.get(pos).getImage_url(), contacts.get(pos).getAliasName(), contacts.get(pos).getAliasId(),
                                contacts.get(pos).getHashTag(), Constants.VERIFY_CONTACTS);
                        startActivity(chatIntent);
                        break;
                    case 3:
                        // Asks for confirmation using the remove_from_group string formatted with
                        // the member's alias name and the group title. Only the positive button
                        // sends the removal, and Cancel does nothing.
                        String name = contacts.get(pos).getAliasName();
                        new android.app.AlertDialog.Builder(AliasGroupProfile.this)
                                .setTitle("")
                                .setMessage(String.format(getResources().getString(R.string.remove_from_group), name, TitleName))
                                .setPositiveButton("ok", new DialogInterface.OnClickListener() {
                                    @Override
                                    public void onClick(DialogInterface dialog, int which) {
                                        RemoveMemberAPI(AliasGroupProfile.this, GroupID, contacts.get(pos));
                                    }
                                })
                                .setNegativeButton("Cancel", new DialogInterface.OnClickListener() {
                                    @Override
                                    public void onClick(DialogInterface dialog, int which) {
                                    }
                                })
                                .show();
                        break;
                    case 4:
                        // isAdmin here is the flag passed from OnMemberListener, not the IsAdmin
                        // field: true makes the member admin, false dismisses them.
                        if (isAdmin) {
                            MakeAsAdminAPI(AliasGroupProfile.this, GroupID, contacts.get(pos));
                        } else {
                            DismissAsAdminAPI(AliasGroupProfile.this, GroupID, contacts.get(pos));
                        }
                        break;
                }
            }
        });
        builder.show();
    }

    /**
     * Posts a removal to the server, and on success applies it locally and reloads the member
     * list. A non-cancellable progress dialog blocks the screen until either response listener
     * dismisses it. The server reply is decrypted before it is parsed as JSON, and every failure
     * path ends with the same toast.
     */
    private void RemoveMemberAPI(final Context context, final String groupid, final GroupMembers contact) {
        final ProgressDialog progressDialog = new ProgressDialog(context);
        progressDialog.setCancelable(false);
        progressDialog.setTitle("Removing...");
        progressDialog.setMessage("Please wait a moment");
        progressDialog.setProgressStyle(android.R.style.Widget_ProgressBar_Small);
        if (!progressDialog.isShowing()) {
            progressDialog.show();
        }
        RequestQueue queue = CustomVolleyRequestQueue.getInstance(context).getRequestQueue();
        final String create_group_url = Webservices.Remove_Alias_Group_Members_URL;
        Logs.e("create_group_url", create_group_url);
        JSONObject info = new JSONObject();
        // A single packet id from a new Smack Message is captured. It is sent as "msg_id" and also
        // handed to the local update, so both sides refer to the same id.
        final String PacketID = new Message().getPacketID();
        StringRequest jsObjRequest = new StringRequest
                (Request.Method.POST, create_group_url, new Response.Listener<String>() {
                    @Override
                    public void onResponse(String response1) {
                        String response = CommonMethods.Decrypt(response1);
                        Logs.d("RMresponse", "::" + response);
                        if (progressDialog != null && progressDialog.isShowing()) {
                            progressDialog.dismiss();
                        }
                        try {
                            JSONObject jObj = new JSONObject(response);
                            // Success needs a "status" key whose integer value is nonzero:
                            // {"status":1} removes, while {"status":0} or a reply without "status"
                            // shows the failure toast.
                            if (jObj.has("status") && CommonMethods.ConvertParseInteger(jObj, "status") != 0) {
                                CommonMethods.RemoveGroupMemberAlias(context, groupid, PacketID, contact);
                                // The reload runs after the local update, so the list and the
                                // visibility rows reflect the removal; if the current user was
                                // removed, the non-member layout appears.
                                GetGroupMember();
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
                        if (progressDialog != null && progressDialog.isShowing()) {
                            progressDialog.dismiss();
                        }
                        Toast.makeText(context, "Failed to remove group member.Please Try Again", Toast.LENGTH_LONG).show();
                    }
                }) {
            @Override
            protected Map<String, String> getParams() {
                Map<String, String> params = new HashMap<String, String>();
                params.put("groupid", groupid);
                params.put("username", contact.getAliasId());
                params.put("owner", userInfoPreferences.GetAliasID());
                params.put("msg_id", PacketID);
                return params;
            }
        };
        // A 60-second timeout with zero retries and a multiplier of 1 means exactly one attempt. A
        // timeout goes to the error listener instead of being resent.
        jsObjRequest.setRetryPolicy(new DefaultRetryPolicy(60000, 0, 1));
        queue.add(jsObjRequest);
    }

    /**
     * Same flow as RemoveMemberAPI for promoting a member to admin, with the same parameters and
     * single-attempt policy.
     */
    private void MakeAsAdminAPI(final Context context, final String groupid, final GroupMembers contact) {
        final ProgressDialog progressDialog = new ProgressDialog(context);
        progressDialog.setCancelable(false);
        progressDialog.setTitle("Adding...");
        progressDialog.setMessage("Please wait a moment");
        progressDialog.setProgressStyle(android.R.style.Widget_ProgressBar_Small);
        if (!progressDialog.isShowing()) {
            progressDialog.show();
        }
        RequestQueue queue = CustomVolleyRequestQueue.getInstance(context).getRequestQueue();
        final String create_group_url = Webservices.Make_As_Alias_Admin_URL;
        Logs.e("create_group_url", create_group_url);
        JSONObject info = new JSONObject();

        final String PacketID = new Message().getPacketID();
        StringRequest jsObjRequest = new StringRequest
                (Request.Method.POST, create_group_url, new Response.Listener<String>() {
                    @Override
                    public void onResponse(String response1) {
                        String response = CommonMethods.Decrypt(response1);
                        Logs.d("MakeResponse", "::" + response);
                        if (progressDialog != null && progressDialog.isShowing()) {
                            progressDialog.dismiss();
                        }
                        try {
                            JSONObject jObj = new JSONObject(response);
                            // Unlike the remove and dismiss calls, success here is only the
                            // presence of a "groupid" key in the decrypted reply. The local update
                            // receives the member's username and alias name, not the alias id sent
                            // to the server.
                            if (jObj.has("groupid")) {
                                CommonMethods.MakeAsAdminGroupAlias(context, groupid,
                                        PacketID, contact.getUsername(), contact.getAliasName());
                                GetGroupMember();
                            } else {
                                Toast.makeText(context, "Failed to make as admin.Please Try Again", Toast.LENGTH_LONG).show();
                            }
                        } catch (JSONException e) {
                            e.printStackTrace();
                            Toast.makeText(context, "Failed to make as admin.Please Try Again", Toast.LENGTH_LONG).show();
                        }
                    }
                }, new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError error) {
                        if (progressDialog != null && progressDialog.isShowing()) {
                            progressDialog.dismiss();
                        }
                        Toast.makeText(context, "Failed to make as admin.Please Try Again", Toast.LENGTH_LONG).show();
                    }
                }) {
            @Override
            protected Map<String, String> getParams() {
                Map<String, String> params = new HashMap<String, String>();
                params.put("groupid", groupid);
                params.put("username", contact.getAliasId());
                params.put("owner", userInfoPreferences.GetAliasID());
                params.put("msg_id", PacketID);
                return params;
            }
        };
        jsObjRequest.setRetryPolicy(new DefaultRetryPolicy(60000, 0, 1));
        queue.add(jsObjRequest);
    }

    /**
     * Same flow as RemoveMemberAPI for revoking admin rights, and success again needs a nonzero
     * "status".
     */
    private void DismissAsAdminAPI(final Context context, final String groupid, final GroupMembers contact) {
        final ProgressDialog progressDialog = new ProgressDialog(context);
        progressDialog.setCancelable(false);
        progressDialog.setTitle("Removing...");
        progressDialog.setMessage("Please wait a moment");
        progressDialog.setProgressStyle(android.R.style.Widget_ProgressBar_Small);
        if (!progressDialog.isShowing()) {
            progressDialog.show();
        }
        RequestQueue queue = CustomVolleyRequestQueue.getInstance(context).getRequestQueue();
        final String create_group_url = Webservices.Dismiss_As_Alias_Admin_URL;
        Logs.e("dismiss_group_url", create_group_url);
        JSONObject info = new JSONObject();

        // The Message object is kept so getParams can read its packet id when Volley builds the
        // request body.
        final Message message = new Message();
        final String PacketID = message.getPacketID();
        StringRequest jsObjRequest = new StringRequest
                (Request.Method.POST, create_group_url, new Response.Listener<String>() {
                    @Override
                    public void onResponse(String response1) {
                        String response = CommonMethods.Decrypt(response1);
                        Logs.d("DismissResponse", "::" + response);
                        if (progressDialog != null && progressDialog.isShowing()) {
                            progressDialog.dismiss();
                        }
                        try {
                            JSONObject jObj = new JSONObject(response);
                            if (jObj.has("status") && CommonMethods.ConvertParseInteger(jObj, "status") != 0) {
                                // The local update gets the packet id read before sending,
                                // together with the member's username and alias name.
                                CommonMethods.DismissAsAdminAliasGroup(context, groupid,
                                        PacketID, contact.getUsername(), contact.getAliasName());
                                GetGroupMember();
                            } else {
                                Toast.makeText(context, "Failed to dismiss as admin.Please Try Again", Toast.LENGTH_LONG).show();
                            }
                        } catch (JSONException e) {
                            e.printStackTrace();
                            Toast.makeText(context, "Failed to dismiss as admin.Please Try Again", Toast.LENGTH_LONG).show();
                        }
                    }
                }, new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError error) {
                        if (progressDialog != null && progressDialog.isShowing()) {
                            progressDialog.dismiss();
                        }
                        Toast.makeText(context, "Failed to dismiss as admin.Please Try Again", Toast.LENGTH_LONG).show();
                    }
                }) {
            @Override
            protected Map<String, String> getParams() {
                Map<String, String> params = new HashMap<String, String>();
                params.put("groupid", groupid);
                params.put("username", contact.getAliasId());
                params.put("owner", userInfoPreferences.GetAliasID());
                params.put("msg_id", message.getPacketID());
                return params;
            }
        };
        jsObjRequest.setRetryPolicy(new DefaultRetryPolicy(60000, 0, 1));
        queue.add(jsObjRequest);
    }


    /**
     * Offers audio or video calling for the given username through the MainPermissionActivity
     * instance. It passes whether the contact exists locally, the username, and 1. Dismissing the
     * chooser does nothing, and the dialog is kept in phoneCallAlert.
     */
    public void onPhoneCall(final Context context, final String Username) {
        final CharSequence[] items = {"Audio call", "Video call"};
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setTitle("");
        builder.setItems(items, new DialogInterface.OnClickListener() {

            @Override
            public void onClick(DialogInterface dialog, int item) {
                if (item == 0) {
                    MainPermissionActivity.instance().AudioCallBack(CommonMethods.contactExistsAlias(Username, context), Username, 1);
                } else if (item == 1) {
                    MainPermissionActivity.instance().VideoCallBack(CommonMethods.contactExistsAlias(Username, context), Username, 1);
                }
            }
        });
        builder.setCancelable(true);
        phoneCallAlert = builder.create();
        phoneCallAlert.show();
    }
}
