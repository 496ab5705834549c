/*
 * Builds the profile screen for one chat group, identified by the "username" intent extra, from
 * that group's row in the local database: title, picture, mute flag and a JSON member list, plus
 * any stored group media. GetGroupMember is the one routine that reloads the row and rebuilds the
 * member list, the admin flag and which action rows show. It runs on each onResume, after
 * broadcasts on the "xmpp" action, and after each successful server call. Tapping a member opens
 * an options dialog whose choices lead to calls, chats, profile views or one of three Volley POSTs
 * (remove, make admin, dismiss admin); on a nonzero "status" these update local state through
 * CommonMethods and then reload. A parallax scroll fades the toolbar in and shifts the header
 * image as the page moves.
 */
package normalmode.code.activity;

import adapter.GroupMembersAdapter;
import adapter.MediaHorizontalAdapter;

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
import net.calbenor.ChatWindow;
import net.calbenor.CustomGroupNotificationSettings;
import net.calbenor.HomeActivity;
import net.calbenor.MainPermissionActivity;
import net.calbenor.R;
import net.calbenor.TabularActivity;

import org.jivesoftware.smack.packet.Message;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import preferences.UserInfoPreferences;

import sql.DB;

import util.CommonMethods;
import util.Constants;
import util.ContactCompare;
import util.CustomVolleyRequestQueue;
import util.Logs;
import util.Webservices;

/**
 * Screen state lives in fields shared by onCreate, GetGroupMember and the dialogs; contacts and
 * IsAdmin only hold data after the first GetGroupMember run from onResume.
 */
public class GroupProfile extends BaseActivity implements ObservableScrollViewCallbacks, IGroupProfile {

    /**
     * GroupID is read once in onCreate and keys every database lookup and server call. TitleName
     * is refreshed from column 2 of the group row or from a subject broadcast, and the
     * remove-confirmation message uses it.
     */
    String GroupID, TitleName;
    ImageView image;
    TextView totalpaticients, status;
    /**
     * Action rows whose visibility GetGroupMember switches. Members see exit, report spam and
     * llExitView; non-members see delete and llNoExitView. addmembers is shown only to a member
     * who is an admin.
     */
    LinearLayout exit_group, deletegroup, addmembers, llExitView, llNoExitView,
            ReportSpamGroup, llTabular;
    /**
     * Horizontal strip of group media inside cardViewMedia. It is a different view from
     * recyclerView below, which lists members.
     */
    RecyclerView recyclerview;
    CardView cardViewMedia;
    /**
     * Vertical member list; every reload that finds at least one member gives it a new adapter.
     */
    RecyclerView recyclerView;
    /**
     * Mirrors column 7 of the group row, and toggling it writes 1 or 0 back through
     * UpdateCustomGroupNotification.
     */
    SwitchCompat muteswitch;
    Toolbar toolbar;
    DB db;
    UserInfoPreferences userInfoPreferences;
    /**
     * Holds the last audio/video choice dialog created by onPhoneCall.
     */
    AlertDialog phoneCallAlert;
    LinearLayoutManager lManager;
    private GroupMembersAdapter contactAdapter;
    /**
     * Members parsed from the group row's JSON and sorted with ContactCompare. Positions passed to
     * OnMemberListener index into this list.
     */
    ArrayList<GroupMembers> contacts;
    /**
     * Pixel height from R.dimen.parallax_image_height. At this scroll distance the toolbar becomes
     * fully opaque.
     */
    private int mParallaxImageHeight;
    private ObservableScrollView mScrollView;
    private View mImageView;
    private View mToolbarView;
    private Message message;
    /**
     * True only when the current user is in contacts with isadmin() set. It is reset to false at
     * the start of every reload.
     */
    boolean IsAdmin = false;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.group_profile);
        // setStatusBarColor exists from Lollipop on. It only takes effect when the window draws
        // system bar backgrounds and the translucent status flag is cleared, so both flag changes
        // come first.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            getWindow().addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
            getWindow().clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
            getWindow().setStatusBarColor(ContextCompat.getColor(this, R.color.colorPrimaryDark));
        }
        userInfoPreferences = new UserInfoPreferences(this);
        db = DB.getInstance(this);
        GroupID = getIntent().getStringExtra("username");
        cardViewMedia = (CardView) findViewById(R.id.cardViewMedia);
        recyclerview = (RecyclerView) findViewById(R.id.recyclerView);
        llTabular = (LinearLayout) findViewById(R.id.llTabular);
        // The media card shows only when the group has stored media. For example, 7 entries put
        // "7" in TotalView and list them horizontally, while 0 entries hide the card.
        ArrayList<Chats> mediaList = db.getAllGroupMedia(GroupID);
        if (mediaList.size() > 0) {
            cardViewMedia.setVisibility(View.VISIBLE);
            TextView tvTotalView = (TextView) findViewById(R.id.TotalView);
            tvTotalView.setText(String.valueOf(mediaList.size()));
            final LinearLayoutManager lManager = new LinearLayoutManager(this, LinearLayoutManager.HORIZONTAL, false);
            // Fixed size lets RecyclerView skip re-measuring itself when its items change.
            recyclerview.setHasFixedSize(true);
            recyclerview.setLayoutManager(lManager);
            MediaHorizontalAdapter adapter = new MediaHorizontalAdapter(this, mediaList);
            recyclerview.setAdapter(adapter);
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
        // setChecked calls in GetGroupMember and OnMuteListener also fire this listener whenever
        // they actually change the state, so the stored value follows the switch.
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
        exit_group.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The group row is read fresh at click time, and nothing happens if it is missing.
                // Column 1, the title in column 2 and the current mute state are passed on, and
                // the activity is given twice.
                Cursor cursor = db.getGroupData(GroupID);
                try {
                    if (cursor != null) {
                        if (cursor.moveToFirst()) {
                            CommonMethods.ExitGroup(GroupProfile.this, GroupProfile.this, cursor.getString(1), cursor.getString(2), muteswitch.isChecked());
                        }
                    }
                } finally {
                    if (cursor != null)
                        cursor.close();
                }

            }
        });
        // The same toolbar view is set as the action bar here and again through mToolbarView.
        // mToolbarView is the reference onScrollChanged recolours.
        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        mImageView = findViewById(R.id.image);
        mToolbarView = findViewById(R.id.toolbar);
        setSupportActionBar((Toolbar) mToolbarView);

        // getSupportActionBar() returns the toolbar only after setSupportActionBar above, so these
        // calls must follow it.
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setDisplayShowHomeEnabled(true);

        // Alpha 0 makes the toolbar start fully transparent over the header image; onScrollChanged
        // raises it as the user scrolls.
        mToolbarView.setBackgroundColor(ScrollUtils.getColorWithAlpha(0, getResources().getColor(R.color.colorPrimary)));

        mScrollView = (ObservableScrollView) findViewById(R.id.scroll);
        // Scroll callbacks divide by mParallaxImageHeight, which is set further down in onCreate
        // before any scroll event can arrive.
        mScrollView.setScrollViewCallbacks(this);
        TextView CustomNotification = (TextView) findViewById(R.id.CustomNotification);
        CustomNotification.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent in = new Intent(getApplicationContext(), CustomGroupNotificationSettings.class);
                // Column 8 of the group row goes to the settings screen as notification_data. The
                // screen opens only if the row exists.
                Cursor c = db.getGroupData(GroupID);
                try {
                    if (c != null) {
                        if (c.moveToFirst()) {
                            in.putExtra("notification_data", c.getString(8));
                            in.putExtra("username", GroupID);
                            startActivity(in);
                        }
                    }
                } finally {
                    if (c != null)
                        c.close();
                }
            }
        });

        addmembers = (LinearLayout) findViewById(R.id.addmembers);
        deletegroup = (LinearLayout) findViewById(R.id.deletegroup);
        ReportSpamGroup = (LinearLayout) findViewById(R.id.ReportSpamGroup);
        llExitView = (LinearLayout) findViewById(R.id.llExitView);
        llNoExitView = (LinearLayout) findViewById(R.id.llNoExitView);
        deletegroup.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Delete is visible only to non-members (see GetGroupMember). It passes GroupID
                // and the title from column 2.
                Cursor cursor = db.getGroupData(GroupID);
                try {
                    if (cursor != null) {
                        if (cursor.moveToFirst()) {
                            CommonMethods.DeleteGroup(GroupProfile.this, GroupProfile.this, GroupID, cursor.getString(2));
                        }
                    }
                } finally {
                    if (cursor != null)
                        cursor.close();
                }
            }
        });
        ReportSpamGroup.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Report spam receives column 1 of the row and the current mute state, the same
                // pair of inputs exit uses minus the title.
                Cursor cursor = db.getGroupData(GroupID);
                try {
                    if (cursor != null) {
                        if (cursor.moveToFirst()) {
                            CommonMethods.ReportSpamGroup(GroupProfile.this, GroupProfile.this, cursor.getString(1), muteswitch.isChecked());
                        }
                    }
                } finally {
                    if (cursor != null)
                        cursor.close();
                }
            }
        });
        addmembers.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // AddMoreMembersToGroup gets the group ID plus this class's name as className. The
                // row is visible only to admins.
                Intent intent = new Intent(getApplicationContext(), AddMoreMembersToGroup.class);
                intent.putExtra("username", GroupID);
                intent.putExtra("className", GroupProfile.class.getName());
                startActivity(intent);
            }
        });
        image = (ImageView) findViewById(R.id.image);
        status = (TextView) findViewById(R.id.status);
        image.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Tapping the header image opens ChangeGroupPic for this group. A new picture
                // appears here on the next reload or image broadcast.
                Intent intent = new Intent(getApplicationContext(), ChangeGroupPic.class);
                intent.putExtra("username", GroupID);
                startActivity(intent);

            }
        });

        mParallaxImageHeight = getResources().getDimensionPixelSize(R.dimen.parallax_image_height);
        llTabular.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // TabularActivity gets the same group ID and className extras as
                // AddMoreMembersToGroup.
                Intent intent = new Intent(GroupProfile.this, TabularActivity.class);
                intent.putExtra("username", GroupID);
                intent.putExtra("className", GroupProfile.class.getName());
                startActivity(intent);
            }
        });

    }

    @Override
    protected void onPause() {
        super.onPause();
        // Pairs with the registration in onResume, so broadcasts are only handled while this
        // screen is in the foreground.
        unregisterReceiver(receiver);
    }

    /* Message Receiver */
    BroadcastReceiver receiver = new BroadcastReceiver() {
        // Dispatches on the msg_type_value extra. Values 1, 2, 5, 6, 7 and 8 all reload the member
        // list, 3 swaps in the subject extra as title, and 4 loads the image_url extra appended to
        // the group picture base URL. Intents without extras or without that key are ignored. No
        // group ID is compared, so any such broadcast acts on this screen's group.
        @Override
        public void onReceive(final Context context, Intent intent) {
            Bundle extras = intent.getExtras();
            if (extras != null) {
                if (extras.containsKey("msg_type_value")) {
                    try {
                        if (extras.getString("msg_type_value").equalsIgnoreCase("1")) {

                            GetGroupMember();
                        } else if (extras.getString("msg_type_value").equalsIgnoreCase("2")) {
                            GetGroupMember();
                        } else if (extras.getString("msg_type_value").equalsIgnoreCase("3")) {  //group Subject
                            TitleName = extras.getString("subject");
                            getSupportActionBar().setTitle(TitleName);
                        } else if (extras.getString("msg_type_value").equalsIgnoreCase("4")) {  //group Image
                            String imageURL = Webservices.grouppic_url + extras.getString("image_url");
                            CommonMethods.SetGroupProfileImage1(imageURL, GroupProfile.this, image);
                        } else if (extras.getString("msg_type_value").equalsIgnoreCase("5") || extras.getString("msg_type_value").equalsIgnoreCase("6")) {
                            GetGroupMember();
                        } else if (extras.getString("msg_type_value").equalsIgnoreCase("7")) {
                            GetGroupMember();
                        } else if (extras.getString("msg_type_value").equalsIgnoreCase("8")) {
                            GetGroupMember();
                        }
                    } catch (JSONException e) {
                    }
                }
            }
        }
    };

    @Override
    protected void onResume() {
        try {
            // Registration comes first and is undone in onPause. Any exception from registering or
            // reloading is swallowed, so super.onResume still runs.
            CommonMethods.RegisterReceiver(this, receiver, new IntentFilter("xmpp"));
            GetGroupMember();
        } catch (Exception e) {
        }
        super.onResume();
    }

    /**
     * Rebuilds all member-dependent state from the group row. The mute switch comes from column 7,
     * the title from column 2 and the picture from column 3 appended to the group picture URL.
     * contacts is parsed from the JSON array in column 4 and sorted, then searched for the current
     * user to set admin rights and row visibility. Throws JSONException when column 4 is not a
     * JSON array, and both callers catch it.
     */
    private void GetGroupMember() throws JSONException {
        // The old list is cleared, then replaced by the parsed one if the row exists. If the row
        // is missing, contacts stays empty, the count reads 0 and no new adapter is set.
        if (contacts != null) {
            contacts.clear();
        } else {
            contacts = new ArrayList<GroupMembers>();
        }
        DB db = DB.getInstance(this);
        boolean containsUser = false;
        // Reset first, so a user demoted since the last load no longer gets the admin menu.
        IsAdmin = false;
        Cursor cursor = db.getGroupData(GroupID);
        try {
            if (cursor != null) {
                if (cursor.moveToFirst()) {
                    int MuteSwitch = cursor.getInt(7);
                    if (MuteSwitch == 0)
                        muteswitch.setChecked(false);
                    else
                        muteswitch.setChecked(true);

                    TitleName = cursor.getString(2);
                    getSupportActionBar().setTitle(TitleName);
                    String imageURL = Webservices.grouppic_url + cursor.getString(3);
                    CommonMethods.SetGroupProfileImage1(imageURL, GroupProfile.this, image);

                    // Parsing into a JSONArray first makes malformed text fail with JSONException
                    // before Gson sees it. The array is then serialised back for Gson's typed
                    // parse into a List of GroupMembers.
                    JSONArray members = new JSONArray(cursor.getString(4));
                    Type type1 = new TypeToken<List<GroupMembers>>() {
                    }.getType();
                    contacts = new Gson().fromJson(members.toString(), type1);
                    Collections.sort(contacts, new ContactCompare(GroupProfile.this));

                    // Stops at the first member whose username matches the stored user name,
                    // ignoring case. A non-admin match hides addmembers, and no match leaves
                    // containsUser false.
                    for (GroupMembers c : contacts) {
                        if (c.getUsername().equalsIgnoreCase(userInfoPreferences.GetUserName())) {
                            containsUser = true;
                            if (c.isadmin()) {
                                addmembers.setVisibility(View.VISIBLE);
                                IsAdmin = true;
                            } else
                                addmembers.setVisibility(View.GONE);
                            break;
                        }
                    }


                }
            }
        } finally {
            if (cursor != null)
                cursor.close();
        }
        // Someone no longer in the list sees delete instead of exit and report spam, and
        // addmembers is hidden whatever the loop set.
        if (containsUser) {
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

        // Shows the member count against Constants.GROUP_LIMIT; for example, 4 parsed members give
        // "4 OF " followed by the limit.
        totalpaticients.setText(contacts.size() + " OF " + Constants.GROUP_LIMIT);
        // A fresh adapter is set instead of notifying the old one, because contacts now refers to
        // the newly parsed list object.
        if (contacts.size() > 0) {
            contactAdapter = new GroupMembersAdapter(this, GroupProfile.this, contacts);
            recyclerView.setAdapter(contactAdapter);
        }


    }

    @Override
    protected void onRestoreInstanceState(Bundle savedInstanceState) {
        super.onRestoreInstanceState(savedInstanceState);
        // Reapplies toolbar alpha and image offset for the restored scroll position.
        onScrollChanged(mScrollView.getCurrentScrollY(), false, false);
    }

    @Override
    public void onScrollChanged(int scrollY, boolean firstScroll, boolean dragging) {
        int baseColor = getResources().getColor(R.color.colorPrimary);
        float alpha = Math.min(1, (float) scrollY / mParallaxImageHeight);
        mToolbarView.setBackgroundColor(ScrollUtils.getColorWithAlpha(alpha, baseColor));
        ViewHelper.setTranslationY(mImageView, scrollY / 2);
    }

    /**
     * Only the scroll position drives the toolbar and image, so touch start and end need no
     * handling.
     */
    @Override
    public void onDownMotionEvent() {

    }

    @Override
    public void onUpOrCancelMotionEvent(ScrollState scrollState) {

    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Up navigation just finishes this activity. The create item opens ChangeGroupStatus for
        // the same group.
        switch (item.getItemId()) {
            case android.R.id.home:
                finish();
                return true;
            case R.id.create: {
                Intent intent = new Intent(getApplicationContext(), ChangeGroupStatus.class);
                intent.putExtra("username", GroupID);
                startActivity(intent);
                return true;
            }
            default:
                break;
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {

        // Inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater().inflate(R.menu.group_profile, menu);
        return super.onCreateOptionsMenu(menu);
    }

    @Override
    public void OnExitListener(String groupid) {
        RemoveMemberAPI(this, groupid, new GroupMembers(userInfoPreferences.GetUserName(), "", "", "", "", false, false, ""));
    }

    @Override
    public void OnDeleteListener(String groupid) {
        DB db = DB.getInstance(this);
        Cursor cursor = db.getGroupData(groupid);
        try {
            if (cursor != null) {
                if (cursor.moveToFirst()) {
                    db.deleteGroup(cursor.getString(1));
                    Intent intent = new Intent(this, HomeActivity.class);
                    intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
                    startActivity(intent);
                    finish();
                }
            }
        } finally {
            if (cursor != null)
                cursor.close();
        }
    }

    @Override
    public void OnReportSpamListener(String groupid) {
        RemoveMemberAPI(this, groupid, new GroupMembers(userInfoPreferences.GetUserName(), "", "", "", "", false, false, ""));
    }

    @Override
    public void OnMuteListener() {
        muteswitch.setChecked(true);
    }

    @Override
    public void OnMemberListener(int pos) {
        if (!contacts.get(pos).getUsername().equals(userInfoPreferences.GetUserName())) {
            if (IsAdmin) {
                if (contacts.get(pos).isadmin())
                    Options(new CharSequence[]{"Call " + CommonMethods.contactExists(contacts.get(pos).getUsername(), this),
                            "View " + CommonMethods.contactExists(contacts.get(pos).getUsername(), this),
                            "Message " + CommonMethods.contactExists(contacts.get(pos).getUsername(), this),
                            "Remove " + CommonMethods.contactExists(contacts.get(pos).getUsername(), this),
                            "Dismiss as admin"}, pos, false);
                else
                    Options(new CharSequence[]{"Call " + CommonMethods.contactExists(contacts.get(pos).getUsername(), this),
                            "View " + CommonMethods.contactExists(contacts.get(pos).getUsername(), this),
                            "Message " + CommonMethods.contactExists(contacts.get(pos).getUsername(), this),
                            "Remove " + CommonMethods.contactExists(contacts.get(pos).getUsername(), this),
                            "Make as admin"}, pos, true);
            } else
                Options(new CharSequence[]{"Call " + CommonMethods.contactExists(contacts.get(pos).getUsername(), this),
                        "View " + CommonMethods.contactExists(contacts.get(pos).getUsername(), this),
                        "Message " + CommonMethods.contactExists(contacts.get(pos).getUsername(), this)}, pos, false);
        }
    }

    /* Show Options First*/
    public void Options(CharSequence[] items, final int pos, final boolean isAdmin) {
        // The member is captured when the dialog is built, so a reload while it is open does not
        // change who the action targets. which maps by position to the items array (0 call, 1
        // profile, 2 chat, 3 remove, 4 admin toggle), so the arrays built in OnMemberListener must
        // keep this order.
        final GroupMembers member = contacts.get(pos);
        android.app.AlertDialog.Builder builder = new android.app.AlertDialog.Builder(GroupProfile.this);
        builder.setItems(items, new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int which) {
                Logs.e("which", which + "");
                switch (which) {
                    case 0:
                        onPhoneCall(GroupProfile.this, member.getUsername());
                        break;
                    case 1:
                        Intent intent = new Intent(GroupProfile.this, ContactProfile.class);
                        intent.putExtra("username", member.getUsername());
                        startActivity(intent);
                        break;
                    case 2:
                        Intent in = new Intent(GroupProfile.this, ChatWindow.class);
                        CommonMethods.SetNormalChatBundle(in, member.getUsername(), member.getStatus(),
                                member.getImage_url(), member.getHashTag(),
                                Constants.VERIFY_CONTACTS);
                        startActivity(in);
                        break;
                    case 3:
                        String contactName = CommonMethods.contactExists(member.getUsername(), GroupProfile.this);
                        // Removal asks for confirmation first, filling remove_from_group with the
                        // member's display name and the group title; Cancel does nothing.
                        new android.app.AlertDialog.Builder(GroupProfile.this)
                                .setTitle("")
                                .setMessage(String.format(getResources().getString(R.string.remove_from_group), contactName, TitleName))
                                .setPositiveButton("ok", new DialogInterface.OnClickListener() {
                                    public void onClick(DialogInterface dialog, int which) {
                                        RemoveMemberAPI(GroupProfile.this, GroupID, member);
                                    }
                                })
                                .setNegativeButton("Cancel", new DialogInterface.OnClickListener() {
                                    public void onClick(DialogInterface dialog, int which) {

                                    }
                                }).show();
                        break;
                    case 4:
                        // isAdmin is the flag from OnMemberListener, true when the member is not
                        // yet admin. For example, an admin tapping a plain member sees "Make as
                        // admin", and choosing it calls MakeAsAdminAPI.
                        if (isAdmin) {
                            MakeAsAdminAPI(GroupProfile.this, GroupID, member);
                        } else {
                            DismissAsAdminAPI(GroupProfile.this, GroupID, member);
                        }
                        break;
                }
            }
        });
        builder.show();
    }


    /* Remote APi to Delete Group Members */
    private void RemoveMemberAPI(final Context context, final String groupid, final GroupMembers contact) {
        // The progress dialog cannot be cancelled, so it covers the screen until the POST answers
        // or fails; both listeners dismiss it.
        final ProgressDialog progressDialog = new ProgressDialog(context);
        progressDialog.setCancelable(false);
        progressDialog.setTitle("Removing...");
        progressDialog.setMessage("Please wait a moment");
        progressDialog.setProgressStyle(android.R.style.Widget_ProgressBar_Small);
        if (!progressDialog.isShowing()
                )
            progressDialog.show();

        RequestQueue requestQueue = CustomVolleyRequestQueue.getInstance(context).getRequestQueue();
        String url = Webservices.Remove_Group_Members_URL;

        Logs.e("create_group_url", url);
        final JSONObject jsData = new JSONObject();
        // One packet ID from a new Smack Message is sent as msg_id and also passed to
        // CommonMethods.RemoveGroupMember on success, so the server request and the local update
        // share it.
        final String msgId = new Message().getPacketID();
        StringRequest request = new StringRequest(Request.Method.POST, url, new Response.Listener<String>() {
            @Override
            public void onResponse(String response) {
                // The response body is passed through CommonMethods.Decrypt before being parsed as
                // JSON. A parse failure is logged and reported to the user.
                String finalResponse = CommonMethods.Decrypt(response);
                Logs.d("RMresponse", "::" + finalResponse);
                if (progressDialog != null) {
                    if (progressDialog.isShowing())
                        progressDialog.dismiss();
                }
                try {
                    JSONObject respObj = new JSONObject(finalResponse);
                    // Success needs a "status" key whose value, read by ConvertParseInteger, is
                    // nonzero. A missing key or 0 gives the failure toast and leaves local data
                    // unchanged, and a body that is not JSON gives the same toast through the
                    // catch.
                    if (respObj.has("status") && CommonMethods.ConvertParseInteger(respObj, "status") != 0) {
                        CommonMethods.RemoveGroupMember(context, groupid, msgId, contact);
                        // Reloads after the local update so the list, count and visibility reflect
                        // the removal.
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

                if (progressDialog != null) {
                    if (progressDialog.isShowing())
                        progressDialog.dismiss();
                }
                Toast.makeText(context, "Failed to remove group member.Please Try Again", Toast.LENGTH_LONG).show();
            }
        }) {
            @Override
            protected Map<String, String> getParams() {
                // Form fields: the group, the member acted on, the current user as owner, and the
                // shared msg_id.
                final Map<String, String> params = new HashMap<String, String>();
                params.put("groupid", groupid);
                params.put("username", contact.getUsername());
                params.put("owner", userInfoPreferences.GetUserName());
                params.put("msg_id", msgId);
                return params;
            }
        };
        // A 60-second timeout with zero retries and backoff 1.0 means Volley sends the POST once
        // and never resends it.
        request.setRetryPolicy(new DefaultRetryPolicy(60000, 0, 1.0f));

        // on below line we are adding our
        // request to request queue.
        requestQueue.add(request);
    }

    private void MakeAsAdminAPI(final Context context, final String groupid, final GroupMembers contact) {
        // Same flow as RemoveMemberAPI against Make_As_Admin_URL. On a nonzero status,
        // CommonMethods.MakeAsAdminGroup gets the shared msgId and the member's username, then the
        // screen reloads.
        final ProgressDialog progressDialog = new ProgressDialog(context);
        progressDialog.setCancelable(false);
        progressDialog.setTitle("Adding...");
        progressDialog.setMessage("Please wait a moment");
        progressDialog.setProgressStyle(android.R.style.Widget_ProgressBar_Small);
        if (!progressDialog.isShowing())
            progressDialog.show();


        RequestQueue requestQueue = CustomVolleyRequestQueue.getInstance(context).getRequestQueue();
        String url = Webservices.Make_As_Admin_URL;

        Logs.e("create_group_url", url);
        final JSONObject jsData = new JSONObject();
        final String msgId = new Message().getPacketID();
        StringRequest request = new StringRequest(Request.Method.POST, url, new Response.Listener<String>() {
            @Override
            public void onResponse(String response) {
                String finalResponse = CommonMethods.Decrypt(response);
                Logs.d("MakeResponse", "::" + finalResponse);
                if (progressDialog != null) {
                    if (progressDialog.isShowing())
                        progressDialog.dismiss();
                }
                try {
                    JSONObject respObj = new JSONObject(finalResponse);
                    if (respObj.has("status") && CommonMethods.ConvertParseInteger(respObj, "status") != 0) {
                        CommonMethods.MakeAsAdminGroup(context, groupid, msgId, contact.getUsername());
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
                if (progressDialog != null) {
                    if (progressDialog.isShowing())
                        progressDialog.dismiss();
                }
                Toast.makeText(context, "Failed to make as admin.Please Try Again", Toast.LENGTH_LONG).show();
            }
        }) {
            @Override
            protected Map<String, String> getParams() {
                final Map<String, String> params = new HashMap<String, String>();
                params.put("groupid", groupid);
                params.put("username", contact.getUsername());
                params.put("owner", userInfoPreferences.GetUserName());
                params.put("msg_id", msgId);
                return params;
            }
        };
        // Single attempt with a 60-second timeout, as in RemoveMemberAPI.
        request.setRetryPolicy(new DefaultRetryPolicy(60000, 0, 1.0f));

        // on below line we are adding our
        // request to request queue.
        requestQueue.add(request);
    }

    private void DismissAsAdminAPI(final Context context, final String groupid, final GroupMembers contact) {
        // Same flow against Dismiss_As_Admin_URL. On success, CommonMethods.DismissAsAdminGroup
        // updates local data before the reload.
        final ProgressDialog progressDialog = new ProgressDialog(context);
        progressDialog.setCancelable(false);
        progressDialog.setTitle("Removing...");
        progressDialog.setMessage("Please wait a moment");
        progressDialog.setProgressStyle(android.R.style.Widget_ProgressBar_Small);
        if (!progressDialog.isShowing())
            progressDialog.show();


        RequestQueue requestQueue = CustomVolleyRequestQueue.getInstance(context).getRequestQueue();
        String url = Webservices.Dismiss_As_Admin_URL;

        Logs.e("dismiss_group_url", url);
        final JSONObject jsData = new JSONObject();
        final Message message = new Message();
        // The Message is kept so getParams reads its packet ID again from the same object whose ID
        // is stored in msgId and passed to DismissAsAdminGroup.
        final String msgId = message.getPacketID();
        StringRequest request = new StringRequest(Request.Method.POST, url, new Response.Listener<String>() {
            @Override
            public void onResponse(String response) {
                String finalResponse = CommonMethods.Decrypt(response);
                Logs.d("DismissResponse", "::" + finalResponse);
                if (progressDialog != null) {
                    if (progressDialog.isShowing())
                        progressDialog.dismiss();
                }
                try {
                    JSONObject respObj = new JSONObject(finalResponse);
                    if (respObj.has("status") && CommonMethods.ConvertParseInteger(respObj, "status") != 0) {
                        CommonMethods.DismissAsAdminGroup(context, groupid, msgId, contact.getUsername());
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

                if (progressDialog != null) {
                    if (progressDialog.isShowing())
                        progressDialog.dismiss();
                }
                Toast.makeText(context, "Failed to dismiss as admin.Please Try Again", Toast.LENGTH_LONG).show();
            }
        }) {
            @Override
            protected Map<String, String> getParams() {
                final Map<String, String> params = new HashMap<String, String>();
                params.put("groupid", groupid);
                params.put("username", contact.getUsername());
                params.put("owner", userInfoPreferences.GetUserName());
                params.put("msg_id", message.getPacketID());
                return params;
            }
        };
        // Single attempt with a 60-second timeout, as in the other two calls.
        request.setRetryPolicy(new DefaultRetryPolicy(60000, 0, 1.0f));

        // on below line we are adding our
        // request to request queue.
        requestQueue.add(request);
    }

    public void onPhoneCall(final Context context, final String Username) {
        // Offers audio or video. The choice goes to MainPermissionActivity.instance() with the
        // display name from contactExists, the username and 0. The dialog is kept in
        // phoneCallAlert and can be cancelled.
        CharSequence[] items = {"Audio call", "Video call"};

        AlertDialog.Builder builder = new AlertDialog.Builder(GroupProfile.this);
        builder.setTitle("");
        builder.setItems(items, new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int which) {
                if(which == 0) {
                    MainPermissionActivity.instance().AudioCallBack(CommonMethods.contactExists(Username, context), Username, 0);
                } else if (which == 1) {
                    MainPermissionActivity.instance().VideoCallBack(CommonMethods.contactExists(Username, context), Username, 0);
                }
            }
        });
        builder.setCancelable(true);
        phoneCallAlert = builder.create();
        phoneCallAlert.show();
    }

}
