/*
 * Shows the info screen for one broadcast message. The message is drawn as a bubble using a
 * wrapper chosen by its JSON "type", and its recipients are listed under "read by" and "delivered
 * to" cards. The Serializable chat passed as "chatItem" supplies the bubble content, while the
 * stored copy loaded by its message id supplies the per-recipient MESSAGEINFO array.
 * MessageInfoMethod puts each recipient other than the current user under read (seen time above
 * zero) or delivered (delivery time above zero), then adds an "N remaining" text row for
 * recipients without a row. Any exception while rendering is logged, and whatever was added so far
 * stays on screen.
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

public class AliasBroadCastMessageInfoActivity extends AppCompatActivity {

    Toolbar toolbar;
    /**
     * llReadyBy and llDeliveredTo receive one child per listed recipient, and their child counts
     * drive the "remaining" arithmetic.
     */
    LinearLayout llReadyBy,llDeliveredTo,llParent,llChild;
    CardView CardViewReadBy, CardViewDeliveredTo;
    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.group_activity_message_info);
        getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);
        if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.LOLLIPOP) {
            Window window = getWindow();
            window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
            window.clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
            window.setStatusBarColor(ContextCompat.getColor(this, R.color.colorPrimaryDarkAlias));
        }

        toolbar = (Toolbar) findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setDisplayShowHomeEnabled(true);
        getSupportActionBar().setTitle(getResources().getString(R.string.message_info));
        toolbar.setTitleTextColor(Color.WHITE);
        llParent = findViewById(R.id.llParent);
        llChild = findViewById(R.id.llChild);
        llReadyBy = findViewById(R.id.llReadyBy);
        llDeliveredTo = findViewById(R.id.llDeliveredTo);
        CardViewReadBy = findViewById(R.id.CardViewReadBy);
        CardViewDeliveredTo = findViewById(R.id.CardViewDeliveredTo);
        llParent.setBackgroundResource(R.drawable.default_wallpaper);

        // The intent must carry "chatItem". Its message id selects the stored broadcast copy,
        // which holds the delivery data.
        Chats item=(Chats)getIntent().getSerializableExtra("chatItem");
        AliasDB db=new AliasDB(this);
        Chats chat=db.getSingleBroadcastMessages(item.getMessageid());

        try {
            JSONObject msg=new JSONObject(item.getMessage());
            // An unknown type adds no bubble, but the recipient info is still built. The VIDEO,
            // FILE, IMAGE and AUDIO wrappers take an extra argument of 0.
            switch (msg.getString("type")){
                case "TEXT":
                    ChatTextWrapper wrapper=new ChatTextWrapper();
                    View view=wrapper.ChatTextWrapper(item,this);
                    llChild.addView(view);
                    break;

                case "CONTACT":
                    ChatContactWrapper wrapper1=new ChatContactWrapper();
                    View view1=wrapper1.ChatContactWrapper(item,this);
                    llChild.addView(view1);
                    break;

                case "LOCATION":
                    ChatLocationWrapper wrapper2=new ChatLocationWrapper();
                    View view2=wrapper2.ChatLocationWrapper(item,this);
                    llChild.addView(view2);
                    break;

                case "VIDEO":

                    ChatVideoWrapper wrapper4=new ChatVideoWrapper();
                    View view4=wrapper4.ChatVideoWrapper(item,this,0);
                    llChild.addView(view4);
                    break;

                case "FILE":
                    ChatFileWrapper wrapper5=new ChatFileWrapper();
                    View view5=wrapper5.ChatFileWrapper(item,this,0);
                    llChild.addView(view5);
                    break;

                case "IMAGE":

                    ChatImageWrapper wrapper6=new ChatImageWrapper();
                    View view6=wrapper6.ChatImageWrapper(item,this,0);
                    llChild.addView(view6);
                    break;

                case "AUDIO":
                    ChatAudioWrapper wrapper7;
                    // Only the presence of the "PTT" key matters, not its value; it chooses the
                    // wrapper constructed with true.
                    if(msg.has("PTT"))
                        wrapper7=new ChatAudioWrapper(true);
                    else
                        wrapper7=new ChatAudioWrapper(false);
                    View view7=wrapper7.ChatAudioWrapper(item,this,0);
                    llChild.addView(view7);
                    break;
            }
            // Runs inside the same try block, so a failure while building the bubble, or a stored
            // copy that cannot be read, skips the info section and is only logged.
            MessageInfoMethod(chat);
        }catch (Exception ex)
        {
            Logs.e("x","x",ex);
        }


    }
    private void MessageInfoMethod(Chats chatItem) {
        // Both cards start hidden and become visible only when a row is added to them.
        CardViewReadBy.setVisibility(View.GONE);

        CardViewDeliveredTo.setVisibility(View.GONE);
        AliasDB db=new AliasDB(this);

        try {
            UserInfoPreferences pref=new UserInfoPreferences(AliasBroadCastMessageInfoActivity.this);
            JSONObject root = new JSONObject(chatItem.getMessage());
            // Each entry is an object whose first key is a recipient's username and whose value
            // holds that recipient's times.
            JSONArray stringBuilder = root.getJSONArray(Constants.MESSAGEINFO);
            // k counts recipients other than the current user, whether or not they have any times.
            int k=0;
            for (int i = 0; i < stringBuilder.length(); i++) {
                JSONObject root1 = stringBuilder.getJSONObject(i);
                String userName=String.valueOf(root1.keys().next());

                // The current user is skipped with a case-insensitive comparison against the
                // stored username.
                if(root1.has(userName) && !userName.equalsIgnoreCase(pref.GetUserName())){
                    k=k+1;
                    Contacts contact=db.getSingleData(userName);
                    JSONObject messageinfo = root1.getJSONObject(userName);

                    // Seen time takes priority, so a recipient with both times appears only under
                    // read, and that row also carries the delivery time.
                    if(messageinfo.has(Constants.SEENDATETIME) && CommonMethods.ConvertParsLong(messageinfo, Constants.SEENDATETIME) >0)
                    {
                        CardViewReadBy.setVisibility(View.VISIBLE);
                        // Read by Method Calling
                        AddReadByMethod(contact,messageinfo);
                    }else if(messageinfo.has(Constants.DELIVERYDATETIME) && CommonMethods.ConvertParsLong(messageinfo, Constants.DELIVERYDATETIME) >0)
                    {
                        CardViewDeliveredTo.setVisibility(View.VISIBLE);
                        AddDeliveredToMethod(contact,messageinfo);
                    }
                }
            }
            // Example with k=5. If nobody read the message, the read card shows "5 remaining";
            // with one delivered row, the delivered card shows "4 remaining". If 2 read, the read
            // card gets no remaining row, and the delivered card gets "3 remaining".
            if (llReadyBy.getChildCount()==0){
                AddNonReadByMethod(k+" "+getResources().getString(R.string.remaining));

                if(llDeliveredTo.getChildCount()==0){
                    AddNonDeliveredToMethod(k+" "+getResources().getString(R.string.remaining));
                }
                else {
                    if(llDeliveredTo.getChildCount() < k)
                    {
                        int m=k-llDeliveredTo.getChildCount();
                        AddNonDeliveredToMethod(m+" "+getResources().getString(R.string.remaining));
                    }
                }
            }
            else {
                if(llReadyBy.getChildCount() < k) {
                    int m=k-llReadyBy.getChildCount();
                    AddNonDeliveredToMethod(m+" "+getResources().getString(R.string.remaining));
                }
            }

        } catch (JSONException e) {
            Logs.e("x","x",e);
        }
    }
    /**
     * Shows the read card and adds a plain grey 14sp text row.
     */
    private void AddNonReadByMethod(String message)
    {
        CardViewReadBy.setVisibility(View.VISIBLE);

        TextView tv=new TextView(this);
        tv.setTextColor(getResources().getColor(R.color.dividerColor));
        tv.setText(message);
        tv.setTextSize(14);
        llReadyBy.addView(tv);
    }
    /**
     * Same as AddNonReadByMethod, but for the delivered card.
     */
    private void AddNonDeliveredToMethod(String message)
    {
        CardViewDeliveredTo.setVisibility(View.VISIBLE);

        TextView tv=new TextView(this);
        tv.setTextColor(getResources().getColor(R.color.dividerColor));
        tv.setText(message);
        tv.setTextSize(14);
        llDeliveredTo.addView(tv);
    }
    /**
     * Inflates a read row with no parent and adds it before its views are filled. The divider
     * shows on every row except the first, since the child count is checked after the add. A
     * recipient key missing from the JSON leaves that text at its layout default.
     */
    private void AddReadByMethod(final Contacts resultSet,JSONObject JsonMessageInfo)throws JSONException
    {
        View alias_group_profile_item = getLayoutInflater().inflate(R.layout.alias_group_message_read_by_item, null);
        llReadyBy.addView(alias_group_profile_item);

        final TextView TextReadTime=alias_group_profile_item.findViewById(R.id.TextReadTime);
        View divider_view=alias_group_profile_item.findViewById(R.id.divider_view);
        if (llReadyBy.getChildCount()!=1){
            divider_view.setVisibility(View.VISIBLE);
        }
        TextView TextReadName=alias_group_profile_item.findViewById(R.id.TextReadName);
        final TextView TextReadTimeMsg=alias_group_profile_item.findViewById(R.id.TextReadTimeMsg);
        final TextView TextDeliverTime=alias_group_profile_item.findViewById(R.id.TextDeliverTime);
        ImageView  profileImageView =alias_group_profile_item.findViewById(R.id.profile);
        CommonMethods.SetProfileImageAlias(resultSet.getImage_url(), this, profileImageView);
        final LinearLayout llMainReadTime = alias_group_profile_item.findViewById(R.id.llMainReadTime) ;
        final LinearLayout llMainDeliverTime = alias_group_profile_item.findViewById(R.id.llMainDeliverTime);
        DateFormats dateFormatter=new DateFormats();
        TextReadName.setText(CommonMethods.contactExistsAlias(resultSet.getUsername(),this));
        if(JsonMessageInfo.has(Constants.SEENDATETIME)){
            long val=CommonMethods.ConvertParsLong(JsonMessageInfo, Constants.SEENDATETIME);
            if(val >0){
                TextReadTime.setText(dateFormatter.DisplayMessageDateTimeInfo(new Date(val)));
                // The tap toggle is attached only when a seen time exists. It shows or hides the
                // read message and the delivery-time block together.
                llMainReadTime.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        if (TextReadTimeMsg.getVisibility()==View.VISIBLE){
                            TextReadTimeMsg.setVisibility(View.GONE);
                            llMainDeliverTime.setVisibility(View.GONE);
                        }else {
                            TextReadTimeMsg.setVisibility(View.VISIBLE);
                            llMainDeliverTime.setVisibility(View.VISIBLE);
                        }

                    }
                });
            }else
            {
                TextReadTime.setText("--");
            }

        }

        if(JsonMessageInfo.has(Constants.DELIVERYDATETIME)) {
            long val=CommonMethods.ConvertParsLong(JsonMessageInfo, Constants.DELIVERYDATETIME);
            if(val >0){
                TextDeliverTime.setText(dateFormatter.DisplayMessageDateTimeInfo(new Date(val)));
            }else
            {
                TextDeliverTime.setText("--");
            }

        }
    }
    /**
     * Builds a delivered row like the read row, without the divider and tap toggle; a zero or
     * negative delivery time shows "--".
     */
    private void AddDeliveredToMethod(final Contacts resultSet,JSONObject JsonMessageInfo) throws JSONException
    {
        View alias_group_profile_item = getLayoutInflater().inflate(R.layout.alias_group_message_delivery_item, null);
        llDeliveredTo.addView(alias_group_profile_item);

        final TextView TextDeliverTime=alias_group_profile_item.findViewById(R.id.TextDeliverTime);

        TextView TextReadName=alias_group_profile_item.findViewById(R.id.TextReadName);
        ImageView  profileImageView =alias_group_profile_item.findViewById(R.id.profile);
        CommonMethods.SetProfileImageAlias(resultSet.getImage_url(), this, profileImageView);

        DateFormats dateFormatter=new DateFormats();
        TextReadName.setText(CommonMethods.contactExistsAlias(resultSet.getUsername(),this));
        if(JsonMessageInfo.has(Constants.DELIVERYDATETIME)) {
            long val=CommonMethods.ConvertParsLong(JsonMessageInfo,Constants.DELIVERYDATETIME);
            if(val >0){
                TextDeliverTime.setText(dateFormatter.DisplayMessageDateTimeInfo(new Date(val)));
            }else
            {
                TextDeliverTime.setText("--");
            }

        }
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        return super.onCreateOptionsMenu(menu);
    }

    /**
     * Every menu item, including the up arrow, closes the screen.
     */
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        finish();
        return super.onOptionsItemSelected(item);
    }
}
