/*
 * Lets the user edit a group's status text and submit it to the server. onCreate reads the group
 * id from the "username" extra, pre-fills the editor from the local group row, and wires the send,
 * cancel and emoji controls. Send closes the screen when the text is unchanged, ignoring case;
 * otherwise ChangeGroupStatusAPI posts the change. Only a decrypted reply with a non-zero status
 * applies the change locally and closes the activity; any other outcome shows a toast and keeps
 * the editor open.
 */
package alias.code.activity;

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

import sql.AliasDB;

import util.CommonMethods;
import util.CustomVolleyRequestQueue;
import util.Logs;
import util.Webservices;

public class AliasChangeGroupStatus extends AppCompatActivity {

    /**
     * Static, so it is shared by every instance; onCreate resets it to null and nothing else in
     * this class assigns it.
     */
    public static String status;
    public ImageView emoji;
    EmojIconActions emojIcon;
    TextView send, cancel;
    /**
     * SubjectOld keeps the value loaded in onCreate so that send can skip a request when the text
     * has not changed.
     */
    String GroupID, SubjectOld;
    View view;
    EmojiconEditText text;
    View rootView;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.alias_add_status_dialog);
        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);

        text = (EmojiconEditText) findViewById(R.id.status);
        status = null;
        rootView = findViewById(R.id.root_view);

        AliasDB db = AliasDB.getInstance(this);
        GroupID = getIntent().getStringExtra("username");

        Cursor c = db.getGroupData(GroupID);
        try {
            if (c != null) {
                if (c.moveToFirst()) {
                    // Column 2 of the group row is the current value; when the cursor is null or
                    // empty, SubjectOld stays null and the editor starts blank.
                    SubjectOld = c.getString(2);
                    text.setText(SubjectOld);
                }
            }
        } finally {
            if (c != null) {
                c.close();
            }
        }

        send = (TextView) findViewById(R.id.send);
        cancel = (TextView) findViewById(R.id.cancel);

        send.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // With SubjectOld null, every send goes to the server; otherwise "Hello" against
                // "hello" counts as unchanged and just closes.
                if (SubjectOld != null && SubjectOld.equalsIgnoreCase(text.getText().toString())) {
                    finish();
                } else {
                    ChangeGroupStatusAPI(AliasChangeGroupStatus.this, GroupID, text.getText().toString());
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
     * Sends the new status to the server. It only finishes the activity after the server reports
     * success, so a failed request leaves the user's edit on screen to retry.
     */
    private void ChangeGroupStatusAPI(final Context context, final String groupid, final String ChangeStatus) {
        final UserInfoPreferences pref = new UserInfoPreferences(context);
        final ProgressDialog progressDialog = new ProgressDialog(context);
        // The dialog cannot be dismissed by the user, which blocks further taps on send until one
        // of the Volley listeners dismisses it.
        progressDialog.setCancelable(false);
        progressDialog.setTitle("Changing...");
        progressDialog.setMessage("Please wait a moment");
        progressDialog.setProgressStyle(android.R.style.Widget_ProgressBar_Small);
        if (!progressDialog.isShowing()) {
            progressDialog.show();
        }
        RequestQueue queue = CustomVolleyRequestQueue.getInstance(context).getRequestQueue();
        String create_group_url = Webservices.Change_Alias_Group_Status_URL;
        Logs.e("create_group_url", create_group_url);
        JSONObject obj = new JSONObject();
        // The Message serves only as a source of a packet id; the same instance goes into the
        // request's msg_id and into the local update, so both carry one id.
        final Message message = new Message();

        StringRequest request = new StringRequest
                (Request.Method.POST, create_group_url, new Response.Listener<String>() {
                    @Override
                    public void onResponse(String respo) {
                        // The body arrives encrypted and must be decrypted before it can be parsed
                        // as JSON.
                        String response = CommonMethods.Decrypt(respo);

                        Logs.d("StatusResponse", "::" + response);
                        // Dismissing before parsing ensures the dialog also closes when the JSON
                        // is malformed.
                        if (progressDialog != null && progressDialog.isShowing()) {
                            progressDialog.dismiss();
                        }

                        try {
                            JSONObject object = new JSONObject(response);
                            // A missing "status" key or a value of 0 both count as failure.
                            if (object.has("status") && CommonMethods.ConvertParseInteger(object, "status") != 0) {

                                // The local group record is updated only after the server accepts,
                                // with the same message whose id was sent.
                                CommonMethods.ChangeGroupStatusAlias(context, groupid, message, ChangeStatus);
                                finish();
                            } else {
                                Toast.makeText(context, "Failed to update group status.Please Try Again", Toast.LENGTH_LONG).show();

                            }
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
                Map<String, String> param = new HashMap<>();
                param.put("groupid", groupid);
                param.put("groupname", ChangeStatus);
                param.put("owner", pref.GetAliasID());
                param.put("msg_id", message.getPacketID());
                return param;
            }

        };
        // Timeout is 60000 ms; the multiplier of 1 has no effect because no retry is made.
        request.setRetryPolicy(new DefaultRetryPolicy(60000, 0, 1));// 0 means no retry
        queue.add(request);

    }

}
