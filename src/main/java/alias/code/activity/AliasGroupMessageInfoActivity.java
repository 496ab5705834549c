/*
 * Shows who in a group has read or received one message. The message arrives as a Chats extra; its
 * JSON "type" picks a wrapper that builds the message bubble inside llChild. The group copy of the
 * same message is then reloaded from AliasDB, and its per-member status array fills a "read by"
 * card and a "delivered to" card. Each card gets one inflated row per member, and a trailing "N
 * remaining" line counts members who are not yet listed. The child counts of the two row
 * containers are the state that links the row builders to the remaining-count logic.
 */
package alias.code.activity;

import alias.code.content.ChatAudioWrapper;
import alias.code.content.ChatContactWrapper;
import alias.code.content.ChatFileWrapper;
import alias.code.content.ChatImageWrapper;
import alias.code.content.ChatLocationWrapper;
import alias.code.content.ChatTextWrapper;
import alias.code.content.ChatVideoWrapper;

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
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import java.util.Date;

import model.Chats;
import model.Contacts;

import net.calbenor.R;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import preferences.UserInfoPreferences;

import sql.AliasDB;

import util.CommonMethods;
import util.Constants;
import util.DateFormats;
import util.Logs;

public class AliasGroupMessageInfoActivity extends AppCompatActivity {
    /**
     * llParent carries the wallpaper and llChild the message bubble. llReadyBy and llDeliveredTo
     * hold the member rows, and their child counts decide the "remaining" lines.
     */
    LinearLayout llParent, llChild;
    Toolbar toolbar;
    CardView CardViewReadBy, CardViewDeliveredTo;
    LinearLayout llReadyBy, llDeliveredTo;


    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.group_activity_message_info);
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
        getSupportActionBar().setTitle(getResources().getString(R.string.message_info));
        toolbar.setTitleTextColor(-1);


        llParent = (LinearLayout) findViewById(R.id.llParent);
        llChild = (LinearLayout) findViewById(R.id.llChild);
        llReadyBy = (LinearLayout) findViewById(R.id.llReadyBy);
        llDeliveredTo = (LinearLayout) findViewById(R.id.llDeliveredTo);

        CardViewReadBy = (CardView) findViewById(R.id.CardViewReadBy);
        CardViewDeliveredTo = (CardView) findViewById(R.id.CardViewDeliveredTo);

        llParent.setBackgroundResource(R.drawable.default_wallpaper);



        // The message must arrive as a Serializable "chatItem" extra. Its id is used to reload the
        // group copy, whose JSON holds each member's status.
        Chats chatItem = (Chats) getIntent().getSerializableExtra("chatItem");

        Chats GroupChats = new AliasDB(this).getSingleGroupMessages(chatItem.getMessageid());


        try {

            // Parsing, building the bubble and building the info lists all share one try block, so
            // a malformed message or a missing "type" skips everything after it and the error is
            // only logged.
            final JSONObject jObject = new JSONObject(chatItem.getMessage());


            // The "type" field picks the wrapper that builds the bubble view; an unknown type adds
            // no bubble but still goes on to build the info lists.
            switch (jObject.getString("type")) {
                case "TEXT":
                    ChatTextWrapper chatTextWrapper = new ChatTextWrapper();
                    llChild.addView(chatTextWrapper.ChatTextWrapper(chatItem, this));

                    break;

                case "IMAGE":
                    ChatImageWrapper chatImageWrapper = new ChatImageWrapper();
                    llChild.addView(chatImageWrapper.ChatImageWrapper(chatItem, this, 0));

                    break;

                case "VIDEO":
                    ChatVideoWrapper chatVideoWrapper = new ChatVideoWrapper();
                    llChild.addView(chatVideoWrapper.ChatVideoWrapper(chatItem, this, 0));

                    break;
                case "AUDIO":

                    ChatAudioWrapper ChatAudioWrapper;
                    // A "PTT" key being present, whatever its value, selects the wrapper's true
                    // mode.
                    if (jObject.has("PTT")) {
                        ChatAudioWrapper = new ChatAudioWrapper(true);
                    } else {
                        ChatAudioWrapper = new ChatAudioWrapper(false);
                    }
                    llChild.addView(ChatAudioWrapper.ChatAudioWrapper(chatItem, this, 0));

                    break;

                case "LOCATION":

                    ChatLocationWrapper chatLocationWrapper = new ChatLocationWrapper();
                    llChild.addView(chatLocationWrapper.ChatLocationWrapper(chatItem, this));
                    break;
                case "CONTACT":

                    ChatContactWrapper chatViewWrapper = new ChatContactWrapper();
                    llChild.addView(chatViewWrapper.ChatContactWrapper(chatItem, this));

                    break;
                case "FILE":

                    ChatFileWrapper chatFileWrapper = new ChatFileWrapper();
                    llChild.addView(chatFileWrapper.ChatFileWrapper(chatItem, this, 0));
                    break;

            }

            // The status lists come from the database copy, not from the copy passed in the
            // intent.
            MessageInfoMethod(GroupChats);

        } catch (Exception e) {
            Logs.e("x", "x", e);
        }
    }

    /**
     * Hides both cards first, so a card shows only if a row or a "remaining" line is added to it
     * later.
     */
    private void MessageInfoMethod(Chats GroupChats) {

        CardViewReadBy.setVisibility(View.GONE);
        CardViewDeliveredTo.setVisibility(View.GONE);
        int OtherCount = 0;

        AliasDB db = new AliasDB(this);
        try {
            UserInfoPreferences userInfoPreferences = new UserInfoPreferences(this);
            final JSONObject jObject = new JSONObject(GroupChats.getMessage());

            // Each array element is expected to be an object keyed by one username, whose value
            // holds that member's time fields.
            JSONArray jsonArray = jObject.getJSONArray(Constants.MESSAGEINFO);
            for (int i = 0; i < jsonArray.length(); i++) {
                JSONObject objec = jsonArray.getJSONObject(i);
                // Only the first key is read. An element with no keys makes next() throw
                // NoSuchElementException, which escapes this method's JSONException catch and is
                // logged by onCreate's handler.
                String User = String.valueOf(objec.keys().next());

                if (objec.has(User)) {
                    // The current user's own entry is skipped, so OtherCount counts only the other
                    // members.
                    if (!User.equalsIgnoreCase(userInfoPreferences.GetUserName())) {
                        ++OtherCount;
                        Contacts contacts = db.getSingleData(User);
                        JSONObject userStatus = objec.getJSONObject(User);
                        // A read time takes precedence: a member with a seen time above 0 appears
                        // only under "read by", even if also delivered. A member with neither time
                        // above 0 gets no row and is counted only in a "remaining" line.
                        if (userStatus.has(Constants.SEENDATETIME) && CommonMethods.ConvertParsLong(userStatus, Constants.SEENDATETIME) > 0) {
                            CardViewReadBy.setVisibility(View.VISIBLE);
                            AddReadByMethod(contacts, userStatus);
                        } else if (userStatus.has(Constants.DELIVERYDATETIME) && CommonMethods.ConvertParsLong(userStatus, Constants.DELIVERYDATETIME) > 0) {
                            CardViewDeliveredTo.setVisibility(View.VISIBLE);
                            AddDeliveredToMethod(contacts, userStatus);
                        }

                    }

                }
            }
            // For example, with OtherCount 5, no reads and 2 deliveries, "read by" shows "5
            // remaining" and "delivered to" shows "3 remaining". With 2 reads instead, the later
            // branch puts "3 remaining" in the delivered card.
            if(llReadyBy.getChildCount()==0){
                AddNonReadByMethod(OtherCount+" "+getResources().getString(R.string.remaining));
                // AddNonReadByMethod has already added one child to llReadyBy, so the count
                // checked below uses the delivered rows instead.
                if(llDeliveredTo.getChildCount()==0){
                    AddNonDeliveredToMethod(OtherCount+" "+getResources().getString(R.string.remaining));
                }
                else if(llDeliveredTo.getChildCount()<OtherCount){
                    AddNonDeliveredToMethod((OtherCount-llDeliveredTo.getChildCount())+" "+getResources().getString(R.string.remaining));
                }
            }else if(llReadyBy.getChildCount()<OtherCount){
                AddNonDeliveredToMethod((OtherCount-llReadyBy.getChildCount())+" "+getResources().getString(R.string.remaining));
            }
        } catch (JSONException ignored) {

        }


    }


    /**
     * Shows the card and adds a plain text line; setTextSize(14) uses the default sp unit.
     */
    private void AddNonReadByMethod(String msg) {
        CardViewReadBy.setVisibility(View.VISIBLE);
        TextView TextView = new TextView(this);
        TextView.setTextColor(getResources().getColor(R.color.dividerColor));
        TextView.setText(msg);
        TextView.setTextSize(14);
        llReadyBy.addView(TextView);
    }

    private void AddNonDeliveredToMethod(String msg) {
        CardViewDeliveredTo.setVisibility(View.VISIBLE);
        TextView TextView = new TextView(this);
        TextView.setTextColor(getResources().getColor(R.color.dividerColor));
        TextView.setText(msg);
        TextView.setTextSize(14);
        llDeliveredTo.addView(TextView);
    }

    private void AddReadByMethod(Contacts contacts, JSONObject userStatus) throws JSONException {
        // Inflating with a null parent means the row gets the container's default layout params
        // once it is added. Adding the row before the count check makes the count include it, so
        // the divider shows from the second row on.
        View inflatedLayout = getLayoutInflater().inflate(R.layout.alias_group_message_read_by_item, null);
        llReadyBy.addView(inflatedLayout);
        TextView TextReadTime = (TextView) inflatedLayout.findViewById(R.id.TextReadTime);
        View divider_view = inflatedLayout.findViewById(R.id.divider_view);
        if (llReadyBy.getChildCount() > 1) {
            divider_view.setVisibility(View.VISIBLE);
        }
        TextView TextReadName = (TextView) inflatedLayout.findViewById(R.id.TextReadName);
        final TextView TextReadTimeMsg = (TextView) inflatedLayout.findViewById(R.id.TextReadTimeMsg);
        final TextView TextDeliverTime = (TextView) inflatedLayout.findViewById(R.id.TextDeliverTime);
        final ImageView profile = (ImageView) inflatedLayout.findViewById(R.id.profile);
        // The profile picture and the display name both come through CommonMethods using the
        // looked-up contact.
        CommonMethods.SetProfileImageAlias(contacts.getImage_url(), this, profile);
        LinearLayout llMainReadTime = (LinearLayout) inflatedLayout.findViewById(R.id.llMainReadTime);
        final LinearLayout llMainDeliverTime = (LinearLayout) inflatedLayout.findViewById(R.id.llMainDeliverTime);


        DateFormats dateFormats = new DateFormats();

        TextReadName.setText(CommonMethods.contactExistsAlias(contacts.getUsername(), this));

        if (userStatus.has(Constants.SEENDATETIME)) {
            long parse_long = CommonMethods.ConvertParsLong(userStatus, Constants.SEENDATETIME);
            if (parse_long > 0) {
                TextReadTime.setText(dateFormats.DisplayMessageDateTimeInfo(new Date(parse_long)));
                // tapping the read time toggles the delivery details
                llMainReadTime.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        // Both views switch together, keyed off TextReadTimeMsg's current
                        // visibility, so they stay in step.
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
                // A present but non-positive time shows "--"; a missing key leaves the TextView
                // unchanged.
                TextReadTime.setText("--");
            }
        }

        // The delivery time is filled in the same way, so the toggled section shows when the
        // message arrived.
        if (userStatus.has(Constants.DELIVERYDATETIME)) {
            long parse_long = CommonMethods.ConvertParsLong(userStatus, Constants.DELIVERYDATETIME);
            if (parse_long > 0) {
                TextDeliverTime.setText(dateFormats.DisplayMessageDateTimeInfo(new Date(parse_long)));
            } else {
                TextDeliverTime.setText("--");
            }
        }


    }

    /**
     * Builds a delivery row the same way as a read row, but without the divider check or the tap
     * toggle.
     */
    private void AddDeliveredToMethod(Contacts contacts, JSONObject userStatus) throws JSONException {
        View inflatedLayout = getLayoutInflater().inflate(R.layout.alias_group_message_delivery_item, null);
        llDeliveredTo.addView(inflatedLayout);
        TextView TextDeliverTime = (TextView) inflatedLayout.findViewById(R.id.TextDeliverTime);
        TextView TextReadName = (TextView) inflatedLayout.findViewById(R.id.TextReadName);
        final ImageView profile = (ImageView) inflatedLayout.findViewById(R.id.profile);
        CommonMethods.SetProfileImageAlias(contacts.getImage_url(), this, profile);

        DateFormats dateFormats = new DateFormats();

        TextReadName.setText(CommonMethods.contactExistsAlias(contacts.getUsername(), this));


        if (userStatus.has(Constants.DELIVERYDATETIME)) {
            long parse_long = CommonMethods.ConvertParsLong(userStatus, Constants.DELIVERYDATETIME);
            if (parse_long > 0) {
                TextDeliverTime.setText(dateFormats.DisplayMessageDateTimeInfo(new Date(parse_long)));
            } else {
                TextDeliverTime.setText("--");
            }
        }
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // No menu is inflated, so the toolbar shows only the up arrow.
        return super.onCreateOptionsMenu(menu);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Any item, including up, closes the screen.
        finish();
        return super.onOptionsItemSelected(item);
    }
}
