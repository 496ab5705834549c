/*
 * Shows one chat message with per-user read and delivery times. onCreate takes a serialized Chats
 * from the intent, renders its body with the wrapper matching the JSON "type" field, then loads
 * the stored copy of the same message by id and passes it to MessageInfoMethod. MessageInfoMethod
 * adds one row per matching entry of that copy's message-info array. Selecting any menu item, the
 * up arrow included, closes the screen.
 */
package net.calbenor;

import android.graphics.Color;
import android.os.Build;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.content.ContextCompat;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.WindowManager;
import android.widget.LinearLayout;
import android.widget.TextView;

import content.ChatAudioWrapper;
import content.ChatContactWrapper;
import content.ChatFileWrapper;
import content.ChatImageWrapper;
import content.ChatLocationWrapper;
import content.ChatTextWrapper;
import content.ChatVideoWrapper;

import java.util.Date;

import model.Chats;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import sql.DB;

import util.CommonMethods;
import util.Constants;
import util.DateFormats;
import util.Logs;

public class MessageInfoActivity extends AppCompatActivity {
    /**
     * TextReadTime and TextDeliverTime are reassigned for every row inflated, so after loading
     * they point at the last row's views.
     */
    LinearLayout llParent, llChild, llMessageInfoItem;
    Toolbar toolbar;
    TextView TextReadTime, TextDeliverTime;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_message_info);
        // Keeps the soft keyboard hidden, since the screen has no input fields.
        getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);
        // Status bar colouring needs API 21, so older devices keep the default bar.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            getWindow().addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
            getWindow().clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
            getWindow().setStatusBarColor(ContextCompat.getColor(this, R.color.colorPrimaryDark));
        }
        toolbar = (Toolbar) findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setDisplayShowHomeEnabled(true);
        getSupportActionBar().setTitle(getResources().getString(R.string.message_info));
        toolbar.setTitleTextColor(Color.WHITE);
        llParent = (LinearLayout) findViewById(R.id.llParent);
        llChild = (LinearLayout) findViewById(R.id.llChild);
        llMessageInfoItem = (LinearLayout) findViewById(R.id.llMessageInfoItem);
        llParent.setBackgroundResource(R.drawable.default_wallpaper);

        // The caller must put a Chats under "chatItem"; with no extra, getMessageid below throws
        // outside the try block.
        Chats chats = (Chats) getIntent().getSerializableExtra("chatItem");
        DB db = new DB(MessageInfoActivity.this);
        // The times section reads this database copy, while the bubble above is drawn from the
        // intent copy.
        Chats DBMessages = db.getSingleMessages(chats.getMessageid());
        try {
            String input = chats.getMessage();
            Logs.e("type", input);
            JSONObject jData = new JSONObject(input);
            // A missing "type" key throws JSONException, which is caught below and skips
            // MessageInfoMethod. An unrecognised type adds no bubble but still shows the times.
            switch (jData.getString("type")) {
                case "IMAGE":
                    ChatImageWrapper imageWrapper = new ChatImageWrapper();
                    View imgChat = imageWrapper.ChatImageWrapper(chats, MessageInfoActivity.this, 0);
                    llChild.addView(imgChat);
                    break;
                case "AUDIO":
                    ChatAudioWrapper audioWrapper = null;
                    // Only the presence of the "PTT" key matters, not its value;
                    // {"type":"AUDIO","PTT":false} still builds the wrapper with true.
                    if (jData.has("PTT")) {
                        audioWrapper = new ChatAudioWrapper(true);
                    } else {
                        audioWrapper = new ChatAudioWrapper(false);
                    }
                    View voiceChat = audioWrapper.ChatAudioWrapper(chats, MessageInfoActivity.this, 0);
                    llChild.addView(voiceChat);
                    break;
                case "VIDEO":
                    ChatVideoWrapper videoWrapper = new ChatVideoWrapper();
                    View vdoChat = videoWrapper.ChatVideoWrapper(chats, MessageInfoActivity.this, 0);
                    llChild.addView(vdoChat);
                    break;
                case "CONTACT":
                    ChatContactWrapper contactWrapper = new ChatContactWrapper();
                    View contactChat = contactWrapper.ChatContactWrapper(chats, MessageInfoActivity.this);
                    llChild.addView(contactChat);
                    break;
                case "TEXT":
                    ChatTextWrapper textWrapper = new ChatTextWrapper();
                    View textChat = textWrapper.ChatTextWrapper(chats, MessageInfoActivity.this);
                    llChild.addView(textChat);
                    break;
                case "LOCATION":
                    ChatLocationWrapper locationWrapper = new ChatLocationWrapper();
                    View locationChat = locationWrapper.ChatLocationWrapper(chats, MessageInfoActivity.this);
                    llChild.addView(locationChat);
                    break;
                case "FILE":
                    ChatFileWrapper fileWrapper = new ChatFileWrapper();
                    View fileChat = fileWrapper.ChatFileWrapper(chats, MessageInfoActivity.this, 0);
                    llChild.addView(fileChat);
                    break;
            }

            // Reached only when parsing and rendering did not throw.
            MessageInfoMethod(DBMessages);

        } catch (Exception e) {
            // Any failure is only logged, leaving the screen with whatever views were added before
            // it.
            Logs.e("x", "x", e);
        }

    }

    /**
     * Parses the message JSON and walks the MESSAGEINFO array, whose entries are objects keyed by
     * username. Only entries containing chats.getUsername() produce a row. For example, with
     * username "u1" and the array [{"u1":{...}},{"u2":{...}}], only the first entry adds a row.
     */
    private void MessageInfoMethod(Chats chats) {
        JSONObject jMsgInfo = null;
        try {
            jMsgInfo = new JSONObject(chats.getMessage());
            JSONArray MessageInfo = jMsgInfo.getJSONArray(Constants.MESSAGEINFO);
            DateFormats df = new DateFormats();
            for (int i = 0; i < MessageInfo.length(); i++) {
                JSONObject msgObjInfo = MessageInfo.getJSONObject(i);
                if (msgObjInfo.has(chats.getUsername())) {
                    // Inflated with no parent, then added to llMessageInfoItem by hand.
                    View v = getLayoutInflater().inflate(R.layout.message_info_item, null);
                    llMessageInfoItem.addView(v);
                    TextReadTime = (TextView) v.findViewById(R.id.TextReadTime);
                    TextDeliverTime = (TextView) v.findViewById(R.id.TextDeliverTime);

                    // Every branch below overwrites "-" with a date or "--". "-" therefore stays
                    // visible only if getJSONObject below throws for this entry.
                    TextReadTime.setText("-");
                    TextDeliverTime.setText("-");

                    JSONObject mUserTime = msgObjInfo.getJSONObject(chats.getUsername());
                    if (mUserTime.has(Constants.SEENDATETIME)) {
                        // A missing or non-positive value shows "--". A positive value is read as
                        // epoch milliseconds, so 0 gives "--" rather than a 1970 date.
                        long SeenDateTime = CommonMethods.ConvertParsLong(mUserTime, Constants.SEENDATETIME);
                        if (SeenDateTime > 0) {
                            Date msgDate = new Date(SeenDateTime);
                            TextReadTime.setText(df.DisplayMessageDateTimeInfo(msgDate));
                        } else {
                            TextReadTime.setText("--");
                        }
                    } else {
                        TextReadTime.setText("--");
                    }

                    // Same rule as the seen time: a value of 0 or a missing key shows "--".
                    if (mUserTime.has(Constants.DELIVERYDATETIME)) {
                        long DeliveryDateTime = CommonMethods.ConvertParsLong(mUserTime, Constants.DELIVERYDATETIME);
                        if (DeliveryDateTime > 0) {
                            Date msgDate = new Date(DeliveryDateTime);
                            TextDeliverTime.setText(df.DisplayMessageDateTimeInfo(msgDate));
                        } else {
                            TextDeliverTime.setText("--");
                        }
                    } else {
                        TextDeliverTime.setText("--");
                    }
                }
            }
        } catch (JSONException e) {

        }

    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Adds no items of its own and defers to the default behaviour.
        return super.onCreateOptionsMenu(menu);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Every selected item, not just home, finishes the activity before the default handling
        // runs.
        finish();
        return super.onOptionsItemSelected(item);
    }
}
