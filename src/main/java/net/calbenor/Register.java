/*
 * Collects a country and a phone number, confirms the full number in a dialog, then sends a
 * one-time code by SMS through a single HTTP GET and opens the verification screen with that code.
 * The spinner lists country names from a name-to-ISD-code table, and each selection writes that
 * code into the read-only country-code field. Submit validates the number, and the dialog's OK
 * button calls Send_Otp when the device is online. The otp field is shared between Send_Otp and
 * its response callback. The activity registers as a permission listener on create, removes itself
 * on destroy, and finishes when told the flow is not closed.
 */
package net.calbenor;

import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.EditText;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import com.android.volley.DefaultRetryPolicy;
import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;

import interfaces.IAPPermission;

import java.security.SecureRandom;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Hashtable;
import java.util.Random;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import util.CommonMethods;
import util.Constants;
import util.CustomVolleyRequestQueue;
import util.Logs;
import util.Webservices;

public class Register extends PermissionActivity implements IAPPermission {
    public static final String REQUEST_TAG = "MainVolleyActivity";
    EditText phone_no,Country_code;
    TextView Submit;
    Spinner Country;
    /**
     * Maps country display name to its ISD code text; filled once in onCreate and read by the
     * spinner listener on each selection.
     */
    private Hashtable<String, String> countryISDCodes;
    /**
     * Sorted keys of countryISDCodes; spinner position i is country_list.get(i), so this list must
     * keep the order it had when handed to the adapter.
     */
    ArrayList<String> country_list = new ArrayList<String>();
    /**
     * Prefix of the SMS text; Send_Otp appends the code and then replaces every space with %20.
     */
    String message="Dear CalbeNor User Your OTP is ";
    /**
     * Four-digit code from the latest Send_Otp call; a second send before the first response
     * overwrites it, and the first callback then passes the newer value on.
     */
    int otp;
    private RequestQueue mQueue;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.register);
        // Registered here and removed in onDestroy, so OnRefreshListener can only reach this
        // activity while it is alive.
        APPListener.getInstance().SetIAAPermissionListener(this);
        getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_HIDDEN);
        String androidId = android.provider.Settings.Secure.getString(
                getContentResolver(),
                android.provider.Settings.Secure.ANDROID_ID).toUpperCase();
        Logs.e("android_id", androidId);
        Country = (Spinner) findViewById(R.id.country);
        Submit= (TextView) findViewById(R.id.submit);
        Country_code= (EditText) findViewById(R.id.country_code);


        countryISDCodes = Constants.getAllCountryCode();

        country_list.addAll(countryISDCodes.keySet());
        // Sorting makes the spinner list alphabetical by country name.
        Collections.sort(country_list);
        phone_no= (EditText) findViewById(R.id.phone_number);
        Submit.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Empty input is checked before the pattern, so each case shows its own message
                // and only a valid number reaches the dialog.
                if (TextUtils.isEmpty(phone_no.getText().toString())){
                    Toast.makeText(Register.this, getResources().getString(R.string.enter_phone_number), Toast.LENGTH_SHORT).show();
                }else if (!isValidMobile(phone_no.getText().toString())){
                    Toast.makeText(Register.this, getResources().getString(R.string.enter_valid_phone_number), Toast.LENGTH_SHORT).show();
                }else {
                    Edit_Number_Dialog();
                }
            }
        });
        ArrayAdapter<String> spiAdapter = new ArrayAdapter<String>(
                this,
                R.layout.spinner_item_country
                ,
                country_list);
        spiAdapter
                .setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        Country.setAdapter(spiAdapter);
        Country.setSelection(country_list.indexOf("India"));
        Country.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                String  countryName = country_list.get(position);
                Logs.e("code", ""+ countryISDCodes.get(countryName));
                // Appends a space after the code, so a code C becomes "C "; Send_Otp strips spaces
                // later, but VerificationScreen passes the text with the space.
                Country_code.setText(countryISDCodes.get(countryName)+" ");
                // Disabled so the code changes only through the spinner.
                Country_code.setEnabled(false);
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {

            }
        });

    }
    @Override
    protected void onDestroy() {
        super.onDestroy();
        APPListener.getInstance().RemoveIAAPermissionRefreshListener(this);
    }
    /**
     * Accepts a first character that is a digit or +, or a bracketed group of 1 to 3 digits,
     * followed by 3 to 15 digits, hyphens, dots or spaces; e.g. "9876543210" is 1 plus 9
     * characters and matches, while "12" has only one trailing character and fails.
     */
    private boolean isValidMobile(String phone) {
        String expression = "^([0-9\\+]|\\(\\d{1,3}\\))[0-9\\-\\. ]{3,15}$";
        CharSequence inputStr = phone;
        Pattern pattern = Pattern.compile(expression);
        Matcher matcher = pattern.matcher(inputStr);
        if(matcher.matches())
        {
            return true;
        }
        else
        {
            return false;
        }
    }
    /**
     * Shows a non-cancelable confirmation dialog; Edit only closes it so the user can change the
     * field, and OK closes it and sends the code.
     */
    private void Edit_Number_Dialog() {
        final Dialog dialog = new Dialog(this);
        dialog.setCancelable(false);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);

        //setting custom layout to dialog
        dialog.setContentView(R.layout.edit_number_dialog);
        final TextView Number=(TextView)dialog.findViewById(R.id.number);
        // Joins the code field (which ends in a space) with the typed number; this displayed text
        // is what OK passes to Send_Otp.
        Number.setText(Country_code.getText().toString()+phone_no.getText().toString());
        TextView ok=(TextView)dialog.findViewById(R.id.ok);
        TextView edit=(TextView)dialog.findViewById(R.id.edit);
        ok.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
                String number=Number.getText().toString();
                // When offline, only a snackbar message is shown and no code is generated.
                if(CommonMethods.isOnline(Register.this)){
                    Send_Otp(number);
                }else{
                    CommonMethods.showSnackBarMessage(Number,getResources().getString(R.string.no_internet));
                }

            }
        });
        edit.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
            }
        });
        dialog.show();
    }
    /**
     * Builds the SMS request URL from the number and a fresh code and queues it; success opens
     * verification, failure shows a toast.
     */
    public void Send_Otp(String phone_number) {
        RequestQueue Queue = CustomVolleyRequestQueue.getInstance(this).getRequestQueue();
        final ProgressDialog progressDialog=ProgressDialog.show(this,"Registration...","Please wait a moment");
        progressDialog.show();
        // Removes spaces and plus signs, so "+12 345678" becomes "12345678" before it goes into
        // the URL.
        phone_number=phone_number.replace(" ","").replace("+","");
        Random random=new SecureRandom();
         // nextInt(9000) yields 0 to 8999, so the code is always in 1000 to 9999 and has exactly
         // four digits.
         otp=random.nextInt(9000)+1000;
        String text = Webservices.SmsUrl+"to="+phone_number+"&"+"message="+ message +otp;
        // Only spaces are encoded; any other character in the number or message goes into the URL
        // unchanged.
        text=text.replace(" ", "%20");
        // The OTP is masked so it does not end up in the log
        Logs.e("url", text.substring(0, text.length() - String.valueOf(otp).length()) + "****");
        StringRequest request = new StringRequest(Request.Method.GET, text,
                new Response.Listener<String>() {
                    @Override
                    public void onResponse(String response) {
                        Logs.d("RegistrationResponse", "::" + response);
                        if (progressDialog != null &&  progressDialog.isShowing()) {
                            progressDialog.dismiss();
                        }
                        // Any successful HTTP response opens verification; the body is logged but
                        // not inspected.
                        VerificationScreen(otp);
                    }
                }, new Response.ErrorListener() {

            @Override
            public void onErrorResponse(VolleyError error) {
                Logs.d("RegistrationResponse", "::" + error.getMessage());
                if (progressDialog != null &&  progressDialog.isShowing()){
                    progressDialog.dismiss();
                }
                Toast.makeText(Register.this, "Unable to send OTP, please try again", Toast.LENGTH_SHORT).show();
            }
        });
        // Zero retries with the shared socket timeout, so a timed-out request goes to the error
        // listener rather than being sent again, which could deliver a second SMS.
        request.setRetryPolicy(new DefaultRetryPolicy(
                Constants.SocketTimeout,
                0,
                DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));
        Queue.add(request);
    }
    /**
     * Passes the displayed number (code field, its space, then the number), the code field alone
     * and the generated code to Verification.
     */
    private void VerificationScreen(int otp) {
        Intent intent= new Intent(Register.this,Verification.class);
        intent.putExtra("phone_no",Country_code.getText().toString()+phone_no.getText().toString());
        intent.putExtra("country_code",Country_code.getText().toString());
        intent.putExtra("otp",otp);
        startActivity(intent);
    }

    /**
     * Called through APPListener; false finishes this screen, true leaves it open.
     */
    @Override
    public void OnRefreshListener(boolean isclose) {
        if (!isclose) {
            finish();
        }
    }
}
