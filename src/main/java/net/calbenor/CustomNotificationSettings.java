/*
 * Lets the user edit one set of custom notification settings: an on/off switch, a tone, vibration
 * and light for chat and alert, and a tone and vibration for calls. onCreate parses the incoming
 * "notification_data" JSON into the Get* fields and then draws every row from those fields. Rows
 * open a ringtone picker or a list dialog, and results come back through onActivityResult or the
 * two adapter callbacks, which update the same fields and redraw one row. Nothing is stored until
 * the create menu item writes all fields back as JSON through DB; leaving by the home button drops
 * the edits.
 */
package net.calbenor;

import adapter.NotificationLightAdapter;
import adapter.NotificationVibrateAdapter;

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

import org.json.JSONException;
import org.json.JSONObject;

import sql.DB;

import util.Logs;
import util.SettingsConstants;

public class CustomNotificationSettings extends AppCompatActivity implements View.OnClickListener, INotificationLight, INotificationVibrate {
    RelativeLayout Chat_Vibrate, Call_vibrate, Alert_vibrate, chat_notification_layout, call_notification_layout, alert_notification_layout, Chat_Notification_light, alert_notification_light_layout;
    LinearLayout llChatNotifications, llCallNotifications, llAlertNotifications;
    /**
     * Static so they can be reached without an instance; onDestroy sets them back to null.
     */
    public static TextView chatNotificationToneText, CallNotificationToneText, AlertNotificationToneText, chatvibrate, callvibrate, alertvibrate, chatlight, alertlight;

    SwitchCompat enterswitch;
    /**
     * Request codes for the ringtone picker; onActivityResult uses them to tell which of the three
     * tones was chosen.
     */
    final int REQUIRED_SINGLE_CHAT = 123;
    final int REQUIRED_SINGLE_CALL = 124;
    final int REQUIRED_SINGLE_ALERT = 125;
    public static Dialog dialog;
    /**
     * Vibration labels indexed by the stored vibrate value, so a saved value must stay within
     * 0..3.
     */
    String[] vibrate_type = new String[]{"Off", "Default", "Short", "Long"};
    /**
     * Light labels indexed by the stored light value, so a saved value must stay within 0..7.
     */
    String[] light_type = new String[]{"None", "White", "Red", "Yellow", "Green", "Cyan", "Blue", "Purple"};

    /**
     * Tone URIs as strings; an empty string means no tone was chosen, and the system default is
     * shown and preselected.
     */
    String GetNotificationToneChat = "", GetNotificationToneAlert = "", GetNotificationToneCall = "";
    /**
     * These starting values remain only if the JSON cannot be parsed. A missing key sets the field
     * to 0 instead. With these values the rows read "Default" for vibration and "Blue" for light.
     */
    int GetVibrateChat = 1, GetVibrateAlert = 1, GetVibrateCall = 1, GetLightChat = 6, GetLightAlert = 6;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_custom_notification);
        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        setSupportActionBar(toolbar);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setDisplayShowHomeEnabled(true);
        getSupportActionBar().setTitle(getResources().getString(R.string.notifications));
        Chat_Vibrate = (RelativeLayout) findViewById(R.id.chat_vibrate_layout);
        Call_vibrate = (RelativeLayout) findViewById(R.id.call_vibrate_layout);
        Alert_vibrate = (RelativeLayout) findViewById(R.id.alert_vibrate_layout);

        llChatNotifications = (LinearLayout) findViewById(R.id.llChatNotifications);
        llCallNotifications = (LinearLayout) findViewById(R.id.llCallNotifications);
        llAlertNotifications = (LinearLayout) findViewById(R.id.llAlertNotifications);

        chatNotificationToneText = (TextView) findViewById(R.id.chatNotificationToneText);
        CallNotificationToneText = (TextView) findViewById(R.id.CallNotificationToneText);
        AlertNotificationToneText = (TextView) findViewById(R.id.AlertNotificationToneText);

        chat_notification_layout = (RelativeLayout) findViewById(R.id.chat_notification);
        call_notification_layout = (RelativeLayout) findViewById(R.id.call_notification);
        alert_notification_layout = (RelativeLayout) findViewById(R.id.alert_notification);
        enterswitch = (SwitchCompat) findViewById(R.id.enterswitch);

        chatvibrate = (TextView) findViewById(R.id.chatvibrate);
        callvibrate = (TextView) findViewById(R.id.callvibrate);
        alertvibrate = (TextView) findViewById(R.id.alertvibrate);
        chatlight = (TextView) findViewById(R.id.chatlight);
        alertlight = (TextView) findViewById(R.id.alertlight);

        Chat_Notification_light = (RelativeLayout) findViewById(R.id.chat_notification_light_layout);
        alert_notification_light_layout = (RelativeLayout) findViewById(R.id.alert_notification_light_layout);

        Chat_Vibrate.setOnClickListener(this);
        Call_vibrate.setOnClickListener(this);
        Alert_vibrate.setOnClickListener(this);

        chat_notification_layout.setOnClickListener(this);
        call_notification_layout.setOnClickListener(this);
        alert_notification_layout.setOnClickListener(this);
        Chat_Notification_light.setOnClickListener(this);
        alert_notification_light_layout.setOnClickListener(this);

        // Only dims or restores the rows when the switch changes; the values themselves are kept.
        enterswitch.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
                                                   @Override
                                                   public void onCheckedChanged(CompoundButton compoundButton, boolean b) {
                                                       ChangeCustomNotificationView(b);
                                                   }
                                               }
        );

        // Must run before the Set* calls below, because they draw the rows from the fields this
        // fills.
        GetCustomNotificationValue();
        // Called explicitly because the switch listener fires only when the checked state actually
        // changes. If parsing leaves the switch as it was, the rows would otherwise keep their
        // initial alpha.
        ChangeCustomNotificationView(enterswitch.isChecked());
        // 0, 1 and 2 select chat, call and alert in every Set* method here.
        SetNotificationTone(0);
        SetNotificationTone(1);
        SetNotificationTone(2);

        // Light has only two targets: 0 for chat and 1 for alert.
        SetDefaultVibrate(0);
        SetDefaultVibrate(1);
        SetDefaultVibrate(2);
        SetDefaultLight(0);
        SetDefaultLight(1);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Clears the static references so they do not keep this activity's views after it is
        // destroyed.
        chatNotificationToneText = null;
        CallNotificationToneText = null;
        AlertNotificationToneText = null;
        chatvibrate = null;
        callvibrate = null;
        alertvibrate = null;
        chatlight = null;
        alertlight = null;
        dialog = null;
    }


    /**
     * Copies each key from the intent's JSON into its field and falls back to empty or 0 when a
     * key is absent. A JSONException is only logged and leaves all fields not yet assigned at
     * their current values.
     */
    private void GetCustomNotificationValue() {
        try {
            Logs.d("notification_data", "::" + getIntent().getStringExtra("notification_data"));
            JSONObject jsonObject = new JSONObject(getIntent().getStringExtra("notification_data"));
            // A missing enabled key turns the switch off, which also stops onClick from opening
            // any editor.
            if (jsonObject.has(SettingsConstants.ENABLED)) {
                enterswitch.setChecked(jsonObject.getBoolean(SettingsConstants.ENABLED));
            } else {
                enterswitch.setChecked(false);
            }
            if (jsonObject.has(SettingsConstants.CHAT_TONE)) {
                GetNotificationToneChat = jsonObject.getString(SettingsConstants.CHAT_TONE);
            } else {
                GetNotificationToneChat = "";
            }

            if (jsonObject.has(SettingsConstants.CALL_TONE)) {
                GetNotificationToneCall = jsonObject.getString(SettingsConstants.CALL_TONE);
            } else {
                GetNotificationToneCall = "";
            }

            if (jsonObject.has(SettingsConstants.ALERT_TONE)) {
                GetNotificationToneAlert = jsonObject.getString(SettingsConstants.ALERT_TONE);
            } else {
                GetNotificationToneAlert = "";
            }

            if (jsonObject.has(SettingsConstants.CHAT_VIBRATE)) {
                GetVibrateChat = jsonObject.getInt(SettingsConstants.CHAT_VIBRATE);
            } else {
                GetVibrateChat = 0;
            }

            if (jsonObject.has(SettingsConstants.CALL_VIBRATE)) {
                GetVibrateCall = jsonObject.getInt(SettingsConstants.CALL_VIBRATE);
            } else {
                GetVibrateCall = 0;
            }

            if (jsonObject.has(SettingsConstants.ALERT_VIBRATE)) {
                GetVibrateAlert = jsonObject.getInt(SettingsConstants.ALERT_VIBRATE);
            } else {
                GetVibrateAlert = 0;
            }

            if (jsonObject.has(SettingsConstants.CHAT_LIGHT)) {
                GetLightChat = jsonObject.getInt(SettingsConstants.CHAT_LIGHT);
            } else {
                GetLightChat = 0;
            }

            if (jsonObject.has(SettingsConstants.ALERT_LIGHT)) {
                GetLightAlert = jsonObject.getInt(SettingsConstants.ALERT_LIGHT);
            } else {
                GetLightAlert = 0;
            }

        } catch (JSONException e) {
            Logs.e("A", "e", e);
        }
    }


    /**
     * Uses alpha 1 when enabled and 0.5 when disabled, as the only visual hint that the rows are
     * inactive.
     */
    private void ChangeCustomNotificationView(boolean b) {
        if (b) {
            llChatNotifications.setAlpha(1);
            llCallNotifications.setAlpha(1);
            llAlertNotifications.setAlpha(1);
        } else {
            llChatNotifications.setAlpha((float) .5);
            llCallNotifications.setAlpha((float) .5);
            llAlertNotifications.setAlpha((float) .5);
        }
    }

    @Override
    public void onClick(View view) {
        // While the switch is off, clicks are ignored, so dimmed rows cannot be edited.
        if (enterswitch.isChecked()) {
            switch (view.getId()) {
                case R.id.chat_vibrate_layout:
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
                default:
                    break;
            }
        }
    }

    /**
     * Opens a list of vibrate_type for chat (0), call (1) or alert (2). This activity is given to
     * the adapter as its INotificationVibrate listener, and OnNotificationVibrate receives the
     * same type together with the chosen position.
     */
    private void Vibrate_Dialog(int type) {
        dialog = new Dialog(this);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.setContentView(R.layout.notifications_vibrate_dialog);
        ListView list = (ListView) dialog.findViewById(R.id.list);
        // Any type other than 0..2 falls through to 0 as the current value.
        int currentValue = type == 0 ? GetVibrateChat : type == 1 ? GetVibrateCall : type == 2 ? GetVibrateAlert : 0;
        list.setAdapter(new NotificationVibrateAdapter(getApplicationContext(), type, currentValue, vibrate_type, this));
        TextView cancel = (TextView) dialog.findViewById(R.id.cancel);
        cancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                dialog.dismiss();
            }
        });
        // Stored in the static dialog so the callback can close it after a choice; cancel only
        // dismisses it and changes no field.
        dialog.show();
    }

    /**
     * Opens the same list for light_type, for chat (0) or alert (1); OnNotificationLight receives
     * the choice.
     */
    private void Call_Notification_Light_Dialog(int type) {
        dialog = new Dialog(this);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        // Reuses the vibrate dialog layout and replaces only its heading text.
        dialog.setContentView(R.layout.notifications_vibrate_dialog);
        TextView text = (TextView) dialog.findViewById(R.id.text);
        text.setText("Notification Light");
        ListView list = (ListView) dialog.findViewById(R.id.list);
        int currentValue = type == 0 ? GetLightChat : type == 1 ? GetLightAlert : 0;
        list.setAdapter(new NotificationLightAdapter(getApplicationContext(), type, currentValue, light_type, this));
        TextView cancel = (TextView) dialog.findViewById(R.id.cancel);
        cancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                dialog.dismiss();
            }
        });
        dialog.show();

    }

    /**
     * Opens the system ringtone picker. The request code decides the title, which stored tone is
     * preselected and where onActivityResult stores the result.
     */
    private void CreateNotificationIntentAlarm(int requestCode) {
        Intent intent = new Intent(RingtoneManager.ACTION_RINGTONE_PICKER);
        // Bit flags combined so the picker offers both ringtones and notification sounds.
        intent.putExtra(RingtoneManager.EXTRA_RINGTONE_TYPE, RingtoneManager.TYPE_RINGTONE | RingtoneManager.TYPE_NOTIFICATION);
        if (requestCode == REQUIRED_SINGLE_CHAT) {
            intent.putExtra(RingtoneManager.EXTRA_RINGTONE_TITLE, "Chat Notification tone");
        } else if (requestCode == REQUIRED_SINGLE_CALL) {
            intent.putExtra(RingtoneManager.EXTRA_RINGTONE_TITLE, "Call Ringtone");
        } else if (requestCode == REQUIRED_SINGLE_ALERT) {
            intent.putExtra(RingtoneManager.EXTRA_RINGTONE_TITLE, "Alert Notification tone");
        }
        intent.putExtra(RingtoneManager.EXTRA_RINGTONE_SHOW_DEFAULT, true);
        // Preselects the stored tone when there is one; otherwise the else branch below preselects
        // the system default.
        if (requestCode == REQUIRED_SINGLE_CHAT && !TextUtils.isEmpty(GetNotificationToneChat)) {
            intent.putExtra(RingtoneManager.EXTRA_RINGTONE_EXISTING_URI, Uri.parse(GetNotificationToneChat));
        } else if (requestCode == REQUIRED_SINGLE_ALERT && !TextUtils.isEmpty(GetNotificationToneAlert)) {
            intent.putExtra(RingtoneManager.EXTRA_RINGTONE_EXISTING_URI, Uri.parse(GetNotificationToneAlert));
        } else if (requestCode == REQUIRED_SINGLE_CALL && !TextUtils.isEmpty(GetNotificationToneCall)) {
            intent.putExtra(RingtoneManager.EXTRA_RINGTONE_EXISTING_URI, Uri.parse(GetNotificationToneCall));
        } else {
            // Calls default to the device ringtone; chat and alert default to the notification
            // sound.
            if (requestCode == REQUIRED_SINGLE_CALL)
                intent.putExtra(RingtoneManager.EXTRA_RINGTONE_EXISTING_URI, RingtoneManager.getActualDefaultRingtoneUri(getApplicationContext(), RingtoneManager.TYPE_RINGTONE));
            else
                intent.putExtra(RingtoneManager.EXTRA_RINGTONE_EXISTING_URI, RingtoneManager.getActualDefaultRingtoneUri(getApplicationContext(), RingtoneManager.TYPE_NOTIFICATION));
        }
        // Runs asynchronously; the choice arrives in onActivityResult with this same request code.
        startActivityForResult(intent, requestCode);
    }

    /**
     * A cancelled picker, an unknown request code or a null picked URI leaves all tones unchanged.
     * Otherwise the URI string replaces the matching field and only that row is redrawn.
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        if (resultCode == RESULT_OK && requestCode == REQUIRED_SINGLE_CHAT) {
            Uri uri = data
                    .getParcelableExtra(RingtoneManager.EXTRA_RINGTONE_PICKED_URI);
            if (uri != null) {
                GetNotificationToneChat = uri.toString();
                SetNotificationTone(0);
            }

        } else if (resultCode == RESULT_OK && requestCode == REQUIRED_SINGLE_CALL) {
            Uri uri = data
                    .getParcelableExtra(RingtoneManager.EXTRA_RINGTONE_PICKED_URI);
            if (uri != null) {
                GetNotificationToneCall = uri.toString();
                SetNotificationTone(1);
            }
        } else if (resultCode == RESULT_OK && requestCode == REQUIRED_SINGLE_ALERT) {
            Uri uri = data
                    .getParcelableExtra(RingtoneManager.EXTRA_RINGTONE_PICKED_URI);
            if (uri != null) {
                GetNotificationToneAlert = uri.toString();
                SetNotificationTone(2);
            }
        }
    }

    /**
     * Shows the title of the stored tone for chat (0), call (1) or alert (2). A title that matches
     * the default name, ignoring case, is wrapped as "Default ringtone(title)". For example, with
     * no stored chat tone and a default notification titled "Chime", the row reads "Default
     * ringtone(Chime)".
     */
    private void SetNotificationTone(int type) {
        if (type == 0) {
            String Titlename;
            if (!TextUtils.isEmpty(GetNotificationToneChat)) {
                Uri uri = Uri.parse(GetNotificationToneChat);
                Ringtone rt = RingtoneManager.getRingtone(getApplicationContext(), uri);
                Titlename = rt.getTitle(getApplicationContext());
                // Chat and alert compare against the default notification sound, and calls against
                // the default ringtone, matching the defaults that the picker preselects.
                if (Titlename.equalsIgnoreCase(SettingsConstants.GetDefaultRingTone(this, RingtoneManager.TYPE_NOTIFICATION))) {
                    chatNotificationToneText.setText("Default ringtone(" + Titlename + ")");
                } else {
                    chatNotificationToneText.setText(Titlename);
                }
            } else {
                // An empty stored value shows the default, so the row is never left blank.
                Titlename = SettingsConstants.GetDefaultRingTone(this, RingtoneManager.TYPE_NOTIFICATION);
                chatNotificationToneText.setText("Default ringtone(" + Titlename + ")");
            }
        } else if (type == 1) {
            String Titlename;
            if (!TextUtils.isEmpty(GetNotificationToneCall)) {
                Uri uri = Uri.parse(GetNotificationToneCall);
                Ringtone rt = RingtoneManager.getRingtone(getApplicationContext(), uri);
                Titlename = rt.getTitle(getApplicationContext());
                if (Titlename.equalsIgnoreCase(SettingsConstants.GetDefaultRingTone(this, RingtoneManager.TYPE_RINGTONE))) {
                    CallNotificationToneText.setText("Default ringtone(" + Titlename + ")");
                } else {
                    CallNotificationToneText.setText(Titlename);
                }
            } else {
                Titlename = SettingsConstants.GetDefaultRingTone(this, RingtoneManager.TYPE_RINGTONE);
                CallNotificationToneText.setText("Default ringtone(" + Titlename + ")");
            }
        } else if (type == 2) {
            String Titlename;
            if (!TextUtils.isEmpty(GetNotificationToneAlert)) {
                Uri uri = Uri.parse(GetNotificationToneAlert);
                Ringtone rt = RingtoneManager.getRingtone(getApplicationContext(), uri);
                Titlename = rt.getTitle(getApplicationContext());
                if (Titlename.equalsIgnoreCase(SettingsConstants.GetDefaultRingTone(this, RingtoneManager.TYPE_NOTIFICATION))) {
                    AlertNotificationToneText.setText("Default ringtone(" + Titlename + ")");
                } else {
                    AlertNotificationToneText.setText(Titlename);
                }
            } else {
                Titlename = SettingsConstants.GetDefaultRingTone(this, RingtoneManager.TYPE_NOTIFICATION);
                AlertNotificationToneText.setText("Default ringtone(" + Titlename + ")");
            }
        }
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater().inflate(R.menu.create_group, menu);
        return super.onCreateOptionsMenu(menu);
    }


    /**
     * The create item saves and closes, while home only closes, so edits are lost unless create
     * was pressed.
     */
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {

        switch (item.getItemId()) {
            case R.id.create:
                JSONObject js = new JSONObject();
                try {
                    // Writes all nine keys, so the next time this screen opens it finds every key
                    // and none of the fallbacks in GetCustomNotificationValue is used.
                    js.put(SettingsConstants.ENABLED, enterswitch.isChecked());
                    js.put(SettingsConstants.CHAT_TONE, GetNotificationToneChat);
                    js.put(SettingsConstants.CALL_TONE, GetNotificationToneCall);
                    js.put(SettingsConstants.ALERT_TONE, GetNotificationToneAlert);

                    js.put(SettingsConstants.CHAT_VIBRATE, GetVibrateChat);
                    js.put(SettingsConstants.CALL_VIBRATE, GetVibrateCall);
                    js.put(SettingsConstants.ALERT_VIBRATE, GetVibrateAlert);
                    js.put(SettingsConstants.CHAT_LIGHT, GetLightChat);
                    js.put(SettingsConstants.ALERT_LIGHT, GetLightAlert);
                } catch (JSONException e) {

                }
                Logs.e("json", js.toString());
                // The row to update is chosen by the "username" intent extra, and the whole
                // settings object is replaced by this JSON string.
                DB.getInstance(getApplicationContext()).UpdateCustomNotifications(getIntent().getStringExtra("username"), js.toString());
                finish();
                break;

            case android.R.id.home:
                finish();
                break;
        }
        return super.onOptionsItemSelected(item);
    }

    /**
     * value is the target passed to the dialog (0 chat, 1 alert) and position is the index into
     * light_type. Any other value changes no field, but SetDefaultLight still redraws the alert
     * row.
     */
    @Override
    public void OnNotificationLight(int value, int position) {
        if (value == 0) {
            GetLightChat = position;
        } else if (value == 1) {
            GetLightAlert = position;
        }
        SetDefaultLight(value);
        // Closes the picker dialog after a choice; the null check covers a callback that arrives
        // after onDestroy cleared dialog.
        if (dialog != null && dialog.isShowing()) {
            dialog.dismiss();
        }
    }

    /**
     * value is the target (0 chat, 1 call, 2 alert) and position is the index into vibrate_type;
     * any other value changes nothing.
     */
    @Override
    public void OnNotificationVibrate(int value, int position) {
        if (value == 0) {
            GetVibrateChat = position;
        } else if (value == 1) {
            GetVibrateCall = position;
        } else if (value == 2) {
            GetVibrateAlert = position;
        }
        SetDefaultVibrate(value);
        if (dialog != null && dialog.isShowing()) {
            dialog.dismiss();
        }

    }

    /**
     * Shows the label for the stored index, for example 2 shows "Short"; a type outside 0..2
     * leaves every row unchanged.
     */
    private void SetDefaultVibrate(int type) {
        if (type == 0) {
            //for chat vibrate
            chatvibrate.setText(vibrate_type[GetVibrateChat]);
        } else if (type == 1) {
            //for call vibrate
            callvibrate.setText(vibrate_type[GetVibrateCall]);
        } else if (type == 2) {
            //for alert vibrate
            alertvibrate.setText(vibrate_type[GetVibrateAlert]);
        }
    }

    /**
     * Any non-zero type redraws the alert row, so only 0 selects chat.
     */
    private void SetDefaultLight(int type) {
        if (type == 0) {
            //for chat Light
            chatlight.setText(light_type[GetLightChat]);
        } else {
            //for alert Light
            alertlight.setText(light_type[GetLightAlert]);
        }
    }
}
