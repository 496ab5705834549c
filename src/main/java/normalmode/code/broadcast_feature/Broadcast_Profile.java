/*
 * Shows one broadcast list's members, loaded from the local database row for the id passed in the
 * "username" extra, and lets the user rename, delete or extend the list and act on single members.
 * onResume registers a receiver for the "addmore" action and rebuilds the member list, and onPause
 * unregisters it, so the two must stay paired. The member JSON in column 2 of the row is parsed
 * into the shared contacts list. That list's sorted order gives the positions used by the member
 * menu, both removal paths and the receiver. Scroll callbacks fade the toolbar in and shift the
 * header image at half speed.
 */
package normalmode.code.broadcast_feature;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.database.Cursor;
import android.os.Build;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.annotation.RequiresApi;
import android.support.v4.content.ContextCompat;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.Toolbar;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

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
import java.util.Date;
import java.util.List;

import model.GroupMembers;

import net.calbenor.BaseActivity;
import net.calbenor.ChatWindow;
import net.calbenor.HomeActivity;
import net.calbenor.MainPermissionActivity;
import net.calbenor.R;

import normalmode.code.activity.AddMoreMembersToGroup;
import normalmode.code.activity.ContactProfile;
import normalmode.code.broadcast_feature.broadcast_content.BroadcastMembersAdapter;

import org.jivesoftware.smack.packet.Message;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import preferences.UserInfoPreferences;

import sql.DB;

import util.CommonMethods;
import util.Constants;
import util.ContactCompare;
import util.Logs;
import util.xmppservice;

/**
 * Serves as both the scroll callback target and the IGroupProfile listener that the member adapter
 * calls when a row is tapped.
 */
public class Broadcast_Profile extends BaseActivity implements ObservableScrollViewCallbacks, IGroupProfile {

    /**
     * Header image that onScrollChanged moves down by half the scroll distance.
     */
    private View mImageView;

    /**
     * Toolbar whose background alpha follows the scroll position; it starts fully transparent.
     */
    private View mToolbarView;

    /**
     * Scroll distance in pixels at which the toolbar becomes fully opaque, read from the
     * parallax_image_height dimension.
     */
    private int mParallaxImageHeight;

    private ObservableScrollView mScrollView;
    LinearLayout exit_group;
    LinearLayout addmembers;
    /**
     * Key of the broadcast row in the local database, read from the "username" extra in onCreate
     * and used by every database lookup here.
     */
    String GroupID;
    ImageView image;
    TextView status;
    /**
     * Members parsed from the row and sorted by ContactCompare; adapter positions and the
     * "position" extra index into this list, so it must be rebuilt whenever the row changes. It
     * stays null until GetGroupMember finds the row.
     */
    ArrayList<GroupMembers> contacts;
    RecyclerView recyclerView;
    LinearLayoutManager lManager;
    private BroadcastMembersAdapter contactAdapter;
    UserInfoPreferences userInfoPreferences;
    TextView totalpaticients;
    /**
     * Created only to supply a fresh packet id for the saved removal notice.
     */
    private Message message;

    /**
     * Handles "addmore" broadcasts registered in onResume; an intent without extras is ignored.
     */
    BroadcastReceiver receiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {

            final Bundle bundle = intent.getExtras();
            if (bundle != null) {
                Broadcast_Profile.this.runOnUiThread(new Runnable() {
                    public void run() {
                        DB db = DB.getInstance(Broadcast_Profile.this);
                        // Reads the row again rather than relying on the list currently on screen.
                        Cursor cursor = db.getBroadcastData(GroupID);
                        try {
                            if (cursor != null) {
                                if (cursor.moveToFirst()) {
                                    try {
                                        // The "position" extra indexes the sorted contacts list,
                                        // not the raw JSON array, so the match below is made by
                                        // username.
                                        int groupposition = bundle.getInt("position");

                                        JSONArray array = new JSONArray(cursor.getString(2));
                                        Broadcast_Profile.this.getSharedPreferences("user_info", Context.MODE_PRIVATE).getString("username", "");
                                        Logs.e("json before operation", "" + array);
                                        boolean hasadmin = false;
                                        // Drops entries whose username equals the chosen member.
                                        // JSONArray.remove needs API 19, so below that nothing is
                                        // removed, but the notice is still sent.
                                        for (int i = 0; i < array.length(); i++) {
                                            JSONObject object = array.getJSONObject(i);
                                            if (object.getString("username").equals(contacts.get(groupposition).getUsername())) {
                                                if (object.has("isAdmin")) {
                                                    hasadmin = true;
                                                }
                                                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
                                                    array.remove(i);
                                                }
                                            }
                                        }

                                        // If the removed entry had an isAdmin key, the role passes
                                        // to whichever member is now first. For example, removing
                                        // admin A from [A, B, C] leaves [B, C] with B marked
                                        // admin; an empty array gets no admin.
                                        if (hasadmin) {
                                            if (array.length() > 0) {
                                                JSONObject objectadmin = array.getJSONObject(0);
                                                objectadmin.put("isAdmin", true);
                                            }
                                        }

                                        // The notice's subject carries the member JSON as it was
                                        // read, members carries the array after removal, from is
                                        // the removed member and to is the list name from column
                                        // 1.
                                        JSONObject m_jobj = new JSONObject();


                                        try {

                                            m_jobj.put("message", "Member Removed From  Group");
                                            m_jobj.put("type", "TEXT");
                                            m_jobj.put("subject", cursor.getString(2));
                                            m_jobj.put("from", contacts.get(groupposition).getUsername());
                                            m_jobj.put("msg_type", "6");
                                            m_jobj.put("to", cursor.getString(1));
                                            m_jobj.put("date", new Date().getTime());
                                            m_jobj.put("members", array.toString());
                                            // The chat object is found by the list name's index in
                                            // xmppservice.groups, so the multi array must follow
                                            // the same order. A name missing from groups gives -1,
                                            // and the exception that follows is only logged.
                                            int pos = xmppservice.groups.indexOf(cursor.getString(1));
                                            xmppservice.multi[pos].sendMessage(m_jobj.toString());
                                            message = new Message();
                                            // The notice is stored as an outgoing group chat under
                                            // the new packet id, and then the stored member JSON
                                            // is replaced with the reduced array.
                                            db.SaveMessage(Constants.GROUPCHATS, message.getPacketID(), cursor.getString(1), m_jobj.toString(), true, "1", "0");
                                            db.updateMembers(cursor.getString(1), array.toString());
                                            finish();
                                        } catch (Exception e) {
                                            Logs.e("e", "e", e);
                                        }
                                    } catch (Exception e) {
                                        Logs.e("ui", "e", e);
                                    }

                                    // Reached whether the send succeeded or not, so the screen
                                    // closes after any removal attempt once the row is found.
                                    try {
                                        finish();
                                    } catch (Exception e) {
                                        Logs.e("e", "e", e);
                                    }
                                }
                            }
                        } finally {
                            // Closed in finally so the cursor is released even when parsing or
                            // sending throws.
                            if (cursor != null) {
                                cursor.close();
                            }

                        }
                    }
                });
            }
        }
    };

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.broadcast_profile);
        // On API 21 and later the window draws the status bar itself, tinted with the dark primary
        // colour.
        if (Build.VERSION.SDK_INT >= 21) {
            Window window = getWindow();
            window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
            window.clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
            window.setStatusBarColor(ContextCompat.getColor(Broadcast_Profile.this, R.color.colorPrimaryDark));
        }
        userInfoPreferences = new UserInfoPreferences(this);
        recyclerView = (RecyclerView) findViewById(R.id.recycler_view);
        exit_group = (LinearLayout) findViewById(R.id.exitgroup);
        totalpaticients = (TextView) findViewById(R.id.totalpaticients);

        // Deleting asks for confirmation first. On confirm the row is deleted and HomeActivity is
        // started with CLEAR_TOP, which clears the activities above it, including this one.
        exit_group.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                final android.app.AlertDialog alertDialog = new android.app.AlertDialog.Builder(Broadcast_Profile.this).create();

                alertDialog.setMessage("Are you sure you want to delete this list?");


                alertDialog.setButton("Delete", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {

                        dialog.dismiss();

                        DB db = DB.getInstance(Broadcast_Profile.this);
                        db.deleteBroadCast(GroupID);


                        Intent intent = new Intent(Broadcast_Profile.this, HomeActivity.class);
                        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
                        startActivity(intent);
                        finish();

                    }
                });

                // The Cancel handler is empty because the dialog dismisses itself when a button is
                // pressed.
                alertDialog.setButton2("Cancel", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {

                    }
                });

                alertDialog.show();

            }

        });
        lManager = new LinearLayoutManager(this);
        setSupportActionBar((Toolbar) findViewById(R.id.toolbar));


        mImageView = findViewById(R.id.image);
        mToolbarView = findViewById(R.id.toolbar);
        setSupportActionBar((Toolbar) mToolbarView);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setDisplayShowHomeEnabled(true);

        // Alpha 0 keeps the toolbar fully transparent until the first scroll callback.
        mToolbarView.setBackgroundColor(ScrollUtils.getColorWithAlpha(0, getResources().getColor(R.color.colorPrimary)));

        mScrollView = (ObservableScrollView) findViewById(R.id.scroll);
        mScrollView.setScrollViewCallbacks(this);
        getSharedPreferences("user_info", MODE_PRIVATE);
        addmembers = (LinearLayout) findViewById(R.id.addmembers);
        // GroupID is read when the button is clicked, not when the listener is set, so it already
        // holds the value assigned below.
        addmembers.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View searchView) {

                Intent intent = new Intent(getApplicationContext(), AddMoreMembersToGroup.class);
                intent.putExtra("username", GroupID);
                intent.putExtra("className", Broadcast_Profile.class.getName());
                startActivity(intent);
            }
        });

        // Everything that uses this id runs later, in onResume or in click handlers, so assigning
        // it at the end of onCreate is enough.
        GroupID = getIntent().getStringExtra("username");
        image = (ImageView) findViewById(R.id.image);
        status = (TextView) findViewById(R.id.status);
        mParallaxImageHeight = getResources().getDimensionPixelSize(R.dimen.parallax_image_height);
    }

    @Override
    protected void onPause() {
        super.onPause();
        // Matches the registration in onResume, because each pause follows a resume.
        unregisterReceiver(receiver);
    }

    @Override
    protected void onResume() {
        // Reloading on each resume picks up members added in AddMoreMembersToGroup and a name
        // changed in NewBroadcast, since the title also comes from the row.
        CommonMethods.RegisterReceiver(this, receiver, new IntentFilter("addmore"));
        GetGroupMember();
        super.onResume();
    }


    /**
     * Reads the row for GroupID, sets the title from column 1 and converts the column 2 JSON into
     * contacts with Gson, using a TypeToken for List<GroupMembers>. A new adapter is attached on
     * each call, so calling it after any database change fully refreshes the list. If no row is
     * found, contacts and the adapter are left as they were; malformed JSON is only printed.
     */
    void GetGroupMember() {
        JSONArray membersarray = new JSONArray();
        DB db = DB.getInstance(this);
        Cursor cursor = db.getBroadcastData(GroupID);
        try {
            if (cursor != null) {
                if (cursor.moveToFirst()) {
                    getSupportActionBar().setTitle(cursor.getString(1));

                    try {
                        membersarray = new JSONArray(cursor.getString(2));
                        Type type = new TypeToken<List<GroupMembers>>() {
                        }.getType();
                        contacts = new Gson().fromJson(membersarray.toString(), type);
                        Collections.sort(contacts, new ContactCompare(this));
                        lManager.setOrientation(LinearLayoutManager.VERTICAL);
                        recyclerView.setLayoutManager(lManager);
                        contactAdapter = new BroadcastMembersAdapter(this, contacts, this);
                        recyclerView.setAdapter(contactAdapter);
                        // Shows the count against the fixed limit; for example, 3 members with a
                        // limit of 50 would read "3 OF 50".
                        totalpaticients.setText(contacts.size() + " OF " + Constants.GROUP_LIMIT);
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }

                }
            }
        } finally {
            if (cursor != null) {
                cursor.close();
            }

        }
    }


    @Override
    protected void onRestoreInstanceState(Bundle savedInstanceState) {
        super.onRestoreInstanceState(savedInstanceState);
        // Reapplies the toolbar tint and image offset for the restored scroll position, so they
        // match it instead of the transparent start state.
        onScrollChanged(mScrollView.getCurrentScrollY(), false, false);
    }

    /**
     * For example, if the dimension is 300 px, scrollY 150 gives alpha 0.5 and moves the image 75
     * px. From 300 onward the toolbar stays opaque while the image keeps moving. scrollY / 2 is
     * integer division, so 151 also gives 75.
     */
    @Override
    public void onScrollChanged(int scrollY, boolean firstScroll, boolean dragging) {
        int baseColor = getResources().getColor(R.color.colorPrimary);
        float alpha = Math.min(1, (float) scrollY / mParallaxImageHeight);
        mToolbarView.setBackgroundColor(ScrollUtils.getColorWithAlpha(alpha, baseColor));
        ViewHelper.setTranslationY(mImageView, scrollY / 2);
    }

    @Override
    public void onDownMotionEvent() {
    }

    @Override
    public void onUpOrCancelMotionEvent(ScrollState scrollState) {
    }

    /**
     * Up finishes, and the create item opens NewBroadcast in edit mode with the row's id and name.
     * Any other item also finishes and then falls through to the superclass.
     */
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {

        switch (item.getItemId()) {

            case android.R.id.home:
                finish();
                return true;
            case R.id.create:
                Intent intent = new Intent(getApplicationContext(), NewBroadcast.class);
                DB db = DB.getInstance(this);
                Cursor cursor = db.getBroadcastData(GroupID);
                // If the row no longer exists, nothing is started, but the event is still reported
                // as handled.
                try {
                    if (cursor != null) {
                        if (cursor.moveToFirst()) {
                            Logs.e("id", cursor.getString(0));
                            intent.putExtra("id", cursor.getString(0));
                            intent.putExtra("name", cursor.getString(1));
                            intent.putExtra("edit", "edit");
                            startActivity(intent);
                        }
                    }

                } finally {
                    if (cursor != null) {
                        cursor.close();
                    }
                }

                return true;
            default:
                finish();
                break;
        }

        return super.onOptionsItemSelected(item);
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.group_profile, menu);
        return super.onCreateOptionsMenu(menu);
    }

    @Override
    public void OnMuteListener() {

    }

    @Override
    public void OnReportSpamListener(String from) {

    }

    @Override
    public void OnExitListener(String packetId) {

    }

    /**
     * Tapping your own entry does nothing. Other members get a menu whose four labels use the name
     * returned by contactExists, and Options handles the chosen index.
     */
    @Override
    public void OnMemberListener(final int position) {

        if (!contacts.get(position).getUsername().equals(userInfoPreferences.GetUserName()))
            Options(new CharSequence[]{"Call " + CommonMethods.contactExists(contacts.get(position).getUsername(), this),
                            "View " + CommonMethods.contactExists(contacts.get(position).getUsername(), this),
                            "Message " + CommonMethods.contactExists(contacts.get(position).getUsername(), this),
                            "Remove " + CommonMethods.contactExists(contacts.get(position).getUsername(), this)}
                    , position);

    }

    @Override
    public void OnDeleteListener(String username) {

    }


    /**
     * Item indexes must follow the label order built in OnMemberListener: 0 call, 1 profile, 2
     * chat, 3 remove. position indexes contacts.
     */
    public void Options(CharSequence[] items, final int position) {
        android.app.AlertDialog.Builder builder = new android.app.AlertDialog.Builder(Broadcast_Profile.this);

        builder.setItems(items, new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int item) {
                Logs.e("which", "" + item);
                switch (item) {
                    case 0:
                        // Call
                        onPhoneCall(Broadcast_Profile.this, contacts.get(position).getUsername());

                        break;
                    case 1:
                        // View
                        Intent intent = new Intent(Broadcast_Profile.this, ContactProfile.class);
                        intent.putExtra("username", contacts.get(position).getUsername());
                        Broadcast_Profile.this.startActivity(intent);
                        break;
                    case 2:
                        // Message
                        Intent i1 = new Intent(Broadcast_Profile.this, ChatWindow.class);
                        CommonMethods.SetNormalChatBundle(i1, contacts.get(position).getUsername(),
                                contacts.get(position).getStatus(), contacts.get(position).getImage_url()
                                , contacts.get(position).getHashTag(), Constants.VERIFY_CONTACTS);
                        Broadcast_Profile.this.startActivity(i1);
                        break;
                    // Unlike the receiver, this path only edits the local row: it sends no notice
                    // and does not hand over an admin flag, and it reloads the list through
                    // GetGroupMember afterwards.
                    case 3:
                        // remove
                        final String user = CommonMethods.contactExists(contacts.get(position).getUsername(), Broadcast_Profile.this);
                        new android.app.AlertDialog.Builder(Broadcast_Profile.this)
                                .setTitle("")
                                .setMessage(String.format(Broadcast_Profile.this.getResources()
                                        .getString(R.string.remove_from_group), user, "Broadcast"))
                                .setPositiveButton("ok", new DialogInterface.OnClickListener() {
                                    @Override
                                    @RequiresApi(api = Build.VERSION_CODES.KITKAT)
                                    public void onClick(DialogInterface dialog, int whichButton) {
                                        DB db = DB.getInstance(Broadcast_Profile.this);
                                        Cursor cursor = db.getBroadcastData(GroupID);
                                        try {
                                            if (cursor != null) {
                                                if (cursor.moveToFirst()) {
                                                    try {
                                                        JSONArray array = new JSONArray(cursor.getString(2));
                                                        for (int i = 0; i < array.length(); i++) {
                                                            JSONObject object = array.getJSONObject(i);
                                                            if (object.getString("username").equals(contacts.get(position).getUsername())) {
                                                                array.remove(i);
                                                            }
                                                        }
                                                        db.UpdateBroadcastlist(GroupID, array.toString());
                                                        GetGroupMember();
                                                    } catch (JSONException e) {
                                                        e.printStackTrace();
                                                    }

                                                }
                                            }
                                        } finally {
                                            if (cursor != null) {
                                                cursor.close();
                                            }

                                        }


                                    }
                                })
                                .setNegativeButton("Cancel", new DialogInterface.OnClickListener() {
                                    @Override
                                    public void onClick(DialogInterface dialog, int which) {
                                        // Nothing
                                    }
                                }).show();
                        break;
                }


            }

        });
        builder.show();

    }

    AlertDialog phoneCallAlert;

    /**
     * Offers an audio or a video call. Either choice passes the display name and the username,
     * with 0 as the last argument, to the matching callback on the MainPermissionActivity
     * instance. The dialog is kept in phoneCallAlert and can be cancelled with back or an outside
     * tap.
     */
    public void onPhoneCall(final Context context, final String username) {

        final CharSequence[] items = new CharSequence[]{"Audio call", "Video call"};

        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setTitle("");
        builder.setItems(items, new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int which) {

                if (which == 0) {
                    MainPermissionActivity.instance().AudioCallBack(CommonMethods.contactExists(username, context), username, 0);
                } else if (which == 1) {
                    MainPermissionActivity.instance().VideoCallBack(CommonMethods.contactExists(username, context), username, 0);
                }

            }
        });
        builder.setCancelable(true);
        phoneCallAlert = builder.create();
        phoneCallAlert.show();

    }


}
