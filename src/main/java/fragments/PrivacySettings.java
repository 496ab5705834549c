/*
 * Shows and edits the user's privacy settings: who may see last seen, profile photo and status,
 * whether read receipts are sent, a notification frequency choice, and the count of blocked
 * contacts. Stored values come from UserInfoPreferences and NotificationsPreferences. The three
 * visibility rows open a choice dialog whose adapter reports back through OnPrivacySettings, while
 * the read-receipt checkbox calls FetchContacts directly. FetchContacts posts the change to the
 * privacy web service and dims the row behind a spinner. onResponse then saves the new value and
 * passes it on through UpdationThread, while onErrorResponse restores the row from the stored
 * value. The frequency radio group is saved locally at once and sends no request.
 */
package fragments;

import adapter.PrivacySettingsAdapter;

import android.app.Dialog;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.AppCompatCheckBox;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.CompoundButton;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.RadioGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.android.volley.DefaultRetryPolicy;
import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;

import interfaces.IPrivacySettings;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import model.Contacts;

import net.calbenor.R;

import normalmode.code.backgroundtasks.UpdationThread;

import org.json.JSONException;
import org.json.JSONObject;

import preferences.NotificationsPreferences;
import preferences.UserInfoPreferences;

import sql.DB;

import util.CommonMethods;
import util.CustomJSONArrayRequest;
import util.CustomVolleyRequestQueue;
import util.Logs;
import util.SettingsConstants;
import util.Webservices;

/**
 * Also acts as the dialog adapter's IPrivacySettings listener and as the Volley listener that the
 * per-request callbacks in FetchContacts forward to.
 */
public class PrivacySettings extends Fragment implements View.OnClickListener,
        IPrivacySettings, Response.ErrorListener, Response.Listener<String> {
    View view;
    TextView block;
    LinearLayout lastseenlayout, profilephotolayout, statusseenlayout;
    LinearLayout lastseenlayoutView, profilephotolayoutView, statusseenlayoutView, ReadReceiptlayoutView;
    ProgressBar lastseenProgressWheel, profilephotoProgressWheel, statusseenProgressWheel, readReceiptProgressWheel;
    public static TextView lasttxt, profiletxt, statustxt;
    RadioGroup rg;
    UserInfoPreferences userInfoPreferences;
    AppCompatCheckBox readrecipts;
    DB db;
    RelativeLayout BlockLayout;
    public static Dialog dialog;
    ArrayList<Contacts> BlockContacts;
    NotificationsPreferences notificationsPreferences;
    /**
     * Labels indexed by a stored visibility value: 0 Everyone, 1 My contacts, 2 Nobody. The dialog
     * list and the row labels both use this order.
     */
    String Privacy_type[] = {"Everyone", "My contacts", "Nobody"};
    private com.android.volley.RequestQueue mQueue;
    /**
     * Tag set on each privacy request added to the Volley queue.
     */
    public static final String REQUEST_TAG = "PrivacyVolleySettings";
    /**
     * PrivacyType is the setting of the request being handled: 0 last seen, 1 profile photo, 2 status, 3
     * read receipts. Position is the value sent for it, not a list position.
     */
    int PrivacyType = 0, Position = 0;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        view = inflater.inflate(R.layout.privacy_settings, container, false);
        setHasOptionsMenu(true);
        ((AppCompatActivity) getActivity()).getSupportActionBar().setTitle(getActivity().getString(R.string.privacy));
        db = DB.getInstance(getActivity());
        lastseenlayout = (LinearLayout) view.findViewById(R.id.lastseenlayout);
        profilephotolayout = (LinearLayout) view.findViewById(R.id.profilephotolayout);
        statusseenlayout = (LinearLayout) view.findViewById(R.id.statusseenlayout);
        lastseenlayoutView = (LinearLayout) view.findViewById(R.id.lastseenlayoutView);
        profilephotolayoutView = (LinearLayout) view.findViewById(R.id.profilephotolayoutView);
        statusseenlayoutView = (LinearLayout) view.findViewById(R.id.statusseenlayoutView);
        ReadReceiptlayoutView = (LinearLayout) view.findViewById(R.id.ReadReceiptlayoutView);
        lastseenProgressWheel = (ProgressBar) view.findViewById(R.id.lastseenProgressWheel);
        profilephotoProgressWheel = (ProgressBar) view.findViewById(R.id.profilephotoProgressWheel);
        statusseenProgressWheel = (ProgressBar) view.findViewById(R.id.statusseenProgressWheel);
        readReceiptProgressWheel = (ProgressBar) view.findViewById(R.id.readReceiptProgressWheel);
        notificationsPreferences = new NotificationsPreferences(getActivity());
        userInfoPreferences = new UserInfoPreferences(getActivity());
        rg = (RadioGroup) view.findViewById(R.id.rg);
        // Maps the stored frequency to a radio button; a value other than 10, 20, 30 or 60 leaves
        // none checked. The button is checked before the listener is attached, so restoring the
        // saved choice does not write it back.
        switch (notificationsPreferences.GetFrequency()) {
            case 10:
                rg.check(R.id.r1);
                break;
            case 20:
                rg.check(R.id.r2);
                break;
            case 30:
                rg.check(R.id.r3);
                break;
            case 60:
                rg.check(R.id.r4);
                break;
        }
        rg.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(RadioGroup group, int checkedId) {
                switch (checkedId) {
                    case R.id.r1:
                        notificationsPreferences.SetFrequency(10);
                        break;
                    case R.id.r2:
                        notificationsPreferences.SetFrequency(20);
                        break;
                    case R.id.r3:
                        notificationsPreferences.SetFrequency(30);
                        break;
                    case R.id.r4:
                        notificationsPreferences.SetFrequency(60);
                        break;
                }
            }
        });
        block = (TextView) view.findViewById(R.id.block);
        // The label shows how many blocked contacts the local database holds, e.g. 3 rows gives
        // Blocked Contacts: 3, and an empty list gives None.
        BlockContacts = db.getBlockedContact();
        Logs.e("BlockContactSize", "" + BlockContacts.size());
        if (BlockContacts != null && BlockContacts.size() > 0) {
            block.setText("Blocked Contacts: " + BlockContacts.size());
        } else {
            block.setText("Blocked Contacts: None");
        }
        BlockLayout = (RelativeLayout) view.findViewById(R.id.block_layout);
        BlockLayout.setOnClickListener(this);
        lasttxt = (TextView) view.findViewById(R.id.lasttxt);
        profiletxt = (TextView) view.findViewById(R.id.profiletxt);
        statustxt = (TextView) view.findViewById(R.id.statustxt);
        readrecipts = (AppCompatCheckBox) view.findViewById(R.id.mapswitch);
        // Read receipts are stored as 1 for on and any other value for off. The box is set before
        // its listener is attached, so this sends no request.
        if (userInfoPreferences.GetReadReceipts() == 1) {
            readrecipts.setChecked(true);
        } else {
            readrecipts.setChecked(false);
        }

        readrecipts.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {

            @Override
            public void onCheckedChanged(CompoundButton buttonView,
                                         boolean isChecked) {
                // Skips the request when the new state matches the stored one. This also covers
                // onErrorResponse resetting the checkbox to the stored value, so that reset does
                // not send another request.
                if (isChecked == (userInfoPreferences.GetReadReceipts() == 1)) {
                    return;
                }
                if (isChecked) {
                    // Setting index 3 is read receipts; the value 1 turns them on and 0 turns them
                    // off.
                    FetchContacts(3, 1);
                } else {
                    FetchContacts(3, 0);
                }

            }
        });
        lastseenlayout.setOnClickListener(this);
        profilephotolayout.setOnClickListener(this);
        statusseenlayout.setOnClickListener(this);

        // Labels for settings 0 to 2 start from the stored values; read receipts has no label.
        SetDefaultPrivacy(0);
        SetDefaultPrivacy(1);
        SetDefaultPrivacy(2);

        return view;
    }


    /*
    *
    *  In this method we handle the click of back from
    *  action bar
    * */
    @Override
    public boolean onOptionsItemSelected(MenuItem menuItem) {
        switch (menuItem.getItemId()) {
            case android.R.id.home:
                getActivity().getSupportFragmentManager().popBackStack();
                break;
        }
        return super.onOptionsItemSelected(menuItem);
    }


    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.block_layout:
                // Opens the blocked-contacts list in the activity's container and adds it to the
                // back stack, so back returns here.
                getActivity().getSupportFragmentManager().beginTransaction().replace(R.id.FrameLayout, new ShowBlockContact()).addToBackStack(null).commit();
                break;
            case R.id.lastseenlayout:
                // Each row opens the choice dialog with the setting index that OnPrivacySettings
                // and FetchContacts expect.
                Privacy_Dialog(0);
                break;
            case R.id.profilephotolayout:
                Privacy_Dialog(1);
                break;
            case R.id.statusseenlayout:
                Privacy_Dialog(2);
                break;
        }
    }


    private void Privacy_Dialog(int position) {
        // Kept in the static field so OnPrivacySettings can dismiss it after the adapter reports a
        // choice.
        dialog = new Dialog(getActivity());
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.setContentView(R.layout.notifications_vibrate_dialog);
        TextView text = (TextView) dialog.findViewById(R.id.text);
        ListView list = (ListView) dialog.findViewById(R.id.list);
        // The stored value of the chosen setting lets the adapter mark the current choice; it
        // stays 0 for an index outside 0 to 2.
        int selectedval = 0;
        if (position == 0) {
            text.setText(getActivity().getResources().getString(R.string.lastseen));
            selectedval = userInfoPreferences.GetLastSeenValue();
        } else if (position == 1) {
            text.setText(getActivity().getResources().getString(R.string.profilephoto));
            selectedval = userInfoPreferences.GetProfilePicValue();
        } else if (position == 2) {
            text.setText(getActivity().getResources().getString(R.string.status));
            selectedval = userInfoPreferences.GetStatusSeenValue();
        }
        // Passing this as the listener routes the user's pick back to OnPrivacySettings.
        PrivacySettingsAdapter notifyAdapter = new PrivacySettingsAdapter(getActivity(), position, selectedval, Privacy_type, this);
        list.setAdapter(notifyAdapter);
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
     * Shows the stored value of a setting as its label, e.g. a stored last-seen value of 2 shows
     * Nobody. Indexes other than 0 to 2 change nothing.
     */
    private void SetDefaultPrivacy(int position) {
        if (position == 0) {
            lasttxt.setText(Privacy_type[userInfoPreferences.GetLastSeenValue()]);
        } else if (position == 1) {
            profiletxt.setText(Privacy_type[userInfoPreferences.GetProfilePicValue()]);
        } else if (position == 2) {
            statustxt.setText(Privacy_type[userInfoPreferences.GetStatusSeenValue()]);
        }
    }

    /**
     * Same mapping as the one-argument form but with a given value, used to show a pick before the
     * server has confirmed it.
     */
    private void SetDefaultPrivacy(int position, int val) {
        if (position == 0) {
            lasttxt.setText(Privacy_type[val]);
        } else if (position == 1) {
            profiletxt.setText(Privacy_type[val]);
        } else if (position == 2) {
            statustxt.setText(Privacy_type[val]);
        }
    }

    @Override
    public void OnPrivacySettings(int position, int val) {
        // The label changes at once; if the request later fails, onErrorResponse puts the stored
        // label back.
        SetDefaultPrivacy(position, val);
        if (dialog != null && dialog.isShowing())
            dialog.dismiss();
        // No request is sent when the pick equals the stored value, e.g. choosing Everyone while
        // last seen is already 0.
        if (position == 0 && val == userInfoPreferences.GetLastSeenValue()) {
            return;
        } else if (position == 1 && val == userInfoPreferences.GetProfilePicValue()) {
            return;
        } else if (position == 2 && val == userInfoPreferences.GetStatusSeenValue()) {
            return;
        }
        FetchContacts(position, val);
    }


    /**
     * Sends one privacy change to the server. The JSON body carries the username, a setting name
     * chosen by index (0 lastseen, 1 profilepic, 2 statusseen, 3 read_receipt) and the new value
     * as status. An index outside 0 to 3 sends only the username.
     */
    private void FetchContacts(int position, int val) {
        // The fields record the request in flight. The callbacks below set them again, because
        // another request may have changed them in the meantime.
        PrivacyType = position;
        Position = val;
        mQueue = CustomVolleyRequestQueue.getInstance(getActivity()).getRequestQueue();
        String url = Webservices.Privacy_url;
        Logs.e("Privacy_url", url);
        JSONObject jsonObject = new JSONObject();
        try {
            jsonObject.put("username", userInfoPreferences.GetUserName());
            if (position == 0) {
                jsonObject.put("name", "lastseen");
                jsonObject.put("status", val);
            } else if (position == 1) {
                jsonObject.put("name", "profilepic");
                jsonObject.put("status", val);
            } else if (position == 2) {
                jsonObject.put("name", "statusseen");
                jsonObject.put("status", val);
            } else if (position == 3) {
                jsonObject.put("name", "read_receipt");
                jsonObject.put("status", val);
            }
        } catch (JSONException e) {

        }

        // Dims the row and shows its spinner until a callback calls ChangePrivacyUI with false.
        ChangePrivacyUI(position, true);
        // Copies captured by the callbacks, so each response is applied to its own setting and
        // value even when two requests overlap.
        final int type = position, value = val;
        CustomJSONArrayRequest jobject = new CustomJSONArrayRequest(Request.Method.POST, url,
                new Response.Listener<String>() {
                    @Override
                    public void onResponse(String response) {
                        PrivacyType = type;
                        Position = value;
                        PrivacySettings.this.onResponse(response);
                    }
                }, new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError volleyError) {
                        PrivacyType = type;
                        Position = value;
                        PrivacySettings.this.onErrorResponse(volleyError);
                    }
                });
        Map<String, String> params = new HashMap<>();
        // The JSON text goes in mRequestBody; the params map stays empty.
        jobject.mRequestBody = jsonObject.toString();
        Logs.e("params", "" + jobject.mRequestBody);
        jobject.setParams(params);
        // A 60 second timeout with 0 retries, so a failed change reaches onErrorResponse once and
        // is not sent a second time.
        jobject.setRetryPolicy(new DefaultRetryPolicy(60000,
                0,
                DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));
        mQueue.add(jobject);
        jobject.setTag(REQUEST_TAG);
    }

    /**
     * With disbale true the row fades to half opacity and its spinner shows; false restores full
     * opacity and hides the spinner. Any index other than 0 to 2 is treated as read receipts,
     * whose checkbox is also hidden while the request is busy.
     */
    private void ChangePrivacyUI(int position, boolean disbale) {
        if (disbale) {
            if (position == 0) {
                lastseenlayoutView.setAlpha(0.5f);
                lastseenProgressWheel.setVisibility(View.VISIBLE);
            } else if (position == 1) {
                profilephotolayout.setAlpha(0.5f);
                profilephotoProgressWheel.setVisibility(View.VISIBLE);
            } else if (position == 2) {
                statusseenlayout.setAlpha(0.5f);
                statusseenProgressWheel.setVisibility(View.VISIBLE);
            } else {
                ReadReceiptlayoutView.setAlpha(0.5f);
                readrecipts.setVisibility(View.INVISIBLE);
                readReceiptProgressWheel.setVisibility(View.VISIBLE);
            }
        } else {
            if (position == 0) {
                lastseenlayoutView.setAlpha(1.0f);
                lastseenProgressWheel.setVisibility(View.INVISIBLE);
            } else if (position == 1) {
                profilephotolayout.setAlpha(1.0f);
                profilephotoProgressWheel.setVisibility(View.INVISIBLE);
            } else if (position == 2) {
                statusseenlayout.setAlpha(1.0f);
                statusseenProgressWheel.setVisibility(View.INVISIBLE);
            } else {
                ReadReceiptlayoutView.setAlpha(1.0f);
                readrecipts.setVisibility(View.VISIBLE);
                readReceiptProgressWheel.setVisibility(View.INVISIBLE);
            }
        }
    }

    @Override
    public void onErrorResponse(VolleyError volleyError) {
        Logs.d("VolleyError", "::" + volleyError);
        // Restores the row and puts back the stored value, undoing the label that
        // OnPrivacySettings set early.
        ChangePrivacyUI(PrivacyType, false);
        SetDefaultPrivacy(PrivacyType);
        // Resetting the checkbox to the stored state fires its listener, which returns early
        // because the two states match.
        if (PrivacyType == 3)
            readrecipts.setChecked(userInfoPreferences.GetReadReceipts() == 1);
    }

    @Override
    public void onResponse(String response) {
        // The decrypted response is parsed only for logging; whether parsing succeeds does not
        // change the steps that follow.
        String decrypted_response = CommonMethods.Decrypt(response);
        try {
            JSONObject jobject = new JSONObject(decrypted_response);
            Logs.e("response", "" + jobject);
        } catch (JSONException e) {
        }

        ChangePrivacyUI(PrivacyType, false);
        // Stores the confirmed value. PrivacyType and Position were set by this request's own
        // callback just before this call.
        if (PrivacyType == 0) {
            userInfoPreferences.SetLastSeenValue(Position);
        } else if (PrivacyType == 1) {
            userInfoPreferences.SetProfilePicValue(Position);
        } else if (PrivacyType == 2) {
            userInfoPreferences.SetStatusSeenValue(Position);
        } else if (PrivacyType == 3) {
            userInfoPreferences.SetReadReceipts(Position);
        }

        try {
            // Builds a settings message from the username, setting index and value, and hands it
            // to UpdationThread. If the message cannot be built, the label refresh after it is
            // skipped. For read receipts, SetDefaultPrivacy changes nothing.
            JSONObject privacy_json = SettingsConstants.InstancePushSettingNotification(userInfoPreferences.
                    GetUserName(), PrivacyType, Position);
            new UpdationThread().execute(privacy_json.toString());
            SetDefaultPrivacy(PrivacyType);
        } catch (JSONException e) {
        }

    }


}
