/*
 * Shows the user's current status and a list of saved statuses, and changes the status on the
 * server. A status is chosen either by tapping a saved one (onStatusClick) or by opening
 * AddStatusDialog as a fragment that targets this one with request code Add_Status_Pricker; the
 * result comes back in onActivityResult. Both paths call UpdateProfile, which POSTs a JSON profile
 * update. When the reply parses as JSON, the status is stored in the DB, the list is rebuilt,
 * preferences and the header are updated, and UpdationThread is started with the change.
 */
package fragments;

import adapter.StatusAdapter;

import android.app.ProgressDialog;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.Toast;

import com.android.volley.DefaultRetryPolicy;
import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.google.android.gcm.GCMRegistrar;

import hani.momanii.supernova_emoji_library.Helper.EmojiconTextView;

import interfaces.IStatusClick;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import net.calbenor.R;
import net.calbenor.StatusActivity;

import normalmode.code.backgroundtasks.UpdationThread;

import org.json.JSONException;
import org.json.JSONObject;

import preferences.UserInfoPreferences;

import sql.DB;

import util.CommonMethods;
import util.CustomJSONObjectRequest;
import util.CustomVolleyRequestQueue;
import util.Logs;
import util.Webservices;

public class EditStatus extends Fragment implements View.OnClickListener, Response.Listener, Response.ErrorListener, IStatusClick {
    public static final String REQUEST_TAG = "MainVolleyActivity";
    View view;
    ImageView Edit;
    RecyclerView rView;
    LinearLayoutManager lManager;
    ArrayList<String> status_list;
    EmojiconTextView status;
    StatusAdapter adapter;
    /**
     * Holds the status of the latest request. onResponse reads this field instead of the reply, so
     * it applies whichever status was requested last.
     */
    String new_status = "";
    private ProgressDialog progressDialog;
    private RequestQueue mQueue;
    UserInfoPreferences userInfoPreferences;
    /**
     * Request code given to setTargetFragment and checked in onActivityResult.
     */
    final int Add_Status_Pricker = 1;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // The view is cached, so coming back from AddStatusDialog reuses the same widgets and
        // adapter.
        if (view == null) {
            setHasOptionsMenu(true);
            view = inflater.inflate(R.layout.edit_status, container, false);
            ((StatusActivity) getActivity()).SetTitle(getResources().getString(R.string.status));
            Edit = (ImageView) view.findViewById(R.id.edit);
            Edit.setOnClickListener(this);
            rView = (RecyclerView) view.findViewById(R.id.recycler_view);
            lManager = new LinearLayoutManager(getActivity());
            status = (EmojiconTextView) view.findViewById(R.id.status);
            userInfoPreferences = new UserInfoPreferences(getActivity());
            status_list = DB.getInstance(getActivity()).getStatus();
            rView.setLayoutManager(lManager);
            adapter = new StatusAdapter(getActivity(), status_list, this);
            rView.setAdapter(adapter);
            status.setText(userInfoPreferences.GetStatus());
            progressDialog = new ProgressDialog(getActivity());
            progressDialog.setCancelable(false);
            progressDialog.setMessage("Updating...");
        }
        return view;
    }

    void AddStatusDialog() {
        AddStatusDialog status_Picker = new AddStatusDialog();
        Bundle bundle = new Bundle();
        // The current header text is passed so the editor starts from the existing status.
        bundle.putString("status", status.getText().toString());
        status_Picker.setArguments(bundle);
        status_Picker.setTargetFragment(EditStatus.this, Add_Status_Pricker);
        // Replacing the fragment in R.id.frame and adding the transaction to the back stack lets
        // Back return here.
        getFragmentManager().beginTransaction().replace(R.id.frame, status_Picker).addToBackStack(AddStatusDialog.class.getName()).commit();
    }

    @Override
    public void onClick(View v) {
        AddStatusDialog();
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // An empty status only shows a toast. A status equal to the current one, ignoring case,
        // is dropped with no message.
        if (requestCode == Add_Status_Pricker) {
            if (TextUtils.isEmpty(data.getStringExtra("status")))
                Toast.makeText(getActivity(), "About can't be empty.", Toast.LENGTH_LONG).show();
            else if (!data.getStringExtra("status").equalsIgnoreCase(userInfoPreferences.GetStatus())) {
                new_status = data.getStringExtra("status");
                UpdateProfile(new_status);
            }


        }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Every options item, not only home, finishes the host activity.
        getActivity().finish();
        return super.onOptionsItemSelected(item);
    }

    public void UpdateProfile(String status)
    {
        if (progressDialog != null && !progressDialog.isShowing()) {
            progressDialog.show();
        }
        mQueue = CustomVolleyRequestQueue.getInstance(getActivity()).getRequestQueue();
        String url = Webservices.Profile_Update_url;
        JSONObject jsonObject = new JSONObject();
        try {
            jsonObject.put("username",userInfoPreferences.GetUserName());
            jsonObject.put("status", status);
            jsonObject.put("image_url", "");
            jsonObject.put("name", userInfoPreferences.GetName());
            // The token is the GCM registration ID and image_url is sent as an empty string, so
            // the server receives the full profile set along with the new status.
            jsonObject.put("token",GCMRegistrar.getRegistrationId(getActivity()));
        } catch (JSONException e) {
        }
        // This fragment serves as both success and error listener, and the raw JSON string goes in
        // through the request's mRequestBody field.
        CustomJSONObjectRequest jsonObjReq = new CustomJSONObjectRequest(Request.Method.POST, url,this,this);
        Map<String, String> parms = new HashMap<String, String>();
        jsonObjReq.mRequestBody = jsonObject.toString();
        // 1000*60 gives a 60000 ms timeout with zero retries, so the update is sent once.
        jsonObjReq.setRetryPolicy(new DefaultRetryPolicy(1000*60,0,1));
        mQueue.add(jsonObjReq);
        jsonObjReq.setTag(REQUEST_TAG);
    }

    @Override
    public void onErrorResponse(VolleyError volleyError)
    {
        if (progressDialog != null && progressDialog.isShowing()) {
            progressDialog.dismiss();
        }
        Toast.makeText(getActivity(), "Fail to update status. Please try again.", Toast.LENGTH_LONG).show();
    }

    @Override
    public void onResponse(Object o)
    {
        // The reply is handled as an encrypted String and decrypted before parsing.
        String responseString = (String)o;
        responseString = CommonMethods.Decrypt(responseString);
        try
        {
            // Parsing is the only success check here. The content is logged but no field is read,
            // so any reply that parses as JSON counts as success.
            JSONObject responsejson = new JSONObject(responseString);
            Logs.e("response",""+responsejson);
            DB db = DB.getInstance(getActivity());
            // The DB list is reloaded after the insert and a new adapter is built, so the list
            // shows the new entry in the order the DB returns.
            db.insertStatus(new_status);
            ArrayList<String> new_list = db.getStatus();
            rView.setLayoutManager(lManager);
            adapter = new StatusAdapter(getActivity(), new_list, this);
            rView.setAdapter(adapter);
            userInfoPreferences.SetStatus(new_status);
            status.setText(new_status);


            // Payload for UpdationThread. For example, new_status "Busy" gives
            // {"case":1,"status":"Busy"}.
            JSONObject recevier = new JSONObject();
            recevier.put("case", 1);
            recevier.put("status", new_status);

            UpdationThread changeInNameStatus = new UpdationThread();
            changeInNameStatus.execute(recevier.toString());
            Toast.makeText(getActivity(), "Updated successfully.", Toast.LENGTH_LONG).show();
        } catch (JSONException ex) {
            Logs.d("EditStatus","ex",ex);
            Toast.makeText(getActivity(), "Fail to update status. Please try again.", Toast.LENGTH_LONG).show();
        }
        // Runs after both the success path and the parse-failure path, so the dialog is always
        // closed once a reply arrives.
        if (progressDialog != null && progressDialog.isShowing()) {
            progressDialog.dismiss();
        }
    }

    @Override
    public void onStatusClick(String status)
    {
        // The header shows the tapped status at once, before the server replies. Preferences and
        // the saved list change only in onResponse.
        this.status.setText(status);
        new_status = status;
        UpdateProfile(new_status);
    }
}
