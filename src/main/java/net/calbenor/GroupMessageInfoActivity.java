/*
 * Shows the detail screen for one group message: a preview of the message on top, then a "read by"
 * card and a "delivered to" card built from the message's receipt data for each member. onCreate
 * takes the message passed in the intent and uses its JSON "type" to pick a wrapper that builds
 * the preview. It then re-reads the same message from the database by id and hands that copy to
 * MessageInfoMethod. MessageInfoMethod walks the receipt array and appends one row per member
 * through AddReadByMethod or AddDeliveredToMethod, then adds "remaining" count lines based on how
 * many rows each list already holds.
 */
package net.calbenor;

import android.database.Cursor;
import android.graphics.Color;
import android.os.Build;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.content.ContextCompat;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.CardView;
import android.support.v7.widget.Toolbar;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import model.Chats;
import model.GroupMembers;

import normalmode.code.groupchat_content.ChatAudioWrapper;
import normalmode.code.groupchat_content.ChatContactWrapper;
import normalmode.code.groupchat_content.ChatFileWrapper;
import normalmode.code.groupchat_content.ChatImageWrapper;
import normalmode.code.groupchat_content.ChatLocationWrapper;
import normalmode.code.groupchat_content.ChatTextWrapper;
import normalmode.code.groupchat_content.ChatVideoWrapper;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import preferences.UserInfoPreferences;

import sql.DB;

import util.CommonMethods;
import util.Constants;
import util.DateFormats;
import util.Logs;
import util.Webservices;

/**
 * The views are looked up once in onCreate and filled only by the row-adding methods.
 * MessageInfoMethod's child counts rely on llReadyBy and llDeliveredTo holding nothing but the
 * rows added here.
 */
public class GroupMessageInfoActivity extends AppCompatActivity {
    LinearLayout llParent, llChild, llReadyBy, llDeliveredTo;
    CardView CardViewReadBy, CardViewDeliveredTo;
    UserInfoPreferences userInfoPreferences;

    Toolbar toolbar;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.group_activity_message_info);
        getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);
        // setStatusBarColor exists only from API 21. The color shows only after the window draws
        // the bar background and the translucent-status flag is cleared.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            Window window = getWindow();
            window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
            window.clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
            getWindow().setStatusBarColor(ContextCompat.getColor(GroupMessageInfoActivity.this, R.color.colorPrimaryDark));
        }
        userInfoPreferences = new UserInfoPreferences(this);

        toolbar = (Toolbar) findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);

        // The up arrow shown here is handled by onOptionsItemSelected, which closes the screen.
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setDisplayShowHomeEnabled(true);
        getSupportActionBar().setTitle(getResources().getString(R.string.message_info));
        toolbar.setTitleTextColor(Color.WHITE);

        llParent = (LinearLayout) findViewById(R.id.llParent);
        llChild = (LinearLayout) findViewById(R.id.llChild);
        llReadyBy = (LinearLayout) findViewById(R.id.llReadyBy);
        llDeliveredTo = (LinearLayout) findViewById(R.id.llDeliveredTo);
        CardViewReadBy = (CardView) findViewById(R.id.CardViewReadBy);
        CardViewDeliveredTo = (CardView) findViewById(R.id.CardViewDeliveredTo);
        llParent.setBackgroundResource(R.drawable.default_wallpaper);

        // The caller must put a Chats under "chatItem". This line and the database read below run
        // outside the try, so a missing extra is not caught.
        Chats mainchats = (Chats) getIntent().getSerializableExtra("chatItem");

        // The stored copy, not the intent copy, supplies the receipt data that MessageInfoMethod
        // reads.
        Chats chatItem = new DB(this).getSingleGroupMessages(mainchats.getMessageid());
        try {
            JSONObject messageObj = new JSONObject(mainchats.getMessage());

            // A missing "type" throws into the catch, so no preview is shown and MessageInfoMethod
            // is skipped. A type that matches no case adds no preview, but receipts are still
            // shown.
            switch (messageObj.getString("type")) {
                case "TEXT":
                    CommonMethods.MessageInformation(mainchats, userInfoPreferences.GetUserName());
                    ChatTextWrapper chatTextWrapper = new ChatTextWrapper();
                    llChild.addView(chatTextWrapper.ChatTextWrapper(mainchats, GroupMessageInfoActivity.this));
                    break;
                case "CONTACT":
                    CommonMethods.MessageInformation(mainchats, userInfoPreferences.GetUserName());
                    ChatContactWrapper chatContactWrapper = new ChatContactWrapper();
                    llChild.addView(chatContactWrapper.ChatContactWrapper(mainchats, GroupMessageInfoActivity.this));
                    break;
                case "LOCATION":
                    CommonMethods.MessageInformation(mainchats, userInfoPreferences.GetUserName());
                    ChatLocationWrapper chatLocationWrapper = new ChatLocationWrapper();
                    llChild.addView(chatLocationWrapper.ChatLocationWrapper(mainchats, GroupMessageInfoActivity.this));
                    break;
                case "AUDIO":
                    CommonMethods.MessageInformation(mainchats, userInfoPreferences.GetUserName());
                    // Only the presence of a "PTT" key matters here, not its value.
                    ChatAudioWrapper chatAudioWrapper = messageObj.has("PTT")?new ChatAudioWrapper(true):new ChatAudioWrapper(false);
                    llChild.addView(chatAudioWrapper.ChatAudioWrapper(mainchats, GroupMessageInfoActivity.this, 0));
                    break;
                case "IMAGE":
                    CommonMethods.MessageInformation(mainchats, userInfoPreferences.GetUserName());
                    ChatImageWrapper chatImageWrapper = new ChatImageWrapper();
                    llChild.addView(chatImageWrapper.ChatImageWrapper(mainchats, GroupMessageInfoActivity.this, 0));
                    break;
                case "VIDEO":
                    CommonMethods.MessageInformation(mainchats, userInfoPreferences.GetUserName());
                    ChatVideoWrapper chatVideoWrapper = new ChatVideoWrapper();
                    llChild.addView(chatVideoWrapper.ChatVideoWrapper(mainchats, GroupMessageInfoActivity.this, 0));
                    break;
                case "FILE":
                    CommonMethods.MessageInformation(mainchats, userInfoPreferences.GetUserName());
                    ChatFileWrapper chatFileWrapper = new ChatFileWrapper();
                    llChild.addView(chatFileWrapper.ChatFileWrapper(mainchats, GroupMessageInfoActivity.this, 0));
                    break;


            }
            // Runs only when the preview was built without throwing. A null stored copy also ends
            // in the catch below.
            MessageInfoMethod(chatItem);
        } catch (Exception ex) {
            Logs.e("x", "x", ex);
        }
    }

    private void MessageInfoMethod(Chats chats) {
        // Both cards start hidden. Each becomes visible only when a row or a "remaining" line is
        // added to it.
        CardViewReadBy.setVisibility(View.GONE);
        CardViewDeliveredTo.setVisibility(View.GONE);
        // Counts every receipt entry that belongs to another member, whether or not that member
        // has received the message.
        int remaining = 0;
        GetGroupMember(chats.getUsername());

        try {
            UserInfoPreferences preferences = new UserInfoPreferences(GroupMessageInfoActivity.this);
            JSONObject msgObj = new JSONObject(chats.getMessage());
            // A message without this array throws JSONException, which is swallowed at the end, so
            // both cards stay hidden.
            JSONArray msgInfo = msgObj.getJSONArray(Constants.MESSAGEINFO);
            for (int i = 0; i < msgInfo.length(); i++) {
                JSONObject infoObj = msgInfo.getJSONObject(i);
                // Each element is read as an object keyed by a username, and only its first key is
                // used. An empty object makes next() throw, which this method does not catch;
                // onCreate's catch logs it.
                String key = String.valueOf(infoObj.keys().next());

                if (infoObj.has(key)) {
                    // The current user's own entry is skipped, compared case-insensitively, and is
                    // not counted in remaining.
                    if (!key.equalsIgnoreCase(preferences.GetUserName())) {
                        remaining++;
                        JSONObject obj = infoObj.getJSONObject(key);
                        // A positive seen time puts the member in the read list only. Otherwise a
                        // positive delivery time puts them in the delivered list. With neither,
                        // the member is counted but gets no row, so each member appears in at most
                        // one list.
                        if (obj.has(Constants.SEENDATETIME)) {
                            if (CommonMethods.ConvertParsLong(obj, Constants.SEENDATETIME) > 0) {
                                CardViewReadBy.setVisibility(View.VISIBLE);
                                AddReadByMethod(key, obj);
                            } else if (obj.has(Constants.DELIVERYDATETIME)) {
                                if (CommonMethods.ConvertParsLong(obj, Constants.DELIVERYDATETIME) > 0) {
                                    CardViewDeliveredTo.setVisibility(View.VISIBLE);
                                    AddDeliveredToMethod(key, obj);
                                }
                            }
                        } else if (obj.has(Constants.DELIVERYDATETIME)) {
                            if (CommonMethods.ConvertParsLong(obj, Constants.DELIVERYDATETIME) > 0) {
                                CardViewDeliveredTo.setVisibility(View.VISIBLE);
                                AddDeliveredToMethod(key, obj);
                            }
                        }
                    }
                }
            }
            // Example: four other members, none seen, one delivered. The read card gets "4
            // remaining", and the delivered card holds one row, which is fewer than 4, so "3
            // remaining" is appended to it.
            if (llReadyBy.getChildCount() == 0) {
                AddNonReadByMethod(remaining + " " + getResources().getString(R.string.remaining));
                if (llDeliveredTo.getChildCount() == 0) {
                    AddNonDeliveredToMethod(remaining + " " + getResources().getString(R.string.remaining));
                } else if (llDeliveredTo.getChildCount() < remaining) {
                    int calculationRemaining = remaining - llDeliveredTo.getChildCount();
                    AddNonDeliveredToMethod(calculationRemaining + " " + getResources().getString(R.string.remaining));
                }
            } else if (llReadyBy.getChildCount() < remaining) {
                int calculationRemaining = remaining - llReadyBy.getChildCount();
                AddNonDeliveredToMethod(calculationRemaining + " " + getResources().getString(R.string.remaining));
            }
        } catch (JSONException e) {
        }
    }

    /**
     * Adds a plain text line in the divider color and reveals its card, even when the loop added
     * no rows.
     */
    private void AddNonReadByMethod(String remaining) {
        CardViewReadBy.setVisibility(View.VISIBLE);
        TextView t = new TextView(this);
        t.setTextColor(getResources().getColor(R.color.dividerColor));
        t.setText(remaining);
        t.setTextSize(14);
        llReadyBy.addView(t);
    }

    private void AddNonDeliveredToMethod(String remaining) {
        CardViewDeliveredTo.setVisibility(View.VISIBLE);
        TextView t = new TextView(this);
        t.setTextColor(getResources().getColor(R.color.dividerColor));
        t.setText(remaining);
        t.setTextSize(14);
        llDeliveredTo.addView(t);
    }

    /**
     * Builds one read-receipt row for the member named by key from that member's receipt object,
     * showing both the read time and the delivery time.
     */
    private void AddReadByMethod(String key, JSONObject obj) throws JSONException {
        View v = getLayoutInflater().inflate(R.layout.group_message_read_by_item, null);
        llReadyBy.addView(v);
        final TextView TextReadTime = (TextView) v.findViewById(R.id.TextReadTime);
        View view = v.findViewById(R.id.divider_view);
        // The count already includes the row just added, so the divider is made visible only for
        // the second and later rows.
        if (llReadyBy.getChildCount() > 1) {
            view.setVisibility(View.VISIBLE);
        }
        final TextView TextReadName = (TextView) v.findViewById(R.id.TextReadName);
        final TextView TextReadTimeMsg = (TextView) v.findViewById(R.id.TextReadTimeMsg);
        final TextView TextDeliverTime = (TextView) v.findViewById(R.id.TextDeliverTime);
        final ImageView profile = (ImageView) v.findViewById(R.id.profile);

        // The profile image address is the shared picture base with the username appended.
        CommonMethods.SetProfileImage(Webservices.pic_url + key, GroupMessageInfoActivity.this, profile);
        final LinearLayout llMainReadTime = (LinearLayout) v.findViewById(R.id.llMainReadTime);
        final LinearLayout llMainDeliverTime = (LinearLayout) v.findViewById(R.id.llMainDeliverTime);

        DateFormats mDateFormats = new DateFormats();
        // Shows whatever contactExists returns for the username.
        String displayName = CommonMethods.contactExists(key, GroupMessageInfoActivity.this);
        TextReadName.setText(displayName);
        if (obj.has(Constants.SEENDATETIME)) {
            long seenDateTime = CommonMethods.ConvertParsLong(obj, Constants.SEENDATETIME);
            if (seenDateTime > 0) {
                // new Date(long) treats the stored value as milliseconds since the epoch.
                TextReadTime.setText(mDateFormats.DisplayMessageDateTimeInfo(new Date(seenDateTime)));
                // Tapping the read-time line shows or hides the message line and the delivery line
                // together. The listener is attached only when a seen time exists.
                llMainReadTime.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        if (TextReadTimeMsg.getVisibility() == View.VISIBLE) {
                            TextReadTimeMsg.setVisibility(View.GONE);
                            llMainDeliverTime.setVisibility(View.GONE);
                        } else {
                            TextReadTimeMsg.setVisibility(View.VISIBLE);
                            llMainDeliverTime.setVisibility(View.VISIBLE);
                        }
                    }
                });
            } else {
                // Not reached from MessageInfoMethod, which calls this only with a positive seen
                // time.
                TextReadTime.setText("--");
            }
        }
        // The delivery time is filled in even while its line is collapsed, so expanding it needs
        // no further lookup.
        if (obj.has(Constants.DELIVERYDATETIME)) {
            long seenDateTime = CommonMethods.ConvertParsLong(obj, Constants.DELIVERYDATETIME);
            if (seenDateTime > 0) {
                TextDeliverTime.setText(mDateFormats.DisplayMessageDateTimeInfo(new Date(seenDateTime)));
            } else {
                TextDeliverTime.setText("--");
            }
        }

    }

    /**
     * Builds one delivery row for the member. Unlike read rows, it has no divider handling and no
     * tap toggle.
     */
    private void AddDeliveredToMethod(String key, JSONObject obj) throws JSONException {
        View v = getLayoutInflater().inflate(R.layout.group_message_delivery_item, null);
        llDeliveredTo.addView(v);
        final TextView TextDeliverTime = (TextView) v.findViewById(R.id.TextDeliverTime);
        final TextView TextReadName = (TextView) v.findViewById(R.id.TextReadName);
        final ImageView profile = (ImageView) v.findViewById(R.id.profile);

        CommonMethods.SetProfileImage(Webservices.pic_url + key, GroupMessageInfoActivity.this, profile);
        DateFormats mDateFormats = new DateFormats();
        String displayName = CommonMethods.contactExists(key, GroupMessageInfoActivity.this);
        TextReadName.setText(displayName);
        if (obj.has(Constants.DELIVERYDATETIME)) {
            long seenDateTime = CommonMethods.ConvertParsLong(obj, Constants.DELIVERYDATETIME);
            if (seenDateTime > 0) {
                TextDeliverTime.setText(mDateFormats.DisplayMessageDateTimeInfo(new Date(seenDateTime)));
            } else {
                TextDeliverTime.setText("--");
            }
        }

    }


    /**
     * Loads the group row for Username and returns its members other than the current user as
     * GroupMembers. It returns an empty list when no row is found.
     */
    public ArrayList<GroupMembers> GetGroupMember(String Username) {
        UserInfoPreferences preferences = new UserInfoPreferences(GroupMessageInfoActivity.this);
        DB db = DB.getInstance(GroupMessageInfoActivity.this);
        JSONArray jsMem = new JSONArray();
        Cursor c = db.getGroupData(Username);
        try {
            if (c != null) {
                if (c.moveToFirst()) {
                    try {
                        // Column index 4 of the group row holds the members as a JSON array. A
                        // parse error keeps the members collected before it.
                        JSONArray data = new JSONArray(c.getString(4));
                        for (int i = 0; i < data.length(); i++) {
                            JSONObject obj = data.getJSONObject(i);
                            if (!obj.getString("username").equalsIgnoreCase(preferences.GetUserName())) {
                                jsMem.put(obj);
                            }

                        }
                        Logs.e("Js", "::" + jsMem);
                    } catch (JSONException exd) {
                    }

                }
            }
        } finally {
            // The cursor is closed on every path, including when parsing fails.
            if (c != null) {
                c.close();
            }
        }
        Type stringStringMap = new TypeToken<List<GroupMembers>>() {
        }.getType();
        // Gson maps each kept member object onto a GroupMembers; an empty array gives an empty
        // list.
        return new Gson().fromJson(jsMem.toString(), stringStringMap);

    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        return super.onCreateOptionsMenu(menu);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
       // Every selected item, including the up arrow, closes the screen. No menu is inflated, so
       // the up arrow is the only item.
       finish();
        return super.onOptionsItemSelected(item);
    }
}
