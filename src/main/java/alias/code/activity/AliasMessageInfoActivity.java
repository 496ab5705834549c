/*
 * Shows a sent chat message again as a bubble and, below it, the delivery and read times stored
 * for it. onCreate takes the Chats item passed in the intent and renders it with the content
 * wrapper that matches the "type" field of its message JSON. It then reloads the same message from
 * AliasDB by its id and passes that copy to MessageInfoMethod, which adds one row of times for
 * each matching info entry. The Up arrow and any other menu item close the screen.
 */
package alias.code.activity;

import alias.code.content.ChatAudioWrapper;
import alias.code.content.ChatContactWrapper;
import alias.code.content.ChatFileWrapper;
import alias.code.content.ChatImageWrapper;
import alias.code.content.ChatLocationWrapper;
import alias.code.content.ChatTextWrapper;
import alias.code.content.ChatVideoWrapper;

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

import java.util.Date;

import model.Chats;

import net.calbenor.R;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import sql.AliasDB;

import util.CommonMethods;
import util.Constants;
import util.DateFormats;
import util.Logs;

/**
 *  <p>This class shows the message info (delivery and read times) of a message
 * which has been sent by the user, read from the internal database.</p>
 */
public class AliasMessageInfoActivity extends AppCompatActivity {

    Toolbar toolbar;
    LinearLayout llParent, llChild, llMessageInfoItem;
    /**
     * These are rebound to the views of each row that MessageInfoMethod inflates, so after its
     * loop they point at the last row added.
     */
    TextView TextDeliverTime, TextReadTime;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_message_info);
        getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);
        // setStatusBarColor exists only from API 21. The colour shows only when the window draws
        // the system bar backgrounds and the translucent status flag is cleared, so both flags are
        // set first.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            getWindow().addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
            getWindow().clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
            getWindow().setStatusBarColor(ContextCompat.getColor(this, R.color.colorPrimaryDarkAlias));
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
        // The intent copy is used to draw the bubble, while the delivery and read data come from
        // the row read fresh from the database under the same message id.
        Chats chats = (Chats) getIntent().getSerializableExtra("chatItem");
        Chats messageInfoChats = new AliasDB(this).getSingleMessages(chats.getMessageid());
        try {
            Logs.e("type", chats.getMessage());
            JSONObject jsonObject = new JSONObject(chats.getMessage());
            String type = jsonObject.getString("type");
            // A type with no matching case adds no bubble, but the info rows below are still
            // filled in.
            switch (type) {
                case "TEXT": {
                    ChatTextWrapper chatText = new ChatTextWrapper();
                    llChild.addView(chatText.ChatTextWrapper(chats, this));
                    break;
                }
                case "CONTACT": {
                    ChatContactWrapper chatContactWrapper = new ChatContactWrapper();
                    llChild.addView(chatContactWrapper.ChatContactWrapper(chats, this));
                    break;
                }
                case "LOCATION": {
                    ChatLocationWrapper chatLocationWrapper = new ChatLocationWrapper();
                    llChild.addView(chatLocationWrapper.ChatLocationWrapper(chats, this));
                    break;
                }
                case "AUDIO": {
                    ChatAudioWrapper chatAudioWrapper;
                    // Only the presence of a "PTT" key matters here, not its value: with it the
                    // audio bubble is built in its push-to-talk form.
                    if (jsonObject.has("PTT")) {
                        chatAudioWrapper = new ChatAudioWrapper(true);
                    } else {
                        chatAudioWrapper = new ChatAudioWrapper(false);
                    }
                    llChild.addView(chatAudioWrapper.ChatAudioWrapper(chats, this, 0));
                    break;
                }
                case "IMAGE": {
                    ChatImageWrapper chatImage = new ChatImageWrapper();
                    llChild.addView(chatImage.ChatImageWrapper(chats, this, 0));
                    break;
                }
                case "VIDEO": {
                    ChatVideoWrapper chatVideoWrapper = new ChatVideoWrapper();
                    llChild.addView(chatVideoWrapper.ChatVideoWrapper(chats, this, 0));
                    break;
                }
                case "FILE": {
                    ChatFileWrapper chatFileWrapper = new ChatFileWrapper();
                    llChild.addView(chatFileWrapper.ChatFileWrapper(chats, this, 0));
                    break;
                }
            }
            // This runs only if the bubble was built without an exception. Any failure above, such
            // as a null intent extra or unparsable message JSON, is logged by the catch and leaves
            // the info list empty.
            MessageInfoMethod(messageInfoChats);
        } catch (Exception ex) {
            Logs.e("x", "x", ex);
        }

    }

    /**
     * The message JSON must hold an array under Constants.MESSAGEINFO, where each element is an
     * object keyed by a username. Only elements with a key equal to this chat's username get a
     * row, so two such elements give two rows and none gives an empty list. A missing array throws
     * JSONException, which is logged and adds no rows.
     */
    private void MessageInfoMethod(Chats chats) {
        try {
            JSONObject jsonObject = new JSONObject(chats.getMessage());
            JSONArray infoArray = jsonObject.getJSONArray(Constants.MESSAGEINFO);
            DateFormats DATEFORMAT = new DateFormats();
            for (int i = 0; i < infoArray.length(); i++) {
                jsonObject = infoArray.getJSONObject(i);
                if (jsonObject.has(chats.getUsername())) {
                    View view = getLayoutInflater().inflate(R.layout.message_info_item, null);
                    llMessageInfoItem.addView(view);
                    TextReadTime = (TextView) view.findViewById(R.id.TextReadTime);
                    TextDeliverTime = (TextView) view.findViewById(R.id.TextDeliverTime);
                    // Every path below overwrites these placeholders, either with a formatted date
                    // or with "--".
                    TextReadTime.setText("-");
                    TextDeliverTime.setText("-");
                    JSONObject jb = jsonObject.getJSONObject(chats.getUsername());
                    if (jb.has(Constants.SEENDATETIME)) {
                        // The value is treated as epoch milliseconds. A seen time of 0 or less,
                        // like a missing key, shows "--". For example, {SEENDATETIME: 0} displays
                        // "--", while a positive value is passed through Date to
                        // DisplayMessageDateTimeInfo.
                        long updatetimestamp = CommonMethods.ConvertParsLong(jb, Constants.SEENDATETIME);
                        if (updatetimestamp > 0) {
                            Date date = new Date(updatetimestamp);
                            TextReadTime.setText(DATEFORMAT.DisplayMessageDateTimeInfo(date));
                        } else {
                            TextReadTime.setText("--");
                        }
                    } else {
                        TextReadTime.setText("--");
                    }

                    // The delivery time follows the same rules as the read time: it must be
                    // present and positive to be shown.
                    if (jb.has(Constants.DELIVERYDATETIME)) {
                        long updatetimestamp = CommonMethods.ConvertParsLong(jb, Constants.DELIVERYDATETIME);
                        if (updatetimestamp > 0) {
                            Date date = new Date(updatetimestamp);
                            TextDeliverTime.setText(DATEFORMAT.DisplayMessageDateTimeInfo(date));
                        } else {
                            TextDeliverTime.setText("--");
                        }
                    } else {
                        TextDeliverTime.setText("--");
                    }
                }
            }
        } catch (JSONException e) {
            Logs.e("MessageInfo", "Unable to read message info", e);
        }
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        return super.onCreateOptionsMenu(menu);
    }

    /**
     * Every item, including the home-as-up arrow enabled in onCreate, closes this screen.
     */
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        finish();
        return super.onOptionsItemSelected(item);
    }
}
