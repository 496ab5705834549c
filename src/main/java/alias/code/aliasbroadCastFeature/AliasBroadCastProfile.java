/*
 * Shows one broadcast list, found by the "username" intent extra, and lets the user manage it. On
 * each resume it reads the list's row from AliasDB, parses the member JSON held in column 2 with
 * Gson into GroupMembers, sorts the members and binds them to a BroadcastMembersAdapter that is
 * given this activity as its IGroupProfile. OnMemberListener opens a per-member menu to call,
 * view, chat with or remove that member; removal rewrites the stored JSON and reloads the list.
 * Scrolling fades the toolbar in and shifts the header image. Other controls delete the whole
 * list, open the member picker, or open AliasNewBroadcast in rename mode.
 */
package alias.code.aliasbroadCastFeature;

import adapter.GroupParticipantAdapter;

import alias.code.AliasHomeActivity;
import alias.code.activity.AliasAddMoreMembersToGroup;
import alias.code.activity.AliasChatWindow;
import alias.code.activity.AliasContactProfile;
import alias.code.aliasbroadCastFeature.aliasBroadCastContent.BroadcastMembersAdapter;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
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
import android.view.MenuInflater;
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
import java.util.Comparator;
import java.util.List;

import model.GroupMembers;

import net.calbenor.BaseActivity;
import net.calbenor.MainPermissionActivity;
import net.calbenor.R;

import org.jivesoftware.smack.packet.Message;
import org.json.JSONArray;
import org.json.JSONException;

import preferences.UserInfoPreferences;

import sql.AliasDB;

import util.CommonMethods;
import util.Constants;
import util.Logs;

/**
 * Scroll callbacks drive the toolbar fade, and the IGroupProfile callbacks handle member taps; the
 * other IGroupProfile methods are left empty here.
 */
public class AliasBroadCastProfile extends BaseActivity implements ObservableScrollViewCallbacks, IGroupProfile {
    private ObservableScrollView mScrollView;
    TextView name;
    TextView status;
    TextView phone;
    ImageView image;
    UserInfoPreferences userInfoPreferences;
    /**
     * Read from the "username" extra near the end of onCreate; the click listeners set up earlier
     * read it only when tapped, and onResume runs after onCreate, so it is set before the first
     * query.
     */
    String GroupID;
    GroupParticipantAdapter adapter;
    /**
     * Rebuilt by GetGroupMember; menu positions passed to OnMemberListener and Options are indexes
     * into this list.
     */
    ArrayList<GroupMembers> contacts;
    AliasDB db;
    LinearLayout exit_group;
    Toolbar toolbar;
    RecyclerView recyclerView;
    LinearLayoutManager lManager;
    private Message message;

    AlertDialog phoneCallAlert;

    /**
     * Static so the view can be reached without a reference to this activity; onDestroy clears it
     * only when it still belongs to this instance.
     */
    public static LinearLayout addmembers;
    private BroadcastMembersAdapter contactAdapter;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.alias_broadcast_profile);


        /**
         * Adding support to change the color of the status bar for lollipop devices
         */
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            Window window = getWindow();
            window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
            window.clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
            // finally change the color
            window.setStatusBarColor(ContextCompat.getColor(this, R.color.colorPrimaryDarkAlias));
        }

        userInfoPreferences = new UserInfoPreferences(this);

        recyclerView = (RecyclerView) findViewById(R.id.recycler_view);

        exit_group = (LinearLayout) findViewById(R.id.exitgroup);
        
        // Asks for confirmation, then deletes the list by GroupID and returns to
        // AliasHomeActivity; CLEAR_TOP removes any screens above an existing home instance, and
        // finish() closes this profile, whose list no longer exists.
        exit_group.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                android.app.AlertDialog alertDialog = new android.app.AlertDialog.Builder(
                        AliasBroadCastProfile.this).create();

                // Setting Dialog Message
                alertDialog.setMessage("Are you sure you want to delete this list?");

                alertDialog.setButton("Delete", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialogInterface,
                                        int which) {

                        dialogInterface.dismiss();
                        AliasDB
                                .getInstance(AliasBroadCastProfile.this)
                                .deleteBroadCast(GroupID);

                        Intent intent = new Intent(AliasBroadCastProfile.this, AliasHomeActivity.class);
                        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
                        startActivity(intent);
                        finish();

                    }
                });

                alertDialog.setButton2("Cancel", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialogInterface,
                                        int which) {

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
        // The toolbar starts fully transparent so the header image shows through; onScrollChanged
        // raises its alpha as the page scrolls.
        mToolbarView.setBackgroundColor(ScrollUtils.getColorWithAlpha(0, getResources().getColor(R.color.colorPrimary)));

        mScrollView = (ObservableScrollView) findViewById(R.id.scroll);
        mScrollView.setScrollViewCallbacks(this);


        getSharedPreferences("user_info", 0);
        addmembers = (LinearLayout) findViewById(R.id.addmembers);
        addmembers.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent intent = new Intent(getApplicationContext(), AliasAddMoreMembersToGroup.class);

                // The list id travels under the "username" key, with this class's name under
                // "className".
                intent.putExtra("username", GroupID);
                intent.putExtra("className", AliasBroadCastProfile.class.getName());
                startActivity(intent);
            }
        });


        db = AliasDB.getInstance(this);
        GroupID = getIntent().getStringExtra("username");
        //The image which needs to be loaded
        image = (ImageView) findViewById(R.id.image);

        status = (TextView) findViewById(R.id.status);

        // Used as the scroll distance over which the toolbar goes from clear to opaque.
        mParallaxImageHeight = getResources().getDimensionPixelSize(R.dimen.parallax_image_height);
    }


    @Override
    protected void onResume() {

        // Reloading on every resume shows member changes written to the database while another
        // screen was in front.
        GetGroupMember();
        super.onResume();
    }

    @Override
    protected void onDestroy() {
        if (addmembers != null && addmembers.getContext() == this) {
            addmembers = null;
        }
        super.onDestroy();
    }

    /**
     * Column 1 of the broadcast row becomes the toolbar title, and column 2 holds the members as a
     * JSON array. If there is no row, the array stays empty and an empty list is shown. Any
     * failure, such as unparsable JSON, is logged and leaves the previous adapter in place.
     */
    private void GetGroupMember() {
        try {
            Cursor data = db.getBroadcastData(GroupID);
            JSONArray jsonArray = new JSONArray();
            if (data != null) {
                try {
                    if (data.moveToFirst()) {
                        getSupportActionBar().setTitle(data.getString(1));
                        jsonArray = new JSONArray((data.getString(2)));
                    }
                } finally {
                    if (data != null) data.close();
                }
            }

            if (data != null) data.close();
            Type listType = new TypeToken<List<GroupMembers>>() {
            }.getType();
            // Writing the org.json array back to text lets Gson map each object onto GroupMembers;
            // an empty array gives an empty list.
            contacts = new Gson().fromJson(jsonArray.toString(), listType);
            // Members are ordered by comparing the values CommonMethods.contactExists returns for
            // their usernames.
            Collections.sort(contacts, new compare());
            lManager.setOrientation(LinearLayoutManager.VERTICAL);
            recyclerView.setLayoutManager(lManager);
            // A new adapter is built on every reload, with this activity as its listener.
            contactAdapter = new BroadcastMembersAdapter(AliasBroadCastProfile.this, contacts, this);
            recyclerView.setAdapter(contactAdapter);
        } catch (Exception e) {
            Logs.e("y", "o", e);
        }
    }

    @Override
    protected void onRestoreInstanceState(Bundle savedInstanceState) {
        super.onRestoreInstanceState(savedInstanceState);
        // Reapplies the toolbar alpha and image offset for the restored scroll position.
        onScrollChanged(mScrollView.getCurrentScrollY(), false, false);
    }

    private View mToolbarView;
    private View mImageView;
    private int mParallaxImageHeight;

    @Override
    public void onScrollChanged(int scrollY, boolean firstScroll, boolean dragging) {
        final int baseColor = getResources().getColor(R.color.colorPrimary);
        // Alpha is the scrolled fraction of the parallax height, capped at 1; with a height of 400
        // px, scrollY 200 gives 0.5, and scrollY 600 gives min(1, 1.5) = 1, a fully opaque
        // toolbar.
        final float alpha = Math.min(1, (float) scrollY / mParallaxImageHeight);
        mToolbarView.setBackgroundColor(ScrollUtils.getColorWithAlpha(alpha, baseColor));
        // The image moves at half the scroll speed; the integer division turns scrollY 201 into a
        // 100 px shift.
        ViewHelper.setTranslationY(mImageView, scrollY / 2);
    }

    @Override
    public void onDownMotionEvent() {

    }

    @Override
    public void onUpOrCancelMotionEvent(ScrollState scrollState) {

    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // The create item opens AliasNewBroadcast with the row id, the current name and an "edit"
        // extra, so it runs in rename mode; if no row is found, no extras are added and it opens
        // in create mode. Up finishes, and every other item also finishes before falling through
        // to super.
        switch (item.getItemId()) {
            case R.id.create:
                Intent intent = new Intent(getApplicationContext(), AliasNewBroadcast.class);
                Cursor data = db.getBroadcastData(GroupID);
                if (data != null) {
                    try {
                        if (data.moveToFirst()) {
                            intent.putExtra("id", data.getString(0));
                            intent.putExtra("name", data.getString(1));
                            intent.putExtra("edit", "edit");
                        }
                    } finally {
                        if (data != null) data.close();
                    }
                }

                if (data != null) data.close();
                startActivity(intent);
                return true;
            case android.R.id.home:
                finish();
                return true;
            default:
                finish();
                break;
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        MenuInflater menuInflater = getMenuInflater();
        menuInflater.inflate(R.menu.group_profile, menu);
        return super.onCreateOptionsMenu(menu);
    }

    @Override
    public void OnMuteListener() {

    }

    @Override
    public void OnMemberListener(int which) {
        // The current user's own entry, matched by username, gets no menu.
        if (!contacts.get(which).getUsername().equals(userInfoPreferences.GetUserName())) {
            // The order of these labels must match the 0–3 cases in Options.
            String options[] = new String[]{"Call " + contacts.get(which).getAliasName(), "View " + contacts.get(which).getAliasName(), "Message " + contacts.get(which).getAliasName(), "Remove " + contacts.get(which).getAliasName()};
            Options(options, which);
        }
    }


    /**
     * Maps the chosen menu index to an action on the member at pos, which is captured when the
     * menu is built.
     */
    public void Options(final CharSequence[] options, final int pos) {

        android.app.AlertDialog.Builder builder = new android.app.AlertDialog.Builder(this);
        builder.setItems(options, new DialogInterface.OnClickListener() {

            @Override
            public void onClick(DialogInterface dialogInterface, int which) {
                Logs.e("which", "" + which);
                switch (which) {
                    case 0:
                        onPhoneCall(AliasBroadCastProfile.this, contacts.get(pos).getUsername());
                        break;
                    case 1:

                        Intent intent = new Intent(AliasBroadCastProfile.this, AliasContactProfile.class);
                        intent.putExtra("username", contacts.get(pos).getUsername());
                        startActivity(intent);

                        break;
                    case 2:

                        Intent intent1 = new Intent(AliasBroadCastProfile.this, AliasChatWindow.class);
                        // Opens a one-to-one chat, filled in from the member's username, status,
                        // image URL and hashtag along with Constants.VERIFY_CONTACTS.
                        CommonMethods.SetNormalChatBundle(intent1, contacts.get(pos).getUsername(), contacts.get(pos).getStatus(), contacts.get(pos).getImage_url(), contacts.get(pos).getHashTag(), Constants.VERIFY_CONTACTS);

                        startActivity(intent1);
                        break;
                    case 3:

                        // The confirmation text formats R.string.remove_from_group with the
                        // member's alias name and the word "Broadcast".
                        new android.app.AlertDialog.Builder(AliasBroadCastProfile.this)
                                .setTitle("")
                                .setMessage(String.format(getResources()
                                                .getString(R.string.remove_from_group),
                                        contacts.get(pos)
                                                .getAliasName(), "Broadcast"))
                                .setPositiveButton("ok", new DialogInterface.OnClickListener() {

                                    // JSONArray.remove exists only from API 19, hence the KitKat
                                    // requirement.
                                    @Override
                                    @RequiresApi(api = Build.VERSION_CODES.KITKAT)
                                    public void onClick(DialogInterface dialog, int which) {

                                        // Works on the stored JSON rather than on contacts. It
                                        // drops the entry whose username matches the chosen
                                        // member, saves the array with UpdateBroadcastlist, and
                                        // then reloads the list through GetGroupMember.
                                        AliasDB aliasDB = AliasDB.getInstance(AliasBroadCastProfile.this);
                                        Cursor groupData = aliasDB.getBroadcastData(GroupID);
                                        if (groupData != null) {
                                            try {
                                                if (groupData.moveToFirst()) {
                                                    JSONArray jsonArray = new JSONArray(groupData.getString(2));

                                                    for (int i = 0; i < jsonArray.length(); i++) {
                                                        if (jsonArray.getJSONObject(i).getString("username").equals(contacts.get(pos).getUsername()))
                                                            jsonArray.remove(i);
                                                    }
                                                    aliasDB.UpdateBroadcastlist(GroupID, jsonArray.toString());
                                                    GetGroupMember();
                                                }
                                            } catch (JSONException e) {
                                                e.printStackTrace();

                                            } finally {
                                                if (groupData != null) groupData.close();
                                            }
                                        }

                                        if (groupData != null) groupData.close();
                                    }
                                })
                                .setNegativeButton("Cancel", new DialogInterface.OnClickListener() {
                                    @Override
                                    public void onClick(DialogInterface dialog, int which) {
                                    }
                                })
                                .show();
                        break;
                }

            }
        });

        builder.show();
    }


    @Override
    public void OnDeleteListener(String groupName) {

    }

    @Override
    public void OnReportSpamListener(String groupName) {

    }

    /**
     * Offers audio (index 0) or video (index 1). Either choice goes to
     * MainPermissionActivity.instance() with the contactExistsAlias result for the username, the
     * username itself and 1. The dialog is kept in phoneCallAlert.
     */
    public void onPhoneCall(Context context, String Username) {
        final CharSequence[] chars = {"Audio call", "Video call"};
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setTitle("");
        builder.setItems(chars, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                if (which == 0) {
                    MainPermissionActivity.instance().AudioCallBack(CommonMethods.contactExistsAlias(Username, context),
                            Username, 1);
                } else if (which == 1) {
                    MainPermissionActivity.instance().VideoCallBack(CommonMethods.contactExistsAlias(Username, context),
                            Username, 1);
                }
            }
        });
        builder.setCancelable(true);
        phoneCallAlert = builder.create();
        phoneCallAlert.show();
    }

    @Override
    public void OnExitListener(String groupName) {

    }

    /**
     * Each comparison runs two contactExists lookups using the application context, one per
     * member.
     */
    class compare implements Comparator<GroupMembers> {
        @Override
        public int compare(GroupMembers i1, GroupMembers i2) {
            return CommonMethods.contactExists(i1.getUsername(), AliasBroadCastProfile.this.getApplicationContext())
                    .compareTo(CommonMethods.contactExists(i2.getUsername(), AliasBroadCastProfile.this.getApplicationContext()));
        }
    }
}
