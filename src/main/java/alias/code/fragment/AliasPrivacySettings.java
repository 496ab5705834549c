/*
 * Shows and edits the alias privacy settings: who sees last seen, profile photo and status, plus
 * read receipts, location sharing, location update frequency and a blocked-contacts count that
 * opens the block list. Labels are filled from AliasNotificationsPreferences. Picking an option in
 * a Privacy_Dialog list calls OnPrivacySettings, which posts the change through FetchContacts and
 * greys the row until the reply comes. onResponse saves the new value and pushes it through
 * AliasUpdationThread, while onErrorResponse restores the row from the saved preferences. The
 * location switch goes through PrivacyLocationSetting instead, and both kinds of request share
 * urlValue, PrivacyType, Position and PrivacyStatus, which the two handlers read to decide what to
 * update.
 */
package alias.code.fragment;

import adapter.PrivacySettingsAdapter;

import alias.code.preferences.AliasNotificationsPreferences;

import android.app.Dialog;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.AppCompatCheckBox;
import android.support.v7.widget.SwitchCompat;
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
import android.widget.Toast;

import com.android.volley.DefaultRetryPolicy;
import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;

import interfaces.IPrivacySettings;

import java.util.ArrayList;
import java.util.HashMap;

import model.Contacts;

import net.calbenor.R;

import normalmode.code.backgroundtasks.AliasUpdationThread;

import org.json.JSONException;
import org.json.JSONObject;

import preferences.UserInfoPreferences;

import sql.AliasDB;

import util.CommonMethods;
import util.Constants;
import util.CustomJSONArrayRequest;
import util.CustomVolleyRequestQueue;
import util.Logs;
import util.SettingsConstants;
import util.Webservices;

/**
 * This fragment allows to change the privacy settings
 * Profile Photo,Last Seen and Status Seen.
 */

public class AliasPrivacySettings extends Fragment implements View.OnClickListener,IPrivacySettings,Response.ErrorListener,Response.Listener<String>{

    View view;
    LinearLayout lastseenlayout,profilephotolayout,statusseenlayout,profilephotolayoutView,statusseenlayoutView,lastseenlayoutView,ReadReceiptlayoutView;
    /**
     * Static, so every instance of this fragment shares these labels; SetDefaultPrivacy writes
     * them, and onDestroyView clears them only while they still belong to this instance's view.
     */
    public static TextView lasttxt,profiletxt,statustxt;
    AppCompatCheckBox readrecipts;
    CompoundButton.OnCheckedChangeListener readReceiptsListener;
    /**
     * The privacy list dialog that is open, shared statically; the cancel button,
     * OnPrivacySettings and onDestroyView dismiss it.
     */
    public static Dialog dialog;
    /**
     * Indexed by the stored privacy value, which is also the status sent to the server: 0 is
     * Everyone, 1 is My contacts and 2 is Nobody.
     */
    String []Privacy_type={"Everyone","My contacts","Nobody"};
    AliasNotificationsPreferences notificationsPreferences;
    RadioGroup rg;
    SwitchCompat enterswitch1;
    private RequestQueue mQueue;
    UserInfoPreferences userInfoPreferences;
    /**
     * The request methods set these and onResponse/onErrorResponse read them. PrivacyType and
     * Position are set again from the replying request before its handler runs.
     */
    int PrivacyType=0,Position=0;
    /**
     * Switch state asked for by the latest location request; onResponse saves it, and
     * onErrorResponse sets the switch back to its opposite.
     */
    boolean PrivacyStatus;
    public static final String REQUEST_TAG = "PrivacyVolleySettings";
    /**
     * Each request method overwrites this, and both handlers compare it with Privacy_url to choose
     * their branch, so a reply is handled according to whichever request was started last.
     */
    String urlValue;
    ProgressBar SwitchProgressWheel,lastseenProgressWheel,profilephotoProgressWheel,statusseenProgressWheel,readReceiptProgressWheel;
    ArrayList<Contacts> BlockContacts;
    AliasDB db;
    TextView block;
    RelativeLayout BlockLayout;
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

		view=inflater.inflate(R.layout.alias_privacy_settings,container,false);

        setHasOptionsMenu(true);
        ((AppCompatActivity)getActivity()).getSupportActionBar().setTitle(getActivity().getString(R.string.privacy));
        db=AliasDB.getInstance(getActivity());
		lastseenlayout=(LinearLayout)view.findViewById(R.id.lastseenlayout);
        profilephotolayout=(LinearLayout) view.findViewById(R.id.profilephotolayout);
        statusseenlayout=(LinearLayout) view.findViewById(R.id.statusseenlayout);
        enterswitch1=(SwitchCompat)view.findViewById(R.id.enterswitch1);
        lastseenlayoutView=(LinearLayout) view.findViewById(R.id.lastseenlayoutView);
        profilephotolayoutView=(LinearLayout) view.findViewById(R.id.profilephotolayoutView);
        statusseenlayoutView=(LinearLayout) view.findViewById(R.id.statusseenlayoutView);
        ReadReceiptlayoutView=(LinearLayout) view.findViewById(R.id.ReadReceiptlayoutView);
        SwitchProgressWheel=(ProgressBar)view.findViewById(R.id.SwitchProgressWheel);
        lastseenProgressWheel=(ProgressBar)view.findViewById(R.id.lastseenProgressWheel);
        profilephotoProgressWheel=(ProgressBar)view.findViewById(R.id.profilephotoProgressWheel);
        statusseenProgressWheel=(ProgressBar)view.findViewById(R.id.statusseenProgressWheel);
        readReceiptProgressWheel=(ProgressBar)view.findViewById(R.id.readReceiptProgressWheel);
        notificationsPreferences=new AliasNotificationsPreferences(getActivity());
        userInfoPreferences=new UserInfoPreferences(getActivity());
        // The saved state is applied before the listener is attached, so filling in the switch
        // does not send a location request.
        enterswitch1.setChecked(notificationsPreferences.GetLocationSettings());
        enterswitch1.setOnCheckedChangeListener(new SwitchChangeListener());
        rg=(RadioGroup)view.findViewById(R.id.rg);

        // Only 10, 20, 30 and 60 map to a radio button; any other stored frequency leaves the
        // group with nothing checked.
        int frequency = notificationsPreferences.GetFrequency();
        switch (frequency)
        {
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

        // Saves the new frequency locally only; no server request is made for it.
        rg.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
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



        block=(TextView)view.findViewById(R.id.block);
        BlockContacts=db.getBlockedContact();
        Logs.e("BlockContactSize",""+BlockContacts.size());

        // With a non-empty list the label shows the count, for example "Blocked Contacts: 3";
        // otherwise it shows None.
        if (BlockContacts != null && BlockContacts.size() > 0) {
            block.setText("Blocked Contacts: "+BlockContacts.size( ));
        }
        else
        {
            block.setText("Blocked Contacts: None");
        }
        BlockLayout=(RelativeLayout)view.findViewById(R.id.block_layout);
        BlockLayout.setOnClickListener(this);
        lasttxt=(TextView)view.findViewById(R.id.lasttxt);
        profiletxt=(TextView)view.findViewById(R.id.profiletxt);
        statustxt=(TextView)view.findViewById(R.id.statustxt);
        readrecipts=(AppCompatCheckBox)view.findViewById(R.id.mapswitch);
        // Read receipts are stored as an int where 1 means on. The box is set before its listener
        // is attached so this does not send a request.
        if(notificationsPreferences.GetReadReceipts()==1){
            readrecipts.setChecked(true);
        }else{
            readrecipts.setChecked(false);
        }
        // The listener is kept in a field so onErrorResponse can detach it, restore the box, and
        // attach it again. Field 3 is read receipts and the status is 1 or 0.
        readrecipts.setOnCheckedChangeListener(readReceiptsListener = new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                if (isChecked) {
                    FetchContacts(3,1);
                }else{
                    FetchContacts(3,0);
                }
            }
        });

		lastseenlayout.setOnClickListener(this);
        profilephotolayout.setOnClickListener(this);
        statusseenlayout.setOnClickListener(this);

        // Fills the three labels from preferences; each stored value must be 0 to 2, because a
        // larger value indexes past the end of Privacy_type and throws.
        SetDefaultPrivacy(0);
        SetDefaultPrivacy(1);
        SetDefaultPrivacy(2);
		return view;
	}

    @Override
    public void onDestroyView() {
        // Cancelling by REQUEST_TAG stops Volley from delivering replies to handlers that touch
        // views which no longer exist.
        if (mQueue != null) {
            mQueue.cancelAll(REQUEST_TAG);
        }
        if (dialog != null && dialog.isShowing()) {
            dialog.dismiss();
        }
        dialog = null;
        // Another instance may have replaced the static labels since this one was created, so they
        // are cleared only if they still point into this fragment's view.
        if (lasttxt == view.findViewById(R.id.lasttxt)) {
            lasttxt = null;
            profiletxt = null;
            statustxt = null;
        }
        super.onDestroyView();
    }

    /**
     * Handle toolbar buttons action
     * */
    @Override
    public boolean onOptionsItemSelected(final MenuItem item)
    {
        if (item.getItemId() == android.R.id.home)
        {
            // Home pops back to the previous settings screen instead of closing the activity.
            getActivity().getSupportFragmentManager().popBackStack();
        }
        return super.onOptionsItemSelected(item);
    }

    /**
     * Handling buttons click
     * */
    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.block_layout:
                getActivity().getSupportFragmentManager().beginTransaction().replace(R.id.FrameLayout,
                        new AliasContactBlockFragment()).addToBackStack(null).commit();
                break;

            case R.id.lastseenlayout:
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

    /**
     * ListDialog Box to display Privacy options
     * */
    private void Privacy_Dialog(int type)
    {
        // Built fresh on every tap and stored in the static field so the cancel button and
        // OnPrivacySettings can dismiss it.
        dialog=new Dialog(getActivity());
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.setContentView(R.layout.notifications_vibrate_dialog);
        TextView text=(TextView)dialog.findViewById(R.id.text);
        ListView list=(ListView)dialog.findViewById(R.id.list);
        TextView cancel=(TextView)dialog.findViewById(R.id.cancel);
        // For a type outside 0 to 2, the title is left unset and the list marks position 0.
        int mPosition=0;
        if(type==0)
        {
            text.setText(getActivity().getResources().getString(R.string.lastseen));
            mPosition=notificationsPreferences.GetLastSeenValue();
        }
        else if (type==1) {

            text.setText(getActivity().getResources().getString(R.string.profilephoto));
            mPosition=notificationsPreferences.GetProfilePicValue();
        }
        else if(type==2)
        {
            text.setText(getActivity().getResources().getString(R.string.status));
            mPosition=notificationsPreferences.GetStatusSeenValue();
        }


        // The adapter is given the setting type, the currently saved index, the option labels, and
        // this fragment as its IPrivacySettings callback.
        PrivacySettingsAdapter adapter=new PrivacySettingsAdapter(getActivity(),type,mPosition,Privacy_type,this);
        list.setAdapter(adapter);
        cancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                dialog.dismiss();
            }
        });
        dialog.show();
    }

    /**
     *
     * @param val
     * Setting default values to Privacy settings
     */
    private void SetDefaultPrivacy(int val)
    {
        // Shows the value saved in preferences; a val of 3 or more matches no branch and does
        // nothing.
        if(val==0)
            lasttxt.setText(Privacy_type[notificationsPreferences.GetLastSeenValue()]);
        else if(val==1)
            profiletxt.setText(Privacy_type[notificationsPreferences.GetProfilePicValue()]);
        else if(val==2)
            statustxt.setText(Privacy_type[notificationsPreferences.GetStatusSeenValue()]);
    }

    /**
     *
     * @param val
     * @param position
     *                 Setting default values to Privacy settings
     */

    private void SetDefaultPrivacy(int val,int position)
    {
        // Same as the one-argument version, but shows the index that was passed in instead of the
        // saved one, so a choice appears before the server confirms it.
        if(val==0)
            lasttxt.setText(Privacy_type[position]);
        else if(val==1)
            profiletxt.setText(Privacy_type[position]);
        else if(val==2)
            statustxt.setText(Privacy_type[position]);
    }

    /**
     *
     * @param field
     * @param value
     * Shows the chosen option, dismisses the dialog box
     * and sends a changed value to the server
     */
    @Override
    public void OnPrivacySettings(int field, int value) {

        // The label is updated before the comparison. For example, if last seen is saved as 1 and
        // the user picks 1 again, the label shows My contacts and no request is sent.
        SetDefaultPrivacy(field, value);
        if (dialog != null && dialog.isShowing()) {
            dialog.dismiss();
        }
        if (field == 0 && value == notificationsPreferences.GetLastSeenValue()) {
            return;
        }
        if (field == 1 && value == notificationsPreferences.GetProfilePicValue()) {
            return;
        }
        if (field == 2 && value == notificationsPreferences.GetStatusSeenValue()) {
            return;
        }
        // Only a real change reaches the server; preferences are written later, in onResponse.
        FetchContacts(field,value);
    }

    /**
     *
     * @param field
     * @param position
     * Sends the changed privacy setting to the server
     */
    private void FetchContacts(int field,int position){
        // Both fields are set here for the handlers, but another request may overwrite them before
        // this one's reply arrives.
        PrivacyType=field;
        Position=position;
        mQueue = CustomVolleyRequestQueue.getInstance(getActivity())
                .getRequestQueue();
        /* volley post request block */
        /* Alias Privacy Setting block */
        urlValue = Webservices.Privacy_url;
        Logs.e("Privacy_url",urlValue);

        JSONObject privacySettingObj = new JSONObject();
        try {
            privacySettingObj.put("username",userInfoPreferences.GetUserName());
            // Fields 0 to 3 map to server setting names; any other field sends only the username.
            if(field==0) {
                privacySettingObj.put("name",
                        "alias_lastseen");
                privacySettingObj.put("status",position);
            }
            else if(field==1)
            {
                privacySettingObj.put("name",
                        "alias_profilepic");
                privacySettingObj.put("status",position);
            }else if(field==2){
                privacySettingObj.put("name",
                        "alias_statusseen");
                privacySettingObj.put("status",position);
            }else if(field==3){
                privacySettingObj.put("name",
                        "alias_read_receipt");
                privacySettingObj.put("status",position);
            }

        } catch (JSONException e) {

        }

        // Greys the row and shows its progress wheel; onResponse or onErrorResponse hides them
        // again.
        ChangePrivacyUI(field,true);
        // The field and position are captured per request and copied back into the shared fields
        // just before the shared handler runs, so each reply updates the row it belongs to.
        final int requestField=field,requestPosition=position;
        CustomJSONArrayRequest jsObjRequest = new CustomJSONArrayRequest(
                Request.Method.POST, urlValue, new Response.Listener<String>() {
                    @Override
                    public void onResponse(String response) {
                        PrivacyType=requestField;
                        Position=requestPosition;
                        AliasPrivacySettings.this.onResponse(response);
                    }
                },
                new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError error) {
                        PrivacyType=requestField;
                        Position=requestPosition;
                        AliasPrivacySettings.this.onErrorResponse(error);
                    }
                });

        HashMap<String, String> params = new HashMap<String, String>();
        jsObjRequest.mRequestBody = privacySettingObj.toString();
        Logs.e("params", "" + jsObjRequest.mRequestBody);

        jsObjRequest.setParams(params);
        // 60-second timeout, zero retries, backoff multiplier 1, so a slow or failed post is
        // reported once and not sent again.
        jsObjRequest.setRetryPolicy(new DefaultRetryPolicy(60 * 1000, 0, 1));
        mQueue.add(jsObjRequest);
        // The tag is what onDestroyView's cancelAll matches against.
        jsObjRequest.setTag(REQUEST_TAG);
        /* completed */

    }

    /**
     *
     * @param field
     * @param show
     * Basic progressbar to show Privacy settings change
     */
    private void ChangePrivacyUI(int field,boolean show){
        // Fields 0, 1 and 2 change their own rows; any other field is treated as read receipts,
        // whose check box is hidden while the wheel spins.
        if(show){
            if(field==0){
                lastseenlayoutView.setAlpha(0.5f);
                lastseenProgressWheel.setVisibility(View.VISIBLE);
            }
            else if (field==1) {
                profilephotolayout.setAlpha(0.5f);
                profilephotoProgressWheel.setVisibility(View.VISIBLE);
            }
            else if(field==2){
                statusseenlayout.setAlpha(0.5f);
                statusseenProgressWheel.setVisibility(View.VISIBLE);
            }else{
                ReadReceiptlayoutView.setAlpha(0.5f);
                readrecipts.setVisibility(View.INVISIBLE);
                readReceiptProgressWheel.setVisibility(View.VISIBLE);
            }
        }else{
            if(field==0){
                lastseenlayoutView.setAlpha(1.0f);
                lastseenProgressWheel.setVisibility(View.INVISIBLE);
            }
            else if (field==1) {
                profilephotolayout.setAlpha(1.0f);
                profilephotoProgressWheel.setVisibility(View.INVISIBLE);
            }
            else if(field==2){
                statusseenlayout.setAlpha(1.0f);
                statusseenProgressWheel.setVisibility(View.INVISIBLE);
            }else{
                ReadReceiptlayoutView.setAlpha(1.0f);
                readrecipts.setVisibility(View.VISIBLE);
                readReceiptProgressWheel.setVisibility(View.INVISIBLE);
            }
        }
    }

    @Override
    public void onErrorResponse(VolleyError error) {
        Logs.d("VolleyError", "::" + error);
        Toast.makeText(getActivity(), "Fail to change privacy setting", Toast.LENGTH_LONG)
                .show();

        // The privacy branch restores the label from the unchanged preferences. The other branch
        // handles a failed location request.
        if(urlValue.equalsIgnoreCase(Webservices.Privacy_url)) {
                ChangePrivacyUI(PrivacyType, false);
                SetDefaultPrivacy(PrivacyType);
                if(PrivacyType==3){
                    // The listener is detached first because setChecked would otherwise fire it
                    // and send the same read-receipt request again.
                    readrecipts.setOnCheckedChangeListener(null);
                    readrecipts.setChecked(notificationsPreferences.GetReadReceipts()==1);
                    readrecipts.setOnCheckedChangeListener(readReceiptsListener);
                }
        }else{
            // The location switch had its listener removed in PrivacyLocationSetting; it is shown
            // again, flipped back from the requested state, and only then given a new listener.
            ChangePrivacyUI(true);
            enterswitch1.setChecked(!PrivacyStatus);
            enterswitch1.setOnCheckedChangeListener(new AliasPrivacySettings.SwitchChangeListener());
        }
    }

    /**
     *
     * @param response
     * After Successfull change in Privacy settings
     * push the changes to the server
     */

    @Override
    public void onResponse(String response) {
        // The body arrives encrypted and is decrypted first; it is parsed only for logging, and a
        // parse failure is ignored, so any reply that gets here counts as success.
        response = CommonMethods.Decrypt(response);

        try {
            JSONObject json_rsp = new JSONObject(response);
            Logs.e("response", "" + json_rsp);
        } catch (JSONException e) {
        }
        // Preferences change only here, after the server has accepted the value, so a failure
        // leaves the saved value as it was.
        if(urlValue.equalsIgnoreCase(Webservices.Privacy_url)) {
            ChangePrivacyUI(PrivacyType, false);
            if(PrivacyType==0){
                notificationsPreferences.SetLastSeenValue(Position);
            }
            else if(PrivacyType==1){
                notificationsPreferences.SetProfilePicValue(Position);
            }
            else if(PrivacyType==2){
                notificationsPreferences.SetStatusSeenValue(Position);
            }
            else if(PrivacyType==3){
                notificationsPreferences.SetReadReceipts(Position);
            }
            try {
                // Pushes the same field/value pair through AliasUpdationThread once the preference is
                // saved.
                JSONObject localJSONObject = SettingsConstants
                        .InstancePushSettingNotificationAlias(userInfoPreferences.GetUserName(),
                                PrivacyType, Position);
                (new AliasUpdationThread()).execute(new String[] { localJSONObject.toString() });
                // For read receipts (3) this matches no branch and changes nothing, because the
                // check box already shows the new state.
                SetDefaultPrivacy(PrivacyType);
            } catch (JSONException e) {

            }
        }else{
            // Location success: the switch is shown again, its state is saved, and the listener
            // that was removed before the request is attached again.
            ChangePrivacyUI(true);
            notificationsPreferences.SetLocationSettings(PrivacyStatus);
            enterswitch1.setOnCheckedChangeListener(new AliasPrivacySettings.SwitchChangeListener());

        }

    }

    /**
     *
     * @param status
     * Sends the location privacy setting to the server
     */
    private void PrivacyLocationSetting(boolean status)
    {
        /* volley post request block */
        /* Privacy Settings block */
        ChangePrivacyUI(false);

        // The listener is removed until a reply arrives, so restoring the switch after a failure
        // does not send a second request.
        enterswitch1.setOnCheckedChangeListener(null);

        mQueue = CustomVolleyRequestQueue.getInstance(getActivity())
                .getRequestQueue();
        urlValue = Webservices.Privacy_Location_URL;
        Logs.e("Privacy_url",urlValue);

        JSONObject privacySettingObj = new JSONObject();
        try {
            // Saved before the request so the handlers know which state was asked for.
            PrivacyStatus=status;
            privacySettingObj.put("userid",userInfoPreferences.GetAliasID());
            privacySettingObj.put("old_sex",userInfoPreferences.GetAliasSex());
            privacySettingObj.put("old_age",userInfoPreferences.GetAliasAge());
            privacySettingObj.put("old_city", Constants.CITY_TEMP);
            // Location is sent as the string "1" or "0", while discovery_setting is always sent as
            // "1".
            if(status)
                privacySettingObj.put("location_setting",
                        "1");
            else
                privacySettingObj.put("location_setting",
                        "0");
            privacySettingObj.put("discovery_setting", "1");

        } catch (JSONException e) {

        }

        // Unlike FetchContacts, this passes the fragment itself as both handlers, so the replies
        // rely on urlValue still holding Privacy_Location_URL.
        CustomJSONArrayRequest jsObjRequest = new CustomJSONArrayRequest(
                Request.Method.POST, urlValue, this,
                this);

        HashMap<String, String> params = new HashMap<String, String>();
        jsObjRequest.mRequestBody = privacySettingObj.toString();
        Logs.e("params", "" + jsObjRequest.mRequestBody);

        jsObjRequest.setParams(params);
        jsObjRequest.setRetryPolicy(new DefaultRetryPolicy(60 * 1000, 0, 1));
        mQueue.add(jsObjRequest);
        jsObjRequest.setTag(REQUEST_TAG);
        /* completed */

    }

    /**
     *
     * @param show
     *
     * Helper method to change switch UI
     */
    private void ChangePrivacyUI(boolean show){
        // true means the request is done: the switch is shown and the wheel hidden; false means
        // the opposite.
        if(show) {
            SwitchProgressWheel.setVisibility(View.INVISIBLE);
            enterswitch1.setVisibility(View.VISIBLE);
        }
        else{
            SwitchProgressWheel.setVisibility(View.VISIBLE);
            enterswitch1.setVisibility(View.INVISIBLE);
        }
    }

    /**
     * Every user toggle of the location switch starts a server request; the switch's saved state
     * changes only when onResponse succeeds.
     */
    private class SwitchChangeListener implements CompoundButton.OnCheckedChangeListener {
        @Override
        public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
            PrivacyLocationSetting(isChecked);
        }
    }

}
