package net.calbenor;

import android.app.Dialog;
import android.graphics.Color;
import android.os.Bundle;
import android.support.v4.content.ContextCompat;
import android.support.v7.widget.Toolbar;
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

import model.Calls;

import sql.DB;

import util.CommonMethods;
import util.DateFormats;
import util.Webservices;

/**
 * One call-log entry (extra "calls") of the normal-mode calls tab: the contact, the call type and
 * one row per call, with call-back and delete-all for that user.
 */
public class CallsDetailActivity extends PermissionActivity implements IAPPermission, View.OnClickListener {
    Calls calls;
    ImageView img_call;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        APPListener.getInstance().SetIAAPermissionListener(this);
        setContentView(R.layout.aliascalldetailactivity);
        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        toolbar.setBackgroundColor(ContextCompat.getColor(this, R.color.colorPrimary));
        setSupportActionBar(toolbar);
        toolbar.setTitleTextColor(Color.WHITE);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setTitle(getResources().getString(R.string.call_info));
        calls = (Calls) getIntent().getSerializableExtra("calls");
        img_call = (ImageView) findViewById(R.id.img_call);
        ((TextView) findViewById(R.id.calls_Name)).setText(CommonMethods.contactExists(calls.getUserName(), getApplicationContext()));
        img_call.setImageResource(calls.getCallType() == 1 ? R.drawable.video_call_app : R.drawable.call_app);
        // Profile picture value 2 hides the picture from everyone.
        String picture = calls.getContacts().getProfileSeenValue() == 2 ? "" : Webservices.pic_url + calls.getUserName() + ".jpg";
        CommonMethods.SetProfileImage(picture, getApplicationContext(), (ImageView) findViewById(R.id.profile));
        ((TextView) findViewById(R.id.txt_date)).setText(new DateFormats().LocalDBDateTimeDisplay(calls.getStartDateTime()));
        AddCallTypeDetail();
    }

    /**
     * One row per call: direction icon, kind (missed, incoming, outgoing), time, and the duration
     * of answered calls ("canceled" for unanswered outgoing ones).
     */
    void AddCallTypeDetail() {
        LinearLayout llAddDateTime = (LinearLayout) findViewById(R.id.llAddDateTime);
        llAddDateTime.removeAllViews();
        for (Calls call : calls.getCalls()) {
            View itemView = getLayoutInflater().inflate(R.layout.call_history_item, null);
            TextView type = (TextView) itemView.findViewById(R.id.call_text_type);
            TextView duration = (TextView) itemView.findViewById(R.id.time_message);
            boolean video = call.getCallType() == 1;
            boolean answered = call.getReceiveStatus() != 0 && !(call.getCallStatus() == 1 && call.getReceiveStatus() == 1);
            String endTime = "";
            if (answered) {
                try {
                    endTime = CommonMethods.DisplayTimeDifference(call.getStartDateTime(), call.getEndDateTime());
                } catch (ParseException e) {
                }
            }
            if (call.getCallStatus() == 1) {
                ((ImageView) itemView.findViewById(R.id.status)).setImageResource(R.drawable.incoming_calls);
                if (answered) {
                    type.setText(getResources().getString(video ? R.string.incoming_video_call : R.string.incoming_voice_call));
                } else {
                    type.setText(getResources().getString(video ? R.string.missed_video_call : R.string.missed_voice_call));
                }
            } else {
                ((ImageView) itemView.findViewById(R.id.status)).setImageResource(R.drawable.outgoing_calls);
                type.setText(getResources().getString(video ? R.string.outgoing_video_call : R.string.outgoing_voice_call));
                if (!answered) {
                    endTime = getResources().getString(R.string.canceled);
                }
            }
            duration.setText(endTime);
            ((TextView) itemView.findViewById(R.id.calls_message)).setText(new DateFormats().LocalDBTimeDisplay(call.getStartDateTime()));
            llAddDateTime.addView(itemView);
        }
    }

    /**
     * The call-back button works once the call permissions are granted.
     */
    @Override
    public void OnRefreshListener(boolean refreshListener) {
        if (refreshListener) {
            img_call.setOnClickListener(this);
        }
    }

    @Override
    public void onClick(View view) {
        String name = CommonMethods.contactExists(calls.getUserName(), getApplicationContext());
        if (calls.getCallType() == 1) {
            MainPermissionActivity.instance().VideoCallBack(name, calls.getUserName(), 0);
        } else {
            MainPermissionActivity.instance().AudioCallBack(name, calls.getUserName(), 0);
        }
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.menu_history, menu);
        return super.onCreateOptionsMenu(menu);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
            case android.R.id.home:
                finish();
                break;
            case R.id.menu_delete:
                DeleteCallsHistory();
                break;
        }
        return super.onOptionsItemSelected(item);
    }

    /**
     * After confirmation every stored call with this user is removed, the calls tab refreshes and
     * this screen closes.
     */
    private void DeleteCallsHistory() {
        final Dialog d = new Dialog(this);
        d.requestWindowFeature(Window.FEATURE_NO_TITLE);
        d.setContentView(R.layout.delete_hisotry_dialog);
        d.getWindow().setLayout(WindowManager.LayoutParams.MATCH_PARENT, WindowManager.LayoutParams.WRAP_CONTENT);
        TextView mTextDelete = (TextView) d.findViewById(R.id.TextDeleteItem);
        mTextDelete.setText(getResources().getString(R.string.delete_all));
        d.findViewById(R.id.TextCancelItem).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                d.dismiss();
            }
        });
        mTextDelete.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                d.dismiss();
                DB.getInstance(CallsDetailActivity.this).deleteAllCalls(calls.getUserName());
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
