/*
 * Deletes the user's account once they retype a value that must match the stored user name. A
 * click compares the input and opens a confirmation dialog. DeleteAccountMethod then POSTs the
 * user name and a fresh packet id to the delete endpoint, decrypts the reply and treats a non-zero
 * status as success. On success DeleteToSendMessageTask sends a headline message over XMPP to
 * every stored contact, and its onPostExecute runs local cleanup and finishes the activity. The
 * progress dialog stays up from the request until a failure path or the task's end dismisses it.
 */
package fragments;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v7.app.AppCompatActivity;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.android.volley.DefaultRetryPolicy;
import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import model.Contacts;

import net.calbenor.R;
import net.calbenor.UIApplication;

import org.jivesoftware.smack.packet.Message;
import org.jivesoftware.smackx.MultipleRecipientManager;
import org.json.JSONException;
import org.json.JSONObject;

import preferences.NotificationsPreferences;
import preferences.UserInfoPreferences;

import sql.DB;

import util.CommonMethods;
import util.CustomVolleyRequestQueue;
import util.Logs;
import util.Webservices;
import util.xmppservice;

public class DeleteAccount extends Fragment {
    public static final String REQUEST_TAG = "MainVolleyActivity";
    NotificationsPreferences notificationsPreferences;
    UserInfoPreferences userInfoPreferences;
    TextView delete;
    EditText old_no;
    View v;
    /**
     * Shared by the request callbacks and DeleteToSendMessageTask, which is what lets the dialog
     * stay visible across both stages.
     */
    ProgressDialog progressDialog;
    private RequestQueue mQueue;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        v = inflater.inflate(R.layout.delete_account, container, false);
        setHasOptionsMenu(true);
        ((AppCompatActivity) getActivity()).getSupportActionBar().setTitle(getActivity().getResources().getString(R.string.delete_my_account));
        old_no = (EditText) v.findViewById(R.id.old_no);
        delete = (TextView) v.findViewById(R.id.delete_number);
        notificationsPreferences = new NotificationsPreferences(getActivity());
        userInfoPreferences = new UserInfoPreferences(getActivity());
        progressDialog = new ProgressDialog(getActivity());
        // Not cancelable, so the user can't close it while the request or the broadcast is
        // running.
        progressDialog.setCancelable(false);
        progressDialog.setTitle("Delete my Account...");
        progressDialog.setMessage("Please wait a moment");
        progressDialog.setProgressStyle(android.R.style.Widget_ProgressBar_Small);
        delete.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // The comparison is exact and case-sensitive. Any mismatch, empty input included,
                // shows only a toast and sends no request.
                if (userInfoPreferences.GetUserName().equals(old_no.getText()
                        .toString())) {
                    AlertDialog alertDialog = new AlertDialog.Builder(getActivity())
                            .create();

                    alertDialog.setTitle("");
                    alertDialog.setMessage(getActivity().getResources().getString(R.string.delete_account_msg));
                    alertDialog.setButton(AlertDialog.BUTTON_POSITIVE, getActivity().getResources().getString(R.string.delete), new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int which) {
                            dialog.dismiss();
                            // The confirmation dialog is dismissed before the request starts,
                            // which leaves the progress dialog as the only one on screen.
                            DeleteAccountMethod();
                        }
                    });
                    alertDialog.setButton(AlertDialog.BUTTON_NEGATIVE,getActivity().getResources().getString(R.string.cancel), new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int which) {
                            dialog.dismiss();

                        }
                    });
                    alertDialog.show();

                } else {
                    Toast.makeText(
                            getActivity(),
                            "Phone Number didn't Match.",
                            Toast.LENGTH_LONG).show();
                }
            }

            ;

        });

        return v;
    }

    void DeleteAccountMethod() {
        // Shows the dialog only when it is not already showing, so a repeated call does not try to
        // show it twice.
        if (progressDialog != null && !progressDialog.isShowing()) {
            progressDialog.show();
        }
        mQueue = CustomVolleyRequestQueue.getInstance(getActivity()).getRequestQueue();
        String url = Webservices.Delete_Account_URL;
        Logs.e("Delete_Account_url", url);
        JSONObject jsonObject = new JSONObject();
        // Creating a Smack Message generates a packet ID. It is used only as the msg_id form
        // field, which gives the server a distinct identifier for this request.
        final String packetID = new Message().getPacketID();

        StringRequest req = new StringRequest(Request.Method.POST, url,
                new Response.Listener<String>() {
                    @Override
                    public void onResponse(String response) {
                        // The reply is decrypted before parsing. If the result is not JSON, the
                        // catch block reports failure.
                        String responseString = CommonMethods.Decrypt(response);
                        Logs.d("CGResponse", "::" + responseString);
                        try {
                            JSONObject jsonObjData = new JSONObject(responseString);
                            // Success needs a status key whose value, as read by
                            // CommonMethods.ConvertParseInteger, is not 0. A missing key or a 0
                            // both take the failure branch.
                            if (jsonObjData.has("status") && CommonMethods.ConvertParseInteger(jsonObjData, "status") !=0)
                            {
                                Toast.makeText(getActivity(), "Account successfully deleted.", Toast.LENGTH_LONG).show();
                                // The progress dialog is left open here on purpose; onPostExecute
                                // dismisses it. The thread pool executor lets this task run
                                // without queuing behind AsyncTasks on the default serial
                                // executor.
                                new DeleteToSendMessageTask().executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
                            }
                            else {
                                if (progressDialog != null
                                        && progressDialog.isShowing()) {
                                    progressDialog.dismiss();
                                }
                                Toast.makeText(getActivity(), "Delete Process Failed.Please Try Again", Toast.LENGTH_LONG).show();
                            }
                        } catch (JSONException e) {
                            e.printStackTrace();
                            if (progressDialog != null
                                    && progressDialog.isShowing()) {
                                progressDialog.dismiss();
                            }
                            Toast.makeText(getActivity(), "Delete Process Failed.Please Try Again", Toast.LENGTH_LONG).show();
                        }
                    }
                }, new Response.ErrorListener() {

            @Override
            public void onErrorResponse(VolleyError error) {
                if (progressDialog != null
                        && progressDialog.isShowing()) {
                    progressDialog.dismiss();
                }
                Toast.makeText(getActivity(), "Delete Process Failed.Please Try Again", Toast.LENGTH_LONG).show();
            }
        }) {@Override
                protected Map<String, String> getParams()
        {
            Map<String, String> params = new HashMap<String, String>();
            params.put("username", userInfoPreferences.GetUserName());
            params.put("msg_id",packetID);

            return params;
        }};
        // 300 * 1000 gives a 300000 ms (five minute) timeout. Zero retries means the delete POST
        // goes out at most once, so the backoff multiplier of 1 has no effect.
        req.setRetryPolicy(new DefaultRetryPolicy(300 * 1000, 0, 1));
        mQueue.add(req);

    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == android.R.id.home)
            getActivity().getSupportFragmentManager().popBackStack();
        return super.onOptionsItemSelected(item);
    }

    /**
     * Runs after the server confirms deletion. It notifies contacts off the UI thread, then does
     * local cleanup and closes the activity on the UI thread.
     */
    class DeleteToSendMessageTask extends AsyncTask<Void, Void, Void>
    {
        @Override
        protected void onPreExecute() {
            super.onPreExecute();

        }

        @Override
        protected Void doInBackground(Void... params)
        {
            Message message = new Message();
            // The body is JSON holding case 2, the user's display name and a picture URL built as
            // pic_url plus the user name plus ".jpg". For example, user name 5551234 gives pic_url
            // + "5551234.jpg". If a put fails, the error is only logged and the body is sent with
            // whatever keys were added.
            message.setType(Message.Type.headline);
            JSONObject object1=new JSONObject();
            try
            {
                object1.put("case", 2);
                object1.put("name", userInfoPreferences.GetName());
                object1.put("url", Webservices.pic_url+userInfoPreferences.GetUserName()+".jpg");
            }
            catch (Exception e)
            {
                Logs.e("e","e",e);
            }
            message.setBody(object1.toString());
            // When not connected, nobody is notified, but onPostExecute still deletes local data
            // and finishes.
            if(xmppservice.IsConnected())
            {
                // Wait until the roster has been loaded; getRoster() blocks until it is, up to the reply timeout
                xmppservice.connection.getRoster();
                // Recipients are every contact in the local DB, each user name with "@localhost"
                // appended.
                ArrayList<Contacts> contactses = DB.getInstance(UIApplication.context).getAllCotacts();
                ArrayList<String> recipients = new ArrayList<String>();
                for(int g=0;g<contactses.size();g++)
                    recipients.add(contactses.get(g).getUsername() + "@localhost");
                try {
                    // A send failure is only logged, so local cleanup still happens.
                    MultipleRecipientManager.send(xmppservice.connection, message, recipients, null, null);
                } catch (Exception e)
                {
                    Logs.e("exception","e",e);
                }
            }
            return null;
        }

        @Override
        protected void onPostExecute(Void aVoid) {
            super.onPostExecute(aVoid);

            // Local data is removed first, then the dialog is dismissed, then the hosting activity
            // is finished.
            CommonMethods.DeleteAccount(getActivity());
            if (progressDialog != null
                    && progressDialog.isShowing()) {
                progressDialog.dismiss();
            }
            getActivity().finish();

        }
    }
}
