/*
 * Lets the user edit one alias's notification settings: an enable switch, tones for chat, call and
 * alert, vibrate modes for all three, and light colours for chat and alert. The settings arrive as
 * a JSON string in the launching intent's "notification_data" extra. onCreate binds the views,
 * loads that JSON into fields and renders each setting's label. Tone rows open the system ringtone
 * picker, whose answer returns through onActivityResult by request code. Vibrate and light rows
 * open a list dialog whose adapter calls back through OnNotificationVibrate or OnNotificationLight
 * with the picked index. The menu's create item writes the fields back as JSON to AliasDB for the
 * "username" extra.
 */
package alias.code.activity;

import adapter.NotificationLightAdapter;
import adapter.NotificationVibrateAdapter;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.media.Ringtone;
import android.media.RingtoneManager;
import android.net.Uri;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.SwitchCompat;
import android.support.v7.widget.Toolbar;
import android.text.TextUtils;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.Window;
import android.widget.CompoundButton;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import interfaces.INotificationLight;
import interfaces.INotificationVibrate;

import net.calbenor.R;

import org.json.JSONException;
import org.json.JSONObject;

import sql.AliasDB;

import util.Logs;
import util.SettingsConstants;

/**
 * An activity which displays the custom notification settings for alias
 */
public class AliasCustomNotificationSettings extends AppCompatActivity implements View.OnClickListener,
        INotificationLight, INotificationVibrate {

    /**
     * Rows that take clicks; onCreate registers this activity as their listener, and onClick
     * dispatches on their view ids.
     */
    RelativeLayout alert_notification_layout, Alert_vibrate, Chat_Notification_light, alert_notification_light_layout, call_notification_layout, chat_notification_layout;
    RelativeLayout Call_vibrate, Chat_Vibrate;
    LinearLayout llAlertNotifications;
    LinearLayout llCallNotifications;
    LinearLayout llChatNotifications;
    /**
     * Request codes for the ringtone picker. onActivityResult matches the same values to decide
     * which tone field gets the picked URI, so the three must stay distinct.
     */
    final int REQUIRED_SINGLE_CHAT = 123;
    final int REQUIRED_SINGLE_CALL = 124;
    final int REQUIRED_SINGLE_ALERT = 125;
    /**
     * Static so the adapter callbacks can dismiss whichever dialog is open. Each vibrate or light
     * dialog replaces it, so it holds only the latest one.
     */
    public static Dialog dialog;
    /**
     * Labels indexed by the stored vibrate value, for example 2 shows "Short". A stored value
     * outside 0..3 would throw ArrayIndexOutOfBoundsException in SetDefaultVibrate.
     */
    String[] vibrate_type = {"Off", "Default", "Short", "Long"};
    /**
     * Labels indexed by the stored light value, for example 6 shows "Blue". Valid indexes are
     * 0..7.
     */
    String[] light_type = {"None", "White", "Red", "Yellow", "Green", "Cyan", "Blue", "Purple"};
    /**
     * The label views are static fields, so they are shared by every instance of this activity and
     * are rebound on each onCreate.
     */
    public static TextView chatNotificationToneText;
    public static TextView CallNotificationToneText;
    public static TextView AlertNotificationToneText;
    public static TextView chatvibrate;
    public static TextView callvibrate;
    public static TextView alertvibrate;
    public static TextView chatlight;
    public static TextView alertlight;

    SwitchCompat enterswitch;

    /**
     * Tone URIs kept as strings. An empty string means no custom tone, which SetNotificationTone
     * shows as the system default and CreateNotificationIntentAlarm preselects as the default.
     */
    String GetNotificationToneChat = "";
    String GetNotificationToneAlert = "";
    String GetNotificationToneCall = "";
    /**
     * These starting values, 1 ("Default") and 6 ("Blue"), last only if GetCustomNotificationValue
     * throws before reaching a key. A parsed object that lacks a key sets that field to 0 instead.
     */
    int GetVibrateChat = 1, GetVibrateAlert = 1, GetVibrateCall = 1;
    int GetLightChat = 6, GetLightAlert = 6;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.alias_custom_notification);

        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        setSupportActionBar(toolbar);
        // The up arrow comes back as android.R.id.home in onOptionsItemSelected, which finishes
        // without saving.
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setDisplayShowHomeEnabled(true);
        getSupportActionBar().setTitle(getResources().getString(R.string.notifications));

        /**
         * Vibrate RelativeLayout
         * */
        Chat_Vibrate = (RelativeLayout) findViewById(R.id.chat_vibrate_layout);
        Call_vibrate = (RelativeLayout) findViewById(R.id.call_vibrate_layout);
        Alert_vibrate = (RelativeLayout) findViewById(R.id.alert_vibrate_layout);

        /**
         * LinearLayout
         * */
        llChatNotifications = (LinearLayout) findViewById(R.id.llChatNotifications);
        llCallNotifications = (LinearLayout) findViewById(R.id.llCallNotifications);
        llAlertNotifications = (LinearLayout) findViewById(R.id.llAlertNotifications);
        /**
         * TextView
         * */
        chatNotificationToneText = (TextView) findViewById(R.id.chatNotificationToneText);
        CallNotificationToneText = (TextView) findViewById(R.id.CallNotificationToneText);
        AlertNotificationToneText = (TextView) findViewById(R.id.AlertNotificationToneText);

        /**
         * RelativeLayout
         * */
        chat_notification_layout = (RelativeLayout) findViewById(R.id.chat_notification);
        call_notification_layout = (RelativeLayout) findViewById(R.id.call_notification);
        alert_notification_layout = (RelativeLayout) findViewById(R.id.alert_notification);

        /**
         * SwitchCompat
         * */
        enterswitch = (SwitchCompat) findViewById(R.id.enterswitch);
        chatvibrate = (TextView) findViewById(R.id.chatvibrate);
        callvibrate = (TextView) findViewById(R.id.callvibrate);
        alertvibrate = (TextView) findViewById(R.id.alertvibrate);
        chatlight = (TextView) findViewById(R.id.chatlight);
        alertlight = (TextView) findViewById(R.id.alertlight);

        /**
         * LightRelativeLayout
         * */
        Chat_Notification_light = (RelativeLayout) findViewById(R.id.chat_notification_light_layout);
        alert_notification_light_layout = (RelativeLayout) findViewById(R.id.alert_notification_light_layout);

        /**
         * ClickListener
         * */
        Chat_Vibrate.setOnClickListener(this);
        Call_vibrate.setOnClickListener(this);
        Alert_vibrate.setOnClickListener(this);
        chat_notification_layout.setOnClickListener(this);
        call_notification_layout.setOnClickListener(this);
        alert_notification_layout.setOnClickListener(this);
        Chat_Notification_light.setOnClickListener(this);
        alert_notification_light_layout.setOnClickListener(this);

        /**
         * To check whether the switch is checked or not
         * */
        enterswitch.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                ChangeCustomNotificationView(isChecked);
            }
        });

        // Fields must be loaded before the labels below are rendered. setChecked here fires the
        // listener only if the state actually changes, so the next line covers the unchanged case,
        // for example false staying false, which would otherwise leave the alpha unset.
        GetCustomNotificationValue();

        ChangeCustomNotificationView(enterswitch.isChecked());

        // Type codes here and elsewhere: 0 is chat, 1 is call, 2 is alert.
        SetNotificationTone(0);
        SetNotificationTone(1);
        SetNotificationTone(2);

        SetDefaultVibrate(0);
        SetDefaultVibrate(1);
        SetDefaultVibrate(2);

        // Lights exist only for chat (0) and alert (1), so there is no call entry.
        SetDefaultLight(0);
        SetDefaultLight(1);


    }

    /**
     * Read the custom notification settings from the json passed in the intent
     */
    private void GetCustomNotificationValue() {
        // A JSONException, such as malformed text or a key holding the wrong type, stops reading
        // at that point. Keys already read stay applied, and later fields keep their current
        // values.
        try {
            Logs.d("notification_data", "::" + getIntent().getStringExtra("notification_data"));
            JSONObject jsObj = new JSONObject(getIntent().getStringExtra("notification_data"));
            // A missing ENABLED key counts as disabled.
            if (jsObj.has(SettingsConstants.ENABLED)) {
                enterswitch.setChecked(jsObj.getBoolean(SettingsConstants.ENABLED));
            } else
                enterswitch.setChecked(false);

            if (jsObj.has(SettingsConstants.CHAT_TONE)) {
                GetNotificationToneChat = jsObj.getString(SettingsConstants.CHAT_TONE);
            } else
                GetNotificationToneChat = "";

            if (jsObj.has(SettingsConstants.CALL_TONE)) {
                GetNotificationToneCall = jsObj.getString(SettingsConstants.CALL_TONE);
            } else
                GetNotificationToneCall = "";

            if (jsObj.has(SettingsConstants.ALERT_TONE)) {
                GetNotificationToneAlert = jsObj.getString(SettingsConstants.ALERT_TONE);
            } else
                GetNotificationToneAlert = "";

            // A missing vibrate key gives 0, shown as "Off". A missing light key likewise gives 0,
            // shown as "None".
            if (jsObj.has(SettingsConstants.CHAT_VIBRATE)) {
                GetVibrateChat = jsObj.getInt(SettingsConstants.CHAT_VIBRATE);
            } else
                GetVibrateChat = 0;
            if (jsObj.has(SettingsConstants.CALL_VIBRATE)) {
                GetVibrateCall = jsObj.getInt(SettingsConstants.CALL_VIBRATE);
            } else
                GetVibrateCall = 0;
            if (jsObj.has(SettingsConstants.ALERT_VIBRATE)) {
                GetVibrateAlert = jsObj.getInt(SettingsConstants.ALERT_VIBRATE);
            } else
                GetVibrateAlert = 0;
            if (jsObj.has(SettingsConstants.CHAT_LIGHT)) {
                GetLightChat = jsObj.getInt(SettingsConstants.CHAT_LIGHT);
            } else
                GetLightChat = 0;
            if (jsObj.has(SettingsConstants.ALERT_LIGHT)) {
                GetLightAlert = jsObj.getInt(SettingsConstants.ALERT_LIGHT);
            } else
                GetLightAlert = 0;

        } catch (JSONException e) {
            Logs.e("A", "e", e);
        }
    }

    /**
     * Alpha change of the LinearLayout
     */
    private void ChangeCustomNotificationView(boolean isChecked) {
        // Only a visual cue, 1 when enabled and 0.5 when disabled. Clicks are blocked separately
        // in onClick.
        if (isChecked) {
            llChatNotifications.setAlpha(1f);
            llCallNotifications.setAlpha(1f);
            llAlertNotifications.setAlpha(1f);
        } else {
            llChatNotifications.setAlpha(0.5f);
            llCallNotifications.setAlpha(0.5f);
            llAlertNotifications.setAlpha(0.5f);
        }
    }

    /**
     * ClickListener for the views
     */
    @Override
    public void onClick(View view) {
        // Every row click is ignored while the switch is off.
        if (enterswitch.isChecked()) {
            switch (view.getId()) {
                case R.id.chat_vibrate_layout:
                    // The type code passed here goes to the adapter and comes back unchanged in
                    // OnNotificationVibrate, which uses it to pick the field to update.
                    Vibrate_Dialog(0);
                    break;
                case R.id.call_vibrate_layout:
                    Vibrate_Dialog(1);
                    break;
                case R.id.alert_vibrate_layout:
                    Vibrate_Dialog(2);
                    break;
                case R.id.chat_notification:
                    CreateNotificationIntentAlarm(REQUIRED_SINGLE_CHAT);
                    break;
                case R.id.call_notification:
                    CreateNotificationIntentAlarm(REQUIRED_SINGLE_CALL);
                    break;
                case R.id.alert_notification:
                    CreateNotificationIntentAlarm(REQUIRED_SINGLE_ALERT);
                    break;
                case R.id.chat_notification_light_layout:
                    Call_Notification_Light_Dialog(0);
                    break;
                case R.id.alert_notification_light_layout:
                    Call_Notification_Light_Dialog(1);
                    break;
            }
        }
    }

    /**
     * Vibrate Dialog for the alias details
     */
    private void Vibrate_Dialog(int type) {
        // Assigning the static field lets the callback dismiss this dialog once a choice is made.
        dialog = new Dialog(AliasCustomNotificationSettings.this);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.setContentView(R.layout.notifications_vibrate_dialog);
        ListView list = (ListView) dialog.findViewById(R.id.list);

        // The current stored index for the chosen type is handed to the adapter, with this
        // activity as the callback target. A type outside 0..2 would pass 0.
        int GetMuteValue = 0;
        if (type == 0) {
            GetMuteValue = GetVibrateChat;
        } else if (type == 1) {
            GetMuteValue = GetVibrateCall;
        } else if (type == 2) {
            GetMuteValue = GetVibrateAlert;
        }

        list.setAdapter(new NotificationVibrateAdapter(getApplicationContext(), type, GetMuteValue, vibrate_type, this));
        TextView cancel = (TextView) dialog.findViewById(R.id.cancel);
        cancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
            }
        });
        dialog.show();
    }

    /**
     * Notification light dialog for the alias details
     */
    private void Call_Notification_Light_Dialog(int type) {
        dialog = new Dialog(AliasCustomNotificationSettings.this);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        // Reuses the vibrate dialog layout and only retitles its header text.
        dialog.setContentView(R.layout.notifications_vibrate_dialog);
        TextView text = (TextView) dialog.findViewById(R.id.text);
        text.setText("Notification Light");
        ListView list = (ListView) dialog.findViewById(R.id.list);

        // Type 0 reads the chat light and type 1 the alert light.
        int GetMuteValue = 0;
        if (type == 0) {
            GetMuteValue = GetLightChat;
        } else if (type == 1) {
            GetMuteValue = GetLightAlert;
        }

        list.setAdapter(new NotificationLightAdapter(getApplicationContext(), type, GetMuteValue, light_type, this));
        TextView cancel = (TextView) dialog.findViewById(R.id.cancel);
        cancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
            }
        });
        dialog.show();
    }

    /**
     * Open the ringtone picker for the given tone
     */
    private void CreateNotificationIntentAlarm(int requestcode) {
        Intent intent = new Intent(RingtoneManager.ACTION_RINGTONE_PICKER);
        // The OR of the two type flags makes the picker list both ringtones and notification
        // sounds.
        intent.putExtra(RingtoneManager.EXTRA_RINGTONE_TYPE, RingtoneManager.TYPE_RINGTONE | RingtoneManager.TYPE_NOTIFICATION);
        if (requestcode == REQUIRED_SINGLE_CHAT) {
            intent.putExtra(RingtoneManager.EXTRA_RINGTONE_TITLE, "Chat Notification tone");
        } else if (requestcode == REQUIRED_SINGLE_CALL) {
            intent.putExtra(RingtoneManager.EXTRA_RINGTONE_TITLE, "Call Ringtone");
        } else if (requestcode == REQUIRED_SINGLE_ALERT) {
            intent.putExtra(RingtoneManager.EXTRA_RINGTONE_TITLE, "Alert Notification tone");
        }
        intent.putExtra(RingtoneManager.EXTRA_RINGTONE_SHOW_DEFAULT, true);
        // Preselection: the stored URI if it is non-empty. Otherwise call falls back to the system
        // ringtone, and chat or alert to the system notification sound. For example, chat with an
        // empty stored tone skips the first three branches and fails the call test, so it ends in
        // the final else with TYPE_NOTIFICATION.
        if (requestcode == REQUIRED_SINGLE_CHAT && !TextUtils.isEmpty(GetNotificationToneChat)) {
            intent.putExtra(RingtoneManager.EXTRA_RINGTONE_EXISTING_URI, Uri.parse(GetNotificationToneChat));
        } else if (requestcode == REQUIRED_SINGLE_ALERT && !TextUtils.isEmpty(GetNotificationToneAlert)) {
            intent.putExtra(RingtoneManager.EXTRA_RINGTONE_EXISTING_URI, Uri.parse(GetNotificationToneAlert));
        } else if (requestcode == REQUIRED_SINGLE_CALL && !TextUtils.isEmpty(GetNotificationToneCall)) {
            intent.putExtra(RingtoneManager.EXTRA_RINGTONE_EXISTING_URI, Uri.parse(GetNotificationToneCall));
        } else if (requestcode == REQUIRED_SINGLE_CALL) {
            intent.putExtra(RingtoneManager.EXTRA_RINGTONE_EXISTING_URI, RingtoneManager.getActualDefaultRingtoneUri(getApplicationContext(), RingtoneManager.TYPE_RINGTONE));
        } else {
            intent.putExtra(RingtoneManager.EXTRA_RINGTONE_EXISTING_URI, RingtoneManager.getActualDefaultRingtoneUri(getApplicationContext(), RingtoneManager.TYPE_NOTIFICATION));
        }
        // The picker's answer arrives in onActivityResult with this same request code.
        startActivityForResult(intent, requestcode);
    }

    /**
     * Handle the result
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Only RESULT_OK is handled. A cancelled picker or a null picked URI leaves the stored
        // tone and its label unchanged.
        if (resultCode == Activity.RESULT_OK && requestCode == REQUIRED_SINGLE_CHAT) {
            Uri uri = data.getParcelableExtra(RingtoneManager.EXTRA_RINGTONE_PICKED_URI);
            if (uri != null) {
                GetNotificationToneChat = uri.toString();
                SetNotificationTone(0);
            }
        } else if (resultCode == Activity.RESULT_OK && requestCode == REQUIRED_SINGLE_CALL) {
            Uri uri = data.getParcelableExtra(RingtoneManager.EXTRA_RINGTONE_PICKED_URI);
            if (uri != null) {
                GetNotificationToneCall = uri.toString();
                SetNotificationTone(1);
            }
        } else if (resultCode == Activity.RESULT_OK && requestCode == REQUIRED_SINGLE_ALERT) {
            Uri uri = data.getParcelableExtra(RingtoneManager.EXTRA_RINGTONE_PICKED_URI);
            if (uri != null) {
                GetNotificationToneAlert = uri.toString();
                SetNotificationTone(2);
            }
        }
    }

    /**
     * Set the result in textview
     */
    private void SetNotificationTone(int type) {
        // The label comes from the stored URI's ringtone title. If that title matches the system
        // default's title, ignoring case, it is shown as "Default ringtone(title)"; an empty URI
        // shows the default's title in the same form. Chat and alert compare with the notification
        // default, and call compares with the ringtone default.
        if (type == 0) {
            if (!TextUtils.isEmpty(GetNotificationToneChat)) {
                Uri uri = Uri.parse(GetNotificationToneChat);
                Ringtone ringtone = RingtoneManager.getRingtone(getApplicationContext(), uri);
                String title = ringtone.getTitle(getApplicationContext());
                if (title.equalsIgnoreCase(SettingsConstants.GetDefaultRingTone(this, RingtoneManager.TYPE_NOTIFICATION))) {
                    chatNotificationToneText.setText("Default ringtone" + "(" + title + ")");
                } else {
                    chatNotificationToneText.setText(title);
                }
            } else {
                chatNotificationToneText.setText("Default ringtone" + "(" + SettingsConstants.GetDefaultRingTone(this, RingtoneManager.TYPE_NOTIFICATION) + ")");
            }
        } else if (type == 1) {
            if (!TextUtils.isEmpty(GetNotificationToneCall)) {
                Uri uri = Uri.parse(GetNotificationToneCall);
                Ringtone ringtone = RingtoneManager.getRingtone(getApplicationContext(), uri);
                String title = ringtone.getTitle(getApplicationContext());
                if (title.equalsIgnoreCase(SettingsConstants.GetDefaultRingTone(this, RingtoneManager.TYPE_RINGTONE))) {
                    CallNotificationToneText.setText("Default ringtone" + "(" + title + ")");
                } else {
                    CallNotificationToneText.setText(title);
                }
            } else {
                CallNotificationToneText.setText("Default ringtone" + "(" + SettingsConstants.GetDefaultRingTone(this, RingtoneManager.TYPE_RINGTONE) + ")");
            }
        } else if (type == 2) {
            if (!TextUtils.isEmpty(GetNotificationToneAlert)) {
                Uri uri = Uri.parse(GetNotificationToneAlert);
                Ringtone ringtone = RingtoneManager.getRingtone(getApplicationContext(), uri);
                String title = ringtone.getTitle(getApplicationContext());
                if (title.equalsIgnoreCase(SettingsConstants.GetDefaultRingTone(this, RingtoneManager.TYPE_NOTIFICATION))) {
                    AlertNotificationToneText.setText("Default ringtone" + "(" + title + ")");
                } else {
                    AlertNotificationToneText.setText(title);
                }
            } else {
                AlertNotificationToneText.setText("Default ringtone" + "(" + SettingsConstants.GetDefaultRingTone(this, RingtoneManager.TYPE_NOTIFICATION) + ")");
            }

        }
    }

    /**
     * Create the menu inflater
     */
    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        MenuInflater inflater = getMenuInflater();
        // Reuses the create_group menu; its create item acts as the save action in
        // onOptionsItemSelected.
        inflater.inflate(R.menu.create_group, menu);
        return super.onCreateOptionsMenu(menu);
    }

    /**
     * Handle the click of the menu item
     */
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
            // Finishing here discards any edits, because nothing is written to AliasDB on this
            // path.
            case android.R.id.home:
                finish();
                break;
            case R.id.create:
                // Writes every field under the same keys GetCustomNotificationValue reads, so a
                // saved object loads back with identical values. Tones are stored as URI strings
                // (empty for default), and vibrate and light as array indexes.
                JSONObject jsnObject = new JSONObject();
                try {
                    jsnObject.put(SettingsConstants.ENABLED, enterswitch.isChecked());
                    jsnObject.put(SettingsConstants.CHAT_TONE, GetNotificationToneChat);
                    jsnObject.put(SettingsConstants.CALL_TONE, GetNotificationToneCall);
                    jsnObject.put(SettingsConstants.ALERT_TONE, GetNotificationToneAlert);
                    jsnObject.put(SettingsConstants.CHAT_VIBRATE, GetVibrateChat);
                    jsnObject.put(SettingsConstants.CALL_VIBRATE, GetVibrateCall);
                    jsnObject.put(SettingsConstants.ALERT_VIBRATE, GetVibrateAlert);
                    jsnObject.put(SettingsConstants.CHAT_LIGHT, GetLightChat);
                    jsnObject.put(SettingsConstants.ALERT_LIGHT, GetLightAlert);
                } catch (JSONException e) {
                }
                Logs.e("json", jsnObject.toString());
                // The row to update is chosen by the "username" extra of the launching intent, and
                // the whole JSON string replaces the stored settings.
                AliasDB.getInstance(getApplicationContext()).UpdateCustomNotifications(getIntent().getStringExtra("username"), jsnObject.toString());
                finish();
                break;

        }
        // The super call still runs after finish() on both handled items.
        return super.onOptionsItemSelected(item);
    }

    /**
     * Notification light interface update the changes
     */
    @Override
    public void OnNotificationLight(int type, int position) {
        // The adapter reports the tapped list position, which is stored directly as an index into
        // light_type. A type other than 0 or 1 changes no field, yet SetDefaultLight still
        // refreshes the alert label.
        if (type == 0) {
            GetLightChat = position;
        } else if (type == 1) {
            GetLightAlert = position;
        }
        SetDefaultLight(type);
        // Closes the choice dialog once a pick is made; the null check covers a callback arriving
        // when no dialog was ever opened.
        if (dialog != null && dialog.isShowing()) {
            dialog.dismiss();
        }
    }

    /**
     * Notification vibrate interface update the changes
     */
    @Override
    public void OnNotificationVibrate(int type, int position) {
        // Same contract as the light callback: the position becomes the index into vibrate_type
        // for the given type, then the label is refreshed and the dialog closed.
        if (type == 0) {
            GetVibrateChat = position;
        } else if (type == 1) {
            GetVibrateCall = position;
        } else if (type == 2) {
            GetVibrateAlert = position;
        }
        SetDefaultVibrate(type);
        if (dialog != null && dialog.isShowing()) {
            dialog.dismiss();
        }
    }

    /**
     * Set the value in the text view
     */
    private void SetDefaultVibrate(int type) {
        // Renders the stored index as its label. For example, GetVibrateCall of 3 shows "Long" in
        // callvibrate.
        if (type == 0) {
            chatvibrate.setText(vibrate_type[GetVibrateChat]);
        } else if (type == 1) {
            callvibrate.setText(vibrate_type[GetVibrateCall]);
        } else if (type == 2) {
            alertvibrate.setText(vibrate_type[GetVibrateAlert]);
        }
    }

    /**
     * Set the value in the text view
     */
    private void SetDefaultLight(int type) {
        // Any type other than 0 updates the alert label, so only 0 and 1 are meaningful callers.
        if (type == 0) {
            chatlight.setText(light_type[GetLightChat]);
        } else {
            alertlight.setText(light_type[GetLightAlert]);
        }
    }
}
