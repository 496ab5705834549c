/*
 * Lets the user edit a group's stored text and send the change to the server. onCreate reads the
 * current value from the local group row, prefills the emoji-capable editor, and wires the send,
 * cancel and emoji buttons. Send closes the screen when the text is unchanged; otherwise
 * ChangeGroupStatusAPI posts the new text behind a blocking progress dialog. Only a decrypted
 * reply with a nonzero "status" updates local state through CommonMethods.ChangeGroupStatus and
 * closes the screen. Any failure shows a toast and leaves the screen open for another try.
 */
package normalmode.code.activity;

import android.app.ProgressDialog;
import android.content.Context;
import android.database.Cursor;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.android.volley.DefaultRetryPolicy;
import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;

import hani.momanii.supernova_emoji_library.Actions.EmojIconActions;
import hani.momanii.supernova_emoji_library.Helper.EmojiconEditText;

import java.util.HashMap;
import java.util.Map;

import net.calbenor.R;

import org.jivesoftware.smack.packet.Message;
import org.json.JSONException;
import org.json.JSONObject;

import preferences.UserInfoPreferences;

import sql.DB;

import util.CommonMethods;
import util.CustomVolleyRequestQueue;
import util.Logs;
import util.Webservices;

public class ChangeGroupStatus extends AppCompatActivity {
    TextView send;
    TextView cancel;
    /**
     * Static, so it is shared by every instance of this screen; onCreate resets it to null each
     * time the screen is built.
     */
    public static String status;
    EmojiconEditText text;
    public ImageView emoji;
    View rootView;
    View view;
    EmojIconActions emojIcon;
    /**
     * SubjectOld stays null when no group row is found; equalsIgnoreCase(null) is then false, so
     * any text, even empty, is sent.
     */
    String SubjectOld, GroupID;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.add_status_dialog);
        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        text = (EmojiconEditText) findViewById(R.id.status);
        status = null;
        rootView = findViewById(R.id.root_view);
        DB db = DB.getInstance(this);
        // The group ID arrives in the "username" extra, and the same key is used for groups and
        // contacts.
        GroupID = getIntent().getStringExtra("username");
        Cursor groupdata = db.getGroupData(GroupID);
        try {
            if (groupdata != null) {
                if (groupdata.moveToFirst()) {
                    // Column 2 of the group row holds the value shown as the current text.
                    SubjectOld = groupdata.getString(2);
                    text.setText(SubjectOld);
                }
            }
        } finally {
            // The cursor is closed in finally, so it is released even if setText throws.
            if (groupdata != null) {
                groupdata.close();
            }

        }
        send = (TextView) findViewById(R.id.send);
        cancel = (TextView) findViewById(R.id.cancel);
        send.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The comparison ignores case, so changing only letter case (for example "team" to
                // "Team") counts as unchanged and just closes the screen.
                if (text.getText().toString().equalsIgnoreCase(SubjectOld)) {
                    finish();
                } else {
                    ChangeGroupStatusAPI(ChangeGroupStatus.this,GroupID,text.getText().toString());
                }

            }
        });
        cancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        emoji = (ImageView) findViewById(R.id.smiley);
        // This needs rootView, text and emoji already looked up, which is why it comes after the
        // findViewById calls.
        emojIcon = new EmojIconActions(getApplicationContext(), rootView, text, emoji);
        emoji.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                emojIcon.ShowEmojIcon();
            }
        });
        emojIcon.setUseSystemEmoji(false);
        emojIcon.setKeyboardListener(new EmojIconActions.KeyboardListener() {
            @Override
            public void onKeyboardOpen() {
                Logs.e("Keyboard", "open");
            }

            @Override
            public void onKeyboardClose() {
                Logs.e("Keyboard", "close");
            }
        });

    }



    /**
     * Posts the new text for groupid and applies it locally only after the server accepts it; on
     * every outcome the progress dialog is dismissed first.
     */
    private void ChangeGroupStatusAPI(final Context context, final String groupid, final String ChangeStatus) {

        final UserInfoPreferences pref = new UserInfoPreferences(context);
        final ProgressDialog progressDialog = new ProgressDialog(context);
        // Not cancelable, so the user cannot back out while the request is pending; both response
        // listeners dismiss it.
        progressDialog.setCancelable(false);
        progressDialog.setTitle("Changing...");
        progressDialog.setMessage("Please wait a moment");
        progressDialog.setProgressStyle(android.R.style.Widget_ProgressBar_Small);
        if (!progressDialog.isShowing()) {
            progressDialog.show();

        }
        RequestQueue queue = CustomVolleyRequestQueue.getInstance(context).getRequestQueue();
        String create_group_url = Webservices.Change_Group_Status_URL;
        Logs.e("create_group_url", create_group_url);
        final JSONObject jsonBody = new JSONObject();
        // This message is used for its packet ID: the same object supplies msg_id in the request
        // and is passed to CommonMethods.ChangeGroupStatus, so both sides use one ID.
        final Message message = new Message();


        StringRequest createGrouprequest = new StringRequest(Request.Method.POST, create_group_url, new Response.Listener<String>() {

            @Override
            public void onResponse(String response) {
                // The reply is decrypted before parsing; text that is not valid JSON raises
                // JSONException and ends in the failure toast.
                response = CommonMethods.Decrypt(response);
                Logs.d("StatusResponse", "::" + response);

                if (progressDialog != null && progressDialog.isShowing()) {
                    progressDialog.dismiss();
                }

                try {
                    final JSONObject jObject = new JSONObject(response);
                    // A missing "status" key or a value of 0 means failure: {"status":1} proceeds,
                    // while {"status":0} or {} shows the toast and keeps the screen open.
                    if (!jObject.has("status") || CommonMethods.ConvertParseInteger(jObject, "status") == 0) {
                        Toast.makeText(context, "Failed to update group status.Please Try Again", Toast.LENGTH_LONG).show();
                        return;
                    }
                    // Local state changes only here, after the server has confirmed the update.
                    CommonMethods.ChangeGroupStatus(context,groupid,message,ChangeStatus);

                    finish();

                } catch (JSONException e) {
                    e.printStackTrace();
                    Toast.makeText(context, "Failed to update group status.Please Try Again", Toast.LENGTH_LONG).show();
                }

            }
        }, new Response.ErrorListener() {

            @Override
            public void onErrorResponse(VolleyError error) {
                if (progressDialog != null && progressDialog.isShowing()) {
                    progressDialog.dismiss();
                }
                Toast.makeText(context, "Failed to update group status.Please Try Again", Toast.LENGTH_LONG).show();

            }
        }) {

            @Override
            protected Map<String, String> getParams() {

                Map<String, String> jsonData = new HashMap<>();
                jsonData.put("groupid", groupid);
                // The new text is sent under the "groupname" key, together with the group ID, the
                // signed-in user and the message ID.
                jsonData.put("groupname", ChangeStatus);
                jsonData.put("owner", pref.GetUserName());
                jsonData.put("msg_id", message.getPacketID());

                return jsonData;
            }
        };

        // Sixty-second timeout with zero retries, so a timed-out POST is not sent a second time.
        createGrouprequest.setRetryPolicy(new DefaultRetryPolicy(
                60000,
                0,
                DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));
        queue.add(createGrouprequest);

    }
}
