/*
 * Edits one group's custom notification settings, which arrive as a JSON string in the
 * "notification_data" extra. onCreate reads that JSON into the switch and three fields: tone URI,
 * vibrate index and light index. It then fills the labels from those fields. Tone changes go
 * through the system ringtone picker and onActivityResult. Vibrate and light changes go through
 * list dialogs whose adapters receive this activity as listener; OnNotificationVibrate and
 * OnNotificationLight store the chosen row and refresh the label. The create menu item writes the
 * settings back as JSON through AliasDB when a "module" extra is present, otherwise through DB,
 * for the entry named by the "username" extra.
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

import sql.AliasDB;
import sql.DB;

import util.Logs;
import util.SettingsConstants;

public class CustomGroupNotificationSettings extends AppCompatActivity implements View.OnClickListener, INotificationLight, INotificationVibrate {
    RelativeLayout Chat_Vibrate;
    LinearLayout llChatNotifications;
    public static TextView chatNotificationToneText;
    RelativeLayout chat_notification_layout;
    SwitchCompat EnableNotification;
    public static TextView chatvibrate;
    public static TextView chatlight;
    RelativeLayout Chat_Notification_light;
    /**
     * Request codes for the ringtone picker; the code chosen also sets the picker title and
     * starting tone, and only REQUIRED_SINGLE_CHAT is handled when the picker returns.
     */
    final int REQUIRED_SINGLE_CHAT = 123, REQUIRED_SINGLE_CALL = 124, REQUIRED_SINGLE_ALERT = 125;
    /**
     * Static so the listener callbacks can dismiss whichever list dialog is open; each new dialog
     * replaces the reference.
     */
    public static Dialog dialog;
    /**
     * Labels indexed by the stored vibrate value, from 0 for "Off" to 3 for "Long".
     */
    String vibrate_type[] = {"Off", "Default", "Short", "Long"};
    /**
     * Labels indexed by the stored light value, so the initial 6 shows "Blue".
     */
    String light_type[] = {"None", "White", "Red", "Yellow", "Green", "Cyan", "Blue", "Purple"};
    String GetNotificationToneChat = "";
    /**
     * These starting values matter only if parsing throws before a field is read; a missing key
     * sets vibrate and light to 0 instead.
     */
    int GetVibrateChat = 1, GetLightChat = 6;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_group_custom_notification);
        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        setSupportActionBar(toolbar);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setDisplayShowHomeEnabled(true);
        getSupportActionBar().setTitle(getResources().getString(R.string.notifications));
        Chat_Vibrate = (RelativeLayout) findViewById(R.id.chat_vibrate_layout);
        llChatNotifications = (LinearLayout) findViewById(R.id.llChatNotifications);
        chatNotificationToneText = (TextView) findViewById(R.id.chatNotificationToneText);
        chat_notification_layout = (RelativeLayout) findViewById(R.id.chat_notification);
        EnableNotification = (SwitchCompat) findViewById(R.id.enterswitch);
        chatvibrate = (TextView) findViewById(R.id.chatvibrate);
        chatlight = (TextView) findViewById(R.id.chatlight);
        Chat_Notification_light = (RelativeLayout) findViewById(R.id.chat_notification_light_layout);

        Chat_Vibrate.setOnClickListener(this);
        chat_notification_layout.setOnClickListener(this);
        Chat_Notification_light.setOnClickListener(this);
        // Toggling the switch only dims or restores the options; onClick separately ignores taps
        // while the switch is off.
        EnableNotification.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                ChangeCustomNotificationView(isChecked);
            }
        });
        GetCustomNotificationValue();
        // setChecked fires the listener only when the state changes, so an unchanged state needs
        // this explicit call to set the alpha.
        ChangeCustomNotificationView(EnableNotification.isChecked());
        // In SetNotificationTone, SetDefaultVibrate and SetDefaultLight only type 0 updates a
        // label, so the calls with 1 and 2 leave the views as they are.
        SetNotificationTone(0);
        SetNotificationTone(1);
        SetNotificationTone(2);
        SetDefaultVibrate(0);
        SetDefaultVibrate(1);
        SetDefaultVibrate(2);
        SetDefaultLight(0);
        SetDefaultLight(1);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Clears the static references so they stop pointing at this activity's views and dialog
        // once it is destroyed.
        chatNotificationToneText = null;
        chatvibrate = null;
        chatlight = null;
        dialog = null;
    }

    private void GetCustomNotificationValue() {
        try {
            Logs.d("notification_data","::"+getIntent().getStringExtra("notification_data"));
            // A JSONException, for example from a key holding the wrong type, stops reading at
            // that key, and every later field keeps its previous value.
            JSONObject object = new JSONObject(getIntent().getStringExtra("notification_data"));
            // A missing enabled key means notifications are off.
            if (object.has(SettingsConstants.ENABLED)) {
                EnableNotification.setChecked(object.getBoolean(SettingsConstants.ENABLED));
            } else {
                EnableNotification.setChecked(false);
            }

            if (object.has(SettingsConstants.CHAT_TONE)) {
                GetNotificationToneChat = object.getString(SettingsConstants.CHAT_TONE);
            } else {
                GetNotificationToneChat = "";
            }
            if (object.has(SettingsConstants.CHAT_VIBRATE)) {
                GetVibrateChat = object.getInt(SettingsConstants.CHAT_VIBRATE);
            } else {
                GetVibrateChat = 0;
            }
            if (object.has(SettingsConstants.CHAT_LIGHT)) {
                GetLightChat = object.getInt(SettingsConstants.CHAT_LIGHT);
            } else {
                GetLightChat = 0;
            }
        } catch (JSONException ex) {
            Logs.e("A", "e", ex);
        }
    }


    private void ChangeCustomNotificationView(boolean isChecked) {
        // The alpha is only visual; the rows stay clickable, and the check in onClick is what
        // blocks them.
        if (isChecked) {
            llChatNotifications.setAlpha(1f);

        } else {
            llChatNotifications.setAlpha(0.5f);

        }
    }

    @Override
    public void onClick(View v) {
        // Taps on the rows do nothing while the switch is off.
        if (EnableNotification.isChecked()) {
            switch (v.getId()) {
                case R.id.chat_notification:
                    CreateNotificationIntentAlarm(REQUIRED_SINGLE_CHAT);
                    break;
                case R.id.chat_vibrate_layout:
                    Vibrate_Dialog(0);
                    break;
                case R.id.chat_notification_light_layout:
                    Call_Notification_Light_Dialog(0);
                    break;
            }
        }
    }

    private void Vibrate_Dialog(final int type) {
        dialog = new Dialog(this);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.setContentView(R.layout.notifications_vibrate_dialog);
        ListView list = (ListView) dialog.findViewById(R.id.list);
        // Row shown as selected; for any type other than 0 it stays at 0.
        int check = 0;
        if (type == 0)
            check = GetVibrateChat;

        // The adapter gets this activity as its listener, which is how the chosen row reaches
        // OnNotificationVibrate.
        NotificationVibrateAdapter vibrateAdapter = new NotificationVibrateAdapter(getApplicationContext(), type, check, vibrate_type, this);
        list.setAdapter(vibrateAdapter);
        TextView text = (TextView) dialog.findViewById(R.id.cancel);
        text.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
            }
        });

        dialog.show();
    }


    private void Call_Notification_Light_Dialog(final int type) {
        dialog = new Dialog(this);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        // Reuses the vibrate dialog layout and only retitles it for lights.
        dialog.setContentView(R.layout.notifications_vibrate_dialog);
        TextView light = (TextView) dialog.findViewById(R.id.text);
        light.setText("Notification Light");
        ListView list = (ListView) dialog.findViewById(R.id.list);
        int check = 0;
        if (type == 0)
            check = GetLightChat;
        NotificationLightAdapter vibrateAdapter = new NotificationLightAdapter(getApplicationContext(), type, check, light_type, this);
        list.setAdapter(vibrateAdapter);
        TextView text = (TextView) dialog.findViewById(R.id.cancel);
        text.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
            }
        });

        dialog.show();
    }


    private void CreateNotificationIntentAlarm(int type) {
        Intent intent = new Intent(RingtoneManager.ACTION_RINGTONE_PICKER);
        // The picker lists both ringtones and notification sounds.
        intent.putExtra(RingtoneManager.EXTRA_RINGTONE_TYPE, RingtoneManager.TYPE_RINGTONE | RingtoneManager.TYPE_NOTIFICATION);
        if (type == REQUIRED_SINGLE_CHAT) {
            intent.putExtra(RingtoneManager.EXTRA_RINGTONE_TITLE, "Chat Notification tone");
        } else if (type == REQUIRED_SINGLE_CALL) {
            intent.putExtra(RingtoneManager.EXTRA_RINGTONE_TITLE, "Call Ringtone");
        } else if (type == REQUIRED_SINGLE_ALERT) {
            intent.putExtra(RingtoneManager.EXTRA_RINGTONE_TITLE, "Alert Notification tone");
        }
        intent.putExtra(RingtoneManager.EXTRA_RINGTONE_SHOW_DEFAULT, true);
        // Chat starts from the saved tone when there is one; with none, it falls through to the
        // default notification sound, like alert requests.
        if (type == REQUIRED_SINGLE_CHAT && !TextUtils.isEmpty(GetNotificationToneChat)) {
            intent.putExtra(RingtoneManager.EXTRA_RINGTONE_EXISTING_URI, Uri.parse(GetNotificationToneChat));
        } else if (type == REQUIRED_SINGLE_CALL) {
            intent.putExtra(RingtoneManager.EXTRA_RINGTONE_EXISTING_URI, RingtoneManager.getActualDefaultRingtoneUri(getApplicationContext(), RingtoneManager.TYPE_RINGTONE));
        } else {
            intent.putExtra(RingtoneManager.EXTRA_RINGTONE_EXISTING_URI, RingtoneManager.getActualDefaultRingtoneUri(getApplicationContext(), RingtoneManager.TYPE_NOTIFICATION));
        }

        // The type doubles as the request code, so onActivityResult can tell which picker
        // returned.
        startActivityForResult(intent, type);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        if (resultCode == RESULT_OK) {
            if (requestCode == REQUIRED_SINGLE_CHAT) {
                Uri note = data.getParcelableExtra(RingtoneManager.EXTRA_RINGTONE_PICKED_URI);
                // The picker returns null when the Silent entry is picked, and that leaves the
                // saved tone untouched.
                if (note != null) {
                    GetNotificationToneChat = note.toString();
                    SetNotificationTone(0);
                }
            }
        }
    }


    private void SetNotificationTone(int type) {
        if (type == 0) {
            if (!TextUtils.isEmpty(GetNotificationToneChat)) {
                Uri note = Uri.parse(GetNotificationToneChat);
                // The label is the tone's title, marked as the default when it matches the default
                // notification tone's name, ignoring case.
                Ringtone ringTon = RingtoneManager.getRingtone(getApplicationContext(), note);
                String Tonetitle = ringTon.getTitle(getApplicationContext());
                if (Tonetitle.equalsIgnoreCase(SettingsConstants.GetDefaultRingTone(this, RingtoneManager.TYPE_NOTIFICATION))) {
                    chatNotificationToneText.setText("Default ringtone(" + Tonetitle + ")");
                } else {
                    chatNotificationToneText.setText(Tonetitle);

                }
            } else {
                // With no saved tone, the label shows the default notification sound's name.
                chatNotificationToneText.setText("Default ringtone(" + SettingsConstants.GetDefaultRingTone(this, RingtoneManager.TYPE_NOTIFICATION) + ")");
            }
        }
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.create_group, menu);
        return super.onCreateOptionsMenu(menu);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
            case android.R.id.home:
                finish();
                break;
            case R.id.create:
                // Uses the same four keys that GetCustomNotificationValue reads.
                JSONObject object = new JSONObject();
                try {
                    object.put(SettingsConstants.ENABLED, EnableNotification.isChecked());
                    object.put(SettingsConstants.CHAT_TONE, GetNotificationToneChat);
                    object.put(SettingsConstants.CHAT_VIBRATE, GetVibrateChat);
                    object.put(SettingsConstants.CHAT_LIGHT, GetLightChat);
                } catch (JSONException e) {
                }
                // Only the presence of the "module" extra, not its value, selects AliasDB over DB;
                // the "username" extra identifies which entry to update.
                Logs.e("json", object.toString());
                (getIntent().hasExtra("module") ? AliasDB.getInstance(getApplicationContext()) : DB.getInstance(getApplicationContext())).UpdateCustomGroupNotifications(getIntent().getStringExtra("username"), object.toString());
                finish();
                break;
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    public void OnNotificationLight(int type, int position) {
        if (type == 0) {
            // The adapter's row position becomes the light index directly, so position 3 saves 3
            // and shows "Yellow".
            GetLightChat = position;
        }
        SetDefaultLight(type);
        // Closes the list dialog once the choice is applied.
        if (dialog != null && dialog.isShowing()) {
            dialog.dismiss();
        }

    }

    @Override
    public void OnNotificationVibrate(int type, int position) {
        if (type == 0) {
            // The row position becomes the vibrate index directly, so position 2 saves 2 and shows
            // "Short".
            GetVibrateChat = position;
        }
        SetDefaultVibrate(type);

        if (dialog != null && dialog.isShowing()) {
            dialog.dismiss();
        }
    }

    private void SetDefaultVibrate(int type) {
        if (type == 0) {
            // The stored value must be 0 to 3, a valid index into vibrate_type.
            chatvibrate.setText(vibrate_type[GetVibrateChat]);
        }
    }

    private void SetDefaultLight(int type) {
        if (type == 0) {
            // The stored value must be 0 to 7, a valid index into light_type.
            chatlight.setText(light_type[GetLightChat]);
        }
    }
}
