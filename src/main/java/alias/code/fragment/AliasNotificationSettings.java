/*
 * Shows and edits per-channel notification settings for chat, group and call: ringtone, vibration
 * pattern and, for chat and group only, notification light colour. onCreateView binds the views,
 * reads each stored value from AliasNotificationsPreferences and fills the labels through
 * SetNotificationTone, SetDefaultVibrate and SetDefaultLight. Tone rows launch the system ringtone
 * picker, and the picked URI comes back through onActivityResult to be saved and shown. Vibrate
 * and light rows open a list dialog whose adapter is given this fragment, and the
 * OnNotificationVibrate and OnNotificationLight callbacks save the chosen index, refresh the label
 * and close the dialog. The type index 0 for chat, 1 for group and 2 for call is used the same way
 * in every method.
 */
package alias.code.fragment;

import adapter.NotificationLightAdapter;
import adapter.NotificationVibrateAdapter;

import alias.code.preferences.AliasNotificationsPreferences;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.media.Ringtone;
import android.media.RingtoneManager;
import android.net.Uri;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.SwitchCompat;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.CompoundButton;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import interfaces.INotificationLight;
import interfaces.INotificationVibrate;

import net.calbenor.R;

import util.CommonMethods;

/**
 * Implements the click listener and both adapter callback interfaces, so every row click and every
 * list choice is routed back into this one instance.
 */
public class AliasNotificationSettings extends Fragment implements View.OnClickListener, INotificationLight, INotificationVibrate {

    RelativeLayout chat_notification_layout, group_notification_layout, call_notification_layout;
    RelativeLayout Chat_Vibrate, Group_Vibrate, Call_vibrate, Chat_Notification_light, Group_Notification_Light;
    View view;
    /**
     * Static, so these label references live on past the fragment and are set back to null in
     * onDestroyView; any code that writes to them must run only while the view exists.
     */
    public static TextView CallNotificationToneText, GroupNotificationToneText, chatNotificationToneText;
    /**
     * These request codes tell onActivityResult which channel a picker result belongs to, so the
     * three values must stay distinct.
     */
    final int REQUIRED_SINGLE_CHAT = 123;
    final int REQUIRED_GROUP_CHAT = 124;
    final int REQUIRED_SINGLE_CALL = 125;
    SwitchCompat enterswitch, panicswitch;
    Uri uriMessage, uriCalling;
    AliasNotificationsPreferences userpref;
    /**
     * Static for the same reason as the tone labels; the callbacks write these through
     * SetDefaultVibrate and SetDefaultLight.
     */
    public static TextView chatvibrate, callvibrate, groupvibrate, chatlight, grouplight;
    /**
     * Holds whichever vibrate or light dialog is open, so the callbacks and onDestroyView can
     * dismiss it; opening a new dialog replaces the reference.
     */
    public static Dialog dialog;
    /**
     * The stored vibrate setting is an index into this array, so stored values must stay in 0..3
     * or setText throws ArrayIndexOutOfBoundsException; for example, a stored 2 is shown as
     * "Short".
     */
    String[] vibrate_type = {"Off", "Default", "Short", "Long"};
    /**
     * Light settings are indices into this array in the range 0..7; a stored 0 shows "None" and a
     * stored 6 shows "Blue".
     */
    String[] light_type = {"None", "White", "Red", "Yellow", "Green", "Cyan", "Blue", "Purple"};

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        view = inflater.inflate(R.layout.notification_settings, container, false);
        ((AppCompatActivity) getActivity()).getSupportActionBar().setTitle(getActivity().getResources().getString(R.string.notifications));
        // These default URIs are compared against the stored tones to decide when to show "Default
        // ringtone", and they are also passed to the picker as its default and fallback selection.
        uriCalling = CommonMethods.CallDefaultValue(getActivity());
        uriMessage = CommonMethods.MessageDefaultValue(getActivity());
        // The preferences object must exist before the label setters below run, because each of
        // them reads from it.
        userpref = new AliasNotificationsPreferences(getActivity());
        setHasOptionsMenu(true);
        Chat_Vibrate = (RelativeLayout) view.findViewById(R.id.chat_vibrate_layout);
        Group_Vibrate = (RelativeLayout) view.findViewById(R.id.group_vibrate_layout);
        Call_vibrate = (RelativeLayout) view.findViewById(R.id.call_vibrate_layout);
        chatNotificationToneText = (TextView) view.findViewById(R.id.chatNotificationToneText);
        GroupNotificationToneText = (TextView) view.findViewById(R.id.GroupNotificationToneText);
        CallNotificationToneText = (TextView) view.findViewById(R.id.CallNotificationToneText);
        chat_notification_layout = (RelativeLayout) view.findViewById(R.id.chat_notification);
        group_notification_layout = (RelativeLayout) view.findViewById(R.id.group_notification);
        call_notification_layout = (RelativeLayout) view.findViewById(R.id.call_notification);
        enterswitch = (SwitchCompat) view.findViewById(R.id.enterswitch);
        panicswitch = (SwitchCompat) view.findViewById(R.id.panicswitch);
        chatvibrate = (TextView) view.findViewById(R.id.chatvibrate);
        callvibrate = (TextView) view.findViewById(R.id.callvibrate);
        groupvibrate = (TextView) view.findViewById(R.id.groupvibrate);

        chatlight = (TextView) view.findViewById(R.id.chatlight);
        grouplight = (TextView) view.findViewById(R.id.grouplight);

        Chat_Notification_light = (RelativeLayout) view.findViewById(R.id.chat_notification_light_layout);
        Group_Notification_Light = (RelativeLayout) view.findViewById(R.id.group_notification_light_layout);
        Chat_Vibrate.setOnClickListener(AliasNotificationSettings.this);
        Call_vibrate.setOnClickListener(AliasNotificationSettings.this);
        Group_Vibrate.setOnClickListener(AliasNotificationSettings.this);
        chat_notification_layout.setOnClickListener(AliasNotificationSettings.this);
        group_notification_layout.setOnClickListener(AliasNotificationSettings.this);
        call_notification_layout.setOnClickListener(AliasNotificationSettings.this);
        Chat_Notification_light.setOnClickListener(AliasNotificationSettings.this);
        Group_Notification_Light.setOnClickListener(AliasNotificationSettings.this);
        // The switches are set before their listeners are attached further down, so this first
        // setChecked cannot fire a change callback that writes the same value back.
        enterswitch.setChecked(userpref.GetMessageToneState());
        panicswitch.setChecked(userpref.GetPanicToneState());
        // Fills every label from stored values: tones for types 0 to 2, lights for chat and group
        // only, and vibration for all three.
        SetNotificationTone(0);
        SetNotificationTone(1);
        SetNotificationTone(2);
        SetDefaultLight(0);
        SetDefaultLight(1);
        SetDefaultVibrate(0);
        SetDefaultVibrate(1);
        SetDefaultVibrate(2);
        enterswitch.setOnCheckedChangeListener(new SwitchCompat.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                userpref.SetMessageToneState(isChecked);
            }
        });
        panicswitch.setOnCheckedChangeListener(new SwitchCompat.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                userpref.SetPanicToneState(isChecked);
            }
        });
        return view;
    }

    @Override
    public void onDestroyView() {
        // Dismissing an open dialog here stops its window from outliving the view, and the static
        // labels are then cleared so the static fields no longer keep this view alive.
        if (dialog != null && dialog.isShowing())
            dialog.dismiss();
        dialog = null;
        CallNotificationToneText = null;
        GroupNotificationToneText = null;
        chatNotificationToneText = null;
        chatvibrate = null;
        callvibrate = null;
        groupvibrate = null;
        chatlight = null;
        grouplight = null;
        super.onDestroyView();
    }

    /**
     * A type outside 0..2 matches no branch and changes nothing.
     */
    private void SetDefaultVibrate(int type) {
        if (type == 0)
            chatvibrate.setText(vibrate_type[userpref.GetVibrateChat()]);
        else if (type == 1)
            groupvibrate.setText(vibrate_type[userpref.GetVibrateGroup()]);
        else if (type == 2)
            callvibrate.setText(vibrate_type[userpref.GetVibrateCall()]);
    }

    /**
     * Any type other than 0 updates the group label, so a type of 2 would also land on the group
     * label.
     */
    private void SetDefaultLight(int type) {
        if (type == 0)
            chatlight.setText(light_type[userpref.GetNotificationLightChat()]);
        else
            grouplight.setText(light_type[userpref.GetNotificationLightGroup()]);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // The toolbar home arrow pops this fragment off the back stack, and the item is still
        // passed on to super afterwards.
        if (item.getItemId() == android.R.id.home) {
            getActivity().getSupportFragmentManager().popBackStack();
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    public void onClick(View view) {
        // Tone rows map to a picker request code, and vibrate or light rows map to the shared type
        // index 0, 1 or 2.
        switch (view.getId()) {
            case R.id.call_notification:
                CreateNotificationIntentAlarm(REQUIRED_SINGLE_CALL);
                break;
            case R.id.chat_notification:
                CreateNotificationIntentAlarm(REQUIRED_SINGLE_CHAT);
                break;
            case R.id.group_notification:
                CreateNotificationIntentAlarm(REQUIRED_GROUP_CHAT);
                break;
            case R.id.chat_vibrate_layout:
                Vibrate_Dialog(0);
                break;
            case R.id.group_vibrate_layout:
                Vibrate_Dialog(1);
                break;
            case R.id.call_vibrate_layout:
                Vibrate_Dialog(2);
                break;
            case R.id.chat_notification_light_layout:
                Call_Notification_Light_Dialog(0);
                break;
            case R.id.group_notification_light_layout:
                Call_Notification_Light_Dialog(1);
                break;
            default:
                break;
        }
    }

    /**
     * Builds the system ringtone picker intent for one channel, and requestCode later tells
     * onActivityResult which preference to update.
     */
    private void CreateNotificationIntentAlarm(int requestCode) {
        Intent intent = new Intent(RingtoneManager.ACTION_RINGTONE_PICKER);
        // Calls list only ringtones, while chat and group combine ringtone and notification sounds
        // with a bitwise OR so both kinds appear.
        if (REQUIRED_SINGLE_CALL == requestCode)
            intent.putExtra(RingtoneManager.EXTRA_RINGTONE_TYPE, RingtoneManager.TYPE_RINGTONE);
        else
            intent.putExtra(RingtoneManager.EXTRA_RINGTONE_TYPE, RingtoneManager.TYPE_RINGTONE | RingtoneManager.TYPE_NOTIFICATION);
        if (requestCode == REQUIRED_SINGLE_CHAT)
            intent.putExtra(RingtoneManager.EXTRA_RINGTONE_TITLE, "Chat Notification tone");
        else if (requestCode == REQUIRED_GROUP_CHAT)
            intent.putExtra(RingtoneManager.EXTRA_RINGTONE_TITLE, "Group Notification tone");
        else if (requestCode == REQUIRED_SINGLE_CALL)
            intent.putExtra(RingtoneManager.EXTRA_RINGTONE_TITLE, "Call Ringtone");
        // Adds a "Default" entry to the picker list.
        intent.putExtra(RingtoneManager.EXTRA_RINGTONE_SHOW_DEFAULT, true);
        // Chooses which entry the picker preselects. If the stored string equals the channel's
        // default, ignoring case, the default Uri object itself is passed; otherwise the stored
        // string is parsed. If nothing is stored, the last branches fall back to the default, for
        // example an empty chat tone preselects uriMessage.
        if (requestCode == REQUIRED_SINGLE_CHAT && !TextUtils.isEmpty(userpref.GetNotificationToneChat())) {
            if (userpref.GetNotificationToneChat().equalsIgnoreCase(uriMessage.toString()))
                intent.putExtra(RingtoneManager.EXTRA_RINGTONE_EXISTING_URI, uriMessage);
            else
                intent.putExtra(RingtoneManager.EXTRA_RINGTONE_EXISTING_URI, Uri.parse(userpref.GetNotificationToneChat()));
        } else if (requestCode == REQUIRED_GROUP_CHAT && !TextUtils.isEmpty(userpref.GetNotificationToneGroup())) {
            // Group tones share the message default with chat, so this compares against
            // uriMessage, not uriCalling.
            if (userpref.GetNotificationToneGroup().toString().equalsIgnoreCase(uriMessage.toString()))
                intent.putExtra(RingtoneManager.EXTRA_RINGTONE_EXISTING_URI, uriMessage);
            else
                intent.putExtra(RingtoneManager.EXTRA_RINGTONE_EXISTING_URI, Uri.parse(userpref.GetNotificationToneGroup()));
        } else if (requestCode == REQUIRED_SINGLE_CALL && !TextUtils.isEmpty(userpref.GetNotificationToneCall())) {
            if (userpref.GetNotificationToneCall().equalsIgnoreCase(uriCalling.toString()))
                intent.putExtra(RingtoneManager.EXTRA_RINGTONE_EXISTING_URI, uriCalling);
            else
                intent.putExtra(RingtoneManager.EXTRA_RINGTONE_EXISTING_URI, Uri.parse(userpref.GetNotificationToneCall()));
        } else if (requestCode == REQUIRED_SINGLE_CALL)
            intent.putExtra(RingtoneManager.EXTRA_RINGTONE_EXISTING_URI, uriCalling);
        else
            intent.putExtra(RingtoneManager.EXTRA_RINGTONE_EXISTING_URI, uriMessage);
        // Sets the sound the picker plays for its "Default" entry, using the same split as the
        // fallback above.
        if (requestCode == REQUIRED_SINGLE_CALL)
            intent.putExtra(RingtoneManager.EXTRA_RINGTONE_DEFAULT_URI, uriCalling);
        else
            intent.putExtra(RingtoneManager.EXTRA_RINGTONE_DEFAULT_URI, uriMessage);
        // The picker's result returns to onActivityResult with this same request code.
        startActivityForResult(intent, requestCode);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent intent) {
        // Only RESULT_OK is handled, so cancelling the picker leaves the stored tone unchanged. A
        // null picked URI, which the picker returns when silent is chosen, is also ignored, so
        // silence is never saved.
        if (resultCode == Activity.RESULT_OK && requestCode == REQUIRED_SINGLE_CHAT) {
            Uri ringtone = intent.getParcelableExtra(RingtoneManager.EXTRA_RINGTONE_PICKED_URI);
            if (ringtone != null) {
                userpref.SetNotificationToneChat(ringtone.toString());
                // Refreshes the chat label right after saving, so it shows the new title or
                // "Default ringtone".
                SetNotificationTone(0);
            }
        } else if ((resultCode == Activity.RESULT_OK && requestCode == REQUIRED_GROUP_CHAT)) {
            Uri ringtone = intent.getParcelableExtra(RingtoneManager.EXTRA_RINGTONE_PICKED_URI);
            if (ringtone != null) {
                userpref.SetNotificationToneGroup(ringtone.toString());
                SetNotificationTone(1);
            }
        } else if ((resultCode == Activity.RESULT_OK && requestCode == REQUIRED_SINGLE_CALL)) {
            Uri ringtone = intent.getParcelableExtra(RingtoneManager.EXTRA_RINGTONE_PICKED_URI);
            if (ringtone != null) {
                userpref.SetNotificationToneCall(ringtone.toString());
                SetNotificationTone(2);
            }
        }
    }

    /**
     * Turns a stored tone URI into label text by resolving its title with RingtoneManager. The
     * label shows "Default ringtone" when nothing is stored or when the stored string equals the
     * channel default, ignoring case. For example, a stored value equal to uriMessage.toString()
     * shows "Default ringtone", and any other URI shows its ringtone title.
     */
    private void SetNotificationTone(int type) {
        if (type == 0) {
            if (!TextUtils.isEmpty(userpref.GetNotificationToneChat())) {
                Uri sound = Uri.parse(userpref.GetNotificationToneChat());
                Ringtone r = RingtoneManager.getRingtone(getActivity(), sound);
                // The title is looked up even when the default text ends up shown, so a stored URI
                // that cannot be resolved still goes through getRingtone.
                String tone = r.getTitle(getActivity());
                if (sound.toString().equalsIgnoreCase(uriMessage.toString()))
                    chatNotificationToneText.setText("Default ringtone");
                else
                    chatNotificationToneText.setText(tone);
            } else
                chatNotificationToneText.setText("Default ringtone");
        } else if (type == 1) {
            if (!TextUtils.isEmpty(userpref.GetNotificationToneGroup())) {
                Uri sound = Uri.parse(userpref.GetNotificationToneGroup());
                Ringtone r = RingtoneManager.getRingtone(getActivity(), sound);
                String tone = r.getTitle(getActivity());
                if (sound.toString().equalsIgnoreCase(uriMessage.toString()))
                    GroupNotificationToneText.setText("Default ringtone");
                else
                    GroupNotificationToneText.setText(tone);
            } else
                GroupNotificationToneText.setText("Default ringtone");
        } else if (type == 2) {
            if (!TextUtils.isEmpty(userpref.GetNotificationToneCall())) {
                Uri sound = Uri.parse(userpref.GetNotificationToneCall());
                Ringtone r = RingtoneManager.getRingtone(getActivity(), sound);
                String tone = r.getTitle(getActivity());
                // Only the call channel compares against uriCalling; chat and group compare
                // against uriMessage.
                if (sound.toString().equalsIgnoreCase(uriCalling.toString()))
                    CallNotificationToneText.setText("Default ringtone");
                else
                    CallNotificationToneText.setText(tone);
            } else
                CallNotificationToneText.setText("Default ringtone");
        }
    }

    /**
     * Opens the vibration choice list for one channel. It reads that channel's current index,
     * which stays 0 for an unknown type, and gives it to the adapter together with the labels and
     * this fragment as the callback.
     */
    private void Vibrate_Dialog(int type) {
        dialog = new Dialog(getActivity());
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.setContentView(R.layout.notifications_vibrate_dialog);
        ListView listitems = (ListView) dialog.findViewById(R.id.list);
        int value = 0;
        if (type == 0)
            value = userpref.GetVibrateChat();
        else if (type == 1)
            value = userpref.GetVibrateGroup();
        else if (type == 2)
            value = userpref.GetVibrateCall();
        // The adapter receives the type so that its callback can report which channel was changed.
        NotificationVibrateAdapter vibrate = new NotificationVibrateAdapter(getActivity(), type, value, vibrate_type, AliasNotificationSettings.this);
        listitems.setAdapter(vibrate);
        TextView cancel = (TextView) dialog.findViewById(R.id.cancel);
        cancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Cancel only closes the dialog, so the stored vibration value is not touched.
                dialog.dismiss();
            }
        });
        dialog.show();
    }

    /**
     * Reuses the vibrate dialog layout and only changes its title text, so both dialogs share the
     * same list and cancel views.
     */
    private void Call_Notification_Light_Dialog(int type) {
        dialog = new Dialog(getActivity());
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.setContentView(R.layout.notifications_vibrate_dialog);
        TextView title = (TextView) dialog.findViewById(R.id.text);
        title.setText("Notification Light");
        ListView listitems = (ListView) dialog.findViewById(R.id.list);
        // Only chat and group have a light setting; any other type opens the list with index 0.
        int value = 0;
        if (type == 0)
            value = userpref.GetNotificationLightChat();
        else if (type == 1)
            value = userpref.GetNotificationLightGroup();

        NotificationLightAdapter vibrate = new NotificationLightAdapter(getActivity(), type, value, light_type, AliasNotificationSettings.this);
        listitems.setAdapter(vibrate);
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
     * Saves the chosen colour index for chat or group, refreshes the label and closes the dialog.
     * A type of 2 saves nothing, yet SetDefaultLight(2) still rewrites the group label.
     */
    @Override
    public void OnNotificationLight(int type, int light) {
        if (type == 0)
            userpref.SetNotificationLightChat(light);
        else if (type == 1)
            userpref.SetNotificationLightGroup(light);
        SetDefaultLight(type);
        if (dialog != null && dialog.isShowing())
            dialog.dismiss();
    }

    /**
     * Saves the chosen vibration index for the given channel, then redraws that label from
     * preferences so the text matches what was stored, and closes the list dialog if it is still
     * showing.
     */
    @Override
    public void OnNotificationVibrate(int type, int vibrate) {
        if (type == 0)
            userpref.SetVibrateChat(vibrate);
        else if (type == 1)
            userpref.SetVibrateGroup(vibrate);
        else if (type == 2)
            userpref.SetVibrateCall(vibrate);
        SetDefaultVibrate(type);
        if (dialog != null && dialog.isShowing())
            dialog.dismiss();
    }
}
