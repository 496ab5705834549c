/*
 * Settings screen that lets the user choose the tone, vibration pattern and notification light for
 * chats, groups and calls, saving each choice through NotificationsPreferences. onCreateView loads
 * the stored values into the labels and switches and attaches listeners. A tone row launches the
 * system ringtone picker, whose result comes back in onActivityResult keyed by request code. A
 * vibrate or light row opens a list dialog whose adapter is given this fragment as its listener;
 * OnNotificationVibrate and OnNotificationLight save the chosen index, refresh the label and close
 * the dialog. Indexes 0, 1 and 2 mean chat, group and call throughout, and the static label and
 * dialog fields are cleared in onDestroyView.
 */
package fragments;

import adapter.NotificationLightAdapter;
import adapter.NotificationVibrateAdapter;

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

import preferences.NotificationsPreferences;

import util.CommonMethods;

public class NotificationSettings extends Fragment implements View.OnClickListener, INotificationLight, INotificationVibrate
{
    /**
     * Request codes for the ringtone picker; each one tells onActivityResult which tone the result
     * belongs to, and CreateNotificationIntentAlarm also uses it to pick titles and default URIs.
     */
    final int REQUIRED_SINGLE_CHAT = 123, REQUIRED_GROUP_CHAT = 124, REQUIRED_SINGLE_CALL = 125;

    /**
     * Static, so these label references are shared by every instance of the fragment;
     * onDestroyView nulls them so they do not keep a destroyed view alive.
     */
    public static TextView chatlight, grouplight;
    RelativeLayout Chat_Vibrate, Group_Vibrate, Call_vibrate;
    RelativeLayout Chat_Notification_light, Group_Notification_Light;
    SwitchCompat enterswitch, panicswitch;
    public static TextView chatNotificationToneText, GroupNotificationToneText, CallNotificationToneText, chatvibrate, groupvibrate, callvibrate;
    RelativeLayout call_notification_layout, chat_notification_layout, group_notification_layout;
    /**
     * Holds only the most recently opened vibrate or light dialog; the cancel buttons and both
     * selection callbacks dismiss it through this field.
     */
    public static Dialog dialog;
    /**
     * System default tones; stored tone strings are compared against these to decide when to show
     * "Default ringtone" and which URI to preselect in the picker.
     */
    Uri uriCalling, uriMessage;
    View view;
    NotificationsPreferences userpref;

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState)
    {
        view = inflater.inflate(R.layout.notification_settings, container, false);
        ((AppCompatActivity) getActivity()).getSupportActionBar().setTitle(getActivity().getResources().getString(R.string.notifications));

        // These must be set before the SetNotificationTone calls below, which call toString on
        // them.
        uriCalling = CommonMethods.CallDefaultValue(getActivity());
        uriMessage = CommonMethods.MessageDefaultValue(getActivity());

        // The preference wrapper must exist before the setChecked and Set* calls below read from
        // it.
        userpref = new NotificationsPreferences(getActivity());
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

        Chat_Vibrate.setOnClickListener(this);
        Call_vibrate.setOnClickListener(this);
        Group_Vibrate.setOnClickListener(this);
        chat_notification_layout.setOnClickListener(this);
        group_notification_layout.setOnClickListener(this);
        call_notification_layout.setOnClickListener(this);
        Chat_Notification_light.setOnClickListener(this);
        Group_Notification_Light.setOnClickListener(this);

        // The switches are set before their listeners are attached further down, so loading the
        // saved state does not write it straight back to preferences.
        enterswitch.setChecked(userpref.GetMessageToneState());
        panicswitch.setChecked(userpref.GetPanicToneState());

        // Fills the chat (0), group (1) and call (2) tone labels from the stored URIs.
        SetNotificationTone(0);
        SetNotificationTone(1);
        SetNotificationTone(2);

        // Only chat and group have a light row, so only indexes 0 and 1 are filled.
        SetDefaultLight(0);
        SetDefaultLight(1);

        SetDefaultVibrate(0);
        SetDefaultVibrate(1);
        SetDefaultVibrate(2);

        enterswitch.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener()
        {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked)
            {
                userpref.SetMessageToneState(isChecked);
            }
        });

        panicswitch.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener()
        {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked)
            {
                userpref.SetPanicToneState(isChecked);
            }
        });

        return view;
    }

    @Override
    public void onDestroyView()
    {
        // Closes any open dialog so it does not outlive the view, then nulls the static fields
        // that point into this view.
        if (dialog != null && dialog.isShowing())
            dialog.dismiss();
        dialog = null;
        chatlight = null;
        grouplight = null;
        chatNotificationToneText = null;
        GroupNotificationToneText = null;
        CallNotificationToneText = null;
        chatvibrate = null;
        groupvibrate = null;
        callvibrate = null;
        super.onDestroyView();
    }

    /**
     * Shows the stored vibration setting, which is an index into vibrate_type; for example a
     * stored 2 shows "Short". A stored value outside 0..3 would throw
     * ArrayIndexOutOfBoundsException, and a position other than 0, 1 or 2 changes nothing.
     */
    private void SetDefaultVibrate(int position)
    {
        if (position == 0)
        {
            chatvibrate.setText(vibrate_type[userpref.GetVibrateChat()]);
        }
        else if (position == 1)
        {
            groupvibrate.setText(vibrate_type[userpref.GetVibrateGroup()]);
        }
        else if (position == 2)
        {
            callvibrate.setText(vibrate_type[userpref.GetVibrateCall()]);
        }

    }

    /**
     * Position 0 updates the chat label; every other value updates the group label. The stored
     * value indexes light_type, so 1 shows "White".
     */
    private void SetDefaultLight(int position)
    {
        if (position == 0)
        {
            chatlight.setText(light_type[userpref.GetNotificationLightChat()]);
        }
        else
        {
            grouplight.setText(light_type[userpref.GetNotificationLightGroup()]);
        }
    }

    /**
     * The order of these entries decides what each stored integer means, so reordering them
     * changes how saved settings are read. They are field initializers, so they are ready before
     * onCreateView uses them.
     */
    String vibrate_type[] = {"Off", "Default", "Short", "Long"};
    String light_type[] = {"None", "White", "Red", "Yellow", "Green", "Cyan", "Blue", "Purple"};

    @Override
    public boolean onOptionsItemSelected(MenuItem item)
    {
        // The toolbar home button pops this fragment off the activity's back stack; super is still
        // called for every item.
        if (item.getItemId() == android.R.id.home)
        {
            getActivity().getSupportFragmentManager().popBackStack();
        }
        return super.onOptionsItemSelected(item);
    }


    @Override
    public void onClick(View v)
    {
        // Maps each row to its action; tone rows pass a request code, while light rows pass 0/1
        // and vibrate rows pass 0/1/2, the same indexes the preference setters use.
        switch (v.getId())
        {
            case R.id.chat_notification:
                CreateNotificationIntentAlarm(REQUIRED_SINGLE_CHAT);
                break;
            case R.id.group_notification:
                CreateNotificationIntentAlarm(REQUIRED_GROUP_CHAT);
                break;
            case R.id.call_notification:
                CreateNotificationIntentAlarm(REQUIRED_SINGLE_CALL);
                break;
            case R.id.chat_notification_light_layout:
                Call_Notification_Light_Dialog(0);
                break;
            case R.id.group_notification_light_layout:
                Call_Notification_Light_Dialog(1);
                break;
            case R.id.call_vibrate_layout:
                Vibrate_Dialog(2);
                break;
            case R.id.chat_vibrate_layout:
                Vibrate_Dialog(0);
                break;
            case R.id.group_vibrate_layout:
                Vibrate_Dialog(1);
                break;
            default:
                break;

        }


    }

    /**
     * Builds a system ringtone picker intent for the tone given by trans_id and starts it with
     * trans_id as the request code.
     */
    private void CreateNotificationIntentAlarm(int trans_id)
    {
        Intent intent = new Intent(RingtoneManager.ACTION_RINGTONE_PICKER);
        // The call picker lists ringtones only; chat and group pickers combine ringtone and
        // notification sounds by OR-ing the two type flags.
        if (REQUIRED_SINGLE_CALL == trans_id)
        {
            intent.putExtra(RingtoneManager.EXTRA_RINGTONE_TYPE, RingtoneManager.TYPE_RINGTONE);
        }
        else
        {
            intent.putExtra(RingtoneManager.EXTRA_RINGTONE_TYPE, RingtoneManager.TYPE_RINGTONE | RingtoneManager.TYPE_NOTIFICATION);
        }

        if (trans_id == REQUIRED_SINGLE_CHAT)
        {
            intent.putExtra(RingtoneManager.EXTRA_RINGTONE_TITLE, "Chat Notification tone");
        }
        else if (trans_id == REQUIRED_GROUP_CHAT)
        {
            intent.putExtra(RingtoneManager.EXTRA_RINGTONE_TITLE, "Group Notification tone");
        }
        else if (trans_id == REQUIRED_SINGLE_CALL)
        {
            intent.putExtra(RingtoneManager.EXTRA_RINGTONE_TITLE, "Call Ringtone");
        }
        // Adds a "Default" entry to the picker list; choosing it returns the URI set as
        // EXTRA_RINGTONE_DEFAULT_URI further down.
        intent.putExtra(RingtoneManager.EXTRA_RINGTONE_SHOW_DEFAULT, true);

        // Preselects the currently stored tone. If the stored string matches the default URI,
        // ignoring case, the default Uri object is passed; otherwise the stored string is parsed.
        // An empty stored value falls through to the last two branches.
        if (trans_id == REQUIRED_SINGLE_CHAT && !TextUtils.isEmpty(userpref.GetNotificationToneChat()))
        {
            if (userpref.GetNotificationToneChat().equalsIgnoreCase(uriMessage.toString()))
            {
                intent.putExtra(RingtoneManager.EXTRA_RINGTONE_EXISTING_URI, uriMessage);
            }
            else
            {
                intent.putExtra(RingtoneManager.EXTRA_RINGTONE_EXISTING_URI, Uri.parse(userpref.GetNotificationToneChat()));
            }

        }
        else if (trans_id == REQUIRED_GROUP_CHAT && !TextUtils.isEmpty(userpref.GetNotificationToneGroup()))
        {
            if (userpref.GetNotificationToneGroup().toString().equalsIgnoreCase(uriMessage.toString()))
            {
                intent.putExtra(RingtoneManager.EXTRA_RINGTONE_EXISTING_URI, uriMessage);
            }
            else
            {
                intent.putExtra(RingtoneManager.EXTRA_RINGTONE_EXISTING_URI, Uri.parse(userpref.GetNotificationToneGroup()));
            }
        }
        else if (trans_id == REQUIRED_SINGLE_CALL && !TextUtils.isEmpty(userpref.GetNotificationToneCall()))
        {
            if (userpref.GetNotificationToneCall().equalsIgnoreCase(uriCalling.toString()))
            {
                intent.putExtra(RingtoneManager.EXTRA_RINGTONE_EXISTING_URI, uriCalling);
            }
            else
            {
                intent.putExtra(RingtoneManager.EXTRA_RINGTONE_EXISTING_URI, Uri.parse(userpref.GetNotificationToneCall()));
            }

        }
        else if (trans_id == REQUIRED_SINGLE_CALL)
        {
            intent.putExtra(RingtoneManager.EXTRA_RINGTONE_EXISTING_URI, uriCalling);
        }
        else
        {
            intent.putExtra(RingtoneManager.EXTRA_RINGTONE_EXISTING_URI, uriMessage);
        }

        // Calls use the calling default; chat and group share the message default.
        if (trans_id == REQUIRED_SINGLE_CALL)
        {
            intent.putExtra(RingtoneManager.EXTRA_RINGTONE_DEFAULT_URI, uriCalling);
        }
        else
        {
            intent.putExtra(RingtoneManager.EXTRA_RINGTONE_DEFAULT_URI, uriMessage);
        }

        // Started from the fragment, so the result is delivered to this fragment's
        // onActivityResult with the same request code.
        startActivityForResult(intent, trans_id);
    }


    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data)
    {
        // A cancelled picker leaves the stored tone untouched. A null picked URI is also ignored,
        // which keeps the previous tone.
        if (resultCode == Activity.RESULT_OK && requestCode == REQUIRED_SINGLE_CHAT)
        {
            Uri uri = data.getParcelableExtra(RingtoneManager.EXTRA_RINGTONE_PICKED_URI);
            if (uri != null)
            {
                userpref.SetNotificationToneChat(uri.toString());
                // The label is refreshed right after saving so it shows the newly picked tone.
                SetNotificationTone(0);

            }
        }
        else if (resultCode == Activity.RESULT_OK && requestCode == REQUIRED_GROUP_CHAT)
        {
            Uri uri = data.getParcelableExtra(RingtoneManager.EXTRA_RINGTONE_PICKED_URI);
            if (uri != null)
            {
                userpref.SetNotificationToneGroup(uri.toString());
                // Same flow as the chat branch, applied to the group tone and its label.
                SetNotificationTone(1);

            }
        }
        else if (resultCode == Activity.RESULT_OK && requestCode == REQUIRED_SINGLE_CALL)
        {
            Uri uriCall = data.getParcelableExtra(RingtoneManager.EXTRA_RINGTONE_PICKED_URI);
            if (uriCall != null)
            {
                userpref.SetNotificationToneCall(uriCall.toString());
                // Same flow for the call tone, whose label is compared against the calling
                // default.
                SetNotificationTone(2);

            }
        }

    }

    /**
     * Sets one tone label: an empty stored value or one equal to the default URI shows "Default
     * ringtone", and any other value shows the ringtone title. Chat (0) and group (1) compare
     * against uriMessage and call (2) against uriCalling. The title is looked up before the
     * default check, so it is fetched even when it is not shown.
     */
    private void SetNotificationTone(int notification_type)
    {
        if (notification_type == 0)
        {
            if (!TextUtils.isEmpty(userpref.GetNotificationToneChat()))
            {
                Uri uri = Uri.parse(userpref.GetNotificationToneChat());

                Ringtone ringtone = RingtoneManager.getRingtone(getActivity(), uri);
                String notificationName = ringtone.getTitle(getActivity());

                // Case-insensitive string comparison, so a stored tone that is the message default
                // shows the fixed label rather than its title.
                if (uri.toString().equalsIgnoreCase(uriMessage.toString()))
                {
                    chatNotificationToneText.setText("Default ringtone");
                }
                else
                {
                    chatNotificationToneText.setText(notificationName);
                }
            }
            else
            {
                chatNotificationToneText.setText("Default ringtone");
            }
        }
        else if (notification_type == 1)
        {
            if (!TextUtils.isEmpty(userpref.GetNotificationToneGroup()))
            {
                Uri uri = Uri.parse(userpref.GetNotificationToneGroup());
                Ringtone ringtone = RingtoneManager.getRingtone(getActivity(), uri);
                String notificationName = ringtone.getTitle(getActivity());


                if (uri.toString().equalsIgnoreCase(uriMessage.toString()))
                {
                    GroupNotificationToneText.setText("Default ringtone");
                }
                else
                {
                    GroupNotificationToneText.setText(notificationName);
                }

            }
            else
            {
                GroupNotificationToneText.setText("Default ringtone");

            }
        }
        else if (notification_type == 2)
        {
            if (!TextUtils.isEmpty(userpref.GetNotificationToneCall()))
            {
                Uri uri = Uri.parse(userpref.GetNotificationToneCall());
                Ringtone ringtone = RingtoneManager.getRingtone(getActivity(), uri);
                String notificationName = ringtone.getTitle(getActivity());

                if (uri.toString().equalsIgnoreCase(uriCalling.toString()))
                {
                    CallNotificationToneText.setText("Default ringtone");
                }
                else
                {
                    CallNotificationToneText.setText(notificationName);
                }

            }
            else
            {
                CallNotificationToneText.setText("Default ringtone");
            }
        }
    }


    /**
     * Opens the vibration list for chat (0), group (1) or call (2). The stored index is passed as
     * the preselected option, and v is passed so the callback knows which setting to save. The
     * dialog replaces whatever the static dialog field held before.
     */
    private void Vibrate_Dialog(int v)
    {
        dialog = new Dialog(getActivity());
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.setContentView(R.layout.notifications_vibrate_dialog);
        ListView listView = (ListView) dialog.findViewById(R.id.list);
        // Stays 0 ("Off") when v is not 0, 1 or 2.
        int selectOption = 0;
        if (v == 0)
        {
            selectOption = userpref.GetVibrateChat();
        }
        else if (v == 1)
        {
            selectOption = userpref.GetVibrateGroup();
        }
        else if (v == 2)
        {
            selectOption = userpref.GetVibrateCall();
        }
        NotificationVibrateAdapter arrayAdapter = new NotificationVibrateAdapter(getActivity(), v, selectOption, vibrate_type, this);

        listView.setAdapter(arrayAdapter);
        TextView cancel = (TextView) dialog.findViewById(R.id.cancel);
        cancel.setOnClickListener(new View.OnClickListener()
        {

            @Override
            public void onClick(View v)
            {
                // Dismisses through the shared field, which points at the dialog opened last.
                dialog.dismiss();

            }
        });
        dialog.show();
    }

    /**
     * Reuses the vibrate dialog layout with its heading changed, listing light_type for chat (0)
     * or group (1).
     */
    private void Call_Notification_Light_Dialog(int v)
    {
        dialog = new Dialog(getActivity());
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.setContentView(R.layout.notifications_vibrate_dialog);
        TextView vibrate_text = (TextView) dialog.findViewById(R.id.text);
        vibrate_text.setText("Notification Light");
        ListView listView = (ListView) dialog.findViewById(R.id.list);
        // Stays 0 ("None") when v is neither 0 nor 1.
        int selectOption = 0;
        if (v == 0)
        {
            selectOption = userpref.GetNotificationLightChat();
        }
        else if (v == 1)
        {
            selectOption = userpref.GetNotificationLightGroup();
        }
        NotificationLightAdapter arrayAdapter = new NotificationLightAdapter(getActivity(), v, selectOption, light_type, this);
        listView.setAdapter(arrayAdapter);
        TextView cancel = (TextView) dialog.findViewById(R.id.cancel);
        cancel.setOnClickListener(new View.OnClickListener()
        {

            @Override
            public void onClick(View v)
            {
                // Dismisses through the shared field, like the vibrate dialog's cancel button.
                dialog.dismiss();

            }
        });
        dialog.show();
    }


    /**
     * Saves the chosen light index for chat or group, refreshes the matching label and closes the
     * dialog. A position other than 0 or 1 saves nothing, but SetDefaultLight still refreshes the
     * group label.
     */
    @Override
    public void OnNotificationLight(int position, int lightvalue)
    {
        if (position == 0)
        {
            userpref.SetNotificationLightChat(lightvalue);
        }
        else if (position == 1)
        {
            userpref.SetNotificationLightGroup(lightvalue);
        }
        SetDefaultLight(position);
        // The null check covers a callback that arrives after onDestroyView has cleared the field.
        if(dialog!=null&&dialog.isShowing())
            dialog.dismiss();

    }


    /**
     * Saves the chosen vibration index (into vibrate_type) for chat, group or call, refreshes that
     * label and closes the dialog. A position outside 0..2 saves nothing and leaves the labels
     * unchanged.
     */
    @Override
    public void OnNotificationVibrate(int position, int vibratevalue)
    {
        if (position == 0)
        {
            userpref.SetVibrateChat(vibratevalue);
        }
        else if (position == 1)
        {
            userpref.SetVibrateGroup(vibratevalue);
        }
        else if (position == 2)
        {
            userpref.SetVibrateCall(vibratevalue);
        }
        // Refreshes the label from preferences, so it shows the value just saved.
        SetDefaultVibrate(position);
        if(dialog!=null&&dialog.isShowing())
            dialog.dismiss();


    }
}
