/*
 * Shows one contact's call entry, taken from the "calls" intent extra: a header with the name, a
 * call-kind icon, the profile picture and the start date-time, then one inflated row for each
 * entry in its getCalls() list. Each row shows direction, voice or video, a duration or cancel
 * text, and the start time. The activity registers with APPListener in onCreate and unregisters in
 * onDestroy. Only after OnRefreshListener(true) does tapping the call icon start an audio or video
 * call back through MainPermissionActivity. The delete menu item confirms in a dialog, removes
 * every stored call for that user name, asks the home list to refresh and closes the screen.
 */
package alias.code.activity;

import android.app.Dialog;
import android.graphics.Color;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.content.ContextCompat;
import android.support.v7.widget.Toolbar;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import interfaces.IAPPermission;

import java.text.ParseException;
import java.util.ArrayList;

import model.Calls;

import net.calbenor.APPListener;
import net.calbenor.MainPermissionActivity;
import net.calbenor.PermissionActivity;
import net.calbenor.R;

import sql.AliasDB;

import util.CommonMethods;
import util.DateFormats;
import util.Webservices;

public class AliasCallsDetailActivity extends PermissionActivity implements IAPPermission, View.OnClickListener{
    /**
     * Container for the per-call rows; AddCallTypeDetail empties and refills it.
     */
    LinearLayout llAddDateTime;
    Toolbar toolbar;
    TextView calls_Name,txt_date;
    ImageView profile,img_call;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Lets OnRefreshListener reach this activity; onDestroy removes the registration so the
        // listener does not keep a finished activity.
        APPListener.getInstance().SetIAAPermissionListener(this);
        setContentView(R.layout.aliascalldetailactivity);
        getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_HIDDEN);
        // Start lollipop
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            // Do something for lollipop and above versions
            Window window = this.getWindow();
            // setStatusBarColor only takes effect when the window draws system bar backgrounds and
            // the status bar is not translucent, so both flags are set first; the block is limited
            // to API 21+ where that call exists.
            window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
            window.clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
            window.setStatusBarColor(ContextCompat.getColor(this, R.color.colorPrimaryDarkAlias));
        }
        // End lollipop
        toolbar = (Toolbar) findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        getSupportActionBar().setTitle("Calls");
        toolbar.setTitleTextColor(Color.WHITE);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setDisplayShowHomeEnabled(true);
        // This later setTitle replaces the literal title set above, so the string resource is what
        // shows.
        getSupportActionBar().setTitle(getResources().getString(R.string.call_info));
        // The extra must be present and a Calls; if it is missing this is null and the getters
        // below throw.
        Calls calls = (Calls)getIntent().getSerializableExtra("calls");
        profile = (ImageView) findViewById(R.id.profile);
        calls_Name = (TextView) findViewById(R.id.calls_Name);
        img_call = (ImageView) findViewById(R.id.img_call);
        txt_date = (TextView) findViewById(R.id.txt_date);
        llAddDateTime = (LinearLayout) findViewById(R.id.llAddDateTime);
        calls_Name.setText(CommonMethods.contactExistsAlias(calls.getUserName(),getApplicationContext()));
        // Call type 0 picks the voice icon and 1 the video icon; any other value keeps the
        // layout's default image.
        if(calls.getCallType() == 0){
            img_call.setImageResource(R.drawable.call_app);
        }else if(calls.getCallType() == 1){
            img_call.setImageResource(R.drawable.video_call_app);
        }
        // Profile-seen value 2 loads with an empty URL, 1 loads pic_url only when the user name is
        // a saved contact number, and any other value always loads pic_url.
        if(calls.getContacts().getProfileSeenValue() == 2) {
            CommonMethods.SetProfileImage("", getApplicationContext(), profile);
        }else if(calls.getContacts().getProfileSeenValue() == 1){
            if(CommonMethods.ContactsNumberExits(calls.getUserName(),getApplicationContext())){
                CommonMethods.SetProfileImageAlias(Webservices.pic_url, getApplicationContext(), profile);
            }else{
                CommonMethods.SetProfileImageAlias("", getApplicationContext(), profile);
            }
        }else {
            CommonMethods.SetProfileImageAlias(Webservices.pic_url, getApplicationContext(), profile);
        }
        txt_date.setText(new DateFormats().LocalDBDateTimeDisplay(calls.getStartDateTime()));
        AddCallTypeDetail();
    }
    /**
     * Builds one row per entry in the extra's call list, re-reading the extra rather than using
     * the header's copy.
     */
    void AddCallTypeDetail()
    {
        Calls itemChat = (Calls)getIntent().getSerializableExtra("calls");
        ArrayList<Calls> mItemCalls  = itemChat.getCalls();
        String DateTime = "";
        // Clearing first keeps a repeat call from stacking duplicate rows.
        if(llAddDateTime.getChildCount() > 0){
            llAddDateTime.removeAllViews();
        }
        for(Calls calls:mItemCalls){
            LayoutInflater layoutInflater
                    = getLayoutInflater();
            // With a null parent the row root's XML layout params are ignored and addView gives it
            // default LinearLayout params.
            View itemView = layoutInflater.inflate(R.layout.call_history_item, null);
            TextView tv_main_data_calls = (TextView)itemView.findViewById(R.id.call_text_type);
            ImageView status = (ImageView)itemView.findViewById(R.id.status);
            TextView calls_message = (TextView)itemView.findViewById(R.id.calls_message);
            TextView time_message = (TextView)itemView.findViewById(R.id.time_message);
            String endTime = "";
            // Call status 1 is treated as incoming and 0 as outgoing; any other value leaves icon
            // and texts at layout defaults but still fills the start time below.
            if(calls.getCallStatus() == 1){
                // Incoming Calls
                status.setImageResource(R.drawable.incoming_calls);
                // Receive status 0 and 1 both show missed text with an empty duration; any other
                // value takes the answered branch with a duration.
                if(calls.getReceiveStatus() == 0){
                    // Unanswered Calls
                    time_message.setText(endTime);
                    if(calls.getCallType() == 0){
                        tv_main_data_calls.setText(getResources().getString(R.string.missed_voice_call));
                    }else {
                        tv_main_data_calls.setText(getResources().getString(R.string.missed_video_call));
                    }
                }else if(calls.getReceiveStatus() == 1){
                    // Unanswered Calls
                    time_message.setText(endTime);
                    if(calls.getCallType() == 0){
                        tv_main_data_calls.setText(getResources().getString(R.string.missed_voice_call));
                    }else {
                        tv_main_data_calls.setText(getResources().getString(R.string.missed_video_call));
                    }
                }else {
                    // Answered Calls
                    if(calls.getCallType() == 0){
                        tv_main_data_calls.setText(getResources().getString(R.string.outgoing_voice_call));
                    }else
                        tv_main_data_calls.setText(getResources().getString(R.string.outgoing_video_call));
                    // If DisplayTimeDifference throws ParseException, endTime stays "" and the
                    // duration shows blank.
                    try {
                        endTime = CommonMethods.DisplayTimeDifference(calls.getStartDateTime(),calls.getEndDateTime());
                    } catch (ParseException e) {}
                    time_message.setText(endTime);
                }
            }else if(calls.getCallStatus() == 0){
                // Outgoing Calls
                status.setImageResource(R.drawable.outgoing_calls);
                if(calls.getCallType() == 0){
                    tv_main_data_calls.setText(getResources().getString(R.string.outgoing_voice_call));
                }else
                    tv_main_data_calls.setText(getResources().getString(R.string.outgoing_video_call));
                // An outgoing call with receive status 0 shows the canceled text in place of a
                // duration; any other status shows the computed duration.
                if(calls.getReceiveStatus() == 0){
                    // Unanswered Calls
                    time_message.setText(getResources().getString(R.string.canceled));
                }else {
                    // Answered Calls
                    try {
                        endTime = CommonMethods.DisplayTimeDifference(calls.getStartDateTime(),calls.getEndDateTime());
                    } catch (ParseException e) {}
                    time_message.setText(endTime);
                }
            }
            // Rows show only the time via LocalDBTimeDisplay, while the header uses the date-time
            // form.
            DateTime = new DateFormats().LocalDBTimeDisplay(calls.getStartDateTime());
            calls_message.setText(DateTime);
            llAddDateTime.addView(itemView);
        }
    }
    @Override
    public void OnRefreshListener(boolean refreshListener) {
        // The call icon gets its click handler only on true; before that, taps on it do nothing,
        // and false does not remove a handler already set.
        if(refreshListener){
            img_call.setOnClickListener(this);
        }
    }
    @Override
    public void onClick(View view) {
        // Reads the extra again; a call type other than 0 or 1 makes the tap do nothing.
        Calls calls = (Calls)getIntent().getSerializableExtra("calls");
        switch (view.getId()){
            case R.id.img_call:{
                if(calls.getCallType() == 0)
                {
                    MainPermissionActivity.instance().AudioCallBack(CommonMethods.contactExistsAlias(calls.getUserName(),getApplicationContext()),calls.getUserName(),1);
                }else if(calls.getCallType() == 1){
                  MainPermissionActivity.instance().VideoCallBack(CommonMethods.contactExistsAlias(calls.getUserName(),getApplicationContext()),calls.getUserName(),1);
                }
                break;
            }
        }
    }
    @Override
    public boolean onCreateOptionsMenu (Menu menu) {
        // Inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater ().inflate (R.menu.menu_history, menu);
        return super.onCreateOptionsMenu (menu);
    }
    @Override
    public boolean onOptionsItemSelected (MenuItem item) {
        switch (item.getItemId ()) {
            case android.R.id.home:
                // Up finishes the activity; super still runs after the switch for every item.
                finish ();
                break;
            case R.id.menu_delete:
                // The delete dialog is offered only when the list holds at least one entry.
                if(((Calls)getIntent().getSerializableExtra("calls")).getCalls().size() > 0){
                    DeleteCallsHistory((Calls)getIntent().getSerializableExtra("calls"));
                }
                break;
        }
        return super.onOptionsItemSelected (item);
    }
    /**
     * Shows a title-less, full-width confirmation dialog; cancel just closes it.
     */
    private void DeleteCallsHistory(Calls call) {
        final AliasDB db = AliasDB.getInstance(AliasCallsDetailActivity.this);
        final Dialog d;
        final Calls calls = call;
        d = new Dialog(AliasCallsDetailActivity.this);
        d.requestWindowFeature(Window.FEATURE_NO_TITLE);
        d.setContentView(R.layout.delete_hisotry_dialog);
        d.getWindow().setLayout(WindowManager.LayoutParams.MATCH_PARENT, WindowManager.LayoutParams.WRAP_CONTENT);
        TextView mTextCancel = (TextView) d.findViewById(R.id.TextCancelItem);
        TextView mTextDelete = (TextView) d.findViewById(R.id.TextDeleteItem);
        mTextDelete.setText(getResources().getString(R.string.delete_all));
        mTextCancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                d.dismiss();
            }
        });
        mTextDelete.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The dialog is dismissed before finish so it is not left attached to a closing
                // window; deleting by user name comes before the refresh so the home list reloads
                // without these calls.
                d.dismiss();
                db.deleteAllCalls(calls.getUserName());
                APPListener.getInstance().SetIHomeItemsCallsRefresh();
                finish();
            }
        });
        d.show();
    }
    @Override
    protected void onDestroy() {
        super.onDestroy();
        APPListener.getInstance().RemoveIAAPermissionRefreshListener(this);
    }
}
